/*
 * Holds a general-purpose node whose children and data sit in the untyped slots array, cast at
 * each use to Widget, Widget[], Attribute[], int[], short[] or byte[] by fixed index, next to int
 * and short fields whose meaning each method sets for itself. Most methods walk these fixed slot
 * paths into child widgets to lay out panels, track a single selection, adjust per-key totals and
 * build scroll keyframes. restoreState and openStore move a saved-data loader through numbered
 * status values, and openStore sizes and verifies saved bytes from a RecordStore with a CRC32
 * check. The static enabled switch decides whether loading ends with a garbage-collection request.
 */
import javax.microedition.rms.RecordStore;

public final class Widget {
	/**
	 * Each method fixes its own layout of indices and element types here; storing a different type
	 * at an index makes the later cast throw ClassCastException.
	 */
	public Object[] slots;
	public static int nextId = 1;
	public int count;
	public static int[] sharedPair = new int[2];
	public int state;
	/**
	 * When true, restoreState asks the runtime for a garbage collection after loading.
	 */
	public static boolean enabled = true;
	public static short[] sharedTable;
	public int variant;
	public int capacity;
	public int cursor;
	public int size;
	public short kind;
	public short width;
	public short height;
	public short status;
	public short mode;
	public short flag;

	public final void shiftPosition(short x, short y, short wi, short hi) {
		// Adds the offsets to the current position; the sums are cast to short, so they wrap past
		// 32767.
		setBounds((short) (x + getX()), (short) (y + getY()), wi, hi);
	}
	private void selectOption(int battleType, boolean onlyStopEnemy) {
		// A zero status makes the whole selection a no-op.
		if (status == 0) return;
		Widget defaultMap = (Widget)slots[0];
		Widget mainPanel  = (Widget)slots[1];
		Widget targetPanel = null;
		int spriteId;
		switch (battleType) {
			case 0:
				spriteId = 0;
				break;
			case 1:
				spriteId = 0;
				break;
			case 2:
				spriteId = 0;
				break;
			default:
				spriteId = -1;
				break;
		}
		// Type 1 reads panel slot 2, type 0 slot 1, type 2 slot 0, each taking that panel's
		// slots[1]; any other type leaves targetPanel null and spriteId -1.
		if (battleType >= 1 && battleType < 2) {
			targetPanel = (Widget) ((Widget)mainPanel.slots[2]).slots[1];
		} else if (battleType >= 0 && battleType < 1) {
			targetPanel = (Widget) ((Widget)mainPanel.slots[1]).slots[1];
		} else if (battleType >= 2 && battleType < 3) {
			targetPanel = (Widget) ((Widget)mainPanel.slots[0]).slots[1];
		}
		Widget reinforceUnit = (Widget) targetPanel.getItem(spriteId);
		defaultMap.attachTo(reinforceUnit);
		((Widget)slots[0]).setLooping(onlyStopEnemy);
		((Widget)slots[0]).play();
	}
	private boolean isSlotBlocked(byte id, int localX, int localY) {
		// Column 21 of the owner's row for id gives the limit passed to the placement check.
		int limit = getToolbar().getOwner().getValueAt(id, 21);
		// если разместить нельзя — слот занят
		if (!((Widget)slots[2]).checkSlot(
				id, localX, localY,
				limit
		)) {
			return true;
		}
		return false;
	}
	private int popValue() {
		// Works as a stack over the int[] in slots[1]: count is the top index plus one, so it is
		// decremented before the read; with count at 0 the read index is -1 and throws
		// ArrayIndexOutOfBoundsException.
		status = 0;
		count--;
		return ((int[])slots[1])[count];
	}
	private void showMessage(Attribute msg) {
		selectIndex(msg);
		((Widget)slots[24]).setVisible(true);
	}
	private short[] getBounds() {
		// Packs flag, mode, width and height in that order; elsewhere here flag and mode serve as
		// the left and top edges.
		return toShortQuad(flag, mode, width, height);
	}
	private void updateItems() {
		int mode = ((Widget)slots[9]).cursor;
		// The new mode is compared with pending key 1, and an unchanged mode skips the rebuild.
		if (mode == hasPending(1)) return;
		// flag 1 marks that the five item widgets and seven row widgets are on screen; they are
		// hidden and released before anything new is built.
		if (flag != 0) {
			flag = 0;
			// очистить старые слоты
			for (int i = 0; i < 5; i++) {
				if (((Widget[])slots[11])[i] != null) {
					((Widget[])slots[17])[i].setVisible(false);
					((Widget[])slots[11])[i].reset();
					((Widget[])slots[11])[i] = null;
					((Widget[])slots[17])[i] = null;
				}
			}
			for (int i = 0; i < 7; i++) {
				if (((Widget[])slots[16])[i] != null) {
					((Widget[])slots[16])[i].setVisible(false);
				}
			}
		}
		Widget title = ((Widget[])((Widget)slots[12]).slots[6])[0];
		Widget link  = title.getSlotX2(0);
		// Modes 3 and 4 build a stacked list of items and rows; any other mode shows the text in
		// slots[14] at that mode index.
		if (mode == 3 || mode == 4) {
			flag = 1;
			Widget resources  = (Widget)((Widget)slots[4]).slots[1];
			// Mode 3 takes items 46..50 and rows 32..38 from resources; mode 4 shifts to items
			// 51..55 and rows 39..45.
			int band   = mode == 3 ? 0 : 5;
			int digits = mode == 3 ? 0 : 7;
			int h;
			for (int i = 0; i < 5; i++) {
				((Widget[])slots[17])[i] = (Widget)resources.getItem(46 + band + i);
			}
			for (int i = 0; i < 7; i++) {
				((Widget[])slots[16])[i] = (Widget)resources.getItem(32 + digits + i);
			}
			// Every item shares this x, which centres item 1 inside the width of slots[12].
			int x = (((Widget)slots[12]).width
					- ((Widget[])slots[17])[1].width) / 2;
			((Widget[])slots[16])[0].setVisible(true);
			// h is the next free y: one past the row's bottom plus an 8-pixel gap.
			h = ((Widget[])slots[16])[0].getBottom() + 1 + 8;
			// Each pass places item i at h, puts row i+1 three pixels under it, then moves h eight
			// pixels past that row.
			for (int i = 0; i < 5; i++) {
				((Widget[])slots[11])[i] = new Widget(((Widget[])slots[17])[i], 148);
				((Widget[])slots[17])[i].setPosition((short) x, (short) h);
				((Widget[])slots[17])[i].setVisible(true);
				((Widget[])slots[11])[i].runTask();
				short y = (short) (((Widget[])slots[17])[i].getBottom() + 1 + 3);
				((Widget[])slots[16])[i + 1].setPosition((short) 0, y);
				((Widget[])slots[16])[i + 1].setVisible(true);
				h = ((Widget[])slots[16])[i + 1].getBottom() + 1 + 8;
			}
			((Widget[])slots[16])[6].setPosition((short) 0, (short) (h - 8 + 11));
			((Widget[])slots[16])[6].setVisible(true);
			int bottom = ((Widget[])slots[16])[6].getBottom() + 1;
			// The list replaces the link text, so the title keeps its width and its height is
			// stretched to the last row's bottom.
			link.setPosition2(fromString(""));
			title.setValue(title.width, (short) bottom);
		} else {
			link.setPosition2(((Attribute[])slots[14])[mode]);
			title.setValue(link.width, link.height);
		}
		((Widget)slots[12]).refreshLayout();
		((Widget)slots[13]).setContent(wrapContent((Widget)slots[12]));
		((Widget)slots[13]).activate();
		notifyChange(1, mode);
	}
	public final void restoreState() {
		Widget whole = (Widget)slots[1];
		whole.loadResource();
		Widget section0 = (Widget)whole.slots[0];
		// Status runs 1 → 2 or 3 → 4 → 6, and the (byte) casts compare only the low eight bits; at
		// status 1 the section is sought to the offset stored at index height.
		if ((byte)status == 1) section0.seekTo(((int[])whole.slots[2])[height]);

		// section0 sits in slots[2] only while values are read and is cleared before returning.
		slots[2] = section0;
		if ((byte)status == 1) {
			// A true flag ends at status 2 with nothing read; false goes on to status 3.
			if (readBoolean())
				status = 2;
			else
				status = 3;
		}
		int wordCount = 0;
		if ((byte)status == 3) {
			// A block of shorts counted by skipCount is read and discarded before the word count.
			int skipCount = readInt();
			for (int i = 0; i < skipCount; i++) {
				readShort();
			}
			wordCount = readInt();
			size = wordCount;
			// slots[4] gets one value per word; slots[5], sized by variant, is scratch released
			// once the words are read.
			slots[4] = new Object[wordCount];
			variant = readInt();
			slots[5] = new Object[variant];
			cursor = 0;
			count = 0;
			status = 4;
		}
		if ((byte)status == 4) {
			// count is the resume index, zeroed when status 3 runs.
			while (count < wordCount) {
				((Object[])slots[4])[count] = readValue((byte) 0, true, true);
				count++;
			}
			state = 0;
			slots[5] = null;
			status = 6;
		}
		slots[2] = null;
		if (enabled) {
			Runtime.getRuntime().gc();
		}
	}
	private byte takeSelected(boolean keep) {
		// Looks up the element under the sidebar's cell; result stays 2 when that cell is empty.
		Widget sideBar = getSideBar();
		int cellX = sideBar.getCellX();
		int cellY = sideBar.getCellY();
		Widget target = (Widget)slots[1];
		Widget root = target.getRoot();
		Widget selected = root.findAt(cellX, cellY);
		int result = 2;
		if (!selected.isEmpty()) {
			byte order = selected.getOrder();
			// Result is 0 while fewer than 5 elements of the selected type are counted, 1 from 5
			// on; a count of 4 gives 0, 5 gives 1.
			if (5 > ((Widget)selected.slots[1]).countOf((byte)selected.width)) {
				result = 0;
			} else {
				result = 1;
			}
			// снимаем вклад выбранного элемента
			for (int key = 0; key < 5; key++) {
				Widget table = (Widget)target.slots[0];
				byte entryKey = (byte)key;
				root.adjustEntry(entryKey, -table.getValue(order, entryKey));
			}
			((Widget)root.slots[3]).markCell(selected.status, selected.height, selected.getLayer(), true);
			// With keep the element moves from root into target with flag 0 and mode 2; otherwise
			// it leaves storage and its cell is cleared.
			if (keep) {
				root.detach(selected);
			} else {
				Object cleared = null;
				getStorage().detach(selected);
			}
			if (keep) {
				selected.flag = 0;
				selected.mode = 2;
				target.append(selected);
			} else {
				((Widget)((Widget)target.slots[1]).slots[1]).clearCell(cellX, cellY);
			}
		}
		return (byte)result;
	}
	private void adjustEntry(byte id, int delta) {
		// Adds delta to column 0 of row id in the panel's int table; a negative delta subtracts.
		Widget panel = (Widget)slots[2];
		panel.setEntryValue(id, ((int[][])panel.slots[3])[id][0] + delta);
	}
	private int getValueAt(byte id, int index) {
		// Reads column index from the int[] held in slot 1 of the id-th widget.
		return ((int[])((Widget[])slots[1])[id].slots[1])[index];
	}
	private int findIndex(short key) {
		// бинарный поиск: ключ лежит в последней ячейке каждой записи из 8 значений
		int low = 0;
		int high = (((short[])slots[2]).length >> 3) - 1;
		int target = key & 0xffff;
		while (low <= high) {
			// Addition binds tighter than the shift, so this is (low + high) >> 1.
			int mid = low + high >> 1;
			int value = ((short[])slots[2])[(mid << 3) + 7] & 0xffff;
			if (target == value) {
				return mid;
			}
			if (target < value) {
				high = mid - 1;
			} else {
				low = mid + 1;
			}
		}
		// 65535 means the key was not found.
		return 65535;
	}
	private boolean canStart() {
		// True only while slots[0] is empty and either something is queued or slots[3] is set.
		if ((Widget)slots[0] == null && (hasQueued() || (Widget)slots[3] != null)) {
			return true;
		}
		return false;
	}
	private boolean checkBit(byte id, byte bit) {
		// Bit 0 and bit 1 have their own checks; any other value uses checkBit2.
		if (bit == 0) {
			return checkBit0(id);
		}
		if (bit == 1) {
			return checkBit1(id);
		}
		return checkBit2(id);
	}
	private short readWord() {
		// Big-endian: Java evaluates left to right, so the first byte read is the high one, and
		// the mask stops the low byte's sign extension; bytes 0x12 then 0x34 give 0x1234.
		return (short) (readByte() << 8 | readByte() & 0xff);
	}
	private void applyToResources(byte key) {
		((Widget)((Widget)slots[4]).slots[1]).applyKey(key);
	}
	private void setTriple(short[] values) {
		short[] current = (short[])slots[2];
		// current and target are the same array; invalidate runs only when one of the three values
		// changes.
		boolean same = current[0] == values[0] && current[1] == values[1] && current[2] == values[2];
		if (!same) {
			short[] target = (short[])slots[2];
			target[0] = values[0];
			target[1] = values[1];
			target[2] = values[2];
			invalidate();
		}
	}
	private void markResourcesDone() {
		((Widget)((Widget)slots[4]).slots[1]).status = 5;
	}
	private void loadProducts(int newVariant) {
		// The product list is built once and cached in slots[3]; later calls only redo the match
		// search.
		this.variant = newVariant;
		if (isReady()) {
			if ((Attribute[])slots[3] == null) {
				Attribute raw = new Attribute(resolveValue(fromString("MG_PRODUCTS")));
				int productCount = 0;
				// With no content slots[3] stays null and productCount 0, so variant 2 stores an
				// empty filtered array.
				if (hasContent(raw)) {
					Attribute separator = new Attribute(fromString(","));
					Widget tokenizer = new Widget(raw, separator, 196);
					productCount = tokenizer.countTokens();
					Attribute[] products = splitTokens(tokenizer, productCount);
					slots[3] = products;
				}
				if (this.variant == 2) {
					// оставляем только подходящие продукты
					Attribute[] filtered = new Attribute[productCount];
					int kept = 0;
					for (int i = 0; i < productCount; i++) {
						filtered[i] = null;
						if (!isPurchased(((Attribute[])slots[3])[i]) && !isPending(((Attribute[])slots[3])[i])) {
							((Attribute[])slots[3])[i] = null;
						} else {
							filtered[kept] = ((Attribute[])slots[3])[i];
							kept++;
						}
					}
					slots[3] = null;
					slots[3] = filtered;
					productCount = kept;
				}
				// cursor is the number of usable products the search below scans.
				cursor = productCount;
				capacity = productCount;
			}
			if ((Attribute[])slots[4] == null) {
				Attribute list = (Attribute)((Widget)((Widget)slots[1]).slots[1]).getItem(0);
				Attribute separator = new Attribute(fromString(","));
				Widget tokenizer = new Widget(list, separator, 196);
				size = tokenizer.countTokens();
				Attribute[] items = splitTokens(tokenizer, size);
				slots[4] = items;
			}
			boolean found = false;
			// The labelled break leaves both loops at the first item matching any product.
			search: {
				if (cursor > 0) {
					for (int i = 0; i < size; i++) {
						Attribute item = ((Attribute[])slots[4])[i];
						for (int j = 0; j < cursor; j++) {
							if (item.matches(((Attribute[])slots[3])[j])) {
								found = true;
								break search;
							}
						}
					}
				}
			}
			// With no product matching an item, or no products, variant falls back to 0.
			if (!found) {
				this.variant = 0;
			}
		}
	}
	private void showStats(byte id) {
		Widget owner = getToolbar().getOwner();
		int balance = owner.getBalance(id);
		Widget indicator = (Widget)slots[15];
		int icon;
		// Balance maps to an icon: 40 gives 6, 0 gives 2, -40 gives 3, -80 gives 4.
		if (balance >= 79) {
			icon = 7;
		} else if (balance >= 39) {
			icon = 6;
		} else if (balance >= 1) {
			icon = 5;
		} else if (balance >= -39) {
			icon = 2;
		} else if (balance >= -79) {
			icon = 3;
		} else {
			icon = 4;
		}
		indicator.setIcon(icon);
		Widget source = (Widget)((Widget)((Widget)slots[19]).slots[1]).getItem(id);
		((Widget)slots[14]).setSource(source);
		Widget text = (Widget)slots[14];
		Widget font = (Widget)text.slots[5];
		Widget scroller = (Widget)slots[31];
		Widget animation = (Widget)slots[30];
		short[] keys = (short[])slots[38];
		short textHeight = font.lineHeight(text.count);
		short scrollerHeight = scroller.height;
		// A positive overflow builds a scroll animation; otherwise the scroller is placed
		// statically, offset by half the overflow.
		int overflow = scrollerHeight - textHeight - 69;
		short left = scroller.flag;
		short startY = (short)(69 - scrollerHeight);
		animation.stop();
		if (overflow > 0) {
			// текст не помещается — строим ключевые кадры прокрутки
			scroller.setPosition(left, startY);
			// Scrolling takes 300 time units per unit of distance, with 1000 more for the ending.
			int distance = overflow + 15;
			int duration = distance * 300;
			int total = duration + 1000;
			int[] origin = {0, 0};
			int[] shifted = {0, distance};
			int[] rest = {0, 0};
			int[] back = {0, -7};
			// Fixed-point 16.16 arithmetic (458752 is 7 << 16) gives duration/2 × (1 −
			// 7/(distance+7)); for overflow 5, distance is 20, duration 6000, and eased is 3000 ×
			// 20/27 = 2222.
			int eased = (int) ((long) (65536 - 458752 / (distance + 7)) * ((duration << 16) / 2) >> 16) >> 16;
			int settle = eased + duration / 2;
			// With those numbers the frames are 0 at 0, distance at 2222, held to 2722, -7 at
			// 5722, held to 6222, and 0 at 7000; times are cast to short and stay exact only below
			// 32768.
			setKeyframe(0, (short) 0, origin, keys);
			setKeyframe(1, (short) eased, shifted, keys);
			setKeyframe(2, (short) (eased + 500), shifted, keys);
			setKeyframe(3, (short) (settle + 500), back, keys);
			setKeyframe(4, (short) (settle + 1000), back, keys);
			setKeyframe(5, (short) total, rest, keys);
			keys[5] = (short) total;
			animation.start();
		} else {
			scroller.setPosition(left, (short) (overflow / 2 + startY));
		}
		int row = 0;
		// Indices 0..9 except 6 with non-zero values fill rows in order; remaining rows up to 3
		// are cleared with -1.
		for (int i = 0; i <= 9; i++) {
			int value = owner.getValue(id, (byte) i);
			if (i != 6 && value != 0) {
				setBonusRow(row++, (byte) i, value);
			}
		}
		for (; row < 3; row++) {
			setBonusRow(row, (byte) -1, 0);
		}
	}
	private short getActiveExtent() {
		// Flag 4 picks flag 3 of slots[9] instead of flag 2; getWidth uses the same flag to choose
		// the vertical measure.
		if (getFlag(4) != 0) {
			return ((Widget)slots[9]).getFlag(3);
		}
		return ((Widget)slots[9]).getFlag(2);
	}
	private void refreshDetails() {
		rebindAndAttach();
		Widget panel = (Widget)slots[5];
		Widget first = (Widget)panel.getItem(7);
		Widget second = (Widget)panel.getItem(8);
		first.setFrame((byte) hasPending(4));
		second.setFrame((byte) hasPending(1));
		bindValue((Widget)slots[9], hasPending(0));
		Attribute caption = (Attribute)panel.getItem(hasPending(2));
		Widget body = (Widget)panel.getItem(4);
		// Pending value 5 under key 3 restyles the first line of the body before its text is set.
		if (hasPending(3) == 5) {
			((Widget[])body.slots[6])[0].setStyle((byte) 1);
		}
		setText(body, caption, false);
		((Widget)slots[11]).setContent(wrapContent(body));
		((Widget)slots[12]).setVisible(false);
	}
	private void refreshWithHighlight() {
		rebindChildren();
		if (hasPending(0) > 0) {
			((Widget)slots[2]).highlight();
		}
	}
	private void rebindChildren() {
		// The rebinding only happens when slots[8] exists; the first count tasks in slots[3] run
		// either way.
		if ((Widget)slots[8] != null) {
			Widget first = (Widget)((Widget)slots[5]).getItem(1);
			((Widget)slots[7]).slots[0] = first;
			Widget second = (Widget)((Widget)slots[5]).getItem(2);
			((Widget)slots[6]).slots[0] = second;
			((Widget)slots[8]).attachChild((Widget)slots[2]);
		}
		for (int i = 0; i < count; i++) {
			((Widget[])slots[3])[i].runTask();
		}
	}
	private void rebindAndAttach() {
		rebindChildren();
		// A non-zero height sets the toolbar panel's height to 1 and links its tracker to
		// slots[8].
		if (height != 0) {
			Widget panel = (Widget)getToolbar().slots[5];
			panel.height = 1;
			((Widget)panel.slots[6]).trackWidget((Widget)slots[8]);
			((Widget)panel.slots[6]).linkWidget((Widget)panel.slots[7]);
		}
	}
	private void refreshEntries() {
		rebindAndAttach();
		if (!((Widget)((Widget)getMainScreen().slots[11]).slots[11]).isReady()) {
			// When not ready, the entry at -20 is removed if findOffset returns a non-negative
			// offset.
			int offset = findOffset((Widget)slots[9], -20);
			if (offset >= 0) {
				removeAt((Widget)slots[9], offset);
			}
		}
		fill((Widget)slots[9], 0, hasPending(0));
	}
	private int scaleByCount(int amount) {
		int result = amount;
		// Above 9999 amounts drop to 30%, above 999 to 60%; amount 500 gives 300 at count 1500 and
		// 150 at count 20000, truncated by integer division.
		if (count > 9999) {
			result = amount * 30 / 100;
		} else if (count > 999) {
			result = amount * 60 / 100;
		}
		return result;
	}
	private void loadSingle(Attribute source) {
		// One source is stored and rebuilt with count 1.
		count = 1;
		slots[5] = source;
		rebuild();
	}
	public final boolean select(int id, boolean toggle) {
		// Id 0 means nothing is selected, so it is refused with false.
		if (id == 0) return false;

		int newIndex = resolveIndex(id);
		int curState = state;
		Widget listener = (Widget)slots[6];
		// Toggling the current id clears it and sends -121; toggling another id with flag 6 set
		// only clears the current one.
		if (toggle) {
			if (curState == id) {
				state = 0;
				listener.propagate(listener, -121, newIndex);
			} else if (getFlag(6) != 0) {
				select(curState, true);
			}
		} else {
			// Without flag 6, state 3 and select(5, false) first clears 3 (-121), then recurses
			// with state 0 to select 5 (-120, -119); with flag 6 only the clearing happens.
			if (curState != 0) {
				select(curState, true);
				if (getFlag(6) == 0) {
					select(id, false);
				}
			} else {
				state = id;
				// count is raised to Integer.MAX_VALUE when a new selection starts.
				count = 2147483647;
				listener.propagate(listener, -120, newIndex);
				// -119 follows only if handling -120 left slots[6] the same listener.
				if ((Widget)slots[6] == listener) {
					listener.propagate(listener, -119, newIndex);
				}
			}
		}
		return true;
	}
	private boolean isLastSlot() {
		// Only the low byte of width is used as the mask.
		byte mask = (byte)width;
		return ((Widget)slots[1]).checkBit1(mask);
	}
	private int countFree() {
		int canMerge = 0;
		Widget owner = getSideBar();
		if (owner.countMatches()
				|| owner.isTypeTwo()
		) {
			canMerge = getToolbar().computeCost();
		}
		int diff = count - canMerge;
		// Cost is subtracted only when the sidebar matches or is type two, and the result never
		// goes below zero: count 3 with cost 5 gives 0.
		return diff < 0 ? 0 : diff;
	}
	private short getWidth() {
		if (getFlag(4) != 0) {
			// Inclusive extents: bottom minus the operand's top (mode) plus one when flag 4 is
			// set, otherwise right minus its left (flag) plus one.
			return (short)(inner3().getBottom() - getRightOperand().mode + 1);
		} else {
			return (short)(inner3().getRight() - getRightOperand().flag + 1);
		}
	}
	private void updateIcons2() {
		Widget value = (Widget)((Widget)slots[5]).getItem(3);
		boolean warning = !((Widget)((Widget)slots[12]).slots[1]).isFull();
		boolean popup = ((Widget)slots[12]).isEnabled();
		boolean repaint = !warning && !popup;
		// выбираем Y в зависимости от состояния
		int newY = warning
				? 147
				: popup
				? 134
				: 106;
		value.moveTo(value.getRight(), (short)newY);
		if (repaint) {
			applyPaintFlags(
					false,
					false,
					isLocked()
			);
		}
	}
	private void releaseMenu() {
		if (((Widget)slots[13]).isCompleted()) {
			((Widget)slots[13]).clearSlot();
		}
		// The child is removed, destroyed and cleared, so a repeated call does nothing.
		if ((Widget)slots[11] != null) {
			removeChild3((Widget)slots[11]);
			((Widget)slots[11]).destroy();
			slots[11] = null;
		}
	}
	private int scoreOf(byte idx) {
		int val = ((Widget)slots[2]).clampValue(idx);
		// Equals half the clamped value, truncated: 7 gives 3.
		return 100 * val / 200;
	}
	private boolean isAffordable(byte id) {
		// A non-zero status on entry 13 makes every id affordable; otherwise column 3 of the id's
		// row must not exceed the toolbar level.
		if (((Widget[])((Widget)getMainScreen().slots[11]).slots[2])[13].status != 0) {
			return true;
		}
		if (((Widget)slots[0]).getValueAt(id, 3) > getToolbarLabel().getLevel()) {
			return false;
		}
		return true;
	}
	private void setType(byte newMode) {
		this.mode = newMode;
		// Mode 3 resets its own counter in slots[9] before the copy.
		if (newMode == 3) {
			((int[])slots[9])[(byte)this.mode] = 0;
		}
		((Widget)slots[1]).state = 0;
		Widget mainTask = getSideBar();
		Widget side = (Widget)mainTask.slots[1];

		// A type-two sidebar passes its side panel's order, status and height; otherwise page 13
		// with -1 and -1 are used.
		boolean twoStep = mainTask.isTypeTwo();
		byte subpage = twoStep ? side.getOrder() : 13;
		short prev = twoStep ? side.status : (short)-1;
		short idx = twoStep ? side.height : (short)-1;

		copyEntries((Widget)slots[1],
				(byte)this.mode,
				false,
				false,
				twoStep,
				subpage,
				prev,
				idx);
	}
	private int levelOf(byte tactic) {
		return ((Widget)slots[2]).clampValue(tactic);
	}
	public final void setActive(boolean active) {
		// Flag 4 holds the active state, and nothing happens unless it changes.
		if (getFlag(4) != (active ? 1 : 0)) {
			setFlag(4, (short)(active ? 1 : 0));
			if (active) {
				// Passing the current state with toggle set clears the selection; with state 0 the
				// call returns false and does nothing.
				select(state, true);
				short[] targetXY = (short[])slots[10];
				short[] destXY = makePair(width, height);
				targetXY[0] = destXY[0];
				targetXY[1] = destXY[1];
				if (getFlag(7) == 0) tick();
			} else {
				// On deactivation a set flag 7 is cleared instead of notifying; only kind 187
				// notifies the main screen with code 2.
				if (getFlag(7) != 0) {
					setFlag(7, (short)0);
				} else if (kind == 187) {
					Widget deactivated = ((Widget)getMainScreen().slots[6]);
					if (deactivated != null) {
						deactivated.propagate(this, 2, 0);
					}
				}
			}
		}
	}
	private boolean isZero() {
		// Only the low byte of height is tested.
		if ((byte)height == 0) return true;
		return false;
	}
	private void addEntry(byte id, int level, int points) {
		Widget target = (Widget)slots[1];
		Widget holder = target.getRoot();
		Widget entry = new Widget((Widget)holder.slots[0], id, level, points);
		Widget active = (Widget)holder.slots[1];
		// Kind 120 registers the entry as a node; other kinds add it to a list.
		if (active.kind != 120) {
			active.addToList(entry);
		} else {
			active.registerNode(entry);
		}
		holder.insertIntoQueue(entry);

		((Widget)target.slots[1]).applyNodeEffect(entry);

		// Adds the entry's five per-key values to the holder's totals, the reverse of
		// takeSelected.
		for (int key = 0; key < 5; key++) {
			int value = ((Widget)target.slots[0])
					.getValue(entry.getOrder(), (byte)key);
			holder.adjustEntry((byte)key, value);
		}
	}
	private void sendKey(byte key) {
		Widget panel = (Widget)((Widget)getToolbar().slots[5]);
		panel.setType(key);
		((Widget)slots[1]).runCommand((byte)2);
	}
	private void resetAllSlots() {
		for (int i = 0; i < count; i++)
			((Widget[])slots[1])[i].setToggle(false);
	}
	private void openStore(Attribute mapPath, byte type, int offset, boolean canSave) {
		slots[2] = new byte[4];
		this.height = type;
		// size starts at -1 so case 0 always probes the store.
		size = -1;
		Attribute path = new Attribute(mapPath);
		slots[3] = path;
		switch ((byte)this.height) {
			case 0: {
				// определяем размер хранилища, если ещё не известен
				if (size < 0) {
					Attribute rec = (Attribute)slots[3];
					int sz = 0;
					RecordStore store = null;
					try {
						// The store is created if missing; the last record's size comes from
						// getNextRecordID() - 1.
						store = RecordStore.openRecordStore(toJavaString(rec, 0, textLength(rec.text)), true);
						sz = store.getRecordSize(store.getNextRecordID() - 1);
					} catch (Throwable e) {}
					try {
						if (store != null) {
							store.closeRecordStore();
						}
					} catch (Throwable e) {}
					if (sz > 0) {
						size = sz;
					}
				}
				count = size;
				if (count > 0) {
					slots[1] = new byte[count];
				}

				if ((byte[])slots[1] != null) {
					byte[] data = persistBytes((Attribute)slots[3], null,
							0,
							false);
					slots[1] = data;

					// пытаемся загрузить сохранение
					int loadedSize;
					// A null read ends with status 0; otherwise count, size and cursor take the
					// data length and state moves past the header.
					if ((byte[])slots[1] == null) {
						loadedSize = -1;
					} else {
						count = ((byte[])slots[1]).length;
						size = count;
						loadedSize = count;
						cursor     = loadedSize;
						state = getDefaultSize();
					}
					if (loadedSize != -1) {
						// проверяем контрольную сумму данных после заголовка
						boolean check = false;
						// The CRC32 covers the bytes after the header; state serves as the read
						// position, moved to 0 to read the stored checksum and then back.
						if (size > getDefaultSize()) {
							int want = (int)crc32(
									(byte[])slots[1],
									getDefaultSize(),
									cursor - getDefaultSize()
							);
							state = 0;
							int have = readInt();
							state = getDefaultSize();
							check = (want == have);
						}
						// Status 1 means the checksum matched, 0 means it did not or the data had
						// no body.
						status = (short)(check ? 1 : 0);
						return;
					}
				}
				status = 0;
				return;
			}

			case 1:
			// Types 1 and 2 allocate the header plus offset bytes and position every index at the
			// end of the header.
			case 2: {
				int base = getDefaultSize();
				count = offset + base;
				slots[1] = new byte[count];
				size = base;
				state = base;
				cursor = base;
				status = 1;
				break;
			}
		}
	}
	private byte mapKeyType(int opcode) {
		byte mode;
		// Codes fall into modes 2, 1, 3 and 0; 17408 and 30976 reuse the mode of 29952, and
		// unknown codes give 5.
		switch (opcode) {
			case 1792:
				mode = 2;
				break;
			case 10240:
				mode = 2;

				break;
			case 9984:
				mode = 2;
				break;
			case 34304:
				mode = 1;
				break;

			case 42496:
				mode = 1;
				break;

			case 26368:
				mode = 3;
				break;

			case 18176:
				mode = 3;
				break;

			case 29952:
				mode = 0;
				break;

			case 17408:
				mode = mapKeyType(29952);
				break;

			case 30976:
				mode = mapKeyType(29952);
				break;

			default:
				mode = 5;
				break;
		}
		return mode;
	}
	private short getCell(int x, int y) {
		// Row-major grid 141 wide: (2, 1) reads index 143.
		return ((short[])slots[5])[x + y * 141];
	}
	private void releaseOverlay() {
		if ((Widget)slots[17] != null) {
			removeChild3((Widget)slots[17]);
			((Widget)slots[17]).destroy();
			slots[17] = null;
		}
	}
	private short filterChar(short ch, boolean allowHyphenDigit) {
		int c = ch & 0xFFFF;
		// переводы строк и служебные символы убираем
		if (c == 10 || c == 13 || c == 31 || c == 29 || c == 255) return 0;

		// неразрывный пробел → обычный
		if (c == 160 || c == 30) return (short)32;

		// мягкий перенос:
		if (c == 0xAD) {
			// если разрешено, отдаём дефис
			return allowHyphenDigit ? (short)45 : (short)0;
		}

		return ch;
	}
	private int getTierCost(boolean nextTier) {
		// «+1» — стоимость следующего уровня
		int level = count + (nextTier ? 1 : 0);

		// конфигурация порогов
		switch (level) {
			case 0:  return 0;
			case 1:  return 1000;
			case 2:  return 2000;
			case 3:  return 4000;
			case 4:  return 8000;
			case 5:  return 12000;
			case 6:  return 16000;
			case 7:  return 22000;
			case 8:  return 30000;
			case 9:  return 38000;
			// Levels past 9 cost 0.
			default: return 0;
		}
	}
}
