/**
 * Runs one step of work for a node, with advance() switching on the state code and each case
 * reading or writing fixed positions in the untyped slots array, the counters array and the
 * shortValues array. Some states build structure once: case 1 builds a three-item group only while
 * slots[1] is empty, and case 7 fills many slots with fresh child nodes, list data and a 21-entry
 * table array. Other states scan or rebuild data, such as the 65 by 75 kind and edge maps of case
 * 98, the grid bounds of case 78, or the row list that case 170 reconciles with a sorted entry
 * list. Control often passes down by calling advance() on child nodes held in slots, and onward
 * through Engine and Actions calls such as goTo. shortValues[1] carries a pending next state
 * between steps: case 123 may set it, and case 8 consumes it and resets it to -1.
 */
public class Node2 {

    /**
     * Selects which case of advance() runs; cases 40 and 46 read it again after calls that receive
     * this node, so its value can change within one step.
     */
    public short state;
    /**
     * Read as a boolean wherever it is tested (nonzero means true); case 182 sets it to 1.
     */
    public short active;
    /**
     * Holds values of different types depending on the state: each case casts an index to the type
     * it expects, so the same index is a Node2 in one state, a Handle, a Node2[] or a Cell in
     * another, and a value of the wrong type there throws ClassCastException.
     */
    public Object[] slots;
    /**
     * Tested as nonzero in case 1 when the group is built; case 127 clears it to 0.
     */
    public short mode;
    /**
     * Per-state integer scratch values; case 78 uses -1 to mean a bound has not been found yet,
     * and cases 123 and 127 reset some entries to -1.
     */
    public int[] counters;
    /**
     * shortValues[1] is the pending next state read by case 8, where -1 means none; shortValues[0]
     * and shortValues[2] act as per-step flags that some cases clear.
     */
    public short[] shortValues;

    /** Runs the work for the node's current state. */
    public void advance() {
        // Each case handles one state code; codes with no case fall to the default branch, which
        // calls update(0, 0).
        switch (state) {
            case 1:
                // Builds the group only while slots[1] is empty, so calling advance() again in
                // state 1 after the first build does nothing.
                if ((Node2) slots[1] == null) {
                    Node2 group = new Node2((Node2) slots[8], active != 0, this.mode != 0);
                    slots[1] = group;
                    // Everything below works through the group's own slots: slots[2] holds the
                    // three items, slots[0] the three views and slots[1] the container the items
                    // are attached to.
                    Node2 built = (Node2) slots[1];
                    SpriteSet sprites = (SpriteSet) slots[0];
                    Node2[] items = (Node2[]) built.slots[2];
                    Node2[] views = (Node2[]) built.slots[0];
                    Node2 container = (Node2) built.slots[1];
                    Node2 first = new Node2(104);
                    // The first two items take their flags from the group's active and mode
                    // fields; the third item is left without a flag.
                    Engine.setFlag(built.active != 0, first);
                    items[0] = first;
                    Node2 second = new Node2(104);
                    Engine.setFlag(built.mode != 0, second);
                    items[1] = second;
                    Node2 third = new Node2(104);
                    items[2] = third;
                    // Runs once all three items are in place and before the views that wrap them
                    // are created.
                    Engine.prepareGroup(built);
                    views[0] = new Node2(first, sprites, 140);
                    views[1] = new Node2(second, sprites, 164);
                    views[2] = new Node2(third, sprites, 38);
                    // In index order 0, 1, 2, each view is advanced before its item is attached to
                    // the container and refreshed.
                    for (int i = 0; i < 3; i++) {
                        views[i].advance();
                        Node2 item = items[i];
                        Engine.attachChild(container, item);
                        Engine.refreshNode(item);
                    }
                    // Marks this node only after all three items have been attached.
                    Engine.markBuilt(this);
                }
                break;
            case 2:
                Actions.startTurn(this);
                break;
            case 4: {
                Node2 config = Actions.config;
                // The options node is created on the shared config only when absent, so later
                // passes reuse the same node and whatever it holds.
                if ((Node2) config.slots[2] == null) {
                    Node2 created = new Node2(111);
                    config.slots[2] = created;
                }
                Node2 options = (Node2) config.slots[2];
                DataBlock text = new DataBlock(Engine.resolveText(Actions.lookup("MG_Impl")), 3);
                new DataBlock(Engine.resolveText(Actions.lookup("MG_Impl")), 3);
                // The trim bounds come from two scans: for the text "  ab\t" of length 5, start
                // stops at 2 and end at 3.
                int length = Engine.lengthOf(text.chars);
                int start = 0;
                int end = length - 1;
                // skip leading and trailing spaces and tabs
                for (; start < length && (text.chars[start] == 32 || text.chars[start] == 9); start++) {}
                for (; end > start && (text.chars[end] == 32 || text.chars[end] == 9); end--) {}
                // Passes start and a count of end - start + 1, which is 2 for the example; for an
                // all-blank or empty text start reaches length while end stays below it, so the
                // count is 0.
                Actions.setText(Actions.substring(start, end - start + 1, text), text);
                // Normalizing happens after trimming and before the comparisons, so the option
                // texts are matched against the cleaned value.
                Engine.normalize(text);
                int choice;
                // Option slots map to choices out of order: slots[0] gives 0, slots[1] gives 1,
                // slots[3] gives 2 and slots[2] gives 3; text that matches none falls back to 0,
                // the same as slots[0].
                if (Engine.sameText((DataBlock) options.slots[0], text)) {
                    choice = 0;
                } else if (Engine.sameText((DataBlock) options.slots[1], text)) {
                    choice = 1;
                } else if (Engine.sameText((DataBlock) options.slots[3], text)) {
                    choice = 2;
                } else if (Engine.sameText((DataBlock) options.slots[2], text)) {
                    choice = 3;
                } else {
                    choice = 0;
                }
                Actions.selectOption(choice, this);
                break;
            }
            case 7: {
                // Allocates this node's children into fixed slot positions; other cases of
                // advance() cast these same indices, each to the type it expects.
                slots[8] = new Node2(87);
                slots[9] = new Node2(118);
                slots[2] = new Node2(109);
                slots[16] = new Node2(117);
                slots[4] = new Node2(16);
                slots[6] = new Node2(62);

                Node2[] entries = new Node2[2];
                DataBlock empty = new DataBlock(3);
                DataBlock base = new DataBlock(Engine.decode(Actions.lookup("a"), empty), 3);
                // Both entries share the decoded base and differ only in the first block (1 or 2);
                // countNodes(entries) is evaluated while the array is being filled, so the second
                // call sees entries[0] already set.
                entries[0] = new Node2(Engine.decode(new DataBlock(1, 3), base), Engine.countNodes(entries), 6, 153);
                entries[1] = new Node2(Engine.decode(new DataBlock(2, 3), base), Engine.countNodes(entries), 6, 153);
                slots[3] = entries;

                slots[0] = new Node2(94);
                slots[17] = new Node2(54);
                // slots[5] wraps slots[17], so slots[17] has to be assigned first.
                slots[5] = new Node2((Node2) slots[17], 44);
                slots[7] = new Node2(137);
                slots[15] = new Node2(166);
                slots[14] = new Node2(171);

                // The holder is stored first and then given slots[15] and slots[14], which are
                // assigned just above.
                slots[11] = new Holder(0);
                Holder holder = (Holder) slots[11];
                holder.first = (Node2) slots[15];
                holder.second = (Node2) slots[14];

                // Only indices 2, 3 and 4 get monitors; 0, 1, 5 and 6 stay null.
                MemoryMonitor[] monitors = new MemoryMonitor[7];
                monitors[2] = new MemoryMonitor(0);
                monitors[3] = new MemoryMonitor(3);
                monitors[4] = new MemoryMonitor(2);
                slots[12] = monitors;

                // Each table built below is stored at its own baseY, so all 21 entries are filled
                // only if the baseY values cover 0 to 20 without repeats; a repeated baseY
                // replaces the earlier table.
                slots[10] = new Table[21];
                slots[1] = new Node2(92);

                int[] initial = new int[4];
                initial[0] = 7;
                initial[1] = 8;
                initial[2] = 9;
                initial[3] = 10;
                // The list in slots[1] receives a fresh four-element array copied element by
                // element from the initial values 7, 8, 9, 10, and its counters[2] is set to 4,
                // matching that length.
                Node2 list = (Node2) slots[1];
                list.slots[1] = null;
                list.slots[1] = new int[4];
                list.counters[2] = 4;
                for (int i = 0; i < 4; i++) {
                    ((int[]) list.slots[1])[i] = initial[i];
                }

                // Each row gets its own new four-value array, so no two tables are handed the same
                // array.
                int[] row = new int[4];
                row[0] = 8;
                row[1] = 9;
                row[2] = 8;
                row[3] = 9;
                Table table = new Table(1);
                Actions.defineRow(0, row, 4, 0, table);
                ((Table[]) slots[10])[table.baseY] = table;

                row = new int[4];
                row[0] = 11;
                row[1] = 12;
                row[2] = 13;
                row[3] = 8;
                table = new Table(7);
                Actions.defineRow(1, row, 4, 0, table);
                ((Table[]) slots[10])[table.baseY] = table;

                row = new int[4];
                row[0] = 10;
                row[1] = 11;
                row[2] = 10;
                row[3] = 11;
                table = new Table(7);
                Actions.defineRow(2, row, 4, 0, table);
                ((Table[]) slots[10])[table.baseY] = table;

                row = new int[4];
                row[0] = 15;
                row[1] = 14;
                row[2] = 15;
                row[3] = 16;
                table = new Table(4);
                Actions.defineRow(3, row, 4, 2, table);
                ((Table[]) slots[10])[table.baseY] = table;

                row = new int[4];
                row[0] = 13;
                row[1] = 13;
                row[2] = 12;
                row[3] = 11;
                table = new Table(1);
                Actions.defineRow(4, row, 4, 3, table);
                ((Table[]) slots[10])[table.baseY] = table;

                row = new int[4];
                row[0] = 11;
                row[1] = 11;
                row[2] = 12;
                row[3] = 13;
                table = new Table(1);
                Actions.defineRow(5, row, 4, 3, table);
                ((Table[]) slots[10])[table.baseY] = table;

                row = new int[4];
                row[0] = 16;
                row[1] = 16;
                row[2] = 16;
                row[3] = 16;
                table = new Table(6);
                Actions.defineRow(6, row, 4, 0, table);
                ((Table[]) slots[10])[table.baseY] = table;

                row = new int[4];
                row[0] = 15;
                row[1] = 14;
                row[2] = 15;
                row[3] = 8;
                table = new Table(6);
                // Rows 8 and 7 are defined out of index order; each table still lands at its own
                // baseY.
                Actions.defineRow(8, row, 4, 0, table);
                ((Table[]) slots[10])[table.baseY] = table;

                row = new int[4];
                row[0] = 15;
                row[1] = 14;
                row[2] = 15;
                row[3] = 9;
                table = new Table(6);
                Actions.defineRow(7, row, 4, 0, table);
                ((Table[]) slots[10])[table.baseY] = table;

                row = new int[4];
                row[0] = 15;
                row[1] = 14;
                row[2] = 15;
                row[3] = 11;
                table = new Table(3);
                Actions.defineRow(9, row, 4, 1, table);
                ((Table[]) slots[10])[table.baseY] = table;

                row = new int[4];
                row[0] = 15;
                row[1] = 14;
                row[2] = 15;
                row[3] = 12;
                table = new Table(3);
                Actions.defineRow(10, row, 4, 1, table);
                ((Table[]) slots[10])[table.baseY] = table;

                row = new int[4];
                row[0] = 15;
                row[1] = 14;
                row[2] = 15;
                row[3] = 13;
                table = new Table(3);
                Actions.defineRow(11, row, 4, 1, table);
                ((Table[]) slots[10])[table.baseY] = table;

                row = new int[4];
                row[0] = 15;
                row[1] = 14;
                row[2] = 15;
                row[3] = 14;
                table = new Table(3);
                Actions.defineRow(12, row, 4, 1, table);
                ((Table[]) slots[10])[table.baseY] = table;

                row = new int[4];
                row[0] = 15;
                row[1] = 14;
                row[2] = 16;
                row[3] = 9;
                table = new Table(3);
                Actions.defineRow(13, row, 4, 0, table);
                ((Table[]) slots[10])[table.baseY] = table;

                row = new int[4];
                row[0] = 14;
                row[1] = 14;
                row[2] = 14;
                row[3] = 14;
                table = new Table(7);
                Actions.defineRow(14, row, 4, 0, table);
                ((Table[]) slots[10])[table.baseY] = table;

                row = new int[4];
                row[0] = 10;
                row[1] = 12;
                row[2] = 10;
                row[3] = 12;
                table = new Table(7);
                Actions.defineRow(15, row, 4, 0, table);
                ((Table[]) slots[10])[table.baseY] = table;

                row = new int[4];
                row[0] = 13;
                row[1] = 13;
                row[2] = 13;
                row[3] = 13;
                table = new Table(5);
                Actions.defineRow(16, row, 4, 1, table);
                ((Table[]) slots[10])[table.baseY] = table;

                row = new int[4];
                row[0] = 14;
                row[1] = 15;
                row[2] = 16;
                row[3] = 13;
                table = new Table(2);
                Actions.defineRow(17, row, 4, 1, table);
                ((Table[]) slots[10])[table.baseY] = table;

                row = new int[4];
                row[0] = 15;
                row[1] = 12;
                row[2] = 9;
                row[3] = 7;
                table = new Table(7);
                Actions.defineRow(18, row, 4, 0, table);
                ((Table[]) slots[10])[table.baseY] = table;

                row = new int[4];
                row[0] = 8;
                row[1] = 9;
                row[2] = 10;
                row[3] = 9;
                table = new Table(0);
                Actions.defineRow(19, row, 4, 1, table);
                ((Table[]) slots[10])[table.baseY] = table;

                row = new int[4];
                row[0] = 12;
                row[1] = 12;
                row[2] = 12;
                row[3] = 12;
                table = new Table(7);
                Actions.defineRow(20, row, 4, 0, table);
                ((Table[]) slots[10])[table.baseY] = table;

                // Set last, after all tables are in place.
                slots[13] = new Node2(4);
                break;
            }
            case 8: {
                // Both handles are released before slots[5] advances and before any state change
                // below.
                Engine.release((Handle) slots[1]);
                Engine.release((Handle) slots[2]);
                ((Node2) slots[5]).advance();
                // Tracing the branches: session mode 6 clears the pending state and goes to state
                // 0; otherwise a pending shortValues[1] of 5 goes to state 5 and clears it, and a
                // pending value of -1 goes to state 22.
                boolean restart = (byte) Engine.session().mode == 6;
                if (restart) {
                    shortValues[1] = -1;
                }
                // The byte cast means a stored 255 also reads as -1 and counts as no pending
                // state.
                if ((byte) shortValues[1] != -1) {
                    Engine.goTo((byte) shortValues[1], this);
                    shortValues[1] = -1;
                    break;
                }
                if (!restart) {
                    Engine.goTo((byte) 22, this);
                    break;
                }
                Engine.goTo((byte) 0, this);
                break;
            }
            case 9:
                // For each of the two sources, links it into slots[6] at its counters[0] position,
                // marks the parent of slots[6], then creates a new node in slots[4] and binds the
                // source to it.
                for (int i = 0; i < 2; i++) {
                    Node2 target = (Node2) slots[6];
                    Node2 source = ((Node2[]) slots[1])[i];
                    Actions.linkAt(target, source.counters[0], source);
                    ((Node2) slots[6]).getParent().shortValues[3] = 1;
                    ((Node2[]) slots[4])[i] = new Node2(89);
                    Engine.bind(((Node2[]) slots[1])[i], ((Node2[]) slots[4])[i]);
                }
                ((Node2[]) slots[4])[0].update(0, 0);
                // The second pass mirrors the first, with sources from slots[0] linked into
                // slots[5] and new nodes in slots[3], and runs only when slots[5] is present.
                if ((Node2) slots[5] != null) {
                    for (int i = 0; i < 2; i++) {
                        Node2 target = (Node2) slots[5];
                        Node2 source = ((Node2[]) slots[0])[i];
                        Actions.linkAt(target, source.counters[0], source);
                        ((Node2) slots[5]).getParent().shortValues[3] = 1;
                        ((Node2[]) slots[3])[i] = new Node2(89);
                        Engine.bind(((Node2[]) slots[0])[i], ((Node2[]) slots[3])[i]);
                    }
                    ((Node2[]) slots[3])[0].update(0, 0);
                }
                break;
            case 10:
                // Advances the child in slots[2] only if one is present.
                if ((Node2) slots[2] != null) {
                    ((Node2) slots[2]).advance();
                }
                break;
            case 12:
            case 52:
            case 60:
            case 134:
                break;
            case 22:
                Actions.owner(this).advance();
                break;
            case 27: {
                Actions.startTurn(this);
                Node2 holder = (Node2) slots[11];
                Actions.attach(Actions.nodeAt((Node2) slots[8], 0), holder);
                // The list is bound and closed only when the root's mode is 0; any other mode
                // takes the failure path instead.
                if (Engine.root().mode == 0) {
                    Node2 list = (Node2) slots[1];
                    Engine.bind(list, (Node2) list.slots[6]);
                    Engine.close((Node2) list.slots[6]);
                } else {
                    Actions.fail(this);
                }
                break;
            }
            case 40:
                Engine.begin(this);
                Engine.stop((Node2) slots[8]);
                // The state is read after begin and stop have run; if it is still 40, retry is
                // taken, and clear runs only if those calls changed it to 46.
                if (state != 46) {
                    Actions.retry(this);
                } else {
                    Engine.clear(this);
                }
                break;
            case 42:
            case 59:
            case 139:
                Engine.tick(this);
                break;
            case 46:
                Engine.begin(this);
                Engine.stop((Node2) slots[8]);
                // Same sequence as state 40; clear runs when the state is still 46 after begin and
                // stop, and retry runs only if those calls changed it.
                if (state != 46) {
                    Actions.retry(this);
                } else {
                    Engine.clear(this);
                }
                break;
            case 49:
                ((Node2) slots[5]).advance();
                break;
            case 50:
                Engine.begin(this);
                // After configuring slots[8], the next line writes 2 << 3 | 2, which is 16 | 2 =
                // 18, into shortValues[9] of slots[15] before slots[6] is disabled.
                Actions.configure(0, false, (Node2) slots[8]);
                ((Node2) slots[15]).shortValues[9] = 2 << 3 | 2;
                ((Node2) slots[6]).setEnabled(false);
                Actions.endAction(this);
                break;
            case 53: {
                Node2 cells = Actions.select((byte) 2, (byte) 6, this);
                // counters[1] is not reset here, so at most 4 - counters[1] cells are consumed;
                // with counters[1] at 1 up to three cells are taken, and at 4 or more none.
                while (Engine.hasNext(cells) && counters[1] < 4) {
                    Engine.nextCell(cells);
                    counters[1] = counters[1] + 1;
                }
                // counters[0] is cleared whether or not any cell was taken.
                counters[0] = 0;
                break;
            }
            case 55:
            case 168:
                Engine.begin(this);
                break;
            case 58: {
                Engine.begin(this);
                int index = Actions.pickIndex(Engine.cursor(), this);
                counters[6] = index;
                Actions.setSlot((Node2) slots[8], 0, counters[6]);
                Node2 holder = (Node2) slots[11];
                Actions.attach(Actions.nodeAt((Node2) slots[8], 0), holder);
                // The value set on slots[5] depends on this node's kind: -45 for kind 12 and -44
                // for every other kind.
                if (Actions.kindOf(this) == 12) {
                    Engine.setValue(-45, (Node2) slots[5]);
                } else {
                    Engine.setValue(-44, (Node2) slots[5]);
                }
                // shortValues[10] of the selected slot is narrowed to a byte before being used as
                // the slot id passed to getSlot.
                int slotId = (byte) Engine.fetchSlot(((Node2) slots[8]).counters[2], (Node2) slots[8]).shortValues[10];
                Engine.route(Actions.getSlot(slotId), this);
                break;
            }
            case 66:
                Actions.clearState(this);
                // Prepares the node at slots[9] of the world's slots[10] after this node's state
                // is cleared.
                Actions.prepareNode(0, false, (Node2) ((Node2) Engine.world().slots[10]).slots[9]);
                break;
            case 78: {
                Node2 grid = (Node2) Actions.active().slots[4];

                boolean found = false;
                // Fills only the bounds still at -1, so a caller must set counters[8] and
                // counters[1] to -1 for a fresh scan. counters[8] becomes one past the first row
                // where column 0 can be placed, and counters[1] the first row where column 140
                // can; the loop stops once both are set.
                for (int i = 19; i < 84 && !found; i++) {
                    if (counters[8] == -1 && Engine.canPlace(0, i, grid)) {
                        found = counters[1] != -1;
                        counters[8] = i + 1;
                    }
                    // If both tests first pass on the same row, the first if sets found from
                    // counters[1] (still -1, so false), then this one sets it from counters[8],
                    // which is now set, and the scan stops.
                    if (counters[1] == -1 && Engine.canPlace(140, i, grid)) {
                        found = counters[8] != -1;
                        counters[1] = i;
                    }
                }

                found = false;
                // The same scheme over columns 33 to 107: counters[4] is the first column
                // placeable at row 0, and counters[6] is one past the first column placeable at
                // row 102.
                for (int i = 33; i < 108 && !found; i++) {
                    if (counters[4] == -1 && Engine.canPlace(i, 0, grid)) {
                        found = counters[6] != -1;
                        counters[4] = i;
                    }
                    if (counters[6] == -1 && Engine.canPlace(i, 102, grid)) {
                        found = counters[4] != -1;
                        counters[6] = i + 1;
                    }
                }

                // find the first and last open rows and columns
                found = false;
                // These four scans cover rows 19 to 83 and columns 33 to 107, the same area that
                // case 98 maps; isOpen takes the column first. A first open row of 30 gives
                // counters[5] = 9, and if no cell is open the counter keeps its previous value.
                for (int i = 19; i < 84 && !found; i++) {
                    for (int j = 33; j < 108 && !found; j++) {
                        if (Engine.isOpen(j, i, grid)) {
                            found = true;
                            counters[5] = i - 21;
                        }
                    }
                }

                found = false;
                // Scans rows upward from 83, so counters[7] is the last open row plus 21.
                for (int i = 83; i >= 19 && !found; i--) {
                    for (int j = 33; j < 108 && !found; j++) {
                        if (Engine.isOpen(j, i, grid)) {
                            found = true;
                            counters[7] = i + 21;
                        }
                    }
                }

                found = false;
                // Column-major scan: counters[9] is the first column holding an open cell, minus
                // 21.
                for (int i = 33; i < 108 && !found; i++) {
                    for (int j = 19; j < 84 && !found; j++) {
                        if (Engine.isOpen(i, j, grid)) {
                            found = true;
                            counters[9] = i - 21;
                        }
                    }
                }

                found = false;
                // Scans columns down from 107, so counters[2] is the last column holding an open
                // cell, plus 21.
                for (int i = 107; i >= 33 && !found; i--) {
                    for (int j = 19; j < 84 && !found; j++) {
                        if (Engine.isOpen(i, j, grid)) {
                            found = true;
                            counters[2] = i + 21;
                        }
                    }
                }
                break;
            }
            case 82:
                counters[4] = 0;
                break;
            case 88: {
                // The child is built from slots[3] with the sprites in slots[0], stored in
                // slots[1] and advanced right away.
                Node2 child = new Node2((Node2) slots[3], (SpriteSet) slots[0], 33);
                slots[1] = child;
                ((Node2) slots[1]).advance();
                break;
            }
            case 91: {
                Engine.setIndex(Engine.root().counters[0], this);
                Engine.setAnimated(true, this);
                // The two loops together call placeAt for the eight indices 0 to 7: the first loop
                // for 0 to 4, the second for i - 1 with i from 6 to 8, giving 5 to 7.
                for (int i = 0; i < 5; i++) {
                    Engine.placeAt((Node2[]) slots[8], i, 0);
                }
                for (int i = 6; i < 9; i++) {
                    Engine.placeAt((Node2[]) slots[8], i - 1, 0);
                }
                Engine.setTarget(0, this);
                Actions.setCursor(0, this);
                Engine.reload(this);
                // Creates and advances one view per entry of slots[15] for indices 0 to 9, so both
                // slots[15] and slots[7] must hold at least 10 entries.
                for (int i = 0; i < 10; i++) {
                    ((Node2[]) slots[7])[i] = new Node2(((Node2[]) slots[15])[i], (SpriteSet) slots[5], 83);
                    ((Node2[]) slots[7])[i].advance();
                }
                // The parent of slots[11] is kept in slots[13] and gets its own view in slots[6],
                // built and advanced the same way.
                Node2 parent = ((Node2) slots[11]).getParent();
                slots[13] = parent;
                Node2 view = new Node2((Node2) slots[13], (SpriteSet) slots[5], 83);
                slots[6] = view;
                ((Node2) slots[6]).advance();
                break;
            }
            case 93:
                Engine.begin(this);
                Engine.stop((Node2) slots[8]);
                Engine.attachChild((Node2) slots[14], (Node2) slots[13]);
                Engine.setPos(Engine.resolve(Actions.active()).counters[0], this);
                break;
            case 97:
                ((Node2) slots[0]).advance();
                break;
            case 98:
                ((Node2) slots[5]).advance();
                // Sets counters[0] before the map is built; the maps cover 65 rows starting at y =
                // 19 and 75 columns starting at x = 33.
                counters[0] = 4500;
                for (int row = 0; row < 65; row++) {
                    for (int col = 0; col < 75; col++) {
                        int x = col + 33;
                        int y = row + 19;
                        int edge = 0;
                        // A solid cell at the position decides the kind; otherwise the kind comes
                        // from the tile layer in slots[10].
                        Cell cell = Actions.cellAt(x, y, (Node2) slots[15]);
                        int kind;
                        // Cell kinds: wall 5, door 3, gate 1, exit 2, and any other solid cell 0.
                        if (cell != null && Engine.isSolid(cell)) {
                            int cellKind = 5;
                            if (Engine.isSolid(cell)) {
                                if (Engine.isWall(cell)) {
                                    cellKind = 5;
                                } else if (Engine.isDoor(cell)) {
                                    cellKind = 3;
                                } else if (Actions.isGate(cell)) {
                                    cellKind = 1;
                                } else if (Actions.isExit(cell)) {
                                    cellKind = 2;
                                } else {
                                    cellKind = 0;
                                }
                            }
                            kind = cellKind;
                            // edge records how the position lies against the cell's own x and y:
                            // on both gives 2, on x only 3, on y only 1, and on neither 0.
                            // Positions read from tiles always get edge 0.
                            boolean onX = x == cell.x;
                            boolean onY = y == cell.y;
                            if (onX) {
                                edge = onY ? 2 : 3;
                            } else if (onY) {
                                edge = 1;
                            } else {
                                edge = 0;
                            }
                        } else {
                            short tile = Engine.tileAt(x, y, (Node2) slots[10]);
                            // Only the high byte of the tile is compared; for tile 0x2345 the
                            // group is 0x2300 and the kind is 8. A negative short is
                            // sign-extended, but the mask still keeps just bits 8 to 15, so
                            // (short) 0x8612 gives group 0x8600 and kind 4. Tiles outside the
                            // listed groups keep kind 5.
                            int group = tile & 0xff00;
                            // classify the tile by its high byte
                            int tileKind = 5;
                            if (group == 0x8600 || group == 0xa600) {
                                tileKind = 4;
                            } else if (group == 0x2300 || group == 0x2800) {
                                tileKind = 8;
                            } else if (group == 0x2700 || group == 0x6700 || group == 0x2200
                                    || group == 0x0700 || group == 0x4700) {
                                tileKind = 7;
                            } else if (group == 0x4400) {
                                tileKind = 6;
                            }
                            kind = tileKind;
                        }
                        byte[] kinds = (byte[]) slots[6];
                        // Row-major index: x = 40, y = 20 gives col 7, row 1 and offset 7 + 75 =
                        // 82; both byte arrays need at least 65 * 75 = 4875 entries.
                        int offset = col + row * 75;
                        kinds[offset] = (byte) kind;
                        ((byte[]) slots[7])[offset] = (byte) edge;
                    }
                }
                // Runs only after the whole map is written: closes slots[9], binds the handler,
                // marks this node busy and closes it.
                Engine.close((Node2) slots[9]);
                Engine.bindHandler(Actions.active());
                Actions.setBusy(true, this);
                Engine.close(this);
                break;
            case 102:
                Actions.clearState(this);
                break;
            case 107: {
                Engine.begin(this);
                Engine.stop((Node2) slots[8]);
                Node2 source = (Node2) slots[4];
                // Each fetch from slots[4] uses an index held in counters (11, 8, 10, 7), and the
                // values from counters 9 and 6 are set on slots[6] and slots[5] after their data.
                Actions.bindData((DataBlock) Engine.fetch(counters[11], source), (Node2) slots[10]);
                DataBlock title = (DataBlock) Engine.fetch(counters[8], source);
                Engine.assignData((Node2) slots[8], title, true);
                Node2 target = (Node2) slots[10];
                Actions.attach(Engine.findSlot((Node2) slots[8]), target);
                Engine.setData((DataBlock) Engine.fetch(counters[10], source), (Node2) slots[6]);
                Engine.setValue(counters[9], (Node2) slots[6]);
                Engine.setData((DataBlock) Engine.fetch(counters[7], source), (Node2) slots[5]);
                Engine.setValue(counters[6], (Node2) slots[5]);
                break;
            }
            case 115:
                Engine.begin(this);
                Engine.stop((Node2) slots[8]);
                break;
            case 119: {
                ((Node2) slots[5]).advance();
                Node2 target = (Node2) slots[8];
                Actions.copyInto((Node2) Actions.active().slots[4], target);
                ((Node2) slots[6]).advance();
                // slots[13] is linked to slots[8], slots[6] and slots[12], and becomes the handler
                // of the context in slots[9], after both children have advanced.
                Engine.link((Node2) slots[13], (Node2) slots[8]);
                Engine.link((Node2) slots[13], (Node2) slots[6]);
                ((Context) slots[9]).handler = (Node2) slots[13];
                Engine.link((Node2) slots[13], (Node2) slots[12]);
                // Activation runs only when the root is ready; this node is closed either way.
                if (Engine.isReady(Engine.root())) {
                    Engine.activate(Actions.active());
                }
                Engine.close(this);
                break;
            }
            case 122: {
                Engine.begin(this);
                Node2 owner = (Node2) slots[0];
                // The -30 entry is removed from slots[8] only when the owner exists and has kind
                // 13, and only if findIndex returns a non-negative index.
                if (owner != null && Actions.kindOf(owner) == 13) {
                    int index = Engine.findIndex((Node2) slots[8], -30);
                    if (index >= 0) {
                        Actions.removeSlot((Node2) slots[8], index);
                    }
                }
                Node2 settings = (Node2) ((Node2) Engine.world().slots[10]).slots[2];
                Node2 optionNode = (Node2) Engine.fetch(5, (Node2) slots[4]);
                // The option count is 1 when an option is present and 0 otherwise; the second
                // count is the settings node's active field narrowed to a byte.
                int enabled = Actions.hasOption() ? 1 : 0;
                Actions.setCount(optionNode, enabled);
                Actions.setCount((Node2) Engine.fetch(6, (Node2) slots[4]), (int) (byte) settings.active);
                Actions.setSlot((Node2) slots[8], 0, counters[6]);
                Node2 holder = (Node2) slots[11];
                Actions.attach(Actions.nodeAt((Node2) slots[8], 0), holder);
                Node2 selected = Engine.fetchSlot(((Node2) slots[8]).counters[2], (Node2) slots[8]);
                Node2 toggle = (Node2) slots[6];
                // The toggle is enabled only when shortValues[4] of the selected slot reads as -1
                // after narrowing to a byte.
                toggle.setEnabled((byte) selected.shortValues[4] == -1);
                break;
            }
            case 123: {
                Node2 derived = Actions.derive(Actions.active());
                Engine.setSlotsOf((Node2) slots[8]);
                shortValues[0] = 0;
                Engine.tick(this);
                Node2 panel = (Node2) slots[10];
                panel.advance();
                Engine.attachChild((Node2) slots[1], panel);
                Engine.refreshNode(panel);
                Actions.setOptions(true, true, Engine.collect(derived), this);
                // slots[8] is completed only after the panel, options and mode have been set up.
                Actions.setMode((byte) 5, Actions.nodeOf((Node2) ((Node2) slots[9]).slots[4]));
                ((Node2) slots[8]).complete();
                // When the resolved active node has no slots[2], the actor in slots[8] picks up if
                // its state is 36 and moves itself otherwise.
                if ((Node2) Engine.resolve(Actions.active()).slots[2] != null) {
                    Actions.trigger(true, this);
                } else {
                    Node2 actor = (Node2) slots[8];
                    if (actor.state != 36) {
                        Actions.moveSelf(actor);
                    } else {
                        Engine.pickUp(actor);
                    }
                }
                Node2 pending = Actions.pending();
                // 10 means there is no next mode, either because the pending node is not valid or
                // because its mode is 10, and then shortValues[1] keeps its value; any other mode
                // is stored there for case 8 to use.
                byte nextMode = Actions.isValid(pending) ? (byte) pending.mode : (byte) 10;
                if (nextMode != 10) {
                    shortValues[1] = nextMode;
                }
                Engine.close(panel);
                // The panel is closed before the abort and blocked checks on the derived node.
                if (!Actions.isDone(derived)) {
                    Actions.abort(this);
                }
                if (Actions.isBlocked(derived)) {
                    Engine.setAnimated(true, (Node2) slots[8]);
                }
                // Both counters are reset to -1 before the turn is finished.
                counters[8] = -1;
                counters[7] = -1;
                Engine.finishTurn(this);
                break;
            }
            case 127: {
                counters[0] = 0;
                counters[5] = 0;
                this.mode = 0;
                counters[1] = -1;
                counters[2] = -1;
                // Clears size * size * 2 ints: size 4 clears 32 entries and size 0 clears none;
                // slots[3] must hold at least that many.
                int size = Actions.sizeOf((Cell) slots[1]);
                int total = size * size * 2;
                for (int i = 0; i < total; i++) {
                    ((int[]) slots[3])[i] = 0;
                }
                break;
            }
            case 128:
                Actions.clearState(this);
                break;
            case 138:
                // All of this work runs only when the root's shortValues[0] is 0.
                if (Engine.root().shortValues[0] == 0) {
                    Actions.prepareSlots((Node2) Actions.active().slots[1]);
                    // Runs steps counters[0] - 1 down to 0 without changing counters[0]: a value
                    // of 3 runs steps 2, 1, 0, and zero or less runs none.
                    int step = counters[0];
                    while (step > 0) {
                        step--;
                        Actions.runStep(step, this);
                    }
                    Node2 current = Engine.current();
                    // The count comes from one selection and the walk uses a fresh one from the
                    // same arguments; the count limits how many entries of slots[7] are checked.
                    int count = Actions.countSlots(Actions.select((byte) 2, (byte) 6, current), current);
                    Node2 cells = Actions.select((byte) 2, (byte) 6, current);
                    while (Engine.hasNext(cells)) {
                        Cell cell = Engine.nextCell(cells);
                        boolean found = false;
                        // Only the first non-null child in slots[7] that overlaps the cell is
                        // reset, finished and advanced.
                        for (int i = 0; i < count && !found; i++) {
                            if (((Node2[]) slots[7])[i] != null && Engine.overlaps(cell, ((Node2[]) slots[7])[i])) {
                                ((Node2[]) slots[7])[i].resetState();
                                Actions.finishChild(((Node2[]) slots[7])[i]);
                                ((Node2[]) slots[7])[i].advance();
                                found = true;
                            }
                        }
                        if (!found) {
                            short cellX = cell.x;
                            short cellY = cell.y;
                            // A cell with no overlapping child spawns a new one at (8x - 4y, 2x +
                            // 8y); the cell (2, 1) gives (12, 12).
                            Engine.spawnAt((cellX << 3) - (cellY << 2), (cellX << 1) + (cellY << 3), cell, this);
                        }
                    }
                }
                break;
            case 142: {
                Actions.setBounds((short) 0, (short) 0, Engine.originX((Node2) slots[13]),
                    Engine.originY((Node2) slots[13]), this);
                Node2 derived = Actions.derive(Actions.active());
                // Java's % keeps the sign, so counters[2] of 27 gives 3 and -1 gives -1.
                Actions.setTurn(derived.counters[2] % 12, this);
                Actions.setRow(derived.counters[1], this);
                int slotIndex = Engine.slotIndex(derived);
                Node2 target = (Node2) slots[9];
                Engine.setIndex(Actions.indexAt(slotIndex), target);
                break;
            }
            case 154: {
                // The next three lines fill a table of three offsets (-52, -42), (0, -42) and
                // (-23, 0), indexed by counters[7] when slots[27] is placed, so counters[7] must
                // be 0, 1 or 2.
                Engine.begin(this);
                ((int[]) slots[29])[0] = -52; ((int[]) slots[30])[0] = -42;
                ((int[]) slots[29])[1] =   0; ((int[]) slots[30])[1] = -42;
                ((int[]) slots[29])[2] = -23; ((int[]) slots[30])[2] =   0;

                Node2 marker = new Node2(new Node2(89), 149);
                slots[25] = marker;
                Engine.setFlag(false, (Node2) slots[12]);

                Node2 current = Actions.active();
                // The choice is redone only while shortValues[2] is set and the active node is
                // waiting; shortValues[2] is cleared afterwards, so the choice is made once per
                // request, and otherwise counters[7] keeps its earlier value.
                if (shortValues[2] != 0 && Actions.isWaiting(current)) {
                    int preferred = Actions.indexFor(Engine.typeOf(current), this);
                    int chosen = preferred;
                    Node2 resolved = Engine.resolve(Actions.active());
                    // The preferred entry counts as unlocked when shortValues[1] is nonzero and
                    // the resolved node's flag for it is true.
                    boolean unlocked = shortValues[1] != 0
                        && ((boolean[]) resolved.slots[1])[Engine.indexOf(preferred, resolved)];
                    // fall back to the first free entry
                    if (!unlocked && Engine.isLocked(preferred, this)) {
                        chosen = 0;
                        for (int i = 0; i < 3; i++) {
                            if (!Engine.isLocked(i, this)) {
                                chosen = i;
                                break;
                            }
                        }
                    }
                    // counters[6] copies the chosen index, so slots[8] is configured with the same
                    // entry that positions slots[27].
                    counters[7] = chosen;
                    counters[6] = counters[7];
                }
                ((Node2) slots[19]).advance();

                Actions.configure(counters[6], false, (Node2) slots[8]);
                Actions.clearNode((Node2) slots[19]);

                shortValues[2] = 0;
                Actions.placeAt((short) ((int[]) slots[29])[counters[7]], (short) ((int[]) slots[30])[counters[7]], (Node2) slots[27]);

                if (Actions.hasTarget()) {
                    Node2 resolved = Engine.resolve(Actions.active());
                    int type = Engine.typeOf(Actions.active());
                    for (int i = 0; i < 3; i++) {
                        int index = Engine.indexOf(i, resolved);
                        if (type == index && !Engine.isLocked(i, this) && !((boolean[]) resolved.slots[0])[index]) {
                            // The index passed to assign swaps the first two entries: i = 0
                            // assigns 1, i = 1 assigns 0 and i = 2 assigns 2.
                            Engine.assign(i == 0 ? 1 : i == 1 ? 0 : 2, (Node2) slots[13]);
                            Engine.setFlag(true, (Node2) slots[13]);
                        }
                    }
                }
                Actions.flush(this);
                break;
            }
            case 161:
                Engine.init(this);
                // Sets the data from fetch index 15 of slots[4] on slots[5] and then sets its
                // value to -44.
                Engine.setData((DataBlock) Engine.fetch(15, (Node2) slots[4]), (Node2) slots[5]);
                Engine.setValue(-44, (Node2) slots[5]);
                break;
            case 165: {
                Engine.begin(this);
                Actions.setSlot((Node2) slots[8], 0, counters[6]);
                Node2 panel = (Node2) slots[10];
                // Selects entry counters[6] in slots[8] and attaches its first node to the panel
                // in slots[10].
                Actions.attach(Actions.nodeAt((Node2) slots[8], 0), panel);
                break;
            }
            case 170: {
                Engine.begin(this);
                shortValues[0] = 0;

                Node2 source = (Node2) slots[4];
                // Entry parts are fetched at fixed offsets from slots[4]: the count at 9, names at
                // 12 + i, details at 16 + i, labels at 20 + i and layers through nodes at 25 + i.
                int entryCount = (Integer) Engine.fetch(9, source);
                slots[11] = new Node2[entryCount];
                counters[7] = entryCount;

                DataBlock empty = new DataBlock(3);
                for (int i = 0; i < entryCount; i++) {
                    DataBlock name = (DataBlock) Engine.fetch(12 + i, source);
                    DataBlock detail = (DataBlock) Engine.fetch(16 + i, source);
                    DataBlock label = (DataBlock) Engine.fetch(20 + i, source);
                    Layer layer = (Layer) ((Node2) Engine.fetch(25 + i, source)).slots[2];
                    ((Node2[]) slots[11])[i] = new Node2(name, empty, label, empty, detail, layer, 75);
                }
                Node2 order = (Node2) ((Node2) Engine.world().slots[10]).slots[13];
                DataBlock[] keys = (DataBlock[]) order.slots[1];
                int keyCount = order.counters[2];
                Node2[] sorted = new Node2[counters[7]];
                int sortedCount = 0;
                // Builds sorted in the order of the world's key list; keys with no matching entry
                // are skipped, so sortedCount can be smaller than the entry count.
                for (int i = 0; i < keyCount; i++) {
                    Node2 match = Engine.pick((Node2[]) slots[11], counters[7], keys[i], this);
                    if (match != null) {
                        sorted[sortedCount++] = match;
                    }
                }
                // Entries that pick cannot find in sorted are set to null in the unsorted array
                // before slots[11] is replaced.
                for (int i = 0; i < counters[7]; i++) {
                    if (Engine.pick(sorted, counters[7], (DataBlock) ((Node2[]) slots[11])[i].slots[1], this) == null) {
                        ((Node2[]) slots[11])[i] = null;
                    }
                }
                // From here on slots[11] holds the sorted entries and counters[7] their count.
                slots[11] = null;
                slots[11] = sorted;
                counters[7] = sortedCount;

                Node2 target = (Node2) slots[13];
                Node2[] rows = (Node2[]) slots[11];
                int rowCount = counters[7];
                int oldCount = target.counters[1];
                // Walks to the larger of the new and old row counts so that rows are both filled
                // and trimmed.
                int limit = rowCount > oldCount ? rowCount : oldCount;
                int removed = 0;
                for (int i = 0; i < limit; i++) {
                    if (i < rowCount) {
                        Node2 row = Engine.spawn(0, Engine.fetchSlot(i, target));
                        row.slots[2] = (Layer) rows[i].slots[0];
                        // A row is filled from its layer only when the layer is present and both
                        // shortValues[3] and shortValues[4] are 0.
                        if ((Layer) row.slots[2] != null && row.shortValues[3] == 0 && row.shortValues[4] == 0) {
                            Actions.fillRow(((Layer) row.slots[2]).tiles, ((Layer) row.slots[2]).originY, row);
                        }
                    } else {
                        // Extra rows are removed from the end: with 5 old rows and 3 new, i = 3
                        // removes index 4 and i = 4 removes index 3.
                        Actions.removeSlot(target, oldCount - removed - 1);
                        removed++;
                    }
                }
                target.counters[1] = rowCount;
                Actions.setSlot((Node2) slots[12], 0, 0);
                Actions.setCount(target, counters[6]);
                // The option is set on slots[13] both before and after applyOption.
                Engine.setOption(counters[8], true, true, (Node2) slots[13]);
                Engine.applyOption(counters[8], shortValues[0] != 0, this);
                Engine.setOption(counters[8], true, true, (Node2) slots[13]);
                break;
            }
            case 173:
                Engine.init(this);
                break;
            case 182: {
                Engine.tick(this);
                ((Node2) slots[13]).advance();
                Engine.attachChild((Node2) slots[7], (Node2) slots[13]);
                // The node in slots[13] is advanced and attached to slots[7] before it is moved
                // next to the anchor fetched at index 12.
                Node2 anchor = (Node2) Engine.fetch(12, (Node2) slots[4]);
                Node2 moved = (Node2) slots[13];
                Node2 list = (Node2) moved.slots[1];
                // move the node in front of the anchor
                if ((Node2) list.slots[2] != (Node2) list.slots[3] && moved != anchor) {
                    // After relinking, the moved node takes the anchor's old successor and becomes
                    // the anchor's successor, giving anchor, moved, next; if the anchor had no
                    // successor, the moved node is stored as list.slots[2]. Nothing moves when
                    // list.slots[2] and list.slots[3] are the same node or the moved node is the
                    // anchor.
                    Engine.relink(moved, list);
                    Node2 next = (Node2) anchor.slots[0];
                    if (next == null) {
                        list.slots[2] = moved;
                    }
                    moved.slots[0] = next;
                    anchor.slots[0] = moved;
                }
                Engine.detach(moved);
                // The moved node is detached and active is set to 1 before the data from fetch
                // indices 33 and 30 is applied to slots[6] and slots[5].
                active = 1;
                Engine.setData((DataBlock) Engine.fetch(33, (Node2) slots[4]), (Node2) slots[6]);
                Engine.setValue(-45, (Node2) slots[6]);
                Engine.setData((DataBlock) Engine.fetch(30, (Node2) slots[4]), (Node2) slots[5]);
                Engine.setValue(-45, (Node2) slots[5]);
                break;
            }
            default:
                // Any state without its own case gets update(0, 0).
                update(0, 0);
                break;
        }
    }
}
