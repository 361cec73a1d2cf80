/**
 * Plain holder of a pending count, two indices and a target.
 */
public final class PendingGroup {
    public int pending;
    public int sourceIndex;
    public int targetIndex;
    public Actor target;

    public PendingGroup() {
    }
}
