/**
 * Holds a start value and a kind. Kind 2 sets endValue and amplitude to -1. Kind 0 sets active
 * when the next random value is even and resets phase. Any other kind stores only the start value.
 */
public final class Wave {
    public byte phase;
    public int amplitude;
    public Node2 source;
    public byte kind;
    public boolean active;
    public int startValue;
    public int endValue;

    public Wave(int value, int source) {
        this.kind = (byte)source;
        switch (source) {
            case 2: {
                this.startValue = value;
                this.endValue = -1;
                this.amplitude = -1;
                break;
            }
            case 0: {
                this.startValue = value;
                boolean even = (Engine.nextRandom(false) & 1) == 0;
                this.active    = even;
                this.phase  = 0;
                break;
            }
            default: {
                this.startValue = value;
                break;
            }
        }
    }
}
