/*
 * Checks that a purchase answer's price info outlives its PaymentManager. Before any purchase, no
 * price is known. The Registry then answers with status 1 and the table 0.99, 1.99, 2.99 in EUR,
 * and a fresh manager on the same MIDlet reads it back.
 */
package app.payment.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.ads.overlay.Emulator;
import app.payment.PaymentListener;
import app.payment.Product;
import app.payment.PurchaseResult;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;

public class PriceInfoTest {

    @Test
    public void priceInfoOfAnAnswerIsReadBackByTheNextManager() throws Exception {
        MIDlet midlet = Emulator.start();
        PaymentManager manager = new PaymentManager(midlet);
        String pricepoint = PaymentManager.getPricepointProperty(manager, "100001");
        assertNull(PaymentManager.lookupPrice(manager, pricepoint));

        // Capacity one is enough for the single purchase; poll waits because the Registry answers
        // on its own thread.
        BlockingQueue<PurchaseResult> answers = new ArrayBlockingQueue<>(1);
        manager.initialize(new PaymentListener() {
            public void onPurchase(PurchaseResult result) {
                answers.add(result);
            }

            public void onProductData(Product[] products) {
            }
        });
        manager.purchase("100001");
        assertEquals(1, answers.poll(10, TimeUnit.SECONDS).getStatus());

        PaymentManager next = new PaymentManager(midlet);
        // 1.99 is the second list entry, so product 100001 maps to pricepoint 2.
        assertEquals("1.99", PaymentManager.lookupPrice(next, pricepoint));
        assertEquals("EUR", PaymentManager.getCurrency(next));
        // The pricepoint is a 1-based index into the list.
        assertEquals("0.99", PaymentManager.lookupPrice(next, "1"));
        // 0 and 4 fall outside the three entries and x is no number, so each gives null.
        assertNull(PaymentManager.lookupPrice(next, "0"));
        assertNull(PaymentManager.lookupPrice(next, "4"));
        assertNull(PaymentManager.lookupPrice(next, "x"));
    }
}
