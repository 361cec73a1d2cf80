import javax.microedition.media.PlayerListener;

public class Actor implements PlayerListener {

    public int[] counters;

    public short state;

    public short[] flags;

    public Object[] slots;

    /**
     * Builds an actor for the given type. Every branch calls allocateEntity first and only then
     * touches counters, flags or slots. This class never assigns those arrays itself, so new
     * branches must keep that order.
     */
    public Actor(int prev, int cur, int type) {
        switch (type) {
            case 6: {
                CityLogic.allocateEntity((short) 6, 19, 2, 11, this);
                CityLogic.initBuffer(prev, cur, this);
                // This node is shared, not created: it is whatever sits at slots[5] of the root
                // node's slots[10]. A non-Actor there throws ClassCastException. Type 103 stores
                // the same node in slots[8].
                Actor node = (Actor) ((Actor) GameLogic
                        .getRootNode().slots[10]).slots[5];
                slots[9] = node;
                node = new Actor(this,18);
                slots[10] = node;
                node = new Actor(this,87);
                slots[8] = node;
                slots[17] = new Actor(91);
                counters[6] = 1;
                flags[1] = 0;
                counters[9] = 0;
                counters[10] = -1;
                counters[7] = 0;
                counters[8] = -1;
                counters[5] = 4;
                break;
            }
            case 13:
                CityLogic.allocateEntity((short) 13, 11, 0, 7, this);
                GameLogic.initSubNode(prev, cur, this);
                // The child actor is created first and then attached to this one with addChild.
                // The same order is used in the other branches that own a child.
                slots[10] = new Actor(true,true);
                CityLogic.addChild((Actor) slots[10], this);
                break;
            case 20:
                CityLogic.allocateEntity((short) 20, 8, 0, 6, this);
                CityLogic.setState2(prev, cur, this);
                state=(short)1;
                break;
            // Types 27, 108, 133 and 137 all register under tag 27. Types 132 and 159 likewise
            // share tag 159.
            case 27:
            case 108:
            case 133:
            case 137:
                CityLogic.allocateEntity((short) 27, 8, 0, 6, this);
                CityLogic.initBuffer(prev, cur, this);
                break;
            case 44:
                CityLogic.allocateEntity((short) 44, 11, 0, 7, this);
                GameLogic.initSubNode(prev, cur, this);
                slots[10] = new Actor(false,true);
                CityLogic.addChild((Actor) slots[10], this);
                break;
            case 63:
                CityLogic.allocateEntity((short) 63, 15, 0, 7, this);
                CityLogic.setState2(prev, cur, this);
                state=(short)1;
                slots[9] = new Actor(162);
                slots[11] = new Actor(true,true);
                CityLogic.addChild((Actor) slots[9], this);
                CityLogic.addChild((Actor) slots[11], this);
                break;
            case 75:
                CityLogic.allocateEntity((short) 75, 8, 0, 6, this);
                CityLogic.setState2(prev, cur, this);
                break;
            case 77: {
                CityLogic.allocateEntity((short) 77, 18, 1, 8, this);
                GameLogic.initSubNode(prev, cur, this);
                slots[13] = null;
                slots[12] = null;
                slots[11] = null;
                slots[17] = null;
                slots[16] = null;
                // Only slots[13] is filled, with six new Segment(3). The arrays in slots[12], 11,
                // 17 and 16 start with null elements, so readers of those slots must allow for
                // nulls.
                slots[13] = new Segment[6];
                slots[12] = new Segment[6];
                counters[7] = -1;
                slots[11] = new Actor[5];
                slots[17] = new Actor[5];
                slots[16] = new Actor[7];
                Actor node = new Actor(true,true);
                slots[15] = node;
                for (int i = 0; i < 6; i++) {
                    ((Segment[]) slots[13])[i] = new Segment(3);
                }
                CityLogic.addChild((Actor) slots[15], this);
                break;
            }
            case 89:
                CityLogic.allocateEntity((short) 89, 10, 0, 6, this);
                CityLogic.setState2(prev, cur, this);
                state=(short)1;
                slots[9] = new Actor(true,true);
                CityLogic.addChild((Actor) slots[9], this);
                break;
            case 103:
                CityLogic.allocateEntity((short) 103, 15, 0, 6, this);
                CityLogic.initBuffer(prev, cur, this);
                slots[10] = null;
                Actor node = (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[5];
                slots[8] = node;
                node = new Actor(88);
                slots[13] = node;
                slots[14] = new Actor(91);
                // The three Segment entries are left null here.
                slots[10] = new Segment[3];
                counters[5] = 4;
                break;
            case 107:
                CityLogic.allocateEntity( (short)107,  14, 1, 9, this);
                GameLogic.initSubNode(prev, cur, this);
                slots[10] = null;
                slots[13] = new Actor(true,true);
                CityLogic.addChild((Actor) slots[13], this);
                break;
            case 119:
                CityLogic.allocateEntity((short) 119, 11, 0, 7, this);
                GameLogic.initSubNode(prev, cur, this);
                slots[10] = new Actor(true,true);
                CityLogic.addChild((Actor) slots[10], this);
                break;
            case 132:
            case 159:
                CityLogic.allocateEntity((short) 159, 9, 0, 6, this);
                CityLogic.setState2(prev, cur, this);
                state=(short)1;
                break;
            case 143:
                CityLogic.allocateEntity((short) 143, 8, 0, 6, this);
                CityLogic.initBuffer(prev, cur, this);
                break;
            case 145:
                CityLogic.allocateEntity((short) 145, 11, 0, 7, this);
                GameLogic.initSubNode(prev, cur, this);
                slots[10] = new Actor(false,true );
                CityLogic.addChild((Actor) slots[10], this);
                // state is 1 only when getKind reports 12, otherwise 0. The check runs after
                // initSubNode and addChild.
                state=(short) ((CityLogic.getKind(this) == 12) ? 1 : 0);
                break;
            case 150:
                CityLogic.allocateEntity( (short)150,  10, 0, 6, this);
                CityLogic.setState2(prev, cur, this);
                state=(short)1;
                slots[9] = new Actor(true,true);
                CityLogic.addChild((Actor) slots[9], this);
                break;
            case 161:
                CityLogic.allocateEntity((short) 161, 10, 0, 7, this);
                GameLogic.initSubNode(prev, cur, this);
                break;
            // Any type not listed above becomes tag 166, so an unknown type still yields an actor
            // rather than failing.
            default:
                CityLogic.allocateEntity( (short)166,  10, 0, 7, this);
                GameLogic.initSubNode(prev, cur, this);
                break;
        }
    }

}
