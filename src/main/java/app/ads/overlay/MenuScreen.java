/*
 * Builds a bottom-aligned popup menu from the itemTypes rows and turns each visible row into XML
 * that a DesignView parses and draws. computeLayout sizes the list from the font and the labels.
 * parseItems wraps the list in a rounded background and fills itemIndices so list positions map
 * back to rows. The shared MenuListener renderer drives display, and saveSoftKeys and
 * restoreSoftKeys keep the screen's soft-key labels around the menu's own Cancel label.
 */
package app.ads.overlay;

import app.ads.design.DesignView;
import app.xml.XmlNode;
import app.xml.XmlParser;
import java.util.Vector;
import javax.microedition.lcdui.Font;

public final class MenuScreen extends BaseMenu
{
   
    private static int paddingX=4;
    /**
     * Static and rewritten by each computeLayout call, to 4 or to 14 when the list is too tall.
     * parseItems reads it right after that call.
     */
    private static int paddingY=4;
    
    private boolean visible=false;
    
    DesignView designView;
    
    private String savedLeftLabel;
    private String savedRightLabel;
    private boolean savedLeftLabelHidden;
    /**
     * Maps visible list position to itemTypes index, as Integer objects. Each parseItems call
     * rebuilds it.
     */
    Vector itemIndices = new Vector();
    private AdRenderer renderer = new MenuListener(this);
    /**
     * Set by MenuListener.onEnter and cleared by hide. The listener ignores input and painting
     * while it is false.
     */
    boolean active = false;

    // returns { x, y, width, height, item height } of the list
    private int[] computeLayout() {
        int[] rect = new int[5];
        int count = 0;
        String label;

        // counts the rows that will be shown
        for (int n = 0; n < itemTypes.size(); n++) {
            // Type 1 rows are never shown. Type 2 counts only with a non-empty, unhidden left
            // label, and type 3 only with a non-empty right label.
            if (getType(n) != 1) {
                if (getType(n) == 0)
                    count++;
                else if (getType(n) == 2) {
                    if (((label = AppContext.getLeftLabel()) != null) && (label.length() > 0) && (!(AppContext.leftLabelHidden)))
                        count++;
                } else if (getType(n) == 3) {
                    if (((label = AppContext.getRightLabel()) != null) && (label.length() > 0))
                        count++;
                }
            }
        }

        int lineHeight = AppContext.getFont("").getHeight();
        // One and a half lines, doubled: a 16-pixel font gives (16 + 8) * 2 = 48 pixels per row.
        int itemHeight = (lineHeight + lineHeight / 2) << 1;

        // the list is at least a third of the screen wide, or as wide as its longest label
        int maxWidth = AppContext.screenWidth / 3;
        Font font = AppContext.getFont("");
        for (int n = 0; n < itemTypes.size(); n++) {
            label = "";
            if (getType(n) == 0)
                label = getLabel(n);
            if (getType(n) == 2) {
                label = AppContext.getLeftLabel();
                if (AppContext.leftLabelHidden)
                    label = null;
            }
            if (getType(n) == 3)
                label = AppContext.getRightLabel();
            int textWidth;
            if (label != null && (textWidth = font.stringWidth(label)) > maxWidth)
                maxWidth = textWidth;
        }
        // The 20 extra pixels are added to the widest label. For example, width 240 and labels
        // under 80 pixels give 80 + 20 = 100. The result is later capped to screenWidth minus both
        // paddings.
        int listWidth = maxWidth + 20;

        paddingY = 4;
        rect[0] = paddingX;
        rect[1] = paddingY;
        rect[2] = (AppContext.screenWidth - (paddingX << 1));
        rect[3] = (AppContext.viewHeight - (paddingY << 1));

        int listHeight;
        if ((listHeight = itemHeight * count) <= rect[3]) {
            // the list fits: align it to the bottom
            rect[1] = rect[3] - listHeight + paddingY;
            rect[3] = listHeight;
        } else {
            // Too tall: the list instead spans the view height minus 14 pixels above and below.
            paddingY = 14;
            rect[1] = paddingY;
            rect[3] = (AppContext.viewHeight - (paddingY << 1));
        }

        if (listWidth < rect[2])
            rect[2] = listWidth;

        rect[4] = itemHeight;
        return rect;
    }

    final void parseItems() {
        try {
            {
                // The background box is the list rectangle grown by the padding on each side,
                // while list is a second, unchanged layout used for the list item itself.
                int box[] = computeLayout();
                box[0] -= paddingX;
                box[1] -= paddingY;
                box[2] += (paddingX << 1);
                box[3] += (paddingY << 1);
                int list[] = computeLayout();

                int w = list[2];
                int h = list[4];
                this.designView = new DesignView();

                String xml = "<design>" +
                        "<item class=\"rect\" round=\"10\" color=\"0\" x=\"" + box[0] +
                        "\" y=\"" + box[1] + "\" width=\"" + box[2] + "\" height=\""
                        + box[3] + "\"></item>";
                // A second, unrounded rectangle in the same colour covers the lower half of the
                // box plus one pixel.
                xml += "<item class=\"rect\" color=\"0\" x=\"" + box[0] + "\" y=\"" + (box[1] + (box[3] / 2)) +
                        "\" width=\"" + (box[2]) + "\" height=\"" + ((box[3] / 2) + 1) + "\"></item>";
                xml += "<item class=\"list\" select-mode=\"manuel\" valign=\"bottom\" x=\"" + list[0] +
                        "\" y=\"" + (list[1]) + "\"  width=\"" + w + "\" height=\"" + list[3] +
                        "\" item-width=\"" + w + "\" item-height=\"" + h +
                        "\">";

                // build item definitions..
                this.itemIndices.removeAllElements();

                // This loop must pick labels the same way as computeLayout's counting loop, or the
                // computed height and the emitted rows disagree.
                for (int n = 0; n < itemTypes.size(); n++) {
                    String label = "";
                    if (getType(n) == 0)
                        label = getLabel(n);
                    if (getType(n) == 2) {
                        label = AppContext.getLeftLabel();

                        if (AppContext.leftLabelHidden)
                            label = null;
                    }
                    if (getType(n) == 3)
                        label = AppContext.getRightLabel();

                    // Rows with no label are skipped, and only emitted rows get an itemIndices
                    // entry, so list positions stay aligned with the mapping.
                    if (label == null || label.length() <= 0)
                        continue;

                    xml += "<list-item>"
                            + "<design>"
                            + "<item class=\"rect\" fill=\"false\" color=\""
                            + 0x606060
                            + "\" round=\"10\" x=\"0\" y=\"0\" width=\""
                            + w
                            + "\" height=\"" + (h - 1) + "\"/>"
                            + "<item class=\"text\" scroll-mode=\"auto\" scroll-direction=\"horizontal\" color=\""
                            + (-1)
                            + "\" x=\"1\" y=\"1\" width=\""
                            + (w - 2)
                            + "\" height=\""
                            + (h - 2)
                            + "\" halign=\"center\" valign=\"center\">"
                            + label
                            + "</item>"
                            + "</design>"
                            + "</list-item>";
                    this.itemIndices.addElement(new Integer(n));

                }

                // A final list-item with hover display on the top layer adds a full-row outline in
                // colour -1.
                xml += "<list-item display=\"hover\" layer=\"top\">"
                        + "<design>"
                        + "<item class=\"rect\" fill=\"false\" color=\""
                        + (-1)
                        + "\" round=\"10\" x=\"0\" y=\"0\" width=\""
                        + w
                        + "\" height=\"" + (h - 1) + "\"/>" + "</design>"
                        + "</list-item>";
                xml += "</item></design>";

                XmlNode design = new XmlParser().parse(xml);
                // The design gets the whole screen width and view height as its bounds before it
                // is entered.
                this.designView.onBoundsChanged(0, 0, AppContext.screenWidth, AppContext.viewHeight);
                this.designView.onEnter(AppContext.getCurrentViewId(), -1, design, false);
            }
        } catch (Exception b) {
            // Any exception from layout, parsing or entering the design is ignored.
            ;
        }

    }

    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * Scans itemTypes and is true at the first type 0 row, or at a type 2 or type 3 row whose label
     * and view are both set.
     */
    public final boolean isEnabled() {
        {
            boolean v = false;
            {
                int type;
                for (int i = 0; i < this.itemTypes.size(); i++) {
                    if ((type = (getType(i))) == 0) {
                        v = true;
                        break;
                    }
                    if (type == 2) {
                        String s = AppContext.getLeftLabel();
                        if ((s != null)
                                && (s.length() > 0)
                                && (AppContext.getLeftView() != AppContext.noView)) {
                            v = true;
                            break;
                        }
                    } else if (type == 3) {
                        String s = AppContext.getRightLabel();
                        if ((s != null)
                                && (s.length() > 0)
                                && (AppContext.getRightView() != AppContext.noView)) {
                            v = true;
                            break;
                        }
                    }
                }
            }
            return v;
        }
    }

    /**
     * Always returns the same MenuListener, created with this screen.
     */
    final AdRenderer createRenderer() {
        return renderer;
    }

    public final void reset() {
    	super.reset();
        active = false;
        visible = true;
        {
            // reset ends with active true: the listener's onEnter saves the soft keys, builds the
            // list and sets active after it was cleared above.
            renderer.onBoundsChanged(0, 0, AppContext.screenWidth, AppContext.viewHeight);
            renderer.onEnter(AppContext.getCurrentViewId(), -1, null, false);
        }
    }

    /**
     * The listener's onHide runs before active is cleared. It returns early when inactive and
     * would otherwise skip restoring the soft keys.
     */
    public final void hide() {
        if (renderer != null)
            renderer.onHide(false);
        visible = false;
        active = false;
    }

    final void saveSoftKeys() {
        // stores current values of soft keys..
        this.savedLeftLabelHidden = AppContext.leftLabelHidden;
        this.savedLeftLabel = AppContext.getLeftLabel();
        this.savedRightLabel = AppContext.getRightLabel();
    }

    /**
     * Both labels are cleared first. Only the non-empty saved labels are put back, the left one
     * with its saved hidden flag.
     */
    final void restoreSoftKeys() {
        // restores soft keys...
       AppContext.setLeftLabel("");
       AppContext.setRightLabel("");
        if ((this.savedLeftLabel != null) && this.savedLeftLabel.length() > 0) {
           AppContext.setLeftLabel(this.savedLeftLabel, this.savedLeftLabelHidden);
        }

        if ((this.savedRightLabel != null) && this.savedRightLabel.length() > 0) {
          AppContext.setRightLabel(this.savedRightLabel);
        }
    }

}
