package app.ads.overlay;

import java.util.concurrent.Callable;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet headless in MicroEmulator, once per test JVM, and drives its canvas.
 */
final class Emulator {

    static AppMIDlet start() throws Exception {
        if (AppContext.midlet == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--propertiesjad", "pipelink.jad", AppMIDlet.class.getName()});
            await(() -> AppContext.currentView == AppContext.getViewId("view.main"));
        }
        return (AppMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /** Waits up to ten seconds for a condition that the frame thread brings about. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    static void press(int keyCode) {
        AppContext.display.keyPressed(keyCode);
        AppContext.display.keyReleased(keyCode);
    }

    static void show(String view) {
        synchronized (AppContext.display.lock) {
            AppContext.showView(AppContext.getViewId(view));
        }
    }
}
