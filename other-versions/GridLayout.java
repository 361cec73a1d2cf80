/**
 * Draws a nine-piece grid. computeLayout derives edge positions and middle sizes from getBounds
 * and the theme's grid metrics, and paint draws pieces 0 to 8 row by row at those positions. Until
 * computeLayout runs, every field is 0.
 */
public final class GridLayout extends Panel {
    public short bottomHeight;
    public short midRightX;
    public short topHeight;
    public short midX;
    public short rightInnerX;
    public short bottomY;

    public short rightX;
    public short leftX;
    public short topY;

    public final void paint(RenderState renderState) {

        int left;
        int top;

        // left holds the top-row height and serves as the y of the middle row. top holds the
        // left-column width and serves as the x of the middle pieces.
        left = ((Theme) Engine.app.screen).metrics.gridTopHeight();
        top = ((Theme) Engine.app.screen).metrics.gridLeftWidth();

        Engine.drawPiece(renderState, 0, 0, 0, this);
        Engine.drawPieceStretched(
                renderState,
                1,
                ((Theme) Engine.app.screen).metrics.gridTopLeftWidth(),
                0,
                midX,
                left,
                true,
                false,
                this);
        // The top-right piece is placed at leftX, which is the width minus gridTopRightWidth.
        Engine.drawPiece(renderState, 2, leftX, 0, this);
        // The left and right side pieces span topHeight, while the center piece spans the
        // bottomHeight field. Both are the bottom row's y minus the top height.
        Engine.drawPieceStretched(renderState, 3, 0, left, top, topHeight, false, true, this);
        Engine.drawPieceStretched(renderState, 4, top, left, midX, bottomHeight, true, true, this);
        Engine.drawPieceStretched(
                renderState,
                5,
                midRightX,
                left,
                ((Theme) Engine.app.screen).metrics.gridRightWidth(),
                topHeight,
                false,
                true,
                this);
        Engine.drawPiece(renderState, 6, 0, topY, this);
        Engine.drawPieceStretched(
                renderState,
                7,
                ((Theme) Engine.app.screen).metrics.gridBottomLeftWidth(),
                bottomY,
                rightInnerX,
                ((Theme) Engine.app.screen).metrics.gridBottomHeight(),
                true,
                false,
                this);
        Engine.drawPiece(renderState, 8, rightX, topY, this);
    }

    public GridLayout(CompositeWidget parent, Listener listener) {
        super(parent, listener);
    }

    public final void computeLayout() {
        short[] bounds = Engine.getBounds(this);
        short width = bounds[2];
        short hight = bounds[3];

        int leftWidth = ((Theme) Engine.app.screen).metrics.gridTopLeftWidth();
        int bottomHeight = ((Theme) Engine.app.screen).metrics.gridBottomHeight();
        int rightWidth = ((Theme) Engine.app.screen).metrics.gridBottomRightWidth();
        int midWidth = ((Theme) Engine.app.screen).metrics.gridTopHeight();

        // With a width of 100, a height of 60 and all grid metrics at 4: leftX = 96, midX = 100 -
        // 8 = 92, topY = bottomY = 56, rightX = 96 and rightInnerX = 92.
        leftX = (short) (width - ((Theme) Engine.app.screen).metrics.gridTopRightWidth());
        midX = (short) (width - (leftWidth + ((Theme) Engine.app.screen).metrics.gridTopRightWidth()));
        topY = (short) (hight - bottomHeight);
        rightX = (short) (width - rightWidth);
        bottomY = (short) (hight - bottomHeight);
        rightInnerX =
                (short) (width - (((Theme) Engine.app.screen).metrics.gridBottomLeftWidth() + rightWidth));
        // topHeight = 56 - 4 = 52 and midRightX = 96.
        topHeight = (short) (topY - midWidth);
        midRightX = (short) (width - ((Theme) Engine.app.screen).metrics.gridRightWidth());
        // The local bottomHeight (the bottom-row height metric) hides the field of the same name,
        // so the field is written through this. Here it gets 56 - 4 = 52.
        this.bottomHeight = (short) (bottomY - midWidth);
    }
}
