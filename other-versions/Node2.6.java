/*
 * Node2 is a node whose state code picks its behaviour: every instance method except setEnabled,
 * refreshChild, resetState, matchesAny, hasValidChild and detachChild switches on state, and each
 * constructor passes a code to Actions.setup together with three sizes before it fills slots,
 * counters and shortValues. accepts routes an input code to state-specific handling, and most
 * branches fall back to Engine.isPressed. needsUpdate and flagChildren test the same sixteen
 * states as leaf cases, and states 119 and 123 link to child nodes held in slots. State 90 acts as
 * a container, forwarding to the first counters[0] entries of the Task array in slots[0].
 * updateQuality and the state 154 constructor set up slot arrays and counters that accepts and
 * release later read.
 */
import java.io.InputStream;

/**
 * Game object whose behaviour is selected by {@code state}; {@code slots},
 * {@code counters} and {@code shortValues} hold the per-state data.
 */
public class Node2 {
    public int[] counters;
    /**
     * A small per-state value, filled from constructor arguments and set to 1 by input code 7 in
     * state 123. In updateQuality its low byte is read on the root node.
     */
    public short mode;
    /**
     * Used as a 0/1 flag: when it is 0, the default branches of needsUpdate and flagChildren
     * report or do nothing.
     */
    public short active;
    public short[] shortValues;
    public Object[] slots;
    /**
     * Selects the branch taken by accepts, release, createChild, needsUpdate, flagChildren,
     * stepChildren and updateQuality.
     */
    public short state;

    /**
     * Returns true when this node consumed inputCode. States without their own case return
     * Engine.isPressed(inputCode) directly.
     */
    public boolean accepts(int inputCode) {
        switch (state) {
            case 42:
            case 66:
            case 102:
            case 128:
            case 139:
                return Engine.isPressed(inputCode);
            case 58: {
                boolean handled = Engine.isPressed(inputCode);
                if (handled) return true;
                // Runs only when Engine.isPressed did not handle the code and the code lies in
                // -90..-64 inclusive (27 codes). Such a code is mapped to a slot, which is bound
                // and activated, and the answer then comes from pressing -56 instead of the
                // original code.
                if (inputCode <= -64 && inputCode >= -90) {
                    Actions.prepare(Engine.getRoot());
                    short slot = (short) Actions.lookupIndex(inputCode);
                    Engine.bindSlot(slot);
                    Engine.activate(slot);
                    return Engine.isPressed(-56);
                }
                return handled;
            }
            case 122: {
                boolean isDown = false;
                // isDown is sampled only for code -35, and before Engine.isPressed runs, so it
                // reflects Actions.isIdle as it was before this input was processed.
                if (inputCode == -35) {
                    isDown = !Actions.isIdle();
                }
                boolean result = Engine.isPressed(inputCode);
                Node2 root = Engine.getRoot();
                // Walks root.slots[10] and then its slots[9]; a null or non-Node2 entry on that
                // path throws before the result is returned.
                Node2 combat = (Node2) root.slots[10];
                Node2 cooldown = (Node2) combat.slots[9];
                if (isDown) {
                    Actions.applyMode(1, false, cooldown);
                }
                return result;
            }
            case 123: {
                boolean handled = false;
                // Up to three optional tasks in slots 13, 14 and 15 are offered the code in order,
                // and the first one that accepts it stops the chain.
                if (slots[13] != null && ((Task) slots[13]).accepts(inputCode)) {
                    handled = true;
                }
                if (!handled && slots[14] != null && ((Task) slots[14]).accepts(inputCode)) {
                    handled = true;
                }
                if (!handled && slots[15] != null && ((Task) slots[15]).accepts(inputCode)) {
                    handled = true;
                }
                if (!handled) {
                    // Only codes 2, 4, 5, 6 and 7 have local handling; any other code goes to
                    // Actions.tryAction, whose result becomes the handled flag.
                    switch (inputCode) {
                        case 2: {
                            Engine.beginGroup(this);
                            byte f = Actions.readCode(false, (Node2) slots[9]);
                            // A read code of 2 sends no command, 0 sends command 5 and any other
                            // value sends 4. Actions.resolve runs in all three cases.
                            if (f != 2) {
                                int shopState;
                                if (f == 0) {
                                    shopState = 5;
                                } else {
                                    shopState = 4;
                                }
                                Engine.sendCommand(shopState, this);
                            }
                            Actions.resolve(false, false, false, this);
                            break;
                        }
                        case 4:
                            Engine.beginGroup(this);
                            Actions.applyByte((byte) 0, this);
                            break;
                        case 5: {
                            Engine.beginGroup(this);
                            Node2 shopPanel = (Node2) slots[9];
                            Frame buffers = Actions.createFrame((Node2) shopPanel.slots[4]);
                            Cell buf = buffers.cell;
                            buffers.cell = buf;
                            buffers.data = buf.data;
                            buffers.size = buf.size;
                            buffers.mode = 2;
                            Engine.pushMode((byte) 5, (Node2) shopPanel.slots[6]);
                            Engine.enterState((byte) 0, null, this);
                            break;
                        }
                        case 6: {
                            Node2 shopTask = (Node2) slots[9];
                            Node2 buffer = (Node2) shopTask.slots[3];
                            // The buffer's active flag is held at 0 while it is ticked and set
                            // back to 1 afterwards. The loop ends only when Engine.isDone reports
                            // true.
                            buffer.active = 0;
                            Actions.clearLink(false, buffer);
                            // tick until the node reports that it is done
                            while (!Engine.isDone(buffer)) {
                                Actions.tick(2000, buffer);
                            }
                            buffer.active = 1;
                            break;
                        }
                        case 7:
                            Engine.beginGroup(this);
                            // The reset of slots[1] is skipped when counters[1] equals 24, but
                            // counters[3] and mode are set either way.
                            if (24 != counters[1]) {
                                Node2 shopA = (Node2) slots[1];
                                Engine.resetNode(shopA);
                            }
                            counters[3] = 6;
                            Engine.assign(true, (Node2) ((Node2) Engine.getRoot().slots[10]).slots[6]);
                            this.mode = 1;
                            break;
                        default:
                            handled = Actions.tryAction(this);
                            break;
                    }
                }
                // Engine.refresh runs whether or not the code was handled. Because of
                // short-circuiting, Engine.isPressed is consulted only when nothing earlier
                // handled the code.
                Engine.refresh(this);
                if (handled || Engine.isPressed(inputCode)) {
                    return true;
                }
                return false;
            }
            case 154: {
                int progress = 0;
                // Only code 11 takes the placement path, and it sets progress to 1 whatever the
                // placement outcome, so code 11 always returns true here.
                if (inputCode == 11) {
                    Node2 cursor = Actions.currentNode();
                    Node2 board = Engine.findChild(Actions.currentNode());
                    Holder closeBtn = (Holder) ((Node2) Engine.getRoot().slots[10]).slots[11];
                    int wasPlaced = 1;
                    progress = 1;
                    int col = Engine.indexFor(counters[7], board);
                    if (Actions.isFree(board)) {
                        cursor.counters[0] = col;
                        Actions.signal(-48, closeBtn);
                    } else if (!Actions.isOpen(col, board) || ((boolean[]) board.slots[1])[col]) {
                        Node2 combat = (Node2) ((Node2) Engine.getRoot().slots[10]).slots[9];
                        Actions.applyMode(1, false, combat);
                        wasPlaced = 0;
                    } else {
                        cursor.counters[0] = col;
                        int dropRow = Engine.targetIndex(cursor);
                        if (!Actions.isActive()) {
                            Actions.signal(-48, closeBtn);
                        } else {
                            // dropRow equal to col with its board.slots[0] flag clear signals -50.
                            // Otherwise, dropRow 9 or a set flag signals -48, and anything else
                            // signals 8. Example: col 3, dropRow 3, flag clear gives -50; dropRow
                            // 5, flag clear gives 8; dropRow 9 gives -48 without indexing the
                            // array.
                            if (dropRow != col || ((boolean[]) board.slots[0])[dropRow]) {
                                if (dropRow == 9 || ((boolean[]) board.slots[0])[dropRow]) {
                                    Actions.signal(-48, closeBtn);
                                } else {
                                    Actions.signal(8, closeBtn);
                                }
                            } else {
                                Actions.signal(-50, closeBtn);
                            }
                        }
                    }
                    if (wasPlaced != 0) {
                        Actions.prepare(Engine.getRoot());
                    }
                } else if (Engine.isPressed(inputCode)) {
                    progress = 1;
                }
                if (progress != 0) return true;
                return false;
            }
            case 161: {
                boolean handled = Engine.isPressed(inputCode);
                // For codes -35 and -36 the first result is discarded, and the answer becomes
                // whatever Engine.isPressed(-56) returns; Engine.isPressed(inputCode) has still
                // been called once.
                if (inputCode == -35 || inputCode == -36) {
                    if (Engine.isPressed(-56)) {
                        handled = true;
                    } else {
                        handled = false;
                    }
                }
                return handled;
            }
            case 170: {
                boolean accept = false;
                Node2 primary = (Node2) Engine.childAt(5, (Node2) slots[4]);
                Node2 secondary = (Node2) Engine.childAt(6, (Node2) slots[4]);
                // Code 0 always takes the plain path. Other codes go to the copy path when they
                // equal -32 or the low byte of shortValues[10] of child 5 or 6 of slots[4]; for
                // example, a stored value of 300 matches code 44.
                if (inputCode == 0 || (inputCode != -32
                        && inputCode != (byte) primary.shortValues[10]
                        && inputCode != (byte) secondary.shortValues[10])) {
                    if (Engine.isPressed(inputCode)) {
                        accept = true;
                    }
                } else {
                    // The player pair is chosen by counters[2] of slots[13], and its DataBlock is
                    // copied into the root's action block. Acceptance then requires a positive
                    // response count in counters[1] and a press of the response entry's code.
                    DataBlock action = (DataBlock) ((Node2) ((Node2) Engine.getRoot().slots[10]).slots[13]).slots[0];
                    Node2[] playerSlots = (Node2[]) slots[11];
                    Node2 pair = playerSlots[((Node2) slots[13]).counters[2]];
                    Actions.copyInto((DataBlock) pair.slots[1], action);
                    if (((Node2) slots[12]).counters[1] > 0) {
                        Node2 resp = (Node2) slots[12];
                        byte respCode = (byte) Engine.entryAt(resp.counters[2], resp).shortValues[10];
                        if (Engine.isPressed(respCode)) {
                            accept = true;
                        }
                    }
                }
                return accept;
            }
            case 182: {
                boolean handled = false;
                // Only the task in slots[11] is tried, and an unhandled code still returns true
                // when Engine.isPressed accepts it.
                if (slots[11] != null && ((Task) slots[11]).accepts(inputCode)) {
                    handled = true;
                }
                if (!handled && !Engine.isPressed(inputCode)) {
                    return false;
                }
                return true;
            }
            default:
                if (Engine.isPressed(inputCode)) return true;
                return false;
        }
    }

    public void release() {
        switch (state) {
            // For these states only the emitter pair in slots[9] is finished, and only when its
            // own state is 9; Engine.release is not called for this node.
            case 19: case 24: case 81: case 96: case 100: case 146: {
                Node2 emitterPair = (Node2) slots[9];
                if (emitterPair.state != 9) return;
                Actions.finish(emitterPair);
                return;
            }
            case 36: case 76: case 77: case 99: case 101: case 151: case 167:
                return;
            case 154:
                // Each of the linked nodes in slots 24, 26 and 25 that is present has its slots[0]
                // cleared and counters[0] set to -1 before this node is released. The state 154
                // constructor leaves these slots unset, hence the null checks.
                if ((Node2) slots[24] != null) {
                    Node2 n0 = (Node2) slots[24];
                    n0.slots[0] = null;
                    n0.counters[0] = -1;
                }
                if ((Node2) slots[26] != null) {
                    Node2 n1 = (Node2) slots[26];
                    n1.slots[0] = null;
                    n1.counters[0] = -1;
                }
                if ((Node2) slots[25] != null) {
                    Node2 n2 = (Node2) slots[25];
                    n2.slots[0] = null;
                    n2.counters[0] = -1;
                }
                Engine.release(this);
                return;
            case 161:
            case 173:
                Engine.release(this);
                Engine.assign(false, (Node2) slots[12]);
                return;
            case 170:
                Engine.release(this);
                Engine.unlink(null, (Node2) ((Node2) slots[9]).slots[2]);
                return;
            default:
                Engine.release(this);
                return;
        }
    }

    /**
     * Every branch stores a freshly built child in slots[1], replacing whatever was there; the
     * code passed to the child depends on state.
     */
    public void createChild() {
        switch (state) {
            case 42: case 66: case 102: case 128: case 139: case 182:
                Node2 b1 = new Node2(105);
                slots[1] = b1;
                return;
            case 161:
                Node2 b2 = new Node2(174);
                slots[1] = b2;
                return;
            case 59:
            case 123:
                Node2 b3 = new Node2(105);
                slots[1] = b3;
                return;
            case 27:
                Node2 b4 = new Node2((Node2) slots[10], 180);
                slots[1] = b4;
                return;
            default:
                Node2 b5 = new Node2(95);
                slots[1] = b5;
                return;
        }
    }

    public boolean needsUpdate() {
        switch (state) {
            case 0: case 5: case 42: case 44: case 51: case 54: case 59: case 66:
            case 92: case 102: case 128: case 139: case 149: case 152: case 166: case 182:
                return true;
            case 90: {
                // f is true when counters[0] is 0 or negative, so an empty container reports true.
                // Otherwise the result is true if any of its first counters[0] tasks needs an
                // update.
                boolean f = (counters[0] > 0 ? 1 : 0) == 0;
                boolean result = f;
                for (int i = 0; i < counters[0]; ++i)
                    result |= ((Task[]) slots[0])[i].needsUpdate();
                return result;
            }
            case 119:
                // State 119 reports false only when shortValues 9 and 8 are both 0 and the child
                // in slots[4] needs no update. flagChildren sets shortValues[8] to 1, so a flagged
                // 119 node reports true afterwards.
                if (shortValues[9] == 0 && shortValues[8] == 0
                        && !((Node2) slots[4]).needsUpdate()) return false;
                return true;
            case 123:
                // State 123 depends on slots[12] being empty and the child in slots[17] needing an
                // update.
                if ((Task) slots[12] == null && ((Node2) slots[17]).needsUpdate()) return true;
                return false;
            default:
                if (active == 0
                        || Actions.stateOf(this) == 5)
                    return false;
                return true;
        }
    }

    /**
     * Leaf states are the same sixteen codes that needsUpdate always reports as true, and they
     * ignore the flag.
     */
    public void flagChildren() {
        switch (state) {
            case 0: case 5: case 42: case 44: case 51: case 54: case 59: case 66:
            case 92: case 102: case 128: case 139: case 149: case 152: case 166: case 182:
                return;
            case 180:
            case 95:
                shortValues[7] = 1;
                return;
            case 119:
                shortValues[8] = 1;
                if ((Node2) slots[11] != null) {
                    // Engine.assign receives shortValues[7] as a boolean, so the node in slots[11]
                    // follows the flag that flagChildren sets for states 95 and 180.
                    Engine.assign(shortValues[7] != 0, (Node2) slots[11]);
                }
                return;
            case 123:
                if ((Node2) slots[10] != null)
                    ((Node2) slots[10]).flagChildren();
                return;
            default:
                if (active != 0) {
                    Node2 n = (Node2) slots[1];
                    if (n != null) n.flagChildren();
                }
                return;
        }
    }

    /**
     * The same flag goes to the node in slots[0] through both calls.
     */
    public void setEnabled(boolean flag) {
        Engine.setVisible(flag, (Node2) slots[0]);
        Engine.assign(flag, (Node2) slots[0]);
    }

    public void updateQuality() {
        // Checks five levels, indices 0 to 4, against the cached int array in slots[2]. Only a
        // changed level is attached and written back, so that array must hold at least five
        // entries.
        for (int i = 0; i <= 4; ++i) {
            int newQuality = Engine.levelFor((byte) i, Actions.statsOf(Actions.currentNode()));
            if (newQuality != ((int[]) slots[2])[i]) {
                Engine.attach((Node2[]) ((Node2) slots[0]).slots[8], (byte) i,
                    Actions.pick((DataBlock) ((Node2) slots[0]).slots[9], newQuality));
                ((int[]) slots[2])[i] = newQuality;
            }
        }
        switch (state) {
            case 10:
                Actions.updateAlternate(this);
                break;
            default:
                Engine.updateDefault(this);
                break;
        }
        // 16.16 fixed-point sum, rounded to an integer and capped at 100
        Node2 root = Engine.getRootNode();
        // Shifts bind looser than multiply, so this is (100 * ratio) << 16, then divided by 9.
        // Example: ratio 9 gives 100 << 16, a bonus of 6 adds 1 << 16, and the sum rounds to 101,
        // which the cap turns into 100.
        int rate = (100 * Engine.ratioOf(Actions.currentStats()) << 16) / 9;
        rate = rate + ((Engine.bonusOf(root) << 16) / 6);
        if (Actions.isBoosted(root) || (byte) root.mode == 6) {
            rate = rate + 1092266;
        }
        // Adding 1 << 15 rounds to nearest before >> 16 drops the fraction. The following << 16 >>
        // 16 keeps only the low 16 bits, sign-extended.
        int rounded = rate + (1 << 15) >> 16 << 16 >> 16;
        if (rounded > 100) rounded = 100;
        int clamped = rounded;
        // counters[0] caches the last level sent, so Engine.setLevel runs only when the rounded
        // value changes.
        if (rounded != counters[0]) {
            Node2 chan = (Node2) slots[0];
            int vol = rounded < 100 ? rounded : 100;
            Engine.setLevel(vol, chan);
            counters[0] = clamped;
        }
    }

    public void refreshChild() {
        ((Node2) slots[0]).advance2();
    }

    public void stepChildren() {
        switch (state) {
            case 90:
                // Container state 90 forwards the step to the first counters[0] tasks in slots[0],
                // and other states advance the single node in slots[0].
                for (int i = 0; i < counters[0]; ++i) {
                    ((Task[]) slots[0])[i].stepChildren();
                }
                return;
            default:
                ((Node2) slots[0]).advanceNode();
                return;
        }
    }

    /**
     * Advances the child, stops running, sets counters[1] to 3000 and restarts before recomputing
     * quality, so updateQuality runs on the restarted node.
     */
    public void resetState() {
        ((Node2) slots[0]).advance();
        Engine.setRunning(false, this);
        counters[1] = 3000;
        Actions.restart(this);
        updateQuality();
    }

    /**
     * True when any of the first counters[0] tasks in slots[0] matches the point; returns false
     * when counters[0] is 0 or negative.
     */
    public boolean matchesAny(int x, int y) {
        for (int i = 0; i < counters[0]; i++) {
            if (((Task[]) slots[0])[i].matchesAny(x, y)) return true;
        }
        return false;
    }

    public Node2(int i, int i1, int i2, int i3, int i4, int i5) {
        // The last argument selects the setup code. 173 and 161 use Engine.initAlt, and 161 also
        // starts inactive. Any value other than 173, 161, 24 or 146 is set up as 19 with a slot
        // size of 12.
        switch (i5) {
            case 173: {
                Actions.setup((short) 173, 13, 0, 11, this);
                Engine.initAlt(i, i1, i2, i3, i4, this);
                return;
            }
            case 161: {
                Actions.setup((short) 161, 13, 0, 11, this);
                Engine.initAlt(i, i1, i2, i3, i4, this);
                active = 0;
                return;
            }
            case 24: {
                Actions.setup((short) 24, 24, 8, 11, this);
                Engine.init(i, i1, i2, i3, i4, this);
                return;
            }
            case 146: {
                Actions.setup((short) 146, 29, 8, 11, this);
                Engine.init(i, i1, i2, i3, i4, this);
                return;
            }
            default: {
                Actions.setup((short) 19, 24, 8, 12, this);
                Engine.init(i, i1, i2, i3, i4, this);
                return;
            }
        }
    }

    public boolean hasValidChild() {
        // The null check comes first, so Actions.isReady is never called with an empty slot.
        Node2 n = (Node2) slots[0];
        if (n == null) return false;
        if (Actions.isReady((Node2) slots[0])) return true;
        return false;
    }

    public void detachChild() {
        Node2 child = (Node2) slots[0];
        Actions.detach(child);
    }

    public Node2(byte code, boolean flag, int kind) {
        // Kind 77 is set up as code 77, and any other kind as 99. The 99 branch also allocates
        // three ten-entry node arrays in slots 14, 19 and 17 and sets counters[2] to 5.
        switch (kind) {
            case 77:
                Actions.setup((short) 77, 14, 9, 2, this);
                Actions.configure(code, flag, 4915350, this);
                return;
            default:
                Actions.setup((short) 99, 20, 9, 3, this);
                Actions.configure(code, flag, 4948119, this);
                slots[14] = null;
                slots[19] = null;
                slots[17] = null;
                slots[14] = new Node2[10];
                slots[19] = new Node2[10];
                slots[17] = new Node2[10];
                counters[2] = 5;
                return;
        }
    }

    public Node2(DataBlock data, int mode) {
        // Any mode other than 187 takes the default branch, which joins data with two lookup
        // blocks, copies the result into slots[1] and opens a stream. The reads below run only
        // when slots[2] holds a stream.
        switch (mode) {
            default: {
                Actions.setup((short) 113, 3, 0, 5, this);
                slots[0] = new byte[4];
                slots[1] = new DataBlock(3);
                DataBlock data1 = (DataBlock) slots[1];
                DataBlock dataBlock = Engine.join(data, Actions.blockFor((byte) 47));
                DataBlock dataBlock2 = Engine.join(Actions.blockFor((byte) 46), dataBlock);
                Actions.copyInto(dataBlock2, data1);
                Actions.openStream(0, this);
                if ((InputStream) slots[2] != null) {
                    counters[1] = 4096;
                    counters[4] = counters[1];
                    mode = Engine.readValue(this);
                    int i = Engine.readValue(this);
                    counters[2] = counters[2] + 8;
                    // The working size is the smaller of the two values read, except that a first
                    // value of 0 defers to the second. Examples: (0, 500) gives 500, (300, 200)
                    // gives 200 and (300, 500) gives 300.
                    int n = mode;
                    if (mode == 0) {
                        n = i;
                    } else if (i < mode) {
                        n = i;
                    }
                    mode = n;
                    counters[4] = mode;
                    counters[1] = i;
                    counters[3] = mode;
                    Actions.load(0, this);
                }
                return;
            }
            // Mode 187 copies the block into slots[1] and leaves slots[2] empty, so no stream is
            // opened.
            case 187:
                Actions.setup((short) 187, 3, 0, 0, this);
                slots[2] = null;
                slots[1] = new DataBlock(data, 3);
                Actions.initCopy(this);
                return;
        }
    }

    public Node2(int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
        // Constructor arguments map to counters out of order; for example, i5 lands in
        // counters[10] and i6 in counters[6]. The two children built below are registered with
        // Engine.addChild in slot order 10, then 9.
        Actions.setup((short) 107, 11, 0, 12, this);
        Engine.initPosition(i, i1, this);
        active = 1;
        counters[11] = i2;
        counters[8] = i3;
        counters[9] = i4;
        counters[6] = i6;
        counters[10] = i5;
        counters[7] = i7;
        slots[10] = new Node2(true, true);
        Engine.addChild((Node2) slots[10], this);
        Node2 node2 = new Node2(false, 9);
        slots[9] = node2;
        Engine.addChild((Node2) slots[9], this);
    }

    public Node2(boolean first, boolean second, boolean third) {
        Actions.setup((short) 36, 12, 10, 2, this);
        Engine.setStyle(4718736, this);
        slots[10] = null;
        slots[10] = new Node2[8];
        shortValues[7] = (short) (first ? 1 : 0);
        shortValues[8] = (short) (second ? 1 : 0);
        shortValues[9] = (short) (third ? 1 : 0);
    }

    public Node2(int i, int i1, boolean flag) {
        // Builds a state 154 node. counters[7] starts at 0, and accepts uses it to choose a column
        // for input code 11. The three children are added in the order 19, 10, 11.
        Actions.setup((short) 154, 32, 4, 8, this);
        Engine.initArea(i, i1, this);
        slots[15] = null;
        slots[14] = null;
        slots[16] = null;
        slots[29] = null;
        slots[30] = null;
        slots[17] = null;
        Node2 node2 = new Node2(false, 9);
        slots[10] = node2;
        slots[11] = new Node2(134);
        slots[19] = new Node2(true, true);
        slots[15] = new DataBlock[4];
        slots[14] = new DataBlock[3];
        slots[16] = new DataBlock[3];
        slots[29] = new int[3];
        slots[30] = new int[3];
        shortValues[1] = (short) (flag ? 1 : 0);
        shortValues[2] = 1;
        counters[7] = 0;
        slots[17] = new DataBlock[3];
        Engine.addChild((Node2) slots[19], this);
        Engine.addChild((Node2) slots[10], this);
        Engine.addChild((Node2) slots[11], this);
    }

    public Node2(int i, int i1, Cell cell) {
        Actions.setup((short) 127, 4, 0, 6, this);
        slots[3] = null;
        counters[3] = i;
        counters[4] = i1;
        counters[1] = -1;
        counters[2] = -1;
        // The int buffer holds two entries per cell of a square grid; for example, a size of 8
        // gives 8 * 8 * 2 = 128 entries. counters[1] and counters[2] start at -1.
        int n = Actions.sizeOf(cell) * Actions.sizeOf(cell) * 2;
        slots[3] = new int[n];
        slots[1] = cell;
    }

    public Node2(short sa, short sb, byte ms, byte active_) {
        Actions.setup((short) 29, 1, 2, 0, this);
        shortValues[0] = sa;
        shortValues[1] = sb;
        mode = ms;
        active = active_;
    }

    public Node2(boolean flag, int kind) {
        // Only kind 9 is set up as code 9 through Engine.initSwitch; every other kind becomes code
        // 45 through Actions.applyFlag.
        if (kind != 9) {
            Actions.setup((short) 45, 7, 11, 4, this);
            Actions.applyFlag(flag, this);
            return;
        }
        Actions.setup((short) 9, 7, 0, 0, this);
        Engine.initSwitch(flag, this);
    }

    public Node2(Layer layer, int i) {
        Actions.setup((short) 124, 4, 7, 1, this);
        slots[2] = null;
        slots[3] = null;
        Frame frame = Engine.newFrame();
        slots[1] = frame;
        slots[0] = layer;
        slots[2] = new short[64];
        slots[3] = new short[64];
        // two 8x8 offset tables, indexed row * 8 + col
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                short[] first = (short[]) slots[2];
                int index = row * 8 + col;
                // Example: row 1, col 2 gives index 10, a first value of -8 + 8 = 0 and a second
                // of -2 - 16 = -18.
                first[index] = (short) (-row * 8 - -col * 4);
                ((short[]) slots[3])[index] = (short) (-row * 2 + -col * 8);
            }
        }
        // shortValues 0 to 6 are zeroed, and the node starts inactive.
        shortValues[4] = 0;
        shortValues[5] = 0;
        shortValues[6] = 0;
        shortValues[3] = 0;
        shortValues[0] = 0;
        shortValues[1] = 0;
        shortValues[2] = 0;
        active = 0;
    }

    public Node2(int value, byte initialMode) {
        Actions.setup((short) 177, 2, 0, 2, this);
        mode = initialMode;
        counters[1] = value;
    }

    public Node2(boolean first, boolean second) {
        Actions.setup((short) 1, 9, 0, 2, this);
        slots[3] = null;
        active = (short) (first ? 1 : 0);
        mode = (short) (second ? 1 : 0);
        counters[1] = 0;
    }

    public Node2(DataBlock data, DataBlock data2, DataBlock data3, DataBlock data4, DataBlock data5, Layer layer, int i) {
        Actions.setup((short) 75, 4, 0, 0, this);
        // Copies are stored crosswise: slots[1] from data, slots[2] from data5 and slots[3] from
        // data3, with the layer in slots[0].
        slots[1] = new DataBlock(data, 3);
        new DataBlock(data2, 3);
        slots[2] = new DataBlock(data5, 3);
        new DataBlock(data4, 3);
        slots[3] = new DataBlock(data3, 3);
        slots[0] = layer;
    }

    public Node2(DataBlock data, DataBlock data2, int i) {
        Actions.setup((short) 32, 2, 0, 1, this);
        // The first block goes to slots[1] and the second to slots[0].
        DataBlock dataBlock = new DataBlock(data, 3);
        slots[1] = dataBlock;
        dataBlock = new DataBlock(data2, 3);
        slots[0] = dataBlock;
    }

    public Node2(int i, int i1, int i2, Cell cell) {
        Actions.setup((short) 82, 3, 0, 5, this);
        counters[2] = i;
        counters[3] = i1;
        counters[1] = i2;
        slots[1] = cell;
        byte kind = cell.kind;
        // Cell kind 5 sets mode and copies counters[1] into counters[0]. Kind 6 does the same,
        // also sets active and sets counters[4] to 350. Other kinds keep the setup defaults.
        if (kind == 5) {
            mode = 1;
            counters[0] = counters[1];
        } else if (kind == 6) {
            mode = 1;
            active = 1;
            counters[0] = counters[1];
            counters[4] = 350;
        }
    }

    public Node2(DataBlock data, byte code, int value) {
        Actions.setup((short) 106, 3, 0, 4, this);
        Engine.initBlock(data, code, value, true, this);
    }
}
