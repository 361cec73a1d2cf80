import javax.microedition.lcdui.Image;

public final class IconSprite extends Layer {
	public byte type;
	public Image image;

	public IconSprite(int type) {
		super(1);
		this.type = (byte)type;

		switch (type) {
			default:
				break;
		}
	}

	public final Image getImage() { return image; }
}
