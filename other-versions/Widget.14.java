/**
 * Widget is one general-purpose node whose untyped slots array holds different things depending on
 * its kind and on the method using it: sibling and child links, fonts and canvases, int tables,
 * item arrays and draw lists. The short fields x, y, width, height and flag also serve as grid
 * coordinates, counters and stream-read values. Static helpers reach the main screen and lazily
 * created layers through slots of the global root. They lay out scrolling lists, keep reference
 * counts on grid children and manage tables of three ints per row. Instance methods bind content
 * by kind, pad an edit target's text, draw text glyph by glyph, read state from a stream-like
 * Widget and keep a depth-ordered draw list. Several methods expect slots that others filled
 * earlier: list layouts and readFullState both put the bar arrows and the content in slots 7 to 9.
 */
public final class Widget {
    /**
     * Untyped storage. In the linked-child code, slots[4] is the first child, slots[3] the last
     * child and slots[0] the next sibling.
     */
    public Object[] slots;
    public static int counter = 1;
    /**
     * Used as a capacity (readFullState, initialize), as an index into a selection array
     * (takeSelected) and as a value read from a stream.
     */
    public int count;
    public static int[] pair = new int[2];
    /**
     * Item count for lists, reference count in releaseChild, and table size after ensureCapacity.
     */
    public int state;
    public static boolean enabled = true;
    public int index;
    public int value;
    public short kind;
    public static int[] scratch = new int[8];
    public short width;
    public short height;
    /**
     * Live count in removeFromList, grid column in insertSorted, kerning advance on font entries,
     * and the gate in enqueue.
     */
    public short flag;
    public short y;
    public short x;

    /**
     * Chooses what to do with content by kind. Kinds matched by none of the tests end up in
     * slots[0].
     */
    private void bindContent(Widget content) {
        short currentKind = this.kind;
        if (currentKind != 4) {
            if (currentKind != 145) {
                if (currentKind != 102) {
                    if (currentKind != 174 && currentKind != 164) {
                        if (currentKind != 137) {
                            if (currentKind != 183) {
                                slots[0] = content;
                                return;
                            }
                            // Kind 183: kind is read again after attach. Unless it is then 57,
                            // refreshLayout runs; otherwise resetLayout runs.
                            attach(content);
                            if (this.kind != 57) {
                                refreshLayout();
                                return;
                            }
                            resetLayout();
                            return;
                        }
                        // Kind 137 stores the content in slots[1] instead of slots[0].
                        slots[1] = content;
                        return;
                    }
                    // Kinds 174 and 164 only attach.
                    attach(content);
                    return;
                }
                // Kind 102 adds the content as an overlay without attaching it.
                addOverlay(content);
                return;
            }
            ((Widget) slots[11]).linkTo((Widget) slots[33]);
            ((Widget) slots[12]).linkTo((Widget) slots[36]);
            // Kind 145: after linking slot pairs 11 to 33 and 12 to 36, it attaches the content
            // and then builds dependent widgets, so attach runs before the rest of the wiring.
            attach(content);
            // The copy is made from element 29 of the panel held in slots[9].slots[1], with
            // argument 3, and kept in slots[30].
            Widget copy = new Widget((Widget) ((Widget) ((Widget) slots[9]).slots[1]).getElement(29), 3);
            slots[30] = copy;
            ((Widget) slots[21]).setVisible(false);
            // All three entries of the group's slots[2] array get the same listener, the one taken
            // from slots[34].
            Widget holder = (Widget) slots[22];
            Widget listener = (Widget) slots[34];
            Widget group = (Widget) holder.slots[2];
            ((Widget[]) group.slots[2])[2].addListener(listener);
            ((Widget[]) group.slots[2])[0].addListener(listener);
            ((Widget[]) group.slots[2])[1].addListener(listener);
            // Rebuilds four entries of the slots[13] array from the matching entries of slots[37].
            // Each one is activated as soon as it is created.
            for (int i = 0; i < 4; i++) {
                ((Widget[]) slots[13])[i] = new Widget(((Widget[]) slots[37])[i], 1, 148);
                ((Widget[]) slots[13])[i].activate();
            }
            return;
        }
        // Kind 4: resizes four children and moves a label, with sizes picked by flag 4. First and
        // second use height 122 or 94, third and fourth 77 or 44, and the label y is 100 or 72.
        // Each width is scaleSize(...)[0] of the child's current size.
        Widget panel = (Widget) ((Widget) slots[9]).slots[1];
        Widget first = (Widget) slots[13];
        short firstWidth = scaleSize(first.width, first.height)[0];
        int firstHeight;
        if (getFlag(4) != 0) {
            firstHeight = 122;
        } else {
            firstHeight = 94;
        }
        first.resize(firstWidth, (short) firstHeight);
        Widget second = (Widget) slots[10];
        Widget secondSource = (Widget) slots[10];
        short secondWidth = scaleSize(secondSource.width, secondSource.height)[0];
        int secondHeight;
        if (getFlag(4) != 0) {
            secondHeight = 122;
        } else {
            secondHeight = 94;
        }
        second.resize(secondWidth, (short) secondHeight);
        Widget third = (Widget) slots[11];
        short thirdWidth = scaleSize(third.width, third.height)[0];
        int thirdHeight;
        if (getFlag(4) != 0) {
            thirdHeight = 77;
        } else {
            thirdHeight = 44;
        }
        third.resize(thirdWidth, (short) thirdHeight);
        Widget fourth = (Widget) panel.getElement(4);
        short fourthWidth = scaleSize(fourth.width, fourth.height)[0];
        int fourthHeight;
        if (getFlag(4) != 0) {
            fourthHeight = 77;
        } else {
            fourthHeight = 44;
        }
        fourth.resize(fourthWidth, (short) fourthHeight);
        Widget label = (Widget) panel.getElement(3);
        short labelX = label.x;
        int labelY;
        if (getFlag(4) != 0) {
            labelY = 100;
        } else {
            labelY = 72;
        }
        label.setPosition(labelX, (short) labelY);
        // Reads slots[10]'s size after it was resized above, so first ends at the origin with the
        // same size as second.
        first.setBounds((short) 0, (short) 0, ((Widget) slots[10]).width, ((Widget) slots[10]).height);
        // Ends the same way as kind 102, by adding the content as an overlay.
        addOverlay(content);
    }

    /**
     * Only kind 135 saves and restores text and a mode around the target change. Other kinds just
     * commit and replace the target in slots[7].
     */
    private void setEditTarget(Widget target) {
        if (kind != 135) {
            commitEdit();
            slots[7] = target;
            return;
        }
        // Undoes the padding applied below: restores the mode saved in flag 6 and gives the old
        // target's first child back the text saved in slots[8].
        if (slots[7] != null) {
            applyMode(getFlag(6));
            Attribute saved = (Attribute) slots[8];
            ((Widget) slots[7]).getChild(0).setText(new Attribute(saved));
        }
        boolean hadTarget;
        if (slots[7] != null) {
            hadTarget = true;
        } else {
            hadTarget = false;
        }
        // Commit and replace happen only if there was an old target or there is a new one. With
        // both null, nothing changes.
        if (hadTarget || target != null) {
            commitEdit();
            slots[7] = target;
        }
        if (target != null) {
            // Saves the current mode in flag 6 so the restore step above can reapply it when this
            // target is replaced.
            setFlag(6, getMode());
            Attribute padding = new Attribute(toChars("          "));
            Widget field = target.getChild(0);
            ((Attribute) slots[8]).assign((Attribute) field.slots[5]);
            // The result is text, padding, text, padding. For example, a two-character text with
            // ten padding characters gives 2+10+2+10 = 24 characters.
            Attribute padded = new Attribute();
            padded.append(((Attribute) slots[8]).values);
            padded.append(padding.values);
            padded.append(((Attribute) slots[8]).values);
            padded.append(padding.values);
            // Widens the field to the measured width of the padded text, using the font in
            // field.slots[4], and keeps its height.
            field.resize((short) ((Widget) field.slots[4]).measure(padded), field.height);
            field.setText(new Attribute(padded));
            post(25, -1);
            // The 1000 timeout is scheduled only when no edit is already in progress.
            if (!isEditing()) {
                scheduleTimeout(1000);
            }
        }
    }

    /**
     * Sets up a list that shows a single text item, and snaps the content height to whole text
     * lines when that item is of kind 2.
     */
    private static void layoutScrollList(Widget list, Attribute text, boolean fitContent) {
        Widget content = list.getChild(0);
        Widget bar = list.getChild(1);
        Widget barTop = bar.getChild(0);
        Widget barBottom = bar.getChild(1);
        short listWidth = list.width;
        short listHeight = list.height;
        // Takes 14 units off the list height for the content area.
        int contentHeight = listHeight - 14;
        short barHeight = bar.height;
        // Uses the same slot layout that readFullState fills: bottom arrow in 7, top arrow in 8,
        // content in 9.
        list.slots[7] = barBottom;
        list.slots[8] = barTop;
        list.slots[9] = content;
        Widget firstItem = ((Widget[]) list.slots[6])[0];
        if (firstItem != null && isKindOf(firstItem.kind, (short) 2)) {
            Widget item = ((Widget[]) list.slots[6])[0];
            item.setParent(content);
            item.resize(listWidth, listHeight);
            item.setText(text);
            short lineHeight = item.getLineHeight();
            // Example: list height 100 and line height 12 give 86/12 = 7 lines, so 84. If the
            // item's flag 4 is above 7, it becomes (86-8)/12 = 6 lines, so 72.
            int lines = contentHeight / lineHeight;
            if (item.getFlag(4) > lines) {
                lines = (contentHeight - 8) / lineHeight;
            }
            contentHeight = lineHeight * lines;
        }
        // Pins the bar to the bottom edge of the list.
        bar.setPosition(bar.x, (short) (listHeight - barHeight));
        // Without fitContent the content keeps its size, and the computed height goes unused.
        if (fitContent) {
            content.resize(listWidth, (short) contentHeight);
        }
        list.updateLayout();
    }

    private static boolean isOverflowing(Widget widget) {
        // Strict comparison, so content exactly as tall as the view does not count as overflowing.
        if (widget.getContentHeight() > widget.getViewHeight()) {
            return true;
        }
        return false;
    }

    /**
     * Created on first call with argument 54 and stored in root.slots[4]. Later calls return that
     * same widget.
     */
    public static Widget getOverlay() {
        if (simcitymetropolis.root.slots[4] == null) {
            Widget root = simcitymetropolis.root;
            Widget overlay = new Widget(54);
            root.slots[4] = overlay;
        }
        return (Widget) simcitymetropolis.root.slots[4];
    }

    /**
     * The panel at slots[6] of the main screen's slots[11]. getMenuHeader reaches that panel's
     * slots[1] through the same path.
     */
    private static Widget getMenuPanel() {
        return (Widget) ((Widget) getMainScreen().slots[11]).slots[6];
    }

    private static Widget getMenuContent() {
        return (Widget) getMenuPanel().getContent().slots[5];
    }

    /**
     * Same lazy pattern as getOverlay, with argument 121 and root.slots[2].
     */
    private static Widget getAuxLayer() {
        Widget root = simcitymetropolis.root;
        if (root.slots[2] == null) {
            Widget layer = new Widget(121);
            root.slots[2] = layer;
        }
        return (Widget) root.slots[2];
    }

    // Walks both widgets up towards their common ancestor, deactivating the old path and activating the new one.
    private static void changeActivePath(Widget from, Widget to, int depth) {
        // Recursion ends once both paths reach the same widget.
        if (from == to) {
            return;
        }
        int nextDepth = depth;
        Widget pending = null;
        // A depth of zero or below moves the from side up one level after deactivating it. A depth
        // of zero or above moves the to side up. At 0 both move, so depth is back to 0 for the
        // next call.
        if (depth <= 0) {
            from.setActive(false);
            from = from.getParent();
            nextDepth = depth + 1;
            if (from == to) {
                to.setActive(true);
            }
        }
        if (depth >= 0) {
            pending = to;
            to = to.getParent();
            nextDepth--;
        }
        changeActivePath(from, to, nextDepth);
        // Activation runs after the recursive call returns, so the new path is activated from the
        // ancestor down to the original to widget, the reverse of the deactivation order.
        if (pending != null) {
            pending.setActive(true);
        }
    }

    public static Widget getMainScreen() {
        return (Widget) simcitymetropolis.root.slots[1];
    }

    private static Widget getTop(Widget stack) {
        return (Widget) stack.slots[2];
    }

    /**
     * Pops at least once, even when the top already has the id. It stops when the stack is empty
     * or the new top has the id, and that matching widget stays on the stack.
     */
    private static void popUntil(int id, Widget stack) {
        do {
            stack.pop();
        } while (getTop(stack) != null && getTop(stack).getId() != id);
    }

    private static Widget getMenuDetail() {
        return (Widget) ((Widget) getMenuPanel().slots[4]).slots[1];
    }

    private static Widget getMenuHeader() {
        return (Widget) ((Widget) ((Widget) getMainScreen().slots[11]).slots[6]).slots[1];
    }

    private static Widget findGridItem(int id) {
        return ((Widget) ((Widget) getMainScreen().slots[11]).slots[5]).findChild(id, (short) 3, 0);
    }

    /**
     * Decrements the reference count kept in state. At zero, hides and drops the view in slots[1]
     * and sets the count to 0.
     */
    private static void releaseChild(Widget child) {
        Widget grid = (Widget) ((Widget) getMainScreen().slots[11]).slots[5];
        child.state--;
        int references = child.state;
        int id = child.getId();
        if (references == 0) {
            Widget view = (Widget) child.slots[1];
            if (view != null) {
                if (view.isShown() || view.isPending()) {
                    view.hide();
                }
                child.slots[1] = null;
            }
            child.state = 0;
        }
        // Linked children, up to nine, are released recursively on every call, whether or not this
        // child's count reached zero.
        int[] links = new int[9];
        int linkCount = collectLinks(id, links, (short) 3);
        for (int i = 0; i < linkCount; i++) {
            releaseChild(grid.getById(links[i]));
        }
    }

    private static boolean isFirstEnabled(Widget[] tabs) {
        return tabs[0].hasFlag(1);
    }

    /**
     * 1 shows prepared item 1 in the panel at slots[14]; 2 shows item 2 in the menu panel at
     * slots[6]. Any other value does nothing.
     */
    private static void applyTab(int which, Widget[] tabs) {
        Widget first = tabs[0];
        Widget screen = getMainScreen();
        switch (which) {
            case 1:
                ((Widget) ((Widget) screen.slots[11]).slots[14]).show(first.prepareItem(1));
                return;
            case 2:
                ((Widget) ((Widget) screen.slots[11]).slots[6]).show(first.prepareItem(2));
                break;
            default:
                break;
        }
    }

    private static Widget getTab(int position, Widget[] tabs) {
        return tabs[0].prepareItem(position);
    }

    /**
     * Builds three tabs, each created with 26 and its own first argument. The template argument is
     * not read.
     */
    private static Widget[] createTabs(Widget[] template) {
        Widget[] tabs = new Widget[3];
        tabs[0] = new Widget(1559, 26);
        tabs[2] = new Widget(9, 26);
        tabs[1] = new Widget(18, 26);
        return tabs;
    }

    /**
     * Centres a viewport one item wide, puts the items side by side inside it and places arrows on
     * both sides. Every item is assumed to have the first item's size.
     */
    private static void layoutHorizontal(Widget list, int selected) {
        Widget content = list.getChild(0);
        Widget bar = list.getChild(1);
        Widget firstItem = list.getItem(0);
        Widget left = bar.getChild(0);
        Widget right = bar.getChild(1);
        short listWidth = list.width;
        short listHeight = list.height;
        short itemWidth = firstItem.width;
        short itemHeight = firstItem.height;
        short itemY = firstItem.y;
        short arrowWidth = left.width;
        // Example: listWidth 200 and itemWidth 120 give contentX 40. A 16-wide left arrow goes at
        // x 24 and the right arrow at 160. itemY 4, itemHeight 30 and arrow height 10 give arrowY
        // 14.
        int arrowY = itemY + (itemHeight - left.height) / 2;
        int contentX = (listWidth - itemWidth) / 2;
        content.setPosition((short) contentX, (short) 0);
        content.resize(itemWidth, itemHeight);
        list.slots[7] = right;
        list.slots[8] = left;
        list.slots[9] = content;
        bar.resize(listWidth, listHeight);
        bar.setPosition((short) 0, (short) 0);
        left.setPosition((short) (contentX - arrowWidth), (short) arrowY);
        right.setPosition((short) (contentX + itemWidth), (short) arrowY);
        int itemCount = list.state;
        int offset = 0;
        for (int i = 0; i < itemCount; i++) {
            Widget item = list.getItem(i);
            item.setParent(content);
            item.setPosition((short) offset, itemY);
            offset += itemWidth;
            Widget label = item.getChild(0);
            // Only kind-2 labels are centred vertically within their item. Their x is kept.
            if (label != null && isKindOf(label.kind, (short) 2)) {
                Widget centered = item.getChild(0);
                short labelY = (short) ((itemHeight - centered.height) / 2);
                centered.setPosition(centered.x, labelY);
            }
        }
        list.updateLayout();
        // Scrolls to the selected item only after updateLayout has taken in the new positions.
        list.scrollTo(selected, false);
    }

    /**
     * Stacks items from top to bottom with spacing between them, assuming they all have the first
     * item's height.
     */
    private static void layoutVertical(Widget list, int spacing, int selected) {
        Widget content = list.getChild(0);
        Widget bar = list.getChild(1);
        Widget barTop = bar.getChild(0);
        Widget barBottom = bar.getChild(1);
        short listWidth = list.width;
        short listHeight = list.height;
        int contentHeight = listHeight - 14;
        short barHeight = bar.height;
        list.slots[7] = barBottom;
        list.slots[8] = barTop;
        list.slots[9] = content;
        int itemCount = list.state;
        short itemHeight = list.getItem(0).height;
        // Example: height 120 leaves 106. Five items of 20 with spacing 4 need 116, so the height
        // becomes (106-8)/24*24 = 96, four whole rows. Only then is the bar moved to the bottom.
        if (itemCount * itemHeight + (itemCount - 1) * spacing > contentHeight) {
            int rowHeight = itemHeight + spacing;
            contentHeight = (contentHeight - 8) / rowHeight * rowHeight;
            bar.setPosition(bar.x, (short) (listHeight - barHeight));
        }
        content.resize(listWidth, (short) contentHeight);
        int offset = 0;
        for (int i = 0; i < itemCount; i++) {
            Widget item = list.getItem(i);
            item.setPosition((short) 0, (short) offset);
            item.setParent(content);
            offset += itemHeight + spacing;
        }
        list.updateLayout();
        list.scrollTo(selected, false);
    }

    /**
     * Same test as layoutVertical, so the two agree on when a list overflows.
     */
    private static boolean needsScroll(Widget list, int spacing) {
        int available = list.height - 14;
        int itemCount = list.state;
        if ((itemCount - 1) * spacing + itemCount * list.getItem(0).height > available) {
            return true;
        }
        return false;
    }

    private static Widget getCurrentView() {
        return (Widget) ((Widget) getMainScreen().slots[11]).slots[15];
    }

    private static int indexOfTag(Widget list, int tag) {
        int itemCount = list.state;
        for (int i = 0; i < itemCount; i++) {
            // Compares the low byte of flag 7 as a signed byte, so stored values above 127 compare
            // as negative. Returns the first match, or -1 when none match.
            if ((byte) list.getItem(i).getFlag(7) == tag) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shifts the items at or after position down one row. Every row is placed at index times the
     * new child's height. The item array must already have room for one more entry.
     */
    private static void insertChild(Widget list, Widget child, int position) {
        child.setVisible(true);
        // last is the old count, which is the first free index.
        int last = list.state++;
        short rowHeight = child.height;
        for (int i = last; i > position; i--) {
            ((Widget[]) list.slots[6])[i] = ((Widget[]) list.slots[6])[i - 1];
            ((Widget[]) list.slots[6])[i].setPosition((short) 0, (short) (i * rowHeight));
        }
        ((Widget[]) list.slots[6])[position] = child;
        child.setPosition((short) 0, (short) (position * rowHeight));
        list.recalcContent();
        list.invalidate();
    }

    /**
     * Shifts later items up one row, using the removed item's height as the row height. Lowering
     * state drops the last, now duplicated, entry from the count.
     */
    private static void removeChildAt(Widget list, int position) {
        ((Widget[]) list.slots[6])[position].setVisible(false);
        int itemCount = list.state;
        short rowHeight = ((Widget[]) list.slots[6])[position].height;
        for (; position < itemCount - 1; position++) {
            ((Widget[]) list.slots[6])[position] = ((Widget[]) list.slots[6])[position + 1];
            ((Widget[]) list.slots[6])[position].setPosition((short) 0, (short) (position * rowHeight));
        }
        list.state = itemCount - 1;
        list.recalcContent();
        list.invalidate();
    }

    private static void fitWidthToText(Widget label) {
        label.resize((short) ((Widget) label.slots[4]).measure((Attribute) label.slots[5]), label.height);
    }

    /**
     * Scans consecutive ints and returns the first index whose value is at least limit. Such a
     * value must exist, or the scan runs past the array.
     */
    private static int findThreshold(Widget table, int limit) {
        int i;
        for (i = 0; ((int[]) table.slots[1])[i] < limit; i++) {}
        return i;
    }

    private static void highlightItem(Widget[] rows, int row, int selected) {
        Widget rowWidget = rows[row];
        short childCount = 0;
        // Counts children by following the sibling chain from slots[4] through each child's
        // slots[0].
        for (Widget child = (Widget) rowWidget.slots[4]; child != null; child = (Widget) child.slots[0]) {
            childCount++;
        }
        short total = childCount;
        for (int i = 0; i < total; i++) {
            Widget cell = rows[row].getChild(i);
            short[] color;
            // Only the selected cell is coloured: red for indexes below 3, yellow for 3, green
            // above. If selected is out of range, every cell stays grey.
            if (i != selected) {
                color = rgb(50, 50, 50);
            } else if (selected < 3) {
                color = rgb(240, 0, 0);
            } else if (selected == 3) {
                color = rgb(255, 212, 27);
            } else {
                color = rgb(5, 250, 6);
            }
            // Each cell gets its own copy of the colour array.
            short[] copy = new short[3];
            copy[0] = color[0];
            copy[1] = color[1];
            copy[2] = color[2];
            cell.setColor(copy);
        }
    }

    private static void ensureCapacity(Widget table, int rows) {
        int capacity = table.getCapacity();
        // Each row takes three ints. Example: capacity 10 and 5 rows give 15.
        int required = rows * 3;
        if (capacity <= required) {
            capacity = required;
        }
        int newSize = capacity;
        // Kind 17 grows through growTable, every other kind through growBuffer. state then records
        // the capacity used.
        if (table.kind != 17) {
            table.growBuffer(capacity);
        } else {
            table.growTable(capacity);
        }
        table.state = newSize;
    }

    private static int getEntry(Widget table, int row) {
        // Column 0 of a row. Row 2 maps to index 6, and setEntryExtra writes column 1 at index 7.
        return ((int[]) table.slots[1])[row * 3 + 0];
    }

    private static void setEntry(Widget table, int row, int entry) {
        ((int[]) table.slots[1])[row * 3 + 0] = entry;
    }

    private static void setEntryExtra(Widget table, int row, int entry) {
        ((int[]) table.slots[1])[row * 3 + 1] = entry;
    }

    /**
     * Uses the font in slots[1] and the canvas in slots[0]. A negative length means up to the end
     * of the text, and nothing is drawn if that comes to zero or less.
     */
    private void drawText(Widget target, Attribute text, short px, short py, int start, int length) {
        Widget font = (Widget) slots[1];
        Widget canvas = (Widget) slots[0];
        int remaining = length;
        if (length == 0) {
            return;
        }
        if (length < 0) {
            remaining = textLength(text.values) - start;
            if (remaining <= 0) {
                return;
            }
        }
        int position = start;
        boolean first = true;
        // In both paths mapChar is told whether a character is the last one. 65535 from glyphIndex
        // means no glyph, and that character is skipped without advancing.
        if (((byte[]) font.slots[0])[0] > 3) {
            // Newer font format: apply kerning between consecutive glyphs.
            int next = start + 1;
            short firstChar = text.values[start];
            boolean isLast;
            if (remaining == 1) {
                isLast = true;
            } else {
                isLast = false;
            }
            short glyph = font.mapChar(firstChar, isLast);
            // Each glyph is drawn only after the next one is mapped, so the kerning for that pair
            // is known. The advance comes from the flag of the matching entry in font.slots[1].
            for (; remaining > 1; remaining--) {
                short previous = glyph;
                int current = next;
                next++;
                short nextChar = text.values[current];
                boolean nextIsLast;
                if (remaining == 2) {
                    nextIsLast = true;
                } else {
                    nextIsLast = false;
                }
                short mapped = font.mapChar(nextChar, nextIsLast);
                glyph = mapped;
                if (previous != 0) {
                    int slot = font.glyphIndex(previous);
                    if (slot != 65535) {
                        px = font.drawGlyph(canvas, target, slot, px, py, first);
                        // first stays true until a glyph is actually drawn, so drawGlyph gets it
                        // for the first visible glyph only.
                        first = false;
                        int kerning = font.kerningIndex(previous, mapped);
                        if (kerning != -1) {
                            px += ((Widget[]) font.slots[1])[kerning].flag;
                        }
                    }
                }
            }
            // The last glyph is drawn after the loop, with no kerning after it.
            if (glyph != 0) {
                int slot = font.glyphIndex(glyph);
                if (slot != 65535) {
                    font.drawGlyph(canvas, target, slot, px, py, first);
                    return;
                }
            }
        } else {
            do {
                int current = position;
                position++;
                short character = text.values[current];
                boolean isLast;
                if (remaining == 1) {
                    isLast = true;
                } else {
                    isLast = false;
                }
                short glyph = font.mapChar(character, isLast);
                if (glyph != 0) {
                    int slot = font.glyphIndex(glyph);
                    if (slot != 65535) {
                        px = font.drawGlyph(canvas, target, slot, px, py, first);
                        first = false;
                    }
                }
            } while (--remaining != 0);
        }
    }

    private void readPosition(Widget in) {
        // Reads two bytes into flag and height, the fields insertSorted uses as column and row.
        flag = (short) in.readByte();
        height = (short) in.readByte();
    }

    private Widget takeSelected() {
        // Takes the entry at count before advance runs, so the returned item is the current one.
        Widget selected = ((Widget[]) ((Widget) slots[1]).slots[0])[count];
        advance();
        return selected;
    }

    /**
     * Sets all the fields before spawnUnits runs, so it sees the new capacity, items, owner and
     * state.
     */
    private void initialize(Attribute[] items, int capacity, Widget owner, int state) {
        count = capacity;
        slots[6] = items;
        slots[4] = owner;
        this.state = state;
        spawnUnits();
    }

    private void removeFromList(Widget item) {
        // Swap-remove: the last live entry fills the gap and its old place is cleared. Order is
        // not kept, and only the first match is removed.
        for (int i = 0; i < flag; i++) {
            if (((Widget[]) slots[0])[i] == item) {
                flag--;
                ((Widget[]) slots[0])[i] = ((Widget[]) slots[0])[flag];
                ((Widget[]) slots[0])[flag] = null;
                return;
            }
        }
    }

    private void readBounds(Widget in) {
        x = in.readShort();
        y = in.readShort();
        width = in.readShort();
        height = in.readShort();
        int visible;
        // Only bit 0 of the byte is kept, so flag becomes 0 or 1.
        if ((in.readByte() & 1) != 0) {
            visible = 1;
        } else {
            visible = 0;
        }
        flag = (short) visible;
    }

    /**
     * The read order must match the stream: base fields, two arrows into slots 7 and 8, content
     * into slot 9, two boolean flags, item count, capacity, then flag 6.
     */
    private void readFullState(Widget in) {
        readBase(in);
        Widget barBottom = (Widget) in.readObject((byte) 13, true, false);
        slots[7] = barBottom;
        Widget barTop = (Widget) in.readObject((byte) 13, true, false);
        slots[8] = barTop;
        Widget content = (Widget) in.readObject((byte) 11, true, false);
        slots[9] = content;
        setFlag(4, (short) (in.readBoolean() ? 1 : 0));
        setFlag(5, (short) (in.readBoolean() ? 1 : 0));
        state = in.readInt();
        count = in.readInt();
        setFlag(6, in.readShort());
        // The array is sized by count but filled with state items, so count must be at least
        // state. updateLayout runs only after the items are in place.
        slots[6] = new Widget[count];
        for (int i = 0; i < state; i++) {
            Widget item = (Widget) in.readObject((byte) -58, true, false);
            ((Widget[]) slots[6])[i] = item;
        }
        updateLayout();
    }

    private void readStateFlag(Widget in) {
        Widget source = (Widget) in.readObject((byte) -1, true, false);
        slots[1] = source;
        count = in.readInt();
        boolean active = in.readBoolean();
        boolean cleared;
        // flag ends as the inverse of active: active gives 0, otherwise 1. x is reset only when
        // flag changes. Example: flag 1 and active true set flag to 0 and x to 0.
        if ((byte) flag == 0) {
            cleared = true;
        } else {
            cleared = false;
        }
        if (active != cleared) {
            int newFlag;
            if (active) {
                newFlag = 0;
            } else {
                newFlag = 1;
            }
            flag = (short) newFlag;
            x = 0;
        }
    }

    private void readWithChild(Widget in) {
        readBounds(in);
        Widget child = (Widget) in.readObject((byte) -21, true, false);
        slots[3] = child;
        // Bits 0 and 1 of the options byte become flags 0 and 1.
        byte options = in.readByte();
        int first;
        if ((options & 1) != 0) {
            first = 1;
        } else {
            first = 0;
        }
        setFlag(0, (short) first);
        int second;
        if ((options & 2) != 0) {
            second = 1;
        } else {
            second = 0;
        }
        setFlag(1, (short) second);
    }

    private void readBase(Widget in) {
        readBounds(in);
        setFlag(2, in.readShort());
        setFlag(3, in.readShort());
        setFlag(0, (short) (in.readBoolean() ? 1 : 0));
        setFlag(1, in.readByte());
        // Children are read in stream order and each is parented to this widget as soon as it is
        // read.
        short childCount = in.readShort();
        for (int i = 0; i < childCount; i++) {
            ((Widget) in.readObject((byte) -58, true, false)).setParent(this);
        }
    }

    private Widget findTopVisible() {
        Widget[] items = (Widget[]) slots[6];
        // Searches from the last item backwards for a visible item whose parent lies within the
        // content in slots[9]. If none is found, it returns the last item anyway, so state must be
        // at least 1.
        for (int i = state - 1; i >= 0; i--) {
            if (items[i].isVisible() && ((Widget) slots[9]).contains(items[i].getParent())) {
                return items[i];
            }
        }
        return ((Widget[]) slots[6])[state - 1];
    }

    /**
     * Bubbles up the parent chain, trying tryHandle and then tryHandleDefault at each level. It
     * stops at the first success, and an event nobody handles is dropped after the root.
     */
    public final void dispatchEvent(Widget source, int px, int py) {
        Widget target = this;
        do {
            if (target.tryHandle(source, px, py)) {
                return;
            }
            if (target.tryHandleDefault(source, px, py)) {
                return;
            }
            target = target.getParent();
        } while (target != null);
    }

    private void notifyVisibleChildren(Widget event) {
        for (Widget child = (Widget) slots[4]; child != null; child = (Widget) child.slots[0]) {
            if (child.isVisible()) {
                child.notifyOf(event);
            }
        }
    }

    private void placeTile(Widget target, int col, int row, int offsetX, int offsetY) {
        short cell = ((Widget) slots[1]).getCell(col, row);
        // Isometric projection of the grid position.
        int screenX = col * 8 - row * 4 - offsetX;
        // Example: col 3, row 2, offsets 0 give screenX 24-8 = 16 and screenY 6+16 = 22.
        int screenY = col * 2 + row * 8 - offsetY;
        // The high byte picks the group, and charKind maps it to the layer whose renderer in
        // slots[0] draws the part.
        int group = cell & 0xff00;
        byte layer = charKind(group);
        short tile = cell;
        // In layer 0, cells whose group is 29952 keep their value. Every other group, 30976
        // included, is replaced by 29952.
        if (layer == 0) {
            int special;
            if (group == 30976) {
                special = 1;
            } else {
                special = 0;
            }
            if (special == 0) {
                int known;
                if (group != 29952 && group != 30976) {
                    known = 0;
                } else {
                    known = 1;
                }
                if (known == 0) {
                    tile = 29952;
                }
            } else {
                tile = 29952;
            }
        }
        // The part is the low byte of the chosen tile, 0 to 255.
        int part = tile & 0xff;
        if (-1 != part) {
            ((Widget[]) slots[0])[layer].drawPart(part, target, (short) screenX, (short) screenY);
        }
    }

    private void appendChild(Widget child) {
        // Appends at the tail of a singly linked list: slots[4] is the head, slots[3] the tail and
        // slots[0] each child's next link.
        Widget last = (Widget) slots[3];
        // Clears the child's own next link so the list still ends at it.
        child.slots[0] = null;
        if (last != null) {
            last.slots[0] = child;
        } else {
            slots[4] = child;
        }
        slots[3] = child;
        child.onAttached();
    }

    private void enqueue(Widget item) {
        // Only a zero flag accepts items. When idle, the item is queued after slots[0]; when busy,
        // it goes into slots[2] and replaces any item already waiting there.
        if (flag == 0) {
            if (!isBusy()) {
                queueAfter(item, (Widget) slots[0]);
                return;
            }
            if (slots[2] != null) {
                slots[2] = item;
                return;
            }
            slots[2] = item;
        }
    }

    private Widget prepareItem(int position) {
        // Resets the item's selection to 0 before handing it out.
        Widget item = ((Widget[]) slots[1])[position];
        item.setSelection(0);
        return item;
    }

    // Removes whatever occupies the item's footprint and inserts it into the draw list, ordered by depth.
    private void insertSorted(Widget item) {
        short col = item.flag;
        short row = item.height;
        int size = item.getSize();
        // Clears a size by size footprint that extends toward lower columns and rows. Example:
        // size 2 at column 5, row 7 covers (5,7), (5,6), (4,7) and (4,6).
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                Widget occupant = getTileObject(col - i, row - j);
                if (occupant != null) {
                    ((Widget) slots[1]).removeFromList(occupant);
                    ((Widget) slots[6]).removeLink(occupant);
                }
            }
        }
        Widget list = (Widget) slots[6];
        WidgetLink previous = null;
        WidgetLink link = (WidgetLink) list.slots[0];
        // The key is 2*(col+row-size), for example 2*(5+7-2) = 20. The list stays in ascending
        // order, and an item goes after others with an equal key, since the loop stops only on a
        // strictly larger one.
        int depth = 2 * (item.flag + item.height - item.getSize());
        for (; link != null; link = link.next) {
            Widget other = link.widget;
            if (depth < 2 * (other.flag + other.height - other.getSize())) {
                break;
            }
            previous = link;
        }
        WidgetLink inserted = new WidgetLink(item, link);
        // With no smaller-keyed predecessor, the new link becomes the head. After insertion, the
        // flag of the widget in slots[3] is set to 1.
        if (previous == null) {
            list.slots[0] = inserted;
        } else {
            previous.next = inserted;
        }
        ((Widget) slots[3]).flag = 1;
    }
}
