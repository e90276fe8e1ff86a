/*
 * Checks that a paid answer handed to PaymentManager ends the purchase with no error, returns to
 * the main view and stores the full-game item. It also checks that the game view then opens, both
 * at once and after the start view reloads the owned items.
 */
package app.ads.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.payment.Payment;
import app.payment.impl.PaymentManager;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import org.junit.Test;

public class PaidPurchaseTest {

    /** The payment handler's answer "paid" (status 0): made here, by test code alone. */
    static final class PaidRegistry extends Registry {
        /**
         * The wait flag is ignored, and each call returns the same five-argument answer.
         */
        public Invocation getResponse(boolean wait) {
            Invocation answer = new Invocation(null, null, null, false, null);
            answer.setArgs(new String[] {"000000", "100001", "0", "OK", ""});
            return answer;
        }
    }

    @Test
    public void paidAnswerStoresFullGameAndEndsTheTrialCheck() throws Exception {
        Emulator.start();
        // A trial count of 6 makes the game view open the purchase screen, which is ready once its
        // left label reads Buy.
        AppContext.writeRecord("trial_count", new byte[] {6});
        Emulator.show("view.game");
        Emulator.await(() -> "Buy".equals(AppContext.getLeftLabel()));
        // billing is a static field, so it is read with a null owner.
        Payment billing = (Payment) Reach.field(null, PurchaseScreen.class, "billing");
        PaymentManager manager = (PaymentManager) Reach.field(billing, Payment.class, "manager");
        Object screen = AppContext.handler;
        manager.invocationResponseNotify(new PaidRegistry());
        assertEquals(AppContext.getViewId("view.main"), AppContext.currentView);
        assertNull(Reach.field(screen, PurchaseScreen.class, "errorMessage"));
        assertNotNull(AppContext.getStore().findItemByName("fs.fullgame"));

        Emulator.show("view.game");
        // With fs.fullgame stored, the game view opens despite the trial count.
        assertEquals(AppContext.getViewId("view.game"), AppContext.currentView);
        // The start view reads the owned items back from their record, as after a restart.
        Emulator.show("view.start");
        assertEquals(AppContext.getViewId("view.main"), AppContext.currentView);
        Emulator.show("view.game");
        assertEquals(AppContext.getViewId("view.game"), AppContext.currentView);
    }
}
