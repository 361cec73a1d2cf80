import java.util.Vector;

public final class CityLogic {

    /**
     * Hangs child under parent in the display tree, taking it out of its old parent first. A
     * null parent only takes it out.
     */
    public static void attach(Actor parent, Actor child) {
        setParent(parent, child);
    }

    /**
     * Gives a kind 56 state the colour table its stream describes: count entries laid out in
     * columns. The table (kind 129) is built on first use and kept afterwards.
     */
    public static void configure(byte count, byte columns, Actor state) {
        Actor table = (Actor) state.slots[2];
        if (table == null) {
            table = new Actor(129);
            state.slots[2] = table;
        }
        table.counters[1] = count;
        table.flagOne = columns;
    }

    /** Takes a closed screen out of the display tree; its area is repainted on the way out. */
    public static void finish(Actor screen) {
        updateBounds(screen);
        setParent(null, screen);
    }

    /** The node's rectangle as {x, y, width, height}, a copy the caller may change. */
    public static short[] getBounds(Actor node) {
        short[] bounds = new short[4];
        bounds[0] = node.flags[0];
        bounds[1] = node.flags[1];
        bounds[2] = node.flags[2];
        bounds[3] = node.state;
        return bounds;
    }

    /**
     * The extent of a list's entries along its scroll axis (flags[7] set: vertical), measured
     * from the content origin to the far edge of the entry that reaches furthest.
     */
    public static short getContentSize(Actor list) {
        Actor[] items = (Actor[]) list.slots[4];
        int size = 0;
        for (int i = 0; i < list.counters[1]; i++) {
            Actor item = items[i];
            int end;
            if (list.flags[7] != 0) {
                end = item.flags[1] + item.state;
            } else {
                end = item.flags[0] + item.flags[2];
            }
            if (end > size) {
                size = end;
            }
        }
        return (short) size;
    }

    /** How far the content of a list is scrolled along its axis (the view in slots[7]). */
    public static short getScrollOffset(Actor list) {
        Actor view = (Actor) list.slots[7];
        if (list.flags[7] != 0) {
            return view.flags[6];
        }
        return view.flags[5];
    }

    /**
     * Scrolls the view of a list back by the given distances; alignScroll uses it to snap the
     * offset to whole rows.
     */
    public static void moveBy(int dx, int dy, Actor list) {
        GameLogic.offsetBy((short) -dx, (short) -dy, (Actor) list.slots[7]);
    }

    /**
     * Scrolls view so that child comes into sight: towards its far edge when forward is set,
     * towards its near edge otherwise.
     */
    public static void scrollToChild(Actor child, boolean forward, Actor view) {
        short[] offset = new short[2];
        computeOffset(offset, child, forward, view);
        GameLogic.offsetBy(offset[0], offset[1], view);
    }

    /** Ends a kinetic scroll: both velocities are cleared and the scroller leaves the tick list. */
    public static void stopScroll(Actor scroller) {
        scroller.counters[0] = 0;
        scroller.counters[1] = 0;
        hide(scroller);
    }

    /** Rate index of a district: the second value of its stat row (slots[3], kind 152). */
    public static int getRate(byte index, Actor district) {
        return ((int[][]) ((Actor) district.slots[3]).slots[3])[index][1];
    }

    public static void setRate(byte index, int value, Actor district) {
        ((int[][]) ((Actor) district.slots[3]).slots[3])[index][1] = value;
    }

    /** Puts the actor on the root node's tick list (kind 52 in slots[6]) unless it is there. */
    public static void show(Actor actor) {
        registerItem(actor);
    }

    /** Takes the actor off the root node's tick list. */
    public static void hide(Actor actor) {
        Actor list = (Actor) GameLogic.getRootNode().slots[6];
        ((Vector) list.slots[0]).removeElement(actor);
    }

    /** Stops an animation while its keyframes are rewritten; startAnimation puts it back on the tick list. */
    public static void resetAnimation(Actor animation) {
        hide(animation);
    }

    public static void startAnimation(Actor animation) {
        show(animation);
    }

    /**
     * Whether goal index is open for the district the actor belongs to: the owner chain is
     * followed up to the district (type 4), which keeps the open goals in its flags (slots[0]).
     */
    public static boolean isAvailable(byte index, Actor actor) {
        if (actor.type != 4) {
            return isAvailable(index, actor.getParent());
        }
        return ((boolean[]) actor.slots[0])[index];
    }

    /** The position of an item in a catalogue's flag arrays, or -1 past their end. */
    public static int indexOfItem(int item, Actor catalog) {
        if (item < 0 || item >= ((boolean[]) catalog.slots[0]).length) {
            return -1;
        }
        return item;
    }

    /** An entry is enabled while it is active (flags[7]), the state setActive keeps. */
    public static boolean isEnabled(Actor entry) {
        return entry.flags[7] != 0;
    }

    /** Gives a list entry its command code (flags[10]); code 0 disables it, any other enables it. */
    public static void setStatus(byte code, Actor entry) {
        setFlag10(code, entry);
        GameLogic.setActive(code != 0, entry);
    }

    /** Whether the list entry at index exists and can be chosen. */
    public static boolean isItemEnabled(Actor list, int index) {
        if (index < 0 || index >= list.counters[1]) {
            return false;
        }
        return isEnabled(((Actor[]) list.slots[4])[index]);
    }

    /** Whether the list has a current entry (counters[2]) that is still in range. */
    public static boolean hasSelection(Actor list) {
        return list.counters[2] >= 0 && list.counters[2] < list.counters[1];
    }

    /**
     * Grows the entry array of a list (slots[4]) to hold count entries; the entries already
     * there are kept.
     */
    public static void setItemCount(int count, Actor list) {
        Actor[] items = (Actor[]) list.slots[4];
        if (items != null && items.length >= count) {
            return;
        }
        Actor[] grown = new Actor[count];
        if (items != null) {
            System.arraycopy(items, 0, grown, 0, items.length);
        }
        list.slots[4] = grown;
    }

    /** A package (kind 7) is pending from the moment its load is requested until it is read. */
    public static boolean isPending(Actor pkg) {
        return pkg.state != 0 && !isLoaded(pkg);
    }

    /**
     * Gives an image node the frame set it draws (slots[3]), starting at frame 0, and repaints
     * it. Setting the same frame set again does nothing.
     */
    public static void setGraphic(Palette graphic, Actor node) {
        if ((Palette) node.slots[3] == graphic) {
            return;
        }
        updateBounds(node);
        node.slots[3] = graphic;
        node.counters[0] = 0;
        updateBounds(node);
    }

    /**
     * Packs a colour record: bit 24 marks it as used and the three bytes follow, the second
     * stored plus 3 and the third plus 1, as writeNode unpacks them.
     */
    public static int packColor(byte high, byte middle, byte low, boolean used) {
        int packed = 0;
        if (used) {
            packed = 0x1000000;
        }
        packed = mergeBits(packed, high, 0xff0000, 16);
        packed = mergeBits(packed, middle + 3, 65280, 8);
        packed = mergeBits(packed, low + 1, 255, 0);
        return packed;
    }

    /**
     * The screen on top of the display: the last child hung under the root node (slots[2] is
     * the tail of its child chain).
     */
    public static Actor getCurrentScreen() {
        return (Actor) GameLogic.getRootNode().slots[2];
    }

    /**
     * Shows the chosen entry in a preview panel: the panel's display node (slots[2]) takes the
     * entry's command code and is hung under the panel.
     */
    public static void showPreview(Actor entry, Actor preview) {
        Actor shown = (Actor) preview.slots[2];
        setFlag10((byte) entry.flags[10], shown);
        attach(preview, shown);
    }
}
