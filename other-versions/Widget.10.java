/*
 * Holds state for many unrelated roles in one class, and each instance picks its role by which
 * fields and slots it uses. Some instances are screen rectangles: flag and mode are the position,
 * width and height the size, and relayout passes changed areas up a successor chain to the static
 * root. Others act as growable int or byte buffers in slot 1, a reader over numbered streams, a
 * tile bitmap tested bit by bit, scrolling views driven by 16.16 fixed-point positions, a catalog
 * info panel, or a media player owner. The slots array is shared storage, and what each index
 * holds depends on the role. Some init methods must run in order, because later ones read slots
 * and counters that earlier ones set.
 */
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class Widget {

	public static int nextId = 1;
	public static int[] tempInts = new int[2];
	public static short[] buffer;
	public static int[] buffer2 = new int[8];
	public static boolean enabled = true;
	/**
	 * Untyped storage whose meaning depends on the role: slot 1, for example, is an int or byte
	 * buffer, an Image, a parent widget or a child array, depending on the caller.
	 */
	public Object[] slots;
	public int cursor;
	public int state;
	public int count;
	public int index;
	public int size;
	public int index2;
	public short kind;
	public short flag;
	public short mode;
	public short width;
	public short height;
	public short dirty;
	/**
	 * Receives addDirtyRect calls from relayout once a rectangle has reached the root.
	 */
	public static Widget instance;

	private boolean isCaturiPresent(Attribute attr) {
		// Looks up the property named by the "MG_CATURI_" prefix followed by this attribute's
		// data.
		attr = readProperty(fromString("MG_CATURI_").append(attr.data));
		boolean present;
		// Gives true only when the option is present and state is not 2: in state 2 a true result
		// is flipped to false, and an absent option stays false.
		return (present = isNonEmptyOption(attr)) && state == 2 ? !present : present;
	}

	private boolean openBrowserLink(Attribute link, boolean launched) {
		// The incoming value of launched is never read; it is overwritten on every path below.
		link = readProperty(link);
		if (link.isSame(fromString("NULL"))) {
			return false;
		} else {
			// A zero first data byte is treated as having no link, so the method returns false
			// without reading the launch setting.
			if (link.data[0] == 0) {
				launched = false;
			} else {
				simcitymetropolis midlet = simcitymetropolis.instance;
				String url = readChars(link, 0, shortLength(link.data));
				boolean started = false;
				Attribute enabledAttr = readProperty(fromString("Browser-Launch-Enabled"));
				String enabledValue = readChars(enabledAttr, 0, shortLength(enabledAttr.data));
				// A launch is only requested when the Browser-Launch-Enabled property reads
				// exactly "1". The URL and pending flag are handed to the application instance
				// before update() is called, and if anything there throws, started stays false.
				if (enabledValue != null && enabledValue.equals("1")) {
					try {
						midlet.launchPending = true;
						midlet.launchUrl = url;
						midlet.update();
						started = true;
					} catch (Throwable ignored) {
					}
				}

				launched = started;
			}

			return launched;
		}
	}

	private int getHighWord() {
		// Integer part of the 16.16 fixed-point x kept in count (see scrollToCell); the arithmetic
		// shift rounds negative values down.
		return count >> 16;
	}

	private void initMenus() {
		initPanels();
		// Runs after initPanels has filled slots 4 and 5, then creates a kind-153 widget under
		// slot 6 of the slot-14 widget.
		new Widget((Widget) ((Widget) slots[14]).slots[6], 153);
	}

	private void initSubmenu() {
		// The child is chosen by state; after that, the first count entries of the slot-8 array
		// are expanded, so that array must hold at least count widgets.
		Widget child = getChildAt(state);
		slots[9] = child;

		for (int i = 0; i < count; ++i) {
			((Widget[]) slots[8])[i].expand();
		}

	}

	private void initPanels() {
		// Slot 5 is read from slot 4, so slot 4 must be filled first; then the first count entries
		// of slot 3 are expanded.
		Widget child = getChildAt(cursor);
		slots[4] = child;
		slots[5] = (Widget) ((Widget) slots[4]).slots[1];

		for (int i = 0; i < count; ++i) {
			((Widget[]) slots[3])[i].expand();
		}

	}

	private boolean isReady2() {
		// Only the low byte of height is compared, so for example 257 also counts as ready.
		if (1 == (byte) height)
			return true;		
		return false;
	}

	private static boolean hasItem(int item) {
		// Follows root → slot 11 → slot 4, and each hop must be non-null.
		Widget widget = getRoot();
		widget = (Widget) widget.slots[11];
		widget = (Widget) widget.slots[4];
		return widget.hasEntry(item);
	}

	private void ensureByteCapacity(int needed) {
		int capacity;
		// state is the number of bytes in use and count the minimum growth step.
		if ((capacity = getCapacity()) >= needed) {
			return;
		}

		int i;
		// Example: capacity 10, count 8, needed 12 gives a shortfall of 2, which is below 8, so
		// the buffer grows to 18 rather than 12.
		if ((i = needed - capacity) < count) {
			needed = capacity + count;
		}

		byte[] grown = new byte[needed];

		// Only the first state bytes are copied, so state must not exceed the old capacity.
		for (i = 0; i < state; ++i) {
			grown[i] = ((byte[]) slots[1])[i];
		}

		slots[1] = grown;
	}

	private void ensureIntCapacity(int needed) {
		int capacity;
		// Same growth rule as ensureByteCapacity, applied to an int buffer in slot 1.
		if ((capacity = getCapacity()) >= needed) {
			return;
		}

		int i;
		if ((i = needed - capacity) < count) {
			needed = capacity + count;
		}

		int[] grown = new int[needed];

		for (i = 0; i < state; ++i) {
			grown[i] = ((int[]) slots[1])[i];
		}

		slots[1] = grown;
	}

	public final void setBounds(short newMode, short newWidth, short coord, short newFlag) {
		mode = newMode;
		width = newWidth;
		setCoord(0, coord);
		flag = newFlag;
	}

	private void setToggle(boolean on) {
		boolean changed;
		// Once dirty is set, it stays set; it is also set when height changes. Example: height 1,
		// on true, dirty 0 leaves dirty at 0.
		if (height != (on ? 1 : 0) || dirty != (short) 0) {
			changed = true;
		} else {
			changed = false;
		}

		dirty = changed ? (short) 1 : 0;
		height = on ? (short) 1 : 0;
	}

	private void paintRegion(int col, int row, int footprint, boolean set) {
		// (col,row) is the bottom-right corner of a footprint×footprint square. Example: col 10,
		// row 5, footprint 2 covers columns 9–10 and rows 4–5. Callers must keep the square inside
		// the bitmap.
		int startCol = col - footprint + 1;
		int startRow = row - footprint + 1;

			// cells are stored row by row, 141 to a row
			for (int r = startRow; r <= row; ++r) {
				for (int c = startCol; c <= col; ++c) {
					setBit(c + r * 141, set, (int[]) slots[3]);
				}
			}

		// Set after the loop, so a repaint picks up the changed bitmap.
		dirty = 1;
	}

	private void centerIn(short left, short top, short areaWidth, short areaHeight) {
		// The shift binds looser than the subtraction, so the result is half the leftover space.
		// Example: left 0, areaWidth 100, width 40 gives flag 30.
		flag = (short) (left + (areaWidth - width >> 1));
		mode = (short) (top + (areaHeight - height >> 1));
	}

	private void pushInt(int value) {
		int[] values = (int[]) slots[1];
		// count is pre-incremented, so it always indexes the last value stored; from count 0, the
		// first push writes index 1.
		int next = count + 1;
		count = next;
		values[next] = value;
	}

	private void linkToParent() {
		Widget target = (Widget) slots[1];
		target = (Widget) target.slots[14];
		target = (Widget) target.slots[13];
		Widget owner = (Widget) slots[2];
		owner.setSecondary(target);
		// State 3 is recorded only after the owner has received its secondary widget.
		state = 3;
	}

	private void updateDifficulty() {
		Widget target = (Widget) slots[5];
		// Maps stat 5 onto tiers 0–8 with inclusive lower bounds. Example: 9000 passes 8000 but
		// not 12000, which gives tier 4.
		int stat = getStat((byte) 5);
		if (stat >= 30000) {
			target.count = 8;
		} else if (stat >= 22000) {
			target.count = 7;
		} else if (stat >= 16000) {
			target.count = 6;
		} else if (stat >= 12000) {
			target.count = 5;
		} else if (stat >= 8000) {
			target.count = 4;
		} else if (stat >= 4000) {
			target.count = 3;
		} else if (stat >= 2000) {
			target.count = 2;
		} else if (stat >= 1000) {
			target.count = 1;
		} else {
			target.count = 0;
		}
	}

	/**
	 * Integer math with the multiplication first. Example: level 2 gives 90/10 = 9, so slot 6 gets
	 * width 7 and keeps its height, while slot 11 gets 9 by 3.
	 */
	private void setLevelLayout(int level) {
		((Widget) slots[6]).setExtent(
				(short) ((level + 1) * 30 / 10 - 2),
				((Widget) slots[6]).height);
		((Widget) slots[11]).setExtent((short) ((level + 1) * 30 / 10),
				(short) 3);
	}

	private void applyPaintFlags(boolean jump, boolean force, boolean raised) {
		// Scrolls the view found at slot 14 → slot 7 to the selected item's cell, passing the
		// three flags through unchanged.
		Widget selection = getSelection();
		((Widget) ((Widget) slots[14]).slots[7]).scrollToCell(selection.getCount(), selection.getRow(),
				selection.getDefaultSize(), jump, force, raised);
	}

	private boolean isCompleted() {
		return ((Widget) ((Widget) slots[4]).slots[1]).isTypeTwo();
	}

	private void setState(boolean on, int value) {
		// Values 0 and 1 only record state 4 and the value; any other value toggles the slot-2
		// widget and its button.
		if (value != 0 && value != 1)
		{
			dirty = on ? (short) 1 : 0;
			((Widget) slots[2]).setActive2(on);
			updateButton();
			if (on) {
				((Widget) slots[2]).reset2();
			} else {
				Widget owner;
				((Widget) (owner = (Widget) slots[2]).slots[7]).reset2();
				owner.slots[7] = null;
			}
		} else {
			state = 4;
			count = value;
		}
	}

	private boolean containsPoint(int px, int py) {
		// (dirty,height) is the inclusive bottom-right corner and the left and top edges are
		// exclusive. Example: dirty 50 with extent 10 accepts px from 41 to 50.
		int extent = getIndex();
		return px > dirty - extent && px <= dirty &&
				py > height - extent && py <= height;
	}

	private static boolean isNonEmptyOption(Attribute attr) {
		// Requires both a non-zero length and a value other than the literal "NULL".
		return shortLength(attr.data) > 0 &&
		!attr.isSame(fromString("NULL"))
		;
	}

	private boolean allChildrenDone() {
		int i = 0;
		boolean done = true;

		for (; i < count; ++i) {
			// All count children in slot 8 must be ready; with count 0, only slot 9 decides the
			// result.
			if (!((Widget[]) slots[8])[i].isReady3()) {
				done = false;
				break;
			}
		}

		// Slot 9 must also exist and be ready; a missing slot 9 gives false.
		if (done && (Widget) slots[9] != null && ((Widget) slots[9]).isReady3()) {
			return true;
		} else {
			return false;
		}
		
	}

	private boolean allReady() {
		boolean ready;
		check: {
			Widget panel;
			// A missing or unready slot-4 panel makes the result false, and the child loop below
			// is then skipped.
			if ((panel = (Widget) slots[4]) != null) {
				if (panel.isReady3()) {
					ready = true;
					break check;
				}
			}

			ready = false;
		}

		for (int i = 0; i < count && ready; ++i) {
			if (!((Widget[]) slots[3])[i].isReady3()) {
				ready = false;
				break;
			}
		}

		return ready;
	}

	private void forwardItem(int item) {
		Widget target;
		((Widget) (target = (Widget) slots[10]))
				.attachItem(((Attribute[]) slots[8])[item]);
	}

	public final void relayout() {
		Widget last = this;
		Widget root = instance;
		short left = flag;
		short top = mode;
		short w = width;
		short h = height;
		// Walks up the successor chain, shifting the rectangle into each successor's coordinates
		// by its position minus its params 2 and 3.
		Widget next = getSuccessor();
		if (next != null) {
			for (; next != null; next = next.getSuccessor()) {
				// An unfinished successor anywhere in the chain stops the whole update, so nothing
				// is reported.
				if (!next.isFinished()) {
					return;
				}

				short nextLeft = next.flag;
				short nextTop = next.mode;
				short nextWidth = next.width;
				short nextHeight = next.height;
				left = (short) (left + next.flag - next.getParam(2));
				top = (short) (top + next.mode - next.getParam(3));
				// clip the rectangle to the successor's bounds
				if (next.getParam(0) != 0) {
					int nextRight = nextLeft + nextWidth;
					int right = left + w;
					int nextBottom = nextTop + nextHeight;
					int bottom = top + h;
					if (nextLeft > left) {
						left = nextLeft;
					}
					if (nextTop > top) {
						top = nextTop;
					}
					if (nextRight < right) {
						right = nextRight;
					}
					if (nextBottom < bottom) {
						bottom = nextBottom;
					}
					w = (short) (right - left);
					h = (short) (bottom - top);
					if (w <= 0) {
						return;
					}
					if (h <= 0) {
						return;
					}
				}

				last = next;
			}

			// The area is reported only when the chain ends at the root; a detached chain reports
			// nothing.
			if (getRoot() != last) {
				return;
			}
			root.addDirtyRect(left, top, w, h);
			return;
		}
		// A widget with no successor reports only when it is the root itself.
		if (this == getRoot()) {
			root.addDirtyRect(left, top, w, h);
		}
	}

	private void loadImage(byte[] chunk, byte[] image) {
		// chunk must hold at least 0x29 + image.length bytes. The length field written below is
		// stored big-endian in four bytes, and its upper two bytes are always zero here.
		int chunkSize = image.length - 4;
		// length and type of the palette chunk, followed by its data
		chunk[0x21] = 0;
		chunk[0x22] = 0;
		chunk[0x23] = (byte) (chunkSize >>> 8);
		chunk[0x24] = (byte) (chunkSize & 0xff);
		writeUtf16("\u504c\u5445", chunk, 0x25);
		System.arraycopy(image, 0, chunk, 0x29, image.length);
		Image img = Image.createImage(chunk, 0, chunk.length);
		// The decoded width is kept in height and the decoded height in dirty, and the Image
		// itself goes into slot 1.
		this.height = (short) img.getWidth();
		this.dirty = (short) img.getHeight();
		slots[1] = img;
	}

	private int clampValue(byte key) {
		int raw = ((int[][])slots[3])[key][0];
		int clamped;
		// Clamps to the range 0–200, except that key 5 has no upper bound. Example: a raw value of
		// 250 reads as 200 for key 2 but stays 250 for key 5.
		if (raw < 0) {
			clamped = 0;
		} else if (key != 5 && raw > 200) {
			clamped = 200;
		} else {
			clamped = raw;
		}

		return clamped;
	}

	private int countMatches() {
		int matches = 0;

		// Counts positions i from 1 to the length where the byte at count+i passes hasByte or is
		// zero, but the byte before it does not pass hasByte.
		for (int i = 1; i < shortLength(((Attribute)slots[2]).data) + 1; ++i) {
			if ((hasByte(((Attribute)slots[2]).data[count + i]) || ((Attribute)slots[2]).data[count + i] == 0) && !hasByte(((Attribute)slots[2]).data[count + i - 1])) {
				++matches;
			}
		}

		return matches;
	}

	private boolean isFocusable() {
		// Only the low byte of width is passed as the key.
		return ((Widget) slots[1]).isActive((byte) width);
	}

	private boolean isNotDefault() {
		// The low byte is compared, so a flag of 255 also counts as the default -1.
		if ((byte) flag != -1) {
			return true;
		}

		return false;
	}

	private boolean isInsideArea(int px, int py) {
		int areaWidth = 75;
		int areaHeight = 65;
		// The point must lie in the 75×65 area whose corner is at (33,19).
		if (33 <= px && px < 33 + areaWidth &&
				19 <= py && py < 19 + areaHeight) {
			if (isZero()) {
				return true;
			} else {
				// Unless isZero holds, the opposite corner of the footprint must also fit.
				// Example: default size 3 and px 34 give sx 32, which lies outside, so the result
				// is false.
				int sx = px - getDefaultSize() + 1;
				int sy = py - getDefaultSize() + 1;
				if (33 <= sx && sx < 33 + areaWidth &&
						19 <= sy && sy < 19 + areaHeight) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * When the current segment is used up (cursor reached index), the stream numbered count + 1 is
	 * opened. The return value is the number of bytes read, which is less than the requested
	 * length only when the stream fails or ends first.
	 */
	private int readFully(byte[] dest, int offset, int length) {
		// offset now marks the end of the requested span, so offset - length + read is always the
		// next free position in dest.
		offset += length;
		int total = length;

		int read;
		int chunk;
		do {
			// chunk is the number of bytes left in the current segment, with cursor as the
			// position and index as the segment size.
			chunk = index - cursor;
			if (chunk <= 0) {
				closeStream();
				++count;
				openStream(count);
				// After openStream, the new segment's size is read from index and taken as the
				// amount available.
				read = this.index;
			} else {
				read = chunk;
			}

			chunk = read;
			if (length < read) {
				chunk = length;
			}

			read = 0;

			try {
				int n;
				// Loops until the chunk is full or the stream reports its end; an exception keeps
				// the bytes read so far.
				do {
					n = ((InputStream)slots[3]).read(dest, offset - length + read, chunk - read);
					if (n > 0) {
						read += n;
					}
				} while (read != chunk && n >= 0);
			} catch (Exception e) {
				
			}

			if (read < 0) {
				try {
					throw new IOException();
				} catch (Exception e) {
				}
			}

			// On a short read, cursor advances by what arrived. Example: total 100 with 40 left
			// and 10 read returns 70.
			if (read != chunk) {
				cursor += read;
				return total - length + read;
			}

			cursor += chunk;
			length -= chunk;
		} while (length > 0);

		return total;
	}

	private boolean isAnyVisibleUnused() {
		if (dirty != 0) {
			if (3 == state) {
				return true;
			}
		}

		return false;
	}

	private boolean hasFlag(int mask) {
		// index2 serves as a bit set; any overlap with mask gives true.
		if ((index2 & mask) != 0) {
			return true;
		}

		return false;
	}

	private Object getItem(int position) {
		// -1 selects sequential access: it returns the element at state, then advances state.
		// Example: with state 0, it returns item 0 and leaves state at 1.
		if (position == -1) {
			position = state++;
		}

		return ((Object[]) slots[4])[position];
	}

	private boolean canPlaceAt(int col, int row, int footprint) {
		Widget map = (Widget) slots[4];
		int startCol = col - footprint + 1;
		int startRow = row - footprint + 1;

		boolean free = true;
		// Covers the same square as paintRegion. Every bit in the map's slot-3 bitmap must test
		// true, and the scan stops at the first bit that does not.
		scan:
			for (int r = startRow; r <= row; ++r) {
				for (int c = startCol; c <= col; ++c) {
					if (!testBit(c + r * 141, (int[]) map.slots[3])) {
						free = false;
						break scan;
					}
				}
			}

		// The slot-1 widget then gets the final say, using the slot-5 widget's footprint at
		// (col,row).
		return free && ((Widget) slots[1]).isAllowedAt(((Widget) slots[5]).getFootprint(), col, row);
	}

	private void adjustWidth(int percent) {
		Widget bar = (Widget) slots[11];
		short bottom = bar.getBottom();
		// Example: percent 50 gives 120*50/100 - 1 = 59, and the bottom is kept.
		bar.setOffset((short) (120 * percent / 100 - 1), bottom);
	}

	private boolean isSelectedUnused() {
		// Needs a flag low byte of 4 and a ready widget in slot 6.
		if ((byte) flag == 4 && (Widget) slots[6] != null &&
				((Widget) slots[6]).isReady3()) {
			return true;
		}

		return false;
	}

	private void initPanel(int newState, int newCursor) {
		// Resets the counters and creates fresh kind-125 children in slots 6 and 7; any earlier
		// contents of those slots are replaced.
		slots[3] = new Widget[16];
		cursor = newCursor;
		index2 = 0;
		Widget child = new Widget(125);
		slots[7] = child;
		child = new Widget(125);
		slots[6] = child;
		state = newState;
		index = 0;
		size = 0;
	}

	private void initWith(int newState, int newCursor) {
		// initPanel runs first and sets index2 to 0, which is then overridden here to 2. setLinks
		// runs only after slot 10 is filled.
		this.initPanel(newState, newCursor);
		index2 = 2;
		height = 1;
		Widget child = new Widget(this, 143);
		slots[10] = child;
		this.setLinks((Widget) slots[10]);
	}

	private void setSize(int newDirty, int newHeight) {
		dirty = (short) newDirty;
		height = (short) newHeight;
	}

	private static int getSizeConst() {
		return 12;
	}

	private void setValue(byte key, int value) {
		// Only key 5 has negative values raised to zero when written; clampValue applies the other
		// limits when the value is read.
		if (key == 5 && value < 0) {
			value = 0;
		}

		((int[][]) slots[3])[key][0] = value;
	}

	private void release(boolean discard) {
		slots[1] = null;
		count = -1;
		if ((Widget) slots[3] != null) {
			// stop() runs while slot 3 is still set, before it is cleared below.
			stop();
		}

		if (discard) {
			slots[3] = null;
			return;
		}

		slots[3] = null;
	}

	private boolean isReadyFlagUnused() {
		// True only for index 2 or 3.
		if (index != 2 && index != 3) {
			return false;
		}

		return true;
	}

	private void startGame() {
		reset2();
		commit();
		Widget root;
		// Param 5 acts as a once-only latch: the -115 event goes to the root's slot-7 listener, if
		// there is one, and setting the param to 1 stops it from being sent again.
		if ((root = getRoot()).getParam(5) == 0) {
			Widget listener;
			if ((listener = (Widget) root.slots[7]) != null) {
				listener.postEvent(listener, -115, -1);
			}

			root.setSize2(5, (short) 1);
		}

		simcitymetropolis.instance.update();
	}

	private void updateFlags(boolean on, boolean notify, boolean extra) {
		// Does nothing unless param 4 is set. Param 6 mirrors on, and -127 is posted only when
		// that value changes.
		if (getParam(4) != 0) {
			if ((on ? 1 : 0) != getParam(6)) {
				setSize2(6, on ? (short) 1 : 0);
				postEvent(this, -127, on ? 1 : 0);
			}

			// -124 is posted whenever on and notify are both set, even if param 6 did not change.
			if (on && notify) {
				postEvent(this, -124, extra ? 1 : 0);
			}
		}

	}

	private void scrollBy(short offset) {
		((Widget)slots[7]).getChild(0).moveTo(offset, (((Widget)slots[7]).getChild(0)).mode);
		short[] current = ((Widget)slots[7]).getChild(0).getRect();
		short[] rect = new short[4];
		rect[0] = current[0];
		rect[1] = current[1];
		rect[2] = current[2];
		rect[3] = current[3];
		short limit = (((Widget)slots[7]).width);
		short span = rect[2];
		// half is half the span, rounded up. Example: a span of 7 gives 4.
		int half = (span >> 1) + (span & 1);
		// With param 4 set, the rectangle is stepped by half its width until it overlaps the
		// visible range, instead of being clamped.
		if (getParam(4) != 0) {
			while ((short) (rect[0] + rect[2] - 1) - half <= 0) {
				offsetRect(half, 0, rect);
			}

			while (rect[0] - half >= limit) {
				offsetRect(-half, 0, rect);
			}
		} else {
			boolean atRest;
			if (count == 0) {
				atRest = true;
			} else {
				atRest = false;
			}

			// count gives the direction of motion, and 0 means at rest.
			boolean hitEdge = atRest;
			// Clamps the content's left edge so that it stays between limit - span and 0. A clamp
			// counts as hitting an edge unless count points away from that edge: a positive count
			// for the first clamp, a negative count for the second.
			if (rect[0] + span < limit) {
				rect[0] = (short) (limit - span);
				if (!atRest && count > 0) {
					hitEdge = false;
				} else {
					hitEdge = true;
				}
			}

			if (rect[0] > 0) {
				rect[0] = 0;
				if (!hitEdge && count < 0) {
					hitEdge = false;
				} else {
					hitEdge = true;
				}
			}

			if (hitEdge) {
				stop();
				// For kind 135, an edge hit sets state 25 with a direction (-1 if child 0 is at x
				// ≥ 0, else 1 if there is a previous item) and starts a 1000 timer.
				if (kind == 135) {
					if (((Widget)slots[7]).getChild(0).flag >= 0) {
						setPosition2(25, -1);
						setTimer(1000);
					} else if (this.hasPrevious()) {
						setPosition2(25, 1);
						setTimer(1000);
					}
				}
			}
		}

		((Widget)slots[7]).getChild(0).setRect(rect[0], rect[1], rect[2], rect[3]);
	}

	private void initFromArray(int newState, int[] values, int length, int newCursor) {
		// Here count is set to the length (compare pushInt, where it is the last index); values
		// must hold at least length ints.
		state = newState;
		slots[1] = new int[length];
		count = length;
		cursor = newCursor;

		for (int i = 0; i < length; ++i) {
			((int[]) slots[1])[i] = values[i];
		}

	}

	private int getCount() {
		// Reads dirty from the slot-1 widget only when isReady2 fails and isTypeTwo2 holds;
		// otherwise it returns count.
		if (!isReady2() && isTypeTwo2()) {
			return ((Widget) slots[1]).dirty;
		}

		return this.count;
	}

	private static boolean isAnyVisible() {
		Widget widget;
		// Follows root → slot 11 → slot 9, and every hop must be non-null.
		widget = getRoot();
		widget = (Widget) widget.slots[11];
		widget = (Widget) widget.slots[9];

		if (widget.dirty != 0) {
			return true;
		} else {
			return false;
		}
		
	}

	private void loadResource() {
		// Loads only once: a non-null slot 0 skips the whole parse.
		if ((Widget) slots[0] == null) {
			Widget source = new Widget((Attribute) slots[1], 188);
			slots[0] = source;
			Widget reader = new Widget(186);
			reader.slots[2] = (Widget) slots[0];
			// The reader shares the source through its slot 2. The two leading ints are read and
			// discarded, then a short gives the number of ints that follow.
			reader.readInt();
			reader.readInt();
			short entries = reader.readShort();
			// One extra element is allocated, and it stays zero.
			slots[2] = new int[entries + 1];
			for (int i = 0; i < entries; i++) {
				int value = reader.readInt();
				((int[]) slots[2])[i] = value;
			}

		}
	}

	private void clampScore() {
		int delta = -computeCost();
		Widget score;
		// The cost is subtracted from the slot-3 widget's count, and the result is kept in
		// 0–99999. Example: 500 - 800 = -300, which becomes 0.
		int total = delta + (score = (Widget) slots[3]).count;
		boolean tooHigh = 99999 < total;
		total = tooHigh ? 99999 : total;
		boolean negative = total < 0;
		score.count = negative ? 0 : total;
	}

	public final void refresh() {
		// The loop only reaches index 0, and stop() runs between lock() and unlock().
		lock();
		for (int i = 0; i < 1; i++) {
			((Widget[]) slots[1])[i].stop();
		}

		unlock();
	}

	private void setPosition2(int newState, int newCount) {
		state = newState;
		this.count = newCount;
	}

	private int getLevel() {
		Widget widget;
		Widget entry;
		widget = getRoot();
		widget = (Widget) widget.slots[11];
		// Uses entry 11 of the array at root → slot 11 → slot 2, and its size is returned only
		// when its dirty is non-zero.
		widget = ((Widget[]) widget.slots[2])[11];
		entry = widget;
		if (widget.dirty != 0) {
			return entry.size;
		}

		return count;
	}

	private boolean hasCell(int col, int row) {
		// Uses the same 141-per-row bitmap layout, this time from slot 4.
		return testBit(col + row * 141, (int[]) slots[4]);
	}

	private void updateCamera() {
		if (state > 0) {
			Widget first = getFirstItem();
			Widget last = getLastItem();
			Widget view = (Widget) slots[9];
			int overflow;
			// Param 4 selects the vertical axis; without it, overflow is measured horizontally
			// across the item span.
			if (getParam(4) != 0) {
				if (last.getBottom() - first.mode > view.height) {
					overflow = 1;
				} else {
					overflow = 0;
				}
			} else if (last.getRight() - first.flag > view.width) {
				overflow = 1;
			} else {
				overflow = 0;
			}

			short x = view.getParam(2);
			short y = view.getParam(3);
			// When the items fit and param 5 is set, they are centred. Example: view width 100,
			// first x 0 and last right 60 give x = -(100+0-60)/2 = -20.
			if (getParam(5) != 0 && overflow == 0) {
				if (getParam(4) != 0) {
					y = (short) (-(view.height + first.mode - last.getBottom()) / 2);
				} else {
					x = (short) (-(view.width + first.flag - last.getRight()) / 2);
				}
			} else if (getParam(4) != 0) {
				y = first.mode;
			} else {
				x = first.flag;
			}

			view.setSize2(2, x);
			view.setSize2(3, y);
			view.relayout();
		}

		// Runs even when state is 0 or less, so the scroller and repaint are always refreshed.
		updateScroller();
		requestRepaint();
	}

	private void attachTo2() {
		Widget parent;
		// Only when the parent's slot 3 and slot 4 differ: this widget is unlinked, then put into
		// slot 4 with the old slot-4 widget stored in its own slot 0.
		if ((Widget) (parent = (Widget) slots[1]).slots[3] != (Widget) parent.slots[4]) {
			parent.unlink(this);
			slots[0] = (Widget) parent.slots[4];
			parent.slots[4] = this;
		}

		relayout();
	}

	private void setSound(byte item, boolean on) {
		if (on) {
			int info = getCity().getCatalog().getInfo(item, 3);
			int frame;
			// Frame 1 is used when catalog info 3 lies in the range 6–8.
			if (6 <= info && info < 9) {
				frame = 1;
			} else {
				frame = 0;
			}

			((Widget) slots[35]).getChild(0).setFrame(frame);
		}

		((Widget) slots[35]).setActive2(on);
	}

	private void moveTo(short newFlag, short newMode) {
		// Calling relayout before and after the move marks both the old and the new area for
		// repaint.
		relayout();
		this.flag = newFlag;
		this.mode = newMode;
		onMoved();
		relayout();
	}

	private void updateChildren2() {
		for (int i = 0; i < count; ++i) {
			((Widget[]) slots[8])[i].link();
		}

	}

	private void initChildrenFromParent() {
		Widget parent = (Widget) slots[5];
		Widget first = (Widget) parent.getItem(0);
		slots[8] = first;
		// Setting parent state to 3 makes the next getItem(-1) return item 3.
		parent.state = 3;

		for (int i = 0; i < count; ++i) {
			((Widget[]) slots[3])[i].link();
		}

	}

	private void initPlayer() {
		this.initChildrenFromParent();
		// Depends on initChildrenFromParent having set the parent's state to 3, so this gets item
		// 3 and the state moves on to 4.
		Widget next = (Widget) ((Widget) slots[5]).getItem(-1);
		slots[9] = next;
		if (((Widget) slots[9]).getParam(4) != 0) {
			((Widget) slots[10]).slots[1] = (Widget) slots[9];
		}

	}

	private void initMenu2() {
		this.initChildrenFromParent();
		Widget next = (Widget) ((Widget) slots[5]).getItem(-1);
		slots[9] = next;
	}

	private void selectOption(byte item) {
		Widget panel = getInfoPanel();
		boolean priced = true;
		Widget catalog = getCity().getCatalog();
		Widget city = getCity();
		((Widget) panel.slots[22]).updateCursors();
		panel.setMode(item);
		int cost = city.computeCost();
		if (cost == 0) {
			priced = false;
		}

		// Only a non-zero cost shows the cost field (slot 29, entry 0) and the slot-33 widget.
		if (priced) {
			((Widget[]) panel.slots[29])[0].attachItem(new Attribute(cost));
			((Widget) panel.slots[33]).setActive2(true);
		} else {
			((Widget) panel.slots[33]).setActive2(false);
		}

		// Message order: locked items show the slot-26 text, priced items the city cannot afford
		// show the slot-25 text, and all others get the catalog description.
		if (!getProgress().isUnlocked(item)) {
			panel.setItemAttr(new Attribute(
					(Attribute) panel.slots[26]));
		} else if (priced && !city.canAfford()) {
			panel.setItemAttr(new Attribute(
					(Attribute) panel.slots[25]));
		} else {
			panel.setDescription(
					new Attribute(catalog.describe((Widget) panel.slots[20], item)));
		}

		int price = catalog.getPrice(item);
		Widget[] fields = (Widget[]) panel.slots[29];
		fields[3].attachItem(new Attribute(price));
		fields[3].setActive2(true);
		fields[2].setActive2(false);
		fields[4].setActive2(false);
		((Widget) panel.slots[23]).setActive2(false);
		int icon;
		// Icon frame 10 for an active item, 12 for a pending one, 11 otherwise.
		if (catalog.isActive(item)) {
			icon = 10;
		} else if (catalog.isPending(item)) {
			icon = 12;
		} else {
			icon = 11;
		}

		((Widget) panel.slots[16]).setFrame(icon);
		boolean locked;
		if (!getProgress().isUnlocked(item)) {
			locked = true;
		} else {
			locked = false;
		}

		panel.setSound(item, locked);
		this.flag = item;
	}

	private void closePlayer() {
		// A second call returns here because slot 2 is cleared below.
		if ((Player) slots[2] == null) {
			return;
		}

		lock();
		((Widget) getSoundManager().slots[0]).unregister(this);

		// Errors from close are ignored, so the slot is still cleared and the lock released.
		try {
			((Player) slots[2]).close();
		} catch (Exception e) {
		}

		slots[2] = null;
		unlock();
	}

	private void finishReading() {
		// Only when the low byte of height is non-zero: a checksum over the bytes from getLength()
		// up to cursor is appended, then the buffer is written to the slot-3 property.
		if ((byte) height != 0) {
			int sum = (int) this
					.checksum((byte[]) slots[1], getLength(),
							this.cursor - getLength());
			this.state = 0;
			this.writeInt(sum);
			this.readProperty2((Attribute) slots[3],
					(byte[]) slots[1], this.cursor, true);
		}

		// Both slots are cleared on either path.
		slots[1] = null;
		slots[3] = null;
	}

	// the low bit of each byte tells whether another byte follows
	private short readVarInt() {
		byte first = this.readByte();
		// Example: a first byte of 3 gives value 1 with a continuation; a second byte of 2 gives
		// 2<<6 = 128, so the value becomes 129.
		int value = first >> 1;
		if ((first & 1) != 0) {
			byte second = this.readByte();
			// The masks keep the bits gathered so far and take the higher bits from the new byte;
			// sign extension of a byte can set the high bits.
			value = second << 6 & -128 | value & 127;
			if ((second & 1) != 0) {
				value = this.readByte() << 13 & -16384 | value & 16383;
			}
		}

		return (short) value;
	}

	private void scrollToCell(int col, int row, int footprint, boolean jump,
							  boolean force, boolean raised) {
		// The four iso corners of the footprint square set the cell's screen extent.
		int leftCol = col - (footprint - 1);
		int belowRow = row + 1;
		int leftX = isoX(leftCol, belowRow);
		int topRow = row - (footprint - 1);
		int topY = isoY(leftCol, topRow);
		int rightCol = col + 1;
		int rightX = isoX(rightCol, topRow);
		int bottomY = isoY(rightCol, belowRow);
		int spanY = bottomY - topY;
		// target position in 16.16 fixed point
		int targetX = leftX + (rightX - leftX) / 2 - 64 << 16;
		int lift;
		if (raised) {
			lift = -34;
		} else {
			lift = 0;
		}
		int centerY = lift + topY + spanY / 2;
		short viewHeight;
		// The view height is 94 unless this is kind 152 with a slot-2 widget, whose height is used
		// instead.
		if (kind != 152) {
			viewHeight = 94;
		} else if ((Widget) slots[2] == null) {
			viewHeight = 94;
		} else {
			viewHeight = ((Widget) slots[2]).height;
		}
		int targetY = centerY - viewHeight / 2 - 13 << 16;
		if (jump) {
			this.setPosition(targetX, targetY);
		}

		// count and state hold the current x and y in 16.16 form; already being at the target
		// stops any scroll.
		if (this.count == targetX && this.state == targetY) {
			this.stopScrolling();
			return;
		}
		// Scrolling starts when forced, or when the cell is within 4 pixels of the horizontal
		// bounds or of the slot-2 widget's vertical bounds.
		if (force || rightX - this.getHighWord() >= 124 ||
				leftX - this.getHighWord() <= 4 ||
				((Widget) slots[2]) != null && (bottomY - this.getPackedHigh() >= ((Widget) slots[2])
						.getBottom() - 4 ||
				topY - this.getPackedHigh() <= ((Widget) slots[2]).mode + 4)) {
			// The scroll goal is halfway to the target. Example: count 0 and targetX 56<<16 give
			// cursor 28<<16.
			this.cursor = this.count + (targetX - this.count >> 1);
			this.size = this.state + (targetY - this.state >> 1);
			this.startScrolling((byte) 1);
		}
	}

	private short getHeight2() {
		// Returns the slot-9 view's extent along the axis that param 4 selects.
		if (getParam(4) != 0) {
			return ((Widget) slots[9]).height;
		}
		return ((Widget) slots[9]).width;
	}

}
