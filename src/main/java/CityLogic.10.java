import javax.microedition.lcdui.Image;

public final class CityLogic {

    public static boolean enabled = true;
    public static Actor currentCity;
    public static int counter;
    public static Actor cursor;
    public static Object lock;
    public static boolean flagged;
    public static short fallbackId;
    public static Sprite config;
    public static Image backImage;
    public static byte[] byteBuffer;
    public static int[] tileIds;
    public static int[] tileFlags;
    public static short[] shortBuffer;
    public static MainCanvas renderer;
    public static simcitymetropolis mainGame;
    public static simcitymetropolis game;

    /**
     * Maps the type byte (0..27) to a marker held in slot 3.
     */
    public static void setupMarker(byte type, Actor actor) {
        // Slot 3 is cleared first so that a type outside 0..27 leaves it null. The casts after the
        // switch then throw instead of configuring a stale marker.
        actor.slots[3] = null;
        Marker marker;
        switch (type) {
            case 0:
                marker = new Marker(14);
                actor.slots[3] = marker;
                break;
            case 1:
                marker = new Marker(24);
                actor.slots[3] = marker;
                break;
            case 2:
                marker = new Marker(7);
                actor.slots[3] = marker;
                break;
            case 3:
                marker = new Marker(15);
                actor.slots[3] = marker;
                break;
            case 4:
                marker = new Marker(29);
                actor.slots[3] = marker;
                break;
            case 5:
                marker = new Marker(16);
                actor.slots[3] = marker;
                break;
            case 6:
                marker = new Marker(0);
                actor.slots[3] = marker;
                break;
            case 7:
                marker = new Marker(23);
                actor.slots[3] = marker;
                break;
            case 8:
                marker = new Marker(4);
                actor.slots[3] = marker;
                break;
            case 9:
                marker = new Marker(12);
                actor.slots[3] = marker;
                break;
            case 10:
                marker = new Marker(28);
                actor.slots[3] = marker;
                break;
            case 11:
                marker = new Marker(25);
                actor.slots[3] = marker;
                break;
            case 12:
                marker = new Marker(6);
                actor.slots[3] = marker;
                break;
            case 13:
                marker = new Marker(2);
                actor.slots[3] = marker;
                break;
            case 14:
                marker = new Marker(13);
                actor.slots[3] = marker;
                break;
            case 15:
                marker = new Marker(19);
                actor.slots[3] = marker;
                break;
            case 16:
                marker = new Marker(22);
                actor.slots[3] = marker;
                break;
            case 17:
                marker = new Marker(5);
                actor.slots[3] = marker;
                break;
            case 18:
                marker = new Marker(1);
                actor.slots[3] = marker;
                break;
            case 19:
                marker = new Marker(20);
                actor.slots[3] = marker;
                break;
            case 20:
                marker = new Marker(17);
                actor.slots[3] = marker;
                break;
            case 21:
                marker = new Marker(3);
                actor.slots[3] = marker;
                break;
            case 22:
                marker = new Marker(8);
                actor.slots[3] = marker;
                break;
            case 23:
                marker = new Marker(10);
                actor.slots[3] = marker;
                break;
            case 24:
                marker = new Marker(11);
                actor.slots[3] = marker;
                break;
            case 25:
                marker = new Marker(18);
                actor.slots[3] = marker;
                break;
            case 26:
                marker = new Marker(9);
                actor.slots[3] = marker;
                break;
            case 27:
                marker = new Marker(26);
                actor.slots[3] = marker;
                break;
        }
        ((Marker) actor.slots[3]).owner = actor;
        ((Marker) actor.slots[3]).source = (Group) actor.slots[1];
        ((Marker) actor.slots[3]).sink = (Group) actor.slots[2];

        // The follow-up setup is keyed on the marker's level, not on the type byte.
        Marker marker1 = (Marker) actor.slots[3];
        switch (marker1.level) {
            case 1:
                GameLogic.markFlag((byte) GameLogic.getStat(4, GameLogic.getCurrentTarget()), GameLogic.getCurrentState());
                break;
            case 6:
            case 12:
                Actor state6 = GameLogic.getCurrentState();
                GameLogic.addAt((byte) 10, getLinkedC(getCurrentPlayer()).counters[0], state6);
                GameLogic.addAt((byte) 11, getScrollOffset(GameLogic.getCurrentTarget()), state6);
                break;
            case 7:
            case 29:
                GameLogic.activate(GameLogic.getSelection());
                break;
            case 11:
            case 23:
                Actor state11 = GameLogic.getCurrentState();
                Actor carrier11 = (Actor) state11.slots[1];
                Node route11 = getOwnerLink(carrier11);
                resetRoute(route11);
                break;
            case 13:
                Actor state13 = GameLogic.getCurrentState();
                Actor current13 = GameLogic.getCurrentTarget();
                byte phase13 = (byte) current13.flagOne;

                // The city's slot-5 actor advances only while the current node is in phase 2.
                if (phase13 == 2) {
                    GameLogic.advancePhase((Actor) getCurrentPlayer().slots[5]);
                }

                GameLogic.addAt((byte) 10, getLinkedC(getCurrentPlayer()).counters[0], state13);
                // Unlike levels 6 and 12, offset 11 is set to 0 here rather than to the scroll
                // offset.
                GameLogic.addAt((byte) 11, 0, state13);
                break;
            case 14:
            case 27:
                marker1.index = 0;
                break;
            case 16:
                Actor state16 = GameLogic.getCurrentState();
                Actor carrier16 = (Actor) state16.slots[1];
                Node route16 = getOwnerLink(carrier16);
                Actor base16 = route16.owner;
                // The route is reset to the base actor's position in counters 1 and 2, with no
                // target and zero steps.
                route16.x = base16.counters[1];
                route16.y = base16.counters[2];
                route16.cell = null;
                route16.steps = 0;
                break;
            case 24:
                marker1.index = 0;
                GameLogic.activate(GameLogic.getSelection());
                GameLogic.activateGroup(marker1.source.index);
                break;
            case 26:
                if (GameLogic.getCurrentUnit().mode == 2) {
                    applyMarker(marker1);
                }
                break;
        }

        // The actor is updated only while its state is 0.
        if (actor.state == 0) {
            updateActor(true, actor);
        }

    }

    /**
     * Only types 103 and 6 react to actions. Type 103 handles just actions 3 and 11 and returns
     * before the type-6 code.
     */
    public static void handleAction(byte action, Actor actor) {
        short type = actor.type;

        if (type == 103) {
            switch (action) {

                case 3:
                case 11:
                    // The controller in slot 11 is stopped and paused before the slot is cleared,
                    // and event 32 is posted only when one was present.
                    if ((Controller) actor.slots[11] != null) {
                        GameLogic.removeItem((Controller) actor.slots[11], (Actor) actor.slots[14]);
                        ((Controller) actor.slots[11]).pause();
                        actor.slots[11] = null;
                        sendEvent(32, actor);
                    }
                    break;

            }
            return;
        }

        if (type == 6) {
            Actor owner = (Actor) actor.slots[9];
            Node node = getSelectedNode();

            switch (action) {

                case 1:
                    haltActor(actor);
                    break;

                case 2:
                    haltActor(actor);
                    if (GameLogic.isOpen(owner)) {
                        actor.slots[12] = new Controller(actor, (byte) 9, false, 3);
                    } else {
                        issueOrder((byte) 0, null, actor);
                    }
                    break;

                case 0:
                    // Action 0 starts a fresh controller in slot 11. Action 11 reuses it after
                    // clearing cargo.
                    actor.slots[11] = new Controller(actor, hasCargo(node), 9);
                    GameLogic.addController((Controller) actor.slots[11], actor);
                    break;

                case 12:
                    if (isStopped(getLinkedC(getCurrentPlayer()))) {
                        if (1 == ((Controller) actor.slots[13]).tier) {
                            byte t = pickUnit(GameLogic.getSelectedUnit());
                            GameLogic.moveTo(t, GameLogic.getColumn(node), getRow(node), owner);
                            GameLogic.assignUnit(t, (Actor) actor.slots[10]);
                        }

                        GameLogic.refresh(owner);
                        GameLogic.parkActor(owner);
                    } else if (hasCargo(node)) {
                        byte t = pickUnit(GameLogic.getSelectedUnit());
                        Cell2 target = node.cell;
                        short x = target.x;
                        short y = target.y;
                        setMoving(true, owner);
                        GameLogic.moveTo(t, x, y, owner);
                        GameLogic.refresh(owner);
                        target = findHit(x, y, getLayer(getCurrentPlayer()));
                        Node n1 = getOwnerLink((Actor) owner.slots[4]);
                        n1.cell = target;
                        n1.x = target.x;
                        n1.y = target.y;
                    } else {
                        Node n2 = getOwnerLink((Actor) owner.slots[4]);
                        n2.cell = null;
                        n2.steps = 1;

                        int rowOffset = 0;
                        int size = GameLogic.getSize(n2);
                        Actor area = n2.owner;

                        // Scan the node's footprint for the first free spot
                        do {
                            int columnOffset = 0;

                            boolean found;

                            do {
                                found = areAllTilesBuildable(n2.x + columnOffset, n2.y + rowOffset, size, area);
                            } while (!found && ++columnOffset < size);

                            if (found || ++rowOffset >= size) {
                                n2.x += columnOffset;
                                n2.y += rowOffset;
                                break;
                            }
                        } while (true);
                        GameLogic.updateCursor(false, false, false, actor);
                    }
                    break;
                case 9:
                    sendCommand((byte) (hasCargo(getSelectedNode()) ? 2 : 1), actor);
                    break;

                case 11:
                    if (isStopped(getLinkedC(getCurrentPlayer()))) {
                        GameLogic.refresh((Actor) actor.slots[9]);
                        GameLogic.closeMenu(actor);
                        GameLogic.resumeActor((Actor) actor.slots[9]);
                    } else {
                        GameLogic.closeMenu(actor);
                        // This re-enters with action 0 to start a new slot-11 controller.
                        handleAction((byte) 0, actor);
                    }
                    break;

                case 5:
                    haltActor(actor);
                    issueOrder((byte) 3, node.cell, actor);
                    break;

                case 15:
                    actor.counters[6] = 44000;
                    break;

                case 13:
                case 16:
                case 14:
                    haltActor(actor);
                    // Only 13, 14 and 16 reach this line, mapping to 2, 0 and 1. The trailing 3 is
                    // never chosen here.
                    int u = action == 13 ? 2 : action == 14 ? 0 : action == 16 ? 1 : 3;
                    actor.slots[15] = new Controller(actor, u, 6);
                    GameLogic.addController((Controller) actor.slots[15], actor);
                    break;

                case 4:
                    Marker mrk = getInfoRef(getLinkedC(getCurrentPlayer()));
                    // Only levels 7, 11 and 23 apply the marker. Any other level is ignored.
                    switch (mrk.level) {
                        case 7:
                            applyMarker(mrk);
                            break;
                        case 11:
                            applyMarker(mrk);
                            break;
                        case 23:
                            applyMarker(mrk);
                            break;
                    }
                    break;

                case 6:
                    // This expects slot 14 to hold a controller. It is stopped and paused before
                    // the slot is cleared.
                    GameLogic.removeItem((Controller) actor.slots[14], actor);
                    ((Controller) actor.slots[14]).pause();
                    actor.slots[14] = null;
                    break;

                // This falls through, so action 7 refreshes the view and then finishes the order
                // like action 10.
                case 7:
                    GameLogic.refreshView();
                case 10:
                    GameLogic.finishOrder(actor);
                    break;

                case 8:
                    sendCommand((byte) (6 + GameLogic.getSelectedUnit().counters[0]), actor);
                    break;

            }

            // Every type-6 action, including an unlisted one, ends with a sync.
            refreshView(actor);
        }
    }

    /**
     * Commands go through three stages: -47 first, then the context commands below with a handler
     * lookup as their default, then the menu commands. The method returns false only when no stage
     * takes the command.
     */
    public static boolean runCommand(int command, Context context) {
        boolean result = true;

        Actor state = context.secondary;

        if (command == -47) {
            Actor panorama = GameLogic.getNextChild(state);

            if (panorama != null) {
                GameLogic.activate(panorama);
            }

            boolean restore = false;
            // This reads context.secondary again, so it is the same actor as `state`.
            Actor marker = context.secondary;
            Actor panoramaMarker = GameLogic.getNextChild(marker);
            // The panel is refocused only after a kind-24 panel has been linked to the -13
            // handler.
            if (panoramaMarker != null && getKind(panoramaMarker) == 24) {
                Actor branch = GameLogic.createEntity(-13, context);
                appendChild(branch, marker);
                restore = true;
            }

            if (restore) {
                focusActor(GameLogic.getNextChild(state), context.primary);
            }
        } else {
            result = false;
        }

        if (!result) {
            result = true;

            Actor current = context.secondary;

            switch (command) {

                case -55:
                    // A zero ends this list, so the handler lookup never sees 0.
                    int[] categoryIds = new int[]{-10, -9, -2, -8, -5, 0};
                    int j = 0;
                    do {
                        if (categoryIds[j] == 0) {
                            break;
                        }

                        Actor category = GameLogic.createEntity(categoryIds[j], context);

                        if (category != null) {
                            Actor menu0 = (Actor) GameLogic.getRootNode().slots[10];
                            Actor info = (Actor) menu0.slots[8];
                            // A kind-6 category is linked only when info.state is 2 and pollState
                            // also returns 2. pollState is called only when info.state is already
                            // 2.
                            if (getKind(category) == 6) {
                                short state0;
                                if ((state0 = info.state) == 2) {
                                    state0 = GameLogic.pollState();
                                }
                                if (state0 != 2 || info.state != 2) {
                                    ++j;
                                    continue;
                                }
                            }
                            appendChild(category, context.secondary);
                        }

                        ++j;
                    } while (true);

                    focusActor(GameLogic.getNextChild(context.secondary), context.primary);
                    break;
                case -56:
                    GameLogic.runContext(context);
                    break;
                case -34:
                    GameLogic.setCursor(0, current);
                    break;
                case -54:
                    GameLogic.setCursor(0, current);
                    GameLogic.runHandler(GameLogic.createEntity(-11, context), context);
                    break;
                case -53:
                    GameLogic.setCursor(0, current);
                    GameLogic.runHandler(GameLogic.createEntity(-10, context), context);
                    break;
                case -52:
                    Actor info2 = GameLogic.getNextChild(context.secondary);
                    if (info2 != null) {
                        focusActor(info2, context.primary);
                    }
                    break;
                case -45:
                    GameLogic.runContext(context);
                    break;
                default:
                    // The handler lookup comes before the menu stage, so a handler found for a
                    // menu code such as 18 or -62 takes the command and the menu branch never
                    // runs.
                    Actor handler = GameLogic.createEntity(command, context);
                    if (handler != null) {
                        GameLogic.runHandler(handler, context);
                    } else {
                        result = false;
                    }
                    break;

            }
        }

        if (!result) {
            Actor city = GameLogic.getRootNode();
            Actor menu = (Actor) city.slots[10];

            Actor panel = (Actor) menu.slots[5];

            Actor[] build = (Actor[]) menu.slots[3];

            Actor tabs = (Actor) menu.slots[2];
            result = true;

            switch (command) {

                case -62:
                    if (isReady(fetchFirst(5, build))) {
                        runCommand(-50, context);
                    } else {
                        runCommand(-48, context);
                    }
                    break;

                case -49:
                    GameLogic.refreshView();
                    GameLogic.takeFirstChild(5, build);
                    GameLogic.refreshView();
                    runCommand(-53, context);
                    break;

                case -51:
                    openMenu(city);
                    runCommand(-45, context);
                    break;

                case -36:
                    setOverlay(false);
                    break;

                case -35:
                    setOverlay(true);
                    break;

                case 18:
                    setState((byte) 0, tabs);
                    break;
                case 19:
                    setState((byte) 1, tabs);
                    break;
                case 20:
                    setState((byte) 2, tabs);
                    break;

                // This clears build slots 3, 4 and 5.
                case -46:
                    Actor[] build1 = (Actor[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[3];

                    int i3 = 3;
                    do {
                        if (i3 >= 6) {
                            break;
                        }

                        GameLogic.takeFirstChild(i3, build1);

                        ++i3;
                    } while (true);

                    Actor rootEntity = (Actor) context.primary.slots[0];

                    if (rootEntity != null) {
                        GameLogic.setPhase(1, rootEntity);
                    }
                    break;

                case -44:
                    GameLogic.takeFirstChild(5, build);
                    applyBuild(city);
                    break;

                // This falls through into -50. -48 first closes tabs in state 1, then runs the
                // shared code with flag false, which also schedules the panel target.
                case -48:
                    Actor tabs1 = (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[2];
                    if ((byte) tabs1.state == 1) {
                        closePanel(tabs1);
                    }
                case -50:
                    boolean flag = command == -50;

                    ((Actor) panel.slots[5]).flagOne = 1;
                    panel.flagOne = (short) (flag ? 1 : 0);

                    if (!flag) {
                        Actor target = (Actor) panel.slots[5];
                        int delay = panel.counters[0];
                        boolean open = GameLogic.isOpen((Actor) panel.slots[5]);
                        scheduleActor(delay, open ? 6 : 2, target);
                    }

                    panel.state = 0;
                    panel.refresh();
                    GameLogic.refreshView();
                    break;

                default:
                    result = false;
                    break;
            }
        }

        return result;
    }

    /**
     * For type 102 this paints a node footprint, for type 111 the path cells, and for everything
     * else the visible map tiles.
     */
    private static void paintLayers(Sprite sprite, int screenX, int screenY, Actor entity) {
        switch (entity.type) {
            case 102:
                Node node = (Node) entity.slots[1];
                // Frame selection works from a base. When steps is 1, a full node uses fill 20 and
                // base 4, otherwise fill 21 and base 12, and a non-zero flagOne adds 4 to the base
                // (8 or 16). Fill 23 means no fill pass is drawn.
                byte frameBase = 0;
                int fillFrame = 23;
                if (1 == node.steps) {
                    if (GameLogic.isFull(node)) {
                        fillFrame = 20;
                        frameBase = 4;
                    } else {
                        fillFrame = 21;
                        frameBase = 12;
                    }

                    if (entity.flagOne != 0) {
                        frameBase += 4;
                    }
                }

                int nodeColumn = GameLogic.getColumn(node);
                int nodeRow = getRow(node);
                // Isometric projection: one column moves 8 px right and 2 px down, one row moves 4
                // px left and 8 px down. Example: column 10, row 5, screen origin 0,0 gives x = 80
                // - 20 - 56 = 4 and y = 20 + 40 - 141 = -81.
                int pixelX = (nodeColumn * 8) - (nodeRow * 4) - screenX - 56;
                int pixelY = (nodeColumn * 2) + (nodeRow * 8) - screenY - 141;

                Sprite sprite0 = (Sprite) entity.slots[0];
                // Both offset tables are indexed as k * 8 + l, a row stride of 8, so the footprint
                // size must not exceed 8.
                short[] offsetsX = (short[]) entity.slots[2];
                short[] offsetsY = (short[]) entity.slots[3];

                int last = GameLogic.getSize(node) - 1;
                if (fillFrame != 23) {
                    for (int k = last; k >= 0; --k) {
                        for (int l = last; l >= 0; --l) {
                            sprite0.drawTo(fillFrame, sprite, (short) (pixelX + offsetsX[k * 8 + l]), (short) (pixelY + offsetsY[k * 8 + l]));
                        }
                    }
                }

                // This draws the four edges of the footprint from back to front. frameBase+0 runs
                // along column `last`, +3 along row 0, +1 along row `last` and +2 along column 0.
                for (int k = last; k >= 0; --k) {
                    sprite0.drawTo(frameBase + 0, sprite, (short) (pixelX + offsetsX[k * 8 + last]), (short) (pixelY + offsetsY[k * 8 + last]));
                    sprite0.drawTo(frameBase + 3, sprite, (short) (pixelX + offsetsX[0 + k]), (short) (pixelY + offsetsY[0 + k]));
                    sprite0.drawTo(frameBase + 1, sprite, (short) (pixelX + offsetsX[last * 8 + k]), (short) (pixelY + offsetsY[last * 8 + k]));
                    sprite0.drawTo(frameBase + 2, sprite, (short) (pixelX + offsetsX[k * 8 + 0]), (short) (pixelY + offsetsY[k * 8 + 0]));
                }

                sprite.reset();
                break;
            case 111:
                Actor parent = (Actor) entity.slots[2];
                Actor cells = (Actor) parent.slots[8];

                // Tile is null while the selected unit's state is non-zero, so in that case no
                // segment is skipped.
                Cell2 tile = GameLogic.getSelectedUnit().state != 0 ? null : getSelectedNode().cell;
                Cell2 adjacent = (Cell2) tile;

                for (ListNode path = (ListNode) cells.slots[0]; path != null; path = path.next) {
                    Cell2 segment = path.value;

                    // A segment is skipped only when it is the active node's cell and is also
                    // selectable.
                    if (segment != adjacent || !GameLogic.isSelectable(segment)) {
                        drawTile(sprite, segment, screenX, screenY, entity);
                    }
                }
                break;
            default:
                Actor bounds = (Actor) entity.slots[3];

                int left = GameLogic.getLeft(bounds) - 1;
                int top = GameLogic.getTop(bounds) - 1;

                int right = GameLogic.getLeft(bounds) + getWidth(bounds) + 1;
                int bottom = GameLogic.getTop(bounds) + getHeight(bounds) + 1;

                // The corners are widened by one pixel and the tile range by one tile on each
                // side. Columns come from the top-left and bottom-right corners, rows from the
                // top-right and bottom-left, because those are the extremes of the isometric grid.
                int minColumn = GameLogic.tileColumnAt(screenX + left, screenY + top) - 1;
                int minRow = findTileIndex(screenX + right, screenY + top) - 1;
                int maxColumn = GameLogic.tileColumnAt(screenX + right, screenY + bottom) + 1;
                int maxRow = findTileIndex(screenX + left, screenY + bottom) + 1;

                if (minColumn < 0) {
                    minColumn = 0;
                }
                if (minRow < 0) {
                    minRow = 0;
                }
                // Clamping keeps the range inside the map. The loops stop before the maximum, so
                // at most columns 0..139 and rows 0..101 are visited.
                if (maxColumn >= 141) {
                    maxColumn = 140;
                }
                if (maxRow >= 103) {
                    maxRow = 102;
                }

                for (int row = minRow; row < maxRow; ++row) {
                    for (int col = minColumn; col < maxColumn; ++col) {
                        if (isVisibleTile(col, row, (Actor) entity.slots[0])) {
                            if (GameLogic.isTileMarked(col, row, (Actor) entity.slots[0])) {
                                GameLogic.drawTile(sprite, col, row, screenX, screenY, entity);
                            }
                        }
                    }
                }

                // The second pass draws only non-ground tiles, so they always land on top of the
                // ground tiles from the first pass.
                for (int row = minRow; row < maxRow; ++row) {
                    for (int col = minColumn; col < maxColumn; ++col) {
                        if (isVisibleTile(col, row, (Actor) entity.slots[0])) {
                            if (!GameLogic.isTileMarked(col, row, (Actor) entity.slots[0])) {
                                GameLogic.drawTile(sprite, col, row, screenX, screenY, entity);
                            }
                        }
                    }
                }

                sprite.reset();
                break;
        }
    }

    /**
     * Appends each catalog entry that passes the filters to the byte buffer in slot 0, with
     * counters[1] as its length and counters[0] as its growth step.
     */
    private static void placeEntries(Actor entity, byte type, boolean flag0, boolean flag1, boolean flag2, byte value0, int screenX, int screenY, Actor entityRef) {
        Actor city = GameLogic.getCurrentState();
        Actor catalog = GameLogic.getParentNode(getCurrentPlayer());
        int count = GameLogic.countOf(GameLogic.getEntries(catalog));

        for (int index = 0; index < count; ++index) {
            byte entryId = (byte) ((Segment) catalog.slots[0]).values[index];
            Actor pair = getLayer(city);

            // An entry with attribute 4 equal to 1 is offered only if slot 20 is active or the
            // layer marks that entry id as true. flag0 keeps special and ordinary entries apart.
            if ((getStoredValue(entryId, 4, GameLogic.getParentNode(getCurrentPlayer())) != 1
                    || ((Slot[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[10])[20].active
                    || ((boolean[]) pair.slots[0])[entryId])
                    && (flag0 || flag1 || flag2 || matchesValue(entryId, type, (Actor) city.slots[0]))
                    && flag0 == GameLogic.isSpecial(entryId, (Actor) city.slots[0])) {

                if (flag0) {
                    Actor caller0 = GameLogic.getCurrentTarget();
                    // In special mode only the entries named by flags 24 and 25 of the current
                    // node pass.
                    if (GameLogic.getStat(24, caller0) != entryId && GameLogic.getStat(25, caller0) != entryId) {
                        continue;
                    }
                }

                // An entry passes when the balance plus 3 is greater than its cost. flag1 limits
                // the list to flag 4's entry. flag2 requires an entry other than value0, in the
                // same group and within range.
                if (GameLogic.getRank(GameLogic.getCurrentTarget()) + 3 > GameLogic.getValue1(entryId, (Actor) city.slots[0])
                        && (!flag1 || entryId == (byte) GameLogic.getStat(4, GameLogic.getCurrentTarget()))
                        && (!flag2 || value0 != entryId
                            && GameLogic.groupOf(value0, (Actor) city.slots[0]) == GameLogic.groupOf(entryId, (Actor) city.slots[0])
                            && isWithinRange(entryId, screenX, screenY, city))) {

                    int entryIndex = entity.counters[1];
                    // entryIndex is read from counters[1] itself, so this passes whenever the
                    // count is non-negative. Each accepted entry is then appended at the end, and
                    // the shift loop below does not move anything.
                    if (!(entryIndex < 0 || entryIndex > entity.counters[1])) {
                        int needed = entity.counters[1] + 1;
                        int newSize = needed;
                        int capacity = GameLogic.capacityOf(entity);

                        // Grow the buffer by at least the configured step
                        if (capacity < needed) {
                            int missing = needed - capacity;
                            if (missing < entity.counters[0]) {
                                newSize = capacity + entity.counters[0];
                            }

                            byte[] grown = new byte[newSize];
                            int k = 0;

                            while (true) {
                                if (k >= entity.counters[1]) {
                                    entity.slots[0] = grown;
                                    break;
                                }

                                grown[k] = ((byte[]) entity.slots[0])[k];
                                ++k;
                            }
                        }

                        for (int k2 = entity.counters[1]; k2 > entryIndex; --k2) {
                            ((byte[]) entity.slots[0])[k2] = ((byte[]) entity.slots[0])[k2 - 1];
                        }

                        entity.counters[1] = entity.counters[1] + 1;

                        ((byte[]) entity.slots[0])[entryIndex] = entryId;
                    }
                }
            }
        }
    }

    /**
     * Shows the screen that belongs to the marker's level. Level 14 does nothing, and unlisted
     * levels release the source group and show screen 0.
     */
    public static void applyMarker(Marker marker) {
        switch (marker.level) {
            case 0: {
                GameLogic.showScreen((byte) 14, marker);
                break;
            }
            case 1: {
                GameLogic.showScreen((byte) 17, marker);
                break;
            }
            case 2: {
                GameLogic.showScreen((byte) 20, marker);
                break;
            }
            case 3: {
                GameLogic.showScreen((byte) 10, marker);
                break;
            }
            case 4: {
                Actor cur4 = GameLogic.getCurrentTarget();
                byte v1 = (byte) cur4.flagOne;
                boolean v2 = v1 == 6;
                if (!v2) {
                    GameLogic.showScreen((byte) 12, marker);
                    break;
                }

                GameLogic.showScreen((byte) 0, marker);
                break;
            }
            case 5: {
                GameLogic.beginTurn(getCurrentPlayer());
                Actor district = getDistricts(getCurrentPlayer());
                // Build slot 5 is hidden only while the district is open. The command is 13 when
                // the district's info entry is unlocked, otherwise 10.
                if (GameLogic.isOpen(district)) {
                    Actor[] slots = (Actor[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[3];
                    Actor slot = fetchFirst(5, slots);
                    GameLogic.setFlag(false, slot);
                }

                Actor info = (Actor) district.slots[2];
                boolean unlocked = isUnlocked(info.counters[1], district);
                byte command = unlocked ? (byte) 13 : 10;

                Context context = (Context) ((Actor) GameLogic.getRootNode().slots[10]).slots[11];
                runCommand(command, context);
                break;
            }
            case 6:
            case 13:
            case 22: {
                Actor state = GameLogic.getCurrentState();
                GameLogic.resetStats(state);
                GameLogic.showScreen((byte) 0, marker);
                break;
            }
            case 7: {
                GameLogic.showScreen((byte) 1, marker);
                break;
            }
            case 8: {
                GameLogic.showScreen((byte) 7, marker);
                break;
            }
            case 9: {
                GameLogic.showScreen((byte) 25, marker);
                break;
            }
            case 10: {
                Actor district = getDistricts(getCurrentPlayer());
                Actor info = (Actor) district.slots[2];
                // flagOne is set before screen 16 is shown.
                info.flagOne = 5;

                GameLogic.showScreen((byte) 16, marker);
                break;
            }
            case 11:
            case 12: {
                GameLogic.showScreen((byte) 0, marker);
                break;
            }
            case 14: {
                break;
            }
            case 15: {
                boolean pending = GameLogic.isBusy(GameLogic.getSelection());
                // Only the non-pending path activates the source group, and it then shows screen 4
                // instead of 2.
                byte screen = (byte) (pending ? 2 : 4);
                groupKind(marker.source.index);
                if (screen == 4) {
                    GameLogic.activateGroup(marker.source.index);
                }

                GameLogic.showScreen(screen, marker);
                break;
            }
            case 16: {
                GameLogic.showScreen((byte) 6, marker);
                break;
            }
            case 17: {
                Context context = (Context) ((Actor) GameLogic.getRootNode().slots[10]).slots[11];
                runCommand(10, context);
                break;
            }
            case 18: {
                groupKind(marker.sink.index);
                GameLogic.activateGroup(marker.sink.index);
                GameLogic.showScreen((byte) 27, marker);
                break;
            }
            case 19: {
                Actor current = GameLogic.getCurrentTarget();
                boolean idle = GameLogic.isIdle(current);

                byte screen = (byte) (!idle ? 19 : 17);

                GameLogic.showScreen(screen, marker);
                break;
            }
            case 20: {
                GameLogic.showScreen((byte) 18, marker);
                break;
            }
            case 23: {
                GameLogic.showScreen((byte) 5, marker);
                break;
            }
            case 24: {
                GameLogic.showScreen((byte) 4, marker);
                break;
            }
            case 25: {
                GameLogic.showScreen((byte) 22, marker);
                break;
            }
            case 26: {
                GameLogic.releaseUnit(marker.sink);
                GameLogic.showScreen((byte) 0, marker);
                break;
            }
            case 28: {
                Actor state = GameLogic.getCurrentState();
                GameLogic.resetStats(state);
                GameLogic.showScreen((byte) 24, marker);
                break;
            }
            default: {
                GameLogic.releaseUnit(marker.source);
                GameLogic.showScreen((byte) 0, marker);
                break;
            }
        }
    }

}
