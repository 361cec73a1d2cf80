/**
 * One of the two candidate groups of a kind 181 actor. members holds count indices; a pick moves
 * one member to the end and makes it the current unit.
 */
public final class Group {
    public byte kind;
    public int count;
    public Unit unit;
    public Actor result;
    public int capacity;
    public int steps;
    public Segment title;
    public Segment text;
    public int[] members;
    public Actor link;
    public byte veteran;
    public Segment pool;
    public Actor pending;
    public Actor actor;
    public int index;

    public Group(int state) {
        this.kind = (byte)state;
        switch (state) {
            default: {
                CityLogic.initPathBuffer(36, this);
                break;
            }
            case 0: {
                CityLogic.initPathBuffer(8, this);
                break;
            }
        }
    }
}
