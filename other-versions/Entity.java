/**
 * Behaviour is chosen at run time by the short type code. Most methods test type and then do one
 * of three things: act directly, forward the call to an Entity held in the untyped slots array, or
 * store their argument in a slot that depends on the type. The private constructor maps a kind
 * number to a type, sizes the slots through init and links parent and child objects. For example,
 * kind 57 builds a type-177 child and registers itself as that child's owner. The cases cover
 * fixed 300-record serialization, decoding a 141 by 103 tile map, and isometric drawing. Because
 * slot indices mean different things for each type, a caller must follow the layout of the
 * target's type.
 */
public final class Entity {
    /**
     * Per-type storage. In a default-type drawer, for example, slot 2 is the target, slot 1 is the
     * sprite, and slots 3 and 4 are the 36-entry offset tables.
     */
    public Object[] slots;
    /**
     * Has several uses depending on type. It is the fill level of the list used by add and remove,
     * the column span of start tiles after a type-0 load, and a grid X position for type 59.
     */
    public int count;
    public static int[] sharedPair = new int[2];
    public int column;
    public static boolean active = true;
    public static short[] sharedShorts;
    /**
     * markColumn and markRow record the grid cell of the last tile 76 met while a type-0 load
     * decodes the map.
     */
    public int markRow;
    public int auxValue;
    public int row;
    public int markColumn;
    /**
     * Selects each method's branch. Constructor kinds 35, 95, 129, 132 and 141 all become type
     * 141, and any kind the switch does not list becomes type 144.
     */
    public short type;
    public static int[] sharedValues = new int[8];
    public short width;
    public short height;
    public short quantity;
    public short offsetY;
    public short offsetX;

    /**
     * Type 59 drops its attached entity, type 100 forwards to slot 1, and type 120 forwards both
     * to the entity two slot-1 links down and to getLinked(). Every other type clears the other
     * entity's pixel offsets and refreshes its panel cell.
     */
    private void detach(Entity other) {
        short type = this.type;
        if (type != 59) {
            if (type != 120) {
                if (type != 100) {
                    other.offsetX = 0;
                    other.offsetY = 0;
                    ((Entity) getPanel().slots[1]).updateCell(other.quantity, other.height, other.getLayer(), true);
                    return;
                }
                ((Entity) slots[1]).detach(other);
                return;
            }
            ((Entity) ((Entity) slots[1]).slots[1]).detach(other);
            getLinked().detach(other);
            return;
        }
        // Only the entity currently held in slot 1 is detached. Its grid position is copied into
        // count and column before the slot is cleared, so the position survives after the
        // reference is gone.
        if (slots[1] != null && other == slots[1]) {
            count = getGridX();
            column = getGridY();
            slots[1] = null;
            height = 0;
        }
    }

    /**
     * Only type 0 resets the cell directly, passing false where detach's panel update passes true.
     * Type 120 delegates to getLinked(), and every other type delegates to the entity in slot 3.
     */
    private void release(Entity other) {
        short type = this.type;
        if (type != 0) {
            if (type != 120) {
                ((Entity) slots[3]).release(other);
                return;
            }
            getLinked().release(other);
            return;
        }
        resetCell(other.quantity, other.height, other.getLayer(), false);
    }

    /**
     * lookupFirst and lookupSecond differ only in the index, 0 or 1, that they pass to lookup.
     */
    private Marker lookupFirst(Entity source, byte key) {
        return lookup(source, key, 0);
    }

    private Marker lookupSecond(Entity source, byte key) {
        return lookup(source, key, 1);
    }

    /**
     * Constructor kinds 29, 57 and 153 call this on a related entity so that entity can reach back
     * to its creator through slot 5.
     */
    private void setOwner(Entity owner) {
        slots[5] = owner;
    }

    /**
     * Inverse of write, so the type branches and field order must match it. Type 25 reads one
     * record, type 100 reads a header and then nested state, and every other type reads a fixed
     * block of 300 records.
     */
    private void read(Entity in, boolean extended) {
        short type = this.type;
        if (type != 25) {
            if (type != 100) {
                // The count comes first. It must not exceed 300, the length of the array built
                // below, because each child is stored at index i.
                quantity = in.readShort();
                slots[0] = null;
                slots[0] = new Entity[300];
                for (int i = 0; i < ((Entity[]) slots[0]).length; i++) {
                    ((Entity[]) slots[0])[i] = null;
                }
                // Each child starts as a model-backed entity of kind 0 and fills itself from the
                // stream using the same extended flag.
                for (int i = 0; i < quantity; i++) {
                    Entity child = new Entity(getShared().getModel(), (byte) 0, 0, 0);
                    child.read(in, extended);
                    ((Entity[]) slots[0])[i] = child;
                }
                // skip the unused records of the fixed-size block
                for (int i = 0; i < 300 - quantity; i++) {
                    // Each skipped record is 3 bytes, or 5 when extended, which matches the
                    // per-record size that write pads with. If the sizes differ, the stream
                    // position drifts for everything read afterwards.
                    in.readByte();
                    in.readByte();
                    in.readByte();
                    if (extended) {
                        in.readByte();
                        in.readByte();
                    }
                }
                return;
            }
            // Four ints into slot 7, then the state of slot 5, then the state of slot 2, then the
            // nested slot-1 entity. This is the exact order that write emits for type 100.
            for (int i = 0; i < 4; i++) {
                ((int[]) slots[7])[i] = in.readInt();
            }
            ((Entity) slots[5]).readState(in);
            ((Entity) slots[2]).readState(in);
            ((Entity) slots[1]).read(in, extended);
            return;
        }
        // The record is a position, then a width byte, then the two offset bytes only in extended
        // mode. The offset bytes land in offsetY first and offsetX second.
        readPosition(in);
        width = in.readByte();
        if (extended) {
            offsetY = in.readByte();
            offsetX = in.readByte();
        }
    }

    /**
     * Mirror of read. For the block form, the item count is written first, then each item, then
     * zero-filled records until 300 record slots are used.
     */
    private void write(Entity out, boolean extended) {
        short type = this.type;
        if (type != 25) {
            if (type != 100) {
                ((Entity) slots[5]).bind((Entity) slots[2], this);
                Entity cursor = (Entity) slots[5];
                int total = 0;
                // A counting pass that only advances the cursor, needed because the count must
                // precede the records in the stream.
                while (cursor.hasNext()) {
                    cursor.next();
                    total++;
                }
                // The total is narrowed to a short. For a total of 7, for example, the padding
                // loop below then emits 293 empty records.
                short written = (short) total;
                out.writeShort(written);
                ((Entity) slots[5]).bind((Entity) slots[2], this);
                Entity iterator = (Entity) slots[5];
                while (iterator.hasNext()) {
                    iterator.next().write(out, extended);
                }
                // pad the fixed-size block with empty records
                for (int i = 0; i < 300 - written; i++) {
                    // Each empty record is three zero bytes, plus two more when extended. The
                    // record width therefore always matches a type-25 write.
                    out.writeByte((byte) 0);
                    out.writeByte((byte) 0);
                    out.writeByte((byte) 0);
                    if (extended) {
                        out.writeByte((byte) 0);
                        out.writeByte((byte) 0);
                    }
                }
                return;
            }
            // The header and nested order here must stay in step with the type-100 branch of read.
            for (int i = 0; i < 4; i++) {
                out.writeInt(((int[]) slots[7])[i]);
            }
            ((Entity) slots[5]).writeState(out);
            ((Entity) slots[2]).writeState(out);
            ((Entity) slots[1]).write(out, extended);
            return;
        }
        // Each field is cast to a byte, so only the low 8 bits are kept. A quantity of 300, for
        // example, is written as 44.
        out.writeByte((byte) quantity);
        out.writeByte((byte) height);
        out.writeByte((byte) width);
        if (extended) {
            out.writeByte((byte) offsetY);
            out.writeByte((byte) offsetX);
        }
    }

    /**
     * Type 137 draws the visible map cells, type 92 draws a linked list of entities, and every
     * other type draws the tile outline around the target held in slot 2.
     */
    private void draw(Entity g, int originX, int originY) {
        short type = this.type;
        if (type != 137) {
            if (type != 92) {
                Entity target = (Entity) slots[2];
                // Frame 23 marks "no fill". Without an outline, only border frames 0 to 3 are
                // drawn. With an outline, a fill frame is drawn under every cell and the border
                // uses frames 4 to 7 when highlighted or 12 to 15 when not.
                int fillFrame = 23;
                int frameBase = 0;
                if (target.hasOutline()) {
                    if (target.isHighlighted()) {
                        fillFrame = 20;
                        frameBase = 4;
                    } else {
                        fillFrame = 21;
                        frameBase = 12;
                    }
                }
                int gridX = target.getGridX();
                int gridY = target.getGridY();
                // isometric grid position to screen position
                int baseX = gridX * 8 - gridY * 4 - originX - 56;
                // Worked example with gridX 10, gridY 4 and origin 0,0: baseX is 80 - 16 - 56 = 8
                // and baseY is 20 + 32 - 141 = -89.
                int baseY = gridX * 2 + gridY * 8 - originY - 141;
                Entity sprite = (Entity) slots[1];
                short[] offsetsX = (short[]) slots[3];
                short[] offsetsY = (short[]) slots[4];
                // The offset tables are 6 by 6, indexed row * 6 + column, so getSize() must be
                // between 1 and 6. A size of 0 makes last -1, and then no frames are drawn.
                int last = target.getSize() - 1;
                if (fillFrame != 23) {
                    // The fill covers the whole size-by-size square and runs from the highest
                    // indices down to 0.
                    for (int rowIndex = last; rowIndex >= 0; rowIndex--) {
                        for (int colIndex = last; colIndex >= 0; colIndex--) {
                            sprite.drawFrame(fillFrame, g, (short) (baseX + offsetsX[rowIndex * 6 + colIndex]), (short) (baseY + offsetsY[rowIndex * 6 + colIndex]));
                        }
                    }
                }
                // One pass draws all four edges. Per index it draws the column-last edge (frame
                // +0), the row-0 edge (+3), the row-last edge (+1) and the column-0 edge (+2).
                for (int index = last; index >= 0; index--) {
                    sprite.drawFrame(frameBase + 0, g, (short) (baseX + offsetsX[index * 6 + last]), (short) (baseY + offsetsY[index * 6 + last]));
                    sprite.drawFrame(frameBase + 3, g, (short) (baseX + offsetsX[0 + index]), (short) (baseY + offsetsY[0 + index]));
                    sprite.drawFrame(frameBase + 1, g, (short) (baseX + offsetsX[last * 6 + index]), (short) (baseY + offsetsY[last * 6 + index]));
                    sprite.drawFrame(frameBase + 2, g, (short) (baseX + offsetsX[index * 6 + 0]), (short) (baseY + offsetsY[index * 6 + 0]));
                }
                g.flush();
                return;
            }
            // The linked list hangs off slot 1's slot 6. Its head is stored in slot 0 of that list
            // object, and each EntityLink points to the next until null.
            Entity list = (Entity) ((Entity) slots[1]).slots[6];
            Entity skipped;
            // When the view holder's height is 0, the current root's slot-1 entity is left out of
            // this pass, and every other linked entity is drawn.
            if (getViewHolder().height != 0) {
                skipped = null;
            } else {
                skipped = (Entity) getCurrentRoot().slots[1];
            }
            for (EntityLink link = (EntityLink) list.slots[0]; link != null; link = link.next) {
                Entity entity = link.entity;
                if (entity != skipped) {
                    drawEntity(g, entity, originX, originY);
                }
            }
            return;
        }
        // The view rectangle is widened by one pixel on each side before it is converted to grid
        // bounds, so partly visible edge cells are still drawn.
        Entity view = (Entity) slots[3];
        int left = view.offsetX - 1;
        int top = view.offsetY - 1;
        int right = view.offsetX + view.width + 1;
        int bottom = view.offsetY + view.height + 1;
        // Each bound comes from the corner that extends furthest in that direction, with one extra
        // cell of margin. The minimum uses top-left for the column and top-right for the row, and
        // the maximum uses bottom-right for the column and bottom-left for the row.
        int minColumn = toGridColumn(originX + left, originY + top) - 1;
        int minRow = toGridRow(originX + right, originY + top) - 1;
        int maxColumn = toGridColumn(originX + right, originY + bottom) + 1;
        int maxRow = toGridRow(originX + left, originY + bottom) + 1;
        // The bounds are clamped to the map, 141 columns by 103 rows. The maximums are exclusive,
        // so cell 140,102 is the last one drawn.
        if (minColumn < 0) {
            minColumn = 0;
        }
        if (minRow < 0) {
            minRow = 0;
        }
        if (maxColumn >= 141) {
            maxColumn = 141;
        }
        if (maxRow >= 103) {
            maxRow = 103;
        }
        // Low-layer cells are drawn first, and the second loop draws the remaining cells on top of
        // them. Swapping the two loops would let ground cells hide higher ones.
        for (int cellRow = minRow; cellRow < maxRow; cellRow++) {
            for (int cellColumn = minColumn; cellColumn < maxColumn; cellColumn++) {
                if (((Entity) slots[1]).isInside(cellColumn, cellRow) && ((Entity) slots[1]).isLowLayer(cellColumn, cellRow)) {
                    drawCell(g, cellColumn, cellRow, originX, originY);
                }
            }
        }
        for (int cellRow = minRow; cellRow < maxRow; cellRow++) {
            for (int cellColumn = minColumn; cellColumn < maxColumn; cellColumn++) {
                if (((Entity) slots[1]).isInside(cellColumn, cellRow) && !((Entity) slots[1]).isLowLayer(cellColumn, cellRow)) {
                    drawCell(g, cellColumn, cellRow, originX, originY);
                }
            }
        }
        g.flush();
    }

    /**
     * Type 152 keeps the target in slot 2, and every other type keeps it in slot 3.
     */
    private void setTarget(Entity target) {
        if (type != 152) {
            slots[3] = target;
            return;
        }
        slots[2] = target;
    }

    /**
     * Type 71 ignores the child and instead loads a fixed resource into slot 3. Every other type
     * stores the child in slot 1 and passes it on to the entity in slot 0.
     */
    private void attach(Entity child) {
        if (type != 71) {
            slots[1] = child;
            ((Entity) slots[0]).attach(child);
            return;
        }
        Entity resource = loadResource(393228);
        slots[3] = resource;
    }

    /**
     * Type 71 stores the source and caches catalog entries, type 92 forwards to slot 0, and type 0
     * decodes the tile map in slot 2 and then frees it. Every other type takes ten objects from
     * the source in a fixed order.
     */
    private void load(Entity source) {
        short type = this.type;
        if (type != 71) {
            if (type != 0) {
                if (type != 92) {
                    // Objects 0 to 4 go into the slot-1 array, object 5 goes into slot 0, and
                    // objects 6 to 9 go into the slot-2 array.
                    for (int i = 0; i < 5; i++) {
                        ((Entity[]) slots[1])[i] = (Entity) source.getObject(0 + i);
                    }
                    Entity main = (Entity) source.getObject(5);
                    slots[0] = main;
                    for (int i = 0; i < 4; i++) {
                        ((Entity[]) slots[2])[i] = (Entity) source.getObject(6 + i);
                    }
                    return;
                }
                ((Entity) slots[0]).load(source);
                return;
            }
            // decode the raw tile map into cell codes
            byte[] tiles = (byte[]) ((Entity) ((Entity) slots[2]).slots[1]).getObject(0);
            // found and firstColumn capture the column of the first start tile in scan order, and
            // column and row are overwritten by each later one. This yields the span used for
            // count afterwards.
            int found = 0;
            int firstColumn = -1;
            for (int y = 0; y < 103; y++) {
                int rowStart = y * 141;
                for (int x = 0; x < 141; x++) {
                    int index = rowStart + x;
                    int tile = tiles[index] & 0xff;
                    short cell = 0;
                    decode: {
                        // Tiles 155 to 192 keep their offset in the low byte. Tile 160, for
                        // example, becomes 0x7900 | 5 = 0x7905.
                        if (155 <= tile && tile <= 192) {
                            cell = (short) (0x7900 | tile - 155);
                        } else {
                            int code = tile;
                            if (74 <= tile && tile <= 76 || 155 <= code && code <= 192) {
                                // Tile 76 is stored like tile 74, as cell 0x7500, but its position
                                // is recorded in markColumn and markRow. If several tiles 76
                                // exist, the last one scanned wins.
                                if (tile == 76) {
                                    tile = 74;
                                    markColumn = x;
                                    markRow = y;
                                }
                                cell = (short) (0x7500 | tile - 74);
                            } else if (193 <= tile && tile <= 195) {
                                cell = 29952;
                            } else if (!isStartTile(tile) && (129 > tile || tile > 140)) {
                                // Tiles 46 to 73 map to 0x8600 plus their offset from 46. Tile 50,
                                // for example, becomes 0x8600 | 4.
                                if (46 <= tile && tile <= 73) {
                                    cell = (short) (0x8600 | tile - 46);
                                } else if (tile >= 0 && tile <= 45) {
                                    // The membership tests below only decide whether the remapping
                                    // step runs. Tiles 0 to 27 that the remapping does not list
                                    // keep their own value either way. Tile 5 becomes 0xa605
                                    // directly, while tile 2 passes through the remapping
                                    // unchanged as 0xa602.
                                    int original = tile;
                                    int inFirstSet;
                                    if (tile != 2 && tile != 10 && tile != 30 && tile != 35) {
                                        inFirstSet = 0;
                                    } else {
                                        inFirstSet = 1;
                                    }
                                    if (inFirstSet == 0) {
                                        int inSecondSet;
                                        if (original != 0 && original != 4 && original != 28 && original != 34) {
                                            inSecondSet = 0;
                                        } else {
                                            inSecondSet = 1;
                                        }
                                        if (inSecondSet == 0) {
                                            int inThirdSet;
                                            if (original != 3 && original != 7 && original != 31 && original != 33) {
                                                inThirdSet = 0;
                                            } else {
                                                inThirdSet = 1;
                                            }
                                            if (inThirdSet == 0) {
                                                int inFourthSet;
                                                if (original != 1 && original != 9 && original != 29 && original != 32) {
                                                    inFourthSet = 0;
                                                } else {
                                                    inFourthSet = 1;
                                                }
                                                if (inFourthSet == 0) {
                                                    int inUpperRange;
                                                    if (42 <= original && original <= 45) {
                                                        inUpperRange = 1;
                                                    } else {
                                                        inUpperRange = 0;
                                                    }
                                                    if (inUpperRange == 0) {
                                                        int inMiddleRange;
                                                        if (40 <= original && original <= 41) {
                                                            inMiddleRange = 1;
                                                        } else {
                                                            inMiddleRange = 0;
                                                        }
                                                        // Only tiles that are in none of the four sets and
                                                        // outside 36 to 45 take this direct encoding.
                                                        if (inMiddleRange == 0 && (36 > original || original > 39)) {
                                                            cell = (short) (0xa600 | tile - 0);
                                                            break decode;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Tiles 28 to 45 fold into the four values 24 to 27. Tile 30,
                                    // for example, maps to 25 and becomes 0xa600 | 25 = 0xa619.
                                    int mapped = tile;
                                    if (tile != 28 && tile != 29 && tile != 36 && tile != 42) {
                                        if (tile != 30 && tile != 31 && tile != 38 && tile != 44 && tile != 40) {
                                            if (tile != 32 && tile != 33 && tile != 37 && tile != 43 && tile != 41) {
                                                if (tile == 34 || tile == 35 || tile == 39 || tile == 45) {
                                                    mapped = 27;
                                                }
                                            } else {
                                                mapped = 26;
                                            }
                                        } else {
                                            mapped = 25;
                                        }
                                    } else {
                                        mapped = 24;
                                    }
                                    cell = (short) (0xa600 | mapped - 0);
                                } else if (78 <= tile && tile <= 91) {
                                    // Each tile from 78 to 91 picks a fixed code from 1792 to
                                    // 1799. Several tiles share a code, for example 78 and 90 both
                                    // give 1794.
                                    int cellValue = 0;
                                    switch (tile) {
                                        case 78:
                                            cellValue = 1794;
                                            break;
                                        case 79:
                                            cellValue = 1797;
                                            break;
                                        case 80:
                                            cellValue = 1795;
                                            break;
                                        case 81:
                                            cellValue = 1792;
                                            break;
                                        case 82:
                                        case 84:
                                            cellValue = 1796;
                                            break;
                                        case 83:
                                            cellValue = 1793;
                                            break;
                                        case 85:
                                            cellValue = 1793;
                                            break;
                                        case 86:
                                            cellValue = 1792;
                                            break;
                                        case 87:
                                            cellValue = 1798;
                                            break;
                                        case 88:
                                        case 91:
                                            cellValue = 1799;
                                            break;
                                        case 89:
                                            cellValue = 1795;
                                            break;
                                        case 90:
                                            cellValue = 1794;
                                            break;
                                        default:
                                            break;
                                    }
                                    cell = (short) cellValue;
                                } else if (92 <= tile && tile <= 103) {
                                    // Tiles 92 to 103 reuse the 0x8600 family as if they were
                                    // tiles 70 to 73. Tile 96 becomes 0x8600 | 25, and 101 to 103
                                    // fall to base 72.
                                    int baseTile;
                                    if (tile != 96 && tile != 95 && tile != 97) {
                                        if (tile != 93 && tile != 92 && tile != 94) {
                                            if (tile != 99 && tile != 98 && tile != 100) {
                                                baseTile = 72;
                                            } else {
                                                baseTile = 73;
                                            }
                                        } else {
                                            baseTile = 70;
                                        }
                                    } else {
                                        baseTile = 71;
                                    }
                                    cell = (short) (0x8600 | baseTile - 46);
                                } else if (104 <= tile && tile <= 115) {
                                    // Tiles 104 to 115 each get a fixed code. Tiles 108 and 111
                                    // share 26368 with tile 128, and tile 115 takes the final
                                    // else, 9987.
                                    if (tile == 104) {
                                        cell = 9984;
                                    } else if (tile == 105) {
                                        cell = 9988;
                                    } else if (tile == 106) {
                                        cell = 9985;
                                    } else if (tile != 107 && tile != 110) {
                                        if (tile != 108 && tile != 111) {
                                            if (tile != 109 && tile != 112) {
                                                if (tile == 113) {
                                                    cell = 9986;
                                                } else if (tile == 114) {
                                                    cell = 9989;
                                                } else {
                                                    cell = 9987;
                                                }
                                            } else {
                                                cell = 9990;
                                            }
                                        } else {
                                            cell = 26368;
                                        }
                                    } else {
                                        cell = 9991;
                                    }
                                } else if (141 <= tile && tile <= 141) {
                                    // This range holds only tile 141, so the result is always
                                    // 0x4400.
                                    cell = (short) (0x4400 | tile - 141);
                                } else if (203 <= tile && tile <= 205) {
                                    cell = 17408;
                                } else if (142 <= tile && tile <= 153) {
                                    cell = (short) (0x700 | tile - 142);
                                } else if (tile == 154) {
                                    cell = 18176;
                                } else if (116 <= tile && tile <= 127) {
                                    cell = (short) (0x2700 | tile - 116);
                                } else if (tile == 128) {
                                    cell = 26368;
                                }
                            } else {
                                // Start tiles and tiles 129 to 140 both update the column span. A
                                // start tile is coded 29952, and tiles 129 to 140 give 0x2800 plus
                                // their offset.
                                if (found == 0) {
                                    found = 1;
                                    firstColumn = x;
                                }
                                column = x;
                                row = y;
                                if (isStartTile(tile)) {
                                    cell = 29952;
                                } else if (129 <= tile && tile <= 140) {
                                    cell = (short) (0x2800 | tile - 129);
                                }
                            }
                        }
                    }
                    ((short[]) slots[5])[index] = cell;
                    // Bit 0x1000 of the cell code sets the cell's bit in the mask held in slot 3.
                    // 0x7905 sets it, and 0xa605 does not.
                    int[] solidMask = (int[]) slots[3];
                    boolean solid;
                    if ((cell & 0x1000) != 0) {
                        solid = true;
                    } else {
                        solid = false;
                    }
                    setBit(index, solid, solidMask);
                    // Every visited cell also gets its bit set in the mask held in slot 4.
                    setBit(index, true, (int[]) slots[4]);
                }
            }
            // Worked example with start tiles first met at x 10 and last met at x 14: count
            // becomes 14 - 10 + 1 = 5.
            count = column - firstColumn + 1;
            // The raw map resource is freed and slot 2 cleared, so a second type-0 load would find
            // no map in slot 2.
            dispose((Entity) slots[2]);
            slots[2] = null;
            return;
        }
        // The catalog is read from slot 3's slot 1, which attach fills for type 71, so attach has
        // to run first.
        slots[2] = source;
        Entity catalog = (Entity) ((Entity) slots[3]).slots[1];
        int entryCount = getEntryCount();
        Object unused = null;
        int limit = entryCount - 0;
        // Entries 0 up to getEntryCount() - 1 are copied in order into the slot-1 array.
        for (byte index = 0; index < limit; index++) {
            ((Entity[]) slots[1])[index] = (Entity) catalog.getObject(index);
        }
        // Object 0 of the resource is kept in slot 0 before the resource itself is disposed.
        Entity resource = loadResource(327690);
        Entity first = (Entity) ((Entity) resource.slots[1]).getObject(0);
        slots[0] = first;
        dispose(resource);
    }

    /**
     * Appends at index count and then increments it. Type 7 delegates both add and remove to the
     * entity in slot 16.
     */
    private void add(Entity entity) {
        if (type != 7) {
            ((Entity[]) slots[1])[count++] = entity;
            return;
        }
        ((Entity) slots[16]).add(entity);
    }

    /**
     * The match is replaced by the last live entry and the vacated tail slot is nulled. The list
     * stays packed but does not keep its order.
     */
    private void remove(Entity entity) {
        if (type != 7) {
            for (int i = 0; i < count; i++) {
                if (entity == ((Entity[]) slots[1])[i]) {
                    count--;
                    ((Entity[]) slots[1])[i] = ((Entity[]) slots[1])[count];
                    ((Entity[]) slots[1])[count] = null;
                }
            }
            return;
        }
        ((Entity) slots[16]).remove(entity);
    }

    /**
     * Type 151 keeps the link in slot 1, and every other type keeps it in slot 7.
     */
    private void setLink(Entity entity) {
        if (type != 151) {
            slots[7] = entity;
            return;
        }
        slots[1] = entity;
    }

    /**
     * Returns slot 2 for every type.
     */
    private Entity getSecondary() {
        if (type != 95) {
            return (Entity) slots[2];
        }
        return (Entity) slots[2];
    }

    /**
     * Type 98 stores the pair in slots 2 and 1 and then restarts its iteration by setting count to
     * -1 and calling reset. Every other type stores the pair in slots 1 and 0.
     */
    private void bind(Entity first, Entity second) {
        if (type != 98) {
            slots[1] = first;
            slots[0] = second;
            return;
        }
        slots[2] = first;
        slots[1] = second;
        count = -1;
        reset();
    }

    /**
     * Each case calls init first, which sets up the slots the case then fills, and then wires the
     * parent into the slot that the type's methods read.
     */
    private Entity(Entity parent, int kind) {
        switch (kind) {
            case 3:
                init((short) 3, 4, 0, -1, 0, 0, 0, -1);
                setup(parent, -1);
                return;
            case 8:
                {
                    init((short) 8, 5, 3, 0, 0, -1, 0, -1);
                    slots[3] = null;
                    slots[4] = null;
                    Entity root = getCurrentRoot();
                    slots[2] = root;
                    slots[1] = parent;
                    // Two 36-entry tables hold per-cell pixel offsets that the default draw branch
                    // adds to its base position.
                    slots[3] = new short[36];
                    slots[4] = new short[36];
                    // screen offsets of the 6x6 isometric cells
                    for (int rowIndex = 0; rowIndex < 6; rowIndex++) {
                        for (int colIndex = 0; colIndex < 6; colIndex++) {
                            short[] offsetsX = (short[]) slots[3];
                            int cellIndex = rowIndex * 6 + colIndex;
                            // The X offset is -8r + 4c and the Y offset is -2r - 8c. For row 1,
                            // column 2, that gives X 0 and Y -18.
                            offsetsX[cellIndex] = (short) (-rowIndex * 8 - -colIndex * 4);
                            ((short[]) slots[4])[cellIndex] = (short) (-rowIndex * 2 + -colIndex * 8);
                        }
                    }
                    setValue(0, (short) 0);
                    setValue(1, (short) 0);
                    setValue(2, (short) 0);
                    width = 0;
                    height = 0;
                    offsetX = 0;
                    offsetY = 0;
                    quantity = 0;
                    return;
                }
            case 29:
                {
                    init((short) 29, 6, 0, -1, 0, -1, 0, -1);
                    // Type 29 keeps its parent in slot 5 and two new children in slots 3 and 2,
                    // and the slot-2 child gets this object as its owner.
                    height = 3;
                    slots[5] = parent;
                    Entity first = new Entity(155);
                    slots[3] = first;
                    Entity second = new Entity(10);
                    slots[2] = second;
                    ((Entity) slots[2]).setOwner(this);
                    return;
                }
            case 35:
            case 95:
            case 129:
            case 132:
            case 141:
                // All five kinds share one setup and are stored as type 141.
                init((short) 141, 3, 0, -1, 0, 0, 0, -1);
                assign(parent);
                return;
            case 48:
                init((short) 48, 4, 2, 2, 0, -1, 0, -1);
                setParent(parent);
                return;
            case 51:
                init((short) 51, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 57:
                {
                    init((short) 57, 4, 0, -1, 0, 0, 0, -1);
                    slots[3] = null;
                    slots[2] = parent;
                    Entity child = new Entity(177);
                    slots[1] = child;
                    slots[3] = new int[10];
                    ((Entity) slots[1]).setOwner(this);
                    resetValues();
                    return;
                }
            case 59:
                init((short) 59, 3, 0, -1, 0, 0, 0, -1);
                slots[2] = parent;
                // Type 59 starts with a grid position of 33,19 in count and column. detach later
                // overwrites that position from the grid.
                count = 33;
                column = 19;
                quantity = 5;
                row = 500;
                height = 0;
                return;
            case 74:
                init((short) 74, 4, 2, 2, 0, -1, 0, -1);
                setParent(parent);
                return;
            case 83:
                init((short) 83, 4, 2, 2, 0, -1, 0, -1);
                setParent(parent);
                return;
            case 108:
                init((short) 108, 7, 2, 2, 0, -1, 0, -1);
                setParent(parent);
                return;
            case 120:
                {
                    init((short) 120, 4, 0, -1, 0, -1, 0, -1);
                    slots[3] = null;
                    Entity model = getShared().getModel();
                    slots[0] = model;
                    slots[1] = parent;
                    slots[3] = new Entity[1];
                    // The type-120 view in slot 2 and the single entry of the slot-3 array are
                    // built the same way, from the shared model in slot 0 and the parent in slot
                    // 1.
                    Entity view = new Entity((Entity) slots[0], (Entity) slots[1], true);
                    slots[2] = view;
                    for (int i = 0; i < 1; i++) {
                        ((Entity[]) slots[3])[i] = new Entity((Entity) slots[0], (Entity) slots[1], true);
                    }
                    return;
                }
            case 143:
                init((short) 143, 3, 0, -1, 0, -1, 0, -1);
                return;
            case 148:
                init((short) 148, 5, 2, 2, 0, 4, 0, -1);
                setParent(parent);
                count = 0;
                return;
            case 152:
                init((short) 152, 3, 0, -1, 0, 0, 0, -1);
                prepare();
                slots[1] = parent;
                return;
            case 153:
                init((short) 153, 2, 0, -1, 0, 0, 0, -1);
                row = -1;
                column = -1;
                count = -1;
                slots[1] = parent;
                parent.setOwner(this);
                return;
            case 159:
                init((short) 159, 4, 2, 2, 0, -1, 0, -1);
                setParent(parent);
                return;
            case 169:
                {
                    // A type-152 child created from the parent goes in slot 7, a new type-92
                    // entity in slot 8 and a new type-137 entity in slot 10. States 7 and 6 are
                    // then set to 1.
                    init((short) 169, 14, 8, 2, 0, -1, 0, -1);
                    build();
                    Entity list = new Entity(parent, 152);
                    slots[7] = list;
                    Entity group = new Entity(92);
                    slots[8] = group;
                    Entity area = new Entity(137);
                    slots[10] = area;
                    setState(7, (short) 1);
                    setState(6, (short) 1);
                    return;
                }
            // Every kind not listed above becomes type 144, sets state 1 to -1 and binds the
            // parent as its source.
            default:
                init((short) 144, 5, 4, 2, 0, -1, 0, -1);
                initDefaults();
                setState(1, (short) -1);
                bindSource(parent);
                return;
        }
    }
}
