/**
 * Holds frame settings that start at extent 33, limit 19, level 5 and timer 500. The node
 * constructor sets only these defaults and the owner. The int constructor takes its owner from
 * slot 4 of the shared action state and sets mode 5. It then overwrites extent and limit with
 * values from Engine's current frame and registers itself with Actions.
 */
public final class Frame {
    public Node2 owner;
    public byte kind;
    public int extent;
    public byte level;
    public byte mode;
    public int limit;
    public byte flags;
    public int timer;
    public Cell cell;
    public int score;

    public Frame(Node2 node, int flags) {
        this.kind      = (byte)flags;
        this.owner = node;
        this.extent    = 33;
        this.limit     = 19;
        this.level     = 5;
        this.timer       = 500;
        this.flags      = 0;
    }

    public Frame(int flags) {
        this.kind      = (byte)flags;
        this.owner  = (Node2) Actions.getState().slots[4];
        this.extent    = 33;
        this.limit     = 19;
        this.level     = 5;
        this.timer       = 500;
        this.flags      = 0;
        this.mode     = 5;
        Frame current = Engine.currentFrame();
        this.extent  = Engine.getExtent(current);
        this.limit = Actions.getLimit(current);
        Actions.registerFrame(this);
    }
}
