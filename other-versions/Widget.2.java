/*
 * Advances one game object by one frame, choosing its behaviour by switching on kind. Most kinds
 * run small step machines kept in phase, subState or state, and advance one step per call while
 * waiting on isLoaded() or transition results. Child objects, arrays and lists are reached through
 * slots, and shared UI pieces through getRoot().slots[11]. Kind 139 is a clock that passes scaled
 * time to listener objects. Kind 20 swaps screens through a leaving, entering and queued slot.
 * Kind 91 samples keyframe tracks into an int array.
 */
import java.util.Vector;

/**
 * A generic game object. Its behaviour depends on {@link #kind}; the per-kind
 * data lives in {@link #slots} and in the general-purpose fields below.
 */
public final class Widget {

	/**
	 * Target of the invalidate calls made by kind 169 when a marker's screen area changes.
	 */
	public static Widget instance;
	/** Per-kind references (child widgets, arrays, lists). */
	public Object[] slots;
	public static int scale = 1;
	/**
	 * count, amount, timer, column and the short fields have a different meaning per kind; for
	 * example kind 139 keeps a 16.16 fraction in count, while kind 103 uses amount as a ring
	 * index.
	 */
	public int count;
	public static int[] tempInts = new int[2];
	public int amount;
	public static boolean enabled = true;
	public static short[] buffer;
	public int state;
	public int extra;
	public int timer;
	public int column;
	public short kind;
	/** Scratch row buffer used for keyframe interpolation. */
	public static int[] buffer2 = new int[8];
	public short height;
	public short phase;
	public short flag;
	public short width;
	public short subState;

	/**
	 * time is an absolute position used by the clock, follow and track kinds; delta is the step
	 * added to per-kind timers and counters.
	 */
	public final void update(int time, int delta) {
		switch (this.kind) {
			case 3:
				{
					Widget child = (Widget) slots[3];
					child.update(0, delta);
					// An amount of -1 turns off completion, so the child is only driven. Otherwise
					// completion happens when the child's progress is negative and its timer is at
					// most 0, or when progress is non-negative and its timer has reached amount.
					if (-1 != this.amount) {
						if (child.getProgress() >= 0 || child.timer > 0) {
							int running;
							if (child.getProgress() < 0) {
								running = 1;
							} else {
								running = 0;
							}
							if (running != 0 || child.timer < this.amount) {
								return;
							}
						}
						complete();
						// Tells the object in slots[1] with event 1 and this object's count.
						if ((Widget) slots[1] != null) {
							((Widget) slots[1]).sendEvent((Widget) null, 1, count);
						}
					}
					return;
				}
			case 7:
				{
					int clamped = delta;
					if (phase == 0) {
						return;
					}
					// Caps one step at 500, so a long stall cannot push all timers far ahead in a
					// single frame.
					if (delta > 500) {
						clamped = 500;
					}
					// The optional ticker in slots[10] and the one in slots[16] can each pause
					// this object; slots[16] also restarts the actor in slots[12].
					if ((Widget) slots[10] != null && ((Widget) slots[10]).tick(time, clamped)) {
						setPaused(true);
						return;
					}
					if (((Widget) slots[16]).tick(time, clamped)) {
						setPaused(true);
						((Widget) slots[12]).restart();
						return;
					}
					((Widget) slots[12]).update(time, clamped);
					Widget player = getGame().getPlayer();
					Widget playerUnit = (Widget) getGame().getPlayer().slots[1];
					if (!player.isBusy() && playerUnit.isActive()) {
						if (canAct()) {
							((Widget) slots[12]).setFinished(true);
						}
						handleIdle();
					}
					Widget panel = (Widget) slots[13];
					Widget currentPlayer = getGame().getPlayer();
					// Unpauses once the slots[16] counter is used up or the player's flag is set;
					// the flag also cancels the actor and clears the panel's flag.
					if (((Widget) slots[16]).count <= 0 || currentPlayer.flag != 0) {
						if (currentPlayer.flag != 0) {
							((Widget) slots[12]).cancel();
							((Widget) panel.slots[3]).flag = 0;
						}
						setPaused(false);
						Widget actor = (Widget) slots[12];
						// Actors of kind 57 use the alternate display; kind 57's own update counts
						// amount down by delta.
						if (actor.kind != 57) {
							actor.showNormal();
						} else {
							actor.showAlternate();
						}
					}
					if (((Widget) panel.slots[3]).advance(clamped)) {
						((Widget) slots[12]).cancel();
					}
					if (((Widget) ((Widget) panel.slots[4]).slots[1]).elapse(clamped)) {
						refresh(false, false, false);
					}
					redraw();
					return;
				}
			case 10:
			case 36:
			case 37:
			case 177:
				((Widget) slots[5]).update(time, delta);
				return;
			case 18:
			case 33:
			case 42:
			case 47:
			case 52:
			case 64:
			case 66:
			case 78:
			case 79:
			case 88:
			case 105:
			case 134:
			case 172:
			case 181:
			case 191:
			case 192:
				redraw();
				return;
			case 20:
				{
					// Screen switcher: slots[0] is the current screen, slots[1] the entering one,
					// slots[2] a queued one, slots[3] the leaving one, and slots[5] holds the
					// shared resource arrays.
					Widget root = getRoot();
					Widget overlay = (Widget) ((Widget) root.slots[11]).slots[7];
					if ((Widget) slots[3] != null) {
						Widget leaving = (Widget) slots[3];
						Widget remaining = leaving;
						// Leaving screens go from state 5 to 6 after kind-specific teardown, then
						// to 2 when the overlay is shown, then to 0 once transition(1) reports
						// done. Because of the else-if, transition(1) is first checked on the
						// frame after the overlay appears.
						if (leaving.state == 5) {
							short leavingKind = leaving.kind;
							// This teardown reverses the start-up done in state 4 below: kinds 88
							// and 47 hide slots[12], and kind 66 clears its target.
							if (leavingKind != 88 && leavingKind != 47) {
								if (leavingKind == 66) {
									((Widget) ((Widget) leaving.slots[10]).slots[2]).setTarget((Widget) null);
								}
							} else {
								((Widget) leaving.slots[12]).setVisible(false);
							}
							leaving.state = 6;
						}
						if (leaving.state == 6 && !overlay.isVisible()) {
							overlay.setVisible(true);
							leaving.state = 2;
						} else if (leaving.state == 2 && leaving.transition(1)) {
							Widget old = (Widget) slots[3];
							old.setTarget((Widget) null);
							old.destroy();
							old.state = 0;
							old.slots[2] = null;
							slots[3] = null;
							remaining = null;
						}
						// After the leaving screen is gone, a queued screen is promoted to
						// entering.
						if (remaining == null && (Widget) slots[2] != null) {
							slots[1] = (Widget) slots[2];
							slots[2] = null;
						}
					}
					if (isReady()) {
						int leavingPending;
						if ((Widget) slots[3] != null) {
							leavingPending = 1;
						} else {
							leavingPending = 0;
						}
						// A screen only starts entering when isReady() is true and no leaving
						// screen remains.
						if (leavingPending == 0) {
							Widget entering = (Widget) slots[1];
							if (entering.state == 0) {
								Widget loader = (Widget) ((Widget) root.slots[11]).slots[5];
								short savedFlag = loader.flag;
								// loader.flag is forced to 1 while the screen is set up and
								// restored from savedFlag afterwards.
								loader.flag = 1;
								Widget[] resources = (Widget[]) ((Widget) slots[5]).slots[0];
								// Shared resources are loaded once; a null first entry means they
								// have not been loaded yet.
								if (resources[0] == null) {
									resources[0] = load(1245222);
									resources[1] = load(1343529);
									Widget[] portraits = (Widget[]) ((Widget) getRoot().slots[11]).slots[10];
									for (int index = 0; index < 7; index++) {
										if (portraits[index] != null) {
											portraits[index].prepare();
										}
									}
								}
								// Screens with flag 4 release the four extras and clear the button
								// bar. Other screens load the extras once and install the primary
								// and secondary buttons.
								if (entering.hasFlag(4)) {
									Widget holder = (Widget) slots[5];
									Widget buttons = (Widget) ((Widget) getRoot().slots[11]).slots[9];
									buttons.clearLeft();
									buttons.clearRight();
									buttons.setPrimary((Widget) null);
									buttons.setSecondary((Widget) null);
									Widget[] extras = (Widget[]) holder.slots[1];
									for (int index = 0; index < 4; index++) {
										if (extras[index] != null) {
											release(extras[index]);
											extras[index] = null;
										}
									}
								} else {
									Widget[] extras = (Widget[]) ((Widget) slots[5]).slots[1];
									if (extras[0] == null) {
										extras[0] = load(65538);
										extras[1] = load(1310760);
										Widget primary = load(196614);
										((Widget) ((Widget) getRoot().slots[11]).slots[9]).setPrimary(primary);
										extras[2] = primary;
										Widget secondary = load(131076);
										((Widget) ((Widget) getRoot().slots[11]).slots[9]).setSecondary(secondary);
										extras[3] = secondary;
									}
								}
								entering.setIndex(0);
								Widget modeDisplay = (Widget) ((Widget) getRoot().slots[11]).slots[8];
								// Flag 4 is tested first, so a screen with both flags 4 and 1 gets
								// mode 1.
								if (entering.hasFlag(4)) {
									modeDisplay.setMode(1);
								} else if (entering.hasFlag(1)) {
									modeDisplay.setMode(3);
								} else {
									modeDisplay.setMode(2);
								}
								entering.prepare();
								entering.state = 1;
								loader.flag = (short) savedFlag;
							}
							// These are separate ifs, so one frame can go from state 1 through 2
							// to 3 when the screen is loaded and transition(0) finishes at once.
							// States 3 and 4 each take their own frame.
							if (entering.state == 1 && entering.isLoaded()) {
								entering.state = 2;
							}
							if (entering.state == 2 && entering.transition(0)) {
								entering.state = 3;
							} else if (entering.state == 3) {
								// The view is created and sized to the root's bounds only once, on
								// the first entry.
								if (entering.getView() == null) {
									entering.createView();
									Widget view = entering.getView();
									view.attach(entering);
									view.setBounds(root.subState, root.width, root.height, root.phase);
									entering.activate();
								}
								entering.setTarget(getRoot());
								entering.enable();
								Widget[] portraits = (Widget[]) ((Widget) getRoot().slots[11]).slots[10];
								for (int index = 0; index < 7; index++) {
									if (portraits[index] != null) {
										portraits[index].enable();
									}
								}
								overlay.setVisible(false);
								entering.state = 4;
							} else if (entering.state == 4) {
								root.hide();
								slots[0] = entering;
								slots[1] = null;
								entering.state = 5;
								if ((Widget) slots[2] != null) {
									transfer((Widget) slots[2], entering);
									slots[2] = null;
								} else {
									switch (entering.kind) {
										case 7:
											((Widget) entering.slots[2]).start();
											entering.phase = 1;
											break;
										case 18:
										case 172:
										case 181:
											entering.beginIntro();
											((Widget) entering.slots[9]).start();
											break;
										case 42:
										case 64:
										case 78:
										case 134:
										case 192:
											entering.beginTurn();
											break;
										case 47:
										case 88:
											entering.beginTurn();
											((Widget) entering.slots[12]).setVisible(true);
											break;
										case 66:
											entering.beginTurn();
											if (((Widget) entering.slots[12]).amount <= 0) {
												((Widget) entering.slots[13]).start();
											}
											entering.subState = 1;
											break;
										case 79:
											entering.beginIntro();
											break;
										case 105:
											entering.beginTurn();
											entering.beginSpecial();
											break;
										case 191:
											((Widget) entering.slots[2]).start();
											break;
										default:
											((Widget) entering.slots[2]).start();
											break;
									}
								}
							}
						}
					}
					// slots[4] is closed on every frame in which isBlocked() is false.
					if (!isBlocked()) {
						((Widget) slots[4]).close();
					}
					return;
				}
			case 23:
				updateContent(time, delta);
				return;
			case 29:
				// Setup runs in three steps, one per frame, keyed on the low byte of phase, and
				// only while isLoaded() is true. After phase 3 nothing more happens here.
				if (isLoaded()) {
					if ((byte) phase == 0) {
						if ((Widget) slots[0] != null) {
							Widget context = getContext();
							// A world that is still the game's current world is dropped without
							// destroy and marked through slots[5].flag; any other old world is
							// destroyed. The party in slots[4] is handled the same way.
							if ((Widget) context.slots[2] != null && (Widget) context.slots[2] == getGame().getWorld()) {
								((Widget) slots[5]).flag = 1;
								slots[0] = null;
							} else {
								((Widget) slots[0]).destroy();
								slots[0] = null;
							}
						}
						Widget world = new Widget(170);
						slots[0] = world;
						if ((Widget) slots[4] != null) {
							Widget context = getContext();
							if ((Widget) context.slots[7] != null && (Widget) context.slots[7] == (Widget) getGame().slots[4]) {
								((Widget) slots[5]).flag = 1;
								slots[4] = null;
							} else {
								((Widget) slots[4]).destroy();
								slots[4] = null;
							}
						}
						Widget party = new Widget(0);
						slots[4] = party;
						prepare();
						phase = 1;
						return;
					}
					if (1 == (byte) phase) {
						((Widget) slots[0]).activate();
						if ((Widget) slots[1] != null) {
							((Widget) slots[1]).destroy();
						}
						slots[1] = null;
						Widget scene = new Widget((Widget) slots[4], 120);
						slots[1] = scene;
						slots[3] = null;
						Widget marker = new Widget(155);
						slots[3] = marker;
						Widget second = pick(2, (Widget[]) ((Widget) getRoot().slots[11]).slots[3]);
						// The second picked unit is only shown when its phase and this object's
						// flag are both nonzero. Without the flag, slots[5] is disabled instead of
						// selecting the first unit.
						if (second.phase != 0 && this.flag != 0) {
							((Widget) slots[3]).show(second);
						}
						if (this.flag != 0) {
							Widget sceneWidget = (Widget) slots[1];
							Widget first = pick(0, (Widget[]) ((Widget) getRoot().slots[11]).slots[3]);
							((Widget) sceneWidget.slots[2]).select(first, true);
						} else {
							((Widget) slots[5]).setEnabled(false);
						}
						((Widget) slots[1]).layout();
						((Widget) slots[4]).activate();
						Widget target = (Widget) slots[1];
						Widget members = (Widget) getGame().getScene().slots[1];
						short memberCount = members.flag;
						// Copies every member of the game scene's list; the list length is read
						// from the list's flag field.
						for (int index = 0; index < memberCount; index++) {
							Widget member = ((Widget[]) members.slots[0])[index];
							if (target.kind != 120) {
								target.addItem(member);
							} else {
								target.addUnit(member);
							}
						}
						prepare();
						phase = 2;
						return;
					}
					if (2 == (byte) phase) {
						((Widget) slots[1]).activate();
						Widget cursor = (Widget) ((Widget) slots[4]).slots[1];
						Widget anchor = (Widget) cursor.slots[2];
						cursor.setPosition(anchor.column, anchor.state);
						if (!((Widget) slots[5]).isFixed()) {
							Widget unit = (Widget) ((Widget) ((Widget) slots[1]).slots[1]).slots[1];
							// Centers the unit on its tile by adding half its size to the tile's
							// left and top; a size of 4 gives an offset of 2.
							int half = unit.getSize() >> 1;
							Widget tile = (Widget) unit.slots[2];
							unit.setPosition(tile.getLeft() + half, tile.getTop() + half);
						}
						// Clearing flag and setting phase 3 ends setup; event -54 is posted once
						// the overlay is hidden.
						this.flag = 0;
						((Widget) slots[3]).enable();
						phase = 3;
						((Widget) slots[2]).close();
						Widget root = getRoot();
						((Widget) ((Widget) root.slots[11]).slots[7]).setVisible(false);
						((Widget) ((Widget) root.slots[11]).slots[4]).postEvent(-54);
					}
				}
				return;
			case 48:
			case 74:
			case 83:
			case 108:
			case 148:
			case 159:
				{
					// Moves to the screen point of the focus, using its height and phase fields as
					// the source coordinates.
					Widget focus = getFocus();
					if (focus != null) {
						short[] point = toScreen(focus.height, focus.phase);
						moveTo(point[0], point[1]);
					}
					return;
				}
			case 57:
				if (!isInvulnerable()) {
					this.amount -= delta;
					if (this.amount <= 0) {
						setFinished(true);
					}
				}
				return;
			case 61:
				count += delta;
				// count is not reset here, so expire() is called on every update once 3000 has
				// been reached.
				if (count >= 3000) {
					expire();
				}
				return;
			case 91:
				{
					// Track layout as read below: track[1] is the channel count, track[4] equal to
					// 1 marks a smooth track, track[5] is the loop length (0 means no looping),
					// and keyframe times start at track[7].
					if ((Widget) slots[1] == null) {
						return;
					}
					short[] track = (short[]) slots[3];
					int[] values = (int[]) slots[2];
					int position = time;
					short channels = track[1];
					short loopLength = track[5];
					int[] frame = buffer2;
					if (loopLength != 0) {
						// Java's % keeps the sign of time, so negative results are shifted up;
						// time -30 with loop 100 gives 70.
						int wrapped = time % loopLength;
						if (wrapped < 0) {
							wrapped += loopLength;
						}
						position = wrapped;
					}
					int key = findIndex(position, track);
					readRow(key, frame, 0, track);
					// Smooth tracks interpolate between this keyframe and the next one
					if (track[4] == 1) {
						readRow(key + 1, frame, 4, track);
						int fromIndex = clampIndex(key, track);
						int toIndex = clampIndex(key + 1, track);
						short startTime = track[7 + fromIndex];
						int endTime = track[7 + toIndex];
						// When the next key wraps back to the first, its time and, if needed, the
						// position are moved one loop later so the span stays positive.
						if (fromIndex > toIndex) {
							if (position < endTime) {
								position += loopLength;
							}
							endTime += loopLength;
						}
						int span = endTime - startTime;
						if (span != 0) {
							int half = span >> 1;
							int magnitude = half;
							if (half < 0) {
								magnitude = -half;
							}
							int rounding = magnitude;
							for (int channel = 0; channel < channels; channel++) {
								// Linear blend with round-half-away-from-zero. From 0 to 10 at
								// position 5 between values 0 and 10: weighted 50, bias 5,
								// (50+5)/10 = 5. For weighted -50 the bias is -4, so -54/10
								// truncates to -5.
								int weighted = (endTime - position) * frame[channel] + (position - startTime) * frame[4 + channel];
								int bias;
								if (weighted < 0) {
									bias = -rounding + 1;
								} else {
									bias = rounding;
								}
								frame[channel] = (weighted + bias) / span;
							}
						}
					}
					for (int channel = 0; channel < channels; channel++) {
						values[channel] = frame[channel];
					}
					if ((Widget) slots[1] == null) {
						return;
					}
					// The first sample sends a one-time onChange with false before any value
					// reports.
					if ((byte) this.subState == 0) {
						((Widget) slots[1]).onChange(count, false, this);
						this.subState = 1;
					}
					int changed;
					// values[8..11] keep the last reported channels. When phase is 0 a report is
					// forced; afterwards one is sent only when one of the four channels differs.
					if ((byte) phase != 0) {
						int index = 0;
						while (true) {
							if (index >= 4) {
								changed = 0;
								break;
							}
							if (((int[]) slots[2])[8 + index] != ((int[]) slots[2])[index]) {
								changed = 1;
								break;
							}
							index++;
						}
					} else {
						changed = 1;
					}
					if (changed != 0) {
						((Widget) slots[1]).onChange(count, true, this);
						for (int index = 0; index < 4; index++) {
							((int[]) slots[2])[8 + index] = ((int[]) slots[2])[0 + index];
						}
						phase = 1;
					}
					return;
				}
			case 94:
			case 122:
			case 165:
				setStat(1, getStat(1) + delta);
				// Closes slots[2] and triggers -56 once the accumulated stat 1 is strictly greater
				// than stat 0.
				if (getStat(1) > getStat(0)) {
					((Widget) slots[2]).close();
					trigger(-56);
				}
				return;
			case 103:
				{
					((int[]) slots[3])[this.amount++] = delta;
					if (this.amount == 5) {
						this.amount = 0;
					}
					int total = 0;
					for (int index = 0; index < 5; index++) {
						total += ((int[]) slots[3])[index];
					}
					Value label = null;
					if (total > 16) {
						// Equal to 80000/total shifted right by 4, about 5000/total; five deltas
						// of 16 give total 80 and rate 1000>>4 = 62. The label is rebuilt only
						// when the rate changes.
						int rate = (int) (((long) 80000 << 4) / (total << 4)) >> 4;
						if (rate != this.timer) {
							this.timer = rate;
							label = new Value(rate);
						}
					} else if (this.timer != 60) {
						this.timer = 60;
						(label = createValue(">")).append(new Value(60).data);
					}
					if (label != null) {
						((Widget) ((Widget) ((Widget) slots[2]).slots[1]).getEntry(1)).setValue(label);
					}
					return;
				}
			case 110:
			case 135:
				// Property 5 is a phase: in 0 or 1 the timer counts down, and when it would reach
				// zero the phase becomes 2 and falls through to spawning. Other values do nothing.
				switch ((byte) getProperty(5)) {
					case 0:
					case 1:
						if (this.timer <= delta) {
							setProperty(5, (short) 2);
							break;
						}
						this.timer -= delta;
						return;
					case 2:
						break;
					default:
						return;
				}
				this.timer -= delta;
				// Spawns once per amount of elapsed time. With timer 5, amount 20 and delta 50 the
				// timer goes to -45, -25, -5, then 15: three spawns.
				while (this.timer <= 0) {
					spawn((short) (count + nextVariant()));
					this.timer += this.amount;
				}
				return;
			case 131:
				layoutChildren();
				// Drives exactly three children from slots[0] after laying them out.
				for (int index = 0; index < 3; index++) {
					((Widget[]) slots[0])[index].update(time, delta);
				}
				return;
			case 138:
				{
					Widget game = getGame();
					// A nonzero flag builds a new world, party and scene; zero adopts the game's
					// current ones.
					short createNew = this.flag;
					Widget world = (Widget) slots[2];
					Widget party = (Widget) slots[7];
					Widget scene = (Widget) slots[8];
					Widget background = (Widget) slots[6];
					Widget view = (Widget) slots[4];
					// Locals are read before the switch, so objects stored in step 1 are used from
					// the next frame; that is why step 1 returns at once.
					switch ((byte) this.subState) {
						case 1:
							if (createNew != 0) {
								Widget newWorld = new Widget(170);
								slots[2] = newWorld;
								Widget newParty = new Widget(0);
								slots[7] = newParty;
								Widget newScene = new Widget((Widget) slots[2], (Widget) slots[7], false);
								slots[8] = newScene;
							} else {
								Widget currentWorld = getGame().getWorld();
								slots[2] = currentWorld;
								slots[7] = (Widget) game.slots[4];
								Widget currentScene = getGame().getScene();
								slots[8] = currentScene;
							}
							this.subState = 2;
							return;
						case 2:
							if (createNew != 0) {
								world.prepare();
								scene.prepare();
								party.prepare();
							}
							view.bind(scene);
							background.prepare();
							this.subState = 3;
							return;
						case 3:
							// Waits until all five parts report loaded. Until then the switch
							// breaks and the check repeats next frame.
							if (party.isLoaded() && scene.isLoaded() && background.isLoaded() && view.isLoaded() && world.isLoaded()) {
								if (createNew != 0) {
									world.activate();
									scene.activate();
									party.link((Widget) slots[8]);
								} else {
									Widget selection = getSelection();
									this.amount = selection.getTileX();
									this.timer = selection.getTileY();
								}
								Widget cursor = (Widget) party.slots[1];
								int half = cursor.getSize() >> 1;
								Widget tile = (Widget) cursor.slots[2];
								// Puts the cursor at its tile's left and top plus half its size,
								// clears its slots[1] and phase, then centers slots[3] on the
								// cursor's tile.
								cursor.count = tile.getLeft() + half;
								cursor.amount = tile.getTop() + half;
								cursor.slots[1] = null;
								cursor.phase = 0;
								view.link(world);
								background.activate();
								Widget focusUnit = (Widget) party.slots[1];
								((Widget) slots[3]).centerOn(focusUnit.getTileX(), focusUnit.getTileY(), 1, true, true, false);
								this.subState = 4;
								return;
							}
							break;
						case 4:
							((Widget) slots[5]).close();
							break;
						default:
							break;
					}
					return;
				}
			case 139:
				{
					int step = delta;
					if (!isPaused()) {
						int normalSpeed;
						// amount is a 16.16 speed; 65536 means 1.0 and skips scaling.
						if (this.amount == 65536) {
							normalSpeed = 1;
						} else {
							normalSpeed = 0;
						}
						// Scale the step by the 16.16 fixed-point speed, keeping the fraction in count
						if (normalSpeed == 0) {
							// The fraction carries over in count. With amount 0x8000, delta 33 and
							// count 0: scaled is 1081344, step becomes 16, and count keeps 32768
							// (half a unit) for the next frame.
							int scaled = (int) ((long) (delta << 16) * this.amount >> 16) + count;
							count = scaled - ((step = scaled >> 16) << 16);
						}
						this.timer += step;
						int now = this.timer;
						// Listeners appended while the loop runs sit at index size or above and
						// get a step of 0. Nulls are skipped.
						int size = ((Vector) slots[1]).size();
						for (int index = 0; index < ((Vector) slots[1]).size(); index++) {
							Widget listener = (Widget) ((Vector) slots[1]).elementAt(index);
							if (listener != null) {
								if (index >= size) {
									step = 0;
								}
								listener.update(now, step);
							}
						}
					}
					// A nonzero flag requests compaction: each null is filled with the last
					// element and the list shrinks by one, so the listener order is not kept.
					if (this.flag != 0) {
						Vector vector = (Vector) slots[1];
						while (true) {
							int indexOf = vector.indexOf(null);
							if (indexOf == -1) {
								break;
							}
							vector.setElementAt((Widget) vector.elementAt(vector.size() - 1), indexOf);
							vector.removeElementAt(vector.size() - 1);
						}
						this.flag = 0;
						return;
					}
					return;
				}
			case 149:
				setProperty(5, (short) 0);
				return;
			case 153:
				if (((Widget) slots[1]).isLoaded()) {
					int day = getGame().getPlayer().getDay();
					if (day != count) {
						((Widget) ((Widget) slots[1]).slots[9]).setValue(toValue(day));
						count = day;
					}
					Widget player = getGame().getPlayer();
					// Day, hour and minute are cached in count, timer and amount, so the display
					// is only set on change. Hour is player.timer % 12, so 15 shows as 3.
					int hour = player.timer % 12;
					int minute = player.amount;
					if (hour != this.timer) {
						((Widget) slots[1]).setHour(hour);
						this.timer = hour;
					}
					if (minute != this.amount) {
						((Widget) slots[1]).setMinute(minute);
						this.amount = minute;
					}
				}
				return;
			case 169:
				{
					if (((Widget) slots[8]).isLoaded()) {
						updateContent(time, delta);
					}
					if (getProperty(7) != 0) {
						((Widget) slots[7]).elapse(delta);
						Widget marker = (Widget) slots[9];
						int offsetX = ((Widget) slots[7]).getOffsetX();
						int offsetY = ((Widget) slots[7]).getOffsetY();
						Widget tile = (Widget) marker.slots[2];
						int tileX = tile.getTileX();
						int tileY = tile.getTileY();
						// Projects the marker's tile to the screen; tile (3,2) with zero offsets
						// gives x = 24 - 8 - 56 = -40 and y = 6 + 16 - 141 = -119.
						int screenX = tileX * 8 - tileY * 4 - offsetX - 56;
						int screenY = tileX * 2 + tileY * 8 - offsetY - 141;
						Widget sprite = (Widget) marker.slots[1];
						short[] xOffsets = (short[]) marker.slots[3];
						short[] yOffsets = (short[]) marker.slots[4];
						// The offset tables are indexed by tile size minus one, with rows of six
						// entries.
						int sizeIndex = tile.getSize() - 1;
						short left = (short) (screenX + xOffsets[sizeIndex * 6 + 0] + sprite.getFrameX(2));
						short top = (short) (screenY + yOffsets[sizeIndex * 6 + sizeIndex] + sprite.getFrameY(1));
						short areaWidth = (short) (screenX + xOffsets[0 + sizeIndex] + sprite.getFrameX(0) + ((short[]) sprite.slots[1])[2] - left);
						short areaHeight = (short) (screenY + yOffsets[0] + sprite.getFrameY(3) + ((short[]) sprite.slots[1])[27] - top);
						// The new area goes into phase, subState, width and flag. The previous one
						// is held in bounds 0-2 and height.
						marker.phase = left;
						marker.subState = top;
						marker.width = areaWidth;
						marker.flag = areaHeight;
						// Repaint both the old and the new area when the marker moved
						if (marker.getBoundAt(0) != marker.phase || marker.getBoundAt(1) != marker.subState || marker.getBoundAt(2) != marker.width || marker.height != marker.flag) {
							instance.invalidate(marker.getBoundAt(0), marker.getBoundAt(1), marker.getBoundAt(2), marker.height);
							instance.invalidate(marker.phase, marker.subState, marker.width, marker.flag);
							marker.setBoundAt(0, marker.phase);
							marker.setBoundAt(1, marker.subState);
							marker.setBoundAt(2, marker.width);
							marker.height = marker.flag;
						}
						// A set flag on the game's view is consumed here and causes one refresh of
						// slots[13].
						Widget gameView = (Widget) getGame().slots[4];
						if (gameView.flag != 0) {
							gameView.flag = 0;
							((Widget) slots[13]).refreshView();
						}
					}
					setProperty(6, (short) 0);
					Widget selector = (Widget) slots[12];
					boolean selectable;
					// The selector is visible only when property 4 is set and isSelectable() is
					// true.
					if (getProperty(4) != 0 && isSelectable()) {
						selectable = true;
					} else {
						selectable = false;
					}
					selector.setVisible(selectable);
					return;
				}
			case 187:
				{
					Widget script = (Widget) ((Widget) slots[11]).slots[0];
					Widget root = getRoot();
					// script.slots[1] lists the action codes and script.count is the current
					// index. script.flag guards the one-time prepare calls in actions 2 and 6.
					int action = ((int[]) script.slots[1])[script.count];
					int current = action;
					if (action == 2) {
						Widget overlay = (Widget) ((Widget) root.slots[11]).slots[7];
						if (script.flag == 0) {
							overlay.prepare();
							script.flag = 1;
						}
						if (overlay.isLoaded()) {
							overlay.setVisible(true);
							// Action 2 does not update current, so the next action waits until the
							// following frame. Actions 4, 6 and 7 pass on nextStep's result, so
							// later actions can run in the same frame.
							script.nextStep();
						}
					} else if (action == 4) {
						Widget[] units = (Widget[]) ((Widget) root.slots[11]).slots[3];
						units[0].updateStats(0);
						units[1].updateStats(0);
						Widget first = units[0];
						Widget second = units[1];
						// Merges the two units: the one with the larger amount takes in the
						// other's value and stays in units[0]. A tie keeps the first unit, and
						// units[1] is always cleared.
						if (second.amount > first.amount) {
							((Value) second.slots[2]).add((Value) first.slots[2]);
							units[0] = second;
							units[1] = null;
						} else {
							((Value) first.slots[2]).add((Value) second.slots[2]);
							units[1] = null;
						}
						// Shows the survivor's slot 1 on panel 14 and its slot 2 on panel 6.
						for (int index = 1; index < 3; index++) {
							Widget survivor = units[0];
							Widget currentRoot = getRoot();
							switch (index) {
								case 1:
									((Widget) ((Widget) currentRoot.slots[11]).slots[14]).show(survivor.getSlot(1));
									break;
								case 2:
									((Widget) ((Widget) currentRoot.slots[11]).slots[6]).show(survivor.getSlot(2));
									break;
								default:
									break;
							}
						}
						current = script.nextStep();
					}
					if (current == 6) {
						Widget panel = (Widget) ((Widget) root.slots[11]).slots[11];
						if (script.flag == 0) {
							panel.prepare();
							script.flag = 1;
						}
						if (panel.isLoaded()) {
							panel.enable();
							current = script.nextStep();
						}
					}
					if (current == 7) {
						((Widget) ((Widget) root.slots[11]).slots[4]).postEvent(-55);
						current = script.nextStep();
					}
					// Action 8 closes this object and detaches the script from slots[11].
					if (current == 8) {
						close();
						((Widget) slots[11]).slots[0] = null;
					}
					return;
				}
			default:
				return;
		}
	}
}
