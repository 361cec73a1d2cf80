import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameLogic {

    public static boolean handleCommand(Actor context, int command, int subCommand, Actor listener) {
        switch (listener.type) {
            case 128:
                // Select the first child that contains the context
                if (-124 == command) {
                     // Only the first matching child is selected. Whether one matched or not, the
                     // key is then passed to handleKey2.
                     for (int i = 0; i < listener.counters[1]; i++) {
                         Actor item = CityLogic.getChildAt(i, listener);
                         if (containsNode(context, item)) {
                             CityLogic.setWith(i, true, listener);
                             dispatchEvent(listener, -111, subCommand, listener);
                             break;
                         }
                     }
                }
                return CityLogic.handleKey2(context, command, subCommand, listener);
            case 180:
                switch (command) {
                    case -118: // Detach
                        CityLogic.setParent(null, context);
                        return true;
                    case -117:
                         Actor root = getRootNode();
                         byte navType = (byte) root.flags[10];
                         Actor current = (navType == 1) ? (Actor) root.slots[5] : (Actor) listener.slots[4];
                         if (current != null) {
                             Actor grandParent = null;
                             // The parent of current is captured before any detach, and only when
                             // the listener has no parent of its own.
                             if (listener.getParent() == null) grandParent = current.getParent();
                             if (navType == 1) {
                                 dispatchEvent(current, -116, -1, listener);
                                 root.slots[5] = listener;
                             } else if (navType == 2) {
                                 CityLogic.setParent(null, current);
                             }
                             if (grandParent != null) CityLogic.setParent(grandParent, listener);
                         }
                         // The counter and the navigation type are reset even when there is no
                         // current node.
                         root.counters[1] = 0;
                         CityLogic.refreshLinks(listener);
                         root.flags[10] = 0;
                         return true;
                    case -116: // Walk the chain up to the listener
                         Actor temp = context;
                         // The listener must be on the slots[4] chain above context, or the walk
                         // reaches null.
                         while (temp != listener) {
                             Actor parent2 = (Actor) temp.slots[4];
                             // The link is cleared before the parent is told to detach this node.
                             temp.slots[4] = null;
                             dispatchEvent(temp, -118, -1, parent2);
                             temp = parent2;
                         }
                         return true;
                    case -115:
                         // A listener with a parent detaches itself and forwards the same command
                         // upward, so the command climbs until it reaches a node without a parent.
                         if ((Actor) listener.slots[4] != null) {
                             CityLogic.setParent(null, listener);
                             dispatchEvent(context, command, subCommand, (Actor) listener.slots[4]);
                         } else {
                             Actor r = getRootNode();
                             dispatchEvent((Actor) r.slots[5], -116, -1, listener);
                             r.slots[5] = listener;
                             r.flags[10] = 0;
                             
                             Actor r2 = getRootNode();
                             Actor node = (Actor) r2.slots[5];
                             Actor child = (Actor) node.slots[4];
                             if (child != null) {
                                 Actor r3 = getRootNode();
                                 r3.flags[10] = 1;
                                 CityLogic.refreshLinks(r3);
                                 Actor rNode = (Actor) r3.slots[5];
                                 dispatchEvent(rNode, -117, -3, child);
                             } else {
                                 CityLogic.refreshLinks(r2);
                                 r2.slots[5] = null;
                                 CityLogic.setParent(null, node);
                             }
                         }
                         return true;
                    default:
                        return false;
                }
            case 71:
                return CityLogic.handleKey2(context, command, subCommand, listener);
            case 167:
                if ((command >= -121) && (command <= -119) && (subCommand == 5)) {
                    // Commands -120 and -119 make the node visible; -121 hides it.
                    updateVisibility(-121 != command, listener);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    public static void startSound(Actor context) {
        Actor inner = (Actor) context.slots[0];
        int state = getPlayerState(inner);
        
        // 200 is Player.REALIZED: the player still needs one of the four prefetch slots
        if (200 == state && ((Player) inner.slots[2] != null || CityLogic.isLoaded(inner))) {
            Actor mainState = CityLogic.getRootActor();
            int useFreeSlot = 1;
            int done = 0;
            // Each acquireLock below is matched by a decrementCounter on every path that does not
            // throw. This outer lock is released at the bottom of the loop. The loop repeats only
            // after a Throwable, and then empty slots are no longer used.
            while (done == 0) {
                acquireLock();
                attempt: {
                    try {
                        // A player that is already in state 300 needs no slot, so the attempt ends
                        // with done set.
                        if (((Player) inner.slots[2]).getState() != 300) {
                            Actor cache = (Actor) mainState.slots[0];
                            String name = (String) inner.slots[1];
                            int allowFree = useFreeSlot;
                            int bestCost = Integer.MAX_VALUE;
                            int bestSlot = -1;
                            Actor[] cached = (Actor[]) cache.slots[0];
                            acquireLock();
                            int slot = 0;
                            while (true) {
                                int chosen;
                                pick: {
                                    if (slot < 4) {
                                        if (cached[slot] != null) {
                                            // Oldest entry wins; entries of the same sound are evicted first
                                            int cost = ((int[]) cache.slots[1])[slot];
                                            int penalty;
                                            if ((String) cached[slot].slots[1] == name) {
                                                penalty = 0;
                                            } else {
                                                penalty = 1879048192;
                                            }
                                            // The penalty makes any entry of the same sound win
                                            // over every other entry, unless stamps grow that
                                            // large. Same sound with stamp 50 costs 50; another
                                            // sound with stamp 3 costs 1879048195.
                                            int total = cost + penalty;
                                            if (total < bestCost) {
                                                bestCost = total;
                                                bestSlot = slot;
                                            }
                                            slot++;
                                            continue;
                                        }
                                        // Empty slots are taken only while allowFree is set, and
                                        // then the first empty slot is used at once.
                                        if (allowFree == 0) {
                                            slot++;
                                            continue;
                                        }
                                        CityLogic.decrementCounter();
                                        chosen = slot;
                                    } else if (bestSlot != -1) {
                                        Actor victim = cached[bestSlot];
                                        for (int channel = 0; channel < 1; channel++) {
                                            if (channelOf(((Path[]) CityLogic.getRootActor().slots[1])[channel]).actor == victim) {
                                                acquireLock();
                                                try {
                                                    CityLogic.unbindPlayer(victim, (Actor) CityLogic.getRootActor().slots[0]);
                                                    ((Player) victim.slots[2]).deallocate();
                                                } catch (Throwable e) {}
                                                // Two decrements release both the lock taken before
                                                // the slot scan and the one taken for unbinding.
                                                CityLogic.decrementCounter();
                                                CityLogic.decrementCounter();
                                                chosen = bestSlot;
                                                break pick;
                                            }
                                        }
                                        CityLogic.releasePlayer(victim);
                                        CityLogic.decrementCounter();
                                        chosen = bestSlot;
                                    } else {
                                        CityLogic.decrementCounter();
                                        chosen = bestSlot;
                                    }
                                }
                                // There is no empty slot and nothing to evict, so the player stays
                                // unprefetched and the outer loop ends with done set.
                                if (chosen == -1) {
                                    break;
                                }
                                ((Player) inner.slots[2]).prefetch();
                                Actor store = (Actor) mainState.slots[0];
                                acquireLock();
                                ((Actor[]) store.slots[0])[chosen] = inner;
                                int[] stamps = (int[]) store.slots[1];
                                int stamp = store.counters[0];
                                // Stamps come from one counter that only increases, so the lowest
                                // stamp is the oldest entry.
                                store.counters[0] = stamp + 1;
                                stamps[chosen] = stamp;
                                CityLogic.decrementCounter();
                                break attempt;
                            }
                        }
                        done = 1;
                    } catch (Throwable e) {
                        // Prefetching into an empty slot failed, so the retry skips empty slots
                        // and evicts an occupied one instead. If no occupied slot exists, chosen
                        // becomes -1 and the loop ends.
                        useFreeSlot = 0;
                    }
                }
                CityLogic.decrementCounter();
            }
        }
        
        acquireLock();
        try {
            // 300 is Player.PREFETCHED
            if (getPlayerState(inner) == 300) {
                 if (context.state == 0) {
                     if (!CityLogic.isPowered2(CityLogic.getRootActor())) {
                         try {
                             acquireLock();
                             Player p = (Player) ((Actor) context.slots[0]).slots[2];
                             javax.microedition.media.Control c = p.getControl("VolumeControl");
                             // 65025 is 255 * 255, so two factors of 255 give level 100, and 128
                             // with 255 gives 128 * 100 * 255 / 65025 = 50.
                             if (c != null) {
                                  ((VolumeControl) c).setLevel(context.flags[1] * 100 * CityLogic.getRootActor().flags[0] / 65025);
                             }
                             CityLogic.decrementCounter();
                         } catch (Exception e) {}
                         
                         if (context.flags[0] != 0) {
                             context.flags[0] = 0;
                         }
                         ((Player) inner.slots[2]).start();
                     }
                 }
            }
        } catch (Throwable e) {}
        CityLogic.decrementCounter();
    }

    public static void updateEffects(Actor context) {
        switch (context.type) {
            case 149:
                Actor view = (Actor) context.slots[5];
                updateEffects(view);
                return;
            case 181:
                Actor list = (Actor) context.slots[4];
                int i = 0;
                while (i < list.counters[1]) {
                    int item = ((int[]) list.slots[0])[i];
                    // The packed entry holds life in the mask 255 field, g in the mask 65280 field
                    // and r in the mask 16711680 field, plus a flag in bit 24. Life is counted
                    // down and g drops by 3 on each update.
                    byte life = (byte) (CityLogic.extractBits(item, 255, 0) - 1);
                    byte age = life;
                    if (life > 0) age = (byte) (life - 1);
                    byte r = (byte) CityLogic.extractBits(item, 16711680, 16);
                    byte g = (byte) (-3 + CityLogic.extractBits(item, 65280, 8));
                    
                    boolean flag = (item & 0x1000000) != 0;
                    
                    int updated = CityLogic.packColor(r, g, age, flag);
                    ((int[]) list.slots[0])[i] = 0;
                    ((int[]) list.slots[0])[i] = updated;
                    
                    if ((byte) (CityLogic.extractBits(updated, 255, 0) - 1) == 0) {
                         // Expired: move the last entry into this place
                         int deadItem = ((int[]) list.slots[0])[i];
                         ((int[]) list.slots[0])[i] = ((int[]) list.slots[0])[list.counters[1] - 1];
                         ((int[]) list.slots[0])[list.counters[1] - 1] = 0;
                         list.counters[1]--;
                         
                         if ((deadItem & 0x1000000) != 0) {
                             // counters[0] counts only the flagged entries, so it drops only when
                             // a flagged entry expires.
                             list.counters[0]--;
                         }
                         // The loop does not advance here, so the entry moved into this index is
                         // updated in the same pass. List order is not kept.
                         continue;
                    }
                    i++;
                }
                Actor entries = (Actor) context.slots[4];
                // Runs after expiry, so only surviving entries are released.
                for (int k = 0; k < entries.counters[1]; k++) {
                   CityLogic.applyColorDelta(((int[]) entries.slots[0])[k]);
                }
                return;
            default:
                Actor source = (Actor) context.slots[2];
                if (!canMove(source) && hasEnoughSpace(source)) {
                    if ((byte) source.state == 2) {
                        source.state = 0;
                        int index = CityLogic.getPairCount(context);
                        ((boolean[]) context.slots[0])[index] = true;
                    }
                    else if ((byte) source.state == 3) {
                        source.state = 4;
                    }
                }
        }
    }

    public static void setTickerTarget(Actor context, Actor listener) {
        Actor child;
        switch (listener.type) {
            case 126:
                CityLogic.updateStateMachine(listener);
                listener.slots[5] = context;
                return;
            case 51:
                if (((Actor) listener.slots[5] != null) || context != null) {
                    CityLogic.updateStateMachine(listener);
                    listener.slots[5] = context;
                }
                if (context != null) {
                    listener.flags[9] = 0;
                    child = CityLogic.getAncestor(0, context);
                    CityLogic.setSize(getBaseSize(child), (short) 0, child);
                    start(4000, listener);
                }
                return;
        }
        
        if ((Actor) listener.slots[5] != null) {
            // Restore what was saved when the previous target was attached
            setScoreOf(listener.flags[9], listener);
            CityLogic.setWidthOf(listener.flags[10], listener);
            Segment saved = (Segment) listener.slots[6];
            Actor previous = CityLogic.getAncestor(0, (Actor) listener.slots[5]);
            setData(new Segment(saved, 3), previous);
        }
        
        // Must come after the restore above, which still reads the previous target from slots[5].
        if (((Actor) listener.slots[5] != null) || context != null) {
            CityLogic.updateStateMachine(listener);
            listener.slots[5] = context;
        }
        
        if (context != null) {
            short score = CityLogic.getScoreOf(listener);
            listener.flags[9] = score;
            short width = CityLogic.getWidthOf(listener);
            listener.flags[10] = width;
            
            Segment padding = new Segment(CityLogic.toShortString("          "), 3);
            child = CityLogic.getAncestor(0, context);
            
            CityLogic.copyString((Segment) child.slots[2], (Segment) listener.slots[6]);
            
            // The saved text appears twice, each copy followed by ten spaces. "AB" gives "AB
            // AB          ", 24 characters.
            Segment text = new Segment(3);
            CityLogic.copyChain((Segment) listener.slots[6], text);
            CityLogic.copyChain(padding, text);
            CityLogic.copyChain((Segment) listener.slots[6], text);
            CityLogic.copyChain(padding, text);
            
            short size = (short) CityLogic.measureSpan(text, 0, -1, false, (Path) child.slots[3]);
            CityLogic.setSize(size, CityLogic.getHeight(child), child);
            
            setData(new Segment(text, 3), child);
            
            // Set on every new target; start(1000) is called only when isAffordable fails.
            listener.counters[2] = 25;
            listener.counters[0] = -1;
            listener.counters[1] = 0;
            
            if (!isActiveState(listener)) {
                start(1000, listener);
            }
        }
    }

    public static void updateStatRow(int legType, byte gait, Actor context) {
        Actor state = getSelectedUnit();
        Actor node = CityLogic.getRoot(CityLogic.getCurrentPlayer());
        
        boolean ready = isReady(state);
        boolean met = checkRequirement(gait, state);
        
        int row = legType;
        // Each row owns two text cells, current at 2*legType and required at 2*legType+1. legType
        // 1 uses cells 2 and 3.
        legType *= 2;
        
        int maxCap = getSlot((byte) 5, node);
        int current, required;
        
        if (gait == 5) {
            current = getSlot(gait, node);
            required = getStat(14, state);
        } else if (gait == 10) {
            current = CityLogic.getLinkedC(CityLogic.getCurrentPlayer()).counters[0];
            required = getStat(23, state);
        } else {
            current = getSlot(gait, node);
             if (gait >= 0 && gait <= 4) {
                 required = CityLogic.computeMetric(gait, state);
             } else {
                 required = CityLogic.computeMetricAlt(gait, state);
             }
        }
        
        // Gaits 0 to 9 other than 5 write into slots[17] and move the icon row by 4, so legType 1
        // uses icon row 5. Other gaits write into slots[28] and keep the row.
        if (gait != 5 && gait >= 0 && gait <= 9) {
            Segment digits = (Segment) context.slots[22];
            int requiredText = internNumber(digits, required);
            int currentText = internNumber(digits, current);
            setTextAt((Actor[]) context.slots[17], legType + 0, currentText);
            setTextAt((Actor[]) context.slots[17], legType + 1, requiredText);
            row += 4;
        } else {
            Segment requiredText;
            if (gait != 5 && gait != 10) {
                requiredText = new Segment(required, 3);
            } else {
                requiredText = CityLogic.formatNumber(required);
            }
            Segment currentText;
            if (gait != 5 && gait != 10) {
                 CityLogic.copyChain(createFromShort((short) 37), requiredText);
                 if (maxCap > 0) {
                     currentText = new Segment(current * 100 / 100, 3);
                     CityLogic.copyChain(createFromShort((short) 37), currentText);
                 } else {
                     currentText = CityLogic.toShortString("0");
                 }
            } else {
                currentText = CityLogic.formatNumber(current);
            }
            setData(currentText, ((Actor[]) context.slots[28])[legType + 0]);
            setData(requiredText, ((Actor[]) context.slots[28])[legType + 1]);
        }
        
        // Update sidebar icons
        int icon;
        // Ready with the requirement met gives 1, ready without it gives 2, and not ready but met
        // also gives 1. Otherwise the flag checks give 4, 3 or 0.
        if (ready) {
            icon = 1;
            if (!met) icon = 2;
        } else {
            if (met) icon = 1;
            else {
                if (CityLogic.isAnyFlagSet(gait, node)) icon = 4;
                else if (CityLogic.isFlagSet(gait, node)) icon = 3;
                else icon = 0;
            }
        }
        
        setFrame(icon, ((Actor[]) context.slots[19])[row]);
        Actor label = ((Actor[]) context.slots[18])[row];
        
        int type;
        // Gaits 10 and 11 map to types 13 and 14; every other gait is used as its own type.
        if (gait == 10) type = 13;
        else if (gait == 11) type = 14;
        else type = gait - 0;
        
        setFrame(type, label);
        CityLogic.setEnabled(true, ((Actor[]) context.slots[32])[row]);
    }

    public static byte getRating(byte button, Actor context) {
        // 8 marks "no charge chosen yet" and is tested by the fallback below.
        byte charge = 8;
        
        if (-1 != button && (Actor) CityLogic.getLinkedC5(CityLogic.getCurrentPlayer()).slots[2] != null) {
            Actor node = getSelectedUnit();
            if (CityLogic.isSelectable(button, node)) {
               if (button == 11) {
                   if (!checkRequirement((byte) 11, node)) {
                       int diff = CityLogic.getUnitCount(node) - CityLogic.getLinkedC(CityLogic.getCurrentPlayer()).counters[2];
                       // diff 2 or less gives charge 0, 3 to 4 gives 1, 5 to 6 gives 2, and above
                       // 6 gives 6. For example diff 3 gives charge 1.
                       int res = (2 >= diff) ? 5 : ((4 >= diff) ? 4 : ((6 >= diff) ? 3 : 0));
                       
                       switch (res) {
                           case 3: charge = 2; break;
                           case 4: charge = 1; break;
                           case 5: charge = 0; break;
                           default: charge = 6; break;
                       }
                   } else {
                       charge = 6;
                   }
               } 
               else if (button == 10) {
                   if (!checkRequirement((byte) 10, node)) {
                       int diff = CityLogic.getUnitCount(node) - CityLogic.getLinkedC(CityLogic.getCurrentPlayer()).counters[2];
                        int res = (2 >= diff) ? 5 : ((4 >= diff) ? 4 : ((6 >= diff) ? 3 : 0));
                        switch (res) {
                           case 3: charge = 2; break;
                           case 4: charge = 1; break;
                           case 5: charge = 0; break;
                           default: charge = 6; break;
                       }
                   } else charge = 6;
               }
               else {
                   // Generic resource check
                   int gap;
                   if (button >= 0 && button <= 4) {
                        // A zero count throws ArithmeticException. A slot of 30 against a count of
                        // 50 gives 60, and a percent of 70 then gives a gap of -10 at level 4.
                        gap = ((getSlot(button, CityLogic.getRoot(CityLogic.getCurrentPlayer())) - 0) * 100) / (CityLogic.computeMetric(button, node) - 0);
                   } else {
                        gap = getSlot(button, CityLogic.getRoot(CityLogic.getCurrentPlayer())) * 100 / CityLogic.computeMetricAlt(button, node);
                   }
                   
                   gap = gap - CityLogic.getPercent(node);
                   
                   int target = CityLogic.getPercent(node);
                   int level;
                   // A target below 25 leaves charge at 8, so such buttons fall to the fallback
                   // below.
                   if (90 <= target) level = 5;
                   else if (70 <= target) level = 4;
                   else if (50 <= target) level = 3;
                   else if (25 <= target) level = 2;
                   else level = 0;
                   
                   switch (level) {
                       case 2: // 25-49
                           charge = CityLogic.pickByThreshold(gap, -30, -20, -10, (byte) 0, (byte) 1, (byte) 2, (byte) 8);
                           break;
                       case 3: // 50-69
                            charge = CityLogic.pickByThreshold(gap, -25, -15, -10, (byte) 0, (byte) 1, (byte) 2, (byte) 8);
                            break;
                       case 4: // 70-89
                            charge = CityLogic.pickByThreshold(gap, -20, -10, -5, (byte) 0, (byte) 1, (byte) 2, (byte) 8);
                            break;
                       case 5: // >= 90
                            charge = CityLogic.pickByThreshold(gap, -10, -5, 0, (byte) 0, (byte) 1, (byte) 2, (byte) 8);
                            break;
                   }
               }
            }
        }
        
        // Buttons 10 and 11 always set a charge, and button 5 is excluded here, so for 5 the
        // charge can remain 8.
        if ((charge == 8) && (-1 != button) && (11 != button) && (10 != button) && (5 != button)) {
           charge = CityLogic.pickByThreshold(getSlot(button, context), 45, 15, 80, (byte) 3, (byte) 4, (byte) 5, (byte) 6);
        }
        
        return charge;
    }

    public static Segment[] splitWords(Actor context, int maxCount, Actor struct) {
        Segment[] result = null;
        // maxCount of zero or less returns null. Slots without a word stay null.
        if (maxCount > 0) {
            result = new Segment[maxCount];
            Segment buffer = new Segment(3);
            int idx = 0;
            
            int hasWord;
            do {
                hasWord = 0;
                // counters[0] is a read cursor into the zero-terminated text that persists between
                // calls. Only spaces up to the terminator count as no word.
                if (((Segment) context.slots[1]).shorts[context.counters[0]] != 0) {
                    // Look for a non-space character before the terminator
                    int tempIdx = context.counters[0];
                    while (((Segment) context.slots[1]).shorts[tempIdx] != 0) {
                        if (!isSpaceChar(((Segment) context.slots[1]).shorts[tempIdx], context)) {
                            hasWord = 1;
                            break;
                        }
                        tempIdx++;
                    }
                }
                
                if (hasWord == 0) break;
                
                Segment word = new Segment(3);
                int end = lengthOfString(((Segment) context.slots[1]).shorts);
                
                while (context.counters[0] < end) {
                   Segment seg = (Segment) context.slots[1];
                   short ch = seg.shorts[context.counters[0]++];
                   if (isSpaceChar(ch, context)) {
                       // Separators before a word are skipped, and the separator ending a word is
                       // consumed with it.
                       if (lengthOfString(word.shorts) > 0) break;
                   } else {
                       CityLogic.copyChain(createFromShort(ch), word);
                   }
                }
                
                Segment trimmed = new Segment(word, 3);
                // Trim spaces
                while (lengthOfString(trimmed.shorts) > 0) {
                    int first = trimmed.shorts[0];
                    if (first == (short) 32) {
                        CityLogic.copyCString(0, 1, trimmed);
                        continue;
                    }
                    break;
                }
                
                int last = lengthOfString(trimmed.shorts) - 1;
                while (last >= 0) {
                    int c = trimmed.shorts[last];
                    if (c == (short) 32) {
                        CityLogic.copyCString(last, 1, trimmed);
                        last--;
                        continue;
                    }
                    break;
                }
                
                CityLogic.copyString(trimmed, buffer);
                // The text must hold at most maxCount words; one more would index past the array.
                result[idx] = new Segment(buffer, 3);
                idx++;
            } while (true);
        }
        return result;
    }
    
    public static Actor createEntity(int type, Context context) {
        // Only contexts of kind 1 are built here.
        if (context.kind != 1) {
            return createEntity2(type, context);
        }
        
        Actor actor = null;
        Actor root = context.primary;
        
        switch (type) {
            case 12:
                actor = new Actor(22, 4849812, 63);
                break;
            case 13:
                setCursor(0, root);
                CityLogic.appendChild(createEntity(-10, context), root);
                runHandler(createEntity(12, context), context);
                break;
            case 15:
                 Actor node = CityLogic.getCurrentPlayer();
                 Actor prevNode = CityLogic.getLinkedC5(CityLogic.getCurrentPlayer());
                 int selected = CityLogic.getField(1, prevNode);
                 if (isThreeState(prevNode)) {
                     node.counters[0] = selected;
                     CityLogic.runCommand(-48, context);
                 } else {
                     node.counters[0] = selected;
                     int status = getStatusCode(node);
                     if (CityLogic.isGameOver()) {
                         if ((status == selected) && !((boolean[]) prevNode.slots[0])[status]) {
                             CityLogic.runCommand(-50, context);
                         } else {
                             CityLogic.runCommand(-48, context);
                         }
                     } else {
                         CityLogic.runCommand(-48, context);
                     }
                 }
                 break;
            case 8:
                actor = new Actor(28, 4685967, -48, -45, 10, 28);
                break;
            case 3:
                actor = new Actor(27, 5079195, 103);
                break;
            case 16:
                 // Types 16, 9 and 10 release the same object before building or showing their
                 // screen.
                 CityLogic.loadCityStats((Actor) ((Actor) getRootNode().slots[10]).slots[16]);
                 actor = new Actor(23, 5210271, 89);
                 break;
            case 9:
                 CityLogic.loadCityStats((Actor) ((Actor) getRootNode().slots[10]).slots[16]);
                 actor = new Actor(29, 4817043, false);
                 break;
            case 10:
                 CityLogic.loadCityStats((Actor) ((Actor) getRootNode().slots[10]).slots[16]);
                 setCursor(0, root);
                 CityLogic.appendChild(createEntity(-10, context), root);
                 runHandler(new Actor(29, 4817043, true), context);
                 break;
            case 14:
                 if (CityLogic.getLinkedC5(CityLogic.getCurrentPlayer()).state == 0) {
                     CityLogic.runCommand(12, context);
                 } else {
                     CityLogic.runCommand(9, context);
                 }
                 break;
        }
        
        // Types that act without building an actor, such as 13, 15, 10 and 14, still fall through
        // to createEntity2 after their side effects.
        if (actor == null) {
            actor = createEntity2(type, context);
        }
        
        return actor;
    }
    
    public static void updateScrollArrows(Actor context) {
        if (context.type == 128) {
            if ((Actor) context.slots[5] != null) {
                // Forward arrow while the position is before the last shown item, back arrow while
                // it is after the first. If no item is shown, both indices stay -1.
                if (context.flags[10] == 0) {
                    int position = context.counters[2];
                    int lastIndex = context.counters[1] - 1;
                    int lastShown = -1, firstShown = -1;
                    
                    for (int i = 0; i < context.counters[1]; i++) {
                        if ((firstShown == -1) && ((Actor[]) context.slots[4])[i].flags[7] != 0) firstShown = i;
                        if ((lastShown == -1) && ((Actor[]) context.slots[4])[lastIndex - i].flags[7] != 0) lastShown = lastIndex - i;
                        // -1 OR any value is -1, so this breaks only once both firstShown and
                        // lastShown are found. With 2 and -1 the result is still -1.
                        if ((firstShown | lastShown) != -1) break;
                    }
                    
                    Actor actorA = (Actor) context.slots[5];
                    setActive(position < lastShown, actorA);
                    Actor actorB = (Actor) context.slots[6];
                    setActive(position > firstShown, actorB);
                } else {
                    setActive(true, (Actor) context.slots[5]);
                    setActive(true, (Actor) context.slots[6]);
                }
            }
        } else if ((Actor) context.slots[5] != null && context.counters[1] > 0) {
            short[] bounds = new short[2];
            Actor inner = (Actor) context.slots[7];
            
            CityLogic.readRange(bounds, CityLogic.getSourceSlot(context), false, inner);
            setActive(bounds[1] < 0, (Actor) context.slots[6]);
            
            Actor inner2 = (Actor) context.slots[7];
            CityLogic.readRange(bounds, CityLogic.findTrack(context), true, inner2);
            setActive(bounds[1] > 0, (Actor) context.slots[5]);
        }
    }
}
