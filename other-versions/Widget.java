/**
 * Widget holds per-instance short and int fields and an object slot array, plus static counters,
 * buffers and a lookup table that all instances share. Its behaviour branches on kind. For kind
 * 187, both step and tick take the Widget at index 11 of this widget's slots and pass a code to
 * the Widget at index 4 of that object's slots. They then fetch the main screen and act on another
 * entry of the main screen's slot 11. tick returns at once for kind 50, and for any other kind it
 * calls updateChildren.
 */
public final class Widget {
    public static int nextId = 1;
    public static int[] tempInts = new int[2];
    public static int[] buffer2 = new int[8];
    public int cursor;
    public int count;
    public Object[] slots;
    public int state;
    public static boolean enabled = true;
    public short mode;
    public short width;
    public int size;
    public int index;
    public short kind;
    public static Widget instance;
    public short height;
    public int index2;
    public short dirty;
    public short flag;
    public static short[] buffer = new short[]{-1, -1, 190, 130, 102, -1, -1, 191, -1, -1, 144, 190, -1, -1, -1, -1, 58, -1, 79, -1, 194, -1, -1, 10, -1, 166, -1, -1, 123, 194, -1, 115, -1, 194, -1, 141, 10, 10, -1, -1, -1, -1, 79, 58, -1, -1, -1, 88, 163, -1, 144, 5, 33, -1, -1, 44, -1, 194, -1, -1, -1, 194, -1, -1, 42, -1, 42, -1, -1, -1, -1, -1, 163, -1, 48, -1, -1, -1, 42, 52, -1, -1, -1, 48, -1, -1, -1, -1, 42, -1, -1, 116, -1, -1, 165, 141, 144, -1, -1, 5, -1, 93, 174, 162, -1, 192, 58, 189, 48, 193, 10, -1, -1, -1, -1, 12, 97, -1, 162, -1, -1, -1, 165, -1, 193, -1, -1, -1, -1, 141, 194, 97, 141, 58, 42, 110, 144, -1, 194, 97, -1, 194, -1, 51, 190, 174, -1, 109, 48, 10, 96, 5, 127, 194, -1, -1, -1, -1, -1, 48, 156, -1, 194, 190, 174, 33, -1, -1, 193, 23, -1, -1, 18, -1, 10, 193, 154, 10, -1, -1, -1, 18, 162, 174, -1, 144, -1, 50, 44, 70, 97, 33, 42, -1, -1, 193, -1, -1, -1, 193, 58};

    public final void step() {
        // For any kind other than 187, step does nothing.
        if (this.kind == 187) {
            // The casts require slots[11] to be a Widget whose own slots[4] is a Widget, or the
            // cast throws ClassCastException.
            Widget target = (Widget) (((Widget) this.slots[11]).slots[4]);
            target.handleCode(-46);
            Widget mainScreen = Widget.getMainScreen();
            // Entry 3 of the main screen's slot 11 must be a Widget array, which is passed whole
            // to refreshAll.
            refreshAll((Widget[]) (((Widget) mainScreen.slots[11]).slots[3]));
        }
    }

    private void tick() {
        Widget mainScreen;
        Widget target;
        switch (this.kind) {
            case 50:
                return;
            case 187:
                target = (Widget) (((Widget) this.slots[11]).slots[4]);
                // This passes -47, where step passes -46 on the same target.
                target.handleCode(-47);
                mainScreen = Widget.getMainScreen();
                // target is reused to hold entry 9 of the main screen's slot 11.
                target = (Widget) (((Widget) mainScreen.slots[11]).slots[9]);
                target.detachNode();
                return;
            default:
                // Every kind except 50 and 187 reaches this call, including the kinds that step
                // ignores.
                this.updateChildren();
        }
    }

    private void reset2() {
        // Only state is cleared, and the other fields keep their values.
        this.state = 0;
    }
}
