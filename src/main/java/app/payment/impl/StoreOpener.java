/*
 * Background task that registers the app for the store's callback and then asks the platform to
 * open the payment enabler download; a ConnectionNotFoundException from that request is ignored.
 */
package app.payment.impl;

import javax.microedition.io.ConnectionNotFoundException;

final class StoreOpener implements Runnable {
	private final PaymentManager manager;

	StoreOpener(PaymentManager man) {
		this.manager = man;
	}

	public void run() {
		try {
			PaymentManager.registerChapi(manager);
			PaymentManager.getMidlet(manager).platformRequest("https://p.d.ovi.com/p/d/ovistore_static/niap/NokiaInAppPaymentEnabler.jad");
		} catch (ConnectionNotFoundException e) { }
	}
}
