import javax.microedition.media.PlayerListener;

public class Actor
implements PlayerListener {
    public Object[] slots;
    public int[] counters;
    public short flagOne;
    public short state;
    public short type;
    public short[] flags;

    public void processState() {
        switch (this.type) {
            case 5: {
                if (this.slots[1] != null) {
                    return;
                }
                // slots[1] stays non-null after the first build, so later calls for type 5 return
                // at once and never rebuild the panel.
                this.slots[1] = new Actor((Actor)this.slots[8], this.state != 0, this.flagOne != 0);
                Actor lc = (Actor)this.slots[1];
                Palette lq = (Palette)this.slots[0];
                Actor[] arrlc = (Actor[])lc.slots[2];
                Actor[] arrlc2 = (Actor[])lc.slots[0];
                Actor lc6 = (Actor)lc.slots[1];
                // Only the first two children take a flag, from lc.state and lc.flagOne. The third
                // is left as constructed.
                Actor lc2 = new Actor(37);
                GameLogic.setFlag(lc.state != 0, lc2);
                arrlc[0] = lc2;
                Actor lc3 = new Actor(37);
                GameLogic.setFlag(lc.flagOne != 0, lc3);
                arrlc[1] = lc3;
                Actor lc4 = new Actor(37);
                arrlc[2] = lc4;
                // Runs after all three children are in arrlc and before the wrappers that
                // reference them are created.
                GameLogic.layoutPanel(lc);
                arrlc2[0] = new Actor(lc2, lq, 30);
                arrlc2[1] = new Actor(lc3, lq, 17);
                arrlc2[2] = new Actor(lc4, lq, 122);
                int n4 = 0;
                // Each wrapper is processed before its child is linked under lc6 and moved to the
                // front, in index order 0, 1, 2.
                while (n4 < 3) {
                    arrlc2[n4].processState();
                    Actor lc5 = arrlc[n4];
                    CityLogic.setParent(lc6, lc5);
                    CityLogic.moveToFront(lc5);
                    ++n4;
                }
                GameLogic.resetPanels(this);
                return;
            }
            case 27: 
            case 75: 
            case 143: {
                GameLogic.updateAll(this);
                return;
            }
            case 6: {
                Actor lc = CityLogic.getLinkedC(CityLogic.getCurrentPlayer());
                GameLogic.deactivateIfActive((Actor)this.slots[8]);
                this.flags[0] = 0;
                GameLogic.updateAll(this);
                Actor lc8 = (Actor)this.slots[10];
                lc8.processState();
                CityLogic.setParent((Actor)this.slots[1], lc8);
                CityLogic.moveToFront(lc8);
                GameLogic.updateCursor(true, true, CityLogic.hasPower(lc), this);
                CityLogic.setDirection((byte)5, CityLogic.getOwnerLink((Actor)((Actor)this.slots[9]).slots[4]));
                ((Actor)this.slots[8]).start();
                Actor lc9 = CityLogic.getLinkedC5(CityLogic.getCurrentPlayer());
                if ((Actor)lc9.slots[2] != null) {
                    CityLogic.setChildFlag(true, this);
                } else {
                    Actor lc10 = (Actor)this.slots[8];
                    if (lc10.type != 15) {
                        GameLogic.activateIfIdle(lc10);
                    } else {
                        CityLogic.resetLink(lc10);
                    }
                }
                Actor lc11 = CityLogic.getActiveView();
                // 10 marks "no value": flags[1] is overwritten only when the active view reports
                // something other than 10.
                byte b = CityLogic.isActive(lc11) ? (byte)lc11.flagOne : 10;
                if (b != 10) {
                    this.flags[1] = b;
                }
                CityLogic.registerItem(lc8);
                if (!GameLogic.isTypeSupported(lc)) {
                    GameLogic.initSettings(this);
                }
                if (GameLogic.isFlagSet(lc)) {
                    GameLogic.setHighlighted(true, (Actor)this.slots[8]);
                }
                // Resets the two counter pairs: counters 7 and 9 go to 0, and counters 8 and 10 go
                // to -1.
                int[] arrn = this.counters;
                this.counters[10] = -1;
                arrn[9] = 0;
                int[] arrn2 = this.counters;
                this.counters[8] = -1;
                arrn2[7] = 0;
                CityLogic.updateIcons(this);
                return;
            }
            case 13: {
                CityLogic.flushBuffer(this);
                Actor lc = (Actor)this.slots[0];
                // Removes the entry with key -30 only when slots[0] is of kind 13. A negative
                // index from findItem means there is no such entry, and nothing is removed.
                if (lc != null && CityLogic.getKind(lc) == 13) {
                    int n = GameLogic.findSlotIndex((Actor)this.slots[8], -30);
                    if (n >= 0) {
                        GameLogic.removeItem((Actor)this.slots[8], n);
                    }
                }
                // These three lookups take keys 12+n, 16+n and 20+n, so the key ranges stay apart
                // only while n4 is at most 4. For example, with n4 = 4 the first range is 12 to 15
                // and the second starts at 16.
                Actor lc1 = (Actor)((Actor)GameLogic.getRootNode().slots[10]).slots[2];
                Actor lc2 = (Actor)GameLogic.getObject(5, (Actor)this.slots[4]);
                int n2 = GameLogic.isOptionOn() ? 1 : 0;
                GameLogic.layoutItems(lc2, n2);
                GameLogic.layoutItems((Actor)GameLogic.getObject(6, (Actor)this.slots[4]), (int)(byte)lc1.state);
                CityLogic.layoutRow((Actor)this.slots[8], 0, this.counters[6]);
                Actor lc3 = (Actor)this.slots[10];
                GameLogic.containsNode(CityLogic.getAncestor(0, (Actor)this.slots[8]), lc3);
                Actor lc4 = CityLogic.getChildAt(((Actor)this.slots[8]).counters[2], (Actor)this.slots[8]);
                Actor lc5 = (Actor)this.slots[6];
                // Enabled only when the low byte of flags[4] is -1, so a stored 255 also enables
                // it.
                lc5.setEnabled((byte)lc4.flags[4] == -1);
                return;
            }
            case 18: {
                ((Actor)this.slots[5]).processState();
                Actor lc = (Actor)this.slots[8];
                GameLogic.visitNode((Actor)CityLogic.getCurrentPlayer().slots[4], lc);
                GameLogic.setParentLink((Actor)this.slots[12], (Actor)this.slots[8]);
                GameLogic.setParentLink((Actor)this.slots[12], (Actor)this.slots[6]);
                ((Cell)this.slots[9]).parent = (Actor)this.slots[12];
                if (CityLogic.isValid(GameLogic.getHeadNode())) {
                    CityLogic.refreshRecord(CityLogic.getCurrentPlayer());
                }
                CityLogic.registerItem(this);
                return;
            }
            case 20: 
            case 166: {
                CityLogic.flushBuffer(this);
                return;
            }
            case 28: {
                GameLogic.updateSidebar(this);
                return;
            }
            case 63: {
                CityLogic.flushBuffer(this);
                CityLogic.arrangeChildren((Actor)this.slots[8]);
                CityLogic.setParent((Actor)this.slots[13], (Actor)this.slots[12]);
                Actor lc = CityLogic.getLinkedC5(CityLogic.getCurrentPlayer());
                GameLogic.setItemCount(lc.counters[0], this);
                return;
            }
            case 67: {
                GameLogic.selectItem(GameLogic.getHeadNode().counters[0], this);
                GameLogic.setHighlighted(true, this);
                int n = 0;
                // Clears entries 0 to 4.
                while (n < 5) {
                    GameLogic.clearEntry((Actor[])this.slots[8], n, 0);
                    ++n;
                }
                int n2 = 6;
                // Passes n2 - 1, so this loop clears entries 5 to 7.
                while (n2 < 9) {
                    GameLogic.clearEntry((Actor[])this.slots[8], n2 - 1, 0);
                    ++n2;
                }
                CityLogic.setPage(0, this);
                CityLogic.setSelection(0, this);
                GameLogic.buildEntries(this);
                int n3 = 0;
                // slots[7] and slots[15] must each hold at least 10 actors.
                while (n3 < 10) {
                    ((Actor[])this.slots[7])[n3] = new Actor(((Actor[])this.slots[15])[n3], (Palette)this.slots[5], 76);
                    ((Actor[])this.slots[7])[n3].processState();
                    ++n3;
                }
                // slots[6] wraps the parent of slots[11], not slots[11] itself.
                Actor lc = ((Actor)this.slots[11]).getParent();
                this.slots[13] = lc;
                this.slots[6] = new Actor((Actor)this.slots[13], (Palette)this.slots[5], 76);
                ((Actor)this.slots[6]).processState();
                return;
            }
            case 103: {
                GameLogic.updateAll(this);
                ((Actor)this.slots[13]).processState();
                CityLogic.setParent((Actor)this.slots[7], (Actor)this.slots[13]);
                Actor lc = (Actor)GameLogic.getObject(12, (Actor)this.slots[4]);
                Actor lc12 = (Actor)this.slots[13];
                Actor lc13 = (Actor)lc12.slots[1];
                // Puts lc12 at the head of lc's chain: its slots[0] takes the old head and
                // lc.slots[0] points to it. When the chain was empty, lc13.slots[2] also points to
                // lc12. This is skipped when lc12 is lc itself or when lc13.slots[2] equals
                // lc13.slots[3].
                if ((Actor)lc13.slots[2] != (Actor)lc13.slots[3] && lc12 != lc) {
                    GameLogic.unlinkNode(lc12, lc13);
                    Actor lc14 = (Actor)lc.slots[0];
                    if (lc14 == null) {
                        lc13.slots[2] = lc12;
                    }
                    lc12.slots[0] = lc14;
                    lc.slots[0] = lc12;
                }
                CityLogic.invalidate(lc12);
                // Set after the chain update and before the two text and toggle pairs below.
                this.state = 1;
                GameLogic.setData((Segment)GameLogic.getObject(32, (Actor)this.slots[4]), (Actor)this.slots[6]);
                GameLogic.setToggle(-45, (Actor)this.slots[6]);
                GameLogic.setData((Segment)GameLogic.getObject(29, (Actor)this.slots[4]), (Actor)this.slots[5]);
                GameLogic.setToggle(-45, (Actor)this.slots[5]);
                return;
            }
            case 107: {
                Actor lc = null;
                CityLogic.flushBuffer(this);
                this.flags[0] = 0;
                Actor lc15 = (Actor)this.slots[4];
                int n4 = (Integer)GameLogic.getObject(9, lc15);
                this.slots[10] = new Actor[n4];
                this.counters[7] = n4;
                Segment la = new Segment(3);
                int n5 = 0;
                while (n5 < n4) {
                    Segment la2 = (Segment)GameLogic.getObject(12 + n5, lc15);
                    Segment la3 = (Segment)GameLogic.getObject(16 + n5, lc15);
                    Segment la4 = (Segment)GameLogic.getObject(20 + n5, lc15);
                    Actor lc16 = (Actor)GameLogic.getObject(25 + n5, lc15);
                    Sprite lf = (Sprite)lc16.slots[2];
                    ((Actor[])this.slots[10])[n5] = new Actor(la2, la, la4, la, la3, lf, 130);
                    ++n5;
                }
                Actor lc17 = (Actor)GameLogic.getRootNode().slots[10];
                Actor lc18 = (Actor)lc17.slots[13];
                Segment[] arr_la = (Segment[])lc18.slots[1];
                int n7 = lc18.counters[2];
                Actor[] arrlc = new Actor[this.counters[7]];
                int n8 = 0;
                int n9 = 0;
                // Keeps only the entries that findMatching returns, packed in the order of arr_la.
                // n8 ends as the number kept.
                while (n9 < n7) {
                    Actor lc2 = GameLogic.findMatching((Actor[])this.slots[10], this.counters[7], arr_la[n9], this);
                    if (lc2 != null) {
                        int n10 = n8;
                        n8 = n10 + 1;
                        arrlc[n10] = lc2;
                    }
                    ++n9;
                }
                int n11 = 0;
                while (n11 < this.counters[7]) {
                    if (GameLogic.findMatching(arrlc, this.counters[7], (Segment)((Actor[])this.slots[10])[n11].slots[1], this) == null) {
                        ((Actor[])this.slots[10])[n11] = lc;
                    }
                    ++n11;
                }
                this.slots[10] = lc;
                this.slots[10] = arrlc;
                this.counters[7] = n8;
                Actor lc19 = (Actor)this.slots[12];
                Actor[] arrlc2 = (Actor[])this.slots[10];
                int n12 = this.counters[7];
                int n13 = lc19.counters[1];
                // Loops over the larger of the new and old row counts. Rows below n12 get a
                // sprite, and the remaining old rows are removed.
                int n14 = n12 > n13 ? n12 : n13;
                int n16 = 0;
                int n17 = 0;
                // fill the rows that have a match, drop the rows left over
                while (n16 < n14) {
                    if (n16 < n12) {
                        Actor lc20 = CityLogic.getChildAt(n16, lc19);
                        Actor lc21 = CityLogic.getAncestor(0, lc20);
                        lc21.slots[2] = (Sprite)arrlc2[n16].slots[0];
                        // Calls findHit only when a sprite was assigned and flags 3 and 4 are both
                        // zero.
                        if ((Sprite)lc21.slots[2] != null && lc21.flags[3] == 0 && lc21.flags[4] == 0) {
                            CityLogic.findHit((int)((Sprite)lc21.slots[2]).rotation, (int)((Sprite)lc21.slots[2]).frame, lc21);
                        }
                    } else {
                        // Extra rows are removed from the end. With n13 = 5 old rows and n12 = 3
                        // matches, indices 4 and then 3 are removed, so no removal shifts a row
                        // that is still being filled.
                        GameLogic.removeItem(lc19, n13 - n17 - 1);
                        ++n17;
                    }
                    ++n16;
                }
                // Stores the new row count only after the fill and remove loop, because the loop
                // reads the old count n13.
                lc19.counters[1] = n12;
                CityLogic.layoutRow((Actor)this.slots[11], 0, 0);
                GameLogic.layoutItems(lc19, this.counters[6]);
                // setMode is called with the same arguments both before and after applyChoice.
                GameLogic.setMode(this.counters[8], true, true, (Actor)this.slots[12]);
                GameLogic.setWith(this.counters[8], this.flags[0] != 0, this);
                GameLogic.setMode(this.counters[8], true, true, (Actor)this.slots[12]);
                return;
            }
            case 108: {
                GameLogic.updateAll(this);
                if (this.counters[6] > 0) {
                    CityLogic.registerItem((Actor)this.slots[1]);
                }
                GameLogic.setOption(0, false, (Actor)((Actor)GameLogic.getRootNode().slots[10]).slots[9]);
                return;
            }
            case 32: {
                Actor lc = CityLogic.cursor;
                // The cursor's slots[2] is created on first use and reused on later calls.
                if ((Actor)lc.slots[2] == null) {
                    Actor lc22 = new Actor(165);
                    lc.slots[2] = lc22;
                }
                Actor lc23 = (Actor)lc.slots[2];
                Segment la = new Segment(CityLogic.getAppPropertyValue(CityLogic.toShortString("MG_Impl")), 3);
                new Segment(CityLogic.getAppPropertyValue(CityLogic.toShortString("MG_Impl")), 3);
                int n18 = GameLogic.lengthOfString(la.shorts);
                int n19 = 0;
                // n19 moves to the first character that is not a space or tab, and n20 to the last
                // one. With "  ab\t", n18 = 5 gives n19 = 2, n20 = 3 and a length of 2. An empty
                // or all-blank string gives a length of 0.
                int n20 = n18 - 1;
                // trim spaces and tabs from both ends
                while (n19 < n18 && (la.shorts[n19] == 32 || la.shorts[n19] == 9)) {
                    ++n19;
                }
                while (n20 > n19 && (la.shorts[n20] == 32 || la.shorts[n20] == 9)) {
                    --n20;
                }
                CityLogic.setShorts(CityLogic.substringFrom(n19, n20 - n19 + 1, la).shorts, la);
                GameLogic.toLowerCase(la);
                // Slots are tried in the order 0, 1, 3, 2 and give the results 0, 1, 2, 3. No
                // match also gives 0, the same as a match on slot 0. The value is compared after
                // trimming and lowercasing.
                int n21 = CityLogic.segmentsEqual((Segment)lc23.slots[0], la) ? 0 : (CityLogic.segmentsEqual((Segment)lc23.slots[1], la) ? 1 : (CityLogic.segmentsEqual((Segment)lc23.slots[3], la) ? 2 : (CityLogic.segmentsEqual((Segment)lc23.slots[2], la) ? 3 : 0)));
                CityLogic.refreshProducts(n21, this);
                return;
            }
            case 184: {
                GameLogic.updateSidebar(this);
                GameLogic.setData((Segment)GameLogic.getObject(15, (Actor)this.slots[4]), (Actor)this.slots[5]);
                GameLogic.setToggle(-44, (Actor)this.slots[5]);
                return;
            }
            case 145: {
                CityLogic.flushBuffer(this);
                int n22 = CityLogic.findLanguageRow(CityLogic.getSelectedTileId(), this);
                // counters[6] is written before layoutRow reads it.
                this.counters[6] = n22;
                CityLogic.layoutRow((Actor)this.slots[8], 0, this.counters[6]);
                Actor lc = (Actor)this.slots[10];
                GameLogic.containsNode(CityLogic.getAncestor(0, (Actor)this.slots[8]), lc);
                // Toggle -45 for kind 12, -44 for every other kind.
                if (CityLogic.getKind(this) == 12) {
                    GameLogic.setToggle(-45, (Actor)this.slots[5]);
                } else {
                    GameLogic.setToggle(-44, (Actor)this.slots[5]);
                }
                Actor lc26 = CityLogic.getChildAt(((Actor)this.slots[8]).counters[2], (Actor)this.slots[8]);
                GameLogic.placeSprites(GameLogic.mapKeyToCode((byte)lc26.flags[10]), this);
                return;
            }
            case 50: {
                ((Actor)this.slots[5]).processState();
                return;
            }
            case 132: {
                CityLogic.flushBuffer(this);
                CityLogic.arrangeChildren((Actor)this.slots[8]);
                Actor lc = (Actor)this.slots[4];
                Segment la = (Segment)GameLogic.getObject(this.counters[11], lc);
                GameLogic.initWithArray(la, (Actor)this.slots[9]);
                Segment la6 = (Segment)GameLogic.getObject(this.counters[8], lc);
                GameLogic.layoutColumns((Actor)this.slots[8], la6, true);
                Actor lc1 = (Actor)this.slots[9];
                GameLogic.containsNode(CityLogic.getAncestor(0, (Actor)this.slots[8]), lc1);
                GameLogic.setData((Segment)GameLogic.getObject(this.counters[10], lc), (Actor)this.slots[6]);
                GameLogic.setToggle(this.counters[9], (Actor)this.slots[6]);
                GameLogic.setData((Segment)GameLogic.getObject(this.counters[7], lc), (Actor)this.slots[5]);
                GameLogic.setToggle(this.counters[6], (Actor)this.slots[5]);
                return;
            }
            case 115: {
                this.slots[8] = new Actor(127);
                this.slots[9] = new Actor(3);
                this.slots[2] = new Actor(35);
                this.slots[16] = new Actor(78);
                this.slots[4] = new Actor(38);
                this.slots[6] = new Actor(62);
                Actor[] arrlc = new Actor[2];
                Segment la7 = new Segment(3);
                Segment la8 = new Segment(GameLogic.copyArray(CityLogic.toShortString("a"), la7), 3);
                // Both entries get slots built from arrlc while arrlc is still being filled.
                arrlc[0] = new Actor(GameLogic.copyArray(new Segment(1, 3), la8), CityLogic.createDefaultSlots(arrlc), 6, 117);
                arrlc[1] = new Actor(GameLogic.copyArray(new Segment(2, 3), la8), CityLogic.createDefaultSlots(arrlc), 6, 117);
                this.slots[3] = arrlc;
                this.slots[0] = new Actor(69);
                this.slots[17] = new Actor(14);
                this.slots[5] = new Actor((Actor)this.slots[17], 149);
                this.slots[7] = new Actor(140);
                this.slots[15] = new Actor(120);
                this.slots[14] = new Actor(53);
                this.slots[11] = new Context(1);
                Context ls = (Context)this.slots[11];
                ls.primary = (Actor)this.slots[15];
                ls.secondary = (Actor)this.slots[14];
                this.slots[12] = new Meter[7];
                Meter[] arrlv = (Meter[])this.slots[12];
                arrlv[2] = new Meter(3);
                arrlv[3] = new Meter(2);
                arrlv[4] = new Meter(1);
                // 21 entries. Each slot below is stored at its own index field, so placement does
                // not follow creation order.
                this.slots[10] = new Slot[21];
                this.slots[1] = new Actor(105);
                int[] arrn3 = new int[]{7, 8, 9, 10};
                Actor lc3 = (Actor)this.slots[1];
                lc3.slots[1] = null;
                // Holds the four values from arrn3, and counters[2] records that length of 4.
                lc3.slots[1] = new int[4];
                lc3.counters[2] = 4;
                int n23 = 0;
                while (n23 < 4) {
                    ((int[])lc3.slots[1])[n23] = arrn3[n23];
                    ++n23;
                }
                Slot lm = new Slot(2);
                GameLogic.readBuffer(0, new int[]{8, 9, 8, 9}, 4, 0, lm);
                ((Slot[])this.slots[10])[lm.id] = lm;
                Slot lm2 = new Slot(7);
                GameLogic.readBuffer(1, new int[]{11, 12, 13, 8}, 4, 0, lm2);
                ((Slot[])this.slots[10])[lm2.id] = lm2;
                Slot lm3 = new Slot(7);
                GameLogic.readBuffer(2, new int[]{10, 11, 10, 11}, 4, 0, lm3);
                ((Slot[])this.slots[10])[lm3.id] = lm3;
                Slot lm4 = new Slot(5);
                GameLogic.readBuffer(3, new int[]{15, 14, 15, 16}, 4, 2, lm4);
                ((Slot[])this.slots[10])[lm4.id] = lm4;
                Slot lm5 = new Slot(2);
                GameLogic.readBuffer(4, new int[]{13, 13, 12, 11}, 4, 3, lm5);
                ((Slot[])this.slots[10])[lm5.id] = lm5;
                Slot lm6 = new Slot(2);
                GameLogic.readBuffer(5, new int[]{11, 11, 12, 13}, 4, 3, lm6);
                ((Slot[])this.slots[10])[lm6.id] = lm6;
                Slot lm7 = new Slot(1);
                GameLogic.readBuffer(6, new int[]{16, 16, 16, 16}, 4, 0, lm7);
                ((Slot[])this.slots[10])[lm7.id] = lm7;
                Slot lm8 = new Slot(1);
                GameLogic.readBuffer(8, new int[]{15, 14, 15, 8}, 4, 0, lm8);
                ((Slot[])this.slots[10])[lm8.id] = lm8;
                Slot lm9 = new Slot(1);
                GameLogic.readBuffer(7, new int[]{15, 14, 15, 9}, 4, 0, lm9);
                ((Slot[])this.slots[10])[lm9.id] = lm9;
                Slot lm10 = new Slot(0);
                GameLogic.readBuffer(9, new int[]{15, 14, 15, 11}, 4, 1, lm10);
                ((Slot[])this.slots[10])[lm10.id] = lm10;
                Slot lm11 = new Slot(0);
                GameLogic.readBuffer(10, new int[]{15, 14, 15, 12}, 4, 1, lm11);
                ((Slot[])this.slots[10])[lm11.id] = lm11;
                Slot lm12 = new Slot(0);
                GameLogic.readBuffer(11, new int[]{15, 14, 15, 13}, 4, 1, lm12);
                ((Slot[])this.slots[10])[lm12.id] = lm12;
                Slot lm13 = new Slot(0);
                GameLogic.readBuffer(12, new int[]{15, 14, 15, 14}, 4, 1, lm13);
                ((Slot[])this.slots[10])[lm13.id] = lm13;
                Slot lm14 = new Slot(0);
                GameLogic.readBuffer(13, new int[]{15, 14, 16, 9}, 4, 0, lm14);
                ((Slot[])this.slots[10])[lm14.id] = lm14;
                Slot lm15 = new Slot(7);
                GameLogic.readBuffer(14, new int[]{14, 14, 14, 14}, 4, 0, lm15);
                ((Slot[])this.slots[10])[lm15.id] = lm15;
                Slot lm16 = new Slot(7);
                GameLogic.readBuffer(15, new int[]{10, 12, 10, 12}, 4, 0, lm16);
                ((Slot[])this.slots[10])[lm16.id] = lm16;
                Slot lm17 = new Slot(6);
                GameLogic.readBuffer(16, new int[]{13, 13, 13, 13}, 4, 1, lm17);
                ((Slot[])this.slots[10])[lm17.id] = lm17;
                Slot lm18 = new Slot(3);
                GameLogic.readBuffer(17, new int[]{14, 15, 16, 13}, 4, 1, lm18);
                ((Slot[])this.slots[10])[lm18.id] = lm18;
                Slot lm19 = new Slot(7);
                GameLogic.readBuffer(18, new int[]{15, 12, 9, 7}, 4, 0, lm19);
                ((Slot[])this.slots[10])[lm19.id] = lm19;
                Slot lm20 = new Slot(4);
                GameLogic.readBuffer(19, new int[]{8, 9, 10, 9}, 4, 1, lm20);
                ((Slot[])this.slots[10])[lm20.id] = lm20;
                Slot lm21 = new Slot(7);
                GameLogic.readBuffer(20, new int[]{12, 12, 12, 12}, 4, 0, lm21);
                ((Slot[])this.slots[10])[lm21.id] = lm21;
                this.slots[13] = new Actor(32);
                return;
            }
            case 150: {
                CityLogic.flushBuffer(this);
                CityLogic.arrangeChildren((Actor)this.slots[8]);
                if (this.type == 150) {
                    GameLogic.writeManifestInfo(this);
                    return;
                }
                CityLogic.buildInfoPanel(this);
                return;
            }
            case 46: {
                GameLogic.setRect((short)0, (short)0, CityLogic.getWidth((Actor)this.slots[13]), CityLogic.getHeight((Actor)this.slots[13]), this);
                Actor lc = CityLogic.getLinkedC(CityLogic.getCurrentPlayer());
                // Takes the value modulo 12, for example 14 gives 2. A negative counter gives a
                // negative result in Java.
                GameLogic.applyItem(lc.counters[2] % 12, this);
                GameLogic.layoutItem(lc.counters[1], this);
                int n24 = CityLogic.computeIndex(lc);
                Actor lc32 = (Actor)this.slots[9];
                GameLogic.copyState(CityLogic.lookupItem(n24), lc32);
                return;
            }
            case 119: {
                CityLogic.flushBuffer(this);
                CityLogic.layoutRow((Actor)this.slots[8], 0, this.counters[6]);
                Actor lc38 = (Actor)this.slots[10];
                GameLogic.containsNode(CityLogic.getAncestor(0, (Actor)this.slots[8]), lc38);
                return;
            }
            case 39: 
            case 139: 
            case 162: 
            case 170: {
                return;
            }
            case 88: {
                ((Actor)this.slots[5]).processState();
                // Evaluates to 4500.
                this.counters[0] = 1500 * 3;
                int n27 = 0;
                // classify every map tile into a kind and a corner position
                while (n27 < 65) {
                    int n;
                    int n28 = 0;
                    while (n28 < 75) {
                        int n29;
                        int n30 = n28 + 33;
                        int n31 = n27 + 19;
                        Cell2 le = CityLogic.findHit(n30, n31, (Actor)this.slots[14]);
                        if (le != null && GameLogic.isNotFlagged(le)) {
                            n29 = GameLogic.isNotFlagged(le) ? (GameLogic.isJoinable(le) ? 5 : (GameLogic.isMatchingCell(le) ? 3 : (CityLogic.checkHit(le) ? 1 : (CityLogic.checkHitAlt(le) ? 2 : 0)))) : 5;
                            // Position code: 2 when the cell matches the hit's origin in both x
                            // and y, 1 when only y matches, 3 when only x matches, and 0
                            // otherwise. Tiles without a hit always get 0.
                            n = n30 == le.x ? (n31 == le.y ? 2 : 3) : (n31 == le.y ? 1 : 0);
                        } else {
                            short s = GameLogic.getTile(n30, n31, (Actor)this.slots[9]);
                            // Only the high byte of the tile value decides the kind. Any high byte
                            // not listed here gives 5.
                            switch (s & 65280) {
                                case 34304: 
                                case 42496: {
                                    n29 = 4;
                                    break;
                                }
                                case 8704: 
                                case 9984: 
                                case 26368: {
                                    n29 = 7;
                                    break;
                                }
                                case 1792: 
                                case 18176: {
                                    n29 = 7;
                                    break;
                                }
                                case 17408: {
                                    n29 = 6;
                                    break;
                                }
                                case 8960: 
                                case 10240: {
                                    n29 = 8;
                                    break;
                                }
                                default: {
                                    n29 = 5;
                                }
                            }
                            n = 0;
                        }
                        ((byte[])this.slots[6])[n28 + n27 * 75] = (byte)n29;
                        ((byte[])this.slots[7])[n28 + n27 * 75] = (byte)n;
                        ++n28;
                    }
                    ++n27;
                }
                GameLogic.resetIndices(CityLogic.getCurrentPlayer());
                GameLogic.updatePosition(true, this);
                CityLogic.registerItem(this);
                return;
            }
            case 44: {
                CityLogic.refreshLayout(this);
                Actor lc = (Actor)this.slots[10];
                GameLogic.containsNode(CityLogic.getAncestor(0, (Actor)this.slots[8]), lc);
                GameLogic.refreshLists(this);
                return;
            }
            case 77: {
                CityLogic.flushBuffer(this);
                CityLogic.setWith(0, false, (Actor)this.slots[8]);
                ((Actor)this.slots[14]).flags[9] = 16;
                ((Actor)this.slots[6]).setEnabled(false);
                GameLogic.finishFrame(this);
                return;
            }
            case 89: {
                CityLogic.flushBuffer(this);
                CityLogic.arrangeChildren((Actor)this.slots[8]);
                if (this.type == 150) {
                    GameLogic.writeManifestInfo(this);
                    return;
                }
                CityLogic.buildInfoPanel(this);
                return;
            }
            case 159: {
                CityLogic.flushBuffer(this);
                CityLogic.arrangeChildren((Actor)this.slots[8]);
                return;
            }
            case 161: {
                CityLogic.refreshLayout(this);
                return;
            }
            case 133: 
            case 137: {
                GameLogic.updateAll(this);
                if (this.counters[6] > 0) {
                    CityLogic.registerItem((Actor)this.slots[1]);
                }
                return;
            }
            case 157: {
                this.slots[1] = new Actor((Actor)this.slots[3], (Palette)this.slots[0], 183);
                ((Actor)this.slots[1]).processState();
                return;
            }
            case 11: {
                // Per-lane offsets: slots[28] holds the first coordinate and slots[29] the second,
                // for lanes 0 to 2. They are read back by counters[7], so counters[7] must stay in
                // 0 to 2.
                CityLogic.flushBuffer(this);
                ((int[])this.slots[28])[0] = -52;
                ((int[])this.slots[29])[0] = -36;
                ((int[])this.slots[28])[1] = 0;
                ((int[])this.slots[29])[1] = -36;
                ((int[])this.slots[28])[2] = -23;
                ((int[])this.slots[29])[2] = 0;
                this.slots[24] = new Actor(new Actor(52), 114);
                GameLogic.setFlag(false, (Actor)this.slots[11]);
                Actor lc = CityLogic.getCurrentPlayer();
                if (this.flags[2] != 0 && GameLogic.canPlayNow(lc)) {
                    int n35;
                    int n36 = CityLogic.getLaneOffset(GameLogic.getStatusCode(lc), this);
                    int n = n36;
                    Actor lc42 = CityLogic.getLinkedC5(CityLogic.getCurrentPlayer());
                    if (this.flags[1] != 0) {
                        int n37 = CityLogic.computeTileIndex(n36, lc42);
                        n35 = ((boolean[])lc42.slots[1])[n37] ? 1 : 0;
                    } else {
                        n35 = 0;
                    }
                    if (n35 == 0 && GameLogic.isSlotFree(n36, this)) {
                        // look for another lane, falling back to lane 0
                        n = 0;
                        while (true) {
                            // n ends at the first lane of 0 to 2 for which isSlotFree is false. If
                            // all three report free, it falls back to 0.
                            if (n >= 3) {
                                n = 0;
                                break;
                            }
                            if (!GameLogic.isSlotFree(n, this)) break;
                            ++n;
                        }
                    }
                    CityLogic.selectLane(n, this);
                    // Reads counters[7] only after selectLane has run for the chosen lane.
                    this.counters[6] = this.counters[7];
                }
                ((Actor)this.slots[18]).processState();
                int n39 = this.counters[6];
                CityLogic.setWith(n39, false, (Actor)this.slots[8]);
                CityLogic.detachChild((Actor)this.slots[18]);
                // Cleared so the lane choice above runs only on a call where flags[2] has been set
                // again.
                this.flags[2] = 0;
                int[] arrn = (int[])this.slots[28];
                int n38 = this.counters[7];
                CityLogic.setPosition((short)arrn[n38], (short)((int[])this.slots[29])[n38], (Actor)this.slots[26]);
                if (CityLogic.isGameOver()) {
                    Actor lc44 = CityLogic.getLinkedC5(CityLogic.getCurrentPlayer());
                    int n33 = GameLogic.getStatusCode(CityLogic.getCurrentPlayer());
                    int n32 = 0;
                    while (n32 < 3) {
                        int n = CityLogic.computeTileIndex(n32, lc44);
                        if (n33 == n && !GameLogic.isSlotFree(n32, this) && !((boolean[])lc44.slots[0])[n]) {
                            int n40;
                            Actor lc45 = (Actor)this.slots[12];
                            // Swaps lanes 0 and 1 and keeps lane 2 when picking the position.
                            if (n32 == 0) {
                                n40 = 1;
                            } else if (n32 == 1) {
                                n40 = 0;
                            } else {
                                n40 = 2;
                            }
                            GameLogic.setFrame(n40, lc45);
                            GameLogic.setFlag(true, (Actor)this.slots[12]);
                        }
                        ++n32;
                    }
                }
                CityLogic.processTurn(this);
                return;
            }
            case 181: {
                CityLogic.stepUnit((Group)this.slots[1]);
                CityLogic.stepUnit((Group)this.slots[2]);
                Actor lc43 = GameLogic.getCurrentTarget();
                // flags[1] == -1 means no event is pending. When flagOne is 6, any pending event
                // is dropped and event 0 is sent. Otherwise a pending event is sent once and
                // cleared, or event 21 is sent when none is pending.
                int n41 = (byte)lc43.flagOne;
                boolean bl = n41 == 6;
                if (bl) {
                    this.flags[1] = -1;
                }
                if ((byte)this.flags[1] != -1) {
                    CityLogic.sendPlayerEvent((byte)this.flags[1], this);
                    this.flags[1] = -1;
                    return;
                }
                if (!bl) {
                    CityLogic.sendPlayerEvent((byte)21, this);
                    return;
                }
                CityLogic.sendPlayerEvent((byte)0, this);
                return;
            }
        }
        // Only types with no case reach this line, because every case returns first.
        this.tick(0, 0);
    }
}
