public final class GameLogic {

    // Runs the actor's own processing again and redraws it.
    public static void activate(Actor actor) {
        actor.processState();
        CityLogic.invalidate(actor);
    }

    // The byte buffer in slots[0] can hold as many entries as the array is long.
    public static int capacityOf(Actor list) {
        return ((byte[]) list.slots[0]).length;
    }

    /**
     * Ends the board's current order: its controllers are closed and the dialog is taken down.
     */
    public static void finishOrder(Actor board) {
        CityLogic.haltActor(board);
        CityLogic.releaseMenuWidget(board);
    }

    // The player's unit record: counters[0] is the chosen unit and a non-zero state a busy unit.
    public static Actor getSelectedUnit() {
        return (Actor) CityLogic.getCurrentPlayer().slots[5];
    }

    public static Actor getSelection() {
        return CityLogic.getSelection(CityLogic.getCurrentPlayer());
    }

    /**
     * The entry table of the player's city: the source in slots[1] of the city state in the
     * player's slots[1]. Placed cells take it as their owner.
     */
    public static Actor getParentNode(Actor player) {
        return (Actor) ((Actor) player.slots[1]).slots[1];
    }

    // Side of an entry's square footprint, column 2 of its row in the table.
    public static int getSize(byte type, Actor table) {
        return CityLogic.getStoredValue(type, 2, table);
    }

    /**
     * Column 0 of an entry's row is its category 0 to 5. Categories 0 and 3, 1 and 4, and 2 and 5
     * form the three groups, and 3 to 5 are the special ones.
     */
    public static byte groupOf(byte type, Actor table) {
        return (byte) (CityLogic.getStoredValue(type, 0, table) % 3);
    }

    public static boolean isSpecial(byte type, Actor table) {
        return CityLogic.getStoredValue(type, 0, table) >= 3;
    }

    // Places an entry of the given type with its anchor at (x, y) in the owner's city state.
    public static void moveTo(byte type, int x, int y, Actor owner) {
        CityLogic.placeItem(type, x, y, true, (Actor) owner.slots[1]);
    }

    // The owner's map cursor leaves the move mode and forgets its steps.
    public static void parkActor(Actor owner) {
        Node cursor = CityLogic.getOwnerLink((Actor) owner.slots[4]);
        CityLogic.setMoving(false, owner);
        cursor.steps = 0;
        CityLogic.invalidate(owner);
    }

    // The cursor goes back to the mode it had before the last change.
    public static void resumeActor(Actor owner) {
        Node cursor = CityLogic.getOwnerLink((Actor) owner.slots[4]);
        cursor.mode = cursor.previousMode;
        CityLogic.invalidate(owner);
    }

    // State of the scene list in slot 8 of the root node's slots[10].
    public static short pollState() {
        return getStateValue((Actor) ((Actor) getRootNode().slots[10]).slots[8]);
    }

    public static void refreshView() {
        CityLogic.invalidate(getRootNode());
    }

    /**
     * Closes the screen on top of the context's stack and shows the one under it, if any.
     */
    public static void runContext(Context context) {
        Actor stack = context.secondary;
        removeHead(stack);
        Actor top = getNextChild(stack);
        if (top != null) {
            CityLogic.focusActor(top, context.primary);
        }
    }

    // Puts the screen on top of the context's stack and shows it.
    public static void runHandler(Actor screen, Context context) {
        CityLogic.appendChild(screen, context.secondary);
        CityLogic.focusActor(screen, context.primary);
    }

    /**
     * Takes screens off the stack until depth screens are left. An empty stack ends the loop even
     * when its count says otherwise.
     */
    public static void setCursor(int depth, Actor stack) {
        while (stack.counters[0] > depth && (Actor) stack.slots[1] != null) {
            removeHead(stack);
        }
    }

    /**
     * A cursor over the cells of the given type in the city's list. The cells are copied into a
     * list of their own, so isBelowLimit and nextEntry walk only them.
     */
    public static Actor selectTarget(byte type, Actor city) {
        Actor list = (Actor) city.slots[2];
        Cell2[] cells = (Cell2[]) list.slots[1];
        Actor matches = new Actor(53);
        Cell2[] picked = new Cell2[cells.length];
        int count = 0;
        for (int i = 0; i < list.flagOne; i++) {
            if (cells[i].type == type) {
                picked[count++] = cells[i];
            }
        }
        matches.slots[1] = picked;
        matches.flagOne = (short) count;
        Actor cursor = new Actor(53);
        cursor.slots[0] = matches;
        cursor.counters[0] = 0;
        return cursor;
    }

    /**
     * Column of the tile under a map pixel. The projection is x = col * 8 - row * 4 and y = col *
     * 2 + row * 8, so 2 * x + y = 18 * col. For example, x 16 and y 22 give column 3.
     */
    public static int tileColumnAt(int x, int y) {
        return (2 * x + y) / 18;
    }

    /**
     * Sets the controls mode and returns the one it replaces. Mode 3 clears the root node's shorts
     * 24 and 25; any other mode puts back the 5 and 6 that initialize set.
     */
    public static int getValue(int mode, Actor controls) {
        int previous = controls.counters[0];
        controls.counters[0] = mode;
        Actor root = getRootNode();
        if (mode == 3) {
            setOverride(24, 0, root);
            setOverride(25, 0, root);
        } else {
            setOverride(24, 5, root);
            setOverride(25, 6, root);
        }
        return previous;
    }

    // The map panel keeps the kind placed last.
    public static void assignUnit(byte type, Actor panel) {
        panel.flagOne = type;
        CityLogic.invalidate(panel);
    }

    /**
     * The next message waits in flags[1] of the marker's owner until the owner is processed again,
     * which starts it.
     */
    public static void showScreen(byte next, Marker marker) {
        marker.owner.flags[1] = next;
        CityLogic.invalidate(marker.owner);
    }

    // Side of the footprint of the entry under the cursor; an empty cursor covers one tile.
    public static int getSize(Node cursor) {
        if (cursor.cell != null) {
            return getKindCode(cursor.cell);
        }
        return 1;
    }

    // What a cell can still take: its limit less the value it holds, never below 0.
    public static int capacityOf(int limit, int value) {
        if (value >= limit) {
            return 0;
        }
        return limit - value;
    }

    /**
     * Width of a character in the palette's frames (8 entries per glyph: the x offset at 4, the
     * frame width at 2 and the advance at 6). The first character drops its x offset, as
     * drawGlyph draws it, and the last one without the flag ends at its frame.
     */
    public static int getCharWidth(Palette palette, short ch, boolean first, boolean last, boolean flag, Actor font) {
        short mapped = mapChar(ch, last, font);
        if (mapped == 0) {
            return 0;
        }
        int glyph = CityLogic.lookupGlyph(mapped, font);
        if (glyph == 65535) {
            return 0;
        }
        short[] frames = palette.frames;
        int base = glyph << 3;
        int width;
        if (last && !flag) {
            width = frames[base + 4] + frames[base + 2];
        } else {
            width = frames[base + 4] + frames[base + 6];
        }
        if (first) {
            width -= frames[base + 4];
        }
        return width;
    }

    // The entry is unlocked in the current city state.
    public static void activateGroup(int entry) {
        markFlag((byte) entry, getCurrentState());
    }

    // Entries the cursor has yet to visit.
    public static int countOf(Actor cursor) {
        return ((Actor) cursor.slots[0]).flagOne - cursor.counters[0];
    }

    /**
     * The player's record is written into section 3 of the active save. writeNode puts the parts
     * of the record that have sections of their own there.
     */
    public static void beginTurn(Actor player) {
        Actor section = CityLogic.fetchFirst(3, (Actor[]) ((Actor) getRootNode().slots[10]).slots[3]);
        seekTo(0, section);
        writeNode(section, player);
    }

    /**
     * True when every tile of the footprint at the cursor, anchored at its bottom-right tile, is
     * free in the cursor's map.
     */
    public static boolean isFull(Node cursor) {
        int size = getSize(cursor);
        for (int y = cursor.y - size + 1; y <= cursor.y; y++) {
            for (int x = cursor.x - size + 1; x <= cursor.x; x++) {
                if (!CityLogic.isVisibleTile(x, y, cursor.owner)) {
                    return false;
                }
            }
        }
        return true;
    }

    // A code of mode 1 shows whether it is on through its row, 1 on and 0 off.
    public static void updateIndicator(boolean on, Slot slot) {
        slot.row = on ? 1 : 0;
        CityLogic.invalidate(getRootNode());
    }
}
