import java.io.IOException;
import java.io.InputStream;

public final class GameLogic {
    public static void finishStep(int value, Actor actor) {
        if (actor.type != 114) {
            actor.flags[8] = 1;
            actor.counters[3] = value;
            CityLogic.registerItem(actor);
        } else {
            int result = value;
            Actor target = ((Actor) actor.slots[2]);
            CityLogic.registerItem(((Actor) actor.slots[1]));
            // -1 asks for a derived value: counters[1] when the target's counter is negative, else
            // 0.
            if (-1 == value) {
                int negative;
                if (getCounter(target) < 0) {
                    negative = 1;
                } else {
                    negative = 0;
                }
                if (negative == 0) {
                    result = 0;
                } else {
                    result = actor.counters[1];
                }
            }
            // Only the first result is kept, because a nonzero counters[2] is never overwritten
            // here.
            if (target.counters[2] == 0) {
                target.counters[2] = result;
            }
            CityLogic.resetRequest(target);
            target.tick(0, 0);
        }
    }

    public static void advanceTurn(Actor actor) {
        if (actor.type != 149) {
            addChild(actor);
            Actor panel = ((Actor) getRootNode().slots[10]);
            execute(5, ((Actor[]) panel.slots[3]));
        } else {
            // Two marks are set. The count is read again after the first mark, and the second
            // array is indexed by that second value.
            Actor group = ((Actor) actor.slots[5]);
            int pairIndex = CityLogic.getPairCount(group);
            boolean[] marks = ((boolean[]) group.slots[1]);
            marks[pairIndex] = true;
            int nextPairIndex = CityLogic.getPairCount(group);
            marks = ((boolean[]) group.slots[0]);
            marks[nextPairIndex] = true;
            if (CityLogic.isGroupReady(pairIndex, group)) {
                group.flagOne = 0;
                updateState(group);
            }
            // The recursion ends only once the current state is no longer type 149.
            advanceTurn(getCurrentState());
        }
    }

    private static void applyLevels(int index, byte level, int delta, Actor actor) {
        // A level of -1 hides both icons for this index. Any other level shows both.
        if (level != -1) {
            byte shifted = ((byte) (level + 0));
            int levelFrame;
            // Levels 10 and 11 use frames 13 and 14. Every other level is used as its own frame
            // number.
            if (shifted == 10) {
                levelFrame = 13;
            } else {
                if (shifted == 11) {
                    levelFrame = 14;
                } else {
                    levelFrame = (shifted - 0);
                }
            }
            Actor deltaIcon = ((Actor) (((Actor[]) actor.slots[16])[index]));
            int deltaFrame;
            // Delta buckets: 10 and up gives 7, 5 to 9 gives 6, 0 to 4 gives 5, -1 to -5 gives 2,
            // -6 to -10 gives 3, and below -10 gives 4.
            if (delta >= 10) {
                deltaFrame = 7;
            } else {
                if (delta >= 5) {
                    deltaFrame = 6;
                } else {
                    if (delta >= 0) {
                        deltaFrame = 5;
                    } else {
                        if (delta >= -5) {
                            deltaFrame = 2;
                        } else {
                            if (delta >= -10) {
                                deltaFrame = 3;
                            } else {
                                deltaFrame = 4;
                            }
                        }
                    }
                }
            }
            setFrame(deltaFrame, deltaIcon);
            setFrame(levelFrame, ((Actor) (((Actor[]) actor.slots[17])[index])));
            CityLogic.setCityFlag(true, ((Actor) (((Actor[]) actor.slots[16])[index])));
            CityLogic.setCityFlag(true, ((Actor) (((Actor[]) actor.slots[17])[index])));
        } else {
            CityLogic.setCityFlag(false, ((Actor) (((Actor[]) actor.slots[16])[index])));
            CityLogic.setCityFlag(false, ((Actor) (((Actor[]) actor.slots[17])[index])));
        }
    }

    /**
     * single returns the base size of 1 or 2. Otherwise the base is multiplied by the case factor,
     * so case 27 gives 2 * 36 = 72. Unlisted keys and types give 0, and type 0 is always 271.
     */
    public static int getSlotSize(boolean single, Actor actor) {
        short type = actor.type;
        int size;
        if ((type == 74) || (type == 179)) {
            switch (mapEventToKey(CityLogic.getInfoRef(CityLogic.getLinkedC(CityLogic.getCurrentPlayer())))) {
                case 3: {
                    int factor;
                    if (single) {
                        factor = 1;
                    } else {
                        factor = 8;
                    }
                    size = (1 * factor);
                    break;
                }
                case 4: {
                    int factor;
                    if (single) {
                        factor = 1;
                    } else {
                        factor = 8;
                    }
                    size = (1 * factor);
                    break;
                }
                case 6: {
                    int factor;
                    if (single) {
                        factor = 1;
                    } else {
                        factor = 9;
                    }
                    size = (2 * factor);
                    break;
                }
                case 17: {
                    int factor;
                    if (single) {
                        factor = 1;
                    } else {
                        factor = 9;
                    }
                    size = (2 * factor);
                    break;
                }
                case 19: 
                case 20: 
                case 21: 
                case 22: 
                case 23: {
                    int factor;
                    if (single) {
                        factor = 1;
                    } else {
                        factor = 9;
                    }
                    size = (1 * factor);
                    break;
                }
                case 26: {
                    int factor;
                    if (single) {
                        factor = 1;
                    } else {
                        factor = 36;
                    }
                    size = (1 * factor);
                    break;
                }
                case 27: {
                    int factor;
                    if (single) {
                        factor = 1;
                    } else {
                        factor = 36;
                    }
                    size = (2 * factor);
                    break;
                }
                default: {
                    size = 0;
                    break;
                }
            }
        } else {
            if (type != 169) {
                if (type != 0) {
                    size = 0;
                } else {
                    size = 271;
                }
            } else {
                int factor;
                if (single) {
                    factor = 1;
                } else {
                    factor = 36;
                }
                size = (2 * factor);
            }
        }
        return size;
    }

    public static void handleSelect(int selection, Actor actor) {
        short type = actor.type;
        if (type != 13) {
            if (type == 6) {
                if (selection == 1) {
                    // The panel is fetched again before the second command rather than reused from
                    // the first fetch.
                    Actor panel = ((Actor) getRootNode().slots[10]);
                    execute(5, ((Actor[]) panel.slots[3]));
                    panel = ((Actor) getRootNode().slots[10]);
                    execute(4, ((Actor[]) panel.slots[3]));
                }
            }
        } else {
            if (selection == 1) {
                Actor panel = ((Actor) getRootNode().slots[10]);
                execute(3, ((Actor[]) panel.slots[3]));
            }
        }
    }

    public static void markHitUnit(int x, int y, Actor actor) {
        Cell2 cell;
        ListNode node = ((ListNode) ((Actor) actor.slots[8]).slots[0]);
        // Only the first cell containing the point is removed. The method returns at once, so the
        // list is not walked after it has changed.
        while (node != null) {
            cell = node.value;
            if (!CityLogic.isInsideArea(x, y, cell)) {
                node = node.next;
            } else {
                removeNode(cell, ((Actor) actor.slots[8]));
                ((Actor) actor.slots[4]).flagOne = 1;
                return;
            }
        }
    }

    public static void advancePhase(Actor actor) {
        Actor panel = ((Actor) getRootNode().slots[10]);
        CityLogic.handleKey((((Slot[]) panel.slots[10]))[14]);
        Actor phaseHolder = ((Actor) actor.slots[2]);
        byte phase = (byte) phaseHolder.flagOne;
        // Phase 2 moves to 3, and phases 3 and 5 both return to 1. Any other phase is left as it
        // is.
        if (phase == 2) {
            phaseHolder.flagOne = 3;
            return;
        }
        if (phase == 3 || (byte) phaseHolder.flagOne == 5) {
            phaseHolder.flagOne = 1;
        }
    }

    // Reads across consecutive resource parts, opening the next part when the current one is used up.
    public static int readFully(byte[] buffer, int offset, int length, Actor reader) {
        // counters[0] is the current part, counters[2] the position inside it and counters[4] its
        // size. With 30 bytes left in a part and length 100, the first chunk takes 30 and the next
        // part supplies the other 70.
        int remaining = length;
        int end = (offset + length);
        do {
            int available = reader.counters[4] - reader.counters[2];
            // A used-up part is closed before the next one opens, and openResource resets
            // counters[2] to 0. That is why available can be taken as the full new size.
            if (available <= 0) {
                CityLogic.closeStream(reader);
                reader.counters[0] = (reader.counters[0] + 1);
                openResource(reader.counters[0], reader);
                available = reader.counters[4];
            }
            int chunk = available;
            if (remaining < available) {
                chunk = remaining;
            }
            readChunk: {
                try {
                    int read = 0;
                    do {
                        // end - remaining is offset plus the bytes already copied. A single read
                        // may return fewer bytes than asked, so reads repeat until the chunk is
                        // full.
                        read = (read + ((InputStream) reader.slots[2]).read(buffer, ((end - remaining) + read), (chunk - read)));
                        if (read == chunk) {
                            break readChunk;
                        }
                    } while (read >= 0);
                    throw new IOException();
                } catch (Exception ignored) {
                }
            }
            reader.counters[2] = (reader.counters[2] + chunk);
            remaining -= chunk;
        } while (remaining > 0);
        // The requested length is returned, not a count of the bytes that arrived.
        return length;
    }

    public static void releaseResources(Actor actor) {
        clearPanels(actor);
        if ((actor.slots[5]) != null) {
            CityLogic.setParent(null, ((Actor) actor.slots[5]));
            actor.slots[5] = null;
        }
        if ((actor.slots[4]) != null) {
            int i = 0;
            // Every child is unlinked before the count is set to 0, so the loop bound still holds
            // the old count.
            while (i < ((Actor) actor.slots[4]).counters[1]) {
                CityLogic.setParent(null, CityLogic.getChildAt(i, ((Actor) actor.slots[4])));
                i += 1;
            }
            ((Actor) actor.slots[4]).counters[1] = 0;
            actor.slots[4] = null;
        }
    }

    // table[0] holds the entry count, table[5] a fallback key, table[6] the cached index, entries start at 7.
    public static int findIndex(int key, short[] table) {
        if (table[6] != -1) {
            short cached = table[6];
            short next;
            if (cached < table[0] - 1) {
                next = (short) (cached + 1);
            } else {
                next = 0;
            }
            short candidate = next;
            if (table[7 + cached] <= key && (next == 0 || table[7 + next] > key)) {
                return cached;
            }
            short afterCandidate;
            if (candidate < table[0] - 1) {
                afterCandidate = (short) (candidate + 1);
            } else {
                afterCandidate = 0;
            }
            if (table[7 + candidate] <= key && (afterCandidate == 0 || table[7 + afterCandidate] > key)) {
                table[6] = candidate;
                return candidate;
            }
        }
        // Binary search for the last entry at or below key, so entries must rise from index 7 on
        // and table[0] must be at least 1. With entries 0, 10, 20, key 15 returns 1 and key 20
        // returns 2.
        int middle = (table[0] >> 1);
        int high = (table[0] - 1);
        int low = 0;
        while (high != low) {
            short entry = table[7 + middle];
            if (entry < key) {
                low = middle;
                int step = ((high - middle) >> 1);
                if (step <= 0) {
                    step = 1;
                }
                middle += step;
                continue;
            }
            if (entry <= key) {
                table[6] = ((short) middle);
                return middle;
            }
            high = (middle - 1);
            middle = (high - ((high - low) >> 1));
        }
        // Only a key below the first entry gets here with no match. The cache is cleared, and the
        // search is retried once with the fallback key. The check against key stops the recursion
        // when the fallback itself has no match.
        if ((low == 0) && ((table[7]) > key)) {
            table[6] = -1;
            if (table[5] != 0 && table[5] != key) {
                return findIndex(table[5], table);
            }
            return -1;
        }
        table[6] = ((short) low);
        return low;
    }

    public static boolean isIdle(Actor actor) {
        short type = actor.type;
        // Types 149, 155 and 4 pass the question to another actor: the current state, the owner,
        // and slots[2].
        if (type == 149) {
            return isIdle(getCurrentState());
        }
        if (type != 4) {
            if (type != 155) {
                // A positive scroll offset always counts as busy. Otherwise the first entry in
                // state 1 is moved to state 2 and queued, and the call reports busy because work
                // was just queued. Only when no such entry is left does it report idle.
                if (getScrollOffset(actor) <= 0) {
                    Actor entries = getEntries(actor);
                    Cell2 found;
                    while (true) {
                        if (!CityLogic.isBelowLimit(entries)) {
                            found = null;
                            break;
                        }
                        Cell2 entry = nextEntry(entries);
                        if (entry.state == 1) {
                            found = entry;
                            break;
                        }
                    }
                    if (found == null) {
                        return true;
                    } else {
                        found.ticks = 0;
                        found.state = 2;
                        CityLogic.queueCell(found, getCurrentState());
                    }
                }
                return false;
            }
            return isIdle(actor.getParent());
        }
        return isIdle(((Actor) actor.slots[2]));
    }

    public static void applyPercentStats(Actor actor) {
        if (actor.type != 4) {
            applyPercentStats(actor.getParent());
        } else {
            int percent = getSlot(((byte) 5), actor);
            Actor stats = ((Actor) actor.slots[2]);
            // Integer division truncates. With slot 7 at 250 and 40 percent, 100 is allocated.
            CityLogic.allocateAmount(((byte) 0), ((CityLogic.readFromSlot3(((byte) 7), actor) * percent) / 100), stats);
            stats = ((Actor) actor.slots[2]);
            int allocated = CityLogic.allocateAmount(((byte) 2), ((CityLogic.readFromSlot3(((byte) 8), actor) * percent) / 100), stats);
            stats = ((Actor) actor.slots[2]);
            // The third amount scales what the second call actually allocated, by (100 + slot 4)
            // percent. 80 allocated with slot 4 at 25 gives 100.
            CityLogic.allocateAmount(((byte) 1), ((allocated * (100 + CityLogic.readFromSlot3(((byte) 4), actor))) / 100), stats);
        }
    }

    public static int mapKeyCode(int keyCode, MainCanvas renderer) {
        if (keyCode == 1) {
            return 1;
        }
        if (keyCode == 6) {
            return 2;
        }
        if (keyCode == 2) {
            return 3;
        }
        if (keyCode == 5) {
            return 4;
        }
        if (keyCode == 99999) {
            return 22;
        }
        if (keyCode == 99999) {
            return 23;
        }
        if (keyCode == 42) {
            return 17;
        }
        if (keyCode == 35) {
            return 18;
        }
        if (keyCode == -5) {
            return 20;
        }
        if (keyCode == -6) {
            return 24;
        }
        if (keyCode == -9996) {
            return 24;
        }
        if (keyCode == -7) {
            return 25;
        }
        if (keyCode == -9997) {
            return 25;
        }
        if (keyCode == 42) {
            return 17;
        }
        if (keyCode == 35) {
            return 18;
        }
        // Codes 48 to 57 are the MIDP digit keys 0 to 9 and map to 7 to 16. 42 and 35 are star and
        // pound.
        if (keyCode == 48) {
            return 7;
        }
        if (keyCode == 49) {
            return 8;
        }
        if (keyCode == 50) {
            return 9;
        }
        if (keyCode == 51) {
            return 10;
        }
        if (keyCode == 52) {
            return 11;
        }
        if (keyCode == 53) {
            return 12;
        }
        if (keyCode == 54) {
            return 13;
        }
        if (keyCode == 55) {
            return 14;
        }
        if (keyCode == 56) {
            return 15;
        }
        if (keyCode == 57) {
            return 16;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        // A code with no explicit match falls back to the MIDP game action: UP, LEFT, RIGHT and
        // DOWN map like the direct codes 1, 2, 5 and 6, and FIRE maps to 20. getGameAction throws
        // for codes the device does not know, so an exception reads as no key. A code of 0 is
        // never passed to it.
        if (keyCode != 0) {
            try {
                switch (renderer.getGameAction(keyCode)) {
                    case 1: {
                        return 1;
                    }
                    case 2: {
                        return 3;
                    }
                    case 5: {
                        return 4;
                    }
                    case 6: {
                        return 2;
                    }
                    case 8: {
                        return 20;
                    }
                    default: {
                        return 0;
                    }
                }
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    public static boolean isNear(byte kind, int x, int y, int range, Actor actor) {
        if (actor.type != 4) {
            // Distance is Manhattan: a cell at (3, 7) and a point at (5, 4) are 2 + 3 = 5 apart. A
            // range of 0 or less is never near.
            if (range > 0) {
                Actor entries = getEntries(actor);
                while (CityLogic.isBelowLimit(entries)) {
                    Cell2 cell = nextEntry(entries);
                    if ((kind == getKindCode(cell)) && !checkCell(cell)) {
                        int dx = (cell.x - x);
                        if (dx < 0) {
                            dx = (-dx);
                        }
                        int distanceX = dx;
                        int dy = (cell.y - y);
                        if (dy < 0) {
                            dy = (-dy);
                        }
                        if ((distanceX + dy) <= range) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return isNear(kind, x, y, range, ((Actor) actor.slots[2]));
    }

    public static void removeItem(Controller controller, Actor actor) {
        if (actor.type != 91) {
            removeItem(controller, ((Actor) actor.slots[17]));
        } else {
            int i = 0;
            while (i < actor.counters[0]) {
                if (controller == ((Controller[]) actor.slots[0])[i]) {
                    // The last live element moves into the freed index and its old place is
                    // nulled, so the order of the list is not kept.
                    actor.counters[0] = (actor.counters[0] - 1);
                    ((Controller[]) actor.slots[0])[i] = ((Controller[]) actor.slots[0])[actor.counters[0]];
                    ((Controller[]) actor.slots[0])[actor.counters[0]] = null;
                }
                i += 1;
            }
        }
    }

    public static void copyState(Actor source, Actor target) {
        // Every read consumes source in sequence, so the order of these reads is part of the
        // format.
        CityLogic.readHeader(source, target);
        short value = getYValue(source);
        target.flags[5] = value;
        value = getYValue(source);
        target.flags[6] = value;
        short flag = (short) (CityLogic.readBoolean(source) ? 1 : 0);
        target.flags[3] = flag;
        byte byteValue = readByte(source);
        target.flags[4] = byteValue;
        // The child count is read before the children, and each child is linked to target as it is
        // read.
        short childCount = getYValue(source);
        int i = 0;
        while (i < childCount) {
            CityLogic.setParent(target, ((Actor) readValue(((byte) -58), true, false, source)));
            i += 1;
        }
    }

    public static void updateUnitMode(boolean enabled, int mode, Controller controller) {
        byte type = controller.type2;
        if (type != 9) {
            if (type != 3) {
                CityLogic.refreshUnitMode(enabled, mode, controller);
            } else {
                CityLogic.refreshUnitMode(enabled, mode, controller);
                // Only enabled units of type 3 with tier 0 to 8 have their model hidden and handed
                // to the menu.
                if ((enabled) && ((controller.tier >= 0) && (controller.tier <= 8))) {
                    CityLogic.setCityFlag(false, controller.model);
                    controller.release();
                    controller.menu.counters[1] = 1000;
                    Actor menu = controller.menu;
                    menu.slots[0] = controller.model;
                    menu.counters[0] = 0;
                    CityLogic.resetRequest(controller.menu);
                }
            }
        } else {
            if (enabled) {
                // Type 9 applies its action to the parent before the mode refresh, and only when
                // enabling.
                CityLogic.sendCommand(((byte) 9), controller.parent);
            }
            CityLogic.refreshUnitMode(enabled, mode, controller);
        }
    }

    public static boolean isPlayerReady(Actor actor) {
        int notSet;
        if (!CityLogic.hasFlag10((Actor) actor.slots[10])) {
            notSet = 1;
        } else {
            notSet = 0;
        }
        if (notSet == 0) {
            int blocked;
            if ((byte) getCurrentTarget().flagOne == 6) {
                blocked = 1;
            } else {
                blocked = 0;
            }
            // Ready needs all three: the node is not in state 6, the player's event maps to key 0,
            // and the player's header is set.
            if (blocked == 0
                    && mapEventToKey((Marker) CityLogic.getLinkedC(CityLogic.getCurrentPlayer()).slots[3]) == 0
                    && CityLogic.isHeaderSet(CityLogic.getLinkedC(CityLogic.getCurrentPlayer()))) {
                return true;
            }
        }
        return false;
    }

    public static void setSelectedRecursive(boolean selected, Actor actor) {
        Actor node;
        // The listed types are leaves. They get no recursion and no event, and are only unlinked
        // from the root selection when deselected.
        switch (actor.type) {
            case 8: 
            case 17: 
            case 30: 
            case 49: 
            case 54: 
            case 60: 
            case 61: 
            case 76: 
            case 86: 
            case 122: 
            case 183: {
                if (!selected) {
                    node = getRootNode();
                    if (((Actor) node.slots[4]) == actor) {
                        CityLogic.refreshLinks(node);
                    }
                }
                return;
            }
            default: {
                if (!selected) {
                    node = getRootNode();
                    if (((Actor) node.slots[4]) == actor) {
                        CityLogic.refreshLinks(node);
                    }
                }
                // Children are reached through slots[3] and then each sibling's slots[0]. They are
                // all updated before this actor's own event is sent.
                node = (Actor) actor.slots[3];
                while (node != null) {
                    setSelectedRecursive(selected, node);
                    node = (Actor) node.slots[0];
                }
                int flag = 1;
                if (!selected) {
                    flag = 0;
                }
                dispatchEvent(actor, -122, flag, actor);
                return;
            }
        }
    }

    public static void openResource(int part, Actor reader) {
        // counters[1] is the total size and counters[3] the part size. Every part but the last is
        // full, and the last holds the rest. A total of 2500 with parts of 1000 gives 1000, 1000
        // and 500. A part size of 0 or less leaves counters[4] as it was.
        int partSize = reader.counters[3];
        if (partSize > 0) {
            int fullParts = (reader.counters[1] / partSize);
            int size;
            if (part < fullParts) {
                size = partSize;
            } else {
                size = (reader.counters[1] - (fullParts * partSize));
            }
            reader.counters[4] = size;
        }
        reader.counters[2] = 0;
        Segment baseName = ((Segment) reader.slots[1]);
        String path = charsToString(copyArray(new Segment(part, 3), baseName));
        // The stream is looked up through a system class. A missing resource leaves slots[2] null.
        InputStream stream = System.out.getClass().getResourceAsStream(path);
        if (stream == null) {
            reader.slots[2] = null;
        } else {
            reader.slots[2] = stream;
        }
    }

    public static void clearPanels(Actor actor) {
        short type = actor.type;
        // Each type keeps its panel in its own slot: 30 in 6, 97 in 29, the rest in 17.
        if (type != 30) {
            if (type != 97) {
                if ((actor.slots[17]) != null) {
                    CityLogic.setParent(null, ((Actor) actor.slots[17]));
                    actor.slots[17] = null;
                }
            } else {
                if ((actor.slots[29]) != null) {
                    CityLogic.setParent(null, ((Actor) actor.slots[29]));
                    actor.slots[29] = null;
                }
            }
        } else {
            if ((actor.slots[6]) != null) {
                CityLogic.setParent(null, ((Actor) actor.slots[6]));
                actor.slots[6] = null;
            }
        }
    }

    private static Actor createEntity2(int code, Context ctx) {
        Actor result = null;
        switch (code) {
            case -30: result = new Actor(21, 4685967, -51, -45, 14, 28); break;
            case -19: result = new Actor(20, 4685967, -50, -48, 13, 28); break;
            case -18: result = new Actor(19, 4685967, -49, -45, 12, 28); break;
            case -17: result = new Actor(18, 4685967, -44, -45, 11, 28); break;
            case -16: result = new Actor(9, 4554891, 150); break;
            case -15: result = new Actor(10, 4522122, 77); break;
            case -14: result = new Actor(11, 4587660, 13); break;
            case -13: result = new Actor(13, 4620429, 119); break;
            case -11: result = new Actor(24, 4718736, 6); break;
            case -10: result = new Actor(8, 4489353, 44); break;
            case -9: result = new Actor(3, 4391046, 3000, 108); break;
            case -8: result = new Actor(5, 4685967, -35, -36, 19, 184); break;
            case -6: result = new Actor(12, 4456584, 145); break;
            case -5: result = new Actor(6, 4456584, 145); break;
            case -2: result = new Actor(2, 4423815, 3000, 137); break;
        }
        // Codes not listed above are handed to the option item factory.
        if (result == null) {
            result = CityLogic.createOptionItem(code, ctx);
        }
        return result;
    }

    public static void resetStats(Actor actor) {
        if (actor.type != 4) {
            resetStats(actor.getParent());
        } else {
            Actor stats = ((Actor) actor.slots[3]);
            setLevel(((byte) 10), CityLogic.getLinkedC(CityLogic.getCurrentPlayer()).counters[0], stats);
            setLevel(((byte) 11), CityLogic.getScrollOffset(getCurrentTarget()), stats);
            // Column 0 of each of the 12 rows is copied into column 1.
            int i = 0;
            while (i < 12) {
                int[] row = ((int[][]) stats.slots[3])[i];
                row[1] = row[0];
                i += 1;
            }
        }
    }

    public static int getDamage(byte slot, int index, Actor actor) {
        Actor mapState = CityLogic.getDistricts(CityLogic.getCurrentPlayer());
        // The override in slots[2] is used only for the best index, and only when that tile is not
        // marked. Otherwise the per-index entry answers.
        if (((Actor) actor.slots[2]) != null && index == CityLogic.getIndex(((Actor) actor.slots[2]))) {
            int tileIndex = CityLogic.computeTileIndex(index, mapState);
            if (!((boolean[]) mapState.slots[0])[tileIndex]) {
                return getSlot(slot, ((Actor) actor.slots[2]));
            }
        }
        return getSlot(slot, (((Actor[]) actor.slots[3])[index]));
    }

    public static boolean hasAllStats(Actor actor) {
        // Each of the four linked actors must be present and powered, and the state must be 3.
        if (((Actor) actor.slots[0]) != null && CityLogic.isPowered(((Actor) actor.slots[0]))
                && ((Actor) actor.slots[5]) != null && CityLogic.isPowered(((Actor) actor.slots[5]))
                && ((Actor) actor.slots[4]) != null && CityLogic.isPowered(((Actor) actor.slots[4]))
                && ((Actor) actor.slots[3]) != null && CityLogic.isPowered(((Actor) actor.slots[3]))
                && 3 == ((byte) actor.state)) {
            return true;
        }
        return false;
    }

    public static void copyFrame(Actor source, Actor target) {
        target.slots[0] = (Actor) readValue(((byte) -1), true, false, source);
        int value = readInt(source);
        target.counters[0] = value;
        boolean flag = CityLogic.readBoolean(source);
        boolean cleared;
        if ((byte) target.flagOne == 0) {
            cleared = true;
        } else {
            cleared = false;
        }
        // flag true stands for flagOne 0. A change happens only when they disagree, and it also
        // clears flags[0].
        if (flag != cleared) {
            short state;
            if (flag) {
                state = 0;
            } else {
                state = 1;
            }
            target.flagOne = state;
            target.flags[0] = 0;
        }
    }

    public static void setActive(boolean active, Actor actor) {
        // Setting the same state again does nothing and sends no event.
        if ((active ? 1 : 0) != (actor.flags[7])) {
            if (!active) {
                // On deactivation flags[8] is cleared and its event sent before flags[7] changes,
                // so listeners still see the actor as active.
                if ((actor.flags[8]) != 0) {
                    CityLogic.setFlag(false, actor);
                    dispatchEvent(actor, -125, 3, actor);
                }
                CityLogic.setFlags(false, false, actor);
            }
            actor.flags[7] = ((short) (active ? 1 : 0));
            int flag = (active ? 1 : 0);
            dispatchEvent(actor, -126, flag, actor);
            // Player buildings have their links refreshed only after deactivation.
            if (((actor.flags[7]) == 0) && (CityLogic.isPlayerBuilding(actor))) {
                CityLogic.refreshLinks(actor);
            }
        }
    }

    public static int computeResult(Node node) {
        // Kind 1 ranks the current player. Other kinds return 2 unless hovering.
        if (1 != node.kind) {
            int single;
            if (1 == node.kind) {
                single = 1;
            } else {
                single = 0;
            }
            if ((single == 0) && (CityLogic.isHovering(node))) {
                return getKindCode(node.cell);
            }
            return 2;
        } else {
            Actor player = CityLogic.getCurrentPlayer();
            return getSize((byte) CityLogic.getBaseValue(((Actor) player.slots[6])), ((Actor) player.slots[0]));
        }
    }

    private static void linkTarget(Actor actor) {
        startContent(actor);
        Actor target = ((Actor) getObject(-1, ((Actor) actor.slots[4])));
        actor.slots[8] = target;
        // The target is handed on through slots[9] only when its flags[7] is set. slots[4] must
        // yield a non-null target.
        if (((Actor) actor.slots[8]).flags[7] != 0) {
            ((Actor) actor.slots[9]).slots[1] = (Actor) actor.slots[8];
        }
    }

    private static byte findRank(byte stat, Actor actor) {
        // The rank runs from 0 to 6 and counts the leading thresholds the value is below. With
        // thresholds 100, 80, 60, a value of 70 gives rank 2.
        int rank = 0;
        // Stats outside 0 to 4 index slots[2] by stat - 6, so they must be 6 or more.
        if ((stat < 0) || (stat > 4)) {
            while ((rank != 6) && (clampValue(stat, actor) < (((Segment[]) actor.slots[2])[(stat - 6)]).values[rank])) {
                rank += 1;
            }
        } else {
            while ((rank != 6) && (clampValue(stat, actor) < ((Segment) actor.slots[0]).values[rank])) {
                rank += 1;
            }
        }
        return ((byte) rank);
    }

    private static void loadSprite(Actor source, ImageData image) {
        ImageData sprite = ((ImageData) readValue(((byte) -21), true, false, source));
        image.rotation = sprite.rotation;
        image.frame = sprite.frame;
        byte[] data = ((byte[]) readValue(((byte) 3), false, false, source));
        CityLogic.loadImageInto(sprite.data, data, image);
        // The pixels are cleared once they have been loaded into the image.
        image.data = null;
    }
}
