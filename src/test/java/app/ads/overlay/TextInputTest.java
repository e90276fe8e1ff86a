/*
 * Drives the app inside the emulator to check two paths: the "Go to level" menu entry, which puts
 * a numeric TextBox over the game canvas and returns to it, and the pausing of view music held in
 * SoundPlayer's static player pool. The TextBox test walks through empty, valid and cancelled
 * input in one run, so each step relies on the screen and view the step before left current.
 */
package app.ads.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.sound.SoundPlayer;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;
import org.junit.Test;
import org.microemu.device.ui.CommandUI;

public class TextInputTest {

    /**
     * Fires every command on the current screen whose label matches, against the current
     * displayable; a label with no match fires nothing, and duplicates would each fire.
     */
    private static void command(String label) {
        for (Object ui : Emulator.device().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (label.equals(command.getLabel())) {
                Emulator.device().commandAction(command, Emulator.device().getCurrent());
            }
        }
    }

    private static TextBox awaitTextBox() throws Exception {
        Emulator.await(() -> Emulator.device().getCurrent() instanceof TextBox);
        return (TextBox) Emulator.device().getCurrent();
    }

    @Test
    public void goToLevelTakesANumberThroughTheTextBox() throws Exception {
        Emulator.start();
        Emulator.show("view.main");
        Emulator.press(AppContext.rightSoftKey);
        int down = AppContext.display.getKeyCode(Canvas.DOWN);
        Emulator.press(down);
        Emulator.press(down);
        Emulator.press(AppContext.display.getKeyCode(Canvas.FIRE));
        TextBox box = awaitTextBox();
        assertEquals("Go to level", box.getTitle());
        assertEquals(TextField.NUMERIC, box.getConstraints());

        // With the field still empty, OK is refused: the same box stays on screen and the level
        // view remains current.
        command("OK");
        Emulator.frames(3);
        assertSame(box, Emulator.device().getCurrent());
        assertEquals(AppContext.getViewId("view.level"), AppContext.currentView);

        box.setString("7");
        command("OK");
        Emulator.await(() -> AppContext.currentView == AppContext.getViewId("view.game"));
        assertEquals(7, AppContext.getInt("game.level", 1));
        // Wait until the canvas is back on screen before showing the level view again, or the next
        // await could see the old box.
        Emulator.await(() -> Emulator.device().getCurrent() == AppContext.display);

        Emulator.show("view.level");
        awaitTextBox();
        command("Cancel");
        Emulator.await(() -> AppContext.currentView == AppContext.getViewId("view.main"));
        Emulator.await(() -> Emulator.device().getCurrent() == AppContext.display);
    }

    @Test
    public void viewSoundGoesToThePoolAndPauseStopsIt() throws Exception {
        AppMIDlet midlet = Emulator.start();
        // The main view names main.mid; shown at start, its player was made.
        String[] names = (String[]) Reach.field(null, SoundPlayer.class, "soundNames");
        // Reflection with a null target reads the private static arrays; slot 0 of both pools
        // belongs to the same sound.
        Player player = ((Player[]) Reach.field(null, SoundPlayer.class, "players"))[0];
        assertEquals("main.mid", names[0]);
        midlet.pauseApp();
        assertTrue(AppContext.isPaused());
        assertNotEquals(Player.STARTED, player.getState());
        // Showing a view that names a sound while paused must not restart its player.
        Emulator.show("view.main");
        assertNotEquals(Player.STARTED, player.getState());
        midlet.startApp();
        assertTrue(!AppContext.isPaused());
    }
}
