import javax.microedition.media.Player;

public final class GameLogic {

    // list[0] holds the size; a non-zero list[5] makes the index wrap around
    public static int wrapIndex(int index, short[] list) {
        // With size 4 and wrapping on, index 4 becomes 0 and index -1 becomes 3; with wrapping off
        // they clamp to 3 and 0.
        short size = list[0];
        if (index < 0) {
            index = list[5] != 0 ? size - 1 : 0;
        } else if (index >= size) {
            index = list[5] != 0 ? 0 : size - 1;
        }
        return index;
    }

    /**
     * An exact match returns at once. Otherwise the last table entry sharing the low 12 bits wins,
     * so 0x1234 matches 0x2234. With no match at all the result is 1.
     */
    private static short findCode(short code) {
        short match = 1;
        for (int i = 0; i < 5; i++) {
            if (code == CityLogic.shortBuffer[i]) {
                return CityLogic.shortBuffer[i];
            }
            // codes sharing the low 12 bits count as a partial match
            if ((code & 0xfff) == (CityLogic.shortBuffer[i] & 0xfff)) {
                match = CityLogic.shortBuffer[i];
            }
        }
        return match;
    }

    public static void deactivateChildren(Actor actor) {
        for (int i = 0; i < actor.counters[0]; i++) {
            setFlagState(false, ((Actor[]) actor.slots[0])[i]);
        }
    }

    public static void markFlag(byte index, Actor actor) {
        // Moves up the owner chain until it reaches an actor of type 4 and marks the flag there.
        if (actor.type != 4) {
            markFlag(index, actor.getParent());
            return;
        }
        ((boolean[]) actor.slots[0])[index] = true;
    }

    public static void setPowerState(boolean power, Actor animationActor) {
        // isPathActive reads flagOne as the power state. Only switching off updates the state
        // machine.
        animationActor.flagOne = (short) (power ? 1 : 0);
        if (!power) {
            CityLogic.updateStateMachine(((Path) animationActor.slots[0]).actor);
        }
    }

    public static void resetNode(Actor node) {
        // The owner link's target and offset are cleared before updateNode so that the update sees
        // the reset link.
        Node link = CityLogic.getOwnerLink((Actor) node.slots[4]);
        link.cell = null;
        link.offset = 0;
        CityLogic.updateNode(link);
    }

    public static void forwardMove(int dx, int dy, Actor actor) {
        ((Actor) actor.slots[4]).tick(dx, dy);
        ((Actor) actor.slots[5]).tick(dx, dy);
    }

    private static boolean isModeTwoOrThree(Actor actor) {
        return actor.counters[4] == 2 || actor.counters[4] == 3;
    }

    /**
     * counters[5] wraps to 0 at the slot size and changes only when advanceTick accepts the new
     * index.
     */
    public static void nextIndex(Actor actor) {
        int next = actor.counters[5] + 1;
        if (next >= getSlotSize(false, actor)) {
            next = 0;
        }

        if (CityLogic.advanceTick(next, actor)) {
            actor.counters[5] = next;
        }
    }

    public static Segment makeSignedNumber(int value) {
        boolean negative = value < 0;
        if (negative) {
            value = -value;
        }

        Segment digits = CityLogic.formatNumber(value);
        // Zero gets no sign, so 7 gives "+7", -7 gives "-7" and 0 gives "0".
        if (value != 0) {
            // prefix with '-' or '+'
            CityLogic.insertChar(0, (short) (negative ? 45 : 43), digits);
        }

        return digits;
    }

    /**
     * Values are clamped to 0..200, except index 5, which is only kept from going negative.
     */
    private static int clampValue(byte index, Actor actor) {
        int value = ((int[][]) actor.slots[3])[index][0];
        int result = value;
        if (value < 0) {
            result = 0;
        } else if (index != 5 && value > 200) {
            result = 200;
        }

        return result;
    }

    public static short mapChar(short ch, boolean keepHyphen, Actor actor) {
        // Masking reads the short as an unsigned code unit. Line breaks and the other control
        // values become 0, and 30 and the non-breaking space 160 become a plain space 32.
        switch (ch & 0xffff) {
            case 10:
            case 13:
            case 29:
            case 31:
            case 255:
                ch = 0;
                break;
            case 30:
            case 160:
                ch = 32;
                break;
            case 173:
                // soft hyphen
                if (keepHyphen) {
                    ch = 45;
                } else {
                    ch = 0;
                }
                break;
            default:
                break;
        }

        return ch;
    }

    public static boolean checkEntry(Segment entry, Actor actor) {
        boolean available = CityLogic.isNonEmptyNotNull(CityLogic.getAppPropertyValue(findBuyUriEntry(entry)));
        // A count of 2 in counters[0] makes the entry unavailable whatever canOpen reports.
        if (actor.counters[0] == 2) {
            available = false;
        }

        return available;
    }

    /**
     * counters[0] is incremented before the store, so afterwards it is the index of the value just
     * pushed.
     */
    public static void pushInt(int value, Actor stack) {
        ((int[]) stack.slots[0])[++stack.counters[0]] = value;
    }

    public static void releaseController(Actor actor) {
        if (actor.slots[12] != null) {
            ((Controller) actor.slots[12]).destroy();
            // Clearing the slot after destroy makes a second call do nothing.
            actor.slots[12] = null;
        }
    }

    public static void setOverride(int index, int value, Actor actor) {
        // counters[1] is cleared whenever an override is set. A stored 0 means no override in
        // resolveOverride.
        actor.counters[1] = 0;
        ((short[]) actor.slots[7])[index] = (short) value;
    }

    public static void readCell(Actor stream, boolean extended, Cell2 cell) {
        // Fields are read in stream order. variant and extra are present only in the extended
        // layout, so the flag must match the data.
        cell.x = (short) readByte(stream);
        cell.y = (short) readByte(stream);
        cell.type = readByte(stream);
        if (extended) {
            cell.variant = readByte(stream);
            cell.extra = readByte(stream);
        }
    }

    public static void closeNode(Node node) {
        if (node.kind != 1) {
            // Returning here when the node is already in mode 5 keeps previousMode from being
            // overwritten with 5 and keeps the running timer from restarting.
            if (node.mode == 5) {
                return;
            }
            // Only nodes whose kind is not 1 get the 250 timer and have their previous mode saved;
            // kind 1 nodes switch straight to mode 5 below.
            node.timer = 250;
            node.previousMode = node.mode;
            node.mode = 5;
            return;
        }
        node.mode = 5;
    }

    public static int indexOfShort(short value, int start, Segment segment) {
        // The search stops at the zero terminator. A start at or past it returns -1.
        int length = lengthOfString(segment.shorts);
        for (; start < length; start++) {
            if (segment.shorts[start] == value) {
                return start;
            }
        }
        return -1;
    }

    public static Segment copyText(Segment source, Segment template) {
        short[] text = source.shorts;
        Segment copy = new Segment(template.shorts, 3);
        CityLogic.replaceShorts(text, 0, lengthOfString(text), copy);
        return copy;
    }

    public static void exitApp(simcitymetropolis midlet) {
        // Saving comes before the optional URL request, and an exception from platformRequest is
        // swallowed, so the game is saved and notifyDestroyed always runs.
        midlet.quit = true;
        Actor[] stores = (Actor[]) ((Actor) getRootNode().slots[10]).slots[3];
        for (int i = 0; i < stores.length; i++) {
            CityLogic.openOrSaveStore(1, stores[i]);
        }
        CityLogic.releaseCache(CityLogic.getCache());
        System.gc();
        if (midlet.openUrlOnExit) {
            try {
                midlet.platformRequest(midlet.exitUrl);
            } catch (Exception e) {
            }
        }

        midlet.notifyDestroyed();
    }

    // writes the digits right-aligned ending at buffer[15] and returns the start index
    public static int formatInt(short[] buffer, int value) {
        boolean negative = false;
        if (value < 0) {
            negative = true;
            value = -value;
        }

        int pos = 15;
        buffer[15] = 0;

        do {
            --pos;
            buffer[pos] = (short) (48 + value % 10);
            value /= 10;
        } while (value != 0);

        if (negative) {
            --pos;
            buffer[pos] = 45;
        }

        return pos;
    }

    private static void setSecondField(Segment segment, int entry, int value) {
        // Entries are three ints wide, so the second field of entry 2 is values[7].
        segment.values[entry * 3 + 1] = value;
    }

    /**
     * This grows the capacity to at least three ints per entry, so 2 entries need 6. resize is
     * called even when no growth is needed, and count becomes the full capacity.
     */
    private static void ensureCapacity(Segment segment, int entries) {
        int capacity = CityLogic.getCapacity(segment);
        int needed = entries * 3;
        if (capacity <= needed) {
            capacity = needed;
        }
        CityLogic.resize(capacity, segment);
        segment.count = capacity;
    }

    public static int computeOffset(Actor actor) {
        // Integer halving: counters[2] = 100 and counters[0] = 30 give 85, and an odd width of 31
        // also gives 85.
        return actor.counters[2] - actor.counters[0] / 2;
    }

    public static void paintChildren(Sprite sprite, Actor parent) {
        // Children form a linked list: slots[3] holds the first child and each child's slots[0]
        // the next one.
        for (Actor child = (Actor) parent.slots[3]; child != null; child = (Actor) child.slots[0]) {
            if (CityLogic.isDrawable(child)) {
                CityLogic.paintActor(sprite, child);
            }
        }
    }

    public static Actor findPrevSibling(Actor target, Actor parent) {
        // Returns null when target is the first child. If target is not in the list, the last
        // child is returned.
        Actor previous = null;

        for (Actor current = (Actor) parent.slots[3]; current != null && target != current; current = (Actor) current.slots[0]) {
            previous = current;
        }

        return previous;
    }

    public static short getStateValue(Actor actor) {
        // Actors of type 127 report flagOne instead of state.
        return actor.type != 127 ? actor.state : actor.flagOne;
    }

    public static int getCounter(Actor actor) {
        return actor.counters[1] << 0;
    }

    public static byte computeChecksum(Cell2 cell) {
        return (byte) CityLogic.getStat(cell.type, 19, cell.owner);
    }

    public static Unit createUnit(int id, Group group) {
        // Any non-zero group mode creates a unit of kind 1.
        if (group.kind != 0) {
            return new Unit(id, 1);
        }
        return new Unit(id, 0);
    }

    private static int getFirstField(Segment segment, int entry) {
        // Entries are three ints wide, so the first field of entry 2 is values[6].
        return segment.values[entry * 3 + 0];
    }

    public static void setLevel(byte index, int value, Actor actor) {
        // Only index 5 is clamped here, to 0 or more. Other values are stored as given and clamped
        // when read through clampValue.
        if (index == 5 && value < 0) {
            value = 0;
        }

        ((int[][]) actor.slots[3])[index][0] = value;
    }

    public static void refreshMarker(Actor actor) {
        CityLogic.updateMarker((Marker) ((Actor) actor.slots[3]).slots[3]);
    }

    public static void resetPanel(Actor actor) {
        resetPriority(actor);
        actor.flags[4] = -1;
        Actor child = new Actor(46);
        actor.slots[5] = child;
    }

    private static void updateChildSlots(Actor actor) {
        for (int i = 0; i < actor.counters[0]; i++) {
            updateChild(((Actor[]) actor.slots[6])[i]);
        }
    }

    private static int getPlayerState(Actor actor) {
        // The player is read inside the critical section. With no player, state stays 0.
        acquireLock();
        int state = 0;
        if (actor.slots[2] != null) {
            state = ((Player) actor.slots[2]).getState();
        }
        CityLogic.decrementCounter();
        return state;
    }

    public static void readBuffer(int id, int[] source, int length, int type, Slot slot) {
        slot.id = id;
        slot.code = new int[length];
        slot.prefixLength = length;
        slot.argDigits = type;

        // Copies exactly length values, so source must hold at least that many.
        for (int i = 0; i < length; ++i) {
            slot.code[i] = source[i];
        }
    }

    public static boolean isActiveCell(Cell2 cell) {
        if (cell.kind != 0) {
            return false;
        }
        return cell.variant == 1 || cell.variant == 2;
    }

    /**
     * The zero terminator is copied too before the copy stops. At most count entries are written.
     */
    public static void copyStringUntilZero(short[] target, short[] source, int targetStart, int sourceStart, int count) {
        for (int i = 0; i < count; ++i) {
            target[targetStart + i] = source[sourceStart + i];
            if (source[sourceStart + i] == 0) {
                return;
            }
        }
    }

    public static boolean isFlagSet(byte flag, Actor actor) {
        // The flag counts as set if either group 0 or group 3 holds it.
        return CityLogic.matchesValue(flag, (byte) 0, actor) || CityLogic.matchesValue(flag, (byte) 3, actor);
    }

    public static boolean hasActiveChild(Actor actor) {
        return actor.slots[5] != null && CityLogic.isActive((Actor) actor.slots[5]);
    }

    public static void selectIndex(int index, Actor actor) {
        // onSelectionChanged runs only on a real change, but refresh runs every time.
        if (index != actor.counters[0]) {
            actor.counters[0] = index;
            onSelectionChanged(actor);
        }
        refresh(actor);
    }

    public static int getIconValue(Actor actor) {
        if (hasDetail(actor)) {
            return CityLogic.getIconIndex((Actor) actor.slots[5]);
        }
        return 9;
    }

    // a non-zero entry in slots[7] replaces the index
    public static int resolveOverride(int index, Actor actor) {
        if (((short[]) actor.slots[7])[index] != 0) {
            index = ((short[]) actor.slots[7])[index];
        }
        return index;
    }

    public static Actor takeChild(int index, Actor parent) {
        Actor child = ((Actor[]) parent.slots[0])[index];
        setStatus((short) 0, child);
        return child;
    }

    public static boolean checkCell(Cell2 cell) {
        if (cell.kind != 0) {
            return isActiveCell(cell);
        }
        return isActiveCell(cell);
    }

    public static boolean isPathActive(Path path) {
        Actor node = path.actor;
        acquireLock();
        // flagOne is read inside the critical section, and any non-zero value counts as active.
        short state = node.flagOne;
        CityLogic.decrementCounter();
        return state != 0;
    }

    /**
     * This returns the first index whose value is not below value. The scan has no length check,
     * so some entry at or above value must exist.
     */
    public static int lowerBound(Segment segment, int value) {
        int i;
        for (i = 0; segment.values[i] < value; i++) {
        }
        return i;
    }

    public static Actor getCurrentTarget() {
        return (Actor) CityLogic.getLinkedC5(CityLogic.getCurrentPlayer()).slots[2];
    }

    public static Actor getOwnerTarget() {
        return (Actor) CityLogic.getCurrentPlayer().getParent().slots[2];
    }

    public static boolean isTileFlagged(int x, int y, Actor map) {
        return (getTile(x, y, map) & 0x4000) != 0;
    }

    // the map is 141 tiles wide
    public static short getTile(int x, int y, Actor map) {
        // Tiles are stored row by row, so tile (3, 2) is at index 3 + 2 * 141 = 285.
        return ((short[]) map.slots[4])[x + y * 141];
    }

    public static void showItem(int index, boolean first, boolean second, Actor actor) {
        CityLogic.selectIndex(index, first, second, true, actor);
    }

    public static void applySegmentAt(int index, Actor actor) {
        setData(((Segment[]) actor.slots[7])[index], (Actor) actor.slots[10]);
    }

    public static int addIfFlagged(byte entry, int count, Actor actor) {
        if (CityLogic.isSelectable(entry, getCurrentTarget())) {
            // count grows only when an entry was added, so callers can chain calls with the
            // returned count.
            updateStatRow(count, entry, actor);
            count++;
        }
        return count;
    }

    public static boolean isTileMarked(int x, int y, Actor map) {
        // One bit per tile, using the same x + y * 141 index as getTile.
        return isBitInArray(x + y * 141, (int[]) map.slots[2]);
    }

    public static void applyPlacement(Actor actor, Context placement) {
        CityLogic.setParent(actor, placement.primary);
        CityLogic.addChild(placement.secondary, actor);
    }

    public static Unit getCurrentUnit() {
        return CityLogic.getSelectedUnit();
    }

    public static int getUnitCost(Unit unit) {
        if (unit.kind != 1) {
            return mixBits(1900602, unit.id);
        }
        return mixBits(2916441, unit.id);
    }

    public static boolean isNodeInside(Node node) {
        Actor screen = CityLogic.getCurrentPlayer();
        return CityLogic.isInView(node.x, node.y, getSize(node), screen);
    }

    public static int getRegister(Path path) {
        return ((byte[]) path.actor.slots[0])[15];
    }

    public static void setEnabledIndex(int index, Actor actor) {
        // Index 0 disables the actor. The selection is passed on in every case.
        boolean enabled = index != 0;
        actor.setEnabled(enabled);
        CityLogic.setSelection((byte) index, (Actor) actor.slots[0]);
    }

    public static Segment getLabel(Actor actor, byte index) {
        return getEntryText(actor, index, 0);
    }

    public static void setSegment(Segment segment, Actor actor) {
        actor.counters[0] = 1;
        actor.slots[2] = segment;
        rebuild(actor);
    }

    public static void attachPalette(Actor parent, Palette palette, Actor child) {
        resetPriority(child);
        child.slots[3] = palette;
        CityLogic.attach(parent, child);
        CityLogic.invalidate(child);
    }

    public static boolean flushPending(int code, PendingGroup group) {
        boolean flushed = false;
        if (group.pending != 0) {
            CityLogic.applyPending(group.sourceIndex, group.targetIndex, group);
            refreshGroup(group);
            flushed = true;
        }
        return flushed;
    }

    public static void releaseUnit(Group group) {
        if (group.unit != null) {
            Unit unit = group.unit;
            if (unit.data != null) {
                releaseData(unit.data);
                unit.data = null;
            }
            group.unit = null;
        }
    }

    public static void setMarkerFlag(byte flag, Marker marker) {
        marker.owner.flags[0] = flag;
    }

    public static short[] makeQuad(short first, short second, short third, short fourth) {
        short[] values = new short[4];
        values[0] = first;
        values[1] = second;
        values[2] = third;
        values[3] = fourth;
        return values;
    }

    public static Path getLinkedPath(Path path) {
        return (Path) path.actor.slots[1];
    }

    public static Actor getNextChild(Actor actor) {
        return (Actor) actor.slots[1];
    }

    public static short getEndPos(Actor actor) {
        // This is the last position covered, inclusive, so a left of 10 with a size of 5 gives 14.
        return (short) (actor.flags[0] + actor.flags[2] - 1);
    }

    public static void writeShort(short value, Actor stream) {
        // The high byte is written first, so 0x1234 goes out as 0x12 and then 0x34.
        appendByte((byte) (value >> 8), stream);
        appendByte((byte) (value & 0xff), stream);
    }

    public static int readHeader(Actor actor) {
        return getStat(isPlayingState(actor) ? 21 : 19, actor);
    }

    public static int mapLevelToCode(byte level) {
        // Levels 0 to 9 map to the consecutive codes 9 to 18, level 10 to 23, and anything else to
        // 0.
        switch (level) {
            case 0:
                return 9;
            case 1:
                return 10;
            case 2:
                return 11;
            case 3:
                return 12;
            case 4:
                return 13;
            case 5:
                return 14;
            case 6:
                return 15;
            case 7:
                return 16;
            case 8:
                return 17;
            case 9:
                return 18;
            case 10:
                return 23;
            default:
                return 0;
        }
    }

    public static boolean isFlagReady(Actor actor) {
        return isPlayingState(actor) && getStat(23, actor) != -127;
    }

    public static byte getByteValue(Cell2 cell) {
        if (cell.kind != 1) {
            return cell.type;
        }
        return cell.type;
    }

    public static int getSlot(byte index, Actor actor) {
        return clampValue(index, (Actor) actor.slots[3]);
    }

    // offers the event to the target and then to each of its parents until one handles it
    public static void dispatchEvent(Actor source, int eventCode, int buttonId, Actor target) {
        do {
            // At each level the fallback is tried before moving on to the parent.
            if (target.dispatchEvent(source, eventCode, buttonId)) {
                return;
            }

            if (handleCommand(source, eventCode, buttonId, target)) {
                return;
            }

            target = target.getParent();
        } while (target != null);
    }

    public static void setArray(Segment segment, Actor actor) {
        CityLogic.fillTextBuffer(segment, actor);
        CityLogic.setCityFlag(true, (Actor) actor.slots[28]);
    }

    private static void setFlagAndDispatch(boolean flag, Actor actor) {
        int code = flag ? 1 : 0;
        // The actor is both source and target, and the flag is sent as button id 1 or 0 with event
        // code -128.
        dispatchEvent(actor, -128, code, actor);
    }

    private static Actor getNodeAt(int index, Actor actor) {
        return ((Actor[]) actor.slots[1])[CityLogic.clampIndex(index, 32767, 0)];
    }

    private static int getValue13(byte index, Actor actor) {
        return CityLogic.getStat(index, 13, actor);
    }

    public static int getFrameType(Actor actor) {
        int type;
        // Counts 3 to 5 give 3, counts 6 to 8 give 6, and anything else gives 0.
        switch (CityLogic.getLevel(actor)) {
            case 3:
            case 4:
            case 5:
                type = 3;
                break;
            case 6:
            case 7:
            case 8:
                type = 6;
                break;
            default:
                type = 0;
                break;
        }

        return type;
    }

    public static short getPathRegister(Actor actor) {
        return (short) getRegister((Path) actor.slots[3]);
    }

    public static int getValue6(byte index, Actor actor) {
        return CityLogic.getStat(index, 6, actor);
    }

    public static boolean tryHandle(Actor source, int eventCode, int buttonId, Actor target) {
        boolean handled = false;
        // Event 2 releases the target and counts as handled without calling handleEvent.
        if (eventCode == 2) {
            target.release();
            handled = true;
        }

        if (!handled && !CityLogic.handleEvent(source, eventCode, buttonId, target)) {
            return false;
        }
        return true;
    }

    public static int getValue1(byte index, Actor actor) {
        return CityLogic.getStat(index, 1, actor);
    }

    public static void updateDirty(Actor actor) {
        CityLogic.setCityFlag(needsRedraw(actor), (Actor) actor.slots[18]);
    }

    public static boolean isNotFlagged(Cell2 cell) {
        return cell.kind == 0;
    }

    public static int indexOf(int value, Segment seg) {
        // Only the first count values are searched.
        for (int i = 0; i < seg.count; ++i) {
            if (seg.values[i] == value) {
                return i;
            }
        }

        return -1;
    }

    public static void skipToNode(int nodeId, Actor actor) {
        // At least one child is always removed, even if the next child already has nodeId. Removal
        // stops when the next child matches or none is left.
        do {
            removeHead(actor);
        } while (getNextChild(actor) != null && CityLogic.getNodeId(getNextChild(actor)) != nodeId);
    }

    public static boolean isTypeFive(Actor actor) {
        byte key = mapEventToKey((Marker) actor.slots[3]);
        return key == 5 || key == 18;
    }

    public static byte mapToByte(int value) {
        int result = 5;
        // Values 1 to 4 map to 0 to 3, and anything else maps to 5.
        switch (value) {
            case 1:
                result = 0;
                break;
            case 2:
                result = 1;
                break;
            case 3:
                result = 2;
                break;
            case 4:
                result = 3;
                break;
            default:
                break;
        }

        return (byte) result;
    }

    public static void setPosition(int x, int y, Node node) {
        node.x = x;
        node.y = y;
        // updateNode runs only for attached nodes. Detached ones just store the position.
        if (CityLogic.isAttached(node)) {
            CityLogic.updateNode(node);
        }
    }

    public static boolean isReadyHandle(Controller controller) {
        return isActiveHandle(controller) && controller.isReady();
    }

    public static Segment createFromShort(short value) {
        short[] text = new short[2];
        text[0] = value;
        text[1] = 0;
        return new Segment(text, 3);
    }

    public static int computeSize(int kind, byte level) {
        // Kinds other than 0 to 2 keep 223. The rank is computed for every kind, even when it is
        // not used.
        int size = 223;
        int rank = CityLogic.getRank(kind, level);
        switch (kind) {
            case 0:
                size = mixBits(786456, rank);
                break;
            case 1:
                size = mixBits(983070, rank);
                break;
            case 2:
                size = mixBits(1179684, rank);
                break;
            default:
                break;
        }

        return size;
    }

    public static boolean isBitInArray(int bit, int[] bits) {
        // bit >> 5 picks the int and bit & 31 the bit inside it, so bit 37 is bit 5 of bits[1].
        return (bits[bit >> 5] & 1 << (bit & 31)) != 0;
    }

    public static Actor takeFirstChild(int index, Actor[] parents) {
        return takeChild(index, parents[0]);
    }

    public static void setPhase(int phase, Actor actor) {
        actor.counters[4] = phase;
    }

    public static void setLink(Actor link, Actor actor) {
        actor.slots[4] = link;
    }

    public static int getValueOffset(byte index, byte offset, Actor actor) {
        return CityLogic.getStat(index, 7 + offset, actor);
    }

    public static void setTarget(Actor target, Actor actor) {
        actor.slots[7] = target;
    }

    public static void negateAndSet(Actor actor) {
        addFunds(-getCost(actor), actor);
    }

    public static int getDefaultCount() {
        return 4;
    }

    public static boolean testFlags(int flags, Actor actor) {
        return (actor.counters[5] & flags) != 0;
    }

    public static Actor getNextSibling(Actor actor) {
        return (Actor) actor.slots[0];
    }

    // cycles through three frames; reset forces frame 0
    public static void incrementFrame(boolean reset, Slot slot) {
        // The frame goes 0, 1, 2, 0. reset forces 0 after the increment.
        slot.row++;
        if (3 <= slot.row || reset) {
            slot.row = 0;
        }
    }

    public static boolean isMatching(Unit unit) {
        // True when a zero quantity and the empty flag agree.
        boolean none = unit.quantity == 0;
        return none == unit.empty;
    }

    // follows the tile table links from start until end or the -1 terminator
    public static boolean isInChain(short start, short end) {
        short[] links = CityLogic.typeMapping;

        // When start equals end this returns true at once. The -1 test comes before links[-1]
        // would be read, and the chain must reach end or -1 or the loop never ends.
        for (short current = start; current != end; current = links[current]) {
            if (current == -1) {
                return false;
            }
        }

        return true;
    }

    public static Actor getRootNode() {
        return (Actor) CityLogic.cursor.slots[0];
    }

    public static boolean isLastInChain(Actor actor) {
        Actor top;
        // Walks to the topmost ancestor. The result is true only if that ancestor is the root
        // node.
        do {
            top = actor;
            actor = actor.getParent();
        } while (actor != null);

        return top == getRootNode();
    }

    public static short getLeft(Actor actor) {
        return actor.flags[0];
    }

    public static short getTop(Actor actor) {
        return actor.flags[1];
    }

    /**
     * This scales the clamped 0..200 value to a percentage, so 50 gives 25 and 200 gives 100.
     */
    public static int getPercent(byte index, Actor actor) {
        return 100 * clampValue(index, actor) / 200;
    }

    public static void initBuffer(Actor actor) {
        actor.slots[1] = new int[12];
    }

    public static boolean isJoinable(Cell2 cell) {
        return CityLogic.canJoin(cell.type, cell.owner);
    }

    public static boolean isMatchingCell(Cell2 cell) {
        return matchesOwner(cell.type, cell.owner);
    }

    public static boolean hasNonZero(Unit unit) {
        return getValueInt(14, unit) != 0;
    }

    public static short[] makePair(short first, short second) {
        short[] values = new short[2];
        values[0] = first;
        values[1] = second;
        return values;
    }

    public static void setChildValue(Actor[] actors, int index, int value) {
        setFrame(value, actors[index]);
    }

    public static short getYValue(Actor actor) {
        return readVarShort(actor);
    }

    public static int getFlagOne(Actor actor) {
        return actor.flagOne;
    }

    public static Segment findBuyUriEntry(Segment segment) {
        return CityLogic.copyChain(segment, CityLogic.toShortString("MG_BUYURI_"));
    }

    public static boolean isThreeState(Actor actor) {
        return actor.counters[0] == 3;
    }

    public static int mapKeyToCode(int keyCode) {
        // Unlisted key codes map to 1.
        switch (keyCode) {
            case -89:
                return 23;
            case -83:
                return 20;
            case -81:
                return 18;
            case -80:
                return 17;
            case -65:
                return 3;
            default:
                return 1;
        }
    }

    public static short getShortField(int index, Palette palette) {
        // Palette entries are 8 shorts wide and this reads field 4, so index 2 reads frames[20].
        return palette.frames[(index << 3) + 4];
    }

    public static int getUnitCode(Unit unit) {
        return isMatching(unit) ? 2 : 5;
    }

    public static boolean isInRange(int x, int y) {
        // Bounds are x 33 to 107 and y 19 to 83, inclusive.
        return 33 <= x && x < 108 && 19 <= y && y < 84;
    }

    public static int mapIndexToCode(int index) {
        // Index 0 maps to 37, 1 to 45 and 2 to 40. Anything else gives 0.
        if (index == 0) {
            return 37;
        }
        if (index == 1) {
            return 45;
        }
        if (index == 2) {
            return 40;
        }
        return 0;
    }

    public static boolean containsNode(Actor start, Actor target) {
        // start itself counts as a match.
        for (Actor current = start; current != null; current = current.getParent()) {
            if (current == target) {
                return true;
            }
        }
        return false;
    }

    public static void resetPriority(Actor actor) {
        actor.flagOne = 1;
    }

    public static boolean isActiveHandle(Controller controller) {
        return controller.dirty && 3 == controller.phase;
    }

    // length of a zero-terminated string
    public static int lengthOfString(short[] value) {
        int length;
        // The array must contain a 0 terminator, because the scan has no length check.
        for (length = 0; value[length] != 0; ++length) {
        }

        return length;
    }
}
