/**
 * Routes one key code to a sprite and returns whether it was handled. For five key codes it first
 * keeps kind-6 components of the sprite in step with cmd. It then updates one kind-77 node, either
 * cmd itself or the selected child of a kind-125 cmd, by handing caches to its nodes or by
 * choosing a display frame from its flags. A switch on the key then gives the result: a layout
 * update, an accept check, or the 0xFFFFFF87–0xFFFFFF89 path. That path feeds the key into a
 * sequence state kept under the root sprite's slot 10, either matching it against a fixed expected
 * sequence or against up to 21 digit patterns whose trailing digits become an argument. When that
 * state does not take the key, the sprite's own press or event handlers get it.
 */
public final class BoardSetup {

    public static boolean dispatchCommand(Actor cmd, int key, int className, Actor sprite) {
        // Only the switch below assigns result, so the component sync and node update that come
        // first never change the return value.
        boolean result = false;
        // The sync and node update run only for these five key codes; 0xFFFFFF87–0xFFFFFF89 go
        // straight to the switch.
        if (key == 0xFFFFFF81 || key == 0xFFFFFF82 || key == 0xFFFFFF80 || key == 0xFFFFFF83 || key == 0xFFFFFF86) {

            // Scans the first counters[0] entries of the component array in sprite.slots[2]. Only
            // kind-6 components with a non-null child list in slots[1] are acted on, and only when
            // cmd lies in a kind-77 chain.
            for (int i1 = 0; i1 < sprite.counters[0]; i1++) {
                Actor component = ((Actor[]) sprite.slots[2])[i1];
                if (component.kind == 6 && (Actor) component.slots[1] != null && cmd instanceof Actor && reachesInChain(cmd.kind, (short) 77)) {
                    for (int count = 0; count < ((Actor) component.slots[1]).counters[1]; count++) {
                        // Children are compared by identity, so a component acts only when cmd
                        // itself is in its list.
                        if (GameLogic.getChild(count, (Actor) component.slots[1]) != cmd)
                            continue;
                        // When the list satisfies containsEntry, cmd is positioned against the
                        // component; otherwise the component's slots[2] node is marked instead.
                        if (containsEntry((Actor) component.slots[1]))
                            GameLogic.positionChild(cmd, component);
                        else
                            markReachable(null, (Actor) component.slots[2]);
                        // Stops at the first match, so each component acts at most once per call
                        // even if cmd appears twice in its list.
                        break;
                    }
                }
            }

            // The target node starts as cmd and is replaced only when the kind-125 case below
            // selects a child.
            Actor truthField2 = cmd;
            boolean truthField0 = false;
            // Set only for key 0xFFFFFF81 with cmd itself in a kind-77 chain.
            if (cmd instanceof Actor && reachesInChain(cmd.kind, (short) 77) && key == 0xFFFFFF81)
                truthField0 = true;
            boolean truthField1 = false;
            // Set only for key 0xFFFFFF80 when cmd is in a kind-125 chain and has at least one
            // child. The child at index counters[2] then becomes the target; for example, with
            // counters[1] = 3 and counters[2] = 1 it is the second child.
            if (cmd instanceof Actor && reachesInChain(cmd.kind, (short) 125) && key == 0xFFFFFF80 && cmd.counters[1] > 0)
                truthField1 = true;
            if (truthField1)
                truthField2 = GameLogic.getChild(cmd.counters[2], cmd);
            // Everything below needs a target in a kind-77 chain; any other target leaves only the
            // switch to run.
            if (truthField2 instanceof Actor && reachesInChain(truthField2.kind, (short) 77)) {
                Actor component = truthField2;
                // flags[4] is read as a signed byte. States -1 and -2 take the cache branch and
                // states -5 to -8 take the frame branch.
                byte stateIdx0 = (byte) truthField2.flags[4];
                // The cache branch also needs one of the two flags above. A state of -1 or -2
                // without them fails the else-if test as well, so nothing happens.
                if ((stateIdx0 == -1 || stateIdx0 == -2) && (truthField0 || truthField1)) {
                    // The node found by this fixed id holds, in its slots[0] data, the caches at
                    // indexes 6 and 7 that are used below.
                    Actor field0 = findById(7209180);
                    Actor field0Data = (Actor) field0.slots[0];
                    // State -2 also covers every child of node 1; under state -1 count3 stays -1
                    // and both child loops are skipped.
                    boolean mode = (byte) component.flags[4] == -2;
                    Actor fieldB = null;
                    int count3 = -1;
                    Cache cache6 = (Cache) getItem(6, field0Data);
                    Cache cache7 = (Cache) getItem(7, field0Data);
                    Actor fieldA = getNodeAt(0, component);
                    if (mode) {
                        fieldB = getNodeAt(1, component);
                        count3 = fieldB.counters[1];
                    }
                    // walk up to the enclosing kind-125 node
                    Actor ancestor = component.getNext();
                    // This loop has no other exit, so the target must have a kind-125 node
                    // somewhere along its getNext chain.
                    while (!(ancestor instanceof Actor) || !reachesInChain(ancestor.kind, (short) 125))
                        ancestor = ancestor.getNext();

                    // Caches are handed out only when flags[7] is set. Cache 7 is chosen when
                    // flags[9] is set and the kind-125 ancestor satisfies containsEntry; in every
                    // other case cache 6 is used.
                    if (component.flags[7] != 0) {
                        if (component.flags[9] != 0 && containsEntry(ancestor)) {
                            GameLogic.setOwner(cache7, fieldA);
                            if (mode)
                                for (int i6 = 0; i6 < count3; i6++)
                                    GameLogic.setOwner(cache7, getNodeAt(0, GameLogic.getChild(i6, fieldB)));
                        } else {
                            GameLogic.setOwner(cache6, fieldA);
                            if (mode)
                                for (int i7 = 0; i7 < count3; i7++)
                                    GameLogic.setOwner(cache6, getNodeAt(0, GameLogic.getChild(i7, fieldB)));
                        }
                    }
                    // Runs even when flags[7] is zero and no cache was assigned.
                    GameLogic.tickCountdown(field0);
                } else if (stateIdx0 == -6 || stateIdx0 == -5 || stateIdx0 == -7 || stateIdx0 == -8) {
                    Actor actorSigNode = getNodeAt(0, component);
                    byte stateIdx1 = (byte) component.flags[4];
                    // Frame choice: flags[7] zero gives 2, flags[8] set gives 1, state -6 or -5 or
                    // flags[9] set gives 0, and anything else gives 2. For example, state -7 with
                    // flags[7] = 1 and flags[8] = flags[9] = 0 gives frame 2.
                    if (component.flags[7] != 0)
                        if (component.flags[8] != 0)
                            GameLogic.applyFrame(1, actorSigNode);
                        else if (stateIdx1 == -6 || stateIdx1 == -5 || component.flags[9] != 0)
                            GameLogic.applyFrame(0, actorSigNode);
                        else
                            GameLogic.applyFrame(2, actorSigNode);
                    else
                        GameLogic.applyFrame(2, actorSigNode);
                }
            }
        }
        // Only cases 0xFFFFFF81, 0xFFFFFF83 and 0xFFFFFF87–0xFFFFFF89 can return true; every other
        // key returns false.
        switch (key) {
        case 0xFFFFFF81: {
            // Applies only to a kind-168 sprite.
            if (sprite.kind != 168) {
                result = false;
                break;
            }
            int tileId = 0;
            // Only className 1 updates the layout and reports handled; any other className returns
            // false.
            if (className == 1) {
                GameLogic.updateLayout(sprite);
                tileId = 1;
            }
            result = tileId != 0;
            break;
        }
        // Only className 0 is checked, using the low byte of cmd.flags[10]; other values return
        // false.
        case 0xFFFFFF83: {
            boolean accepted = false;
            if (className == 0)
                accepted = sprite.isAccepted((byte) cmd.flags[10]);
            result = accepted;
            break;
        }
        // All three codes share this block. pressed holds only for 0xFFFFFF87, only 0xFFFFFF88 can
        // reach the sequence logic, and 0xFFFFFF89 never reaches a sprite handler.
        case 0xFFFFFF87:
        case 0xFFFFFF88:
        case 0xFFFFFF89: {
            boolean handled;
            // A nonzero counters[3] on the sprite makes all three keys return false without
            // touching any state.
            if (sprite.counters[3] != 0) {
                handled = false;
            } else {
                boolean pressed = key == 0xFFFFFF87;
                boolean found = false;
                if (key != 0xFFFFFF89) {
                    // This node holds the sequence state: slots[1] is the expected sequence,
                    // slots[2] the typed buffer, counters[1] the position, counters[2] the
                    // expected length, and pending is set once the expected sequence has been
                    // completed.
                    Actor outerSlots0 = (Actor) ((Actor) getRootSprite().slots[10]).slots[1];
                    found = false;
                    if (!pressed) {
                        // With pending set, every key is taken by the pattern matcher and found
                        // becomes true, so no sprite handler sees it.
                        if (outerSlots0.pending != 0) {
                            outerSlots0.counters[0] = 0;
                            // Stays true unless some pattern matches the buffer as a prefix, in
                            // which case the buffer is kept for more keys.
                            boolean flush = true;
                            label860: {
                                // digit keys (7..16) are appended and matched against each registered pattern
                                if (className >= 7 && className <= 16) {
                                    // The code is stored at the current position and the position
                                    // is then advanced, so the typed length includes this key.
                                    int[] typed = (int[]) outerSlots0.slots[2];
                                    int typedPos = outerSlots0.counters[1];
                                    outerSlots0.counters[1] = typedPos + 1;
                                    typed[typedPos] = className;
                                    Counter[] counter = (Counter[]) ((Actor) getRootSprite().slots[10]).slots[10];
                                    // All 21 pattern slots are checked in order and empty slots
                                    // are skipped; the first complete match ends the search.
                                    for (int i = 0; i < 21; i++) {
                                        if (counter[i] != null) {
                                            int[] str1 = (int[]) outerSlots0.slots[2];
                                            int tileId2 = outerSlots0.counters[1];
                                            int[] str2 = counter[i].pattern;
                                            int patternLen = counter[i].pattern_len;
                                            int argDigits = counter[i].pattern_count;
                                            // k is the smaller of the typed length and the pattern
                                            // length, so a short buffer is tested only as a
                                            // prefix.
                                            int k = patternLen;
                                            if (tileId2 < patternLen)
                                                k = tileId2;
                                            // 0 = mismatch, 1 = prefix matched, 2 = prefix and arguments complete
                                            int i5;
                                            int j = 0;
                                            while (true) {
                                                if (j >= k) {
                                                    // A result of 2 needs the typed length to equal the
                                                    // pattern length plus its argument digits exactly.
                                                    // For example, with pattern length 3 and 2 argument
                                                    // digits, the fifth key completes the match, and at
                                                    // 4 keys the result is 1.
                                                    if (tileId2 == patternLen + argDigits)
                                                        i5 = 2;
                                                    else
                                                        i5 = 1;
                                                    break;
                                                }
                                                if (str1[j] != str2[j]) {
                                                    i5 = 0;
                                                    break;
                                                }
                                                j++;
                                            }
                                            if (i5 == 2) {
                                                // A pattern already marked done stops its playback
                                                // instead of applying its effect again.
                                                if (counter[i].done) {
                                                    stopPlayback(counter[i]);
                                                } else {
                                                    int[] tileId4 = (int[]) outerSlots0.slots[2];
                                                    int typedLen = outerSlots0.counters[1];
                                                    int digits = counter[i].pattern_count;
                                                    int tileId5 = 0;
                                                    // Reads the last `digits` typed codes as decimal
                                                    // digits, most significant first, with code minus 7
                                                    // as the digit. Typed 9 then 12 with 2 digits gives
                                                    // 2 and 5, so 25. A code outside 7–16 adds -1 as a
                                                    // digit, and zero digits give 0.
                                                    for (int i2 = digits - 1; i2 >= 0; i2--) {
                                                        int typedKey = tileId4[typedLen - 1 - i2];
                                                        tileId5 = tileId5 * 10 + (typedKey >= 7 && typedKey <= 16 ? typedKey - 7 : -1);
                                                    }

                                                    // saveLocationIndex picks the effect and subKind
                                                    // refines some of them. Each case except
                                                    // stopPlayback ends with the buffer being flushed.
                                                    switch (counter[i].saveLocationIndex) {
                                                    case 0:
                                                        counter[i].done = true;
                                                        GameLogic.notifyListener(true, counter[i]);
                                                        break;

                                                    case 1:
                                                        ((Actor) getRootSprite().slots[6]).counters[1] = tileId5 << 16;
                                                        break;

                                                    case 2: {
                                                        Actor root = getRootSprite();
                                                        // Only numbers below 5 select an entry from the
                                                        // preset table; the flag check runs only when a
                                                        // preset is applied.
                                                        if (tileId5 < 5) {
                                                            applyPreset(((short[]) ((Actor) ((Actor) root.slots[10]).slots[8]).slots[0])[tileId5]);
                                                            GameLogic.checkFlag(0xFFFFFFCD, (Slot) ((Actor) root.slots[10]).slots[11]);
                                                        }
                                                        break;
                                                    }

                                                    case 3: {
                                                        byte fillMode = 0;
                                                        // Numbers 0–2 pick the mode and anything larger
                                                        // falls back to mode 0; for example, 7 gives 0.
                                                        if (tileId5 < 3)
                                                            fillMode = (byte) tileId5;
                                                        switch (fillMode) {
                                                        case 0:
                                                        case 1: {
                                                            boolean stepFlag = fillMode == 1;
                                                            int attempts = 0;
                                                            // Passes repeat until three passes in a row place
                                                            // nothing, because a successful placement resets
                                                            // attempts. Each pass places at most one tile, the
                                                            // first that fits in the x 33–107, y 19–83
                                                            // rectangle.
                                                            while (attempts < 3) {
                                                                Actor grid = (Actor) GameLogic.getCurrentCity().slots[4];
                                                                Actor sprMirrorBoard = getHudPanel();
                                                                Actor data = getFirstSlot(GameLogic.getCurrentCity());
                                                                int column = getCountOrFlag(GameLogic.getRootChild(GameLogic.getCurrentCity()));
                                                                boolean placed = false;
                                                                search:
                                                                for (int i3 = 33; i3 < 108; i3++) {
                                                                    for (int i4 = 19; i4 < 84; i4++) {
                                                                        // The tile type comes from the pattern's table at
                                                                        // its current row and a column taken from the
                                                                        // current city.
                                                                        byte tileType = counter[i].in_pattern_len_init[counter[i].row][column];
                                                                        // A cell is used only when its region is loaded for
                                                                        // the tile's state and the last focus has a positive
                                                                        // height.
                                                                        if (GameLogic.checkRegionLoaded(i3, i4, readStateOne(tileType, data), grid) && computeHeight(getLastFocus()) > 0) {
                                                                            buildLayer(tileType, i3, i4, true, sprMirrorBoard);
                                                                            advanceCounter(stepFlag, counter[i]);
                                                                            placed = true;
                                                                            break search;
                                                                        }
                                                                    }
                                                                }
                                                                if (placed) {
                                                                    attempts = 0;
                                                                } else {
                                                                    // The counter also advances on a failed pass, so
                                                                    // each retry starts from a moved-on counter state.
                                                                    attempts++;
                                                                    advanceCounter(stepFlag, counter[i]);
                                                                }
                                                            }
                                                            break;
                                                        }

                                                        case 2: {
                                                            Actor sprMirrorBoard = getHudPanel();
                                                            // Scans the same rectangle and tries a placement at
                                                            // every cell whose entry is type two and unlocked,
                                                            // without stopping after the first.
                                                            for (int testX = 33; testX < 108; testX++) {
                                                                for (int testY = 19; testY < 84; testY++) {
                                                                    Unit child = findEntry(testX, testY, GameLogic.getRootChild(GameLogic.getCurrentCity()));
                                                                    if (child != null && isTypeTwo(child) && GameLogic.isUnlocked(child))
                                                                        attemptPlacement(testX, testY, false, sprMirrorBoard);
                                                                }
                                                            }
                                                            break;
                                                        }

                                                        default:
                                                            break;
                                                        }
                                                        break;
                                                    }

                                                    case 4:
                                                        // This whole case is skipped unless the current city
                                                        // has four neighbours.
                                                        if (GameLogic.hasFourNeighbours(GameLogic.getCurrentCity())) {
                                                            Actor city = GameLogic.getCurrentCity();
                                                            int ordinal = counter[i].subKind;
                                                            Actor cityData = (Actor) city.slots[3];
                                                            int testX = tileId5;
                                                            switch (ordinal) {
                                                            case 0:
                                                                // subKind 0 ignores the typed number and adds a
                                                                // fixed 20000 through the clamped add.
                                                                GameLogic.addClamped(20000, cityData);
                                                                break;

                                                            case 4:
                                                            case 5: {
                                                                // The tens part selects the counter and the units
                                                                // digit times 5 gives the change, which is negated
                                                                // for subKind 4. Typed 37 gives counter 3 with +35,
                                                                // or -35 under subKind 4; counters 12 and above are
                                                                // ignored.
                                                                int index = testX / 10;
                                                                int delta = testX % 10 * 5;
                                                                if (ordinal == 4)
                                                                    delta = -delta;
                                                                if (index < 12)
                                                                    addToCounter((byte) index, GameLogic.getValueFor((byte) index, GameLogic.getRootChild(GameLogic.getCurrentCity())) + delta, getHudPanel());
                                                                break;
                                                            }

                                                            default:
                                                                break;
                                                            }
                                                        }
                                                        break;

                                                    case 5: {
                                                        int ordinal2 = counter[i].subKind;
                                                        Actor root = getRootSprite();
                                                        // All subKind 9–13 effects work on this node under
                                                        // the root sprite's slot 10.
                                                        Actor accum = (Actor) ((Actor) root.slots[10]).slots[13];
                                                        if (ordinal2 == 9) {
                                                            int testX = tileId5;
                                                            // A product list is loaded only for 0–3 and only
                                                            // when it differs from the one already held in
                                                            // counters[4].
                                                            if ((tileId5 == 0 || tileId5 == 1 || tileId5 == 2 || tileId5 == 3) && accum.counters[4] != testX)
                                                                GameLogic.loadProductList(testX, accum);
                                                        } else if (ordinal2 == 10) {
                                                            int testX = tileId5;
                                                            if (tileId5 == 0 || tileId5 == 1 || tileId5 == 2)
                                                                accum.counters[0] = testX;
                                                        } else if (ordinal2 == 11) {
                                                            int testX = tileId5;
                                                            if (tileId5 == 0 || tileId5 == 1 || tileId5 == 2)
                                                                accum.counters[1] = testX;
                                                        } else if (ordinal2 == 12) {
                                                            // Clamps the number to the range 0 to counters[5]
                                                            // before storing it, then steps the node.
                                                            if (tileId5 < 0)
                                                                accum.counters[2] = 0;
                                                            else if (tileId5 > accum.counters[5])
                                                                accum.counters[2] = accum.counters[5];
                                                            else
                                                                accum.counters[2] = tileId5;
                                                            accum.step();
                                                        } else if (ordinal2 == 13) {
                                                            // rotate the first entries of the list by one place
                                                            int last = accum.counters[2] - 1;
                                                            // Adjacent swaps carry entry 0 forward to index
                                                            // counters[2] - 1 while the others move back one
                                                            // place; with counters[2] = 3, [A, B, C] becomes [B,
                                                            // C, A]. A count of 0 or 1 changes nothing.
                                                            for (int v0 = 0; v0 < last; v0++) {
                                                                DataBlock swap = ((DataBlock[]) accum.slots[1])[v0];
                                                                ((DataBlock[]) accum.slots[1])[v0] = ((DataBlock[]) accum.slots[1])[v0 + 1];
                                                                ((DataBlock[]) accum.slots[1])[v0 + 1] = swap;
                                                            }
                                                        }
                                                        // Runs after every subKind, including values that
                                                        // matched none of the branches above.
                                                        GameLogic.checkFlag(0xFFFFFFCC, (Slot) ((Actor) root.slots[10]).slots[11]);
                                                        break;
                                                    }

                                                    case 6:
                                                        // Stores the number as the pattern's row, the same
                                                        // row that the tile-fill case uses to pick its tile
                                                        // type.
                                                        counter[i].done = true;
                                                        counter[i].row = tileId5;
                                                        break;

                                                    // Any other index only marks the pattern done.
                                                    default:
                                                        counter[i].done = true;
                                                        break;
                                                    }
                                                }
                                                // A complete match flushes the buffer and leaves the
                                                // labelled block, so later patterns are not checked
                                                // and the flush below is not repeated.
                                                flushPending(outerSlots0);
                                                break label860;
                                            }
                                            // A prefix match keeps the typed keys. When no pattern
                                            // matches even as a prefix, or the key is not a digit
                                            // code, the buffer is flushed below.
                                            if (i5 == 1)
                                                flush = false;
                                        }
                                    }
                                }
                                if (flush)
                                    flushPending(outerSlots0);
                            }
                            found = true;
                        } else if ((int[]) outerSlots0.slots[1] != null) {
                            // Without pending, each key must equal the next code of the expected
                            // sequence.
                            int[] expected = (int[]) outerSlots0.slots[1];
                            int tileId1 = outerSlots0.counters[1];
                            outerSlots0.counters[1] = tileId1 + 1;
                            // A correct key registers the node in slots[0]. Reaching counters[2]
                            // correct keys sets pending, stores a reload count in counters[3] and
                            // resets the position to 0.
                            if (className == expected[tileId1]) {
                                outerSlots0.counters[0] = 0;
                                register((Actor) outerSlots0.slots[0]);
                                if (outerSlots0.counters[1] == outerSlots0.counters[2]) {
                                    int reload = setCountAndReload(0, (Actor) ((Actor) getRootSprite().slots[10]).slots[7]);
                                    outerSlots0.counters[3] = reload;
                                    outerSlots0.pending = 1;
                                    outerSlots0.counters[1] = 0;
                                    outerSlots0.counters[0] = 0;
                                    outerSlots0.counters[1] = 0;
                                }
                            } else {
                                // A wrong key restarts the sequence and removes the node from its
                                // list. found stays false, so the sprite handlers below still get
                                // the key.
                                outerSlots0.counters[1] = 0;
                                GameLogic.removeFromList((Actor) outerSlots0.slots[0]);
                            }
                        } else {
                            outerSlots0.counters[1] = 0;
                            // With no expected sequence present, the position is reset and the
                            // node is removed on every key.
                            GameLogic.removeFromList((Actor) outerSlots0.slots[0]);
                        }
                    }
                }
                // Fallback when the sequence logic did not take the key: 0xFFFFFF87 goes to
                // handlePress, 0xFFFFFF88 to handleEvent, and 0xFFFFFF89 is never handled here.
                if (!found) {
                    if (pressed)
                        found = sprite.handlePress(className);
                    else if (key == 0xFFFFFF89)
                        found = false;
                    else
                        found = sprite.handleEvent(className);
                }
                if (!found) {
                    for (int i = 0; i < sprite.counters[0] && !found; i++) {
                        found = false;
                    }
                    // Codes 6 and 5 still count as handled when no handler took them. They set
                    // flag 2 on the node in slots[5] or slots[6], to false for 0xFFFFFF87 and to
                    // true for the other two keys.
                    if (className == 6) {
                        Actor sprite2 = (Actor) sprite.slots[5];
                        GameLogic.setFlag2(!pressed, sprite2);
                        handled = true;
                    } else if (className == 5) {
                        Actor sprite2 = (Actor) sprite.slots[6];
                        GameLogic.setFlag2(!pressed, sprite2);
                        handled = true;
                    } else {
                        handled = found;
                    }
                } else {
                    handled = found;
                }
            }
            // handled is true only if the sequence logic, a sprite handler or the code 5 or 6 case
            // took the key.
            result = handled;
            break;
        }
        default:
            break;
        }
        return result;
    }

}
