/**
 * Wraps a short array, samples, that Engine.assign fills from a source array, a start and a
 * length; equality is decided by Engine.packedEquals.
 */
public final class PackedBits {
    public short[] samples;

    public PackedBits() {
        Engine.assign(new short[]{0}, 0, 0, this);
    }

    public PackedBits(int value) {
        // The value is encoded into a 16-entry buffer, and encode's result n is passed as the
        // start with length 16 - n, so the kept entries run from buf[n] through buf[15].
        short[] buf = new short[16];
        int n = Engine.encode(buf, value);
        Engine.assign(buf, n, 16 - n, this);
    }

    public final boolean equals(Object o) {
        if (o instanceof PackedBits) {
            return Engine.packedEquals((PackedBits) o, this);
        }
        return false;
    }

    public PackedBits(PackedBits other) {
        // Copies from index 0 only as many entries as Engine.usedLength reports for the source.
        Engine.assign(other.samples, 0, Engine.usedLength(other.samples), this);
    }

    public PackedBits(PackedBits other, int start, int length) {
        Engine.assign(other.samples, start, length, this);
    }

    public PackedBits(short[] values) {
        Engine.assign(values, 0, Engine.usedLength(values), this);
    }

    public PackedBits(byte value) {
        short[] buf = new short[16];
        int n = Engine.encode(buf, value);
        Engine.assign(buf, n, 16 - n, this);
    }

    public PackedBits(short value) {
        short[] buf = new short[16];
        int n = Engine.encode(buf, value);
        Engine.assign(buf, n, 16 - n, this);
    }
}
