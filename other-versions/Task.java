/**
 * Drives one panel whose behaviour is chosen by state2, taken from the constructor's mode
 * argument; every event, key, action, command and setup method switches on it. show() builds the
 * view with createChild, attaches and lays it out and sets step to 1; updateSelf then fills the
 * view, the handlers read and change it, and destroyed disposes it and returns step to 0. Most
 * handlers act only while Actions.isTaskFocused holds and hasValidChild finds a ready view, and
 * many end by opening a numbered screen on owner or closing the task.
 */
public final class Task extends Node2 {
	/**
	 * Parent given to every constructor; screens open on it, and flagChildren and command 4 are
	 * forwarded to it.
	 */
	public Node2 owner;
	public byte state2;
	public byte mode2;
	public byte variant;
	public int timer;
	/**
	 * 0 after construction and after destroyed, 1 once show has run.
	 */
	public int step;
	/**
	 * Built by createChild and disposed by destroyed, so it is null before show and after
	 * teardown.
	 */
	public Node2 view;
	/**
	 * In state 7 picks what handleFire does, with 9 meaning no action; in state 1 picks the text
	 * and icon in updateSelf.
	 */
	public int slot;
	/**
	 * Set by updateSelf's default branch; handleSpecial reads its byte array, so that branch must
	 * run first.
	 */
	public Node2 cursor;
	public Cell target;
	public byte previous;
	public boolean moving;
	public boolean active2;
	public boolean flag;
	/**
	 * Cleared at slot 0 and counter 0 on a fire event, and released by destroyed in state 7.
	 */
	public Node2 buffer;

	public Task(Node2 parent, int token, int mode) {
		super(51);
		this.state2 = (byte)mode;

		switch (this.state2) {
			case 0:
				// Slot constructor
				this.owner = parent;
				this.step = 0;
				this.timer = 3;
				this.slot = token;
				break;

			case 1:
				// Slot constructor
				this.owner = parent;
				this.step = 0;
				this.timer = 3;
				this.slot = token;
				break;

			case 2:
			case 3:
			case 5:
			case 6:
			case 8:
			case 9:
				// Slot constructor
				this.owner = parent;
				this.step = 0;
				this.timer = 3;
				this.slot = token;
				break;

			default:
				// Slot constructor
				this.owner = parent;
				this.step = 0;
				this.timer = 3;
				this.slot = token;
				break;
		}
	}

	public Task(Node2 parent, int mode) {
		super(51);
		this.state2 = (byte)mode;
		this.owner = parent;
		this.step = 0;
		this.timer = 3;
	}

	/**
	 * Stores kind in variant and builds the node buffer.
	 */
	public Task(Node2 parent, byte kind, boolean moving, int mode) {
		super(51);
		this.state2 = (byte)mode;

		switch (this.state2) {
			case 0:
				// Full constructor
				this.owner = parent;
				this.step = 0;
				this.timer = 3;
				this.variant = kind;
				this.buffer = new Node2(new Node2(89), 149);
				this.moving = moving;
				break;

			default:
				// Full constructor
				this.owner = parent;
				this.step = 0;
				this.timer = 3;
				this.variant = kind;
				this.buffer = new Node2(new Node2(89), 149);
				this.moving = moving;
				break;
		}
	}

	/**
	 * mode2 becomes 0 when editable and 1 otherwise; slot 9 makes handleFire run no follow-up.
	 */
	public Task(Node2 parent, boolean editable, int mode) {
		super(51);
		this.state2 = (byte)mode;
		this.owner = parent;
		this.step = 0;
		this.timer = 3;
		this.variant = 0;
		int kind;
		if (editable)
			kind = 0;
		else
			kind = 1;
		this.mode2 = (byte)kind;
		this.slot = 9;
		// Only the editable form reads the current selection's cell: flag records whether it is
		// free and moving whether Actions.checkCell accepts it, and both feed state 7 actions and
		// its view.
		if (this.mode2 == 0) {
			Cell cell = Engine.currentSelection().cell;
			this.flag = Engine.isCellFree(cell);
			this.moving = Actions.checkCell(cell, Actions.currentNode());
		}
	}

	/**
	 * Targets a cell with mode2 3; previous starts at -1 so handleSpecial's first comparison
	 * differs from most bytes.
	 */
	public Task(Node2 parent, byte type, Cell cell, int mode) {
		super(51);
		this.state2 = (byte)mode;

		switch (this.state2) {
			case 0:
				// Cell constructor
				this.owner = parent;
				this.step = 0;
				this.timer = 3;
				this.mode2 = 3;
				this.variant = type;
				this.previous = -1;
				this.target = cell;
				break;

			default:
				// Cell constructor
				this.owner = parent;
				this.step = 0;
				this.timer = 3;
				this.mode2 = 3;
				this.variant = type;
				this.previous = -1;
				this.target = cell;
				break;
		}
	}

	/**
	 * Used in state 6; base handling always runs, and when focused with a ready view, event -128
	 * with value 1 also syncs the view afterwards.
	 */
	private boolean handleMove(Node2 node, int event, int value) {
		if (Actions.isTaskFocused(this) && hasValidChild()) {
			boolean result = super.handle(node, event, value);
			if (event == -128 && value == 1) Actions.syncNode(view);
			return result;
		}
		return super.handle(node, event, value);
	}

	/**
	 * Used in state 7; event 1 with value 0 is consumed and reported as handled whatever slot
	 * holds, any other event goes to the base handler.
	 */
	private boolean handleFire(Node2 node, int event, int value) {
		boolean result = false;
		if (1 == event && value == 0) {
			buffer.slots[0] = null;
			buffer.counters[0] = -1;
			Actions.setTaskActive(false, this);

			if (slot != 9) {
				int action = slot;
				// Captured once so every case that returns to it uses the node current before any
				// screen is opened or widget applied.
				Node2 current = Actions.currentNode();
				switch (action) {
					case 0:
						// Slots 0, 1 and 2 map to task modes 0, 2 and 1, so slot 1 yields mode 2.
						Actions.switchTaskMode((byte)0, this);
						break;
					case 1:
						Actions.switchTaskMode((byte)2, this);
						break;
					case 2:
						Actions.switchTaskMode((byte)1, this);
						break;
					case 3:
						Engine.returnTo(current);
						Actions.openScreen((byte)13, owner);
						break;
					case 4:
						Actions.applyWidget(3, (Widget)((Node2)Engine.rootNode().slots[10]).slots[11]);
						Engine.returnTo(current);
						break;
					case 5:
						Engine.returnTo(current);
						Actions.openScreen((byte)5, owner);
						break;
					case 6:
						Engine.returnTo(current);
						Actions.openScreen((byte)14, owner);
						break;
					case 7:
						Engine.returnTo(current);
						Actions.openScreen((byte)16, owner);
						break;
				}
			}
			result = true;
		} else result = super.handle(node, event, value);

		return result;
	}

	/**
	 * Used for states without their own handler. On event -127 with value 1, when focused and a
	 * record exists, it stores the list's current pointer as the record's selection and reselects
	 * only when the file byte there differs from previous, then returns false without the base
	 * handler.
	 */
	private boolean handleSpecial(Node2 node, int event, int value) {
		if (event == -127 && 1 == value) {
			if (Actions.isTaskFocused(this) && Engine.hasRecord(this)) {
				byte[] file = (byte[])cursor.slots[0];
				int pointer = ((Node2)view.slots[25]).counters[2];
				byte ch = file[pointer];
				Node2 record = (Node2)Actions.currentNode().slots[6];
				int[] selections = (int[])record.slots[8];
				selections[(byte)record.shortValues[2]] = pointer;
				if (ch != previous) Actions.selectItem(ch, this);
				return false;
			} else return super.handle(node, event, value);
		} else return super.handle(node, event, value);
	}

	public final Node2 getLinked() { return view; }

	/**
	 * State 6 goes to handleMove, 7 to handleFire, 1 to 5, 8 and 9 to the base handler, 0 inline,
	 * and any other state, such as 10, to handleSpecial.
	 */
	public final boolean handle(Node2 invoker, int event, int value) {
		boolean result;
		switch (state2) {
		case 6:
			result = handleMove(invoker, event, value);
			break;

		default:
			result = handleSpecial(invoker, event, value);
			break;

		case 7:
			result = handleFire(invoker, event, value);
			break;

		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 8:
		case 9:
			result = super.handle(invoker, event, value);
			break;

		case 0: {
			// Handle event == 1
			if (1 == event && value == 0 && this.hasValidChild()) {
				this.buffer.slots[0] = null;
				this.buffer.counters[0] = -1;
				Engine.setVisible(true, this.view);
				this.flagChildren();
				result = true;
			} else {
				result = false;
			}
		} break;
		}

		return result;
	}

	/**
	 * States 0, 1, 4 and 7 ignore the key, 2, 6 and 8 forward it, and states without a case report
	 * it handled.
	 */
	public final boolean handleKey(int key) {
		switch (state2) {
			case 0:
			case 1:
			case 4:
			case 7:
				return Engine.handleTaskKey(this);

			case 2:
			case 6:
			case 8:
				return Engine.handleTaskKeyCode(key, this);

			case 3:
			case 5:
			case 9: {
				boolean result;
				if (Actions.isTaskFocused(this) && hasValidChild()) {
					// Keys 9 and 15 move the view's selected index only when the root table is
					// ready; the key is forwarded either way, and without focus it is swallowed.
					if (((Table[])((Node2)Engine.rootNode().slots[10]).slots[10])[1].ready) {
						switch (key) {
							case 9: {
								Node2 view = this.view;
								int index = view.counters[8] - 1;
								// The index runs 0 to 12 and wraps: from 0, key 9 gives -1 and
								// then 12; from 12, key 15 gives 13 and then 0. It is stored only
								// if enableItem accepts it.
								if (index < 0) index = 12;
								if (Engine.enableItem(index, view))
									view.counters[8] = index;
								break;
							}
							case 15: {
								Node2 view = this.view;
								int index = view.counters[8] + 1;
								if (index >= 13) index = 0;
								if (Engine.enableItem(index, view))
									view.counters[8] = index;
								break;
							}
						}
					}
					result = Engine.handleTaskKeyCode(key, this);
				} else {
					result = true;
				}
				return result;
			}

			default:
				return true;
		}
	}

	public final boolean handleAction(int action) {
		boolean result = true;
		switch (this.state2) {
			case 0:
				if (Actions.isTaskFocused(this) && this.hasValidChild() && Engine.isEditable(this.view)) {
					boolean handled = true;
					if (action != 5 && action != 6) {
						handled = false;
					} else {
						Actions.setTaskActive(false, this);
						int screen;
						// Variants 0 through 8 open screen 7, others screen 10; variant 9 opens
						// 10.
						if (variant >= 0 && variant <= 8)
							screen = 7;
						else
							screen = 10;
						Actions.openScreen((byte)screen, this.owner);
					}
					// The || means handleTaskDefault runs only for actions other than 5 and 6.
					result = handled || Actions.handleTaskDefault(this);
				}
				break;

			case 1:
				if (Actions.isTaskFocused(this) && this.hasValidChild()) {
					if (action == 6) {
						this.owner.handleCommand(4);
					}
				}
				result = true;
				break;

			case 2:
			case 6:
				result = true;
				break;

			case 7:
				// Acts only for variant 0, in two passes: actions 3, 4 and 5 map through a table
				// chosen by mode2, other actions through a shared table, and command 9 means
				// nothing to run.
				if (Actions.isTaskFocused(this) && this.hasValidChild() && variant == 0) {
					boolean handled = true;
					int command = 9;
					if (mode2 == 1) {
						switch (action) {
						case 3: command = 0; break;
						case 4: command = 2; break;
						case 5: command = 1; break;
						default: handled = false; break;
						}
					} else {
						switch (action) {
						// When flag or moving is false, action 3 or 4 runs nothing yet still
						// counts as handled and ends here.
						case 3: if (flag) command = 6; break;
						case 4: if (moving) command = 7; break;
						case 5: command = 5; break;
						default: handled = false; break;
						}
					}

					if (command != 9) Actions.runTaskAction(command, this);
					if (handled) {
						result = true;
						break;
					}

					command = 9;
					switch (action) {
					case 1: command = 4; break;
					case 2: command = 3; break;
					case 6:
						// Action 6 deactivates, opens screen 1, resets the root's counter 1 and
						// returns before the second runTaskAction.
						Actions.setTaskActive(false, this);
						Actions.openScreen((byte)1, this.owner);
						Engine.rootNode().counters[1] = 0;
						return true;
					}

					if (command != 9) Actions.runTaskAction(command, this);
				}
				result = true;
				break;

			case 3:
			case 5:
			case 9:
				if (Actions.isTaskFocused(this) && this.hasValidChild()) {
					switch (action) {
					case 5:
						// The shared root node closes before the task itself.
						Actions.closeNode((Node2)((Node2)Engine.rootNode().slots[10]).slots[5]);
						Actions.closeTask(this);
						break;
					}
				}

				result = true;
				break;

			case 8:
				if (Actions.isTaskFocused(this) && this.hasValidChild()) {
					Node2 node = (Node2)((Node2)Engine.rootNode().slots[10]).slots[5];
					switch (action) {
					case 5:
						Actions.closeNode(node);
						Actions.closeTask(this);
						break;
					case 17:
						// Action 17 acts as action 5 only when the current event kind is 10.
						if (Engine.eventKind(Engine.eventFor(Actions.targetOf(Actions.currentNode()))) == 10)
							handleAction(5);
						break;
					}
				}
				result = true;
				break;

			case 4:
				result = Actions.handleTaskDefault(this);
				break;

			default:
				// Covers states with no case, such as 10, and needs mode2 other than 1; action 5
				// with variant 4 is the only one reported unhandled.
				if (Actions.isTaskFocused(this) && this.hasValidChild() && 1 != mode2) {
					boolean value = true;
					switch (action) {
					case 6:
						Actions.closeTask(this);
						Actions.openScreen((byte)11, this.owner);
						break;

					default:
						if (action == 5 && 4 == this.variant) value = false;
						break;
					}

					result = value;
				} else
					result = true;
				break;
		}

		return result;
	}

	/**
	 * State 10 takes command 1 and then always returns true; state 6 takes -59 when focused; state
	 * 1 deactivates on commands 2, 4, 5 and 7 yet returns false; every other case returns false.
	 */
	public final boolean handleCommand(int command) {
		byte state = this.state2;
		if (state != 10) {
			if (state != 6) {
				if (state != 1) {
					return false;
				}
				switch (command) {
					case 2:
					case 4:
					case 5:
					case 7:
						Actions.setTaskActive(false, this);
						break;
				}
				return false;
			}
			if (Actions.isTaskFocused(this) && command == -59) {
				Actions.closeNode(Actions.currentNode());
				Actions.closeTask(this);
				return true;
			}
			return false;
		}

		if (command != 1) {
			return false;
		}
		// With a record and variant other than 2, screens change only when the focus node contains
		// the record's selected item, which is committed first if canCommit allows; otherwise the
		// screen 12, close, screen 3 sequence runs unconditionally.
		if (Engine.hasRecord(this) && 2 != variant) {
			Node2 node = Actions.currentNode();
			boolean found = false;
			if (Actions.hasSelection(node)) {
				Node2 focus = Actions.focusNode();
				found = Engine.containsItem(Engine.selectedItem((Node2)node.slots[6]), focus);
			}
			if (found && Actions.canCommit(node)) {
				Engine.commit(node);
			}
			if (found) {
				Actions.openScreen((byte)12, owner);
				Actions.closeTask(this);
				Actions.openScreen((byte)3, owner);
			}
		} else {
			Actions.openScreen((byte)12, owner);
			Actions.closeTask(this);
			Actions.openScreen((byte)3, owner);
		}
		return true;
	}

	public final void refresh() { view.refresh(); }

	public final void createChild() {
		switch (state2) {
			case 0:
				if (variant != 6 && variant != 7)
					view = new Node2(variant, moving, 77);
				else
					view = new Node2(variant, moving, 99);
				break;

			case 1:
				view = new Node2(101);
				break;

			case 3: {
				// States 3, 5 and 9 build from the current node's target event and differ only in
				// the last argument: 19, 24 or 146.
				EventHandler event = Engine.eventFor(Actions.targetOf(Actions.currentNode()));
				view = new Node2(Actions.eventSource(event), Actions.eventTarget(event), Engine.eventData(event), Engine.eventArgs(event), Engine.eventCode(event), 19);
			} break;

			case 5: {
				EventHandler event = Engine.eventFor(Actions.targetOf(Actions.currentNode()));
				view = new Node2(Actions.eventSource(event), Actions.eventTarget(event), Engine.eventData(event), Engine.eventArgs(event), Engine.eventCode(event), 24);
			} break;

			case 6:
				view = new Node2(96);
				break;

			case 7:
				// Uses mode2, flag and moving as the editable constructor set them.
				view = new Node2(mode2 == 0, flag, moving);
				break;

			case 8:
				view = new Node2(100);
				break;

			case 9:
			{
				EventHandler event = Engine.eventFor(Actions.targetOf(Actions.currentNode()));
				view = new Node2(Actions.eventSource(event), Actions.eventTarget(event), Engine.eventData(event), Engine.eventArgs(event), Engine.eventCode(event), 146);
			} break;

			default:
				view = new Node2(167);
				break;
		}
	}

	public final boolean hasValidChild() {
		return view != null && Actions.isNodeReady(view);
	}

	public final void hideChild() { Actions.hideNode(view); }

	public final void show() {
		// The view must exist before it is attached and be attached before layout.
		createChild();
		Actions.attachView(this, this.view);
		this.view.layout();
		step = 1;
		if (state2 != 10) {
			return;
		}

		Node2 v = this.view;
		// Only state 10 reaches here: without a record, a target cell holding an item enables just
		// that item; otherwise variant 1 enables each of the record data's first counters[1] item
		// bytes.
		if (!Engine.hasRecord(this) && Engine.hasCellItem(target)) {
			Engine.enableItem(Engine.cellItem(target), v);
			return;
		}
		if (1 == variant) {
			Node2 data = (Node2)Engine.recordNode().slots[0];
			int upper = data.counters[1];
			for (int x = 0; x < upper; x++) {
				Engine.enableItem(((byte[])data.slots[0])[x], v);
			}
		}
	}

	public final boolean needsUpdate() { return !Actions.isTaskFocused(this); }
	public final void flagChildren() { owner.flagChildren(); }

	/**
	 * Every state disposes the view and returns step to 0; state 7 first releases the buffer, and
	 * state 10 first disables the items show enabled, by the same record and cell tests.
	 */
	public final void destroyed() {
		Node2 v = view;

		switch (state2) {
		default:
			if (v != null) {
				v.dispose();
				view = null;
			}
			step = 0;
			break;

		case 7:
			Engine.releaseBuffer(true, buffer);
			buffer = null;

			v = view;
			if (v != null) {
				v.dispose();
				view = null;
			}

			step = 0;
			break;

		case 10:
			v = view;
			if (!Engine.hasRecord(this) && Engine.hasCellItem(target))
				Actions.disableItem(Engine.cellItem(target), v);
			else if (1 == variant) {
				Node2 data = (Node2)Engine.recordNode().slots[0];
				int upper = data.counters[1];
				for (int x = 0; x < upper; x++) {
					Actions.disableItem(((byte[])data.slots[0])[x], v);
				}
			}

			v = view;
			if (v != null) {
				v.dispose();
				view = null;
			}

			step = 0;
			break;
		}
	}

	/**
	 * States 0, 2, 3, 5, 6, 8 and 9 call matchTask for its effect and report true whatever it
	 * returns; other states return its result.
	 */
	public final boolean matchesAny(int a, int b) {
		boolean result;
		switch (state2) {
		case 0:
		case 2:
		case 3:
		case 5:
		case 6:
		case 8:
		case 9:
			Engine.matchTask(a, b, this);
			result = true;
			break;

		default:
			result = Engine.matchTask(a, b, this);
			break;
		}

		return result;
	}

	public final void updateSelf() {
		switch (state2) {
		case 0:
		case 2:
		case 4:
		case 6:
			Engine.prepareTask(this);
			break;

		case 1: {
			Engine.prepareTask(this);
			int icon = 0;
			int textId;
			// Slots 0, 1 and 2 give text 97, 98, 99 and icon 2, 5, 7; any other slot gives text 0
			// and icon 0.
			switch (slot) {
			case 0: textId = 97; icon = 2; break;
			case 1: textId = 98; icon = 5; break;
			case 2: textId = 99; icon = 7; break;
			default: textId = 0; break;
			}

			Node2 v = this.view;
			Node2 items = (Node2)((Node2)v.slots[7]).slots[0];
			Actions.setIcon((byte)icon, (Node2)Engine.findChild(52, items));
			Actions.setIcon((byte)4, (Node2)Engine.findChild(53, items));
			Actions.setIndex((Node2)v.slots[10], 0);
			DataBlock data = (DataBlock)Engine.findChild(textId, items);
			Engine.setNodeText((Node2)v.slots[9], data, false);
			Node2 label = (Node2)v.slots[11];
			Actions.applyValue(Engine.nodeValue((Node2)v.slots[9]), label);
		} break;

		case 3:
		case 5:
		case 9: {
			Engine.prepareTask(this);
			Node2 plateBank = (Node2)((Node2)Engine.rootNode().slots[10]).slots[9];
			// Kind 3 shows plate 6 and kind 27 plate 7, each after clearing the bank and before
			// opening screen 15; other kinds change nothing more.
			switch (Engine.eventKind(Engine.eventFor(Actions.targetOf(Actions.currentNode())))) {
				case 3:
					Engine.clearPlate(plateBank);
					Actions.setPlate(6, false, plateBank);
					Actions.openScreen((byte)15, owner);
					break;

				case 27:
					Engine.clearPlate(plateBank);
					Actions.setPlate(7, false, plateBank);
					Actions.openScreen((byte)15, owner);
					break;
			}
		} break;

		case 7:
			Engine.prepareTask(this);
			buffer = new Node2(new Node2(89), 149);
			break;

		case 8: {
			Engine.prepareTask(this);
			Node2 plateBank = (Node2)((Node2)Engine.rootNode().slots[10]).slots[9];
			byte kind = Engine.eventKind(Engine.eventFor(Actions.targetOf(Actions.currentNode())));

			// Kind 14 shows plate 8, 12 plate 9, and 16 plate 9 or 10 by Engine.checkState.
			if (kind == 14) {
				Engine.clearPlate(plateBank);
				Actions.setPlate(8, false, plateBank);
				Actions.openScreen((byte)15, owner);
			} else if (kind == 12) {
				Engine.clearPlate(plateBank);
				Actions.setPlate(9, false, plateBank);
				Actions.openScreen((byte)15, owner);
			} else if (kind == 16) {
				int plate;
				if (Engine.checkState(Engine.currentState()))
					plate = 9;
				else
					plate = 10;
				Engine.clearPlate(plateBank);
				Actions.setPlate(plate, false, plateBank);
				Actions.openScreen((byte)15, owner);
			}
		} break;

		default: {
			Engine.prepareTask(this);
			Node2 v = this.view;
			mode2 = 0;
			if (Engine.hasRecord(this)) {
				Node2 record = Engine.recordNode();
				cursor = (Node2)record.slots[0];
				// The saved selection and the list's visibility are read before the list is
				// rebuilt and forced visible, so scrolling happens only if it was already shown.
				int selected = ((int[])record.slots[8])[(byte)record.shortValues[2]];
				Node2 file = cursor;
				boolean shown = Engine.isShown((Node2)v.slots[25]);

				// rebuild the item list from the record
				for (int y = 0; y < v.counters[2]; y++)
					((DataBlock[])v.slots[21])[y] = null;
				// counters[2] tracks the entry count: it drops to 0 with the old array, then takes
				// the file's count.
				v.slots[21] = null;
				v.counters[2] = 0;
				v.counters[2] = file.counters[1];
				int size = v.counters[2];
				v.slots[21] = new DataBlock[size];
				for (int x = 0; x < size; x++) {
					((DataBlock[])v.slots[21])[x] = new DataBlock(Actions.itemText((Node2)v.slots[23], ((byte[])file.slots[0])[x]), 3);
				}

				Actions.fillList((DataBlock[])v.slots[21], size, (Node2)v.slots[25], 1, (Node2)v.slots[26]);
				Actions.selectIndex(selected, false, (Node2)v.slots[25]);
				Engine.setVisible(true, (Node2)v.slots[25]);
				if (shown) {
					Actions.scrollToSelection((Node2)v.slots[25]);
				}
				Actions.selectItem(Engine.selectedItem(record), this);
				return;
			}

			Cell cell = this.target;
			byte item = Engine.cellItem(cell);
			int icon;
			// Icon 10 when the cell has a unit, otherwise 12 when it has an item, otherwise 11.
			if (Actions.cellHasUnit(cell))
				icon = 10;
			else if (Actions.cellHasItem(cell))
				icon = 12;
			else
				icon = 11;

			Engine.setIconIndex(icon, (Node2)v.slots[15]);
			Actions.showItem(item, v);
			Actions.setText(new DataBlock(Actions.itemText((Node2)v.slots[23], item), 3), (Node2)v.slots[26]);
			Engine.setVisible(false, (Node2)v.slots[34]);

			short cellX = cell.cellX;
			int cellValue = Actions.cellValue(cell.type, cell.owner);
			Node2[] nodes = (Node2[])v.slots[30];
			Node2 first = nodes[2];
			Node2 second = nodes[3];
			Node2 third = nodes[4];
			// Cell X goes into node 2 and the cell value into node 4, each fitted to its text;
			// node 3 is hidden below.
			Engine.setNodeData(new DataBlock((int)cellX, 3), first);
			Engine.fitNode(first);
			Engine.setNodeData(new DataBlock(cellValue, 3), third);
			Engine.fitNode(third);

			// align the title and both value nodes on the widest one
			short titleWidth = Engine.getWidth((Node2)v.slots[27]);
			short firstWidth = Engine.getWidth(first);
			short width;
			if (firstWidth > (width = Engine.getWidth(third)))
				width = firstWidth;
			// Keeps the title's right edge fixed: with title x 100, width 60 and value widths 40
			// and 30, width is 40 and left 120, so the title is 40 wide at 120, the values sit at
			// 120 and 125, and the edge stays at 160.
			short left = (short)(Actions.getX((Node2)v.slots[27]) + titleWidth - width);
			Node2 title = (Node2)v.slots[27];
			Actions.setSize(width, Engine.getHeight((Node2)v.slots[27]), title);
			Node2 titleNode = (Node2)v.slots[27];
			Actions.setPosition(left, Engine.getY((Node2)v.slots[27]), titleNode);
			Actions.setPosition((short)(left + (width - Engine.getWidth(first)) / 2), Engine.getY(first), first);
			Actions.setPosition((short)(left + (width - Engine.getWidth(third)) / 2), Engine.getY(third), third);
			Engine.setVisible(false, second);
			Engine.setVisible(true, first);
			Engine.setVisible(true, third);
			Engine.setVisible(true, (Node2)v.slots[27]);

			Actions.setCaption(new DataBlock(Engine.itemLabel((Node2)v.slots[23], item), 3), v);
			Engine.selectItemIndex(item, false, v);
			// Reset so the next handleSpecial reselects unless the byte read is -1.
			previous = -1;
		} break;
		}
	}
}
