/*
 * Drives MenuScreen in the running MIDlet. It covers the menu opened from the main view, test menu
 * files whose items are filtered by their conditions and typed, soft-key rows that take the view's
 * labels, and the menu loaded at start-up.
 */
package app.ads.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.ads.design.DesignView;
import app.xml.XmlNode;
import java.util.Arrays;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class MenuTest {

    @Test
    public void nextLevelFromMenuOpensGameOnLevelTwo() throws Exception {
        Emulator.start();
        Emulator.show("view.main");
        Emulator.press(AppContext.rightSoftKey);
        assertTrue(AppContext.isInMenu());
        // getKeyCode turns the FIRE game action into the device key code that the canvas receives.
        Emulator.press(AppContext.display.getKeyCode(Canvas.FIRE));
        Emulator.await(() -> AppContext.currentView == AppContext.getViewId("view.game"));
        assertFalse(AppContext.isInMenu());
        // The 1 is only the default that getInt returns if game.level is unset.
        assertEquals(2, AppContext.getInt("game.level", 1));
    }

    @Test
    public void itemsFollowTheirConditionsAndTypes() throws Exception {
        Emulator.start();
        Emulator.show("view.main");
        MenuScreen menu = new MenuScreen();
        menu.loadMenu("/test.menu.xml");
        // Item A is dropped by its condition, and B to E keep their order.
        assertEquals(Arrays.asList("B", "C", "D", "E"), menu.labels);
        assertEquals(Arrays.asList(2, 3, 1, 0), menu.itemTypes);
        // Hidden items keep their position: E is still the fifth item of the file.
        assertEquals(Arrays.asList(2, 3, 4, 5), menu.itemIndexes);

        synchronized (AppContext.display.lock) {
            menu.onItemSelected(3);
        }
        // Choosing position 3, item E, sets test.e to 5 and stays on the main view; test.a is
        // never set.
        assertEquals("5", AppContext.getGlobal("test.e"));
        assertNull(AppContext.getGlobal("test.a"));
        assertEquals(AppContext.getViewId("view.main"), AppContext.currentView);

        // An sk1 item presses the left soft key.
        synchronized (AppContext.display.lock) {
            menu.onItemSelected(0);
        }
        // Choosing position 0 lands on the game view.
        assertEquals(AppContext.getViewId("view.game"), AppContext.currentView);

        MenuScreen hidden = new MenuScreen();
        hidden.loadMenu("/test.menu-if.xml");
        assertEquals("Hidden", hidden.menuTitle);
        // With every item hidden the title still loads, but the list is empty and the menu is
        // disabled.
        assertTrue(hidden.labels.isEmpty());
        assertFalse(hidden.isEnabled());
    }

    @Test
    public void softKeyRowsTakeTheViewsLabelsAndEnableTheMenu() throws Exception {
        Emulator.start();
        Emulator.show("view.main");
        MenuScreen menu = new MenuScreen();
        menu.loadMenu("/test.menu.xml");
        synchronized (AppContext.display.lock) {
            menu.reset();
            menu.hide();
        }
        assertEquals(Arrays.asList(0, 1, 3), menu.itemIndices);
        Vector<?> rows = (Vector<?>) Reach.field(menu.designView, DesignView.class, "rows");
        // {1, 2} takes each row's first design element and that element's second item, which holds
        // the label text.
        assertEquals("Play", ((XmlNode) rows.get(0)).find("design/item", new int[] {1, 2}).getText());
        assertEquals("Options", ((XmlNode) rows.get(1)).find("design/item", new int[] {1, 2}).getText());

        // Only a left soft-key row, and the left key has a label and a view.
        MenuScreen keys = new MenuScreen();
        keys.loadMenu("/test.menu-sk.xml");
        assertTrue(keys.isEnabled());
    }

    @Test
    public void menuIsLoadedAfterTheStartGlobals() throws Exception {
        Emulator.start();
        assertTrue(AppContext.getMenu().labels.contains("Full Game"));
    }
}
