/**
 * Scrolls a host widget through a list of item sprites, reacting to key codes and restoring its
 * fields from a snapshot. handleKey routes each code: one refreshes, one passes pointer state to
 * the start and end links, and the direction keys turn an action into a step of 1 or -1 before
 * moving focus and, for one key, calling scroll. scrollToItem finds the first or last enabled item
 * that does not yet fit in the host and shifts the host by the gap, by a caret's content size or
 * onto that item. updateBounds then sets the locked state of the two links from how the first and
 * last items fit.
 */
public class ItemScroller extends CompositeWidget {
	public LinkedWidget startItem;
	public LinkedWidget endItem;
	public short gap;
	public CompositeWidget host;
	public boolean forward = true;
	public boolean wrap;
	public int capacity;
	public int count;
	public Sprite[] items;

	public boolean handleKey(Sprite sprite, int key, int action) {
		if (key == -114) {
			Engine.refresh(this);
			return true;
		} else if (key == -128) {
			if (startItem != null) {
				// Any action other than 0 counts as pointer down, and the same flag goes to both
				// links.
				boolean isPointerDown = action != 0;
				Engine.applyScroll(isPointerDown, false, true, startItem);
				Engine.applyScroll(isPointerDown, false, true, endItem);
			}
			return false;
		} else if (key == -125) {
			boolean startOverlap = startItem != null
					&& Engine.overlaps(sprite, (Sprite) startItem);
			boolean endOverlap = endItem != null
					&& Engine.overlaps(sprite, (Sprite) endItem);
			if ((action == 0 || 3 == action) && (startOverlap || endOverlap)) {
				Engine.send(this, -111, 1, this);
			}
		} else if (key == -121 || key == -120 || key == -119) {
			// In forward mode actions 1 and 2 map to -1 and 1, otherwise actions 3 and 4 do; any
			// other action leaves direction 0 and falls through to the two-argument handleKey.
			int direction = 0;
			if (forward) {
				if (action == 1)
					direction = -1;
				else if (action == 2)
					direction = 1;
			} else if (action == 3)
				direction = -1;
			else if (action == 4)
				direction = 1;
			if (direction != 0) {
				// With no items the key is consumed without moving focus or scrolling.
				if (count <= 0)
					return true;
				if (startItem != null) {
					// Direction 1 targets startItem and -1 targets endItem; the flag passed is
					// false only for key -121.
					LinkedWidget target = direction == 1 ? startItem : endItem;
					Engine.moveFocus(-121 != key, target);
				} else if (-121 == key)
					Engine.send(this, -111, 1, this);
				// Only key -119 actually scrolls; the other two direction keys only move focus.
				if (key == -119)
					scroll(direction);
				return true;
			}
			if (handleKey(key, action))
				return true;
		}
		return super.handleKey(sprite, key, action);
	}

	/**
	 * Hook for subclasses; returning false lets the key reach the superclass handler.
	 */
	public boolean handleKey(int key, int action) {
		return false;
	}

	public void load(Snapshot snapshot) {
		super.load(snapshot);
		// The read order must match the snapshot layout: two link refs, host, two flags, count,
		// capacity, gap, then count item refs.
		startItem = (LinkedWidget) Engine.readRef((byte) 14, true, false,
				snapshot);
		endItem = (LinkedWidget) Engine.readRef((byte) 14, true, false,
				snapshot);
		host = (CompositeWidget) Engine.readRef((byte) 12, true, false, snapshot);
		forward = Engine.readFlag(snapshot.input) != 0;
		wrap = Engine.readFlag(snapshot.input) != 0;
		count = Engine.readCount(snapshot.input);
		capacity = Engine.readCount(snapshot.input);
		gap = Engine.readShort(snapshot);
		// The array is sized by capacity but only the first count slots are filled, so count above
		// capacity would throw in the loop.
		items = new Sprite[capacity];
		for (int i = 0; i < count; i++) {
			items[i] = (Sprite) Engine.readRef((byte) -58, true, false,
					snapshot);
		}
		Engine.refresh(this);
	}

	public void scroll(int direction) {
		scrollToItem(direction, true);
	}

	public void updateBounds() {
		if (startItem != null && count > 0) {
			short[] span = new short[2];
			Engine.fitSpan(span, Engine.firstItem(this), false,
					host);
			Engine.setLocked(span[1] < 0, endItem);
			Engine.fitSpan(span, Engine.lastItem(this), true,
					host);
			Engine.setLocked(span[1] > 0, startItem);
		}
	}

	public void scrollToItem(int direction, boolean focusItem) {
		int targetIndex = -1;
		short[] span = new short[2];
		Sprite[] list = items;
		// Direction 1 scans from the first item forward, anything else from the last backward;
		// forward mode tests the second span value, otherwise the first.
		if (direction == 1) {
			for (int k = 0; k < count; k++) {
				Engine.fitSpan(span, list[k], true, host);
				if ((forward && span[1] > 0 || !forward && span[0] > 0)
						&& list[k].isEnabled()) {
					targetIndex = k;
					break;
				}
			}
		} else {
			for (int k = count - 1; k >= 0; k--) {
				Engine.fitSpan(span, list[k], false, host);
				if ((forward && span[1] < 0 || !forward && span[0] < 0)
						&& list[k].isEnabled()) {
					targetIndex = k;
					break;
				}
			}
		}
		// If no enabled item lies outside the view, nothing shifts and no bounds update or message
		// follows.
		if (targetIndex >= 0) {
			short limit = gap;
			short room;
			// Room is the start edge when going back, else the total span minus both edges; total
			// 100 with edges 10 and 20 gives 70.
			if (direction < 0)
				room = Engine.startEdge(this);
			else
				room = (short) (Engine.totalSpan(this) - (Engine
						.startEdge(this) + Engine.endEdge(this)));
			if (limit > 0) {
				// A positive gap caps the step: gap 30 with room 70 shifts by 30 times direction,
				// while gap 90 shifts by 70.
				if (limit <= room)
					room = limit;
				short step = (short) (room * direction);
				if (forward)
					Engine.shift((short) 0, step, host);
				else
					Engine.shift(step, (short) 0, host);
			} else if (list[targetIndex] instanceof Caret) {
				short step = (short) Engine
						.sizeOf(((Caret) list[targetIndex]).content);
				if (step <= room)
					room = step;
				Engine.shift((short) 0, (short) (direction * room), host);
			} else {
				Engine.moveTo(list[targetIndex], direction == 1,
						host);
			}
			updateBounds();
			Engine.send(this, -111, 0, this);
		}
	}
}
