import javax.microedition.lcdui.Image;

/**
 * An image read from the game data: rotation and frame hold its width and height, and its Image is
 * the one Sprite holds (image), which the draws read. Format 0 is built from its own stream bytes
 * (kept in data when the stream asks for it); format 1 reuses the bytes of another image with a new
 * palette.
 */
public final class ImageData extends Sprite {
	public byte format;
	public byte[] data;

	public ImageData(int format) {
		super(1);
		this.format = (byte)format;

		switch (format) {
			default:
				break;
		}
	}

	public final Image getImage() { return image; }
}
