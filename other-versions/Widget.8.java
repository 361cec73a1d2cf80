/*
 * Static helpers handle zero-terminated short-array text, decimal and money formatting, bit sets
 * and keyframe tracks packed into short arrays. Instance methods work on a Widget whose slots
 * array holds child widgets, arrays and text, and cover selection, teardown, RecordStore
 * persistence, stat refresh and a monthly simulation step. Text moves between Attribute objects,
 * whose chars arrays end at the first 0, and Java Strings or bytes. The simulation draws from one
 * shared random Widget whose count field is the seed, and writes results back through applyValue
 * and applyPercent. Lists are walked by calling setLinks first and then popping entries while
 * hasMore holds.
 */
import javax.microedition.rms.RecordStore;

public final class Widget {
    /**
     * The element type at an index depends on the method reading it: slots[8] is an Attribute in
     * initStore, a Widget[] in releaseAll and a Widget in releaseBuffers, so each cast must match
     * what was stored there.
     */
    public Object[] slots;
    public static int counter = 1;
    public int count;
    public static int[] tempInts = new int[2];
    public int state;
    public static boolean enabled = true;
    public static short[] buffer;
    public int index;
    public int index2;
    public int cursor;
    public int size;
    public short kind;
    public short width;
    public short height;
    public short dirty;
    public short flag;
    public short mode;

    private static int charKind(short ch) {
        // Exact matches are tested first, then code is compared against ascending-looking bounds
        // in the order written, and the first bound that code does not exceed picks the result;
        // anything above 65518 falls to the final value.
        int code = ch & '\uffff';
        return ch == 0?14:(ch == 32?14:(ch == 29?14:(ch == 173?14:(ch == 9?14:(ch == 13?30:(ch == 10?30:(ch == 13?30:(ch == 31?32:(ch == 13?30:(code <= 47?2180:(code <= 57?1156:(code <= 64?2180:(code <= 90?644:(code <= 96?2180:(code <= 122?644:(code <= 191?2180:(code <= 255?644:(code <= 974?644:(code <= 1273?644:(code <= 3630?6:(code <= 3652?6:(code <= 3632?6:(code <= 3635?6:(code <= 3653?6:(code <= 3641?4:(code <= 3633?4:(code <= 3639?4:(code <= 3659?4:(code <= 3655?4:(code <= 3662?4:(code <= 3642?4:(code <= 3673?1030:(code <= 3631?6:(code <= 3647?6:(code <= 3654?6:(code <= 3663?6:(code <= 3675?6:(code <= 3644?14:(code <= 7923?644:(code <= 8191?644:(code <= 8213?2180:(code <= 10174?2180:(code <= 12288?260:(code <= 12290?324:(code <= 12352?260:(code <= 12436?326:(code <= 12444?324:(code <= 12540?326:(code <= 64045?326:(code <= 65281?2182:(code <= 65282?2180:(code <= 65286?2182:(code <= 65287?2180:(code <= 65288?2182:(code <= 65289?2180:(code <= 65291?2182:(code <= 65292?2180:(code <= 65293?2182:(code <= 65294?2180:(code <= 65295?2182:(code <= 65305?1158:(code <= 65312?2180:(code <= 65338?646:(code <= 65340?2182:(code <= 65341?2180:(code <= 65344?2182:(code <= 65370?646:(code <= 65374?2182:(code <= 65386?324:(code <= 65437?260:(code <= 65439?324:(code <= 65509?2182:(code <= 65518?2180:2180)))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))));
    }

    private static int extractBits(int value, int mask, int shift) {
        // Example: value 0x1234, mask 0xF0, shift 4 gives 0x30 >>> 4 = 3.
        return (value & mask) >>> shift;
    }

    private static boolean isSpecialChar(int code) {
        // True only for 77 and for 196 through 202.
        return 77 <= code && code <= 77 || 196 <= code && code <= 202;
    }

    private static Attribute fromString(String text) {
        // Each char is stored as a short and a 0 is appended, so "hi" becomes {104, 105, 0}, which
        // stringLength measures as 2.
        char[] chars = text.toCharArray();
        short[] result = new short[chars.length + 1];

        for(int i = 0; i < chars.length; ++i) {
            result[i] = (short)chars[i];
        }

        result[result.length - 1] = 0;
        return new Attribute(result);
    }

    public static int stringLength(short[] table) {
        int result;
        // Counts the shorts before the first 0, so {65, 66, 0} gives 2; the array must contain a 0
        // or the loop runs past its end and throws.
        for(result = 0; table[result] != 0; ++result) {
            ;
        }

        return result;
    }

    public static void copyZeroTerminated(short[] dest, short[] src, int offset, int start, int end) {
        // Copies at most end shorts from src starting at start into dest starting at offset, and
        // stops right after copying a 0, so the terminator is carried over when it lies within end
        // shorts.
        for(int i = 0; i < end; ++i) {
            dest[offset + i] = src[start + i];
            if(src[start + i] == 0) {
                return;
            }
        }

    }

    /**
     * Writes the decimal digits of value so that they end at index 15 (set to 0)
     * and returns the index of the first character.
     */
    public static int formatNumber(short[] out, int value) {
        // Trace for -42: out[15] = 0, out[14] = '2', out[13] = '4', then '-' goes to out[12] and
        // 12 is returned; out needs at least 16 entries.
        boolean negative = false;
        if(value < 0) {
            negative = true;
            value = -value;
        }

        int pos = 15;
        out[15] = 0;
        // The do-while writes at least one digit, so a value of 0 produces "0" at index 14.
        do {
            pos--;
            out[pos] = (short)(48 + value % 10);
            value /= 10;
        } while(value != 0);

        if(negative) {
            pos--;
            out[pos] = 45;
        }

        return pos;
    }

    private static String readChars(Attribute la, int offset, int count) {
        // Builds a String from count shorts of la.chars starting at offset, with each short
        // narrowed to a char.
        char[] arr = new char[count];

        for(int i = 0; i < count; ++i) {
            arr[i] = (char)la.chars[offset++];
        }

        return new String(arr);
    }

    private static int writeUtf16(String s, byte[] arr, int offset) {
        // Writes each char as two bytes, high byte first, so 'A' becomes 0x00, 0x41, and returns
        // the offset just past the last byte written.
        for(int length = s.length(), i = 0; i < length; ++i) {
            char c = s.charAt(i);
            arr[offset++] = (byte)(c >>> 8);
            arr[offset++] = (byte)(c & 255);
        }

        return offset;
    }

    private static int scalePlat(int x, int y) {
        // Fixed-point scale: x = 100, y = 50 gives 910 * 1000 = 910000, and 910000 >> 16 = 13.
        return 910 * (y * 4 + x * 8) >> 16;
    }

    private static int scaleOpp(int x, int y) {
        // Example: x = 10, y = 50 gives 910 * 380 = 345800, and >> 16 gives 5; a negative sum
        // rounds toward negative infinity because the shift is arithmetic.
        return 910 * (y * 8 - x * 2) >> 16;
    }

    private static short interpolate(byte mode, short value, short base) {
        // Mode 0 yields 0, mode 1 yields half the difference and any other mode the full
        // difference; value 7, base 2, mode 1 gives 5 >> 1 = 2, and a difference of -5 gives -3.
        short result = 0;
        if(mode != 0) {
            result = (short)(value - base);
            if(mode == 1) {
                result >>= 1;
            }
        }

        return result;
    }

    private static short[] makePair(short x, short y) {
        short[] result = new short[]{x, y};
        return result;
    }

    /**
     * Formats an amount with thousands separators and a leading '$';
     * negative amounts get a leading '-'.
     */
    private static Attribute formatMoney(int amount) {
        // Negative amounts are formatted by magnitude and then get a sign prefixed, unless the
        // magnitude is 0.
        if(amount < 0) {
            int magnitude = amount;
            boolean negative = amount < 0;
            if(negative) {
                magnitude = -magnitude;
            }

            Attribute text = formatMoney(magnitude);
            if(magnitude != 0) {
                text.insertAt(0, (short)(negative ? 45 : 43));
            }

            return text;
        }

        Attribute text = new Attribute();
        // Trace for 1234567: 567 gives ",567", then 234 gives ",234,567", then the remaining 1 is
        // prepended and '$' added, giving "$1,234,567"; groups shorter than three digits are
        // padded with '0', so 1005 gives "$1,005".
        for(; amount >= 1000; amount /= 1000) {
            Attribute group = new Attribute(amount % 1000);
            while(stringLength(group.chars) < 3) {
                group.insertAt(0, (short)48);
            }

            text.assign(group.concat(text.chars));
            text.insertAt(0, (short)44);
        }

        text.assign(new Attribute(amount).concat(text.chars));
        text.insertAt(0, (short)36);
        return text;
    }

    private static boolean testBit(int bit, int[] bits) {
        // Bit n lives in word n >> 5 at position n & 31; bit 37 is bit 5 of bits[1].
        return (bits[bit >> 5] & 1 << (bit & 0x1f)) != 0;
    }

    private static void setBit(int bit, boolean on, int[] bits) {
        // Both setting and clearing touch only the one bit and leave the other 31 bits of the word
        // unchanged.
        int word = bit >> 5;
        int shift = bit & 0x1f;
        if(on) {
            bits[word] |= 1 << shift;
            return;
        }

        bits[word] &= ~(1 << shift);
    }

    /**
     * Track layout: [0] key count, [1] channels, [2] bytes per value, [3] value shift,
     * [5] loop key, [6] last found key, then key times from index 7, then values.
     */
    private static void storeKey(int key, short time, int[] values, short[] track) {
        // The key time goes into the time table, and each channel value is shifted by the negated
        // value shift before it is packed at the key's slot.
        track[7 + key] = time;
        for(int c = 0; c < track[1]; c++) {
            values[c] >>= -track[3];
        }

        int base = 7 + track[0];
        short valueSize = track[2];
        // pos is a byte index when values are one byte, and becomes a short index into the value
        // area when values are two bytes, for example key * channels + base.
        int pos = key * (valueSize * track[1]);
        if(valueSize > 1) {
            pos = (pos >> 1) + base;
        }

        for(int c = 0; c < track[1]; c++) {
            int value = values[c];
            if(valueSize == 2) {
                track[pos] = (short)value;
            } else {
                int packed = base + (pos >> 1);
                // One-byte values share a short: an even pos keeps the low byte and writes the
                // high one, an odd pos keeps the high byte and writes the low one, matching the
                // shift used by loadKey.
                track[packed] = (short)(track[packed] & 255 << ((pos & 1) << 3) | (value & 0xff) << ((~pos & 1) << 3));
            }

            pos++;
        }
    }

    private static int findKey(int time, short[] track) {
        // track[6] caches the last key found, so a time at or just after the previous lookup is
        // answered by checking that key and the next one, with wrap to key 0, before any search.
        if(track[6] != -1) {
            short last = track[6];
            short next;
            if(last < track[0] - 1) {
                next = (short)(last + 1);
            } else {
                next = 0;
            }

            if(track[7 + last] <= time && (next == 0 || track[7 + next] > time)) {
                return last;
            }

            short after;
            if(next < track[0] - 1) {
                after = (short)(next + 1);
            } else {
                after = 0;
            }

            if(track[7 + next] <= time && (after == 0 || track[7 + after] > time)) {
                track[6] = next;
                return next;
            }
        }

        // Binary search for the last key whose time is not greater than time. Trace with key times
        // 0, 10, 20, 30 and time 25: mid 2 (20 < 25) moves low to 2 and mid to 3, 30 > 25 sets
        // high to 2, the loop ends and 2 is cached and returned. An exact match returns at once.
        int mid = track[0] >> 1;
        int high = track[0] - 1;
        int low = 0;
        while(high != low) {
            short keyTime = track[7 + mid];
            if(keyTime < time) {
                low = mid;
                int step = high - mid >> 1;
                if(step <= 0) {
                    step = 1;
                }

                mid += step;
                continue;
            }

            if(keyTime <= time) {
                track[6] = (short)mid;
                return mid;
            }

            high = mid - 1;
            mid = high - (high - low >> 1);
        }

        // A time before the first key clears the cache; if track[5] is nonzero and differs from
        // time, the lookup is retried with track[5] as the time, otherwise -1 is returned.
        if(low == 0 && track[7] > time) {
            track[6] = -1;
            if(track[5] != 0 && track[5] != time) {
                return findKey(track[5], track);
            }

            return -1;
        }

        track[6] = (short)low;
        return low;
    }

    private static void loadKey(int key, int[] out, int offset, short[] track) {
        short keyCount = track[0];
        short valueSize = track[2];
        short channels = track[1];
        int base = 7 + keyCount;
        // The key is clamped or wrapped by clampKey first, so out-of-range keys still read a
        // stored slot.
        int pos = clampKey(key, track) * valueSize * channels;
        if(valueSize > 1) {
            pos = (pos >> 1) + base;
        }

        for(int c = 0; c < channels; c++) {
            short value;
            if(valueSize == 2) {
                value = track[pos];
            } else {
                // Picks the high byte for an even pos and the low byte for an odd pos, and the
                // byte cast sign-extends it, so 0xFF reads back as -1.
                value = (byte)(track[base + (pos >> 1)] >> ((~pos & 1) << 3));
            }

            pos++;
            out[c + offset] = value;
        }
    }

    private static int clampKey(int key, short[] track) {
        short keyCount = track[0];
        if(key < 0) {
            // With track[5] nonzero, indices wrap: -1 becomes the last key and keyCount becomes 0.
            // Otherwise they clamp to 0 or keyCount - 1.
            key = track[5] != 0 ? keyCount - 1 : 0;
        } else if(key >= keyCount) {
            key = track[5] != 0 ? 0 : keyCount - 1;
        }

        return key;
    }

    private void selectSlot(int n, boolean force, boolean writeback, boolean resetPos) {
        int old = this.cursor;
        this.cursor = n;
        // The previous entry is un-highlighted only when one was selected (cursor >= 0) and it
        // differs from n, so reselecting the same entry skips it.
        if(old >= 0 && old != n) {
            ((Widget[])slots[6])[old].setHighlighted(false, false);
        }

        // The new entry is attached to the container in slots[9] and activated before layout is
        // refreshed; focus is requested only after layout when force is set.
        Widget item = ((Widget[])slots[6])[n];
        ((Widget)slots[9]).attach(item, false);
        item.activate(true, writeback, resetPos);
        this.refreshLayout();
        if(force) {
            item.focus();
        }

        // size mirrors the new cursor after selection.
        size = this.cursor;
    }

    private void clearSlot() {
        // Empties the second slot of the child at slots[4]: its content reference is dropped, its
        // height set to 0, and it is invalidated so it redraws.
        Widget next = (Widget)((Widget)slots[4]).slots[1];
        next.slots[1] = null;
        next.height = 0;
        next.invalidate();
    }

    private int readFlagByte() {
        byte[] data = (byte[])((Widget)slots[1]).slots[0];
        // Byte 15 of the byte array held by the child at slots[1]; the byte is sign-extended, so
        // values above 127 come back negative.
        return data[15];
    }

    private int writeBytes(byte[] arr, int len) {
        // Copies len bytes into the buffer at slots[1] at the write position state and advances
        // it; cursor and size track the highest position written, so rewriting earlier bytes does
        // not shrink them.
        System.arraycopy(arr, 0, (byte[])slots[1], state, len);
        state += len;
        if(state > cursor) {
            cursor = state;
            size = state;
        }

        return len;
    }

    private void initStore(boolean onOff) {
        // Content is cleared before the new empty text is placed in slots[8], the parent link is
        // set, and the on/off choice is stored as 1 or 0 in byte 4.
        this.clearContent();
        Attribute text = new Attribute();
        this.slots[8] = text;
        this.setParentLink(new Widget(194));
        this.setByteAt(4, (short)(onOff?1:0));
    }

    private void releaseAll() {
        // Each of the first count entries is released before the links to slots[10] and to the
        // owner are cut.
        for(int i = 0; i < this.count; ++i) {
            ((Widget[])this.slots[8])[i].release();
        }

        if((Widget)this.slots[10] != null) {
            ((Widget)this.slots[10]).setOwner((Widget)null);
            this.slots[10] = null;
        }

        this.setOwner((Widget)null);
        // The tree in slots[9] is released while still referenced, and only then are slots[9] and
        // slots[7] cleared.
        this.releaseTree((Widget)this.slots[9]);
        this.slots[9] = null;
        this.slots[7] = null;
    }

    private void releaseBuffers() {
        // Hides slots[2], drops the content of slots[7] and slots[6], detaches and clears
        // slots[8], releases count entries of slots[3], and releases the slots[4] tree only when
        // slots[5] is set.
        if((Widget)this.slots[2] != null) {
            ((Widget)this.slots[2]).hide();
        }

        ((Widget)this.slots[7]).slots[0] = null;
        ((Widget)this.slots[6]).slots[0] = null;
        if((Widget)this.slots[8] != null) {
            ((Widget)this.slots[8]).setOwner((Widget)null);
            this.slots[8] = null;
        }

        for(int i = 0; i < this.count; ++i) {
            ((Widget[])this.slots[3])[i].release();
        }

        if((Widget)this.slots[5] != null) {
            this.releaseTree((Widget)this.slots[4]);
            this.slots[4] = null;
            this.slots[5] = null;
        }

    }

    private void resetState() {
        // A nonzero height also zeroes the height of the root's slots[5] widget before the buffers
        // are released.
        if(this.height != 0) {
            Widget root = getInstance();
            ((Widget)root.slots[5]).height = 0;
            if((Widget)this.slots[2] != null) {
                ((Widget)this.slots[2]).hide();
            }
        }

        this.releaseBuffers();
    }

    private void dropCurrent() {
        // The cursor of the widget in slots[9] is saved as int 0 before the reference is dropped
        // and the rest of the state is reset.
        if((Widget)this.slots[9] != null) {
            this.setIntAt(0, ((Widget)this.slots[9]).cursor);
            this.slots[9] = null;
        }

        this.resetState();
    }

    private void releaseTemp() {
        // The widget in slots[10] is destroyed before the reference is cleared, so a second call
        // does nothing.
        if((Widget)this.slots[10] != null) {
            ((Widget)this.slots[10]).destroy();
            this.slots[10] = null;
        }

    }

    private boolean syncStore(int mode) {
        // Nonzero mode saves. A record is written only if some entry in slots[1] is dirty: the
        // marker, then state incremented by one, then each entry's payload in index order.
        if(mode != 0) {
            boolean changed = false;

            for(int i = 0; i < this.count; ++i) {
                if(((Widget[])this.slots[1])[i].dirty != 0) {
                    changed = true;
                    break;
                }
            }

            if(changed) {
                int recordSize = this.computeSize();
                Widget rec = new Widget((Attribute)this.slots[2], (byte)1, recordSize);
                // record header marker
                rec.writeInt(1610715136);
                int next = this.state + 1;
                this.state = next;
                rec.writeInt(next);

                for(int i = 0; i < this.count; ++i) {
                    ((Widget[])this.slots[1])[i].writePayload(rec);
                }

                // A record whose kind is 63 is closed with closePlayer; any other kind is finished
                // with finishReading.
                if(rec.kind != 63) {
                    rec.finishReading();
                    return true;
                }

                rec.closePlayer();
            }

            return true;
        }

        // Mode 0 loads. The store is opened without creating it, and a missing store throws, which
        // marks it as absent so nothing is read.
        Attribute name = (Attribute)this.slots[2];
        RecordStore store = null;
        boolean exists = true;

        try {
            store = RecordStore.openRecordStore(readChars(name, 0, stringLength(name.chars)), false);
        } catch (Throwable e) {
            exists = false;
        }

        try {
            if(store != null) {
                store.closeRecordStore();
            }
        } catch (Throwable e) {
            exists = false;
        }

        if(exists) {
            int recordSize = this.computeSize();
            Widget rec = new Widget((Attribute)this.slots[2], (byte)0, recordSize);
            this.flushPending();
            // state and the payloads are read only when the record starts with the same marker,
            // and in the same index order saveStore used; reordering either side breaks existing
            // records.
            if(rec.hasTarget() && rec.readInt() == 1610715136) {
                this.state = rec.readInt();

                for(int i = 0; i < this.count; ++i) {
                    ((Widget[])this.slots[1])[i].readPayload(rec);
                }
            }

            if(rec.kind != 63) {
                rec.finishReading();
            } else {
                rec.closePlayer();
            }
        }

        // Every path returns true, including the load of a store that does not exist.
        return true;
    }

    private void setMode(byte value) {
        // Relayout runs only when the stored byte actually changes.
        if((byte)this.getFlag(2) != value) {
            this.setByteAt(2, value);
            this.relayout();
        }

    }

    private void refreshStats() {
        // slots[3] caches the last levels shown for keys 5 to 9. A change at key 5 forces all four
        // of keys 6 to 9 to refresh, as does a level of 0.
        int level = getInstance().getR8().levelOf((byte)5);
        boolean changed = level != ((int[])this.slots[3])[5];
        if(changed) {
            ((Widget)this.slots[1]).appendNumber(level);
            ((int[])this.slots[3])[5] = level;
        }

        for(int index = 6; index <= 9; ++index) {
            int value = getInstance().getR8().levelOf((byte)index);
            if(changed || value != ((int[])this.slots[3])[index] || level == 0) {
                Widget elem = (Widget)this.slots[1];
                byte key = (byte)index;
                // A value of -1 loads an empty template; otherwise the tint entry for key - 1 is
                // set from findIndexAtLeast on the value.
                if(value == -1) {
                    Attribute empty = new Attribute();
                    ((Widget)elem.slots[12]).loadTemplate(empty);
                } else {
                    applyTint((Widget[])elem.slots[15], key - 1, findIndexAtLeast((Widget)elem.slots[7], value));
                }

                ((int[])this.slots[3])[index] = value;
            }
        }

    }

    private void simulateMonth() {
        Widget player = (Widget)this.slots[1];
        // Income is the sum over the entry list of valueAt(order) * total / 1000.
        int income = 0;
        ((Widget)player.slots[5]).setLinks((Widget)player.slots[3], player);
        Widget entries = (Widget)player.slots[5];
        while(entries.hasMore()) {
            Widget entry = entries.popCurrent();
            int baseIncome = ((Widget)entry.slots[1]).valueAt(entry.getOrder());
            if(((Widget)entry.slots[1]).hasFlag((byte)entry.width)) {
                baseIncome += 0;
            }

            income += baseIncome * entry.getTotal() / 1000;
        }

        // Example: income 500, score 7 of 90 and level 5 of 1000 give 10 * 1000 * -1 / 10000 = -1,
        // so 500 + 100 - 1 = 599, then 599 * (100 + slots[7][0]) / 100.
        this.applyValue((byte)6, (income + 100 + (100 - this.scoreOf((byte)7)) * this.levelOf((byte)5) * -1 / 10000) * (100 + ((int[])this.slots[7])[0]) / 100);
        int population = this.levelOf((byte)5);
        int newPopulation = population;
        int shortfall = (100 - this.scoreOf((byte)7)) * population / 100;
        int arrivals = 0;
        // Short-circuit evaluation keeps the division by population from running below 200, so a
        // population of 0 cannot divide by zero. Arrivals are capped so the total stays at most
        // 999999.
        if(population < 200 || 100 * shortfall / population <= 10) {
            int room = 999999 - population;
            int space;
            if(room < (space = ((Widget)this.slots[1]).sumExtent((byte)0))) {
                space = room;
            }

            arrivals = space;
        }

        // If the shortfall exceeds 10% of the population, at least one person leaves, or 3% of the
        // shortfall if that is larger.
        if(shortfall > population * 10 / 100) {
            int leaving;
            if(1 > (leaving = shortfall * 3 / 100)) {
                leaving = 1;
            }

            newPopulation = population - leaving;
        }

        int chance = 100;
        // Below 200, arrivals are capped at the gap to 200 and chance stays 100; since roll % 101
        // is at most 100, every arrival then succeeds.
        if(newPopulation < 200) {
            int limit;
            if(arrivals < (limit = 200 - newPopulation)) {
                limit = arrivals;
            }

            arrivals = limit;
        } else {
            int jobShare = ((Widget)this.slots[1]).sumExtent((byte)2) * 100 / newPopulation;
            int jobBonus = 10;
            if(jobShare < 10) {
                jobBonus = jobShare;
            }

            int penalty = 100 - this.scoreOf((byte)9);
            // chance is 20, plus the average of the five clamped values' doubled excess over 100,
            // divided by 100, plus a job bonus of at most 10, minus the gap between score 9 and
            // 100. newPopulation is at least 200 here, so jobShare cannot divide by zero.
            chance = 20 + ((((Widget)this.slots[2]).clampValue((byte)0) - 100) * 2 + (((Widget)this.slots[2]).clampValue((byte)1) - 100) * 2
                    + (((Widget)this.slots[2]).clampValue((byte)2) - 100) * 2 + (((Widget)this.slots[2]).clampValue((byte)3) - 100) * 2
                    + (((Widget)this.slots[2]).clampValue((byte)4) - 100) * 2) / 5 / 100 + jobBonus - penalty;
        }

        if(chance > 0) {
            for(int i = 0; i < arrivals; ++i) {
                // linear congruential step on the shared random seed
                Widget random = simcitymetropolis.random;
                // The upper bits of the 64-bit product become a non-negative roll, and the low 32
                // bits are stored back as the next seed, so draws depend on the order of calls.
                long seed = simcitymetropolis.random.count * 214013L + 2531011L;
                int roll = (int)(seed >> 32) & 0x7fffffff;
                random.count = (int)seed;
                if(0 + roll % 101 <= chance) {
                    ++newPopulation;
                }
            }
        }

        this.applyValue((byte)5, newPopulation);
        int current = this.levelOf((byte)5);
        Widget zones = (Widget)this.slots[1];
        ((Widget)zones.slots[5]).setLinks((Widget)zones.slots[1], zones);
        Widget zoneList = (Widget)zones.slots[5];
        while(zoneList.hasMore()) {
            // Each zone value is zeroed before the workforce is handed out again.
            zoneList.popCurrent().applyValue(0, (short)0);
        }

        // The workforce is the smaller of the population and current * (score 8 + 20 +
        // slots[7][1]) / 100.
        int workforceCap = current * (this.scoreOf((byte)8) + (20 + ((int[])this.slots[7])[1])) / 100;
        int workforce = current;
        if(workforceCap < current) {
            workforce = workforceCap;
        }

        int employed = ((Widget)this.slots[1]).distributeAmount((byte)0, workforce);
        int employment;
        if(current > 0) {
            employment = employed * 100 / current;
        } else {
            employment = 0;
        }

        this.applyPercent((byte)7, employment);
        int afterJobs = this.levelOf((byte)5);
        int demand;
        // Demand is at most employed; below a level-6 value of 150 it is scaled by score 6,
        // otherwise by the fixed factor 195.
        if(this.levelOf((byte)6) < 150) {
            int scaled = employed * (this.scoreOf((byte)6) + 95 + 100 * ((int[])this.slots[7])[2]) / 100;
            int capped = employed;
            if(scaled < employed) {
                capped = scaled;
            }

            demand = capped;
        } else {
            int scaled = employed * (195 + ((int[])this.slots[7])[2]) / 100;
            int capped = employed;
            if(scaled < employed) {
                capped = scaled;
            }

            demand = capped;
        }

        int served = ((Widget)this.slots[1]).distributeAmount((byte)2, demand);
        int serviceRate;
        if(afterJobs > 0) {
            serviceRate = served * 100 / afterJobs;
        } else {
            serviceRate = 0;
        }

        this.applyPercent((byte)8, serviceRate);
        int goods = served * (this.scoreOf((byte)4) + 100) / 100;
        ((Widget)this.slots[1]).distributeAmount((byte)1, goods);
        int total = this.levelOf((byte)5);
        Widget buildings = (Widget)this.slots[1];
        int bonus = 0;
        Widget rates = getInstance().getRates();
        ((Widget)buildings.slots[5]).setLinks((Widget)buildings.slots[3], buildings);
        Widget buildingList = (Widget)buildings.slots[5];
        while(buildingList.hasMore()) {
            Widget item = buildingList.popCurrent();
            int stat = rates.getStat(item.getOrder(), (byte)9);
            int capacity = rates.getFlag(item.getOrder());
            // Each building adds stat * total / capacity to the bonus.
            bonus += stat * item.getTotal() / (capacity * 1);
        }

        int satisfied;
        // satisfied is clamped at 0, and happiness is capped at 100 and is 0 for an empty
        // population.
        if((satisfied = total - (total - served) * (100 - this.scoreOf((byte)6) + ((int[])this.slots[7])[3]) / 100) < 0) {
            satisfied = 0;
        }

        int happiness;
        if(total > 0) {
            int value;
            if(100 < (value = satisfied * 100 / total + bonus / 2)) {
                value = 100;
            }

            happiness = value;
        } else {
            happiness = 0;
        }

        this.applyPercent((byte)9, happiness);

        // The four adjustments in slots[7] are zeroed so they affect only this one call.
        for(int i = 0; i < 4; ++i) {
            ((int[])this.slots[7])[i] = 0;
        }

    }

    private int currentValue() {
        // Returns state when ready or without a target; otherwise returns the height of the widget
        // in slots[1].
        return this.isReady2() || !this.hasTarget2()?this.state:((Widget)this.slots[1]).height;
    }

    private boolean isTypeTwo() {
        // Only the low byte counts, so a height of 258 also gives true.
        return 2 == (byte)this.height;
    }

    private int readRecord(Attribute la) {
        // Measures the whole text up to its first 0.
        return this.measureText(la, 0, stringLength(la.chars), true);
    }

    private void updateTabs() {
        // Only the tab whose index equals count is flagged; a count outside 0 to 2 leaves all
        // three tabs unflagged.
        for(int i = 0; i < 3; ++i) {
            ((Widget[])this.slots[17])[i].factorB(i == this.count);
        }

    }

    private void resetIfNeeded(boolean p1) {
        // Non-root widgets are left untouched.
        if(this.isRoot()) {
            this.relayout();
            this.updateView(p1);
        }

    }

    private boolean isBelowLimit() {
        // True when the right edge of the first child fits within the width of slots[7].
        return ((Widget)this.slots[7]).childAt(0).getRight() <= ((Widget)this.slots[7]).width;
    }

    private void releaseTarget() {
        // The child is removed from this widget before it is destroyed, and the reference is
        // cleared last.
        if((Widget)this.slots[9] != null) {
            this.removeChild3((Widget)this.slots[9]);
            ((Widget)this.slots[9]).destroy();
            this.slots[9] = null;
        }

    }

    private void setEnabled(int val) {
        // Any nonzero value activates the widget, while only the low byte reaches the mode byte,
        // so 256 activates it with mode 0.
        this.setActive2(val != 0);
        ((Widget)this.slots[0]).setModeByte((byte)val);
    }
}
