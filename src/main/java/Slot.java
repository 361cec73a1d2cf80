public final class Slot {
	public byte mode;
	public int prefixLength;
	public int argDigits;
	public int[] code;
	public byte[][] grid;
	public int id;
	public boolean active;
	public int row;

	public Slot(int mode) {
		this.mode = (byte)mode;

		switch (mode) {
			case 6:
				// Matrix constructor
				// Placement table: grid[row][level] is the building placed for a row and a map level.
				this.code = null;
				this.id = 21;
				this.grid = new byte[3][3];
				this.grid[0][0] = 16;
				this.grid[1][0] = 0;
				this.grid[2][0] = 10;
				this.grid[0][1] = 35;
				this.grid[1][1] = 0;
				this.grid[2][1] = 12;
				this.grid[0][2] = 24;
				this.grid[1][2] = 0;
				this.grid[2][2] = 19;
				break;

			case 7:
				// Default constructor
				this.code = null;
				this.id = 21;
				break;

			default:
				// Default constructor
				this.code = null;
				this.id = 21;
				break;
		}
	}
}
