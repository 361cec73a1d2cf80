/**
 * Holds a kind and a low and high byte, set by kind at construction.
 */
public final class Condition {
    public byte kind;
    public byte low;
    public byte high;

    public Condition(int kind) {
        this.kind = (byte)kind;
        switch (kind) {
            case 0: {
                this.high = 9;
                this.low = 9;
                break;
            }
            case 5: {
                this.high = 4;
                break;
            }
            // Kind 3, like unlisted kinds, leaves both at 0.
            case 3: {
                break;
            }
        }
    }
}
