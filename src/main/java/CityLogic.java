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
    public static byte[] byteBuffer;
    public static short fallbackId;
    public static boolean flagged;
    public static simcitymetropolis mainGame;
    public static Sprite config;
    public static Image backImage;
    public static short[] typeMapping;
    public static Actor cursor;
    public static int counter;

    /**
     * A target of type 4 restores its nested parts, and any other target restores a fixed table of
     * 300 cell records.
     */
    public static void restoreState(Actor input, boolean extended, Actor target) {
        if (target.type != 4) {
            // The stored count decides how many records are real cells. A count above 300 overruns
            // the array.
            target.flagOne = readShortBE(input);
            target.slots[1] = null;
            target.slots[1] = new Cell2[300];

            for (int index = 0; index < ((Cell2[]) target.slots[1]).length; index++) {
                ((Cell2[]) target.slots[1])[index] = null;
            }

            // Cells are built in stored order, so index i matches the i-th record in the stream.
            for (int index = 0; index < target.flagOne; ++index) {
                Cell2 cell = new Cell2(GameLogic.getParentNode(getCurrentPlayer()), (byte) 0, 0, 0, 0);
                GameLogic.readCell(input, extended, cell);
                ((Cell2[]) target.slots[1])[index] = cell;
                if (extended) {
                    byte kind = getCellType(cell);
                    // Kind 0 adds no entry.
                    if (kind != 0) {
                        appendValue(packColor(kind,
                                GameLogic.computeChecksum(cell), (byte) -1, false), getCurrentPlayer());
                    }
                }
            }

            // skip the unused cell records
            for (int index = 0; index < 300 - target.flagOne; ++index) {
                GameLogic.readByte(input);
                GameLogic.readByte(input);
                GameLogic.readByte(input);
                if (extended) {
                    GameLogic.readByte(input);
                    GameLogic.readByte(input);
                }
            }
            return;
        }

        // The reads run in a fixed order: four ints, then slots 6, 3 and 2, then 45 flag bytes. It
        // must match the order in which the data was written.
        for (int index = 0; index < 4; ++index) {
            ((int[]) target.slots[9])[index] = GameLogic.readInt(input);
        }

        GameLogic.restoreState(input, (Actor) target.slots[6]);
        GameLogic.restoreState(input, (Actor) target.slots[3]);
        restoreState(input, extended, (Actor) target.slots[2]);

        // Only a byte equal to 1 reads as true; any other value is false.
        for (int index = 0; index < 45; ++index) {
            ((boolean[]) target.slots[0])[index] = GameLogic.readByte(input) == 1;
        }
    }

    private static void paintSegment(Sprite target, Segment str, short x, short y, int offset, int length, Path path) {
        if (length == 0) {
            return;
        }
        Actor font = path.actor;
        Palette palette = path.palette;
        boolean isFirstChar = true;
        // A negative length means everything from offset to the end of the string.
        int remaining = (length < 0)
                ? GameLogic.lengthOfString(str.shorts) - offset
                : length;
        short previous;
        short current;
        int glyph;

        // Fonts whose first header byte is above 3 carry pair spacing. The loop holds the next
        // character so each pair can be looked up.
        if (((byte[]) font.slots[0])[0] > 3) {
            current = GameLogic.mapChar(str.shorts[offset++], remaining == 1, font);
            while (remaining > 1) {
                previous = current;

                current = GameLogic.mapChar(str.shorts[offset++], remaining == 2, font);
                remaining--;

                // A character that maps to 0 draws nothing and moves x by nothing.
                if (previous == 0) {
                    continue;
                }
                // Glyph 65535 means the font has none. Such a character is skipped, and no pair
                // spacing is added after it.
                if ((glyph = lookupGlyph(previous, font)) != 65535) {
                    x = drawGlyph(palette, target, glyph, x, y, isFirstChar, font);
                    isFirstChar = false;

                    // spacing adjustment for this pair of characters
                    int pairIndex = GameLogic.binarySearch(previous, current, font);
                    if (pairIndex != -1) {
                        x += ((Actor[]) font.slots[1])[pairIndex].flagOne;
                    }
                }
            }

            if (current != 0) {
                if ((glyph = lookupGlyph(current, font)) != 65535) {
                    drawGlyph(palette, target, glyph, x, y, isFirstChar, font);
                }
            }
        } else {
            do {
                // Here continue jumps to the while test, so remaining is still counted down.
                if ((current = GameLogic.mapChar(str.shorts[offset++], remaining == 1, font)) == 0) {
                    continue;
                }

                if (((glyph = lookupGlyph(current, font)) != 65535)) {
                    x = drawGlyph(palette, target, glyph, x, y, isFirstChar, font);
                    isFirstChar = false;
                }
            } while (--remaining != 0);
        }
    }

    public static int measureSpan(Segment str, int offset, int length, boolean flag, Path path) {
        if (length == 0) {
            return 0;
        }

        Actor font = path.actor;
        Palette palette = path.palette;
        int width = 0;
        int remaining = (length < 0) ? GameLogic.lengthOfString(str.shorts) - offset : length;

        if (remaining > 0) {
            boolean isFirstChar = true;
            short last;

            // drop trailing characters that have no glyph
            do {
                last = str.shorts[offset + remaining - 1];
            } while ((last == 255 || last == 10 || lookupGlyph(last, font) == 65535) && --remaining > 0);

            int next = offset + 1;
            short current = str.shorts[offset];
            while (remaining-- > 1) {
                short previous = current;
                current = str.shorts[next++];
                // The last measured character is passed true and all others false, so its width
                // can differ from the advance of a middle character.
                width += GameLogic.getCharWidth(palette, previous, isFirstChar, false, flag, font);
                if (((byte[]) font.slots[0])[0] > 3) {
                    // Pair spacing is looked up on mapped characters, as when painting, so the
                    // measured width matches the drawn one.
                    int pairIndex = GameLogic.binarySearch(GameLogic.mapChar(previous, false, font),
                            GameLogic.mapChar(current, remaining == 1, font), font);
                    if (pairIndex != -1) {
                        width += ((Actor[]) font.slots[1])[pairIndex].flagOne;
                    }
                }

                isFirstChar = false;
            }

            width += GameLogic.getCharWidth(palette, current, isFirstChar, true, flag, font);
        }
        return width;
    }

    /**
     * Indices fall into rows of three. Any index in a row reports whether all three flags of that
     * row are set; for example, group 4 checks flags 3, 4 and 5. Other groups give false.
     */
    public static boolean isGroupReady(int group, Actor actor) {
        switch (group) {
            case 0:
            case 1:
            case 2:
                return ((boolean[]) actor.slots[1])[0] && ((boolean[]) actor.slots[1])[1] && ((boolean[]) actor.slots[1])[2];
            case 3:
            case 4:
            case 5:
                return ((boolean[]) actor.slots[1])[3] && ((boolean[]) actor.slots[1])[4] && ((boolean[]) actor.slots[1])[5];
            case 6:
            case 7:
            case 8:
                return ((boolean[]) actor.slots[1])[6] && ((boolean[]) actor.slots[1])[7] && ((boolean[]) actor.slots[1])[8];
        }
        return false;
    }

    // Draws the actor's children shifted by its offset, clipped to its area when it asks for clipping
    private static void paintClipped(Sprite target, Actor actor) {
        short dx = (short) (actor.flags[0] - actor.flags[5]);
        short dy = (short) (actor.flags[1] - actor.flags[6]);
        shiftPosition(dx, dy, target);
        if (actor.flags[3] != 0) {
            // The current clip is intersected with the actor's area. For example, a clip spanning
            // x 0 to 100 and an actor from 80 with width 40 give left 80 and width 20.
            short clipX = (short) (target.speed - target.angle);
            short clipY = (short) (target.rotation - target.alpha);
            short clipWidth = target.frame;
            short clipHeight = target.scale;
            short left = actor.flags[5];
            short top = actor.flags[6];
            int right = left + actor.flags[2];
            int bottom = top + actor.state;
            if (clipX > left) {
                left = clipX;
            }
            if (clipY > top) {
                top = clipY;
            }
            if (clipX + clipWidth < right) {
                right = clipX + clipWidth;
            }
            if (clipY + clipHeight < bottom) {
                bottom = clipY + clipHeight;
            }
            short width = (short) (right - left);
            short height = (short) (bottom - top);
            // Children are painted only when the overlap is non-empty. The previous clip is then
            // restored.
            if (width > 0 && height > 0) {
                fillDirtyRect(left, top, width, height, target);
                GameLogic.paintChildren(target, actor);
                fillDirtyRect(clipX, clipY, clipWidth, clipHeight, target);
            }
        } else {
            GameLogic.paintChildren(target, actor);
        }

        // The shift is undone, so the target's origin is the same after the call as before it.
        shiftPosition((short) (-dx), (short) (-dy), target);
    }

    public static void refreshLinks(Actor actor) {
        switch (actor.type) {
            case 10:
            case 15:
            case 23:
            case 74:
            case 95:
            case 97:
            case 101:
            case 134:
            case 169:
            case 0:
            case 90:
            case 121:
            case 179:
                // These types inherit the root's current link when they have none, then pass the
                // refresh down one child link.
                if (((Actor) actor.slots[5]) == null) {
                    actor.slots[5] = (Actor) GameLogic.getRootNode().slots[4];
                }

                switch (actor.type) {
                    case 121:
                        refreshLinks(((Actor) actor.slots[10]));
                        break;
                    case 169:
                        refreshLinks(((Actor) actor.slots[19]));
                        break;
                    case 97:
                        // Type 97 follows slot 25 while its counter 1 is positive, and otherwise
                        // slot 33.
                        refreshLinks((((Actor) actor.slots[25]).counters[1] > 0) ? ((Actor) actor.slots[25]) : ((Actor) actor.slots[33]));
                        break;
                    case 10:
                        refreshLinks(((Actor) actor.slots[25]));
                        break;
                    default:
                        refreshLinks((Actor) actor.slots[8]);
                }

                return;
            default:
                Actor root = GameLogic.getRootNode();
                Actor copy = resolveRedirect(actor);

                // The old link must be non-null, because its parent chain is walked below.
                Actor previous = ((Actor) root.slots[4]);
                root.slots[4] = copy;
                int newLength = 0;
                Actor node = copy;

                do {
                    newLength++;
                    node = node.getParent();
                } while (node != null);

                int oldLength = 0;
                node = previous;

                do {
                    oldLength++;
                    node = node.getParent();
                } while (node != null);

                // The difference in chain depth between the new and old link is passed along, with
                // each node counted together with its parents.
                GameLogic.shiftRange(previous, copy, newLength - oldLength);
        }
    }

    public static void placeTile(byte cellKind, int x, int y, boolean flag,
                                 Actor city) {
        byte roll = cellKind;
        if (city.type != 4) {
            placeTile(cellKind, x, y, flag, resolveCity(city));
            return;
        }

        // Kinds 28 to 38 are replaced by a weighted roll, so the requested kind is only a category
        // here.
        if ((28 <= cellKind && cellKind <= 35)
                || (36 <= cellKind && cellKind <= 38)) {
            int rand = randomInRange(0, 99);
            boolean hasData = getTerrainFlag(city) != 0;

            if (hasData) {
                // The thresholds are cumulative. With the terrain flag, 28 and 29 get 8 each, 30
                // gets 4, 31 to 34 get 10 each and 35 gets 40 out of 100.
                if (8 > rand) {
                    roll = 28;
                } else if (16 > rand) {
                    roll = 29;
                } else if (20 > rand) {
                    roll = 30;
                } else if (30 > rand) {
                    roll = 31;
                } else if (40 > rand) {
                    roll = 32;
                } else if (50 > rand) {
                    roll = 33;
                } else if (60 > rand) {
                    roll = 34;
                } else if (100 > rand) {
                    roll = 35;
                } else {
                    roll = 36;
                }
            } else {
                // Without the flag, 36 to 38 get 20 each, 31 to 34 get 5 each and 35 gets 20.
                if (20 > rand) {
                    roll = 36;
                } else if (40 > rand) {
                    roll = 37;
                } else if (60 > rand) {
                    roll = 38;
                } else if (65 > rand) {
                    roll = 31;
                } else if (70 > rand) {
                    roll = 32;
                } else if (75 > rand) {
                    roll = 33;
                } else if (80 > rand) {
                    roll = 34;
                } else if (100 > rand) {
                    roll = 35;
                } else {
                    roll = 36;
                }
            }
        }

        Actor actor = (Actor) city.slots[4];

        // The rolled kind decides the region size: 12 and 13 give 4, 10 and 11 give 3, 8 and 9
        // give 2, and 7 and 30 to 35 give 1.
        if ((7 <= roll && roll <= 13)
                || (30 <= roll && roll <= 35)) {
            int size;
            switch (roll) {
                case 12:
                case 13:
                    size = 4;
                    break;
                case 10:
                case 11:
                    size = 3;
                    break;
                case 8:
                case 9:
                    size = 2;
                    break;
                default:
                    size = 1;
            }

            fillRegion(x, y, size, false, actor);
        }

        placeCell(new Cell2(roll, x, y, 1), city);
    }

    public static int allocateAmount(byte kind, int amount, Actor city) {
        int total = GameLogic.sumEntryCost(kind, city);
        int allocated = 0;
        int remaining = amount;

        if (total > 0 && amount > 0) {
            Actor cursor = GameLogic.selectTarget(kind, city);
            // This is the demand as a percentage of the total. For example, 50 against 200 gives
            // 25.
            int equalShare = (amount * 100) / total;

            // When the amount covers the total, each cell is filled to capacity in cursor order
            // until the amount runs out.
            if (equalShare >= 100) {
                while (isBelowLimit(cursor) && remaining > 0) {
                    Cell2 cell = GameLogic.nextEntry(cursor);
                    int capacity = GameLogic.capacityOf(cell.limit, cell.value);
                    int allocate = remaining;

                    if (capacity < remaining) {
                        allocate = capacity;
                    }

                    allocated += allocate;
                    remaining -= allocate;
                    cell.amount = (short) allocate;
                }
            } else {
                while (isBelowLimit(cursor) && remaining > 0) {
                    Cell2 cell = GameLogic.nextEntry(cursor);
                    // Each cell gets the same percentage of its own capacity, rounded down. For
                    // example, a capacity of 30 at 25% gives 7.
                    int share = (equalShare * GameLogic.capacityOf(cell.limit,
                            cell.value)) / 100;
                    int allocate = remaining;

                    if (share < remaining) {
                        allocate = share;
                    }

                    allocated += allocate;
                    remaining -= allocate;
                    cell.amount = (short) allocate;
                }

                // A second pass from a fresh cursor tops up the room left in each cell, so amounts
                // lost to rounding are handed out.
                cursor = GameLogic.selectTarget(kind, city);
                while (isBelowLimit(cursor) && remaining > 0) {
                    Cell2 cell = GameLogic.nextEntry(cursor);
                    int room = GameLogic.capacityOf(cell.limit, cell.value)
                            - cell.amount;
                    int allocate = remaining;

                    if (room < remaining) {
                        allocate = room;
                    }

                    allocated += allocate;
                    remaining -= allocate;
                    cell.amount = (short) (cell.amount + allocate);
                }
            }
        }
        // The result can be less than the amount when the capacity runs out. It is 0 when the
        // amount or the total is not positive.
        return allocated;
    }

    static {
        byte[] twoTwo = {2, 2, -1};
        byte[] sevens = {7, 7, 7, 7, 7, 7, 7, -1};
        byte[] twoTwoSecond = {2, 2, -1};
        byte[] leadingEnd = {-1, 0};
        byte[] twoTwoThird = {2, 2, -1};
        byte[] twoTwoFourth = {2, 2, -1};
        byte[] threes = {3, 3, 3, -1, 3, 4, 3, 3};
        byte[] oneEnd = {1, -1};
        byte[] twentyOnes = {21, 21, 21, 21, 21, 21, 21, 21, 21, 21,
                21, 21, 21, 21, 27, 21, 21, 21, 21, 21,
                21, -1, 21, 21, 27, 21, 21, 21, 21, 21};
        byte[] leadingEndZeros = {-1, 0, 0, 0};
        byte[] onesAndEights = {1, 8, 1, 8, 1, 0, 8, 0, -1, 8, 8};
        byte[] emptySlots = {-1, -1, -1, -1, -1};
        byteBuffer = emptySlots;
        byte[] leadingEndSecond = {-1, 0};
        byte[] emptyThree = {-1, -1, -1};
        byte[] emptyFour = {-1, -1, -1, -1};
        lock = new Object();
        flagged = true;
        tileIds = new int[8];
        short[] types = {3, 17, 18, 20, 23, 1};
        shortBuffer = types;
        fallbackId = 0;
        counter = 1;
        tileFlags = new int[2];
        short[] mapping = {
                74, -1, 156, -1, -1, 39, 143, -1, 86, -1,
                23, 166, -1, 166, 158, 90, -1, 8, 50, -1,
                75, 177, -1, 90, -1, -1, -1, 158, 166, -1,
                8, -1, -1, -1, 178, -1, -1, 49, -1, -1,
                -1, -1, -1, -1, 161, -1, 178, -1, -1, 177,
                178, 126, 177, -1, 49, -1, -1, 158, -1, -1,
                86, 49, -1, 159, -1, -1, 156, 178, -1, -1,
                -1, 37, -1, -1, 23, 27, 8, 166, -1, 177,
                -1, -1, -1, -1, 106, -1, 49, 158, 50, 159,
                178, -1, -1, 156, 156, 90, -1, 90, -1, -1,
                113, 95, -1, 143, 178, 158, -1, 166, 133, -1,
                -1, -1, -1, 37, 172, -1, -1, -1, -1, 166,
                158, 90, 8, -1, -1, -1, 178, -1, 71, -1,
                -1, -1, 159, 27, 95, -1, -1, 133, -1, 39,
                -1, 126, -1, 27, 156, 166, -1, -1, -1, 158,
                159, -1, -1, -1, -1, -1, -1, 39, -1, 20,
                -1, 166, 39, 106, 36, -1, 20, 37, -1, 23,
                139, -1, 158, -1, -1, -1, -1, -1, 37, 74,
                37, -1, 79, 8, 28};
        typeMapping = mapping;
    }
}
