/*
 * Shows one ad inside the bounds from onBoundsChanged. Each onEnter starts a fresh AdLoader on its
 * own thread. The canvas's per-frame onFire polls that loader, decodes the downloaded image on the
 * canvas thread once it is ready, and raises adsReady. Until then paint only clears its box to
 * black, and taps or FIRE open nothing.
 */
package app.ads.overlay;

import app.xml.XmlNode;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The built-in ad agent. onEnter starts an AdLoader against the ad server that the application
 * property Ad-Request-URL names; once the ad is ready its image and text fill the bounds, and FIRE
 * or a tap opens its url.
 */
public final class NullAdRenderer implements AdRenderer {

    /** True from onEnter until the image download ends. */
    volatile boolean downloading;
    /**
     * Set on the first frame a loader is ready; nothing here clears it.
     */
    public static boolean adsReady;

    private AdLoader loader;
    private Image image;
    private int x;
    private int y;
    private int width;
    private int height;

    final String getRequestUrl() {
        return AppContext.getProperty("Ad-Request-URL");
    }

    /** Each "name:value" line of the answer becomes the global "ad.name". */
    static void parseResponse(NullAdRenderer owner, String response) {
        // Example: the line "title: Hi" sets ad.title to "Hi"; lines without a colon, or starting
        // with one, are skipped.
        String[] lines = AppContext.split(response, '\n');
        for (int i = 0; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                AppContext.setGlobal("ad." + lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
            }
        }
    }

    private boolean isReady() {
        return loader != null && loader.getState() == 3;
    }

    public final void onEnter(int id, int mode, XmlNode node, boolean refresh) {
        // The old image is dropped and a new loader replaces the previous one, so each entry
        // fetches again.
        image = null;
        downloading = true;
        loader = new AdLoader(this);
        new Thread(loader).start();
    }

    public final void onFire() {
        // image == null limits decoding to once; clearing imageData on failure stops a retry every
        // frame.
        if (isReady() && image == null && loader.imageData != null) {
            try {
                image = Image.createImage(loader.imageData, 0, loader.imageData.length);
            } catch (Exception e) {
                loader.imageData = null;
            }
        }
        if (isReady()) {
            adsReady = true;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(x, y, width, height);
        if (!isReady()) {
            return;
        }
        // The image is centred 2 pixels below the top, and the text goes 2 pixels under the image.
        int top = y + 2;
        if (image != null) {
            g.drawImage(image, x + width / 2, top, Graphics.HCENTER | Graphics.TOP);
            top += image.getHeight() + 2;
        }
        if (loader.text != null) {
            g.setColor(0xffffff);
            g.drawString(loader.text, x + width / 2, top, Graphics.HCENTER | Graphics.TOP);
        }
    }

    private void open() {
        if (isReady()) {
            try {
                // Exceptions from platformRequest, such as for a URL the device cannot handle, are
                // ignored.
                AppContext.midlet.platformRequest(loader.url);
            } catch (Exception e) {
            }
        }
    }

    public final void onKeyPressed(int keyCode, int gameAction) {
        if (gameAction == Canvas.FIRE) {
            open();
        }
    }

    public final void onPointerPressed(int px, int py) {
        // Bounds are half-open, so a tap at x + width or y + height misses.
        if (px >= x && px < x + width && py >= y && py < y + height) {
            open();
        }
    }

    public final void onBoundsChanged(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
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
