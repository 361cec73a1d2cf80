import java.util.Vector;

// Game logic helpers: saved-state restore, list selection, scroll clamping,
// camera focusing, cached node loading and column layout.
public final class GameLogic {

    public static void restoreState(Node state, Node sourceState) {
        boolean flag;
        switch (sourceState.type) {
            case 56:
                byte count;
                flag = readByte(state) == 1;
                count = readByte(state);
                byte columns = readByte(state);
                if (flag) {
                    Core.configure(count, columns, sourceState);
                    // The nested state is read here, between the header and the nine flag pairs.
                    // The order must match the stream.
                    restoreState(state, (Node) sourceState.slots[2]);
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
                sourceState.ints[0] = readByte(state);
                return;
            case 73:
                sourceState.ints[0] = Core.readShort(state);
                return;
            case 78:
                if (Core.readBoolean(state)) {
                    for (int i = 0; i < 3; ++i) {
                        ((int[]) sourceState.slots[0])[i] = readInt(state);
                    }
                    sourceState.ints[0] = Core.readShort(state);
                    sourceState.ints[4] = readInt(state);
                    sourceState.ints[3] = readInt(state);
                    sourceState.ints[1] = readByte(state);
                    sourceState.ints[2] = Core.readShort(state);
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
                System.arraycopy(state.slots[0], state.ints[1], resultBuffer, 0, remainingBytes);
                state.ints[1] += remainingBytes;
                sourceState.state = 0;
                return;
            case 35:
                for (int i = 0; i < 9; ++i) {
                    ((boolean[]) sourceState.slots[0])[i] = readByte(state) == 1;
                }
                sourceState.value = readByte(state);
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
                Node idkState = Core.getEntry(2, (Node[]) ((Node) getRoot().slots[10]).slots[3]);
                if (Core.readBoolean(idkState)) {
                    restoreState(idkState, (Node) sourceState.slots[5]);
                }
                if (Core.readBoolean(state)) {
                    restoreState(state, (Node) sourceState.slots[3]);
                }
                return;
            case 171:
                sourceState.value = readByte(state);
                sourceState.state = readByte(state);
                return;
            case 181:
                // Field order must match the stream exactly. The two nested restores consume their
                // bytes before the final byte.
                sourceState.ints[1] = Core.readShort(state);
                sourceState.ints[2] = readByte(state);
                sourceState.ints[0] = readInt(state);
                sourceState.shorts[1] = readByte(state);
                sourceState.shorts[0] = readByte(state);
                Core.readGroup(state, (Group) sourceState.slots[1]);
                Core.readGroup(state, (Group) sourceState.slots[2]);
                restoreState(state, (Node) sourceState.slots[0]);
                restoreState(state, (Node) sourceState.slots[4]);
                sourceState.ints[3] = readByte(state);
                return;
        }

        // Every other type has 24 colour records of three bytes after the count byte, 73 bytes in
        // all. Records past numSelected are still read so the stream stays aligned.
        byte numSelected = readByte(state);
        for (int i = 0; i < 24; ++i) {
            if (i < numSelected) {
                ((int[]) sourceState.slots[0])[i] = Core.packColor(readByte(state), readByte(state), readByte(state), true);
                sourceState.ints[1]++;
            } else {
                for (int j = 0; j < 3; ++j) {
                    readByte(state);
                }
            }
        }
        // This overwrites the count built up in the loop. Both fields end equal to the stored
        // count byte.
        sourceState.ints[1] = sourceState.ints[0] = numSelected;
    }

    public static void setWith(int value, boolean notSelected, Node comp) {
        comp.ints[8] = value;
        Node child = ((Node[]) comp.slots[10])[value];
        Node container = (Node) comp.slots[4];
        Node slot = (Node) getObject(24, container);
        setData(new Descriptor((Descriptor) child.slots[3], 3), slot);
        slot = (Node) getObject(8, container);
        setData(new Descriptor((Descriptor) child.slots[2], 3), slot);

        Node scrollIcon = (Node) getObject(5, container);
        Node previousIcon = (Node) getObject(6, container);
        Node byTypeById = (Node) ((Node) getRoot().slots[10]).slots[13];
        // An enabled icon sits at the front of the list, so each one is removed from index 0
        // before the list is rebuilt.
        if (Core.isEnabled(scrollIcon)) {
            removeItem((Node) comp.slots[11], 0);
        }
        if (Core.isEnabled(previousIcon)) {
            removeItem((Node) comp.slots[11], 0);
        }

        int scrollStatus = 0;
        if (Core.isAvailable(byTypeById) && isAffordable(byTypeById) && hasElements((Descriptor) child.slots[1], byTypeById)) {
            takeNext();
            scrollStatus = -25;
        }
        Core.setStatus((byte) scrollStatus, scrollIcon);
        int previousPosition = 0;
        if (scrollStatus != 0) {
            previousPosition = 1;
            // The scroll icon goes first. The other icon follows it at position 1, or at 0 when
            // the scroll icon is absent.
            Core.insertItem((Node) comp.slots[11], scrollIcon, 0);
        }

        int previousStatus = 0;
        if (Core.isAvailable(byTypeById)) {
            if (isAffordable(byTypeById) && Core.canEvolve((Descriptor) child.slots[1], byTypeById)) {
                takeNext();
                previousStatus = -26;
            } else if (byTypeById.ints[4] == 2) {
                previousStatus = 0;
            } else {
                previousStatus = -21;
            }
        }
        Core.setStatus((byte) previousStatus, previousIcon);
        if (previousStatus != 0) {
            Core.insertItem((Node) comp.slots[11], previousIcon, previousPosition);
        }

        if (((Node) comp.slots[11]).ints[1] > 0) {
            Core.setSelected(0, notSelected, (Node) comp.slots[11]);
            Core.setHighlight(true, false, Core.getChildById(0, (Node) comp.slots[11]));
            if (((Node) comp.slots[11]).ints[1] > 1) {
                Core.setHighlight(false, false, Core.getChildById(1, (Node) comp.slots[11]));
            }
            if (Core.hasSelection((Node) comp.slots[11])) {
                Core.showPreview(Core.getChildById(0, (Node) comp.slots[11]), (Node) comp.slots[9]);
            }
            ((Node) comp.slots[6]).setEnabled(true);
            setActive(Core.isItemEnabled((Node) comp.slots[11], 0), (Node) comp.slots[13]);
        } else {
            Core.setParent(null, (Node) ((Node) comp.slots[9]).slots[2]);
            ((Node) comp.slots[6]).setEnabled(false);
            setActive(false, (Node) comp.slots[13]);
        }
    }

    public static void clampScroll(Node scrollState) {
        Node scrollPanel = Core.getChild(0, (Node) scrollState.slots[5]);
        short[] bounds = Core.getBounds(scrollPanel);
        // work on a copy of the panel bounds
        short[] scrollRect = new short[4];
        scrollRect[0] = bounds[0];
        scrollRect[1] = bounds[1];
        scrollRect[2] = bounds[2];
        scrollRect[3] = bounds[3];
        int panelWidth = Core.getWidth((Node) scrollState.slots[5]);
        int panelHeight = Core.getHeight((Node) scrollState.slots[5]);
        int contentWidth = scrollRect[2];
        // Half the width, rounded up. A width of 7 gives 3 + 1 = 4.
        int centerOffsetX = (scrollRect[2] >> 1) + (scrollRect[2] & 1);
        if (scrollState.shorts[7] != 0) {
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
            boolean xDone = scrollState.ints[0] == 0;
            // Content narrower than the panel hits both checks and ends pinned at 0. Panel 100,
            // content 80, x -10: x becomes 20, then 0.
            if (scrollRect[0] + contentWidth < panelWidth) {
                scrollRect[0] = (short) (panelWidth - contentWidth);
                // An axis counts as finished when its velocity is zero or points into the edge it
                // was clamped against. Scrolling stops only when both axes are finished.
                xDone = xDone || scrollState.ints[0] <= 0;
            }
            if (scrollRect[0] > 0) {
                scrollRect[0] = 0;
                xDone = xDone || scrollState.ints[0] >= 0;
            }
            boolean yDone = scrollState.ints[1] == 0;
            if (scrollRect[1] + contentHeight < panelHeight) {
                scrollRect[1] = (short) (panelHeight - contentHeight);
                yDone = yDone || scrollState.ints[1] <= 0;
            }
            if (scrollRect[1] > 0) {
                scrollRect[1] = 0;
                yDone = yDone || scrollState.ints[1] >= 0;
            }
            if (xDone && yDone) {
                Core.stopScroll(scrollState);
                if (scrollState.type == 141) {
                    scrollPanel = Core.getChild(0, (Node) scrollState.slots[5]);
                    // At the left edge the next scroll is queued leftward. Otherwise it is queued
                    // rightward only while hasMoreContent allows it. Both are scheduled 1000
                    // later.
                    if (getX(scrollPanel) >= 0) {
                        scrollState.ints[2] = 25;
                        scrollState.ints[0] = -1;
                        scrollState.ints[1] = 0;
                        scheduleUpdate(1000, scrollState);
                    } else if (hasMoreContent(scrollState)) {
                        scrollState.ints[2] = 25;
                        scrollState.ints[0] = 1;
                        scrollState.ints[1] = 0;
                        scheduleUpdate(1000, scrollState);
                    }
                }
            }
        }
        scrollPanel = Core.getChild(0, (Node) scrollState.slots[5]);
        Core.setBounds(scrollRect, scrollPanel);
    }

    public static void focusCamera(int x, int y, int mapWidth, boolean savePosition, boolean forceRefresh, boolean hasObject, Camera map) {
        int cursorX = x - (mapWidth - 1);
        int cursorY = y + 1;
        int left = Core.toScreenX(cursorX, cursorY, map);
        int topRow = y - (mapWidth - 1);
        int top = toScreenY(cursorX, topRow, map);
        int nextX = x + 1;
        int right = Core.toScreenX(nextX, topRow, map);
        int bottom = toScreenY(nextX, cursorY, map);
        int mapH = bottom - top;
        int centerX = left + (right - left) / 2;
        // The subtraction happens before the shift, so the whole offset becomes 16.16 fixed point.
        // With centerX 200 in a mode other than 1, (200 - 120) << 16 = 5242880.
        int mapX = centerX - (map.mode != 1 ? 120 : map.anchorX * 240 >> 16) << 16;
        int mapY = 0;
        if (hasObject) {
            mapY = -68;
        }
        mapY += top + mapH / 2;
        mapY -= map.mode != 1 ? getViewHeight(map) / 2 : map.anchorY * getViewHeight(map) >> 16;
        mapY = mapY - (map.mode != 0 ? 23 : 64) << 16;
        if (savePosition) {
            Core.setCameraPosition(mapX, mapY, map);
        }
        // When savePosition has just placed the camera on the target, this comparison succeeds and
        // the camera is stopped instead of moved.
        if (map.x == mapX && map.y == mapY) {
            stopCamera(map);
            return;
        }
        boolean on;
        if (forceRefresh) {
            on = true;
        } else {
            boolean on2;
            if (map.mode != 1) {
                on2 = false;
            } else {
                // In mode 1, the move is skipped when the tile already lies inside the view with a
                // 4 pixel margin on each side (236 = 240 - 4). forceRefresh bypasses this test.
                on2 = right - Core.getCameraX(map) < 236 && left - Core.getCameraX(map) > 4 && bottom - Core.getCameraY(map) < Core.getBottom(map.view) - 4 && top - Core.getCameraY(map) > getY(map.view) + 4;
            }
            on = !on2;
        }
        if (!on) {
            return;
        }
        // The camera only heads halfway to the goal per call. The arithmetic shift rounds a
        // negative odd difference down, e.g. -3 >> 1 = -1 less -1, giving -2.
        map.targetX = map.x + (mapX - map.x >> 1);
        map.targetY = map.y + (mapY - map.y >> 1);
        map.moving = 1;
    }

    public static void moveCursor(int direction, boolean enabled, Node icon) {
        if (icon.type != 128) {
            int targetIndex = -1;
            short[] margin = new short[2];
            Node[] children = (Node[]) icon.slots[4];
            if (direction == 1) {
                for (int i = 0; i < icon.ints[1]; ++i) {
                    Core.measureOffset(margin, children[i], true, (Node) icon.slots[7]);
                    // The search moves forward for the first enabled child past the visible area
                    // on the scroll axis. shorts[7] selects vertical over horizontal.
                    if (((icon.shorts[7] == 0 || margin[1] <= 0) && (icon.shorts[7] != 0 || margin[0] <= 0)) || !Core.isEnabled(children[i])) continue;
                    targetIndex = i;
                    break;
                }
            } else {
                for (int i = icon.ints[1] - 1; i >= 0; --i) {
                    Core.measureOffset(margin, children[i], false, (Node) icon.slots[7]);
                    if (((icon.shorts[7] == 0 || margin[1] >= 0) && (icon.shorts[7] != 0 || margin[0] >= 0)) || !Core.isEnabled(children[i])) continue;
                    targetIndex = i;
                    break;
                }
            }
            if (targetIndex >= 0) {
                short stepMin = icon.shorts[9];
                int areaSize = direction < 0 ? Core.getScrollOffset(icon) : (short) (Core.getContentSize(icon) - (Core.getScrollOffset(icon) + getVisibleSize(icon)));
                // A positive step size scrolls by that step, limited to the space left in that
                // direction.
                if (stepMin > 0) {
                    int distance = stepMin > areaSize ? areaSize : stepMin;
                    int scrollStep = distance * direction;
                    if (icon.shorts[7] != 0) {
                        scrollBy((short) 0, (short) scrollStep, (Node) icon.slots[7]);
                    } else {
                        scrollBy((short) scrollStep, (short) 0, (Node) icon.slots[7]);
                    }
                } else if (children[targetIndex] instanceof Node && isKindOf(((Node) children[targetIndex]).type, (short) 61)) {
                    int spanSize = getItemHeight(children[targetIndex]);
                    if (spanSize > areaSize) {
                        spanSize = areaSize;
                    }
                    scrollBy((short) 0, (short) (direction * spanSize), (Node) icon.slots[7]);
                } else {
                    Core.scrollToChild(children[targetIndex], direction == 1, (Node) icon.slots[7]);
                }
                markDirty(icon);
                postEvent(icon, -111, 0, icon);
            }
        } else {
            int currentIndex = icon.ints[2];
            int newIndex = currentIndex;
            int childCount = icon.ints[1];
            boolean wraps = icon.shorts[10] != 0;
            boolean needsVisible = icon.shorts[11] != 0;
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
                    if (needsVisible && ((Node[]) icon.slots[4])[newIndex].shorts[7] == 0) {
                        newIndex = icon.ints[2];
                    }
                    break;
                }
            } while (needsVisible && ((Node[]) icon.slots[4])[newIndex].shorts[7] == 0);
            if (enabled) {
                // ints[2] is resynced to ints[3] before selectIndex receives the new index.
                if (icon.ints[3] != icon.ints[2]) {
                    icon.ints[2] = icon.ints[3];
                }
                Core.selectIndex(newIndex, true, true, false, icon);
            } else {
                icon.ints[2] = newIndex;
            }
        }
    }

    public static Node buildNode(int key, short variant, int depth, Node registry) {
        // At most nine child keys are collected per node.
        int[] childKeys = new int[9];
        int childCount = Core.collectChildren(key, childKeys, variant, registry);
        Node existing = lookupNode(key, registry);
        Node result = existing;
        // A loaded existing node keeps its resource and child links. Only the reference count and
        // the pending flag are updated below.
        boolean reused = existing != null && Core.isLoaded(existing);
        Node resource;
        if (!reused) {
            Node owner = (Node) registry.slots[0];
            // The key is split up: the masked middle bits give the base id, and the low 15 bits
            // give the registry slot. The sign bit adds a variant-dependent offset and marks the
            // entry's state.
            int baseId = Core.extractBits(key, 1073709056, 15);
            int offset = 0;
            if ((key & Integer.MIN_VALUE) != 0) {
                offset = Core.lookupOffset(variant, (Node) ((Node) getRoot().slots[10]).slots[8]);
            }
            Node created = new Node(7);
            created.slots[0] = owner;
            created.value = (short) (baseId + offset);
            resource = created;
            created.ints[5] = childCount;
            created.slots[2] = new Node[created.ints[5]];
        } else {
            resource = (Node) existing.slots[0];
        }
        int pendingChildren = 0;
        for (int i = 0; i < childCount; i++) {
            Node childNode = buildNode(childKeys[i], variant, depth, registry);
            if (!reused) {
                ((Node[]) resource.slots[2])[i] = (Node) childNode.slots[0];
            }
            if (childNode.state != 0) {
                pendingChildren++;
            }
        }
        if (!Core.isPending(resource) && !Core.isResolved(resource)) {
            boolean deferred = registry.state == 0;
            if (Core.gcBeforeLoad) {
                Runtime.getRuntime().gc();
            }
            if (deferred) {
                Vector queue = (Vector) Core.loader.slots[4];
                // The state is set to 1 before the resource is queued or loaded. In deferred mode
                // (registry.state 0) the loader picks it up later.
                resource.state = 1;
                queue.addElement(resource);
            } else {
                resource.state = 1;
                Core.loadNow(resource);
            }
        }
        if (!reused) {
            int slotIndex = Core.extractBits(key, 32767, 0);
            Node entry = ((Node[]) registry.slots[1])[slotIndex];
            if (entry == null) {
                entry = new Node(55);
                ((Node[]) registry.slots[1])[slotIndex] = entry;
            }
            entry.slots[0] = resource;
            entry.ints[0] = key;
            setVariant(variant, entry);
            if ((key & Integer.MIN_VALUE) != 0) {
                entry.state = 1;
            }
            result = entry;
        }
        // Every call counts as one more reference, whether the node was reused or built.
        result.ints[1] = result.ints[1] + 1;
        // A node is flagged pending while any child is still pending.
        if (pendingChildren > 0) {
            result.state = 1;
        }
        return result;
    }

    public static void layoutColumns(Node colState, Descriptor data, boolean drawShadow) {
        Node cursor = Core.getChild(0, colState);
        Node hairPanel = Core.getChild(1, colState);

        Node headPanel = Core.getChild(0, hairPanel);
        Node entriesList = Core.getChild(1, hairPanel);
        short w = Core.getWidth(colState);
        short fullHeight = Core.getHeight(colState);
        // 20 pixels are reserved from the height. Overflowing content gets 14 more, and the result
        // is rounded down to whole rows.
        int h = fullHeight - 20;
        short panelHeight = Core.getHeight(hairPanel);
        colState.slots[5] = entriesList;
        colState.slots[6] = headPanel;
        bindCursor(cursor, colState);
        Node headEntry = ((Node[]) colState.slots[4])[0];
        if (headEntry instanceof Node && isKindOf(headEntry.type, (short) 61)) {
            headEntry = ((Node[]) colState.slots[4])[0];
            Core.setParent(cursor, headEntry);
            Core.setSize(w, fullHeight, headEntry);
            setData(data, headEntry);
            short entryHeight = getItemHeight(headEntry);
            int biggest = h / entryHeight;
            if (headEntry.shorts[7] > biggest) {
                biggest = (h - 14) / entryHeight;
            }
            h = entryHeight * biggest;
        } else if (headEntry instanceof Node && isKindOf(headEntry.type, (short) 37)) {
            Node container = ((Node[]) colState.slots[4])[1];
            short entryCount = Core.getChildCount(container);
            Core.ensureCapacity(entryCount, colState);
            colState.ints[1] = entryCount;
            for (int i = 0; i < entryCount; ++i) {
                ((Node[]) colState.slots[4])[i] = Core.getChild(i, container);
            }
            int itemH = Core.getHeight(Core.getChild(0, container));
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
                Node rowNode1 = ((Node[]) colState.slots[4])[i];
                Node rowNode2 = ((Node[]) colState.slots[4])[i + 1];
                Core.setPosition(getX(rowNode1), (short) y, rowNode1);
                Core.setPosition(getX(rowNode2), (short) y, rowNode2);
                y += itemH;
            }
            Core.setSize(w, (short) biggestCursor, container);
            Core.setPosition(getX(cursor), getY(cursor), container);
            Core.setParent(cursor, container);
        }
        // The panel is anchored to the bottom edge of the column area.
        Core.setPosition(getX(hairPanel), (short) (fullHeight - panelHeight), hairPanel);
        if (drawShadow) {
            Core.setSize(w, (short) h, cursor);
        }
        Core.relayout(colState);
    }

}
