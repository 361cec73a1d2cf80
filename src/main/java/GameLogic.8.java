public final class GameLogic {

    /**
     * Reads one value from the stream held by the given actor. A leading 0 means an inline value of
     * the given (or streamed) kind follows and is remembered in the actor's value table, 1 means null,
     * and any other number is a back-reference into the value tables, offset by 2.
     */
    public static Object readValue(byte b, boolean flag, boolean flag1, Actor actor) {
        // The prefix read here picks the branch: 0 reads an inline value, 1 yields null, and 2 or
        // more is a table index plus 2.
        short short0 = getYValue(actor);
        Object obj;
        if (short0 == 0) {
            byte byte0 = b;
            if (flag) {
                byte0 = readByte(actor);
            }
            // The table slot is reserved before the value is read. Nested reads in cases 5 and 8
            // therefore take later slots, and the outer value keeps the lower index.
            int i = actor.counters[2];
            actor.counters[2] = i + 1;
            Object[] values = (Object[]) actor.slots[4];
            Object value;
            switch (byte0) {
            case -4:
                value = new Short(getYValue(actor));
                break;

            case -3:
                value = new Byte(readByte(actor));
                break;

            case -2:
                value = new Boolean(CityLogic.readBoolean(actor));
                break;

            case 1: {
                Actor actor1 = new Actor(86);
                value = actor1;
                CityLogic.readState(actor, actor1);
                break;
            }

            case 2: {
                ImageData imagedata = new ImageData(0);
                value = imagedata;
                if (imagedata.format != 0) {
                    loadSprite(actor, imagedata);
                    break;
                }
                writeImageData(actor, imagedata);
                break;
            }

            case 3:
                // The length is the streamed count times 3, plus 4. A count of 10 reads 34 bytes.
                value = readBytes(getYValue(actor) * 3 + 4, actor);
                break;

            case 4: {
                Segment segment = new Segment(3);
                value = segment;
                CityLogic.loadSegment(actor, segment);
                break;
            }

            case 5: {
                Palette palette = new Palette();
                value = palette;
                // Each nested value carries its own prefix, so a colour list or sprite can itself
                // be null or a back-reference.
                palette.frames = (short[]) readValue((byte) 6, false, false, actor);
                // With the flag set, the kind comes from the stream, so the -21 passed here is
                // never used.
                palette.sprite = (Sprite) readValue((byte) -21, true, false, actor);
                break;
            }

            case 6:
                // The streamed count is multiplied by 8. A count of 5 reads 40 shorts.
                value = CityLogic.readShorts(getYValue(actor) << 3, actor);
                break;

            case 7: {
                Path path = new Path(1);
                value = path;
                if (path.kind != 2) {
                    CityLogic.setMimeType(actor, path);
                    break;
                }
                loadPointers(actor, path);
                break;
            }

            case 8: {
                Actor actor1 = new Actor(164);
                value = actor1;
                short[] shorts = (short[]) readValue((byte) 6, false, false, actor);
                actor1.slots[2] = shorts;
                // The int is read only to move past it; its value is not kept.
                readInt(actor);
                byte abyte0[] = (byte[]) actor1.slots[0];
                abyte0[15] = readByte(actor);
                abyte0[16] = readByte(actor);
                abyte0[0] = readByte(actor);
                // The byte read into abyte0[0] controls how many header bytes follow. Above 3 adds
                // entries 1 to 8, above 4 adds 9 to 12, and above 5 adds 13 and 14.
                if (abyte0[0] > 3) {
                    abyte0[1] = readByte(actor);
                    abyte0[2] = readByte(actor);
                    abyte0[3] = readByte(actor);
                    abyte0[4] = readByte(actor);
                    abyte0[5] = readByte(actor);
                    abyte0[6] = readByte(actor);
                    abyte0[7] = readByte(actor);
                    abyte0[8] = readByte(actor);
                }
                if (abyte0[0] > 4) {
                    abyte0[9] = readByte(actor);
                    abyte0[10] = readByte(actor);
                    abyte0[11] = readByte(actor);
                    abyte0[12] = readByte(actor);
                }
                if (abyte0[0] > 5) {
                    abyte0[13] = readByte(actor);
                    abyte0[14] = readByte(actor);
                }
                if (abyte0[0] > 3) {
                    actor1.flagOne = getYValue(actor);
                    // The array is sized from the streamed count before any element is read. Each
                    // element is read as kind -89.
                    actor1.slots[1] = new Actor[actor1.flagOne];
                    for (int j = 0; j < actor1.flagOne; j++) {
                        ((Actor[]) actor1.slots[1])[j] = (Actor) readValue((byte) -89, false, false, actor);
                    }
                    break;
                }
                // Older versions carry no extended header; derive the missing entries.
                int l = abyte0[15] >> 2;
                // With abyte0[15] = 20 and abyte0[16] = 3, l is 5, entry 5 becomes -5, entry 6
                // becomes 15 and entry 4 becomes 12. The shift is arithmetic, so a negative byte
                // rounds down.
                abyte0[5] = (byte) -l;
                abyte0[6] = (byte) (abyte0[15] - l);
                abyte0[4] = (byte) (abyte0[6] - abyte0[16]);
                break;
            }

            case 9: {
                Segment segment = new Segment(4);
                value = segment;
                CityLogic.loadSegment(actor, segment);
                break;
            }

            case 10:
                // The byte count comes from a full int rather than a short.
                value = readBytes(readInt(actor), actor);
                break;

            case 11: {
                Actor actor1 = new Actor(37);
                value = actor1;
                CityLogic.readState(actor, actor1);
                break;
            }

            case 12: {
                Actor actor1 = new Actor(54);
                value = actor1;
                CityLogic.readState(actor, actor1);
                break;
            }

            case 13: {
                Actor actor1 = new Actor(167);
                value = actor1;
                CityLogic.readState(actor, actor1);
                break;
            }

            case 14: {
                Actor actor1 = new Actor(61);
                value = actor1;
                CityLogic.readState(actor, actor1);
                break;
            }

            case 15: {
                Actor actor1 = new Actor(128);
                value = actor1;
                CityLogic.readState(actor, actor1);
                break;
            }

            case 16: {
                Actor actor1 = new Actor(60);
                value = actor1;
                CityLogic.readState(actor, actor1);
                break;
            }

            case 17: {
                Actor actor1 = new Actor(71);
                value = actor1;
                CityLogic.readState(actor, actor1);
                break;
            }

            case 18: {
                Actor actor1 = new Actor(52);
                value = actor1;
                CityLogic.readState(actor, actor1);
                break;
            }

            case 19: {
                Actor actor1 = new Actor(182);
                value = actor1;
                CityLogic.readState(actor, actor1);
                break;
            }

            case 20:
                value = CityLogic.readShorts(getYValue(actor), actor);
                break;

            case 21: {
                ImageData imagedata1 = new ImageData(1);
                value = imagedata1;
                if (imagedata1.format != 0) {
                    loadSprite(actor, imagedata1);
                    break;
                }
                writeImageData(actor, imagedata1);
                break;
            }

            case 22:
                value = new Integer(readInt(actor));
                break;

            case 23: {
                Path path1 = new Path(2);
                value = path1;
                if (path1.kind != 2) {
                    CityLogic.setMimeType(actor, path1);
                    break;
                }
                loadPointers(actor, path1);
                break;
            }

            default:
                value = null;
                break;
            }
            // The value is stored only after every nested read has finished. An unknown kind still
            // uses up a slot and stores null, so later indices do not shift.
            values[i] = value;
            obj = value;
        } else if (short0 == 1) {
            obj = null;
        } else {
            // Indices run through the tables in actor.slots[2] first, then the actor's own table.
            // For example, index 5 becomes 3; if the first table has 2 entries, 1 remains, and a
            // second table with 4 entries returns its entry 1.
            short0 -= 2;
            int count = actor.counters[5];
            for (int i = 0; i < count; i++) {
                Actor table = ((Actor[]) actor.slots[2])[i];
                // A null table is skipped and consumes no indices.
                if (table != null) {
                    if (short0 < table.counters[3]) {
                        return ((Object[]) table.slots[3])[short0];
                    }
                    short0 -= table.counters[3];
                }
            }
            // An index beyond every table yields null rather than throwing.
            if (short0 < actor.counters[4]) {
                obj = ((Object[]) actor.slots[4])[short0];
            } else {
                obj = null;
            }
        }
        return obj;
    }

    /**
     * Runs the per-type step for a node, with actor as the source. Most types start with
     * cloneState; type 124 only stores the source in slots[0].
     */
    public static void visitNode(Actor actor, Actor actor1) {
        switch (actor1.type) {
        case 0:
        case 74:
            CityLogic.cloneState(actor, actor1);
            CityLogic.processTurn(actor1);
            CityLogic.linkNodes((Actor) actor1.slots[21], (Actor) actor1.slots[19]);
            return;

        case 10:
        case 23:
            CityLogic.cloneState(actor, actor1);
            CityLogic.processTurn(actor1);
            return;

        case 15:
            CityLogic.cloneState(actor, actor1);
            // The type is tested again after cloneState. Links are reset only if it still reads
            // 15.
            if (actor1.type != 15) {
                activateIfIdle(actor1);
                return;
            }
            CityLogic.resetLinks(actor1);
            return;

        case 95:
            updateChain(actor, actor1);
            return;

        case 97: {
            CityLogic.setRef8((Actor) actor1.slots[34], (Actor) actor1.slots[10]);
            CityLogic.setRef8((Actor) actor1.slots[37], (Actor) actor1.slots[11]);
            CityLogic.cloneState(actor, actor1);
            actor1.slots[31] = new Actor((Actor) getObject(61, (Actor) ((Actor) actor1.slots[7]).slots[0]), 114);
            CityLogic.refreshBounds(false, (Actor) actor1.slots[25]);
            Actor actor10 = (Actor) ((Actor) actor1.slots[26]).slots[1];
            Actor actor13 = ((Actor[]) actor10.slots[2])[0];
            Actor actor22 = (Actor) actor1.slots[35];
            CityLogic.relinkNode(actor22, actor13);
            CityLogic.relinkNode(actor22, ((Actor[]) actor10.slots[2])[1]);
            for (int k = 0; k < 4; k++) {
                ((Actor[]) actor1.slots[12])[k] = new Actor(((Actor[]) actor1.slots[38])[k], (Palette) actor1.slots[9], 76);
                ((Actor[]) actor1.slots[12])[k].initChild();
            }
            return;
        }

        case 101: {
            ((Actor) actor1.slots[10]).flags[9] = 16;
            int j2 = (CityLogic.getWidth((Actor) actor1.slots[10]) - CityLogic.getWidth(((Actor[]) actor1.slots[19])[1])) / 2;
            CityLogic.refreshBounds(true, (Actor) actor1.slots[15]);
            // Rows start 12 units past the right edge of slots[15]; the +1 moves past the last
            // occupied unit.
            int l2 = CityLogic.getEndY((Actor) actor1.slots[15]) + 1 + 12;
            for (int k = 0; k < actor1.counters[2]; k++) {
                ((Actor[]) actor1.slots[14])[k] = new Actor(((Actor[]) actor1.slots[19])[k], (Palette) actor1.slots[13], 76);
                CityLogic.setPosition((short) j2, (short) l2, ((Actor[]) actor1.slots[19])[k]);
                CityLogic.refreshBounds(true, ((Actor[]) actor1.slots[19])[k]);
                ((Actor[]) actor1.slots[14])[k].initChild();
                // Each label in slots[17] sits 4 units past its row in slots[19].
                CityLogic.setPosition((short) 0, (short) (CityLogic.getEndY(((Actor[]) actor1.slots[19])[k]) + 1 + 4), ((Actor[]) actor1.slots[17])[k]);
                CityLogic.refreshBounds(true, ((Actor[]) actor1.slots[17])[k]);
                // The next row starts 12 units past the previous label. If slots[15] ends at 40,
                // the first row goes at 53; if its label ends at 90, the next row goes at 103.
                l2 = CityLogic.getEndY(((Actor[]) actor1.slots[17])[k]) + 1 + 12;
            }

            // This works out to 16 units past the last label's right edge, or 4 more than a row
            // gap. A last label ending at 90 places slots[16] at 107.
            CityLogic.setPosition((short) 0, (short) (l2 - 12 + (12 + 4)), (Actor) actor1.slots[16]);
            CityLogic.refreshBounds(true, (Actor) actor1.slots[16]);
            if (actor1.type != 101) CityLogic.layoutButtons(actor1);
            else updateSlot(actor1);
            CityLogic.connectTriple((Actor) actor1.slots[18], (Actor) actor1.slots[10], (Actor) actor1.slots[9]);
            updateChain(actor, actor1);
            return;
        }

        case 124:
            actor1.slots[0] = actor;
            return;

        case 134: {
            if (actor1.type != 101) CityLogic.layoutButtons(actor1);
            else updateSlot(actor1);
            Actor actor3 = (Actor) actor1.slots[9];
            CityLogic.connectTriple(((Actor) actor1.slots[13]).getParent(), (Actor) actor1.slots[10], actor3);
            updateChain(actor, actor1);
            return;
        }

        case 169: {
            CityLogic.setRef8((Actor) actor1.slots[24], (Actor) actor1.slots[15]);
            if ((Segment[]) actor1.slots[16] != null) {
                for (int i1 = 0; i1 < 3; i1++) ((Segment[]) actor1.slots[16])[i1] = null;

                actor1.slots[16] = null;
            }
            // The array always ends with three segments: one per facing 0 and 1, then entry 10 of
            // the slots[7] table.
            actor1.slots[16] = new Segment[3];
            Actor actor4 = CityLogic.getCurrentPlayer();
            Unit unit = GameLogic.getCurrentUnit();
            // The facing is switched before each lookup, so getObject sees the unit for that
            // facing.
            for (int k = 0; k < 2; k++) {
                CityLogic.setFacing((byte) k, actor4);
                Actor actor25 = (Actor) ((Actor) actor1.slots[17]).slots[0];
                Segment segment = (Segment) getObject(getUnitCode(unit) + 1, actor25);
                ((Segment[]) actor1.slots[16])[k] = new Segment(segment, 3);
            }

            Segment segment1 = (Segment) getObject(10, (Actor) ((Actor) actor1.slots[7]).slots[0]);
            ((Segment[]) actor1.slots[16])[2] = new Segment(segment1, 3);
            ((Actor) actor1.slots[13]).initChild();
            Actor actor26 = (Actor) actor1.slots[19];
            CityLogic.fillSegments((Segment[]) actor1.slots[16], 3, actor26, -59, (Actor) actor1.slots[13]);
            for (int l = 0; l < 2; l++) {
                CityLogic.setFacing((byte) l, actor4);
                // A child is flagged only when the budget is positive and the linked counter is
                // still below it.
                boolean flag2 = CityLogic.getLinkedC(CityLogic.getCurrentPlayer()).counters[0] < CityLogic.getUnitBudget(unit) && CityLogic.getUnitBudget(unit) > 0;
                if (flag2) CityLogic.setFlag10((byte) 0, CityLogic.getChildAt(l, actor26));
            }

            CityLogic.setWith(0, false, actor26);
            // Facing 0 is restored before cloneState and processTurn, so both run with the first
            // facing.
            CityLogic.setFacing((byte) 0, actor4);
            CityLogic.cloneState(actor, actor1);
            CityLogic.processTurn(actor1);
            return;
        }

        case 179:
            CityLogic.cloneState(actor, actor1);
            CityLogic.processTurn(actor1);
            CityLogic.linkNodes((Actor) actor1.slots[21], (Actor) actor1.slots[19]);
            ((Actor) actor1.slots[22]).flags[3] = 1;
            ((Actor) actor1.slots[21]).flags[3] = 1;
            actor1.counters[11] = 1500;
            CityLogic.registerItem(actor1);
            return;

        default:
            CityLogic.cloneState(actor, actor1);
            return;
        }
    }

    /**
     * Writes the node's fields into actor's stream in a fixed order per type. Reordering any call
     * changes the record layout.
     */
    public static void writeNode(Actor actor, Actor actor1) {
        switch (actor1.type) {
        case 171:
            appendByte((byte) actor1.state, actor);
            appendByte((byte) actor1.flagOne, actor);
            return;

        case 181:
            writeShort((short) actor1.counters[1], actor);
            appendByte((byte) actor1.counters[2], actor);
            writeInt(actor1.counters[0], actor);
            // A missing marker is written as 0, so the byte is always present.
            if ((Marker) actor1.slots[3] != null) appendByte(mapEventToKey((Marker) actor1.slots[3]), actor);
            else appendByte((byte) 0, actor);
            appendByte((byte) actor1.flags[0], actor);
            CityLogic.writeGroup(actor, (Group) actor1.slots[1]);
            CityLogic.writeGroup(actor, (Group) actor1.slots[2]);
            // Nested nodes are written recursively, each in its own type's layout.
            writeNode(actor, (Actor) actor1.slots[0]);
            writeNode(actor, (Actor) actor1.slots[4]);
            appendByte((byte) actor1.counters[3], actor);
            return;

        case 73:
            writeShort((short) actor1.counters[0], actor);
            return;

        case 78:
            // Flags are cleared before any field is written.
            CityLogic.loadCityStats(actor1);
            for (int j = 0; j < 3; j++) writeInt(((int[]) actor1.slots[0])[j], actor);

            writeShort((short) actor1.counters[0], actor);
            writeInt(actor1.counters[4], actor);
            writeInt(actor1.counters[3], actor);
            appendByte((byte) actor1.counters[1], actor);
            writeShort((short) actor1.counters[2], actor);
            setFlag(true, actor);
            return;

        case 72:
            appendByte((byte) actor1.counters[0], actor);
            return;

        case 149: {
            // Besides actor, this type writes to the nodes at positions 0, 1 and 2 of the root's
            // slots[10] list. Each of these is finished with setFlag(true).
            Actor actor2 = takeFirstChild(2, (Actor[]) ((Actor) getRootNode().slots[10]).slots[3]);
            writeNode(actor2, (Actor) actor1.slots[5]);
            setFlag(true, actor2);
            if ((Actor) actor1.slots[1] != null) {
                Actor actor11 = (Actor) actor1.slots[1];
                if (isThreeState(CityLogic.getLinkedC5(CityLogic.getCurrentPlayer()))) addChild(actor11);
                else {
                    Actor actor23 = takeFirstChild(0, (Actor[]) ((Actor) getRootNode().slots[10]).slots[3]);
                    writeEntries(actor23, true, (Actor) actor11.slots[2]);
                    setFlag(true, actor23);
                }
                Actor actor24 = takeFirstChild(1, (Actor[]) ((Actor) getRootNode().slots[10]).slots[3]);
                for (int k = 0; k < 3; k++) writeEntries(actor24, false, ((Actor[]) actor11.slots[3])[k]);

                setFlag(true, actor24);
            }
            writeNode(actor, (Actor) actor1.slots[3]);
            setFlag(true, actor);
            return;
        }

        case 33: {
            // The node is moved to position 0 before its bytes are written.
            seekTo(0, actor1);
            int i;
            if (CityLogic.hasR(actor1)) i = 1;
            else i = 0;
            writeInt(i, actor);
            CityLogic.writeBytes((byte[]) actor1.slots[0], getLength(actor1), actor);
            // flagOne is reset only after the bytes are written.
            actor1.flagOne = 0;
            return;
        }

        case 35:
            for (int i = 0; i < 9; i++) CityLogic.setMode(((boolean[]) actor1.slots[0])[i], actor);

            appendByte((byte) actor1.state, actor);
            return;

        case 152:
            // Twelve fixed pairs are written, 24 ints in all.
            for (int i1 = 0; i1 < 12; i1++) {
                int ai[] = ((int[][]) actor1.slots[3])[i1];
                writeInt(ai[0], actor);
                writeInt(ai[1], actor);
            }
            return;

        case 56: {
            // The leading mode tells which of the two layouts follows. A present child gives two
            // bytes plus its record; an absent one gives the bytes 0, 2, 0, 0.
            boolean flag = (Actor) actor1.slots[2] != null;
            CityLogic.setMode(flag, actor);
            if (flag) {
                byte byte0 = (byte) ((Actor) actor1.slots[2]).flagOne;
                appendByte((byte) ((Actor) actor1.slots[2]).counters[1], actor);
                appendByte(byte0, actor);
                writeNode(actor, (Actor) actor1.slots[2]);
            } else {
                appendByte((byte) 0, actor);
                appendByte((byte) 2, actor);
                for (int j = 0; j < 2; j++) appendByte((byte) 0, actor);
            }
            // The two flag arrays are interleaved entry by entry, not written one after the other.
            for (int k = 0; k < 9; k++) {
                CityLogic.setMode(((boolean[]) actor1.slots[0])[k], actor);
                CityLogic.setMode(((boolean[]) actor1.slots[1])[k], actor);
            }

            CityLogic.setMode(actor1.flagOne != 0, actor);
            return;
        }

        default: {
            int count = actor1.counters[0];
            // The count byte is taken from counters[0], not from the number of entries actually
            // written.
            appendByte((byte) count, actor);
            int written = 0;
            // At most 27 slots are scanned, and scanning stops once count entries are written. If
            // more than 24 are written, no padding is added and the record is longer than 24
            // triples.
            for (int k = 0; k < 27 && written < count; k++) {
                int entry = ((int[]) actor1.slots[0])[k];
                // Only entries with bit 24 set are written.
                if ((entry & 0x1000000) != 0) {
                    // The three bytes are bits 16 to 23, bits 8 to 15 minus 3, and bits 0 to 7
                    // minus 1. Entry 0x01050A04 writes 5, 7, 3.
                    appendByte((byte) CityLogic.extractBits(entry, 0xff0000, 16), actor);
                    appendByte((byte) (-3 + CityLogic.extractBits(entry, 65280, 8)), actor);
                    appendByte((byte) (CityLogic.extractBits(entry, 255, 0) - 1), actor);
                    written++;
                }
            }
            // Pad the remaining entries with zeros up to 24.
            for (int k = written; k < 24; k++) {
                for (int l = 0; l < 3; l++) appendByte((byte) 0, actor);
            }
            return;
        }
        }
    }
}
