/**
 * Draws a panel frame from nine theme tiles placed by offsets taken from the panel's bounds minus
 * theme metrics. computeEdges must run before draw, because draw reads only the cached short
 * fields, which stay zero until computeEdges fills them.
 */
public final class BorderLayout extends Panel {
    public short boxHeight;
    public short topEdge;
    public short midX;
    public short leftEdge;
    public short bottomEdge;
    public short innerTop;
    public short innerY;
    public short innerLeft;
    public short innerRight;

    /**
     * Four tiles are drawn unscaled, at x 0 and at leftEdge or midX, on the top row and on the row
     * at innerY; the other five are stretched between metric offsets and the cached edges, and the
     * two trailing flags differ from call to call.
     */
    public final void draw(RenderState renderState) {
        Engine.drawTileStretched(renderState, 5, ((Theme) Engine.ui.theme).metrics.metric50(), ((Theme) Engine.ui.theme).metrics.metric52(), topEdge, bottomEdge, true, true, this);
        Engine.drawTileStretched(renderState, 4, 0, ((Theme) Engine.ui.theme).metrics.metric48(), ((Theme) Engine.ui.theme).metrics.metric47(), innerTop, false, true, this);
        Engine.drawTileStretched(renderState, 6, innerRight, ((Theme) Engine.ui.theme).metrics.metric48(), ((Theme) Engine.ui.theme).metrics.metric49(), innerTop, false, true, this);
        Engine.drawTile(renderState, 7, 0, 0, this);
        Engine.drawTile(renderState, 9, leftEdge, 0, this);
        Engine.drawTileStretched(renderState, 8, ((Theme) Engine.ui.theme).metrics.metric50(), 0, topEdge, ((Theme) Engine.ui.theme).metrics.metric52(), true, false, this);
        Engine.drawTile(renderState, 1, 0, innerY, this);
        Engine.drawTile(renderState, 3, midX, innerY, this);
        Engine.drawTileStretched(renderState, 2, ((Theme) Engine.ui.theme).metrics.metric35(), boxHeight, innerLeft, ((Theme) Engine.ui.theme).metrics.metric37(), true, false, this);
    }

    public BorderLayout(CompositeWidget parent, Listener listener) {
        super(parent, listener);
    }

    /**
     * Width and height come from entries 2 and 3 of Engine.getBounds. For example, if metric34 and
     * metric37 return 44 and the other metrics used here return 9, a 100 by 80 panel gives
     * leftEdge 91, topEdge 82, innerY 36, boxHeight 36, innerTop 27 and bottomEdge 27.
     */
    public final void computeEdges() {
        short[] bounds = Engine.getBounds(this);
        short width = bounds[2];
        short height = bounds[3];
        leftEdge = (short) (width - ((Theme) Engine.ui.theme).metrics.metric51());
        topEdge = (short) (width - (((Theme) Engine.ui.theme).metrics.metric50() + ((Theme) Engine.ui.theme).metrics.metric51()));
        innerY = (short) (height - ((Theme) Engine.ui.theme).metrics.metric34());
        midX = (short) (width - ((Theme) Engine.ui.theme).metrics.metric36());
        innerLeft = (short) (width - (((Theme) Engine.ui.theme).metrics.metric35() + ((Theme) Engine.ui.theme).metrics.metric36()));
        boxHeight = (short) (height - ((Theme) Engine.ui.theme).metrics.metric37());
        // innerTop and bottomEdge are derived from innerY and boxHeight, so those two must be
        // assigned first.
        innerTop = (short) (innerY - ((Theme) Engine.ui.theme).metrics.metric48());
        innerRight = (short) (width - ((Theme) Engine.ui.theme).metrics.metric49());
        bottomEdge = (short) (boxHeight - ((Theme) Engine.ui.theme).metrics.metric52());
    }
}
