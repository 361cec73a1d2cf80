import javax.microedition.media.Player;

public final class CityLogic {

    /**
     * Walks up to the district (type 4) an actor belongs to. A game (type 155) holds the district
     * of its own player in slot 2.
     */
    public static Actor getRoot(Actor actor) {
        switch (actor.type) {
            case 4:
                return actor;
            case 155:
                return (Actor) actor.slots[2];
            default:
                return getRoot(actor.getParent());
        }
    }

    /**
     * The kind 82 actor in the cursor's slot 3, built on first use.
     */
    public static Actor getCanvas() {
        if ((Actor) cursor.slots[3] == null) {
            cursor.slots[3] = new Actor(82);
        }
        return (Actor) cursor.slots[3];
    }

    /**
     * The selected type byte: the index table in slot 8 is picked by flagOne and looked up in the
     * byte table of the actor in slot 1.
     */
    public static byte getBaseKind(Actor actor) {
        return ((byte[]) ((Actor) actor.slots[1]).slots[1])[((int[]) actor.slots[8])[(byte) actor.flagOne]];
    }

    /**
     * Sums the stat over the three districts in slot 3.
     */
    public static int getBaseScore(byte stat, Actor game) {
        int total = 0;
        for (int i = 0; i < 3; i++) {
            total += GameLogic.getSlot(stat, ((Actor[]) game.slots[3])[i]);
        }
        return total;
    }

    /**
     * Districts (type 4) and registry entries (type 55) keep their index in counters[0], every
     * other type in counters[1].
     */
    public static int getIndex(Actor actor) {
        switch (actor.type) {
            case 4:
            case 55:
                return actor.counters[0];
            default:
                return actor.counters[1];
        }
    }

    /**
     * The flags in slot 0 hold three districts for each row; counters[0] is the row.
     */
    public static int getSlotIndex(int district, Actor data) {
        return data.counters[0] * 3 + district;
    }

    /**
     * The player's kind 56 record, whose flags in slot 0 mark the districts.
     */
    public static Actor getDistricts(Actor player) {
        return (Actor) player.slots[5];
    }

    /**
     * Stats 20 and 22 hold the number of units needed, 22 while playing.
     */
    public static int getUnitCount(Actor decal) {
        return GameLogic.getStat(GameLogic.isPlayingState(decal) ? 22 : 20, decal);
    }

    public static void setValue(byte value, Actor item) {
        // Only a real change is redrawn.
        if ((byte) item.flagOne != value) {
            item.flagOne = value;
            invalidate(item);
        }
    }

    /**
     * Puts the list and its bar into the frame, the list at the origin and the bar along the
     * right edge.
     */
    public static void bindViews(Actor frame, Actor list, Actor bar) {
        setParent(frame, list);
        setParent(frame, bar);
        setPosition((short) 0, (short) 0, list);
        setPosition((short) (getWidth(frame) - getWidth(bar)), (short) 0, bar);
    }

    /**
     * A level in state 0 has nothing open over it.
     */
    public static boolean isTopmost(Actor level) {
        return level.state == 0;
    }

    public static void applyTo(byte value, Actor actor) {
        actor.flagOne = value;
    }

    public static void propagate(byte value, Actor actor) {
        GameLogic.dispatchEvent(actor, -128, value, actor);
    }

    public static void attachChildTo(Actor owner, Actor node) {
        if (node.getParent() != owner) {
            setParent(owner, node);
        }
    }

    /**
     * Play is possible once the city cursor in the world's slot 17 has a position.
     */
    public static boolean canPlay() {
        return isValid((Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[17]);
    }

    /**
     * Frees the player's resources but keeps it, so it can be prefetched again.
     */
    public static void deallocatePlayer(Actor sound) {
        GameLogic.acquireLock();
        try {
            ((Player) sound.slots[2]).deallocate();
        } catch (Throwable t) {
        }
        decrementCounter();
    }

    /**
     * The y of the content in the actor's slot 5.
     */
    public static short getPosition(Actor actor) {
        return getChildAt(0, (Actor) actor.slots[5]).flags[1];
    }

    /**
     * Scans from the oldest entry up for a selected one inside the view in slot 7. The fallback is
     * entry 0, so counters[1] must be at least 1.
     */
    public static Actor getSourceSlot(Actor actor) {
        Actor[] arr = (Actor[]) actor.slots[4];
        for (int i = 0; i < actor.counters[1]; i++) {
            if (isSelected(arr[i]) && GameLogic.containsNode(arr[i].getParent(), (Actor) actor.slots[7])) {
                return arr[i];
            }
        }
        return arr[0];
    }

    /**
     * Maps the high byte of a tile value to its sprite sheet. Sheet 5 draws the 0x7500 and 0x7900
     * groups and sheet 4 the 0x4400 group.
     */
    public static byte getTileKind(int group, Actor layer) {
        switch (group) {
            case 29952:
            case 30976:
                return 5;
            case 17408:
                return 4;
            case 34304:
            case 42496:
                return 1;
            case 1792:
            case 9984:
            case 10240:
                return 2;
            case 18176:
            case 26368:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * The secondary actor of the context keeps one bit per sound in counters[0].
     */
    public static boolean isSoundPlaying(int index, Context context) {
        return (context.secondary.counters[0] & (1 << index)) != 0;
    }

    public static void markDirty(Actor node) {
        if (node != null) {
            invalidate(node);
        }
    }

    public static void resetList(Actor list) {
        Actor[] items = (Actor[]) list.slots[2];
        if (items != null) {
            for (int i = 0; i < list.counters[0]; i++) {
                items[i] = null;
            }
        }
        list.counters[0] = 0;
    }

    /**
     * A building (type 6) hands its controllers to the panel in its slot 10.
     */
    public static Actor resolveParent(Actor actor) {
        if (actor.type == 6) {
            return (Actor) actor.slots[10];
        }
        return actor;
    }

    /**
     * Compares the zero-terminated texts of both segments.
     */
    public static boolean segmentsEqual(Segment a, Segment b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        short[] x = a.shorts;
        short[] y = b.shorts;
        int i = 0;
        for (;;) {
            short cx = i < x.length ? x[i] : 0;
            short cy = i < y.length ? y[i] : 0;
            if (cx != cy) {
                return false;
            }
            if (cx == 0) {
                return true;
            }
            i++;
        }
    }

    /**
     * Directions 0 and 2 set the horizontal lean in posX, 1 and 3 the vertical one in tag. 32768
     * (setMaxBounds) means no lean.
     */
    public static void setCellDirection(byte dir, Cell cam) {
        if (dir == 0 || dir == 2) {
            cam.posX = dir;
        } else {
            cam.tag = dir;
        }
    }

    public static boolean hasPending(Actor holder) {
        return (Actor) holder.slots[0] != null;
    }

    /**
     * Finishes a demolished entry in its district: it leaves the district's list and the tiles
     * around its footprint are rechecked.
     */
    public static void updateCell(Cell2 cell, Actor actor) {
        if (actor.type != 4) {
            updateCell(cell, getRoot(actor));
            return;
        }
        removeEntry(cell, (Actor) actor.slots[2]);
        GameLogic.refreshArea(cell.x, cell.y, GameLogic.getKindCode(cell), actor);
    }

    /**
     * True when value lies within range of origin, both ends included.
     */
    public static boolean isInRange(int value, byte range, int origin) {
        int distance = value - origin;
        return -range <= distance && distance <= range;
    }

    /**
     * The cursor takes the entry of the player's district under its tile, unless that entry is
     * blocked.
     */
    public static void commitNode(Node node) {
        node.cell = findHit(node.x, node.y, getRoot(getCurrentPlayer()));
        if (node.cell != null && GameLogic.isBlocked(node.cell)) {
            node.cell = null;
        }
    }

    /**
     * Closes the player of the sound attached to the channel.
     */
    public static void flushTarget(Actor channel) {
        if ((Actor) channel.slots[0] != null) {
            stopPlayer((Actor) channel.slots[0]);
        }
    }

    public static void updateTile(int x, int y, Actor state) {
        GameLogic.refreshArea(x, y, 1, getRoot(state));
    }

    public static Actor getStats(Actor player) {
        return (Actor) player.slots[3];
    }

    /**
     * A group counts as advanced once it has veterans.
     */
    public static boolean isAdvanced(Group group) {
        return group.veteran != 0;
    }

    /**
     * The bottom edge of the lowest entry of the list.
     */
    public static short getContentHeight(Actor list) {
        int bottom = 0;
        for (int i = 0; i < list.counters[1]; i++) {
            Actor item = getChildAt(i, list);
            int end = item.flags[1] + getHeight(item);
            if (end > bottom) {
                bottom = end;
            }
        }
        return (short) bottom;
    }

    /**
     * Writes an entry in the layout GameLogic.readCell reads: x, y and type, then variant and
     * extra in the extended layout.
     */
    public static void writeEntry(Actor stream, boolean extended, Cell2 cell) {
        GameLogic.appendByte((byte) cell.x, stream);
        GameLogic.appendByte((byte) cell.y, stream);
        GameLogic.appendByte(cell.type, stream);
        if (extended) {
            GameLogic.appendByte(cell.variant, stream);
            GameLogic.appendByte(cell.extra, stream);
        }
    }

    /**
     * Marks the actor's area on screen for repainting.
     */
    public static void invalidate(Actor actor) {
        updateBounds(actor);
    }
}
