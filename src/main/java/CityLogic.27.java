import java.util.Vector;

public final class CityLogic {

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
        screen.counters[0] = 0;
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

    /** A package (kind 7) is linked while it waits in the cursor's load queue. */
    public static boolean hasActiveLink(Actor actor) {
        return ((Vector) cursor.slots[4]).indexOf(actor) >= 0;
    }

    /** The actor a game (kind 155) or a session (kind 149) was built for; otherwise the parent. */
    public static Actor findPlayerActor(Actor actor) {
        switch (actor.type) {
            case 155:
                return (Actor) actor.slots[1];
            case 149:
                return (Actor) actor.slots[6];
            default:
                return actor.getParent();
        }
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
        GameLogic.addController((Controller) screen.slots[13], screen);
    }

    /** Starts a turn of the event state: no pick is made yet and the turn time (counters[0]) is full. */
    public static void startLoading(boolean resume, Actor events) {
        if (!resume) {
            events.counters[0] = 25000;
        }
        events.flags[0] = -1;
        events.flags[1] = -1;
    }

    /**
     * Runs the turn of the event state for elapsed ms: each group makes its next step; the turn
     * ends (state 1) when neither group can step or the turn time is used up.
     */
    public static void stepLoading(int elapsed, Actor events) {
        events.counters[0] -= elapsed;
        boolean first = stepUnit((Group) events.slots[1]);
        boolean second = stepUnit((Group) events.slots[2]);
        if ((!first && !second) || events.counters[0] <= 0) {
            events.state = 1;
        }
    }

    /** A status panel is busy until it reports itself complete. */
    public static boolean isBusy(Actor panel) {
        return !panel.isComplete();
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

    /**
     * A status bar (kind 87) starts with no level shown: the five cached slot values (slots[2]) and
     * the percent (counters[0]) are unknown, so the first update pushes every one of them.
     */
    public static void initCounters(Actor bar) {
        int[] cached = (int[]) bar.slots[2];
        for (int i = 0; i < cached.length; i++) {
            cached[i] = -1;
        }
        bar.counters[0] = -1;
    }

    /** A page screen (kind 11) shows page index from now on (counters[7]) and is repainted. */
    public static void setCurrentIndex(int index, Actor screen) {
        screen.counters[7] = index;
        markDirty(screen);
    }

    /** The list of a page screen (slots[8]) selects the row of the page shown, without events. */
    public static void applyCounter(int index, Actor screen) {
        setWith(index, false, (Actor) screen.slots[8]);
    }

    /** Resets an idle panel (kind 15); a row box (kind 5) drops the rows it was asked for. */
    public static void resetNode(Actor actor) {
        if (actor.type == 15) {
            resetLink(actor);
            return;
        }
        actor.slots[2] = null;
        actor.slots[3] = null;
        actor.counters[0] = 0;
        markDirty(actor);
    }

    /** The root asks for its update on the next frame (flags[8]), as finishStep does. */
    public static void collectValues(Actor root) {
        root.flags[8] = 1;
        registerItem(root);
    }

    /** The place of a path among the paths of the root actor (slots[1]); -1 when it is not one. */
    public static short idOf(Path path) {
        Path[] paths = (Path[]) getRootActor().slots[1];
        for (short i = 0; i < paths.length; i++) {
            if (paths[i] == path) {
                return i;
            }
        }
        return -1;
    }

    /** The month of the current city (counters[2] of its info, which the monthly tick wraps at 120). */
    public static short timestamp() {
        return (short) getLinkedC(getCurrentPlayer()).counters[2];
    }

    /** The session the game acts for. */
    public static Actor getCurrent() {
        return getCurrentPlayer();
    }

    /** The column a cursor node takes when it lets go of the cell it holds. */
    public static int computeLimit(Node node) {
        return node.cell.x;
    }

    /** A label takes the width of its text; its height stays. */
    public static void finishLabel(Actor label) {
        setSize(GameLogic.getBaseSize(label), getHeight(label), label);
    }

    /** A new cursor state for a map view: it starts where the player's cursor is. */
    public static Node createNodeState() {
        Node node = new Node(0);
        node.owner = (Actor) getCurrentPlayer().slots[4];
        node.mode = 5;
        node.delay = 500;
        Node current = getSelectedNode();
        node.x = current.x;
        node.y = current.y;
        return node;
    }

    /**
     * The resource a panel shows for a marker (the animation it picks frames from), by the
     * marker's level; 223 is none.
     */
    public static int getMarkerD(Marker marker) {
        int resource = 223;
        switch (marker.level) {
            case 3:
            case 4:
            case 5:
            case 8:
            case 17:
            case 20:
                resource = -2139488091;
                break;
            case 15:
            case 29:
                resource = GameLogic.getUnitCost(GameLogic.getCurrentUnit());
                break;
            case 9:
            case 26:
                resource = getUnitCost(getSelectedUnit());
                break;
            case 0:
                switch (getIndex(GameLogic.getParentNode(getCurrentPlayer()))) {
                    case 0:
                        resource = -2140143595;
                        break;
                    case 2:
                        resource = -2139815913;
                        break;
                    default:
                        resource = -2139979754;
                        break;
                }
                break;
            case 10:
                resource = -2137849681;
                break;
        }
        return resource;
    }

    /**
     * Posts an action to a game screen: it is kept in counters[3] and delivered to the screen's
     * handleKey on a later frame (stopPlayback); key events wait while it is pending.
     */
    public static void postAction(byte action, Actor screen) {
        screen.counters[3] = action;
        refreshState(true, (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[6]);
    }

    /** The factory a command context builds its entities with (kind 1 builds its own). */
    public static void setContextMode(int mode, Context context) {
        context.kind = (byte) mode;
    }

    /** Loads the resource of an entry code into its place in the view (slots[24], or slots[4]). */
    public static void addIndexed(byte code, Actor view) {
        if (view.type != 97) {
            int kind = getIndex((Actor) view.slots[5]);
            int index = offsetFor(kind, code);
            ((Actor[]) view.slots[4])[index] = findObject(GameLogic.computeSize(kind, (byte) index));
        } else {
            int kind = getIndex(GameLogic.getParentNode(getCurrentPlayer()));
            int index = offsetFor(kind, code);
            ((Actor[]) view.slots[24])[index] = findObject(GameLogic.computeSize(kind, (byte) index));
        }
    }

    /**
     * Asks the row box of a view to show the texts as rows of list, in the given style; the rows
     * are built as soon as the box has its holder.
     */
    public static void layoutSegments(Segment[] texts, int count, Actor list, int style, Actor box) {
        box.slots[2] = null;
        box.slots[3] = texts;
        box.counters[0] = count;
        box.slots[7] = list;
        box.counters[1] = style;
        GameLogic.buildPanels(box);
    }

    /** The entry the mode list of a player (kind 14) has selected, placed at the player's cursor. */
    public static Cell2 getCityState(Actor modes) {
        Actor list = (Actor) modes.slots[0];
        int index = ((int[]) modes.slots[8])[(byte) modes.flags[1]];
        Node cursor = getSelectedNode();
        return new Cell2(((byte[]) list.slots[0])[index], cursor.x, cursor.y, 0);
    }

    /** Shows the entry of a cell in the controller's view. */
    public static void handleState2(Cell2 cell, Controller controller) {
        applyCode(GameLogic.getByteValue(cell), controller);
    }

    /** Shows entry code in the view of a controller and remembers it as the one shown. */
    public static void applyCode(byte code, Controller controller) {
        Actor view = controller.model;
        controller.previous = code;
        GameLogic.setCellType(code, view);
        GameLogic.initWithArray(new Segment(GameLogic.getLabel((Actor) view.slots[23], code), 3), (Actor) view.slots[26]);
        attachSegment(new Segment(getTilesOfType((Actor) view.slots[23], code), 3), view);
        applyCellType(code, false, view);
    }

    /** The caption of a view: the first of its value labels (slots[30]) shows the text. */
    public static void attachSegment(Segment text, Actor view) {
        Actor caption = ((Actor[]) view.slots[30])[0];
        GameLogic.setData(text, caption);
        finishLabel(caption);
    }

    /** Selects the row of entry code in the list of a view (slots[25]). */
    public static void applyCellType(byte code, boolean notify, Actor view) {
        setWith(code, notify, (Actor) view.slots[25]);
    }

    /**
     * Screens give their controllers (the kind-91 list) the first chance at an event; the screen
     * handles it itself when none takes it.
     */
    public static boolean handleKey(Actor source, int code, int detail, Actor screen) {
        Actor controllers = null;
        if (screen.type == 6) {
            controllers = (Actor) screen.slots[17];
        } else if (screen.type == 103) {
            controllers = (Actor) screen.slots[14];
        }
        if (controllers != null) {
            for (int i = 0; i < controllers.counters[0]; i++) {
                if (((Controller[]) controllers.slots[0])[i].dispatchEvent(source, code, detail)) {
                    return true;
                }
            }
        }
        return GameLogic.tryHandle(source, code, detail, screen);
    }

    /** The root is repainted whole; a list brings its selected row back into view. */
    public static void handleState(Actor actor) {
        if (actor == GameLogic.getRootNode()) {
            markDirty(actor);
            return;
        }
        GameLogic.clampScroll(actor);
    }

    /** A game screen passes it to its status panel (slots[10]); other actors take it themselves. */
    public static void setEnabled(boolean enabled, Actor actor) {
        if (actor.type == 6) {
            setEnabled(enabled, (Actor) actor.slots[10]);
            return;
        }
        GameLogic.setActive(enabled, actor);
    }
}
