/*
 * Passes straight through: on entry it has the store sync its settings, then switches from inside
 * onEnter to the view named by view-done, so every other callback stays empty. The nested showView
 * runs on a thread already holding the canvas lock, which re-entrant monitors allow.
 */
package app.ads.overlay;

import app.xml.XmlNode;
import javax.microedition.lcdui.Graphics;

/**
 * Handler of the start view ("pharo.lc.start"): loads the owned items and the store's globals,
 * then shows the view's view-done.
 */
final class ItemStore implements AdRenderer {

    public final void onEnter(int id, int mode, XmlNode node, boolean refresh) {
        AppContext.getStore().syncSettings();
        AppContext.showView(AppContext.getIntAttribute(node, "view-done", AppContext.noView));
    }

    public final void paint(Graphics g) {
    }

    public final void onHide(boolean soft) {
    }

    public final void onFire() {
    }

    public final void onBack() {
    }

    public final void onTick() {
    }

    public final void onKeyPressed(int keyCode, int gameAction) {
    }

    public final void onKeyReleased(int keyCode, int gameAction) {
    }

    public final void onKeyHeld(int keyCode, int gameAction) {
    }

    public final void onPointerPressed(int x, int y) {
    }

    public final void onPointerDragged(int x, int y) {
    }

    public final void onPointerReleased(int x, int y) {
    }

    public final void onBoundsChanged(int x, int y, int width, int height) {
    }
}
