import javax.microedition.lcdui.Image;

/**
 * Static game state shared across the program, plus the central UI event handler that restyles
 * list items and routes key input through the code-entry layer before the focused node.
 */
public final class CityLogic {
    public static boolean enabled = true;
    public static Actor currentCity;
    public static simcitymetropolis game;
    public static Object lock;
    public static int[] tileIds;
    public static MainCanvas renderer;
    public static simcitymetropolis mainGame;
    public static Sprite config;
    public static Image backImage;
    public static Actor cursor;
    public static int counter;

    /**
     * Returns true only when the event was consumed: kind 77 activation, a shortcut, or a key
     * event taken by code entry, the node or the scroll keys. Other events still get the list
     * restyling below but return false.
     */
    public static boolean handleEvent(Actor target, int event, int key, Actor node) {
        boolean result = false;
        // These five events keep list focus and item visuals in step with the target. The switch
        // further down handles -127 and -125 a second time, for activation and shortcuts.
        if (event == -127 || event == -126 || event == -128 || event == -125 || event == -122) {
            for (int i = 0; i < node.counters[0]; i++) {
                Actor child = ((Actor[]) node.slots[2])[i];
                // The instanceof test also rejects a null target, so isKindOf is never reached
                // without an actor.
                if (child.type == 170 && (Actor) child.slots[1] != null && target instanceof Actor
                        && GameLogic.isInChain(target.type, (short) 167)) {
                    for (int j = 0; j < ((Actor) child.slots[1]).counters[1]; j++) {
                        // Only the first list entry equal to target counts. A focused list moves
                        // focus onto the item; an unfocused one has focus cleared on its
                        // companion.
                        if (getChildAt(j, (Actor) child.slots[1]) == target) {
                            if (isFocused((Actor) child.slots[1])) {
                                drawHighlight(target, child);
                                break;
                            }
                            setParent(null, (Actor) child.slots[2]);
                            break;
                        }
                    }
                }
            }
            Actor element = target;
            boolean isItem = false;
            // Only -127 marks the target itself as the item to restyle. Other events restyle it
            // only through the list path below.
            if (target instanceof Actor && GameLogic.isInChain(target.type, (short) 167) && event == -127) {
                isItem = true;
            }
            boolean isList = false;
            // For -128 the list's entry at index counters[2] is restyled instead. An empty list is
            // skipped, so itemAt is never asked for an entry that does not exist.
            if (target instanceof Actor && GameLogic.isInChain(target.type, (short) 128) && event == -128
                    && target.counters[1] > 0) {
                isList = true;
            }
            if (isList) {
                element = getChildAt(target.counters[2], target);
            }
            if (element instanceof Actor && GameLogic.isInChain(element.type, (short) 167)) {
                Actor item = element;
                byte style = (byte) element.flags[4];
                // Styles -1 and -2 are restyled only for -127 or -128. Styles -5 to -8 are
                // refreshed on all five events.
                if ((style == -1 || style == -2) && (isItem || isList)) {
                    // This holder is released at the end of this branch. Any early exit added in
                    // between must release it too.
                    Actor holder = findObject(7241949);
                    Actor source = (Actor) holder.slots[0];
                    boolean withSubItems;
                    if ((byte) item.flags[4] == -2) {
                        withSubItems = true;
                    } else {
                        withSubItems = false;
                    }
                    Actor subItems = null;
                    int subCount = -1;
                    Path normalStyle = (Path) GameLogic.getObject(6, source);
                    Path focusStyle = (Path) GameLogic.getObject(7, source);
                    Actor label = getAncestor(0, item);
                    // Style -2 items carry a sub-list as part 1. Each sub-item's label, its part
                    // 0, gets the same style as the item's own label.
                    if (withSubItems) {
                        subCount = (subItems = getAncestor(1, item)).counters[1];
                    }
                    // walk up to the enclosing list
                    Actor container;
                    // The item must have an ancestor of kind 128; this loop has no other exit.
                    for (container = item.getParent(); !(container instanceof Actor)
                            || !GameLogic.isInChain(container.type, (short) 128); container = container.getParent()) {}
                    // With props[7] zero the labels keep whatever style they already have.
                    if (item.flags[7] != 0) {
                        if (item.flags[9] != 0 && isFocused(container)) {
                            setOwner(focusStyle, label);
                            if (withSubItems) {
                                for (int k = 0; k < subCount; k++) {
                                    setOwner(focusStyle, getAncestor(0, getChildAt(k, subItems)));
                                }
                            }
                        } else {
                            setOwner(normalStyle, label);
                            if (withSubItems) {
                                for (int k = 0; k < subCount; k++) {
                                    setOwner(normalStyle, getAncestor(0, getChildAt(k, subItems)));
                                }
                            }
                        }
                    }
                    GameLogic.release(holder);
                } else if (style == -6 || style == -5 || style == -7 || style == -8) {
                    Actor label = getAncestor(0, item);
                    byte itemStyle = (byte) item.flags[4];
                    // Frame choice: props[7] zero gives frame 2. Otherwise props[8] set gives
                    // frame 1. Otherwise styles -6 and -5 give frame 0, and styles -7 and -8 give
                    // frame 0 when props[9] is set and frame 2 when it is not.
                    if (item.flags[7] != 0) {
                        if (item.flags[8] != 0) {
                            GameLogic.setFrame(1, label);
                        } else {
                            boolean plain;
                            if (itemStyle != -6 && itemStyle != -5) {
                                plain = false;
                            } else {
                                plain = true;
                            }
                            if (!plain && item.flags[9] != 0) {
                                GameLogic.setFrame(0, label);
                            } else {
                                int frame;
                                if (itemStyle != -6 && itemStyle != -5) {
                                    frame = 2;
                                } else {
                                    frame = 0;
                                }
                                GameLogic.setFrame(frame, label);
                            }
                        }
                    } else {
                        GameLogic.setFrame(2, label);
                    }
                }
            }
        }
        switch (event) {
            case -127:
                {
                    // Activation fires only on nodes of kind 77 and only for key 1.
                    if (node.type != 77) {
                        result = false;
                        break;
                    }
                    boolean activated = false;
                    if (key == 1) {
                        GameLogic.activate(node);
                        activated = true;
                    }
                    result = activated;
                    break;
                }
            case -125:
                {
                    boolean handled = false;
                    if (key == 0) {
                        // The shortcut id is read from the target, but it is dispatched by the
                        // node.
                        handled = node.handleKey((byte) target.flags[10]);
                    }
                    result = handled;
                    break;
                }
            case -121:
            case -120:
            case -119:
                {
                    boolean handled;
                    // A non-zero counters[3] drops all three key events unhandled, including the
                    // scroll keys.
                    if (node.counters[3] != 0) {
                        handled = false;
                    } else {
                        boolean pressed;
                        if (event == -121) {
                            pressed = true;
                        } else {
                            pressed = false;
                        }
                        boolean consumed = false;
                        // Event -119 bypasses code entry and the node. Only the scroll keys below
                        // can act on it.
                        if (event != -119) {
                            Actor input = (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[1];
                            consumed = false;
                            // Code entry reacts only to key releases, event -120, so one keystroke
                            // is never counted twice.
                            if (!pressed) {
                                if (input.state != 0) {
                                    input.counters[0] = 0;
                                    boolean noMatch = true;
                                    // Code entry mode: keys 7 to 16 are digits 0 to 9. The first
                                    // code that matches completely runs and exits this block. The
                                    // buffer is cleared when no code still matches as a prefix, or
                                    // when a non-digit key is released.
                                    cheatInput: {
                                        // digit keys are collected and compared against the cheat codes
                                        if (key >= 7 && key <= 16) {
                                            int[] typed = (int[]) input.slots[2];
                                            int pos = input.counters[1];
                                            input.counters[1] = pos + 1;
                                            // The digit is appended before matching, so length
                                            // below includes the key just released.
                                            typed[pos] = key;
                                            Slot[] cheats = (Slot[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[10];
                                            // The table has a fixed 21 slots. Empty slots are
                                            // skipped.
                                            for (int i = 0; i < 21; i++) {
                                                Slot cheat = cheats[i];
                                                if (cheat != null) {
                                                    int[] entered = (int[]) input.slots[2];
                                                    int length = input.counters[1];
                                                    int[] code = cheat.code;
                                                    int prefixLength = cheat.prefixLength;
                                                    int argDigits = cheat.argDigits;
                                                    // Only the first min(length, prefixLength) digits
                                                    // are compared with the code. Argument digits are
                                                    // never compared, so any digits are accepted there.
                                                    int compared = prefixLength;
                                                    if (length < prefixLength) {
                                                        compared = length;
                                                    }
                                                    int k = 0;
                                                    // 0 = mismatch, 1 = matching so far, 2 = complete with arguments
                                                    int match;
                                                    while (true) {
                                                        if (k >= compared) {
                                                            // A complete match needs exactly prefixLength +
                                                            // argDigits digits. For example, prefix 4 and 2
                                                            // argument digits needs 6 typed digits.
                                                            if (length == prefixLength + argDigits) {
                                                                match = 2;
                                                            } else {
                                                                match = 1;
                                                            }
                                                            break;
                                                        }
                                                        if (entered[k] != code[k]) {
                                                            match = 0;
                                                            break;
                                                        }
                                                        k++;
                                                    }
                                                    if (match == 2) {
                                                        // A code that is already active is reapplied without
                                                        // parsing a new argument.
                                                        if (cheat.active) {
                                                            handleKey(cheat);
                                                        } else {
                                                            int[] digits = (int[]) input.slots[2];
                                                            int count = input.counters[1];
                                                            int digitCount = cheat.argDigits;
                                                            int value = 0;
                                                            // The last argDigits typed digits form a decimal
                                                            // number. For example, with 2 argument digits and
                                                            // the buffer ending in keys 9 and 12, the digits are
                                                            // 2 and 5, giving value 25.
                                                            for (int d = digitCount - 1; d >= 0; d--) {
                                                                int shifted = value * 10;
                                                                int digitKey = digits[count - 1 - d];
                                                                int digit;
                                                                if (digitKey >= 7 && digitKey <= 16) {
                                                                    digit = digitKey - 7;
                                                                } else {
                                                                    digit = -1;
                                                                }
                                                                value = shifted + digit;
                                                            }
                                                            switch (cheat.mode) {
                                                                case 0:
                                                                    {
                                                                        int param = cheat.id;
                                                                        Actor root = GameLogic.getRootNode();
                                                                        Actor settings = (Actor) ((Actor) root.slots[10]).slots[13];
                                                                        if (param == 9) {
                                                                            int level = value;
                                                                            // Levels 0 to 3 are accepted. setLevel runs only
                                                                            // when the level actually changes.
                                                                            if ((value == 0 || value == 1 || value == 2
                                                                                    || value == 3) && settings.counters[4] != level) {
                                                                                refreshProducts(level, settings);
                                                                            }
                                                                        } else if (param == 10) {
                                                                            int choice = value;
                                                                            if (value == 0 || value == 1 || value == 2) {
                                                                                settings.counters[0] = choice;
                                                                            }
                                                                        } else if (param == 11) {
                                                                            int choice = value;
                                                                            if (value == 0 || value == 1 || value == 2) {
                                                                                settings.counters[1] = choice;
                                                                            }
                                                                        } else if (param == 12) {
                                                                            // The value is clamped to 0..counters[5], then the
                                                                            // settings state is reprocessed.
                                                                            if (value < 0) {
                                                                                settings.counters[2] = 0;
                                                                            } else if (value > settings.counters[5]) {
                                                                                settings.counters[2] = settings.counters[5];
                                                                            } else {
                                                                                settings.counters[2] = value;
                                                                            }
                                                                            settings.processState();
                                                                        } else if (param == 13) {
                                                                            // Rotates the first counters[2] teams left by one.
                                                                            // For example, A, B, C with counters[2] = 3 becomes
                                                                            // B, C, A.
                                                                            int last = settings.counters[2] - 1;
                                                                            for (int t = 0; t < last; t++) {
                                                                                Segment swap = ((Segment[]) settings.slots[1])[t];
                                                                                ((Segment[]) settings.slots[1])[t] = ((Segment[]) settings.slots[1])[t + 1];
                                                                                ((Segment[]) settings.slots[1])[t + 1] = swap;
                                                                            }
                                                                        }
                                                                        // The notification is sent for every param, even
                                                                        // when the value was rejected above.
                                                                        runCommand(-53, (Context) ((Actor) root.slots[10]).slots[11]);
                                                                        break;
                                                                    }
                                                                case 1:
                                                                    cheat.active = true;
                                                                    GameLogic.updateIndicator(true, cheat);
                                                                    break;
                                                                case 2:
                                                                    // Applies only while the current player has all
                                                                    // stats.
                                                                    if (GameLogic.hasAllStats(getCurrentPlayer())) {
                                                                        Actor player = getCurrentPlayer();
                                                                        int param = cheat.id;
                                                                        Actor funds = (Actor) player.slots[3];
                                                                        int amount = value;
                                                                        switch (param) {
                                                                            case 0:
                                                                                GameLogic.addClamped(20000, funds);
                                                                                break;
                                                                            case 4:
                                                                            case 5:
                                                                                {
                                                                                    // The value is two digits: the slot index, then a
                                                                                    // step of 5. For example, 37 gives index 3 and delta
                                                                                    // 35, or -35 for param 4. Indexes 12 and above are
                                                                                    // ignored.
                                                                                    int index = amount / 10;
                                                                                    int delta = amount % 10 * 5;
                                                                                    if (param == 4) {
                                                                                        delta = -delta;
                                                                                    }
                                                                                    if (index < 12) {
                                                                                        GameLogic.addAt((byte) index, GameLogic.getSlot((byte) index, getLayer(getCurrentPlayer())) + delta,
                                                                                                GameLogic.getCurrentState());
                                                                                    }
                                                                                    break;
                                                                                }
                                                                            default:
                                                                                break;
                                                                        }
                                                                    }
                                                                    break;
                                                                case 3:
                                                                    // The stored row selects which grid row the
                                                                    // placement mode of type 6 uses later.
                                                                    cheat.active = true;
                                                                    cheat.row = value;
                                                                    break;
                                                                case 4:
                                                                    ((Actor) GameLogic.getRootNode().slots[6]).counters[1] = value << 16 >> 0;
                                                                    break;
                                                                case 5:
                                                                    {
                                                                        Actor root = GameLogic.getRootNode();
                                                                        // Only table entries 0 to 4 are used. Larger values
                                                                        // do nothing and send no event.
                                                                        if (value < 5) {
                                                                            scrollBy(((short[]) ((Actor) ((Actor) root.slots[10]).slots[8]).slots[0])[value]);
                                                                            runCommand(-52, (Context) ((Actor) root.slots[10]).slots[11]);
                                                                        }
                                                                        break;
                                                                    }
                                                                case 6:
                                                                    {
                                                                        byte mode = 0;
                                                                        // Values of 3 or more fall back to mode 0.
                                                                        if (value < 3) {
                                                                            mode = (byte) value;
                                                                        }
                                                                        switch (mode) {
                                                                            case 0:
                                                                            case 1:
                                                                                {
                                                                                    boolean roads;
                                                                                    if (mode == 1) {
                                                                                        roads = true;
                                                                                    } else {
                                                                                        roads = false;
                                                                                    }
                                                                                    int failures = 0;
                                                                                    // Each pass scans x 33..107 and y 19..83 and places
                                                                                    // the first building that fits. The loop stops after
                                                                                    // three passes in a row place nothing.
                                                                                    // incrementFrame runs after every pass, whether or
                                                                                    // not it placed anything.
                                                                                    while (failures < 3) {
                                                                                        Actor terrain = (Actor) getCurrentPlayer().slots[4];
                                                                                        Actor state = GameLogic.getCurrentState();
                                                                                        Actor parentNode = GameLogic.getParentNode(getCurrentPlayer());
                                                                                        int level = getLevelIndex(getLayer(getCurrentPlayer()));
                                                                                        boolean placed = false;
                                                                                        search:
                                                                                        for (int x = 33; x < 108; x++) {
                                                                                            for (int y = 19; y < 84; y++) {
                                                                                                // The building comes from the stored row and the
                                                                                                // current map's level index.
                                                                                                byte building = cheat.grid[cheat.row][level];
                                                                                                if (areAllTilesBuildable(x, y, GameLogic.getSize(building, parentNode), terrain)
                                                                                                        && GameLogic.getScrollOffset(GameLogic.getOwnerTarget()) > 0) {
                                                                                                    placeItem(building, x, y, true, state);
                                                                                                    GameLogic.incrementFrame(roads, cheat);
                                                                                                    placed = true;
                                                                                                    break search;
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                        if (placed) {
                                                                                            failures = 0;
                                                                                        } else {
                                                                                            failures++;
                                                                                            GameLogic.incrementFrame(roads, cheat);
                                                                                        }
                                                                                    }
                                                                                    break;
                                                                                }
                                                                            case 2:
                                                                                {
                                                                                    Actor state = GameLogic.getCurrentState();
                                                                                    for (int x = 33; x < 108; x++) {
                                                                                        for (int y = 19; y < 84; y++) {
                                                                                            Cell2 cell = findHit(x, y, getLayer(getCurrentPlayer()));
                                                                                            // Applies to every present, unflagged, empty cell in
                                                                                            // the same rectangle as placement mode.
                                                                                            if (cell != null && GameLogic.isNotFlagged(cell) && isEmptyArea(cell)) {
                                                                                                GameLogic.placeTile(x, y, false, state);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                    break;
                                                                                }
                                                                            default:
                                                                                break;
                                                                        }
                                                                        break;
                                                                    }
                                                                default:
                                                                    cheat.active = true;
                                                                    break;
                                                            }
                                                        }
                                                        // After a complete match the buffer is cleared and
                                                        // the remaining codes are skipped, so one entry
                                                        // never triggers two codes.
                                                        resetInput(input);
                                                        break cheatInput;
                                                    }
                                                    if (match == 1) {
                                                        noMatch = false;
                                                    }
                                                }
                                            }
                                        }
                                        // Also true when the released key was not a digit, because
                                        // no code was checked.
                                        if (noMatch) {
                                            resetInput(input);
                                        }
                                    }
                                    // In code entry mode every release is consumed, so the node
                                    // never receives handleKeyRepeat.
                                    consumed = true;
                                } else if ((int[]) input.slots[1] != null) {
                                    int[] sequence = (int[]) input.slots[1];
                                    int pos = input.counters[1];
                                    input.counters[1] = pos + 1;
                                    if (key == sequence[pos]) {
                                        input.counters[0] = 0;
                                        registerItem((Actor) input.slots[0]);
                                        // Once counters[2] keys have matched, input switches to
                                        // code entry mode and the value read from slot 7 is
                                        // stored.
                                        if (input.counters[1] == input.counters[2]) {
                                            int unlocked = GameLogic.getValue(0, (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[7]);
                                            input.counters[3] = unlocked;
                                            input.state = 1;
                                            input.counters[1] = 0;
                                            input.counters[0] = 0;
                                            input.counters[1] = 0;
                                        }
                                    } else {
                                        input.counters[1] = 0;
                                        onWrongKey((Actor) input.slots[0]);
                                    }
                                } else {
                                    input.counters[1] = 0;
                                    onWrongKey((Actor) input.slots[0]);
                                }
                            }
                        }
                        // Only keys not taken by code entry reach the node. -121 goes to
                        // handleKeyPress, -120 to handleKeyRepeat.
                        if (!consumed) {
                            if (pressed) {
                                consumed = node.handleKeyPress(key);
                            } else if (event == -119) {
                                consumed = false;
                            } else {
                                consumed = node.handleKeyRepeat(key);
                            }
                        }
                        if (!consumed) {
                            for (int i = 0; i < node.counters[0] && !consumed; i++) {
                                consumed = false;
                            }
                            // Keys 6 and 5 scroll with slots 5 and 6 when the node does not
                            // consume them. Press clears the scroller flag; -120 and -119 set it.
                            // They always count as handled.
                            if (key == 6) {
                                Actor scroller = (Actor) node.slots[5];
                                boolean forward;
                                if (!pressed) {
                                    forward = true;
                                } else {
                                    forward = false;
                                }
                                setFlag(forward, scroller);
                                handled = true;
                            } else if (key == 5) {
                                Actor scroller = (Actor) node.slots[6];
                                boolean forward;
                                if (!pressed) {
                                    forward = true;
                                } else {
                                    forward = false;
                                }
                                setFlag(forward, scroller);
                                handled = true;
                            } else {
                                handled = consumed;
                            }
                        } else {
                            handled = consumed;
                        }
                    }
                    result = handled;
                    break;
                }
            default:
                break;
        }
        return result;
    }
}
