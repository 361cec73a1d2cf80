public final class GameLogic {

    /** The flag state of an actor is kept in flagOne. */
    public static void setFlagState(boolean on, Actor actor) {
        actor.flagOne = (short) (on ? 1 : 0);
    }

    /** A child of a panel's list resolves its assets again. */
    public static void updateChild(Actor child) {
        child.refresh();
    }

    /** Event -111 tells the actor and its listeners that counters[0] now holds a new selection. */
    public static void onSelectionChanged(Actor actor) {
        dispatchEvent(actor, -111, actor.counters[0], actor);
    }

    /** A detail panel is shown only while the actor in slots[5] is live. */
    public static boolean hasDetail(Actor actor) {
        return hasActiveChild(actor);
    }

    /** The indicator of a job is shown while the job still has an active child. */
    public static boolean needsRedraw(Actor actor) {
        return hasActiveChild(actor);
    }

    /** The chain is rebuilt from the text now held in slots[2] (counters[0] is 1 for a text). */
    public static void rebuild(Actor actor) {
        wrapText(actor);
        CityLogic.updateBounds(actor);
    }




    /** States 1, 3, 4 and 5 count as playing. */
    public static boolean isPlayingState(Actor actor) {
        byte state = (byte) actor.flagOne;
        return state == 3 || state == 1 || state == 4 || state == 5;
    }

    /** Kind 56: the row is the number of complete groups of three marks in slots[1]. */
    public static void updateState(Actor progress) {
        int row = 0;
        while (row < 3 && CityLogic.isGroupReady(row * 3, progress)) {
            row++;
        }
        progress.counters[0] = row;
    }

    /**
     * Binds the assets of every child in the actor's child list: slots[6] for the panel types that
     * addChild fills there, slots[2] for the others, counted by counters[0].
     */
    public static void updateAll(Actor actor) {
        Actor[] children;
        switch (actor.type) {
            case 0:
            case 10:
            case 15:
            case 23:
            case 74:
            case 90:
            case 95:
            case 97:
            case 101:
            case 121:
            case 134:
            case 169:
            case 179:
                children = (Actor[]) actor.slots[6];
                break;
            default:
                children = (Actor[]) actor.slots[2];
                break;
        }
        for (int i = 0; i < actor.counters[0]; i++) {
            readObjectGraph(children[i]);
        }
    }

    /** The text of a dialog box: its message and the read position used to show it. */
    public static void initWithArray(Segment text, Actor box) {
        box.slots[3] = text;
        box.counters[1] = 0;
        CityLogic.invalidate(box);
    }

    /** The number of cells of the store (slots[1], counted by flagOne) already in state 2. */
    public static int getScrollOffset(Actor store) {
        int busy = 0;
        for (int i = 0; i < store.flagOne; i++) {
            if (((Cell2[]) store.slots[1])[i].state == 2) {
                busy++;
            }
        }
        return busy;
    }

    /** The letters of a word: anything but a space, a line break or the end of the text. */
    public static boolean isSpaceChar(short ch, Actor context) {
        return mapChar(ch, false, context) == 32 || ch == 10 || ch == 13;
    }

    /** A goal still counts while its time (counters[0] of a kind 73 goal) has not run out. */
    public static boolean hasEnoughSpace(Actor goal) {
        return !isEmptyState(goal);
    }

    /**
     * The number a cell of the stat table can show: the table's template text gives the number of
     * digits, so 1234 against a three-digit template shows 999.
     */
    public static int internNumber(Segment digits, int value) {
        int limit = 1;
        for (int i = lengthOfString(digits.shorts); i > 0; i--) {
            limit *= 10;
        }
        if (value >= limit) {
            return limit - 1;
        }
        return value;
    }

    /** Shows the number in the cell at index of the table. */
    public static void setTextAt(Actor[] cells, int index, int value) {
        setData(new Segment(value, 3), cells[index]);
    }

    /** Horizontal scroll of a ticker (flags[5]); setTickerTarget restores it on detach. */
    public static void setScoreOf(short score, Actor ticker) {
        ticker.flags[5] = score;
        CityLogic.invalidate(ticker);
    }

    /** Natural width of a label: its text measured with its font. */
    public static short getBaseSize(Actor label) {
        return (short) CityLogic.measureSpan((Segment) label.slots[2], 0, -1, false, (Path) label.slots[3]);
    }

    /** Restarts the ticker's timer (counters[3]) with the delay in milliseconds. */
    public static void start(int delay, Actor ticker) {
        ticker.counters[3] = delay;
        CityLogic.registerItem(ticker);
    }

    /** The path now attached to the music channel of path, or an empty holder when none is. */
    public static Path channelOf(Path path) {
        Path attached = (Path) path.actor.slots[1];
        if (attached == null) {
            return new Path(1);
        }
        return attached;
    }


    /** The data a unit holds is dropped with it: its actor leaves the display. */
    public static void releaseData(Actor data) {
        CityLogic.setParent(null, data);
    }

    /** A pending group is taken back to idle once its move has been applied. */
    public static void refreshGroup(PendingGroup group) {
        group.pending = 0;
    }

    /** A cell matches its owner when the owner may take a cell of its type. */
    public static boolean matchesOwner(byte type, Actor owner) {
        return isFlagSet(type, owner);
    }

    /** A rows panel (type 101) keeps the place its rows were given; its area is redrawn. */
    public static void updateSlot(Actor panel) {
        CityLogic.updateBounds(panel);
    }
}
