public final class ListNode {
    public Cell value;
    public ListNode next;

    public ListNode(Cell value, ListNode next) {
        this.value = value;
        this.next  = next;
    }
}
