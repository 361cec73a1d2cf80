/**
 * Holds drawing state that widgets update as they paint. CompositeWidget adds its position to
 * offsetX and cursorY before painting its children and subtracts it afterwards, and reads the clip
 * fields to narrow clipping.
 */
public abstract class RenderState {
    public short cursorY;
    public boolean dirty;
    public short offsetX;
    public short offsetY;
    public short clipX;
    public boolean ready;

    public short[] limits = new short[3];
    public short[] widths = new short[3];

    /**
     * Rectangle built from the viewport size.
     */
    public short[] bounds;
    public short[] ys = new short[3];
    public short cursorX;
    public short clipY;
    public short[] heights = new short[3];
    public int minY;
    public int[] edges = new int[3];
    public int[] xs;
    public int order;
    public int depth;

    public RenderState(int[] viewport) {
        order = -1;
        ready = true;
        // The viewport array needs at least three entries. Only the first three are copied, and
        // the first two also size the bounds rectangle.
        xs = new int[] {viewport[0], viewport[1], viewport[2]};

        bounds = Engine.rect((short) 0, (short) 0, (short) viewport[0], (short) viewport[1]);
        minY = viewport[0];
    }
}
