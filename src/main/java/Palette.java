/**
 * An image cut into frames. Each frame takes 8 entries of frames: source x, source y, width,
 * height, x offset, y offset, then the tile width and height used for a repeated fill.
 */
public final class Palette extends Sprite {
    public short[] frames;
    public Sprite sprite;

    public Palette() {
        super(2);
    }

    public final int frameCount() {
        return this.frames.length >> 3;
    }

    public final void drawWithFlags(int index, Sprite target, short x, short y, short areaW, short areaH, boolean flipX, boolean flipY) {
        int base = index << 3;
        short drawX = (short)(x + this.frames[base + 4]);
        short drawY = (short)(y + this.frames[base + 5]);

        if (!flipX && !flipY) {
            CityLogic.blitRegion(this.sprite, drawX, drawY, this.frames[base], this.frames[base + 1], this.frames[base + 2], this.frames[base + 3], target);
        } else {
            GameLogic.drawTiled(this.sprite, this.frames[base + 6], this.frames[base + 7], (short)(drawX - x), (short)(drawY - y), this.frames[base], this.frames[base + 1], this.frames[base + 2], this.frames[base + 3], x, y, areaW, areaH, target);
        }
    }

    public final void drawAt(int index, Sprite target, short x, short y) {
        this.drawWithFlags(index, target, x, y, (short) 0, (short) 0, false, false);
    }

    public final short frameWidth(int index) {
        return this.frames[(index << 3) + 6];
    }

    public final short frameHeight(int index) {
        return this.frames[(index << 3) + 7];
    }
}
