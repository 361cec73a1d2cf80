/*
 * Widget is a general node whose untyped slots array holds other widgets, widget arrays, int
 * arrays, attributes or lists, and what each slot means depends on the method reading it.
 * getOrCreateChild recursively builds a parent node for a key and one child per variant id, then
 * loads it now or queues it, and caches it in the table at slots[1] with a use count. Other
 * methods link, unlink and reparent nodes, draw tiles and clipped children, and sync a highlight
 * widget with the focused node. handleCommand2 routes input codes: it updates highlights, moves
 * links or selects cells, then for key codes records or replays digit sequences and applies their
 * numeric effects.
 */
import java.util.Vector;

public final class Widget {
    /**
     * Shared by all instances; when true, getOrCreateChild asks the runtime for a garbage
     * collection before it loads or queues a node.
     */
    public static boolean sharedEnabled = true;
    public static int[] sharedInts = new int[8];
    public static int[] sharedTemp = new int[2];
    public static short[] sharedShorts;
    public static int nextId = 1;

    public short width;
    public short height;
    /**
     * Used as a flag by most methods, but addToList uses it as the next free index into the array
     * at slots[0].
     */
    public short dirty;
    public short flag;
    public short mode;
    public int index;
    public int index2;
    public int state;
    public int count;
    public int size;
    /**
     * Position of the selected child for handleCommand2; for sequence entries it is the number of
     * trailing digits.
     */
    public int cursor;
    /**
     * Heterogeneous storage: each method casts an entry to the type it expects, so a slot must
     * hold that type before the method runs.
     */
    public Object[] slots;
    /**
     * Type code compared against constants such as 134, 143 or 200 to choose behaviour.
     */
    public short kind;

    /**
     * findIndex fills idsOut with the variant ids and returns their count, so the count must not
     * exceed the 9 entries allocated. A cached entry is reused only when getSharedParent finds one
     * and it reports a linked state. Otherwise a new parent of type 186 is built with a child
     * array sized to the variant count. Each variant is then resolved recursively, and the
     * result's state is incremented on each call, so it counts how often the entry was handed out.
     */
    private Widget getOrCreateChild(int keyLength, short childType, int flags) {
        int[] idsOut = new int[9];
        int variantCount = findIndex(keyLength, idsOut, childType);

        Widget sharedParent = getSharedParent(keyLength);
        int reuse = (sharedParent != null && sharedParent.isLinkedState()) ? 1 : 0;
        Widget currentParent;

        // New parent: slot 1 links to this node's slot 0, height keeps the priority from
        // computeCost, and slot 3 gets room for one child per variant.
        if (reuse == 0) {
            Widget parentRef = (Widget) slots[0];
            int prio = computeCost(keyLength, 1073709056, 15);
            Widget newParent = new Widget(186);
            newParent.slots[1] = parentRef;
            newParent.height = (short) prio;
            Widget selfRef = newParent;
            selfRef.index2 = variantCount;
            selfRef.slots[3] = new Widget[selfRef.index2];
            currentParent = selfRef;
        } else {
            currentParent = (Widget) sharedParent.slots[1];
        }

        // Children are still resolved when reusing, so their own use counts rise, but only a
        // freshly built parent stores them.
        for (int i = 0; i < variantCount; i++) {
            Widget childWidget = getOrCreateChild(idsOut[i], childType, flags);
            if (reuse == 0) {
                ((Widget[]) currentParent.slots[3])[i] = (Widget) childWidget.slots[1];
            }
        }

        // A parent that is neither ready nor linked is loaded. When this node's dirty is 0 the
        // parent is appended to the shared queue for later; otherwise it is loaded at once. Both
        // paths set its dirty to 1 first.
        if (!currentParent.isReady3() && !currentParent.hasLink()) {
            byte deferFlag = (byte) (dirty == 0 ? 1 : 0);
            if (sharedEnabled) {
                Runtime.getRuntime().gc();
            }
            if (deferFlag != 0) {
                // queued for loading later
                Vector vec = (Vector) simcitymetropolis.shared.slots[5];
                currentParent.dirty = 1;
                vec.addElement(currentParent);
            } else {
                currentParent.dirty = 1;
                currentParent.load();
            }
        }

        // The new parent is cached in the table at slots[1] under an index from computeCost. An
        // existing holder of type 112 at that index is reused and its link overwritten, and count
        // records the key so the holder can be matched later.
        if (reuse == 0) {
            Widget childRef = currentParent;
            int flagValue = computeCost(keyLength, 32767, 0);
            Widget existing = ((Widget[]) slots[1])[flagValue];
            if (existing == null) {
                existing = new Widget(112);
                ((Widget[]) slots[1])[flagValue] = existing;
            }
            Widget adopter = existing;
            adopter.slots[1] = childRef;
            adopter.count = keyLength;
            sharedParent = adopter;
        }

        sharedParent.state++;
        return sharedParent;
    }

    /**
     * Checks the first state children and returns the first that is selectable and whose successor
     * belongs to the set at slots[9]. If none matches it falls back to children[0] whether or not
     * it is selectable, so the array needs at least one entry.
     */
    private Widget pickSelectedChild() {
        Widget[] children = (Widget[]) slots[6];
        for (int i = 0; i < state; i++) {
            Widget child = children[i];
            if (child.isSelectable() && ((Widget) slots[9]).isMemberOf(child.getSuccessor())) {
                return child;
            }
        }
        return children[0];
    }

    /**
     * Stamps the code into the node at slots[4] before slots[5] resolves it against this node, so
     * the resolver sees the new code.
     */
    private Widget resolveWithCode(byte code) {
        ((Widget) slots[4]).dirty = code;
        ((Widget) slots[5]).resolveLeft((Widget) slots[4], this);
        return (Widget) slots[5];
    }

    /**
     * acquireLock and releaseLock bracket the scan, so the entry is cleared while the lock is
     * held. The loop bound of 1 means only index 0 is compared with the target.
     */
    private void removeChild2(Widget target) {
        Widget[] children;
        acquireLock();
        for (int i = 0; i < 1; i++) {
            children = (Widget[]) slots[1];
            if (children[i] == target) {
                children[i] = null;
                break;
            }
        }
        releaseLock();
    }

    /**
     * The move happens only when the parent's slots 3 and 4 differ and the target is not this
     * node. The node is unlinked, then points back to newParent through slot 0. The node that
     * followed newParent now points back to this node; if no node followed, the parent's slot 4 is
     * set to this node. relayout runs in every case.
     */
    private void reparent(Widget newParent) {
        Widget currentParent = (Widget) slots[1];
        if ((Widget) currentParent.slots[3] != (Widget) currentParent.slots[4] && this != newParent) {
            currentParent.unparent(this);
            Widget sibling = currentParent.childAfter(newParent);
            slots[0] = newParent;
            if (sibling != null) {
                sibling.slots[0] = this;
            } else {
                currentParent.slots[4] = this;
            }
        }
        relayout();
    }

    /**
     * Maps a negative command code to a node. -20 is handled as -22, and -25 or -26 build a node
     * carrying -27 or -28 respectively. -27 and -28 fill a link template with the attribute held
     * by the main screen's nested node and open it; a node is returned only when opening fails, as
     * findChild(-53). Any other code, or a successful open, returns null.
     */
    private Widget createCommandNode(int command) {
        Widget result = null;
        Widget rootWidget = (Widget) getMainScreen().slots[11];
        rootWidget = (Widget) rootWidget.slots[11];
        if (command == -21) {
            result = new Widget(14, 786456, 20, 21, 0, 9, -45, 14);
        } else if (command == -25 || command == -26) {
            int browserId = (command == -26) ? -28 : -27;
            result = new Widget(16, 819225, browserId, -45, 18, 88);
        } else if (command == -22) {
            result = new Widget(15, 1212453, 66);
        } else if (command == -20) {
            result = createCommandNode(-22);
        } else if (command == -27) {
            getSharedTooltip();
            Attribute attr = (Attribute) rootWidget.slots[2];
            Attribute uri = new Attribute(fromString("MG_BUYURI_").loadTemplate(attr.value));
            if (!getSharedTooltip().openBrowserLink(uri, true)) {
                result = findChild(-53);
            }
        } else if (command == -28) {
            getSharedTooltip();
            Attribute attr = (Attribute) rootWidget.slots[2];
            Attribute uri = new Attribute(fromString("MG_CATURI_").loadTemplate(attr.value));
            if (!getSharedTooltip().openBrowserLink(uri, true)) {
                result = findChild(-53);
            }
        }
        return result;
    }

    /**
     * Points slot 1 at the parent and restarts state at 0 with count 3.
     */
    private void resetWith(Widget parent) {
        slots[1] = parent;
        state = 0;
        count = 3;
    }

    /**
     * Order matters: the node is marked dirty before the event goes to the parent, and is attached
     * only after that.
     */
    private void rebindAndRefresh(Widget parent) {
        markDirty();
        dispatchEvent(parent);
        attachTo2();
    }

    /**
     * Keeps the new child in slots[11] and registers that same stored reference as the menu child.
     */
    private void attachChild(byte type, Widget parent) {
        Widget child = new Widget(this, type, parent);
        slots[11] = child;
        setMenuChild((Widget) slots[11]);
    }

    /**
     * Appends to a chain where slots[1] is the first node and slots[2] the last; each new child's
     * slot 1 points to the previous last. Example: appending A then B leaves first A, last B, B
     * linked to A, and count 2.
     */
    private void appendChild2(Widget child) {
        if ((Widget) slots[1] == null) {
            slots[1] = child;
            slots[2] = child;
        } else {
            child.slots[1] = (Widget) slots[2];
            slots[2] = child;
        }
        count++;
    }

    /**
     * Walks the ListNode chain starting at the first entry of the list widget in slots[6] and
     * returns the first node that contains the point. Returns null for an empty chain or when
     * nothing matches.
     */
    private Widget findMatchingNode(int x, int y) {
        for (ListNode node = (ListNode) ((Widget) slots[6]).slots[0]; node != null; node = node.next) {
            Widget target = node.node;
            if (target.matchesPoint(x, y)) {
                return target;
            }
        }
        return null;
    }

    /**
     * When the focus has flag 4 set, and also flag 6, and a highlight widget exists, the highlight
     * is cleared, resized and re-dispatched to the first child of slots[1], then moved and
     * attached. When flag 4 is clear and the highlight is a root, it is cleared only if no child
     * of slots[1] still has flag 4 set.
     */
    private void syncHighlight(Widget focusWidget) {
        if (focusWidget.getFlag(4) != 0) {
            if (focusWidget.getFlag(6) != 0 && (Widget) slots[2] != null) {
                ((Widget) slots[2]).dispatchEvent((Widget) null);
                // The width comes from the first value of one makePair call and the height from
                // the second value of another; both calls use the same focus size.
                short kind = focusWidget.width;
                short id = focusWidget.height;
                short[] pair = makePair(kind, id);
                kind = pair[0];
                pair = makePair(focusWidget.width, focusWidget.height);
                id = pair[1];
                ((Widget) slots[2]).childOf(0).setSize(kind, id);
                ((Widget) slots[2]).setSize(kind, id);
                ((Widget) slots[2]).dispatchEvent(((Widget) slots[1]).childOf(0));
                // Vertical offset is the absolute gap between 11 and the focus height, halved.
                // Example: height 5 gives 6, so the highlight sits 3 above mode.
                int y = 11 - focusWidget.height;
                if (y < 0) {
                    y = -y;
                }
                ((Widget) slots[2]).moveTo(focusWidget.flag, (short) (focusWidget.mode - y / 2));
                ((Widget) slots[2]).attachTo2();
            }
        } else if (((Widget) slots[2]).isRoot()) {
            int seen = 1;
            if ((Widget) slots[1] != null) {
                for (int i = 0; i < ((Widget) slots[1]).state; i++) {
                    if (((Widget) slots[1]).childAt(i).getFlag(4) != 0) {
                        seen = 0;
                        break;
                    }
                }
            }
            if (seen != 0) {
                ((Widget) slots[2]).dispatchEvent((Widget) null);
            }
        }
    }

    /**
     * Projects the node's grid position to the screen. Example: dirty 3, height 2 and zero offsets
     * give baseX 24-8=16, x -40 and y 6+16-141=-119. A ready node draws a key by key block of
     * tiles; otherwise one tile, chosen by the node's order, is drawn from the root's tile array.
     * context.unlink runs on both paths.
     */
    private void drawNodeTree(Widget context, Widget originNode, int offsetX, int offsetY) {
        short nodeDirty = originNode.dirty;
        short nodeHeight = originNode.height;
        int baseX = nodeDirty * 8 - nodeHeight * 4;
        Widget rootNode = (Widget) slots[0];
        byte slot = originNode.getOrder();
        int resultX = baseX - offsetX - 56;
        int resultY = nodeDirty * 2 + nodeHeight * 8 - offsetY - 141;
        if (originNode.isReady()) {
            int key = originNode.getIndex();
            Widget peer = (Widget) rootNode.slots[0];
            for (int i = 0; i < key; i++) {
                for (int j = 0; j < key; j++) {
                    // The tile variant (i*11 + j*7) & 3 always lies between 0 and 3. Example: i 1,
                    // j 2 gives 25 & 3 = 1. Each step of i or j shifts the tile along the
                    // projected axes.
                    peer.placeTile(i * 11 + j * 7 & 3, context, (short) (resultX - (j * 8 - i * 4)), (short) (resultY - (i * 8 + j * 2)));
                }
            }
            context.unlink();
            return;
        }
        ((Widget[]) rootNode.slots[1])[slot].placeTile(0, context, (short) resultX, (short) resultY);
        context.unlink();
    }

    /**
     * Two negations cancel, so the result is exactly isAvailable.
     */
    private static boolean isNotBusy(Widget target) {
        boolean busy = !target.isAvailable();
        return !busy;
    }

    /**
     * Tiles are updated unless the low byte of the other node's mode is 1; a refresh is resolved
     * separately whenever the node asks for one.
     */
    private void applyNodeEffect(Widget other) {
        if ((byte) other.mode != 1) {
            updateTiles(other.dirty, other.height, other.getIndex(), false);
        }
        if (other.needsRefresh()) {
            resolveRight(other);
        }
    }

    private boolean delegateCheck(Widget other, int a, int b) {
        if (((Widget) slots[5]).handleCommand(other, a, b)) {
            return true;
        }
        return false;
    }

    /**
     * Returns whether the command was consumed. The five codes checked first also update
     * highlights and selection before the per-code switch runs. -127, -125 and the key codes -121,
     * -120 and -119 also get results from the switch.
     */
    private boolean handleCommand2(Widget sender, int commandCode, int index) {
        boolean handled = false;
        if (commandCode == -127 || commandCode == -126 || commandCode == -128 || commandCode == -125 || commandCode == -122) {
            Widget tempChild;
            // Each child of kind 143 whose list contains the sender, when the sender is linked to
            // type 185, has its highlight either synced to the sender or cleared, depending on
            // whether its list can place it.
            for (int i = 0; i < count; i++) {
                tempChild = ((Widget[]) slots[3])[i];
                if (tempChild.kind == 143 && (Widget) tempChild.slots[1] != null
                        && sender instanceof Widget && isLinked(((Widget) sender).kind, (short) 185)) {
                    for (int j = 0; j < ((Widget) tempChild.slots[1]).state; j++) {
                        if (((Widget) tempChild.slots[1]).childAt(j) == sender) {
                            if (((Widget) tempChild.slots[1]).canPlace()) {
                                tempChild.syncHighlight(sender);
                            } else {
                                ((Widget) tempChild.slots[2]).dispatchEvent((Widget) null);
                            }
                            break;
                        }
                    }
                }
            }

            Widget localChild = sender;
            int flagValue = 0;
            // A -127 command from a type 185 sender enables the link move below.
            if (sender instanceof Widget && isLinked(((Widget) sender).kind, (short) 185) && commandCode == -127) {
                flagValue = 1;
            }
            boolean alteredSend = false;
            // For a -128 command from a type 150 container with children, the child at its cursor
            // is processed in place of the container.
            if (sender instanceof Widget && isLinked(((Widget) sender).kind, (short) 150) && commandCode == -128
                    && sender.state > 0) {
                alteredSend = true;
            }
            if (alteredSend) {
                localChild = sender.childAt(sender.cursor);
            }

            if (localChild instanceof Widget && isLinked(((Widget) localChild).kind, (short) 185)) {
                Widget target = localChild;
                byte typeVal = (byte) localChild.getFlag(1);
                // Types -1 and -2 move the node's first child into one of two holders of the
                // container found by id; type -2 also moves the first child of each nested entry.
                // Nothing is moved when flag 4 is clear, but releaseTree still runs.
                if ((typeVal == -1 || typeVal == -2) && (flagValue != 0 || alteredSend)) {
                    Widget container = getChildAt(1343529);
                    Widget holder = (Widget) container.slots[1];
                    byte type = (byte) target.getFlag(1);
                    boolean hasNested = (type == -2);
                    Widget list = null;
                    int count = -1;
                    Widget nestedHolder = (Widget) holder.getItem(6);
                    Widget listHolder = (Widget) holder.getItem(7);
                    Widget link = target.childOf(0);
                    if (hasNested) {
                        list = target.childOf(1);
                        count = list.state;
                    }
                    Widget next = target.getSuccessor();
                    // Skips successors until one is linked to type 150; such a successor must
                    // exist and be reachable.
                    while (!(next instanceof Widget) || !isLinked(((Widget) next).kind, (short) 150)) {
                        next = next.getSuccessor();
                    }
                    if (target.getFlag(4) != 0) {
                        // Flag 6 set plus a successor that can place the item selects holder item
                        // 7; otherwise item 6 is used.
                        if (target.getFlag(6) != 0 && next.canPlace()) {
                            link.appendTo(listHolder);
                            if (hasNested) {
                                for (int i = 0; i < count; i++) {
                                    list.childAt(i).childOf(0).appendTo(listHolder);
                                }
                            }
                        } else {
                            link.appendTo(nestedHolder);
                            if (hasNested) {
                                for (int i = 0; i < count; i++) {
                                    list.childAt(i).childOf(0).appendTo(nestedHolder);
                                }
                            }
                        }
                    }
                    releaseTree(container);
                } else if (typeVal == -6 || typeVal == -5 || typeVal == -7 || typeVal == -8) {
                    Widget link = target.childOf(0);
                    byte type = (byte) target.getFlag(1);
                    if (target.getFlag(4) != 0) {
                        if (target.getFlag(5) != 0) {
                            link.selectCell(1);
                        } else if ((type == -6 || type == -5) || !(target.getFlag(6) != 0)) {
                            link.selectCell((type == -6 || type == -5) ? 0 : 2);
                        } else {
                            link.selectCell(0);
                        }
                    } else {
                        link.selectCell(2);
                    }
                }
            }
        }

        switch (commandCode) {
            case -127: {
                boolean result;
                // Consumed only by a kind 134 node with index 1, which refreshes its items first.
                if (kind != 134) {
                    result = false;
                } else {
                    int flagValue = 0;
                    if (index == 1) {
                        updateItems();
                        flagValue = 1;
                    }
                    if (flagValue == 0) {
                        result = false;
                    } else {
                        result = true;
                    }
                }
                handled = result;
                break;
            }
            case -125: {
                boolean result = false;
                // Only index 0 is considered, and the sender's flag 7, narrowed to a byte, is
                // offered to accept.
                if (index == 0) {
                    result = accept((int) (byte) sender.getFlag(7));
                }
                handled = result;
                break;
            }
            case -121:
            case -120:
            case -119: {
                boolean listNative;
                // Key codes are ignored while size is nonzero. -121 sets modeFlag; -119 skips the
                // sequence logic and is never consumed by it.
                if (size != 0) {
                    listNative = false;
                } else {
                    boolean modeFlag = commandCode == -121;
                    listNative = false;
                    if (commandCode != -119) {
                        Widget stepHolder = (Widget) ((Widget) getMainScreen().slots[11]).slots[1];
                        boolean consumed = false;
                        // Only -120 reaches the sequence logic. The sequence holder either records
                        // keys (dirty set) or replays an expected step list.
                        if (!modeFlag) {
                            if (stepHolder.dirty != 0) {
                                stepHolder.count = 0;
                                boolean swapped = true;
                                sequence: {
                                    // Only keys 7 to 16 are stored as digits, with state as the
                                    // length. Other keys skip matching, so swapped stays true and
                                    // the sequence is flushed.
                                    if (index >= 7 && index <= 16) {
                                        ((int[]) stepHolder.slots[3])[stepHolder.state++] = index;
                                        Widget[] levels = (Widget[]) ((Widget) getMainScreen().slots[11]).slots[2];
                                        // compare the typed sequence with each registered code
                                        for (int j = 0; j < 14; j++) {
                                            Widget level = levels[j];
                                            if (level == null) {
                                                continue;
                                            }
                                            int matchMode;
                                            int[] seq = (int[]) stepHolder.slots[3];
                                            int seqLen = stepHolder.state;
                                            int[] targetSeq = (int[]) level.slots[1];
                                            int target = level.count;
                                            int targetLen = level.cursor;
                                            // Only the first min(prefix, typed) keys are compared.
                                            // A mismatch gives 0, a typed length equal to prefix
                                            // plus digit count gives 2 (complete), and anything
                                            // else gives 1 (partial). Example: prefix 3, two
                                            // digits and five matching keys give 2.
                                            int minLen = target < seqLen ? target : seqLen;
                                            boolean stop = false;
                                            for (int k = 0; k < minLen; k++) {
                                                if (seq[k] != targetSeq[k]) {
                                                    stop = true;
                                                    break;
                                                }
                                            }
                                            if (stop) {
                                                matchMode = 0;
                                            } else if (seqLen == target + targetLen) {
                                                matchMode = 2;
                                            } else {
                                                matchMode = 1;
                                            }
                                            if (matchMode == 2) {
                                                // An entry that is already active is switched off
                                                // instead of taking a number.
                                                if (level.dirty != 0) {
                                                    if (level.kind == 58) {
                                                        level.dirty = 0;
                                                    } else if (level.kind == 133) {
                                                        level.dirty = 0;
                                                        level.updateButton(false);
                                                    }
                                                } else {
                                                    // trailing keys of the sequence read as a decimal number
                                                    int digitCount = level.cursor;
                                                    int number = 0;
                                                    for (int k = digitCount - 1; k >= 0; k--) {
                                                        int key = seq[seqLen - 1 - k];
                                                        int digitVal;
                                                        if (key >= 7 && key <= 16) {
                                                            digitVal = key - 7;
                                                        } else {
                                                            digitVal = -1;
                                                        }
                                                        number = number * 10 + digitVal;
                                                    }
                                                    if (level.kind == 43) {
                                                        level.dirty = 1;
                                                        level.size = number;
                                                    } else if (level.kind == 106) {
                                                        int code = level.getRank();
                                                        Widget rootWidget = getMainScreen();
                                                        Widget statsWidget = (Widget) ((Widget) rootWidget.slots[11]).slots[11];
                                                        // Code 6 sets modes 0 to 3 only on change, and codes
                                                        // 7 and 8 accept 0 to 2. Code 9 clamps the number to
                                                        // 0 through index2 and then runs the task.
                                                        if (code == 6) {
                                                            if ((number == 0 || number == 1 || number == 2 || number == 3)
                                                                    && statsWidget.index != number) {
                                                                statsWidget.setMode2(number);
                                                            }
                                                        } else if (code == 7) {
                                                            if (number == 0 || number == 1 || number == 2) {
                                                                statsWidget.count = number;
                                                            }
                                                        } else if (code == 8) {
                                                            if (number == 0 || number == 1 || number == 2) {
                                                                statsWidget.state = number;
                                                            }
                                                        } else if (code == 9) {
                                                            if (number < 0) {
                                                                statsWidget.cursor = 0;
                                                            } else if (number > statsWidget.index2) {
                                                                statsWidget.cursor = statsWidget.index2;
                                                            } else {
                                                                statsWidget.cursor = number;
                                                            }
                                                            statsWidget.runTask();
                                                        } else if (code == 10) {
                                                            // Adjacent swaps carry the first entry to position
                                                            // cursor-1 and shift the rest down. Example: cursor
                                                            // 4 turns a,b,c,d into b,c,d,a.
                                                            int last = statsWidget.cursor - 1;
                                                            for (int m = 0; m < last; m++) {
                                                                Attribute tmp = ((Attribute[]) statsWidget.slots[3])[m];
                                                                ((Attribute[]) statsWidget.slots[3])[m] = ((Attribute[]) statsWidget.slots[3])[m + 1];
                                                                ((Attribute[]) statsWidget.slots[3])[m + 1] = tmp;
                                                            }
                                                        }
                                                        ((Widget) ((Widget) rootWidget.slots[11]).slots[4]).matches(-53);
                                                    } else if (level.kind == 16) {
                                                        ((Widget) getMainScreen().slots[8]).state = number << 16 >> 0;
                                                    } else if (level.kind == 58) {
                                                        level.dirty = 1;
                                                    } else if (level.kind == 200) {
                                                        // Applied only when the toolbar is complete. Code 0
                                                        // adds 20000. Codes 1 and 2 use tens as the group
                                                        // and units times 5 as the change, negated for code
                                                        // 1; example 37 gives group 3 and change 35, or -35
                                                        // for code 1. Groups of 10 or more are ignored.
                                                        if (getToolbar().isComplete()) {
                                                            Widget toolbarWidget = getToolbar();
                                                            int code = level.getRank();
                                                            Widget childPanel = (Widget) toolbarWidget.slots[3];
                                                            switch (code) {
                                                                case 0:
                                                                    childPanel.addAmount(20000);
                                                                    break;
                                                                case 1:
                                                                case 2: {
                                                                    int group = number / 10;
                                                                    int delta = number % 10 * 5;
                                                                    if (code == 1) {
                                                                        delta = -delta;
                                                                    }
                                                                    if (group < 10) {
                                                                        int current = getToolbar().getPanelTitle().levelOf((byte) group) + delta;
                                                                        getValueStore().applyValue((byte) group, current);
                                                                    }
                                                                    break;
                                                                }
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                    } else {
                                                        level.dirty = 1;
                                                        level.updateButton(true);
                                                    }
                                                }
                                                // A complete match flushes and leaves the labelled
                                                // block, so later entries are not tried and the
                                                // flush after the loop is skipped.
                                                stepHolder.flushChanges();
                                                break sequence;
                                            }
                                            // A partial match keeps the typed keys so that more
                                            // can follow.
                                            if (matchMode == 1) {
                                                swapped = false;
                                            }
                                        }
                                    }
                                    if (swapped) {
                                        stepHolder.flushChanges();
                                    }
                                }
                                // In recording mode the key counts as consumed whether or not
                                // anything matched.
                                consumed = true;
                            } else if (((int[]) stepHolder.slots[2]) != null && index == ((int[]) stepHolder.slots[2])[stepHolder.state++]) {
                                stepHolder.count = 0;
                                Widget selector = (Widget) stepHolder.slots[1];
                                selector.registerSelf();
                                if (stepHolder.state == stepHolder.cursor) {
                                    Widget stats = getMainScreen();
                                    stats = (Widget) stats.slots[11];
                                    stats = (Widget) stats.slots[8];
                                    int persist = stats.setMode(0);
                                    stepHolder.size = persist;
                                    stepHolder.dirty = 1;
                                    stepHolder.state = 0;
                                    stepHolder.count = 0;
                                    stepHolder.state = 0;
                                }
                            } else {
                                // A wrong key, or no step list, restarts the replay at step 0 and
                                // takes the target out of its list.
                                stepHolder.state = 0;
                                Widget target = (Widget) stepHolder.slots[1];
                                target.removeFromList();
                            }
                        }
                        listNative = consumed;
                    }
                    // Fallbacks: -121 asks canRespond, -119 stays unhandled, and -120 asks
                    // canHandle.
                    if (!listNative) {
                        if (modeFlag) {
                            listNative = canRespond(index);
                        } else if (commandCode == -119) {
                            listNative = false;
                        } else {
                            listNative = canHandle(index);
                        }
                    }
                    if (!listNative) {
                        for (int i = 0; i < count && !listNative; i++) {
                            if (modeFlag) {
                                Object unused = null;
                                listNative = false;
                            } else {
                                Object unused = null;
                                listNative = false;
                            }
                        }
                        // Index 6 toggles the menu at slots[6] and index 5 the one at slots[7].
                        // They receive false for -121 and true otherwise, and the key counts as
                        // handled.
                        if (index == 6) {
                            Widget menu = (Widget) slots[6];
                            boolean inverted = !modeFlag;
                            menu.propagateFlag(inverted);
                            listNative = true;
                        } else if (index == 5) {
                            Widget menu = (Widget) slots[7];
                            boolean inverted = !modeFlag;
                            menu.propagateFlag(inverted);
                            listNative = true;
                        }
                    }
                }
                handled = listNative;
                break;
            }
            default:
                break;
        }
        return handled;
    }

    /**
     * Command 2 refreshes the children and returns true without consulting handleCommand2; any
     * other command goes to it.
     */
    private boolean handleCommandWithFlush(Widget sender, int command, int index) {
        boolean handled = false;
        if (command == 2) {
            updateChildren();
            handled = true;
        }
        if (!handled && !handleCommand2(sender, command, index)) {
            return false;
        }
        return true;
    }

    /**
     * Shifts the drawing origin by this node's position minus its flag 2 and 3 offsets, then
     * shifts back by the negated amounts at the end. With flag 0 set the children are clipped to
     * the overlap of the current clip and this node's box, and the old clip is restored
     * afterwards.
     */
    private void drawAt(Widget graphics) {
        short startX = (short) (flag - getFlag(2));
        short startY = (short) (mode - getFlag(3));
        graphics.placeAt(startX, startY);
        if (getFlag(0) != 0) {
            short offsetX = (short) (graphics.mode - graphics.extentX());
            short offsetY = (short) (graphics.width - graphics.extentY());
            short cellX = graphics.getCoord(0);
            short cellY = graphics.flag;
            short tileX = getFlag(2);
            short clipX = tileX;
            short tileY = getFlag(3);
            short clipY = tileY;
            short cellW = this.width;
            int startTileX = offsetX + cellX;
            int endTileX = tileX + cellW;
            int startTileY = offsetY + cellY;
            int endTileY = tileY + height;
            // Overlap takes the larger start and smaller end on each axis. Example: clip 0,0
            // 100x50 and box 80,10 40x60 give 80,10 20x40. An empty overlap draws no children at
            // all.
            if (offsetX > tileX) {
                clipX = offsetX;
            }
            if (offsetY > tileY) {
                clipY = offsetY;
            }
            if (startTileX < endTileX) {
                endTileX = startTileX;
            }
            if (startTileY < endTileY) {
                endTileY = startTileY;
            }
            short clipW = (short) (endTileX - clipX);
            short clipH = (short) (endTileY - clipY);
            if (clipW > 0 && clipH > 0) {
                graphics.shiftPosition(clipX, clipY, clipW, clipH);
                applyToChildren(graphics);
                graphics.shiftPosition(offsetX, offsetY, cellX, cellY);
            }
        } else {
            applyToChildren(graphics);
        }
        graphics.placeAt((short) -startX, (short) -startY);
    }

    private void registerNode(Widget target) {
        // The target is queued before the node in slots[1] applies its effect, so the queue
        // already holds it when the effect runs.
        getPanelTitle().insertIntoQueue(target);
        ((Widget) slots[1]).applyNodeEffect(target);
    }

    private void addToList(Widget target) {
        ((Widget) getToolbar().slots[1]).resolveRight(target);
        Object unused = null;
        ((Widget[]) slots[0])[dirty++] = target;
    }

    /**
     * Items are stored in pairs: slot 3 with offset 1 reads item 7.
     */
    private static Attribute getSlot(Widget container, byte slot, int offset) {
        return (Attribute) ((Widget) container.slots[1]).getItem(offset + slot * 2);
    }

    /**
     * The old parent is detached with the level layout off, and the new one is attached before the
     * layout is turned back on. A null parent only detaches.
     */
    private void setParent(Widget parent) {
        Widget other = (Widget) slots[1];
        if (other != null) {
            setLevelLayout(false);
            other.unparent(this);
        }
        slots[1] = parent;
        if (parent != null) {
            parent.appendChild(this);
            setLevelLayout(true);
        }
    }
}
