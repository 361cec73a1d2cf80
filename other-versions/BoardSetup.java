/*
 * The code lays out and updates board, camera, list and stream state kept in generic Actor
 * objects, whose slots, counters and flags arrays hold typed references and integers at fixed
 * positions. Most methods read a slot, cast it to Actor, Node, DataBlock or an array, and pass it
 * to GameLogic helpers, so callers must fill those positions with matching types first. readByte
 * and setIndex share one stream convention: counters[0] picks the open resource, counters[2]
 * counts bytes used from it, closeStream and openResource are paired when switching, and kind 153
 * reads from memory through counters[1] instead. attachChild and createNode pass makeSlot numeric
 * codes that fillCodes also maps.
 */
import java.io.IOException;
import java.io.InputStream;

public final class BoardSetup {

	public static void setUpBoard(Actor b) {
		GameLogic.refreshTargets(b);
		// model is slot 4 of the board; its items 7 and 8 take their colors from counters[10] and
		// counters[7].
		Actor model = (Actor) b.slots[4];
		Actor s = (Actor) getItem(7, model);
		Actor s2 = (Actor) getItem(8, model);
		GameLogic.setColor((byte) b.counters[10], s);
		GameLogic.setColor((byte) b.counters[7], s2);
		layoutRows((Actor) b.slots[8], b.counters[6]);
		// counters[8] chooses which item of model is laid out into sim.
		DataBlock data = (DataBlock) getItem(b.counters[8], model);
		Actor sim = (Actor) getItem(4, model);
		// When counters[9] is 5, the first child in sim's slot-4 array gets mode 1 before
		// layoutNode runs, so the layout sees that mode.
		if (b.counters[9] == 5) {
			GameLogic.setMode((byte) 1, ((Actor[]) sim.slots[4])[0]);
		}
		GameLogic.layoutNode(sim, data, false);
		Actor cam = (Actor) b.slots[10];
		updateSlot(exceedsLimit(sim), cam);
		GameLogic.setFlag(false, (Actor) b.slots[11]);
	}

	public static void initState2(Actor s) {
		GameLogic.resetLevel(s);
		s.flags[4] = -1;
		s.slots[7] = new short[26];
		s.counters[1] = 0;
		s.flags[9] = 1;
		s.flags[10] = 0;
		s.slots[8] = new short[2];
		Actor a = new Actor(91);
		s.slots[6] = a;
		// s is registered as pending.slots[0] and as its own slots[4] before setStateAndRefresh
		// receives the first four frame values.
		GameLogic.pending.slots[0] = s;
		s.slots[4] = s;
		short[] r = GameLogic.frame.values;
		setStateAndRefresh(r[0], r[1], r[2], r[3], s);
		setShortAt(22, 6, s);
		setShortAt(23, 6, s);
		setShortAt(20, 5, s);
		setShortAt(24, 5, s);
		setShortAt(25, 6, s);
	}

	// Writes the codes that belong to the given code into family and returns how many were written.
	public static int fillCodes(int kind, int[] family, short color, Actor cc) {
		// family needs room for six entries, since the largest group writes family[0] to
		// family[5]. The return value counts the entries written; an unlisted kind returns 0 and
		// leaves family as it was.
		int n = 0;
		switch (kind) {
		case -2139520860:
		case -2139357019:
			n = 1;
			family[0] = -2139684701;
			break;
		case 65538:
			n = 1;
			family[0] = 98307;
			break;
		case 196614:
		case 229383:
			n = 1;
			family[0] = 163845;
			break;
		case 262152:
		case 294921:
		case 327690:
			n = 1;
			family[0] = 229383;
			break;
		case 425997:
			n = 1;
			family[0] = 393228;
			break;
		case 557073:
		case 589842:
		case 622611:
			n = 1;
			family[0] = 425997;
			break;
		case 2457675:
		case 2490444:
		case 2523213:
			family[0] = 2555982;
			family[1] = 2588751;
			family[2] = 2621520;
			n = 4;
			family[3] = 2654289;
			break;
		// cc is read only in this case, so the result depends on the caller's counters[0].
		case 2785365:
			n = 1;
			family[0] = cc.counters[0];
			break;
		case 4358277:
		case 4456584:
			family[0] = 7209180;
			family[1] = -2139684701;
			family[2] = -2139357019;
			n = 4;
			family[3] = 65538;
			break;
		case 4391046:
		case 4522122:
		case 4554891:
		case 4587660:
		case 4620429:
		case 4653198:
		case 4784274:
		case 4817043:
		case 5177502:
		case 5308578:
			family[0] = 7209180;
			family[1] = -2139684701;
			family[2] = -2139357019;
			n = 4;
			family[3] = 65538;
			break;
		// Example: kind 4423815 writes two codes and returns 2.
		case 4423815:
			family[0] = 7209180;
			n = 2;
			family[1] = 65538;
			break;
		case 4489353:
			family[0] = 7209180;
			family[1] = -2139684701;
			family[2] = -2139357019;
			family[3] = 65538;
			n = 5;
			family[4] = 2129985;
			break;
		case 4685967:
		case 4718736:
		case 5144733:
			family[0] = 7209180;
			family[1] = -2139684701;
			family[2] = -2139520860;
			family[3] = 4980888;
			family[4] = 1802295;
			n = 6;
			family[5] = 2129985;
			break;
		case 4849812:
		case 4882581:
		case 4915350:
		case 4948119:
		case 5079195:
		case 5111964:
			family[0] = 7209180;
			family[1] = -2139520860;
			family[2] = 4980888;
			n = 4;
			family[3] = 1802295;
			break;
		case 4980888:
			family[0] = 98307;
			n = 2;
			family[1] = 2129985;
			break;
		case 5046426:
			family[0] = 7209180;
			family[1] = -2139357019;
			n = 3;
			family[2] = 4980888;
			break;
		case 5210271:
		case 5243040:
		case 5275809:
			n = 1;
			family[0] = 7209180;
			break;
		case 7209180:
			n = 1;
			family[0] = 360459;
			break;
		default:
			break;
		}
		return n;
	}

	public static void drawBoardCell(boolean flag1, boolean flag2, boolean flag3, Actor cc) {
		Node focus = GameLogic.getFocusedNode();
		Actor2 cam = (Actor2) ((Actor) cc.slots[10]).slots[9];
		int tx = GameLogic.getHeight(focus);
		int ty = GameLogic.getWidth(focus);
		int range = GameLogic.resolveCost(focus);
		int adjX = tx;
		int adjY = ty;
		GameLogic.resetScale(cam);
		// With flag2 set, the corner checks are skipped and only centerCamera runs.
		if (!flag2) {
			// The four corners lie range apart from (sx, sy); for tx 10 and range 3, sx is 8 and
			// the far corner column is 11.
			int sx = adjX - (range - 1);
			int sy = adjY - (range - 1);
			Actor m = (Actor) GameLogic.getCurrentCity().slots[4];
			int result = countSteps(sx, sy, (byte) 0, m);
			int result2 = countSteps(sx + range, sy, (byte) 1, m);
			int result3 = countSteps(sx + range, sy + range, (byte) 2, m);
			int result4 = countSteps(sx, sy + range, (byte) 3, m);
			// A step count below 8 marks a corner. A direction is chosen only when opposite
			// corners disagree, 0 or 2 for top against bottom and 1 or 3 for right against left,
			// so both calls can run.
			boolean top = result < 8;
			boolean right = result2 < 8;
			boolean bot = result3 < 8;
			boolean left = result4 < 8;
			if (top != bot) {
				GameLogic.setDirection((byte) (top ? 0 : 2), cam);
			}
			if (right != left) {
				int d = 3;
				if (right)
					d = 1;
				GameLogic.setDirection((byte) d, cam);
			}
		}
		GameLogic.centerCamera(adjX, adjY, range, flag1, flag2, flag3, cam);
	}

	private static short getLanguageId(DataBlock lang) {
		short langId = 1;
		// A name shorter than two bytes keeps the default id 1.
		if (lengthOf(lang.bytes) < 2)
			return langId;
		GameLogic.toLowerAscii(lang);
		// Space, underscore and hyphen are removed, only the first occurrence of each, and lang is
		// changed in place.
		byte[] seps = { 0x20, 0x5F, 0x2D };
		for (int si = 0; si < seps.length; si++) {
			int sep = GameLogic.indexOfByte(seps[si], 0, lang);
			if (sep != -1)
				GameLogic.removeChar(sep, 1, lang);
		}
		// Example: "en_GB" becomes "engb" and gives 0x1006; "fr-CA" becomes "frca", matches no
		// full name, is cut to "fr" and gives 9.
		if (GameLogic.bytesEqual(toBuffer("menu"), lang))
			langId = 2;
		else if (GameLogic.bytesEqual(toBuffer("engb"), lang))
			langId = 0x1006;
		else if (GameLogic.bytesEqual(toBuffer("enus"), lang))
			langId = 0x2006;
		else {
			// Only the first two letters are compared here; an unlisted prefix keeps id 1.
			copyInto(GameLogic.substring(0, 2, lang), lang);
			if (GameLogic.bytesEqual(toBuffer("de"), lang))
				langId = 5;
			else if (GameLogic.bytesEqual(toBuffer("en"), lang))
				langId = 6;
			else if (GameLogic.bytesEqual(toBuffer("es"), lang))
				langId = 7;
			else if (GameLogic.bytesEqual(toBuffer("fr"), lang))
				langId = 9;
			else if (GameLogic.bytesEqual(toBuffer("it"), lang))
				langId = 11;
		}
		return langId;
	}

	public static void writeBytesAt(DataBlock data, byte marker, int value) {
		// start is the first index of marker in data.
		int start = GameLogic.indexOfByte(marker, 0, data);
		DataBlock bytesToWrite = new DataBlock(value, 1);
		int len = lengthOf(bytesToWrite.bytes);
		if (len < 1) {
			for (int i = 0; i < len; i++)
				data.bytes[start + i] = bytesToWrite.bytes[i];
			GameLogic.removeChar(start + len, 1 - len, data);
		} else {
			// The marker byte is replaced by the first encoded byte, and the other len - 1 bytes
			// are inserted after it, so data grows by len - 1.
			for (int i = 0; i < 1; i++)
				data.bytes[start + i] = bytesToWrite.bytes[i];
			for (int i = 1; i < len; i++)
				GameLogic.insertByte(start + i, bytesToWrite.bytes[i], data);
		}
	}

	public static void adjustPosition(int dx, int dy, Actor item) {
		// Other kinds simply move by dx and dy from their current position values.
		if (item.kind != 104) {
			GameLogic.setPos((short) (getValueAt(item) + dx), item);
			GameLogic.moveBy((short) (getRangeValue(item) + dy), item);
		} else {
			if (exceedsLimit((Actor) item.slots[6])) {
				short pos = getFlag((Actor) item.slots[6]);
				// Kind 104 scrolls its bar only while pos is below the span between the first
				// node's phase and slot 5's own phase; otherwise the item is refreshed.
				if (pos < GameLogic.getPhase(getNodeAt(0, (Actor) item.slots[5])) - GameLogic.getPhase((Actor) item.slots[5])) {
					Actor bar = (Actor) item.slots[6];
					short offset = (short) (pos - dy);
					short offX = 0;
					short offY = 0;
					// flags[7] of the bar chooses the axis: nonzero shifts vertically, zero
					// horizontally.
					if (bar.flags[7] != 0)
						offY = offset;
					else
						offX = offset;
					GameLogic.setRect(offX, offY, (Actor) bar.slots[7]);
				} else
					GameLogic.refreshNode(item);
			}
		}
	}

	private static void insertChildAt(Actor parent, Actor child, int pos) {
		GameLogic.setFlag(true, child);
		// counters[1] is the child count; the post-increment leaves cnt as the old count, which
		// becomes the new last index, so the array needs room for cnt + 1 entries.
		int cnt = parent.counters[1]++;
		short w = GameLogic.getPhase(child);
		// Each later child moves up one place and is redrawn at i * w, using the new child's phase
		// as row height. Example: count 3, pos 1, w 20 moves the children to y 40 and 60 and
		// places the new child at 20.
		for (int i = cnt; i > pos; i--) {
			((Actor[]) parent.slots[4])[i] = ((Actor[]) parent.slots[4])[i - 1];
			GameLogic.setSize((short) 0, (short) (i * w), ((Actor[]) parent.slots[4])[i]);
		}
		((Actor[]) parent.slots[4])[pos] = child;
		GameLogic.setSize((short) 0, (short) (pos * w), child);
		refreshValidity(parent);
		layoutScrollbars(parent);
	}

	public static void refreshValidity(Actor e) {
		if ((Actor) e.slots[5] == null)
			return;
		boolean b = false;
		// With no children b stays false; otherwise it is true when any of the four offset parts
		// is nonzero.
		if (e.counters[1] > 0) {
			short[] vals = new short[2];
			GameLogic.computeOffset(vals, GameLogic.pickBestSlot(e), false, (Actor) e.slots[7]);
			boolean s1x = vals[0] == 0;
			boolean s1y = vals[1] == 0;
			GameLogic.computeOffset(vals, findVisible(e), true, (Actor) e.slots[7]);
			boolean s2x = vals[0] == 0;
			boolean s2y = vals[1] == 0;
			b = !(s1x && s1y && s2x && s2y);
		}
		GameLogic.setFlag(b, (Actor) e.slots[5]);
		GameLogic.setFlag(b, (Actor) e.slots[6]);
	}

	public static void loadPair(DataBlock l, DataBlock r, Actor o) {
		releaseChild(o);
		DataBlock ll;
		// Null input is replaced by a fresh block, so slots 16 and 15 always receive data.
		if (l != null)
			ll = new DataBlock(l, 1);
		else
			ll = new DataBlock(1);
		loadData(ll, (Actor) o.slots[16]);
		GameLogic.alignCenter((Actor) o.slots[16]);
		int index = findIndex(ll, (Cache) ((Actor) o.slots[16]).slots[3]);
		setPosition((short) index, GameLogic.getPhase((Actor) o.slots[16]), (Actor) o.slots[16]);
		o.slots[17] = new Actor(true);
		Actor next = ((Actor) o.slots[16]).getNext();
		Actor sel = (Actor) o.slots[16];
		// slot 17 is a new Actor on each call; its target is next only when next's extent exceeds
		// the selection's.
		GameLogic.setTarget((getExtentTwo(sel) <= getExtentTwo(next)) ? null : next, (Actor) o.slots[17]);
		DataBlock rr;
		if (r != null)
			rr = new DataBlock(r, 1);
		else
			rr = new DataBlock(1);
		loadData(rr, (Actor) o.slots[15]);
	}

	public static void startTask(int id, Task task) {
		Actor scene = task.scene;
		Actor t = (Actor) scene.slots[9];
		// t keeps its counters[0] value while its slot 0 switches to scene entry id, which must be
		// a valid index of scene.slots[10].
		int cur = t.counters[0];
		t.slots[0] = ((Actor[]) scene.slots[10])[id];
		t.counters[0] = cur;
		t.flags[0] = 0;
		t.mode = 0;
		resetCounter((Actor) scene.slots[11]);
		// The retry actor is reset with 300 in counters[1], zero in counters[0] and the scene in
		// slot 0.
		task.retry.counters[1] = 300;
		task.retry.slots[0] = task.scene;
		task.retry.counters[0] = 0;
		resetCounter(task.retry);
		task.priority = id;
		task.group = 1;
		task.reset();
	}

	public static void scanAround(Unit center, Actor cc) {
		short cx = center.x;
		short cy = center.y;
		int radius = getTypeLevel(center);
		// The square runs from the center toward lower coordinates only and includes the center
		// cell. Example radius 2 visits (cx,cy), (cx,cy-1), (cx-1,cy) and (cx-1,cy-1).
		for (int x = 0; x < radius; x++) {
			for (int y = 0; y < radius; y++) {
				int ux = cx - x;
				int uy = cy - y;
				Unit e = findEntry(ux, uy, cc);
				if (e != null) {
					if (isTypeOne(e))
						setPairAndApply(ux, uy, getTypeLevel(e), cc);
					else {
						// Entries that are not of type one are removed from the slot 8 list, and
						// also from slot 2 when they are of type two.
						if (isTypeTwo(e))
							GameLogic.removeEntry(e, (Actor) cc.slots[2]);
						removeEntryFromList(e, (Actor) cc.slots[8]);
					}
				}
			}
		}
		// The center always joins the slot 8 list, and joins slot 7 only when both tests pass.
		GameLogic.insertSorted(center, (Actor) cc.slots[8]);
		if (isTypeTwo(center) && testEventSecond(center)) {
			GameLogic.insertSorted(center, (Actor) cc.slots[7]);
		}
		((Actor) cc.slots[4]).pending = 1;
	}

	public static void loadData(DataBlock d, Actor sel) {
		// Kind 150 passes the data on to the first node of its slot 0, recursively.
		if (sel.kind == 150) {
			loadData(d, getNodeAt(0, (Actor) sel.slots[0]));
		} else {
			sel.slots[2] = d;
			// counters[0] holds the byte length of the new data.
			sel.counters[0] = lengthOf(((DataBlock) sel.slots[2]).bytes);
			GameLogic.wrapText(sel);
			sel.flags[6] = (0 >= sel.flags[7] && sel.flags[7] > 0) ? (short) (sel.flags[7] - 1) : 0;
			GameLogic.unionBounds(sel);
		}
	}

	public static void moveSelection(boolean flag, Actor e) {
		int tx = GameLogic.getHeight((Node) e.slots[12]) - 33;
		int ty = GameLogic.getWidth((Node) e.slots[12]) - 19;
		int dx = -2;
		int dy = -17;
		Node n = (Node) e.slots[12];
		// The default offset is (-2, -17); an active node whose classified flags have bit 0 clear
		// uses (0, -15).
		if (GameLogic.isActive(n) && (classifyChar(n.flags) & 0x00000001) == 0) {
			dx = 0;
			dy = -15;
		}
		Actor2 cam = (Actor2) e.slots[10];
		GameLogic.centerCamera(tx, ty, 1, flag, true, false, cam);
		// Screen x is 4tx - 2ty - low + dx and y is tx + 4ty - high + dy. Example: tx = ty = 1,
		// zero camera values and default offsets give (0, -12).
		GameLogic.setSize((short) ((tx << 2) - (ty << 1) - GameLogic.getLow(cam) + dx),
						(short) ((tx << 0) + (ty << 2) - GameLogic.getHigh(cam) + dy),
						(Actor) e.slots[8]);
		GameLogic.unionBounds(e);
	}

	public static byte readByte(Actor a) {
		switch (a.kind) {
		case 121:
			// Kind 121 reads through the actor in slot 1.
			return readByte((Actor) a.slots[1]);
		case 153:
			return ((byte[]) a.slots[0])[a.counters[1]++];
		default:
			// Once counters[2] reaches the limit in counters[4], the next resource, counters[0] +
			// 1, is opened.
			if (a.counters[2] >= a.counters[4]) {
				GameLogic.closeStream(a);
				a.counters[0]++;
				openResource(a.counters[0], a);
			}
			byte[] buf = (byte[]) a.slots[0];
			try {
				// The loop repeats until one byte arrives in buf[0]; a negative read ends it with
				// IOException.
				for (;;) {
					int read = ((InputStream) a.slots[2]).read(buf, 0, 1);
					if (read >= 1)
						break;
					if (read < 0)
						throw new IOException();
				}
			} catch (Exception x) {
			}
			a.counters[2]++;
			return buf[0];
		}
	}

	public static void attachChild(Actor parent, Actor e) {
		// Kind 66 records the parent in slots[2], attaches its slot 0 child recursively and builds
		// a node for slot 1.
		if (e.kind == 66) {
			e.slots[2] = parent;
			attachChild(parent, (Actor) e.slots[0]);
			createNode(getCountOrFlag(parent), (Actor) e.slots[1]);
		} else {
			e.slots[5] = parent;
			// Each of these codes is one that fillCodes maps to 425997; the parent's value 0, 2 or
			// other chooses it.
			switch (getCountOrFlag(parent)) {
			case 0:
				e.slots[3] = makeSlot(557073);
				break;
			case 2:
				e.slots[3] = makeSlot(622611);
				break;
			default:
				e.slots[3] = makeSlot(589842);
				break;
			}
			// setIndex runs once for each linked unit in the parent's slot 7 list, so the last
			// unit sets the final position.
			for (Link l = (Link) ((Actor) ((Actor) e.slots[5]).slots[7]).slots[0]; l != null; l = l.next)
				setIndex(getHeight(l.unit), e);
		}
	}

	public static boolean moveToNearestFree(Node n) {
		int[] limits = new int[4];
		// Each limit starts at 1, giving a 3 by 3 window; the side opposite the last direction is
		// removed.
		for (int i = 0; i < 4; i++) {
			limits[i] = 1;
		}
		if (n.direction != 5) {
			int opp = 5;
			// Opposites pair 0 with 1 and 2 with 3; 5 means no direction and is set again below.
			switch (n.direction) {
			case 0:
				opp = 1;
				break;
			case 1:
				opp = 0;
				break;
			case 2:
				opp = 3;
				break;
			case 3:
				opp = 2;
				break;
			}
			limits[opp] = 0;
		}
		n.direction = 5;
		Actor model = GameLogic.getRootChild(GameLogic.getCurrentCity());
		// minDist starts at 2, so only blocked cells at Manhattan distance 0 or 1 qualify, and the
		// strict test keeps the first found in scan order.
		int minDist = 2;
		Unit found = null;
		for (int y = -limits[2]; y <= limits[3]; y++) {
			for (int x = -limits[0]; x <= limits[1]; x++) {
				if (!isBlocked(n.x + y, n.y + x, model))
					continue;
				int dist = y;
				if (dist < 0)
					dist = -dist;
				int t = x;
				if (t < 0)
					t = -t;
				dist += t;
				if (dist < minDist) {
					minDist = dist;
					found = findEntry(n.x + y, n.y + x, model);
				}
			}
		}
		if (found != null) {
			// n is moved back by half the unit's level; for level 3 that is one cell.
			n.x = (short) (found.x - getTypeLevel(found) / 2);
			n.y = (short) (found.y - getTypeLevel(found) / 2);
			resolveTarget(n);
		}
		return found != null;
	}

	public static void readIndices(Actor a, DataBlock d) {
		// flags equal to 1 selects a byte read sized by getTime; otherwise a count of 32-bit
		// indices follows.
		if (d.flags == 1) {
			short time = GameLogic.getTime(a);
			d.bytes = null;
			d.bytes = GameLogic.readBytes(time, a);
		} else {
			d.offset = GameLogic.readInt(a);
			int count = d.offset;
			byte[] buffer = new byte[count * 4];
			readBytes(buffer, 0, count * 4, (Actor) a.slots[1]);
			int[] idx = new int[count];
			// Each index is four bytes, high byte first; the shift by 24 drops the sign bits of
			// the first byte. Example: 00 00 01 02 gives 258.
			for (int p = 0, i = 0; p < count << 2;) {
				int v = (buffer[p++] << 24);
				v |= (buffer[p++] & 0xFF) << 16;
				v |= (buffer[p++] & 0xFF) << 8;
				v |= buffer[p++] & 0xFF;
				idx[i++] = v;
			}
			d.indices = idx;
		}
	}

	public static void stepAll(Actor o) {
		// When slot 7 is set, slots 6 and 5 take items 1 and 2 of slot 4 before reachability is
		// marked.
		if ((Actor) o.slots[7] != null) {
			Actor m = (Actor) getItem(1, (Actor) o.slots[4]);
			((Actor) o.slots[6]).slots[0] = m;
			m = (Actor) getItem(2, (Actor) o.slots[4]);
			((Actor) o.slots[5]).slots[0] = m;
			markReachable((Actor) o.slots[1], (Actor) o.slots[7]);
		}
		// Only the first counters[0] actors in slot 2 are stepped.
		for (int i = 0; i < o.counters[0]; i++)
			((Actor[]) o.slots[2])[i].step();
	}

	public static void advanceOffset(Actor task) {
		int i = getCountOrFlag((Actor) task.slots[2]);
		((Actor[]) task.slots[3])[i] = null;
		((Actor[]) task.slots[3])[i] = new Actor((Actor) task.slots[2], 36);
		Actor sys = (Actor) ((Actor) getRootSprite().slots[10]).slots[16];
		// sys.counters[2] grows by the current city target's counters[0] on each call.
		sys.counters[2] += ((Actor) getTargetSlot(GameLogic.getCurrentCity()).slots[2]).counters[0];
	}

	private static boolean isPlaceable(Actor a) {
		// pending 6 stops playback of counter 14 and rejects the placement.
		if ((byte) a.pending == 6) {
			stopPlayback(((Counter[])
					((Actor) getRootSprite().slots[10]).slots[10])[14]);
			return false;
		}
		// While counter 14's flag is clear, a direction that can move but is out of limit rejects;
		// with the flag set, the check is skipped.
		if (!((Counter[])
				((Actor) getRootSprite().slots[10]).slots[10])[14].flag)
			for (int i = 0; i < 12; i++)
				if (GameLogic.canMove((byte) i, a)
						&& !GameLogic.isWithinLimit((byte) i, a))
					return false;
		return true;
	}

	public static void setIndex(int pos, Actor model) {
		if (model.kind != 153) {
			int rows = GameLogic.countSlots(model);
			int cols = model.counters[3];
			int r, c;
			// A pos past the last slot is clamped: rows 10, cols 4, pos 12 gives r 2 and c 2.
			if (pos >= rows) {
				r = (rows - 1) / cols;
				c = rows - r * cols;
			} else {
				r = pos / cols;
				c = pos % cols;
			}
			// Within the same row at or past counters[2], only the remaining distance is skipped;
			// otherwise resource r is reopened and c bytes are skipped from its start.
			if (r == model.counters[0] && c >= model.counters[2])
				c -= model.counters[2];
			else {
				model.counters[0] = r;
				GameLogic.closeStream(model);
				openResource(model.counters[0], model);
			}
			int skipped = 0;
			int s = -1;
			try {
				// skip may return fewer bytes than asked, so it repeats until c bytes are skipped
				// or a call returns 0.
				while (skipped < c && s != 0)
					skipped += (s = (int) ((InputStream) model.slots[2]).skip(c - skipped));
			} catch (Exception x) {
				x.printStackTrace();
			}
			model.counters[2] += skipped;
			return;
		}
		model.counters[1] = pos;
	}

	public static void createNode(int po, Actor p) {
		if (p.kind == 161) {
			Actor n;
			switch (po) {
			case 0:
				n = makeSlot(2457675);
				break;
			case 2:
				n = makeSlot(2523213);
				break;
			default:
				n = makeSlot(2490444);
				break;
			}
			p.slots[5] = n;
		} else {
			// A po outside 0 to 2 leaves c at 222.
			int c = 222;
			switch (po) {
			case 0:
				c = 2687058;
				break;
			case 1:
				c = 2719827;
				break;
			case 2:
				c = 2752596;
				break;
			}
			Actor sys = (Actor) ((Actor) getRootSprite().slots[10]).slots[4];
			if (c != sys.counters[0])
				sys.counters[0] = c;
			// Code 2785365 is the one fillCodes resolves through the caller's counters[0].
			p.slots[2] = makeSlot(2785365);
		}
	}

	public static void hasSlot(int line, Actor a) {
		short sep = (short) (((line + 1) * 70) / 10);
		setPosition((short) (((line + 1) * 70) / 10 - 2), GameLogic.getPhase((Actor) a.slots[5]), (Actor) a.slots[5]);
		GameLogic.setSize((short) (sep - 1), GameLogic.getTop((Actor) a.slots[6]), (Actor) a.slots[6]);
		setPosition(sep, (short) 3, (Actor) a.slots[12]);
	}
}
