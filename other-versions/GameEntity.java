/**
 * Builds a game object from a numeric type code. The constructor picks a case by code, has
 * EntityFactory allocate the object's arrays and World or EntityFactory place it, then fills slots
 * with child entities, component arrays or shared references and sets some counters. Most children
 * made here are passed to World.attach with this entity as parent, so the tree is wired during
 * construction. Several codes build as one type: 107 and 115 as 115; 42, 66, 102 and 128 as 42;
 * and 168 plus any unlisted code as 168.
 */
public class GameEntity
{
   public short[] shortValues;
   public int[] counters;
   /**
    * Mixed-type storage: an index may hold a child GameEntity, a Component array or a GameEntity
    * array, so readers must cast by index, as case 50 does with slots[14].
    */
   public Object[] slots;
   /**
    * Read on World.getCurrent() in case 27 to choose the flag passed to that case's second child.
    */
   public short mode;
   /**
    * Set to 1 by the fixed-position cases 40, 46, 55, 93 and 115, and by case 58 only for variant
    * 12; other cases leave the default 0.
    */
   public short active;

   // Builds the entity of the given type: allocates its arrays, places it and attaches its children.
   public GameEntity(int i, int j, int idx)
   {
          switch (idx)
          {
            case 2:
                // Allocation must come first, because every case then writes into slots, counters
                // or shortValues. In each case the highest slot index written stays below the
                // second argument; for example, case 50 passes 19 and writes up to slots[18].
                EntityFactory.allocate((short) 2, 10, 0, 7, this);
                World.initPosition(i, j, this);
                 break;
            case 27:
            {
                EntityFactory.allocate((short) 27, 12, 0, 7, this);
                World.initPosition(i, j, this);
                slots[11] = new GameEntity(false, true);
                World.attach((GameEntity)slots[11], this);
                // The child's flag is true only when the current world's mode is 0.
                boolean i_ = World.getCurrent().mode == 0;
                slots[10] = new GameEntity(i_, 9);
                World.attach((GameEntity)slots[10], this);
            }
                break;
            case 40:
            {
                EntityFactory.allocate((short) 40, 11, 0, 6, this);
                World.initFixedPosition(i, j, this);
                active = 1;
                slots[10] = new GameEntity(true, true);
                World.attach((GameEntity)slots[10], this);
                slots[9] = new GameEntity(false, 9);
                World.attach((GameEntity)slots[9], this);
            }
                break;
            case 46:
            {
                EntityFactory.allocate((short) 46, 11, 0, 6, this);
                World.initFixedPosition(i, j, this);
                active = 1;
                slots[10] = new GameEntity(true, true);
                World.attach((GameEntity)slots[10], this);
                slots[9] = new GameEntity(false, 9);
                World.attach((GameEntity)slots[9], this);
            }
                break;
            case 50:
            {
                EntityFactory.allocate((short) 50, 19, 1, 8, this);
                World.initPosition(i, j, this);
                slots[14] = slots[13] = slots[12] = slots[18] = slots[17] = null;
                slots[14] = new Component[6];
                slots[13] = new Component[6];
                // This write and the slot writes after it rely on the arrays that allocate has
                // just set up.
                counters[7] = -1;
                slots[12] = new GameEntity[5];
                slots[18] = new GameEntity[5];
                slots[17] = new GameEntity[7];
                slots[16] = new GameEntity(true, true);
                slots[10] = new GameEntity(9);
                // Only slots[14] is filled with components. slots[13] keeps six nulls, and the
                // arrays at slots 12, 17 and 18 start empty.
                for (int i_ = 0; i_ < 6; i_++)
                {
                    ((Component[])slots[14])[i_] = new Component(3);
                }
                // Only the two GameEntity children are attached; the arrays are plain storage.
                World.attach((GameEntity)slots[16], this);
                World.attach((GameEntity)slots[10], this);
            }
                break;
            case 55:
                EntityFactory.allocate((short) 55, 8, 0, 6, this);
                World.initFixedPosition(i, j, this);
                active = 1;
                break;
            case 58:
            {
                EntityFactory.allocate((short) 58, 12, 0, 7, this);
                World.initPosition(i, j, this);
                slots[11] = new GameEntity(false, true);
                World.attach((GameEntity)slots[11], this);
                // The second child exists only for variant 12, so slots[10] stays null otherwise.
                // The active flag below uses the same test.
                if (EntityFactory.getVariant(this) == 12)
                {
                    slots[10] = new GameEntity(false, 9);
                    World.attach((GameEntity)slots[10], this);
                }
                active = (short)(EntityFactory.getVariant(this) == 12 ? 1 : 0);
            }
                break;
            case 59:
                EntityFactory.allocate((short) 59, 8, 0, 6, this);
                World.initFixedPosition(i, j, this);
                break;
            case 93:
            {
                EntityFactory.allocate((short) 93, 16, 0, 7, this);
                World.initFixedPosition(i, j, this);
                active = 1;
                slots[9] = new GameEntity(false,9);
                slots[10] = new GameEntity(134);
                slots[12] = new GameEntity(true, true);
                World.attach((GameEntity)slots[9], this);
                World.attach((GameEntity)slots[10], this);
                World.attach((GameEntity)slots[12], this);
            }
            break;
            case 107:
            // Both codes build with type 115.
            case 115:
            {
                EntityFactory.allocate((short) 115, 9, 0, 6, this);
                World.initFixedPosition(i, j, this);
                active = 1;
            }
            break;
            case 122:
            {
                EntityFactory.allocate((short) 122, 12, 0, 7, this);
                World.initPosition(i, j, this);
                slots[11] = new GameEntity(true, true);
                World.attach((GameEntity)slots[11], this);
                slots[10] = new GameEntity(false, 9);
                World.attach((GameEntity)slots[10], this);
            }
            break;

            case 42:
            case 66:
            case 102:
            // These four codes build with type 42, and this group is placed through EntityFactory
            // rather than World.
            case 128:
                EntityFactory.allocate((short) 42, 8, 0, 6, this);
                EntityFactory.initPosition(i, j, this);
            break;
            case 123:
            {
                EntityFactory.allocate((short) 123, 19, 2, 9, this);
                EntityFactory.initPosition(i, j, this);
                // Stores a shared reference rather than a new child: the entity found at the
                // root's slots[10], then its slots[5]. Both casts throw if those slots hold
                // another type.
                slots[9] = (GameEntity)((GameEntity)World.getRoot().slots[10]).slots[5];
                // The children created in this case are not passed to World.attach, unlike those
                // in most cases.
                slots[10] = new GameEntity(this,(119));
                slots[8] = new GameEntity(this, (5));
                slots[17] = new GameEntity(90);
                counters[6] = 1;
                shortValues[1] = 0;
                counters[8] = -1;
                counters[7] = -1;
                counters[5] = 4;
            }
            break;
            case 139:
                EntityFactory.allocate((short) 139, 8, 0, 6, this);
                EntityFactory.initPosition(i, j, this);
            break;
            case 165:
            {
                EntityFactory.allocate((short) 165, 11, 0, 7, this);
                World.initPosition(i, j, this);
                slots[10] = new GameEntity(true, true);
                World.attach((GameEntity)slots[10], this);
            }
            break;
            case 170:
            {
                EntityFactory.allocate((short) 170, 15, 1, 9, this);
                World.initPosition(i, j, this);
                slots[11] = null;
                slots[14] = new GameEntity(true, true);
                World.attach((GameEntity)slots[14], this);
                slots[10] = new GameEntity(false, 9);
                World.attach((GameEntity)slots[10], this);
            }
            break;
            case 182:
            {
                EntityFactory.allocate((short) 182, 15, 0, 6, this);
                EntityFactory.initPosition(i, j, this);
                // slots[10] is cleared here and filled with a three-element Component array below.
                slots[10] = null;
                // Shares the same root-held entity as case 123, here in slots[8].
                slots[8] = (GameEntity)((GameEntity)World.getRoot().slots[10]).slots[5];
                slots[13] = new GameEntity(98);
                slots[14] = new GameEntity(90);
                slots[10] = new Component[3];
                counters[5] = 4;
            }
            break;
            case 168:
            // Any code without its own case builds as type 168 with a plain position and no
            // children.
            default:
            {
                EntityFactory.allocate((short) 168, 10, 0, 7, this);
                World.initPosition(i, j, this);
            }
            break;
          }
   }




}
