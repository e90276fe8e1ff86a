package board;

import javax.microedition.lcdui.Graphics;

/**
 * One cell of a FlowBoard: its position on the board, its centre and the colour it carries (-1
 * for none).
 */
public abstract class FlowCell {

    public int connected;
    int position;
    int centerX;
    int centerY;
    private int colorId = -1;

    /** The cell's position on the board. */
    public final int getIndex() {
        return position;
    }

    /** Sets the colour id that getColorId returns. */
    public final void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public final int getColorId() {
        return colorId;
    }

    /** True for a cell that carries no colour. */
    public final boolean isEmpty() {
        return colorId <= 0;
    }

    public final int getX() {
        return centerX;
    }

    public final int getY() {
        return centerY;
    }

    /** Called by setupBoard on each new cell. */
    public abstract void clearState();

    public abstract void paintTile(Graphics g);

    /** Called by buildCells after the cell was laid out at the given cell size. */
    public void onLayoutChanged(int size) {
    }

    /** Called when the pointer presses on the cell. */
    public void onTouched(int index) {
    }

    public boolean checkFlag(int flag) {
        return (connected & flag) != 0;
    }

    public void resetState() {
        connected = 0;
    }
}
