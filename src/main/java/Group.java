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

    public Group(int kind) {
        this.kind = (byte) kind;
        this.members = new int[0];
    }
}
