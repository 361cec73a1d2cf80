/*
 * A single Widget class whose behaviour is chosen by its short `kind` code. Each constructor calls
 * allocate with a code and a count one larger than the highest slot it writes, then fills `slots`
 * with attributes, buffers, streams or child widgets. Event routing (dispatchEvent, handleCommand,
 * handleAction) and drawing (paint) switch on `kind`: they either act locally or forward to
 * widgets stored in particular slots, so a slot's meaning depends on the kind. The static `buffer`
 * table links kind codes into chains that isLinked walks. The static `nextId`, `tempInts`,
 * `enabled` and `scratch` fields are shared by every instance.
 */
import java.io.InputStream;

public final class Widget
{

    /**
     * Mixed-type storage whose indices mean different things per kind, so every read casts to what
     * that kind stores there, such as a Widget, an Attribute, an InputStream, a byte[] or an
     * int[].
     */
    public Object[] slots;
    public static int nextId = 1;
    public int count;
    public static int[] tempInts = new int[2];
    /**
     * Holds different things per kind: a child count (the loop bound in releaseChildren and
     * handleAction), a packed word whose upper 16 bits getPackedHigh returns, or a value read from
     * a stream header.
     */
    public int state;
    public static boolean enabled = true;
    /**
     * Indexed by kind code; each entry gives the next code in a chain, and -1 ends the chain (see
     * isLinked).
     */
    public static short[] buffer;
    public int index;
    public int index2;
    /**
     * Index of the selected child; -1 means no selection (resolveTarget and handleCommand test for
     * it). The stream constructor also advances it by the header size.
     */
    public int cursor;
    public int size;
    /**
     * Selects the branch taken by dispatchEvent, getSuccessor, resolveTarget, handleCommand,
     * handleAction and paint.
     */
    public short kind;
    public static int[] scratch = new int[8];
    /**
     * In paint this element's box is x = flag, y = mode, w = width, h = height; on a paint target,
     * mode, width, flag and getCoord(0) give the clip x, y, height and width.
     */
    public short width;
    public short height;
    /**
     * On a paint target, set to 1 while the drawn text lies fully inside the clip and reset to 0
     * afterwards; fillRegion also sets it to 1 after changing cells.
     */
    public short dirty;
    public short mode;
    public short flag;

    /**
     * Mode 1 only copies the attribute into slot 1 and loads a resource. Any other mode builds a
     * name in slot 2 from two looked-up attributes around attrib's characters, opens a stream into
     * slot 3 and, if that worked, reads a two-int header.
     */
    private Widget(Attribute attrib, int mode) {
        if(mode == 1) {
            allocate((short) 1, 3, 0, -1, 0, -1, 0, -1);
            slots[2] = null;
            Attribute nattrib = new Attribute(attrib);
            slots[1] = nattrib;
            loadResource();
            return;
        }

        allocate((short) 188, 4, 0, -1, 0, 0, 0, -1);
        slots[1] = new byte[4];
        // The composed Attribute must exist in slot 2 before openStream(0) runs.
        slots[2] = new Attribute();
        ((Attribute)slots[2]).assign(Attribute.lookup((short) 47).append(attrib.chars).append(Attribute.lookup((short) 46).chars));
        openStream(0);
        // If the stream could not be opened, the header fields keep whatever allocate left in
        // them.
        if((InputStream)slots[3] != null) {
            // state and index are set to 4096 before the two readInt calls, and the header values
            // overwrite both afterwards.
            state = 4096;
            this.index = state;
            int first = readInt();
            int second = readInt();
            // Two ints take 8 bytes, so the cursor moves past the header.
            cursor += 8;
            // A zero first value, or one larger than the second, is replaced by the second. For
            // example, (0, 500) gives index = size = state = 500, (100, 50) gives 50 for all
            // three, and (100, 300) gives index = size = 100 and state = 300.
            if(first == 0 || second < first) {
                first = second;
            }

            this.index = first;
            state = second;
            size = first;
            seekTo(0);
            return;
        }

    }

    /**
     * clearRefs runs first. Then the single child in slot 5 and each child of the container in
     * slot 4 receive dispatchEvent(null), which for most kinds reaches setParent(null).
     */
    private void releaseChildren() {
        clearRefs();
        if((Widget)slots[5] != null) {
            ((Widget)slots[5]).dispatchEvent((Widget) null);
            slots[5] = null;
        }

        if((Widget)slots[4] != null) {
            // Children 0..state-1 are visited. The container's state is then zeroed so its count
            // agrees with it being emptied.
            for(int i = 0; i < ((Widget)slots[4]).state; i++) {
                ((Widget)slots[4]).getChildAt(i).dispatchEvent((Widget) null);
            }

            ((Widget)slots[4]).state = 0;
            slots[4] = null;
        }

    }

    /**
     * Tests a size-by-size square whose bottom-right cell is (x, y). For example, size 2 at (5,5)
     * covers columns 4..5 and rows 4..5. It returns false at the first cell without bit 0x2000
     * set. A size of zero or less checks nothing and returns true.
     */
    private boolean isRegionMarked(int x, int y, int size) {
        boolean flag = false;
        int i = x - size + 1;
        int j = y - size + 1;

        for(int k = j; k <= y; k++) {
            for(int l = i; l <= x; l++) {
                flag = (getCellValue(l, k) & 0x2000) != 0;
                if(!flag) {
                    return false;
                }
            }

        }

        return true;
    }

    /**
     * Only the low 8 bits of the stored value are compared, so a stored 0x1FF matches value2 = -1.
     */
    private boolean hasByteAt(byte index, byte value2) {
        int i = getValueAt(index, 0);
        return (byte) i == value2;
    }

    /**
     * Covers the same square as isRegionMarked, turning x,y into a flat bit index with a row
     * stride of 141. For example, (10, 2, size 3) sets columns 8..10 in rows 0..2, starting at bit
     * 8.
     */
    private void fillRegion(int x, int y, int size, boolean flag) {
        int i = x - size + 1;
        int j = y - size + 1;

        for(int k = j; k <= y; k++) {
            for(int l = i; l <= x; l++) {
                int cell = l + k * 141;
                setBit(cell, flag, (int[])slots[4]);
            }

        }

        dirty = 1;
    }

    /**
     * Does nothing when slot 7 is empty. Otherwise slots 7 and 8 both get the same availability,
     * so slot 8 must hold a widget whenever slot 7 does.
     */
    private void updateFlags() {
        boolean flag = false;
        if((Widget)slots[7] == null) {
            return;
        }

        // With no children the flag stays false. Otherwise it becomes true if either the selected
        // child's or the secondary child's bounds, filled in by slot 9, have a nonzero entry.
        if(state > 0) {
            short[] bounds = new short[2];
            ((Widget)slots[9]).fillBounds(bounds, pickSelectedChild(), false);
            flag = bounds[0] != 0 || bounds[1] != 0;
            ((Widget)slots[9]).fillBounds(bounds, getSecondary(), true);
            flag = flag || bounds[0] != 0 || bounds[1] != 0;
        }

        ((Widget)slots[7]).setAvailable(flag);
        ((Widget)slots[8]).setAvailable(flag);
    }

    /**
     * Last row covered, inclusive: mode 10 with height 5 gives 14.
     */
    private short getBottom() {
        return (short)(mode + height - 1);
    }

    private void notifyState(boolean active) {
        // Sends code -128 to this widget, with 1 for active and 0 for inactive.
        propagate(this, -128, active ? 1 : 0);
    }

    /**
     * The sibling is looked up after the parent's first entry has been removed, and it is moved
     * into slot 1's children only when one exists.
     */
    private void refocusParent() {
        Widget widget = (Widget)slots[0];
        widget.removeFirst();
        Widget sibling = getNextSibling(widget);
        if(sibling != null) {
            ((Widget)slots[1]).addChild(sibling);
        }
    }

    /**
     * Arithmetic shift keeps the sign: state 0x00030005 gives 3, and a negative state gives a
     * negative result.
     */
    private int getPackedHigh() {
        return state >> 16;
    }

    private void bindChildren() {
        // Both templates are read from the found widget's slot 1 before releaseTree frees it; item
        // 77 goes to slot 7 and item 3 to slot 6.
        Widget widget = findWidget(1310760);
        Attribute attribute = (Attribute)((Widget)widget.slots[1]).getItem(77);
        ((Widget)slots[7]).loadTemplate(attribute);
        attribute = (Attribute)((Widget)widget.slots[1]).getItem(3);
        ((Widget)slots[6]).loadTemplate(attribute);
        releaseTree(widget);
    }

    /**
     * Big-endian order, high byte first: 0x1234 writes 0x12 and then 0x34.
     */
    private void writeShort(short s) {
        writeByte((byte)(s >> 8));
        writeByte((byte)(s & 0xff));
    }

    private int getCenterOffset2() {
        // Integer division truncates: state 10 with count 5 gives 10 - 2 = 8.
        return state - count / 2;
    }

    private Widget(boolean store) {
        allocate((short) 135, 9, 7, 2, 0, 6, 0, -1);
        initStore(store);
    }

    /**
     * The first attribute is copied into slot 2 and the second into slot 1, the reverse of the
     * parameter order.
     */
    private Widget(Attribute attribute, Attribute attribute1, int i) {
        allocate((short) 196, 3, 0, -1, 0, 0, 0, -1);
        Attribute nattrib = new Attribute(attribute);
        slots[2] = nattrib;
        nattrib = new Attribute(attribute1);
        slots[1] = nattrib;
    }

    private Widget(Attribute attrib, byte type, int i) {
        allocate((short) 55, 4, 0, -1, 0, 0, 0, -1);
        openStore(attrib, type, i, true);
    }

    /**
     * Each valueN goes into int position N through setIntAt, whatever order the arguments arrive
     * in.
     */
    private Widget(int x, int y, int value5, int value2, int value3, int value4, int value0, int value1) {
        allocate((short) 181, 11, 0, -1, 6, 0, 0, -1);
        initPanel(x, y);
        index2 = 2;
        height = 1;
        setIntAt(5, value5);
        setIntAt(2, value2);
        setIntAt(3, value3);
        setIntAt(0, value0);
        setIntAt(4, value4);
        setIntAt(1, value1);
        // The child is built with height 1 and dirty 1 (see the two-boolean constructor), stored
        // in slot 10 and then attached through addChild2.
        Widget widget = new Widget(true, true);
        slots[10] = widget;
        addChild2((Widget)slots[10]);
    }

    /**
     * height and dirty record the two booleans as 1 or 0, and state starts at 0.
     */
    private Widget(boolean first, boolean second) {
        allocate((short) 99, 8, 0, -1, 0, 0, 0, -1);
        slots[6] = null;
        height = (short)(first ? 1 : 0);
        dirty = second ? (short)1 : 0;
        state = 0;
    }

    /**
     * Slot 11 gets a fresh seven-entry Widget array, and the three booleans are stored as flags 4,
     * 5 and 6.
     */
    private Widget(boolean first, boolean second, boolean third) {
        allocate((short) 183, 12, 7, 2, 0, 6, 0, -1);
        initList(851994);
        slots[11] = null;
        slots[11] = new Widget[7];
        setFlag(4, first ? (short)1 : 0);
        setFlag(5, second ? (short)1 : 0);
        setFlag(6, third ? (short)1 : 0);
    }

    /**
     * Follows buffer links from `from` until `to` is reached (true) or -1 is reached (false). from
     * == to returns true at once. Example: if buffer[10] = 20 and buffer[20] = -1, isLinked(10,
     * 20) is true, while isLinked(10, 30) steps 10 to 20 to -1 and returns false.
     */
    private static boolean isLinked(short from, short to) {
        for(short node = from; node != to; node = Widget.buffer[node]) {
            if(node == -1) {
                return false;
            }
        }

        return true;
    }

    private void dispatchEvent(Widget widget) {
        // The first group of kinds does not reparent itself and only forwards to slot 2 when that
        // slot is set. Kinds 23 and 169 reparent and also forward to slot 6, which must be set.
        // Every other kind only reparents.
        switch(kind) {
            case 7:
            case 18:
            case 33:
            case 42:
            case 47:
            case 52:
            case 64:
            case 66:
            case 78:
            case 79:
            case 88:
            case 94:
            case 105:
            case 122:
            case 134:
            case 165:
            case 172:
            case 181:
            case 191:
            case 192:
                if((Widget)slots[2] != null) {
                    ((Widget)slots[2]).dispatchEvent(widget);
                }
                break;

            case 23:
            case 169:
                setParent(widget);
                ((Widget)slots[6]).dispatchEvent(widget);
                break;

            default:
                setParent(widget);
                break;
        }
    }

    private Widget getSuccessor() {
        short currentKind = kind;
        // For these four kinds the successor is item 0 of slot 2's own slot 1, and only when slot
        // 2 reports ready; otherwise the result is null. Other kinds return slot 1 directly.
        if(currentKind == 162 || currentKind == 103 || currentKind == 118 || currentKind == 182) {
            Widget widget = null;
            if((Widget)slots[2] != null && ((Widget)slots[2]).isReady3()) {
                widget = (Widget)((Widget)((Widget)slots[2]).slots[1]).getItem(0);
            }
            return widget;
        } else {
            return (Widget)slots[1];
        }
    }

    private Widget resolveTarget() {
        Widget widget = this;
        switch(kind) {
            case 185:
                // Kind 185 redirects to slot 5 only when flag 4 is set and the slot is filled.
                if(getFlag(4) != 0 && (Widget)slots[5] != null) {
                    widget = (Widget)slots[5];
                }
                break;

            case 150:
                // Kind 150 recurses into its selected child, so nested selections resolve to the
                // innermost target. A cursor of -1 keeps this widget.
                if(cursor != -1) {
                    widget = ((Widget[])slots[6])[cursor].resolveTarget();
                }
                break;
        }
        return widget;
    }

    private boolean handleCommand(Widget widget, int i, int j) {
        // Returns true when the command is consumed. Most kinds forward to a child slot or to one
        // of the shared handlers, and some add their own reaction to specific (i, j) pairs.
        switch(kind) {
            case 36:
            case 37:
            case 110:
            case 135:
            case 149:
            case 169:
            case 177:
            case 23:
            case 10:
                // These kinds hand the whole decision to slot 5, which must be set.
                return ((Widget)slots[5]).handleCommand(widget, i, j);

            case 4:
            case 102:
            case 145:
            case 174:
            case 183:
                return delegateCheck(widget, i, j);

            case 132:
                return false;

            case 7:
            case 33:
            case 52:
            case 94:
            case 122:
            case 165:
            case 191:
                return handleCommand2(widget, i, j);

            case 164:
                if((Widget)slots[11] != null && ((Widget)slots[11]).handleAction(widget, i, j)) {
                    return true;
                }
                return delegateCheck(widget, i, j);

            case 47:
            case 88:
                // The command goes to item 4 of slot 5 first, and the flushing handler runs only
                // if that item declines it.
                if(!((Widget)((Widget)slots[5]).getItem(4)).handleAction(widget, i, j)) {
                    return handleCommandWithFlush(widget, i, j);
                }
                return true;

            case 95:
                // Reacts only to (-127, 1) while idle and selected, and it always returns false so
                // the command is never consumed here.
                if(i == -127 && 1 == j && isIdle2() && isSelected()) {
                    int selectedIndex = ((Widget)getOptionsPanel().slots[21]).cursor;
                    // The option byte is taken from slot 3's byte array at the index currently
                    // selected in the options panel's slot 21 list.
                    byte option = ((byte[])((Widget)slots[3]).slots[1])[selectedIndex];
                    // The selected index is stored in the toolbar target's int array at position
                    // mode, whether or not the option changes.
                    Widget toolbarTarget = (Widget)getToolbar().slots[5];
                    ((int[])toolbarTarget.slots[9])[(byte)toolbarTarget.mode] = selectedIndex;
                    // selectOption is skipped when the option already equals the low byte of flag.
                    if(option != (byte) flag) {
                        selectOption(option);
                    }
                }
                return false;

            case 129:
                // On (1, 0) with an active child, slot 3's data is cleared and its count set to
                // -1, slot 2 is made available and the children are refreshed.
                if((1 == i) && (j == 0) && hasActiveChild())
                {
                    ((Widget)slots[3]).slots[1] = null;
                    ((Widget)slots[3]).count = -1;
                    ((Widget)slots[2]).setAvailable(true);
                    updateChildren();
                    return true;
                }
                return false;

            case 64:
            case 18:
            case 42:
            case 79:
            case 105:
            case 172:
            case 181:
            case 192:
                return handleCommandWithFlush(widget, i, j);

            case 66:
            {
                // The flushing handler always runs first and its result is returned unchanged; the
                // extra slot update is a side effect.
                boolean handled = handleCommandWithFlush(widget, i, j);
                if(i == -127 && j == 1)
                {
                    int selectedIndex = ((Widget)slots[13]).cursor;
                    // The update applies only when slot 13 has a selection, the sender is that
                    // selected child, and flag is nonzero, so updateSlot always receives true
                    // here.
                    if(selectedIndex != -1 && widget == ((Widget)slots[13]).getChildAt(selectedIndex) && flag != 0)
                    {
                        updateSlot(selectedIndex, flag != 0);
                    }
                }
                return handled;
            }

            case 78:
            {
                boolean handled = handleCommandWithFlush(widget, i, j);
                // A -127 command from a widget whose kind chains to 185 in buffer sets slot 7
                // active exactly when j is 1, but only for senders whose flag 1 byte is -1.
                if(i == -127 && widget instanceof Widget && isLinked(widget.kind, (short) 185))
                {
                    if((byte)widget.getFlag(1) == -1)
                    {
                        ((Widget)slots[7]).setActive2(j == 1);
                    }
                }
                else
                if(i == -111 && j == 1)
                {
                    // On (-111, 1) the sender's selected child decides: unless its flag 1 byte is
                    // -1, the result of accept on its flag 7 byte replaces the flushing handler's
                    // result.
                    Widget target = widget.getChildAt(widget.cursor);
                    if((byte)target.getFlag(1) != -1)
                    {
                        handled = accept((byte)target.getFlag(7));
                    }
                }
                return handled;
            }

            case 187:
            {
                boolean handled = false;
                // Only code -109 starts the game and consumes the command.
                if(i == -109)
                {
                    startGame();
                    handled = true;
                }
                return handled;
            }

            case 134:
                // Slot 12 gets the first chance when present; the flushing handler runs only if
                // slot 12 is absent or declines.
                if((Widget)slots[12] != null && ((Widget)slots[12]).handleAction(widget, i, j) || handleCommandWithFlush(widget, i, j))
                {
                    return true;
                }
                return false;

            default:
                return false;
        }
    }

    private boolean handleAction(Widget widget, int i, int j)
    {
        switch(kind)
        {
            // Codes -121..-119 with j == 5 are consumed: -121 applies false, and -120 or -119
            // applies true. Anything else returns false.
            case 185:
                if(i >= -121 && i <= -119)
                {
                    if(j == 5)
                    {
                        boolean flag = i != -121;
                        applyFlag(flag);
                        return true;
                    }
                }
                return false;

            case 136:
                switch(i)
                {
                    // -118 detaches the sender by dispatching null to it.
                    case -118:
                        widget.dispatchEvent((Widget) null);
                        return true;

                    case -117:
                    {
                        Widget mainScreen = getMainScreen();
                        // Flag 8 of the main screen picks the source: 1 means the screen's slot 7,
                        // and any other value means this widget's slot 5.
                        byte selection = (byte)mainScreen.getFlag(8);
                        Widget source;
                        if(selection == 1)
                        {
                            source = (Widget)mainScreen.slots[7];
                        } else
                        {
                            source = (Widget)slots[5];
                        }
                        if(source != null)
                        {
                            Widget successor = null;
                            // A successor is taken from the source only when this widget has none
                            // of its own. It is attached after the source has been handled.
                            if(getSuccessor() == null)
                            {
                                successor = source.getSuccessor();
                            }
                            // Mode 1 sends -116 to the old source and makes this widget the
                            // screen's slot 7. Mode 2 detaches the source. Other modes leave it in
                            // place.
                            if(selection == 1)
                            {
                                propagate(source, -116, -1);
                                mainScreen.slots[7] = this;
                            } else
                            if(selection == 2)
                            {
                                source.dispatchEvent((Widget) null);
                            }
                            if(successor != null)
                            {
                                dispatchEvent(successor);
                            }
                        }
                        // With or without a source, the screen is reset, this widget detaches,
                        // mode flag 8 returns to 0, and the action counts as handled.
                        mainScreen.reset2();
                        detach();
                        mainScreen.setFlag(8, (short) 0);
                        return true;
                    }

                    // Relies on this widget being reachable from the sender through slot 5 links.
                    // Each link is cleared before the next widget receives -118 naming the
                    // previous one.
                    case -116:
                    {
                        // Walk the chain back to this widget, unlinking each step.
                        Widget current = widget;
                        do
                        {
                            if(current == this)
                            {
                                return true;
                            }
                            Widget next = (Widget)current.slots[5];
                            current.slots[5] = null;
                            next.propagate(current, -118, -1);
                            current = next;
                        } while(true);
                    }

                    case -115:
                        // With a slot 5 chain, this widget detaches and the same command moves
                        // down to slot 5.
                        if((Widget)slots[5] != null)
                        {
                            dispatchEvent((Widget) null);
                            ((Widget)slots[5]).propagate(widget, i, j);
                        } else
                        {
                            // Without a chain, the screen's current selection is unwound with
                            // -116, and this widget becomes the selection with mode flag 8 set to
                            // 0.
                            Widget mainScreen = getMainScreen();
                            propagate((Widget)mainScreen.slots[7], -116, -1);
                            mainScreen.slots[7] = this;
                            mainScreen.setFlag(8, (short) 0);
                            Widget screen = getMainScreen();
                            Widget selected = (Widget)screen.slots[7];
                            Widget next = (Widget)selected.slots[5];
                            // If the new selection has a follower, mode 1 is set and the follower
                            // is sent -117 with -3. Otherwise the screen's selection is cleared
                            // and the selected widget detaches.
                            if(next != null)
                            {
                                Widget target = getMainScreen();
                                target.setFlag(8, (short) 1);
                                target.detach();
                                next.propagate((Widget)target.slots[7], -117, -3);
                            } else
                            {
                                screen.detach();
                                screen.slots[7] = null;
                                selected.dispatchEvent((Widget) null);
                            }
                        }
                        return true;
                }
                return false;

            case 150:
                // On -124 only the first child related to the sender is placed and announced with
                // -111; setting childIndex to state ends the loop. delegate then runs in every
                // case.
                if(-124 == i)
                {
                    for(int childIndex = 0; childIndex < state; childIndex++)
                    {
                        if(getChildAt(childIndex).isRelatedTo(widget))
                        {
                            placeUnit(childIndex, true);
                            propagate(this, -111, j);
                            childIndex = state;
                        }
                    }
                }
                return delegate(widget, i, j);

            case 96:
                return delegate(widget, i, j);
        }
        return false;
    }

    public final void paint(Widget widget) {
        switch(kind) {
            case 2:
                {
                    Attribute attribute = (Attribute)slots[5];
                    Widget lineSource = (Widget)slots[4];
                    // A first character of 0 means empty text, which draws nothing; a missing line
                    // source also draws nothing.
                    boolean empty = attribute.chars[0] == 0;
                    if(!empty)
                    {
                        if(lineSource == null)
                        {
                            return;
                        }
                        // Multi-line layout is used only when flag 0 is set and the line count in
                        // flag 4 exceeds 1. Otherwise the single-line path below runs.
                        if(getFlag(0) != 0 && getFlag(4) > 1)
                        {
                            // Each entry packs a line's last character index in the high 16 bits
                            // and its first index in the low 16 bits. (9 << 16) | 3 means
                            // characters 3..9, which is 7 characters.
                            int[] lineRanges = (int[])slots[6];
                            short lineCount = getFlag(4);
                            short x = flag;
                            short y = mode;
                            short w = width;
                            short h = height;
                            short firstLine = getFlag(3);
                            byte align = (byte)getFlag(2);
                            short[] lineWidths = (short[])slots[7];
                            if(lineSource == null)
                            {
                                return;
                            }
                            int lineHeight = lineSource.readFlagByte();
                            // The first line is shorter than the others by the source's leading.
                            int firstHeight = lineHeight - lineSource.getLeading();
                            short left = (short)(x + widget.getCoord(1));
                            short originY = widget.getCoord(2);
                            short top = (short)(y + originY);
                            boolean fitsHorizontally = left >= widget.mode && (short)(left + w - 1) <= (short)(widget.mode + widget.getCoord(0) - 1);
                            short clipTop = widget.width;
                            short clipBottom = (short)(widget.width + widget.flag - 1);
                            short bottom = (short)(top + h - 1);
                            int hidden = clipTop - top;
                            int line = firstLine;
                            int visibleTop = top;
                            // hidden counts rows of the box above the clip top and is used to skip
                            // whole lines. With lineHeight 12, leading 2, top 100 and clipTop 130:
                            // hidden is 30 and firstHeight 10, so line = firstLine + 1 + 20 / 12 =
                            // firstLine + 2.
                            if(hidden > 0)
                            {
                                visibleTop = top + hidden;
                                if(hidden > firstHeight)
                                {
                                    line = firstLine + 1 + (hidden - firstHeight) / lineHeight;
                                    firstHeight = lineHeight;
                                }
                            }
                            // Nothing is drawn when the skipped rows pass the last line.
                            if(line > lineCount - 1)
                            {
                                return;
                            }
                            short visibleBottom = bottom;
                            if(bottom > clipBottom)
                            {
                                visibleBottom = clipBottom;
                            }
                            // lineTop and lineBottom are relative to the target's origin, so they
                            // compare directly with innerTop and innerBottom.
                            int offset = (line - firstLine) * lineHeight;
                            short drawY = (short)(top - widget.getCoord(2) + offset);
                            int innerTop = visibleTop - originY;
                            int innerBottom = visibleBottom - originY;
                            int current = line;
                            int lineTop = y + offset;
                            int lineBottom = lineTop + firstHeight;
                            do
                            {
                                // dirty is 1 only for lines lying entirely inside the clip both
                                // horizontally and vertically. The loop stops after the last line
                                // or once a line starts below the visible bottom.
                                boolean fullyVisible = fitsHorizontally && lineTop >= innerTop && lineBottom - 1 <= innerBottom;
                                widget.dirty = (short) (fullyVisible ? 1 : 0);
                                int end = lineRanges[current] >> 16;
                                int start = lineRanges[current] & 0xffff;
                                // alignOffset shifts each line by its own width from slot 7 within
                                // the box width.
                                lineSource.layoutChildrenFlow(widget, attribute, (short)(x + alignOffset(align, w, lineWidths[current])), drawY, start, end - start + 1);
                                drawY += lineHeight;
                                current++;
                                lineTop = lineBottom;
                                lineBottom += lineHeight;
                            } while(current < lineCount && lineTop <= innerBottom);
                            widget.dirty = 0;
                            return;
                        }
                        short x = flag;
                        short y = mode;
                        short w = width;
                        short h = height;
                        byte align = (byte)getFlag(2);
                        int length = count;
                        // The single-line path uses the first stored width and draws count
                        // characters starting at index 0.
                        short lineWidth = ((short[]) slots[7])[0];
                        if(attribute.chars[0] == 0)
                        {
                            return;
                        }
                        short left = (short)(x + widget.getCoord(1));
                        short top = (short)(y + widget.getCoord(2));
                        short clipX = widget.mode;
                        short clipY = widget.width;
                        short clipW = widget.getCoord(0);
                        short clipH = widget.flag;
                        // Text entirely inside the clip is drawn with dirty set to 1. Text partly
                        // overlapping is drawn with dirty left unchanged. Text with no overlap
                        // returns without drawing.
                        if(left >= clipX && top >= clipY && (short)(left + w - 1) <= (short)(clipX + clipW - 1)
                                && (short)(top + h - 1) <= (short)(clipY + clipH - 1))
                        {
                            widget.dirty = 1;
                        } else
                        {
                            boolean overlaps = left + w > clipX && top + h > clipY && clipX + clipW > left && clipY + clipH > top;
                            if(!overlaps)
                            {
                                return;
                            }
                        }
                        lineSource.layoutChildrenFlow(widget, attribute, (short)(x + alignOffset(align, w, lineWidth)), y, 0, length);
                        widget.dirty = 0;
                    }
                    return;
                }

            case 11:
                // The three values passed after the box come from the short array in slot 2.
                widget.drawBox(flag, mode, width, height, ((short[]) slots[2])[0],
                        ((short[]) slots[2])[1], ((short[]) slots[2])[2]);
                break;

            case 37:
                widget.drawBox((short) 0, (short) 0, width, height, 0, 0, 0);
                drawAt(widget);
                break;

            case 72:
                // Nothing is drawn when slot 5 holds no frame source.
                if((Widget)slots[5] == null)
                {
                    return;
                }
                ((Widget)slots[5]).drawFrame(count, widget, flag, mode, width, height, getFlag(0) != 0, getFlag(1) != 0);
                break;

            case 74:
                {
                    short[] bounds = getBounds();
                    widget.drawBox((short) 0, (short) 0, bounds[2], bounds[3], 222, 222, 220);
                    break;
                }

            case 83:
                {
                    // Draws an outer box, an inner box inset by 2, and another inset by 3, then
                    // four edge lines along the left, top, bottom and right. For w 20, h 10 the
                    // inner boxes are 16x6 at (2,2) and 14x4 at (3,3).
                    short[] bounds = getBounds();
                    short w = bounds[2];
                    short h = bounds[3];
                    widget.drawBox((short) 0, (short) 0, w, h, 11, 144, 85);
                    int innerW = w - 2 - 2;
                    int innerH = h - 2 - 2;
                    widget.drawBox((short) 2, (short) 2, (short) innerW, (short) innerH, 148, 205, 179);
                    widget.drawBox((short) 3, (short) 3, (short) (innerW - 2), (short) (innerH - 2), 11, 144, 85);
                    widget.drw((short) 0, (short) 0, (short) 0, (short) (h - 1), getShortTriple(34, 169, 104));
                    widget.drw((short) 0, (short) 0, (short) (w - 1), (short) 0, getShortTriple(60, 211, 139));
                    widget.drw((short) 0, (short) (h - 1), (short) (w - 1), (short) (h - 1), getShortTriple(0, 37, 13));
                    widget.drw((short) (w - 1), (short) 0, (short) (w - 1), (short) (h - 1), getShortTriple(8, 86, 44));
                    break;
                }

            case 108:
                {
                    short w = getBounds()[2];
                    short h = getBounds()[3];
                    widget.drawBox((short) 0, (short) 0, w, h, 222, 222, 220);
                    widget.drawBox((short) 1, (short) 1, (short) (w - 2), (short) (h - 2), 0, 0, 0);
                    break;
                }

            case 148:
                {
                    short[] bounds = getBounds();
                    // Count 0 and count 1 each draw their own background; any other count draws
                    // only the inner box at (1,1).
                    if(count == 0)
                    {
                        widget.drawBox((short) 0, (short) 0, bounds[2], bounds[3], 51, 188, 119);
                    } else
                    if(count == 1)
                    {
                        widget.drawBox((short) 0, (short) 0, bounds[2], bounds[3], 156, 156, 156);
                        widget.drw((short) 0, (short) 0, (short) (bounds[2] - 1), (short) 0, getShortTriple(123, 123, 123));
                    }
                    widget.drawBox((short) 1, (short) 1, (short) (bounds[2] - 2), (short) (bounds[3] - 2), 0, 0, 0);
                    break;
                }

            case 149:
                {
                    // Flag 5 stays set once it is on, while flag 4 is a one-shot request cleared
                    // on every paint.
                    boolean active = getFlag(5) != 0 || getFlag(4) != 0 || ((Widget)slots[5]).isIdle();
                    setFlag(5, ((short) (active ? 1 : 0)));
                    setFlag(4, ((short) (0)));
                    if(getFlag(5) != 0)
                    {
                        Widget settings = getSettingsPanel();
                        // Reachability marks are drawn only when the settings panel's height is
                        // nonzero, and both of its slots use the high word and packed high of the
                        // panel's slot 3.
                        if(settings.height != 0)
                        {
                            Widget source = (Widget)settings.slots[3];
                            int highWord = source.getHighWord();
                            int packedHigh = source.getPackedHigh();
                            ((Widget)settings.slots[6]).markReachable(widget, highWord, packedHigh);
                            ((Widget)settings.slots[4]).markReachable(widget, highWord, packedHigh);
                        }
                    }
                    drawAt(widget);
                    break;
                }

            case 159:
                {
                    short[] bounds = getBounds();
                    widget.drawBox((short) 0, (short) 0, bounds[2], bounds[3], 3, 36, 21);
                    widget.drawBox((short) 1, (short) 1, (short) (bounds[2] - 2), (short) (bounds[3] - 2), 0xfd, 0xa8, 0x23);
                    break;
                }

            case 163:
                {
                    Widget image = (Widget)slots[3];
                    if(image == null)
                    {
                        return;
                    }
                    // With flags 0 and 1 both clear the image is drawn once as a region. Otherwise
                    // it is tiled, with image.height and image.dirty passed as its dimensions.
                    if(getFlag(0) == 0 && getFlag(1) == 0)
                    {
                        widget.drawRegion(image, flag, mode, (short) 0, (short) 0, width, height);
                        return;
                    }
                    widget.drawTiledFrame(image, image.height, image.dirty, (short) 0, (short) 0, (short) 0, (short) 0, image.height, image.dirty, flag, mode, width, height);
                    break;
                }

            case 169:
                {
                    // Flag 6 records idleness for this paint, and flag 5 is cleared each time.
                    setFlag(6, (short) (isIdle() ? 1 : 0));
                    setFlag(5, (short) 0);
                    if(getFlag(6) != 0)
                    {
                        Widget view = (Widget)slots[13];
                        short clipX = widget.mode;
                        short clipY = widget.width;
                        short clipW = widget.getCoord(0);
                        short clipH = widget.flag;
                        short left = view.flag;
                        short top = view.mode;
                        short viewWidth = view.width;
                        int clipRight = clipX + clipW;
                        int right = left + viewWidth;
                        int clipBottom = clipY + clipH;
                        int bottom = top + view.height;
                        // Intersects the view in slot 13 with the current clip. For example, a
                        // clip at x 0 of width 100 and a view at left 80 of width 50 give right =
                        // 100 and visibleW = 20.
                        if(clipX > left)
                        {
                            left = clipX;
                        }
                        if(clipY > top)
                        {
                            top = clipY;
                        }
                        if(clipRight < right)
                        {
                            right = clipRight;
                        }
                        if(clipBottom < bottom)
                        {
                            bottom = clipBottom;
                        }
                        short visibleW = (short)(right - left);
                        short visibleH = (short)(bottom - top);
                        // An empty or negative intersection skips the marks and the overlay, but
                        // drawAt still runs.
                        if(visibleW > 0 && visibleH > 0)
                        {
                            // Restrict drawing to the visible part of the view, then restore the clip.
                            widget.setClip(left, top, visibleW, visibleH);
                            // Slots 10, 8 and 9 are marked in that order with slot 7's
                            // coordinates. The overlay, when the game view has one, is drawn last
                            // through slot 8.
                            int highWord = ((Widget)slots[7]).getHighWord();
                            int packedHigh = ((Widget)slots[7]).getPackedHigh();
                            ((Widget)slots[10]).markReachable(widget, highWord, packedHigh);
                            ((Widget)slots[8]).markReachable(widget, highWord, packedHigh);
                            ((Widget)slots[9]).markReachable(widget, highWord, packedHigh);
                            Widget overlay = (Widget)getGameView().slots[1];
                            if(overlay != null)
                            {
                                ((Widget)slots[8]).drawOverlay(widget, overlay, highWord, packedHigh);
                            }
                            // The clip values were read before setClip changed them, so this
                            // restores the target's previous clip.
                            widget.setClip(clipX, clipY, clipW, clipH);
                        }
                    }
                    drawAt(widget);
                    break;
                }

            // Kinds without a custom case draw only through drawAt. Kinds 37, 149 and 169 call
            // drawAt after their own drawing.
            default:
                drawAt(widget);
                break;
        }
    }

}
