/*
 * Static helpers that serialize game cells and load saved state, read resource data split across
 * numbered parts, rebuild and place UI layouts, map device key codes and start audio players. Most
 * work goes through Actor objects whose meaning lives in indexed slots (refs, ints, shorts), so
 * the methods depend on fixed slot positions. For example, readBytes and openResource share a
 * stream actor's ints[0..4] and refs[2]. Several methods climb to an owner of a given type before
 * acting, and GameLogic does the low-level reading, writing and showing.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class BoardSetup {

    /**
     * Writes one cell as bytes: unit id (or -1), kind, level, valueCount value bytes, then the
     * unit's payload. Each field is cast to byte or short, so larger values are truncated on
     * write.
     */
    final public static void writeCell(Actor out, Cell cell) {
        boolean temporary = cell.unit == null;
        // The id is taken before any temporary unit exists, so -1 in the stream is what marks a
        // cell that had no unit.
        GameLogic.writeByte((byte) (temporary ? -1 : cell.unit.id), out);
        GameLogic.writeByte((byte) cell.kind, out);
        GameLogic.writeByte((byte) cell.level, out);

        int i;
        for(i = 0; i < cell.valueCount; ++i) {
            GameLogic.writeByte((byte) cell.values[i], out);
        }

        // a cell without a unit is written with a temporary one, released afterwards
        if (temporary) {
            cell.unit = GameLogic.createUnit(0, cell);
        }

        Unit2 unit = cell.unit;
        // Encoding 1 writes an int plus one byte, five bytes in all; any other encoding writes low
        // and high as two shorts, four bytes. A reader must branch on the same encoding to consume
        // the right length.
        if (unit.encoding != 1) {
            GameLogic.writeShort((short) unit.low, out);
            GameLogic.writeShort((short) unit.high, out);
        } else {
            writeInt(unit.value, out);
            GameLogic.writeByte(unit.extra, out);
        }

        // A cell that already had a unit is never passed to release.
        if (temporary) {
            release(cell);
        }

    }

    /**
     * For type-16 actors the cursor goes to refs[2] after refs[1] is committed; for other actors
     * the position is stored in ints[3] with shorts[8] set to 1, and the actor is committed.
     */
    final public static void resetCursor(int position, Actor actor) {
        if (actor.type == 16) {
            Actor target = (Actor)actor.refs[2];
            Actor source = (Actor)actor.refs[1];
            commit(source);
            int value;
            // A position of -1 picks a default: actor.ints[1] when getOffset(target) is negative,
            // else 0. Example: position -1, offset -1 and ints[1] = 5 give 5; position 7 gives 7.
            value = -1 == position ? (getOffset(target) < 0 ? actor.ints[1] : 0) : position;
            // Only a zero target.ints[2] is overwritten, yet the target is rebuilt and sent event
            // (0, 0) either way.
            if (target.ints[2] == 0) {
                target.ints[2] = value;
            }

            rebuild(target);
            target.handleEvent(0, 0);
        } else {
            actor.shorts[8] = 1;
            actor.ints[3] = position;
            commit(actor);
        }

    }

    final public static void toggleFlag(boolean shown, Actor actor) {
        // x ^ true is !x, so this compares the request with the panel's current visibility and
        // does nothing when they already agree.
        if (shown != (GameLogic.isHidden((Actor) actor.refs[10]) ^ true)) {
            release(GameLogic.getHandle((Actor) ((Actor) actor.refs[9]).refs[4]));
            Actor panel = (Actor) actor.refs[10];
            // shorts[7] becomes 0 when shown and 1 when hidden; updateButtons bases its button
            // visibility on shorts[7] of the panel it receives.
            panel.shorts[7] = (short) (shown ? 0 : 1);
            GameLogic.setShown(shown, (Actor) ((Actor) actor.refs[10]).refs[11]);
            GameLogic.applyShown(shown, (Actor) actor.refs[10]);
            onShownChanged(actor);
        }

    }

    /**
     * True only when stat 5 of the game owner is positive, the player's progress test passes, the
     * cell level is under a mode-dependent limit and a percentage roll succeeds.
     */
    private static boolean rollChance(Cell cell) {
        if (GameLogic.getStat((byte) 5, GameLogic.getOwner(GameLogic.getGame())) > 0) {
            Actor player = getPlayer(GameLogic.getGame());
            // Example: ints[2] = 4 gives column 1 and remaining 1; with ints[1] = 5 the test is 10
            // - 5 + 10 = 15 > 10 and passes. With remaining 0 it passes only for a negative
            // ints[1].
            int column = player.ints[2] % 3;
            int remaining = 3 - column - 1;
            if (10 - player.ints[1] + remaining * 10 > 10) {
                // Mode 2 uses level limit 1 and chance 2; any other mode uses limit 2 and chance
                // 3.
                byte limit = 1;
                if (cell.mode != 2) {
                    limit = 2;
                }

                if (cell.level < limit) {
                    limit = 2;
                    if (cell.mode != 2) {
                        limit = 3;
                    }

                    // percent chance
                    if ((int) ((short) (1 + nextRandom(true) % 100)) <= limit) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Only item types 60, 127, 143 and 38 give a non-zero count; single selects the one-unit
     * figure instead of the full amount.
     */
    private static int getItemValue(boolean single, Actor item) {
        short type = item.type;
        switch (type) {
            case 60:
            case 127:
                // For types 60 and 127 the result follows the opcode of the player's current
                // instruction. Single gives 1, or 2 for opcodes 6, 17 and 27. Otherwise opcodes
                // 3/4 give 8, 6/17 give 18, 19 to 23 give 9, 26 gives 36 and 27 gives 72. Unlisted
                // opcodes give 0.
                int opcode = GameLogic.getOpcode(getInstruction(getPlayer(GameLogic.getGame())));
                int value = 0;
                short base = 1;
                switch (opcode) {
                    case 3:
                    case 4:
                        value = single ? base : 8;
                        break;
                    case 6:
                    case 17:
                        value = single ? base : 9;
                        value *= 2;
                        break;
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                        value = single ? base : 9;
                        value *= 1;
                        break;
                    case 26:
                        value = single ? base : 36;
                        break;
                    case 27:
                        value = single ? base : 36;
                        value *= 2;
                }

                return value;
            case 143:
                int amount = 1;
                if (!single) {
                    amount = 36;
                }

                // Doubling gives 2 when single and 72 otherwise.
                amount *= 2;
                return amount;
            case 38:
                // Type 38 ignores single.
                return 271;
            default:
                return 0;
        }
    }

    /**
     * Walks the list whose head is refs[0] of owner.refs[8] and removes the first entry containing
     * (x, y), then sets state 1 on owner.refs[4].
     */
    private static void removeMatching(int x, int y, Actor owner) {
        for(Link link = (Link)((Actor)owner.refs[8]).refs[0]; link != null; link = link.next) {
            Unit entry = link.unit;
            if (GameLogic.contains(x, y, entry)) {
                removeEntryFromList(entry, (Actor)owner.refs[8]);
                ((Actor)owner.refs[4]).state = 1;
                // Breaking right after the removal means at most one entry goes per call, and the
                // loop never follows next from a link just taken out.
                break;
            }
        }

    }

    /**
     * Buttons 0 to 2 show only while shorts[7] is 0 and button 5 only while it is non-zero;
     * buttons 6 and 7 also need shorts[8] or shorts[9] respectively. Entries 3 and 4 are left
     * alone.
     */
    final public static void updateButtons(Actor panel) {
        int i;
        for(i = 0; i <= 2; ++i) {
            GameLogic.setShown((boolean)(panel.shorts[7] == 0), ((Actor[])panel.refs[10])[i]);
        }

        GameLogic.setShown((boolean)(panel.shorts[7] != 0), ((Actor[])panel.refs[10])[5]);
        GameLogic.setShown((boolean)(panel.shorts[7] != 0 && panel.shorts[8] != 0), ((Actor[])panel.refs[10])[6]);
        GameLogic.setShown((boolean)(panel.shorts[7] != 0 && panel.shorts[9] != 0), ((Actor[])panel.refs[10])[7]);
    }

    /**
     * Fills buffer[offset, offset+length) from a sequence of numbered resources, moving to the
     * next resource when the current one runs out. Returns length, or the bytes read when a read
     * fails or the stream ends first.
     */
    final public static int readBytes(byte[] buffer, int offset, int length, Actor stream) {
        int remaining = length;
        int end = offset + length;

        do {
            // ints[4] is the size of the current resource and ints[2] the position in it, so chunk
            // is what remains before the next resource is needed.
            int chunk = stream.ints[4] - stream.ints[2];
            if (chunk <= 0) {
                // current resource exhausted, continue with the next one
                GameLogic.closeStream(stream);
                // ints[0] is the resource number; openResource resets ints[2] to 0, so the new
                // resource's whole size in ints[4] is available.
                ++stream.ints[0];
                openResource(stream.ints[0], stream);
                chunk = stream.ints[4];
            }

            if (remaining < chunk) {
                chunk = remaining;
            }

            int read = 0;
            readChunk: {
                try {
                    int n;
                    do {
                        // The write position end - remaining + read is offset plus everything
                        // copied so far. Example: offset 0, length 10, 4 bytes left in the current
                        // resource. The first chunk fills 0..3, a next resource of at least 6
                        // bytes fills 4..9, and 10 is returned.
                        n = ((InputStream)stream.refs[2]).read(buffer, end - remaining + read, chunk - read);
                        if (n > 0) {
                            read += n;
                        }
                        if (read == chunk) {
                            break readChunk;
                        }
                    } while(n >= 0);

                    // End of stream before the chunk is complete lands here, and the read stops with
                    // the bytes that arrived.
                    throw new IOException();
                } catch (Exception e) {
                }
                // Any exception ends here too, including the NullPointerException from a null
                // refs[2] when openResource found nothing; the count copied so far is returned.
                stream.ints[2] += read;
                return length - remaining + read;
            }

            // A complete chunk advances both the position in the resource and the copied total
            // before the next pass.
            stream.ints[2] += chunk;
            remaining -= chunk;
        } while(remaining > 0);

        return length;
    }

    /**
     * Reloads the layout in screen.refs[30][1] from data. Its new width decides whether a fresh
     * holder in refs[29] keeps the old copy as content.
     */
    public static void rebuildLayout(DataBlock data, Actor screen) {
        Actor layout = ((Actor[]) screen.refs[30])[1];
        releaseChild(screen);
        screen.refs[29] = new Actor(true);
        // The copy is taken before loadData, so the width comparison below is against the previous
        // layout.
        Actor oldLayout = layout.copy();
        loadData(data, layout);
        GameLogic.relayout(layout);
        // The width comes from measuring data with the layout's cache in refs[3]; the current
        // height is kept.
        placeChild((short) measure(data, (Cache) layout.refs[3]), GameLogic.getHeight(layout), layout);
        // A layout that is no wider is reset to the old bounds at (0, 0) and the holder gets no
        // content. A wider one moves to x 0 at its current top, and the holder keeps the old copy.
        if (getWidth(layout) <= getWidth(oldLayout)) {
            GameLogic.setBounds((short) 0, (short) 0, getWidth(oldLayout), GameLogic.getHeight(oldLayout), layout);
            GameLogic.setContent(null, (Actor) screen.refs[29]);
        } else {
            GameLogic.moveTo((short) 0, GameLogic.getTop(layout), layout);
            GameLogic.setContent(oldLayout, (Actor) screen.refs[29]);
        }

        // refs[28] of the screen is hidden in both cases.
        GameLogic.setShown(false, (Actor) screen.refs[28]);
    }

    /**
     * Detaches the single child in refs[5] and every child counted by refs[4].ints[1], then drops
     * both references.
     */
    final public static void releaseSlots(Actor owner) {
        releaseChild(owner);
        Actor child;
        if ((Actor)owner.refs[5] != null) {
            setParent(null, (Actor)owner.refs[5]);
            owner.refs[5] = null;
        }

        if ((Actor)owner.refs[4] != null) {
            // The loop bound reads ints[1] on every pass, which is why the count is zeroed only
            // after all children are detached.
            for(int i = 0; i < ((Actor)owner.refs[4]).ints[1]; ++i) {
                child = GameLogic.getChild(i, (Actor)owner.refs[4]);
                setParent(null, child);
            }

            ((Actor)owner.refs[4]).ints[1] = 0;
            owner.refs[4] = null;
        }

    }

    /**
     * Fills settings from game refs[1]; when that is null the settings keep their old values.
     */
    final public static void loadSettings(Actor settings) {
        Actor source = (Actor)GameLogic.getGame().refs[1];
        if (source != null) {
            // settings.refs[0] must be an int array of at least three entries, one per index
            // passed to lookupValue with stat 5.
            for(int i = 0; i < 3; ++i) {
                ((int[])settings.refs[0])[i] = lookupValue((byte) 5, i, source);
            }

            // Stats 7, 8 and 6 go through computeYield into ints[3], ints[4] and ints[0]; ints[1]
            // copies the profile's ints[0].
            settings.ints[3] = computeYield((byte) 7, source);
            settings.ints[4] = computeYield((byte) 8, source);
            settings.ints[0] = computeYield((byte) 6, source);
            settings.ints[1] = getProfile(GameLogic.getGame()).ints[0];
        }

    }

    // table[0] is the entry count, table[5] a fallback key, table[6] the last hit, sorted keys from table[7]
    public static int findIndex(int key, short[] table) {
        // Returns the index of the greatest key not above key, or -1. The cached hit and the entry
        // after it are tried first, wrapping to 0 at the end; next == 0 means the checked entry is
        // the last and has no upper bound. Example, keys 10, 20, 30, 40 with table[6] = 1: key 27
        // returns 1 at once, and key 35 moves the cache to 2.
        if (table[6] != (short)-1) {
            short last = table[6];
            short next = (short)(last < table[0] - 1 ? last + 1 : 0);
            short afterNext = (short)(next < table[0] - 1 ? next + 1 : 0);
            if ((table[7 + last] <= key && (next == 0 || table[7 + next] > key))) {
                return last;
            }

            if (table[7 + next] <= key && (afterNext == 0 || table[7 + afterNext] > key)) {
                table[6] = next;
                return next;
            }
        }

        // low moves only onto entries below key and high narrows from above; an exact match
        // returns at once. Example, key 25: mid 2 holds 30, so high 1 and mid 1. Then 20 is below,
        // so low 1; low meets high and 1 is returned.
        int low = 0;
        int mid = table[0] >> 1;
        int high = table[0] - 1;

        while (high != low) {
            short entry;
            if ((entry = table[7 + mid]) < key) {
                low = mid;
                // The step is half the gap to high but at least 1, so mid always moves forward.
                mid += high - mid >> 1 <= 0 ? 1 : high - mid >> 1;
                continue;
            }

            if (entry <= key) {
                table[6] = (short)mid;
                return mid;
            }

            high = mid - 1;
            mid = high - (high - low >> 1);
        }

        // No entry qualifies here: the cache is cleared. When table[5] is set and differs from
        // key, the search runs once more for that fallback key; that inner call cannot recurse
        // again because its key equals table[5].
        if (low == 0 && table[7] > key) {
            table[6] = -1;
            return table[5] != 0 && table[5] != key ? findIndex(table[5], table) : -1;
        } else {
            table[6] = (short)low;
            return low;
        }
    }

    /**
     * Three fields are taken from code through maskShift: a selector with mask 16711680, a step
     * with mask 65280 and a divisor with mask 255. Selectors 1 to 5 adjust stat selector - 1 on
     * the HUD panel, selector 6 adjusts stat 5, and any other selector does nothing.
     */
    public static void adjustByCode(int code) {
        switch ((byte) maskShift(code, 16711680, 16)) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                byte delta = 0;
                // The step is centred on 3: fields 0 to 6 give -60 to 60 in steps of 20, and other
                // values give 0. Example: step 5 and divisor field 3 give 40 / 2 = 20.
                switch ((byte)(-3 + maskShift(code, 65280, 8))) {
                    case -3:
                        delta = -60;
                        break;
                    case -2:
                        delta = -40;
                        break;
                    case -1:
                        delta = -20;
                        break;
                    case 0:
                    default:
                        break;
                    case 1:
                        delta = 20;
                        break;
                    case 2:
                        delta = 40;
                        break;
                    case 3:
                        delta = 60;
                }

                Actor panel = getHudPanel();
                GameLogic.adjustStat((byte)((byte)maskShift(code, 16711680, 16) - 1), delta / (byte)(maskShift(code, 255, 0) - 1), panel);
                return;
            case 6:
                short amount = 0;
                // Same centring with larger amounts: -1000, -500, -250, 0, 250, 500, 1000.
                switch ((byte)(-3 + maskShift(code, 65280, 8))) {
                    case -3:
                        amount = -1000;
                        break;
                    case -2:
                        amount = -500;
                        break;
                    case -1:
                        amount = -250;
                        break;
                    case 0:
                    default:
                        break;
                    case 1:
                        amount = 250;
                        break;
                    case 2:
                        amount = 500;
                        break;
                    case 3:
                        amount = 1000;
                }

                Actor hud = getHudPanel();
                GameLogic.adjustStat((byte) 5, amount / (byte)(maskShift(code, 255, 0) - 1), hud);
            default:
        }
    }

    /**
     * Climbs owners to a type-36 actor, then sets three bars from stat 5 as base, each scaled by a
     * percentage from scaledFor.
     */
    final public static void refreshBars(Actor actor) {
        if (actor.type != 36) {
            refreshBars(GameLogic.getOwner(actor));
        } else {
            int base = GameLogic.getStat((byte) 5, actor);
            Actor bars = (Actor)actor.refs[2];
            // Example: base 200 and scaledFor(7) = 30 put 60 into bar 0.
            distribute((byte) 0, scaledFor((byte) 7, actor) * base / 100, bars);
            bars = (Actor)actor.refs[2];
            int value = distribute((byte) 2, scaledFor((byte) 8, actor) * base / 100, bars);
            bars = (Actor)actor.refs[2];
            // Bar 1 comes from what distribute returned for bar 2, raised by scaledFor(4) percent:
            // 100 with 10 percent gives 110. Bar 2 must therefore be set first.
            distribute((byte) 1, value * (100 + scaledFor((byte) 4, actor)) / 100, bars);
        }

    }

    /**
     * Listed key codes are checked first and the device's game action is the fallback, so a listed
     * code never reaches getGameAction.
     */
    public static int mapKeyCode(int keyCode, Renderer canvas) {
        // Raw 1, 6, 2 and 5 equal Canvas.UP, DOWN, LEFT and RIGHT and give 1, 2, 3, 4, the same as
        // the fallback; raw -5 gets FIRE's result 20.
        if (keyCode == 1) {
            return 1;
        } else if (keyCode == 6) {
            return 2;
        } else if (keyCode == 2) {
            return 3;
        } else if (keyCode == 5) {
            return 4;
        } else if (keyCode == 99999) {
            return 22;
        } else if (keyCode == 99999) {
            return 23;
        } else if (keyCode == Canvas.KEY_STAR) {
            return 17;
        } else if (keyCode == Canvas.KEY_POUND) {
            return 18;
        } else if (keyCode == -5) {
            return 20;
        } else if (keyCode == -6) {
            return 24;
        } else if (keyCode == -9996) {
            return 24;
        } else if (keyCode == -7) {
            return 25;
        } else if (keyCode == -9997) {
            return 25;
        } else if (keyCode == Canvas.KEY_STAR) {
            return 17;
        } else if (keyCode == Canvas.KEY_POUND) {
            return 18;
        } else if (keyCode == Canvas.KEY_NUM0) {
            return 7;
        } else if (keyCode == Canvas.KEY_NUM1) {
            return 8;
        } else if (keyCode == Canvas.KEY_NUM2) {
            return 9;
        } else if (keyCode == Canvas.KEY_NUM3) {
            return 10;
        } else if (keyCode == Canvas.KEY_NUM4) {
            return 11;
        } else if (keyCode == Canvas.KEY_NUM5) {
            return 12;
        } else if (keyCode == Canvas.KEY_NUM6) {
            return 13;
        } else if (keyCode == Canvas.KEY_NUM7) {
            return 14;
        } else if (keyCode == Canvas.KEY_NUM8) {
            return 15;
        } else if (keyCode == Canvas.KEY_NUM9) {
            return 16;
        } else if (keyCode == 99999) {
            return 0;
        } else if (keyCode == 99999) {
            return 0;
        } else if (keyCode == 99999) {
            return 0;
        } else if (keyCode == 99999) {
            return 0;
        } else if (keyCode == 99999) {
            return 0;
        } else if (keyCode == 0) {
            return 0;
        } else {
            // getGameAction throws IllegalArgumentException for a code the device does not know;
            // that, like any other exception here, gives 0.
            try {
                switch(((Canvas) canvas).getGameAction(keyCode)) {
                    case 1:
                        return 1;
                    case 2:
                        return 3;
                    case 5:
                        return 4;
                    case 6:
                        return 2;
                    case 8:
                        return 20;
                    default:
                        return 0;
                }
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * Climbs through refs[17] to a type-17 actor, whose refs[0] holds ints[0] tasks.
     */
    final public static void removeListener(Task task, Actor owner) {
        if (owner.type != 17) {
            removeListener(task, (Actor)owner.refs[17]);
        } else {
            for(int i = 0; i < owner.ints[0]; ++i) {
                if (task == ((Task[])owner.refs[0])[i]) {
                    // Removal moves the last task into slot i and nulls the old last slot, so
                    // order is not kept and no reference stays past the count.
                    --owner.ints[0];
                    ((Task[])owner.refs[0])[i] = ((Task[])owner.refs[0])[owner.ints[0]];
                    ((Task[])owner.refs[0])[owner.ints[0]] = null;
                }
            }
        }

    }

    /**
     * Builds a Player from the bytes in refs[0] with the content type in refs[1], attaches the
     * sound manager's listener and realizes it, all under the audio lock.
     */
    public static boolean startPlayer(Actor sound) {
        lockAudio();

        try {
            sound.refs[2] = Manager.createPlayer(new ByteArrayInputStream((byte[])sound.refs[0]), (String)sound.refs[1]);
            ((Player)sound.refs[2]).addPlayerListener((Actor)getSoundManager().refs[0]);
            ((Player)sound.refs[2]).realize();
        } catch (Throwable e) {
            // Any Throwable closes whatever player refs[2] holds and leaves it null, so false is
            // returned. unlockAudio runs on both paths because nothing escapes the catch.
            if ((Player)sound.refs[2] != null) {
                ((Player)sound.refs[2]).close();
            }

            sound.refs[2] = null;
        }

        GameLogic.unlockAudio();
        return (Player)sound.refs[2] != null;
    }

    /**
     * Fields are read in a fixed order that must match the writer: header, shorts[5], shorts[6], a
     * boolean stored as 1 or 0 in shorts[3], a byte in shorts[4], then a child count.
     */
    final public static void loadState(Actor in, Actor target) {
        GameLogic.readHeader(in, target);
        target.shorts[5] = GameLogic.readShort(in);
        target.shorts[6] = GameLogic.readShort(in);
        target.shorts[3] = (short) (GameLogic.readBoolean(in) ? 1 : 0);
        target.shorts[4] = readByte(in);
        short count = GameLogic.readShort(in);

        // Each child is read as object kind -58 and parented to target; a count of zero or less
        // reads none.
        for(short i = 0; i < count; ++i) {
            setParent(target, (Actor)GameLogic.readObject((byte) -58, true, false, in));
        }

    }

    /**
     * Clears the pending state and ints[1], then invalidates refs[0] whether or not anything was
     * pending.
     */
    public static void flushPending(Actor actor) {
        if (actor.state != 0) {
            Actor counter = (Actor) getScreen().refs[10];
            counter = (Actor) counter.refs[7];
            // ints[3] is recomputed only when the screen's counter (refs[10].refs[7]) has ints[0]
            // equal to 0, yet state is cleared either way.
            if (counter.ints[0] == 0) {
                actor.ints[3] = setCountAndReload(actor.ints[3], counter);
            }

            actor.state = 0;
        }

        actor.ints[1] = 0;
        GameLogic.invalidate((Actor) actor.refs[0]);
    }

    /**
     * True only when screen.refs[10] is hidden, the first focus state is not 6, the player's
     * instruction in refs[3] has opcode 0 and canAct accepts the player. The && chain stops at the
     * first failing test.
     */
    final public static boolean isLocked(Actor screen) {
        if (GameLogic.isHidden((Actor) screen.refs[10]) && (byte) getFirstFocus().state != 6 && GameLogic.getOpcode((Instruction) getPlayer(GameLogic.getGame()).refs[3]) == 0) {
            Actor player = getPlayer(GameLogic.getGame());
            if (canAct(player)) {
                return true;
            }
        }

        return false;
    }

    /**
     * For the listed types, deactivation only clears the screen's focus if this actor holds it;
     * children are not visited and no event is sent.
     */
    final public static void setActive(boolean active, Actor actor) {
        Actor screen;
        switch (actor.type) {
            case 9:
            case 34:
            case 72:
            case 87:
            case 93:
            case 115:
            case 119:
            case 124:
            case 156:
            case 162:
            case 180:
                if (!active) {
                    screen = getScreen();
                    if ((Actor) screen.refs[4] == actor) {
                        GameLogic.clearFocus(screen);
                    }
                }

                return;
            default:
                if (!active) {
                    screen = getScreen();
                    if ((Actor)screen.refs[4] == actor) {
                        GameLogic.clearFocus(screen);
                    }
                }

                // Other types recurse over the child chain (first child in refs[3], next sibling
                // in refs[0]) before event -122 with 1 or 0 goes out for this actor.
                for(Actor child = (Actor)actor.refs[3]; child != null; child = (Actor)child.refs[0]) {
                    setActive(active, child);
                }

                dispatchUntilHandled(actor, -122, active ? 1 : 0, actor);
        }

    }

    /**
     * Prepares part index of a stream split into parts of ints[3] bytes with total ints[1], and
     * opens it into refs[2].
     */
    public static void openResource(int index, Actor stream) {
        int step = stream.ints[3];

        if (step > 0) {
            // Indices below full get step bytes and any later index gets the remainder. Example:
            // total 2500, step 1000: parts 0 and 1 get 1000, part 2 gets 500. With step 0 or less,
            // ints[4] stays as it was.
            int full = stream.ints[1] / step;
            stream.ints[4] = index < full ? step: stream.ints[1] - full * step;
        }

        stream.ints[2] = 0;
        DataBlock name = (DataBlock) stream.refs[1];
        // The path joins the index with the name in refs[1]; getResourceAsStream returns null when
        // no such resource exists, which leaves refs[2] null.
        String path = GameLogic.toPath(concat(new DataBlock(index, 1), name));
        InputStream input = System.out.getClass().getResourceAsStream(path);
        if (input == null) {
            stream.refs[2] = null;
        } else {
            stream.refs[2] = input;
        }
    }

    /**
     * Each type keeps its child holder in its own slot: 87 in refs[6], 152 in refs[29], all others
     * in refs[17]. A present holder has its content cleared before the reference is dropped.
     */
    final public static void releaseChild(Actor owner) {
        switch (owner.type) {
            case 87:
                if ((Actor)owner.refs[6] != null) {
                    GameLogic.setContent(null, (Actor)owner.refs[6]);
                    owner.refs[6] = null;
                }
                break;
            case 152:
                if ((Actor)owner.refs[29] != null) {
                    GameLogic.setContent(null, (Actor)owner.refs[29]);
                    owner.refs[29] = null;
                }
                break;
            default:
                if ((Actor)owner.refs[17] != null) {
                    GameLogic.setContent(null, (Actor)owner.refs[17]);
                    owner.refs[17] = null;
                }
        }

    }

    /**
     * Returns a fixed-parameter actor for each listed negative kind. Kinds -11, -6, -3, -1 and
     * unlisted kinds come from GameLogic.createDefault, the only use of slot.
     */
    private static Actor createPrototype(int kind, Slot slot) {
        Actor newObj = null;
        switch (kind) {
            case -29:
                newObj = new Actor(21, 4653198, -50, -44, 14, 42);
                break;
            case -18:
                newObj = new Actor(20, 4653198, -49, -47, 13, 42);
                break;
            case -17:
                newObj = new Actor(19, 4653198, -48, -44, 12, 42);
                break;
            case -16:
                newObj = new Actor(18, 4653198, -43, -44, 11, 42);
                break;
            case -15:
                newObj = new Actor(9, 4522122, 68);
                break;
            case -14:
                newObj = new Actor(10, 4489353, 168);
                break;
            case -13:
                newObj = new Actor(11, 4554891, 116);
                break;
            case -12:
                newObj = new Actor(13, 4587660, 12);
                break;
            case -11:
            case -6:
            case -3:
            case -1:
            default:
                break;
            case -10:
                newObj = new Actor(24, 4685967, 29);
                break;
            case -9:
                newObj = new Actor(8, 4456584, 164);
                break;
            case -8:
                newObj = new Actor(3, 4358277, 3000, 107);
                break;
            case -7:
                newObj = new Actor(5, 4653198, -34, -35, 19, 58);
                break;
            case -5:
                newObj = new Actor(12, 4423815, 123);
                break;
            case -4:
                newObj = new Actor(6, 4423815, 123);
                break;
            case -2:
                newObj = new Actor(2, 4391046, 3000, 49);
        }

        if (newObj == null) {
            newObj = GameLogic.createDefault(kind, slot);
        }

        return newObj;
    }

    /**
     * Maps the media type of source to a MIME string, with types 2, 9, 11, 12 and unknown ones
     * getting "Undefined", and stores it in a new type-181 actor before the media is loaded into
     * it.
     */
    final public static void setMimeType(Actor source, Cache cache) {
        String mimeType;
        switch (GameLogic.getMediaType(source)) {
            case 0:
                mimeType = "audio/x-wav";
                break;
            case 1:
                mimeType = "audio/midi";
                break;
            case 3:
                mimeType = "audio/vnd.qcelp";
                break;
            case 4:
                mimeType = "audio/aac";
                break;
            case 5:
                mimeType = "audio/x-tone-seq";
                break;
            case 6:
                mimeType = "application/x-smaf";
                break;
            case 7:
                mimeType = "text/x-imelody";
                break;
            case 8:
                mimeType = "audio/mpeg";
                break;
            case 10:
                mimeType = "audio/amr";
                break;
            case 2:
            case 9:
            case 11:
            case 12:
            default:
                mimeType = "Undefined";
                break;
        }

        // refs[1] is the slot startPlayer passes to Manager.createPlayer as the content type.
        cache.media = new Actor(181);
        cache.media.refs[1] = mimeType;
        GameLogic.loadMedia(source, cache.media);
    }

    /**
     * Climbs to a type-36 actor, sets index 10 to the player's ints[0] and index 11 to the removal
     * count of the first focus, then copies column 0 into column 1.
     */
    final public static void updateTiming(Actor actor) {
        if (actor.type != 36) {
            updateTiming(GameLogic.getOwner(actor));
        } else {
            Actor timing = (Actor)actor.refs[3];
            setIndexValue((byte) 10, getPlayer(GameLogic.getGame()).ints[0], timing);
            setIndexValue((byte) 11, countRemovals(getFirstFocus()), timing);

            // The copy runs after both setIndexValue calls and covers all 12 rows of refs[3].
            for(int i = 0; i < 12; ++i) {
                ((int[][])timing.refs[3])[i][1] = ((int[][])timing.refs[3])[i][0];
            }

        }
    }

    /**
     * Reads the stat from the override actor in refs[2] when it exists, its index equals index and
     * the profile's flag for that slot is false; otherwise from refs[3][index].
     */
    final public static int lookupValue(byte stat, int index, Actor source) {
        Actor profile = getProfile(GameLogic.getGame());
        if ((Actor)source.refs[2] != null && index == getIndex((Actor)source.refs[2]) && !((boolean[])profile.refs[0])[GameLogic.slotIndex(index, profile)]) {
            source = (Actor)source.refs[2];
            return GameLogic.getStat(stat, source);
        } else {
            source = ((Actor[])source.refs[3])[index];
            return GameLogic.getStat(stat, source);
        }
    }
}
