public final class CityLogic {

    /**
     * Reads a string body of count characters, each a varshort, and ends it with the 0 terminator
     * the string helpers scan for.
     */
    public static short[] createFromShort(short count, Actor reader) {
        short[] chars = new short[count + 1];
        for (int i = 0; i < count; i++) {
            chars[i] = GameLogic.readVarShort(reader);
        }
        chars[count] = 0;
        return chars;
    }

    /**
     * Inserts one character before position index. The tail, terminator included, moves one place
     * to the right: inserting '$' at 0 into "12" gives "$12".
     */
    public static void insertChar(int index, short value, Segment seg) {
        int length = GameLogic.lengthOfString(seg.shorts);
        growBuffer(length + 1, seg);
        for (int i = length; i >= index; i--) {
            seg.shorts[i + 1] = seg.shorts[i];
        }
        seg.shorts[index] = value;
    }

    /** The open item of the current player is flushed before the widget state is handled. */
    public static void handleKeyRepeatMenu(Controller controller) {
        GameLogic.flushItem(getCurrentPlayer());
        handleState(controller);
    }

    /**
     * Tiles are numbered row * 3 + column (computeTileIndex), so the column of tile 7 is 1.
     */
    public static int findNeighbor(int index, Actor panel) {
        return index % 3;
    }

    /** True when the stat's current value has reached its target exactly. */
    public static boolean isNeighborOf(byte stat, Actor city) {
        int[] pair = ((int[][]) ((Actor) city.slots[3]).slots[3])[stat];
        return pair[0] == pair[1];
    }

    /**
     * Binds a scroll list to its content and scroll bar: the children of content become the list
     * entries, content is the view whose offsets scroll, and the first two children of bar are the
     * two indicators.
     */
    public static void arrangeCells(Actor content, Actor list, Actor bar) {
        short count = countChildren(content);
        if ((Actor[]) list.slots[4] == null || ((Actor[]) list.slots[4]).length < count) {
            list.slots[4] = new Actor[count];
        }
        for (int i = 0; i < count; i++) {
            ((Actor[]) list.slots[4])[i] = getAncestor(i, content);
        }
        list.counters[1] = count;
        list.slots[7] = content;
        list.slots[6] = getAncestor(0, bar);
        list.slots[5] = getAncestor(1, bar);
    }

    /** The id a resource entry was registered under, or the index of a city. */
    public static int getPlacedValue(Actor actor) {
        return actor.counters[0];
    }

    /** The city ticks only while the selected unit is not busy. */
    public static boolean isActiveCity(Actor actor) {
        return GameLogic.getSelectedUnit().state == 0;
    }

    /** Booleans are stored as one byte; any nonzero byte reads as true. */
    public static boolean readBoolean(Actor reader) {
        return GameLogic.readByte(reader) != 0;
    }

    /**
     * Reads a scroll list: the container fields, the two indicators and the view, the vertical
     * and centring flags, the entry count and capacity, one byte, then the entries.
     */
    public static void loadCityState(Actor reader, Actor list) {
        GameLogic.copyState(reader, list);
        list.slots[5] = (Actor) GameLogic.readValue((byte) 13, true, false, reader);
        list.slots[6] = (Actor) GameLogic.readValue((byte) 13, true, false, reader);
        list.slots[7] = (Actor) GameLogic.readValue((byte) 11, true, false, reader);
        list.flags[7] = (short) (readBoolean(reader) ? 1 : 0);
        list.flags[8] = (short) (readBoolean(reader) ? 1 : 0);
        list.counters[1] = GameLogic.readInt(reader);
        list.counters[0] = GameLogic.readInt(reader);
        list.flags[9] = GameLogic.readByte(reader);
        // The array is sized by the capacity, but only counters[1] entries follow in the stream.
        list.slots[4] = new Actor[list.counters[0]];
        for (int i = 0; i < list.counters[1]; i++) {
            ((Actor[]) list.slots[4])[i] = (Actor) GameLogic.readValue((byte) -58, true, false, reader);
        }
        arrangeChildren(list);
    }

    /**
     * CRC-32 (reflected, polynomial 0xEDB88320) of data[offset .. offset + length - 1]. The table
     * is built on every call.
     */
    public static long readRecordValue(byte[] data, int offset, int length) {
        long[] table = new long[256];
        for (int n = 0; n < 256; n++) {
            long entry = n;
            for (int k = 0; k < 8; k++) {
                if ((entry & 1) != 0) {
                    entry = 0xedb88320L ^ (entry >> 1);
                } else {
                    entry >>= 1;
                }
            }
            table[n] = entry;
        }
        long crc = 0xffffffffL;
        for (int i = offset; i < offset + length; i++) {
            crc = table[((int) (crc ^ data[i])) & 0xff] ^ (crc >> 8);
        }
        return crc ^ 0xffffffffL;
    }

    /** Detaches every child of the display chain that starts in slots[3]. */
    public static void releaseAllLinks(Actor actor) {
        Actor child = (Actor) actor.slots[3];
        while (child != null) {
            // The next link is read first, because detaching clears it.
            Actor next = (Actor) child.slots[0];
            setParent(null, child);
            child = next;
        }
    }

    public static boolean isSelectedMatch(Actor actor) {
        return actor == GameLogic.getCurrentTarget();
    }

    /** Zone and terrain pieces (kind 1) keep their footprint when something is built over them. */
    public static boolean isFlagged(Cell2 cell) {
        return cell.kind == 1;
    }

    /** Marks the size-by-size square ending at (x, y) again on the city's map in slots[4]. */
    public static void hitAt(int x, int y, int size, Actor city) {
        fillRegion(x, y, size, true, (Actor) city.slots[4]);
    }

    /** The entry under the cursor, or null when none covers the tile. */
    public static Cell2 getCellAt(int x, int y, Node node) {
        return findHit(x, y, getRoot(node.owner));
    }

    /** A cursor keeps walking only while it stands on an entry. */
    public static boolean canContinue(Node node) {
        return node.cell != null;
    }

    /** A group still has room while it holds fewer members than its capacity. */
    public static boolean hasSpareCapacity(Group group) {
        return group.count < group.capacity;
    }

    /** Sizes a text view to the measured width of its text, keeping its height. */
    public static void updateLayout(Actor view) {
        setSize((short) searchText((Segment) view.slots[2], (Path) view.slots[3]), getHeight(view), view);
    }
}
