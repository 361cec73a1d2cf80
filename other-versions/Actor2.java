/**
 * Holds one actor's mutable state; each constructor stores the mode as a byte and passes the
 * object to BoardSetup.resetState before any further setup.
 */
public final class Actor2 {
    public byte mode;
    public Actor target;
    public Actor owner;
    public int speed;
    public int timer;
    public int health;
    public int score;
    public byte state;
    public int x, y;

    public Actor2(int modeValue) {
        this.mode = (byte) modeValue;
        if (modeValue != 0) {
            BoardSetup.resetState(this);
        } else {
            BoardSetup.resetState(this);
        }
    }

    public Actor2(Actor ownerRef, int modeValue) {
        // The cast keeps only the low eight bits, so 200 is stored as -56.
        this.mode = (byte) modeValue;
        BoardSetup.resetState(this);
        // Assigned after resetState, so these values override anything the reset set; resetScale
        // then runs last.
        this.owner = ownerRef;
        this.x = 0;
        this.score = 0;
        GameLogic.resetScale(this);
    }
}
