/**
 * Holds two actors and a kind; the constructor only stores kind as a byte, leaving both actors
 * null.
 */
public final class Context {
    public Actor primary;
    public Actor secondary;
    public byte kind;

    public Context(int kind) {
        this.kind = (byte)kind;
        switch (kind) {
            default: {
                break;
            }
            case 1: {
                break;
            }
        }
    }
}
