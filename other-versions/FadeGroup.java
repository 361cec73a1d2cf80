import java.util.Vector;

public final class FadeGroup extends Ticker {
    public Vector children;
    /** Fractional part (16.16 fixed point) carried between scaled updates. */
    public int fraction;
    /** When set, updates are not passed on to the children. */
    public boolean active;
    /** Time scale in 16.16 fixed point; 65536 is normal speed. */
    public int scale;
    /** Accumulated local time. */
    public int offset;
    /** When set, null entries are removed from {@link #children} after the next update. */
    public boolean pendingRemoval;

    /**
     * Advances the local time by the scaled delta and passes it on to all children.
     *
     * @param time  replaced by the accumulated local time before it is passed on
     * @param delta elapsed time delta to add
     */
    public final void update(int time, int delta) {
        int count;
        boolean skip;

        skip = active || scale == 0;
        if (!skip) {
            if (scale != 65536) {
                int total = (int) (((long) (delta << 16) * (long) scale) >> 16) + fraction;
                delta = total >> 16;
                fraction = total - (delta << 16);
            }

            offset += delta;

            time = offset;
            count = children.size();
            for (int i = 0; i < children.size(); i++) {
                Ticker child = (Ticker) children.elementAt(i);
                if (child != null) {
                    // Children added during this pass receive no elapsed time.
                    if (i >= count) delta = 0;
                    child.update(time, delta);
                }
            }
        }

        if (pendingRemoval) {
            Vector v;

            v = children;
            for (int i = v.indexOf(null); i != -1; i = v.indexOf(null)) {
                v.setElementAt(v.elementAt(v.size() - 1), i);
                v.removeElementAt(v.size() - 1);
            }
            pendingRemoval = false;
        }
    }

    public FadeGroup() {
        this.scale = 65536;
        this.fraction = 0;
        this.children = new Vector(0, 32);
    }
}
