/*
 * Drives in-app payment through the JSR 211 content-handler registry. initialize makes this object
 * the registry listener, purchase sends an Invocation to the payment handler and exits the MIDlet
 * when the platform asks, and invocationResponseNotify turns the handler's reply into a
 * PurchaseResult for the listener. Product prices come from a hashtable loaded at construction and
 * are read on a background PriceLoader thread through the package-level static accessors. The
 * volatile busy flags are raised around listener callbacks so that a request made from inside a
 * callback is refused, and launchSetup sets a flag that blocks later purchases.
 */
package app.payment.impl;

import app.ads.overlay.AdCallback;
import app.payment.PaymentException;
import app.payment.PaymentListener;
import app.payment.Product;
import app.payment.PurchaseResult;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.content.ContentHandler;
import javax.microedition.content.ContentHandlerException;
import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.content.RequestListener;
import javax.microedition.content.ResponseListener;
import javax.microedition.midlet.MIDlet;

public final class PaymentManager implements RequestListener, ResponseListener {

	/**
	 * Keys into priceData: PRICE_LIST maps to a String[] indexed by pricepoint, CURRENCY to a
	 * String.
	 */
	private static final String PRICE_LIST = "PriceList";
	private static final String NPAY_CONTENTHANDLER = "com.nokia.iapmidlet.IAPMidlet";
	/**
	 * Joined with a product id to name the JAD or manifest property that holds that product's
	 * pricepoint.
	 */
	private static final String NPAY_PRICEPOINT_PROPERTY_PREFIX = "Nokia-IAP-Pricepoint-";
	private static final String NPAY_APP_VARIANT_PROPERTY = "Application-Variant-Id";
	private static final String NPAY_CHAPI_METHOD = "installChapiCallback";
	private static final String NPAY_PRICE_SEPARATOR = ":";
	/**
	 * Every handler found for the payment invocation must have an authority containing this text
	 * or the second marker accepted in checkHandlers.
	 */
	private static final String NPAY_CONTENTHANDLER_AUTHORITY = "Nokia";
	/**
	 * Response and action ids arrive as the prefix of the product-id argument, with their fields
	 * joined by NPAY_PRICE_SEPARATOR.
	 */
	private static final String NPAY_STATUS_RESTORABLES_RESP = "RESTORABLES_RESP";
	private static final String NPAY_STATUS_PERF_TEST_RESP = "PERF_TEST_RESP";
	private static final String NPAY_ACTION_RESTORE_TRANSACTIONS = "RESTORABLES";
	private static final String NPAY_ACTION_PERF_TEST = "PERF_TEST";
	private static final String CURRENCY = "Currency";

	private PaymentListener listener = null;
	private AdCallback helper = null;
	private Registry registry = null;
	private MIDlet midlet = null;
	/**
	 * Set by launchSetup and never cleared, so every later purchase call throws.
	 */
	private boolean setupLaunched = false;
	/**
	 * May be null, in which case every price and currency lookup returns null.
	 */
	private Hashtable priceData = null;	
	/**
	 * The busy flags are true only while a listener callback runs; purchase and requestProductData
	 * read them to refuse reentrant calls made from other threads or from inside the callback.
	 */
	private volatile boolean restoring = false;
	private volatile boolean productDataBusy = false;
	private volatile boolean purchaseBusy = false;
	private volatile boolean perfTesting = false;
	
	/**
	 * @param midlet MIDlet used for getting application properties
	 */
	public PaymentManager(MIDlet midlet) {
		this.midlet = midlet;		
    	priceData = PriceUtils.loadPriceData();
	}

	public void initialize(PaymentListener listener) {
		this.listener = listener;

        // The registry is looked up by the MIDlet's class name; on a null result the listener
        // stays set, but PaymentException is raised through sneakyThrow so this method needs no
        // throws clause.
        if ((registry = Registry.getRegistry(this.midlet.getClass().getName())) != null) {
			registry.setListener(this);
		} else {
			throw PaymentManager.<RuntimeException>sneakyThrow(
					new PaymentException("Unable to initialize In-App Payment library (registry is null)"));
		}
	}

	public void purchase(String productId) {
		if (setupLaunched) {
			throw new IllegalStateException(
					"Method cannot be called, "
					+ "when launchNPaySetup() has been called.");
		}
		if (purchaseBusy) {
			throw new IllegalStateException("purchaseCompleted() callback in progress");
		}
		
		// Fallback vendor id, used when there is no MIDlet or the Application-Variant-Id property
		// is missing or empty.
		String vendorId = "000000";
		
		if (midlet != null) {
			vendorId = (String) midlet.getAppProperty(NPAY_APP_VARIANT_PROPERTY);
			if (vendorId == null || "".equals(vendorId)) {
				vendorId = "000000";
			}
		}
		
		// Removes any earlier registration of this MIDlet as a content handler, such as the one
		// made by registerChapi, before the payment handler is invoked.
		registry.unregister(midlet.getClass().getName());

		String failMsg = "Purchase failed";
		int failCode = 1;

        // The argument order is vendor id, product id, status, message; status and message are
        // pre-filled with a failure value, and the response is read back in the same positions.
        String [] args = {vendorId, productId, String.valueOf(failCode), failMsg};
		// Targets the payment handler by id with no URL, type or action; the true flag requests a
		// response, which arrives in invocationResponseNotify.
		Invocation inv = new Invocation(null, null, NPAY_CONTENTHANDLER, true, null);
		inv.setArgs(args);

		try {
			if (this.registry.invoke(inv)) {
	            // The application has to exit for the invocation to proceed
	            this.midlet.notifyDestroyed();
	        }
		} catch (IllegalArgumentException e) {
			// Each failure of invoke is rethrown as an undeclared PaymentException with the same
			// message.
			throw PaymentManager.<RuntimeException>sneakyThrow(new PaymentException("NPAy invoc"));
		} catch (ContentHandlerException e) {
			throw PaymentManager.<RuntimeException>sneakyThrow(new PaymentException("NPAy invoc"));
		} catch (IOException e) {
			throw PaymentManager.<RuntimeException>sneakyThrow(new PaymentException("NPAy invoc"));
		}
	}

	public void requestProductData(String[] productIDs) {
        // Product data can only be delivered once a listener is set.
        if (listener == null) {
            throw PaymentManager.<RuntimeException>sneakyThrow(
            		new PaymentException("No IAPResponseListener found"));
        }
    
		if (productDataBusy) {
			throw new IllegalStateException("productDataReceived() callback in progress");
		}
		
		// Prices are resolved on a new thread so the caller is not blocked; onProductData is then
		// called from that thread.
		new Thread(new PriceLoader(
				this,
				productIDs))
            .start();
	}

	/**
	 * Maps a 1-based pricepoint string to a list entry; for example, "3" with a five-entry list
	 * returns priceList[2]. Zero, negative values, values past the end of the list, non-numeric
	 * text, a null pricepoint, and a missing or non-array list all give null.
	 */
	private String priceFromList(String pricepoint) {
        String nokiaPrice = null;

        if (pricepoint == null) {
        	return nokiaPrice;
        }
		Object tempVar = null;

        if ((priceData != null) && (priceData.get(PRICE_LIST) != null)) {
            tempVar = priceData.get(PRICE_LIST);
            if (tempVar instanceof String[]) {
                String[] priceList = (String[]) tempVar;
                int idx = 0;
                try {
                    idx = Integer.parseInt(pricepoint);
                    if ((idx > 0) && (priceList.length >= idx)) {
                        nokiaPrice = priceList[idx - 1];
                    }
                } catch (NumberFormatException npe) {
                    nokiaPrice = null;
                }
            }
        }
        return nokiaPrice;
    }

	/**
	 * Returns true unless checkHandlers throws; any listed exception yields false, including the
	 * NullPointerException raised when initialize has not set the registry.
	 */
	public boolean isPaymentAvailable () {
		/* Check that we have a content handler for the NPay invocation. */
		Invocation inv = new Invocation(null, null, NPAY_CONTENTHANDLER, true, null);

		boolean avail = true;

        try {
            checkHandlers(inv);
        } catch (ContentHandlerException che) {
            avail = false;
        } catch (java.lang.SecurityException se) {
            avail = false;
        } catch (java.io.IOException ioe) {
            avail = false;
        } catch (PaymentException pe) {
            avail = false;
        } catch (java.lang.IllegalArgumentException iae) {
            avail = false;
        } catch (java.lang.NullPointerException npe) {
            avail = false;
        }

        return avail;
	}
	
	/**
	 * The flag is set before the thread starts, so purchase is already blocked while the store
	 * request is still pending.
	 */
	public void launchSetup() {
        setupLaunched = true;
        new Thread(new StoreOpener(this))
            .start();
    }

	/**
	 * Fails when findHandler returns null, or when any found handler lacks an authority or has one
	 * containing neither accepted marker, so a single bad handler fails the whole check.
	 */
	private void checkHandlers(Invocation inv) throws IOException, PaymentException {
		ContentHandler[] handlers;
		
        if ((handlers = this.registry.findHandler(inv)) == null) {
            throw new ContentHandlerException("Handler for payment midlet not found", 0);
        }
   
        for (int i = 0; i < handlers.length; i++) {
            String foundAuthority = handlers[i].getAuthority();
           
            if (foundAuthority == null) {
                throw new PaymentException("Missing payment midlet authority");
            }
           
            if ((foundAuthority.indexOf(NPAY_CONTENTHANDLER_AUTHORITY) == -1) &&
            		(foundAuthority.indexOf("NOCA") == -1)) {
                throw new PaymentException("Untrusted payment midlet authority "
                        + foundAuthority);
            }
        }
    }
	
	/**
	 * Called by the registry when a response arrives. Arguments 0 and 1 are the vendor and product
	 * ids. Product ids starting with the restore or performance-test prefix return early without
	 * calling the listener; otherwise arguments 2 to 4 give the status, message and price data.
	 */
	public void invocationResponseNotify(Registry reg) {
		String vendorID = null;
		String productID = null;
		int status = 1;
		String failMsg = null;
		// Non-blocking fetch of the pending response.
		Invocation inv = reg.getResponse(false);

		try {
			vendorID = inv.getArgs()[0];
			productID = inv.getArgs()[1];

            // A restore reply is parsed only when it starts with RESTORABLES_RESP; either way the
            // method returns without notifying the listener.
            if (productID.startsWith(NPAY_ACTION_RESTORE_TRANSACTIONS)) {
                String restorables = productID;
                String[] args;
                if (restorables.startsWith(NPAY_STATUS_RESTORABLES_RESP)
                		&& (args = PriceUtils.split(restorables, NPAY_PRICE_SEPARATOR)) != null
                		&& args.length > 1) {
                    /* Index 0 in the array is the response id */
                    Product[] allProducts = new Product[args.length - 1];
                    for (int i = 1; i < args.length; i++) {
                        allProducts[i - 1] = new Product(args[i], null, null);
                    }
                }
                this.restoring = true;
                this.restoring = false;
                return;

            } // if NPAY_ACTION_RESTORE_TRANSACTIONS
            
            if (productID.startsWith(NPAY_ACTION_PERF_TEST)) {
                if (productID.startsWith(NPAY_STATUS_PERF_TEST_RESP)) {
                    String perfTestStr = productID;
                    PriceUtils.split(perfTestStr, NPAY_PRICE_SEPARATOR);
                }
                this.perfTesting = true;
                this.perfTesting = false;
                return;
                
                } // if NPAY_ACTION_PERF_TEST

            // A parse failure here, such as a non-numeric status or fewer than five arguments, is
            // caught below, leaving status at 1 and whichever ids had already been read.
            status = Integer.parseInt(inv.getArgs()[2]);
            failMsg = inv.getArgs()[3];
            PriceUtils.handlePriceInfo(inv.getArgs()[4]);
	    } catch (Exception e) {
	        PurchaseResult ca = new PurchaseResult("", "",
                    1, "Invalid parameter from payment midlet");
	    }
 
	    PurchaseResult createdPR = new PurchaseResult(vendorID,
                productID, status, failMsg);
        // The flag is raised only for the duration of onPurchase, so a purchase call from inside
        // the callback throws IllegalStateException.
        purchaseBusy = true;

        listener.onPurchase(createdPR);

        purchaseBusy = false;
	}

	/**
	 * Incoming requests are not served; the MIDlet's handler registration is removed instead.
	 */
	public void invocationRequestNotify(ContentHandlerServer contentHandlerServer) {
        registry.unregister(midlet.getClass().getName());
    }

	/**
	 * Package-level static accessors let PriceLoader and StoreOpener reach this manager's private
	 * state; this one returns null when there is no MIDlet or no pricepoint property for the
	 * product.
	 */
	static String getPricepointProperty(PaymentManager self, String productId) {
        String pricePoint = null;

        if (self.midlet != null) {
            pricePoint = (String)self.midlet.getAppProperty(NPAY_PRICEPOINT_PROPERTY_PREFIX 
                                                       + productId);
        }
        return pricePoint;
	}

	static String lookupPrice(PaymentManager self, String pricepoint) {
		return self.priceFromList(pricepoint);
	}

	/**
	 * Returns a currency only when priceData holds a String under the currency key, and null
	 * otherwise.
	 */
	static String getCurrency(PaymentManager self) {
        Object tempVar = null;
        String nokiaCurrency = null;

        if ((self.priceData != null) && (self.priceData.get(CURRENCY) != null)) {
            tempVar = self.priceData.get(CURRENCY);
            if (tempVar instanceof String) {
            	nokiaCurrency = (String) tempVar;
            }
        }
        return nokiaCurrency;
	}

	/**
	 * Returns the flag just stored.
	 */
	static boolean setProductDataBusy(PaymentManager self, boolean flag) {
		return self.productDataBusy = flag;
	}

	static PaymentListener getListener(PaymentManager self) {
		return self.listener;
	}

	/**
	 * Registers the MIDlet class as a content handler under the callback id so the store can
	 * invoke the app; registration failures are ignored and the store request still proceeds.
	 */
	static void registerChapi(PaymentManager self) {
		 // Register for the CHAPI callback
        try {
            self.registry.register(self.midlet.getClass().getName(),
                                 null, null, null, null, NPAY_CHAPI_METHOD, null);
        } catch (SecurityException se) {
        } catch (IllegalArgumentException iae) {
        } catch (ContentHandlerException che) {
        } catch (ClassNotFoundException cnfe) {
        }
	}

	static MIDlet getMidlet(PaymentManager self) {
		return self.midlet;
	}

	// Throws a checked exception from a method that does not declare it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so no conversion happens at runtime and the
		// checked exception escapes as is; callers write throw before the call only to satisfy
		// flow analysis, because the method never returns.
		throw (T) thrown;
	}
}
