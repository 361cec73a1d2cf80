import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class CityLogic {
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

    public static void processCell(Cell2 cell2, Actor actor) {
        short x = cell2.x;
        short y = cell2.y;
        int size = GameLogic.getKindCode(cell2);
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                // The footprint runs from (x, y) toward smaller coordinates, size cells in each
                // direction.
                int x1 = x - i;
                int y1 = y - j;
                Cell2 cell21 = findHit(x1, y1, actor);
                if (cell21 == null) {
                    continue;
                }
                if (isFlagged(cell21)) {
                    hitAt(x1, y1, GameLogic.getKindCode(cell21), actor);
                } else {
                    if (GameLogic.isNotFlagged(cell21))
                        removeEntry(cell21, (Actor) actor.slots[2]);
                    GameLogic.removeNode(cell21, (Actor) actor.slots[8]);
                }
            }
        }
        // Only after the overlapped cells are cleared is this cell added, so it never gets removed
        // again by its own loop.
        GameLogic.insertSorted(cell2, (Actor) actor.slots[8]);
        if (GameLogic.isNotFlagged(cell2) && GameLogic.isActiveCell(cell2))
            GameLogic.insertSorted(cell2, (Actor) actor.slots[7]);
        ((Actor) actor.slots[4]).flagOne = 1;
    }

    public static void updateBounds(Actor actor) {
        Sprite target = config;
        short x = GameLogic.getLeft(actor);
        short y = GameLogic.getTop(actor);
        short w = getWidth(actor);
        short h = getHeight(actor);

        Actor actor1 = actor.getParent();
        if (actor1 == null) {
            if (actor == GameLogic.getRootNode()) {
                mergeDirtyRect(x, y, w, h, target);
            }
            return;
        }
        for (; actor1 != null; actor1 = actor1.getParent()) {
            if (!CityLogic.isSelected(actor1))
                return;
            short x1 = GameLogic.getLeft(actor1);
            short y1 = GameLogic.getTop(actor1);
            short w1 = getWidth(actor1);
            short h1 = getHeight(actor1);
            // Converts into the parent's coordinate space: add the parent's position and subtract
            // its offset in flags[5] and flags[6].
            x = (short) (x + GameLogic.getLeft(actor1) - actor1.flags[5]);
            y = (short) (y + GameLogic.getTop(actor1) - actor1.flags[6]);
            // x1 and y1 are the parent's own position, which is the space x and y were just moved
            // into, so the clip compares like with like.
            if (actor1.flags[3] != 0) {
                // clip to the parent's rectangle
                int right1 = x1 + w1;
                int right = x + w;
                int bottom1 = y1 + h1;
                int bottom = y + h;
                if (x1 > x)
                    x = x1;
                if (y1 > y)
                    y = y1;
                if (right1 < right)
                    right = right1;
                if (bottom1 < bottom)
                    bottom = bottom1;
                w = (short) (right - x);
                h = (short) (bottom - y);
                // A rectangle clipped away entirely is never passed on.
                if (w <= 0)
                    return;
                if (h <= 0)
                    return;
            }
            actor = actor1;
        }
        // Bounds are set only when the walk reaches the active screen. An unselected ancestor or
        // an empty clip ends the walk without any update.
        if (GameLogic.getRootNode() == actor)
            mergeDirtyRect(x, y, w, h, target);
    }

    public static void stopPlayer(Actor actor) {
        if (actor.type != 163) {
            if ((Player) actor.slots[2] == null)
                return;
            GameLogic.acquireLock();
            unbindPlayer(actor, (Actor) getRootActor().slots[0]);
            // Exceptions from close are ignored. The slot is cleared afterwards, so a repeated
            // call stops at the null check.
            try {
                ((Player) actor.slots[2]).close();
            } catch (Exception e) {
            }
            actor.slots[2] = null;

            decrementCounter();
            return;
        }
        // With a nonzero state, the record length is computed and the buffer written before both
        // references are dropped.
        if ((byte) actor.state != 0) {
            int i = (int) readRecordValue((byte[]) actor.slots[0], GameLogic.getConstantFour(), actor.counters[2] - GameLogic.getConstantFour());
            actor.counters[1] = 0;
            GameLogic.writeInt(i, actor);
            GameLogic.accessRecord((Segment) actor.slots[2], (byte[]) actor.slots[0], actor.counters[2], true);
        }
        actor.slots[0] = null;
        actor.slots[2] = null;
    }

    public static void attachSlot(Actor actor, Actor actor1) {
        if (actor1.type != 111) {
            actor1.slots[5] = actor;
            Actor actor2 = null;
            switch (getIndex(actor)) {
                case 0: // '\0'
                    actor2 = findObject(0x90012);
                    break;

                // Any region type other than 0 and 2 uses the same object as type 1.
                default:
                case 1: // '\001'
                    actor2 = findObject(0x98013);
                    break;

                case 2: // '\002'
                    actor2 = findObject(0xa0014);
                    break;
            }
            actor1.slots[3] = actor2;

            for (ListNode listNode = (ListNode) ((Actor) ((Actor) actor1.slots[5]).slots[7]).slots[0]; listNode != null; listNode = listNode.next)
                GameLogic.seekTo(GameLogic.getByteValue(listNode.value), actor1);

            return;
        }
        // For type 111 the outer actor keeps the reference and attaches its child in slots[0]
        // instead.
        actor1.slots[2] = actor;

        attachSlot(actor, (Actor) actor1.slots[0]);

        Actor actor3 = (Actor) actor1.slots[1];
        GameLogic.setColorScheme(getIndex(actor), actor3);
    }

    public static void clearLinks(Actor actor) {
        if ((Actor) actor.slots[1] != null)
            releaseAllLinks((Actor) actor.slots[1]);

        ((Actor) actor.slots[6]).slots[0] = null;
        ((Actor) actor.slots[5]).slots[0] = null;

        if ((Actor) actor.slots[7] != null) {
            setParent(null, (Actor) actor.slots[7]);
            actor.slots[7] = null;
        }

        for (int i = 0; i < actor.counters[0]; i++)
            ((Actor[]) actor.slots[2])[i].release2();

        // slots[3] and slots[4] are cleared together.
        if ((Actor) actor.slots[4] != null) {
            GameLogic.release((Actor) actor.slots[3]);
            actor.slots[3] = null;
            actor.slots[4] = null;
        }
    }

    public static void setStateFlag(boolean flag, Actor actor) {
        // flags[7] holds 0 or 1. An unchanged value returns early, so selection and events are not
        // repeated.
        if (actor.flags[7] == (flag ? 1 : 0))
            return;
        actor.flags[7] = (short) (flag ? 1 : 0);
        if (flag) {
            toggleSelection(actor.counters[1], true, actor);

            short as[] = (short[]) actor.slots[8];
            short as1[] = GameLogic.makePair(getWidth(actor), getHeight(actor));
            as[0] = as1[0];
            as[1] = as1[1];

            handleEvent(actor);
            return;
        }
        if (actor.type != 100)
            return;

        Actor actor1 = (Actor) GameLogic.getRootNode().slots[4];
        if (actor1 != null)
            GameLogic.dispatchEvent(actor, 2, 0, actor1);
    }

    public static void loadSegment(Actor actor, Segment segment) {
        if (segment.flags == 3) {
            short s = GameLogic.readVarShort(actor);
            segment.shorts = null;
            segment.shorts = createFromShort(s, actor);
            return;
        }
        // The count comes from actor but the bytes come from actor.slots[1]. A negative count
        // makes the array allocation throw.
        segment.count = GameLogic.readInt(actor);
        int i = segment.count;
        byte abyte0[] = GameLogic.readBytes(i * 4, actor);
        int ai[] = new int[i];
        // big-endian 32-bit values
        for (int j = 0,
             k = 0,
             l = i << 2; k < l;) {
            // The first byte is not masked, so its sign lands in bit 31. Bytes 00 00 01 2C give
            // 300; FF FF FF FE give -2.
            ai[j++] = abyte0[k++] << 24 | (abyte0[k++] & 0xff) << 16 | (abyte0[k++] & 0xff) << 8 | abyte0[k++] & 0xff;
        }

        segment.values = ai;
    }

    public static void placeEntity(Cell2 cell, Actor actor) {
        Actor unit = getCurrentPlayer();
        processStep(cell, (Actor) unit.slots[1]);
        processStep(cell, (Actor) unit.slots[3]);
        byte b = getCellType(cell);
        if (b != 0) {
            int i = packColor(b, GameLogic.computeChecksum(cell), (byte) -1, false);
            applyColorDelta(i);
            appendValue(i, getCurrentPlayer());
        }
        // high-priority cells are kept ahead of the others
        if (GameLogic.isActiveCell(cell) && actor.flagOne > 0) {
            int i;
            // Stops at the first cell that is not high priority, or at the last used index. The
            // new cell takes that place and the displaced cell moves to the end, so high-priority
            // cells stay in front.
            for (i = 0; i + 1 < actor.flagOne && GameLogic.isActiveCell(((Cell2[]) actor.slots[1])[i]); i++)
                ;
            Cell2 previous = cell;
            cell = ((Cell2[]) actor.slots[1])[i];
            ((Cell2[]) actor.slots[1])[i] = previous;
        }
        ((Cell2[]) actor.slots[1])[actor.flagOne++] = cell;
    }

    private static int countFreeNeighbors(Actor actor) {
        int i = 0;
        for (int j = 1; j < GameLogic.lengthOfString(((Segment) actor.slots[1]).shorts) + 1; j++) {
            // Counts positions where a non-blank entry is followed by a blank or zero entry. The
            // scan runs one past the length, so a zero after the last entry also counts the final
            // run.
            if ((GameLogic.isBlank(((Segment) actor.slots[1]).shorts[actor.counters[0] + j], actor) || ((Segment) actor.slots[1]).shorts[actor.counters[0] + j] == 0)
                    && !GameLogic.isBlank(((Segment) actor.slots[1]).shorts[(actor.counters[0] + j) - 1], actor))
                i++;
        }

        return i;
    }

    public static boolean handleMenuKey(int i, Controller controller) {
        if (!GameLogic.isActiveHandle(controller) || !controller.isReady())
            return true;
        // Keys 11 and 13 act only while entry 18 of this settings list is checked. Type 63 targets
        // get confirm and prevPage instead.
        boolean flag = ((Slot[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[10])[18].active;
        switch (i) {
            case 11: // '\013'
                if (!flag)
                    break;
                Actor actor = controller.model;
                if (actor.type != 63) {
                    moveCursorLeft(actor);
                    break;
                }
                GameLogic.previousPage(actor);
                break;

            case 13: // '\r'
                if (!flag)
                    break;
                Actor actor1 = controller.model;
                if (actor1.type != 63) {
                    GameLogic.nextIndex(actor1);
                    break;
                }
                advanceFrame(actor1);
                break;

            case 6: // '\006'
                if (GameLogic.isOpen((Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[5]))
                    handleKeyRepeatMenu(controller);
                else
                    GameLogic.updateUnitMode(false, 1, controller);
                break;
        }
        // The key always counts as handled, even when nothing happened.
        return true;
    }

    private static void updateUnitBest(Unit unit) {
        if (unit.kind != 0)
            return;
        if (!hasValidC(unit)) {
            // pick a random cell among the best-scoring ones
            Actor playerActor = (Actor) getRoot(getCurrentPlayer()).slots[2];
            int bestValue = 0;
            int count = 0;
            Cell2[] bestCells = new Cell2[playerActor.flagOne];
            Actor iterator = GameLogic.iterate(playerActor);
            while (isBelowLimit(iterator)) {
                Cell2 cell = GameLogic.nextEntry(iterator);
                int j = GameLogic.scaleValue(cell.x, cell.y);
                // bestValue starts at 0, so cells scoring 0 tie in and negative scores are never
                // chosen. bestCells is sized to playerActor.count, which must cover every cell the
                // iterator yields.
                if (j > bestValue) {
                    bestValue = j;
                    bestCells[0] = cell;
                    count = 1;
                    continue;
                }
                if (j == bestValue) {
                    bestValue = j;
                    bestCells[count] = cell;
                    count++;
                }
            }
            Cell2 chosen = null;
            if (count > 0)
                chosen = bestCells[randomInRange(0, count - 1)];
            unit.targetX = chosen.x;
            unit.targetY = chosen.y;
        }
    }

    public static void setCityFlag(boolean flag, Actor actor) {
        switch (actor.type) {
            default:
                if (actor.flagOne == (flag ? 1 : 0))
                    break;
                actor.flagOne = (short) (flag ? 1 : 0);
                if (actor.type == 61 && isSelected(actor)
                        && actor.flags[3] != 0)
                    updateBounds(actor);
                updateBounds(actor);
                break;

            case 67: // 'C'
                setCityFlag(flag, (Actor) actor.slots[14]);
                break;

            case 62: // '>'
                Actor actor2 = (Actor) GameLogic.getObject(0, (Actor) ((Actor) actor.slots[0]).slots[0]);
                if (flag)
                    setParent(GameLogic.getRootNode(), actor2);
                else
                    setParent(null, actor2);
                break;
        }
    }

    public static Segment formatMoney(int i) {
        // thousands separator: ',' or, for these settings, '.'
        int separator = 44;
        switch (((Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[8]).state) {
            case 5:
            case 11:
                separator = 46;
                break;

            default:
                break;
        }
        // Negative amounts skip the grouping and the currency sign.
        if (i < 0)
            return GameLogic.formatNumber(i);
        Segment segment = new Segment(3);
        // Every group except the leading one is padded to three digits, so 1005 gives the groups
        // "1" and "005".
        for (; i >= 1000; i /= 1000) {
            Segment group = new Segment(i % 1000, 3);
            // pad with '0'
            while (GameLogic.lengthOfString(group.shorts) < 3)
                insertChar(0, (short) 48, group);
            copyString(GameLogic.copyArray(segment, group), segment);
            insertChar(0, (short) separator, segment);
        }

        copyString(GameLogic.copyArray(segment, new Segment(i, 3)), segment);
        // '$'
        insertChar(0, (short) 36, segment);

        return segment;
    }

    public static boolean toggleSelection(int i, boolean flag, Actor actor) {
        if (i == 0)
            return false;
        int j = GameLogic.findSlotIndex(actor, i);
        int k = actor.counters[1];
        Actor listener = (Actor) actor.slots[4];
        if (flag) {
            if (k == i) {
                actor.counters[1] = 0;
                GameLogic.dispatchEvent(listener, -121, j, listener);
            } else if (actor.flags[9] != 0)
                toggleSelection(k, true, actor);
        } else if (k != 0) {
            // Something else is selected. It is deselected first, and unless flags[9] is set, the
            // call repeats with nothing selected so that i becomes the selection.
            toggleSelection(k, true, actor);
            if (actor.flags[9] == 0)
                toggleSelection(i, false, actor);
        } else {
            actor.counters[1] = i;
            // Selecting i records it in counters[1] and resets counters[0] to Integer.MAX_VALUE.
            actor.counters[0] = 0x7fffffff;
            GameLogic.dispatchEvent(listener, -120, j, listener);
            // The -120 event may replace the listener in slots[4]; -119 is posted only if it did
            // not.
            if ((Actor) actor.slots[4] == listener)
                GameLogic.dispatchEvent(listener, -119, j, listener);
        }
        return true;
    }

    private static boolean stepWalker(byte approachSide, Node node) {
        int x = node.x;
        int y = node.y;
        Cell2 cell;
        boolean stopped;
        do {
            // Side 0 steps to y - 1, 1 to y + 1, 2 to x - 1 and 3 to x + 1. Any other value does
            // not move.
            switch (approachSide) {
                case 0:
                    y--;
                    break;

                case 1:
                    y++;
                    break;

                case 2:
                    x--;
                    break;

                case 3:
                    x++;
                    break;

                default:
                    break;
            }
            cell = getCellAt(x, y, node);
            // Mode 1 ends the walk after a single step. Otherwise the walk continues until it
            // leaves the node's current cell or its bounds.
            stopped = 1 == node.mode;
        } while (!stopped && canContinue(node) && cell == node.cell
                && GameLogic.isInRange(x, y));

        int side = isHovering(node) ? 2 : GameLogic.getSize(node);
        boolean moved = GameLogic.isInRange(x, y)
                && areAllTilesFree(x, y, side, node.owner);
        if (moved)
            GameLogic.setPosition(x, y, node);
        return moved;
    }

    public static void resetSlots(Actor actor) {
        releaseAllLinks(actor);

        actor.counters[11] = 0;

        Actor actor1 = (Actor) actor.slots[22];
        actor1.flags[5] = 0;
        actor1.flags[6] = 0;
        updateBounds(actor1);
        ((Actor) actor.slots[22]).flags[3] = 0;

        actor1 = (Actor) actor.slots[21];
        actor1.flags[5] = 0;
        actor1.flags[6] = 0;
        updateBounds(actor1);
        ((Actor) actor.slots[21]).flags[3] = 0;
    }

    public static void writeGroup(Actor actor, Group group) {
        // A missing leader is written as -1. Ids, kind, size and members are truncated to one byte
        // each.
        boolean flag = group.unit == null;
        GameLogic.appendByte((byte) (flag ? -1 : group.unit.id), actor);
        GameLogic.appendByte((byte) group.kind, actor);
        GameLogic.appendByte((byte) group.steps, actor);
        for (int i = 0; i < group.count; i++)
            GameLogic.appendByte((byte) group.members[i], actor);

        // a temporary leader is written and released again
        if (flag)
            group.unit = GameLogic.createUnit(0, group);
        Unit unit = group.unit;
        if (unit.kind != 1) {
            GameLogic.writeShort(unit.high, actor);
            GameLogic.writeShort(unit.low, actor);
        } else {
            setMode(unit.enabled, actor);
            GameLogic.appendByte(unit.value, actor);
        }
        if (flag)
            GameLogic.releaseUnit(group);
    }

    public static boolean canStartAction(int i, Actor actor) {
        switch (actor.type) {
            case 13: // '\r'
                // Type 13 requires the ready list only for action 1. Types 11, 44 and 161 require
                // it only for action 0. Everything else always starts.
                return i != 1 ? true
                        : checkFirst((Actor[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[3]);

            case 6: // '\006'
                return true;

            case 11: // '\013'
            case 44: // ','
            case 161: // '\241'
                return i != 0
                        ? true : checkFirst((Actor[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[3]);
        }
        return true;
    }

    public static void setEnabledState(boolean flag, Actor actor2) {
        // Proceeds only when hasFlag10 still equals flag. flags[10] then stores the opposite of
        // flag.
        if (hasFlag10((Actor) actor2.slots[10]) != flag)
            return;

        GameLogic.disposeAll(resolveRedirect((Actor) ((Actor) actor2.slots[9]).slots[4]));

        ((Actor) actor2.slots[10]).flags[10] = (short) (flag ? 0 : 1);
        Actor actor1 = (Actor) actor2.slots[10];
        actor1.flags[7] = (short) (flag ? 1 : 0);
        actor1.release();
        setFlag(flag, (Actor) actor2.slots[10]);
        updateBounds(actor2);
    }

    private static boolean canBuildNext(Group group) {
        if (GameLogic.getSlot((byte) 5, getRoot(getCurrentPlayer())) <= 0)
            return false;
        Actor actor = getLinkedC(getCurrentPlayer());
        int remainingGroups = 10 - actor.counters[1];
        int k = actor.counters[2] % 3;
        // With counters[1] = 4 and counters[2] = 7, k is 1 and 6 + 10 = 16 passes the check. With
        // counters[2] = 2, k is 2 and 6 <= 10 refuses.
        if ((remainingGroups + 10 * ((3 - k) - 1)) <= 10)
            return false;
        // A veteran group may already hold one member and still grow; any other group must be
        // empty.
        if (group.steps >= (group.veteran != 0 ? 2 : 1))
            return false;
        // For non-negative random values this is a 1..100 roll. Veterans succeed on 1..3 (3%) and
        // others on 1..2 (2%).
        if ((short) (1 + nextRandom(true) % 100) <= (group.veteran != 0 ? 3 : 2))
            return true;
        return false;
    }

    public static void setupDates(Unit unit) {
        Actor actor = getCurrentPlayer();
        // The cost is charged before any amounts are scheduled.
        GameLogic.addFunds(-computeCost(unit), actor);

        int start;
        if (unit.level != 1)
            start = GameLogic.getValueInt(1, unit);
        else
            start = GameLogic.getValueInt(GameLogic.getUnitCode(unit) + 1, unit);

        // Amounts for b = 1..12 are at value indices 2..13. For kind 1 these indices, like the
        // start index, are shifted by getLeft2(unit) + 1. Zero amounts are skipped.
        for (int i = 1; i <= 12; i++) {
            byte b = (byte) i;
            byte amount;
            if (unit.level != 1)
                amount = (byte) GameLogic.getValueInt(2 + b - 1, unit);
            else
                amount = (byte) GameLogic.getValueInt(GameLogic.getUnitCode(unit) + 2 + b - 1, unit);
            if (amount != 0) {
                int i1 = packColor(b, amount, (byte) start, true);
                applyColorDelta(i1);
                appendValue(i1, actor);
            }
        }
    }

    public static void refreshPanels(Actor actor) {
        // Panels 0-2 are shown only while flags[7] is 0. Panels 5-7 need it set, and 6 and 7 also
        // need flags[8] and flags[9]. Panels 3 and 4 are left alone.
        for (int i = 0; i <= 2; i++)
            setCityFlag(actor.flags[7] == 0, ((Actor[]) actor.slots[10])[i]);

        setCityFlag(actor.flags[7] != 0, ((Actor[]) actor.slots[10])[5]);
        setCityFlag(actor.flags[7] != 0 && actor.flags[8] != 0, ((Actor[]) actor.slots[10])[6]);
        setCityFlag(actor.flags[7] != 0 && actor.flags[9] != 0, ((Actor[]) actor.slots[10])[7]);
    }

    public static int getActionCost(Marker marker) {
        switch (marker.level) {
            // Unknown kinds cost -1. Kind 0 costs 2 per level.
            default:
                return -1;

            case 29: // '\035'
                int i = getSelectCost(GameLogic.getCurrentUnit());
                return i;

            case 10: // '\n'
                return 47;

            case 15: // '\017'
            case 9: // '\t'
                return 0;

            case 17: // '\021'
            case 8: // '\b'
            case 20: // '\024'
            case 5: // '\005'
                return 38;

            case 3: // '\003'
                return 37;

            case 4: // '\004'
                return 36;

            case 0: // '\0'
                return 0 + marker.flag * 2;

            case 26: // '\032'
                int j = getSelectCost(getSelectedUnit());
                return j;
        }
    }

    public static void releaseChain(Actor actor) {
        // Follows slots[1] until a type 21 actor is reached.
        if (actor.type != 21) {
            releaseChain((Actor) actor.slots[1]);
            return;
        }
        Actor actor1 = ((Actor[]) actor.slots[0])[0];
        if (actor1.type != 30)
            return;
        if ((Actor) actor1.slots[4] != null)
            GameLogic.centerImage(getAncestor(0, getAncestor(0, getChildAt(((Actor) actor1.slots[4]).counters[2], (Actor) actor1.slots[4]))), actor1);
    }

    public static void fillTextBuffer(Segment segment, Actor actor) {
        Actor actor1 = ((Actor[]) actor.slots[30])[1];
        GameLogic.clearText(actor);
        Actor actor2 = new Actor(true);
        actor.slots[29] = actor2;
        Actor actor3 = actor1.getParent();
        GameLogic.setData(segment, actor1);
        GameLogic.refresh(actor1);
        setSize((short) searchText(segment, (Path) actor1.slots[3]), getHeight(actor1), actor1);

        // Text that fits is stretched over the parent and detached. Wider text keeps its width,
        // starts at x = 0 and is attached to the parent.
        if (getWidth(actor1) <= getWidth(actor3)) {
            GameLogic.setRect((short) 0, (short) 0, getWidth(actor3), getHeight(actor3), actor1);
            setParent(null, (Actor) actor.slots[29]);
        } else {
            setPosition((short) 0, GameLogic.getTop(actor1), actor1);
            setParent(actor3, (Actor) actor.slots[29]);
        }
        setCityFlag(false, (Actor) actor.slots[28]);
    }

    public static void applyDifficulty(int difficulty, Actor actor) {
        // Difficulty 0 maps to level 1 and 1 maps to 0; every other value maps to 2.
        GameLogic.finishStep(difficulty == 0 ? 1 : difficulty == 1 ? 0 : 2, (Actor) actor.slots[11]);

        GameLogic.updateState(GameLogic.getRootNode());
        actor.flags[0] = 1;
        ((Actor) actor.slots[25]).counters[1] = 300;
        ((Actor) actor.slots[25]).slots[0] = (Actor) actor.slots[1];
        ((Actor) actor.slots[25]).counters[0] = 2;
        resetRequest((Actor) actor.slots[25]);
    }

    public static void loadCityStats(Actor actor) {
        Actor actor1 = (Actor) getCurrentPlayer().slots[1];

        // Without a stats source in slots[1], the actor's values are left unchanged.
        if (actor1 == null)
            return;
        for (int i = 0; i < 3; i++)
            ((int[]) actor.slots[0])[i] = GameLogic.statAt((byte) 5, i, actor1);

        int j = GameLogic.computeScore((byte) 7, actor1);
        actor.counters[3] = j;
        j = GameLogic.computeScore((byte) 8, actor1);
        actor.counters[4] = j;
        j = GameLogic.computeScore((byte) 6, actor1);
        actor.counters[0] = j;
        j = getLinkedC5(getCurrentPlayer()).counters[0];
        actor.counters[1] = j;
    }

    public static void applyColorDelta(int i) {
        int j = 0;
        switch ((byte) extractBits(i, 0xff0000, 16)) {
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
            case 5: // '\005'
                // Level bytes outside 0..6, and level 3 itself, leave j at 0, so the stat gets a
                // zero adjustment.
                switch ((byte) (-3 + extractBits(i, 65280, 8))) {
                    case -3:
                        j = -60;
                        break;

                    case -2:
                        j = -40;
                        break;

                    case -1:
                        j = -20;
                        break;

                    case 1: // '\001'
                        j = 20;
                        break;

                    case 2: // '\002'
                        j = 40;
                        break;

                    case 3: // '\003'
                        j = 60;
                        break;

                    default:
                        break;
                }
                Actor actor = GameLogic.getCurrentState();
                // Packed fields of i: bits 16-23 pick the stat group, bits 8-15 hold a level where
                // 3 means no change, and the low byte minus one is the divisor. For example,
                // 0x020503 gives group 2 and level 5 (+2, so 40), then 40 / (3 - 1) adds 20 to
                // stat 1. A low byte of 1 divides by zero.
                GameLogic.addToStat((byte) ((byte) extractBits(i, 0xff0000, 16) - 1), j / (byte) (extractBits(i, 255, 0) - 1), actor);
                return;

            case 6: // '\006'
                switch ((byte) (-3 + extractBits(i, 65280, 8))) {
                    case -3:
                        j = -1000;
                        break;

                    case -2:
                        j = -500;
                        break;

                    case -1:
                        j = -250;
                        break;

                    case 1: // '\001'
                        j = 250;
                        break;

                    case 2: // '\002'
                        j = 500;
                        break;

                    case 3: // '\003'
                        j = 1000;
                        break;

                    default:
                        break;
                }
                Actor economy = GameLogic.getCurrentState();
                // Group 6 always adjusts stat 5. Its steps are ±250, ±500 and ±1000 instead of
                // ±20, ±40 and ±60.
                GameLogic.addToStat((byte) 5, j / (byte) (extractBits(i, 255, 0) - 1), economy);
                break;

            default:
                break;
        }
    }

    public static boolean isMatchingCommand(byte b, Actor actor) {
        // Actors whose count byte is 6 never match. Commands 0-4 need a primary actor, and the
        // rest need a non-primary one. -127 means no neighbor.
        if ((byte) actor.flagOne == 6)
            return false;
        if (b == 11)
            return isSelectedMatch(actor);
        if (b == 10)
            return GameLogic.isFlagReady(actor);
        if (b >= 0 && b <= 4) {
            if (GameLogic.isPlayingState(actor) && -127 != computeMetric(b, actor))
                return true;
            return false;
        }
        if (!GameLogic.isPlayingState(actor) && -127 != computeMetricAlt(b, actor))
            return true;
        return false;
    }

    private static Actor resolveRedirect(Actor actor) {
        switch (actor.type) {
            // Type 167 redirects one step, and only while flags[7] is set. Type 128 recurses
            // through the child indexed by counters[2], where -1 means none.
            case 167: // '\247'
                if (actor.flags[7] != 0 && (Actor) actor.slots[4] != null)
                    actor = (Actor) actor.slots[4];
                break;

            case 128: // '\200'
                if (actor.counters[2] != -1)
                    actor = resolveRedirect(((Actor[]) actor.slots[4])[actor.counters[2]]);
                break;
        }
        return actor;
    }
}
