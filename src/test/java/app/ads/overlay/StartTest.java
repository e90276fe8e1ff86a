/*
 * Checks the state after start-up, XmlNode.find on a parsed sample, soft-key handling between the
 * main and game views, and that a modal view keeps the menu shut.
 */
package app.ads.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.xml.XmlNode;
import app.xml.XmlParser;
import org.junit.Test;

public class StartTest {

    @Test
    public void startLandsOnMainViewWithItsSoftKeys() throws Exception {
        AppMIDlet midlet = Emulator.start();
        assertSame(midlet, AppContext.midlet);
        // The MIDlet returned by start is the one AppContext holds, and its canvas is the display.
        assertSame(midlet.getCanvas(), AppContext.display);
        assertEquals(AppContext.getViewId("view.main"), AppContext.getCurrentViewId());
        assertEquals("Play", AppContext.getLeftLabel());
        assertEquals("Options", AppContext.getRightLabel());
        // The start view's syncSettings ran before the main view.
        assertEquals("*", AppContext.getGlobal("sys.lc.iap"));
        // Views get less height than the full screen.
        assertTrue(AppContext.viewHeight < AppContext.screenHeight);
    }

    @Test
    public void findFollowsNamesAndPositionsPerLevel() {
        XmlNode doc = new XmlParser().parse("<?xml version=\"1.0\"?><!-- c --><a><b x=\"1\"/>"
                + "<c/><b x=\"2\"><d>text</d><d/></b></a>");
        // Positions count per name, so {1, 2} is the first a and its second b, skipping c; that b
        // has x 2.
        assertEquals("2", doc.find("a/b", new int[] {1, 2}).getAttribute("x"));
        assertEquals("text", doc.find("a/b/d", new int[] {1, 2, 1}).getText());
        // The second d is found even though it is empty.
        assertTrue(doc.find("a/b/d", new int[] {1, 2, 2}) != null);
        assertNull(doc.find("a/b", new int[] {1, 3}));
        // The first b is self-closing, so it has no d.
        assertNull(doc.find("a/b/d", new int[] {1, 1, 1}));
        assertNull(doc.find("a/x", new int[] {1, 1}));
    }

    @Test
    public void softKeyWithViewShowsItAndLabelWithoutViewOpensMenu() throws Exception {
        Emulator.start();
        Emulator.show("view.main");
        // The main view's left key names a view, so pressing it shows the game view.
        Emulator.press(AppContext.leftSoftKey);
        assertEquals(AppContext.getViewId("view.game"), AppContext.getCurrentViewId());
        // The game's own left key leads back to the main view.
        assertEquals("Menu", AppContext.getLeftLabel());
        Emulator.press(AppContext.leftSoftKey);
        assertEquals(AppContext.getViewId("view.main"), AppContext.getCurrentViewId());

        // The right key has a label but no view, so it opens the menu. The menu's right key,
        // Cancel, closes it and restores the main view's labels.
        Emulator.press(AppContext.rightSoftKey);
        assertTrue(AppContext.isInMenu());
        assertEquals("Cancel", AppContext.getRightLabel());
        Emulator.press(AppContext.rightSoftKey);
        assertFalse(AppContext.isInMenu());
        assertEquals("Play", AppContext.getLeftLabel());
        assertEquals("Options", AppContext.getRightLabel());
        assertEquals(AppContext.getViewId("view.main"), AppContext.getCurrentViewId());
    }

    @Test
    public void modalViewKeepsMenuShut() throws Exception {
        Emulator.start();
        Emulator.show("view.main");
        AppContext.setModal(true);
        try {
            Emulator.press(AppContext.rightSoftKey);
            assertFalse(AppContext.isInMenu());
        } finally {
            // Undone in finally, since the emulator and its state last for the whole test JVM.
            AppContext.setModal(false);
        }
    }
}
