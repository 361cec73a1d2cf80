import java.io.IOException;
import java.io.InputStream;

public final class GameLogic {

    public static void writeManifestInfo(Actor widget) {
        Segment envelope11 = new Segment(3);
        CityLogic.copyChain((Segment) getObject(6, (Actor) widget.slots[4]), envelope11);

        // Build the version label and compare it with the MIDlet version
        Segment versionStr = new Segment(CityLogic.toShortString("."), 3);
        Segment suffix = new Segment((byte) 1, 3);
        CityLogic.copyChain(versionStr, suffix);
        CityLogic.copyChain(new Segment((byte) 34, 3), suffix);  // 0x22
        CityLogic.copyChain(versionStr, suffix);
        CityLogic.copyChain(new Segment((short) 31, 3), suffix);
        Segment versionTag = new Segment(suffix, 3);
        // The built label must equal the MIDlet-Version application property. On a mismatch it is
        // kept but suffixed with "-Error".
        if (!CityLogic.segmentsEqual(versionTag, new Segment(CityLogic.getAppPropertyValue(CityLogic.toShortString("MIDlet-Version")), 3)))
            CityLogic.copyChain(CityLogic.toShortString("-Error"), versionTag);
        CityLogic.copyChain(versionTag, envelope11);
        CityLogic.copyChain((Segment) getObject(7, (Actor) widget.slots[4]), envelope11);
        layoutColumns((Actor) widget.slots[8], envelope11, true);

        Actor widget2 = (Actor) widget.slots[9];
        // Writes the capacity result of the column actor laid out above into slot 9.
        setChildVisible(CityLogic.isOverCapacity((Actor) widget.slots[8]), widget2);
    }

    public static boolean processInput(Marker notification) {
        // Only level 14 is acted on. Other levels just return the move check, which for flagOne 6
        // also sends key 14.
        if (notification.level != 14)
            return canMove(getCurrentTarget());
        boolean handled = false;
        Actor currentNode = getCurrentTarget();
        // Inside this branch, flagOne values other than 2, 3 and 5 still count as handled without
        // setting a display byte.
        if (canMove(currentNode)) {
            if ((byte) currentNode.flagOne == 2)
                setMarkerFlag((byte) 11, notification);
            else if ((byte) currentNode.flagOne == 3 || (byte) currentNode.flagOne == 5) {
                advancePhase((Actor) CityLogic.getCurrentPlayer().slots[5]);
                setMarkerFlag((byte) 15, notification);
            }
            handled = true;
        } else if ((byte) currentNode.flagOne == 0) {
            setMarkerFlag((byte) 13, notification);
            handled = true;
        } else if ((byte) currentNode.flagOne == 4) {
            setMarkerFlag((byte) 23, notification);
            handled = true;
        }
        return handled;
    }

    public static void updateFrameState(int frameIndex, Actor node) {
        // Walks down slots[2] until a type 4 node is reached.
        if (node.type != 4) {
            updateFrameState(frameIndex, (Actor) node.slots[2]);
            return;
        }

        Actor currentState = getCurrentTarget();
        Actor chainCount = (Actor) node.slots[6];

        boolean isOnCurrentTurn = isPlayingState(currentState) || (byte) currentState.flagOne == 6;
        // States come in groups of three. The middle one is the resting value, the upper one means
        // on-turn with frame ≥ 50, and the lower one means off-turn with frame < 50. For example,
        // 4 on-turn at frame 60 gives 5, 4 off-turn at frame 10 gives 3, and 4 on-turn at frame 10
        // stays 4. Values outside 0..8 are left unchanged.
        switch (chainCount.counters[0]) {
            case 0: case 1: case 2: {
                chainCount.counters[0] = 1;
                if (isOnCurrentTurn && frameIndex >= 50) {
                    chainCount.counters[0] = 2;
                    return;
                }
                if (!isOnCurrentTurn && frameIndex < 50) {
                    chainCount.counters[0] = 0;
                    return;
                }
                break;
            }
            case 3: case 4: case 5: {
                chainCount.counters[0] = 4;
                if (isOnCurrentTurn && frameIndex >= 50) {
                    chainCount.counters[0] = 5;
                    return;
                }
                if (!isOnCurrentTurn && frameIndex < 50) {
                    chainCount.counters[0] = 3;
                    return;
                }
                break;
            }
            case 6: case 7: case 8: {
                chainCount.counters[0] = 7;
                if (isOnCurrentTurn && frameIndex >= 50) {
                    chainCount.counters[0] = 8;
                    return;
                }
                if (!isOnCurrentTurn && frameIndex < 50) {
                    chainCount.counters[0] = 6;
                    return;
                }
                break;
            }
        }
    }

    public static void removeItem(Actor manager, int index) {
        // Clear the flag on the removed child
        setActive(false, ((Actor[]) manager.slots[4])[index]);

        // Slide all subsequent children up by one position, updating their coordinates
        int i = manager.counters[1];
        // The row height is read from the removed entry before the loop overwrites its slot.
        short entryLength = CityLogic.getHeight(((Actor[]) manager.slots[4])[index]);
        while (index < i - 1) {
            ((Actor[]) manager.slots[4])[index] = ((Actor[]) manager.slots[4])[index + 1];
            // Each moved entry is placed at index * height. For example, height 12 puts index 3 at
            // y 36.
            CityLogic.setPosition((short) 0, (short) (index * entryLength), ((Actor[]) manager.slots[4])[index]);
            index++;
        }
        // Only the first counters[1] entries are live, and the slot past the new count is left as
        // is. The count must drop before updateBounds2, which tests counters[1] > 0.
        manager.counters[1] = i - 1;
        updateBounds2(manager);
        updateBounds(manager);
    }

    public static void drawTile(Sprite target, int col, int row, int scrollX, int scrollY, Actor ctx) {
        short gfxByte = getTile(col, row, (Actor) ctx.slots[0]);
        // Isometric projection. For example, col 3 and row 2 with no scroll give x = 24 - 8 = 16
        // and y = 6 + 16 = 22.
        int screenX = col * 8 - row * 4 - scrollX;
        int screenY = col * 2 + row * 8 - scrollY;

        // Tile kinds 4 and 5 override the stored graphic
        int cmdVal = gfxByte & 255 << 8;
        byte frameKind = CityLogic.getTileKind(cmdVal, ctx);
        short cmdByte = gfxByte;
        // Kinds 4 and 5 replace the whole value with one whose low byte is 0, so they always draw
        // frame 0 of their sprite sheet. Kind 5 ends at 29952 (0x7500) whatever the stored value
        // was.
        if (4 == frameKind && cmdVal != 17408)
            cmdByte = 17408;  // 0x4400
        if (5 == frameKind) {
            if (cmdVal == 30976)  // 0x7900
                cmdByte = 29952;
            else if (cmdVal != 29952 && cmdVal != 30976)
                cmdByte = 29952;
        }
        int frameIdx = cmdByte & 255;
        if (-1 != frameIdx)
            ((Sprite[]) ctx.slots[1])[frameKind].drawTo(frameIdx, target, (short) screenX, (short) screenY);
    }

    public static void updateCursor(boolean isUpdate, boolean isInitial, boolean isLidOpen, Actor ctx) {
        Node selectedNode = CityLogic.getSelectedNode();
        Cell cell = (Cell) ((Actor) ctx.slots[10]).slots[9];
        int rx = getColumn(selectedNode);
        int ry = CityLogic.getLength(selectedNode);
        int radius = computeResult(selectedNode);
        CityLogic.setMaxBounds(cell);

        if (!isInitial) {
            // Turn the cell where opposite corners differ in openness
            int leftT = rx - (radius - 1), topT = ry - (radius - 1);
            Actor cityChild = (Actor) CityLogic.getCurrentPlayer().slots[4];
            int tl = CityLogic.countStepsInDirection(leftT, topT, (byte) 0, cityChild);
            int tr = CityLogic.countStepsInDirection(rx + 1, topT, (byte) 1, cityChild);
            int br = CityLogic.countStepsInDirection(rx + 1, ry + 1, (byte) 2, cityChild);
            int bl = CityLogic.countStepsInDirection(leftT, ry + 1, (byte) 3, cityChild);
            // A corner counts as open when fewer than 8 steps are taken from it.
            boolean tlOpen = tl < 8, trOpen = tr < 8;
            boolean brOpen = br < 8, blOpen = bl < 8;

            // Diagonal pairs are compared. When both pairs differ, the tr/bl direction is set
            // after the tl/br one.
            if (tlOpen != brOpen)
                CityLogic.setCellDirection((byte) (!tlOpen ? 2 : 0), cell);
            if (trOpen != blOpen)
                CityLogic.setCellDirection((byte) (!trOpen ? 3 : 1), cell);
        }
        positionWindow(rx, ry, radius, isUpdate, isInitial, isLidOpen, cell);
    }

    public static void refreshSlots(Actor ctx) {
        // Refresh entry 5 if its value has changed
        int sessionVal = getSlot((byte) 5, CityLogic.getRoot(CityLogic.getCurrentPlayer()));
        boolean labelChanged = false;
        if (sessionVal != ((int[]) ctx.slots[2])[5]) {
            labelChanged = true;
            CityLogic.setWidgetAt(sessionVal, (Actor) ctx.slots[0]);
            ((int[]) ctx.slots[2])[5] = sessionVal;
        }

        // Refresh entries 6..9 - if the value or entry 5 changed, push to the view
        for (int i = 6; i <= 9; i++) {
            int itemVal = getSlot((byte) i, CityLogic.getRoot(CityLogic.getCurrentPlayer()));
            // While entry 5 is 0, entries 6..9 are pushed on every call even if unchanged.
            if (labelChanged || itemVal != ((int[]) ctx.slots[2])[i] || sessionVal == 0) {
                Actor view = (Actor) ctx.slots[0];
                byte entry = (byte) i;
                // -1 clears the text. Other values go to child entry - 1, which is 5..8.
                if (itemVal == -1)
                    setData(new Segment(3), (Actor) view.slots[12]);
                else {
                    int cacheIdx = lowerBound((Segment) view.slots[9], itemVal);
                    setChildValue((Actor[]) view.slots[8], entry - 1, cacheIdx);
                }
                ((int[]) ctx.slots[2])[i] = itemVal;
            }
        }
    }

    private static void updateMenuLayout(Actor menuCtx) {
        Actor nodeUtil = (Actor) getObject(3, (Actor) menuCtx.slots[4]);
        boolean unselected = !CityLogic.isSelected((Actor) ((Actor) menuCtx.slots[8]).slots[0]);
        boolean inSpecialState = isFlagged((Actor) menuCtx.slots[8]);
        boolean normalState = !unselected && !inSpecialState;

        // Heights are 296 when unselected, 276 in the special state and 234 otherwise. The cursor
        // is only repositioned in that last case.
        int screenHeight = unselected ? 296 : (inSpecialState ? 276 : 234);
        CityLogic.setSize(getEndPos(nodeUtil), (short) screenHeight, nodeUtil);

        if (normalState)
            updateCursor(false, false, CityLogic.hasPower(CityLogic.getLinkedC(CityLogic.getCurrentPlayer())), menuCtx);
    }

    /**
     * Levels 0..28 map one-to-one onto keys 0..27. Levels 21 and 27, and any other unlisted level,
     * fall to the default 4, which is never returned otherwise.
     */
    public static byte mapEventToKey(Marker e) {
        switch (e.level) {
            case 0:
                return 6;
            case 1:
                return 18;
            case 2:
                return 13;
            case 3:
                return 21;
            case 4:
                return 8;
            case 5:
                return 17;
            case 6:
                return 12;
            case 7:
                return 2;
            case 8:
                return 22;
            case 9:
                return 26;
            case 10:
                return 23;
            case 11:
                return 24;
            case 12:
                return 9;
            case 13:
                return 14;
            case 14:
                return 0;
            case 15:
                return 3;
            case 16:
                return 5;
            case 17:
                return 20;
            case 18:
                return 25;
            case 19:
                return 15;
            case 20:
                return 19;
            case 22:
                return 16;
            case 23:
                return 7;
            case 24:
                return 1;
            case 25:
                return 11;
            case 26:
                return 27;
            case 28:
                return 10;
            default:
                return 4;
        }
    }

    public static void updateBounds2(Actor editor) {
        if ((Actor) editor.slots[5] != null) {
            boolean isDanger = false;
            if (editor.counters[1] > 0) {
                short[] pair = new short[2];
                Actor placeableObject = CityLogic.getSourceSlot(editor);
                CityLogic.computeOffset(pair, placeableObject, false, (Actor) editor.slots[7]);
                // Each offset result is captured before pair is reused by the next computeOffset
                // call.
                boolean isShield = pair[0] == 0 && pair[1] == 0;
                Actor opponentCell = CityLogic.findTrack(editor);
                CityLogic.computeOffset(pair, opponentCell, true, (Actor) editor.slots[7]);
                boolean isBorder = pair[0] == 0 && pair[1] == 0;
                // The flag is set unless both offsets are zero. With no entries it is always
                // cleared.
                isDanger = !isShield || !isBorder;
            }
            setActive(isDanger, (Actor) editor.slots[5]);
            setActive(isDanger, (Actor) editor.slots[6]);
        }
    }

    public static void setHighlighted(boolean isSelected, Actor selectableItem) {
        // Any type other than 67 forwards to slots[0], re-lays out slots[1] and, on deselect, sets
        // counters[1] to 30000.
        if (selectableItem.type != 67) {
            setHighlighted(isSelected, (Actor) selectableItem.slots[0]);
            updateMenuLayout((Actor) selectableItem.slots[1]);
            if (!isSelected)
                selectableItem.counters[1] = 30000;
            return;
        }

        // flags[7] holds 0 or 1. The frame is only resized when the selection actually changes.
        if ((isSelected ? 1 : 0) != selectableItem.flags[7]) {
            selectableItem.flags[7] = (short) (isSelected ? 1 : 0);
            Actor frame = ((Actor[]) selectableItem.slots[16])[0].getParent();
            short frameX = getLeft(frame);
            short frameY = getTop(frame);
            short frameWidth = CityLogic.getWidth(frame);
            short frameDepth = CityLogic.getHeight(frame);
            // Resizes while keeping the bottom edge (y + R) fixed. For example, y 100 and height
            // 62 selected give y 142 and height 20, so the bottom stays at 162.
            short size = (short) (isSelected ? 20 : 62);
            CityLogic.setSize(frameWidth, size, frame);
            CityLogic.setPosition(frameX, (short) (frameY + frameDepth - size), frame);
            selectableItem.flags[3] = (short) (isSelected ? 1 : 0);
        }
    }

    public static void updateActivationFeedback(int index, Controller c) {
        Actor state = c.model;
        Actor mainMoveSlot = (Actor) state.slots[9];
        int mainMoveState = mainMoveSlot.counters[0];
        mainMoveSlot.slots[0] = ((Actor[]) state.slots[10])[index];
        mainMoveSlot.counters[0] = mainMoveState;
        mainMoveSlot.flags[0] = 0;
        mainMoveSlot.state = 0;
        CityLogic.resetRequest((Actor) state.slots[11]);
        c.menu.counters[1] = 300;

        Actor cursorMenu = c.menu;
        cursorMenu.slots[0] = c.model;
        cursorMenu.counters[0] = 0;
        CityLogic.resetRequest(c.menu);
        c.index = index;
        c.tier = 1;
        c.release();
    }

    public static void updateChildren(Actor node) {
        Actor windowSculpt = (Actor) ((Actor) getRootNode().slots[10]).slots[4];
        short applied = getDisplayValue(node);
        // Ticks down once per call. The reset below runs only on the call that reaches exactly 0.
        node.counters[1] = node.counters[1] - 1;
        int remaining = node.counters[1];
        int total = CityLogic.getIndex(node);

        if (remaining == 0) {
            // Last tick - release the attached object and reset
            Actor attached = (Actor) node.slots[0];
            if (attached != null) {
                // The attached object is released only if it is powered or operational, but it is
                // unlinked either way.
                if (CityLogic.isPowered(attached) || CityLogic.isPending(attached))
                    attached.release2();
                node.slots[0] = null;
            }
            node.counters[1] = 0;
            node.state = 3;
            node.flagOne = 0;
        }

        // getTileVariants may return at most 9 indices. The recursion ends only where it returns
        // 0.
        int[] childIndices = new int[9];
        int count = CityLogic.getTileVariants(total, childIndices, applied, windowSculpt);
        for (int i = 0; i < count; ++i)
            updateChildren(getChildByIndex(childIndices[i], windowSculpt));
    }

    public static void setData(Segment verbText, Actor layoutEngine) {
        // Type 123 forwards to the ancestor of slots[0].
        if (layoutEngine.type != 123) {
            layoutEngine.slots[2] = verbText;
            int count = lengthOfString(((Segment) layoutEngine.slots[2]).shorts);
            layoutEngine.counters[0] = count;
            wrapText(layoutEngine);
            short scroll;
            if (0 >= layoutEngine.flags[7] && layoutEngine.flags[7] > 0)
                scroll = (short) (layoutEngine.flags[7] - 1);
            else
                scroll = 0;
            layoutEngine.flags[6] = scroll;
            CityLogic.invalidate(layoutEngine);
            return;
        }
        setData(verbText, CityLogic.getAncestor(0, (Actor) layoutEngine.slots[0]));
    }

    public static void updatePosition(boolean isVisible, Actor menuView) {
        // Anchors 33 and 19 units in from the node's size. Hovering with sound bit 0 clear shifts
        // the offsets from (-2, -17) to (0, -15).
        int startX = getColumn((Node) menuView.slots[12]) - 33;
        int startY = CityLogic.getLength((Node) menuView.slots[12]) - 19;
        int soundBonus = -2;
        int bonus2 = -17;
        Node anchor = (Node) menuView.slots[12];
        if (CityLogic.isHovering(anchor) && (getKindCode(anchor.cell) & 1) == 0) {
            soundBonus = 0;
            bonus2 = -15;
        }
        Cell cell = (Cell) menuView.slots[10];
        positionWindow(startX, startY, 1, isVisible, true, false, cell);
        CityLogic.setPosition((short) (startX * 4 - startY * 2 - CityLogic.getHighX(cell) + soundBonus), (short) (startX * 1 + startY * 4 - CityLogic.getHighY(cell) + bonus2), (Actor) menuView.slots[8]);
        CityLogic.invalidate(menuView);
    }

    public static void processCommand(Unit unit) {
        switch (unit.kind) {
            case 1: {
                // A level 2 unit of kind 1 is not applied at all.
                boolean isActivation = unit.level == 2;
                if (!isActivation) {
                    applyUnit(unit);
                    Actor player = CityLogic.getCurrentPlayer();
                    int controlDelta;
                    if (unit.level == 2)
                        controlDelta = 0;
                    else
                        controlDelta = isMatching(unit) ? 1 : -1;
                    Actor economy = (Actor) ((Actor) player.slots[5]).slots[2];
                    economy.counters[0] += controlDelta;
                }
                break;
            }
            case 0: {
                applyUnit(unit);
                if (hasNonZero(unit)) {
                    Actor target = getCurrentState();
                    placeTile(unit.tileX, unit.tileY, false, target);
                }
                break;
            }
            default: {
                applyUnit(unit);
                break;
            }
        }
    }

    public static byte readByte(Actor reader) {
        switch (reader.type) {
            case 7:
                return readByte((Actor) reader.slots[1]);
            case 33:
                // In-memory source: counters[1] is the read position and moves forward one byte
                // per call.
                return ((byte[]) reader.slots[0])[reader.counters[1]++];
            default: {
                // counters[2] counts bytes read from the current chunk and counters[4] is the
                // chunk length. At the chunk end the next chunk, counters[0] + 1, is opened before
                // reading.
                if (reader.counters[2] >= reader.counters[4]) {
                    CityLogic.closeStream(reader);
                    reader.counters[0] = reader.counters[0] + 1;
                    openResource(reader.counters[0], reader);
                }
                byte[] buf = (byte[]) reader.slots[0];
                try {
                    // Retry until a byte arrives; end of stream is an error
                    int read;
                    do {
                        read = ((InputStream) reader.slots[2]).read(buf, 0, 1);
                    } while (read == 0);
                    if (read < 0)
                        throw new IOException();
                } catch (Exception ignore) {
                }
                reader.counters[2] = reader.counters[2] + 1;
                return buf[0];
            }
        }
    }

    public static boolean findNearestFreeCell(Node node) {
        int[] skip = new int[4];
        for (int i = 0; i < skip.length; i++)
            skip[i] = 1;
        if (node.dir != 5) {
            // Do not search back in the direction the node came from
            int side = 5;
            // The side opposite the incoming direction is closed (0 closes 1, 2 closes 3, and the
            // reverse). Direction 5 means no direction, and any other value closes index 5, which
            // is past the end of skip.
            switch (node.dir) {
                case 0:
                    side = 1;
                    break;
                case 1:
                    side = 0;
                    break;
                case 2:
                    side = 3;
                    break;
                case 3:
                    side = 2;
                    break;
                default:
                    break;
            }
            skip[side] = 0;
        }
        // The direction is reset even when no cell is found.
        node.dir = 5;
        Actor playerCity = CityLogic.getRoot(CityLogic.getCurrentPlayer());
        // Starting at 2 with a strict < accepts only the centre (d 0) or edge neighbours (d 1).
        // Diagonals never qualify, and on a tie the first hit in scan order wins.
        int bestD = 2;
        Cell2 bestBase = null;

        // The y offset shifts node.x and the x offset shifts node.y. skip[0..3] opens the -x, +x,
        // -y and +y sides of the 3x3 neighbourhood.
        for (int y = -skip[2]; y <= skip[3]; y++)
            for (int x = -skip[0]; x <= skip[1]; x++)
                if (CityLogic.hasBuildingAt(node.x + y, node.y + x, playerCity)) {
                    int d = (y < 0 ? -y : y) + (x < 0 ? -x : x);
                    if (d < bestD) {
                        bestD = d;
                        bestBase = CityLogic.findHit(node.x + y, node.y + x, playerCity);
                    }
                }

        if (bestBase != null) {
            // Snaps the node back by half the kind code using integer division. For example, code
            // 3 and base x 10 give 9.
            node.x = bestBase.x - getKindCode(bestBase) / 2;
            node.y = bestBase.y - getKindCode(bestBase) / 2;
            CityLogic.commitNode(node);
        }

        return bestBase != null;
    }

    public static int readInt(Actor reader) {
        switch (reader.type) {
            case 7:
                return readInt((Actor) reader.slots[1]);
            case 33:
                // | is lower than &, so the second short is masked to 16 bits before it is merged.
                // For example, 0x0001 and 0xFFFE give 0x0001FFFE, not -2.
                return (CityLogic.readShortBE(reader) << 16) | CityLogic.readShortBE(reader) & 0xffff;
            case 163: {
                byte[] buf = (byte[]) reader.slots[0];
                int pos = reader.counters[1];
                // Big-endian from counters[1], and the buffer needs 4 bytes from pos onward. For
                // example, bytes 00 01 02 03 give 66051.
                int ret = ((buf[pos] & 0xff) << 24) | ((buf[pos + 1] & 0xff) << 16) | ((buf[pos + 2] & 0xff) << 8) | buf[pos + 3] & 0xff;
                reader.counters[1] = reader.counters[1] + 4;
                return ret;
            }
            default: {
                byte[] buffer = (byte[]) reader.slots[0];
                readFully(buffer, 0, 4, reader);
                return ((buffer[0] & 0xff) << 24) | ((buffer[1] & 0xff) << 16) | ((buffer[2] & 0xff) << 8) | buffer[3] & 0xff;
            }
        }
    }

    /**
     * Groups 3..5 and 6..8 match the state groups in updateFrameState. Each group is true only
     * when all three of its flags are set. Any other index passes.
     */
    public static boolean checkFlags(int index, Actor actor) {
        switch (index) {
            case 3:
            case 4:
            case 5:
                return ((boolean[]) actor.slots[1])[0] && ((boolean[]) actor.slots[1])[1] && ((boolean[]) actor.slots[1])[2];
            case 6:
            case 7:
            case 8:
                return ((boolean[]) actor.slots[1])[3] && ((boolean[]) actor.slots[1])[4] && ((boolean[]) actor.slots[1])[5];
            default:
                return true;
        }
    }

    public static void updateAll2(Actor node) {
        if ((Actor) node.slots[7] != null) {
            // Propagate the looked-up objects to the sub-objects
            Actor windowSculpt = (Actor) getObject(1, (Actor) node.slots[4]);
            ((Actor) node.slots[6]).slots[0] = windowSculpt;
            Actor windowSculpt2 = (Actor) getObject(2, (Actor) node.slots[4]);
            ((Actor) node.slots[5]).slots[0] = windowSculpt2;

            // Attach to parent layout
            CityLogic.attachChildTo((Actor) node.slots[1], (Actor) node.slots[7]);
        }

        // Only the first counters[0] children are processed.
        for (int j = 0; j < node.counters[0]; ++j)
            ((Actor[]) node.slots[2])[j].processState();

    }

    private static void addChild(Actor ctx) {
        // The new child goes at the current count, so slots[3] must be longer than that count.
        int i = CityLogic.getIndex((Actor) ctx.slots[2]);
        ((Actor[]) ctx.slots[3])[i] = null;
        ((Actor[]) ctx.slots[3])[i] = new Actor((Actor) ctx.slots[2], 4);
        Actor layoutSculpt = (Actor) ((Actor) getRootNode().slots[10]).slots[16];
        int offset = layoutSculpt.counters[2];
        Actor economy = (Actor) CityLogic.getLinkedC(CityLogic.getCurrentPlayer()).slots[2];
        // Adds the current player's economy counter to the layout offset.
        layoutSculpt.counters[2] = offset + economy.counters[0];
    }

    private static boolean canMove(Actor model) {
        if ((byte) model.flagOne == 6) {
            CityLogic.handleKey(((Slot[]) ((Actor) getRootNode().slots[10]).slots[10])[14]);
            return false;
        }
        boolean allowed = true;
        // While slot 14 is locked, every move is allowed. Otherwise each of requirements 0..11
        // that applies must pass.
        if (!((Slot[]) ((Actor) getRootNode().slots[10]).slots[10])[14].active) {
            for (int i = 0; i < 12; i++)
                if (CityLogic.isSelectable((byte) i, model) && !checkRequirement((byte) i, model)) {
                    allowed = false;
                    break;
                }
        }
        return allowed;
    }

    public static void seekTo(int pos, Actor reader) {
        if (reader.type != 33) {
            int chunksLength = serializedSize(reader);
            int itemsPerChunk = reader.counters[3];
            int targetChunkIndex;
            int targetValIndex;

            if (pos >= chunksLength) {
                // A pos at or past the end clamps to the end of the last chunk. For example,
                // length 250 and 100 per chunk give chunk 2, offset 50. counters[3] must not be 0.
                targetChunkIndex = (chunksLength - 1) / itemsPerChunk;
                targetValIndex = chunksLength - targetChunkIndex * itemsPerChunk;
            } else {
                // For example, pos 130 with 100 per chunk gives chunk 1, offset 30.
                targetChunkIndex = pos / itemsPerChunk;
                targetValIndex = pos % itemsPerChunk;
            }

            // Only a forward move inside the open chunk can skip just the difference. Any other
            // move reopens the chunk and skips the full in-chunk offset.
            boolean sameChunk = targetChunkIndex == reader.counters[0] && targetValIndex >= reader.counters[2];
            if (sameChunk)
                targetValIndex -= reader.counters[2];
            else {
                reader.counters[0] = targetChunkIndex;
                CityLogic.closeStream(reader);
                openResource(reader.counters[0], reader);
            }

            int totalSkipped = 0;
            int skipped = -1;
            try {
                // A skip of 0 ends the loop, so a short stream cannot loop forever. counters[2]
                // then advances only by what was actually skipped.
                while (totalSkipped < targetValIndex && skipped != 0) {
                    skipped = (int) ((InputStream) reader.slots[2]).skip(targetValIndex - totalSkipped);
                    totalSkipped += skipped;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            reader.counters[2] = reader.counters[2] + totalSkipped;
        } else
            reader.counters[1] = pos;
    }

    public static void setColorScheme(int theme, Actor sculpt) {
        switch (sculpt.type) {
            case 81:
                Actor colorScheme = null;
                switch (theme) {
                    // For type 81, unknown themes use theme 1's scheme. For other types they use
                    // 223.
                    default:
                    case 1:
                        colorScheme = CityLogic.findObject(2523213);
                        break;
                    case 0:
                        colorScheme = CityLogic.findObject(2490444);
                        break;
                    case 2:
                        colorScheme = CityLogic.findObject(2555982);
                        break;
                }
                sculpt.slots[5] = colorScheme;
                break;
            default:
                int color;
                switch (theme) {
                    case 0:
                        color = 2719827;
                        break;
                    case 1:
                        color = 2752596;
                        break;
                    case 2:
                        color = 2785365;
                        break;
                    default:
                        color = 223;
                        break;
                }
                Actor layoutSculpt = (Actor) ((Actor) getRootNode().slots[10]).slots[4];
                if (color != layoutSculpt.counters[0])
                    layoutSculpt.counters[0] = color;
                sculpt.slots[2] = CityLogic.findObject(2818134);
                break;
        }
    }

    public static void layoutItem(int position, Actor menuItem) {
        // The width is (position + 1) * 7, exact because the multiply comes first. For example,
        // position 2 gives 21: the next item is sized 19, the text sits at 20 and the bar is 21 by
        // 3.
        short destX = (short) ((position + 1) * 70 / 10);
        Actor next = (Actor) menuItem.slots[5];
        CityLogic.setSize((short) ((position + 1) * 70 / 10 - 2), CityLogic.getHeight((Actor) menuItem.slots[5]), next);
        Actor textBlock = (Actor) menuItem.slots[6];
        CityLogic.setPosition((short) (destX - 1), getTop((Actor) menuItem.slots[6]), textBlock);
        CityLogic.setSize(destX, (short) 3, (Actor) menuItem.slots[12]);
    }

    private static void loadImages(Group group) {
        // Kind 1 also loads the text from the target. Every kind loads the title from the source.
        if (group.kind != 1) {
            group.title = (Segment) getObject(0, (Actor) group.result.slots[0]);
        } else {
            group.title = (Segment) getObject(0, (Actor) group.result.slots[0]);
            group.text = (Segment) getObject(0, (Actor) group.link.slots[0]);
        }
    }
}
