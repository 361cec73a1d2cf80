/**
 * Stores the phase given to the constructor. Only phase 27 does more: it takes the node in slot 4
 * of the shared action state, looks up an entry from its counters 1 and 2, and stores the
 * converted result in code.
 */
public final class Event {
    public byte phase;
    public Task2 origin;
    public Node2 first;
    public Node2 second;
    public byte code;
    public int eventId;
    public Task2 source;

    public Event(int phase) {
        this.phase = (byte)phase;
        switch (phase) {
            case 27: {
                this.code = -1;
                Node2 node = (Node2) Actions.getState().slots[4];
                this.code = Engine.toCode(Actions.findEntry(node.counters[1], node.counters[2], Actions.getContext(Actions.getState())));
                break;
            }
            case 4:
            case 7:
            case 30: {
                break;
            }
            case 26: {
                break;
            }
        }
    }
}
