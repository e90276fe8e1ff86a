package app.ads.overlay;

import app.xml.XmlNode;
import javax.microedition.lcdui.Graphics;

/**
 * Handler of a view: the canvas hands it paint, the frame calls and the input while its view is
 * current. onEnter gets the view's id and its XML node.
 */
public interface AdRenderer {

    public void paint(Graphics g);

    public void onHide(boolean soft);

    public void onFire();

    public void onEnter(int id, int mode, XmlNode node, boolean refresh);

    public void onBack();

    public void onTick();

    public void onKeyPressed(int keyCode, int gameAction);

    public void onKeyReleased(int keyCode, int gameAction);

    public void onKeyHeld(int keyCode, int gameAction);

    public void onPointerPressed(int x, int y);

    public void onPointerDragged(int x, int y);

    public void onPointerReleased(int x, int y);

    public void onBoundsChanged(int x, int y, int width, int height);
}
