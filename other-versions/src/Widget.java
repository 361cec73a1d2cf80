/*
 * Widget's untyped slots array and its short and int fields take a different role in each method.
 * These roles include three-slot dirty-rectangle merging, word wrapping into packed line ranges, a
 * media Player guarded by a lock, a key-code lookup table, child layout, icon selection and
 * filtered iteration over a list. Some methods depend on one another's state: initBuffers
 * allocates the arrays and threshold that placeRect uses, and getPlayerState reports 0 until
 * realizePlayer has stored a player. reset(false) puts state and cursor at -1, which isValid then
 * reports as invalid.
 */
import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Widget {
    /**
     * Each method casts entries of this array to its own types, so one index can hold a short[],
     * an int[], a Widget or a Player depending on which method reads it.
     */
    public Object[] slots;
    public static int sharedMode = 1;
    public int count;
    public static int[] sharedPair = new int[2];
    public int state;
    public static boolean sharedEnabled = true;
    public int index;
    public int index2;
    public int cursor;
    public int size;
    public short kind;
    public static int[] sharedValues = new int[8];
    public short width;
    public short height;
    public short dirty;
    public short mode;
    public short flag;

	/**
	 * Only type 0 builds a new child, and any other type leaves slot 1 null and returns before the
	 * child is notified. The new child is passed this widget, then has its count cleared unless
	 * its kind is 12.
	 */
	private void resetChild(byte type) {
		slots[1] = null;
		switch(type) {
			case 0:
				{
					final Widget newChild = new Widget(31);
					slots[1] = newChild;
					break;
				}
			default:
				return;
		}

		((Widget)slots[1]).dispatchEvent2(this);
		Widget child = (Widget)slots[1];
		if(child.kind != 12) {
			child.count = 0;
		}

		// A zero height marks this widget dirty once a child has been attached.
		if(height == 0) {
			dirty = 1;
		}

	}

	/**
	 * Writes into the byte array in slot 1 at the position held in state, then advances state. The
	 * dirty flag is raised only when the stored byte actually changes. For example, writing 7 over
	 * a 7 leaves dirty untouched but still moves state from 4 to 5.
	 */
	private void writeByte(byte data) {
		int position = state;

		if(((byte[])slots[1])[position] != data) {
			((byte[])slots[1])[position] = data;
			dirty = 1;
		}

		state = position + 1;
	}

	/**
	 * Records a dirty rectangle in at most three slots, with x in slot 5, y in slot 6, width in
	 * slot 7, height in slot 4 and area in slot 2, so initBuffers must run first. Rectangles with
	 * zero or negative width or height are ignored.
	 */
	public final void placeRect(final short x, final short y, final short w, final short h) {
		if(w > 0 && h > 0) {
			short resultY;
			final int area = w * h;
			final int[] cellArea = (int[])slots[2];
			int cursor = this.cursor;
			int bestIdx1 = 0;
			int bestIdx2 = 1;
			// Acts as an upper bound, so the first union computed always becomes the best
			// candidate.
			int bestArea = 2000000;
			boolean canPair = false;
			short resultH = 0;
			short resultW = 0;
			resultY = 0;
			short resultX = 0;

			int idx;
			for(idx = 0; idx < cursor; ++idx) {
				final short singleX = x;
				final short singleY = y;
				final short singleW = w;

				final short existingX = ((short[])this.slots[5])[idx];
				final short existingY = ((short[])this.slots[6])[idx];
				final short existingW = ((short[])this.slots[7])[idx];
				final short existingH = ((short[])this.slots[4])[idx];

				final short combX = existingX < singleX ?existingX:singleX;
				final short combY = existingY < singleY ?existingY:singleY;
				final short combRight = (short)(existingX + existingW) > (short)(singleX + singleW) ?(short)(existingX + existingW):(short)(singleX + singleW);
				final short combBottom = (short)(existingY + existingH) > (short)(singleY + h) ?(short)(existingY + existingH):(short)(singleY + h);

				final short combW = (short)(combRight - combX);
				final short combH = (short)(combBottom - combY);
				// The test below allows the union to exceed the two separate areas by at most
				// state, the value initBuffers copies from dimensions[0]. For example, (0,0,10,10)
				// and (10,0,10,10) give 200 - (100 + 100) = 0, so they merge for any state of 0 or
				// more.
				final int combArea = combW * combH;

				// merge into an existing rectangle when the extra covered area is small enough
				if(combArea - (cellArea[idx] + area) <= state) {
					((short[])this.slots[5])[idx] = combX;
					((short[])this.slots[6])[idx] = combY;
					((short[])this.slots[7])[idx] = combW;
					((short[])this.slots[4])[idx] = combH;
					cellArea[idx] = combArea;
					return;
				}

				// Keeps the smallest union of the new rectangle with any stored one, for use if
				// every slot is full.
				if(combArea < bestArea) {
					bestArea = combArea;
					resultX = combX;
					resultY = combY;
					resultW = combW;
					resultH = combH;
					bestIdx1 = idx;
				}
			}

			// While fewer than three slots are in use, an unmerged rectangle gets a slot of its
			// own.
			if(cursor < 3) {
				((short[])this.slots[5])[cursor] = x;
				((short[])this.slots[6])[cursor] = y;
				((short[])this.slots[7])[cursor] = w;
				((short[])this.slots[4])[cursor] = h;
				cellArea[cursor] = w * h;
				++this.cursor;
			} else {
				// all slots used: merge the pair of existing rectangles that wastes the least area
				for(idx = 0; idx < 2; ++idx) {
					for(int other = idx + 1; other < 3; ++other) {
						final short idx1X = ((short[])this.slots[5])[idx];
						final short idx1Y = ((short[])this.slots[6])[idx];
						final short idx1W = ((short[])this.slots[7])[idx];
						final short idx1H = ((short[])this.slots[4])[idx];

						final short idx2X = ((short[])this.slots[5])[other];
						final short idx2Y = ((short[])this.slots[6])[other];
						final short idx2W = ((short[])this.slots[7])[other];
						final short idx2H = ((short[])this.slots[4])[other];

						final short minX = idx1X < idx2X ?idx1X:idx2X;
						final short minY = idx1Y < idx2Y ?idx1Y:idx2Y;
						final short maxRight = (short)(idx1X + idx1W) > (short)(idx2X + idx2W) ?(short)(idx1X + idx1W):(short)(idx2X + idx2W);
						final short maxBottom = (short)(idx1Y + idx1H) > (short)(idx2Y + idx2H) ?(short)(idx1Y + idx1H):(short)(idx2Y + idx2H);
						final short combW = (short)(maxRight - minX);
						final short combH = (short)(maxBottom - minY);
						final int combArea = combW * combH;
						// bestArea still holds the best union found with the new rectangle, so a
						// pair of stored rectangles wins only if their union is smaller still.
						if(combArea < bestArea) {
							bestArea = combArea;
							resultX = minX;
							resultY = minY;
							resultW = combW;
							resultH = combH;
							bestIdx1 = idx;
							bestIdx2 = other;
							canPair = true;
						}
					}
				}

				((short[])this.slots[5])[bestIdx1] = resultX;
				((short[])this.slots[6])[bestIdx1] = resultY;
				((short[])this.slots[7])[bestIdx1] = resultW;
				((short[])this.slots[4])[bestIdx1] = resultH;
				cellArea[bestIdx1] = bestArea;
				// Without a winning pair, bestIdx1 now holds the new rectangle merged into its
				// best partner. With one, the pair is merged into bestIdx1 and the freed bestIdx2
				// takes the new rectangle unchanged.
				if(canPair) {
					((short[])this.slots[5])[bestIdx2] = x;
					((short[])this.slots[6])[bestIdx2] = y;
					((short[])this.slots[7])[bestIdx2] = w;
					((short[])this.slots[4])[bestIdx2] = h;
					cellArea[bestIdx2] = w * h;
				}

			}
		}
	}

	/**
	 * Converts inclusive right and bottom edges into a size relative to flag and mode. For
	 * example, flag 5 and right 14 give width 10. invalidate runs once with the old size and once
	 * with the new one.
	 */
	private void setPosition(short right, short bottom) {
		invalidate();
		this.width = (short)(right + 1 - this.flag);
		this.height = (short)(bottom + 1 - this.mode);
		commit();
		invalidate();
	}

	/**
	 * Looks up a position in this widget's int table in slot 9, using mode as a byte, and reads
	 * that byte from the array held by the child in slot 1.
	 */
	private byte readCellByte() {
	      return ((byte[])((Widget)slots[1]).slots[1])[((int[])slots[9])[(byte)mode]];
	   }

	   /**
	    * Builds a Player from the bytes in slot 0 with the content type string in slot 1, while
	    * the lock is held. Any Throwable closes whatever player slot 2 holds and clears it, so the
	    * return value tells whether a realized player is now stored.
	    */
	   private boolean realizePlayer() {
	      this.acquireLock();

	      try {
	         slots[2] = Manager.createPlayer(new ByteArrayInputStream((byte[])slots[0]), (String)slots[1]);
	         ((Player)slots[2]).realize();
	      } catch (Throwable error) {
	         if ((Player)slots[2] != null) {
	            ((Player)slots[2]).close();
	         }

	         slots[2] = null;
	      }

	      this.releaseLock();
	      return (Player)slots[2] != null;
	   }

	/**
	 * Nulls the entry rather than removing it, so later entries keep their positions. Only the
	 * first occurrence is cleared, and the owner is marked dirty only when an entry was found.
	 */
	private void removeFromList() {
		Widget owner = (Widget)getMainScreen().slots[8];
		int position = ((Vector)owner.slots[1]).indexOf(this);
		if(position >= 0) {
			((Vector)owner.slots[1]).setElementAt((Object)null, position);
			owner.dirty = (short)1;
		}

	}

	private boolean isFull() {
		return ((Widget)this.slots[3]).count - 0 >= this.computeCost();
	}

	/**
	 * Magnitudes below 10000 are written in full. Below 100000 the value is written in thousands,
	 * plus a separator and one more digit when the remainder has three digits. Larger values are
	 * written in thousands with the suffix only.
	 */
	private void appendNumber(int value) {
		Attribute text = new Attribute();
		int magnitude = value;
		if(value < 0) {
			magnitude = -value;
		}

		if(magnitude < 10000) {
			text.append((new Attribute(value)).data);
		} else {
			int absolute = value;
			if(value < 0) {
				absolute = -value;
			}

			if(absolute < 100000) {
				// thousands with one decimal digit and a "K" suffix
				text.append((new Attribute(value / 1000)).data);
				// For example, 12345 gives 12, remainder 345 and the digit 3, while 12045 gives
				// remainder 45, which has only two digits, so no decimal is added.
				absolute = value % 1000;
				Attribute remainder = new Attribute(absolute);
				if(shortLength(remainder.data) == 3) {
					text.append((Attribute.fromChar((short)46)).data);
					text.append((Attribute.fromChar(remainder.data[0])).data);
				}

				text.append((Attribute.fromChar((short)75)).data);
			} else {
				text.append((new Attribute(value / 1000)).data);
				text.append(Attribute.fromChar((short)75).data);
			}
		}

		((Widget)slots[12]).loadTemplate(text);
	}

	/**
	 * A state machine in which every call returns true. State 0 attaches and shows the hint when
	 * no child is active, and state 1 with an active child goes through 2 to 3 within a single
	 * call. State 4 moves on to 5, with count set to 3, only when count is 0 or 1. Every other
	 * state, including 1 without an active child, forwards the coordinates to handleEvent.
	 */
	private boolean advanceState(int x, int y) {
		Widget hint = (Widget)((Widget)getMainScreen().slots[11]).slots[7];
		Widget target = (Widget)slots[2];
		if(this.state == 0) {
			attachTo();
			if(!this.hasActiveChild()) {
				hint.setVisible(true);
				this.updateChildren();
			}

			return true;
		} else if(1 == this.state && this.hasActiveChild()) {
			if(1 == this.state) {
				updateChild();
				layoutByKind();
				target.setVisible(true);
				hint.setVisible(false);
				updateChildren();
				this.state = 2;
			}

			if(2 == this.state) {
				this.setBlockStep(true);
				this.state = 3;
				return true;
			} else {
				return true;
			}
		} else if(4 != this.state) {
			handleEvent(x, y);
			return true;
		} else {
			int result = this.count;
			if(result != 0 && result != 1) {
				return true;
			} else {
				this.setBlockStep(false);
				this.state = 5;
				this.count = 3;
				return true;
			}
		}
	}

	private boolean checkCell() {
		return getToolbar().canPlaceAt(this.count, this.state, this.computeSize());
	}

	/**
	 * A set dirty flag absorbs one call without handling anything. size is cleared before
	 * removeFromList and accept run, so the pending value is delivered only once.
	 */
	private void handlePending() {
		if(this.dirty != 0) {
			this.dirty = 0;
		} else {
			if(this.size != 0) {
				((Widget)((Widget)getMainScreen().slots[11]).slots[7]).setVisible(false);
				int pending = this.size;
				this.size = 0;
				((Widget)this.slots[2]).removeFromList();
				this.accept(pending);
			}

		}
	}

	private void resizeBoth(int x, int y) {
		((Widget)this.slots[5]).handleEvent(x, y);
		((Widget)this.slots[6]).handleEvent(x, y);
	}

	/**
	 * Chooses a main and a side icon by checking slots 10, 9 and 11 in that order, then the side
	 * bar's state. A locked widget always shows main icon 46. Int slots 0 to 3 cache the last
	 * values applied, so the children in slots 6 and 7 are reloaded only when a value changes.
	 */
	private void updateIcons() {
		if(!getToolbar().getAuxiliary().isNotDefault()) {
			Widget sideBar = getSideBar();
			int mainIcon = 57;
			int sideIcon = 47;
			if(this.slots[10] != null) {
				mainIcon = ((Widget)this.slots[10]).getHeight();
				sideIcon = 51;
			} else if(this.slots[9] != null) {
				if(sideBar.hasTarget2()) {
					mainIcon = 60;
				} else {
					mainIcon = 61;
				}

				sideIcon = 51;
			} else if(this.slots[11] != null) {
				if(((Widget)this.slots[11]).isIdle2()) {
					if(((Widget)this.slots[13]).isFull()) {
						mainIcon = ((Widget)this.slots[11]).getHeight();
					} else {
						mainIcon = 46;
					}
				} else {
					mainIcon = 46;
				}

				sideIcon = 51;
			} else if(sideBar.hasTarget2()) {
				mainIcon = 54;
				if(this.slots[17] != null) {
					sideIcon = 51;
				}
			} else if(!sideBar.isReady2() && !sideBar.isTypeTwo()) {
				if(this.slots[17] != null) {
					mainIcon = 54;
					sideIcon = 51;
				}
			} else {
				if(sideBar.checkCell()) {
					mainIcon = 59;
				} else {
					mainIcon = 46;
				}

				sideIcon = 58;
			}

			if(this.isLocked()) {
				mainIcon = 46;
			}

			if(this.getIntAt(2) != -59) {
				this.setIntAt(2, -59);
				((Widget)this.slots[7]).setEnabled(-59);
			}

			if(this.getIntAt(3) != mainIcon) {
				this.setIntAt(3, mainIcon);
				((Widget)this.slots[7]).loadTemplate((Attribute)((Widget)this.slots[5]).getItem(mainIcon));
			}

			if(this.getIntAt(0) != -13) {
				this.setIntAt(0, -13);
				((Widget)this.slots[6]).setEnabled(-13);
			}

			if(this.getIntAt(1) != sideIcon) {
				this.setIntAt(1, sideIcon);
				((Widget)this.slots[6]).loadTemplate((Attribute)((Widget)this.slots[5]).getItem(sideIcon));
			}

		}
	}

	// moves to the next entry that the filter in slot 2 does not skip
	private void updateVisibility() {
		// count is advanced at least once. The loop stops at the first entry that is not skipped,
		// or when hasMore reports false, since skip then stays false.
		boolean skip;
		do {
			++this.count;
			skip = false;
			if(this.hasMore()) {
				Widget filter = (Widget)this.slots[2];
				Widget item = ((Widget[])((Widget)this.slots[1]).slots[0])[this.count];
				short filterKind = filter.kind;
				if(filterKind == 147) {
					skip = isExcluded(item) || !((Widget)item.slots[1]).matches((byte)item.width, (byte)filter.dirty);
				} else if(filterKind == 195) {
					skip = false;
				} else if(filterKind == 199) {
					// Kind 199 skips every entry, so the loop runs until hasMore fails.
					skip = true;
				} else if(filterKind == 168) {
					skip = !item.isUsable();
				} else if(filterKind == 175) {
					byte itemMode = (byte)item.mode;
					// Kind 175 keeps items whose mode lies in the inclusive range from the
					// filter's height to its dirty field.
					skip = !(itemMode >= (byte)filter.height && itemMode <= (byte)filter.dirty);
				} else if(filterKind == 109) {
					skip = isExcluded(item);
				} else {
					skip = (byte)item.mode == 2;
				}
			}
		} while(skip);
	}

	/**
	 * Entries are eight shorts wide and the value is at offset 4 within each, so position 2 reads
	 * index 20.
	 */
	private short readShort(int position) {
		return ((short[])this.slots[1])[(position << 3) + 4];
	}

	private void setMapping(int position, int value) {
		this.reset2();
		((short[])this.slots[9])[position] = (short)value;
	}

	/**
	 * Only when keepPosition is false are state and cursor set to -1, the pair isValid treats as
	 * invalid. The int table in slot 9 is always zeroed.
	 */
	private void reset(boolean keepPosition) {
		if(!keepPosition) {
			this.state = -1;
			this.cursor = -1;
		}

		for(int i = 0; i < ((int[])this.slots[9]).length; ++i) {
			((int[])this.slots[9])[i] = 0;
		}

	}

	// binary search over the sorted entries by their packed (high, low) key
	private int findIndex(short high, short low) {
		// The high value is shifted into the upper 16 bits and the low value is taken unsigned, so
		// high 2 and low 5 give 131077. Entries must be sorted ascending by count as signed ints,
		// and dirty holds the number of entries.
		int key = low & 0xffff | high << 16 & ~0xffff;
		int lower = 0;
		int upper = this.dirty - 1;

		while(lower <= upper) {
			// The addition binds before the shift, so this is the midpoint of lower and upper.
			int middle = lower + upper >> 1;
			int entryKey = ((Widget[])this.slots[1])[middle].count;
			if(key == entryKey) {
				return middle;
			}

			if(key < entryKey) {
				upper = middle - 1;
			} else {
				lower = middle + 1;
			}
		}

		return -1;
	}

	private short getLineSpacing() {
		return (short)((Widget)this.slots[4]).getLineHeight();
	}

	/**
	 * A zero entry means no mapping and the position is returned as given. For example, table[3] =
	 * 7 turns 3 into 7, while table[4] = 0 leaves 4 as 4.
	 */
	public final int resolveIndex(int position) {
		if(((short[])this.slots[9])[position] != 0) {
			position = ((short[])this.slots[9])[position];
		}

		return position;
	}

	private void setSize(short width, short height) {
		invalidate();
		this.width = width;
		this.height = height;
		commit();
		invalidate();
	}

	private void setClipRect(int x, int y, int w, int h) {
		((Graphics)this.slots[9]).setClip(x, y, w, h);
	}

	/**
	 * Writes up to five codes into out and returns how many were written, so out must hold at
	 * least five entries. Codes not listed write nothing and return 0.
	 */
	private static int mapKeyCodes(int code, int[] out, short extra) {
        int written = 0;
        switch(code) {
		case 65538:
			written = 1;
			out[0] = 98307;
			break;
		case 196614:
		case 229383:
			written = 1;
			out[0] = 163845;
			break;
		case 262152:
			written = 1;
			out[0] = 229383;
			break;
		case 393228:
			written = 1;
			out[0] = 327690;
			break;
		case 557073:
		case 622611:
			out[0] = 1343529;
			out[1] = 1245222;
			out[2] = 1310760;
			out[3] = 65538;
			written = 5;
			out[4] = 1081377;
			break;
		case 589842:
		case 688149:
		case 720918:
		case 753687:
		case 786456:
		case 819225:
		case 1212453:
			out[0] = 1343529;
			out[1] = 1245222;
			out[2] = 1310760;
			written = 4;
			out[3] = 65538;
			break;
		case 655380:
			out[0] = 1343529;
			out[1] = 1245222;
			out[2] = 1310760;
			written = 4;
			out[3] = 65538;
			break;
		case 851994:
		case 884763:
		case 1048608:
			out[0] = 1343529;
			out[1] = 1245222;
			out[2] = 1277991;
			written = 4;
			out[3] = 1015839;
			break;
		case 950301:
		case 983070:
			out[0] = 1343529;
			out[1] = 1277991;
			written = 3;
			out[2] = 1015839;
			break;
		case 1015839:
			written = 1;
			out[0] = 98307;
			break;
		case 1114146:
		case 1146915:
		case 1179684:
			written = 1;
			out[0] = 1343529;
			break;
		case 1277991:
		case 1310760:
			written = 1;
			out[0] = 1245222;
			break;
		case 1343529:
			written = 1;
			out[0] = 294921;
			break;
		default:
			break;
		}

		return written;
	}

	/**
	 * A nonzero height adds a 13-pixel title row inset by 5. A nonzero dirty field adds a 33 by 14
	 * bar centred at the bottom, and the content child gets what remains.
	 */
	private void layoutChildren() {
		Widget parent = (Widget)this.slots[1];
		short parentWidth = parent.width;
		int titleHeight = 0;
		if(this.height != 0) {
			titleHeight = 13;
			((Widget[])this.slots[2])[0].setPosition2((short)5, (short)5, (short)(parentWidth - 10), (short)13);
		}

		short parentHeight = parent.height;
		int barWidth = 0;
		int barHeight = 0;
		short barX = 0;
		short barY = 0;
		if(this.dirty != 0) {
			barWidth = 33;
			barHeight = 14;
			barX = (short)((parentWidth - 33) / 2);
			barY = (short)(parentHeight - 14);
		}

		short contentY = (short)(titleHeight / 2);
		// The division applies to the sum: parentHeight 100 with both title and bar gives 100 - 27
		// / 2 = 87, with contentY 6.
		short contentHeight = (short)(parentHeight - (titleHeight + barHeight) / 2);
		// The bar height drops to 8 only after contentHeight was computed with 14, so just the bar
		// child gets the smaller height.
		if(this.dirty != 0) {
			barHeight = 8;
		}

		((Widget[])this.slots[2])[1].setPosition2(barX, barY, (short)barWidth, (short)barHeight);
		((Widget[])this.slots[2])[2].setPosition2((short)0, contentY, parentWidth, contentHeight);
	}

	/**
	 * Adds getLength minus getTotal for every item the iterator yields, and returns 0 when it is
	 * empty.
	 */
	private int sumExtent(byte type) {
		int total = 0;
		Widget iterator = this.getRoot(type);

		while(iterator.hasMore()) {
			Widget item = iterator.popCurrent();
			total += item.getLength() - item.getTotal();
		}

		return total;
	}

	private void applyFlag(boolean enabled) {
		// Acts only when flag 4 is set and flag 5 differs from the requested state. It then
		// propagates the new state and reports it with code -125 as 1 or 0.
		if(this.getFlag(4) != 0 && (enabled?1:0) != this.getFlag(5)) {
			this.propagateFlag(enabled);
			int value;
			if(enabled) {
				value = 1;
			} else {
				value = 0;
			}

			this.notifyChange(this, -125, value);
		}

	}

	private boolean hasFlag(int x, int y) {
		return (this.getCell(x, y) & 0x4000) != 0;
	}

	/**
	 * Allocates the three-entry arrays that placeRect fills, and keeps state as the merge
	 * threshold taken from dimensions[0]. dimensions must hold at least three values.
	 */
	private void initBuffers(int[] dimensions) {
		this.slots[5] = new short[3];
		this.slots[6] = new short[3];
		this.slots[7] = new short[3];
		this.slots[4] = new short[3];
		this.slots[2] = new int[3];
		this.count = -1;
		this.height = 1;
		int first = dimensions[0];
		int second = dimensions[1];
		int third = dimensions[2];
		this.slots[3] = new int[]{first, second, third};
		this.slots[8] = toShortQuad((short)0, (short)0, (short)dimensions[0], (short)dimensions[1]);
		this.state = dimensions[0];
	}

	/**
	 * The child is created and stored in slot 12 before the flags are set, and is added last.
	 */
	private void setupChild(byte type, boolean active, int listSize) {
		this.initList(listSize);
		this.setFlag(5, type);
		this.slots[12] = new Widget(true, true);
		this.setFlag(4, (short)(active?1:0));
		this.addChild2((Widget)this.slots[12]);
	}

	// splits the text in slot 5 into lines that fit the current width
	private void wrapText() {
		// While flag 0 is zero, the text is treated as a single line: flag 4 becomes 1 and only
		// one width is stored in slot 7. Trailing trimming also shortens count unless flag 1 is
		// set.
		if(this.getFlag(0) == 0) {
			this.setFlag(4, (short)1);
			Attribute text = (Attribute)this.slots[5];
			int end = this.count;
			if(text != null && (Widget)this.slots[4] != null) {
				if(this.getFlag(1) == 0) {
					// drop trailing spaces and code 29
					for(; end > 0 && (text.data[end - 1] == 32 || text.data[end - 1] == 29); end--) {}
					this.count = end;
				}

				short[] widths = new short[1];
				widths[0] = (short)((Widget)this.slots[4]).measureRun(text, 0, end, true);
				this.slots[7] = widths;
			} else if(text == null) {
				this.count = 0;
				return;
			}
			return;
		}

		// Wrapping needs a nonzero width and a font in slot 4. The text is a zero-terminated short
		// array, read one character ahead.
		short maxWidth = this.width;
		Widget font = (Widget)this.slots[4];
		if(maxWidth != 0 && font != null) {
			Widget lines = new Widget(192, 192, 86);
			Attribute text = (Attribute)this.slots[5];
			short lineNo = 1;
			// breakRank ranks the best break seen on this line: 0 is a forced break from kind
			// 0x10, 1 a space-like kind 8, 2 a split between kind 4 and kind 2, 3 kind 0x20, and 4
			// means no candidate yet. skip counts the characters dropped at the break.
			int breakRank = 4;
			short breakPos = -1;
			int lineWidth = 0;
			int breakWidth = 0;
			int afterCr = 0;
			short skip = 0;
			setLineCount(lines, 2);
			setLineStart(lines, 0, 0);
			short pos = 0;
			short first = text.data[0];
			short next = first;
			int nextKind = charKind(first);
			// Text that is empty from its first character still records one empty line.
			if(first == 0) {
				setLineEnd(lines, 0, 0);
				setLineStart(lines, 1, 1);
				lineNo = 2;
			}

			while(next != 0) {
				short ch = next;
				int kind = nextKind;
				short following = text.data[pos + 1];
				next = following;
				nextKind = charKind(following);
				int fits = 1;
				int advanced = lineWidth + font.measureChar(ch, lineWidth == 0, true);
				if(advanced > maxWidth) {
					fits = 0;
				} else if(advanced == maxWidth) {
					// A character that exactly fills the line is kept only when the next one is
					// space-like.
					fits = (nextKind & 8) != 0 ? 1 : 0;
				}

				lineWidth += font.measureChar(ch, lineWidth == 0, false);
				int newBreak = 0;
				if(ch == 13 && following == 10) {
					afterCr = 1;
				} else {
					if((kind & 0x10) != 0) {
						// After a 13 followed by 10, afterCr makes the forced break drop two
						// characters instead of one.
						short breakLength = (short)(1 + (afterCr != 0 ? 1 : 0));
						if(breakRank == 1 && breakPos == pos - breakLength) {
							skip += breakLength;
						} else {
							skip = breakLength;
						}
						breakRank = 0;
						newBreak = 1;
					} else if(breakRank >= 1 && (kind & 8) != 0) {
						// a soft hyphen only breaks where the line is full
						if(ch != 173 || fits != 0) {
							int breakLength = 1;
							if(ch == 173) {
								breakLength = 0;
							}
							if(breakRank == 1 && breakPos == pos - 1) {
								skip += breakLength;
							} else {
								skip = (short)breakLength;
							}
							breakRank = 1;
							newBreak = 1;
						}
					} else if(breakRank >= 3 && (kind & 0x20) != 0) {
						breakRank = 3;
						skip = 1;
						newBreak = 1;
					}

					if(fits != 0) {
						if(breakRank >= 2 && (kind & 4) != 0 && (nextKind & 2) != 0) {
							breakRank = 2;
							skip = 0;
							newBreak = 1;
						}
						if(breakRank != 0 && following == 0) {
							breakRank = 0;
							if(newBreak == 0) {
								skip = 0;
							}
							newBreak = 1;
						}
					} else if(breakRank == 4) {
						breakPos = (short)(pos - 1);
						breakWidth = lineWidth - font.measureChar(ch, lineWidth == 0, false);
					}

					if(newBreak != 0) {
						breakPos = pos;
						breakWidth = lineWidth;
					}

					// Breaking moves pos back to the break, then removes the width of the skipped
					// characters. The line's width and end are stored, and the next line starts
					// right after the break with all candidate state reset.
					if(breakRank == 0 || fits == 0) {
						pos = breakPos;
						short breakChar = text.data[breakPos];
						while(pos - skip < breakPos) {
							breakWidth -= font.measureChar(breakChar, breakWidth == 0, false);
							breakPos--;
							if(breakPos >= 0) {
								breakChar = text.data[breakPos];
							}
						}

						if(breakPos > getLineEnd(lines, lineNo - 1)) {
							int trimmed = breakWidth - font.measureChar(breakChar, breakWidth == 0, false);
							breakWidth = trimmed + font.measureChar(breakChar, trimmed == 0, true);
						}

						setLineCount(lines, lineNo + 1);
						((int[])lines.slots[1])[(lineNo - 1) * 3 + 2] = breakWidth;
						setLineEnd(lines, lineNo - 1, breakPos);
						setLineStart(lines, lineNo, pos + 1);
						lineNo++;
						next = text.data[pos + 1];
						nextKind = charKind(next);
						breakPos = -1;
						lineWidth = 0;
						afterCr = 0;
						breakRank = 4;
						skip = 0;
					}
				}

				pos++;
			}

			// A final entry with end -1 closes the list, so ranges holds one more entry than there
			// are wrapped lines.
			setLineCount(lines, lineNo + 1);
			setLineStart(lines, lineNo, pos);
			setLineEnd(lines, lineNo, -1);
			int lineCount = lineNo - 1;
			// each entry packs the line start in the high half and the line end in the low half
			int[] ranges = new int[lineCount + 1];
			// Each entry packs the start into the high half and the end into the low half, so
			// start 6 and end 10 give 393226. The closing -1 leaves 0xffff in the low half.
			for(int line = 0; line <= lineCount; line++) {
				ranges[line] = ranges[line] & ~0xffff | (short)getLineEnd(lines, line);
				ranges[line] = ranges[line] & 0xffff | ((int[])lines.slots[1])[line * 3 + 1] << 16;
			}

			short[] lineWidths = new short[lineCount];
			for(int line = 0; line < lineCount; line++) {
				lineWidths[line] = (short)((int[])lines.slots[1])[line * 3 + 2];
			}

			this.slots[6] = ranges;
			this.slots[7] = lineWidths;
			this.setFlag(5, maxWidth);
			this.setFlag(4, (short)lineCount);
			// The height is the line count times the line spacing, minus the font's centre offset,
			// plus its span. flag 5 and flag 4 record the width and line count used.
			this.setSize(maxWidth, (short)(lineCount * this.getLineSpacing() - this.getCenterOffset() + ((Widget)this.slots[4]).getSpan()));
		}
	}

	/**
	 * Reads the state while the lock is held, and returns 0 when no player is stored.
	 */
	private int getPlayerState() {
		this.acquireLock();
		int playerState = 0;
		if((Player)this.slots[2] != null) {
			playerState = ((Player)this.slots[2]).getState();
		}

		this.releaseLock();
		return playerState;
	}

	/**
	 * Only the pair of -1 values set by reset(false) makes this false. Either value alone still
	 * counts as valid.
	 */
	private boolean isValid() {
		if(this.state == -1 && this.cursor == -1) {
			return false;
		}

		return true;
	}

}
