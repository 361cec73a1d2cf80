/*
 * Static helpers for a tile-based game that work on shared Actor, Unit and Sprite records through
 * GameLogic. paintRegion tiles a source image region across a destination rectangle clipped to a
 * view. distribute spreads an amount over building capacities. saveState and readState write and
 * read fixed-layout records on a stream. queueEvent guards and packs lifecycle and input events
 * into a small bounded queue. The remaining methods map instruction types to status codes, charge
 * for and start a placement, lay out a panel's scroll position, and step a three-level counter.
 */
import javax.microedition.lcdui.Display;

public final class BoardSetup
{
    /**
     * Tiles one source region over the destination rectangle (tx, ty, tw, th) every w by h pixels.
     * Each tile's image starts off_x/off_y inside the tile and is at most clip_w by clip_h, taken
     * from (clip_x, clip_y). The rectangle is first clipped to the atlas bounds, then walked tile
     * by tile, drawing only the visible part of each tile.
     */
    public static final void paintRegion(Sprite src, short w, short h, short off_x, short off_y, short clip_x, short clip_y, short clip_w, short clip_h, short tx, short ty, short tw, short th, Sprite atlas)
    {
        short dx = (short)(tx + atlas.frameIndex);  // dst region X0
        short dy = (short)(ty + atlas.right);   // dst region Y0
        int dx2 = dx + tw;  // dst region X1
        int dy2 = dy + th;  // dst region Y1

        if(dx < atlas.height)
            dx = atlas.height;  // clamp dst region X0
        if(dy < atlas.layer)
            dy = atlas.layer;   // clamp dst region Y0
        if(dx2 > atlas.height + atlas.width)
            dx2 = atlas.height + atlas.width;   // clamp dst region X1
        if(dy2 > atlas.layer + atlas.alpha)
            dy2 = atlas.layer + atlas.alpha;    // clamp dst region Y1

        int dcx = (short)(dx2 - dx);    // actual dst region width
        int dcy = (short)(dy2 - dy);    // actual dst region height

        // Nothing is drawn, and dirty is left unchanged, when clipping leaves an empty area.
        if(dcx <= 0 || dcy <= 0)
            return;

        int startX = dx - atlas.frameIndex; // translate view coords
        int endX = startX + dcx;
        int startY = dy - atlas.right;  // translate view coords
        int endY = startY + dcy;

        for(int row = startY; row < endY;)  // for each dst row
        {
            // Example with h=16, ty=0 and startY=10: the first step has rowOffset 10 and covers 6
            // rows, and later steps start on tile edges with offset 0. rowSpan is cut back at the
            // last tile so the loop stops exactly at endY.
            int rowOffset = (row - ty) % h; // position inside the repeated tile
            int rowSpan = h;
            if(rowSpan > endY - row + rowOffset)
                rowSpan = endY - row + rowOffset;
            int rowStep = rowSpan - rowOffset;  // rows covered in this step
            // Rows of the tile above off_y are empty, so drawing moves down by the part of that
            // margin not yet passed. Once rowOffset is past off_y, the source moves down instead,
            // by srcOffY.
            int dstOffY = off_y - rowOffset;
            if(dstOffY < 0)
                dstOffY = 0;
            int srcOffY = rowOffset - off_y;
            if(srcOffY < 0)
                srcOffY = 0;
            // Example with h=16, off_y=2, clip_h=12 and rowOffset=5: dstOffY=0, srcOffY=3,
            // rowCount=min(14,12)-3=9. That draws image rows 3..11, and a negative count drops to
            // 0.
            int rowCount = rowSpan - off_y;
            if(rowCount > clip_h)
                rowCount = clip_h;
            rowCount -= srcOffY;
            if(rowCount < 0)
                rowCount = 0;

            for(int col = startX; col < endX;)  // for each dst column
            {
                // Same stepping as the rows, across columns. Example with w=16, tx=0, startX=10,
                // endX=40: steps of 6, 16 and 8 columns.
                int colOffset = (col - tx) % w; // position inside the repeated tile
                int colSpan = w;
                if(colSpan > endX - col + colOffset)
                    colSpan = endX - col + colOffset;
                int colStep = colSpan - colOffset;  // columns covered in this step
                int dstOffX = off_x - colOffset;
                if(dstOffX < 0)
                    dstOffX = 0;
                int srcOffX = colOffset - off_x;
                if(srcOffX < 0)
                    srcOffX = 0;
                int colCount = colSpan - off_x;
                if(colCount > clip_w)
                    colCount = clip_w;
                colCount -= srcOffX;
                if(colCount < 0)
                    colCount = 0;

                // dirty stays true while paintTile runs for each piece and is cleared once the
                // whole region is drawn.
                atlas.dirty = true;

                paintTile(src, (short)(col + dstOffX), (short)(row + dstOffY), (short)(clip_x + srcOffX), (short)(clip_y + srcOffY), (short)colCount, (short)rowCount, atlas);

                col += colStep; // next dst column
            }

            row += rowStep; // next dst row
        }

        atlas.dirty = false;
    }

    /**
     * Returns -1 for terrain types other than 5 to 8. Type 6 is a third of the row sum, with
     * integer division, so a sum of 10 gives 3.
     */
    private static final int computeYield(byte terrainType, Actor actor) {
        int result = 0;

	    switch(terrainType) {
            case 5:
                result = GameLogic.sumRow(terrainType, actor);
                break;
            case 6:
                result = GameLogic.sumRow(terrainType, actor) / 3;
                break;
            case 7:
            case 8:
                // Sums three neighbours from the slots[3] array. The neighbour whose index matches
                // getCountOrFlag of slots[2] is read from slots[2] instead. Each adds
                // yield*bonus/100, truncated on its own, so yield 40 at bonus 150 adds 60.
                for(int adjInd = 0; adjInd < 3; adjInd++) {
                    int adjTileYield = 0;
                    int adjTileBonus = 0;

                    if((Actor)actor.slots[2] != null && adjInd == getCountOrFlag((Actor)actor.slots[2])) {
                        adjTileYield = GameLogic.getValueFor((byte)5, (Actor)actor.slots[2]);
                        adjTileBonus = scalePercent(terrainType, (Actor)((Actor)actor.slots[2]).slots[3]);
                    } else {
                        adjTileYield = GameLogic.getValueFor((byte)5, ((Actor[])actor.slots[3])[adjInd]);
                        adjTileBonus = scalePercent(terrainType, (Actor)((Actor[])actor.slots[3])[adjInd].slots[3]);
                    }

                    result += adjTileYield * adjTileBonus / 100;
                }
                break;
            default:
                result = -1;
	    }

        return result;
    }

    public static final void applyMode(byte mode, Actor actor)
	{
        // The mode is stored before the mode checks and applyLayerState read it back from
        // flags[1]. Modes 3, 4 and 5 also zero their own entry in the int array held in slots[8].
        actor.flags[1] = mode;
        if(mode == 5 || mode == 3 || mode == 4) {
            ((int[])actor.slots[8])[(byte)actor.flags[1]] = 0;
        }

        ((Actor)actor.slots[0]).counters[1] = 0;

        FocusNode focus = GameLogic.getFocusedNode();
        Unit unit = focus.unit;
        boolean isModeThree = (byte)actor.flags[1] == 3;
        boolean isModeFour = (byte)actor.flags[1] == 4;
        // Tile data is used only when the focused node is in state 2. Otherwise applyLayerState
        // gets terrain 46 and tile (-1, -1).
        boolean hasTile = 2 == focus.state;
        byte terrainType = 46;
        short tileX = -1;
        short tileY = -1;

        if(hasTile) {
            terrainType = getHeight(unit);
            tileX = unit.tileX;
            tileY = unit.tileY;
        }

	    applyLayerState((Actor)actor.slots[0], (byte)actor.flags[1], isModeThree, isModeFour, hasTile, terrainType, tileX, tileY, actor);
	}

    /**
     * Hands out up to remainder among the units that assignTarget yields for id, and returns how
     * much was handed out. It returns 0 when remainder or the sumRemainders total is not positive.
     */
    public static final int distribute(byte id, int remainder, Actor actor) {
        int amountConsumed = 0;

        int availTotal = sumRemainders(id, actor);

        if(availTotal <= 0 || remainder <= 0) {
            return 0;
        } else {
            Actor row = assignTarget(id, actor);
            // Share of the available total as a whole percent. Example: remainder 30 of 120 gives
            // 25.
            int percentInt = remainder * 100 / availTotal;
            if(percentInt >= 100) {
                // When the amount covers everything, units are filled to full capacity in order
                // until it runs out. Later units are not touched.
                while(GameLogic.hasMoreItems(row) && remainder > 0) {
                    Unit unit = takeEntry(row);
                    int allotment = remainder;

                    int capacityRem = capacityOf(unit.buildingType, unit.buildingLevel);
                    if(capacityRem < remainder) {
                        allotment = capacityRem;
                    }

                    amountConsumed += allotment;
                    remainder -= allotment;
                    unit.allocated = (short)allotment;
                }
            } else {
                while(GameLogic.hasMoreItems(row) && remainder > 0) {
                    Unit unit = takeEntry(row);
                    int allotment = remainder;

                    // First pass: each unit gets the same percent of its capacity. At 25%,
                    // capacity 40 gets 10, which leaves remainder for a second pass.
                    int capacityFull = percentInt * capacityOf(unit.buildingType, unit.buildingLevel) / 100;
                    if(capacityFull < remainder) {
                        allotment = capacityFull;
                    }

                    amountConsumed += allotment;
                    remainder -= allotment;
                    unit.allocated = (short)allotment;
                }

                // A fresh iteration is needed because the first pass used up the previous one.
                // This pass tops units up towards capacity minus what they already got, while any
                // remainder is left.
                row = assignTarget(id, actor);

                while(GameLogic.hasMoreItems(row) && remainder > 0) {
                    Unit unit = takeEntry(row);

                    int capacityRem = capacityOf(unit.buildingType, unit.buildingLevel) - unit.allocated;
                    int allotment = remainder;
                    if(capacityRem < remainder) {
                        allotment = capacityRem;
                    }

                    amountConsumed += allotment;
                    remainder -= allotment;
                    unit.allocated = (short)(allotment + unit.allocated);
                }
            }

            return amountConsumed;
        }
    }

    /**
     * Writes records recursively. A node of kind other than 36 writes its child count as a short,
     * then each child, then padding up to 300 entries. A node of kind 36 writes four ints from
     * slots[9], the nodes in slots[6] and slots[3], the record reached through slots[2], and 45
     * flags from slots[0].
     */
    public static final void saveState(Actor stream, boolean extended, Actor ctx) {
        if(ctx.kind != 36) {
            short size = (short)countPending(GameLogic.iterateChildren(ctx), ctx);
            GameLogic.writeShort(size, stream);
            for(Actor row = GameLogic.iterateChildren(ctx); GameLogic.hasMoreItems(row); saveState(stream, extended, takeEntry(row))) {
                ;
            }

            // pad the remaining entries up to 300
            for(int padding = 0; padding < 300 - size; padding++) {
                // Each padding entry is 3 zero bytes, or 5 when extended, so a section is the same
                // size whatever the count.
                GameLogic.appendByte((byte)0, stream);
                GameLogic.appendByte((byte)0, stream);
                GameLogic.appendByte((byte)0, stream);
                if(extended) {
                    GameLogic.appendByte((byte)0, stream);
                    GameLogic.appendByte((byte)0, stream);
                }
            }
        } else {
            for(int it = 0; it < 4; it++) {
                GameLogic.writeInt(((int[])ctx.slots[9])[it], stream);
            }

            GameLogic.writeNode(stream, (Actor)ctx.slots[6]);
            GameLogic.writeNode(stream, (Actor)ctx.slots[3]);
            saveState(stream, extended, (Actor)ctx.slots[2]);

            for(int placementChecks = 0; placementChecks < 45; placementChecks++) {
                setEnabled(((boolean[])ctx.slots[0])[placementChecks], stream);
            }
        }
    }

    public static final void queueEvent(int param, int eventId, simcitymetropolis midlet) {
        // While paused or stopped, only event 4 gets through. Once event 4 has set exiting, every
        // later event is dropped.
        if((midlet.paused || midlet.stopped) && eventId != 4) {
            return;
        } else {
            if(midlet.exiting) {
                return;
            }

            switch(eventId) {
                case 2:
                    // Event 2 pauses: it records whether the child panel was busy, pauses it, and
                    // stops vibration with vibrate(0) when pending is set. It also empties the
                    // queue, so the pause event itself is queued next.
                    midlet.paused = true;
                    midlet.wasBusy = checkBusy(getChildPanel());
                    setPausedState(true, getChildPanel());

                    if(GameLogic.settings.pending == 0) {
                        GameLogic.settings.pending = 0;
                    }

                    if(GameLogic.settings.pending != 0) {
                        Display.getDisplay((simcitymetropolis)GameLogic.settings.slots[5]).vibrate(0);
                        System.currentTimeMillis();
                    }

                    synchronized(midlet.eventQueue) {
                        midlet.eventCount = 0;
                    }
                    break;

                case 0:
                case 1:
                    // The first event 0 or 1 after awaitingInput was set clears the flag. An event
                    // 1 at that point is dropped, with only lastEventType updated, unless the last
                    // event was 0.
                    if(midlet.awaitingInput) {
                        midlet.awaitingInput = false;
                        if(eventId == 1 && midlet.lastEventType != 0) {
                            midlet.lastEventType = eventId;
                            return;
                        }
                    }
                    break;  // continue below, shared logic for all

                case 4:
                    getChildPanel();
                    setPausedState(false, getChildPanel());

                    // Event 4 resumes the panel and sets exiting, so it is the last event this
                    // method will ever queue.
                    midlet.exiting = true;
                    break;  // continue below, shared logic for all

                default:
                    break;
            }

            boolean eventQueued = true;

            // Check the queue capacity for this event type
            switch(eventId) {
                // Queue limits differ by type: event 0 is queued only while fewer than 5 are
                // waiting, 2 and 4 while fewer than 8, and others while fewer than 6. This keeps
                // room for events 2 and 4.
                case 0:
                    synchronized(midlet.eventQueue) {
                        eventQueued = midlet.eventCount < 5;
                    }
                    break;

                case 2:
                case 4:
                    synchronized(midlet.eventQueue) {
                        eventQueued = midlet.eventCount < 8;
                    }
                    break;

                default:
                    synchronized(midlet.eventQueue) {
                        eventQueued = midlet.eventCount < 6;
                    }
            }

            if(eventQueued) {
                // The event id fills the high 32 bits and the param the low 32. The mask stops a
                // negative param from spreading its sign: id 1 with param -1 packs to
                // 0x00000001FFFFFFFF.
                midlet.lastEventType = eventId;

                // Pack event type and parameter into one long and add it to the queue
                midlet.eventQueue[midlet.eventCount++] = (long)eventId << 32 | (long)(param & 0xffffffffL);
            }
        }
    }

    /**
     * Maps the instruction type of combo.slots[3].slots[3] to a status code and returns true.
     * Types without a mapping go to isSolidType.
     */
    public static final boolean handleAction(Actor combo) {
        Instruction instr = (Instruction)((Actor)combo.slots[3]).slots[3];

        switch(instr.type)
        {
            case 0:
                setStatus((byte)19, instr);
                return true;

            case 2:
                setStatus((byte)15, instr);
                return true;

            case 5:
                setStatus((byte)6, instr);
                return true;

            case 7:
                setStatus((byte)0, instr);
                return true;

            case 8:
                setStatus((byte)11, instr);
                return true;

            case 13:
                setStatus((byte)26, instr);
                return true;

            case 15:
                setStatus((byte)23, instr);
                return true;

            case 16:
                setStatus((byte)8, instr);
                return true;

            case 19:
                byte flagged;
                // Type 19 gets status 15 when the first focus is affordable, and 18 otherwise.
                if(!GameLogic.isAffordable(getFirstFocus())) {
                    flagged = 18;
                } else {
                    flagged = 15;
                }

                setStatus(flagged, instr);
                return true;

            case 23:
                setStatus((byte)13, instr);
                return true;

            case 25:
                setStatus((byte)22, instr);
                return true;

            case 27:
                setStatus((byte)21, instr);
                return true;

            default:
                return isSolidType(instr);
        }
    }

    private static final boolean updateStatus(Instruction instr) {
        // Only type 22 can set a status here. For other types the result just tells whether the
        // first focus has an active task.
        if(instr.type != 22) {
            return hasActiveTask(getFirstFocus());
        }

        boolean handled = false;

        Actor slotA = getFirstFocus();

        // With an active task, the result is true even when pending is none of 2, 3 or 5 and no
        // status is set. Pending 3 or 5 also updates the timer of the current city's slots[5]
        // first.
        if(hasActiveTask(slotA)) {
            if((byte)slotA.pending == 2) {
                setStatus((byte)11, instr);
            } else if((byte)slotA.pending == 3 || (byte)slotA.pending == 5) {
                GameLogic.updateTimer((Actor)GameLogic.getCurrentCity().slots[5]);
                setStatus((byte)15, instr);
            }
            handled = true;
        } else if((byte)slotA.pending == 0) {
            setStatus((byte)13, instr);
            handled = true;
        } else if((byte)slotA.pending == 4) {
            setStatus((byte)23, instr);
            handled = true;
        }

        return handled;
    }

    /**
     * Returns 2 without changing anything when the unit at (x, y) is already completed. Otherwise
     * it returns the unit's rank after charging and starting the build.
     */
    public static final byte attemptPlacement(int x, int y, boolean couldPlace, Actor actor) {
        byte result = 2;

        Actor root = GameLogic.getRootChild(actor);
        Unit unit = findEntry(x, y, root);

        if(!GameLogic.isCompleted(unit)) {
            byte terrainType = getHeight(unit);
            Actor cityPhase = (Actor)actor.slots[0];
            int costToBuild = 0;
            result = GameLogic.getRank(unit);

            // Charges each of the five resources by adding the negated cost to the root.
            // costToBuild ends up holding only the last resource's cost.
            for(byte resource = 0; resource < 5; resource++) {
                costToBuild = GameLogic.getScoreDelta(terrainType, resource, cityPhase);
                GameLogic.addValue(resource, -costToBuild, root);
            }

            Actor hud = (Actor)root.slots[4];
            buildLayer(unit.tileX, unit.tileY, getTypeLevel(unit), true, hud);

            // A placed unit starts its action on the root, is reset to stage 0 and status 2, and
            // is added to the actor. Otherwise the action starts on the HUD panel, a frame is
            // drawn at its tile, and the node in slots[1] is moved to (x, y).
            if(couldPlace) {
                GameLogic.beginAction(unit, root);
            } else {
                GameLogic.beginAction(unit, getHudPanel());
                applyFrame(unit.tileX, unit.tileY, getTypeLevel(unit), root);
            }

            if(couldPlace) {
                unit.stage = 0;
                unit.status = 2;
                addItem(unit, actor);
            } else {
                GameLogic.setPosition(x, y, GameLogic.getNode((Actor)actor.slots[1]));
            }
        }

        return result;
    }

    public static final void arrange(Actor actor) {
        // Only does layout when counters[1], the number of items read by readState, is positive.
        // Flags and scrollbars are refreshed in every case.
        if(actor.counters[1] > 0) {
            Actor selectedNode = GameLogic.pickBestSlot(actor);

            Actor panelA = findVisible(actor);
            Actor panelB = (Actor)actor.slots[7];

            boolean overflows;
            // flags[7] selects the axis: nonzero works on Y with end position, width and phase,
            // zero on X with span, count and extent.
            if(actor.flags[7] != 0) {
                overflows = GameLogic.getEndPosition(panelA) - GameLogic.getWidth(selectedNode) > GameLogic.getPhase(panelB);
            } else {
                overflows = getSpan(panelA) - GameLogic.getCount(selectedNode) > getExtentTwo(panelB);
            }

            short posX = panelB.flags[5];
            short posY = panelB.flags[6];

            // When centering is on (flags[8]) and the content fits, the panel is centred. Example:
            // phase 100, width 10 and end position 60 do not overflow (50 > 100 is false), so posY
            // = -(100+10-60)/2 = -25. Otherwise the selected node's width or count is used.
            if(actor.flags[8] != 0 && !overflows) {
                if(actor.flags[7] != 0) {
                    posY = (short)(-(GameLogic.getPhase(panelB) + GameLogic.getWidth(selectedNode) - GameLogic.getEndPosition(panelA)) / 2);
                } else {
                    posX = (short)(-(getExtentTwo(panelB) + GameLogic.getCount(selectedNode) - getSpan(panelA)) / 2);
                }
            } else if(actor.flags[7] != 0) {
                posY = GameLogic.getWidth(selectedNode);
            } else {
                posX = GameLogic.getCount(selectedNode);
            }

            GameLogic.setRect(posX, posY, panelB);
        }
        refreshFlags(actor);
        layoutScrollbars(actor);
    }

    /**
     * Reads fields in a fixed order, which must match how the stream was written. counters[0] sets
     * the array length and counters[1] how many items are read, so counters[1] must not exceed
     * counters[0].
     */
    public static final void readState(Actor stream, Actor ctx) {
        loadState(stream, ctx);

        ctx.slots[5] = (Actor)GameLogic.readValue((byte)13, true, false, stream);
        ctx.slots[6] = (Actor)GameLogic.readValue((byte)13, true, false, stream);
        ctx.slots[7] = (Actor)GameLogic.readValue((byte)11, true, false, stream);
        ctx.flags[7] = (short)(GameLogic.hasResources(stream) ? 1 : 0);
        ctx.flags[8] = (short)(GameLogic.hasResources(stream) ? 1 : 0);
        ctx.counters[1] = GameLogic.readInt(stream);
        ctx.counters[0] = GameLogic.readInt(stream);
        ctx.flags[9] = GameLogic.getTime(stream);
        ctx.slots[4] = new Actor[ctx.counters[0]];

        for(int i = 0; i < ctx.counters[1]; i++) {
            Actor item = (Actor)GameLogic.readValue((byte)-58, true, false, stream);
            ((Actor[])ctx.slots[4])[i] = item;
        }

        // Layout runs last, after every field it reads has been restored.
        arrange(ctx);
    }

    /**
     * Follows slots[2] down to the first node of kind 36, then steps the focus counter in
     * slots[6].
     */
    public static final void updateLevel(int param, Actor cb) {
        if(cb.kind != 36) {
            updateLevel(param, (Actor)cb.slots[2]);
        } else {
            Actor active = getFirstFocus();
            Actor focus = (Actor)cb.slots[6];
            boolean activeFlag = isActive(active) || (byte)active.pending == 6;

            // Counter values fall into groups of three (0-2, 3-5, 6-8). Each resets to the middle
            // of its group, goes to the top when active with param at least 50, and to the bottom
            // when inactive with param below 50. Example: 3, active, param 70 becomes 5. Values
            // outside 0..8 are left as they are.
            switch(focus.counters[0]) {
                case 0:
                case 1:
                case 2:
                    focus.counters[0] = 1;
                    if(activeFlag && param >= 50) {
                        focus.counters[0] = 2;
                    } else if(!activeFlag && param < 50) {
                        focus.counters[0] = 0;
                    }
                    break;
                case 3:
                case 4:
                case 5:
                    focus.counters[0] = 4;
                    if(activeFlag && param >= 50) {
                        focus.counters[0] = 5;
                    } else if(!activeFlag && param < 50) {
                        focus.counters[0] = 3;
                    }
                    break;
                case 6:
                case 7:
                case 8:
                    focus.counters[0] = 7;
                    if(activeFlag && param >= 50) {
                        focus.counters[0] = 8;
                    } else if(!activeFlag && param < 50) {
                        focus.counters[0] = 6;
                    }
                    break;
            }
        }
    }
}
