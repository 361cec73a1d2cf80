public final class CityLogic {

    /**
     * Copies count units of source from start into the segment, followed by a 0 terminator.
     */
    public static void setShorts(short[] source, int start, int count, Segment segment) {
        short[] text = new short[count + 1];
        System.arraycopy(source, start, text, 0, count);
        segment.shorts = text;
    }

    /**
     * Copies the whole zero-terminated source into the segment.
     */
    public static void setShorts(short[] source, Segment segment) {
        setShorts(source, 0, GameLogic.lengthOfString(source), segment);
    }

    /**
     * Two texts are the same when their units match up to and including the terminator.
     */
    public static boolean sameData(Segment a, Segment b) {
        short[] x = a.shorts;
        short[] y = b.shorts;
        int i = 0;
        while (x[i] == y[i]) {
            if (x[i] == 0) {
                return true;
            }
            ++i;
        }
        return false;
    }
}
