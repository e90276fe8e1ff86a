/*
 * Public entry point for in-app payment that wraps a PaymentManager built from the MIDlet and
 * forwards each call to it. Every forwarding method throws IllegalStateException when no manager
 * exists. setListener should be called before the others, because it passes the listener to the
 * manager and attaches the content-handler registry that purchase and availability checks rely on.
 */
package app.payment;

import app.payment.impl.PaymentManager;

import javax.microedition.midlet.MIDlet;

public final class Payment {

	private PaymentManager manager = null;

    /**
     * A null MIDlet is rejected with the checked PaymentException before any manager is built.
     */
    public Payment(MIDlet imidlet) throws PaymentException {
        if (imidlet == null) {
            throw new PaymentException("MIDlet passed as parameter cannot be null");
        }

        manager = new PaymentManager(imidlet);
    }

    public final void requestProductData(String[] products) {
        if (manager != null) {
            manager.requestProductData(products);
        } else {
            throw new IllegalStateException("Nokia In-App payment library not initialised");
        }

    }

    public final boolean isSupported() {
        if (manager != null) {
            return manager.isPaymentAvailable();
        } else {
            throw new IllegalStateException("Nokia In-App payment library not initialised");
        }
    }

    public final void purchase(String productId) {
        if (manager != null) {
            manager.purchase(productId);
        } else {
            throw new IllegalStateException("Nokia In-App payment library not initialised");
        }
    }

    /**
     * A null listener fails here; a missing registry inside initialize surfaces as an undeclared
     * PaymentException.
     */
    public final void setListener(PaymentListener listener) throws PaymentException {
        if (listener == null) {
            throw new PaymentException("listener parameter cannot be null");
        }

        if (manager != null) {
        	manager.initialize(listener);
        } else {
            throw new IllegalStateException("Nokia In-App payment library not initialised");
        }
    }

    /**
     * After this call the manager refuses any further purchase.
     */
    public final void openStore() {
        if (manager != null) {
            manager.launchSetup();
        } else {
            throw new IllegalStateException("Nokia In-App payment library not initialised");
        }
    }
}
