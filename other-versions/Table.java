public final class Table {
	public byte type;
	public int width;
	public int height;
	public int[] offsets;
	public byte[][] matrix;
	public int baseY;
	public boolean ready;
	public int count;

	public Table(int type) {
		this.type = (byte)type;

		switch (type) {
			case 5:
				// Matrix constructor
				this.offsets = null;
				this.baseY = 21;
				this.matrix = new byte[3][3];
				this.matrix[0][0] = 16;
				this.matrix[1][0] = 0;
				this.matrix[2][0] = 10;
				this.matrix[0][1] = 35;
				this.matrix[1][1] = 0;
				this.matrix[2][1] = 12;
				this.matrix[0][2] = 24;
				this.matrix[1][2] = 0;
				this.matrix[2][2] = 19;
				break;

			case 7:
				// Default constructor
				this.offsets = null;
				this.baseY = 21;
				break;

			default:
				// Default constructor
				this.offsets = null;
				this.baseY = 21;
				break;
		}
	}
}
