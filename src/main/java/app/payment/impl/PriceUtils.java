package app.payment.impl;

import app.ads.overlay.AppContext;
import java.util.Hashtable;

/**
 * Price info of the payment handler: saved through PriceSaver as "Prices-Name" records and read
 * back from PriceStore.
 */
final class PriceUtils {

    /** "PriceList" (String[]) and "Currency" (String), each only when stored. */
    static Hashtable loadPriceData() {
        Hashtable data = new Hashtable();
        try {
            PriceStore store = new PriceStore();
            String prices = store.loadPrice("Prices-PriceList");
            String currency = store.loadPrice("Prices-Currency");
            store.close();
            if (prices != null) {
                // The stored text is "Prices-PriceList:v1:v2..", so the values follow the key.
                String[] parts = split(prices, ":");
                String[] list = new String[parts.length - 1];
                System.arraycopy(parts, 1, list, 0, list.length);
                data.put("PriceList", list);
            }
            if (currency != null) {
                data.put("Currency", currency.substring(currency.indexOf(':') + 1));
            }
        } catch (Exception e) {
        }
        return data;
    }

    /** Saves each entry "Name:v1:v2.." of info (entries split at ';'), one after the other. */
    static void handlePriceInfo(String info) {
        String[] entries = split(info, ";");
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].length() > 0) {
                PriceSaver saver = new PriceSaver(split(entries[i], ":"));
                saver.start();
                try {
                    saver.join();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /** Splits at a one-character separator. */
    static String[] split(String s, String separator) {
        return AppContext.split(s, separator.charAt(0));
    }
}
