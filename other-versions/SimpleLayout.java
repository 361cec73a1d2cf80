/**
 * Draws a bar from three uses of piece 0: a left cap at 0, a middle piece stretched to
 * middleWidth, and a right cap at rightX. computeLayout sets both positions from the bounds width,
 * so it must run before paint.
 */
public final class SimpleLayout extends Panel {

    public short rightX;
    public short middleWidth;

    public final void paint(RenderState renderState) {
        Engine.drawPiece(renderState, 0, 0, 0, this);
        Engine.drawPieceStretched(
                renderState,
                0,
                ((Theme) Engine.app.screen).metrics.barLeftWidth(),
                0,
                middleWidth,
                ((Theme) Engine.app.screen).metrics.barHeight(),
                true,
                false,
                this);
        Engine.drawPiece(renderState, 0, rightX, 0, this);
    }

    public SimpleLayout(CompositeWidget parent, Listener listener) {
        super(parent, listener);
    }

    public final void computeLayout() {
        short totalWidth;
        int resource;

        totalWidth = Engine.getBounds(this)[2];
        resource = ((Theme) Engine.app.screen).metrics.barRightWidth();

        // resource first holds the right width and then the sum of the right and left widths. With
        // a width of 100, this gives rightX 99 and middleWidth 100 - 1 + 1 = 100.
        rightX = (short) (totalWidth - resource);
        resource += ((Theme) Engine.app.screen).metrics.barLeftWidth();
        middleWidth = (short) (totalWidth - resource + ((Theme) Engine.app.screen).metrics.barOverlap());
    }
}
