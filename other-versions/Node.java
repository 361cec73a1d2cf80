/*
 * A single node type takes many roles by its kind code and keeps its linked nodes, graphics
 * context and arrays in the untyped slots2 array, so each method first branches on kind and then
 * casts the slot it needs. Several kinds pass a call on to a node held in a slot (setMarked,
 * isFlagged, setDirty, rewind), so one call can walk a chain of nodes. Screen state lives on the
 * nodes from getMainScreen and getCurrentScreen: main screen slot 6 holds the node that moveToLast
 * swaps, and the current screen's dirty field holds the redraw flag. The private constructor maps
 * an id to a kind, calls allocate and then initPanel, initWith or setSize, and writes
 * kind-specific slots only after that.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class Node {

    // --- Static fields ---
    public static int nextId = 1;
    public static int[] buffer = new int[8];

    // --- Fields ---
    public Object[] slots2;
    public int count;
    public int state;
    public int total;
    public int index2;
    public int cursor;
    public int size;
    public short kind;
    /**
     * Together with mode, flag and getCoord(0), this forms the node's clip box: mode is the left
     * edge, width the top edge, getCoord(0) the width and flag the height, as clipAndFill and
     * drawRect use them.
     */
    public short width;
    public short index;
    /**
     * Holds 0 or 1: setMarked stores the mark here and isFlagged reads it, and on the current
     * screen node it is the redraw flag of setDirty.
     */
    public short dirty;
    public short mode;
    public short flag;


    private void moveToLast() {

        // These kinds pass the call to one inner node: kind 0xA4 to slot 12, kind 0x91 to slot 21
        // when that node's state is above 0 and otherwise to slot 32, and the other listed kinds
        // to slot 10.
        if (this.kind == 0xAE ||
                this.kind == 0x66 ||
                this.kind == 0x91 ||
                this.kind == 0xA4 ||
                this.kind == 0xB7 ||
                this.kind == 0x4)
        {
            // An empty slot 7 is first filled with the main screen's current slot 6 node.
            if (((Node)this.slots2[7]) == null) {
                this.slots2[7] = (Node)getMainScreen().slots2[6];
            }

            (
                    (this.kind != 0xA4) ?
                            ((this.kind != 0x91) ?
                                    ((Node)this.slots2[10]) :
                                    (((Node)this.slots2[21]).state > 0 ? ((Node)this.slots2[21]) : ((Node)this.slots2[32]))) :
                            ((Node)this.slots2[12])
            ).moveToLast();
        }
        else
        {
            // Other kinds install their resolved target in main screen slot 6, keeping the old
            // node in previous so the move can start from it.
            Node screen = getMainScreen();
            Node target = resolveTarget();
            Node previous = (Node)screen.slots2[6];
            screen.slots2[6] = target;

            // chain lengths are counted including the first node
            int sizeW = 0;
            // Both target and previous must be non-null, because each do-while calls getSuccessor
            // once before it tests for null.
            Node node = target;
            do {
                sizeW++;
                node = node.getSuccessor();
            } while (node != null);

            int sizeWL = 0;
            node = previous;
            do {
                sizeWL++;
                node = node.getSuccessor();
            } while (node != null);

            // The difference of the two chain lengths is passed on: a target chain of 3 nodes and
            // a previous chain of 5 give -2.
            moveNodeTo(previous, target, sizeW - sizeWL);
        }

    }

    /**
     * Kind 0x77 attaches the first option of its slot 0 node's slot 1 node to the main screen or
     * detaches it, kind 0xB1 passes the call to slot 14, and other kinds store the mark in dirty.
     */
    private void setMarked(boolean marked) {

        if (this.kind != 0x77) {
            if (this.kind != 0xB1) {
                // Nothing happens when the stored value already matches, so calling again with the
                // same mark does not rerun setTextContent.
                if (this.dirty != (marked ? 1 : 0)) {
                    this.dirty = (short)(marked ? 1 : 0);
                    if (this.kind == 0x2 && this.isFlagged() && getFlag(0) != 0) {
                        setTextContent();
                    }
                    setTextContent();
                }
            } else {
                ((Node)this.slots2[14]).setMarked(marked);
            }

        } else {
            Node option = (Node)((Node)((Node)this.slots2[0]).slots2[1]).getOptionAt(0);
            if (marked) {
                option.setPosition(getMainScreen());

            } else {
                option.setPosition((Node) null);

            }
        }

    }

    /**
     * Reads back what setMarked changed: for kind 0x77 it is true only when isReady3 holds and the
     * same option's successor is the main screen.
     */
    private boolean isFlagged() {
        boolean result;
        if (this.kind == 0x77) {
            result = false;
            if (isReady3() && ((Node) ((Node) ((Node) this.slots2[0]).slots2[1]).getOptionAt(0))
                    .getSuccessor() == getMainScreen()) {
                result = true;
            }
        }
        else if (this.kind == 0xB1) {
            result = ((Node)this.slots2[14]).isFlagged();
        } else {
            result = this.dirty != 0;
        }
        return result;
    }

    /**
     * If this node is the one in main screen slot 6 and the mark is being cleared, moveToLast is
     * called on the screen to replace it.
     */
    private void markDirtyTree(boolean marked) {
        switch (this.kind) {
            default:
                if (!marked) {
                    Node screen = getMainScreen();
                    if (screen.slots2[6] == this) {
                        screen.moveToLast();
                    }
                }

                // Children form a singly linked list: slot 4 is the first child and each child's
                // slot 0 is the next one. The whole subtree is visited before this node's -122
                // event fires with 1 or 0.
                for (Node child = (Node)this.slots2[4]; child != null; child = ((Node)child.slots2[0])) {
                    child.markDirtyTree(marked);
                }

                this.handleEvent(this, -122, marked ? 1 : 0);
                break;
            // These kinds only do the screen check; they walk no children and send no event.
            case 0xBE:
            case 0xA3:
            case 0x9F:
            case 0x94:
            case 0x30:
            case 0xB:
            case 0x2:
            case 0x6C:
            case 0x53:
            case 0x4A:
            case 0x48:
                if (!marked) {
                    Node screen = getMainScreen();
                    if (screen.slots2[6] == this) {
                        screen.moveToLast();
                    }
                }
        }

    }

    private void updateAction() {

        if (this.kind != 2) {
            return;
        }

        // Rewrapping happens only when flag 0 is set and flag 5 differs from width, so a repeat
        // call with the same width does nothing.
        if (getFlag(0) == 0 || getFlag(5) == this.width) {
            return;
        }

        this.wrapText();
    }

    // fills the given rectangle, clipped to this node's bounds
    private void drawRect(short startX, short startY, short drawWidth, short drawHeight, int red, int green, int blue) {
        ((Graphics)this.slots2[9]).setColor(red, green, blue);
        // The request is offset by the node position in coordinates 1 and 2: startX 10 with
        // coordinate 1 at 5 gives left 15, and with mode 20 clipLeft becomes 20.
        short left = (short)(startX + getCoord(1));
        short top = (short)(startY + getCoord(2));
        short clipLeft = left;
        short clipTop = top;
        int boundRight = this.mode + getCoord(0);
        int right = left + drawWidth;
        int boundBottom = this.width + this.flag;
        int bottom = top + drawHeight;
        if (this.mode > left) {
            clipLeft = this.mode;
        }

        if (this.width > top) {
            clipTop = this.width;
        }

        if (boundRight < right) {
            right = boundRight;
        }

        if (boundBottom < bottom) {
            bottom = boundBottom;
        }

        // With clipLeft 20, drawWidth 25 and boundRight 30, right starts at 40, is clamped to 30
        // and clipWidth is 10. A rectangle lying outside the bounds gives zero or a negative size,
        // which is passed on unchanged.
        short clipWidth = (short)(right - clipLeft);
        short clipHeight = (short)(bottom - clipTop);
        this.setClipRect((int)clipLeft, (int)clipTop, (int)clipWidth, (int)clipHeight);
        ((Graphics)this.slots2[9]).fillRect(clipLeft, clipTop, clipWidth, clipHeight);
    }

    private void clipAndFill() {
        // Only sets the clip to the node's own box; nothing is drawn here, and kind 0x9C is
        // skipped.
        if (this.kind != 0x9C) {
            this.setClipRect(this.mode, this.width, this.getCoord(0), this.flag);
        }
    }

    private void shiftBy(short p0, short p1) {
        // Kinds 0x9C and 0xA0 move coordinates 1 and 2 directly; other kinds shift flags 2 and 3
        // and then refresh text. Sums are cast to short, so they wrap past 32767.
        if (this.kind != 0x9C && this.kind != 0xA0) {
            this.setFlag(2, (short)(this.getFlag(2) + p0));
            this.setFlag(3, (short)(this.getFlag(3) + p1));
            this.setTextContent();
        } else {
            this.setCoord(1, (short)(this.getCoord(1) + p0));
            this.setCoord(2, (short)(this.getCoord(2) + p1));
        }

    }

    private short getPosX() {
        return this.getCoord(1);
    }

    private short getPosY() {
        return this.getCoord(2);
    }

   public final void setDirty(boolean dirty) {
        if (this.kind != 0x36) {
            // The flag is stored on the current screen and so is shared by every node there;
            // refresh runs only when setting, so clearing never redraws.
            getCurrentScreen().dirty = (short)(dirty ? 1 : 0);
            if (dirty) {
                getCurrentScreen().refresh();
            }
        } else {
            ((Node)this.slots2[0]).setDirty(dirty);
        }

    }

    public final boolean isDirty() {
        if (this.kind != 0x36) {
            // Kind 0x36 reads through its slot 0 node, matching how setDirty writes.
            return getCurrentScreen().dirty != 0;
        } else {
            return ((Node)this.slots2[0]).isDirty();
        }
    }

    private void setCursor(int p1) {
        int newCursor = p1;
        // Kinds other than 3 set flag 5 to 1, which rewind later tests to undo the registration.
        if (this.kind != 3) {
            this.setFlag(5, (short)1);
            this.cursor = p1;
            this.registerSelf();
            return;
        }

        Node inner = (Node)this.slots2[3];
        ((Node)this.slots2[2]).registerSelf();
        // A cursor of -1 means use the default: this.state when inner getTotal2 is negative,
        // otherwise 0.
        if (-1 == p1) {
            if (inner.getTotal2() < 0) {
                newCursor = this.state;
            } else {
                newCursor = 0;
            }
        }

        // A nonzero inner cursor is kept, so only a cursor of 0 takes the new value before reset3
        // and update(0, 0).
        if (inner.cursor == 0) {
            inner.cursor = newCursor;
        }

        inner.reset3();
        inner.update(0, 0);

    }

    private void rewind() {
        if (this.kind != 3) {
            if (this.kind != 0x28) {
                if (this.kind != 0x8B) {
                    if (this.kind != 0x43) {
                        // The byte cast keeps the low 8 bits of flag 5. Clearing it before
                        // removeFromList makes a second rewind do nothing.
                        if ((byte)this.getFlag(5) != 0) {
                            this.setFlag(5, (short)0);
                            this.removeFromList();
                        }

                        return;
                    } else {
                        Node media;
                        if ((media = (Node)this.slots2[0]) != null) {
                            if ((Player)media.slots2[2] == null) {
                                return;
                            }

                            // The lock brackets stop2 and the seek; because the catch takes any
                            // Throwable, unlockServer is reached even if setMediaTime fails. A
                            // missing player returns before locking.
                            lockServer();
                            this.stop2();

                            try {
                                this.flag = 0;
                                ((Player)media.slots2[2]).setMediaTime(0L);
                            } catch (Throwable ignored) {
                            }

                            unlockServer();
                            return;
                        }
                    }

                } else {
                    // Kind 0x8B resets cursor to 0 and index to 1; kind 0x28 passes the call to
                    // its slot 0 node.
                    this.cursor = 0;
                    this.index = 1;
                }
            } else {
                ((Node)this.slots2[0]).rewind();
            }
        } else {
            Node inner = (Node)this.slots2[3];
            // The inner cursor becomes this.state when getTotal2 is zero or more, and 0 when it is
            // negative.
            inner.cursor =
                    (inner.getTotal2() < 0 ? 1 : 0) == 0 ?
                            this.state :
                            0;

            inner.update(0, 0);
            inner.rewind();
            ((Node)this.slots2[2]).removeFromList();
        }

    }

    /**
     * The id picks the kind passed to allocate; several ids share one kind (18 and 181, 25 and
     * 166, 42, 47 and 88), and unlisted ids get kind 33.
     */
    private Node(int style, int key, int id) {
        switch (id) {
            default:
                this.allocate((short) 33, 9, 0, -1, 0, 0, 0, -1);
                this.initPanel(style, key);
                return;
            case 7:
                this.allocate((short) 7, 18, 0, -1, 4, 0, 0, -1);
                this.initPanel(style, key);
                // Stores a reference to a node the main screen already holds, so changes made
                // through slot 13 are seen there too.
                Node shared = (Node)((Node)getMainScreen().slots2[11]).slots2[6];
                this.slots2[13] = shared;
                this.slots2[14] = new Node(this, 169);
                this.slots2[12] = new Node(this, 57);
                this.slots2[16] = new Node(81);
                this.setIntAt(2, 0);
                this.setIntAt(3, -1);
                this.setIntAt(0, 0);
                this.setIntAt(1, -1);
                this.index2 = 4;
                return;
            case 18:
            case 181:
                this.allocate((short)18, 10, 0, -1, 0, 0, 0, -1);
                this.initPanel(style, key);
                this.index2 = 2;
                this.index = 1;
                return;
            case 25:
            case 166:
                this.allocate((short)166, 0, 0, -1, 0, -1, 0, -1);
                this.setSize(style, key);
                return;
            case 42:
            case 47:
            case 88:
                this.allocate((short)42, 11, 0, -1, 1, 0, 0, -1);
                this.initWith(style, key);
                return;
            case 52:
                this.allocate((short)52, 9, 0, -1, 0, 0, 0, -1);
                this.initPanel(style, key);
                this.index2 = 2;
                return;
            case 64:
                this.allocate((short)64, 12, 0, -1, 1, 0, 0, -1);
                this.initWith(style, key);
                // The new node is kept in slot 11 and also passed to addChild2; the same pattern
                // follows for kinds 66, 78, 105, 134 and 172 with their own slots.
                this.slots2[11] = new Node(true, true);
                Node line1 = (Node)this.slots2[11];
                this.addChild2(line1);
                return;
            case 66:
                this.allocate((short)66, 15, 0, -1, 3, 0, 0, -1);
                this.initWith(style, key);
                this.slots2[11] = null;
                this.slots2[14] = new Node(true, true);
                Node line2 = (Node)this.slots2[14];
                this.addChild2(line2);
                return;
            case 78:
                this.allocate((short)78, 12, 0, -1, 1, 0, 0, -1);
                this.initWith(style, key);
                this.slots2[11] = new Node(true, true);
                Node line3 = (Node)this.slots2[11];
                this.addChild2(line3);
                return;
            case 79:
                this.allocate((short)79, 9, 0, -1, 0, 0, 0, -1);
                this.initPanel(style, key);
                this.index2 = 2;
                this.index = 1;
                return;
            case 86:
                this.allocate((short)86, 2, 0, -1, 0, 0, 0, -1);
                this.slots2[1] = null;
                this.count = key;
                // Slot 1 gets an int array of length style only when style is nonzero and stays
                // null otherwise; key goes to count.
                if (style != 0) {
                    this.slots2[1] = new int[style];
                }

                return;
            case 105:
                this.allocate((short)105, 12, 0, -1, 1, 0, 0, -1);
                this.initWith(style, key);
                this.slots2[11] = new Node(false, true);
                Node line5 = (Node)this.slots2[11];
                this.addChild2(line5);
                return;
            case 134:
                this.allocate((short)134, 18, 0, -1, 2, 0, 0, -1);
                this.initWith(style, key);
                this.slots2[15] = null;
                this.slots2[14] = null;
                this.slots2[11] = null;
                this.slots2[17] = null;
                this.slots2[16] = null;
                this.slots2[15] = new Item[6];
                this.slots2[14] = new Item[6];
                this.setIntAt(1, -1);
                this.slots2[11] = new Node[5];
                this.slots2[17] = new Node[5];
                this.slots2[16] = new Node[7];
                this.slots2[13] = new Node(true, true);

                // Only slot 15 gets Item objects; slot 14's Item array and the three Node arrays
                // keep null elements.
                for(int slot = 0; slot < 6; ++slot) {
                    ((Item[])this.slots2[15])[slot] =
                            new Item();
                }

                Node line4 = (Node)this.slots2[13];
                this.addChild2(line4);
                return;
            case 172:
                this.allocate((short)172, 11, 0, -1, 0, 0, 0, -1);
                this.initPanel(style, key);
                this.index2 = 2;
                this.index = 1;
                this.slots2[10] = new Node(true, true);
                Node y1 = (Node)this.slots2[10];
                this.addChild2(y1);
                return;
            case 191:
                this.allocate((short)191, 9, 0, -1, 0, 0, 0, -1);
                this.initPanel(style, key);
                return;
            case 192:
                this.allocate((short)192, 11, 0, -1, 1, 0, 0, -1);
                this.initWith(style, key);
                return;
        }
    }

}
