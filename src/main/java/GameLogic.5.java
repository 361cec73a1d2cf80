import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameLogic {

    /**
     * Actors other than type 4 pass the change on to their owner. The result is clamped to
     * -100..100: 90 plus 20 stores 100.
     */
    final public static void adjustValue(byte slot, int amount, Actor actor) {
        if (actor.type != 4) {
            adjustValue(slot, amount, actor.getParent());
            return;
        }

        int value = ((int[]) actor.slots[9])[slot] + amount;
        if (value < -100) {
            value = -100;
        } else if (value > 100) {
            value = 100;
        }
        ((int[]) actor.slots[9])[slot] = value;
    }

    /**
     * Two-party lock in the style of Peterson's algorithm, with a hold count per thread. The game
     * thread uses index 1 and every other thread shares index 0. A thread that already holds the
     * lock only raises its count and does not wait.
     */
    public static final void acquireLock() {
        Thread current = Thread.currentThread();
        int other;
        int self = current == CityLogic.mainGame.gameThread ? 1 : 0;
        if (CityLogic.tileFlags[self] <= 0) {
            other = current == CityLogic.mainGame.gameThread ? 0 : 1;
            // The own flag has to be raised before the turn is handed to the other side. With
            // these two steps swapped, both threads could pass the wait loop at once.
            CityLogic.tileFlags[self] = 1;
            CityLogic.counter = other;
            // Wait until the other thread has released the lock or handed over the turn
            while (CityLogic.tileFlags[other] > 0 && CityLogic.counter != self) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException interruptedexception) {
                }
            }
        } else {
            CityLogic.tileFlags[self]++;
        }
    }
    
    public static int findSlotIndex(Actor actor, int value) {
		for (int i = 0, count = actor.counters[1]; i < count; i++) {
			Actor slot = CityLogic.getChildAt(i, actor);
			// Only the low byte of flags[10] is compared, as a signed value. A stored 200 compares
			// equal to -56, so value should lie in -128..127.
			if ((byte) slot.flags[10] == value) {
				return i;
			}
		}
		return -1;
	}
    
    final public static void applyChain(byte b, Actor actor) {
        // Types 18 and 111 forward to a linked actor until some other type is reached.
        switch (actor.type) {
            case 18: // '\022'
                applyChain(b, (Actor) actor.slots[6]);
                return;

            case 111: // 'o'
                applyChain(b, (Actor) actor.slots[0]);
                return;
        }
        CityLogic.applyTo(b, actor);
        CityLogic.propagate(b, actor);
    }
    
    final public static boolean allChildrenReady(Actor actor1) {
        for (int i = 0; i < actor1.counters[0]; i++) {
            if (!CityLogic.isLoaded(((Actor[]) actor1.slots[6])[i])) {
                return false;
            }
        }
        // With no children, the result depends only on slot 7, which must be present and ready.
        if ((Actor) actor1.slots[7] == null) {
            return false;
        } else if (CityLogic.isLoaded((Actor) actor1.slots[7])) {
            return true;
        } else {
            return false;
        }
    }  

    public final static int sumEntryCost(byte b, Actor actor) {
        int sum = 0;
        Actor rootNode = queryByKey(b, actor);
        // Consumes the root node's cursor. Each entry adds its remaining cost, column 7 of its
        // row in the owner's table minus what was already paid, and the cursor is left at the end.
        while (CityLogic.isBelowLimit(rootNode)) {
            Cell2 cell = nextEntry(rootNode);
            sum += (CityLogic.getStoredValue(cell.type, 7, cell.owner) - cell.paid);
        }
        return sum;
    }   

    final public static int getValueInt(int index, Unit unit) {
        return ((Segment) getObject(0, (Actor) unit.actor.slots[0])).values[index];
    }    

    final public static String charsToString(Segment info) {
        int len = lengthOfString(info.shorts);
        int bindex = 0;
        char[] charr = new char[len];
        for (int cindex = 0; cindex < len; cindex++) {
            charr[cindex] = (char) info.shorts[bindex++];
        }
        return new String(charr);
    }   

    final public static boolean isPlayerStarted(Actor actor) {
        Actor player = (Actor) actor.slots[0];
        // Returns before taking the lock when there is no player actor or no media player in its
        // slot 2.
        if (player == null || ((Player) player.slots[2]) == null) {
            return false;
        }
        acquireLock();
    
        // 400 is Player.STARTED.
        boolean result
                = ((player != null && getPlayerState(player) == 400)) ? true : false;        
        CityLogic.decrementCounter();
        return result;
    }    

    final public static void setCorner(short x, short y, Actor actor) {
        // Invalidated both before and after the change, so invalidate sees the old bounds as well
        // as the new ones.
        CityLogic.invalidate(actor);
        // Width and height are stored as inclusive extents from the top-left corner: left 3 and x
        // 7 give width 5.
        actor.flags[2] = (short) ((x + 1) - actor.flags[0]);
        actor.state = (short) ((y + 1) - actor.flags[1]);
        refreshIfChanged(actor);
        CityLogic.invalidate(actor);
    }

    final public static void resetTimer() {
        ((Actor) ((Actor) getRootNode().slots[10]).slots[2]).flagOne = 10; // 0xa
    }

    /**
     * The first flagOne entries of slots[1] must be sorted ascending by counters[0], compared as
     * signed ints. Returns the index of a match, or -1.
     */
    final public static int binarySearch(short high, short low, Actor actor) {
        // Packs high into bits 16–31 and low into bits 0–15. Low is masked so that a negative low
        // does not spill into the upper half: high 1 and low -1 give 0x0001FFFF, which is 131071.
        int key = ((int) high << 16 & 0xffff0000) | ((int) low & 0xffff);
        int l = 0;
        int h = actor.flagOne - 1;
        while (l <= h) {
            int mid = (l + h) >> 1;
            int midVal = ((Actor[]) actor.slots[1])[mid].counters[0];
            if (key == midVal) {
                return mid;
            }
            if (key < midVal) {
                h = mid - 1;
            } else {
                l = mid + 1;
            }
        }
        return -1;
    }

    final private static void loadPointers(Actor struct,
            Path data) {
        data.actor = (Actor) readValue((byte) -90, true, false, struct);
        data.palette = (Palette) readValue((byte) 5, true, false, struct);
        // instanceof is false for a null source, so the palette colors are replaced only when a
        // source of kind 164 was found.
        if (data.actor instanceof Actor) {
            if (isInChain(((Actor) data.actor).type, (short) 164)) {
                data.palette.frames = (short[]) (data.actor.slots[2]);
            }
        }
    }    

    final public static boolean isEnabled() {
        Actor state = getRootNode();

        return ((Actor) ((Actor) state.slots[10]).slots[9]).flagOne != 0;
    }

    final public static Actor getCurrentState() {
        Actor state = getRootNode();
 
        return (Actor) ((Actor) ((Actor) state.slots[10]).slots[5]).slots[1];
    }    

    final public static void setParentLink(Actor actor1, Actor actor0) {
        switch (actor0.type) {
            default:
                actor0.slots[3] = actor1;
                break;

            case 111: // 'o'
                setParentLink(actor1, (Actor) actor0.slots[1]);
                break;

            case 81: // 'Q'
                actor0.slots[6] = actor1;
                break;
        }
    }

    final public static void updateVisibility(boolean flag, Actor actor) {
        // Acts only when flags[7] is set and the shown state actually changes. Event -125 carries
        // the new state as 0 or 1.
        if (actor.flags[7] != 0 && (flag ? 1 : 0) != actor.flags[8]) {
            CityLogic.setFlag(flag, actor);
            dispatchEvent(actor, -125, (flag ? 1 : 0), actor);
        }
    }    

    final public static void attachChild(Actor parent, Actor child, Actor actor) {
        CityLogic.markDirty(getRootNode());
        actor.slots[1] = parent;
        actor.slots[3] = child;
        actor.slots[0] = null;
        CityLogic.registerItem((Actor) actor.slots[4]);
        if (child != null) {
            setEnabledIndex(1, child);
        }
    }

    final public static int mixBits(int a, int b) {
        int scale = (a & 0x80000000) != 0 ? 5 : 1;
        // The masks select bits 15–29 (1073709056) and bits 0–14 (32767). The upper field receives
        // b times scale, which is 5 when bit 31 of a is set and 1 otherwise. The lower field
        // receives b.
        int p1h = CityLogic.extractBits(a, 1073709056, 15);
        int p1l = CityLogic.extractBits(a, 32767, 0);
        int p1 = CityLogic.mergeBits(CityLogic.mergeBits(a, p1h + (b * scale * 1), 1073709056, 15),
                p1l + b, 32767, 0);
        return p1;
    }   

    final public static void refresh(Actor actor) {
        CityLogic.markDirty((Actor) actor.slots[1]);
        if (actor.state != 0) {
            actor.reset();
            if ((Actor) actor.slots[1] != null) {
                CityLogic.registerItem((Actor) actor.slots[1]);
            }
        }
    }

    final public static boolean isBelowLimit(byte b, Actor actor) {
        int[] arr = ((int[][]) ((Actor) actor.slots[3]).slots[3])[b];
        if (arr[0] < arr[1]) {
            return true;
        }
        return false;
    }

    final public static void refreshIfChanged(Actor actor) {
        if (actor.type != 61) {
            return;
        } else {
            // Only type 61 actors with flags[3] set are rewrapped, and only when flags[8] no longer
            // matches their width.
            if (actor.flags[3] == 0 || actor.flags[8] == CityLogic.getWidth(actor)) {
                return;
            } else {
                wrapText(actor);
                return;
            }
        }
    }

    final public static void appendByte(byte value, Actor actor) {
        int count = actor.counters[1];
        // flagOne is raised only when the stored byte actually changes, while the write position
        // advances in every case. slots[0] needs room at index counters[1].
        if (((byte[]) actor.slots[0])[count] != value) {
            ((byte[]) actor.slots[0])[count] = value;
            actor.flagOne = 1;
        }
        actor.counters[1] = count + 1;
    }
    
    final public static byte getHeaderByte(Actor actor) {
        if (actor.type != 164) {
            return getHeaderByte(((Path) actor.slots[3]).actor);
        }
        return ((byte[]) actor.slots[0])[16];
    }
    
    /**
     * Returns the length of the byte array associated with <b>actor</b>.
     * @param actor a "null" <b>Actor</b> is NOT valid.
     * @return counters[0] if actor is of type "33"; otherwise the length of its byte array,
     * or 0 if that array is null.
     */
    final public static int getLength(Actor actor) {
        return actor.type != 33 ? (((byte[]) actor.slots[0]) == null ? 0 : ((byte[]) actor.slots[0]).length) : actor.counters[0];
    }    

    final private static int scaleByMode(int value, int base, Cell cell) {
        // Mode 1 doubles both terms: value 3 and base 2 give 11 in other modes and 22 in mode 1.
        return cell.mode != 1 ? value * 1 + base * 4 : value * 2 + base * 8;
    }

    final public static void setStatus(short value, Actor actor) {
        if (actor.type != 127) {
            actor.state = value;
            return;
        }

        // Type 127 keeps only statuses that indexOfStatus finds. Any other value falls back to 3.
        if (CityLogic.indexOfShort(value, actor) != -1) {            
            actor.flagOne = value;
            return;
        }
        actor.flagOne = 3;
    }

    final private static boolean fitsCapacity(Actor actor) {
        return getLength(CityLogic.getChildAt(0, (Actor) actor.slots[5])) <= CityLogic.getLevel((Actor) actor.slots[5]);
    }

    /**
     * Keeps counters[0] within 0..99999: 99990 plus 20 stores 99999, and 5 minus 10 stores 0.
     */
    final public static void addClamped(int amount, Actor actor) {
        int min;
        int corrected = amount + actor.counters[0];
        min = 99999 < corrected ? 99999 : corrected;
        actor.counters[0] = (0 < min ? min : 0);
    }

    final public static void setRect(short x, short y, short w, short h, Actor actor) {
        CityLogic.invalidate(actor);
        actor.flags[0] = (short) x;
        actor.flags[1] = (short) y;
        actor.flags[2] = (short) w;
        actor.state = (short) h;
        refreshIfChanged(actor);
        CityLogic.invalidate(actor);
    }

    final public static void setActive2(boolean flag, Actor actor) {
        if (actor.type != 82) {
            CityLogic.getCanvas().flagOne = (short) (flag ? 1 : 0);
            if (flag) {
                setRunning(false, CityLogic.getCanvas());
            }
            return;
        }
        setActive2(flag, (Actor) actor.slots[0]);
    }

    final public static int getKindCode(Cell2 cell) {
        // Kind 2 maps to -1. Kind 1 maps codes 8–9, 10–11 and 12–13 to 2, 3 and 4, and any other
        // code to 1. All other kinds take the footprint side from their row in the owner's table.
        switch (cell.kind) {
            case 2: // '\002'
                return -1;

            case 1: // '\001'
                switch (cell.type) {
                    case 8: // '\b'
                    case 9: // '\t'
                        return 2;

                    case 10: // '\n'
                    case 11: // '\013'
                        return 3;

                    case 12: // '\f'
                    case 13: // '\r'
                        return 4;
                }
                return 1;
        }
        return getSize(cell.type, cell.owner);
    }    

    final private static int copyBytes(Actor actor0, int length,
            byte[] buffer, int offset) {
        readFully(buffer, offset, length, (Actor) actor0.slots[1]);
        // Returns the offset just past the copied bytes, so calls can be chained: offset 4 and
        // length 10 return 14.
        return offset + length;
    }   

    final public static boolean isTypeSupported(Actor actor) {
        final byte marker = getMarkerKind((Marker) actor.slots[3]);

        switch (marker) {
            // Accepted kinds are 3, 4, 6, 8 to 17, 19 to 23 and 25 to 27.
            case 3:
            case 4:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 16:
            case 25:
            case 26:
            case 27:
                return true;
        }
        return false;
    }
  

    /**
     * Removes the node holding the specified entry from the linked list stored in slot 0.
     * @param cell
     *  The entry whose node is removed from the linked list.
     * @param item
     *  The holder of the linked list.
     */
    final public static void removeNode(Cell2 cell, Actor item) {

        ListNode previous = null;
        ListNode node = null;

        // Nodes are matched by identity with cell, and only the first match is removed.
        for (node = (ListNode) item.slots[0]; node != null && node.value != cell; node = node.next) {
            previous = node;
        }
        // The entry must be in the list, since node is dereferenced here.
        ListNode nextNode = node.next;
        if (previous == null) {
            item.slots[0] = nextNode;
            return;
        }
        previous.next = nextNode;
    }

    final public static void releaseBuffer(Actor item) {
        CityLogic.flushTarget(((Path) item.slots[0]).actor);
        attachPlayer((Path) null, ((Path) item.slots[0]).actor);
    }

    final public static int getMetric(Unit unit) {
        return unit.mode == 1 ? getValueInt(isPrimary(unit) ? 29 : 30, unit) : getValueInt(16, unit);
    }

    final private static void addToShorts(int offset0, int offset1, short[] array) {
        // Compound assignment narrows to short without a check, so 32767 plus 1 becomes -32768.
        array[0] += offset0;
        array[1] += offset1;
    }

    final public static void shiftRange(Actor start, Actor end, int remaining) {
        Actor current = start;
        int steps = remaining;
        Actor saved = null;

        if (start == end) {
            return;
        }

        // A non-positive remaining deselects current and steps forward. A non-negative one moves
        // end forward and reselects the old end after the recursive call. With 0, both happen. The
        // recursion stops when start and end coincide.
        if (remaining <= 0) {
            setActive(false, current);
            current = current.getParent();
            if (current == end) {
                setActive(true, end);
            }
            steps++;
        }

        if (remaining >= 0) {
            saved = end;
            end = end.getParent();
            steps--;
        }

        shiftRange(current, end, steps);

        if (saved != null) {
            setActive(true, saved);
        }
    }

    final public static Actor findMatching(Actor[] actors, int count, Segment segment, Actor actor) {
        for (int index = 0; index < count; index++) {
            if (actors[index] != null) {
                if (CityLogic.segmentsEqual(segment, (Segment) actors[index].slots[1])) {
                    return actors[index];
                }
            }
        }        
        return null;
    }

    final public static boolean isFlagSet(Actor actor) {
        final byte markerType = getMarkerKind((Marker) actor.slots[3]);
        final byte sub = getMarkerKind((Marker) actor.slots[3]);
        // markerType and sub read the same value. The result is true for kinds 1, 2, 7 and 24.
        boolean flag = (sub == 2 || sub == 7 || sub == 24);

        if (!flag && markerType != 1) {
            return false;
        }
        return true;
    }

    final public static int getRank(Actor actor) {
        return hasUpgrade(actor) ? getStat(27, actor) : getStat(26, actor);
    }

    final public static void initSettings(Actor actor) {
        setOption(11, false, (Actor) ((Actor) getRootNode().slots[10]).slots[9]);
        actor.counters[6] = 44000; // 0xabe0
    }

    final public static boolean canPlayNow(Actor actor) {
        return (Actor) ((Actor) actor.slots[5]).slots[2] != null && CityLogic.canPlay();
    }

    final public static int scaleValue(int value, int base) {
        // Multiplying by 910 and shifting by 16 scales by about 1/72, truncating. For value 10 and
        // base 5: (20 + 80) * 910 = 91000, and 91000 >> 16 is 1. The product stays within int only
        // while base * 4 + value * 8 is below about 2.36 million.
        return (base * 4 + value * 8) * 910 >> 16;
    }

    final public static void offsetBy(short offsetX, short offsetY, Actor actor) {
        actor.flags[5] += offsetX;
        actor.flags[6] += offsetY;
        CityLogic.invalidate(actor);
    }   

    final public static void toggleState(Actor actor) {
        if (CityLogic.isSelected((Actor) actor.slots[19])) {
            // Only switches from slot 19 to slot 20. When slot 19 is already hidden, nothing
            // changes.
            CityLogic.refreshState(false, (Actor) actor.slots[19]);
            CityLogic.refreshState(true, (Actor) actor.slots[20]);
            actor.flags[8] = 1;
        }
    }

    final public static void setTarget(short value, Actor actor) {
        Actor parent = CityLogic.getChildAt(0, (Actor) actor.slots[5]);
        CityLogic.setPosition(value, CityLogic.getPosition(actor), parent);
        onTargetChanged(actor);
    }

    final public static void addAt(byte b, int i, Actor actor) {
        if (actor.type != 4) {
            addAt(b, i, actor.getParent());
            return;
        } else {
            setLevel(b, i, (Actor) actor.slots[3]);
            return;
        }
    }    

    final public static Cell2 nextEntry(Actor actor) {
        Actor item = (Actor) actor.slots[0];
        Cell2 cell = ((Cell2[]) item.slots[1])[actor.counters[0]];
        advanceRuleCursor(actor);
        return cell;
    }

    final public static int getStat(int offset, Actor actor) {
        return ((Segment) getObject(0, (Actor) actor.slots[1])).values[offset];
    }

    final public static void attachToParent(Controller controller) {
        Actor data = controller.model;
        Actor parent = CityLogic.resolveParent(controller.parent);
        CityLogic.attach(parent.type != 18 ? parent.next() : (Actor) parent.slots[12], data);
        controller.phase = 3;
    }

    final public static void releaseCounter(Actor actor) {
        if (actor.type != 172) {
            resetState(false, actor);
        } else {
            actor.slots[0] = null;
            actor.counters[0] = -1;
        }
    }

    final public static void setChildVisible(boolean flag, Actor actor) {
        switch (actor.type) {
            case 21: // '\025'
                CityLogic.refreshState(flag, ((Actor[]) actor.slots[2])[1]);
                return;
        }
        setChildVisible(flag, (Actor) actor.slots[1]);
    }

    final public static boolean isEmptyState(Actor actor) {
        switch (actor.type) {
            case 73: // 'I'
                if (actor.counters[0] < 0) {
                    return true;
                }
                return false;
        }
        if (actor.counters[2] < 0) {
            return true;
        }
        return false;
    }

    final public static byte[] readBytes(int numToRead, Actor actor) {
        // A negative numToRead throws NegativeArraySizeException.
        byte retVal[] = new byte[numToRead];
        readFully(retVal, 0, numToRead, (Actor) actor.slots[1]);
        return retVal;
    }

    final public static void initWithChild(int i, int j, Actor actor) {
        CityLogic.initBuffer(i, j, actor);
        actor.state = 1;
        actor.slots[9] = new Actor(actor, 170);
        CityLogic.addChild((Actor) actor.slots[9], actor);
    }   

    final public static void setFlag(boolean value, Actor actor) {
        // flagOne becomes 1 when value differs from the current state. Once it is 1 it stays 1
        // here whatever value is passed; only other code clears it.
        actor.flagOne = (short) ((actor.state != (short) (value ? 1 : 0) || actor.flagOne != 0) ? 1 : 0);
        actor.state = (short) (value ? 1 : 0);
    }

    final public static boolean hasKnownTier(Controller controller) {
        final boolean check1 = 0 != controller.tier ? ((1 == controller.tier) ? true : false) : false;

        // True exactly for tiers 0, 1 and 2.
        if (0 == controller.tier || check1 || 2 == controller.tier) {
            return true;
        }
        return false;
    }

    final public static void resetIndices(Actor item) {
        if (item.type != 149) {
            item.counters[1] = -1;
            item.counters[2] = -1;
            return;
        } else {
            resetIndices((Actor) item.slots[6]);
        }
    }

    final public static void initList(boolean flag, Actor actor) {
        CityLogic.resetList(actor);
        actor.slots[6] = new Segment(3);
        CityLogic.addChild(new Actor(158), actor);
        actor.flags[7] = (short) (flag ? 1 : 0);
    }    

    private static void updateChain(Actor actor2, Actor actor1) {
        copyState(actor2, actor1);
        CityLogic.arrangeChildren((Actor) actor1.slots[10]);
        final Actor subChild = (Actor) actor1.slots[11];
        setChildVisible(CityLogic.isOverCapacity((Actor) actor1.slots[10]), subChild);
    }

    /**
     * With flag set, the store named by segment is deleted and recreated, so it holds only the new
     * record; sz -1 writes the whole buffer. Without flag, the most recently added record is read.
     * Every failure, including a missing store, is swallowed, and the given buffer is then
     * returned unchanged.
     */
    public final static byte[] accessRecord(Segment segment, byte[] buffer, int sz, boolean flag) {
        byte[] retVal = buffer;
        RecordStore rs = null;
        final String key = charsToString(segment);
        if (flag) {
            try {
                RecordStore.deleteRecordStore(key);
            } catch (Throwable t) {
            }
        }
        try {
            // Open record store
            try {
                rs = RecordStore.openRecordStore(key, flag);
                if (flag) {
                    int len = -1 != sz ? sz : buffer.length;
                    rs.addRecord(buffer, 0, len);
                } else {
                    // Record IDs rise by one starting from 1, so the next ID minus one is the ID
                    // of the last added record, as long as that record has not been deleted.
                    retVal = rs.getRecord(rs.getNextRecordID() - 1);
                }

            } catch (Throwable t) {
            }

            // Close record store
            try {
                if (null != rs) {
                    rs.closeRecordStore();
                }
            } catch (Throwable t) {
                // Do nothing
            }
        } catch (Throwable t) {
        }
        return retVal;
    }

    final public static void activateIfIdle(Actor actor) {
        if (!CityLogic.isSelected((Actor) actor.slots[0])) {
            CityLogic.refreshState(true, (Actor) actor.slots[0]);
            CityLogic.refreshView((Actor) actor.slots[1]);
        }
    }

    final public static void deactivateIfActive(Actor actor) {
        if (CityLogic.isSelected((Actor) actor.slots[0])) {
            CityLogic.refreshState(false, (Actor) actor.slots[0]);
            CityLogic.refreshView((Actor) actor.slots[1]);
        }
    }

    final public static boolean isPlaying(int sound) {
        return CityLogic.isSoundPlaying(sound, (Context) ((Actor) getRootNode().slots[10]).slots[11]);
    }

    final public static void resetSlot(Actor actor) {
        // Exactly one of the three models is shown, the one at counters[0]. A value outside 0..2
        // hides all three.
        for (int i = 0; i < 3; i++) {
            final Actor model = ((Actor[]) actor.slots[16])[i];
            final boolean convert = i == actor.counters[0];
            CityLogic.refreshState(convert, model);
        }
    }

    final public static Actor getActiveEntries(Actor actor) {
        CityLogic.attachLayout((Condition) actor.slots[3], actor, (Actor) actor.slots[0]);
        return (Actor) actor.slots[0];
    }

    final public static boolean hasAnyKind(byte b, Actor actor) {
        if (CityLogic.matchesValue(b, (byte) 3, actor)
                || CityLogic.matchesValue(b, (byte) 5, actor)
                || CityLogic.matchesValue(b, (byte) 4, actor)) {
            return true;
        }
        return false;
    }

    final public static void setHead(Actor actor1, Actor actor0) {
        if (actor0.type != 3) {
            actor0.slots[0] = actor1;
            return;
        } else {
            setHead(actor1, (Actor) actor0.slots[1]);
            return;
        }
    }

    final public static void setLinkedValue(int i, Actor actor) {
        if (actor.type != 181) {
            setLinkedValue(i, (Actor) actor.slots[3]);
            return;
        } else {
            actor.counters[3] = i;
            return;
        }
    }

    final public static Actor getEntries(Actor actor) {
        CityLogic.attachLayout((Condition) actor.slots[2], actor, (Actor) actor.slots[0]);
        return (Actor) actor.slots[0];
    }

    final public static void finishUpdate(Actor actor) {
        if (CityLogic.hasPending((Actor) actor.slots[9])) {
            processPending((Actor) actor.slots[9]);
        }
        CityLogic.finish(actor);
    }

    final private static Actor advanceStep(Actor actor) {
        CityLogic.attachLayout((Condition) actor.slots[6], actor, (Actor) actor.slots[0]);
        return (Actor) actor.slots[0];
    }

    final public static boolean isReadyKind(Actor actor) {
        return ((byte) actor.flags[0] != 4 || actor.slots[4] == null || !CityLogic.isLoaded((Actor) actor.slots[4])) ? false : true;
    }

    final public static boolean isFlagged(Actor actor) {
        if (actor.type != 67) {
            return isFlagged((Actor) actor.slots[0]);
        } else {
            return actor.flags[7] != 0;
        }
    }

    final public static void setPrimaryCount(int i, Actor actor) {
        if (actor.type != 149) {
            actor.counters[0] = i;
            return;
        } else {
            setPrimaryCount(i, (Actor) actor.slots[6]);
            return;
        }
    }

    final public static Actor getSharedNode() {
        Actor actor = CityLogic.cursor;
        // Created on first use and reused afterwards.
        if ((Actor) actor.slots[1] == null) {
            actor.slots[1] = new Actor(12);
        }
        return (Actor) actor.slots[1];
    }

    final public static short getDisplayValue(Actor actor) {
        return actor.flags[7] != 0 ? CityLogic.getHeight((Actor) actor.slots[7]) : CityLogic.getWidth((Actor) actor.slots[7]);
    }

    final public static int getTotalCost(Actor actor) {
        final int i0 = getStat(7, actor);
        int result = i0;
        // Upgraded actors cost stat 7 plus stat 8.
        if (hasUpgrade(actor)) {
            return i0 + getStat(8, actor);
        }
        return result;
    }

    final public static void applyAt(byte b, int i, int j, Actor actor) {
        CityLogic.placeItem(b, i, j, true, (Actor) actor.slots[1]);
    }    

    final public static void applyUnit(Unit unit) {
        if (isActiveUnit(unit)) {
           CityLogic.updateTile(unit.column, unit.row, getCurrentState());
        }
    }

    final public static int getBonus(Unit unit) {
        if (unit.mode != 1) {
            return 0;
        }
        return 0 + unit.value;
    }

    final public static boolean fitsAt(int i, int j, Cell2 cell) {
        if (isInRange(i, j)) {
            // Checks the anchor and also the cell size - 1 lower on both axes: size 3 at (5, 5)
            // also checks (3, 3).
            if (getKindCode(cell) == 1 || isInRange(i - getKindCode(cell) + 1, j - getKindCode(cell) + 1)) {
                return true;
            }
        }
        return false;
    }

    final public static int getFrameIndex(Controller controller) {
        if (controller.type2 != 3) {
            // type2 3 always gives 59. Otherwise the result is 59 for an advanced faction and 55
            // for any other.
            final boolean check = CityLogic.isAdvanced(CityLogic.getGroupSlot1(CityLogic.getStats(CityLogic.getCurrentPlayer())));
            return (check ? 59 : 55);
        } else {
            return 59;
        }
    }

    final public static Actor getSettingsNode() {
        return (Actor) ((Actor) getRootNode().slots[10]).slots[17];
    }    

    final public static Object getObject(int index, Actor actor) {
        if (index == -1) {
            // -1 takes the next index from counters[1] and advances it, for sequential reads.
            index = actor.counters[1]++;
        }
        Object obj = ((Object[]) actor.slots[3])[index];
        return obj;
    }

    final public static void setOption(int i, boolean flag, Actor actor) {
        CityLogic.setWith(i, flag, actor);
    }

    final public static void clearCounters(boolean flag, Actor actor) {
        // Indices are reset only when flag is false. The counter array is zeroed either way.
        if (!flag) {
            resetIndices(actor);
        }
        for (int i = 0; i < ((int[]) actor.slots[8]).length; i++) {
            ((int[]) actor.slots[8])[i] = 0;
        }
    }

    final public static boolean canAfford(Actor actor) {
        return CityLogic.getStats(CityLogic.getCurrentPlayer()).counters[2] >= getTotalCost(actor);
    }

    private static void resetCell(Cell cell) {
        if (cell.mode != 1) {
            cell.elapsed = 0;
            return;
        }
        cell.elapsed = 0;
        if (cell.node != null) {
            setLinkedValue((byte) 4, cell.node);
        }
    }

    public final static void refreshContext(Context gcontext) {
        final Actor item = gcontext.primary;
        prepareItem(item);

        final Actor output = findOutput(item);
        if (null != output) {
            copyState(output, gcontext.secondary);
        }
    }   

    final private static boolean isEntryActive(Cell2 cell, Condition condition) {
        return !isSelectable(cell) ? false : true;
    }

    final public static void notifyParent(byte b, Controller controller) {
        CityLogic.handleAction(b, (Actor) CityLogic.getCurrentPlayer().slots[6]);
        setLinkedValue((byte) 2, controller.parent);
    }

    /**
     * Indices outside 0..size-1 are ignored. Later values shift down by one and the former last
     * slot keeps its old value: values [a, b, c] with size 3 become [b, c, c] with size 2 after
     * removing index 0.
     */
    public static void removeAt(int index, Segment data) {
        if (index < 0 || index >= data.count) {
            return;
        }
        if (data.count > 0) {
            data.count--;
        }
        for (; index < data.count; index++) {
            data.values[index] = data.values[index + 1];
        }
    }
}
