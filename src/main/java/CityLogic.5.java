import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class CityLogic
{
    public static boolean enabled = true;
    public static Actor currentCity;
    public static simcitymetropolis game;
    public static Object lock;
    public static int[] tileIds;
    public static int[] tileFlags;
    public static short[] shortBuffer;
    public static MainCanvas renderer;
    public static byte[] byteBuffer;
    public static short fallbackId;
    public static boolean flagged;
    public static simcitymetropolis mainGame;
    public static Sprite config;
    public static Image backImage;
    public static Actor cursor;
    public static int counter;

    private static void refreshLayout(Group group)
    {
        int code;
        if (group.kind != 0)
        {
            code = 2883672;
        }
        else
        {
            code = 1867833;
        }

        group.result = findObject(code);
        // The unit's resource is refreshed only when a unit is present.
        if (group.unit != null)
        {
            Unit unit = group.unit;
            unit.actor = findObject(GameLogic.getUnitCost(unit));
        }
    }

    public static int computeScore(short value, boolean flag, boolean flag2, Path path)
    {
        return GameLogic.getCharWidth(path.palette, value, flag, flag2, true, path.actor);
    }

    public static void releaseToolWidget(Actor actor)
    {
        if ((Controller)actor.slots[15] != null)
        {
            // The widget is detached before it is paused, and the slot is cleared so a repeat call
            // does nothing.
            GameLogic.removeItem((Controller)actor.slots[15], actor);
            ((Controller)actor.slots[15]).pause();
            actor.slots[15] = null;
        }
    }

    public static void releaseInfoWidget(Actor actor)
    {
        if ((Controller)actor.slots[11] != null)
        {
            GameLogic.removeItem((Controller)actor.slots[11], actor);
            ((Controller)actor.slots[11]).pause();
            actor.slots[11] = null;
        }
    }

    /**
     * True when slot 0 is empty and the actor is either queued or has something in slot 3.
     */
    public static boolean isIdleEntity(Actor actor)
    {
        if ((Actor)actor.slots[0] == null && (isQueued(actor) || (Actor)actor.slots[3] != null))
        {
            return true;
        }

        return false;
    }

    public static void releaseMenuWidget(Actor actor)
    {
        if ((Controller)actor.slots[13] != null)
        {
            GameLogic.removeItem((Controller)actor.slots[13], actor);
            ((Controller)actor.slots[13]).pause();
            actor.slots[13] = null;
        }
    }

    public static boolean isActive(Actor actor)
    {
        if (actor.type != 32)
        {
            // The byte cast means a state of 258 also counts as 2. Type 32 ignores state and uses
            // counter 4.
            if ((byte)actor.state != 2)
            {
                return true;
            }
        }
        else
        {
            if (actor.counters[4] != 0)
            {
                return true;
            }
        }

        // Must not be active according to the requirements in the above code
        return false;
    }

    public static void resetCounters(Cell cell)
    {
        cell.rank = 0;
        cell.posY = 0;
        cell.weight = 0;
        cell.span = 0;
        cell.mode = 0;
    }

    public static Actor getActiveView()
    {
        return (Actor)((Actor)GameLogic.getRootNode().slots[10]).slots[2];
    }

    /**
     * Tests a square region whose last tile is (maxX, maxY) and whose side is the
     * size specified.
     *
     * @param maxX The X coordinate of the last tile in the region to test.
     * @param maxY The Y coordinate of the last tile in the region to test.
     * @param size The length of a side of the square.
     * @param actor The actor from which to extract the tile information.
     *
     * @return True if every tile has the overlay flag and false if one or more do not.
     */
    private static boolean areAllTilesFree(int maxX, int maxY, int size, Actor actor)
    {
        // Calculate the initial X coordinate of the search area
        int startX = maxX - size + 1;

        // Return false as soon as one tile lacks the flag
        for (int y = maxY - size + 1; y <= maxY; y++)
        {
            for (int x = startX; x <= maxX; x++)
            {
                if (!hasOverlay(x, y, actor))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Tests a square region whose last tile is (maxX, maxY) and whose side is the
     * size specified.
     *
     * @param maxX The X coordinate of the last tile in the region to test.
     * @param maxY The Y coordinate of the last tile in the region to test.
     * @param size The length of a side of the square.
     * @param actor The actor from which to extract the tile information.
     *
     * @return True if all tiles are buildable and false if one or more are not.
     */
    private static boolean areAllTilesBuildable(int maxX, int maxY, int size, Actor actor)
    {
        // Calculate the initial X coordinate of the search area
        int startX = maxX - size + 1;

        // We need to loop over all of the tiles and return false if any are not buildable
        for (int y = maxY - size + 1; y <= maxY; y++)
        {
            for (int x = startX; x <= maxX; x++)
            {
                if (!GameLogic.isTileMarked(x, y, actor))
                {
                    return false;
                }
            }
        }

        // If we got here then no non-buildable tiles were found, so success!
        return true;
    }

    /**
     * Counts the consecutive tiles, starting at (x, y) and walking in the direction
     * specified, that have the overlay flag set.
     *
     * @param x The starting X coordinate.
     * @param y The starting Y coordinate.
     * @param direction 0 walks up, 1 right, 2 down and 3 left.
     * @param actor The actor containing the data to analyze.
     *
     * @return The number of tiles passed before one without the flag is reached.
     */
    public static int countStepsInDirection(int x, int y, byte direction, Actor actor)
    {
        int dx = 0;
        int dy = 0;
        if (direction == 1)
        {
            dx = 1;
        }
        if (direction == 3)
        {
            dx = -1;
        }
        if (direction == 0)
        {
            dy = -1;
        }
        if (direction == 2)
        {
            dy = 1;
        }

        int count = 0;

        // Keep walking while the tile has the flag
        while (hasOverlay(x, y, actor))
        {
            x += dx;
            y += dy;
            count++;
        }

        return count;
    }

    public static void loadImageInto(byte[] bytes, byte[] data, ImageData imageData)
    {
        // Write the chunk length in big-endian order
        int length = data.length - 4;
        // The two high bytes are always written as zero, so data must be shorter than 65540 bytes
        // for the length to be stored correctly.
        bytes[33] = 0;
        bytes[34] = 0;
        bytes[35] = (byte)(length >>> 8);
        bytes[36] = (byte)(length & 0xFF);

        // Write the PLTE chunk type
        writeUtf16("\u504c\u5445", bytes, 37);

        // Copy the chunk data into the image buffer
        System.arraycopy(data, 0, bytes, 41, data.length);

        // Read the image from the buffer array
        Image image = Image.createImage(bytes, 0, bytes.length);

        // Copy the image dimensions into the container
        imageData.rotation = (short)image.getWidth();
        imageData.frame = (short)image.getHeight();

        // Copy the image into the container and return
        imageData.image = image;
    }

    public static void scrollBy(short value)
    {
        GameLogic.setStatus(value, (Actor)((Actor)GameLogic.getRootNode().slots[10]).slots[8]);
    }

    public static boolean hasEnoughResources(Actor actor)
    {
        Actor cashComponent = (Actor)actor.slots[3];

        // A count equal to the cost counts as enough.
        if (cashComponent.counters[0] - 0 >= GameLogic.getCost(actor))
        {
            return true;
        }

        return false;
    }

    public static boolean isBlocked(Actor actor)
    {
        if (actor.type != 163)
        {
            if ((Actor)actor.slots[0] != null)
            {
                return true;
            }

            return false;
        }
        else
        {
            // Type 163 ignores slot 0 and uses flagOne.
            return actor.flagOne != 0;
        }
    }

    public static boolean isGameOver()
    {
        return hasR(
        fetchFirst(2, (Actor[])((Actor)GameLogic.getRootNode().slots[10]).slots[3]));
    }

    public static void assignToSlot(int index, Actor actor)
    {
        Segment s = (Segment)GameLogic.getObject(index, (Actor)actor.slots[4]);
        GameLogic.setData(s, (Actor)actor.slots[6]);
    }

    public static short getSelectedTileId()
    {
        return GameLogic.getDisplayValue((Actor)((Actor)GameLogic.getRootNode().slots[10]).slots[8]);
    }

    public static boolean isPowered2(Actor actor)
    {
        if (actor.type != 82)
        {
            // For any type but 82, the actor passed in is not read; the answer comes from
            // getCurrent().
            return getCurrent().flagOne != 0;
        }
        else
        {
            // Type 82 defers to the actor in slot 0, repeating until another type is reached.
            return isPowered2((Actor)actor.slots[0]);
        }
    }

    public static boolean isRoadConnected(Actor actor)
    {
        Node connection = getOwnerLink((Actor)actor.slots[4]);

        if (2 == connection.state)
        {
            return true;
        }

        return false;
    }

    public static void setDirectionScaled(byte direction, int value, Actor actor)
    {
        // This is value * 2 computed through 200 / 100, so it overflows for values above about
        // 10.7 million. For example, 7 becomes 14.
        GameLogic.setLevel(direction, (value * 200) / 100, (Actor)actor.slots[3]);
    }

    public static Actor advanceAnimation(Actor actor)
    {
        Condition condition = (Condition)actor.slots[5];
        attachLayout(condition, actor, (Actor)actor.slots[0]);
        return (Actor)actor.slots[0];
    }

    public static void removeChild(Actor actor, Actor parent)
    {
        GameLogic.acquireLock();
        // Only the first matching entry among the four is cleared.
        for (int index = 0; index < 4; index += 1)
        {
            if (((Actor[])parent.slots[0])[index] == actor)
            {
                ((Actor[])parent.slots[0])[index] = null;
                break;
            }
        }
        // This pairs with acquireLock above. An exception between the two skips the decrement.
        decrementCounter();
    }

    public static byte computeDirection(boolean flag, Actor actor)
    {
        Node node = getSelectedNode();

        return GameLogic.placeTile(GameLogic.computeWidth(node), getLength(node), flag, (Actor)actor.slots[1]);
    }

    public static void setFirstChild(Actor child, Actor parent)
    {
        if (parent.type != 3)
        {
            parent.slots[1] = child;
        }
        else
        {
            // Type 3 actors forward to the actor in slot 1. The chain must end at an actor of
            // another type.
            setFirstChild(child, (Actor)parent.slots[1]);
        }
    }

    public static void setFacing(byte facing, Actor actor)
    {
        getGroupSlot2((Actor)actor.slots[3]).unit.index = facing;
    }

    public static short[] readShorts(int count, Actor actor)
    {
        short[] values = new short[count];

        for (int i = 0; i < count; i++)
        {
            values[i] = GameLogic.readVarShort(actor);
        }

        return values;
    }

    public static void setSecondChild(Actor child, Actor parent)
    {
        if (parent.type != 3)
        {
            parent.slots[2] = child;
        }
        else
        {
            // This also forwards through slot 1, not slot 2.
            setSecondChild(child, (Actor)parent.slots[1]);
        }
    }

    public static void setMaxBounds(Cell cell)
    {
        cell.posX = 32768;
        cell.tag = 32768;
    }

    public static int searchText(Segment seg, Path path)
    {
        return measureSpan(seg, 0, GameLogic.lengthOfString(seg.shorts), true, path);
    }

    public static Actor getNextSibling(Actor actor)
    {
        if (actor.type != 103)
        {
            return (Actor)actor.slots[10];
        }
        else
        {
            return (Actor)actor.slots[13];
        }
    }

    public static void removeItemAt(byte code, Actor actor)
    {
        int index = offsetFor(getIndex(GameLogic.getParentNode(getCurrentPlayer())), code);
        Actor item = ((Actor[])actor.slots[24])[index];
        ((Actor[])actor.slots[24])[index] = null;
        GameLogic.updateChildren(item);
    }

    private static void resetFlags(Actor actor)
    {
        // Clear all of the flags
        for (int i = 0; i < ((boolean[])actor.slots[0]).length; i++)
        {
            ((boolean[])actor.slots[0])[i] = false;
        }
        actor.flagOne = 10;
    }

    public static Node getOwnerLink(Actor actor)
    {
        if (actor.type != 45)
        {
            return (Node)actor.slots[12];
        }
        else
        {
            return (Node)actor.slots[0];
        }
    }

    /**
     * Creates a new ordering holding the numbers 0 to size - 1 in ascending order.
     */
    public static void initPathBuffer(int size, Group group)
    {
        // Save the new size to both the current and max size
        group.members = null;
        group.count = size;
        group.capacity = size;

        // A negative size throws here, after size and capacity have already been overwritten. A
        // size of 4 gives 0, 1, 2, 3.
        group.members = new int[size];

        // Now loop over everything in the array and set the values
        for (int i = 0; i < group.count; i++)
        {
            group.members[i] = i;
        }
    }

    public static void updateAgentPosition(Node node)
    {
        // The arithmetic shift rounds down, so a result of -5 gives -3 while 5 gives 2.
        int half = GameLogic.computeResult(node) >> 1;
        Actor actor = node.owner;
        GameLogic.setPosition(getCenterX(actor) + half, GameLogic.computeOffset(actor) + half, node);
    }

    /**
     * Re-size the segment specified so that it can hold the size specified plus a
     * terminator, copying the existing zero-terminated data into the new storage.
     *
     * @param minSize The minimum size that the array must be to
     * prevent an expansion of the buffer.
     * @param seg The segment to expand.
     */
    private static void growBuffer(int minSize, Segment seg)
    {
        // See if we really have to expand our storage size
        if (minSize + 1 > getArrayLength(seg))
        {
            short[] old = seg.shorts;

            // The new length is rounded to a multiple of 16
            int i = 0;
            // The precedence is (((minSize + 1) >> 4) + 1) << 4, so the new length is always
            // greater than minSize + 1. For example, minSize 20 gives 32, and minSize 15 gives 32
            // as well.
            seg.shorts = new short[((minSize + 1) >> 4) + 1 << 4];

            // Copy the zero-terminated string into the new array
            short[] copy = seg.shorts;
            // The old array must hold a zero terminator, since nothing else ends this loop. The
            // new array is longer than the old one, so every index copied here fits.
            while (true)
            {
                // Copy the next character from the old string into the new array
                short value = old[i];
                copy[i] = value;

                // Stop after the terminator
                if (value == 0)
                {
                    break;
                }

                i++;
            }
        }
    }

    public static Actor getCurrentPlayer()
    {
        return (Actor)((Actor)GameLogic.getRootNode().slots[10]).slots[5];
    }

    /**
     * Checks the side specified in one of three ways chosen by the mode.
     *
     * @param side The side to check.
     * @param mode 0 uses the game logic check, 1 and any other value use the local ones.
     * @param actor The actor holding the data to check.
     */
    public static boolean checkSide(byte side, byte mode, Actor actor)
    {
        if (mode == 0)
        {
            return GameLogic.isFlagSet(side, actor);
        }
        else if (mode == 1)
        {
            return isAnyFlagSet(side, actor);
        }
        else
        {
            return isFlagSet(side, actor);
        }
    }

    /**
     * Returns the index relative to three times the linked counter when it lies in
     * the range 0 to 2, or 0 otherwise.
     */
    public static int getLaneOffset(int index, Actor actor)
    {
        // With the linked counter at 2 the base is 6, so index 7 gives 1 and index 10 falls
        // outside the range.
        int offset = index - getLinkedC5(getCurrentPlayer()).counters[0] * 3;

        if (offset >= 0 && offset < 3)
        {
            return offset;
        }

        // An index outside the lane also yields 0, so the caller cannot tell it apart from offset
        // 0.
        return 0;
    }

    public static void setRef8(Actor value, Actor target)
    {
        if (target.type != 157)
        {
            target.slots[8] = value;
        }
        else
        {
            target.slots[3] = value;
        }
    }

    public static void relinkNode(Actor actor)
    {
        GameLogic.startContent(actor);
        Actor next = (Actor)GameLogic.getObject(-1, (Actor)actor.slots[4]);
        actor.slots[8] = next;
    }

    /**
     * Changes the path held in slot 3 of the actor.
     *
     * @param path The new path.
     * @param actor The actor to update.
     */
    public static void setOwner(Path path, Actor actor)
    {
        // Only act when the path actually changes
        if ((Path)actor.slots[3] != path)
        {
            actor.slots[3] = path;

            // If the path is now null then return immediately
            if (path == null)
            {
                return;
            }

            GameLogic.wrapText(actor);
            updateBounds(actor);
        }
    }

    public static void handleKey(Slot slot)
    {
        byte mode = slot.mode;

        // Mode 7 only clears active. Mode 1 also turns the indicator off. Other modes change
        // nothing.
        if (mode != 7)
        {
            if (mode != 1)
            {
                return;
            }

            slot.active = false;
            GameLogic.updateIndicator(false, slot);
            return;
        }

        slot.active = false;
    }

    private static int computeCost(Unit unit)
    {
        if (unit.level != 1)
        {
            return GameLogic.getValueInt(15, unit);
        }

        return GameLogic.getValueInt(28, unit);
    }

    public static boolean isNotIdle(Node node)
    {
        // Any kind but 1 always counts as not idle.
        if (node.kind != 1)
        {
            return true;
        }

        if (node.state == 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Return the sub-string starting at the position specified.  If the start is
     * past the end of the string, an empty string is returned; a negative or too
     * large count is replaced by the number of remaining characters.
     *
     * @param start The starting character position of the substring.
     * @param end The number of characters to take.
     *
     * @return The sub-string from this object.
     */
    public static Segment substringFrom(int start, int end, Segment seg)
    {
        int length = GameLogic.lengthOfString(seg.shorts);
        if (start >= length)
        {
            // A start at or past the end gives an empty segment of kind 3, never an exception.
            return new Segment(3);
        }

        // Get the number of characters left after the start
        int rest = length - start;

        // If the count is out of range then replace it
        if (end < 0 || end > rest)
        {
            // For example, with length 10, start 4 and a count of 20, the count becomes 6. A count
            // of -1 takes the rest of the string.
            end = rest;
        }

        // Copy the substring and return
        return new Segment(seg, start, end, 3);
    }

    public static void scheduleFrame(simcitymetropolis metropolis)
    {
        // Get the current system time
        int now = (int)System.currentTimeMillis();

        // Ensure we have a start time
        if (metropolis.startTime == -1)
        {
            metropolis.startTime = now;
        }

        // Request a refresh unless one of the three blocking flags is set
        if (!metropolis.paused && !metropolis.pausing && !metropolis.quit)
        {
            metropolis.suspended = true;
            GameLogic.postEvent(-1, 2, metropolis);
        }
    }

    public static void resetDrag(Actor actor)
    {
        GameLogic.resetPriority(actor);
        actor.flags[4] = -1;
        actor.flags[8] = 0;
        actor.flags[7] = 1;
    }

    public static short[] getEdgeArray(Actor actor)
    {
        return GameLogic.makeQuad(actor.flags[0], actor.flags[1], actor.flags[2], actor.state);
    }

    public static void moveCursorLeft(Actor actor)
    {
        // Get the previous position, wrapping to the end if necessary
        int index = actor.counters[5] - 1;
        // For example, from index 0 with a slot size of 5 the cursor wraps to 4.
        if (index < 0)
        {
            index = GameLogic.getSlotSize(false, actor) - 1;
        }

        // See if the index is valid or not.  If it is then save it, else ignore this request
        if (advanceTick(index, actor))
        {
            actor.counters[5] = index;
        }
    }

    public static void attachLayout(Condition condition, Actor actor, Actor other)
    {
        other.slots[1] = condition;
        other.slots[0] = actor;
        other.counters[0] = -1;
        GameLogic.advanceRuleCursor(other);
    }

    public static int getLevel(Actor actor)
    {
        if (actor.type != 73)
        {
            return actor.counters[0];
        }
        else
        {
            return GameLogic.getStat(3, actor);
        }
    }

    /**
     * Sets the type and allocates the containers with the sizes specified.  A size
     * of zero leaves that container unchanged.
     *
     * @param slotCount The new size for the slots container.
     * @param shortCount The new size for the shorts container.
     * @param counterCount The new size for the counters container.
     */
    public static void allocateEntity(short type, int slotCount, int shortCount, int counterCount, Actor actor)
    {
        actor.type = type;

        if (slotCount != 0)
        {
            // A nonzero size replaces the array with a fresh zero-filled one and drops its old
            // contents. A size of zero keeps the existing array.
            actor.slots = new Object[slotCount];
        }

        if (shortCount != 0)
        {
            actor.flags = new short[shortCount];
        }

        if (counterCount != 0)
        {
            actor.counters = new int[counterCount];
        }
    }

    public static void updateWidgetState(boolean flag, Controller controller)
    {
        byte type = controller.type2;

        if (type == 9)
        {
            GameLogic.updateUnitMode(flag, 3, controller);
        }
        else if (type != 3)
        {
            GameLogic.updateUnitMode(flag, 3, controller);
        }
        else
        {
            GameLogic.updateUnitMode(flag, 3, controller);
        }
    }

    public static void ensureCapacity(int capacity, Segment seg)
    {
        // Nothing to do if the current capacity is large enough
        int current = getArrayLength(seg);
        if (current >= capacity)
        {
            return;
        }

        // Grow by at least the segment's offset
        if (capacity - current < seg.offset)
        {
            // The segment's offset sets the minimum growth step. For example, with current 8,
            // capacity 10 and offset 16, the new size is 24. An offset of zero or less grows to
            // exactly the requested capacity.
            capacity = current + seg.offset;
        }

        // Create a new array for storing the data and copy it over
        int[] copy = new int[capacity];
        // Only the first seg.count values are kept; anything stored past count is dropped.
        for (int i = 0; i < seg.count; i++)
        {
            copy[i] = seg.values[i];
        }

        seg.values = copy;
    }

    public static Actor[] createDefaultSlots(Actor[] slots)
    {
        Actor[] slot = new Actor[6];

        slot[0] = new Actor(1660, 33);
        slot[1] = new Actor(3180, 33);
        slot[2] = new Actor(24, 33);
        slot[5] = new Actor(141, 33);
        slot[3] = new Actor(28, 33);
        slot[4] = new Actor(25, 33);

        return slot;
    }

    /**
     * Checks whether the application property named by the segment is set to a
     * non-empty value other than "NULL", and that counter 1 of the actor is not 2.
     */
    public static boolean checkQuota(Segment seg, Actor actor)
    {
        boolean ok = isNonEmptyNotNull(getAppPropertyValue(prefixName(seg)));

        // Counter 1 equal to 2 rejects the quota even when the property is set.
        if (actor.counters[1] == 2)
        {
            ok = false;
        }

        return ok;
    }

    public static void setPosition(short x, short y, Actor actor)
    {
        updateBounds(actor);
        actor.flags[0] = x;
        actor.flags[1] = y;
        GameLogic.refreshIfChanged(actor);
        updateBounds(actor);
    }

    /**
     * Scales the value down based upon counter 0 of the actor.
     *
     * @param value The value to modify.
     *
     * @return The value, reduced when the counter is large.
     */
    private static int scaleByPopulation(int value, Actor actor)
    {
        int result = value;

        if (actor.counters[0] > 9999)
        {
            // 10000 or more
            result = (value * 30) / 100; // Scale to 30%
        }
        else if (actor.counters[0] > 999)
        {
            // 1000 to 9999
            result = (value * 60) / 100; // Scale to 60%
        }

        return result;
    }

    public static void resetPlayers(Actor actor)
    {
        GameLogic.acquireLock();

        for (int i = 0; i < 1; i++)
        {
            updateStateMachine(((Path[])actor.slots[1])[i].actor);
        }
        decrementCounter();
    }

    public static int getStoredValue(byte code, int index, Actor actor)
    {
        return ((Segment[])actor.slots[1])[code].values[index];
    }

    public static boolean hasBuildingAt(int x, int y, Actor actor)
    {
        Cell2 cell = findHit(x, y, GameLogic.getParentNode(getCurrentPlayer()));

        if (cell != null && GameLogic.isNotFlagged(cell) && !GameLogic.isSelectable(cell))
        {
            return true;
        }

        return false;
    }

    public static boolean isHovering(Node node)
    {
        if (node.cell != null && GameLogic.isNotFlagged(node.cell) && !GameLogic.checkCell(node.cell))
        {
            return true;
        }

        return false;
    }

    /**
     * Appends the zero-terminated values to the end of the segment's string.
     *
     * @param values The values to append.
     */
    public static Segment appendShorts(short[] values, Segment seg)
    {
        // Save the current index and the new length for later
        int length = GameLogic.lengthOfString(seg.shorts);
        // Growing to length + addLength leaves room for the terminator as well. For example, "ab"
        // plus "cde" needs 6 slots in all.
        int addLength = GameLogic.lengthOfString(values);

        // First grow the buffer to make room for the new set of characters
        growBuffer(length + addLength, seg);

        // Now copy the values into the end of our array, including the terminator
        GameLogic.copyStringUntilZero(seg.shorts, values, length, 0, addLength + 1);

        return seg;
    }

    public static int getArrayLength(Segment seg)
    {
        if (seg.flags != 3)
        {
            // A segment of any kind other than 3 with no values array reports length 0 instead of
            // throwing.
            return seg.values == null? 0: seg.values.length;
        }

        return seg.shorts.length;
    }

    /**
     * Stores the value as the first of the three values of the entry specified.
     *
     * @param index The entry to store the value for.
     * @param value The value to store.
     */
    public static void setValueAt(Segment seg, int index, int value)
    {
        // Each entry takes three ints, so entry 4 starts at position 12. The other two positions
        // are left untouched.
        seg.values[index * 3 + 0] = value;
    }

    /**
     * Returns true if the segment holds a non-empty string that isn't "NULL".
     */
    public static boolean isNonEmptyNotNull(Segment seg)
    {
        // A property whose text is literally "NULL" counts the same as a missing one.
        if (GameLogic.lengthOfString(seg.shorts) > 0 && !segmentsEqual(toShortString("NULL"), seg))
        {
            return true;
        }

        return false;
    }

    public static short getFirstS0(Actor actor)
    {
        return GameLogic.getLeft(getAncestor(0, (Actor)actor.slots[5]));
    }

    public static boolean isPlayerBuilding(Actor actor)
    {
        return GameLogic.containsNode((Actor)GameLogic.getRootNode().slots[4], actor);
    }

    public static int getCenterX(Actor actor)
    {
        // Division truncates toward zero. With counter 1 at 40 and counter 0 at 9, the result is
        // 40 - 4 = 36.
        return actor.counters[1] - actor.counters[0] / 2;
    }

    public static void setSize(short width, short height, Actor actor)
    {
        updateBounds(actor);
        actor.flags[2] = width;
        actor.state = height;
        GameLogic.refreshIfChanged(actor);
        updateBounds(actor);
    }

    private static byte getCellType(Cell2 cell)
    {
        return (byte)getStoredValue(cell.type, 18, cell.owner);
    }

    public static boolean isEmptyArea(Cell2 cell)
    {
        if (0 != cell.empty || GameLogic.isMatchingE(cell))
        {
            return false;
        }

        return true;
    }

    /**
     * Checks whether the group is linked; for a group whose flag is 1 its link must
     * also be present and powered.
     */
    public static boolean canProceed(Group group)
    {
        if (group.kind != 1)
        {
            return isLinked(group);
        }

        // A group whose flag is 1 also needs a link that is present and powered.
        if (isLinked(group) && group.link != null && isPowered(group.link))
        {
            return true;
        }

        return false;
    }

    /**
     * Returns the value of the application property named by the segment, or
     * "NULL" if the property could not be read.
     *
     * @param seg the name of the property to retrieve the value of.
     *
     * @return The value of the property found, or "NULL".
     */
    public static Segment getAppPropertyValue(Segment seg)
    {
        // Create the string that will hold the name to get the property value for
        String name = GameLogic.charsToString(seg);
        String value = "NULL";

        // Read the property from the MIDlet held by the cursor
        try
        {
            // A null cursor or a null slot 5 lands in the catch below and leaves the value as
            // "NULL". getAppProperty returns null for an undefined property.
            value = ((simcitymetropolis)cursor.slots[5]).getAppProperty(name);
        }
        catch (NullPointerException e)
        {
        }

        // Check to see if the value could be found
        if (value == null)
        {
            value = "NULL";
        }

        // Create a new segment that contains the value of the property return and return it
        return toShortString(value);
    }

    /**
     * Builds a zero-terminated string segment from the specified String.
     *
     * @param text The String object to convert.
     */
    public static Segment toShortString(String text)
    {
        char[] chars = text.toCharArray();

        short[] shorts = new short[chars.length + 1];
        for (int i = 0; i < chars.length; i++)
        {
            // Characters above 0x7FFF become negative shorts. An embedded '\0' ends the string
            // early for any reader that stops at zero.
            shorts[i] = (short)chars[i];
        }
        shorts[shorts.length - 1] = 0;

        return new Segment(shorts, 3);
    }

    /**
     * Set the bit at the index specified to the value provided.  The boolean
     * set to true turns the bit on and false turns the bit off.
     *
     * @param bit The bit index to modify.
     * @param flag The value to set the bit to, where true equals one and false
     * equals zero.
     */
    public static void setBit(int bit, boolean flag, int[] bits)
    {
        // Calculate which integer we are using in our array
        int index = bit >> 5;
        int shift = bit & 0x1f;

        // Set/Clear the bit according to the flag
        if (flag)
        {
            bits[index] |= 1 << shift;
        }
        else
        {
            bits[index] &= ~(1 << shift);
        }
    }

    public static int getPairCount(Actor actor)
    {
        return ((Actor)actor.slots[2]).counters[1];
    }

    public static Actor getAncestor(int levels, Actor actor)
    {
        Actor result = (Actor)actor.slots[3];

        // A level count of zero returns slot 3 itself.
        for (int i = 0; i < levels; i++)
        {
            result = (Actor)result.slots[0];
        }

        return result;
    }

    public static short countChildren(Actor actor)
    {
        short count = 0;
        // Counting starts at slot 3 and follows slot 0 until a null is reached.
        for (Actor child = (Actor)actor.slots[3]; child != null; child = (Actor)child.slots[0])
        {
            count += 1;
        }
        return count;
    }

    public static int computeTileIndex(int offset, Actor actor)
    {
        // A counter value of 3 uses the same row as 2
        int row;
        // Counter values 2 and 3 share row 2. For example, counter 3 with offset 1 gives 7, and
        // counter 1 with offset 2 gives 5.
        if (actor.counters[0] == 3)
        {
            row = 2;
        }
        else
        {
            row = actor.counters[0];
        }

        return row * 3 + offset;
    }

    public static boolean isBelowLimit(Actor actor)
    {
        if (actor.counters[0] < ((Actor)actor.slots[0]).flagOne)
        {
            return true;
        }

        return false;
    }

    /**
     * Replaces the target's string with a copy of the source's string.
     *
     * @return The target segment.
     */
    public static Segment copyString(Segment source, Segment target)
    {
        replaceShorts(source.shorts, 0, GameLogic.lengthOfString(source.shorts), target);

        return target;
    }

    /**
     * Writes each character of the text as two big-endian bytes into the buffer,
     * starting at the offset specified.
     *
     * @param text The text to write.
     * @param bytes The buffer to write to.
     * @param offset The position of the first byte to write.
     *
     * @return The position just after the last byte written.
     */
    public static int writeUtf16(String text, byte[] bytes, int offset)
    {
        int length = text.length();

        for (int i = 0; i < length; i++)
        {
            char charAt = text.charAt(i);

            // The high byte is written first. Each character takes two bytes, so a two-character
            // string advances the offset by 4.
            bytes[offset++] = (byte)(charAt >>> 8);
            bytes[offset++] = (byte)(charAt & 0xFF);
        }

        return offset;
    }

    private static void setRangeBounds(short min, short max, Actor actor)
    {
        ((int[])actor.slots[1])[4] = min;
        ((int[])actor.slots[1])[5] = max;
    }

    public static boolean isAnyFlagSet(byte flag, Actor actor)
    {
        return matchesValue(flag, (byte)1, actor) || matchesValue(flag, (byte)4, actor);
    }

    public static void createPanel(byte type, Cell2 cell, Actor actor)
    {
        Controller controller = new Controller(actor, type, cell, 10);
        actor.slots[13] = controller;
        GameLogic.addController((Controller)actor.slots[13], actor);
    }

    public static void rebuildView(Actor actor)
    {
        GameLogic.initItems(actor);

        Actor ui = getNextSibling(actor);
        new Actor((Actor)ui.slots[5], 57);
    }

    public static void closeStream(Actor actor)
    {
        try
        {
            ((InputStream)actor.slots[2]).close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The slot is cleared even when close fails, so a second call never retries the close.
        actor.slots[2] = null;
    }

    /**
     * Checks the flag against the values 2 and 5.
     *
     * @return true if either check matches and false otherwise.
     */
    public static boolean isFlagSet(byte flag, Actor actor)
    {
        return matchesValue(flag, (byte)2, actor) || matchesValue(flag, (byte)5, actor);
    }

    private static int computeBaseCost(Unit unit)
    {
        if (unit.level != 1)
        {
            return 2;
        }
        else
        {
            return GameLogic.getUnitCode(unit) + 2;
        }
    }

    /**
     * Reads the second flag of the path's head while holding the lock.
     */
    public static short readScore(Path path)
    {
        Actor head = path.actor;

        // The read of the head happens before the lock. Only the flag read is covered.
        GameLogic.acquireLock();
        short score = head.flags[1];
        decrementCounter();
        return score;
    }

    public static Actor getSubView()
    {
        return (Actor)GameLogic.getParentNode(getCurrentPlayer()).slots[6];
    }

    /**
     * Tests whether bit 0x2000 is set in the tile at the position specified.
     *
     * @param x The X position to test.
     * @param y The Y position to test.
     * @param actor The actor to get the tile bits from.
     */
    private static boolean hasOverlay(int x, int y, Actor actor)
    {
        if ((GameLogic.getTile(x, y, actor) & 0x2000) != 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns whether the bit for the position is set in the bit array held in
     * slot 3, using rows of 141 entries.
     *
     * @param x The X position to test.
     * @param y The Y position to test.
     */
    public static boolean isMarked(int x, int y, Actor actor)
    {
        // Rows are 141 entries wide, so (5, 2) tests bit 287. An x of 141 or more reads into the
        // next row.
        return GameLogic.isBitInArray(x + y * 141, (int[])actor.slots[3]);
    }

    public static void setPositionRef(Sprite sprite, Actor actor)
    {
        actor.slots[3] = sprite;
        GameLogic.setFrame(actor.counters[0], actor);
    }

    private static boolean isReady(Actor actor)
    {
        if (isValid(actor) && (actor.state == 0 || GameLogic.isReadyKind(GameLogic.getHeadNode())))
        {
            return true;
        }

        return false;
    }

    public static void setWidgetAt(int index, Actor actor)
    {
        Segment s = formatNumber(index);
        GameLogic.setData(s, (Actor)actor.slots[12]);
    }

    private static void setState(byte state, Actor actor)
    {
        // Reset all of the flags when leaving state 2
        if ((byte)actor.state == 2 && state != 2)
        {
            resetFlags(actor);
        }

        actor.state = state;
    }

    /**
     * Returns 1 when the level of the cell's tile is at least 5, otherwise 0.
     */
    public static byte getDensityLevel(Cell2 cell)
    {
        int level;
        // Tile levels of 5 and above give 1, and anything lower gives 0.
        if (5 > GameLogic.getTileLevel(cell.type, cell.owner))
        {
            level = 0;
        }
        else
        {
            level = 1;
        }

        return (byte)level;
    }

    /**
     * Checks whether the point lies in the square that ends at the cell's maximum
     * coordinates and whose side is the cell's kind code.
     *
     * @param x The X value to use.
     * @param y The Y value to use.
     * @param cell The Cell to check the values specified against.
     *
     * @return True if the point lies inside the square and false otherwise.
     */
    public static boolean isInsideArea(int x, int y, Cell2 cell)
    {
        int inset = GameLogic.getKindCode(cell);
        // The lower bounds are exclusive, so an inset of 2 with maxX 10 accepts x of 9 and 10
        // only. An inset of zero or less accepts no point.
        if (x > (cell.x - inset) && x <= cell.x &&
            y > (cell.y - inset) && y <= cell.y)
        {
            return true;
        }

        return false;
    }

    public static int getUnitCost(Unit unit)
    {
        if (unit.level != 1)
        {
            return GameLogic.computeSize(-2139160409, unit.id);
        }

        return GameLogic.computeSize(-2137685840, unit.id);
    }

    public static Unit getSelectedUnit()
    {
        return getGroupSlot2(
                   getLinkedC(getCurrentPlayer())
                              ).unit;
    }

    /**
     * True when the group's result is present and powered and its unit is either
     * absent or valid.
     */
    private static boolean isLinked(Group group)
    {
        // A missing unit passes; a present unit must be valid.
        if (group.result != null && isPowered(group.result) && (group.unit == null || hasValidC(group.unit)))
        {
            return true;
        }

        return false;
    }

    /**
     * Adds the offsets specified to the Sprite.
     *
     * @param dx The amount to add to the angle.
     * @param dy The amount to add to the alpha.
     * @param sprite The Sprite to apply the offsets to.
     */
    private static void shiftPosition(short dx, short dy, Sprite sprite)
    {
        // These are short fields, so the additions wrap past 32767.
        sprite.angle += dx;
        sprite.alpha += dy;
    }

    /**
     * Draws the sprite through the palette in slot 3 at (x, y) and then resets the sprite.
     */
    private static void drawStamp(Sprite sprite, int index, int x, int y, Actor actor)
    {
        ((Palette)actor.slots[3]).drawWithFlags(index, sprite, (short)x, (short)y, (short)0, (short)0, false, false);

        // The reset after drawing keeps this stamp's settings from carrying into the next draw.
        sprite.reset();
    }

    public static Segment getTilesOfType(Actor actor, byte type)
    {
        return GameLogic.getEntryText(actor, type, 1);
    }

    public static int indexOfShort(short value, Actor actor)
    {
        // Only the first five entries are searched. The first match wins, and -1 means no match.
        for (int i = 0; i < 5; i++)
        {
            if (value == ((short[])actor.slots[0])[i])
            {
                return i;
            }
        }

        return -1;
    }

    public static boolean hasPower(Actor actor)
    {
        if (!GameLogic.isSupplied(actor) && GameLogic.mapEventToKey((Marker)actor.slots[3]) != 5)
        {
            return false;
        }

        return true;
    }

    public static Node getSelectedNode()
    {
        return getOwnerLink((Actor)getCurrentPlayer().slots[4]);
    }

    /**
     * Replaces the segment's string with a zero-terminated copy of count values
     * taken from the source starting at the index specified.
     *
     * @param source The values to copy.
     * @param from The starting index in the source.
     * @param count The number of values to copy.
     */
    public static void replaceShorts(short[] source, int from, int count, Segment seg)
    {
        // Make room for the new values plus the terminator
        seg.shorts = null;
        seg.shorts = new short[count + 1];

        GameLogic.copyStringUntilZero(seg.shorts, source, 0, from, count);

        // Add the terminator
        seg.shorts[getArrayLength(seg) - 1] = 0;
    }

    public static byte pickByThreshold(int value, int limit1, int limit2, int limit3, byte choice1, byte choice2, byte choice3, byte choice4)
    {
        // The limits must be ascending. A value equal to a limit takes the lower choice, so 50
        // with limits 10, 50 and 100 gives choice2.
        if (value <= limit1)
        {
            return choice1;
        }
        else if (value <= limit2)
        {
            return choice2;
        }
        else if (value <= limit3)
        {
            return choice3;
        }
        else
        {
            return choice4;
        }
    }

    public static void resetRequest(Actor actor)
    {
        if (actor.type != 52)
        {
            GameLogic.finishStep(-1, actor);
        }
        else
        {
            actor.state = 0;
        }
    }

    public static int getEffectiveRange(Actor actor)
    {
        int range = 20;

        // Playing state reads flag 22 instead of flag 20.
        if (GameLogic.isPlayingState(actor))
        {
            range = 22;
        }

        return GameLogic.getStat(range, actor);
    }

    public static Actor getChildAt(int index, Actor actor)
    {
        return ((Actor[])actor.slots[4])[index];
    }

    /**
     * Determines if the bounds counters contain valid values or not, according
     * to whether or not they are both set to -1.
     *
     * @return True if the bounds counters contain valid values and false otherwise.
     */
    public static boolean isValid(Actor actor)
    {
        // Only both counters at -1 mark the bounds as unset; a single -1 still counts as valid.
        if (actor.counters[1] == -1 && actor.counters[2] == -1)
        {
            return false;
        }

        return true;
    }
}
