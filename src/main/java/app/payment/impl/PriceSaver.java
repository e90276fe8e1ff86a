/*
 * Thread that turns its values into a key and a record and writes them to PriceStore. values[0]
 * gives the key "Prices-" plus the product, and the remaining values are joined by colons; for
 * {"a","1","2"} the key is Prices-a and the value is 1:2. The previously stored entry is printed
 * first, and store errors are either printed or ignored.
 */
package app.payment.impl;

import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

final class PriceSaver extends Thread {
	private final String[] values;

	PriceSaver(String[] values) {
		this.values = values;
	}

	public void run() {
		StringBuffer key = new StringBuffer();
		StringBuffer value = new StringBuffer();

		if (values.length > 0) {
			final String product = values[0];
			key.append("Prices-");
			key.append(product);
		}
		if (values.length > 1) {
			value.append(values[1]);
		}
		if (values.length > 2) {
			for (int i = 2; i < values.length; ++i) {
				value.append(":");
				value.append(values[i]);
			}
		}

		System.out.println(key.toString() + " => " + value.toString());

		try {
			PriceStore store = new PriceStore();
			System.out.println(store.loadPrice(key.toString()));
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			PriceStore store = new PriceStore();
			store.savePrice(key.toString(), value.toString());
		} catch (Exception e) { }
	}
}
