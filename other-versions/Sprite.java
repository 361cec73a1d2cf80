/**
 * Base for drawable items: holds position, size, an enabled flag, a parent container and a next
 * link, with default no-op key handling for subclasses to override. setParent moves the sprite
 * between containers, refreshing and updating focus while it is on screen. syncState loads or
 * saves position, size, both together or the enabled flag through a filter's values array, and
 * passes any other state type to the superclass.
 */
public abstract class Sprite extends Element {
	public short posX;
	public short posY;
	public short width;
	public short height;
	public boolean enabled = true;
	public CompositeWidget parent;
	public Sprite next;

	public void setParent(CompositeWidget cont) {
		CompositeWidget oldCont = parent;
		if (oldCont != null) {
			// Refresh and drop focus before detaching, while the old container still places the
			// sprite on screen.
			if (Engine.isOnScreen(this)) {
				Engine.refresh(this);
				updateFocus(false);
			}
			Engine.detach(this, oldCont);
		}
		parent = cont;
		if (cont != null) {
			Engine.attach(this, cont);
			if (Engine.isOnScreen(this)) {
				Engine.refresh(this);
				updateFocus(true);
			}
		}
	}

	public void moveToTop() {
		Focus focus = Engine.app.focus;
		// The new head replaces the focus head first; each loop counts depth by walking parent
		// links, including the sprite itself, so a sprite with no parent has depth 1.
		Sprite newTop = self();
		Sprite oldTop = focus.head;
		focus.head = newTop;
		int newDepth = 0;
		Sprite current = newTop;
		do {
			newDepth++;
			current = current.parent;
		} while (current != null);
		// Precondition: focus.head must already be non-null, since this loop dereferences the old
		// head.
		int oldDepth = 0;
		current = oldTop;
		do {
			oldDepth++;
			current = current.parent;
		} while (current != null);
		Engine.relink(oldTop, newTop, newDepth - oldDepth);
	}

	public void updateFocus(boolean isFocused) {
		if (!isFocused) {
			Focus focus = Engine.app.focus;
			if (focus.head == this)
				focus.clearHead();
		}
	}

	public void syncState(int stateType, boolean isLoading, Filter filter) {
		if (isLoading) {
			short x = 0;
			short y = 0;
			if (stateType == 1 || stateType == 2 || stateType == 3) {
				int[] values = filter.values;
				// Relative mode adds the saved slot 4 and 5 values to the inputs in slots 0 and 1;
				// input 10 with saved 40 places x at 50.
				if (filter.relative != 0)
					x = (short) (values[0] + values[4]);
				else
					x = (short) values[0];
				values = filter.values;
				if (filter.relative != 0)
					y = (short) (values[1] + values[5]);
				else
					y = (short) values[1];
			}
			switch (stateType) {
			case 1:
				Engine.placeAt(x, y, this);
				return;
			case 2:
				Engine.sizeTo(x, y, this);
				return;
			case 3:
				// Resizes about the centre: width 20 at x 0 resized to 10 gives x = 0 + 10 - 5 =
				// 5.
				Engine.setRect((short) (posX + (width >> 1) - (x >> 1)),
						(short) (posY + (height >> 1) - (y >> 1)), x, y, this);
				return;
			case 4:
				int[] values = filter.values;
				short[] rect;
				if (filter.relative != 0)
					rect = Engine.toRect(
							(short) (values[0] + values[4]),
							(short) (values[1] + values[5]),
							(short) (values[2] + values[6]),
							(short) (values[3] + values[7]));
				else
					rect = Engine.toRect((short) values[0],
							(short) values[1], (short) values[2],
							(short) values[3]);
				Engine.setRect(rect[0], rect[1], rect[2], rect[3], this);
				return;
			case 5:
				values = filter.values;
				int bits;
				if (filter.relative != 0)
					bits = values[0] + values[4];
				else
					bits = values[0];
				// Only the lowest bit decides the flag, so 2 disables and 3 enables.
				boolean newState = (bits & 1) != 0;
				setEnabled(newState);
				return;
			default:
				break;
			}
		} else {
			switch (stateType) {
			case 1:
				filter.values[4] = posX;
				filter.values[5] = posY;
				return;
			case 2:
			// State 3 saves only the size, matching the size it reads on load.
			case 3:
				filter.values[4] = width;
				filter.values[5] = height;
				return;
			case 4:
				int[] values = filter.values;
				values[4] = posX;
				values[5] = posY;
				values[6] = width;
				values[7] = height;
				return;
			case 5:
				boolean active = isEnabled();
				values = filter.values;
				int val;
				if (active)
					val = 1;
				else
					val = 0;
				values[4] = val;
				return;
			default:
				break;
			}
		}
		// Reached only for state types other than 1 to 5.
		super.syncState(stateType, isLoading, filter);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		// Setting the current value again skips both refresh calls.
		if (this.enabled != enabled) {
			this.enabled = enabled;
			refresh();
			Engine.refresh(this);
		}
	}

	public void reset() {
	}

	public void refresh() {
	}

	public boolean dispatchKey(Sprite sprite, int key, int action) {
		return false;
	}

	public boolean handleKey(Sprite sprite, int key, int action) {
		return false;
	}

	public abstract void paint(RenderState ctx);

	public Sprite self() {
		return this;
	}
}
