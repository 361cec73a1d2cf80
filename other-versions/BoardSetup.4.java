/*
 * Static helpers that read and update a shared graph of Actor objects, where the meaning of each
 * slot, counter and flag entry depends on the actor's kind. Many methods check kind and recurse
 * through one slot until they reach the actor that holds the data. Other helpers cover glyph
 * metrics and drawing, node timers, a seeded random generator kept in GameLogic.pending, a
 * two-thread lock over GameLogic.tileFlags and GameLogic.counter, singly linked lists, binary
 * search and CRC-32. acquireLock is paired with GameLogic.releaseLock, as isWon does.
 */
import javax.microedition.media.Player;

public final class BoardSetup {
        /**
         * Looks up the glyph's metrics row, eight shorts per glyph, and returns its width plus its
         * spacing unless skipSpacing is set. Codes that getSlotIndex cannot map cost 0.
         */
        public static int getWeightedCost(Font font, byte code, boolean skipSpacing, boolean alternate, boolean preferAlternate, Actor actor) 
    {
        short metrics[] = font.metrics;
        // 255 is getSlotIndex's marker for a code outside the font's range.
        int offset = getSlotIndex(translateCode(code, alternate, actor), actor);
        if (offset == 255)
            return 0;
        // Each glyph owns eight consecutive shorts, so slot 4 starts at offset 32.
        offset <<= 3;
        int width;
        // Offset 2 holds the alternate width and is used only when both flags are set; otherwise
        // the width at offset 6 is used.
        if (alternate && preferAlternate)
        {
            width = metrics[offset + 2];
        } else
        {
            width = metrics[offset + 6];
        }
        return !skipSpacing ? width + metrics[offset + 4] : width;
    }

    /**
     * Counts a node's timer down and returns true on the tick where it reaches zero, after the
     * node's state is applied and the timer is reloaded. Nodes in state 5 never tick.
     */
    public static boolean tickTimer(int elapsed, Node node)
       
           {
        boolean expired = true;
        if (node.state == 5)
        {
            return false;
        }
        // A large gap between calls counts as at most 250. For example, timer 30 and elapsed 400
        // gives 30 - 250 = -220, so the node fires once and does not build up a large debt.
        if (elapsed > 250)
        {
            elapsed = 250;
        }
        node.timer -= elapsed;
        if (node.timer <= 0)
        {
            GameLogic.applyState(node.state, node);
            // The reload is 200 only for a boosted node with variant 0; every other node reloads
            // with 50.
            short delay = 50;
            if (node.variant != 0)
            {
                delay = 50;
            } else
            if (GameLogic.isBoosted(node))
            {
                delay = 200;
            }
            node.timer = delay;
            return expired;
        } else
        {
            return false;
        }
    }

    /**
     * Binds the entry at position index + 8 in the container found through slots[3] and then
     * slots[0] to the data actor in slots[11].
     */
    public static void updateSlot (int index, Actor actor)
   { 
         Actor panel =(Actor)actor.slots[3];
         Actor container = (Actor)panel.slots[0];
         GameLogic.bindData((DataBlock)getEntry(index+8,container), (Actor)actor.slots[11]);   
    
    }

    /**
     * flags[1] picks a position in the int index table in slots[8], and that index then selects a
     * byte from the array held in slot 0 of the actor in slot 0.
     */
    public static byte getSelectedByte(Actor actor) {
        int value = ((byte[]) ((Actor) actor.slots[0]).slots[0])[((int[]) actor.slots[8])[(byte) actor.flags[1]]];

        return (byte) value;
    }

    /**
     * Linear congruential generator whose state is GameLogic.pending.counters[0]. Both modes store
     * the low 32 bits of the new state. The long mode returns bits 32 to 62 of the 64-bit product.
     * The short mode returns 15 bits, from 0 to 32767.
     */
    public static int nextRandom(boolean useShort) {
        int seed = GameLogic.pending.counters[0];
        if (!useShort) {
            // The long constants widen seed, which is sign-extended, so the product is computed in
            // 64 bits and bits above 31 survive for the result.
            long next = seed * 0x343fdL + 0x269ec3L;
            int result = ((int) (next >> 32)) & 0x7fffffff;
            GameLogic.pending.counters[0] = (int) next;
            return result;
        }
        // Here the arithmetic wraps in 32 bits, and the result comes from bits 16 to 30.
        int nextShort = seed * 0x343fd + 0x269ec3;
        int shifted = nextShort >> 16;
        GameLogic.pending.counters[0] = ((int) nextShort) ;
        return shifted & 0x7fff;
    }

    /**
     * Picks a random direction among the 12 whose cost from the current city is lowest and below
     * 6, or returns -1 if none qualifies. Direction 11 is only considered while the best cost so
     * far is above 2.
     */
    private static byte findBestDirection(Actor actor) 
     {
        Actor city =  GameLogic.getRootChild(GameLogic.getCurrentCity());
        byte candidates[] = new byte[12];
        byte best = 6;
        byte count = 0;
       for (int direction= 0; direction < 12; direction++) { 
                byte cost = GameLogic.getDirectionCost((byte)direction,city);
                 {
                    // Costs equal to the current best add a tie. For example, costs 3 at direction
                    // 2, 3 at direction 5 and 1 at direction 7 leave only direction 7.
                    if (cost < 6 && cost <= best &&(direction!= 11||best>2)) {
                             // A strictly lower cost discards earlier ties: the candidates are
                             // wiped to -1 and count restarts at 0.
                             if (cost<best) {
                                         for(count = 0; count < candidates.length; count++)
                                           candidates[count] = -1;
                                           count = 0;
                                             best = cost;
                                                  }
                                                candidates[count++] = (byte) direction;
                                                }
                                        } 
       } 
        byte result = -1; 
        if (count > 0) { 
                    // count is the number of tied candidates, so the pick covers indices 0 to
                    // count-1.
                    int pick = GameLogic.randomBetween(0, count-1); 
                    result = candidates[pick]; 
        } 
        return result; 
     }
    
    
    /**
     * Actors of kind 104 report the flag of slots[6]; every other kind reports the width of the
     * first node in slots[5].
     */
    public static short getRangeValue(Actor actor) 
    {
        if(actor.kind!=104) return GameLogic.getWidth(getNodeAt(0,(Actor)actor.slots[5]));
        return getFlag((Actor)actor.slots[6]);
       
    }

    /**
     * Unlinks node from a singly linked list whose head is list.slots[3] and tail is
     * list.slots[2], with each node's next pointer in slots[0].
     */
    public static void removeNode(Actor node, Actor list) {

        Actor next = (Actor) node.slots[0];
        Actor previous = GameLogic.findPrevious(node, list);
        // The removed node was the tail, so its predecessor, possibly null, becomes the tail.
        if (next == null) {
            list.slots[2] = previous;
        }
        if (previous != null) {
            previous.slots[0] = next;
        } else {
            list.slots[3] = next;
        }
        // The next pointer is cleared so the detached node no longer refers to the list.
        node.slots[0] = null;
        GameLogic.invalidate(node);
    }

    /**
     * Moves the bounds of slots[4] for kind 148, or of slots[1] for every other kind, by (x, y).
     */
    public static void adjustSlotPair(int x, int y, Actor actor) 
    {
        if (actor.kind != 148)
        {
            GameLogic.moveBy(x, y, GameLogic.getBounds((Actor)actor.slots[1]));
        } else
        {
            GameLogic.moveBy(x, y, GameLogic.getBounds((Actor)actor.slots[4]));
        }
    }

    /**
     * Returns true when the rows do NOT fit: rows items, each as tall as the first item, plus
     * spacing between them, exceed the actor's height minus 20. For example, height 200, 4 rows,
     * spacing 5 and item height 40 gives 15 + 160 = 175 <= 180, so false.
     */
    public static boolean canFitCount(Actor actor, int spacing) {
        int available = GameLogic.getHeight(actor) - 20;
        int rows = actor.counters[1];

        Actor item = GameLogic.getItemAt(0, actor);

        if ((rows - 1) * spacing + rows * GameLogic.getHeight(item) > available) {
            return true;
        }
        return false;

    }

    /**
     * Returns true if any child in slots[6] or the fallback actor in slots[4] accepts the hit.
     */
    public static boolean matchesAnyAction(Actor source, int x, int y, Actor group) {
        boolean hit = false;
        int index = 0;
        // A hit from any child is kept through the rest of the loop.
        for (; index < group.counters[0]; index++) {
            // |= does not short-circuit, so every child's hitTest runs even after a hit.
            hit |= ((Actor[]) group.slots[6])[index].hitTest(source, x, y);
        }

        // The fallback in slots[4] is only tested when no child matched.
        if (!hit && !((Actor) group.slots[4]).hitTest(source, x, y)) {
            return false;
        }
        return true;
    }

    /**
     * The direction must be stored on the layout in slots[7] before layout runs, because the
     * layout then fills slots[0], which is returned.
     */
    private static Actor assignTarget(byte direction, Actor actor) 
    {
        ((Layout)actor.slots[7]).direction = direction;
        GameLogic.layout((Layout)actor.slots[7], actor, (Actor)actor.slots[0]);
        return (Actor)actor.slots[0];
    }

 /**
  * Sets the x of slots[11] to 238 * percent / 100 - 1 and keeps its y. For example, 50 gives 118
  * and 100 gives 237.
  */
 public static void setScaledSize(int percent, Actor actor) 
 {
    short y = GameLogic.getY((Actor)actor.slots[11]);
    GameLogic.setPosition((short) ((238 * percent)/100-1), y, (Actor)actor.slots[11]);
 
 }

    /**
     * Stores the new count and returns the old one. Sprites 24 and 25 of the root show frame 0
     * when count is 3, and frames 5 and 6 otherwise.
     */
    public static int setCountAndReload(int count, Actor actor) 
    {
        int previous = actor.counters[0];
        actor.counters[0] = count;
        Actor  root = getRootSprite();
        
         
         if (count==3)
                {
                         setSpriteFrame(24, 0, root);
                         setSpriteFrame(25, 0, root);
                }

          else
               
                
                { setSpriteFrame(24, 5, root);
                  setSpriteFrame(25, 6, root);
          }

        return previous;
     }

    /**
     * Builds a packed int: bit 24 is set by extra, high goes in bits 16 to 23, middle + 3 in bits
     * 8 to 15, and low + 1 in bits 0 to 7. For example, middle 10 is stored as 13.
     */
    public static int packArgb(byte high, byte middle, int low, boolean extra)
    
   {
        int packed = 0;
        if (extra)
        {
            packed = 0x1000000;
        }
        packed = GameLogic.setBits(packed, high, 0xff0000, 16);
        packed = GameLogic.setBits(packed, middle - -3, 65280, 8);
        packed = GameLogic.setBits(packed, low - -1, 255, 0);
        return packed;
    }

     /**
      * Peterson-style lock for two threads, reentrant through a hold count. Index 1 is the
      * alternate game thread and index 0 is any other thread. tileFlags[self] counts nested holds.
      */
     public static void acquireLock()
     {
        int self = Thread.currentThread() == GameLogic.altGame.thread ? 1 : 0;
        // First acquisition: raise this thread's flag and give the turn to the other thread, then
        // poll every 10 ms until the other thread is not interested or has handed the turn back.
        if(GameLogic.tileFlags[self]<=0) {
        int other = Thread.currentThread() == GameLogic.altGame.thread ? 0 : 1;
        synchronized (GameLogic.class) {
        GameLogic.tileFlags[self] = 1;
        GameLogic.counter = other;
        }
        while(isLockHeld(self, other))
        try
            { Thread.sleep(10L);
        }
        catch(InterruptedException interruptedexception) { }
        return;
         } else {
        // Already held by this thread, so only the nesting count grows.
        GameLogic.tileFlags[self]++;
        return;
         }
    }

    /**
     * True while the other thread wants the lock and the turn is not ours. The class monitor makes
     * each read see the latest writes.
     */
    private static boolean isLockHeld(int self, int other)
    {
        synchronized (GameLogic.class) {
            return GameLogic.tileFlags[other] > 0 && GameLogic.counter != self;
        }
    }
    
    

     /**
      * Adds delta to entry index of the int array in slots[9] of the nearest kind-36 actor and
      * clamps the result to [-100, 100]. For example, 80 + 50 stores 100.
      */
     public static void addClampedDelta(byte index, int delta, Actor actor) 
    {
        if (actor.kind != 36)
        {
            // Non-36 actors forward to their root child until a kind-36 actor is reached.
            addClampedDelta(index, delta, GameLogic.getRootChild(actor));
        } else
        {
            delta += ((int[])actor.slots[9])[index];
            if (delta < -100)
            {
                delta = -100;
            } else
            if (delta > 100)
            {
                delta = 100;
            }
            ((int[])actor.slots[9])[index] = delta;
        }
    }

    /**
     * Resets the sprite to count children, then gives it a fresh child in slots[13] that is
     * attached before returning.
     */
    public static void initSprite(int count, Actor actor) {
        resetSprite(count, actor);
        actor.counters[5] = -1;
        actor.counters[7] = 222;
        actor.counters[4] = 222;
        actor.counters[3] = 222;
       
        Actor child = new Actor(true, true);
        actor.slots[13] = child;
        attachChild((Actor)actor.slots[13], actor);
    }

    /**
     * Standard CRC-32 with the reflected polynomial 0xEDB88320, over data[offSet] to data[offSet +
     * length - 1]. The 256-entry table is rebuilt on every call.
     */
    public static long crc32(byte[] data,int offSet,int length) {
        long[] table = new long[256];
        for (int n = 0; n < 256; n++) {
            long entry = n;
            for (int k = 0; k < 8; k++) {
                if ((entry & 1) != 0)
                    entry = 0xedb88320L ^ (entry >> 1);
                else
                    entry >>= 1;
            }
            table[n] = entry;
        }
        long crc = 0xffffffffL;
        for (int i = offSet; i < length+offSet; i++) {
            // data[i] is sign-extended, but the & 0xff keeps only the low byte for the table
            // index.
            crc =  table[((int) (crc  ^ data[i])) & 0xff] ^ (crc >> 8);
        }
        // The final XOR inverts the register, as the standard requires, and returns a value in 0
        // to 2^32 - 1.
        return crc ^ 0xffffffffL;
    }

   /**
    * Lays out entries for direction, then sums capacity minus consumed for every unit taken from
    * the resulting list.
    */
   public static int sumRemainders(byte direction, Actor actor) 
   {
        int total = 0;
        Actor entries = assignTarget(direction, actor);
        while (GameLogic.hasNext(entries))
        {
            Unit unit = takeEntry(entries);
            total += getCapacity(unit.kind, unit.grade) - unit.consumed;
        }

        return total;
    }

   /**
    * True only when each child in slots[6], up to counters[0], is resolved and slots[7] is present
    * and resolved. With no children, the result depends on slots[7] alone.
    */
   private static boolean allChildrenReady(Actor actor) 
    {
        for (int index = 0; index < actor.counters[0]; ) {
            if (isResolved(((Actor[])actor.slots[6])[index])) {
            
            index++;
            continue;
            }
            return false;
        }

        if ((Actor) actor.slots[7] != null && isResolved((Actor) actor.slots[7])) {
            return true;
        }
        return false;
    }

    /**
     * Forwards through slots[0] for kind 66 and through slots[6] for kind 172 until another kind
     * sets the flag and notifies listeners.
     */
    private static void propagateFlag(byte value, Actor actor)
    {
        switch (actor.kind)
        {
        case 66:
            propagateFlag(value, (Actor)actor.slots[0]);
            break;

        case 172:
            propagateFlag(value, (Actor)actor.slots[6]);
            break;

        default:
            setFlag(value, actor);
            GameLogic.notifyFlag(value, actor);
            break;
        }
    }

    /**
     * Removes up to getLimit(actor) entries from the data of the last focus, each found by
     * searching from the same start index. Stops early when no further index is found, and returns
     * how many were removed.
     */
    public static int countRemovals(Actor actor) {
        int removed = 0;
        if (GameLogic.isRemovable(actor)) {
            DataBlock data = GameLogic.getData(getLastFocus());
            int start = GameLogic.getStartIndex(actor);
            int step = 0;
            for (int limit = getLimit(actor); step < limit; step++) {
                int index = findNextIndex(start, data);
                if (index < 0) {
                    return removed;
                }
                removed++;
                removeAt(index, data);
            }

        }
        return removed;
    }

    public static int getPercentComplete(Actor actor) {
        int percent = 0;

        // Pending states 4 and 5 count as finished. Otherwise the percentage uses integer
        // division, so 3 of 8 gives 300 / 8 = 37.
        if ((byte) actor.pending == 4 || (byte) actor.pending == 5) {
            percent = 100;
        } else {
            percent = getFollowerSlot(GameLogic.getCurrentCity()).counters[2]*100/totalCount(actor);
        }

        return percent;
    }

   // checks the player held in slot 0 under the thread lock
   public static boolean isWon(Actor actor)
   {
    Actor media = (Actor)actor.slots[0];
    // Returns early without taking the lock when there is no media actor or no Player.
    if( media == null || (Player)media.slots[2]== null)  return false;
    acquireLock();      
    int won= 0;
    // 400 is the MIDP Player.STARTED state.
    if (media != null && getPlayerState(media) == 400)
    won = 1;
    
    GameLogic.releaseLock();

    return won!=0;
   }

    /**
     * Marks nodes reachable from actor. Most kinds mark themselves; kinds 172, 166 and 48 also
     * follow slots[5]. The listed container kinds do not mark themselves and only follow slots[1]
     * when it is set.
     */
    public static void markReachable(Actor owner, Actor actor) 
    {
        switch (actor.kind)
        {
        default:
            GameLogic.markNode(owner, actor);
            break;
        case 172: 
        case 166: 
        case 48:
            GameLogic.markNode(owner, actor);
            markReachable(owner, (Actor)actor.slots[5]);
            break;

        case 1:
        case 42:
        case 45:
        case 47:
        case 49:
        case 51:
        case 58:
        case 68:
        case 81:
        case 94:
        case 99:
        case 107:
        case 168:
        case 182:
        case 79:
        case 110:
        case 111:
        case 116:
        case 123:
        case 106:
        case 12:
        case 29:
        case 40:
        case 164:
        case 25:
            if ((Actor)actor.slots[1] != null)
            {
                markReachable(owner, (Actor)actor.slots[1]);
            }
            break;
        }
    
    }
    
   
    /**
     * Binary search over the Actor array in slots[1], whose length is pending and which must be
     * sorted ascending by counters[0]. Returns the index of the matching entry or -1.
     */
    public static int findIndexBinary(short high, short low, Actor actor) 
    {
        int lower = 0;
        int upper = actor.pending - 1;
        // The key joins high as the upper 16 bits with low as the lower 16 bits. For example, high
        // 2 and low 5 give 0x20005.
        int key = low & 0xffff | ((high << 16) & 0xffffffff & 0xffff0000);
        while (lower <= upper) 
           {
            int mid = (lower + upper) >> 1; 
            int value = ((Actor[]) actor.slots[1])[mid].counters[0];
            if (key == value)
            {
                return mid;
            }
            if (key < value) {
                 upper = mid - 1;
            } else {
                 lower = mid + 1;
            }
        }
        return -1;
    }

    /**
     * Writes column, row and kind, and then attributes and payload only when full. A reader has to
     * read the same fields in the same order.
     */
    private static void writeEntry(Actor actor, boolean full, Unit unit) 
    {
        GameLogic.writeValue((byte)unit.column, actor);
        GameLogic.writeValue((byte)unit.row, actor);
        GameLogic.writeValue(unit.kind, actor);
        if (full)
        {
            GameLogic.writeValue(unit.attributes, actor);
            GameLogic.writeValue(unit.payload, actor);
        }
    }
    
    /**
     * Takes the unit found near the node's coordinates as the target, unless that unit is blocked.
     */
    public static void resolveTarget(Node node) 
    {       
        node.target = findEntryAt(node.x, node.y, node);
        if (node.target != null && GameLogic.isBlocked(node.target))
        node.target = null;
    }


    /**
     * Writes value into the mode of slot 8 of the panel in slot 10 of the root sprite.
     */
    public static void setHighlight(short value)
    {
        ((Actor)((Actor)getRootSprite().slots[10]).slots[8]).mode = value;
    }

    public static Actor getHudPanel()
    {
        return (Actor)((Actor)((Actor)getRootSprite().slots[10]).slots[5]).slots[1];
    }

    /**
     * Acts only when flags[7] is set and the new state differs from flags[8]. It then applies the
     * state and dispatches event -125 with 1 or 0.
     */
    public static void setFlagAndNotify(boolean enabled, Actor actor) {
        if (actor.flags[7] != 0 && ((enabled ? 1 : 0) != actor.flags[8])) {
            GameLogic.setEnabled(enabled, actor);
            int state =enabled ? 1 : 0;
      
            dispatchEvent(actor, -125, state, actor);
        }
    }

    /**
     * Pops from an int stack held in slots[0], whose size is counters[0]; the size must be above
     * 0. pending is cleared on every pop.
     */
    public static int popValue(Actor actor) {
        actor.pending = 0;
        actor.counters[0] = actor.counters[0] - 1;
         return ((int[])actor.slots[0])[actor.counters[0]];
    }

    /**
     * Stores parent in slots[6] for kind 161 and in slots[3] for most kinds; kind 66 forwards to
     * slots[1].
     */
    public static void setParentLink(Actor parent, Actor actor) 
    {
        switch (actor.kind)
        {
        case 66:
            setParentLink(parent, (Actor)actor.slots[1]);
            break;

        case 161:
            actor.slots[6] = parent;
            break;

        default:
            actor.slots[3] = parent;
            break;
        }
    }

    /**
     * Decodes one frame of count values into out from offset. Header: data[0] + 7 is where values
     * start, data[1] is the count and data[2] is the bytes per value.
     */
    public static void decodeRow(int frame, int out[], int offset, short data[])
    {
        int base = data[0] + 7;
        short bytesPerValue = data[2];
        short count = data[1];
        // position is a byte offset into the value area. For 2-byte values it becomes a short
        // index below. For example, frame index 2 and count 4 give 16 bytes, which is base + 8.
        int position = GameLogic.getFrame(frame, data) * bytesPerValue * count;
        if (bytesPerValue > 1)
        {
            position = base + (position >> 1);
        }
        for (int i = 0; i < count; i++)
        {
            short value;
            // With 1-byte values, position stays a byte count: an even position reads the top half
            // of a short and an odd one the bottom half, sign-extended by the byte cast.
            if (bytesPerValue == 2)
            {
                value = data[position];
            } else
            {
                // two byte values are packed per short, high byte first
                value = (byte)(data[base + (position >> 1)] >> ((position & 1 ^ 1) << 3));
            }
            position++;
            out[i + offset] = value;
        }
    }

    /**
     * Compares the two ints of pair index in the table at slots[3] of slots[3].
     */
    public static boolean isFirstBelowSecond(byte index, Actor actor) {
        int pair[] = ((int[][]) ((Actor) actor.slots[3]).slots[3])[index];
        if (pair[0] < pair[1]) {
            return true;
        }
        return false;

    }

    /**
     * Maps a character code to a glyph row using the short table in slots[3]: [0] is the first
     * code, [1] is the count, and [2 + n] is the row for code first + n. For example, first 32 and
     * code 65 read entry [35].
     */
    public static int getSlotIndex(byte code, Actor actor) {
        short first = ((short[]) actor.slots[3])[0];
        short relative = (short) ((code & 0xff) -  (first & 0xff));
        // Codes below the first or past the count return 255, which callers treat as missing.
        if (relative < 0 || relative >= (((short[]) actor.slots[3])[1] & 0xff)) {
            return 255;
        }
        return ((short[]) actor.slots[3])[2 + relative] & 0xff;
    }

    /**
     * Only kind 124 rebuilds, and only when flags[3] is set and flags[8] no longer matches
     * getExtentTwo.
     */
    public static void refreshIfChanged(Actor actor) {
        if (actor.kind != 124) {
            return;
        }
        if (actor.flags[3] != 0 && actor.flags[8] != getExtentTwo(actor)) {
            GameLogic.rebuild(actor);
        }
    }

    
    /**
     * Follows cache owners until a kind-184 actor is reached, then returns byte 14 of its array in
     * slots[0].
     */
    public static byte getLastByte(Actor actor) {
       
        if(actor.kind!=184) {
        byte value = getLastByte(((Cache)actor.slots[3]).owner);
        return value;
        }
        return ((byte[])actor.slots[0])[14];

    }

   /**
    * Kind 153 stores its length in counters[0]; other kinds use the byte array in slots[0], with
    * null giving 0.
    */
   public static int getLength(Actor actor) {
       if(actor.kind!=153) {
       return  (byte[])actor.slots[0]==null ? 0 :((byte[])actor.slots[0]).length ;
       }
        return actor.counters[0];
    }

 
   private static void setPairAndApply(int x, int y, int value, Actor actor) 
   {
        setCoords(x, y, actor);
        GameLogic.fill(x, y, value, true, (Actor)actor.slots[4]);
    }

    /**
     * Draws glyph index at (x, y) and returns the next pen x, which is left + width + spacing. For
     * example, x 10, width 6 and spacing 1 return 17, or 16 when shiftBack moves the glyph to 9.
     */
    private static short applyAndSum(Font font, Sprite sprite, int index, short x, short y, boolean shiftBack, Actor actor) 
  {
        short left = x;
        short metrics[] = font.metrics;
        int offset = index << 3;
        short width = metrics[offset + 6];
        short spacing = metrics[offset + 4];
        if (shiftBack)
        {
            left = (short)(x - spacing);
        }
        font.drawGlyph(index, sprite, left, y, width, metrics[offset + 7], false, false);
        return (short)(left + width + spacing);
    }

    /**
     * Kinds 155 and 36 keep the count in counters[0]; all others keep it in counters[1].
     */
    public static int getCountOrFlag(Actor actor) {
        switch (actor.kind) {
            default:
              return actor.counters[1];
               
            case 155:
                return actor.counters[0];
            case 36:
                return actor.counters[0];
        }
    }

    /**
     * True when a placed unit at (x, y) has a type code from 28 to 38.
     */
    private static boolean isPlayableAt(int x, int y, Actor actor) 
     {
        Unit unit = getDefaultIndex(x, y, actor);
        if (unit != null && isPlaced(unit)) {
                 int type = getTypeCode(unit);
             if ((boolean)(( 28 <= type &&  type <=  35 ) || ( 36 <= type && type <= 38)))   return true;
                   
        }
        return false;
     }
    
    /**
     * Kind 173 forwards to slots[0]. Any other actor sets the shared child panel's pending to 1 or
     * 0 and shows it only when activating.
     */
    public static void setActive2(boolean active, Actor actor) {
        if (actor.kind != 173) {
            getChildPanel().pending = (short) (active ? 1 : 0);
            if (active) {
                GameLogic.show(getChildPanel());
            }
        } else {
            setActive2(active, ((Actor) actor.slots[0]));
        }
    }

    /**
     * The actor is invalidated both before and after flags 0 to 2 and mode change, and
     * refreshIfChanged runs in between.
     */
    public static void setStateAndRefresh(short first, short second, short third, short newMode, Actor actor) 
  {
        GameLogic.invalidate(actor);
        actor.flags[0] = first;
        actor.flags[1] = second;
        actor.flags[2] = third;
        actor.mode = newMode;
        refreshIfChanged(actor);
        GameLogic.invalidate(actor);
    }

    /**
     * Kind 69 keeps value as pending only if indexOfRow finds it, falling back to 6; other kinds
     * store value in mode.
     */
    public static void setRowCell(short value, Actor actor)
    {
        if (actor.kind != 69)
        {
            actor.mode = value;
        } else
        if (indexOfRow(value, actor) != -1)
        {
            actor.pending = value;
        } else
        {
            actor.pending = 6;
        }
    }

    /**
     * Both branches store the pair, but state 1 also invalidates the resolved target when one is
     * set.
     */
    public static void applyPending(int primary, int secondary, Unit2 unit2) 
   {
        if (unit2.state != 1) {
            unit2.primary = primary;
            unit2.secondary = secondary;
        } else {
            unit2.primary = primary;
            unit2.secondary = secondary;
            if (unit2.target != null) {
                GameLogic.invalidate(GameLogic.resolve(unit2.target));
            }
        }
    }

    /**
     * Category 0 gives -1 and category 2 gives a frame index. Other categories map kinds 8 and 9
     * to 2, 10 and 11 to 3, 12 and 13 to 4, and everything else to 1.
     */
    public static int getTypeLevel(Unit unit) {
        switch (unit.category) {
            case 0:
                return -1;
                
            case 2:
                return  getFrameIndex(unit.kind, unit.grade);

            default:
                switch (unit.kind) {
                    case 8:
                    case 9:
                        return 2;
                    case 10:
                    case 11:
                        return 3;
                    case 12:
                    case 13:
                        return 4;
                    default:
                        return 1;
                }
        }
    }

   /**
    * Returns offset advanced by length, so calls can be chained to fill a buffer in sequence.
    */
   public static int copyBytesToBuffer(Actor actor, int length, byte buffer[], int offset) 
  {
   
   copyBytes(buffer, offset, length, (Actor)actor.slots[1]);
   offset += length;
  return offset;
  }
    
    
    /**
     * True for type codes 3, 4, 6, 8 to 17, 19 to 23 and 25 to 27, and false for the others.
     */
    public static boolean isKnownType(Actor actor) {
        byte type = GameLogic.getType(((Instruction)actor.slots[3]));
        if (type != 3 && type != 4 && type != 6 && type != 8 && type != 9 && type != 10 && type != 11 && type != 12 && type != 13 && type != 14 && type != 15 && type != 17 && type != 19 && type != 20 && type != 21 && type != 22 && type != 23) {
            return (boolean) (type == 16 || type == 25 || type == 26 || type == 27);
        }
        return true;
    }

    public static void clearLink(Actor actor) {
        GameLogic.dispose(((Cache) actor.slots[0]).handle);
        attachCache((Cache) null, ((Cache) actor.slots[0]).handle);
    }

    /**
     * Unlinks the first link holding unit from the list headed by slots[0]. The unit is expected
     * to be in the list.
     */
    private static void removeEntryFromList(Unit unit, Actor actor) 
   {
        Link previous = null;
        Link link;
        for (link = (Link)actor.slots[0]; (link != null && link.unit != unit); link = link.next)
        { 
          previous = link;
        }
        Link following = link.next;
       
         if (previous == null)
        {
            actor.slots[0] = following;
        } else
        {
            previous.next = following;
        }
   
    }

   /**
    * Checks the 2x2 cells at (x, y), (x, y-1), (x-1, y) and (x-1, y-1) in that order, and returns
    * the first type-two unit that is not free.
    */
   public static Unit findEntryAt(int x, int y, Node node) {
       
        for (int dx = 0; dx < 2; dx++) {
            for (int dy = 0; dy < 2; dy++) {
                Unit unit = getDefaultIndex(x - dx, y - dy, GameLogic.getRootChild(GameLogic.getCurrentCity()));
                  if (unit != null && isTypeTwo(unit))
              if (!isFree(unit)) return unit;
            }
        }

        return null;
    }

 /**
  * Lazily creates the shared kind-173 panel in GameLogic.pending.slots[3], so every caller gets
  * the same instance.
  */
 public static Actor getChildPanel()
    {
        if((Actor)GameLogic.pending.slots[3] == null)
        {
           Actor holder = GameLogic.pending;
            Actor panel = new Actor(173);
            holder.slots[3] = panel;
        }
        return (Actor)GameLogic.pending.slots[3];
    }
    
  
    /**
     * Looks up the group for counters[1] into slots[7], then resets each of the first counters[0]
     * children.
     */
    public static void resetChildren(Actor actor) 
 {
        Actor group = null;
        group = lookupActor(actor.counters[1]);
        actor.slots[7] = group;
        for (int index = 0; index < actor.counters[0]; index++) 
        ((Actor[])actor.slots[6])[index].reset();
        
    }

    /**
     * Returns the first non-null actor among the first count whose data in slots[1] matches data,
     * or null.
     */
    public static Actor findMatch(Actor[] actors, int count, DataBlock data, Actor actor) 
{
              
        for (int index = 0; index < count; index++) { 
            Actor candidate = actors[index];
                 if ((candidate != null) && GameLogic.sameData(data,(DataBlock)candidate.slots[1])) 
                   return candidate; 
                   
                   } 
        
        return null;
    }

   
/**
 * The current city's slots[6] mode is cleared only when this actor's mode is nonzero; the actor is
 * released in both cases.
 */
public static void clearRowIfNeeded(Actor actor) 
{
      if(actor.mode!=0) 
      ((Actor)GameLogic.getCurrentCity().slots[6]).mode=0;
      GameLogic.release(actor);
 }

 private static int getCountByRule(Actor actor) {
       if(hasBonus(actor))  return GameLogic.getStat(27,actor);
       return GameLogic.getStat(26,actor);
      }

/**
 * values needs at least four entries: flags 0 to 2, then the mode.
 */
public static void applyValues(short[] values, Actor actor){
    setStateAndRefresh(values[0], values[1], values[2], values[3], actor);}

/**
 * Fixed-point scaling: 910 * (8a + 4b) shifted right by 16. For example, a = 100 and b = 50 give
 * 910000 >> 16 = 13.
 */
public static int scaleValue(int first, int second) {return 910*( 8*first+ 4*second ) >> 16;}

 public static void addToCounter(byte index, int delta, Actor actor) 
  {
        if (actor.kind != 36)
        {
            addToCounter(index, delta, GameLogic.getRootChild(actor));
        } else
        {
            storeCounter( index, delta, (Actor)actor.slots[3]);
        }
    }

    /**
     * Reads the unit at the cursor counters[0] before advancing, so each call returns the next
     * unit once.
     */
    public static Unit takeEntry(Actor actor) {      
        Unit unit = ((Unit[])((Actor)actor.slots[0]).slots[1])[actor.counters[0]];
        GameLogic.advance(actor);
        return unit;
    }

   /**
    * Sets flags[4] to -1 and gives slots[6] a fresh 16-entry child array, whatever count is.
    */
   public static void resetSprite(int count, Actor actor) {
        GameLogic.clearChildren(actor);
        actor.flags[4] = -1;
        actor.slots[6] = null;
        actor.counters[1] = count;
        
        actor.slots[6] = new Actor[16];
    }

    public static void addOffset(short dx, short dy, Actor actor) 
 {
       // The offsets wrap on overflow because of the cast to short.
       actor.flags[5] = (short)(actor.flags[5] + dx);
       actor.flags[6] = (short)(actor.flags[6] + dy);
       GameLogic.invalidate(actor); 
 }

 /**
  * True only when the selected unit is free and the instruction opcode is 29, 20 or 22.
  */
 public static boolean isEligibleType(Actor actor) 
 {
   if( isFree(GameLogic.getSelectedUnit()) )
  {
   byte opcode = ((Instruction)actor.slots[3]).opcode;
       boolean eligible=(opcode==29||opcode==20||opcode==22);
          return eligible? true:false;
  }
 return false;
 }

/**
 * The int array in slots[2] needs at least 10 entries: 0 to 4 become 0xc9 and 5 to 9 become -1,
 * and the count is reset.
 */
public static void clearTable(Actor actor) 
{
        for (int index = 0; index <= 4; index++) ((int[])actor.slots[2])[index] = 0xc9;
    
        for (int index = 5; index <= 9; index++)  ((int[])actor.slots[2])[index] = -1;
            
               actor.counters[0] = 0;
  } 

    /**
     * Kind 172 keeps its content in slots[12]; other kinds supply it through getContent. After
     * attaching it, the task moves to step 3.
     */
    public static void commitTask(Task task) {
      Actor scene = task.scene;
      Actor actor = GameLogic.resolve(task.next);
      Actor content = null;

        if (actor.kind != 172) {
            
            content = actor.getContent();
           
           } else {
            content = ((Actor) actor.slots[12])  ;
           }
         GameLogic.attach(content,scene);
         task.step = 3;
    }

    public static int computeCost(byte code, boolean skipSpacing, boolean alternate, Cache cache) 
    {
        return getWeightedCost(cache.font, code, skipSpacing, alternate, true, cache.owner);
    }
    
        
    /**
     * pending becomes 0 only when mode already equals flag and nothing was pending. For example,
     * mode 0, pending 0 and flag true give pending 1.
     */
    public static void setFlagAndChanged(boolean flag, Actor actor) 
    {
      boolean unchanged= (actor.mode==(flag ? 1 : 0) && actor.pending==0);
      actor.pending = (short)(unchanged? 0:1);
      actor.mode = (short)(flag ? 1 : 0);
     }

    /**
     * After resizing, a new child is created, stored in slots[9] and attached, and mode is set to
     * 1.
     */
    public static void setPairAndReset(int width, int height, Actor actor) 
 {
        GameLogic.setSize(width, height, actor);
        actor.mode = 1;
        
         Actor child = new Actor(actor, 6);
         actor.slots[9] = child;
        attachChild((Actor)actor.slots[9], actor);

 }

 /**
  * Forwards through slots[1] until a kind-39 actor is reached, then sets the checked state of its
  * second child.
  */
 public static void setFlagRecursive(boolean flag, Actor actor) {
     switch(actor.kind)
     {
         default:
           setFlagRecursive(flag, (Actor)actor.slots[1]);
         break;
         
         case 39:
           Actor[] children  = (Actor[])actor.slots[2];
           GameLogic.setChecked(flag, (children[1]));
          break;
     }
       
     
   }
    
    
/**
 * Detaches and finishes the task in slots[15], then clears the slot so a second call does nothing.
 */
public static void releaseTask15(Actor actor)
    {        
        if((Task)actor.slots[15] != null)
        {
            detachTask((Task)actor.slots[15],actor); 
            ((Task)actor.slots[15]).finish();
            actor.slots[15] = null;
        }
     }

    /**
     * Same steps as releaseTask15, for the task in slots[11].
     */
    public static void releaseTask11(Actor actor)
    {        
        if((Task)actor.slots[11] != null)
        {
            detachTask((Task)actor.slots[11],actor); 
            ((Task)actor.slots[11]).finish();
            actor.slots[11] = null;
        }
    
    }
   
    

}
