public final class SpriteSlot {
    public boolean flipped;

    public boolean visible;

    /**
     * Creates a new sprite slot; cells in state 5 or 6 make it visible.
     */
    public SpriteSlot(int slotIndex, int x, int y, Cell anchorCell) {
        index = slotIndex;
        xOffset = x;
        yOffset = y;
        config = anchorCell;
        if (anchorCell.state == 5) {
            visible = true;
            lateral = yOffset;
        } else if (anchorCell.state == 6) {
            visible = true;
            flipped = true;
            lateral = yOffset;
            maxHeight = 350;
        }
    }

    /** The sprite's assigned slot index. */
    public int index;

    /**
     * The cell passed to the constructor.
     */
    public Cell config;

    public Listener image;

    public int xOffset;

    public int yOffset;

    /**
     * Copied from {@link #yOffset} for cells in state 5 or 6.
     */
    public int lateral;

    public Painter layer;

    /** Set to 350 for cells in state 6. */
    public int maxHeight;
}
