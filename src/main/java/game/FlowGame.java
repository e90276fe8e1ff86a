/*
 * Runs a pipe-connection puzzle on a square grid. loadLevel picks the level from the globals
 * "game.pack", "game.group" and "game.level", fills FlowTile cells with the level's endpoints, and
 * loads the solved flag, images and trial count. handlePress starts or resumes a drag, and
 * handleDrag extends it cell by cell; each colour's path is a chain of fromIndex/toIndex links
 * between tiles. After every non-busy step, updateState recounts finished pipes and filled cells.
 * Once every cell is linked, it records the level as solved and queues the next one through
 * "game.cmd.next", while paintBoard draws the grid and an orientation-dependent status area.
 */
package game;

import app.ads.overlay.AppContext;
import app.ads.overlay.LicenseCommerce;
import app.ads.overlay.StoreItem;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tile-based puzzle with connecting pipes.
 */
public final class FlowGame extends board.FlowBoard {

    /**
     * Index of the cell that paintBoard outlines in red; the value -1 means no outline is drawn.
     */
    private int selected;
    /**
     * Side in pixels of the square play area; loadLevel divides it by the grid size to get each
     * cell's size.
     */
    private int boardSize;
    /**
     * Y coordinate where the portrait status text and star are drawn; kept equal to boardSize
     * wherever it is set.
     */
    private int boardTop;
    /**
     * Half the number of endpoints read by loadRows, since each colour has two endpoints.
     */
    private int totalPipes;
    /**
     * Recomputed from zero on each non-busy updateState as the number of endpoint-to-endpoint
     * chains found.
     */
    private int connectedPipes;
    /**
     * Colour id of the path being dragged, or -1 when no drag is active; package-visible so
     * FlowTile can tint highlights with it.
     */
    int dragColor;
    private int lastDragTarget;
    /**
     * Scratch list of cell indices, one slot per cell, that path walks fill; -1 marks an unused
     * slot.
     */
    private int[] pathIndices;
    private int levelNumber;
    /**
     * Whether the current level's byte in the solved record is nonzero; paintBoard shows the star
     * image while it holds.
     */
    private boolean levelSolved;
    private Image starImage;
    /**
     * Set once progress reaches 100 percent; it blocks further input and keeps the completion step
     * from running twice.
     */
    private boolean completed;
    /**
     * Set when level navigation runs past the first or last group; it stops input, board painting
     * and game updates.
     */
    private boolean finished;
    private static boolean flipToggle = true;


    private String levelLabel;
    private String solvedLabel;
    private String pipeLabel;
    /**
     * Nine endpoint images indexed by colour id minus one; FlowTile reads them when drawing fixed
     * tiles.
     */
    Image[] tileImages;
    /**
     * Count kept in the "trial_count" record, or 0 when the full game item is owned; loadLevel
     * compares it with 6.
     */
    private byte trialCount;

    /**
     * Defaults until loadLevel runs: the board side equals the screen width, and there is no
     * selection or drag. The fallback labels may be replaced from globals.
     */
    public FlowGame() {
        this.selected = -1;
        this.boardSize = AppContext.screenWidth;
        this.boardTop = this.boardSize;
        this.dragColor = -1;
        this.lastDragTarget = -1;
        this.levelSolved = false;
        this.completed = false;
        this.finished = false;
        this.levelLabel = "level";
        this.solvedLabel = "solved";
        this.pipeLabel = "pipe";
        this.tileImages = new Image[9];
        this.trialCount = 1;
    }

    @Override
    public final board.FlowCell createCell() {
        return new FlowTile(this);
    }

    /**
     * Prepares a level in a fixed order: it sizes the board, applies any pending next/prev
     * command, loads the level file and grid, then reads endpoints, the solved flag, images and
     * trial state. pathIndices and loadRows are built only after setupBoard has received the grid
     * size.
     */
    public final void loadLevel() {
        this.completed = false;
        AppContext.setLeftLabel("$menu");

        AppContext.navigate(AppContext.getViewId("view.main"));

        /* Calculate game area size based on screen orientation */
        this.boardSize = (AppContext.screenWidth < AppContext.screenHeight)
                ? AppContext.screenWidth
                : AppContext.screenHeight;
        this.boardTop = this.boardSize;

        // Layout adjustments for specific screen widths
        if (AppContext.screenWidth == 176) {
            this.boardSize = 144;
            this.boardTop = this.boardSize;
            boardWidth = this.boardSize;
            boardHeight = this.boardTop;
            margin = 16;
        } else if (AppContext.screenWidth == 128) {
            this.boardSize = 112;
            this.boardTop = this.boardSize;
            boardWidth = this.boardSize;
            boardHeight = this.boardTop;
            margin = 8;
        } else if (AppContext.screenWidth == 320) {
            this.boardSize = 200;
            this.boardTop = this.boardSize;
            boardWidth = this.boardSize;
            boardHeight = this.boardTop;
            margin = 0;
        }

        setMode(0);
        buildCells();

        setLocked(false);
        setHidden(false);

        // Handle navigation to next level
        if (AppContext.getGlobal("game.cmd.next", "").length() > 0) {
            AppContext.setGlobal("game.cmd.next", "");

            int nextLevel = AppContext.getInt("game.level", 1);
            ++nextLevel;

            // Example: group 2 level 30 becomes group 3 level 1. Moving past group 4 marks the
            // game finished and returns before any level data is loaded.
            if (nextLevel > 30) {
                nextLevel = 1;
                int nextGroup = AppContext.getInt("game.group", 1);
                nextGroup++;
                if (nextGroup > 4) {
                    this.finished = true;
                    return;
                }
                AppContext.setGlobal("game.group", String.valueOf(nextGroup));
            }

            AppContext.setGlobal("game.level", String.valueOf(nextLevel));
        }

        // Handle navigation to previous level
        String prevCmd = AppContext.getGlobal("game.cmd.prev", "");
        // Mirrors the next command: level 1 moves to level 30 of the previous group. From group 1
        // level 1 the game is marked finished instead.
        if (prevCmd.length() > 0) {
            AppContext.setGlobal("game.cmd.prev", "");
            int prevLevel = AppContext.getInt("game.level", 1);
            prevLevel--;
            if (prevLevel <= 0) {
                prevLevel = 30;
                int prevGroup = AppContext.getInt("game.group", 1);
                prevGroup--;
                if (prevGroup <= 0) {
                    this.finished = true;
                    return;
                }
                AppContext.setGlobal("game.group", String.valueOf(prevGroup));
            }
            AppContext.setGlobal("game.level", String.valueOf(prevLevel));
        }

        // Load UI strings
        this.levelLabel = AppContext.getGlobal("str.level", this.levelLabel);
        this.pipeLabel = AppContext.getGlobal("str.pipe", this.pipeLabel);
        this.solvedLabel = AppContext.getGlobal("str.completed", this.solvedLabel);

        // Load level file
        String pack = AppContext.getGlobal("game.pack", "start");
        // Example: pack "start", group 2, level 7 loads "start/2_7.txt".
        AppContext.loadLevelFile(pack + "/" + AppContext.getInt("game.group", 1)
                + "_" + AppContext.getInt("game.level", 1) + ".txt");

        // Calculate grid dimensions based on record property
        int gridSize = AppContext.getInt("flow.size", 8);
        // Integer division leaves any remainder unused; for example, a 240-pixel side with 8 cells
        // gives 30, while 7 cells gives 34 and leaves 2 pixels.
        int cellSize = this.boardSize / gridSize;
        setupBoard(gridSize, gridSize, cellSize);

        // One slot per cell, so any path walk has room for every cell index.
        this.pathIndices = new int[gridSize * gridSize];

        // Check if level was already solved
        this.levelNumber = AppContext.getInt("game.level", 1);
        String packName = AppContext.getGlobal("game.pack", "start");
        int groupNumber = AppContext.getInt("game.group", 1);
        int currentLevel = AppContext.getInt("game.level", 1);
        // One record per pack and group holds a byte per level; for example, level 7 of group 2
        // reads byte 6 of "start_2".
        byte[] solvedData = AppContext.readRecord(packName + "_" + groupNumber);
        boolean solved = false;
        if (solvedData != null) {
            solved = solvedData[currentLevel - 1] != 0;
        }
        this.levelSolved = solved;

        this.loadRows();

        // Load images
        this.starImage = AppContext.loadImage("/star.png");
        // Loads images 1.png to 9.png, or s1.png to s9.png on grids of 7 or more cells per side.
        for (int i = 0; i < this.tileImages.length; i++) {
            String imgName = (i + 1) + ".png";
            if (gridSize >= 7) {
                imgName = "s" + imgName;
            }
            this.tileImages[i] = AppContext.loadImage("/" + imgName);
        }

        LicenseCommerce commerce = AppContext.getStore();
        StoreItem fullGameItem = commerce.findItemByName("fs.fullgame");
        // Check trial period status
        byte trialValue;
        // Owning "fs.fullgame" sets the count to 0. Otherwise the first byte of the "trial_count"
        // record is used, with 1 when no record exists.
        if (fullGameItem != null && fullGameItem.getCount() > 0) {
            // Full game purchased
            trialValue = 0;
        } else {
            // Check trial count
            trialValue = 1; // Default value
            byte[] trialData = AppContext.readRecord("trial_count");
            if (trialData != null) {
                trialValue = trialData[0];
            }
        }
        this.trialCount = trialValue;

        // updateState adds one per solved level. Starting from 1, the fifth solve stores 6, so the
        // next loadLevel opens the purchase view.
        if (this.trialCount != 0 && this.trialCount >= 6) {
            AppContext.showView(AppContext.getViewId("view.lc.iap"));
        }
    }

    /**
     * Initialize cells with pipe endpoints from level data.
     */
    private void loadRows() {
        // Each global "row.N" holds one line of comma-separated colour ids, where 0 means an empty
        // cell.
        int numPipes = 0;
        for (int row = 0; row < rowCount; row++) {

            // Read row data
            String rowData = AppContext.getGlobal("row." + (row + 1));

            // Parse row data
            int[] numbers = new int[colCount];
            // A missing row stays all zeros, short rows leave trailing columns empty, and extra
            // values are ignored. A non-numeric entry counts as 0.
            if (rowData != null) {
                String[] parts = AppContext.split(rowData, ',');
                for (int col = 0; col < parts.length && col < numbers.length; col++) {
                    try {
                        numbers[col] = Integer.parseInt(parts[col]);
                    } catch (Exception e) {
                        numbers[col] = 0;
                    }
                }
            }

            // Mark source pipes
            for (int col = 0; col < colCount; col++) {
                // Rows are placed in reverse: "row.1" goes to cellAt(rowCount - 1, col) and the
                // last row goes to cellAt(0, col).
                FlowTile tile = (FlowTile) cellAt(rowCount - 1 - row, col);
                if (numbers[col] != 0) {
                    tile.markSource(numbers[col]);
                    numPipes++;
                }
            }
        }

        // Example: 10 endpoints give 5 pipes. A level with no endpoints leaves totalPipes at its
        // previous value.
        if (numPipes > 0) {
            totalPipes = numPipes / 2;
        }
    }

    @Override
    public final void tick() {
        if (finished) {
            return;
        }
    }

    @Override
    public final void paintBoard(Graphics g) {
        // The whole screen is cleared to black first, so a finished game shows only a black
        // screen.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, AppContext.screenWidth, AppContext.screenHeight);
        if (finished) {
            return;
        }

        super.paintBoard(g);

        // Insetting by 1 and shrinking by 3 keeps the red outline inside the cell's grid lines.
        if (selected >= 0) {
            g.setColor(255, 0, 0);
            g.drawRect(cellX(this.getCell(selected).getIndex()) + 1, cellY(this.getCell(selected).getIndex()) + 1, cellWidth - 3, cellHeight - 3);
        }

        String flowText = "flow: " + connectedPipes + "/" + totalPipes;
        String progressText = pipeLabel + ": " + computeProgress() + "%";
        String levelText = levelLabel + ": " + levelNumber;
        g.setColor(0xFFFFFF);

        // In portrait, the star and status text sit below the board at boardTop. In landscape,
        // they are centred in the strip to the right of the board.
        if (AppContext.screenHeight > AppContext.screenWidth) {
            if (this.levelSolved) {
                g.drawImage(this.starImage, AppContext.screenWidth >> 1, this.boardTop, Graphics.HCENTER | Graphics.TOP);
            }
            g.drawString(flowText, 0, this.boardTop, Graphics.LEFT | Graphics.TOP);
            g.drawString(progressText, AppContext.screenWidth, this.boardTop, Graphics.RIGHT | Graphics.TOP);
            // On colour screens, the "level N solved" message replaces the plain level text at
            // AppContext.textY.
            if (this.completed) {
                g.setColor(0, 255, 0);

                if (AppContext.isColor()) {
                    g.drawString(this.levelLabel + " " + this.levelNumber + " " + this.solvedLabel, AppContext.screenWidth >> 1, AppContext.textY, Graphics.HCENTER | Graphics.BOTTOM);
                } else {
                    g.setColor(128, 128, 128);
                }
            } else {
                g.drawString(levelText, AppContext.screenWidth >> 1, AppContext.textY, Graphics.HCENTER | Graphics.BOTTOM);
            }
        } else {
            // Example: a 320-wide screen with a 200-pixel board gives 60, so the text is centred
            // at x 260.
            int sideMargin = (AppContext.screenWidth - this.boardSize) / 2;

            if (this.levelSolved) {
                g.drawImage(this.starImage, AppContext.screenWidth - sideMargin, this.boardTop, Graphics.HCENTER | Graphics.BOTTOM);
            }
            g.drawString(flowText, AppContext.screenWidth - sideMargin, 0, Graphics.HCENTER | Graphics.TOP);
            g.drawString(progressText, AppContext.screenWidth - sideMargin, 20, Graphics.HCENTER | Graphics.TOP);
            if (this.completed) {
                g.setColor(0, 255, 0);

                if (AppContext.isColor()) {
                    g.drawString(this.levelLabel + " " + this.levelNumber + " " + this.solvedLabel, AppContext.screenWidth >> 1, AppContext.textY, Graphics.HCENTER | Graphics.BOTTOM);
                } else {
                    g.setColor(128, 128, 128);
                }
            } else {
                g.drawString(levelText, AppContext.screenWidth - sideMargin, this.boardTop, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
    }

    /**
     * Receives the cell under the pointer while it moves. It acts only while a drag is active and
     * the pointer is over a cell, and ignores input once the level is completed or finished, or
     * while the board is busy.
     */
    public final void handleDrag(board.FlowCell cell, boolean isOnCell) {

        if (completed) return;
        if (finished) return;
        if (isBusy()) return;

        // dragColor is the colour id being dragged, or -1 when no drag is active. lastDragTarget
        // is the index of the previous cell under the pointer.
        if (dragColor != -1 && isOnCell) {

            FlowTile targetTile = (FlowTile) cell;
            /* dragging over a tile of the dragged colour */
            if (targetTile.getColorId() == dragColor) {
                if (targetTile.pipeKind == FlowTile.TYPE_FIXED) {
                    // Staying on the same endpoint changes nothing.
                    if (cell.getIndex() == lastDragTarget) {
                        dragColor = targetTile.getColorId();
                    } else if (lastDragTarget != -1) {
                        /* reached a source tile */
                        if (targetTile.toIndex != -1) {
                            clearColor(targetTile.getColorId());
                            lastDragTarget = -1;
                            dragColor = -1;
                        } else {
                            targetTile.connectTo(lastDragTarget);
                            lastDragTarget = -1;
                            dragColor = -1;
                        }
                    }
                } else {
                    // Moving back onto the colour's own path shortens it to end at that tile.
                    cutFlowAfter(targetTile.getIndex());
                }
            } else if (lastDragTarget != -1) {
                // Fixed endpoints of other colours are never taken over. A tile where isEmpty()
                // holds is linked directly; any other tile is first cleared of its current colour.
                if (targetTile.pipeKind != FlowTile.TYPE_FIXED) {
                    if (targetTile.isEmpty()) {
                        targetTile.connectTo(lastDragTarget);
                    } else {
                        clearColor(targetTile.getColorId());

                        targetTile.connectTo(lastDragTarget);

                    }
                }

            }
            // Runs after every move over a cell, so the next connectTo links from the previous
            // cell. Setting dragColor to -1 is what ends the drag.
            lastDragTarget = cell.getIndex();
        }
    }

    /**
     * Pressing an empty cell does nothing. Pressing a coloured tile starts a drag of its colour
     * from that tile.
     */
    public final void handlePress(board.FlowCell targetCell, boolean isOnCell) {

        if (completed) return;
        if (finished) return;
        if (isBusy()) return;

        if (isOnCell && !targetCell.isEmpty()) {
            FlowTile targetTile = (FlowTile) targetCell;

            // Pressing an endpoint removes every link of its colour and restarts that colour from
            // the endpoint. Pressing a path piece keeps the path up to it and drops the rest.
            if (targetTile.pipeKind == FlowTile.TYPE_FIXED) {
                lastDragTarget = targetTile.getIndex();
                dragColor = targetTile.getColorId();
                clearColor(targetTile.getColorId());
            } else {
                lastDragTarget = targetTile.getIndex();
                dragColor = targetTile.getColorId();
                cutFlowAfter(targetTile.getIndex());
            }
        }
    }

    /**
     * Resetting every slot to -1 stops stale indices from an earlier walk being read as path
     * cells.
     */
    private void clearPath() {
        for (int i = 0; i < this.cellCount(); ++i) {
            this.pathIndices[i] = -1;
        }
    }

    /**
     * When state is 1, follows toIndex links from cell 0 and writes each successor's index into
     * pathIndices, starting at slot 0.
     */
    public final void onSelectionChanged(int position, int state) {
        super.onSelectionChanged(position, state);
        if (state == 1) {
            FlowTile segmentTile = (FlowTile) this.getCell(0);
            if (segmentTile != null) {
                int pathIdx = 0;
                while (true) {
                    if (segmentTile.toIndex != -1) {
                        this.pathIndices[pathIdx] = segmentTile.toIndex;
                        segmentTile = (FlowTile) this.getCell(segmentTile.toIndex);
                        ++pathIdx;
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Percentage of cells that are coloured and have at least one link. Example: 48 of 64 cells
     * gives 4800 / 64 = 75. Integer division means 63 of 64 gives 98, so 100 needs every cell
     * linked.
     */
    private int computeProgress() {
        int linkedCount = 0;
        for (int i = 0; i < this.cellCount(); ++i) {
            FlowTile pipePath = (FlowTile) this.getCell(i);
            if (!pipePath.isEmpty()) {
                if (pipePath.toIndex != -1 || pipePath.fromIndex != -1) {
                    ++linkedCount;
                }
            }
        }

        return (linkedCount * 100) / this.cellCount();
    }

    /**
     * Walks forward from the tile at index, collecting every later cell but not the tile itself.
     * Example: for endpoint A to b to c, cutting after b resets only c.
     */
    private void cutFlowAfter(int index) {
        FlowTile startTile = (FlowTile) this.getCell(index);
        if (startTile != null) {
            clearPath();
            int pathIdx = 0;
            FlowTile currentPipe = startTile;
            while (true) {
                if (currentPipe.toIndex != -1) {
                    this.pathIndices[pathIdx] = currentPipe.toIndex;
                    currentPipe = (FlowTile) this.getCell(currentPipe.toIndex);
                    ++pathIdx;
                } else {
                    break;
                }
            }

            // Fixed tiles only lose their links, so endpoints stay on the board; path pieces are
            // emptied completely.
            for (int i = 0; i < this.cellCount(); ++i) {
                if (this.pathIndices[i] != -1) {
                    FlowTile tile = (FlowTile) this.getCell(this.pathIndices[i]);
                    if (tile.pipeKind == FlowTile.TYPE_FIXED) {
                        tile.unlinkNeighbours();
                    } else {
                        tile.resetLinks();
                    }
                }
            }
        }
    }

    /**
     * Removes a colour's whole path: its path pieces become empty, and its endpoints keep their
     * colour but lose their links.
     */
    private void clearColor(int colorId) {
        for (int i = 0; i < this.cellCount(); ++i) {
            FlowTile tile = (FlowTile) this.getCell(i);
            if (tile.getColorId() == colorId) {
                if (tile.pipeKind != FlowTile.TYPE_FIXED) {
                    tile.resetLinks();
                } else {
                    tile.unlinkNeighbours();
                }
            }
        }
    }

    @Override
    public final void updateState() {
        // Once finished, switches to the main view whenever the menu is not showing, and skips the
        // base update and all scoring.
        if (this.finished) {
            if (!AppContext.isInMenu()) {
                AppContext.showView(AppContext.getViewId("view.main"));
            }

            return;
        }

        super.updateState();

        // lit, highlighted and the pipe count are rebuilt from scratch only while the board is not
        // busy.
        if (!this.isBusy()) {
            for (int i = 0; i < this.cellCount(); ++i) {
                FlowTile tile = (FlowTile) this.getCell(i);
                tile.lit = false;
                tile.highlighted = false;
            }

            this.connectedPipes = 0;

            for (int i = 0; i < this.cellCount(); ++i) {
                FlowTile tile = (FlowTile) this.getCell(i);
                FlowTile current = tile;
                this.clearPath();
                boolean isComplete = false;
                // Walks forward from an endpoint that has an outgoing link. It lights the walked
                // tiles and counts a pipe only when the chain reaches another fixed tile, so
                // chains that end on a path piece stay unlit.
                if (current.pipeKind == FlowTile.TYPE_FIXED && current.toIndex != -1) {
                    int pathIdx = 0;
                    while (current.toIndex != -1) {
                        this.pathIndices[pathIdx] = current.getIndex();
                        ++pathIdx;
                        current = (FlowTile) this.getCell(current.toIndex);
                        if (current.pipeKind == FlowTile.TYPE_FIXED) {
                            this.pathIndices[pathIdx] = current.getIndex();
                            for (int j = 0; j < this.cellCount(); ++j) {
                                if (this.pathIndices[j] != -1) {
                                    FlowTile pathTile = (FlowTile) this.getCell(this.pathIndices[j]);
                                    pathTile.lit = true;
                                }
                            }

                            isComplete = true;
                            break;
                        }
                    }
                }

                if (isComplete) {
                    ++this.connectedPipes;
                }

                // Only the hovered tile, and only during a drag, marks its four neighbours;
                // FlowTile then tints the empty ones and unlinked endpoints of the dragged colour.
                if (this.dragColor == -1 || tile.getIndex() != this.getHoverIndex()) {
                    continue;
                }

                FlowTile neighbor = (FlowTile) this.neighbourLeft(tile.getIndex());
                if (neighbor != null) {
                    neighbor.highlighted = true;
                }
                neighbor = (FlowTile) this.neighbourRight(tile.getIndex());
                if (neighbor != null) {
                    neighbor.highlighted = true;
                }
                neighbor = (FlowTile) this.neighbourUp(tile.getIndex());
                if (neighbor != null) {
                    neighbor.highlighted = true;
                }
                neighbor = (FlowTile) this.neighbourDown(tile.getIndex());
                if (neighbor != null) {
                    neighbor.highlighted = true;
                }
            }

            // Check completion
            if (!this.completed && this.computeProgress() == 100) {
                ++this.trialCount;
                saveTrialCount(this.trialCount);
                this.saveLevelSolved();

                this.completed = true;

                AppContext.setGlobal("game.cmd.next", "true");
                AppContext.setLeftLabel("Next Level");
                AppContext.navigate(AppContext.nextScreen());

                flipToggle = !flipToggle;
            }
        }

    }

    @Override
    public final void onCellTouched(int index, board.FlowCell cell) {
        super.onCellTouched(index, cell);
    }

    @Override
    public final void onCellMoved(int x, int y) {
        super.onCellMoved(x, y);
    }

    /**
     * Stores the count as a single-byte record. A failed write is ignored, so the stored count
     * stays at its previous value.
     */
    private static void saveTrialCount(byte count) {
        String key = "trial_count";

        try {
            AppContext.writeRecord(key, new byte[]{count});
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Creates a 30-byte all-zero record when none exists, then sets the current level's byte; for
     * example, level 7 sets index 6. levelSolved is set before the write, so the star appears even
     * if the write fails.
     */
    private void saveLevelSolved() {
        String gamePackName = AppContext.getGlobal("game.pack", "start");
        int groupNumber = AppContext.getInt("game.group", 1);
        int currentLevel = AppContext.getInt("game.level", 1);
        byte[] solvedData = AppContext.readRecord(gamePackName + "_" + groupNumber);
        if (solvedData == null) {
            solvedData = new byte[30];
            for (int i = 0; i < solvedData.length; ++i) {
                solvedData[i] = 0;
            }
        }
        solvedData[currentLevel - 1] = 1;
        try {
            this.levelSolved = true;
            AppContext.writeRecord(gamePackName + "_" + groupNumber, solvedData);
        } catch (Exception e) {
            return;
        }
    }
}
