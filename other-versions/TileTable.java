/**
 * Each variant starts with baseline 21 and no columns. Only variant 6 also fills a fixed 3-by-3
 * glyphs table, indexed first by row and then by column.
 */
public final class TileTable {
	public byte variant;
	public boolean visible;

	public int widthUnits;
	public int heightUnits;
	public int spacing;
	public int baseline;
	public int[] columns;
	public byte[][] glyphs;


	public TileTable(int i) {
		variant = (byte) i;
		if (i != 6) {
			if (i != 7) {

				columns = null;
				baseline = 21;
			} else {
				columns = null;
				baseline = 21;
			}
		} else {
			columns = null;
			baseline = 21;
			glyphs = new byte[3][3];
			glyphs[0][0] = 16;
			glyphs[1][0] = 0;
			glyphs[2][0] = 10;
			glyphs[0][1] = 35;
			glyphs[1][1] = 0;
			glyphs[2][1] = 12;
			glyphs[0][2] = 24;
			glyphs[1][2] = 0;
			glyphs[2][2] = 19;
		}
	}
}
