public final class CityLogic {

    /** The screen id a screen was built with (counters[1], the first argument of initBuffer). */
    public static int getKind(Actor screen) {
        return screen.counters[1];
    }

    /** Gives the actor the bounds held in a {x, y, width, height} quad, such as getEdgeArray returns. */
    public static void applyEdges(short[] edges, Actor actor) {
        GameLogic.setRect(edges[0], edges[1], edges[2], edges[3], actor);
    }

    /**
     * Base setup of a panel that takes its assets from a resource handle. addChild stores the
     * children of these panel types in slots[6], counted by counters[0]; the handle is kept in
     * counters[1] and resolved into slots[7] by notifyChange.
     */
    public static void setColor(int handle, Actor panel) {
        GameLogic.resetPriority(panel);
        panel.flags[4] = -1;
        panel.slots[6] = new Actor[16];
        panel.counters[0] = 0;
        panel.counters[1] = handle;
    }

    /** Same as setColor for the panels with eight flags, which also take input (flags[7]). */
    public static void setTheme(int handle, Actor panel) {
        setColor(handle, panel);
        panel.flags[7] = 1;
    }

    /** Resolves the asset group of a panel from the handle stored by setColor or setTheme. */
    public static void notifyChange(Actor panel) {
        panel.slots[7] = findObject(panel.counters[1]);
    }

    /** The kind-82 actor that publishes itself through the cursor's slot 3; its slot 1 holds the paths. */
    public static Actor getRootActor() {
        return (Actor) cursor.slots[3];
    }

    /** Appends child at the tail of parent's display chain (slots[3] head, slots[2] tail, slots[0] next). */
    public static void linkChild(Actor child, Actor parent) {
        child.slots[0] = null;
        Actor tail = (Actor) parent.slots[2];
        if (tail == null) {
            parent.slots[3] = child;
        } else {
            tail.slots[0] = child;
        }
        parent.slots[2] = child;
    }

    /** Takes the actor out of its display parent. */
    public static void detachChild(Actor child) {
        setParent(null, child);
    }

    /** Takes every display child out of the container, first to last. */
    public static void clearChild(Actor container) {
        while ((Actor) container.slots[3] != null) {
            setParent(null, (Actor) container.slots[3]);
        }
    }

    /** Links owner to actor, the actor counterpart of setOwner(Path, Actor): nothing happens when it is already set. */
    public static void setOwner(Actor owner, Actor actor) {
        if ((Actor) actor.slots[3] != owner) {
            actor.slots[3] = owner;
            if (owner != null) {
                GameLogic.wrapText(actor);
                updateBounds(actor);
            }
        }
    }

    /** The event state of a player (its kind-181 actor in slots[3]). */
    public static Actor getSelection(Actor player) {
        return (Actor) player.slots[3];
    }

    /** Starts an event: flags[0] of an event state holds the running event (-1 for none), counters[1] its step. */
    public static void sendPlayerEvent(byte event, Actor events) {
        events.flags[0] = event;
        events.counters[1] = 0;
    }

    /** A menu panel counts as open while it is shown and has not been hidden with hideMenu. */
    public static boolean isMenuOpen(Actor menu) {
        return menu.flags[9] != 0 && isSelected(menu);
    }

    public static void hideMenu(Actor menu) {
        menu.flags[9] = 0;
        menu.flags[10] = 0;
        invalidate(menu);
    }

    /** The second flag set of the player's linked slots (kind 56): slots[1] holds one flag per building kind. */
    public static boolean isAlly(byte kind, Actor slots) {
        return ((boolean[]) slots.slots[1])[kind];
    }

    /** Inside the playable part of the map and inside the bounds recorded for the map. */
    public static boolean isInBounds(int column, int row, Actor map) {
        if (!GameLogic.isInRange(column, row)) {
            return false;
        }
        if (!isValid(map)) {
            return true;
        }
        return column >= map.counters[1] && column <= map.counters[2] && row >= map.counters[3] && row <= map.counters[4];
    }

    /**
     * A registry entry (kind 55) is loaded while it holds its package; a package (kind 7) once its
     * objects are read (state 6) or once it is kept undecoded (state 2). Other actors count as
     * loaded once their links are resolved, which refresh records by leaving state non-zero.
     */
    public static boolean isLoaded(Actor actor) {
        switch (actor.type) {
            case 55:
                return actor.slots[0] != null && isLoaded((Actor) actor.slots[0]);
            case 7:
                return (byte) actor.state == 6 || (byte) actor.state == 2;
            default:
                return actor.state != 0;
        }
    }

    /** Hands a command code to the screen, whose controllers get the first chance at it. */
    public static void sendCommand(byte command, Actor screen) {
        screen.handleKey(command);
    }

    /** Sends a feedback event through the world's feedback context. */
    public static void sendEvent(int event, Actor source) {
        runCommand(event, (Context) ((Actor) GameLogic.getRootNode().slots[10]).slots[11]);
    }

    /**
     * counters[8] holds the message a game screen shows and counters[7] the time it has been shown;
     * processState resets the pair to -1 and 0.
     */
    public static void showMessage(int message, Actor screen) {
        screen.counters[8] = message;
        screen.counters[7] = 0;
        invalidate(screen);
    }

    /** The month index of a city (counters[2], which the monthly tick wraps at 120) in years. */
    public static int computeIndex(Actor city) {
        return city.counters[2] / 12;
    }

    /** The rank icon for a year index, from the icon group of the city info panel. */
    public static Actor lookupItem(int index) {
        return findObject(GameLogic.mixBits(4751505, index));
    }

    /** Re-resolves the links of the player's record once the player's data is valid again. */
    public static void refreshRecord(Actor player) {
        Actor record = GameLogic.getParentNode(player);
        if (record != null && !isLoaded(record)) {
            record.refresh();
        }
        player.refresh();
    }

    /** Puts an idle (type 15) actor back to its first state and shows it again. */
    public static void resetLink(Actor actor) {
        actor.counters[1] = 0;
        actor.flags[0] = 0;
        actor.state = 0;
        invalidate(actor);
    }

    public static void selectLane(int lane, Actor screen) {
        screen.counters[7] = lane;
    }

    /** Sets the child flag of a game screen, shown by its child panel in slots[10]. */
    public static void setChildFlag(boolean flag, Actor screen) {
        screen.flags[0] = (short) (flag ? 1 : 0);
        GameLogic.setFlag(flag, (Actor) screen.slots[10]);
    }

    /** The page (flags[5]) and the cursor on that page (flags[6]) of a build menu. */
    public static void setPage(int page, Actor menu) {
        menu.flags[5] = (short) page;
        invalidate(menu);
    }

    public static void setSelection(int index, Actor menu) {
        menu.flags[6] = (short) index;
        invalidate(menu);
    }

    public static int getRow(Node cursor) {
        return cursor.y;
    }

    /** Turns a map cursor; 5 is no direction. */
    public static void setDirection(byte dir, Node cursor) {
        cursor.dir = dir;
        GameLogic.setPosition(cursor.x, cursor.y, cursor);
    }

    /** The building kind the player places next: the kind chosen last. */
    public static byte pickUnit(Actor player) {
        return (byte) GameLogic.getStatusCode(player);
    }

    /**
     * The row of a language list whose entry stands for the given language (GameLogic.mapKeyToCode
     * of the entry's code), or the first row when none does.
     */
    public static int findLanguageRow(short language, Actor screen) {
        Actor list = (Actor) screen.slots[8];
        for (int i = 0; i < list.counters[1]; i++) {
            if (GameLogic.mapKeyToCode((byte) getChildAt(i, list).flags[10]) == language) {
                return i;
            }
        }
        return 0;
    }

    /** The resource of a level (0..2): consecutive handles from 491535, as kind 151 picks them. */
    public static int levelResource(Unit unit) {
        return GameLogic.mixBits(491535, unit.level);
    }

    /** Moves the map cursor of a player (the owner link of its map in slots[4]) to a tile. */
    public static void setCursor(int column, int row, Actor player) {
        GameLogic.setPosition(column, row, getOwnerLink((Actor) player.slots[4]));
    }
}
