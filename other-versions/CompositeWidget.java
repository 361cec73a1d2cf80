public class CompositeWidget extends Sprite {

    /** Subtracted from {@link #posX} to get the children's x offset. */
    public short anchorY;

    /** Subtracted from {@link #posY} to get the children's y offset. */
    public short anchorX;

    /** When set, child painting is clipped to this widget's area. */
    public boolean hasChildren;

    public byte layer;
    /**
     * First child; the rest follow through {@link Sprite#next}.
     */
    public Sprite firstChild;

    public Sprite parent2;

    public CompositeWidget() {
        layer = -1;
    }

    public final void updateFocus(boolean gained) {
        super.updateFocus(gained);

        for (Sprite sprite = firstChild; sprite != null; sprite = sprite.next) {
            sprite.updateFocus(gained);
        }

        Engine.sendEvent(this, -122, gained ? 1 : 0, this);
    }

    /**
     * Shifts the render state by this widget's position and paints the children; when
     * {@link #hasChildren} is set, painting is clipped to the widget's area.
     */
    public void paint(RenderState renderState) {
        short ax;
        short ay;
        short bx;
        short by;
        short ew;
        short eh;

        short ex;
        short ey;
        short dx;
        short dy;
        short savedW;
        short savedH;

        ax = (short) (posX - anchorY);
        ay = (short) (posY - anchorX);

        renderState.offsetX += ax;
        renderState.cursorY += ay;

        if (hasChildren) {
            ex = (short) (renderState.cursorX - renderState.offsetX);
            ey = (short) (renderState.clipX - renderState.cursorY);
            ew = renderState.clipY;
            eh = renderState.offsetY;
            savedW = ew;
            savedH = eh;

            bx = anchorY;
            by = anchorX;
            dx = width;
            dy = height;

            bx = (short) (ex > bx ? ex : bx);
            by = (short) (ey > by ? ey : by);

            ew += ex;
            eh += ey;

            dx += anchorY;
            dy += anchorX;

            ew = (short) (ew < dx ? ew : dx);
            eh = (short) (eh < dy ? eh : dy);

            ew = (short) (ew - bx);
            eh = (short) (eh - by);

            if (ew > 0 && eh > 0) {
                Engine.setClip(bx, by, ew, eh, renderState);
                Engine.paintChildren(renderState, this);
                Engine.setClip(ex, ey, savedW, savedH, renderState);
            }
        } else {
            Engine.paintChildren(renderState, this);
        }

        renderState.offsetX += (short) -ax;
        renderState.cursorY += (short) -ay;
    }

    /**
     * Reads the anchor offsets, clip flag, layer and the child widgets.
     */
    public void load(Snapshot snapshot) {
        short count;

        Engine.loadSprite(snapshot, this);
        anchorY = Engine.readShort(snapshot);
        anchorX = Engine.readShort(snapshot);
        hasChildren = Engine.readByte(snapshot.input) != 0 ? true : false;
        layer = Engine.readByte(snapshot.input);

        count = Engine.readShort(snapshot);
        for (int i = 0; i < count; i++) {
            Sprite child = (Sprite) Engine.readObject((byte) -58, true, false, snapshot);
            child.setParent(this);
        }
    }

    public CompositeWidget(CompositeWidget parent) {
        setParent(parent);
    }
}
