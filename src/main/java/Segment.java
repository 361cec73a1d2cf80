/**
 * Holds a run of shorts set through CityLogic.setShorts, or an int array with an offset, tagged by
 * flags. The numeric constructors format a value into the tail of a 16-short buffer and keep only
 * the written part. The copy constructors take all of another segment's shorts, or a slice of
 * them.
 */
public final class Segment {
	public short[] shorts;
	public int[] values;

	public int offset;
	public int count;

	public byte flags;

	/**
	 * Flags 3 starts from a one-element short array with length 0; other flags get offset 32 and
	 * no values.
	 */
	public Segment(int i) {
		flags = (byte) i;
		if (i == 3) {
			CityLogic.setShorts(new short[1], 0, 0, this);
			return;
		}
		offset = 32;
		values = null;
	}

	public final boolean equals(Object o) {
		// Other flags fall back to Object identity equality.
		if (flags != 3) {
			return super.equals(o);
		}
		if (o instanceof Segment) {
			Segment segment = (Segment) o;
			byte f = segment.flags;
			byte[] buf = CityLogic.byteBuffer;
			boolean matched;
			// follow the chain of flags until it reaches 3 (match) or -1 (end)
			for (;;) {
				if (f == 3) {
					matched = true;
				} else if (f == -1) {
					matched = false;
				} else {
					f = buf[f];
					continue;
				}
				if (matched) {
					// Contents are compared only when the other segment's chain reaches 3.
					return CityLogic.segmentsEqual((Segment) o, this);
				}
				return false;
			}
		}

		return false;
	}

	public Segment(int i, int offset, int j) {
		flags = (byte) j;
		values = null;
		this.offset = offset;
		// A size of 0 leaves values null.
		if (i != 0) {
			values = new int[i];
		}
	}

	public Segment(Segment segment, int f) {
		flags = (byte) f;
		CityLogic.setShorts(segment.shorts, 0, GameLogic.lengthOfString(segment.shorts), this);
	}

	public Segment(Segment segment, int i, int j, int f) {
		flags = (byte) f;
		CityLogic.setShorts(segment.shorts, i, j, this);
	}

	public Segment(short[] buffer, int type) {
		flags = (byte) type;
		CityLogic.setShorts(buffer, 0, GameLogic.lengthOfString(buffer), this);
	}

	public Segment(int value, int type) {
		flags = (byte) type;
		short[] buffer = new short[16];
		int j = GameLogic.formatInt(buffer, value);
		// formatInt returns the start index, so the written part runs to the end of the buffer.
		// Example: start 13 keeps 3 shorts.
		int k = 16 - j;
		CityLogic.setShorts(buffer, j, k, this);
	}

	public Segment(byte b, int type) {
		flags = (byte) type;
		short[] buffer = new short[16];
		int j = GameLogic.formatInt(buffer, b);
		int k = 16 - j;
		CityLogic.setShorts(buffer, j, k, this);
	}

	public Segment(short word, int type) {
		flags = (byte) type;
		short[] buffer = new short[16];
		int j = GameLogic.formatInt(buffer, word);
		int k = 16 - j;
		CityLogic.setShorts(buffer, j, k, this);
	}

}
