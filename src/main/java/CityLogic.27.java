import java.util.Vector;

public final class CityLogic {

    /** Links node under a new display parent (null takes it out of the display tree). */
    public static void unlinkFrom(Actor parent, Actor node) {
        setParent(parent, node);
    }

    /** Takes the actor off the root's update list (the kind-52 list registerItem adds to). */
    public static void unregisterUpdate(Actor actor) {
        ((Vector) ((Actor) GameLogic.getRootNode().slots[6]).slots[0]).removeElement(actor);
    }

    /** Takes the display root of a screen (its slots[1]) out of the display tree. */
    public static void unregisterRender(Actor screen) {
        Actor view = (Actor) screen.slots[1];
        if (view != null && view.getParent() != null) {
            setParent(null, view);
        }
    }

    /** Gives the focus back to the root node when it is held inside the screen's display root. */
    public static void unregisterInput(Actor screen) {
        Actor root = GameLogic.getRootNode();
        Actor focus = (Actor) root.slots[4];
        Actor view = (Actor) screen.slots[1];
        if (focus != null && view != null && GameLogic.containsNode(focus, view)) {
            root.slots[4] = root;
        }
    }

    /**
     * Releases the base of a screen built by initBuffer: the overlays in slots[2], the two kind-123
     * holders in slots[5] and slots[6], and the screen's registration for updates.
     */
    public static void finishActor(Actor screen) {
        Actor[] overlays = (Actor[]) screen.slots[2];
        for (int i = 0; i < overlays.length; i++) {
            if (overlays[i] != null) {
                overlays[i].release2();
                overlays[i] = null;
            }
        }
        screen.slots[2] = null;
        ((Actor) screen.slots[5]).slots[0] = null;
        ((Actor) screen.slots[6]).slots[0] = null;
        screen.slots[5] = null;
        screen.slots[6] = null;
        screen.counters[3] = 0;
        screen.counters[4] = 0;
        unregisterUpdate(screen);
    }

    /** Releases a list screen built by initSubNode: the base of initBuffer and its row selection. */
    public static void recycleActor(Actor screen) {
        screen.counters[6] = 0;
        finishActor(screen);
    }

    /** Stops the music channel of a music holder (world slot 9) and drops its player. */
    public static void resetActor(Actor music) {
        Actor channel = (Actor) music.slots[1];
        if ((Actor) channel.slots[0] != null) {
            stopPlayer((Actor) channel.slots[0]);
        }
    }

    /** A reference holder (slots[0]) is pointed at target; null clears the reference. */
    public static void setReference(Actor target, Actor holder) {
        if ((Actor) holder.slots[0] != target) {
            holder.slots[0] = target;
            markDirty(holder);
        }
    }

    /** Takes a panel out of the display tree and out of the focus chain of the root. */
    public static void unlink(Actor panel) {
        Actor root = GameLogic.getRootNode();
        if ((Actor) root.slots[4] != null && GameLogic.containsNode((Actor) root.slots[4], panel)) {
            root.slots[4] = root;
        }
        if (panel.getParent() != null) {
            setParent(null, panel);
        }
    }

    /** A package (kind 7) is linked while it waits in the cursor's load queue. */
    public static boolean hasActiveLink(Actor actor) {
        return ((Vector) cursor.slots[4]).indexOf(actor) >= 0;
    }

    /** The district of a player: the game (kind 155) in slots[1] of the player's district entry. */
    public static Actor findPlayerActor(Actor player) {
        return GameLogic.lookupActor(player);
    }

    /** Makes a sound actor ready to play again: the player it held is stopped and dropped. */
    public static void prepareActor(Actor sound) {
        stopPlayer(sound);
    }

    /**
     * 0 sends the selected cell of the player to the config screen, 1 opens the plain screen and 2
     * means the player cannot act right now (a pending event, unless forced).
     */
    public static byte checkOutcome(boolean forced, Actor player) {
        if (!forced && GameLogic.isBusy(getSelection(player))) {
            return 2;
        }
        Node node = getOwnerLink((Actor) player.slots[4]);
        if (node.cell != null) {
            return 0;
        }
        return 1;
    }

    /** Opens controller kind on a game screen in its menu slot, as createPanel does for configs. */
    public static void openScreen(byte kind, Actor screen) {
        Controller controller = new Controller(screen, kind);
        screen.slots[13] = controller;
        GameLogic.addElement((Controller) screen.slots[13], screen);
    }

    /** Starts a turn of the event state: no pick is made yet and the turn clock starts at 0. */
    public static void startLoading(boolean resume, Actor events) {
        if (!resume) {
            events.counters[1] = 0;
        }
        events.flags[0] = -1;
        events.flags[1] = -1;
    }

    /**
     * Runs the turn of the event state for elapsed ms: each group makes its next step; the turn
     * ends (state 1) when neither group can step or the turn time in counters[0] is used up.
     */
    public static void stepLoading(int elapsed, Actor events) {
        events.counters[1] += elapsed;
        boolean first = stepUnit((Group) events.slots[1]);
        boolean second = stepUnit((Group) events.slots[2]);
        if ((!first && !second) || events.counters[1] >= events.counters[0]) {
            events.state = 1;
        }
    }

    /** A status panel is busy until it reports itself complete. */
    public static boolean isBusy(Actor panel) {
        return !panel.isComplete();
    }

    /** Shows or hides a display node (flagOne), as the state machine does for the busy panel. */
    public static void setFlagState(boolean shown, Actor actor) {
        refreshState(shown, actor);
    }

    /** Selects language as the language of the texts: the cache getLocale answers from. */
    public static void prepareTool(short language) {
        fallbackId = language;
    }

    /** Puts the locale handler of language (as kind 38 picks it) in the root node's slot 9. */
    public static void selectTool(short language) {
        Actor handler;
        if (3 == language) {
            handler = new Actor(144);
        } else if (17 == language) {
            handler = new Actor(2);
        } else if (18 == language) {
            handler = new Actor(93);
        } else if (20 == language) {
            handler = new Actor(66);
        } else if (23 == language) {
            handler = new Actor(94);
        } else {
            handler = null;
        }
        Actor root = GameLogic.getRootNode();
        root.slots[9] = handler;
    }

    /** Sets the fill level (0..100) shown by a meter (counters[0]) and repaints it. */
    public static void applyLevel(int percent, Actor meter) {
        if (meter.counters[0] != percent) {
            meter.counters[0] = percent;
            markDirty(meter);
        }
    }

    /** Adds a child to a grid container (kind 132 and the like), as addChild does for panels. */
    public static void attachChild(Actor child, Actor parent) {
        setParent(parent, child);
    }

    /** Links a widget under its display parent. */
    public static void attachParent(Actor parent, Actor widget) {
        setParent(parent, widget);
    }

    /** A text node takes its font (slots[3]); the text is wrapped again when it is set. */
    public static void applyLayout(Path font, Actor label) {
        label.slots[3] = font;
    }

    /** Lays a widget out again after a layout flag changed and marks its area for repaint. */
    public static void refresh(Actor widget) {
        if (widget.type == 61) {
            GameLogic.wrapText(widget);
        }
        updateBounds(widget);
    }

    /**
     * Binds a timed player (kind 114) to the clip it drives: slots[2] holds the clip, counters[1]
     * the duration (-1 takes the clip's own), counters[0] the index of the current step.
     */
    public static void bind(Actor clip, int duration, Actor player) {
        player.slots[0] = null;
        player.slots[2] = clip;
        player.counters[0] = -1;
        player.counters[1] = duration;
    }

    /** The 45 flags of a district (kind 4) count how many are set into its counters[0]. */
    public static void initCounters(Actor stats) {
        int[] values = (int[]) stats.slots[2];
        for (int i = 0; i < values.length; i++) {
            values[i] = 0;
        }
        stats.counters[0] = 0;
        stats.counters[1] = 0;
    }

    /** Moves the selection of a page screen (kind 11) to index and repaints its frame. */
    public static void setCurrentIndex(int index, Actor screen) {
        ((Actor) screen.slots[8]).counters[2] = index;
        screen.counters[7] = index;
        markDirty(screen);
    }

    /** A page screen (kind 11) shows the page its list selects (counters[7]). */
    public static void applyCounter(int index, Actor screen) {
        setCurrentIndex(index, screen);
        refreshLinks((Actor) screen.slots[8]);
    }

    /** Resets an idle panel (kind 15) or rewinds an overlay to its first position. */
    public static void resetNode(Actor actor) {
        if (actor.type == 15) {
            resetLink(actor);
            return;
        }
        actor.counters[1] = 0;
        markDirty(actor);
    }

    /** Reads the values of the options screen (kind 100 root's setting rows) into the settings. */
    public static void collectValues(Actor options) {
        Actor settings = (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[2];
        boolean[] values = (boolean[]) settings.slots[0];
        for (int i = 0; i < values.length; i++) {
            values[i] = ((short[]) options.slots[7])[i] != 0;
        }
    }
}
