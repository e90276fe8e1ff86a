/*
 * Background task that builds one Product for each requested id, in the same order. It reads each
 * id's pricepoint property and looks it up in the manager's price data; ids without a pricepoint
 * get a null price and currency. The finished array goes to the listener, with the product-data
 * busy flag raised around the call.
 */
package app.payment.impl;

import app.payment.Product;

final class PriceLoader implements Runnable {
	private final PaymentManager paymentManager;
	private final String[] productSKUs;

	PriceLoader(
			PaymentManager paymentManager,
			String[] productSKUs) {
		this.paymentManager = paymentManager;
		this.productSKUs = productSKUs;
	}

	public void run() {
		// A null id array throws here on the worker thread, before the listener is reached.
		int length = productSKUs.length;
		Product[] products = new Product[length];

		for (int i = 0; i < length; ++i) {
			String sku = productSKUs[i];
			String pricepoint = PaymentManager.getPricepointProperty(
								paymentManager, sku);
			String nokiaPrice = null;
			String nokiaCurrency = null;

			if (pricepoint != null) {
				nokiaPrice = PaymentManager.lookupPrice(
						paymentManager, pricepoint);
				nokiaCurrency = PaymentManager.getCurrency(
									paymentManager);
			}
			products[i] = new Product(sku, nokiaPrice, nokiaCurrency);
		}
		PaymentManager.setProductDataBusy(paymentManager, true);
		PaymentManager.getListener(paymentManager).onProductData(products);
		PaymentManager.setProductDataBusy(paymentManager, false);
	}
}
