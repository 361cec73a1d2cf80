/*
 * Builds configured nodes. The single constructor maps an integer kind to a layout and passes that
 * layout code and three counts to Actions.init. It then fills chosen slots, shortValues and
 * counters with fresh arrays, child nodes, data blocks, vectors or starting values. Many kinds
 * share a layout, so several case labels reach the same code, and a kind with no label gets layout
 * 190. Some layouts build more Node2 objects recursively, or attach and link them through Engine
 * and Actions. Others write into different nodes, such as the current node or the root node, so
 * those must already be set up.
 */
import java.util.Vector;

public class Node2 
{
    /**
     * Integer state per node. Every index a case writes here stays below the fourth init argument;
     * for example, kind 78 passes 10 and writes up to counters[9].
     */
    public int[] counters;
    /**
     * Written here only by kinds 0-free layouts 30, 87, 109, 118 and 125; every other kind keeps
     * whatever init leaves.
     */
    public short mode;
    public short active;
    /**
     * Short state per node. Every index a case writes stays below the third init argument; for
     * example, kind 178 passes 12 and writes shortValues[11].
     */
    public short[] shortValues;
    /**
     * Mixed-type storage holding arrays, child nodes, data blocks, vectors or strings, depending
     * on the kind. Readers must cast to the type the building case stored, as kind 118 does with
     * the Panel array in slot 1. Every index written stays below the second init argument.
     */
    public Object[] slots;
    /**
     * No case of the constructor assigns this field.
     */
    public short state;

    // Builds a node of the given kind: each kind selects its layout and fills its initial slots.
    public Node2(int kind)
    {
		// Every block ends in return, so no label falls into the next block. Grouped labels share
		// one layout, and the code passed to init can differ from the label: 1, 52 and 60 all
		// build layout 12, and 182 builds layout 51.
		switch(kind) {
		case 60:
		case 52:
		case 1:
		case 12:
			{
				Actions.init(((short)12), 0, 0, 0, this);
				return;
			}
		case 0:
		case 149:
			{
				Actions.init(((short)0), 1, 0, 1, this);
				// Kinds 0 and 149 start their only counter at -1 instead of leaving it to init.
				this.counters[0] = -1;
				return;
			}
		case 11:
			{
				Actions.init(((short)11), 5, 5, 1, this);
				Engine.reserve(this);
				// A one-element int array, so any holder of the array sees later changes to its
				// single value.
				slots[4] = new int[1];
				return;
			}
		case 55:
		case 40:
		case 107:
		case 59:
		case 5:
		case 128:
		case 165:
		case 122:
		case 44:
		case 139:
		case 42:
		case 170:
		case 27:
		case 173:
		case 50:
		case 115:
		case 168:
		case 51:
		case 93:
		case 46:
		case 66:
		case 152:
		case 154:
		case 161:
		case 58:
		case 102:
		case 123:
		case 2:
			{
				// All these labels build layout 51, the same layout kind 182 uses.
				Actions.init(((short)51), 0, 0, 0, this);
				return;
			}
		case 131:
			{
				Actions.init(((short)131), 2, 1, 1, this);
				Engine.setup(this);
				return;
			}
		case 133:
			{
				Actions.init(((short)133), 3, 1, 1, this);
				Engine.setup(this);
				return;
			}
		case 33:
		case 164:
		case 110:
		case 74:
		case 140:
		case 83:
		case 38:
			{
				// Seven labels share layout 74, with three slots and five shortValues reserved
				// through Engine.
				Actions.init(((short)74), 3, 5, 0, this);
				Engine.reserve(this);
				return;
			}
		case 137:
			{
				Actions.init(((short)137), 0, 0, 1, this);
				this.counters[0] = 2;
				return;
			}
		case 16:
			{
				Actions.init(((short)16), 2, 0, 1, this);
				slots[1] = null;
				this.counters[0] = 2719827;
				// Kind 16 loads a library node from the gamelib resource through a two-argument
				// constructor, then gives the current node a child chosen by the engine's current
				// kind.
				DataBlock dataBlock = new DataBlock(3);
				Node2 libraryNode = new Node2(Engine.loadSprite(
					Actions.open("gamelib"), dataBlock), 187);
				slots[0] = libraryNode;
				slots[1] = new Node2[224];
				Node2 node1;
				Node2 node;
				// Maps the current kind to a child kind: 6 gives 156, 9 gives 181, 5 gives 114, 11
				// gives 64 and 7 gives 72. Any other value stores null.
				short currentKind = Engine.currentKind();
				node = Engine.currentNode();
				if (6 == currentKind)
					node1 = new Node2(156);
				else if (9 == currentKind)
					node1 = new Node2(181);
				else if (5 == currentKind)
					node1 = new Node2(114);
				else if (11 == currentKind)
					node1 = new Node2(64);
				else if (7 == currentKind)
					node1 = new Node2(72);
				else
					node1 = null;
				// Writes slot 9 of Engine.currentNode(), not this node, so that node must exist
				// and have at least ten slots. An unlisted current kind leaves the slot null.
				node.slots[9] = null;
				node.slots[9] = node1;
				return;
			}
		case 105:
		case 151:
		case 76:
		case 81:
		case 19:
		case 24:
		case 99:
		case 146:
		case 36:
		case 77:
			{
				// Ten labels share layout 105. reserve runs first, then shortValues[4] starts at
				// -1.
				Actions.init(((short)105), 5, 7, 0, this);
				Engine.reserve(this);
				this.shortValues[4] = -1;
				return;
			}
		case 91:
			{
				Actions.init(((short)91), 17, 8, 1, this);
				Engine.reserve(this);
				this.shortValues[4] = -1;
				slots[16] = null;
				slots[8] = null;
				slots[7] = null;
				slots[15] = null;
				// Kind 91 ends with node arrays of sizes 9, 10, 10 and 3 in slots 8, 7, 15 and 16.
				// shortValues[7] is set to 1 between the allocations.
				slots[8] = new Node2[9];
				this.shortValues[7] = 1;
				slots[7] = new Node2[10];
				slots[15] = new Node2[10];
				slots[16] = new Node2[3];
				return;
			}
		case 17:
			{
				Actions.init(((short)17), 2, 0, 1, this);
				// Slot 0 holds a one-node array and slot 1 a one-int array; both can be shared and
				// changed in place.
				slots[0] = new Node2[1];
				slots[1] = new int[1];
				return;
			}
		case 47:
			{
				Actions.init(((short)47), 0, 0, 0, this);
				return;
			}
		case 48:
			{
				Actions.init(((short)48), 0, 0, 0, this);
				return;
			}
		case 89:
			{
				Actions.init(((short)89), 1, 0, 3, this);
				// counters[1] starts at 65536 and counters[0] at 0; the third counter is left as
				// init sets it.
				this.counters[1] = 65536;
				this.counters[0] = 0;
				// The Vector starts with capacity 0 and grows 32 elements at a time.
				slots[0] = new Vector(0, 32);
				return;
			}
		case 109:
			{
				Actions.init(((short)109), 1, 0, 0, this);
				slots[0] = null;
				// Nine flags, all false, because a new boolean array starts that way.
				slots[0] = new boolean[9];
				this.active = ((short)0);
				this.mode = ((short)10);
				return;
			}
		case 45:
			{
				Actions.init(((short)45), 7, 11, 4, this);
				Actions.setActive(true, this);
				return;
			}
		case 134:
			{
				Actions.init(((short)134), 2, 0, 0, this);
				// Kind 31, built here, itself links a new kind-51 node, so building one kind-134
				// node creates three nodes.
				Node2 child = new Node2(31);
				slots[0] = child;
				return;
			}
		case 106:
		case 160:
		case 113:
			{
				Actions.init(((short)160), 0, 0, 0, this);
				return;
			}
		case 7:
			{
				Actions.init(((short)7), 18, 0, 0, this);
				return;
			}
		case 119:
		case 49:
			{
				Actions.init(((short)49), 6, 7, 0, this);
				Actions.prepare(this);
				return;
			}
		case 13:
			{
				Actions.init(((short)13), 1, 0, 0, this);
				return;
			}
		case 162:
			{
				Actions.init(((short)162), 0, 0, 0, this);
				return;
			}
		case 147:
			{
				Actions.init(((short)147), 0, 0, 1, this);
				return;
			}
		case 14:
			{
				Actions.init(((short)14), 2, 0, 1, this);
				slots[0] = null;
				slots[1] = null;
				slots[0] = new Node2[8];
				slots[1] = new Node2[4];
				return;
			}
		case 68:
			{
				Actions.init(((short)68), 0, 0, 1, this);
				this.counters[0] = 0;
				return;
			}
		case 144:
			{
				Actions.init(((short)144), 4, 0, 0, this);
				slots[3] = null;
				slots[1] = null;
				slots[2] = null;
				// Kind 144 stores a 12-by-2 int table in slot 3, filled row by row before setValue
				// runs over the same 12 indices.
				slots[3] = new int[12][];
				slots[1] = new DataBlock[5];
				slots[2] = new DataBlock[4];
				for (int o = 0; o < 12; o++) {
					((int[][]) slots[3])[o] = new int[2];
				}
				// Indices 0 to 4 and index 6 get 100, and the rest get 0. For example, o=3 gives
				// 100, o=6 gives 100 through the o != 6 test, and o=7 gives 0. Since o stays below
				// 12, the byte cast never goes negative, so only the upper bound decides inRange.
				for (int o = 0; o < 12; o++) {
					byte value = (byte) o;
					int inRange;
					if (value >= 0 && value <= 4)
						inRange = 1;
					else
						inRange = 0;
					if (inRange == 0 && o != 6)
						Actions.setValue((byte) o, 0, this);
					else
						Actions.setValue((byte) o, 100, this);
				}
				return;
			}
		case 25:
			{
				Actions.init(((short)25), 3, 0, 0, this);
				return;
			}
		case 100:
			{
				Actions.init(((short)100), 34, 8, 8, this);
                Actions.setCode(5144733, this);
				slots[17] = null;
				slots[32] = null;
				slots[24] = null;
				slots[33] = null;
				slots[20] = null;
				slots[19] = null;
				slots[29] = null;
				slots[18] = null;
				slots[28] = null;
				// Kind 100 allocates nine node or data-block arrays in slots 17 to 33 before
				// creating its children.
				slots[17] = new Node2[24];
				slots[32] = new Node2[24];
				slots[24] = new DataBlock[7];
				slots[33] = new Node2[12];
				slots[20] = new Node2[12];
				slots[19] = new Node2[8];
				slots[29] = new Node2[8];
				slots[18] = new Node2[8];
				slots[28] = new Node2[4];
				Node2 flagNode;
				// Slot 27 gets a node from the two-argument constructor. Slot 15 then gets a
				// kind-134 node, which is attached to this node; the attach call casts slot 15, so
				// that slot must be filled first.
				flagNode = new Node2(true, 45);
				slots[27] = flagNode;
				Node2 childNode;
				childNode = new Node2(134);
				slots[15] = childNode;
				Engine.attach(((Node2) slots[15]), this);
				return;
			}
		case 101:
			{
				Actions.init(((short)101), 12, 7, 2, this);
				Engine.setCode(4718736, this);
				// Kind 101 stores a node from the two-boolean constructor in slot 11, then
				// attaches it to this node.
				Node2 flagNode = new Node2(false, true);
				slots[11] = flagNode;
				Engine.attach(((Node2) slots[11]), this);
				return;
			}
		case 111:
			{
				Actions.init(((short)111), 4, 0, 0, this);
				DataBlock staticBlock;
				// Each named resource is opened and wrapped in a DataBlock with argument 3. The
				// results go into slots 1, 3, 2 and 0 in the order shown.
				staticBlock = new DataBlock(Actions.open("static"),
						3);
				slots[1] = staticBlock;
				DataBlock wapBlock;
				wapBlock = new DataBlock(Actions.open("wap"), 3);
				slots[3] = wapBlock;
				DataBlock wapStaticBlock;
				wapStaticBlock = new DataBlock(Actions.open("wapstatic"),
						3);
				slots[2] = wapStaticBlock;
				new DataBlock(Actions.open(""), 3);
				DataBlock nullBlock;
				nullBlock = new DataBlock(Actions.open("NULL"), 3);
				slots[0] = nullBlock;
				return;
			}
		case 143:
			{
				Actions.init(((short)143), 6, 9, 1, this);
				Engine.reserve(this);
				// Kind 143 reserves through Engine, starts shortValues[5] at 0 and shortValues[7]
				// at 1, and keeps a fresh data block in slot 2.
				this.shortValues[5] = 0;
				DataBlock dataBlock;
				dataBlock = new DataBlock(3);
				slots[2] = dataBlock;
				this.shortValues[7] = 1;
				return;
			}
		case 4:
			{
				Actions.init(((short)4), 4, 0, 6, this);
				slots[1] = null;
				slots[2] = null;
				// Kind 4 writes only counters[4] of its six counters and stores a new data block
				// in slot 0.
				this.counters[4] = 0;
				DataBlock dataBlock;
				dataBlock = new DataBlock(3);
				slots[0] = dataBlock;
				return;
			}
		case 6:
			{
				Actions.init(((short)6), 0, 0, 0, this);
				return;
			}
            // Although it sits mid-switch, this runs only for a kind with no label. Such nodes get
            // layout 190 with shortValues[1] set to 255.
            default:
                {
                    Actions.init(((short)190), 2, 2, 0, this);
                    this.shortValues[1] = 255;
                    return;
                }
		case 172:
			{
				Actions.init(((short)172), 1, 0, 2, this);
				slots[0] = null;
				// Kind 172 keeps a 27-int table in slot 0; kind 8 builds one of these as a child.
				slots[0] = new int[27];
				return;
			}
		case 175:
			{
				Actions.init(((short)175), 2, 2, 0, this);
				slots[1] = null;
				this.shortValues[0] = 255;
				Node2 child;
				child = new Node2(17);
				slots[0] = child;
				// Copies shortValues[0], so both entries end at 255.
				this.shortValues[1] = this.shortValues[0];
				// Registers this node in slot 3 of Actions.rootNode, which must already exist with
				// at least four slots.
				Actions.rootNode.slots[3] = this;
				Panel[] panels;
				panels = new Panel[1];
				// One Panel built with argument 0. Kind 118 later reads panels[0] from the current
				// node's slot 1.
				for (int o = 0; o < 1; o++)
					panels[o] = new Panel(0);
				slots[1] = panels;
				return;
			}
		case 141:
			{
				Actions.init(((short)141), 9, 11, 2, this);
				Actions.layout(this);
				return;
			}
		case 90:
			{
				Actions.init(((short)90), 1, 0, 1, this);
				// Five Task references, all null until filled elsewhere.
				slots[0] = new Task[5];
				return;
			}
		case 28:
			{
				Actions.init(((short)28), 0, 0, 0, this);
				return;
			}
		case 8:
			{
				Actions.init(((short)8), 6, 2, 4, this);
				this.shortValues[1] = -1;
				this.shortValues[0] = -1;
				// Kind 8 builds two Task2 objects and three child nodes (kinds 125, 78 and 172).
				// It then sets counters[0] to 25000 and active to 1.
				Task2 firstTask = new Task2(2);
				slots[1] = firstTask;
				Node2 headNode = new Node2(125);
				slots[0] = headNode;
				Task2 secondTask = new Task2(0);
				slots[2] = secondTask;
				Node2 settingsNode = new Node2(78);
				slots[5] = settingsNode;
				Node2 tableNode;
				tableNode = new Node2(172);
				slots[4] = tableNode;
				this.counters[0] = 25000;
				this.active = ((short)1);
				return;
			}
		case 130:
			{
				Actions.init(((short)130), 0, 0, 0, this);
				return;
			}
		case 155:
			{
				Actions.init(((short)155), 0, 0, 0, this);
				return;
			}
		case 20:
			{
				Actions.init(((short)20), 1, 0, 2, this);
				// counters[0] starts at 224 and active at 6.
				this.counters[0] = 224;
				this.active = ((short)6);
				return;
			}
		case 186:
			{
				Actions.init(((short)186), 0, 0, 0, this);
				return;
			}
		case 30:
			{
				Actions.init(((short)30), 5, 0, 6, this);
				this.mode = ((short)0);
				return;
			}
		case 163:
			{
				Actions.init(((short)163), 2, 3, 0, this);
				Engine.reserve(this);
				return;
			}
		case 117:
			{
				Actions.init(((short)117), 1, 0, 5, this);
				slots[0] = null;
				slots[0] = new int[3];
				// The four counters written and all three entries of the int array in slot 0 start
				// at -1; counters[2] is not written.
				this.counters[0] = -1;
				this.counters[4] = -1;
				this.counters[3] = -1;
				this.counters[1] = -1;
				for (int o = 0; o < 3; o++) {
					((int[]) slots[0])[o] = -1;
				}
				return;
			}
		case 171:
			{
				Actions.init(((short)171), 2, 0, 1, this);
				return;
			}
		case 63:
			{
				Actions.init(((short)63), 2, 0, 1, this);
				return;
			}
		case 179:
			{
				Actions.init(((short)179), 1, 0, 0, this);
				return;
			}
		case 104:
			{
				Actions.init(((short)104), 4, 7, 0, this);
				Engine.reserve(this);
				this.shortValues[4] = -1;
				return;
			}
		case 86:
			{
				Actions.init(((short)86), 5, 7, 0, this);
				Engine.reserve(this);
				this.shortValues[4] = -1;
				return;
			}
		case 87:
			{
				Actions.init(((short)87), 1, 0, 0, this);
				slots[0] = null;
				this.mode = ((short)6);
				this.active = ((short)2);
				{
					// Copies 5, 6, 7, 9 and 11 one by one into a new five-short array stored in
					// slot 0.
					short[] arr = {5, 6, 7,
							9, 11};
					slots[0] = new short[5];
					for (int i = 0; i < 5; i++) {
						((short[]) slots[0])[i] = arr[i];
					}
				}
				return;
			}
		case 178:
			{
				Actions.init(((short)178), 5, 12, 0, this);
				Engine.reserve(this);
				// Both reserved short entries, 4 and 11, start at -1.
				this.shortValues[4] = -1;
				this.shortValues[11] = -1;
				return;
			}
		case 96:
			{
				Actions.init(((short)96), 26, 8, 8, this);
                Actions.setCode(5177502, this);
				slots[17] = null;
				// Both children are stored before being attached, and the kind-88 node in slot 16
				// is attached before the kind-134 node in slot 15.
				Node2 childNode = new Node2(134);
				slots[15] = childNode;
				Node2 extraNode = new Node2(88);
				slots[16] = extraNode;
				Engine.attach(((Node2) slots[16]), this);
				Engine.attach(((Node2) slots[15]), this);
				return;
			}
		case 148:
			{
				Actions.init(((short)148), 8, 12, 4, this);
				Engine.reserve(this);
				this.shortValues[4] = -1;
				// shortValues[7] is set to 1 here and to 0 below, so it ends at 0. Both counters
				// written start at -1, and shortValues[11] ends at 1.
				this.shortValues[7] = 1;
				this.counters[2] = -1;
				this.counters[3] = -1;
				this.shortValues[11] = 1;
				this.shortValues[7] = 0;
				return;
			}
		case 57:
			{
				Actions.init(((short)57), 3, 0, 0, this);
				String str;
				// Slot 1 starts as an empty string and slot 0 as null.
				str = new String();
				slots[1] = str;
				slots[0] = null;
				return;
			}
		case 53:
			{
				Actions.init(((short)53), 9, 0, 2, this);
				slots[1] = null;
				// Kind 53 holds a 300-cell array plus seven Config objects in slots 2 to 8, built
				// with arguments 3, 5, 6, 7, 4, 0 and 2. It then puts a kind-15 child in slot 0.
				slots[1] = new Cell[300];
				Config config3;
				config3 = new Config(3);
				slots[2] = config3;
				Config config5;
				config5 = new Config(5);
				slots[3] = config5;
				Config config6;
				config6 = new Config(6);
				slots[4] = config6;
				Config config7;
				config7 = new Config(7);
				slots[5] = config7;
				Config config4;
				config4 = new Config(4);
				slots[6] = config4;
				Config config0;
				config0 = new Config(0);
				slots[7] = config0;
				Config config2;
				config2 = new Config(2);
				slots[8] = config2;
				Node2 child = new Node2(15);
				slots[0] = child;
				return;
			}
		case 54:
			{
				Actions.init(((short)54), 9, 3, 3, this);
				slots[8] = null;
				this.shortValues[1] = 0;
				// Kind 54 builds children of kinds 41, 97, 105 and 157. The link call comes last
				// because it casts slot 3, which must already hold the kind-105 node.
				Node2 layerNode = new Node2(41);
				slots[4] = layerNode;
				Node2 pairNode = new Node2(97);
				slots[2] = pairNode;
				this.active = ((short)1);
				Context context = new Context(null, 0);
				slots[6] = context;
				Node2 linkedNode = new Node2(105);
				slots[3] = linkedNode;
				this.counters[1] = -1;
				this.counters[2] = -1;
				this.shortValues[2] = -1;
				// Six ints in slot 8, which is cleared at the start of this case.
				slots[8] = new int[6];
				Node2 countNode = new Node2(157);
				slots[0] = countNode;
				Actions.link(this, (Node2) slots[3]);
				return;
			}
		case 56:
			{
				Actions.init(((short)56), 6, 9, 4, this);
				// Kind 56 gets six slots, nine shortValues and four counters, then has
				// Engine.clear run on it.
				Engine.clear(this);
				return;
			}
		case 88:
			{
				Actions.init(((short)88), 4, 0, 0, this);
				return;
			}
		case 61:
			{
				Actions.init(((short)61), 0, 0, 0, this);
				return;
			}
		case 142:
			{
				Actions.init(((short)142), 14, 7, 0, this);
				Engine.reserve(this);
				this.shortValues[4] = -1;
				slots[7] = null;
				// Twelve DataBlock references in slot 7, after reserve and the -1 start of
				// shortValues[4].
				slots[7] = new DataBlock[12];
				return;
			}
		case 9:
			{
				Actions.init(((short)9), 7, 0, 0, this);
				// Kind 9 starts disabled through Engine.setEnabled.
				Engine.setEnabled(false, this);
				return;
			}
		case 26:
			{
				Actions.init(((short)26), 0, 0, 0, this);
				return;
			}
			case 34:
		case 150:
			{
				Actions.init(((short)150), 0, 0, 0, this);
				return;
			}
		case 156:
			{
				Actions.init(((short)156), 0, 0, 0, this);
				return;
			}
		case 157:
			{
				Actions.init(((short)157), 1, 0, 2, this);
				slots[0] = null;
				// counters[0] starts at 32 with slot 0 null.
				this.counters[0] = 32;
				return;
			}
		case 114:
			{
				Actions.init(((short)114), 0, 0, 0, this);
				return;
			}
		case 94:
			{
				Actions.init(((short)94), 1, 0, 1, this);
				slots[0] = null;
				this.counters[0] = -1;
				slots[0] = new int[9];
				// Binds indices 8, 7, 6, 5, 4 and 2 in that order, skipping 3. This runs after
				// slot 0 gets nine ints and counters[0] starts at -1.
				Actions.bind(8, this);
				Actions.bind(7, this);
				Actions.bind(6, this);
				Actions.bind(5, this);
				Actions.bind(4, this);
				Actions.bind(2, this);
				return;
			}
		case 169:
			{
				Actions.init(((short)169), 6, 0, 1, this);
				// Kind 169 keeps a growable Vector in slot 4, with capacity 0 and growth of 32.
				slots[4] = new Vector(0, 32);
				return;
			}
		case 41:
			{
				Actions.init(((short)41), 4, 0, 0, this);
				slots[1] = null;
				// Nine Layer references in slot 1.
				slots[1] = new Layer[9];
				return;
			}
		case 80:
			{
				Actions.init(((short)80), 0, 0, 0, this);
				return;
			}
		case 184:
			{
				Actions.init(((short)184), 0, 0, 0, this);
				return;
			}
		case 112:
			{
				Actions.init(((short)112), 0, 0, 0, this);
				return;
			}
		case 62:
			{
				Actions.init(((short)62), 1, 0, 0, this);
				return;
			}
		case 166:
			{
				Actions.init(((short)166), 6, 0, 0, this);
				// The kind-105 node is stored in slot 4 before link reads it; a kind-14 node goes
				// in slot 5.
				Node2 linkedNode = new Node2(105);
				slots[4] = linkedNode;
				Node2 listNode = new Node2(14);
				slots[5] = listNode;
				Actions.link(this, (Node2) slots[4]);
				return;
			}
		case 120:
			{
				Actions.init(((short)120), 0, 0, 0, this);
				return;
			}
		case 182:
			{
				Actions.init(((short)51), 0, 0, 0, this);
				return;
			}
		case 84:
			{
				Actions.init(((short)84), 0, 0, 0, this);
				return;
			}
		case 15:
			{
				Actions.init(((short)15), 2, 0, 1, this);
				return;
			}
		case 116:
			{
				Actions.init(((short)116), 4, 0, 0, this);
				slots[3] = null;
				slots[0] = new byte[17];
				slots[1] = null;
				// Sets all 17 bytes to 0, the value a new byte array already holds.
				for (int o = 0; o < 17; o++) {
					((byte[]) slots[0])[o] = ((byte) 0);
				}
				return;
			}
		case 73:
			{
				Actions.init(((short)73), 0, 0, 0, this);
				return;
			}
		case 181:
			{
				Actions.init(((short)181), 0, 0, 0, this);
				return;
			}
		case 97:
			{
				Actions.init(((short)97), 3, 0, 0, this);
				Node2 node;
				// Kind 97 holds a kind-138 node, which allocates seven arrays in its own slots, in
				// slot 0 and a kind-79 node in slot 1.
				node = new Node2(138);
				slots[0] = node;
				Node2 secondNode;
				secondNode = new Node2(79);
				slots[1] = secondNode;
				return;
			}
		case 72:
			{
				Actions.init(((short)72), 0, 0, 0, this);
				return;
			}
		case 3:
			{
				Actions.init(((short)3), 8, 10, 2, this);
				Engine.reserve(this);
				this.shortValues[4] = -1;
				this.shortValues[7] = 1;
				return;
			}
		case 79:
			{
				Actions.init(((short)79), 7, 0, 0, this);
				return;
			}
		case 138:
			{
				Actions.init(((short)138), 13, 0, 2, this);
				slots[1] = null;
				slots[5] = null;
				slots[12] = null;
				slots[9] = null;
				slots[8] = null;
				slots[11] = null;
				slots[7] = null;
				// Kind 138 allocates one SpriteSet array and six node arrays, the largest of which
				// holds 300 nodes in slots 7 and 11.
				slots[1] = new SpriteSet[45];
				slots[5] = new Node2[6];
				slots[12] = new Node2[4];
				slots[9] = new Node2[4];
				slots[8] = new Node2[4];
				slots[11] = new Node2[300];
				slots[7] = new Node2[300];
				return;
			}
		case 103:
			{
				Actions.init(((short)103), 0, 0, 0, this);
				return;
			}
		case 64:
			{
				Actions.init(((short)64), 0, 0, 0, this);
				return;
			}
		case 71:
			{
				Actions.init(((short)71), 3, 0, 1, this);
				slots[0] = null;
				slots[1] = null;
				// Two arrays of nine false flags, with counters[0] at 0.
				slots[0] = new boolean[9];
				slots[1] = new boolean[9];
				this.counters[0] = 0;
				return;
			}
		case 185:
			{
				Actions.init(((short)185), 11, 11, 2, this);
				Actions.layout(this);
				Node2 node;
				node = new Node2(7);
				slots[10] = node;
				((Node2) slots[10]).advance();
				Engine.finish(this);
				return;
			}
		case 98:
			{
				Actions.init(((short)98), 23, 9, 1, this);
				Actions.prepare(this);
				slots[12] = null;
				slots[6] = null;
				slots[7] = null;
				// Casts slot 4 of Actions.root() to Node2, so that slot must hold a node or null.
				Node2 node = (Node2) Actions.root().slots[4];
				slots[10] = node;
				Node2 entryNode;
				entryNode = Actions.findEntry(Actions
						.root());
				slots[15] = entryNode;
				slots[12] = new Layer[9];
				// Two separate 4875-byte buffers in slots 6 and 7.
				slots[6] = new byte[4875];
				slots[7] = new byte[4875];
				Context context;
				context = new Context(1);
				slots[11] = context;
				Frame frm;
				frm = new Frame(0);
				slots[13] = frm;
				// The bind target comes from Engine.find on the current node, so that node must
				// exist when kind 98 is built.
				Actions.bind(Engine.find(Engine.currentNode()), this);
				return;
			}
		case 136:
			{
				Actions.init(((short)136), 0, 0, 0, this);
				return;
			}
		case 118:
			{
				Actions.init(((short)118), 2, 0, 0, this);
				Node2 child = new Node2(25);
				slots[1] = child;
				// Takes the first Panel from slot 1 of Engine.current(). That node must hold a
				// non-empty Panel array there, as kind 175 builds, or the cast or the index fails.
				Panel pnl = ((Panel[]) Engine.current().slots[1])[0];
				slots[0] = pnl;
				this.mode = ((short)1);
				return;
			}
		case 125:
			{
				Actions.init(((short)125), 0, 0, 0, this);
				// 65535 cast to short is -1, so both fields start at -1.
				this.active = ((short)65535);
				this.mode = ((short)65535);
				return;
			}
		case 132:
			{
				Actions.init(((short)132), 0, 0, 0, this);
				return;
			}
		case 78:
			{
				Actions.init(((short)78), 2, 0, 10, this);
				slots[1] = null;
				slots[0] = null;
				slots[1] = new int[12];
				slots[0] = new Settings[40];
				// Eight of the ten counters start at -1; counters[0] and counters[3] keep whatever
				// init sets.
				this.counters[4] = -1;
				this.counters[6] = -1;
				this.counters[1] = -1;
				this.counters[8] = -1;
				this.counters[5] = -1;
				this.counters[7] = -1;
				this.counters[2] = -1;
				this.counters[9] = -1;
				return;
			}
		case 92:
			{
				Actions.init(((short)92), 3, 0, 4, this);
				slots[1] = null;
				slots[2] = null;
				Node2 linkedNode = new Node2(105);
				slots[0] = linkedNode;
				// Links after the kind-105 node is in slot 0, which the cast reads, then allocates
				// 13 ints in slot 2.
				Actions.link(this, (Node2) slots[0]);
				slots[2] = new int[13];
				return;
			}
		case 39:
			{
				Actions.init(((short)39), 0, 0, 0, this);
				return;
			}
		case 174:
			{
				Actions.init(((short)174), 5, 7, 0, this);
				Engine.reserve(this);
				this.shortValues[4] = -1;
				return;
			}
		case 43:
			{
				Actions.init(((short)43), 3, 3, 0, this);
				Engine.reserve(this);
				// Three shorts in slot 2, after Engine.reserve has run.
				slots[2] = new short[3];
				return;
			}
		case 95:
		case 180:
			{
				Actions.init(((short)95), 5, 9, 0, this);
				// Kinds 95 and 180 share layout 95 and run Actions.sync after init.
				Actions.sync(this);
				return;
			}
		case 176:
			{
				Actions.init(((short)176), 0, 0, 0, this);
				return;
			}
		case 69:
			{
				Actions.init(((short)69), 0, 0, 0, this);
				return;
			}
		case 65:
			{
				Actions.init(((short)65), 0, 0, 0, this);
				return;
			}
		case 167:
			{
				Actions.init(((short)167), 40, 7, 3, this);
                Engine.setCode(4980888, this);
				slots[18] = null;
				slots[38] = null;
				slots[12] = null;
				slots[17] = null;
				slots[16] = null;
				slots[30] = null;
				slots[24] = null;
				slots[21] = null;
				// Kind 167 allocates eight node or data-block arrays and builds two kind-88 nodes
				// and a flag node. It attaches all three to this node, then stores a kind-45 node
				// in slot 29 without attaching it.
				slots[18] = new Node2[32];
				Node2 firstExtra = new Node2(88);
				slots[10] = firstExtra;
				Node2 secondExtra = new Node2(88);
				slots[11] = secondExtra;
				slots[38] = new Node2[4];
				slots[12] = new Node2[4];
				slots[17] = new Node2[3];
				slots[16] = new Node2[3];
				slots[30] = new Node2[5];
				slots[24] = new Node2[6];
				slots[21] = new DataBlock[45];
				Node2 flagNode;
				flagNode = new Node2(true, false);
				slots[26] = flagNode;
				Engine.attach(((Node2) slots[26]), this);
				Engine.attach(((Node2) slots[10]), this);
				Engine.attach(((Node2) slots[11]), this);
				Node2 activeNode = new Node2(45);
				slots[29] = activeNode;
				return;
			}
		case 31:
			{
				Actions.init(((short)31), 7, 10, 4, this);
				Engine.clear(this);
				// Links a fresh kind-51 node with it as the first argument and this node second,
				// the reverse of the order used by kinds 54, 92 and 166.
				Actions.link(new Node2(51), this);
				// counters[2] starts at 75, counters[0] at 0, counters[1] at -1 and shortValues[7]
				// at 0, after Engine.clear has run.
				this.counters[2] = 75;
				this.counters[0] = 0;
				this.counters[1] = -1;
				this.shortValues[7] = 0;
				return;
			}
        }
    }

}
