/*
 * Models one cell of the puzzle grid. It holds a colour id, whether it is a fixed endpoint or a
 * path piece, and fromIndex/toIndex links to the previous and next cell of its path; followed
 * through owner.getCell, these links form a chain. FlowGame changes tiles only through connectTo,
 * markSource, unlinkNeighbours and resetLinks, and sets lit and highlighted on each update.
 * paintTile reads all of this to draw an outline, a tinted background, arms toward linked
 * neighbours and, on endpoints, an image.
 */
package game;

import app.ads.overlay.AppContext;

import javax.microedition.lcdui.Graphics;

final class FlowTile extends board.FlowCell {
    /* State flags */
    public boolean lit;
    public boolean highlighted;
    
    /* Connection indices */
    public int fromIndex;
    public int toIndex;
    
    /* Pipe type */
    static final int TYPE_NORMAL = 3;
    static final int TYPE_FIXED = 1;
    int pipeKind;
    
    /* Parent reference */
    private final FlowGame owner;
    
    FlowTile(FlowGame parent) {
        this.owner = parent;
    }
    
    public final void clearState() {
        resetLinks();
    }
    
    /**
     * Reset pipe connections and state.
     */
    public final void resetLinks() {
        fromIndex = -1;
        toIndex = -1;
        lit = false;
        highlighted = false;
        setColorId(-1);
        super.resetState();
    }
    
    /**
     * Render the tile with appropriate visual effects.
     */
    @Override
    public final void paintTile(Graphics g) {
        g.setColor(64, 64, 48);
        g.drawRect(owner.cellX(this.getIndex()),
                owner.cellY(this.getIndex()),
                board.FlowBoard.cellWidth, board.FlowBoard.cellHeight);
        
        if (!this.isEmpty()) {
            // Draw highlighted background if lit
            if (lit) {
                // Dark versions of the colours behind finished pipes; an id without a case keeps
                // the outline colour.
                if (getColorId() == 1) g.setColor(64, 0, 0);
                if (getColorId() == 3) g.setColor(0, 0, 64);
                if (getColorId() == 2) g.setColor(0, 64, 0);
                if (getColorId() == 4) g.setColor(64, 64, 0);
                if (getColorId() == 5) g.setColor(64, 0, 64);
                if (getColorId() == 6) g.setColor(64, 32, 0);
                if (getColorId() == 7) g.setColor(16, 52, 64);
                if (getColorId() == 8) g.setColor(48, 12, 1);
                if (getColorId() == 9) g.setColor(28, 0, 28);
                g.fillRect(owner.cellX(this.getIndex()),
                        owner.cellY(this.getIndex()),
                        board.FlowBoard.cellWidth, board.FlowBoard.cellHeight);
            }
            
            // Set color based on color ID
            if (getColorId() == 1) g.setColor(255, 0, 0);
            if (getColorId() == 3) g.setColor(0, 0, 255);
            if (getColorId() == 2) g.setColor(0, 255, 0);
            if (getColorId() == 4) g.setColor(255, 255, 0);
            if (getColorId() == 5) g.setColor(255, 0, 255);
            if (getColorId() == 6) g.setColor(255, 128, 0);
            if (getColorId() == 7) g.setColor(29, 215, 255);
            if (getColorId() == 8) g.setColor(122, 33, 2);
            if (getColorId() == 9) g.setColor(112, 0, 112);
            
            if (pipeKind == TYPE_FIXED) {
                // Draw highlight for unconnected fixed pipes of the dragged colour
                if (highlighted && getColorId() == owner.dragColor
                        && toIndex == -1 && fromIndex == -1) {
                    paintHighlight(g);
                }
                paintPipe(g);
                
                // Draw image for fixed pipes
                g.drawImage(owner.tileImages[getColorId() - 1],
                        this.getX(), this.getY(), Graphics.HCENTER | Graphics.VCENTER);
            } else {
                paintPipe(g);
            }
        } else {
            if (highlighted) {
                paintHighlight(g);
            }
        }
    }
    
    private void paintHighlight(Graphics g) {
        // Saving and restoring the colour lets paintPipe, which runs next, draw in the tile's own
        // colour rather than the tint. Nothing is filled on monochrome screens.
        int savedColor = g.getColor();
        if (AppContext.isColor()) {
            if (owner.dragColor == 1) g.setColor(64, 0, 0);
            if (owner.dragColor == 3) g.setColor(0, 0, 64);
            if (owner.dragColor == 2) g.setColor(0, 64, 0);
            if (owner.dragColor == 4) g.setColor(64, 64, 0);
            if (owner.dragColor == 5) g.setColor(64, 0, 64);
            if (owner.dragColor == 6) g.setColor(64, 32, 0);
            if (owner.dragColor == 7) g.setColor(16, 52, 64);
            if (owner.dragColor == 8) g.setColor(48, 12, 1);
            if (owner.dragColor == 9) g.setColor(28, 0, 28);
            
            g.fillRect(owner.cellX(this.getIndex()),
                    owner.cellY(this.getIndex()),
                    board.FlowBoard.cellWidth, board.FlowBoard.cellHeight);
        }
        g.setColor(savedColor);
    }
    
    /**
     * Both links set direction flags, so a middle tile draws two arms and an endpoint draws one.
     */
    private void paintPipe(Graphics g) {
        boolean courseUp = false;
        boolean courseDown = false;
        boolean courseLeft = false;
        boolean courseRight = false;
        board.FlowCell neighbor;
        
        // Check connections to destination
        if (toIndex != -1) {
            neighbor = owner.neighbourUp(this.getIndex());
            if (neighbor != null && neighbor.getIndex() == toIndex) {
                courseUp = true;
            }
            neighbor = owner.neighbourDown(this.getIndex());
            if (neighbor != null && neighbor.getIndex() == toIndex) {
                courseDown = true;
            }
            neighbor = owner.neighbourLeft(this.getIndex());
            if (neighbor != null && neighbor.getIndex() == toIndex) {
                courseLeft = true;
            }
            neighbor = owner.neighbourRight(this.getIndex());
            if (neighbor != null && neighbor.getIndex() == toIndex) {
                courseRight = true;
            }
        }
        
        // Check connections from source
        if (fromIndex != -1) {
            neighbor = owner.neighbourUp(this.getIndex());
            if (neighbor != null && neighbor.getIndex() == fromIndex) {
                courseUp = true;
            }
            neighbor = owner.neighbourDown(this.getIndex());
            if (neighbor != null && neighbor.getIndex() == fromIndex) {
                courseDown = true;
            }
            neighbor = owner.neighbourLeft(this.getIndex());
            if (neighbor != null && neighbor.getIndex() == fromIndex) {
                courseLeft = true;
            }
            neighbor = owner.neighbourRight(this.getIndex());
            if (neighbor != null && neighbor.getIndex() == fromIndex) {
                courseRight = true;
            }
        }
        
        // Calculate pipe dimensions
        int tileTop = owner.cellY(this.getIndex());
        int tileLeft = owner.cellX(this.getIndex());
        int centerX = owner.cellCenterX(this.getIndex());
        int centerY = owner.cellCenterY(this.getIndex());
        int pipeCenterX = this.getX();
        int pipeCenterY = this.getY();
        
        // Example: a cell height of 30 gives 10-pixel pipes, or 7 pixels on screens at least 480
        // wide.
        int pipeWidth = board.FlowBoard.cellHeight / 3;
        if (AppContext.screenWidth >= 480) {
            pipeWidth = board.FlowBoard.cellHeight / 4;
        }
        
        // Draw center circle
        g.fillRoundRect(pipeCenterX - pipeWidth / 2, pipeCenterY - pipeWidth / 2,
                pipeWidth, pipeWidth, pipeWidth, pipeWidth);
        
        // Draw pipe segments
        if (courseUp) {
            g.fillRect(pipeCenterX - pipeWidth / 2, tileTop, pipeWidth,
                    board.FlowBoard.cellHeight / 2);
        }
        if (courseDown) {
            g.fillRect(pipeCenterX - pipeWidth / 2, pipeCenterY, pipeWidth,
                    board.FlowBoard.cellHeight / 2);
        }
        if (courseLeft) {
            g.fillRect(tileLeft, pipeCenterY - pipeWidth / 2,
                    board.FlowBoard.cellWidth / 2, pipeWidth);
        }
        if (courseRight) {
            g.fillRect(pipeCenterX, pipeCenterY - pipeWidth / 2,
                    board.FlowBoard.cellWidth / 2, pipeWidth);
        }
    }
    
    /* Delegate methods to parent */
    public final void onLayoutChanged(int value) {
        super.onLayoutChanged(value);
    }
    
    public final void onTouched(int value) {
        super.onTouched(value);
    }
    
    public final boolean checkFlag(int value) {
        return super.checkFlag(value);
    }
    
    public final void resetState() {
        super.resetState();
    }
    
    /**
     * Connect this pipe to another pipe at the given index.
     */
    public final void connectTo(int sourceIndex) {
        FlowTile sourceTile = (FlowTile) owner.getCell(sourceIndex);
        if (sourceTile != null) {
            this.fromIndex = sourceIndex;
            sourceTile.toIndex = this.getIndex();
            
            if (this.pipeKind != TYPE_FIXED) {
                this.setColorId(sourceTile.getColorId());
                this.pipeKind = TYPE_NORMAL;
                this.connected = 1;
            }
        }
    }
    
    /**
     * Mark this tile as a source pipe.
     */
    public final void markSource(int colorId) {
        // Sets the tile's colour and makes it a fixed endpoint.
        this.setColorId(colorId);
        this.pipeKind = TYPE_FIXED;
        this.connected = 1;
    }
    
    /**
     * Remove all connections to neighbors.
     */
    public final void unlinkNeighbours() {
        // Clears the reverse links held by both neighbours, then its own, but keeps colour and
        // kind, so an endpoint stays in place unlinked.
        FlowTile linked;
        if (toIndex != -1) {
            linked = (FlowTile) owner.getCell(toIndex);
            linked.fromIndex = -1;
        }
        if (fromIndex != -1) {
            linked = (FlowTile) owner.getCell(fromIndex);
            linked.toIndex = -1;
        }
        fromIndex = -1;
        toIndex = -1;
    }
}
