import javax.microedition.lcdui.Image;

public final class CityLogic {
    public static boolean enabled = true;
    public static Actor currentCity;
    public static simcitymetropolis game;
    public static Object lock;
    public static int[] tileIds;
    public static int[] tileFlags;
    public static short[] shortBuffer;
    public static MainCanvas renderer;
    public static simcitymetropolis mainGame;
    public static Sprite config;
    public static Image backImage;
    public static int counter;

    /**
     * Returns false when the group is empty, the session mode is 6 or the player's lane offset is
     * not positive. When it returns true, a member has been chosen, its actor resolved and steps
     * increased by one.
     */
    public static boolean stepUnit(Group group) {
        boolean ready;
        if (group.count > 0) {
            boolean paused = (byte) CityLogic.getCurrentPlayer().flagOne == 6;
            if (!paused) {
                Actor player = GameLogic.getPlayer();
                if (getLaneOffset(getPlayerIndex(player), player) > 0) {
                    byte kind = group.kind;
                    boolean canStep;
                    if (kind != 2) {
                        if (kind != 0) {
                            // For kinds other than 0 and 2, an active slot 15 is handled and
                            // forces a step even when the group itself cannot be used.
                            if (((Slot[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[10])[15].active) {
                                handleKey(((Slot[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[10])[15]);
                                canStep = true;
                            } else {
                                canStep = canBuildNext(group);
                            }
                        } else if (((Slot[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[10])[2].active) {
                            handleKey(((Slot[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[10])[2]);
                            canStep = true;
                        } else {
                            int elapsed = GameLogic.getElapsed(CityLogic.getCurrentPlayer());
                            int threshold = getLinkedC(getCurrentPlayer()).counters[2];
                            // Kind 0 without the forced slot needs the linked counter to be at
                            // least 3 and more than 3 behind elapsed. With threshold 3, elapsed
                            // must be 7 or more.
                            canStep = canBuildNext(group) && threshold >= 3 && elapsed - threshold > 3;
                        }
                    } else {
                        canStep = canBuildNext(group);
                    }
                    ready = canStep;
                } else {
                    ready = false;
                }
            } else {
                ready = false;
            }
        } else {
            ready = false;
        }
        if (ready) {
            int index;
            if (group.kind != 1) {
                index = randomInRange(0, group.count - 1);
            } else {
                byte category = GameLogic.getCategory((Actor) getLinkedC(getCurrentPlayer()).slots[0]);
                if (category != -1) {
                    // prefer a random member of the player's category
                    int matches = 0;
                    for (int i = 0; i < group.count; i++) {
                        if (group.pool.values[group.members[i]] == category) {
                            matches++;
                        }
                    }
                    if (matches != 0) {
                        int pick = randomInRange(0, matches - 1);
                        // Cannot stay -1 because matches is above zero, so the loop always finds
                        // the pick-th matching member. With 3 matches and pick 1, the second
                        // matching member is chosen.
                        index = -1;
                        for (int i = 0; i < group.count; i++) {
                            if (group.pool.values[group.members[i]] == category) {
                                if (pick == 0) {
                                    index = i;
                                    break;
                                }
                                pick--;
                            }
                        }
                    } else {
                        index = randomInRange(0, group.count - 1);
                    }
                } else {
                    index = randomInRange(0, group.count - 1);
                }
            }
            // The chosen member is moved out of its position and enqueued back on the same group,
            // so the group count is unchanged and the pick becomes current.
            group.unit = GameLogic.enqueue(GameLogic.removeAt(index, group), group);
            Unit unit = group.unit;
            unit.actor = findObject(GameLogic.getUnitCost(unit));
            group.steps++;
        }
        return ready;
    }

    private static void drawTile(Sprite sprite, Cell2 cell, int scrollX, int scrollY, Actor searchCtx) {
        short gridX = cell.x;
        short gridY = cell.y;
        // isometric projection of the grid position
        int screenX = gridX * 8 - gridY * 4 - scrollX;
        // With gridX 2, gridY 1 and no scroll, the tile lands at screen x 12 and y 12.
        int screenY = gridX * 2 + gridY * 8 - scrollY;
        if (isReady(cell)) {
            Actor sprites = (Actor) searchCtx.slots[1];
            byte type = GameLogic.getByteValue(cell);
            Palette palette = (Palette) sprites.slots[3];
            // Types 0-2 keep palette slot 3, and so do 36-38, which never match these ranges.
            if (3 <= type && type <= 6) {
                palette = (Palette) sprites.slots[0];
            }
            if (7 <= type && type <= 13) {
                palette = (Palette) sprites.slots[1];
            }
            if (14 <= type && type <= 27) {
                palette = (Palette) sprites.slots[2];
            }
            if (28 <= type && type <= 35) {
                palette = (Palette) sprites.slots[4];
            }
            // Frame is the type's position inside its range, so type 9 gives frame 2 of palette
            // slot 1.
            int frame = -1;
            if (type >= 0 && type <= 2) {
                frame = type - 0;
            } else if (3 <= type && type <= 6) {
                frame = type - 3;
            } else if (7 <= type && type <= 13) {
                frame = type - 7;
            } else if (14 <= type && type <= 27) {
                frame = type - 14;
            } else if (28 <= type && type <= 35) {
                frame = type - 28;
            } else {
                boolean inLastRange = 28 <= type && type <= 35;
                if (inLastRange || 36 <= type && type <= 38) {
                    frame = type - 36;
                }
            }
            int drawX = screenX - 56;
            int drawY = screenY - 141;
            Actor clip = (Actor) sprites.slots[6];
            int left = drawX + GameLogic.getShortField(frame, palette);
            int top = drawY + getShortFromQ(frame, palette);
            // Each frame takes 8 entries in the frames array, with width at offset 2 and height at
            // offset 3. Frame 2 reads width from index 18 and height from index 19.
            int right = left + palette.frames[(frame << 3) + 2] - 1;
            int bottom = top + palette.frames[(frame << 3) + 3] - 1;
            // draw only when the frame overlaps the clip area
            if (left <= GameLogic.getEndPos(clip) && top <= getEndY(clip) && right >= GameLogic.getLeft(clip) && bottom >= GameLogic.getTop(clip)) {
                palette.drawTo(frame, sprite, (short) drawX, (short) drawY);
                sprite.reset();
            }
            return;
        }
        Actor images = (Actor) searchCtx.slots[0];
        byte type = GameLogic.getByteValue(cell);
        int drawX = screenX - 56;
        int drawY = screenY - 141;
        if (GameLogic.isMultiTile(cell)) {
            int size = GameLogic.getKindCode(cell);
            Palette palette = (Palette) images.slots[0];
            for (int row = 0; row < size; row++) {
                for (int col = 0; col < size; col++) {
                    // Addition binds tighter than the mask, so the frame is (col*7 + row*11) & 3
                    // and always falls in 0-3. Col 1, row 1 gives 18 & 3 = 2.
                    palette.drawTo(col * 7 + row * 11 & 3, sprite, (short) (drawX - (col * 8 - row * 4)), (short) (drawY - (col * 2 + row * 8)));
                }
            }
            sprite.reset();
            return;
        }
        ((Palette[]) images.slots[1])[type].drawTo(0, sprite, (short) drawX, (short) drawY);
        sprite.reset();
    }

    public static void buildInfoPanel(Actor self) {
        Actor items = (Actor) ((Actor) self.slots[3]).slots[0];
        Actor stats = (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[16];
        Segment dash = new Segment(toShortString("-"), 3);
        Segment totalText = new Segment(dash, 3);
        Segment popText = new Segment(dash, 3);
        Segment incomeText = new Segment(dash, 3);
        Segment ratingText = new Segment(dash, 3);
        Segment happinessText = new Segment(dash, 3);
        // sum of the three parts, -1 if any part is missing
        int total = 0;
        for (int i = 0; i < 3; i++) {
            int part = ((int[]) stats.slots[0])[i];
            if (part == -1) {
                total = -1;
                break;
            }
            total += part;
        }
        // Parts are written to items 7, 8 and 9, with a dash standing in for a missing part.
        for (int i = 0; i < 3; i++) {
            int part = ((int[]) stats.slots[0])[i];
            Actor label = (Actor) GameLogic.getObject(7 + i, items);
            if (part != -1) {
                GameLogic.setData(new Segment(part, 3), label);
            } else {
                GameLogic.setData(new Segment(dash, 3), label);
            }
        }
        int pop = stats.counters[0];
        int rating = stats.counters[4];
        int income = stats.counters[3];
        int happiness = stats.counters[1];
        if (total != -1) {
            copyString(new Segment(total, 3), totalText);
        }
        // Population bands 0-25, 26-50, 51-80, 81-120, 121-150, 151-175 and 176-200 map in order
        // to text items 23-29.
        if (pop != -1) {
            int textId = -1;
            if (pop >= 0 && pop <= 25) {
                textId = 23;
            } else if (pop >= 26 && pop <= 50) {
                textId = 24;
            } else if (pop >= 51 && pop <= 80) {
                textId = 25;
            } else if (pop >= 81 && pop <= 120) {
                textId = 26;
            } else if (pop >= 121 && pop <= 150) {
                textId = 27;
            } else if (pop >= 151 && pop <= 175) {
                textId = 28;
            } else if (pop >= 176 && pop <= 200) {
                textId = 29;
            }
            copyString((Segment) GameLogic.getObject(textId, items), popText);
        }
        if (income != -1) {
            copyString(new Segment(income, 3), incomeText);
        }
        if (rating != -1) {
            copyString(new Segment(rating, 3), ratingText);
        }
        if (happiness != -1) {
            int textId = -1;
            // Happiness 0 maps to item 30, 1 to item 31, and 2 or 3 to item 32.
            if (happiness == 0) {
                textId = 30;
            } else if (happiness == 1) {
                textId = 31;
            } else if (happiness == 2 || happiness == 3) {
                textId = 32;
            }
            copyString((Segment) GameLogic.getObject(textId, items), happinessText);
        }
        Actor totalLabel = (Actor) GameLogic.getObject(6, items);
        Actor popLabel = (Actor) GameLogic.getObject(12, items);
        Actor incomeLabel = (Actor) GameLogic.getObject(10, items);
        Actor ratingLabel = (Actor) GameLogic.getObject(11, items);
        Actor happinessLabel = (Actor) GameLogic.getObject(5, items);
        GameLogic.setData(totalText, totalLabel);
        GameLogic.setData(popText, popLabel);
        GameLogic.setData(incomeText, incomeLabel);
        GameLogic.setData(ratingText, ratingLabel);
        GameLogic.setData(happinessText, happinessLabel);
        GameLogic.layoutColumns((Actor) self.slots[8], null, true);
        Actor toggle = (Actor) self.slots[9];
        // The toggle is shown only when the content of slot 8 exceeds its capacity after the
        // layout refresh.
        refreshState(isOverCapacity((Actor) self.slots[8]), toggle);
    }

    /**
     * Model slot 1 holds base values at 0-3 and offsets at 4-7. When the model mode is non-zero,
     * the getter shows base plus offset.
     */
    public static void applyState(int id, boolean doGetter, Actor modelContext, Actor viewContext) {
        short type = viewContext.type;
        if (type != 54) {
            // These view types are neither read nor written.
            if (type != 177 && type != 21 && type != 52 && type != 79 && type != 182) {
                if (type != 60) {
                    transferField(id, doGetter, modelContext, viewContext);
                    return;
                }
                if (id == 7) {
                    if (doGetter) {
                        int[] values = (int[]) viewContext.slots[4];
                        // This loop covers a single value: the base plus, in offset mode, the
                        // offset at index 4.
                        for (int i = 0; i < 1; i++) {
                            values[i] = ((int[]) modelContext.slots[1])[i];
                            if ((byte) modelContext.flagOne != 0) {
                                values[i] += ((int[]) modelContext.slots[1])[4 + i];
                            }
                        }
                        GameLogic.setFrame(values[0], viewContext);
                        return;
                    }
                    int[] values = new int[1];
                    values[0] = viewContext.counters[0];
                    for (int i = 0; i < 1; i++) {
                        ((int[]) modelContext.slots[1])[4 + i] = values[i];
                    }
                } else {
                    transferField(id, doGetter, modelContext, viewContext);
                }
                return;
            }
            return;
        }
        switch (id) {
            case 8: {
                if (doGetter) {
                    int[] source = (int[]) modelContext.slots[1];
                    short[] color = new short[3];
                    if ((byte) modelContext.flagOne != 0) {
                        // The sum is cut to a byte and masked, so each channel ends up in 0-255. A
                        // base of 200 plus an offset of 100 gives 300, which becomes 44.
                        color[0] = (short) ((byte) (source[0] + source[4]) & 0xff);
                        color[1] = (short) ((byte) (source[1] + source[5]) & 0xff);
                        color[2] = (short) ((byte) (source[2] + source[6]) & 0xff);
                    } else {
                        color[0] = (short) ((byte) source[0] & 0xff);
                        color[1] = (short) ((byte) source[1] & 0xff);
                        color[2] = (short) ((byte) source[2] & 0xff);
                    }
                    short[] current = (short[]) viewContext.slots[2];
                    boolean same = current[0] == color[0] && current[1] == color[1] && current[2] == color[2];
                    // Refresh only runs when a channel actually changed.
                    if (!same) {
                        short[] target = (short[]) viewContext.slots[2];
                        target[0] = color[0];
                        target[1] = color[1];
                        target[2] = color[2];
                        refresh(viewContext);
                        return;
                    }
                    break;
                }
                // The setter writes only the offset entries 4-6, never the base entries 0-2.
                short[] colors = (short[]) viewContext.slots[2];
                int[] target = (int[]) modelContext.slots[1];
                target[4] = colors[0];
                target[5] = colors[1];
                target[6] = colors[2];
                return;
            }
            default:
                transferField(id, doGetter, modelContext, viewContext);
                break;
        }
    }

    public static void layoutButtons(Actor ctx) {
        Actor cur = (Actor) ((Actor) ctx.slots[7]).slots[0];
        Actor tickerBtn = (Actor) ctx.slots[12];
        short tickerWidth = GameLogic.makePair(getWidth(tickerBtn), getHeight(tickerBtn))[0];
        // A non-zero flag 7 selects the larger layout: 254 instead of 212 here, 176 instead of 144
        // for the boxes and 220 instead of 178 for the control box.
        int tickerY = ctx.flags[7] != 0 ? 254 : 212;
        setSize(tickerWidth, (short) tickerY, tickerBtn);
        Actor pauseBtn = (Actor) ctx.slots[8];
        Actor pauseRef = (Actor) ctx.slots[8];
        short pauseWidth = GameLogic.makePair(getWidth(pauseRef), getHeight(pauseRef))[0];
        int pauseY = ctx.flags[7] != 0 ? 254 : 212;
        setSize(pauseWidth, (short) pauseY, pauseBtn);
        Actor statusBox = (Actor) ctx.slots[10];
        short statusWidth = GameLogic.makePair(getWidth(statusBox), getHeight(statusBox))[0];
        int statusY = ctx.flags[7] != 0 ? 176 : 144;
        setSize(statusWidth, (short) statusY, statusBox);
        Actor ingameBox = (Actor) GameLogic.getObject(4, cur);
        short ingameWidth = GameLogic.makePair(getWidth(ingameBox), getHeight(ingameBox))[0];
        int ingameY = ctx.flags[7] != 0 ? 176 : 144;
        setSize(ingameWidth, (short) ingameY, ingameBox);
        Actor controlBox = (Actor) GameLogic.getObject(3, cur);
        short left = GameLogic.getLeft(controlBox);
        int controlY = ctx.flags[7] != 0 ? 220 : 178;
        setPosition(left, (short) controlY, controlBox);
        // This runs last and overrides the ticker size set above with the pause button's size at
        // origin 0,0.
        GameLogic.setRect((short) 0, (short) 0, getWidth((Actor) ctx.slots[8]), getHeight((Actor) ctx.slots[8]), tickerBtn);
    }

    public static void updateIcons(Actor ctx) {
        Actor player = getLinkedC(getCurrentPlayer());
        // Icons are only updated while the player's flag 0 reads -1 as a byte.
        if ((byte) player.flags[0] != -1) {
            return;
        }
        Node node = getSelectedNode();
        int icon = 65;
        int label = 55;
        // Slots are checked in a fixed priority: 12, then 14, 11 and 13, then the hovered node,
        // and finally the node kind.
        if (ctx.slots[12] != null) {
            icon = GameLogic.noticeIcon((Controller) ctx.slots[12]);
            label = GameLogic.getFrameIndex((Controller) ctx.slots[12]);
        } else if (ctx.slots[14] != null) {
            icon = GameLogic.noticeIcon((Controller) ctx.slots[14]);
            label = GameLogic.getFrameIndex((Controller) ctx.slots[14]);
        } else if (ctx.slots[11] != null) {
            if (isHovering(node)) {
                icon = 68;
            } else {
                icon = 69;
            }
            label = 59;
        } else if (ctx.slots[13] != null) {
            if (GameLogic.hasKnownTier((Controller) ctx.slots[13])) {
                // Tier 2 controllers show their own icon even without enough resources.
                if (2 == ((Controller) ctx.slots[13]).tier || hasEnoughResources((Actor) ctx.slots[9])) {
                    icon = GameLogic.noticeIcon((Controller) ctx.slots[13]);
                } else {
                    icon = 54;
                }
            } else {
                icon = 54;
            }
            label = 59;
        } else if (isHovering(node)) {
            icon = 62;
            if (ctx.slots[15] != null) {
                label = 59;
            }
        } else if (1 != node.kind && 2 != node.kind) {
            if (ctx.slots[15] != null) {
                icon = 62;
                label = 59;
            }
        } else {
            icon = GameLogic.canBuild(node) ? 67 : 54;
            label = 66;
        }
        // A locked player always gets icon 54, whatever was chosen above.
        if (GameLogic.isLocked(player)) {
            icon = 54;
        }
        // only touch the widgets when a cached value changed
        if (ctx.counters[9] != -59) {
            ctx.counters[9] = -59;
            GameLogic.setOffset(-59, (Actor) ctx.slots[6]);
        }
        if (ctx.counters[10] != icon) {
            ctx.counters[10] = icon;
            GameLogic.setData((Segment) GameLogic.getObject(icon, (Actor) ctx.slots[4]), (Actor) ctx.slots[6]);
        }
        if (ctx.counters[7] != -13) {
            ctx.counters[7] = -13;
            GameLogic.setOffset(-13, (Actor) ctx.slots[5]);
        }
        if (ctx.counters[8] != label) {
            ctx.counters[8] = label;
            GameLogic.setData((Segment) GameLogic.getObject(label, (Actor) ctx.slots[4]), (Actor) ctx.slots[5]);
        }
    }

    private static void transferField(int id, boolean doGetter, Actor modelContext, Actor viewContext) {
        if (doGetter) {
            short first = 0;
            short second = 0;
            if (id == 1 || id == 2 || id == 3) {
                int[] values = (int[]) modelContext.slots[1];
                if ((byte) modelContext.flagOne != 0) {
                    first = (short) (values[0] + values[4]);
                } else {
                    first = (short) values[0];
                }
                int[] values2 = (int[]) modelContext.slots[1];
                if ((byte) modelContext.flagOne != 0) {
                    second = (short) (values2[1] + values2[5]);
                } else {
                    second = (short) values2[1];
                }
            }
            switch (id) {
                case 1:
                    setPosition(first, second, viewContext);
                    return;
                case 2:
                    setSize(first, second, viewContext);
                    return;
                case 3:
                    // resize around the current centre
                    GameLogic.setRect((short) (GameLogic.getLeft(viewContext) + (getWidth(viewContext) >> 1) - (first >> 1)),
                            (short) (GameLogic.getTop(viewContext) + (getHeight(viewContext) >> 1) - (second >> 1)), first, second, viewContext);
                    return;
                case 4: {
                    int[] values = (int[]) modelContext.slots[1];
                    short[] rect;
                    if ((byte) modelContext.flagOne != 0) {
                        rect = GameLogic.normalizeRect((short) (values[0] + values[4]), (short) (values[1] + values[5]), (short) (values[2] + values[6]),
                                (short) (values[3] + values[7]));
                    } else {
                        rect = GameLogic.normalizeRect((short) values[0], (short) values[1], (short) values[2], (short) values[3]);
                    }
                    GameLogic.setRect(rect[0], rect[1], rect[2], rect[3], viewContext);
                    return;
                }
                case 5: {
                    int[] values = (int[]) modelContext.slots[1];
                    int value;
                    if ((byte) modelContext.flagOne != 0) {
                        value = values[0] + values[4];
                    } else {
                        value = values[0];
                    }
                    // Only the lowest bit of the value decides the checked state, so 2 is
                    // unchecked and 3 is checked.
                    boolean checked = (value & 1) != 0;
                    refreshState(checked, viewContext);
                    return;
                }
                default:
                    return;
            }
        }
        switch (id) {
            case 1:
                setRangeBounds(viewContext.flags[0], viewContext.flags[1], modelContext);
                return;
            case 2:
            case 3:
                setRangeBounds(viewContext.flags[2], viewContext.state, modelContext);
                return;
            case 4: {
                short second = viewContext.flags[1];
                short third = viewContext.flags[2];
                int[] values = (int[]) modelContext.slots[1];
                values[4] = viewContext.flags[0];
                values[5] = second;
                values[6] = third;
                values[7] = viewContext.state;
                return;
            }
            case 5: {
                boolean selected = isSelected(viewContext);
                int[] values = (int[]) modelContext.slots[1];
                // The selection is stored as 1 or 0 in the offset entry, leaving the base
                // unchanged.
                values[4] = selected ? 1 : 0;
                return;
            }
            default:
                return;
        }
    }

    public static boolean handleKey2(Actor tpl, int keyDetails, int swipeDir, Actor opaque) {
        // Key -114 rearranges the children and consumes the key.
        if (keyDetails == -114) {
            arrangeChildren(opaque);
            return true;
        }
        // Key -128 switches both arrow widgets on or off but is never consumed.
        if (keyDetails == -128) {
            if (opaque.slots[5] != null) {
                boolean on = swipeDir != 0;
                setFlags(on, false, (Actor) opaque.slots[5]);
                setFlags(on, false, (Actor) opaque.slots[6]);
            }
            return false;
        }
        if (keyDetails == -125) {
            boolean inFirst = opaque.slots[5] != null && GameLogic.containsNode(tpl, (Actor) opaque.slots[5]);
            boolean inSecond = opaque.slots[6] != null && GameLogic.containsNode(tpl, (Actor) opaque.slots[6]);
            // Key -125 inside either arrow with direction 0 or 3 raises event -111, yet still
            // returns false.
            if ((swipeDir == 0 || 3 == swipeDir) && (inFirst || inSecond)) {
                GameLogic.dispatchEvent(opaque, -111, 1, opaque);
            }
        } else if (keyDetails == -121 || keyDetails == -120 || keyDetails == -119) {
            // direction depends on the panel's orientation
            int step = 0;
            // A panel with non-zero flag 7 steps with directions 1 and 2, while other panels use 3
            // and 4.
            if (opaque.flags[7] != 0) {
                if (swipeDir == 1) {
                    step = -1;
                } else if (swipeDir == 2) {
                    step = 1;
                }
            } else if (swipeDir == 3) {
                step = -1;
            } else if (swipeDir == 4) {
                step = 1;
            }
            if (step != 0) {
                // With no children, a directional key is consumed without any effect.
                if (opaque.counters[1] <= 0) {
                    return true;
                }
                if (opaque.slots[5] != null) {
                    Actor arrow;
                    // A forward step highlights the arrow in slot 5 and a backward step the one in
                    // slot 6. The arrow stays visible for every key except -121.
                    if (step == 1) {
                        arrow = (Actor) opaque.slots[5];
                    } else {
                        arrow = (Actor) opaque.slots[6];
                    }
                    GameLogic.updateVisibility(-121 != keyDetails, arrow);
                } else if (-121 == keyDetails) {
                    GameLogic.dispatchEvent(opaque, -111, 1, opaque);
                }
                if (keyDetails == -119) {
                    if (opaque.type != 128) {
                        GameLogic.moveCursor(step, true, opaque);
                    } else {
                        GameLogic.moveCursor(step, true, opaque);
                    }
                }
                return true;
            }
            boolean handled = false;
            if (opaque.type == 128) {
                for (int i = 0; i < opaque.counters[1]; i++) {
                    Actor child = ((Actor[]) opaque.slots[4])[i];
                    // The && binds first, so a child is skipped when its direction byte differs
                    // from swipeDir, or when the child has flag 7 clear while the panel has flag
                    // 11 set. The first child that is not skipped gets selected.
                    if (child.flags[7] == 0 && opaque.flags[11] != 0 || swipeDir != (byte) child.flags[11]) {
                        continue;
                    }
                    selectIndex(i, true, true, true, opaque);
                    GameLogic.updateVisibility(keyDetails != -121, child);
                    handled = true;
                    break;
                }
            }
            if (handled) {
                return true;
            }
        }
        return false;
    }
}
