/*
 * Full-screen modal purchase dialog for one StoreItem, driven by a shared static Payment whose
 * listener is pointed at the current screen. onEnter resolves the item from the view's vg-uid
 * attribute and requests product data. onProductData shows the title and price and sets a Buy left
 * label, which onKeyPressed checks before it calls purchase. onPurchase credits the item and moves
 * to the done view. Error paths set errorMessage, which onFire turns into a label dialog.
 */
package app.ads.overlay;

import app.ads.design.DesignView;
import app.payment.Payment;
import app.payment.PaymentListener;
import app.payment.Product;
import app.payment.PurchaseResult;
import app.xml.XmlNode;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <code>PurchaseScreen</code> implements a popup dialog for allowing the user
 * to buy an item. Shows the price, a loading indicator while the product
 * data is requested, and error messages.
 */
public final class PurchaseScreen
  implements AdRenderer, PaymentListener
{

	private StoreItem product;
	private String productId = "";
	private int dotCount;
	private String priceText = "";
	private String productTitle = "";
	/**
	 * Target view from the view-done attribute, or -1 when it is absent. It is shown after a
	 * successful purchase.
	 */
	private int doneCode;

	private boolean loading;
	private String errorMessage;
	private AdRenderer dialog;
	private Image background;
	
	/**
	 * Created once and kept across screens. Each onEnter makes the current screen its listener.
	 */
	private static Payment billing;
	
	
	public final void onHide(boolean soft){
		AppContext.setModal(false);
    }
	
	public final void onFire() {

		if (dialog != null)
			dialog.onFire();
		// An error becomes a dialog only once, because every error path sets dialog to null and
		// this line assigns it.
		if (errorMessage != null && dialog == null) {
			dialog = DesignView.createLabel(errorMessage, 0, 0, AppContext.screenWidth, AppContext.viewHeight, true, true, "$bold", -1,  "center", "center", "shadow");
		}

		if (loading) {
			// The dots cycle from 0 to 3. Each call while loading then sleeps 500 ms on the
			// calling thread.
			dotCount++;
			if (dotCount > 3)
				dotCount = 0;
			try {
				Thread.sleep(500);
			} catch (Exception x) {
			}
		}
	}

	public final void onEnter(int index, int mode, XmlNode c, boolean test) {

		doneCode = AppContext.getIntAttribute(c,"view-done",-1);

		AppContext.setAnimated(false);
		AppContext.setModal(true);
		AppContext.setRightLabel("$cancel");
		AppContext.setDoneView(doneCode);
		
		loading = true;
		errorMessage = null;
		dialog = null;
		productId = "";

		String id = AppContext.getAttribute(c,"vg-uid");
		
		if(id != null && id.length() > 0){
			product = AppContext.getStore().findItem(id);
		}else{
			product = null;
		}
		
		if (product != null) {
			// The store product ID comes from an application property keyed by "IAP-ID-" plus the
			// item title.
			productId = AppContext.getProperty("IAP-ID-"+product.getTitle());

			background=AppContext.loadImage("/menu_background.png");
				
			try{
				if(billing == null){
					 // If constructing Payment fails, billing stays null and the next call throws
					 // into the outer catch, which reports Code 2.
					 try{
					 billing = new Payment(AppContext.midlet);
					 billing.setListener(this);
					 }catch(Exception x){}
				 }else{
					 billing.setListener(this);
				 }
				 
		        // Without billing support the store is opened, and the method returns with loading
		        // still true.
		        if(!billing.isSupported()){
		          billing.openStore();
		          return;
		        }
	          
	          if (billing != null)
   			   billing.requestProductData(new String[] { productId });
		    }catch(Exception x2){
		      x2.getMessage();
		      loading = false;
		      errorMessage = "In-App Purchase not available.";
			  errorMessage += " Code: 2";
		      
		      dialog = null;
		    }
		} else {
		    loading = false;
		    errorMessage = "Product not available.";
		    dialog = null;
	    }
	}
	
	public final void onPurchase(PurchaseResult result){
		
		try{
			// Status 0 credits the item and leaves for the done view. Status 2 shows an
			// already-purchased message with a Back label and still credits the item. Any other
			// status is reported, e.g. status 1 gives "Code: 4/1".
			if(result.getStatus() == 0){
			    if(product != null){
			    	AppContext.getStore().handleTransaction(1, product);
			    }
				
				AppContext.showView(doneCode);

				return;
			}
			
			if(result.getStatus() == 2){
				loading = false;
				errorMessage = "You already purchased this item. No payment is made.";
				dialog = null;
				
				AppContext.setRightLabel("$back");
				AppContext.setLeftLabel("");
				
				if(product == null)return;
				
			  AppContext.getStore().handleTransaction(1, product);
			}else{
				loading = false;
				errorMessage = "In-App Purchase not available.";
				errorMessage += " Code: 4/"+result.getStatus();
			    dialog = null;
				return;
			}
		}catch(Exception x){
		}
	}

	public final void onBoundsChanged(int i, int j, int k, int l) {

	}

	public final void onKeyPressed(int i, int j) {
		
		final String buyString = AppContext.getLeftLabel();

		// The left-label check ties buying to a label being set, which onProductData does with
		// Buy.
		if (i == AppContext.leftSoftKey && buyString != null
				&& buyString.length() > 0) {
			try {
				
				billing.purchase( productId );
				
			} catch (Exception x) {
				loading = false;
				errorMessage = "In-App Purchase not available.";
				errorMessage += " Code: 5";
				dialog = null;
			}
		}
	}

	public final void onKeyReleased(int i, int j) {
	}

	public final void onKeyHeld(int i, int j) {
	}

	public final void onPointerPressed(int i, int j) {
	}

	public final void onPointerDragged(int i, int j) {
	}

	public final void onPointerReleased(int i, int j) {
	}

	public final void paint(Graphics g) {
		g.setColor(0x606060);
		g.fillRect(0, 0, AppContext.screenWidth, AppContext.screenHeight);
		
		if(background != null)g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

		if (loading) {
			g.setColor (0xffffff);
			String dots = "Loading";
			// For example, dotCount 2 draws "Loading.." at the bottom left.
			for(int i=0;i<dotCount;i++)dots += ".";
			g.drawString (dots, 3,  AppContext.viewHeight-3, Graphics.LEFT | Graphics.BOTTOM);
		}
		
		if (dialog != null)
			dialog.paint(g);
	}

	public final void onBack() {
	}

	public final void onTick() {
	}

	public final void onProductData(Product[] products) {
		if (products == null) {
			loading = false;
			errorMessage = "In-App Purchase not available.";
			errorMessage += " Code: 3";
			dialog = null;
			return;
		}

		Product product;

		int count;
		// An empty array or a null first product changes nothing, so loading stays true.
		if ((count = products.length) > 0
				&& ((product = products[0]) != null)) {
			loading = false;

			this.priceText = product.getCurrency() + " " + product.getPrice();
			if(this.product != null) productTitle = this.product.getDescription();

			AppContext.setLeftLabel("Buy");
			dialog = DesignView.createLabel(productTitle+"|Price: " + priceText, 0, 0, AppContext.screenWidth,
					AppContext.viewHeight, true, true, "$bold", -1,
					"center", "center", "shadow");
		}
	}
}
