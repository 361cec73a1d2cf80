/*
 * A general UI node whose behaviour switches on its numeric kind, keeping child widgets, flag and
 * coordinate arrays, text attributes and a Graphics object in one untyped slots array whose layout
 * differs per kind. Focus movement and scrolling, command dispatch, per-kind layout, teardown and
 * hit testing all read and change these slots and the plain fields, and often pass the work down
 * to child widgets stored in them. allocate must run first in a constructor, so that getFlag,
 * getCoord and getIntAt find the typed arrays they cast. Static helpers sit alongside: a reentrant
 * two-thread lock shared with the engine thread, record-store save and load, application-property
 * lookup, a CRC-32 checksum and small short-array builders.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class Widget
{
    /**
     * Each index's meaning and Java type depend on kind, so the same index is a short flag array
     * for one kind and a child Widget or Widget array for another, and every read casts it.
     */
    public Object[] slots;
    public static int nextProto = 1;                       // thread whose turn it is to take the lock
    public int childCount;
    public static int[] shiftMask = new int[2];           // per-thread lock depth
    public int state;
    public static boolean modalOpen = true;
    public static short[] sharedShorts;
    public int id;
    public int auxValue;
    public int cursor;
    public int savedCursor;
    /**
     * Chooses which branch of each kind switch runs; allocate sets it.
     */
    public short kind;
    public static int[] sharedInts = new int[8];
    public short width;
    public short height;
    public short dirty;
    public short mode;
    public short flag;

    /**
     * Moves focus by step, +1 or -1. Kinds other than 96 walk entry indexes over state entries of
     * the child array in slots[6]. Kind 96 instead scrolls its view container in slots[9] toward
     * the next selectable child that lies outside the view.
     */
    private void scrollFocus(int step, boolean select)
    {
        if (kind != 96)
        {
            int start = this.cursor;
            int next = start;
            int count = this.state;
            // Flag 7 turns on wrap-around, and flag 8 makes the walk skip children whose flag 4 is
            // zero.
            short wraps = getFlag(7);
            short skipHidden = getFlag(8);
            do
            {
                next += step;
                int unclamped = next;
                // Wraps at the ends: with 5 entries, stepping -1 from 0 gives 4 and stepping +1
                // from 4 gives 0.
                if (next < 0)
                {
                    next = count - 1;
                }
                if (next >= count)
                {
                    next = 0;
                }
                if (wraps != 0)
                {
                    // Stops after a full circle, so the loop ends even when every entry would be
                    // skipped.
                    if (next == start)
                    {
                        break;
                    }
                }
                else if (next != unclamped)
                {
                    // no wrapping: stay on the last reachable entry
                    next = unclamped - step;
                    // Without wrapping, a move past an end is undone: cursor 4 of 5 stepping +1
                    // reaches 5, wraps to 0 and is set back to 4. If that entry would be skipped,
                    // focus stays on the current cursor.
                    if (skipHidden != 0 && ((Widget[]) slots[6])[next].getFlag(4) == 0)
                    {
                        next = this.cursor;
                    }
                    break;
                }
            }
            while (skipHidden != 0 && ((Widget[]) slots[6])[next].getFlag(4) == 0);
            if (select)
            {
                // With select, cursor is reset to savedCursor before selectSlot runs; without
                // select, the new index is simply stored.
                if (savedCursor != this.cursor)
                {
                    this.cursor = savedCursor;
                }
                this.selectSlot(next, true, true, false);
                return;
            }
            this.cursor = next;
            return;
        }

        // Stays -1 when no child qualifies, and then nothing scrolls and no event is posted.
        int target = -1;
        short[] offset = new short[2];
        Widget[] children = (Widget[]) slots[6];
        if (step == 1)
        {
            for (int index = 0; index < state; ++index)
            {
                ((Widget) slots[9]).measureOffset(offset, children[index], true);
                // Flag 4 picks the axis: nonzero compares the vertical offset and zero the
                // horizontal one. The forward search takes the first selectable child with a
                // positive offset; the backward loop takes the last one with a negative offset.
                if (((getFlag(4) != 0) && offset[1] > 0 || (getFlag(4) == 0) && offset[0] > 0) && children[index].isSelectable())
                {
                    target = index;
                    break;
                }
            }
        }
        else
        {
            for (int index = state - 1; index >= 0; --index)
            {
                ((Widget) slots[9]).measureOffset(offset, children[index], false);
                if (((getFlag(4) != 0) && offset[1] < 0 || (getFlag(4) == 0) && offset[0] < 0) && children[index].isSelectable())
                {
                    target = index;
                    break;
                }
            }
        }
        if (target >= 0)
        {
            short scrollStep = getFlag(6);
            // room is how far the view can still move in that direction: backward it is the scroll
            // position, forward it is the content size minus the view's far edge, so content 300,
            // position 100 and view 120 give 80.
            short room = (step < 0) ? getScrollPos() : (short) (getContentSize() - (getScrollPos() + getViewSize()));
            // A positive flag 6 is a fixed step clamped to room and multiplied by the direction
            // sign: a step of 50 with room 80 scrolls 50, and a step of 200 scrolls 80.
            if (scrollStep > 0)
            {
                short delta = (short) (((scrollStep > room) ? room : scrollStep) * step);
                if (getFlag(4) != 0)
                {
                    ((Widget) slots[9]).scrollBy((short) 0, delta);
                }
                else
                {
                    ((Widget) slots[9]).scrollBy(delta, (short) 0);
                }
            }
            else if (children[target] instanceof Widget && kindMatches(children[target].kind, (short) 2))
            {
                // For a kind-2 child the scroll is one line spacing, also clamped to room, and
                // always vertical.
                short spacing = children[target].getLineSpacing();
                ((Widget) slots[9]).scrollBy((short) 0, (short) (step * ((spacing > room) ? room : spacing)));
            }
            else
            {
                ((Widget) slots[9]).scrollTo(children[target], (step == 1));
            }
            // Runs only after a scroll, then posts event -111 with this widget as source.
            this.updateCursors();
            notifyEvent(this, -111, 0);
        }
    }

    private void applyPair(boolean first, boolean second)
    {
        // Forwards to updateFlags with the third argument fixed to true.
        this.updateFlags(first, second, true);
    }

    private void setModeByte(byte value)
    {
        // Writes flag 7, the entry that isActive reads and that scrollFocus treats as the wrap
        // switch.
        this.setFlag(7, value);
    }

    private void propagateFlag(boolean on)
    {
        // Kind 185 stores the value as flag 5. Other kinds forward it to the widget in slots[0],
        // but only when that widget exists and has a nonzero flag 4; otherwise the value is
        // dropped.
        if (this.kind != 185)
        {
            if (((Widget) slots[0] != null) && (((Widget) slots[0]).getFlag(4) != 0))
            {
                ((Widget) slots[0]).applyFlag(on);
            }
            return;
        }
        this.setFlag(5, (short) (on ? 1 : 0));
    }

    private void placeAt(int index, boolean first, boolean second)
    {
        // Calls selectSlot with its last argument fixed to true; placeUnit also fixes the second
        // flag to false.
        this.selectSlot(index, first, second, true);
    }

    private void placeUnit(int index, boolean first)
    {
        this.placeAt(index, first, false);
    }

    private void loadTemplate(Attribute template)
    {
        // Kind 125 hands the template down to the first child of its slots[0] widget. Other kinds
        // keep it in slots[5] and take childCount from its character length.
        if (this.kind != 125)
        {
            this.slots[5] = template;
            this.childCount = lengthOf(((Attribute) this.slots[5]).chars);
            releaseTemp();
            short value;
            // Flag 3 becomes flag 4 minus 1 only when it is at or beyond a positive flag 4, and 0
            // otherwise: with flag 4 = 5, a flag 3 of 7 becomes 4 while a flag 3 of 2 becomes 0.
            if (getFlag(3) >= getFlag(4) && getFlag(4) > 0)
            {
                value = (short) (getFlag(4) - 1);
            }
            else
            {
                value = 0;
            }
            this.setFlag(3, value);
            this.runTask();
            return;
        }
        ((Widget) this.slots[0]).getChildAt(0).loadTemplate(template);
    }

    private void runCommand(byte command)
    {
        // Only kind 7 reacts, and every accepted command, including unlisted ones such as 4, ends
        // with updateIcons.
        if (this.kind != 7)
        {
            return;
        }
        Widget board = (Widget) slots[13];
        Widget sideBar = getSideBar();
        switch (command)
        {
            case 0:
                // Builds the slots[9] widget from this widget and the side bar's hasTarget2
                // result, then adds it through addChild3.
                this.slots[9] = new Widget(this, sideBar.hasTarget2());
                this.addChild3((Widget) slots[9]);
                break;
            case 1:
                this.releaseTarget();
                break;
            case 2:
                this.releaseTarget();
                // If the board accepts tryDispatch, a new widget goes into slots[10]; otherwise
                // attachChild is called with mode 0 and no widget.
                if (board.tryDispatch())
                {
                    this.slots[10] = new Widget(this, (byte) 0, false);
                    break;
                }
                this.attachChild((byte) 0, (Widget) null);
                break;
            case 3:
                this.releaseMenu();
                break;
            case 5:
                this.releaseTarget();
                this.attachChild((byte) 1, (Widget) sideBar.slots[1]);
                break;
            case 6:
                this.closeDialog();
                break;
            case 7:
                this.releaseMenu();
                // Re-enters this method with command 0, so updateIcons runs once inside that call
                // and again at the end here.
                this.runCommand((byte) 0);
                break;
            case 8:
                if (sideBar.hasTarget2())
                {
                    byte cell = getSettingsPanel().readCellByte();
                    Widget target = (Widget) sideBar.slots[1];
                    // The target's dirty and height fields serve here as grid column and row.
                    short gridX = target.dirty;
                    short gridY = target.height;
                    board.pickMove(true);
                    board.setCell(cell, gridX, gridY);
                    board.clearSlot();
                    // After the cell is set, the widget found at the same grid position becomes
                    // the marker's target, and the marker's position (childCount, state) is copied
                    // from that widget's dirty and height.
                    Widget found = getToolbar().getRoot().findAt(gridX, gridY);
                    Widget marker = (Widget) ((Widget) board.slots[4]).slots[1];
                    marker.slots[1] = found;
                    marker.childCount = found.dirty;
                    marker.state = found.height;
                }
                else
                {
                    Widget marker = (Widget) ((Widget) board.slots[4]).slots[1];
                    marker.slots[1] = null;
                    marker.height = 1;
                    int row = 0;
                    // Probes a size-by-size square from the marker's position, row by row and
                    // column by column, and stops at the first spot canPlaceAt accepts; with size
                    // 4 that is at most 16 probes.
                    int size = marker.computeSize();
                    Widget grid = (Widget) marker.slots[2];
                    int column;
                    boolean free;
                    // search the nearest free spot inside a size x size area
                    do
                    {
                        column = 0;
                        do
                        {
                            free = grid.canPlaceAt(marker.childCount + column, marker.state + row, size);
                        }
                        while (!free && ((++column) < size));
                    }
                    while (!free && ((++row) < size));
                    // The found offset shifts the marker. If no probe succeeds, both counters end
                    // at size, so the marker moves by size along each axis.
                    marker.childCount += column;
                    marker.state += row;
                    this.attachChild2(false, false, false);
                }
                break;
            case 9:
            case 10:
            case 11:
                this.releaseTarget();
                // Command 9 opens menu type 2, command 10 type 0 and command 11 type 1.
                int menuType = (command == 9) ? 2 : (
                        (command == 10) ? 0 : (
                        (command == 11) ? 1 : (3)));
                this.slots[17] = new Widget(this, menuType, 35);
                this.addChild3((Widget) slots[17]);
                break;
            default:
                break;
        }
        this.updateIcons();
    }

    private static int getDefaultSize()
    {
        return 4;
    }

    private Widget(int w0, int h0, int x0, int y0, int flags0, int mode0)
    {
        // Kind 88 when mode0 is 88, kind 47 otherwise; both get 13 slots with an int[5] in
        // slots[0] before initLayout, and only kind 47 then has height reset to 0.
        if (mode0 == 88) {
            this.allocate((short) 88, 13, 0, 0xffffffff, 5, 0, 0, 0xffffffff);
            this.initLayout(w0, h0, x0, y0, flags0);
            return;
        }
        this.allocate((short) 47, 13, 0, 0xffffffff, 5, 0, 0, 0xffffffff);
        this.initLayout(w0, h0, x0, y0, flags0);
        this.height = 0;
    }

    private void refreshChain()
    {
        // Kind 99 delegates to the widget in slots[2]. Other kinds act only if the first entry of
        // the Widget array in slots[0] is kind 108 and holds a widget in slots[4]; they then focus
        // the first grandchild of that widget's item at its cursor.
        if (this.kind != 99)
        {
            Widget first = (((Widget[]) (this.slots[0]))[0]);
            if (first.kind != 108)
            {
                return;
            }
            if (((Widget) first.slots[4]) != null)
            {
                first.focusOn(((Widget) first.slots[4]).itemAt(((Widget) first.slots[4]).cursor).getChildAt(0).getChildAt(0));
            }
            return;
        }
        ((Widget) this.slots[2]).refreshChain();
    }

    private void propagateState(boolean on)
    {
        // Kind 99 recurses into slots[2]; other kinds treat slots[2] as a Widget array and set
        // sound on its second entry.
        if (this.kind != 99)
        {
            ((Widget[]) this.slots[2])[1].setSound(on);
            return;
        }
        ((Widget) this.slots[2]).propagateState(on);
    }

    private boolean isActive()
    {
        return getFlag(7) != 0;
    }

    private void layoutByKind()
    {
        // Most kinds only link to their parent. Kinds 35, 132 and 95 link and then fill in
        // content, while kind 57 starts its child task without linking.
        switch (this.kind)
        {
            default:
                this.linkToParent();
                return;
            case 35:
            {
                this.linkToParent();
                int textId;
                int entryMode = 0;
                // cursor picks the text and entry mode: 0 gives text 62 with mode 2, 1 gives 63
                // with 5, 2 gives 64 with 7, and any other value gives text 0 with mode 0.
                switch (this.cursor)
                {
                    case 0:
                        textId = 62;
                        entryMode = 2;
                        break;
                    case 1:
                        textId = 63;
                        entryMode = 5;
                        break;
                    case 2:
                        textId = 64;
                        entryMode = 7;
                        break;
                    default:
                        textId = 0;
                        break;
                }
                Widget owner = (Widget) this.slots[2];
                Widget content = (Widget) ((Widget) owner.slots[9]).slots[1];
                ((Widget) content.getEntry(44)).setModeByte((byte) entryMode);
                ((Widget) content.getEntry(45)).setModeByte((byte) 4);
                this.attachAt(((Widget) owner.slots[12]), 0);
                Attribute text = (Attribute) content.getEntry(textId);
                this.attachText(((Widget) owner.slots[11]), text, false);
                ((Widget) owner.slots[13]).setModeByte(modeOf(((Widget) owner.slots[11])));
                return;
            }
            case 132:
            {
                this.linkToParent();
                Widget wrapper = new Widget(new Widget(139), 3);
                // Kept in slots[3] so that destroy for kind 132 can release it.
                this.slots[3] = wrapper;
                return;
            }
            case 57:
                ((Widget) this.slots[1]).startTask();
                // For kind 57 this call sets state to 30000, which the next line replaces with
                // 3000.
                this.setFlagAndShift(false);
                this.state = 3000;
                this.resetSlots();
                this.probeMemory();
                return;
            case 95:
            {
                this.linkToParent();
                Widget panel = getPanel();
                this.mode = 0;
                // With a selection, the panel's name list in slots[27] is rebuilt from the
                // source's byte array; without one, the panel shows a single item with its total
                // and amount labels.
                if (hasSelection())
                {
                    Widget settings = getSettingsPanel();
                    this.slots[3] = (Widget) settings.slots[1];
                    int selected = ((int[]) settings.slots[9])[(byte) settings.mode];
                    Widget source = (Widget) this.slots[3];
                    Widget owner = getToolbar().getOwner();
                    // canPlace is sampled before the list is rebuilt, and it decides whether reset
                    // runs afterwards.
                    boolean placeable = ((Widget) panel.slots[21]).canPlace();
                    // Clears the old entries using the previous count still in panel.cursor;
                    // panel.cursor then takes the new count from source.state.
                    for (int index = 0; index < panel.cursor; ++index)
                    {
                        ((Attribute[]) panel.slots[27])[index] = null;
                    }
                    panel.slots[27] = null;
                    panel.cursor = 0;
                    panel.cursor = source.state;
                    int total = panel.cursor;
                    panel.slots[27] = new Attribute[total];
                    for (int index = 0; index < total; ++index)
                    {
                        ((Attribute[]) panel.slots[27])[index] = new Attribute(owner.nameFor((Widget) panel.slots[20], ((byte[]) source.slots[1])[index]));
                    }
                    ((Widget) panel.slots[22]).setItems((Attribute[]) panel.slots[27], total, (Widget) panel.slots[21], 1);
                    ((Widget) panel.slots[21]).placeUnit(selected, false);
                    ((Widget) panel.slots[21]).setSound(true);
                    if (placeable)
                    {
                        ((Widget) panel.slots[21]).reset();
                    }
                    this.selectCell(settings.readCellByte());
                    return;
                }
                Widget item = (Widget) this.slots[4];
                byte order = item.getOrder();
                Widget owner = getToolbar().getOwner();
                int style;
                // Focusable items take style 10, otherwise the last slot takes 12, otherwise 11.
                if (item.isFocusable())
                {
                    style = 10;
                }
                else if (item.isLastSlot())
                {
                    style = 12;
                }
                else
                {
                    style = 11;
                }
                ((Widget) panel.slots[16]).setStyle(style);
                panel.showItem(order);
                Attribute name = new Attribute(owner.nameFor((Widget) panel.slots[20], order));
                ((Widget) panel.slots[22]).addItem(name);
                ((Widget) panel.slots[33]).setSound(false);
                int total = item.getTotal();
                int amount = item.count();
                Widget[] row = (Widget[]) panel.slots[29];
                Widget totalLabel = row[2];
                Widget separator = row[3];
                Widget amountLabel = row[4];
                totalLabel.loadTemplate(new Attribute(total));
                fitToContent(totalLabel);
                amountLabel.loadTemplate(new Attribute(amount));
                fitToContent(amountLabel);
                short boxWidth = ((Widget) panel.slots[23]).width;
                short totalWidth = totalLabel.width;
                short widest = (totalWidth > amountLabel.width) ? totalWidth : amountLabel.width;
                // Right-aligns the box to its old right edge at the width of the wider label, with
                // flag as the left x and mode as the top y: x 10, width 60 and labels of 30 and 20
                // give width 30 at x 40.
                short left = (short) (((Widget) panel.slots[23]).flag + boxWidth - widest);
                ((Widget) panel.slots[23]).setSize(widest, ((Widget) panel.slots[23]).height);
                ((Widget) panel.slots[23]).moveTo(left, ((Widget) panel.slots[23]).mode);
                // Centres each label in the box; in that example the 20-wide label lands at 40 + 5
                // = 45.
                totalLabel.moveTo((short) (left + (widest - totalLabel.width) / 2), totalLabel.mode);
                amountLabel.moveTo((short) (left + (widest - amountLabel.width) / 2), amountLabel.mode);
                separator.setSound(false);
                totalLabel.setSound(true);
                amountLabel.setSound(true);
                ((Widget) panel.slots[23]).setSound(true);
                panel.setDescription(new Attribute(owner.descriptionFor((Widget) panel.slots[20], order)));
                panel.selectItem(order, false);
                this.flag = -1;
                return;
            }
        }
    }

    private void destroy()
    {
        // Releases what the kind owns. Most kinds release the tree in slots[2] and reset state to
        // 0, kind 81 destroys each of its childCount children in slots[1], and kind 57 releases
        // slots[1] without touching state.
        switch (this.kind)
        {
            default:
                if (((Widget) this.slots[2]) != null)
                {
                    ((Widget) this.slots[2]).releaseTree();
                    this.slots[2] = null;
                }
                this.state = 0;
                return;

            case 81:
                for (int index = 0; index < this.childCount; ++index)
                {
                    ((Widget[]) this.slots[1])[index].destroy();
                }
                break;
            case 132:
                ((Widget) this.slots[3]).release(true);
                this.slots[3] = null;
                if (((Widget) this.slots[2]) != null)
                {
                    ((Widget) this.slots[2]).releaseTree();
                    this.slots[2] = null;
                }
                this.state = 0;
                break;
            case 95:
                if (((Widget) this.slots[2]) != null)
                {
                    ((Widget) this.slots[2]).releaseTree();
                    this.slots[2] = null;
                }
                this.state = 0;
                break;
            case 57:
                ((Widget) this.slots[1]).releaseTree();
                break;
        }
    }

    private void applyStep(boolean on, int step)
    {
        // Every branch calls setState(on, step), so kind does not change the result; setBlockStep
        // likewise always passes step 3.
        switch (this.kind)
        {
            default:
                this.setState(on, step);
                break;
            case 129:
                this.setState(on, step);
                break;
            case 132:
                this.setState(on, step);
                break;
        }
    }

    private void setBlockStep(boolean on)
    {
        switch (this.kind)
        {
            default:
                this.applyStep(on, 3);
                break;
            case 129:
                this.applyStep(on, 3);
                break;
            case 132:
                this.applyStep(on, 3);
                break;
        }
    }

    private void attachTo()
    {
        // Kinds other than 57 create the child in slots[2] through assignChild, link it back to
        // this widget, expand it and set state to 1; kind 57 only expands its existing slots[1]
        // widget.
        switch (this.kind)
        {
            default:
                this.assignChild();
                ((Widget) this.slots[2]).setParentLink(this);
                ((Widget) this.slots[2]).expand();
                this.state = 1;
                break;
            case 95:
                this.assignChild();
                ((Widget) this.slots[2]).setParentLink(this);
                ((Widget) this.slots[2]).expand();
                this.state = 1;
                break;
            case 57:
                ((Widget) this.slots[1]).expand();
                break;
        }
    }

    private int getHeight()
    {
        // 46 for kind 129 and 54 for every other kind.
        switch (this.kind)
        {
            default:
                return 54;
            case 129:
                return 46;
        }
    }

    private boolean hasActiveChild()
    {
        // Checks slots[1] for kind 57 and slots[2] for the rest; a null child counts as inactive.
        switch (this.kind)
        {
            default:
                if (((Widget) this.slots[2]) != null && ((Widget) this.slots[2]).isReady3())
                {
                    return true;
                }
                return false;
            case 57:
                if (((Widget) this.slots[1]) != null && ((Widget) this.slots[1]).isReady3())
                {
                    return true;
                }
                return false;
        }
    }

    private void updateChild()
    {
        // Links the same child that hasActiveChild inspects: slots[1] for kind 57, slots[2]
        // otherwise.
        switch (this.kind)
        {
            default:
                ((Widget) this.slots[2]).link();
                return;
            case 57:
                ((Widget) this.slots[1]).link();
        }
    }

    private void setFlagAndShift(boolean on)
    {
        switch (this.kind)
        {
            default:
                int value = (on) ? 1 : 0;

                // Acts only when the requested state differs from flag 4, so repeated calls leave
                // the layout unchanged.
                if (value != this.getFlag(4))
                {
                    this.setFlag(4, (short) value);
                    Widget successor = (((Widget[]) this.slots[17])[0]).getSuccessor();
                    short left = successor.flag;
                    short top = successor.mode;
                    short boxWidth = successor.width;
                    short boxHeight = successor.height;
                    // Resizes the successor to 13 when on and 41 when off while keeping its bottom
                    // edge: top 100 with height 41, switched on, becomes top 128 with height 13,
                    // and the bottom stays at 141.
                    int newHeight = (on) ? 13 : 41;
                    successor.setSize(boxWidth, (short) (newHeight));
                    successor.moveTo(left, (short) (top + boxHeight - newHeight));
                    successor.setFlag(0, (short) (value));
                }
                return;
            // Kind 57 forwards to its slots[1] widget, refreshes icons on slots[2], and sets state
            // to 30000 when switched off.
            case 57:
                ((Widget) this.slots[1]).setFlagAndShift(on);
                ((Widget) this.slots[2]).updateIcons2();
                if (!on) {
                    this.state = 30000;
                    return;
                }
                return;
        }
    }

    private boolean isEnabled()
    {
        // Reports flag 4, or for kind 57 the same answer from its slots[1] widget.
        switch (this.kind)
        {
            default:
                return this.getFlag(4) != 0;
            case 57:
                return ((Widget) this.slots[1]).isEnabled();
        }
    }

    private boolean checkCollision(int x, int y)
    {
        // Kind 129 runs hitTest but reports a hit regardless of its result; kind 81 reports a hit
        // if any of its childCount children in slots[1] does.
        switch (this.kind)
        {
            default:
                return this.hitTest(x, y);

            case 129:
                this.hitTest(x, y);
                return true;
            case 81:
                for (int index = 0; index < this.childCount; ++index)
                {
                    if (((Widget[]) this.slots[1])[index].checkCollision(x, y))
                    {
                        return true;
                    }
                }
                return false;
        }
    }

    private void clearRefs()
    {
        // Kind 145 keeps the reference in slots[28] and other kinds in slots[6]; it is detached
        // with null and then cleared, so a second call does nothing.
        if (this.kind != 145)
        {
            if (((Widget) this.slots[6]) != null)
            {
                ((Widget) this.slots[6]).detach(null);
                this.slots[6] = null;
            }
            return;
        }
        if (((Widget) this.slots[28]) != null)
        {
            ((Widget) this.slots[28]).detach(null);
            this.slots[28] = null;
        }
    }

    private Widget(byte source, boolean flag)
    {
        // Kind 4 with 15 slots and a short[6] in slots[2], where getFlag and setFlag read, set up
        // before initFromArray.
        this.allocate((short) 4, 15, 6, 2, 0, 6, 0, 0xffffffff);
        this.initFromArray(source, flag, 950301);
    }

    private void drawLine2(short x1, short y1, short x2, short y2, short[] rgb)
    {
        // Both endpoints are shifted by coordinates 1 and 2, which act as the origin.
        int startX = (x1 + getCoord(1));
        int startY = (y1 + getCoord(2));
        int endX = (x2 + getCoord(1));
        int endY = (y2 + getCoord(2));
        // applyClip receives mode, width, coordinate 0 and flag, in that order.
        this.applyClip((int) mode, (int) width, (int) getCoord(0), (int) this.flag);
        ((Graphics) this.slots[9]).setColor(rgb[0], rgb[1], rgb[2]);
        ((Graphics) this.slots[9]).drawLine(startX, startY, endX, endY);
    }

    public final short[] getShorts()
    {
        // Returns the stored array itself, so a caller's writes change this widget.
        return (short[]) this.slots[8];
    }

    public final int[] getInts()
    {
        return (int[]) this.slots[3];
    }

    private void allocate(short kind, int slotCount, int shortCount, int shortSlot, int intCount, int intSlot, int longCount, int longSlot)
    {
        // Sets kind, creates slots and puts zeroed typed arrays at the given indexes. A count of 0
        // skips that array, so its index, often -1, is never used.
        this.kind = (kind);
        if (slotCount != 0)
        {
            this.slots = new Object[slotCount];
        }
        if (shortCount != 0)
        {
            this.slots[shortSlot] = new short[shortCount];
        }
        if (intCount != 0)
        {
            this.slots[intSlot] = new int[intCount];
        }
        if (longCount != 0)
        {
            this.slots[longSlot] = new long[longCount];
        }
    }

    private int getIntAt(int index)
    {
        // slots[0] is an int array here but a short array in getCoord, so only the accessor that
        // matches what allocate placed there works; the other throws ClassCastException.
        return ((int[]) (this.slots[0]))[index];
    }

    private void setIntAt(int index, int value)
    {
        ((int[]) (this.slots[0]))[index] = value;
    }

    public final short getFlag(int index)
    {
        return (((short[]) (this.slots[2]))[index]);
    }

    private void setFlag(int index, short value)
    {
        (((short[]) (this.slots[2]))[index]) = value;
    }

    public final short getCoord(int index)
    {
        return ((short[]) (this.slots[0]))[index];
    }

    public final void setCoord(int index, short value)
    {
        ((short[]) (this.slots[0]))[index] = value;
    }

    // Saves data to (isSave) or loads it from the record store named by the given attribute.
    private static byte[] persistBytes(Attribute name, byte[] data, int size, boolean isSave)
    {
        // The store name is the attribute's full character content.
        String storeName = readChars(name, 0, lengthOf(name.chars));
        RecordStore store = null;

        // A save first deletes the store, ignoring the failure when it does not exist, so the
        // reopened store holds only the new record.
        if (isSave)
        {
            try
            {
                RecordStore.deleteRecordStore(storeName);
            }
            catch (Throwable ignored)
            {
            }
        }

        try
        {
            // The second argument creates the store only when saving; loading from a missing store
            // throws and falls into the catch.
            store = RecordStore.openRecordStore(storeName, isSave);

            if (isSave)
            {
                // A size of -1 means the whole array.
                if (size == -1)
                {
                    size = data.length;
                }
                store.addRecord(data, 0, size);
            }

            else
            {
                // Loads the newest record, the one just below the next record ID; after a save
                // into a fresh store that is record 1.
                data = store.getRecord(store.getNextRecordID() - 1);
            }
        }
        catch (Throwable ignored)
        {
            // A failed save returns null, while a failed load returns the data argument unchanged.
            if (isSave)
            {
                data = null;
            }
        }

        try
        {
            // Closing has its own try, so a close failure cannot discard data already read.
            if (store != null)
            {
                store.closeRecordStore();
            }
        }
        catch (Throwable ignored)
        {
        }

        return data;
    }

    private static short[] toShortTriple(int first, int second, int third)
    {
        // Each int is cut to its low 16 bits, so 70000 becomes 4464.
        short[] result = new short[3];
        result[0] = (short) (first);
        result[1] = (short) (second);
        result[2] = (short) (third);
        return result;
    }

    private static Attribute readProperty(Attribute key)
    {
        // Looks up the named property through getAppProperty on the object in the application
        // root's slots[6]; a missing property or missing root yields the text NULL rather than
        // null.
        String propertyName = readChars(key, 0, lengthOf(key.chars));
        String value = "NULL";

        try
        {
            value = ((simcitymetropolis) (simcitymetropolis.appRoot.slots[6])).getAppProperty(propertyName); // get active jad
        }
        catch (NullPointerException ignored)
        {
        }

        if (value == null)
        {
            value = "NULL";
        }

        return (fromString(value));
    }

    // Reentrant lock shared by two threads: per-thread depth in shiftMask, turn in nextProto.
    public static void acquireLock()
    {
        // A turn-based two-party lock in the style of Peterson's algorithm: the engine thread uses
        // index 1 and any other thread uses index 0.
        Thread current = Thread.currentThread();
        int self = (current == (simcitymetropolis.engine.thread)) ? 1 : 0;

        // Reentry: a thread that already holds the lock only increments its depth, so two acquires
        // leave depth 2 and need two releases.
        if (Widget.shiftMask[self] <= 0)
        {
            int other = (current == (simcitymetropolis.engine.thread)) ? 0 : 1;
            // Raising this side's depth and yielding the turn happen together under the class
            // monitor.
            synchronized (Widget.class)
            {
                Widget.shiftMask[self] = 1;
                Widget.nextProto = other;
            }
            // Sleeps 10 ms at a time while the other side holds depth and it is not this side's
            // turn; whichever side yielded last waits.
            while (isLockHeld(self, other))
            {
                try
                {
                    Thread.sleep((long) (10));
                }
                catch (InterruptedException ignored)
                {
                }
            }
            return;
        }
        Widget.shiftMask[self]++;
    }

    public static void releaseLock()
    {
        // Only decrements the depth; the other thread may enter once it reaches 0.
        int[] depths = Widget.shiftMask;
        int self = (Thread.currentThread() == (simcitymetropolis.engine.thread)) ? 1 : 0;
        synchronized (Widget.class)
        {
            depths[self]--;
        }
    }

    private static boolean isLockHeld(int self, int other)
    {
        // Reads both shared values under the class monitor, so each check sees a consistent pair.
        synchronized (Widget.class)
        {
            return (Widget.shiftMask[other] > 0) && (Widget.nextProto != self);
        }
    }

    /**
     * Standard reflected CRC-32 with polynomial 0xEDB88320, an all-ones start value and an
     * all-ones final XOR; the lookup table is rebuilt on every call, and a length of 0 gives 0.
     */
    private static long crc32(byte[] data, int offset, int length)
    {
        long[] table = new long[256];
        int index;

        for (index = 0; index < 256; index++)
        {
            long entry = index;

            for (int bit = 0; bit < 8; bit++)
            {
                if (((entry) & 1L) != 0L)
                {
                    entry = (0xedb88320L ^ (entry >> 1));
                }
                else
                {
                    entry = (entry >> 1);
                }
            }

            table[index] = (entry);
        }

        long crc = 4294967295L;

        for (index = (offset); index < ((length) + offset); index++)
        {
            // The signed byte is sign-extended, but masking with 255 keeps only its low 8 bits, so
            // the index stays between 0 and 255.
            int tableIndex = ((int) ((crc) ^ (data[index])) & (256 - 1));
            // crc stays within 32 bits because the table entries and the start value do, so the
            // right shift brings in no extra bits.
            crc = (((table[tableIndex])) ^ (crc >> 8));
        }

        return ((crc) ^ 4294967295L);
    }

    private static short[] toShortQuad(short first, short second, short third, short fourth)
    {
        short[] result = new short[4];
        result[0] = (first);
        result[1] = (second);
        result[2] = (third);
        result[3] = (fourth);
        return result;
    }

    private static void offsetShorts(int dx, int dy, short[] point)
    {
        // Adds in place, and the short cast wraps, so 32767 plus 1 gives -32768.
        point[0] = (short) (point[0] + (dx));
        point[1] = (short) (point[1] + (dy));
    }
}
