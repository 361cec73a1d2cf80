/*
 * Implements a family of UI and data objects in one class, where the `kind` field picks what
 * nearly every method does through switch or if chains. `slots` holds each kind's references:
 * child widgets, typed arrays, a byte scratch buffer or an `InputStream`, cast at each use, so an
 * index means different things per kind. `expand` fills slots through `obtain` or by expanding
 * children, `link` copies items from a source widget into slots, and `accept` routes key codes.
 * Kinds 29, 100 and 120 often forward a call to a child, to `slots[1]` or to `getDelegate()`
 * rather than acting themselves.
 */
import java.io.InputStream;

public final class Widget
{
    /**
     * Index meaning depends on `kind`: for example `writeInt` treats `slots[2]` as a byte buffer
     * of at least four bytes, `seekTo` treats `slots[3]` as the open stream, and `computeSize`
     * treats `slots[1]` as a `Widget[]` of at least `count` entries.
     */
    public Object[] slots;
    public static int sharedCounter = 1;
    /**
     * Reused per kind: the number of children summed by `computeSize`, the open block index in
     * `seekTo`, the `obtain` argument for kinds 103, 118, 162 and 182, and the offset returned for
     * kind 112.
     */
    public int count;
    public static int[] sharedPair = new int[2];
    /**
     * Holds the stored offset for kind 26, the size reported by kind 188 and the first argument
     * pushed by `commitPosition`.
     */
    public int state;
    public static boolean enabled = true;
    public static short[] offsets;
    public int id;
    public int linkId;
    /**
     * Position reached inside the current block; `seekTo` skips forward from it and adds the bytes
     * actually skipped.
     */
    public int cursor;
    /**
     * Divisor in `seekTo`, so it must be nonzero for any kind other than 26 that seeks; key 7 of
     * kind 7 sets it to 6.
     */
    public int blockSize;
    /**
     * Selects the behaviour of every method; the same value is compared against many case labels
     * below.
     */
    public short kind;
    public short width;
    public short height;
    /**
     * In `tryDispatch` a value of 297 or more starts the list scan; on a display's screen it
     * records whether the display was incomplete.
     */
    public short dirty;
    /**
     * The low byte acts as a status: `tryDispatch` looks for 1 and sets 2 once an entry is queued,
     * kind 25 treats 0 as visible and kind 95 sets 3.
     */
    public short safe;
    public short pad2;

    /**
     * Completes per-kind setup, either by storing an `obtain` result in a fixed slot or by
     * expanding child widgets and panels; each case returns on its own.
     */
    private void expand()
    {
        switch (kind)
        {
            case 0:
            {
                slots[2] = obtain(linkId);
                return;
            }
            case 4:
            case 102:
            case 164:
            case 174:
            case 183:
                initSubmenu();
                return;
            // These kinds need no expansion at all.
            case 5:
            case 51:
            case 151:
                return;
            // Kind 7 clears the display screen's previous panel entries, builds a new first entry
            // for the root panel and then prepares child 14 and the menus.
            case 7:
            {
                Widget root = getRoot();
                Widget screen = (Widget) getDisplay().slots[5];
                // Slots 6 and 4 are unlisted only when slot 7 is set, and slots 2, 8 and 7 are
                // unlisted as well only when the screen's `dirty` is nonzero.
                if (screen.slots[7] != null)
                {
                    ((Widget) screen.slots[6]).removeFromList();
                    ((Widget) screen.slots[4]).removeFromList();
                    if (screen.dirty != 0)
                    {
                        ((Widget) screen.slots[2]).removeFromList();
                        screen.slots[2] = null;
                        ((Widget) screen.slots[8]).removeFromList();
                        screen.slots[8] = null;
                        ((Widget) screen.slots[7]).removeFromList();
                        screen.slots[7] = null;
                    }
                }
                ((Widget) screen.slots[5]).detach();
                // These slots are cleared again because the block above leaves them set when slot
                // 7 was null or `dirty` was 0; `pad2` returns to 0, the reverse of the default
                // case.
                screen.slots[2] = null;
                screen.slots[8] = null;
                screen.slots[7] = null;
                screen.pad2 = 0;
                // The new widget in slot 15 becomes the first entry of the panel at root slot 11,
                // sub-slot 9.
                slots[15] = obtain(262152);
                ((Widget) ((Widget) root.slots[11]).slots[9]).setFirst((Widget) slots[15]);
                ((Widget) slots[14]).expand();
                Widget child = (Widget) slots[14];
                short[] bounds = root.getBounds();
                child.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
                ((Widget) slots[14]).setParentLink(this);
                ((Widget) slots[12]).attachTo();
                initMenus();
                return;
            }
            case 23:
                ((Widget) slots[6]).expand();
                return;
            // Kind 29 expands only those of slots 0, 4 and 1 that exist and are not yet ready, so
            // repeated calls do no double work; slot 2 must be non-null because it is always
            // registered.
            case 29:
                if (slots[0] != null && !((Widget) slots[0]).isReady())
                    ((Widget) slots[0]).expand();
                if (slots[4] != null && !((Widget) slots[4]).isReady())
                    ((Widget) slots[4]).expand();
                if (slots[1] != null && !((Widget) slots[1]).isReady())
                    ((Widget) slots[1]).expand();
                ((Widget) ((Widget) getRoot().slots[11]).slots[7]).setVisible(true);
                ((Widget) slots[2]).registerSelf();
                return;
            case 33:
            case 52:
            case 94:
            case 122:
            case 165:
                configMenus();
                return;
            case 36:
            {
                slots[7] = obtain(884763);
                return;
            }
            case 84:
            {
                slots[1] = obtain(32769);
                return;
            }
            case 99:
            {
                slots[3] = obtain(1343529);
                return;
            }
            case 100:
            {
                slots[4] = obtain(458766);
                return;
            }
            // Slot 2 is created lazily from `count`, so a second call keeps the existing object.
            case 103:
            case 118:
            case 162:
            case 182:
                if (slots[2] == null)
                    slots[2] = obtain(count);
                return;
            case 119:
            {
                slots[0] = obtain(0);
                return;
            }
            case 120:
                // Kind 120 has no setup of its own and passes the call to its delegate.
                getDelegate().expand();
                return;
            case 137:
            {
                slots[2] = obtain(524304);
                return;
            }
            case 143:
            {
                slots[0] = obtain(917532);
                return;
            }
            case 145:
            {
                // Kind 145 is a submenu kind that also fills slots 20 and 19.
                initSubmenu();
                slots[20] = obtain(425997);
                slots[19] = obtain(393228);
                return;
            }
            // Children 6 and 10 are expanded before slot 8 is prepared with the display's
            // delegate.
            case 169:
            {
                ((Widget) slots[6]).expand();
                ((Widget) slots[10]).expand();
                ((Widget) slots[8]).prepareWith(getDisplay().getDelegate());
                slots[11] = obtain(851994);
                return;
            }
            case 170:
                // Like kinds 103 and others above, slot 2 is created only once, here with a fixed
                // argument.
                if (slots[2] == null)
                    slots[2] = obtain(360459);
                return;
            case 177:
            {
                slots[10] = obtain(851994);
                return;
            }
            case 191:
                initMenus();
                return;
            default:
            {
                // Any other kind configures its menus, then sets up the screen panel only when
                // `height` is nonzero and the current widget has not finished.
                configMenus();
                Widget current = getCurrent();

                /* If finished, don't bother configuring panel */
                if (height != 0 && !current.finished())
                {
                    Widget screen = (Widget) getDisplay().slots[5];
                    int flag;
                    // Worked values: an incomplete display gives the screen `dirty` 1, a complete
                    // one gives 0; `pad2` is then set to 1.
                    if (!getDisplay().isComplete())
                        flag = 1;
                    else
                        flag = 0;
                    screen.dirty = (short) flag;
                    screen.pad2 = 1;
                    ((Widget) screen.slots[5]).registerSelf();
                }
                return;
            }
        }
    }

    /**
     * Kinds 29, 120 and 100 return the answer of the settings panel, the delegate or `slots[1]`.
     * Any other kind scans only when `300 - dirty - 3 <= 0`, that is `dirty` of at least 297: with
     * `dirty` 297 the test gives 0 and the scan runs, with 296 it gives 1 and the method returns
     * false at once. True comes back only when a scan finds no entry with status 1.
     */
    private boolean tryDispatch()
    {
        short kind = this.kind;
        if (kind != 29)
        {
            if (kind != 120)
            {
                if (kind != 100)
                {
                    if (300 - dirty - 3 <= 0)
                    {
                        ((Widget) slots[5]).setLinks((Widget) slots[1], this);
                        Widget list = (Widget) slots[5];
                        Widget found;
                        /* Look for the first entry whose status is 1 */
                        do
                        {
                            if (!list.hasNext())
                            {
                                found = null;
                                break;
                            }
                            found = list.next();
                        } while ((byte) found.safe != 1);
                        if (found == null)
                            return true;
                        // Status 2 keeps this entry from matching a later scan, and `pad2` is
                        // reset before the entry goes to the settings panel's queue.
                        found.pad2 = 0;
                        found.safe = 2;
                        getSettingsPanel().enqueue(found);
                    }
                    return false;
                }
                return ((Widget) slots[1]).tryDispatch();
            }
            return getDelegate().tryDispatch();
        }
        return getSettingsPanel().tryDispatch();
    }

    /**
     * Kind 29 passes the value down through slot 5, possibly through several kind-29 widgets,
     * until a widget of another kind stores it.
     */
    private void setCount(int count)
    {
        if (kind != 29)
        {
            this.count = count;
            return;
        }
        ((Widget) slots[5]).setCount(count);
    }

    /**
     * Any kind other than 29 pushes `state` and `cursor` to the widget at display slot 4, sub-slot
     * 1; kind 29 forwards to slot 5.
     */
    private void commitPosition()
    {
        if (kind != 29)
        {
            ((Widget) ((Widget) getDisplay().slots[4]).slots[1]).setPosition(state, cursor);
            return;
        }
        ((Widget) slots[5]).commitPosition();
    }

    /**
     * Every kind but 29 counts as complete. Kind 29 needs slots 0, 4 and 3 all present and ready,
     * and the low byte of `height` equal to 3.
     */
    private boolean isComplete()
    {
        if (kind != 29)
            return true;
        if (slots[0] != null && ((Widget) slots[0]).isReady() && slots[4] != null && ((Widget) slots[4]).isReady()
                && slots[3] != null && ((Widget) slots[3]).isReady() && 3 == (byte) height)
            return true;
        return false;
    }

    /**
     * Kind 25 tests the low byte of `safe` for 0; every other kind is visible when `id` is
     * nonzero.
     */
    private boolean hasVisibleState()
    {
        if (kind != 25)
        {
            if (id != 0)
                return true;
            return false;
        }
        if ((byte) safe == 0)
            return true;
        return false;
    }

    /**
     * Kind 188 reports `state` and kind 26 reports 4 plus its content length. Kinds not handled
     * separately report an 8 added to the recursive sizes of the first `count` children in
     * `slots[1]`; for example two kind-188 children with states 10 and 20 give 8 + 10 + 20 = 38.
     */
    private int computeSize()
    {
        short kind = this.kind;
        if (kind != 59)
        {
            if (kind != 26)
            {
                if (kind != 188)
                {
                    int total = 8;
                    for (int i = 0; i < count; i++)
                        total += ((Widget[]) slots[1])[i].computeSize();
                    return total;
                }
                return state;
            }
            return 4 + contentLength();
        }
        int size;
        // Kind 59 uses the display cost of the cell byte when primary, the index of `slots[1]`
        // when it has a source, and 2 otherwise.
        if (isPrimary())
        {
            Widget display = getDisplay();
            size = ((Widget) display.slots[0]).computeCost(((Widget) display.slots[5]).readCellByte());
        }
        else if (!isPrimary() && hasSource())
            size = ((Widget) slots[1]).getIndex();
        else
            size = 2;
        return size;
    }

    /**
     * Kind 26 only records the offset in `state`. Other kinds split the offset into a block number
     * and a position inside it, then reach that position by skipping forward in the stream held in
     * slot 3.
     */
    private void seekTo(int offset)
    {
        if (kind != 26)
        {
            int size = computeSize();
            int blockSize = this.blockSize;
            int block;
            int remainder;
            if (offset >= size)
            {
                // An offset at or past the total size lands at the end of the last block: size 10
                // with block size 4 gives block (10 - 1) / 4 = 2 and remainder 10 - 8 = 2. A
                // smaller offset such as 5 gives block 1, remainder 1.
                block = (size - 1) / blockSize;
                remainder = size - block * blockSize;
            }
            else
            {
                block = offset / blockSize;
                remainder = offset % blockSize;
            }
            /* Within the open block and ahead of the cursor: skip forward only */
            if (block == count && remainder >= cursor)
                remainder -= cursor;
            else
            {
                count = block;
                closeStream();
                openStream(count);
            }
            int skipped = 0;
            int step = -1;
            try
            {
                // `skip` may return fewer bytes than asked, so it is repeated until the remainder
                // is reached or a call returns 0; `step` starts at -1 so that the first pass
                // always runs.
                for (; skipped < remainder && step != 0; step = (int) ((InputStream) slots[3]).skip(remainder - skipped), skipped += step) {}
            }
            catch (Exception exc)
            {
                // On failure the error is printed and `cursor` still advances by the bytes skipped
                // before it.
                exc.printStackTrace();
            }
            cursor += skipped;
            return;
        }
        state = offset;
    }

    /**
     * The three branches differ only in the kind passed to `allocate`: 122 and 165 keep their own
     * value, and any other type becomes kind 94. Each then sets up the panel, stores `value` at
     * index 0 and sets `linkId` to 1.
     */
    private Widget(int first, int second, int value, int type)
    {
        if (type != 122)
        {
            if (type != 165)
            {
                allocate((short) 94, 9, 0, -1, 2, 0, 0, -1);
                initPanel(first, second);
                setIntAt(0, value);
                linkId = 1;
                return;
            }
            allocate((short) 165, 9, 0, -1, 2, 0, 0, -1);
            initPanel(first, second);
            setIntAt(0, value);
            linkId = 1;
            return;
        }
        allocate((short) 122, 9, 0, -1, 2, 0, 0, -1);
        initPanel(first, second);
        setIntAt(0, value);
        linkId = 1;
    }

    /**
     * Type 156 allocates kind 156 with 9 as the second argument; any other type allocates kind 160
     * with 10. Both then load `data` into the buffers.
     */
    public Widget(int[] data, int type)
    {
        if (type != 156)
        {
            allocate((short) 160, 10, 3, 0, 0, 1, 0, -1);
            initBuffers(data);
            return;
        }
        allocate((short) 156, 9, 3, 0, 0, 1, 0, -1);
        initBuffers(data);
    }

    /**
     * Kind 112 reports `count`; every other kind reports `state`.
     */
    private int currentOffset()
    {
        short kind = this.kind;
        if (kind != 112)
        {
            if (kind != 58 && kind != 16 && kind != 43 && kind != 106 && kind != 133 && kind != 200)
                return state;
            return state;
        }
        return count;
    }

    /**
     * Other kinds write the value big-endian through the four-byte scratch buffer in slot 2, so
     * 0x01020304 becomes bytes 01, 02, 03, 04. Kind 26 writes the high 16 bits and then the low 16
     * bits as two shorts.
     */
    private void writeInt(int value)
    {
        if (kind != 26)
        {
            byte[] buffer = (byte[]) slots[2];
            buffer[0] = (byte) (0xff & value >> 24);
            buffer[1] = (byte) (0xff & value >> 16);
            buffer[2] = (byte) (0xff & value >> 8);
            buffer[3] = (byte) (0xff & value);
            writeBytes(buffer, 4);
            return;
        }
        writeShort((short) (value >> 16));
        writeShort((short) (value & 0xffff));
    }

    /**
     * Returns whether the key was handled. Kind 7 first offers the key to slots 11 and 17 before
     * handling it itself; kinds 33, 94, 122, 165, 191 and every kind without its own case only ask
     * `hasItem`.
     */
    private boolean accept(int key)
    {
        switch (kind)
        {
            case 7:
            {
                int handled;
                if (slots[11] != null && ((Widget) slots[11]).accept(key))
                    handled = 1;
                else
                    handled = 0;
                int consumed;
                // Slot 17 is asked only when slot 11 is missing or declined, so at most one of
                // them consumes the key.
                if (handled == 0 && (slots[17] == null || !((Widget) slots[17]).accept(key)))
                    consumed = 0;
                else
                    consumed = 1;
                int result = consumed;
                if (consumed == 0)
                {
                    // Keys 2, 4, 5 and 7 fire pending timers first; key 6 does not, and any other
                    // key counts as handled only when child 14 is inactive.
                    switch (key)
                    {
                        case 2:
                        {
                            fireTimers();
                            ((Widget) slots[13]).pickMove(false);
                            configEnvStep(false, false, false);
                            break;
                        }
                        case 4:
                            fireTimers();
                            runCommand((byte) 0);
                            break;
                        case 5:
                        {
                            fireTimers();
                            Widget game = (Widget) slots[13];
                            Widget holder = (Widget) ((Widget) game.slots[4]).slots[1];
                            Widget source = (Widget) holder.slots[1];
                            holder.slots[1] = source;
                            // The holder takes the source's `dirty` as `count` and its `height` as
                            // `state`, and is then marked with `height` 2.
                            holder.count = source.dirty;
                            holder.state = source.height;
                            holder.height = 2;
                            ((Widget) game.slots[5]).setType((byte) 3);
                            attachChild((byte) 0, (Widget) null);
                            break;
                        }
                        case 6:
                        {
                            // Key 6 advances the game timer in steps of 2000 until its `dirty`
                            // turns nonzero, holding `height` at 0 while it runs and setting 1
                            // afterwards.
                            Widget timer = (Widget) ((Widget) slots[13]).slots[3];
                            timer.height = 0;
                            timer.dirty = 0;
                            while (timer.dirty == 0)
                                timer.advanceTime(2000);
                            timer.height = 1;
                            break;
                        }
                        case 7:
                            fireTimers();
                            // Slot 2 is registered unless `state` is 22; `blockSize` becomes 6 and
                            // `dirty` 1.
                            if (22 != state)
                                ((Widget) slots[2]).registerSelf();
                            blockSize = 6;
                            ((Widget) ((Widget) getRoot().slots[11]).slots[7]).setVisible(true);
                            dirty = 1;
                            break;
                        default:
                        {
                            int inactive;
                            if (!((Widget) slots[14]).isActive())
                                inactive = 1;
                            else
                                inactive = 0;
                            result = inactive;
                            break;
                        }
                    }
                }
                // Icons are updated on every kind-7 path, and `hasItem` is consulted only when
                // nothing else handled the key.
                updateIcons();
                if (result == 0 && !hasItem(key))
                    return false;
                return true;
            }
            case 33:
            case 94:
            case 122:
            case 165:
            case 191:
                return hasItem(key);
            // Kind 35 always returns false; keys 2, 4, 5 and 7 reset its block step first.
            case 35:
                switch (key)
                {
                    case 2:
                    case 4:
                    case 5:
                    case 7:
                        setBlockStep(false);
                        break;
                    default:
                        break;
                }
                return false;
            // For keys -35 and -36 the answer comes from `hasItem(-56)`, replacing the result of
            // `hasItem` on the key itself.
            case 47:
            {
                boolean handledKey;
                if (hasItem(key))
                    handledKey = true;
                else
                    handledKey = false;
                if (key == -35 || key == -36)
                {
                    if (hasItem(-56))
                        handledKey = true;
                    else
                        handledKey = false;
                }
                return handledKey;
            }
            case 66:
            {
                boolean handledKey = false;
                Widget first = (Widget) ((Widget) slots[5]).getItem(5);
                Widget second = (Widget) ((Widget) slots[5]).getItem(6);
                // Key 0 is excluded outright; otherwise -32 or a key equal to the low byte of flag
                // 7 on item 5 or item 6 selects the entry at the cursor of slot 13 and copies its
                // attribute into the root panel's attribute.
                if (key != 0 && (key == -32 || key == (byte) first.getFlag(7) || key == (byte) second.getFlag(7)))
                {
                    ((Attribute) ((Widget) ((Widget) getRoot().slots[11]).slots[11]).slots[2])
                            .copyFrom((Attribute) ((Widget[]) slots[11])[((Widget) slots[13]).cursor].slots[1]);
                    // After that copy the key counts as handled only when slot 12 has a positive
                    // `state` and `hasItem` accepts the flag of slot 12's current entry.
                    if (((Widget) slots[12]).state > 0)
                    {
                        if (hasItem((byte) ((Widget) slots[12]).getEntry(((Widget) slots[12]).cursor).getFlag(7)))
                            handledKey = true;
                        else
                            handledKey = false;
                    }
                }
                else if (hasItem(key))
                    handledKey = true;
                else
                    handledKey = false;
                return handledKey;
            }
            case 78:
            {
                Object ignored = null;
                int deactivate = 0;
                // Visibility is checked before `hasItem` runs, but the root panel's flag 1 is
                // cleared only afterwards.
                if (key == -35)
                {
                    if (!isAnyVisible())
                        deactivate = 1;
                    else
                        deactivate = 0;
                }
                boolean handledKey;
                if (hasItem(key))
                    handledKey = true;
                else
                    handledKey = false;
                Widget panel = (Widget) ((Widget) getRoot().slots[11]).slots[9];
                if (deactivate != 0)
                    panel.applyFlag(1, false);
                return handledKey;
            }
            case 95:
            {
                boolean handledKey;
                // Only key 1 is handled, and it always returns true. When idle, the command
                // sequence runs only if a full display stored its cell byte; the score is clamped
                // when the display is also completed.
                if (key == 1)
                {
                    check:
                    {
                        if (isIdle2())
                        {
                            Widget display = getDisplay();
                            int stored;
                            if (display.isFull() && getSettingsPanel().syncStore(((Widget) display.slots[5]).readCellByte()))
                                stored = 1;
                            else
                                stored = 0;
                            int wasStored = stored;
                            if (stored != 0 && display.isCompleted())
                                display.clampScore();
                            if (wasStored == 0)
                                break check;
                        }
                        ((Widget) slots[1]).runCommand((byte) 8);
                        setBlockStep(false);
                        safe = 3;
                        ((Widget) slots[1]).runCommand((byte) 3);
                    }
                    handledKey = true;
                }
                else
                    handledKey = false;
                return handledKey;
            }
            default:
                if (hasItem(key))
                    return true;
                return false;
        }
    }

    /**
     * Wires each kind's slots to items of a source widget, usually the `slots[1]` of slot 9 or
     * slot 5, or forwards to children or the delegate. Target arrays such as the one in `slots[8]`
     * or `slots[29]` must already exist with enough entries.
     */
    private void link()
    {
        switch (kind)
        {
            case 0:
                resetWith(null);
                return;
            case 4:
            {
                initChildrenFromParent();
                Widget settings = (Widget) ((Widget) slots[9]).slots[1];
                slots[10] = (Widget) settings.getItem(0);
                slots[11] = (Widget) settings.getItem(2);
                slots[14] = (Widget) settings.getItem(5);
                Attribute template = null;
                Attribute initial = null;
                // The template and initial attribute are read only when the low byte of flag 5 is
                // 0; otherwise both stay null when passed on.
                if ((byte) getFlag(5) == 0)
                {
                    template = (Attribute) settings.getItem(6);
                    initial = (Attribute) settings.getItem(7);
                }
                ((Widget) slots[14]).loadTemplate(new Attribute(template));
                ((Widget) slots[12]).beginWith(initial);
                // Item 1 becomes slot 12's content and is also kept in slot 13.
                Widget content = (Widget) settings.getItem(1);
                ((Widget) slots[12]).setContent(content);
                slots[13] = content;
                return;
            }
            case 5:
            case 51:
            case 151:
                return;
            case 7:
                // Kind 7 sets up its base, links child 14, the same child that `expand` prepares,
                // and then updates slot 12.
                initBase();
                ((Widget) slots[14]).link();
                ((Widget) slots[12]).updateChild();
                return;
            case 18:
                initMenu2();
                return;
            case 23:
                ((Widget) slots[6]).link();
                return;
            case 36:
            {
                Widget source = (Widget) ((Widget) slots[7]).slots[1];
                slots[10] = (Widget) source.getItem(2);
                slots[6] = (Widget) source.getItem(3);
                // Items 5 to 16 fill twelve entries of the array in slot 8.
                for (int i = 0; i < 12; i++)
                    ((Attribute[]) slots[8])[i] = (Attribute) source.getItem(5 + i);
                slots[9] = (Widget) source.getItem(1);
                slots[12] = (Widget) source.getItem(0);
                ((Widget) slots[12]).readPayloadOf(this);
                slots[11] = (Widget) source.getItem(4);
                return;
            }
            case 42:
            case 192:
                initPlayer();
                return;
            case 47:
            case 88:
            {
                initPlayer();
                Widget source = (Widget) ((Widget) slots[4]).slots[1];
                // The content given to slot 11 is the level owner of item 4, not item 4 itself.
                Widget owner = ((Widget) source.getItem(4)).getLevelOwner();
                ((Widget) slots[11]).setContent(owner);
                slots[12] = (Widget) source.getItem(9);
                return;
            }
            case 64:
            {
                initPlayer();
                Widget content = (Widget) ((Widget) slots[5]).getItem(4);
                ((Widget) slots[11]).setContent(content);
                Attribute text = (Attribute) ((Widget) slots[5]).getItem(5);
                ((Widget) slots[11]).beginWith(text);
                return;
            }
            case 66:
            {
                initPlayer();
                Widget content = (Widget) ((Widget) slots[5]).getItem(10);
                ((Widget) slots[14]).setContent(content);
                slots[12] = (Widget) ((Widget) slots[5]).getItem(3);
                slots[13] = (Widget) ((Widget) slots[5]).getItem(4);
                Attribute text = (Attribute) ((Widget) slots[5]).getItem(11);
                ((Widget) slots[14]).beginWith(text);
                return;
            }
            case 78:
            {
                initPlayer();
                Widget content = (Widget) ((Widget) slots[5]).getItem(4);
                ((Widget) slots[11]).setContent(content);
                Attribute text = (Attribute) ((Widget) slots[5]).getItem(6);
                ((Widget) slots[11]).beginWith(text);
                return;
            }
            case 99:
            {
                slots[1] = (Widget) ((Widget) ((Widget) slots[3]).slots[1]).getItem(11);
                return;
            }
            case 100:
                ((Widget) slots[2]).resetWith((Widget) ((Widget) slots[4]).slots[1]);
                return;
            case 102:
            case 174:
                initChildrenFromParent();
                return;
            case 105:
            {
                initPlayer();
                Widget content = (Widget) ((Widget) slots[5]).getItem(4);
                ((Widget) slots[11]).setContent(content);
                return;
            }
            case 120:
                getDelegate().link();
                return;
            case 134:
            {
                initPlayer();
                slots[9] = (Widget) ((Widget) slots[5]).getItem(3);
                slots[12] = (Widget) ((Widget) slots[5]).getItem(4);
                Attribute prefix = (Attribute) ((Widget) slots[5]).getItem(7);
                // Each of six lines is the prefix, then " - ", then item 8 + i, copied into an
                // existing entry of slot 15; for i = 2 that is item 10.
                for (int i = 0; i < 6; i++)
                {
                    Attribute line = new Attribute(prefix);
                    line.append(makeText(" - ").value);
                    line.append(((Attribute) ((Widget) slots[5]).getItem(8 + i)).value);
                    ((Attribute[]) slots[15])[i].copyFrom(line);
                }
                ((Attribute[]) slots[14])[0] = (Attribute) ((Widget) slots[5]).getItem(14);
                ((Attribute[]) slots[14])[1] = (Attribute) ((Widget) slots[5]).getItem(15);
                ((Attribute[]) slots[14])[2] = (Attribute) ((Widget) slots[5]).getItem(16);
                ((Attribute[]) slots[14])[3] = null;
                ((Attribute[]) slots[14])[4] = null;
                ((Attribute[]) slots[14])[5] = (Attribute) ((Widget) slots[5]).getItem(17);
                Widget content = (Widget) ((Widget) slots[5]).getItem(6);
                ((Widget) slots[13]).setContent(content);
                ((Widget) slots[13]).initialize((Attribute[]) slots[15], 6, (Widget) slots[9], 0);
                return;
            }
            case 137:
            {
                Widget grid = (Widget) ((Widget) slots[2]).slots[1];
                // The first four grid items fill slot 0's array.
                for (int i = 0; i < 4; i++)
                    ((Widget[]) slots[0])[i] = (Widget) grid.getItem(i);
                return;
            }
            case 143:
            {
                slots[2] = (Widget) ((Widget) ((Widget) slots[0]).slots[1]).getItem(0);
                return;
            }
            case 145:
            {
                initChildrenFromParent();
                Widget source = (Widget) ((Widget) slots[9]).slots[1];
                slots[32] = (Widget) source.getItem(0);
                slots[21] = (Widget) source.getItem(2);
                slots[34] = (Widget) source.getItem(1);
                slots[24] = (Widget) source.getItem(4);
                slots[14] = (Widget) source.getItem(6);
                slots[33] = (Widget) source.getItem(7);
                slots[36] = (Widget) source.getItem(14);
                slots[23] = (Widget) source.getItem(13);
                slots[16] = (Widget) source.getItem(27);
                slots[35] = (Widget) source.getItem(15);
                // Items 8 to 12 fill slot 29, items 17 to 20 fill slot 37, and items 21 to 23 and
                // 24 to 26 fill slots 18 and 17 at the same index.
                for (int i = 0; i < 5; i++)
                    ((Widget[]) slots[29])[i] = (Widget) source.getItem(8 + i);
                slots[15] = (Widget) source.getItem(16);
                for (int i = 0; i < 4; i++)
                    ((Widget[]) slots[37])[i] = (Widget) source.getItem(17 + i);
                for (int i = 0; i < 3; i++)
                {
                    ((Widget[]) slots[18])[i] = (Widget) source.getItem(21 + i);
                    ((Widget[]) slots[17])[i] = (Widget) source.getItem(24 + i);
                }
                slots[10] = (Widget) source.getItem(28);
                slots[31] = (Widget) source.getItem(5);
                // Item 30 is a short array and items 31 and 32 are attributes; slot 22 gets item 0
                // as its content last.
                slots[38] = (short[]) source.getItem(30);
                slots[25] = (Attribute) source.getItem(31);
                slots[26] = (Attribute) source.getItem(32);
                ((Widget) slots[22]).setContent((Widget) slots[32]);
                return;
            }
            case 164:
            {
                initChildrenFromParent();
                Widget source = (Widget) ((Widget) slots[9]).slots[1];
                slots[10] = (Widget) source.getItem(40);
                slots[11] = (Widget) source.getItem(41);
                slots[12] = (Widget) source.getItem(42);
                ((Widget) slots[13]).setContent((Widget) slots[10]);
                return;
            }
            case 169:
            {
                ((Widget) slots[6]).link();
                ((Widget) slots[10]).link();
                ((Widget) slots[8]).resetWith(getDisplay().getSecondary());
                Widget source = (Widget) ((Widget) slots[11]).slots[1];
                slots[12] = (Widget) source.getItem(5);
                slots[13] = (Widget) source.getItem(3);
                // Slot 9 is a new widget built from item 4 with 8 as the second argument.
                slots[9] = new Widget((Widget) source.getItem(4), 8);
                return;
            }
            case 170:
            {
                Widget source = (Widget) ((Widget) slots[2]).slots[1];
                slots[0] = (Widget) source.getItem(0);
                // Items 1 to `getChildCount()` fill slot 1 from index 0; with a child count of 3
                // the bound is 4 and items 1, 2, 3 land at indexes 0, 1, 2.
                int end = 1 + getChildCount();
                for (int i = 1; i < end; i++)
                    ((Widget[]) slots[1])[i - 1] = (Widget) source.getItem(i);
                return;
            }
            case 172:
            {
                initMenu2();
                Widget content = (Widget) ((Widget) slots[5]).getItem(5);
                ((Widget) slots[10]).setContent(content);
                Attribute text = (Attribute) ((Widget) slots[5]).getItem(8);
                ((Widget) slots[10]).beginWith(text);
                return;
            }
            case 177:
            {
                Widget source = (Widget) ((Widget) slots[10]).slots[1];
                // Items 14 to 16 go to slot 17, 17 to 25 to slot 15 and 30 to 39 to slot 16; items
                // 26 to 29 fill single slots.
                for (int i = 0; i < 3; i++)
                    ((Widget[]) slots[17])[i] = (Widget) source.getItem(14 + i);
                for (int i = 0; i < 9; i++)
                    ((Widget[]) slots[15])[i] = (Widget) source.getItem(17 + i);
                slots[11] = (Widget) source.getItem(29);
                slots[12] = (Widget) source.getItem(26);
                slots[7] = (Widget) source.getItem(27);
                for (int i = 0; i < 10; i++)
                    ((Widget[]) slots[16])[i] = (Widget) source.getItem(30 + i);
                slots[14] = (Widget) source.getItem(28);
                return;
            }
            case 181:
            {
                initMenu2();
                Widget content = (Widget) ((Widget) slots[5]).getItem(5);
                ((Widget) slots[10]).setContent(content);
                return;
            }
            case 183:
            {
                initChildrenFromParent();
                Widget source = (Widget) ((Widget) slots[9]).slots[1];
                slots[10] = (Widget) source.getItem(6);
                // Items 7 to 13 fill the seven entries of slot 11's array.
                for (int i = 0; i < 7; i++)
                    ((Widget[]) slots[11])[i] = (Widget) source.getItem(7 + i);
                return;
            }
            default:
                // Kinds without their own case only set up their base.
                initBase();
                return;
        }
    }
}
