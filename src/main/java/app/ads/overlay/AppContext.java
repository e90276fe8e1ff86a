/*
 * Holds the engine's shared state as statics: screen metrics, a string table of globals, the view
 * nodes of /views.xml with one cached handler per view id, and the current view's soft-key labels
 * and targets. loadViews must run first; showView then switches views under the canvas lock by
 * hiding the old handler, taking the new view's soft keys and entering its handler. Globals come
 * from views.xml, level files and handlers, and texts, "$" labels and integer lookups all read
 * them. Each named record store keeps a single record.
 */
package app.ads.overlay;

import app.ads.net.ContentFetcher;
import app.sound.SoundPlayer;
import app.xml.XmlNode;
import app.xml.XmlParser;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Engine hub: screen metrics, the globals, the views of /views.xml and their soft keys, resources
 * and records. Everything is static; instance only gives a class to load resources with.
 */
public final class AppContext {

    public static int screenWidth;
    public static int screenHeight;
    /** Height above the soft-key bar. */
    public static int viewHeight;
    /** Baseline of the game's bottom text, the top of the soft-key bar. */
    public static int textY;
    /**
     * Stays -1 until the first showView.
     */
    public static int currentView = -1;
    /**
     * Means no target for a soft key, and is the fallback id of a view without a parsable id.
     */
    public static final int noView = -1;
    /**
     * Compared with pressed key codes in AppCanvas.handleKey.
     */
    public static int leftSoftKey = -6;
    public static int rightSoftKey = -7;
    public static boolean leftLabelHidden;
    public static int resetFlag;
    public static int sdkVersion = 1;
    public static String recordPrefix = "app";
    /**
     * showView locks on this canvas, so it must be set before the first showView.
     */
    public static AppCanvas display;
    public static AppMIDlet midlet;
    /**
     * Used only as a class to load resources through.
     */
    public static final AppContext instance = new AppContext();

    /**
     * The current view's handler, read by the canvas on every frame and input call.
     */
    static AdRenderer handler;
    static boolean paused;

    /**
     * Hashtable refuses null keys and values, so setGlobal needs both non-null.
     */
    private static final Hashtable globals = new Hashtable();
    /**
     * Keyed by view id, so re-entering a view reuses its handler and that handler's state.
     */
    private static final Hashtable handlers = new Hashtable();
    private static final Vector views = new Vector();
    private static final MenuScreen menu = new MenuScreen();
    private static final LicenseCommerce store = new LicenseCommerce();
    private static String leftLabel;
    private static String rightLabel;
    private static int leftView = noView;
    private static int rightView = noView;
    private static boolean modal;
    private static boolean animated = true;

    private AppContext() {
    }

    /**
     * Reads /views.xml: its global entries become globals, its views are kept. Returns the id of
     * the first view.
     */
    static int loadViews() {
        XmlNode doc = loadXml("/views.xml");
        // The second index walks the 1-based position of each match, first globals and then, after
        // the reset, views.
        int[] path = new int[]{1, 1};
        XmlNode node;
        while ((node = doc.find("views/global", path)) != null) {
            setGlobal(getAttribute(node, "name"), getAttribute(node, "value"));
            path[1]++;
        }
        path[1] = 1;
        while ((node = doc.find("views/view", path)) != null) {
            views.addElement(node);
            path[1]++;
        }
        // /views.xml must exist and hold at least one view; the first view's id is where the game
        // starts.
        return getIntAttribute((XmlNode) views.elementAt(0), "id", noView);
    }

    private static XmlNode viewNode(int id) {
        for (int i = 0; i < views.size(); i++) {
            XmlNode node = (XmlNode) views.elementAt(i);
            if (getIntAttribute(node, "id", noView) == id) {
                return node;
            }
        }
        return null;
    }

    public static int getViewId(String name) {
        for (int i = 0; i < views.size(); i++) {
            XmlNode node = (XmlNode) views.elementAt(i);
            // name must be non-null; the first view with that name wins.
            if (name.equals(getAttribute(node, "name"))) {
                return getIntAttribute(node, "id", noView);
            }
        }
        return noView;
    }

    /**
     * Hides the current handler, takes the view's soft keys, then enters the view's handler, which
     * is made once per view. The handler may show another view from onEnter. Runs under the
     * canvas lock, whichever thread calls it.
     */
    public static void showView(int id) {
        // Monitors are re-entrant, so callers already holding the lock, such as canvas callbacks,
        // enter without blocking.
        synchronized (display.lock) {
            XmlNode node = viewNode(id);
            if (node == null) {
                // An unknown id changes nothing, not even the current handler.
                return;
            }
            if (handler != null) {
                handler.onHide(false);
            }
            currentView = id;
            // Missing label attributes clear the labels; missing lsk-view or rsk-view leave that
            // key without a target.
            setLeftLabel(getAttribute(node, "lsk-label"));
            setRightLabel(getAttribute(node, "rsk-label"));
            leftView = getIntAttribute(node, "lsk-view", noView);
            rightView = getIntAttribute(node, "rsk-view", noView);
            Integer key = new Integer(id);
            handler = (AdRenderer) handlers.get(key);
            if (handler == null) {
                String name = getAttribute(node, "class");
                handler = LicenseCommerce.getHandler(name);
                try {
                    if (handler == null) {
                        // Needs a public no-argument constructor; on failure the method returns
                        // with handler null, currentView and soft keys already switched, and
                        // nothing cached.
                        handler = (AdRenderer) Class.forName(name).newInstance();
                    }
                } catch (Exception e) {
                    return;
                }
                handlers.put(key, handler);
            }
            String sound = getAttribute(node, "sound");
            if (sound != null) {
                SoundPlayer.play(sound, false);
            }
            // Bounds are the full width and the height above the bar, set before onEnter so entry
            // code can use them.
            handler.onBoundsChanged(0, 0, screenWidth, viewHeight);
            handler.onEnter(id, -1, node, false);
        }
    }

    public static int getCurrentViewId() {
        return currentView;
    }

    /** The current view's view-done, else the current view. */
    public static int nextScreen() {
        // A missing view or view-done falls back to currentView; with view 3 and view-done="7" the
        // result is 7.
        return getIntAttribute(viewNode(currentView), "view-done", currentView);
    }

    public static int getLeftView() {
        return leftView;
    }

    public static int getRightView() {
        return rightView;
    }

    /** Points the left soft key at a view. */
    public static void navigate(int id) {
        // Holds only until the next showView resets both targets.
        leftView = id;
    }

    /** Points the right soft key at a view. */
    public static void setDoneView(int id) {
        rightView = id;
    }

    /** A label "$x" shows the text "sys.str.x". */
    private static String label(String label) {
        // "$ok" shows the global sys.str.ok; an unset global gives a null label, which the canvas
        // leaves undrawn.
        return label != null && label.startsWith("$") ? getText("sys.str." + label.substring(1)) : label;
    }

    public static void setLeftLabel(String label) {
        setLeftLabel(label, false);
    }

    public static void setLeftLabel(String label, boolean hidden) {
        leftLabel = label(label);
        leftLabelHidden = hidden;
    }

    public static void setRightLabel(String label) {
        rightLabel = label(label);
    }

    public static String getLeftLabel() {
        return leftLabel;
    }

    public static String getRightLabel() {
        return rightLabel;
    }

    public static void setModal(boolean on) {
        modal = on;
    }

    static boolean isModal() {
        return modal;
    }

    public static void setAnimated(boolean on) {
        animated = on;
    }

    public static MenuScreen getMenu() {
        return menu;
    }

    public static boolean isInMenu() {
        return menu.isVisible();
    }

    public static LicenseCommerce getStore() {
        return store;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static boolean isColor() {
        return Display.getDisplay(midlet).isColor();
    }

    public static String getGlobal(String name) {
        return (String) globals.get(name);
    }

    public static String getGlobal(String name, String def) {
        String value = getGlobal(name);
        return value == null ? def : value;
    }

    public static void setGlobal(String name, String value) {
        globals.put(name, value);
    }

    private static int parse(String value, int def) {
        try {
            // trim lets " 12 " give 12; null and non-numbers land in the catch and give def.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static int getInt(String name, int def) {
        return parse(getGlobal(name), def);
    }

    /** Texts are globals. */
    public static String getText(String name) {
        return getGlobal(name);
    }

    public static String getProperty(String name) {
        return midlet.getAppProperty(name);
    }

    public static String getAttribute(XmlNode node, String name) {
        return node == null ? null : node.getAttribute(name);
    }

    public static int getIntAttribute(XmlNode node, String name, int def) {
        return parse(getAttribute(node, name), def);
    }

    public static String[] split(String s, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        // Empty parts are kept: "a||b" gives a, an empty part and b, and an empty string gives one
        // empty part, so the result always has at least one element.
        while ((end = s.indexOf(separator, start)) >= 0) {
            parts.addElement(s.substring(start, end));
            start = end + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static Font getFont(String name) {
        // Only "$bold" picks another font; any other name, null included, gives the default.
        if ("$bold".equals(name)) {
            return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        }
        return Font.getDefaultFont();
    }

    private static String readText(String path) {
        InputStream in = instance.getClass().getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            // A failed read or decode gives null, like a missing resource.
            return new String(ContentFetcher.readAll(in), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static XmlNode loadXml(String path) {
        String text = readText(path);
        return text == null ? null : new XmlParser().parse(text);
    }

    /** Null when the image is absent. */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads resource lines "name=value" into globals. */
    public static void loadLevelFile(String path) {
        // Only the first '=' splits, so "a=b=c" sets a to "b=c"; trim drops a trailing '\r', lines
        // starting with '=' or lacking one are skipped, and later lines overwrite earlier names.
        String text = readText(path.startsWith("/") ? path : "/" + path);
        if (text == null) {
            return;
        }
        String[] lines = split(text, '\n');
        for (int i = 0; i < lines.length; i++) {
            int eq = lines[i].indexOf('=');
            if (eq > 0) {
                setGlobal(lines[i].substring(0, eq).trim(), lines[i].substring(eq + 1).trim());
            }
        }
    }

    public static boolean isSoundEnabled() {
        // Only the exact value "true" turns sound on.
        return "true".equals(getGlobal("sys.sound"));
    }

    /** The resource path of a sound, or null when there is none. */
    public static String getSoundPath(String name) {
        String path = "/" + name;
        // The stream is opened only to test that the resource exists, then closed.
        InputStream in = instance.getClass().getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            in.close();
        } catch (Exception e) {
        }
        return path;
    }

    /** One record store per name, holding one record. */
    public static byte[] readRecord(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            try {
                // Record ids start at 1, so this is the first record added; a missing store throws
                // and gives null.
                return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeRecord(String name, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            try {
                // The first write adds record 1, later ones overwrite it; failures, null data
                // included, are dropped silently.
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(data, 0, data.length);
                } else {
                    rs.setRecord(1, data, 0, data.length);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
