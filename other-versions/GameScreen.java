/**
 * Builds and refreshes screen state kept in Node objects, whose slots, counters and flags arrays
 * are indexed by fixed positions that these methods share. loadFrame fills a frame according to
 * its kind: font or data-block tables, or a 103-by-141 byte map that it decodes cell by cell into
 * tile codes, two bit sets and emitted actions. applyTarget works out two resource ids from an
 * index and the node kind, loads or swaps them, and copies their entries into child nodes once
 * both resolve; it returns false until then. tick runs a 2000-unit timer on an eligible node's
 * tile that recomputes city values and status, then drains pending levels from flags[0].
 * updateLevel lays out a level panel with its animation keyframes and markers.
 */
public final class GameScreen {

    /**
     * Dispatches on frame.kind. Kind 66 is a composite whose two children are loaded in turn. Kind
     * 18 decodes a tile map. Kind 82 copies ten data blocks from owner. Every other kind fills a
     * font table.
     */
    public static void loadFrame(Node owner, Node frame) {
        short kind1 = frame.kind;
        if (kind1 != 66) {
            if (kind1 != 18) {
                if (kind1 != 82) {
                    // The owner is stored before getVariant reads slots[2] below, so the variant
                    // always comes from this owner.
                    frame.slots[2] = owner;
                    Node fontList = (Node) (((Node) frame.slots[3]).slots[0]);
                    int frameCount = getFrameCount(getVariant((Node) frame.slots[2]));
                    int variant = getVariant((Node) frame.slots[2]);
                    int reserved;
                    // Variants 0, 1 and 2 keep their last six frames for GameLogic.loadSlot, and
                    // any other variant takes all frames from the font list. For example, with
                    // frameCount 20 and variant 1, entries 0 to 13 come from the list and indices
                    // 14 to 19 are loaded as slots.
                    if (variant == 0)
                        reserved = 6;
                    else if (variant == 1)
                        reserved = 6;
                    else if (variant == 2)
                        reserved = 6;
                    else
                        reserved = 0;
                    int loadedCount = frameCount - reserved;
                    byte index;
                    // index is deliberately left at loadedCount after this loop, so the next loop
                    // continues from the first reserved index up to frameCount.
                    for (index = 0; index < loadedCount; index++)
                        ((Font[]) frame.slots[1])[index] = (Font) getEntry((int) index, fontList);
                    for (; index < frameCount; index++)
                        GameLogic.loadSlot(index, frame);
                    // The shared font is taken from entry 0 of this resource before the resource
                    // is passed to GameLogic.tickCountdown.
                    Node resource = loadResource(393228);
                    Font font = ((Font) getEntry(0, (Node) resource.slots[0]));
                    frame.slots[0] = font;
                    GameLogic.tickCountdown(resource);
                } else {
                    // Owner entries 0 to 4 fill the slots[1] array, entry 5 becomes slots[0], and
                    // entries 6 to 9 fill the slots[2] array, so owner needs at least ten entries.
                    for (int i = 0; i < 5; i++)
                        ((DataBlock[]) frame.slots[1])[i]
                            = ((DataBlock) getEntry(0 + i, owner));
                    DataBlock block = (DataBlock) getEntry(5, owner);
                    frame.slots[0] = block;
                    for (int i = 0; i < 4; i++)
                        ((DataBlock[]) frame.slots[2])[i]
                            = ((DataBlock) getEntry(6 + i, owner));
                }
            } else {
                // The raw map is entry 0 of the node under slots[1]; it is read as 103 rows of 141
                // bytes in row-major order.
                byte[] map = ((byte[]) getEntry(0,
                                        (Node) ((Node) frame.slots[1]).slots[0]));
                // found and firstColumn record where the first special or 129 to 140 cell appears,
                // and are used afterwards to compute the width in counters[0].
                int found = 0;
                int firstColumn = -1;
                for (int row = 0; row < 103; row++) {
                    for (int column = 0; column < 141; column++) {
                        int cell = row * 141 + column;
                        // Masking with 0xff turns the signed byte into 0 to 255, which the range
                        // tests below expect.
                        int value = map[cell] & 0xff;
                        short tileCode = 0;
                        // 40 is the "no action" marker: a cell only emits an action if a branch
                        // below replaces it. A value that no range matches keeps tileCode 0.
                        byte action = 40;
                        // Translate the raw map byte into a tile code and an optional action
                        classify:
                        if (155 <= value && value <= 192)
                            tileCode = (short) (30976 + (value - 155));
                        else if ((74 <= value && value <= 76)
                                 || (155 <= value && value <= 192)) {
                            // Value 76 is stored as tile 74, and the position of its cell is
                            // recorded in counters[3] (column) and counters[4] (row). If 76
                            // appears more than once, the last one in scan order wins.
                            if (value == 76) {
                                value = 74;
                                frame.counters[3] = column;
                                frame.counters[4] = row;
                            }
                            tileCode = (short) (29952 + (value - 74));
                        } else if (193 <= value && value <= 195) {
                            // Values 193 to 195 all share base tile 29952 and differ only in the
                            // action they emit.
                            action = GameLogic.toTypeIndex(value);
                            tileCode = (short) 29952;
                        } else if (!GameLogic.isSpecialId(value)
                                   && (129 <= value && value <= 140) == false) {
                            // This branch covers values that are not special ids and are not in
                            // 129 to 140; those two cases go to the final else, which also tracks
                            // the span of columns.
                            if (46 <= value && value <= 73)
                                tileCode = (short) (34304 + (value - 46));
                            else if (0 <= value && value <= 45) {
                                // The cascade of groups A to F plus 36 to 39 picks out the values
                                // of 0 to 45 that carry an action. Any other value in 0 to 45 gets
                                // tile 42496 plus the value and leaves the labelled block with no
                                // action. For example, 5 becomes 42501.
                                boolean groupA = false;
                                int code = value;
                                if (code == 2 || code == 10 || code == 30
                                    || code == 35)
                                    groupA = true;
                                if (!groupA) {
                                    boolean groupB = false;
                                    if (code == 0 || code == 4
                                        || code == 28 || code == 34)
                                        groupB = true;
                                    if (!groupB) {
                                        boolean groupC = false;
                                        if (code == 3 || code == 7
                                            || code == 31 || code == 33)
                                            groupC = true;
                                        if (!groupC) {
                                            boolean groupD = false;
                                            if (code == 1 || code == 9
                                                || code == 29 || code == 32)
                                                groupD = true;
                                            if (!groupD) {
                                                boolean groupE = false;
                                                if (42 <= code
                                                    && code <= 45)
                                                    groupE = true;
                                                if (!groupE) {
                                                    boolean groupF
                                                        = false;
                                                    if (40 <= code
                                                        && code <= 41)
                                                        groupF = true;
                                                    if (!groupF) {
                                                        if (!(36 <= code
                                                              && code <= 39)) {
                                                            tileCode = (short) (42496
                                                                          + (value
                                                                             - 0));
                                                            // break classify skips the action and remapping code
                                                            // below, but the tile code is still stored and the
                                                            // bits are still set after the block.
                                                            break classify;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Action values are remapped before tile selection: 28, 29, 36 and
                                // 42 become 24; 30, 31, 38, 40 and 44 become 25; 32, 33, 37, 41
                                // and 43 become 26; 34, 35, 39 and 45 become 27. Others, such as
                                // 2, keep their own value. So 36 yields tile 42520, and 2 yields
                                // 42498.
                                action
                                    = GameLogic
                                        .toTypeIndex(value);
                                int original = value;
                                int mapped = 0;
                                boolean toFirst = false;
                                if (original == 28 || original == 29 || original == 36
                                    || original == 42)
                                    toFirst = true;
                                if (toFirst)
                                    mapped = 24;
                                else {
                                    boolean toSecond = false;
                                    if (original == 30 || original == 31 || original == 38
                                        || original == 44 || original == 40)
                                        toSecond = true;
                                    if (toSecond)
                                        mapped = 25;
                                    else {
                                        boolean toThird = false;
                                        if (original == 32 || original == 33
                                            || original == 37 || original == 43
                                            || original == 41)
                                            toThird = true;
                                        if (toThird)
                                            mapped = 26;
                                        else {
                                            boolean toFourth = false;
                                            if (original == 34 || original == 35
                                                || original == 39 || original == 45)
                                                toFourth = true;
                                            if (toFourth)
                                                mapped = 27;
                                            else
                                                mapped = original - 0;
                                        }
                                    }
                                }
                                tileCode = (short) (42496 + mapped);
                            } else if (78 <= value && value <= 91)
                                tileCode = (short) (256 + (value - 78));
                            else if (92 <= value && value <= 103) {
                                // Only 95, 97, 98 and 100 emit an action. All twelve values 92 to
                                // 103 fall into four groups of three, giving tiles 33024 to 33027.
                                // For example, 97 becomes 33025.
                                if (97 == value || 95 == value || 100 == value
                                    || 98 == value)
                                    action = GameLogic
                                        .toTypeIndex(value);
                                int original = value;
                                int mapped = 0;
                                boolean firstGroup = false;
                                if (original == 92 || original == 93 || original == 94)
                                    firstGroup = true;
                                if (firstGroup)
                                    mapped = 0;
                                else {
                                    boolean secondGroup = false;
                                    if (original == 95 || original == 96 || original == 97)
                                        secondGroup = true;
                                    if (secondGroup)
                                        mapped = 1;
                                    else {
                                        boolean thirdGroup = false;
                                        if (original == 98 || original == 99
                                            || original == 100)
                                            thirdGroup = true;
                                        if (thirdGroup)
                                            mapped = 2;
                                        else
                                            mapped = 3;
                                    }
                                }
                                tileCode = (short) (33024 + mapped);
                            } else if (104 <= value && value <= 115)
                                tileCode = (short) (8704 + (value - 104));
                            else if (141 <= value && value <= 141)
                                tileCode = (short) (17408 + (value - 141));
                            else if (203 <= value && value <= 205)
                                tileCode = (short) 17408;
                            else if (142 <= value && value <= 153)
                                tileCode = (short) (1792 + (value - 142));
                            else if (value == 154)
                                tileCode = (short) 18176;
                            else if (116 <= value && value <= 127)
                                tileCode = (short) (9984 + (value - 116));
                            else if (value == 128)
                                tileCode = (short) 26368;
                        } else {
                            // Special ids and values 129 to 140 come here. counters[1] and
                            // counters[2] end up holding the column and row of the last such cell
                            // in scan order.
                            if (found == 0) {
                                found = 1;
                                firstColumn = column;
                            }
                            frame.counters[1] = column;
                            frame.counters[2] = row;
                            if (GameLogic.isSpecialId(value)) {
                                if (196 <= value && value <= 202)
                                    action = GameLogic
                                        .toTypeIndex(value);
                                // Every special id shares tile 8960, and only special ids 196 to
                                // 202 also emit an action.
                                tileCode = (short) 8960;
                            } else if (129 <= value && value <= 140)
                                tileCode = (short) (10240 + (value - 129));
                        }
                        ((short[]) frame.slots[4])[cell] = tileCode;
                        // Bit 0x1000 of the tile code selects the slots[2] bit set. For example,
                        // 30976 (value 155) has it set, while 42498 (value 2) does not. The
                        // slots[3] set gets a bit for every cell visited.
                        GameLogic.setBit(cell, ((tileCode & 0x1000) != 0 ? true
                                                                  : false),
                                         (int[]) frame.slots[2]);
                        GameLogic.setBit(cell, true,
                                         (int[]) frame.slots[3]);
                        // Actions go to owner if there is one; with a null owner they go to the
                        // HUD panel. Each carries the cell's column and row.
                        if (action != 40) {
                            if (owner != null)
                                GameLogic.emitAction(action, column, row, true,
                                               owner);
                            else
                                GameLogic.emitAction(action, column, row, true,
                                               getHudPanel());
                        }
                    }
                }
                // The width runs from the first column to the last column of the special cells.
                // For example, first at column 10 and last at column 14 gives 5.
                frame.counters[0]
                    = frame.counters[1] - firstColumn + 1;
                // After decoding, the map source node is handed to tickCountdown and its slot is
                // cleared, so a second decode of this frame would find slots[1] null.
                GameLogic.tickCountdown(((Node) frame.slots[1]));
                frame.slots[1] = null;
            }
        } else {
            // The first child is loaded recursively with the same owner, and the second child
            // through GameLogic.loadFrame.
            loadFrame(owner, (Node) frame.slots[0]);
            GameLogic.loadFrame(((Node) frame.slots[1]));
        }
    }

    /**
     * Meant to be polled: each call refreshes the two wanted resource ids in counters[7] and
     * counters[3], loads or replaces the resources in slots[10] and slots[9], and returns true
     * only when both are resolved. flags[7] marks that the entries still have to be copied out, so
     * the copy happens at most once per retarget, even though later calls keep returning true.
     */
    private static boolean applyTarget(int index, Node node) {
        short kind = node.kind;
        if (kind == 60 || kind == 127) {
            node.flags[7] = 1;
            // index is read as a grid position. For example, with a column count of 2, index 5 is
            // row 2 in the second column, and the "index % columns == 0" tests below pick the
            // first column.
            int row = index / getColumnCount(true, node);
            Tile tile = getTileSlot(getFollowerSlot(GameLogic.getCurrentCity()));
            int primaryId = (getPrimaryId(tile));
            node.counters[7] = primaryId;
            int cost = (GameLogic.getCost(tile));
            node.counters[6] = cost;
            // These defaults come from the current city's follower tile, and the switch overrides
            // them per tile code. Codes not listed keep the defaults and leave counters[2] as it
            // was.
            node.counters[3] = GameLogic.mixHash(-2131820333, row);
            switch (GameLogic.mapKindToCode(tile)) {
            case 3:
                node.counters[7] = GameLogic.mixHash(-2139193178, row);
                node.counters[6] = 0;
                node.counters[3] = node.counters[7];
                node.counters[2] = 1;
                break;
            case 4:
                node.counters[7] = GameLogic.mixHash(-2139193178, row);
                node.counters[6] = 0;
                node.counters[3] = node.counters[7];
                node.counters[2] = 2;
                break;
            case 20:
                node.counters[2] = 2;
                break;
            case 21:
                node.counters[2] = 3;
                break;
            case 22:
                node.counters[2] = 4;
                break;
            case 17:
                // Code 17 picks entry 0 for first-column cells and 1 for others, so the two
                // columns share a resource and differ only in entry index.
                node.counters[2] = (index % getColumnCount(true, node) == 0
                                             ? 0 : 1);
                break;
            case 19:
                node.counters[2] = 34;
                break;
            case 23:
                node.counters[2] = 33;
                break;
            case 6:
                node.counters[7] = (getPrimaryId(tile));
                node.counters[6] = (GameLogic.getCost(tile));
                node.counters[3] = GameLogic.mixHash(-2131820333, row);
                node.counters[2] = (index % getColumnCount(true, node) == 0
                                             ? 31 : 32);
                break;
            case 26:
                node.counters[7] = GameLogic.mixHash(-2137718609, row);
                node.counters[6] = 0;
                node.counters[3] = node.counters[7];
                node.counters[2] = 1;
                break;
            case 27:
                node.counters[7] = GameLogic.mixHash(-2137718609, row);
                // Code 27 picks both entries by column: the first column takes entries 2 and 4,
                // the other column takes 5 and 7.
                node.counters[6] = (index % getColumnCount(true, node) == 0
                                             ? 2 : 5);
                node.counters[3] = node.counters[7];
                node.counters[2] = (index % getColumnCount(true, node) == 0
                                             ? 4 : 7);
                break;
            }
        } else if (kind == 143) {
            // Kind 143 uses the same hashed id for both resources, with entry 0 from the first and
            // entry 3 or 6 from the second, by column.
            node.flags[7] = 1;
            int row = index / getColumnCount(true, node);
            node.counters[3] = GameLogic.mixHash(-2137718609, row);
            node.counters[2] = (index % getColumnCount(true, node) == 0 ? 3 : 6);
            node.counters[7] = node.counters[3];
            node.counters[6] = 0;
        } else if (kind == 38) {
            node.flags[7] = 1;
            node.counters[7] = -2137882450;
            node.counters[6] = node.counters[10];
            // The first 37 indices use fixed entries of one resource. Later indices walk blocks of
            // 26. For example, index 70 gives offset 33, row hash for 1, and entry 5 + 7 = 12. An
            // index at or past getColumnCount(false, node) leaves counters[3] and counters[2]
            // unchanged.
            if (index < 37) {
                node.counters[3] = -2137882450;
                node.counters[2] = index;
            } else if (index < getColumnCount(false, node)) {
                int offset = index - 37;
                node.counters[3] = GameLogic.mixHash(-2131820333, offset / 26);
                node.counters[2] = 5 + offset % 26;
            }
        } else {
            // Other kinds reuse the last resolved second id stored in counters[4] and do not set
            // flags[7], so no entries are copied for them.
            node.counters[3] = node.counters[4];
            node.counters[2] = index;
        }
        // The first resource is reloaded only when its slot is empty or holds a different id. An
        // old resource is passed to tickCountdown before being replaced, so an unchanged id reuses
        // what is already loaded.
        int firstId = node.counters[7];
        if ((Node) node.slots[10] == null
            || firstId != (getId((Node) node.slots[10])))
            if ((Node) node.slots[10] != null) {
                GameLogic.tickCountdown(((Node) node.slots[10]));
                node.slots[10] = null;
                Node loaded = (loadResource(firstId));
                node.slots[10] = loaded;
            } else {
                Node loaded = (loadResource(firstId));
                node.slots[10] = loaded;
            }
        // The entry table is cached in slots[12] only after the resource resolves, and is left
        // untouched while it is still pending.
        boolean firstReady = (isResolved((Node) node.slots[10]));
        if (firstReady) {
            node.slots[12] = null;
            node.slots[12]
                = ((Node) ((Node) node.slots[10]).slots[0]);
        }
        int secondId = node.counters[3];
        if ((Node) node.slots[9] == null
            || secondId != (getId((Node) node.slots[9])))
            if ((Node) node.slots[9] != null) {
                GameLogic.tickCountdown(((Node) node.slots[9]));
                node.slots[9] = null;
                Node loaded = (loadResource(secondId));
                node.slots[9] = loaded;
            } else {
                Node loaded = (loadResource(secondId));
                node.slots[9] = loaded;
            }
        boolean secondReady = (isResolved((Node) node.slots[9]));
        if (secondReady) {
            node.slots[11] = null;
            // counters[4] keeps the second id once it is resolved; the fallback branch for other
            // kinds reads it on later calls.
            node.counters[4] = secondId;
            node.slots[11] = ((Node) ((Node) node.slots[9]).slots[0]);
        }
        if (firstReady && secondReady) {
            if (node.flags[7] != 0) {
                node.flags[7] = 0;
                // Each entry is wrapped in a new DataBlock before use. Kinds 26 and 163 build the
                // blocks but do not pass them on.
                DataBlock block = new DataBlock((DataBlock) getEntry
                                                          ((node.counters[6]),
                                                           (Node) node.slots[12]),
                                             1);
                short kindFirst = node.kind;
                if (kindFirst != 26 && kindFirst != 163) {
                    if (kindFirst == 143)
                        loadData(block, ((Node) node.slots[23]));
                    else
                        GameLogic.setSingleText(block, (Node) node.slots[13]);
                }
                DataBlock secondBlock = new DataBlock((DataBlock) getEntry
                                                              ((node.counters[2]),
                                                               ((Node) node
                                                                    .slots[11])),
                                                  1);
                short kindSecond = node.kind;
                if (kindSecond != 26 && kindSecond != 163) {
                    if (kindSecond == 143)
                        loadData(secondBlock, ((Node) node.slots[22]));
                    else
                        loadData(secondBlock, ((Node) node.slots[20]));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true when the tile's 2000-unit timer fired, or at once for nodes that are not
     * eligible. In both cases, pending levels in flags[0] are drained before returning.
     */
    public static boolean tick(int dt, Node node) {
        boolean triggered = false;
        if (isEligibleType(node)) {
            Tile tile = ((Tile) node.slots[3]);
            byte state = tile.status;
            // Only tile statuses 29, 20 and 22 advance the timer. Any other status freezes elapsed
            // where it is.
            if (state == 29 || state == 20 || state == 22) {
                tile.elapsed += dt;
                if (tile.elapsed >= 2000) {
                    triggered = true;
                    // The overshoot is kept rather than reset: elapsed 1900 plus dt 250 fires and
                    // leaves 150. At most one firing happens per call, even if elapsed reaches
                    // 4000.
                    tile.elapsed -= 2000;
                    GameLogic.processNode(tile.city);
                    Node cityC = tile.city;
                    // The base cost is 100 plus the city's counters[3]. When value 6 of the
                    // current city's root is 120 or more, the base is 10 plus its scaled value.
                    int cost = 100 + cityC.counters[3];

                    Node root = GameLogic.getRootChild(GameLogic.getCurrentCity());
                    int status = GameLogic.getValueFor((byte) 6, root);
                    if (status >= 120) {
                        int statusX = scaledFor((byte) 6, root);
                        cost = 10 + statusX + cityC.counters[3];
                    }

                    int instability = scaledFor((byte) 8, root);
                    int crime = GameLogic.getValueFor((byte) 5, root);
                    // Integer steps truncate in order: instability 40 and crime 50 give 20, times
                    // 50 gives 1000, and times a cost of 100 divided by 10000 gives 10, before
                    // scaling by count.
                    int risk = instability * crime / 100;
                    risk *= 50;
                    risk = risk * cost / 10000;
                    risk = GameLogic.scaleByCount(risk, cityC);

                    GameLogic.writeNode(risk, cityC);
                    GameLogic.processNode(getHudPanel());
                    // The goal checks and the cycle counter below run only when updateStatus
                    // returns false for this tile.
                    if (!updateStatus(tile)) {
                        boolean resolved = false;
                        // resolved stops a tile that has just met its main goal (status 3) from
                        // also being tested against the alternate goal.
                        if (tile.status == 22 && isMet(tile.goal)) {
                            setStatus((byte) 3, tile);
                            resolved = true;
                        }
                        if (!resolved && tile.status == 22
                            && (isMet(tile.altGoal))) {
                            setStatus((byte) 26, tile);
                        }
                        tile.city.counters[1]++;
                        // counters[1] counts firings up to 10, then resets, and each full round
                        // advances counters[2], which wraps from 119 back to 0. Everything inside
                        // runs once per ten counted firings.
                        if (tile.city.counters[1] == 10) {
                            Node cycled = tile.city;
                            cycled.counters[2]++;
                            if (cycled.counters[2] >= 120)
                                cycled.counters[2] = 0;
                            cycled.counters[1] = 0;
                            updateColorPalette(tile.city);
                            Node cityR = tile.city;
                            Node cellRoot = (GameLogic.getRootChild(getHudPanel()));
                            int newTemp = 0;
                            // Each unit under the HUD cell root adds 10, 15 or 12 by the first
                            // test it passes, or 0 if none passes. The sum is scaled by count and
                            // written to the city.
                            Node slotIt
                                = (GameLogic.resolveChildB((Node) cellRoot.slots[2]));
                            for (;
                                 GameLogic.hasMoreItems(slotIt);) {
                                Unit unit = takeEntry(slotIt);
                                int entryScore = 0;
                                if (testEventFirst(unit))
                                    entryScore = 10;
                                else if (GameLogic.isHidden(unit))
                                    entryScore = 15;
                                else if (GameLogic.isVisible(unit))
                                    entryScore = 12;
                                Node root2 = (GameLogic.getRootChild(GameLogic.getCurrentCity()));
                                // When the current root's id is 2, each score is scaled as a
                                // percentage by classifyState of the default city. For example, a
                                // score of 15 with a multiplier of 80 becomes 12.
                                if (getId(root2) == 2) {
                                    int mult = GameLogic
                                                   .classifyState(GameLogic
                                                                 .getDefaultCity());
                                    entryScore = entryScore * mult / 100;
                                }
                                newTemp += entryScore;
                            }
                            newTemp = GameLogic.scaleByCount(newTemp, cityR);
                            GameLogic.writeNode(newTemp, cityR);
                            updateColorPalette(GameLogic.getCurrentCity());

                            // updateStatus is rerun here only when no level is pending in
                            // flags[0], which holds -1 when empty.
                            boolean dirty = (byte) tile.city.flags[0] != -1;
                            if (!dirty)
                                updateStatus(tile);
                            if (tile.city.mode == 0)
                                setFlag(true, tile.city);
                            // Every third cycle value (0, 3, 6 and so on), both counters are
                            // reset. If nothing is pending and no refresh is needed, a new pending
                            // code is chosen for the current city's first slot.
                            if (tile.city.counters[2] % 3 == 0) {
                                getLayerSlot(tile.city).counter = 0;
                                ((GameLogic.getUnitInfo(tile.city)))
                                    .counter = 0;
                                dirty = (byte) tile.city.flags[0] != -1;
                                if (!dirty
                                    && !(GameLogic.needsRefresh(tile.city))) {
                                    Node root3 = (Node) ((GameLogic.getCurrentCity()).slots[3]);
                                    Node slot = ((Node) root3.slots[0]);
                                    byte mode = findBestDirection(slot);
                                    int duration = GameLogic.randomRange(0, 2);
                                    // Direction -1 gives code 30 plus duration. Otherwise the
                                    // level from computeLevel picks the code: 0 gives 18 + index;
                                    // up to 2 (negatives included) gives 5 + index; higher gives
                                    // 33 + duration if the direction is unchanged, or mode × 3 +
                                    // duration if it changed.
                                    if (mode == -1)
                                        slot.pending = (byte) (30 + duration);
                                    else {
                                        byte ref = (GameLogic
                                                        .computeLevel(mode,
                                                                      (GameLogic
                                                                           .getRootChild
                                                                           (GameLogic
                                                                                .getCurrentCity()))));
                                        if (mode == (byte) slot.mode) {
                                            // Direction 11 adds 1 to the index when the cell root
                                            // is active. For example, mode 11 at level 0 gives
                                            // pending 18 + 12 = 30.
                                            int prev = ((byte) slot.mode == 11
                                                        ? isActive(getCellRoot())
                                                              ? 1 : 0
                                                        : 0);
                                            int index = prev + (byte) slot.mode;
                                            if (ref == (byte) 0)
                                                slot.pending = (byte) (18 + index);
                                            else if ((byte) 2 >= ref)
                                                slot.pending = (byte) (5 + index);
                                            else
                                                slot.pending = (byte) (33 + duration);
                                        } else {
                                            int prev = (mode == 11
                                                        ? isActive(getCellRoot())
                                                              ? 1 : 0
                                                        : 0);
                                            int index = prev + mode;
                                            if (ref == (byte) 0)
                                                slot.pending = (byte) (18 + index);
                                            else if ((byte) 2 >= ref)
                                                slot.pending = (byte) (5 + index);
                                            else
                                                slot.pending
                                                    = (byte) (0 + mode * 3 + duration);
                                        }
                                    }
                                    // The chosen direction is stored as the slot's mode, so the
                                    // next choice can be compared against it.
                                    slot.mode = mode;
                                    setStatus((byte) 8, tile);
                                }
                            }
                        }
                    }
                    Node hud = getHudPanel();
                    // The HUD percentage is refreshed on every firing, including those where
                    // updateStatus returned true.
                    showPercent(GameLogic.computePercent(getCellRoot()), hud);
                }
            }
        } else {
            triggered = true;
        }
        // Each pending level is cleared to -1 before updateMode runs, so a level that updateMode
        // sets again is handled by the next pass instead of being lost.
        while ((byte) node.flags[0] != -1) {
            byte level = (byte) node.flags[0];
            node.flags[0] = -1;
            GameLogic.updateMode(level, node);
        }
        return triggered;
    }

    /**
     * Reads stat param from the current city's first slot and updates the panel parts held in the
     * node's slots. It picks a mood frame and a font, animates or sizes the bar depending on the
     * space left, lights the marker pairs up to the level count, and fills up to three position
     * rows with nonzero stat deltas.
     */
    public static void updateLevel(byte param, Node node) {
        Node firstSlot = (getFirstSlot((GameLogic.getCurrentCity())));
        int value = getByteAt(param, 13, firstSlot);
        int frameIndex;
        // Thresholds split the byte value into six frames. For example, 50 gives 6, 0 gives 2, and
        // -40 gives 3. Frame indices 0 and 1 are never chosen here.
        if (value >= 79)
            frameIndex = 7;
        else if (value >= 39)
            frameIndex = 6;
        else if (value >= 1)
            frameIndex = 5;
        else if (value >= -39)
            frameIndex = 2;
        else if (value >= -79)
            frameIndex = 3;
        else
            frameIndex = 4;
        GameLogic.applyFrame(frameIndex,
                       (Node) node.slots[14]);
        Font font;
        // Matching params take entry 0 of a node from the slots[24] array at baseOffset of the
        // root id. Other params take entry param from the slots[22] node.
        if (matchesAny(param,
                       (getFirstSlot((GameLogic.getCurrentCity())))))
            font = ((Font)
                  getEntry(0,
                    (Node) ((Node[]) node.slots[24])
                        [baseOffset((getId
                                     (GameLogic
                                          .getRootChild(GameLogic
                                                            .getCurrentCity()))),
                                    param)]
                        .slots[0]));
        else
            font = ((Font)
                  getEntry((int) param,
                    (Node) ((Node) node.slots[22]).slots[0]));
        GameLogic.setChildRoot(font,
                              (Node) node.slots[13]);
        Node label = (Node) node.slots[13];
        Font textFont
            = ((Font) (Sprite) label.slots[3]);
        Node bar = ((Node) node.slots[32]);
        Node panel = (((Node) node.slots[31]));
        short[] points = (short[]) node.slots[39];
        short textHeight = (measureText((label
                              .counters[0]),
                             textFont));
        short phase = GameLogic.getPhase(bar);
        // gap is the room left after the text and a fixed 143. For example, a phase of 150 with
        // text height 7 gives gap 0 and offset -7.
        int gap = phase - textHeight - 143;
        short count = GameLogic.getCount(bar);
        short offset = (short) (143 - phase);
        GameLogic.refreshNode(panel);
        if (gap > -5) {
            GameLogic.setSize(count, offset, bar);
            // Six keyframes are written to points. For gap 0: steps 15, span 4500, total 5500,
            // rise 1534 (about span/2 × 15/22), fall 3784. The times are 0, 1534, 2034, 4284, 4784
            // and 5500, with vertical offsets 0, 15, 15, -7, -7 and 0.
            int steps = 15;
            steps += gap;
            int span = steps * 300;
            int total = span + 1000;
            int[] start = new int[2];
            start[0] = 0;
            start[1] = 0;
            int[] rising = new int[2];
            rising[0] = 0;
            rising[1] = steps;
            int[] end = new int[2];
            end[0] = 0;
            end[1] = 0;
            int[] falling = new int[2];
            falling[0] = 0;
            falling[1] = -7;
            // Fixed-point (16.16) easing of the rise duration
            int rise = (int) ((long) (65536
                            - (7 * 65536
                                   / (7 + steps)))
                           * ((span << 16)
                               / 2)
                              >> 16)
                          >> 16;
            // Falling starts half a span after the rise ends, and the two 500-unit holds give a
            // pause at the top and at the bottom.
            int fall = rise + span / 2;
            shiftPixels(0, (short) 0, start,
                           points);
            shiftPixels(1, (short) rise, rising,
                           points);
            shiftPixels(2, (short) (rise + 500),
                           rising,
                           points);
            shiftPixels(3, (short) (fall + 500),
                           falling,
                           points);
            shiftPixels(4, (short) (fall + 1000),
                           falling,
                           points);
            shiftPixels(5, (short) total, end,
                           points);
            // Index 5 of points is set to the total after the keyframes are written.
            points[5] = (short) total;
            getLanguageIdSafe(panel);
        } else {
            // With too little room for the animation, the bar is moved down by half the (negative)
            // gap instead. For example, gap -10 with offset -7 sets -12.
            GameLogic.setSize(count,
                        (short) (gap / 2 + offset),
                        bar);
        }
        int levelCount = getLevelCount(param,
                       ((getFirstSlot((GameLogic
                                           .getCurrentCity())))));
        Node[] markers = ((Node[]) node.slots[18]);
        int i;
        // Rows 0 and 2 have their first levelCount - 1 positions turned on and the rest, up to 8,
        // turned off. For example, levelCount 3 turns on positions 0 and 1 and turns off 2 to 7.
        for (i = 0; i < levelCount - 1; i++) {
            int upper = GameLogic.computeIndex(0, i, 8);
            int lower = GameLogic.computeIndex(2, i, 8);
            GameLogic.setFlag(true, markers[upper]);
            GameLogic.setFlag(true, markers[lower]);
        }
        for (; i < 8; i++) {
            int upper = GameLogic.computeIndex(0, i, 8);
            int lower = GameLogic.computeIndex(2, i, 8);
            GameLogic.setFlag(false, markers[upper]);
            GameLogic.setFlag(false, markers[lower]);
        }
        // Rows 1 and 3 are cleared completely before only the tip, at position levelCount - 2, is
        // turned on. So with levelCount 3 only position 1 is lit in those rows.
        for (int j = 0; j < 8; j++) {
            int upper = GameLogic.computeIndex(1, j, 8);
            int lower = GameLogic.computeIndex(3, j, 8);
            GameLogic.setFlag(false, markers[upper]);
            GameLogic.setFlag(false, markers[lower]);
        }
        int upperTip = GameLogic.computeIndex(1, levelCount - 2, 8);
        int lowerTip = GameLogic.computeIndex(3, levelCount - 2, 8);
        GameLogic.setFlag(true, markers[upperTip]);
        GameLogic.setFlag(true, markers[lowerTip]);
        int slotIndex = 0;
        // Stats 0 to 9, except stat 6, with a nonzero delta fill positions in order. For example,
        // deltas on stats 2 and 7 fill positions 0 and 1.
        for (int stat = 0; stat <= 9; stat++) {
            int delta = GameLogic.getScoreDelta(param, (byte) stat,
                                                 firstSlot);
            if (stat != 6 && delta != 0)
                GameLogic.setPosition(slotIndex++, (byte) stat, delta, node);
        }
        // Positions left over below 3 are cleared with stat -1 and delta 0, so entries from an
        // earlier call do not remain.
        for (; slotIndex < 3; slotIndex++)
            GameLogic.setPosition(slotIndex, (byte) -1, 0, node);
    }
}
