import javax.microedition.media.Player;

public final class CityLogic {

    /** A cursor node is redrawn through its owner. */
    public static void updateNode(Node node) {
        if (node.owner != null) {
            invalidate(node.owner);
        }
    }

    /** The cache of prefetched sound players (kind 173) kept by the kind-82 root actor. */
    public static Actor getCache() {
        return (Actor) getRootActor().slots[0];
    }

    /** Closes every player still held by the cache. stopPlayer takes each one out of it. */
    public static void releaseCache(Actor cache) {
        for (int i = 0; i < 4; i++) {
            Actor sound = ((Actor[]) cache.slots[0])[i];
            if (sound != null) {
                stopPlayer(sound);
                ((Actor[]) cache.slots[0])[i] = null;
            }
        }
    }

    /** Takes the sound out of the prefetch cache; the other entries keep their places. */
    public static void unbindPlayer(Actor sound, Actor cache) {
        for (int i = 0; i < 4; i++) {
            if (((Actor[]) cache.slots[0])[i] == sound) {
                ((Actor[]) cache.slots[0])[i] = null;
            }
        }
    }

    /**
     * Gives up the prefetch slot of a sound that is not on the music channel: it leaves the cache
     * and its player goes back to the realized state.
     */
    public static void releasePlayer(Actor sound) {
        GameLogic.acquireLock();
        try {
            unbindPlayer(sound, getCache());
            ((Player) sound.slots[2]).deallocate();
        } catch (Throwable e) {
        }
        decrementCounter();
    }

    /** The number of ints the segment can hold. */
    public static int getCapacity(Segment segment) {
        if (segment.values == null) {
            return 0;
        }
        return segment.values.length;
    }

    /** Grows the int values of the segment to the capacity, keeping the values already there. */
    public static void resize(int capacity, Segment segment) {
        int length = getCapacity(segment);
        if (length >= capacity) {
            return;
        }
        int[] values = new int[capacity];
        if (length > 0) {
            System.arraycopy(segment.values, 0, values, 0, length);
        }
        segment.values = values;
    }

    /** A node is drawn only while it is shown. */
    public static boolean isDrawable(Actor actor) {
        return actor.flagOne != 0;
    }

    /**
     * Draws the actor when its area (flags[0], flags[1], width flags[2], height state), moved by
     * the surface origin, meets the clip of the surface.
     */
    public static void paintActor(Sprite target, Actor actor) {
        short left = (short) (actor.flags[0] + target.angle);
        short top = (short) (actor.flags[1] + target.alpha);
        if (left + actor.flags[2] > target.speed && top + actor.state > target.rotation
                && target.speed + target.frame > left && target.rotation + target.scale > top) {
            renderState(target, actor);
        }
    }

    /** Field of a stat: slots[1] holds one Segment of values per stat. */
    public static int getStat(byte stat, int field, Actor actor) {
        return ((Segment[]) actor.slots[1])[stat].values[field];
    }

    /** Level 0 markers recompute their flag from the current player's position, as on creation. */
    public static void updateMarker(Marker marker) {
        if (marker.level != 0) {
            return;
        }
        Actor position = (Actor) getCurrentPlayer().slots[4];
        int index = getPlayerIndex(getCurrentPlayer());
        index = linearIndex(position.counters[1], position.counters[2], index);
        marker.flag = (byte) GameLogic.mapIndexToCode(index);
    }

    public static int clampIndex(int index, int max, int min) {
        if (index > max) {
            return max;
        }
        if (index < min) {
            return min;
        }
        return index;
    }

    /** The three kinds of rank resource each have six entries, so the level is kept in 0..5. */
    public static int getRank(int kind, byte level) {
        if (level < 0) {
            return 0;
        }
        if (level > 5) {
            return 5;
        }
        return level;
    }

    /** A button takes the controller's result: enabled marks it as live, mode is its phase. */
    public static void refreshUnitMode(boolean enabled, int mode, Controller controller) {
        controller.dirty = enabled;
        controller.phase = mode;
        invalidate(controller.parent);
    }

    /** A cell switched to state 2 is handed to the step processing of the state, as the store does. */
    public static void queueCell(Cell2 cell, Actor state) {
        processStep(cell, state);
    }

    /** The amount a unit costs, the budget a player needs before it can be chosen. */
    public static int getUnitBudget(Unit unit) {
        return computeCost(unit);
    }

    /** The actor a game (type 155) shows: the district of its player, held in slot 2. */
    public static Actor getActiveActor(Actor game) {
        return (Actor) game.slots[2];
    }

    /**
     * Gives each of the first count entries of the list its label and a command code counted up
     * from firstCode; the panel holding the list is then redrawn.
     */
    public static void fillSegments(Segment[] labels, int count, Actor list, int firstCode, Actor panel) {
        for (int i = 0; i < count && i < list.counters[1]; i++) {
            Actor entry = getChildAt(i, list);
            GameLogic.setData(new Segment(labels[i], 3), entry);
            setStatus((byte) (firstCode + i), entry);
        }
        invalidate(panel);
    }

    /** Moves node in front of target in the drawing order of their parent. */
    public static void linkNodes(Actor target, Actor node) {
        relinkNode(target, node);
    }

    /** Hangs both parts under the holder, first then second, so second is drawn on top. */
    public static void connectTriple(Actor holder, Actor first, Actor second) {
        setParent(holder, first);
        setParent(holder, second);
    }

    /** Type 15 keeps its links in the actor of slot 6; any other type clears both to -1. */
    public static void resetLinks(Actor actor) {
        if (actor.type != 15) {
            actor.counters[1] = -1;
            actor.counters[2] = -1;
            return;
        }
        resetLinks((Actor) actor.slots[6]);
    }

    /**
     * The width of a text is fitted to its content before its bounds are taken, when asked to;
     * every other actor only has its bounds taken again.
     */
    public static void refreshBounds(boolean fit, Actor actor) {
        if (fit && actor.slots.length > 3 && actor.slots[2] instanceof Segment && actor.slots[3] instanceof Path) {
            short width = (short) measureSpan((Segment) actor.slots[2], 0, -1, false, (Path) actor.slots[3]);
            setSize(width, getHeight(actor), actor);
        }
        updateBounds(actor);
    }

    /** The id a screen was built with, compared when the screen stack is unwound. */
    public static int getNodeId(Actor screen) {
        return getKind(screen);
    }

    /** Whether the goal has a requirement of this type, the test checkRequirement passes on. */
    public static boolean isSelectable(byte type, Actor goal) {
        if (type == 11) {
            return notMinus127(goal);
        }
        if (type == 10) {
            return GameLogic.isPlayingState(goal);
        }
        if (type >= 0 && type <= 4) {
            return computeMetric(type, goal) != -127;
        }
        return computeMetricAlt(type, goal) != -127;
    }

    /**
     * How far the district is towards the goal, in percent: the mean over the goal's stat
     * requirements (types 0 to 4) of the district's value against the value required, each
     * capped at 100. A goal without such requirements counts as reached.
     */
    public static int getPercent(Actor goal) {
        Actor district = getRoot(getCurrentPlayer());
        int sum = 0;
        int count = 0;
        for (byte type = 0; type <= 4; type++) {
            int required = computeMetric(type, goal);
            if (required == -127 || required <= 0) {
                continue;
            }
            int percent = GameLogic.getSlot(type, district) * 100 / required;
            if (percent > 100) {
                percent = 100;
            }
            sum += percent;
            count++;
        }
        if (count == 0) {
            return 100;
        }
        return sum / count;
    }

    /** The last index set in the flag array of slot which, or 0 when none is set. */
    public static int getField(int which, Actor actor) {
        boolean[] marks = (boolean[]) actor.slots[which];
        for (int i = marks.length - 1; i > 0; i--) {
            if (marks[i]) {
                return i;
            }
        }
        return 0;
    }

    /** Horizontal scroll of a ticker (flags[5]). */
    public static short getScoreOf(Actor ticker) {
        return ticker.flags[5];
    }

    /** Width of a ticker (flags[2]). */
    public static short getWidthOf(Actor ticker) {
        return ticker.flags[2];
    }

    /** Gives the ticker its width back; its area is redrawn. */
    public static void setWidthOf(short width, Actor ticker) {
        ticker.flags[2] = width;
        updateBounds(ticker);
    }

    /** Base value of a build menu: the entry it has chosen. */
    public static int getBaseValue(Actor menu) {
        return menu.counters[0];
    }

    /** A cell may join its owner when the owner lists the cell's type in flag group 1 or 4. */
    public static boolean canJoin(byte type, Actor owner) {
        return isAnyFlagSet(type, owner);
    }

    /** The frame an icon shows (counters[0], the one applyPosition was given). */
    public static int getIconIndex(Actor icon) {
        return icon.counters[0];
    }

    /**
     * Applies a pending move of a group: the source and target indices are kept and, while the
     * group waits (pending 1), its target is redrawn.
     */
    public static void applyPending(int sourceIndex, int targetIndex, PendingGroup group) {
        group.sourceIndex = sourceIndex;
        group.targetIndex = targetIndex;
        if (group.pending == 1 && group.target != null) {
            invalidate(group.target);
        }
    }

    /** The player's header is set once flags[0] holds something other than -1. */
    public static boolean isHeaderSet(Actor player) {
        return (byte) player.flags[0] != -1;
    }

    /**
     * A square of the given side whose bottom-right tile is (x, y) lies in the view when both its
     * corners are inside the playable part of the map.
     */
    public static boolean isInView(int x, int y, int side, Actor player) {
        return GameLogic.isInRange(x, y) && GameLogic.isInRange(x - side + 1, y - side + 1);
    }

    /**
     * Where an entry of a list lies against the view that shows it: out[0] across and out[1]
     * along the list, each negative when the entry starts before the view, positive when it ends
     * past it and 0 inside. With atEnd the far edge of the entry is measured, else its near edge.
     */
    public static void readRange(short[] out, Actor entry, boolean atEnd, Actor view) {
        int x = 0;
        int y = 0;
        for (Actor node = entry; node != null && node != view; node = node.getParent()) {
            x += node.flags[0];
            y += node.flags[1];
        }
        int across = atEnd ? x + getWidth(entry) : x;
        int along = atEnd ? y + getHeight(entry) : y;
        out[0] = (short) (across < 0 ? across : (across > getWidth(view) ? across - getWidth(view) : 0));
        out[1] = (short) (along < 0 ? along : (along > getHeight(view) ? along - getHeight(view) : 0));
    }
}
