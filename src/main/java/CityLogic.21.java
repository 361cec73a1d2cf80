import java.util.Vector;

public final class CityLogic {

    /**
     * Starts the game from the build. Event -115 goes to the root only on the first start; the
     * root's counters[0] records that it was sent.
     */
    public static void applyBuild(Actor root) {
        GameLogic.resetTimer();
        if (root.counters[0] == 0) {
            GameLogic.dispatchEvent(root, -115, -1, root);
            root.counters[0] = 1;
        }
        scheduleFrame(game);
    }

    public static void closePanel(Actor panel) {
        setState((byte) 0, panel);
        GameLogic.refreshView();
    }

    /**
     * A list counts as focused when it lies on the focus chain held in the root node's slots[4].
     */
    public static boolean isFocused(Actor list) {
        return GameLogic.containsNode((Actor) GameLogic.getRootNode().slots[4], list);
    }

    // Bit x + y * 141 of the map's slots[3] marks a tile that is drawn from the map itself.
    public static boolean isVisibleTile(int x, int y, Actor map) {
        return GameLogic.isBitInArray(x + y * 141, (int[]) map.slots[3]);
    }

    /**
     * Row of the tile under a map pixel. The projection is x = col * 8 - row * 4 and y = col * 2 +
     * row * 8, so 4 * y - x = 36 * row. For example, x 16 and y 22 give row 2.
     */
    public static int findTileIndex(int x, int y) {
        return (4 * y - x) / 36;
    }

    /**
     * The entry's footprint, anchored at its bottom-right tile (x, y), must lie inside the 141 by
     * 103 map.
     */
    public static boolean isWithinRange(byte id, int x, int y, Actor city) {
        int side = GameLogic.getSize(id, (Actor) getLayer(city).slots[1]);
        return x - side + 1 >= 0 && y - side + 1 >= 0 && x < 141 && y < 103;
    }

    /**
     * Closes every controller the board runs: the info, menu and tool controllers and the one in
     * slots[12], which is not in the controller list.
     */
    public static void haltActor(Actor board) {
        releaseInfoWidget(board);
        releaseMenuWidget(board);
        releaseToolWidget(board);
        if ((Controller) board.slots[12] != null) {
            ((Controller) board.slots[12]).pause();
            board.slots[12] = null;
        }
    }

    /**
     * The order prompt takes the info slot and joins the board's controllers. target may be null
     * when the order has no tile.
     */
    public static void issueOrder(byte order, Cell2 target, Actor board) {
        board.slots[11] = new Controller(board, order, target, 10);
        GameLogic.addController((Controller) board.slots[11], board);
    }

    // Walks up through slots[1] to the kind-4 city state.
    public static Actor getLayer(Actor actor) {
        if (actor.type != 4) {
            return getLayer(resolveCity(actor));
        }
        return actor;
    }

    public static Actor resolveCity(Actor actor) {
        return (Actor) actor.slots[1];
    }

    // The map's flagOne; fillRegion sets it once a region of the map has been filled.
    public static int getTerrainFlag(Actor city) {
        return ((Actor) city.slots[4]).flagOne;
    }

    // The index of the player's current city state.
    public static int getPlayerIndex(Actor player) {
        return ((Actor) player.slots[1]).counters[0];
    }

    /**
     * Shows the screen in the display's slots[0]. The focus chain moves to the screen only when it
     * changes.
     */
    public static void focusActor(Actor screen, Actor display) {
        if ((Actor) display.slots[0] != screen) {
            display.slots[0] = screen;
            if (screen != null) {
                refreshLinks(screen);
            }
            invalidate(display);
        }
    }

    /**
     * The font's slots[2] table starts with the first character code and the number of codes,
     * then holds one glyph index per code. 65535 means the font has no glyph for the character.
     */
    public static int lookupGlyph(short ch, Actor font) {
        short[] table = (short[]) font.slots[2];
        // Both values are read unsigned, so code 0x45 with first code 0x41 reads entry 6.
        int relative = (ch & 0xffff) - (table[0] & 0xffff);
        if (relative < 0 || relative >= (table[1] & 0xffff)) {
            return 65535;
        }
        return table[2 + relative] & 0xffff;
    }

    // Takes the actor off the root node's animation list, if it is there.
    public static void onWrongKey(Actor actor) {
        Actor list = (Actor) GameLogic.getRootNode().slots[6];
        int index = ((Vector) list.slots[0]).indexOf(actor);
        if (index >= 0) {
            ((Vector) list.slots[0]).removeElementAt(index);
        }
    }

    /**
     * Clears the typed keys. When code entry mode ends, the controls mode saved in counters[3] is
     * put back, but only while the controls are still in mode 0.
     */
    public static void resetInput(Actor input) {
        if (input.state != 0) {
            Actor controls = (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[7];
            if (controls.counters[0] == 0) {
                input.counters[3] = GameLogic.getValue(input.counters[3], controls);
            }
            input.state = 0;
        }
        input.counters[1] = 0;
        onWrongKey((Actor) input.slots[0]);
    }

    // The root is redrawn and takes the focus back.
    public static void openMenu(Actor root) {
        invalidate(root);
        refreshLinks(root);
    }

    /**
     * A moving owner puts its map cursor in mode 1, the unit move mode; otherwise the cursor goes
     * back to mode 0.
     */
    public static void setMoving(boolean moving, Actor owner) {
        Node cursor = getOwnerLink((Actor) owner.slots[4]);
        cursor.mode = (byte) (moving ? 1 : 0);
    }

    // Turns the hints held in slot 9 of the root node's slots[10] on or off; isEnabled reads it.
    public static void setOverlay(boolean enabled) {
        Actor hints = (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[9];
        hints.flagOne = (short) (enabled ? 1 : 0);
        invalidate(GameLogic.getRootNode());
    }

    /**
     * The actor is busy while its marker is shown. With show set the marker's screen comes up at
     * once.
     */
    public static void updateActor(boolean show, Actor actor) {
        actor.state = 1;
        if (show) {
            applyMarker((Marker) actor.slots[3]);
        }
    }

    // The unlock flags of entries live in the city state's slots[0].
    public static boolean isUnlocked(int index, Actor actor) {
        return ((boolean[]) getLayer(actor).slots[0])[index];
    }

    /**
     * The target switches to the given state once its timer, counters[0], has run for the delay.
     */
    public static void scheduleActor(int delay, int state, Actor target) {
        target.counters[0] = delay;
        target.state = (short) state;
        invalidate(target);
    }

    // A cursor carries cargo while it stands on a cell.
    public static boolean hasCargo(Node cursor) {
        return cursor.cell != null;
    }

    /**
     * Draws one glyph through the palette's frames and returns the x where the next glyph starts:
     * the first glyph of a run drops its x offset, the others advance by offset plus advance.
     */
    private static short drawGlyph(Palette palette, Sprite target, int glyph, short x, short y, boolean first, Actor font) {
        short[] frames = palette.frames;
        int base = glyph << 3;
        short advance = frames[base + 6];
        short bearing = frames[base + 4];
        short drawX = x;
        if (first) {
            drawX = (short) (x - bearing);
        }
        palette.drawWithFlags(glyph, target, drawX, y, advance, frames[base + 7], false, false);
        return (short) (drawX + advance + bearing);
    }

    // Sets the clip relative to the target's origin.
    private static void fillDirtyRect(short x, short y, short width, short height, Sprite target) {
        setRect((short) (x + target.angle), (short) (y + target.alpha), width, height, target);
    }

    // Group of an entry of the player's city.
    public static byte groupKind(int entry) {
        return GameLogic.groupOf((byte) entry, GameLogic.getParentNode(getCurrentPlayer()));
    }

    // The route loses its cell and offset and is brought up to date.
    public static void resetRoute(Node route) {
        route.cell = null;
        route.offset = 0;
        updateNode(route);
    }

    /**
     * The cell joins the city's list with the city's entry table as owner. Entries under its
     * footprint are taken away first.
     */
    public static void placeCell(Cell2 cell, Actor city) {
        cell.owner = (Actor) city.slots[1];
        processCell(cell, city);
        placeEntity(cell, (Actor) city.slots[2]);
    }

    // Cities 2 and 3 share the last level, as in computeTileIndex.
    public static int getLevelIndex(Actor city) {
        if (city.counters[0] == 3) {
            return 2;
        }
        return city.counters[0];
    }
}
