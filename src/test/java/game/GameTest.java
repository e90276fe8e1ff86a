/*
 * Plays level 1 of group 1 by feeding pointer events through the emulator, then checks the board
 * through the FlowGame handler's tiles and private fields. Cell coordinates are turned into pixel
 * centres. Each drag syncs after every event so the game handles it before the next one. Each test
 * starts the level afresh through the globals the game view reads.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ads.overlay.AppContext;
import app.ads.overlay.Emulator;
import app.ads.overlay.Reach;
import board.FlowBoard;
import org.junit.Test;

public class GameTest {

    /** Level 1 of group 1: each colour's path as {row from the top, column} pairs. */
    private static final int[][][] SOLUTION = {
        {{2, 2}, {3, 2}, {3, 3}},
        {{1, 3}, {2, 3}, {2, 4}, {3, 4}, {4, 4}, {4, 3}, {4, 2}, {4, 1}, {4, 0}, {3, 0}},
        {{0, 1}, {0, 2}, {0, 3}, {0, 4}, {1, 4}},
        {{0, 0}, {1, 0}, {1, 1}, {1, 2}},
        {{2, 0}, {2, 1}, {3, 1}},
    };

    /**
     * Centre of a cell: with cell width w, column 2 lands at margin + 2w + w/2; rows have no
     * margin.
     */
    private static int x(int[] cell) {
        return FlowBoard.margin + cell[1] * FlowBoard.cellWidth + FlowBoard.cellWidth / 2;
    }

    private static int y(int[] cell) {
        return cell[0] * FlowBoard.cellHeight + FlowBoard.cellHeight / 2;
    }

    /** Presses on the first cell, drags over the others one by one, and lets go on the last. */
    private static void drag(int[][] path) throws Exception {
        Emulator.device().pointerPressed(x(path[0]), y(path[0]));
        for (int[] cell : path) {
            Emulator.device().pointerDragged(x(cell), y(cell));
            Emulator.sync();
        }
        Emulator.device().pointerReleased(x(path[path.length - 1]), y(path[path.length - 1]));
        Emulator.sync();
    }

    private static FlowTile tile(int row, int col) {
        // Reach.handler() gives the current view's handler, here the FlowGame of the game view.
        return (FlowTile) ((FlowGame) Reach.handler()).cellAt(row, col);
    }

    private static void startLevelOne() throws Exception {
        Emulator.start();
        AppContext.setGlobal("game.group", "1");
        AppContext.setGlobal("game.level", "1");
        Emulator.show("view.game");
    }

    @Test
    public void solvingLevelOneSavesItAndLeadsToTheNextLevel() throws Exception {
        startLevelOne();
        for (int[][] path : SOLUTION) {
            drag(path);
        }
        Emulator.await(() -> "Next Level".equals(AppContext.getLeftLabel()));
        Object game = Reach.handler();
        assertEquals(5, Reach.field(game, FlowGame.class, "connectedPipes"));
        assertEquals(5, Reach.field(game, FlowGame.class, "totalPipes"));
        assertEquals(true, Reach.field(game, FlowGame.class, "levelSolved"));
        // Solving writes 1 into record start_1 and leaves trial_count at 2.
        assertEquals(1, AppContext.readRecord("start_1")[0]);
        assertEquals(2, AppContext.readRecord("trial_count")[0]);

        // Next Level passes through the ad view; its left soft key then loads level 2 with the
        // label back to Menu.
        Emulator.press(AppContext.leftSoftKey);
        assertEquals(AppContext.getViewId("view.ad"), AppContext.currentView);
        Emulator.press(AppContext.leftSoftKey);
        assertEquals(AppContext.getViewId("view.game"), AppContext.currentView);
        assertEquals(2, AppContext.getInt("game.level", 1));
        assertEquals("Menu", AppContext.getLeftLabel());
    }

    @Test
    public void draggingOntoAnotherColourClearsIt() throws Exception {
        startLevelOne();
        drag(SOLUTION[3]);
        assertEquals(4, tile(1, 1).getColorId());
        // Colour 5 starts at (2,0) and enters (1,0), which colour 4 held, taking that tile and
        // clearing colour 4 from there on; both of colour 4's end tiles lose their link, toIndex
        // on the start and fromIndex on the end.
        drag(new int[][] {{2, 0}, {1, 0}});
        assertEquals(5, tile(1, 0).getColorId());
        assertTrue(tile(1, 1).isEmpty());
        assertEquals(-1, tile(0, 0).toIndex);
        assertEquals(-1, tile(1, 2).fromIndex);
    }

    @Test
    public void restartingFromAMiddleTileCutsTheRest() throws Exception {
        startLevelOne();
        drag(new int[][] {{1, 3}, {2, 3}, {2, 4}, {3, 4}});
        // Pressing a tile inside a path and releasing there keeps the path up to that tile and
        // empties the cells after it.
        drag(new int[][] {{2, 3}});
        assertEquals(2, tile(2, 3).getColorId());
        assertEquals(tile(2, 3).getIndex(), tile(1, 3).toIndex);
        assertTrue(tile(2, 4).isEmpty());
        assertTrue(tile(3, 4).isEmpty());
    }
}
