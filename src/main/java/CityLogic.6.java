import javax.microedition.lcdui.Image;

/**
 * Static gameplay logic for the city game engine.
 *
 * This class provides flag, field, position, and sprite accessors for game
 * objects and a renderState() dispatcher that draws each actor type to a
 * sprite.
 */
public final class CityLogic {
	public static boolean enabled = true;

	public static Actor currentCity;
	public static simcitymetropolis game;
	public static Object lock;

	public static int[] tileIds;

	/** Indexed by 1 on the main thread and 0 on any other thread. */
	public static int[] tileFlags;

	public static short[] shortBuffer;

	public static MainCanvas renderer;

	public static byte[] byteBuffer;
	public static boolean flagged;
	public static simcitymetropolis mainGame;
	public static Sprite config;
	public static Image backImage;
	public static Actor cursor;
	public static int counter;

	public static int sumOverLayers(final byte base, final Actor actor) {
		int total = 0;
		for (int i = 0; i < 3; i++) {
			total += GameLogic.getDamage(base, i, actor);
		}
		return total;
	}

	public static boolean isStopped(final Actor a) {
		// Only the low 8 bits are compared, so a flagOne of 256 also counts as stopped.
		return (byte) a.flagOne == 1 || (byte) a.flagOne == 0;
	}

	public static void copyCString(int dstOff, int srcOff, final Segment seg) {
		// This copies the zero-terminated run starting srcOff units ahead down to dstOff,
		// terminator included. Copying forward is correct when the source lies ahead of the
		// destination. Without a 0 the index runs off the array and throws
		// ArrayIndexOutOfBoundsException.
		do {
			seg.shorts[dstOff] = seg.shorts[dstOff + srcOff];
		} while (seg.shorts[dstOff++] != 0);
	}

	public static void decrementCounter() {
		CityLogic.tileFlags[Thread.currentThread() == CityLogic.mainGame.gameThread ? 1 : 0]--;
	}

	public static int readFromSlot3(final byte a, final Actor b) {
		return GameLogic.getPercent(a, (Actor) b.slots[3]);
	}

	public static int drainAll(final Actor a, final Actor b) {
		int n = 0;
		// Returns 0 when a is not ready on entry. Otherwise it pops until the check fails.
		while (isBelowLimit(a)) {
			GameLogic.nextEntry(a);
			n++;
		}
		return n;
	}

	public static void setFlags(final boolean v, final boolean condtag, final Actor a) {
		CityLogic.updateFlags(v, condtag, true, a);
	}

	/** Returns the bottom edge of the actor's bounding box (y + height - 1). */
	public static short getEndY(final Actor a) {
		return (short) (a.flags[1] + a.state - 1);
	}

	public static boolean swapPending(final boolean v, final Actor a) {
		// This returns whether the flag was set before overwriting it.
		final short prev = a.flagOne;
		a.flagOne = (short) (v ? 1 : 0);
		return prev != 0;
	}

	public static void handleState(final Controller controller) {
		if (controller.type2 == 10) {
			CityLogic.updateWidgetState(false, controller);
			controller.kind = 3;
		} else {
			GameLogic.updateUnitMode(false, 0, controller);
		}
	}

	private static boolean isSpecialId(final int v) {
		// This matches 77 alone, or 196 through 202 inclusive.
		return 77 <= v && v <= 77 || 196 <= v && v <= 202;
	}

	public static int computeMetric(final byte a, final Actor b) {
		return GameLogic.getStat(GameLogic.mapLevelToCode(a), b);
	}

	public static int computeMetricAlt(final byte a, final Actor b) {
		return GameLogic.getStat(GameLogic.mapLevelToCode(a), b);
	}

	private static int getSlot3(final byte a, final Actor b) {
		return getStoredValue(a, 3, b);
	}

	public static boolean matchesValue(final byte a, final byte b, final Actor c) {
		return (byte) getStoredValue(a, 0, c) == b;
	}

	public static void setMode(final boolean v, final Actor a) {
		if (v) {
			GameLogic.appendByte((byte) 1, a);
		} else {
			GameLogic.appendByte((byte) 0, a);
		}
	}

	/** Releases all non-null Actor entries in the given array. */
	public static void releaseAll(final Actor[] object, final int mode, final Actor pw) {
		// Only the first mode entries are released, and each one is nulled so a second call skips
		// it. A mode larger than the array throws.
		for (int i = 0; i < mode; i++) {
			if (object[i] != null) {
				GameLogic.updateChildren(object[i]);
				object[i] = null;
			}
		}
	}

	private static boolean isReady(final Cell2 cell) {
		return cell.state == 1;
	}

	/**
	 * Refreshes the layout of the group and, in mode 1, sets group.link to
	 * findObject(2850903).
	 */
	public static void updateGroup(final Group group) {
		if (group.kind != 1) {
			refreshLayout(group);
			return;
		}
		// The layout is refreshed in both modes before mode 1 looks up its object.
		refreshLayout(group);
		group.link = CityLogic.findObject(2850903);
	}

	/** Returns a random value in the inclusive range [from, to], or from if equal. */
	public static int randomInRange(final int from, final int to) {
		// When both bounds are equal, no random value is drawn, so the generator is not advanced.
		// Otherwise the span is to - from + 1; for 3..5 that is from + r % 3.
		return from == to ? from : from + CityLogic.nextRandom(false) % (to - from + 1);
	}

	public static boolean isOverCapacity(final Actor object) {
		return getContentSize(object) > GameLogic.getSpeed(object);
	}

	public static void setActive(final boolean flag, final Actor p) {
		p.flagOne = (short) (flag ? 1 : 0);
	}

	/** Clears group.pending, releases group.actor, and calls GameLogic.releaseUnit(group). */
	public static void clearGroup(final Group group) {
		// pending is cleared and the actor released before the slot itself is released.
		group.pending = null;
		if (group.actor != null) {
			GameLogic.updateChildren(group.actor);
			group.actor = null;
		}
		GameLogic.releaseUnit(group);
	}

	public static boolean isSupportedType(final Marker view) {
		switch (view.level) {
			case 1:
			case 5:
			case 6:
			case 8:
			case 12:
			case 13:
			case 16:
			case 17:
			case 18:
			case 20:
			case 22:
			case 28:
				return true;
			default:
				return false;
		}
	}

	/** Returns true if controller is an active handle and it is ready. */
	public static boolean canUse(final Controller controller) {
		return GameLogic.isActiveHandle(controller) && controller.isReady();
	}

	public static int offsetFor(final int kind, final byte value) {
		if (kind == 0) {
			// Any kind other than 0 or 1 uses an offset of 34.
			return value - 31;
		}
		if (kind == 1) {
			return value - 39;
		}
		return value - 34;
	}

	/** Computes a scaled delta: 0 for mode 0, (a - b) / 2 for mode 1, (a - b) for any other mode. */
	private static short scaleDelta(final byte mode, final short a, final short b) {
		int delta = 0;
		if (mode != 0) {
			delta = (short) (a - b);
			if (mode == 1) {
				// The arithmetic shift rounds toward negative infinity, so a delta of -3 gives -2,
				// not -1. The delta is narrowed to short before the shift.
				delta >>= 1;
			}
		}
		return (short) delta;
	}

	/** Returns the child of args[0] selected by layoutId. */
	public static Actor fetchFirst(final int layoutId, final Actor[] args) {
		return GameLogic.takeChild(layoutId, args[0]);
	}

	public static Marker getInfoRef(final Actor object) {
		return (Marker) object.slots[3];
	}

	public static boolean hasFlag10(final Actor actor51) {
		return actor51.flags[10] != 0;
	}

	public static Actor getLinkedC(final Actor child) {
		return (Actor) child.slots[3];
	}

	/**
	 * Returns the actor's slots[2] as a Group.
	 */
	private static Group getGroupSlot2(final Actor actor) {
		return (Group) actor.slots[2];
	}

	/**
	 * Returns the actor's slots[5] as an Actor.
	 */
	public static Actor getLinkedC5(final Actor actor) {
		return (Actor) actor.slots[5];
	}

	public static void setFlag10(final byte value, final Actor actor) {
		actor.flags[10] = value;
	}

	/**
	 * Returns the actor's slots[1] as a Group.
	 */
	public static Group getGroupSlot1(final Actor actor) {
		return (Group) actor.slots[1];
	}

	public static void setQ7(final int value, final Actor actor) {
		actor.counters[7] = value;
	}

	public static void setRect(final short x, final short y, final short w, final short h, final Sprite r) {
		r.speed = x;
		r.rotation = y;
		r.frame = w;
		r.scale = h;
	}

	public static int extractBits(final int value, final int mask, final int shift) {
		// The unsigned shift keeps the result non-negative even when the mask covers bit 31. For
		// example, 0x00AB0000 with mask 0x00FF0000 and shift 16 gives 0xAB.
		return (value & mask) >>> shift;
	}

	public static void setState2(final int off, final int count, final Actor actor) {
		CityLogic.initBuffer(off, count, actor);
		actor.counters[5] = 2;
	}

	public static int getQ4(final Actor obj) {
		return obj.counters[4];
	}

	/** Returns actor.flags[2]. */
	public static short getWidth(final Actor object) {
		return object.flags[2];
	}

	public static boolean hasR(final Actor actor114) {
		return actor114.state != 0;
	}

	public static boolean isPOn(final Actor self) {
		return self.flagOne != 0;
	}

	public static int getHighX(final Cell obj) {
		// This keeps the integer part of a 16.16 value. The arithmetic shift rounds negative
		// values down, so 0x00030000 gives 3.
		return obj.rank >> 16;
	}

	public static int getHighY(final Cell obj) {
		return obj.posY >> 16;
	}

	public static boolean checkHit(final Cell2 obj) {
		return GameLogic.isFlagSet(obj.type, obj.owner);
	}

	public static boolean checkHitAlt(final Cell2 obj) {
		return CityLogic.isAnyFlagSet(obj.type, obj.owner);
	}

	public static Segment copyChain(final Segment a, final Segment b) {
		return CityLogic.appendShorts(a.shorts, b);
	}

	public static int mergeBits(final int a, final int bits, final int mask, final int shift) {
		// & binds tighter than |. bits is not masked, so any bits wider than the field spill into
		// its neighbours. For example, a 0x1234, mask 0xF0, bits 5 and shift 4 give 0x1254.
		return a & ~mask | bits << shift;
	}

	private static boolean checkFirst(final Actor[] child) {
		return CityLogic.openOrSaveStore(1, child[0]);
	}

	/** Returns actor.state. */
	public static short getHeight(final Actor object) {
		return object.state;
	}

	private static Segment prefixName(final Segment a) {
		return copyChain(a, CityLogic.toShortString("MG_CATURI_"));
	}

	public static boolean hasJ(final Actor actor115) {
		return GameLogic.readByte(actor115) != 0;
	}

	public static void setWith(final int a, final boolean flag, final Actor actor) {
		GameLogic.setMode(a, flag, false, actor);
	}

	public static short getShortFromQ(final int idx, final Palette palette) {
		// Entries are 8 per index and this reads field 5, so idx 2 reads entries[21].
		return palette.frames[(idx << 3) + 5];
	}

	private static int getSelectCost(final Unit unit) {
		return GameLogic.isMatching(unit) ? 0 : 14;
	}

	public static boolean hasValidC(final Unit unit) {
		return unit.actor != null && CityLogic.isPowered(unit.actor);
	}

	public static boolean notMinus127(final Actor self) {
		return GameLogic.readHeader(self) != -127;
	}

	public static short readShortBE(final Actor a) {

		// The left operand is evaluated first, so the first byte read becomes the high byte. The
		// low byte is masked so its sign does not spread. For example, 0x12 then 0xFE gives
		// 0x12FE.
		short word  = (short) (GameLogic.readByte(a) << 8 | GameLogic.readByte(a) & 0xFF);
		return word;
	}

	public static int linearIndex(final int x, final int y, final int stride) {
		// x is the major index. For example, x 2, y 3 and stride 10 give 23.
		return x * stride + y;
	}

	public static void renderState(final Sprite dst, final Actor actor) {
		switch (actor.type) {
			default:
				CityLogic.setPositionRef(dst, actor);
				break;
			case 61:
				final Segment seg = (Segment) (actor.slots[2]);
				final Path srcPath = (Path) actor.slots[3];
				// Text whose first unit is the 0 terminator draws nothing.
				if (seg.shorts[0] == 0) {
					break;
				}
				if (srcPath == null) {
					break;
				}
				// Multi-line text: only the rows that fall inside the clip area are drawn.
				if (actor.flags[3] != 0 && actor.flags[7] > 1) {
					final int[] rows = (int[]) actor.slots[4];
					final short n = actor.flags[7];
					final short left = actor.flags[0];
					final short top = actor.flags[1];
					final short width = actor.flags[2];
					final short height = actor.state;
					final short firstRow = actor.flags[6];
					final byte align = (byte) actor.flags[5];
					final short[] shifts = (short[]) actor.slots[5];

					if (srcPath == null) {
						break;
					}
					final int rowH = GameLogic.getRegister(srcPath);
					// The first row is shorter than the others by the header byte of the path's
					// actor, so only that row uses firstRowH.
					int firstRowH = rowH - GameLogic.getHeaderByte(srcPath.actor);
					final short sx = (short) (left + dst.angle);
					final short originY = dst.alpha;
					final short sy = (short) (top + originY);
					final boolean inX = sx >= dst.speed && (short) (sx + width - 1) <= (short) (dst.speed + dst.frame - 1);
					final short dstTop = dst.rotation;
					final short dstBottom = (short) (dst.rotation + dst.scale - 1);
					final short absBottom = (short) (sy + height - 1);
					final int gap = dstTop - sy;

					int firstI = firstRow;
					int yAcc = sy;
					if (gap > 0) {
						yAcc = sy + gap;
						if (gap > firstRowH) {
							// Whole rows hidden above the clip are skipped. For example, with
							// firstRowH 8, rowH 10 and gap 25, the first row takes 8 pixels and
							// the remaining 17 skip one more full row, so drawing starts at
							// firstRow + 2. Every row after the first is rowH tall.
							firstI = firstRow + 1 + (gap - firstRowH) / rowH;
							firstRowH = rowH;
						}
					}

					// The whole text lies above the clip, so nothing is drawn.
					if (firstI > n - 1) {
						break;
					}
					short y2 = absBottom;
					if (absBottom > dstBottom) {
						y2 = dstBottom;
					}
					final int skipped = (firstI - firstRow) * rowH;
					short curOff = (short) (sy - dst.alpha + skipped);
					final int yTop = yAcc - originY;
					final int yBottom = y2 - originY;
					int t = firstI;
					int yTile = top + skipped;
					int yNext = yTile + firstRowH;

					do {
						// dst.flipped is true only for rows lying wholly inside the clip, and it
						// is reset to false after the loop so later draws do not inherit it.
						dst.flipped = inX && yTile >= yTop && yNext - 1 <= yBottom;
						// Each rows entry packs the last character index in its high 16 bits and
						// the first in its low 16. For example, 0x00070003 draws units 3 through
						// 7, which is 5 units.
						final int last = rows[t] >> 16;
						final int first = rows[t] & 0xFFFF;
						paintSegment(dst, seg, (short) (left + scaleDelta(align, width, shifts[t])), curOff, first, last - first + 1, srcPath);
						curOff += rowH;
						t++;
						yTile = yNext;
						yNext += rowH;
					} while (t < n && yTile <= yBottom);
					dst.flipped = false;
				} else {
					final short sx = actor.flags[0];
					final short sy = actor.flags[1];
					final short baseH = actor.flags[2];
					final short height = actor.state;
					final byte align = (byte) actor.flags[5];
					final int side = actor.counters[0];
					final short shift = ((short[]) actor.slots[5])[0];

					if (seg.shorts[0] == 0) {
						break;
					}

					final short left = (short)(sx + dst.angle);
					final short top = (short)(sy + dst.alpha);
					final short baseX = dst.speed;
					final short baseY = dst.rotation;
					final short baseSide = dst.frame;
					final short baseSz = dst.scale;

					// A line wholly inside the clip is drawn with flipped set, a line that only
					// overlaps it is drawn with flipped false, and a line with no overlap is
					// skipped.
					if (left >= baseX && top >= baseY && (short) (left + baseH - 1) <= (short) (baseX + baseSide - 1)
							&& (short) (top + height - 1) <= (short) (baseY + baseSz - 1)) {
						dst.flipped = true;
					} else if (!(left + baseH > baseX && top + height > baseY && baseX + baseSide > left && baseY + baseSz > top)) {
						break;
					}

					paintSegment(dst, seg, (short)(sx + scaleDelta(align, baseH, shift)), sy, 0, side, srcPath);
					dst.flipped = false;
				}
				break;
			case 60:
				if ((Sprite) (actor.slots[3]) == null) {
					break;
				}
				((Sprite) (actor.slots[3])).drawWithFlags(actor.counters[0], dst, actor.flags[0], actor.flags[1], actor.flags[2], actor.state, actor.flags[3] != 0, actor.flags[4] != 0);
				break;
			case 17:
				CityLogic.drawStamp(dst, 0, 0, 0, actor);
				CityLogic.drawPart(dst, 0, 0, 0, actor.flags[5], 20, true, false, actor);
				CityLogic.drawStamp(dst, 0, actor.flags[6], 0, actor);
				break;
			case 30:
				CityLogic.drawStamp(dst, 10, 0, 0, actor);
				CityLogic.drawPart(dst, 11, 9, 0, actor.flags[5], 28, true, false, actor);
				CityLogic.drawStamp(dst, 12, actor.flags[6], 0, actor);
				break;
			case 104:
				dst.setBounds((short) 0, (short) 0, CityLogic.getWidth(actor), CityLogic.getHeight(actor), 0, 0, 0);
				CityLogic.setPositionRef(dst, actor);
				break;
			case 86:
				final Sprite src = (Sprite) (actor.slots[2]);

				if (src == null) {
					break;
				}
				// Either flag 3 or flag 4 selects a tiled fill of the whole source; otherwise one
				// region is blitted at its actor offset.
				if (actor.flags[3] != 0 || actor.flags[4] != 0) {
					GameLogic.drawTiled(src, src.rotation, src.frame, (short) 0, (short) 0, (short) 0, (short) 0, src
							.rotation, src.frame, actor.flags[0], actor.flags[1], actor.flags[2], actor.state, dst);
					break;
				}
				final short capX = GameLogic.getLeft(actor);
				final short capY = GameLogic.getTop(actor);
				final short capW = CityLogic.getWidth(actor);
				final short capH = CityLogic.getHeight(actor);
				CityLogic.blitRegion(src, capX, capY, (short) 0, (short) 0, capW, capH, dst);
				break;
			case 183:
				CityLogic.drawStamp(dst, 0, 0, 0, actor);
				CityLogic.drawPart(dst, 1, 4, 0, actor.flags[13], 4, true, false, actor);
				CityLogic.drawStamp(dst, 2, actor.flags[12], 0, actor);
				CityLogic.drawPart(dst, 3, 0, 4, 4, actor.flags[9], false, true, actor);
				CityLogic.drawPart(dst, 4, 4, 4, actor.flags[13], actor.flags[11], true, true, actor);
				CityLogic.drawPart(dst, 5, actor.flags[10], 4, 4, actor.flags[9], false, true, actor);
				CityLogic.drawStamp(dst, 6, 0, actor.flags[5], actor);
				CityLogic.drawPart(dst, 7, 4, actor.flags[8], actor.flags[7], 4, true, false, actor);
				CityLogic.drawStamp(dst, 8, actor.flags[6], actor.flags[5], actor);
				break;
			case 122:
				CityLogic.drawPart(dst, 5, 9, 9, actor.flags[13], actor.flags[11], true, true, actor);
				CityLogic.drawPart(dst, 4, 0, 9, 9, actor.flags[9], false, true, actor);
				CityLogic.drawPart(dst, 6, actor.flags[10], 9, 9, actor.flags[9], false, true, actor);
				CityLogic.drawStamp(dst, 7, 0, 0, actor);
				CityLogic.drawStamp(dst, 9, actor.flags[12], 0, actor);
				CityLogic.drawPart(dst, 8, 9, 0, actor.flags[13], 9, true, false, actor);
				CityLogic.drawStamp(dst, 1, 0, actor.flags[5], actor);
				CityLogic.drawStamp(dst, 3, actor.flags[6], actor.flags[5], actor);
				CityLogic.drawPart(dst, 2, 9, actor.flags[8], actor.flags[7], 44, true, false, actor);
				break;
			case 54:
				dst.setBounds(actor.flags[0], actor.flags[1], actor.flags[2], actor.state, ((short[]) actor.slots[2])[0], ((short[]) actor.slots[2])[1], ((short[]) actor.slots[2])[2]);
				break;
			case 34:
				// Visibility stays set once flags[8] is on. flags[7] requests it for one frame
				// only and is cleared here.
				final boolean vis = actor.flags[8] != 0 || actor.flags[7] != 0 || ((Actor) actor.slots[4]).isComplete();
				actor.flags[8] = (short) (vis ? 1 : 0);
				actor.flags[7] = 0;
				if (actor.flags[8] != 0) {
					final Actor head = GameLogic.getHeadNode();

					if (head.state != 0) {
						final Cell w = (Cell) (head.slots[6]);
						final int px = CityLogic.getHighX(w);
						final int py = CityLogic.getHighY(w);
						dst.setBounds(dst.speed, dst.rotation, dst.frame, dst.scale, 101, 102, 101);
						paintLayers(dst, px, py, (Actor) (head.slots[4]));
						paintLayers(dst, px, py, (Actor) (head.slots[2]));
					}
				}
				CityLogic.setPositionRef(dst, actor);
				break;
			case 88:
				final Cell cam = (Cell) (actor.slots[10]);

				for (int y = 0; y < 65; y++) {
					for (int x = 0; x < 75; x++) {
						// The 75 by 65 tile grid is projected isometrically and then offset by the
						// camera. For example, tile (1,1) with the camera at 0 lands at (2,5).
						// Tiles outside a 240 by 320 area, with small margins on the left and top,
						// are not drawn.
						final int sx = x * 4 - y * 2 - CityLogic.getHighX(cam);
						final int sy = x * 1 + y * 4 - CityLogic.getHighY(cam);
						// Per-tile arrays are indexed x + y * 75, so x is the minor index here,
						// unlike linearIndex.
						final byte gid = ((byte[]) actor.slots[6])[x + y * 75];
						final byte div = ((byte[]) actor.slots[7])[x + y * 75];
						if (sx > -6 && sx < 240 && sy > -5 && sy < 320) {
							((Sprite[]) actor.slots[11])[gid].drawTo(div, dst, (short) sx, (short) sy);
						}
					}
				}

				dst.reset();
				CityLogic.setPositionRef(dst, actor);
				break;
			case 76:
				CityLogic.drawStamp(dst, 6, 0, 0, actor);
				CityLogic.drawPart(dst, 7, 4, 0, actor.flags[7], 9, true, false, actor);
				CityLogic.drawStamp(dst, 8, actor.flags[8], 0, actor);
				CityLogic.drawPart(dst, 3, 0, 9, 4, actor.flags[6], false, true, actor);
				CityLogic.drawPart(dst, 4, 4, 9, actor.flags[7], actor.flags[6], true, true, actor);
				CityLogic.drawPart(dst, 5, actor.flags[8], 9, 4, actor.flags[6], false, true, actor);
				CityLogic.drawStamp(dst, 0, 0, actor.flags[5], actor);
				CityLogic.drawPart(dst, 1, 4, actor.flags[5], actor.flags[7], 9, true, false, actor);
				CityLogic.drawStamp(dst, 2, actor.flags[8], actor.flags[5], actor);
				break;
			case 18:
				// flags[9] is recomputed every frame from isComplete, and flags[8] is cleared
				// every frame.
				actor.flags[9] = (short) (actor.isComplete() ? 1 : 0);
				actor.flags[8] = 0;
				if (actor.flags[9] != 0) {
					final Actor ch = (Actor) (actor.slots[12]);
					final short oldX = dst.speed;
					final short oldY = dst.rotation;
					final short oldW = dst.frame;
					final short oldH = dst.scale;
					short clipX = GameLogic.getLeft(ch);
					short clipY = GameLogic.getTop(ch);
					final short chW = getWidth(ch);
					final int dstRight = oldX + oldW;
					int clipRight = clipX + chW;
					final int dstBottom = oldY + oldH;
					int clipBottom = clipY + getHeight(ch);
					// Intersect the current clip with the child's bounds.
					if (oldX > clipX) {
						clipX = oldX;
					}
					if (oldY > clipY) {
						clipY = oldY;
					}
					if (dstRight < clipRight) {
						clipRight = dstRight;
					}
					if (dstBottom < clipBottom) {
						clipBottom = dstBottom;
					}
					final short clipW = (short) (clipRight - clipX);
					final short clipH = (short) (clipBottom - clipY);
					// An empty intersection skips the child entirely and leaves dst's rectangle
					// untouched.
					if (clipW > 0 && clipH > 0) {
						setRect(clipX, clipY, clipW, clipH, dst);
						dst.setBounds(clipX, clipY, clipW, clipH, 101, 102, 101);
						final int camX = CityLogic.getHighX((Cell) (actor.slots[9]));
						final int camY = CityLogic.getHighY((Cell) (actor.slots[9]));
						paintLayers(dst, camX, camY, (Actor) (actor.slots[8]));
						paintLayers(dst, camX, camY, (Actor) (actor.slots[6]));
						paintLayers(dst, camX, camY, (Actor) (actor.slots[7]));
						final Cell2 selected = getSelectedNode().cell;
						if (selected != null && GameLogic.isNotFlagged(selected)) {
							CityLogic.drawTile(dst, selected, camX, camY, (Actor) (actor.slots[6]));
						}
						// This restores the clip rectangle saved before drawing the child so that
						// later siblings use the outer clip.
						setRect(oldX, oldY, oldW, oldH, dst);
					}
				}
				CityLogic.setPositionRef(dst, actor);
				break;
		}
	}
}
