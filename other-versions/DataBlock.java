public final class DataBlock {
	public byte mode;
	public int length;

	public int[] values;
	public int offset;

	public byte[] bytes;

	public DataBlock(byte[] bytes, int mode) {
		this.mode = (byte)mode;
		Actions.loadBlock(bytes, 0, Engine.textLength(bytes), this);
	}

	public DataBlock(int value, int mode) {
		this.mode = (byte)mode;

		// Convert value to digits first; they are written at the end of the buffer
		byte[] tempBytes = new byte[16];
		int start = Actions.formatInt(tempBytes, value);
		Actions.loadBlock(tempBytes, start, 16 - start, this);
	}

	public DataBlock(short value, int mode) {
		this.mode = (byte)mode;

		// Convert value to digits first; they are written at the end of the buffer
		byte[] tempBytes = new byte[16];
		int start = Actions.formatShort(tempBytes, value);
		Actions.loadBlock(tempBytes, start, 16 - start, this);
	}

	public DataBlock(byte value, int mode) {
		this.mode = (byte)mode;

		// Convert value to digits first; they are written at the end of the buffer
		byte[] tempBytes = new byte[16];
		int start = Actions.formatByte(tempBytes, value);
		Actions.loadBlock(tempBytes, start, 16 - start, this);
	}

	// Empty block; only mode 3 loads an (empty) byte array
	public DataBlock(int mode) {
		this.mode = (byte)mode;

		if (mode != 3) {
			values = null;
			offset = 32;
		} else {
			Actions.loadBlock(new byte[1], 0, 0, this);
		}
	}

	public DataBlock(int length, int offset, int mode) {
		this.mode = (byte)mode;
		values = null;
		this.offset = offset;
		if (length != 0) {
			values = new int[length];
		}
	}

	// Copy constructor with mode.
	public DataBlock(DataBlock src, int mode) {
		this.mode = (byte)mode;
		Actions.loadBlock(src.bytes, 0, Engine.textLength(src.bytes), this);
	}

	// Range constructor with mode.
	public DataBlock(DataBlock src, int start, int count, int mode) {
		this.mode = (byte)mode;
		Actions.loadBlock(src.bytes, start, count, this);
	}

	public final boolean equals(Object obj) {
		if (this.mode == 3) {
			if (obj instanceof DataBlock) {
				int m = ((DataBlock)obj).mode;
				boolean equal = false, skip = false;
				// walk up the mode chain until mode 3 or the end (-1) is reached
				while (true) {
					if (m == 3) {
						equal = true;
						skip = true;
					} else if (m == -1) {
						skip = true;
					}
					if (skip) break;
					m = Actions.parentModes[m];
				}
				if (equal == true) {
					DataBlock other = (DataBlock)obj;
					return Engine.sameText(other, this);
				}
			}
			return false;
		} else {
			return super.equals(obj);
		}
	}
}
