/*
 * Keeps a board's cells in one row-major array and turns pointer input into cell events for
 * subclasses. Positions, centres, neighbours and hit tests all come from the index row * colCount
 * + col and the static cell size and margin. A press sets the hover index, then calls the cell's
 * onTouched and handlePress. A drag moves the hover index only when the pointer enters a new cell,
 * and it always calls handleDrag. A release resets the hover index to -1.
 */
package board;

import app.ads.overlay.AdRenderer;
import app.xml.XmlNode;
import javax.microedition.lcdui.Graphics;

/**
 * A grid of cells shown as a view. Row 0 is on top; the board's left edge is at margin. Entering
 * the view loads the level, each frame runs tick and updateState, and the pointer presses on and
 * drags over the cells.
 */
public abstract class FlowBoard implements AdRenderer {

    /**
     * These are static, so all boards share one layout; setupBoard sets width and height to the
     * same size.
     */
    public static int cellWidth;
    public static int cellHeight;
    public static int boardWidth;
    public static int boardHeight;
    /** x of the board. */
    public static int margin;

    protected int rowCount;
    protected int colCount;
    /**
     * Stays empty until setupBoard runs, so before then getCell returns null and painting draws
     * nothing.
     */
    private FlowCell[] cells = new FlowCell[0];
    private int mode;
    private boolean locked;
    private boolean hidden;
    /**
     * -1 while no cell is under the pointer.
     */
    private int hoverIndex = -1;

    public abstract FlowCell createCell();

    public abstract void loadLevel();

    public abstract void handleDrag(FlowCell cell, boolean isOnCell);

    public abstract void handlePress(FlowCell cell, boolean isOnCell);

    /** Makes rows x cols new cells of the given size, each cleared, and lays them out. */
    public final void setupBoard(int rows, int cols, int size) {
        rowCount = rows;
        colCount = cols;
        cellWidth = size;
        cellHeight = size;
        cells = new FlowCell[rows * cols];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = createCell();
            cells[i].position = i;
            cells[i].clearState();
        }
        buildCells();
    }

    /** Sets each cell's centre from its position. */
    public final void buildCells() {
        for (int i = 0; i < cells.length; i++) {
            // With 3 columns, cell size 20 and margin 10, cell 4 (row 1, column 1) is centred at
            // (40, 30).
            cells[i].centerX = cellCenterX(i);
            cells[i].centerY = cellCenterY(i);
            cells[i].onLayoutChanged(cellWidth);
        }
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** A locked board takes no moves. */
    public final boolean isBusy() {
        return locked;
    }

    public final int cellCount() {
        return cells.length;
    }

    public final FlowCell getCell(int index) {
        // Any index out of range, including the -1 from indexAt, gives null rather than an
        // exception.
        return index >= 0 && index < cells.length ? cells[index] : null;
    }

    public final FlowCell cellAt(int row, int col) {
        return getCell(row * colCount + col);
    }

    public final int cellX(int index) {
        return margin + (index % colCount) * cellWidth;
    }

    public final int cellY(int index) {
        return (index / colCount) * cellHeight;
    }

    public final int cellCenterX(int index) {
        return cellX(index) + cellWidth / 2;
    }

    public final int cellCenterY(int index) {
        return cellY(index) + cellHeight / 2;
    }

    /**
     * Each neighbour stays on the grid: up and down check the array ends, and left and right check
     * the column so a row's edge does not wrap into the next row.
     */
    public final FlowCell neighbourUp(int index) {
        return index >= colCount ? getCell(index - colCount) : null;
    }

    public final FlowCell neighbourDown(int index) {
        return index + colCount < cells.length ? getCell(index + colCount) : null;
    }

    public final FlowCell neighbourLeft(int index) {
        return index % colCount > 0 ? getCell(index - 1) : null;
    }

    public final FlowCell neighbourRight(int index) {
        return index % colCount < colCount - 1 ? getCell(index + 1) : null;
    }

    public final int getHoverIndex() {
        return hoverIndex;
    }

    /** The index of the cell under a point, or -1. */
    private int indexAt(int x, int y) {
        // Points left of the margin or above the top are off the board, and so is every point
        // while the cell size is 0.
        if (cellWidth <= 0 || x < margin || y < 0) {
            return -1;
        }
        // With margin 10, cell size 20 and 3 columns, the point (55, 25) gives column 2, row 1 and
        // index 5; points right of or below the grid give -1.
        int col = (x - margin) / cellWidth;
        int row = y / cellHeight;
        return col < colCount && row < rowCount ? row * colCount + col : -1;
    }

    public void tick() {
    }

    public void updateState() {
    }

    public void paintBoard(Graphics g) {
        if (hidden) {
            return;
        }
        for (int i = 0; i < cells.length; i++) {
            cells[i].paintTile(g);
        }
    }

    /** state 1: the pointer is on the cell at position; state 0: it left the board. */
    public void onSelectionChanged(int position, int state) {
        hoverIndex = position;
    }

    public void onCellTouched(int index, FlowCell cell) {
        cell.onTouched(index);
        handlePress(cell, true);
    }

    public void onCellMoved(int x, int y) {
        int index = indexAt(x, y);
        // Leaving the grid keeps the last hover index until release.
        if (index >= 0 && index != hoverIndex) {
            onSelectionChanged(index, 1);
        }
        // getCell(-1) is null, so off the grid handleDrag gets a null cell and false.
        handleDrag(getCell(index), index >= 0);
    }

    public void onEnter(int id, int mode, XmlNode node, boolean refresh) {
        loadLevel();
    }

    public void paint(Graphics g) {
        paintBoard(g);
    }

    public void onTick() {
        tick();
    }

    public void onFire() {
        updateState();
    }

    public void onPointerPressed(int x, int y) {
        int index = indexAt(x, y);
        if (index >= 0) {
            // Hover is set before the press, so handlePress can read the pressed index through
            // getHoverIndex.
            onSelectionChanged(index, 1);
            onCellTouched(index, cells[index]);
        }
    }

    public void onPointerDragged(int x, int y) {
        onCellMoved(x, y);
    }

    public void onPointerReleased(int x, int y) {
        onSelectionChanged(-1, 0);
    }

    public void onHide(boolean soft) {
    }

    public void onBack() {
    }

    public void onKeyPressed(int keyCode, int gameAction) {
    }

    public void onKeyReleased(int keyCode, int gameAction) {
    }

    public void onKeyHeld(int keyCode, int gameAction) {
    }

    public void onBoundsChanged(int x, int y, int width, int height) {
    }
}
