import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// Generic game entity: its behaviour depends on its type, and the per-type data lives in slots and counters.
public class Actor implements PlayerListener {
	public short flagOne;
	public int[] counters;
	public short[] flags;
	public short type;
	public Object[] slots;

	/**
	 * Allocates storage for the type picked by n and fills in the starting data; i is an initial
	 * count, size or seed depending on the type. Types 0, 10, 23, 74, 169 and 179 are all built as
	 * type 23, and every unlisted n is built as type 90.
	 */
	public Actor(int i, int n) {
		switch (n) {
		case 0:
		case 23:
		case 74:
		case 179:
		case 169:
		case 10: {
			CityLogic.allocateEntity((short) 23, 14, 8, 8, this);
			CityLogic.setTheme(i, this);
			break;
		}
		case 151: {
			CityLogic.allocateEntity((short) 151, 3, 0, 1, this);
			slots[1] = null;
			counters[0] = i;
			// The segment array length comes from the current level, so its entries start as null
			// until filled.
			Segment[] segList = new Segment[GameLogic.mapIndexToCode(CityLogic.getLevel(this))];
			slots[1] = segList;
			break;
		}
		case 33: {
			CityLogic.allocateEntity((short) 33, 1, 0, 2, this);
			slots[0] = null;
			counters[0] = i;
			// A negative i throws NegativeArraySizeException here.
			slots[0] = new byte[i];
			break;
		}
		case 45: {
			CityLogic.allocateEntity((short) 45, 5, 0, 6, this);
			slots[4] = null;
			slots[4] = new short[14523];
			slots[2] = new int[454];
			slots[3] = new int[454];
			Node pNode = new Node(this, 1);
			slots[0] = pNode;
			counters[1] = -1;
			counters[2] = -1;
			counters[3] = -1;
			counters[4] = -1;
			// counters[5] is derived from i, so two actors built with the same i get the same
			// value. counters[1] to counters[4] start at -1.
			int grandparentCode = GameLogic.mixBits(2195523, i);
			counters[5] = grandparentCode;
			break;
		}
		default: {
			CityLogic.allocateEntity((short) 90, 9, 7, 2, this);
			CityLogic.setColor(i, this);
		}
		}
	}

	// Drops the references held for this actor's type and hands its resources back.
	public void release2() {
		switch (type) {
		case 0: {
			slots[23] = null;
			if ((Actor) slots[24] != null) {
				((Actor) slots[24]).release2();
				slots[24] = null;
			}
			slots[26] = null;
			slots[27] = null;
			slots[25] = null;
			CityLogic.releaseResources(this);
		}
			break;
		case 4: {
			// This clears arrays on the actor held in slots[3], not on this actor. Those arrays
			// must hold at least 5 and 4 entries.
			Actor actor = (Actor) slots[3];
			for (int i = 0; i < 5; i++) {
				((Segment[]) actor.slots[1])[i] = null;
			}
			actor.slots[0] = null;
			for (int i = 0; i < 4; i++) {
				((Segment[]) actor.slots[2])[i] = null;
			}
			GameLogic.updateChildren((Actor) slots[5]);
			slots[5] = null;
		}
			break;
		case 6: {
			if ((Actor) slots[10] != null) {
				// Disabling happens only while slots[10] is still attached and slots[9] is active.
				// It is checked before the links are cleared, because afterwards the attachment no
				// longer holds.
				if (GameLogic.isLastInChain((Actor) slots[10]) && CityLogic.isActive((Actor) slots[9])) {
					CityLogic.setEnabled(false, this);
				}
				// The order matters: links are cleared first, then the actor is released, then it
				// is unlinked.
				CityLogic.clearLinks((Actor) slots[10]);
				((Actor) slots[10]).release2();
				CityLogic.setParent(null, (Actor) slots[10]);
			}
			CityLogic.unregisterUpdate(this);
			CityLogic.unregisterRender(this);
			CityLogic.unregisterInput(this);
			((Actor) slots[17]).pause();
			if ((Controller) slots[14] != null) {
				GameLogic.releaseHandle((Controller) slots[14], this);
				slots[14] = null;
			}
			CityLogic.clearChild((Actor) slots[1]);
			((Actor) slots[8]).pause();
			slots[18] = null;
			// The root's slots[10] must hold an actor whose slots[9] is set, or this cast chain
			// fails.
			Actor rootChild = (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[9];
			if ((Actor) slots[16] != null) {
				CityLogic.resetActor(rootChild);
				GameLogic.resetState(rootChild);
				GameLogic.setOwner(null, rootChild);
				GameLogic.updateChildren((Actor) slots[16]);
			}
			CityLogic.finishActor(this);
		}
			break;
		case 10: {
			CityLogic.setParent(null, (Actor) slots[26]);
			// Each child is released before its entry is dropped, so it can free its own resources
			// while still reachable.
			for (int i = 0; i < 24; i++) {
				if (((Actor[]) slots[16])[i] != null) {
					((Actor[]) slots[16])[i].release2();
					((Actor[]) slots[16])[i] = null;
				}
			}
			for (int i = 0; i < 7; i++) {
				((Segment[]) slots[23])[i] = null;
			}
			// four groups of three cells, each cell owning two sub-slots
			for (int group = 0; group < 4; group++) {
				// The indices are nested. For example, group 2, j 1 gives cell 7, whose sub-slots
				// are 14 and 15, and whose pair and side indices are 4 and 5. Across all groups,
				// slots[31] and slots[16] need 24 entries, slots[32] and slots[19] need 12,
				// slots[18], slots[28] and slots[17] need 8, and slots[27] needs 4.
				int groupBase = 3 * group;
				for (int j = 0; j < 3; j++) {
					int cell = groupBase + j;
					((Actor[]) slots[32])[cell] = null;
					((Actor[]) slots[19])[cell] = null;
					int cellBase = 2 * cell;
					for (int k = 0; k < 2; k++) {
						Actor[] subCells = (Actor[]) slots[31];
						int sub = cellBase + k;
						subCells[sub] = null;
						((Actor[]) slots[16])[sub] = null;
					}
				}
				int pairBase = 2 * group;
				for (int j = 0; j < 2; j++) {
					((Actor[]) slots[18])[pairBase + j] = null;
				}
				int sideBase = 2 * group;
				for (int j = 0; j < 2; j++) {
					Actor[] sides = (Actor[]) slots[28];
					int side = sideBase + j;
					sides[side] = null;
					((Actor[]) slots[17])[side] = null;
				}
				((Actor[]) slots[27])[group] = null;
			}
			slots[22] = null;
			slots[25] = null;
			slots[30] = null;
			slots[21] = null;
			slots[20] = null;
			slots[29] = null;
			slots[15] = null;
			GameLogic.updateChildren((Actor) slots[24]);
			slots[24] = null;
			GameLogic.disposeActor(this);
		}
			break;
		case 11: {
			if ((Actor) slots[23] != null) {
				GameLogic.resetState(true, (Actor) slots[23]);
				slots[23] = null;
			}
			if ((Actor) slots[25] != null) {
				GameLogic.resetState(true, (Actor) slots[25]);
				slots[25] = null;
			}
			if ((Actor) slots[24] != null) {
				GameLogic.resetState(true, (Actor) slots[24]);
				slots[24] = null;
			}
			slots[20] = null;
			for (int i = 0; i < ((Segment[]) slots[14]).length; i++) {
				((Segment[]) slots[14])[i] = null;
			}
			for (int i = 0; i < ((Segment[]) slots[13]).length; i++) {
				((Segment[]) slots[13])[i] = null;
			}
			slots[12] = null;
			slots[30] = null;
			slots[26] = null;
			slots[11] = null;
			slots[19] = null;
			slots[21] = null;
			slots[17] = null;
			slots[27] = null;
			CityLogic.recycleActor(this);
		}
			break;
		case 170: {
			if ((Actor) slots[2] != null) {
				CityLogic.setParent(null, (Actor) slots[2]);
			}
			slots[2] = null;
			slots[1] = null;
			if ((Actor) slots[0] != null) {
				GameLogic.updateChildren((Actor) slots[0]);
				slots[0] = null;
			}
		}
			break;
		case 50: {
			((Actor) slots[5]).release2();
		}
			break;
		case 124: {
			for (int m = 0; m < ((Sprite[]) slots[1]).length; m++) {
				((Sprite[]) slots[1])[m] = null;
			}
			if ((Actor) slots[2] != null) {
				GameLogic.updateChildren((Actor) slots[2]);
			}
			slots[2] = null;
			slots[3] = null;
			slots[0] = null;
		}
			break;
		case 47: {
			slots[2] = null;
			slots[0] = null;
			for (int float_index = 0; float_index < ((Palette[]) slots[1]).length; float_index++)
				((Palette[]) slots[1])[float_index] = null;
			if ((Actor) slots[5] != null) {
				int slotCount = CityLogic
						.countChildren((Actor) slots[5]);
				for (ListNode node = (ListNode) ((Actor) ((Actor) slots[5])
						.slots[7]).slots[0]; node != null; node = node.next) {
					// The index comes from CityLogic.randomInRange over the child count and the
					// node's mapped value. It must fall within slots[4], or the array access
					// throws.
					int randVal = CityLogic
							.randomInRange(
									slotCount,
									GameLogic.mapIndexToCode(GameLogic.getByteValue(node.value)));
					Actor actor = ((Actor[]) slots[4])[randVal];
					((Actor[]) slots[4])[randVal] = null;
					GameLogic.updateChildren(actor);
				}
			}
			if ((Actor) slots[3] != null) {
				GameLogic.updateChildren((Actor) slots[3]);
				slots[3] = null;
			}
			slots[5] = null;
		}
			break;
		case 151: {
			for (int m = 0; m < ((Segment[]) slots[1]).length; m++) {
				((Segment[]) slots[1])[m] = null;
			}
			if ((Actor) slots[2] != null) {
				GameLogic.updateChildren((Actor) slots[2]);
				slots[2] = null;
			}
			slots[0] = null;
		}
			break;
		case 88: {
			CityLogic.clearLinks(this);
			GameLogic.clearPanels(this);
			slots[8] = null;
			slots[16] = null;
			slots[15] = null;
			GameLogic.updateChildren((Actor) slots[13]);
			slots[13] = null;
			slots[19] = null;
			slots[20] = null;
			((Actor) slots[5]).release2();
		}
			break;
		case 67: {
			for (int i = 0; i < 10; i++) {
				if (((Actor[]) slots[7])[i] != null) {
					((Actor[]) slots[7])[i].release2();
					((Actor[]) slots[7])[i] = null;
					((Actor[]) slots[15])[i] = null;
				}
			}
			if ((Actor) slots[6] != null) {
				((Actor) slots[6]).release2();
				slots[6] = null;
				slots[6] = null;
			}
			slots[5] = null;
			for (int i = 0; i < ((Actor[]) slots[8]).length; i++)
				((Actor[]) slots[8])[i] = null;
			slots[9] = null;
			slots[11] = null;
			slots[12] = null;
			if ((Actor) slots[10] != null) {
				GameLogic.updateChildren((Actor) slots[10]);
				slots[10] = null;
			}
			slots[14] = null;
		}
			break;
		case 20: {
			GameLogic.closeMenu(this);
		}
			break;
		case 44: {
			CityLogic.recycleActor(this);
		}
			break;
		case 134: {
			slots[13] = null;
			slots[10] = null;
			GameLogic.releaseScene(this);
		}
			break;
		case 63: {
			if ((Actor) slots[12] != null) {
				CityLogic.setParent(null, (Actor) slots[12]);
				slots[12] = null;
			}
			slots[13] = null;
			if ((Actor) slots[10] != null) {
				GameLogic.updateChildren((Actor) slots[10]);
				slots[10] = null;
			}
			slots[14] = null;
			slots[8] = null;
			GameLogic.closeMenu(this);
		}
			break;
		case 5: {
			if ((Actor) slots[1] != null) {
				((Actor) slots[1]).release2();
				slots[1] = null;
			}
			slots[0] = null;
			slots[4] = null;
			slots[8] = null;
			slots[7] = null;
			slots[2] = null;
			slots[3] = null;
			if ((Actor) slots[6] != null) {
				GameLogic.updateChildren((Actor) slots[6]);
				slots[6] = null;
			}
			if ((Actor) slots[5] != null) {
				GameLogic.updateChildren((Actor) slots[5]);
				slots[5] = null;
			}
		}
			break;
		case 90: {
			GameLogic.releaseScene(this);
			break;
		}
		case 30: {
			GameLogic.releaseResources(this);
			CityLogic.setParent(null, this);
			slots[3] = null;
		}
			break;
		// These types hold nothing that needs releasing.
		case 39:
		case 139:
			break;
		case 95: {
			slots[10] = null;
			GameLogic.releaseScene(this);
		}
			break;
		case 21: {
			for (int i = 0; i < 3; i++) {
				Actor actor = ((Actor[]) slots[0])[i];
				if (actor != null) {
					actor.release2();
					((Actor[]) slots[0])[i] = null;
				}
				Actor linked = ((Actor[]) slots[2])[i];
				if (linked != null) {
					CityLogic.setParent(null, linked);
					((Actor[]) slots[2])[i] = null;
				}
			}
		}
			break;
		case 15: {
			for (int i = 0; i < ((Actor[]) slots[10]).length; i++) {
				((Actor[]) slots[10])[i] = null;
			}
			slots[9] = null;
			if ((Actor) slots[11] != null) {
				GameLogic.resetSlot((Actor) slots[11]);
				slots[11] = null;
			}
			GameLogic.releaseScene(this);
		}
			break;
		case 28:
		case 184: {
			slots[11] = null;
			CityLogic.recycleActor(this);
		}
			break;
		case 107: {
			if ((Actor[]) slots[10] != null) {
				// counters[7] is the number of used entries in slots[10]. It is reset to 0 so that
				// a later release clears nothing.
				for (int i = 0; i < counters[7]; i++) {
					((Actor[]) slots[10])[i] = null;
				}
			}
			slots[10] = null;
			counters[7] = 0;
			CityLogic.recycleActor(this);
		}
			break;
		case 18: {
			((Actor) slots[5]).release2();
			CityLogic.clearLinks(this);
			((Actor) slots[8]).release2();
			((Actor) slots[6]).release2();
			slots[12] = null;
			slots[11] = null;
			((Cell) slots[9]).parent = null;
			slots[7] = null;
			if ((Actor) slots[10] != null) {
				GameLogic.updateChildren((Actor) slots[10]);
				slots[10] = null;
			}
		}
			break;
		case 155: {
			Actor headActor = GameLogic.getHeadNode();
			// The player actor is released only when the head's slots[7] is not the current
			// player's actor.
			boolean isHead = (boolean) (headActor.slots[7] != null && (Actor) headActor.slots[7] == CityLogic
					.findPlayerActor(CityLogic.getCurrentPlayer()));
			if (!isHead) {
				CityLogic.findPlayerActor(this).release2();
			}
		}
			break;
		case 162: {
			Actor actor = (Actor) slots[0];
			CityLogic.setParent(null, actor);
			actor.slots[6] = null;
			slots[1] = null;
		}
			break;
		case 46: {
			slots[10] = null;
			slots[5] = null;
			slots[6] = null;
			slots[12] = null;
			if ((Actor) slots[11] != null) {
				GameLogic.resetSlot((Actor) slots[11]);
				slots[11] = null;
			}
			if ((Actor) slots[13] != null) {
				CityLogic.setParent(null, (Actor) slots[13]);
				slots[13] = null;
			}
			for (int i = 0; i < ((Segment[]) slots[7]).length; i++) {
				((Segment[]) slots[7])[i] = null;
			}
			if ((Actor) slots[8] != null) {
				GameLogic.updateChildren((Actor) slots[8]);
				slots[8] = null;
			}
		}
			break;
		case 13:
		case 119:
		case 161:
		case 166: {
			CityLogic.recycleActor(this);
		}
			break;
		case 157: {
			if ((Actor) slots[1] != null) {
				((Actor) slots[1]).release2();
				slots[1] = null;
			}
			slots[0] = null;
			GameLogic.updateChildren((Actor) slots[2]);
			slots[2] = null;
		}
			break;
		case 103: {
			((Actor) slots[13]).release2();
			CityLogic.setParent(null, (Actor) slots[13]);
			((Actor) slots[14]).pause();
			for (int i = 0; i < ((Segment[]) slots[10]).length; i++) {
				((Segment[]) slots[10])[i] = null;
			}
			GameLogic.updateChildren((Actor) slots[12]);
			slots[12] = null;
			slots[9] = null;
			CityLogic.finishActor(this);
		}
			break;
		case 145: {
			CityLogic.recycleActor(this);
		}
			break;
		case 89:
		case 132:
		case 150:
		case 159: {
			slots[8] = null;
			GameLogic.closeMenu(this);
		}
			break;
		case 27:
		case 75:
		case 108:
		case 133:
		case 137:
		case 143: {
			CityLogic.finishActor(this);
		}
			break;
		case 45: {
			// The buffer is zeroed in place rather than dropped, so it stays allocated with this
			// actor.
			for (int i = 0; i < ((short[]) slots[4]).length; i++) {
				((short[]) slots[4])[i] = 0;
			}
			if ((Actor) slots[1] != null) {
				GameLogic.updateChildren((Actor) slots[1]);
				slots[1] = null;
			}
		}
			break;
		case 73: {
			if ((Actor) slots[0] != null) {
				GameLogic.updateChildren((Actor) slots[0]);
			}
			slots[1] = null;
			slots[0] = null;
		}
			break;
		case 74: {
			CityLogic.releaseResources(this);
		}
			break;
		case 121: {
			slots[9] = null;
			slots[10] = null;
			GameLogic.releaseScene(this);
		}
			break;
		case 111: {
			((Actor) slots[0]).release2();
			((Actor) slots[1]).release2();
			slots[2] = null;
		}
			break;
		case 77: {
			slots[8] = null;
			slots[14] = null;
			// counters[7] is set to -1 here, unlike type 107, which resets it to 0.
			counters[7] = -1;
			for (int i = 0; i < 5; i++) {
				if (((Actor[]) slots[11])[i] != null) {
					((Actor[]) slots[11])[i].release2();
					((Actor[]) slots[11])[i] = null;
					((Actor[]) slots[17])[i] = null;
				}
			}
			for (int i = 0; i < ((Actor[]) slots[17]).length; i++) {
				((Actor[]) slots[17])[i] = null;
			}
			for (int i = 0; i < ((Actor[]) slots[16]).length; i++) {
				((Actor[]) slots[16])[i] = null;
			}
			CityLogic.recycleActor(this);
		}
			break;
		case 169: {
			CityLogic.setRef8(null, (Actor) slots[15]);
			slots[18] = null;
			slots[21] = null;
			slots[23] = null;
			slots[15] = null;
			slots[14] = null;
			slots[20] = null;
			GameLogic.updateChildren((Actor) slots[17]);
			slots[17] = null;
			GameLogic.disposeActor(this);
		}
			break;
		case 179: {
			CityLogic.unregisterUpdate(this);
			CityLogic.releaseResources(this);
		}
			break;
		case 23: {
			GameLogic.disposeActor(this);
		}
			break;
		case 101: {
			// Only the first counters[2] entries are visited. Entries past that count are left in
			// place.
			for (int i = 0; i < counters[2]; i++) {
				if (((Actor[]) slots[14])[i] != null) {
					((Actor[]) slots[14])[i].release2();
					((Actor[]) slots[14])[i] = null;
					((Actor[]) slots[19])[i] = null;
				}
			}
			slots[15] = null;
			slots[16] = null;
			slots[13] = null;
			slots[10] = null;
			GameLogic.releaseScene(this);
		}
			break;
		case 7: {
			// Both branches reset flagOne. A linked actor is removed from the cursor's Vector at
			// slots[4]. Otherwise only slots[3] is dropped.
			if (CityLogic.hasActiveLink(this)) {
				((Vector) CityLogic.cursor.slots[4]).removeElement(this);
				flagOne = 0;
			} else {
				slots[3] = null;
				flagOne = 0;
			}
			// This returns instead of breaking, which has the same effect because nothing follows
			// the switch.
			return;
		}
		case 181: {
			Group group = (Group) slots[1];
			// The head and child are cleared only when this is the group's last member. Otherwise
			// the group is left for the remaining members. The same steps repeat for the group in
			// slots[2].
			if (group.count != 1) {
				CityLogic.clearGroup(group);
			} else {
				group.pending = null;
				if (group.actor != null) {
					GameLogic.updateChildren(group.actor);
					group.actor = null;
				}
				CityLogic.clearGroup(group);
			}
			group = (Group) slots[2];
			if (group.count != 1) {
				CityLogic.clearGroup(group);
			} else {
				group.pending = null;
				if (group.actor != null) {
					GameLogic.updateChildren(group.actor);
					group.actor = null;
				}
				CityLogic.clearGroup(group);
			}
		}
			break;
		case 81: {
			slots[3] = null;
			slots[0] = null;
			slots[1] = null;
			slots[2] = null;
			slots[4] = null;
			if ((Actor) slots[5] != null) {
				GameLogic.updateChildren((Actor) slots[5]);
				slots[5] = null;
			}
		}
			break;
		case 97: {
			CityLogic.setParent(null, (Actor) slots[29]);
			slots[29] = null;
			CityLogic.setRef8(null, (Actor) slots[10]);
			slots[10] = null;
			CityLogic.setRef8(null, (Actor) slots[11]);
			slots[11] = null;
			slots[33] = null;
			slots[35] = null;
			slots[28] = null;
			slots[18] = null;
			slots[34] = null;
			slots[37] = null;
			slots[27] = null;
			slots[14] = null;
			for (int i = 0; i < 4; i++) {
				if (((Actor[]) slots[12])[i] != null) {
					((Actor[]) slots[12])[i].release2();
					((Actor[]) slots[12])[i] = null;
				}
			}
			for (int i = 0; i < ((Actor[]) slots[38]).length; i++) {
				((Actor[]) slots[38])[i] = null;
			}
			for (int i = 0; i < ((Actor[]) slots[17]).length; i++) {
				((Actor[]) slots[17])[i] = null;
			}
			for (int i = 0; i < ((Actor[]) slots[16]).length; i++) {
				((Actor[]) slots[16])[i] = null;
			}
			for (int i = 0; i < ((Actor[]) slots[30]).length; i++) {
				((Actor[]) slots[30])[i] = null;
			}
			slots[19] = null;
			slots[20] = null;
			if ((Actor) slots[31] != null) {
				GameLogic.resetSlot((Actor) slots[31]);
				slots[31] = null;
			}
			slots[39] = null;
			slots[32] = null;
			if ((Actor) slots[13] != null) {
				CityLogic.setPositionRef((Sprite) null, (Actor) slots[13]);
				slots[13] = null;
			}
			slots[15] = null;
			slots[36] = null;
			GameLogic.updateChildren((Actor) slots[23]);
			slots[23] = null;
			GameLogic.updateChildren((Actor) slots[22]);
			slots[22] = null;
			GameLogic.releaseScene(this);
		}
			break;
		default: {
			// Unlisted types are unlinked, and their slots[3] is dropped.
			CityLogic.setParent(null, this);
			slots[3] = null;
		}
		}
	}

	// When a player finishes or stops, finds the actor that owns it and resets its sound state.
	public void playerUpdate(Player player, String event, Object eventData) {
		Actor[] musicActors = (Actor[]) slots[0];
		// The comparison is by reference, so it matches only when the event is the PlayerListener
		// constant itself, not an equal copy of the string.
		if (event == PlayerListener.END_OF_MEDIA || event == PlayerListener.STOPPED) {
			// Group 0 checks one city path, and group 1 checks four entries of slots[0], which
			// must therefore hold at least 4 entries.
			int[] groupSizes = new int[] { 1, 4 };
			int groupCount = groupSizes.length;
			// Every acquireLock is paired with a decrementCounter. The matching path takes the
			// lock twice and decrements twice before returning, and the other paths take it once
			// and decrement once.
			GameLogic.acquireLock();
			// Only a player that has been stopped back to PREFETCHED is handled. In any other
			// state, the lock is simply released.
			if (player.getState() == Player.PREFETCHED) {
				for (int group = 0; group < groupCount; group++) {
					for (int index = 0; index < groupSizes[group]; index++) {
						Actor actor = group == 0 ? GameLogic
								.channelOf(
										((Path[]) CityLogic.getRootActor().slots[1])[index])
								.actor
								: musicActors[index];
						// An actor owns the player when its slots[2] is that same Player instance.
						if (actor != null
								&& (Player) actor.slots[2] == player) {
							GameLogic.acquireLock();
							CityLogic.stopPlayer(actor);
							CityLogic.loadSound(actor);
							CityLogic.decrementCounter();
							if (group == 0) {
								Path path = ((Path[]) CityLogic.getRootActor().slots[1])[index];
								short score = CityLogic
										.readScore(((Path[]) CityLogic.getRootActor().slots[1])[index]);
								// For a path owner, the score read from the path is stored in
								// flags[1] before the loop setting is refreshed.
								path.actor.flags[1] = score;
								Path loopPath = ((Path[]) CityLogic.getRootActor().slots[1])[index];
								GameLogic.setLooping(
										GameLogic.isPathActive(((Path[]) CityLogic
												.getRootActor().slots[1])[index]),
										loopPath.actor);
							}
							if (GameLogic.isPathActive(((Path[]) CityLogic
									.getRootActor().slots[1])[index])) {
								GameLogic.startSound(((Path[]) CityLogic
										.getRootActor().slots[1])[index].actor);
							}
							CityLogic.decrementCounter();
							// Only the first matching actor is handled.
							return;
						}
					}
				}
			}

			CityLogic.decrementCounter();
		}
	}
}
