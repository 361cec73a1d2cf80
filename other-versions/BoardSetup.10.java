/*
 * Groups static helpers for a MIDP game: splitting text into words, building screen nodes by id,
 * toggling scroll arrows, filling a detail scene for a chosen entry, collecting drawn rectangles
 * into at most three bounding boxes, saving and loading entries through RecordStore, drawing glyph
 * runs with optional kerning, rechecking board cells, switching audio tracks, and laying out rows
 * and dialogs. The class keeps no state of its own; every method reads and writes the numbered
 * slots, counters and flags of the Actor, Task, Surface or Cache it is given and delegates most
 * work to GameState. The row layout stores its arrows in slots 5 and 6, which are the same slots
 * the scrollbar method later enables or disables.
 */
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Screen, layout, text drawing and save helpers.
 */
public final class BoardSetup {

    /**
     * Splits the text in slot 1 into at most {@code maxLines} words with surrounding spaces
     * trimmed, reading from the position in counter 0. Returns null when {@code maxLines} is not
     * positive.
     */
    public static DataBlock[] wrapText(Actor self, int maxLines, Actor cache) {
        // Stays null and is returned as is when maxLines is zero or negative.
        DataBlock[] lines = null;
        if (maxLines > 0) {
            lines = new DataBlock[maxLines];
            // One scratch block is reused for every word; each array entry is built from it with a
            // new DataBlock after the trimmed word has been copied in.
            DataBlock scratch = new DataBlock(1);
            int lineIdx = 0;
            while (true) {
                // Is there a non-boundary character before the terminating zero?
                boolean hasWord;
                // This lookahead scans from counter 0 with a local index and never moves counter
                // 0, so a tail made only of boundary characters ends the split instead of
                // producing an empty entry.
                if (((DataBlock) self.slots[1]).bytes[self.counters[0]] != 0) {
                    int pos = self.counters[0];
                    while (true) {
                        if (((DataBlock) self.slots[1]).bytes[pos] == 0) {
                            hasWord = false;
                            break;
                        }
                        if (!GameState.isWordBoundaryOrEnd(((DataBlock) self.slots[1]).bytes[pos], self)) {
                            hasWord = true;
                            break;
                        }
                        pos++;
                    }
                } else {
                    hasWord = false;
                }
                // When the array is full the method returns before the extraction below runs, so
                // counter 0 is left at the start of the unread remainder and a later call can
                // carry on from there.
                if (!hasWord || lineIdx == maxLines) {
                    return lines;
                }
                // Extract the next word
                DataBlock word = new DataBlock(1);
                // The extraction advances counter 0 itself: boundary characters before the first
                // word character are consumed and skipped, and the first boundary after a word
                // character is consumed and ends the word.
                int textLen = lengthOf(((DataBlock) self.slots[1]).bytes);
                while (self.counters[0] < textLen) {
                    byte c = ((DataBlock) self.slots[1]).bytes[self.counters[0]++];
                    if (!GameState.isWordBoundaryOrEnd(c, self)) {
                        DataBlock ch = GameState.createSingleChar(c);
                        GameState.mergeText(ch, word);
                        continue;
                    }
                    // The loop also stops at textLen, so a word running up to the terminating zero
                    // ends without a boundary.
                    if (lengthOf(word.bytes) > 0) break;
                }
                // Trim leading/trailing spaces (32)
                DataBlock trimmed = new DataBlock(word, 1);
                // The length check comes first so that index 0 is only read while the text is
                // non-empty.
                while (lengthOf(trimmed.bytes) > 0 && trimmed.bytes[0] == ' ')
                    GameState.removeChar(0, 1, trimmed);
                int endIdx = lengthOf(trimmed.bytes) - 1;
                // endIdx is recomputed after each removal because the text shrinks; on an empty
                // text it becomes -1 and the loop stops.
                while (endIdx >= 0 && trimmed.bytes[endIdx] == ' ') {
                    GameState.removeChar(endIdx, 1, trimmed);
                    endIdx = lengthOf(trimmed.bytes) - 1;
                }
                copyInto(trimmed, scratch);
                // The array has exactly maxLines entries; the split ends once they are all filled.
                lines[lineIdx++] = new DataBlock(scratch, 1);
            }
        }
        return lines;
    }

    /**
     * Creates the screen node for {@code screenId}. Some ids switch screens directly instead;
     * whatever is not built here comes from {@code createPrototype}.
     */
    public static Actor createItem(int screenId, Slot slot) {
        // A non-zero flag bypasses the switch entirely, so no case below runs for such a slot.
        if (slot.flag != 0) return createPrototype(screenId, slot);
        Actor node = null;
        Actor parent = slot.parent;
        switch (screenId) {
            case 3: {
                node = new Actor(27, 5046426, 40);
                break;
            }
            case 8: {
                node = new Actor(28, 4653198, -47, -44, 10, 42);
                break;
            }
            case 9: {
                // Cases 9, 10 and 16 first call loadSettings on child 16 of the root sprite's slot
                // 10, before their node is created.
                loadSettings((Actor) ((Actor) getRootSprite().slots[10]).slots[16]);
                node = new Actor(29, 4784274, false);
                break;
            }
            case 10: {
                loadSettings((Actor) ((Actor) getRootSprite().slots[10]).slots[16]);
                // Cases 10 and 13 leave node null, so after inserting at position 0 and appending
                // their extra children they still return createPrototype for their own id at the
                // end of the method.
                GameState.insertAtPos(0, parent);
                // Id -9 has no case, so this recursive call falls through to the default and
                // returns createPrototype(-9, slot).
                GameState.appendChild(createItem(-9, slot), parent);
                appendDataBlockToStore(new Actor(29, 4784274, true), slot);
                break;
            }
            case 12: {
                node = new Actor(22, 4817043, 79);
                break;
            }
            case 13: {
                GameState.insertAtPos(0, parent);
                GameState.appendChild(createItem(-9, slot), parent);
                appendDataBlockToStore(createItem(12, slot), slot);
                break;
            }
            case 14: {
                // Case 14 builds no node; it passes 9 to maybeByte when the target's pending value
                // is non-zero and 12 otherwise.
                boolean b = getTargetSlot(GameState.getCurrentBoard()).pending != 0;
                if (!b) {
                    GameState.maybeByte(12, slot);
                } else {
                    GameState.maybeByte(9, slot);
                }
                break;
            }
            case 15: {
                Actor bd = GameState.getCurrentBoard();
                Actor target = getTargetSlot(GameState.getCurrentBoard());
                // Every branch of case 15 writes this saved offset to the board's counter 0 before
                // choosing the byte.
                int saved = GameState.getOffset(1, target);
                if (isModeThree(target)) {
                    bd.counters[0] = saved;
                    GameState.maybeByte(-47, slot);
                    break;
                }
                bd.counters[0] = saved;
                int rating = GameState.getRating(bd);
                if (checkReady()) {
                    // -49 is chosen only when checkReady holds, the rating equals the saved offset
                    // and the target's boolean entry at that rating is false; every other path
                    // passes -47.
                    if (rating == saved && !((boolean[]) target.slots[0])[rating]) {
                        GameState.maybeByte(-49, slot);
                        break;
                    }
                    GameState.maybeByte(-47, slot);
                    break;
                }
                GameState.maybeByte(-47, slot);
                break;
            }
            case 16: {
                loadSettings((Actor) ((Actor) getRootSprite().slots[10]).slots[16]);
                node = new Actor(23, 5177502, 81);
                break;
            }
            default:
                break;
        }
        // Cases that only switch screens and ids with no case reach this line with node still
        // null.
        if (node == null) node = createPrototype(screenId, slot);
        return node;
    }

    /**
     * Enables or disables the two scroll arrows in slots 5 and 6 according to the current
     * position.
     */
    public static void layoutScrollbars(Actor self) {
        // Kind 125 decides from flag 7 of the items in slot 4; other kinds decide from offsets
        // computed by GameState.
        if (self.kind == 125) {
            if ((Actor) self.slots[5] == null) return;
            // A non-zero flag 10 enables both arrows without scanning.
            if (self.flags[10] != 0) {
                GameState.setActive2(true, (Actor) self.slots[5]);
                GameState.setActive2(true, (Actor) self.slots[6]);
                return;
            }
            int max = self.counters[2];
            int cols = self.counters[1];
            int min = cols - 1;
            int previous = -1;
            int bestPrevious = -1;
            // The scan looks from both ends at once: bestPrevious is the first flagged index from
            // the front, previous the first flagged index from the back. Because -1 OR any value
            // is -1, the break happens only after both are found. With five items and only item 2
            // flagged, i = 2 sets both to 2 and stops.
            for (int i = 0; i < self.counters[1]; ++i) {
                if (bestPrevious == -1 && ((Actor[]) self.slots[4])[i].flags[7] != 0) bestPrevious = i;
                if (previous == -1 && ((Actor[]) self.slots[4])[min - i].flags[7] != 0) previous = min - i;
                if ((bestPrevious | previous) != -1) {
                    break;
                }
            }
            // With counter 2 at 3, bestPrevious 0 and previous 4, both arrows are enabled (3 < 4
            // and 3 > 0). When no item is flagged both stay -1.
            boolean minActive = max < previous;
            boolean maxActive = max > bestPrevious;
            GameState.setActive2(minActive, (Actor) self.slots[5]);
            GameState.setActive2(maxActive, (Actor) self.slots[6]);
            return;
        } else {
            // Only runs when slot 5 holds an arrow and there is at least one item; the same
            // two-element array receives both offset results.
            if ((Actor) self.slots[5] != null && self.counters[1] > 0) {
                short[] out = new short[2];
                GameState.computeOffset(out, GameState.pickBestSlot(self), false, (Actor) self.slots[7]);
                GameState.setActive2((out[1]) < 0, (Actor) self.slots[6]);
                GameState.computeOffset(out, findVisible(self), true, (Actor) self.slots[7]);
                GameState.setActive2((out[1]) > 0, (Actor) self.slots[5]);
            }
            return;
        }
    }

    /**
     * Shows entry {@code index} on the task's scene: cost, status text, level value, icon and
     * cursor, then remembers the entry in the task.
     */
    public static void applyMode(byte index, Task task) {
        // Mode 2 never shows the cost, and a computed cost of zero hides it as well.
        boolean isModeTwo = 2 == task.screenMode;
        boolean showCost = !isModeTwo;
        Actor scene = task.scene;
        Actor first = getFirstSlot(GameState.getCurrentBoard());
        Actor board = GameState.getCurrentBoard();
        // The pending target in slot 26 is cancelled before the level and texts are updated.
        GameState.cancelTarget((Actor) scene.slots[26]);
        updateLevel(index, scene);
        int cost = computeCost(board);
        if (cost == 0) {
            showCost = false;
        }
        if (showCost) {
            loadData(new DataBlock(cost, 1), ((Actor[]) scene.slots[30])[0]);
            GameState.setFlag(true, (Actor) scene.slots[34]);
        } else {
            GameState.setFlag(false, (Actor) scene.slots[34]);
        }
        // Text choice: an unavailable entry gets the text in slot 20; an available one with a
        // visible cost on an unfinished board gets slot 19; anything else gets a label built from
        // slot 23 for this index.
        if (!GameState.isAvailable(index, getHudPanel())) {
            GameState.setTextAndRefresh(new DataBlock((DataBlock) scene.slots[20], 1), scene);
        } else if (showCost && !GameState.isFinished(board)) {
            GameState.setTextAndRefresh(new DataBlock((DataBlock) scene.slots[19], 1), scene);
        } else {
            rebuildLayout(new DataBlock(GameState.createLabel((Actor) scene.slots[23], index), 1), scene);
        }
        int value = readStateSix(index, first);
        Actor[] fields = (Actor[]) scene.slots[30];
        // Field 3 shows the value read for the entry; fields 2 and 4 and the node in slot 27 are
        // hidden each time.
        loadData(new DataBlock(value, 1), fields[3]);
        GameState.setFlag(true, fields[3]);
        GameState.setFlag(false, fields[2]);
        GameState.setFlag(false, fields[4]);
        GameState.setFlag(false, (Actor) scene.slots[27]);
        int icon;
        // The checks run in this order, so an entry matching both type C and type B gets icon 10;
        // one matching neither gets 11.
        if (matchesTypeC(index, first)) {
            icon = 10;
        } else if (matchesTypeB(index, first)) {
            icon = 12;
        } else {
            icon = 11;
        }
        GameState.setMode(icon, (Actor) scene.slots[15]);
        boolean unavailable = !GameState.isAvailable(index, getHudPanel());
        GameState.updateCursor(index, unavailable, scene);
        // Stored only after the scene has been updated.
        task.lastKey = index;
    }

    /**
     * Adds the rectangle to the up to three bounding boxes kept in {@code surface}. A box is grown
     * when that wastes no more area than the allowed slack; while fewer than three boxes exist a
     * new one is started; otherwise the cheapest merge is made, either of the rectangle into a box
     * or of two boxes, in which case the freed box takes the rectangle.
     */
    public static void insertRect(short x, short y, short width, short height, Surface surface) {
        // Rectangles with zero or negative width or height are ignored.
        if (width > 0 && height > 0) {
            boolean mergedPair = false;
            short bestX = 0;
            short bestY = 0;
            short bestW = 0;
            short bestH = 0;
            // Starting value for the smallest union area seen so far, large enough that a real
            // union replaces it.
            int mergedArea = 2000000;
            int bestIdx = 0;
            int otherIdx = 1;
            int newArea = width * height;
            // Box b is kept as frames[b], left[b] (position), top[b], bottom[b] (width and
            // height), with its area in xs[b]; seed is the number of boxes in use.
            int[] residuals = surface.xs;
            int limit = surface.seed;
            for (int b = 0; b < limit; b++) {
                short startX = surface.frames[b];
                short startY = surface.left[b];
                short widthB = surface.top[b];
                short heightB = surface.bottom[b];
                short minX = x;
                if (startX < x) {
                    minX = startX;
                }
                short minY = y;
                if (startY < y) {
                    minY = startY;
                }
                short endXB = (short) (startX + widthB);
                short maxX = (short) (x + width);
                if (endXB > maxX) {
                    maxX = endXB;
                }
                short widthMerged = (short) (maxX - minX);
                short endYB = (short) (startY + heightB);
                short maxY = (short) (y + height);
                if (endYB > maxY) {
                    maxY = endYB;
                }
                short heightMerged = (short) (maxY - minY);
                int areaMerged = widthMerged * heightMerged;
                // The waste is the union's area minus the box area and the rectangle area. Box
                // (0,0,10,10) and rectangle (10,0,10,10) give a 20 by 10 union of 200, so waste 0
                // and the box is grown in place; rectangle (20,20,5,5) gives a 25 by 25 union of
                // 625, so waste 500. Overlap makes the waste negative.
                if (areaMerged - (residuals[b] + newArea) <= surface.bottomY) {
                    surface.frames[b] = minX;
                    surface.left[b] = minY;
                    surface.top[b] = widthMerged;
                    surface.bottom[b] = heightMerged;
                    residuals[b] = areaMerged;
                    return;
                }
                // Records the cheapest rectangle-into-box union for use when no box can be grown
                // within the slack.
                if (areaMerged < mergedArea) {
                    mergedArea = areaMerged;
                    bestX = minX;
                    bestY = minY;
                    bestW = widthMerged;
                    bestH = heightMerged;
                    bestIdx = b;
                }
            }
            // With free room the rectangle becomes a new box and no merge is made at all.
            if (limit < 3) {
                surface.frames[limit] = x;
                surface.left[limit] = y;
                surface.top[limit] = width;
                surface.bottom[limit] = height;
                residuals[limit] = width * height;
                surface.seed++;
                return;
            }
            // All three boxes are in use: each pair (0,1), (0,2), (1,2) is tried, and a pair wins
            // only when its union area is strictly below the best rectangle-into-box union found
            // earlier.
            for (int i = 0; i < 2; i++) {
                for (int j = i + 1; j < 3; j++) {
                    short startX = surface.frames[i];
                    short startY = surface.left[i];
                    short widthB = surface.top[i];
                    short heightB = surface.bottom[i];
                    short startXJ = surface.frames[j];
                    short startYJ = surface.left[j];
                    short widthJ = surface.top[j];
                    short heightJ = surface.bottom[j];
                    short minX = startXJ;
                    if (startX < startXJ) {
                        minX = startX;
                    }
                    short minY = startYJ;
                    if (startY < startYJ) {
                        minY = startY;
                    }
                    short endXI = (short) (startX + widthB);
                    short maxX = (short) (startXJ + widthJ);
                    if (endXI > maxX) {
                        maxX = endXI;
                    }
                    short widthMerged = (short) (maxX - minX);
                    short endYI = (short) (startY + heightB);
                    short maxY = (short) (startYJ + heightJ);
                    if (endYI > maxY) {
                        maxY = endYI;
                    }
                    short heightMerged = (short) (maxY - minY);
                    int areaMerged = widthMerged * heightMerged;
                    if (areaMerged < mergedArea) {
                        mergedPair = true;
                        mergedArea = areaMerged;
                        bestX = minX;
                        bestY = minY;
                        bestW = widthMerged;
                        bestH = heightMerged;
                        bestIdx = i;
                        otherIdx = j;
                    }
                }
            }
            // The winning union is written into bestIdx; for a rectangle merge this box now covers
            // the rectangle.
            surface.frames[bestIdx] = bestX;
            surface.left[bestIdx] = bestY;
            surface.top[bestIdx] = bestW;
            surface.bottom[bestIdx] = bestH;
            residuals[bestIdx] = mergedArea;
            // After a pair merge the box at otherIdx is free and takes the rectangle, so three
            // boxes remain in use.
            if (mergedPair) {
                surface.frames[otherIdx] = x;
                surface.left[otherIdx] = y;
                surface.top[otherIdx] = width;
                surface.bottom[otherIdx] = height;
                residuals[otherIdx] = width * height;
            }
        }
    }

    /**
     * Saves ({@code kind != 0}) or loads the entries of slot 0 to or from the record store named in
     * slot 1. Saving only happens when an entry has pending changes; loading only when the store
     * exists and begins with the expected magic number. Always returns true.
     */
    public static boolean syncStore(int kind, Actor self) {
        if (kind != 0) {
            int i = 0;
            // Finds the first entry with pending changes; if none has any, i reaches the count and
            // nothing is written.
            for (; i < self.counters[0]; ++i) {
                if (((Actor[]) self.slots[0])[i].pending != 0) break;
            }
            if (i < self.counters[0]) {
                int length = GameState.countSlots(self);
                // The record object is opened with the store name and mode 1; the magic number,
                // the save counter and every entry are written in that order, which the load path
                // reads back in the same order.
                Actor dataBlock = new Actor((DataBlock) self.slots[1], (byte) 1, length);
                // Magic number marking a valid save
                GameState.writeInt(1344053240, dataBlock);
                // The counter is raised before writing, so the stored value and counter 1 agree
                // after a save.
                int saveCount = self.counters[1] + 1;
                self.counters[1] = saveCount;
                GameState.writeInt(saveCount, dataBlock);
                for (int j = 0; j < self.counters[0]; ++j) {
                    GameState.writeNode(dataBlock, ((Actor[]) self.slots[0])[j]);
                }
                GameState.stopPlayer(dataBlock);
            }
            return true;
        }
        DataBlock name = (DataBlock) self.slots[1];
        RecordStore store = null;
        boolean exists = true;
        try {
            // Opened only to test for the store: with createIfNecessary false, RecordStore throws
            // when no store of that name exists.
            store = RecordStore.openRecordStore(GameState.bytesToString(name), false);
        } catch (Throwable e) {
            exists = false;
        }
        try {
            if (store != null) {
                // The probe handle is closed at once; a failure to close is also treated as no
                // store.
                store.closeRecordStore();
            }
        } catch (Throwable e) {
            exists = false;
        }
        if (exists) {
            int length = GameState.countSlots(self);
            Actor dataBlock = new Actor((DataBlock) self.slots[1], (byte) 0, length);
            // Children are updated before any data is read into the entries.
            GameState.updateChildren(self);
            // The magic number must come first; when it differs, the save counter and the entries
            // keep their current values, yet the record object is still passed to stopPlayer.
            if (hasNextItem(dataBlock) && GameState.readInt(dataBlock) == 1344053240) {
                self.counters[1] = GameState.readInt(dataBlock);
                for (int i = 0; i < self.counters[0]; ++i) {
                    restoreEntry(dataBlock, ((Actor[]) self.slots[0])[i]);
                }
            }
            GameState.stopPlayer(dataBlock);
        }
        return true;
    }

    /**
     * Re-links the child references in slots 18 to 22 and refreshes the texts for the selections
     * held in counters 9 and 10.
     */
    public static void bindChildren(Actor self) {
        // Links are rebuilt first, so the slots below hold the children of the fresh grid from
        // slot 7.
        GameState.rebuildLinks(self);
        Actor grid = (Actor) ((Actor) self.slots[7]).slots[0];
        self.slots[18] = (Actor) getItem(2, grid);
        self.slots[20] = (Actor) getItem(3, grid);
        self.slots[22] = (Actor) getItem(1, grid);
        self.slots[21] = (Actor) getItem(4, grid);
        // Counter 10 picks the text from the list under slot 17 and counter 9 the data from the
        // list under slot 16; slot 20 has just been assigned above, so the data goes to the new
        // child.
        GameState.setSingleText((DataBlock) getItem(self.counters[10], (Actor) ((Actor) self.slots[17]).slots[0]), (Actor) self.slots[13]);
        loadData((DataBlock) getItem(self.counters[9], (Actor) ((Actor) self.slots[16]).slots[0]), (Actor) self.slots[20]);
        self.slots[19] = (Actor) getItem(0, (Actor) ((Actor) self.slots[15]).slots[0]);
    }

    /**
     * Returns the board's base value scaled by the percentage for the current level, reduced by
     * 30% when {@code isStateTwo} holds for the board.
     */
    public static int computeCost(Actor board) {
        // The base comes from the board's slot 0 entry chosen by the value read from slot 6.
        int base = getSlotIndex2(readStateSix2((Actor) board.slots[6]), 2, (Actor) board.slots[0]);
        Actor levelData = (Actor) GameState.getRootChild(GameState.getCurrentBoard()).slots[3];
        DataBlock rates = ((DataBlock[]) levelData.slots[1])[0];
        byte level = getLevel((byte) 0, levelData);
        // Integer arithmetic: base 200 with rate 150 gives 300, reduced to 300 - 90 = 210; base 7
        // with rate 50 gives 3, and the reduction 30 * 3 / 100 is 0, so small costs are not
        // reduced.
        int result = base * rates.values[level] / 100;
        if (isStateTwo(board)) {
            result -= 30 * result / 100;
        }
        return result;
    }

    /**
     * Draws {@code count} characters of {@code text} from {@code start} (to the end of the text when
     * {@code count} is negative) at (x, y), advancing x glyph by glyph. When the table's first byte
     * is above 3, pair kerning from the table is added between glyphs.
     */
    private static void traceRun(Surface surface, DataBlock text, short x, short y, int start, int count, Cache cache) {
        Actor table = cache.table;
        GlyphFont font = cache.font;
        int remaining = count;
        // A count of zero draws nothing; a negative count means to the end of the text, and a
        // start at or past the end draws nothing.
        if (count == 0) {
            return;
        }
        if (count < 0) {
            remaining = lengthOf(text.bytes) - start;
            if (remaining <= 0) {
                return;
            }
        }
        int currentChar = start;
        boolean head = true;
        // mapChar is told whether the character is the last of the run, which is why the following
        // character uses remaining == 2.
        if (((byte[]) table.slots[0])[0] > 3) {
            // The kerning path keeps one character of lookahead in lookupB, so each character is
            // mapped once and serves as both the following character of one pair and the current
            // one of the next.
            int next = start + 1;
            byte lookupB = mapChar(text.bytes[start], remaining == 1, table);
            for (; remaining > 1; remaining--) {
                byte lookup = lookupB;
                byte following = mapChar(text.bytes[next++], remaining == 2, table);
                lookupB = following;
                // A mapped value of 0 or a glyph index of 255 draws nothing and adds no kerning;
                // head stays true until the first glyph is actually drawn.
                if (lookup != 0) {
                    int glyph = getSlotIndex(lookup, table);
                    if (glyph != 255) {
                        x = applyAndSum(font, surface, glyph, x, y, head, table);
                        head = false;
                        // The kerning entry for the pair (current, following) is found by binary
                        // search, and its pending value is added to x after the glyph's own
                        // advance.
                        int kernIdx = findIndexBinary((short) lookup, (short) following, table);
                        if (kernIdx != -1) {
                            x += ((Actor[]) table.slots[1])[kernIdx].pending;
                        }
                    }
                }
            }
            // The last character is drawn after the loop since it has no following character; its
            // returned x is not needed.
            if (lookupB != 0) {
                int glyph = getSlotIndex(lookupB, table);
                if (glyph != 255) {
                    applyAndSum(font, surface, glyph, x, y, head, table);
                    return;
                }
            }
        } else {
            // remaining is at least 1 here because zero and empty runs returned above, so the
            // do-while draws every character of the run.
            do {
                byte lookup = mapChar(text.bytes[currentChar++], remaining == 1, table);
                if (lookup != 0) {
                    int glyph = getSlotIndex(lookup, table);
                    if (glyph != 255) {
                        x = applyAndSum(font, surface, glyph, x, y, head, table);
                        head = false;
                    }
                }
            } while (--remaining != 0);
        }
    }

    /**
     * Rechecks the cells along the edges around the given position: a cell that is free in slot 4
     * but no longer playable gets action 36, a playable one that is not free is set again, and the
     * check repeats around each changed cell.
     */
    public static void fixEdges(int xCenter, int yCenter, int radius, Actor actor) {
        // Slot 4 holds the free state recorded earlier, compared below with the current
        // playability.
        Actor debugItem = (Actor) actor.slots[4];
        int index = 0;
        // The first loop checks row yCenter + 1 and row yCenter - radius, walking left from
        // xCenter; the second checks columns xCenter + 1 and xCenter - radius, walking down from
        // yCenter. Centre (5,5) with radius 2 checks (5,6), (4,6), (5,3), (4,3), then (6,5),
        // (6,4), (3,5), (3,4).
        while (index < radius) {
            int xMinus = xCenter - index;
            int yPlus = yCenter + 1;
            boolean was = isAreaFree(xMinus, yPlus, debugItem);
            boolean now = isPlayableAt(xMinus, yPlus, actor);
            if (was && !now) {
                GameState.emitAction((byte) 36, xMinus, yPlus, true, actor);
                // Recursing with radius 1 checks exactly the four neighbours (x, y+1), (x, y-1),
                // (x+1, y) and (x-1, y) of the changed cell.
                fixEdges(xMinus, yPlus, 1, actor);
            } else if (!was && now) {
                setPairAndApply(xMinus, yPlus, 1, actor);
                fixEdges(xMinus, yPlus, 1, actor);
            }
            int xMinus2 = xCenter - index;
            int yMinusWidth = yCenter - radius;
            was = isAreaFree(xMinus2, yMinusWidth, debugItem);
            now = isPlayableAt(xMinus2, yMinusWidth, actor);
            if (was && !now) {
                GameState.emitAction((byte) 36, xMinus2, yMinusWidth, true, actor);
                fixEdges(xMinus2, yMinusWidth, 1, actor);
            } else if (!was && now) {
                setPairAndApply(xMinus2, yMinusWidth, 1, actor);
                fixEdges(xMinus2, yMinusWidth, 1, actor);
            }
            ++index;
        }
        int i = 0;
        while (i < radius) {
            int xPlus = xCenter + 1;
            int yMinus = yCenter - i;
            boolean was = isAreaFree(xPlus, yMinus, debugItem);
            boolean now = isPlayableAt(xPlus, yMinus, actor);
            if (was && !now) {
                GameState.emitAction((byte) 36, xPlus, yMinus, true, actor);
                fixEdges(xPlus, yMinus, 1, actor);
            } else if (!was && now) {
                setPairAndApply(xPlus, yMinus, 1, actor);
                fixEdges(xPlus, yMinus, 1, actor);
            }
            int xMinusWidth = xCenter - radius;
            boolean was2 = isAreaFree(xMinusWidth, yMinus, debugItem);
            boolean now2 = isPlayableAt(xMinusWidth, yMinus, actor);
            if (was2 && !now2) {
                GameState.emitAction((byte) 36, xMinusWidth, yMinus, true, actor);
                fixEdges(xMinusWidth, yMinus, 1, actor);
            } else if (!was2 && now2) {
                setPairAndApply(xMinusWidth, yMinus, 1, actor);
                fixEdges(xMinusWidth, yMinus, 1, actor);
            }
            ++i;
        }
    }

    /**
     * Makes {@code cache} the task's current track: stops the previous player where needed, starts
     * the new track's player if it has none yet and applies the looping setting.
     */
    public static void assignTarget(Cache cache, Actor task) {
        // Every exit below, including the early return, ends with GameState.decrementBusy after
        // this lock.
        acquireLock();
        if ((Actor) task.slots[0] != null) {
            // && binds tighter than ||: the node is refreshed when the task is won, or when it is
            // ready and flag 7 of the active scene's slot 0 node is zero.
            if (isWon(task) || GameState.isReady(task) && ((Actor) GameState.activeScene.slots[0]).flags[7] == 0) {
                GameState.refreshNode(task);
            }
            // Same track with a player already in place: nothing else changes.
            if ((Cache) task.slots[1] == cache && (Player) ((Actor) task.slots[0]).slots[2] != null) {
                GameState.decrementBusy();
                return;
            }
            // The previous track's player is stopped when it exists and its state is not 300.
            if (getPlayerState((Actor) task.slots[0]) != 300 && (Player) ((Actor) task.slots[0]).slots[2] != null) {
                GameState.stopPlayer((Actor) task.slots[0]);
            }
        }
        task.slots[1] = cache;
        // A null cache clears the current track, and no player is started.
        if ((Cache) task.slots[1] == null) {
            task.slots[0] = null;
        } else {
            Actor track = cache.actor;
            task.slots[0] = track;
            // A player is started only when the track has none, so a track that already has one
            // keeps it.
            if ((Player) track.slots[2] == null) {
                startPlayer(track);
            }
            // Looping follows the task's pending value.
            setLooping(task.pending != 0, task);
            task.flags[1] = task.flags[1];
        }
        GameState.decrementBusy();
    }

    /**
     * Lays out a horizontal row of cells centred in the node, with the two arrows beside the first
     * cell, and vertically centres the icon of each cell whose first child is of kind 124.
     */
    public static void layoutRows(Actor self, int flagState) {
        Actor row = getNodeAt(0, self);
        Actor panel = getNodeAt(1, self);
        Actor firstCell = GameState.getChild(0, self);
        Actor leftArrow = getNodeAt(0, panel);
        Actor rightArrow = getNodeAt(1, panel);
        short f0 = getExtentTwo(self);
        short rightWidth = GameState.getPhase(self);
        short r0w = getExtentTwo(firstCell);
        short bottomHeight = GameState.getPhase(firstCell);
        short topTextHeight = GameState.getWidth(firstCell);
        short hCell = getExtentTwo(leftArrow);
        // Arrows are centred vertically in the cell band below the top text: text height 10, cell
        // height 30 and arrow height 12 give 10 + 9 = 19.
        int arrowY = topTextHeight + (bottomHeight - GameState.getPhase(leftArrow)) / 2;
        // Horizontal offset that centres one cell in the node: node width 200 and cell width 60
        // give 70, placing the left arrow at 70 minus its width and the right arrow at 130.
        int vOffset = (f0 - r0w) / 2;
        GameState.setSize((short) vOffset, (short) 0, row);
        adjustSlotPair(r0w, bottomHeight, row);
        // These are the slots layoutScrollbars enables or disables.
        self.slots[5] = rightArrow;
        self.slots[6] = leftArrow;
        setOwnerSlot(row, self);
        adjustSlotPair(f0, rightWidth, panel);
        GameState.setSize((short) 0, (short) 0, panel);
        GameState.setSize((short) (vOffset - hCell), (short) arrowY, leftArrow);
        GameState.setSize((short) (vOffset + r0w), (short) arrowY, rightArrow);
        int count = self.counters[1];
        int x = 0;
        // Each child is placed at y = top text height and x stepping by the first cell's width, so
        // cells are assumed to share that width.
        for (int i = 0; i < count; i++) {
            Actor child = GameState.getChild(i, self);
            markReachable(row, child);
            GameState.setSize((short) x, topTextHeight, child);
            x += r0w;
            Actor old = getNodeAt(0, child);
            // An icon found in the first child is centred vertically in the cell; its x is kept at
            // getCount.
            if (old instanceof Actor && reachesInChain(old.kind, (short) 124)) {
                Actor icon = getNodeAt(0, child);
                short iconY = (short) ((bottomHeight - GameState.getPhase(icon)) / 2);
                GameState.setSize(GameState.getCount(icon), iconY, icon);
            }
        }
        // Arranging and the flag state come after every position has been set.
        arrange(self);
        GameState.setFlagState(flagState, false, self);
    }

    /**
     * Dialog geometry layout: an optional top bar (mode), an optional button at the bottom
     * (pending) and the content area, sized from the node in slot 1.
     */
    public static void layoutDialog(Actor self) {
        Actor v = (Actor) self.slots[1];
        short width = getExtentTwo(v);
        int top = 0;
        // The top bar is 28 high at (9,5) with width - 18, leaving 9 pixels each side.
        if (self.mode != 0) {
            top = 28;
            setStateAndRefresh((short) 9, (short) 5, (short) (width - 18), (short) 28, ((Actor[]) self.slots[2])[0]);
        }
        short height = GameState.getPhase(v);
        int buttonWidth = 0;
        int buttonHeight = 0;
        short buttonX = 0;
        short buttonY = 0;
        // The button is 41 by 20, centred horizontally on the bottom edge; without it all four
        // values stay 0.
        if (self.pending != 0) {
            buttonWidth = 41;
            buttonHeight = 20;
            buttonX = (short) ((width - 41) / 2);
            buttonY = (short) (height - 20);
        }
        // Width 100 and height 120 with both bar and button give content y 14 and height 120 - (28
        // + 20) / 2 = 96, with the button at (29,100).
        short contentY = (short) (top / 2);
        short heightRel = (short) (height - (top + buttonHeight) / 2);
        // The button entry is refreshed even when pending is zero, then with zero size at (0,0).
        setStateAndRefresh(buttonX, buttonY, (short) buttonWidth, (short) buttonHeight, ((Actor[]) self.slots[2])[1]);
        setStateAndRefresh((short) 0, contentY, width, heightRel, ((Actor[]) self.slots[2])[2]);
    }

}
