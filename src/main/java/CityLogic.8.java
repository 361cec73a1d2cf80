import javax.microedition.lcdui.Image;

public final class CityLogic
{
    public static Actor cursor;
    public static int[] tileIds;
    public static int[] tileFlags;
    public static simcitymetropolis mainGame;
    public static simcitymetropolis game;
    public static MainCanvas renderer;
    public static short fallbackId;
    public static Image backImage;
    public static Actor currentCity;
    public static int counter;
    public static boolean enabled;
    public static short[] shortBuffer;

    static {
        CityLogic.enabled = true;
    }

    /**
     * Updates one view each turn according to actor.type; unlisted types only call updateView.
     */
    public static void processTurn(final Actor actor) {
        switch (actor.type) {
            case 169: {
                final Unit selectedUnit = getSelectedUnit();
                final byte facing = (byte)((Actor)actor.slots[19]).counters[2];
                setFacing(facing, getCurrentPlayer());
                // The metric is negated before it is turned into a signed number.
                GameLogic.setData(GameLogic.makeSignedNumber(-GameLogic.getMetric(selectedUnit)), (Actor)actor.slots[21]);
                Segment label;
                // Facings 2 and above use the fixed entry 11 from slots[7]; lower facings use the
                // unit's code plus one from slots[17].
                if (facing >= 2) {
                    label = (Segment)GameLogic.getObject(11, (Actor)((Actor)actor.slots[7]).slots[0]);
                }
                else {
                    label = (Segment)GameLogic.getObject(GameLogic.getUnitCode(selectedUnit) + 1, (Actor)((Actor)actor.slots[17]).slots[0]);
                }
                final Actor valueView = (Actor)actor.slots[22];
                GameLogic.setData(new Segment(label, 3), valueView);
                setSize(getWidth((Actor)actor.slots[18]), getHeight(valueView), valueView);
                final Actor container = (Actor)actor.slots[14];
                arrangeCells(valueView.getParent(), (Actor)actor.slots[18], container);
                arrangeChildren((Actor)actor.slots[18]);
                GameLogic.setChildVisible(isOverCapacity((Actor)actor.slots[18]), (Actor)actor.slots[13]);
                final Actor hintView = (Actor)actor.slots[20];
                boolean enabled = true;
                // The hint is disabled when the child at the current facing has flags[10] set.
                if ((byte)getChildAt(((Actor)actor.slots[19]).counters[2], (Actor)actor.slots[19]).flags[10] != 0) {
                    enabled = false;
                }
                setCityFlag(enabled, hintView);
                invalidate((Actor)actor.slots[13]);
                break;
            }
            case 11: {
                final Actor toggle = (Actor)actor.slots[6];
                boolean canSelect = true;
                // The toggle is disabled for a free slot.
                if (GameLogic.isSlotFree(actor.counters[7], actor)) {
                    canSelect = false;
                }
                toggle.setEnabled(canSelect);
                GameLogic.setData(((Segment[])actor.slots[13])[actor.counters[7]], (Actor)actor.slots[19]);
                final int counter = actor.counters[7];
                final Actor linkedSlots = getLinkedC5(getCurrentPlayer());
                int iconIndex = linkedSlots.counters[0];
                // a taken slot shows the next icon, wrapping from 4 back to 2
                if (((boolean[])linkedSlots.slots[1])[computeTileIndex(counter, linkedSlots)] && (iconIndex = iconIndex + 1) == 4) {
                    iconIndex = 2;
                }
                GameLogic.setData(((Segment[])actor.slots[14])[iconIndex], (Actor)actor.slots[20]);
                final int value = ((int[])((Actor)((Actor)GameLogic.getRootNode().slots[10]).slots[16]).slots[0])[actor.counters[7]];
                final Actor amountView = (Actor)actor.slots[21];
                Segment data;
                // A stored -1 is shown as 0.
                if (value != -1) {
                    data = new Segment(value, 3);
                }
                else {
                    data = new Segment(0, 3);
                }
                GameLogic.setData(data, amountView);
                final int selected = actor.counters[7];
                final int statusCode = GameLogic.getStatusCode(getCurrentPlayer());
                // Index 2 is kept when the selected slot is free; for a taken slot, 1 is chosen
                // only when statusCode is below 9, its neighbour is the selected slot and its
                // linked slot is not yet taken, otherwise 0.
                int actionIndex = 2;
                if (!GameLogic.isSlotFree(selected, actor)) {
                    // statusCode >= 9 is tested first, so the linked-slot lookup further on is
                    // only reached with a statusCode below 9.
                    if (statusCode >= 9 || findNeighbor(statusCode, actor) != selected || ((boolean[])getLinkedC5(getCurrentPlayer()).slots[1])[statusCode]) {
                        actionIndex = 0;
                    }
                    else {
                        actionIndex = 1;
                    }
                }
                GameLogic.setData(((Segment[])actor.slots[15])[actionIndex], (Actor)actor.slots[22]);
                final Actor list = (Actor)actor.slots[27];
                // The list height is the right edge of its last child plus one; an empty list
                // passes index -1 here.
                setSize(getWidth((Actor)actor.slots[27]), (short)(getEndY(getAncestor(countChildren((Actor)actor.slots[27]) - 1, (Actor)actor.slots[27])) + 1), list);
                final Actor cellContainer = (Actor)actor.slots[10];
                arrangeCells(((Actor)actor.slots[27]).getParent(), (Actor)actor.slots[17], cellContainer);
                arrangeChildren((Actor)actor.slots[17]);
                final Actor statusView = (Actor)actor.slots[18];
                GameLogic.setChildVisible(isOverCapacity((Actor)actor.slots[17]), statusView);
                break;
            }
            case 10: {
                final Actor currentNode = GameLogic.getCurrentTarget();
                final Actor statsNode = GameLogic.getCurrentTarget();
                final int sumStats = GameLogic.getCost(statsNode);
                final Segment segment = new Segment(3);
                int textIndex = 2;
                final boolean hasEnoughSpace = GameLogic.hasEnoughSpace(GameLogic.getCurrentTarget());
                // textIndex stays 2 for unlisted keys, and for 9, 12 and 16 without enough space;
                // key 15 without space shares index 6 with key 11.
                switch (GameLogic.mapEventToKey(getInfoRef(getLinkedC(getCurrentPlayer())))) {
                    case 14: {
                        textIndex = 1;
                        break;
                    }
                    case 10: {
                        textIndex = 0;
                        break;
                    }
                    case 9:
                    case 12:
                    case 16: {
                        if (hasEnoughSpace) {
                            textIndex = 3;
                            break;
                        }
                        break;
                    }
                    case 13: {
                        textIndex = 5;
                        break;
                    }
                    case 11: {
                        textIndex = 6;
                        break;
                    }
                    case 15: {
                        if (hasEnoughSpace) {
                            textIndex = 4;
                            break;
                        }
                        textIndex = 6;
                        break;
                    }
                }
                copyChain(((Segment[])actor.slots[23])[textIndex], segment);
                // Indexes 6 and 2 fall through into case 0 with no break, so they insert the city
                // counter plus one and then the stats sum; 3, 4 and 5 insert nothing.
                switch (textIndex) {
                    case 1: {
                        insertBytes(segment, (short)37, GameLogic.getStat(8, statsNode));
                        break;
                    }
                    case 6:
                    case 2: {
                        insertBytes(segment, (short)37, getLinkedC(getCurrentPlayer()).counters[2] + 1);
                    }
                    case 0: {
                        insertBytes(segment, (short)37, sumStats);
                        break;
                    }
                }
                GameLogic.setData(new Segment(segment, 3), (Actor)actor.slots[13]);
                // All twelve rows are hidden first, so only the rows placed below are shown this
                // turn.
                for (int i = 0; i < 12; ++i) {
                    setCityFlag(false, ((Actor[])actor.slots[32])[i]);
                }
                int placed = 0;
                byte firstGroup = 5;
                // Groups are placed in the order 5 to 9, then 0, 1, 2 and 4, with group 3 always
                // last; each call returns the running count, so row order follows this order.
                while (firstGroup <= 9) {
                    placed = GameLogic.addIfFlagged(firstGroup, placed, actor);
                    ++firstGroup;
                }
                byte secondGroup = 0;
                while (secondGroup <= 4) {
                    if (secondGroup != 3) {
                        placed = GameLogic.addIfFlagged(secondGroup, placed, actor);
                    }
                    ++secondGroup;
                }
                final int placedTotal = GameLogic.addIfFlagged((byte)3, placed, actor);
                int rows = placedTotal;
                if (notMinus127(currentNode)) {
                    final int typeCode = GameLogic.readHeader(currentNode);
                    final int effectiveRange = getEffectiveRange(currentNode);
                    final byte typeId = (byte)typeCode;
                    final Actor requirementNode = GameLogic.getCurrentTarget();
                    // Status rows are taken from slots[32] eight places after the placed count,
                    // while the text row comes from slots[27] at the count itself; with 2 placed,
                    // row 10 and text 2 are used.
                    final int rowIndex = placedTotal + 8;
                    setCityFlag(true, ((Actor[])actor.slots[32])[rowIndex]);
                    final boolean required = GameLogic.checkRequirement((byte)11, requirementNode);
                    int statusIcon;
                    // A stopped node shows 1 when required and 2 otherwise; a running node shows 1
                    // when required, else 4 below the limit, 3 when a neighbour, else 0.
                    if (isStopped(requirementNode)) {
                        statusIcon = 2;
                        if (required) {
                            statusIcon = 1;
                        }
                    }
                    else {
                        statusIcon = 1;
                        if (!required) {
                            final Actor firstCity = getRoot(getCurrentPlayer());
                            if (GameLogic.isBelowLimit((byte)11, firstCity)) {
                                statusIcon = 4;
                            }
                            else if (isNeighborOf((byte)11, firstCity)) {
                                statusIcon = 3;
                            }
                            else {
                                statusIcon = 0;
                            }
                        }
                    }
                    GameLogic.setFrame(statusIcon, ((Actor[])actor.slots[19])[rowIndex]);
                    final Segment typeName = GameLogic.getLabel((Actor)actor.slots[24], typeId);
                    final Segment line = new Segment(3);
                    // The line reads: slots[21] text, the effective range, slots[20] text, then
                    // the type name.
                    copyChain((Segment)actor.slots[21], line);
                    copyChain(new Segment(effectiveRange, 3), line);
                    copyChain((Segment)actor.slots[20], line);
                    copyChain(typeName, line);
                    final Actor textView = ((Actor[])actor.slots[27])[placedTotal];
                    GameLogic.setData(line, textView);
                    final Actor arrowView = (Actor)actor.slots[26];
                    final Actor parent = textView.getParent();
                    updateLayout(textView);
                    // centre the text when it fits, otherwise let it scroll
                    if (getWidth(textView) <= getWidth(parent)) {
                        // Example: a parent 207 wide and text 150 wide put the text at x = 28,
                        // with the integer division dropping the half pixel. The arrow is attached
                        // only when the text overflows.
                        setPosition((short)((getWidth(parent) - getWidth(textView)) / 2), (short)0, textView);
                        setParent(null, arrowView);
                    }
                    else {
                        setParent(parent, arrowView);
                    }
                    // The extra line adds one row to the height computed below.
                    rows = placedTotal + 1;
                }
                // One more row is added when the node reports ready, before the list height is
                // set.
                if (GameLogic.isFlagReady(currentNode)) {
                    GameLogic.updateStatRow(rows, (byte)10, actor);
                    ++rows;
                }
                // each row is 57 pixels high
                setSize((short)207, (short)(rows * 57), (Actor)actor.slots[29]);
                arrangeCells((Actor)actor.slots[30], (Actor)actor.slots[25], (Actor)actor.slots[14]);
                arrangeChildren((Actor)actor.slots[25]);
                GameLogic.setChildVisible(isOverCapacity((Actor)actor.slots[25]), (Actor)actor.slots[13]);
                break;
            }
            case 0: {
                // -1 means no city; an id is read only when the linked city's info is of kind 4.
                byte currentCityId = -1;
                if (getInfoRef(getLinkedC(getCurrentPlayer())).level == 4) {
                    currentCityId = (byte)((Actor)getLinkedC(getCurrentPlayer()).slots[0]).state;
                }
                if (currentCityId != -1) {
                    final short listX = GameLogic.getLeft((Actor)actor.slots[18]);
                    final short listY = GameLogic.getTop((Actor)actor.slots[18]);
                    final short listWidth = getWidth((Actor)actor.slots[18]);
                    final short left = (short)((getWidth((Actor)actor.slots[27]) - getWidth((Actor)actor.slots[26])) / 2);
                    // Used as a divisor below, so a zero row height makes the integer division
                    // throw ArithmeticException.
                    final short rowHeight = GameLogic.getPathRegister((Actor)actor.slots[20]);
                    // The list moves down below the header view in slots[26], with a 4-pixel gap.
                    final short newY = (short)(listY + getHeight((Actor)actor.slots[26]) + 4);
                    final int shift = newY - listY;
                    setPosition(listX, newY, (Actor)actor.slots[18]);
                    // list height rounded down to whole rows
                    final short listHeight = (short)((162 - shift) / rowHeight * rowHeight);
                    setSize(listWidth, listHeight, (Actor)actor.slots[18]);
                    setSize(listWidth, listHeight, ((Actor)actor.slots[20]).getParent());
                    setParent((Actor)actor.slots[27], (Actor)actor.slots[26]);
                    // The header takes the list's old y, centred horizontally in slots[27].
                    setPosition(left, listY, (Actor)actor.slots[26]);
                    // A new Actor replaces slots[24] on every turn in which a city is shown.
                    actor.slots[24] = new Actor((Actor)actor.slots[26], (Palette)actor.slots[23], 76);
                    ((Actor)actor.slots[24]).processState();
                    final Actor iconView = (Actor)actor.slots[25];
                    int iconIndex;
                    // Ids 10 and 11 map to icons 13 and 14; every other id is used as the icon
                    // index directly.
                    if (currentCityId == 10) {
                        iconIndex = 13;
                    }
                    else if (currentCityId == 11) {
                        iconIndex = 14;
                    }
                    else {
                        iconIndex = currentCityId - 0;
                    }
                    GameLogic.setFrame(iconIndex, iconView);
                    setCityFlag(true, (Actor)actor.slots[26]);
                }
                else {
                    setCityFlag(false, (Actor)actor.slots[26]);
                }
                // Runs whether or not a city is shown, so the list is rearranged in both cases.
                arrangeChildren((Actor)actor.slots[18]);
                updateView(actor);
                break;
            }
            default: {
                updateView(actor);
                break;
            }
        }
    }

    /**
     * Checks recursively whether an actor and the actors linked in its slots are ready. Most types
     * treat a null link as not powered; types 56 and 149 treat the optional links as satisfied.
     */
    public static boolean isPowered(final Actor actor) {
        switch (actor.type) {
            case 108:
            case 137: {
                return isLoaded(actor);
            }
            case 18: {
                return GameLogic.hasPlayer(actor) && isPowered((Actor)actor.slots[8]) && isPowered((Actor)actor.slots[6]) && isPowered((Actor)actor.slots[10]);
            }
            case 6: {
                return isLoaded(actor) && (Actor)actor.slots[16] != null && isPowered((Actor)actor.slots[16]) && isPowered((Actor)actor.slots[10]) && ((Actor)actor.slots[8]).isReady() && GameLogic.hasAllStats((Actor)actor.slots[9]);
            }
            case 5: {
                return (Actor)actor.slots[6] != null && isPowered((Actor)actor.slots[6]) && (Actor)actor.slots[5] != null && isPowered((Actor)actor.slots[5]);
            }
            case 4: {
                return (Actor)actor.slots[5] != null && isPowered((Actor)actor.slots[5]);
            }
            case 88: {
                return GameLogic.hasPlayer(actor) && isPowered((Actor)actor.slots[13]);
            }
            case 103: {
                return isLoaded(actor) && (Actor)actor.slots[12] != null && isPowered((Actor)actor.slots[12]) && isPowered((Actor)actor.slots[13]);
            }
            case 27: {
                return isLoaded(actor);
            }
            case 32: {
                return (Actor)actor.slots[3] != null && isPowered((Actor)actor.slots[3]);
            }
            case 47: {
                // Null entries among the first six children are skipped; any non-null child that
                // is not powered fails the whole check.
                for (int i = 0; i < 6; ++i) {
                    final Actor child = ((Actor[])actor.slots[4])[i];
                    if (child != null && !isPowered(child)) {
                        return false;
                    }
                }
                return (Actor)actor.slots[3] != null && isPowered((Actor)actor.slots[3]);
            }
            case 46: {
                return (Actor)actor.slots[8] != null && isPowered((Actor)actor.slots[8]);
            }
            case 45: {
                // A non-zero first value is enough on its own; slots[1] is checked only when it is
                // zero.
                final short first = ((short[])actor.slots[4])[0];
                boolean b = false;
                if (first != 0) {
                    b = true;
                }
                return b || ((Actor)actor.slots[1] != null && isPowered((Actor)actor.slots[1]));
            }
            case 39:
            case 139:
            case 162: {
                return true;
            }
            case 62: {
                return (Actor)actor.slots[0] != null && isPowered((Actor)actor.slots[0]);
            }
            case 56: {
                return (Actor)actor.slots[2] == null || isPowered((Actor)actor.slots[2]);
            }
            case 151:
            case 157: {
                return (Actor)actor.slots[2] != null && isPowered((Actor)actor.slots[2]);
            }
            case 50: {
                return GameLogic.hasPlayer(actor);
            }
            case 73: {
                return (Actor)actor.slots[1] != null && isPowered((Actor)actor.slots[1]);
            }
            case 55: {
                return (Actor)actor.slots[0] != null && isPowered((Actor)actor.slots[0]);
            }
            case 170: {
                return (Actor)actor.slots[0] != null && isPowered((Actor)actor.slots[0]);
            }
            case 10: {
                return GameLogic.allChildrenReady(actor) && (Actor)actor.slots[24] != null && isPowered((Actor)actor.slots[24]);
            }
            case 67: {
                return (Actor)actor.slots[10] != null && isPowered((Actor)actor.slots[10]);
            }
            case 81: {
                return (Actor)actor.slots[5] != null && isPowered((Actor)actor.slots[5]);
            }
            case 97: {
                for (int j = 0; j < 6; ++j) {
                    final Actor child = ((Actor[])actor.slots[24])[j];
                    if (child != null && !isPowered(child)) {
                        return false;
                    }
                }
                return GameLogic.allChildrenReady(actor) && (Actor)actor.slots[23] != null && isPowered((Actor)actor.slots[23]) && (Actor)actor.slots[22] != null && isPowered((Actor)actor.slots[22]);
            }
            case 169: {
                return GameLogic.allChildrenReady(actor) && (Actor)actor.slots[17] != null && isPowered((Actor)actor.slots[17]);
            }
            // Also requires the current player's slots[5] to be set.
            case 11: {
                return isReady(actor) && (Actor)getCurrentPlayer().slots[5] != null;
            }
            case 149: {
                return ((Actor)actor.slots[1] == null || isPowered((Actor)actor.slots[1])) && ((Actor)actor.slots[0] == null || isPowered((Actor)actor.slots[0])) && (Actor)actor.slots[5] != null && isPowered((Actor)actor.slots[5]) && ((Actor)actor.slots[3] == null || isPowered((Actor)actor.slots[3])) && ((Actor)actor.slots[4] == null || isPowered((Actor)actor.slots[4]));
            }
            case 7: {
                // Only flagOne read as a byte and equal to 6 counts as powered.
                return (byte)actor.flagOne == 6;
            }
            case 155: {
                // Takes its result from the first city of this actor.
                return isPowered(getRoot(actor));
            }
            case 124: {
                return (Actor)actor.slots[2] != null && isPowered((Actor)actor.slots[2]);
            }
            case 74:
            case 90:
            case 95: {
                return GameLogic.allChildrenReady(actor);
            }
            case 143: {
                return isLoaded(actor);
            }
            case 63: {
                return isReady(actor) && (Actor)actor.slots[10] != null && isPowered((Actor)actor.slots[10]);
            }
            case 133: {
                return isLoaded(actor);
            }
            case 179: {
                return GameLogic.allChildrenReady(actor);
            }
            case 101: {
                return GameLogic.allChildrenReady(actor);
            }
            case 121: {
                return GameLogic.allChildrenReady(actor);
            }
            case 15: {
                return GameLogic.allChildrenReady(actor);
            }
            case 23: {
                return GameLogic.allChildrenReady(actor);
            }
            case 134: {
                return GameLogic.allChildrenReady(actor);
            }
            case 75: {
                return isLoaded(actor);
            }
            case 181: {
                return canProceed((Group)actor.slots[1]) && canProceed((Group)actor.slots[2]);
            }
            case 111: {
                // Either of the two linked actors is enough.
                return isPowered((Actor)actor.slots[0]) || isPowered((Actor)actor.slots[1]);
            }
            case 0: {
                return GameLogic.allChildrenReady(actor);
            }
            default: {
                return isReady(actor);
            }
        }
    }

}
