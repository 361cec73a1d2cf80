public final class Panel {
    public Node2 bottom;
    public Node2 middle;
    public Node2 top;
    public SpriteSet body;
    public byte kind;

    public Panel(int source) {
        this.kind = (byte)source;
        switch (source) {
            default: {
                this.top  = new Node2(57);
                break;
            }
            case 0: {
                this.bottom = new Node2(190);
                break;
            }
            case 1: {
                break;
            }
        }
    }
}
