import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

public final class GameLogic {
  /**
   * Computes the cost of the given actor after all modifiers.
   *
   * @param actor the actor to be evaluated
   * @return the final cost after all modifiers
   */
  public static int getCost(Actor actor) {
    int nodeCost = CityLogic.getStoredValue(CityLogic.getBaseKind((Actor)actor.slots[6]), 2, (Actor)actor.slots[0]);
    Actor root = (Actor)CityLogic.getRoot(CityLogic.getCurrentPlayer()).slots[3];
    Segment budgetSet = ((Segment[])root.slots[1])[0];
    byte tile = findRank((byte)0, root);
    nodeCost *= budgetSet.values[tile];
    nodeCost /= 100;
    // 30 percent off when connected
    if (CityLogic.isRoadConnected(actor)) {
      nodeCost -= (nodeCost * 30) / 100;
    }
    return nodeCost;
  }

  /**
   * Sets a new controller on the given actor for the chosen job.
   *
   * @param jobType id of the job chosen
   * @param tilecopy the actor that owns the job
   * @return true if a new job was set
   */
  public static boolean tryStartJob(byte jobType, Actor tilecopy) {
    boolean result = false;

    Actor level = CityLogic.getActiveView();

    if (mapEventToKey((Marker)CityLogic.getLinkedC(CityLogic.getCurrentPlayer()).slots[3]) != 0) {
      return false;
    }
    if (!CityLogic.isTopmost(level)) {
      return false;
    }
    if (((byte)level.flagOne == jobType) ||
        !((boolean[])level.slots[0])[jobType]) {

      boolean regularJob = false;
      if (6 != jobType && 7 != jobType && 8 != jobType) {
        regularJob = true;
        deactivateIfActive((Actor)tilecopy.slots[8]);
      } else {
        Actor child = (Actor)tilecopy.slots[8];
        if (child.type != 15) {
          activateIfIdle(child);
        } else {
          CityLogic.resetNode(child);
        }
      }

      Actor ownerTile = (Actor)((Actor)getRootNode().slots[10]).slots[2];

      ownerTile.flagOne = (byte)(jobType);
      ((boolean[])ownerTile.slots[0])[jobType] = true;
      Controller controller = new Controller(tilecopy, (byte)(0 + jobType), regularJob, 3);

      tilecopy.slots[12] = controller;
      tilecopy.release();
      CityLogic.invalidate(tilecopy);

      result = true;
    }

    return result;
  }

  /**
   * Updates the tiles on the border of the given range around the specified
   * position, recursing into every tile that changed.
   *
   * @param x the x position
   * @param y the y position
   * @param r the range to update at
   * @param root the root node of the level
   */
  public static void refreshArea(int x, int y, int r, Actor root) {
    int i;
    Actor tiles;
    boolean terrainChanged;
    boolean wasEmpty;

    tiles = (Actor)root.slots[4];
    for (i = 0; i < r; ++i) {
      terrainChanged = CityLogic.hasSpace((int)(x - i), (int)(y + 1), tiles);
      wasEmpty = CityLogic.isMarked((int)(x - i), (int)(y + 1), root);
      if (terrainChanged && !wasEmpty) {
        CityLogic.createEntry((byte)(36), (int)(x - i), (int)(y + 1), true, root);
        refreshArea((int)(x - i), (int)(y + 1), 1, root);
      } else if (!terrainChanged && wasEmpty) {
        CityLogic.fillRegion((int)(x - i), (int)(y + 1), 1, true, tiles);
        refreshArea((int)(x - i), (int)(y + 1), 1, root);
      }
      terrainChanged = CityLogic.hasSpace((int)(x - i), (int)(y - r), tiles);
      wasEmpty = CityLogic.isMarked((int)(x - i), (int)(y - r), root);
      if (terrainChanged && !wasEmpty) {
        CityLogic.createEntry((byte)(36), (int)(x - i), (int)(y - r), true, root);
        refreshArea((int)(x - i), (int)(y - r), 1, root);
      } else if (!terrainChanged && wasEmpty) {
        CityLogic.fillRegion((int)(x - i), (int)(y - r), 1, true, tiles);
        refreshArea((int)(x - i), (int)(y - r), 1, root);
      }
    }
    for (i = 0; i < r; ++i) {
      terrainChanged = CityLogic.hasSpace((int)(x + 1), (int)(y - i), tiles);
      wasEmpty = CityLogic.isMarked((int)(x + 1), (int)(y - i), root);
      if (terrainChanged && !wasEmpty) {
        CityLogic.createEntry((byte)(36), (int)(x + 1), (int)(y - i), true, root);
        refreshArea((int)(x + 1), (int)(y - i), 1, root);
      } else if (!terrainChanged && wasEmpty) {
        CityLogic.fillRegion((int)(x + 1), (int)(y - i), 1, true, tiles);
        refreshArea((int)(x + 1), (int)(y - i), 1, root);
      }
      terrainChanged = CityLogic.hasSpace((int)(x - r), (int)(y - i), tiles);
      wasEmpty = CityLogic.isMarked((int)(x - r), (int)(y - i), root);
      if (terrainChanged && !wasEmpty) {
        CityLogic.createEntry((byte)(36), (int)(x - r), (int)(y - i), true, root);
        refreshArea((int)(x - r), (int)(y - i), 1, root);
      } else if (!terrainChanged && wasEmpty) {
        CityLogic.fillRegion((int)(x - r), (int)(y - i), 1, true, tiles);
        refreshArea((int)(x - r), (int)(y - i), 1, root);
      }
    }
  }

  /**
   * Attaches the given path to the sound source, or detaches it when the
   * path is null.
   *
   * @param machine the path to attach
   * @param source the sound source
   */
  public static void attachPlayer(Path machine, Actor source) {
    acquireLock();

    if ((Actor)source.slots[0] != null) {
      if (isPlayerStarted(source) ||
          (isReady(source) && ((Actor)CityLogic.cursor.slots[0]).flags[7]==0)) {
        CityLogic.stopPlayer(source);
      }
      if ((Path)source.slots[1] == machine) {
        // same path already attached with a live player
        if ((Player)((Actor)source.slots[0]).slots[2] != null) {
          CityLogic.decrementCounter();
          return;
        }
      } else if (getPlayerState((Actor)source.slots[0]) != 300 &&
          (Player)((Actor)source.slots[0]).slots[2] != null) {
        CityLogic.deallocatePlayer((Actor)source.slots[0]);
      }
    }
    source.slots[1] = machine;
    if ((Path)source.slots[1] != null) {
      source.slots[0] = machine.actor;
      if ((Player)((Actor)source.slots[0]).slots[2] == null) {
        CityLogic.loadSound((Actor)source.slots[0]);
      }
      setLooping((source.flagOne != 0), source);
      source.flags[1] = source.flags[1];
    } else {
      source.slots[0] = null;
    }

    CityLogic.decrementCounter();
  }

  /**
   * Lays out the children and items of the given view.
   *
   * @param view the view to lay out
   * @param group the item to select afterwards
   */
  public static void layoutItems(Actor view, int group) {
    Actor container = CityLogic.getAncestor(0, view);
    Actor background = CityLogic.getAncestor(1, view);
    Actor firstItem = CityLogic.getChildAt(0, view);
    Actor leftChild = CityLogic.getAncestor(0, background);
    Actor rightChild = CityLogic.getAncestor(1, background);

    short szw = CityLogic.getWidth(view);
    short szh = CityLogic.getHeight(view);
    short topwidth = CityLogic.getWidth(firstItem);
    short topheight = CityLogic.getHeight(firstItem);
    short toplen = getTopMargin(firstItem);
    short leftWidth = CityLogic.getWidth(leftChild);
    int ty = toplen + (topheight - CityLogic.getHeight(leftChild)) / 2;
    int tx = (szw - topwidth) / 2;
    CityLogic.setPosition((short)(tx), (short)0, container);
    CityLogic.setSize(topwidth, topheight, container);
    view.slots[5] = rightChild;
    view.slots[6] = leftChild;

    attachView(container, view);
    CityLogic.setSize(szw, szh, background);
    CityLogic.setPosition((short)0, (short)0, background);

    // arrows on both sides of the container
    CityLogic.setPosition((short)(tx - leftWidth), (short)ty, leftChild);
    CityLogic.setPosition((short)(tx + topwidth), (short)ty, rightChild);

    int amount = view.counters[1];
    int offset = 0;
    for (int i = 0; i < amount; ++i) {
      Actor block = CityLogic.getChildAt(i, view);
      CityLogic.addChild(container, block);
      CityLogic.setPosition((short)offset, toplen, block);
      offset += topwidth;
      Actor first = CityLogic.getAncestor(0, block);
      if (first instanceof Actor && isInChain(((Actor)first).type, (short)(61))) {
        Actor st = CityLogic.getAncestor(0, block);
        // center vertically
        short y = (short)((topheight - CityLogic.getHeight(st)) / 2);
        CityLogic.setPosition(getOffsetX(st), y, st);
      }
    }

    CityLogic.invalidate(view);
    CityLogic.setWith(group, false, view);
  }

  /**
   * Lays out the three parts of a panel.
   *
   * @param controller the controller being used
   */
  public static void layoutPanel(Actor controller) {
    Actor display = (Actor)controller.slots[1];
    short dispWidth = CityLogic.getWidth(display);
    int topHeight = 0;

    if (controller.state != 0) {
      topHeight = 28;
      setRect((short)9, (short)5, (short)(dispWidth - 18),
          (short)28, ((Actor[])controller.slots[2])[0]);
    }

    short dispHeight = CityLogic.getHeight(display);
    int sideWidth = 0;
    int bottomHeight = 0;
    short x = 0;
    short y = 0;

    if (controller.flagOne != 0) {
      sideWidth = 41;
      bottomHeight = 20;
      x = (short)((dispWidth - 41) / 2);
      y = (short)(dispHeight - 20);
    }

    short mainY = (short)(topHeight / 2);
    short mainHeight = (short)(dispHeight - (topHeight + bottomHeight) / 2);

    setRect(x, y, (short)sideWidth,
        (short)bottomHeight, ((Actor[])controller.slots[2])[1]);

    setRect((short)0, mainY, dispWidth,
        mainHeight, ((Actor[])controller.slots[2])[2]);
  }

  /**
   * Draws a nine-patch style tile repeatedly over the given box, clipped to
   * the target's clip area.
   */
  public static void drawTiled(Sprite tile,
      short tilew, short tileh,
      short px, short py, short px2, short py2,
      short w, short h,
      short bx, short by, short bw, short bh,
      Sprite g) {
    short clipX0 = g.angle;
    short clipY0 = g.alpha;
    short x2 = (short)(bx + clipX0);
    short y2 = (short)(by + clipY0);
    int clipX1 = g.speed + g.frame;
    int ax = x2 + bw;
    int clipY1 = g.rotation + g.scale;
    int ay = y2 + bh;
    if (g.speed > x2)
      x2 = g.speed;
    if (g.rotation > y2)
      y2 = g.rotation;
    if (clipX1 < ax)
      ax = clipX1;
    if (clipY1 < ay)
      ay = clipY1;
    short spanW = (short)(ax - x2);
    short spanH = (short)(ay - y2);
    if (spanW > 0) {
      if (spanH <= 0) {
        return;
      }
      int startX = x2 - clipX0;
      int endX = startX + spanW;
      int row = y2 - clipY0;
      int endY = row + spanH;
      int rowStep;
      /* tile on y */
      for (; row < endY; row += rowStep) {
        int offY = (row - by) % tileh;
        int cellH = endY - row + offY;
        if (tileh < cellH)
          cellH = tileh;
        rowStep = cellH - offY;
        int dstY = py - offY;
        if (dstY < 0) dstY = 0;
        int srcY = offY - py;
        if (srcY < 0) srcY = 0;
        int srcEndY = cellH - py;
        if (h < srcEndY)
          srcEndY = h;
        int srcH = srcEndY - srcY;
        if (srcH < 0) srcH = 0;

        int colStep;
        /* tile on x once we got y lines */
        for (int col = startX; col < endX; col += colStep) {
          int offX = (col - bx) % tilew;
          int cellW = endX - col + offX;
          if (tilew < cellW)
            cellW = tilew;
          colStep = cellW - offX;
          int dstX = px - offX;
          if (dstX < 0) dstX = 0;
          int srcX = offX - px;
          if (srcX < 0) srcX = 0;
          int srcEndX = cellW - px;
          if (w < srcEndX)
            srcEndX = w;
          int srcW = srcEndX - srcX;
          if (srcW < 0) srcW = 0;
          g.flipped = true;
          CityLogic.blitRegion(tile, (short)(col + dstX), (short)(row + dstY), (short)(px2 + srcX),
              (short)(py2 + srcY), (short)srcW, (short)srcH, g);
        }
      }
      g.flipped = false;
    }
  }

  public static boolean checkRequirement(byte type, Actor decal) {

    if (type == 11) {
      if (CityLogic.notMinus127(decal)) {
        Segment routeFrom = collectBytes(getOwnerTarget());

        int from = readHeader(decal);
        int units = CityLogic.getUnitCount(decal);
        int index, while_i;
        while_i = 0;

        while (while_i < units) {
          index = indexOf(from, routeFrom);

          if (index < 0) {
            return false;
          }
          removeAt(index, routeFrom);

          ++while_i;
        }
      }
    } else if (type == 10) {
      if (isPlayingState(decal) &&
          getStat(23, decal) > CityLogic.getLinkedC(CityLogic.getCurrentPlayer()).counters[0]) {
        return false;
      }
    } else if (type>=0 && type <= 4) {
      int n = CityLogic.computeMetric(type, decal);
      boolean found = false;
      if (type == 10) {
        if (-127 ==n || n <= (CityLogic.getLinkedC(CityLogic.getCurrentPlayer())).counters[0]) {
          found = true;
        }
      } else {
        if (-127 == n || n <= (int)getSlot(type,
              CityLogic.getRoot(CityLogic.getCurrentPlayer()))) {
          found = true;
        }
      }
      if (!found) {
        return false;
      }
    } else {
      int m = CityLogic.computeMetricAlt(type, decal);
      if (-127 != m &&
          m > (int)(getSlot(type, CityLogic.getRoot(CityLogic.getCurrentPlayer())))) {
        return false;
      }
    }

    return true;

  }

  /**
   * Advances the cursor of the node, skipping cells that do not pass the
   * node's condition.
   *
   * @param node indexed object
   */
  public static void advanceRuleCursor(Actor node) {
    boolean needMore;

    do {
      node.counters[0] += 1;
      needMore = false;

      if (CityLogic.isBelowLimit(node)) {
        Condition rule = (Condition) node.slots[1];
        Cell2 block = ((Cell2[]) ((Actor) node.slots[0]).slots[1])[node.counters[0]];

        switch (rule.kind) {
          case 0:
            needMore = block.state < rule.low ||
              block.state > rule.high;
            break;
          case 1:
            needMore = false;
            break;
          case 2:
            needMore = block.state == 2;
            break;
          case 4:
            needMore = isEntryActive(block, rule);
            break;
          case 5:
            needMore = isEntryActive(block, rule) ||
              !CityLogic.isInRange(block.slot, rule.high, block.index);
            break;
          case 6:
            needMore = !isMatchingCell(block);
            break;
          default:
            needMore = !isActiveCell(block);
            break;
        }
      }
    } while (needMore);

  }

  public static int computeScore(byte type, Actor out) {
    int total = 0;
    int i;

    switch (type) {
      case 5:
        return CityLogic.getBaseScore(type, out);

      case 6:
        total = CityLogic.getBaseScore(type, out) / 3;
        break;

      case 7:
      case 8:
        Actor data = CityLogic.getDistricts(CityLogic.getCurrentPlayer());
        for (i = 0; i < 3; ++i) {
          int a;
          int b;
          if ((Actor)out.slots[2] != null
              && i == CityLogic.getIndex((Actor)out.slots[2])) {
            int tile = CityLogic.getSlotIndex(i, data);
            if (!((boolean[])data.slots[0])[tile]) {
              a = getSlot((byte)(5), (Actor)out.slots[2]);
              b = getPercent(type,
                  (Actor)((Actor)out.slots[2]).slots[3]);
            } else {
              a = getSlot((byte)(5), ((Actor [])out.slots[3])[i]);
              b = getPercent(type,
                  (Actor)((Actor [])out.slots[3])[i].slots[3]);
            }
          } else {
            a = getSlot((byte)(5), ((Actor [])out.slots[3])[i]);
            b = getPercent(type,
                (Actor)((Actor [])out.slots[3])[i].slots[3]);
          }
          total += a * b / 100;
        }
        break;

      default:
        total = -1;
    }

    return total;
  }

  public static void setupPanel(int type, Actor panel) {
    Actor context = (Actor)panel.slots[3];
    Actor hardware = (Actor)context.slots[0];
    Segment buyItems;
    if (type == 3) {
      if (isUnlocked((Actor)((Actor)getRootNode().slots[10]).slots[16])) {
        buyItems = (Segment)getObject(17, hardware);
      } else {
        buyItems = (Segment)getObject(16, hardware);
      }
    } else {
      buyItems = (Segment)getObject(12 + type, hardware);
    }

    CityLogic.bindViews((Actor)panel.slots[14], (Actor)panel.slots[8], (Actor)panel.slots[9]);
    Actor lc1 = (Actor)panel.slots[14];
    CityLogic.setSize(CityLogic.getWidth((Actor)panel.slots[14]),
        CityLogic.getContentHeight(CityLogic.getAncestor(0, (Actor)panel.slots[14])), lc1);

    layoutColumns((Actor)panel.slots[8], buyItems, true);

    Actor lc2 = (Actor)panel.slots[11];
    setChildVisible(CityLogic.isOverCapacity((Actor)panel.slots[8]), lc2);
  }

  public static boolean dispatchInput(Actor controller) {
    boolean result = false;
    Marker widget = (Marker)((Actor)controller.slots[3]).slots[3];

    switch (widget.level) {

      case 1: {
                setMarkerFlag((byte)(19), widget);
                result = true;
              } break;

      case 5: {
                 if (!hasEnoughSpace(getCurrentTarget()))
                   setMarkerFlag((byte)(18), widget);
                 else setMarkerFlag((byte)(15), widget);
                 result = true;
               } break;

      case 6: {
                setMarkerFlag((byte)(8), widget);
                result = true;
              } break;

      case 8: {
                setMarkerFlag((byte)(11), widget);
                result = true;
              } break;

      case 12: {
                 setMarkerFlag((byte)(0), widget);
                 result = true;
               } break;

      case 13: {
                 setMarkerFlag((byte)(6), widget);
                 result = true;
               } break;

      case 16: {
                 setMarkerFlag((byte)(22), widget);
                 result = true;
               } break;

      case 17: {
                 setMarkerFlag((byte)(13), widget);
                 result = true;
               } break;

      case 18: {
                 setMarkerFlag((byte)(26), widget);
                 result = true;
               } break;

      case 20: {
                 setMarkerFlag((byte)(15), widget);
                 result = true;
               } break;

      case 22: {
                 setMarkerFlag((byte)(23), widget);
                 result = true;
               } break;

      case 28: {
                 setMarkerFlag((byte)(21), widget);
                 result = true;
               } break;

      default: {
                 result = processInput(widget);
               } break;
    }

    return result;
  }

  public static byte placeTile(int x, int y, boolean userAction, Actor owner) {
    Actor root = CityLogic.getRoot(owner);
    Cell2 tile = CityLogic.findHit(x, y, root);
    byte tiles = 2;

    if (!isSelectable(tile)) {
      byte group = getByteValue(tile);
      tiles = CityLogic.getDensityLevel(tile);
      int dir;

      // remove all aspects
      for (dir=0; dir < 5; ++dir) {
        byte aspect = (byte)(dir);
        addToStat(aspect, -getDamage(group, aspect, (Actor)owner.slots[0]), root);
      }

      Actor lc3 = (Actor)root.slots[4];
      CityLogic.fillRegion(tile.x, tile.y, getKindCode(tile), true, lc3);

      if (userAction) {
        resolve(tile, root);
      } else {
        resolve(tile, getCurrentState());
        refreshArea((int)(tile.x), (int)(tile.y), getKindCode(tile), root);
      }

      if (userAction) {
        tile.ticks = 0;
        tile.state = 2;

        CityLogic.updateCell(tile, owner);
      } else {
        setPosition(x, y, CityLogic.getOwnerLink((Actor)owner.slots[1]));
      }
    }

    return tiles;
  }

  public static void updateSidebar(Actor controller) {
    CityLogic.flushBuffer(controller);
    Actor sbar = (Actor)controller.slots[4];

    Actor item = (Actor)getObject(7, sbar);
    Actor counter = (Actor)getObject(8, sbar);
    CityLogic.setValue((byte)(controller.counters[10]), item);
    CityLogic.setValue((byte)(controller.counters[7]), counter);

    layoutItems((Actor)controller.slots[8], controller.counters[6]);

    Segment padding = (Segment)getObject(controller.counters[8], sbar);

    Actor padItem = (Actor)getObject(4, sbar);

    if (controller.counters[9] == 5) {
      Actor m_skbdBtn = ((Actor[])padItem.slots[4])[0];
      if ((byte)(m_skbdBtn.flags[5]) != 1) {
        m_skbdBtn.flags[5] = 1;
        CityLogic.refresh(m_skbdBtn);
      }
    }

    layoutColumns(padItem, padding, false);

    Actor scrollStore = (Actor)controller.slots[10];
    setChildVisible(CityLogic.isOverCapacity(padItem), scrollStore);

    CityLogic.refreshState(false, (Actor)controller.slots[11]);
  }

  private static void writeEntries(Actor target, boolean add2flags, Actor cmp) {
    if (cmp.type != 4) {
      Actor temp;
      int j, i;
      short count;

      count = (short)CityLogic.drainAll(getEntries(cmp), cmp);
      writeShort(count, target);

      temp = getEntries(cmp);
      while (CityLogic.isBelowLimit(temp)) {
        CityLogic.writeEntry(target, add2flags, nextEntry(temp));
      }

      // pad with empty entries up to 300
      j = 300;
      for (i=0; i < j-count; ++i) {
        appendByte((byte)0, target);
        appendByte((byte)0, target);
        appendByte((byte)0, target);
        if (add2flags) {
          appendByte((byte)0, target);
          appendByte((byte)0, target);
        }
      }
    } else {
      int j = 4;
      for (int i=0; i < j; ++i) {
        writeInt(((int [])cmp.slots[9])[i], target);
      }
      writeNode(target, (Actor)cmp.slots[6]);
      writeNode(target, (Actor)cmp.slots[3]);
      writeEntries(target, add2flags, (Actor)cmp.slots[2]);
      j = 45;
      for (int i=0; i < j; ++i) {
        CityLogic.setMode(((boolean [])cmp.slots[0])[i], target);
      }
    }
  }

  /*
   * Queues an input event. The low 32 bits of a queued entry hold the code,
   * the high bits hold the kind; kind 2 pauses and kind 4 resumes.
   */
  public static void postEvent(int code, int kind, simcitymetropolis owner) {
    if (!owner.paused && !owner.locked || kind == 4) {

      if (owner.quit) {
        return;
      }
      switch (kind) {
        case 0:
        case 1:
          if (owner.hasPending) {
            owner.hasPending = false;
            if (kind == 1 && owner.lastKey != 0) {
              owner.lastKey = kind;
              return;
            }
          }
          break;

        case 2:
          owner.paused = true;
          owner.pauseTime = (int) System.currentTimeMillis();
          setRunning(true, CityLogic.getCanvas());
          if (CityLogic.cursor.flagOne == 0) {
            CityLogic.cursor.flagOne = 0;
          }
          if (CityLogic.cursor.flagOne != 0) {
            Display.getDisplay((simcitymetropolis)CityLogic.cursor.slots[5]).vibrate(0);
            System.currentTimeMillis();
          }
          synchronized (owner.eventQueue) {
            owner.queueSize = 0;
            break;
          }

        case 4:
          {
            CityLogic.getCanvas();
            setRunning(false, CityLogic.getCanvas());
            owner.paused = false;
            break;
          }

        default:
          break;
      }

      boolean add = true;

      synchronized (owner.eventQueue) {
        switch (kind) {
          case 0:
            if (owner.queueSize >= 5)
              add = false;
            break;

          case 2:
          case 4:
            if (owner.queueSize >= 8)
              add = false;
            break;

          default:
            if (owner.queueSize >= 6)
              add = false;
            break;
        }
      }

      if (add) {
        owner.lastKey = kind;
        owner.eventQueue[owner.queueSize++] = code & 0xffffffffL | (long) kind << 32;
      }
    }
  }

  private static void writeImageData(Actor data, ImageData image) {
    int dataLen = readInt(data);
    int vLen = dataLen;
    short n = getYValue(data);
    short m = getYValue(data);
    boolean includeLabels = CityLogic.hasJ(data);
    int totalLen = 33;
    int extraLen = n * 3;

    if (n > 0) {
      extraLen += 12;
      totalLen = 33 + extraLen;
    }

    if (m > 0) {
      totalLen += m + 12;
      vLen = dataLen - (m + 4);
    }

    byte[] vData = new byte[totalLen + (4 + vLen - 21 + 10 + 4)];

    int index = copyBytes(data, 17, vData, CityLogic.writeUtf16("", vData, 0)) + extraLen;

    if (m > 0) {
      vData[index++] = 0;
      vData[index++] = 0;
      vData[index++] = (byte)(m >>> 8);
      vData[index++] = (byte)(m & 0xff);
      index = copyBytes(data, m + 4, vData, CityLogic.writeUtf16("", vData, index));
    }
    CityLogic.writeUtf16("", vData, copyBytes(data, vLen - 21, vData,
        CityLogic.writeUtf16("", vData, copyBytes(data, 4, vData, index))));
    CityLogic.loadImageInto(vData, (byte[])readValue((byte)3, false, false, data), image);

    if (!includeLabels) {
      vData = null;
    }

    image.data = vData;
  }

}
