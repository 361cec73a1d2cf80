public final class GameLogic {

    /**
     * Signed money text: the magnitude is formatted as money and the sign put in front, so -1500
     * gives "-$1,500". Zero gets no sign.
     */
    public static Segment formatNumber(int value) {
        boolean negative = value < 0;
        if (negative) {
            value = -value;
        }
        Segment text = CityLogic.formatMoney(value);
        if (value != 0) {
            CityLogic.insertChar(0, (short) (negative ? 45 : 43), text);
        }
        return text;
    }

    /** Spaces, tabs, soft hyphens and line breaks separate words; charClass marks them with 8. */
    public static boolean isBlank(short ch, Actor text) {
        return ch != 0 && (charClass(ch) & 8) != 0;
    }

    /**
     * A stat of one of the three districts of a game. The game's own district in slots[2] stands in
     * for its index unless the progress flags of the player mark that slot; otherwise the district
     * is taken from slots[3].
     */
    public static int statAt(byte stat, int index, Actor game) {
        Actor progress = CityLogic.getLinkedC5(CityLogic.getCurrentPlayer());
        if ((Actor) game.slots[2] != null && index == CityLogic.getIndex((Actor) game.slots[2])
                && !((boolean[]) progress.slots[0])[CityLogic.getSlotIndex(index, progress)]) {
            return getSlot(stat, (Actor) game.slots[2]);
        }
        return getSlot(stat, ((Actor[]) game.slots[3])[index]);
    }

    /**
     * A cursor (kind 172) over the entry list of the given holder; nextEntry reads from it while
     * CityLogic.isBelowLimit holds.
     */
    public static Actor iterate(Actor list) {
        Actor cursor = new Actor(172);
        cursor.slots[0] = list;
        cursor.counters[0] = 0;
        return cursor;
    }

    /** Detaches and drops the holder of the previous text in slots[29]. */
    public static void clearText(Actor view) {
        if ((Actor) view.slots[29] != null) {
            CityLogic.setParent(null, (Actor) view.slots[29]);
            view.slots[29] = null;
        }
    }

    /** Queues a marker code on the marker's owner; the owner handles it on its next update. */
    public static void post(byte code, Marker marker) {
        marker.owner.flags[0] = code;
    }

    /**
     * The common fields of a leaf view: its header, then one byte whose bit 0 keeps the width and
     * bit 1 the height when a frame is applied.
     */
    public static void readSimple(Actor reader, Actor view) {
        CityLogic.readHeader(reader, view);
        byte keep = readByte(reader);
        view.flags[3] = (short) ((keep & 1) != 0 ? 1 : 0);
        view.flags[4] = (short) ((keep & 2) != 0 ? 1 : 0);
    }

    /**
     * Drops one reference to a resource entry. The last reference releases the package and clears
     * the entry's place in the registry, so the next lookup builds it again.
     */
    public static void release(Actor entry) {
        entry.counters[1] = entry.counters[1] - 1;
        if (entry.counters[1] > 0) {
            return;
        }
        Actor registry = (Actor) ((Actor) getRootNode().slots[10]).slots[4];
        int slot = CityLogic.extractBits(entry.counters[0], 32767, 0);
        Actor[] entries = (Actor[]) registry.slots[1];
        if (slot < entries.length && entries[slot] == entry) {
            entries[slot] = null;
        }
        Actor resource = (Actor) entry.slots[0];
        entry.slots[0] = null;
        if (resource != null) {
            resource.release();
        }
    }

    /**
     * Moves the current task of a level 14 marker on: the node's phase picks the next code. Other
     * markers only report whether the node has an active task.
     */
    public static boolean tryMove(Marker marker) {
        Actor node = getCurrentTarget();
        if (marker.level != 14) {
            return hasActiveChild(node);
        }
        boolean handled = false;
        if (hasActiveChild(node)) {
            if ((byte) node.flagOne == 2) {
                post((byte) 11, marker);
            } else if ((byte) node.flagOne == 3 || (byte) node.flagOne == 5) {
                updateState((Actor) CityLogic.getCurrentPlayer().slots[5]);
                post((byte) 15, marker);
            }
            handled = true;
        } else if ((byte) node.flagOne == 0) {
            post((byte) 13, marker);
            handled = true;
        } else if ((byte) node.flagOne == 4) {
            post((byte) 23, marker);
            handled = true;
        }
        return handled;
    }

    /** The balance in counters[0] is kept within 0..99999, as addFunds does for a player. */
    public static void addIncome(int amount, Actor account) {
        int total = account.counters[0] + amount;
        if (total > 99999) {
            total = 99999;
        }
        if (total < 0) {
            total = 0;
        }
        account.counters[0] = total;
    }

    /** A panel is ready once the child that resetPanel put in slots[5] is ready. */
    public static boolean hasPlayer(Actor panel) {
        return (Actor) panel.slots[5] != null && CityLogic.isPowered((Actor) panel.slots[5]);
    }

    /** The rank (0..6) of a city stat, as findRank counts it. */
    public static byte levelOf(byte stat, Actor city) {
        return findRank(stat, city);
    }
}
