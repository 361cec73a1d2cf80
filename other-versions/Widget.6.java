/*
 * Most methods branch on the numeric m_kind, so one class acts as many component types: each
 * branch either works on this object's own fields or forwards to children held by slot index in
 * the untyped m_children array. Key input to a kind-7 widget is offered in turn to optional child
 * 10, child 16, the panel in slot 12 and then the panel in slot 13, and it stops at the first one
 * that consumes it. Timed methods such as advanceTime and updateRepeat add elapsed time into int
 * fields and act when a threshold is crossed. The short fields and the meaning of each m_children
 * slot change with the kind, so every slot a branch casts must be filled with the expected type
 * before that branch runs.
 */
import java.util.Vector;

public final class Widget {
    /**
     * The element type depends on index and kind: slot 1 is a Widget[] for kind 81, slot 3 is an
     * int[] for kind 57, and most other slots hold a single Widget, so a mismatched slot fails
     * with ClassCastException at the cast.
     */
    public Object[] m_children;
    public static int s_mode = 1;
    /**
     * Holds a different value for each kind: the time accumulator in default advanceTime, the
     * number of live entries for kind 81, the x value in setPosition, and the last computed
     * percent for kind 57.
     */
    public int m_currentId;
    public static int[] s_pair = new int[2];
    /**
     * Holds the measured free bytes for kind 182, the entry count scanned by updateCursors, the y
     * value in setPosition, and the payout tick counter on child 0 in advanceTime.
     */
    public int m_all;
    public static boolean s_enabled = true;
    public static short[] s_table;
    public int m_state;
    public int m_extra;
    /**
     * For kind 59 it is the countdown before the next repeated move, and elsewhere it is the
     * pending x that updateRepeat applies.
     */
    public int m_cursor;
    public int m_mark;
    public short m_kind;
    public static int[] s_values = new int[8];
    public short m_width;
    public short m_height;
    /**
     * Read through a (byte) cast in several places, so only its low 8 bits decide the pending
     * state or direction; for slots tested by isNearby it holds the x coordinate.
     */
    public short m_dirty;
    public short m_subState;
    public short m_flags;

    /**
     * Fills slot 2 with a new child whose constructor arguments depend on the kind. Seven kinds
     * share argument 10, and any unlisted kind falls back to 149, the same value kind 105 uses.
     */
    private void assignChild() {
        switch (m_kind) {
            case 7:
            case 33:
            case 52:
            case 94:
            case 122:
            case 165:
            case 191:
                m_children[2] = new Widget(10);
                return;
            case 35:
                m_children[2] = new Widget(164);
                return;
            case 47:
                m_children[2] = new Widget(37);
                return;
            case 95:
                m_children[2] = new Widget(145);
                return;
            case 105:
                m_children[2] = new Widget(149);
                return;
            case 129:
                m_children[2] = new Widget((byte) m_flags, (m_height != 0) ? 1 : 0);
                return;
            case 132: {
                // Only the low byte is compared, so a stored 256 also counts as the first state.
                boolean bFirst = ((byte) m_subState == 0);

                m_children[2] = new Widget(bFirst ? 1 : 0, (m_height != 0) ? 1 : 0, (m_flags != 0) ? 1 : 0);
                return;
            }
            default:
                m_children[2] = new Widget(149);
                return;
        }
    }

    /**
     * Only direction 0 for kinds 192/105 and direction 1 for kind 78 depend on isFirstVisible of
     * the Widget[] in slot 3 of the main screen's slot 11. Any other combination passes at once,
     * for example kind 78 with direction 0 returns true without that lookup.
     */
    private boolean canAct(int direction) {
        switch (m_kind) {
            case 192:
            case 105:
                return (direction != 0) || isFirstVisible((Widget[]) (((Widget) getMainScreen().m_children[11]).m_children[3]));
            case 78:
                return (direction != 1) || isFirstVisible((Widget[]) (((Widget) getMainScreen().m_children[11]).m_children[3]));
            case 7:
                return true;
        }

        return true;
    }

    /**
     * Acts only for direction 1: kind 7 applies part 2 and kind 78 applies part 1 to the same
     * array that canAct inspects.
     */
    private void tryAct(int direction) {
        switch (m_kind) {
            case 7:
                if (direction == 1) {
                    applyPart(2, (Widget[]) (((Widget) getMainScreen().m_children[11]).m_children[3]));
                }

                return;
            case 78:
                if (direction == 1) {
                    applyPart(1, (Widget[]) (((Widget) getMainScreen().m_children[11]).m_children[3]));
                }

                return;
            default:
                return;
        }
    }

    private boolean canHandle(int key) {
        switch (m_kind) {
            case 132:
                if (isSelected() && hasActiveChild() && ((byte) m_width == 0)) {
                    // 8 serves as the no-event marker, so handleKey runs only when a key maps to a
                    // real event.
                    int event = 8;
                    boolean bFired = true;

                    // In sub-state 1, keys 3/4/5 map to events 0/2/1. Otherwise key 3 gives 5 only
                    // when m_height is nonzero, key 4 gives 6 only when m_flags is nonzero, and
                    // key 5 gives 4. Keys 3 and 4 still leave bFired true when their condition
                    // fails, so they are swallowed: with sub-state 0, m_height 0 and key 3, the
                    // method returns true without calling handleKey.
                    if ((byte) m_subState == 1) {
                        switch (key) {
                        case 3:
                            event = 0;
                            break;
                        case 4:
                            event = 2;
                            break;
                        case 5:
                            event = 1;
                            break;
                        default:
                            bFired = false;
                            break;
                        }
                    } else {
                        switch (key) {
                        case 3:
                            if (m_height != 0) {
                                event = 5;
                            }

                            break;
                        case 4:
                            if (m_flags != 0) {
                                event = 6;
                            }

                            break;
                        case 5:
                            event = 4;
                            break;
                        default:
                            bFired = false;
                            break;
                        }
                    }

                    if (event != 8) {
                        setBlockStep(false);
                        handleKey(event);
                    }

                    if (bFired) {
                        return true;
                    }

                    // A second mapping for keys outside 3..5: key 2 becomes event 3, and key 6
                    // sends command 1 to child 1, resets the main screen and returns at once.
                    event = 8;

                    switch (key) {
                    case 2:
                        event = 3;
                        break;
                    case 6:
                        setBlockStep(false);
                        ((Widget) m_children[1]).runCommand((byte) 1);
                        getMainScreen().reset2();

                        return true;
                    }

                    if (event != 8) {
                        setBlockStep(false);
                        handleKey(event);
                    }
                }

                // Kind 132 reports the key as consumed even when it is not selected or has no
                // active child.
                return true;
            case 81:

                // Only the first m_currentId entries of the Widget[] in slot 1 are asked, and the
                // first one that consumes the key ends the search.
                for (int i = 0; i < m_currentId; i++) {
                    if (((Widget[]) m_children[1])[i].canHandle(key)) {
                        return true;
                    }
                }

                return false;
            case 35:
                if (isSelected() && hasActiveChild()) {
                    if (key == 6) {
                        ((Widget) m_children[1]).accept(4);
                    }
                }

                return true;
            case 7:
                boolean bConsumed = false;

                // While the toolbar's auxiliary widget is not at its default, every key is
                // swallowed here and reaches no child.
                if (getToolbar().getAuxiliary().isNotDefault()) {
                    bConsumed = true;
                } else {
                    if ((m_children[10] != null) && ((Widget) m_children[10]).canHandle(key)) {
                        bConsumed = true;
                    }

                    if (!bConsumed) {
                        if (((Widget) m_children[16]).canHandle(key)) {
                            bConsumed = true;
                        }
                    }

                    if (!bConsumed) {
                        Widget panel = (Widget) m_children[12];
                        boolean bFlag = ((Widget) panel.m_children[1]).isEnabled();

                        // Keys 8..10 choose level 0..2 on the panel's child 1. Choosing the level
                        // already current toggles the panel's expansion instead, so key 9 while
                        // the level is 1 flips isExpanded.
                        if (bFlag && !isLocked() && (key >= 8) && (key <= 10)) {
                            int i = key - 8;

                            if (i != ((Widget) panel.m_children[1]).m_currentId) {
                                panel.setFlagAndShift(false);
                                ((Widget) panel.m_children[1]).setLevel(i);
                                getToolbar().setCount(i);
                            } else {
                                panel.setFlagAndShift(panel.isExpanded() ? false : true);
                            }

                            return true;
                        } else if (bFlag && isLocked()) {
                            bConsumed = true;
                        }
                    }

                    if (!bConsumed) {
                        Widget panel = (Widget) m_children[13];
                        Widget sideBar = getSideBar();
                        // Preset to true so that keys 1 to 6 count as consumed at this stage even
                        // when their action is skipped; only the default case clears it.
                        bConsumed = true;

                        switch (key) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (!isLocked()) {
                                // Keys 1..4 become commands 0..3 for the slot-13 panel, followed
                                // by a repaint with all flags false.
                                int command = key - 1;
                                panel.dispatchCommand((byte) command);
                                applyPaintFlags(false, false, false);
                            }

                            break;
                        case 5:
                            if (!isLocked()) {
                                Widget wInput = getSideBar();

                                // When the sidebar is ready or of type two, its column, row and
                                // computed size are placed into the slot-13 score if canPlaceAt
                                // allows it. Otherwise flag 2 is cleared on a main-screen widget,
                                // but only when isAnyVisible. A sidebar in neither state refreshes
                                // the difficulty and runs command 0 instead. Child 14 is re-laid
                                // out and the main screen reset on all these paths.
                                if (wInput.isReady2() || wInput.isTypeTwo()) {
                                    int iBegin = wInput.getColumn();
                                    int iCount = wInput.getRow();
                                    int iType = wInput.computeSize();
                                    Widget wScore = (Widget) m_children[13];

                                    if (wScore.canPlaceAt(iBegin, iCount, iType)) {
                                        wScore.clampScore();
                                        wScore.extractBits(getSettingsPanel().readCellByte(), iBegin, iCount);
                                        wScore.clearSlot();
                                    } else if (isAnyVisible()) {
                                        ((Widget) (((Widget) (((Widget) getMainScreen()).m_children[11])).m_children[9])).applyFlag(2, false);
                                    }
                                } else {
                                    ((Widget) getPanelTitle().m_children[2]).updateDifficulty();
                                    runCommand((byte) 0);
                                }

                                ((Widget) m_children[14]).relayout();
                                getMainScreen().reset2();
                            }

                            break;
                        case 6:
                            // With a ready sidebar the slot is cleared and the key consumed.
                            // Otherwise the key is consumed only while child 14 is inactive, and
                            // the main screen is reset only when the key was consumed.
                            if (sideBar.isReady2()) {
                                panel.clearSlot();
                                ((Widget) m_children[14]).relayout();
                            } else {
                                bConsumed = !((Widget) m_children[14]).isActive();
                            }

                            if (bConsumed) {
                                getMainScreen().reset2();
                            }

                            break;
                        default:
                            bConsumed = false;
                        }
                    }
                }

                return bConsumed;
            case 141:
                if (isSelected() && hasActiveChild()) {
                    return true;
                }

                return false;
            case 129:
                // Keys 5 and 6 send command 6 to child 1. The result becomes false only for other
                // keys, and only if the re-check of selection and active child fails.
                boolean bHandled = true;

                if (isSelected() && hasActiveChild() && ((Widget) (m_children[2])).isEnabled()) {
                    boolean bEscape = false;

                    switch (key) {
                    case 5:
                    case 6:
                        setBlockStep(false);
                        ((Widget) m_children[1]).runCommand((byte) 6);
                        bEscape = true;

                        break;
                    }

                    if (!bEscape && (!isSelected() || !hasActiveChild())) {
                        bHandled = false;
                    }
                }

                return bHandled;
            case 95:
                // Key 6 acts only when the low byte of the sub-state is not 1. It moves to
                // sub-state 3 before sending command 7, and the kind reports consumed for every
                // key.
                if (isSelected() && hasActiveChild() && (1 != ((byte) m_subState))) {
                    switch (key) {
                    case 6:
                        setBlockStep(false);
                        m_subState = 3;
                        ((Widget) m_children[1]).runCommand((byte) 7);

                        break;
                    }
                }

                return true;
            default:
                return false;
        }
    }

    /**
     * Kinds 132/129/141/35 respond only while selected with an active child, kind 95 always
     * responds, and kind 81 responds if any of its first m_currentId entries does.
     */
    private boolean canRespond(int key) {
        switch (m_kind) {
            case 132:
            case 129:
            case 141:
            case 35:
                if (isSelected() && hasActiveChild()) {
                    return true;
                }

                return false;
            case 95:
                return true;
            case 81:

                for (int i = 0; i < m_currentId; i++) {
                    if (((Widget[]) m_children[1])[i].canRespond(key)) {
                        return true;
                    }
                }

                return false;
            case 7:
                boolean bEscape = false;
                ((Widget) m_children[13]).requestExit();

                if ((m_children[10] != null) && ((Widget) m_children[10]).canRespond(key)) {
                    bEscape = true;
                }

                if (!bEscape) {
                    if (((Widget) m_children[16]).canRespond(key)) {
                        bEscape = true;
                    }
                }

                updateIcons();

                return bEscape;
            case 165:
            case 94:
            case 122:
                return false;
            default:
                return false;
        }
    }

    /**
     * Kind 112 has a target when slot 1 is filled; any other kind tests whether m_dirty is
     * nonzero.
     */
    private boolean hasTarget() {
        if (m_kind != 112) {
            return (m_dirty != 0);
        }

        if (m_children[1] != null) {
            return true;
        }

        return false;
    }

    private boolean isIdle() {
        switch (m_kind) {
            case 18:
            case 42:
            case 47:
            case 64:
            case 66:
            case 78:
            case 79:
            case 88:
            case 105:
            case 134:
            case 172:
            case 181:
            case 192:
                // The listed kinds are idle only when m_height is nonzero and m_state is not 5.
                return (m_height != 0) && (m_state != 5);
            case 35:
            case 95:
            case 129:
            case 132:
            case 141:
                return !isSelected();
            case 81:
                // Starts true when there are no entries and is then OR-ed with each entry, so the
                // widget is idle if any one entry is idle, not only if all are.
                boolean bIdle = (m_currentId <= 0);

                for (int i = 0; i < m_currentId; i++) {
                    bIdle |= ((Widget[]) m_children[1])[i].isIdle();
                }

                return bIdle;
            case 7:
                // Idle only when slot 10 is empty and child 16 is idle.
                return (m_children[10] == null) && ((Widget) m_children[16]).isIdle();
            case 169:
                // Flag 6 or flag 5 being set makes the widget idle without asking child 5.
                return ((getFlag(6) != 0) || (getFlag(5) != 0) || ((Widget) m_children[5]).isIdle());
        }

        return true;
    }

    /**
     * Forwards the update down the tree for container kinds. Kind 169 sets flag 5 and shows slot
     * 12 according to flag 4, and kind 149 sets flag 4.
     */
    private void updateChildren() {
        switch (m_kind) {
            case 18:
            case 42:
            case 47:
            case 64:
            case 66:
            case 78:
            case 79:
            case 88:
            case 105:
            case 134:
            case 172:
            case 181:
            case 192:
                if (m_height != 0) {
                    Widget child = (Widget) m_children[2];

                    if (child != null) {
                        child.updateChildren();
                    }
                }

                break;
            case 35:
            case 95:
            case 129:
            case 132:
            case 141:
                ((Widget) m_children[1]).updateChildren();
                break;
            case 169:
                setFlag(5, (short) 1);

                if (m_children[12] != null) {
                    ((Widget) m_children[12]).setVisible(getFlag(4) != 0);
                }

                break;
            case 149:
                setFlag(4, (short) 1);
                break;
            case 7:
                if (m_children[14] != null) {
                    ((Widget) m_children[14]).updateChildren();
                }

                break;
        }
    }

    private void update2() {
        switch (m_kind) {
            case 25:
                // While the widget is ready, each call increments the low byte of m_flags. The
                // call that brings it to 10 clears it and sets sub-state 2, which keeps isReady
                // true, so from 0 the tenth ready call completes it.
                if (isReady()) {
                    m_flags = (byte) ((byte) m_flags + 1);
                }

                if (isReady() && (10 <= (byte) m_flags)) {
                    m_flags = 0;
                    m_subState = 2;
                }

                break;
            case 120:
                getRoot().update2();
                break;
            case 100:
                ((Widget) m_children[1]).update2();

                if (m_kind != 57) {
                    updateLayout();
                } else {
                    updateCharmLayout();
                }

                break;
            default: {
                ((Widget) m_children[5]).setLinks((Widget) m_children[1], this);

                // The iterator in slot 5 is bound to child 1 by setLinks, and the current slot is
                // read from child 1's Widget[] in slot 0 at the iterator's m_currentId.
                Widget iterator = (Widget) m_children[5];

                while (iterator.hasMore()) {
                    Widget slot = ((Widget[]) ((Widget) iterator.m_children[1]).m_children[0])[iterator.m_currentId];
                    slot.update2();

                    // Finished slots are removed, which moves the iterator on
                    if (2 == (byte) slot.m_subState) {
                        getPanelTitle().removeSlot(slot);
                        continue;
                    }

                    // Only slots that are kept are popped, which moves the iterator past them.
                    iterator.popCurrent();
                }

                break;
            }
        }
    }

    /**
     * Kind 152 returns to state 0 and, when child 1 exists, sends it command 4; any other kind
     * only clears m_dirty.
     */
    private void resetState2() {
        if (m_kind != 152) {
            m_dirty = 0;
        } else {
            setState((byte) 0);

            if (m_children[1] != null) {
                ((Widget) m_children[1]).runCommand((byte) 4);
            }
        }
    }

    /**
     * Stores the flag as 0/1 in m_dirty and shows or hides the successor. On activation it runs
     * probeMemory, reads the successor again, and links and appends it to the main screen unless
     * that screen's slots 3 and 4 hold the same object; then child 1 registers itself. Kind 125
     * forwards both the flag and the visibility to child 0.
     */
    private void setActive2(boolean bActive) {
        if (m_kind != 125) {
            m_dirty = (short) (bActive ? 1 : 0);

            Widget next = getSuccessor();

            if (next != null) {
                next.setVisible(bActive);

                if (bActive) {
                    probeMemory();

                    Widget slot = getSuccessor();

                    if (slot != null) {
                        Widget screen = getMainScreen();

                        if (screen.m_children[3] != screen.m_children[4]) {
                            screen.linkNode(slot);
                            screen.appendChild(slot);
                        }
                    }

                    ((Widget) m_children[1]).registerSelf();
                } else {
                    ((Widget) m_children[1]).removeFromList();
                }
            }
        } else {
            ((Widget) m_children[0]).setActive3(bActive);
            ((Widget) m_children[0]).setVisible(bActive);
        }
    }

    private void probeMemory() {
        switch (m_kind) {
            case 182: {
                // Measure free heap by allocating ever smaller chunks until memory runs out
                System.gc();

                int done = 0;
                int total = 0;
                // The vector keeps each chunk reachable, so the garbage collector cannot reclaim
                // chunks while the total grows.
                Vector vector = new Vector<>(1000, 1000);
                int chunk = 1048576;

                while (done == 0) {
                    try {
                        vector.addElement(new byte[chunk]);
                        total += chunk;
                    } catch (OutOfMemoryError e1) {
                        // The chunk size halves after each failure, starting at 1048576 bytes. The
                        // measurement ends at the first failed allocation of 1024 bytes or less,
                        // and total counts only bytes that were actually held.
                        if (chunk <= 1024) {
                            done = 1;
                            // Dropping the vector and collecting frees every probe chunk before
                            // the result is stored and displayed.
                            vector = null;
                            System.gc();
                            continue;
                        }

                        chunk /= 2;
                    }
                }

                m_all = total;
                ((Widget) ((Widget) ((Widget) m_children[2]).m_children[1]).getItem(1)).setEntry(new Entry(m_all));
                return;
            }
            case 103:
                // Kind 103 clears the cursor to -1 and moves to the origin.
                m_cursor = -1;
                moveTo(0, 0);
                return;
            case 57: {
                // Levels 0..4 are compared with the cached int[] in slot 3, and an item is rebuilt
                // and the cache updated only for a level that changed.
                for (int i = 0; i <= 4; i++) {
                    int level = getToolbar().getRoot().levelOf((byte) i);

                    if (level != ((int[]) m_children[3])[i]) {
                        Widget list = (Widget) m_children[1];
                        setItem((Widget[]) list.m_children[15], (byte) i, makeItem((Widget) list.m_children[7], level));
                        ((int[]) m_children[3])[i] = level;
                    }
                }

                if (m_kind != 57) {
                    updateLayout();
                } else {
                    updateCharmLayout();
                }

                Widget stats = getStatsPanel();
                // Step contributes 100/9 percent per step, and the level's position inside the
                // bound range adds up to one more ninth. For example step 3, bounds 0..50 and
                // level 25 give 300/9 = 33, plus 100*25/50/9 = 5, so 38; every division truncates.
                int base = 100 * stats.getStep() / 9;
                int range = stats.getBound(true) - stats.getBound(false);
                int percent = base + 100 * (getToolbar().getRoot().levelOf((byte) 5) - stats.getBound(false)) / range / 9;

                if (percent != m_currentId) {
                    Widget list = (Widget) m_children[1];
                    int shown = 100;

                    // The displayed value is capped at 100, but m_currentId keeps the uncapped
                    // percent, so the next comparison still sees values above 100.
                    if (percent < 100) {
                        shown = percent;
                    }

                    list.setPercent(shown);
                    m_currentId = percent;
                }

                return;
            }
            default:
                return;
        }
    }

    private void updateCursors() {
        if (m_kind != 96) {
            if (m_children[7] != null) {
                if (getFlag(7) == 0) {
                    int cursor = m_cursor;
                    int ar = m_all - 1;
                    int aofs = -1;
                    int bofs = -1;

                    // Scans the m_all entries of slot 6 from both ends for flag 4. The loop stops
                    // once both indices are set, because the OR equals -1 while either is still
                    // -1. With flags at 1 and 3 among 5 entries, it stops at i = 1 with aofs 1 and
                    // bofs 3.
                    for (int i = 0; i < m_all; i++) {
                        if ((aofs == -1) && ((Widget[]) m_children[6])[i].getFlag(4) != 0) {
                            aofs = i;
                        }

                        if ((bofs == -1) && ((Widget[]) m_children[6])[ar - i].getFlag(4) != 0) {
                            bofs = ar - i;
                        }

                        if ((aofs | bofs) != -1) {
                            break;
                        }
                    }

                    ((Widget) m_children[7]).setActive3(cursor < bofs);
                    ((Widget) m_children[8]).setActive3(cursor > aofs);
                } else {
                    ((Widget) m_children[7]).setActive3(true);
                    ((Widget) m_children[8]).setActive3(true);
                }
            }
        } else if ((m_children[7] != null) && (m_all > 0)) {
            // Kind 96 reuses one two-element array for both queries: slot 8 is enabled when the
            // selected child's bounds[1] is negative, and slot 7 when the focusable child's
            // bounds[1] is positive.
            short[] bounds = new short[2];
            ((Widget) m_children[9]).queryRange(bounds, pickSelectedChild(), false);
            ((Widget) m_children[8]).setActive3(bounds[1] < 0);
            ((Widget) m_children[9]).queryRange(bounds, findFocusable(), true);
            ((Widget) m_children[7]).setActive3(bounds[1] > 0);
        }
    }

    /**
     * Kind 155 can swap only when the sidebar is zero and child 1 can swap, kind 12 never can, and
     * any other kind can.
     */
    private boolean canSwap() {
        switch (m_kind) {
            case 155:
                return getSideBar().isZero() && ((Widget) m_children[1]).canSwap();
            case 12:
                return false;
        }

        return true;
    }

    private boolean advanceTime(int pTime) {
        switch (m_kind) {
            case 155: {
                boolean bTimeout = false;

                if (canSwap()) {
                    // Time reaches child 1 only while a swap is possible.
                    bTimeout = ((Widget) m_children[1]).advanceTime(pTime);
                }

                while (isNotDefault()) {
                    byte command = (byte) m_flags;

                    // Pending commands are drained one at a time, and m_flags is cleared to -1
                    // before accept runs, so a command that accept queues is handled by the next
                    // pass of the loop.
                    m_flags = -1;
                    accept(command);
                }

                return bTimeout;
            }
            case 12:
                return true;
        }

        boolean bTimeout = false;

        m_currentId += pTime;

        // Only one payout runs per call, with the remainder carried: m_currentId 0 plus pTime 4500
        // leaves 2500 after one payout, and the second payout waits for the next call.
        if (m_currentId >= 2000) {
            bTimeout = true;

            m_currentId -= 2000;

            Widget assets = (Widget) m_children[0];
            Widget skills = getToolbar().getRoot();
            int maxMp = 100;

            if (skills.levelOf((byte) 6) >= 120) {
                maxMp = skills.scoreOf((byte) 6) + 10;
            }

            // maxMp is 100 unless level 6 is at least 120, in which case it is score 6 plus 10.
            // Every division truncates: score 8 of 40 and level 5 of 50 give 40*50/100 = 20, then
            // 50*20*100/10000 = 10.
            int gain = (50 * ((skills.scoreOf((byte) 8) * skills.levelOf((byte) 5)) / 100)) * maxMp / 10000;
            assets.addAmount(assets.rateOf(gain));
            getPanelTitle().update2();

            ((Widget) (m_children[0])).m_all = ((Widget) (m_children[0])).m_all + 1;

            if (((Widget) (m_children[0])).m_all == 10) {
                ((Widget) (m_children[0])).m_cursor = ((Widget) (m_children[0])).m_cursor + 1;

                if (((Widget) (m_children[0])).m_cursor >= 120) {
                    ((Widget) (m_children[0])).m_cursor = 0;
                }

                ((Widget) (m_children[0])).m_all = 0;

                Widget bank = (Widget) m_children[0];
                Widget title = (Widget) (getPanelTitle().getRoot().m_children[1]);
                int total = 0;

                ((Widget) (title.m_children[5])).setLinks((Widget) (title.m_children[1]), title);

                Widget iterator = (Widget) (title.m_children[5]);

                while (iterator.hasMore()) {
                    Widget slot = iterator.popCurrent();
                    int increment = 0;

                    // The first matching test sets the increment: 10 for focusable, 15 when bit 2
                    // of the slot's child matches its low width byte, 12 for the last slot,
                    // otherwise 0. Two focusable slots and one last slot add up to 32.
                    if (slot.isFocusable()) {
                        increment = 10;
                    } else if (((Widget) (slot.m_children[1])).checkBit2((byte) slot.m_width)) {
                        increment = 15;
                    } else if (slot.isLastSlot()) {
                        increment = 12;
                    }

                    total += increment;
                }

                bank.addAmount(bank.rateOf(total));

                // m_dirty on child 0 is set only while that child's m_height is zero.
                if (((Widget) (m_children[0])).m_height == 0) {
                    ((Widget) (m_children[0])).m_dirty = 1;
                }
            }

            ((Widget) (getPanelTitle().m_children[2])).updateDifficulty();
        }

        return bTimeout;
    }

    /**
     * Kind 120 forwards to the root. Other kinds split amounts into three pools by level 5 and
     * scores 7, 8 and 4.
     */
    private void recalcStats() {
        if (m_kind != 120) {
            int mult0 = levelOf((byte) 5);

            ((Widget) (m_children[1])).distributeAmount((byte) 0, (mult0 * scoreOf((byte) 7)) / 100);

            // mult0 now holds the value distributeAmount returns, not the level, and pool 1 is
            // scaled from it: a return of 30 with score 4 of 20 gives 30*120/100 = 36.
            mult0 = ((Widget) (m_children[1])).distributeAmount((byte) 2, (mult0 * scoreOf((byte) 8)) / 100);

            ((Widget) (m_children[1])).distributeAmount((byte) 1, (mult0 * (scoreOf((byte) 4) + 100)) / 100);
        } else {
            getRoot().recalcStats();
        }
    }

    private void loadState(byte qInt, int magic) {
        // The value is stored in child 2, or for kind 120 through the root.
        if (m_kind != 120) {
            ((Widget) m_children[2]).storeValue(qInt, magic);
        } else {
            getRoot().loadState(qInt, magic);
        }
    }

    /**
     * This getter and the next two call getStoredValue with the fixed second arguments 6, 13 and
     * 1.
     */
    private int getLevel(byte qInt) {
        return getStoredValue(qInt, 6);
    }

    private int getBonus(byte qInt) {
        return getStoredValue(qInt, 13);
    }

    private int getRank(byte qInt) {
        return getStoredValue(qInt, 1);
    }

    /**
     * This check and the next two test byte positions 0, 1 and 2 through hasByteAt.
     */
    private boolean checkBit0(byte qInt) {
        return hasByteAt(qInt, (byte) 0);
    }

    private boolean checkBit1(byte qInt) {
        return hasByteAt(qInt, (byte) 1);
    }

    private boolean checkBit2(byte qInt) {
        return hasByteAt(qInt, (byte) 2);
    }

    /**
     * Always returns false, so every !isLocked() check in key handling passes.
     */
    private static boolean isLocked() {
        return false;
    }

    private boolean updateRepeat(int pTime) {
        switch (m_kind) {
            case 59:

                // A state whose low byte is 5 stops the repeat.
                if (((byte) m_dirty) == 5) {
                    return false;
                }

                // Elapsed time is clamped to 250 per call, so one long stall cannot skip past a
                // move.
                if (pTime > 250) {
                    pTime = 250;
                }

                m_cursor -= pTime;

                boolean bMoved = false;

                if (m_cursor <= 0) {
                    moveFocus((byte) m_dirty);

                    bMoved = true;

                    // The countdown reloads to 200 when hasTarget2 holds and to 50 otherwise,
                    // without carrying any overshoot.
                    int delay = 200;

                    if (!hasTarget2()) {
                        delay = 50;
                    }

                    m_cursor = delay;
                }

                return bMoved;
            default:

                // For other kinds a nonzero low byte of m_dirty means a position is pending:
                // m_cursor and m_mark are applied and the state cleared.
                if (((byte) m_dirty) != 0) {
                    setPosition(m_cursor, m_mark);
                    resetState2();

                    return true;
                }

                return false;
        }
    }

    private void setState(byte qInt) {
        // Kind 59 also starts a 500 countdown before the first repeat and, unless the state is 5,
        // moves focus once straight away, since the loop runs a single pass.
        if (m_kind != 59) {
            m_dirty = (short) qInt;
        } else {
            m_dirty = (short) qInt;
            m_cursor = 500;

            boolean hardMode = hasTarget2();

            if (qInt != 5) {
                for (int i = 0; (i < 1) && (hardMode == hasTarget2()); i++) {
                    moveFocus(qInt);
                }
            }
        }
    }

    /**
     * x always goes to m_currentId and y to m_all. Kind 59 then looks for a target when isZero,
     * and kind 152 re-lays out slot 14 of child 1 when that child exists.
     */
    private void setPosition(int x, int y) {
        switch (m_kind) {
            case 59:
                m_currentId = x;
                m_all = y;

                if (isZero()) {
                    findTarget();
                }

                break;
            case 152:
                m_currentId = x;
                m_all = y;

                if (m_children[1] != null) {
                    ((Widget) ((Widget) m_children[1]).m_children[14]).relayout();
                }

                break;
            default:
                m_currentId = x;
                m_all = y;
                break;
        }
    }

    private boolean isNearby(byte qInt, int x, int y, int magic) {
        if (m_kind != 100) {
            // A magic of zero or less returns false without scanning any slot.
            if (magic > 0) {
                ((Widget) m_children[5]).setLinks((Widget) m_children[1], this);

                Widget test = (Widget) m_children[5];

                while (test.hasMore()) {
                    Widget slot = test.popCurrent();

                    if ((qInt == slot.getOrder()) && !slot.isAvailable()) {
                        // Uses Manhattan distance with each slot's x in m_dirty and y in m_height,
                        // counting only slots whose order equals qInt and that are not available.
                        // A slot at (3,4) queried from (1,1) with magic 5 gives 2 + 3 = 5 and
                        // matches.
                        int dx = slot.m_dirty - x;

                        if (dx < 0) {
                            dx = -dx;
                        }

                        int dy = slot.m_height - y;

                        if (dy < 0) {
                            dy = -dy;
                        }

                        if ((dx + dy) <= magic) {
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        // Kind 100 forwards the query to child 1.
        return ((Widget) (m_children[1])).isNearby(qInt, x, y, magic);
    }

    /**
     * Only kind 25 can be ready, and only while the low byte of its sub-state is 1 or 2.
     */
    private boolean isReady() {
        if (m_kind != 25) {
            return false;
        }

        if ((((byte) m_subState) == 1) || (((byte) m_subState) == 2)) {
            return true;
        }

        return false;
    }

    /**
     * Both branches return isReady.
     */
    private boolean isAvailable() {
        if (m_kind != 25) {
            return isReady();
        }

        return isReady();
    }

    /**
     * Kind 25 looks up child 1's rank by the low byte of m_width; any other kind returns -1.
     */
    private int getIndex() {
        if (m_kind != 25) {
            return -1;
        }

        return ((Widget) m_children[1]).getRank((byte) m_width);
    }

    private byte getOrder() {
        return (byte) m_width;
    }

    /**
     * Returns the value that setBounds gives for 0.
     */
    private int getTotal() {
        return setBounds(0);
    }

    /**
     * Example: value 5 and multiplier 3 give 40 - 12 = 28; large inputs wrap around in int
     * arithmetic.
     */
    private static int computeCost(int value, int multiplier) {
        return value * 8 - multiplier * 4;
    }

    /**
     * Example: value 5 and multiplier 3 give 10 + 24 = 34.
     */
    private static int computeBonus(int value, int multiplier) {
        return 2 * value + multiplier * 8;
    }

}
