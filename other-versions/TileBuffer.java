/**
 * Holds drawing state for a tiled buffer; the constructor sizes cache to twice the square of the
 * sample cell's measure, so measure 8 gives 128 ints, and starts lastX and startIndex at -1.
 */
public final class TileBuffer {
	public Painter context;
	public int width;
	public int height;
	public Listener palette;
	public boolean dirty;
	public int level;
	public Cell template;
	public int lastX;
	public int lastY;
	public int[] cache = null;
	public int startIndex;

	public TileBuffer(int width, int height, Cell sample) {
		this.width = width;
		this.height = height;
		lastX = -1;
		startIndex = -1;
		cache = new int[sample.measure() * sample.measure() * 2];
		template = sample;
	}
}
