import javax.microedition.media.Player;

public final class GameLogic {

    public static void initTextPanel(int textIndex, int resourceId, int left, int iconId, int top, Actor panel) {
        CityLogic.setTheme(4980888, panel);
        Actor frame = new Actor(162);
        panel.slots[14] = frame;
        panel.counters[9] = left;
        panel.counters[10] = top;
        Actor text = CityLogic.findObject(mixBits(1376298, textIndex));
        panel.slots[15] = text;
        Actor resource = CityLogic.findObject(resourceId);
        panel.slots[16] = resource;
        Actor icon = CityLogic.findObject(iconId);
        panel.slots[17] = icon;
        CityLogic.addChild((Actor) panel.slots[14], panel);
        panel.counters[4] = resourceId;
        panel.counters[3] = resourceId;
    }

    public static void refreshSelection(Actor screen) {
        startContent(screen);
        Actor list = (Actor) ((Actor) screen.slots[7]).slots[0];
        list.counters[1] = 0;
        Actor item = (Actor) getObject(-1, list);
        screen.slots[8] = item;
        CityLogic.attach((Actor) getObject(-1, list), (Actor) screen.slots[13]);
    }

    private static void layoutContent(Actor screen) {
        Actor list = (Actor) ((Actor) screen.slots[7]).slots[0];
        CityLogic.arrangeChildren(screen);
        Actor item = (Actor) getObject(5, list);
        CityLogic.setSize(makePair(CityLogic.getWidth(item), CityLogic.getHeight(item))[0], (short) (CityLogic.getEndY((Actor) screen.slots[16]) + 1), item);
    }

    public static boolean openLink(Segment key, boolean flag, Actor context) {
        Segment property = CityLogic.getAppPropertyValue(key);
        // The literal text "NULL" and an empty value both mean no link, and the result is false.
        if (CityLogic.segmentsEqual(CityLogic.toShortString("NULL"), property)) {
            return false;
        }
        boolean launched;
        if (property.shorts[0] == 0) {
            launched = false;
        } else {
            simcitymetropolis midlet = CityLogic.mainGame;
            String address = charsToString(property);
            boolean started = false;
            String enabled = charsToString(CityLogic.getAppPropertyValue(CityLogic.toShortString("Browser-Launch-Enabled")));
            // The browser is started only when Browser-Launch-Enabled is exactly "1".
            if (enabled != null && enabled.equals("1")) {
                try {
                    // The pending flag and address are set before launchBrowser runs. Any
                    // Throwable is swallowed, and the result is then false.
                    midlet.openUrlOnExit = true;
                    midlet.exitUrl = address;
                    exitApp(midlet);
                    started = true;
                } catch (Throwable e) {}
            }
            launched = started;
        }
        return launched;
    }

    public static short getLocale() {
        // Zero means the locale has not been worked out yet; any other value is cached and
        // returned as is.
        if (CityLogic.fallbackId != 0) {
            return CityLogic.fallbackId;
        }
        Segment forced = new Segment(CityLogic.getAppPropertyValue(CityLogic.toShortString("Force-Locale")), 3);
        CityLogic.fallbackId = CityLogic.detectLanguage(forced);
        // A forced locale that resolves to 2 is returned without normalizing.
        if (CityLogic.fallbackId == 2) {
            return CityLogic.fallbackId;
        }
        // 1 means unresolved, so the handset locale is tried next. A missing or unreadable
        // property becomes "NULL".
        if (CityLogic.fallbackId == 1) {
            String name = "NULL";
            try {
                name = System.getProperty("microedition.locale");
            } catch (Exception e) {}
            if (name == null) {
                name = "NULL";
            }
            CityLogic.fallbackId = CityLogic.detectLanguage(CityLogic.toShortString(name));
        }
        CityLogic.fallbackId = findCode(CityLogic.fallbackId);
        if (CityLogic.fallbackId == 1) {
            Segment prefix = CityLogic.substringFrom(0, 5, forced);
            // A value such as "auto-xx" uses the text after the five-character prefix once the
            // handset locale gives no answer.
            if (CityLogic.segmentsEqual(CityLogic.toShortString("auto-"), prefix)) {
                CityLogic.fallbackId = findCode(CityLogic.detectLanguage(CityLogic.substringFrom(5, -1, forced)));
            }
        }
        // Anything still unresolved falls back to 2.
        if (CityLogic.fallbackId == 1) {
            CityLogic.fallbackId = 2;
        }
        return CityLogic.fallbackId;
    }

    public static void loadTitles(Actor screen) {
        Actor strings = CityLogic.findObject(-2139324250);
        setData((Segment) getObject(126, (Actor) strings.slots[0]), (Actor) screen.slots[6]);
        setData((Segment) getObject(3, (Actor) strings.slots[0]), (Actor) screen.slots[5]);
        release(strings);
    }

    public static void updateLabels(int slot, Actor screen) {
        // Three strings per index: index 2 gives element 10 first, then 11, or 12 in mode 6.
        int first = 4 + 3 * findSlotIndex(screen, slot);
        setData((Segment) getObject(first, (Actor) screen.slots[4]), (Actor) screen.slots[6]);
        int second = first + 1;
        if (CityLogic.getKind(screen) == 6) {
            second = first + 2;
        }
        setData((Segment) getObject(second, (Actor) screen.slots[4]), (Actor) screen.slots[5]);
    }

    public static void setLooping(boolean loop, Actor sound) {
        acquireLock();
        sound.state = (short) (loop ? 1 : 0);
        if ((Actor) sound.slots[0] != null && (Player) ((Actor) sound.slots[0]).slots[2] != null) {
            Player player = (Player) ((Actor) sound.slots[0]).slots[2];
            int loopCount;
            if (loop) {
                // MMAPI treats -1 as looping without end and 1 as playing once. The state is
                // stored even when no player exists.
                loopCount = -1;
            } else {
                loopCount = 1;
            }
            player.setLoopCount(loopCount);
        }
        CityLogic.decrementCounter();
    }

    private static int panelHeight(Path panel) {
        byte mode = panel.kind;
        // Mode 0 is 186 high, mode 1 uses the content height or 212 without content, and any other
        // mode is 212.
        if (mode != 1) {
            if (mode != 0) {
                return 212;
            }
            return 186;
        }
        short height;
        if (panel.actor == null) {
            height = 212;
        } else {
            height = CityLogic.getHeight(panel.actor);
        }
        return height;
    }

    public static void reloadScreen(Actor screen) {
        reloadContent(screen);
        Actor dialog = getSettingsNode();
        if (screen.flagOne != 0 && !isReadyKind(dialog)) {
            Actor overlay = (Actor) CityLogic.getCurrentPlayer().slots[6];
            int visible;
            if (CityLogic.isActive(CityLogic.getCurrentPlayer())) {
                visible = 1;
            } else {
                visible = 0;
            }
            overlay.state = (short) visible;
            overlay.flags[0] = 1;
            CityLogic.show((Actor) overlay.slots[3]);
        }
    }

    // Keeps the list ordered by depth (x + y minus footprint) for back-to-front drawing.
    public static void insertSorted(Cell2 object, Actor list) {
        ListNode previous = null;
        ListNode current = (ListNode) list.slots[0];
        // Equal depths end up after the existing entries, so ties keep insertion order. Example:
        // x=3, y=4, footprint 1 gives 12.
        int depth = 2 * (object.x + object.y - getKindCode(object));
        for (; current != null; current = current.next) {
            Cell2 other = current.value;
            if (depth < 2 * (other.x + other.y - getKindCode(other))) {
                break;
            }
            previous = current;
        }
        ListNode node = new ListNode(object, current);
        if (previous == null) {
            list.slots[0] = node;
            return;
        }
        previous.next = node;
    }

    public static int noticeIcon(Controller notice) {
        switch (notice.type2) {
            case 0:
            case 1:
            case 5:
            case 7:
                return 60;
            case 2:
                {
                    int icon;
                    if (getMarkerKind(CityLogic.getInfoRef(CityLogic.getSelection(CityLogic.getCurrentPlayer()))) == 9) {
                        icon = 61;
                    } else {
                        icon = 60;
                    }
                    return icon;
                }
            case 3:
                {
                    byte index = (byte) notice.index;
                    int icon;
                    if (index >= 0 && index <= 8) {
                        icon = 61;
                    } else {
                        icon = 54;
                    }
                    return icon;
                }
            case 4:
                return 62;
            default:
                {
                    int icon;
                    switch (getMarkerKind(CityLogic.getInfoRef(CityLogic.getSelection(CityLogic.getCurrentPlayer())))) {
                        case 18:
                            icon = 60;
                            break;
                        default:
                            icon = 62;
                            break;
                    }
                    return icon;
                }
        }
    }

    // Variable-length value: the low bit of each byte says whether another byte follows.
    public static short readVarShort(Actor stream) {
        // One to three bytes. Bits 1-7 of each byte carry data and bit 0 says another byte
        // follows. Example: bytes 0x05, 0x04 give 2 from the first byte with the flag set, then 4
        // << 6 = 256, so the value is 258. A single byte holds -64..63 because the shift keeps the
        // sign.
        byte first = readByte(stream);
        int value = first >> 1;
        if ((first & 1) != 0) {
            byte second = readByte(stream);
            // The mask drops bit 6, where the second byte's continuation flag lands, and keeps
            // only the low 7 bits of the first part.
            value = second << 6 & ~0x7f | value & 0x7f;
            if ((second & 1) != 0) {
                // The same applies here: the third byte's bit 0 lands on bit 13 and is masked out.
                // The result is cut to 16 bits on return.
                value = readByte(stream) << 13 & ~0x3fff | value & 0x3fff;
            }
        }
        return (short) value;
    }

    public static void disposeScreen(Actor screen) {
        // Children are disposed before the screen is detached and its content released.
        for (int i = 0; i < screen.counters[0]; i++) {
            ((Actor[]) screen.slots[6])[i].release2();
        }
        if ((Actor) screen.slots[8] != null) {
            CityLogic.attach(null, (Actor) screen.slots[8]);
            screen.slots[8] = null;
        }
        CityLogic.attach(null, screen);
        release((Actor) screen.slots[7]);
        screen.slots[7] = null;
        screen.slots[5] = null;
    }

    public static void resetToolbar(Actor screen) {
        Actor toolbar = (Actor) ((Actor) getRootNode().slots[10]).slots[9];
        setHead(null, toolbar);
        releaseBuffer(toolbar);
        CityLogic.setFirstChild(null, toolbar);
        CityLogic.setSecondChild(null, toolbar);
        CityLogic.releaseAll((Actor[]) screen.slots[1], 4, screen);
    }

    private static int titleFor(Actor node) {
        if (node.type != 171) {
            return mixBits(-2131787564, node.counters[1]);
        }
        if ((byte) node.flagOne != -1) {
            Actor focus = getSettingsNode();
            if (CityLogic.isAvailable((byte) node.flagOne, focus)) {
                Actor owner = (Actor) CityLogic.getRoot(CityLogic.getCurrentPlayer()).slots[3];
                if (findRank((byte) node.flagOne, owner) <= 2) {
                    return titleFor(getSettingsNode());
                }
            }
        }
        return -2137849681;
    }

    public static boolean isActiveState(Actor node) {
        int primary;
        // True only for states 1, 3, 4 and 5.
        if ((byte) node.state != 3 && (byte) node.state != 1) {
            primary = 0;
        } else {
            primary = 1;
        }
        if (primary == 0) {
            int secondary;
            if ((byte) node.state == 4) {
                secondary = 1;
            } else {
                secondary = 0;
            }
            if (secondary == 0 && (byte) node.state != 5) {
                return false;
            }
        }
        return true;
    }

    public static void previousPage(Actor screen) {
        screen.counters[6] = screen.counters[6] - 1;
        // Pages run 0..3, and going back from 0 wraps to 3.
        if (screen.counters[6] < 0) {
            screen.counters[6] = 3;
        }
        showPageTitle(screen.counters[6], screen);
        CityLogic.invalidate(getRootNode());
        showPage(screen.counters[6], screen);
        CityLogic.invalidate((Actor) screen.slots[8]);
    }

    private static void updateTier(Actor node) {
        boolean flagged = isFlagSet((byte) CityLogic.getLevel(node), node);
        // Levels 0-2, 3-5 and 6-8 give tiers 0, 1 and 2, plus one when flagged. Other levels leave
        // ints[0] unchanged.
        switch (CityLogic.getLevel(node)) {
            case 0:
            case 1:
            case 2:
                if (flagged) {
                    node.counters[0] = 1;
                    return;
                }
                node.counters[0] = 0;
                return;
            case 3:
            case 4:
            case 5:
                if (flagged) {
                    node.counters[0] = 2;
                    return;
                }
                node.counters[0] = 1;
                return;
            case 6:
            case 7:
            case 8:
                if (flagged) {
                    node.counters[0] = 3;
                    return;
                }
                node.counters[0] = 2;
                break;
            default:
                break;
        }
    }

    private static void removeHead(Actor queue) {
        Actor head = (Actor) queue.slots[1];
        if (head != null) {
            // refs[1] is the head and refs[0] the tail. A single-element queue clears both. An
            // empty queue keeps its count.
            if (head == (Actor) queue.slots[0]) {
                queue.slots[1] = null;
                queue.slots[0] = null;
            } else {
                queue.slots[1] = (Actor) head.slots[0];
                head.slots[0] = null;
            }
            queue.counters[0] = queue.counters[0] - 1;
        }
    }

    public static void centerImage(Actor image, Actor holder) {
        resetImage(holder);
        Actor frame = new Actor(true);
        holder.slots[6] = frame;
        Actor original = image.getParent();
        CityLogic.detachChild(image);
        short width = CityLogic.getWidth(image);
        // The width is rounded up to even (7 becomes 8). The tests below use the width before
        // rounding.
        CityLogic.setSize((short) (width + (width & 1)), CityLogic.getHeight(image), image);
        // A narrower image is centred inside the old width: 20 and 7 give x = 6. Otherwise it sits
        // at 0,0 and the frame keeps the old copy.
        if (width <= CityLogic.getWidth(original)) {
            CityLogic.setPosition((short) ((CityLogic.getWidth(original) - width) / 2), (short) 0, image);
            setParentLink(null, (Actor) holder.slots[6]);
            return;
        }
        CityLogic.setPosition((short) 0, (short) 0, image);
        setParentLink(original, (Actor) holder.slots[6]);
    }

    // Sets the square of tiles ending at (right, bottom); rows are 141 tiles apart.
    public static void markArea(int right, int bottom, int size, boolean value, Actor map) {
        // Example: right 10, bottom 5, size 2 covers columns 9-10 and rows 4-5; the first bit is 9
        // + 4 * 141 = 573. A size of 0 or less sets no bits, but the map is still marked.
        int left = right - size + 1;
        for (int row = bottom - size + 1; row <= bottom; row++) {
            for (int column = left; column <= right; column++) {
                CityLogic.setBit(column + row * 141, value, (int[]) map.slots[2]);
            }
        }
        map.state = 1;
    }

    public static void reloadContent(Actor screen) {
        Actor content = CityLogic.findObject(screen.counters[2]);
        screen.slots[3] = content;
        screen.slots[4] = (Actor) ((Actor) screen.slots[3]).slots[0];
        for (int i = 0; i < screen.counters[0]; i++) {
            ((Actor[]) screen.slots[2])[i].refresh();
        }
    }

    public static int getEffectiveValue(Actor node) {
        Slot option = ((Slot[]) ((Actor) getRootNode().slots[10]).slots[10])[17];
        if (option.active) {
            return option.row;
        }
        return node.counters[0];
    }

    public static boolean isReady(Actor node) {
        if (node.type != 52) {
            // Other types read shorts[0] while the lock is held.
            acquireLock();
            short value = node.flags[0];
            CityLogic.decrementCounter();
            return value != 0;
        }
        if (node.flagOne == 0 && node.counters[1] != 0) {
            return false;
        }
        return true;
    }

    public static void writeInt(int value, Actor stream) {
        if (stream.type != 33) {
            byte[] bytes = (byte[]) stream.slots[1];
            // Big-endian: 0x01020304 is written as 01 02 03 04. The reused buffer must hold at
            // least 4 bytes.
            bytes[0] = (byte) (0xff & value >> 24);
            bytes[1] = (byte) (0xff & value >> 16);
            bytes[2] = (byte) (0xff & value >> 8);
            bytes[3] = (byte) (0xff & value);
            CityLogic.writeBytes(bytes, 4, stream);
            return;
        }
        // Type 33 takes the value as two shorts, high half first.
        writeShort((short) (value >> 16), stream);
        writeShort((short) (value & 0xffff), stream);
    }

    public static void disposeAll(Actor screen) {
        disposeScreen(screen);
        if ((Actor) screen.slots[10] != null) {
            // The dependent reference is cleared before its owner is released.
            screen.slots[12] = null;
            release((Actor) screen.slots[10]);
            screen.slots[10] = null;
        }
        if ((Actor) screen.slots[9] != null) {
            screen.slots[11] = null;
            release((Actor) screen.slots[9]);
            screen.slots[9] = null;
        }
    }

    public static void addToStat(byte stat, int amount, Actor node) {
        // Walks up the owners until a type 4 node holds the stats.
        if (node.type != 4) {
            addToStat(stat, amount, node.getParent());
            return;
        }
        Actor stats = (Actor) node.slots[3];
        setLevel(stat, ((int[][]) stats.slots[3])[stat][0] + amount, stats);
    }

    public static void startContent(Actor screen) {
        Actor content = (Actor) screen.slots[4];
        Actor first = (Actor) getObject(0, content);
        screen.slots[7] = first;
        content.counters[1] = 3;
        for (int i = 0; i < screen.counters[0]; i++) {
            ((Actor[]) screen.slots[2])[i].start();
        }
    }

    public static void addFunds(int amount, Actor node) {
        Actor account = (Actor) node.slots[3];
        int total;
        // The balance is kept within 0..99999. Example: 99990 + 20 stores 99999, and 5 - 10 stores
        // 0.
        if (99999 < (total = ((Actor) node.slots[3]).counters[0] + amount)) {
            total = 99999;
        }
        int clamped = total;
        if (total < 0) {
            clamped = 0;
        }
        account.counters[0] = clamped;
    }

    public static int currentValue(Group quantity) {
        if (quantity.kind != 1) {
            return quantity.count;
        }
        int fixed;
        if (1 == quantity.steps) {
            fixed = 1;
        } else {
            fixed = 0;
        }
        int result;
        // A linked value is used only in mode 1 when source is not 1.
        if (fixed == 0 && CityLogic.canProceed(quantity)) {
            result = quantity.link.counters[0];
        } else {
            result = quantity.count;
        }
        return result;
    }

    public static int titleForSelection(Marker selection) {
        switch (selection.level) {
            case 0:
            case 3:
            case 5:
            case 8:
            case 10:
            case 17:
            case 20:
                return titleFor(getSettingsNode());
            case 4:
                return titleFor((Actor) CityLogic.getCurrentPlayer().slots[0]);
            case 9:
            case 26:
                return titleFor(CityLogic.getCurrentScreen());
            case 15:
            case 29:
                return titleFor(getMenu());
            default:
                return 223;
        }
    }

    public static void readAnimation(Actor stream, Actor sprite) {
        CityLogic.readHeader(stream, sprite);
        ImageData animation = (ImageData) readValue((byte) -21, true, false, stream);
        sprite.slots[2] = animation;
        byte flags = readByte(stream);
        int keepWidth;
        // Bit 0 of the flags keeps the width and bit 1 keeps the height; they are stored as 0 or 1
        // in shorts[3] and shorts[4].
        if ((flags & 1) != 0) {
            keepWidth = 1;
        } else {
            keepWidth = 0;
        }
        sprite.flags[3] = (short) keepWidth;
        int keepHeight;
        if ((flags & 2) != 0) {
            keepHeight = 1;
        } else {
            keepHeight = 0;
        }
        sprite.flags[4] = (short) keepHeight;
    }

    public static void applyOption(boolean enabled, Slot option) {
        int index = 7;
        switch (option.id) {
            case 6:
                index = 2;
                break;
            case 7:
                index = 3;
                break;
            case 8:
                index = 4;
                break;
            default:
                break;
        }
        Meter toggle = ((Meter[]) ((Actor) getRootNode().slots[10]).slots[12])[index];
        if (toggle != null) {
            toggle.setEnabled(enabled);
        }
    }

    public static int getRemaining(Actor node) {
        int remaining = 300 - getFlagOne(node);
        CityLogic.attachLayout((Condition) node.slots[4], node, (Actor) node.slots[0]);
        // Each match short of 3 costs one more. Example: 10 used and 1 match give 290 - 2 = 288.
        // More than 3 matches raise the result.
        return remaining - (3 - CityLogic.drainAll((Actor) node.slots[0], node));
    }

    public static void initButton(byte style, boolean toggled, int id, Actor button) {
        CityLogic.setColor(id, button);
        button.flags[8] = style;
        Actor label = new Actor(true, true);
        button.slots[11] = label;
        Actor icon = new Actor(162);
        button.slots[9] = icon;
        button.flags[7] = (short) (toggled ? 1 : 0);
        CityLogic.addChild((Actor) button.slots[11], button);
        CityLogic.addChild((Actor) button.slots[9], button);
    }

    public static void closeDialog(Actor dialog) {
        if (dialog.flagOne != 0) {
            ((Actor) CityLogic.getCurrentPlayer().slots[6]).flagOne = 0;
            if ((Actor) dialog.slots[1] != null) {
                CityLogic.hide((Actor) dialog.slots[1]);
            }
        }
        CityLogic.finish(dialog);
    }

    public static Segment collectTypes(Actor node) {
        Segment types = new Segment(4);
        Actor iterator = iterate(node);
        while (CityLogic.isBelowLimit(iterator)) {
            Cell2 object = nextEntry(iterator);
            if (!isHidden(object)) {
                byte type = getByteValue(object);
                int index = types.count;
                int newLength = index + 1;
                CityLogic.ensureCapacity(newLength, types);
                types.values[index] = type;
                types.count = newLength;
            }
        }
        return types;
    }

    public static void moveObject(Cell2 object, Actor layer) {
        Actor map = layer.getParent();
        CityLogic.processCell(object, map);
        removeNode(object, (Actor) layer.slots[1]);
        refreshArea((int) object.x, (int) object.y, getKindCode(object), map);
    }

    public static int completionPercent(Actor node) {
        // State 6 counts as fully done.
        if ((byte) node.state == 6) {
            return 100;
        }
        int available = 0;
        int done = 0;
        for (int i = 0; i < 12; i++) {
            if (CityLogic.isAvailable((byte) i, node)) {
                available++;
                if (isComplete((byte) i, node)) {
                    done++;
                }
            }
        }
        if (available > 0) {
            // Integer division rounds down: 2 of 3 gives 66. With nothing available the result is
            // 0, which avoids dividing by zero.
            return 100 * done / available;
        }
        return 0;
    }

    public static void alignScroll(boolean forward, Actor list) {
        short offset = CityLogic.getScrollOffset(list);
        // Java keeps the sign of the offset, so -5 gives -5. Example: forward at 37 moves by 16 +
        // 5 = 21.
        int remainder = offset % 16;
        if (remainder != 0) {
            int extra = 0;
            if (forward && offset > 16) {
                extra = 16;
            }
            CityLogic.moveBy(0, extra + remainder, list);
        }
    }

    public static int lookupCost(Palette table, short key, boolean baseOnly, boolean alternate, boolean reduced, Actor node) {
        short[] values = table.frames;
        int index = CityLogic.lookupGlyph(mapChar(key, alternate, node), node);
        int cost;
        // 65535 means no entry and costs 0. Entries are 8 shorts wide, so index 3 starts at 24.
        if (index == 65535) {
            cost = 0;
        } else {
            int base = index << 3;
            // Slot 2 is used only when both alternate and reduced are set; otherwise slot 6. Slot
            // 4 is added unless baseOnly.
            if (alternate && reduced) {
                cost = values[base + 2];
            } else {
                cost = values[base + 6];
            }
            if (!baseOnly) {
                cost += values[base + 4];
            }
        }
        return cost;
    }

    public static int serializedSize(Actor node) {
        short type = node.type;
        if (type != 33) {
            if (type != 117) {
                return node.counters[1];
            }
            // Type 117 is an 8-byte header plus each child's size, counted recursively. Type 33 is
            // 4 plus its content; other types report ints[1].
            int size = 8;
            for (int i = 0; i < node.counters[0]; i++) {
                size += serializedSize(((Actor[]) node.slots[0])[i]);
            }
            return size;
        }
        return 4 + getLength(node);
    }

    // Removes by swapping in the last element; order is not kept.
    public static int removeAt(int index, Group list) {
        // Needs 0 <= index < count. The vacated last slot is set to -1. Removing the last element
        // copies it onto itself and then clears it.
        int value = list.members[index];
        list.members[index] = list.members[list.count - 1];
        list.members[list.count - 1] = -1;
        list.count--;
        return value;
    }

    public static void showPageTitle(int page, Actor screen) {
        // Page titles start at element 8, so pages 0..3 read 8..11.
        setData((Segment) getObject(8 + page, (Actor) ((Actor) screen.slots[3]).slots[0]), (Actor) screen.slots[11]);
    }

    public static void initScrollPanel(int x, int y, int width, int first, int last, Actor panel) {
        initPanel(x, y, panel);
        Actor content = new Actor(false, true);
        panel.slots[10] = content;
        panel.counters[9] = x;
        panel.counters[10] = width;
        panel.counters[7] = first;
        panel.counters[8] = last;
        CityLogic.addChild((Actor) panel.slots[10], panel);
    }

    public static boolean containsChar(short ch, Actor node) {
        int i = 0;
        // The scan stops at the 0 terminator, so searching for 0 returns false.
        while (((Segment) node.slots[0]).shorts[i] != 0) {
            Segment text = (Segment) node.slots[0];
            int current = i;
            i++;
            if (text.shorts[current] == ch) {
                return true;
            }
        }
        return false;
    }

    // Picks at random one of the entries with the lowest level below 6.
    public static byte pickNeediest(Actor node) {
        Actor owner = (Actor) CityLogic.getRoot(CityLogic.getCurrentPlayer()).slots[3];
        int count = 0;
        byte[] candidates = new byte[12];
        byte lowest = 6;
        for (int i = 0; i < 12; i++) {
            byte level = findRank((byte) i, owner);
            // Entry 11 is considered only while the lowest level found so far is above 2. A
            // strictly lower level discards the earlier candidates.
            if (level < 6 && level <= lowest && (i != 11 || lowest > 2)) {
                if (level < lowest) {
                    for (int j = 0; j < candidates.length; j++) {
                        candidates[j] = -1;
                    }
                    count = 0;
                    lowest = level;
                }
                candidates[count++] = (byte) i;
            }
        }
        byte chosen = -1;
        // The result is -1 when no entry is below 6.
        if (count > 0) {
            chosen = candidates[CityLogic.randomInRange(0, count - 1)];
        }
        return chosen;
    }

    public static void setFrame(int index, Actor sprite) {
        Palette animation = (Palette) sprite.slots[3];
        if (animation != null) {
            // The index wraps by frame count, and a negative index gives a negative frame. Flags
            // read by readAnimation can keep the current width or height.
            int frame = index % animation.frameCount();
            sprite.counters[0] = frame;
            short width = animation.frameWidth(frame);
            short height = animation.frameHeight(frame);
            if (sprite.flags[3] != 0) {
                width = CityLogic.getWidth(sprite);
            }
            if (sprite.flags[4] != 0) {
                height = CityLogic.getHeight(sprite);
            }
            CityLogic.setSize(width, height, sprite);
        }
    }

    public static boolean isItemAvailable(int item, Actor node) {
        Actor catalog = CityLogic.getLinkedC5(CityLogic.getCurrentPlayer());
        int index = CityLogic.indexOfItem(item, catalog);
        if (!isDisabled(catalog) && (!isRestricted(index, catalog) || ((boolean[]) catalog.slots[1])[index])) {
            return true;
        }
        return false;
    }

    public static void unlink(Actor node, Actor list) {
        Actor next = (Actor) node.slots[0];
        Actor previous = findPrevious(node, list);
        // Removing the tail (no next) makes the previous node the new tail in refs[2]. Removing
        // the head updates refs[3]. The node is freed afterwards.
        if (next == null) {
            list.slots[2] = previous;
        }
        if (previous != null) {
            previous.slots[0] = next;
        } else {
            list.slots[3] = next;
        }
        node.slots[0] = null;
        CityLogic.invalidate(node);
    }

    public static void toLowerCase(Segment text) {
        int length = lengthOfString(text.shorts);
        for (int i = 0; i < length; i++) {
            short ch = text.shorts[i];
            // Only ASCII A-Z change, by adding 32; other characters are left alone.
            if (ch >= 65 && ch <= 90) {
                text.shorts[i] = (short) (ch - 65 + 97);
            }
        }
    }

    public static boolean dispatchInput(Actor event, int x, int y, Actor container) {
        boolean handled = false;
        // Every child in refs[6] gets the event. refs[4] is asked only when handled is false.
        for (int i = 0; i < container.counters[0]; i++) {
            handled = ((Actor[]) container.slots[6])[i].dispatchEvent(event, x, y);
        }
        if (!handled && !((Actor) container.slots[4]).dispatchEvent(event, x, y)) {
            return false;
        }
        return true;
    }

    public static Segment getEntryText(Actor node, byte index, int offset) {
        // Entries come in pairs, and offset picks within the pair: index 3, offset 1 gives element
        // 7.
        return (Segment) getObject(offset + index * 2, (Actor) node.slots[0]);
    }

    public static void stopSound(boolean discard, Actor sound) {
        // The reference and index are cleared before playback stops. refs[2] ends up null either
        // way.
        sound.slots[0] = null;
        sound.counters[0] = -1;
        if ((Actor) sound.slots[2] != null) {
            CityLogic.stopPlayback(sound);
        }
        if (discard) {
            sound.slots[2] = null;
            return;
        }
        sound.slots[2] = null;
    }

    public static int setViewMode(int mode, Actor node) {
        int previous = node.counters[0];
        node.counters[0] = mode;
        Actor hud = getRootNode();
        if (mode == 3) {
            setOverride(24, 0, hud);
            setOverride(25, 0, hud);
        } else {
            setOverride(24, 5, hud);
            setOverride(25, 6, hud);
        }
        // Returns the mode that was replaced, so a caller can restore it.
        return previous;
    }

    public static Actor queryByKey(byte key, Actor node) {
        ((Condition) node.slots[7]).high = key;
        CityLogic.attachLayout((Condition) node.slots[7], node, (Actor) node.slots[0]);
        return (Actor) node.slots[0];
    }

    public static void addController(Controller notice, Actor node) {
        // Nodes other than type 91 pass the notice on through refs[17]. Controllers are appended at
        // the count in ints[0].
        if (node.type != 91) {
            addController(notice, (Actor) node.slots[17]);
            return;
        }
        Controller[] notices = (Controller[]) node.slots[0];
        int index = node.counters[0];
        node.counters[0] = index + 1;
        notices[index] = notice;
    }
}
