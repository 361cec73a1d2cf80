/**
 * Static helpers for a tree of actors: event dispatch that climbs from a handler through its
 * parents, fixed-index accessors for actor slots, counters and flags, small numeric conversions
 * and lookups, and a large paint routine. paintState chooses a drawing recipe from the watcher's
 * kind, reading geometry from its flags and drawing resources from its slots. The tile-view branch
 * narrows the sprite's paint rectangle with setPaintRect and restores it afterwards. The text
 * branches set sprite.dirty around each traceRun call and clear it when done. The class holds no
 * state of its own; shared data is read from GameLogic statics such as links and root.
 */
public final class BoardSetup {

    // Offers an event to the handler and then to each of its parents until one consumes it.
    public static void dispatchUp(Actor target, int x, int y, Actor handler) {
        // The handler must be non-null on entry, because the loop body runs before any null check;
        // the walk stops at the first level whose own handler or GameLogic.dispatchDefault reports
        // the event as consumed, or after the topmost ancestor.
        do {
            if (handler.onEvent(target, x, y)) {
                return;
            }
            if (GameLogic.dispatchDefault(target, x, y, handler)) {
                return;
            }
            handler = handler.getParent();
        } while (handler != null);
    }

    public static int getChildHalfValue(byte key, Actor actor) {
        // Delegates to getHalfValue on the actor held in slot 3, so that slot must hold an Actor.
        return getHalfValue(key, (Actor) actor.slots[3]);
    }

    private static int drainUnits(Actor actor, Actor other) {
        int count = 0;
        // Counts how many times takeUnit runs before GameLogic.hasPendingUnits turns false;
        // returns 0 when nothing is pending.
        while (GameLogic.hasPendingUnits(actor)) {
            takeUnit(actor);
            count++;
        }
        return count;
    }

    public static boolean swapFlag(boolean value, Actor actor) {
        // Returns the old value as a boolean, so a caller can set and restore the flag in one
        // step; any nonzero previous value counts as true.
        short previous = actor.flag;
        actor.flag = (short) (value ? 1 : 0);
        return previous != 0;
    }

    public static DataBlock fromString(String text) {
        // getBytes() with no argument encodes with the platform default charset, so non-ASCII text
        // may produce different bytes on different platforms.
        byte[] bytes = text.getBytes();
        DataBlock block = new DataBlock(1);
        GameLogic.appendBytes(bytes, 0, bytes.length, block);
        return block;
    }

    public static void applyCheckState(Actor actor) {
        // Copies this actor's checked state onto the actor held in slot 18.
        GameLogic.setChecked(isChecked(actor), (Actor) actor.slots[18]);
    }

    public static int lookupFirst(byte key, Actor actor) {
        return lookup(key, 1, actor);
    }

    public static int lookupSixth(byte key, Actor actor) {
        return lookup(key, 6, actor);
    }

    public static void setActive(boolean state, Actor actor) {
        if (state) {
            // Appends a single byte, 1 for true and 0 for false.
            GameLogic.appendByte((byte) 1, actor);
        } else {
            GameLogic.appendByte((byte) 0, actor);
        }
    }

    public static short getSlotIndexByte(Actor actor) {
        return (short) getIndexByte((Cache) actor.slots[3]);
    }

    public static void releaseAll(Actor[] actors, int count, Actor owner) {
        for (int i = 0; i < count; i++) {
            // Null entries are skipped, and each released entry is set to null so that a second
            // call over the same range releases nothing twice.
            if (actors[i] != null) {
                GameLogic.release(actors[i]);
                actors[i] = null;
            }
        }
    }

    private static boolean isTypeOne(Unit unit) {
        if (unit.type != 1) {
            return false;
        }
        return true;
    }

    public static boolean isTypeTwo(Unit unit) {
        if (unit.type != 2) {
            return false;
        }
        return true;
    }

    public static int indexOf(int value, DataBlock block) {
        // Only the first block.count indices are searched; the first matching position is
        // returned, and -1 means there was no match.
        for (int i = 0; i < block.count; i++) {
            if (block.indices[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public static boolean exceedsLimit(Actor actor) {
        // True only when the span is strictly greater than the score; equal values are within the
        // limit.
        return GameLogic.getSpan(actor) > getScore(actor);
    }

    public static void setFlag(boolean value, Actor actor) {
        actor.flag = (short) (value ? 1 : 0);
    }

    public static void clearCell(Cell cell) {
        // The target is cleared first, then the image is released and its reference dropped, and
        // resetCell runs last on the emptied cell.
        cell.target = null;
        if (cell.image != null) {
            GameLogic.release(cell.image);
            cell.image = null;
        }
        resetCell(cell);
    }

    private static boolean isSpecialKind(Item item) {
        // Exactly twelve kinds return true; every other kind value, including negative ones,
        // returns false.
        switch (item.kind) {
            case 0:
            case 2:
            case 5:
            case 7:
            case 8:
            case 13:
            case 15:
            case 16:
            case 19:
            case 23:
            case 25:
            case 27:
                return true;
            default:
                return false;
        }
    }

    public static boolean isReady(Entry entry) {
        // Validity is only checked once the entry reports itself loaded, because &&
        // short-circuits.
        return GameLogic.isLoaded(entry) && entry.isValid();
    }

    public static int adjustOffset(int mode, byte value) {
        int result;
        // Each mode subtracts its own constant; for example mode 0 with value 40 gives 9, mode 1
        // with 40 gives 1, and any mode other than 0 or 1 with 40 gives 6.
        if (mode == 0) {
            result = value - 31;
        } else if (mode == 1) {
            result = value - 39;
        } else {
            result = value - 34;
        }
        return result;
    }

    // Horizontal offset for the alignment: 0 = left, 1 = centred, otherwise right-aligned.
    private static short computeStep(byte align, short total, short used) {
        // Example: total 100 and used 40 give 0 for align 0, (100 - 40) >> 1 = 30 for align 1, and
        // 60 for any other align; if used exceeds total the offset is negative.
        int offset = 0;
        if (align != 0) {
            offset = (short) (total - used);
            if (align == 1) {
                offset >>= 1;
            }
        }
        return (short) offset;
    }

    public static Actor findInFirst(int id, Actor[] actors) {
        return findChild(id, actors[0]);
    }

    public static Actor getSlot5(Actor actor) {
        return (Actor) actor.slots[5];
    }

    public static void setSlot7(Actor value, Actor target) {
        target.slots[7] = value;
    }

    public static Cell getCellSlot(Actor actor) {
        return (Cell) actor.slots[1];
    }

    public static int getDefaultIndex() {
        return 4;
    }

    public static void setCounter4(int value, Actor actor) {
        actor.counters[4] = value;
    }

    public static Actor getSlot0(Actor actor) {
        return (Actor) actor.slots[0];
    }

    public static Item getItemSlot(Actor actor) {
        return (Item) actor.slots[3];
    }

    public static Actor getSlot3(Actor actor) {
        return (Actor) actor.slots[3];
    }

    // Steps through three phases; a reset forces the step back to zero.
    private static void advanceCycle(boolean reset, Ticker ticker) {
        // The step runs 0, 1, 2 and wraps to 0 when it reaches 3; passing reset forces 0 whatever
        // the step was.
        ticker.step++;
        if (3 <= ticker.step || reset) {
            ticker.step = 0;
        }
    }

    public static boolean isExpected(Setting setting) {
        boolean isZero;
        // Returns true when "value is zero" agrees with expectZero: value 0 with expectZero true,
        // or a nonzero value with expectZero false.
        if (setting.value == 0) {
            isZero = true;
        } else {
            isZero = false;
        }
        if (isZero == setting.expectZero) {
            return true;
        }
        return false;
    }

    public static void setPaintRect(short x, short y, short w, short h, Sprite sprite) {
        // The four arguments go into the sprite fields height, layer, width and alpha in that
        // order; paintState reads the same fields back as clip x, y, width and height.
        sprite.height = x;
        sprite.layer = y;
        sprite.width = w;
        sprite.alpha = h;
    }

    public static int extractBits(int value, int mask, int shift) {
        // The unsigned shift stops a set sign bit from spreading; for example value 0xF0, mask
        // 0xF0 and shift 4 give 15.
        return (value & mask) >>> shift;
    }

    // Follows the link table from node until target is reached or the chain ends (-1).
    public static boolean isInChain(short node, short target) {
        short[] links = GameLogic.links;
        // Example: with links[3] = 7 and links[7] = -1, isInChain(3, 7) returns true and
        // isInChain(3, 9) returns false; when node already equals target the result is true
        // without reading the table.
        for (; node != target; node = links[node]) {
            if (node == -1) {
                return false;
            }
        }
        return true;
    }

    public static Actor getRoot() {
        // The root is whatever GameLogic.root holds in slot 0.
        return (Actor) GameLogic.root.slots[0];
    }

    public static short getExtentTwo(Actor actor) {
        return actor.flags[2];
    }

    public static boolean isAttachedToRoot(Actor actor) {
        Actor last;
        // Climbs to the topmost ancestor; last ends up as the actor whose parent is null, which is
        // the actor itself when it has no parent.
        do {
            last = actor;
            actor = actor.getParent();
        } while (actor != null);
        if (last == getRoot()) {
            return true;
        }
        return false;
    }

    public static boolean isFlagSet(Actor actor) {
        return actor.flag != 0;
    }

    public static int getCounter4(Actor actor) {
        return actor.counters[4];
    }

    private static int getHalfValue(byte key, Actor actor) {
        // Multiplying by 100 and dividing by 200 halves the value with truncation toward zero; for
        // example 7 gives 3 and -7 gives -3.
        return 100 * GameLogic.getValue(key, actor) / 200;
    }

    public static boolean unitHasCode(Unit unit) {
        return hasCode(unit.code, unit.owner);
    }

    public static boolean unitMatchesCode(Unit unit) {
        return matchesCode(unit.code, unit.owner);
    }

    public static boolean isOptionSet(Setting setting) {
        // Option index 14 is read; any nonzero result counts as set.
        if (GameLogic.getOption(14, setting) != 0) {
            return true;
        }
        return false;
    }

    public static short[] makePair(short first, short second) {
        // Returns a new two-element array on each call.
        short[] pair = new short[2];
        pair[0] = first;
        pair[1] = second;
        return pair;
    }

    public static boolean firstContains(Actor[] actors) {
        return contains(1, actors[0]);
    }

    public static DataBlock getBuyUri(DataBlock base) {
        // Appends a fixed tag block, built with fromString, to the given base block.
        return GameLogic.concat(base, fromString("MG_BUYURI_"));
    }

    public static DataBlock getCatalogUri(DataBlock base) {
        return GameLogic.concat(base, fromString("MG_CATURI_"));
    }

    public static int mapKeyCode(int keyCode) {
        // Five specific key codes map to their own values and every other code, including unlisted
        // negative ones, maps to 1.
        switch (keyCode) {
            case -83:
                return 7;
            case -74:
                return 11;
            case -70:
                return 5;
            case -69:
                return 9;
            case -67:
                return 6;
            default:
                return 1;
        }
    }

    public static boolean isStateThree(Actor actor) {
        if (actor.counters[0] == 3) {
            return true;
        }
        return false;
    }

    // Records are eight shorts wide.
    public static short getRecordWord5(int index, Layout layout) {
        // index << 3 multiplies by eight, so index 2 reads data[21].
        return layout.data[(index << 3) + 5];
    }

    public static short getRecordWord4(int index, Layout layout) {
        return layout.data[(index << 3) + 4];
    }

    public static int getOptionOffset(Setting setting) {
        // Offset is 0 when the setting holds its expected zero state and 14 otherwise.
        if (isExpected(setting)) {
            return 0;
        }
        return 14;
    }

    public static boolean isInPanel(int x, int y) {
        // Both ranges are half-open: x from 33 to 107 and y from 19 to 83 inclusive are inside.
        if (33 <= x && x < 108 && 19 <= y && y < 84) {
            return true;
        }
        return false;
    }

    public static int getBaseOffset(int mode) {
        // Modes 0, 1 and 2 have their own offsets; any other mode gives 0.
        if (mode == 0) {
            return 37;
        }
        if (mode == 1) {
            return 45;
        }
        if (mode == 2) {
            return 40;
        }
        return 0;
    }

    public static boolean isAncestorOrSelf(Actor node, Actor candidate) {
        // Starts with node itself, so an actor counts as its own ancestor; a null node returns
        // false.
        for (; node != null; node = node.getParent()) {
            if (node == candidate) {
                return true;
            }
        }
        return false;
    }

    // Reads a big-endian short as two consecutive bytes.
    public static short readShort(Actor actor) {
        // Java evaluates the left operand first, so the first byte read becomes the high byte; the
        // & 0xff keeps the second byte's sign bit from filling the upper bits.
        return (short) (readByte(actor) << 8 | readByte(actor) & 0xff);
    }

    // Length of a zero-terminated byte string.
    public static int cStringLength(byte[] bytes) {
        int length;
        // The array must contain a zero byte; the loop does no bounds check and counts the bytes
        // before the first zero.
        for (length = 0; bytes[length] != 0; length++) {}
        return length;
    }

    public static void paintState(Sprite sprite, Actor watcher) {
        // Each case draws one kind of watcher; the shared draw calls receive part index, position
        // and size, some of them fixed and some read from the watcher's flags.
        switch (watcher.kind) {
            case 87:
                drawPart(sprite, 10, 0, 0, watcher);
                GameLogic.drawSprite(sprite, 11, 9, 0, watcher.flags[5], 28, true, false, watcher);
                drawPart(sprite, 12, watcher.flags[6], 0, watcher);
                break;

            case 93:
                drawPart(sprite, 0, 0, 0, watcher);
                GameLogic.drawSprite(sprite, 1, 4, 0, watcher.flags[13], 4, true, false, watcher);
                drawPart(sprite, 2, watcher.flags[12], 0, watcher);
                GameLogic.drawSprite(sprite, 3, 0, 4, 4, watcher.flags[9], false, true, watcher);
                GameLogic.drawSprite(sprite, 4, 4, 4, watcher.flags[13], watcher.flags[11], true, true, watcher);
                GameLogic.drawSprite(sprite, 5, watcher.flags[10], 4, 4, watcher.flags[9], false, true, watcher);
                drawPart(sprite, 6, 0, watcher.flags[5], watcher);
                GameLogic.drawSprite(sprite, 7, 4, watcher.flags[8], watcher.flags[7], 4, true, false, watcher);
                drawPart(sprite, 8, watcher.flags[6], watcher.flags[5], watcher);
                break;

            case 119:
                drawPart(sprite, 6, 0, 0, watcher);
                GameLogic.drawSprite(sprite, 7, 4, 0, watcher.flags[7], 9, true, false, watcher);
                drawPart(sprite, 8, watcher.flags[8], 0, watcher);
                GameLogic.drawSprite(sprite, 3, 0, 9, 4, watcher.flags[6], false, true, watcher);
                GameLogic.drawSprite(sprite, 4, 4, 9, watcher.flags[7], watcher.flags[6], true, true, watcher);
                GameLogic.drawSprite(sprite, 5, watcher.flags[8], 9, 4, watcher.flags[6], false, true, watcher);
                drawPart(sprite, 0, 0, watcher.flags[5], watcher);
                GameLogic.drawSprite(sprite, 1, 4, watcher.flags[5], watcher.flags[7], 9, true, false, watcher);
                drawPart(sprite, 2, watcher.flags[8], watcher.flags[5], watcher);
                break;

            case 180:
                GameLogic.drawSprite(sprite, 5, 9, 9, watcher.flags[13], watcher.flags[11], true, true, watcher);
                GameLogic.drawSprite(sprite, 4, 0, 9, 9, watcher.flags[9], false, true, watcher);
                GameLogic.drawSprite(sprite, 6, watcher.flags[10], 9, 9, watcher.flags[9], false, true, watcher);
                drawPart(sprite, 7, 0, 0, watcher);
                drawPart(sprite, 9, watcher.flags[12], 0, watcher);
                GameLogic.drawSprite(sprite, 8, 9, 0, watcher.flags[13], 9, true, false, watcher);
                drawPart(sprite, 1, 0, watcher.flags[5], watcher);
                drawPart(sprite, 3, watcher.flags[6], watcher.flags[5], watcher);
                GameLogic.drawSprite(sprite, 2, 9, watcher.flags[8], watcher.flags[7], 44, true, false, watcher);
                break;

            case 9:
                drawPart(sprite, 0, 0, 0, watcher);
                GameLogic.drawSprite(sprite, 0, 0, 0, watcher.flags[5], 20, true, false, watcher);
                drawPart(sprite, 0, watcher.flags[6], 0, watcher);
                break;

            case 172: {
                // Intersects the sprite's current paint rectangle with the view's rectangle before
                // drawing the tiles.
                Actor view = (Actor) watcher.slots[12];
                short clipX = sprite.height;
                short clipY = sprite.layer;
                short clipW = sprite.width;
                short clipH = sprite.alpha;
                short left = GameLogic.getCount(view);
                short top = GameLogic.getWidth(view);
                short viewWidth = getExtentTwo(view);
                int clipRight = clipX + clipW;
                int right = left + viewWidth;
                int clipBottom = clipY + clipH;
                int bottom = top + GameLogic.getPhase(view);
                // Example: clip 0, 0, 240, 320 and a view whose left is 10 with width 300 give
                // left 10 and right 240, so the visible width is 230.
                if (clipX > left) {
                    left = clipX;
                }

                if (clipY > top) {
                    top = clipY;
                }

                if (clipRight < right) {
                    right = clipRight;
                }

                if (clipBottom < bottom) {
                    bottom = clipBottom;
                }

                short visibleW = (short) (right - left);
                short visibleH = (short) (bottom - top);
                // When the view lies wholly outside the clip, nothing but drawClipped runs.
                if (visibleW > 0 && visibleH > 0) {
                    setPaintRect(left, top, visibleW, visibleH, sprite);
                    sprite.fillRect((short) 0, (short) 0, (short) 240, (short) 320, 101, 102, 101);
                    int scrollX = GameLogic.getLow((Actor2) watcher.slots[9]);
                    int scrollY = GameLogic.getHigh((Actor2) watcher.slots[9]);
                    // The three tile layers are drawn in slot order 8, 6, 7 with the same scroll
                    // offsets, so later layers paint over earlier ones.
                    GameLogic.drawTiles(sprite, scrollX, scrollY, (Actor) watcher.slots[8]);
                    GameLogic.drawTiles(sprite, scrollX, scrollY, (Actor) watcher.slots[6]);
                    GameLogic.drawTiles(sprite, scrollX, scrollY, (Actor) watcher.slots[7]);
                    Unit unit = GameLogic.getFocusedNode().current;
                    // The focused unit's block is drawn only for type 2 units.
                    if (unit != null && isTypeTwo(unit)) {
                        drawBlock(sprite, unit, scrollX, scrollY, (Actor) watcher.slots[6]);
                    }

                    // Restores the paint rectangle saved before it was narrowed, so drawClipped
                    // works with the original clip.
                    setPaintRect(clipX, clipY, clipW, clipH, sprite);
                }

                GameLogic.drawClipped(sprite, watcher);
                break;
            }

            case 48: {
                Actor2 view = (Actor2) watcher.slots[10];

                // Walks a 65 by 75 grid; sheet and frame bytes sit at column + row * 75 in the two
                // arrays in slots 6 and 7.
                for (int row = 0; row < 65; row++) {
                    for (int column = 0; column < 75; column++) {
                        // Example: column 10, row 5 with zero scroll give tileX 40 - 10 = 30 and
                        // tileY 10 + 20 = 30.
                        int tileX = column * 4 - row * 2 - GameLogic.getLow(view);
                        int tileY = column + row * 4 - GameLogic.getHigh(view);
                        byte sheet = ((byte[]) watcher.slots[6])[column + row * 75];
                        byte frame = ((byte[]) watcher.slots[7])[column + row * 75];
                        // Tiles outside these coordinate ranges are skipped instead of being
                        // drawn.
                        if (tileX > -6 && tileX < 240 && tileY > -5 && tileY < 320) {
                            ((Sprite[]) watcher.slots[11])[sheet].drawFrame(frame, sprite, (short) tileX, (short) tileY);
                        }
                    }
                }

                sprite.reset();
                GameLogic.drawClipped(sprite, watcher);
                break;
            }

            case 34:
                // Without an image in slot 3 nothing is drawn for this kind.
                if ((Sprite) watcher.slots[3] == null) {
                    return;
                }

                ((Sprite) watcher.slots[3])
                    .drawScaled(
                        watcher.counters[0],
                        sprite,
                        watcher.flags[0],
                        watcher.flags[1],
                        watcher.flags[2],
                        watcher.mode,
                        watcher.flags[3] != 0,
                        watcher.flags[4] != 0
                    );
                break;

            case 115: {
                Sprite image = (Sprite) watcher.slots[2];
                if (image == null) {
                    return;
                }

                // When flags 3 and 4 are both zero the image is blitted at the actor's position
                // and size; otherwise the full image is painted into the region given by flags 0
                // to 2 and mode.
                if (watcher.flags[3] == 0 && watcher.flags[4] == 0) {
                    blitClipped(image, GameLogic.getCount(watcher), GameLogic.getWidth(watcher), (short) 0, (short) 0, getExtentTwo(watcher), GameLogic.getPhase(watcher), sprite);
                } else {
                    paintRegion(
                        image,
                        image.layer, image.width, (short) 0, (short) 0, (short) 0, (short) 0, image.layer, image.width,
                        watcher.flags[0], watcher.flags[1], watcher.flags[2], watcher.mode, sprite
                    );
                }
                break;
            }

            case 124: {
                DataBlock text = (DataBlock) watcher.slots[2];
                Cache cache = (Cache) watcher.slots[3];
                // Text whose first byte is zero is treated as empty, and a missing cache also
                // leaves nothing to draw.
                boolean isEmpty = text.bytes[0] == 0;
                if (isEmpty) {
                    return;
                }

                if (cache == null) {
                    return;
                }

                if (watcher.flags[3] != 0 && watcher.flags[7] > 1) {
                    // Multi-line text: draw only the lines that fall inside the vertical clip.
                    int[] lineRanges = (int[]) watcher.slots[4];
                    short lineCount = watcher.flags[7];
                    short x = watcher.flags[0];
                    short y = watcher.flags[1];
                    short width = watcher.flags[2];
                    short height = watcher.mode;
                    short firstLine = watcher.flags[6];
                    byte align = (byte) watcher.flags[5];
                    short[] lineWidths = (short[]) watcher.slots[5];
                    if (cache == null) {
                        return;
                    }

                    int lineHeight = getIndexByte(cache);
                    // The first line is shorter than the others by the cache style's base height.
                    int firstLineHeight = lineHeight - getBaseHeight(cache.style);
                    short screenX = (short) (x + sprite.frameIndex);
                    short offsetY = sprite.right;
                    short screenY = (short) (y + offsetY);
                    boolean fitsHorizontally = screenX >= sprite.height
                        && (short) (screenX + width - 1) <= (short) (sprite.height + sprite.width - 1);
                    short clipTop = sprite.layer;
                    short clipBottom = (short) (sprite.layer + sprite.alpha - 1);
                    short textBottom = (short) (screenY + height - 1);
                    int hiddenAbove = clipTop - screenY;
                    int line = firstLine;
                    int visibleTop = screenY;
                    // When the block starts above the clip, the lines wholly hidden above it are
                    // skipped; example: lineHeight 12, firstLineHeight 9 and hiddenAbove 30 give
                    // line = firstLine + 1 + (30 - 9) / 12 = firstLine + 2.
                    if (hiddenAbove > 0) {
                        visibleTop = screenY + hiddenAbove;
                        if (hiddenAbove > firstLineHeight) {
                            line = firstLine + 1 + (hiddenAbove - firstLineHeight) / lineHeight;
                            firstLineHeight = lineHeight;
                        }
                    }

                    // Nothing is drawn when every line is hidden above the clip.
                    if (line > lineCount - 1) {
                        return;
                    }

                    short visibleBottom = textBottom;
                    if (textBottom > clipBottom) {
                        visibleBottom = clipBottom;
                    }

                    // drawY and lineTop both move past the skipped lines so drawing resumes at the
                    // first visible one.
                    int skipped = (line - firstLine) * lineHeight;
                    short drawY = (short) (screenY - sprite.right + skipped);
                    int topLimit = visibleTop - offsetY;
                    int bottomLimit = visibleBottom - offsetY;
                    int index = line;
                    int lineTop = y + skipped;
                    int lineBottom = lineTop + firstLineHeight;

                    do {
                        // dirty is true only when the line fits horizontally and lies wholly
                        // within the visible vertical range; partly clipped lines are still drawn,
                        // with dirty false.
                        sprite.dirty = fitsHorizontally && lineTop >= topLimit && lineBottom - 1 <= bottomLimit;
                        // Each range packs the inclusive end index in the high 16 bits and the
                        // start in the low 16; end 12 with start 3 draws 10 bytes.
                        int end = lineRanges[index] >> 16;
                        int start = lineRanges[index] & 0xffff;
                        traceRun(sprite, text, (short) (x + computeStep(align, width, lineWidths[index])), drawY, start, end - start + 1, cache);
                        drawY += lineHeight;
                        index++;
                        lineTop = lineBottom;
                        lineBottom += lineHeight;
                    } while (index < lineCount && lineTop <= bottomLimit);

                    // Cleared so later drawing does not inherit the last line's value.
                    sprite.dirty = false;
                } else {
                    short x = watcher.flags[0];
                    short y = watcher.flags[1];
                    short width = watcher.flags[2];
                    short height = watcher.mode;
                    byte align = (byte) watcher.flags[5];
                    int length = watcher.counters[0];
                    short lineWidth = ((short[]) watcher.slots[5])[0];
                    if (text.bytes[0] == 0) {
                        return;
                    }

                    short screenX = (short) (x + sprite.frameIndex);
                    short screenY = (short) (y + sprite.right);
                    short clipX = sprite.height;
                    short clipY = sprite.layer;
                    short clipW = sprite.width;
                    short clipH = sprite.alpha;
                    // A block wholly inside the clip is drawn with dirty true; a partly
                    // overlapping block is drawn with dirty false; a block with no overlap is not
                    // drawn.
                    if (screenX >= clipX
                        && screenY >= clipY
                        && (short) (screenX + width - 1) <= (short) (clipX + clipW - 1)
                        && (short) (screenY + height - 1) <= (short) (clipY + clipH - 1)) {
                        sprite.dirty = true;
                    } else {
                        boolean overlaps = screenX + width > clipX
                            && screenY + height > clipY
                            && clipX + clipW > screenX
                            && clipY + clipH > screenY;
                        if (!overlaps) {
                            return;
                        }
                    }

                    // Draws counters[0] bytes from the start of the text, shifted by the alignment
                    // step against the first line width.
                    traceRun(sprite, text, (short) (x + computeStep(align, width, lineWidth)), y, 0, length, cache);
                    sprite.dirty = false;
                }
                break;
            }

            case 72:
                // The three colour components come from the short array in slot 2.
                sprite.fillRect(
                    watcher.flags[0],
                        watcher.flags[1],
                        watcher.flags[2],
                        watcher.mode,
                        ((short[]) watcher.slots[2])[0],
                        ((short[]) watcher.slots[2])[1],
                        ((short[]) watcher.slots[2])[2]
                );
                break;

            case 32: {
                Actor focus = getFocusEntity();
                // The backdrop and the two tile layers from slots 4 and 2 are drawn only when the
                // focus entity's mode is nonzero; drawClipped runs either way.
                if (focus.mode != 0) {
                    Actor2 view = (Actor2) focus.slots[6];
                    int scrollX = GameLogic.getLow(view);
                    int scrollY = GameLogic.getHigh(view);
                    sprite.fillRect((short) 0, (short) 0, (short) 240, (short) 320, 101, 102, 101);
                    GameLogic.drawTiles(sprite, scrollX, scrollY, (Actor) focus.slots[4]);
                    GameLogic.drawTiles(sprite, scrollX, scrollY, (Actor) focus.slots[2]);
                }

                GameLogic.drawClipped(sprite, watcher);
                break;
            }

            case 130:
                // Fills the actor's extent from the origin with colour components 0, 0, 0 before
                // the clipped drawing.
                sprite.fillRect((short) 0, (short) 0, getExtentTwo(watcher), GameLogic.getPhase(watcher), 0, 0, 0);
                GameLogic.drawClipped(sprite, watcher);
                break;

            default:
                GameLogic.drawClipped(sprite, watcher);
        }
    }

}
