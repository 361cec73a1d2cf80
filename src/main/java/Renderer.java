import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Renderer extends Layer {
    public Graphics graphics;

    public Renderer(int[] arr) {
        super(arr, 0);
    }

    public final void fillRect(short x, short y,
                                      short width, short height,
                                      int r, int g, int b) {
        this.graphics.setColor(r, g, b);
        short ox = (short)(x + this.height);
        short oy = (short)(y + this.anchor);
        int    cw = ox;
        short ch = oy;
        int wx = this.width + this.originY;
        int hy = this.clipH + this.clipW;
        int nx;
        if (this.width > cw) cw = (short)this.width;
        if (this.clipH > ch) ch = (short)this.clipH;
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
        this.graphics.setClip((int)this.width, (int)this.clipH, (int)this.originY, (int)this.clipW);
    }

    public final void paintLayer(Layer layer, int destX, int destY, int srcX, int srcY, int width, int height, byte transform) {
        Image img = layer.getImage();
        this.graphics.setClip(destX, destY, width, height);

        if (transform != 0) {
            this.graphics.drawRegion(img, srcX, srcY, width, height, transform, destX, destY, 20);
        } else {
            this.graphics.drawImage(img, destX - srcX, destY - srcY, 20);
        }
    }
}
