/*
 * Builds a menu from an XML file into four parallel vectors, one entry per visible item, holding
 * label, type, target view and the item's one-based position in the XML. Items, or the whole menu,
 * are hidden by an if attribute naming a global that is missing or empty. onItemSelected then
 * either presses a soft key on the display under its lock, or applies the item's select/global
 * assignments and switches view. Subclasses decide visibility, enabled state and the renderer.
 */
package app.ads.overlay;

import java.util.Vector;
import app.xml.XmlNode;

public abstract class BaseMenu {
    /**
     * Kept after parsing because onItemSelected reads the select/global children from it again.
     */
    private XmlNode menuXml;
    String menuTitle;
    /**
     * labels, selectViews, itemTypes and itemIndexes are parallel: entry n of each describes the
     * same item, so they should only grow through addItem.
     */
    Vector labels = new Vector();
    Vector selectViews = new Vector();
    Vector itemTypes = new Vector();
    Vector itemIndexes = new Vector();
    boolean loaded;

    public abstract boolean isVisible();

    public abstract boolean isEnabled();

    abstract AdRenderer createRenderer();

    /**
     * Only sets the shared flag; this menu's vectors are left as they are.
     */
    public void reset() {
        AppContext.resetFlag = 1;
    }

    final void loadMenu(String path) {
        // If the file cannot be loaded no item is added.
        this.menuXml = AppContext.loadXml(path);
        if (this.menuXml != null) {
            this.parseItems();
        }
    }

    final void loadDefaultMenu() {
        this.menuXml = AppContext.loadXml("/sys.menu.xml");
        if (this.menuXml != null) {
            this.parseItems();
        } else {
            // Fallback when the system menu is missing: two unlabelled soft-key entries, both
            // targeting the current view.
            this.addItem("", 2, AppContext.currentView);
            this.addItem("", 3, AppContext.currentView);
        }
    }

    final int getType(int index) {
        return (Integer)this.itemTypes.elementAt(index);
    }

    final String getLabel(int index) {
        return (String)this.labels.elementAt(index);
    }

    /**
     * Appends to all four vectors together so one index stays valid across them.
     */
    private void addItem(String label, int type, int selectView, int itemIndex) {
        this.labels.addElement(label);
        this.itemTypes.addElement(new Integer(type));
        this.selectViews.addElement(new Integer(selectView));
        this.itemIndexes.addElement(new Integer(itemIndex));
    }

    private void addItem(String label, int type, int selectView) {
        // -1 marks an item with no XML node, so selecting it applies no globals.
        this.addItem(label, type, selectView, -1);
    }

    private void parseItems() {
        XmlNode root = this.menuXml;
        // path[0] is the position counter handed to find; it starts at 1, so positions are
        // one-based.
        int[] path = new int[]{1};

        XmlNode menu;
        if ((menu = root.find("menu", path)) == null) {
            return;
        }

        // Counting pass: with three items find fails at position 4, so count becomes 3.
        while(menu.find("item", path) != null) {
            ++path[0];
        }

        int count = path[0] - 1;
        path[0] = 1;
        this.menuTitle = AppContext.getAttribute(menu, "label");
        String condition;
        String conditionValue;
        // The title is read before this check, so a hidden menu still has a title but no items.
        if ((condition = AppContext.getAttribute(menu, "if")) != null && condition.length() > 0
                && ((conditionValue = AppContext.getGlobal(condition)) == null || conditionValue.length() == 0)) {
            return;
        }

        for(int i = 0; i < count; ++i) {
            XmlNode itemNode;
            if ((itemNode = menu.find("item", path)) != null) {
                String itemCondition = AppContext.getAttribute(itemNode, "if");
                boolean visible = true;
                String itemConditionValue;
                // Same rule as the menu-level check: the item is hidden when the named global is
                // null or empty.
                if (itemCondition != null && itemCondition.length() > 0
                        && ((itemConditionValue = AppContext.getGlobal(itemCondition)) == null || itemConditionValue.length() == 0)) {
                    visible = false;
                }

                if (visible) {
                    String title;
                    if ((title = AppContext.getAttribute(itemNode, "title")) == null) {
                        title = "";
                    }

                    int selectView = AppContext.currentView;
                    // 0 = normal item, 1 = separator, 2 = left soft key, 3 = right soft key
                    int type = 0;
                    String typeName;
                    if ((typeName = AppContext.getAttribute(itemNode, "type")) != null && typeName.length() > 0) {
                        String lowerType;
                        // The checks run in order and later matches override earlier ones, so a
                        // type of "separator sk2" gives 3.
                        if ((lowerType = typeName.toLowerCase()).indexOf("separator") >= 0) {
                            type = 1;
                        }

                        if (lowerType.indexOf("sk1") >= 0) {
                            type = 2;
                        }

                        if (lowerType.indexOf("sk2") >= 0) {
                            type = 3;
                        }
                    }

                    String viewName;
                    if ((viewName = AppContext.getAttribute(itemNode, "select-view")) != null && viewName.length() > 0) {
                        try {
                            // A value that is not a whole number leaves the current view as the
                            // target.
                            selectView = Integer.parseInt(viewName);
                        } catch (Exception e) {
                            ;
                        }
                    }

                    // i + 1 stores the XML position rather than the vector index, so hidden items
                    // do not shift the lookup made on selection.
                    this.addItem(title, type, selectView, i + 1);
                }
            }

            // Advanced for every position, hidden or missing, to keep path[0] in step with i.
            ++path[0];
        }

    }

    /**
     * index is a vector index and must be below the item count, otherwise elementAt throws.
     */
    final void onItemSelected(int index) {
        int type;
        // Soft-key items press the matching key while holding the display lock; separators (type
        // 1) do nothing.
        if ((type = this.getType(index)) == 2) {
            synchronized(AppContext.display.lock) {
                AppContext.display.handleKey(true, AppContext.leftSoftKey);
            }
        }

        if (type == 3) {
            synchronized(AppContext.display.lock) {
                AppContext.display.handleKey(true, AppContext.rightSoftKey);
            }
        }

        if (type == 0) {
            int itemIndex;
            if (this.itemIndexes.size() > 0 && (itemIndex = ((Integer)this.itemIndexes.elementAt(index)).intValue()) != -1) {
                try {
                    // One position per segment of menu/item/select/global, all one-based; only the
                    // last is advanced, so the loop walks successive globals under this item's
                    // select.
                    int[] path = new int[]{1, itemIndex, 1, 1};
                    XmlNode global;

                    while((global = this.menuXml.find("menu/item/select/global", path)) != null) {
                        String name = AppContext.getAttribute(global, "name");
                        boolean valid = true;
                        // A global lacking a name or a value is skipped but the walk continues.
                        if (name == null) {
                            valid = false;
                        }

                        String value;
                        if ((value = AppContext.getAttribute(global, "value")) == null) {
                            valid = false;
                        }

                        if (valid) {
                            AppContext.setGlobal(name, value);
                        }

                        ++path[3];
                    }
                } catch (Exception e) {
                    // An exception only stops assigning globals; the view switch below still runs.
                    ;
                }
            }

            if (this.selectViews.size() > 0) {
                int view;
                // No switch when the target is already the current view.
                if ((view = ((Integer)this.selectViews.elementAt(index)).intValue()) != AppContext.currentView) {
                    AppContext.showView(view);
                }
            }
        }

    }
}
