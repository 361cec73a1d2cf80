// A state-driven node: its state selects which child nodes are created on
// advance and how keys and actions are handled.
public class Node2 {
    /**
     * Holds per-node integers read by index: index 0 bounds the task loops in state 90, index 1
     * selects the resource in state 177, index 5 is the resource id for state 129, and the
     * constructor writes indexes 5 and 6.
     */
    public int[] counters;
    public short mode;
    /**
     * In state 123 a nonzero value on the root's slot-6 node makes advance2 dispose and clear that
     * node's slots 1, 7 and 5; handleAction sets it to 1 after a move in state 182.
     */
    public short active;
    /**
     * Read by fixed index: index 0 of an input node is checked as a byte, index 1 is reset in
     * state 123, and index 8 gates the timer branch of key 18.
     */
    public short[] shortValues;
    /**
     * Holds children of mixed types (Node2, Task2, Task3 and Table arrays) by fixed index. Every
     * use casts to the type that the current state expects, so a slot holding another type fails
     * with a ClassCastException at that cast.
     */
    public Object[] slots;
    /**
     * Selects the branch taken in advance2, handleKey and handleAction. A value that no case lists
     * falls to each method's default.
     */
    public short state;

    /**
     * Advances the node according to its current state: creates the child
     * nodes the state needs, or advances the existing ones.
     */
    public void advance2() {
        // Nothing runs after this switch, so a case that ends in break ends the method just as one
        // that ends in return does.
        switch (state) {
            // State 1 fills two slots, slot 6 first and then slot 5, each with its own resource
            // id.
            case 1:
                slots[6] = Engine.createNode(7274718);
                slots[5] = Engine.createNode(1802295);
                return;

            case 4:
                slots[3] = Engine.createNode(32769);
                return;

            case 8:
                // Each task is checked and run independently, so slot 2 still runs when slot 1 is
                // not done yet.
                if (!Engine.isTaskDone((Task2) slots[1]))
                    Game.runTask((Task2) slots[1]);
                if (!Engine.isTaskDone((Task2) slots[2]))
                    Game.runTask((Task2) slots[2]);
                return;

            case 9:
                slots[2] = Engine.createNode(4882581);
                return;

            case 10:
                slots[5] = Engine.createNode(1769526);
                return;

            case 12:
            case 60:
            case 134:
                // Nothing to set up in these states.
                return;

            case 19:
                Game.prepareNode(this);
                break;

            case 22:
                Game.worldOf(this).advance2();
                return;

            case 23:
                // A slot-2 child that already exists is kept, so advancing again in state 23 does
                // not replace it.
                if ((Node2) this.slots[2] != null) {
                    return;
                }

                // The style picks the resource: 0 and 2 have their own ids, and any other value, 1
                // included, takes the default id.
                switch (Game.styleOf(this)) {
                    case 0:
                        slots[2] = Engine.createNode(458766);
                        break;
                    case 2:
                        slots[2] = Engine.createNode(524304);
                        break;
                    default:
                        slots[2] = Engine.createNode(491535);
                        break;
                }
                break;

            case 24:
                Game.prepareNode(this);
                break;

            case 36:
                Game.prepareNode(this);
                break;

            case 42:
                Game.buildLayout(this);
                break;

            case 44:
                // Advances the children in the order 0, 4, 5, 1, 3 and skips any that are
                // complete. Slot 5 is not checked for null, so it must already hold a node in this
                // state.
                if ((Node2) slots[0] != null && !Game.isComplete((Node2) slots[0])) {
                    ((Node2) slots[0]).advance2();
                }
                if ((Node2) slots[4] != null && !Game.isComplete((Node2) slots[4])) {
                    ((Node2) slots[4]).advance2();
                }
                if (!Game.isComplete((Node2) slots[5])) {
                    ((Node2) slots[5]).advance2();
                }
                if ((Node2) slots[1] != null && !Game.isComplete((Node2) slots[1])) {
                    ((Node2) slots[1]).advance2();
                }
                if ((Node2) slots[3] != null && !Game.isComplete((Node2) slots[3])) {
                    ((Node2) slots[3]).advance2();
                }
                // Requires the active screen's slot 10 to hold a Node2 whose slot 6 is a node. The
                // slot-2 child is released only after the other children have advanced.
                Engine.setShown(true, (Node2) ((Node2) Engine.activeScreen().slots[10]).slots[6]);
                Engine.releaseNode((Node2) slots[2]);
                return;

            // Slot 5 must already hold a node; nothing here creates it.
            case 49:
                ((Node2) slots[5]).advance2();
                return;

            case 52:
                slots[0] = Engine.createNode(4784274);
                return;

            case 59:
                Game.buildLayout(this);
                return;

            case 62:
                // Advances slot 5, applies the root world's variant to slot 8, binds slot 6 to
                // that world, and advances slot 12 before slot 10 gets a fresh node.
                slots[0] = Engine.createNode(0);
                return;

            case 63:
                slots[0] = Engine.createNode(4358277);
                return;

            case 66:
                Game.buildLayout(this);
                return;

            case 71:
                if ((Node2) slots[2] != null) {
                    ((Node2) slots[2]).advance2();
                }
                return;

            case 76:
                Game.prepareNode(this);
                break;

            case 77:
                Game.prepareNode(this);
                break;

            case 81:
                Game.prepareNode(this);
                break;

            case 82:
                slots[2] = Engine.createNode(393228);
                return;

            case 88:
                slots[2] = Engine.createNode(5079195);
                return;

            case 91:
                slots[10] = Engine.createNode(4718736);
                return;

            case 93:
                Engine.initDefault(this);
                // State 93 runs the same default setup as unlisted states and then also fills slot
                // 11.
                slots[11] = Engine.createNode(Game.resourceId(1343529, 1));
                return;

            case 96:
                Game.prepareNode(this);
                slots[18] = Engine.createNode(Engine.levelResource(Game.currentLevel()));
                return;

            case 98:
                ((Node2) slots[5]).advance2();
                slots[14] = Engine.createNode(5111964);
                return;

            case 99:
                Game.prepareNode(this);
                break;

            case 100:
                Game.prepareNode(this);
                // The root world's variant chooses slot 25's resource: 0 and 2 are matched, and
                // any other value takes the default.
                switch (Game.variantOf(Game.worldOf(Game.root()))) {
                    case 0:
                        slots[25] = Engine.createNode(-2140110828);
                        break;
                    case 2:
                        slots[25] = Engine.createNode(-2139783146);
                        break;
                    default:
                        slots[25] = Engine.createNode(-2139946987);
                        break;
                }
                return;

            case 101:
                Game.prepareNode(this);
                break;

            case 102:
                Game.buildLayout(this);
                return;

            case 119:
                ((Node2) slots[5]).advance2();
                Node2 child = (Node2) slots[8];
                Engine.applyVariant(Game.variantOf(Game.worldOf(Game.root())), child);
                child = (Node2) slots[6];
                Game.bindWorld(Game.worldOf(Game.root()), child);
                ((Node2) slots[12]).advance2();
                slots[10] = Engine.createNode(4718736);
                return;

            case 123: {
                // Works on the node in the root's slot 6. Its slots 4 and 2 are disposed only when
                // its slot 5 is set, and slots 1, 7 and 5 are disposed only when its active flag
                // is also nonzero.
                Node2 screen = Engine.activeScreen();
                Node2 node = (Node2) Game.root().slots[6];
                if ((Node2) node.slots[5] != null) {
                    ((Node2) node.slots[4]).dispose();
                    ((Node2) node.slots[2]).dispose();
                    if (node.active != 0) {
                        ((Node2) node.slots[1]).dispose();
                        node.slots[1] = null;
                        ((Node2) node.slots[7]).dispose();
                        node.slots[7] = null;
                        ((Node2) node.slots[5]).dispose();
                        node.slots[5] = null;
                    }
                }

                // Whichever branch ran above, slots 1, 7 and 5 end up null and shortValues[1] ends
                // up 0, so the next setup starts from an empty node.
                Game.clearNode((Node2) node.slots[3]);
                node.slots[1] = null;
                node.slots[7] = null;
                node.slots[5] = null;
                node.shortValues[1] = 0;
                // Variant 0 or 2 picks its own slot-16 resource, and any other variant takes the
                // default.
                switch (Game.variantOf(Game.worldOf(Game.root()))) {
                    case 0:
                        slots[16] = Engine.createNode(262152);
                        break;
                    case 2:
                        slots[16] = Engine.createNode(327690);
                        break;
                    default:
                        slots[16] = Engine.createNode(294921);
                }
                // Slot 16 must be created before it is linked to the node in slot 9 of the
                // screen's slot-10 node.
                Game.linkNodes((Node2) slots[16], (Node2) ((Node2) screen.slots[10]).slots[9]);
                ((Node2) slots[10]).advance2();
                node = (Node2) slots[10];
                Node2 container = Engine.containerOf(screen);
                Game.attachNode(container, node);
                Game.addChild(this, (Node2) slots[10]);
                ((Node2) slots[8]).refreshChild();
                Game.layoutNode(this);
                return;
            }

            case 128:
                Game.buildLayout(this);
                return;

            case 127:
                slots[2] = Engine.createNode(393228);
                return;

            case 129:
                // counters[5] is used directly as the resource id for the new slot-1 node.
                slots[1] = Engine.createNode(counters[5]);
                return;

            case 139:
                Game.layoutNode(this);
                return;

            case 142:
                slots[8] = Engine.createNode(4751505);
                return;

            case 146:
                Game.prepareNode(this);
                break;

            case 151:
                Game.prepareNode(this);
                break;

            case 167: {
                Game.prepareNode(this);
                // The variant is read once, so slots 23 and 22 always come from the same variant.
                // For example, variant 2 gives ids -2139783146 and 622611.
                int variant = Game.variantOf(Game.worldOf(Game.root()));
                switch (variant) {
                    case 0:
                        slots[23] = Engine.createNode(-2140110828);
                        break;
                    case 2:
                        slots[23] = Engine.createNode(-2139783146);
                        break;
                    default:
                        slots[23] = Engine.createNode(-2139946987);
                }

                switch (variant) {
                    case 0:
                        slots[22] = Engine.createNode(557073);
                        break;
                    case 2:
                        slots[22] = Engine.createNode(622611);
                        break;
                    default:
                        slots[22] = Engine.createNode(589842);
                }
                return;
            }

            case 177: {
                // counters[1] is passed with the base id to build the resource id. The created
                // node must carry a Node2 in its own slot 0, which is stored as slot 1.
                Node2 created = Engine.createNode(Game.resourceId(4063356, counters[1]));
                slots[0] = created;
                created = (Node2) created.slots[0];
                slots[1] = created;
                return;
            }

            case 182: {
                // Layout runs before slot 13 is advanced and added as a child, and slot 12 is then
                // chosen by the root world's variant.
                Game.layoutNode(this);
                ((Node2) slots[13]).advance2();
                Game.addChild(this, (Node2) slots[13]);
                switch (Game.variantOf(Game.worldOf(Game.root()))) {
                    case 0:
                        slots[12] = Engine.createNode(-2140110828);
                        break;
                    case 2:
                        slots[12] = Engine.createNode(-2139783146);
                        break;
                    default:
                        slots[12] = Engine.createNode(-2139946987);
                }
                break;
            }

            default:
                // Reached by every state that has no case of its own.
                Engine.initDefault(this);
        }

    }

    /**
     * Creates a node of kind 102, 128 or (for any other kind) 66 at the given
     * position, storing {@code value} and marking it with 1.
     */
    public Node2(int x, int y, int value, int keyA) {
        // The three branches differ only in the kind passed to setup. The writes that follow rely
        // on counters holding at least seven elements by then, since this class never assigns the
        // array itself.
        switch (keyA) {
            case 102:
                Game.setup((short) 102, 8, 0, 8, this);
                Game.setPosition(x, y, this);
                counters[6] = value;
                counters[5] = 1;
                break;

            case 128:
                Game.setup((short) 128, 8, 0, 8, this);
                Game.setPosition(x, y, this);
                counters[6] = value;
                counters[5] = 1;
                break;

            default:
                Game.setup((short) 66, 8, 0, 8, this);
                Game.setPosition(x, y, this);
                counters[6] = value;
                counters[5] = 1;
        }

    }

    /**
     * Returns true when a key is consumed, trying the state's children before the node itself.
     * Only states 90, 182 and 123 can return true.
     */
    public boolean handleKey(int key) {
        int currentState = this.state;
        boolean handled;
        switch (currentState) {
            case 90:
                // Asks the first counters[0] tasks in slot 0 in order and stops at the first that
                // consumes the key. A count of 0 returns false at once.
                for (int index = 0; index < counters[0]; ++index) {
                    if (((Task3[]) slots[0])[index].handleKey(key)) {
                        handled = true;
                        return handled;
                    }
                }
                handled = false;
                break;

            case 93:
                // Keys are acted on only when entry 18 of the table array in the screen's slot-10
                // node is ready. In this case key 11 scrolls up and key 13 scrolls down, and the
                // key is still reported as not consumed.
                if (((Table[]) ((Node2) Engine.activeScreen().slots[10]).slots[10])[18].ready) {
                    switch (key) {
                        case 11:
                            if (this.state != 93) {
                                Game.selectPrevious(this);
                                return false;
                            }

                            Engine.scrollUp(this);
                        case 12:
                        default:
                            break;
                        case 13:
                            if (this.state != 93) {
                                Engine.selectNext(this);
                            } else {
                                Engine.scrollDown(this);
                            }
                            break;
                    }
                }

                return false;

            case 182:
                if (((Node2) slots[14]).handleKey(key)) {
                    handled = true;
                    return handled;
                }

                // Runs only when the slot-14 child did not take the key; the frame of slot 13 is
                // then refreshed.
                Game.refreshFrame(Game.frameOf((Node2) slots[13]));
                handled = false;
                break;

            case 123: {
                // The frame is refreshed before any handler runs. Because of short-circuiting,
                // slot 17 is asked only when the slot-12 task is absent or declines, and
                // refreshNode runs either way.
                Game.refreshFrame(Game.frameOf((Node2) ((Node2) slots[9]).slots[4]));
                boolean byTask = (Task3) slots[12] != null && ((Task3) slots[12]).handleKey(key);
                boolean byChild = byTask || ((Node2) slots[17]).handleKey(key);
                handled = byChild;
                Engine.refreshNode(this);
                break;
            }

            case 128:
            case 66:
            case 102: {
                handled = false;
                break;
            }

            default:
                handled = false;
        }

        return handled;
    }

    /**
     * Returns true when an action is consumed. State 90 polls its tasks, state 182 delegates to
     * slot 14 before moving its cursor, and state 123 tries its task, child, menu and board in
     * turn.
     */
    public boolean handleAction(int key) {
        int currentState = this.state;
        switch (currentState) {
            case 90:
                for (int index = 0; index < counters[0]; ++index) {
                    if (((Task3[]) slots[0])[index].handleAction(key)) {
                        return true;
                    }
                }
                return false;

            case 123: {
                Node2 input = Game.inputState(Game.root());
                // Any value other than -1 in the low byte consumes the action without doing
                // anything. A short of 255 casts to -1, so it still lets the action through.
                if ((byte) input.shortValues[0] != -1) {
                    return true;
                }

                // Priority is the slot-12 task, then the slot-17 child, then the menu, and the
                // board below runs only when all of these decline.
                boolean handled = (Task3) slots[12] != null && ((Task3) slots[12]).handleAction(key);
                handled = handled || ((Node2) slots[17]).handleAction(key);
                if (!handled) {
                    Node2 menu = (Node2) slots[8];
                    boolean menuHandled = false;
                    // While the menu is enabled the action counts as handled even when input is
                    // locked, so a locked state swallows every action here.
                    if (Engine.isMenuEnabled((Node2) menu.slots[0])) {
                        menuHandled = true;
                        if (!Game.isLocked(Game.inputState(Game.root()))) {
                            switch (key) {
                                case 8:
                                case 9:
                                case 10: {
                                    // Keys 8 to 10 map to menu indexes 0 to 2. For example, key 9
                                    // gives index 1: if 1 is already selected the menu toggles
                                    // open or shut; otherwise it collapses, selects 1 and records
                                    // it on the root.
                                    int index = key - 8;
                                    if (index != ((Node2) menu.slots[0]).counters[0]) {
                                        Engine.setExpanded(false, menu);
                                        Engine.selectIndex(index, (Node2) menu.slots[0]);
                                        Engine.rememberIndex(index, Game.root());
                                    } else {
                                        Engine.setExpanded(!Engine.isExpanded(menu), menu);
                                    }

                                    // A signal goes to the menu's slot 1 whenever the menu ends up
                                    // collapsed.
                                    if (!Engine.isExpanded(menu)) {
                                        Game.signal((byte) 8, (Node2) menu.slots[1]);
                                    }
                                    break;
                                }

                                default:
                                    menuHandled = false;
                                    break;
                            }
                        }
                    }
                    handled = menuHandled;
                }

                // A busy input consumes the action even when nothing above handled it.
                if (handled || Game.isBusy(input)) {
                    return true;
                }

                Node2 board = (Node2) slots[9];
                // The frame is captured before any key is processed; key 6 reads its kind from
                // this snapshot.
                Frame frame = Engine.currentFrame();
                boolean done = true;
                switch (key) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // Keys 1 to 4 report true even when locked or blocked; the frame just does
                        // not move.
                        if (!Game.isLocked(input) && !Engine.isBlocked(input)) {
                            Game.moveFrame(Game.direction(key), Game.frameOf((Node2) board.slots[4]));
                            Game.update(false, false, false, this);
                        }
                        break;

                    case 5:
                        if (!Game.isLocked(input) && !Engine.isBlocked(input)) {
                            Frame target = Engine.currentFrame();
                            // Only frames of kind 1 or 2 can place a piece. Any other kind shows
                            // the context's message and signals 0.
                            boolean single = 1 == target.kind;
                            if (!single && 2 != target.kind) {
                                Node2 messageNode = Game.messageNode();
                                Engine.showMessage(Engine.messageFor(Engine.context()), messageNode);
                                Game.signal((byte) 0, this);
                            } else {
                                int column = Engine.frameColumn(target);
                                int row = Game.frameRow(target);
                                int layer = Game.frameLayer(target);
                                Node2 grid = (Node2) slots[9];
                                // A legal spot prepares, places and commits the board, then
                                // records result 3 when isWin holds, 4 when isDraw holds, and 5
                                // otherwise, with outcome 3. An illegal spot records outcome 2.
                                if (Game.canPlace(column, row, layer, grid)) {
                                    Engine.prepareBoard(grid);
                                    byte player = Engine.currentPlayer(Engine.session());
                                    Engine.placePiece(player, column, row, grid);
                                    Engine.commitBoard(grid);
                                    Engine.setActive(false, (Node2) slots[10]);
                                    Game.closeNode(this);
                                    Node2 scores = Game.scoresOf(Game.root());
                                    if (Game.isWin(player, scores)) {
                                        Game.setResult((byte) 3, this);
                                    } else if (Engine.isDraw(player, scores)) {
                                        Game.setResult((byte) 4, this);
                                    } else {
                                        Game.setResult((byte) 5, this);
                                    }

                                    Engine.setOutcome(3, this);
                                } else {
                                    Engine.setOutcome(2, this);
                                }
                            }

                            // Runs on every unlocked, unblocked key 5, the message path included,
                            // so slot 10 is reset and the screen's counters[1] is cleared.
                            Engine.resetNode((Node2) slots[10]);
                            Engine.activeScreen().counters[1] = 0;
                        }
                        break;

                    case 6:
                        // A kind-1 frame commits the board and closes directly. Otherwise the
                        // result of cancel decides whether the action is reported as done and
                        // counters[1] is cleared.
                        if (1 == frame.kind) {
                            Engine.commitBoard(board);
                            Engine.setActive(false, (Node2) slots[10]);
                            Engine.resetNode((Node2) slots[10]);
                            Game.closeNode(this);
                        } else {
                            done = Game.cancel(this);
                        }

                        if (done) {
                            Engine.activeScreen().counters[1] = 0;
                        }
                        break;

                    case 17:
                        if (Engine.canToggle(this)) {
                            ((Node2) board.slots[3]).shortValues[0] = 10;
                        }
                        break;

                    default:
                        // Any other key is reported as not consumed.
                        done = false;
                        break;
                }

                return done;
            }

            case 182: {
                if (((Node2) slots[14]).handleAction(key)) {
                    return true;
                }

                boolean handled = true;
                Frame frame = Game.frameOf((Node2) slots[13]);
                switch (key) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // A directional key moves the frame of slot 13, deselects slot 13 and sets
                        // active to 1.
                        Game.moveFrame(Game.direction(key), frame);
                        Game.setSelected(false, (Node2) slots[13]);
                        this.active = 1;
                        break;

                    case 5: {
                        Frame target = Game.frameOf((Node2) slots[13]);
                        Node2 world = Game.worldOf(Game.root());
                        int column = Engine.frameColumn(target);
                        int row = Game.frameRow(target);
                        // Inside the world with no task in slot 11, key 5 starts a task only on a
                        // non-empty cell and stops there either way. Outside the world, or with a
                        // task already present, it moves the slot-8 cursor to the frame's column
                        // and row instead.
                        if (Engine.isInside(column, row, world)) {
                            boolean hasTask = (Task3) slots[11] != null;
                            if (!hasTask) {
                                Cell cell = Game.cellAt(column, row, world);
                                if (!Engine.isEmpty(cell)) {
                                    Engine.playEffect(24, this);
                                    slots[11] = new Task3(this, (byte) 4, cell, 10);
                                    Engine.attachTask((Task3) slots[11], (Node2) slots[14]);
                                }
                                break;
                            }
                        }

                        Frame current = Game.frameOf((Node2) slots[13]);
                        Node2 cursorNode = (Node2) slots[8];
                        Game.moveCursor(Engine.frameColumn(current), Game.frameRow(current), cursorNode);
                        this.accepts(-45);
                        break;
                    }

                    case 18:
                        // When slot 13's shortValues[8] is nonzero, its slot-19 node gets timer -1
                        // and delay 800, and its counters[0] becomes 4500. Otherwise slot 13 is
                        // toggled.
                        if (((Node2) slots[13]).shortValues[8] != 0) {
                            Node2 timerOwner = (Node2) slots[13];
                            if (timerOwner.shortValues[8] != 0) {
                                Game.setTimer(-1, (Node2) timerOwner.slots[19]);
                                Engine.setDelay(800, (Node2) timerOwner.slots[19]);
                                timerOwner.counters[0] = 4500;
                            }
                            break;
                        }

                        Engine.toggle((Node2) slots[13]);
                        break;

                    default:
                        // Keys without a case in this state are not consumed.
                        handled = false;
                }

                return handled;
            }

            default:
                return false;
        }
    }
}
