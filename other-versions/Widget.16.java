/**
 * Widget stands for many kinds of node in one class. Each constructor calls init with a leading
 * numeric code, then fills the untyped slots array with children, Attribute copies, int arrays or
 * neighbour links, so each method casts slots entries to what it expects for that node. Several
 * methods treat slot 4 as the head of a singly linked chain whose next pointers sit in each node's
 * slot 0, with slot 3 tracking the tail. Layout code walks getSuccessor chains to sum offsets, and
 * key handling dispatches on negative action codes, forwarding to a paired pair of widgets in
 * slots 7 and 8. The static counter and scratch arrays are shared by every instance.
 */
public final class Widget {
	public Object[] slots;

	public static int nextId;
	public int state, index, index2, count, cursor;
	public short kind, flag, width, height, dirty, mode;
	public static short[] buffer;
	public static int[] buffer2;
	public static int[] tempInts;

	static {
		nextId = 1;
		// Fixed-size static scratch arrays; every Widget reads and writes the same ones.
		buffer2 = new int[8];
		tempInts = new int[2];
	}

	/**
	 * Returns true when the action is consumed. For -121, -120 and -119 the value becomes a
	 * direction: with flag 4 set, values 1 and 2 give -1 and +1, otherwise values 3 and 4 do. For
	 * example, with flag 4 clear and value 4 the direction is +1, so slot 7 gets applyFlag(action
	 * != -121).
	 */
	private boolean handleKeyAction(Widget root, int action, int value) {
		if (action == -114) {
			updateChildren();
			return true;
		}

		if (action == -128) {
			// Slots 7 and 8 are used as a pair; only slot 7 is tested before both are updated.
			if ((Widget) slots[7] != null) {
				boolean selected = (value != 0);
				((Widget) slots[7]).applyPair(selected, false);
				((Widget) slots[8]).applyPair(selected, false);
			}
			return false;
		}

		if (action == -125) {
			boolean leftValid = ((Widget) slots[7]) != null && ((Widget) slots[7]).isAncestorOf(root);
			boolean rightValid = ((Widget) slots[8]) != null && ((Widget) slots[8]).isAncestorOf(root);
			// Propagates -111 only for values 0 or 3, and only when root lies under one of the
			// paired widgets.
			if ((value == 0 || 3 == value) && (leftValid || rightValid)) {
				propagate(this, -111, 1);
			}
		} else if (action == -121 || action == -120 || action == -119) {
			int direction = 0;
			if (getFlag(4) != 0) {
				if (value == 1) direction = -1;
				else if (value == 2) direction = 1;
			} else if (value == 3) {
				direction = -1;
			} else if (value == 4) {
				direction = 1;
			}

			if (direction != 0) {
				// With no children the directional press is still reported as consumed, but
				// nothing changes.
				if (count <= 0) return true;

				if ((Widget) slots[7] != null) {
					Widget target;
					if (direction == 1) target = (Widget) slots[7];
					else target = (Widget) slots[8];

					// The toggle argument is false only for -121.
					boolean toggle = (action != -121);
					target.applyFlag(toggle);
				} else if (action == -121) {
					propagate(this, -111, 1);
				}

				// Only -119 also moves the focus.
				if (action == -119) {
					if (kind != 96) {
						scrollFocus(direction, true);
					} else {
						scrollFocus(direction, true);
					}
				}
				return true;
			} else if (kind != 96) {
				// With no direction, the value acts as a key compared with each eligible child's
				// flag 8, truncated to a byte. The first match selects that slot and applies the
				// flag, ending the scan. A child is eligible when its own flag 4 is set or this
				// widget's flag 8 is zero.
				boolean acted = false;
				for (int i = 0; i < count; i++) {
					Widget child = ((Widget[]) slots[6])[i];
					if (child.getFlag(4) != 0 || getFlag(8) == 0) {
						if (value == (byte) child.getFlag(8)) {
							selectSlot(i, true, true, true);
							boolean toggle = (action != -121);
							child.applyFlag(toggle);
							acted = true;
							break;
						}
					}
				}
				return acted;
			}
		}
		return false;
	}

	/**
	 * Writes length bytes through slot 2 and returns the next offset, so calls can be chained;
	 * offset 10 with length 4 returns 14.
	 */
	private static int writeSlice(Widget widget, int length, byte[] buffer, int offset) {
		((Widget) widget.slots[2]).writeBytes(buffer, offset, length);
		return offset + length;
	}

	private void setChildren(Widget screen, Widget mapscreen) {
		// The main screen is reset before the new screen pair is stored, and slot 4 registers
		// again afterwards.
		getMainScreen().reset();
		slots[1] = screen;
		slots[3] = mapscreen;
		slots[0] = null;
		((Widget) slots[4]).registerSelf();
		if (mapscreen != null) mapscreen.notifyChange(1);
	}

	/**
	 * Follows slot-0 links index times from the head in slot 4; index 0 returns the head itself.
	 */
	private Widget nodeAt(int index) {
		Widget node = (Widget) slots[4];
		for (int i = 0; i < index; i++) {
			node = (Widget) node.slots[0];
		}
		return node;
	}

	/**
	 * Unlinks the first ListNode whose node field is the target; when that entry is the head, slot
	 * 0 is moved to its successor.
	 */
	private void removeFromList(Widget node) {
		ListNode prev = null;
		ListNode current = (ListNode) slots[0];
		while (current != null && current.node != node) {
			prev = current;
			current = current.next;
		}

		ListNode next = current.next;
		if (prev == null) slots[0] = next;
		else prev.next = next;
	}

	/**
	 * The target is detached before resizing, and its width is rounded up to even, so 7 becomes 8.
	 * Centring uses the unrounded width: with parent width 20 and w 7, x is 6. A target wider than
	 * its parent is placed at the origin, and the holder is linked to the parent.
	 */
	private void fitToParent(Widget target) {
		clearRefs();
		Widget holder = new Widget(true);
		slots[6] = holder;
		Widget parent = target.getSuccessor();
		detach(target);
		short w = target.width;
		target.setSize((short) (w + (w & 1)), target.height);
		if (w <= parent.width) {
			short x = (short) ((parent.width - w) / 2);
			target.setPosition(x, (short) 0);
			((Widget) slots[6]).setParentLink(null);
		} else {
			target.setPosition((short) 0, (short) 0);
			((Widget) slots[6]).setParentLink(parent);
		}
	}

	private void measureInto(Widget fallback, boolean preferMax) {
		short[] offset = new short[2];
		computeOffset(offset, fallback, preferMax);
		setOffset(offset[0], offset[1]);
	}

	private void setPanel(Widget background) {
		slots[5] = background;
		// Reapplies the current index after slot 5 changes.
		updateIndex(index);
	}

	private void refreshLayout(Widget focus) {
		resetTo(focus);
		((Widget) slots[11]).updateChildren();
		Widget sidebar = (Widget) slots[12];
		sidebar.setVisible(isSideBarShown((Widget) slots[11]));
	}

	private void resetTo(Widget target) {
		setActive(false);
		// Takes its size from slot 10 and its viewport from the target. It then attaches itself
		// under slot 10 and the target under itself, and finally repositions the first index
		// entries of slot 8.
		setSize(((Widget) slots[10]).width, ((Widget) slots[10]).height);
		setViewport((short) 0, (short) 0, target.width, target.height);
		((Widget) slots[10]).attach(this);
		attach(target);

		for (int i = 0; i < index; i++) {
			((Widget[]) slots[8])[i].reposition();
		}
	}

	/**
	 * Sums the offsets of each ancestor strictly between target and this; when the walk never
	 * reaches this, the result is zero. baseX is the target's left edge relative to this widget,
	 * and childX is how far its right edge overhangs. For example, with width 100 and target width
	 * 40, baseX -10 gives childX -70 and dx -10, while baseX 80 gives childX 20 and dx 20. A
	 * target wider than this widget uses childX when centered and baseX otherwise.
	 */
	private void computeOffset(short[] result, Widget target, boolean centered) {
		int accX = 0;
		int accY = 0;
		int dx = 0;
		int dy = 0;
		Widget node = target.getSuccessor();
		while (node != null && node != this) {
			accX += (node.flag - node.getFlag(2));
			accY += (node.mode - node.getFlag(3));
			node = node.getSuccessor();
		}
		if (node == null) {
			result[0] = 0;
			result[1] = 0;
			return;
		}
		int baseX = accX + target.flag - getFlag(2);
		int baseY = accY + target.mode - getFlag(3);
		int childX = baseX + target.width - width;
		int childY = baseY + target.height - height;
		boolean fitX = target.width > width;
		boolean fitY = target.height > height;
		if (fitX) dx = centered ? childX : baseX;
		else {
			if (baseX < 0) dx = baseX;
			if (childX > 0) dx = childX;
		}
		if (fitY) dy = centered ? childY : baseY;
		else {
			if (baseY < 0) dy = baseY;
			if (childY > 0) dy = childY;
		}
		result[0] = (short) dx;
		result[1] = (short) dy;
	}

	private void notifyBoth(Widget item) {
		((Widget) slots[0]).addChildAt(item);
		((Widget) slots[1]).addSibling(item);
	}

	/**
	 * Scans the chain from the head in slot 4; returns null when node is the head.
	 */
	private Widget findPrevious(Widget node) {
		Widget previous = null;
		Widget current = (Widget) slots[4];
		boolean searching = true;
		while (searching && current != null) {
			if (node != current) {
				previous = current;
				current = (Widget) current.slots[0];
			} else searching = false;
		}
		return previous;
	}

	// Reads words from the source text; each entry holds all trimmed words read so far.
	private Attribute[] splitLines(Widget source, int count) {
		Attribute[] lines = null;
		if (count > 0) {
			lines = new Attribute[count];
			Attribute line = new Attribute();
			int pos = 0;
			boolean hasNext = false;
			// Values end at a zero; another word exists only if some value before that zero is one
			// that containsId rejects.
			if (((Attribute) source.slots[2]).values[source.index] != 0) {
				for (int i = source.index; ((Attribute) source.slots[2]).values[i] != 0 && !hasNext; i++) {
					if (!source.containsId(((Attribute) source.slots[2]).values[i])) {
						hasNext = true;
					}
				}
			}
			while (hasNext) {
				Attribute current = new Attribute();
				int len = shortLength(((Attribute) source.slots[2]).values);
				// Separators before a word are skipped; the first separator after a non-empty word
				// ends it.
				while (source.index < len) {
					short ch = ((Attribute) source.slots[2]).values[source.index++];
					if (!source.containsId(ch)) {
						current.appendChars(Attribute.of(ch).values);
					} else if (shortLength(current.values) > 0) {
						break;
					}
				}
				Attribute trimmed = new Attribute(current);
				while (shortLength(trimmed.values) > 0 && trimmed.values[0] == 32) trimmed.remove(0, 1);
				int k = shortLength(trimmed.values);
				while (k > 0 && trimmed.values[k - 1] == 32) {
					trimmed.remove(k - 1, 1);
					k = shortLength(trimmed.values);
				}
				line.append(trimmed);
				// Each entry copies the accumulated line, so entry i holds words 0 through i.
				lines[pos++] = new Attribute(line);
				if (((Attribute) source.slots[2]).values[source.index] != 0) {
					hasNext = false;
					for (int i = source.index; ((Attribute) source.slots[2]).values[i] != 0 && !hasNext; i++) {
						if (!source.containsId(((Attribute) source.slots[2]).values[i])) {
							hasNext = true;
						}
					}
				} else hasNext = false;
			}
		}
		// Returns null when count is not positive.
		return lines;
	}

	private Widget findNearbyPiece(int x0, int y0) {
		// Checks (x0,y0), (x0,y0-1), (x0-1,y0) and (x0-1,y0-1) in that order and returns the first
		// unavailable kind-25 tile.
		for (int x = 0; x < 2; x++) {
			for (int y = 0; y < 2; y++) {
				Widget piece = getToolbar().getRoot().getTile(x0 - x, y0 - y);
				if (piece != null
						&& piece.kind == 25 && !piece.isAvailable()) {
					return piece;
				}
			}
		}
		return null;
	}

	/**
	 * Also returns true when child is this widget itself.
	 */
	private boolean isAncestorOf(Widget child) {
		Widget current = child;
		while (current != null) {
			if (current == this) return true;
			current = current.getSuccessor();
		}
		return false;
	}

	// With dim set, applies the values stored in other's int slots; otherwise stores this widget's values there.
	private void syncBounds(int type, boolean dim, Widget other) {
		if (dim) {
			short first = 0;
			short second = 0;
			if (type == 1 || type == 2 || type == 3) {
				int[] bounds = ((int[]) other.slots[2]);
				// When the low byte of other.dirty is non-zero, each value is its base entry plus
				// the entry four places later; otherwise the base alone is used.
				first = (byte) other.dirty != 0
						? (short) (bounds[0] + bounds[4])
						: (short) bounds[0];
				second = (byte) other.dirty != 0
						? (short) (bounds[1] + bounds[5])
						: (short) bounds[1];
			}
			switch (type) {
				case 1 -> setPosition(first, second);
				case 2 -> setSize(first, second);
				// Keeps the centre fixed: with flag 10, width 40 and a new width of 20, x becomes
				// 10 + 20 - 10 = 20.
				case 3 -> setBounds((short) (flag + (width >> 1) - (first >> 1)),
						(short) (mode + (height >> 1) - (second >> 1)),
						first, second);
				case 4 -> {
					int[] bounds = ((int[]) other.slots[2]);
					short[] result = (byte) other.dirty != 0
							? toShortQuad(
									(short) (bounds[0] + bounds[4]),
									(short) (bounds[1] + bounds[5]),
									(short) (bounds[2] + bounds[6]),
									(short) (bounds[3] + bounds[7]))
							: toShortQuad(
									(short) bounds[0],
									(short) bounds[1],
									(short) bounds[2],
									(short) bounds[3]);
					setBounds(result[0], result[1], result[2], result[3]);
				}
				case 5 -> {
					int[] bounds = ((int[]) other.slots[2]);
					int value = (byte) other.dirty != 0
							? bounds[0] + bounds[4]
							: bounds[0];
					// Only the low bit of the value decides the active state.
					boolean enabled = (value & 1) != 0;
					setActive(enabled);
				}
				default -> {
				}
			}
		} else if (type == 1) {
			((int[]) other.slots[2])[4] = flag;
			((int[]) other.slots[2])[5] = mode;
		} else if (type == 2 || type == 3) {
			((int[]) other.slots[2])[4] = width;
			((int[]) other.slots[2])[5] = height;
		} else if (type == 4) {
			((int[]) other.slots[2])[4] = flag;
			((int[]) other.slots[2])[5] = mode;
			((int[]) other.slots[2])[6] = width;
			((int[]) other.slots[2])[7] = height;
		} else if (type == 5) {
			boolean active = isActive();
			((int[]) other.slots[2])[4] = (active ? 1 : 0);
		}
	}

	/**
	 * If node was the tail, slot 3 becomes its predecessor; if it was the head, slot 4 becomes its
	 * successor. The node's own link is then cleared before relayout.
	 */
	private void unlinkChild(Widget node) {
		Widget after = (Widget) node.slots[0];
		Widget before = findPrevious(node);
		if (after == null) slots[3] = before;
		if (before != null) before.slots[0] = after;
		else slots[4] = after;
		node.slots[0] = null;
		node.relayout();
	}

	/**
	 * The listed type codes map to fixed constructor arguments; any other code is built by
	 * createDefault.
	 */
	private Widget createPiece(int type) {
		Widget item = null;
		switch (type) {
			case -30 -> item = new Widget(21, 819225, -51, -45, 14, 88);
			case -19 -> item = new Widget(20, 819225, -50, -48, 13, 88);
			case -18 -> item = new Widget(19, 819225, -49, -45, 12, 88);
			case -17 -> item = new Widget(18, 819225, -44, -45, 11, 88);
			case -16 -> item = new Widget(9, 688149, 172);
			case -15 -> item = new Widget(10, 655380, 134);
			case -14 -> item = new Widget(11, 720918, 78);
			case -13 -> item = new Widget(13, 753687, 64);
			case -11 -> item = new Widget(22, 851994, 7);
			case -10 -> item = new Widget(8, 622611, 105);
			case -9 -> item = new Widget(3, 557073, 3000, 94);
			case -8 -> item = new Widget(5, 819225, -35, -36, 19, 47);
			case -2 -> item = new Widget(2, 589842, 3000, 122);
			default -> {
			}
		}
		if (item == null) {
			item = createDefault(type);
		}
		return item;
	}

	private Widget getChildAt(int index) {
		return (((Widget[]) slots[1])[clampIndex(index, 32767, 0)]);
	}

	private void setCurrent(Widget current) {
		// Setting the same widget again does nothing, and a null is stored without wrapping or
		// relayout.
		if ((Widget) slots[4] != current) {
			slots[4] = current;
			if (current == null) return;
			wrapText();
			relayout();
		}
	}

	private void initFrom(Widget source, int count) {
		// The index starts at -1, and slot 2 gets a fresh widget owned by this one.
		index = -1;
		slots[3] = source;
		this.count = count;
		Widget e = new Widget(10);
		slots[2] = e;
		((Widget) slots[2]).setOwner(this);
	}

	private Widget getChildSlot(int index) {
		return (((Widget[]) slots[6])[index]);
	}

	/**
	 * Skips null entries and returns the first item among the first size entries whose slot-1
	 * Attribute matches, or null when none does.
	 */
	private Widget findMatch(Widget[] list, int size, Attribute attrs) {
		Widget best = null;
		for (int i = 0; i < size; i++) {
			Widget item = list[i];
			if (item == null) continue;
			if (((Attribute) item.slots[1]).matches(attrs)) {
				best = item;
				break;
			}
		}
		return best;
	}

	private Widget(Widget fallback, Widget source, Attribute path, short n, short delta, short kind, short empty,
	               byte ranges) {
		// Order matters here: the widget is marked dirty and flag 4 is set before attaching, and
		// bounds are set before slot 4 is filled.
		init((short) 2, 8, 6, 2, 0, 3, 0, -1);
		markDirty();
		setFlag(4, (short) 1);
		attach(fallback);
		setBounds(n, delta, kind, empty);
		setCurrent(source);
		setAttr(path);
		setMode(ranges);
	}

	private Widget(Widget owner, boolean index, boolean line) {
		init((short) 131, 3, 0, -1, 0, -1, 0, -1);
		slots[2] = null;
		slots[0] = null;
		slots[1] = owner;
		// The height and dirty fields hold the two booleans as 1 or 0.
		this.height = (short) (index ? 1 : 0);
		this.dirty = (short) (line ? 1 : 0);
		slots[2] = new Widget[3];
		slots[0] = new Widget[3];
	}

	private Widget(Attribute attrs, Widget[] tiles, int editorWidth, int editorHeight) {
		init((short) 22, 3, 0, -1, 0, 0, 0, -1);
		slots[1] = null;
		Attribute copy = new Attribute(attrs);
		slots[2] = copy;
		this.index = editorWidth;
		// Slot 1 holds the tile array, and slot 2 holds a copy of attrs.
		slots[1] = tiles;
	}

	private Widget(Widget source, byte index, boolean active) {
		init((short) 129, 4, 0, -1, 0, 0, 0, -1);
		resetWith(source);
		// The flag field stores the index byte, and height stores active as 1 or 0.
		this.flag = index;
		Widget root = new Widget(139);
		Widget e = new Widget(root, 3);
		slots[3] = e;
		this.height = (short) (active ? 1 : 0);
	}

	private Widget(Widget parent, byte level, Widget contents) {
		init((short) 95, 5, 0, -1, 0, 0, 0, -1);
		resetWith(parent);
		mode = 3;
		this.height = level;
		flag = -1;
		slots[4] = contents;
	}

	private Widget(Widget relativeTo, Widget parent, boolean isTextfield) {
		init((short) 100, 8, 0, -1, 0, -1, 0, -1);
		slots[7] = null;
		Widget overlay = null;
		// Slot 1 gets an overlay only for a text field; slot 7 holds four ints, all zeroed.
		if (isTextfield) {
			overlay = new Widget(30);
		}
		slots[1] = overlay;
		slots[3] = parent;
		slots[0] = relativeTo;
		Widget e1 = new Widget(146);
		slots[6] = e1;
		Widget e2 = new Widget(167);
		slots[5] = e2;
		slots[7] = new int[4];
		Widget e = new Widget(126);
		slots[2] = e;
		for (int i = 0; i < 4; i++) {
			((int[]) slots[7])[i] = 0;
		}
	}

	private Widget(Widget parent, boolean nextToPanel) {
		init((short) 132, 4, 0, -1, 0, 0, 0, -1);
		resetWith(parent);
		width = 0;
		// Mode 0 means next to the panel; only then are height and flag read from the sidebar's
		// open and locked state.
		mode = (short) (nextToPanel ? 0 : 1);
		if (mode == 0) {
			Widget sidebar = (Widget) getSideBar().slots[1];
			height = (short) (sidebar.isOpen() ? 1 : 0);
			flag = (short) (getToolbar().isLocked(sidebar) ? 1 : 0);
		}
	}

	private Widget(Attribute caption, Attribute flags, Attribute remarks, Attribute charlist, Attribute name,
	               Widget screen) {
		init((short) 117, 4, 0, -1, 0, -1, 0, -1);
		Attribute e1 = new Attribute(caption);
		// Caption goes to slot 1, flags to 3, name to 2 and charlist to 0.
		slots[1] = e1;
		Attribute e2 = new Attribute(flags);
		slots[3] = e2;
		Attribute e3 = new Attribute(name);
		slots[2] = e3;
		Attribute e4 = new Attribute(charlist);
		slots[0] = e4;
		new Attribute(remarks);
	}

	private Widget(Widget parent, byte number, int x, int y) {
		init((short) 25, 2, 1, 0, 0, -1, 0, -1);
		setPositionPair(x, y);
		slots[1] = parent;
		// The width field stores the number.
		this.width = number;
		mode = 0;
	}

	private Widget(Widget current, int index, int oldIndex) {
		// oldIndex picks the setup: with 3, index becomes the count given to initFrom; with 35 it
		// becomes cursor; otherwise it becomes the index field.
		switch (oldIndex) {
			case 3 -> {
				init((short) 3, 4, 0, -1, 0, 0, 0, -1);
				initFrom(current, index);
			}
			case 35 -> {
				init((short) 35, 3, 0, -1, 0, 0, 0, -1);
				resetWith(current);
				cursor = index;
			}
			default -> {
				init((short) 148, 5, 2, 2, 0, 4, 0, -1);
				rebindAndRefresh(current);
				this.index = index;
			}
		}
	}
}
