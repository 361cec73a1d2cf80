/*
 * Static helpers that act on Actor objects, whose state lives in the untyped slots, counters and
 * flags arrays and must be cast back to the types each index holds. One group reads records from
 * an actor's byte stream through readByte and readShort, in an order that must match the stream
 * layout. Other groups maintain linked lists, clip and pack pixel data, clamp counters, or choose
 * integer codes by opcode or kind. Shared state sits on the root sprite's slot-10 actor and in
 * GameLogic.cursor, which caches the detected language once set.
 */
import java.util.Vector;
import javax.microedition.media.Player;

public final class BoardSetup {

    /**
     * Reads one cell record in this order: a type byte, row, column, then lg.depth cell bytes,
     * then a payload whose shape depends on the new unit's kind.
     */
    private static void readEntry(Actor lc, Cell lg) {
        byte b1 = readByte(lc);
        lg.row = readByte(lc);
        lg.column = readByte(lc);
        for (int i2 = 0; i2 < lg.depth; i2++) {
            lg.cells[i2] = readByte(lc);
        }
        // A type byte of -1 builds a type-0 unit and releases the cell's image once the payload
        // has been read.
        boolean d1 = b1 == -1;
        lg.unit = GameLogic.newUnit(d1 ? 0 : b1, lg);
        Unit2 lu = lg.unit;
        // Kind 1 stores two bytes, and its flag is true only when the byte is exactly 1. Every
        // other kind stores two shorts.
        if (lu.kind != 1) {
            lu.first = readShort(lc);
            lu.second = readShort(lc);
        } else {
            lu.flag = (readByte(lc) == 1);
            lu.value = readByte(lc);
        }
        if (d1) {
            releaseImage(lg);
        }
    }

    /**
     * Creates the entry under the root child, updates it against slot 1 and fixes edges at its row
     * and column. When d1 is set, it also adds one value for each index 0 to 4, taken from tiles
     * at the entry's height.
     */
    private static void buildLayer(byte b1, int i1, int i2, boolean d1, Actor lc) {
        Actor lc1 = GameLogic.getRootChild(lc);
        Unit le = GameLogic.createEntry(b1, i1, i2, d1, lc1);
        GameLogic.updateEntry(le, (Actor) lc.slots[1]);
        fixEdges(le.row, le.column, getTypeLevel(le), lc1);
        if (d1) {
            for (int i3 = 0; i3 < 5; i3++) {
                Actor lc2 = (Actor) lc.slots[0];
                GameLogic.addValue((byte) i3, GameLogic.getTileAt(getHeight(le), (byte) i3, lc2), lc1);
            }
        }
    }

    public static void blitClipped(Sprite lf, short i1, short i2, short i3, short i4, short i5, short i6, Sprite lf2) {
        // i1 and i2 are reassigned here, so the later i9 - i1 and i10 - i2 give how far clipping
        // moved the start. That distance is zero when no clipping happens.
        int i9 = (i1 += lf2.frameIndex);
        int i10 = (i2 += lf2.right);
        int i11 = i5;
        int i12 = i6;
        // A dirty sprite skips clipping and blits the full i5 by i6 area.
        if (!lf2.dirty) {
            int i7 = lf2.height;
            int i8 = lf2.layer;
            int i13 = i7 + lf2.width;
            int i14 = i9 + i5;
            int i15 = i8 + lf2.alpha;
            int i16 = i10 + i6;
            // Intersects the target rectangle with the clip box at (height, layer) of size (width,
            // alpha). For example, x 10 and width 20 against clip x 15 and width 10 gives x 15 and
            // width 10, and the source x shifts by 5.
            if (i7 > i9) {
                i9 = i7;
            }
            if (i8 > i10) {
                i10 = i8;
            }
            if (i13 < i14) {
                i14 = i13;
            }
            if (i15 < i16) {
                i16 = i15;
            }
            i11 = (short) (i14 - i9);
            i12 = (short) (i16 - i10);
        }
        // Nothing is drawn when clipping leaves zero or negative width or height.
        if (i11 > 0 && i12 > 0) {
            lf2.blit(lf, (short) i9, (short) i10, i3 + (i9 - i1), i4 + (i10 - i2), (short) i11, (short) i12, (byte) 0);
        }
    }

    /**
     * Counts how many leading thresholds the clamped value is below, stopping at 6, so the result
     * is 0 to 6. For example, value 50 against thresholds 100, 80, 40 returns 2.
     */
    private static byte computeLevel(byte b1, Actor lc) {
        int i1 = 0;
        // Values outside 0 to 4 read the threshold array in slot 2 at index b1 - 6. Values 0 to 4
        // share the single block in slot 0.
        if (b1 < 0 || b1 > 4) {
            for (; i1 != 6 && GameLogic.getClampedValue(b1, lc) < ((DataBlock[])lc.slots[2])[b1 - 6].indices[i1]; i1++)
                ;
        } else {
            for (; i1 != 6 && GameLogic.getClampedValue(b1, lc) < ((DataBlock)lc.slots[0]).indices[i1]; i1++)
                ;
        }
        return (byte) i1;
    }

    public static void updateState(Actor lc) {
        GameLogic.initLinks(lc);
        // Item -1 of slot 4 becomes the current actor in slot 8. It is also linked into slot 9
        // only when its flags[7] is nonzero.
        Actor lc1 = (Actor)getItem(-1, (Actor) lc.slots[4]);
        lc.slots[8] = lc1;
        if (((Actor) lc.slots[8]).flags[7] != 0) {
            ((Actor) lc.slots[9]).slots[1] = ((Actor) lc.slots[8]);
        }
    }

    /**
     * Reads a sprite (tag -21) and a byte array (tag 3) from the stream, then copies the sprite's
     * layer and width into the loader before loading the image.
     */
    public static void readData(Actor lc, Loader lj) {
        Sprite lf = (Sprite) GameLogic.readValue((byte) -21, true, false, lc);
        lj.layer = lf.layer;
        lj.width = lf.width;
        byte[] bs1 = (byte[]) GameLogic.readValue((byte) 3, false, false, lc);
        loadImage(lf.data, bs1, lj);
        // Clears the loader's data reference once loadImage has returned.
        lj.data = null;
    }

    public static void rewind(Actor lc) {
        // A nonzero pending value is cleared and nothing else happens, so the counter branch runs
        // only on a later call.
        if (lc.pending != 0) {
            lc.pending = 0;
        } else if (lc.counters[3] != 0) {
            GameLogic.setFlag(false, (Actor)(((Actor)getRootSprite().slots[10]).slots[6]));
            // The counter is saved and zeroed before the list removal and callback, so isAccepted
            // receives the old value.
            int i1 = lc.counters[3];
            lc.counters[3] = 0;
            GameLogic.removeFromList((Actor)(lc.slots[1]));
            lc.isAccepted(i1);
        }
    }

    /**
     * Walks the list from slot 8's first link and returns the first unit whose bounds contain the
     * point. It returns null when nothing matches or the list is empty.
     */
    public static Unit findEntry(int i1, int i2, Actor lc) {
        for (Link lb = (Link)(((Actor) lc.slots[8]).slots[0]); lb != null; lb = lb.next) {
            Unit b1 = lb.unit;
            if (GameLogic.isInsideBounds(i1, i2, b1)) {
                return b1;
            }
        }
        return null;
    }

    /**
     * Sets the kind and a 500 delay, then steps the cursor. A locked node has its timer reset and
     * takes 1 step if active or 2 if inactive, and an unlocked node takes 1 step.
     */
    public static void updateMode(byte b1, Node ln) {
        if (ln.locked != 0) {
            ln.timer = 0;
        }
        ln.kind = b1;
        ln.delay = 500;
        int i1 = 1;
        if (ln.locked != 0) {
            i1 = GameLogic.isNodeActive(ln) ? 1 : 2;
        }
        boolean d1 = GameLogic.isNodeActive(ln);
        // Kind 5 moves nothing. The loop also stops as soon as the node's active state differs
        // from the state read before the first move.
        if (b1 != 5) {
            int i2 = 0;
            while (i2 < i1) {
                if (d1 != GameLogic.isNodeActive(ln)) {
                    break;
                }
                GameLogic.moveCursor(b1, ln);
                i2++;
            }
        }
    }

    public static short detectLocale() {
        // A nonzero cursor is the cached result, so detection runs only once.
        if (GameLogic.cursor != 0) {
        } else {
            // The Force-Locale application property is tried first, and a result of 2 ends
            // detection at once.
            DataBlock la1 = new DataBlock(readAppProperty(toBuffer("Force-Locale")), 1);
            GameLogic.cursor = getLanguageId(la1);
            if (GameLogic.cursor != 2) {
                // A result of 1 falls back to the microedition.locale system property. The literal
                // "NULL" is used when that property is missing or reading it throws.
                if (GameLogic.cursor == 1) {
                    String locale = "NULL";
                    try {
                        locale = System.getProperty("microedition.locale");
                    } catch (Exception ignored) {
                    }
                    if (locale == null) {
                        locale = "NULL";
                    }
                    GameLogic.cursor = getLanguageId(toBuffer(locale));
                }
                GameLogic.cursor = GameLogic.formatNumber(GameLogic.cursor);
                // If the result is still 1 after formatting, a forced value beginning with "auto-"
                // is parsed again from its sixth character onward. A final 1 is turned into 2.
                if (GameLogic.cursor == 1) {
                    DataBlock la = GameLogic.substring(0, 5, la1);
                    if (GameLogic.bytesEqual(toBuffer("auto-"), la)) {
                        GameLogic.cursor = GameLogic.formatNumber(getLanguageId(GameLogic.substring(5, -1, la1)));
                    }
                }
                if (GameLogic.cursor == 1) {
                    GameLogic.cursor = 2;
                }
            }
        }
        return GameLogic.cursor;
    }

    /**
     * as1 holds a header: [0] is the base offset, [1] the sample count, [2] the bytes per sample,
     * [3] a negated shift, and values are stored from index 7 on.
     */
    public static void shiftPixels(int i1, short i2, int[] is1, short[] as1) {
        as1[7 + i1] = i2;
        for (int i3 = 0; i3 < as1[1]; i3++) {
            // Shifts by -as1[3]. Java uses only the low 5 bits of the shift count, so as1[3] = -4
            // shifts each sample right by 4.
            is1[i3] >>= -as1[3];
        }
        int i4 = 7 + as1[0];
        short i5 = as1[2];
        // For two-byte samples, the start is halved to a short index and offset by the base. For
        // one-byte samples it stays a byte index into the packed area.
        int i6 = i1 * (i5 * as1[1]);
        if (i5 > 1) {
            i6 = (i6 >> 1) + i4;
        }
        for (int i7 = 0; i7 < as1[1]; i7++) {
            int i8 = is1[i7];
            if (i5 == 2) {
                as1[i6] = (short) i8;
            } else {
                int i3 = i4 + (i6 >> 1);
                // Packs two bytes per short. An even byte index writes the high byte and keeps the
                // low one, and an odd index does the reverse. For example, with one byte per
                // sample, 4 samples and i1 = 1, the bytes go to the high and low halves of base+2,
                // then base+3.
                as1[i3] = (short) (as1[i3] & 255 << ((i6 & 1) << 3) | (i8 & 0xff) << ((~i6 & 1) << 3));
            }
            i6++;
        }
    }

    public static void mapIndexToOffset(int i1, Actor lc) {
        // Each slot covers three items starting at 4, so slot 2 gives item 10. That item loads
        // into slot 6, and item 11, or 12 when the count or flag is 6, loads into slot 5.
        int i2 = 4 + 3 * GameLogic.findSlot(i1, lc);
        loadData((DataBlock) getItem(i2, (Actor) lc.slots[4]), (Actor) lc.slots[6]);
        int i3 = i2 + 1;
        if (getCountOrFlag(lc) == 6) {
            i3 = i2 + 2;
        }
        loadData((DataBlock) getItem(i3, (Actor) lc.slots[4]), (Actor) lc.slots[5]);
    }

    public static void setLooping(boolean d1, Actor lc) {
        // The pending change and loop count are set between acquireLock and decrementBusy.
        acquireLock();
        lc.pending = (short)(d1 ? 1 : 0);
        // Player treats a loop count of -1 as endless. IllegalStateException, which Player raises
        // in states where the count can't be changed, is ignored.
        if ((Actor) lc.slots[0] != null && (Player) ((Actor) lc.slots[0]).slots[2] != null) {
            try {
                ((Player) ((Actor) lc.slots[0]).slots[2]).setLoopCount(d1 ? -1 : 1);
            } catch (IllegalStateException ignored) {
            }
        }
        GameLogic.decrementBusy();
    }

    public static int writeBytes(byte[] bs1, int i1, Actor lc) {
        // Writes at the current position counters[1] and advances it. System.arraycopy throws
        // IndexOutOfBoundsException if the buffer in slot 0 is too short.
        System.arraycopy(bs1, 0, (byte[]) lc.slots[0], lc.counters[1], i1);
        lc.counters[1] = lc.counters[1] + i1;
        // counters[2] and counters[3] follow the highest position reached. For example, position
        // 10 plus 6 bytes against a size of 12 makes both 16.
        if (lc.counters[1] > lc.counters[2]) {
            lc.counters[2] = lc.counters[1];
            lc.counters[3] = lc.counters[1];
        }
        return i1;
    }

    public static void refresh(Actor lc) {
        GameLogic.relinkChildren((Actor) lc.slots[1]);
        // The child at index counters[6] is relinked and flagged only when slot 8 holds at least
        // one entry.
        if (((Actor) lc.slots[8]).counters[1] > 0) {
            GameLogic.relinkChildren(GameLogic.getChild(lc.counters[6], (Actor) lc.slots[8]));
            GameLogic.setFlagState(lc.counters[6],true, (Actor) lc.slots[8]);
        }
    }

    public static void reset(Actor lc) {
        // initialize runs first so that slots 3 and 4 are filled before anything else reads them.
        initialize(lc);
        Actor lc1 = getFocusEntity();
        if (lc.mode != 0 && !hasActiveSource(lc1)) {
            Actor lc2 = (Actor)(GameLogic.getCurrentCity().slots[6]);
            // On the current city's slot-6 actor, pending becomes 0 when the city has four
            // neighbours and 1 otherwise.
            lc2.pending = (short)(GameLogic.hasFourNeighbours(GameLogic.getCurrentCity()) ? 0 : 1);
            lc2.flags[0] = 1;
            register((Actor)(lc2.slots[3]));
        }
    }

    public static int lookupCode(Instruction li) {
        // Opcodes not listed return -1.
        int i1 = -1;
        switch (li.opcode) {
            case 3 : // '\003'
                i1 = getFrameIndex(getCurrentFrame());
                break;
            case 18 : // '\022'
                i1 = getFrameIndex(GameLogic.getSelectedUnit());
                break;
            case 12 : // '\f'
                i1 = GameLogic.getValueAt(27, getFirstFocus());
                break;
            case 28 : // '\034'
                i1 = GameLogic.computeMode(GameLogic.getSelectedUnit());
                break;
            case 2 : // '\002'
            case 8 : // '\b'
            case 11 : // '\013'
            case 19 : // '\023'
            case 21 : // '\025'
            case 23 : // '\027'
            case 26 : // '\032'
                i1 = getCountByRule(getFirstFocus());
                break;
            case 17 : // '\021'
                i1 = GameLogic.computeMode(getCurrentFrame());
                break;
        }
        return i1;
    }

    private static int getTypeCode(Task lh) {
        // Defaults to 60 for kinds not listed.
        int i1 = 60;
        switch (lh.kind2) {
            case 3 : // '\003'
                switch (GameLogic.getInstructionKind(getTileSlot(getFollowerSlot(GameLogic.getCurrentCity())))) {
                    case 18 : // '\022'
                        i1 = 60;
                        break;
                    default:
                        i1 = 62;
                        break;
                }
                break;
            case 0 : // '\0'
                i1 = GameLogic.getInstructionKind(getTileSlot(getFollowerSlot(GameLogic.getCurrentCity()))) != 9 ? 60 : 61;
                break;
            case 7 : // '\007'
                i1 = 62;
                break;
            case 8 : // '\b'
                int i2 = lh.group;
                // Kind 8 gives 61 for a group in 0 to 8 and 54 for any other group.
                i1 = i2 < 0 || i2 > 8 ? 54 : 61;
                break;
        }
        return i1;
    }

    public static void updateFlags(boolean d1, boolean d2, boolean d3, Actor lc) {
        // Acts only when flags[7] is set. Event -127 is sent only when d1 differs from the value
        // stored in flags[9], which is updated first.
        if (lc.flags[7] != 0) {
            if ((d1 ? 1 : 0) != lc.flags[9]) {
                lc.flags[9] = (short)(d1 ? 1 : 0);
                dispatchUntilHandled(lc, -127, d1 ? 1 : 0, lc);
            }
            // Event -124 carries d3 and is sent only when d1 and d2 are both true.
            if (d1) {
                if (d2) {
                    dispatchUntilHandled(lc, -124, d3 ? 1 : 0, lc);
                }
            }
        }
    }

    // Variable-length value: the low bit of each byte flags that another byte follows.
    public static short readCompactInt(Actor lc) {
        byte b1 = readByte(lc);
        // The arithmetic shift keeps the sign, so a single byte -2 decodes to -1. Bytes 0x05, 0x04
        // decode to 2 + 2 * 128 = 258.
        int i1 = b1 >> 1;
        if ((b1 & 1) != 0) {
            b1 = readByte(lc);
            i1 = b1 << 6 & -128 | i1 & 127;
            if ((b1 & 1) != 0) {
                // The third byte's low bit is not checked, so at most three bytes are read, and
                // the result is cut to a short.
                i1 = (readByte(lc) << 13 & -16384) | (i1 & 16383);
            }
        }
        return (short) i1;
    }

    public static int getErrorCode(Actor lc) {
        int i2;
        // Kinds other than 101 hash counters[1]. Kind 101 defers to the first focus unless its
        // mode is -1, can't move, or has a unit level above 2.
        if (lc.kind != 101) {
            i2 = GameLogic.mixHash(-2131820333, lc.counters[1]);
        } else if ((byte) lc.mode == -1 || !GameLogic.canMove((byte) lc.mode, getFirstFocus()) || GameLogic.getUnitLevel((byte) lc.mode, GameLogic.getRootChild(GameLogic.getCurrentCity())) > 2) {
            i2 = -2137882450;
        } else {
            i2 = getErrorCode(getFirstFocus());
        }
        return i2;
    }

    public static Actor lookupActor(int i1) {
        // Resolves an id through the cached tile and the actor in slot 4 of the root sprite's
        // slot-10 actor.
        return GameLogic.resolveActor(i1, GameLogic.getCachedTile(), 0, (Actor)((Actor)getRootSprite().slots[10]).slots[4]);
    }

    public static void advanceFrame(Actor lc) {
        // counters[6] cycles 0, 1, 2, 3 and back to 0, and the slot is updated before the root and
        // slot 8 are relinked.
        lc.counters[6] = lc.counters[6] + 1;
        if (lc.counters[6] > 3) {
            lc.counters[6] = 0;
        }
        updateSlot(lc.counters[6], lc);
        GameLogic.relinkChildren(getRootSprite());
        GameLogic.placeRecord(lc.counters[6], lc);
        GameLogic.relinkChildren((Actor) lc.slots[8]);
    }

    public static void updateLayer(Actor lc) {
        GameLogic.refreshTargets(lc);
        // Item -19 is removed from slot 8 only when the shared slot-13 actor is ready and the item
        // is present. The row is laid out in either case.
        if (!GameLogic.isNotReady((Actor)(((Actor)getRootSprite().slots[10]).slots[13]))) {
            int i1 = GameLogic.findIndex((Actor) lc.slots[8], -19);
            if (i1 >= 0) {
                GameLogic.removeItem((Actor) lc.slots[8], i1);
            }
        }
        GameLogic.layoutRow((Actor) lc.slots[8], 0, lc.counters[6]);
    }

    /**
     * Pops the head of a singly linked queue: slot 1 is the head, slot 0 the tail, and each node
     * links to the next through its own slot 0.
     */
    public static void removeNode(Actor lc) {
        Actor lc1 = (Actor) lc.slots[1];
        if (lc1 != null) {
            // A single node clears both ends. Otherwise the head advances and the old head's link
            // is cleared, and counters[0] drops only when a node was removed.
            if (lc1 == (Actor) lc.slots[0]) {
                lc.slots[1] = null;
                lc.slots[0] = null;
            } else {
                lc.slots[1] = (Actor) lc1.slots[0];
                lc1.slots[0] = null;
            }
            lc.counters[0] = lc.counters[0] - 1;
        }
    }

    /**
     * Neighbour counts 0 to 2, 3 to 5 and 6 to 8 give 0, 1 and 2, plus 1 when the group is
     * complete. For example, 4 neighbours in a complete group give 2, and counts above 8 leave
     * counters[0] unchanged.
     */
    public static void updateStatus(Actor lc) {
        boolean d1 = GameLogic.isGroupComplete(GameLogic.getNeighborCount(lc), lc);
        switch (GameLogic.getNeighborCount(lc)) {
            case 0 : // '\0'
            case 1 : // '\001'
            case 2 : // '\002'
                if (d1) {
                    lc.counters[0] = 1;
                    break;
                }
                lc.counters[0] = 0;
                break;
            case 3 : // '\003'
            case 4 : // '\004'
            case 5 : // '\005'
                if (d1) {
                    lc.counters[0] = 2;
                    break;
                }
                lc.counters[0] = 1;
                break;
            case 6 : // '\006'
            case 7 : // '\007'
            case 8 : // '\b'
                if (d1) {
                    lc.counters[0] = 3;
                    break;
                }
                lc.counters[0] = 2;
                break;
        }
    }

    public static boolean isActive(Actor lc) {
        // Only the low byte of pending is compared, so values 1, 3, 4 and 5 count as active, and
        // so does 257.
        return ((byte) lc.pending == 3 || (byte) lc.pending == 1) || ((byte) lc.pending == 4 || (byte) lc.pending == 5);
    }

    public static int getDepth(Actor lc) {
        // Entry 17 of the shared counter array overrides counters[0] while it is active.
        Counter lm = ((Counter[])((Actor)getRootSprite().slots[10]).slots[10])[17];
        if (lm.active) {
            return lm.count;
        }
        return lc.counters[0];
    }

    public static void fillRegion(int i1, int i2, int i3, boolean d1, Actor lc) {
        // Sets or clears an i3 by i3 square whose bottom-right cell is (i1, i2) in a bitmap 141
        // cells wide. For example, (5, 7) with size 2 touches bits 850, 851, 991 and 992.
        int i5 = i1 - i3 + 1;
        for (int i6 = i2 - i3 + 1; i6 <= i2; i6++) {
            for (int i7 = i5; i7 <= i1; i7++) {
                GameLogic.setBit(i7 + i6 * 141, d1, (int[]) lc.slots[3]);
            }
        }
        // pending becomes 1 even when i3 is zero or less and no bit is changed.
        lc.pending = 1;
    }

    public static void initialize(Actor lc) {
        // Slot 3 is resolved from the id in counters[2], and slot 4 is taken from it before the
        // first counters[0] children are updated.
        Actor lc1 = lookupActor(lc.counters[2]);
        lc.slots[3] = lc1;
        lc.slots[4] = (Actor)((Actor)lc.slots[3]).slots[0];
        for (int i1 = 0; i1 < lc.counters[0]; i1++) {
            ((Actor[]) lc.slots[2])[i1].update();
        }
    }

    public static void register(Actor lc) {
        Actor lc1 = (Actor) getRootSprite().slots[6];
        // Vector.indexOf uses equals, so an actor equal to one already listed is not added twice.
        if (((Vector) lc1.slots[0]).indexOf(lc) < 0) {
            ((Vector) lc1.slots[0]).addElement(lc);
        }
    }

    public static int classifyChar(byte b1) {
        // Works on the unsigned value 0 to 255. Nul, space, 29, 173 and tab map to 14, carriage
        // return and line feed to 30, and 31 to 32.
        int i1 = b1 & 255;
        if (b1 == 0) {
            i1 = 14;
        } else if (b1 == 32 || b1 == 29 || (b1 == -83 || b1 == 9)) {
            i1 = 14;
        } else if (b1 == 13 || b1 == 10 || b1 == 13) {
            i1 = 30;
        } else if (b1 == 31) {
            i1 = 32;
        } else if (b1 == 13) {
            i1 = 30;
        } else if (i1 <= 47) {
            i1 = 2180;
        } else if (i1 <= 57) {
            i1 = 1156;
        } else if (i1 <= 64) {
            i1 = 2180;
        } else if (i1 <= 90) {
            i1 = 644;
        } else if (i1 <= 96) {
            i1 = 2180;
        } else if (i1 <= 122) {
            i1 = 644;
        } else if (i1 <= 191) {
            i1 = 2180;
        } else if (i1 <= 255) {
            i1 = 644;
        } else {
            i1 = 2180;
        }
        return i1;
    }

    public static void release(Actor lc) {
        GameLogic.disposeAll(lc);
        // Each held actor in slots 10 and 9 has its companion slot (12 or 11) cleared and its
        // countdown ticked, and is then dropped.
        if ((Actor) lc.slots[10] != null) {
            lc.slots[12] = null;
            GameLogic.tickCountdown((Actor) lc.slots[10]);
            lc.slots[10] = null;
        }
        if ((Actor) lc.slots[9] != null) {
            lc.slots[11] = null;
            GameLogic.tickCountdown((Actor) lc.slots[9]);
            lc.slots[9] = null;
        }
    }

    private static boolean isAreaFree(int i1, int i2, Actor lc) {
        // Fails at once when out of bounds or when the flag is missing. Otherwise it fails if any
        // cell of the 2 by 2 block starting at (i1, i2) already has a loaded region.
        if (!isInBounds(i1, i2) || !hasFlagAt(i1, i2, lc)) {
            return false;
        }
        int i3 = i1 + 2 - 1;
        int i4 = i2 + 2 - 1;
        for (int i5 = i2; i5 <= i4; i5++) {
            for (int i6 = i1; i6 <= i3; i6++) {
                if (GameLogic.checkRegionLoaded(i6, i5, 2, lc)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean checkBounds(int i1, int i2, int i3, Actor lc) {
        // The region check on slot 1 runs only if the loaded check on slot 4 passes.
        return GameLogic.checkRegionLoaded(i1, i2, i3,(Actor)(lc.slots[4])) && GameLogic.checkRegion(getSelectedByte((Actor)(lc.slots[6])), i1, i2, (Actor) lc.slots[1]);
    }

    public static void rotateNode(Actor lc) {
        Actor lc1 = (Actor) lc.slots[1];
        // When the parent's slots 2 and 3 differ, the node is detached and pushed onto the front
        // of the list in the parent's slot 3. Bounds are merged in every case.
        if ((Actor) lc1.slots[2] != (Actor) lc1.slots[3]) {
            detachNode(lc, lc1);
            lc.slots[0] = (Actor) lc1.slots[3];
            lc1.slots[3] = lc;
        }
        GameLogic.unionBounds(lc);
    }

    public static void addToCount(int i1, Actor lc) {
        Actor lc1 = (Actor) lc.slots[3];
        int i2 = ((Actor) lc.slots[3]).counters[0] + i1;
        // Clamps the stored total to 0 to 99999. For example, 99990 + 20 stores 99999 and 5 - 10
        // stores 0.
        if (99999 < i2) {
            i2 = 99999;
        }
        if (i2 < 0) {
            i2 = 0;
        }
        lc1.counters[0] = i2;
    }

    public static Actor findVisible(Actor lc) {
        Actor[] lcs1 = (Actor[]) lc.slots[4];
        // Scans from the last entry back and returns the first one that has a matching owner and
        // whose next item is in slot 7. The last entry is returned when none qualifies.
        for (int i1 = lc.counters[1] - 1; i1 >= 0; i1--) {
            if (GameLogic.hasMatchingOwner(lcs1[i1])) {
                Actor lc1 = (Actor)(lc.slots[7]);
                if (containsEntry(lcs1[i1].getNext(), lc1)) {
                    return lcs1[i1];
                }
            }
        }
        return ((Actor[])lc.slots[4])[lc.counters[1] - 1];
    }

    public static void attachChild2(Actor lc, Actor lc1) {
        // The listed kinds append to the slot-6 array and all other kinds append to slot 2. Both
        // advance the same counters[0].
        switch (lc1.kind) {
            case 74: // 'J'
            case 127: // '\177'
            case 143: // '\217'
            case 152: // '\230'
                ((Actor[]) lc1.slots[6])[(lc1.counters[0])++] = lc;
                break;
            case 60: // '<'
                ((Actor[]) lc1.slots[6])[(lc1.counters[0])++] = lc;
                break;
            case 114: // 'r'
            case 151: // '\227'
                ((Actor[]) lc1.slots[6])[(lc1.counters[0])++] = lc;
                break;
            case 37: // '%'
            case 38: // '&'
                ((Actor[]) lc1.slots[6])[(lc1.counters[0])++] = lc;
                break;
            case 26: // '\032'
            case 27: // '\033'
            case 95: // '_'
            case 163: // '£'
                ((Actor[]) lc1.slots[6])[(lc1.counters[0])++] = lc;
                break;
            default:
                ((Actor[]) lc1.slots[2])[(lc1.counters[0])++] = lc;
                break;
        }
    }

    public static void readSetup(Actor lc, Actor lc1) {
        // The header is read before the sprite. Bits 0 and 1 of the next byte set flags 3 and 4,
        // so byte 3 sets both.
        GameLogic.readHeader(lc, lc1);
        Sprite lf = (Sprite) GameLogic.readValue((byte) -21, true, false, lc);
        lc1.slots[2] = lf;
        byte b1 = readByte(lc);
        lc1.flags[3] = (short)((b1 & 1) != 0 ? 1 : 0);
        lc1.flags[4] = (short)((b1 & 2) != 0 ? 1 : 0);
    }

    public static void removeStale(Cell lg) {
        Actor lc = getFirstFocus();
        int i1 = lc.counters[1];
        // Cells whose table value is neither -1 nor the focus's counters[1] are removed. The index
        // steps back so the same position is read again, and lg.row is re-read on each pass.
        for (int i2 = 0; i2 < lg.row; i2++) {
            int i3 = lg.link.table[lg.cells[i2]];
            if (i3 != -1) {
                if (i3 != i1) {
                    GameLogic.removeAt(i2, lg);
                    i2--;
                }
            }
        }
    }

    public static void handleEvent(Actor lc) {
        // Only kind 133 does anything. Other kinds return without effect.
        switch (lc.kind) {
            case 133 : // '\205'
                GameLogic.checkFlag(-45,((Slot)(((Actor)lc.slots[10]).slots[11])));
                isOneVisible((Actor[]) ((Actor)getRootSprite().slots[10]).slots[3]);
                break;
        }
    }

    public static int computeHeight(Actor lc) {
        // countPending runs after attachChild. For example, a cap of 20 and 1 pending give 300 -
        // 20 - 2 = 278.
        int i1 = 300 - GameLogic.getLevelCap(lc);
        GameLogic.attachChild((Anchor) lc.slots[4], lc, (Actor) lc.slots[0]);
        i1 -= 3 - countPending((Actor) lc.slots[0], lc);
        return i1;
    }

    public static void initPlayer(byte b1, boolean d1, int i1, Actor lc) {
        resetSprite(i1, lc);
        lc.flags[8] = b1;
        Actor lc1 = new Actor(true, true);
        lc.slots[11] = lc1;
        Actor lc2 = new Actor(55);
        lc.slots[9] = lc2;
        lc.flags[7] = (short)(d1 ? 1 : 0);
        // The slot-11 actor is attached before the slot-9 actor, so they take consecutive
        // positions in that order.
        attachChild2((Actor)(lc.slots[11]), lc);
        attachChild2((Actor)(lc.slots[9]), lc);
    }

    public static void setSlotValue(byte b1, Actor lc) {
        // Kind 152 sizes the slot from the current city's root child and writes into the array in
        // slot 24. Other kinds use slot 5 and write into slot 4.
        if (lc.kind != 152) {
            int i1 = getCountOrFlag((Actor)(lc.slots[5]));
            int i2 = baseOffset(i1, b1);
            int i3 = GameLogic.getScoreFor(i1, b1);
            ((Actor[])lc.slots[4])[(i2)] = lookupActor(i3);
        } else {
            int i1 = getCountOrFlag(GameLogic.getRootChild(GameLogic.getCurrentCity()));
            int i2 = baseOffset(i1, b1);
            int i3 = GameLogic.getScoreFor(i1, b1);
            ((Actor[])lc.slots[24])[(i2)] = lookupActor(i3);
        }
    }

    public static int getDefaultCode(Instruction li) {
        // Opcodes not listed return 222. Opcodes 3 and 17 defer to the current frame.
        int i1 = 222;
        switch (li.opcode) {
            case 2 : // '\002'
            case 8 : // '\b'
            case 11 : // '\013'
            case 19 : // '\023'
            case 23 : // '\027'
            case 26 : // '\032'
                i1 = -2139520860;
                break;
            case 3 : // '\003'
                i1 = getDefaultCode(getCurrentFrame());
                break;
            case 18 : // '\022'
            case 28 : // '\034'
                i1 = getSizeCode(GameLogic.getSelectedUnit());
                break;
            case 17 : // '\021'
                i1 = getDefaultCode(getCurrentFrame());
                break;
            case 12 : // '\f'
                // Opcode 12 picks its code from the root child's count: 0, 2 or any other value.
                switch (getCountOrFlag(GameLogic.getRootChild(GameLogic.getCurrentCity()))) {
                    case 0 : // '\0'
                        i1 = -2140176364;
                        break;
                    case 2 : // '\002'
                        i1 = -2139848682;
                        break;
                    default:
                        i1 = -2140012523;
                        break;
                }
                break;
            case 21 : // '\025'
                i1 = -2137882450;
                break;
        }
        return i1;
    }

    public static short getFlag(Actor lc) {
        short flag;
        // flags[7] chooses whether flags[6] or flags[5] of the slot-7 actor is read.
        if (lc.flags[7] != 0) {
            flag = ((Actor)lc.slots[7]).flags[6];
        } else {
            flag = ((Actor)lc.slots[7]).flags[5];
        }
        return flag;
    }

    public static void addItem(Unit le, Actor lc) {
        // Climbs through root children until it reaches kind 36, then removes the entry there and
        // applies a match at its row and column.
        if (lc.kind != 36) {
            addItem(le, GameLogic.getRootChild(lc));
        } else {
            GameLogic.removeEntry(le, ((Actor)lc.slots[2]));
            applyMatch(le.row, le.column, lc);
        }
    }

    public static int countVisible(Actor lc) {
        int i2 = 0;
        Node ln = GameLogic.getFocusedNode();
        boolean d1 = 1 == ln.state;
        // The city's cost is subtracted only when the focused node's state is 1 or 2, and the
        // result is floored at 0. For example, a count of 5 and a cost of 8 give 0.
        if (d1 || 2 == ln.state) {
            i2 = computeCost(GameLogic.getCurrentCity());
        }
        int i1;
        if ((i1 = lc.counters[0] - i2) < 0) {
            i1 = 0;
        }
        return i1;
    }

}
