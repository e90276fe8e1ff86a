/*
 * Paints a tree of design items and turns one list among them into a selectable menu. onEnter
 * caches the first list item and splits its list-item children into rows and an optional hover
 * overlay. paint then walks the items recursively, painting each row's own design in a box one
 * item-height tall. Keys and taps move selected and set chosen. onFire, which the canvas loop
 * calls every frame, writes chosen to sys.menu.select and clears it, so the global reads "-1" on
 * frames without a pick.
 */
package app.ads.design;

import app.ads.overlay.AdRenderer;
import app.ads.overlay.AppContext;
import app.xml.XmlNode;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the design found under the node given to onEnter: its items are rect, text and list, at
 * x and y inside the view's bounds. A list's list-item designs are its rows, and the one with
 * display="hover" is drawn over the selected row; onFire publishes the chosen row as the global
 * sys.menu.select, -1 when none was chosen.
 */
public final class DesignView implements AdRenderer {

    /**
     * Root whose item children are painted; while it is null nothing is drawn.
     */
    private XmlNode design;
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * The first item with class list; paintDesign matches it by identity, so any other list item
     * paints nothing.
     */
    private XmlNode list;
    private final Vector rows = new Vector();
    private XmlNode hover;
    /**
     * Index into rows of the highlighted row, kept from 0 to rows.size() - 1 by the key handler.
     */
    private int selected;
    /**
     * Row picked by FIRE or a tap, waiting for onFire; -1 means none.
     */
    private int chosen = -1;

    /** A view showing text in the given box. */
    public static DesignView createLabel(String text, int x, int y, int width, int height,
            boolean wrap, boolean clip, String font, int color, String halign, String valign,
            String effect) {
        // Builds the item as if parsed from XML so the same paint path draws it; with no list,
        // keys, taps and fire change nothing.
        XmlNode item = new XmlNode("item");
        item.setAttribute("class", "text");
        item.setAttribute("x", String.valueOf(x));
        item.setAttribute("y", String.valueOf(y));
        item.setAttribute("width", String.valueOf(width));
        item.setAttribute("height", String.valueOf(height));
        item.setAttribute("wrap", String.valueOf(wrap));
        item.setAttribute("clip", String.valueOf(clip));
        item.setAttribute("font", font);
        item.setAttribute("color", String.valueOf(color));
        item.setAttribute("halign", halign);
        item.setAttribute("valign", valign);
        item.setAttribute("effect", effect);
        item.appendText(text);
        // onEnter is not called here; calling it later replaces this design with one read from a
        // node.
        DesignView view = new DesignView();
        view.design = new XmlNode("design");
        view.design.addChild(item);
        return view;
    }

    public final void onBoundsChanged(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void onEnter(int id, int mode, XmlNode node, boolean refresh) {
        // Each entry drops the previous list, rows and hover and moves the selection back to the
        // first row.
        design = node == null ? null : node.find("design", new int[]{1});
        list = null;
        rows.removeAllElements();
        hover = null;
        selected = 0;
        chosen = -1;
        XmlNode item;
        for (int i = 1; (item = item(design, i)) != null; i++) {
            // The null check keeps the first list found.
            if (list == null && "list".equals(item.getAttribute("class"))) {
                list = item;
            }
        }
        XmlNode row;
        for (int i = 1; list != null && (row = list.find("list-item", new int[]{i})) != null; i++) {
            // If several list-items say display="hover", the last one wins; all others become rows
            // in document order.
            if ("hover".equals(row.getAttribute("display"))) {
                hover = row;
            } else {
                rows.addElement(row);
            }
        }
    }

    /**
     * Positions are 1-based; a null design gives null at once, so loops end without painting.
     */
    private static XmlNode item(XmlNode design, int position) {
        return design == null ? null : design.find("item", new int[]{position});
    }

    private static int attribute(XmlNode item, String name, int def) {
        return AppContext.getIntAttribute(item, name, def);
    }

    private static boolean is(XmlNode item, String name, String value) {
        return value.equals(item.getAttribute(name));
    }

    public final void paint(Graphics g) {
        paintDesign(g, design, x, y, width, height);
    }

    private void paintDesign(Graphics g, XmlNode node, int left, int top, int w, int h) {
        XmlNode item;
        for (int i = 1; (item = item(node, i)) != null; i++) {
            int ix = left + attribute(item, "x", 0);
            int iy = top + attribute(item, "y", 0);
            // Without width or height an item fills the rest of its box: in a 240-wide box with
            // x="10" the width is 230.
            int iw = attribute(item, "width", w - (ix - left));
            int ih = attribute(item, "height", h - (iy - top));
            // White unless color is given, set before the class test so text items draw in it.
            g.setColor(attribute(item, "color", 0xffffff));
            if (is(item, "class", "rect")) {
                int round = attribute(item, "round", 0);
                // Only fill="false" outlines; any other value, or none, fills.
                if (is(item, "fill", "false")) {
                    g.drawRoundRect(ix, iy, iw, ih, round, round);
                } else {
                    g.fillRoundRect(ix, iy, iw, ih, round, round);
                }
            } else if (is(item, "class", "text")) {
                paintText(g, item, ix, iy, iw, ih);
            } else if (item == list) {
                // Without item-height each row is as tall as the whole list.
                int rowHeight = attribute(item, "item-height", ih);
                int first = rowTop(iy, ih);
                for (int r = 0; r < rows.size(); r++) {
                    // Rows stack down from rowTop, one row height apart; rows past the list's
                    // height are drawn too.
                    paintDesign(g, ((XmlNode) rows.elementAt(r)).find("design", new int[]{1}), ix, first + r * rowHeight, iw, rowHeight);
                }
                if (hover != null && rows.size() > 0) {
                    // Hover is painted after all rows so it lies over the selected one.
                    paintDesign(g, hover.find("design", new int[]{1}), ix, first + selected * rowHeight, iw, rowHeight);
                }
            }
        }
    }

    /** y of the list's first row: rows sit at the bottom of the list when valign="bottom". */
    private int rowTop(int listY, int listHeight) {
        // Example: listY 20, height 200 and three rows of 40 give total 120, so the first row
        // starts at 20 + 200 - 120 = 100; once total reaches the height, rows start at listY.
        int total = rows.size() * attribute(list, "item-height", listHeight);
        return is(list, "valign", "bottom") && total < listHeight ? listY + listHeight - total : listY;
    }

    private void paintText(Graphics g, XmlNode item, int ix, int iy, int iw, int ih) {
        Font font = AppContext.getFont(item.getAttribute("font"));
        g.setFont(font);
        // A wrap width of 0 turns wrapping off.
        Vector lines = lines(item.getText(), font, is(item, "wrap", "true") ? iw : 0);
        int lineHeight = font.getHeight();
        int ty = iy;
        if (is(item, "valign", "center")) {
            // A 60-high box with two 16-high lines starts the text 14 down; text taller than the
            // box gets a negative offset and starts above it.
            ty += (ih - lines.size() * lineHeight) / 2;
        } else if (is(item, "valign", "bottom")) {
            ty += ih - lines.size() * lineHeight;
        }
        int anchor = Graphics.LEFT;
        int tx = ix;
        if (is(item, "halign", "center")) {
            anchor = Graphics.HCENTER;
            tx += iw / 2;
        } else if (is(item, "halign", "right")) {
            anchor = Graphics.RIGHT;
            tx += iw;
        }
        // clipRect only narrows the current clip, so the old clip is saved and restored
        // afterwards, or later items would stay clipped to this box.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        if (is(item, "clip", "true")) {
            g.clipRect(ix, iy, iw, ih);
        }
        int color = g.getColor();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            if (is(item, "effect", "shadow")) {
                // The black shadow sits one pixel right and down and is drawn first, so the text
                // covers it.
                g.setColor(0);
                g.drawString(line, tx + 1, ty + 1, anchor | Graphics.TOP);
                g.setColor(color);
            }
            g.drawString(line, tx, ty, anchor | Graphics.TOP);
            ty += lineHeight;
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /** Lines split at '|'; with a width, a line too wide is broken at its spaces. */
    private static Vector lines(String text, Font font, int wrapWidth) {
        Vector lines = new Vector();
        String[] parts = AppContext.split(text, '|');
        for (int i = 0; i < parts.length; i++) {
            String rest = parts[i];
            // A too-wide part breaks at the last space whose prefix fits: if only "aa bb" of "aa
            // bb cc" fits, the lines are "aa bb" and "cc", the space dropped.
            while (wrapWidth > 0 && font.stringWidth(rest) > wrapWidth) {
                int cut = rest.lastIndexOf(' ');
                while (cut > 0 && font.stringWidth(rest.substring(0, cut)) > wrapWidth) {
                    cut = rest.lastIndexOf(' ', cut - 1);
                }
                // With no fitting space the rest stays one line, wider than wrapWidth.
                if (cut <= 0) {
                    break;
                }
                lines.addElement(rest.substring(0, cut));
                rest = rest.substring(cut + 1);
            }
            lines.addElement(rest);
        }
        return lines;
    }

    public final void onFire() {
        if (list != null) {
            AppContext.setGlobal("sys.menu.select", String.valueOf(chosen));
            chosen = -1;
        }
    }

    public final void onKeyPressed(int keyCode, int gameAction) {
        // With no rows every key is ignored, FIRE included.
        if (rows.size() == 0) {
            return;
        }
        // UP and DOWN stop at the ends rather than wrapping.
        if (gameAction == Canvas.UP && selected > 0) {
            selected--;
        } else if (gameAction == Canvas.DOWN && selected < rows.size() - 1) {
            selected++;
        } else if (gameAction == Canvas.FIRE) {
            chosen = selected;
        }
    }

    public final void onPointerPressed(int px, int py) {
        if (list == null) {
            return;
        }
        int listX = x + attribute(list, "x", 0);
        int listY = y + attribute(list, "y", 0);
        // Without item-height the row height here is 1.
        int rowHeight = attribute(list, "item-height", 1);
        int top = rowTop(listY, attribute(list, "height", height - listY));
        // Example: top 100, rows 40 high, py 185 gives row (185 - 100) / 40 = 2; a tap above top
        // gives -1 and is ignored.
        int row = py < top ? -1 : (py - top) / rowHeight;
        // Setting chosen too makes the next onFire publish the tapped row.
        if (px >= listX && px < listX + attribute(list, "width", width) && row >= 0 && row < rows.size()) {
            selected = row;
            chosen = row;
        }
    }

    public final void onHide(boolean soft) {
    }

    public final void onBack() {
    }

    public final void onTick() {
    }

    public final void onKeyReleased(int keyCode, int gameAction) {
    }

    public final void onKeyHeld(int keyCode, int gameAction) {
    }

    public final void onPointerDragged(int x, int y) {
    }

    public final void onPointerReleased(int x, int y) {
    }
}
