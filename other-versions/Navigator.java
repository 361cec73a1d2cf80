/**
 * Tracks a current index over a list of linked widgets, moving it in steps that skip disabled
 * items and either wrap or stop at the ends, and shows or hides the start and end items to match.
 * A currentIndex of -1 means no item, and self then returns the navigator itself. load restores
 * the index and both flags from a snapshot.
 */
public final class Navigator extends ItemScroller {
    public boolean looping;
    public int currentIndex = -1;
    public boolean wrapping;
    public int pendingIndex = -1;

    public Navigator() {
        wrapping = true;
        forward = false;
    }

    /**
     * Without looping, startItem is shown only while the current index is below the last enabled
     * item, and endItem only while it is above the first; with looping both stay shown. Nothing
     * happens while startItem is null.
     */
    public final void updateBounds() {
        if (this.startItem != null) {
            if (!looping) {
                int current = this.currentIndex;
                int last = count - 1;
                int lastEnabled = -1;
                int firstEnabled = -1;
                for (int j = 0; j < count; j++) {
                    if (firstEnabled == -1 && ((LinkedWidget) this.items[j]).enabled2) {
                        firstEnabled = j;
                    }
                    if (lastEnabled == -1 && ((LinkedWidget) this.items[last - j]).enabled2) {
                        lastEnabled = last - j;
                    }
                    // OR with -1 gives -1, so the two-ended scan stops only once both indices are
                    // found: -1 | 3 is -1 but 2 | 3 is 3. With no enabled item, both stay -1.
                    if ((firstEnabled | lastEnabled) != -1) {
                        break;
                    }
                }
                LinkedWidget start = this.startItem;
                boolean showStart;
                if (current < lastEnabled) {
                    showStart = true;
                } else {
                    showStart = false;
                }
                Engine.setShown(showStart, start);
                LinkedWidget end = this.endItem;
                boolean showEnd;
                if (current > firstEnabled) {
                    showEnd = true;
                } else {
                    showEnd = false;
                }
                Engine.setShown(showEnd, end);
                return;
            }
            Engine.setShown(true, this.startItem);
            Engine.setShown(true, this.endItem);
        }
    }

    /**
     * Moves delta at a time; past either end the index jumps to count - 1 or 0 rather than
     * wrapping by modulo, and when wrapping is set, disabled items are stepped over.
     */
    public final void scrollToItem(int delta, boolean viaSelect) {
        int current = this.currentIndex;
        int next = current;
        int count = this.count;
        boolean looping = this.looping;
        boolean wrapping = this.wrapping;
        do {
            next += delta;
            int unwrapped = next;
            if (next < 0) {
                next = count - 1;
            }
            if (next >= count) {
                next = 0;
            }
            // With looping, the walk stops once it comes back to the start index, so it cannot
            // cycle forever when every item is disabled.
            if (looping) {
                if (next == current) {
                    break;
                }
            } else if (next != unwrapped) {
                // Without looping, an end acts as a stop: the index returns to its position before
                // this step. For example, count 5, current 4 and delta 1 give 5, which resets to
                // 0, and then back to 4. If wrapping is set and that item is disabled,
                // currentIndex is kept.
                next = unwrapped - delta;
                if (wrapping && !((LinkedWidget) this.items[next]).enabled2) {
                    next = this.currentIndex;
                }
                break;
            }
        } while (wrapping && !((LinkedWidget) this.items[next]).enabled2);
        // Via select, currentIndex is first set to pendingIndex and Engine.select then moves to
        // the found item; otherwise currentIndex is simply assigned.
        if (viaSelect) {
            if (pendingIndex != this.currentIndex) {
                this.currentIndex = pendingIndex;
            }
            Engine.select(next, true, true, false, this);
            return;
        }
        this.currentIndex = next;
    }

    public final boolean selectById(int key, int index) {
        int slot = 0;
        while (slot < count) {
            LinkedWidget item = (LinkedWidget) this.items[slot];
            // An item matches when its index equals index and, if wrapping is set, it is enabled.
            // The first match is selected and activated, with fromKey false only for key -121.
            if (!item.enabled2 && wrapping || index != item.index) {
                slot++;
                continue;
            }
            Engine.select(slot, true, true, true, this);
            boolean fromKey;
            if (key != -121) {
                fromKey = true;
            } else {
                fromKey = false;
            }
            Engine.activate(fromKey, item);
            return true;
        }
        return false;
    }

    public final void load(Snapshot snapshot) {
        super.load(snapshot);
        // The saved index is read first, then the wrapping flag, then the looping flag, so the
        // snapshot data must hold them in that order; a negative index skips selection.
        int saved = Engine.readIndex(snapshot.data);
        boolean wrapFlag;
        if (Engine.readFlag(snapshot.data) != 0) {
            wrapFlag = true;
        } else {
            wrapFlag = false;
        }
        wrapping = wrapFlag;
        boolean loopFlag;
        if (Engine.readFlag(snapshot.data) != 0) {
            loopFlag = true;
        } else {
            loopFlag = false;
        }
        looping = loopFlag;
        if (saved >= 0) {
            Engine.select(saved, false, false, true, this);
        }
    }

    public final Sprite self() {
        if (currentIndex == -1) {
            return this;
        }
        return Engine.itemAt(currentIndex, this).self();
    }

    public final void scroll(int delta) {
        scrollToItem(delta, true);
    }

    public final boolean handleKey(Sprite sprite, int key, int mod) {
        if (-124 == key) {
            for (int slot = 0; slot < count; slot++) {
                if (Engine.sameSprite(sprite, (Sprite) Engine.childAt(slot, this))) {
                    Engine.select(slot, true, false, true, this);
                    Engine.dispatch(this, -111, mod, this);
                    // Setting slot to count ends the loop after the first matching child; the key
                    // still goes to the superclass afterwards.
                    slot = count;
                }
            }
        }
        return super.handleKey(sprite, key, mod);
    }
}
