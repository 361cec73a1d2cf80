/*
 * Drives a per-frame update for one node type whose behavior is chosen by the state field.
 * update(time, dt) switches on state and runs that state's branch; states without a case do
 * nothing. The counters, shortValues, slots, mode and active fields are shared untyped storage
 * whose meaning changes from state to state, so each branch casts the slots entries to the types
 * it expects. Several branches forward the frame to child nodes' update. The longer branches are
 * step machines, keyed on mode, shortValues[1], screen stages or a step array, that advance a few
 * steps per call and must be called repeatedly to finish.
 */
import java.util.Vector;

public class Node2 {
    /**
     * Integer storage for timers and cached values. For example, state 5 counts counters[1] down,
     * and state 31 uses counters[2] as the spawn period and counters[3] as the countdown. State 89
     * keeps a 16.16 speed in counters[1] and its fractional carry in counters[0].
     */
    public int[] counters;
    /**
     * Flag read as zero or nonzero. State 89 treats it as a request to compact its child list, and
     * state 44 uses it to choose between applying a saved section and building a fresh leader.
     * Both of those states reset it to 0 once it is handled.
     */
    public short active;
    /**
     * Per-state step or latch. State 44 walks it through 0, 1, 2 and 3, and states 123 and 133 set
     * it to 1 after a one-time action. State 182 treats a nonzero value as a refresh request, and
     * for the marker node read in state 119 it holds the rectangle height.
     */
    public short mode;
    /**
     * Per-state short values, such as sub-phases (shortValues[8] in state 31, shortValues[1] in
     * state 54) and the results written by the layout states.
     */
    public short[] shortValues;
    /**
     * Per-state references, cast on read to Node2, Node2[], Vector, Tween, Cursor, ActionTask,
     * int[] or short[] depending on state. A branch that reads an entry as a type it does not hold
     * fails with a ClassCastException.
     */
    public Object[] slots;
    /**
     * Selects which branch of update runs; a state with no case falls to the default and does
     * nothing.
     */
    public short state;

    /**
     * Advances this node by one frame, with dt as the elapsed step. time is passed on to children,
     * wrapped into a keyframe position by state 133, or replaced by 0 for the timer in state 149.
     * Each branch returns when done, so one state's work runs per call.
     */
    public void update(int time, int dt) {
        switch (state) {
            case 2:
            case 27:
            case 40:
            case 42:
            case 46:
            case 50:
            case 55:
            case 58:
            case 59:
            case 93:
            case 107:
            case 115:
            case 122:
            case 139:
            case 154:
            case 161:
            case 165:
            case 168:
            case 170:
            case 173:
                // These states only drive their animation each frame and do nothing else.
                Actions.updateAnimation(this);
                return;
            case 5:
                // The countdown freezes while paused. Once counters[1] reaches zero or below,
                // setFinished(true) is repeated on every later unpaused frame, because the counter
                // keeps falling. For example, 100 with dt 40 gives 60, 20, then -20, finishing on
                // the third frame.
                if (!Engine.isPaused(this)) {
                    counters[1] = counters[1] - dt;
                    if (counters[1] <= 0) {
                        Engine.setFinished(true, this);
                    }
                }
                return;
            case 19:
                // Shaking runs only while counters[11] is positive. Once it has been driven to
                // zero or below, the whole block, including the refresh of slots[4], is skipped on
                // later frames.
                if (counters[11] > 0) {
                    counters[11] = counters[11] - dt;
                    if (counters[11] > 0) {
                        // Shake offsets shrink with the remaining shake time.
                        short offsetX = (short) (Engine.random(-8, 8) * counters[11] / 1500);
                        short offsetY = (short) (Engine.random(-8, 8) * counters[11] / 1500);
                        // With 750 left and a random value of 8, the offset is 8 * 750 / 1500 = 4.
                        // Integer division truncates toward zero, so small remaining times round
                        // the offset to 0.
                        Node2 front = (Node2) slots[23];
                        front.shortValues[5] = offsetX;
                        front.shortValues[6] = offsetY;
                        Engine.markDirty(front);
                        // The back layer in slots[22] draws from -16..0, so its offset is never
                        // positive and spans twice the front range. The front layer in slots[23]
                        // is centered on zero.
                        short backX = (short) (Engine.random(-16, 0) * counters[11] / 1500);
                        short backY = (short) (Engine.random(-16, 0) * counters[11] / 1500);
                        Node2 back = (Node2) slots[22];
                        back.shortValues[5] = backX;
                        back.shortValues[6] = backY;
                        Engine.markDirty(back);
                    } else {
                        // In the frame where the time runs out, the shake is ended instead of
                        // setting new offsets.
                        Actions.endShake(this);
                    }
                    ((Node2) slots[4]).refresh();
                }
                return;
            case 31:
            case 45:
            case 56:
                // Phases 0 and 1 wait on counters[3] as an initial delay. Once the delay is at
                // most dt, the phase becomes 2 and the break drops into the spawn loop in the same
                // frame, where dt is subtracted. Phase 2 goes straight to spawning, and any other
                // phase does nothing.
                switch ((byte) shortValues[8]) {
                    case 0:
                    case 1:
                        if (counters[3] <= dt) {
                            shortValues[8] = 2;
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
                // The loop catches up when dt covers several periods. With counters[3] at 10, dt
                // 50 and period 20, the countdown goes -40, -20, 0 and then 20, so three spawns
                // happen in one frame. The loop ends only after counters[2] has pushed the
                // countdown above zero.
                while (counters[3] <= 0) {
                    Actions.spawn(counters[0], counters[1], this);
                    counters[3] = counters[3] + counters[2];
                    // Only state 31 has a follower. On its first spawn with slots[6] present, the
                    // follower is attached and activated, and shortValues[9] set to 1 keeps later
                    // spawns from repeating this.
                    if (state != 31 || (Node2) slots[6] == null || shortValues[9] != 0) {
                        continue;
                    }
                    Node2 follower = (Node2) slots[6];
                    Actions.attach(follower);
                    Actions.activate(follower);
                    shortValues[9] = 1;
                }
                return;
            case 33:
            case 38:
            case 83:
            case 110:
            case 140:
            case 164:
                {
                    // When an anchor exists, this node is moved to the screen point of the
                    // anchor's center before the layout is recomputed; without one, the old
                    // position stays.
                    Node2 anchor = getAnchor();
                    if (anchor != null) {
                        short[] point = Engine.toScreenPoint(Engine.getCenterX(anchor), Engine.getCenterY(anchor));
                        Actions.setPosition(point[0], point[1], this);
                    }
                    // The nested tests pick a layout by state. States 140, 164, 38 and 33 each
                    // have their own formula, and the innermost code serves 83 and 110. Every
                    // formula reads this node's own bounds, with bounds[2] as width and bounds[3]
                    // as height.
                    short kind = state;
                    if (kind != 140) {
                        if (kind != 164) {
                            if (kind != 38) {
                                if (kind != 33) {
                                    short[] bounds = Engine.getBounds(this);
                                    short width = bounds[2];
                                    short height = bounds[3];
                                    // Uses insets of 4 horizontally and 9 vertically. A width of
                                    // 100 and height of 50 give shortValues[7] = 92,
                                    // shortValues[6] = 32, shortValues[8] = 96 and shortValues[5]
                                    // = 41.
                                    shortValues[7] = (short) (width - 4 - 4);
                                    shortValues[6] = (short) (height - 9 - 9);
                                    shortValues[8] = (short) (4 + shortValues[7]);
                                    shortValues[5] = (short) (9 + shortValues[6]);
                                    return;
                                }
                                short[] bounds = Engine.getBounds(this);
                                short width = bounds[2];
                                short height = bounds[3];
                                // State 33 uses a 4-pixel margin. Width 100 and height 50 give 96
                                // and 92 for the horizontal values, 46 for shortValues[5] and [8],
                                // and 42 for shortValues[9] and [11].
                                shortValues[12] = (short) (width - 4);
                                shortValues[13] = (short) (width - 8);
                                shortValues[5] = (short) (height - 4);
                                shortValues[6] = (short) (width - 4);
                                shortValues[8] = (short) (height - 4);
                                shortValues[7] = (short) (width - 8);
                                shortValues[9] = (short) (shortValues[5] - 4);
                                shortValues[10] = (short) (width - 4);
                                shortValues[11] = (short) (shortValues[8] - 4);
                                return;
                            }
                            short[] bounds = Engine.getBounds(this);
                            short width = bounds[2];
                            short height = bounds[3];
                            // State 38 uses 9 and 18 horizontally and reserves 44 at the bottom.
                            // Width 100 and height 80 give 91 and 82, then 36 for shortValues[5]
                            // and [8], and 27 for shortValues[9] and [11].
                            shortValues[12] = (short) (width - 9);
                            shortValues[13] = (short) (width - 18);
                            shortValues[5] = (short) (height - 44);
                            shortValues[6] = (short) (width - 9);
                            shortValues[7] = (short) (width - 18);
                            shortValues[8] = (short) (height - 44);
                            short upper = (short) (shortValues[5] - 9);
                            shortValues[9] = upper;
                            shortValues[10] = (short) (width - 9);
                            short lower = (short) (shortValues[8] - 9);
                            shortValues[11] = lower;
                            return;
                        }
                        // State 164 needs only the width: width 60 gives shortValues[6] = 59 and
                        // shortValues[5] = 60.
                        short width = Engine.getBounds(this)[2];
                        shortValues[6] = (short) (width - 1);
                        shortValues[5] = (short) (width - 1 + 1);
                        return;
                    }
                    // State 140 places both values relative to the right edge: width 60 gives
                    // shortValues[6] = 52 and shortValues[5] = 43.
                    short right = (short) (Engine.getBounds(this)[2] - 8);
                    shortValues[6] = right;
                    short left = (short) (shortValues[6] - 9);
                    shortValues[5] = left;
                    return;
                }
            case 34:
                // beginFrame runs before the children. Exactly three entries of the Node2[] in
                // slots[0] are updated with the same time and dt, so that array needs at least
                // three non-null entries.
                Engine.beginFrame(this);
                for (int index = 0; index < 3; index++) {
                    ((Node2[]) slots[0])[index].update(time, dt);
                }
                return;
            case 44:
                // Nothing advances until isReady reports this node ready. mode then selects one
                // step per call, and mode 3 matches no branch, so the sequence stops there.
                if (Actions.isReady(this)) {
                    // Step 0 replaces the hero in slots[0] with a fresh node built from the
                    // player's index, and the sprite in slots[4] with one built from the player's
                    // attribute 1.
                    if ((byte) this.mode == 0) {
                        Node2 player = Engine.getPlayer();
                        if ((Node2) slots[0] != null) {
                            Node2 session = Engine.getSession();
                            // When the session's slots[1] is the game's hero, the old slots[0] is
                            // not released. Instead, slots[6].mode is set to 1 and only this
                            // reference is dropped; otherwise the old node is released before it
                            // is replaced.
                            if ((Node2) session.slots[1] != null && (Node2) session.slots[1] == Actions.getHero(Actions.getGame())) {
                                ((Node2) slots[6]).mode = 1;
                                slots[0] = null;
                            } else {
                                ((Node2) slots[0]).release();
                                slots[0] = null;
                            }
                        }
                        Node2 hero = new Node2(Actions.getIndex(player), 23);
                        slots[0] = hero;
                        if ((Node2) slots[4] != null) {
                            Node2 session = Engine.getSession();
                            // The same choice is made for slots[4], comparing the session's
                            // slots[5] with the game's slots[4].
                            if ((Node2) session.slots[5] != null && (Node2) session.slots[5] == (Node2) Actions.getGame().slots[4]) {
                                ((Node2) slots[6]).mode = 1;
                                slots[4] = null;
                            } else {
                                ((Node2) slots[4]).release();
                                slots[4] = null;
                            }
                        }
                        Node2 heroSprite = new Node2(Engine.getAttribute(1, player), 129);
                        slots[4] = heroSprite;
                        // start() is called after both new nodes are in place, and mode 1 makes
                        // the next ready call run step 1.
                        start();
                        this.mode = 1;
                        return;
                    }
                    // Step 1 builds the party in slots[1] from the sprite in slots[4] and a fresh
                    // panel in slots[3], releasing any earlier ones first. It then fills them from
                    // sections found by type in the root's section list.
                    if (1 == (byte) this.mode) {
                        Actions.detach((Node2) slots[0]);
                        if ((Node2) slots[1] != null) {
                            ((Node2) slots[1]).release();
                        }
                        slots[1] = null;
                        Node2 party = new Node2((Node2) slots[4], 22);
                        slots[1] = party;
                        if ((Node2) slots[3] != null) {
                            ((Node2) slots[3]).release();
                        }
                        slots[3] = null;
                        Node2 panel = new Node2(8);
                        slots[3] = panel;
                        Node2 optionSection = Actions.findByType(5, (Node2[]) ((Node2) Engine.getRoot().slots[10]).slots[3]);
                        // Option data is copied only when the section is valid and either active
                        // is set or slots[5] is empty.
                        if (Actions.isValid(optionSection) && (active != 0 || Actions.isEmpty((Node2) slots[5]))) {
                            Actions.copyInto(optionSection, (Node2) slots[3]);
                        }
                        Node2 partyNode = (Node2) slots[1];
                        Node2 memberSection = Actions.findByType(1, (Node2[]) ((Node2) Engine.getRoot().slots[10]).slots[3]);
                        if (Actions.isValid(memberSection)) {
                            // The member section is applied to exactly three entries of the
                            // party's slots[3] array.
                            for (int index = 0; index < 3; index++) {
                                Engine.apply(memberSection, false, ((Node2[]) partyNode.slots[3])[index]);
                            }
                        }
                        // With active set, section 0 is applied to the party's slots[2].
                        // Otherwise, slots[6] is disabled and a new leader is built from the party
                        // member at the player's index before the party is rebuilt.
                        if (active != 0) {
                            Node2 target = (Node2) slots[1];
                            Engine.apply(Actions.findByType(0, (Node2[]) ((Node2) Engine.getRoot().slots[10]).slots[3]), true, (Node2) target.slots[2]);
                        } else {
                            Actions.setEnabled(false, (Node2) slots[6]);
                            Node2 target = (Node2) slots[1];
                            target.slots[2] = null;
                            Node2 leader = new Node2(((Node2[]) target.slots[3])[Actions.getIndex(Engine.getPlayer())], 10);
                            target.slots[2] = leader;
                            Engine.rebuild((Node2) slots[1]);
                        }
                        Engine.layout((Node2) slots[1]);
                        Actions.detach((Node2) slots[4]);
                        Node2 owner = (Node2) slots[1];
                        Node2 map = Engine.getMap();
                        // Each map object is placed into the party, through Actions or through
                        // Engine depending on whether the owner's state is 22.
                        int count = Actions.getCount(map);
                        for (int index = 0; index < count; index++) {
                            MapObject object = ((MapObject[]) map.slots[1])[index];
                            if (owner.state != 22) {
                                Actions.placeObject(object, owner);
                            } else {
                                Engine.placeObject(object, owner);
                            }
                        }
                        start();
                        this.mode = 2;
                        return;
                    }
                    // Step 2 tears down. It detaches the panel and party, stops the party, and
                    // moves the sprite's cursor to its node's counters[3] and counters[4]. It then
                    // clears active and ends in mode 3 after sending -54 to the root listener.
                    if (2 == (byte) this.mode) {
                        Actions.detach((Node2) slots[3]);
                        Actions.detach((Node2) slots[1]);
                        ((Node2) slots[1]).stop();
                        Cursor cursor = Actions.getCursor((Node2) slots[4]);
                        Node2 cursorNode = cursor.node;
                        Actions.moveCursor(cursorNode.counters[3], cursorNode.counters[4], cursor);
                        Node2 inventory = (Node2) slots[5];
                        int restore;
                        // restore is 1 only when active is 0 and slots[5] is not empty. In that
                        // case, if the inventory's slots[2] is set, the selected flag is cleared
                        // and that item's attribute 6 is written to the counter panel.
                        if (active == 0 && !Actions.isEmpty((Node2) slots[5])) {
                            restore = 1;
                        } else {
                            restore = 0;
                        }
                        if ((Node2) inventory.slots[2] != null && restore != 0) {
                            ((boolean[]) inventory.slots[0])[Engine.getSelectedIndex(inventory)] = false;
                            Node2 counterPanel = (Node2) ((Node2) Engine.getRoot().slots[10]).slots[5];
                            int value = Engine.getAttribute(6, (Node2) inventory.slots[2]);
                            Node2 counterNode = (Node2) counterPanel.slots[3];
                            int clamped = value;
                            // The displayed value is clamped to 0..99999: 123456 becomes 99999 and
                            // -5 becomes 0.
                            if (99999 < value) {
                                clamped = 99999;
                            }
                            int result = clamped;
                            if (clamped < 0) {
                                result = 0;
                            }
                            counterNode.counters[0] = result;
                        }
                        // The party cursor is released only when active is set and slots[6] is not
                        // open. This test must run before active is cleared below.
                        if (active != 0 && !Engine.isOpen((Node2) slots[6])) {
                            Actions.releaseCursor(Actions.getCursor((Node2) ((Node2) slots[1]).slots[1]));
                        }
                        active = 0;
                        ((Node2) slots[3]).stop();
                        this.mode = 3;
                        Actions.remove((Node2) slots[2]);
                        Node2 root = Engine.getRoot();
                        Engine.setVisible(false, (Node2) ((Node2) root.slots[10]).slots[6]);
                        Actions.send(-54, (Listener) ((Node2) root.slots[10]).slots[11]);
                    }
                }
                return;
            case 49:
                Actions.animate(time, dt, this);
                return;
            case 54:
                {
                    // shortValues[1] holds the loading step. The locals are read before step 1
                    // replaces the slots, which is why step 1 returns without using them and later
                    // steps see the values stored on an earlier call.
                    Node2 game = Actions.getGame();
                    short randomLayout = this.mode;
                    Node2 hero = (Node2) slots[1];
                    Node2 heroSprite = (Node2) slots[5];
                    Node2 tileMap = (Node2) slots[7];
                    Node2 layer = (Node2) slots[4];
                    Node2 link = (Node2) slots[2];
                    switch ((byte) shortValues[1]) {
                        case 1:
                            // A nonzero mode builds a new hero, sprite and map from one random
                            // pick, so all three share it. Mode 0 reuses the game's current hero,
                            // its slots[4] sprite and its tile map.
                            if (randomLayout != 0) {
                                int pick = Engine.random(0, 2);
                                Node2 newHero = new Node2(pick, 23);
                                slots[1] = newHero;
                                Node2 newSprite = new Node2(pick, 129);
                                slots[5] = newSprite;
                                Node2 newMap = new Node2(pick, (Node2) slots[1], (Node2) slots[5], false);
                                slots[7] = newMap;
                            } else {
                                Node2 currentHero = Actions.getHero(Actions.getGame());
                                slots[1] = currentHero;
                                slots[5] = (Node2) game.slots[4];
                                Node2 currentMap = Actions.getTileMap(Actions.getGame());
                                slots[7] = currentMap;
                            }
                            shortValues[1] = 2;
                            return;
                        case 2:
                            // Only newly built nodes are started here. Both kinds are then linked
                            // to the link in slots[2] and the layer in slots[4].
                            if (randomLayout != 0) {
                                hero.start();
                                tileMap.start();
                                heroSprite.start();
                            }
                            Actions.link(tileMap, link);
                            Engine.attachLayer(Actions.getLayer((Node2) slots[7]), layer);
                            shortValues[1] = 3;
                            return;
                        case 3:
                            // Step 3 checks once per call and waits until all five nodes report
                            // ready.
                            if (Actions.isReady(heroSprite) && Actions.isReady(tileMap) && Actions.isReady(layer) && Actions.isReady(link) && Actions.isReady(hero)) {
                                if (randomLayout != 0) {
                                    Actions.detach(hero);
                                    Actions.detach(tileMap);
                                    tileMap.stop();
                                    Engine.connect((Node2) slots[7], heroSprite);
                                    // The limit comes from the hero's index. The scan below reads
                                    // tiles from heroSprite and writes into tileMap, walking rows
                                    // 83 down to 19 and columns 107 down to 33, a block of 65 by
                                    // 75 tiles.
                                    int limit = Actions.getLimit(Actions.getIndex(hero));
                                    // Tiles tagged 0x79xx spawn objects whose kind is below the limit.
                                    for (int y = 83; y >= 19; y--) {
                                        for (int x = 107; x >= 33; x--) {
                                            short tile = Engine.getTile(x, y, heroSprite);
                                            if ((tile & 0xff00) == 30976) {
                                                // The low byte is read as a signed byte, so a low
                                                // byte of 0x80 or more becomes negative and passes
                                                // the limit test. Each spawned object is added to
                                                // heroSprite, and its tile value is written back at
                                                // the same cell.
                                                byte kind = (byte) (tile & 0xff);
                                                if (kind < limit) {
                                                    MapObject object = Engine.createObject(kind, x, y, false, tileMap);
                                                    Actions.addObject(object, heroSprite);
                                                    Engine.setTile(x, y, Actions.getTileValue(object), tileMap);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Without a random layout, the main cursor's column and row
                                    // are recorded in counters[1] and counters[2].
                                    Cursor mainCursor = Engine.getMainCursor();
                                    int column = Engine.getColumn(mainCursor);
                                    counters[1] = column;
                                    int row = Actions.getRow(mainCursor);
                                    counters[2] = row;
                                }
                                Cursor cursor = Actions.getCursor(heroSprite);
                                // The cursor is offset from its node's origin by half its size; a
                                // size of 3 gives an offset of 1 on both axes. Clearing path and
                                // state drops any earlier movement.
                                int half = Actions.getSize(cursor) >> 1;
                                Node2 cursorNode = cursor.node;
                                cursor.x = Actions.getOriginX(cursorNode) + half;
                                cursor.y = Actions.getOriginY(cursorNode) + half;
                                cursor.path = null;
                                cursor.state = 0;
                                Engine.connect(hero, link);
                                Actions.detach(layer);
                                Cursor heroCursor = Actions.getCursor(heroSprite);
                                // The tween in slots[6] starts at the sprite cursor's column and
                                // row, and step 4 follows.
                                Tween tween = (Tween) slots[6];
                                Engine.startTween(Engine.getColumn(heroCursor), Actions.getRow(heroCursor), 1, true, true, false, tween);
                                shortValues[1] = 4;
                                return;
                            }
                            break;
                        case 4:
                            // Step 4 removes slots[3] on every later call; step 3 only returns
                            // while it waits.
                            Actions.remove((Node2) slots[3]);
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 66:
            case 102:
            case 128:
                // counters[7] accumulates dt against the limit in counters[6]. The test is strict,
                // so a limit of 1000 fires only once the total passes 1000. It fires again on
                // every later frame, because the total is never reset.
                counters[7] = counters[7] + dt;
                if (counters[7] > counters[6]) {
                    Actions.remove((Node2) slots[1]);
                    signal(-56);
                }
                return;
            case 89:
                {
                    // Children of the Vector in slots[0] run on a scaled clock unless the node is
                    // frozen. When frozen, the compaction below still runs.
                    int step = dt;
                    if (!Engine.isFrozen(this)) {
                        int unitSpeed;
                        // A speed of 65536 is 1.0 in 16.16 and passes dt unchanged.
                        if (counters[1] == 65536) {
                            unitSpeed = 1;
                        } else {
                            unitSpeed = 0;
                        }
                        if (unitSpeed == 0) {
                            // Scale the step by the 16.16 speed factor, keeping the fractional remainder.
                            int[] values = counters;
                            int scaled = (int) ((long) (dt << 16) * counters[1] >> 16) + counters[0];
                            // Speed 32768 (0.5), dt 33 and carry 0 give 1081344, which is a step
                            // of 16 with a carry of 32768. The next dt of 33 gives 1114112, a step
                            // of 17 with carry 0, so two frames advance 33 in total.
                            values[0] = scaled - ((step = scaled >> 16) << 16);
                        }
                        // counters[2] is the scaled running total, passed to every child as its
                        // time.
                        counters[2] = counters[2] + step;
                        int elapsed = counters[2];
                        // size is taken before the loop, so children appended during it still run
                        // this frame but with a step of 0. Null entries are skipped.
                        int size = ((Vector) slots[0]).size();
                        for (int index = 0; index < ((Vector) slots[0]).size(); index++) {
                            Node2 child = (Node2) ((Vector) slots[0]).elementAt(index);
                            if (child != null) {
                                if (index >= size) {
                                    step = 0;
                                }
                                child.update(elapsed, step);
                            }
                        }
                    }
                    // active is a request to compact. Each null is overwritten with the last
                    // element, which is then removed, so [A, null, B, C] becomes [A, C, B]. Order
                    // is not kept, and a trailing null simply shrinks the list until no nulls
                    // remain.
                    if (active != 0) {
                        // Fill the holes left by removed children with the last element.
                        Vector children = (Vector) slots[0];
                        while (true) {
                            int indexOf = children.indexOf(null);
                            if (indexOf == -1) {
                                break;
                            }
                            children.setElementAt((Node2) children.elementAt(children.size() - 1), indexOf);
                            children.removeElementAt(children.size() - 1);
                        }
                        active = 0;
                        return;
                    }
                    return;
                }
            // These states forward the whole frame to the node in slots[4].
            case 91:
            case 105:
            case 142:
            case 174:
                ((Node2) slots[4]).update(time, dt);
                return;
            case 92:
                // counters[0] accumulates dt; from 3000 on, expire is called on every frame.
                counters[0] = counters[0] + dt;
                if (counters[0] >= 3000) {
                    Actions.expire(this);
                }
                return;
            case 95:
                // State 95 only clears shortValues[8] each frame.
                shortValues[8] = 0;
                return;
            case 98:
                Actions.animate(time, dt, this);
                // The life countdown in counters[0] runs only while shortValues[8] is 0; reaching
                // zero or below destroys the node.
                if (shortValues[8] == 0) {
                    counters[0] = counters[0] - dt;
                    if (counters[0] <= 0) {
                        Engine.destroy(this);
                    }
                }
                // shortValues[7] is cleared at the start of every frame and is 1 only on a frame
                // in which the cursor in slots[13] reported done.
                shortValues[7] = 0;
                if (Engine.tickCursor(dt, (Cursor) slots[13])) {
                    Actions.setMoving(false, this);
                    shortValues[7] = 1;
                }
                // When the tween in slots[11] reports true, movement stops and the node is marked
                // for repaint.
                if (Actions.tickTween(dt, (Tween) slots[11])) {
                    Actions.setMoving(false, this);
                    Engine.markDirty(this);
                }
                return;
            case 119:
                {
                    // The animation is driven only once slots[6] is ready. Everything up to the
                    // overlay step is gated on shortValues[10].
                    if (Actions.isReady((Node2) slots[6])) {
                        Actions.animate(time, dt, this);
                    }
                    if (shortValues[10] != 0) {
                        Engine.advance(dt, (Node2) slots[6]);
                        Actions.tickTween(dt, (Tween) slots[9]);
                        Node2 marker = (Node2) slots[7];
                        int scrollX = Actions.getTweenX((Tween) slots[9]);
                        int scrollY = Actions.getTweenY((Tween) slots[9]);
                        Cursor cursor = (Cursor) marker.slots[1];
                        int column = Engine.getColumn(cursor);
                        int row = Actions.getRow(cursor);
                        // Cursor cells map to screen origins. Column 10 and row 5 with no scroll
                        // give originX = 80 - 20 - 56 = 4 and originY = 20 + 40 - 141 = -81.
                        int originX = column * 8 - row * 4 - scrollX - 56;
                        int originY = column * 2 + row * 8 - scrollY - 141;
                        Sprite sprite = (Sprite) marker.slots[0];
                        short[] offsetsX = (short[]) marker.slots[2];
                        short[] offsetsY = (short[]) marker.slots[3];
                        // sizeIndex selects a row of eight offsets per cursor size; a size of 1
                        // gives index 0, so only the first entries are read.
                        int sizeIndex = Actions.getSize(cursor) - 1;
                        short left = (short) (originX + offsetsX[sizeIndex * 8 + 0] + Engine.getFrameX(2, sprite));
                        short top = (short) (originY + offsetsY[sizeIndex * 8 + sizeIndex] + Engine.getFrameY(1, sprite));
                        short width = (short) (originX + offsetsX[0 + sizeIndex] + Engine.getFrameX(0, sprite) + sprite.offsets[2] - left);
                        short height = (short) (originY + offsetsY[0] + Engine.getFrameY(3, sprite) + sprite.offsets[27] - top);
                        // The new rectangle is stored in shortValues[0..2], with the height in
                        // mode. shortValues[4], [5], [6] and [3] keep the last drawn rectangle for
                        // the comparison below.
                        marker.shortValues[0] = left;
                        marker.shortValues[1] = top;
                        marker.shortValues[2] = width;
                        marker.mode = height;
                        // Repaint both the old and the new marker rectangle when it moved.
                        if (marker.shortValues[4] != marker.shortValues[0] || marker.shortValues[5] != marker.shortValues[1] || marker.shortValues[6] != marker.shortValues[2] || marker.shortValues[3] != marker.mode) {
                            Actions.invalidateRect(marker.shortValues[4], marker.shortValues[5], marker.shortValues[6], marker.shortValues[3], Actions.canvas);
                            Actions.invalidateRect(marker.shortValues[0], marker.shortValues[1], marker.shortValues[2], marker.mode, Actions.canvas);
                            marker.shortValues[4] = marker.shortValues[0];
                            marker.shortValues[5] = marker.shortValues[1];
                            marker.shortValues[6] = marker.shortValues[2];
                            marker.shortValues[3] = marker.mode;
                        }
                        // While the cursor state is 1, the marker blinks. counters[0] gathers dt,
                        // and at 250 or more, active flips and the rectangle is repainted. With dt
                        // 100, the flip comes on the third frame, and the counter resets to 0,
                        // dropping the 50 surplus.
                        if (1 == ((Cursor) marker.slots[1]).state) {
                            marker.counters[0] = marker.counters[0] + dt;
                            if (marker.counters[0] >= 250) {
                                marker.counters[0] = 0;
                                int toggled;
                                if (marker.active == 0) {
                                    toggled = 1;
                                } else {
                                    toggled = 0;
                                }
                                marker.active = (short) toggled;
                                Actions.invalidateRect(marker.shortValues[0], marker.shortValues[1], marker.shortValues[2], marker.mode, Actions.canvas);
                            }
                        }
                        Node2 panel = (Node2) slots[12];
                        // The panel is updated through Engine when its state is 78 and through
                        // Actions otherwise.
                        if (panel.state != 78) {
                            Actions.updatePanel(dt, panel);
                        } else {
                            Engine.updatePanel(dt, panel);
                        }
                        Node2 heroSprite = (Node2) Actions.getGame().slots[4];
                        // The game sprite's active flag is consumed here: it is cleared, and
                        // slots[13] is marked for repaint.
                        if (heroSprite.active != 0) {
                            heroSprite.active = 0;
                            Engine.markDirty((Node2) slots[13]);
                        }
                    }
                    // The overlay's visibility is recomputed every frame, outside the
                    // shortValues[10] gate: it is visible only when shortValues[7] is nonzero and
                    // isActive() holds.
                    shortValues[9] = 0;
                    Node2 overlay = (Node2) slots[11];
                    boolean visible;
                    if (shortValues[7] != 0 && isActive()) {
                        visible = true;
                    } else {
                        visible = false;
                    }
                    Engine.setVisible(visible, overlay);
                    return;
                }
            case 123:
                {
                    int step = dt;
                    // Nothing runs until shortValues[0] is set; state 166 sets it when this screen
                    // resumes. Longer frames are cut to 500, so dt 800 advances everything by 500.
                    if (shortValues[0] == 0) {
                        return;
                    }
                    if (dt > 500) {
                        step = 500;
                    }
                    // counters[6] is an optional timeout. onTimeout fires once, on the frame the
                    // value crosses to zero or below, because later frames skip values that are
                    // not positive.
                    if (counters[6] > 0) {
                        counters[6] = counters[6] - step;
                        if (counters[6] <= 0) {
                            Actions.onTimeout(this);
                        }
                    }
                    // A running task in slots[12], then the one in slots[17], can take the frame.
                    // When its tick returns true, the node is marked busy and nothing else runs;
                    // the second case also resets slots[8].
                    if ((ActionTask) slots[12] != null && ((ActionTask) slots[12]).tick(time, step)) {
                        Actions.setBusy(true, this);
                        return;
                    }
                    if (((Node2) slots[17]).tick(time, step)) {
                        Actions.setBusy(true, this);
                        Engine.resetState((Node2) slots[8]);
                        return;
                    }
                    ((Node2) slots[8]).update(time, step);
                    Node2 unit = Actions.getActiveUnit(Actions.getGame());
                    Order order = Engine.getOrder(Actions.getActiveUnit(Actions.getGame()));
                    int hasChoice;
                    // A unit whose shortValues[0] byte is not -1 has a pending choice, which skips
                    // order evaluation.
                    if ((byte) unit.shortValues[0] != -1) {
                        hasChoice = 1;
                    } else {
                        hasChoice = 0;
                    }
                    if (hasChoice == 0) {
                        byte orderType = order.type;
                        int ready;
                        // Order types 11, 18 and 21 wait for the Engine selection, and types 25, 1
                        // and 14 wait for the target selection. Every other type is ready at once.
                        if (orderType != 11 && orderType != 18 && orderType != 21) {
                            if (orderType != 25 && orderType != 1 && orderType != 14) {
                                ready = 1;
                            } else if (Actions.hasSelection(Actions.getTargetSelection())) {
                                ready = 1;
                            } else {
                                ready = 0;
                            }
                        } else if (Actions.hasSelection(Engine.getSelection())) {
                            ready = 1;
                        } else {
                            ready = 0;
                        }
                        if (ready != 0) {
                            if (Actions.isInterrupted(unit)) {
                                Engine.setFinished(true, (Node2) slots[8]);
                            }
                            // The kind of the order in the unit's slots[3] decides what happens.
                            // Kinds 2, 8 and 25 end the turn, and an attacking unit gets a task.
                            // Kinds 5 and 19 of the current order show prompts 1 and 2 with icons
                            // 3 and 4.
                            byte kind = Engine.getOrderKind((Order) unit.slots[3]);
                            if (kind != 2 && kind != 8 && kind != 25) {
                                if (Actions.isAttacking(unit)) {
                                    ActionTask task = null;
                                    // The task kind comes from the order kind: 3 gives 3, 9 gives
                                    // 9, 10 to 17 give 8, 26 gives 6, and the listed group gives
                                    // 5. Any other kind leaves slots[14] null.
                                    switch (Engine.getOrderKind(Engine.getOrder(Actions.getActiveUnit(Actions.getGame())))) {
                                        case 3:
                                            task = new ActionTask(this, 3);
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
                                            task = new ActionTask(this, 5);
                                            break;
                                        case 9:
                                            task = new ActionTask(this, 9);
                                            break;
                                        case 10:
                                        case 11:
                                        case 12:
                                        case 13:
                                        case 14:
                                        case 15:
                                        case 16:
                                        case 17:
                                            task = new ActionTask(this, 8);
                                            break;
                                        case 26:
                                            task = new ActionTask(this, 6);
                                            break;
                                        default:
                                            break;
                                    }
                                    slots[14] = task;
                                    Engine.startTask((ActionTask) slots[14], this);
                                } else if (Engine.getOrderKind(order) == 5) {
                                    Engine.setIcon((byte) 3, (Node2) ((Node2) slots[9]).slots[6]);
                                    Engine.showPrompt((byte) 1, null, this);
                                } else if (Engine.getOrderKind(order) == 19) {
                                    Engine.setIcon((byte) 4, (Node2) ((Node2) slots[9]).slots[6]);
                                    Engine.showPrompt((byte) 2, null, this);
                                }
                            } else {
                                Actions.endTurn(false, true, true, this);
                            }
                            Engine.refreshOrders(this);
                        }
                    }
                    Node2 hud = (Node2) slots[9];
                    Node2 activeUnit = Actions.getActiveUnit(Actions.getGame());
                    // An attacking unit keeps the HUD cursor focused. Otherwise, once the
                    // slots[17] counter has run out or the unit is done, and nothing is pending,
                    // busy is cleared and the controller in slots[8] is restarted. When the unit
                    // is done, the controller is reset first.
                    if (Actions.isAttacking(activeUnit)) {
                        Actions.focusCursor(Actions.getCursor((Node2) hud.slots[4]));
                    } else if ((((Node2) slots[17]).counters[0] <= 0 || Engine.isDone(activeUnit)) && !Actions.hasPending((byte) shortValues[1], this)) {
                        if (Engine.isDone(activeUnit)) {
                            ((Node2) slots[8]).reset();
                            Actions.setHighlighted(false, (Node2) hud.slots[3]);
                        }
                        Actions.setBusy(false, this);
                        Node2 controller = (Node2) slots[8];
                        // The restart goes through Engine for a controller in state 36 and through
                        // Actions for any other.
                        if (controller.state != 36) {
                            Actions.restart(controller);
                        } else {
                            Engine.restart(controller);
                        }
                    }
                    // The order kind is read before and after the list tick, so the label is
                    // refreshed only when that tick changed it.
                    byte previousKind = Engine.getOrderKind(Engine.getOrder(activeUnit));
                    if (Actions.tickList(step, (Node2) hud.slots[3])) {
                        ((Node2) slots[8]).reset();
                    }
                    if (Engine.getOrderKind(Engine.getOrder(activeUnit)) != previousKind) {
                        Node2 label = (Node2) slots[10];
                        Engine.setLabel(Actions.getLabel(this), label);
                        Actions.refreshLabel(this);
                    }
                    // When the HUD cursor reports done, the turn ends with all three flags false.
                    if (Engine.tickCursor(step, Actions.getCursor((Node2) hud.slots[4]))) {
                        Actions.endTurn(false, false, false, this);
                    }
                    // For order kind 1, the facing follows the side of the selected object, but
                    // only for order type 4 with both selection coordinates set; side 2 means
                    // none. mode latches after setting animation 5 for side 0 or 4 otherwise. Any
                    // other order kind clears mode, so the next kind 1 can set the facing again.
                    if (Engine.getOrderKind(Engine.getOrder(activeUnit)) == 1) {
                        byte side;
                        if (Engine.getOrder(activeUnit).type != 4) {
                            side = 2;
                        } else {
                            Selection selection = Engine.getSelection();
                            if (selection.column != -1 && selection.row != -1) {
                                Node2 tileMap = Actions.getTileMap(Actions.getGame());
                                side = Engine.getObjectSide(Actions.getObjectAt(selection.column, selection.row, tileMap));
                            } else {
                                side = 2;
                            }
                        }
                        if (this.mode == 0 && side != 2) {
                            int animation;
                            if (side == 0) {
                                animation = 5;
                            } else {
                                animation = 4;
                            }
                            Engine.setAnimation(animation, this);
                            this.mode = 1;
                        }
                    } else {
                        this.mode = 0;
                    }
                    Actions.updateAnimation(this);
                    return;
                }
            case 133:
                {
                    if ((Node2) slots[0] == null) {
                        return;
                    }
                    // slots[2] is the track and slots[1] the output values. Actions.keyframeBuffer
                    // is shared scratch, with this keyframe read from entry 0 and the next from
                    // entry 4. In the track, track[1] is the channel count, track[5] the loop
                    // length, track[4] equals 1 for interpolation, and keyframe times start at
                    // track[7].
                    short[] track = (short[]) slots[2];
                    int[] values = (int[]) slots[1];
                    int position = time;
                    short channels = track[1];
                    short length = track[5];
                    int[] buffer = Actions.keyframeBuffer;
                    // With a nonzero length, time is wrapped into 0..length-1: time -30 with
                    // length 100 gives -30 % 100 = -30, then 70. A length of 0 uses time as given.
                    if (length != 0) {
                        int wrapped = time % length;
                        if (wrapped < 0) {
                            wrapped += length;
                        }
                        position = wrapped;
                    }
                    int keyframe = Actions.findKeyframe(position, track);
                    Actions.readKeyframe(keyframe, buffer, 0, track);
                    if (track[4] == 1) {
                        // Interpolate between this keyframe and the next, rounding to nearest.
                        Actions.readKeyframe(keyframe + 1, buffer, 4, track);
                        int fromIndex = Actions.getKeyframeIndex(keyframe, track);
                        int toIndex = Actions.getKeyframeIndex(keyframe + 1, track);
                        short fromTime = track[7 + fromIndex];
                        int toTime = track[7 + toIndex];
                        // When the next keyframe index is lower, the segment wraps past the loop
                        // end. Going from 90 to 10 with length 100 and position 5 gives position
                        // 105, toTime 110 and a span of 20.
                        if (fromIndex > toIndex) {
                            if (position < toTime) {
                                position += length;
                            }
                            toTime += length;
                        }
                        int span = toTime - fromTime;
                        if (span != 0) {
                            // Adding half the span before dividing rounds halves upward. From 0 to
                            // 10 with values 0 and 5 at position 3, weighted is 15 and (15 + 5) /
                            // 10 = 2. For negatives the offset is -5 + 1, so -15 gives -19 / 10 =
                            // -1.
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
                    // The result is copied into slots[1]. Without interpolation, or with a span of
                    // 0, the first keyframe's values are copied unchanged.
                    for (int channel = 0; channel < channels; channel++) {
                        values[channel] = buffer[channel];
                    }
                    if ((Node2) slots[0] == null) {
                        return;
                    }
                    // The first pass applies the values once with false; after that, changes are
                    // applied with true.
                    if ((byte) shortValues[0] == 0) {
                        Actions.applyValues(counters[0], false, this, (Node2) slots[0]);
                        shortValues[0] = 1;
                    }
                    int changed;
                    // Once mode is 1, values are applied only if one of the first four channels
                    // differs from the copy kept in entries 8..11 of slots[1]. Channels past four
                    // are not compared.
                    if ((byte) this.mode != 0) {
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
                        Actions.applyValues(counters[0], true, this, (Node2) slots[0]);
                        for (int index = 0; index < 4; index++) {
                            ((int[]) slots[1])[8 + index] = ((int[]) slots[1])[0 + index];
                        }
                        this.mode = 1;
                    }
                    return;
                }
            case 149:
                {
                    // The timer in slots[2] is updated with time 0. A counters[1] of -1 skips the
                    // completion check entirely.
                    Node2 timer = (Node2) slots[2];
                    timer.update(0, dt);
                    if (-1 != counters[1]) {
                        // Completion needs one of two conditions: a negative remaining value with
                        // timer.counters[2] at 0 or below, or a remaining value of 0 or more with
                        // timer.counters[2] at least counters[1]. The check repeats every frame,
                        // so completion and the dispatch of counters[0] to slots[0] happen again
                        // while it holds.
                        if (Actions.getRemaining(timer) >= 0 || timer.counters[2] > 0) {
                            int expired;
                            if (Actions.getRemaining(timer) < 0) {
                                expired = 1;
                            } else {
                                expired = 0;
                            }
                            if (expired != 0 || timer.counters[2] < counters[1]) {
                                return;
                            }
                        }
                        Engine.complete(this);
                        if ((Node2) slots[0] != null) {
                            ((Node2) slots[0]).dispatch(null, 1, counters[0]);
                        }
                    }
                    return;
                }
            case 152:
                // counters[0], [1] and [2] cache the phase, day and hour last shown. The display
                // in slots[0] is written only for a value that changed.
                if (Actions.isReady((Node2) slots[0])) {
                    int phase = Engine.getPhase(Actions.getActiveUnit(Actions.getGame()));
                    if (phase != counters[0]) {
                        Node2 icon = (Node2) ((Node2) slots[0]).slots[9];
                        Engine.setImage(Actions.getPhaseImage(phase), icon);
                        counters[0] = phase;
                    }
                    Node2 unit = Actions.getActiveUnit(Actions.getGame());
                    // The hour is the unit's counters[2] modulo 12, so 14 gives 2.
                    int hour = unit.counters[2] % 12;
                    int day = unit.counters[1];
                    if (hour != counters[2]) {
                        Actions.setHour(hour, (Node2) slots[0]);
                        counters[2] = hour;
                    }
                    if (day != counters[1]) {
                        Actions.setDay(day, (Node2) slots[0]);
                        counters[1] = day;
                    }
                }
                return;
            case 166:
                {
                    // slots[3] is a closing screen, slots[2] a queued one, slots[1] the opening
                    // screen and slots[0] the current one. Each screen carries a stage number that
                    // is advanced here.
                    Node2 root = Engine.getRoot();
                    Node2 dimmer = (Node2) ((Node2) root.slots[10]).slots[6];
                    if ((Node2) slots[3] != null) {
                        Node2 closing = (Node2) slots[3];
                        Node2 remaining = closing;
                        // A closing screen goes from stage 5 to 6 by finishing. It goes from 6 to
                        // 2 once it is opened and the dimmer is hidden, which also shows the
                        // dimmer. At stage 2, once step 1 is done, it is released and dropped.
                        if (Actions.getStage(closing) == 5) {
                            closing.finish();
                            Actions.setStage(6, closing);
                        }
                        if (Actions.getStage(closing) == 6 && Actions.isOpened(closing) && !Engine.isVisible(dimmer)) {
                            Engine.setVisible(true, dimmer);
                            Actions.setStage(2, closing);
                        } else if (Actions.getStage(closing) == 2 && Actions.isStageDone(1, closing)) {
                            Node2 screen = (Node2) slots[3];
                            Engine.setParent(null, screen);
                            screen.release();
                            Actions.setStage(0, screen);
                            screen.slots[1] = null;
                            slots[3] = null;
                            remaining = null;
                        }
                        // When the closing screen is gone, a queued screen moves into slots[1] to
                        // start opening.
                        if (remaining == null && (Node2) slots[2] != null) {
                            slots[1] = (Node2) slots[2];
                            slots[2] = null;
                        }
                    }
                    if (Engine.canAdvance(this)) {
                        int closingScreen;
                        if ((Node2) slots[3] != null) {
                            closingScreen = 1;
                        } else {
                            closingScreen = 0;
                        }
                        // An opening screen advances only while no screen is closing and
                        // canAdvance allows it.
                        if (closingScreen == 0) {
                            Node2 screen = (Node2) slots[1];
                            // Stage 0 prepares the screen with the menu locked, then restores the
                            // previous lock state.
                            if (Actions.getStage(screen) == 0) {
                                Node2 menu = (Node2) ((Node2) root.slots[10]).slots[4];
                                boolean wasLocked = Actions.setLocked(true, menu);
                                int changed = 0;
                                short currentMode = Engine.getMode();
                                // When Engine's mode differs from the one cached in
                                // slots[5].counters[0], the cache is cleared, the seven widgets
                                // are released, and the slots of slots[5] are filled again.
                                if (((Node2) slots[5]).counters[0] != currentMode) {
                                    changed = 1;
                                    ((Node2) slots[5]).counters[0] = currentMode;
                                }
                                if (changed > 0) {
                                    Actions.clearCache((Node2) slots[5]);
                                    Node2 cache = (Node2) slots[5];
                                    Widget[] widgets = (Widget[]) ((Node2) Engine.getRoot().slots[10]).slots[12];
                                    for (int index = 0; index < 7; index++) {
                                        if (widgets[index] != null) {
                                            widgets[index].release();
                                        }
                                    }
                                    Engine.fillSlots((Node2[]) cache.slots[0], 8, cache);
                                }
                                Node2[] icons = (Node2[]) ((Node2) slots[5]).slots[0];
                                // Icons are created only while the first one is missing, and the
                                // widgets are started along with them.
                                if (icons[0] == null) {
                                    icons[0] = Engine.createNode(-2139619163);
                                    icons[1] = Engine.createNode(7274718);
                                    Widget[] widgets = (Widget[]) ((Node2) Engine.getRoot().slots[10]).slots[12];
                                    for (int index = 0; index < 7; index++) {
                                        if (widgets[index] != null) {
                                            widgets[index].start();
                                        }
                                    }
                                }
                                // Screens with flag 4 clear the cache instead of creating buttons.
                                // Otherwise, the four buttons are created when the first is
                                // missing, with the last two added to root slot 9.
                                if (Engine.hasFlag(4, screen)) {
                                    Actions.clearCache((Node2) slots[5]);
                                } else {
                                    Node2[] buttons = (Node2[]) ((Node2) slots[5]).slots[1];
                                    if (buttons[0] == null) {
                                        buttons[0] = Engine.createNode(65538);
                                        buttons[1] = Engine.createNode(-2139291481);
                                        Node2 first = Engine.createNode(196614);
                                        Actions.addChild(first, (Node2) ((Node2) Engine.getRoot().slots[10]).slots[9]);
                                        buttons[2] = first;
                                        Node2 second = Engine.createNode(131076);
                                        Actions.addSibling(second, (Node2) ((Node2) Engine.getRoot().slots[10]).slots[9]);
                                        buttons[3] = second;
                                    }
                                }
                                Actions.setSelection(0, screen);
                                Node2 tabs = (Node2) ((Node2) Engine.getRoot().slots[10]).slots[7];
                                // Tab 1 is chosen for flag 4, tab 3 for flag 1 and tab 2
                                // otherwise; flag 4 is tested first.
                                if (Engine.hasFlag(4, screen)) {
                                    Actions.setTab(1, tabs);
                                } else if (Engine.hasFlag(1, screen)) {
                                    Actions.setTab(3, tabs);
                                } else {
                                    Actions.setTab(2, tabs);
                                }
                                screen.start();
                                Actions.setStage(1, screen);
                                Actions.setLocked(wasLocked, menu);
                            }
                            // The stage can go from 1 to 2 and from 2 to 3 in one call. Stage 3
                            // work waits for the next call, because it sits in the same if-else
                            // chain.
                            if (Actions.getStage(screen) == 1 && Actions.isReady(screen)) {
                                Actions.setStage(2, screen);
                            }
                            if (Actions.getStage(screen) == 2 && Actions.isStageDone(0, screen)) {
                                Actions.setStage(3, screen);
                            } else if (Actions.getStage(screen) == 3) {
                                // The view is created and attached only once. The screen is then
                                // parented to the root and stopped along with the seven widgets,
                                // the dimmer is hidden, and the open effect is played.
                                if (screen.getView() == null) {
                                    screen.createView();
                                    Node2 view = screen.getView();
                                    Actions.attachView(screen, view);
                                    Actions.setArea(Actions.getLeft(root), Engine.getTop(root), Engine.getCenterX(root), Engine.getCenterY(root), view);
                                    Actions.detach(screen);
                                }
                                Engine.setParent(Engine.getRoot(), screen);
                                screen.stop();
                                Widget[] widgets = (Widget[]) ((Node2) Engine.getRoot().slots[10]).slots[12];
                                for (int index = 0; index < 7; index++) {
                                    if (widgets[index] != null) {
                                        widgets[index].stop();
                                    }
                                }
                                Engine.setVisible(false, dimmer);
                                Actions.setStage(4, screen);
                                Actions.playOpen(screen);
                            } else if (Actions.getStage(screen) == 4 && Actions.isOpenDone(screen)) {
                                root.counters[1] = 0;
                                slots[0] = screen;
                                slots[1] = null;
                                Actions.setStage(5, screen);
                                if ((Node2) slots[2] != null) {
                                    Actions.transfer((Node2) slots[2], screen, this);
                                    slots[2] = null;
                                } else {
                                    switch (screen.state) {
                                        case 27:
                                            Engine.resume(screen);
                                            Actions.resumeScroll(screen);
                                            break;
                                        case 40:
                                        case 46:
                                        case 93:
                                        case 107:
                                        case 115:
                                            Actions.resumeMenu(screen);
                                            Actions.focus((Node2) screen.slots[8]);
                                            break;
                                        case 42:
                                        case 59:
                                        case 66:
                                        case 102:
                                        case 128:
                                            Actions.focus((Node2) screen.slots[1]);
                                            break;
                                        case 55:
                                            Actions.resumeMenu(screen);
                                            break;
                                        case 123:
                                            Actions.focus((Node2) screen.slots[1]);
                                            screen.shortValues[0] = 1;
                                            break;
                                        case 139:
                                        case 182:
                                            Actions.focus((Node2) screen.slots[1]);
                                            break;
                                        case 154:
                                            if (screen.shortValues[0] == 0 && screen.shortValues[3] == 0) {
                                                Engine.resume(screen);
                                            }
                                            Actions.setFocusIndex(screen.counters[7], screen);
                                            break;
                                        case 161:
                                        case 173:
                                            Engine.resume(screen);
                                            Engine.setVisible(true, (Node2) screen.slots[12]);
                                            break;
                                        case 170:
                                            Engine.resume(screen);
                                            if (((Node2) screen.slots[12]).counters[1] <= 0) {
                                                Actions.focus((Node2) screen.slots[13]);
                                            }
                                            screen.shortValues[0] = 1;
                                            break;
                                        default:
                                            Engine.resume(screen);
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    // slots[4] is removed on every frame while this node is not closing.
                    if (!Actions.isClosing(this)) {
                        Actions.remove((Node2) slots[4]);
                    }
                    return;
                }
            case 180:
                // The gauge work runs only while this node is linked to slots[6]; shortValues[8]
                // is cleared every frame regardless.
                if (Actions.isLinked(this, (Node2) slots[6])) {
                    Node2 gauge = (Node2) Actions.getGame().slots[6];
                    int moving;
                    // When the gauge tween in the game's slots[6] stops reporting true,
                    // gauge.active is set, and the gauge is removed, released and closed.
                    if (Actions.tickTween(dt, (Tween) gauge.slots[6])) {
                        moving = 1;
                    } else {
                        gauge.active = 1;
                        moving = 0;
                    }
                    if (moving != 0) {
                        int first = counters[1];
                        int second = counters[0];
                        Tween tween = (Tween) Engine.getSession().slots[6];
                        int distance = tween.end - tween.start;
                        int total;
                        if (distance < 0) {
                            total = -distance;
                        } else {
                            total = distance;
                        }
                        int length = total;
                        int empty;
                        if (total == 0) {
                            empty = 1;
                        } else {
                            empty = 0;
                        }
                        // 16.16 fraction of the tween distance still left to go.
                        int fraction;
                        if (empty == 0) {
                            int left = tween.end - tween.current;
                            if (left < 0) {
                                left = -left;
                            }
                            fraction = (int) (((long) left << 16) / length);
                        } else {
                            fraction = 0;
                        }
                        // The progress blends from counters[0] at the start to counters[1] at the
                        // end. With first 100, second 0, and a session tween from 0 to 200 at
                        // current 50, fraction is 49152 (0.75) and progress is 16384 * 100 >> 16 =
                        // 25. A zero-length tween gives counters[1].
                        Actions.setProgress((int) ((long) (65536 - fraction) * first >> 16) + (int) ((long) second * fraction >> 16), (Node2) slots[6]);
                        Engine.markDirty(this);
                    } else {
                        Actions.remove((Node2) slots[6]);
                        Actions.release(this, (Node2) slots[6]);
                        Actions.close((Node2) slots[5]);
                    }
                }
                shortValues[8] = 0;
                return;
            case 182:
                {
                    // While the task in slots[14] reports true, nothing else runs.
                    if (((Node2) slots[14]).tick(time, dt)) {
                        return;
                    }
                    Node2 pointer = (Node2) slots[13];
                    // The pointer in slots[13] stops moving when the cursor of slots[8]'s slots[4]
                    // reports done.
                    if (Engine.tickCursor(dt, Actions.getCursor((Node2) ((Node2) slots[8]).slots[4]))) {
                        Actions.setMoving(false, pointer);
                    }
                    // A refresh runs when mode is nonzero or the pointer's shortValues[7] is set,
                    // and mode is cleared afterwards.
                    if (this.mode != 0 || pointer.shortValues[7] != 0) {
                        Cursor cursor = Actions.getCursor(pointer);
                        int column = Engine.getColumn(cursor);
                        int row = Actions.getRow(cursor);
                        Node2 tileMap = Actions.getTileMap(Actions.getGame());
                        MapObject found;
                        // Cells outside the map count as no object.
                        if (Engine.inBounds(column, row, tileMap)) {
                            found = Actions.getObjectAt(column, row, tileMap);
                        } else {
                            found = null;
                        }
                        MapObject object = found;
                        // Update the info texts only when the pointed object changes.
                        if (found != (MapObject) slots[9]) {
                            if (found != null) {
                                TextBuilder name = Actions.getName((Node2) slots[12], found.kind);
                                int side;
                                // Side 0 for enemies, 1 for allies and 2 otherwise picks the info
                                // template from slots[10]. The count and strength are appended as
                                // two arguments.
                                if (Actions.isEnemy(found)) {
                                    side = 0;
                                } else if (Actions.isAlly(found)) {
                                    side = 1;
                                } else {
                                    side = 2;
                                }
                                TextBuilder info = new TextBuilder(((TextBuilder[]) slots[10])[side], 3);
                                short count = object.count;
                                int strength = Actions.getStrength(object.kind, object.level);
                                Actions.appendArg(info, (byte) 37, count);
                                Actions.appendArg(info, (byte) 37, strength);
                                Engine.setTexts(name, info, pointer);
                            } else {
                                Engine.setTexts((TextBuilder) null, (TextBuilder) null, pointer);
                            }
                            slots[9] = object;
                        }
                        // Frame 33 marks a blocked cursor and frame 24 a free one.
                        if (Engine.isBlocked(cursor)) {
                            Engine.setFrame(33, this);
                        } else {
                            Engine.setFrame(24, this);
                        }
                        this.mode = 0;
                    }
                    Actions.updateAnimation(this);
                    return;
                }
            case 185:
                {
                    // The current step is read from the int array in sequence.slots[0] at index
                    // sequence.counters[0]. sequence.active latches the one-time start used by
                    // steps 2 and 6.
                    Node2 sequence = (Node2) ((Node2) slots[10]).slots[0];
                    Node2 root = Engine.getRoot();
                    int step = ((int[]) sequence.slots[0])[sequence.counters[0]];
                    int current = step;
                    // Step 2 discards the result of nextStep, so later steps wait for the next
                    // call. Steps 4 through 7 use the result, so several of them can run in one
                    // call.
                    if (step == 2) {
                        Node2 fader = (Node2) ((Node2) root.slots[10]).slots[6];
                        if (sequence.active == 0) {
                            fader.start();
                            sequence.active = 1;
                        }
                        if (Actions.isReady(fader)) {
                            Engine.setVisible(true, fader);
                            Engine.nextStep(sequence);
                        }
                    } else if (step == 4) {
                        Node2[] sections = (Node2[]) ((Node2) root.slots[10]).slots[3];
                        Engine.evaluate(0, sections[0]);
                        Engine.evaluate(0, sections[1]);
                        Node2 first = sections[0];
                        Node2 second = sections[1];
                        // Keep the section with the higher score in the first place.
                        if (second.counters[1] > first.counters[1]) {
                            Actions.copyText((TextBuilder) first.slots[1], (TextBuilder) second.slots[1]);
                            sections[0] = second;
                            sections[1] = null;
                        } else {
                            Actions.copyText((TextBuilder) second.slots[1], (TextBuilder) first.slots[1]);
                            sections[1] = null;
                        }
                        // Parts 3, 4 and 5 of the winner go to root slots 2, 16 and 5.
                        for (int part = 3; part < 6; part++) {
                            Node2 winner = sections[0];
                            Node2 rootNode = Engine.getRoot();
                            switch (part) {
                                case 3:
                                    {
                                        Node2 target = (Node2) ((Node2) rootNode.slots[10]).slots[2];
                                        Node2 data = Actions.getSection(3, winner);
                                        if (Actions.isValid(data)) {
                                            boolean checked;
                                            // Part 3 reads a flag byte, skips seven fields by
                                            // reading them, and then reads two ints as the main
                                            // and sub modes. The read order must therefore match
                                            // the data layout.
                                            if (Actions.readByte(data) == 1) {
                                                checked = true;
                                            } else {
                                                checked = false;
                                            }
                                            Actions.readShort(data);
                                            Actions.readByte(data);
                                            Actions.readByte(data);
                                            Actions.readShort(data);
                                            Actions.readShort(data);
                                            Actions.readByte(data);
                                            int mainMode = Engine.readInt(data);
                                            int subMode = Engine.readInt(data);
                                            Actions.copyInto(data, target);
                                            Actions.setChecked(checked, (Node2) ((Node2) Engine.getRoot().slots[10]).slots[9]);
                                            Engine.setMode((short) mainMode);
                                            Engine.setSubMode((short) subMode);
                                        }
                                        break;
                                    }
                                case 4:
                                    {
                                        Node2 target = (Node2) ((Node2) rootNode.slots[10]).slots[16];
                                        Actions.copyInto(Actions.getSection(4, winner), target);
                                        break;
                                    }
                                case 5:
                                    {
                                        Node2 target = (Node2) ((Node2) rootNode.slots[10]).slots[5];
                                        Actions.copyInto(Actions.getSection(5, winner), target);
                                        break;
                                    }
                                default:
                                    break;
                            }
                        }
                        current = Engine.nextStep(sequence);
                    }
                    if (current == 5) {
                        short savedMode;
                        // A saved mode of 2 is replaced by the default. The result is applied only
                        // if it is neither 2 nor 1 and differs from the current mode.
                        if ((savedMode = ((Node2) ((Node2) root.slots[10]).slots[8]).mode) == 2) {
                            savedMode = Engine.getDefaultMode();
                        }
                        if (savedMode != 2 && savedMode != 1 && savedMode != Engine.getMode()) {
                            Engine.setMode(savedMode);
                        }
                        current = Engine.nextStep(sequence);
                    }
                    if (current == 6) {
                        Node2 banner = (Node2) ((Node2) root.slots[10]).slots[13];
                        // The banner is started once; when it is ready, it is stopped before the
                        // sequence moves on.
                        if (sequence.active == 0) {
                            banner.start();
                            sequence.active = 1;
                        }
                        if (Actions.isReady(banner)) {
                            banner.stop();
                            current = Engine.nextStep(sequence);
                        }
                    }
                    if (current == 7) {
                        // Step 7 sends -55 to the root listener.
                        Actions.send(-55, (Listener) ((Node2) root.slots[10]).slots[11]);
                        current = Engine.nextStep(sequence);
                    }
                    if (current == 8) {
                        // Step 8 removes this node and clears the sequence holder in slots[10].
                        Actions.remove(this);
                        ((Node2) slots[10]).slots[0] = null;
                    }
                    return;
                }
            default:
                return;
        }
    }
}
