import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Shared static state for the city screens; the fields are not synchronized by this class.
 */
public final class CityLogic {
	public static boolean enabled = true;
	public static Actor currentCity;
	public static simcitymetropolis game;
	public static Object lock;
	public static int[] tileIds;
	public static int[] tileFlags;
	public static MainCanvas renderer;
	public static byte[] byteBuffer;
	public static short fallbackId;
	public static boolean flagged;
	public static simcitymetropolis mainGame;
	public static Actor cursor;
	public static int counter;

	/**
	 * Mode 0 loads the named store and sets status to 1 if the header checksum matches, else 0.
	 * Modes 1 and 2 make an empty write buffer. Other modes leave status unchanged.
	 */
	public static void loadRecord(Segment name, byte mode, int size, boolean flag, Actor record) {
		record.slots[1] = new byte[4];
		record.flagOne = mode;
		// Setting -1 here means mode 0 always probes the record store for a size.
		record.counters[3] = -1;
		Segment nameCopy = new Segment(name, 3);
		record.slots[2] = nameCopy;
		switch ((byte) record.flagOne) {
			case 0:
				if (record.counters[3] < 0) {
					// Take the size of the newest record in the store, if any
					Segment storeName = (Segment) record.slots[2];
					int recordSize = 0;
					RecordStore store = null;
					try {
						store = RecordStore.openRecordStore(GameLogic.charsToString(storeName), true);
						// The newest record is taken as next ID minus one. A missing or empty
						// store leaves recordSize at 0, which ends in status 0.
						recordSize = store.getRecordSize(store.getNextRecordID() - 1);
					} catch (Throwable ignore) {}
					try {
						if (store != null) {
							store.closeRecordStore();
						}
					} catch (Throwable ignore) {}
					if (recordSize > 0) {
						record.counters[3] = recordSize;
					}
				}
				record.counters[0] = record.counters[3];
				if (record.counters[0] > 0) {
					record.slots[0] = new byte[record.counters[0]];
				}
				if (record.slots[0] != null) {
					byte[] data = GameLogic.accessRecord((Segment) record.slots[2], null, 0, false);
					record.slots[0] = data;
					int length;
					if (record.slots[0] == null) {
						length = -1;
					} else {
						record.counters[0] = ((byte[]) record.slots[0]).length;
						record.counters[3] = record.counters[0];
						record.counters[2] = record.counters[0];
						record.counters[1] = GameLogic.getConstantFour();
						length = record.counters[0];
					}
					if (length != -1) {
						int valid;
						// A record no longer than the header has no payload, so it is treated as
						// invalid.
						if (record.counters[3] > GameLogic.getConstantFour()) {
							// Compare the checksum of the payload with the one stored in the header
							int checksum = (int) readRecordValue((byte[]) record.slots[0], GameLogic.getConstantFour(), record.counters[2] - GameLogic.getConstantFour());
							// readInt reads at cursor ints[1], so the cursor is moved to 0 for the
							// stored checksum and then back to the payload start.
							record.counters[1] = 0;
							int stored = GameLogic.readInt(record);
							record.counters[1] = GameLogic.getConstantFour();
							if (checksum == stored) {
								valid = 1;
							} else {
								valid = 0;
							}
						} else {
							valid = 0;
						}
						record.state = (short) valid;
						return;
					}
				}
				record.state = 0;
				return;
			case 1:
			case 2:
				{
					int header = GameLogic.getConstantFour();
					// The buffer is the payload plus the header; read, write and size cursors all
					// start just past the header.
					record.counters[0] = size + header;
					record.slots[0] = new byte[record.counters[0]];
					record.counters[3] = header;
					record.counters[1] = header;
					record.counters[2] = header;
					record.state = 1;
					break;
				}
			default:
				break;
		}
	}

	/**
	 * Status moves 1 to 2 or 3, then 3 to 4, then 4 to 6. Status 2 stops after the seek, and no
	 * objects are read.
	 */
	public static void readObjectGraph(Actor graph) {
		Actor meta = (Actor) graph.slots[0];
		ensureLoaded(meta);
		Actor reader = (Actor) meta.slots[0];
		if ((byte) graph.state == 1) {
			GameLogic.seekTo(((int[]) meta.slots[2])[graph.flagOne], reader);
		}
		graph.slots[1] = reader;
		if ((byte) graph.state == 1) {
			graph.state = hasJ(graph) ? (short) 2 : (short) 3;
		}
		int objectCount = 0;
		if ((byte) graph.state == 3) {
			// Skip the leading table
			int skipCount = GameLogic.readInt(graph);
			for (int i = 0; i < skipCount; i++) {
				GameLogic.getYValue(graph);
			}
			objectCount = GameLogic.readInt(graph);
			graph.counters[3] = objectCount;
			graph.slots[3] = new Object[objectCount];
			graph.counters[4] = GameLogic.readInt(graph);
			graph.slots[4] = new Object[graph.counters[4]];
			graph.counters[2] = 0;
			graph.counters[0] = 0;
			graph.state = 4;
		}
		if ((byte) graph.state == 4) {
			// ints[0] is the index of the next object and is left at objectCount when the loop
			// ends.
			while (graph.counters[0] < objectCount) {
				((Object[]) graph.slots[3])[graph.counters[0]] = GameLogic.readValue((byte) 0, true, true, graph);
				graph.counters[0] = graph.counters[0] + 1;
			}
			graph.counters[1] = 0;
			// The second table is only needed while objects are being read, so it is dropped here.
			graph.slots[4] = null;
			graph.state = 6;
		}
		graph.slots[1] = null;
		if (CityLogic.flagged) {
			Runtime.getRuntime().gc();
		}
	}

	/**
	 * The product and owned lists are built once and cached in objects[1] and objects[2]. If no
	 * owned entry matches a product, the filter is reset to 0.
	 */
	public static void refreshProducts(int filter, Actor city) {
		city.counters[4] = filter;
		if (!isActive(city)) return;
		if (city.slots[1] == null) {
			Segment products = new Segment(getAppPropertyValue(toShortString("MG_PRODUCTS")), 3);
			int productCount = 0;
			if (isNonEmptyNotNull(products)) {
				Segment separator = new Segment(toShortString(","), 3);
				Actor tokens = new Actor(products, separator, 125);
				// Java evaluates arguments left to right, so countEntries runs on tokens before
				// splitLines does.
				Segment[] entries = GameLogic.splitLines(tokens, productCount = countEntries(tokens), city);
				city.slots[1] = entries;
			}

			// Filter 2 keeps only entries that pass checkEntry or checkQuota. With no products,
			// this gives an empty array.
			if (city.counters[4] == 2) {
				Segment[] kept = new Segment[productCount];
				int keptCount = 0;

				for (int i = 0; i < productCount; ++i) {
					kept[i] = null;
					if (GameLogic.checkEntry(((Segment[]) city.slots[1])[i], city)) {
						kept[keptCount] = ((Segment[]) city.slots[1])[i];
						++keptCount;
					} else if (checkQuota(((Segment[]) city.slots[1])[i], city)) {
						kept[keptCount] = ((Segment[]) city.slots[1])[i];
						++keptCount;
					} else {
						((Segment[]) city.slots[1])[i] = null;
					}
				}

				city.slots[1] = null;
				city.slots[1] = kept;
				productCount = keptCount;
			}

			city.counters[2] = productCount;
			city.counters[5] = productCount;
		}

		if (city.slots[2] == null) {
			Segment owned = (Segment) GameLogic.getObject(0, (Actor) ((Actor) city.slots[3]).slots[0]);
			Segment separator = new Segment(toShortString(","), 3);
			Actor tokens = new Actor(owned, separator, 125);
			city.counters[3] = countEntries(tokens);
			Segment[] entries = GameLogic.splitLines(tokens, city.counters[3], city);
			city.slots[2] = entries;
		}

		boolean found = false; if (city.counters[2] > 0) { outer: for (int j = 0; j < city.counters[3]; j++) { Segment str = ((Segment[]) city.slots[2])[j]; for (int k = 0; k < city.counters[2]; k++) { if (segmentsEqual(((Segment[]) city.slots[1])[k], str)) { found = true; break outer; } } } }
		if (!found) city.counters[4] = 0;
	}

	private static void drawLayer(Actor view) {
		byte delta;
		int index;
		byte kind;
		int entry;
		byte step;
		switch (view.type) {
			case 4:
				drawLayer((Actor) view.slots[2]);
				GameLogic.refreshSlots(view);
				return;
			case 155:
				drawLayer((Actor) view.slots[1]);
				return;
			case 168:
				Actor cache = GameLogic.getEntries(view);
				// A cell in status 2 is processed again and not popped. The loop only moves on
				// once processStep changes that status.
				while (isBelowLimit(cache)) {
					Cell2 cell = ((Cell2[]) ((Actor) cache.slots[0]).slots[1])[cache.counters[0]];
					if (GameLogic.isSelectable(cell)) ++cell.ticks;

					// A selectable cell is switched to status 2 on its tenth tick, and its tick
					// count starts over.
					if (GameLogic.isSelectable(cell) && 10 <= cell.ticks) {
						cell.ticks = 0;
						cell.state = 2;
					}

					if (2 == cell.state) {
						processStep(cell, GameLogic.getCurrentState());
						continue;
					}
					GameLogic.nextEntry(cache);
				}
				return;
			case 181:
				drawLayer((Actor) view.slots[4]);
				return;
			default:
				GameLogic.setLinkedValue(0, getCurrentPlayer());

				for (index = 0; 0 + index < view.counters[1]; ++index) {
					entry = ((int[]) view.slots[0])[0 + index];
					// Kind is taken with mask 0xFF0000 at shift 16. Step is taken with mask 0xFF00
					// at shift 8, minus 3, so raw 0..6 gives -3..3. Example: entry 0x070500 gives
					// kind 7, step 2, delta 40.
					kind = (byte) extractBits(entry, 16711680, 16);
					step = (byte) (-3 + extractBits(entry, '\uff00', 8));
					switch (kind) {
						case 7:
							// Step 0 or a step outside -3..3 gives delta 0.
							switch (step) {
								case -3:
									delta = -50;
									break;
								case -2:
									delta = -40;
									break;
								case -1:
									delta = -30;
									break;
								case 1:
									delta = 30;
									break;
								case 2:
									delta = 40;
									break;
								case 3:
									delta = 50;
									break;
								default:
									delta = 0;
									break;
							}
							GameLogic.adjustValue((byte) 0, delta, GameLogic.getCurrentState());
							break;
						case 8:
							GameLogic.adjustValue((byte) 1, 0, GameLogic.getCurrentState());
							break;
						case 9:
							switch (step) {
								case -3:
									delta = -15;
									break;
								case -2:
									delta = -10;
									break;
								case -1:
									delta = -5;
									break;
								case 1:
									delta = 5;
									break;
								case 2:
									delta = 10;
									break;
								case 3:
									delta = 15;
									break;
								default:
									delta = 0;
									break;
							}
							GameLogic.adjustValue((byte) 2, delta, GameLogic.getCurrentState());
							break;
						case 10:
							switch (step) {
								case -3:
									delta = -9;
									break;
								case -2:
									delta = -6;
									break;
								case -1:
									delta = -3;
									break;
								case 1:
									delta = 3;
									break;
								case 2:
									delta = 6;
									break;
								case 3:
									delta = 9;
									break;
								default:
									delta = 0;
									break;
							}
							GameLogic.adjustValue((byte) 3, delta, GameLogic.getCurrentState());
							break;
						case 12:
							switch (step) {
								case -3:
									delta = -15;
									break;
								case -2:
									delta = -10;
									break;
								case -1:
									delta = -5;
									break;
								case 1:
									delta = 5;
									break;
								case 2:
									delta = 10;
									break;
								case 3:
									delta = 15;
									break;
								default:
									delta = 0;
									break;
							}
							// The counter was set to 0 before the loop, so the last kind-12 entry
							// decides its value.
							GameLogic.setLinkedValue(delta, getCurrentPlayer());
					}
				}

		}
	}

	public static void drawHighlight(Actor raw, Actor view) {
		if (raw.flags[7] != 0) {
			if (raw.flags[9] != 0 && (Actor) view.slots[2] != null) {
				setParent(null, (Actor) view.slots[2]);
				short width = GameLogic.makePair(getWidth(raw), getHeight(raw))[0];
				short height = GameLogic.makePair(getWidth(raw), getHeight(raw))[1];
				setSize(width, height, getAncestor(0, (Actor) view.slots[2]));
				setSize(width, height, (Actor) view.slots[2]);
				Actor highlight = (Actor) view.slots[2];
				setParent(getAncestor(0, (Actor) view.slots[1]), highlight);
				// The highlight is raised by half the distance between getR and 16. Example: getR
				// 10 or 22 gives distance 6, so y moves up by 3.
				int offset = 16 - getHeight(raw);
				int distance = offset;
				if (offset < 0) {
					distance = -offset;
				}

				Actor target = (Actor) view.slots[2];
				setPosition(GameLogic.getLeft(raw), (short) (GameLogic.getTop(raw) - distance / 2), target);
				moveToFront((Actor) view.slots[2]);
				return;
			}
		} else if (GameLogic.isLastInChain((Actor) view.slots[2])) {
			boolean noneFlagged = true;
			if ((Actor) view.slots[1] != null) {
				for (int i = 0; i < ((Actor) view.slots[1]).counters[1]; ++i) {
					if (getChildAt(i, (Actor) view.slots[1]).flags[7] != 0) {
						noneFlagged = false;
						break;
					}
				}
			}

			// The highlight is detached only when no child still has flag 7 set.
			if (noneFlagged) {
				setParent(null, (Actor) view.slots[2]);
			}
		}
	}

	public static void updateStateMachine(Actor a) {
		switch (a.type) {
			case 52:
				a.counters[2] = 0;
				a.flagOne = 1;
				return;
			case 96:
				Actor sound = (Actor) a.slots[0];
				if (sound != null) {
					if ((Player) sound.slots[2] == null) {
						return;
					}

					GameLogic.acquireLock();
					if (!GameLogic.isPlaying(a) && !GameLogic.isReady(a)) {
						decrementCounter();
						return;
					}

					GameLogic.acquireLock();
					a.flags[0] = 0;
					Actor current = (Actor) a.slots[0];
					GameLogic.acquireLock();
					stopPlayer(current);
					loadSound(current);
					decrementCounter();
					a.flags[1] = a.flags[1];
					GameLogic.setLooping(a.state != 0, a);
					decrementCounter();
					decrementCounter();
				}
				return;
			case 114:
				Actor child = (Actor) a.slots[2];
				// A negative counter on the child gives 0, not a.ints[1].
				child.counters[2] = GameLogic.getCounter(child) < 0 ? 0 : a.counters[1];
				child.tick(0, 0);
				updateStateMachine(child);
				updateBounds((Actor) a.slots[1]);
				return;
			default:
				if ((byte) a.flags[8] == 0) {
					return;
				}

				a.flags[8] = 0;
				updateBounds(a);
				if (a.type != 51) {
					return;
				}

				if ((Actor) a.slots[6] != null) {
					Actor bounds = (Actor) a.slots[6];
					GameLogic.updateBounds2(bounds);
					GameLogic.updateBounds(bounds);
				}
				return;
		}
	}

	public static void setupCity(byte id, Controller ctrl) {
		// Cost is hidden at tier 2 and when the cost is 0.
		boolean showCost = 2 != ctrl.tier;
		Actor model = ctrl.model;
		Actor parent = GameLogic.getParentNode(getCurrentPlayer());
		Actor player = getCurrentPlayer();
		setParent(null, (Actor) model.slots[26]);
		GameLogic.updateStatPanels(id, model);

		int cost = GameLogic.getCost(player);
		if (cost == 0) {
			showCost = false;
		}

		if (showCost) {
			Actor costLabel = ((Actor[]) model.slots[30])[0];
			GameLogic.setData(new Segment(cost, 3), costLabel);
			refreshState(true, (Actor) model.slots[34]);
		} else {
			refreshState(false, (Actor) model.slots[34]);
		}

		// Label order: over the limit comes first, then not enough resources, then the tile names.
		if (!isWithinLimit(id, GameLogic.getCurrentState())) {
			GameLogic.setArray(new Segment((Segment) model.slots[20], 3), model);
		} else if (showCost && !hasEnoughResources(player)) {
			GameLogic.setArray(new Segment((Segment) model.slots[19], 3), model);
		} else {
			setLabel(new Segment(getTilesOfType((Actor) model.slots[23], id), 3), model);
		}

		int value = GameLogic.getValue6(id, parent);
		Actor[] labels = (Actor[]) model.slots[30];
		Actor valueLabel = labels[3];
		GameLogic.setData(new Segment(value, 3), valueLabel);
		refreshState(true, labels[3]);
		refreshState(false, labels[2]);
		refreshState(false, labels[4]);
		refreshState(false, (Actor) model.slots[27]);
		int position;
		if (GameLogic.isFlagSet(id, parent)) {
			position = 10;
		} else if (isAnyFlagSet(id, parent)) {
			position = 12;
		} else {
			position = 11;
		}

		GameLogic.setFrame(position, (Actor) model.slots[15]);
		boolean outOfLimit;
		if (!isWithinLimit(id, GameLogic.getCurrentState())) {
			outOfLimit = true;
		} else {
			outOfLimit = false;
		}

		applyCellType(id, outOfLimit, model);
		ctrl.previous = id;
	}

	/**
	 * Keeps at most three dirty rectangles. heights, widths, colors and offsets hold x, y, w and
	 * h; xs holds the areas and phase holds the count. A rectangle with zero or negative width or
	 * height is ignored.
	 */
	public static void mergeDirtyRect(short x, short y, short w, short h, Sprite s) {
		if (w > 0 && h > 0) {
			boolean pairMerged = false;
			short bestX = 0;
			short bestY = 0;
			short bestW = 0;
			short bestH = 0;
			int bestArea = 2000000;
			int bestIndex = 0;
			int otherIndex = 1;
			int area = w * h;
			int[] areas = s.xs;
			int rectCount = s.phase;

			// Try to grow one of the stored rectangles to cover the new one
			for (int i = 0; i < rectCount; ++i) {
				short rx = s.heights[i];
				short ry = s.widths[i];
				short rw = s.colors[i];
				short rh = s.offsets[i];
				short left = x;
				if (rx < x) {
					left = rx;
				}
				short top = y;
				if (ry < y) {
					top = ry;
				}
				short rectRight = (short) (rx + rw);
				short right;
				if (rectRight > (right = (short) (x + w))) {
					right = rectRight;
				}
				short unionW = (short) (right - left);
				short rectBottom = (short) (ry + rh);
				short bottom;
				if (rectBottom > (bottom = (short) (y + h))) {
					bottom = rectBottom;
				}
				short unionH = (short) (bottom - top);
				int unionArea = unionW * unionH;
				// A stored rectangle is grown if the union wastes no more than s.anchor. Example:
				// 10x10 at (0,0) plus 10x10 at (10,0) gives a union of 200, so waste is 200 minus
				// 200, which is 0.
				if (unionArea - (s.xs[i] + area) <= s.anchor) {
					s.heights[i] = left;
					s.widths[i] = top;
					s.colors[i] = unionW;
					s.offsets[i] = unionH;
					areas[i] = unionArea;
					return;
				}

				if (unionArea < bestArea) {
					bestArea = unionArea;
					bestX = left;
					bestY = top;
					bestW = unionW;
					bestH = unionH;
					bestIndex = i;
				}
			}

			// A free slot is used before any forced merge.
			if (rectCount < 3) {
				s.heights[rectCount] = x;
				s.widths[rectCount] = y;
				s.colors[rectCount] = w;
				s.offsets[rectCount] = h;
				areas[rectCount] = w * h;
				++s.phase;
				return;
			}

			// All slots used: see whether merging two stored rectangles is cheaper
			for (int i = 0; i < 2; ++i) {
				for (int j = i + 1; j < 3; ++j) {
					short ax = s.heights[i];
					short ay = s.widths[i];
					short aw = s.colors[i];
					short ah = s.offsets[i];
					short bx = s.heights[j];
					short by = s.widths[j];
					short bw = s.colors[j];
					short bh = s.offsets[j];
					short left = bx;
					if (ax < bx) {
						left = ax;
					}
					short top = by;
					if (ay < by) {
						top = ay;
					}
					short aRight = (short) (ax + aw);
					short right;
					if (aRight > (right = (short) (bx + bw))) {
						right = aRight;
					}
					short unionW = (short) (right - left);
					short aBottom = (short) (ay + ah);
					short bottom;
					if (aBottom > (bottom = (short) (by + bh))) {
						bottom = aBottom;
					}
					short unionH = (short) (bottom - top);
					int unionArea = unionW * unionH;
					if (unionArea < bestArea) {
						pairMerged = true;
						bestArea = unionArea;
						bestX = left;
						bestY = top;
						bestW = unionW;
						bestH = unionH;
						bestIndex = i;
						otherIndex = j;
					}
				}
			}

			s.heights[bestIndex] = bestX;
			s.widths[bestIndex] = bestY;
			s.colors[bestIndex] = bestW;
			s.offsets[bestIndex] = bestH;
			areas[bestIndex] = bestArea;
			if (pairMerged) {
				s.heights[otherIndex] = x;
				s.widths[otherIndex] = y;
				s.colors[otherIndex] = w;
				s.offsets[otherIndex] = h;
				areas[otherIndex] = w * h;
			}
		}
	}

	/**
	 * Always returns true. A nonzero mode saves, but only if some node has nonzero status. Mode 0
	 * loads only when the store exists.
	 */
	public static boolean openOrSaveStore(int mode, Actor store) {
		if (mode != 0) {
			boolean dirty = false;

			for (int i = 0; i < store.counters[0]; ++i) {
				if (((Actor[]) store.slots[0])[i].state != 0) {
					dirty = true;
					break;
				}
			}

			if (dirty) {
				int size = GameLogic.serializedSize(store);
				Actor writer = new Actor((Segment) store.slots[1], (byte) 1, size);
				// Marker that identifies a valid save
				GameLogic.writeInt(1612292088, writer);
				// The save count is raised in memory before it is written. It is raised even if
				// the write later fails.
				int saveCount = store.counters[1] + 1;
				store.counters[1] = saveCount;
				GameLogic.writeInt(saveCount, writer);

				for (int i = 0; i < store.counters[0]; ++i) {
					GameLogic.writeNode(writer, ((Actor[]) store.slots[0])[i]);
				}

				stopPlayer(writer);
			}
			return true;
		}

		Segment name = (Segment) store.slots[1];
		RecordStore recordStore = null;
		boolean exists = true;
		try {
			// Opening with create false only tests whether the store exists, so a load never
			// creates one.
			recordStore = RecordStore.openRecordStore(GameLogic.charsToString(name), false);
		} catch (Throwable ignore) {
			exists = false;
		}
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
			}
		} catch (Throwable ignore) {
			exists = false;
		}
		if (exists) {
			int size = GameLogic.serializedSize(store);
			Actor reader = new Actor((Segment) store.slots[1], (byte) 0, size);
			GameLogic.refreshChildren(store);
			// Nodes are restored only when the marker written on save matches. Otherwise they keep
			// the state from refreshChildren.
			if (isBlocked(reader) && GameLogic.readInt(reader) == 1612292088) {
				store.counters[1] = GameLogic.readInt(reader);

				for (int i = 0; i < store.counters[0]; ++i) {
					GameLogic.restoreState(reader, ((Actor[]) store.slots[0])[i]);
				}
			}

			stopPlayer(reader);
		}

		return true;
	}

	public static void initMenuItems(Actor m) {
		GameLogic.updateAll(m);
		Actor items = (Actor) ((Actor) m.slots[7]).slots[0];
		Actor item = (Actor) GameLogic.getObject(2, items);

		m.slots[18] = item;
		item = (Actor) GameLogic.getObject(3, items);
		m.slots[20] = item;
		item = (Actor) GameLogic.getObject(1, items);
		m.slots[22] = item;
		item = (Actor) GameLogic.getObject(4, items);
		m.slots[21] = item;
		GameLogic.initWithArray((Segment) GameLogic.getObject(m.counters[10], (Actor) ((Actor) m.slots[17]).slots[0]), (Actor) m.slots[13]);
		GameLogic.setData((Segment) GameLogic.getObject(m.counters[9], (Actor) ((Actor) m.slots[16]).slots[0]), (Actor) m.slots[20]);
		Actor selected = (Actor) GameLogic.getObject(0, (Actor) ((Actor) m.slots[15]).slots[0]);
		m.slots[19] = selected;
	}

}
