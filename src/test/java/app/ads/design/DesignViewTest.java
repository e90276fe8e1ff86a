/*
 * Checks that a DesignView list publishes its chosen row to sys.menu.select, both by keys and by
 * taps. The list sits at x 10 in a 100x200 view and holds three 20-high rows at its bottom.
 */
package app.ads.design;

import static org.junit.Assert.assertEquals;

import app.ads.overlay.AppContext;
import app.xml.XmlParser;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class DesignViewTest {

    private static String published(DesignView view) {
        view.onFire();
        return AppContext.getGlobal("sys.menu.select");
    }

    @Test
    public void listSelectionByKeysAndTaps() {
        DesignView view = new DesignView();
        String row = "<list-item><design><item class=\"text\">r</item></design></list-item>";
        view.onBoundsChanged(0, 0, 100, 200);
        view.onEnter(1, -1, new XmlParser().parse("<view><design><item class=\"list\" valign=\"bottom\""
                + " x=\"10\" y=\"0\" width=\"80\" height=\"200\" item-height=\"20\">" + row + row + row
                + "<list-item display=\"hover\"><design/></list-item></item></design></view>").find("view", new int[] {1}), false);

        // Before any choice the list reports -1.
        assertEquals("-1", published(view));
        view.onKeyPressed(0, Canvas.UP);
        view.onKeyPressed(0, Canvas.FIRE);
        assertEquals("0", published(view));
        // A choice is reported once, and the next fire reports -1 again.
        assertEquals("-1", published(view));
        // From row 0, five DOWN presses stop at row 2, the last of the three rows.
        for (int i = 0; i < 5; i++) {
            view.onKeyPressed(0, Canvas.DOWN);
        }
        view.onKeyPressed(0, Canvas.FIRE);
        assertEquals("2", published(view));

        // Three rows of 20 sit at the bottom of the 200-high list: from y 140.
        view.onPointerPressed(50, 165);
        // 165 is 25 below 140, so the tap falls in row 1.
        assertEquals("1", published(view));
        view.onPointerPressed(50, 130);
        view.onPointerPressed(5, 150);
        // y 130 is above the rows and x 5 is left of the list, so neither tap chooses a row.
        assertEquals("-1", published(view));
    }
}
