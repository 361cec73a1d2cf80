/*
 * Widget is one general-purpose node type whose shape and behaviour are chosen by a numeric type
 * id rather than by subclasses. The int constructor switches on that id and calls allocate with a
 * per-type set of arguments. It then fills the untyped slots array with child widgets, typed
 * arrays, Vectors or Attribute objects, and sets some of the scalar fields. Later methods branch
 * on the kind field and cast slots entries back to the types the constructor stored, so each slot
 * index and its element type must stay in step between construction and use. Some cases link
 * children back to this widget or publish it into Registry.entries, and tempInts, buffer2 and
 * nextId are static, so every instance shares them.
 */
import java.util.Vector;

import simcitymetropolis.Registry;

public final class Widget {
    /**
     * Per-instance storage whose length and contents depend on the type id. Entries are read back
     * through casts, so an index must keep holding the type first written for it, or readers throw
     * ClassCastException. The constructor writes only elements of this array, never the field
     * itself.
     */
    public Object[] slots;
    /**
     * Static, so one value is shared by every instance; it starts at 1.
     */
    public static int nextId = 1;
    public int count;
    /**
     * Static two-element array shared by all instances rather than held per widget.
     */
    public static int[] tempInts = new int[2];
    public int state;
    public int index;
    public int index2;
    public int cursor;
    public int size;
    /**
     * Type code that isActive2, itemCount, update and resetHeight switch on to pick their branch.
     */
    public short kind;
    /**
     * Static eight-element array, likewise shared by all instances.
     */
    public static int[] buffer2 = new int[8];
    public short width;
    public short height;
    public short dirty;
    public short mode;
    public short flag;

            // Each type id sets up its own slot layout and child widgets.
            public Widget(int type) {
// Because the slots field itself is never assigned here, each case relies on allocate having
// created it before any index is written. In every case the highest slot index written stays below
// allocate's second argument: for example, 39 and slots[37] for type 145, 18 and slots[17] for
// type 177, and 1 and slots[0] for type 40.
switch (type) {
                    case 61: {
                        allocate((short)61, 4, 0, -1, 0, 0, 0, -1);
                        slots[2] = null;
                        slots[3] = null;
                        // The type 10 child is stored in slots[1] first, so the setParentLink call
                        // that follows finds it by reading that slot back.
                        Widget child = new Widget(10);
                        slots[1] = child;
                        ((Widget)slots[1]).setParentLink(this);
                        // slots[3] ends as a 13-element int array; the earlier null write to the
                        // same slot is overwritten here.
                        slots[3] = new int[13];
                        return;
                    }

                    case 30: {
                        allocate((short)30, 6, 0, -1, 0, -1, 0, -1);
                        slots[0] = null;
                        // slots[0] becomes a 300-entry Widget array whose entries all start null.
                        // Slots 1 to 5 then receive children of types 195, 124, 109, 147 and 98,
                        // in that order.
                        slots[0] = new Widget[300];
                        Widget child = new Widget(195);
                        slots[1] = child;
                        new Widget(168);
                        new Widget(199);
                        Widget child2 = new Widget(124);
                        slots[2] = child2;
                        Widget child3 = new Widget(109);
                        slots[3] = child3;
                        Widget child4 = new Widget(147);
                        slots[4] = child4;
                        new Widget(175);
                        Widget child5 = new Widget(98);
                        slots[5] = child5;
                        return;
                    }

                    case 54: {
                        allocate((short)54, 2, 0, -1, 0, -1, 0, -1);
                        slots[1] = null;
                        // flag is set to 255 before mode copies it, so mode also ends up 255;
                        // reversing the two steps would leave mode holding flag's earlier value.
                        this.flag = 255;
                        Widget child = new Widget(75);
                        slots[0] = child;
                        mode = this.flag;
                        // Registry.entries[4] points at this widget while slots[1] is still null,
                        // so code that reads that entry before the constructor returns sees no
                        // children array yet.
                        Registry.entries[4] = this;
                        Widget[] children = new Widget[1];
                        // The loop bound follows the array length, so only the size of 1 above
                        // decides how many type 40 widgets are built.
                        for (int idx = 0; idx < children.length; idx++) {
                            children[idx] = new Widget(40);
                        }
                        slots[1] = children;
                        return;
                    }

                    case 138: {
                        allocate((short)138, 10, 0, -1, 0, 0, 0, -1);
                        slots[9] = null;
                        this.flag = 0;
                        Widget child = new Widget(137);
                        slots[6] = child;
                        Widget child2 = new Widget(92);
                        slots[4] = child2;
                        dirty = 1;
                        // This child goes through the two-argument constructor with a null Widget
                        // and type 152, unlike the other children here, which use the int
                        // constructor.
                        Widget child3 = new Widget((Widget)null, 152);
                        slots[3] = child3;
                        Widget child4 = new Widget(10);
                        slots[5] = child4;
                        // state, cursor and mode are all set to -1 once the first four children
                        // exist, and before slots[9] and slots[1] are filled.
                        state = -1;
                        cursor = -1;
                        mode = -1;
                        slots[9] = new int[4];
                        Widget child5 = new Widget(17);
                        slots[1] = child5;
                        ((Widget)slots[5]).setParentLink(this);
                        return;
                    }

                    case 137:
                        allocate((short)137, 4, 0, -1, 0, -1, 0, -1);
                        slots[0] = null;
                        // slots[0] ends as a four-entry Widget array with every entry null.
                        slots[0] = new Widget[4];
                        return;

                    case 20: {
                        allocate((short)20, 6, 0, -1, 0, -1, 0, -1);
                        Widget child = new Widget(10);
                        slots[4] = child;
                        Widget child2 = new Widget(173);
                        slots[5] = child2;
                        ((Widget)slots[4]).setParentLink(this);
                        return;
                    }

                    case 173:
                        allocate((short)173, 2, 0, -1, 0, -1, 0, -1);
                        slots[0] = null;
                        slots[1] = null;
                        slots[0] = new Widget[8];
                        // Both arrays start with every entry null: eight entries in slots[0] and
                        // four in slots[1].
                        slots[1] = new Widget[4];
                        return;

                    case 145: {
                        allocate((short)145, 39, 4, 2, 0, 6, 0, -1);
                        // initList runs straight after allocate and before any slot is written, so
                        // the slot writes below land on top of whatever state it leaves.
                        initList(983070);
                        slots[37] = null;
                        slots[13] = null;
                        slots[18] = null;
                        slots[17] = null;
                        slots[29] = null;
                        slots[27] = null;
                        // Two separate type 151 children go into slots 11 and 12; each new call
                        // creates a distinct instance.
                        Widget child = new Widget(151);
                        slots[11] = child;
                        Widget child2 = new Widget(151);
                        slots[12] = child2;
                        slots[37] = new Widget[4];
                        slots[13] = new Widget[4];
                        slots[18] = new Widget[3];
                        slots[17] = new Widget[3];
                        slots[29] = new Widget[5];
                        // slots[27] holds Attribute objects, not Widgets, so readers must cast it
                        // to Attribute[].
                        slots[27] = new Attribute[12];
                        Widget child3 = new Widget(true, false);
                        slots[22] = child3;
                        // addChild2 is called with slots 22, 11 and 12, in that order, only after
                        // all three have been stored, so none of the casts passes a null.
                        // slots[28] is filled after these calls.
                        addChild2((Widget)slots[22]);
                        addChild2((Widget)slots[11]);
                        addChild2((Widget)slots[12]);
                        Widget child4 = new Widget(135);
                        slots[28] = child4;
                        return;
                    }

                    case 135:
                        allocate((short)135, 9, 7, 2, 0, 6, 0, -1);
                        // Type 135 uses the same allocate pattern as larger types, but its
                        // remaining setup is left entirely to initStore(true).
                        initStore(true);
                        return;

                    case 104: {
                        allocate((short)104, 7, 0, -1, 0, 0, 0, -1);
                        // Vector(0, 32) starts with no capacity and grows by 32 each time it
                        // fills: the first add raises capacity to 32, and the 33rd add raises it
                        // to 64.
                        Vector vector = new Vector<Object>(0, 32);
                        slots[5] = vector;
                        return;
                    }

                    case 50:
                        // Types 50 and 187 pass the same allocate arguments except the second, 11
                        // against 12; the extra slot holds the child that only type 187 creates.
                        allocate((short)50, 11, 9, 2, 0, 5, 0, -1);
                        initGame();
                        return;

                    case 186:
                        allocate((short)186, 6, 0, -1, 0, 0, 0, -1);
                        dirty = 0;
                        return;

                    case 187: {
                        allocate((short)187, 12, 9, 2, 0, 5, 0, -1);
                        initGame();
                        // The type 9 child is stored in slots[11] and runTask is called on it
                        // before registerSelf, so the child already exists and has run its task by
                        // the time this widget registers. update delegates to this same child for
                        // kind 187.
                        Widget child = new Widget(9);
                        slots[11] = child;
                        ((Widget)slots[11]).runTask();
                        registerSelf();
                        return;
                    }

                    case 9:
                        allocate((short)9, 16, 0, -1, 0, -1, 0, -1);
                        return;

                    case 139: {
                        allocate((short)139, 2, 0, -1, 0, 0, 0, -1);
                        // With state 65536, isActive2's kind 139 branch returns false while height
                        // is 0, and true once height is non-zero.
                        state = 65536;
                        count = 0;
                        Vector vector = new Vector<Object>(0, 32);
                        slots[1] = vector;
                        return;
                    }

                    // Four ids share this body. Cases 83, 159 and 74 further down repeat the same
                    // allocate(163, 4, 2, 2, ...) call plus markDirty, so all seven ids build the
                    // same state.
                    case 48:
                    case 108:
                    case 148:
                    case 163:
                        allocate((short)163, 4, 2, 2, 0, -1, 0, -1);
                        markDirty();
                        return;

                    case 72:
                        allocate((short)72, 7, 2, 2, 0, 4, 0, -1);
                        markDirty();
                        // slots[6] is filled after markDirty and holds a one-element int array.
                        slots[6] = new int[1];
                        return;

                    case 179:
                        allocate((short)179, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 0: {
                        allocate((short)0, 6, 0, -1, 0, 0, 0, -1);
                        slots[5] = null;
                        // slots[5] gets 14523 shorts, and slots[3] and slots[4] each get 454 ints,
                        // so both int arrays take indexes 0 to 453.
                        slots[5] = new short[14523];
                        slots[3] = new int[454];
                        slots[4] = new int[454];
                        // This widget is passed to the child before state, cursor, size, index and
                        // index2 receive the values below, so a child constructor that reads them
                        // sees their earlier values.
                        Widget child = new Widget(this, 59);
                        slots[1] = child;
                        state = -1;
                        cursor = -1;
                        size = -1;
                        index = -1;
                        index2 = 491535;
                        return;
                    }

                    case 153:
                        // Type 153 calls allocate with 194 and the same arguments as case 194. So
                        // do 29, 33, 94, 78, 122, 172, 191, 88, 192, 66, 18, 165, 52, 181, 7, 47,
                        // 57, 79, 141, 64, 134, 132, 42, 95, 129, 105 and 35, which gives them all
                        // identical setup.
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 29:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 190:
                        allocate((short)190, 2, 0, -1, 0, -1, 0, -1);
                        markDirty();
                        return;

                    case 33:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 97:
                        allocate((short)97, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 2: {
                        // After markDirty, entry 2 is passed 0, an Attribute is stored in
                        // slots[5], and entry 4 is passed 1, in that order.
                        allocate((short)2, 8, 6, 2, 0, 3, 0, -1);
                        markDirty();
                        setFlag(2, (short)0);
                        Attribute attr = new Attribute();
                        slots[5] = attr;
                        setFlag(4, (short)1);
                        return;
                    }

                    case 37:
                        allocate((short)37, 6, 4, 2, 0, -1, 0, -1);
                        markDirty();
                        setFlag(1, (short)-1);
                        return;

                    case 94:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 78:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 122:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 172:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 191:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 88:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 192:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 66:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 18:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 165:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 52:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 194:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 181:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 7:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 47:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 57:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 79:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 141:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 64:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 134:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 132:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 42:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 95:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 129:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 105:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 38:
                        allocate((short)38, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 65:
                        allocate((short)65, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 157:
                        allocate((short)157, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 62:
                        allocate((short)62, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 99:
                        // Types 99, 51 and 143 call allocate with 5 and the same arguments as case
                        // 5.
                        allocate((short)5, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 110:
                        allocate((short)110, 8, 6, 2, 0, 6, 0, -1);
                        resetView();
                        return;

                    case 51:
                        allocate((short)5, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 136:
                        allocate((short)136, 6, 4, 2, 0, -1, 0, -1);
                        markDirty();
                        setFlag(1, (short)-1);
                        return;

                    case 13:
                        allocate((short)13, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 5:
                        allocate((short)5, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 34: {
                        allocate((short)34, 2, 0, -1, 0, -1, 0, -1);
                        Widget child = new Widget(85);
                        slots[1] = child;
                        // Element 0 of the Widget array in slot 1 of getSharedBackground's result
                        // is taken here. That slot must already hold a non-empty Widget[],
                        // otherwise the line throws NullPointerException, ClassCastException or
                        // ArrayIndexOutOfBoundsException.
                        Widget child2 = ((Widget[])getSharedBackground().slots[1])[0];
                        slots[0] = child2;
                        dirty = 1;
                        return;
                    }

                    case 149:
                        allocate((short)149, 6, 6, 2, 0, -1, 0, -1);
                        markDirty();
                        setFlag(1, (short)-1);
                        setFlag(5, (short)1);
                        return;

                    case 126:
                        allocate((short)126, 4, 0, -1, 0, -1, 0, -1);
                        slots[3] = null;
                        slots[1] = null;
                        slots[2] = null;
                        // slots[3] is an array of ten int-array rows, each null until the loop
                        // below fills it.
                        slots[3] = new int[10][];
                        slots[1] = new Widget[5];
                        slots[2] = new Widget[4];
                        // Each row gets its own one-element array, so the rows are distinct
                        // objects and can be written independently.
                        for (int idx = 0; idx < ((int[][])slots[3]).length; idx++) {
                            ((int[][])slots[3])[idx] = new int[1];
                        }
                        // Ids 0 to 4 and 6 receive setValue 100, while 5, 7, 8 and 9 receive 0.
                        // For idx 6 the range check fails but the idx == 6 test still selects 100,
                        // whereas idx 5 falls through to 0. The byte cast changes nothing here
                        // because idx only runs from 0 to 9.
                        for (int idx = 0; idx < 10; idx++) {
                            boolean check = false;
                            if ((byte)idx >= 0 && (byte)idx <= 4) {
                                check = true;
                            }
                            if (check != false || idx == 6) {
                                setValue((byte)idx, 100);
                            } else {
                                setValue((byte)idx, 0);
                            }
                        }
                        return;

                    case 167:
                        allocate((short)167, 1, 0, -1, 0, 0, 0, -1);
                        count = 0;
                        return;

                    case 67:
                        allocate((short)67, 2, 0, -1, 0, -1, 0, -1);
                        // mode 255 is what a type 40 parent sees in the child it stores in
                        // slots[0].
                        mode = 255;
                        return;

                    case 133:
                        allocate((short)133, 2, 0, -1, 0, 0, 0, -1);
                        slots[1] = null;
                        state = 14;
                        return;

                    case 41:
                        allocate((short)41, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 92: {
                        allocate((short)92, 2, 0, -1, 0, -1, 0, -1);
                        Widget child = new Widget(71);
                        slots[0] = child;
                        return;
                    }

                    case 71:
                        allocate((short)71, 4, 0, -1, 0, -1, 0, -1);
                        slots[1] = null;
                        slots[1] = new Widget[12];
                        return;

                    case 102:
                        // Types 102, 183, 4 and 174 repeat case 10's body exactly: allocate with
                        // 10, markDirty, then entry 1 set to -1.
                        allocate((short)10, 6, 4, 2, 0, -1, 0, -1);
                        markDirty();
                        setFlag(1, (short)-1);
                        return;

                    case 49:
                        allocate((short)49, 2, 0, -1, 0, 0, 0, -1);
                        slots[1] = null;
                        // count is set to -1 and slots[1] becomes a nine-element int array before
                        // any push. The five pushInt calls then run in the order 8, 7, 6, 4, 2.
                        count = -1;
                        slots[1] = new int[9];
                        pushInt(8);
                        pushInt(7);
                        pushInt(6);
                        pushInt(4);
                        pushInt(2);
                        return;

                    case 10:
                        allocate((short)10, 6, 4, 2, 0, -1, 0, -1);
                        markDirty();
                        setFlag(1, (short)-1);
                        return;

                    case 15:
                        allocate((short)15, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 118:
                        allocate((short)118, 3, 0, -1, 0, 0, 0, -1);
                        initHud();
                        count = 1114146;
                        return;

                    case 162:
                        allocate((short)162, 3, 0, -1, 0, 0, 0, -1);
                        initHud();
                        return;

                    case 43:
                        allocate((short)43, 2, 0, -1, 0, 0, 0, -1);
                        slots[1] = null;
                        state = 14;
                        return;

                    case 58:
                        allocate((short)58, 2, 0, -1, 0, 0, 0, -1);
                        slots[1] = null;
                        state = 14;
                        return;

                    case 183:
                        allocate((short)10, 6, 4, 2, 0, -1, 0, -1);
                        markDirty();
                        setFlag(1, (short)-1);
                        return;

                    case 40: {
                        allocate((short)40, 1, 0, -1, 0, -1, 0, -1);
                        // isActive2 for kind 40 delegates to whatever sits in slots[0], which is
                        // this type 67 child right after construction.
                        Widget child = new Widget(67);
                        slots[0] = child;
                        return;
                    }

                    case 44:
                    case 188:
                        // Types 44 and 188 share this body; case 55 below calls allocate with 44
                        // and the same arguments.
                        allocate((short)44, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 146:
                        allocate((short)146, 1, 0, -1, 0, -1, 0, -1);
                        return;

                    case 27:
                        allocate((short)27, 1, 0, -1, 0, 0, 0, -1);
                        return;

                    case 70:
                        allocate((short)70, 1, 0, -1, 0, -1, 0, -1);
                        clearParent();
                        return;

                    case 176:
                        allocate((short)176, 2, 0, -1, 0, -1, 0, -1);
                        return;

                    case 90: {
                        allocate((short)90, 1, 0, -1, 0, -1, 0, -1);
                        Widget child = new Widget(63);
                        slots[0] = child;
                        return;
                    }

                    case 89:
                        allocate((short)89, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 189:
                        allocate((short)189, 2, 0, -1, 0, -1, 0, -1);
                        clearParent();
                        return;

                    case 56:
                        allocate((short)56, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 83:
                        allocate((short)163, 4, 2, 2, 0, -1, 0, -1);
                        markDirty();
                        return;

                    case 123:
                        allocate((short)123, 2, 0, -1, 0, -1, 0, -1);
                        return;

                    case 87:
                        allocate((short)87, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 84: {
                        allocate((short)84, 5, 0, -1, 0, 0, 0, -1);
                        slots[3] = null;
                        slots[4] = null;
                        index = 0;
                        Attribute attr = new Attribute();
                        slots[2] = attr;
                        return;
                    }

                    case 119:
                        allocate((short)119, 1, 0, -1, 0, -1, 0, -1);
                        return;

                    case 170: {
                        allocate((short)170, 3, 0, -1, 0, -1, 0, -1);
                        slots[1] = null;
                        // The array length is read from getDefaultSize2 on every construction; a
                        // negative result makes the allocation throw NegativeArraySizeException.
                        Widget[] children = new Widget[getDefaultSize2()];
                        slots[1] = children;
                        return;
                    }

                    case 106:
                        allocate((short)106, 2, 0, -1, 0, 0, 0, -1);
                        slots[1] = null;
                        state = 14;
                        return;

                    case 184: {
                        allocate((short)184, 4, 0, -1, 0, -1, 0, -1);
                        // Attributes built from fixed strings go into slots 1, 3, 2 and 0, in that
                        // order. The one built two lines later is not kept in any slot.
                        Attribute attr = new Attribute(fromString("static"));
                        slots[1] = attr;
                        Attribute attr2 = new Attribute(fromString("wap"));
                        slots[3] = attr2;
                        Attribute attr3 = new Attribute(fromString("wapstatic"));
                        slots[2] = attr3;
                        new Attribute(fromString(""));
                        Attribute attr4 = new Attribute(fromString("NULL"));
                        slots[0] = attr4;
                        return;
                    }

                    case 180:
                        allocate((short)180, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 159:
                        allocate((short)163, 4, 2, 2, 0, -1, 0, -1);
                        markDirty();
                        return;

                    case 12:
                        allocate((short)12, 1, 0, -1, 0, -1, 0, -1);
                        return;

                    case 155:
                        allocate((short)155, 2, 0, -1, 0, 0, 0, -1);
                        // flag becomes -1, which is non-zero, so isActive2's default branch
                        // returns true for this widget while flag stays -1 and its kind selects no
                        // other branch.
                        mode = -1;
                        flag = -1;
                        count = 25000;
                        height = 1;
                        return;

                    case 93:
                        allocate((short)93, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 164: {
                        allocate((short)164, 14, 4, 2, 0, 6, 0, -1);
                        // Follows the type 145 pattern on a smaller scale: initList first, then
                        // the Widget(false, true) child is stored in slots[13] before addChild2
                        // reads it back.
                        initList(851994);
                        Widget child = new Widget(false, true);
                        slots[13] = child;
                        addChild2((Widget)slots[13]);
                        return;
                    }

                    case 75:
                        allocate((short)75, 3, 0, -1, 0, 0, 0, -1);
                        slots[1] = new Widget[1];
                        slots[2] = new int[1];
                        return;

                    case 116:
                        allocate((short)116, 3, 0, -1, 0, 0, 0, -1);
                        initBuffer();
                        return;

                    case 16:
                        allocate((short)16, 2, 0, -1, 0, 0, 0, -1);
                        slots[1] = null;
                        state = 14;
                        return;

                    case 60:
                        allocate((short)60, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 124:
                        allocate((short)124, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 115:
                        allocate((short)115, 2, 0, -1, 0, 1, 0, -1);
                        return;

                    case 46:
                        allocate((short)46, 1, 0, -1, 0, 0, 0, -1);
                        count = 2;
                        return;

                    case 131:
                        allocate((short)97, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 152:
                        // Type 152 calls allocate with 127 and then resetState3, just as case 127
                        // does, so both ids build the same state.
                        allocate((short)127, 1, 0, -1, 0, 0, 0, -1);
                        resetState3();
                        return;

                    case 182:
                        allocate((short)182, 3, 0, -1, 0, 0, 0, -1);
                        initHud();
                        // Unlike types 118 and 162, this case also sets state to -2 after initHud.
                        state = -2;
                        count = 1179684;
                        return;

                    case 127:
                        allocate((short)127, 1, 0, -1, 0, 0, 0, -1);
                        resetState3();
                        return;

                    case 193:
                        allocate((short)193, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 55:
                        allocate((short)44, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 147:
                        allocate((short)147, 0, 0, -1, 0, -1, 0, -1);
                        dirty = 4;
                        return;

                    case 199:
                        allocate((short)199, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 107:
                        allocate((short)107, 2, 0, -1, 0, -1, 0, -1);
                        clearParent();
                        return;

                    case 98:
                        allocate((short)98, 3, 0, -1, 0, 0, 0, -1);
                        return;

                    case 111:
                        allocate((short)111, 3, 0, -1, 0, 0, 0, -1);
                        return;

                    case 86:
                        allocate((short)86, 2, 0, -1, 0, 0, 0, -1);
                        slots[1] = null;
                        count = 32;
                        return;

                    case 36:
                        allocate((short)36, 13, 4, 2, 0, -1, 0, -1);
                        markDirty();
                        setFlag(1, (short)-1);
                        slots[8] = null;
                        slots[8] = new Attribute[12];
                        return;

                    case 169:
                        // Type 169 calls allocate with 23 and then initMenu, exactly like case 23.
                        allocate((short)23, 7, 4, 2, 0, -1, 0, -1);
                        initMenu();
                        return;

                    case 17:
                        allocate((short)17, 2, 0, -1, 0, 0, 0, -1);
                        slots[1] = null;
                        count = 32;
                        return;

                    case 150:
                        // Entry 4 is passed 1 and later 0; the second call comes after cursor and
                        // size are set to -1 and entry 8 is set to 1, so the last value passed for
                        // entry 4 is 0.
                        allocate((short)150, 10, 9, 2, 0, 5, 0, -1);
                        markDirty();
                        setFlag(1, (short)-1);
                        setFlag(4, (short)1);
                        cursor = -1;
                        size = -1;
                        setFlag(8, (short)1);
                        setFlag(4, (short)0);
                        return;

                    case 130:
                        allocate((short)130, 2, 0, -1, 0, 0, 0, -1);
                        count = -1;
                        return;

                    case 69:
                        allocate((short)69, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 4:
                        allocate((short)10, 6, 4, 2, 0, -1, 0, -1);
                        markDirty();
                        setFlag(1, (short)-1);
                        return;

                    case 96:
                        allocate((short)96, 10, 7, 2, 0, 5, 0, -1);
                        markDirty();
                        setFlag(1, (short)-1);
                        setFlag(4, (short)1);
                        return;

                    case 112:
                        allocate((short)112, 2, 0, -1, 0, 0, 0, -1);
                        count = 43;
                        return;

                    case 142: {
                        allocate((short)142, 2, 0, -1, 0, -1, 0, -1);
                        slots[1] = null;
                        // The result of indexOf on a fresh Attribute, given the key of
                        // fromString("gamelib"), becomes the first argument of the two-argument
                        // constructor, with 1 as the second.
                        Widget child = new Widget(new Attribute().indexOf(fromString("gamelib").key), 1);
                        slots[0] = child;
                        slots[1] = new Widget[43];
                        return;
                    }

                    case 177:
                        // The three null writes are followed by new Widget arrays of 9, 10, 10 and
                        // 3 entries; setFlag(4, 1) is called between the first and second of
                        // those.
                        allocate((short)177, 18, 5, 2, 0, 6, 0, -1);
                        markDirty();
                        setFlag(1, (short)-1);
                        slots[17] = null;
                        slots[15] = null;
                        slots[9] = null;
                        slots[16] = null;
                        slots[15] = new Widget[9];
                        setFlag(4, (short)1);
                        slots[9] = new Widget[10];
                        slots[16] = new Widget[10];
                        slots[17] = new Widget[3];
                        return;

                    case 185:
                        allocate((short)185, 6, 9, 2, 0, -1, 0, -1);
                        markDirty();
                        setFlag(1, (short)-1);
                        setFlag(8, (short)-1);
                        return;

                    case 63: {
                        allocate((short)63, 3, 0, -1, 0, -1, 0, -1);
                        String string = new String();
                        slots[1] = string;
                        slots[0] = null;
                        return;
                    }

                    case 21:
                        allocate((short)21, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 143:
                        allocate((short)5, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 85:
                        allocate((short)85, 3, 0, -1, 0, -1, 0, -1);
                        return;

                    case 3:
                        // Type 3 calls allocate with 130 and sets count to -1, repeating case
                        // 130's body.
                        allocate((short)130, 2, 0, -1, 0, 0, 0, -1);
                        count = -1;
                        return;

                    case 101:
                        allocate((short)101, 3, 0, -1, 0, -1, 0, -1);
                        // slots[0] becomes a 17-byte array that the loop then writes with zeros,
                        // one index at a time, from 0 to 16.
                        slots[0] = new byte[17];
                        slots[1] = null;
                        for (int idx = 0; idx < ((byte[])slots[0]).length; idx++) {
                            ((byte[])slots[0])[idx] = 0;
                        }
                        return;

                    case 23:
                        allocate((short)23, 7, 4, 2, 0, -1, 0, -1);
                        initMenu();
                        return;

                    case 28:
                        allocate((short)28, 2, 0, -1, 0, -1, 0, -1);
                        return;

                    case 11:
                        allocate((short)11, 3, 0, -1, 0, -1, 0, -1);
                        markDirty();
                        // slots[2] is filled after markDirty and holds three shorts.
                        slots[2] = new short[3];
                        return;

                    case 19:
                        allocate((short)19, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 80:
                        allocate((short)80, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 168:
                        allocate((short)168, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 171:
                        allocate((short)171, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 175:
                        allocate((short)175, 0, 0, -1, 0, -1, 0, -1);
                        height = 3;
                        dirty = 3;
                        return;

                    case 158:
                        allocate((short)158, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 91:
                        allocate((short)91, 4, 0, -1, 0, 0, 0, -1);
                        initBuffer();
                        return;

                    case 125:
                        allocate((short)125, 1, 0, -1, 0, -1, 0, -1);
                        return;

                    case 74:
                        allocate((short)163, 4, 2, 2, 0, -1, 0, -1);
                        markDirty();
                        return;

                    case 174:
                        allocate((short)10, 6, 4, 2, 0, -1, 0, -1);
                        markDirty();
                        setFlag(1, (short)-1);
                        return;

                    case 154:
                        allocate((short)154, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 121:
                        allocate((short)121, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 151:
                        allocate((short)151, 2, 0, -1, 0, -1, 0, -1);
                        return;

                    case 109:
                        allocate((short)109, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 144:
                        allocate((short)144, 5, 4, 2, 0, -1, 0, -1);
                        markDirty();
                        setFlag(1, (short)-1);
                        return;

                    case 31:
                        allocate((short)31, 2, 0, -1, 0, 1, 0, -1);
                        return;

                    case 81:
                        allocate((short)81, 2, 0, -1, 0, 0, 0, -1);
                        slots[1] = new Widget[5];
                        return;

                    case 103:
                        allocate((short)103, 4, 0, -1, 0, 0, 0, -1);
                        // initHud runs before slots[3], cursor and count are set, so those three
                        // writes land on top of whatever it leaves.
                        initHud();
                        slots[3] = null;
                        cursor = -1;
                        count = 1146915;
                        slots[3] = new int[5];
                        return;

                    case 35:
                        allocate((short)194, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 195:
                        allocate((short)195, 0, 0, -1, 0, -1, 0, -1);
                        return;

                    case 39:
                        allocate((short)39, 2, 0, -1, 0, -1, 0, -1);
                        return;

                    default:
                        // Ids with no case of their own call allocate with 200, then get the same
                        // body as types 133, 43, 58, 16 and 106: slots[1] set to null and state
                        // set to 14.
                        allocate((short)200, 2, 0, -1, 0, 0, 0, -1);
                        slots[1] = null;
                        state = 14;
                        return;
                }
    }

            /**
             * For kind 3, setCode(-1) is called and height is left unchanged; for every other
             * kind, height is set to 0 directly.
             */
            private void resetHeight() {
if (kind != 3) {
                    height = 0;
                } else {
                    setCode(-1);
                }
    }

            /**
             * For kind 40 the answer comes from the child in slots[0]. For kind 139 the result is
             * false only when height is 0 and state is non-zero: height 0 with state 65536 gives
             * false, height 0 with state 0 gives true, and any non-zero height gives true. Every
             * other kind reads flag.
             */
            public final boolean isActive2() {
switch (kind) {
                        case 40:
                            return ((Widget)slots[0]).isActive2();

                        case 139:
                            if (height == 0 && state != 0)
                                return false;
                            else
                                return true;

                        default:
                            // The read of flag sits between acquireLock and releaseLock, and the
                            // copy is tested only after the release; any non-zero value, such as
                            // 255 or -1, yields true.
                            acquireLock();
                            short res = flag;
                            releaseLock();
                            return res != 0;
                    }
    }

            /**
             * Returns a count whose source depends on kind; null arrays count as 0 instead of
             * throwing.
             */
            private int itemCount() {
switch (kind) {
                        case 25:
                            // width is narrowed to a byte before the call, so values above 127
                            // wrap: a width of 200 is passed as -56.
                            return ((Widget)slots[1]).getLevel((byte)width);

                        case 17:
                            // For kind 17, slots[1] must be null or a byte[]; it reads as 0 while
                            // null, which is how constructor case 17 leaves it.
                            return ((byte[])slots[1]) == null ? 0 : ((byte[])slots[1]).length;

                        case 26:
                            return count;

                        default:
                            // For all other kinds, slots[1] must be null or an int[]. Any other
                            // stored type, such as the Vector that constructor case 139 places
                            // there, makes this cast throw ClassCastException.
                            return ((int[])slots[1]) == null ? 0 : ((int[])slots[1]).length;
                    }
    }

            private void update() {
// Outside kind 187, slots[3] must be a Widget array with element 0 set, and slots[15] must hold a
// Widget. slots[15] is reset before the new child is built from it, so the replacement in slots[6]
// is created around the already-reset widget. Kind 187 instead delegates to the child it created
// in slots[11].
if (kind != 187) {
                    ((Widget[])slots[3])[0].resetAll();
                    ((Widget)slots[15]).reset(false);
                    slots[6] = null;
                    Widget child = new Widget((Widget)slots[15], 29);
                    slots[6] = child;
                } else {
                    ((Widget)slots[11]).update();
                }
    }
}
