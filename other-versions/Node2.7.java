/**
 * A general node whose layout and behaviour are chosen by a numeric kind code. Each constructor
 * calls Actions.initNode with the kind and sizes before touching slots, counters or shortValues,
 * since nothing in this class allocates those arrays. It then fills the untyped slots with child
 * nodes, arrays and shared references in the layout that kind expects. handle() routes an input
 * event by the state field: it delegates to a child, calls an Engine or Actions routine, or runs
 * logic specific to that state. Readers cast slots entries back to the type their kind stored
 * there, so the same index means different things in different kinds.
 */
public class Node2 {

    /**
     * handle() picks its branch from this value; no constructor here assigns it directly.
     */
    public short state;

    /**
     * Per-kind integers; for example counters[0] holds the id in kinds 10 and 153, and kind 152
     * starts its first three at -1.
     */
    public int[] counters;
    /**
     * Untyped per-kind storage; a cast with the wrong kind's layout throws ClassCastException.
     */
    public Object[] slots;
    /**
     * Kind 53 uses it as the number of cells copied from the parent, and the kind 34 constructor
     * stores 1 or 0 from showIcons.
     */
    public short mode;
    public short[] shortValues;
    /**
     * Holds 1 or 0 from the compact flag in kind 34, and is set to 3 in kind 44.
     */
    public short active;

    /**
     * Builds a kind 143 node: engine state is set up and shortValues[7] raised before the node is
     * linked to its parent, bounded, attached to the viewport and given its data and key byte.
     */
    public Node2(Node2 parent, Viewport viewport, DataBlock data, short x, short y, short w, short h, byte arrowKey) {
        Actions.initNode((short) 143, 6, 9, 1, this);
        Engine.initState(this);
        shortValues[7] = 1;

        Engine.linkNode(parent, this);
        Actions.setBounds(x, y, w, h, this);
        Actions.attachPanel(viewport, this);
        Engine.setData(data, this);
        Engine.setByte(arrowKey, this);
    }

    /**
     * Builds a fresh kind 10 node with parent in slots[1], data in slots[4] and bookId in
     * counters[0]; the copy path in Node2(parent, 10) fills the same slots from an existing node.
     */
    public Node2(int bookId, Node2 parent, Node2 data, boolean showIcon) {
        Actions.initNode((short) 10, 11, 0, 1, this);
        slots[10] = null;
        slots[0] = null;
        this.counters[0] = bookId;

        // Without an icon slots[2] stays null, so readers of slots[2] must allow for that.
        slots[2] = showIcon ? new Node2(53) : null;

        slots[4] = data;
        slots[1] = parent;

        slots[8] = new Node2(179);
        slots[9] = new Node2(179);
        slots[7] = new Node2(179);
        slots[6] = new Node2(68);
        slots[10] = new int[4];
        slots[3] = new Node2(144);
        slots[0] = new boolean[45];

        // The 45 flags start cleared here, whereas the kind 10 copy path copies all 45 from its
        // source.
        for (int i = 0; i < ((boolean[])slots[0]).length; i++) ((boolean[])slots[0])[i] = false;

        if (showIcon) {
            Node2 active = Engine.getActive();
            Node2 cfg = (Node2) slots[6];
            // The byte cast keeps only the low 8 bits of mode: mode 6 or 262 gives 8, while mode 3
            // takes Engine.getValue(2, active).
            cfg.counters[0] = (byte)active.mode == 6 ? 8 : Engine.getValue(2, active);
        }

        for (int i = 0; i < 4; i++) {
            ((int[])slots[10])[i] = 0;
        }
    }

    /**
     * State codes 38 and 33 use sizes 4 and 14, 110 uses 4 and 5, 140 uses 7 and 7, and 164 uses 4
     * and 7; any other code, e.g. 200, becomes kind 83 with 4 and 9. Every branch then binds
     * parent and sprites.
     */
    public Node2(Node2 parent, SpriteSet sprites, int state) {
        switch (state) {
            case 38 -> {
                Actions.initNode((short) 38, 4, 14, 0, this);
                Engine.bind(parent, sprites, this);
            }
            case 110 -> {
                Actions.initNode((short) 110, 4, 5, 0, this);
                Engine.bind(parent, sprites, this);
            }
            case 140 -> {
                Actions.initNode((short) 140, 7, 7, 0, this);
                Engine.bind(parent, sprites, this);
            }
            case 164 -> {
                Actions.initNode((short) 164, 4, 7, 0, this);
                Engine.bind(parent, sprites, this);
            }
            case 33 -> {
                Actions.initNode((short) 33, 4, 14, 0, this);
                Engine.bind(parent, sprites, this);
            }
            default -> {
                Actions.initNode((short) 83, 4, 9, 0, this);
                Engine.bind(parent, sprites, this);
            }
        }
    }

    /**
     * Kind 34 container: slots[2] and slots[0] get three-element Node2 arrays whose entries start
     * null.
     */
    public Node2(Node2 parent, boolean compact, boolean showIcons) {
        Actions.initNode((short) 34, 3, 0, 0, this);
        slots[2] = null;
        slots[0] = null;
        this.slots[1] = parent;
        this.active = (short) (compact ? 1 : 0);
        this.mode = (short) (showIcons ? 1 : 0);
        slots[2] = new Node2[3];
        slots[0] = new Node2[3];
    }

    /**
     * Kind 153 stores the caller's nodes array itself, not a copy, so later changes through either
     * reference are shared.
     */
    public Node2(DataBlock data, Node2[] nodes, int id, int flags) {
        Actions.initNode((short) 153, 2, 0, 2, this);
        this.slots[0] = null;
        this.slots[1] = new DataBlock(data, 3);
        this.counters[0] = id;
        this.slots[0] = nodes;
    }

    /**
     * Kind 149 attached at the given index; Node2(parent, 149) builds the same kind with index -1.
     */
    public Node2(Node2 parent, int index, int unused) {
        Actions.initNode((short) 149, 3, 0, 2, this);
        Engine.attach(parent, index, this);
    }

    // Builds a node of the given kind, copying or linking from the parent node as the kind requires.
    public Node2(Node2 parent, int kind) {
        switch (kind) {
            case 5 -> {
                Actions.initNode((short) 5, 3, 0, 2, this);
                this.slots[2] = null;
                this.slots[1] = parent;
                // The kind 91 child is created and linked before finishInit runs, and slots[2]
                // gets ten zeroed ints.
                this.slots[0] = new Node2(91);
                this.slots[2] = new int[10];
                Actions.linkChild(this, (Node2) this.slots[0]);
                Actions.finishInit(this);
            }
            case 10 -> {
                // Copies a kind 10 source: counters[0] and the 45 flags are copied, slots[2] and
                // slots[3] are rebuilt from the source's children as kinds 53 and 144, slots[4] is
                // shared, and slots[1] becomes the wrapped root rather than the source.
                Actions.initNode((short) 10, 11, 0, 1, this);
                this.slots[10] = null;
                this.slots[0] = null;
                this.counters[0] = parent.counters[0];
                this.slots[2] = new Node2((Node2) parent.slots[2], 53);
                this.slots[4] = ((Node2) parent.slots[4]);
                this.slots[1] = Actions.wrap(Actions.getRoot());
                this.slots[8] = new Node2(179);
                this.slots[9] = new Node2(179);
                this.slots[7] = new Node2(179);
                this.slots[6] = new Node2(68);
                this.slots[10] = new int[4];
                this.slots[3] = new Node2((Node2) parent.slots[3], 144);
                this.slots[0] = new boolean[45];
                // Copying element by element gives the new node its own flag array, so later
                // changes to either node's flags stay separate.
                for (int i = 0; i < 45; i++) ((boolean[])this.slots[0])[i] = ((boolean[])parent.slots[0])[i];

                Node2 active = Engine.getActive();
                Node2 cfg = (Node2) this.slots[6];
                // Unlike the fresh kind 10 constructor, this value is always computed here,
                // whatever the source's icon setting.
                cfg.counters[0] = (byte)active.mode == 6 ? 8 : Engine.getValue(2, active);

                for (int i = 0; i < 4; i++) ((int[])this.slots[10])[i] = 0;
            }
            case 22 -> {
                // slots[2] gets a kind 10 node whose bookId comes from Actions.getIndex on the
                // active node, and slots[3] gets three more with bookIds 0, 1 and 2. All four have
                // icons, take the wrapped root as parent and this node's parent as data.
                Actions.initNode((short) 22, 4, 0, 0, this);
                this.slots[3] = null;
                this.slots[0] = Actions.wrap(Actions.getRoot());
                this.slots[1] = parent;
                this.slots[3] = new Node2[3];
                this.slots[2] = new Node2(Actions.getIndex(Engine.getActive()), (Node2) this.slots[0], (Node2) this.slots[1], true);
                for (int i = 0; i < 3; i++)
                    ((Node2[]) this.slots[3])[i] = new Node2(i, (Node2) this.slots[0], (Node2) this.slots[1], true);
            }
            case 44 -> {
                // Of the three children made here, only the kind 105 node in slots[2] is linked as
                // a child.
                Actions.initNode((short) 44, 7, 0, 1, this);
                this.active = 3;
                this.slots[6] = parent;
                this.slots[5] = new Node2(71);
                this.counters[0] = 9;
                this.slots[3] = new Node2(8);
                this.slots[2] = new Node2(105);
                Actions.linkChild(this, (Node2) this.slots[2]);
            }
            // Kinds 52 and 60 need nothing beyond initNode.
            case 52 -> Actions.initNode((short) 52, 3, 0, 0, this);
            case 53 -> {
                // mode comes from Actions.readCount(parent), and only the first mode entries of
                // the 300-cell array are copied from parent.slots[1]; the rest stay null. A count
                // above 300 or above the parent's array length throws
                // ArrayIndexOutOfBoundsException.
                Actions.initNode((short) 53, 9, 0, 2, this);
                this.slots[1] = null;
                this.slots[1] = new Cell[300];
                this.mode = (short) Actions.readCount(parent);
                this.slots[2] = new Config(3);
                this.slots[3] = new Config(5);
                this.slots[4] = new Config(6);
                this.slots[5] = new Config(7);
                this.slots[6] = new Config(4);
                this.slots[7] = new Config(0);
                this.slots[8] = new Config(2);
                this.slots[0] = new Node2(15);
                for (int i = 0; i < mode; i++) {
                    ((Cell[]) this.slots[1])[i] = new Cell(((Cell[]) parent.slots[1])[i], 0);
                }
            }
            case 60 -> Actions.initNode((short) 60, 0, 0, 0, this);
            case 119 -> {
                // resetNode runs right after initNode, before the context and the kind 97, 41 and
                // 63 children are stored.
                Actions.initNode((short) 119, 14, 11, 0, this);
                Actions.resetNode(this);
                this.slots[9] = new Context(parent, 0);
                this.slots[6] = new Node2(97);
                this.slots[8] = new Node2(41);
                this.shortValues[10] = 1;
                this.slots[12] = new Node2(63);
                this.shortValues[9] = 1;
            }
            case 144 -> {
                // The source must have at least 12 rows in slots[3]; each row i gets a fresh
                // two-int entry, and setSlot receives the source's column 0 for that row. The
                // DataBlock arrays of 5 and 4 start empty.
                Actions.initNode((short) 144, 4, 0, 0, this);
                this.slots[3] = null;
                this.slots[1] = null;
                this.slots[2] = null;
                slots[3] = new int[12][];
                slots[1] = new DataBlock[5];
                slots[2] = new DataBlock[4];
                for (int i = 0; i < 12; i++) {
                    ((int[][]) this.slots[3])[i] = new int[2];
                    Actions.setSlot((byte) i, ((int[][]) parent.slots[3])[(byte) i][0], this);
                }
            }
            case 149 -> {
                Actions.initNode((short) 149, 3, 0, 2, this);
                Engine.attach(parent, -1, this);
            }
            case 152 -> {
                // All three counters start at -1; the parent is both stored in slots[0] and linked
                // with this node through linkChild.
                Actions.initNode((short) 152, 1, 0, 3, this);
                this.counters[2] = -1;
                this.counters[1] = -1;
                this.counters[0] = -1;
                this.slots[0] = parent;
                Actions.linkChild(this, parent);
            }
            case 180 -> {
                // prepare runs before the parent and counters are stored. When the engine state's
                // mode is 0, the root's slots[6] panel and its slots[5] node must be non-null.
                Actions.initNode((short) 180, 7, 9, 2, this);
                Actions.prepare(this);
                this.slots[5] = parent;
                this.counters[1] = 16384;
                this.counters[0] = 131072;
                this.slots[6] = new Node2(89);
                if (Engine.getState().mode == 0) {
                    Node2 panel = (Node2) Actions.getRoot().slots[6];
                    Node2 linked = (Node2) panel.slots[5];
                    Frame frame = Actions.frameOf(linked);
                    int frameX = Engine.frameOffset(frame);
                    int frameY = Actions.frameIndex(frame);
                    // Two overlays go to the panel's context: first at the linked node's
                    // counters[3] and counters[4], then at the offset and index of that node's
                    // frame.
                    Engine.drawOverlay(linked.counters[3], linked.counters[4], 1, true, true, false, (Context) panel.slots[6]);
                    Engine.drawOverlay(frameX, frameY, 1, false, true, false, (Context) panel.slots[6]);
                }
            }
            default -> {
                // Any unlisted kind, e.g. 7, becomes kind 104; shortValues[4] is set to -1 after
                // initState and before linking to the parent.
                Actions.initNode((short) 104, 4, 7, 0, this);
                Engine.initState(this);
                this.shortValues[4] = -1;
                Engine.linkNode(parent, this);
            }
        }
    }

    /**
     * Valid only for kinds whose slots[1] holds a Node2 or null; kind 153 keeps a DataBlock there.
     */
    public Node2 getParent() {
        return (Node2)(this.slots[1]);
    }

    public Node2 getLinked() {
        return (Node2)(this.slots[1]);
    }

    /**
     * Returns true when the event is consumed. In several states mouseX and mouseY are compared
     * with fixed codes such as -128, -125 or 1 instead of being used as positions.
     */
    public boolean handle(Node2 current, int mouseX, int mouseY) {
        switch (state) {
            // These states pass the event unchanged to the node in slots[4], which must be set.
            case 31: case 45: case 49: case 56: case 91: case 95:
            case 105: case 119: case 142: case 174: case 180:
                return ((Node2)this.slots[4]).handle(current, mouseX, mouseY);

            case 2: case 27: case 40: case 46: case 55: case 107: case 115: case 165: case 168:
                return Actions.checkHit(current,mouseX,mouseY, this);

            case 19: case 24: case 36: case 76: case 77: case 81: case 99: case 100: case 146: case 151: case 167:
                return Engine.dispatchTo(current,mouseX,mouseY,this);

            case 42: case 59: case 66: case 102: case 123: case 128: case 139: case 182:
                return Engine.routeEvent(current,mouseX,mouseY,this);

            // Code -128 removes the slots[19] child. Code 1 with mouseY 0 or 2 activates slots[8]
            // only if the other flag is zero, then clears shortValues[3] or shortValues[0]; mouseY
            // 1 selects frame counters[7].
            case 154:
                if (mouseX == -128)
                    Actions.removeChild((Node2)slots[19]);

                if (mouseX == 1) {
                    switch (mouseY) {
                        case 0:
                            if (this.shortValues[0] == 0)
                                Actions.activate((Node2)this.slots[8]);
                            this.shortValues[3] = 0;
                            break;
                        case 2:
                            if (this.shortValues[3] == 0)
                                Actions.activate((Node2)this.slots[8]);
                            this.shortValues[0] = 0;
                            break;
                        case 1:
                            Actions.selectFrame(this.counters[7], this);
                            break;
                    }
                }

                // A move starts only when both flags are zero and the index in slots[8] differs.
                // For example, with counters[7] 2 and index 5, path 0 is set from point 2 with 0,
                // path 1 toward point 5 with 500, shortValues[0] becomes 1, slots[24] is queued,
                // and counters[7] becomes 5.
                if (mouseX == -125 && this.shortValues[0] == 0 && this.shortValues[3] == 0) {
                    int frameIdx = ((Node2)this.slots[8]).counters[2];
                    if (frameIdx != this.counters[7]) {
                        Engine.setActive(false, (Node2)this.slots[12]);
                        Engine.applyPath(0, (short)0, new int[]{((int[])this.slots[29])[this.counters[7]], ((int[])this.slots[30])[this.counters[7]]}, (short[])this.slots[31]);
                        Engine.applyPath(1, (short)500, new int[]{((int[])this.slots[29])[frameIdx], ((int[])this.slots[30])[frameIdx]}, (short[])this.slots[31]);
                        Actions.activate(Engine.getCurrent());
                        this.shortValues[0] = 1;
                        ((Node2)this.slots[24]).counters[1] = 500;
                        ((Node2)this.slots[24]).slots[0] = (Node2) this.slots[1];
                        ((Node2)this.slots[24]).counters[0] = 1;
                        Engine.queueNode((Node2)this.slots[24]);
                        // Updated only after both paths are applied, because those calls read the
                        // old index.
                        this.counters[7] = frameIdx;
                        Actions.refreshNode(this);
                    }
                }

                // The slots[11] child is asked first; the own hit test runs only if that child is
                // null or declines.
                if ((Node2)this.slots[11] != null && ((Node2)this.slots[11]).handle(current, mouseX, mouseY) ||
                        Actions.checkHit(current, mouseX, mouseY, this)) return true;
                return false;

            case 161:
            case 173: {
                // The node that receives the event is taken from Engine.getNodeAt(4, slots[4]).
                if (Engine.forward(current, mouseX, mouseY, (Node2)Engine.getNodeAt(4, (Node2) this.slots[4]))) return true;
                if (Actions.checkHit(current, mouseX, mouseY, this)) return true;
                return false;
            }

            case 185: {
                // Only code -109 is consumed; every other event returns false.
                if (mouseX == -109) {
                    Actions.setFlag(this);
                    return true;
                }
                return false;
            }

            case 134: {
                // With no target in slots[1] the event is refused before the frame is touched. For
                // codes -119 or -125, mouseY 2 hides the frame and 1 shows it; both also clear its
                // link and slots[6].
                if ((Node2) this.slots[1] == null) return false;
                Node2 frame = (Node2) this.slots[0];

                if ((Node2) frame.slots[5] != null && (mouseX == -119 || mouseX == -125)) {
                    if (mouseY == 2) {
                        Engine.setVisible(false, frame);
                        Actions.clearLink(null,frame);
                        frame.slots[6] = null;
                    } else if (mouseY == 1) {
                        Engine.setVisible(true, frame);
                        Actions.clearLink(null,frame);
                        frame.slots[6] = null;
                    }
                }

                if (!Engine.forward(current, mouseX, mouseY, (Node2) this.slots[1])) {
                    return false;
                }
                return true;
            }

            case 170: {
                // The hit result is computed first and always returned. The active update also
                // needs the target to be set, to match current, and shortValues[0] to be nonzero.
                boolean hit = Actions.checkHit(current,mouseX,mouseY, this);
                if (mouseX == -127 && mouseY == 1) {
                    int target = ((Node2)this.slots[13]).counters[2];
                    if (target != -1 && current == Engine.findNode(target, (Node2) this.slots[13])
                            && this.shortValues[0] != 0)
                        Engine.updateActive(target, this.shortValues[0] != 0, this);
                }
                return hit;
            }

            case 98: {
                // Code 1 sets a zero flag to 1 and any nonzero value, e.g. 5, to 0; the event is
                // then always delegated.
                if (mouseX == 1)
                    this.shortValues[8] = (short)(this.shortValues[8] == 0 ? 1 : 0);
                return ((Node2)this.slots[4]).handle(current, mouseX, mouseY);
            }

            case 101: {
                // The slots[9] node gets the first chance; otherwise the engine dispatches for
                // this node.
                if ((Node2)this.slots[9] != null && Engine.forward(current, mouseX, mouseY, (Node2)this.slots[9])) return true;
                return Engine.dispatchTo(current, mouseX, mouseY, this);
            }

            case 96: {
                // The slots[15] child handles the event itself here, while state 50 sends it
                // through Engine.forward.
                if ((Node2)this.slots[15] != null && ((Node2)this.slots[15]).handle(current,mouseX,mouseY)) return true;
                if (Engine.dispatchTo(current, mouseX, mouseY, this)) return true;
                return false;
            }

            case 50: {
                if ((Node2)this.slots[15] != null && Engine.forward(current ,mouseX ,mouseY, (Node2)this.slots[15])) return true;
                if (Actions.checkHit(current,mouseX,mouseY,this)) return true;
                return false;
            }

            case 93: {
                // The slots[10] child gets the first chance before this node's own hit test.
                if ((Node2)this.slots[10] != null && ((Node2)this.slots[10]).handle(current,mouseX,mouseY)) return true;
                if (Actions.checkHit(current, mouseX, mouseY, this)) return true;
                return false;
            }

            case 58: {
                boolean isClamp = Actions.checkHit(current, mouseX,mouseY, this);
                // Assignment only happens when the own hit test fails; the instanceof test only
                // rules out a null current, since it is already a Node2.
                if (!isClamp && mouseX == -128 && current instanceof Node2 && Engine.hasFlag(current.state, (short)178) && mouseY == 1) {
                    Node2 node = Actions.lookup((byte)current.shortValues[10]);
                    Engine.assignTo(node,this);
                    return true;
                }
                return isClamp;
            }

            case 122: {
                boolean isClamp = Actions.checkHit(current,mouseX,mouseY, this);
                if (mouseX == -127 && current instanceof Node2 && Engine.hasFlag(current.state, (short)178)) {
                    // The byte cast means a stored 255 also counts as -1.
                    if ((byte)current.shortValues[4] == -1)
                        ((Node2)this.slots[6]).setFlag(mouseY == 1);
                } else if (mouseX == -111 && mouseY == 1) {
                    // On code -111 with mouseY 1, the node found for current.counters[2] decides:
                    // if its shortValues[4] byte is not -1, accepts() replaces the hit result.
                    Node2 another = Engine.findNode(current.counters[2], current);
                    if ((byte)another.shortValues[4] != -1)
                        isClamp = accepts((byte)another.shortValues[10]);
                }
                return isClamp;
            }

            // Any other state consumes nothing.
            default:
                return false;
        }
    }
}
