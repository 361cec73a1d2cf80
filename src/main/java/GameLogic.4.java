import javax.microedition.media.Player;

public final class GameLogic {

    public static void initTextPanel(int textIndex, int resourceId, int left, int iconId, int top, Node panel) {
        Engine.initNode(4980888, panel);
        Node frame = new Node(162);
        panel.refs[14] = frame;
        panel.ints[9] = left;
        panel.ints[10] = top;
        Node text = Engine.loadNode(resolveId(1376298, textIndex));
        panel.refs[15] = text;
        Node resource = Engine.loadNode(resourceId);
        panel.refs[16] = resource;
        Node icon = Engine.loadNode(iconId);
        panel.refs[17] = icon;
        Engine.addChild((Node) panel.refs[14], panel);
        panel.ints[4] = resourceId;
        panel.ints[3] = resourceId;
    }

    public static void refreshSelection(Node screen) {
        prepareList(screen);
        Node list = (Node) ((Node) screen.refs[7]).refs[0];
        list.ints[1] = 0;
        Node item = (Node) elementAt(-1, list);
        screen.refs[8] = item;
        Engine.attach((Node) elementAt(-1, list), (Node) screen.refs[13]);
    }

    private static void layoutContent(Node screen) {
        Node list = (Node) ((Node) screen.refs[7]).refs[0];
        Engine.layout(screen);
        Node item = (Node) elementAt(5, list);
        Engine.setSize(fitSize(Engine.getWidth(item), Engine.getHeight(item))[0], (short) (Engine.getBottom((Node) screen.refs[16]) + 1), item);
    }

    public static boolean openLink(TextBuffer key, boolean flag, Node context) {
        TextBuffer property = Engine.getAppProperty(key);
        // The literal text "NULL" and an empty value both mean no link, and the result is false.
        if (Engine.textEquals(Engine.text("NULL"), property)) {
            return false;
        }
        boolean launched;
        if (property.chars[0] == 0) {
            launched = false;
        } else {
            simcitymetropolis midlet = Engine.midlet;
            String address = toJavaString(property);
            boolean started = false;
            String enabled = toJavaString(Engine.getAppProperty(Engine.text("Browser-Launch-Enabled")));
            // The browser is started only when Browser-Launch-Enabled is exactly "1".
            if (enabled != null && enabled.equals("1")) {
                try {
                    // The pending flag and address are set before launchBrowser runs. Any
                    // Throwable is swallowed, and the result is then false.
                    midlet.launchPending = true;
                    midlet.launchUrl = address;
                    launchBrowser(midlet);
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
        if (Engine.locale != 0) {
            return Engine.locale;
        }
        TextBuffer forced = new TextBuffer(Engine.getAppProperty(Engine.text("Force-Locale")), 3);
        Engine.locale = Engine.localeOf(forced);
        // A forced locale that resolves to 2 is returned without normalizing.
        if (Engine.locale == 2) {
            return Engine.locale;
        }
        // 1 means unresolved, so the handset locale is tried next. A missing or unreadable
        // property becomes "NULL".
        if (Engine.locale == 1) {
            String name = "NULL";
            try {
                name = System.getProperty("microedition.locale");
            } catch (Exception e) {}
            if (name == null) {
                name = "NULL";
            }
            Engine.locale = Engine.localeOf(Engine.text(name));
        }
        Engine.locale = normalizeLocale(Engine.locale);
        if (Engine.locale == 1) {
            TextBuffer prefix = Engine.substring(0, 5, forced);
            // A value such as "auto-xx" uses the text after the five-character prefix once the
            // handset locale gives no answer.
            if (Engine.textEquals(Engine.text("auto-"), prefix)) {
                Engine.locale = normalizeLocale(Engine.localeOf(Engine.substring(5, -1, forced)));
            }
        }
        // Anything still unresolved falls back to 2.
        if (Engine.locale == 1) {
            Engine.locale = 2;
        }
        return Engine.locale;
    }

    public static void loadTitles(Node screen) {
        Node strings = Engine.loadNode(-2139324250);
        setText((TextBuffer) elementAt(126, (Node) strings.refs[0]), (Node) screen.refs[6]);
        setText((TextBuffer) elementAt(3, (Node) strings.refs[0]), (Node) screen.refs[5]);
        release(strings);
    }

    public static void updateLabels(int slot, Node screen) {
        // Three strings per index: index 2 gives element 10 first, then 11, or 12 in mode 6.
        int first = 4 + 3 * Engine.getIndex(slot, screen);
        setText((TextBuffer) elementAt(first, (Node) screen.refs[4]), (Node) screen.refs[6]);
        int second = first + 1;
        if (Engine.getMode(screen) == 6) {
            second = first + 2;
        }
        setText((TextBuffer) elementAt(second, (Node) screen.refs[4]), (Node) screen.refs[5]);
    }

    public static void setLooping(boolean loop, Node sound) {
        lock();
        sound.state = (short) (loop ? 1 : 0);
        if ((Node) sound.refs[0] != null && (Player) ((Node) sound.refs[0]).refs[2] != null) {
            Player player = (Player) ((Node) sound.refs[0]).refs[2];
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
        Engine.unlock();
    }

    private static int panelHeight(Panel panel) {
        byte mode = panel.mode;
        // Mode 0 is 186 high, mode 1 uses the content height or 212 without content, and any other
        // mode is 212.
        if (mode != 1) {
            if (mode != 0) {
                return 212;
            }
            return 186;
        }
        short height;
        if (panel.content == null) {
            height = 212;
        } else {
            height = Engine.getHeight(panel.content);
        }
        return height;
    }

    public static void reloadScreen(Node screen) {
        reloadContent(screen);
        Node dialog = getDialog();
        if (screen.flag != 0 && !isBusy(dialog)) {
            Node overlay = (Node) Engine.root().refs[6];
            int visible;
            if (!isPaused(Engine.root())) {
                visible = 1;
            } else {
                visible = 0;
            }
            overlay.state = (short) visible;
            overlay.shorts[0] = 1;
            Engine.show((Node) overlay.refs[3]);
        }
    }

    // Keeps the list ordered by depth (x + y minus footprint) for back-to-front drawing.
    public static void insertSorted(MapObject object, Node list) {
        ListNode previous = null;
        ListNode current = (ListNode) list.refs[0];
        // Equal depths end up after the existing entries, so ties keep insertion order. Example:
        // x=3, y=4, footprint 1 gives 12.
        int depth = 2 * (object.x + object.y - footprint(object));
        for (; current != null; current = current.next) {
            MapObject other = current.item;
            if (depth < 2 * (other.x + other.y - footprint(other))) {
                break;
            }
            previous = current;
        }
        ListNode node = new ListNode(object, current);
        if (previous == null) {
            list.refs[0] = node;
            return;
        }
        previous.next = node;
    }

    public static int noticeIcon(Notice notice) {
        switch (notice.kind) {
            case 0:
            case 1:
            case 5:
            case 7:
                return 60;
            case 2:
                {
                    int icon;
                    if (selectionType(Engine.getSelection(Engine.getMapNode(Engine.root()))) == 9) {
                        icon = 61;
                    } else {
                        icon = 60;
                    }
                    return icon;
                }
            case 3:
                {
                    byte index = notice.index;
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
                    switch (selectionType(Engine.getSelection(Engine.getMapNode(Engine.root())))) {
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
    public static short readVarShort(Node stream) {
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

    public static void disposeScreen(Node screen) {
        // Children are disposed before the screen is detached and its content released.
        for (int i = 0; i < screen.ints[0]; i++) {
            ((Node[]) screen.refs[6])[i].dispose();
        }
        if ((Node) screen.refs[8] != null) {
            Engine.setParent(null, (Node) screen.refs[8]);
            screen.refs[8] = null;
        }
        Engine.setParent(null, screen);
        release((Node) screen.refs[7]);
        screen.refs[7] = null;
        screen.refs[5] = null;
    }

    public static void resetToolbar(Node screen) {
        Node toolbar = (Node) ((Node) getHud().refs[10]).refs[9];
        Engine.clear(toolbar);
        clearSelection(toolbar);
        Engine.setHeader(null, toolbar);
        Engine.setFooter(null, toolbar);
        Engine.setChildren((Node[]) screen.refs[1], 4, screen);
    }

    private static int titleFor(Node node) {
        if (node.type != 171) {
            return resolveId(-2131787564, node.ints[1]);
        }
        if ((byte) node.flag != -1) {
            Node focus = getFocus();
            if (Engine.isAvailable((byte) node.flag, focus)) {
                Node owner = Engine.getOwner(Engine.root());
                if (getLevelOf((byte) node.flag, owner) <= 2) {
                    return titleFor(getFocus());
                }
            }
        }
        return -2137849681;
    }

    public static boolean isActiveState(Node node) {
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

    public static void previousPage(Node screen) {
        screen.ints[6] = screen.ints[6] - 1;
        // Pages run 0..3, and going back from 0 wraps to 3.
        if (screen.ints[6] < 0) {
            screen.ints[6] = 3;
        }
        showPageTitle(screen.ints[6], screen);
        Engine.invalidate(getHud());
        showPage(screen.ints[6], screen);
        Engine.invalidate((Node) screen.refs[8]);
    }

    private static void updateTier(Node node) {
        boolean flagged = Engine.hasFlag(Engine.getLevel(node), node);
        // Levels 0-2, 3-5 and 6-8 give tiers 0, 1 and 2, plus one when flagged. Other levels leave
        // ints[0] unchanged.
        switch (Engine.getLevel(node)) {
            case 0:
            case 1:
            case 2:
                if (flagged) {
                    node.ints[0] = 1;
                    return;
                }
                node.ints[0] = 0;
                return;
            case 3:
            case 4:
            case 5:
                if (flagged) {
                    node.ints[0] = 2;
                    return;
                }
                node.ints[0] = 1;
                return;
            case 6:
            case 7:
            case 8:
                if (flagged) {
                    node.ints[0] = 3;
                    return;
                }
                node.ints[0] = 2;
                break;
            default:
                break;
        }
    }

    private static void removeHead(Node queue) {
        Node head = (Node) queue.refs[1];
        if (head != null) {
            // refs[1] is the head and refs[0] the tail. A single-element queue clears both. An
            // empty queue keeps its count.
            if (head == (Node) queue.refs[0]) {
                queue.refs[1] = null;
                queue.refs[0] = null;
            } else {
                queue.refs[1] = (Node) head.refs[0];
                head.refs[0] = null;
            }
            queue.ints[0] = queue.ints[0] - 1;
        }
    }

    public static void centerImage(Node image, Node holder) {
        resetImage(holder);
        Node frame = new Node(true);
        holder.refs[6] = frame;
        Node original = image.copy();
        Engine.resetSize(image);
        short width = Engine.getWidth(image);
        // The width is rounded up to even (7 becomes 8). The tests below use the width before
        // rounding.
        Engine.setSize((short) (width + (width & 1)), Engine.getHeight(image), image);
        // A narrower image is centred inside the old width: 20 and 7 give x = 6. Otherwise it sits
        // at 0,0 and the frame keeps the old copy.
        if (width <= Engine.getWidth(original)) {
            Engine.setPosition((short) ((Engine.getWidth(original) - width) / 2), (short) 0, image);
            setImage(null, (Node) holder.refs[6]);
            return;
        }
        Engine.setPosition((short) 0, (short) 0, image);
        setImage(original, (Node) holder.refs[6]);
    }

    // Sets the square of tiles ending at (right, bottom); rows are 141 tiles apart.
    public static void markArea(int right, int bottom, int size, boolean value, Node map) {
        // Example: right 10, bottom 5, size 2 covers columns 9-10 and rows 4-5; the first bit is 9
        // + 4 * 141 = 573. A size of 0 or less sets no bits, but the map is still marked.
        int left = right - size + 1;
        for (int row = bottom - size + 1; row <= bottom; row++) {
            for (int column = left; column <= right; column++) {
                Engine.setBit(column + row * 141, value, (int[]) map.refs[2]);
            }
        }
        map.state = 1;
    }

    public static void reloadContent(Node screen) {
        Node content = Engine.loadNode(screen.ints[2]);
        screen.refs[3] = content;
        screen.refs[4] = (Node) ((Node) screen.refs[3]).refs[0];
        for (int i = 0; i < screen.ints[0]; i++) {
            ((Node[]) screen.refs[2])[i].refresh();
        }
    }

    public static int getEffectiveValue(Node node) {
        Option option = ((Option[]) ((Node) getHud().refs[10]).refs[10])[17];
        if (option.overridden) {
            return option.overrideValue;
        }
        return node.ints[0];
    }

    public static boolean isReady(Node node) {
        if (node.type != 52) {
            // Other types read shorts[0] while the lock is held.
            lock();
            short value = node.shorts[0];
            Engine.unlock();
            return value != 0;
        }
        if (node.flag == 0 && node.ints[1] != 0) {
            return false;
        }
        return true;
    }

    public static void writeInt(int value, Node stream) {
        if (stream.type != 33) {
            byte[] bytes = (byte[]) stream.refs[1];
            // Big-endian: 0x01020304 is written as 01 02 03 04. The reused buffer must hold at
            // least 4 bytes.
            bytes[0] = (byte) (0xff & value >> 24);
            bytes[1] = (byte) (0xff & value >> 16);
            bytes[2] = (byte) (0xff & value >> 8);
            bytes[3] = (byte) (0xff & value);
            Engine.write(bytes, 4, stream);
            return;
        }
        // Type 33 takes the value as two shorts, high half first.
        writeShort((short) (value >> 16), stream);
        writeShort((short) (value & 0xffff), stream);
    }

    public static void disposeAll(Node screen) {
        disposeScreen(screen);
        if ((Node) screen.refs[10] != null) {
            // The dependent reference is cleared before its owner is released.
            screen.refs[12] = null;
            release((Node) screen.refs[10]);
            screen.refs[10] = null;
        }
        if ((Node) screen.refs[9] != null) {
            screen.refs[11] = null;
            release((Node) screen.refs[9]);
            screen.refs[9] = null;
        }
    }

    public static void addToStat(byte stat, int amount, Node node) {
        // Walks up the owners until a type 4 node holds the stats.
        if (node.type != 4) {
            addToStat(stat, amount, Engine.getOwner(node));
            return;
        }
        Node stats = (Node) node.refs[3];
        setStat(stat, ((int[][]) stats.refs[3])[stat][0] + amount, stats);
    }

    public static void startContent(Node screen) {
        Node content = (Node) screen.refs[4];
        Node first = (Node) elementAt(0, content);
        screen.refs[7] = first;
        content.ints[1] = 3;
        for (int i = 0; i < screen.ints[0]; i++) {
            start(((Node[]) screen.refs[2])[i]);
        }
    }

    public static void addFunds(int amount, Node node) {
        Node account = (Node) node.refs[3];
        int total;
        // The balance is kept within 0..99999. Example: 99990 + 20 stores 99999, and 5 - 10 stores
        // 0.
        if (99999 < (total = ((Node) node.refs[3]).ints[0] + amount)) {
            total = 99999;
        }
        int clamped = total;
        if (total < 0) {
            clamped = 0;
        }
        account.ints[0] = clamped;
    }

    public static int currentValue(Quantity quantity) {
        if (quantity.mode != 1) {
            return quantity.value;
        }
        int fixed;
        if (1 == quantity.source) {
            fixed = 1;
        } else {
            fixed = 0;
        }
        int result;
        // A linked value is used only in mode 1 when source is not 1.
        if (fixed == 0 && Engine.isLinked(quantity)) {
            result = quantity.linked.current;
        } else {
            result = quantity.value;
        }
        return result;
    }

    public static int titleForSelection(Selection selection) {
        switch (selection.kind) {
            case 0:
            case 3:
            case 5:
            case 8:
            case 10:
            case 17:
            case 20:
                return titleFor(getFocus());
            case 4:
                return titleFor((Node) Engine.getMapNode(Engine.root()).refs[0]);
            case 9:
            case 26:
                return Engine.titleOf(Engine.getCurrentScreen());
            case 15:
            case 29:
                return Engine.titleOf(getMenu());
            default:
                return 223;
        }
    }

    public static void readAnimation(Node stream, Node sprite) {
        Engine.readHeader(stream, sprite);
        Animation animation = (Animation) readResource((byte) -21, true, false, stream);
        sprite.refs[2] = animation;
        byte flags = readByte(stream);
        int keepWidth;
        // Bit 0 of the flags keeps the width and bit 1 keeps the height; they are stored as 0 or 1
        // in shorts[3] and shorts[4].
        if ((flags & 1) != 0) {
            keepWidth = 1;
        } else {
            keepWidth = 0;
        }
        sprite.shorts[3] = (short) keepWidth;
        int keepHeight;
        if ((flags & 2) != 0) {
            keepHeight = 1;
        } else {
            keepHeight = 0;
        }
        sprite.shorts[4] = (short) keepHeight;
    }

    public static void applyOption(boolean enabled, Option option) {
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
        Toggle toggle = ((Toggle[]) ((Node) getHud().refs[10]).refs[12])[index];
        if (toggle != null) {
            toggle.setActive(enabled);
        }
    }

    public static int getRemaining(Node node) {
        int remaining = 300 - usedCount(node);
        Engine.runQuery((Query) node.refs[4], node, (Node) node.refs[0]);
        // Each match short of 3 costs one more. Example: 10 used and 1 match give 290 - 2 = 288.
        // More than 3 matches raise the result.
        return remaining - (3 - Engine.countMatches((Node) node.refs[0], node));
    }

    public static void initButton(byte style, boolean toggled, int id, Node button) {
        Engine.initWidget(id, button);
        button.shorts[8] = style;
        Node label = new Node(true, true);
        button.refs[11] = label;
        Node icon = new Node(162);
        button.refs[9] = icon;
        button.shorts[7] = (short) (toggled ? 1 : 0);
        Engine.addChild((Node) button.refs[11], button);
        Engine.addChild((Node) button.refs[9], button);
    }

    public static void closeDialog(Node dialog) {
        if (dialog.flag != 0) {
            ((Node) Engine.root().refs[6]).flag = 0;
            if ((Node) dialog.refs[1] != null) {
                Engine.hide((Node) dialog.refs[1]);
            }
        }
        Engine.finish(dialog);
    }

    public static TextBuffer collectTypes(Node node) {
        TextBuffer types = new TextBuffer(4);
        Node iterator = iterate(node);
        while (Engine.hasNext(iterator)) {
            MapObject object = next(iterator);
            if (!isHidden(object)) {
                byte type = typeOf(object);
                int index = types.length;
                int newLength = index + 1;
                Engine.ensureCapacity(newLength, types);
                types.bytes[index] = type;
                types.length = newLength;
            }
        }
        return types;
    }

    public static void moveObject(MapObject object, Node layer) {
        Node map = Engine.getOwner(layer);
        Engine.registerObject(object, map);
        Engine.unregisterObject(object, (Node) layer.refs[1]);
        markTiles((int) object.x, (int) object.y, footprint(object), map);
    }

    public static int completionPercent(Node node) {
        // State 6 counts as fully done.
        if ((byte) node.state == 6) {
            return 100;
        }
        int available = 0;
        int done = 0;
        for (int i = 0; i < 12; i++) {
            if (Engine.isAvailable((byte) i, node)) {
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

    public static void alignScroll(boolean forward, Node list) {
        short offset = Engine.getScrollOffset(list);
        // Java keeps the sign of the offset, so -5 gives -5. Example: forward at 37 moves by 16 +
        // 5 = 21.
        int remainder = offset % 16;
        if (remainder != 0) {
            int extra = 0;
            if (forward && offset > 16) {
                extra = 16;
            }
            Engine.moveBy(0, extra + remainder, list);
        }
    }

    public static int lookupCost(Table table, short key, boolean baseOnly, boolean alternate, boolean reduced, Node node) {
        short[] values = table.values;
        int index = Engine.lookupIndex(findEntry(key, alternate, node), node);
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

    public static int serializedSize(Node node) {
        short type = node.type;
        if (type != 33) {
            if (type != 117) {
                return node.ints[1];
            }
            // Type 117 is an 8-byte header plus each child's size, counted recursively. Type 33 is
            // 4 plus its content; other types report ints[1].
            int size = 8;
            for (int i = 0; i < node.ints[0]; i++) {
                size += serializedSize(((Node[]) node.refs[0])[i]);
            }
            return size;
        }
        return 4 + contentSize(node);
    }

    // Removes by swapping in the last element; order is not kept.
    public static int removeAt(int index, IntList list) {
        // Needs 0 <= index < count. The vacated last slot is set to -1. Removing the last element
        // copies it onto itself and then clears it.
        int value = list.items[index];
        list.items[index] = list.items[list.count - 1];
        list.items[list.count - 1] = -1;
        list.count--;
        return value;
    }

    public static void showPageTitle(int page, Node screen) {
        // Page titles start at element 8, so pages 0..3 read 8..11.
        setTitle((TextBuffer) elementAt(8 + page, (Node) ((Node) screen.refs[3]).refs[0]), (Node) screen.refs[11]);
    }

    public static void initScrollPanel(int x, int y, int width, int first, int last, Node panel) {
        initPanel(x, y, panel);
        Node content = new Node(false, true);
        panel.refs[10] = content;
        panel.ints[9] = x;
        panel.ints[10] = width;
        panel.ints[7] = first;
        panel.ints[8] = last;
        Engine.addChild((Node) panel.refs[10], panel);
    }

    public static boolean containsChar(short ch, Node node) {
        int i = 0;
        // The scan stops at the 0 terminator, so searching for 0 returns false.
        while (((TextBuffer) node.refs[0]).chars[i] != 0) {
            TextBuffer text = (TextBuffer) node.refs[0];
            int current = i;
            i++;
            if (text.chars[current] == ch) {
                return true;
            }
        }
        return false;
    }

    // Picks at random one of the entries with the lowest level below 6.
    public static byte pickNeediest(Node node) {
        Node owner = Engine.getOwner(Engine.root());
        int count = 0;
        byte[] candidates = new byte[12];
        byte lowest = 6;
        for (int i = 0; i < 12; i++) {
            byte level = getLevelOf((byte) i, owner);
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
            chosen = candidates[Engine.random(0, count - 1)];
        }
        return chosen;
    }

    public static void setFrame(int index, Node sprite) {
        Animation animation = (Animation) sprite.refs[3];
        if (animation != null) {
            // The index wraps by frame count, and a negative index gives a negative frame. Flags
            // read by readAnimation can keep the current width or height.
            int frame = index % animation.frameCount();
            sprite.ints[0] = frame;
            short width = animation.frameWidth(frame);
            short height = animation.frameHeight(frame);
            if (sprite.shorts[3] != 0) {
                width = Engine.getWidth(sprite);
            }
            if (sprite.shorts[4] != 0) {
                height = Engine.getHeight(sprite);
            }
            Engine.setSize(width, height, sprite);
        }
    }

    public static boolean isItemAvailable(int item, Node node) {
        Node catalog = Engine.getCatalog(Engine.root());
        int index = Engine.indexOfItem(item, catalog);
        if (!isDisabled(catalog) && (!isRestricted(index, catalog) || ((boolean[]) catalog.refs[1])[index])) {
            return true;
        }
        return false;
    }

    public static void unlink(Node node, Node list) {
        Node next = (Node) node.refs[0];
        Node previous = findPrevious(node, list);
        // Removing the tail (no next) makes the previous node the new tail in refs[2]. Removing
        // the head updates refs[3]. The node is freed afterwards.
        if (next == null) {
            list.refs[2] = previous;
        }
        if (previous != null) {
            previous.refs[0] = next;
        } else {
            list.refs[3] = next;
        }
        node.refs[0] = null;
        Engine.free(node);
    }

    public static void toLowerCase(TextBuffer text) {
        int length = textLength(text.chars);
        for (int i = 0; i < length; i++) {
            short ch = text.chars[i];
            // Only ASCII A-Z change, by adding 32; other characters are left alone.
            if (ch >= 65 && ch <= 90) {
                text.chars[i] = (short) (ch - 65 + 97);
            }
        }
    }

    public static boolean dispatchInput(Node event, int x, int y, Node container) {
        boolean handled = false;
        // Every child in refs[6] gets the event. refs[4] is asked only when handled is false.
        for (int i = 0; i < container.ints[0]; i++) {
            handled = ((Node[]) container.refs[6])[i].handleInput(event, x, y);
        }
        if (!handled && !((Node) container.refs[4]).handleInput(event, x, y)) {
            return false;
        }
        return true;
    }

    public static TextBuffer getEntryText(Node node, byte index, int offset) {
        // Entries come in pairs, and offset picks within the pair: index 3, offset 1 gives element
        // 7.
        return (TextBuffer) elementAt(offset + index * 2, (Node) node.refs[0]);
    }

    public static void stopSound(boolean discard, Node sound) {
        // The reference and index are cleared before playback stops. refs[2] ends up null either
        // way.
        sound.refs[0] = null;
        sound.ints[0] = -1;
        if ((Node) sound.refs[2] != null) {
            Engine.stopPlayback(sound);
        }
        if (discard) {
            sound.refs[2] = null;
            return;
        }
        sound.refs[2] = null;
    }

    public static int setViewMode(int mode, Node node) {
        int previous = node.ints[0];
        node.ints[0] = mode;
        Node hud = getHud();
        if (mode == 3) {
            setIcon(24, 0, hud);
            setIcon(25, 0, hud);
        } else {
            setIcon(24, 5, hud);
            setIcon(25, 6, hud);
        }
        // Returns the mode that was replaced, so a caller can restore it.
        return previous;
    }

    public static Node queryByKey(byte key, Node node) {
        ((Query) node.refs[7]).key = key;
        Engine.runQuery((Query) node.refs[7], node, (Node) node.refs[0]);
        return (Node) node.refs[0];
    }

    public static void addNotice(Notice notice, Node node) {
        // Nodes other than type 91 pass the notice on through refs[17]. Notices are appended at
        // the count in ints[0].
        if (node.type != 91) {
            addNotice(notice, (Node) node.refs[17]);
            return;
        }
        Notice[] notices = (Notice[]) node.refs[0];
        int index = node.ints[0];
        node.ints[0] = index + 1;
        notices[index] = notice;
    }
}
