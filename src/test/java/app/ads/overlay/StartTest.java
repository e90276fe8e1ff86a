package app.ads.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startLandsOnMainViewWithItsSoftKeys() throws Exception {
        AppMIDlet midlet = Emulator.start();
        assertSame(midlet, AppContext.midlet);
        assertSame(midlet.getCanvas(), AppContext.display);
        assertEquals(AppContext.getViewId("view.main"), AppContext.getCurrentViewId());
        assertEquals("Play", AppContext.getLeftLabel());
        assertEquals("Options", AppContext.getRightLabel());
        assertEquals(AppContext.getViewId("view.game"), AppContext.getLeftView());
        assertTrue(AppContext.viewHeight < AppContext.screenHeight);
    }
}
