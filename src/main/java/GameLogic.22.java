public final class GameLogic {

    /**
     * The node just before node in the list's chain (slots[3] is the head, slots[0] of each node
     * the next one), or null when node is the head or not in the list.
     */
    public static Actor findPrevious(Actor node, Actor list) {
        Actor previous = null;
        Actor current = (Actor) list.slots[3];
        while (current != null && current != node) {
            previous = current;
            current = (Actor) current.slots[0];
        }
        if (current == null) {
            return null;
        }
        return previous;
    }

    /** The world's menu (slots[9] of the world node). */
    public static Actor getMenu() {
        return (Actor) ((Actor) getRootNode().slots[10]).slots[9];
    }

    /** The size of a list's view (slots[7]) along its scroll axis. */
    public static short getVisibleSize(Actor list) {
        Actor view = (Actor) list.slots[7];
        if (list.flags[7] != 0) {
            return CityLogic.getHeight(view);
        }
        return CityLogic.getWidth(view);
    }

    /** Whether the content of a scroller (first child of slots[5]) still runs past its right edge. */
    public static boolean hasMoreContent(Actor scroller) {
        Actor view = (Actor) scroller.slots[5];
        Actor content = CityLogic.getAncestor(0, view);
        return getLeft(content) + CityLogic.getWidth(content) > CityLogic.getWidth(view);
    }

    /**
     * Starts the next step of a scroller after delay milliseconds (counters[3]); it goes on the
     * tick list until then.
     */
    public static void scheduleUpdate(int delay, Actor scroller) {
        scroller.counters[3] = delay;
        CityLogic.show(scroller);
    }

    /**
     * Base setup of a panel placed at (x, y): children go to slots[6], counted by counters[0],
     * the same layout addChild expects of the panel types.
     */
    public static void initPanel(int x, int y, Actor panel) {
        resetPriority(panel);
        panel.flags[4] = -1;
        panel.slots[6] = new Actor[16];
        panel.counters[0] = 0;
        CityLogic.setPosition((short) x, (short) y, panel);
    }

    /**
     * Whether goal index of the district the actor belongs to is reached: its stat sits at the
     * top rank.
     */
    public static boolean isComplete(byte index, Actor actor) {
        if (actor.type != 4) {
            return isComplete(index, actor.getParent());
        }
        return findRank(index, (Actor) actor.slots[3]) == 0;
    }

    /** A catalogue (kind 56) whose state is set offers nothing. */
    public static boolean isDisabled(Actor catalog) {
        return catalog.state != 0;
    }

    /** Entries marked in the first flag array of a catalogue need to be unlocked first. */
    public static boolean isRestricted(int index, Actor catalog) {
        return ((boolean[]) catalog.slots[0])[index];
    }

    /** Drops the holder's frame (slots[6]), taking it out of the display first. */
    public static void resetImage(Actor holder) {
        if ((Actor) holder.slots[6] != null) {
            CityLogic.detachChild((Actor) holder.slots[6]);
            holder.slots[6] = null;
        }
    }

    /** Selects page page of a paged screen in its list (slots[8]), when the list has that page. */
    public static void showPage(int page, Actor screen) {
        Actor list = (Actor) screen.slots[8];
        if (page < list.counters[1]) {
            CityLogic.setWith(page, false, list);
        }
    }

    /** Entries of kind 2 have no footprint on the map. */
    public static boolean isHidden(Cell2 cell) {
        return cell.kind == 2;
    }

    /** Zones and terrain pieces (kind 1). */
    public static boolean isSecondKind(Cell2 cell) {
        return cell.kind == 1;
    }

    /**
     * Tells a scroller how tall the content it scrolls has become: the scroll offset (flags[6])
     * is kept between 0 and the part of the content that does not fit.
     */
    public static void applyBounds(short contentHeight, Actor scroller) {
        int range = contentHeight - CityLogic.getHeight(scroller);
        if (range < 0) {
            range = 0;
        }
        if (scroller.flags[6] > range) {
            scroller.flags[6] = (short) range;
        }
        if (scroller.flags[6] < 0) {
            scroller.flags[6] = 0;
        }
        CityLogic.invalidate(scroller);
    }

    /** The map x of the tile at (column, row), as the map painter places tiles. */
    public static int toScreenX(int column, int row, Cell camera) {
        return column * 8 - row * 4;
    }

    /** The map y of the tile at (column, row), as the map painter places tiles. */
    public static int toScreenY(int column, int row, Cell camera) {
        return column * 2 + row * 8;
    }

    /** The height of the view a camera looks through (its node). */
    public static int getViewHeight(Cell camera) {
        return CityLogic.getHeight(camera.node);
    }
}
