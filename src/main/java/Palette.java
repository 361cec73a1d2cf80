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

    /**
     * With neither repeat flag the frame is copied once at its offset. Otherwise it is tiled over
     * width x height from (x, y).
     */
    public void drawWithFlags(int index, Sprite target, short x, short y, short width, short height, boolean repeatX, boolean repeatY) {
        int base = index << 3;
        short drawX = (short) (x + frames[base + 4]);
        short drawY = (short) (y + frames[base + 5]);
        if (!repeatX && !repeatY) {
            CityLogic.blitRegion(sprite, drawX, drawY, frames[base], frames[base + 1], frames[base + 2], frames[base + 3], target);
            return;
        }
        GameLogic.drawTiled(sprite, frames[base + 6], frames[base + 7], (short) (drawX - x), (short) (drawY - y),
                frames[base], frames[base + 1], frames[base + 2], frames[base + 3], x, y, width, height, target);
    }

    /** The number of frames: each takes 8 entries of frames. */
    public int frameCount() {
        return frames.length >> 3;
    }

    /** The width of a frame when it is used as a cell (the tile width, entry 6). */
    public short frameWidth(int index) {
        return frames[(index << 3) + 6];
    }

    /** The height of a frame when it is used as a cell (the tile height, entry 7). */
    public short frameHeight(int index) {
        return frames[(index << 3) + 7];
    }
}
