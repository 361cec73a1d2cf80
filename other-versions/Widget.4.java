/*
 * Implements a node whose behaviour is chosen by its kind field, with an untyped slots array whose
 * layout depends on that kind. reset walks kind-specific slots, resetting, destroying or releasing
 * owned children and clearing references, while isReady answers recursively through the same child
 * slots. readValue decodes a tagged stream in which each value is inline, null or a back-reference
 * into value tables; inline values are stored in this object's table at cursor so later references
 * can find them. The byte and int readers pull from a chunked InputStream, from an in-memory byte
 * buffer advanced by state, or from a delegate in slots[2]. measureText sums glyph widths and
 * kerning pairs taken from a kind-101 header that readValue builds.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class Widget {

    public static int nextId = 1;
    /**
     * Selects the branch taken by every kind-dependent method; a kind value not listed in a switch
     * falls to that switch's default.
     */
    public short kind;
    /**
     * Meaning depends on kind: kind 186 keeps a state here whose low byte 0 or 6 ends its link
     * (see hasLink and isReady), a kind-101 header keeps its pair count here, and each pair
     * entry's value is added as a kerning amount in measureText.
     */
    public short dirty;
    public static boolean enabled = true;
    /**
     * Untyped storage; which index holds a child, an array or a buffer depends entirely on kind,
     * so every cast in this class assumes the layout of the kind being handled.
     */
    public Object[] slots;
    /**
     * Read position into the in-memory buffer in slots[1]; readInt's default branch and kind 26's
     * readByte advance it.
     */
    public int state;
    /**
     * Number of values this object contributes to back-reference lookups; readValue steps past a
     * table of this size before trying the next one.
     */
    public int size;
    /**
     * In readValue, the next free index of the value table in slots[5]; in readByte's default
     * branch, the number of bytes taken so far, compared with index to decide when to open the
     * next chunk.
     */
    public int cursor;
    /**
     * Bound paired with cursor: the byte count that triggers a move to the next chunk in readByte,
     * and the number of valid entries in slots[5] for back-references in readValue.
     */
    public int index;
    /**
     * Number of leading entries of slots[3] searched for back-referenced values before this
     * object's own table.
     */
    public int index2;
    /**
     * Chunk number passed to open when readByte moves on, or the length of the kind-26 buffer set
     * by the constructor.
     */
    public int count;
    public short width;
    /**
     * Non-zero makes the default branch of isReady also wait for the settings panel to finish.
     */
    public short height;
    public short flag;
    public short mode;
    public static int[] tempInts = new int[2];

    /**
     * Releases what this object holds according to its kind; where a child is owned it is reset,
     * destroyed or passed to releaseTree before the reference is cleared, since clearing first
     * would lose the only handle to it. Kinds without a case fall to dispatchEvent(null).
     */
    private void reset() {
        switch (kind) {
            case 0:
                // Zeroes the short array but keeps it in slot 5; with slot 2 also cleared below,
                // isReady for kind 0 returns false afterwards until a value or a child is set
                // again.
                for (int i = 0; i < ((short[]) slots[5]).length; i++) {
                    ((short[]) slots[5])[i] = 0;
                }
                if (slots[2] != null) {
                    releaseTree((Widget) slots[2]);
                    slots[2] = null;
                }
                return;

            case 4:
                slots[14] = null;
                slots[11] = null;
                releaseAll();
                return;

            case 5:
            case 51:
                return;

            case 7:
                if (slots[14] != null) {
                    // Both checks run while slot 14 is still intact, before it is taken out of its
                    // list, reset and sent dispatchEvent(null) below.
                    if (((Widget) slots[14]).isReady() && ((Widget) slots[13]).isComplete()) {
                        setSoundOn(false);
                    }
                    ((Widget) slots[14]).removeFromList();
                    ((Widget) slots[14]).reset();
                    ((Widget) slots[14]).dispatchEvent(null);
                }
                releaseTarget();
                if (slots[11] != null) {
                    removeChild((Widget) slots[11]);
                    ((Widget) slots[11]).destroy();
                    slots[11] = null;
                }
                releaseOverlay();
                ((Widget) slots[16]).destroy();
                releaseTemp();
                ((Widget) slots[12]).destroy();
                // Found through the main screen's slot 11 and then its slot 9; it is detached only
                // when this object has a slot-15 tree, and before that tree is released.
                Widget widget2 = (Widget) ((Widget) getMainScreen().slots[11]).slots[9];
                if (slots[15] != null) {
                    widget2.detachNode();
                    widget2.detachChild();
                    widget2.setFirst((Widget) null);
                    releaseTree((Widget) slots[15]);
                }
                releaseBuffers();
                return;

            case 18:
            case 172:
            case 181:
                slots[9] = null;
                resetState();
                return;

            case 23:
                ((Widget) slots[6]).reset();
                return;

            case 33:
            case 94:
            case 122:
            case 165:
                releaseBuffers();
                return;

            case 36:
                slots[10] = null;
                slots[6] = null;
                slots[11] = null;
                if (slots[12] != null) {
                    ((Widget) slots[12]).dispatchEvent(null);
                    slots[12] = null;
                }
                // Clears each entry but keeps the array itself in slot 8.
                for (int k1 = 0; k1 < ((Attribute[]) slots[8]).length; k1++) {
                    ((Attribute[]) slots[8])[k1] = null;
                }
                if (slots[7] != null) {
                    releaseTree((Widget) slots[7]);
                    slots[7] = null;
                }
                return;

            case 42:
            case 64:
            case 78:
                dropCurrent();
                return;

            case 47:
            case 88:
                slots[12] = null;
                dropCurrent();
                return;

            case 52:
            case 191:
                releaseBuffers();
                return;

            case 66:
                if (slots[11] != null) {
                    // Only the first getIntAt(1) entries are cleared, using that value as the fill
                    // count; it is then set to 0 to match the emptied list.
                    for (int j = 0; j < getIntAt(1); j++) {
                        ((Widget[]) slots[11])[j] = null;
                    }
                }
                slots[11] = null;
                setIntAt(1, 0);
                dropCurrent();
                return;

            case 71:
                slots[2] = null;
                slots[0] = null;
                for (int i = 0; i < ((Widget[]) slots[1]).length; i++) {
                    ((Widget[]) slots[1])[i] = null;
                }
                if (slots[3] != null) {
                    releaseTree((Widget) slots[3]);
                    slots[3] = null;
                }
                return;

            case 79:
                resetState();
                return;

            case 92:
                ((Widget) slots[0]).reset();
                slots[1] = null;
                return;

            case 99:
                if (slots[2] != null) {
                    ((Widget) slots[2]).reset();
                    slots[2] = null;
                }
                slots[1] = null;
                slots[7] = null;
                slots[4] = null;
                slots[5] = null;
                slots[6] = null;
                if (slots[3] != null) {
                    releaseTree((Widget) slots[3]);
                    slots[3] = null;
                }
                return;

            case 100:
                Widget widget1 = (Widget) slots[2];
                // Clears fixed counts, five entries of the child's slot-1 array and four of its
                // slot-2 array, so those arrays must hold at least that many.
                for (int j3 = 0; j3 < 5; j3++) {
                    ((Widget[]) widget1.slots[1])[j3] = null;
                }
                widget1.slots[0] = null;
                for (int k3 = 0; k3 < 4; k3++) {
                    ((Widget[]) widget1.slots[2])[k3] = null;
                }
                releaseTree((Widget) slots[4]);
                slots[4] = null;
                return;

            case 102:
                slots[11] = null;
                releaseAll();
                return;

            case 105:
                dropCurrent();
                return;

            case 108:
                detachAll();
                dispatchEvent(null);
                return;

            case 120:
                Widget widget3 = getSettingsPanel();
                // The root is reset only when it is not also the toolbar's root as seen through
                // the settings panel's slot 8; a root shared this way is left untouched.
                boolean linked = widget3.slots[8] != null && widget3.slots[8] == getToolbar().getRoot();
                if (!linked) {
                    getRoot().reset();
                }
                return;

            case 131:
                // Slots 0 and 2 are parallel three-entry arrays: children in slot 0 are reset,
                // entries in slot 2 get dispatchEvent(null), and each entry is cleared after its
                // call.
                for (int i3 = 0; i3 < 3; i3++) {
                    Widget child = ((Widget[]) slots[0])[i3];
                    if (child != null) {
                        child.reset();
                        ((Widget[]) slots[0])[i3] = null;
                    }
                    Widget widget = ((Widget[]) slots[2])[i3];
                    if (widget != null) {
                        widget.dispatchEvent(null);
                        ((Widget[]) slots[2])[i3] = null;
                    }
                }
                return;

            case 134:
                slots[9] = null;
                slots[12] = null;
                // Stores -1 at int index 1, unlike kind 66, which sets the same index to 0.
                setIntAt(1, -1);
                // The first five entries of slot 11 are reset and the matching slot-17 entries
                // cleared with them; slots 17 and 16 are then cleared in full.
                for (int k = 0; k < 5; k++) {
                    if (((Widget[]) slots[11])[k] != null) {
                        ((Widget[]) slots[11])[k].reset();
                        ((Widget[]) slots[11])[k] = null;
                        ((Widget[]) slots[17])[k] = null;
                    }
                }
                for (int i1 = 0; i1 < ((Widget[]) slots[17]).length; i1++) {
                    ((Widget[]) slots[17])[i1] = null;
                }
                for (int j1 = 0; j1 < ((Widget[]) slots[16]).length; j1++) {
                    ((Widget[]) slots[16])[j1] = null;
                }
                dropCurrent();
                return;

            case 137:
                for (int j4 = 0; j4 < ((Widget[]) slots[0]).length; j4++) {
                    ((Widget[]) slots[0])[j4] = null;
                }
                if (slots[2] != null) {
                    releaseTree((Widget) slots[2]);
                }
                slots[2] = null;
                slots[3] = null;
                slots[1] = null;
                return;

            case 143:
                if (slots[2] != null) {
                    ((Widget) slots[2]).dispatchEvent(null);
                }
                slots[2] = null;
                slots[1] = null;
                if (slots[0] != null) {
                    releaseTree((Widget) slots[0]);
                    slots[0] = null;
                }
                return;

            // The objects in slots 28, 11 and 12 have their own references cleared before this
            // object drops them, and the children in slot 13 are reset before their entries go.
            case 145:
                ((Widget) slots[28]).setHoverChild(null);
                slots[28] = null;
                ((Widget) slots[11]).setSlot7(null);
                slots[11] = null;
                ((Widget) slots[12]).setSlot7(null);
                slots[12] = null;
                slots[32] = null;
                slots[34] = null;
                slots[24] = null;
                slots[33] = null;
                slots[36] = null;
                slots[23] = null;
                slots[15] = null;
                for (int l1 = 0; l1 < 4; l1++) {
                    if (((Widget[]) slots[13])[l1] != null) {
                        ((Widget[]) slots[13])[l1].reset();
                        ((Widget[]) slots[13])[l1] = null;
                    }
                }
                for (int i2 = 0; i2 < ((Widget[]) slots[37]).length; i2++) {
                    ((Widget[]) slots[37])[i2] = null;
                }
                for (int j2 = 0; j2 < ((Widget[]) slots[18]).length; j2++) {
                    ((Widget[]) slots[18])[j2] = null;
                }
                for (int k2 = 0; k2 < ((Widget[]) slots[17]).length; k2++) {
                    ((Widget[]) slots[17])[k2] = null;
                }
                for (int l2 = 0; l2 < ((Widget[]) slots[29]).length; l2++) {
                    ((Widget[]) slots[29])[l2] = null;
                }
                slots[25] = null;
                slots[26] = null;
                if (slots[30] != null) {
                    Widget widget = (Widget) slots[30];
                    // A kind-3 object is destroyed outright; any other kind is kept but emptied,
                    // with its slot 1 cleared and its count set to -1.
                    if (widget.kind != 3) {
                        widget.slots[1] = null;
                        widget.count = -1;
                    } else {
                        widget.destroy(false);
                    }
                    slots[30] = null;
                }
                slots[38] = null;
                slots[31] = null;
                if (slots[14] != null) {
                    ((Widget) slots[14]).attachNode(null);
                    slots[14] = null;
                }
                slots[16] = null;
                slots[35] = null;
                releaseTree((Widget) slots[20]);
                slots[20] = null;
                releaseTree((Widget) slots[19]);
                slots[19] = null;
                releaseAll();
                return;

            case 151:
                if (slots[0] != null) {
                    ((Widget) slots[0]).reset();
                    slots[0] = null;
                }
                return;

            case 164:
                slots[11] = null;
                slots[12] = null;
                releaseAll();
                return;

            case 169:
                ((Widget) slots[6]).reset();
                removeFromList();
                ((Widget) slots[10]).reset();
                ((Widget) slots[8]).reset();
                slots[13] = null;
                slots[12] = null;
                ((Widget) slots[7]).setOwner(null);
                slots[9] = null;
                if (slots[11] != null) {
                    releaseTree((Widget) slots[11]);
                    slots[11] = null;
                }
                return;

            case 170:
                for (int i = 0; i < ((Widget[]) slots[1]).length; i++) {
                    ((Widget[]) slots[1])[i] = null;
                }
                if (slots[2] != null) {
                    releaseTree((Widget) slots[2]);
                    slots[2] = null;
                }
                slots[0] = null;
                return;

            case 174:
                releaseAll();
                return;

            case 177:
                // Fixed ten-entry scan of slot 9, clearing the matching slot-16 entry alongside
                // each child that is reset.
                for (int l3 = 0; l3 < 10; l3++) {
                    if (((Widget[]) slots[9])[l3] != null) {
                        ((Widget[]) slots[9])[l3].reset();
                        ((Widget[]) slots[9])[l3] = null;
                        ((Widget[]) slots[16])[l3] = null;
                    }
                }
                if (slots[8] != null) {
                    ((Widget) slots[8]).reset();
                    slots[8] = null;
                    slots[8] = null;
                }
                for (int i4 = 0; i4 < ((Widget[]) slots[15]).length; i4++) {
                    ((Widget[]) slots[15])[i4] = null;
                }
                slots[7] = null;
                slots[11] = null;
                slots[12] = null;
                if (slots[10] != null) {
                    releaseTree((Widget) slots[10]);
                    slots[10] = null;
                }
                slots[14] = null;
                return;

            case 183:
                for (int i = 0; i < ((Widget[]) slots[11]).length; i++) {
                    ((Widget[]) slots[11])[i] = null;
                }
                releaseAll();
                return;

            case 186:
                // A linked kind-186 object (state neither 0 nor 6) is removed from the shared
                // global Vector and keeps slot 4; otherwise slot 4 is cleared. The state returns
                // to 0 on both paths, so hasLink is false afterwards.
                if (hasLink()) {
                    ((Vector) simcitymetropolis.Globals.slots[5]).removeElement(this);
                    dirty = 0;
                    return;
                }
                slots[4] = null;
                dirty = 0;
                return;

            case 192:
                dropCurrent();
                return;

            default:
                dispatchEvent(null);
                return;
        }
    }

    /**
     * Reports whether this object and the children its kind depends on are ready, recursing
     * through the same slots that reset releases. Where a case tests a slot for null, a missing
     * child makes the result false, except in kind 29, where missing children count as ready.
     */
    public final boolean isReady() {
        switch (kind) {
            case 0:
                // Ready when the first short is non-zero or, failing that, when the slot-2 child
                // exists and is ready; for example [0, ...] with no child gives false, while [3,
                // ...] gives true whatever the child's state.
                boolean hasValue = ((short[]) slots[5])[0] != 0;
                if (!hasValue && (slots[2] == null || !((Widget) slots[2]).isReady())) {
                    return false;
                }
                return true;

            case 4:
            case 102:
            case 164:
            case 174:
            case 183:
                return allChildrenDone();

            case 5:
            case 51:
            case 151:
            case 155:
                return true;

            case 7:
                // All five conditions must hold; slot 15 may be null, which gives false, while
                // slots 14, 12 and 13 are expected to be present.
                if (allReady()) {
                    Widget widget = (Widget) slots[15];
                    if (widget != null && widget.isReady() && ((Widget) slots[14]).isReady()
                            && ((Widget) slots[12]).hasActiveChild() && ((Widget) slots[13]).isComplete()) {
                        return true;
                    }
                }
                return false;

            case 23:
                return slots[6] != null && ((Widget) slots[6]).isReady();

            case 29:
                return (slots[1] == null || ((Widget) slots[1]).isReady())
                        && (slots[0] == null || ((Widget) slots[0]).isReady())
                        && (slots[3] == null || ((Widget) slots[3]).isReady())
                        && (slots[4] == null || ((Widget) slots[4]).isReady());

            case 33:
            case 52:
            case 94:
            case 122:
            case 165:
            case 191:
                return allReady();

            case 36:
                return slots[7] != null && ((Widget) slots[7]).isReady();

            case 71:
                return slots[3] != null && ((Widget) slots[3]).isReady();

            case 84:
                Widget widget3 = (Widget) slots[1];
                return widget3 != null && widget3.isReady();

            case 92:
                return ((Widget) slots[0]).isReady();

            case 99:
                return slots[3] != null && ((Widget) slots[3]).isReady();

            case 100:
                return slots[4] != null && ((Widget) slots[4]).isReady();

            case 112:
                Widget widget2 = (Widget) slots[1];
                return widget2 != null && widget2.isReady();

            case 119:
                Widget widget1 = (Widget) slots[0];
                return widget1 != null && widget1.isReady();

            case 120:
                return getRoot().isReady();

            case 137:
                return slots[2] != null && ((Widget) slots[2]).isReady();

            case 143:
                return slots[0] != null && ((Widget) slots[0]).isReady();

            case 145:
                return allChildrenDone() && slots[20] != null && ((Widget) slots[20]).isReady()
                        && slots[19] != null && ((Widget) slots[19]).isReady();

            case 169:
                return slots[6] != null && ((Widget) slots[6]).isReady() && ((Widget) slots[10]).isReady()
                        && ((Widget) slots[8]).isReady() && ((Widget) slots[11]).isReady();

            case 170:
                return slots[2] != null && ((Widget) slots[2]).isReady();

            case 177:
                return slots[10] != null && ((Widget) slots[10]).isReady();

            case 186:
                // Only state 6 counts, and the cast compares just the low byte, so a stored 262
                // (0x106) also counts as 6.
                return (byte) dirty == 6;

            default:
                // Requires allReady, plus a finished settings panel when height is non-zero.
                return allReady() && (height == 0 || getSettingsPanel().isFinished());
        }
    }

    /**
     * For kind 186 a link exists while the state's low byte is neither 0 nor 6, the two values
     * reset and isReady treat as ends; other kinds test slot 1.
     */
    private boolean hasLink() {
        switch (kind) {
            default:
                return slots[1] != null;

            case 186:
                return (byte) dirty != 6 && (byte) dirty != 0;
        }
    }

    /**
     * Reads one value from the stream. A leading 0 means an inline value of the given
     * (or, if readType is set, the next read) type, 1 means null, and larger numbers
     * refer back to values that were read before.
     */
    private Object readValue(byte byte0, boolean flag, boolean flag1) {
        Object obj;
        // Tag 0 means an inline value, 1 means null, and any other n is back-reference n - 2.
        short word0 = readShort();
        if (word0 == 0) {
            byte byte1 = byte0;
            // When flag is set the type byte comes from the stream and byte0 is ignored.
            if (flag) {
                byte1 = readByte();
            }
            // The table index is taken before decoding, so a value read nested inside (as case 8
            // does) gets a later index than its container.
            int i = cursor;
            cursor = i + 1;
            Object[] values = (Object[]) slots[5];
            Object value;
            Widget widget;
            Widget widget1;
            Attribute attribute;
            switch (byte1) {
                case -4:
                    value = new Short(readShort());
                    break;

                case -3:
                    value = new Byte(readByte());
                    break;

                case -2:
                    value = new Boolean(readBoolean());
                    break;

                case 6:
                    // Reads readShort() * 8 shorts, so a count of 3 gives 24.
                    value = readShorts(readShort() << 3);
                    break;

                case 10:
                    // Byte length comes from a full 32-bit int, unlike case 3.
                    value = readBytes(readInt());
                    break;

                case 20:
                    value = readShorts(readShort());
                    break;

                case 21:
                    value = new Integer(readInt());
                    break;

                case 8:
                    // Builds a kind-101 header: its short data arrives as a type-6 value, inline
                    // or referenced, then one int is read and not kept, then bytes 15, 16 and 0.
                    widget = new Widget(101);
                    widget.slots[2] = (short[]) readValue((byte) 6, false, false);
                    readInt();
                    ((byte[]) widget.slots[0])[15] = readByte();
                    ((byte[]) widget.slots[0])[16] = readByte();
                    ((byte[]) widget.slots[0])[0] = readByte();
                    // Byte 0 is a level: above 3 adds bytes 1 to 8, above 4 adds 9 to 12, above 5
                    // adds 13 and 14, so each level includes the earlier groups.
                    if (((byte[]) widget.slots[0])[0] > 3) {
                        ((byte[]) widget.slots[0])[1] = readByte();
                        ((byte[]) widget.slots[0])[2] = readByte();
                        ((byte[]) widget.slots[0])[3] = readByte();
                        ((byte[]) widget.slots[0])[4] = readByte();
                        ((byte[]) widget.slots[0])[5] = readByte();
                        ((byte[]) widget.slots[0])[6] = readByte();
                        ((byte[]) widget.slots[0])[7] = readByte();
                        ((byte[]) widget.slots[0])[8] = readByte();
                    }
                    if (((byte[]) widget.slots[0])[0] > 4) {
                        ((byte[]) widget.slots[0])[9] = readByte();
                        ((byte[]) widget.slots[0])[10] = readByte();
                        ((byte[]) widget.slots[0])[11] = readByte();
                        ((byte[]) widget.slots[0])[12] = readByte();
                    }
                    if (((byte[]) widget.slots[0])[0] > 5) {
                        ((byte[]) widget.slots[0])[13] = readByte();
                        ((byte[]) widget.slots[0])[14] = readByte();
                    }
                    if (((byte[]) widget.slots[0])[0] <= 3) {
                        // older headers: derive the missing metrics from byte 15
                        byte abyte0[] = (byte[]) widget.slots[0];
                        // Example: byte 15 = 12 and byte 16 = 2 give quarter 3, byte 5 = -3, byte
                        // 6 = 9 and byte 4 = 7. The shift is arithmetic, so a negative byte 15
                        // rounds toward minus infinity.
                        int quarter = ((byte[]) widget.slots[0])[15] >> 2;
                        abyte0[5] = (byte) -quarter;
                        ((byte[]) widget.slots[0])[6] = (byte) (((byte[]) widget.slots[0])[15] - quarter);
                        ((byte[]) widget.slots[0])[4] = (byte) (((byte[]) widget.slots[0])[6] - ((byte[]) widget.slots[0])[16]);
                    } else {
                        // Levels above 3 carry a pair table: its count goes in dirty and sizes
                        // slot 1, and each entry is read with type -89, which has no inline case
                        // below, so only a back-reference can supply a non-null entry.
                        widget.dirty = readShort();
                        widget.slots[1] = new Widget[widget.dirty];
                        for (int j1 = 0; j1 < widget.dirty; j1++) {
                            ((Widget[]) widget.slots[1])[j1] = (Widget) readValue((byte) -89, false, false);
                        }
                    }
                    value = widget;
                    break;

                case 1:
                    // Each of these kinds fills itself from this reader through loadState; the tag
                    // picks the kind, tag 1 giving kind 163, tag 2 kind 189, and so on.
                    widget1 = new Widget(163);
                    widget1.loadState(this);
                    value = widget1;
                    break;

                case 2:
                    widget1 = new Widget(189);
                    widget1.loadState(this);
                    value = widget1;
                    break;

                case 7:
                    widget1 = new Widget(90);
                    widget1.loadState(this);
                    value = widget1;
                    break;

                case 23:
                    widget1 = new Widget(107);
                    widget1.loadState(this);
                    value = widget1;
                    break;

                case 12:
                    widget1 = new Widget(11);
                    widget1.loadState(this);
                    value = widget1;
                    break;

                case 19:
                    widget1 = new Widget(91);
                    widget1.loadState(this);
                    value = widget1;
                    break;

                case 4:
                    attribute = new Attribute();
                    // Length is read first; the characters follow as variable-length shorts.
                    short word1 = readShort();
                    attribute.chars = null;
                    attribute.chars = readShorts(word1);
                    value = attribute;
                    break;

                case 9:
                    widget1 = new Widget(86);
                    widget1.loadState(this);
                    value = widget1;
                    break;

                case 13:
                    widget1 = new Widget(185);
                    widget1.loadState(this);
                    value = widget1;
                    break;

                case 17:
                    widget1 = new Widget(96);
                    widget1.loadState(this);
                    value = widget1;
                    break;

                case 14:
                    widget1 = new Widget(2);
                    widget1.loadState(this);
                    value = widget1;
                    break;

                case 22:
                    widget1 = new Widget(39);
                    widget1.loadState(this);
                    value = widget1;
                    break;

                case 15:
                    widget1 = new Widget(72);
                    widget1.loadState(this);
                    value = widget1;
                    break;

                case 18:
                    widget1 = new Widget(139);
                    widget1.loadState(this);
                    value = widget1;
                    break;

                case 5:
                    widget1 = new Widget(176);
                    widget1.loadState(this);
                    value = widget1;
                    break;

                case 11:
                    widget1 = new Widget(144);
                    widget1.loadState(this);
                    value = widget1;
                    break;

                case 16:
                    widget1 = new Widget(150);
                    widget1.loadState(this);
                    value = widget1;
                    break;

                case 3:
                    // Reads readShort() * 3 + 4 bytes, so a count of 2 reads 10.
                    value = readBytes(readShort() * 3 + 4);
                    break;

                default:
                    // Unknown tags yield null but still consume the table index taken above.
                    value = null;
                    break;
            }
            // Stored at the index reserved before decoding, so a later back-reference to that
            // index resolves to this value.
            values[i] = value;
            obj = value;
        } else if (word0 == 1) {
            obj = null;
        } else {
            // Offsets run through the first index2 tables of slots[3] in order, then this object's
            // own table. Example: tag 7 gives 5; with tables of size 3 and 4, 5 - 3 = 2 selects
            // entry 2 of the second table.
            word0 -= 2;
            int j = index2;
            for (int k = 0; k < j; k++) {
                Widget widget2 = ((Widget[]) slots[3])[k];
                // Null entries are skipped without consuming any of the offset.
                if (widget2 != null) {
                    if (word0 < widget2.size) {
                        return ((Object[]) widget2.slots[4])[word0];
                    }
                    word0 -= widget2.size;
                }
            }
            // An offset beyond index gives null rather than reading past the valid entries.
            obj = word0 < index ? ((Object[]) slots[5])[word0] : null;
        }
        return obj;
    }

    /**
     * Returns the next byte from the source the kind uses: kind 186 forwards to slots[2], kind 26
     * reads its in-memory buffer at state, and the default reads one byte at a time from a chunked
     * InputStream.
     */
    private byte readByte() {
        switch (kind) {
            default:
                // move on to the next chunk once this one is used up
                if (cursor >= index) {
                    close();
                    count++;
                    open(count);
                }
                // slots[1] serves as a one-byte buffer, and a read that returns 0 bytes is
                // repeated until a byte or end of stream arrives.
                byte abyte0[] = (byte[]) slots[1];
                int j;
                try {
                    while ((j = ((InputStream) slots[3]).read(abyte0, 0, 1)) < 1) {
                        if (j < 0) {
                            throw new IOException();
                        }
                    }
                } catch (Exception _ex) {
                }
                // Counted after the read, so the chunk check above sees how many bytes have been
                // taken.
                cursor++;
                return abyte0[0];

            case 186:
                return ((Widget) slots[2]).readByte();

            case 26:
                return ((byte[]) slots[1])[state++];
        }
    }

    /**
     * Reads a 32-bit big-endian int; the default branch decodes from the in-memory buffer at
     * state, so bytes 00 00 01 02 give 258.
     */
    private int readInt() {
        switch (kind) {
            default:
                byte abyte1[] = (byte[]) slots[1];
                int j = state;
                int k = (abyte1[j] & 0xff) << 24 | (abyte1[j + 1] & 0xff) << 16 | (abyte1[j + 2] & 0xff) << 8 | abyte1[j + 3] & 0xff;
                state += 4;
                return k;

            // Fills the first four bytes of slots[1] from the stream, then decodes them the same
            // big-endian way.
            case 188:
                byte abyte0[] = (byte[]) slots[1];
                readFully(abyte0, 0, 4);
                return (abyte0[0] & 0xff) << 24 | (abyte0[1] & 0xff) << 16 | (abyte0[2] & 0xff) << 8 | abyte0[3] & 0xff;

            case 26:
                // The first short becomes the high half; the second is masked so its sign does not
                // spread into the high bits, so 1 and -1 give 0x0001FFFF = 131071.
                return readRawShort() << 16 | readRawShort() & 0xffff;

            case 186:
                return ((Widget) slots[2]).readInt();
        }
    }

    /**
     * Any non-zero byte is true.
     */
    private boolean readBoolean() {
        return readByte() != 0;
    }

    private short readShort() {
        // Shorts are stored in the variable-length form that readVarInt decodes.
        return readVarInt();
    }

    private byte[] readBytes(int i) {
        // Raw bytes are read in full through the object in slots[2], not through this object's
        // readByte.
        Widget widget = (Widget) slots[2];
        byte abyte0[] = new byte[i];
        widget.readFully(abyte0, 0, i);
        return abyte0;
    }

    private short[] readShorts(int i) {
        // Each element is a separate variable-length value, so the byte length of the array varies
        // with the values.
        short aword0[] = new short[i];
        for (int j = 0; j < i; j++) {
            aword0[j] = readVarInt();
        }
        return aword0;
    }

    /**
     * Follows slots[1] until it reaches a kind-101 header, which sums its bytes 13 and 14 (read
     * from the stream only at a level above 5), or kind 93, which adds nothing.
     */
    private int getExtraHeight() {
        switch (kind) {
            case 101:
                return ((byte[]) slots[0])[13] + ((byte[]) slots[0])[14];

            case 93:
                return 0;

            default:
                return ((Widget) slots[1]).getExtraHeight();
        }
    }

    /**
     * Byte 16 of a kind-101 header, which readValue always reads; kind 39 looks through slots[1],
     * any other kind through slots[4].
     */
    private byte getBaseline() {
        switch (kind) {
            case 101:
                return ((byte[]) slots[0])[16];

            case 39:
                return ((Widget) slots[1]).getBaseline();

            default:
                return ((Widget) slots[4]).getBaseline();
        }
    }

    /**
     * Sums the widths of the characters of text from start on; a negative length means
     * up to the end. Trailing characters without a glyph are left out, and kerning pairs
     * are added when the font header supports them.
     */
    private int measureText(Attribute text, int start, int length, boolean flag) {
        int result;
        // A zero length returns 0 without touching the text or the slots.
        if (length == 0) {
            result = 0;
        } else {
            Widget font = (Widget) slots[1];
            Widget glyphs = (Widget) slots[0];
            int remaining = length;
            int total = 0;
            if (length < 0) {
                // A negative length measures from start to textLength of the chars, so -1 means
                // the rest of the text.
                remaining = textLength(text.chars) - start;
            }
            if (remaining > 0) {
                boolean first = true;
                short last;
                // Drops trailing characters that are 255, 10, or have no glyph (charIndex 65535);
                // remaining is checked above, so a character is read only while at least one is
                // left.
                do {
                    last = text.chars[start + remaining - 1];
                } while ((last == 255 || last == 10 || font.charIndex(last) == 65535) && --remaining > 0);
                int pos = start + 1;
                short next = text.chars[start];
                // Each pass measures one character plus its kerning to the next, so n characters
                // take n - 1 passes and the final width below. Example: "ab" adds the width of a
                // and the a-b pair, then the width of b with last set.
                while (remaining-- > 1) {
                    short current = next;
                    short following = text.chars[pos++];
                    next = following;
                    total += font.charWidth(glyphs, current, first, false, flag);
                    // Kerning applies only to headers above level 3, the ones readValue gives a
                    // pair table.
                    if (((byte[]) font.slots[0])[0] > 3) {
                        short mapped = font.mapChar(current, false);
                        // True on the last pass, when following is the final character.
                        boolean isLast = remaining == 1;
                        int pair = font.findPair(mapped, font.mapChar(following, isLast));
                        if (pair != -1) {
                            total += ((Widget[]) font.slots[1])[pair].dirty;
                        }
                    }
                    // Only the first measured character has first set; in a one-character string
                    // it gets both first and last.
                    first = false;
                }
                // remaining ends at 0 here unless trimming left nothing to measure.
                if (remaining == 0) {
                    total += font.charWidth(glyphs, next, first, true, flag);
                }
            }
            result = total;
        }
        return result;
    }

    /**
     * Width of one character from the slot-1 object and the slot-0 glyphs, with the final argument
     * fixed to true.
     */
    private int measureChar(short c, boolean first, boolean last) {
        return ((Widget) slots[1]).charWidth((Widget) slots[0], c, first, last, true);
    }

    /**
     * Builds either a kind-174 object filled by initList from i or, when j is 26, a kind-26 reader
     * over a new i-byte buffer in slots[1], which readByte reads at state; count keeps that
     * length.
     */
    private Widget(int i, int j) {
        if (j != 26) {
            // Kind 174 is released by reset through releaseAll and reports ready through
            // allChildrenDone.
            allocate((short) 174, 11, 4, 2, 0, 6, 0, -1);
            initList(i);
            return;
        }
        allocate((short) 26, 2, 0, -1, 0, 0, 0, -1);
        slots[1] = null;
        count = i;
        slots[1] = new byte[count];
    }
}
