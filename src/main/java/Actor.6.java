import java.io.InputStream;
import javax.microedition.media.PlayerListener;

public class Actor implements PlayerListener{
	public Object[] slots;
	public int[] counters;
	public short type;
	public short state;
	public short flagOne;
	public short[] flags;

	public boolean handleKey(int key) {
		switch (type) {
			case 6: {
				// The controllers in slots 13, 14 and 15 are tried in that order. The first one
				// that returns true stops the rest, and null slots are skipped.
				boolean handled = ((Controller) slots[13] != null && ((Controller) slots[13]).handleKey(key))
						|| ((Controller) slots[14] != null && ((Controller) slots[14]).handleKey(key))
						|| ((Controller) slots[15] != null && ((Controller) slots[15]).handleKey(key));
				if (!handled) {
					switch (key) {
						// None of the numbered cases set handled. After their action the key still
						// reaches dispatchKey below.
						case 2: {
							CityLogic.releaseMenuWidget(this);
							byte outcome = CityLogic.checkOutcome(false, (Actor) slots[9]);
							if (outcome != 2) {
								CityLogic.sendCommand((byte) (outcome == 0 ? 5 : 4), this);
							}
							GameLogic.updateCursor(false, false, false, this);
							break;
						}
						case 4:
							CityLogic.releaseMenuWidget(this);
							CityLogic.openScreen((byte) 0, this);
							break;
						case 5: {
							CityLogic.releaseMenuWidget(this);
							Actor owner = (Actor) slots[9];
							Node node = CityLogic.getOwnerLink((Actor) owner.slots[4]);
							Cell2 template = node.cell;
							node.cell = template;
							node.x = template.x;
							node.y = template.y;
							node.mode = 2;
							CityLogic.setDirection((byte) 5, (Actor) owner.slots[6]);
							CityLogic.createPanel((byte) 0, null, this);
							break;
						}
						case 6: {
							Actor loader = (Actor) ((Actor) slots[9]).slots[3];
							// The loader's state stays 0 while loading and becomes 1 only after
							// isLoaded reports true. This case blocks key handling for the whole
							// load and does not close the dialog.
							loader.state = 0;
							CityLogic.startLoading(false, loader);
							// keeps stepping until the loader reports completion
							while (!CityLogic.isLoaded(loader)) {
								CityLogic.stepLoading(2000, loader);
							}
							loader.state = 1;
							break;
						}
						case 7:
							CityLogic.releaseMenuWidget(this);
							// The child in slots[1] is closed only when counters[1] is not 24.
							if (24 != counters[1]) {
								CityLogic.clearChild((Actor) slots[1]);
							}
							counters[3] = 6;
							CityLogic.refreshState(true, (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[6]);
							flagOne = 1;
							break;
						default:
							// For any other key, the key counts as handled only when slots[10] is
							// not busy.
							handled = !CityLogic.isBusy((Actor) slots[10]);
							break;
					}
				}
				// The view is refreshed whether or not the key was handled.
				CityLogic.refreshView(this);
				return handled || GameLogic.dispatchKey(key);
			}
			case 11: {
				boolean handled = false;
				if (key == 11) {
					Actor player = CityLogic.getCurrentPlayer();
					Actor selection = CityLogic.getDistricts(CityLogic.getCurrentPlayer());
					Context feedback = (Context) ((Actor) GameLogic.getRootNode().slots[10]).slots[11];
					boolean redraw = true;
					handled = true;
					int tile = CityLogic.getSlotIndex(counters[7], selection);
					if (GameLogic.isFree(selection)) {
						player.counters[0] = tile;
						CityLogic.runCommand(-48, feedback);
					} else if (GameLogic.canPlace(tile, selection) && !((boolean[]) selection.slots[1])[tile]) {
						player.counters[0] = tile;
						int target = GameLogic.getTarget(player);
						if (GameLogic.isOptionOn()) {
							if (target == tile && !((boolean[]) selection.slots[0])[target]) {
								CityLogic.runCommand(-50, feedback);
							} else if (target != 9 && !((boolean[]) selection.slots[0])[target]) {
								CityLogic.runCommand(8, feedback);
							} else {
								CityLogic.runCommand(-48, feedback);
							}
						} else {
							CityLogic.runCommand(-48, feedback);
						}
					} else {
						// On a rejected tile a message is shown and the redraw is skipped.
						GameLogic.setMode(1, false, (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[9]);
						redraw = false;
					}
					if (redraw) {
						CityLogic.markDirty(GameLogic.getRootNode());
					}
				}
				return handled || GameLogic.dispatchKey(key);
			}
			case 13: {
				boolean leave = false;
				if (key == -35) {
					// canLeave is checked before dispatchKey runs, so it sees the state from
					// before this key.
					leave = !GameLogic.canLeave();
				}
				boolean result = GameLogic.dispatchKey(key);
				Actor menu = (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[9];
				if (leave) {
					GameLogic.setMode(1, false, menu);
				}
				return result;
			}
			case 27:
			case 108:
			case 133:
			case 137:
			case 143:
				return GameLogic.dispatchKey(key);
			case 103: {
				boolean handled = (Controller) slots[11] != null && ((Controller) slots[11]).handleKey(key);
				return handled || GameLogic.dispatchKey(key);
			}
			case 107: {
				boolean result = false;
				Actor first = (Actor) GameLogic.getObject(5, (Actor) slots[4]);
				Actor second = (Actor) GameLogic.getObject(6, (Actor) slots[4]);
				// Key 0 never matches here, even when the low byte of flags[10] is 0. Keys are
				// compared against the low byte only.
				if (key != 0 && (key == -32 || key == (byte) first.flags[10] || key == (byte) second.flags[10])) {
					Segment label = (Segment) ((Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[13]).slots[0];
					CityLogic.copyString((Segment) ((Actor[]) slots[10])[((Actor) slots[12]).counters[2]].slots[1], label);
					// The selected item's key is forwarded only when slots[11] has at least one
					// item; otherwise the result is false.
					if (((Actor) slots[11]).counters[1] > 0) {
						result = GameLogic.dispatchKey((int) (byte) CityLogic.getChildAt(((Actor) slots[11]).counters[2], (Actor) slots[11]).flags[10]);
					}
				} else {
					result = GameLogic.dispatchKey(key);
				}
				return result;
			}
			case 145: {
				boolean result = GameLogic.dispatchKey(key);
				// Unconsumed keys from -90 to -64 select a tool and are then re-dispatched as -56.
				if (!result && key <= -64 && key >= -90) {
					Actor root = GameLogic.getRootNode();
					CityLogic.markDirty(root);
					short tool = (short) GameLogic.mapKeyToCode(key);
					CityLogic.prepareTool(tool);
					CityLogic.selectTool(tool);
					result = GameLogic.dispatchKey(-56);
				}
				return result;
			}
			case 184: {
				boolean result = GameLogic.dispatchKey(key);
				// For -35 and -36 the result of the first dispatch is dropped in favour of the -56
				// dispatch.
				if (key == -35 || key == -36) {
					result = GameLogic.dispatchKey(-56);
				}
				return result;
			}
			default:
				return GameLogic.dispatchKey(key);
		}
	}

	public boolean isComplete() {
		switch (type) {
			case 6:
				// Type 6 is complete only when slots[12] is empty and the actor in slots[17] is
				// complete.
				return (Controller)slots[12] == null && ((Actor)slots[17]).isComplete();
			case 14:
			case 27:
			case 57:
			case 75:
			case 87:
			case 103:
			case 105:
			case 108:
			case 114:
			case 120:
			case 133:
			case 137:
			case 143:
			case 149:
			case 158:
			case 172:
				return true;
			case 18:
				// This is false only when flags 8 and 9 are both clear and slots[4] is not
				// complete.
				return !(flags[9] == 0 && flags[8] == 0 && !((Actor)slots[4]).isComplete());
			case 91:
				// With no controllers the result is true. Otherwise it starts false and the
				// non-short-circuit | calls isComplete on every controller.
				boolean stateVal = counters[0] > 0;
				stateVal = !stateVal;
				for (int i1 = 0; i1 < counters[0]; i1++) {
					stateVal = stateVal | ((Controller[])slots[0])[i1].isComplete();
				}
				return stateVal;
			default:
				return state != 0 && CityLogic.getQ4(this) != 5;
		}
	}

	public Actor (boolean green, boolean red, boolean blue) {
		CityLogic.allocateEntity((short) 15, 12, 10, 2, this);
		{
			CityLogic.setColor(4718736, this);
			slots[10] = null;
			slots[10] = new Actor[8];
			flags[7] = (short)(green ? 1 : 0);
			flags[8] = (short)(red ? 1 : 0);
			flags[9] = (short)(blue ? 1 : 0);
		}
	}

	public Actor (int rightRoadIndex, int leftRoadIndex, int rightRoadCenter, int leftRoadCenter, int centerWidth, int screenHeight) {
		// screenHeight selects the type: 74, 0, 184 and 28 each get their own layout, and any
		// other value gives type 179. Only type 184 resets state to 0.
		if (screenHeight != 74) {
			if (screenHeight != 0) {
				if (screenHeight != 184) {
					if (screenHeight != 28) {
						CityLogic.allocateEntity((short) 179, 23, 8, 12, this);
						{
							GameLogic.initTextPanel(rightRoadIndex, leftRoadIndex, rightRoadCenter, leftRoadCenter, centerWidth, this);
						}
					} else {
						//type 28
						CityLogic.allocateEntity((short) 28, 12, 0, 11, this);
						{
							GameLogic.initScrollPanel(rightRoadIndex, leftRoadIndex, rightRoadCenter, leftRoadCenter, centerWidth, this);
						}
					}
				} else {
					//type 184
					CityLogic.allocateEntity((short) 184, 12, 0, 11, this);
					{
						GameLogic.initScrollPanel(rightRoadIndex, leftRoadIndex, rightRoadCenter, leftRoadCenter, centerWidth, this);
					}
					state = 0;
				}
			} else {
				//type 0
				CityLogic.allocateEntity((short) 0, 28, 8, 11, this);
				{
					GameLogic.initTextPanel(rightRoadIndex, leftRoadIndex, rightRoadCenter, leftRoadCenter, centerWidth, this);
				}
			}
		} else {
			//type 74
			CityLogic.allocateEntity((short) 74, 23, 8, 11, this);
			{
				GameLogic.initTextPanel(rightRoadIndex, leftRoadIndex, rightRoadCenter, leftRoadCenter, centerWidth, this);
			}
		}
	}

	public void reset() {
		((Actor) slots[0]).refresh();
	}


	public Actor (Segment extPath, int MIDlet) {
		// Only MIDlet 31 builds type 31, which skips opening a stream.
		if (MIDlet != 31) {
			CityLogic.allocateEntity((short) 84, 3, 0, 5, this);
			{
				slots[0] = new byte[4];
				Segment seg = new Segment (3);
				slots[1] = seg;
				{
					// The resource path is the segment from 47, then extPath, then the segment
					// from 46, concatenated in that order.
					Segment path = GameLogic.createFromShort((short) 47);
					path = GameLogic.copyArray((extPath), path);
					path = GameLogic.copyArray(GameLogic.createFromShort((short) 46), path);
					CityLogic.copyString(path, (Segment) slots[1]);
				} // source, target
				GameLogic.openResource(0, this);

				if ((InputStream) slots[2] != null) {
					counters[1] = 4096;
					counters[4] = counters[1];
					int numEntries = GameLogic.readInt(this);
					int entrySize = GameLogic.readInt(this);
					// Skips the two ints just read.
					counters[2] += 8;
					// An entry count of 0, or one larger than entrySize, is replaced by entrySize.
					// For example 10 and 4 give 4, 0 and 4 give 4, and 3 and 4 give 3.
					if (numEntries == 0 || (entrySize < numEntries)) {
						numEntries = entrySize;
					}
				  counters[4] = numEntries;
					counters[1] = entrySize;
					counters[3] = numEntries;
					// Rewinds to the start so later reads begin at offset 0.
					GameLogic.seekTo(0, this);
				}
			}
		} else {
			CityLogic.allocateEntity((short) 31, 3, 0, 0, this);
			{
				slots[2] = null;
				Segment seg = new Segment(extPath, 3);
				slots[1] = seg;
				CityLogic.ensureLoaded(this);
			}
		}
	}
	public Actor(byte channel, boolean active, int type) {
		// Only type 134 skips the three ten-entry child arrays.
		if (type != 134){
			CityLogic.allocateEntity((short) 101, 20, 9, 3, this);
			{
				GameLogic.initButton(channel, active, 4915350, this);
				slots[14] = null;
				slots[19] = null;
				slots[17] = null;
				slots[14] = new Actor[10];
				slots[19] = new Actor[10];
				slots[17] = new Actor[10];
				counters[2] = 5;
			}
		} else {
			CityLogic.allocateEntity((short) 134, 14, 9, 2, this);
			{
				GameLogic.initButton(channel, active, 4882581, this);
			}
		}
	}
	public boolean isReady() {
		if (((Actor)slots[0]) == null || !CityLogic.isPowered(((Actor) slots[0]))) return false;
		return true;
	}

	public void update() {
		GameLogic.readObjectGraph((Actor) slots[0]);
	}


	public void pause() {
		if (type == 91) {
			for (int i = 0; i < counters[0]; i++)
			((Controller[]) slots[0])[i].pause();
		} else {
			((Actor) slots[0]).release2();
		}
	}

	public void updateVolume() {
		for (int i = 0; i <= 4; i++) {
			int slot = GameLogic.getSlot((byte) i, GameLogic.getParentNode(CityLogic.getCurrentPlayer()));
			// slots[2] caches the last slot pushed for each of the five indices 0..4. Only changed
			// entries reach the owner's children.
			if (slot != ((int[])slots[2])[i]) {
				Actor owner = (Actor)slots[0];
				GameLogic.setChildValue((Actor[]) (owner.slots[8]), (byte) i, GameLogic.lowerBound((Segment) owner.slots[9], slot));
				((int[])slots[2])[i] = slot;
			}
		}
		if (type != 4) {
			GameLogic.refreshSlots(this);
		} else {
			CityLogic.updateStateMachine(this);
		}

		Actor root = GameLogic.getCurrentTarget();
		int y = GameLogic.getFrameType(CityLogic.getSubView());
		int x = GameLogic.getSuccessPercent(root);
		// 16.16 fixed point: 100 * y / 9 + x / 6, rounded to a whole percent
		int val = ((100 * y) << 16) / 9;
		int val2 = (x << 16) / 6;
		if (!GameLogic.isPlayingState(root) && ((byte)root.flagOne) != 6) {
			val2 = val2;
		} else {
			// In the playing state, or when flagOne is 6, this adds 1092266 / 65536, about 16.67
			// percent, before rounding.
			val2 = val2 + 1092266;
		}
		val = val + val2;
		// Adding 32768 (half of 65536) before the shift rounds to the nearest whole percent. The
		// << 16 >> 16 pair keeps only the low 16 bits as a signed value. Example: y = 3, x = 6
		// gives 2184533 + 65536 = 2250069, which rounds to 34.
		int newPercent = ((val + 32768) >> 16) << 16 >> 16;
		if (newPercent > 100) newPercent = 100;
		// counters[0] caches the last applied percent, so applyLevel runs only when the rounded
		// value changes.
		if (newPercent != counters[0]) {
			Actor owner2 = (Actor)slots[0];
			int overPercent = 100;
			if (newPercent < 100) overPercent = newPercent;
			CityLogic.applyLevel(overPercent, owner2);
			counters[0] = newPercent;
		}
	}

	public void setEnabled(boolean isEnabled) {
		GameLogic.setActive(isEnabled, (Actor)this.slots[0]);
		CityLogic.refreshState(isEnabled, (Actor)this.slots[0]);
	}

	public Actor(int x, int y, int columns, int rows, int spacing, int offset, int start, int selection) {
		CityLogic.allocateEntity((short) 132, 10, 0, 12, this);
		{
			CityLogic.setState2(x, y, this);
			state = 1;
			counters[11] = columns;
			counters[8] = rows;
			counters[9] = spacing;
			counters[6] = start;
			counters[10] = offset;
			counters[7] = selection;
			Actor child = new Actor(true, true);
			slots[9] = child;
			CityLogic.addChild((Actor) slots[9], this);
		}
	}

	public Actor(int x, int y, boolean flagged) {
		CityLogic.allocateEntity((short) 11, 31, 4, 8, this);
		{
			GameLogic.initSubNode(x, y, this);
			slots[14] = null;
			slots[13] = null;
			slots[15] = null;
			slots[28] = null;
			slots[29] = null;
			slots[16] = null;
			Actor panel = new Actor(162);
			slots[10] = panel;
			Actor child = new Actor(true, true);
			slots[18] = child;
			slots[14] = new Segment[4];
			slots[13] = new Segment[3];
			slots[15] = new Segment[3];
			slots[28] = new int[3];
			slots[29] = new int[3];
			flags[1] = (short)(flagged ? 1 : 0);
			flags[2] = 1;
			counters[7] = 0;
			slots[16] = new Segment[3];
			CityLogic.addChild((Actor) slots[18], this);
			CityLogic.addChild((Actor) slots[10], this);
		}
	}

	public Actor(boolean enabled) {
		CityLogic.allocateEntity((short) 141, 7, 11, 4, this);
		{
			GameLogic.initList(enabled, this);
		}
	}

	public Actor(Sprite surface, int kind) {
		CityLogic.allocateEntity((short) 102, 4, 7, 1, this);
		{
			slots[2] = null;
			slots[3] = null;
			Node node = CityLogic.createNodeState();
			slots[1] = node;
			slots[0] = surface;
			slots[2] = new short[64];
			slots[3] = new short[64];
			// 8x8 offset tables
			for (int row = 0; row < 8; row++) {
				for (int col = 0; col < 8; col++) {
					short[] offsetsX = (short[]) slots[2];
					int index = row * 8 + col;
					offsetsX[index] = (short) (-row * 8 + col * 4);
					((short[]) slots[3])[index] = (short) (-row * 2 - col * 8);
				}
			}
			flags[4] = 0;
			flags[5] = 0;
			flags[6] = 0;
			flags[3] = 0;
			flags[0] = 0;
			flags[1] = 0;
			flags[2] = 0;
			state = 0;
		}
	}

	public Actor (int speed, byte damager) {
		CityLogic.allocateEntity((short) 73, 2, 0, 2, this);
		{
			flagOne = damager;
			counters[1] = speed;
		}
	}
	public Actor(boolean lastMorroResult, boolean lastSprayResult) {
		CityLogic.allocateEntity((short) 5, 9, 0, 2, this);
		{
			slots[3] = null;
			state = (short)(lastMorroResult ? 1 : 0);
			flagOne = (short)(lastSprayResult ? 1 : 0);
			counters[1] = 0;
		}
	}

	public Actor(Segment node, Segment touchX, Segment touchY, Segment touchRegion2, Segment touchRegion, Sprite touchAction, int i) {
		CityLogic.allocateEntity((short) 130, 4, 0, 0, this);
		{
			Segment seg = new Segment (node, 3);
			slots[1] = seg;
			seg = new Segment (touchX, 3);
			seg = new Segment (touchRegion, 3);
			slots[2] = seg;
			seg = new Segment (touchRegion2, 3);
			seg = new Segment (touchY, 3);
			slots[3] = seg;
			slots[0] = touchAction;
		}
	}

	public void release() {
		switch (type) {
			case 34:
				// Type 34 only records the release in flags[7].
				flags[7] = 1;
				break;
			case 6:
				Actor topActor = (Actor)slots[10];
				if (topActor != null) topActor.release();
				break;
			case 14:
			case 27:
			case 57:
			case 75:
			case 87:
			case 103:
			case 105:
			case 108:
			case 114:
			case 120:
			case 133:
			case 137:
			case 143:
			case 149:
			case 158:
			case 172:
				break;
			case 18:
				// Type 18 marks flags[8], then pushes flags[7] to slots[11] when that slot is set.
				flags[8] = 1;
				if ((Actor)slots[11] != null) CityLogic.refreshState(flags[7] != 0, (Actor)slots[11]);
				break;
			default:
				// Release is passed on to slots[1] only when state is nonzero.
				if (state != 0 && (Actor)slots[1] != null) ((Actor)slots[1]).release();
				break;
		}
	}



	public Actor (Segment path, Segment path2, int MIDlet) {
		CityLogic.allocateEntity((short) 125, 2, 0, 1, this);
		{
			Segment seg = new Segment(path,3);
			slots[1] = seg;
			seg = new Segment(path2, 3);
			slots[0] = seg;
		}
	}

	public boolean dispatchEvent(int touchX, int touchY) {
		boolean rtn = false;
		// Controllers are tried in order, and the first one that consumes the touch stops the
		// loop.
		for ( int i = 0; i < counters[0]; i++) {
			if (((Controller[])slots[0])[i].dispatchEvent(touchX, touchY)) {
				rtn = true;
				break;
			}
		}
		return rtn;
	}

	public void start() {
		((Actor) slots[0]).processState();
		GameLogic.setHighlighted(false, this);
		// counters[1] is set before updateVolume, which recomputes the level from the current
		// node.
		this.counters[1] = 3000;
		CityLogic.registerItem(this);
		this.updateVolume();
	}
	public Actor(Segment file, byte startState, int MIDlet) {
		CityLogic.allocateEntity((short) 163, 3, 0, 4, this);
		{
			CityLogic.loadRecord(file, startState, MIDlet, true, this);
		}
	}
	public void initChild() {
		// Type 44 gets the same child type (34) as most other types. Only the listed types get 178
		// and type 184 gets 104.
		if (this.type != 44) {
			if (this.type == 27 || this.type == 143 || this.type == 75 || this.type == 133 || this.type == 6 || this.type == 103 || this.type == 108 || this.type == 137) {
				Actor dialogue = new Actor(178);
				slots[1] = dialogue;
			} else if (this.type != 184) {
				Actor dialogue = new Actor(34);
				slots[1] = dialogue;
			} else {
				Actor dialogue = new Actor(104);
				slots[1] = dialogue;
			}
		} else {
			Actor dialogue = new Actor(34);
			slots[1] = dialogue;
		}
	}
}
