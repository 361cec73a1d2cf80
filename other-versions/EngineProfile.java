/**
 * Supplies fixed layout metrics: each method takes no arguments and returns a constant, so the
 * values never change while the program runs. The layout panels read methods with these names from
 * the screen theme's metrics. FrameLayout uses the frame values for its nine pieces, GridLayout
 * uses the grid values and SimpleLayout uses the bar values to place the pieces of a bar. Several
 * offsets are negative: titleOffsetY, menuOffsetX, menuOffsetY, hintOffsetX, hintOffsetY and
 * arrowOffsetY. Callers add them to a base position, so a negative value moves the item left or up
 * from that base.
 */
public final class EngineProfile extends Engine {

    public final int titleMarginX() {
        return 4;
    }

    public final int titleMarginY() {
        return 12;
    }

    /**
     * The title offset is the negative of titleHeight (23 and -23).
     */
    public final int titleOffsetY() {
        return -23;
    }

    public final int titleOffsetX() {
        return 0;
    }

    public final int titlePadding() {
        return 4;
    }

    public final int titleHeight() {
        return 23;
    }

    public final int panelX() {
        return 169;
    }

    public final int panelY() {
        return 186;
    }

    public final int panelWidth() {
        return 64;
    }

    public final int panelPadding() {
        return 3;
    }

    public final int panelHeight() {
        return 57;
    }

    public final int panelBottom() {
        return 207;
    }

    public final int lineHeight() {
        return 14;
    }

    /**
     * screenWidth and screenHeight give a 320 by 240 area.
     */
    public final int screenWidth() {
        return 320;
    }

    public final int screenHeight() {
        return 240;
    }

    public final int iconSize() {
        return 16;
    }

    public final int listTop() {
        return 70;
    }

    public final int listBottom() {
        return 238;
    }

    public final int rowHeight() {
        return 16;
    }

    public final int scrollBarWidth() {
        return 4;
    }

    public final int scrollBarMinHeight() {
        return 12;
    }

    public final int dialogTop() {
        return 178;
    }

    public final int dialogBottom() {
        return 220;
    }

    public final int dialogLeft() {
        return 212;
    }

    public final int dialogRight() {
        return 254;
    }

    public final int softKeyHeight() {
        return 16;
    }

    public final int menuX() {
        return 144;
    }

    public final int menuY() {
        return 176;
    }

    public final int menuOffsetX() {
        return -5;
    }

    public final int menuItemHeight() {
        return 15;
    }

    public final int menuWidth() {
        return 144;
    }

    public final int menuOffsetY() {
        return -68;
    }

    public final int popupX() {
        return 236;
    }

    public final int popupY() {
        return 162;
    }

    public final int cursorWidth() {
        return 44;
    }

    public final int cursorInsetX() {
        return 9;
    }

    public final int cursorInsetY() {
        return 9;
    }

    public final int cursorHeight() {
        return 44;
    }

    /**
     * In SimpleLayout, a left width of 0, a right width of 1 and an overlap of 1 give, for a
     * bounds width of 100, rightX = 100 - 1 = 99 and middleWidth = 100 - (1 + 0) + 1 = 100.
     */
    public final int barLeftWidth() {
        return 0;
    }

    public final int barRightWidth() {
        return 1;
    }

    public final int barHeight() {
        return 20;
    }

    public final int textPaddingX() {
        return 9;
    }

    public final int textPaddingY() {
        return 8;
    }

    public final int textLineSpacing() {
        return 8;
    }

    public final int textIndent() {
        return 4;
    }

    public final int tabWidth() {
        return 28;
    }

    public final int tabSpacing() {
        return 5;
    }

    public final int buttonLeftWidth() {
        return 9;
    }

    public final int buttonRightWidth() {
        return 9;
    }

    public final int buttonTopHeight() {
        return 9;
    }

    public final int buttonBottomHeight() {
        return 9;
    }

    public final int buttonPaddingX() {
        return 9;
    }

    public final int buttonPaddingY() {
        return 9;
    }

    public final int buttonHeight() {
        return 20;
    }

    public final int buttonWidth() {
        return 41;
    }

    public final int barOverlap() {
        return 1;
    }

    public final int hintOffsetX() {
        return -52;
    }

    public final int hintOffsetY() {
        return -36;
    }

    public final int hintWidth() {
        return 62;
    }

    public final int hintHeight() {
        return 20;
    }

    /**
     * All eight grid values are 4. In GridLayout, a bounds width of 100 and height of 60 therefore
     * give right-hand edge positions of 96, a bottom row at 56, and a middle piece 92 wide and 52
     * high.
     */
    public final int gridBottomLeftWidth() {
        return 4;
    }

    public final int gridBottomRightWidth() {
        return 4;
    }

    public final int gridBottomHeight() {
        return 4;
    }

    public final int gridLeftWidth() {
        return 4;
    }

    public final int gridRightWidth() {
        return 4;
    }

    public final int gridTopRightWidth() {
        return 4;
    }

    public final int gridTopLeftWidth() {
        return 4;
    }

    public final int gridTopHeight() {
        return 4;
    }

    /**
     * arrowOffsetY has the same value as hintOffsetY, -36.
     */
    public final int arrowOffsetX() {
        return 0;
    }

    public final int arrowOffsetY() {
        return -36;
    }

    public final int statusLeft() {
        return 235;
    }

    public final int statusRight() {
        return 296;
    }

    public final int statusTop() {
        return 277;
    }

    public final int statusBottom() {
        return 212;
    }

    public final int statusHeight() {
        return 23;
    }

    /**
     * In FrameLayout, a bounds size of 100 by 60 with side widths of 4 and top and bottom heights
     * of 9 gives innerWidth 92, innerHeight 42, rightX 96 and topY 51.
     */
    public final int frameBottomHeight() {
        return 9;
    }

    public final int frameBottomLeftWidth() {
        return 4;
    }

    public final int frameBottomRightWidth() {
        return 4;
    }

    public final int frameTopHeight() {
        return 9;
    }

    public final int frameLeftWidth() {
        return 4;
    }

    /**
     * FrameLayout reads this value as the y of the right side piece. It matches frameTopHeight
     * (9), so the right side starts on the same row as the left side and the center.
     */
    public final int frameRightY() {
        return 9;
    }

    public final int frameRightWidth() {
        return 4;
    }

    public final int scrollStep() {
        return 16;
    }
}
