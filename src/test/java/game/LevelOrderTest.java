/*
 * Checks how next and previous commands move across the thirty levels of each group, and what
 * happens after the last level of group 4.
 */
package game;

import static org.junit.Assert.assertEquals;

import app.ads.overlay.AppContext;
import app.ads.overlay.Emulator;
import org.junit.Test;

public class LevelOrderTest {

    /**
     * Sets group, level and a command flag, then shows the game view, which acts on the flag while
     * loading.
     */
    private static void load(int group, int level, String command) {
        AppContext.setGlobal("game.group", String.valueOf(group));
        AppContext.setGlobal("game.level", String.valueOf(level));
        AppContext.setGlobal(command, "true");
        Emulator.show("view.game");
    }

    private static void assertAt(int group, int level) {
        assertEquals(group, AppContext.getInt("game.group", 1));
        assertEquals(level, AppContext.getInt("game.level", 1));
    }

    @Test
    public void nextAndPreviousCrossGroupsAndTheLastLevelFinishes() throws Exception {
        Emulator.start();
        load(1, 30, "game.cmd.next");
        assertAt(2, 1);
        load(2, 1, "game.cmd.prev");
        assertAt(1, 30);
        load(1, 5, "game.cmd.prev");
        assertAt(1, 4);
        // The flag is cleared once handled, so a later load does not repeat it.
        assertEquals("", AppContext.getGlobal("game.cmd.prev"));

        load(4, 30, "game.cmd.next");
        assertAt(4, 30);
        // Past group 4 the game is finished: its next frame opens the main view.
        Emulator.await(() -> AppContext.currentView == AppContext.getViewId("view.main"));
    }
}
