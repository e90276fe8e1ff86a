/*
 * Runs the MIDlet against a local Python HTTP server and checks the ad view. A served ad sets the
 * ad text, the URL and an image drawn at the top, while an answer without a colon leaves them
 * empty. Either way, the left soft key moves on to the game view.
 */
package app.ads.overlay;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.Socket;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class AdTest {

    /** The ad server stand-in: python3's http.server on 127.0.0.1:8765 serving dir. */
    private static Process serve(String dir) throws Exception {
        Process server = new ProcessBuilder("python3", "-m", "http.server", "8765", "--bind",
                "127.0.0.1", "--directory", dir).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // The server is ready once a TCP connection to its port succeeds.
        Emulator.await(() -> {
            try (Socket socket = new Socket("127.0.0.1", 8765)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        return server;
    }

    /** The colour the canvas paints at the top centre of the ad view. */
    private static int topCentre() {
        Image shot = Image.createImage(AppContext.screenWidth, AppContext.screenHeight);
        AppContext.display.paint(shot.getGraphics());
        int[] pixel = new int[1];
        // Reads one pixel at half the screen width and 8 pixels down, with the alpha byte masked
        // off.
        shot.getRGB(pixel, 0, 1, AppContext.screenWidth / 2, 8, 1, 1);
        return pixel[0] & 0xffffff;
    }

    private static int loaderState() throws Exception {
        // adRenderer is read as declared in AdController, and loader as declared in
        // NullAdRenderer.
        Object agent = Reach.field(AppContext.handler, AdController.class, "adRenderer");
        return ((AdLoader) Reach.field(agent, NullAdRenderer.class, "loader")).getState();
    }

    private static void showAdThenContinue(String dir, int state) throws Exception {
        Process server = serve(dir);
        try {
            Emulator.show("view.ad");
            Emulator.await(() -> loaderState() == state);
            // Three frames let the canvas paint the loaded result before the checks run.
            Emulator.frames(3);
        } finally {
            // The server is stopped and waited for even when the wait times out, which frees the
            // port for the next test.
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void adViewShowsTheServedAdAndContinues() throws Exception {
        Emulator.start();
        showAdThenContinue("stubs/ads", 3);
        assertEquals("Pipe Puzzle full game", AppContext.getGlobal("ad.text"));
        assertEquals("http://127.0.0.1:8765/offer.html", AppContext.getGlobal("ad.url"));
        // The ad image (orange) is made and drawn at the top of the view.
        assertEquals(0xffa000, topCentre());
        Emulator.press(AppContext.leftSoftKey);
        assertEquals(AppContext.getViewId("view.game"), AppContext.currentView);
    }

    @Test
    public void answerWithoutColonLeavesTheAdAreaEmpty() throws Exception {
        Emulator.start();
        showAdThenContinue("src/test/resources/ads-bad", 4);
        assertEquals("", AppContext.getGlobal("ad.text"));
        // No image was drawn, so the pixel reads 0, black.
        assertEquals(0, topCentre());
        Emulator.press(AppContext.leftSoftKey);
        assertEquals(AppContext.getViewId("view.game"), AppContext.currentView);
    }
}
