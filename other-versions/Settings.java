/**
 * Holds a set of public fields; the constructor stores mode in group and token in kind, and for
 * every mode sets minY, minX, lastX and lastY to -1 and level to 5.
 */
public final class Settings {
	public byte kind;
	public byte group;
	public short minY, minX;
	public boolean dirty;
	public short lastX, lastY;
	public byte level;
	public boolean enabled;
	public boolean locked;
	public int token;
	public Node2 layer;
	public boolean flag;
	public Node owner;
	public int lastFlags;

	public Settings(byte token, int mode) {
		this.group = (byte)mode;

		switch (mode) {
			case 0:
				this.minY = -1;
				this.minX = -1;
				this.lastX = -1;
				this.lastY = -1;
				this.level = 5;
				this.kind = token;
				break;

			default:
				this.minY = -1;
				this.minX = -1;
				this.lastX = -1;
				this.lastY = -1;
				this.level = 5;
				this.kind = token;
				break;
		}
	}
}
