public final class GameLogic {

    /** Puts node at the head of parent's child chain (slots[3]), the first one drawn on top. */
    public static void linkFirst(Actor node, Actor parent) {
        node.slots[0] = (Actor) parent.slots[3];
        parent.slots[3] = node;
    }

    /** The x of the centre of a display node, summed up through its parents and their scroll offsets. */
    public static int getMidX(Actor node) {
        int x = getLeft(node) + CityLogic.getWidth(node) / 2;
        for (Actor parent = node.getParent(); parent != null; parent = parent.getParent()) {
            x += getLeft(parent) - parent.flags[5];
        }
        return x;
    }

    /** The y of the centre of a display node, summed up through its parents and their scroll offsets. */
    public static int getMidY(Actor node) {
        int y = getTop(node) + CityLogic.getHeight(node) / 2;
        for (Actor parent = node.getParent(); parent != null; parent = parent.getParent()) {
            y += getTop(parent) - parent.flags[6];
        }
        return y;
    }

    /** A point summed up to the top of the display tree, taken relative to the root node's origin. */
    public static short[] toScreenPoint(int x, int y) {
        Actor root = getRootNode();
        return makePair((short) (x - getLeft(root)), (short) (y - getTop(root)));
    }

    /** The hero of a game session (kind 149) is kept in its slot 0. */
    public static Actor getHero(Actor game) {
        return (Actor) game.slots[0];
    }

    /** A party (kind 155) takes its rebuilt leader (slots[2]) as the member of the leader's index. */
    public static void rebuildParty(Actor party) {
        Actor leader = (Actor) party.slots[2];
        ((Actor[]) party.slots[3])[CityLogic.getIndex(leader)] = leader;
    }

    /** The leader of a party is shown again once its members are in place. */
    public static void layoutParty(Actor party) {
        CityLogic.invalidate((Actor) party.slots[2]);
    }

    /** The entry list of the district the current player is in (slots[2] of the district). */
    public static Actor getMap() {
        return (Actor) CityLogic.getRoot(CityLogic.getCurrentPlayer()).slots[2];
    }

    /** An entry list keeps its entries in slots[1] and their number in flagOne. */
    public static int getEntryCount(Actor map) {
        return map.flagOne;
    }

    /** A timeline (kind 52) stands still while its state is set. */
    public static boolean isStopped(Actor timeline) {
        return timeline.state != 0;
    }

    /**
     * Counts down the step timer of a cursor; a cursor in mode 5 is held. Long frames count as
     * 250 ms, so one stall takes at most one step. True when a step was taken.
     */
    public static boolean tickCursor(int elapsed, Node node) {
        if (node.mode == 5) {
            return false;
        }
        if (elapsed > 250) {
            elapsed = 250;
        }
        node.timer -= elapsed;
        if (node.timer <= 0) {
            CityLogic.runAnimation(node.dir, node);
            node.timer = node.delay;
            return true;
        }
        return false;
    }

    /**
     * Moves a camera that focusCamera set going (mode 1) from its position (rank, posY) to its goal
     * (weight, span) within 250 ms. True while the camera moved in this frame.
     */
    public static boolean tickCamera(int elapsed, Cell camera) {
        if (camera.mode != 1) {
            return false;
        }
        camera.elapsed += elapsed;
        if (camera.elapsed >= 250) {
            camera.rank = camera.weight;
            camera.posY = camera.span;
            camera.elapsed = 0;
            camera.mode = 0;
            return true;
        }
        camera.rank += (int) ((long) (camera.weight - camera.rank) * elapsed / (250 - camera.elapsed + elapsed));
        camera.posY += (int) ((long) (camera.span - camera.posY) * elapsed / (250 - camera.elapsed + elapsed));
        return true;
    }

    /** Frames are 8 shorts long in the offsets of a frame set: x, y, width and height first. */
    public static short getFrameLeft(int frame, Sprite sprite) {
        return sprite.offsets[frame << 3];
    }

    public static short getFrameTop(int frame, Sprite sprite) {
        return sprite.offsets[(frame << 3) + 1];
    }

    /** When the hint time of a game screen (counters[6]) runs out, the hint line is cleared. */
    public static void onTimeout(Actor screen) {
        setMode(0, false, (Actor) ((Actor) getRootNode().slots[10]).slots[9]);
    }

    /** The busy panel of the world (slot 6) is shown while a controller of a game screen runs. */
    public static void setWaiting(boolean waiting, Actor screen) {
        CityLogic.refreshState(waiting, (Actor) ((Actor) getRootNode().slots[10]).slots[6]);
    }

    /** A unit has a target while both its column and row are set. */
    public static boolean hasTarget(Unit unit) {
        return unit.column != -1 && unit.row != -1;
    }

    /** A placement result other than 0 is still waiting to be shown by the game screen. */
    public static boolean hasPendingAction(byte result, Actor screen) {
        return result != 0;
    }

    /** The choice of an event state (flags[0]) is dropped: -1 means none. */
    public static void clearChoice(Actor events) {
        events.flags[0] = -1;
        CityLogic.invalidate(events);
    }

    /** Brings the camera of the current view over the cursor. */
    public static void focusCursor(Node cursor) {
        focusCamera(getColumn(cursor), CityLogic.getRow(cursor), computeResult(cursor), false, false, false, (Cell) getHeadNode().slots[6]);
    }

    /** The label of the current order, from the texts of the screen's content (slots[3]). */
    public static Segment getOrderLabel(Actor screen) {
        return getLabel((Actor) screen.slots[3], mapEventToKey(CityLogic.getInfoRef(CityLogic.getSelection(CityLogic.getCurrentPlayer()))));
    }

    /** 0 for an entry of the current district, 1 for a zone or terrain piece, 2 otherwise. */
    public static byte getSide(Cell2 cell) {
        if (cell == null) {
            return 2;
        }
        if (isOwnEntry(cell)) {
            return 0;
        }
        if (isSharedEntry(cell)) {
            return 1;
        }
        return 2;
    }

    public static boolean isOwnEntry(Cell2 cell) {
        return cell.kind == 0 && cell.owner == CityLogic.getRoot(CityLogic.getCurrentPlayer());
    }

    public static boolean isSharedEntry(Cell2 cell) {
        return cell.kind == 1;
    }

    /** The name of an entry type, from the texts of a screen's name table. */
    public static Segment getEntryName(Actor names, byte type) {
        return getLabel(names, type);
    }

    /** The strength shown for an entry: its level counts double above the base of its type. */
    public static int getStrength(byte type, byte level) {
        return type + 2 * level;
    }

    /** The name and the info line of the pointer panel (slots[4] and slots[5] of it hold the texts). */
    public static void setTexts(Segment name, Segment info, Actor pointer) {
        if (name != null) {
            setData(name, (Actor) pointer.slots[4]);
        }
        if (info != null) {
            setData(info, (Actor) pointer.slots[5]);
        }
        CityLogic.refreshState(name != null, (Actor) pointer.slots[4]);
        CityLogic.refreshState(info != null, (Actor) pointer.slots[5]);
    }

    /**
     * Reads the values of key frame key of a track into out from offset on. The key is wrapped or
     * clamped as wrapIndex does. Values are one or two bytes wide (track[2]), track[1] of them per
     * key, stored after the track[0] key times that start at index 7; one-byte values are packed
     * two to a short, high byte first.
     */
    public static void readKeyframe(int key, int[] out, int offset, short[] track) {
        short keyCount = track[0];
        short valueSize = track[2];
        short channels = track[1];
        int base = 7 + keyCount;
        int pos = wrapIndex(key, track) * valueSize * channels;
        if (valueSize > 1) {
            pos = (pos >> 1) + base;
        }
        for (int c = 0; c < channels; c++) {
            short value;
            if (valueSize == 2) {
                value = track[pos];
            } else {
                value = (byte) (track[base + (pos >> 1)] >> ((~pos & 1) << 3));
            }
            pos++;
            out[c + offset] = value;
        }
    }

    /** The speed of a timeline (kind 52, 16.16 in counters[1]); a negative speed plays it backwards. */
    public static int getPlaySpeed(Actor timeline) {
        return timeline.counters[1];
    }

    /** A binding (kind 114) that reached its end stops watching its timeline. */
    public static void complete(Actor binding) {
        binding.counters[1] = -1;
    }

    /** The season of an event state: its month (counters[2], 0 to 119) in quarters of a year. */
    public static int getSeason(Actor events) {
        return events.counters[2] % 12 / 3;
    }

    /** The month field (slots[1]) and the day field (slots[2]) of a date panel. */
    public static void setHour(int month, Actor panel) {
        setData(new Segment(month + 1, 3), (Actor) panel.slots[1]);
    }

    public static void setDay(int day, Actor panel) {
        setData(new Segment(day + 1, 3), (Actor) panel.slots[2]);
    }

    /**
     * Transitions of a screen are carried by its view (slots[1]): the opening (0) is ready once
     * the screen is loaded, the closing (1) once the view is hidden.
     */
    public static boolean isStageDone(int transition, Actor screen) {
        if (transition == 0) {
            return CityLogic.isPowered(screen);
        }
        Actor view = screen.getSource();
        return view == null || !CityLogic.isSelected(view);
    }

    /** A closing screen is still opened while its view is shown. */
    public static boolean isOpened(Actor screen) {
        Actor view = screen.getSource();
        return view != null && CityLogic.isSelected(view);
    }

    /** The opening of a screen shows its view. */
    public static void playOpen(Actor screen) {
        CityLogic.refreshState(true, screen.getSource());
    }

    public static boolean isOpenDone(Actor screen) {
        return CityLogic.isSelected(screen.getSource());
    }

    /** The screen manager (kind 120) works while a screen waits to come in (slots[1]). */
    public static boolean canAdvance(Actor manager) {
        return (Actor) manager.slots[1] != null;
    }

    /** The manager stays on the update list while a screen comes in (slots[1]) or leaves (slots[3]). */
    public static boolean isClosing(Actor manager) {
        return (Actor) manager.slots[1] != null || (Actor) manager.slots[3] != null;
    }

    /** A screen that waited while another came in replaces it: the new one leaves at once. */
    public static void transfer(Actor waiting, Actor screen, Actor manager) {
        manager.slots[0] = null;
        manager.slots[3] = screen;
        manager.slots[1] = waiting;
    }

    /** A screen that became current is ticked from the next frame on. */
    public static void resume(Actor screen) {
        CityLogic.registerItem(screen);
    }

    /** A scrolling screen also starts its scroller (slots[9]). */
    public static void resumeScroll(Actor screen) {
        if ((Actor) screen.slots[9] != null) {
            CityLogic.registerItem((Actor) screen.slots[9]);
        }
    }

    /** A menu screen shows its view again before it is ticked. */
    public static void resumeMenu(Actor screen) {
        CityLogic.refreshState(true, screen.getSource());
        resume(screen);
    }

    /** Puts the key focus of the root node (slots[4]) on a display node. */
    public static void focus(Actor node) {
        if (node != null) {
            CityLogic.refreshLinks(node);
        }
    }

    /** Pops the next step of a sequence (an int stack, kind 69); the new step starts unstarted. */
    public static int nextStep(Actor sequence) {
        sequence.counters[0]--;
        sequence.flagOne = 0;
        return ((int[]) sequence.slots[0])[sequence.counters[0]];
    }

    /** The check box of the options panel (flags[7] holds it). */
    public static void setChecked(boolean checked, Actor box) {
        box.flags[7] = (short) (checked ? 1 : 0);
        CityLogic.invalidate(box);
    }

    /** The language the device asks for, as getLocale works it out with nothing chosen yet. */
    public static short getDefaultMode() {
        short chosen = CityLogic.fallbackId;
        CityLogic.fallbackId = 0;
        short detected = getLocale();
        CityLogic.fallbackId = chosen;
        return detected;
    }

    /** The limit below which the 0x79xx tiles of a layout spawn entries: one kind more for each hero. */
    public static int getTypeLimit(int hero) {
        return 3 + hero;
    }

    /** A spawned entry joins the entries of the map its tiles belong to. */
    public static void addTileEntry(Cell2 entry, Actor tiles) {
        entry.owner = tiles;
    }

    /** The tile value an entry leaves on the map: the plain ground of its type. */
    public static short getTileValue(Cell2 entry) {
        return (short) (0x7500 | (entry.type & 0xff));
    }

    /** Writes a tile value into the tile array (slots[4]) of the owner (slots[4]) of a district. */
    public static void putTile(int x, int y, short value, Actor district) {
        ((short[]) ((Actor) district.slots[4]).slots[4])[x + y * 141] = value;
    }
    /** The order icon of the settings node (flags[1], -1 for none). */
    public static void setIcon(byte icon, Actor node) {
        node.flags[1] = icon;
        CityLogic.invalidate(node);
    }
}
