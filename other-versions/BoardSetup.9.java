/**
 * Builds and operates menu screens whose state lives in actor slots, counters and flags, plus a
 * shared root actor whose slot 10 holds options, children and the active screen. buildContent
 * fills the first pane of a list with either one text block or one fixed-size row per line.
 * selectEntry fills a detail panel and decides which of two buttons go into an options list.
 * handleAction routes numbered menu actions by actor type, and its action 4 forwards some messages
 * to handleMessage, which maps each message kind to a screen. readFrom restores actor state from a
 * sequential reader by type, collectCandidates appends qualifying party ids to a growable byte
 * list, and tryAutoPick decides whether a random pick may be made and records it.
 */
public final class BoardSetup {

	/**
	 * Does nothing unless slot 1 holds the list and counter 0 is positive. A non-null slot 2 picks
	 * the single-text layout, in which slots 3 and 7 are not read. Both layouts work only on a
	 * first pane of type 87 and return silently otherwise.
	 */
	public static void buildContent(Actor actor) {
		if ((Actor) actor.slots[1] != null && actor.counters[0] > 0) {
			if ((DataBlock) actor.slots[2] != null) {
				// A single block of text inside the first pane.
				Actor list = (Actor) actor.slots[1];
				DataBlock text = (DataBlock) actor.slots[2];
				Cache font = (Cache) actor.slots[4];
				Actor pane = ((Actor[]) list.slots[0])[0];
				if (pane.type != 87) {
					return;
				}
				Actor clip = new Actor(pane.getParent(), 56);
				// The clip is inset 4 on the left and top and made 8 narrower, leaving a 4-unit
				// margin on both sides. Its height reaches down to 23, so a pane whose top is 2
				// gets a clip at 6 with height 17.
				short left = (short) (GameLogic.getBounds(pane)[0] + 4);
				short top = (short) (GameLogic.getBounds(pane)[1] + 4);
				short width = (short) (GameLogic.getBounds(pane)[2] - 8);
				short height = (short) (23 - top);
				setBounds(left, top, width, height, clip);
				clip.flags[3] = 1;
				// Existing content is cleared before the new label is created and stored in slot
				// 5, so only the new label is attached.
				clearContent(pane);
				Actor label = new Actor(clip, font, text, (short) 0, (short) 0, width, height, (byte) 1);
				pane.slots[5] = label;
				GameLogic.attachContent((Actor) pane.slots[5], pane);
				return;
			}
			// One selectable row per line of text.
			Actor list = (Actor) actor.slots[1];
			// The lines array must hold at least count entries, since every index below count is
			// read.
			DataBlock[] lines = (DataBlock[]) actor.slots[3];
			int count = actor.counters[0];
			Cache font = (Cache) actor.slots[4];
			Actor menu = (Actor) actor.slots[7];
			int offset = actor.counters[1];
			Actor pane = ((Actor[]) list.slots[0])[0];
			if (pane.type != 87) {
				return;
			}
			clearContent(pane);
			// The menu from slot 7 becomes the pane's item list and is resized to count before
			// rows are stored by index in its slot 4 array.
			pane.slots[4] = menu;
			GameLogic.resizeList(count, (Actor) pane.slots[4]);
			((Actor) pane.slots[4]).counters[1] = count;
			for (int i = 0; i < count; i++) {
				Actor row = new Actor(77);
				GameLogic.setFocusable(true, row);
				// Each row is 169 by 23; its clip starts 4 down and is 19 high, so together they
				// fill the row.
				setSize((short) 169, (short) 23, row);
				GameLogic.setOffset((byte) offset, row);
				row.flags[4] = 1;
				Actor clip = new Actor(row, 56);
				setBounds((short) 0, (short) 4, (short) 169, (short) 19, clip);
				clip.flags[3] = 1;
				short lineWidth = (short) measureWidth(lines[i], font);
				DataBlock text = new DataBlock(lines[i], 1);
				// Lines narrower than the row are widened to 169, while wider ones keep their
				// measured width and are cropped by the clip: 120 becomes 169, 200 stays 200.
				if (lineWidth <= 169) {
					lineWidth = 169;
				}
				new Actor(clip, font, text, (short) 0, (short) 0, lineWidth, (short) lineHeight(font), (byte) 1);
				Actor items = (Actor) pane.slots[4];
				((Actor[]) items.slots[4])[i] = row;
				// Only the row whose index equals the list's counter 2 starts highlighted.
				if (items.counters[2] == i) {
					GameLogic.setHighlighted(true, false, ((Actor[]) items.slots[4])[items.counters[2]]);
				}
			}
			// Scrolls back to the top once all rows exist.
			scrollTo((Actor) pane.slots[4], 0);
		}
	}

	/**
	 * Only types 29 and 40 react; any other type returns at once. For type 29 every action ends in
	 * refreshMenu, while type 40 handles only actions 3 and 11.
	 */
	public static void handleAction(byte action, Actor actor) {
		short type = actor.type;
		if (type != 40) {
			if (type != 29) {
				return;
			}
			Actor view = (Actor) actor.slots[9];
			Cursor cursor = GameLogic.getCursor();
			switch (action) {
				case 0:
					{
						// The popup in slot 11 is the one that type-40 actions 3 and 11 later
						// dismiss.
						Popup popup = new Popup(actor, GameLogic.hasTarget(cursor), 10);
						actor.slots[11] = popup;
						GameLogic.showPopup((Popup) actor.slots[11], actor);
						break;
					}
				case 1:
					closePopups(actor);
					break;
				case 2:
					closePopups(actor);
					// With the view open, a popup is stored in slot 12 without being shown here;
					// otherwise prompt 0 is shown instead.
					if (GameLogic.isOpen(view)) {
						Popup popup = new Popup(actor, (byte) 9, false, 8);
						actor.slots[12] = popup;
						break;
					}
					showPrompt((byte) 0, null, actor);
					break;
				case 3:
					GameLogic.closeMenu(actor);
					break;
				case 4:
					{
						// The next message is always taken from the world state, but only kinds
						// 10, 6 and 1 are passed on; all others are dropped.
						Message message = nextMessage(getState(GameLogic.getWorld()));
						byte kind = message.kind;
						if (kind != 10) {
							if (kind != 6) {
								if (kind != 1) {
									break;
								}
								handleMessage(message);
								break;
							}
							handleMessage(message);
							break;
						}
						handleMessage(message);
						break;
					}
				case 5:
					closePopups(actor);
					showPrompt((byte) 3, cursor.target, actor);
					break;
				case 6:
					// The popup is dismissed and closed before slot 14 is cleared, so slot 14 must
					// be non-null on entry.
					dismissPopup((Popup) actor.slots[14], actor);
					((Popup) actor.slots[14]).close();
					actor.slots[14] = null;
					break;
				// Action 7 stops everything and then resets the menu, just as action 10 does.
				case 7:
					GameLogic.stopAll();
					// falls through
				case 10:
					resetMenu(actor);
					break;
				case 8:
					{
						// The page is offset by settings counter 0, so a counter of 2 opens page
						// 8.
						GameLogic.openPage((byte) (6 + getSettings().counters[0]), actor);
						break;
					}
				case 9:
					{
						int page;
						if (GameLogic.hasTarget(GameLogic.getCursor())) {
							page = 2;
						} else {
							page = 1;
						}
						GameLogic.openPage((byte) page, actor);
						break;
					}
				// When the state is not complete, the menu is closed and action 0 reopens the
				// popup, so refreshMenu runs once inside that call and once more here.
				case 11:
					if (GameLogic.isComplete(getState(GameLogic.getWorld()))) {
						GameLogic.refresh((Actor) actor.slots[9]);
						GameLogic.closeMenu(actor);
						finishMenu((Actor) actor.slots[9]);
						break;
					}
					GameLogic.closeMenu(actor);
					handleAction((byte) 0, actor);
					break;
				case 12:
					{
						if (GameLogic.isComplete(getState(GameLogic.getWorld()))) {
							// Slot 13 must hold a popup here; the marker is placed and the
							// direction applied only when its choice is 1.
							if (1 == ((Popup) actor.slots[13]).choice) {
								byte direction = getDirection(getSettings());
								placeMarker(direction, GameLogic.getColumn(cursor), GameLogic.getRow(cursor), view);
								applyDirection(direction, (Actor) actor.slots[10]);
							}
							GameLogic.refresh(view);
							GameLogic.recenter(view);
							break;
						}
						if (GameLogic.hasTarget(cursor)) {
							byte direction = getDirection(getSettings());
							Position target = cursor.target;
							short x = target.x;
							short y = target.y;
							setMoving(true, view);
							placeMarker(direction, x, y, view);
							GameLogic.refresh(view);
							// The map cursor is moved onto the target found from the clicked
							// position and the world progress, copying its x and y into column and
							// row.
							Position found = findTarget((int) x, (int) y, GameLogic.getProgress(GameLogic.getWorld()));
							Cursor mapCursor = GameLogic.getCursorOf((Actor) view.slots[4]);
							mapCursor.target = found;
							mapCursor.column = found.x;
							mapCursor.row = found.y;
							break;
						}
						// With no target, the cursor switches to mode 1 and searches for a free
						// spot.
						Cursor mapCursor = GameLogic.getCursorOf((Actor) view.slots[4]);
						mapCursor.target = null;
						mapCursor.mode = 1;
						int dy = 0;
						int span = GameLogic.getSpan(mapCursor);
						Actor grid = mapCursor.grid;
						int dx;
						boolean free;
						// Look for the nearest free spot within the cursor's span.
						do {
							dx = 0;
							do {
								free = GameLogic.isFree(mapCursor.column + dx, mapCursor.row + dy, span, grid);
							} while (!free && ++dx < span);
						} while (!free && ++dy < span);
						// The search tries dx from 0 up to span - 1 for each dy in turn and stops
						// at the first free offset. With span 3 and only (1,0) free, the cursor
						// moves one column right.
						mapCursor.column += dx;
						mapCursor.row += dy;
						updateView(false, false, false, actor);
						break;
					}
				case 13:
				case 14:
				case 16:
					{
						closePopups(actor);
						int tab;
						// Action 13 opens tab 2, 14 opens tab 0 and 16 opens tab 1; the popup
						// stored in slot 15 is shown at once.
						if (action == 13) {
							tab = 2;
						} else if (action == 14) {
							tab = 0;
						} else if (action == 16) {
							tab = 1;
						} else {
							tab = 3;
						}
						Popup popup = new Popup(actor, tab, 2);
						actor.slots[15] = popup;
						GameLogic.showPopup((Popup) actor.slots[15], actor);
						break;
					}
				case 15:
					actor.counters[6] = 44000;
					break;
				default:
					break;
			}
			refreshMenu(actor);
			return;
		}
		switch (action) {
			case 3:
			case 11:
				// Acts only when slot 11 holds a popup: it is dismissed against slot 14, closed
				// and cleared, and then event 32 is sent.
				if ((Popup) actor.slots[11] != null) {
					dismissPopup((Popup) actor.slots[11], (Actor) actor.slots[14]);
					((Popup) actor.slots[11]).close();
					actor.slots[11] = null;
					GameLogic.sendEvent(32, actor);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Fields are read strictly in stream order, so each branch must consume exactly what was
	 * written for that type, or every later read is misaligned. The branches for types 22 and 175
	 * recurse into nested actors using the same source.
	 */
	public static void readFrom(Actor source, Actor target) {
		short type = target.type;
		if (type != 101) {
			if (type != 175) {
				if (type != 85) {
					if (type != 53) {
						if (type != 140) {
							if (type != 148) {
								if (type != 153) {
									if (type != 177) {
										if (type != 82) {
											if (type != 22) {
												// Up to 24 colours, three bytes each.
												byte count = readByte(source);
												// All 24 triplets are always consumed so the reader
												// stays aligned. With a count of 5, five colours are
												// packed and the other 19 triplets are read and
												// discarded.
												for (int i = 0; i < 24; i++) {
													if (i < count) {
														((int[]) target.slots[0])[i] = packColor(readByte(source), readByte(source), readByte(source), true);
														target.counters[1] = target.counters[1] + 1;
													} else {
														for (int j = 0; j < 3; j++) {
															readByte(source);
														}
													}
												}
												// Counter 1 was incremented for each stored colour,
												// but both counters end equal to the count read.
												target.counters[0] = count;
												target.counters[1] = count;
												return;
											}
											// Grid flag, columns and rows come first. A present
											// grid is resized before its nested data is read,
											// while an absent one still takes two placeholder
											// reads.
											boolean hasGrid = readByte(source) == 1;
											byte columns = readByte(source);
											byte rows = readByte(source);
											if (hasGrid) {
												GameLogic.resize((int) columns, (int) rows, target);
												readFrom(source, (Actor) target.slots[2]);
											} else {
												for (int i = 0; i < 2; i++) {
													readByte(source);
												}
											}
											// The two boolean arrays are read interleaved, one
											// value for each per step, over nine steps.
											for (int i = 0; i < 9; i++) {
												boolean[] first = (boolean[]) target.slots[0];
												first[i] = readByte(source) == 1;
												boolean[] second = (boolean[]) target.slots[1];
												second[i] = readByte(source) == 1;
											}
											int status;
											// Status becomes 1 only for a byte of 1; any other
											// byte gives 0.
											if (readByte(source) == 1) {
												status = 1;
											} else {
												status = 0;
											}
											target.status = (short) status;
											// The grid is rebuilt only after all its fields, flags
											// and status are in place.
											if (hasGrid) {
												rebuildGrid(target);
											}
											return;
										}
										// Twelve pairs of ints fill the existing pair arrays in
										// slot 3.
										for (int i = 0; i < 12; i++) {
											int[] pair = ((int[][]) target.slots[3])[i];
											pair[0] = GameLogic.readInt(source);
											pair[1] = GameLogic.readInt(source);
										}
										return;
									}
									for (int i = 0; i < 9; i++) {
										boolean[] flags = (boolean[]) target.slots[0];
										flags[i] = readByte(source) == 1;
									}
									target.value = readByte(source);
									return;
								}
								resetData(0, target);
								// The loaded flag is true only when the int read equals 1.
								setLoaded(GameLogic.readInt(source) == 1, target);
								byte[] bytes = (byte[]) target.slots[0];
								// Bytes are copied straight from the source's byte array starting
								// at its counter 1, which serves as the read position and is
								// advanced by the copied length. The source must hold that many
								// bytes past that point.
								int length = capacity(target);
								System.arraycopy((byte[]) source.slots[0], source.counters[1], bytes, 0, length);
								source.counters[1] = source.counters[1] + length;
								target.status = 0;
								return;
							}
							// The first part is read from the actor childAt returns for 2 among
							// the root's slot 10 children, not from the given source. Each nested
							// read happens only when its boolean is true.
							Actor extra = childAt(2, (Actor[]) ((Actor) getRoot().slots[10]).slots[3]);
							if (GameLogic.readBoolean(extra)) {
								readFrom(extra, (Actor) target.slots[5]);
							}
							if (GameLogic.readBoolean(source)) {
								readFrom(source, (Actor) target.slots[3]);
							}
							return;
						}
						byte value = readByte(source);
						target.counters[0] = value;
						return;
					}
					// The whole block is optional; when its boolean is false nothing else is read
					// and the counters keep their values.
					if (GameLogic.readBoolean(source)) {
						for (int i = 0; i < 3; i++) {
							((int[]) target.slots[0])[i] = GameLogic.readInt(source);
						}
						// Stream order differs from counter order: counter 0, then 4, 3, 1 and
						// finally 2.
						short first = readShort(source);
						target.counters[0] = first;
						int fourth = GameLogic.readInt(source);
						target.counters[4] = fourth;
						int third = GameLogic.readInt(source);
						target.counters[3] = third;
						byte second = readByte(source);
						target.counters[1] = second;
						short last = readShort(source);
						target.counters[2] = last;
					}
					return;
				}
				short value = readShort(source);
				target.counters[0] = value;
				return;
			}
			// Fields arrive as a short, a byte, an int, two flag bytes, two selections, two nested
			// actors and a final byte, each stored in its own counter, flag or slot.
			short second = readShort(source);
			target.counters[1] = second;
			byte third = readByte(source);
			target.counters[2] = third;
			int first = GameLogic.readInt(source);
			target.counters[0] = first;
			byte flag1 = readByte(source);
			target.flags[1] = flag1;
			byte flag0 = readByte(source);
			target.flags[0] = flag0;
			readSelection(source, (Selection) target.slots[1]);
			readSelection(source, (Selection) target.slots[2]);
			readFrom(source, (Actor) target.slots[0]);
			readFrom(source, (Actor) target.slots[4]);
			byte fourth = readByte(source);
			target.counters[3] = fourth;
			return;
		}
		// Value then status, one byte each.
		target.value = readByte(source);
		target.status = readByte(source);
	}

	/**
	 * Stores the index in counter 8 and fills the name and info labels with copies of the entry's
	 * text. It then rebuilds the options list in slot 11 from the two buttons and updates the
	 * panel to match.
	 */
	public static void selectEntry(int index, boolean animate, Actor actor) {
		actor.counters[8] = index;
		Actor entry = ((Actor[]) actor.slots[10])[index];
		Actor panel = (Actor) actor.slots[4];
		Actor nameLabel = (Actor) findById(24, panel);
		setText(new DataBlock((DataBlock) entry.slots[3], 1), nameLabel);
		Actor infoLabel = (Actor) findById(8, panel);
		setText(new DataBlock((DataBlock) entry.slots[2], 1), infoLabel);
		Actor firstButton = (Actor) findById(5, panel);
		Actor secondButton = (Actor) findById(6, panel);
		Actor assist = (Actor) ((Actor) getRoot().slots[10]).slots[13];
		if (GameLogic.isVisible(firstButton)) {
			GameLogic.clear((Actor) actor.slots[11], 0);
		}
		if (GameLogic.isVisible(secondButton)) {
			GameLogic.clear((Actor) actor.slots[11], 0);
		}
		DataBlock data = (DataBlock) entry.slots[1];
		int firstOffset = 0;
		// The first button is shifted by -24 and listed only when all of these hold: the assist
		// actor is enabled and active, the cursor resolved from the entry's primary data has a
		// target, and assist counter 0 is not 2.
		if (GameLogic.isEnabled(assist) && isActive(assist)) {
			boolean hint = GameLogic.hasTarget(resolve(primaryOf(data)));
			if (assist.counters[0] == 2) {
				hint = false;
			}
			if (hint) {
				GameLogic.playSound();
				firstOffset = -24;
			}
		}
		GameLogic.setOffset((byte) firstOffset, firstButton);
		int nextIndex = 0;
		// A listed first button takes position 0, pushing the second button to position 1.
		if (firstOffset != 0) {
			Actor options = (Actor) actor.slots[11];
			nextIndex = 1;
			addEntry(options, firstButton, 0);
		}
		DataBlock secondData = (DataBlock) entry.slots[1];
		int secondOffset = 0;
		// The second button gets -25 on a hint. Otherwise an enabled assist gives -20 unless
		// counter 4 is 2. So with the assist enabled but inactive and counter 4 at 1, the second
		// button is shifted -20 and listed alone at position 0.
		check: {
			if (GameLogic.isEnabled(assist)) {
				if (isActive(assist)) {
					boolean hint = GameLogic.hasTarget(resolve(secondaryOf(secondData)));
					if (assist.counters[1] == 2) {
						hint = false;
					}
					if (hint) {
						GameLogic.playSound();
						secondOffset = -25;
						break check;
					}
				}
				if (assist.counters[4] == 2) {
					secondOffset = 0;
				} else {
					secondOffset = -20;
				}
			}
		}
		GameLogic.setOffset((byte) secondOffset, secondButton);
		// Any non-zero offset means the button is listed.
		if (secondOffset != 0) {
			addEntry((Actor) actor.slots[11], secondButton, nextIndex);
		}
		// With at least one option, the first is selected and highlighted, the second is
		// unhighlighted, slot 6 is shown, and button 13 is enabled by whether item 0 exists. With
		// none, the title is cleared, slot 6 is hidden and the button is disabled.
		if (((Actor) actor.slots[11]).counters[1] > 0) {
			GameLogic.select(0, animate, (Actor) actor.slots[11]);
			GameLogic.setHighlighted(true, false, GameLogic.getItem(0, (Actor) actor.slots[11]));
			if (((Actor) actor.slots[11]).counters[1] > 1) {
				GameLogic.setHighlighted(false, false, GameLogic.getItem(1, (Actor) actor.slots[11]));
			}
			// The view is bound to the first item only when the list auto-selects.
			if (autoSelects((Actor) actor.slots[11])) {
				Actor view = (Actor) actor.slots[9];
				GameLogic.bindItem(GameLogic.getItem(0, (Actor) actor.slots[11]), view);
			}
			((Actor) actor.slots[6]).setVisible(true);
			Actor button = (Actor) actor.slots[13];
			setButtonEnabled(hasItem((Actor) actor.slots[11], 0), button);
			return;
		}
		setTitle(null, (Actor) ((Actor) actor.slots[9]).slots[2]);
		((Actor) actor.slots[6]).setVisible(false);
		setButtonEnabled(false, (Actor) actor.slots[13]);
	}

	/**
	 * Walks the party's member ids in order and appends each id that passes all filters to the
	 * byte list. The list's counter 1 is its used length and counter 0 its growth step.
	 */
	public static void collectCandidates(Actor list, byte filter, boolean onlyActive, boolean onlyLeader, boolean onlySwap, byte exclude, int x, int y, Actor target) {
		Actor inventory = getInventory();
		Actor party = getParty(GameLogic.getWorld());
		int count = sizeOf(getMembers(party));
		for (int i = 0; i < count; i++) {
			byte id = (byte) ((DataBlock) party.slots[0]).values[i];
			Actor progress = GameLogic.getProgress(inventory);
			// An id passes this gate when attribute 4 is not 1, option 20 is enabled, or its
			// progress flag is set. Any mode flag bypasses the filter match, and the id's equipped
			// state must equal onlyActive.
			if ((getAttribute(id, 4, getParty(GameLogic.getWorld())) != 1 || ((Option[]) ((Actor) getRoot().slots[10]).slots[10])[20].enabled || ((boolean[]) progress.slots[0])[id])
					&& (onlyActive || onlyLeader || onlySwap || GameLogic.matches(id, filter, (Actor) inventory.slots[0])) && onlyActive == isEquipped(id, (Actor) inventory.slots[0])) {
				if (onlyActive) {
					// Active mode keeps only ids equal to the current actor's value 24 or 25.
					Actor current = getCurrent();
					if (GameLogic.getValue(24, current) != id && GameLogic.getValue(25, current) != id) {
						continue;
					}
				}
				// The requirement must be below level plus 3, so at level 10 requirements up to 12
				// pass. Leader mode needs the current leader id. Swap mode needs an id other than
				// exclude, in the same group and in range.
				if (GameLogic.getLevel(GameLogic.getPlayer()) + 3 > GameLogic.getRequirement(id, (Actor) inventory.slots[0]) && (!onlyLeader || id == (byte) GameLogic.getValue(4, getCurrent()))
						&& (!onlySwap || exclude != id && groupOf(exclude, (Actor) inventory.slots[0]) == groupOf(id, (Actor) inventory.slots[0]) && GameLogic.isInRange(id, x, y, inventory))) {
					// Append the id, growing the backing array when it is full.
					int at = list.counters[1];
					// at equals the used length, so the id is appended at the end.
					if (at >= 0 && at <= list.counters[1]) {
						int needed = list.counters[1] + 1;
						int newSize = needed;
						int size = capacity(list);
						// When capacity is short, the list grows by the step if the step covers
						// the shortfall, otherwise to exactly the needed size. Capacity 4, length
						// 4 and step 8 give 12; step 0 gives 5.
						if (size < needed) {
							if (needed - size < list.counters[0]) {
								newSize = size + list.counters[0];
							}
							byte[] grown = new byte[newSize];
							for (int j = 0; j < list.counters[1]; j++) {
								grown[j] = ((byte[]) list.slots[0])[j];
							}
							list.slots[0] = grown;
						}
						for (int j = list.counters[1]; j > at; j--) {
							((byte[]) list.slots[0])[j] = ((byte[]) list.slots[0])[j - 1];
						}
						// The length is raised before the id is written at its index.
						list.counters[1] = list.counters[1] + 1;
						((byte[]) list.slots[0])[at] = id;
					}
				}
			}
		}
	}

	/**
	 * Maps each message kind to a screen number. Some kinds first reset the inventory, release or
	 * discard ids, or dispose message parts. Unlisted kinds such as 9 dispose the subject and show
	 * screen 0.
	 */
	public static void handleMessage(Message message) {
		switch (message.kind) {
			case 0:
				showScreen((byte) 17, message);
				return;
			case 1:
				showScreen((byte) 5, message);
				return;
			case 2:
				showScreen((byte) 18, message);
				return;
			case 3:
				showScreen((byte) 25, message);
				return;
			case 4:
				showScreen((byte) 22, message);
				return;
			case 5:
			case 15:
			case 16:
				resetInventory(getInventory());
				showScreen((byte) 0, message);
				return;
			case 6:
			case 7:
				showScreen((byte) 0, message);
				return;
			case 8:
				showScreen((byte) 7, message);
				return;
			case 10:
				showScreen((byte) 1, message);
				return;
			// The shop's slot 2 status is set to 5 before screen 16 appears.
			case 11:
				((Actor) getShop(GameLogic.getWorld()).slots[2]).status = 5;
				showScreen((byte) 16, message);
				return;
			case 12:
				showScreen((byte) 14, message);
				return;
			case 13:
				// The detail's id is both released and discarded before screen 27 is shown.
				GameLogic.release(message.detail.id);
				GameLogic.discard(message.detail.id);
				showScreen((byte) 27, message);
				return;
			case 14:
				{
					int screen;
					if (!GameLogic.isReady(getCurrent())) {
						screen = 19;
					} else {
						screen = 17;
					}
					showScreen((byte) screen, message);
					return;
				}
			case 17:
				dispose(message.detail);
				showScreen((byte) 0, message);
				return;
			case 18:
				{
					int screen;
					// The subject id is always released, but it is discarded only when canPick
					// refuses the current selection, which also selects screen 4 over screen 2.
					if (canPick(GameLogic.getSelection())) {
						screen = 2;
					} else {
						screen = 4;
					}
					int chosen = screen;
					GameLogic.release(message.subject.id);
					if (screen == 4) {
						GameLogic.discard(message.subject.id);
					}
					showScreen((byte) chosen, message);
					return;
				}
			case 19:
				{
					// Saves the world and marks child 5 as not loaded when the shop needs an
					// update. It then switches the root screen directly to 13 if the shop's
					// counter 1 is unlocked, or to 10 otherwise.
					GameLogic.saveState(GameLogic.getWorld());
					Actor shop = getShop(GameLogic.getWorld());
					if (needsUpdate(shop)) {
						setLoaded(false, GameLogic.findChild(5, (Actor[]) ((Actor) getRoot().slots[10]).slots[3]));
					}
					int screen;
					if (GameLogic.isUnlocked(((Actor) shop.slots[2]).counters[1], shop)) {
						screen = 13;
					} else {
						screen = 10;
					}
					GameLogic.switchTo(screen, (Screen) ((Actor) getRoot().slots[10]).slots[11]);
					return;
				}
			case 20:
				showScreen((byte) 4, message);
				return;
			case 21:
				{
					int busy;
					// Status 6 on the current actor counts as busy and sends the message to screen
					// 0 instead of screen 12.
					if ((byte) getCurrent().status == 6) {
						busy = 1;
					} else {
						busy = 0;
					}
					if (busy == 0) {
						showScreen((byte) 12, message);
						return;
					}
					showScreen((byte) 0, message);
					return;
				}
			// Kind 22 shows nothing.
			case 22:
				return;
			case 23:
				{
					GameLogic.switchTo(10, (Screen) ((Actor) getRoot().slots[10]).slots[11]);
					return;
				}
			case 24:
				showScreen((byte) 20, message);
				return;
			case 25:
				showScreen((byte) 6, message);
				return;
			case 26:
				showScreen((byte) 10, message);
				return;
			case 27:
				resetInventory(getInventory());
				showScreen((byte) 24, message);
				return;
			default:
				dispose(message.subject);
				showScreen((byte) 0, message);
				return;
		}
	}

	/**
	 * Returns whether a pick was allowed; when it was, a pick is created, costed and counted on
	 * the selection. An empty selection, a busy current actor or no available team member always
	 * refuses.
	 */
	private static boolean tryAutoPick(Selection selection) {
		boolean allowed;
		if (selection.count > 0) {
			int busy;
			if ((byte) getCurrent().status == 6) {
				busy = 1;
			} else {
				busy = 0;
			}
			if (busy == 0) {
				Actor team = getTeam();
				if (countAvailable(currentIndex(team), team) > 0) {
					byte kind = selection.kind;
					boolean possible;
					// Kind 2 and kinds other than 1 first try an enabled option (2 or 15
					// respectively) and consume it as part of the check. Kind 1 relies on canPick
					// alone.
					if (kind != 2) {
						if (kind != 1) {
							if (((Option[]) ((Actor) getRoot().slots[10]).slots[10])[15].enabled) {
								consumeOption(((Option[]) ((Actor) getRoot().slots[10]).slots[10])[15]);
								possible = true;
							} else {
								possible = canPick(selection);
							}
						} else {
							possible = canPick(selection);
						}
					} else if (((Option[]) ((Actor) getRoot().slots[10]).slots[10])[2].enabled) {
						consumeOption(((Option[]) ((Actor) getRoot().slots[10]).slots[10])[2]);
						possible = true;
					} else {
						// Without the option, kind 2 also needs at least 3 used and more than 3
						// left: limit 10 with 5 used passes, but with 8 used it fails.
						int limit = maxValue(getCurrent());
						int used = getState(GameLogic.getWorld()).counters[2];
						if (canPick(selection) && used >= 3 && limit - used > 3) {
							possible = true;
						} else {
							possible = false;
						}
					}
					if (possible) {
						allowed = true;
					} else {
						allowed = false;
					}
				} else {
					allowed = false;
				}
			} else {
				allowed = false;
			}
		} else {
			allowed = false;
		}
		boolean result = allowed;
		if (allowed) {
			int index;
			choose: {
				// Non-zero kinds pick uniformly among all entries. Kind 0 draws only among entries
				// whose pool value matches the preferred kind, when any do.
				if (selection.kind != 0) {
					index = GameLogic.randomInt(0, selection.count - 1);
				} else {
					// Prefer entries of the preferred kind, if there are any.
					byte preferred = preferredKind((Actor) getState(GameLogic.getWorld()).slots[0]);
					if (preferred != -1) {
						int matches = 0;
						for (int i = 0; i < selection.count; i++) {
							if (selection.pool.values[selection.order[i]] == preferred) {
								matches++;
							}
						}
						if (matches != 0) {
							// The random skip picks the k-th match in order: with matches at
							// positions 1 and 4 and a skip of 1, index 4 is chosen.
							int skip = GameLogic.randomInt(0, matches - 1);
							for (int i = 0; i < selection.count; i++) {
								if (selection.pool.values[selection.order[i]] == preferred) {
									if (skip == 0) {
										index = i;
										break choose;
									}
									skip--;
								}
							}
							index = -1;
						} else {
							index = GameLogic.randomInt(0, selection.count - 1);
						}
					} else {
						index = GameLogic.randomInt(0, selection.count - 1);
					}
				}
			}
			// The index is a position in the selection's order; it is turned into an option and
			// then into a pick whose cost comes from its item.
			selection.pick = GameLogic.createPick(GameLogic.optionAt(index, selection), selection);
			Pick pick = selection.pick;
			pick.cost = costOf(GameLogic.getItemOf(pick));
			selection.picks++;
		}
		return result;
	}
}
