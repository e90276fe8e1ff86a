/*
 * Checks the purchase screen's error messages. At the trial limit, the Buy key gets an unpaid
 * answer with code 4/1, and the right soft key goes back to the main view. An unknown item id
 * gives "Product not available."
 */
package app.ads.overlay;

import static org.junit.Assert.assertEquals;

import app.xml.XmlParser;
import org.junit.Test;

public class PurchaseTest {

    private static Object error(Object screen) throws Exception {
        return Reach.field(screen, PurchaseScreen.class, "errorMessage");
    }

    @Test
    public void trialLimitOpensPurchaseAnsweredUnpaid() throws Exception {
        Emulator.start();
        AppContext.writeRecord("trial_count", new byte[] {6});
        Emulator.show("view.game");
        assertEquals(AppContext.getViewId("view.lc.iap"), AppContext.currentView);
        Emulator.await(() -> "Buy".equals(AppContext.getLeftLabel()));
        Object screen = AppContext.handler;
        Emulator.press(AppContext.leftSoftKey);
        // The message arrives later, so the test waits for it.
        Emulator.await(() -> "In-App Purchase not available. Code: 4/1".equals(error(screen)));
        Emulator.press(AppContext.rightSoftKey);
        assertEquals(AppContext.getViewId("view.main"), AppContext.currentView);
    }

    @Test
    public void unknownItemIsNotAvailable() throws Exception {
        Emulator.start();
        PurchaseScreen screen = new PurchaseScreen();
        // The view node names item fs.none, which the screen does not know.
        screen.onEnter(0, -1, new XmlParser().parse("<view vg-uid=\"fs.none\" view-done=\"2\"/>")
                .find("view", new int[] {1}), false);
        screen.onHide(false);
        assertEquals("Product not available.", error(screen));
    }
}
