public final class SpriteSet extends Layer {
    public short[] frames;
    public Layer baseLayer;

    public SpriteSet() {
        super(2);
    }

    public final int size() {
        return this.frames.length >> 3;
    }

    public final void drawFrame(int index, Layer target, short x, short y, short areaW, short areaH, boolean flipX, boolean flipY) {
        int base = index << 3;
        short drawX = (short)(x + this.frames[base + 4]);
        short drawY = (short)(y + this.frames[base + 5]);

        if (!flipX && !flipY) {
            Engine.drawRegion(this.baseLayer, drawX, drawY, this.frames[base], this.frames[base + 1], this.frames[base + 2], this.frames[base + 3], target);
        } else {
            Actions.drawTransformed(this.baseLayer, this.frames[base + 6], this.frames[base + 7], (short)(drawX - x), (short)(drawY - y), this.frames[base], this.frames[base + 1], this.frames[base + 2], this.frames[base + 3], x, y, areaW, areaH, target);
        }
    }

    public final void drawAt(int index, Layer target, short x, short y) {
        this.drawFrame(index, target, x, y, (short) 0, (short) 0, false, false);
    }

    public final short getX(int index) {
        return this.frames[(index << 3) + 6];
    }

    public final short getY(int index) {
        return this.frames[(index << 3) + 7];
    }
}
