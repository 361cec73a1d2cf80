/**
 * A singly linked list cell that pairs a Cell2 value with the next node.
 */
public final class ListNode {
    public Cell2 value;
    public ListNode next;

    public ListNode(Cell2 value, ListNode next) {
        this.value = value;
        this.next  = next;
    }
}
