public class Creature {

    /** Width used unless the owner's size applies. */
    public int width;

    /** Height used unless the owner's size applies. */
    public int height;

    /** Countdown decreased by {@link #takeDamage(int)}. */
    public int timer;

    /** Current pose; 5 makes {@link #takeDamage(int)} do nothing. */
    public byte pose;

    /** Shape whose size is reported while linked. */
    public Shape owner;

    /** Model passed to the constructor. */
    public CreatureModel model;

    /** 0 means passable; 1 keeps the own size in the size getters. */
    public byte passability;

    public Creature(CreatureModel model) {
        this.model = model;
        width = 33;
        height = 19;
        pose = 5;
        timer = 500;
        passability = 0;
    }

    public void tick() {}

    /** @return {@code true} if {@link #passability} is 0. */
    public boolean isPassable() {
        if (passability == 0) return true;
        return false;
    }

    /** Sets the pose to 5, which disables {@link #takeDamage(int)}. */
    public void markDead() {
        pose = 5;
    }

    /**
     * Subtracts damage from the timer and notifies the engine when it runs out.
     *
     * @param damage damage points to subtract from the timer
     * @return {@code true} if the timer ran out during this call
     */
    public boolean takeDamage(int damage) {
        boolean killed;

        if (this.pose == 5) return false;

        killed = false;

        /* Damage per call is capped at 250. */
        if (damage > 250) damage = 250;
        timer -= damage;

        if (timer <= 0) {
            Engine.onCreatureTimer(this.pose, this);
            timer = getResetValue();
            killed = true;
        }

        return killed;
    }

    /** @return value the timer is reset to after it runs out. */
    public int getResetValue() {
        return Engine.isLinked(this) ? 200 : 50;
    }

    public int getStep() {
        return 1;
    }

    /** @return own width, or the owner's width while linked and passability is not 1. */
    public int getWidth() {
        return 1 == passability || !Engine.isLinked(this) ? width : owner.width;
    }

    /** @return own height, or the owner's height while linked and passability is not 1. */
    public int getHeight() {
        return 1 == passability || !Engine.isLinked(this) ? height : owner.height;
    }

    public int getDelay() {
        return 500;
    }
}
