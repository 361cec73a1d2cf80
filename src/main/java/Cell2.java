/**
 * One placed map entry of a city (up to 300 per city, CityLogic.restoreState). x and y are the
 * anchor tile, the bottom-right corner of the footprint; GameLogic.getKindCode gives the side.
 */
public final class Cell2 {
    public Actor owner;
    public byte type;
    public short x;
    public short y;
    public byte kind;
    public byte variant;
    public byte extra;
    public byte state;
    public short ticks;
    public byte level;
    public short paid;
    public short amount;
    public short limit;
    public short value;
    public byte empty;
    public int slot;
    public int index;

    /**
     * kind 0 is a building, kind 1 a zone or terrain piece (its type gives the footprint), kind 2
     * has no footprint.
     */
    public Cell2(Actor owner, byte type, int x, int y, int kind) {
        this.owner = owner;
        this.type = type;
        this.x = (short) x;
        this.y = (short) y;
        this.kind = (byte) kind;
        this.state = 0;
    }

    public Cell2(byte type, int x, int y, int kind) {
        this(null, type, x, y, kind);
    }

    /** A copy of other, as a city copy takes over its entries. */
    public Cell2(Cell2 other) {
        owner = other.owner;
        type = other.type;
        x = other.x;
        y = other.y;
        kind = other.kind;
        variant = other.variant;
        extra = other.extra;
        state = other.state;
        ticks = other.ticks;
        level = other.level;
        paid = other.paid;
        amount = other.amount;
        limit = other.limit;
        value = other.value;
        empty = other.empty;
        slot = other.slot;
        index = other.index;
    }
}
