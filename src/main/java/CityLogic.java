import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import java.io.ByteArrayInputStream;
import java.util.Vector;
import javax.microedition.media.Manager;
import java.io.InputStream;
import javax.microedition.rms.RecordStore;

public final class CityLogic {

    public static boolean enabled = true;
    public static Actor currentCity;
    public static simcitymetropolis game;
    public static Object lock;
    public static int[] tileIds;
    public static int[] lockDepths;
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
    public static int lockTurn;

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
        if (remaining <= 0) {
            return;
        }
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

            // remaining ends at 0 here unless trimming left nothing to measure.
            if (remaining == 0) {
                width += GameLogic.getCharWidth(palette, current, isFirstChar, true, flag, font);
            }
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
        lockTurn = 1;
        lockDepths = new int[2];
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

   private static void loadList(Actor input, Actor list) {
      GameLogic.copyState(input, list);
      // Fields are read in stream order; reordering any of these reads shifts every later value.
      list.slots[5] = (Actor)GameLogic.readValue((byte)13, true, false, input);
      list.slots[6] = (Actor)GameLogic.readValue((byte)13, true, false, input);
      list.slots[7] = (Actor)GameLogic.readValue((byte)11, true, false, input);
      list.flags[7] = (short)(readBoolean(input)?1:0);
      list.flags[8] = (short)(readBoolean(input)?1:0);
      list.counters[1] = GameLogic.readInt(input);
      list.counters[0] = GameLogic.readInt(input);
      list.flags[9] = GameLogic.getYValue(input);
      // Sized by the capacity read just before, but filled with the count read before that, so a
      // stored count above the capacity overflows the array.
      list.slots[4] = new Actor[list.counters[0]];

      for(int index = 0; index < list.counters[1]; ++index) {
         Actor child = (Actor)GameLogic.readValue((byte)-58, true, false, input);
         ((Actor[])list.slots[4])[index] = child;
      }

      arrangeChildren(list);
   }

   public static void arrangeChildren(Actor list) {
      if(list.counters[1] > 0) {
         Actor first = getSourceSlot(list);
         Actor last = findTrack(list);
         Actor content = (Actor)list.slots[7];
         boolean overflows;
         // A nonzero flags[7] makes the list vertical, so only the y offset is changed; otherwise
         // only x is.
         if(list.flags[7] != 0) {
            if(getEndY(last) - GameLogic.getTop(first) > getHeight(content)) {
               overflows = true;
            } else {
               overflows = false;
            }
         } else if(GameLogic.getEndPos(last) - GameLogic.getLeft(first) > getWidth(content)) {
            overflows = true;
         } else {
            overflows = false;
         }

         short offsetX = content.flags[5];
         short offsetY = content.flags[6];
         // With flags[8] set and the content fitting, the content is centred. Example: height 100,
         // first child at 0, track ending at 60 gives -(100 + 0 - 60) / 2 = -20.
         if(list.flags[8] != 0 && !overflows) {
            if(list.flags[7] != 0) {
               offsetY = (short)(-(getHeight(content) + GameLogic.getTop(first) - getEndY(last)) / 2);
            } else {
               offsetX = (short)(-(getWidth(content) + GameLogic.getLeft(first) - GameLogic.getEndPos(last)) / 2);
            }
         } else if(list.flags[7] != 0) {
            // Otherwise the content is aligned to the first child's start, and the other axis
            // keeps its previous offset.
            offsetY = GameLogic.getTop(first);
         } else {
            offsetX = GameLogic.getLeft(first);
         }

         content.flags[5] = offsetX;
         content.flags[6] = offsetY;
         updateBounds(content);
      }

      // Bounds are refreshed even when the list has no children.
      GameLogic.updateBounds2(list);
      GameLogic.updateBounds(list);
   }

   public static void layoutRow(Actor list, int gap, int selectedIndex) {
      Actor content = getAncestor(0, list);
      Actor indicators = getAncestor(1, list);
      Actor upIndicator = getAncestor(0, indicators);
      Actor downIndicator = getAncestor(1, indicators);
      short width = getWidth(list);
      short height = getHeight(list);
      // Row area height is the actor's height less 20.
      int areaHeight = height - 20;
      short indicatorsHeight = getHeight(indicators);
      list.slots[5] = downIndicator;
      list.slots[6] = upIndicator;
      // Children are detached here and relinked to the same parent, one per row, in the loop
      // below.
      GameLogic.removeChild(content, list);
      int count = list.counters[1];
      short rowHeight = getHeight(getChildAt(0, list));
      // Overflow when rows and gaps exceed the area. Example: 5 rows of 20 with gap 4 need 5*20 +
      // 4*4 = 116, over an area of 100.
      if(count * rowHeight + (count - 1) * gap > areaHeight) {
         int pitch = gap + rowHeight;
         // Shrinks to whole rows of pitch (gap + row). Example: (100 - 14) / 24 = 3, so 72.
         areaHeight = (areaHeight - 14) / pitch * pitch;
         setPosition(GameLogic.getLeft(indicators), (short)(height - indicatorsHeight), indicators);
      }

      setSize(width, (short)areaHeight, content);
      int y = 0;

      for(int index = 0; index < count; ++index) {
         Actor child = getChildAt(index, list);
         setPosition((short)0, (short)y, child);
         setParent(content, child);
         y += gap + rowHeight;
      }

      arrangeChildren(list);
      setWith(selectedIndex, false, list);
   }

   public static Actor createOptionItem(int command, Context context) {
      Object item = null;
      Actor products = (Actor)((Actor)GameLogic.getRootNode().slots[10]).slots[13];
      // Unlisted codes and -27/-28 return null; a link that does not open runs -53.
      if(command == -21) {
         item = new Actor(14, 4653198, 20, 21, 0, 9, -45, 14);
      } else if(command != -25 && command != -26) {
         if(command == -22) {
            item = new Actor(15, 5341347, 107);
         } else if(command == -20) {
            // -20 builds the same item as -22.
            item = createOptionItem(-22, context);
         } else if(command == -27) {
            GameLogic.getSharedNode();
            if(!GameLogic.openLink(new Segment(GameLogic.findBuyUriEntry((Segment)products.slots[0]), 3), true, GameLogic.getSharedNode())) {
               runCommand(-53, context);
            }
         } else if(command == -28) {
            GameLogic.getSharedNode();
            if(!GameLogic.openLink(new Segment(prefixName((Segment)products.slots[0]), 3), true, GameLogic.getSharedNode())) {
               runCommand(-53, context);
            }
         }
      } else {
         // -25 produces an item whose action is -27, and -26 one whose action is -28.
         int action = -27;
         if(command == -26) {
            action = -28;
         }

         item = new Actor(16, 4685967, action, -45, 18, 28);
      }

      return (Actor)item;
   }

   public static int resolveKeyCode(Marker marker) {
      int code;
      switch(marker.level) {
      case 0:
         Actor target = GameLogic.getCurrentTarget();
         byte flag = marker.flag;
         // The node's flag 24 is checked before flag 25, so when both match, 31 wins.
         if(GameLogic.getStat(24, target) == flag) {
            code = 31;
         } else if(GameLogic.getStat(25, target) == flag) {
            code = 32;
         } else {
            code = -1;
         }
         break;
      case 1:
      case 2:
      case 7:
      case 11:
      case 12:
      case 13:
      case 14:
      case 16:
      case 18:
      case 19:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 27:
      case 28:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      default:
         // Every level not handled below yields -1.
         code = -1;
         break;
      case 3:
         code = 3;
         break;
      case 4:
         Actor player = getCurrentPlayer();
         // The byte cast makes stored values above 127 come out negative.
         code = (byte)((Actor)getLinkedC(player).slots[0]).flagOne;
         break;
      case 5:
         int notEmpty;
         if(GameLogic.isEmptyState(GameLogic.getCurrentTarget())) {
            notEmpty = 0;
         } else {
            notEmpty = 1;
         }

         code = notEmpty;
         break;
      case 8:
         code = 4;
         break;
      case 9:
         code = 1;
         break;
      case 10:
         code = 33;
         break;
      case 15:
         code = 1;
         break;
      case 17:
         code = 2;
         break;
      case 20:
         code = 34;
         break;
      case 26:
         code = computeBaseCost(getSelectedUnit());
         break;
      case 29:
         code = computeBaseCost(GameLogic.getCurrentUnit());
      }

      return code;
   }

   private static byte toCategoryIndex(int code) {
      // 40 means no category matched.
      byte category = 40;
      // 193..195 and 203..205 both map to categories 0..2.
      if(193 <= code && code <= 195) {
         category = (byte)(0 + (code - 193));
      } else if(97 == code) {
         category = 3;
      } else if(95 == code) {
         category = 5;
      } else if(100 == code) {
         category = 6;
      } else if(98 == code) {
         category = 4;
      } else if(196 <= code && code <= 202) {
         // 196..202 map to 7..13, for example 199 to 10.
         category = (byte)(7 + (code - 196));
      } else if(code == 2 || code == 10 || code == 30 || code == 35) {
         category = 17;
      } else if(code == 0 || code == 4 || code == 28 || code == 34) {
         category = 14;
      } else if(code == 3 || code == 7 || code == 31 || code == 33) {
         category = 16;
      } else if(code == 1 || code == 9 || code == 29 || code == 32) {
         category = 15;
      } else if(36 <= code && code <= 39) {
         category = (byte)(20 + (code - 36));
      } else if(40 <= code && code <= 41) {
         category = (byte)(18 + (code - 40));
      } else if(42 <= code && code <= 45) {
         category = (byte)(24 + (code - 42));
      } else if(203 <= code && code <= 205) {
         category = (byte)(0 + (code - 203));
      }

      return category;
   }

   public static void adjustPosition(int dx, int dy, Actor actor) {
      // Actors of any type but 51 scroll by the given deltas directly.
      if(actor.type != 51) {
         GameLogic.setTarget((short)(getFirstS0(actor) + dx), actor);
         scrollBy((short)(getBaseY(actor) + dy), actor);
      } else if(isOverCapacity((Actor)actor.slots[6])) {
         short top = GameLogic.getTop((Actor)actor.slots[6]);
         // Scrolling applies only while the top stays above the room left in the parent; past that
         // the state machine takes over.
         if(top < getHeight(getAncestor(0, (Actor)actor.slots[5])) - getHeight((Actor)actor.slots[5])) {
            Actor list = (Actor)actor.slots[6];
            dy = top - dy;
            short offsetX = 0;
            dx = 0;
            // Only one axis gets the new offset; the other is set to zero.
            if(list.flags[7] != 0) {
               dx = dy;
            } else {
               offsetX = (short)dy;
            }

            Actor content = (Actor)list.slots[7];
            content.flags[5] = offsetX;
            content.flags[6] = (short)dx;
            updateBounds(content);
         } else {
            updateStateMachine(actor);
         }
      }

   }

   public static void computeOffset(short[] offset, Actor child, boolean forward, Actor view) {
      int var4 = 0;
      int var5 = 0;
      int var6 = 0;
      int var7 = 0;

      Actor ancestor;
      // Sums each ancestor's position less its scroll offset, stopping at view.
      for(ancestor = child.getParent(); ancestor != null && ancestor != view; ancestor = ancestor.getParent()) {
         var4 += GameLogic.getLeft(ancestor) - ancestor.flags[5];
         var5 += GameLogic.getTop(ancestor) - ancestor.flags[6];
      }

      // When view is not an ancestor of child, the result is (0, 0).
      if(ancestor == null) {
         offset[0] = 0;
         offset[1] = 0;
      } else {
         int left = var4 + GameLogic.getLeft(child) - view.flags[5];
         int top = var5 + GameLogic.getTop(child) - view.flags[6];
         int right = left + getWidth(child) - view.flags[2];
         var4 = top + getHeight(child) - view.state;
         boolean wider;
         // A child larger than the view is aligned to its far edge when forward is true, otherwise to
         // its near edge.
         if(getWidth(child) > view.flags[2]) {
            wider = true;
         } else {
            wider = false;
         }

         boolean taller;
         if(getHeight(child) > view.state) {
            taller = true;
         } else {
            taller = false;
         }

         // var7 is still zero here and is also the vertical default below.
         var5 = var7;
         if(wider) {
            if(forward) {
               var5 = right;
            } else {
               var5 = left;
            }
         } else {
            // A child that fits scrolls only as far as needed: negative when it starts before the
            // view, positive when it ends past it, zero when fully inside. Example: view width
            // 100, child at 90 with width 30 gives 90 + 30 - 100 = 20.
            if(left < 0) {
               var6 = left;
            }

            var5 = var6;
            if(right > 0) {
               var5 = right;
            }
         }

         if(taller) {
            if(forward) {
               var6 = var4;
            } else {
               var6 = top;
            }
         } else {
            if(top < 0) {
               var7 = top;
            }

            var6 = var7;
            if(var4 > 0) {
               var6 = var4;
            }
         }

         // Results are truncated to short.
         offset[0] = (short)var5;
         offset[1] = (short)var6;
      }
   }

   public static void setDirection(byte direction, Actor actor) {
      actor.flags[1] = direction;
      // Directions 3, 4 and 5 reset their own entry in slots[8], so that array needs at least six
      // entries.
      if(direction == 5 || direction == 3 || direction == 4) {
         ((int[])actor.slots[8])[(byte)actor.flags[1]] = 0;
      }

      ((Actor)actor.slots[0]).counters[1] = 0;
      Node node = getSelectedNode();
      Cell2 cell = node.cell;
      boolean special;
      if((byte)actor.flags[1] == 3) {
         special = true;
      } else {
         special = false;
      }

      boolean var3;
      if((byte)actor.flags[1] == 4) {
         var3 = true;
      } else {
         var3 = false;
      }

      boolean useCell;
      // Cell data is used only in mode 2; otherwise 46 and coordinates (-1, -1) are passed.
      if(2 == node.mode) {
         useCell = true;
      } else {
         useCell = false;
      }

      byte cellValue;
      if(useCell) {
         cellValue = GameLogic.getByteValue(cell);
      } else {
         cellValue = 46;
      }

      short x;
      if(useCell) {
         x = cell.x;
      } else {
         x = -1;
      }

      short y;
      if(useCell) {
         y = cell.y;
      } else {
         y = -1;
      }

      placeEntries((Actor)actor.slots[0], (byte)actor.flags[1], special, var3, useCell, cellValue, x, y, actor);
   }

   // Values of 10000 and more are shortened to thousands with a suffix character
   public static Segment formatNumber(int value) {
      Segment text = new Segment(3);
      byte suffix;
      byte separator;
      // Picks the suffix character and separator character from the state of this root entry.
      switch(((Actor)((Actor)GameLogic.getRootNode().slots[10]).slots[8]).state) {
      case 5:
         separator = 44;
         suffix = 84;
         break;
      case 6:
      case 7:
      case 8:
      case 10:
      case 12:
      default:
         separator = 46;
         suffix = 75;
         break;
      case 9:
      case 11:
         suffix = 75;
         separator = 44;
      }

      int magnitude;
      if(value < 0) {
         magnitude = -value;
      } else {
         magnitude = value;
      }

      int absolute;
      if(magnitude < 10000) {
         copyChain(new Segment(value, 3), text);
      } else {
         if(value < 0) {
            absolute = -value;
         } else {
            absolute = value;
         }

         // Below 100000 one more digit is shown after the separator, only when the remainder
         // renders as exactly three characters. Example: 12345 gives 12, separator, 3, suffix;
         // 12045 gives 12 and the suffix.
         if(absolute < 100000) {
            copyChain(new Segment(value / 1000, 3), text);
            Segment remainder = new Segment(value % 1000, 3);
            if(GameLogic.lengthOfString(remainder.shorts) == 3) {
               copyChain(GameLogic.createFromShort((short)separator), text);
               copyChain(GameLogic.createFromShort(remainder.shorts[0]), text);
            }

            copyChain(GameLogic.createFromShort((short)suffix), text);
         } else {
            // At 100000 and above only whole thousands are shown.
            copyChain(new Segment(value / 1000, 3), text);
            copyChain(GameLogic.createFromShort((short)suffix), text);
         }
      }

      return text;
   }

   /**
    * Writes up to six entries into childKeys and returns how many; childKeys must hold at least six.
    * Unlisted codes return 0.
    */
   public static int getTileVariants(int key, int[] childKeys, short variant, Actor registry) {
      byte count = 0;
      switch(key) {
      case 65538:
         count = 1;
         childKeys[0] = 98307;
         break;
      case 196614:
      case 229383:
         count = 1;
         childKeys[0] = 163845;
         break;
      case 262152:
      case 294921:
      case 327690:
         count = 1;
         childKeys[0] = 229383;
         break;
      case 458766:
         count = 1;
         childKeys[0] = 425997;
         break;
      case 589842:
      case 622611:
      case 655380:
         count = 1;
         childKeys[0] = 458766;
         break;
      case 2490444:
      case 2523213:
      case 2555982:
         childKeys[0] = 2588751;
         childKeys[1] = 2621520;
         childKeys[2] = 2654289;
         count = 4;
         childKeys[3] = 2687058;
         break;
      case 2818134:
         count = 1;
         // Only this case reads registry.
         childKeys[0] = registry.counters[0];
         break;
      case 4391046:
      case 4489353:
         childKeys[0] = 7241949;
         childKeys[1] = -2139651932;
         childKeys[2] = -2139324250;
         count = 4;
         childKeys[3] = 65538;
         break;
      case 4423815:
      case 4554891:
      case 4587660:
      case 4620429:
      case 4653198:
      case 4685967:
      case 4817043:
      case 4849812:
      case 5210271:
      case 5341347:
         childKeys[0] = 7241949;
         childKeys[1] = -2139651932;
         childKeys[2] = -2139324250;
         count = 4;
         childKeys[3] = 65538;
         break;
      case 4456584:
         childKeys[0] = 7241949;
         count = 2;
         childKeys[1] = 65538;
         break;
      case 4522122:
         childKeys[0] = 7241949;
         childKeys[1] = -2139651932;
         childKeys[2] = -2139324250;
         childKeys[3] = 65538;
         count = 5;
         childKeys[4] = 2162754;
         break;
      case 4718736:
      case 4751505:
      case 5177502:
         childKeys[0] = 7241949;
         childKeys[1] = -2139651932;
         childKeys[2] = -2139488091;
         childKeys[3] = 5013657;
         childKeys[4] = 1835064;
         count = 6;
         childKeys[5] = 2162754;
         break;
      case 4882581:
      case 4915350:
      case 4948119:
      case 4980888:
      case 5111964:
      case 5144733:
         childKeys[0] = 7241949;
         childKeys[1] = -2139488091;
         childKeys[2] = 5013657;
         count = 4;
         childKeys[3] = 1835064;
         break;
      case 5013657:
         childKeys[0] = 98307;
         count = 2;
         childKeys[1] = 2162754;
         break;
      case 5079195:
         childKeys[0] = 7241949;
         childKeys[1] = -2139324250;
         count = 3;
         childKeys[2] = 5013657;
         break;
      case 5243040:
      case 5275809:
      case 5308578:
         count = 1;
         childKeys[0] = 7241949;
         break;
      case 7241949:
         int[] keys = childKeys;
         count = 1;
         int childKey = 360459;
         // variant of 20 selects the other variant.
         if(variant == 20) {
            childKey = 393228;
         }

         keys[0] = childKey;
         break;
      case -2139488091:
      case -2139324250:
         count = 1;
         childKeys[0] = -2139651932;
      }

      return count;
   }

   public static void initialize(Actor actor) {
      GameLogic.resetPriority(actor);
      actor.flags[4] = -1;
      actor.slots[7] = new short[26];
      actor.counters[1] = 0;
      actor.flags[9] = 1;
      actor.flags[10] = 0;
      actor.slots[8] = new short[2];
      actor.slots[6] = new Actor(52);
      // The shared cursor points at this actor, and slots[4] refers back to the actor itself.
      cursor.slots[0] = actor;
      actor.slots[4] = actor;
      GameLogic.setRect(config.bounds[0], config.bounds[1], config.bounds[2], config.bounds[3], actor);
      GameLogic.setOverride(22, 6, actor);
      GameLogic.setOverride(23, 6, actor);
      GameLogic.setOverride(20, 5, actor);
      GameLogic.setOverride(24, 5, actor);
      GameLogic.setOverride(25, 6, actor);
   }

   public static void ensureLoaded(Actor meta) {
      // Loads once; later calls do nothing while slots[0] is set.
      if((Actor)meta.slots[0] == null) {
         meta.slots[0] = new Actor((Segment)meta.slots[1], 84);
         Actor reader = new Actor(7);
         reader.slots[1] = (Actor)meta.slots[0];
         // The first two ints are read and discarded.
         GameLogic.readInt(reader);
         GameLogic.readInt(reader);
         short count = GameLogic.getYValue(reader);
         // One entry more than the count, so the last entry stays 0.
         meta.slots[2] = new int[count + 1];

         for(int i = 0; i < count; ++i) {
            int offset = GameLogic.readInt(reader);
            ((int[])meta.slots[2])[i] = offset;
         }
      }

   }

   public static boolean updateTarget(int key, Actor actor) {
      // The key is mixed before being compared with level ids.
      key = GameLogic.mixBits(1376298, key);
      // The target is replaced only when missing or for a different level. A registry entry keeps
      // the key it was built for in counters[0].
      if((Actor)actor.slots[15] == null || key != ((Actor)actor.slots[15]).counters[0]) {
         if((Actor)actor.slots[15] != null) {
            // The linked child is unlinked before the old target is released.
            if((Actor)actor.slots[19] != null) {
               setParent((Actor)null, (Actor)actor.slots[19]);
               actor.slots[19] = null;
            }

            GameLogic.updateChildren((Actor)actor.slots[15]);
            actor.slots[15] = null;
         }

         Actor target = findObject(key);
         actor.slots[15] = target;
      }

      // Returns true only when the target is powered, and relinks its first object under slots[21]
      // on each such call.
      if(isPowered((Actor)actor.slots[15])) {
         Actor child = (Actor)GameLogic.getObject(0, (Actor)((Actor)actor.slots[15]).slots[0]);
         actor.slots[19] = child;
         setParent((Actor)actor.slots[21], (Actor)actor.slots[19]);
         return true;
      } else {
         return false;
      }
   }

   public static void insertBytes(Segment text, short placeholder, int var2) {
      // placeholder must occur in text; the index is used unchecked.
      int position = GameLogic.indexOfShort(placeholder, 0, text);
      Segment digits = new Segment(var2, 3);
      var2 = GameLogic.lengthOfString(digits.shorts);
      if(var2 < 1) {
         for(int i = 0; i < var2; ++i) {
            text.shorts[position + i] = digits.shorts[i];
         }

         copyCString(position + var2, 1 - var2, text);
      } else {
         int i;
         for(i = 0; i < 1; ++i) {
            text.shorts[position + i] = digits.shorts[i];
         }

         for(i = 1; i < var2; ++i) {
            insertChar(position + i, digits.shorts[i], text);
         }
      }

   }

   public static void insertChild(Actor list, Actor row, int index) {
      refreshState(true, row);
      // The array in slots[4] must have room for count + 1 entries, and index must lie in 0..count.
      int i = list.counters[1];
      list.counters[1] = i + 1;
      short height = getHeight(row);

      // Shifts from the end down so no entry is overwritten before it is moved; every row is
      // placed at row's height times its index.
      for(; i > index; --i) {
         ((Actor[])list.slots[4])[i] = ((Actor[])list.slots[4])[i - 1];
         setPosition((short)0, (short)(height * i), ((Actor[])list.slots[4])[i]);
      }

      ((Actor[])list.slots[4])[index] = row;
      setPosition((short)0, (short)(index * height), row);
      GameLogic.updateBounds2(list);
      GameLogic.updateBounds(list);
   }

   public static void setupLayout(Segment title, Segment text, Actor panel) {
      GameLogic.clearPanels(panel);
      // Null texts become empty segments.
      if(title != null) {
         title = new Segment(title, 3);
      } else {
         title = new Segment(3);
      }

      GameLogic.setData(title, (Actor)panel.slots[16]);
      updateBounds((Actor)panel.slots[16]);
      Actor var3 = (Actor)panel.slots[16];
      int width = searchText(title, (Path)((Actor)panel.slots[16]).slots[3]);
      short height = getHeight((Actor)panel.slots[16]);
      setSize((short)width, height, var3);
      var3 = new Actor(true);
      panel.slots[17] = var3;
      var3 = ((Actor)panel.slots[16]).getParent();
      width = getWidth((Actor)panel.slots[16]);
      Actor ticker = (Actor)panel.slots[17];
      Actor parent;
      // The new child is attached to the header's parent only when the header is wider than it;
      // otherwise it gets no parent.
      if(width > getWidth(var3)) {
         parent = var3;
      } else {
         parent = null;
      }

      setParent(parent, ticker);
      if(text != null) {
         text = new Segment(text, 3);
      } else {
         text = new Segment(3);
      }

      GameLogic.setData(text, (Actor)panel.slots[15]);
   }

   private static void clearChildren(Actor actor) {
      short type = actor.type;
      // Type 100 delegates to slots[10]; type 35 ends the recursion through slots[2].
      if(type != 100) {
         if(type != 35) {
            GameLogic.refreshChildren(((Actor[])actor.slots[3])[0]);
            clearChildren((Actor)actor.slots[2]);
            actor.slots[16] = null;
            actor.slots[16] = new Actor(78);
            GameLogic.clearCounters(false, (Actor)actor.slots[17]);
            actor.slots[5] = null;
            actor.slots[5] = new Actor((Actor)actor.slots[17], 149);
         } else {
            for(int i = 0; i < ((boolean[])actor.slots[0]).length; ++i) {
               ((boolean[])actor.slots[0])[i] = false;
            }

            actor.state = 0;
            // A cleared type 35 actor starts with state 0 and flagOne 10.
            actor.flagOne = 10;
         }
      } else {
         clearChildren((Actor)actor.slots[10]);
      }

   }

   public static boolean handleStateTransition(int code, int currentTime, Controller controller) {
      Actor busyPanel = (Actor)((Actor)GameLogic.getRootNode().slots[10]).slots[6];
      Actor model = controller.model;
      int retries;
      if(controller.phase == 0) {
         controller.reset();
         if(!controller.isReady()) {
            refreshState(true, busyPanel);
            controller.release();
         }
      } else if(1 == controller.phase && controller.isReady()) {
         if(1 == controller.phase) {
            controller.update();
            controller.start();
            refreshState(true, model);
            refreshState(false, busyPanel);
            controller.release();
            controller.phase = 2;
         }

         if(2 == controller.phase) {
            updateWidgetState(true, controller);
            controller.phase = 3;
         }
      } else if(4 == controller.phase) {
         retries = controller.retries;
         // Only retries of 0 or 1 finish phase 4; the retry count is reset to 3 for the next run.
         if(retries == 0 || retries == 1) {
            updateWidgetState(false, controller);
            controller.phase = 5;
            controller.retries = 3;
            if(retries == 0) {
               // Types 3 and 6 finish without queuing anything.
               switch(controller.type2) {
               case 0:
               case 1:
               case 2:
               case 4:
               case 5:
               case 7:
                  handleAction((byte)6, controller.parent);
               case 3:
               case 6:
               default:
                  break;
               }
            } else if(retries == 1) {
               switch(controller.type2) {
               case 0:
               case 1:
               case 2:
               case 4:
               case 5:
               case 7:
                  runCommand(-13, (Context)((Actor)GameLogic.getRootNode().slots[10]).slots[11]);
               case 3:
               case 6:
               default:
                  break;
               }
            }
         }
      } else {
         ((Actor)controller).tick(code, currentTime);
      }

      // Always returns true.
      return true;
   }

   // Maps a locale string to a language index, 1 when none matches
   public static short detectLanguage(Segment locale) {
      // Strings shorter than two characters return the default 1.
      if(GameLogic.lengthOfString(locale.shorts) < 2) {
         return 1;
      } else {
         GameLogic.toLowerCase(locale);
         byte[] separators = new byte[]{(byte)32, (byte)95, (byte)45};

         // Processes space, underscore and hyphen, each only at its first occurrence.
         for(int i = 0; i < 3; ++i) {
            int index = GameLogic.indexOfShort((short)separators[i], 0, locale);
            if(index != -1) {
               copyCString(index, 1, locale);
            }
         }

         // "menu" is matched against the whole string, before it is trimmed.
         if(segmentsEqual(toShortString("menu"), locale)) {
            return 2;
         } else {
            copyString(substringFrom(0, 2, locale), locale);
            // Codes are checked in this order and the first match wins.
            if(segmentsEqual(toShortString("cs"), locale)) {
               return 3;
            } else if(segmentsEqual(toShortString("en"), locale)) {
               return 6;
            } else if(segmentsEqual(toShortString("pl"), locale)) {
               return 17;
            } else if(segmentsEqual(toShortString("pt"), locale)) {
               return 18;
            } else if(segmentsEqual(toShortString("ru"), locale)) {
               return 20;
            } else {
               return (short)(segmentsEqual(toShortString("tr"), locale)?23:1);
            }
         }
      }
   }


    public static void processCell(Cell2 cell2, Actor actor) {
        short x = cell2.x;
        short y = cell2.y;
        int size = GameLogic.getKindCode(cell2);
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                // The footprint runs from (x, y) toward smaller coordinates, size cells in each
                // direction.
                int x1 = x - i;
                int y1 = y - j;
                Cell2 cell21 = findHit(x1, y1, actor);
                if (cell21 == null) {
                    continue;
                }
                if (isFlagged(cell21)) {
                    hitAt(x1, y1, GameLogic.getKindCode(cell21), actor);
                } else {
                    if (GameLogic.isNotFlagged(cell21))
                        removeEntry(cell21, (Actor) actor.slots[2]);
                    GameLogic.removeNode(cell21, (Actor) actor.slots[8]);
                }
            }
        }
        // Only after the overlapped cells are cleared is this cell added, so it never gets removed
        // again by its own loop.
        GameLogic.insertSorted(cell2, (Actor) actor.slots[8]);
        if (GameLogic.isNotFlagged(cell2) && GameLogic.isActiveCell(cell2))
            GameLogic.insertSorted(cell2, (Actor) actor.slots[7]);
        ((Actor) actor.slots[4]).flagOne = 1;
    }

    public static void updateBounds(Actor actor) {
        Sprite target = config;
        short x = GameLogic.getLeft(actor);
        short y = GameLogic.getTop(actor);
        short w = getWidth(actor);
        short h = getHeight(actor);

        Actor parent = actor.getParent();
        if (parent == null) {
            if (actor == GameLogic.getRootNode()) {
                mergeDirtyRect(x, y, w, h, target);
            }
            return;
        }
        for (; parent != null; parent = parent.getParent()) {
            if (!CityLogic.isSelected(parent))
                return;
            short parentX = GameLogic.getLeft(parent);
            short parentY = GameLogic.getTop(parent);
            short parentWidth = getWidth(parent);
            short parentHeight = getHeight(parent);
            // Converts into the parent's coordinate space: add the parent's position and subtract
            // its offset in flags[5] and flags[6].
            x = (short) (x + GameLogic.getLeft(parent) - parent.flags[5]);
            y = (short) (y + GameLogic.getTop(parent) - parent.flags[6]);
            // parentX and parentY are the parent's own position, which is the space x and y were just moved
            // into, so the clip compares like with like.
            if (parent.flags[3] != 0) {
                // clip to the parent's rectangle
                int parentRight = parentX + parentWidth;
                int right = x + w;
                int parentBottom = parentY + parentHeight;
                int bottom = y + h;
                if (parentX > x)
                    x = parentX;
                if (parentY > y)
                    y = parentY;
                if (parentRight < right)
                    right = parentRight;
                if (parentBottom < bottom)
                    bottom = parentBottom;
                w = (short) (right - x);
                h = (short) (bottom - y);
                // A rectangle clipped away entirely is never passed on.
                if (w <= 0)
                    return;
                if (h <= 0)
                    return;
            }
            actor = parent;
        }
        // Bounds are set only when the walk reaches the active screen. An unselected ancestor or
        // an empty clip ends the walk without any update.
        if (GameLogic.getRootNode() == actor)
            mergeDirtyRect(x, y, w, h, target);
    }

    public static void stopPlayer(Actor actor) {
        if (actor.type != 163) {
            if ((Player) actor.slots[2] == null)
                return;
            GameLogic.acquireLock();
            unbindPlayer(actor, (Actor) getCanvas().slots[0]);
            // Exceptions from close are ignored. The slot is cleared afterwards, so a repeated
            // call stops at the null check.
            try {
                ((Player) actor.slots[2]).close();
            } catch (Exception e) {
            }
            actor.slots[2] = null;

            decrementCounter();
            return;
        }
        // With a nonzero state, the record length is computed and the buffer written before both
        // references are dropped.
        if ((byte) actor.state != 0) {
            int i = (int) readRecordValue((byte[]) actor.slots[0], GameLogic.getConstantFour(), actor.counters[2] - GameLogic.getConstantFour());
            actor.counters[1] = 0;
            GameLogic.writeInt(i, actor);
            GameLogic.accessRecord((Segment) actor.slots[2], (byte[]) actor.slots[0], actor.counters[2], true);
        }
        actor.slots[0] = null;
        actor.slots[2] = null;
    }

    public static void attachSlot(Actor layer, Actor view) {
        if (view.type != 111) {
            view.slots[5] = layer;
            Actor resource = null;
            switch (getIndex(layer)) {
                case 0: // '\0'
                    resource = findObject(0x90012);
                    break;

                // Any region type other than 0 and 2 uses the same object as type 1.
                default:
                case 1: // '\001'
                    resource = findObject(0x98013);
                    break;

                case 2: // '\002'
                    resource = findObject(0xa0014);
                    break;
            }
            view.slots[3] = resource;

            for (ListNode listNode = (ListNode) ((Actor) ((Actor) view.slots[5]).slots[7]).slots[0]; listNode != null; listNode = listNode.next)
                addIndexed(GameLogic.getByteValue(listNode.value), view);

            return;
        }
        // For type 111 the outer actor keeps the reference and attaches its child in slots[0]
        // instead.
        view.slots[2] = layer;

        attachSlot(layer, (Actor) view.slots[0]);

        Actor actor3 = (Actor) view.slots[1];
        GameLogic.setColorScheme(getIndex(layer), actor3);
    }

    public static void clearLinks(Actor actor) {
        if ((Actor) actor.slots[1] != null)
            releaseAllLinks((Actor) actor.slots[1]);

        ((Actor) actor.slots[6]).slots[0] = null;
        ((Actor) actor.slots[5]).slots[0] = null;

        if ((Actor) actor.slots[7] != null) {
            setParent(null, (Actor) actor.slots[7]);
            actor.slots[7] = null;
        }

        for (int i = 0; i < actor.counters[0]; i++)
            ((Actor[]) actor.slots[2])[i].release2();

        // slots[3] and slots[4] are cleared together.
        if ((Actor) actor.slots[4] != null) {
            GameLogic.release((Actor) actor.slots[3]);
            actor.slots[3] = null;
            actor.slots[4] = null;
        }
    }

    public static void setStateFlag(boolean flag, Actor actor) {
        // flags[7] holds 0 or 1. An unchanged value returns early, so selection and events are not
        // repeated.
        if (actor.flags[7] == (flag ? 1 : 0))
            return;
        actor.flags[7] = (short) (flag ? 1 : 0);
        if (flag) {
            toggleSelection(actor.counters[1], true, actor);

            short size[] = (short[]) actor.slots[8];
            short pair[] = GameLogic.makePair(getWidth(actor), getHeight(actor));
            size[0] = pair[0];
            size[1] = pair[1];

            handleEvent(actor);
            return;
        }
        if (actor.type != 100)
            return;

        Actor focus = (Actor) GameLogic.getRootNode().slots[4];
        if (focus != null)
            GameLogic.dispatchEvent(actor, 2, 0, focus);
    }

    public static void loadSegment(Actor actor, Segment segment) {
        if (segment.flags == 3) {
            short s = GameLogic.readVarShort(actor);
            segment.shorts = null;
            segment.shorts = createFromShort(s, actor);
            return;
        }
        // The count comes from actor but the bytes come from actor.slots[1]. A negative count
        // makes the array allocation throw.
        segment.count = GameLogic.readInt(actor);
        int i = segment.count;
        byte abyte0[] = GameLogic.readBytes(i * 4, actor);
        int ai[] = new int[i];
        // big-endian 32-bit values
        for (int j = 0,
             k = 0,
             l = i << 2; k < l;) {
            // The first byte is not masked, so its sign lands in bit 31. Bytes 00 00 01 2C give
            // 300; FF FF FF FE give -2.
            ai[j++] = abyte0[k++] << 24 | (abyte0[k++] & 0xff) << 16 | (abyte0[k++] & 0xff) << 8 | abyte0[k++] & 0xff;
        }

        segment.values = ai;
    }

    public static void placeEntity(Cell2 cell, Actor actor) {
        Actor unit = getCurrentPlayer();
        processStep(cell, (Actor) unit.slots[1]);
        processStep(cell, (Actor) unit.slots[3]);
        byte b = getCellType(cell);
        if (b != 0) {
            int i = packColor(b, GameLogic.computeChecksum(cell), (byte) -1, false);
            applyColorDelta(i);
            appendValue(i, getCurrentPlayer());
        }
        // high-priority cells are kept ahead of the others
        if (GameLogic.isActiveCell(cell) && actor.flagOne > 0) {
            int i;
            // Stops at the first cell that is not high priority, or at the last used index. The
            // new cell takes that place and the displaced cell moves to the end, so high-priority
            // cells stay in front.
            for (i = 0; i + 1 < actor.flagOne && GameLogic.isActiveCell(((Cell2[]) actor.slots[1])[i]); i++)
                ;
            Cell2 previous = cell;
            cell = ((Cell2[]) actor.slots[1])[i];
            ((Cell2[]) actor.slots[1])[i] = previous;
        }
        ((Cell2[]) actor.slots[1])[actor.flagOne++] = cell;
    }

    private static int countFreeNeighbors(Actor actor) {
        int i = 0;
        for (int j = 1; j < GameLogic.lengthOfString(((Segment) actor.slots[1]).shorts) + 1; j++) {
            // Counts positions where a non-blank entry is followed by a blank or zero entry. The
            // scan runs one past the length, so a zero after the last entry also counts the final
            // run.
            if ((GameLogic.isBlank(((Segment) actor.slots[1]).shorts[actor.counters[0] + j], actor) || ((Segment) actor.slots[1]).shorts[actor.counters[0] + j] == 0)
                    && !GameLogic.isBlank(((Segment) actor.slots[1]).shorts[(actor.counters[0] + j) - 1], actor))
                i++;
        }

        return i;
    }

    public static boolean handleMenuKey(int key, Controller controller) {
        if (!GameLogic.isActiveHandle(controller) || !controller.isReady())
            return true;
        // Keys 11 and 13 act only while entry 18 of this settings list is checked. Type 63 targets
        // get confirm and prevPage instead.
        boolean checked = ((Slot[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[10])[18].active;
        switch (key) {
            case 11: // '\013'
                if (!checked)
                    break;
                Actor actor = controller.model;
                if (actor.type != 63) {
                    moveCursorLeft(actor);
                    break;
                }
                GameLogic.previousPage(actor);
                break;

            case 13: // '\r'
                if (!checked)
                    break;
                Actor actor1 = controller.model;
                if (actor1.type != 63) {
                    GameLogic.nextIndex(actor1);
                    break;
                }
                advanceFrame(actor1);
                break;

            case 6: // '\006'
                if (GameLogic.isOpen((Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[5]))
                    handleKeyRepeatMenu(controller);
                else
                    GameLogic.updateUnitMode(false, 1, controller);
                break;
        }
        // The key always counts as handled, even when nothing happened.
        return true;
    }

    private static void updateUnitBest(Unit unit) {
        if (unit.kind != 0)
            return;
        if (!hasPoweredActor(unit)) {
            // pick a random cell among the best-scoring ones
            Actor playerActor = (Actor) getRoot(getCurrentPlayer()).slots[2];
            int bestValue = 0;
            int count = 0;
            Cell2[] bestCells = new Cell2[playerActor.flagOne];
            Actor iterator = GameLogic.getEntries(playerActor);
            while (isBelowLimit(iterator)) {
                Cell2 cell = GameLogic.nextEntry(iterator);
                int j = GameLogic.scaleValue(cell.x, cell.y);
                // bestValue starts at 0, so cells scoring 0 tie in and negative scores are never
                // chosen. bestCells is sized to playerActor.count, which must cover every cell the
                // iterator yields.
                if (j > bestValue) {
                    bestValue = j;
                    bestCells[0] = cell;
                    count = 1;
                    continue;
                }
                if (j == bestValue) {
                    bestValue = j;
                    bestCells[count] = cell;
                    count++;
                }
            }
            Cell2 chosen = null;
            if (count > 0)
                chosen = bestCells[randomInRange(0, count - 1)];
            unit.targetX = chosen.x;
            unit.targetY = chosen.y;
        }
    }

    public static void setCityFlag(boolean visible, Actor actor) {
        switch (actor.type) {
            default:
                if (actor.flagOne == (visible ? 1 : 0))
                    break;
                actor.flagOne = (short) (visible ? 1 : 0);
                if (actor.type == 61 && isSelected(actor)
                        && actor.flags[3] != 0)
                    updateBounds(actor);
                updateBounds(actor);
                break;

            case 67: // 'C'
                setCityFlag(visible, (Actor) actor.slots[14]);
                break;

            case 62: // '>'
                Actor child = (Actor) GameLogic.getObject(0, (Actor) ((Actor) actor.slots[0]).slots[0]);
                if (visible)
                    setParent(GameLogic.getRootNode(), child);
                else
                    setParent(null, child);
                break;
        }
    }

    public static Segment formatMoney(int i) {
        // thousands separator: ',' or, for these settings, '.'
        int separator = 44;
        switch (((Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[8]).state) {
            case 5:
            case 11:
                separator = 46;
                break;

            default:
                break;
        }
        // Negative amounts are formatted by formatNumber.
        if (i < 0)
            return GameLogic.formatNumber(i);
        Segment segment = new Segment(3);
        // Every group except the leading one is padded to three digits, so 1005 gives the groups
        // "1" and "005".
        for (; i >= 1000; i /= 1000) {
            Segment group = new Segment(i % 1000, 3);
            // pad with '0'
            while (GameLogic.lengthOfString(group.shorts) < 3)
                insertChar(0, (short) 48, group);
            copyString(GameLogic.copyArray(segment, group), segment);
            insertChar(0, (short) separator, segment);
        }

        copyString(GameLogic.copyArray(segment, new Segment(i, 3)), segment);
        // '$'
        insertChar(0, (short) 36, segment);

        return segment;
    }

    public static boolean toggleSelection(int i, boolean flag, Actor actor) {
        if (i == 0)
            return false;
        int j = GameLogic.resolveOverride(i, actor);
        int k = actor.counters[1];
        Actor listener = (Actor) actor.slots[4];
        if (flag) {
            if (k == i) {
                actor.counters[1] = 0;
                GameLogic.dispatchEvent(listener, -121, j, listener);
            } else if (actor.flags[9] != 0)
                toggleSelection(k, true, actor);
        } else if (k != 0) {
            // Something else is selected. It is deselected first, and unless flags[9] is set, the
            // call repeats with nothing selected so that i becomes the selection.
            toggleSelection(k, true, actor);
            if (actor.flags[9] == 0)
                toggleSelection(i, false, actor);
        } else {
            actor.counters[1] = i;
            // Selecting i records it in counters[1] and resets counters[0] to Integer.MAX_VALUE.
            actor.counters[0] = 0x7fffffff;
            GameLogic.dispatchEvent(listener, -120, j, listener);
            // The -120 event may replace the listener in slots[4]; -119 is posted only if it did
            // not.
            if ((Actor) actor.slots[4] == listener)
                GameLogic.dispatchEvent(listener, -119, j, listener);
        }
        return true;
    }

    private static boolean stepWalker(byte approachSide, Node node) {
        int x = node.x;
        int y = node.y;
        Cell2 cell;
        boolean stopped;
        do {
            // Side 0 steps to y - 1, 1 to y + 1, 2 to x - 1 and 3 to x + 1. Any other value does
            // not move.
            switch (approachSide) {
                case 0:
                    y--;
                    break;

                case 1:
                    y++;
                    break;

                case 2:
                    x--;
                    break;

                case 3:
                    x++;
                    break;

                default:
                    break;
            }
            cell = getCellAt(x, y, node);
            // Mode 1 ends the walk after a single step. Otherwise the walk continues until it
            // leaves the node's current cell or its bounds.
            stopped = 1 == node.mode;
        } while (!stopped && canContinue(node) && cell == node.cell
                && GameLogic.isInRange(x, y));

        int side = isHovering(node) ? 2 : GameLogic.getSize(node);
        boolean moved = GameLogic.isInRange(x, y)
                && areAllTilesFree(x, y, side, node.owner);
        if (moved)
            GameLogic.setPosition(x, y, node);
        return moved;
    }

    public static void resetSlots(Actor actor) {
        releaseAllLinks(actor);

        actor.counters[11] = 0;

        Actor layer = (Actor) actor.slots[22];
        layer.flags[5] = 0;
        layer.flags[6] = 0;
        updateBounds(layer);
        ((Actor) actor.slots[22]).flags[3] = 0;

        layer = (Actor) actor.slots[21];
        layer.flags[5] = 0;
        layer.flags[6] = 0;
        updateBounds(layer);
        ((Actor) actor.slots[21]).flags[3] = 0;
    }

    public static void writeGroup(Actor actor, Group group) {
        // A missing leader is written as -1. Ids, kind, size and members are truncated to one byte
        // each.
        boolean flag = group.unit == null;
        GameLogic.appendByte((byte) (flag ? -1 : group.unit.id), actor);
        GameLogic.appendByte((byte) group.kind, actor);
        GameLogic.appendByte((byte) group.steps, actor);
        for (int i = 0; i < group.count; i++)
            GameLogic.appendByte((byte) group.members[i], actor);

        // a temporary leader is written and released again
        if (flag)
            group.unit = GameLogic.createUnit(0, group);
        Unit unit = group.unit;
        if (unit.kind != 1) {
            GameLogic.writeShort(unit.high, actor);
            GameLogic.writeShort(unit.low, actor);
        } else {
            setMode(unit.enabled, actor);
            GameLogic.appendByte(unit.value, actor);
        }
        if (flag)
            GameLogic.releaseUnit(group);
    }

    public static boolean canStartAction(int i, Actor actor) {
        switch (actor.type) {
            case 13: // '\r'
                // Type 13 requires the ready list only for action 1. Types 11, 44 and 161 require
                // it only for action 0. Everything else always starts.
                return i != 1 ? true
                        : checkFirst((Actor[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[3]);

            case 6: // '\006'
                return true;

            case 11: // '\013'
            case 44: // ','
            case 161: // '\241'
                return i != 0
                        ? true : checkFirst((Actor[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[3]);
        }
        return true;
    }

    public static void setEnabledState(boolean flag, Actor actor) {
        // Proceeds only when hasFlag10 still equals flag. flags[10] then stores the opposite of
        // flag.
        if (hasFlag10((Actor) actor.slots[10]) != flag)
            return;

        GameLogic.disposeAll(resolveRedirect((Actor) ((Actor) actor.slots[9]).slots[4]));

        ((Actor) actor.slots[10]).flags[10] = (short) (flag ? 0 : 1);
        Actor child = (Actor) actor.slots[10];
        child.flags[7] = (short) (flag ? 1 : 0);
        child.release();
        setFlag(flag, (Actor) actor.slots[10]);
        updateBounds(actor);
    }

    private static boolean canBuildNext(Group group) {
        if (GameLogic.getSlot((byte) 5, getRoot(getCurrentPlayer())) <= 0)
            return false;
        Actor actor = getLinkedC(getCurrentPlayer());
        int remainingGroups = 10 - actor.counters[1];
        int k = actor.counters[2] % 3;
        // With counters[1] = 4 and counters[2] = 7, k is 1 and 6 + 10 = 16 passes the check. With
        // counters[2] = 2, k is 2 and 6 <= 10 refuses.
        if ((remainingGroups + 10 * ((3 - k) - 1)) <= 10)
            return false;
        // A veteran group may already hold one member and still grow; any other group must be
        // empty.
        if (group.steps >= (group.veteran != 0 ? 2 : 1))
            return false;
        // For non-negative random values this is a 1..100 roll. Veterans succeed on 1..3 (3%) and
        // others on 1..2 (2%).
        if ((short) (1 + nextRandom(true) % 100) <= (group.veteran != 0 ? 3 : 2))
            return true;
        return false;
    }

    public static void setupDates(Unit unit) {
        Actor actor = getCurrentPlayer();
        // The cost is charged before any amounts are scheduled.
        GameLogic.addFunds(-computeCost(unit), actor);

        int start;
        if (unit.level != 1)
            start = GameLogic.getValueInt(1, unit);
        else
            start = GameLogic.getValueInt(GameLogic.getUnitCode(unit) + 1, unit);

        // Amounts for b = 1..12 are at value indices 2..13. For kind 1 these indices, like the
        // start index, are shifted by getLeft2(unit) + 1. Zero amounts are skipped.
        for (int i = 1; i <= 12; i++) {
            byte b = (byte) i;
            byte amount;
            if (unit.level != 1)
                amount = (byte) GameLogic.getValueInt(2 + b - 1, unit);
            else
                amount = (byte) GameLogic.getValueInt(GameLogic.getUnitCode(unit) + 2 + b - 1, unit);
            if (amount != 0) {
                int i1 = packColor(b, amount, (byte) start, true);
                applyColorDelta(i1);
                appendValue(i1, actor);
            }
        }
    }

    public static void refreshPanels(Actor actor) {
        // Panels 0-2 are shown only while flags[7] is 0. Panels 5-7 need it set, and 6 and 7 also
        // need flags[8] and flags[9]. Panels 3 and 4 are left alone.
        for (int i = 0; i <= 2; i++)
            setCityFlag(actor.flags[7] == 0, ((Actor[]) actor.slots[10])[i]);

        setCityFlag(actor.flags[7] != 0, ((Actor[]) actor.slots[10])[5]);
        setCityFlag(actor.flags[7] != 0 && actor.flags[8] != 0, ((Actor[]) actor.slots[10])[6]);
        setCityFlag(actor.flags[7] != 0 && actor.flags[9] != 0, ((Actor[]) actor.slots[10])[7]);
    }

    public static int getActionCost(Marker marker) {
        switch (marker.level) {
            // Unknown kinds cost -1. Kind 0 costs 2 per level.
            default:
                return -1;

            case 29: // '\035'
                int i = getSelectCost(GameLogic.getCurrentUnit());
                return i;

            case 10: // '\n'
                return 47;

            case 15: // '\017'
            case 9: // '\t'
                return 0;

            case 17: // '\021'
            case 8: // '\b'
            case 20: // '\024'
            case 5: // '\005'
                return 38;

            case 3: // '\003'
                return 37;

            case 4: // '\004'
                return 36;

            case 0: // '\0'
                return 0 + marker.flag * 2;

            case 26: // '\032'
                int j = getSelectCost(getSelectedUnit());
                return j;
        }
    }

    public static void releaseChain(Actor actor) {
        // Follows slots[1] until a type 21 actor is reached.
        if (actor.type != 21) {
            releaseChain((Actor) actor.slots[1]);
            return;
        }
        Actor child = ((Actor[]) actor.slots[0])[0];
        if (child.type != 30)
            return;
        if ((Actor) child.slots[4] != null)
            GameLogic.centerImage(getAncestor(0, getAncestor(0, getChildAt(((Actor) child.slots[4]).counters[2], (Actor) child.slots[4]))), child);
    }

    public static void fillTextBuffer(Segment segment, Actor actor) {
        Actor label = ((Actor[]) actor.slots[30])[1];
        GameLogic.clearText(actor);
        Actor ticker = new Actor(true);
        actor.slots[29] = ticker;
        Actor parent = label.getParent();
        GameLogic.setData(segment, label);
        GameLogic.refresh(label);
        setSize((short) searchText(segment, (Path) label.slots[3]), getHeight(label), label);

        // Text that fits is stretched over the parent and detached. Wider text keeps its width,
        // starts at x = 0 and is attached to the parent.
        if (getWidth(label) <= getWidth(parent)) {
            GameLogic.setRect((short) 0, (short) 0, getWidth(parent), getHeight(parent), label);
            setParent(null, (Actor) actor.slots[29]);
        } else {
            setPosition((short) 0, GameLogic.getTop(label), label);
            setParent(parent, (Actor) actor.slots[29]);
        }
        setCityFlag(false, (Actor) actor.slots[28]);
    }

    public static void applyDifficulty(int difficulty, Actor actor) {
        // Difficulty 0 maps to level 1 and 1 maps to 0; every other value maps to 2.
        GameLogic.setFrame(difficulty == 0 ? 1 : difficulty == 1 ? 0 : 2, (Actor) actor.slots[11]);

        markDirty(GameLogic.getRootNode());
        actor.flags[0] = 1;
        ((Actor) actor.slots[25]).counters[1] = 300;
        ((Actor) actor.slots[25]).slots[0] = (Actor) actor.slots[1];
        ((Actor) actor.slots[25]).counters[0] = 2;
        resetRequest((Actor) actor.slots[25]);
    }

    public static void loadCityStats(Actor actor) {
        Actor stats = (Actor) getCurrentPlayer().slots[1];

        // Without a stats source in slots[1], the actor's values are left unchanged.
        if (stats == null)
            return;
        for (int i = 0; i < 3; i++)
            ((int[]) actor.slots[0])[i] = GameLogic.statAt((byte) 5, i, stats);

        int value = GameLogic.computeScore((byte) 7, stats);
        actor.counters[3] = value;
        value = GameLogic.computeScore((byte) 8, stats);
        actor.counters[4] = value;
        value = GameLogic.computeScore((byte) 6, stats);
        actor.counters[0] = value;
        value = getLinkedC5(getCurrentPlayer()).counters[0];
        actor.counters[1] = value;
    }

    public static void applyColorDelta(int i) {
        int j = 0;
        switch ((byte) extractBits(i, 0xff0000, 16)) {
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
            case 5: // '\005'
                // Level bytes outside 0..6, and level 3 itself, leave j at 0, so the stat gets a
                // zero adjustment.
                switch ((byte) (-3 + extractBits(i, 65280, 8))) {
                    case -3:
                        j = -60;
                        break;

                    case -2:
                        j = -40;
                        break;

                    case -1:
                        j = -20;
                        break;

                    case 1: // '\001'
                        j = 20;
                        break;

                    case 2: // '\002'
                        j = 40;
                        break;

                    case 3: // '\003'
                        j = 60;
                        break;

                    default:
                        break;
                }
                Actor actor = GameLogic.getCurrentState();
                // Packed fields of i: bits 16-23 pick the stat group, bits 8-15 hold a level where
                // 3 means no change, and the low byte minus one is the divisor. For example,
                // 0x020503 gives group 2 and level 5 (+2, so 40), then 40 / (3 - 1) adds 20 to
                // stat 1. A low byte of 1 divides by zero.
                GameLogic.addToStat((byte) ((byte) extractBits(i, 0xff0000, 16) - 1), j / (byte) (extractBits(i, 255, 0) - 1), actor);
                return;

            case 6: // '\006'
                switch ((byte) (-3 + extractBits(i, 65280, 8))) {
                    case -3:
                        j = -1000;
                        break;

                    case -2:
                        j = -500;
                        break;

                    case -1:
                        j = -250;
                        break;

                    case 1: // '\001'
                        j = 250;
                        break;

                    case 2: // '\002'
                        j = 500;
                        break;

                    case 3: // '\003'
                        j = 1000;
                        break;

                    default:
                        break;
                }
                Actor economy = GameLogic.getCurrentState();
                // Group 6 always adjusts stat 5. Its steps are ±250, ±500 and ±1000 instead of
                // ±20, ±40 and ±60.
                GameLogic.addToStat((byte) 5, j / (byte) (extractBits(i, 255, 0) - 1), economy);
                break;

            default:
                break;
        }
    }

    public static boolean isMatchingCommand(byte b, Actor actor) {
        // Actors whose count byte is 6 never match. Commands 0-4 need a primary actor, and the
        // rest need a non-primary one. -127 means no neighbor.
        if ((byte) actor.flagOne == 6)
            return false;
        if (b == 11)
            return isSelectedMatch(actor);
        if (b == 10)
            return GameLogic.isFlagReady(actor);
        if (b >= 0 && b <= 4) {
            if (GameLogic.isPlayingState(actor) && -127 != computeMetric(b, actor))
                return true;
            return false;
        }
        if (!GameLogic.isPlayingState(actor) && -127 != computeMetricAlt(b, actor))
            return true;
        return false;
    }

    private static Actor resolveRedirect(Actor actor) {
        switch (actor.type) {
            // Type 167 redirects one step, and only while flags[7] is set. Type 128 recurses
            // through the child indexed by counters[2], where -1 means none.
            case 167: // '\247'
                if (actor.flags[7] != 0 && (Actor) actor.slots[4] != null)
                    actor = (Actor) actor.slots[4];
                break;

            case 128: // '\200'
                if (actor.counters[2] != -1)
                    actor = resolveRedirect(((Actor[]) actor.slots[4])[actor.counters[2]]);
                break;
        }
        return actor;
    }
	
    
	/**
	 * slots[0] holds the encoded bytes, slots[1] the content type written by setMimeType, and
	 * slots[2] the resulting player. Returns true only if the player was created and realized.
	 */
	public static boolean loadSound(Actor actor) {
	    GameLogic.acquireLock();
	    try {
	        Player player = Manager.createPlayer(
	            new ByteArrayInputStream((byte[]) actor.slots[0]),
	            (String) actor.slots[1]
	        );
	        actor.slots[2] = player;
	        
	        ((Player) actor.slots[2])
	            .addPlayerListener((Actor) getCanvas().slots[0]);
	        
	        ((Player) actor.slots[2]).realize();
	    } catch (Throwable t) {
	        // A player can exist here if addPlayerListener or realize threw. It is closed so that
	        // a half-built player is not left in slots[2].
	        if (((Player) actor.slots[2]) != null) {
	            ((Player) actor.slots[2]).close();
	        }
	        actor.slots[2] = null;
	    }
	    
	    // Runs on both the success and the failure path.
	    decrementCounter();
	    return ((Player) actor.slots[2]) != null ? true : false;
	}
	/**
	 * Types 4 and default pass the cell down the chain. Only types 181 and 45 act on it.
	 */
	private static void processStep(Cell2 cell, Actor actor) {
        switch (actor.type) {
            case 181:
                Marker marker = (Marker) actor.slots[3];
                if (marker.level == 16) {
                    if (GameLogic.isOwnTargetKind(cell)) {
                        applyMarker(marker);
                    }
                }
                break;
            case 45:
                fillRegion(cell.x, cell.y, GameLogic.getKindCode(cell), false, actor);
                break;
            case 4:
                processStep(cell, (Actor) actor.slots[4]);
                break;
            default:
                Actor target = actor.getParent();
                processStep(cell, target);
        }
    }
	public static void releaseResources(Actor actor) {
        GameLogic.returnFocus(actor);
        GameLogic.disposeAll(actor);
        
        // relink and updateChildren need these references, so the slots are cleared only after
        // those calls.
        if ((Actor) actor.slots[19] != null) {
            setParent(null, (Actor) actor.slots[19]);
            actor.slots[19] = null;
        }
        
        actor.slots[22] = null;
        actor.slots[21] = null;
        actor.slots[18] = null;
        actor.slots[20] = null;
        
        GameLogic.updateChildren((Actor) actor.slots[15]);
        GameLogic.updateChildren((Actor) actor.slots[16]);
        GameLogic.updateChildren((Actor) actor.slots[17]);
        
        actor.slots[15] = null;
        actor.slots[16] = null;
        actor.slots[17] = null;
    }
	public static void refreshTimer(int value, Actor actor) {
        if (GameLogic.isEnabled()) {
            GameLogic.setMode(value, false, (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[9]);
            // The counter is raised to 30000 only when it is at or below 4000, and it is never
            // lowered here.
            if (actor.counters[6] <= 4000) {
                actor.counters[6] = 30000;
            }
        }
    }
	public static void resetCursor(Actor actor) {
        if (actor.flagOne != 0) {
            Actor target = (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[7];
            if (target.counters[0] == 0) {
                int result = GameLogic.setViewMode(actor.counters[3], target);
                actor.counters[3] = result;
            }
            actor.flagOne = 0;
        }
        actor.counters[1] = 0;
        updateBounds((Actor) actor.slots[0]);
    }
	
	public static void updateScroll(boolean flag, Actor actor) {
		if (flag || !isPowered(getLinkedC(getCurrentPlayer()))) {
	        if ((Actor) ((Actor) actor.slots[5]).slots[11] != null) {
                updateStateMachine((Actor) ((Actor) actor.slots[5]).slots[11]);
            }
        } else if ((Actor) ((Actor) actor.slots[5]).slots[11] != null) {
            resetRequest((Actor) ((Actor) actor.slots[5]).slots[11]);
        }
	}
	  public static void getRequiredType(Actor source, Actor target) {
	        target.flags[0] = GameLogic.getYValue(source);
	        target.flags[1] = GameLogic.getYValue(source);
	        target.flags[2] = GameLogic.getYValue(source);
	        target.state = GameLogic.getYValue(source);
	        // Only bit 0 of this byte is used.
	        int b = GameLogic.readByte(source);
	        target.flagOne = (short) (((b & 1) != 0) ? 1 : 0);
	    }
	
	/**
	 * counters[2] is the current index, and a negative previous index means nothing was selected.
	 * The previous entry is cleared before the new one is set up.
	 */
	public static void selectIndex(int index, boolean z, boolean z1, boolean z2, Actor actor) {
        int prevIndex = actor.counters[2];
        actor.counters[2] = index;
        if (prevIndex >= 0 && prevIndex != index) {
            setFlags(false, false, ((Actor[]) actor.slots[4])[prevIndex]);
        }
        Actor target = ((Actor[]) actor.slots[4])[index];
        setupNode(target, false, (Actor) actor.slots[7]);
        updateFlags(true, z1, z2, target);
        GameLogic.updateBounds(actor);
        if (z) {
            refreshLinks(target);
        }
        actor.counters[3] = actor.counters[2];
    }
	public static void setMimeType(Actor actor, Path path) {
        String mime;
        // Codes 2, 9, 11 and 12, and any code outside 0 to 12, all yield "Undefined". Each call
        // replaces path.actor with a new Actor.
        switch (GameLogic.readInt(actor)) {
            case 0: mime = "audio/x-wav"; break;
            case 1: mime = "audio/midi"; break;
            case 2: mime = "Undefined"; break;
            case 3: mime = "audio/vnd.qcelp"; break;
            case 4: mime = "audio/aac"; break;
            case 5: mime = "audio/x-tone-seq"; break;
            case 6: mime = "application/x-smaf"; break;
            case 7: mime = "text/x-imelody"; break;
            case 8: mime = "audio/mpeg"; break;
            case 9: mime = "Undefined"; break;
            case 10: mime = "audio/amr"; break;
            case 11: mime = "Undefined"; break;
            case 12: mime = "Undefined"; break;
            default: mime = "Undefined"; break;
        }
        path.actor = new Actor(64);
        path.actor.slots[1] = mime;
        readState(actor, path.actor);
    }
	
	public static boolean isSelected(Actor actor) {
        switch (actor.type) {
            case 67:
                return isSelected((Actor) actor.slots[14]);
            case 62:
                if (!isPowered(actor) || ((Actor) GameLogic.getObject(0, (Actor) ((Actor) actor.slots[0]).slots[0])).getParent() != GameLogic.getRootNode()) {
                    return false;
                }
                return true;
            default:
                return actor.flagOne != 0;
        }
    }
	
	private static void appendValue(int value, Actor actor) {
		Actor target = (Actor) ((Actor) actor.slots[3]).slots[4];
        // Values with bit 24 set are also counted in counters[0]. counters[1] is the next write
        // index.
        if ((value & 0x1000000) != 0) {
            target.counters[0]++;
        }
        ((int[]) target.slots[0])[target.counters[1]++] = value;
	}
	/**
	 * The reads must follow the stream order: slot byte, kind, slotIndex, target.count item bytes,
	 * then the unit payload. target.count and items must be set before this call.
	 */
	public static void readEntry(Actor source, Group target) {
	        byte x = GameLogic.readByte(source);
	        target.kind = GameLogic.readByte(source);
	        target.steps = GameLogic.readByte(source);
	        for (int i = 0; i < target.count; i++) {
	            target.members[i] = GameLogic.readByte(source);
	        }
	        // -1 means "no slot": use slot 0 temporarily and release it afterwards
	        int z = (x == -1) ? 1 : 0;
	        byte slotId = (z != 0) ? 0 : x;
	        target.unit = GameLogic.createUnit(slotId, target);
	        Unit unit = target.unit;
	        // A kind 1 unit stores a flag byte and a value byte. Every other kind stores two
	        // big-endian shorts.
	        if (unit.kind != 1) {
	            unit.high = readShortBE(source);
	            unit.low = readShortBE(source);
	        } else {
	            int v = GameLogic.readByte(source);
	            unit.enabled = v == 1;
	            unit.value = GameLogic.readByte(source);
	        }
	        if (z != 0) {
	            GameLogic.releaseUnit(target);
	        }
	    }
	public static void placeItem(byte b1, int i1, int i2, boolean z, Actor actor) {
        Actor target = getRoot(actor);
        Cell2 cell = createEntry(b1, i1, i2, z, target);
        emitEvent(cell, (Actor) actor.slots[1]);
        GameLogic.refreshArea(cell.x, cell.y, GameLogic.getKindCode(cell), target);
        if (z) {
            for (int i = 0; i < 5; i++) {
                Actor source = (Actor) actor.slots[0];
                GameLogic.addToStat((byte) i, GameLogic.getValueOffset(GameLogic.getByteValue(cell), (byte) i, source), target);
            }
        }
    }
	/**
	 * Source coordinates are shifted by src.angle and src.alpha before clipping. When src.flipped
	 * is set, no clipping is done and the region is copied at full size.
	 */
	public static void blitRegion(Sprite dst, short srcX, short srcY, short dstX, short dstY, short w, short h, Sprite src) {
        short dx = (short) (srcX + src.angle);
        short dy = (short) (srcY + src.alpha);
        short sx = dx;
        short sy = dy;
        short sw = w;
        short sh = h;
        // clip the region against the sprite's bounds
        if (!src.flipped) {
            short mx = src.speed;
            short my = src.rotation;
            int clipRight = mx + src.frame;
            int me = dx + w;
            int clipBottom = my + src.scale;
            int mb = dy + h;
            // The clip box runs from speed to speed + frame across and from rotation to rotation +
            // scale down. For example, dx = 5 and speed = 8 give sx = 8, and the destination
            // moves right by the same 3.
            if (mx > dx) {
                sx = mx;
            }
            if (my > dy) {
                sy = my;
            }
            if (clipRight < me) {
                me = clipRight;
            }
            if (clipBottom < mb) {
                mb = clipBottom;
            }
            sw = (short) (me - sx);
            sh = (short) (mb - sy);
        }
        // A region lying wholly outside the box gives a zero or negative size, and nothing is
        // copied.
        if (sw <= 0) {
            return;
        }
        if (sh <= 0) {
            return;
        }
        src.copyFrom(dst, sx, sy, dstX + (sx - dx), dstY + (sy - dy), sw, sh, (byte) 0);
	}
	public static boolean canPlace(Cell2 cell, Actor actor) {
        if (actor.type != 149) {
            byte b1 = GameLogic.getByteValue(cell);
            short bb = cell.x;
            short ee = cell.y;
            boolean valid = isEmptyArea(cell);
            if (valid) {
                // A throwaway probe Actor: a non-zero counters[1] after filling means the
                // placement is accepted.
                Actor tmp = new Actor(58);
                placeEntries(tmp, (byte) 5, false, false, true, b1, bb, ee, actor);
                valid = (tmp.counters[1] != 0);
            }
            return valid;
        }
        return canPlace(cell, (Actor) actor.slots[6]);
    }

    public static void flushBuffer(Actor actor) {
        GameLogic.updateAll2(actor);
        if (actor.state != 0) {
            Actor mv = (Actor) getCurrentPlayer().slots[6];
            mv.state = 1;
            Actor t = (Actor) actor.slots[7];
            GameLogic.setParentLink(t, (Actor) mv.slots[2]);
            GameLogic.setParentLink(t, (Actor) mv.slots[4]);
            GameLogic.visitNode((Actor) mv.slots[5], (Actor) mv.slots[4]);
        }
    }

    public static void stopPlayback(Actor actor) {
        if (actor.flagOne != 0) {
            actor.flagOne = 0;
            return;
        }
        // counters[3] is zeroed before handleKey, so the stored key is delivered once. A set
        // flagOne absorbs one call without delivering it.
        if (actor.counters[3] != 0) {
            refreshState(false, (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[6]);
            int key = actor.counters[3];
            actor.counters[3] = 0;
            updateBounds((Actor) actor.slots[1]);
            actor.handleKey(key);
        }
    }

    public static Cell2 findHit(int x, int y, Actor actor) {
        ListNode cur = (ListNode) ((Actor) actor.slots[8]).slots[0];
        while (cur != null) {
            Cell2 cell = cur.value;
            if (isInsideArea(x, y, cell)) {
                return cell;
            }
            cur = cur.next;
        }
        return null;
    }

    public static void runAnimation(byte dir, Node node) {
        if (node.kind != 1) {
            node.phase = 0;
        }
        node.dir = dir;
        node.delay = 500;
        // Kind 1 nodes take one step. Other nodes take one step if already hovering and two
        // otherwise. Stepping stops early once the hovering state changes, and direction 5 takes
        // no step.
        int max = (node.kind != 1) ? (isHovering(node) ? 1 : 2) : 1;
        boolean before = isHovering(node);
        if (dir != 5) {
            for (int i = 0; i < max && before == isHovering(node); i++) {
            	stepWalker(dir, node);
            }
        }
    }

    private static void handleEvent(Actor actor) {
        switch (actor.type) {
            case 100:
            	runCommand(-47, (Context) ( (Actor) actor.slots[10]).slots[11]);
            	 updateDisplay((Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[9]);
                break;
            case 113:
                break;
            default:
                actor.release();
        }
    }

    /**
     * The sample values are changed in place before writing, so the caller's array no longer holds
     * the raw values afterwards. out[7 + index] receives the per-index value, and sample data
     * begins at 7 + out[0].
     */
    public static void packSamples(int index, short value, int[] samples, short[] out) {
        out[7 + index] = value;
        for (int i = 0; i < out[1]; i++) {
            // Java masks an int shift count to its low 5 bits, so this shifts right by -out[3] &
            // 31. For example, out[3] = -8 shifts each sample right by 8.
            samples[i] >>= -out[3];
        }
        int base = 7 + out[0];
        // With out[2] == 2 the offset is halved to count shorts. For example, index 3 with out[1]
        // = 2 gives 12 >> 1 = 6, so writing starts at base + 6. For one-byte samples the offset
        // stays in bytes and is halved at the write.
        int bitOffset = index * out[2] * out[1];
        if (out[2] > 1) {
            bitOffset = (bitOffset >> 1) + base;
        }
        for (int i = 0; i < out[1]; i++) {
            int v = samples[i];
            if (out[2] == 2) {
                out[bitOffset] = (short) v;
            } else {
                // two 8-bit samples share one short: keep the other half, write this one
                int pos = base + (bitOffset >> 1);
                // & binds looser than <<, so the mask is 255 << shift. An even bitOffset keeps the
                // low byte and puts v in the high byte, and an odd one does the reverse. For
                // example, offsets 0 and 1 fill the high and then the low byte of out[base].
                out[pos] = (short) (out[pos] & 255 << ((bitOffset & 1) << 3) |
                                   (v & 0xff) << ((~bitOffset & 1) << 3));
            }
            bitOffset++;
        }
    }
    
    public static void relinkNode(Actor target, Actor node) {
        Actor root = (Actor) node.slots[1];
        if ((Actor) root.slots[2] != (Actor) root.slots[3] && node != target) {
            GameLogic.unlinkNode(node, root);
            Actor prev = GameLogic.findPrevSibling(target, root);
            node.slots[0] = target;
            if (prev != null) {
                prev.slots[0] = node;
            } else {
                root.slots[3] = node;
            }
        }
        updateBounds(node);
    }
    /**
     * Entries at or beyond the new capacity are dropped. counters[1] is left unchanged.
     */
    public static void setCapacity(int value, Actor actor) {
        actor.counters[0] = value;
        Actor[] newArray = new Actor[actor.counters[0]];
        
        int min = (actor.counters[0] < actor.counters[1]) ?
                  actor.counters[0] : actor.counters[1];
        
        for (int i = 0; i < min; i++) {
            newArray[i] = ((Actor[]) actor.slots[4])[i];
        }
        
        actor.slots[4] = newArray;
    }
    
    /**
     * Swap-remove: the last live entry fills the hole, so the order is not kept. flagOne is the
     * live count, and only the first match is removed.
     */
    private static void removeEntry(Cell2 cell, Actor actor) {
        for (int i = 0; i < actor.flagOne; i++) {
            if (((Cell2[]) actor.slots[1])[i] == cell) {
                actor.flagOne = (short) (actor.flagOne - (short) 1);
                ((Cell2[]) actor.slots[1])[i] = ((Cell2[]) actor.slots[1])[actor.flagOne];
                ((Cell2[]) actor.slots[1])[actor.flagOne] = null;
                return;
            }
        }
    }
    
    /**
     * counters[1] is the write position and counters[2] its high-water mark, and counters[3]
     * follows the mark. If count would pass the end of dst, arraycopy throws before any counter
     * changes.
     */
    public static int writeBytes(byte[] source, int count, Actor actor) {
        byte[] dst = (byte[]) actor.slots[0];
        System.arraycopy(source, 0, dst, actor.counters[1], count);
        actor.counters[1] += count;
        if (actor.counters[1] > actor.counters[2]) {
            actor.counters[2] = actor.counters[1];
            actor.counters[3] = actor.counters[1];
        }
        return count;
    }

	public static void cloneState(Actor source, Actor target) {
        refreshState(false, target);
        setSize(getWidth((Actor) target.slots[8]), getHeight((Actor) target.slots[8]), target);
        GameLogic.setRect((short) 0, (short) 0, getWidth(source), getHeight(source), target);
        setParent(target, (Actor) target.slots[8]);
        setParent(source, target);
        for (int i = 0; i < target.counters[0]; i++) {
            ((Actor[]) target.slots[6])[i].processState();
        }
    }

	  public static int computeValue(Marker marker) {
	        switch (marker.level) {
	            case 0:
	                return GameLogic.getStat(27, GameLogic.getCurrentTarget());
	            case 3:
	            case 4:
	            case 5:
	            case 8:
	            case 10:
	            case 17:
	            case 20:
	                return GameLogic.getRank(GameLogic.getCurrentTarget());
	            case 9:
	                return computeCost(getSelectedUnit());
	            case 15:
	                return computeCost(GameLogic.getCurrentUnit());
	            case 26:
	                return GameLogic.getMetric(getSelectedUnit());
	            case 29:
	                return GameLogic.getMetric(GameLogic.getCurrentUnit());
	            // Any level not listed yields -1.
	            default:
	                return -1;
	        }
	    }

	 /**
	  * For type 123, flags[8] is left alone and only a child with flags[7] set is updated.
	  */
	 public static void setFlag(boolean flag, Actor actor) {
	        if (actor.type != 123) {
	            actor.flags[8] = (short) (flag ? 1 : 0);
	            return;
	        }
	        if ((Actor) actor.slots[0] != null && ((Actor) actor.slots[0]).flags[7] != 0) {
	            GameLogic.updateVisibility(flag, (Actor) actor.slots[0]);
	        }
	    }
	 /**
	  * Event -127 is sent only when the selected state in flags[9] changes. Event -124 is sent
	  * only while selecting with z1. Nothing happens unless flags[7] is set.
	  */
	 private static void updateFlags(boolean z, boolean z1, boolean z2, Actor actor) {
	        if (actor.flags[7] != 0) {
	            if ((z ? 1 : 0) != actor.flags[9]) {
	                actor.flags[9] = (short) (z ? 1 : 0);
	                GameLogic.dispatchEvent(actor, -127, (z ? 1 : 0), actor);
	            }
	            if (z && z1) {
	                GameLogic.dispatchEvent(actor, -124, (z2 ? 1 : 0), actor);
	            }
	        }
	    }
	 /**
	  * slots[0] is the first child and slots[1] the last. Each appended child's slots[0] points to
	  * the child appended before it.
	  */
	 public static void appendChild(Actor child, Actor parent) {
	        if ((Actor) parent.slots[0] == null) {
	            parent.slots[0] = child;
	            parent.slots[1] = child;
	        } else {
	            child.slots[0] = (Actor) parent.slots[1];
	            parent.slots[1] = child;
	        }
	        parent.counters[0]++;
	    }
	 private static void updateView(Actor actor) {
		 Actor tmp = (Actor) actor.slots[14];
		 arrangeCells(((Actor) actor.slots[20]).getParent(), (Actor) actor.slots[18], tmp);
	        arrangeChildren((Actor) actor.slots[18]);
	        GameLogic.setChildVisible(isOverCapacity((Actor) actor.slots[18]), (Actor) actor.slots[13]);
	    }
	 
	 public static Actor findObject(int index) {
	        return GameLogic.buildNode(index, GameLogic.getLocale(), 0, (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[4]);
	    }
	 
	 public static void advanceFrame(Actor actor) {
	        actor.counters[6]++;
	        // counters[6] cycles 0, 1, 2, 3 and then back to 0.
	        if (actor.counters[6] > 3) {
	            actor.counters[6] = 0;
	        }
	        GameLogic.selectSlot(actor.counters[6], actor);
	        refreshLinks(GameLogic.getRootNode());
	        GameLogic.layoutItems(actor, actor.counters[6]);
	        refreshLinks((Actor) actor.slots[8]);
	    }

	 public static boolean isWithinLimit(byte index, Actor actor) {
	        if (((Slot[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[10])[20].active) {
	            return true;
	        }
	        if (getSlot3(index, (Actor) actor.slots[0]) > getLevel(getSubView())) {
	            return false;
	        }
	        return true;
	    }
	  public static void assignSlot(byte index, Actor actor) {
	        int i = offsetFor(getIndex((Actor) actor.slots[5]), index);
	        if (((Actor[]) actor.slots[4])[i] != null) {
	            ((Palette[]) actor.slots[1])[index] = (Palette) GameLogic.getObject(0, (Actor) ((Actor[]) actor.slots[4])[i].slots[0]);
	        }
	    }
	  /**
	   * Deselection runs while ctrl is still linked under the old parent. Selection runs only
	   * after it is linked under the new one.
	   */
	  public static void setParent(Actor actor, Actor ctrl) {
	        Actor prev = (Actor) ctrl.slots[1];
	        if (prev != null) {
	            if (GameLogic.isLastInChain(ctrl)) {
	                updateBounds(ctrl);
	                GameLogic.setSelectedRecursive(false, ctrl);
	            }
	            GameLogic.unlinkNode(ctrl, prev);
	        }
	        ctrl.slots[1] = actor;
	        if (actor != null) {
	            linkChild(ctrl, actor);
	            if (GameLogic.isLastInChain(ctrl)) {
	                updateBounds(ctrl);
	                GameLogic.setSelectedRecursive(true, ctrl);
	            }
	        }
	    }
	  public static void refreshLayout(Actor actor) {
	        flushBuffer(actor);
	        if (!isActive((Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[13])) {
	            int v = GameLogic.findSlotIndex((Actor) actor.slots[8], -20);
	            if (v >= 0) {
	                GameLogic.removeItem((Actor) actor.slots[8], v);
	            }
	        }
	        layoutRow((Actor) actor.slots[8], 0, actor.counters[6]);
	    }
	  /**
	   * Marks a size-by-size square whose bottom-right corner is (x, y), in a grid 141 cells wide.
	   * For example, size 3 at (10, 5) covers columns 8 to 10 and rows 3 to 5, and the corner bit
	   * is 10 + 5 * 141 = 715. A size of 0 or less marks nothing, but flagOne is still set.
	   */
	  public static void fillRegion(int x, int y, int size, boolean flag, Actor actor) {
	        int x0 = x - size + 1;
	        int x1 = x;
	        int y0 = y - size + 1;
	        int y1 = y;
	        for (int j = y0; j <= y1; j++) {
	            for (int i = x0; i <= x1; i++) {
	                setBit(i + j * 141, flag, (int[]) actor.slots[3]);
	            }
	        }
	        actor.flagOne = 1;
	    }
	  public static void attachTo(Actor item, Actor actor) {
	        if (actor.flagOne == 0) {
	            if (!isIdleEntity(actor)) {
	                GameLogic.attachChild(item, (Actor) actor.slots[0], actor);
	            } else if ((Actor) actor.slots[2] != null) {
	                actor.slots[2] = item;
	            } else {
	                actor.slots[2] = item;
	            }
	        }
	    }
	  public static void registerItem(Actor item) {
		  Actor tmp = (Actor) GameLogic.getRootNode().slots[6];
	        // Vector.indexOf compares with equals, so an item equal to one already listed is not
	        // added.
	        boolean found = ((Vector) tmp.slots[0]).indexOf(item) >= 0;
	        if (!found) {
	            ((Vector) tmp.slots[0]).addElement(item);
	        }
	    }
	   public static Cell2 createEntry(byte level, int col, int row, boolean commit, Actor actor) {
	        Cell2 cell = new Cell2((Actor) actor.slots[1], level, col, row, 0);
	        if (commit) {
	            Actor owner = (Actor) actor.slots[2];
	            if (owner.type != 155) {
	                placeEntity(cell, owner);
	            } else {
	                GameLogic.addEntry(cell, owner);
	            }
	        }
	        // Every entry also joins the depth-sorted hit list in slots[8].
	        GameLogic.insertSorted(cell, (Actor) actor.slots[8]);
	        return cell;
	    }
	   /**
	    * Tries the four start positions of a 2 by 2 block. Returns true only when the position is
	    * in range, its bit is set and none of the four passes areAllTilesBuildable.
	    */
	   public static boolean hasSpace(int minX, int minY, Actor actor) {
	        if (GameLogic.isInRange(minX, minY) && GameLogic.isTileMarked(minX, minY, actor)) {
	            int maxX = minX + 2 - 1;
	            int maxY = minY + 2 - 1;
	            boolean result = false;
	            outer:
	            for (int y = minY; y <= maxY; y++) {
	                for (int x = minX; x <= maxX; x++) {
	                    if (areAllTilesBuildable(x, y, 2, actor)) {
	                        result = true;
	                        break outer;
	                    }
	                }
	            }
	            return !result;
	        }
	        return false;
	    }
	   public static void initBuffer(int size, int limit, Actor actor) {
		   actor.slots[2 ] =new Actor[16];
		   actor.counters[2] = limit;
		   actor.counters[5] = 0;
		   Actor tmp = new Actor(123);
		   actor.slots[6] = tmp;
		   tmp = new Actor(123);
		   actor.slots[5] = tmp;
		   actor.counters[1] = size;
		   actor.counters[4] = 0;
		   actor.counters[3] = 0;
	   }
	   public static void refreshView(Actor actor) {
	        GameLogic.refresh(actor);
	        if (((Actor) actor.slots[8]).counters[1] > 0) {
	            refreshLinks(getChildAt(actor.counters[6], (Actor) actor.slots[8]));
	            setWith(actor.counters[6], true, (Actor) actor.slots[8]);
	        }
	    }

	    public static boolean tryHit(int x, int y, int range, Actor actor) {
	        if (areAllTilesBuildable(x, y, range, (Actor) actor.slots[4])) {
	        	Actor tmp = (Actor) actor.slots[1];
	        	if (isWithinRange(getRangeLimit((Actor) actor.slots[6]), x, y, tmp)) {
	                return true;
	            }
	        }
	      	return false;
	    }
	    
	    public static void moveToFront(Actor actor) {
	        Actor ctrl = (Actor) actor.slots[1];
	        if ((Actor) ctrl.slots[2] != (Actor) ctrl.slots[3]) {
	            GameLogic.unlinkNode(actor, ctrl);
	            actor.slots[0] = (Actor) ctrl.slots[3];
	            ctrl.slots[3] = actor;
	        }
	        updateBounds(actor);
	    }
	    public static int getLength(Node node) {
	        if (node.kind != 1) {
	            return node.y;
	        }
	        boolean h1 = (1 == node.flagged) ? true : false;
	        return (h1 || !isHovering(node)) ?
	            node.y : node.cell.y;
	    }
    public static Actor findTrack(Actor actor) {
        Actor[] arr = (Actor[]) actor.slots[4];
        // Scans from the newest entry down. The fallback reads index counters[1] - 1, so
        // counters[1] must be at least 1.
        for (int i = actor.counters[1] - 1; i >= 0; i--) {
            if (isSelected(arr[i]) && GameLogic.containsNode(arr[i].getParent(), (Actor) actor.slots[7])) {
                return arr[i];
            }
        }
        return ((Actor[]) actor.slots[4])[actor.counters[1] - 1];
    }
    public static void addChild(Actor child, Actor parent) {
	      switch (parent.type) {
	            case 0:
	            case 10:
	            case 15:
	            case 23:
	            case 74:
	            case 90:
	            case 95:
	            case 97:
	            case 101:
	            case 121:
	            case 134:
	            case 169:
	            case 179:
	                Actor[] slot = (Actor[]) parent.slots[6];
	                slot[parent.counters[0]++] = child;
	                break;
	            default:
	                slot = (Actor[]) parent.slots[2];
	                slot[parent.counters[0]++] = child;
	        }
	    }
    public static void emitEvent(Cell2 cell, Actor actor) {
        // Mode 1 skips marking, mode 0 also processes the step, and any other mode only marks.
        if (cell.kind != 1) {
            GameLogic.markArea(cell.x, cell.y, GameLogic.getKindCode(cell), false, actor);
        }
        if (cell.kind == 0) {
            processStep(cell, actor);
        }
    }

    private static void refreshLayout(Group group)
    {
        int code;
        if (group.kind != 0)
        {
            code = 2883672;
        }
        else
        {
            code = 1867833;
        }

        group.result = findObject(code);
        // The unit's resource is refreshed only when a unit is present.
        if (group.unit != null)
        {
            Unit unit = group.unit;
            unit.actor = findObject(GameLogic.getUnitCost(unit));
        }
    }

    public static int computeScore(short value, boolean flag, boolean flag2, Path path)
    {
        return GameLogic.getCharWidth(path.palette, value, flag, flag2, true, path.actor);
    }

    public static void releaseToolWidget(Actor actor)
    {
        if ((Controller)actor.slots[15] != null)
        {
            // The widget is detached before it is paused, and the slot is cleared so a repeat call
            // does nothing.
            GameLogic.removeItem((Controller)actor.slots[15], actor);
            ((Controller)actor.slots[15]).pause();
            actor.slots[15] = null;
        }
    }

    public static void releaseInfoWidget(Actor actor)
    {
        if ((Controller)actor.slots[11] != null)
        {
            GameLogic.removeItem((Controller)actor.slots[11], actor);
            ((Controller)actor.slots[11]).pause();
            actor.slots[11] = null;
        }
    }

    /**
     * True when slot 0 is empty and the actor is either queued or has something in slot 3.
     */
    public static boolean isIdleEntity(Actor actor)
    {
        if ((Actor)actor.slots[0] == null && (isQueued(actor) || (Actor)actor.slots[3] != null))
        {
            return true;
        }

        return false;
    }

    public static void releaseMenuWidget(Actor actor)
    {
        if ((Controller)actor.slots[13] != null)
        {
            GameLogic.removeItem((Controller)actor.slots[13], actor);
            ((Controller)actor.slots[13]).pause();
            actor.slots[13] = null;
        }
    }

    public static boolean isActive(Actor actor)
    {
        if (actor.type != 32)
        {
            // The byte cast means a state of 258 also counts as 2. Type 32 ignores state and uses
            // counter 4.
            if ((byte)actor.state != 2)
            {
                return true;
            }
        }
        else
        {
            if (actor.counters[4] != 0)
            {
                return true;
            }
        }

        // Must not be active according to the requirements in the above code
        return false;
    }

    public static void resetCounters(Cell cell)
    {
        cell.rank = 0;
        cell.posY = 0;
        cell.weight = 0;
        cell.span = 0;
        cell.mode = 0;
    }

    public static Actor getActiveView()
    {
        return (Actor)((Actor)GameLogic.getRootNode().slots[10]).slots[2];
    }

    /**
     * Tests a square region whose last tile is (maxX, maxY) and whose side is the
     * size specified.
     *
     * @param maxX The X coordinate of the last tile in the region to test.
     * @param maxY The Y coordinate of the last tile in the region to test.
     * @param size The length of a side of the square.
     * @param actor The actor from which to extract the tile information.
     *
     * @return True if every tile has the overlay flag and false if one or more do not.
     */
    private static boolean areAllTilesFree(int maxX, int maxY, int size, Actor actor)
    {
        // Calculate the initial X coordinate of the search area
        int startX = maxX - size + 1;

        // Return false as soon as one tile lacks the flag
        for (int y = maxY - size + 1; y <= maxY; y++)
        {
            for (int x = startX; x <= maxX; x++)
            {
                if (!hasOverlay(x, y, actor))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Tests a square region whose last tile is (maxX, maxY) and whose side is the
     * size specified.
     *
     * @param maxX The X coordinate of the last tile in the region to test.
     * @param maxY The Y coordinate of the last tile in the region to test.
     * @param size The length of a side of the square.
     * @param actor The actor from which to extract the tile information.
     *
     * @return True if all tiles are buildable and false if one or more are not.
     */
    public static boolean areAllTilesBuildable(int maxX, int maxY, int size, Actor actor)
    {
        // Calculate the initial X coordinate of the search area
        int startX = maxX - size + 1;

        // We need to loop over all of the tiles and return false if any are not buildable
        for (int y = maxY - size + 1; y <= maxY; y++)
        {
            for (int x = startX; x <= maxX; x++)
            {
                if (!GameLogic.isTileMarked(x, y, actor))
                {
                    return false;
                }
            }
        }

        // If we got here then no non-buildable tiles were found, so success!
        return true;
    }

    /**
     * Counts the consecutive tiles, starting at (x, y) and walking in the direction
     * specified, that have the overlay flag set.
     *
     * @param x The starting X coordinate.
     * @param y The starting Y coordinate.
     * @param direction 0 walks up, 1 right, 2 down and 3 left.
     * @param actor The actor containing the data to analyze.
     *
     * @return The number of tiles passed before one without the flag is reached.
     */
    public static int countStepsInDirection(int x, int y, byte direction, Actor actor)
    {
        int dx = 0;
        int dy = 0;
        if (direction == 1)
        {
            dx = 1;
        }
        if (direction == 3)
        {
            dx = -1;
        }
        if (direction == 0)
        {
            dy = -1;
        }
        if (direction == 2)
        {
            dy = 1;
        }

        int count = 0;

        // Keep walking while the tile has the flag
        while (hasOverlay(x, y, actor))
        {
            x += dx;
            y += dy;
            count++;
        }

        return count;
    }

    public static void loadImageInto(byte[] bytes, byte[] data, ImageData imageData)
    {
        // Write the chunk length in big-endian order
        int length = data.length - 4;
        // The two high bytes are always written as zero, so data must be shorter than 65540 bytes
        // for the length to be stored correctly.
        bytes[33] = 0;
        bytes[34] = 0;
        bytes[35] = (byte)(length >>> 8);
        bytes[36] = (byte)(length & 0xFF);

        // Write the PLTE chunk type
        writeUtf16("\u504c\u5445", bytes, 37);

        // Copy the chunk data into the image buffer
        System.arraycopy(data, 0, bytes, 41, data.length);

        // Read the image from the buffer array
        Image image = Image.createImage(bytes, 0, bytes.length);

        // Copy the image dimensions into the container
        imageData.rotation = (short)image.getWidth();
        imageData.frame = (short)image.getHeight();

        // Copy the image into the container and return
        imageData.image = image;
    }

    public static void scrollBy(short value)
    {
        GameLogic.setStatus(value, (Actor)((Actor)GameLogic.getRootNode().slots[10]).slots[8]);
    }

    public static boolean hasEnoughResources(Actor actor)
    {
        Actor cashComponent = (Actor)actor.slots[3];

        // A count equal to the cost counts as enough.
        if (cashComponent.counters[0] - 0 >= GameLogic.getCost(actor))
        {
            return true;
        }

        return false;
    }

    public static boolean isBlocked(Actor actor)
    {
        if (actor.type != 163)
        {
            if ((Actor)actor.slots[0] != null)
            {
                return true;
            }

            return false;
        }
        else
        {
            // Type 163 ignores slot 0 and uses flagOne.
            return actor.flagOne != 0;
        }
    }

    public static boolean isGameOver()
    {
        return hasData(
        fetchFirst(2, (Actor[])((Actor)GameLogic.getRootNode().slots[10]).slots[3]));
    }

    public static void assignToSlot(int index, Actor actor)
    {
        Segment s = (Segment)GameLogic.getObject(index, (Actor)actor.slots[4]);
        GameLogic.setData(s, (Actor)actor.slots[6]);
    }

    public static short getSelectedTileId()
    {
        return GameLogic.getStateValue((Actor)((Actor)GameLogic.getRootNode().slots[10]).slots[8]);
    }

    public static boolean isPowered2(Actor actor)
    {
        if (actor.type != 82)
        {
            // For any type but 82, the actor passed in is not read; the answer comes from the
            // sound state that setActive2 sets.
            return getCanvas().flagOne != 0;
        }
        else
        {
            // Type 82 defers to the actor in slot 0, repeating until another type is reached.
            return isPowered2((Actor)actor.slots[0]);
        }
    }

    public static boolean isRoadConnected(Actor actor)
    {
        Node connection = getOwnerLink((Actor)actor.slots[4]);

        if (2 == connection.state)
        {
            return true;
        }

        return false;
    }

    public static void setDirectionScaled(byte direction, int value, Actor actor)
    {
        // This is value * 2 computed through 200 / 100, so it overflows for values above about
        // 10.7 million. For example, 7 becomes 14.
        GameLogic.setLevel(direction, (value * 200) / 100, (Actor)actor.slots[3]);
    }

    public static Actor advanceAnimation(Actor actor)
    {
        Condition condition = (Condition)actor.slots[5];
        attachLayout(condition, actor, (Actor)actor.slots[0]);
        return (Actor)actor.slots[0];
    }

    public static void removeChild(Actor actor, Actor parent)
    {
        GameLogic.acquireLock();
        // Only the first matching entry among the four is cleared.
        for (int index = 0; index < 4; index += 1)
        {
            if (((Actor[])parent.slots[0])[index] == actor)
            {
                ((Actor[])parent.slots[0])[index] = null;
                break;
            }
        }
        // This pairs with acquireLock above. An exception between the two skips the decrement.
        decrementCounter();
    }

    public static byte computeDirection(boolean flag, Actor actor)
    {
        Node node = getSelectedNode();

        return GameLogic.placeTile(GameLogic.computeWidth(node), getLength(node), flag, (Actor)actor.slots[1]);
    }

    public static void setFirstChild(Actor child, Actor parent)
    {
        if (parent.type != 3)
        {
            parent.slots[1] = child;
        }
        else
        {
            // Type 3 actors forward to the actor in slot 1. The chain must end at an actor of
            // another type.
            setFirstChild(child, (Actor)parent.slots[1]);
        }
    }

    public static void setFacing(byte facing, Actor actor)
    {
        getGroupSlot2((Actor)actor.slots[3]).unit.index = facing;
    }

    public static short[] readShorts(int count, Actor actor)
    {
        short[] values = new short[count];

        for (int i = 0; i < count; i++)
        {
            values[i] = GameLogic.readVarShort(actor);
        }

        return values;
    }

    public static void setSecondChild(Actor child, Actor parent)
    {
        if (parent.type != 3)
        {
            parent.slots[2] = child;
        }
        else
        {
            // This also forwards through slot 1, not slot 2.
            setSecondChild(child, (Actor)parent.slots[1]);
        }
    }

    public static void setMaxBounds(Cell cell)
    {
        cell.posX = 32768;
        cell.tag = 32768;
    }

    public static int searchText(Segment seg, Path path)
    {
        return measureSpan(seg, 0, GameLogic.lengthOfString(seg.shorts), true, path);
    }

    public static Actor getNextSibling(Actor actor)
    {
        if (actor.type != 103)
        {
            return (Actor)actor.slots[10];
        }
        else
        {
            return (Actor)actor.slots[13];
        }
    }

    public static void removeItemAt(byte code, Actor actor)
    {
        int index = offsetFor(getIndex(getLayer(getCurrentPlayer())), code);
        Actor item = ((Actor[])actor.slots[24])[index];
        ((Actor[])actor.slots[24])[index] = null;
        GameLogic.updateChildren(item);
    }

    private static void resetFlags(Actor actor)
    {
        // Clear all of the flags
        for (int i = 0; i < ((boolean[])actor.slots[0]).length; i++)
        {
            ((boolean[])actor.slots[0])[i] = false;
        }
        actor.flagOne = 10;
    }

    public static Node getOwnerLink(Actor actor)
    {
        if (actor.type != 45)
        {
            return (Node)actor.slots[12];
        }
        else
        {
            return (Node)actor.slots[0];
        }
    }

    /**
     * Creates a new ordering holding the numbers 0 to size - 1 in ascending order.
     */
    public static void initPathBuffer(int size, Group group)
    {
        // Save the new size to both the current and max size
        group.members = null;
        group.count = size;
        group.capacity = size;

        // A negative size throws here, after size and capacity have already been overwritten. A
        // size of 4 gives 0, 1, 2, 3.
        group.members = new int[size];

        // Now loop over everything in the array and set the values
        for (int i = 0; i < group.count; i++)
        {
            group.members[i] = i;
        }
    }

    public static void updateAgentPosition(Node node)
    {
        // The arithmetic shift rounds down, so a result of -5 gives -3 while 5 gives 2.
        int half = GameLogic.computeResult(node) >> 1;
        Actor actor = node.owner;
        GameLogic.setPosition(getCenterX(actor) + half, GameLogic.computeOffset(actor) + half, node);
    }

    /**
     * Re-size the segment specified so that it can hold the size specified plus a
     * terminator, copying the existing zero-terminated data into the new storage.
     *
     * @param minSize The minimum size that the array must be to
     * prevent an expansion of the buffer.
     * @param seg The segment to expand.
     */
    private static void growBuffer(int minSize, Segment seg)
    {
        // See if we really have to expand our storage size
        if (minSize + 1 > getArrayLength(seg))
        {
            short[] old = seg.shorts;

            // The new length is rounded to a multiple of 16
            int i = 0;
            // The precedence is (((minSize + 1) >> 4) + 1) << 4, so the new length is always
            // greater than minSize + 1. For example, minSize 20 gives 32, and minSize 15 gives 32
            // as well.
            seg.shorts = new short[((minSize + 1) >> 4) + 1 << 4];

            // Copy the zero-terminated string into the new array
            short[] copy = seg.shorts;
            // The old array must hold a zero terminator, since nothing else ends this loop. The
            // new array is longer than the old one, so every index copied here fits.
            while (true)
            {
                // Copy the next character from the old string into the new array
                short value = old[i];
                copy[i] = value;

                // Stop after the terminator
                if (value == 0)
                {
                    break;
                }

                i++;
            }
        }
    }

    public static Actor getCurrentPlayer()
    {
        return (Actor)((Actor)GameLogic.getRootNode().slots[10]).slots[5];
    }

    /**
     * Checks the side specified in one of three ways chosen by the mode.
     *
     * @param side The side to check.
     * @param mode 0 uses the game logic check, 1 and any other value use the local ones.
     * @param actor The actor holding the data to check.
     */
    public static boolean checkSide(byte side, byte mode, Actor actor)
    {
        if (mode == 0)
        {
            return GameLogic.isFlagSet(side, actor);
        }
        else if (mode == 1)
        {
            return isAnyFlagSet(side, actor);
        }
        else
        {
            return isFlagSet(side, actor);
        }
    }

    /**
     * Returns the index relative to three times the linked counter when it lies in
     * the range 0 to 2, or 0 otherwise.
     */
    public static int getLaneOffset(int index, Actor actor)
    {
        // With the linked counter at 2 the base is 6, so index 7 gives 1 and index 10 falls
        // outside the range.
        int offset = index - getLinkedC5(getCurrentPlayer()).counters[0] * 3;

        if (offset >= 0 && offset < 3)
        {
            return offset;
        }

        // An index outside the lane also yields 0, so the caller cannot tell it apart from offset
        // 0.
        return 0;
    }

    public static void setRef8(Actor value, Actor target)
    {
        if (target.type != 157)
        {
            target.slots[8] = value;
        }
        else
        {
            target.slots[3] = value;
        }
    }

    public static void relinkNode(Actor actor)
    {
        GameLogic.resetTimers(actor);
        Actor next = (Actor)GameLogic.getObject(-1, (Actor)actor.slots[4]);
        actor.slots[8] = next;
    }

    /**
     * Changes the path held in slot 3 of the actor.
     *
     * @param path The new path.
     * @param actor The actor to update.
     */
    public static void setOwner(Path path, Actor actor)
    {
        // Only act when the path actually changes
        if ((Path)actor.slots[3] != path)
        {
            actor.slots[3] = path;

            // If the path is now null then return immediately
            if (path == null)
            {
                return;
            }

            GameLogic.wrapText(actor);
            updateBounds(actor);
        }
    }

    public static void handleKey(Slot slot)
    {
        byte mode = slot.mode;

        // Mode 7 only clears active. Mode 1 also turns the indicator off. Other modes change
        // nothing.
        if (mode != 7)
        {
            if (mode != 1)
            {
                return;
            }

            slot.active = false;
            GameLogic.applyOption(false, slot);
            return;
        }

        slot.active = false;
    }

    private static int computeCost(Unit unit)
    {
        if (unit.level != 1)
        {
            return GameLogic.getValueInt(15, unit);
        }

        return GameLogic.getValueInt(28, unit);
    }

    public static boolean isNotIdle(Node node)
    {
        // Any kind but 1 always counts as not idle.
        if (node.kind != 1)
        {
            return true;
        }

        if (node.state == 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Return the sub-string starting at the position specified.  If the start is
     * past the end of the string, an empty string is returned; a negative or too
     * large count is replaced by the number of remaining characters.
     *
     * @param start The starting character position of the substring.
     * @param end The number of characters to take.
     *
     * @return The sub-string from this object.
     */
    public static Segment substringFrom(int start, int end, Segment seg)
    {
        int length = GameLogic.lengthOfString(seg.shorts);
        if (start >= length)
        {
            // A start at or past the end gives an empty segment of kind 3, never an exception.
            return new Segment(3);
        }

        // Get the number of characters left after the start
        int rest = length - start;

        // If the count is out of range then replace it
        if (end < 0 || end > rest)
        {
            // For example, with length 10, start 4 and a count of 20, the count becomes 6. A count
            // of -1 takes the rest of the string.
            end = rest;
        }

        // Copy the substring and return
        return new Segment(seg, start, end, 3);
    }

    public static void scheduleFrame(simcitymetropolis metropolis)
    {
        // Get the current system time
        int now = (int)System.currentTimeMillis();

        // Ensure we have a start time
        if (metropolis.startTime == -1)
        {
            metropolis.startTime = now;
        }

        // Request a refresh unless one of the three blocking flags is set
        if (!metropolis.paused && !metropolis.pausing && !metropolis.quit)
        {
            metropolis.suspended = true;
            GameLogic.postEvent(-1, 2, metropolis);
        }
    }

    public static void resetDrag(Actor actor)
    {
        GameLogic.resetPriority(actor);
        actor.flags[4] = -1;
        actor.flags[8] = 0;
        actor.flags[7] = 1;
    }

    public static short[] getEdgeArray(Actor actor)
    {
        return GameLogic.makeQuad(actor.flags[0], actor.flags[1], actor.flags[2], actor.state);
    }

    public static void moveCursorLeft(Actor actor)
    {
        // Get the previous position, wrapping to the end if necessary
        int index = actor.counters[5] - 1;
        // For example, from index 0 with a slot size of 5 the cursor wraps to 4.
        if (index < 0)
        {
            index = GameLogic.getSlotSize(false, actor) - 1;
        }

        // See if the index is valid or not.  If it is then save it, else ignore this request
        if (advanceTick(index, actor))
        {
            actor.counters[5] = index;
        }
    }

    public static void attachLayout(Condition condition, Actor actor, Actor other)
    {
        other.slots[1] = condition;
        other.slots[0] = actor;
        other.counters[0] = -1;
        GameLogic.advanceRuleCursor(other);
    }

    public static int getLevel(Actor actor)
    {
        if (actor.type != 73)
        {
            return actor.counters[0];
        }
        else
        {
            return GameLogic.getStat(3, actor);
        }
    }

    /**
     * Sets the type and allocates the containers with the sizes specified.  A size
     * of zero leaves that container unchanged.
     *
     * @param slotCount The new size for the slots container.
     * @param shortCount The new size for the shorts container.
     * @param counterCount The new size for the counters container.
     */
    public static void allocateEntity(short type, int slotCount, int shortCount, int counterCount, Actor actor)
    {
        actor.type = type;

        if (slotCount != 0)
        {
            // A nonzero size replaces the array with a fresh zero-filled one and drops its old
            // contents. A size of zero keeps the existing array.
            actor.slots = new Object[slotCount];
        }

        if (shortCount != 0)
        {
            actor.flags = new short[shortCount];
        }

        if (counterCount != 0)
        {
            actor.counters = new int[counterCount];
        }
    }

    public static void updateWidgetState(boolean flag, Controller controller)
    {
        byte type = controller.type2;

        if (type == 9)
        {
            GameLogic.updateUnitMode(flag, 3, controller);
        }
        else if (type != 3)
        {
            GameLogic.updateUnitMode(flag, 3, controller);
        }
        else
        {
            GameLogic.updateUnitMode(flag, 3, controller);
        }
    }

    public static void ensureCapacity(int capacity, Segment seg)
    {
        // Nothing to do if the current capacity is large enough
        int current = getArrayLength(seg);
        if (current >= capacity)
        {
            return;
        }

        // Grow by at least the segment's offset
        if (capacity - current < seg.offset)
        {
            // The segment's offset sets the minimum growth step. For example, with current 8,
            // capacity 10 and offset 16, the new size is 24. An offset of zero or less grows to
            // exactly the requested capacity.
            capacity = current + seg.offset;
        }

        // Create a new array for storing the data and copy it over
        int[] copy = new int[capacity];
        // Only the first seg.count values are kept; anything stored past count is dropped.
        for (int i = 0; i < seg.count; i++)
        {
            copy[i] = seg.values[i];
        }

        seg.values = copy;
    }

    public static Actor[] createDefaultSlots(Actor[] slots)
    {
        Actor[] slot = new Actor[6];

        slot[0] = new Actor(1660, 33);
        slot[1] = new Actor(3180, 33);
        slot[2] = new Actor(24, 33);
        slot[5] = new Actor(141, 33);
        slot[3] = new Actor(28, 33);
        slot[4] = new Actor(25, 33);

        return slot;
    }

    /**
     * Checks whether the application property named by the segment is set to a
     * non-empty value other than "NULL", and that counter 1 of the actor is not 2.
     */
    public static boolean checkQuota(Segment seg, Actor actor)
    {
        boolean ok = isNonEmptyNotNull(getAppPropertyValue(prefixName(seg)));

        // Counter 1 equal to 2 rejects the quota even when the property is set.
        if (actor.counters[1] == 2)
        {
            ok = false;
        }

        return ok;
    }

    public static void setPosition(short x, short y, Actor actor)
    {
        updateBounds(actor);
        actor.flags[0] = x;
        actor.flags[1] = y;
        GameLogic.refreshIfChanged(actor);
        updateBounds(actor);
    }

    /**
     * Scales the value down based upon counter 0 of the actor.
     *
     * @param value The value to modify.
     *
     * @return The value, reduced when the counter is large.
     */
    private static int scaleByPopulation(int value, Actor actor)
    {
        int result = value;

        if (actor.counters[0] > 9999)
        {
            // 10000 or more
            result = (value * 30) / 100; // Scale to 30%
        }
        else if (actor.counters[0] > 999)
        {
            // 1000 to 9999
            result = (value * 60) / 100; // Scale to 60%
        }

        return result;
    }

    public static void resetPlayers(Actor actor)
    {
        GameLogic.acquireLock();

        for (int i = 0; i < 1; i++)
        {
            updateStateMachine(((Path[])actor.slots[1])[i].actor);
        }
        decrementCounter();
    }

    public static int getStoredValue(byte code, int index, Actor actor)
    {
        return ((Segment[])actor.slots[1])[code].values[index];
    }

    public static boolean hasBuildingAt(int x, int y, Actor actor)
    {
        Cell2 cell = findHit(x, y, getLayer(getCurrentPlayer()));

        if (cell != null && GameLogic.isNotFlagged(cell) && !GameLogic.isSelectable(cell))
        {
            return true;
        }

        return false;
    }

    public static boolean isHovering(Node node)
    {
        if (node.cell != null && GameLogic.isNotFlagged(node.cell) && !GameLogic.checkCell(node.cell))
        {
            return true;
        }

        return false;
    }

    /**
     * Appends the zero-terminated values to the end of the segment's string.
     *
     * @param values The values to append.
     */
    public static Segment appendShorts(short[] values, Segment seg)
    {
        // Save the current index and the new length for later
        int length = GameLogic.lengthOfString(seg.shorts);
        // Growing to length + addLength leaves room for the terminator as well. For example, "ab"
        // plus "cde" needs 6 slots in all.
        int addLength = GameLogic.lengthOfString(values);

        // First grow the buffer to make room for the new set of characters
        growBuffer(length + addLength, seg);

        // Now copy the values into the end of our array, including the terminator
        GameLogic.copyStringUntilZero(seg.shorts, values, length, 0, addLength + 1);

        return seg;
    }

    public static int getArrayLength(Segment seg)
    {
        if (seg.flags != 3)
        {
            // A segment of any kind other than 3 with no values array reports length 0 instead of
            // throwing.
            return seg.values == null? 0: seg.values.length;
        }

        return seg.shorts.length;
    }

    /**
     * Stores the value as the first of the three values of the entry specified.
     *
     * @param index The entry to store the value for.
     * @param value The value to store.
     */
    public static void setValueAt(Segment seg, int index, int value)
    {
        // Each entry takes three ints, so entry 4 starts at position 12. The other two positions
        // are left untouched.
        seg.values[index * 3 + 0] = value;
    }

    /**
     * Returns true if the segment holds a non-empty string that isn't "NULL".
     */
    public static boolean isNonEmptyNotNull(Segment seg)
    {
        // A property whose text is literally "NULL" counts the same as a missing one.
        if (GameLogic.lengthOfString(seg.shorts) > 0 && !segmentsEqual(toShortString("NULL"), seg))
        {
            return true;
        }

        return false;
    }

    public static short getFirstS0(Actor actor)
    {
        return GameLogic.getLeft(getAncestor(0, (Actor)actor.slots[5]));
    }

    public static boolean isPlayerBuilding(Actor actor)
    {
        return GameLogic.containsNode((Actor)GameLogic.getRootNode().slots[4], actor);
    }

    public static int getCenterX(Actor actor)
    {
        // Division truncates toward zero. With counter 1 at 40 and counter 0 at 9, the result is
        // 40 - 4 = 36.
        return actor.counters[1] - actor.counters[0] / 2;
    }

    public static void setSize(short width, short height, Actor actor)
    {
        updateBounds(actor);
        actor.flags[2] = width;
        actor.state = height;
        GameLogic.refreshIfChanged(actor);
        updateBounds(actor);
    }

    private static byte getCellType(Cell2 cell)
    {
        return (byte)getStoredValue(cell.type, 18, cell.owner);
    }

    public static boolean isEmptyArea(Cell2 cell)
    {
        if (0 != cell.empty || GameLogic.isOwnTargetKind(cell))
        {
            return false;
        }

        return true;
    }

    /**
     * Checks whether the group is linked; for a group whose flag is 1 its link must
     * also be present and powered.
     */
    public static boolean canProceed(Group group)
    {
        if (group.kind != 1)
        {
            return isLinked(group);
        }

        // A group whose flag is 1 also needs a link that is present and powered.
        if (isLinked(group) && group.link != null && isPowered(group.link))
        {
            return true;
        }

        return false;
    }

    /**
     * Returns the value of the application property named by the segment, or
     * "NULL" if the property could not be read.
     *
     * @param seg the name of the property to retrieve the value of.
     *
     * @return The value of the property found, or "NULL".
     */
    public static Segment getAppPropertyValue(Segment seg)
    {
        // Create the string that will hold the name to get the property value for
        String name = GameLogic.charsToString(seg);
        String value = "NULL";

        // Read the property from the MIDlet held by the cursor
        try
        {
            // A null cursor or a null slot 5 lands in the catch below and leaves the value as
            // "NULL". getAppProperty returns null for an undefined property.
            value = ((simcitymetropolis)cursor.slots[5]).getAppProperty(name);
        }
        catch (NullPointerException e)
        {
        }

        // Check to see if the value could be found
        if (value == null)
        {
            value = "NULL";
        }

        // Create a new segment that contains the value of the property return and return it
        return toShortString(value);
    }

    /**
     * Builds a zero-terminated string segment from the specified String.
     *
     * @param text The String object to convert.
     */
    public static Segment toShortString(String text)
    {
        char[] chars = text.toCharArray();

        short[] shorts = new short[chars.length + 1];
        for (int i = 0; i < chars.length; i++)
        {
            // Characters above 0x7FFF become negative shorts. An embedded '\0' ends the string
            // early for any reader that stops at zero.
            shorts[i] = (short)chars[i];
        }
        shorts[shorts.length - 1] = 0;

        return new Segment(shorts, 3);
    }

    /**
     * Set the bit at the index specified to the value provided.  The boolean
     * set to true turns the bit on and false turns the bit off.
     *
     * @param bit The bit index to modify.
     * @param flag The value to set the bit to, where true equals one and false
     * equals zero.
     */
    public static void setBit(int bit, boolean flag, int[] bits)
    {
        // Calculate which integer we are using in our array
        int index = bit >> 5;
        int shift = bit & 0x1f;

        // Set/Clear the bit according to the flag
        if (flag)
        {
            bits[index] |= 1 << shift;
        }
        else
        {
            bits[index] &= ~(1 << shift);
        }
    }

    public static int getPairCount(Actor actor)
    {
        return ((Actor)actor.slots[2]).counters[1];
    }

    public static Actor getAncestor(int levels, Actor actor)
    {
        Actor result = (Actor)actor.slots[3];

        // A level count of zero returns slot 3 itself.
        for (int i = 0; i < levels; i++)
        {
            result = (Actor)result.slots[0];
        }

        return result;
    }

    public static short countChildren(Actor actor)
    {
        short count = 0;
        // Counting starts at slot 3 and follows slot 0 until a null is reached.
        for (Actor child = (Actor)actor.slots[3]; child != null; child = (Actor)child.slots[0])
        {
            count += 1;
        }
        return count;
    }

    public static int computeTileIndex(int offset, Actor actor)
    {
        // A counter value of 3 uses the same row as 2
        int row;
        // Counter values 2 and 3 share row 2. For example, counter 3 with offset 1 gives 7, and
        // counter 1 with offset 2 gives 5.
        if (actor.counters[0] == 3)
        {
            row = 2;
        }
        else
        {
            row = actor.counters[0];
        }

        return row * 3 + offset;
    }

    public static boolean isBelowLimit(Actor actor)
    {
        if (actor.counters[0] < ((Actor)actor.slots[0]).flagOne)
        {
            return true;
        }

        return false;
    }

    /**
     * Replaces the target's string with a copy of the source's string.
     *
     * @return The target segment.
     */
    public static Segment copyString(Segment source, Segment target)
    {
        replaceShorts(source.shorts, 0, GameLogic.lengthOfString(source.shorts), target);

        return target;
    }

    /**
     * Writes each character of the text as two big-endian bytes into the buffer,
     * starting at the offset specified.
     *
     * @param text The text to write.
     * @param bytes The buffer to write to.
     * @param offset The position of the first byte to write.
     *
     * @return The position just after the last byte written.
     */
    public static int writeUtf16(String text, byte[] bytes, int offset)
    {
        int length = text.length();

        for (int i = 0; i < length; i++)
        {
            char charAt = text.charAt(i);

            // The high byte is written first. Each character takes two bytes, so a two-character
            // string advances the offset by 4.
            bytes[offset++] = (byte)(charAt >>> 8);
            bytes[offset++] = (byte)(charAt & 0xFF);
        }

        return offset;
    }

    private static void setRangeBounds(short min, short max, Actor actor)
    {
        ((int[])actor.slots[1])[4] = min;
        ((int[])actor.slots[1])[5] = max;
    }

    public static boolean isAnyFlagSet(byte flag, Actor actor)
    {
        return matchesValue(flag, (byte)1, actor) || matchesValue(flag, (byte)4, actor);
    }

    public static void createPanel(byte type, Cell2 cell, Actor actor)
    {
        Controller controller = new Controller(actor, type, cell, 10);
        actor.slots[13] = controller;
        GameLogic.addController((Controller)actor.slots[13], actor);
    }

    public static void rebuildView(Actor actor)
    {
        GameLogic.initItems(actor);

        Actor ui = getNextSibling(actor);
        new Actor((Actor)ui.slots[5], 57);
    }

    public static void closeStream(Actor actor)
    {
        try
        {
            ((InputStream)actor.slots[2]).close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The slot is cleared even when close fails, so a second call never retries the close.
        actor.slots[2] = null;
    }

    /**
     * Checks the flag against the values 2 and 5.
     *
     * @return true if either check matches and false otherwise.
     */
    public static boolean isFlagSet(byte flag, Actor actor)
    {
        return matchesValue(flag, (byte)2, actor) || matchesValue(flag, (byte)5, actor);
    }

    private static int computeBaseCost(Unit unit)
    {
        if (unit.level != 1)
        {
            return 2;
        }
        else
        {
            return GameLogic.getUnitCode(unit) + 2;
        }
    }

    /**
     * Reads the second flag of the path's head while holding the lock.
     */
    public static short readScore(Path path)
    {
        Actor head = path.actor;

        // The read of the head happens before the lock. Only the flag read is covered.
        GameLogic.acquireLock();
        short score = head.flags[1];
        decrementCounter();
        return score;
    }

    public static Actor getSubView()
    {
        return (Actor)getLayer(getCurrentPlayer()).slots[6];
    }

    /**
     * Tests whether bit 0x2000 is set in the tile at the position specified.
     *
     * @param x The X position to test.
     * @param y The Y position to test.
     * @param actor The actor to get the tile bits from.
     */
    private static boolean hasOverlay(int x, int y, Actor actor)
    {
        if ((GameLogic.getTile(x, y, actor) & 0x2000) != 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns whether the bit for the position is set in the bit array held in
     * slot 3, using rows of 141 entries.
     *
     * @param x The X position to test.
     * @param y The Y position to test.
     */
    public static boolean isMarked(int x, int y, Actor actor)
    {
        // Rows are 141 entries wide, so (5, 2) tests bit 287. An x of 141 or more reads into the
        // next row.
        return GameLogic.isBitInArray(x + y * 141, (int[])actor.slots[3]);
    }

    public static void setPositionRef(Sprite sprite, Actor actor)
    {
        actor.slots[3] = sprite;
        GameLogic.setFrame(actor.counters[0], actor);
    }

    private static boolean isReady(Actor actor)
    {
        if (hasBounds(actor) && (actor.state == 0 || GameLogic.isReadyKind(GameLogic.getHeadNode())))
        {
            return true;
        }

        return false;
    }

    /** A screen's own parts are in: its package and every overlay in slots[2]. */
    private static boolean hasBounds(Actor screen)
    {
        for (int i = 0; i < screen.counters[0]; i++)
        {
            if (!isPowered(((Actor[]) screen.slots[2])[i]))
            {
                return false;
            }
        }

        return isSatisfied(screen);
    }

    /** The package of a screen, held by its registry entry in slots[3], is loaded. */
    private static boolean isSatisfied(Actor screen)
    {
        return (Actor) screen.slots[3] != null && isLoaded((Actor) screen.slots[3]);
    }

    public static void setWidgetAt(int index, Actor actor)
    {
        Segment s = formatNumber(index);
        GameLogic.setData(s, (Actor)actor.slots[12]);
    }

    private static void setState(byte state, Actor actor)
    {
        // Reset all of the flags when leaving state 2
        if ((byte)actor.state == 2 && state != 2)
        {
            resetFlags(actor);
        }

        actor.state = state;
    }

    /**
     * Returns 1 when the level of the cell's tile is at least 5, otherwise 0.
     */
    public static byte getDensityLevel(Cell2 cell)
    {
        int level;
        // Tile levels of 5 and above give 1, and anything lower gives 0.
        if (5 > GameLogic.getValue1(cell.type, cell.owner))
        {
            level = 0;
        }
        else
        {
            level = 1;
        }

        return (byte)level;
    }

    /**
     * Checks whether the point lies in the square that ends at the cell's maximum
     * coordinates and whose side is the cell's kind code.
     *
     * @param x The X value to use.
     * @param y The Y value to use.
     * @param cell The Cell to check the values specified against.
     *
     * @return True if the point lies inside the square and false otherwise.
     */
    public static boolean isInsideArea(int x, int y, Cell2 cell)
    {
        int inset = GameLogic.getKindCode(cell);
        // The lower bounds are exclusive, so an inset of 2 with maxX 10 accepts x of 9 and 10
        // only. An inset of zero or less accepts no point.
        if (x > (cell.x - inset) && x <= cell.x &&
            y > (cell.y - inset) && y <= cell.y)
        {
            return true;
        }

        return false;
    }

    public static int getUnitCost(Unit unit)
    {
        if (unit.level != 1)
        {
            return GameLogic.computeSize(-2139160409, unit.id);
        }

        return GameLogic.computeSize(-2137685840, unit.id);
    }

    public static Unit getSelectedUnit()
    {
        return getGroupSlot2(
                   getLinkedC(getCurrentPlayer())
                              ).unit;
    }

    /**
     * True when the group's result is present and powered and its unit is either
     * absent or valid.
     */
    private static boolean isLinked(Group group)
    {
        // A missing unit passes; a present unit must be valid.
        if (group.result != null && isPowered(group.result) && (group.unit == null || hasPoweredActor(group.unit)))
        {
            return true;
        }

        return false;
    }

    /**
     * Adds the offsets specified to the Sprite.
     *
     * @param dx The amount to add to the angle.
     * @param dy The amount to add to the alpha.
     * @param sprite The Sprite to apply the offsets to.
     */
    private static void shiftPosition(short dx, short dy, Sprite sprite)
    {
        // These are short fields, so the additions wrap past 32767.
        sprite.angle += dx;
        sprite.alpha += dy;
    }

    /**
     * Draws the sprite through the palette in slot 3 at (x, y) and then resets the sprite.
     */
    private static void drawStamp(Sprite sprite, int index, int x, int y, Actor actor)
    {
        ((Palette)actor.slots[3]).drawWithFlags(index, sprite, (short)x, (short)y, (short)0, (short)0, false, false);

        // The reset after drawing keeps this stamp's settings from carrying into the next draw.
        sprite.reset();
    }

    public static Segment getTilesOfType(Actor actor, byte type)
    {
        return GameLogic.getEntryText(actor, type, 1);
    }

    public static int indexOfShort(short value, Actor actor)
    {
        // Only the first five entries are searched. The first match wins, and -1 means no match.
        for (int i = 0; i < 5; i++)
        {
            if (value == ((short[])actor.slots[0])[i])
            {
                return i;
            }
        }

        return -1;
    }

    public static boolean hasPower(Actor actor)
    {
        if (!GameLogic.isTypeFive(actor) && GameLogic.mapEventToKey((Marker)actor.slots[3]) != 5)
        {
            return false;
        }

        return true;
    }

    public static Node getSelectedNode()
    {
        return getOwnerLink((Actor)getCurrentPlayer().slots[4]);
    }

    /**
     * Replaces the segment's string with a zero-terminated copy of count values
     * taken from the source starting at the index specified.
     *
     * @param source The values to copy.
     * @param from The starting index in the source.
     * @param count The number of values to copy.
     */
    public static void replaceShorts(short[] source, int from, int count, Segment seg)
    {
        // Make room for the new values plus the terminator
        seg.shorts = null;
        seg.shorts = new short[count + 1];

        GameLogic.copyStringUntilZero(seg.shorts, source, 0, from, count);

        // Add the terminator
        seg.shorts[getArrayLength(seg) - 1] = 0;
    }

    public static byte pickByThreshold(int value, int limit1, int limit2, int limit3, byte choice1, byte choice2, byte choice3, byte choice4)
    {
        // The limits must be ascending. A value equal to a limit takes the lower choice, so 50
        // with limits 10, 50 and 100 gives choice2.
        if (value <= limit1)
        {
            return choice1;
        }
        else if (value <= limit2)
        {
            return choice2;
        }
        else if (value <= limit3)
        {
            return choice3;
        }
        else
        {
            return choice4;
        }
    }

    public static void resetRequest(Actor actor)
    {
        if (actor.type != 52)
        {
            GameLogic.finishStep(-1, actor);
        }
        else
        {
            actor.state = 0;
        }
    }

    public static int getEffectiveRange(Actor actor)
    {
        int range = 20;

        // Playing state reads flag 22 instead of flag 20.
        if (GameLogic.isPlayingState(actor))
        {
            range = 22;
        }

        return GameLogic.getStat(range, actor);
    }

    public static Actor getChildAt(int index, Actor actor)
    {
        return ((Actor[])actor.slots[4])[index];
    }

    /**
     * Determines if the bounds counters contain valid values or not, according
     * to whether or not they are both set to -1.
     *
     * @return True if the bounds counters contain valid values and false otherwise.
     */
    public static boolean isValid(Actor actor)
    {
        // Only both counters at -1 mark the bounds as unset; a single -1 still counts as valid.
        if (actor.counters[1] == -1 && actor.counters[2] == -1)
        {
            return false;
        }

        return true;
    }
/**
 * Static gameplay logic for the city game engine.
 *
 * This class provides flag, field, position, and sprite accessors for game
 * objects and a renderState() dispatcher that draws each actor type to a
 * sprite.
 */



	/** Indexed by 1 on the main thread and 0 on any other thread. */




	public static int sumOverLayers(final byte base, final Actor actor) {
		int total = 0;
		for (int i = 0; i < 3; i++) {
			total += GameLogic.getDamage(base, i, actor);
		}
		return total;
	}

	public static boolean isStopped(final Actor a) {
		// Only the low 8 bits are compared, so a flagOne of 256 also counts as stopped.
		return (byte) a.flagOne == 1 || (byte) a.flagOne == 0;
	}

	public static void copyCString(int dstOff, int srcOff, final Segment seg) {
		// This copies the zero-terminated run starting srcOff units ahead down to dstOff,
		// terminator included. Copying forward is correct when the source lies ahead of the
		// destination. Without a 0 the index runs off the array and throws
		// ArrayIndexOutOfBoundsException.
		do {
			seg.shorts[dstOff] = seg.shorts[dstOff + srcOff];
		} while (seg.shorts[dstOff++] != 0);
	}

	public static void decrementCounter() {
		synchronized (GameLogic.class) {
			CityLogic.lockDepths[Thread.currentThread() == CityLogic.mainGame.gameThread ? 1 : 0]--;
		}
	}

	public static int readFromSlot3(final byte a, final Actor b) {
		return GameLogic.getPercent(a, (Actor) b.slots[3]);
	}

	public static int drainAll(final Actor a, final Actor b) {
		int n = 0;
		// Returns 0 when a is not ready on entry. Otherwise it pops until the check fails.
		while (isBelowLimit(a)) {
			GameLogic.nextEntry(a);
			n++;
		}
		return n;
	}

	public static void setFlags(final boolean v, final boolean condtag, final Actor a) {
		CityLogic.updateFlags(v, condtag, true, a);
	}

	/** Returns the bottom edge of the actor's bounding box (y + height - 1). */
	public static short getEndY(final Actor a) {
		return (short) (a.flags[1] + a.state - 1);
	}

	public static boolean swapPending(final boolean v, final Actor a) {
		// This returns whether the flag was set before overwriting it.
		final short prev = a.flagOne;
		a.flagOne = (short) (v ? 1 : 0);
		return prev != 0;
	}

	public static void handleState(final Controller controller) {
		if (controller.type2 == 10) {
			CityLogic.updateWidgetState(false, controller);
			controller.kind = 3;
		} else {
			GameLogic.updateUnitMode(false, 0, controller);
		}
	}

	private static boolean isSpecialId(final int v) {
		// This matches 77 alone, or 196 through 202 inclusive.
		return 77 <= v && v <= 77 || 196 <= v && v <= 202;
	}

	public static int computeMetric(final byte a, final Actor b) {
		return GameLogic.getStat(GameLogic.mapLevelToCode(a), b);
	}

	public static int computeMetricAlt(final byte a, final Actor b) {
		return GameLogic.getStat(GameLogic.mapLevelToCode(a), b);
	}

	private static int getSlot3(final byte a, final Actor b) {
		return getStoredValue(a, 3, b);
	}

	public static boolean matchesValue(final byte a, final byte b, final Actor c) {
		return (byte) getStoredValue(a, 0, c) == b;
	}

	public static void setMode(final boolean v, final Actor a) {
		if (v) {
			GameLogic.appendByte((byte) 1, a);
		} else {
			GameLogic.appendByte((byte) 0, a);
		}
	}

	/** Releases all non-null Actor entries in the given array. */
	public static void releaseAll(final Actor[] object, final int mode, final Actor pw) {
		// Only the first mode entries are released, and each one is nulled so a second call skips
		// it. A mode larger than the array throws.
		for (int i = 0; i < mode; i++) {
			if (object[i] != null) {
				GameLogic.updateChildren(object[i]);
				object[i] = null;
			}
		}
	}

	private static boolean isReady(final Cell2 cell) {
		return cell.state == 1;
	}

	/**
	 * Refreshes the layout of the group and, in mode 1, sets group.link to
	 * findObject(2850903).
	 */
	public static void updateGroup(final Group group) {
		if (group.kind != 1) {
			refreshLayout(group);
			return;
		}
		// The layout is refreshed in both modes before mode 1 looks up its object.
		refreshLayout(group);
		group.link = CityLogic.findObject(2850903);
	}

	/** Returns a random value in the inclusive range [from, to], or from if equal. */
	public static int randomInRange(final int from, final int to) {
		// When both bounds are equal, no random value is drawn, so the generator is not advanced.
		// Otherwise the span is to - from + 1; for 3..5 that is from + r % 3.
		return from == to ? from : from + CityLogic.nextRandom(false) % (to - from + 1);
	}

	public static boolean isOverCapacity(final Actor object) {
		return getContentSize(object) > GameLogic.getSpeed(object);
	}

	public static void setActive(final boolean flag, final Actor p) {
		p.flagOne = (short) (flag ? 1 : 0);
	}

	/** Clears group.pending, releases group.actor, and calls GameLogic.releaseUnit(group). */
	public static void clearGroup(final Group group) {
		// pending is cleared and the actor released before the slot itself is released.
		group.pending = null;
		if (group.actor != null) {
			GameLogic.updateChildren(group.actor);
			group.actor = null;
		}
		GameLogic.releaseUnit(group);
	}

	public static boolean isSupportedType(final Marker view) {
		switch (view.level) {
			case 1:
			case 5:
			case 6:
			case 8:
			case 12:
			case 13:
			case 16:
			case 17:
			case 18:
			case 20:
			case 22:
			case 28:
				return true;
			default:
				return false;
		}
	}

	/** Returns true if controller is an active handle and it is ready. */
	public static boolean canUse(final Controller controller) {
		return GameLogic.isActiveHandle(controller) && controller.isReady();
	}

	public static int offsetFor(final int kind, final byte value) {
		if (kind == 0) {
			// Any kind other than 0 or 1 uses an offset of 34.
			return value - 31;
		}
		if (kind == 1) {
			return value - 39;
		}
		return value - 34;
	}

	/** Computes a scaled delta: 0 for mode 0, (a - b) / 2 for mode 1, (a - b) for any other mode. */
	private static short scaleDelta(final byte mode, final short a, final short b) {
		int delta = 0;
		if (mode != 0) {
			delta = (short) (a - b);
			if (mode == 1) {
				// The arithmetic shift rounds toward negative infinity, so a delta of -3 gives -2,
				// not -1. The delta is narrowed to short before the shift.
				delta >>= 1;
			}
		}
		return (short) delta;
	}

	/** Returns the child of args[0] selected by layoutId. */
	public static Actor fetchFirst(final int layoutId, final Actor[] args) {
		return GameLogic.takeChild(layoutId, args[0]);
	}

	public static Marker getInfoRef(final Actor object) {
		return (Marker) object.slots[3];
	}

	public static boolean hasFlag10(final Actor actor) {
		return actor.flags[10] != 0;
	}

	public static Actor getLinkedC(final Actor child) {
		return (Actor) child.slots[3];
	}

	/**
	 * Returns the actor's slots[2] as a Group.
	 */
	private static Group getGroupSlot2(final Actor actor) {
		return (Group) actor.slots[2];
	}

	/**
	 * Returns the actor's slots[5] as an Actor.
	 */
	public static Actor getLinkedC5(final Actor actor) {
		return (Actor) actor.slots[5];
	}

	public static void setFlag10(final byte value, final Actor actor) {
		actor.flags[10] = value;
	}

	/**
	 * Returns the actor's slots[1] as a Group.
	 */
	public static Group getGroupSlot1(final Actor actor) {
		return (Group) actor.slots[1];
	}

	public static void setQ7(final int value, final Actor actor) {
		actor.counters[7] = value;
	}

	public static void setRect(final short x, final short y, final short w, final short h, final Sprite r) {
		r.speed = x;
		r.rotation = y;
		r.frame = w;
		r.scale = h;
	}

	public static int extractBits(final int value, final int mask, final int shift) {
		// The unsigned shift keeps the result non-negative even when the mask covers bit 31. For
		// example, 0x00AB0000 with mask 0x00FF0000 and shift 16 gives 0xAB.
		return (value & mask) >>> shift;
	}

	public static void setState2(final int off, final int count, final Actor actor) {
		CityLogic.initBuffer(off, count, actor);
		actor.counters[5] = 2;
	}

	public static int getQ4(final Actor obj) {
		return obj.counters[4];
	}

	/** Returns actor.flags[2]. */
	public static short getWidth(final Actor object) {
		return object.flags[2];
	}

	public static boolean hasData(final Actor actor) {
		return actor.state != 0;
	}

	public static boolean isPOn(final Actor self) {
		return self.flagOne != 0;
	}

	public static int getHighX(final Cell obj) {
		// This keeps the integer part of a 16.16 value. The arithmetic shift rounds negative
		// values down, so 0x00030000 gives 3.
		return obj.rank >> 16;
	}

	public static int getHighY(final Cell obj) {
		return obj.posY >> 16;
	}

	public static boolean checkHit(final Cell2 obj) {
		return GameLogic.isFlagSet(obj.type, obj.owner);
	}

	public static boolean checkHitAlt(final Cell2 obj) {
		return CityLogic.isAnyFlagSet(obj.type, obj.owner);
	}

	public static Segment copyChain(final Segment a, final Segment b) {
		return CityLogic.appendShorts(a.shorts, b);
	}

	public static int mergeBits(final int a, final int bits, final int mask, final int shift) {
		// & binds tighter than |. bits is not masked, so any bits wider than the field spill into
		// its neighbours. For example, a 0x1234, mask 0xF0, bits 5 and shift 4 give 0x1254.
		return a & ~mask | bits << shift;
	}

	private static boolean checkFirst(final Actor[] child) {
		return CityLogic.openOrSaveStore(1, child[0]);
	}

	/** Returns actor.state. */
	public static short getHeight(final Actor object) {
		return object.state;
	}

	private static Segment prefixName(final Segment a) {
		return copyChain(a, CityLogic.toShortString("MG_CATURI_"));
	}

	public static boolean hasJ(final Actor reader) {
		return GameLogic.readByte(reader) != 0;
	}

	public static void setWith(final int a, final boolean flag, final Actor actor) {
		GameLogic.setMode(a, flag, false, actor);
	}

	public static short getShortFromQ(final int idx, final Palette palette) {
		// Entries are 8 per index and this reads field 5, so idx 2 reads entries[21].
		return palette.frames[(idx << 3) + 5];
	}

	private static int getSelectCost(final Unit unit) {
		return GameLogic.isMatching(unit) ? 0 : 14;
	}

	public static boolean hasPoweredActor(final Unit unit) {
		return unit.actor != null && CityLogic.isPowered(unit.actor);
	}

	public static boolean hasRequiredType(final Actor self) {
		return GameLogic.getRequiredType(self) != -127;
	}

	public static short readShortBE(final Actor a) {

		// The left operand is evaluated first, so the first byte read becomes the high byte. The
		// low byte is masked so its sign does not spread. For example, 0x12 then 0xFE gives
		// 0x12FE.
		short word  = (short) (GameLogic.readByte(a) << 8 | GameLogic.readByte(a) & 0xFF);
		return word;
	}

	public static int linearIndex(final int x, final int y, final int stride) {
		// x is the major index. For example, x 2, y 3 and stride 10 give 23.
		return x * stride + y;
	}

	public static void renderState(final Sprite dst, final Actor actor) {
		switch (actor.type) {
			default:
				CityLogic.paintClipped(dst, actor);
				break;
			case 61:
				final Segment seg = (Segment) (actor.slots[2]);
				final Path srcPath = (Path) actor.slots[3];
				// Text whose first unit is the 0 terminator draws nothing.
				if (seg.shorts[0] == 0) {
					break;
				}
				if (srcPath == null) {
					break;
				}
				// Multi-line text: only the rows that fall inside the clip area are drawn.
				if (actor.flags[3] != 0 && actor.flags[7] > 1) {
					final int[] rows = (int[]) actor.slots[4];
					final short n = actor.flags[7];
					final short left = actor.flags[0];
					final short top = actor.flags[1];
					final short width = actor.flags[2];
					final short height = actor.state;
					final short firstRow = actor.flags[6];
					final byte align = (byte) actor.flags[5];
					final short[] shifts = (short[]) actor.slots[5];

					if (srcPath == null) {
						break;
					}
					final int rowH = GameLogic.getRegister(srcPath);
					// The first row is shorter than the others by the header byte of the path's
					// actor, so only that row uses firstRowH.
					int firstRowH = rowH - GameLogic.getHeaderByte(srcPath.actor);
					final short sx = (short) (left + dst.angle);
					final short originY = dst.alpha;
					final short sy = (short) (top + originY);
					final boolean inX = sx >= dst.speed && (short) (sx + width - 1) <= (short) (dst.speed + dst.frame - 1);
					final short dstTop = dst.rotation;
					final short dstBottom = (short) (dst.rotation + dst.scale - 1);
					final short absBottom = (short) (sy + height - 1);
					final int gap = dstTop - sy;

					int firstI = firstRow;
					int yAcc = sy;
					if (gap > 0) {
						yAcc = sy + gap;
						if (gap > firstRowH) {
							// Whole rows hidden above the clip are skipped. For example, with
							// firstRowH 8, rowH 10 and gap 25, the first row takes 8 pixels and
							// the remaining 17 skip one more full row, so drawing starts at
							// firstRow + 2. Every row after the first is rowH tall.
							firstI = firstRow + 1 + (gap - firstRowH) / rowH;
							firstRowH = rowH;
						}
					}

					// The whole text lies above the clip, so nothing is drawn.
					if (firstI > n - 1) {
						break;
					}
					short y2 = absBottom;
					if (absBottom > dstBottom) {
						y2 = dstBottom;
					}
					final int skipped = (firstI - firstRow) * rowH;
					short curOff = (short) (sy - dst.alpha + skipped);
					final int yTop = yAcc - originY;
					final int yBottom = y2 - originY;
					int t = firstI;
					int yTile = top + skipped;
					int yNext = yTile + firstRowH;

					do {
						// dst.flipped is true only for rows lying wholly inside the clip, and it
						// is reset to false after the loop so later draws do not inherit it.
						dst.flipped = inX && yTile >= yTop && yNext - 1 <= yBottom;
						// Each rows entry packs the last character index in its high 16 bits and
						// the first in its low 16. For example, 0x00070003 draws units 3 through
						// 7, which is 5 units.
						final int last = rows[t] >> 16;
						final int first = rows[t] & 0xFFFF;
						paintSegment(dst, seg, (short) (left + scaleDelta(align, width, shifts[t])), curOff, first, last - first + 1, srcPath);
						curOff += rowH;
						t++;
						yTile = yNext;
						yNext += rowH;
					} while (t < n && yTile <= yBottom);
					dst.flipped = false;
				} else {
					final short sx = actor.flags[0];
					final short sy = actor.flags[1];
					final short baseH = actor.flags[2];
					final short height = actor.state;
					final byte align = (byte) actor.flags[5];
					final int side = actor.counters[0];
					final short shift = ((short[]) actor.slots[5])[0];

					if (seg.shorts[0] == 0) {
						break;
					}

					final short left = (short)(sx + dst.angle);
					final short top = (short)(sy + dst.alpha);
					final short baseX = dst.speed;
					final short baseY = dst.rotation;
					final short baseSide = dst.frame;
					final short baseSz = dst.scale;

					// A line wholly inside the clip is drawn with flipped set, a line that only
					// overlaps it is drawn with flipped false, and a line with no overlap is
					// skipped.
					if (left >= baseX && top >= baseY && (short) (left + baseH - 1) <= (short) (baseX + baseSide - 1)
							&& (short) (top + height - 1) <= (short) (baseY + baseSz - 1)) {
						dst.flipped = true;
					} else if (!(left + baseH > baseX && top + height > baseY && baseX + baseSide > left && baseY + baseSz > top)) {
						break;
					}

					paintSegment(dst, seg, (short)(sx + scaleDelta(align, baseH, shift)), sy, 0, side, srcPath);
					dst.flipped = false;
				}
				break;
			case 60:
				if ((Sprite) (actor.slots[3]) == null) {
					break;
				}
				((Sprite) (actor.slots[3])).drawWithFlags(actor.counters[0], dst, actor.flags[0], actor.flags[1], actor.flags[2], actor.state, actor.flags[3] != 0, actor.flags[4] != 0);
				break;
			case 17:
				CityLogic.drawStamp(dst, 0, 0, 0, actor);
				CityLogic.drawPart(dst, 0, 0, 0, actor.flags[5], 20, true, false, actor);
				CityLogic.drawStamp(dst, 0, actor.flags[6], 0, actor);
				break;
			case 30:
				CityLogic.drawStamp(dst, 10, 0, 0, actor);
				CityLogic.drawPart(dst, 11, 9, 0, actor.flags[5], 28, true, false, actor);
				CityLogic.drawStamp(dst, 12, actor.flags[6], 0, actor);
				break;
			case 104:
				dst.setBounds((short) 0, (short) 0, CityLogic.getWidth(actor), CityLogic.getHeight(actor), 0, 0, 0);
				CityLogic.paintClipped(dst, actor);
				break;
			case 86:
				final Sprite src = (Sprite) (actor.slots[2]);

				if (src == null) {
					break;
				}
				// Either flag 3 or flag 4 selects a tiled fill of the whole source; otherwise one
				// region is blitted at its actor offset.
				if (actor.flags[3] != 0 || actor.flags[4] != 0) {
					GameLogic.drawTiled(src, src.rotation, src.frame, (short) 0, (short) 0, (short) 0, (short) 0, src
							.rotation, src.frame, actor.flags[0], actor.flags[1], actor.flags[2], actor.state, dst);
					break;
				}
				final short capX = GameLogic.getLeft(actor);
				final short capY = GameLogic.getTop(actor);
				final short capW = CityLogic.getWidth(actor);
				final short capH = CityLogic.getHeight(actor);
				CityLogic.blitRegion(src, capX, capY, (short) 0, (short) 0, capW, capH, dst);
				break;
			case 183:
				CityLogic.drawStamp(dst, 0, 0, 0, actor);
				CityLogic.drawPart(dst, 1, 4, 0, actor.flags[13], 4, true, false, actor);
				CityLogic.drawStamp(dst, 2, actor.flags[12], 0, actor);
				CityLogic.drawPart(dst, 3, 0, 4, 4, actor.flags[9], false, true, actor);
				CityLogic.drawPart(dst, 4, 4, 4, actor.flags[13], actor.flags[11], true, true, actor);
				CityLogic.drawPart(dst, 5, actor.flags[10], 4, 4, actor.flags[9], false, true, actor);
				CityLogic.drawStamp(dst, 6, 0, actor.flags[5], actor);
				CityLogic.drawPart(dst, 7, 4, actor.flags[8], actor.flags[7], 4, true, false, actor);
				CityLogic.drawStamp(dst, 8, actor.flags[6], actor.flags[5], actor);
				break;
			case 122:
				CityLogic.drawPart(dst, 5, 9, 9, actor.flags[13], actor.flags[11], true, true, actor);
				CityLogic.drawPart(dst, 4, 0, 9, 9, actor.flags[9], false, true, actor);
				CityLogic.drawPart(dst, 6, actor.flags[10], 9, 9, actor.flags[9], false, true, actor);
				CityLogic.drawStamp(dst, 7, 0, 0, actor);
				CityLogic.drawStamp(dst, 9, actor.flags[12], 0, actor);
				CityLogic.drawPart(dst, 8, 9, 0, actor.flags[13], 9, true, false, actor);
				CityLogic.drawStamp(dst, 1, 0, actor.flags[5], actor);
				CityLogic.drawStamp(dst, 3, actor.flags[6], actor.flags[5], actor);
				CityLogic.drawPart(dst, 2, 9, actor.flags[8], actor.flags[7], 44, true, false, actor);
				break;
			case 54:
				dst.setBounds(actor.flags[0], actor.flags[1], actor.flags[2], actor.state, ((short[]) actor.slots[2])[0], ((short[]) actor.slots[2])[1], ((short[]) actor.slots[2])[2]);
				break;
			case 34:
				// Visibility stays set once flags[8] is on. flags[7] requests it for one frame
				// only and is cleared here.
				final boolean vis = actor.flags[8] != 0 || actor.flags[7] != 0 || ((Actor) actor.slots[4]).isComplete();
				actor.flags[8] = (short) (vis ? 1 : 0);
				actor.flags[7] = 0;
				if (actor.flags[8] != 0) {
					final Actor head = GameLogic.getHeadNode();

					if (head.state != 0) {
						final Cell w = (Cell) (head.slots[6]);
						final int px = CityLogic.getHighX(w);
						final int py = CityLogic.getHighY(w);
						dst.setBounds(dst.speed, dst.rotation, dst.frame, dst.scale, 101, 102, 101);
						paintLayers(dst, px, py, (Actor) (head.slots[4]));
						paintLayers(dst, px, py, (Actor) (head.slots[2]));
					}
				}
				CityLogic.paintClipped(dst, actor);
				break;
			case 88:
				final Cell cam = (Cell) (actor.slots[10]);

				for (int y = 0; y < 65; y++) {
					for (int x = 0; x < 75; x++) {
						// The 75 by 65 tile grid is projected isometrically and then offset by the
						// camera. For example, tile (1,1) with the camera at 0 lands at (2,5).
						// Tiles outside a 240 by 320 area, with small margins on the left and top,
						// are not drawn.
						final int sx = x * 4 - y * 2 - CityLogic.getHighX(cam);
						final int sy = x * 1 + y * 4 - CityLogic.getHighY(cam);
						// Per-tile arrays are indexed x + y * 75, so x is the minor index here,
						// unlike linearIndex.
						final byte gid = ((byte[]) actor.slots[6])[x + y * 75];
						final byte div = ((byte[]) actor.slots[7])[x + y * 75];
						if (sx > -6 && sx < 240 && sy > -5 && sy < 320) {
							((Sprite[]) actor.slots[11])[gid].drawTo(div, dst, (short) sx, (short) sy);
						}
					}
				}

				dst.reset();
				CityLogic.paintClipped(dst, actor);
				break;
			case 76:
				CityLogic.drawStamp(dst, 6, 0, 0, actor);
				CityLogic.drawPart(dst, 7, 4, 0, actor.flags[7], 9, true, false, actor);
				CityLogic.drawStamp(dst, 8, actor.flags[8], 0, actor);
				CityLogic.drawPart(dst, 3, 0, 9, 4, actor.flags[6], false, true, actor);
				CityLogic.drawPart(dst, 4, 4, 9, actor.flags[7], actor.flags[6], true, true, actor);
				CityLogic.drawPart(dst, 5, actor.flags[8], 9, 4, actor.flags[6], false, true, actor);
				CityLogic.drawStamp(dst, 0, 0, actor.flags[5], actor);
				CityLogic.drawPart(dst, 1, 4, actor.flags[5], actor.flags[7], 9, true, false, actor);
				CityLogic.drawStamp(dst, 2, actor.flags[8], actor.flags[5], actor);
				break;
			case 18:
				// flags[9] is recomputed every frame from isComplete, and flags[8] is cleared
				// every frame.
				actor.flags[9] = (short) (actor.isComplete() ? 1 : 0);
				actor.flags[8] = 0;
				if (actor.flags[9] != 0) {
					final Actor ch = (Actor) (actor.slots[12]);
					final short oldX = dst.speed;
					final short oldY = dst.rotation;
					final short oldW = dst.frame;
					final short oldH = dst.scale;
					short clipX = GameLogic.getLeft(ch);
					short clipY = GameLogic.getTop(ch);
					final short chW = getWidth(ch);
					final int dstRight = oldX + oldW;
					int clipRight = clipX + chW;
					final int dstBottom = oldY + oldH;
					int clipBottom = clipY + getHeight(ch);
					// Intersect the current clip with the child's bounds.
					if (oldX > clipX) {
						clipX = oldX;
					}
					if (oldY > clipY) {
						clipY = oldY;
					}
					if (dstRight < clipRight) {
						clipRight = dstRight;
					}
					if (dstBottom < clipBottom) {
						clipBottom = dstBottom;
					}
					final short clipW = (short) (clipRight - clipX);
					final short clipH = (short) (clipBottom - clipY);
					// An empty intersection skips the child entirely and leaves dst's rectangle
					// untouched.
					if (clipW > 0 && clipH > 0) {
						setRect(clipX, clipY, clipW, clipH, dst);
						dst.setBounds(clipX, clipY, clipW, clipH, 101, 102, 101);
						final int camX = CityLogic.getHighX((Cell) (actor.slots[9]));
						final int camY = CityLogic.getHighY((Cell) (actor.slots[9]));
						paintLayers(dst, camX, camY, (Actor) (actor.slots[8]));
						paintLayers(dst, camX, camY, (Actor) (actor.slots[6]));
						paintLayers(dst, camX, camY, (Actor) (actor.slots[7]));
						final Cell2 selected = getSelectedNode().cell;
						if (selected != null && GameLogic.isNotFlagged(selected)) {
							CityLogic.drawTile(dst, selected, camX, camY, (Actor) (actor.slots[6]));
						}
						// This restores the clip rectangle saved before drawing the child so that
						// later siblings use the outer clip.
						setRect(oldX, oldY, oldW, oldH, dst);
					}
				}
				CityLogic.paintClipped(dst, actor);
				break;
		}
	}
/**
 * Static game state shared across the program, plus the central UI event handler that restyles
 * list items and routes key input through the code-entry layer before the focused node.
 */

    /**
     * Returns true only when the event was consumed: kind 77 activation, a shortcut, or a key
     * event taken by code entry, the node or the scroll keys. Other events still get the list
     * restyling below but return false.
     */
    public static boolean handleEvent(Actor target, int event, int key, Actor node) {
        boolean result = false;
        // These five events keep list focus and item visuals in step with the target. The switch
        // further down handles -127 and -125 a second time, for activation and shortcuts.
        if (event == -127 || event == -126 || event == -128 || event == -125 || event == -122) {
            for (int i = 0; i < node.counters[0]; i++) {
                Actor child = ((Actor[]) node.slots[2])[i];
                // The instanceof test also rejects a null target, so isKindOf is never reached
                // without an actor.
                if (child.type == 170 && (Actor) child.slots[1] != null && target instanceof Actor
                        && GameLogic.isInChain(target.type, (short) 167)) {
                    for (int j = 0; j < ((Actor) child.slots[1]).counters[1]; j++) {
                        // Only the first list entry equal to target counts. A focused list moves
                        // focus onto the item; an unfocused one has focus cleared on its
                        // companion.
                        if (getChildAt(j, (Actor) child.slots[1]) == target) {
                            if (isFocused((Actor) child.slots[1])) {
                                drawHighlight(target, child);
                                break;
                            }
                            setParent(null, (Actor) child.slots[2]);
                            break;
                        }
                    }
                }
            }
            Actor element = target;
            boolean isItem = false;
            // Only -127 marks the target itself as the item to restyle. Other events restyle it
            // only through the list path below.
            if (target instanceof Actor && GameLogic.isInChain(target.type, (short) 167) && event == -127) {
                isItem = true;
            }
            boolean isList = false;
            // For -128 the list's entry at index counters[2] is restyled instead. An empty list is
            // skipped, so itemAt is never asked for an entry that does not exist.
            if (target instanceof Actor && GameLogic.isInChain(target.type, (short) 128) && event == -128
                    && target.counters[1] > 0) {
                isList = true;
            }
            if (isList) {
                element = getChildAt(target.counters[2], target);
            }
            if (element instanceof Actor && GameLogic.isInChain(element.type, (short) 167)) {
                Actor item = element;
                byte style = (byte) element.flags[4];
                // Styles -1 and -2 are restyled only for -127 or -128. Styles -5 to -8 are
                // refreshed on all five events.
                if ((style == -1 || style == -2) && (isItem || isList)) {
                    // This holder is released at the end of this branch. Any early exit added in
                    // between must release it too.
                    Actor holder = findObject(7241949);
                    Actor source = (Actor) holder.slots[0];
                    boolean withSubItems;
                    if ((byte) item.flags[4] == -2) {
                        withSubItems = true;
                    } else {
                        withSubItems = false;
                    }
                    Actor subItems = null;
                    int subCount = -1;
                    Path normalStyle = (Path) GameLogic.getObject(6, source);
                    Path focusStyle = (Path) GameLogic.getObject(7, source);
                    Actor label = getAncestor(0, item);
                    // Style -2 items carry a sub-list as part 1. Each sub-item's label, its part
                    // 0, gets the same style as the item's own label.
                    if (withSubItems) {
                        subCount = (subItems = getAncestor(1, item)).counters[1];
                    }
                    // walk up to the enclosing list
                    Actor container;
                    // The item must have an ancestor of kind 128; this loop has no other exit.
                    for (container = item.getParent(); !(container instanceof Actor)
                            || !GameLogic.isInChain(container.type, (short) 128); container = container.getParent()) {}
                    // With props[7] zero the labels keep whatever style they already have.
                    if (item.flags[7] != 0) {
                        if (item.flags[9] != 0 && isFocused(container)) {
                            setOwner(focusStyle, label);
                            if (withSubItems) {
                                for (int k = 0; k < subCount; k++) {
                                    setOwner(focusStyle, getAncestor(0, getChildAt(k, subItems)));
                                }
                            }
                        } else {
                            setOwner(normalStyle, label);
                            if (withSubItems) {
                                for (int k = 0; k < subCount; k++) {
                                    setOwner(normalStyle, getAncestor(0, getChildAt(k, subItems)));
                                }
                            }
                        }
                    }
                    GameLogic.release(holder);
                } else if (style == -6 || style == -5 || style == -7 || style == -8) {
                    Actor label = getAncestor(0, item);
                    byte itemStyle = (byte) item.flags[4];
                    // Frame choice: props[7] zero gives frame 2. Otherwise props[8] set gives
                    // frame 1. Otherwise styles -6 and -5 give frame 0, and styles -7 and -8 give
                    // frame 0 when props[9] is set and frame 2 when it is not.
                    if (item.flags[7] != 0) {
                        if (item.flags[8] != 0) {
                            GameLogic.setFrame(1, label);
                        } else {
                            boolean plain;
                            if (itemStyle != -6 && itemStyle != -5) {
                                plain = false;
                            } else {
                                plain = true;
                            }
                            if (!plain && item.flags[9] != 0) {
                                GameLogic.setFrame(0, label);
                            } else {
                                int frame;
                                if (itemStyle != -6 && itemStyle != -5) {
                                    frame = 2;
                                } else {
                                    frame = 0;
                                }
                                GameLogic.setFrame(frame, label);
                            }
                        }
                    } else {
                        GameLogic.setFrame(2, label);
                    }
                }
            }
        }
        switch (event) {
            case -127:
                {
                    // Activation fires only on nodes of kind 77 and only for key 1.
                    if (node.type != 77) {
                        result = false;
                        break;
                    }
                    boolean activated = false;
                    if (key == 1) {
                        GameLogic.activate(node);
                        activated = true;
                    }
                    result = activated;
                    break;
                }
            case -125:
                {
                    boolean handled = false;
                    if (key == 0) {
                        // The shortcut id is read from the target, but it is dispatched by the
                        // node.
                        handled = node.handleKey((byte) target.flags[10]);
                    }
                    result = handled;
                    break;
                }
            case -121:
            case -120:
            case -119:
                {
                    boolean handled;
                    // A non-zero counters[3] drops all three key events unhandled, including the
                    // scroll keys.
                    if (node.counters[3] != 0) {
                        handled = false;
                    } else {
                        boolean pressed;
                        if (event == -121) {
                            pressed = true;
                        } else {
                            pressed = false;
                        }
                        boolean consumed = false;
                        // Event -119 bypasses code entry and the node. Only the scroll keys below
                        // can act on it.
                        if (event != -119) {
                            Actor input = (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[1];
                            consumed = false;
                            // Code entry reacts only to key releases, event -120, so one keystroke
                            // is never counted twice.
                            if (!pressed) {
                                if (input.state != 0) {
                                    input.counters[0] = 0;
                                    boolean noMatch = true;
                                    // Code entry mode: keys 7 to 16 are digits 0 to 9. The first
                                    // code that matches completely runs and exits this block. The
                                    // buffer is cleared when no code still matches as a prefix, or
                                    // when a non-digit key is released.
                                    cheatInput: {
                                        // digit keys are collected and compared against the cheat codes
                                        if (key >= 7 && key <= 16) {
                                            int[] typed = (int[]) input.slots[2];
                                            int pos = input.counters[1];
                                            input.counters[1] = pos + 1;
                                            // The digit is appended before matching, so length
                                            // below includes the key just released.
                                            typed[pos] = key;
                                            Slot[] cheats = (Slot[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[10];
                                            // The table has a fixed 21 slots. Empty slots are
                                            // skipped.
                                            for (int i = 0; i < 21; i++) {
                                                Slot cheat = cheats[i];
                                                if (cheat != null) {
                                                    int[] entered = (int[]) input.slots[2];
                                                    int length = input.counters[1];
                                                    int[] code = cheat.code;
                                                    int prefixLength = cheat.prefixLength;
                                                    int argDigits = cheat.argDigits;
                                                    // Only the first min(length, prefixLength) digits
                                                    // are compared with the code. Argument digits are
                                                    // never compared, so any digits are accepted there.
                                                    int compared = prefixLength;
                                                    if (length < prefixLength) {
                                                        compared = length;
                                                    }
                                                    int k = 0;
                                                    // 0 = mismatch, 1 = matching so far, 2 = complete with arguments
                                                    int match;
                                                    while (true) {
                                                        if (k >= compared) {
                                                            // A complete match needs exactly prefixLength +
                                                            // argDigits digits. For example, prefix 4 and 2
                                                            // argument digits needs 6 typed digits.
                                                            if (length == prefixLength + argDigits) {
                                                                match = 2;
                                                            } else {
                                                                match = 1;
                                                            }
                                                            break;
                                                        }
                                                        if (entered[k] != code[k]) {
                                                            match = 0;
                                                            break;
                                                        }
                                                        k++;
                                                    }
                                                    if (match == 2) {
                                                        // A code that is already active is reapplied without
                                                        // parsing a new argument.
                                                        if (cheat.active) {
                                                            handleKey(cheat);
                                                        } else {
                                                            int[] digits = (int[]) input.slots[2];
                                                            int count = input.counters[1];
                                                            int digitCount = cheat.argDigits;
                                                            int value = 0;
                                                            // The last argDigits typed digits form a decimal
                                                            // number. For example, with 2 argument digits and
                                                            // the buffer ending in keys 9 and 12, the digits are
                                                            // 2 and 5, giving value 25.
                                                            for (int d = digitCount - 1; d >= 0; d--) {
                                                                int shifted = value * 10;
                                                                int digitKey = digits[count - 1 - d];
                                                                int digit;
                                                                if (digitKey >= 7 && digitKey <= 16) {
                                                                    digit = digitKey - 7;
                                                                } else {
                                                                    digit = -1;
                                                                }
                                                                value = shifted + digit;
                                                            }
                                                            switch (cheat.mode) {
                                                                case 0:
                                                                    {
                                                                        int param = cheat.id;
                                                                        Actor root = GameLogic.getRootNode();
                                                                        Actor settings = (Actor) ((Actor) root.slots[10]).slots[13];
                                                                        if (param == 9) {
                                                                            int level = value;
                                                                            // Levels 0 to 3 are accepted. setLevel runs only
                                                                            // when the level actually changes.
                                                                            if ((value == 0 || value == 1 || value == 2
                                                                                    || value == 3) && settings.counters[4] != level) {
                                                                                refreshProducts(level, settings);
                                                                            }
                                                                        } else if (param == 10) {
                                                                            int choice = value;
                                                                            if (value == 0 || value == 1 || value == 2) {
                                                                                settings.counters[0] = choice;
                                                                            }
                                                                        } else if (param == 11) {
                                                                            int choice = value;
                                                                            if (value == 0 || value == 1 || value == 2) {
                                                                                settings.counters[1] = choice;
                                                                            }
                                                                        } else if (param == 12) {
                                                                            // The value is clamped to 0..counters[5], then the
                                                                            // settings state is reprocessed.
                                                                            if (value < 0) {
                                                                                settings.counters[2] = 0;
                                                                            } else if (value > settings.counters[5]) {
                                                                                settings.counters[2] = settings.counters[5];
                                                                            } else {
                                                                                settings.counters[2] = value;
                                                                            }
                                                                            settings.processState();
                                                                        } else if (param == 13) {
                                                                            // Rotates the first counters[2] teams left by one.
                                                                            // For example, A, B, C with counters[2] = 3 becomes
                                                                            // B, C, A.
                                                                            int last = settings.counters[2] - 1;
                                                                            for (int t = 0; t < last; t++) {
                                                                                Segment swap = ((Segment[]) settings.slots[1])[t];
                                                                                ((Segment[]) settings.slots[1])[t] = ((Segment[]) settings.slots[1])[t + 1];
                                                                                ((Segment[]) settings.slots[1])[t + 1] = swap;
                                                                            }
                                                                        }
                                                                        // The notification is sent for every param, even
                                                                        // when the value was rejected above.
                                                                        runCommand(-53, (Context) ((Actor) root.slots[10]).slots[11]);
                                                                        break;
                                                                    }
                                                                case 1:
                                                                    cheat.active = true;
                                                                    GameLogic.applyOption(true, cheat);
                                                                    break;
                                                                case 2:
                                                                    // Applies only while the current player has all
                                                                    // stats.
                                                                    if (GameLogic.hasAllStats(getCurrentPlayer())) {
                                                                        Actor player = getCurrentPlayer();
                                                                        int param = cheat.id;
                                                                        Actor funds = (Actor) player.slots[3];
                                                                        int amount = value;
                                                                        switch (param) {
                                                                            case 0:
                                                                                GameLogic.addClamped(20000, funds);
                                                                                break;
                                                                            case 4:
                                                                            case 5:
                                                                                {
                                                                                    // The value is two digits: the slot index, then a
                                                                                    // step of 5. For example, 37 gives index 3 and delta
                                                                                    // 35, or -35 for param 4. Indexes 12 and above are
                                                                                    // ignored.
                                                                                    int index = amount / 10;
                                                                                    int delta = amount % 10 * 5;
                                                                                    if (param == 4) {
                                                                                        delta = -delta;
                                                                                    }
                                                                                    if (index < 12) {
                                                                                        GameLogic.addAt((byte) index, GameLogic.getSlot((byte) index, getLayer(getCurrentPlayer())) + delta,
                                                                                                GameLogic.getCurrentState());
                                                                                    }
                                                                                    break;
                                                                                }
                                                                            default:
                                                                                break;
                                                                        }
                                                                    }
                                                                    break;
                                                                case 3:
                                                                    // The stored row selects which grid row the
                                                                    // placement mode of type 6 uses later.
                                                                    cheat.active = true;
                                                                    cheat.row = value;
                                                                    break;
                                                                case 4:
                                                                    ((Actor) GameLogic.getRootNode().slots[6]).counters[1] = value << 16 >> 0;
                                                                    break;
                                                                case 5:
                                                                    {
                                                                        Actor root = GameLogic.getRootNode();
                                                                        // Only table entries 0 to 4 are used. Larger values
                                                                        // do nothing and send no event.
                                                                        if (value < 5) {
                                                                            scrollBy(((short[]) ((Actor) ((Actor) root.slots[10]).slots[8]).slots[0])[value]);
                                                                            runCommand(-52, (Context) ((Actor) root.slots[10]).slots[11]);
                                                                        }
                                                                        break;
                                                                    }
                                                                case 6:
                                                                    {
                                                                        byte mode = 0;
                                                                        // Values of 3 or more fall back to mode 0.
                                                                        if (value < 3) {
                                                                            mode = (byte) value;
                                                                        }
                                                                        switch (mode) {
                                                                            case 0:
                                                                            case 1:
                                                                                {
                                                                                    boolean roads;
                                                                                    if (mode == 1) {
                                                                                        roads = true;
                                                                                    } else {
                                                                                        roads = false;
                                                                                    }
                                                                                    int failures = 0;
                                                                                    // Each pass scans x 33..107 and y 19..83 and places
                                                                                    // the first building that fits. The loop stops after
                                                                                    // three passes in a row place nothing.
                                                                                    // incrementFrame runs after every pass, whether or
                                                                                    // not it placed anything.
                                                                                    while (failures < 3) {
                                                                                        Actor terrain = (Actor) getCurrentPlayer().slots[4];
                                                                                        Actor state = GameLogic.getCurrentState();
                                                                                        Actor parentNode = GameLogic.getParentNode(getCurrentPlayer());
                                                                                        int level = getLevelIndex(getLayer(getCurrentPlayer()));
                                                                                        boolean placed = false;
                                                                                        search:
                                                                                        for (int x = 33; x < 108; x++) {
                                                                                            for (int y = 19; y < 84; y++) {
                                                                                                // The building comes from the stored row and the
                                                                                                // current map's level index.
                                                                                                byte building = cheat.grid[cheat.row][level];
                                                                                                if (areAllTilesBuildable(x, y, GameLogic.getSize(building, parentNode), terrain)
                                                                                                        && GameLogic.getScrollOffset(GameLogic.getOwnerTarget()) > 0) {
                                                                                                    placeItem(building, x, y, true, state);
                                                                                                    GameLogic.incrementFrame(roads, cheat);
                                                                                                    placed = true;
                                                                                                    break search;
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                        if (placed) {
                                                                                            failures = 0;
                                                                                        } else {
                                                                                            failures++;
                                                                                            GameLogic.incrementFrame(roads, cheat);
                                                                                        }
                                                                                    }
                                                                                    break;
                                                                                }
                                                                            case 2:
                                                                                {
                                                                                    Actor state = GameLogic.getCurrentState();
                                                                                    for (int x = 33; x < 108; x++) {
                                                                                        for (int y = 19; y < 84; y++) {
                                                                                            Cell2 cell = findHit(x, y, getLayer(getCurrentPlayer()));
                                                                                            // Applies to every present, unflagged, empty cell in
                                                                                            // the same rectangle as placement mode.
                                                                                            if (cell != null && GameLogic.isNotFlagged(cell) && isEmptyArea(cell)) {
                                                                                                GameLogic.placeTile(x, y, false, state);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                    break;
                                                                                }
                                                                            default:
                                                                                break;
                                                                        }
                                                                        break;
                                                                    }
                                                                default:
                                                                    cheat.active = true;
                                                                    break;
                                                            }
                                                        }
                                                        // After a complete match the buffer is cleared and
                                                        // the remaining codes are skipped, so one entry
                                                        // never triggers two codes.
                                                        resetInput(input);
                                                        break cheatInput;
                                                    }
                                                    if (match == 1) {
                                                        noMatch = false;
                                                    }
                                                }
                                            }
                                        }
                                        // Also true when the released key was not a digit, because
                                        // no code was checked.
                                        if (noMatch) {
                                            resetInput(input);
                                        }
                                    }
                                    // In code entry mode every release is consumed, so the node
                                    // never receives handleKeyRepeat.
                                    consumed = true;
                                } else if ((int[]) input.slots[1] != null) {
                                    int[] sequence = (int[]) input.slots[1];
                                    int pos = input.counters[1];
                                    input.counters[1] = pos + 1;
                                    if (key == sequence[pos]) {
                                        input.counters[0] = 0;
                                        registerItem((Actor) input.slots[0]);
                                        // Once counters[2] keys have matched, input switches to
                                        // code entry mode and the value read from slot 7 is
                                        // stored.
                                        if (input.counters[1] == input.counters[2]) {
                                            int unlocked = GameLogic.getValue(0, (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[7]);
                                            input.counters[3] = unlocked;
                                            input.state = 1;
                                            input.counters[1] = 0;
                                            input.counters[0] = 0;
                                            input.counters[1] = 0;
                                        }
                                    } else {
                                        input.counters[1] = 0;
                                        onWrongKey((Actor) input.slots[0]);
                                    }
                                } else {
                                    input.counters[1] = 0;
                                    onWrongKey((Actor) input.slots[0]);
                                }
                            }
                        }
                        // Only keys not taken by code entry reach the node. -121 goes to
                        // handleKeyPress, -120 to handleKeyRepeat.
                        if (!consumed) {
                            if (pressed) {
                                consumed = node.handleKeyPress(key);
                            } else if (event == -119) {
                                consumed = false;
                            } else {
                                consumed = node.handleKeyRepeat(key);
                            }
                        }
                        if (!consumed) {
                            for (int i = 0; i < node.counters[0] && !consumed; i++) {
                                consumed = false;
                            }
                            // Keys 6 and 5 scroll with slots 5 and 6 when the node does not
                            // consume them. Press clears the scroller flag; -120 and -119 set it.
                            // They always count as handled.
                            if (key == 6) {
                                Actor scroller = (Actor) node.slots[5];
                                boolean forward;
                                if (!pressed) {
                                    forward = true;
                                } else {
                                    forward = false;
                                }
                                setFlag(forward, scroller);
                                handled = true;
                            } else if (key == 5) {
                                Actor scroller = (Actor) node.slots[6];
                                boolean forward;
                                if (!pressed) {
                                    forward = true;
                                } else {
                                    forward = false;
                                }
                                setFlag(forward, scroller);
                                handled = true;
                            } else {
                                handled = consumed;
                            }
                        } else {
                            handled = consumed;
                        }
                    }
                    result = handled;
                    break;
                }
            default:
                break;
        }
        return result;
    }

    static {
        CityLogic.enabled = true;
    }

    /**
     * Updates one view each turn according to actor.type; unlisted types only call updateView.
     */
    public static void processTurn(final Actor actor) {
        switch (actor.type) {
            case 169: {
                final Unit selectedUnit = getSelectedUnit();
                final byte facing = (byte)((Actor)actor.slots[19]).counters[2];
                setFacing(facing, getCurrentPlayer());
                // The metric is negated before it is turned into a signed number.
                GameLogic.setData(GameLogic.makeSignedNumber(-GameLogic.getMetric(selectedUnit)), (Actor)actor.slots[21]);
                Segment label;
                // Facings 2 and above use the fixed entry 11 from slots[7]; lower facings use the
                // unit's code plus one from slots[17].
                if (facing >= 2) {
                    label = (Segment)GameLogic.getObject(11, (Actor)((Actor)actor.slots[7]).slots[0]);
                }
                else {
                    label = (Segment)GameLogic.getObject(GameLogic.getUnitCode(selectedUnit) + 1, (Actor)((Actor)actor.slots[17]).slots[0]);
                }
                final Actor valueView = (Actor)actor.slots[22];
                GameLogic.setData(new Segment(label, 3), valueView);
                setSize(getWidth((Actor)actor.slots[18]), getHeight(valueView), valueView);
                final Actor container = (Actor)actor.slots[14];
                arrangeCells(valueView.getParent(), (Actor)actor.slots[18], container);
                arrangeChildren((Actor)actor.slots[18]);
                GameLogic.setChildVisible(isOverCapacity((Actor)actor.slots[18]), (Actor)actor.slots[13]);
                final Actor hintView = (Actor)actor.slots[20];
                boolean enabled = true;
                // The hint is disabled when the child at the current facing has flags[10] set.
                if ((byte)getChildAt(((Actor)actor.slots[19]).counters[2], (Actor)actor.slots[19]).flags[10] != 0) {
                    enabled = false;
                }
                setCityFlag(enabled, hintView);
                invalidate((Actor)actor.slots[13]);
                break;
            }
            case 11: {
                final Actor toggle = (Actor)actor.slots[6];
                boolean canSelect = true;
                // The toggle is disabled for a free slot.
                if (GameLogic.isSlotFree(actor.counters[7], actor)) {
                    canSelect = false;
                }
                toggle.setEnabled(canSelect);
                GameLogic.setData(((Segment[])actor.slots[13])[actor.counters[7]], (Actor)actor.slots[19]);
                final int counter = actor.counters[7];
                final Actor linkedSlots = getLinkedC5(getCurrentPlayer());
                int iconIndex = linkedSlots.counters[0];
                // a taken slot shows the next icon, wrapping from 4 back to 2
                if (((boolean[])linkedSlots.slots[1])[computeTileIndex(counter, linkedSlots)] && (iconIndex = iconIndex + 1) == 4) {
                    iconIndex = 2;
                }
                GameLogic.setData(((Segment[])actor.slots[14])[iconIndex], (Actor)actor.slots[20]);
                final int value = ((int[])((Actor)((Actor)GameLogic.getRootNode().slots[10]).slots[16]).slots[0])[actor.counters[7]];
                final Actor amountView = (Actor)actor.slots[21];
                Segment data;
                // A stored -1 is shown as 0.
                if (value != -1) {
                    data = new Segment(value, 3);
                }
                else {
                    data = new Segment(0, 3);
                }
                GameLogic.setData(data, amountView);
                final int selected = actor.counters[7];
                final int statusCode = GameLogic.getStatusCode(getCurrentPlayer());
                // Index 2 is kept when the selected slot is free; for a taken slot, 1 is chosen
                // only when statusCode is below 9, its neighbour is the selected slot and its
                // linked slot is not yet taken, otherwise 0.
                int actionIndex = 2;
                if (!GameLogic.isSlotFree(selected, actor)) {
                    // statusCode >= 9 is tested first, so the linked-slot lookup further on is
                    // only reached with a statusCode below 9.
                    if (statusCode >= 9 || findNeighbor(statusCode, actor) != selected || ((boolean[])getLinkedC5(getCurrentPlayer()).slots[1])[statusCode]) {
                        actionIndex = 0;
                    }
                    else {
                        actionIndex = 1;
                    }
                }
                GameLogic.setData(((Segment[])actor.slots[15])[actionIndex], (Actor)actor.slots[22]);
                final Actor list = (Actor)actor.slots[27];
                // The list height is the right edge of its last child plus one; an empty list
                // passes index -1 here.
                setSize(getWidth((Actor)actor.slots[27]), (short)(getEndY(getAncestor(countChildren((Actor)actor.slots[27]) - 1, (Actor)actor.slots[27])) + 1), list);
                final Actor cellContainer = (Actor)actor.slots[10];
                arrangeCells(((Actor)actor.slots[27]).getParent(), (Actor)actor.slots[17], cellContainer);
                arrangeChildren((Actor)actor.slots[17]);
                final Actor statusView = (Actor)actor.slots[18];
                GameLogic.setChildVisible(isOverCapacity((Actor)actor.slots[17]), statusView);
                break;
            }
            case 10: {
                final Actor currentNode = GameLogic.getCurrentTarget();
                final Actor statsNode = GameLogic.getCurrentTarget();
                final int sumStats = GameLogic.getCost(statsNode);
                final Segment segment = new Segment(3);
                int textIndex = 2;
                final boolean hasEnoughSpace = GameLogic.hasEnoughSpace(GameLogic.getCurrentTarget());
                // textIndex stays 2 for unlisted keys, and for 9, 12 and 16 without enough space;
                // key 15 without space shares index 6 with key 11.
                switch (GameLogic.mapEventToKey(getInfoRef(getLinkedC(getCurrentPlayer())))) {
                    case 14: {
                        textIndex = 1;
                        break;
                    }
                    case 10: {
                        textIndex = 0;
                        break;
                    }
                    case 9:
                    case 12:
                    case 16: {
                        if (hasEnoughSpace) {
                            textIndex = 3;
                            break;
                        }
                        break;
                    }
                    case 13: {
                        textIndex = 5;
                        break;
                    }
                    case 11: {
                        textIndex = 6;
                        break;
                    }
                    case 15: {
                        if (hasEnoughSpace) {
                            textIndex = 4;
                            break;
                        }
                        textIndex = 6;
                        break;
                    }
                }
                copyChain(((Segment[])actor.slots[23])[textIndex], segment);
                // Indexes 6 and 2 fall through into case 0 with no break, so they insert the city
                // counter plus one and then the stats sum; 3, 4 and 5 insert nothing.
                switch (textIndex) {
                    case 1: {
                        insertBytes(segment, (short)37, GameLogic.getStat(8, statsNode));
                        break;
                    }
                    case 6:
                    case 2: {
                        insertBytes(segment, (short)37, getLinkedC(getCurrentPlayer()).counters[2] + 1);
                    }
                    case 0: {
                        insertBytes(segment, (short)37, sumStats);
                        break;
                    }
                }
                GameLogic.setData(new Segment(segment, 3), (Actor)actor.slots[13]);
                // All twelve rows are hidden first, so only the rows placed below are shown this
                // turn.
                for (int i = 0; i < 12; ++i) {
                    setCityFlag(false, ((Actor[])actor.slots[32])[i]);
                }
                int placed = 0;
                byte firstGroup = 5;
                // Groups are placed in the order 5 to 9, then 0, 1, 2 and 4, with group 3 always
                // last; each call returns the running count, so row order follows this order.
                while (firstGroup <= 9) {
                    placed = GameLogic.addIfFlagged(firstGroup, placed, actor);
                    ++firstGroup;
                }
                byte secondGroup = 0;
                while (secondGroup <= 4) {
                    if (secondGroup != 3) {
                        placed = GameLogic.addIfFlagged(secondGroup, placed, actor);
                    }
                    ++secondGroup;
                }
                final int placedTotal = GameLogic.addIfFlagged((byte)3, placed, actor);
                int rows = placedTotal;
                if (hasRequiredType(currentNode)) {
                    final int typeCode = GameLogic.getRequiredType(currentNode);
                    final int effectiveRange = getEffectiveRange(currentNode);
                    final byte typeId = (byte)typeCode;
                    final Actor requirementNode = GameLogic.getCurrentTarget();
                    // Status rows are taken from slots[32] eight places after the placed count,
                    // while the text row comes from slots[27] at the count itself; with 2 placed,
                    // row 10 and text 2 are used.
                    final int rowIndex = placedTotal + 8;
                    setCityFlag(true, ((Actor[])actor.slots[32])[rowIndex]);
                    final boolean required = GameLogic.checkRequirement((byte)11, requirementNode);
                    int statusIcon;
                    // A stopped node shows 1 when required and 2 otherwise; a running node shows 1
                    // when required, else 4 below the limit, 3 when a neighbour, else 0.
                    if (isStopped(requirementNode)) {
                        statusIcon = 2;
                        if (required) {
                            statusIcon = 1;
                        }
                    }
                    else {
                        statusIcon = 1;
                        if (!required) {
                            final Actor firstCity = getRoot(getCurrentPlayer());
                            if (GameLogic.isBelowLimit((byte)11, firstCity)) {
                                statusIcon = 4;
                            }
                            else if (isNeighborOf((byte)11, firstCity)) {
                                statusIcon = 3;
                            }
                            else {
                                statusIcon = 0;
                            }
                        }
                    }
                    GameLogic.setFrame(statusIcon, ((Actor[])actor.slots[19])[rowIndex]);
                    final Segment typeName = GameLogic.getLabel((Actor)actor.slots[24], typeId);
                    final Segment line = new Segment(3);
                    // The line reads: slots[21] text, the effective range, slots[20] text, then
                    // the type name.
                    copyChain((Segment)actor.slots[21], line);
                    copyChain(new Segment(effectiveRange, 3), line);
                    copyChain((Segment)actor.slots[20], line);
                    copyChain(typeName, line);
                    final Actor textView = ((Actor[])actor.slots[27])[placedTotal];
                    GameLogic.setData(line, textView);
                    final Actor arrowView = (Actor)actor.slots[26];
                    final Actor parent = textView.getParent();
                    updateLayout(textView);
                    // centre the text when it fits, otherwise let it scroll
                    if (getWidth(textView) <= getWidth(parent)) {
                        // Example: a parent 207 wide and text 150 wide put the text at x = 28,
                        // with the integer division dropping the half pixel. The arrow is attached
                        // only when the text overflows.
                        setPosition((short)((getWidth(parent) - getWidth(textView)) / 2), (short)0, textView);
                        setParent(null, arrowView);
                    }
                    else {
                        setParent(parent, arrowView);
                    }
                    // The extra line adds one row to the height computed below.
                    rows = placedTotal + 1;
                }
                // One more row is added when the node reports ready, before the list height is
                // set.
                if (GameLogic.isFlagReady(currentNode)) {
                    GameLogic.updateStatRow(rows, (byte)10, actor);
                    ++rows;
                }
                // each row is 57 pixels high
                setSize((short)207, (short)(rows * 57), (Actor)actor.slots[29]);
                arrangeCells((Actor)actor.slots[30], (Actor)actor.slots[25], (Actor)actor.slots[14]);
                arrangeChildren((Actor)actor.slots[25]);
                GameLogic.setChildVisible(isOverCapacity((Actor)actor.slots[25]), (Actor)actor.slots[13]);
                break;
            }
            case 0: {
                // -1 means no city; an id is read only when the linked city's info is of kind 4.
                byte currentCityId = -1;
                if (getInfoRef(getLinkedC(getCurrentPlayer())).level == 4) {
                    currentCityId = (byte)((Actor)getLinkedC(getCurrentPlayer()).slots[0]).state;
                }
                if (currentCityId != -1) {
                    final short listX = GameLogic.getLeft((Actor)actor.slots[18]);
                    final short listY = GameLogic.getTop((Actor)actor.slots[18]);
                    final short listWidth = getWidth((Actor)actor.slots[18]);
                    final short left = (short)((getWidth((Actor)actor.slots[27]) - getWidth((Actor)actor.slots[26])) / 2);
                    // Used as a divisor below, so a zero row height makes the integer division
                    // throw ArithmeticException.
                    final short rowHeight = GameLogic.getPathRegister((Actor)actor.slots[20]);
                    // The list moves down below the header view in slots[26], with a 4-pixel gap.
                    final short newY = (short)(listY + getHeight((Actor)actor.slots[26]) + 4);
                    final int shift = newY - listY;
                    setPosition(listX, newY, (Actor)actor.slots[18]);
                    // list height rounded down to whole rows
                    final short listHeight = (short)((162 - shift) / rowHeight * rowHeight);
                    setSize(listWidth, listHeight, (Actor)actor.slots[18]);
                    setSize(listWidth, listHeight, ((Actor)actor.slots[20]).getParent());
                    setParent((Actor)actor.slots[27], (Actor)actor.slots[26]);
                    // The header takes the list's old y, centred horizontally in slots[27].
                    setPosition(left, listY, (Actor)actor.slots[26]);
                    // A new Actor replaces slots[24] on every turn in which a city is shown.
                    actor.slots[24] = new Actor((Actor)actor.slots[26], (Palette)actor.slots[23], 76);
                    ((Actor)actor.slots[24]).processState();
                    final Actor iconView = (Actor)actor.slots[25];
                    int iconIndex;
                    // Ids 10 and 11 map to icons 13 and 14; every other id is used as the icon
                    // index directly.
                    if (currentCityId == 10) {
                        iconIndex = 13;
                    }
                    else if (currentCityId == 11) {
                        iconIndex = 14;
                    }
                    else {
                        iconIndex = currentCityId - 0;
                    }
                    GameLogic.setFrame(iconIndex, iconView);
                    setCityFlag(true, (Actor)actor.slots[26]);
                }
                else {
                    setCityFlag(false, (Actor)actor.slots[26]);
                }
                // Runs whether or not a city is shown, so the list is rearranged in both cases.
                arrangeChildren((Actor)actor.slots[18]);
                updateView(actor);
                break;
            }
            default: {
                updateView(actor);
                break;
            }
        }
    }

    /**
     * Checks recursively whether an actor and the actors linked in its slots are ready. Most types
     * treat a null link as not powered; types 56 and 149 treat the optional links as satisfied.
     */
    public static boolean isPowered(final Actor actor) {
        switch (actor.type) {
            case 108:
            case 137: {
                return isSatisfied(actor);
            }
            case 18: {
                return GameLogic.hasPlayer(actor) && isPowered((Actor)actor.slots[8]) && isPowered((Actor)actor.slots[6]) && isPowered((Actor)actor.slots[10]);
            }
            case 6: {
                return isSatisfied(actor) && (Actor)actor.slots[16] != null && isPowered((Actor)actor.slots[16]) && isPowered((Actor)actor.slots[10]) && ((Actor)actor.slots[8]).isReady() && GameLogic.hasAllStats((Actor)actor.slots[9]);
            }
            case 5: {
                return (Actor)actor.slots[6] != null && isPowered((Actor)actor.slots[6]) && (Actor)actor.slots[5] != null && isPowered((Actor)actor.slots[5]);
            }
            case 4: {
                return (Actor)actor.slots[5] != null && isPowered((Actor)actor.slots[5]);
            }
            case 88: {
                return GameLogic.hasPlayer(actor) && isPowered((Actor)actor.slots[13]);
            }
            case 103: {
                return isSatisfied(actor) && (Actor)actor.slots[12] != null && isPowered((Actor)actor.slots[12]) && isPowered((Actor)actor.slots[13]);
            }
            case 27: {
                return isSatisfied(actor);
            }
            case 32: {
                return (Actor)actor.slots[3] != null && isPowered((Actor)actor.slots[3]);
            }
            case 47: {
                // Null entries among the first six children are skipped; any non-null child that
                // is not powered fails the whole check.
                for (int i = 0; i < 6; ++i) {
                    final Actor child = ((Actor[])actor.slots[4])[i];
                    if (child != null && !isPowered(child)) {
                        return false;
                    }
                }
                return (Actor)actor.slots[3] != null && isPowered((Actor)actor.slots[3]);
            }
            case 46: {
                return (Actor)actor.slots[8] != null && isPowered((Actor)actor.slots[8]);
            }
            case 45: {
                // A non-zero first value is enough on its own; slots[1] is checked only when it is
                // zero.
                final short first = ((short[])actor.slots[4])[0];
                boolean b = false;
                if (first != 0) {
                    b = true;
                }
                return b || ((Actor)actor.slots[1] != null && isPowered((Actor)actor.slots[1]));
            }
            case 39:
            case 139:
            case 162: {
                return true;
            }
            case 62: {
                return (Actor)actor.slots[0] != null && isPowered((Actor)actor.slots[0]);
            }
            case 56: {
                return (Actor)actor.slots[2] == null || isPowered((Actor)actor.slots[2]);
            }
            case 151:
            case 157: {
                return (Actor)actor.slots[2] != null && isPowered((Actor)actor.slots[2]);
            }
            case 50: {
                return GameLogic.hasPlayer(actor);
            }
            case 73: {
                return (Actor)actor.slots[1] != null && isPowered((Actor)actor.slots[1]);
            }
            case 55: {
                return (Actor)actor.slots[0] != null && isPowered((Actor)actor.slots[0]);
            }
            case 170: {
                return (Actor)actor.slots[0] != null && isPowered((Actor)actor.slots[0]);
            }
            case 10: {
                return GameLogic.allChildrenReady(actor) && (Actor)actor.slots[24] != null && isPowered((Actor)actor.slots[24]);
            }
            case 67: {
                return (Actor)actor.slots[10] != null && isPowered((Actor)actor.slots[10]);
            }
            case 81: {
                return (Actor)actor.slots[5] != null && isPowered((Actor)actor.slots[5]);
            }
            case 97: {
                for (int j = 0; j < 6; ++j) {
                    final Actor child = ((Actor[])actor.slots[24])[j];
                    if (child != null && !isPowered(child)) {
                        return false;
                    }
                }
                return GameLogic.allChildrenReady(actor) && (Actor)actor.slots[23] != null && isPowered((Actor)actor.slots[23]) && (Actor)actor.slots[22] != null && isPowered((Actor)actor.slots[22]);
            }
            case 169: {
                return GameLogic.allChildrenReady(actor) && (Actor)actor.slots[17] != null && isPowered((Actor)actor.slots[17]);
            }
            // Also requires the current player's slots[5] to be set.
            case 11: {
                return isReady(actor) && (Actor)getCurrentPlayer().slots[5] != null;
            }
            case 149: {
                return ((Actor)actor.slots[1] == null || isPowered((Actor)actor.slots[1])) && ((Actor)actor.slots[0] == null || isPowered((Actor)actor.slots[0])) && (Actor)actor.slots[5] != null && isPowered((Actor)actor.slots[5]) && ((Actor)actor.slots[3] == null || isPowered((Actor)actor.slots[3])) && ((Actor)actor.slots[4] == null || isPowered((Actor)actor.slots[4]));
            }
            case 7: {
                // Only a load status of 6 counts as powered.
                return (byte)actor.state == 6;
            }
            case 155: {
                // Takes its result from the first city of this actor.
                return isPowered(getRoot(actor));
            }
            case 124: {
                return (Actor)actor.slots[2] != null && isPowered((Actor)actor.slots[2]);
            }
            case 74:
            case 90:
            case 95: {
                return GameLogic.allChildrenReady(actor);
            }
            case 143: {
                return isSatisfied(actor);
            }
            case 63: {
                return isReady(actor) && (Actor)actor.slots[10] != null && isPowered((Actor)actor.slots[10]);
            }
            case 133: {
                return isSatisfied(actor);
            }
            case 179: {
                return GameLogic.allChildrenReady(actor);
            }
            case 101: {
                return GameLogic.allChildrenReady(actor);
            }
            case 121: {
                return GameLogic.allChildrenReady(actor);
            }
            case 15: {
                return GameLogic.allChildrenReady(actor);
            }
            case 23: {
                return GameLogic.allChildrenReady(actor);
            }
            case 134: {
                return GameLogic.allChildrenReady(actor);
            }
            case 75: {
                return isSatisfied(actor);
            }
            case 181: {
                return canProceed((Group)actor.slots[1]) && canProceed((Group)actor.slots[2]);
            }
            case 111: {
                // Either of the two linked actors is enough.
                return isPowered((Actor)actor.slots[0]) || isPowered((Actor)actor.slots[1]);
            }
            case 0: {
                return GameLogic.allChildrenReady(actor);
            }
            default: {
                return isReady(actor);
            }
        }
    }

/** Per-object loading, timing and update routines of the city simulation. */


    // Binds the data in "layout" to this object according to its type.
    public static void loadTiles(Actor layout, Actor self) {
        switch (self.type) {
        case 45: {
            byte[] raw = (byte[]) GameLogic.getObject(0, (Actor) ((Actor) self.slots[1]).slots[0]);
            int anchorCol = -1; // column of the first filler or 129..140 tile
            boolean anchorSet = false;
            for (int row = 0; row < /*height*/103; row++) {
                for (int col = 0; col < /*width*/141; col++) {
                    int idx = row * /*stride*/141 + col;
                    // Masking gives 0..255. Values matching no range, such as 77 or 206..255,
                    // leave img 0 and place nothing.
                    int raw0 = raw[idx] & 255;
                    short img = 0;
                    // 40 means no tile is placed for this cell.
                    int movie0 = 40;
                    if (155 <= raw0 && raw0 <= 192) {
                        // The high byte of img selects the group and the low byte the offset: raw
                        // 160 gives 0x7905.
                        img = (short) (0x7900 | raw0 - 155);
                    } else if ((74 <= raw0 && raw0 <= 76)
                            || (155 <= raw0 && raw0 <= 192)) {
                        // 76 is stored as 74, and its position is recorded. A later 76 in
                        // row-major order overwrites an earlier one.
                        if (raw0 == 76) {
                            raw0 = 74;
                            self.counters[3] = col;
                            self.counters[4] = row;
                        }
                        img = (short) (0x7500 | raw0 - 74);
                    } else if (193 <= raw0 && raw0 <= 195) {
                        movie0 = toCategoryIndex(raw0);
                        // 29952 is 0x7500, the same value raw 74 produces.
                        img = 29952;
                    } else if (isSpecialId(raw0)
                            || (129 <= raw0 && raw0 <= 140)) {
                        if (!anchorSet) { anchorSet = true; anchorCol = col; }
                        // These record the last matching cell in row-major order.
                        self.counters[1] = col;
                        self.counters[2] = row;
                        if (isSpecialId(raw0)) {
                            if (196 <= raw0 && raw0 <= 202) {
                                movie0 = toCategoryIndex(raw0);
                            }
                            img = 8960;
                        } else if (129 <= raw0 && raw0 <= 140) {
                            img = (short) (0x2800 | raw0 - 129);
                        }
                    } else if (46 <= raw0 && raw0 <= 73) {
                        img = (short) (0x8600 | raw0 - 46);
                    } else if (raw0 >= 0 && raw0 <= 45) {
                        boolean special = raw0 == 2 || raw0 == 10 || raw0 == 30 || raw0 == 35
                                || raw0 == 0 || raw0 == 4 || raw0 == 28 || raw0 == 34
                                || raw0 == 3 || raw0 == 7 || raw0 == 31 || raw0 == 33
                                || raw0 == 1 || raw0 == 9 || raw0 == 29 || raw0 == 32
                                || (36 <= raw0 && raw0 <= 45);
                        if (!special) {
                            img = (short) (0xa600 | raw0);
                        } else {
                            movie0 = toCategoryIndex(raw0);
                            // map the variants onto the four base tiles 24..27
                            int recode = raw0;
                            switch (raw0) {
                                case 28: case 29: case 36: case 42:
                                    recode = 24;
                                    break;
                                case 30: case 31: case 38: case 44: case 40:
                                    recode = 25;
                                    break;
                                case 32: case 33: case 37: case 43: case 41:
                                    recode = 26;
                                    break;
                                case 34: case 35: case 39: case 45:
                                    recode = 27;
                                    break;
                            }
                            img = (short) (0xa600 | recode);
                        }
                    } else if (78 <= raw0 && raw0 <= 91) {
                        img = (short) (0x100 | raw0 - 78);
                    } else if (92 <= raw0 && raw0 <= 103) {
                        if (raw0 == 97 || raw0 == 95 || raw0 == 100 || raw0 == 98) movie0 = toCategoryIndex(raw0);
                        // 92..94 map to 0, 95..97 to 1, 98..100 to 2 and 101..103 to 3.
                        int recode = 3;
                        switch (raw0) {
                            case 92: case 93: case 94: recode = 0; break;
                            case 95: case 96: case 97: recode = 1; break;
                            case 98: case 99: case 100: recode = 2; break;
                        }
                        img = (short) (0x8100 | recode);
                    } else if (104 <= raw0 && raw0 <= 115) {
                        img = (short) (0x2200 | raw0 - 104);
                    } else if (raw0 == 141) {
                        img = (short) (0x4400 | raw0 - 141);
                    } else if (203 <= raw0 && raw0 <= 205) {
                        img = 17408;
                    } else if (142 <= raw0 && raw0 <= 153) {
                        img = (short) (0x700 | raw0 - 142);
                    } else if (raw0 == 154) {
                        img = 18176;
                    } else if (116 <= raw0 && raw0 <= 127) {
                        img = (short) (0x2700 | raw0 - 116);
                    } else if (raw0 == 128) {
                        img = 26368;
                    }
                    ((short[]) self.slots[4])[idx] = img;
                    // Bit 0x1000 of img sets the slots[2] bit: it is set for 0x7905 and clear for
                    // 0x2800. Every cell gets its slots[3] bit set.
                    setBit(idx, (img & 0x1000) != 0, (int[]) self.slots[2]);
                    setBit(idx, true, (int[]) self.slots[3]);
                    if (movie0 != 40) {
                        // With no layout, tiles go into the current scene.
                        if (layout != null) {
                            placeTile((byte) movie0, col, row, true, layout);
                        } else {
                            placeTile((byte) movie0, col, row, true, GameLogic.getCurrentState());
                        }
                    }
                }
            }
            // Width between the first and last filler or 129..140 column, counted inclusively:
            // first at col 10 and last at col 19 gives 10. If no such tile occurs, anchorCol stays
            // -1 and this uses whatever counters[1] held before.
            self.counters[0] = self.counters[1] - anchorCol + 1;
            // Released only after the loop, because raw was read from this object.
            GameLogic.release((Actor) self.slots[1]);
            self.slots[1] = null;
            break;
        }
        case 111: {
            loadTiles(layout, (Actor) self.slots[0]);
            GameLogic.prepare((Actor) self.slots[1]);
            break;
        }
        case 152: {
            // Layout elements 0..4 go into slots[1], 5 into slots[0] and 6..9 into slots[2].
            for (int i = 0; i < 5; i++) {
                ((Segment[]) self.slots[1])[i] = (Segment) GameLogic.getObject(0 + i, layout);
            }
            self.slots[0] = (Segment) GameLogic.getObject(5, layout);
            for (int i = 0; i < 4; i++) {
                ((Segment[]) self.slots[2])[i] = (Segment) GameLogic.getObject(6 + i, layout);
            }
            break;
        }
        default: {
            // This must be set first because both getLevel calls read slots[2].
            self.slots[2] = layout;
            Actor ruleset = (Actor) ((Actor) self.slots[3]).slots[0];
            int total = GameLogic.mapIndexToCode(getLevel((Actor) self.slots[2]));
            int level = getLevel((Actor) self.slots[2]);
            // Levels 0 to 2 reserve the last 6 slots for assignSlot. With total 20 at level 1,
            // slots 0..13 come from the ruleset and 14..19 from assignSlot.
            int specials = (level == 0) ? 6 : (level == 1) ? 6 : (level == 2) ? 6 : 0;
            int numZones = total - specials;
            // i is a byte, so total must stay at 127 or less, or the counter wraps negative.
            byte i = 0;
            for (; i < numZones; i++)
                ((Palette[]) self.slots[1])[i] = (Palette) GameLogic.getObject(i, ruleset);
            for (; i < total; i++)
                assignSlot(i, self);
            Actor city = findObject(425997);
            self.slots[0] = (Palette) GameLogic.getObject(0, (Actor) city.slots[0]);
            // The palette is taken out before the city object is released.
            GameLogic.release(city);
            break;
        }
        }
    }

    // Works out the resources for the given time and loads them; true once both are ready.
    public static boolean advanceTick(int elapsed, Actor self) {
        switch (self.type) {
        case 74: case 179: {
            // Forces the segments to be rebuilt once both resources are ready.
            self.flags[7] = 1;
            // GameLogic.period must not be 0. The quotient picks the resource and the remainder picks
            // the frame variant: period 4 and elapsed 9 give wk 2 and remainder 1.
            int wk = elapsed / GameLogic.getSlotSize(true, self);
            Marker r = getInfoRef(getLinkedC(getCurrentPlayer()));
            self.counters[7] = getTextResource(r);
            self.counters[6] = getActionCost(r);
            self.counters[3] = GameLogic.mixBits(-2131787564, wk);
            switch (GameLogic.mapEventToKey(r)) {
            case 3: {
                self.counters[7] = GameLogic.mixBits(-2139160409, wk);
                self.counters[6] = 0;
                self.counters[3] = self.counters[7];
                self.counters[2] = 1;
                break;
            }
            case 4: {
                self.counters[7] = GameLogic.mixBits(-2139160409, wk);
                self.counters[6] = 0;
                self.counters[3] = self.counters[7];
                self.counters[2] = 2;
                break;
            }
            case 6: {
                self.counters[7] = getTextResource(r);
                self.counters[6] = getActionCost(r);
                self.counters[3] = GameLogic.mixBits(-2131787564, wk);
                self.counters[2] = elapsed % GameLogic.getSlotSize(true, self) == 0 ? 31 : 32;
                break;
            }
            case 17: {
                self.counters[2] = elapsed % GameLogic.getSlotSize(true, self) == 0 ? 0 : 1;
                break;
            }
            case 19: {
                self.counters[2] = 34;
                break;
            }
            case 20: {
                self.counters[2] = 2;
                break;
            }
            case 21: {
                self.counters[2] = 3;
                break;
            }
            case 22: {
                self.counters[2] = 4;
                break;
            }
            case 23: {
                self.counters[2] = 33;
                break;
            }
            case 26: {
                self.counters[7] = GameLogic.mixBits(-2137685840, wk);
                self.counters[6] = 0;
                self.counters[3] = self.counters[7];
                self.counters[2] = 1;
                break;
            }
            case 27: {
                self.counters[7] = GameLogic.mixBits(-2137685840, wk);
                self.counters[6] = elapsed % GameLogic.getSlotSize(true, self) == 0 ? 2 : 5;
                self.counters[3] = self.counters[7];
                self.counters[2] = elapsed % GameLogic.getSlotSize(true, self) == 0 ? 4 : 7;
                break;
            }
            }
            break;
        }
        case 169: {
            self.flags[7] = 1;
            int tick = elapsed / GameLogic.getSlotSize(true, self);
            self.counters[3] = GameLogic.mixBits(-2137685840, tick);
            self.counters[2] = elapsed % GameLogic.getSlotSize(true, self) == 0 ? 3 : 6;
            self.counters[7] = self.counters[3];
            self.counters[6] = 0;
            break;
        }
        case 0: {
            self.flags[7] = 1;
            self.counters[7] = -2137849681;
            self.counters[6] = self.counters[10];
            // The first 37 frames index the fixed resource directly.
            if (elapsed < 37) {
                self.counters[3] = -2137849681;
                self.counters[2] = elapsed;
            } else if (elapsed < GameLogic.getSlotSize(false, self)) {
                // After the first 37 frames, time runs in blocks of 26 frames. For elapsed 90: wk
                // = 2 and off = 1, so counters[2] = 6. At or past period(false) both counters keep
                // their previous values.
                int wk = (elapsed - 37) / 26;
                int off = (elapsed - 37) % 26;
                self.counters[3] = GameLogic.mixBits(-2131787564, wk);
                self.counters[2] = 5 + off;
            }
            break;
        }
        default: {
            self.counters[3] = self.counters[4];
            self.counters[2] = elapsed;
            break;
        }
        }
        int wanted = self.counters[7];
        // A resource is looked up again only when the wanted id differs from the one held. The old
        // one is released before the new lookup replaces it.
        if (self.slots[10] == null || wanted != getPlacedValue((Actor) self.slots[10])) {
            if (self.slots[10] != null) {
                GameLogic.release((Actor) self.slots[10]);
                self.slots[10] = null;
            }
            Actor found = findObject(wanted);
            self.slots[10] = found;
        }
        boolean match1 = isPowered((Actor) self.slots[10]);
        if (match1) {
            self.slots[12] = null;
            self.slots[12] = (Actor) ((Actor) self.slots[10]).slots[0];
        }
        int wanted2 = self.counters[3];
        if (self.slots[9] == null || wanted2 != getPlacedValue((Actor) self.slots[9])) {
            if (self.slots[9] != null) {
                GameLogic.release((Actor) self.slots[9]);
                self.slots[9] = null;
            }
            Actor found = findObject(wanted2);
            self.slots[9] = found;
        }
        boolean match2 = isPowered((Actor) self.slots[9]);
        if (match2) {
            self.slots[11] = null;
            // counters[4] keeps the id that last loaded, and the default case reads it back into
            // counters[3] on later ticks.
            self.counters[4] = wanted2;
            self.slots[11] = (Actor) ((Actor) self.slots[9]).slots[0];
        }
        // flags[7] means the segments need building. It is cleared only once both resources are
        // ready, so a tick that is not ready leaves the work pending for a later call.
        if (match1 && match2) {
            if (self.flags[7] != 0) {
                self.flags[7] = 0;
                // counters[6] indexes the resource from counters[7], and counters[2] indexes the
                // one from counters[3].
                Segment ta = new Segment((Segment) GameLogic.getObject(self.counters[6], (Actor) self.slots[12]), 3);
                switch (self.type) {
                // Types 23 and 10 load resources but place no segments.
                case 23: case 10: break;
                case 169: GameLogic.setData(ta, (Actor) self.slots[23]); break;
                default: GameLogic.setSegment(ta, (Actor) self.slots[13]); break;
                }
                Segment tb = new Segment((Segment) GameLogic.getObject(self.counters[2], (Actor) self.slots[11]), 3);
                switch (self.type) {
                case 23: case 10: break;
                case 169: GameLogic.setData(tb, (Actor) self.slots[22]); break;
                default: GameLogic.setData(tb, (Actor) self.slots[20]); break;
                }
            }
            return true;
        }
        return false;
    }

    // Per-frame city update; afterwards handles the queued events.
    public static boolean updateCity(int elapsed, Actor self) {
        boolean ok = false;
        if (isActiveCity(self)) {
            Marker r = (Marker) self.slots[3];
            byte kind = r.level;
            // Other kinds count as updated on every call. 27, 14 and 24 run on a 2000-unit timer.
            if (kind != 27 && kind != 14 && kind != 24) {
                ok = true;
            } else {
                ok = false;
                // The timer accumulates and keeps the remainder, so 1900 + 250 fires once and
                // leaves 150. Only one payout happens per call, however large elapsed is.
                r.index += elapsed;
                if (r.index >= 2000) {
                    ok = true;
                    r.index -= 2000;
                    drawLayer(r.owner);
                    Actor svcView = r.owner;
                    int share = 100 + svcView.counters[3];
                    Actor ctx = getRoot(getCurrentPlayer());
                    // Once stat 6 reaches 120, its value plus 10 replaces the base 100.
                    if (GameLogic.getSlot((byte) 6, ctx) >= 120) {
                        share = readFromSlot3((byte) 6, ctx) + 10 + svcView.counters[3];
                    }
                    // Integer steps truncate in this order. With stat 8 at 200, stat 5 at 30 and
                    // share 110: 200*30/100 = 60, then 50*60 = 3000, then 3000*110/10000 = 33.
                    int tax = 50 * (readFromSlot3((byte) 8, ctx) *
                        GameLogic.getSlot((byte) 5, ctx) / 100) *
                        share / 10000;
                    GameLogic.addIncome(scaleByPopulation(tax, svcView), svcView);
                    drawLayer(GameLogic.getCurrentState());
                    if (!GameLogic.processInput(r)) {
                        boolean moved = false;
                        // Only one of the two events is posted, and the primary is tried first.
                        if (r.level == 14 && hasSpareCapacity(r.source)) {
                            GameLogic.post((byte) 3, r);
                            moved = true;
                        }
                        if (!moved && r.level == 14 && hasSpareCapacity(r.sink)) {
                            GameLogic.post((byte) 26, r);
                        }
                        svcView = r.owner;
                        svcView.counters[1]++;
                        // every tenth step advances counters[2], which wraps at 120
                        if (r.owner.counters[1] == 10) {
                            svcView = r.owner;
                            svcView.counters[2]++;
                            if (svcView.counters[2] >= 120) svcView.counters[2] = 0;
                            svcView.counters[1] = 0;
                            GameLogic.updateEffects(r.owner);
                            svcView = r.owner;
                            Actor dict = getRoot(GameLogic.getCurrentState());
                            int total = 0;
                            Actor cut = GameLogic.getEntries((Actor) dict.slots[2]);
                            while (isBelowLimit(cut)) {
                                Cell2 nx = GameLogic.nextEntry(cut);
                                int w = 0;
                                // The first matching test decides the weight: 10, then 15, then
                                // 12, else 0.
                                if (checkHit(nx)) {
                                    w = 10;
                                } else if (GameLogic.isSpecial(nx.type, nx.owner)) {
                                    w = 15;
                                } else if (checkHitAlt(nx)) {
                                    w = 12;
                                }
                                if (getPlacedValue(getRoot(getCurrentPlayer())) == 2) {
                                    // A percentage scale: weight 15 with factor 80 gives 12.
                                    w = w * GameLogic.completionPercent(getSubView()) / 100;
                                }
                                total += w;
                            }
                            GameLogic.addIncome(scaleByPopulation(total, svcView), svcView);
                            GameLogic.updateEffects(getCurrentPlayer());
                            if ((byte) r.owner.flags[0] == -1) {
                                GameLogic.processInput(r);
                            }
                            if (r.owner.state == 0) {
                                updateActor(false, r.owner);
                            }
                            // Runs when counters[2] is 0, 3, 6 and so on up to 117.
                            if (r.owner.counters[2] % 3 == 0) {
                                getGroupSlot1(r.owner).count = 0;
                                getGroupSlot2(r.owner).count = 0;
                                if ((byte) r.owner.flags[0] == -1 && !GameLogic.isBusy(r.owner)) {
                                    Actor entry = (Actor) ((Actor) getCurrentPlayer().slots[3]).slots[0];
                                    byte category = GameLogic.pickNeediest(entry);
                                    int roll = randomInRange(0, 2);
                                    // -1 means no category; the choice then comes from 30 + roll.
                                    if (category == -1) {
                                        entry.flagOne = (byte) (30 + roll);
                                    } else {
                                        byte level = GameLogic.levelOf(category, getRoot(getCurrentPlayer()));
                                        // entry.state still holds the previous category here,
                                        // because it is overwritten only after the choice.
                                        if (category == (byte) entry.state) {
                                            int index;
                                            // Category 11 with the option flag set uses index 12.
                                            if ((byte) entry.state == 11 && GameLogic.isFlagSet(getLinkedC(getCurrentPlayer()))) {
                                                index = (byte) entry.state + 1;
                                            } else {
                                                index = (byte) entry.state;
                                            }
                                            byte choice;
                                            if (level == 0) {
                                                choice = (byte) (18 + index);
                                            } else if (2 >= level) {
                                                choice = (byte) (5 + index);
                                            } else {
                                                choice = (byte) (33 + roll);
                                            }
                                            entry.flagOne = choice;
                                        } else {
                                            int index;
                                            if (category == 11 && GameLogic.isFlagSet(getLinkedC(getCurrentPlayer()))) {
                                                index = category + 1;
                                            } else {
                                                index = category;
                                            }
                                            byte choice;
                                            if (level == 0) {
                                                choice = (byte) (18 + index);
                                            } else if (2 >= level) {
                                                choice = (byte) (5 + index);
                                            } else {
                                                // Above level 2, a new category gets three choices
                                                // of its own: category 4 gives 12 + roll.
                                                choice = (byte) (0 + category * 3 + roll);
                                            }
                                            entry.flagOne = choice;
                                        }
                                    }
                                    entry.state = category;
                                    GameLogic.post((byte) 8, r);
                                }
                            }
                        }
                    }
                    Actor scene = GameLogic.getCurrentState();
                    GameLogic.showStatus(GameLogic.summaryOf(getLinkedC(getCurrentPlayer())), scene);
                }
            }
        }
        byte by;
        // flags[0] is reset to -1 before each call, so any value queued during computeTileIndex is
        // handled on the next pass. The loop ends only when no value is pending, and it runs even
        // when this is not the active city.
        while ((by = (byte) self.flags[0]) != -1) {
            self.flags[0] = -1;
            setupMarker(by, self);
        }
        return ok;
    }

    // Reads the saved state of this object from "src" according to its type.
    public static void readState(Actor src, Actor self) {
        // Each type reads fields in a fixed order, which must match the order they were written.
        switch (self.type) {
        case 8: case 17: case 30: case 76: case 86: case 122: case 183:
            GameLogic.readSimple(src, self);
            break;
        case 49:
            getRequiredType(src, self);
            break;
        case 71: {
            loadCityState(src, self);
            break;
        }
        case 79:
            GameLogic.copyFrame(src, self);
            break;
        case 128: {
            loadCityState(src, self);
            int flag1 = GameLogic.readInt(src);
            self.flags[11] = (short) (readBoolean(src) ? 1 : 0);
            self.flags[10] = (short) (readBoolean(src) ? 1 : 0);
            // A negative value means there is nothing to apply.
            if (flag1 >= 0) {
                setWith(flag1, false, self);
            }
            break;
        }
        case 167: {
            GameLogic.copyState(src, self);
            self.slots[4] = (Actor) GameLogic.readValue((byte) 198 /*kind*/, true, false, src);
            self.flags[7] = (short) (readBoolean(src) ? 1 : 0);
            self.flags[11] = GameLogic.readByte(src);
            self.flags[10] = GameLogic.readByte(src);
            break;
        }
        case 54:
            getRequiredType(src, self);
            short[] buf = (short[]) self.slots[2];
            // Each byte is masked so values 128..255 do not turn negative.
            buf[0] = (short) (GameLogic.readByte(src) & 0xff);
            buf[1] = (short) (GameLogic.readByte(src) & 0xff);
            buf[2] = (short) (GameLogic.readByte(src) & 0xff);
            break;
        case 60: {
            self.slots[2] = null;
            GameLogic.readSimple(src, self);
            self.slots[3] = (Sprite) GameLogic.readValue((byte) 199 /*kind*/, true, false, src);
            self.counters[0] = GameLogic.readInt(src);
            // The allocation size comes from the count just read.
            GameLogic.setFrame(self.counters[0], self);
            break;
        }
        case 61: {
            getRequiredType(src, self);
            self.slots[2] = null;
            self.slots[2] = (Segment) GameLogic.readValue((byte) 4 /*kind*/, false, false, src);
            self.counters[0] = GameLogic.lengthOfString(((Segment) self.slots[2]).shorts);
            self.slots[3] = (Path) GameLogic.readValue((byte) 23 /*kind*/, false, false, src);
            self.flags[5] = GameLogic.readByte(src);
            // One field is skipped so the following reads stay aligned.
            GameLogic.readVarShort(src);
            self.flags[3] = (short) (readBoolean(src) ? 1 : 0);
            refresh(self);
            break;
        }
        case 64:
            byte[] a64 = null;
            // A length prefix comes first, then that many bytes.
            a64 = GameLogic.readBytes(GameLogic.readInt(src), src);
            self.slots[0] = a64;
            break;
        case 182: {
            GameLogic.copyFrame(src, self);
            self.slots[2] = (short[]) GameLogic.readValue((byte) 20 /*kind*/, false, false, src);
            break;
        }
        case 52: {
            self.counters[2] = GameLogic.readInt(src);
            self.state = (short) (readBoolean(src) ? 1 : 0);
            self.counters[1] = GameLogic.readInt(src);
            Vector vc = (Vector) self.slots[0];
            int cnt = GameLogic.readInt(src);
            // The old elements are dropped before refilling. A count of 0 or less leaves the
            // vector empty.
            vc.removeAllElements();
            vc.ensureCapacity(cnt);
            int i = 0;
            while (i < cnt) {
                vc.addElement((Actor) GameLogic.readValue((byte) -1 /*kind*/, true, false, src));
                i++;
            }
            self.flagOne = 0;
            break;
        }
        default:
            GameLogic.copyState(src, self);
            break;
        }
    }



    /**
     * Maps the type byte (0..27) to a marker held in slot 3.
     */
    public static void setupMarker(byte type, Actor actor) {
        // Slot 3 is cleared first so that a type outside 0..27 leaves it null. The casts after the
        // switch then throw instead of configuring a stale marker.
        actor.slots[3] = null;
        Marker marker;
        switch (type) {
            case 0:
                marker = new Marker(14);
                actor.slots[3] = marker;
                break;
            case 1:
                marker = new Marker(24);
                actor.slots[3] = marker;
                break;
            case 2:
                marker = new Marker(7);
                actor.slots[3] = marker;
                break;
            case 3:
                marker = new Marker(15);
                actor.slots[3] = marker;
                break;
            case 4:
                marker = new Marker(29);
                actor.slots[3] = marker;
                break;
            case 5:
                marker = new Marker(16);
                actor.slots[3] = marker;
                break;
            case 6:
                marker = new Marker(0);
                actor.slots[3] = marker;
                break;
            case 7:
                marker = new Marker(23);
                actor.slots[3] = marker;
                break;
            case 8:
                marker = new Marker(4);
                actor.slots[3] = marker;
                break;
            case 9:
                marker = new Marker(12);
                actor.slots[3] = marker;
                break;
            case 10:
                marker = new Marker(28);
                actor.slots[3] = marker;
                break;
            case 11:
                marker = new Marker(25);
                actor.slots[3] = marker;
                break;
            case 12:
                marker = new Marker(6);
                actor.slots[3] = marker;
                break;
            case 13:
                marker = new Marker(2);
                actor.slots[3] = marker;
                break;
            case 14:
                marker = new Marker(13);
                actor.slots[3] = marker;
                break;
            case 15:
                marker = new Marker(19);
                actor.slots[3] = marker;
                break;
            case 16:
                marker = new Marker(22);
                actor.slots[3] = marker;
                break;
            case 17:
                marker = new Marker(5);
                actor.slots[3] = marker;
                break;
            case 18:
                marker = new Marker(1);
                actor.slots[3] = marker;
                break;
            case 19:
                marker = new Marker(20);
                actor.slots[3] = marker;
                break;
            case 20:
                marker = new Marker(17);
                actor.slots[3] = marker;
                break;
            case 21:
                marker = new Marker(3);
                actor.slots[3] = marker;
                break;
            case 22:
                marker = new Marker(8);
                actor.slots[3] = marker;
                break;
            case 23:
                marker = new Marker(10);
                actor.slots[3] = marker;
                break;
            case 24:
                marker = new Marker(11);
                actor.slots[3] = marker;
                break;
            case 25:
                marker = new Marker(18);
                actor.slots[3] = marker;
                break;
            case 26:
                marker = new Marker(9);
                actor.slots[3] = marker;
                break;
            case 27:
                marker = new Marker(26);
                actor.slots[3] = marker;
                break;
        }
        ((Marker) actor.slots[3]).owner = actor;
        ((Marker) actor.slots[3]).source = (Group) actor.slots[1];
        ((Marker) actor.slots[3]).sink = (Group) actor.slots[2];

        // The follow-up setup is keyed on the marker's level, not on the type byte.
        Marker marker1 = (Marker) actor.slots[3];
        switch (marker1.level) {
            case 1:
                GameLogic.markFlag((byte) GameLogic.getStat(4, GameLogic.getCurrentTarget()), GameLogic.getCurrentState());
                break;
            case 6:
            case 12:
                Actor state6 = GameLogic.getCurrentState();
                GameLogic.addAt((byte) 10, getLinkedC(getCurrentPlayer()).counters[0], state6);
                GameLogic.addAt((byte) 11, GameLogic.getTimeLeft(GameLogic.getCurrentTarget()), state6);
                break;
            case 7:
            case 29:
                GameLogic.activate(GameLogic.getSelection());
                break;
            case 11:
            case 23:
                Actor state11 = GameLogic.getCurrentState();
                Actor carrier11 = (Actor) state11.slots[1];
                Node route11 = getOwnerLink(carrier11);
                resetRoute(route11);
                break;
            case 13:
                Actor state13 = GameLogic.getCurrentState();
                Actor current13 = GameLogic.getCurrentTarget();
                byte phase13 = (byte) current13.flagOne;

                // The city's slot-5 actor advances only while the current node is in phase 2.
                if (phase13 == 2) {
                    GameLogic.advancePhase((Actor) getCurrentPlayer().slots[5]);
                }

                GameLogic.addAt((byte) 10, getLinkedC(getCurrentPlayer()).counters[0], state13);
                // Unlike levels 6 and 12, offset 11 is set to 0 here rather than to the scroll
                // offset.
                GameLogic.addAt((byte) 11, 0, state13);
                break;
            case 14:
            case 27:
                marker1.index = 0;
                break;
            case 16:
                Actor state16 = GameLogic.getCurrentState();
                Actor carrier16 = (Actor) state16.slots[1];
                Node route16 = getOwnerLink(carrier16);
                Actor base16 = route16.owner;
                // The route is reset to the base actor's position in counters 1 and 2, with no
                // target, in mode 0.
                route16.x = base16.counters[1];
                route16.y = base16.counters[2];
                route16.cell = null;
                route16.mode = 0;
                break;
            case 24:
                marker1.index = 0;
                GameLogic.activate(GameLogic.getSelection());
                GameLogic.activateGroup(marker1.source.index);
                break;
            case 26:
                if (GameLogic.getCurrentUnit().mode == 2) {
                    applyMarker(marker1);
                }
                break;
        }

        // The actor is updated only while its state is 0.
        if (actor.state == 0) {
            updateActor(true, actor);
        }

    }

    /**
     * Only types 103 and 6 react to actions. Type 103 handles just actions 3 and 11 and returns
     * before the type-6 code.
     */
    public static void handleAction(byte action, Actor actor) {
        short type = actor.type;

        if (type == 103) {
            switch (action) {

                case 3:
                case 11:
                    // The controller in slot 11 is stopped and paused before the slot is cleared,
                    // and event 32 is posted only when one was present.
                    if ((Controller) actor.slots[11] != null) {
                        GameLogic.removeItem((Controller) actor.slots[11], (Actor) actor.slots[14]);
                        ((Controller) actor.slots[11]).pause();
                        actor.slots[11] = null;
                        sendEvent(32, actor);
                    }
                    break;

            }
            return;
        }

        if (type == 6) {
            Actor owner = (Actor) actor.slots[9];
            Node node = getSelectedNode();

            switch (action) {

                case 1:
                    haltActor(actor);
                    break;

                case 2:
                    haltActor(actor);
                    if (GameLogic.isOpen(getDistricts(owner))) {
                        actor.slots[12] = new Controller(actor, (byte) 9, false, 3);
                    } else {
                        createPanel((byte) 0, null, actor);
                    }
                    break;

                case 0:
                    // Action 0 starts a fresh controller in slot 11. Action 11 reuses it after
                    // clearing cargo.
                    actor.slots[11] = new Controller(actor, hasCargo(node), 9);
                    GameLogic.addController((Controller) actor.slots[11], actor);
                    break;

                case 12:
                    if (GameLogic.isStopped(getLinkedC(getCurrentPlayer()))) {
                        if (1 == ((Controller) actor.slots[13]).tier) {
                            byte unitKind = getUnitKind(GameLogic.getSelectedUnit());
                            GameLogic.moveTo(unitKind, GameLogic.getColumn(node), getRow(node), owner);
                            GameLogic.assignUnit(unitKind, (Actor) actor.slots[10]);
                        }

                        GameLogic.clearHighlights(owner);
                        GameLogic.parkActor(owner);
                    } else if (hasCargo(node)) {
                        byte unitKind = getUnitKind(GameLogic.getSelectedUnit());
                        Cell2 target = node.cell;
                        short x = target.x;
                        short y = target.y;
                        setMoving(true, owner);
                        GameLogic.moveTo(unitKind, x, y, owner);
                        GameLogic.clearHighlights(owner);
                        target = findHit(x, y, getLayer(getCurrentPlayer()));
                        Node ownerLink = getOwnerLink((Actor) owner.slots[4]);
                        ownerLink.cell = target;
                        ownerLink.x = target.x;
                        ownerLink.y = target.y;
                    } else {
                        Node ownerLink = getOwnerLink((Actor) owner.slots[4]);
                        ownerLink.cell = null;
                        ownerLink.mode = 1;

                        int rowOffset = 0;
                        int size = GameLogic.getSize(ownerLink);
                        Actor area = ownerLink.owner;

                        // Scan the node's footprint for the first free spot
                        do {
                            int columnOffset = 0;

                            boolean found;

                            do {
                                found = areAllTilesBuildable(ownerLink.x + columnOffset, ownerLink.y + rowOffset, size, area);
                            } while (!found && ++columnOffset < size);

                            if (found || ++rowOffset >= size) {
                                ownerLink.x += columnOffset;
                                ownerLink.y += rowOffset;
                                break;
                            }
                        } while (true);
                        GameLogic.updateCursor(false, false, false, actor);
                    }
                    break;
                case 3:
                    GameLogic.closeMenu(actor);
                    break;

                case 9:
                    sendCommand((byte) (hasCargo(getSelectedNode()) ? 2 : 1), actor);
                    break;

                case 11:
                    if (GameLogic.isStopped(getLinkedC(getCurrentPlayer()))) {
                        GameLogic.clearHighlights((Actor) actor.slots[9]);
                        GameLogic.closeMenu(actor);
                        GameLogic.resumeActor((Actor) actor.slots[9]);
                    } else {
                        GameLogic.closeMenu(actor);
                        // This re-enters with action 0 to start a new slot-11 controller.
                        handleAction((byte) 0, actor);
                    }
                    break;

                case 5:
                    haltActor(actor);
                    createPanel((byte) 3, node.cell, actor);
                    break;

                case 15:
                    actor.counters[6] = 44000;
                    break;

                case 13:
                case 16:
                case 14:
                    haltActor(actor);
                    // Only 13, 14 and 16 reach this line, mapping to 2, 0 and 1. The trailing 3 is
                    // never chosen here.
                    int index = action == 13 ? 2 : action == 14 ? 0 : action == 16 ? 1 : 3;
                    actor.slots[15] = new Controller(actor, index, 6);
                    GameLogic.addController((Controller) actor.slots[15], actor);
                    break;

                case 4:
                    Marker marker = getInfoRef(getLinkedC(getCurrentPlayer()));
                    // Only levels 7, 11 and 23 apply the marker. Any other level is ignored.
                    switch (marker.level) {
                        case 7:
                            applyMarker(marker);
                            break;
                        case 11:
                            applyMarker(marker);
                            break;
                        case 23:
                            applyMarker(marker);
                            break;
                    }
                    break;

                case 6:
                    // This expects slot 14 to hold a controller. It is stopped and paused before
                    // the slot is cleared.
                    GameLogic.removeItem((Controller) actor.slots[14], actor);
                    ((Controller) actor.slots[14]).pause();
                    actor.slots[14] = null;
                    break;

                // This falls through, so action 7 refreshes the view and then finishes the order
                // like action 10.
                case 7:
                    GameLogic.refreshView();
                case 10:
                    GameLogic.finishOrder(actor);
                    break;

                case 8:
                    sendCommand((byte) (6 + GameLogic.getSelectedUnit().counters[0]), actor);
                    break;

            }

            // Every type-6 action, including an unlisted one, ends with a sync.
            GameLogic.refresh(actor);
        }
    }

    /**
     * Commands go through three stages: -47 first, then the context commands below with a handler
     * lookup as their default, then the menu commands. The method returns false only when no stage
     * takes the command.
     */
    public static boolean runCommand(int command, Context context) {
        boolean result = true;

        Actor state = context.secondary;

        if (command == -47) {
            Actor panorama = GameLogic.getNextChild(state);

            if (panorama != null) {
                openPanel(panorama);
            }

            boolean restore = false;
            // This reads context.secondary again, so it is the same actor as `state`.
            Actor marker = context.secondary;
            Actor panoramaMarker = GameLogic.getNextChild(marker);
            // The panel is refocused only after a kind-24 panel has been linked to the -13
            // handler.
            if (panoramaMarker != null && getKind(panoramaMarker) == 24) {
                Actor branch = GameLogic.createEntity(-13, context);
                appendChild(branch, marker);
                restore = true;
            }

            if (restore) {
                focusActor(GameLogic.getNextChild(state), context.primary);
            }
        } else {
            result = false;
        }

        if (!result) {
            result = true;

            Actor current = context.secondary;

            switch (command) {

                case -55:
                    // A zero ends this list, so the handler lookup never sees 0.
                    int[] categoryIds = new int[]{-10, -9, -2, -8, -5, 0};
                    int j = 0;
                    do {
                        if (categoryIds[j] == 0) {
                            break;
                        }

                        Actor category = GameLogic.createEntity(categoryIds[j], context);

                        if (category != null) {
                            Actor menu0 = (Actor) GameLogic.getRootNode().slots[10];
                            Actor info = (Actor) menu0.slots[8];
                            // A kind-6 category is linked only when info.state is 2 and pollState
                            // also returns 2. pollState is called only when info.state is already
                            // 2.
                            if (getKind(category) == 6) {
                                short state0;
                                if ((state0 = info.state) == 2) {
                                    state0 = GameLogic.pollState();
                                }
                                if (state0 != 2 || info.state != 2) {
                                    ++j;
                                    continue;
                                }
                            }
                            appendChild(category, context.secondary);
                        }

                        ++j;
                    } while (true);

                    focusActor(GameLogic.getNextChild(context.secondary), context.primary);
                    break;
                case -56:
                    GameLogic.runContext(context);
                    break;
                case -34:
                    GameLogic.setCursor(0, current);
                    break;
                case -54:
                    GameLogic.setCursor(0, current);
                    GameLogic.runHandler(GameLogic.createEntity(-11, context), context);
                    break;
                case -53:
                    GameLogic.setCursor(0, current);
                    GameLogic.runHandler(GameLogic.createEntity(-10, context), context);
                    break;
                case -52:
                    Actor info2 = GameLogic.getNextChild(context.secondary);
                    if (info2 != null) {
                        focusActor(info2, context.primary);
                    }
                    break;
                case -45:
                    GameLogic.runContext(context);
                    break;
                default:
                    // The handler lookup comes before the menu stage, so a handler found for a
                    // menu code such as 18 or -62 takes the command and the menu branch never
                    // runs.
                    Actor handler = GameLogic.createEntity(command, context);
                    if (handler != null) {
                        GameLogic.runHandler(handler, context);
                    } else {
                        result = false;
                    }
                    break;

            }
        }

        if (!result) {
            Actor city = GameLogic.getRootNode();
            Actor menu = (Actor) city.slots[10];

            Actor panel = (Actor) menu.slots[5];

            Actor[] build = (Actor[]) menu.slots[3];

            Actor tabs = (Actor) menu.slots[2];
            result = true;

            switch (command) {

                case -62:
                    if (hasData(fetchFirst(5, build))) {
                        runCommand(-50, context);
                    } else {
                        runCommand(-48, context);
                    }
                    break;

                case -49:
                    GameLogic.refreshView();
                    GameLogic.takeFirstChild(5, build);
                    GameLogic.refreshView();
                    runCommand(-53, context);
                    break;

                case -51:
                    openMenu(city);
                    runCommand(-45, context);
                    break;

                case -36:
                    setOverlay(false);
                    break;

                case -35:
                    setOverlay(true);
                    break;

                case 18:
                    setState((byte) 0, tabs);
                    break;
                case 19:
                    setState((byte) 1, tabs);
                    break;
                case 20:
                    setState((byte) 2, tabs);
                    break;

                // This clears build slots 3, 4 and 5.
                case -46:
                    Actor[] build1 = (Actor[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[3];

                    int i3 = 3;
                    do {
                        if (i3 >= 6) {
                            break;
                        }

                        GameLogic.takeFirstChild(i3, build1);

                        ++i3;
                    } while (true);

                    Actor rootEntity = (Actor) context.primary.slots[0];

                    if (rootEntity != null) {
                        GameLogic.setPhase(1, rootEntity);
                    }
                    break;

                case -44:
                    GameLogic.takeFirstChild(5, build);
                    applyBuild(city);
                    break;

                // This falls through into -50. -48 first closes tabs in state 1, then runs the
                // shared code with flag false, which also schedules the panel target.
                case -48:
                    Actor tabs1 = (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[2];
                    if ((byte) tabs1.state == 1) {
                        closePanel(tabs1);
                    }
                case -50:
                    boolean flag = command == -50;

                    ((Actor) panel.slots[5]).flagOne = 1;
                    panel.flagOne = (short) (flag ? 1 : 0);

                    if (!flag) {
                        Actor target = (Actor) panel.slots[5];
                        int delay = panel.counters[0];
                        boolean open = GameLogic.isOpen((Actor) panel.slots[5]);
                        configure((byte) delay, (byte) (open ? 6 : 2), target);
                    }

                    panel.state = 0;
                    panel.refresh();
                    GameLogic.refreshView();
                    break;

                default:
                    result = false;
                    break;
            }
        }

        return result;
    }

    /**
     * For type 102 this paints a node footprint, for type 111 the path cells, and for everything
     * else the visible map tiles.
     */
    private static void paintLayers(Sprite sprite, int screenX, int screenY, Actor entity) {
        switch (entity.type) {
            case 102:
                Node node = (Node) entity.slots[1];
                // Frame selection works from a base. In mode 1, a full node uses fill 20 and
                // base 4, otherwise fill 21 and base 12, and a non-zero flagOne adds 4 to the base
                // (8 or 16). Fill 23 means no fill pass is drawn.
                byte frameBase = 0;
                int fillFrame = 23;
                if (1 == node.mode) {
                    if (GameLogic.isFull(node)) {
                        fillFrame = 20;
                        frameBase = 4;
                    } else {
                        fillFrame = 21;
                        frameBase = 12;
                    }

                    if (entity.flagOne != 0) {
                        frameBase += 4;
                    }
                }

                int nodeColumn = GameLogic.getColumn(node);
                int nodeRow = getRow(node);
                // Isometric projection: one column moves 8 px right and 2 px down, one row moves 4
                // px left and 8 px down. Example: column 10, row 5, screen origin 0,0 gives x = 80
                // - 20 - 56 = 4 and y = 20 + 40 - 141 = -81.
                int pixelX = (nodeColumn * 8) - (nodeRow * 4) - screenX - 56;
                int pixelY = (nodeColumn * 2) + (nodeRow * 8) - screenY - 141;

                Sprite sprite0 = (Sprite) entity.slots[0];
                // Both offset tables are indexed as k * 8 + l, a row stride of 8, so the footprint
                // size must not exceed 8.
                short[] offsetsX = (short[]) entity.slots[2];
                short[] offsetsY = (short[]) entity.slots[3];

                int last = GameLogic.getSize(node) - 1;
                if (fillFrame != 23) {
                    for (int k = last; k >= 0; --k) {
                        for (int l = last; l >= 0; --l) {
                            sprite0.drawTo(fillFrame, sprite, (short) (pixelX + offsetsX[k * 8 + l]), (short) (pixelY + offsetsY[k * 8 + l]));
                        }
                    }
                }

                // This draws the four edges of the footprint from back to front. frameBase+0 runs
                // along column `last`, +3 along row 0, +1 along row `last` and +2 along column 0.
                for (int k = last; k >= 0; --k) {
                    sprite0.drawTo(frameBase + 0, sprite, (short) (pixelX + offsetsX[k * 8 + last]), (short) (pixelY + offsetsY[k * 8 + last]));
                    sprite0.drawTo(frameBase + 3, sprite, (short) (pixelX + offsetsX[0 + k]), (short) (pixelY + offsetsY[0 + k]));
                    sprite0.drawTo(frameBase + 1, sprite, (short) (pixelX + offsetsX[last * 8 + k]), (short) (pixelY + offsetsY[last * 8 + k]));
                    sprite0.drawTo(frameBase + 2, sprite, (short) (pixelX + offsetsX[k * 8 + 0]), (short) (pixelY + offsetsY[k * 8 + 0]));
                }

                sprite.reset();
                break;
            case 111:
                Actor parent = (Actor) entity.slots[2];
                Actor cells = (Actor) parent.slots[8];

                // Tile is null while the selected unit's state is non-zero, so in that case no
                // segment is skipped.
                Cell2 tile = GameLogic.getSelectedUnit().state != 0 ? null : getSelectedNode().cell;
                Cell2 adjacent = tile;

                for (ListNode path = (ListNode) cells.slots[0]; path != null; path = path.next) {
                    Cell2 segment = path.value;

                    // A segment is skipped only when it is the active node's cell and is also
                    // selectable.
                    if (segment != adjacent || !GameLogic.isSelectable(segment)) {
                        drawTile(sprite, segment, screenX, screenY, entity);
                    }
                }
                break;
            default:
                Actor bounds = (Actor) entity.slots[3];

                int left = GameLogic.getLeft(bounds) - 1;
                int top = GameLogic.getTop(bounds) - 1;

                int right = GameLogic.getLeft(bounds) + getWidth(bounds) + 1;
                int bottom = GameLogic.getTop(bounds) + getHeight(bounds) + 1;

                // The corners are widened by one pixel and the tile range by one tile on each
                // side. Columns come from the top-left and bottom-right corners, rows from the
                // top-right and bottom-left, because those are the extremes of the isometric grid.
                int minColumn = GameLogic.tileColumnAt(screenX + left, screenY + top) - 1;
                int minRow = findTileIndex(screenX + right, screenY + top) - 1;
                int maxColumn = GameLogic.tileColumnAt(screenX + right, screenY + bottom) + 1;
                int maxRow = findTileIndex(screenX + left, screenY + bottom) + 1;

                if (minColumn < 0) {
                    minColumn = 0;
                }
                if (minRow < 0) {
                    minRow = 0;
                }
                // Clamping keeps the range inside the map. The loops stop before the maximum, so
                // at most columns 0..140 and rows 0..102 are visited.
                if (maxColumn >= 141) {
                    maxColumn = 141;
                }
                if (maxRow >= 103) {
                    maxRow = 103;
                }

                for (int row = minRow; row < maxRow; ++row) {
                    for (int col = minColumn; col < maxColumn; ++col) {
                        if (isVisibleTile(col, row, (Actor) entity.slots[0])) {
                            if (GameLogic.isTileMarked(col, row, (Actor) entity.slots[0])) {
                                GameLogic.drawTile(sprite, col, row, screenX, screenY, entity);
                            }
                        }
                    }
                }

                // The second pass draws only non-ground tiles, so they always land on top of the
                // ground tiles from the first pass.
                for (int row = minRow; row < maxRow; ++row) {
                    for (int col = minColumn; col < maxColumn; ++col) {
                        if (isVisibleTile(col, row, (Actor) entity.slots[0])) {
                            if (!GameLogic.isTileMarked(col, row, (Actor) entity.slots[0])) {
                                GameLogic.drawTile(sprite, col, row, screenX, screenY, entity);
                            }
                        }
                    }
                }

                sprite.reset();
                break;
        }
    }

    /**
     * Appends each catalog entry that passes the filters to the byte buffer in slot 0, with
     * counters[1] as its length and counters[0] as its growth step.
     */
    private static void placeEntries(Actor entity, byte type, boolean flag0, boolean flag1, boolean flag2, byte value0, int screenX, int screenY, Actor entityRef) {
        Actor city = GameLogic.getCurrentState();
        Actor catalog = GameLogic.getParentNode(getCurrentPlayer());
        int count = ((Segment) catalog.slots[0]).values.length;

        for (int index = 0; index < count; ++index) {
            byte entryId = (byte) ((Segment) catalog.slots[0]).values[index];
            Actor pair = getLayer(city);

            // An entry with attribute 4 equal to 1 is offered only if slot 20 is active or the
            // layer marks that entry id as true. flag0 keeps special and ordinary entries apart.
            if ((getStoredValue(entryId, 4, GameLogic.getParentNode(getCurrentPlayer())) != 1
                    || ((Slot[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[10])[20].active
                    || ((boolean[]) pair.slots[0])[entryId])
                    && (flag0 || flag1 || flag2 || matchesValue(entryId, type, (Actor) city.slots[0]))
                    && flag0 == GameLogic.isSpecial(entryId, (Actor) city.slots[0])) {

                if (flag0) {
                    Actor caller0 = GameLogic.getCurrentTarget();
                    // In special mode only the entries named by flags 24 and 25 of the current
                    // node pass.
                    if (GameLogic.getStat(24, caller0) != entryId && GameLogic.getStat(25, caller0) != entryId) {
                        continue;
                    }
                }

                // An entry passes when the balance plus 3 is greater than its cost. flag1 limits
                // the list to flag 4's entry. flag2 requires an entry other than value0, in the
                // same group and within range.
                if (GameLogic.getRank(GameLogic.getCurrentTarget()) + 3 > GameLogic.getValue1(entryId, (Actor) city.slots[0])
                        && (!flag1 || entryId == (byte) GameLogic.getStat(4, GameLogic.getCurrentTarget()))
                        && (!flag2 || value0 != entryId
                            && GameLogic.groupOf(value0, (Actor) city.slots[0]) == GameLogic.groupOf(entryId, (Actor) city.slots[0])
                            && isWithinRange(entryId, screenX, screenY, city))) {

                    int entryIndex = entity.counters[1];
                    // entryIndex is read from counters[1] itself, so this passes whenever the
                    // count is non-negative. Each accepted entry is then appended at the end, and
                    // the shift loop below does not move anything.
                    if (!(entryIndex < 0 || entryIndex > entity.counters[1])) {
                        int needed = entity.counters[1] + 1;
                        int newSize = needed;
                        int capacity = GameLogic.capacityOf(entity);

                        // Grow the buffer by at least the configured step
                        if (capacity < needed) {
                            int missing = needed - capacity;
                            if (missing < entity.counters[0]) {
                                newSize = capacity + entity.counters[0];
                            }

                            byte[] grown = new byte[newSize];
                            int k = 0;

                            while (true) {
                                if (k >= entity.counters[1]) {
                                    entity.slots[0] = grown;
                                    break;
                                }

                                grown[k] = ((byte[]) entity.slots[0])[k];
                                ++k;
                            }
                        }

                        for (int k2 = entity.counters[1]; k2 > entryIndex; --k2) {
                            ((byte[]) entity.slots[0])[k2] = ((byte[]) entity.slots[0])[k2 - 1];
                        }

                        entity.counters[1] = entity.counters[1] + 1;

                        ((byte[]) entity.slots[0])[entryIndex] = entryId;
                    }
                }
            }
        }
    }

    /**
     * Shows the screen that belongs to the marker's level. Level 14 does nothing, and unlisted
     * levels release the source group and show screen 0.
     */
    public static void applyMarker(Marker marker) {
        switch (marker.level) {
            case 0: {
                GameLogic.showScreen((byte) 14, marker);
                break;
            }
            case 1: {
                GameLogic.showScreen((byte) 17, marker);
                break;
            }
            case 2: {
                GameLogic.showScreen((byte) 20, marker);
                break;
            }
            case 3: {
                GameLogic.showScreen((byte) 10, marker);
                break;
            }
            case 4: {
                Actor cur4 = GameLogic.getCurrentTarget();
                byte v1 = (byte) cur4.flagOne;
                boolean v2 = v1 == 6;
                if (!v2) {
                    GameLogic.showScreen((byte) 12, marker);
                    break;
                }

                GameLogic.showScreen((byte) 0, marker);
                break;
            }
            case 5: {
                GameLogic.advanceTurn(getCurrentPlayer());
                Actor district = getDistricts(getCurrentPlayer());
                // Build slot 5 is hidden only while the district is open. The command is 13 when
                // the district's info entry is unlocked, otherwise 10.
                if (GameLogic.isOpen(district)) {
                    Actor[] slots = (Actor[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[3];
                    Actor slot = fetchFirst(5, slots);
                    GameLogic.setFlag(false, slot);
                }

                Actor info = (Actor) district.slots[2];
                boolean unlocked = isUnlocked(info.counters[1], district);
                byte command = unlocked ? (byte) 13 : 10;

                Context context = (Context) ((Actor) GameLogic.getRootNode().slots[10]).slots[11];
                runCommand(command, context);
                break;
            }
            case 6:
            case 13:
            case 22: {
                Actor state = GameLogic.getCurrentState();
                GameLogic.resetStats(state);
                GameLogic.showScreen((byte) 0, marker);
                break;
            }
            case 7: {
                GameLogic.showScreen((byte) 1, marker);
                break;
            }
            case 8: {
                GameLogic.showScreen((byte) 7, marker);
                break;
            }
            case 9: {
                GameLogic.showScreen((byte) 25, marker);
                break;
            }
            case 10: {
                Actor district = getDistricts(getCurrentPlayer());
                Actor info = (Actor) district.slots[2];
                // flagOne is set before screen 16 is shown.
                info.flagOne = 5;

                GameLogic.showScreen((byte) 16, marker);
                break;
            }
            case 11:
            case 12: {
                GameLogic.showScreen((byte) 0, marker);
                break;
            }
            case 14: {
                break;
            }
            case 15: {
                boolean pending = GameLogic.isBusy(GameLogic.getSelection());
                // Only the non-pending path activates the source group, and it then shows screen 4
                // instead of 2.
                byte screen = (byte) (pending ? 2 : 4);
                groupKind(marker.source.index);
                if (screen == 4) {
                    GameLogic.activateGroup(marker.source.index);
                }

                GameLogic.showScreen(screen, marker);
                break;
            }
            case 16: {
                GameLogic.showScreen((byte) 6, marker);
                break;
            }
            case 17: {
                Context context = (Context) ((Actor) GameLogic.getRootNode().slots[10]).slots[11];
                runCommand(10, context);
                break;
            }
            case 18: {
                groupKind(marker.sink.index);
                GameLogic.activateGroup(marker.sink.index);
                GameLogic.showScreen((byte) 27, marker);
                break;
            }
            case 19: {
                Actor current = getCurrentPlayer();
                boolean idle = GameLogic.isIdle(current);

                byte screen = (byte) (!idle ? 19 : 17);

                GameLogic.showScreen(screen, marker);
                break;
            }
            case 20: {
                GameLogic.showScreen((byte) 18, marker);
                break;
            }
            case 23: {
                GameLogic.showScreen((byte) 5, marker);
                break;
            }
            case 24: {
                GameLogic.showScreen((byte) 4, marker);
                break;
            }
            case 25: {
                GameLogic.showScreen((byte) 22, marker);
                break;
            }
            case 26: {
                GameLogic.releaseUnit(marker.sink);
                GameLogic.showScreen((byte) 0, marker);
                break;
            }
            case 28: {
                Actor state = GameLogic.getCurrentState();
                GameLogic.resetStats(state);
                GameLogic.showScreen((byte) 24, marker);
                break;
            }
            default: {
                GameLogic.releaseUnit(marker.source);
                GameLogic.showScreen((byte) 0, marker);
                break;
            }
        }
    }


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
                Actor player = GameLogic.getCurrentTarget();
                if (getLaneOffset(getIndex(player), player) > 0) {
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
        // The window frame shows its arrow only when the content of slot 8 exceeds its capacity
        // after the layout refresh.
        GameLogic.setChildVisible(isOverCapacity((Actor) self.slots[8]), toggle);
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
/**
 * Shared static state for the city screens; the fields are not synchronized by this class.
 */

	/**
	 * Mode 0 loads the named store and sets status to 1 if the header checksum matches, else 0.
	 * Modes 1 and 2 make an empty write buffer. Other modes leave status unchanged.
	 */
	public static void loadRecord(Segment name, byte mode, int size, boolean flag, Actor record) {
		record.slots[1] = new byte[4];
		record.state = mode;
		// Setting -1 here means mode 0 always probes the record store for a size.
		record.counters[3] = -1;
		Segment nameCopy = new Segment(name, 3);
		record.slots[2] = nameCopy;
		switch ((byte) record.state) {
			case 0:
				if (record.counters[3] < 0) {
					// Take the size of the newest record in the store, if any
					Segment storeName = (Segment) record.slots[2];
					int recordSize = 0;
					RecordStore store = null;
					try {
						store = RecordStore.openRecordStore(GameLogic.charsToString(storeName), true);
						// The newest record is taken as next ID minus one. A missing or empty
						// store leaves recordSize at 0, which ends in status 0.
						recordSize = store.getRecordSize(store.getNextRecordID() - 1);
					} catch (Throwable ignore) {}
					try {
						if (store != null) {
							store.closeRecordStore();
						}
					} catch (Throwable ignore) {}
					if (recordSize > 0) {
						record.counters[3] = recordSize;
					}
				}
				record.counters[0] = record.counters[3];
				if (record.counters[0] > 0) {
					record.slots[0] = new byte[record.counters[0]];
				}
				if (record.slots[0] != null) {
					byte[] data = GameLogic.accessRecord((Segment) record.slots[2], null, 0, false);
					record.slots[0] = data;
					int length;
					if (record.slots[0] == null) {
						length = -1;
					} else {
						record.counters[0] = ((byte[]) record.slots[0]).length;
						record.counters[3] = record.counters[0];
						record.counters[2] = record.counters[0];
						record.counters[1] = GameLogic.getConstantFour();
						length = record.counters[0];
					}
					if (length != -1) {
						int valid;
						// A record no longer than the header has no payload, so it is treated as
						// invalid.
						if (record.counters[3] > GameLogic.getConstantFour()) {
							// Compare the checksum of the payload with the one stored in the header
							int checksum = (int) readRecordValue((byte[]) record.slots[0], GameLogic.getConstantFour(), record.counters[2] - GameLogic.getConstantFour());
							// readInt reads at cursor ints[1], so the cursor is moved to 0 for the
							// stored checksum and then back to the payload start.
							record.counters[1] = 0;
							int stored = GameLogic.readInt(record);
							record.counters[1] = GameLogic.getConstantFour();
							if (checksum == stored) {
								valid = 1;
							} else {
								valid = 0;
							}
						} else {
							valid = 0;
						}
						record.flagOne = (short) valid;
						return;
					}
				}
				record.flagOne = 0;
				return;
			case 1:
			case 2:
				{
					int header = GameLogic.getConstantFour();
					// The buffer is the payload plus the header; read, write and size cursors all
					// start just past the header.
					record.counters[0] = size + header;
					record.slots[0] = new byte[record.counters[0]];
					record.counters[3] = header;
					record.counters[1] = header;
					record.counters[2] = header;
					record.flagOne = 1;
					break;
				}
			default:
				break;
		}
	}

	/**
	 * Status moves 1 to 2 or 3, then 3 to 4, then 4 to 6. Status 2 stops after the seek, and no
	 * objects are read.
	 */
	public static void readObjectGraph(Actor graph) {
		Actor meta = (Actor) graph.slots[0];
		ensureLoaded(meta);
		Actor reader = (Actor) meta.slots[0];
		if ((byte) graph.state == 1) {
			GameLogic.seekTo(((int[]) meta.slots[2])[graph.flagOne], reader);
		}
		graph.slots[1] = reader;
		if ((byte) graph.state == 1) {
			graph.state = readBoolean(graph) ? (short) 2 : (short) 3;
		}
		int objectCount = 0;
		if ((byte) graph.state == 3) {
			// Skip the leading table
			int skipCount = GameLogic.readInt(graph);
			for (int i = 0; i < skipCount; i++) {
				GameLogic.getYValue(graph);
			}
			objectCount = GameLogic.readInt(graph);
			graph.counters[3] = objectCount;
			graph.slots[3] = new Object[objectCount];
			graph.counters[4] = GameLogic.readInt(graph);
			graph.slots[4] = new Object[graph.counters[4]];
			graph.counters[2] = 0;
			graph.counters[0] = 0;
			graph.state = 4;
		}
		if ((byte) graph.state == 4) {
			// ints[0] is the index of the next object and is left at objectCount when the loop
			// ends.
			while (graph.counters[0] < objectCount) {
				((Object[]) graph.slots[3])[graph.counters[0]] = GameLogic.readValue((byte) 0, true, true, graph);
				graph.counters[0] = graph.counters[0] + 1;
			}
			graph.counters[1] = 0;
			// The second table is only needed while objects are being read, so it is dropped here.
			graph.slots[4] = null;
			graph.state = 6;
		}
		graph.slots[1] = null;
		if (CityLogic.flagged) {
			Runtime.getRuntime().gc();
		}
	}

	/**
	 * The product and owned lists are built once and cached in objects[1] and objects[2]. If no
	 * owned entry matches a product, the filter is reset to 0.
	 */
	public static void refreshProducts(int filter, Actor city) {
		city.counters[4] = city.state = (short) filter;
		if (!isActive(city)) return;
		if (city.slots[1] == null) {
			Segment products = new Segment(getAppPropertyValue(toShortString("MG_PRODUCTS")), 3);
			int productCount = 0;
			if (isNonEmptyNotNull(products)) {
				Segment separator = new Segment(toShortString(","), 3);
				Actor tokens = new Actor(products, separator, 125);
				// Java evaluates arguments left to right, so countEntries runs on tokens before
				// splitLines does.
				Segment[] entries = GameLogic.splitLines(tokens, productCount = countEntries(tokens), city);
				city.slots[1] = entries;
			}

			// Filter 2 keeps only entries that pass checkEntry or checkQuota. With no products,
			// this gives an empty array.
			if (city.counters[4] == 2) {
				Segment[] kept = new Segment[productCount];
				int keptCount = 0;

				for (int i = 0; i < productCount; ++i) {
					kept[i] = null;
					if (GameLogic.checkEntry(((Segment[]) city.slots[1])[i], city)) {
						kept[keptCount] = ((Segment[]) city.slots[1])[i];
						++keptCount;
					} else if (checkQuota(((Segment[]) city.slots[1])[i], city)) {
						kept[keptCount] = ((Segment[]) city.slots[1])[i];
						++keptCount;
					} else {
						((Segment[]) city.slots[1])[i] = null;
					}
				}

				city.slots[1] = null;
				city.slots[1] = kept;
				productCount = keptCount;
			}

			city.counters[2] = productCount;
			city.counters[5] = productCount;
		}

		if (city.slots[2] == null) {
			Segment owned = (Segment) GameLogic.getObject(0, (Actor) ((Actor) city.slots[3]).slots[0]);
			Segment separator = new Segment(toShortString(","), 3);
			Actor tokens = new Actor(owned, separator, 125);
			city.counters[3] = countEntries(tokens);
			Segment[] entries = GameLogic.splitLines(tokens, city.counters[3], city);
			city.slots[2] = entries;
		}

		boolean found = false; if (city.counters[2] > 0) { outer: for (int j = 0; j < city.counters[3]; j++) { Segment str = ((Segment[]) city.slots[2])[j]; for (int k = 0; k < city.counters[2]; k++) { if (segmentsEqual(((Segment[]) city.slots[1])[k], str)) { found = true; break outer; } } } }
		if (!found) city.counters[4] = 0;
	}

	private static void drawLayer(Actor view) {
		byte delta;
		int index;
		byte kind;
		int entry;
		byte step;
		switch (view.type) {
			case 4:
				drawLayer((Actor) view.slots[2]);
				GameLogic.applyPercentStats(view);
				return;
			case 155:
				drawLayer(getRoot(view));
				return;
			case 168:
				Actor cache = GameLogic.getEntries(view);
				// A cell in status 2 is processed and leaves the entries; the cell moved into its
				// place is looked at next.
				while (isBelowLimit(cache)) {
					Cell2 cell = ((Cell2[]) ((Actor) cache.slots[0]).slots[1])[cache.counters[0]];
					if (GameLogic.isSelectable(cell)) ++cell.ticks;

					// A selectable cell is switched to status 2 on its tenth tick, and its tick
					// count starts over.
					if (GameLogic.isSelectable(cell) && 10 <= cell.ticks) {
						cell.ticks = 0;
						cell.state = 2;
					}

					if (2 == cell.state) {
						processStep(cell, GameLogic.getCurrentState());
						removeEntry(cell, view);
						continue;
					}
					GameLogic.nextEntry(cache);
				}
				return;
			case 181:
				drawLayer((Actor) view.slots[4]);
				return;
			default:
				GameLogic.setLinkedValue(0, getCurrentPlayer());

				for (index = 0; 0 + index < view.counters[1]; ++index) {
					entry = ((int[]) view.slots[0])[0 + index];
					// Kind is taken with mask 0xFF0000 at shift 16. Step is taken with mask 0xFF00
					// at shift 8, minus 3, so raw 0..6 gives -3..3. Example: entry 0x070500 gives
					// kind 7, step 2, delta 40.
					kind = (byte) extractBits(entry, 16711680, 16);
					step = (byte) (-3 + extractBits(entry, '\uff00', 8));
					switch (kind) {
						case 7:
							// Step 0 or a step outside -3..3 gives delta 0.
							switch (step) {
								case -3:
									delta = -50;
									break;
								case -2:
									delta = -40;
									break;
								case -1:
									delta = -30;
									break;
								case 1:
									delta = 30;
									break;
								case 2:
									delta = 40;
									break;
								case 3:
									delta = 50;
									break;
								default:
									delta = 0;
									break;
							}
							GameLogic.adjustValue((byte) 0, delta, GameLogic.getCurrentState());
							break;
						case 8:
							GameLogic.adjustValue((byte) 1, 0, GameLogic.getCurrentState());
							break;
						case 9:
							switch (step) {
								case -3:
									delta = -15;
									break;
								case -2:
									delta = -10;
									break;
								case -1:
									delta = -5;
									break;
								case 1:
									delta = 5;
									break;
								case 2:
									delta = 10;
									break;
								case 3:
									delta = 15;
									break;
								default:
									delta = 0;
									break;
							}
							GameLogic.adjustValue((byte) 2, delta, GameLogic.getCurrentState());
							break;
						case 10:
							switch (step) {
								case -3:
									delta = -9;
									break;
								case -2:
									delta = -6;
									break;
								case -1:
									delta = -3;
									break;
								case 1:
									delta = 3;
									break;
								case 2:
									delta = 6;
									break;
								case 3:
									delta = 9;
									break;
								default:
									delta = 0;
									break;
							}
							GameLogic.adjustValue((byte) 3, delta, GameLogic.getCurrentState());
							break;
						case 12:
							switch (step) {
								case -3:
									delta = -15;
									break;
								case -2:
									delta = -10;
									break;
								case -1:
									delta = -5;
									break;
								case 1:
									delta = 5;
									break;
								case 2:
									delta = 10;
									break;
								case 3:
									delta = 15;
									break;
								default:
									delta = 0;
									break;
							}
							// The counter was set to 0 before the loop, so the last kind-12 entry
							// decides its value.
							GameLogic.setLinkedValue(delta, getCurrentPlayer());
					}
				}

		}
	}

	public static void drawHighlight(Actor raw, Actor view) {
		if (raw.flags[7] != 0) {
			if (raw.flags[9] != 0 && (Actor) view.slots[2] != null) {
				setParent(null, (Actor) view.slots[2]);
				short width = GameLogic.makePair(getWidth(raw), getHeight(raw))[0];
				short height = GameLogic.makePair(getWidth(raw), getHeight(raw))[1];
				setSize(width, height, getAncestor(0, (Actor) view.slots[2]));
				setSize(width, height, (Actor) view.slots[2]);
				Actor highlight = (Actor) view.slots[2];
				setParent(getAncestor(0, (Actor) view.slots[1]), highlight);
				// The highlight is raised by half the distance between getR and 16. Example: getR
				// 10 or 22 gives distance 6, so y moves up by 3.
				int offset = 16 - getHeight(raw);
				int distance = offset;
				if (offset < 0) {
					distance = -offset;
				}

				Actor target = (Actor) view.slots[2];
				setPosition(GameLogic.getLeft(raw), (short) (GameLogic.getTop(raw) - distance / 2), target);
				moveToFront((Actor) view.slots[2]);
				return;
			}
		} else if (GameLogic.isLastInChain((Actor) view.slots[2])) {
			boolean noneFlagged = true;
			if ((Actor) view.slots[1] != null) {
				for (int i = 0; i < ((Actor) view.slots[1]).counters[1]; ++i) {
					if (getChildAt(i, (Actor) view.slots[1]).flags[7] != 0) {
						noneFlagged = false;
						break;
					}
				}
			}

			// The highlight is detached only when no child still has flag 7 set.
			if (noneFlagged) {
				setParent(null, (Actor) view.slots[2]);
			}
		}
	}

	public static void updateStateMachine(Actor a) {
		switch (a.type) {
			case 52:
				a.counters[2] = 0;
				a.flagOne = 1;
				return;
			case 96:
				Actor sound = (Actor) a.slots[0];
				if (sound != null) {
					if ((Player) sound.slots[2] == null) {
						return;
					}

					GameLogic.acquireLock();
					if (!GameLogic.isPlaying(a) && !GameLogic.isReady(a)) {
						decrementCounter();
						return;
					}

					GameLogic.acquireLock();
					a.flags[0] = 0;
					Actor current = (Actor) a.slots[0];
					GameLogic.acquireLock();
					stopPlayer(current);
					loadSound(current);
					decrementCounter();
					a.flags[1] = a.flags[1];
					GameLogic.setLooping(a.flagOne != 0, a);
					decrementCounter();
					decrementCounter();
				}
				return;
			case 114:
				Actor child = (Actor) a.slots[2];
				// A negative counter on the child gives 0, not a.ints[1].
				child.counters[2] = GameLogic.getCounter(child) < 0 ? 0 : a.counters[1];
				child.tick(0, 0);
				updateStateMachine(child);
				updateBounds((Actor) a.slots[1]);
				return;
			default:
				if ((byte) a.flags[8] == 0) {
					return;
				}

				a.flags[8] = 0;
				updateBounds(a);
				if (a.type != 51) {
					return;
				}

				if ((Actor) a.slots[6] != null) {
					Actor bounds = (Actor) a.slots[6];
					GameLogic.updateBounds2(bounds);
					GameLogic.updateBounds(bounds);
				}
				return;
		}
	}

	public static void setupCity(byte id, Controller ctrl) {
		// Cost is hidden at tier 2 and when the cost is 0.
		boolean showCost = 2 != ctrl.tier;
		Actor model = ctrl.model;
		Actor parent = GameLogic.getParentNode(getCurrentPlayer());
		Actor player = getCurrentPlayer();
		GameLogic.resetPanels((Actor) model.slots[26]);
		GameLogic.updateStatPanels(id, model);

		int cost = GameLogic.getCost(player);
		if (cost == 0) {
			showCost = false;
		}

		if (showCost) {
			Actor costLabel = ((Actor[]) model.slots[30])[0];
			GameLogic.setData(new Segment(cost, 3), costLabel);
			refreshState(true, (Actor) model.slots[34]);
		} else {
			refreshState(false, (Actor) model.slots[34]);
		}

		// Label order: over the limit comes first, then not enough resources, then the tile names.
		if (!isWithinLimit(id, GameLogic.getCurrentState())) {
			GameLogic.setArray(new Segment((Segment) model.slots[20], 3), model);
		} else if (showCost && !hasEnoughResources(player)) {
			GameLogic.setArray(new Segment((Segment) model.slots[19], 3), model);
		} else {
			setLabel(new Segment(getTilesOfType((Actor) model.slots[23], id), 3), model);
		}

		int value = GameLogic.getValue6(id, parent);
		Actor[] labels = (Actor[]) model.slots[30];
		Actor valueLabel = labels[3];
		GameLogic.setData(new Segment(value, 3), valueLabel);
		refreshState(true, labels[3]);
		refreshState(false, labels[2]);
		refreshState(false, labels[4]);
		refreshState(false, (Actor) model.slots[27]);
		int position;
		if (GameLogic.isFlagSet(id, parent)) {
			position = 10;
		} else if (isAnyFlagSet(id, parent)) {
			position = 12;
		} else {
			position = 11;
		}

		GameLogic.setFrame(position, (Actor) model.slots[15]);
		boolean outOfLimit;
		if (!isWithinLimit(id, GameLogic.getCurrentState())) {
			outOfLimit = true;
		} else {
			outOfLimit = false;
		}

		applyCellType(id, outOfLimit, model);
		ctrl.previous = id;
	}

	/**
	 * Keeps at most three dirty rectangles. heights, widths, colors and offsets hold x, y, w and
	 * h; xs holds the areas and phase holds the count. A rectangle with zero or negative width or
	 * height is ignored.
	 */
	public static void mergeDirtyRect(short x, short y, short w, short h, Sprite s) {
		if (w > 0 && h > 0) {
			boolean pairMerged = false;
			short bestX = 0;
			short bestY = 0;
			short bestW = 0;
			short bestH = 0;
			int bestArea = 2000000;
			int bestIndex = 0;
			int otherIndex = 1;
			int area = w * h;
			int[] areas = s.xs;
			int rectCount = s.phase;

			// Try to grow one of the stored rectangles to cover the new one
			for (int i = 0; i < rectCount; ++i) {
				short rx = s.heights[i];
				short ry = s.widths[i];
				short rw = s.colors[i];
				short rh = s.offsets[i];
				short left = x;
				if (rx < x) {
					left = rx;
				}
				short top = y;
				if (ry < y) {
					top = ry;
				}
				short rectRight = (short) (rx + rw);
				short right;
				if (rectRight > (right = (short) (x + w))) {
					right = rectRight;
				}
				short unionW = (short) (right - left);
				short rectBottom = (short) (ry + rh);
				short bottom;
				if (rectBottom > (bottom = (short) (y + h))) {
					bottom = rectBottom;
				}
				short unionH = (short) (bottom - top);
				int unionArea = unionW * unionH;
				// A stored rectangle is grown if the union wastes no more than s.anchor. Example:
				// 10x10 at (0,0) plus 10x10 at (10,0) gives a union of 200, so waste is 200 minus
				// 200, which is 0.
				if (unionArea - (s.xs[i] + area) <= s.anchor) {
					s.heights[i] = left;
					s.widths[i] = top;
					s.colors[i] = unionW;
					s.offsets[i] = unionH;
					areas[i] = unionArea;
					return;
				}

				if (unionArea < bestArea) {
					bestArea = unionArea;
					bestX = left;
					bestY = top;
					bestW = unionW;
					bestH = unionH;
					bestIndex = i;
				}
			}

			// A free slot is used before any forced merge.
			if (rectCount < 3) {
				s.heights[rectCount] = x;
				s.widths[rectCount] = y;
				s.colors[rectCount] = w;
				s.offsets[rectCount] = h;
				areas[rectCount] = w * h;
				++s.phase;
				return;
			}

			// All slots used: see whether merging two stored rectangles is cheaper
			for (int i = 0; i < 2; ++i) {
				for (int j = i + 1; j < 3; ++j) {
					short ax = s.heights[i];
					short ay = s.widths[i];
					short aw = s.colors[i];
					short ah = s.offsets[i];
					short bx = s.heights[j];
					short by = s.widths[j];
					short bw = s.colors[j];
					short bh = s.offsets[j];
					short left = bx;
					if (ax < bx) {
						left = ax;
					}
					short top = by;
					if (ay < by) {
						top = ay;
					}
					short aRight = (short) (ax + aw);
					short right;
					if (aRight > (right = (short) (bx + bw))) {
						right = aRight;
					}
					short unionW = (short) (right - left);
					short aBottom = (short) (ay + ah);
					short bottom;
					if (aBottom > (bottom = (short) (by + bh))) {
						bottom = aBottom;
					}
					short unionH = (short) (bottom - top);
					int unionArea = unionW * unionH;
					if (unionArea < bestArea) {
						pairMerged = true;
						bestArea = unionArea;
						bestX = left;
						bestY = top;
						bestW = unionW;
						bestH = unionH;
						bestIndex = i;
						otherIndex = j;
					}
				}
			}

			s.heights[bestIndex] = bestX;
			s.widths[bestIndex] = bestY;
			s.colors[bestIndex] = bestW;
			s.offsets[bestIndex] = bestH;
			areas[bestIndex] = bestArea;
			if (pairMerged) {
				s.heights[otherIndex] = x;
				s.widths[otherIndex] = y;
				s.colors[otherIndex] = w;
				s.offsets[otherIndex] = h;
				areas[otherIndex] = w * h;
			}
		}
	}

	/**
	 * Always returns true. A nonzero mode saves, but only if some node has nonzero status. Mode 0
	 * loads only when the store exists.
	 */
	public static boolean openOrSaveStore(int mode, Actor store) {
		if (mode != 0) {
			boolean dirty = false;

			for (int i = 0; i < store.counters[0]; ++i) {
				if (((Actor[]) store.slots[0])[i].flagOne != 0) {
					dirty = true;
					break;
				}
			}

			if (dirty) {
				int size = GameLogic.serializedSize(store);
				Actor writer = new Actor((Segment) store.slots[1], (byte) 1, size);
				// Marker that identifies a valid save
				GameLogic.writeInt(1612292088, writer);
				// The save count is raised in memory before it is written. It is raised even if
				// the write later fails.
				int saveCount = store.counters[1] + 1;
				store.counters[1] = saveCount;
				GameLogic.writeInt(saveCount, writer);

				for (int i = 0; i < store.counters[0]; ++i) {
					GameLogic.writeNode(writer, ((Actor[]) store.slots[0])[i]);
				}

				stopPlayer(writer);
			}
			return true;
		}

		Segment name = (Segment) store.slots[1];
		RecordStore recordStore = null;
		boolean exists = true;
		try {
			// Opening with create false only tests whether the store exists, so a load never
			// creates one.
			recordStore = RecordStore.openRecordStore(GameLogic.charsToString(name), false);
		} catch (Throwable ignore) {
			exists = false;
		}
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
			}
		} catch (Throwable ignore) {
			exists = false;
		}
		if (exists) {
			int size = GameLogic.serializedSize(store);
			Actor reader = new Actor((Segment) store.slots[1], (byte) 0, size);
			GameLogic.refreshChildren(store);
			// Nodes are restored only when the marker written on save matches. Otherwise they keep
			// the state from refreshChildren.
			if (isBlocked(reader) && GameLogic.readInt(reader) == 1612292088) {
				store.counters[1] = GameLogic.readInt(reader);

				for (int i = 0; i < store.counters[0]; ++i) {
					GameLogic.restoreState(reader, ((Actor[]) store.slots[0])[i]);
				}
			}

			stopPlayer(reader);
		}

		return true;
	}

	public static void initMenuItems(Actor m) {
		GameLogic.refreshView(m);
		Actor items = (Actor) ((Actor) m.slots[7]).slots[0];
		Actor item = (Actor) GameLogic.getObject(2, items);

		m.slots[18] = item;
		item = (Actor) GameLogic.getObject(3, items);
		m.slots[20] = item;
		item = (Actor) GameLogic.getObject(1, items);
		m.slots[22] = item;
		item = (Actor) GameLogic.getObject(4, items);
		m.slots[21] = item;
		GameLogic.initWithArray((Segment) GameLogic.getObject(m.counters[10], (Actor) ((Actor) m.slots[17]).slots[0]), (Actor) m.slots[13]);
		GameLogic.setData((Segment) GameLogic.getObject(m.counters[9], (Actor) ((Actor) m.slots[16]).slots[0]), (Actor) m.slots[20]);
		Actor selected = (Actor) GameLogic.getObject(0, (Actor) ((Actor) m.slots[15]).slots[0]);
		m.slots[19] = selected;
	}


    /**
     * Copies count units of source from start into the segment, followed by a 0 terminator.
     */
    public static void setShorts(short[] source, int start, int count, Segment segment) {
        short[] text = new short[count + 1];
        System.arraycopy(source, start, text, 0, count);
        segment.shorts = text;
    }

    /**
     * Copies the whole zero-terminated source into the segment.
     */
    public static void setShorts(short[] source, Segment segment) {
        setShorts(source, 0, GameLogic.lengthOfString(source), segment);
    }

    /**
     * Ends the program (command -44) as the MIDlet's exit does, the city and the settings saved
     * first. Event -115 goes to the root only on the first call; the root's counters[0] records
     * that it was sent.
     */
    public static void applyBuild(Actor root) {
        GameLogic.resetTimer();
        if (root.counters[0] == 0) {
            GameLogic.dispatchEvent(root, -115, -1, root);
            root.counters[0] = 1;
        }
        GameLogic.exitApp(game);
    }

    public static void closePanel(Actor panel) {
        setState((byte) 0, panel);
        GameLogic.refreshView();
    }

    /**
     * A list counts as focused when it lies on the focus chain held in the root node's slots[4].
     */
    public static boolean isFocused(Actor list) {
        return GameLogic.containsNode((Actor) GameLogic.getRootNode().slots[4], list);
    }

    // Bit x + y * 141 of the map's slots[3] marks a tile that is drawn from the map itself.
    public static boolean isVisibleTile(int x, int y, Actor map) {
        return GameLogic.isBitInArray(x + y * 141, (int[]) map.slots[3]);
    }

    /**
     * Row of the tile under a map pixel. The projection is x = col * 8 - row * 4 and y = col * 2 +
     * row * 8, so 4 * y - x = 36 * row. For example, x 16 and y 22 give row 2.
     */
    public static int findTileIndex(int x, int y) {
        return (4 * y - x) / 36;
    }

    /**
     * The entry's footprint, anchored at its bottom-right tile (x, y), must lie inside the 141 by
     * 103 map.
     */
    public static boolean isWithinRange(byte id, int x, int y, Actor city) {
        int side = GameLogic.getSize(id, (Actor) getLayer(city).slots[1]);
        return x - side + 1 >= 0 && y - side + 1 >= 0 && x < 141 && y < 103;
    }

    /**
     * Closes every controller the board runs: the info, menu and tool controllers and the one in
     * slots[12], which is not in the controller list.
     */
    public static void haltActor(Actor board) {
        releaseInfoWidget(board);
        releaseMenuWidget(board);
        releaseToolWidget(board);
        if ((Controller) board.slots[12] != null) {
            ((Controller) board.slots[12]).pause();
            board.slots[12] = null;
        }
    }


    // Walks up through slots[1] to the kind-4 city state.
    public static Actor getLayer(Actor actor) {
        if (actor.type != 4) {
            return getLayer(resolveCity(actor));
        }
        return actor;
    }

    public static Actor resolveCity(Actor actor) {
        return getRoot(actor);
    }

    // The map's flagOne; fillRegion sets it once a region of the map has been filled.
    public static int getTerrainFlag(Actor city) {
        return ((Actor) city.slots[4]).flagOne;
    }

    // The index of the district the player plays (its counters[0], set by the district chooser).
    public static int getPlayerIndex(Actor player) {
        return GameLogic.getStatusCode(player);
    }

    /**
     * Brings the screen onto the display (kind 120): it comes in through slots[1] while the shown
     * one (slots[0]) leaves through slots[3]; while another is still coming in or leaving, it waits
     * in slots[2]. The display ticks (through its kind-178 widget) until the change is done.
     */
    public static void focusActor(Actor screen, Actor display) {
        if ((Actor) display.slots[0] != screen) {
            if ((Actor) display.slots[1] == null && (Actor) display.slots[3] == null) {
                GameLogic.transfer(screen, (Actor) display.slots[0], display);
            } else {
                display.slots[2] = screen;
            }
            registerItem((Actor) display.slots[4]);
        }
    }

    /**
     * The font's slots[2] table starts with the first character code and the number of codes,
     * then holds one glyph index per code. 65535 means the font has no glyph for the character.
     */
    public static int lookupGlyph(short ch, Actor font) {
        short[] table = (short[]) font.slots[2];
        // Both values are read unsigned, so code 0x45 with first code 0x41 reads entry 6.
        int relative = (ch & 0xffff) - (table[0] & 0xffff);
        if (relative < 0 || relative >= (table[1] & 0xffff)) {
            return 65535;
        }
        return table[2 + relative] & 0xffff;
    }

    // Takes the actor off the root node's animation list, if it is there.
    public static void onWrongKey(Actor actor) {
        Actor list = (Actor) GameLogic.getRootNode().slots[6];
        int index = ((Vector) list.slots[0]).indexOf(actor);
        if (index >= 0) {
            ((Vector) list.slots[0]).removeElementAt(index);
        }
    }

    /**
     * Clears the typed keys. When code entry mode ends, the controls mode saved in counters[3] is
     * put back, but only while the controls are still in mode 0.
     */
    public static void resetInput(Actor input) {
        if (input.state != 0) {
            Actor controls = (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[7];
            if (controls.counters[0] == 0) {
                input.counters[3] = GameLogic.getValue(input.counters[3], controls);
            }
            input.state = 0;
        }
        input.counters[1] = 0;
        onWrongKey((Actor) input.slots[0]);
    }

    // The root is redrawn and takes the focus back.
    public static void openMenu(Actor root) {
        invalidate(root);
        refreshLinks(root);
    }

    /**
     * A moving owner puts its map cursor in mode 1, the unit move mode; otherwise the cursor goes
     * back to mode 0.
     */
    public static void setMoving(boolean moving, Actor owner) {
        Node cursor = getOwnerLink((Actor) owner.slots[4]);
        cursor.mode = (byte) (moving ? 1 : 0);
    }

    // Turns the sound of the sound bank (slot 9 of the root node's slots[10]) on or off; isEnabled
    // reads it. Turning it off stops the sound now playing.
    public static void setOverlay(boolean enabled) {
        GameLogic.setPowerState(enabled, (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[9]);
    }

    /**
     * The event state stops (state 1), so the game screen takes it up on its next frame
     * (resumeEvents). With show set the marker's screen comes up at once.
     */
    public static void updateActor(boolean show, Actor actor) {
        actor.state = 1;
        if (show) {
            applyMarker((Marker) actor.slots[3]);
        }
    }

    // The unlock flags of a districts record (kind 56) are its slots[0], one a district.
    public static boolean isUnlocked(int index, Actor actor) {
        return ((boolean[]) actor.slots[0])[index];
    }


    // A cursor carries cargo while it stands on a cell.
    public static boolean hasCargo(Node cursor) {
        return cursor.cell != null;
    }

    /**
     * Draws one glyph through the palette's frames and returns the x where the next glyph starts:
     * the first glyph of a run drops its x offset, the others advance by offset plus advance.
     */
    private static short drawGlyph(Palette palette, Sprite target, int glyph, short x, short y, boolean first, Actor font) {
        short[] frames = palette.frames;
        int base = glyph << 3;
        short advance = frames[base + 6];
        short bearing = frames[base + 4];
        short drawX = x;
        if (first) {
            drawX = (short) (x - bearing);
        }
        palette.drawWithFlags(glyph, target, drawX, y, advance, frames[base + 7], false, false);
        return (short) (drawX + advance + bearing);
    }

    // Sets the clip relative to the target's origin.
    private static void fillDirtyRect(short x, short y, short width, short height, Sprite target) {
        setRect((short) (x + target.angle), (short) (y + target.alpha), width, height, target);
    }

    // Group of an entry of the player's city.
    public static byte groupKind(int entry) {
        return GameLogic.groupOf((byte) entry, GameLogic.getParentNode(getCurrentPlayer()));
    }

    // The route loses its cell and offset and is brought up to date.
    public static void resetRoute(Node route) {
        route.cell = null;
        route.offset = 0;
        updateNode(route);
    }

    /**
     * The cell joins the city's list with the city's entry table as owner. Entries under its
     * footprint are taken away first.
     */
    public static void placeCell(Cell2 cell, Actor city) {
        cell.owner = (Actor) city.slots[1];
        processCell(cell, city);
        placeEntity(cell, (Actor) city.slots[2]);
    }

    // Cities 2 and 3 share the last level, as in computeTileIndex.
    public static int getLevelIndex(Actor city) {
        if (city.counters[0] == 3) {
            return 2;
        }
        return city.counters[0];
    }

    /**
     * Hangs child under parent in the display tree, taking it out of its old parent first. A
     * null parent only takes it out.
     */
    public static void attach(Actor parent, Actor child) {
        setParent(parent, child);
    }

    /**
     * Gives a kind 56 state the record (kind 73) of the chosen entry: its index and its phase. The
     * record's own stream (a short) follows.
     */
    public static void configure(byte count, byte columns, Actor state) {
        state.slots[2] = new Actor(count, columns);
    }

    /** Takes a closed screen out of the display tree; its area is repainted on the way out. */
    public static void finish(Actor screen) {
        updateBounds(screen);
        setParent(null, screen);
    }

    /** The node's rectangle as {x, y, width, height}, a copy the caller may change. */
    public static short[] getBounds(Actor node) {
        short[] bounds = new short[4];
        bounds[0] = node.flags[0];
        bounds[1] = node.flags[1];
        bounds[2] = node.flags[2];
        bounds[3] = node.state;
        return bounds;
    }

    /**
     * The extent of a list's entries along its scroll axis (flags[7] set: vertical), measured
     * from the content origin to the far edge of the entry that reaches furthest.
     */
    public static short getContentSize(Actor list) {
        Actor[] items = (Actor[]) list.slots[4];
        int size = 0;
        for (int i = 0; i < list.counters[1]; i++) {
            Actor item = items[i];
            int end;
            if (list.flags[7] != 0) {
                end = item.flags[1] + item.state;
            } else {
                end = item.flags[0] + item.flags[2];
            }
            if (end > size) {
                size = end;
            }
        }
        return (short) size;
    }

    /** How far the content of a list is scrolled along its axis (the view in slots[7]). */
    public static short getScrollOffset(Actor list) {
        Actor view = (Actor) list.slots[7];
        if (list.flags[7] != 0) {
            return view.flags[6];
        }
        return view.flags[5];
    }

    /**
     * Scrolls the view of a list back by the given distances; alignScroll uses it to snap the
     * offset to whole rows.
     */
    public static void moveBy(int dx, int dy, Actor list) {
        GameLogic.offsetBy((short) -dx, (short) -dy, (Actor) list.slots[7]);
    }

    /**
     * Scrolls view so that child comes into sight: towards its far edge when forward is set,
     * towards its near edge otherwise.
     */
    public static void scrollToChild(Actor child, boolean forward, Actor view) {
        short[] offset = new short[2];
        computeOffset(offset, child, forward, view);
        GameLogic.offsetBy(offset[0], offset[1], view);
    }

    /** Ends a kinetic scroll: both velocities are cleared and the scroller leaves the tick list. */
    public static void stopScroll(Actor scroller) {
        scroller.counters[0] = 0;
        scroller.counters[1] = 0;
        hide(scroller);
    }

    /** Rate index of a district: the second value of its stat row (slots[3], kind 152). */
    public static int getRate(byte index, Actor district) {
        return ((int[][]) ((Actor) district.slots[3]).slots[3])[index][1];
    }

    public static void setRate(byte index, int value, Actor district) {
        ((int[][]) ((Actor) district.slots[3]).slots[3])[index][1] = value;
    }

    /** Puts the actor on the root node's tick list (kind 52 in slots[6]) unless it is there. */
    public static void show(Actor actor) {
        registerItem(actor);
    }

    /** Takes the actor off the root node's tick list. */
    public static void hide(Actor actor) {
        Actor list = (Actor) GameLogic.getRootNode().slots[6];
        ((Vector) list.slots[0]).removeElement(actor);
    }

    /** Stops an animation while its keyframes are rewritten; startAnimation puts it back on the tick list. */
    public static void resetAnimation(Actor animation) {
        hide(animation);
    }

    public static void startAnimation(Actor animation) {
        show(animation);
    }

    /**
     * Whether goal index is open for the district the actor belongs to: the owner chain is
     * followed up to the district (type 4), which keeps the open goals in its flags (slots[0]).
     */
    public static boolean isAvailable(byte index, Actor actor) {
        if (actor.type != 4) {
            return isAvailable(index, actor.getParent());
        }
        return ((boolean[]) actor.slots[0])[index];
    }

    /** The position of an item in a catalogue's flag arrays, or -1 past their end. */
    public static int indexOfItem(int item, Actor catalog) {
        if (item < 0 || item >= ((boolean[]) catalog.slots[0]).length) {
            return -1;
        }
        return item;
    }

    /** An entry is enabled while it is active (flags[7]), the state setActive keeps. */
    public static boolean isEnabled(Actor entry) {
        return entry.flags[7] != 0;
    }

    /** Gives a list entry its command code (flags[10]); code 0 disables it, any other enables it. */
    public static void setStatus(byte code, Actor entry) {
        setFlag10(code, entry);
        GameLogic.setActive(code != 0, entry);
    }

    /** Whether the list entry at index exists and can be chosen. */
    public static boolean isItemEnabled(Actor list, int index) {
        if (index < 0 || index >= list.counters[1]) {
            return false;
        }
        return isEnabled(((Actor[]) list.slots[4])[index]);
    }

    /** Whether the list has a current entry (counters[2]) that is still in range. */
    public static boolean hasSelection(Actor list) {
        return list.counters[2] >= 0 && list.counters[2] < list.counters[1];
    }

    /**
     * Grows the entry array of a list (slots[4]) to hold count entries; the entries already
     * there are kept.
     */
    public static void setItemCount(int count, Actor list) {
        Actor[] items = (Actor[]) list.slots[4];
        if (items != null && items.length >= count) {
            return;
        }
        Actor[] grown = new Actor[count];
        if (items != null) {
            System.arraycopy(items, 0, grown, 0, items.length);
        }
        list.slots[4] = grown;
    }

    /** A package (kind 7) is pending from the moment its load is requested until it is read. */
    public static boolean isPending(Actor pkg) {
        return pkg.state != 0 && !isLoaded(pkg);
    }

    /**
     * Gives an image node the frame set it draws (slots[3]), starting at frame 0, and repaints
     * it. Setting the same frame set again does nothing.
     */
    public static void setGraphic(Palette graphic, Actor node) {
        if ((Palette) node.slots[3] == graphic) {
            return;
        }
        updateBounds(node);
        node.slots[3] = graphic;
        node.counters[0] = 0;
        updateBounds(node);
    }

    /**
     * Packs a colour record: bit 24 marks it as used and the three bytes follow, the second
     * stored plus 3 and the third plus 1, as writeNode unpacks them.
     */
    public static int packColor(byte high, byte middle, byte low, boolean used) {
        int packed = 0;
        if (used) {
            packed = 0x1000000;
        }
        packed = mergeBits(packed, high, 0xff0000, 16);
        packed = mergeBits(packed, middle + 3, 65280, 8);
        packed = mergeBits(packed, low + 1, 255, 0);
        return packed;
    }

    /**
     * The screen on top of the display: the last child hung under the root node (slots[2] is
     * the tail of its child chain).
     */
    public static Actor getCurrentScreen() {
        return (Actor) GameLogic.getRootNode().slots[2];
    }

    /**
     * Marks the chosen entry with the preview's mark (slots[2]): the mark takes the entry's
     * command code and is hung under the entry.
     */
    public static void showPreview(Actor entry, Actor preview) {
        Actor shown = (Actor) preview.slots[2];
        setFlag10((byte) entry.flags[10], shown);
        attach(entry, shown);
    }

    /** The screen id a screen was built with (counters[1], the first argument of initBuffer). */
    public static int getKind(Actor screen) {
        return screen.counters[1];
    }

    /** Gives the actor the bounds held in a {x, y, width, height} quad, such as getEdgeArray returns. */
    public static void applyEdges(short[] edges, Actor actor) {
        GameLogic.setRect(edges[0], edges[1], edges[2], edges[3], actor);
    }

    /**
     * Base setup of a panel that takes its assets from a resource handle. addChild stores the
     * children of these panel types in slots[6], counted by counters[0]; the handle is kept in
     * counters[1] and resolved into slots[7] by notifyChange.
     */
    public static void setColor(int handle, Actor panel) {
        GameLogic.resetPriority(panel);
        panel.flags[4] = -1;
        panel.slots[6] = new Actor[16];
        panel.counters[0] = 0;
        panel.counters[1] = handle;
    }

    /** Same as setColor for the panels with eight flags, which also take input (flags[7]). */
    public static void setTheme(int handle, Actor panel) {
        setColor(handle, panel);
        panel.flags[7] = 1;
    }

    /**
     * Resolves the asset group of a panel from the handle stored by setColor or setTheme, and the
     * links of its children (slots[6]), as updateSelection does for a screen's overlays.
     */
    public static void notifyChange(Actor panel) {
        panel.slots[7] = findObject(panel.counters[1]);
        for (int i = 0; i < panel.counters[0]; i++) {
            ((Actor[]) panel.slots[6])[i].refresh();
        }
    }

    /** Appends child at the tail of parent's display chain (slots[3] head, slots[2] tail, slots[0] next). */
    public static void linkChild(Actor child, Actor parent) {
        child.slots[0] = null;
        Actor tail = (Actor) parent.slots[2];
        if (tail == null) {
            parent.slots[3] = child;
        } else {
            tail.slots[0] = child;
        }
        parent.slots[2] = child;
    }

    /** Takes the actor out of its display parent; a window frame (kind 5) takes its three parts out. */
    public static void detachChild(Actor child) {
        if (child.type == 5) {
            Actor[] parts = (Actor[]) ((Actor) child.slots[1]).slots[2];
            for (int i = 0; i < parts.length; i++) {
                setParent(null, parts[i]);
            }
            return;
        }
        setParent(null, child);
    }

    /** Takes every display child out of the container, first to last. */
    public static void clearChild(Actor container) {
        while ((Actor) container.slots[3] != null) {
            setParent(null, (Actor) container.slots[3]);
        }
    }


    /** The event state of a player (its kind-181 actor in slots[3]). */
    public static Actor getSelection(Actor player) {
        return (Actor) player.slots[3];
    }


    /** A menu panel counts as open while it is shown and has not been hidden with hideMenu. */
    public static boolean isMenuOpen(Actor menu) {
        return menu.flags[9] != 0 && isSelected(menu);
    }

    public static void hideMenu(Actor menu) {
        menu.flags[9] = 0;
        menu.flags[10] = 0;
        invalidate(menu);
    }

    /** The second flag set of the player's linked slots (kind 56): slots[1] holds one flag per building kind. */
    public static boolean isAlly(byte kind, Actor slots) {
        return ((boolean[]) slots.slots[1])[kind];
    }

    /** Inside the playable part of the map and inside the bounds recorded for the map. */
    public static boolean isInBounds(int column, int row, Actor map) {
        if (!GameLogic.isInRange(column, row)) {
            return false;
        }
        if (!isValid(map)) {
            return true;
        }
        return column >= map.counters[1] && column <= map.counters[2] && row >= map.counters[3] && row <= map.counters[4];
    }

    /**
     * A registry entry (kind 55) is loaded while it holds its package; a package (kind 7) once its
     * objects are read (state 6) or once it is kept undecoded (state 2). Other actors count as
     * loaded once their links are resolved, which refresh records by leaving state non-zero.
     */
    public static boolean isLoaded(Actor actor) {
        switch (actor.type) {
            case 55:
                return actor.slots[0] != null && isLoaded((Actor) actor.slots[0]);
            case 7:
                return (byte) actor.state == 6 || (byte) actor.state == 2;
            case 181:
                return isPowered(actor);
            default:
                return actor.state != 0;
        }
    }

    /** Hands a command code to the screen, whose controllers get the first chance at it. */
    public static void sendCommand(byte command, Actor screen) {
        screen.handleKey(command);
    }

    /** Sends a feedback event through the world's feedback context. */
    public static void sendEvent(int event, Actor source) {
        runCommand(event, (Context) ((Actor) GameLogic.getRootNode().slots[10]).slots[11]);
    }

    /**
     * counters[8] holds the message a game screen shows and counters[7] the time it has been shown;
     * processState resets the pair to -1 and 0.
     */
    public static void showMessage(int message, Actor screen) {
        screen.counters[8] = message;
        screen.counters[7] = 0;
        markDirty((Actor) screen.slots[1]);
    }

    /** The month index of a city (counters[2], which the monthly tick wraps at 120) in years. */
    public static int computeIndex(Actor city) {
        return city.counters[2] / 12;
    }

    /** The frame of the date panel's picture for a year: one frame a year. */
    public static int lookupItem(int index) {
        return index;
    }

    /** Re-resolves the links of the player's record once the player's data is valid again. */
    public static void refreshRecord(Actor player) {
        Actor record = GameLogic.getParentNode(player);
        if (record != null && !isLoaded(record)) {
            record.refresh();
        }
        player.refresh();
    }

    /** Puts an idle (type 15) actor back to its first state and shows it again. */
    public static void resetLink(Actor actor) {
        actor.counters[1] = 0;
        actor.flags[0] = 0;
        actor.state = 0;
        invalidate(actor);
    }

    public static void selectLane(int lane, Actor screen) {
        screen.counters[7] = lane;
    }

    /** Sets the child flag of a game screen, shown by its child panel in slots[10]. */
    public static void setChildFlag(boolean flag, Actor screen) {
        screen.flags[0] = (short) (flag ? 1 : 0);
        GameLogic.setFlag(flag, (Actor) screen.slots[10]);
    }

    /** The page (flags[5]) and the cursor on that page (flags[6]) of a build menu. */
    public static void setPage(int page, Actor menu) {
        menu.flags[5] = (short) page;
        invalidate(menu);
    }

    public static void setSelection(int index, Actor menu) {
        menu.flags[6] = (short) index;
        invalidate(menu);
    }

    public static int getRow(Node cursor) {
        return cursor.y;
    }

    /** Turns a map cursor; 5 is no direction. */
    public static void setDirection(byte dir, Node cursor) {
        cursor.dir = dir;
        GameLogic.setPosition(cursor.x, cursor.y, cursor);
    }

    /** The building kind the player places next: the entry the player's mode list has selected. */
    public static byte pickUnit(Actor modes) {
        return GameLogic.getByteValue(getCityState(modes));
    }

    /** The building kind a goal asks for (its value 4), which its order places at its site. */
    public static byte getUnitKind(Actor goal) {
        return (byte) GameLogic.getStat(4, goal);
    }

    /**
     * The row of a language list whose entry stands for the given language (GameLogic.mapKeyToCode
     * of the entry's code), or the first row when none does.
     */
    public static int findLanguageRow(short language, Actor screen) {
        Actor list = (Actor) screen.slots[8];
        for (int i = 0; i < list.counters[1]; i++) {
            if (GameLogic.mapKeyToCode((byte) getChildAt(i, list).flags[10]) == language) {
                return i;
            }
        }
        return 0;
    }

    /** The resource of a level (0..2): consecutive handles from 491535, as kind 151 picks them. */
    public static int levelResource(Unit unit) {
        return GameLogic.mixBits(491535, unit.level);
    }

    /** Moves the map cursor of a player (the owner link of its map in slots[4]) to a tile. */
    public static void setCursor(int column, int row, Actor player) {
        GameLogic.setPosition(column, row, getOwnerLink((Actor) player.slots[4]));
    }

    /**
     * Reads a string body of count characters, each a varshort, and ends it with the 0 terminator
     * the string helpers scan for.
     */
    public static short[] createFromShort(short count, Actor reader) {
        short[] chars = new short[count + 1];
        for (int i = 0; i < count; i++) {
            chars[i] = GameLogic.readVarShort(reader);
        }
        chars[count] = 0;
        return chars;
    }

    /**
     * Inserts one character before position index. The tail, terminator included, moves one place
     * to the right: inserting '$' at 0 into "12" gives "$12".
     */
    public static void insertChar(int index, short value, Segment seg) {
        int length = GameLogic.lengthOfString(seg.shorts);
        growBuffer(length + 1, seg);
        for (int i = length; i >= index; i--) {
            seg.shorts[i + 1] = seg.shorts[i];
        }
        seg.shorts[index] = value;
    }

    /** The open item of the current player is flushed before the widget state is handled. */
    public static void handleKeyRepeatMenu(Controller controller) {
        GameLogic.flushItem(getCurrentPlayer());
        handleState(controller);
    }

    /**
     * Tiles are numbered row * 3 + column (computeTileIndex), so the column of tile 7 is 1.
     */
    public static int findNeighbor(int index, Actor panel) {
        return index % 3;
    }

    /** True when the stat's current value has reached its target exactly. */
    public static boolean isNeighborOf(byte stat, Actor city) {
        int[] pair = ((int[][]) ((Actor) city.slots[3]).slots[3])[stat];
        return pair[0] == pair[1];
    }

    /**
     * Binds a scroll list to its content and to the scroller (kind 162) that hands it its events:
     * the children of content become the list entries, and content is the view whose offsets
     * scroll.
     */
    public static void arrangeCells(Actor content, Actor list, Actor bar) {
        short count = countChildren(content);
        if ((Actor[]) list.slots[4] == null || ((Actor[]) list.slots[4]).length < count) {
            list.slots[4] = new Actor[count];
        }
        for (int i = 0; i < count; i++) {
            ((Actor[]) list.slots[4])[i] = getAncestor(i, content);
        }
        list.counters[1] = count;
        list.slots[7] = content;
        bar.slots[1] = list;
    }

    /** The id a resource entry was registered under, or the index of a city. */
    public static int getPlacedValue(Actor actor) {
        return actor.counters[0];
    }

    /** The city ticks only while the selected unit is not busy. */
    public static boolean isActiveCity(Actor actor) {
        return GameLogic.getSelectedUnit().state == 0;
    }

    /** Booleans are stored as one byte; any nonzero byte reads as true. */
    public static boolean readBoolean(Actor reader) {
        return GameLogic.readByte(reader) != 0;
    }

    /**
     * Reads a scroll list: the container fields, the two indicators and the view, the vertical
     * and centring flags, the entry count and capacity, one byte, then the entries.
     */
    public static void loadCityState(Actor reader, Actor list) {
        GameLogic.copyState(reader, list);
        list.slots[5] = (Actor) GameLogic.readValue((byte) 13, true, false, reader);
        list.slots[6] = (Actor) GameLogic.readValue((byte) 13, true, false, reader);
        list.slots[7] = (Actor) GameLogic.readValue((byte) 11, true, false, reader);
        list.flags[7] = (short) (readBoolean(reader) ? 1 : 0);
        list.flags[8] = (short) (readBoolean(reader) ? 1 : 0);
        list.counters[1] = GameLogic.readInt(reader);
        list.counters[0] = GameLogic.readInt(reader);
        list.flags[9] = GameLogic.readByte(reader);
        // The array is sized by the capacity, but only counters[1] entries follow in the stream.
        list.slots[4] = new Actor[list.counters[0]];
        for (int i = 0; i < list.counters[1]; i++) {
            ((Actor[]) list.slots[4])[i] = (Actor) GameLogic.readValue((byte) -58, true, false, reader);
        }
        arrangeChildren(list);
    }

    /**
     * CRC-32 (reflected, polynomial 0xEDB88320) of data[offset .. offset + length - 1]. The table
     * is built on every call.
     */
    public static long readRecordValue(byte[] data, int offset, int length) {
        long[] table = new long[256];
        for (int n = 0; n < 256; n++) {
            long entry = n;
            for (int k = 0; k < 8; k++) {
                if ((entry & 1) != 0) {
                    entry = 0xedb88320L ^ (entry >> 1);
                } else {
                    entry >>= 1;
                }
            }
            table[n] = entry;
        }
        long crc = 0xffffffffL;
        for (int i = offset; i < offset + length; i++) {
            crc = table[((int) (crc ^ data[i])) & 0xff] ^ (crc >> 8);
        }
        return crc ^ 0xffffffffL;
    }

    /**
     * A map view (kinds 18 and 88) lets go of the parts hung under it and leaves the update list
     * its processState put it on; a screen's links go through clearLinks.
     */
    public static void clearViewLinks(Actor view) {
        releaseAllLinks(view);
        unregisterUpdate(view);
    }

    /** Detaches every child of the display chain that starts in slots[3]. */
    public static void releaseAllLinks(Actor actor) {
        Actor child = (Actor) actor.slots[3];
        while (child != null) {
            // The next link is read first, because detaching clears it.
            Actor next = (Actor) child.slots[0];
            setParent(null, child);
            child = next;
        }
    }

    public static boolean isSelectedMatch(Actor actor) {
        return actor == GameLogic.getCurrentTarget();
    }

    /** Zone and terrain pieces (kind 1) keep their footprint when something is built over them. */
    public static boolean isFlagged(Cell2 cell) {
        return cell.kind == 1;
    }

    /** Marks the size-by-size square ending at (x, y) again on the city's map in slots[4]. */
    public static void hitAt(int x, int y, int size, Actor city) {
        fillRegion(x, y, size, true, (Actor) city.slots[4]);
    }

    /** A zone or terrain piece (kind 1) of the city covers the tile. */
    public static boolean hasPieceAt(int x, int y, Actor city) {
        Cell2 cell = findHit(x, y, city);
        return cell != null && isFlagged(cell);
    }

    /** The piece on the tile leaves the city's entries, and its square shows the map again. */
    public static void clearPiece(int x, int y, int size, Actor city) {
        Cell2 cell = findHit(x, y, city);
        removeEntry(cell, (Actor) city.slots[2]);
        GameLogic.removeNode(cell, (Actor) city.slots[8]);
        hitAt(x, y, size, city);
    }

    /** The entry under the cursor, or null when none covers the tile (the map has no parent). */
    public static Cell2 getCellAt(int x, int y, Node node) {
        return findHit(x, y, getRoot(getCurrentPlayer()));
    }

    /** A cursor keeps walking only while it stands on an entry. */
    public static boolean canContinue(Node node) {
        return node.cell != null;
    }

    /** A group still has room while it holds fewer members than its capacity. */
    public static boolean hasSpareCapacity(Group group) {
        return group.count < group.capacity;
    }

    /** Sizes a text view to the measured width of its text, keeping its height. */
    public static void updateLayout(Actor view) {
        setSize((short) searchText((Segment) view.slots[2], (Path) view.slots[3]), getHeight(view), view);
    }

    /**
     * Walks up to the district (type 4) an actor belongs to. A game (type 155) holds the district
     * of its own player in slot 2.
     */
    public static Actor getRoot(Actor actor) {
        switch (actor.type) {
            case 4:
                return actor;
            case 155:
                return (Actor) actor.slots[2];
            default:
                return getRoot(actor.getParent());
        }
    }

    /**
     * The kind 82 actor in the cursor's slot 3, built on first use.
     */
    public static Actor getCanvas() {
        if ((Actor) cursor.slots[3] == null) {
            cursor.slots[3] = new Actor(82);
        }
        return (Actor) cursor.slots[3];
    }


    /**
     * Sums the stat over the three districts in slot 3.
     */
    public static int getBaseScore(byte stat, Actor game) {
        int total = 0;
        for (int i = 0; i < 3; i++) {
            total += GameLogic.getSlot(stat, ((Actor[]) game.slots[3])[i]);
        }
        return total;
    }

    /**
     * Districts (type 4) and registry entries (type 55) keep their index in counters[0], every
     * other type in counters[1].
     */
    public static int getIndex(Actor actor) {
        switch (actor.type) {
            case 4:
            case 55:
                return actor.counters[0];
            default:
                return actor.counters[1];
        }
    }

    /**
     * The flags in slot 0 hold three districts for each row; counters[0] is the row.
     */
    public static int getSlotIndex(int district, Actor data) {
        return data.counters[0] * 3 + district;
    }

    /**
     * The player's kind 56 record, whose flags in slot 0 mark the districts.
     */
    public static Actor getDistricts(Actor player) {
        return (Actor) player.slots[5];
    }

    /**
     * Stats 20 and 22 hold the number of units needed, 22 while playing.
     */
    public static int getUnitCount(Actor decal) {
        return GameLogic.getStat(GameLogic.isPlayingState(decal) ? 22 : 20, decal);
    }

    /** Gives a dialog's answer item the command it reports (flags[10]); only a real change is redrawn. */
    public static void setValue(byte value, Actor item) {
        if ((byte) item.flags[10] != value) {
            item.flags[10] = value;
            invalidate(item);
        }
    }

    /**
     * Puts the list and its bar into the frame, the list at the origin and the bar along the
     * right edge.
     */
    public static void bindViews(Actor frame, Actor list, Actor bar) {
        setParent(frame, list);
        setParent(frame, bar);
        setPosition((short) 0, (short) 0, list);
        setPosition((short) (getWidth(frame) - getWidth(bar)), (short) 0, bar);
    }

    /**
     * A level in state 0 has nothing open over it.
     */
    public static boolean isTopmost(Actor level) {
        return level.state == 0;
    }

    public static void applyTo(byte value, Actor actor) {
        actor.flagOne = value;
    }

    public static void propagate(byte value, Actor actor) {
        GameLogic.dispatchEvent(actor, -128, value, actor);
    }

    public static void attachChildTo(Actor owner, Actor node) {
        if (node.getParent() != owner) {
            setParent(owner, node);
        }
    }

    /**
     * Play is possible once the city cursor in the world's slot 17 has a position.
     */
    public static boolean canPlay() {
        return isValid((Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[17]);
    }

    /**
     * Frees the player's resources but keeps it, so it can be prefetched again.
     */
    public static void deallocatePlayer(Actor sound) {
        GameLogic.acquireLock();
        try {
            ((Player) sound.slots[2]).deallocate();
        } catch (Throwable t) {
        }
        decrementCounter();
    }

    /**
     * The y of the content in the actor's slot 5.
     */
    public static short getPosition(Actor actor) {
        return getChildAt(0, (Actor) actor.slots[5]).flags[1];
    }

    /**
     * Scans from the oldest entry up for a selected one inside the view in slot 7. The fallback is
     * entry 0, so counters[1] must be at least 1.
     */
    public static Actor getSourceSlot(Actor actor) {
        Actor[] arr = (Actor[]) actor.slots[4];
        for (int i = 0; i < actor.counters[1]; i++) {
            if (isSelected(arr[i]) && GameLogic.containsNode(arr[i].getParent(), (Actor) actor.slots[7])) {
                return arr[i];
            }
        }
        return arr[0];
    }

    /**
     * Maps the high byte of a tile value to its sprite sheet. Sheet 5 draws the 0x7500 and 0x7900
     * groups and sheet 4 the 0x4400 group.
     */
    public static byte getTileKind(int group, Actor layer) {
        switch (group) {
            case 29952:
            case 30976:
                return 5;
            case 17408:
                return 4;
            case 34304:
            case 42496:
                return 1;
            case 1792:
            case 9984:
            case 10240:
                return 2;
            case 18176:
            case 26368:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * The secondary actor of the context keeps one bit per sound in counters[0].
     */
    public static boolean isSoundPlaying(int index, Context context) {
        return (context.secondary.counters[0] & (1 << index)) != 0;
    }

    /** The screen on top when the game pauses is drawn again on the view it is shown in. */
    public static void openPanel(Actor screen) {
        markDirty((Actor) screen.slots[1]);
    }

    public static void markDirty(Actor node) {
        if (node != null) {
            invalidate(node);
        }
    }

    public static void resetList(Actor list) {
        Actor[] items = (Actor[]) list.slots[2];
        if (items != null) {
            for (int i = 0; i < list.counters[0]; i++) {
                items[i] = null;
            }
        }
        list.counters[0] = 0;
    }

    /**
     * A building (type 6) hands its controllers to the panel in its slot 10.
     */
    public static Actor resolveParent(Actor actor) {
        if (actor.type == 6) {
            return (Actor) actor.slots[10];
        }
        return actor;
    }

    /**
     * Compares the zero-terminated texts of both segments.
     */
    public static boolean segmentsEqual(Segment a, Segment b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        short[] x = a.shorts;
        short[] y = b.shorts;
        int i = 0;
        for (;;) {
            short cx = i < x.length ? x[i] : 0;
            short cy = i < y.length ? y[i] : 0;
            if (cx != cy) {
                return false;
            }
            if (cx == 0) {
                return true;
            }
            i++;
        }
    }

    /**
     * Directions 0 and 2 set the horizontal lean in posX, 1 and 3 the vertical one in tag. 32768
     * (setMaxBounds) means no lean.
     */
    public static void setCellDirection(byte dir, Cell cam) {
        if (dir == 0 || dir == 2) {
            cam.posX = dir;
        } else {
            cam.tag = dir;
        }
    }

    public static boolean hasPending(Actor holder) {
        return (Actor) holder.slots[0] != null;
    }

    /**
     * Finishes a demolished entry in its district: it leaves the district's list and the tiles
     * around its footprint are rechecked.
     */
    public static void updateCell(Cell2 cell, Actor actor) {
        if (actor.type != 4) {
            updateCell(cell, getRoot(actor));
            return;
        }
        removeEntry(cell, (Actor) actor.slots[2]);
        GameLogic.refreshArea(cell.x, cell.y, GameLogic.getKindCode(cell), actor);
    }

    /**
     * True when value lies within range of origin, both ends included.
     */
    public static boolean isInRange(int value, byte range, int origin) {
        int distance = value - origin;
        return -range <= distance && distance <= range;
    }

    /**
     * The cursor takes the entry of the player's district under its tile, unless that entry is
     * blocked.
     */
    public static void commitNode(Node node) {
        node.cell = findHit(node.x, node.y, getRoot(getCurrentPlayer()));
        if (node.cell != null && GameLogic.isBlocked(node.cell)) {
            node.cell = null;
        }
    }

    /**
     * Closes the player of the sound attached to the channel.
     */
    public static void flushTarget(Actor channel) {
        if ((Actor) channel.slots[0] != null) {
            stopPlayer((Actor) channel.slots[0]);
        }
    }

    public static void updateTile(int x, int y, Actor state) {
        GameLogic.refreshArea(x, y, 1, getRoot(state));
    }

    public static Actor getStats(Actor player) {
        return (Actor) player.slots[3];
    }

    /**
     * A group counts as advanced once it has veterans.
     */
    public static boolean isAdvanced(Group group) {
        return group.veteran != 0;
    }

    /**
     * The bottom edge of the lowest entry of the list.
     */
    public static short getContentHeight(Actor list) {
        int bottom = 0;
        for (int i = 0; i < list.counters[1]; i++) {
            Actor item = getChildAt(i, list);
            int end = item.flags[1] + getHeight(item);
            if (end > bottom) {
                bottom = end;
            }
        }
        return (short) bottom;
    }

    /**
     * Writes an entry in the layout GameLogic.readCell reads: x, y and type, then variant and
     * extra in the extended layout.
     */
    public static void writeEntry(Actor stream, boolean extended, Cell2 cell) {
        GameLogic.appendByte((byte) cell.x, stream);
        GameLogic.appendByte((byte) cell.y, stream);
        GameLogic.appendByte(cell.type, stream);
        if (extended) {
            GameLogic.appendByte(cell.variant, stream);
            GameLogic.appendByte(cell.extra, stream);
        }
    }

    /**
     * Marks the actor's area on screen for repainting.
     */
    public static void invalidate(Actor actor) {
        // A window frame (kind 5) has no area of its own: it is drawn round the actor in slots[8].
        if (actor.type == 5) {
            invalidate((Actor) actor.slots[8]);
            return;
        }
        updateBounds(actor);
    }

    /** A moved cursor node is redrawn with the display it is shown on. */
    public static void updateNode(Node node) {
        markDirty(GameLogic.getRootNode());
    }

    /** The cache of prefetched sound players (kind 173) kept by the kind-82 root actor. */
    public static Actor getCache() {
        return (Actor) getCanvas().slots[0];
    }

    /** Closes every player still held by the cache. stopPlayer takes each one out of it. */
    public static void releaseCache(Actor cache) {
        for (int i = 0; i < 4; i++) {
            Actor sound = ((Actor[]) cache.slots[0])[i];
            if (sound != null) {
                stopPlayer(sound);
                ((Actor[]) cache.slots[0])[i] = null;
            }
        }
    }

    /** Takes the sound out of the prefetch cache; the other entries keep their places. */
    public static void unbindPlayer(Actor sound, Actor cache) {
        for (int i = 0; i < 4; i++) {
            if (((Actor[]) cache.slots[0])[i] == sound) {
                ((Actor[]) cache.slots[0])[i] = null;
            }
        }
    }

    /**
     * Gives up the prefetch slot of a sound that is not on the music channel: it leaves the cache
     * and its player goes back to the realized state.
     */
    public static void releasePlayer(Actor sound) {
        GameLogic.acquireLock();
        try {
            unbindPlayer(sound, getCache());
            ((Player) sound.slots[2]).deallocate();
        } catch (Throwable e) {
        }
        decrementCounter();
    }

    /** The number of ints the segment can hold. */
    public static int getCapacity(Segment segment) {
        if (segment.values == null) {
            return 0;
        }
        return segment.values.length;
    }

    /** Grows the int values of the segment to the capacity, keeping the values already there. */
    public static void resize(int capacity, Segment segment) {
        int length = getCapacity(segment);
        if (length >= capacity) {
            return;
        }
        int[] values = new int[capacity];
        if (length > 0) {
            System.arraycopy(segment.values, 0, values, 0, length);
        }
        segment.values = values;
    }

    /** A node is drawn only while it is shown. */
    public static boolean isDrawable(Actor actor) {
        return actor.flagOne != 0;
    }

    /**
     * Draws the actor when its area (flags[0], flags[1], width flags[2], height state), moved by
     * the surface origin, meets the clip of the surface.
     */
    public static void paintActor(Sprite target, Actor actor) {
        short left = (short) (actor.flags[0] + target.angle);
        short top = (short) (actor.flags[1] + target.alpha);
        if (left + actor.flags[2] > target.speed && top + actor.state > target.rotation
                && target.speed + target.frame > left && target.rotation + target.scale > top) {
            renderState(target, actor);
        }
    }

    /** Field of a stat: slots[1] holds one Segment of values per stat. */
    public static int getStat(byte stat, int field, Actor actor) {
        return ((Segment[]) actor.slots[1])[stat].values[field];
    }

    /** Level 0 markers recompute their flag from the current player's position, as on creation. */
    public static void updateMarker(Marker marker) {
        if (marker.level != 0) {
            return;
        }
        Actor position = (Actor) getCurrentPlayer().slots[4];
        int index = getPlayerIndex(getCurrentPlayer());
        index = linearIndex(position.counters[1], position.counters[2], index);
        marker.flag = (byte) GameLogic.mapIndexToCode(index);
    }

    public static int clampIndex(int index, int max, int min) {
        if (index > max) {
            return max;
        }
        if (index < min) {
            return min;
        }
        return index;
    }

    /** The three kinds of rank resource each have six entries, so the level is kept in 0..5. */
    public static int getRank(int kind, byte level) {
        if (level < 0) {
            return 0;
        }
        if (level > 5) {
            return 5;
        }
        return level;
    }

    /** A controller takes a result: enabled marks it as shown, and a mode other than 3 is its answer. */
    public static void refreshUnitMode(boolean enabled, int mode, Controller controller) {
        controller.dirty = enabled;
        // Mode 3 only shows or hides it; another mode is the answer, which phase 4 hands on.
        if (mode != 3) {
            controller.retries = mode;
            controller.phase = 4;
        }
    }

    /** A cell switched to state 2 is handed to the step processing of the state, as the store does. */
    public static void queueCell(Cell2 cell, Actor state) {
        processStep(cell, state);
    }

    /** The amount a unit costs, the budget a player needs before it can be chosen. */
    public static int getUnitBudget(Unit unit) {
        return computeCost(unit);
    }

    /** The actor a game (type 155) shows: the district of its player, held in slot 2. */
    public static Actor getActiveActor(Actor game) {
        return (Actor) game.slots[2];
    }

    /**
     * Gives each of the first count entries of the list its label (shown by the entry's first
     * part) and the command code firstCode, whose handler reads the selected entry; the panel
     * holding the list is then redrawn.
     */
    public static void fillSegments(Segment[] labels, int count, Actor list, int firstCode, Actor panel) {
        for (int i = 0; i < count && i < list.counters[1]; i++) {
            Actor entry = getChildAt(i, list);
            GameLogic.setData(new Segment(labels[i], 3), getAncestor(0, entry));
            setStatus((byte) firstCode, entry);
        }
        invalidate(panel);
    }

    /** Hangs node under target in the display tree (a panel's text under its text area). */
    public static void linkNodes(Actor target, Actor node) {
        setParent(target, node);
    }

    /** Hangs both parts under the holder, first then second, so second is drawn on top. */
    public static void connectTriple(Actor holder, Actor first, Actor second) {
        setParent(holder, first);
        setParent(holder, second);
    }

    /**
     * The width of a text is fitted to its content before its bounds are taken, when asked to;
     * every other actor only has its bounds taken again.
     */
    public static void refreshBounds(boolean fit, Actor actor) {
        if (fit && actor.slots.length > 3 && actor.slots[2] instanceof Segment && actor.slots[3] instanceof Path) {
            short width = (short) measureSpan((Segment) actor.slots[2], 0, -1, false, (Path) actor.slots[3]);
            setSize(width, getHeight(actor), actor);
        }
        updateBounds(actor);
    }

    /** The id a screen was built with, compared when the screen stack is unwound. */
    public static int getNodeId(Actor screen) {
        return getKind(screen);
    }

    /** Whether the goal has a requirement of this type, the test checkRequirement passes on. */
    public static boolean isSelectable(byte type, Actor goal) {
        if (type == 11) {
            return hasRequiredType(goal);
        }
        if (type == 10) {
            return GameLogic.isPlayingState(goal);
        }
        if (type >= 0 && type <= 4) {
            return computeMetric(type, goal) != -127;
        }
        return computeMetricAlt(type, goal) != -127;
    }

    /**
     * How far the district is towards the goal, in percent: the mean over the goal's stat
     * requirements (types 0 to 4) of the district's value against the value required, each
     * capped at 100. A goal without such requirements counts as reached.
     */
    public static int getPercent(Actor goal) {
        Actor district = getRoot(getCurrentPlayer());
        int sum = 0;
        int count = 0;
        for (byte type = 0; type <= 4; type++) {
            int required = computeMetric(type, goal);
            if (required == -127 || required <= 0) {
                continue;
            }
            int percent = GameLogic.getSlot(type, district) * 100 / required;
            if (percent > 100) {
                percent = 100;
            }
            sum += percent;
            count++;
        }
        if (count == 0) {
            return 100;
        }
        return sum / count;
    }

    /** The last index set in the flag array of slot which, or 0 when none is set. */
    public static int getField(int which, Actor actor) {
        boolean[] marks = (boolean[]) actor.slots[which];
        for (int i = marks.length - 1; i > 0; i--) {
            if (marks[i]) {
                return i;
            }
        }
        return 0;
    }

    /** Horizontal scroll of a ticker (flags[5]). */
    public static short getScoreOf(Actor ticker) {
        return ticker.flags[5];
    }

    /** Width of a ticker (flags[2]). */
    public static short getWidthOf(Actor ticker) {
        return ticker.flags[2];
    }

    /** Gives the ticker its width back; its area is redrawn. */
    public static void setWidthOf(short width, Actor ticker) {
        ticker.flags[2] = width;
        updateBounds(ticker);
    }

    /** Base value of a build menu: the entry it has chosen. */
    public static int getBaseValue(Actor menu) {
        return menu.counters[0];
    }

    /** A cell may join its owner when the owner lists the cell's type in flag group 1 or 4. */
    public static boolean canJoin(byte type, Actor owner) {
        return isAnyFlagSet(type, owner);
    }

    /** The frame an icon shows (counters[0], the one applyPosition was given). */
    public static int getIconIndex(Actor icon) {
        return icon.counters[0];
    }

    /**
     * Applies a pending move of a group: the source and target indices are kept and, while the
     * group waits (pending 1), its target is redrawn.
     */
    public static void applyPending(int sourceIndex, int targetIndex, PendingGroup group) {
        group.sourceIndex = sourceIndex;
        group.targetIndex = targetIndex;
        if (group.pending == 1 && group.target != null) {
            invalidate(group.target);
        }
    }

    /** The player's header is set once flags[0] holds something other than -1. */
    public static boolean isHeaderSet(Actor player) {
        return (byte) player.flags[0] != -1;
    }

    /**
     * A square of the given side whose bottom-right tile is (x, y) lies in the view when both its
     * corners are inside the playable part of the map.
     */
    public static boolean isInView(int x, int y, int side, Actor player) {
        return GameLogic.isInRange(x, y) && GameLogic.isInRange(x - side + 1, y - side + 1);
    }

    /**
     * Where an entry of a list lies against the view that shows it: out[0] across and out[1]
     * along the list, each negative when the entry starts before the view, positive when it ends
     * past it and 0 inside. With atEnd the far edge of the entry is measured, else its near edge.
     */
    public static void readRange(short[] out, Actor entry, boolean atEnd, Actor view) {
        int x = 0;
        int y = 0;
        for (Actor node = entry; node != null && node != view; node = node.getParent()) {
            x += node.flags[0];
            y += node.flags[1];
        }
        int across = atEnd ? x + getWidth(entry) : x;
        int along = atEnd ? y + getHeight(entry) : y;
        out[0] = (short) (across < 0 ? across : (across > getWidth(view) ? across - getWidth(view) : 0));
        out[1] = (short) (along < 0 ? along : (along > getHeight(view) ? along - getHeight(view) : 0));
    }

    /** Takes the actor off the root's update list (the kind-52 list registerItem adds to). */
    public static void unregisterUpdate(Actor actor) {
        ((Vector) ((Actor) GameLogic.getRootNode().slots[6]).slots[0]).removeElement(actor);
    }

    /** Takes the display root of a screen (its slots[1]) out of the display tree. */
    public static void unregisterRender(Actor screen) {
        Actor view = (Actor) screen.slots[1];
        if (view != null && view.getParent() != null) {
            setParent(null, view);
        }
    }

    /** Gives the focus back to the root node when it is held inside the screen's display root. */
    public static void unregisterInput(Actor screen) {
        Actor root = GameLogic.getRootNode();
        Actor focus = (Actor) root.slots[4];
        Actor view = (Actor) screen.slots[1];
        if (focus != null && view != null && GameLogic.containsNode(focus, view)) {
            root.slots[4] = root;
        }
    }

    /**
     * Releases what the base of a screen built by initBuffer holds: the overlays in slots[2] let go
     * of their data, the two kind-123 holders in slots[5] and slots[6] of their soft keys, and the
     * screen leaves the updates. It keeps its parts, so it loads again when it is shown again.
     */
    public static void finishActor(Actor screen) {
        Actor[] overlays = (Actor[]) screen.slots[2];
        for (int i = 0; i < screen.counters[0]; i++) {
            overlays[i].release2();
        }
        ((Actor) screen.slots[5]).slots[0] = null;
        ((Actor) screen.slots[6]).slots[0] = null;
        screen.counters[3] = 0;
        screen.counters[4] = 0;
        unregisterUpdate(screen);
    }

    /** Releases a list screen built by initSubNode: the base of initBuffer and its row selection. */
    public static void recycleActor(Actor screen) {
        screen.counters[6] = 0;
        finishActor(screen);
    }

    /** Stops the music channel of a music holder (world slot 9) and drops its player. */
    public static void resetActor(Actor music) {
        Actor channel = ((Path) music.slots[0]).actor;
        if ((Actor) channel.slots[0] != null) {
            stopPlayer((Actor) channel.slots[0]);
        }
    }

    /** A package (kind 7) is linked while it waits in the cursor's load queue. */
    public static boolean hasActiveLink(Actor actor) {
        return ((Vector) cursor.slots[4]).indexOf(actor) >= 0;
    }

    /** The actor a game (kind 155) or a session (kind 149) was built for; otherwise the parent. */
    public static Actor findPlayerActor(Actor actor) {
        switch (actor.type) {
            case 155:
                return (Actor) actor.slots[1];
            case 149:
                return (Actor) actor.slots[6];
            default:
                return actor.getParent();
        }
    }

    /**
     * 0 sends the selected cell of the player to the config screen, 1 opens the plain screen and 2
     * means the player cannot act right now (a pending event, unless forced).
     */
    public static byte checkOutcome(boolean forced, Actor player) {
        if (!forced && GameLogic.isBusy(getSelection(player))) {
            return 2;
        }
        Node node = getOwnerLink((Actor) player.slots[4]);
        if (node.cell != null) {
            return 0;
        }
        return 1;
    }

    /** Opens controller kind on a game screen in its menu slot, as createPanel does for configs. */
    public static void openScreen(byte kind, Actor screen) {
        Controller controller = new Controller(screen, kind);
        screen.slots[13] = controller;
        GameLogic.addController((Controller) screen.slots[13], screen);
    }

    /**
     * The game screen takes the event state up again once it has stopped (state 1): the marker it
     * holds is shown, and unless that puts a message on show (flags[1]) the events run on (state
     * 0) and show as they come.
     */
    public static void resumeEvents(Actor events) {
        applyMarker((Marker) events.slots[3]);
        events.state = (short) (GameLogic.isBusy(events) ? 1 : 0);
    }

    /** A status panel is busy until it reports itself complete. */
    public static boolean isBusy(Actor panel) {
        return !panel.isComplete();
    }

    /** Selects language as the language of the texts: the cache getLocale answers from. */
    public static void prepareTool(short language) {
        fallbackId = language;
    }

    /** Puts the locale handler of language (as kind 38 picks it) in the root node's slot 9. */
    public static void selectTool(short language) {
        Actor handler;
        if (3 == language) {
            handler = new Actor(144);
        } else if (17 == language) {
            handler = new Actor(2);
        } else if (18 == language) {
            handler = new Actor(93);
        } else if (20 == language) {
            handler = new Actor(66);
        } else if (23 == language) {
            handler = new Actor(94);
        } else {
            handler = null;
        }
        Actor root = GameLogic.getRootNode();
        root.slots[9] = handler;
    }

    /** Sets the fill level (0..100) shown by a meter (counters[0]) and repaints it. */
    public static void applyLevel(int percent, Actor meter) {
        if (meter.counters[0] != percent) {
            meter.counters[0] = percent;
            markDirty(meter);
        }
    }

    /** A text node takes its font (slots[3]); the text is wrapped again when it is set. */
    public static void applyLayout(Path font, Actor label) {
        label.slots[3] = font;
    }

    /** Lays a widget out again after a layout flag changed and marks its area for repaint. */
    public static void refresh(Actor widget) {
        if (widget.type == 61) {
            GameLogic.wrapText(widget);
        }
        updateBounds(widget);
    }

    /**
     * Binds a timed player (kind 114) to the clip it drives: slots[2] holds the clip, counters[1]
     * the duration (-1 takes the clip's own), counters[0] the index of the current step; slots[1]
     * is the player itself, which finishStep puts on the update list.
     */
    public static void bind(Actor clip, int duration, Actor player) {
        player.slots[0] = null;
        player.slots[1] = player;
        player.slots[2] = clip;
        player.counters[0] = -1;
        player.counters[1] = duration;
    }

    /**
     * A status bar (kind 87) starts with no level shown: the five cached slot values (slots[2]) and
     * the percent (counters[0]) are unknown, so the first update pushes every one of them.
     */
    public static void initCounters(Actor bar) {
        int[] cached = (int[]) bar.slots[2];
        for (int i = 0; i < cached.length; i++) {
            cached[i] = -1;
        }
        bar.counters[0] = -1;
    }

    /** A page screen (kind 11) shows page index from now on (counters[7]) and is repainted. */
    public static void setCurrentIndex(int index, Actor screen) {
        screen.counters[7] = index;
        markDirty(screen);
    }

    /** The list of a page screen (slots[8]) selects the row of the page shown, without events. */
    public static void applyCounter(int index, Actor screen) {
        setWith(index, false, (Actor) screen.slots[8]);
    }

    /** Resets an idle panel (kind 15); a row box (kind 5) drops the rows it was asked for. */
    public static void resetNode(Actor actor) {
        if (actor.type == 15) {
            resetLink(actor);
            return;
        }
        actor.slots[2] = null;
        actor.slots[3] = null;
        actor.counters[0] = 0;
        markDirty(actor);
    }

    /** The root asks for its update on the next frame (flags[8]), as finishStep does. */
    public static void collectValues(Actor root) {
        root.flags[8] = 1;
        registerItem(root);
    }

    /** The place of a path among the paths of the root actor (slots[1]); -1 when it is not one. */
    public static short idOf(Path path) {
        Path[] paths = (Path[]) getCanvas().slots[1];
        for (short i = 0; i < paths.length; i++) {
            if (paths[i] == path) {
                return i;
            }
        }
        return -1;
    }


    /** The session the game acts for. */
    public static Actor getCurrent() {
        return getCurrentPlayer();
    }

    /** The column a cursor node takes when it lets go of the cell it holds. */
    public static int computeLimit(Node node) {
        return node.cell.x;
    }

    /** A label takes the width of its text; its height stays. */
    public static void finishLabel(Actor label) {
        setSize(GameLogic.getBaseSize(label), getHeight(label), label);
    }

    /** A new cursor state for a map view: it starts where the player's cursor is. */
    public static Node createNodeState() {
        Node node = new Node(0);
        node.owner = (Actor) getCurrentPlayer().slots[4];
        node.mode = 5;
        node.delay = 500;
        Node current = getSelectedNode();
        node.x = current.x;
        node.y = current.y;
        return node;
    }

    /**
     * The resource a panel shows for a marker (the animation it picks frames from), by the
     * marker's level.
     */
    public static int getTextResource(Marker marker) {
        // The texts of the events are the resource of every marker without one of its own.
        int resource = -2139488091;
        switch (marker.level) {
            case 15:
            case 29:
                resource = GameLogic.getUnitCost(GameLogic.getCurrentUnit());
                break;
            case 9:
            case 26:
                resource = getUnitCost(getSelectedUnit());
                break;
            case 0:
                switch (getLevel(GameLogic.getParentNode(getCurrentPlayer()))) {
                    case 0:
                        resource = -2140143595;
                        break;
                    case 2:
                        resource = -2139815913;
                        break;
                    default:
                        resource = -2139979754;
                        break;
                }
                break;
            case 10:
                resource = -2137849681;
                break;
        }
        return resource;
    }

    /** The factory a command context builds its entities with (kind 1 builds its own). */
    public static void setContextMode(int mode, Context context) {
        context.kind = (byte) mode;
    }

    /** Loads the resource of an entry code into its place in the view (slots[24], or slots[4]). */
    public static void addIndexed(byte code, Actor view) {
        if (view.type != 97) {
            int kind = getIndex((Actor) view.slots[5]);
            int index = offsetFor(kind, code);
            ((Actor[]) view.slots[4])[index] = findObject(GameLogic.computeSize(kind, (byte) index));
        } else {
            int kind = getIndex(getLayer(getCurrentPlayer()));
            int index = offsetFor(kind, code);
            ((Actor[]) view.slots[24])[index] = findObject(GameLogic.computeSize(kind, (byte) index));
        }
    }

    /**
     * Asks the row box of a view to show the texts as rows of list, in the given style; the rows
     * are built as soon as the box has its holder.
     */
    public static void layoutSegments(Segment[] texts, int count, Actor list, int style, Actor box) {
        box.slots[2] = null;
        box.slots[3] = texts;
        box.counters[0] = count;
        box.slots[7] = list;
        box.counters[1] = style;
        GameLogic.buildPanels(box);
    }

    /** The entry the mode list of a player (kind 14) has selected, placed at the player's cursor. */
    public static Cell2 getCityState(Actor modes) {
        Actor list = (Actor) modes.slots[0];
        int index = ((int[]) modes.slots[8])[(byte) modes.flags[1]];
        Node cursor = getSelectedNode();
        return new Cell2(((byte[]) list.slots[0])[index], cursor.x, cursor.y, 0);
    }

    /** Shows the entry of a cell in the controller's view. */
    public static void handleState2(Cell2 cell, Controller controller) {
        setupCity(GameLogic.getByteValue(cell), controller);
    }

    /** The window frame of a view (slots[26]) is titled with the name of entry code. */
    public static void applyCellType(byte code, boolean outOfLimit, Actor view) {
        GameLogic.initWithArray(new Segment(GameLogic.getLabel((Actor) view.slots[23], code), 3), (Actor) view.slots[26]);
    }

    /**
     * Screens give their controllers (the kind-91 list) the first chance at an event; the screen
     * handles it itself when none takes it.
     */
    public static boolean handleKey(Actor source, int code, int detail, Actor screen) {
        Actor controllers = null;
        if (screen.type == 6) {
            controllers = (Actor) screen.slots[17];
        } else if (screen.type == 103) {
            controllers = (Actor) screen.slots[14];
        }
        if (controllers != null) {
            for (int i = 0; i < controllers.counters[0]; i++) {
                if (((Controller[]) controllers.slots[0])[i].dispatchEvent(source, code, detail)) {
                    return true;
                }
            }
        }
        return GameLogic.tryHandle(source, code, detail, screen);
    }

    /**
     * The root is repainted whole; a list gives the key focus to its selected row and brings that
     * row into view.
     */
    public static void handleState(Actor actor) {
        if (actor == GameLogic.getRootNode()) {
            markDirty(actor);
            return;
        }
        refreshLinks(actor);
        GameLogic.clampScroll(actor);
    }

    /** A game screen passes it to its status panel (slots[10]); other actors take it themselves. */
    public static void setEnabled(boolean enabled, Actor actor) {
        if (actor.type == 6) {
            setEnabled(enabled, (Actor) actor.slots[10]);
            return;
        }
        GameLogic.setActive(enabled, actor);
    }

    /**
     * The vertical scroll position: type 51 reads the bar in slots[6], any other type the first
     * child of the content in slots[5].
     */
    public static short getBaseY(Actor actor) {
        if (actor.type != 51) {
            return GameLogic.getTop(getAncestor(0, (Actor) actor.slots[5]));
        }
        return GameLogic.getTop((Actor) actor.slots[6]);
    }

    /**
     * Moves the content in slots[5] to the row given; the column is kept. It is the vertical
     * counterpart of GameLogic.setTarget.
     */
    public static void scrollBy(short value, Actor actor) {
        Actor content = getChildAt(0, (Actor) actor.slots[5]);
        setPosition(GameLogic.getLeft(content), value, content);
        GameLogic.onTargetChanged(actor);
    }

    /** Shows or hides a node, the way setCityFlag does it for each kind. */
    public static void refreshState(boolean shown, Actor actor) {
        setCityFlag(shown, actor);
    }

    /**
     * Where the token starting at from ends in the text of a kind 125 tokenizer: the index of the
     * next separator, or the text length when none follows.
     */
    public static int findTokenEnd(int from, Actor tokens) {
        Segment text = (Segment) tokens.slots[1];
        Segment separator = (Segment) tokens.slots[0];
        int length = GameLogic.lengthOfString(text.shorts);
        int sepLength = GameLogic.lengthOfString(separator.shorts);
        if (sepLength > 0) {
            for (int i = from; i + sepLength <= length; i++) {
                int k = 0;
                while (k < sepLength && text.shorts[i + k] == separator.shorts[k]) {
                    k++;
                }
                if (k == sepLength) {
                    return i;
                }
            }
        }
        return length;
    }

    /** Number of tokens in a kind 125 tokenizer; an empty text has none. */
    public static int countEntries(Actor tokens) {
        int length = GameLogic.lengthOfString(((Segment) tokens.slots[1]).shorts);
        if (length == 0) {
            return 0;
        }
        int sepLength = GameLogic.lengthOfString(((Segment) tokens.slots[0]).shorts);
        int count = 1;
        for (int end = findTokenEnd(0, tokens); end < length; end = findTokenEnd(end + sepLength, tokens)) {
            count++;
        }
        return count;
    }

    /**
     * Puts a new caption into label 1 of a kind 97 panel. A caption wider than the label's box
     * gets a ticker (slots[29]) inside the label's parent; one that fits is put back into the
     * original box. The hint in slots[28] is hidden.
     */
    public static void setLabel(Segment text, Actor model) {
        Actor label = ((Actor[]) model.slots[30])[1];
        GameLogic.clearPanels(model);
        model.slots[29] = new Actor(true);
        short oldWidth = getWidth(label);
        short oldHeight = getHeight(label);
        GameLogic.setData(text, label);
        updateBounds(label);
        setSize((short) searchText(text, (Path) label.slots[3]), getHeight(label), label);
        if (getWidth(label) <= oldWidth) {
            GameLogic.setRect((short) 0, (short) 0, oldWidth, oldHeight, label);
            setParent(null, (Actor) model.slots[29]);
        } else {
            setPosition((short) 0, GameLogic.getTop(label), label);
            setParent(label.getParent(), (Actor) model.slots[29]);
        }
        refreshState(false, (Actor) model.slots[28]);
    }

    /**
     * The entry type the player's build state places, the one whose footprint the cursor shows
     * (counters[0], as computeResult reads it).
     */
    public static byte getRangeLimit(Actor actor) {
        return (byte) getBaseValue(actor);
    }

    /**
     * One step of the shared generator, whose seed is counters[0] of the root container. With
     * narrow false the result is 0 to 2^31 - 1, with narrow true it is 0 to 32767.
     */
    public static int nextRandom(boolean narrow) {
        int seed = cursor.counters[0];
        if (!narrow) {
            long next = seed * 0x343fdL + 0x269ec3L;
            cursor.counters[0] = (int) next;
            return ((int) (next >> 32)) & 0x7fffffff;
        }
        int next = seed * 0x343fd + 0x269ec3;
        cursor.counters[0] = next;
        return (next >> 16) & 0x7fff;
    }

    /** Scrolls the content area in slots[7] of a list just far enough to show item. */
    public static void setupNode(Actor item, boolean animate, Actor content) {
        short[] delta = new short[2];
        computeOffset(delta, item, false, content);
        if (delta[0] != 0 || delta[1] != 0) {
            content.flags[5] = (short) (content.flags[5] + delta[0]);
            content.flags[6] = (short) (content.flags[6] + delta[1]);
            updateBounds(content);
        }
    }

    /** An image node with an item waiting in slots[2] to be shown once it is attached. */
    public static boolean isQueued(Actor actor) {
        return (Actor) actor.slots[2] != null;
    }

    /**
     * Draws piece index of the frame palette in slots[3] at (x, y), repeated over w by h along
     * the axes asked for, and then resets the sprite.
     */
    public static void drawPart(Sprite sprite, int index, int x, int y, int w, int h, boolean repeatX,
            boolean repeatY, Actor actor) {
        ((Palette) actor.slots[3]).drawWithFlags(index, sprite, (short) x, (short) y, (short) w, (short) h,
                repeatX, repeatY);
        sprite.reset();
    }

    /**
     * When the root node comes up, the sound on the channel of the sound bank (world slot 9:
     * channel path in slots[0]) starts again while sound is on.
     */
    public static void updateDisplay(Actor bank) {
        Actor channel = ((Path) bank.slots[0]).actor;
        if (GameLogic.isEnabled() && (Actor) channel.slots[0] != null) {
            GameLogic.startSound(channel);
        }
    }

    /** A map cursor is attached while it belongs to a map (its owner). */
    public static boolean isAttached(Node node) {
        return node.owner != null;
    }
}
