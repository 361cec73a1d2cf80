/*
 * A widget node keeps its children, lists, text attributes, streams and player references in the
 * untyped slots array, and each method casts a slot to the type it expects. Its methods build list
 * rows, clamp counters, show or hide child widgets by flags, dispatch command codes, open numbered
 * resource streams and spread an amount across list entries. Many methods reach sibling parts
 * through getMainScreen().slots[11], so the main screen tree must exist before they run. The int
 * fields count, state, cursor and size mean different things to different methods, so a change
 * must check each use.
 */
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.media.Player;

public final class Widget {
	public static Widget instance;
	/**
	 * Holds values by fixed position; a slot holding another type than the one a method casts to
	 * throws ClassCastException.
	 */
	public Object[] slots;
	public static int scale = 1;
	/**
	 * Serves as value, level, mode, unit count or column, depending on the method.
	 */
	public int count;
	public static int[] pair = new int[2];
	public int state;
	public static boolean enabled = true;
	public static short[] sharedShorts;
	public int index;
	public int offset;
	public int cursor;
	public int size;
	public short type;
	public static int[] buffer = new int[8];
	public short width;
	public short height;
	/**
	 * Used as a 0/1 flag by markDirty and flushChanges, and as the end limit of the cursor in
	 * hasMore.
	 */
	public short dirty;
	public short y;
	public short x;

	/**
	 * Forwards the doubled amount to the value of the widget in slot 2.
	 * 
	 * @param slot targeted byte index
	 * @param amt  amount to forward
	 */
	private void addEntry(byte slot, int amt) {
		Widget target = (Widget) this.slots[2];
		// Example: amt 7 gives 1400 / 100 = 14.
		int doubled = (amt * 200) / 100;
		target.setValue(slot, doubled);
	}

	/**
	 * Fills the first child of slot 2 either with a single text label or with one
	 * row per text of the list in slot 6.
	 */
	private void spawnUnits() {
		// Nothing is built unless slot 2 holds a list and count is positive.
		if (((Widget) this.slots[2]) != null && count > 0) {
			// A single text in slot 5 takes priority over the text array in slot 6.
			if (((Attribute) this.slots[5]) != null) {
				Widget list = (Widget) this.slots[2];
				Attribute text = (Attribute) this.slots[5];
				Widget font = (Widget) this.slots[1];
				Widget first = ((Widget[]) list.slots[0])[0];
				// Only a first child of type 108 is filled; any other type leaves the list
				// untouched.
				if (first.type != 108) {
					return;
				}
				Widget frame = new Widget(first.getSuccessor(), 144);
				short left = (short) (first.getBounds()[0] + 4);
				short top = (short) (first.getBounds()[1] + 1);
				// The frame ends at a fixed height: a bounds top of 2 gives top 3 and height 10.
				short frameHeight = (short) (13 - top);
				// Together with the left shift of 4, this leaves a 4-unit margin on each side.
				short frameWidth = (short) (first.getBounds()[2] - 8);
				frame.setBounds2(left, top, frameWidth, frameHeight);
				frame.setFlag(0, (short) 1);
				first.clearChildren();
				Widget label = new Widget(frame, font, text, (short) 0, (short) 0, frameWidth, frameHeight, (byte) 1);
				first.slots[5] = label;
				first.update2((Widget) first.slots[5]);
				return;
			}
			Widget list = (Widget) this.slots[2];
			Attribute[] texts = (Attribute[]) this.slots[6];
			int total = count;
			Widget font = (Widget) this.slots[1];
			Widget menu = (Widget) this.slots[4];
			int mode = this.state;
			Widget first = ((Widget[]) list.slots[0])[0];
			if (first.type != 108) {
				return;
			}
			first.clearChildren();
			first.slots[4] = menu;
			Widget target = (Widget) first.slots[4];
			target.count = total;
			// The row array is resized to total, keeping min(total, old state) rows: an old state
			// of 5 and a total of 3 copy 3 rows.
			Widget[] rows = new Widget[target.count];
			int kept;
			if (target.count < target.state) {
				kept = target.count;
			} else {
				kept = target.state;
			}
			for (int i = 0; i < kept; i++) {
				rows[i] = ((Widget[]) target.slots[6])[i];
			}
			target.slots[6] = rows;
			((Widget) first.slots[4]).state = total;
			for (int i = 0; i < total; i++) {
				Widget row = new Widget(185);
				row.setActive3(true);
				row.setSize((short) 93, (short) 13);
				row.setModeByte((byte) mode);
				row.setFlag(1, (short) 1);
				Widget frame = new Widget(row, 144);
				frame.setBounds2((short) 0, (short) 1, (short) 93, (short) 12);
				frame.setFlag(0, (short) 1);
				short textWidth = (short) font.readRecord(texts[i]);
				Attribute text = new Attribute(texts[i]);
				// Short texts are widened to the 93-unit row width, while wider texts keep their
				// measured width.
				if (textWidth <= 93) {
					textWidth = 93;
				}
				new Widget(frame, font, text, (short) 0, (short) 0, textWidth, (short) font.lineHeight(), (byte) 1);
				Widget current = (Widget) first.slots[4];
				((Widget[]) current.slots[6])[i] = row;
				// Only the row at the list cursor is highlighted.
				if (current.cursor == i) {
					((Widget[]) current.slots[6])[current.cursor].applyPair(true, false);
				}
			}
			// The list is refreshed once, after all rows exist.
			refreshList((Widget) first.slots[4], 0);
		}
	}

	private void addAmount(int d) {
		int newValue = d + count;
		// Keeps count within 0 to 99999: 99990 plus 20 stores 99999, and 5 minus 10 stores 0.
		if (99999 < newValue)
			newValue = 99999;
		if (newValue < 0)
			newValue = 0;
		count = newValue;
	}

	private boolean hasMore() {
		// Compares this cursor with the end limit kept in the dirty field of slot 1.
		return (count < ((Widget) this.slots[1]).dirty);
	}

	private void setSlotLevel(int index, byte stat, int delta) {
		// A stat of -1 hides both images of the entry.
		if (stat != -1) {
			byte newStat = (byte) (0 + stat);
			newStat -= 0;
			int imgIndex;
			// Maps delta to an image: 12 gives 7, 7 gives 6, 0 gives 5, -3 gives 2, -8 gives 3 and
			// -20 gives 4.
			if (delta >= 10) {
				imgIndex = 7;
			} else if (delta >= 5) {
				imgIndex = 6;
			} else if (delta >= 0) {
				imgIndex = 5;
			} else if (delta >= -5) {
				imgIndex = 2;
			} else if (delta >= -10) {
				imgIndex = 3;
			} else {
				imgIndex = 4;
			}
			((Widget[]) this.slots[17])[index].selectCell(imgIndex);
			((Widget[]) this.slots[18])[index].selectCell(newStat);
			((Widget[]) this.slots[17])[index].setActive(true);
			((Widget[]) this.slots[18])[index].setActive(true);
		} else {
			((Widget[]) this.slots[17])[index].setActive(false);
			((Widget[]) this.slots[18])[index].setActive(false);
		}
	}

	private void setLevel(int v) {
		// Tabs are rebuilt only when the value changes, but updateFlagAndShift runs on every call.
		if (v != count) {
			count = v;
			updateTabs();
		}
		updateFlagAndShift(false);
	}

	private void openPanel() {
		// The guard makes updateIcons2 run only when the panel actually changes state; closePanel
		// follows the same pattern.
		if (!((Widget) this.slots[1]).isActive2()) {
			((Widget) this.slots[1]).setActive(true);
			((Widget) this.slots[2]).updateIcons2();
		}
	}

	/**
	 * Shows toggles 0 to 2 while flag 4 is clear, toggle 4 while it is set, and
	 * toggles 5 and 6 when flag 4 and their own flag are set.
	 */
	private void updateToggles() {
		for (int i = 0; i <= 2; i++) {
			((Widget[]) this.slots[11])[i].setActive(getFlag(4) == 0);
		}
		((Widget[]) this.slots[11])[4].setActive(getFlag(4) != 0);
		((Widget[]) this.slots[11])[5].setActive(getFlag(4) != 0 && getFlag(5) != 0);
		((Widget[]) this.slots[11])[6].setActive(getFlag(4) != 0 && getFlag(6) != 0);
	}

	private void findTarget() {
		// Slot 1 keeps the cell only while it is not ready, so a ready cell leaves no target.
		this.slots[1] = cellAt(count, state);
		if (((Widget) this.slots[1]) != null && ((Widget) this.slots[1]).isReady())
			this.slots[1] = null;
	}

	private boolean isRoot() {
		Widget v = this;
		// Follows getSuccessor to the last node of the chain and is true only when that node is
		// the main screen.
		while (true) {
			Widget v2 = v;
			v = v.getSuccessor();
			if (v != null)
				continue;
			if (v2 == getMainScreen())
				return true;
			return false;
		}
	}

	private void removeFirst() {
		Widget v = (Widget) this.slots[2];
		if (v != null) {
			// Slot 2 is the head and slot 1 the tail of a list linked through slots[1], so
			// removing the only entry clears both.
			if (v == ((Widget) this.slots[1])) {
				this.slots[2] = null;
				this.slots[1] = null;
			} else {
				this.slots[2] = ((Widget) v.slots[1]);
				v.slots[1] = null;
			}
			// Count drops only when an entry was removed.
			count--;
		}
	}

	private void setSoundOn(boolean on) {
		// The left side is the negation of isActive(), so the block runs only when slot 14's
		// isActive() equals on.
		if ((byte) (!((Widget) this.slots[14]).isActive() ? 1 : 0) != (byte) (on ? 1 : 0)) {
			((Widget) ((Widget) this.slots[13])).requestExit();
			((Widget) this.slots[14]).setFlag(7, (short) (!on ? 1 : 0));
			((Widget) this.slots[14]).setFlag(4, (short) (on ? 1 : 0));
			((Widget) this.slots[14]).updateChildren();
		}
	}

	private void markDirty() {
		dirty = (short) 1;
	}

	private void resetView() {
		markDirty();
		setFlag(1, (short) -1);
		setFlag(5, (short) 0);
		setFlag(4, (short) 1);
	}

	private void initGame() {
		markDirty();
		setFlag(1, (short) -1);
		// Allocates 26 shorts in slot 9 and 2 in slot 10 before any of them is read.
		this.slots[9] = new short[26];
		state = 0;
		setFlag(6, (short) 1);
		setFlag(8, (short) 0);
		this.slots[10] = new short[2];
		this.slots[8] = new Widget(139);
		// Registers this widget as entry 1 of the registry, and slot 6 refers back to it.
		simcitymetropolis.Registry.entries[1] = this;
		this.slots[6] = this;
		// The static instance must be set, and its shorts must hold at least four values for x, y,
		// width and height.
		short[] area = instance.getShorts();
		setBounds2(area[0], area[1], area[2], area[3]);
		// Shorts 24 and 25 get the same 5 and 6 that setMode restores for any mode other than 3.
		setShortAt(22, 6);
		setShortAt(23, 6);
		setShortAt(20, 5);
		setShortAt(24, 5);
		setShortAt(25, 6);
	}

	private void initBuffer() {
		this.slots[2] = new int[12];
	}

	private void clearParent() {
		this.slots[0] = null;
	}

	private void resetState3() {
		count = 0;
		state = 0;
		cursor = 0;
		size = 0;
		dirty = (short) 0;
	}

	private void initMenu() {
		markDirty();
		setFlag(1, (short) -1);
		this.slots[6] = new Widget(36);
	}

	private void initHud() {
		count = 43;
		this.slots[1] = new Widget(10);
		((Widget) this.slots[1]).setParentLink(this);
	}

	/**
	 * Rebuilds the edit row from the entry at the given slot and re-inserts the
	 * two optional actions into the action list in slot 12.
	 * 
	 * @param slot      entry index in slot 11
	 * @param forPlayer passed on when placing the first action
	 */
	private void updateSlot(int slot, boolean forPlayer) {
		setIntAt(2, slot);
		Widget entry = ((Widget[]) this.slots[11])[slot];
		Widget panel = ((Widget) this.slots[5]);
		((Widget) panel.getPart(7)).loadTemplate(new Attribute((Attribute) entry.slots[3]));
		((Widget) panel.getPart(8)).loadTemplate(new Attribute((Attribute) entry.slots[2]));
		Widget firstAction = (Widget) panel.getPart(5);
		Widget secondAction = ((Widget) panel.getPart(6));
		Widget owner = (Widget) ((Widget) getMainScreen().slots[11]).slots[11];
		// Any active action is removed from the front of slot 12, so the list starts empty before
		// the actions are reinserted.
		if (firstAction.isActive2())
			removeChildAt(((Widget) this.slots[12]), 0);
		if (secondAction.isActive2())
			removeChildAt(((Widget) this.slots[12]), 0);
		Attribute key = (Attribute) entry.slots[1];
		int firstMode = 0;
		// The buy action (mode -25) appears only when the owner is open, enabled and can buy the
		// entry's key.
		if (owner.isOpen() && owner.isEnabled() && owner.canBuy(key)) {
			getSharedTooltip();
			firstMode = -25;
		}
		firstAction.setModeByte((byte) firstMode);
		// Position 1 puts the second action after the first when the first was inserted.
		int position = 0;
		if (firstMode != 0) {
			Widget actions = (Widget) this.slots[12];
			position = 1;
			insertChild(actions, firstAction, 0);
		}
		Attribute secondKey = (Attribute) entry.slots[1];
		int secondMode = 0;
		if (owner.isOpen()) {
			if (owner.isEnabled() && owner.isCaturiPresent(secondKey)) {
				getSharedTooltip();
				secondMode = -26;
			} else if (owner.index == 2)
				secondMode = 0;
			else
				secondMode = -21;
		}
		secondAction.setModeByte((byte) secondMode);
		if (secondMode != 0)
			insertChild(((Widget) this.slots[12]), secondAction, position);
		// The first action is placed and highlighted, and a second one is shown unhighlighted.
		if (((Widget) this.slots[12]).count > 0) {
			((Widget) this.slots[12]).placeUnit(0, forPlayer);
			((Widget) this.slots[12]).itemAt(0).applyPair(true, false);
			if (((Widget) this.slots[12]).count > 1) {
				((Widget) this.slots[12]).itemAt(1).applyPair(false, false);
			}
			if (((Widget) this.slots[12]).canPlace())
				((Widget) this.slots[10]).setSelection(((Widget) this.slots[12]).itemAt(0));
			((Widget) this.slots[7]).setActive2(true);
			((Widget) this.slots[14]).propagateState(overflowsWithGap((Widget) this.slots[12], 0));
		} else {
			((Widget) ((Widget) this.slots[10]).slots[2]).dispatchEvent((Widget) null);
			((Widget) this.slots[7]).setActive2(false);
			((Widget) this.slots[14]).propagateState(false);
		}
	}

	private byte findLevelIndex(byte idx) {
		byte index = 0;
		// An idx outside 0 to 4 reads thresholds from the slot 2 entry at idx - 6, so such an idx
		// must be at least 6.
		if (idx < 0 || idx > 4)
			for (; !(index == 6); index++) {
				// Returns the first index whose threshold is at most the clamped value, or 6 if
				// none is: thresholds 50, 40, 30 with value 35 give 2.
				if (!(clampValue(idx) < ((int[]) (((Widget[]) this.slots[2])[idx - 6].slots[1]))[index]))
					break;
			}
		else
			for (; !(index == 6); index++) {
				if (!(clampValue(idx) < ((int[]) (((Widget) this.slots[0]).slots[1]))[index]))
					break;
			}
		return index;
	}

	private void initList(int max) {
		markDirty();
		setFlag(1, (short) -1);
		this.slots[8] = ((Widget[]) null);
		state = max;
		// Allocates 16 entries whatever max is; max is stored only in state.
		this.slots[8] = new Widget[16];
	}

	/**
	 * Loads the given text into the second entry of slot 29 and fits it into its
	 * parent, centered when it fits and scrollable otherwise.
	 * 
	 * @param la text to show
	 */
	private void attachItem(Attribute la) {
		Widget v = ((Widget[]) this.slots[29])[1];
		// Old references are cleared before a new holder goes into slot 28.
		clearRefs();
		Widget holder = new Widget(true);
		this.slots[28] = holder;
		Widget v2 = v.getSuccessor();
		v.loadTemplate(la);
		bindList(v);
		// The width becomes the text width measured by the font widget in slot 4.
		v.setSize((short) ((Widget) v.slots[4]).readRecord(la), v.height);
		// Text that fits is centered with no hover child; wider text is aligned left and its
		// parent becomes the hover child.
		if (v.width <= v2.width) {
			v.centerIn((short) 0, (short) 0, v2.width, v2.height);
			((Widget) this.slots[28]).setHoverChild(null);
		} else {
			v.moveTo((short) 0, v.y);
			((Widget) this.slots[28]).setHoverChild(v2);
		}
		((Widget) this.slots[24]).setActive(false);
	}

	private void closePanel() {
		if (((Widget) this.slots[1]).isActive2()) {
			((Widget) this.slots[1]).setActive(false);
			((Widget) this.slots[2]).updateIcons2();
		}
	}

	private int setMode(int newMode) {
		int old = count;
		count = newMode;
		Widget v = getMainScreen();
		// Mode 3 zeroes shorts 24 and 25 of the main screen, and every other mode restores 5 and
		// 6.
		if (newMode == 3) {
			v.setShortAt(24, 0);
			v.setShortAt(25, 0);
		} else {
			v.setShortAt(24, 5);
			v.setShortAt(25, 6);
		}
		// Returns the previous mode, so flushChanges can swap it with its own size.
		return old;
	}

	/**
	 * Handles a command code.
	 * 
	 * @param command command code
	 * @return true if the command was handled
	 */
	private boolean handleCommand(int command) {
		Widget v = null;
		boolean ret = true;
		Widget head = (Widget) this.slots[0];
		// The first switch handles navigation codes; unknown codes fall to findChild, and only if
		// no child matches does the second switch run.
		switch (command) {
		case -47:
			v = findByKey(head);
			if (v != null)
				v.activate();
			boolean appended = false;
			Widget v2 = (Widget) this.slots[0];
			Widget v3 = findByKey(v2);
			// When the keyed widget has index 22, child -13 is appended, and then the keyed widget
			// of the head is added to slot 1.
			if (v3 != null) {
				if (v3.getIndex() == 22) {
					v2.appendChild2(findChild(-13));
					appended = true;
				}
			}
			if (appended) {
				Widget v5 = findByKey(head);
				((Widget) this.slots[1]).addChild(v5);
				break;
			}
			break;
		case -54:
			advanceTo(0, head);
			addChild3(findChild(-11));
			break;
		case -53:
			advanceTo(0, head);
			addChild3(findChild(-10));
			break;
		case -55:
			// The trailing 0 ends the loop, and children that cannot be found are skipped.
			int[] child = { -10, -9, -2, -8, 0 };
			for (int i = 0; child[i] != 0; i++) {
				v = findChild(child[i]);
				if (v != null)
					((Widget) this.slots[0]).appendChild2(v);
			}
			v = findByKey(((Widget) this.slots[0]));
			((Widget) this.slots[1]).addChild(v);
			break;
		case -45:
			refocusParent();
			break;
		case -56:
			refocusParent();
			break;
		case -34:
			advanceTo(0, head);
			break;
		case -52:
			v = findByKey(head);
			if (v != null)
				((Widget) this.slots[1]).addChild(v);
			break;
		default:
			v = findChild(command);
			if (v != null)
				addChild3(v);
			else
				ret = false;
		}
		// Ret is false only when the code matches neither switch.
		if (!ret) {
			ret = true;
			Widget main = getMainScreen();
			Widget pageView = ((Widget) ((Widget) main.slots[11]).slots[6]);
			Widget[] options = ((Widget[]) ((Widget) main.slots[11]).slots[3]);
			Widget toggleView = ((Widget) ((Widget) main.slots[11]).slots[14]);
			switch (command) {
			case -35:
				toggleView.setEnabledFlag(true);
				break;
			case -36:
				toggleView.setEnabledFlag(false);
				break;
			case -44:
				notifyOption(2, options);
				main.startGame();
				break;
			case -46:
				options = ((Widget[]) ((Widget) getMainScreen().slots[11]).slots[3]);
				for (int i = 1; i < 3; i++) {
					notifyOption(i, options);
				}
				v = ((Widget) ((Widget) this.slots[1]).slots[0]);
				if (v != null)
					v.tryAct(1);
				break;
			case -49:
				notifyOption(2, options);
				sendCommand(-53);
				break;
			case -50:
			case -48:
				// -50 sets the page view's flag to 1 and -48 sets it to 0; the height is reset to
				// 0 before expand.
				pageView.dirty = (short) (command == -50 ? 1 : 0);
				pageView.height = ((short) 0);
				pageView.expand();
				break;
			case -51:
				main.update();
				sendCommand(-45);
				break;
			case -62:
				// Picks -50 when option 2 has a nonzero height, otherwise -48.
				pageView = getOptionAt(2, options);
				if (pageView.height != 0)
					sendCommand(-50);
				else
					sendCommand(-48);
				break;
			default:
				ret = false;
			}
		}
		return ret;
	}

	private boolean canRespondAll() {
		return isOpen();
	}

	/**
	 * Shows or hides the button in the main screen's list that matches the current
	 * index.
	 * 
	 * @param visible visibility state
	 */
	private void updateButton(boolean visible) {
		// Index 5 selects button 4, 4 selects 3 and 3 selects 2; any other index uses button 7.
		int iIndex = 7;
		switch (getIndex()) {
		case 5:
			iIndex = 4;
			break;
		case 4:
			iIndex = 3;
			break;
		case 3:
			iIndex = 2;
			break;
		}
		Widget button = ((Widget[]) ((Widget) getMainScreen().slots[11]).slots[10])[iIndex];
		if (button != null)
			button.setActive2(visible);
	}

	private boolean isIdle2() {
		// Only the low byte of height counts, so a height of 256 reports idle.
		if ((byte) this.height != 0)
			return false;
		return true;
	}

	/**
	 * Returns true when the player of the widget in slot 0 is started.
	 * 
	 * @return true if this Widget is playing
	 */
	private boolean isPlaying() {
		Widget v = (Widget) this.slots[0];
		if (v != null && (Player) v.slots[2] != null) {
			// The lock surrounds the state query, and 400 is Player.STARTED.
			acquireLock();
			boolean playing = v != null && v.getPlayerState() == 400;
			releaseLock();
			return playing;
		}
		return false;
	}

	/**
	 * Computes a cost from the selected value and the current level, reduced by 30
	 * percent when completed.
	 * 
	 * @return cost
	 */
	private int computeCost() {
		byte b = ((Widget) this.slots[5]).readCellByte();
		int c = ((Widget) this.slots[0]).getValueAt(b, 2);
		Widget v = (Widget) getToolbar().getRoot().slots[2];
		Widget first = ((Widget[]) v.slots[1])[0];
		byte level = v.findLevelIndex((byte) 0);
		// Integer percentage scaling: c 200 at 80 gives 160, and when completed 160 - 48 = 112.
		c = c * ((int[]) first.slots[1])[level] / 100;
		if (isCompleted())
			c -= 30 * c / 100;
		return c;
	}

	private void setBounds2(short x, short y, short w, short h) {
		// Layout is refreshed both before and after the new bounds are applied.
		relayout();
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
		applyBounds();
		relayout();
	}

	private int getTotal2() {
		return this.state << 0;
	}

	private void setActive3(boolean active) {
		// Nothing happens unless the requested state differs from flag 4.
		if ((active ? 1 : 0) != getFlag(4)) {
			if (!active) {
				// A focused widget loses its focus and reports -125 before it is deactivated.
				if (getFlag(5) != 0) {
					setFocused(false);
					setParentLink2(this, -125, 3);
				}
				applyPair(false, false);
			}
			setFlag(4, (short) (active ? 1 : 0));
			setParentLink2(this, -126, active ? 1 : 0);
			// An inactive widget is reset when canPlace holds.
			if (getFlag(4) == 0 && canPlace())
				reset();
		}
	}

	/**
	 * Returns whether the zero-terminated id list in slot 1 contains the id.
	 * 
	 * @param id id to look for
	 * @return true if found
	 */
	private boolean containsId(short id) {
		int i = 0;
		// The list must end with 0; an id of 0 is never matched because the loop stops on it.
		while (((Attribute) this.slots[1]).data[i] != 0) {
			if (((Attribute) this.slots[1]).data[i++] == id)
				return true;
		}
		return false;
	}

	private void selectCell(int cell) {
		Widget source = (Widget) this.slots[5];
		if (source != null) {
			// Slot 5 holds 8 shorts per cell, and cell numbers wrap: 24 shorts give 3 cells, so
			// cell 4 becomes 1.
			int wrapped = cell % (((short[]) source.slots[1]).length >> 3);
			count = wrapped;
			short cellWidth = ((short[]) source.slots[1])[(wrapped << 3) + 6];
			short cellHeight = ((short[]) source.slots[1])[(wrapped << 3) + 7];
			// Flags 0 and 1 keep the current width or height instead of the cell's size.
			if (getFlag(0) != 0)
				cellWidth = width;
			if (getFlag(1) != 0)
				cellHeight = height;
			setSize(cellWidth, cellHeight);
		}
	}

	/**
	 * Initializes all unit slots and sets the current unit count to zero.
	 */
	private void resetSlots() {
		// Slot 3 must hold at least 10 ints: the first five become 201 and the next five -1.
		for (int i = 0; i <= 4; i++)
			((int[]) this.slots[3])[i] = 201;
		for (int i = 5; i <= 9; i++)
			((int[]) this.slots[3])[i] = -1;
		count = 0;
	}

	/**
	 * Sets the flag of the main screen's widget 9 and resets its content when
	 * cleared.
	 * 
	 * @param enabled new flag state
	 */
	private void setEnabledFlag(boolean enabled) {
		Widget holder = ((Widget) ((Widget) getMainScreen().slots[11]).slots[9]);
		holder.dirty = (short) (enabled ? 1 : 0);
		// Clearing the flag also resets the holder's content in slot 0.
		if (!enabled)
			((Widget) holder.slots[0]).reset2();
	}

	private short getSlotX(int s) {
		// The multiplier is (3-2)<<3 = 8, so s 2 reads index 21, entry 5 of the third 8-short
		// record.
		return ((short[]) this.slots[1])[(s * ((3 - 2) << 3)) + 5];
	}

	/**
	 * Moves one cell in the given direction, skipping cells that belong to the
	 * current target.
	 * 
	 * @param dir movement direction
	 * @return true if the position changed
	 */
	private boolean moveFocus(byte dir) {
		int c = count;
		int r = this.state;
		Widget v;
		do {
			// Dir 0 and 1 change the row, and 2 and 3 change the column.
			switch (dir) {
			case 0:
				r--;
				break;
			case 1:
				r++;
				break;
			case 2:
				c--;
				break;
			case 3:
				c++;
				break;
			}
			v = cellAt(c, r);
		} while (!isReady2() && hasTarget2()
				&& v == ((Widget) this.slots[1])
				&& isInsideArea(c, r));
		int areaSize;
		if (isZero()) {
			areaSize = 2;
		} else {
			areaSize = computeSize();
		}
		// Moves only if the new cell is inside the area and slot 2 marks a region of areaSize
		// there.
		boolean b = (isInsideArea(c, r) && ((Widget) this.slots[2]).isRegionMarked(c, r, areaSize));
		boolean moved = b;
		if (b == true)
			setPosition(c, r);
		return moved;
	}

	private int getValue(byte target, byte level) {
		// Levels start at column 7: level 2 reads column 9.
		return getValueAt(target, 7 + level);
	}

	/**
	 * Returns true if slot 1 holds a widget that is not available.
	 */
	private boolean hasTarget2() {
		if (((Widget) this.slots[1]) != null && !(((Widget) this.slots[1]).isAvailable()))
			return true;
		return false;
	}

	private void commitChanges() {
		((Widget) this.slots[2]).reset();
		// Children are refreshed and slot 2 registered only when height is nonzero.
		if (height != 0) {
			updateChildren();
			if (((Widget) this.slots[2]) != null)
				((Widget) this.slots[2]).registerSelf();
		}
	}

	private void refreshSlots() {
		commitChanges();
		// After committing, the unit at stored index 0 is reset and placed again.
		if (((Widget) this.slots[9]).count > 0) {
			((Widget) this.slots[9]).itemAt(getIntAt(0)).reset();
			((Widget) this.slots[9]).placeUnit(getIntAt(0), true);
		}
	}

	private boolean canBuy(Attribute la_1) {
		boolean b = propagateFlag(lookup(fromString("MG_BUYURI_").append(la_1.data)));
		// A count of 2 always refuses the purchase.
		if (count == 2)
			b = false;
		return b;
	}

	private void initLayout(int slot, int buttonPage, int max, int x, int y) {
		initWith(slot, buttonPage);
		this.slots[11] = new Widget(false, true);
		// Int slots 3, 4, 1 and 2 take slot, max, x and y in that order.
		setIntAt(3, slot);
		setIntAt(4, max);
		setIntAt(1, x);
		setIntAt(2, y);
		addChild2((Widget) this.slots[11]);
	}

	private void openStream(int level) {
		int pageSize = this.size;
		if (pageSize > 0) {
			// Items on a page: a state of 23 with a page size of 10 gives 10 for levels 0 and 1
			// and 3 for level 2.
			int fullPages = state / pageSize;
			int itemsOnPage;
			if (level < fullPages) {
				itemsOnPage = pageSize;
			} else {
				itemsOnPage = state - fullPages * pageSize;
			}
			this.index = itemsOnPage;
		}
		cursor = 0;
		// The resource name is the prefix in slot 2 followed by the level number.
		Attribute name = ((Attribute) this.slots[2]).concat(new Attribute(level).data);
		String path = readChars(name, 0, shortLength(name.data));
		InputStream im = System.out.getClass().getResourceAsStream(path);
		// A missing resource leaves slot 3 null, which callers must check before reading.
		if (im == null) {
			this.slots[3] = null;
			return;
		}
		this.slots[3] = im;
	}

	private boolean canPlace() {
		return isCompleted2((Widget) getMainScreen().slots[6]);
	}

	private short getRight() {
		// Last covered column: x 10 and width 5 give 14.
		return (short) (x + width - 1);
	}

	private int getCenterOffset() {
		// Cursor 7 with count 10 gives 2.
		int k1 = cursor - (count / 2);
		return k1;
	}

	private void registerSelf() {
		Widget v = (Widget) getMainScreen().slots[8];
		// Registration is skipped when this widget is already in the vector, so it appears at most
		// once.
		boolean b = (((Vector) v.slots[1]).indexOf(this) >= 0);
		if (b == true)
			return;
		((Vector) v.slots[1]).addElement(this);
	}

	private void flushChanges() {
		// Size is swapped with the mode only when dirty and the mode holder's count is 0; state
		// resets on every call.
		if (dirty != 0) {
			Widget modeHolder = (Widget) ((Widget) getMainScreen().slots[11]).slots[8];
			if (modeHolder.count == 0)
				size = modeHolder.setMode(size);
			dirty = (short) 0;
		}
		state = 0;
		((Widget) this.slots[1]).removeFromList();
	}

	private short getFirstX() {
		return ((Widget) this.slots[7]).childAt(0).x;
	}

	private void handleKey(int key_code) {
		Widget vt = getToolbar();
		switch (key_code) {
		// Codes 3 to 6 clear the toolbar slot and then run commands 9, 5, 10 and 11; codes 0 to 2
		// switch views, and other codes are ignored.
		case 3:
			vt.clearSlot();
			((Widget) this.slots[1]).runCommand((byte) 9);
			break;
		case 4:
			vt.clearSlot();
			((Widget) this.slots[1]).runCommand((byte) 5);
			break;
		case 5:
			vt.clearSlot();
			((Widget) this.slots[1]).runCommand((byte) 10);
			break;
		case 6:
			vt.clearSlot();
			((Widget) this.slots[1]).runCommand((byte) 11);
			break;
		case 2:
			switchView((byte) 1);
			break;
		case 1:
			switchView((byte) 2);
			break;
		case 0:
			switchView((byte) 0);
			break;
		}
	}

	private void closeStream() {
		// A failed close is only printed, and slot 3 is cleared either way.
		try {
			((InputStream) this.slots[3]).close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.slots[3] = null;
	}

	/**
	 * Distributes an amount over the entries of the list for the given slot and
	 * returns the total assigned.
	 * 
	 * @param aC list slot
	 * @param iC amount to distribute
	 * @return total assigned amount
	 */
	private int distributeAmount(byte aC, int iC) {
		// iM is the total room of the list; with no room or no amount, 0 is returned.
		int iM = maxOf(aC);
		int iT = 0;
		int left = iC;
		if (iM > 0 && iC > 0) {
			Widget vS = findList(aC);
			// Example: 50 over a room of 200 gives 25 percent, so an entry of count 40 first
			// receives 10.
			int percent = iC * 100 / iM;
			// At 100 percent or more, entries are filled one by one in order up to their count.
			if (percent >= 100) {
				while (vS.hasMore() && left > 0) {
					Widget item = vS.popCurrent();
					int available = item.count();
					int part = left;
					if (available < left)
						part = available;
					iT += part;
					left -= part;
					item.setCoord(0, (short) part);
				}
			} else {
				while (vS.hasMore() && left > 0) {
					Widget item = vS.popCurrent();
					int share = percent * item.count() / 100;
					int part = left;
					if (share < left)
						part = share;
					iT += part;
					left -= part;
					item.setCoord(0, (short) part);
				}
				// hand out what is left up to each entry's free room
				Widget rest = findList(aC);
				while (rest.hasMore() && left > 0) {
					Widget item = rest.popCurrent();
					int free = item.count() - item.getTotal();
					int part = left;
					if (free < left)
						part = free;
					iT += part;
					left -= part;
					// The second pass adds to what the first pass assigned, up to each entry's
					// count.
					item.setCoord(0, (short) (part + item.getTotal()));
				}
			}
		}
		return iT;
	}
}
