import javax.microedition.media.PlayerListener;

// Game entity whose behaviour is selected by its type code.
public class Actor implements PlayerListener
{ 
    public short flagOne;
    public int[] counters;
    public short state;
    public short[] flags;
    public short type;
    public Object[] slots;

    /**
     * Re-resolves this actor's linked objects according to its type code. Types with no case fall
     * to GameLogic.updateSelection.
     */
    public void refresh() {
        switch (type) {
            case 6: {
                Actor rootNode = GameLogic.getRootNode();
                Actor playerNode = (Actor) CityLogic.getCurrentPlayer().slots[6];
                Actor linkA7 = (Actor) playerNode.slots[5];
                // Slots 4 and 2 are released only when slot 5 is set. Slots 1, 7 and 5 are
                // released only when flagOne is nonzero as well, and that branch casts and calls
                // them without a null check, so they must all be set then.
                if (linkA7 != null) {
                    ((Actor) playerNode.slots[4]).release2();
                    ((Actor) playerNode.slots[2]).release2();
                    boolean flag = (playerNode.flagOne != 0);
                    if (flag) {
                        ((Actor) playerNode.slots[1]).release2();
                        playerNode.slots[1] = null;
                        ((Actor) playerNode.slots[7]).release2();
                        playerNode.slots[7] = null;
                        ((Actor) playerNode.slots[5]).release2();
                        playerNode.slots[5] = null;
                    }
                }
                // Slot 3 goes to clearChild before slots 1, 7 and 5 are nulled. Those three end up
                // null whether or not they were released above.
                CityLogic.clearChild((Actor) playerNode.slots[3]);
                playerNode.slots[1] = null;
                playerNode.slots[7] = null;
                playerNode.slots[5] = null;
                playerNode.flags[0] = 0;
                int difficulty = CityLogic.getLevel(GameLogic.getParentNode(CityLogic.getCurrentPlayer()));
                Actor link;
                // Only difficulties 0 and 2 are matched; 1 and any out-of-range value take the
                // default key.
                switch (difficulty) {
                case 0:
                    link = CityLogic.findObject(0x40008);
                    break;
                case 2:
                    link = CityLogic.findObject(0x5000a);
                    break;
                default:
                    link = CityLogic.findObject(0x48009);
                    break;
                }
                // Slot 16 must be filled before setChildLink reads it back. Slot 10 is refreshed
                // before it is attached and bound to the view.
                slots[16] = link;
                GameLogic.setChildLink((Actor) slots[16], (Actor) ((Actor) rootNode.slots[10]).slots[9]);
                ((Actor) slots[10]).refresh();
                CityLogic.applyEdges(CityLogic.getEdgeArray(rootNode), (Actor) slots[10]);
                GameLogic.bindView(this, (Actor) slots[10]);
                ((Actor) slots[8]).reset();
                CityLogic.rebuildView(this);
                break;
            }
            case 67: {
                Actor link4 = CityLogic.findObject(4718736);
                slots[10] = link4;
                break;
            }
            case 18: {
                Actor renderer = (Actor) slots[5];
                renderer.refresh();
                Actor link6 = (Actor) slots[8];
                int level = CityLogic.getLevel(GameLogic.getParentNode(CityLogic.getCurrentPlayer()));
                GameLogic.setColorScheme(level, link6);
                Actor handler = (Actor) slots[6];
                Actor playerRecord = GameLogic.getParentNode(CityLogic.getCurrentPlayer());
                CityLogic.setOwner(playerRecord, handler);
                Actor link9 = CityLogic.findObject(4718736);
                slots[10] = link9;
                break;
            }
            case 157: {
                Actor link0 = CityLogic.findObject(5046426);
                slots[2] = link0;
                break;
            }
            case 56: {
                Actor link = (Actor) slots[2];
                if (link != null) {
                    Actor link2 = (Actor) slots[2];
                    link2.refresh();
                }
                break;
            }
            case 155: {
                Actor playerRecord = CityLogic.getActiveActor(this);
                playerRecord.refresh();
                break;
            }
            case 149: {
                if (slots[0] != null && !CityLogic.isLoaded((Actor) slots[0])) {
                    Actor link0 = (Actor) slots[0];
                    link0.refresh();
                }
                if (slots[4] != null && !CityLogic.isLoaded((Actor) slots[4])) {
                    Actor linkCondition = (Actor) slots[4];
                    linkCondition.refresh();
                }
                // Unlike slots 0, 4, 1 and 3, slot 5 has no null check before its load test.
                // Unloaded links are refreshed in the order 0, 4, 5, 1, 3.
                if (!CityLogic.isLoaded((Actor) slots[5])) {
                    Actor link2 = (Actor) slots[5];
                    link2.refresh();
                }
                if (slots[1] != null && !CityLogic.isLoaded((Actor) slots[1])) {
                    Actor link3 = (Actor) slots[1];
                    link3.refresh();
                }
                if (slots[3] != null && !CityLogic.isLoaded((Actor) slots[3])) {
                    Actor link4 = (Actor) slots[3];
                    link4.refresh();
                }
                Actor linkA = GameLogic.getRootNode();
                linkA = (Actor) linkA.slots[10];
                linkA = (Actor) linkA.slots[6];
                boolean flag = true;
                CityLogic.refreshState(flag, linkA);
                Actor link5 = (Actor) slots[2];
                CityLogic.registerItem(link5);
                break;
            }
            case 103: {
                CityLogic.rebuildView(this);
                Actor group = (Actor) slots[13];
                group.refresh();
                GameLogic.bindView(this, (Actor) slots[13]);
                Actor link2 = GameLogic.getParentNode(CityLogic.getCurrentPlayer());
                int difficulty;
                Actor link5;
                difficulty = CityLogic.getLevel(link2);
                switch (difficulty) {
                case 0:
                    link5 = CityLogic.findObject(-2140143595);
                    break;
                case 2:
                    link5 = CityLogic.findObject(-2139815913);
                    break;
                default:
                    link5 = CityLogic.findObject(-2139979754);
                    break;
                }
                slots[12] = link5;
                break;
            }
            case 45: {
                int token = counters[5];
                Actor link = CityLogic.findObject(token);
                slots[1] = link;
                break;
            }
            case 151: {
                Actor frame3 = (Actor) slots[2];
                // Slot 2 is filled only while it is empty, so later refreshes keep the first link
                // found. The key is chosen by CityLogic.getLevel of this actor, not by the player's
                // difficulty.
                if (frame3 == null) {
                    Actor player13 = this;
                    int index13 = CityLogic.getLevel(player13);
                    Actor link13;
                    switch (index13) {
                    case 0:
                        link13 = CityLogic.findObject(491535);
                        break;
                    case 2:
                        link13 = CityLogic.findObject(557073);
                        break;
                    default:
                        link13 = CityLogic.findObject(0x80010);
                        break;
                    }
                    slots[2] = link13;
                }
                break;
            }
            case 50: {
                Actor link = (Actor) slots[5];
                link.refresh();
                break;
            }
            // Passing an empty slot 0 also ends the loop with no action, so nothing is done when
            // no player has a result.
            case 39:
            case 139:
            case 162: {
                break;
            }
            case 0:
            case 15:
            case 23:
            case 74:
            case 90:
            case 95:
            case 121:
            case 101:
            case 134:
            case 179: {
                CityLogic.notifyChange(this);
                break;
            }
            case 97: {
                CityLogic.notifyChange(this);
                int temp2;
                int difficulty = CityLogic.getLevel(GameLogic.getParentNode(CityLogic.getCurrentPlayer()));
                Actor link2;
                // These are the same three keys that types 103 and 10 use, chosen by the same
                // difficulty values. The value computed here also selects the second key below.
                switch (difficulty) {
                case 0:
                    temp2 = -2140143595;
                    break;
                case 2:
                    temp2 = -2139815913;
                    break;
                default:
                    temp2 = -2139979754;
                    break;
                }
                link2 = CityLogic.findObject(temp2);
                slots[23] = link2;
                Actor temp3;
                switch (difficulty) {
                case 0:
                    temp3 = CityLogic.findObject(0x90012);
                    break;
                case 2:
                    temp3 = CityLogic.findObject(0xa0014);
                    break;
                default:
                    temp3 = CityLogic.findObject(0x98013);
                    break;
                }
                slots[22] = temp3;
                break;
            }
            case 169: {
                CityLogic.notifyChange(this);
                Actor link = CityLogic.findObject(CityLogic.levelResource(CityLogic.getSelectedUnit()));
                slots[17] = link;
                break;
            }
            case 181: {
                // Each of slots 1 and 2 is updated only when canProceed reports false for it.
                if (!CityLogic.canProceed((Group) slots[1])) {
                    Group group = (Group) slots[1];
                    CityLogic.updateGroup(group);
                }
                if (!CityLogic.canProceed((Group) slots[2])) {
                    Group group2 = (Group) slots[2];
                    CityLogic.updateGroup(group2);
                }
                break;
            }
            case 73: {
                int temp6 = counters[1];
                int link2 = GameLogic.mixBits(4096125, temp6);
                Actor link = CityLogic.findObject(link2);
                slots[0] = link;
                // The object found above must be non-null, because its slot 0 is read straight
                // away.
                Actor group = (Actor) slots[0];
                Actor link3 = (Actor) group.slots[0];
                slots[1] = link3;
                break;
            }
            case 10: {
                CityLogic.notifyChange(this);
                int difficulty = CityLogic.getLevel(GameLogic.getParentNode(CityLogic.getCurrentPlayer()));
                int temp2;
                switch (difficulty) {
                case 0:
                    temp2 = -2140143595;
                    break;
                case 2:
                    temp2 = -2139815913;
                    break;
                default:
                    temp2 = -2139979754;
                    break;
                }
                Actor link5 = CityLogic.findObject(temp2);
                slots[24] = link5;
                break;
            }
            case 63: {
                GameLogic.updateSelection(this);
                int key = GameLogic.mixBits(1376298, 1);
                Actor link = CityLogic.findObject(key);
                slots[10] = link;
                break;
            }
            case 88: {
                Actor group = (Actor) slots[5];
                group.refresh();
                int token = 5079195;
                Actor link = CityLogic.findObject(token);
                slots[13] = link;
                break;
            }
            case 46: {
                int token = 4751505;
                Actor link = CityLogic.findObject(token);
                slots[8] = link;
                break;
            }
            case 27:
            case 75:
            case 108:
            case 133:
            case 137: {
                GameLogic.initItems(this);
                break;
            }
            case 4: {
                int key = 1802295;
                Actor link = CityLogic.findObject(key);
                slots[5] = link;
                break;
            }
            case 143: {
                CityLogic.rebuildView(this);
                break;
            }
            case 32: {
                int key = 0x8001;
                Actor link = CityLogic.findObject(key);
                slots[3] = link;
                break;
            }
            case 170: {
                int key = 4784274;
                Actor link = CityLogic.findObject(key);
                slots[0] = link;
                break;
            }
            case 62: {
                int key = 0;
                Actor link = CityLogic.findObject(key);
                slots[0] = link;
                break;
            }
            case 5: {
                int key = 7241949;
                Actor link = CityLogic.findObject(key);
                slots[6] = link;
                int key2 = 1835064;
                Actor link2 = CityLogic.findObject(key2);
                slots[5] = link2;
                break;
            }
            default: {
                GameLogic.updateSelection(this);
                break;
            }
        }
        return;
    }

    public Actor(int flagA, int flagB, int flagC, int direction) {
    	// Direction 133 or 137 keeps that type code, and every other value gives 108. All three
    	// allocate with the same sizes.
    	switch (direction) {
    	case 133:
    		CityLogic.allocateEntity((short) 133, 8, 0, 8, this);
    		CityLogic.initBuffer(flagA, flagB, this);
    		// counters is written only after allocateEntity and initBuffer have run on this
    		// object. Slot 6 keeps flagC and slot 5 starts at 1.
    		this.counters[6] = flagC;
    		this.counters[5] = 1;
    		break;
    	case 137:
    		CityLogic.allocateEntity((short) 137, 8, 0, 8, this);
    		CityLogic.initBuffer(flagA, flagB, this);
    		this.counters[6] = flagC;
    		this.counters[5] = 1;
    		break;
    	default:
    		CityLogic.allocateEntity((short) 108, 8, 0, 8, this);
    		CityLogic.initBuffer(flagA, flagB, this);
    		this.counters[6] = flagC;
    		this.counters[5] = 1;
    		break;
    	}
    	return;
    }

    /**
     * Returns true when the key was consumed. Types with no case return false.
     */
    public boolean handleKeyPress(int keyCode) {
    	switch (this.type) {
    	case 91: {
    		// Only the first counters[0] entries are asked, in order, and the first Controller
    		// that consumes the key ends the loop. That count must not exceed the array length.
    		for (int i = 0; i < counters[0]; ++i) {
    			Controller entry = ((Controller[]) slots[0])[i];
    			if (entry.handleKeyPress(keyCode)) {
    				return true;
    			}
    		}
        	return false;
    	}
		// Types 133, 108 and 137 are the codes the constructor chooses. They never consume a key
		// press.
		case 133: 
    	case 108: 
    	case 137: {
    		return false;
    	}
    	case 6: {
    		Actor link0 = (Actor) slots[9];
    		// The owner link of the board is marked before dispatch, so the mark is made even when
    		// nobody consumes the key.
    		Node mapped = CityLogic.getOwnerLink((Actor) link0.slots[4]);
    		GameLogic.markState(mapped);
    		// An optional Controller in slot 12 gets first chance, then slot 17. updateIcons runs
    		// whatever the outcome.
    		boolean processed = slots[12] != null
    				&& ((Controller) slots[12]).handleKeyPress(keyCode);
    		if (!processed) {
    			Actor linkB = (Actor) slots[17];
    			processed = linkB.handleKeyPress(keyCode);
    		}
    		CityLogic.updateIcons(this);
    		return processed;
    	}
    	case 103: {
    		Actor playerActor = (Actor) slots[14];
    		if (playerActor.handleKeyPress(keyCode)) {
    			return true;
    		}
    		// The mark is made only when slot 14 declines the key, and the key is still reported
    		// as unconsumed.
    		Actor targetActor = (Actor) slots[13];
    		Node mappedNode = CityLogic.getOwnerLink(targetActor);
    		GameLogic.markState(mappedNode);
    		return false;
    	}
    	case 63: {
    		Actor rootNode = GameLogic.getRootNode();
    		rootNode = (Actor) rootNode.slots[10];
    		Slot[] slotArray = (Slot[]) rootNode.slots[10];
    		// Keys 11 and 13 act only while entry 18 of the root's slot array is active. This type
    		// never consumes a key.
    		if (slotArray[18].active) {
    			switch (keyCode) {
    			case 11:
    				if (type != 63) {
    					CityLogic.moveCursorLeft(this);
    					break;
    				}
    				GameLogic.previousPage(this);
    				break;
    			case 13:
    				if (type != 63) {
    					GameLogic.nextIndex(this);
    					break;
    				}
    				CityLogic.advanceFrame(this);
    				break;
    			default:
    				break;
    			}
    		}
    		return false;
    	}
    	}
    	
    	return false;
    }

    /**
     * Returns true when the repeated key was consumed. Types with no case return false.
     */
    public boolean handleKeyRepeat(int keyCode) {
        switch (type) {
            case 91: {
                for (int i = 0; i < counters[0]; ++i) {
                    Controller cell = ((Controller[]) slots[0])[i];
                    if (cell.handleKeyRepeat(keyCode)) {
                        return true;
                    }
                }
                return false;
            }
            case 6: {
                Actor selection = CityLogic.getSelection(CityLogic.getCurrentPlayer());
                // The cast keeps only the low 8 bits, so any stored value whose low byte is 0xFF
                // counts as -1 (for example 255 becomes -1). Any other value swallows every
                // repeated key for this actor.
                if ((byte) selection.flags[0] != -1) {
                    return true;
                }
                boolean processed = slots[12] != null
                        && ((Controller) slots[12]).handleKeyRepeat(keyCode);
                if (!processed) {
                    processed = ((Actor) slots[17]).handleKeyRepeat(keyCode);
                }
                if (!processed) {
                    Actor menu = (Actor) slots[8];
                    if (CityLogic.isSelected((Actor) menu.slots[0])) {
                        processed = true;
                        // When the selection is locked, processed stays true, so the key is
                        // consumed with no action.
                        if (!GameLogic.isLocked(CityLogic.getSelection(CityLogic.getCurrentPlayer()))) {
                            switch (keyCode) {
                                case 8:
                                case 9:
                                case 10: {
                                    // keys 8..10 pick one of three slots
                                    int slotIndex = keyCode - 8;
                                    // Choosing the slot that is already current toggles the menu
                                    // open or shut. Choosing another slot closes the menu first,
                                    // then moves both the menu and the player's item to the new
                                    // index; for example key 9 selects index 1.
                                    if (slotIndex != ((Actor) menu.slots[0]).counters[0]) {
                                        GameLogic.setOpen(false, menu);
                                        GameLogic.selectSlot(slotIndex, (Actor) menu.slots[0]);
                                        GameLogic.selectItem(slotIndex, CityLogic.getCurrentPlayer());
                                    } else {
                                        GameLogic.setOpen(!GameLogic.isOpen(menu), menu);
                                    }
                                    // This runs in both branches above, so command 8 goes to menu
                                    // slot 1 whenever the menu ends up closed, including right
                                    // after a slot change.
                                    if (!GameLogic.isOpen(menu)) {
                                        CityLogic.sendCommand((byte) 8, (Actor) menu.slots[1]);
                                    }
                                    break;
                                }
                                default:
                                    processed = false;
                                    break;
                            }
                        }
                    }
                }
                // A busy selection also consumes the key before any movement or confirm handling.
                if (processed || GameLogic.isBusy(selection)) {
                    return true;
                }
                Actor board = (Actor) slots[9];
                Node cursor = CityLogic.getSelectedNode();
                boolean result = true;
                switch (keyCode) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        if (!GameLogic.isLocked(selection) && !GameLogic.isAnimating(selection)) {
                            CityLogic.setDirection(GameLogic.mapToByte(keyCode), CityLogic.getOwnerLink((Actor) board.slots[4]));
                            GameLogic.updateCursor(false, false, false, this);
                        }
                        break;
                    case 5:
                        if (!GameLogic.isLocked(selection) && !GameLogic.isAnimating(selection)) {
                            Node current = CityLogic.getSelectedNode();
                            // Cursor modes 1 and 2 mean a unit move. Any other mode applies the
                            // session mode to the current scene and sends command 0.
                            if (1 != current.mode && 2 != current.mode) {
                                Actor scene = GameLogic.getCurrent();
                                GameLogic.applyState(GameLogic.getMode(CityLogic.getCurrentPlayer()), scene);
                                CityLogic.sendCommand((byte) 0, this);
                            } else {
                                int column = GameLogic.getColumn(current);
                                int row = CityLogic.getRow(current);
                                int layer = GameLogic.getLayer(current);
                                Actor target = (Actor) slots[9];
                                if (CityLogic.tryHit(column, row, layer, target)) {
                                    GameLogic.beginMove(target);
                                    byte unitId = CityLogic.pickUnit(CityLogic.getCurrentPlayer());
                                    GameLogic.applyAt(unitId, column, row, target);
                                    GameLogic.clearHighlights(target);
                                    CityLogic.refreshState(false, (Actor) slots[10]);
                                    GameLogic.closeMenu(this);
                                    Actor team = CityLogic.getLinkedC5(CityLogic.getCurrentPlayer());
                                    // The enemy test comes first, so a unit that is both enemy and
                                    // ally gets result 3. Otherwise 4 is for ally and 5 for
                                    // neither.
                                    if (GameLogic.isEnemy(unitId, team)) {
                                        GameLogic.setResult((byte) 3, this);
                                    } else if (CityLogic.isAlly(unitId, team)) {
                                        GameLogic.setResult((byte) 4, this);
                                    } else {
                                        GameLogic.setResult((byte) 5, this);
                                    }
                                    CityLogic.showMessage(3, this);
                                } else {
                                    CityLogic.showMessage(2, this);
                                }
                            }
                            // This runs after both the move and the mode-change branches, but only
                            // when the selection is neither locked nor animating.
                            CityLogic.hideMenu((Actor) slots[10]);
                            GameLogic.getRootNode().counters[1] = 0;
                        }
                        break;
                    case 6:
                        // Cursor is read before this switch. Mode 1 cancels the move. Any other
                        // mode counts as handled only while the menu in slot 10 is closed, and
                        // only a handled key clears the root timer.
                        if (1 == cursor.mode) {
                            GameLogic.clearHighlights(board);
                            CityLogic.refreshState(false, (Actor) slots[10]);
                            CityLogic.hideMenu((Actor) slots[10]);
                            GameLogic.closeMenu(this);
                        } else {
                            result = !CityLogic.isMenuOpen((Actor) slots[10]);
                        }
                        if (result) {
                            GameLogic.getRootNode().counters[1] = 0;
                        }
                        break;
                    case 17:
                        if (GameLogic.hasSelection(this)) {
                            ((Actor) board.slots[3]).flags[0] = 9;
                        }
                        break;
                    // Keys not listed are reported as unhandled.
                    default:
                        result = false;
                        break;
                }
                return result;
            }
            case 103: {
                if (((Actor) slots[14]).handleKeyRepeat(keyCode)) {
                    return true;
                }
                boolean result = true;
                Node node = CityLogic.getOwnerLink((Actor) slots[13]);
                switch (keyCode) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        CityLogic.setDirection(GameLogic.mapToByte(keyCode), node);
                        GameLogic.setMoving(false, (Actor) slots[13]);
                        // state is set to 1 after every direction key, whatever the direction.
                        state = 1;
                        break;
                    case 5: {
                        Node cursor = CityLogic.getOwnerLink((Actor) slots[13]);
                        Actor playerRecord = GameLogic.getParentNode(CityLogic.getCurrentPlayer());
                        int column = GameLogic.getColumn(cursor);
                        int row = CityLogic.getRow(cursor);
                        if (CityLogic.isInBounds(column, row, playerRecord)) {
                            // A Controller is created only while slot 11 is empty, and only for an
                            // unblocked cell. An in-bounds key on a blocked cell does nothing. An
                            // out-of-bounds key, or one pressed after the Controller exists, moves
                            // the slot 8 cursor and fires event -45 instead.
                            if (slots[11] == null) {
                                Cell2 cell = CityLogic.findHit(column, row, playerRecord);
                                if (!GameLogic.isBlocked(cell)) {
                                    CityLogic.sendEvent(23, this);
                                    Controller controller = new Controller(this, (byte) 4, cell, 10);
                                    slots[11] = controller;
                                    GameLogic.addController((Controller) slots[11], (Actor) slots[14]);
                                }
                                break;
                            }
                        }
                        Node cursor2 = CityLogic.getOwnerLink((Actor) slots[13]);
                        Actor target = (Actor) slots[8];
                        CityLogic.setCursor(GameLogic.getColumn(cursor2), CityLogic.getRow(cursor2), target);
                        handleKey(-45);
                        break;
                    }
                    case 18:
                        // A nonzero flags[8] arms the switch. If slot 19 is already active the key
                        // is used up with no change. Otherwise activity moves from slot 20 to slot
                        // 19, the timer is set to 4500, and flags[8] is cleared. With flags[8] at
                        // zero the timer is restarted instead.
                        if (((Actor) slots[13]).flags[8] != 0) {
                            Actor target = (Actor) slots[13];
                            if (!CityLogic.isSelected((Actor) target.slots[19])) {
                                CityLogic.refreshState(false, (Actor) target.slots[20]);
                                CityLogic.refreshState(true, (Actor) target.slots[19]);
                                target.counters[0] = 4500;
                                target.flags[8] = 0;
                            }
                            break;
                        }
                        GameLogic.toggleState((Actor) slots[13]);
                        break;
                    // Keys not listed are reported as unhandled.
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        }
        return false;
    }
}
