/*
 * A Painter of kind 2 that keeps a slot number and an Image, which getImage returns as stored.
 */
import javax.microedition.lcdui.Image;

public final class ImageHolder extends Painter {
	public byte slot;
	public Image image;

	public ImageHolder(int i) {
		super(2);
		slot = (byte) i;
		if (i != 0) {
			return;
		} else {
			return;
		}
	}

	public final Image getImage() {
		return image;
	}

}
