/*
 * Drives the engine from one thread: every frame it calls onTick and onFire on the current handler
 * and onFire on the menu renderer, queues a repaint and sleeps 50 ms. paint draws the handler,
 * then the menu over it, then the soft-key bar below viewHeight. The frame step, paint, every
 * input callback and AppContext.showView all synchronize on lock. As a result, a view switch never
 * lands in the middle of a frame, a paint or an input call.
 */
package app.ads.overlay;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas of the engine. Its thread runs the current handler's frame calls under lock,
 * then repaints; keys and pointer go to the menu while it shows, else to the handler.
 */
public final class AppCanvas extends Canvas implements Runnable {

    /** The device's clear key, which goes to onBack. */
    private static final int BACK_KEY = -8;
    private static final int FRAME_MILLIS = 50;

    /**
     * Public so AppContext.showView and the MIDlet's start can hold it; monitors are re-entrant,
     * so a handler can switch views from inside a callback.
     */
    public final Object lock = new Object();

    AppCanvas() {
        // Full-screen mode gives the canvas the soft-key area, which paint fills itself.
        setFullScreenMode(true);
    }

    public final void run() {
        while (true) {
            synchronized (lock) {
                AdRenderer current = AppContext.handler;
                if (current != null) {
                    current.onTick();
                    current.onFire();
                }
                if (AppContext.isInMenu()) {
                    // The menu renderer's onFire runs after the handler's in the same frame.
                    AppContext.getMenu().createRenderer().onFire();
                }
            }
            // repaint only queues a paint, which takes the lock itself, so it is called outside
            // the lock.
            repaint();
            try {
                Thread.sleep(FRAME_MILLIS);
            } catch (InterruptedException e) {
                // An interrupt ends the loop and with it the thread.
                return;
            }
        }
    }

    /** The menu's renderer while it shows, else the current handler. */
    private AdRenderer target() {
        return AppContext.isInMenu() ? AppContext.getMenu().createRenderer() : AppContext.handler;
    }

    protected final void paint(Graphics g) {
        synchronized (lock) {
            // The default font is set before the handler paints and again before the bar, whatever
            // the handler chose.
            g.setFont(AppContext.getFont(""));
            AdRenderer current = AppContext.handler;
            if (current != null) {
                current.paint(g);
            }
            if (AppContext.isInMenu()) {
                AppContext.getMenu().createRenderer().paint(g);
            }
            // A handler may leave a narrowed clip; the bar needs the whole screen.
            g.setClip(0, 0, AppContext.screenWidth, AppContext.screenHeight);
            g.setFont(AppContext.getFont(""));
            g.setColor(0);
            // The bar is black from viewHeight to the bottom; labels are white on its bottom edge,
            // 2 pixels in from each side.
            g.fillRect(0, AppContext.viewHeight, AppContext.screenWidth, AppContext.screenHeight - AppContext.viewHeight);
            g.setColor(0xffffff);
            String label = AppContext.getLeftLabel();
            if (label != null && !AppContext.leftLabelHidden) {
                g.drawString(label, 2, AppContext.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            }
            label = AppContext.getRightLabel();
            if (label != null) {
                g.drawString(label, AppContext.screenWidth - 2, AppContext.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            }
        }
    }

    private int action(int keyCode) {
        try {
            // getGameAction throws IllegalArgumentException for an invalid key code; 0 then stands
            // for no game action.
            return getGameAction(keyCode);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A key reaches the menu while it shows. Otherwise the handler gets it first; then a pressed
     * soft key with a view shows that view, and one with a label but no view opens the menu.
     */
    public final void handleKey(boolean pressed, int keyCode) {
        // Read before the key is delivered, so a press that opens or closes the menu is judged by
        // the state it found.
        boolean inMenu = AppContext.isInMenu();
        AdRenderer current = target();
        if (current == null) {
            return;
        }
        if (!pressed) {
            current.onKeyReleased(keyCode, action(keyCode));
            return;
        }
        // The clear key reaches only onBack, neither onKeyPressed nor the soft-key logic.
        if (keyCode == BACK_KEY) {
            current.onBack();
            return;
        }
        current.onKeyPressed(keyCode, action(keyCode));
        if (inMenu || (keyCode != AppContext.leftSoftKey && keyCode != AppContext.rightSoftKey)) {
            return;
        }
        boolean left = keyCode == AppContext.leftSoftKey;
        int view = left ? AppContext.getLeftView() : AppContext.getRightView();
        String label = left ? AppContext.getLeftLabel() : AppContext.getRightLabel();
        // A target view wins over the menu; the menu also needs a non-empty label, no modal state
        // and an enabled menu.
        if (view != AppContext.noView) {
            AppContext.showView(view);
        } else if (label != null && label.length() > 0 && !AppContext.isModal()
                && AppContext.getMenu().isEnabled()) {
            AppContext.getMenu().reset();
        }
    }

    protected final void keyPressed(int keyCode) {
        synchronized (lock) {
            handleKey(true, keyCode);
        }
    }

    protected final void keyReleased(int keyCode) {
        synchronized (lock) {
            handleKey(false, keyCode);
        }
    }

    /**
     * Held keys reach only onKeyHeld and never trigger soft-key actions.
     */
    protected final void keyRepeated(int keyCode) {
        synchronized (lock) {
            AdRenderer current = target();
            if (current != null) {
                current.onKeyHeld(keyCode, action(keyCode));
            }
        }
    }

    protected final void pointerPressed(int x, int y) {
        synchronized (lock) {
            AdRenderer current = target();
            if (current != null) {
                current.onPointerPressed(x, y);
            }
        }
    }

    protected final void pointerDragged(int x, int y) {
        synchronized (lock) {
            AdRenderer current = target();
            if (current != null) {
                current.onPointerDragged(x, y);
            }
        }
    }

    protected final void pointerReleased(int x, int y) {
        synchronized (lock) {
            AdRenderer current = target();
            if (current != null) {
                current.onPointerReleased(x, y);
            }
        }
    }
}
