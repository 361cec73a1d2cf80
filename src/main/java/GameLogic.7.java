public final class GameLogic {

    /**
     * Rebuilds the references an actor holds, choosing by actor.type. Most cases take an asset
     * group from one slot and fill other slots from it by index, so each index must stay tied to
     * the slot that reads it. Casts fail with ClassCastException when a slot holds another type,
     * and with NullPointerException when an asset-group slot is null. Cases 6, 18, 50, 88, 103 and
     * 155 call this method again on child actors, so the slots they follow must not lead back to
     * an ancestor, or the recursion never ends.
     */
    public static void readObjectGraph(Actor actor) {
        switch (actor.type) {
            case 0:
                CityLogic.initMenuItems(actor);
                // The asset group is element 0 of the actor held in slots[7]. Later cases reuse
                // this local, because a variable declared in a switch stays in scope for every
                // case after it.
                Actor pAssetGroup = (Actor) ((Actor) actor.slots[7]).slots[0];
                actor.slots[23] = (Palette) getObject(8, pAssetGroup);
                actor.slots[26] = (Actor) getObject(9, pAssetGroup);
                actor.slots[27] = (Actor) getObject(1, pAssetGroup);
                actor.slots[25] = (Actor) getObject(10, pAssetGroup);
                break;
            case 4:
                CityLogic.setOwner((Actor) ((Actor) actor.slots[5]).slots[0], (Actor) actor.slots[3]);
                break;
            case 5:
                actor.slots[0] = (Palette) getObject(0, (Actor) ((Actor) actor.slots[5]).slots[0]);
                actor.slots[4] = getObject(11, (Actor) ((Actor) actor.slots[6]).slots[0]);
                break;
            case 6:
                // The content is bound before the child in slots[10] is rebuilt, and slots[8] is
                // reset after that.
                startContent(actor);
                readObjectGraph((Actor) actor.slots[10]);
                ((Actor) actor.slots[8]).reset();
                actor.slots[18] = (Actor) getObject(47, (Actor) actor.slots[4]);
                break;
            case 10:
                CityLogic.refreshView(actor);
                pAssetGroup = (Actor) ((Actor) actor.slots[7]).slots[0];
                actor.slots[25] = (Actor) getObject(2, pAssetGroup);
                actor.slots[30] = (Actor) getObject(3, pAssetGroup);
                actor.slots[29] = (Actor) getObject(4, pAssetGroup);
                actor.slots[21] = (Segment) getObject(5, pAssetGroup);
                actor.slots[20] = (Segment) getObject(6, pAssetGroup);
                actor.slots[15] = (Palette) getObject(94, pAssetGroup);
                // Cases 11, 15, 46 and others use j as well. Moving this declaration into a
                // narrower block would stop them compiling. Every case sets j before reading it.
                int j;
                // The indices run with no gaps: 7..13, then 14, then 15..26 and 27..38, then
                // 39..46, 47..54 and 55..62, then 63..66, then 67..90. Index 94 is read apart from
                // these. Each array must hold at least the count its loop writes.
                for (j = 0; j < 7; j++) ((Segment[]) actor.slots[23])[j] = (Segment) getObject(7 + j, pAssetGroup);
                for (j = 0; j < 12; j++) {
                    ((Actor[]) actor.slots[32])[j] = (Actor) getObject(15 + j, pAssetGroup);
                    ((Actor[]) actor.slots[19])[j] = (Actor) getObject(27 + j, pAssetGroup);
                }
                for (j = 0; j < 8; j++) ((Actor[]) actor.slots[18])[j] = (Actor) getObject(39 + j, pAssetGroup);
                actor.slots[22] = (Segment) getObject(14, pAssetGroup);
                for (j = 0; j < 8; j++) {
                    ((Actor[]) actor.slots[28])[j] = (Actor) getObject(47 + j, pAssetGroup);
                    ((Actor[]) actor.slots[17])[j] = (Actor) getObject(55 + j, pAssetGroup);
                }
                for (j = 0; j < 4; j++) ((Actor[]) actor.slots[27])[j] = (Actor) getObject(63 + j, pAssetGroup);
                // slots[15] must already hold the palette (it is set above), since each of the 24
                // wrapped actors is built with it and started straight away.
                for (j = 0; j < 24; j++) {
                    ((Actor[]) actor.slots[31])[j] = (Actor) getObject(67 + j, pAssetGroup);
                    ((Actor[]) actor.slots[16])[j] = new Actor(((Actor[]) actor.slots[31])[j], (Palette) actor.slots[15], 76);
                    ((Actor[]) actor.slots[16])[j].start();
                }
                break;
            case 11:
                startContent(actor);
                getObject(4, (Actor) actor.slots[4]);
                actor.slots[17] = (Actor) getObject(7, (Actor) actor.slots[4]);
                actor.slots[27] = (Actor) getObject(8, (Actor) actor.slots[4]);
                actor.slots[19] = (Actor) getObject(9, (Actor) actor.slots[4]);
                actor.slots[20] = (Actor) getObject(13, (Actor) actor.slots[4]);

                for (j = 0; j < 4; j++) ((Segment[]) actor.slots[14])[j] = (Segment) getObject(19 + j, (Actor) actor.slots[4]);

                actor.slots[21] = (Actor) getObject(14, (Actor) actor.slots[4]);
                for (j = 0; j < 3; j++) {
                    ((Segment[]) actor.slots[13])[j] = (Segment) getObject(16 + j, (Actor) actor.slots[4]);
                    ((Segment[]) actor.slots[16])[j] = (Segment) getObject(26 + j, (Actor) actor.slots[4]);
                }

                actor.slots[22] = (Actor) getObject(33, (Actor) actor.slots[4]);
                for (j = 0; j < 3; j++) ((Segment[]) actor.slots[15])[j] = (Segment) getObject(29 + j, (Actor) actor.slots[4]);

                actor.slots[26] = (Actor) getObject(11, (Actor) actor.slots[4]);
                actor.slots[11] = (Actor) getObject(12, (Actor) actor.slots[4]);

                actor.slots[30] = ((short[]) getObject(24, (Actor) actor.slots[4]));

                // 500 and 800 are passed as they stand. Only the group index and that number
                // differ between these two wrappers.
                actor.slots[23] = new Actor((Actor) getObject(23, (Actor) actor.slots[4]), 500, 114);
                actor.slots[25] = new Actor((Actor) getObject(25, (Actor) actor.slots[4]), 800, 114);
                actor.slots[12] = (Actor) getObject(10, (Actor) actor.slots[4]);

                // Links the object at index 5 to slots[18]. This runs before fillSegments below,
                // which reads slots[18] too.
                CityLogic.setRef8((Actor) getObject(5, (Actor) actor.slots[4]), (Actor) actor.slots[18]);

                actor.slots[8] = (Actor) getObject(3, (Actor) actor.slots[4]);

                // This must come after the loop that fills slots[16] and after slots[8] is set.
                // The count 3 matches the length of that loop.
                CityLogic.fillSegments((Segment[]) actor.slots[16], 3, (Actor) actor.slots[8], 11, (Actor) actor.slots[18]);
                break;
            case 13:
                startContent(actor);
                CityLogic.setRef8((Actor) getObject(4, (Actor) actor.slots[4]), (Actor) actor.slots[10]);
                initWithArray((Segment) getObject(7, (Actor) actor.slots[4]), (Actor) actor.slots[10]);
                break;
            case 15:
                updateAll(actor);
                pAssetGroup = (Actor) ((Actor) actor.slots[7]).slots[0];
                actor.slots[8] = (Actor) getObject(6, pAssetGroup);
                for (j = 0; j < 8; j++) ((Actor[]) actor.slots[10])[j] = (Actor) getObject(7 + j, pAssetGroup);
                // fp is read from index 15 before slots[9] takes index 16. Only the wrapper built
                // from it is kept.
                Actor fp = (Actor) getObject(15, pAssetGroup);
                actor.slots[9] = (Actor) getObject(16, pAssetGroup);
                actor.slots[11] = new Actor(fp, 300, 114);
                break;
            case 18:
                // Both children are rebuilt before ownership is given to the current player's
                // parent node.
                readObjectGraph((Actor) actor.slots[5]);
                readObjectGraph((Actor) actor.slots[8]);
                Actor entityPtr = (Actor) actor.slots[6];
                Actor playerEntity = getParentNode(CityLogic.getCurrentPlayer());
                CityLogic.setOwner(playerEntity, entityPtr);

                Actor root = (Actor) ((Actor) actor.slots[10]).slots[0];

                actor.slots[11] = (Actor) getObject(5, root);

                actor.slots[12] = (Actor) getObject(3, root);

                actor.slots[7] = new Actor((Sprite) getObject(4, root),
                        102);
                break;
            case 23:
                CityLogic.refreshView(actor);
                break;
            case 28:
            // Types 28 and 184 are set up in the same way.
            case 184:
                startContent(actor);
                Actor src = (Actor) ((Actor) actor.slots[3]).slots[0];
                Actor srcView = (Actor) getObject(4, src);
                // setRef8 takes the parent of the view at index 4, not the view.
                CityLogic.setRef8(srcView.getParent(), (Actor) actor.slots[10]);
                actor.slots[11] = (Actor) getObject(9, src);
                break;
            case 50:
                readObjectGraph((Actor) actor.slots[5]);
                break;
            // Types 39, 139 and 162 have their own empty cases, so they skip the startContent call
            // in the default branch.
            case 39:
                break;
            case 139:
                break;
            case 162:
                break;
            case 44:
                startContent(actor);
                CityLogic.setRef8((Actor) getObject(4, (Actor) actor.slots[4]), (Actor) actor.slots[10]);
                break;
            case 45:
                // Ownership is set with a null first argument.
                CityLogic.setOwner((Actor) null, actor);
                break;
            case 46:
                pAssetGroup = (Actor) ((Actor) actor.slots[8]).slots[0];
                actor.slots[10] = (Actor) getObject(2, pAssetGroup);
                actor.slots[5] = (Actor) getObject(3, pAssetGroup);
                actor.slots[6] = (Actor) getObject(5, pAssetGroup);
                for (j = 0; j < 12; j++) ((Segment[]) actor.slots[7])[j] = (Segment) getObject(6 + j, pAssetGroup);
                actor.slots[9] = (Actor) getObject(1, pAssetGroup);
                actor.slots[13] = (Actor) getObject(0, pAssetGroup);
                // slots[13] must be assigned before it is linked as a child of this actor.
                CityLogic.setParent(actor, (Actor) actor.slots[13]);
                actor.slots[12] = (Actor) getObject(4, pAssetGroup);
                Actor c_tx = (Actor) getObject(18, pAssetGroup);
                actor.slots[11] = new Actor(c_tx, 114);
                break;
            case 63:
                CityLogic.relinkNode(actor);
                pAssetGroup = (Actor) ((Actor) actor.slots[3]).slots[0];
                CityLogic.setRef8((Actor) getObject(7, pAssetGroup), (Actor) actor.slots[11]);
                actor.slots[14] = (Actor) getObject(4, pAssetGroup);
                // The selected slot comes from counters[0] of the actor linked to the current
                // player. This runs between the reads of index 4 and index 6.
                selectSlot(CityLogic.getLinkedC5(CityLogic.getCurrentPlayer()).counters[0], actor);
                actor.slots[13] = (Actor) getObject(6, pAssetGroup);
                actor.slots[12] = (Actor) getObject(0, (Actor) ((Actor) actor.slots[10]).slots[0]);
                break;
            case 67:
                pAssetGroup = (Actor) ((Actor) actor.slots[10]).slots[0];
                for (j = 0; j < 3; j++) ((Actor[]) actor.slots[16])[j] = (Actor) getObject(17 + j, pAssetGroup);
                for (j = 0; j < 9; j++) ((Actor[]) actor.slots[8])[j] = (Actor) getObject(20 + j, pAssetGroup);
                actor.slots[11] = (Actor) getObject(32, pAssetGroup);
                actor.slots[12] = (Actor) getObject(29, pAssetGroup);
                actor.slots[9] = (Segment) getObject(30, pAssetGroup);
                for (j = 0; j < 10; j++) ((Actor[]) actor.slots[15])[j] = (Actor) getObject(33 + j, pAssetGroup);
                actor.slots[5] = (Palette) getObject(45, pAssetGroup);
                actor.slots[14] = (Actor) getObject(31, pAssetGroup);
                break;
            case 74:
            case 179:
                CityLogic.initMenuItems(actor);
                break;
            case 77:
                startContent(actor);
                actor.slots[8] = (Actor) getObject(3, (Actor) actor.slots[4]);
                actor.slots[14] = (Actor) getObject(4, (Actor) actor.slots[4]);
                Segment labelTemplate = (Segment) getObject(8, (Actor) actor.slots[4]);
                // Each label is built as: template + " - " + its own text
                for (j = 0; j < 6; j++) {
                    Segment tx = new Segment(labelTemplate, 3);
                    CityLogic.copyChain(CityLogic.toShortString(" - "), tx);
                    CityLogic.copyChain(((Segment) getObject(9 + j, (Actor) actor.slots[4])), tx);
                    CityLogic.copyString(tx, ((Segment[]) actor.slots[13])[j]);
                }
                ((Segment[]) actor.slots[12])[0] = (Segment) getObject(15, (Actor) actor.slots[4]);
                ((Segment[]) actor.slots[12])[1] = (Segment) getObject(16, (Actor) actor.slots[4]);
                ((Segment[]) actor.slots[12])[2] = (Segment) getObject(17, (Actor) actor.slots[4]);
                ((Segment[]) actor.slots[12])[3] = null;
                ((Segment[]) actor.slots[12])[4] = null;
                ((Segment[]) actor.slots[12])[5] = (Segment) getObject(18, (Actor) actor.slots[4]);
                actor.slots[10] = (Palette) getObject(7, (Actor) actor.slots[4]);
                CityLogic.setRef8(((Actor) getObject(6, (Actor) actor.slots[4])), (Actor) actor.slots[15]);
                // This runs after the six labels have been copied into slots[13]. The count 6
                // matches the loop above.
                CityLogic.fillSegments((Segment[]) actor.slots[13], 6, (Actor) actor.slots[8], 0, (Actor) actor.slots[15]);
                break;
            case 81:
                pAssetGroup = (Actor) ((Actor) actor.slots[5]).slots[0];
                actor.slots[3] = (Sprite) getObject(0, pAssetGroup);
                actor.slots[0] = (Sprite) getObject(1, pAssetGroup);
                actor.slots[1] = (Sprite) getObject(2, pAssetGroup);
                actor.slots[2] = (Sprite) getObject(3, pAssetGroup);
                actor.slots[4] = (Sprite) getObject(4, pAssetGroup);
                break;
            case 88:
                readObjectGraph((Actor) actor.slots[5]);
                pAssetGroup = (Actor) ((Actor) actor.slots[13]).slots[0];
                for (j = 0; j < 9; j++) ((Sprite[]) actor.slots[11])[j] = (Sprite) getObject(3 + j, pAssetGroup);
                actor.slots[19] = (Actor) getObject(22, pAssetGroup);
                actor.slots[20] = (Actor) getObject(21, pAssetGroup);
                actor.slots[8] = (Actor) getObject(13, pAssetGroup);
                actor.slots[18] = (Actor) getObject(15, pAssetGroup);
                actor.slots[16] = (Actor) getObject(16, pAssetGroup);
                actor.slots[15] = (Actor) getObject(17, pAssetGroup);
                break;
            case 89:
                CityLogic.relinkNode(actor);
                pAssetGroup = (Actor) ((Actor) actor.slots[3]).slots[0];
                CityLogic.setRef8((Actor) getObject(4, pAssetGroup), (Actor) actor.slots[9]);
                initWithArray((Segment) getObject(13, pAssetGroup), (Actor) actor.slots[9]);
                break;
            case 90:
            case 95:
                updateAll(actor);
                break;
            case 97:
                updateAll(actor);
                pAssetGroup = (Actor) ((Actor) actor.slots[7]).slots[0];
                actor.slots[33] = (Actor) getObject(0, pAssetGroup);
                actor.slots[25] = (Actor) getObject(2, pAssetGroup);
                actor.slots[35] = (Actor) getObject(1, pAssetGroup);
                actor.slots[28] = (Actor) getObject(4, pAssetGroup);
                actor.slots[13] = (Actor) getObject(6, pAssetGroup);
                actor.slots[34] = (Actor) getObject(7, pAssetGroup);
                actor.slots[37] = (Actor) getObject(14, pAssetGroup);
                actor.slots[27] = (Actor) getObject(13, pAssetGroup);
                actor.slots[15] = (Actor) getObject(27, pAssetGroup);
                actor.slots[36] = (Actor) getObject(15, pAssetGroup);

                for (j = 0; j < 5; j++) ((Actor[]) actor.slots[30])[j] = (Actor) getObject(8 + j, pAssetGroup);
                // 4 x 8 grid, read row by row
                for (int r = 0; r < 4; r++) {
                    for (int c = 0; c < 8; c++) {
                        ((Actor[]) actor.slots[18])[CityLogic.linearIndex(r, c, 8)] = (Actor) getObject(28 + r * 8 + c, pAssetGroup);
                    }
                }

                actor.slots[14] = (Actor) getObject(16, pAssetGroup);
                for (j = 0; j < 4; j++) ((Actor[]) actor.slots[38])[j] = (Actor) getObject(17 + j, pAssetGroup);
                for (j = 0; j < 3; j++) {
                    ((Actor[]) actor.slots[17])[j] = (Actor) getObject(21 + j, pAssetGroup);
                    ((Actor[]) actor.slots[16])[j] = (Actor) getObject(24 + j, pAssetGroup);
                }

                actor.slots[8] = (Actor) getObject(60, pAssetGroup);
                actor.slots[32] = (Actor) getObject(5, pAssetGroup);
                actor.slots[39] = ((short[]) getObject(62, pAssetGroup));
                actor.slots[19] = (Segment) getObject(63, pAssetGroup);
                actor.slots[20] = (Segment) getObject(64, pAssetGroup);

                // slots[33] is the object read from index 0 at the top of this case.
                CityLogic.setRef8(((Actor) actor.slots[33]), (Actor) actor.slots[26]);
                actor.slots[9] = (Palette) getObject(65, pAssetGroup);
                break;
            case 101:
                updateAll(actor);
                pAssetGroup = (Actor) ((Actor) actor.slots[7]).slots[0];
                actor.slots[8] = (Actor) getObject(0, pAssetGroup);
                actor.slots[10] = (Actor) getObject(2, pAssetGroup);
                actor.slots[18] = (Actor) getObject(4, pAssetGroup);
                // Variant 7 uses another text and shifts the following indices by 5
                int offset = 0;
                actor.slots[15] = (Actor) getObject(9, pAssetGroup);
                Segment nk;
                // flags[8] is compared as a signed byte.
                if ((byte) actor.flags[8] == 7) {
                    nk = (Segment) getObject(8, pAssetGroup);
                    offset = 5;
                } else {
                    nk = (Segment) getObject(7, pAssetGroup);
                }
                setData(nk, (Actor) actor.slots[15]);

                actor.slots[16] = (Actor) getObject(10, pAssetGroup);

                // The count comes from counters[2], and a value of zero or less loads nothing.
                // With a count of 5, the two arrays take indices 22..26 and 12..16, or 27..31 and
                // 17..21 when offset is 5. Both arrays must hold at least counters[2] entries.
                for (j = 0; j < actor.counters[2]; j++) {
                    ((Actor[]) actor.slots[19])[j] = (Actor) getObject(22 + offset + j, pAssetGroup);
                    ((Actor[]) actor.slots[17])[j] = (Actor) getObject(12 + offset + j, pAssetGroup);
                }

                // slots[11] gets the array at index 6 before it is linked to the object at index
                // 1.
                initWithArray((Segment) getObject(6, pAssetGroup), (Actor) actor.slots[11]);

                Actor rObj = (Actor) getObject(1, pAssetGroup);
                CityLogic.setRef8(rObj, (Actor) actor.slots[11]);
                actor.slots[12] = rObj;
                Palette edifPipe = (Palette) getObject(11, pAssetGroup);
                actor.slots[13] = edifPipe;
                break;
            case 103:
                startContent(actor);
                readObjectGraph((Actor) actor.slots[13]);
                for (j = 0; j < 3; j++) ((Segment[]) actor.slots[10])[j] = (Segment) getObject(18 + j, (Actor) actor.slots[4]);
                break;
            case 107:
                startContent(actor);
                CityLogic.setRef8(((Actor) getObject(10, (Actor) actor.slots[4])), (Actor) actor.slots[13]);
                actor.slots[11] = (Actor) getObject(3, (Actor) actor.slots[4]);
                actor.slots[12] = (Actor) getObject(4, (Actor) actor.slots[4]);
                initWithArray((Segment) getObject(11, (Actor) actor.slots[4]), (Actor) actor.slots[13]);
                break;
            case 119:
                startContent(actor);
                CityLogic.setRef8(((Actor) getObject(4, (Actor) actor.slots[4])), (Actor) actor.slots[10]);
                initWithArray((Segment) getObject(5, (Actor) actor.slots[4]), (Actor) actor.slots[10]);
                break;
            case 121:
                updateAll(actor);
                pAssetGroup = (Actor) ((Actor) actor.slots[7]).slots[0];
                actor.slots[8] = (Actor) getObject(48, pAssetGroup);
                actor.slots[9] = (Actor) getObject(49, pAssetGroup);
                actor.slots[10] = (Actor) getObject(50, pAssetGroup);
                CityLogic.setRef8((Actor) actor.slots[8], (Actor) actor.slots[11]);
                break;
            case 124:
                pAssetGroup = (Actor) ((Actor) actor.slots[2]).slots[0];
                for (j = 0; j < 9; j++) ((Sprite[]) actor.slots[1])[j] = (Sprite) getObject(j, pAssetGroup);
                break;
            case 132:
                CityLogic.relinkNode(actor);
                CityLogic.setRef8((Actor) getObject(5, (Actor) actor.slots[4]), (Actor) actor.slots[9]);
                break;
            case 134:
                updateAll(actor);
                pAssetGroup = (Actor) ((Actor) actor.slots[7]).slots[0];
                actor.slots[8] = (Actor) getObject(0, pAssetGroup);
                actor.slots[10] = (Actor) getObject(2, pAssetGroup);
                actor.slots[13] = (Actor) getObject(5, pAssetGroup);

                // Variants 0..8 and 9 take their texts from different indices; others leave both null
                Segment deepSeg = null;
                Segment convSeg = null;
                byte cp = (byte) actor.flags[8];
                // Variants 0..8 map to indices 7..15. For example, variant 3 reads index 10. All
                // of them share the text at index 6.
                if (cp >= 0 && cp <= 8) {
                    deepSeg = (Segment) getObject(7 + (byte) actor.flags[8], pAssetGroup);
                    convSeg = (Segment) getObject(6, pAssetGroup);
                } else if (9 == (byte) actor.flags[8]) {
                    deepSeg = (Segment) getObject(29, pAssetGroup);
                    convSeg = (Segment) getObject(30, pAssetGroup);
                }

                Actor deepTarget = (Actor) actor.slots[13];
                setData(new Segment(deepSeg, 3), deepTarget);
                initWithArray(convSeg, (Actor) actor.slots[11]);

                Actor rObjCP = (Actor) getObject(1, pAssetGroup);
                CityLogic.setRef8(rObjCP, (Actor) actor.slots[11]);
                actor.slots[12] = rObjCP;
                break;
            case 145:
                {
                    startContent(actor);
                    CityLogic.setRef8((Actor) getObject(20, (Actor) actor.slots[4]), (Actor) actor.slots[10]);
                    Actor flagTarget = (Actor) getObject(19, (Actor) actor.slots[4]);
                    // The flag is on only when actor.state is 0.
                    CityLogic.setCityFlag(actor.state == 0, flagTarget);
                }
                break;
            case 150:
                CityLogic.relinkNode(actor);
                CityLogic.setRef8((Actor) getObject(5, (Actor) actor.slots[4]), (Actor) actor.slots[9]);
                initWithArray((Segment) getObject(8, (Actor) actor.slots[4]), (Actor) actor.slots[9]);
                break;
            case 151:
                pAssetGroup = (Actor) ((Actor) actor.slots[2]).slots[0];
                actor.slots[0] = (Segment) getObject(0, pAssetGroup);
                // j is used again here as an exclusive bound. Entries 0..j-2 are filled from
                // indices 1..j-1. For example, a mapped code of 4 gives j = 5, which loads indices
                // 1..4 into entries 0..3. A code of 0 or less loads nothing after index 0.
                j = mapIndexToCode(CityLogic.getLevel(actor)) + 1;
                for (int lv = 1; lv < j; lv++) ((Segment[]) actor.slots[1])[lv - 1] = (Segment) getObject(lv, pAssetGroup);
                break;
            case 155:
                // Only the actor returned for this one is rebuilt, not this actor itself.
                readObjectGraph(CityLogic.getActiveActor(actor));
                break;
            case 157:
                actor.slots[0] = (Palette) getObject(0, (Actor) ((Actor) actor.slots[2]).slots[0]);
                break;
            case 159:
                CityLogic.relinkNode(actor);
                break;
            case 166:
            // Types 161 and 166 only need the base scene setup.
            case 161:
                startContent(actor);
                break;
            case 169:
                CityLogic.refreshView(actor);
                pAssetGroup = (Actor) ((Actor) actor.slots[7]).slots[0];
                actor.slots[19] = (Actor) getObject(2, pAssetGroup);
                actor.slots[21] = (Actor) getObject(5, pAssetGroup);
                actor.slots[23] = (Actor) getObject(4, pAssetGroup);
                actor.slots[18] = (Actor) getObject(6, pAssetGroup);
                actor.slots[22] = (Actor) getObject(7, pAssetGroup);
                actor.slots[24] = (Actor) getObject(8, pAssetGroup);
                actor.slots[20] = (Actor) getObject(9, pAssetGroup);
                Segment tg = (Segment) getObject(0, (Actor) ((Actor) actor.slots[17]).slots[0]);
                Actor dTarg = (Actor) actor.slots[23];
                setData(new Segment(tg, 3), dTarg);
                break;
            case 170:
                pAssetGroup = (Actor) ((Actor) actor.slots[0]).slots[0];
                actor.slots[2] = (Actor) getObject(0, pAssetGroup);
                break;
            case 181:
                // Both image groups are loaded, slots[1] first.
                loadImages((Group) actor.slots[1]);
                loadImages((Group) actor.slots[2]);
                break;
            default:
                // Any type without its own case only binds its content package.
                startContent(actor);
                break;
        }
    }

}
