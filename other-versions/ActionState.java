/**
 * A GameObject of fixed type 178 whose behaviour is chosen by state2, the type code that every
 * constructor takes, and each input hook (handleEvent, handleNavigation, handleAction, handleKey,
 * handlePointer) switches on it. Its life runs in three steps: refresh builds a child view into
 * output through initChild, links it as a sibling and sets step to 1; start fills that view;
 * advance releases it and sets step back to 0. Most input is acted on only when
 * CanvasHelper.isStatusThree holds and hasTarget confirms output exists. partnerA holds the entry
 * list used by selection, partnerB a wrapper whose slot 0 is cleared on confirm, and kind2,
 * direction, flagA and pressed pick which options are offered.
 */
public final class ActionState extends GameObject {
	/**
	 * Set only by the boolean constructor on the primary side; in type 8 it lets key 3 pick choice
	 * 6.
	 */
	public boolean flagA;
	public Tile target;
	/**
	 * 0 for the primary side and 1 for the secondary side from the boolean constructor, 3 from the
	 * tile constructor; start's default branch resets it to 0, and type 8 uses 1 to switch key
	 * mappings.
	 */
	public byte direction;
	public boolean enabled;
	/**
	 * Picks the follow-up in handleConfirm and the title resource in start for type 1; 9 means no
	 * follow-up.
	 */
	public int action;

	/**
	 * 0 while there is no child view, 1 after refresh.
	 */
	public int step;
	public boolean pressed;

	public GameObject host;
	public GameObject partnerA;
	public GameObject partnerB;
	/**
	 * Child view built by initChild; it is null after advance.
	 */
	public GameObject output;

	public int timeout;
	/**
	 * Held at -1 by the tile constructor and by start, so handleSelection treats any picked key as
	 * new.
	 */
	public byte lastKey;
	/**
	 * Type code read by every dispatching switch; values 0 to 10 appear.
	 */
	public byte state2;
	public byte kind2;

	/**
	 * Each type value gets the same setup here: host, step 0, timeout 3.
	 */
	public ActionState(GameObject owner, int type) {
		super(178);
		state2 = (byte) type;
		switch (type) {
		default:
			host = owner;
			step = 0;
			timeout = 3;
			break;
		case 0: // '\0'
		case 4: // '\004'
		case 6: // '\006'
			host = owner;
			step = 0;
			timeout = 3;
			break;

		case 2: // '\002'
		case 9: // '\011'
			host = owner;
			step = 0;
			timeout = 3;
			break;

		case 3: // '\003'
			host = owner;
			step = 0;
			timeout = 3;
			break;
		}
	}

	/**
	 * Also records action, which handleConfirm and start read.
	 */
	public ActionState(GameObject owner, int i, int type) {
		super(178);
		state2 = (byte) type;
		host = owner;
		step = 0;
		timeout = 3;
		action = i;
	}

	/**
	 * Type 5 consumes only event (1, 0) with a target present: it empties partnerB slot 0, shows
	 * output and marks the host dirty. Its other events return false without reaching super. Type
	 * 10 and unknown types go to handleSelection.
	 */
	public final boolean handleEvent(GameObject source, int i, int j) {
		switch (state2) {
		case 0: // '\0'
			return handleFocusedEvent(source, i, j);

		case 1: // '\001'
		case 2: // '\002'
		case 3: // '\003'
		case 4: // '\004'
		case 6: // '\006'
		case 7: // '\007'
		case 9: // '\011'
			return super.handleEvent(source, i, j);

		case 5: // '\005'
			boolean handled = false;
			if (1 == i && j == 0 && hasTarget()) {
				GameObject partner = partnerB;
				partner.objects[0] = null;
				partner.ints[0] = -1;
				CanvasHelper.setVisible(true, output);
				markDirty();
				handled = true;
			}
			return handled;

		case 8: // '\b'
			return handleConfirm(source, i, j);

		default:
			return handleSelection(source, i, j);
		}
	}

	/**
	 * Event (1, 0) always returns true, even when action is 9 or above 7 and no follow-up runs.
	 * Example: action 1 sets side length 2 and action 2 sets 1. Actions 3, 5, 6 and 7 clear the
	 * slot owner and then run commands 13, 5, 14 and 16 on host.
	 */
	private boolean handleConfirm(GameObject source, int i, int j) {
		if (1 == i && j == 0) {
			GameObject partner = partnerB;
			partner.objects[0] = null;
			partner.ints[0] = -1;
			// Disabling comes before the follow-up commands run.
			CityUtils.setEnabledState(false, this);
			if (action != 9) {
				int selected = action;
				GameObject child = CanvasHelper.getSecondaryChild();
				switch (selected) {
				case 0: // '\0'
					CanvasHelper.setSideLength((byte) 0, this);
					break;

				case 1: // '\001'
					CanvasHelper.setSideLength((byte) 2, this);
					break;

				case 2: // '\002'
					CanvasHelper.setSideLength((byte) 1, this);
					break;

				case 3: // '\003'
					CanvasHelper.clearSlotOwner(child);
					CanvasHelper.runCommand((byte) 13, host);
					break;

				case 4: // '\004'
					CanvasHelper.checkCount(3, (Binding) ((GameObject) CanvasHelper.getRoot().objects[10]).objects[11]);
					CanvasHelper.clearSlotOwner(child);
					break;

				case 5: // '\005'
					CanvasHelper.clearSlotOwner(child);
					CanvasHelper.runCommand((byte) 5, host);
					break;

				case 6: // '\006'
					CanvasHelper.clearSlotOwner(child);
					CanvasHelper.runCommand((byte) 14, host);
					break;

				case 7: // '\007'
					CanvasHelper.clearSlotOwner(child);
					CanvasHelper.runCommand((byte) 16, host);
					break;
				}
			}
			return true;
		} else {
			return super.handleEvent(source, i, j);
		}
	}

	/**
	 * super always handles the event; the flush of output is added only for event (-128, 1) while
	 * focused with a target.
	 */
	private boolean handleFocusedEvent(GameObject source, int i, int j) {
		if (CanvasHelper.isStatusThree(this) && hasTarget()) {
			boolean result = super.handleEvent(source, i, j);
			if (i == -128 && j == 1) {
				CityUtils.flushOutput(output);
			}
			return result;
		} else {
			return super.handleEvent(source, i, j);
		}
	}

	/**
	 * Types 2, 4 and 9 act on the key only when focused with a target; otherwise they return true
	 * without forwarding it.
	 */
	public final boolean handleNavigation(int i) {
		switch (state2) {
		default:
			return true;

		case 0: // '\0'
		case 3: // '\003'
		case 6: // '\006'
			return CanvasHelper.handleKey(i, this);

		case 1: // '\001'
		case 5: // '\005'
		case 7: // '\007'
		case 8: // '\b'
			return CanvasHelper.isReady(this);

		case 2: // '\002'
		case 4: // '\004'
		case 9: // '\011'
			boolean handled;
			if (CanvasHelper.isStatusThree(this) && hasTarget()) {
				if (((TileTable[]) ((GameObject) CanvasHelper.getRoot().objects[10]).objects[10])[1].visible) {
					// step through the 13 entries, wrapping at both ends
					switch (i) {
					case 9: {
						GameObject view = output;
						int index = view.ints[8] - 1;
						// Example: index 0 with key 9 gives -1, which wraps to 12; the new index
						// is stored only if canSelect accepts it, otherwise ints[8] keeps its old
						// value.
						if (index < 0) {
							index = 12;
						}
						if (CityUtils.canSelect(index, view)) {
							view.ints[8] = index;
						}
						break;
					}
					case 15: {
						GameObject view = output;
						int index = view.ints[8] + 1;
						if (index >= 13) {
							index = 0;
						}
						if (CityUtils.canSelect(index, view)) {
							view.ints[8] = index;
						}
						break;
					}
					default:
						break;
					}
				}
				// The key is still forwarded after the index moves.
				handled = CanvasHelper.handleKey(i, this);
			} else {
				handled = true;
			}
			return handled;
		}
	}

	/**
	 * On event (-127, 1) with focus and a valid kind, it reads the list index from output's list
	 * object. It stores that index at the secondary child's cursor slot and returns false. The
	 * screen is rebuilt only when the entry's key differs from lastKey.
	 */
	private boolean handleSelection(GameObject source, int i, int j) {
		if (i == -127 && 1 == j && CanvasHelper.isStatusThree(this) && CanvasHelper.isValidKind(this)) {
			byte keys[] = (byte[]) partnerA.objects[0];
			int index = ((GameObject) output.objects[25]).ints[2];
			byte key = keys[index];
			GameObject child = (GameObject) CanvasHelper.getSecondaryChild().objects[6];
			((int[]) child.objects[8])[(byte) child.cursors[2]] = index;
			if (key != lastKey) {
				CanvasHelper.rebuildScreen(key, this);
			}
			return false;
		} else {
			return super.handleEvent(source, i, j);
		}
	}

	/**
	 * The primary side snapshots flagA and pressed from the current tile; the secondary side
	 * leaves both false. action is 9, so handleConfirm runs no follow-up.
	 */
	public ActionState(GameObject owner, boolean primary, int type) {
		super(178);
		state2 = (byte) type;
		host = owner;
		step = 0;
		timeout = 3;
		kind2 = 0;
		byte dir;
		if (primary) {
			dir = 0;
		} else {
			dir = 1;
		}
		direction = dir;
		action = 9;
		if (direction == 0) {
			Tile current = CanvasHelper.getPrimaryState().tile;
			flagA = CanvasHelper.isDefaultKind(current);
			pressed = CanvasHelper.isSafe(current, CanvasHelper.getSecondaryChild());
		}
	}

	/**
	 * Creates the partnerB wrapper at once; kind and flag later shape the view initChild builds
	 * for type 5.
	 */
	public ActionState(GameObject owner, byte kind, boolean flag, int type) {
		super(178);
		state2 = (byte) type;
		host = owner;
		step = 0;
		timeout = 3;
		kind2 = kind;
		GameObject inner = new GameObject(27);
		GameObject wrapper = new GameObject(inner, 129);
		partnerB = wrapper;
		pressed = flag;
	}

	/**
	 * direction 3 with a tile target; start's default branch reads the tile when the kind is not
	 * valid.
	 */
	public ActionState(GameObject owner, byte kind, Tile tile, int type) {
		super(178);
		state2 = (byte) type;
		host = owner;
		step = 0;
		timeout = 3;
		direction = 3;
		kind2 = kind;
		lastKey = -1;
		target = tile;
	}

	/**
	 * Every type returns true here except 5, 7 and the default branch, whose results can be false.
	 */
	public final boolean handleAction(int i) {
		switch (state2) {
		case 0: // '\0'
		case 3: // '\003'
			return true;

		case 1: // '\001'
			if (CanvasHelper.isStatusThree(this) && hasTarget() && i == 6) {
				host.handleKey(4);
			}
			return true;

		case 2: // '\002'
		case 4: // '\004'
		case 9: // '\011'
			if (CanvasHelper.isStatusThree(this) && hasTarget()) {
				switch (i) {
				case 5: // '\005'
					CityUtils.disposeChild((GameObject) ((GameObject) CanvasHelper.getRoot().objects[10]).objects[5]);
					CityUtils.handleEvent(this);
					break;
				default:
					break;
				}
			}
			return true;

		case 5: // '\005'
			boolean handled;
			if (CanvasHelper.isStatusThree(this) && hasTarget() && CityUtils.isActive(output)) {
				boolean consumed = true;
				if (i != 5 && i != 6) {
					consumed = false;
				} else {
					CityUtils.setEnabledState(false, this);
					GameObject owner = host;
					byte kind = kind2;
					int command;
					// Keys 5 and 6 disable the view and run a command chosen by kind2. Example:
					// kind2 4 gives command 7, while kind2 9 or -1 gives 10.
					if (kind >= 0 && kind <= 8) {
						command = 7;
					} else {
						command = 10;
					}
					CanvasHelper.runCommand((byte) command, owner);
				}
				// Any other key is passed on to checkClose.
				if (!consumed && !CityUtils.checkClose(this)) {
					handled = false;
				} else {
					handled = true;
				}
			} else {
				handled = true;
			}
			return handled;

		case 6: // '\006'
			if (CanvasHelper.isStatusThree(this) && hasTarget()) {
				GameObject panel = (GameObject) ((GameObject) CanvasHelper.getRoot().objects[10]).objects[5];
				switch (i) {
				case 5: // '\005'
					CityUtils.disposeChild(panel);
					CityUtils.handleEvent(this);
					break;
				case 17: // '\021'
					// Key 17 reuses the key-5 path by calling itself, but only when the secondary
					// child's type code is 10.
					if (CanvasHelper.toCode(CanvasHelper.getType(CityUtils.getFirstChild(CanvasHelper.getSecondaryChild()))) == 10) {
						handleAction(5);
					}
					break;
				default:
					break;
				}
			}
			return true;

		case 7: // '\007'
			return CityUtils.checkClose(this);

		case 8: // '\b'
			// Only kind2 0 reacts. Keys taken by the side-specific switch return there, even when
			// no rebuild happened: key 3 with flagA false is swallowed.
			if (CanvasHelper.isStatusThree(this) && hasTarget() && kind2 == 0) {
				if (direction == 1) {
					boolean consumed = true;
					int choice = 9;
					switch (i) {
					case 3: // '\003'
						choice = 0;
						break;
					case 4: // '\004'
						choice = 2;
						break;
					case 5: // '\005'
						choice = 1;
						break;
					default:
						consumed = false;
						break;
					}
					if (choice != 9) {
						CanvasHelper.rebuildScreen(choice, this);
					}
					if (consumed) {
						return true;
					}
				} else {
					boolean consumed = true;
					int choice = 9;
					switch (i) {
					case 3: // '\003'
						if (flagA) {
							choice = 6;
						}
						break;
					case 4: // '\004'
						if (pressed) {
							choice = 7;
						}
						break;
					case 5: // '\005'
						choice = 5;
						break;
					default:
						consumed = false;
						break;
					}
					if (choice != 9) {
						CanvasHelper.rebuildScreen(choice, this);
					}
					if (consumed) {
						return true;
					}
				}
				// Keys the side switches did not take: 1 gives 4, 2 gives 3, and 6 disables the
				// view, runs command 1 and zeroes root ints[1].
				int choice = 9;
				switch (i) {
				case 1: // '\001'
					choice = 4;
					break;
				case 2: // '\002'
					choice = 3;
					break;
				case 6: // '\006'
					CityUtils.setEnabledState(false, this);
					CanvasHelper.runCommand((byte) 1, host);
					CanvasHelper.getRoot().ints[1] = 0;
					return true;
				default:
					break;
				}
				if (choice != 9) {
					CanvasHelper.rebuildScreen(choice, this);
				}
			}
			return true;

		default:
			boolean keep = true;
			boolean result;
			// Ignored on the secondary side; key 6 runs command 11, and key 5 with kind2 4 returns
			// false.
			if (CanvasHelper.isStatusThree(this) && hasTarget() && 1 != direction) {
				if (i != 6) {
					if (i == 5 && 4 == kind2) {
						keep = false;
					}
					result = keep;
				} else {
					CityUtils.handleEvent(this);
					CanvasHelper.runCommand((byte) 11, host);
					result = true;
				}
			} else {
				result = true;
			}
			return result;
		}
	}

	/**
	 * For type 10 key 1, the commands 12, handleEvent, 3 run at once when the kind is invalid or
	 * kind2 is 2. Otherwise they run only if there is space and handleSelect accepts the value; a
	 * status-two child is also shifted.
	 */
	public final boolean handleKey(int i) {
		switch (state2) {
		case 10: // '\n'
			if (i == 1) {
				if (CanvasHelper.isValidKind(this)) {
					boolean direct;
					if (2 == kind2) {
						direct = true;
					} else {
						direct = false;
					}
					if (direct) {
						CanvasHelper.runCommand((byte) 12, host);
						CityUtils.handleEvent(this);
						CanvasHelper.runCommand((byte) 3, host);
					} else {
						GameObject child = CanvasHelper.getSecondaryChild();
						boolean selected;
						if (CityUtils.hasEnoughSpace(child)) {
							GameObject kind = CanvasHelper.getKind();
							selected = CanvasHelper.handleSelect(CityUtils.getValueAt((GameObject) child.objects[6]), kind);
						} else {
							selected = false;
						}
						boolean accepted = selected;
						if (selected && CityUtils.hasStatusTwo(child)) {
							CityUtils.shiftBy(child);
						}
						if (accepted) {
							CanvasHelper.runCommand((byte) 12, host);
							CityUtils.handleEvent(this);
							CanvasHelper.runCommand((byte) 3, host);
						}
					}
				} else {
					CanvasHelper.runCommand((byte) 12, host);
					CityUtils.handleEvent(this);
					CanvasHelper.runCommand((byte) 3, host);
				}
				return true;
			} else {
				return false;
			}

		case 0: // '\0'
			// Key -59 while focused disposes the secondary child.
			if (CanvasHelper.isStatusThree(this) && i == -59) {
				CityUtils.disposeChild(CanvasHelper.getSecondaryChild());
				CityUtils.handleEvent(this);
				return true;
			} else {
				return false;
			}

		case 1: // '\001'
			// These keys disable type 1, which still reports the key as not handled.
			switch (i) {
			case 2: // '\002'
			case 4: // '\004'
			case 5: // '\005'
			case 7: // '\007'
				CityUtils.setEnabledState(false, this);
				break;
			}
			 
			// fall through

		default:
			return false;
		}
	}

	public final void reset() {
		output.reset();
	}

	public final GameObject getTarget() {
		return output;
	}

	/**
	 * Null-safe, so it can be called before refresh or after advance.
	 */
	public final boolean hasTarget() {
		return output != null && CityUtils.isSafeToReorder(output);
	}

	public final void detach() {
		CityUtils.loadFields(output);
	}

	/**
	 * Replaces output with a view chosen by state2. Types 2, 4 and 9 build it from the secondary
	 * child's config values and differ only in the final type argument (38, 182, 110). Type 5 uses
	 * 14 for kind2 6 or 7 and 6 otherwise. Type 3 and unknown types get 16.
	 */
	public final void initChild() {
		switch (state2) {
		case 0: // '\0'
			GameObject first = new GameObject(103);
			output = first;
			break;

		case 1: // '\001'
			GameObject second = new GameObject(130);
			output = second;
			break;

		case 2: // '\002'
		{
			Config config = CanvasHelper.getType(CityUtils.getFirstChild(CanvasHelper.getSecondaryChild()));
			short cost = CityUtils.costOf(config);
			short estimate = CityUtils.getEstimate(config);
			short typeId = CityUtils.getTypeId(config);
			short priority = CityUtils.getPriority(config);
			GameObject created = new GameObject(cost, estimate, typeId, priority, CanvasHelper.typeToCode(config), 38);
			output = created;
			break;
		}

		case 4: // '\004'
		{
			Config config = CanvasHelper.getType(CityUtils.getFirstChild(CanvasHelper.getSecondaryChild()));
			short cost = CityUtils.costOf(config);
			short estimate = CityUtils.getEstimate(config);
			short typeId = CityUtils.getTypeId(config);
			short priority = CityUtils.getPriority(config);
			GameObject created = new GameObject(cost, estimate, typeId, priority, CanvasHelper.typeToCode(config), 182);
			output = created;
			break;
		}

		case 9: // '\011'
		{
			Config config = CanvasHelper.getType(CityUtils.getFirstChild(CanvasHelper.getSecondaryChild()));
			short cost = CityUtils.costOf(config);
			short estimate = CityUtils.getEstimate(config);
			short typeId = CityUtils.getTypeId(config);
			short priority = CityUtils.getPriority(config);
			GameObject created = new GameObject(cost, estimate, typeId, priority, CanvasHelper.typeToCode(config), 110);
			output = created;
			break;
		}

		case 6: // '\006'
			GameObject sixth = new GameObject(93);
			output = sixth;
			break;

		case 5: // '\005'
			if (kind2 == 6 || kind2 == 7) {
				GameObject fifth = new GameObject(kind2, pressed, 14);
				output = fifth;
			} else {
				output = new GameObject(kind2, pressed, 6);
			}
			break;

		case 8: // '\b'
			boolean primary;
			if (direction == 0) {
				primary = true;
			} else {
				primary = false;
			}
			GameObject eighth = new GameObject(primary, flagA, pressed);
			output = eighth;
			break;

		case 3: // '\003'
		default:
			GameObject fallback = new GameObject(16);
			output = fallback;
			break;
		}
	}

	/**
	 * initChild must run before setSibling, which links the new output. Type 10 also registers
	 * values with the view: the tile header when the kind is invalid and the range-B check passes,
	 * or else every entry byte of the primary list when kind2 is 1.
	 */
	public final void refresh() {
		if (state2 != 10) {
			initChild();
			GameObject child = output;
			CityUtils.setSibling(this, child);
			child.update2();
			step = 1;
		} else {
			initChild();
			GameObject child = output;
			CityUtils.setSibling(this, child);
			child.update2();
			step = 1;
			GameObject view = output;
			if (!CanvasHelper.isValidKind(this) && CanvasHelper.checkRangeB(target)) {
				byte header = CanvasHelper.getHeaderByte(target);
				CanvasHelper.storeValue(header, view);
			} else if (1 == kind2) {
				GameObject entries = (GameObject) CanvasHelper.getPrimaryChild().objects[0];
				for (int count = entries.ints[1], k = 0; k < count; k++) {
					byte entry = ((byte[]) entries.objects[0])[k];
					CanvasHelper.storeValue(entry, view);
				}

			}
		}
	}

	/**
	 * Mirrors refresh: type 10 removes the same values it registered, and type 8 clears and drops
	 * partnerB. The null check lets advance run again without failing.
	 */
	public final void advance() {
		switch (state2) {
		default:
			if (output != null) {
				output.reset2();
				output = null;
			}
			step = 0;
			break;

		case 10: // '\n'
			GameObject view = output;
			if (!CanvasHelper.isValidKind(this) && CanvasHelper.checkRangeB(target)) {
				byte header = CanvasHelper.getHeaderByte(target);
				CanvasHelper.removeAndRelease(header, view);
			} else if (1 == kind2) {
				GameObject entries = (GameObject) CanvasHelper.getPrimaryChild().objects[0];
				int count = entries.ints[1];
				for (int j = 0; j < count; j++) {
					byte entry = ((byte[]) entries.objects[0])[j];
					CanvasHelper.removeAndRelease(entry, view);
				}

			}
			if (output != null) {
				output.reset2();
				output = null;
			}
			step = 0;
			break;

		case 8: // '\b'
			CanvasHelper.clearState(true, partnerB);
			partnerB = null;
			if (output != null) {
				output.reset2();
				output = null;
			}
			step = 0;
			break;
		}
	}

	public final void start() {
		switch (state2) {
		case 1: // '\001'
			CityUtils.applyEvent(this);
			byte level = 0;
			int resourceId;
			// Action 0 gives resource 97 and level 2, 1 gives 98 and 5, 2 gives 99 and 7; other
			// values give resource 0 and level 0.
			switch (action) {
			case 0: // '\0'
				resourceId = 97;
				level = 2;
				break;

			case 1: // '\001'
				resourceId = 98;
				level = 5;
				break;

			case 2: // '\002'
				resourceId = 99;
				level = 7;
				break;

			default:
				resourceId = 0;
				break;
			}
			GameObject menu = output;
			GameObject resources = (GameObject) ((GameObject) menu.objects[7]).objects[0];
			GameObject levelLabel = (GameObject) CanvasHelper.popOrReadObject(52, resources);
			CityUtils.setLevel(level, levelLabel);
			GameObject modeLabel = (GameObject) CanvasHelper.popOrReadObject(53, resources);
			CityUtils.setLevel((byte) 4, modeLabel);
			CityUtils.arrangeChildren((GameObject) menu.objects[10], 0);
			Segment title = (Segment) CanvasHelper.popOrReadObject(resourceId, resources);
			CanvasHelper.layoutChildren((GameObject) menu.objects[9], title, false);
			GameObject status = (GameObject) menu.objects[11];
			// The status object gets the over-limit result of the laid-out title area.
			boolean overLimit = CanvasHelper.isOverLimit((GameObject) menu.objects[9]);
			CanvasHelper.propagateFlag(overLimit, status);
			break;

		case 5: // '\005'
			CityUtils.applyEvent(this);
			break;

		case 8: // '\b'
			CityUtils.applyEvent(this);
			GameObject inner = new GameObject(27);
			GameObject wrapper = new GameObject(inner, 129);
			partnerB = wrapper;
			break;

		case 0: // '\0'
			CityUtils.applyEvent(this);
			break;

		case 3: // '\003'
			CityUtils.applyEvent(this);
			break;

		case 7: // '\007'
			CityUtils.applyEvent(this);
			break;

		case 2: // '\002'
		case 4: // '\004'
		case 9: // '\011'
			CityUtils.applyEvent(this);
			GameObject panel = (GameObject) ((GameObject) CanvasHelper.getRoot().objects[10]).objects[9];
			GameObject child = CanvasHelper.getSecondaryChild();
			Config config = CanvasHelper.getType(CityUtils.getFirstChild(child));
			// Code 27 applies option 7 and code 3 applies option 6; both then run command 15 and
			// other codes do nothing.
			switch (CanvasHelper.toCode(config)) {
			default:
				break;

			case 27: // '\033'
				CityUtils.releaseTarget(panel);
				CityUtils.applyOption(7, false, panel);
				CanvasHelper.runCommand((byte) 15, host);
				break;

			case 3: // '\003'
				CityUtils.releaseTarget(panel);
				CityUtils.applyOption(6, false, panel);
				CanvasHelper.runCommand((byte) 15, host);
				break;
			}
			break;

		case 6: // '\006'
			CityUtils.applyEvent(this);
			GameObject optionPanel = (GameObject) ((GameObject) CanvasHelper.getRoot().objects[10]).objects[9];
			GameObject current = CanvasHelper.getSecondaryChild();
			Config currentConfig = CanvasHelper.getType(CityUtils.getFirstChild(current));
			byte code = CanvasHelper.toCode(currentConfig);
			if (code == 14) {
				CityUtils.releaseTarget(optionPanel);
				CityUtils.applyOption(8, false, optionPanel);
				CanvasHelper.runCommand((byte) 15, host);
			} else if (code == 12) {
				CityUtils.releaseTarget(optionPanel);
				CityUtils.applyOption(9, false, optionPanel);
				CanvasHelper.runCommand((byte) 15, host);
			} else if (code == 16) {
				GameObject firstChild = CanvasHelper.getFirstChild();
				byte option;
				// Code 16 picks option 9 when the first child has capacity, else 10.
				if (CityUtils.hasEnoughCapacity(firstChild)) {
					option = 9;
				} else {
					option = 10;
				}
				CityUtils.releaseTarget(optionPanel);
				CityUtils.applyOption(option, false, optionPanel);
				CanvasHelper.runCommand((byte) 15, host);
			}
			break;

		default:
			CityUtils.applyEvent(this);
			GameObject screen = output;
			direction = 0;
			boolean valid;
			// With a valid kind the screen lists the primary child's entries; otherwise it shows
			// the single target tile.
			if (CanvasHelper.isValidKind(this)) {
				valid = true;
			} else {
				valid = false;
			}
			if (valid) {
				GameObject primary = CanvasHelper.getPrimaryChild();
				partnerA = (GameObject) primary.objects[0];
				int selected = ((int[]) primary.objects[8])[(byte) primary.cursors[2]];
				GameObject entries = partnerA;
				Object obj = null;
				// Read before the list is rebuilt, so resolveChildList runs only when the list was
				// a target beforehand.
				boolean wasTarget = CanvasHelper.isGameTarget((GameObject) screen.objects[25]);
				for (int j = 0; j < screen.ints[2]; j++) {
					((Segment[]) screen.objects[21])[j] = null;
				}

				screen.objects[21] = null;
				screen.ints[2] = 0;
				// The segment array is resized to the entry count and filled with one segment per
				// entry byte.
				screen.ints[2] = entries.ints[1];
				int count = screen.ints[2];
				screen.objects[21] = new Segment[count];
				for (int k = 0; k < count; k++) {
					byte entry = ((byte[]) entries.objects[0])[k];
					((Segment[]) screen.objects[21])[k] = new Segment(CanvasHelper.createRun((GameObject) screen.objects[23], entry), 3);
				}

				CanvasHelper.initRoot((Segment[]) screen.objects[21], count, (GameObject) screen.objects[25], 1, (GameObject) screen.objects[26]);
				GameObject list = (GameObject) screen.objects[25];
				CanvasHelper.setState(selected, false, list);
				CanvasHelper.setVisible(true, (GameObject) screen.objects[25]);
				if (wasTarget) {
					CanvasHelper.resolveChildList((GameObject) screen.objects[25]);
				}
				CanvasHelper.rebuildScreen(CityUtils.getValueAt(primary), this);
			} else {
				Tile tile = target;
				byte header = CanvasHelper.getHeaderByte(tile);
				int frame;
				// The range-A check takes priority over isHidden.
				if (CanvasHelper.checkRangeA(tile)) {
					frame = 10;
				} else if (CityUtils.isHidden(tile)) {
					frame = 12;
				} else {
					frame = 11;
				}
				CanvasHelper.setFrame(frame, (GameObject) screen.objects[15]);
				CanvasHelper.initDisplay(header, screen);
				Segment label = new Segment(CanvasHelper.createRun((GameObject) screen.objects[23], header), 3);
				GameObject labelSlot = (GameObject) screen.objects[26];
				CanvasHelper.initTextSlot(label, labelSlot);
				GameObject hint = (GameObject) screen.objects[34];
				CanvasHelper.setVisible(false, hint);
				short number = tile.number;
				int area = CityUtils.computeArea(tile.width, tile.height);
				GameObject rows[] = (GameObject[]) screen.objects[30];
				GameObject numberRow = rows[2];
				GameObject spareRow = rows[3];
				GameObject areaRow = rows[4];
				Segment numberSegment = new Segment((int) number, 3);
				CityUtils.setSegment(numberSegment, numberRow);
				CityUtils.applyBounds(numberRow);
				Segment areaSegment = new Segment(area, 3);
				CityUtils.setSegment(areaSegment, areaRow);
				CityUtils.applyBounds(areaRow);
				short titleWidth = CityUtils.getX((GameObject) screen.objects[27]);
				short numberWidth = CityUtils.getX(numberRow);
				short maxWidth;
				if (numberWidth > (maxWidth = CityUtils.getX(areaRow))) {
					maxWidth = numberWidth;
				}
				// Aligns the right edges. Example: title x 100, title width 60 and widest row 40
				// give left 120; a row 30 wide is then placed at 125.
				short left = (short) (CanvasHelper.getX((GameObject) screen.objects[27]) + titleWidth - maxWidth);
				CityUtils.setPosition(maxWidth, CityUtils.getRawValue((GameObject) screen.objects[27]), (GameObject) screen.objects[27]);
				CanvasHelper.setSizeFields(left, CanvasHelper.getY((GameObject) screen.objects[27]), (GameObject) screen.objects[27]);
				// center both value rows under the widest one
				CanvasHelper.setSizeFields((short) (left + (maxWidth - CityUtils.getX(numberRow)) / 2), CanvasHelper.getY(numberRow), numberRow);
				CanvasHelper.setSizeFields((short) (left + (maxWidth - CityUtils.getX(areaRow)) / 2), CanvasHelper.getY(areaRow), areaRow);
				CanvasHelper.setVisible(false, spareRow);
				CanvasHelper.setVisible(true, numberRow);
				CanvasHelper.setVisible(true, areaRow);
				CanvasHelper.setVisible(true, (GameObject) screen.objects[27]);
				Segment nameSegment = new Segment(CityUtils.createLabel((GameObject) screen.objects[23], header), 3);
				CityUtils.loadScreenData(nameSegment, screen);
				// lastKey goes back to -1 for the next selection.
				CityUtils.setVisibility(header, false, screen);
				lastKey = -1;
			}
			break;
		}
	}

	/**
	 * The listed types report true whatever CityUtils returns; other types pass its result on.
	 */
	public final boolean handlePointer(int k, int v) {
		switch (state2) {
		default:
			
			return CityUtils.handleEventAt(k, v, this);

		case 0: // '\0'
		case 2: // '\002'
		case 3: // '\003'
		case 4: // '\004'
		case 5: // '\005'
		case 6: // '\006'
		case 9: // '\011'
			CityUtils.handleEventAt(k, v, this);
			boolean flag = true;
			
			return flag;
		}
	}

	public final boolean isReady() {
		// true only when the status-three check fails.
		if (!CanvasHelper.isStatusThree(this)) {
			boolean flag = true;
			
			return flag;
		} else {
			
			return false;
		}
	}

	public final void markDirty() {
		// Forwards to the host, which type 5's handleEvent relies on.
		host.markDirty();
	}
}
