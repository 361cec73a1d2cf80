/**
 * Base for animations tied to an owning context: subclasses supply reset, render and getStatus,
 * while this class keeps shared position, timing, flag and cursor state. isRunningState returns 1
 * only when the owner's kind is 0 or 3, and isActive, getPriority and getOrder default to false
 * and zero.
 */
public abstract class Animation {
    public int frameCount;
    public int offsetX;
    public int offsetY;
    public Cursor cursor;
    public Interpolator interpolator;
    public int flags;
    public Context owner;
    public int lastTick;
    public int lastValue;
    public int phase;

    public abstract void reset();

    public Animation(Context owner) {
        this.owner = owner;
        cursor = new Cursor();
    }

    public byte isRunningState() {
        byte kind = owner.kind;
        if (kind != 0 && kind != 3) {
            return 0;
        }
        return 1;
    }

    public abstract void render(Painter painter);

    public abstract int getStatus();

    public boolean isActive() {
        return false;
    }

    public int getPriority() {
        return 0;
    }

    public int getOrder() {
        return 0;
    }
}
