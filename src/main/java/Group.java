/**
 * One of the two candidate groups of a kind 181 actor. members holds count indices; a pick moves
 * one member to the end and makes it the current unit.
 */
public final class Group {
    public byte kind;
    public int count;
    public int capacity;
    public int[] members;
    public int steps;
    public byte veteran;
    public Unit unit;
    public Actor result;
    public Actor link;
    public Segment title;
    public Segment text;
    public Segment pool;
    public Actor pending;
    public Actor actor;
    public int index;

    /** The first group (kind 0) draws from 8 candidates, the second from 36. */
    public Group(int kind) {
        this.kind = (byte) kind;
        switch (kind) {
            case 0:
                CityLogic.initPathBuffer(8, this);
                break;
            default:
                CityLogic.initPathBuffer(36, this);
                break;
        }
    }
}
