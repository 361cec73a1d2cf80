/*
 * Static helpers that read and rewrite game objects: Actor links kept in each actor's slots array,
 * with some kinds only passing a call on to a nested actor; resets of counters, flags and timers;
 * text kept as byte buffers in DataBlock; and building an Image from a byte buffer patched in
 * place. Many methods start from getSelectedNode().slots[10] or from the current city and hand the
 * real work to GameLogic. Several reads are wrapped in acquireLock() and
 * GameLogic.decrementBusy(), and these calls must stay paired. The class keeps no state of its
 * own; everything it changes lives in the objects passed in.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class BoardSetup {

    /**
     * Clears five fields together; updateDisplay takes state 0 to mean nothing is pending.
     */
    public static void resetState(Actor2 actor) {
        actor.health = 0;
        actor.y = 0;
        actor.timer = 0;
        actor.speed = 0;
        actor.state = 0;
    }

    /**
     * Only groups 0, 1 and 2 pass; group 3 returns false.
     */
    public static boolean isModeValid(Task task) {
        if (task.group != 0 && 1 != task.group && 2 != task.group) {
            return false;
        }
        return true;
    }

    /**
     * Kind 148 actors pass the reset down through slots[6]. The first actor of another kind gets
     * counters[1] and [2] set to -1, the pair that hasLinks reports as no links. The chain must
     * reach a non-148 actor.
     */
    public static void resetLinks(Actor actor) {
        if (actor.kind != 148) {
            actor.counters[1] = -1;
            actor.counters[2] = -1;
            return;
        }
        resetLinks((Actor) actor.slots[6]);
    }

    /**
     * dir 0 steps y by -1, 1 steps x by +1, 2 steps y by +1 and 3 steps x by -1. The start cell
     * counts too: from (5,5) with dir 1, with cells 5 to 7 passable and 8 blocked, the result is
     * 3.
     */
    private static int countSteps(int x, int y, byte dir, Actor actor) {
        int dx = dir != 1 ? 0 : 1;
        if (dir == 3)
            dx = -1;
        int dy = dir != 0 ? 0 : -1;
        if (dir == 2)
            dy = 1;
        int count = 0;
        for (; GameLogic.isPassable(x, y, actor); count++) {
            x += dx;
            y += dy;
        }

        return count;
    }

    /**
     * The sprite is updated first. The limit test runs on slots[10] after arrange, so it sees the
     * rearranged actor, and its result goes to slots[11].
     */
    public static void updateChain(Actor a, Actor b) {
        GameLogic.updateSprite(a, b);
        arrange((Actor) b.slots[10]);
        Actor next = (Actor) b.slots[11];
        setLimitReached(exceedsLimit((Actor) b.slots[10]), next);
    }

    public static void loadImage(byte[] bytes, byte[] data, Loader loader) {
        // Patch the chunk length into the header, then append the data.
        int length = data.length - 4;
        // The two high bytes of the big-endian length are always zero, so only lengths below 65536
        // can be stored.
        bytes[33] = bytes[34] = 0;
        bytes[35] = (byte) (length >>> 8);
        bytes[36] = (byte) (length & 0xFF);
        // writeString stores each char high byte first, so the two chars fill bytes 37 to 40 and
        // the data starts at 41.
        writeString("\u504c\u5445", bytes, 37);
        System.arraycopy(data, 0, bytes, 41, data.length);

        // The buffer must already hold the rest of the header and have room for 41 + data.length
        // bytes, or arraycopy throws. The whole array is decoded.
        Image image = Image.createImage(bytes, 0, bytes.length);
        loader.width = (short) image.getWidth();
        loader.height = (short) image.getHeight();
        loader.image = image;
    }

    /**
     * Reaches slots[8] of the selected node's slots[10] actor and hands the value to setRowCell.
     */
    public static void applySetting(short value) {
        setRowCell(value, (Actor) ((Actor) getSelectedNode().slots[10]).slots[8]);
    }

    /**
     * Kind 4 actors answer from their pending count; other kinds answer from whether a slots[0]
     * link exists.
     */
    public static boolean hasNextItem(Actor actor) {
        if(actor.kind != 4) {
            if((Actor)actor.slots[0] != null){
                return true;
            }
            return false;
        }else{
            if(actor.pending != 0)
            {
                return true;
            }
            return false;
        }
    }
    public static boolean checkReady() {
        // Takes entry 2 of the actor array in slots[3] of the selected node's slots[10] and asks
        // GameLogic whether it has the role.
        return GameLogic.hasRole(selectEntry(2, (Actor[]) ((Actor) getSelectedNode().slots[10]).slots[3]));
    }

    public static boolean hasSlot(int index) {
        return GameLogic.checkFlag(index, (Slot) ((Actor) getSelectedNode().slots[10]).slots[11]);
    }

    public static void releaseChildren(Actor actor) {
        // Acts only when the slots[0] actor has a matching owner. Its flag is cleared before the
        // slots[1] layout is refreshed.
        if (GameLogic.hasMatchingOwner((Actor) actor.slots[0])) {
            GameLogic.setFlag(false, (Actor) actor.slots[0]);
            GameLogic.refreshLayout((Actor) actor.slots[1]);
        }
    }

    /**
     * Kind 21 actors forward through slots[1]; the first actor of another kind gets a in slots[2].
     * setNext follows the same chain but writes slots[0].
     */
    public static void appendLast(Actor a, Actor b) {
        if (b.kind != 21) {
            b.slots[2] = a;
            return;
        } else {
            appendLast(a, (Actor) b.slots[1]);
            return;
        }
    }

    public static Actor advanceNext(Actor actor) {
        // slots[0] is read after attachChild, so if the call changes it the new value is returned.
        // advancePrev is the same except it uses the layout in slots[3].
        GameLogic.attachChild((Layout) actor.slots[6], actor, (Actor) actor.slots[0]);
        return (Actor) actor.slots[0];
    }

    /**
     * True if b matches mode 3, 5 or 4 on the actor.
     */
    private static boolean matchesAny(byte b, Actor actor) {
        if (!GameLogic.matchesMode(b, (byte) 3, actor)
                && !GameLogic.matchesMode(b, (byte) 5, actor)
                && !GameLogic.matchesMode(b, (byte) 4, actor)){
            return false;
        }else {
            return true;
        }

    }

    public static void setNext(Actor a, Actor b) {
        if (b.kind != 21) {
            b.slots[0] = a;
            return;
        } else {
            setNext(a, (Actor) b.slots[1]);
            return;
        }
    }

    public static void removeSlot(Actor a, Actor b) {
        // The scan runs between acquireLock and decrementBusy. Only the first of the four entries
        // that equals a is set to null; later duplicates stay. The array needs at least four
        // entries.
        acquireLock();
        for (int i = 0; i < 4; i++) {
            if (((Actor[]) b.slots[0])[i] != a) {
                continue;
            }
            ((Actor[]) b.slots[0])[i] = null;
            break;
        }

        GameLogic.decrementBusy();
    }

    public static Actor advancePrev(Actor actor) {
        GameLogic.attachChild((Layout) actor.slots[3], actor, (Actor) actor.slots[0]);
        return (Actor) actor.slots[0];
    }

    public static boolean isStateTwo(Actor actor) {
        // Compares the state of the node that GameLogic finds for slots[4].
        if (2 == GameLogic.getNode((Actor) actor.slots[4]).state){
            return true;
        }else{
            return false;
        }

    }

    private static boolean hasActiveSource(Actor actor) {
        // flags[0] is checked first, and the null check on slots[4] runs before isResolved, so
        // isResolved never receives a null.
        if ((byte) actor.flags[0] == 4
                && (Actor) actor.slots[4] != null
                && isResolved((Actor) actor.slots[4])){
            return true;
        }else{
            return false;
        }

    }

    /**
     * Walks down slots[3] until it reaches a kind 175 actor and stores value in that actor's
     * counters[3]. resetTimer uses this to push 4 down the owner chain.
     */
    public static void setNestedValue(int value, Actor actor) {
        if (actor.kind != 175) {
            setNestedValue(value, (Actor) actor.slots[3]);
        } else{
            actor.counters[3] = value;
        }
    }

    /**
     * Kind 173 actors pass the question on through slots[0]. For any other kind only the child
     * panel's pending count decides; the actor's own fields are not read.
     */
    private static boolean hasPlayer(Actor actor) {
        if (actor.kind != 173){
            if(getChildPanel().pending != 0){
                return true;
            }
            return false;
        }
        else{
            return hasPlayer((Actor) actor.slots[0]);
        }
    }

    public static byte computeSpeed(boolean z, Actor actor) {
        // Placement uses the focused node's count and width; the actor only supplies its slots[1]
        // actor.
        Node node = GameLogic.getFocusedNode();
        return attemptPlacement(GameLogic.getCount(node), GameLogic.getWidth(node), z,
                (Actor) actor.slots[1]);
    }

    public static int findIndex(DataBlock data, Cache cache) {
        // Measures the full text, from offset 0 to lengthOf(data.bytes).
        return GameLogic.measureTextWidth(data, 0, lengthOf(data.bytes), true, cache);
    }

    public static void applyFrame(byte b, int x, int y, Actor actor) {
        buildLayer(b, x, y, true, (Actor) actor.slots[1]);
    }

    /**
     * Value 7, plus value 8 only while active: 10 and 4 give 14 when active and 10 otherwise.
     */
    public static int totalCount(Actor actor) {
        int m1 = GameLogic.getValueAt(7, actor);
        int count = m1;
        if (isActive(actor)) {
            count = m1 + GameLogic.getValueAt(8, actor);
        }

        return count;
    }

    public static void removeItemAt(byte index, Actor actor) {
        // The array slot comes from the type code of the current city's root child, offset by
        // index through baseOffset.
        int slot = baseOffset(getTypeCode(GameLogic.getRootChild(GameLogic.getCurrentCity())), index);
        Actor removed = ((Actor[]) actor.slots[24])[slot];
        ((Actor[]) actor.slots[24])[slot] = null;
        GameLogic.dispose(removed);
    }

    public static short getScore(Actor actor) {
        // When flags[7] is nonzero the phase of slots[7] is used; otherwise the extent from
        // getExtentTwo.
        if (actor.flags[7] != 0){
            return GameLogic.getPhase((Actor) actor.slots[7]);
        }
        return getExtentTwo((Actor) actor.slots[7]);
    }

    public static int getLength(Unit2 unit) {
        // Only size 1 units have a cost; any other size gives 0.
        if (unit.size != 1){
            return 0;
        }
        return GameLogic.resolveCost(unit) + 0;
    }

    public static void applyOffset(Node node) {
        // The shift halves the size and rounds down, so a size of 5 adds 2 to each centre
        // coordinate. The value from centre Y is passed first and the one from centre X second.
        int half = GameLogic.getSize(node) >> 1;
        Actor child = node.child;
        GameLogic.setPosition(GameLogic.getCenterY(child) + half, GameLogic.getCenterX(child) + half, node);
    }

    private static int getDefaultValue(Task task) {
        // Kind2 8 always gives 59. Other kinds give 59 when readByte is true and 55 when it is
        // false.
        if (task.kind2 != 8) {
            return !readByte(getTileSlot(getFollowerSlot(GameLogic.getCurrentCity()))) ? 55 : 59;
        }
        return 59;
    }

    public static Actor getFocusEntity() {
        // canActivate reads this actor.
        return (Actor) ((Actor) getSelectedNode().slots[10]).slots[17];
    }

    public static void resetSlot(Actor actor) {
        // initLinks runs first; then getItem(-1) takes the next item from slots[4] and moves its
        // cursor on.
        GameLogic.initLinks(actor);
        Actor item = (Actor) getItem(-1, (Actor) actor.slots[4]);
        actor.slots[8] = item;
    }

    public static Object getItem(int index, Actor actor) {
        // -1 means use the cursor in counters[1] and advance it: with a cursor of 2, element 2 is
        // returned and the cursor becomes 3. Any other index is read directly and leaves the
        // cursor alone. No bounds check is done.
        if (index == -1) {
            int next = actor.counters[1];
            actor.counters[1] = next + 1;
            index = next;
        }
        return ((Object[]) actor.slots[3])[index];
    }

    public static void setFlag(int index, boolean z, Actor actor) {
        GameLogic.applyTarget(index, z, actor);
    }

    public static void setLink(Actor a, Actor b) {
        // Kind 100 actors keep the link in slots[3]; all other kinds keep it in slots[8].
        if (b.kind != 100) {
            b.slots[8] = a;
            return;
        } else {
            b.slots[3] = a;
            return;
        }
    }

    public static void resetTimer(Actor2 actor) {
        // state is cleared in both branches. Mode 1 also pushes 4 down the owner's chain, when
        // there is an owner.
        if (actor.mode != 1) {
            actor.state = 0;
            return;
        }
        actor.state = 0;
        if (actor.owner != null)
            setNestedValue((byte) 4, actor.owner);
    }

    public static void stopPlayback(Counter counter) {
        // Mode 7 only clears active. Mode 0 clears active and notifies the listener with false.
        // Any other mode is left unchanged.
        byte e1 = counter.mode;
        if (e1 != 7) {
            if (e1 != 0) {
                return;
            }
            counter.active = false;
            GameLogic.notifyListener(false, counter);
            return;
        } else {
            counter.active = false;
            return;
        }
    }

    private static int getFrameIndex(Unit2 unit) {
        // Size 1 units read tile 28; any other size reads tile 15.
        if (unit.size != 1) {
            return GameLogic.getTileAt(15, unit);
        }
        return GameLogic.getTileAt(28, unit);
    }

    public static boolean isDone(Node node) {
        // Counts as done while busy is nonzero or once state is 0.
        if (node.busy != 0)
            return true;
        if (node.state == 0)
            return true;
        return false;
    }

    public static void removeAt(int index, DataBlock data) {
        // Out-of-range indexes are ignored. Removing index 1 with a count of 4 gives a count of 3,
        // with [1]=[2] and [2]=[3].
        if (index < 0 || index >= data.count)
            return;
        if (data.count > 0)
            data.count--;
        for (; index < data.count; index++)
            data.indices[index] = data.indices[index + 1];

    }

    public static void tickHost(simcitymetropolis host) {
        // The milliseconds are cut to an int. startTime uses -1 to mean not set, so only the first
        // call records it.
        int now = ((int) (System.currentTimeMillis()));
        if (host.startTime == -1)
            host.startTime = now;
        // An event is queued only when the host is not busy, not hidden and not finished; queued
        // is set before queueEvent runs.
        if (!host.busy && !host.hidden && !host.finished) {
            host.queued = true;
            queueEvent(-1, 2, host);
        }
    }

    public static void setRange(int a, int b, Actor actor) {
        ((Actor) actor.slots[4]).update(a, b);
        ((Actor) actor.slots[5]).update(a, b);
    }

    private static boolean hasModeTwoOrThree(Actor actor) {
        if (actor.counters[4] != 2 && actor.counters[4] != 3) {
            return false;
        } else{
            return true;
        }
    }

    public static void initState(Actor actor) {
        // resetLevel runs before the flags are written, so the values set here are the ones that
        // remain. initBuffer uses the same order.
        GameLogic.resetLevel(actor);
        actor.flags[4] = -1;
        actor.flags[8] = 0;
        actor.flags[7] = 1;
    }

    public static int getCount(Actor actor) {
        // Kind 85 reads value 3 from GameLogic; other kinds read counters[0].
        if (actor.kind != 85){
            return actor.counters[0];
        } else{
            return GameLogic.getValueAt(3, actor);
        }
    }

    public static void selectPrev(Actor actor) {
        // Wraps from 0 to the last item: with 3 items, index 0 goes to 2. The cursor in
        // counters[5] changes only when applyTarget accepts the index.
        int index = actor.counters[5] - 1;
        if (index < 0)
            index = getItemValue(false, actor) - 1;
        if (applyTarget(index, actor))
            actor.counters[5] = index;
    }

    public static void selectNext(Actor actor) {
        // Wraps past the end back to 0: with 3 items, index 2 goes to 0. The cursor is committed
        // only when applyTarget accepts.
        int index = actor.counters[5] + 1;
        if (index >= getItemValue(false, actor))
            index = 0;
        if (applyTarget(index, actor))
            actor.counters[5] = index;
    }

    public static void applyMode(boolean z, Task task) {
        // Every branch, the default included, makes the same handleCommand(z, 3, task) call.
        switch (task.kind2) {
            case 10:
                GameLogic.handleCommand(z, 3, task);
                return;
            case 8:
                GameLogic.handleCommand(z, 3, task);
                return;
            default:
                GameLogic.handleCommand(z, 3, task);
                break;
        }
    }

    public static DataBlock formatNumber(int value) {
        // The sign is recorded before the value is made positive, so only the digits are passed to
        // GameLogic.formatNumber.
        int sign = value >= 0 ? 0 : 1;
        if (sign != 0){
            value = -value;
        }

       DataBlock data = GameLogic.formatNumber(value);
       // A nonzero value gets byte 45 ('-') or 43 ('+') inserted at position 0. Zero gets no sign.
       if(value != 0){
           int ch;
           if(sign != 0){
             ch = 45;
           }else{
             ch = 43;
           }

           GameLogic.insertByte(0, (byte)ch, data);
       }

       return data;
    }

    public static Actor[] createSlots(Actor[] slots) {
        // Returns a new six-entry array; every entry is built with 153 as the second constructor
        // argument.
        Actor[] createdSlots = new Actor[6];
        createdSlots[0] = new Actor(1660, 153);
        createdSlots[1] = new Actor(3180, 153);
        createdSlots[2] = new Actor(24, 153);
        createdSlots[5] = new Actor(141, 153);
        createdSlots[3] = new Actor(28, 153);
        createdSlots[4] = new Actor(25, 153);
        return createdSlots;
    }

    public static int getByteAt(byte b, int i, Actor actor) {
        // Reads element i from the indices of row b of the DataBlock array in slots[1]. getTopByte
        // reads element 18 and getBottomByte element 19.
        return ((DataBlock[]) actor.slots[1])[b].indices[i];
    }

    public static boolean isBlocked(int x, int y, Actor actor) {
        // The unit at (x, y) is looked up under the current city's root child. It blocks when it
        // exists, passes isTypeTwo and is not completed.
        Unit unit = findEntry(x, y, GameLogic.getRootChild(GameLogic.getCurrentCity()));
        if (unit != null && isTypeTwo(unit) && !GameLogic.isCompleted(unit)){
            return true;
        }
        return false;
    }

    // Maps control and special characters to blanks, spaces or hyphens.
    public static byte mapChar(byte b, boolean z, Actor actor) {
        // Masking gives 0 to 255, so byte 0xFF compares as 255.
        int code = b & 0xff;
        // 10, 13, 31, 29 and 255 become 0; 160 and 30 become 32 (space); 173 becomes 45 when z is
        // true and 0 otherwise. Every other byte is returned unchanged.
        if (code != 10 && code != 13 && code != 31 && code != 29 && code != 255) {
            if (code != 160 && code != 30) {
                if (code == 173) {
                    if (z) {
                        b = 45;
                    } else {
                        b = 0;
                    }
                }
            } else {
                b = 32;
            }
        } else {
            b = 0;
        }
        return b;
    }

    public static void closeHandle(Actor actor) {
        // updateChildren runs before the reference is cleared, and the null check makes a second
        // call do nothing.
        if (actor.slots[12] != null) {
            ((Task) actor.slots[12]).updateChildren();
            actor.slots[12] = null;
        }
    }

    private static void setShortAt(int i, int event, Actor actor){
        // counters[1] is cleared each time a value is stored; the event is cut to a short.
        actor.counters[1] = 0;
        ((short[]) actor.slots[7])[i] = (short)event;
    }

    public static void markPending(Node node) {
        // When busy, the current stage is saved in lastStage and wait is set to 250. The early
        // return stops lastStage from being overwritten with 5. When not busy, only stage is set.
        if (node.busy != 0) {
            if (node.stage == 5)
                return;
            node.wait = 250;
            node.lastStage = node.stage;
            node.stage = 5;
        } else {
            node.stage = 5;
        }
    }

    public static DataBlock concat(DataBlock a, DataBlock b) {
        byte[] bytes = a.bytes;
        // The result starts as a copy built from b's bytes and a's bytes are appended after them,
        // so the text is b followed by a.
        DataBlock result = new DataBlock(b.bytes, 1);
        appendBytes(bytes, result);

        return result;
    }

    public static DataBlock appendBytes(byte[] bytes, DataBlock data) {
        int length1 = lengthOf(data.bytes);
        int length2 = lengthOf(bytes);
        // Capacity is ensured for the combined length. The copy then moves one byte more than
        // lengthOf(bytes), the end marker included, to offset length1.
        GameLogic.ensureCapacity(length1 + length2, data);
        GameLogic.copyBytes(data.bytes, bytes, length1, 0, length2 + 1);
        return data;
    }

    public static int writeInt(byte[] bytes, int value) {
        boolean negative = value < 0;
        if (negative)
            value = -value;
        // Digits are written backwards from index 14, with a 0 end marker at 15, so the buffer
        // needs 16 bytes. -305 puts '3','0','5' at 12 to 14 and '-' at 11, and returns 11; 0
        // returns 14.
        int pos = 15;
        bytes[15] = 0;
        do {
            bytes[--pos] = (byte) (48 + value % 10);
            value /= 10;
        } while (value != 0);
        if (negative)
            bytes[--pos] = 45;
        return pos;
    }

    public static void setElement(DataBlock data, int index, int value) {
        // Entries are stored in threes, and this value goes in the middle of each: index 2 writes
        // indices[7].
        data.indices[index * 3 + 1] = value;
    }

    public static void resize(DataBlock data, int size) {
        int length = GameLogic.getLength(data);
        // Grows to at least size*3 entries: size 4 needs 12 unless the current length is already
        // larger. count is set to the length after growing, not to size.
        int needed = size * 3;
        if (length <= needed)
            length = needed;
        GameLogic.grow(length, data);
        data.count = length;
    }
    public static short getModeValue(Actor actor) {
        // Kind 69 actors report pending; other kinds report mode.
        if(actor.kind != 69){
            return actor.mode;
        }else{
            return actor.pending;
        }
    }

    public static int getCounter(Actor actor) {
        // A shift by 0 leaves the value unchanged, so this is just counters[1].
        return actor.counters[1] << 0;
    }

    public static short getValueAt(Actor actor) {
        // Reads the head node of the chain in slots[5], as getNodeAt(0) returns it.
        return GameLogic.readValue(getNodeAt(0, (Actor)actor.slots[5]));
    }

    public static void setPosition(short x, short y, Actor actor) {
        // unionBounds runs before and after the change, so both the old and the new position pass
        // through it. x is stored in flags[2] and y in mode.
        GameLogic.unionBounds(actor);
        actor.flags[2] = x;
        actor.mode = y;
        refreshIfChanged(actor);
        GameLogic.unionBounds(actor);
    }

    public static boolean containsEntry(Actor actor) {
        // Looks for the actor in the chain that starts at the selected node's slots[4].
        return containsInChain((Actor) getSelectedNode().slots[4], actor);
    }

    public static byte getTopByte(Unit unit) {
        // Row unit.code, element 18, cut to a byte.
        return (byte)getByteAt(unit.code, 18, unit.actor);
    }

    public static byte getBottomByte(Unit unit) {
        return (byte)getByteAt(unit.code, 19, unit.actor);
    }

    public static boolean isCellActive(Cell cell) {
        // Kinds other than 0 need only a valid target. Kind 0 also needs a non-null label that is
        // resolved.
        if (cell.kind != 0){
            return GameLogic.isValidTarget(cell);
        }
        if (GameLogic.isValidTarget(cell) && cell.label != null
                && isResolved(cell.label)){
            return true;
        }
        return false;
    }

    public static DataBlock readAppProperty(DataBlock data) {
        String s1 = GameLogic.bytesToString(data);
        String s2 = "NULL";
        try {
            // A NullPointerException, for example when the host slot is empty, leaves "NULL" in
            // place.
            s2 = ((simcitymetropolis) GameLogic.pending.slots[5]).getAppProperty(s1);
        } catch (NullPointerException e1) { }
        // A missing property also becomes "NULL", so the caller always gets a buffer.
        if (s2 == null){
            s2 = "NULL";
        }
        return toBuffer(s2);
    }

    public static short countChain(Actor actor) {
        short count = 0;
        // Starts at slots[3] and follows slots[0] links; an empty chain gives 0. getNodeAt walks
        // the same chain.
        for (Actor node = (Actor) actor.slots[3]; node != null; node = (Actor) node.slots[0])
            count++;
        return count;
    }

    private static int getPlayerState(Actor actor) {
        // The read happens under the lock; when no Player is in slots[2] the result is 0.
        acquireLock();
        int state = 0;
        if ((Player) actor.slots[2] != null)
            state = ((Player) actor.slots[2]).getState();
        GameLogic.decrementBusy();
        return state;
    }

    public static void initBuffer(Actor actor) {
        GameLogic.resetLevel(actor);
        actor.flags[4] = -1;
        // Same start as initState, but a new Actor(44) is stored in slots[5].
        Actor buffer = new Actor(44);
        actor.slots[5] = buffer;
    }

    public static void setSlotValue(byte b, int value, Actor actor) {
        // Only row 5 is kept from going negative: -3 is stored as 0 there, while other rows keep
        // negative values.
        if (b == 5 && value < 0) {
            value = 0;
        }
        ((int[][]) actor.slots[3])[b][0] = value;
    }

    public static Actor getNodeAt(int index, Actor actor) {
        // Index 0 returns the head. Each step follows slots[0], with no end check.
        Actor node = (Actor) actor.slots[3];
        for (int i = 0; i < index; i++) {
            node = (Actor) node.slots[0];
        }

        return node;
    }

    public static void fillArray(int start, int[] values, int length, int base, Counter counter) {
        counter.start = start;
        // Copies the first length entries into a new array, so later changes to the caller's array
        // do not reach the counter. values must hold at least length entries.
        counter.values = new int[length];
        counter.count = length;
        counter.base = base;
        for (int i = 0; i < length; i++) {
            counter.values[i] = values[i];
        }
    }

    public static DataBlock copyInto(DataBlock a, DataBlock b) {
        // Returns b so calls can be chained.
        GameLogic.setText(a.bytes, 0, lengthOf(a.bytes), b);
        return b;
    }

    public static int writeString(String s, byte[] bytes, int index) {
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char temp = s.charAt(i);
            // '\b' is 8, so this is the high byte, stored before the low byte. The return value is
            // index + 2 * length: "AB" written at 37 returns 41.
            bytes[index] = (byte) (temp >>> '\b');
            bytes[index + 1] = (byte)(temp & 0xFF);
            index += 2;
        }

        return index;
    }

    public static boolean matchesTypeA(byte b, Actor actor)
    {
        // Matches mode 2 or 5. matchesTypeB tests modes 1 and 4, and matchesTypeC modes 0 and 3.
        if (!GameLogic.matchesMode(b, (byte) 2, actor)
                && !GameLogic.matchesMode(b, (byte) 5, actor)){
            return false;
        }else {
            return true;
        }

    }
    private static boolean hasSibling(Actor actor)
    {
        // The null check runs first, so isResolved never receives a null.
        if ((Actor) actor.slots[5] != null
                && isResolved((Actor) actor.slots[5])){
            return true;
        }else{
            return false;
        }

    }

    public static boolean matchesTypeB(byte b, Actor actor)
    {
        if (!GameLogic.matchesMode(b, (byte) 1, actor)
                && !GameLogic.matchesMode(b, (byte) 4, actor)){
            return false;
        }else {
            return true;
        }

    }

    public static void attachHandler(byte b, Unit unit, Actor actor) {
        // The task is stored in slots[13] first, and addHandler is then given the stored
        // reference.
        Task task = new Task(actor, b, unit, 3);
        actor.slots[13] = task;
        GameLogic.addHandler((Task)actor.slots[13], actor);
    }

    public static boolean matchesTypeC(byte b, Actor actor)
    {
        if (!GameLogic.matchesMode(b, (byte) 0, actor)
                && !GameLogic.matchesMode(b, (byte) 3, actor)){
            return false;
        }else {
            return true;
        }

    }

    public static Actor getSlot(int index, Actor actor) {
        // The entry's index is reset to 0 before it is returned.
        Actor slot = ((Actor[]) actor.slots[0])[index];
        setIndex(0, slot);
        return slot;
    }

    public static boolean isVisible(Unit unit)
    {
        // Both branches call isCompleted; the kind does not change the result.
        if (unit.kind != 2){
            return GameLogic.isCompleted(unit);
        } else{
            return GameLogic.isCompleted(unit);
        }
    }

    public static boolean isPowered(Cache cache) {
        Actor actor = cache.actor;
        acquireLock();
        // pending is read between acquireLock and decrementBusy.
        short pending = actor.pending;
        GameLogic.decrementBusy();
        return pending != 0;
    }

    public static int findPosition(DataBlock data, int value) {
        int i;
        // Returns the first index whose value is not below value: [1, 4, 9] with 5 gives 2. The
        // scan stops only when such an entry is found.
        for (i = 0; data.indices[i] < value; i++) {}

        return i;
    }

    public static Actor getFirstFocus() {
        // getLastFocus reads slots[2] from the root child instead of the target slot.
        return (Actor) getTargetSlot(GameLogic.getCurrentCity()).slots[2];
    }

    public static Actor getLastFocus() {
        return (Actor) GameLogic.getRootChild(GameLogic.getCurrentCity()).slots[2];
    }

    public static void refreshSlot(int index, Actor actor) {
        // The index is turned into number text by GameLogic before it is set on slots[12].
        setIndex(GameLogic.numberText(index), (Actor) actor.slots[12]);
    }

    public static boolean isFlagAt(int x, int y, Actor actor) {
        // Rows are 141 bits wide, so (3, 2) tests bit 285 of the slots[3] bitmap. hasFlagAt tests
        // the slots[2] bitmap the same way.
        return GameLogic.isBitSet(x + y * 141, (int[]) actor.slots[3]);
    }

    private static boolean canActivate(Actor actor) {
        // allReady must hold. After that mode 0 is enough; otherwise the focus entity must have an
        // active source.
        if (GameLogic.allReady(actor)) {
            if (actor.mode == 0) {
                return true;
            }
            if (hasActiveSource(getFocusEntity())) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasFlagAt(int x, int y, Actor actor) {
        return GameLogic.isBitSet(x + y * 141, (int[]) actor.slots[2]);
    }

    private static int writeIfMatch(byte b, int i, Actor actor) {
        // b is written at i and i moves on only when the move is allowed, so the caller can use
        // the return value as the next write position.
        if (GameLogic.canMove(b, getFirstFocus())) {
            GameLogic.updateSlot(i, b, actor);
            i++;
        }
        return i;
    }

    public static void setFlags(int a, boolean b, boolean c, Actor actor) {
        // Passes the arguments to switchPage with its fourth argument fixed at true.
        GameLogic.switchPage(a, b, c, true, actor);
    }

    public static void applyState(Actor actor, Slot slot) {
        // The slot's xPos is applied as a child and its yPos as an item.
        GameLogic.appendChild(actor, slot.xPos);
        GameLogic.addItem(actor, slot.yPos);
    }

    public static Unit2 getCurrentFrame() {
        // Takes the details of the follower slot of the current city.
        return GameLogic.getUnitInfo(getFollowerSlot(GameLogic.getCurrentCity())).details;
    }

    public static int getSizeCode(Unit2 unit) {
        // Size 1 units mix their value with one fixed seed and all other sizes with another.
        if (unit.size != 1)
            return GameLogic.mixHash(-2139193178, unit.value);
        else
            return GameLogic.mixHash(-2137718609, unit.value);
    }

    public static boolean isCovered(Node node) {
        Actor actor = GameLogic.getCurrentCity();
        // Checks the node's tile area, sized by GameLogic.getSize, in the current city.
        return checkRegion(node.tileX, node.tileY, GameLogic.getSize(node), actor);
    }

    private static int getIndexByte(Cache cache) {
        // Byte 13 of the owner's byte array, sign-extended, so stored bytes of 128 and above come
        // out negative.
        return ((byte[])cache.owner.slots[0])[13];
    }

    public static int findShortIndex(short s, Actor actor) {
        // Searches only the first five entries and returns -1 when s is not among them.
        for (int i = 0; i < 5; i++) {
            if (s == ((short[])actor.slots[0])[i]) {
                return i;
            }
        }

        return -1;
    }

    public static DataBlock getPixels(Actor actor, byte b) {
        return GameLogic.getRecordAt(actor, b, 0);
    }

    public static void setMode(int index, Actor actor) {
        // Any nonzero index refreshes with true; the index is cut to a byte for setColor.
        actor.refresh(index != 0 ? true : false);
        GameLogic.setColor((byte) index, (Actor) actor.slots[0]);
    }

    private static void drawPart(Sprite sprite, int a, int b, int c, Actor actor) {
        ((Renderer) actor.slots[3]).draw(a, sprite, (short) b, (short) c,
                (short) 0, (short) 0, false, false);
        sprite.reset();
    }

    public static boolean updateDisplay(int a, Actor2 actor) {
        boolean result = false;
        // A nonzero state is applied with timer and speed, then resetTimer clears it, so the next
        // call returns false until state is set again.
        if (actor.state != 0) {
            applyPending(actor.timer, actor.speed, actor);
            resetTimer(actor);
            result = true;
        }
        return result;
    }

    private static void releaseImage(Cell cell) {
        // The image is disposed and both references are cleared, so a second call does nothing.
        if (cell.unit != null) {
            Unit2 unit = cell.unit;
            if (unit.image != null) {
                GameLogic.dispose(unit.image);
                unit.image = null;
            }
            cell.unit = null;
        }
    }

    private static void setStatus(byte b, Instruction instruction) {
        // Writes b into flags[0] of the instruction's actor.
        instruction.actor.flags[0] = b;
    }

    public static short[] makeShortArray(short a, short b, short c, short d) {
        short[] values = new short[4];
        values[0] = a;
        values[1] = b;
        values[2] = c;
        values[3] = d;
        return values;
    }

    public static byte selectByte(int a, int b, int c, int d, byte e, byte f, byte g, byte h) {
        // The thresholds are tried in order and the first one that a does not exceed wins: a=7,
        // b=5, c=10 returns f. A value above all three returns h.
        if (a <= b) {
            return e;
        }

        if (a <= c) {
            return f;
        }

        if (a <= d) {
            return g;
        }

        return h;
    }

    public static int getLimit(Actor actor) {
        // Value 22 while active, value 20 otherwise.
        return GameLogic.getValueAt(isActive(actor) ? 22 : 20, actor);
    }

    public static boolean isBoolFlag(Actor actor) {
        // Only the low byte of pending counts: 256 casts to 0 and returns true.
        if ((byte) actor.pending != 1
                && (byte) actor.pending != 0){
            return false;
        }else{
            return true;
        }

    }

    public static boolean hasLinks(Actor actor) {
        // False only when both links hold the -1 that resetLinks writes.
        if (actor.counters[1] == -1
                && actor.counters[2] == -1){
            return false;
        }else{
            return true;
        }


    }

    public static short getSpan(Actor actor) {
        // The sum minus one: flags 3 and 4 give 6.
        return (short) (actor.flags[0] + actor.flags[2] - 1);
    }

    public static int mapTypeToCode(byte b) {
        // Types 0 to 9 map to 9 to 18 (type plus 9), type 10 maps to 23, and anything else maps to
        // 0.
        switch (b) {
        default:
            return 0;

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
        }
    }

    public static void resetCounter(Actor actor) {
        // Kind 91 actors clear their mode; other kinds have their cursor reset with -1.
        if (actor.kind != 91){
            resetCursor(-1, actor);
        }
        else{
            actor.mode = 0;
        }


    }

    public static byte getHeight(Unit unit) {
        // Both branches return code, whatever the kind.
        if(unit.kind != 2) {
            return unit.code;
        }else{
            return unit.code;
        }
    }

    public static Actor getChildAt(int index, Actor actor) {
        // The index passes through maskShift with 32767 and 0 before the slots[1] array is read.
        return ((Actor[]) actor.slots[1])[maskShift(index, 32767, 0)];
    }

}
