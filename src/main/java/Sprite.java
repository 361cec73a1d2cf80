import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A drawing surface. The screen layer is built from {width, height, waste}: it holds the clip
 * (speed, rotation, frame, scale for x, y, width and height), the origin (angle, alpha), up to
 * three dirty rectangles (heights, widths, colors and offsets for x, y, width and height, xs for
 * their areas, phase for their count) and the Graphics it draws through. Images and frame sets
 * extend it and draw themselves onto a screen layer.
 */
public class Sprite {
    public byte kind;
    public Graphics graphics;
    public Image image;

    public short speed;
    public short rotation;
    public short frame;
    public short scale;
    public short angle;
    public short alpha;
    public boolean flipped;

    public short[] heights;
    public short[] widths;
    public short[] colors;
    public short[] offsets;
    public int[] xs;
    public short phase;
    public int anchor;
    public boolean visible;
    public short[] positions;
    public short[] bounds;
    public short tag;

    public Sprite(int kind) {
        this.kind = (byte)kind;
    }

    public Sprite(int[] arr) {
        this(0);
        this.positions = new short[] {(short)arr[0], (short)arr[1]};
        this.bounds = new short[] {0, 0, (short)arr[0], (short)arr[1]};
        this.frame = (short)arr[0];
        this.scale = (short)arr[1];
        this.anchor = arr[2];
        this.heights = new short[3];
        this.widths = new short[3];
        this.colors = new short[3];
        this.offsets = new short[3];
        this.xs = new int[3];
    }

    public final void setBounds(short x, short y,
                                      short width, short height,
                                      int r, int g, int b) {
        this.graphics.setColor(r, g, b);
        short ox = (short)(x + this.angle);
        short oy = (short)(y + this.alpha);
        int    cw = ox;
        short ch = oy;
        int wx = this.speed + this.frame;
        int hy = this.rotation + this.scale;
        int nx;
        if (this.speed > cw) cw = this.speed;
        if (this.rotation > ch) ch = this.rotation;
        if (wx < ox + width) {
            nx = wx;
        } else {
            nx = ox + width;
        }
        if (hy < oy + height) {
            hy = hy;
        } else {
            hy = oy + height;
        }
        this.graphics.setClip(cw, ch, (short)(nx - cw), (short)(hy - ch));
        this.graphics.fillRect(cw, ch, (short)(nx - cw), (short)(hy - ch));
    }

    public final void reset() {
        this.graphics.setClip((int)this.speed, (int)this.rotation, (int)this.frame, (int)this.scale);
    }

    public final void copyFrom(Sprite layer, short destX, short destY, int srcX, int srcY, short width, short height, byte transform) {
        Image img = layer.image;
        this.graphics.setClip(destX, destY, width, height);

        if (transform != 0) {
            this.graphics.drawRegion(img, srcX, srcY, width, height, transform, destX, destY, 20);
        } else {
            this.graphics.drawImage(img, destX - srcX, destY - srcY, 20);
        }
    }

    /**
     * Draws the whole image (rotation by frame pixels) with its top left corner at x, y; a frame
     * set draws its frame index instead.
     */
    public void drawWithFlags(int index, Sprite target, short x, short y, short areaW, short areaH, boolean flipX, boolean flipY) {
        CityLogic.blitRegion(this, x, y, (short)0, (short)0, this.rotation, this.frame, target);
    }

    public final void drawTo(int index, Sprite target, short x, short y) {
        this.drawWithFlags(index, target, x, y, (short)0, (short)0, false, false);
    }
}
