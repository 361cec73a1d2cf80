import java.util.Vector;

/** Per-object loading, timing and update routines of the city simulation. */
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
    public static simcitymetropolis mainGame;
    public static Actor cursor;
    public static int counter;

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
            self.counters[7] = getMarkerD(r);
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
                self.counters[7] = getMarkerD(r);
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
                    GameLogic.updateEffects(r.owner);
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
                    GameLogic.updateEffects(GameLogic.getCurrentState());
                    if (!GameLogic.tryMove(r)) {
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
                            CityLogic.invalidate(r.owner);
                            svcView = r.owner;
                            Actor dict = getRoot(GameLogic.getCurrentState());
                            int total = 0;
                            Actor cut = GameLogic.iterate((Actor) dict.slots[2]);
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
                            CityLogic.invalidate(getCurrentPlayer());
                            if ((byte) r.owner.flags[0] == -1) {
                                GameLogic.tryMove(r);
                            }
                            if (r.owner.state == 0) {
                                setActive(true, r.owner);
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
            readHeader(src, self);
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
            readHeader(src, self);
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
            readHeader(src, self);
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
            self.slots[0] = (byte[]) a64;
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

}
