public final class LinkedWidget extends CompositeWidget {

    public byte alignment;

    public byte index;

    public boolean locked;

    public boolean loaded;

    /** Sprite returned by {@link #self()} when {@link #enabled2} is set. */
    public Sprite target;

    /** When set, {@link #self()} returns {@link #target}. */
    public boolean enabled2;

    /** @return the target if enabled and present, otherwise this widget. */
    public final Sprite self() {
        if (!enabled2 || target == null) {
            return this;
        }
        return target;
    }

    public LinkedWidget() {
        alignment = -1;
    }

    public final boolean handleKey(Sprite sprite, int key, int value) {
        if (key >= -121 && key <= -119 && value == 5) {
            Engine.setLinked(key != -121, this);
            return true;
        }
        return super.handleKey(sprite, key, value);
    }

    public final void load(Snapshot snapshot) {
        super.load(snapshot);

        target = (Sprite) Engine.readObject((byte) -58, true, false, snapshot);
        enabled2 = Engine.readByte(snapshot.input) != 0 ? true : false;
        alignment = Engine.readByte(snapshot.input);
        index = Engine.readByte(snapshot.input);
    }
}
