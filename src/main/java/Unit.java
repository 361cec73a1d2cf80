/**
 * One pending action of a group. Kind 0 acts on a map tile (targetX, targetY); kind 1 acts on a
 * slot of an owner. id is the id the unit was created with.
 */
public final class Unit {
    public byte id;
    public byte kind;
    public byte level;
    public byte mode;
    public int targetX;
    public int targetY;
    public int tileX;
    public int tileY;
    public int column;
    public int row;
    public short high;
    public short low;
    public boolean enabled;
    public byte value;
    public Actor owner;
    public byte slot;
    public Actor actor;
    public Actor data;
    public boolean empty;
    public int quantity;
    public byte index;

    public Unit(int id, int kind) {
        this.id = (byte) id;
        this.kind = (byte) kind;
    }
}
