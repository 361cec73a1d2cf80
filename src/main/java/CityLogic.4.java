import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class CityLogic {
	
	public static boolean enabled = true;
	public static Actor currentCity;
	public static simcitymetropolis game;
	public static Object lock;
	public static int[] tileIds;
	public static int[] tileFlags;
	public static short[] shortBuffer;
	public static MainCanvas renderer;
	public static byte[] byteBuffer;
    public static simcitymetropolis mainGame;
    public static Sprite config;
    public static Image backImage;
    public static Actor cursor;
    public static int counter;
    
	/**
	 * slots[0] holds the encoded bytes, slots[1] the content type written by setMimeType, and
	 * slots[2] the resulting player. Returns true only if the player was created and realized.
	 */
	public static boolean loadSound(Actor actor) {
	    GameLogic.acquireLock();
	    try {
	        Player player = Manager.createPlayer(
	            new ByteArrayInputStream((byte[]) actor.slots[0]),
	            (String) actor.slots[1]
	        );
	        actor.slots[2] = player;
	        
	        ((Player) actor.slots[2])
	            .addPlayerListener((Actor) getRootActor().slots[0]);
	        
	        ((Player) actor.slots[2]).realize();
	    } catch (Throwable t) {
	        // A player can exist here if addPlayerListener or realize threw. It is closed so that
	        // a half-built player is not left in slots[2].
	        if (((Player) actor.slots[2]) != null) {
	            ((Player) actor.slots[2]).close();
	        }
	        actor.slots[2] = null;
	    }
	    
	    // Runs on both the success and the failure path.
	    decrementCounter();
	    return ((Player) actor.slots[2]) != null ? true : false;
	}
	/**
	 * Types 4 and default pass the cell down the chain. Only types 181 and 45 act on it.
	 */
	private static void processStep(Cell2 cell, Actor actor) {
        switch (actor.type) {
            case 181:
                Marker marker = (Marker) actor.slots[3];
                if (marker.level == 16) {
                    if (GameLogic.isMatchingE(cell)) {
                        applyMarker(marker);
                    }
                }
                break;
            case 45:
                fillRegion(cell.x, cell.y, GameLogic.getKindCode(cell), false, actor);
                break;
            case 4:
                processStep(cell, (Actor) actor.slots[4]);
                break;
            default:
                Actor target = actor.getParent();
                processStep(cell, target);
        }
    }
	public static void releaseResources(Actor actor) {
        GameLogic.disposeAll(actor);
        
        // relink and updateChildren need these references, so the slots are cleared only after
        // those calls.
        if ((Actor) actor.slots[19] != null) {
            setParent(null, (Actor) actor.slots[19]);
            actor.slots[19] = null;
        }
        
        actor.slots[22] = null;
        actor.slots[21] = null;
        actor.slots[18] = null;
        actor.slots[20] = null;
        
        GameLogic.updateChildren((Actor) actor.slots[15]);
        GameLogic.updateChildren((Actor) actor.slots[16]);
        GameLogic.updateChildren((Actor) actor.slots[17]);
        
        actor.slots[15] = null;
        actor.slots[16] = null;
        actor.slots[17] = null;
    }
	public static void refreshTimer(int value, Actor actor) {
        if (GameLogic.isEnabled()) {
            GameLogic.setMode(value, false, (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[9]);
            // The counter is raised to 30000 only when it is at or below 4000, and it is never
            // lowered here.
            if (actor.counters[6] <= 4000) {
                actor.counters[6] = 30000;
            }
        }
    }
	public static void resetCursor(Actor actor) {
        if (actor.flagOne != 0) {
            Actor target = (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[7];
            if (target.counters[0] == 0) {
                int result = GameLogic.setViewMode(actor.counters[3], target);
                actor.counters[3] = result;
            }
            actor.flagOne = 0;
        }
        actor.counters[1] = 0;
        updateBounds((Actor) actor.slots[0]);
    }
	
	public static void updateScroll(boolean flag, Actor actor) {
		if (flag || !isPowered(getLinkedC(getCurrentPlayer()))) {
	        if ((Actor) ((Actor) actor.slots[5]).slots[11] != null) {
                updateStateMachine((Actor) ((Actor) actor.slots[5]).slots[11]);
            }
        } else if ((Actor) ((Actor) actor.slots[5]).slots[11] != null) {
            resetRequest((Actor) ((Actor) actor.slots[5]).slots[11]);
        }
	}
	  public static void readHeader(Actor source, Actor target) {
	        target.flags[0] = GameLogic.getYValue(source);
	        target.flags[1] = GameLogic.getYValue(source);
	        target.flags[2] = GameLogic.getYValue(source);
	        target.state = GameLogic.getYValue(source);
	        // Only bit 0 of this byte is used.
	        int b = GameLogic.readByte(source);
	        target.flagOne = (short) (((b & 1) != 0) ? 1 : 0);
	    }
	
	/**
	 * counters[2] is the current index, and a negative previous index means nothing was selected.
	 * The previous entry is cleared before the new one is set up.
	 */
	public static void selectIndex(int index, boolean z, boolean z1, boolean z2, Actor actor) {
        int prevIndex = actor.counters[2];
        actor.counters[2] = index;
        if (prevIndex >= 0 && prevIndex != index) {
            setFlags(false, false, ((Actor[]) actor.slots[4])[prevIndex]);
        }
        Actor target = ((Actor[]) actor.slots[4])[index];
        setupNode(target, false, (Actor) actor.slots[7]);
        updateFlags(true, z1, z2, target);
        GameLogic.updateBounds(actor);
        if (z) {
            refreshLinks(target);
        }
        actor.counters[3] = actor.counters[2];
    }
	public static void setMimeType(Actor actor, Path path) {
        String mime;
        // Codes 2, 9, 11 and 12, and any code outside 0 to 12, all yield "Undefined". Each call
        // replaces path.actor with a new Actor.
        switch (GameLogic.readInt(actor)) {
            case 0: mime = "audio/x-wav"; break;
            case 1: mime = "audio/midi"; break;
            case 2: mime = "Undefined"; break;
            case 3: mime = "audio/vnd.qcelp"; break;
            case 4: mime = "audio/aac"; break;
            case 5: mime = "audio/x-tone-seq"; break;
            case 6: mime = "application/x-smaf"; break;
            case 7: mime = "text/x-imelody"; break;
            case 8: mime = "audio/mpeg"; break;
            case 9: mime = "Undefined"; break;
            case 10: mime = "audio/amr"; break;
            case 11: mime = "Undefined"; break;
            case 12: mime = "Undefined"; break;
            default: mime = "Undefined"; break;
        }
        path.actor = new Actor(64);
        path.actor.slots[1] = mime;
        readState(actor, path.actor);
    }
	
	public static boolean isSelected(Actor actor) {
        switch (actor.type) {
            case 67:
                return isSelected((Actor) actor.slots[14]);
            case 62:
                if (!isPowered(actor) || ((Actor) GameLogic.getObject(0, (Actor) ((Actor) actor.slots[0]).slots[0])).getParent() != GameLogic.getRootNode()) {
                    return false;
                }
                return true;
            default:
                return actor.flagOne != 0;
        }
    }
	
	private static void appendValue(int value, Actor actor) {
		Actor target = (Actor) ((Actor) actor.slots[3]).slots[4];
        // Values with bit 24 set are also counted in counters[0]. counters[1] is the next write
        // index.
        if ((value & 0x1000000) != 0) {
            target.counters[0]++;
        }
        ((int[]) target.slots[0])[target.counters[1]++] = value;
	}
	/**
	 * The reads must follow the stream order: slot byte, kind, slotIndex, target.count item bytes,
	 * then the unit payload. target.count and items must be set before this call.
	 */
	public static void readEntry(Actor source, Group target) {
	        byte x = GameLogic.readByte(source);
	        target.kind = GameLogic.readByte(source);
	        target.steps = GameLogic.readByte(source);
	        for (int i = 0; i < target.count; i++) {
	            target.members[i] = GameLogic.readByte(source);
	        }
	        // -1 means "no slot": use slot 0 temporarily and release it afterwards
	        int z = (x == -1) ? 1 : 0;
	        byte slotId = (z != 0) ? 0 : x;
	        target.unit = GameLogic.createUnit(slotId, target);
	        Unit unit = target.unit;
	        // A kind 1 unit stores a flag byte and a value byte. Every other kind stores two
	        // big-endian shorts.
	        if (unit.kind != 1) {
	            unit.high = readShortBE(source);
	            unit.low = readShortBE(source);
	        } else {
	            int v = GameLogic.readByte(source);
	            unit.enabled = v == 1;
	            unit.value = GameLogic.readByte(source);
	        }
	        if (z != 0) {
	            GameLogic.releaseUnit(target);
	        }
	    }
	public static void placeItem(byte b1, int i1, int i2, boolean z, Actor actor) {
        Actor target = actor.getParent();
        Cell2 cell = createEntry(b1, i1, i2, z, target);
        emitEvent(cell, (Actor) actor.slots[1]);
        GameLogic.refreshArea(cell.x, cell.y, GameLogic.getKindCode(cell), target);
        if (z) {
            for (int i = 0; i < 5; i++) {
                Actor source = (Actor) actor.slots[0];
                GameLogic.addToStat((byte) i, GameLogic.getValueOffset(GameLogic.getByteValue(cell), (byte) i, source), target);
            }
        }
    }
	/**
	 * Source coordinates are shifted by src.angle and src.alpha before clipping. When src.flipped
	 * is set, no clipping is done and the region is copied at full size.
	 */
	public static void blitRegion(Sprite dst, short srcX, short srcY, short dstX, short dstY, short w, short h, Sprite src) {
        short dx = (short) (srcX + src.angle);
        short dy = (short) (srcY + src.alpha);
        short sx = dx;
        short sy = dy;
        short sw = w;
        short sh = h;
        // clip the region against the sprite's bounds
        if (!src.flipped) {
            short mx = src.speed;
            short my = src.rotation;
            int clipRight = mx + src.frame;
            int me = dx + w;
            int clipBottom = my + src.scale;
            int mb = dy + h;
            // The clip box runs from speed to speed + frame across and from rotation to rotation +
            // scale down. For example, dx = 5 and speed = 8 give sx = 8, and the destination
            // moves right by the same 3.
            if (mx > dx) {
                sx = mx;
            }
            if (my > dy) {
                sy = my;
            }
            if (clipRight < me) {
                me = clipRight;
            }
            if (clipBottom < mb) {
                mb = clipBottom;
            }
            sw = (short) (me - sx);
            sh = (short) (mb - sy);
        }
        // A region lying wholly outside the box gives a zero or negative size, and nothing is
        // copied.
        if (sw <= 0) {
            return;
        }
        if (sh <= 0) {
            return;
        }
        src.copyFrom(dst, sx, sy, dstX + (sx - dx), dstY + (sy - dy), sw, sh, (byte) 0);
	}
	public static boolean canPlace(Cell2 cell, Actor actor) {
        if (actor.type != 149) {
            byte b1 = GameLogic.getByteValue(cell);
            short bb = cell.x;
            short ee = cell.y;
            boolean valid = isEmptyArea(cell);
            if (valid) {
                // A throwaway probe Actor: a non-zero counters[1] after filling means the
                // placement is accepted.
                Actor tmp = new Actor(58);
                placeEntries(tmp, (byte) 5, false, false, true, b1, bb, ee, actor);
                valid = (tmp.counters[1] != 0);
            }
            return valid;
        }
        return canPlace(cell, (Actor) actor.slots[6]);
    }

    public static void flushBuffer(Actor actor) {
        GameLogic.updateAll2(actor);
        if (actor.state != 0) {
            Actor mv = (Actor) getCurrentPlayer().slots[6];
            mv.state = 1;
            Actor t = (Actor) actor.slots[7];
            GameLogic.setParentLink(t, (Actor) mv.slots[2]);
            GameLogic.setParentLink(t, (Actor) mv.slots[4]);
            GameLogic.visitNode((Actor) mv.slots[5], (Actor) mv.slots[4]);
        }
    }

    public static void stopPlayback(Actor actor) {
        if (actor.flagOne != 0) {
            actor.flagOne = 0;
            return;
        }
        // counters[3] is zeroed before handleKey, so the stored key is delivered once. A set
        // flagOne absorbs one call without delivering it.
        if (actor.counters[3] != 0) {
            refreshState(false, (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[6]);
            int key = actor.counters[3];
            actor.counters[3] = 0;
            updateBounds((Actor) actor.slots[1]);
            actor.handleKey(key);
        }
    }

    public static Cell2 findHit(int x, int y, Actor actor) {
        ListNode cur = (ListNode) ((Actor) actor.slots[8]).slots[0];
        while (cur != null) {
            Cell2 cell = cur.value;
            if (isInsideArea(x, y, cell)) {
                return cell;
            }
            cur = cur.next;
        }
        return null;
    }

    public static void runAnimation(byte dir, Node node) {
        if (node.kind != 1) {
            node.phase = 0;
        }
        node.dir = dir;
        node.delay = 500;
        // Kind 1 nodes take one step. Other nodes take one step if already hovering and two
        // otherwise. Stepping stops early once the hovering state changes, and direction 5 takes
        // no step.
        int max = (node.kind != 1) ? (isHovering(node) ? 1 : 2) : 1;
        boolean before = isHovering(node);
        if (dir != 5) {
            for (int i = 0; i < max && before == isHovering(node); i++) {
            	stepWalker(dir, node);
            }
        }
    }

    private static void handleEvent(Actor actor) {
        switch (actor.type) {
            case 100:
            	runCommand(-47, (Context) ( (Actor) actor.slots[10]).slots[11]);
            	 updateDisplay((Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[9]);
                break;
            case 113:
                break;
            default:
                actor.release();
        }
    }

    /**
     * The sample values are changed in place before writing, so the caller's array no longer holds
     * the raw values afterwards. out[7 + index] receives the per-index value, and sample data
     * begins at 7 + out[0].
     */
    public static void packSamples(int index, short value, int[] samples, short[] out) {
        out[7 + index] = value;
        for (int i = 0; i < out[1]; i++) {
            // Java masks an int shift count to its low 5 bits, so this shifts right by -out[3] &
            // 31. For example, out[3] = -8 shifts each sample right by 8.
            samples[i] >>= -out[3];
        }
        int base = 7 + out[0];
        // With out[2] == 2 the offset is halved to count shorts. For example, index 3 with out[1]
        // = 2 gives 12 >> 1 = 6, so writing starts at base + 6. For one-byte samples the offset
        // stays in bytes and is halved at the write.
        int bitOffset = index * out[2] * out[1];
        if (out[2] > 1) {
            bitOffset = (bitOffset >> 1) + base;
        }
        for (int i = 0; i < out[1]; i++) {
            int v = samples[i];
            if (out[2] == 2) {
                out[bitOffset] = (short) v;
            } else {
                // two 8-bit samples share one short: keep the other half, write this one
                int pos = base + (bitOffset >> 1);
                // & binds looser than <<, so the mask is 255 << shift. An even bitOffset keeps the
                // low byte and puts v in the high byte, and an odd one does the reverse. For
                // example, offsets 0 and 1 fill the high and then the low byte of out[base].
                out[pos] = (short) (out[pos] & 255 << ((bitOffset & 1) << 3) |
                                   (v & 0xff) << ((~bitOffset & 1) << 3));
            }
            bitOffset++;
        }
    }
    
    public static void relinkNode(Actor target, Actor node) {
        Actor root = (Actor) node.slots[1];
        if ((Actor) root.slots[2] != (Actor) root.slots[3] && node != target) {
            GameLogic.unlinkNode(node, root);
            Actor prev = GameLogic.findPrevSibling(target, root);
            node.slots[0] = target;
            if (prev != null) {
                prev.slots[0] = node;
            } else {
                root.slots[3] = node;
            }
        }
        updateBounds(node);
    }
    /**
     * Entries at or beyond the new capacity are dropped. counters[1] is left unchanged.
     */
    public static void setCapacity(int value, Actor actor) {
        actor.counters[0] = value;
        Actor[] newArray = new Actor[actor.counters[0]];
        
        int min = (actor.counters[0] < actor.counters[1]) ?
                  actor.counters[0] : actor.counters[1];
        
        for (int i = 0; i < min; i++) {
            newArray[i] = ((Actor[]) actor.slots[4])[i];
        }
        
        actor.slots[4] = newArray;
    }
    
    /**
     * Swap-remove: the last live entry fills the hole, so the order is not kept. flagOne is the
     * live count, and only the first match is removed.
     */
    private static void removeEntry(Cell2 cell, Actor actor) {
        for (int i = 0; i < actor.flagOne; i++) {
            if (((Cell2[]) actor.slots[1])[i] == cell) {
                actor.flagOne = (short) (actor.flagOne - (short) 1);
                ((Cell2[]) actor.slots[1])[i] = ((Cell2[]) actor.slots[1])[actor.flagOne];
                ((Cell2[]) actor.slots[1])[actor.flagOne] = null;
                return;
            }
        }
    }
    
    /**
     * counters[1] is the write position and counters[2] its high-water mark, and counters[3]
     * follows the mark. If count would pass the end of dst, arraycopy throws before any counter
     * changes.
     */
    public static int writeBytes(byte[] source, int count, Actor actor) {
        byte[] dst = (byte[]) actor.slots[0];
        System.arraycopy(source, 0, dst, actor.counters[1], count);
        actor.counters[1] += count;
        if (actor.counters[1] > actor.counters[2]) {
            actor.counters[2] = actor.counters[1];
            actor.counters[3] = actor.counters[1];
        }
        return count;
    }

	public static void cloneState(Actor source, Actor target) {
        refreshState(false, target);
        setSize(getWidth((Actor) target.slots[8]), getHeight((Actor) target.slots[8]), target);
        GameLogic.setRect((short) 0, (short) 0, getWidth(source), getHeight(source), target);
        setParent(target, (Actor) target.slots[8]);
        setParent(source, target);
        for (int i = 0; i < target.counters[0]; i++) {
            ((Actor[]) target.slots[6])[i].processState();
        }
    }

	  public static int computeValue(Marker marker) {
	        switch (marker.level) {
	            case 0:
	                return GameLogic.getStat(27, GameLogic.getCurrentTarget());
	            case 3:
	            case 4:
	            case 5:
	            case 8:
	            case 10:
	            case 17:
	            case 20:
	                return GameLogic.getRank(GameLogic.getCurrentTarget());
	            case 9:
	                return computeCost(getSelectedUnit());
	            case 15:
	                return computeCost(GameLogic.getCurrentUnit());
	            case 26:
	                return GameLogic.getMetric(getSelectedUnit());
	            case 29:
	                return GameLogic.getMetric(GameLogic.getCurrentUnit());
	            // Any level not listed yields -1.
	            default:
	                return -1;
	        }
	    }

	 /**
	  * For type 123, flags[8] is left alone and only a child with flags[7] set is updated.
	  */
	 public static void setFlag(boolean flag, Actor actor) {
	        if (actor.type != 123) {
	            actor.flags[8] = (short) (flag ? 1 : 0);
	            return;
	        }
	        if ((Actor) actor.slots[0] != null && ((Actor) actor.slots[0]).flags[7] != 0) {
	            GameLogic.updateVisibility(flag, (Actor) actor.slots[0]);
	        }
	    }
	 /**
	  * Event -127 is sent only when the selected state in flags[9] changes. Event -124 is sent
	  * only while selecting with z1. Nothing happens unless flags[7] is set.
	  */
	 private static void updateFlags(boolean z, boolean z1, boolean z2, Actor actor) {
	        if (actor.flags[7] != 0) {
	            if ((z ? 1 : 0) != actor.flags[9]) {
	                actor.flags[9] = (short) (z ? 1 : 0);
	                GameLogic.dispatchEvent(actor, -127, (z ? 1 : 0), actor);
	            }
	            if (z && z1) {
	                GameLogic.dispatchEvent(actor, -124, (z2 ? 1 : 0), actor);
	            }
	        }
	    }
	 /**
	  * slots[0] is the first child and slots[1] the last. Each appended child's slots[0] points to
	  * the child appended before it.
	  */
	 public static void appendChild(Actor child, Actor parent) {
	        if ((Actor) parent.slots[0] == null) {
	            parent.slots[0] = child;
	            parent.slots[1] = child;
	        } else {
	            child.slots[0] = (Actor) parent.slots[1];
	            parent.slots[1] = child;
	        }
	        parent.counters[0]++;
	    }
	 private static void updateView(Actor actor) {
		 Actor tmp = (Actor) actor.slots[14];
		 arrangeCells(((Actor) actor.slots[20]).getParent(), (Actor) actor.slots[18], tmp);
	        arrangeChildren((Actor) actor.slots[18]);
	        GameLogic.setChildVisible(isOverCapacity((Actor) actor.slots[18]), (Actor) actor.slots[13]);
	    }
	 
	 public static Actor findObject(int index) {
	        return GameLogic.buildNode(index, GameLogic.getLocale(), 0, (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[4]);
	    }
	 
	 public static void advanceFrame(Actor actor) {
	        actor.counters[6]++;
	        // counters[6] cycles 0, 1, 2, 3 and then back to 0.
	        if (actor.counters[6] > 3) {
	            actor.counters[6] = 0;
	        }
	        GameLogic.selectSlot(actor.counters[6], actor);
	        refreshLinks(GameLogic.getRootNode());
	        GameLogic.layoutItems(actor, actor.counters[6]);
	        refreshLinks((Actor) actor.slots[8]);
	    }

	 public static boolean isWithinLimit(byte index, Actor actor) {
	        if (((Slot[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[10])[20].active) {
	            return true;
	        }
	        if (getSlot3(index, (Actor) actor.slots[0]) > getLevel(getSubView())) {
	            return false;
	        }
	        return true;
	    }
	  public static void assignSlot(byte index, Actor actor) {
	        int i = offsetFor(getIndex((Actor) actor.slots[5]), index);
	        if (((Actor[]) actor.slots[4])[i] != null) {
	            ((Palette[]) actor.slots[1])[index] = (Palette) GameLogic.getObject(0, (Actor) ((Actor[]) actor.slots[4])[i].slots[0]);
	        }
	    }
	  /**
	   * Deselection runs while ctrl is still linked under the old parent. Selection runs only
	   * after it is linked under the new one.
	   */
	  public static void setParent(Actor actor, Actor ctrl) {
	        Actor prev = (Actor) ctrl.slots[1];
	        if (prev != null) {
	            if (GameLogic.isLastInChain(ctrl)) {
	                updateBounds(ctrl);
	                GameLogic.setSelectedRecursive(false, ctrl);
	            }
	            GameLogic.unlinkNode(ctrl, prev);
	        }
	        ctrl.slots[1] = actor;
	        if (actor != null) {
	            linkChild(ctrl, actor);
	            if (GameLogic.isLastInChain(ctrl)) {
	                updateBounds(ctrl);
	                GameLogic.setSelectedRecursive(true, ctrl);
	            }
	        }
	    }
	  public static void refreshLayout(Actor actor) {
	        flushBuffer(actor);
	        if (!isActive((Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[13])) {
	            int v = GameLogic.findSlotIndex((Actor) actor.slots[8], -20);
	            if (v >= 0) {
	                GameLogic.removeItem((Actor) actor.slots[8], v);
	            }
	        }
	        layoutRow((Actor) actor.slots[8], 0, actor.counters[6]);
	    }
	  /**
	   * Marks a size-by-size square whose bottom-right corner is (x, y), in a grid 141 cells wide.
	   * For example, size 3 at (10, 5) covers columns 8 to 10 and rows 3 to 5, and the corner bit
	   * is 10 + 5 * 141 = 715. A size of 0 or less marks nothing, but flagOne is still set.
	   */
	  public static void fillRegion(int x, int y, int size, boolean flag, Actor actor) {
	        int x0 = x - size + 1;
	        int x1 = x;
	        int y0 = y - size + 1;
	        int y1 = y;
	        for (int j = y0; j <= y1; j++) {
	            for (int i = x0; i <= x1; i++) {
	                setBit(i + j * 141, flag, (int[]) actor.slots[3]);
	            }
	        }
	        actor.flagOne = 1;
	    }
	  public static void attachTo(Actor item, Actor actor) {
	        if (actor.flagOne == 0) {
	            if (!isIdleEntity(actor)) {
	                GameLogic.attachChild(item, (Actor) actor.slots[0], actor);
	            } else if ((Actor) actor.slots[2] != null) {
	                actor.slots[2] = item;
	            } else {
	                actor.slots[2] = item;
	            }
	        }
	    }
	  public static void registerItem(Actor item) {
		  Actor tmp = (Actor) GameLogic.getRootNode().slots[6];
	        // Vector.indexOf compares with equals, so an item equal to one already listed is not
	        // added.
	        boolean found = ((Vector) tmp.slots[0]).indexOf(item) >= 0;
	        if (!found) {
	            ((Vector) tmp.slots[0]).addElement(item);
	        }
	    }
	   public static Cell2 createEntry(byte level, int col, int row, boolean commit, Actor actor) {
	        Cell2 cell = new Cell2((Actor) actor.slots[1], level, col, row, 0);
	        if (commit) {
	            Actor owner = (Actor) actor.slots[2];
	            if (owner.type != 155) {
	                placeEntity(cell, owner);
	            } else {
	                GameLogic.addEntry(cell, owner);
	            }
	        }
	        // Every entry also joins the depth-sorted hit list in slots[8].
	        GameLogic.insertSorted(cell, (Actor) actor.slots[8]);
	        return cell;
	    }
	   /**
	    * Tries the four start positions of a 2 by 2 block. Returns true only when the position is
	    * in range, its bit is set and none of the four passes areAllTilesBuildable.
	    */
	   public static boolean hasSpace(int minX, int minY, Actor actor) {
	        if (GameLogic.isInRange(minX, minY) && GameLogic.isTileMarked(minX, minY, actor)) {
	            int maxX = minX + 2 - 1;
	            int maxY = minY + 2 - 1;
	            boolean result = false;
	            outer:
	            for (int y = minY; y <= maxY; y++) {
	                for (int x = minX; x <= maxX; x++) {
	                    if (areAllTilesBuildable(x, y, 2, actor)) {
	                        result = true;
	                        break outer;
	                    }
	                }
	            }
	            return !result;
	        }
	        return false;
	    }
	   public static void initBuffer(int size, int limit, Actor actor) {
		   actor.slots[2 ] =new Actor[16];
		   actor.counters[2] = limit;
		   actor.counters[5] = 0;
		   Actor tmp = new Actor(123);
		   actor.slots[6] = tmp;
		   tmp = new Actor(123);
		   actor.slots[5] = tmp;
		   actor.counters[1] = size;
		   actor.counters[4] = 0;
		   actor.counters[3] = 0;
	   }
	   public static void refreshView(Actor actor) {
	        GameLogic.refresh(actor);
	        if (((Actor) actor.slots[8]).counters[1] > 0) {
	            refreshLinks(getChildAt(actor.counters[6], (Actor) actor.slots[8]));
	            setWith(actor.counters[6], true, (Actor) actor.slots[8]);
	        }
	    }

	    public static boolean tryHit(int x, int y, int range, Actor actor) {
	        if (areAllTilesBuildable(x, y, range, (Actor) actor.slots[4])) {
	        	Actor tmp = (Actor) actor.slots[1];
	        	if (tryHit(getRangeLimit((Actor) actor.slots[6]), x, y, tmp)) {
	                return true;
	            }
	        }
	      	return false;
	    }
	    
	    public static void moveToFront(Actor actor) {
	        Actor ctrl = (Actor) actor.slots[1];
	        if ((Actor) ctrl.slots[2] != (Actor) ctrl.slots[3]) {
	            GameLogic.unlinkNode(actor, ctrl);
	            actor.slots[0] = (Actor) ctrl.slots[3];
	            ctrl.slots[3] = actor;
	        }
	        updateBounds(actor);
	    }
	    public static int getLength(Node node) {
	        if (node.kind != 1) {
	            return node.y;
	        }
	        boolean h1 = (1 == node.flagged) ? true : false;
	        return (h1 || !isHovering(node)) ?
	            node.y : node.cell.y;
	    }
    public static Actor findTrack(Actor actor) {
        Actor[] arr = (Actor[]) actor.slots[4];
        // Scans from the newest entry down. The fallback reads index counters[1] - 1, so
        // counters[1] must be at least 1.
        for (int i = actor.counters[1] - 1; i >= 0; i--) {
            if (isSelected(arr[i]) && GameLogic.containsNode(arr[i].getParent(), (Actor) actor.slots[7])) {
                return arr[i];
            }
        }
        return ((Actor[]) actor.slots[4])[actor.counters[1] - 1];
    }
    public static void addChild(Actor child, Actor parent) {
	      switch (parent.type) {
	            case 0:
	            case 10:
	            case 15:
	            case 23:
	            case 74:
	            case 90:
	            case 95:
	            case 97:
	            case 101:
	            case 121:
	            case 134:
	            case 169:
	            case 179:
	                Actor[] slot = (Actor[]) parent.slots[6];
	                slot[parent.counters[0]++] = child;
	                break;
	            default:
	                slot = (Actor[]) parent.slots[2];
	                slot[parent.counters[0]++] = child;
	        }
	    }
    public static void emitEvent(Cell2 cell, Actor actor) {
        // Mode 1 skips marking, mode 0 also processes the step, and any other mode only marks.
        if (cell.kind != 1) {
            GameLogic.markArea(cell.x, cell.y, GameLogic.getKindCode(cell), false, actor);
        }
        if (cell.kind == 0) {
            processStep(cell, actor);
        }
    }
}
