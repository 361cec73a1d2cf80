/**
 * A shape whose side count follows from its kind: kinds 8 and 9 give 2, 10 and 11 give 3, 12 and
 * 13 give 4, and any other kind gives 1. isFilled always returns true.
 */
public final class ShapeWidget extends Shape {
    public byte kind;

    public ShapeWidget(byte shapeType, int stroke, int padding) {
        super(stroke, padding);
        this.kind = shapeType;
    }

    public final int getSides() {
        int nb;

        switch (kind) {
            case 8:
            case 9:
                nb = 2;
                break;

            case 10:
            case 11:
                nb = 3;
                break;

            case 12:
            case 13:
                nb = 4;
                break;

            default:
                nb = 1;
                break;
        }
        return nb;
    }

    public final boolean isFilled() {
        return true;
    }
}
