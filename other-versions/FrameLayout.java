/**
 * Draws a nine-piece frame. computeLayout derives the inner size and the positions of the right
 * edge and bottom row from getBounds and the theme's frame metrics. paint places the pieces at
 * those positions, so computeLayout must run first; otherwise all four fields are still 0. Pieces
 * 6 to 8 form the top row, 3 to 5 the middle row and 0 to 2 the bottom row.
 */
public final class FrameLayout extends Panel {
    public short topY;
    public short innerWidth;
    public short rightX;
    public short innerHeight;

    public final void paint(RenderState renderState) {
        int bw;
        int mid;

        bw = ((Theme) Engine.app.screen).metrics.frameLeftWidth();
        mid = ((Theme) Engine.app.screen).metrics.frameTopHeight();

        Engine.drawPiece(renderState, 6, 0, 0, this);
        // In every stretched call, the first flag is true for pieces that span innerWidth and the
        // second is true for pieces that span innerHeight. The center piece 4 gets both flags.
        Engine.drawPieceStretched(renderState, 7, bw, 0, innerWidth, mid, true, false, this);
        Engine.drawPiece(renderState, 8, rightX, 0, this);
        Engine.drawPieceStretched(renderState, 3, 0, mid, bw, innerHeight, false, true, this);
        Engine.drawPieceStretched(renderState, 4, bw, mid, innerWidth, innerHeight, true, true, this);
        Engine.drawPieceStretched(
                renderState,
                5,
                rightX,
                ((Theme) Engine.app.screen).metrics.frameRightY(),
                ((Theme) Engine.app.screen).metrics.frameRightWidth(),
                innerHeight,
                false,
                true,
                this);
        Engine.drawPiece(renderState, 0, 0, topY, this);
        // The bottom middle piece starts at frameBottomLeftWidth, while the top middle piece
        // starts at frameLeftWidth. The two can differ only if these metrics differ.
        Engine.drawPieceStretched(
                renderState,
                1,
                ((Theme) Engine.app.screen).metrics.frameBottomLeftWidth(),
                topY,
                innerWidth,
                ((Theme) Engine.app.screen).metrics.frameBottomHeight(),
                true,
                false,
                this);
        Engine.drawPiece(renderState, 2, rightX, topY, this);
    }

    public FrameLayout(CompositeWidget parent, Listener listener) {
        super(parent, listener);
    }

    public final void computeLayout() {
        short totalWidth;
        short[] bounds;
        short bottomEdge;
        int banner;

        // Takes the width from entry 2 and the bottom edge from entry 3 of the bounds array.
        bounds = Engine.getBounds(this);
        totalWidth = bounds[2];
        bottomEdge = bounds[3];
        banner = ((Theme) Engine.app.screen).metrics.frameTopHeight();
        // With a width of 100 and bottom widths of 4 each, innerWidth = 100 - 4 - 4 = 92. With a
        // bottom edge of 60 and heights of 9, innerHeight = 60 - 9 - 9 = 42.
        innerWidth =
                (short)
                        (totalWidth
                                - ((Theme) Engine.app.screen).metrics.frameBottomLeftWidth()
                                - ((Theme) Engine.app.screen).metrics.frameBottomRightWidth());
        innerHeight =
                (short) (bottomEdge - ((Theme) Engine.app.screen).metrics.frameBottomHeight() - banner);
        // rightX = 4 + 92 = 96 and topY = 9 + 42 = 51; the right column and the bottom row are
        // drawn at these positions.
        rightX = (short) (((Theme) Engine.app.screen).metrics.frameLeftWidth() + innerWidth);
        topY = (short) (banner + innerHeight);
    }
}
