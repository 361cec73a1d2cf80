/**
 * Two static routines dispatch on a widget's numeric kind and read its children from the untyped
 * slots array by fixed index, casting each one, so every kind depends on its slots holding the
 * expected types at those positions. transform rebuilds one screen's content for kinds 110, 143,
 * 163 and 38 by loading text into slot widgets, sizing and placing them, and arranging the
 * container, and it passes every other kind to WidgetOps.update. isResolved reports readiness by
 * recursing through child widgets, with per-kind rules about which children are required and which
 * may be absent.
 */
public final class BoardSetup {

    /**
     * Every case ends in return, so none falls through. Kinds 110, 143 and 163 finish by arranging
     * their container and passing the exceedsLimit result to setFlagRecursive on a paired widget,
     * while kind 38 and the default finish with WidgetOps.update.
     */
    public static void transform(Widget actor) {
        Frame row;
        switch (actor.kind) {
            case 110:
                Widget picker = (Widget) actor.slots[6];
                // The picker receives true exactly when column counters[7] is not locked.
                picker.refresh(!WidgetOps.isLocked(actor.counters[7], actor));
                loadData(((Text[]) actor.slots[13])[actor.counters[7]], (Widget) actor.slots[19]);
                int column = actor.counters[7];
                Widget source = getTargetSlot(WidgetOps.current());
                int tileMode = source.counters[0];
                // When the flag at this column's slot is set, the mode steps up once and 4 wraps
                // to 2, so 1 becomes 2, 2 becomes 3 and 3 becomes 2. An unflagged mode indexes
                // slots[14] unchanged.
                if (((boolean[]) source.slots[1])[WidgetOps.slotFor(column, source)]) {
                    tileMode++;
                    if (tileMode == 4) {
                        tileMode = 2;
                    }
                }
                loadData(((Text[]) actor.slots[14])[tileMode], (Widget) actor.slots[20]);
                // The stamp comes from an int array three slot levels below the root sprite,
                // indexed by the same column, and a value of -1 is shown as 0.
                int stamp = ((int[]) ((Widget) ((Widget) getRootSprite().slots[10]).slots[16]).slots[0])[actor.counters[7]];
                loadData(stamp != -1 ? new Text(stamp, 1) : new Text(0, 1), (Widget) actor.slots[21]);
                int selected = WidgetOps.selectedIndex(WidgetOps.current());
                // freq picks a slots[15] text. It is 2 for a locked column, otherwise 1 only when
                // the selected index is below 9, lies in this column and is unflagged, and 0
                // otherwise. For example, selected 4 in column counters[7] and unflagged gives 1.
                int freq = 2;
                if (!WidgetOps.isLocked(actor.counters[7], actor)) {
                    freq = (selected < 9 && WidgetOps.columnOf(selected, actor) == actor.counters[7] && !((boolean[]) getTargetSlot(WidgetOps.current()).slots[1])[selected]) ? 1 : 0;
                }
                loadData(((Text[]) actor.slots[15])[freq], (Widget) actor.slots[22]);
                // The slot 27 chain keeps its extent and takes a height one past the bottom of its
                // last node, so the widget placed after it starts below every node.
                setPosition(getExtentTwo((Widget) actor.slots[27]), (short) (WidgetOps.getBottom(getNodeAt(countChain((Widget) actor.slots[27]) - 1, (Widget) actor.slots[27])) + 1), (Widget) actor.slots[27]);
                WidgetOps.place(((Widget) actor.slots[27]).next(), (Widget) actor.slots[17], (Widget) actor.slots[10]);
                arrange((Widget) actor.slots[17]);
                setFlagRecursive(exceedsLimit((Widget) actor.slots[17]), (Widget) actor.slots[18]);
                return;
            case 143:
                row = getCurrentFrame();
                // The page comes from slots[19] counters[2], narrowed to a byte, and is made
                // current before any text for it is built.
                byte page = (byte) ((Widget) actor.slots[19]).counters[2];
                WidgetOps.selectPage(page, WidgetOps.current());
                loadData(formatNumber(-WidgetOps.offsetOf(row)), (Widget) actor.slots[21]);
                // Pages below 2 use entry indexOf(row)+1 from slots[17]'s table, and pages 2 and
                // above use fixed entry 11 from slots[7]'s table.
                Text label = page < 2 ? (Text) lookupObject(WidgetOps.indexOf(row) + 1, (Widget) ((Widget) actor.slots[17]).slots[0]) : (Text) lookupObject(11, (Widget) ((Widget) actor.slots[7]).slots[0]);
                Widget ssTime = (Widget) actor.slots[22];
                loadData(new Text(label, 1), ssTime);
                // ssTime takes slots[18]'s extent but keeps its own height, and the next widget is
                // then placed after it.
                setPosition(getExtentTwo((Widget) actor.slots[18]), WidgetOps.getHeight(ssTime), ssTime);
                WidgetOps.place(ssTime.next(), (Widget) actor.slots[18], (Widget) actor.slots[14]);
                arrange((Widget) actor.slots[18]);
                setFlagRecursive(exceedsLimit((Widget) actor.slots[18]), (Widget) actor.slots[13]);
                // slots[20] is shown only when flags[10] of the current page's entry, read as a
                // byte, is 0.
                WidgetOps.setVisible(((byte) WidgetOps.entryAt(((Widget) actor.slots[19]).counters[2], (Widget) actor.slots[19]).flags[10]) == 0, (Widget) actor.slots[20]);
                WidgetOps.invalidate((Widget) actor.slots[13]);
                return;
            case 163:
                Widget firstFocus = getFirstFocus();
                Widget firstFocus2 = getFirstFocus();
                // maxScale feeds the numbers appended for layouts 0, 2 and 6.
                int maxScale = totalCount(firstFocus2);
                Text buf = new Text(1);
                boolean alternate = WidgetOps.isAlternate(getFirstFocus());
                int layout = 2;
                // The layout stays 2 for unlisted types. Types 9, 12 and 16 give 3 when alternate,
                // type 15 gives 4 when alternate and 6 otherwise, and types 10, 14, 13 and 11 map
                // to 0, 1, 5 and 6.
                switch (WidgetOps.typeOf(getTileSlot(getFollowerSlot(WidgetOps.current())))) {
                    case 9:
                    case 12:
                    case 16:
                        layout = alternate ? 3 : 2;
                        break;
                    case 10:
                        layout = 0;
                        break;
                    case 11:
                        layout = 6;
                        break;
                    case 13:
                        layout = 5;
                        break;
                    case 14:
                        layout = 1;
                        break;
                    case 15:
                        layout = alternate ? 4 : 6;
                        break;
                }
                WidgetOps.append(((Text[]) actor.slots[23])[layout], buf);
                // Layouts 3, 4 and 5 keep the template text alone. Layouts 2 and 6 append the
                // one-based follower position and then the total, so counters[2]=0 with total 5
                // appends 1 and then 5.
                switch (layout) {
                    case 0:
                        appendOpcode(buf, (byte) 37, maxScale);
                        break;
                    case 1:
                        appendOpcode(buf, (byte) 37, WidgetOps.valueAt(8, firstFocus2));
                        break;
                    case 2:
                    case 6:
                        appendOpcode(buf, (byte) 37, getFollowerSlot(WidgetOps.current()).counters[2] + 1);
                        appendOpcode(buf, (byte) 37, maxScale);
                        break;
                }
                WidgetOps.setText(new Text(buf, 1), (Widget) actor.slots[13]);
                // All twelve slots[32] widgets are hidden first, so only the rows written below
                // end up visible.
                for (int idx = 0; idx < 12; idx++) {
                    WidgetOps.setVisible(false, ((Widget[]) actor.slots[32])[idx]);
                }
                // rows 5..9 first, then 0..4 with row 3 placed last
                int rows = 0;
                // writeIfMatch receives and returns the running row count, so each matching op
                // takes the next free row.
                for (int op = 5; op <= 9; op++) {
                    rows = writeIfMatch((byte) op, rows, actor);
                }
                for (int op2 = 0; op2 <= 4; op2++) {
                    if (op2 != 3) {
                        rows = writeIfMatch((byte) op2, rows, actor);
                    }
                }
                // firstFree is the count after all ten ops, and it becomes the index of the
                // optional extra row.
                int firstFree = writeIfMatch((byte) 3, rows, actor);
                int nextRow = firstFree;
                int extraRow = firstFree;
                if (WidgetOps.isAvailable(firstFocus)) {
                    int index = WidgetOps.ordinal(firstFocus);
                    int limit = getLimit(firstFocus);
                    byte slotId = (byte) index;
                    Widget focus = getFirstFocus();
                    // The extra row's widgets sit eight entries further into slots[32] and
                    // slots[19], while its text goes into slots[27] at the unshifted index.
                    WidgetOps.setVisible(true, ((Widget[]) actor.slots[32])[extraRow + 8]);
                    boolean canAccept = WidgetOps.hasState((byte) 11, focus);
                    int frameIndex;
                    // A boolean-flag focus gets frame 1 with state 11 and 2 without it. Any other
                    // focus gets 1 with state 11, then 4 when isFirstBelowSecond holds, 3 when the
                    // target matches state 11, and 0 otherwise.
                    if (isBoolFlag(focus)) {
                        frameIndex = canAccept ? 1 : 2;
                    } else {
                        frameIndex = 1;
                        if (!canAccept) {
                            Widget follower = WidgetOps.target(WidgetOps.current());
                            if (!isFirstBelowSecond((byte) 11, follower)) {
                                frameIndex = WidgetOps.matchesState((byte) 11, follower) ? 3 : 0;
                            } else {
                                frameIndex = 4;
                            }
                        }
                    }
                    WidgetOps.setFrame(frameIndex, ((Widget[]) actor.slots[19])[extraRow + 8]);
                    Text data = getPixels((Widget) actor.slots[24], slotId);
                    // The line is the slots[21] text, then the limit, then the slots[20] text,
                    // then the pixel data for this slot id.
                    Text line = new Text(1);
                    WidgetOps.append((Text) actor.slots[21], line);
                    Text limitText = new Text(limit, 1);
                    WidgetOps.append(limitText, line);
                    WidgetOps.append((Text) actor.slots[20], line);
                    WidgetOps.append(data, line);
                    Widget chainSprite = ((Widget[]) actor.slots[27])[nextRow];
                    loadData(line, chainSprite);
                    Widget buttonSprite = (Widget) actor.slots[26];
                    Widget next = chainSprite.next();
                    WidgetOps.prepare(chainSprite);
                    // prepare runs before the extents are compared. The button is linked to the
                    // following widget only when the chain sprite's extent is larger, and an equal
                    // or smaller extent clears the link.
                    if (getExtentTwo(chainSprite) <= getExtentTwo(next)) {
                        WidgetOps.setLink(null, buttonSprite);
                    } else {
                        WidgetOps.setLink(next, buttonSprite);
                    }
                    nextRow++;
                }
                int rowTotal = nextRow;
                // hasExtra adds one more entry of type 10 after the counted rows.
                if (WidgetOps.hasExtra(firstFocus)) {
                    WidgetOps.addEntry(rowTotal, (byte) 10, actor);
                    rowTotal++;
                }
                // The width is fixed at 207 and the height is 56 per row, so three rows give 168.
                setPosition((short) 207, (short) (rowTotal * 56), (Widget) actor.slots[29]);
                WidgetOps.place((Widget) actor.slots[30], (Widget) actor.slots[25], (Widget) actor.slots[14]);
                arrange((Widget) actor.slots[25]);
                setFlagRecursive(exceedsLimit((Widget) actor.slots[25]), (Widget) actor.slots[13]);
                return;
            case 38:
                // mode stays -1 unless the tile category is 21, in which case it is read from the
                // follower's slot 0.
                byte mode = -1;
                if (getTileSlot(getFollowerSlot(WidgetOps.current())).category == 21) {
                    mode = (byte) ((Widget) getFollowerSlot(WidgetOps.current()).slots[0]).mode;
                }
                if (mode != -1) {
                    short x = WidgetOps.getX((Widget) actor.slots[18]);
                    short y = WidgetOps.getY((Widget) actor.slots[18]);
                    short extentTwo = getExtentTwo((Widget) actor.slots[18]);
                    // offsetX centres slot 26 within slot 27. Extents of 100 and 60 give 20.
                    short offsetX = (short) ((getExtentTwo((Widget) actor.slots[27]) - getExtentTwo((Widget) actor.slots[26])) / 2);
                    short duration = getDuration((Widget) actor.slots[20]);
                    // bottom leaves a 4-unit gap below slot 26. With y=10 and a height of 20,
                    // bottom is 34.
                    short bottom = (short) (y + WidgetOps.getHeight((Widget) actor.slots[26]) + 4);
                    // Continuing the example, available is 162 minus 24, which is 138.
                    int available = 162 - (bottom - y);
                    WidgetOps.moveTo(x, bottom, (Widget) actor.slots[18]);
                    // The height is rounded down to a multiple of duration, so 138 with a duration
                    // of 40 gives 120. Both slot 18 and the widget after slot 20 get this size.
                    short height = (short) (available / duration * duration);
                    setPosition(extentTwo, height, (Widget) actor.slots[18]);
                    setPosition(extentTwo, height, ((Widget) actor.slots[20]).next());
                    markReachable((Widget) actor.slots[27], (Widget) actor.slots[26]);
                    WidgetOps.moveTo(offsetX, y, (Widget) actor.slots[26]);
                    // A fresh widget built from slot 26 and the slot 23 style replaces slot 24 and
                    // is initialised before the frame is chosen.
                    actor.slots[24] = new Widget((Widget) actor.slots[26], (Style) actor.slots[23], 119);
                    ((Widget) actor.slots[24]).init();
                    // Mode 10 maps to frame 13, mode 11 maps to 14, and any other mode is used as
                    // the frame directly.
                    WidgetOps.setFrame(mode == 10 ? 13 : mode == 11 ? 14 : mode - 0, (Widget) actor.slots[25]);
                    WidgetOps.setVisible(true, (Widget) actor.slots[26]);
                } else {
                    // Without a mode, only slot 26 is hidden, and slot 18 is still arranged and
                    // the actor updated.
                    WidgetOps.setVisible(false, (Widget) actor.slots[26]);
                }
                arrange((Widget) actor.slots[18]);
                WidgetOps.update(actor);
                return;
            default:
                WidgetOps.update(actor);
                return;
        }
    }

    /**
     * For most kinds a specific child must be non-null and itself resolved. The null test comes
     * first in each && chain, so a missing child returns false before any recursive call is made.
     */
    public static boolean isResolved(Widget ctrl) {
        switch (ctrl.kind) {
            case 6:
                return ((Widget) ctrl.slots[0]) != null && isResolved((Widget) ctrl.slots[0]);
            case 14:
                return ((Widget) ctrl.slots[2]) != null && isResolved((Widget) ctrl.slots[2]);
            case 18:
                // Kind 18 counts as resolved once the first short is nonzero, without inspecting
                // its child.
                return ((((short[]) ctrl.slots[4])[0] != 0) || (((Widget) ctrl.slots[1]) != null && isResolved((Widget) ctrl.slots[1])));
            case 22:
                // Kind 22 reverses the usual rule, so a missing child counts as resolved.
                return ((Widget) ctrl.slots[2]) == null || isResolved((Widget) ctrl.slots[2]);
            case 25:
            case 45:
            case 47:
            case 49:
            case 94:
            case 107:
                return WidgetOps.isLoaded(ctrl);
            case 26:
            case 27:
            case 37:
            case 38:
            case 60:
            case 74:
            case 95:
            case 114:
            case 127:
            case 151:
                return allChildrenReady(ctrl);
            case 29:
                // All six conditions must hold, and evaluation stops at the first that fails.
                return WidgetOps.isLoaded(ctrl) && ((Widget) ctrl.slots[16]) != null && isResolved((Widget) ctrl.slots[16]) && isResolved((Widget) ctrl.slots[10]) && ((Widget) ctrl.slots[8]).isReady() && WidgetOps.isIdle((Widget) ctrl.slots[9]);
            case 36:
                return ((Widget) ctrl.slots[5]) != null && isResolved((Widget) ctrl.slots[5]);
            case 40:
                return WidgetOps.isLoaded(ctrl) && ((Widget) ctrl.slots[12]) != null && isResolved((Widget) ctrl.slots[12]) && isResolved((Widget) ctrl.slots[13]);
            case 44:
                return ((Widget) ctrl.slots[8]) != null && isResolved((Widget) ctrl.slots[8]);
            case 48:
                return hasSibling(ctrl) && isResolved((Widget) ctrl.slots[13]);
            case 55:
            case 84:
            case 147:
                return true;
            case 61:
                return ((Widget) ctrl.slots[6]) != null && isResolved((Widget) ctrl.slots[6]) && ((Widget) ctrl.slots[5]) != null && isResolved((Widget) ctrl.slots[5]);
            case 66:
                // Kind 66 needs only one of its two children to be resolved.
                return isResolved((Widget) ctrl.slots[0]) || isResolved((Widget) ctrl.slots[1]);
            case 79:
                return canActivate(ctrl) && ((Widget) ctrl.slots[10]) != null && isResolved((Widget) ctrl.slots[10]);
            case 83:
                return ((Widget) ctrl.slots[2]) != null && isResolved((Widget) ctrl.slots[2]);
            case 85:
                return ((Widget) ctrl.slots[1]) != null && isResolved((Widget) ctrl.slots[1]);
            case 86:
                // Six array entries are checked, null entries are skipped, and any unresolved
                // entry fails the kind. Slot 3 is still required afterwards.
                for (int idx = 0; idx < 6; idx++) {
                    if (((Widget[]) ctrl.slots[4])[idx] != null && !isResolved(((Widget[]) ctrl.slots[4])[idx])) {
                        return false;
                    }
                }
                return ((Widget) ctrl.slots[3]) != null && isResolved((Widget) ctrl.slots[3]);
            case 97:
                return ((Widget) ctrl.slots[10]) != null && isResolved((Widget) ctrl.slots[10]);
            case 100:
                return ((Widget) ctrl.slots[2]) != null && isResolved((Widget) ctrl.slots[2]);
            case 105:
                return isResolved(WidgetOps.target(ctrl));
            case 110:
                // Kind 110 checks slot 5 of WidgetOps.current(), not of ctrl.
                return canActivate(ctrl) && ((Widget) WidgetOps.current().slots[5]) != null;
            case 121:
                // The pending value, read as a byte, must equal 6.
                return ((byte) ctrl.pending) == 6;
            case 141:
                return ((Widget) ctrl.slots[0]) != null && isResolved((Widget) ctrl.slots[0]);
            case 143:
                return allChildrenReady(ctrl) && ((Widget) ctrl.slots[17]) != null && isResolved((Widget) ctrl.slots[17]);
            case 148:
                // Slots 0, 1, 3 and 4 are optional, meaning null or resolved, but slot 5 must be
                // present and resolved.
                return !(((Widget) ctrl.slots[1]) != null && !isResolved((Widget) ctrl.slots[1])) && !(((Widget) ctrl.slots[0]) != null && !isResolved((Widget) ctrl.slots[0])) && ((Widget) ctrl.slots[5]) != null && isResolved((Widget) ctrl.slots[5]) && !(((Widget) ctrl.slots[3]) != null && !isResolved((Widget) ctrl.slots[3])) && !(((Widget) ctrl.slots[4]) != null && !isResolved((Widget) ctrl.slots[4]));
            case 152:
                // Kind 152 uses the same six-entry rule as kind 86, applied to slots[24], and then
                // requires ready children plus resolved slots 23 and 22.
                for (int idx = 0; idx < 6; idx++) {
                    if (((Widget[]) ctrl.slots[24])[idx] != null && !isResolved(((Widget[]) ctrl.slots[24])[idx])) {
                        return false;
                    }
                }
                return allChildrenReady(ctrl) && ((Widget) ctrl.slots[23]) != null && isResolved((Widget) ctrl.slots[23]) && ((Widget) ctrl.slots[22]) != null && isResolved((Widget) ctrl.slots[22]);
            case 155:
                return ((Widget) ctrl.slots[0]) != null && isResolved((Widget) ctrl.slots[0]);
            case 161:
                return ((Widget) ctrl.slots[5]) != null && isResolved((Widget) ctrl.slots[5]);
            case 163:
                return allChildrenReady(ctrl) && ((Widget) ctrl.slots[24]) != null && isResolved((Widget) ctrl.slots[24]);
            case 166:
                return hasSibling(ctrl);
            case 172:
                return hasSibling(ctrl) && isResolved((Widget) ctrl.slots[8]) && isResolved((Widget) ctrl.slots[6]) && isResolved((Widget) ctrl.slots[10]);
            case 175:
                return isActive((Trigger) ctrl.slots[1]) && isActive((Trigger) ctrl.slots[2]);
            case 183:
                return ((Widget) ctrl.slots[3]) != null && isResolved((Widget) ctrl.slots[3]);
            default:
                // Kinds not listed fall back to canActivate.
                return canActivate(ctrl);
        }
    }

}
