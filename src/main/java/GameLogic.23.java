public final class GameLogic {

    /**
     * Base setup of a screen that lists entries: the buffer of initBuffer plus the row selected in
     * its list (counters[6]), which starts on the first row.
     */
    public static void initSubNode(int id, int handle, Actor screen) {
        CityLogic.initBuffer(id, handle, screen);
        screen.counters[6] = 0;
    }

    /** Returns a new segment holding head followed by tail; neither argument is changed. */
    public static Segment copyArray(Segment tail, Segment head) {
        Segment result = new Segment(head, 3);
        CityLogic.appendShorts(tail.shorts, result);
        return result;
    }

    /** A button reports its command code through flags[10]. */
    public static void setToggle(int command, Actor button) {
        CityLogic.setFlag10((byte) command, button);
        CityLogic.invalidate(button);
    }

    /** Shows page page of a paged screen, the same steps previousPage takes after moving back. */
    public static void setItemCount(int page, Actor screen) {
        screen.counters[6] = page;
        showPageTitle(screen.counters[6], screen);
        CityLogic.invalidate(getRootNode());
        showPage(screen.counters[6], screen);
        CityLogic.invalidate((Actor) screen.slots[8]);
    }

    /**
     * Type 63 shows the title of the page; the slot menus (type 67) keep the slot in counters[0]
     * and show only the model of that slot.
     */
    public static void selectSlot(int index, Actor actor) {
        if (actor.type == 63) {
            showPageTitle(index, actor);
            return;
        }
        actor.counters[0] = index;
        resetSlot(actor);
    }

    /** Records the slot index as the player's current choice. */
    public static void selectItem(int index, Actor player) {
        player.counters[0] = index;
    }

    /** Rebuilds the entries of a slot menu: the model of the current slot and the frame. */
    public static void buildEntries(Actor menu) {
        resetSlot(menu);
        CityLogic.invalidate(menu);
    }

    /** Puts entry index of the array back to the given frame. */
    public static void clearEntry(Actor[] entries, int index, int frame) {
        setFrame(frame, entries[index]);
    }

    /** Shows the name of the month (0..11) taken from the panel's twelve month texts. */
    public static void applyItem(int month, Actor panel) {
        setData(new Segment(((Segment[]) panel.slots[7])[month], 3), (Actor) panel.slots[5]);
    }

    /** The building kind the player has chosen (counters[0]); 9 means none. */
    public static int getStatusCode(Actor player) {
        return player.counters[0];
    }

    /** A lane is free while the world's lane table (slots[16]) holds no value (-1) for it. */
    public static boolean isSlotFree(int lane, Actor screen) {
        return ((int[]) ((Actor) ((Actor) getRootNode().slots[10]).slots[16]).slots[0])[lane] == -1;
    }

    /** The option switch of the settings node (flagOne, set when the node is built). */
    public static boolean isOptionOn() {
        return getSettingsNode().flagOne != 0;
    }

    /** The soft key in slots[6] of a screen takes the command of the selected list entry. */
    public static void placeSprites(int command, Actor screen) {
        setToggle(command, (Actor) screen.slots[6]);
    }

    public static void refreshLists(Actor screen) {
        CityLogic.refreshLinks((Actor) screen.slots[8]);
        updateBounds((Actor) screen.slots[8]);
    }

    /** The three buttons of a scroll panel are built and linked; the panel starts at position 0. */
    public static void resetPanels(Actor panel) {
        panel.counters[1] = 0;
        CityLogic.invalidate((Actor) panel.slots[1]);
    }

    /** Ends the setup of a screen: it joins the list of actors that are updated every frame. */
    public static void finishFrame(Actor screen) {
        CityLogic.registerItem(screen);
    }

    /** Selects row index of a list, the links refreshed when refresh is set. */
    public static void setMode(int index, boolean refresh, boolean notify, Actor list) {
        CityLogic.selectIndex(index, refresh, notify, true, list);
    }

    /** Opens or closes a slot menu: the state is kept in state and the slot view follows it. */
    public static void setOpen(boolean open, Actor menu) {
        menu.state = (short) (open ? 1 : 0);
        CityLogic.refreshState(open, (Actor) menu.slots[0]);
    }

    public static boolean isOpen(Actor menu) {
        return menu.state != 0;
    }

    /** An event state is locked while flagOne is set, waiting while an event is pending (flags[1]). */
    public static boolean isLocked(Actor events) {
        return events.flagOne != 0;
    }

    public static boolean isBusy(Actor events) {
        return (byte) events.flags[1] != -1;
    }

    public static boolean isAnimating(Actor events) {
        return events.state != 0;
    }

    /** A game screen accepts the selection key only while no controller runs in slots[12]. */
    public static boolean hasSelection(Actor screen) {
        return (Controller) screen.slots[12] == null;
    }

    /** The message node of the world (slots[13]). */
    public static Actor getCurrent() {
        return (Actor) ((Actor) getRootNode().slots[10]).slots[13];
    }

    /** The first flag set of the player's linked slots (kind 56), one flag per building kind. */
    public static boolean isEnemy(byte kind, Actor slots) {
        return ((boolean[]) slots.slots[0])[kind];
    }

    /** The map is redrawn before a building is placed on it. */
    public static void beginMove(Actor player) {
        CityLogic.invalidate((Actor) player.slots[4]);
    }

    /** Ends the placement mode of the player's map cursor. */
    public static void clearHighlights(Actor player) {
        CityLogic.getOwnerLink((Actor) player.slots[4]).mode = 0;
        CityLogic.invalidate((Actor) player.slots[4]);
    }

    public static void setMoving(boolean moving, Actor view) {
        view.state = (short) (moving ? 1 : 0);
        CityLogic.invalidate(view);
    }

    /** A game screen keeps the result of the last placement in flags[1]. */
    public static void setResult(byte result, Actor screen) {
        screen.flags[1] = result;
    }

    /** Adds child to the children the screen updates, once. */
    public static void bindView(Actor screen, Actor child) {
        Actor[] children = (Actor[]) screen.slots[2];
        for (int i = 0; i < screen.counters[0]; i++) {
            if (children[i] == child) {
                return;
            }
        }
        CityLogic.addChild(child, screen);
    }

    /** Starts the music held by a resource entry on a music channel (kind 3: path in slots[0], player in slots[1]). */
    public static void setChildLink(Actor music, Actor channel) {
        Path path = (Path) getObject(0, (Actor) music.slots[0]);
        channel.slots[0] = path;
        attachPlayer(path, (Actor) channel.slots[1]);
    }

    /** Resolves the package a screen reads its assets from (slots[4]) from its handle (counters[2]). */
    public static void initItems(Actor screen) {
        Actor entry = CityLogic.findObject(screen.counters[2]);
        screen.slots[4] = (Actor) entry.slots[0];
    }

    /** Refreshes the children an actor updates (slots[2], counted by counters[0]). */
    public static void updateSelection(Actor actor) {
        if (actor.slots.length > 2 && actor.slots[2] instanceof Actor[]) {
            Actor[] children = (Actor[]) actor.slots[2];
            for (int i = 0; i < actor.counters[0]; i++) {
                children[i].refresh();
            }
        }
    }

    /** Base setup of the actors read from data as views of a single value. */
    public static void setupOverlay(Actor actor) {
        actor.flags[0] = -1;
        actor.counters[0] = -1;
    }

    public static int getColumn(Node cursor) {
        return cursor.x;
    }

    /** The footprint side of what the cursor places. */
    public static int getLayer(Node cursor) {
        return CityLogic.getLength(cursor);
    }

    /** Remembers the cursor mode a key press starts from. */
    public static void markState(Node cursor) {
        cursor.previousMode = cursor.mode;
    }

    /** Only buildings (kind 0) can be opened; an empty tile or another entry is blocked. */
    public static boolean isBlocked(Cell2 cell) {
        return cell == null || cell.kind != 0;
    }
}
