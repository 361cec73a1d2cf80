import javax.microedition.media.PlayerListener;

// Game entity whose behaviour is selected by its type code.
public class Actor implements PlayerListener
{ 
    public short flagOne;
    public int[] timerArray;
    public short stateFlag;
    public short[] flags;
    public short type;
    public Object[] objectArray;

    /**
     * Re-resolves this actor's linked objects according to its type code. Types with no case fall
     * to Scene.updateSelection.
     */
    public void refresh() {
        switch (type) {
            case 6: {
                Actor rootNode = Scene.getRootNode();
                Actor playerNode = (Actor) Game.getCurrentPlayer().objectArray[6];
                Actor linkA7 = (Actor) playerNode.objectArray[5];
                // Slots 4 and 2 are released only when slot 5 is set. Slots 1, 7 and 5 are
                // released only when flagOne is nonzero as well, and that branch casts and calls
                // them without a null check, so they must all be set then.
                if (linkA7 != null) {
                    ((Actor) playerNode.objectArray[4]).release2();
                    ((Actor) playerNode.objectArray[2]).release2();
                    boolean flag = (playerNode.flagOne != 0);
                    if (flag) {
                        ((Actor) playerNode.objectArray[1]).release2();
                        playerNode.objectArray[1] = null;
                        ((Actor) playerNode.objectArray[7]).release2();
                        playerNode.objectArray[7] = null;
                        ((Actor) playerNode.objectArray[5]).release2();
                        playerNode.objectArray[5] = null;
                    }
                }
                // Slot 3 goes to clearChild before slots 1, 7 and 5 are nulled. Those three end up
                // null whether or not they were released above.
                Game.clearChild((Actor) playerNode.objectArray[3]);
                playerNode.objectArray[1] = null;
                playerNode.objectArray[7] = null;
                playerNode.objectArray[5] = null;
                playerNode.flags[0] = 0;
                int difficulty = Game.getDifficulty(Game.getPlayerRecord(Game.getCurrentPlayer()));
                Actor link;
                // Only difficulties 0 and 2 are matched; 1 and any out-of-range value take the
                // default key.
                switch (difficulty) {
                case 0:
                    link = Game.findObject(0x40008);
                    break;
                case 2:
                    link = Game.findObject(0x5000a);
                    break;
                default:
                    link = Game.findObject(0x48009);
                    break;
                }
                // Slot 16 must be filled before setChildLink reads it back. Slot 10 is refreshed
                // before it is attached and bound to the view.
                objectArray[16] = link;
                Scene.setChildLink((Actor) objectArray[16], (Actor) ((Actor) rootNode.objectArray[10]).objectArray[9]);
                ((Actor) objectArray[10]).refresh();
                Game.attachLink(Game.getEdgeArray(rootNode), (Actor) objectArray[10]);
                Scene.bindView(this, (Actor) objectArray[10]);
                ((Actor) objectArray[8]).reset();
                Game.rebuildView(this);
                break;
            }
            case 67: {
                Actor link4 = Game.findObject(4718736);
                objectArray[10] = link4;
                break;
            }
            case 18: {
                Actor renderer = (Actor) objectArray[5];
                renderer.refresh();
                Actor link6 = (Actor) objectArray[8];
                int level = Game.getDifficulty(Game.getPlayerRecord(Game.getCurrentPlayer()));
                Scene.setColorScheme(level, link6);
                Actor handler = (Actor) objectArray[6];
                Actor playerRecord = Game.getPlayerRecord(Game.getCurrentPlayer());
                Game.attachLink(playerRecord, handler);
                Actor link9 = Game.findObject(4718736);
                objectArray[10] = link9;
                break;
            }
            case 157: {
                Actor link0 = Game.findObject(5046426);
                objectArray[2] = link0;
                break;
            }
            case 56: {
                Actor link = (Actor) objectArray[2];
                if (link != null) {
                    Actor link2 = (Actor) objectArray[2];
                    link2.refresh();
                }
                break;
            }
            case 155: {
                Actor playerRecord = Game.getPlayerRecord(this);
                playerRecord.refresh();
                break;
            }
            case 149: {
                if (objectArray[0] != null && !Game.isLoaded((Actor) objectArray[0])) {
                    Actor link0 = (Actor) objectArray[0];
                    link0.refresh();
                }
                if (objectArray[4] != null && !Game.isLoaded((Actor) objectArray[4])) {
                    Actor linkCondition = (Actor) objectArray[4];
                    linkCondition.refresh();
                }
                // Unlike slots 0, 4, 1 and 3, slot 5 has no null check before its load test.
                // Unloaded links are refreshed in the order 0, 4, 5, 1, 3.
                if (!Game.isLoaded((Actor) objectArray[5])) {
                    Actor link2 = (Actor) objectArray[5];
                    link2.refresh();
                }
                if (objectArray[1] != null && !Game.isLoaded((Actor) objectArray[1])) {
                    Actor link3 = (Actor) objectArray[1];
                    link3.refresh();
                }
                if (objectArray[3] != null && !Game.isLoaded((Actor) objectArray[3])) {
                    Actor link4 = (Actor) objectArray[3];
                    link4.refresh();
                }
                Actor linkA = Scene.getRootNode();
                linkA = (Actor) linkA.objectArray[10];
                linkA = (Actor) linkA.objectArray[6];
                boolean flag = true;
                Game.setActiveFlag(flag, linkA);
                Actor link5 = (Actor) objectArray[2];
                Game.registerItem(link5);
                break;
            }
            case 103: {
                Game.rebuildView(this);
                Actor group = (Actor) objectArray[13];
                group.refresh();
                Scene.bindView(this, (Actor) objectArray[13]);
                Actor link2 = Game.getPlayerRecord(Game.getCurrentPlayer());
                int difficulty;
                Actor link5;
                difficulty = Game.getDifficulty(link2);
                switch (difficulty) {
                case 0:
                    link5 = Game.findObject(-2140143595);
                    break;
                case 2:
                    link5 = Game.findObject(-2139815913);
                    break;
                default:
                    link5 = Game.findObject(-2139979754);
                    break;
                }
                objectArray[12] = link5;
                break;
            }
            case 45: {
                int token = timerArray[5];
                Actor link = Game.findObject(token);
                objectArray[1] = link;
                break;
            }
            case 151: {
                Actor frame3 = (Actor) objectArray[2];
                // Slot 2 is filled only while it is empty, so later refreshes keep the first link
                // found. The key is chosen by Game.getLevel of this actor, not by the player's
                // difficulty.
                if (frame3 == null) {
                    Actor player13 = this;
                    int index13 = Game.getLevel(player13);
                    Actor link13;
                    switch (index13) {
                    case 0:
                        link13 = Game.findObject(491535);
                        break;
                    case 2:
                        link13 = Game.findObject(557073);
                        break;
                    default:
                        link13 = Game.findObject(0x80010);
                        break;
                    }
                    objectArray[2] = link13;
                }
                break;
            }
            case 50: {
                Actor link = (Actor) objectArray[5];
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
                Game.notifyChange(this);
                break;
            }
            case 97: {
                Game.notifyChange(this);
                int temp2;
                int difficulty = Game.getDifficulty(Game.getPlayerRecord(Game.getCurrentPlayer()));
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
                link2 = Game.findObject(temp2);
                objectArray[23] = link2;
                Actor temp3;
                switch (difficulty) {
                case 0:
                    temp3 = Game.findObject(0x90012);
                    break;
                case 2:
                    temp3 = Game.findObject(0xa0014);
                    break;
                default:
                    temp3 = Game.findObject(0x98013);
                    break;
                }
                objectArray[22] = temp3;
                break;
            }
            case 169: {
                Game.notifyChange(this);
                Actor link = Game.findObject(Game.updateGroup(Game.getSelectedUnit()));
                objectArray[17] = link;
                break;
            }
            case 181: {
                // Each of slots 1 and 2 is updated only when canProceed reports false for it.
                if (!Game.canProceed((Group) objectArray[1])) {
                    Group group = (Group) objectArray[1];
                    Game.updateGroup(group);
                }
                if (!Game.canProceed((Group) objectArray[2])) {
                    Group group2 = (Group) objectArray[2];
                    Game.updateGroup(group2);
                }
                break;
            }
            case 73: {
                int temp6 = timerArray[1];
                int link2 = Scene.buildKey(4096125, temp6);
                Actor link = Game.findObject(link2);
                objectArray[0] = link;
                // The object found above must be non-null, because its slot 0 is read straight
                // away.
                Actor group = (Actor) objectArray[0];
                Actor link3 = (Actor) group.objectArray[0];
                objectArray[1] = link3;
                break;
            }
            case 10: {
                Game.notifyChange(this);
                int difficulty = Game.getDifficulty(Game.getPlayerRecord(Game.getCurrentPlayer()));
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
                Actor link5 = Game.findObject(temp2);
                objectArray[24] = link5;
                break;
            }
            case 63: {
                Scene.updateSelection(this);
                int key = Scene.buildKey(1376298, 1);
                Actor link = Game.findObject(key);
                objectArray[10] = link;
                break;
            }
            case 88: {
                Actor group = (Actor) objectArray[5];
                group.refresh();
                int token = 5079195;
                Actor link = Game.findObject(token);
                objectArray[13] = link;
                break;
            }
            case 46: {
                int token = 4751505;
                Actor link = Game.findObject(token);
                objectArray[8] = link;
                break;
            }
            case 27:
            case 75:
            case 108:
            case 133:
            case 137: {
                Scene.initItems(this);
                break;
            }
            case 4: {
                int key = 1802295;
                Actor link = Game.findObject(key);
                objectArray[5] = link;
                break;
            }
            case 143: {
                Game.rebuildView(this);
                break;
            }
            case 32: {
                int key = 0x8001;
                Actor link = Game.findObject(key);
                objectArray[3] = link;
                break;
            }
            case 170: {
                int key = 4784274;
                Actor link = Game.findObject(key);
                objectArray[0] = link;
                break;
            }
            case 62: {
                int key = 0;
                Actor link = Game.findObject(key);
                objectArray[0] = link;
                break;
            }
            case 5: {
                int key = 7241949;
                Actor link = Game.findObject(key);
                objectArray[6] = link;
                int key2 = 1835064;
                Actor link2 = Game.findObject(key2);
                objectArray[5] = link2;
                break;
            }
            default: {
                Scene.updateSelection(this);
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
    		Game.allocateEntity((short) 133, 8, 0, 8, this);
    		Game.initBuffer(flagA, flagB, this);
    		// timerArray is written only after allocateEntity and initBuffer have run on this
    		// object. Slot 6 keeps flagC and slot 5 starts at 1.
    		this.timerArray[6] = flagC;
    		this.timerArray[5] = 1;
    		break;
    	case 137:
    		Game.allocateEntity((short) 137, 8, 0, 8, this);
    		Game.initBuffer(flagA, flagB, this);
    		this.timerArray[6] = flagC;
    		this.timerArray[5] = 1;
    		break;
    	default:
    		Game.allocateEntity((short) 108, 8, 0, 8, this);
    		Game.initBuffer(flagA, flagB, this);
    		this.timerArray[6] = flagC;
    		this.timerArray[5] = 1;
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
    		// Only the first timerArray[0] entries are asked, in order, and the first Controller
    		// that consumes the key ends the loop. That count must not exceed the array length.
    		for (int i = 0; i < timerArray[0]; ++i) {
    			Controller entry = ((Controller[]) objectArray[0])[i];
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
    		Actor link0 = (Actor) objectArray[9];
    		// The owner link of the board is marked before dispatch, so the mark is made even when
    		// nobody consumes the key.
    		Node mapped = Game.getOwnerLink((Actor) link0.objectArray[4]);
    		Scene.markState(mapped);
    		// An optional Controller in slot 12 gets first chance, then slot 17. updateIcons runs
    		// whatever the outcome.
    		boolean processed = objectArray[12] != null
    				&& ((Controller) objectArray[12]).handleKeyPress(keyCode);
    		if (!processed) {
    			Actor linkB = (Actor) objectArray[17];
    			processed = linkB.handleKeyPress(keyCode);
    		}
    		Game.updateIcons(this);
    		return processed;
    	}
    	case 103: {
    		Actor playerActor = (Actor) objectArray[14];
    		if (playerActor.handleKeyPress(keyCode)) {
    			return true;
    		}
    		// The mark is made only when slot 14 declines the key, and the key is still reported
    		// as unconsumed.
    		Actor targetActor = (Actor) objectArray[13];
    		Node mappedNode = Game.getOwnerLink(targetActor);
    		Scene.markState(mappedNode);
    		return false;
    	}
    	case 63: {
    		Actor rootNode = Scene.getRootNode();
    		rootNode = (Actor) rootNode.objectArray[10];
    		Slot[] slotArray = (Slot[]) rootNode.objectArray[10];
    		// Keys 11 and 13 act only while entry 18 of the root's slot array is active. This type
    		// never consumes a key.
    		if (slotArray[18].isActive) {
    			switch (keyCode) {
    			case 11:
    				if (type != 63) {
    					Game.moveCursorLeft(this);
    					break;
    				}
    				Scene.prevPage(this);
    				break;
    			case 13:
    				if (type != 63) {
    					Scene.moveCursorRight(this);
    					break;
    				}
    				Game.advanceFrame(this);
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
                for (int i = 0; i < timerArray[0]; ++i) {
                    Controller cell = ((Controller[]) objectArray[0])[i];
                    if (cell.handleKeyRepeat(keyCode)) {
                        return true;
                    }
                }
                return false;
            }
            case 6: {
                Actor selection = Game.getSelection(Game.getCurrentPlayer());
                // The cast keeps only the low 8 bits, so any stored value whose low byte is 0xFF
                // counts as -1 (for example 255 becomes -1). Any other value swallows every
                // repeated key for this actor.
                if ((byte) selection.flags[0] != -1) {
                    return true;
                }
                boolean processed = objectArray[12] != null
                        && ((Controller) objectArray[12]).handleKeyRepeat(keyCode);
                if (!processed) {
                    processed = ((Actor) objectArray[17]).handleKeyRepeat(keyCode);
                }
                if (!processed) {
                    Actor menu = (Actor) objectArray[8];
                    if (Game.isFlagActive((Actor) menu.objectArray[0])) {
                        processed = true;
                        // When the selection is locked, processed stays true, so the key is
                        // consumed with no action.
                        if (!Scene.isLocked(Game.getSelection(Game.getCurrentPlayer()))) {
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
                                    if (slotIndex != ((Actor) menu.objectArray[0]).timerArray[0]) {
                                        Scene.setOpen(false, menu);
                                        Scene.selectSlot(slotIndex, (Actor) menu.objectArray[0]);
                                        Scene.selectItem(slotIndex, Game.getCurrentPlayer());
                                    } else {
                                        Scene.setOpen(!Scene.isOpen(menu), menu);
                                    }
                                    // This runs in both branches above, so command 8 goes to menu
                                    // slot 1 whenever the menu ends up closed, including right
                                    // after a slot change.
                                    if (!Scene.isOpen(menu)) {
                                        Game.sendCommand((byte) 8, (Actor) menu.objectArray[1]);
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
                if (processed || Scene.isBusy(selection)) {
                    return true;
                }
                Actor board = (Actor) objectArray[9];
                Node cursor = Game.getCursor();
                boolean result = true;
                switch (keyCode) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        if (!Scene.isLocked(selection) && !Scene.isAnimating(selection)) {
                            Game.setDirection(Scene.toDirection(keyCode), Game.getOwnerLink((Actor) board.objectArray[4]));
                            Scene.refreshHighlights(false, false, false, this);
                        }
                        break;
                    case 5:
                        if (!Scene.isLocked(selection) && !Scene.isAnimating(selection)) {
                            Node current = Game.getCursor();
                            // Cursor modes 1 and 2 mean a unit move. Any other mode applies the
                            // session mode to the current scene and sends command 0.
                            if (1 != current.mode && 2 != current.mode) {
                                Actor scene = Scene.getCurrent();
                                Scene.applyState(Scene.getMode(Scene.getSession()), scene);
                                Game.sendCommand((byte) 0, this);
                            } else {
                                int column = Scene.getColumn(current);
                                int row = Game.getRow(current);
                                int layer = Scene.getLayer(current);
                                Actor target = (Actor) objectArray[9];
                                if (Game.canMoveTo(column, row, layer, target)) {
                                    Scene.beginMove(target);
                                    byte unitId = Game.pickUnit(Scene.getUnits());
                                    Scene.moveUnit(unitId, column, row, target);
                                    Scene.clearHighlights(target);
                                    Game.setVisible(false, (Actor) objectArray[10]);
                                    Scene.closeMenu(this);
                                    Actor team = Scene.getTeam(Game.getCurrentPlayer());
                                    // The enemy test comes first, so a unit that is both enemy and
                                    // ally gets result 3. Otherwise 4 is for ally and 5 for
                                    // neither.
                                    if (Scene.isEnemy(unitId, team)) {
                                        Scene.setResult((byte) 3, this);
                                    } else if (Game.isAlly(unitId, team)) {
                                        Scene.setResult((byte) 4, this);
                                    } else {
                                        Scene.setResult((byte) 5, this);
                                    }
                                    Game.showMessage(3, this);
                                } else {
                                    Game.showMessage(2, this);
                                }
                            }
                            // This runs after both the move and the mode-change branches, but only
                            // when the selection is neither locked nor animating.
                            Game.hideMenu((Actor) objectArray[10]);
                            Scene.getRootNode().timerArray[1] = 0;
                        }
                        break;
                    case 6:
                        // Cursor is read before this switch. Mode 1 cancels the move. Any other
                        // mode counts as handled only while the menu in slot 10 is closed, and
                        // only a handled key clears the root timer.
                        if (1 == cursor.mode) {
                            Scene.clearHighlights(board);
                            Game.setVisible(false, (Actor) objectArray[10]);
                            Game.hideMenu((Actor) objectArray[10]);
                            Scene.closeMenu(this);
                        } else {
                            result = !Game.isMenuOpen((Actor) objectArray[10]);
                        }
                        if (result) {
                            Scene.getRootNode().timerArray[1] = 0;
                        }
                        break;
                    case 17:
                        if (Scene.hasSelection(this)) {
                            ((Actor) board.objectArray[3]).flags[0] = 9;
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
                if (((Actor) objectArray[14]).handleKeyRepeat(keyCode)) {
                    return true;
                }
                boolean result = true;
                Node node = Game.getOwnerLink((Actor) objectArray[13]);
                switch (keyCode) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        Game.setDirection(Scene.toDirection(keyCode), node);
                        Scene.setMoving(false, (Actor) objectArray[13]);
                        // stateFlag is set to 1 after every direction key, whatever the direction.
                        stateFlag = 1;
                        break;
                    case 5: {
                        Node cursor = Game.getOwnerLink((Actor) objectArray[13]);
                        Actor playerRecord = Game.getPlayerRecord(Game.getCurrentPlayer());
                        int column = Scene.getColumn(cursor);
                        int row = Game.getRow(cursor);
                        if (Game.isInBounds(column, row, playerRecord)) {
                            // A Controller is created only while slot 11 is empty, and only for an
                            // unblocked cell. An in-bounds key on a blocked cell does nothing. An
                            // out-of-bounds key, or one pressed after the Controller exists, moves
                            // the slot 8 cursor and fires event -45 instead.
                            if (objectArray[11] == null) {
                                MapCell cell = Game.getCellAt(column, row, playerRecord);
                                if (!Scene.isBlocked(cell)) {
                                    Game.sendEvent(23, this);
                                    Controller controller = new Controller(this, (byte) 4, cell, 10);
                                    objectArray[11] = controller;
                                    Scene.addController((Controller) objectArray[11], (Actor) objectArray[14]);
                                }
                                break;
                            }
                        }
                        Node cursor2 = Game.getOwnerLink((Actor) objectArray[13]);
                        Actor target = (Actor) objectArray[8];
                        Game.setCursor(Scene.getColumn(cursor2), Game.getRow(cursor2), target);
                        triggerEvent(-45);
                        break;
                    }
                    case 18:
                        // A nonzero flags[8] arms the switch. If slot 19 is already active the key
                        // is used up with no change. Otherwise activity moves from slot 20 to slot
                        // 19, the timer is set to 4500, and flags[8] is cleared. With flags[8] at
                        // zero the timer is restarted instead.
                        if (((Actor) objectArray[13]).flags[8] != 0) {
                            Actor target = (Actor) objectArray[13];
                            if (!Game.isFlagActive((Actor) target.objectArray[19])) {
                                Game.setActiveFlag(false, (Actor) target.objectArray[20]);
                                Game.setActiveFlag(true, (Actor) target.objectArray[19]);
                                target.timerArray[0] = 4500;
                                target.flags[8] = 0;
                            }
                            break;
                        }
                        Scene.restartTimer((Actor) objectArray[13]);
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
