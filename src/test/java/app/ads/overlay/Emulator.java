package app.ads.overlay;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Display;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet headless in MicroEmulator, once per test JVM, and drives it through the
 * emulator's input path.
 */
public final class Emulator {

    public static AppMIDlet start() throws Exception {
        if (AppContext.midlet == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--propertiesjad", "pipepuzzle.jad", AppMIDlet.class.getName()});
            await(() -> AppContext.currentView == AppContext.getViewId("view.main"));
        }
        return (AppMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /** Waits up to ten seconds for a condition that another thread brings about. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The emulator's input path to the current displayable. */
    public static DisplayAccess device() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Returns once the events queued so far have been handled. */
    public static void sync() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(AppContext.midlet).callSerially(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    public static void press(int keyCode) throws InterruptedException {
        device().keyPressed(keyCode);
        device().keyReleased(keyCode);
        sync();
    }

    /** Waits for n frames of the canvas thread. */
    public static void frames(int n) throws InterruptedException {
        Thread.sleep(60L * n);
    }

    public static void show(String view) {
        AppContext.showView(AppContext.getViewId(view));
    }
}
