import java.util.Vector;

// Game logic helpers: saved-state restore, list selection, scroll clamping,
// camera focusing, cached node loading and column layout.
public final class GameLogic {

    public static void restoreState(Actor state, Actor sourceState) {
        boolean flag;
        switch (sourceState.type) {
            case 56:
                byte count;
                flag = readByte(state) == 1;
                count = readByte(state);
                byte columns = readByte(state);
                if (flag) {
                    CityLogic.configure(count, columns, sourceState);
                    // The nested state is read here, between the header and the nine flag pairs.
                    // The order must match the stream.
                    restoreState(state, (Actor) sourceState.slots[2]);
                } else {
                    // Skips two bytes when the flag is off, so the stream position matches the
                    // flagged layout.
                    for (int i = 0; i < 2; ++i) {
                        readByte(state);
                    }
                }
                for (int i = 0; i < 9; ++i) {
                    ((boolean[]) sourceState.slots[0])[i] = readByte(state) == 1;
                    ((boolean[]) sourceState.slots[1])[i] = readByte(state) == 1;
                }
                sourceState.state = (short) (readByte(state) == 1 ? 1 : 0);
                if (flag) {
                    updateState(sourceState);
                }
                return;
            case 72:
                sourceState.counters[0] = readByte(state);
                return;
            case 73:
                sourceState.counters[0] = CityLogic.readShortBE(state);
                return;
            case 78:
                if (CityLogic.readBoolean(state)) {
                    for (int i = 0; i < 3; ++i) {
                        ((int[]) sourceState.slots[0])[i] = readInt(state);
                    }
                    sourceState.counters[0] = CityLogic.readShortBE(state);
                    sourceState.counters[4] = readInt(state);
                    sourceState.counters[3] = readInt(state);
                    sourceState.counters[1] = readByte(state);
                    sourceState.counters[2] = CityLogic.readShortBE(state);
                }
                return;
            case 33:
                seekTo(0, sourceState);
                setFlag(readInt(state) == 1, sourceState);
                byte[] resultBuffer = (byte[]) sourceState.slots[0];
                int remainingBytes = getLength(sourceState);
                // This copies straight from the source buffer at its read position ints[1],
                // bypassing the readers. That is why the position is advanced by hand on the next
                // line.
                System.arraycopy(state.slots[0], state.counters[1], resultBuffer, 0, remainingBytes);
                state.counters[1] += remainingBytes;
                sourceState.state = 0;
                return;
            case 35:
                for (int i = 0; i < 9; ++i) {
                    ((boolean[]) sourceState.slots[0])[i] = readByte(state) == 1;
                }
                sourceState.flagOne = readByte(state);
                return;
            case 152:
                for (int i = 0; i < 12; ++i) {
                    int[] vec = ((int[][]) sourceState.slots[3])[i];
                    vec[0] = readInt(state);
                    vec[1] = readInt(state);
                }
                return;
            case 149:
                // The first optional block comes from a separate entry's stream, not from state.
                // Each block is preceded by a boolean saying whether it is present.
                Actor idkState = CityLogic.fetchFirst(2, (Actor[]) ((Actor) getRootNode().slots[10]).slots[3]);
                if (CityLogic.readBoolean(idkState)) {
                    restoreState(idkState, (Actor) sourceState.slots[5]);
                }
                if (CityLogic.readBoolean(state)) {
                    restoreState(state, (Actor) sourceState.slots[3]);
                }
                return;
            case 171:
                sourceState.flagOne = readByte(state);
                sourceState.state = readByte(state);
                return;
            case 181:
                // Field order must match the stream exactly. The two nested restores consume their
                // bytes before the final byte.
                sourceState.counters[1] = CityLogic.readShortBE(state);
                sourceState.counters[2] = readByte(state);
                sourceState.counters[0] = readInt(state);
                sourceState.flags[1] = readByte(state);
                sourceState.flags[0] = readByte(state);
                CityLogic.readEntry(state, (Group) sourceState.slots[1]);
                CityLogic.readEntry(state, (Group) sourceState.slots[2]);
                restoreState(state, (Actor) sourceState.slots[0]);
                restoreState(state, (Actor) sourceState.slots[4]);
                sourceState.counters[3] = readByte(state);
                return;
        }

        // Every other type has 24 colour records of three bytes after the count byte, 73 bytes in
        // all. Records past numSelected are still read so the stream stays aligned.
        byte numSelected = readByte(state);
        for (int i = 0; i < 24; ++i) {
            if (i < numSelected) {
                ((int[]) sourceState.slots[0])[i] = CityLogic.packColor(readByte(state), readByte(state), readByte(state), true);
                sourceState.counters[1]++;
            } else {
                for (int j = 0; j < 3; ++j) {
                    readByte(state);
                }
            }
        }
        // This overwrites the count built up in the loop. Both fields end equal to the stored
        // count byte.
        sourceState.counters[1] = sourceState.counters[0] = numSelected;
    }

    public static void setWith(int value, boolean notSelected, Actor comp) {
        comp.counters[8] = value;
        Actor child = ((Actor[]) comp.slots[10])[value];
        Actor container = (Actor) comp.slots[4];
        Actor slot = (Actor) getObject(24, container);
        setData(new Segment((Segment) child.slots[3], 3), slot);
        slot = (Actor) getObject(8, container);
        setData(new Segment((Segment) child.slots[2], 3), slot);

        Actor scrollIcon = (Actor) getObject(5, container);
        Actor previousIcon = (Actor) getObject(6, container);
        Actor byTypeById = (Actor) ((Actor) getRootNode().slots[10]).slots[13];
        // An enabled icon sits at the front of the list, so each one is removed from index 0
        // before the list is rebuilt.
        if (CityLogic.isEnabled(scrollIcon)) {
            removeItem((Actor) comp.slots[11], 0);
        }
        if (CityLogic.isEnabled(previousIcon)) {
            removeItem((Actor) comp.slots[11], 0);
        }

        int scrollStatus = 0;
        if (CityLogic.isActive(byTypeById) && isActiveState(byTypeById) && checkEntry((Segment) child.slots[1], byTypeById)) {
            getSharedNode();
            scrollStatus = -25;
        }
        CityLogic.setStatus((byte) scrollStatus, scrollIcon);
        int previousPosition = 0;
        if (scrollStatus != 0) {
            previousPosition = 1;
            // The scroll icon goes first. The other icon follows it at position 1, or at 0 when
            // the scroll icon is absent.
            CityLogic.insertChild((Actor) comp.slots[11], scrollIcon, 0);
        }

        int previousStatus = 0;
        if (CityLogic.isActive(byTypeById)) {
            if (isActiveState(byTypeById) && CityLogic.checkQuota((Segment) child.slots[1], byTypeById)) {
                getSharedNode();
                previousStatus = -26;
            } else if (byTypeById.counters[4] == 2) {
                previousStatus = 0;
            } else {
                previousStatus = -21;
            }
        }
        CityLogic.setStatus((byte) previousStatus, previousIcon);
        if (previousStatus != 0) {
            CityLogic.insertChild((Actor) comp.slots[11], previousIcon, previousPosition);
        }

        if (((Actor) comp.slots[11]).counters[1] > 0) {
            CityLogic.setWith(0, notSelected, (Actor) comp.slots[11]);
            CityLogic.setFlags(true, false, CityLogic.getChildAt(0, (Actor) comp.slots[11]));
            if (((Actor) comp.slots[11]).counters[1] > 1) {
                CityLogic.setFlags(false, false, CityLogic.getChildAt(1, (Actor) comp.slots[11]));
            }
            if (CityLogic.hasSelection((Actor) comp.slots[11])) {
                CityLogic.showPreview(CityLogic.getChildAt(0, (Actor) comp.slots[11]), (Actor) comp.slots[9]);
            }
            ((Actor) comp.slots[6]).setEnabled(true);
            setActive(CityLogic.isItemEnabled((Actor) comp.slots[11], 0), (Actor) comp.slots[13]);
        } else {
            CityLogic.attach(null, (Actor) ((Actor) comp.slots[9]).slots[2]);
            ((Actor) comp.slots[6]).setEnabled(false);
            setActive(false, (Actor) comp.slots[13]);
        }
    }

    public static void clampScroll(Actor scrollState) {
        Actor scrollPanel = CityLogic.getAncestor(0, (Actor) scrollState.slots[5]);
        short[] bounds = CityLogic.getBounds(scrollPanel);
        // work on a copy of the panel bounds
        short[] scrollRect = new short[4];
        scrollRect[0] = bounds[0];
        scrollRect[1] = bounds[1];
        scrollRect[2] = bounds[2];
        scrollRect[3] = bounds[3];
        int panelWidth = CityLogic.getWidth((Actor) scrollState.slots[5]);
        int panelHeight = CityLogic.getHeight((Actor) scrollState.slots[5]);
        int contentWidth = scrollRect[2];
        // Half the width, rounded up. A width of 7 gives 3 + 1 = 4.
        int centerOffsetX = (scrollRect[2] >> 1) + (scrollRect[2] & 1);
        if (scrollState.flags[7] != 0) {
            // In wrap mode the rectangle is stepped by whole half widths or panel-plus-height
            // jumps until it overlaps the panel again. The short casts keep the edge sums in the
            // same 16-bit range as the stored bounds.
            while ((short) (scrollRect[0] + scrollRect[2] - 1) - centerOffsetX <= 0) {
                addToShorts(centerOffsetX, 0, scrollRect);
            }
            while (scrollRect[0] - centerOffsetX >= panelWidth) {
                addToShorts(-centerOffsetX, 0, scrollRect);
            }
            while ((short) (scrollRect[1] + scrollRect[3] - 1) <= 0) {
                addToShorts(0, panelHeight + scrollRect[3], scrollRect);
            }
            while (scrollRect[1] >= panelHeight) {
                addToShorts(0, -panelHeight - scrollRect[3], scrollRect);
            }
        } else {
            int contentHeight = scrollRect[3];
            boolean xDone = scrollState.counters[0] == 0;
            // Content narrower than the panel hits both checks and ends pinned at 0. Panel 100,
            // content 80, x -10: x becomes 20, then 0.
            if (scrollRect[0] + contentWidth < panelWidth) {
                scrollRect[0] = (short) (panelWidth - contentWidth);
                // An axis counts as finished when its velocity is zero or points into the edge it
                // was clamped against. Scrolling stops only when both axes are finished.
                xDone = xDone || scrollState.counters[0] <= 0;
            }
            if (scrollRect[0] > 0) {
                scrollRect[0] = 0;
                xDone = xDone || scrollState.counters[0] >= 0;
            }
            boolean yDone = scrollState.counters[1] == 0;
            if (scrollRect[1] + contentHeight < panelHeight) {
                scrollRect[1] = (short) (panelHeight - contentHeight);
                yDone = yDone || scrollState.counters[1] <= 0;
            }
            if (scrollRect[1] > 0) {
                scrollRect[1] = 0;
                yDone = yDone || scrollState.counters[1] >= 0;
            }
            if (xDone && yDone) {
                CityLogic.stopScroll(scrollState);
                if (scrollState.type == 141) {
                    scrollPanel = CityLogic.getAncestor(0, (Actor) scrollState.slots[5]);
                    // At the left edge the next scroll is queued leftward. Otherwise it is queued
                    // rightward only while hasMoreContent allows it. Both are scheduled 1000
                    // later.
                    if (getLeft(scrollPanel) >= 0) {
                        scrollState.counters[2] = 25;
                        scrollState.counters[0] = -1;
                        scrollState.counters[1] = 0;
                        scheduleUpdate(1000, scrollState);
                    } else if (hasMoreContent(scrollState)) {
                        scrollState.counters[2] = 25;
                        scrollState.counters[0] = 1;
                        scrollState.counters[1] = 0;
                        scheduleUpdate(1000, scrollState);
                    }
                }
            }
        }
        scrollPanel = CityLogic.getAncestor(0, (Actor) scrollState.slots[5]);
        setRect(scrollRect[0], scrollRect[1], scrollRect[2], scrollRect[3], scrollPanel);
    }

    public static void focusCamera(int x, int y, int mapWidth, boolean savePosition, boolean forceRefresh, boolean hasObject, Cell map) {
        int cursorX = x - (mapWidth - 1);
        int cursorY = y + 1;
        int left = toScreenX(cursorX, cursorY, map);
        int topRow = y - (mapWidth - 1);
        int top = toScreenY(cursorX, topRow, map);
        int nextX = x + 1;
        int right = toScreenX(nextX, topRow, map);
        int bottom = toScreenY(nextX, cursorY, map);
        int mapH = bottom - top;
        int centerX = left + (right - left) / 2;
        // The subtraction happens before the shift, so the whole offset becomes 16.16 fixed point.
        // With centerX 200 in a mode other than 1, (200 - 120) << 16 = 5242880.
        int mapX = centerX - (map.kind != 1 ? 120 : map.posX * 240 >> 16) << 16;
        int mapY = 0;
        if (hasObject) {
            mapY = -68;
        }
        mapY += top + mapH / 2;
        mapY -= map.kind != 1 ? getViewHeight(map) / 2 : map.tag * getViewHeight(map) >> 16;
        mapY = mapY - (map.kind != 0 ? 23 : 64) << 16;
        if (savePosition) {
            map.rank = mapX;
            map.posY = mapY;
        }
        // When savePosition has just placed the camera on the target, this comparison succeeds and
        // the camera is stopped instead of moved.
        if (map.rank == mapX && map.posY == mapY) {
            map.mode = 0;
            return;
        }
        boolean on;
        if (forceRefresh) {
            on = true;
        } else {
            boolean on2;
            if (map.kind != 1) {
                on2 = false;
            } else {
                // In mode 1, the move is skipped when the tile already lies inside the view with a
                // 4 pixel margin on each side (236 = 240 - 4). forceRefresh bypasses this test.
                on2 = right - CityLogic.getHighX(map) < 236 && left - CityLogic.getHighX(map) > 4 && bottom - CityLogic.getHighY(map) < CityLogic.getEndY(map.node) - 4 && top - CityLogic.getHighY(map) > getTop(map.node) + 4;
            }
            on = !on2;
        }
        if (!on) {
            return;
        }
        // The camera only heads halfway to the goal per call. The arithmetic shift rounds a
        // negative odd difference down, e.g. -3 >> 1 = -1 less -1, giving -2.
        map.weight = map.rank + (mapX - map.rank >> 1);
        map.span = map.posY + (mapY - map.posY >> 1);
        map.mode = 1;
    }

    public static void moveCursor(int direction, boolean enabled, Actor icon) {
        if (icon.type != 128) {
            int targetIndex = -1;
            short[] margin = new short[2];
            Actor[] children = (Actor[]) icon.slots[4];
            if (direction == 1) {
                for (int i = 0; i < icon.counters[1]; ++i) {
                    CityLogic.computeOffset(margin, children[i], true, (Actor) icon.slots[7]);
                    // The search moves forward for the first enabled child past the visible area
                    // on the scroll axis. shorts[7] selects vertical over horizontal.
                    if (((icon.flags[7] == 0 || margin[1] <= 0) && (icon.flags[7] != 0 || margin[0] <= 0)) || !CityLogic.isEnabled(children[i])) continue;
                    targetIndex = i;
                    break;
                }
            } else {
                for (int i = icon.counters[1] - 1; i >= 0; --i) {
                    CityLogic.computeOffset(margin, children[i], false, (Actor) icon.slots[7]);
                    if (((icon.flags[7] == 0 || margin[1] >= 0) && (icon.flags[7] != 0 || margin[0] >= 0)) || !CityLogic.isEnabled(children[i])) continue;
                    targetIndex = i;
                    break;
                }
            }
            if (targetIndex >= 0) {
                short stepMin = icon.flags[9];
                int areaSize = direction < 0 ? CityLogic.getScrollOffset(icon) : (short) (CityLogic.getContentSize(icon) - (CityLogic.getScrollOffset(icon) + getVisibleSize(icon)));
                // A positive step size scrolls by that step, limited to the space left in that
                // direction.
                if (stepMin > 0) {
                    int distance = stepMin > areaSize ? areaSize : stepMin;
                    int scrollStep = distance * direction;
                    if (icon.flags[7] != 0) {
                        offsetBy((short) 0, (short) scrollStep, (Actor) icon.slots[7]);
                    } else {
                        offsetBy((short) scrollStep, (short) 0, (Actor) icon.slots[7]);
                    }
                } else if (children[targetIndex] instanceof Actor && isInChain(((Actor) children[targetIndex]).type, (short) 61)) {
                    int spanSize = getPathRegister(children[targetIndex]);
                    if (spanSize > areaSize) {
                        spanSize = areaSize;
                    }
                    offsetBy((short) 0, (short) (direction * spanSize), (Actor) icon.slots[7]);
                } else {
                    CityLogic.scrollToChild(children[targetIndex], direction == 1, (Actor) icon.slots[7]);
                }
                CityLogic.markDirty(icon);
                dispatchEvent(icon, -111, 0, icon);
            }
        } else {
            int currentIndex = icon.counters[2];
            int newIndex = currentIndex;
            int childCount = icon.counters[1];
            boolean wraps = icon.flags[10] != 0;
            boolean needsVisible = icon.flags[11] != 0;
            do {
                newIndex += direction;
                int unwrappedIndex = newIndex;
                if (newIndex < 0) {
                    newIndex = childCount - 1;
                }
                if (newIndex >= childCount) {
                    newIndex = 0;
                }
                if (wraps) {
                    // With wrap on, the loop ends after a full circle, so a list with no visible
                    // child cannot loop forever.
                    if (newIndex == currentIndex) {
                        break;
                    }
                } else if (newIndex != unwrappedIndex) {
                    // Without wrap, running off an end steps back to the last index inside the
                    // list. If that child is hidden, the current index is kept.
                    newIndex = unwrappedIndex - direction;
                    if (needsVisible && ((Actor[]) icon.slots[4])[newIndex].flags[7] == 0) {
                        newIndex = icon.counters[2];
                    }
                    break;
                }
            } while (needsVisible && ((Actor[]) icon.slots[4])[newIndex].flags[7] == 0);
            if (enabled) {
                // ints[2] is resynced to ints[3] before selectIndex receives the new index.
                if (icon.counters[3] != icon.counters[2]) {
                    icon.counters[2] = icon.counters[3];
                }
                CityLogic.selectIndex(newIndex, true, true, false, icon);
            } else {
                icon.counters[2] = newIndex;
            }
        }
    }

    public static Actor buildNode(int key, short variant, int depth, Actor registry) {
        // At most nine child keys are collected per node.
        int[] childKeys = new int[9];
        int childCount = CityLogic.getTileVariants(key, childKeys, variant, registry);
        Actor existing = getChildByIndex(key, registry);
        Actor result = existing;
        // A loaded existing node keeps its resource and child links. Only the reference count and
        // the pending flag are updated below.
        boolean reused = existing != null && CityLogic.isLoaded(existing);
        Actor resource;
        if (!reused) {
            Actor owner = (Actor) registry.slots[0];
            // The key is split up: the masked middle bits give the base id, and the low 15 bits
            // give the registry slot. The sign bit adds a variant-dependent offset and marks the
            // entry's state.
            int baseId = CityLogic.extractBits(key, 1073709056, 15);
            int offset = 0;
            if ((key & Integer.MIN_VALUE) != 0) {
                offset = CityLogic.indexOfShort(variant, (Actor) ((Actor) getRootNode().slots[10]).slots[8]);
            }
            Actor created = new Actor(7);
            created.slots[0] = owner;
            created.flagOne = (short) (baseId + offset);
            resource = created;
            created.counters[5] = childCount;
            created.slots[2] = new Actor[created.counters[5]];
        } else {
            resource = (Actor) existing.slots[0];
        }
        int pendingChildren = 0;
        for (int i = 0; i < childCount; i++) {
            Actor childNode = buildNode(childKeys[i], variant, depth, registry);
            if (!reused) {
                ((Actor[]) resource.slots[2])[i] = (Actor) childNode.slots[0];
            }
            if (childNode.state != 0) {
                pendingChildren++;
            }
        }
        if (!CityLogic.isPending(resource) && !CityLogic.isLoaded(resource)) {
            boolean deferred = registry.state == 0;
            if (CityLogic.flagged) {
                Runtime.getRuntime().gc();
            }
            if (deferred) {
                Vector queue = (Vector) CityLogic.cursor.slots[4];
                // The state is set to 1 before the resource is queued or loaded. In deferred mode
                // (registry.state 0) the loader picks it up later.
                resource.state = 1;
                queue.addElement(resource);
            } else {
                resource.state = 1;
                CityLogic.readObjectGraph(resource);
            }
        }
        if (!reused) {
            int slotIndex = CityLogic.extractBits(key, 32767, 0);
            Actor entry = ((Actor[]) registry.slots[1])[slotIndex];
            if (entry == null) {
                entry = new Actor(55);
                ((Actor[]) registry.slots[1])[slotIndex] = entry;
            }
            entry.slots[0] = resource;
            entry.counters[0] = key;
            setStatus(variant, entry);
            if ((key & Integer.MIN_VALUE) != 0) {
                entry.state = 1;
            }
            result = entry;
        }
        // Every call counts as one more reference, whether the node was reused or built.
        result.counters[1] = result.counters[1] + 1;
        // A node is flagged pending while any child is still pending.
        if (pendingChildren > 0) {
            result.state = 1;
        }
        return result;
    }

    public static void layoutColumns(Actor colState, Segment data, boolean drawShadow) {
        Actor cursor = CityLogic.getAncestor(0, colState);
        Actor hairPanel = CityLogic.getAncestor(1, colState);

        Actor headPanel = CityLogic.getAncestor(0, hairPanel);
        Actor entriesList = CityLogic.getAncestor(1, hairPanel);
        short w = CityLogic.getWidth(colState);
        short fullHeight = CityLogic.getHeight(colState);
        // 20 pixels are reserved from the height. Overflowing content gets 14 more, and the result
        // is rounded down to whole rows.
        int h = fullHeight - 20;
        short panelHeight = CityLogic.getHeight(hairPanel);
        colState.slots[5] = entriesList;
        colState.slots[6] = headPanel;
        removeChild(cursor, colState);
        Actor headEntry = ((Actor[]) colState.slots[4])[0];
        if (headEntry instanceof Actor && isInChain(headEntry.type, (short) 61)) {
            headEntry = ((Actor[]) colState.slots[4])[0];
            CityLogic.attach(cursor, headEntry);
            CityLogic.setSize(w, fullHeight, headEntry);
            setData(data, headEntry);
            short entryHeight = getPathRegister(headEntry);
            int biggest = h / entryHeight;
            if (headEntry.flags[7] > biggest) {
                biggest = (h - 14) / entryHeight;
            }
            h = entryHeight * biggest;
        } else if (headEntry instanceof Actor && isInChain(headEntry.type, (short) 37)) {
            Actor container = ((Actor[]) colState.slots[4])[1];
            short entryCount = CityLogic.countChildren(container);
            CityLogic.setItemCount(entryCount, colState);
            colState.counters[1] = entryCount;
            for (int i = 0; i < entryCount; ++i) {
                ((Actor[]) colState.slots[4])[i] = CityLogic.getAncestor(i, container);
            }
            int itemH = CityLogic.getHeight(CityLogic.getAncestor(0, container));
            h = itemH * (h / itemH);
            // Entries are laid out two per row, so the list needs entryCount / 2 rows. With h 100,
            // rows of 18 and 12 entries: h = 90, the list needs 108, so h = 18 * ((90 - 14) / 18)
            // = 72.
            int biggestCursor = entryCount / 2 * itemH;
            if (biggestCursor > h) {
                h = itemH * ((h - 14) / itemH);
            }
            int y = 0;
            for (int i = 0; i < entryCount; i += 2) {
                Actor rowNode1 = ((Actor[]) colState.slots[4])[i];
                Actor rowNode2 = ((Actor[]) colState.slots[4])[i + 1];
                CityLogic.setPosition(getLeft(rowNode1), (short) y, rowNode1);
                CityLogic.setPosition(getLeft(rowNode2), (short) y, rowNode2);
                y += itemH;
            }
            CityLogic.setSize(w, (short) biggestCursor, container);
            CityLogic.setPosition(getLeft(cursor), getTop(cursor), container);
            CityLogic.attach(cursor, container);
        }
        // The panel is anchored to the bottom edge of the column area.
        CityLogic.setPosition(getLeft(hairPanel), (short) (fullHeight - panelHeight), hairPanel);
        if (drawShadow) {
            CityLogic.setSize(w, (short) h, cursor);
        }
        CityLogic.arrangeChildren(colState);
    }

}
