public final class GameLogic {

    /** Hands an event to target, the next handler after the one that passed it on. */
    public static boolean dispatchEvent2(Actor source, int code, int detail, Actor target) {
        if (target == null) {
            return false;
        }
        return target.dispatchEvent(source, code, detail);
    }

    /** Runs a command code of a screen through the world's command context (slots[11]). */
    public static boolean dispatchKey(int command) {
        return CityLogic.runCommand(command, (Context) ((Actor) getRootNode().slots[10]).slots[11]);
    }

    /** The session the game screens act for: the current player of the world. */
    public static Actor getPlayer() {
        return CityLogic.getCurrentPlayer();
    }

    /** The mode state of the current player (kind 14): its item list, selections and cursor cell. */
    public static Actor getHeadNode() {
        return (Actor) CityLogic.getCurrentPlayer().slots[6];
    }

    /** The top of the display tree an actor hangs in (the actor itself when it has no parent). */
    public static Actor lookupActor(Actor actor) {
        Actor top = actor;
        while (top.getParent() != null) {
            top = top.getParent();
        }
        return top;
    }

    /** A screen may be left while the event state of the player has nothing pending or running. */
    public static boolean canLeave() {
        Actor events = CityLogic.getSelection(CityLogic.getCurrentPlayer());
        return !isBusy(events) && !isAnimating(events);
    }

    /** No district of the 3 x 3 grid (kind 56, slots[0]) is developed yet. */
    public static boolean isFree(Actor districts) {
        boolean[] developed = (boolean[]) districts.slots[0];
        for (int i = 0; i < developed.length; i++) {
            if (developed[i]) {
                return false;
            }
        }
        return true;
    }

    /** A district of the 3 x 3 grid is open when it borders a developed one (row or column step). */
    public static boolean canPlace(int tile, Actor districts) {
        boolean[] developed = (boolean[]) districts.slots[0];
        int row = tile / 3;
        int column = tile % 3;
        for (int i = 0; i < developed.length; i++) {
            if (developed[i]) {
                int dr = i / 3 - row;
                int dc = i % 3 - column;
                if ((dr == 0 && (dc == 1 || dc == -1)) || (dc == 0 && (dr == 1 || dr == -1))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The district the hints point at: the first open one not developed yet, 9 when none is. */
    public static int getTarget(Actor player) {
        Actor districts = CityLogic.getDistricts(player);
        boolean[] developed = (boolean[]) districts.slots[0];
        boolean[] blocked = (boolean[]) districts.slots[1];
        for (int i = 0; i < developed.length; i++) {
            if (!developed[i] && !blocked[i] && canPlace(i, districts)) {
                return i;
            }
        }
        return 9;
    }

    /**
     * Closes the menu of a screen. A game screen drops its menu controller; a dialog screen built
     * by setState2 is closed and its base released.
     */
    public static void closeMenu(Actor screen) {
        if (screen.type == 6) {
            CityLogic.releaseMenuWidget(screen);
            return;
        }
        screen.state = 0;
        CityLogic.finishActor(screen);
    }

    /**
     * Releases a panel set up by setTheme: its display children (slots[6], counters[0]), the asset
     * group notifyChange resolved into slots[7], and its place in the display tree.
     */
    public static void disposeActor(Actor panel) {
        panel.flags[7] = 0;
        releaseScene(panel);
    }

    /** Releases a panel set up by setColor: its display children, its asset group and its parent. */
    public static void releaseScene(Actor panel) {
        Actor[] children = (Actor[]) panel.slots[6];
        for (int i = 0; i < panel.counters[0]; i++) {
            children[i] = null;
        }
        panel.counters[0] = 0;
        if ((Actor) panel.slots[7] != null) {
            updateChildren((Actor) panel.slots[7]);
            panel.slots[7] = null;
        }
        if (panel.getParent() != null) {
            CityLogic.setParent(null, panel);
        }
    }

    /** The number of entries a list of placed entries (kind 168) holds: its leading non-null cells. */
    public static int countEntries(Actor list) {
        Cell2[] cells = (Cell2[]) list.slots[1];
        int count = 0;
        while (count < cells.length && cells[count] != null) {
            count++;
        }
        return count;
    }

    /**
     * The section index of a store that a message for the command goes to, rewound for writing.
     * The store (kind 117) keeps its sections in slots[0].
     */
    public static Actor newMessage(int section, Actor store) {
        Actor message = ((Actor[]) store.slots[0])[section];
        seekTo(0, message);
        return message;
    }

    /** The toggle button of the language screen reports -45 for the first mode and -44 for the other. */
    public static boolean resolveByte(byte command) {
        return command == -45;
    }

    /**
     * Base setup of a widget: it starts shown (flagOne) and laid out again on first paint. Tile
     * layers (kind 81) instead take their images from their asset group once it is loaded.
     */
    public static void prepare(Actor actor) {
        if (actor.type == 81) {
            if (CityLogic.isPowered(actor)) {
                readObjectGraph(actor);
            }
            return;
        }
        resetPriority(actor);
    }

    /** The owner takes the events of the widget: the widget's parent link (slots[1]) is the owner. */
    public static void link(Actor owner, Actor widget) {
        widget.slots[1] = owner;
    }

    /**
     * Plays a sound of the root actor's paths on a sound bank (world slot 9): the bank takes the
     * path, its channel the looping mode, and the channel starts when sound is on.
     */
    public static void setMode(int sound, boolean loop, Actor bank) {
        Path path = ((Path[]) CityLogic.getRootActor().slots[1])[sound];
        bank.slots[0] = path;
        Actor channel = (Actor) bank.slots[1];
        channel.flagOne = (short) (loop ? 1 : 0);
        attachPlayer(path, channel);
        if (isEnabled()) {
            startSound(channel);
        }
    }

    /** Detaches the music of a music holder (world slot 9) from its channel. */
    public static void setOwner(Path path, Actor music) {
        music.slots[0] = path;
        attachPlayer(path, (Actor) music.slots[1]);
    }

    /** The channel of a music holder loops again, as it does when the holder is built. */
    public static void resetState(Actor music) {
        ((Actor) music.slots[1]).flagOne = 1;
    }

    /** Stops a timed player (kind 114); when clear is set it also forgets the actor it drove. */
    public static void resetState(boolean clear, Actor player) {
        player.counters[0] = -1;
        if (clear) {
            player.slots[0] = null;
        }
    }

    /** The selection a dialog keeps (slots[5]); null drops it. */
    public static void setSelection(Actor selection, Actor dialog) {
        dialog.slots[5] = selection;
    }

    /** The view of a controller remembers the entry code it shows (counters[2]) and is repainted. */
    public static void setCellType(byte code, Actor view) {
        view.counters[2] = code;
        CityLogic.markDirty(view);
    }

    /** The share (0..100) of the player's districts (kind 56) that are developed. */
    public static int getSuccessPercent(Actor player) {
        int total = player.counters[0];
        if (total <= 0) {
            return 0;
        }
        boolean[] developed = (boolean[]) CityLogic.getDistricts(player).slots[0];
        int count = 0;
        for (int i = 0; i < developed.length; i++) {
            if (developed[i]) {
                count++;
            }
        }
        return 100 * count / total;
    }

    /** The row a cursor node takes when it lets go of the cell it holds. */
    public static int computeBase(Node node) {
        return node.cell.y;
    }

    /** A placed entry of a city is a building (kind 0) that shows in the item lists. */
    public static boolean isMatchingE(Cell2 cell) {
        return cell != null && cell.kind == 0;
    }

    /** A screen drops the controller it keeps for a running action and stops it. */
    public static void releaseHandle(Controller controller, Actor screen) {
        removeItem(controller, screen);
        controller.pause();
    }

    /** Value index of the stats of the player's district. */
    public static int readValue(int index, Actor player) {
        return getSlot((byte) index, getParentNode(player));
    }

    /** The area a building of the type covers: its footprint side squared. */
    public static int measureCell(byte type, Actor table) {
        int side = getSize(type, table);
        return side * side;
    }

    /**
     * Drops the placement a player has pending: the item its mode state (slots[6]) holds in
     * slots[5] is released and the mode state starts over.
     */
    public static void flushItem(Actor player) {
        Actor modes = (Actor) player.slots[6];
        if ((Actor) modes.slots[5] != null) {
            ((Actor) modes.slots[5]).release2();
            modes.slots[5] = null;
        }
        modes.flags[0] = 0;
    }
}
