/**
 * An image read from the game data: rotation and frame hold its width and height. Format 0 is
 * built from its own stream bytes (kept in data when the stream asks for it); format 1 reuses the
 * bytes of another image with a new palette.
 */
public final class ImageData extends Sprite {
    public byte format;
    public byte[] data;

    public ImageData(int format) {
        super(2);
        this.format = (byte) format;
    }
}
