public class SpriteWidget extends Sprite {

    /** The bitmap to render. */
    public Bitmap sprite;

    /** Flag bit 0; when this or {@link #flagH} is set, the bitmap is drawn as a region. */
    public boolean flagG;

    /** Flag bit 1; when this or {@link #flagG} is set, the bitmap is drawn as a region. */
    public boolean flagH;

    /**
     * Paints the bitmap at this sprite's position and size.
     */
    public void paint(RenderState renderState) {
        if (sprite == null) return;
        if (!flagG && !flagH) {
            Engine.drawImage(sprite, posX, posY, (short) 0, (short) 0, width, height, renderState);
        } else {
            Engine.drawImageRegion(
                    sprite,
                    sprite.width,
                    sprite.height,
                    (short) 0,
                    (short) 0,
                    (short) 0,
                    (short) 0,
                    sprite.width,
                    sprite.height,
                    posX,
                    posY,
                    width,
                    height,
                    renderState);
        }
    }

    /** Loads the bitmap reference and drawing flags from a snapshot stream. */
    public void load(Snapshot snapshot) {
        Engine.loadSprite(snapshot, this);

        sprite = (Bitmap) Engine.readObject((byte) -21, true, false, snapshot);
        int flags = Engine.readByte(snapshot.input);
        flagG = (flags & 1) != 0;
        flagH = (flags & 2) != 0;
    }

    public SpriteWidget() {}
}
