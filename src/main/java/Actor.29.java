import java.util.Vector;
import javax.microedition.media.PlayerListener;

public class Actor implements PlayerListener {

    /**
     * The per-frame update: time is the position of the timeline that drives the actor and dt the
     * milliseconds since the last frame. tick(0, 0) applies the current state without moving on.
     */
    public void tick(int time, int dt) {
        switch (type) {
            case 11:
            case 13:
            case 20:
            case 27:
            case 28:
            case 44:
            case 63:
            case 75:
            case 77:
            case 89:
            case 107:
            case 119:
            case 132:
            case 143:
            case 145:
            case 150:
            case 159:
            case 161:
            case 166:
            case 184:
                // Screens deliver the action posted to them on an earlier frame.
                CityLogic.stopPlayback(this);
                return;
            case 87:
                if (!GameLogic.isFlagged(this)) {
                    counters[1] = counters[1] - dt;
                    if (counters[1] <= 0) {
                        GameLogic.setHighlighted(true, this);
                    }
                }
                return;
            case 179:
                if (counters[11] > 0) {
                    counters[11] = counters[11] - dt;
                    if (counters[11] > 0) {
                        // Shake offsets shrink with the remaining shake time.
                        short offsetX = (short) (CityLogic.randomInRange(-8, 8) * counters[11] / 1500);
                        short offsetY = (short) (CityLogic.randomInRange(-8, 8) * counters[11] / 1500);
                        Actor front = (Actor) slots[22];
                        front.flags[5] = offsetX;
                        front.flags[6] = offsetY;
                        CityLogic.updateBounds(front);
                        short backX = (short) (CityLogic.randomInRange(-16, 0) * counters[11] / 1500);
                        short backY = (short) (CityLogic.randomInRange(-16, 0) * counters[11] / 1500);
                        Actor back = (Actor) slots[21];
                        back.flags[5] = backX;
                        back.flags[6] = backY;
                        CityLogic.updateBounds(back);
                    } else {
                        CityLogic.resetSlots(this);
                    }
                    ((Actor) slots[4]).update();
                }
                return;
            case 51:
            case 126:
            case 141:
                switch ((byte) flags[8]) {
                    case 0:
                    case 1:
                        if (counters[3] <= dt) {
                            flags[8] = 2;
                            break;
                        }
                        counters[3] = counters[3] - dt;
                        return;
                    case 2:
                        break;
                    default:
                        return;
                }
                counters[3] = counters[3] - dt;
                while (counters[3] <= 0) {
                    CityLogic.adjustPosition(counters[0], counters[1], this);
                    counters[3] = counters[3] + counters[2];
                    if (type != 51 || (Actor) slots[6] == null || flags[9] != 0) {
                        continue;
                    }
                    Actor follower = (Actor) slots[6];
                    CityLogic.moveToFront(follower);
                    CityLogic.registerItem(follower);
                    flags[9] = 1;
                }
                return;
            case 8:
            case 17:
            case 30:
            case 76:
            case 122:
            case 183:
                {
                    Actor anchor = getParent();
                    if (anchor != null) {
                        short[] point = GameLogic.toScreenPoint(GameLogic.getMidX(anchor), GameLogic.getMidY(anchor));
                        CityLogic.setPosition(point[0], point[1], this);
                    }
                    short kind = type;
                    if (kind != 30) {
                        if (kind != 17) {
                            if (kind != 122) {
                                if (kind != 183) {
                                    short[] bounds = CityLogic.getBounds(this);
                                    short width = bounds[2];
                                    short height = bounds[3];
                                    flags[7] = (short) (width - 4 - 4);
                                    flags[6] = (short) (height - 9 - 9);
                                    flags[8] = (short) (4 + flags[7]);
                                    flags[5] = (short) (9 + flags[6]);
                                    return;
                                }
                                short[] bounds = CityLogic.getBounds(this);
                                short width = bounds[2];
                                short height = bounds[3];
                                flags[12] = (short) (width - 4);
                                flags[13] = (short) (width - 8);
                                flags[5] = (short) (height - 4);
                                flags[6] = (short) (width - 4);
                                flags[8] = (short) (height - 4);
                                flags[7] = (short) (width - 8);
                                flags[9] = (short) (flags[5] - 4);
                                flags[10] = (short) (width - 4);
                                flags[11] = (short) (flags[8] - 4);
                                return;
                            }
                            short[] bounds = CityLogic.getBounds(this);
                            short width = bounds[2];
                            short height = bounds[3];
                            flags[12] = (short) (width - 9);
                            flags[13] = (short) (width - 18);
                            flags[5] = (short) (height - 44);
                            flags[6] = (short) (width - 9);
                            flags[7] = (short) (width - 18);
                            flags[8] = (short) (height - 44);
                            short upper = (short) (flags[5] - 9);
                            flags[9] = upper;
                            flags[10] = (short) (width - 9);
                            short lower = (short) (flags[8] - 9);
                            flags[11] = lower;
                            return;
                        }
                        short width = CityLogic.getBounds(this)[2];
                        flags[6] = (short) (width - 1);
                        flags[5] = (short) (width - 1 + 1);
                        return;
                    }
                    short right = (short) (CityLogic.getBounds(this)[2] - 8);
                    flags[6] = right;
                    short left = (short) (flags[6] - 9);
                    flags[5] = left;
                    return;
                }
            case 21:
                GameLogic.layoutPanel(this);
                for (int index = 0; index < 3; index++) {
                    ((Actor[]) slots[0])[index].tick(time, dt);
                }
                return;
            case 149:
                if (CityLogic.isPowered(this)) {
                    if ((byte) this.state == 0) {
                        Actor player = GameLogic.getPlayer();
                        if ((Actor) slots[0] != null) {
                            Actor session = CityLogic.getCurrentPlayer();
                            if ((Actor) session.slots[1] != null && (Actor) session.slots[1] == GameLogic.getHero(CityLogic.getCurrentPlayer())) {
                                ((Actor) slots[6]).state = 1;
                                slots[0] = null;
                            } else {
                                ((Actor) slots[0]).release2();
                                slots[0] = null;
                            }
                        }
                        Actor hero = new Actor(CityLogic.getIndex(player), 151);
                        slots[0] = hero;
                        if ((Actor) slots[4] != null) {
                            Actor session = CityLogic.getCurrentPlayer();
                            if ((Actor) session.slots[5] != null && (Actor) session.slots[5] == (Actor) CityLogic.getCurrentPlayer().slots[4]) {
                                ((Actor) slots[6]).state = 1;
                                slots[4] = null;
                            } else {
                                ((Actor) slots[4]).release2();
                                slots[4] = null;
                            }
                        }
                        Actor heroSprite = new Actor(GameLogic.readValue(1, player), 45);
                        slots[4] = heroSprite;
                        refresh();
                        this.state = 1;
                        return;
                    }
                    if (1 == (byte) this.state) {
                        GameLogic.readObjectGraph((Actor) slots[0]);
                        if ((Actor) slots[1] != null) {
                            ((Actor) slots[1]).release2();
                        }
                        slots[1] = null;
                        Actor party = new Actor((Actor) slots[4], 155);
                        slots[1] = party;
                        if ((Actor) slots[3] != null) {
                            ((Actor) slots[3]).release2();
                        }
                        slots[3] = null;
                        Actor panel = new Actor(181);
                        slots[3] = panel;
                        Actor optionSection = CityLogic.fetchFirst(5, (Actor[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[3]);
                        if (CityLogic.isValid(optionSection) && (flagOne != 0 || CityLogic.isBlocked((Actor) slots[5]))) {
                            GameLogic.restoreState(optionSection, (Actor) slots[3]);
                        }
                        Actor partyNode = (Actor) slots[1];
                        Actor memberSection = CityLogic.fetchFirst(1, (Actor[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[3]);
                        if (CityLogic.isValid(memberSection)) {
                            for (int index = 0; index < 3; index++) {
                                CityLogic.restoreState(memberSection, false, ((Actor[]) partyNode.slots[3])[index]);
                            }
                        }
                        if (flagOne != 0) {
                            Actor target = (Actor) slots[1];
                            CityLogic.restoreState(CityLogic.fetchFirst(0, (Actor[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[3]), true, (Actor) target.slots[2]);
                        } else {
                            CityLogic.setActive(false, (Actor) slots[6]);
                            Actor target = (Actor) slots[1];
                            target.slots[2] = null;
                            Actor leader = new Actor(((Actor[]) target.slots[3])[CityLogic.getIndex(GameLogic.getPlayer())], 4);
                            target.slots[2] = leader;
                            GameLogic.rebuildParty((Actor) slots[1]);
                        }
                        GameLogic.layoutParty((Actor) slots[1]);
                        GameLogic.readObjectGraph((Actor) slots[4]);
                        Actor owner = (Actor) slots[1];
                        Actor map = GameLogic.getMap();
                        int count = GameLogic.getEntryCount(map);
                        for (int index = 0; index < count; index++) {
                            Cell2 object = ((Cell2[]) map.slots[1])[index];
                            if (owner.type != 155) {
                                CityLogic.placeEntity(object, owner);
                            } else {
                                GameLogic.addEntry(object, owner);
                            }
                        }
                        refresh();
                        this.state = 2;
                        return;
                    }
                    if (2 == (byte) this.state) {
                        GameLogic.readObjectGraph((Actor) slots[3]);
                        GameLogic.readObjectGraph((Actor) slots[1]);
                        ((Actor) slots[1]).processState();
                        Node cursor = CityLogic.getOwnerLink((Actor) slots[4]);
                        Actor cursorNode = cursor.owner;
                        GameLogic.setPosition(cursorNode.counters[3], cursorNode.counters[4], cursor);
                        Actor inventory = (Actor) slots[5];
                        int restore;
                        if (flagOne == 0 && !CityLogic.isBlocked((Actor) slots[5])) {
                            restore = 1;
                        } else {
                            restore = 0;
                        }
                        if ((Actor) inventory.slots[2] != null && restore != 0) {
                            ((boolean[]) inventory.slots[0])[CityLogic.getPairCount(inventory)] = false;
                            Actor counterPanel = (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[5];
                            int value = GameLogic.readValue(6, (Actor) inventory.slots[2]);
                            Actor counterNode = (Actor) counterPanel.slots[3];
                            int clamped = value;
                            if (99999 < value) {
                                clamped = 99999;
                            }
                            int result = clamped;
                            if (clamped < 0) {
                                result = 0;
                            }
                            counterNode.counters[0] = result;
                        }
                        if (flagOne != 0 && !GameLogic.isOpen((Actor) slots[6])) {
                            GameLogic.closeNode(CityLogic.getOwnerLink((Actor) ((Actor) slots[1]).slots[1]));
                        }
                        flagOne = 0;
                        ((Actor) slots[3]).processState();
                        this.state = 3;
                        CityLogic.unregisterUpdate((Actor) slots[2]);
                        Actor root = GameLogic.getRootNode();
                        CityLogic.refreshState(false, (Actor) ((Actor) root.slots[10]).slots[6]);
                        CityLogic.runCommand(-54, (Context) ((Actor) root.slots[10]).slots[11]);
                    }
                }
                return;
            case 50:
                GameLogic.forwardMove(time, dt, this);
                return;
            case 14:
                {
                    Actor game = CityLogic.getCurrentPlayer();
                    short randomLayout = this.state;
                    Actor hero = (Actor) slots[1];
                    Actor heroSprite = (Actor) slots[5];
                    Actor tileMap = (Actor) slots[7];
                    Actor layer = (Actor) slots[4];
                    Actor link = (Actor) slots[2];
                    switch ((byte) flags[0]) {
                        case 1:
                            if (randomLayout != 0) {
                                int pick = CityLogic.randomInRange(0, 2);
                                Actor newHero = new Actor(pick, 151);
                                slots[1] = newHero;
                                Actor newSprite = new Actor(pick, 45);
                                slots[5] = newSprite;
                                Actor newMap = new Actor(pick, (Actor) slots[1], (Actor) slots[5], false);
                                slots[7] = newMap;
                            } else {
                                Actor currentHero = GameLogic.getHero(CityLogic.getCurrentPlayer());
                                slots[1] = currentHero;
                                slots[5] = (Actor) game.slots[4];
                                Actor currentMap = GameLogic.getParentNode(CityLogic.getCurrentPlayer());
                                slots[7] = currentMap;
                            }
                            flags[0] = 2;
                            return;
                        case 2:
                            if (randomLayout != 0) {
                                hero.refresh();
                                tileMap.refresh();
                                heroSprite.refresh();
                            }
                            GameLogic.link(tileMap, link);
                            CityLogic.attach(CityLogic.getLayer((Actor) slots[7]), layer);
                            flags[0] = 3;
                            return;
                        case 3:
                            if (CityLogic.isPowered(heroSprite) && CityLogic.isPowered(tileMap) && CityLogic.isPowered(layer) && CityLogic.isPowered(link) && CityLogic.isPowered(hero)) {
                                if (randomLayout != 0) {
                                    GameLogic.readObjectGraph(hero);
                                    GameLogic.readObjectGraph(tileMap);
                                    tileMap.processState();
                                    GameLogic.setParentLink((Actor) slots[7], heroSprite);
                                    int limit = GameLogic.getTypeLimit(CityLogic.getIndex(hero));
                                    // Tiles tagged 0x79xx spawn objects whose kind is below the limit.
                                    for (int y = 83; y >= 19; y--) {
                                        for (int x = 107; x >= 33; x--) {
                                            short tile = GameLogic.getTile(x, y, heroSprite);
                                            if ((tile & 0xff00) == 30976) {
                                                byte kind = (byte) (tile & 0xff);
                                                if (kind < limit) {
                                                    Cell2 object = CityLogic.createEntry(kind, x, y, false, tileMap);
                                                    GameLogic.addTileEntry(object, heroSprite);
                                                    GameLogic.putTile(x, y, GameLogic.getTileValue(object), tileMap);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    Node mainCursor = CityLogic.getSelectedNode();
                                    int column = GameLogic.getColumn(mainCursor);
                                    counters[1] = column;
                                    int row = CityLogic.getRow(mainCursor);
                                    counters[2] = row;
                                }
                                CityLogic.updateAgentPosition(CityLogic.getOwnerLink(heroSprite));
                                GameLogic.setParentLink(hero, link);
                                GameLogic.readObjectGraph(layer);
                                Node heroCursor = CityLogic.getOwnerLink(heroSprite);
                                Cell tween = (Cell) slots[6];
                                GameLogic.focusCamera(GameLogic.getColumn(heroCursor), CityLogic.getRow(heroCursor), 1, true, true, false, tween);
                                flags[0] = 4;
                                return;
                            }
                            break;
                        case 4:
                            CityLogic.unregisterUpdate((Actor) slots[3]);
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 108:
            case 133:
            case 137:
                counters[7] = counters[7] + dt;
                if (counters[7] > counters[6]) {
                    CityLogic.unregisterUpdate((Actor) slots[1]);
                    handleKey(-56);
                }
                return;
            case 52:
                {
                    int step = dt;
                    if (!GameLogic.isStopped(this)) {
                        int unitSpeed;
                        if (counters[1] == 65536) {
                            unitSpeed = 1;
                        } else {
                            unitSpeed = 0;
                        }
                        if (unitSpeed == 0) {
                            // Scale the step by the 16.16 speed factor, keeping the fractional remainder.
                            int[] values = counters;
                            int scaled = (int) ((long) (dt << 16) * counters[1] >> 16) + counters[0];
                            values[0] = scaled - ((step = scaled >> 16) << 16);
                        }
                        counters[2] = counters[2] + step;
                        int elapsed = counters[2];
                        int size = ((Vector) slots[0]).size();
                        for (int index = 0; index < ((Vector) slots[0]).size(); index++) {
                            Actor child = (Actor) ((Vector) slots[0]).elementAt(index);
                            if (child != null) {
                                if (index >= size) {
                                    step = 0;
                                }
                                child.tick(elapsed, step);
                            }
                        }
                    }
                    if (flagOne != 0) {
                        // Fill the holes left by removed children with the last element.
                        Vector children = (Vector) slots[0];
                        while (true) {
                            int indexOf = children.indexOf(null);
                            if (indexOf == -1) {
                                break;
                            }
                            children.setElementAt((Actor) children.elementAt(children.size() - 1), indexOf);
                            children.removeElementAt(children.size() - 1);
                        }
                        flagOne = 0;
                        return;
                    }
                    return;
                }
            case 46:
            case 67:
            case 104:
            case 178:
                ((Actor) slots[4]).tick(time, dt);
                return;
            case 105:
                counters[0] = counters[0] + dt;
                if (counters[0] >= 3000) {
                    CityLogic.resetCursor(this);
                }
                return;
            case 34:
                flags[8] = 0;
                return;
            case 88:
                GameLogic.forwardMove(time, dt, this);
                if (flags[8] == 0) {
                    counters[0] = counters[0] - dt;
                    if (counters[0] <= 0) {
                        CityLogic.finish(this);
                    }
                }
                flags[7] = 0;
                if (GameLogic.tickCursor(dt, (Node) slots[12])) {
                    GameLogic.setMoving(false, this);
                    flags[7] = 1;
                }
                if (GameLogic.tickCamera(dt, (Cell) slots[10])) {
                    GameLogic.setMoving(false, this);
                    CityLogic.updateBounds(this);
                }
                return;
            case 18:
                {
                    if (CityLogic.isPowered((Actor) slots[6])) {
                        GameLogic.forwardMove(time, dt, this);
                    }
                    if (flags[10] != 0) {
                        ((Actor) slots[6]).tick(time, dt);
                        GameLogic.tickCamera(dt, (Cell) slots[9]);
                        Actor marker = (Actor) slots[7];
                        int scrollX = CityLogic.getHighX((Cell) slots[9]);
                        int scrollY = CityLogic.getHighY((Cell) slots[9]);
                        Node cursor = (Node) marker.slots[1];
                        int column = GameLogic.getColumn(cursor);
                        int row = CityLogic.getRow(cursor);
                        int originX = column * 8 - row * 4 - scrollX - 56;
                        int originY = column * 2 + row * 8 - scrollY - 141;
                        Sprite sprite = (Sprite) marker.slots[0];
                        short[] offsetsX = (short[]) marker.slots[2];
                        short[] offsetsY = (short[]) marker.slots[3];
                        int sizeIndex = GameLogic.getSize(cursor) - 1;
                        short left = (short) (originX + offsetsX[sizeIndex * 8 + 0] + GameLogic.getFrameLeft(2, sprite));
                        short top = (short) (originY + offsetsY[sizeIndex * 8 + sizeIndex] + GameLogic.getFrameTop(1, sprite));
                        short width = (short) (originX + offsetsX[0 + sizeIndex] + GameLogic.getFrameLeft(0, sprite) + sprite.offsets[2] - left);
                        short height = (short) (originY + offsetsY[0] + GameLogic.getFrameTop(3, sprite) + sprite.offsets[27] - top);
                        marker.flags[0] = left;
                        marker.flags[1] = top;
                        marker.flags[2] = width;
                        marker.state = height;
                        // Repaint both the old and the new marker rectangle when it moved.
                        if (marker.flags[4] != marker.flags[0] || marker.flags[5] != marker.flags[1] || marker.flags[6] != marker.flags[2] || marker.flags[3] != marker.state) {
                            CityLogic.mergeDirtyRect(marker.flags[4], marker.flags[5], marker.flags[6], marker.flags[3], CityLogic.config);
                            CityLogic.mergeDirtyRect(marker.flags[0], marker.flags[1], marker.flags[2], marker.state, CityLogic.config);
                            marker.flags[4] = marker.flags[0];
                            marker.flags[5] = marker.flags[1];
                            marker.flags[6] = marker.flags[2];
                            marker.flags[3] = marker.state;
                        }
                        if (1 == ((Node) marker.slots[1]).steps) {
                            marker.counters[0] = marker.counters[0] + dt;
                            if (marker.counters[0] >= 250) {
                                marker.counters[0] = 0;
                                int toggled;
                                if (marker.flagOne == 0) {
                                    toggled = 1;
                                } else {
                                    toggled = 0;
                                }
                                marker.flagOne = (short) toggled;
                                CityLogic.mergeDirtyRect(marker.flags[0], marker.flags[1], marker.flags[2], marker.state, CityLogic.config);
                            }
                        }
                        Actor heroSprite = (Actor) CityLogic.getCurrentPlayer().slots[4];
                        if (heroSprite.flagOne != 0) {
                            heroSprite.flagOne = 0;
                            CityLogic.updateBounds((Actor) slots[12]);
                        }
                    }
                    flags[9] = 0;
                    Actor overlay = (Actor) slots[11];
                    boolean visible;
                    if (flags[7] != 0 && isComplete()) {
                        visible = true;
                    } else {
                        visible = false;
                    }
                    CityLogic.refreshState(visible, overlay);
                    return;
                }
            case 6:
                {
                    int step = dt;
                    if (flags[0] == 0) {
                        return;
                    }
                    if (dt > 500) {
                        step = 500;
                    }
                    if (counters[6] > 0) {
                        counters[6] = counters[6] - step;
                        if (counters[6] <= 0) {
                            GameLogic.onTimeout(this);
                        }
                    }
                    if ((Controller) slots[12] != null && ((Controller) slots[12]).dispatchEvent(time, step)) {
                        GameLogic.setWaiting(true, this);
                        return;
                    }
                    if (((Actor) slots[17]).dispatchEvent(time, step)) {
                        GameLogic.setWaiting(true, this);
                        GameLogic.deactivateIfActive((Actor) slots[8]);
                        return;
                    }
                    ((Actor) slots[8]).tick(time, step);
                    Actor unit = CityLogic.getSelection(CityLogic.getCurrentPlayer());
                    Marker order = CityLogic.getInfoRef(CityLogic.getSelection(CityLogic.getCurrentPlayer()));
                    int hasChoice;
                    if ((byte) unit.flags[0] != -1) {
                        hasChoice = 1;
                    } else {
                        hasChoice = 0;
                    }
                    if (hasChoice == 0) {
                        byte orderType = order.level;
                        int ready;
                        if (orderType != 11 && orderType != 18 && orderType != 21) {
                            if (orderType != 25 && orderType != 1 && orderType != 14) {
                                ready = 1;
                            } else if (GameLogic.hasTarget(GameLogic.getCurrentUnit())) {
                                ready = 1;
                            } else {
                                ready = 0;
                            }
                        } else if (GameLogic.hasTarget(CityLogic.getSelectedUnit())) {
                            ready = 1;
                        } else {
                            ready = 0;
                        }
                        if (ready != 0) {
                            if (GameLogic.isLocked(unit)) {
                                GameLogic.setHighlighted(true, (Actor) slots[8]);
                            }
                            byte kind = GameLogic.mapEventToKey((Marker) unit.slots[3]);
                            if (kind != 2 && kind != 8 && kind != 25) {
                                if (GameLogic.isBusy(unit)) {
                                    Controller task = null;
                                    switch (GameLogic.mapEventToKey(CityLogic.getInfoRef(CityLogic.getSelection(CityLogic.getCurrentPlayer())))) {
                                        case 3:
                                            task = new Controller(this, 3);
                                            break;
                                        case 4:
                                        case 7:
                                        case 18:
                                        case 20:
                                        case 21:
                                        case 22:
                                        case 23:
                                        case 24:
                                        case 27:
                                        case 28:
                                            task = new Controller(this, 5);
                                            break;
                                        case 9:
                                            task = new Controller(this, 9);
                                            break;
                                        case 10:
                                        case 11:
                                        case 12:
                                        case 13:
                                        case 14:
                                        case 15:
                                        case 16:
                                        case 17:
                                            task = new Controller(this, 8);
                                            break;
                                        case 26:
                                            task = new Controller(this, 6);
                                            break;
                                        default:
                                            break;
                                    }
                                    slots[14] = task;
                                    GameLogic.addController((Controller) slots[14], this);
                                } else if (GameLogic.mapEventToKey(order) == 5) {
                                    GameLogic.setIcon((byte) 3, (Actor) ((Actor) slots[9]).slots[6]);
                                    CityLogic.createPanel((byte) 1, null, this);
                                } else if (GameLogic.mapEventToKey(order) == 19) {
                                    GameLogic.setIcon((byte) 4, (Actor) ((Actor) slots[9]).slots[6]);
                                    CityLogic.createPanel((byte) 2, null, this);
                                }
                            } else {
                                GameLogic.updateCursor(false, true, true, this);
                            }
                            CityLogic.updateIcons(this);
                        }
                    }
                    Actor hud = (Actor) slots[9];
                    Actor activeUnit = CityLogic.getSelection(CityLogic.getCurrentPlayer());
                    if (GameLogic.isBusy(activeUnit)) {
                        GameLogic.focusCursor(CityLogic.getOwnerLink((Actor) hud.slots[4]));
                    } else if ((((Actor) slots[17]).counters[0] <= 0 || CityLogic.isLoaded(activeUnit)) && !GameLogic.hasPendingAction((byte) flags[1], this)) {
                        if (CityLogic.isLoaded(activeUnit)) {
                            ((Actor) slots[8]).pause();
                            GameLogic.clearChoice((Actor) hud.slots[3]);
                        }
                        GameLogic.setWaiting(false, this);
                        Actor controller = (Actor) slots[8];
                        if (controller.type != 15) {
                            GameLogic.activateIfIdle(controller);
                        } else {
                            CityLogic.resetLink(controller);
                        }
                    }
                    byte previousKind = GameLogic.mapEventToKey(CityLogic.getInfoRef(activeUnit));
                    if (CityLogic.updateCity(step, (Actor) hud.slots[3])) {
                        ((Actor) slots[8]).pause();
                    }
                    if (GameLogic.mapEventToKey(CityLogic.getInfoRef(activeUnit)) != previousKind) {
                        Actor label = (Actor) slots[10];
                        GameLogic.setData(GameLogic.getOrderLabel(this), label);
                        CityLogic.updateBounds((Actor) slots[10]);
                    }
                    if (GameLogic.tickCursor(step, CityLogic.getOwnerLink((Actor) hud.slots[4]))) {
                        GameLogic.updateCursor(false, false, false, this);
                    }
                    if (GameLogic.mapEventToKey(CityLogic.getInfoRef(activeUnit)) == 1) {
                        byte side;
                        if (CityLogic.getInfoRef(activeUnit).level != 4) {
                            side = 2;
                        } else {
                            Unit selection = CityLogic.getSelectedUnit();
                            if (selection.column != -1 && selection.row != -1) {
                                Actor tileMap = GameLogic.getParentNode(CityLogic.getCurrentPlayer());
                                side = GameLogic.getSide(CityLogic.findHit(selection.column, selection.row, tileMap));
                            } else {
                                side = 2;
                            }
                        }
                        if (this.state == 0 && side != 2) {
                            int animation;
                            if (side == 0) {
                                animation = 5;
                            } else {
                                animation = 4;
                            }
                            CityLogic.sendEvent(animation, this);
                            this.state = 1;
                        }
                    } else {
                        this.state = 0;
                    }
                    CityLogic.stopPlayback(this);
                    return;
                }
            case 182:
                {
                    if ((Actor) slots[0] == null) {
                        return;
                    }
                    short[] track = (short[]) slots[2];
                    int[] values = (int[]) slots[1];
                    int position = time;
                    short channels = track[1];
                    short length = track[5];
                    int[] buffer = CityLogic.tileIds;
                    if (length != 0) {
                        int wrapped = time % length;
                        if (wrapped < 0) {
                            wrapped += length;
                        }
                        position = wrapped;
                    }
                    int keyframe = GameLogic.findIndex(position, track);
                    GameLogic.readKeyframe(keyframe, buffer, 0, track);
                    if (track[4] == 1) {
                        // Interpolate between this keyframe and the next, rounding to nearest.
                        GameLogic.readKeyframe(keyframe + 1, buffer, 4, track);
                        int fromIndex = GameLogic.wrapIndex(keyframe, track);
                        int toIndex = GameLogic.wrapIndex(keyframe + 1, track);
                        short fromTime = track[7 + fromIndex];
                        int toTime = track[7 + toIndex];
                        if (fromIndex > toIndex) {
                            if (position < toTime) {
                                position += length;
                            }
                            toTime += length;
                        }
                        int span = toTime - fromTime;
                        if (span != 0) {
                            int half = span >> 1;
                            int rounding = half;
                            if (half < 0) {
                                rounding = -half;
                            }
                            int bias = rounding;
                            for (int channel = 0; channel < channels; channel++) {
                                int weighted = (toTime - position) * buffer[channel] + (position - fromTime) * buffer[4 + channel];
                                int offset;
                                if (weighted < 0) {
                                    offset = -bias + 1;
                                } else {
                                    offset = bias;
                                }
                                buffer[channel] = (weighted + offset) / span;
                            }
                        }
                    }
                    for (int channel = 0; channel < channels; channel++) {
                        values[channel] = buffer[channel];
                    }
                    if ((Actor) slots[0] == null) {
                        return;
                    }
                    if ((byte) flags[0] == 0) {
                        CityLogic.applyState(counters[0], false, this, (Actor) slots[0]);
                        flags[0] = 1;
                    }
                    int changed;
                    if ((byte) this.state != 0) {
                        int index = 0;
                        while (true) {
                            if (index >= 4) {
                                changed = 0;
                                break;
                            }
                            if (((int[]) slots[1])[8 + index] != ((int[]) slots[1])[index]) {
                                changed = 1;
                                break;
                            }
                            index++;
                        }
                    } else {
                        changed = 1;
                    }
                    if (changed != 0) {
                        CityLogic.applyState(counters[0], true, this, (Actor) slots[0]);
                        for (int index = 0; index < 4; index++) {
                            ((int[]) slots[1])[8 + index] = ((int[]) slots[1])[0 + index];
                        }
                        this.state = 1;
                    }
                    return;
                }
            case 114:
                {
                    Actor timer = (Actor) slots[2];
                    timer.tick(0, dt);
                    if (-1 != counters[1]) {
                        if (GameLogic.getPlaySpeed(timer) >= 0 || timer.counters[2] > 0) {
                            int expired;
                            if (GameLogic.getPlaySpeed(timer) < 0) {
                                expired = 1;
                            } else {
                                expired = 0;
                            }
                            if (expired != 0 || timer.counters[2] < counters[1]) {
                                return;
                            }
                        }
                        GameLogic.complete(this);
                        if ((Actor) slots[0] != null) {
                            ((Actor) slots[0]).dispatchEvent(null, 1, counters[0]);
                        }
                    }
                    return;
                }
            case 57:
                if (CityLogic.isPowered((Actor) slots[0])) {
                    int phase = GameLogic.getSeason(CityLogic.getSelection(CityLogic.getCurrentPlayer()));
                    if (phase != counters[0]) {
                        Actor icon = (Actor) ((Actor) slots[0]).slots[9];
                        GameLogic.setFrame(phase, icon);
                        counters[0] = phase;
                    }
                    Actor unit = CityLogic.getSelection(CityLogic.getCurrentPlayer());
                    int hour = unit.counters[2] % 12;
                    int day = unit.counters[1];
                    if (hour != counters[2]) {
                        GameLogic.setHour(hour, (Actor) slots[0]);
                        counters[2] = hour;
                    }
                    if (day != counters[1]) {
                        GameLogic.setDay(day, (Actor) slots[0]);
                        counters[1] = day;
                    }
                }
                return;
            case 120:
                {
                    Actor root = GameLogic.getRootNode();
                    Actor dimmer = (Actor) ((Actor) root.slots[10]).slots[6];
                    if ((Actor) slots[3] != null) {
                        Actor closing = (Actor) slots[3];
                        Actor remaining = closing;
                        if (CityLogic.getQ4(closing) == 5) {
                            closing.release();
                            GameLogic.setPhase(6, closing);
                        }
                        if (CityLogic.getQ4(closing) == 6 && GameLogic.isOpened(closing) && !CityLogic.isSelected(dimmer)) {
                            CityLogic.refreshState(true, dimmer);
                            GameLogic.setPhase(2, closing);
                        } else if (CityLogic.getQ4(closing) == 2 && GameLogic.isStageDone(1, closing)) {
                            Actor screen = (Actor) slots[3];
                            CityLogic.setParent(null, screen);
                            screen.release2();
                            GameLogic.setPhase(0, screen);
                            screen.slots[1] = null;
                            slots[3] = null;
                            remaining = null;
                        }
                        if (remaining == null && (Actor) slots[2] != null) {
                            slots[1] = (Actor) slots[2];
                            slots[2] = null;
                        }
                    }
                    if (GameLogic.canAdvance(this)) {
                        int closingScreen;
                        if ((Actor) slots[3] != null) {
                            closingScreen = 1;
                        } else {
                            closingScreen = 0;
                        }
                        if (closingScreen == 0) {
                            Actor screen = (Actor) slots[1];
                            if (CityLogic.getQ4(screen) == 0) {
                                Actor menu = (Actor) ((Actor) root.slots[10]).slots[4];
                                boolean wasLocked = CityLogic.swapPending(true, menu);
                                int changed = 0;
                                short currentMode = GameLogic.getLocale();
                                if (((Actor) slots[5]).counters[0] != currentMode) {
                                    changed = 1;
                                    ((Actor) slots[5]).counters[0] = currentMode;
                                }
                                if (changed > 0) {
                                    GameLogic.resetToolbar((Actor) slots[5]);
                                    Actor cache = (Actor) slots[5];
                                    Meter[] widgets = (Meter[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[12];
                                    for (int index = 0; index < 7; index++) {
                                        if (widgets[index] != null) {
                                            widgets[index].release2();
                                        }
                                    }
                                    CityLogic.releaseAll((Actor[]) cache.slots[0], 8, cache);
                                }
                                Actor[] icons = (Actor[]) ((Actor) slots[5]).slots[0];
                                if (icons[0] == null) {
                                    icons[0] = CityLogic.findObject(-2139651932);
                                    icons[1] = CityLogic.findObject(7241949);
                                    Meter[] widgets = (Meter[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[12];
                                    for (int index = 0; index < 7; index++) {
                                        if (widgets[index] != null) {
                                            widgets[index].refresh();
                                        }
                                    }
                                }
                                if (GameLogic.testFlags(4, screen)) {
                                    GameLogic.resetToolbar((Actor) slots[5]);
                                } else {
                                    Actor[] buttons = (Actor[]) ((Actor) slots[5]).slots[1];
                                    if (buttons[0] == null) {
                                        buttons[0] = CityLogic.findObject(65538);
                                        buttons[1] = CityLogic.findObject(-2139324250);
                                        Actor first = CityLogic.findObject(196614);
                                        CityLogic.setFirstChild(first, (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[9]);
                                        buttons[2] = first;
                                        Actor second = CityLogic.findObject(131076);
                                        CityLogic.setSecondChild(second, (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[9]);
                                        buttons[3] = second;
                                    }
                                }
                                GameLogic.setStatus((short) 0, screen);
                                Actor tabs = (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[7];
                                if (GameLogic.testFlags(4, screen)) {
                                    GameLogic.setViewMode(1, tabs);
                                } else if (GameLogic.testFlags(1, screen)) {
                                    GameLogic.setViewMode(3, tabs);
                                } else {
                                    GameLogic.setViewMode(2, tabs);
                                }
                                screen.refresh();
                                GameLogic.setPhase(1, screen);
                                CityLogic.swapPending(wasLocked, menu);
                            }
                            if (CityLogic.getQ4(screen) == 1 && CityLogic.isPowered(screen)) {
                                GameLogic.setPhase(2, screen);
                            }
                            if (CityLogic.getQ4(screen) == 2 && GameLogic.isStageDone(0, screen)) {
                                GameLogic.setPhase(3, screen);
                            } else if (CityLogic.getQ4(screen) == 3) {
                                if (screen.getSource() == null) {
                                    screen.initChild();
                                    Actor view = screen.getSource();
                                    GameLogic.attachView(screen, view);
                                    GameLogic.setRect(GameLogic.getLeft(root), GameLogic.getTop(root), CityLogic.getWidth(root), CityLogic.getHeight(root), view);
                                    GameLogic.readObjectGraph(screen);
                                }
                                CityLogic.setParent(GameLogic.getRootNode(), screen);
                                screen.processState();
                                Meter[] widgets = (Meter[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[12];
                                for (int index = 0; index < 7; index++) {
                                    if (widgets[index] != null) {
                                        widgets[index].processState();
                                    }
                                }
                                CityLogic.refreshState(false, dimmer);
                                GameLogic.setPhase(4, screen);
                                GameLogic.playOpen(screen);
                            } else if (CityLogic.getQ4(screen) == 4 && GameLogic.isOpenDone(screen)) {
                                root.counters[1] = 0;
                                slots[0] = screen;
                                slots[1] = null;
                                GameLogic.setPhase(5, screen);
                                if ((Actor) slots[2] != null) {
                                    GameLogic.transfer((Actor) slots[2], screen, this);
                                    slots[2] = null;
                                } else {
                                    switch (screen.type) {
                                        case 44:
                                            GameLogic.resume(screen);
                                            GameLogic.resumeScroll(screen);
                                            break;
                                        case 89:
                                        case 150:
                                        case 63:
                                        case 132:
                                        case 159:
                                            GameLogic.resumeMenu(screen);
                                            GameLogic.focus((Actor) screen.slots[8]);
                                            break;
                                        case 27:
                                        case 75:
                                        case 108:
                                        case 133:
                                        case 137:
                                            GameLogic.focus((Actor) screen.slots[1]);
                                            break;
                                        case 20:
                                            GameLogic.resumeMenu(screen);
                                            break;
                                        case 6:
                                            GameLogic.focus((Actor) screen.slots[1]);
                                            screen.flags[0] = 1;
                                            break;
                                        case 143:
                                        case 103:
                                            GameLogic.focus((Actor) screen.slots[1]);
                                            break;
                                        case 11:
                                            if (screen.flags[0] == 0 && screen.flags[3] == 0) {
                                                GameLogic.resume(screen);
                                            }
                                            CityLogic.setCurrentIndex(screen.counters[7], screen);
                                            break;
                                        case 184:
                                        case 28:
                                            GameLogic.resume(screen);
                                            CityLogic.refreshState(true, (Actor) screen.slots[11]);
                                            break;
                                        case 107:
                                            GameLogic.resume(screen);
                                            if (((Actor) screen.slots[11]).counters[1] <= 0) {
                                                GameLogic.focus((Actor) screen.slots[12]);
                                            }
                                            screen.flags[0] = 1;
                                            break;
                                        default:
                                            GameLogic.resume(screen);
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    if (!GameLogic.isClosing(this)) {
                        CityLogic.unregisterUpdate((Actor) slots[4]);
                    }
                    return;
                }
            case 103:
                {
                    if (((Actor) slots[14]).dispatchEvent(time, dt)) {
                        return;
                    }
                    Actor pointer = (Actor) slots[13];
                    if (GameLogic.tickCursor(dt, CityLogic.getOwnerLink((Actor) ((Actor) slots[8]).slots[4]))) {
                        GameLogic.setMoving(false, pointer);
                    }
                    if (this.state != 0 || pointer.flags[7] != 0) {
                        Node cursor = CityLogic.getOwnerLink(pointer);
                        int column = GameLogic.getColumn(cursor);
                        int row = CityLogic.getRow(cursor);
                        Actor tileMap = GameLogic.getParentNode(CityLogic.getCurrentPlayer());
                        Cell2 found;
                        if (CityLogic.isInBounds(column, row, tileMap)) {
                            found = CityLogic.findHit(column, row, tileMap);
                        } else {
                            found = null;
                        }
                        Cell2 object = found;
                        // Update the info texts only when the pointed object changes.
                        if (found != (Cell2) slots[9]) {
                            if (found != null) {
                                Segment name = GameLogic.getEntryName((Actor) slots[12], found.type);
                                int side;
                                if (GameLogic.isOwnEntry(found)) {
                                    side = 0;
                                } else if (GameLogic.isSharedEntry(found)) {
                                    side = 1;
                                } else {
                                    side = 2;
                                }
                                Segment info = new Segment(((Segment[]) slots[10])[side], 3);
                                short count = object.amount;
                                int strength = GameLogic.getStrength(object.type, object.level);
                                CityLogic.insertBytes(info, (short) 37, count);
                                CityLogic.insertBytes(info, (short) 37, strength);
                                GameLogic.setTexts(name, info, pointer);
                            } else {
                                GameLogic.setTexts((Segment) null, (Segment) null, pointer);
                            }
                            slots[9] = object;
                        }
                        if (CityLogic.isHovering(cursor)) {
                            CityLogic.sendEvent(32, this);
                        } else {
                            CityLogic.sendEvent(23, this);
                        }
                        this.state = 0;
                    }
                    CityLogic.stopPlayback(this);
                    return;
                }
            case 100:
                {
                    Actor sequence = (Actor) ((Actor) slots[10]).slots[0];
                    Actor root = GameLogic.getRootNode();
                    int step = ((int[]) sequence.slots[0])[sequence.counters[0]];
                    int current = step;
                    if (step == 2) {
                        Actor fader = (Actor) ((Actor) root.slots[10]).slots[6];
                        if (sequence.flagOne == 0) {
                            fader.refresh();
                            sequence.flagOne = 1;
                        }
                        if (CityLogic.isPowered(fader)) {
                            CityLogic.refreshState(true, fader);
                            GameLogic.nextStep(sequence);
                        }
                    } else if (step == 4) {
                        Actor[] sections = (Actor[]) ((Actor) root.slots[10]).slots[3];
                        CityLogic.openOrSaveStore(0, sections[0]);
                        CityLogic.openOrSaveStore(0, sections[1]);
                        Actor first = sections[0];
                        Actor second = sections[1];
                        // Keep the section with the higher score in the first place.
                        if (second.counters[1] > first.counters[1]) {
                            CityLogic.copyString((Segment) first.slots[1], (Segment) second.slots[1]);
                            sections[0] = second;
                            sections[1] = null;
                        } else {
                            CityLogic.copyString((Segment) second.slots[1], (Segment) first.slots[1]);
                            sections[1] = null;
                        }
                        for (int part = 3; part < 6; part++) {
                            Actor winner = sections[0];
                            Actor rootNode = GameLogic.getRootNode();
                            switch (part) {
                                case 3:
                                    {
                                        Actor target = (Actor) ((Actor) rootNode.slots[10]).slots[2];
                                        Actor data = GameLogic.takeChild(3, winner);
                                        if (CityLogic.isValid(data)) {
                                            boolean checked;
                                            if (GameLogic.readByte(data) == 1) {
                                                checked = true;
                                            } else {
                                                checked = false;
                                            }
                                            GameLogic.getYValue(data);
                                            GameLogic.readByte(data);
                                            GameLogic.readByte(data);
                                            GameLogic.getYValue(data);
                                            GameLogic.getYValue(data);
                                            GameLogic.readByte(data);
                                            int mainMode = GameLogic.readInt(data);
                                            int subMode = GameLogic.readInt(data);
                                            GameLogic.restoreState(data, target);
                                            GameLogic.setChecked(checked, (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[9]);
                                            CityLogic.prepareTool((short) mainMode);
                                            CityLogic.selectTool((short) subMode);
                                        }
                                        break;
                                    }
                                case 4:
                                    {
                                        Actor target = (Actor) ((Actor) rootNode.slots[10]).slots[16];
                                        GameLogic.restoreState(GameLogic.takeChild(4, winner), target);
                                        break;
                                    }
                                case 5:
                                    {
                                        Actor target = (Actor) ((Actor) rootNode.slots[10]).slots[5];
                                        GameLogic.restoreState(GameLogic.takeChild(5, winner), target);
                                        break;
                                    }
                                default:
                                    break;
                            }
                        }
                        current = GameLogic.nextStep(sequence);
                    }
                    if (current == 5) {
                        short savedMode;
                        if ((savedMode = ((Actor) ((Actor) root.slots[10]).slots[8]).state) == 2) {
                            savedMode = GameLogic.getDefaultMode();
                        }
                        if (savedMode != 2 && savedMode != 1 && savedMode != GameLogic.getLocale()) {
                            CityLogic.prepareTool(savedMode);
                        }
                        current = GameLogic.nextStep(sequence);
                    }
                    if (current == 6) {
                        Actor banner = (Actor) ((Actor) root.slots[10]).slots[13];
                        if (sequence.flagOne == 0) {
                            banner.refresh();
                            sequence.flagOne = 1;
                        }
                        if (CityLogic.isPowered(banner)) {
                            banner.processState();
                            current = GameLogic.nextStep(sequence);
                        }
                    }
                    if (current == 7) {
                        CityLogic.runCommand(-55, (Context) ((Actor) root.slots[10]).slots[11]);
                        current = GameLogic.nextStep(sequence);
                    }
                    if (current == 8) {
                        CityLogic.unregisterUpdate(this);
                        ((Actor) slots[10]).slots[0] = null;
                    }
                    return;
                }
            default:
                return;
        }
    }
}
