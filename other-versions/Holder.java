public final class Holder {
    public Node2 first;
    public Node2 second;
    public byte tag;

    public Holder(int tag) {
        this.tag = (byte)tag;
        switch (tag) {
            default: {
                break;
            }
            case 0: {
                break;
            }
        }
    }
}
