/**
 * A map cursor: tile position, the entry under it (cell) and the direction it last moved in (5
 * is no direction). Kind 1 is the owner's own cursor.
 */
public final class Node {
    public byte kind;
    public Actor owner;
    public int x;
    public int y;
    public byte mode;
    public byte previousMode;
    public byte state;
    public byte flagged;
    public byte dir;
    public int timer;
    public int delay;
    public int phase;
    public int offset;
    public int bits;
    public Cell2 cell;

    public Node(int kind) {
        this.kind = (byte) kind;
        this.dir = 5;
    }

    public Node(Actor owner, int kind) {
        this(kind);
        this.owner = owner;
    }
}
