package app.ads.overlay;

import app.sound.SoundPlayer;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: on the first startApp it fills AppContext, loads /views.xml, shows the first view,
 * then loads the menu, so its conditions see the globals set at start.
 */
public final class AppMIDlet extends MIDlet {

    private AppCanvas canvas;

    public final AppCanvas getCanvas() {
        return canvas;
    }

    protected final void startApp() {
        AppContext.paused = false;
        if (canvas != null) {
            return;
        }
        canvas = new AppCanvas();
        AppContext.midlet = this;
        AppContext.display = canvas;
        Display.getDisplay(this).setCurrent(canvas);
        AppContext.screenWidth = canvas.getWidth();
        AppContext.screenHeight = canvas.getHeight();
        AppContext.viewHeight = AppContext.screenHeight - AppContext.getFont("").getHeight() - 2;
        AppContext.textY = AppContext.viewHeight;
        synchronized (canvas.lock) {
            AppContext.showView(AppContext.loadViews());
            AppContext.getMenu().loadDefaultMenu();
        }
        new Thread(canvas).start();
    }

    protected final void pauseApp() {
        AppContext.paused = true;
        SoundPlayer.stopAll();
    }

    protected final void destroyApp(boolean unconditional) {
    }
}
