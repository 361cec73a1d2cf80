import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.rms.RecordStore;
import java.util.Vector;
import javax.microedition.media.control.VolumeControl;

public final class GameLogic {
  /**
   * Computes the cost of the given actor after all modifiers.
   *
   * @param actor the actor to be evaluated
   * @return the final cost after all modifiers
   */
  public static int getCost(Actor actor) {
    int nodeCost = CityLogic.getStoredValue(CityLogic.getRangeLimit((Actor)actor.slots[6]), 2, (Actor)actor.slots[0]);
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

      ownerTile.flagOne = jobType;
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
      terrainChanged = CityLogic.hasSpace(x - i, y + 1, tiles);
      wasEmpty = CityLogic.hasPieceAt(x - i, y + 1, root);
      if (terrainChanged && !wasEmpty) {
        CityLogic.placeTile((byte)(36), x - i, y + 1, true, root);
        refreshArea(x - i, y + 1, 1, root);
      } else if (!terrainChanged && wasEmpty) {
        CityLogic.clearPiece(x - i, y + 1, 1, root);
        refreshArea(x - i, y + 1, 1, root);
      }
      terrainChanged = CityLogic.hasSpace(x - i, y - r, tiles);
      wasEmpty = CityLogic.hasPieceAt(x - i, y - r, root);
      if (terrainChanged && !wasEmpty) {
        CityLogic.placeTile((byte)(36), x - i, y - r, true, root);
        refreshArea(x - i, y - r, 1, root);
      } else if (!terrainChanged && wasEmpty) {
        CityLogic.clearPiece(x - i, y - r, 1, root);
        refreshArea(x - i, y - r, 1, root);
      }
    }
    for (i = 0; i < r; ++i) {
      terrainChanged = CityLogic.hasSpace(x + 1, y - i, tiles);
      wasEmpty = CityLogic.hasPieceAt(x + 1, y - i, root);
      if (terrainChanged && !wasEmpty) {
        CityLogic.placeTile((byte)(36), x + 1, y - i, true, root);
        refreshArea(x + 1, y - i, 1, root);
      } else if (!terrainChanged && wasEmpty) {
        CityLogic.clearPiece(x + 1, y - i, 1, root);
        refreshArea(x + 1, y - i, 1, root);
      }
      terrainChanged = CityLogic.hasSpace(x - r, y - i, tiles);
      wasEmpty = CityLogic.hasPieceAt(x - r, y - i, root);
      if (terrainChanged && !wasEmpty) {
        CityLogic.placeTile((byte)(36), x - r, y - i, true, root);
        refreshArea(x - r, y - i, 1, root);
      } else if (!terrainChanged && wasEmpty) {
        CityLogic.clearPiece(x - r, y - i, 1, root);
        refreshArea(x - r, y - i, 1, root);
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
        CityLogic.stopPlayer((Actor) source.slots[0]);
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
      CityLogic.attach(container, block);
      CityLogic.setPosition((short)offset, toplen, block);
      offset += topwidth;
      Actor first = CityLogic.getAncestor(0, block);
      if (first instanceof Actor && isInChain(first.type, (short)(61))) {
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
      if (CityLogic.hasRequiredType(decal)) {
        Segment routeFrom = collectBytes(getOwnerTarget());

        int from = getRequiredType(decal);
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
        if (-127 == n || n <= getSlot(type,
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
          m > getSlot(type, CityLogic.getRoot(CityLogic.getCurrentPlayer()))) {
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
    Actor frame = (Actor)panel.slots[14];
    CityLogic.setSize(CityLogic.getWidth((Actor)panel.slots[14]),
        CityLogic.getContentHeight(CityLogic.getAncestor(0, (Actor)panel.slots[14])), frame);

    layoutColumns((Actor)panel.slots[8], buyItems, true);

    Actor indicator = (Actor)panel.slots[11];
    setChildVisible(CityLogic.isOverCapacity((Actor)panel.slots[8]), indicator);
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
    byte density = 2;

    if (!isSelectable(tile)) {
      byte group = getByteValue(tile);
      density = CityLogic.getDensityLevel(tile);
      int dir;

      // remove all aspects
      for (dir=0; dir < 5; ++dir) {
        byte aspect = (byte)(dir);
        addToStat(aspect, -getValueOffset(group, aspect, (Actor)owner.slots[0]), root);
      }

      Actor layer = (Actor)root.slots[4];
      CityLogic.fillRegion(tile.x, tile.y, getKindCode(tile), true, layer);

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

    return density;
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
    boolean includeLabels = CityLogic.readBoolean(data);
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


    public static void writeManifestInfo(Actor widget) {
        Segment envelope11 = new Segment(3);
        CityLogic.copyChain((Segment) getObject(6, (Actor) widget.slots[4]), envelope11);

        // Build the version label and compare it with the MIDlet version
        Segment versionStr = new Segment(CityLogic.toShortString("."), 3);
        Segment suffix = new Segment((byte) 1, 3);
        CityLogic.copyChain(versionStr, suffix);
        CityLogic.copyChain(new Segment((byte) 34, 3), suffix);  // 0x22
        CityLogic.copyChain(versionStr, suffix);
        CityLogic.copyChain(new Segment((short) 31, 3), suffix);
        Segment versionTag = new Segment(suffix, 3);
        // The built label must equal the MIDlet-Version application property. On a mismatch it is
        // kept but suffixed with "-Error".
        if (!CityLogic.segmentsEqual(versionTag, new Segment(CityLogic.getAppPropertyValue(CityLogic.toShortString("MIDlet-Version")), 3)))
            CityLogic.copyChain(CityLogic.toShortString("-Error"), versionTag);
        CityLogic.copyChain(versionTag, envelope11);
        CityLogic.copyChain((Segment) getObject(7, (Actor) widget.slots[4]), envelope11);
        layoutColumns((Actor) widget.slots[8], envelope11, true);

        Actor widget2 = (Actor) widget.slots[9];
        // Writes the capacity result of the column actor laid out above into slot 9.
        setChildVisible(CityLogic.isOverCapacity((Actor) widget.slots[8]), widget2);
    }

    public static boolean processInput(Marker notification) {
        // Only level 14 is acted on. Other levels just return the move check, which for flagOne 6
        // also sends key 14.
        if (notification.level != 14)
            return canMove(getCurrentTarget());
        boolean handled = false;
        Actor currentNode = getCurrentTarget();
        // Inside this branch, flagOne values other than 2, 3 and 5 still count as handled without
        // setting a display byte.
        if (canMove(currentNode)) {
            if ((byte) currentNode.flagOne == 2)
                setMarkerFlag((byte) 11, notification);
            else if ((byte) currentNode.flagOne == 3 || (byte) currentNode.flagOne == 5) {
                advancePhase((Actor) CityLogic.getCurrentPlayer().slots[5]);
                setMarkerFlag((byte) 15, notification);
            }
            handled = true;
        } else if ((byte) currentNode.flagOne == 0) {
            setMarkerFlag((byte) 13, notification);
            handled = true;
        } else if ((byte) currentNode.flagOne == 4) {
            setMarkerFlag((byte) 23, notification);
            handled = true;
        }
        return handled;
    }

    public static void updateFrameState(int frameIndex, Actor node) {
        // Walks down slots[2] until a type 4 node is reached.
        if (node.type != 4) {
            updateFrameState(frameIndex, (Actor) node.slots[2]);
            return;
        }

        Actor currentState = getCurrentTarget();
        Actor chainCount = (Actor) node.slots[6];

        boolean isOnCurrentTurn = isPlayingState(currentState) || (byte) currentState.flagOne == 6;
        // States come in groups of three. The middle one is the resting value, the upper one means
        // on-turn with frame ≥ 50, and the lower one means off-turn with frame < 50. For example,
        // 4 on-turn at frame 60 gives 5, 4 off-turn at frame 10 gives 3, and 4 on-turn at frame 10
        // stays 4. Values outside 0..8 are left unchanged.
        switch (chainCount.counters[0]) {
            case 0: case 1: case 2: {
                chainCount.counters[0] = 1;
                if (isOnCurrentTurn && frameIndex >= 50) {
                    chainCount.counters[0] = 2;
                    return;
                }
                if (!isOnCurrentTurn && frameIndex < 50) {
                    chainCount.counters[0] = 0;
                    return;
                }
                break;
            }
            case 3: case 4: case 5: {
                chainCount.counters[0] = 4;
                if (isOnCurrentTurn && frameIndex >= 50) {
                    chainCount.counters[0] = 5;
                    return;
                }
                if (!isOnCurrentTurn && frameIndex < 50) {
                    chainCount.counters[0] = 3;
                    return;
                }
                break;
            }
            case 6: case 7: case 8: {
                chainCount.counters[0] = 7;
                if (isOnCurrentTurn && frameIndex >= 50) {
                    chainCount.counters[0] = 8;
                    return;
                }
                if (!isOnCurrentTurn && frameIndex < 50) {
                    chainCount.counters[0] = 6;
                    return;
                }
                break;
            }
        }
    }

    public static void removeItem(Actor manager, int index) {
        // Clear the flag on the removed child
        setActive(false, ((Actor[]) manager.slots[4])[index]);

        // Slide all subsequent children up by one position, updating their coordinates
        int i = manager.counters[1];
        // The row height is read from the removed entry before the loop overwrites its slot.
        short entryLength = CityLogic.getHeight(((Actor[]) manager.slots[4])[index]);
        while (index < i - 1) {
            ((Actor[]) manager.slots[4])[index] = ((Actor[]) manager.slots[4])[index + 1];
            // Each moved entry is placed at index * height. For example, height 12 puts index 3 at
            // y 36.
            CityLogic.setPosition((short) 0, (short) (index * entryLength), ((Actor[]) manager.slots[4])[index]);
            index++;
        }
        // Only the first counters[1] entries are live, and the slot past the new count is left as
        // is. The count must drop before updateBounds2, which tests counters[1] > 0.
        manager.counters[1] = i - 1;
        updateBounds2(manager);
        updateBounds(manager);
    }

    public static void drawTile(Sprite target, int col, int row, int scrollX, int scrollY, Actor ctx) {
        short gfxByte = getTile(col, row, (Actor) ctx.slots[0]);
        // Isometric projection. For example, col 3 and row 2 with no scroll give x = 24 - 8 = 16
        // and y = 6 + 16 = 22.
        int screenX = col * 8 - row * 4 - scrollX;
        int screenY = col * 2 + row * 8 - scrollY;

        // Tile kinds 4 and 5 override the stored graphic
        int cmdVal = gfxByte & 255 << 8;
        byte frameKind = CityLogic.getTileKind(cmdVal, ctx);
        short cmdByte = gfxByte;
        // Kinds 4 and 5 replace the whole value with one whose low byte is 0, so they always draw
        // frame 0 of their sprite sheet. Kind 5 ends at 29952 (0x7500) whatever the stored value
        // was.
        if (4 == frameKind && cmdVal != 17408)
            cmdByte = 17408;  // 0x4400
        if (5 == frameKind) {
            if (cmdVal == 30976)  // 0x7900
                cmdByte = 29952;
            else if (cmdVal != 29952 && cmdVal != 30976)
                cmdByte = 29952;
        }
        int frameIdx = cmdByte & 255;
        if (-1 != frameIdx)
            ((Sprite[]) ctx.slots[1])[frameKind].drawTo(frameIdx, target, (short) screenX, (short) screenY);
    }

    public static void updateCursor(boolean isUpdate, boolean isInitial, boolean isLidOpen, Actor ctx) {
        Node selectedNode = CityLogic.getSelectedNode();
        Cell cell = (Cell) ((Actor) ctx.slots[10]).slots[9];
        int rx = getColumn(selectedNode);
        int ry = CityLogic.getLength(selectedNode);
        int radius = computeResult(selectedNode);
        CityLogic.setMaxBounds(cell);

        if (!isInitial) {
            // Turn the cell where opposite corners differ in openness
            int leftT = rx - (radius - 1), topT = ry - (radius - 1);
            Actor cityChild = (Actor) CityLogic.getCurrentPlayer().slots[4];
            int tl = CityLogic.countStepsInDirection(leftT, topT, (byte) 0, cityChild);
            int tr = CityLogic.countStepsInDirection(rx + 1, topT, (byte) 1, cityChild);
            int br = CityLogic.countStepsInDirection(rx + 1, ry + 1, (byte) 2, cityChild);
            int bl = CityLogic.countStepsInDirection(leftT, ry + 1, (byte) 3, cityChild);
            // A corner counts as open when fewer than 8 steps are taken from it.
            boolean tlOpen = tl < 8, trOpen = tr < 8;
            boolean brOpen = br < 8, blOpen = bl < 8;

            // Diagonal pairs are compared. When both pairs differ, the tr/bl direction is set
            // after the tl/br one.
            if (tlOpen != brOpen)
                CityLogic.setCellDirection((byte) (!tlOpen ? 2 : 0), cell);
            if (trOpen != blOpen)
                CityLogic.setCellDirection((byte) (!trOpen ? 3 : 1), cell);
        }
        positionWindow(rx, ry, radius, isUpdate, isInitial, isLidOpen, cell);
    }

    public static void refreshSlots(Actor ctx) {
        // Refresh entry 5 if its value has changed
        int sessionVal = getSlot((byte) 5, CityLogic.getRoot(CityLogic.getCurrentPlayer()));
        boolean labelChanged = false;
        if (sessionVal != ((int[]) ctx.slots[2])[5]) {
            labelChanged = true;
            CityLogic.setWidgetAt(sessionVal, (Actor) ctx.slots[0]);
            ((int[]) ctx.slots[2])[5] = sessionVal;
        }

        // Refresh entries 6..9 - if the value or entry 5 changed, push to the view
        for (int i = 6; i <= 9; i++) {
            int itemVal = getSlot((byte) i, CityLogic.getRoot(CityLogic.getCurrentPlayer()));
            // While entry 5 is 0, entries 6..9 are pushed on every call even if unchanged.
            if (labelChanged || itemVal != ((int[]) ctx.slots[2])[i] || sessionVal == 0) {
                Actor view = (Actor) ctx.slots[0];
                byte entry = (byte) i;
                // -1 clears the text. Other values go to child entry - 1, which is 5..8.
                if (itemVal == -1)
                    setData(new Segment(3), (Actor) view.slots[12]);
                else {
                    int cacheIdx = lowerBound((Segment) view.slots[9], itemVal);
                    setChildValue((Actor[]) view.slots[8], entry - 1, cacheIdx);
                }
                ((int[]) ctx.slots[2])[i] = itemVal;
            }
        }
    }

    private static void updateMenuLayout(Actor menuCtx) {
        Actor nodeUtil = (Actor) getObject(3, (Actor) menuCtx.slots[4]);
        boolean unselected = !CityLogic.isSelected((Actor) ((Actor) menuCtx.slots[8]).slots[0]);
        boolean inSpecialState = isFlagged((Actor) menuCtx.slots[8]);
        boolean normalState = !unselected && !inSpecialState;

        // Heights are 296 when unselected, 276 in the special state and 234 otherwise. The cursor
        // is only repositioned in that last case.
        int screenHeight = unselected ? 296 : (inSpecialState ? 276 : 234);
        CityLogic.setSize(getEndPos(nodeUtil), (short) screenHeight, nodeUtil);

        if (normalState)
            updateCursor(false, false, CityLogic.hasPower(CityLogic.getLinkedC(CityLogic.getCurrentPlayer())), menuCtx);
    }

    /**
     * Levels 0..28 map one-to-one onto keys 0..27. Levels 21 and 27, and any other unlisted level,
     * fall to the default 4, which is never returned otherwise.
     */
    public static byte mapEventToKey(Marker e) {
        switch (e.level) {
            case 0:
                return 6;
            case 1:
                return 18;
            case 2:
                return 13;
            case 3:
                return 21;
            case 4:
                return 8;
            case 5:
                return 17;
            case 6:
                return 12;
            case 7:
                return 2;
            case 8:
                return 22;
            case 9:
                return 26;
            case 10:
                return 23;
            case 11:
                return 24;
            case 12:
                return 9;
            case 13:
                return 14;
            case 14:
                return 0;
            case 15:
                return 3;
            case 16:
                return 5;
            case 17:
                return 20;
            case 18:
                return 25;
            case 19:
                return 15;
            case 20:
                return 19;
            case 22:
                return 16;
            case 23:
                return 7;
            case 24:
                return 1;
            case 25:
                return 11;
            case 26:
                return 27;
            case 28:
                return 10;
            default:
                return 4;
        }
    }

    public static void updateBounds2(Actor editor) {
        if ((Actor) editor.slots[5] != null) {
            boolean isDanger = false;
            if (editor.counters[1] > 0) {
                short[] pair = new short[2];
                Actor placeableObject = CityLogic.getSourceSlot(editor);
                CityLogic.computeOffset(pair, placeableObject, false, (Actor) editor.slots[7]);
                // Each offset result is captured before pair is reused by the next computeOffset
                // call.
                boolean isShield = pair[0] == 0 && pair[1] == 0;
                Actor opponentCell = CityLogic.findTrack(editor);
                CityLogic.computeOffset(pair, opponentCell, true, (Actor) editor.slots[7]);
                boolean isBorder = pair[0] == 0 && pair[1] == 0;
                // The flag is set unless both offsets are zero. With no entries it is always
                // cleared.
                isDanger = !isShield || !isBorder;
            }
            setActive(isDanger, (Actor) editor.slots[5]);
            setActive(isDanger, (Actor) editor.slots[6]);
        }
    }

    public static void setHighlighted(boolean isSelected, Actor selectableItem) {
        // Any type other than 67 forwards to slots[0], re-lays out slots[1] and, on deselect, sets
        // counters[1] to 30000.
        if (selectableItem.type != 67) {
            setHighlighted(isSelected, (Actor) selectableItem.slots[0]);
            updateMenuLayout((Actor) selectableItem.slots[1]);
            if (!isSelected)
                selectableItem.counters[1] = 30000;
            return;
        }

        // flags[7] holds 0 or 1. The frame is only resized when the selection actually changes.
        if ((isSelected ? 1 : 0) != selectableItem.flags[7]) {
            selectableItem.flags[7] = (short) (isSelected ? 1 : 0);
            Actor frame = ((Actor[]) selectableItem.slots[16])[0].getParent();
            short frameX = getLeft(frame);
            short frameY = getTop(frame);
            short frameWidth = CityLogic.getWidth(frame);
            short frameDepth = CityLogic.getHeight(frame);
            // Resizes while keeping the bottom edge (y + R) fixed. For example, y 100 and height
            // 62 selected give y 142 and height 20, so the bottom stays at 162.
            short size = (short) (isSelected ? 20 : 62);
            CityLogic.setSize(frameWidth, size, frame);
            CityLogic.setPosition(frameX, (short) (frameY + frameDepth - size), frame);
            selectableItem.flags[3] = (short) (isSelected ? 1 : 0);
        }
    }

    public static void updateActivationFeedback(int index, Controller c) {
        Actor state = c.model;
        Actor mainMoveSlot = (Actor) state.slots[9];
        int mainMoveState = mainMoveSlot.counters[0];
        mainMoveSlot.slots[0] = ((Actor[]) state.slots[10])[index];
        mainMoveSlot.counters[0] = mainMoveState;
        mainMoveSlot.flags[0] = 0;
        mainMoveSlot.state = 0;
        CityLogic.resetRequest((Actor) state.slots[11]);
        c.menu.counters[1] = 300;

        Actor cursorMenu = c.menu;
        cursorMenu.slots[0] = c.model;
        cursorMenu.counters[0] = 0;
        CityLogic.resetRequest(c.menu);
        c.index = index;
        c.tier = 1;
        c.release();
    }

    public static void updateChildren(Actor node) {
        Actor windowSculpt = (Actor) ((Actor) getRootNode().slots[10]).slots[4];
        short applied = getStateValue(node);
        // Ticks down once per call. The reset below runs only on the call that reaches exactly 0.
        node.counters[1] = node.counters[1] - 1;
        int remaining = node.counters[1];
        int total = CityLogic.getIndex(node);

        if (remaining == 0) {
            // Last tick - release the attached object and reset
            Actor attached = (Actor) node.slots[0];
            if (attached != null) {
                // The attached object is released only if it is powered or operational, but it is
                // unlinked either way.
                if (CityLogic.isPowered(attached) || CityLogic.isPending(attached))
                    attached.release2();
                node.slots[0] = null;
            }
            node.counters[1] = 0;
            node.state = 3;
            node.flagOne = 0;
        }

        // getTileVariants may return at most 9 indices. The recursion ends only where it returns
        // 0.
        int[] childIndices = new int[9];
        int count = CityLogic.getTileVariants(total, childIndices, applied, windowSculpt);
        for (int i = 0; i < count; ++i)
            updateChildren(getChildByIndex(childIndices[i], windowSculpt));
    }

    public static void setData(Segment verbText, Actor layoutEngine) {
        // Type 123 forwards to the ancestor of slots[0].
        if (layoutEngine.type != 123) {
            layoutEngine.slots[2] = verbText;
            int count = lengthOfString(((Segment) layoutEngine.slots[2]).shorts);
            layoutEngine.counters[0] = count;
            wrapText(layoutEngine);
            short scroll;
            if (layoutEngine.flags[6] >= layoutEngine.flags[7] && layoutEngine.flags[7] > 0)
                scroll = (short) (layoutEngine.flags[7] - 1);
            else
                scroll = 0;
            layoutEngine.flags[6] = scroll;
            CityLogic.invalidate(layoutEngine);
            return;
        }
        setData(verbText, CityLogic.getAncestor(0, (Actor) layoutEngine.slots[0]));
    }

    public static void updatePosition(boolean isVisible, Actor menuView) {
        // Anchors 33 and 19 units in from the node's size. Hovering with sound bit 0 clear shifts
        // the offsets from (-2, -17) to (0, -15).
        int startX = getColumn((Node) menuView.slots[12]) - 33;
        int startY = CityLogic.getLength((Node) menuView.slots[12]) - 19;
        int soundBonus = -2;
        int bonus2 = -17;
        Node anchor = (Node) menuView.slots[12];
        if (CityLogic.isHovering(anchor) && (getKindCode(anchor.cell) & 1) == 0) {
            soundBonus = 0;
            bonus2 = -15;
        }
        Cell cell = (Cell) menuView.slots[10];
        positionWindow(startX, startY, 1, isVisible, true, false, cell);
        CityLogic.setPosition((short) (startX * 4 - startY * 2 - CityLogic.getHighX(cell) + soundBonus), (short) (startX * 1 + startY * 4 - CityLogic.getHighY(cell) + bonus2), (Actor) menuView.slots[8]);
        CityLogic.invalidate(menuView);
    }

    public static void processCommand(Unit unit) {
        switch (unit.kind) {
            case 1: {
                // A level 2 unit of kind 1 is not applied at all.
                boolean isActivation = unit.level == 2;
                if (!isActivation) {
                    applyUnit(unit);
                    Actor player = CityLogic.getCurrentPlayer();
                    int controlDelta;
                    if (unit.level == 2)
                        controlDelta = 0;
                    else
                        controlDelta = isMatching(unit) ? 1 : -1;
                    Actor economy = (Actor) ((Actor) player.slots[5]).slots[2];
                    economy.counters[0] += controlDelta;
                }
                break;
            }
            case 0: {
                applyUnit(unit);
                if (hasNonZero(unit)) {
                    Actor target = getCurrentState();
                    placeTile(unit.tileX, unit.tileY, false, target);
                }
                break;
            }
            default: {
                applyUnit(unit);
                break;
            }
        }
    }

    public static byte readByte(Actor reader) {
        switch (reader.type) {
            case 7:
                return readByte((Actor) reader.slots[1]);
            case 33:
                // In-memory source: counters[1] is the read position and moves forward one byte
                // per call.
                return ((byte[]) reader.slots[0])[reader.counters[1]++];
            default: {
                // counters[2] counts bytes read from the current chunk and counters[4] is the
                // chunk length. At the chunk end the next chunk, counters[0] + 1, is opened before
                // reading.
                if (reader.counters[2] >= reader.counters[4]) {
                    CityLogic.closeStream(reader);
                    reader.counters[0] = reader.counters[0] + 1;
                    openResource(reader.counters[0], reader);
                }
                byte[] buf = (byte[]) reader.slots[0];
                try {
                    // Retry until a byte arrives; end of stream is an error
                    int read;
                    do {
                        read = ((InputStream) reader.slots[2]).read(buf, 0, 1);
                    } while (read == 0);
                    if (read < 0)
                        throw new IOException();
                } catch (Exception ignore) {
                }
                reader.counters[2] = reader.counters[2] + 1;
                return buf[0];
            }
        }
    }

    public static boolean findNearestFreeCell(Node node) {
        int[] skip = new int[4];
        for (int i = 0; i < skip.length; i++)
            skip[i] = 1;
        if (node.dir != 5) {
            // Do not search back in the direction the node came from
            int side = 5;
            // The side opposite the incoming direction is closed (0 closes 1, 2 closes 3, and the
            // reverse). Direction 5 means no direction, and any other value closes index 5, which
            // is past the end of skip.
            switch (node.dir) {
                case 0:
                    side = 1;
                    break;
                case 1:
                    side = 0;
                    break;
                case 2:
                    side = 3;
                    break;
                case 3:
                    side = 2;
                    break;
                default:
                    break;
            }
            skip[side] = 0;
        }
        // The direction is reset even when no cell is found.
        node.dir = 5;
        Actor playerCity = CityLogic.getRoot(CityLogic.getCurrentPlayer());
        // Starting at 2 with a strict < accepts only the centre (d 0) or edge neighbours (d 1).
        // Diagonals never qualify, and on a tie the first hit in scan order wins.
        int bestD = 2;
        Cell2 bestBase = null;

        // The y offset shifts node.x and the x offset shifts node.y. skip[0..3] opens the -x, +x,
        // -y and +y sides of the 3x3 neighbourhood.
        for (int y = -skip[2]; y <= skip[3]; y++)
            for (int x = -skip[0]; x <= skip[1]; x++)
                if (CityLogic.hasBuildingAt(node.x + y, node.y + x, playerCity)) {
                    int d = (y < 0 ? -y : y) + (x < 0 ? -x : x);
                    if (d < bestD) {
                        bestD = d;
                        bestBase = CityLogic.findHit(node.x + y, node.y + x, playerCity);
                    }
                }

        if (bestBase != null) {
            // Snaps the node back by half the kind code using integer division. For example, code
            // 3 and base x 10 give 9.
            node.x = bestBase.x - getKindCode(bestBase) / 2;
            node.y = bestBase.y - getKindCode(bestBase) / 2;
            CityLogic.commitNode(node);
        }

        return bestBase != null;
    }

    public static int readInt(Actor reader) {
        switch (reader.type) {
            case 7:
                return readInt((Actor) reader.slots[1]);
            case 33:
                // | is lower than &, so the second short is masked to 16 bits before it is merged.
                // For example, 0x0001 and 0xFFFE give 0x0001FFFE, not -2.
                return (CityLogic.readShortBE(reader) << 16) | CityLogic.readShortBE(reader) & 0xffff;
            case 163: {
                byte[] buf = (byte[]) reader.slots[0];
                int pos = reader.counters[1];
                // Big-endian from counters[1], and the buffer needs 4 bytes from pos onward. For
                // example, bytes 00 01 02 03 give 66051.
                int ret = ((buf[pos] & 0xff) << 24) | ((buf[pos + 1] & 0xff) << 16) | ((buf[pos + 2] & 0xff) << 8) | buf[pos + 3] & 0xff;
                reader.counters[1] = reader.counters[1] + 4;
                return ret;
            }
            default: {
                byte[] buffer = (byte[]) reader.slots[0];
                readFully(buffer, 0, 4, reader);
                return ((buffer[0] & 0xff) << 24) | ((buffer[1] & 0xff) << 16) | ((buffer[2] & 0xff) << 8) | buffer[3] & 0xff;
            }
        }
    }

    /**
     * Groups 3..5 and 6..8 match the state groups in updateFrameState. Each group is true only
     * when all three of its flags are set. Any other index passes.
     */
    public static boolean checkFlags(int index, Actor actor) {
        switch (index) {
            case 3:
            case 4:
            case 5:
                return ((boolean[]) actor.slots[1])[0] && ((boolean[]) actor.slots[1])[1] && ((boolean[]) actor.slots[1])[2];
            case 6:
            case 7:
            case 8:
                return ((boolean[]) actor.slots[1])[3] && ((boolean[]) actor.slots[1])[4] && ((boolean[]) actor.slots[1])[5];
            default:
                return true;
        }
    }

    public static void updateAll2(Actor node) {
        if ((Actor) node.slots[7] != null) {
            // Propagate the looked-up objects to the sub-objects
            Actor windowSculpt = (Actor) getObject(1, (Actor) node.slots[4]);
            ((Actor) node.slots[6]).slots[0] = windowSculpt;
            Actor windowSculpt2 = (Actor) getObject(2, (Actor) node.slots[4]);
            ((Actor) node.slots[5]).slots[0] = windowSculpt2;

            // Attach to parent layout
            CityLogic.attachChildTo((Actor) node.slots[1], (Actor) node.slots[7]);
        }

        // Only the first counters[0] children are processed.
        for (int j = 0; j < node.counters[0]; ++j)
            ((Actor[]) node.slots[2])[j].processState();

    }

    private static void addChild(Actor ctx) {
        // The new child goes at the current count, so slots[3] must be longer than that count.
        int i = CityLogic.getIndex((Actor) ctx.slots[2]);
        ((Actor[]) ctx.slots[3])[i] = null;
        ((Actor[]) ctx.slots[3])[i] = new Actor((Actor) ctx.slots[2], 4);
        Actor layoutSculpt = (Actor) ((Actor) getRootNode().slots[10]).slots[16];
        int offset = layoutSculpt.counters[2];
        Actor economy = (Actor) CityLogic.getLinkedC5(CityLogic.getCurrentPlayer()).slots[2];
        // Adds the current player's economy counter to the layout offset.
        layoutSculpt.counters[2] = offset + economy.counters[0];
    }

    private static boolean canMove(Actor model) {
        if ((byte) model.flagOne == 6) {
            CityLogic.handleKey(((Slot[]) ((Actor) getRootNode().slots[10]).slots[10])[14]);
            return false;
        }
        boolean allowed = true;
        // While slot 14 is locked, every move is allowed. Otherwise each of requirements 0..11
        // that applies must pass.
        if (!((Slot[]) ((Actor) getRootNode().slots[10]).slots[10])[14].active) {
            for (int i = 0; i < 12; i++)
                if (CityLogic.isSelectable((byte) i, model) && !checkRequirement((byte) i, model)) {
                    allowed = false;
                    break;
                }
        }
        return allowed;
    }

    public static void seekTo(int pos, Actor reader) {
        if (reader.type != 33) {
            int chunksLength = serializedSize(reader);
            int itemsPerChunk = reader.counters[3];
            int targetChunkIndex;
            int targetValIndex;

            if (pos >= chunksLength) {
                // A pos at or past the end clamps to the end of the last chunk. For example,
                // length 250 and 100 per chunk give chunk 2, offset 50. counters[3] must not be 0.
                targetChunkIndex = (chunksLength - 1) / itemsPerChunk;
                targetValIndex = chunksLength - targetChunkIndex * itemsPerChunk;
            } else {
                // For example, pos 130 with 100 per chunk gives chunk 1, offset 30.
                targetChunkIndex = pos / itemsPerChunk;
                targetValIndex = pos % itemsPerChunk;
            }

            // Only a forward move inside the open chunk can skip just the difference. Any other
            // move reopens the chunk and skips the full in-chunk offset.
            boolean sameChunk = targetChunkIndex == reader.counters[0] && targetValIndex >= reader.counters[2];
            if (sameChunk)
                targetValIndex -= reader.counters[2];
            else {
                reader.counters[0] = targetChunkIndex;
                CityLogic.closeStream(reader);
                openResource(reader.counters[0], reader);
            }

            int totalSkipped = 0;
            int skipped = -1;
            try {
                // A skip of 0 ends the loop, so a short stream cannot loop forever. counters[2]
                // then advances only by what was actually skipped.
                while (totalSkipped < targetValIndex && skipped != 0) {
                    skipped = (int) ((InputStream) reader.slots[2]).skip(targetValIndex - totalSkipped);
                    totalSkipped += skipped;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            reader.counters[2] = reader.counters[2] + totalSkipped;
        } else
            reader.counters[1] = pos;
    }

    public static void setColorScheme(int theme, Actor sculpt) {
        switch (sculpt.type) {
            case 81:
                Actor colorScheme = null;
                switch (theme) {
                    // For type 81, unknown themes use theme 1's scheme. For other types they use
                    // 223.
                    default:
                    case 1:
                        colorScheme = CityLogic.findObject(2523213);
                        break;
                    case 0:
                        colorScheme = CityLogic.findObject(2490444);
                        break;
                    case 2:
                        colorScheme = CityLogic.findObject(2555982);
                        break;
                }
                sculpt.slots[5] = colorScheme;
                break;
            default:
                int color;
                switch (theme) {
                    case 0:
                        color = 2719827;
                        break;
                    case 1:
                        color = 2752596;
                        break;
                    case 2:
                        color = 2785365;
                        break;
                    default:
                        color = 223;
                        break;
                }
                Actor layoutSculpt = (Actor) ((Actor) getRootNode().slots[10]).slots[4];
                if (color != layoutSculpt.counters[0])
                    layoutSculpt.counters[0] = color;
                sculpt.slots[2] = CityLogic.findObject(2818134);
                break;
        }
    }

    public static void layoutItem(int position, Actor menuItem) {
        // The width is (position + 1) * 7, exact because the multiply comes first. For example,
        // position 2 gives 21: the next item is sized 19, the text sits at 20 and the bar is 21 by
        // 3.
        short destX = (short) ((position + 1) * 70 / 10);
        Actor next = (Actor) menuItem.slots[5];
        CityLogic.setSize((short) ((position + 1) * 70 / 10 - 2), CityLogic.getHeight((Actor) menuItem.slots[5]), next);
        Actor textBlock = (Actor) menuItem.slots[6];
        CityLogic.setPosition((short) (destX - 1), getTop((Actor) menuItem.slots[6]), textBlock);
        CityLogic.setSize(destX, (short) 3, (Actor) menuItem.slots[12]);
    }

    private static void loadImages(Group group) {
        // Kind 1 also loads the text from the target. Every kind loads the title from the source.
        if (group.kind != 1) {
            group.title = (Segment) getObject(0, (Actor) group.result.slots[0]);
        } else {
            group.title = (Segment) getObject(0, (Actor) group.result.slots[0]);
            group.text = (Segment) getObject(0, (Actor) group.link.slots[0]);
        }
    }
    public static void finishStep(int value, Actor actor) {
        if (actor.type != 114) {
            actor.flags[8] = 1;
            actor.counters[3] = value;
            CityLogic.registerItem(actor);
        } else {
            int result = value;
            Actor target = ((Actor) actor.slots[2]);
            CityLogic.registerItem(((Actor) actor.slots[1]));
            // -1 asks for a derived value: counters[1] when the target's counter is negative, else
            // 0.
            if (-1 == value) {
                int negative;
                if (getCounter(target) < 0) {
                    negative = 1;
                } else {
                    negative = 0;
                }
                if (negative == 0) {
                    result = 0;
                } else {
                    result = actor.counters[1];
                }
            }
            // Only the first result is kept, because a nonzero counters[2] is never overwritten
            // here.
            if (target.counters[2] == 0) {
                target.counters[2] = result;
            }
            CityLogic.resetRequest(target);
            target.tick(0, 0);
        }
    }

    public static void advanceTurn(Actor actor) {
        if (actor.type != 149) {
            addChild(actor);
            Actor panel = ((Actor) getRootNode().slots[10]);
            execute(5, ((Actor[]) panel.slots[3]));
        } else {
            // Two marks are set. The count is read again after the first mark, and the second
            // array is indexed by that second value.
            Actor group = ((Actor) actor.slots[5]);
            int pairIndex = CityLogic.getPairCount(group);
            boolean[] marks = ((boolean[]) group.slots[1]);
            marks[pairIndex] = true;
            int nextPairIndex = CityLogic.getPairCount(group);
            marks = ((boolean[]) group.slots[0]);
            marks[nextPairIndex] = true;
            if (CityLogic.isGroupReady(pairIndex, group)) {
                group.flagOne = 0;
                updateState(group);
            }
            // The recursion ends only once the current state is no longer type 149.
            advanceTurn(getCurrentState());
        }
    }

    private static void applyLevels(int index, byte level, int delta, Actor actor) {
        // A level of -1 hides both icons for this index. Any other level shows both.
        if (level != -1) {
            byte shifted = ((byte) (level + 0));
            int levelFrame;
            // Levels 10 and 11 use frames 13 and 14. Every other level is used as its own frame
            // number.
            if (shifted == 10) {
                levelFrame = 13;
            } else {
                if (shifted == 11) {
                    levelFrame = 14;
                } else {
                    levelFrame = (shifted - 0);
                }
            }
            Actor deltaIcon = ((Actor[]) actor.slots[16])[index];
            int deltaFrame;
            // Delta buckets: 10 and up gives 7, 5 to 9 gives 6, 0 to 4 gives 5, -1 to -5 gives 2,
            // -6 to -10 gives 3, and below -10 gives 4.
            if (delta >= 10) {
                deltaFrame = 7;
            } else {
                if (delta >= 5) {
                    deltaFrame = 6;
                } else {
                    if (delta >= 0) {
                        deltaFrame = 5;
                    } else {
                        if (delta >= -5) {
                            deltaFrame = 2;
                        } else {
                            if (delta >= -10) {
                                deltaFrame = 3;
                            } else {
                                deltaFrame = 4;
                            }
                        }
                    }
                }
            }
            setFrame(deltaFrame, deltaIcon);
            setFrame(levelFrame, ((Actor[]) actor.slots[17])[index]);
            CityLogic.setCityFlag(true, ((Actor[]) actor.slots[16])[index]);
            CityLogic.setCityFlag(true, ((Actor[]) actor.slots[17])[index]);
        } else {
            CityLogic.setCityFlag(false, ((Actor[]) actor.slots[16])[index]);
            CityLogic.setCityFlag(false, ((Actor[]) actor.slots[17])[index]);
        }
    }

    /**
     * single returns the base size of 1 or 2. Otherwise the base is multiplied by the case factor,
     * so case 27 gives 2 * 36 = 72. Unlisted keys and types give 0, and type 0 is always 271.
     */
    public static int getSlotSize(boolean single, Actor actor) {
        short type = actor.type;
        int size;
        if ((type == 74) || (type == 179)) {
            switch (mapEventToKey(CityLogic.getInfoRef(CityLogic.getLinkedC(CityLogic.getCurrentPlayer())))) {
                case 3: {
                    int factor;
                    if (single) {
                        factor = 1;
                    } else {
                        factor = 8;
                    }
                    size = (1 * factor);
                    break;
                }
                case 4: {
                    int factor;
                    if (single) {
                        factor = 1;
                    } else {
                        factor = 8;
                    }
                    size = (1 * factor);
                    break;
                }
                case 6: {
                    int factor;
                    if (single) {
                        factor = 1;
                    } else {
                        factor = 9;
                    }
                    size = (2 * factor);
                    break;
                }
                case 17: {
                    int factor;
                    if (single) {
                        factor = 1;
                    } else {
                        factor = 9;
                    }
                    size = (2 * factor);
                    break;
                }
                case 19: 
                case 20: 
                case 21: 
                case 22: 
                case 23: {
                    int factor;
                    if (single) {
                        factor = 1;
                    } else {
                        factor = 9;
                    }
                    size = (1 * factor);
                    break;
                }
                case 26: {
                    int factor;
                    if (single) {
                        factor = 1;
                    } else {
                        factor = 36;
                    }
                    size = (1 * factor);
                    break;
                }
                case 27: {
                    int factor;
                    if (single) {
                        factor = 1;
                    } else {
                        factor = 36;
                    }
                    size = (2 * factor);
                    break;
                }
                default: {
                    size = 0;
                    break;
                }
            }
        } else {
            if (type != 169) {
                if (type != 0) {
                    size = 0;
                } else {
                    size = 271;
                }
            } else {
                int factor;
                if (single) {
                    factor = 1;
                } else {
                    factor = 36;
                }
                size = (2 * factor);
            }
        }
        return size;
    }

    public static void handleSelect(int selection, Actor actor) {
        short type = actor.type;
        if (type != 13) {
            if (type == 6) {
                if (selection == 1) {
                    // The panel is fetched again before the second command rather than reused from
                    // the first fetch.
                    Actor panel = ((Actor) getRootNode().slots[10]);
                    execute(5, ((Actor[]) panel.slots[3]));
                    panel = ((Actor) getRootNode().slots[10]);
                    execute(4, ((Actor[]) panel.slots[3]));
                }
            }
        } else {
            if (selection == 1) {
                Actor panel = ((Actor) getRootNode().slots[10]);
                execute(3, ((Actor[]) panel.slots[3]));
            }
        }
    }

    public static void markHitUnit(int x, int y, Actor actor) {
        Cell2 cell;
        ListNode node = ((ListNode) ((Actor) actor.slots[8]).slots[0]);
        // Only the first cell containing the point is removed. The method returns at once, so the
        // list is not walked after it has changed.
        while (node != null) {
            cell = node.value;
            if (!CityLogic.isInsideArea(x, y, cell)) {
                node = node.next;
            } else {
                removeNode(cell, ((Actor) actor.slots[8]));
                ((Actor) actor.slots[4]).flagOne = 1;
                return;
            }
        }
    }

    public static void advancePhase(Actor actor) {
        Actor panel = ((Actor) getRootNode().slots[10]);
        CityLogic.handleKey((((Slot[]) panel.slots[10]))[14]);
        Actor phaseHolder = ((Actor) actor.slots[2]);
        byte phase = (byte) phaseHolder.flagOne;
        // Phase 2 moves to 3, and phases 3 and 5 both return to 1. Any other phase is left as it
        // is.
        if (phase == 2) {
            phaseHolder.flagOne = 3;
            return;
        }
        if (phase == 3 || (byte) phaseHolder.flagOne == 5) {
            phaseHolder.flagOne = 1;
        }
    }

    // Reads across consecutive resource parts, opening the next part when the current one is used up.
    public static int readFully(byte[] buffer, int offset, int length, Actor reader) {
        // counters[0] is the current part, counters[2] the position inside it and counters[4] its
        // size. With 30 bytes left in a part and length 100, the first chunk takes 30 and the next
        // part supplies the other 70.
        int remaining = length;
        int end = (offset + length);
        do {
            int available = reader.counters[4] - reader.counters[2];
            // A used-up part is closed before the next one opens, and openResource resets
            // counters[2] to 0. That is why available can be taken as the full new size.
            if (available <= 0) {
                CityLogic.closeStream(reader);
                reader.counters[0] = (reader.counters[0] + 1);
                openResource(reader.counters[0], reader);
                available = reader.counters[4];
            }
            int chunk = available;
            if (remaining < available) {
                chunk = remaining;
            }
            int read = 0;
            readChunk: {
                try {
                    int n;
                    do {
                        // end - remaining is offset plus the bytes already copied. A single read
                        // may return fewer bytes than asked, so reads repeat until the chunk is
                        // full.
                        n = ((InputStream) reader.slots[2]).read(buffer, ((end - remaining) + read), (chunk - read));
                        if (n > 0) {
                            read += n;
                        }
                        if (read == chunk) {
                            break readChunk;
                        }
                    } while (n >= 0);
                    throw new IOException();
                } catch (Exception ignored) {
                }
                // A stream that fails or ends first stops the read, which counts the bytes that
                // arrived.
                reader.counters[2] = (reader.counters[2] + read);
                return length - remaining + read;
            }
            reader.counters[2] = (reader.counters[2] + chunk);
            remaining -= chunk;
        } while (remaining > 0);
        return length;
    }

    public static void releaseResources(Actor actor) {
        clearPanels(actor);
        if ((actor.slots[5]) != null) {
            CityLogic.setParent(null, ((Actor) actor.slots[5]));
            actor.slots[5] = null;
        }
        if ((actor.slots[4]) != null) {
            int i = 0;
            // Every child is unlinked before the count is set to 0, so the loop bound still holds
            // the old count.
            while (i < ((Actor) actor.slots[4]).counters[1]) {
                CityLogic.setParent(null, CityLogic.getChildAt(i, ((Actor) actor.slots[4])));
                i += 1;
            }
            ((Actor) actor.slots[4]).counters[1] = 0;
            actor.slots[4] = null;
        }
    }

    // table[0] holds the entry count, table[5] a fallback key, table[6] the cached index, entries start at 7.
    public static int findIndex(int key, short[] table) {
        if (table[6] != -1) {
            short cached = table[6];
            short next;
            if (cached < table[0] - 1) {
                next = (short) (cached + 1);
            } else {
                next = 0;
            }
            short candidate = next;
            if (table[7 + cached] <= key && (next == 0 || table[7 + next] > key)) {
                return cached;
            }
            short afterCandidate;
            if (candidate < table[0] - 1) {
                afterCandidate = (short) (candidate + 1);
            } else {
                afterCandidate = 0;
            }
            if (table[7 + candidate] <= key && (afterCandidate == 0 || table[7 + afterCandidate] > key)) {
                table[6] = candidate;
                return candidate;
            }
        }
        // Binary search for the last entry at or below key, so entries must rise from index 7 on
        // and table[0] must be at least 1. With entries 0, 10, 20, key 15 returns 1 and key 20
        // returns 2.
        int middle = (table[0] >> 1);
        int high = (table[0] - 1);
        int low = 0;
        while (high != low) {
            short entry = table[7 + middle];
            if (entry < key) {
                low = middle;
                int step = ((high - middle) >> 1);
                if (step <= 0) {
                    step = 1;
                }
                middle += step;
                continue;
            }
            if (entry <= key) {
                table[6] = ((short) middle);
                return middle;
            }
            high = (middle - 1);
            middle = (high - ((high - low) >> 1));
        }
        // Only a key below the first entry gets here with no match. The cache is cleared, and the
        // search is retried once with the fallback key. The check against key stops the recursion
        // when the fallback itself has no match.
        if ((low == 0) && ((table[7]) > key)) {
            table[6] = -1;
            if (table[5] != 0 && table[5] != key) {
                return findIndex(table[5], table);
            }
            return -1;
        }
        table[6] = ((short) low);
        return low;
    }

    public static boolean isIdle(Actor actor) {
        short type = actor.type;
        // Types 149, 155 and 4 pass the question to another actor: the current state, the owner,
        // and slots[2].
        if (type == 149) {
            return isIdle(getCurrentState());
        }
        if (type != 4) {
            if (type != 155) {
                // A positive scroll offset always counts as busy. Otherwise the first entry in
                // state 1 is moved to state 2 and queued, and the call reports busy because work
                // was just queued. Only when no such entry is left does it report idle.
                if (getScrollOffset(actor) <= 0) {
                    Actor entries = getEntries(actor);
                    Cell2 found;
                    while (true) {
                        if (!CityLogic.isBelowLimit(entries)) {
                            found = null;
                            break;
                        }
                        Cell2 entry = nextEntry(entries);
                        if (entry.state == 1) {
                            found = entry;
                            break;
                        }
                    }
                    if (found == null) {
                        return true;
                    } else {
                        found.ticks = 0;
                        found.state = 2;
                        CityLogic.queueCell(found, getCurrentState());
                    }
                }
                return false;
            }
            return isIdle(CityLogic.getRoot(actor));
        }
        return isIdle(((Actor) actor.slots[2]));
    }

    public static void applyPercentStats(Actor actor) {
        if (actor.type != 4) {
            applyPercentStats(CityLogic.getRoot(actor));
        } else {
            int percent = getSlot(((byte) 5), actor);
            Actor stats = ((Actor) actor.slots[2]);
            // Integer division truncates. With slot 7 at 250 and 40 percent, 100 is allocated.
            CityLogic.allocateAmount(((byte) 0), ((CityLogic.readFromSlot3(((byte) 7), actor) * percent) / 100), stats);
            stats = ((Actor) actor.slots[2]);
            int allocated = CityLogic.allocateAmount(((byte) 2), ((CityLogic.readFromSlot3(((byte) 8), actor) * percent) / 100), stats);
            stats = ((Actor) actor.slots[2]);
            // The third amount scales what the second call actually allocated, by (100 + slot 4)
            // percent. 80 allocated with slot 4 at 25 gives 100.
            CityLogic.allocateAmount(((byte) 1), ((allocated * (100 + CityLogic.readFromSlot3(((byte) 4), actor))) / 100), stats);
        }
    }

    public static int mapKeyCode(int keyCode, MainCanvas renderer) {
        if (keyCode == 1) {
            return 1;
        }
        if (keyCode == 6) {
            return 2;
        }
        if (keyCode == 2) {
            return 3;
        }
        if (keyCode == 5) {
            return 4;
        }
        if (keyCode == 99999) {
            return 22;
        }
        if (keyCode == 99999) {
            return 23;
        }
        if (keyCode == 42) {
            return 17;
        }
        if (keyCode == 35) {
            return 18;
        }
        if (keyCode == -5) {
            return 20;
        }
        if (keyCode == -6) {
            return 24;
        }
        if (keyCode == -9996) {
            return 24;
        }
        if (keyCode == -7) {
            return 25;
        }
        if (keyCode == -9997) {
            return 25;
        }
        if (keyCode == 42) {
            return 17;
        }
        if (keyCode == 35) {
            return 18;
        }
        // Codes 48 to 57 are the MIDP digit keys 0 to 9 and map to 7 to 16. 42 and 35 are star and
        // pound.
        if (keyCode == 48) {
            return 7;
        }
        if (keyCode == 49) {
            return 8;
        }
        if (keyCode == 50) {
            return 9;
        }
        if (keyCode == 51) {
            return 10;
        }
        if (keyCode == 52) {
            return 11;
        }
        if (keyCode == 53) {
            return 12;
        }
        if (keyCode == 54) {
            return 13;
        }
        if (keyCode == 55) {
            return 14;
        }
        if (keyCode == 56) {
            return 15;
        }
        if (keyCode == 57) {
            return 16;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        // A code with no explicit match falls back to the MIDP game action: UP, LEFT, RIGHT and
        // DOWN map like the direct codes 1, 2, 5 and 6, and FIRE maps to 20. getGameAction throws
        // for codes the device does not know, so an exception reads as no key. A code of 0 is
        // never passed to it.
        if (keyCode != 0) {
            try {
                switch (renderer.getGameAction(keyCode)) {
                    case 1: {
                        return 1;
                    }
                    case 2: {
                        return 3;
                    }
                    case 5: {
                        return 4;
                    }
                    case 6: {
                        return 2;
                    }
                    case 8: {
                        return 20;
                    }
                    default: {
                        return 0;
                    }
                }
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    public static boolean isNear(byte kind, int x, int y, int range, Actor actor) {
        if (actor.type != 4) {
            // Distance is Manhattan: a cell at (3, 7) and a point at (5, 4) are 2 + 3 = 5 apart. A
            // range of 0 or less is never near.
            if (range > 0) {
                Actor entries = getEntries(actor);
                while (CityLogic.isBelowLimit(entries)) {
                    Cell2 cell = nextEntry(entries);
                    if ((kind == getKindCode(cell)) && !checkCell(cell)) {
                        int dx = (cell.x - x);
                        if (dx < 0) {
                            dx = (-dx);
                        }
                        int distanceX = dx;
                        int dy = (cell.y - y);
                        if (dy < 0) {
                            dy = (-dy);
                        }
                        if ((distanceX + dy) <= range) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return isNear(kind, x, y, range, ((Actor) actor.slots[2]));
    }

    public static void removeItem(Controller controller, Actor actor) {
        if (actor.type != 91) {
            removeItem(controller, ((Actor) actor.slots[17]));
        } else {
            int i = 0;
            while (i < actor.counters[0]) {
                if (controller == ((Controller[]) actor.slots[0])[i]) {
                    // The last live element moves into the freed index and its old place is
                    // nulled, so the order of the list is not kept.
                    actor.counters[0] = (actor.counters[0] - 1);
                    ((Controller[]) actor.slots[0])[i] = ((Controller[]) actor.slots[0])[actor.counters[0]];
                    ((Controller[]) actor.slots[0])[actor.counters[0]] = null;
                }
                i += 1;
            }
        }
    }

    public static void copyState(Actor source, Actor target) {
        // Every read consumes source in sequence, so the order of these reads is part of the
        // format.
        CityLogic.getRequiredType(source, target);
        short value = getYValue(source);
        target.flags[5] = value;
        value = getYValue(source);
        target.flags[6] = value;
        short flag = (short) (CityLogic.readBoolean(source) ? 1 : 0);
        target.flags[3] = flag;
        byte byteValue = readByte(source);
        target.flags[4] = byteValue;
        // The child count is read before the children, and each child is linked to target as it is
        // read.
        short childCount = getYValue(source);
        int i = 0;
        while (i < childCount) {
            CityLogic.setParent(target, ((Actor) readValue(((byte) -58), true, false, source)));
            i += 1;
        }
    }

    public static void updateUnitMode(boolean enabled, int mode, Controller controller) {
        byte type = controller.type2;
        if (type != 9) {
            if (type != 3) {
                CityLogic.refreshUnitMode(enabled, mode, controller);
            } else {
                CityLogic.refreshUnitMode(enabled, mode, controller);
                // Only enabled units of type 3 with tier 0 to 8 have their model hidden and handed
                // to the menu.
                if ((enabled) && ((controller.tier >= 0) && (controller.tier <= 8))) {
                    CityLogic.setCityFlag(false, controller.model);
                    controller.release();
                    controller.menu.counters[1] = 1000;
                    Actor menu = controller.menu;
                    menu.slots[0] = controller.model;
                    menu.counters[0] = 0;
                    CityLogic.resetRequest(controller.menu);
                }
            }
        } else {
            if (enabled) {
                // Type 9 applies its action to the parent before the mode refresh, and only when
                // enabling.
                CityLogic.sendCommand(((byte) 9), controller.parent);
            }
            CityLogic.refreshUnitMode(enabled, mode, controller);
        }
    }

    public static boolean isPlayerReady(Actor actor) {
        int notSet;
        if (!CityLogic.hasFlag10((Actor) actor.slots[10])) {
            notSet = 1;
        } else {
            notSet = 0;
        }
        if (notSet == 0) {
            int blocked;
            if ((byte) getCurrentTarget().flagOne == 6) {
                blocked = 1;
            } else {
                blocked = 0;
            }
            // Ready needs all three: the node is not in state 6, the player's event maps to key 0,
            // and the player's header is set.
            if (blocked == 0
                    && mapEventToKey((Marker) CityLogic.getLinkedC(CityLogic.getCurrentPlayer()).slots[3]) == 0
                    && CityLogic.isHeaderSet(CityLogic.getLinkedC(CityLogic.getCurrentPlayer()))) {
                return true;
            }
        }
        return false;
    }

    public static void setSelectedRecursive(boolean selected, Actor actor) {
        Actor node;
        // The listed types are leaves. They get no recursion and no event, and are only unlinked
        // from the root selection when deselected.
        switch (actor.type) {
            case 8: 
            case 17: 
            case 30: 
            case 49: 
            case 54: 
            case 60: 
            case 61: 
            case 76: 
            case 86: 
            case 122: 
            case 183: {
                if (!selected) {
                    node = getRootNode();
                    if (((Actor) node.slots[4]) == actor) {
                        CityLogic.refreshLinks(node);
                    }
                }
                return;
            }
            default: {
                if (!selected) {
                    node = getRootNode();
                    if (((Actor) node.slots[4]) == actor) {
                        CityLogic.refreshLinks(node);
                    }
                }
                // Children are reached through slots[3] and then each sibling's slots[0]. They are
                // all updated before this actor's own event is sent.
                node = (Actor) actor.slots[3];
                while (node != null) {
                    setSelectedRecursive(selected, node);
                    node = (Actor) node.slots[0];
                }
                int flag = 1;
                if (!selected) {
                    flag = 0;
                }
                dispatchEvent(actor, -122, flag, actor);
                return;
            }
        }
    }

    public static void openResource(int part, Actor reader) {
        // counters[1] is the total size and counters[3] the part size. Every part but the last is
        // full, and the last holds the rest. A total of 2500 with parts of 1000 gives 1000, 1000
        // and 500. A part size of 0 or less leaves counters[4] as it was.
        int partSize = reader.counters[3];
        if (partSize > 0) {
            int fullParts = (reader.counters[1] / partSize);
            int size;
            if (part < fullParts) {
                size = partSize;
            } else {
                size = (reader.counters[1] - (fullParts * partSize));
            }
            reader.counters[4] = size;
        }
        reader.counters[2] = 0;
        Segment baseName = ((Segment) reader.slots[1]);
        String path = charsToString(copyArray(new Segment(part, 3), baseName));
        // The stream is looked up through a system class. A missing resource leaves slots[2] null.
        InputStream stream = System.out.getClass().getResourceAsStream(path);
        if (stream == null) {
            reader.slots[2] = null;
        } else {
            reader.slots[2] = stream;
        }
    }

    public static void clearPanels(Actor actor) {
        short type = actor.type;
        // Each type keeps its panel in its own slot: 30 in 6, 97 in 29, the rest in 17.
        if (type != 30) {
            if (type != 97) {
                if ((actor.slots[17]) != null) {
                    CityLogic.setParent(null, ((Actor) actor.slots[17]));
                    actor.slots[17] = null;
                }
            } else {
                if ((actor.slots[29]) != null) {
                    CityLogic.setParent(null, ((Actor) actor.slots[29]));
                    actor.slots[29] = null;
                }
            }
        } else {
            if ((actor.slots[6]) != null) {
                CityLogic.setParent(null, ((Actor) actor.slots[6]));
                actor.slots[6] = null;
            }
        }
    }

    private static Actor createEntity2(int code, Context ctx) {
        Actor result = null;
        switch (code) {
            case -30: result = new Actor(21, 4685967, -51, -45, 14, 28); break;
            case -19: result = new Actor(20, 4685967, -50, -48, 13, 28); break;
            case -18: result = new Actor(19, 4685967, -49, -45, 12, 28); break;
            case -17: result = new Actor(18, 4685967, -44, -45, 11, 28); break;
            case -16: result = new Actor(9, 4554891, 150); break;
            case -15: result = new Actor(10, 4522122, 77); break;
            case -14: result = new Actor(11, 4587660, 13); break;
            case -13: result = new Actor(13, 4620429, 119); break;
            case -11: result = new Actor(24, 4718736, 6); break;
            case -10: result = new Actor(8, 4489353, 44); break;
            case -9: result = new Actor(3, 4391046, 3000, 108); break;
            case -8: result = new Actor(5, 4685967, -35, -36, 19, 184); break;
            case -6: result = new Actor(12, 4456584, 145); break;
            case -5: result = new Actor(6, 4456584, 145); break;
            case -2: result = new Actor(2, 4423815, 3000, 137); break;
        }
        // Codes not listed above are handed to the option item factory.
        if (result == null) {
            result = CityLogic.createOptionItem(code, ctx);
        }
        return result;
    }

    public static void resetStats(Actor actor) {
        if (actor.type != 4) {
            resetStats(CityLogic.getRoot(actor));
        } else {
            Actor stats = ((Actor) actor.slots[3]);
            setLevel(((byte) 10), CityLogic.getLinkedC(CityLogic.getCurrentPlayer()).counters[0], stats);
            setLevel(((byte) 11), getTimeLeft(getCurrentTarget()), stats);
            // Column 0 of each of the 12 rows is copied into column 1.
            int i = 0;
            while (i < 12) {
                int[] row = ((int[][]) stats.slots[3])[i];
                row[1] = row[0];
                i += 1;
            }
        }
    }

    public static int getDamage(byte slot, int index, Actor actor) {
        Actor mapState = CityLogic.getDistricts(CityLogic.getCurrentPlayer());
        // The override in slots[2] is used only for the best index, and only when that tile is not
        // marked. Otherwise the per-index entry answers.
        if (((Actor) actor.slots[2]) != null && index == CityLogic.getIndex(((Actor) actor.slots[2]))) {
            int tileIndex = CityLogic.computeTileIndex(index, mapState);
            if (!((boolean[]) mapState.slots[0])[tileIndex]) {
                return getSlot(slot, ((Actor) actor.slots[2]));
            }
        }
        return getSlot(slot, (((Actor[]) actor.slots[3])[index]));
    }

    public static boolean hasAllStats(Actor actor) {
        // Each of the four linked actors must be present and powered, and the state must be 3.
        if (((Actor) actor.slots[0]) != null && CityLogic.isPowered(((Actor) actor.slots[0]))
                && ((Actor) actor.slots[5]) != null && CityLogic.isPowered(((Actor) actor.slots[5]))
                && ((Actor) actor.slots[4]) != null && CityLogic.isPowered(((Actor) actor.slots[4]))
                && ((Actor) actor.slots[3]) != null && CityLogic.isPowered(((Actor) actor.slots[3]))
                && 3 == ((byte) actor.state)) {
            return true;
        }
        return false;
    }

    public static void copyFrame(Actor source, Actor target) {
        target.slots[0] = (Actor) readValue(((byte) -1), true, false, source);
        int value = readInt(source);
        target.counters[0] = value;
        boolean flag = CityLogic.readBoolean(source);
        boolean cleared;
        if ((byte) target.flagOne == 0) {
            cleared = true;
        } else {
            cleared = false;
        }
        // flag true stands for flagOne 0. A change happens only when they disagree, and it also
        // clears flags[0].
        if (flag != cleared) {
            short state;
            if (flag) {
                state = 0;
            } else {
                state = 1;
            }
            target.flagOne = state;
            target.flags[0] = 0;
        }
    }

    public static void setActive(boolean active, Actor actor) {
        // Setting the same state again does nothing and sends no event.
        if ((active ? 1 : 0) != (actor.flags[7])) {
            if (!active) {
                // On deactivation flags[8] is cleared and its event sent before flags[7] changes,
                // so listeners still see the actor as active.
                if ((actor.flags[8]) != 0) {
                    CityLogic.setFlag(false, actor);
                    dispatchEvent(actor, -125, 3, actor);
                }
                CityLogic.setFlags(false, false, actor);
            }
            actor.flags[7] = ((short) (active ? 1 : 0));
            int flag = (active ? 1 : 0);
            dispatchEvent(actor, -126, flag, actor);
            // Player buildings have their links refreshed only after deactivation.
            if (((actor.flags[7]) == 0) && (CityLogic.isPlayerBuilding(actor))) {
                CityLogic.refreshLinks(actor);
            }
        }
    }

    public static int computeResult(Node node) {
        // Kind 1 ranks the current player. Other kinds return 2 unless hovering.
        if (1 != node.kind) {
            int single;
            if (1 == node.kind) {
                single = 1;
            } else {
                single = 0;
            }
            if ((single == 0) && (CityLogic.isHovering(node))) {
                return getKindCode(node.cell);
            }
            return 2;
        } else {
            Actor player = CityLogic.getCurrentPlayer();
            return getSize((byte) CityLogic.getBaseValue(((Actor) player.slots[6])), ((Actor) player.slots[0]));
        }
    }

    private static void linkTarget(Actor actor) {
        resetTimers(actor);
        Actor target = ((Actor) getObject(-1, ((Actor) actor.slots[4])));
        actor.slots[8] = target;
        // The target is handed on through slots[9] only when its flags[7] is set. slots[4] must
        // yield a non-null target.
        if (((Actor) actor.slots[8]).flags[7] != 0) {
            ((Actor) actor.slots[9]).slots[1] = (Actor) actor.slots[8];
        }
    }

    private static byte findRank(byte stat, Actor actor) {
        // The rank runs from 0 to 6 and counts the leading thresholds the value is below. With
        // thresholds 100, 80, 60, a value of 70 gives rank 2.
        int rank = 0;
        // Stats outside 0 to 4 index slots[2] by stat - 6, so they must be 6 or more.
        if ((stat < 0) || (stat > 4)) {
            while ((rank != 6) && (clampValue(stat, actor) < (((Segment[]) actor.slots[2])[(stat - 6)]).values[rank])) {
                rank += 1;
            }
        } else {
            while ((rank != 6) && (clampValue(stat, actor) < ((Segment) actor.slots[0]).values[rank])) {
                rank += 1;
            }
        }
        return ((byte) rank);
    }

    private static void loadSprite(Actor source, ImageData image) {
        ImageData sprite = ((ImageData) readValue(((byte) -21), true, false, source));
        image.rotation = sprite.rotation;
        image.frame = sprite.frame;
        byte[] data = ((byte[]) readValue(((byte) 3), false, false, source));
        CityLogic.loadImageInto(sprite.data, data, image);
        // The pixels are cleared once they have been loaded into the image.
        image.data = null;
    }

    public static void initTextPanel(int textIndex, int resourceId, int left, int iconId, int top, Actor panel) {
        CityLogic.setTheme(4980888, panel);
        Actor frame = new Actor(162);
        panel.slots[14] = frame;
        panel.counters[9] = left;
        panel.counters[10] = top;
        Actor text = CityLogic.findObject(mixBits(1376298, textIndex));
        panel.slots[15] = text;
        Actor resource = CityLogic.findObject(resourceId);
        panel.slots[16] = resource;
        Actor icon = CityLogic.findObject(iconId);
        panel.slots[17] = icon;
        CityLogic.addChild((Actor) panel.slots[14], panel);
        panel.counters[4] = resourceId;
        panel.counters[3] = resourceId;
    }

    public static void refreshSelection(Actor screen) {
        startContent(screen);
        Actor list = (Actor) ((Actor) screen.slots[7]).slots[0];
        list.counters[1] = 0;
        Actor item = (Actor) getObject(-1, list);
        screen.slots[8] = item;
        CityLogic.attach((Actor) getObject(-1, list), (Actor) screen.slots[13]);
    }

    private static void layoutContent(Actor screen) {
        Actor list = (Actor) ((Actor) screen.slots[7]).slots[0];
        CityLogic.arrangeChildren(screen);
        Actor item = (Actor) getObject(5, list);
        CityLogic.setSize(makePair(CityLogic.getWidth(item), CityLogic.getHeight(item))[0], (short) (CityLogic.getEndY((Actor) screen.slots[16]) + 1), item);
    }

    public static boolean openLink(Segment key, boolean flag, Actor context) {
        Segment property = CityLogic.getAppPropertyValue(key);
        // The literal text "NULL" and an empty value both mean no link, and the result is false.
        if (CityLogic.segmentsEqual(CityLogic.toShortString("NULL"), property)) {
            return false;
        }
        boolean launched;
        if (property.shorts[0] == 0) {
            launched = false;
        } else {
            simcitymetropolis midlet = CityLogic.mainGame;
            String address = charsToString(property);
            boolean started = false;
            String enabled = charsToString(CityLogic.getAppPropertyValue(CityLogic.toShortString("Browser-Launch-Enabled")));
            // The browser is started only when Browser-Launch-Enabled is exactly "1".
            if (enabled != null && enabled.equals("1")) {
                try {
                    // The pending flag and address are set before launchBrowser runs. Any
                    // Throwable is swallowed, and the result is then false.
                    midlet.openUrlOnExit = true;
                    midlet.exitUrl = address;
                    exitApp(midlet);
                    started = true;
                } catch (Throwable e) {}
            }
            launched = started;
        }
        return launched;
    }

    public static short getLocale() {
        // Zero means the locale has not been worked out yet; any other value is cached and
        // returned as is.
        if (CityLogic.fallbackId != 0) {
            return CityLogic.fallbackId;
        }
        Segment forced = new Segment(CityLogic.getAppPropertyValue(CityLogic.toShortString("Force-Locale")), 3);
        // detectLanguage cuts its text down, so it gets a copy: the auto- test below reads forced whole.
        CityLogic.fallbackId = CityLogic.detectLanguage(new Segment(forced, 3));
        // A forced locale that resolves to 2 is returned without normalizing.
        if (CityLogic.fallbackId == 2) {
            return CityLogic.fallbackId;
        }
        // 1 means unresolved, so the handset locale is tried next. A missing or unreadable
        // property becomes "NULL".
        if (CityLogic.fallbackId == 1) {
            String name = "NULL";
            try {
                name = System.getProperty("microedition.locale");
            } catch (Exception e) {}
            if (name == null) {
                name = "NULL";
            }
            CityLogic.fallbackId = CityLogic.detectLanguage(CityLogic.toShortString(name));
        }
        CityLogic.fallbackId = findCode(CityLogic.fallbackId);
        if (CityLogic.fallbackId == 1) {
            Segment prefix = CityLogic.substringFrom(0, 5, forced);
            // A value such as "auto-xx" uses the text after the five-character prefix once the
            // handset locale gives no answer.
            if (CityLogic.segmentsEqual(CityLogic.toShortString("auto-"), prefix)) {
                CityLogic.fallbackId = findCode(CityLogic.detectLanguage(CityLogic.substringFrom(5, -1, forced)));
            }
        }
        // Anything still unresolved falls back to 2.
        if (CityLogic.fallbackId == 1) {
            CityLogic.fallbackId = 2;
        }
        return CityLogic.fallbackId;
    }

    public static void loadTitles(Actor screen) {
        Actor strings = CityLogic.findObject(-2139324250);
        setData((Segment) getObject(126, (Actor) strings.slots[0]), (Actor) screen.slots[6]);
        setData((Segment) getObject(3, (Actor) strings.slots[0]), (Actor) screen.slots[5]);
        release(strings);
    }

    public static void updateLabels(int slot, Actor screen) {
        // Three strings per index: index 2 gives element 10 first, then 11, or 12 in mode 6.
        int first = 4 + 3 * findSlotIndex(screen, slot);
        setData((Segment) getObject(first, (Actor) screen.slots[4]), (Actor) screen.slots[6]);
        int second = first + 1;
        if (CityLogic.getKind(screen) == 6) {
            second = first + 2;
        }
        setData((Segment) getObject(second, (Actor) screen.slots[4]), (Actor) screen.slots[5]);
    }

    public static void setLooping(boolean loop, Actor sound) {
        acquireLock();
        sound.flagOne = (short) (loop ? 1 : 0);
        if ((Actor) sound.slots[0] != null && (Player) ((Actor) sound.slots[0]).slots[2] != null) {
            Player player = (Player) ((Actor) sound.slots[0]).slots[2];
            int loopCount;
            if (loop) {
                // MMAPI treats -1 as looping without end and 1 as playing once. The state is
                // stored even when no player exists.
                loopCount = -1;
            } else {
                loopCount = 1;
            }
            try {
                player.setLoopCount(loopCount);
            } catch (IllegalStateException ignored) {
            }
        }
        CityLogic.decrementCounter();
    }

    private static int panelHeight(Path panel) {
        byte mode = panel.kind;
        // Mode 0 is 186 high, mode 1 uses the content height or 212 without content, and any other
        // mode is 212.
        if (mode != 1) {
            if (mode != 0) {
                return 212;
            }
            return 186;
        }
        short height;
        if (panel.actor == null) {
            height = 212;
        } else {
            height = CityLogic.getHeight(panel.actor);
        }
        return height;
    }

    public static void reloadScreen(Actor screen) {
        reloadContent(screen);
        Actor dialog = getSettingsNode();
        if (screen.flagOne != 0 && !isReadyKind(dialog)) {
            Actor overlay = (Actor) CityLogic.getCurrentPlayer().slots[6];
            int visible;
            if (CityLogic.isActive(CityLogic.getCurrentPlayer())) {
                visible = 1;
            } else {
                visible = 0;
            }
            overlay.state = (short) visible;
            overlay.flags[0] = 1;
            CityLogic.show((Actor) overlay.slots[3]);
        }
    }

    // Keeps the list ordered by depth (x + y minus footprint) for back-to-front drawing.
    public static void insertSorted(Cell2 object, Actor list) {
        ListNode previous = null;
        ListNode current = (ListNode) list.slots[0];
        // Equal depths end up after the existing entries, so ties keep insertion order. Example:
        // x=3, y=4, footprint 1 gives 12.
        int depth = 2 * (object.x + object.y - getKindCode(object));
        for (; current != null; current = current.next) {
            Cell2 other = current.value;
            if (depth < 2 * (other.x + other.y - getKindCode(other))) {
                break;
            }
            previous = current;
        }
        ListNode node = new ListNode(object, current);
        if (previous == null) {
            list.slots[0] = node;
            return;
        }
        previous.next = node;
    }

    public static int noticeIcon(Controller notice) {
        switch (notice.type2) {
            case 0:
            case 1:
            case 5:
            case 7:
                return 60;
            case 2:
                {
                    int icon;
                    if (getMarkerKind(CityLogic.getInfoRef(CityLogic.getSelection(CityLogic.getCurrentPlayer()))) == 9) {
                        icon = 61;
                    } else {
                        icon = 60;
                    }
                    return icon;
                }
            case 3:
                {
                    byte index = (byte) notice.index;
                    int icon;
                    if (index >= 0 && index <= 8) {
                        icon = 61;
                    } else {
                        icon = 54;
                    }
                    return icon;
                }
            case 4:
                return 62;
            default:
                {
                    int icon;
                    switch (getMarkerKind(CityLogic.getInfoRef(CityLogic.getSelection(CityLogic.getCurrentPlayer())))) {
                        case 18:
                            icon = 60;
                            break;
                        default:
                            icon = 62;
                            break;
                    }
                    return icon;
                }
        }
    }

    // Variable-length value: the low bit of each byte says whether another byte follows.
    public static short readVarShort(Actor stream) {
        // One to three bytes. Bits 1-7 of each byte carry data and bit 0 says another byte
        // follows. Example: bytes 0x05, 0x04 give 2 from the first byte with the flag set, then 4
        // << 6 = 256, so the value is 258. A single byte holds -64..63 because the shift keeps the
        // sign.
        byte first = readByte(stream);
        int value = first >> 1;
        if ((first & 1) != 0) {
            byte second = readByte(stream);
            // The mask drops bit 6, where the second byte's continuation flag lands, and keeps
            // only the low 7 bits of the first part.
            value = second << 6 & ~0x7f | value & 0x7f;
            if ((second & 1) != 0) {
                // The same applies here: the third byte's bit 0 lands on bit 13 and is masked out.
                // The result is cut to 16 bits on return.
                value = readByte(stream) << 13 & ~0x3fff | value & 0x3fff;
            }
        }
        return (short) value;
    }

    public static void disposeScreen(Actor screen) {
        // Children are disposed before the screen is detached and its content released.
        for (int i = 0; i < screen.counters[0]; i++) {
            ((Actor[]) screen.slots[6])[i].release2();
        }
        if ((Actor) screen.slots[8] != null) {
            CityLogic.attach(null, (Actor) screen.slots[8]);
            screen.slots[8] = null;
        }
        CityLogic.attach(null, screen);
        release((Actor) screen.slots[7]);
        screen.slots[7] = null;
        screen.slots[5] = null;
    }

    public static void resetToolbar(Actor screen) {
        Actor toolbar = (Actor) ((Actor) getRootNode().slots[10]).slots[9];
        setHead(null, toolbar);
        releaseBuffer(toolbar);
        CityLogic.setFirstChild(null, toolbar);
        CityLogic.setSecondChild(null, toolbar);
        CityLogic.releaseAll((Actor[]) screen.slots[1], 4, screen);
    }

    private static int titleFor(Actor node) {
        if (node.type != 171) {
            return mixBits(-2131787564, node.counters[1]);
        }
        if ((byte) node.flagOne != -1) {
            Actor focus = getSettingsNode();
            if (CityLogic.isAvailable((byte) node.flagOne, focus)) {
                Actor owner = CityLogic.getRoot(CityLogic.getCurrentPlayer());
                if (levelOf((byte) node.flagOne, owner) <= 2) {
                    return titleFor(getSettingsNode());
                }
            }
        }
        return -2137849681;
    }

    public static boolean isActiveState(Actor node) {
        int primary;
        // True only for states 1, 3, 4 and 5.
        if ((byte) node.state != 3 && (byte) node.state != 1) {
            primary = 0;
        } else {
            primary = 1;
        }
        if (primary == 0) {
            int secondary;
            if ((byte) node.state == 4) {
                secondary = 1;
            } else {
                secondary = 0;
            }
            if (secondary == 0 && (byte) node.state != 5) {
                return false;
            }
        }
        return true;
    }

    public static void previousPage(Actor screen) {
        screen.counters[6] = screen.counters[6] - 1;
        // Pages run 0..3, and going back from 0 wraps to 3.
        if (screen.counters[6] < 0) {
            screen.counters[6] = 3;
        }
        showPageTitle(screen.counters[6], screen);
        CityLogic.invalidate(getRootNode());
        showPage(screen.counters[6], screen);
        CityLogic.invalidate((Actor) screen.slots[8]);
    }

    private static void updateTier(Actor node) {
        boolean flagged = isFlagSet((byte) CityLogic.getLevel(node), node);
        // Levels 0-2, 3-5 and 6-8 give tiers 0, 1 and 2, plus one when flagged. Other levels leave
        // ints[0] unchanged.
        switch (CityLogic.getLevel(node)) {
            case 0:
            case 1:
            case 2:
                if (flagged) {
                    node.counters[0] = 1;
                    return;
                }
                node.counters[0] = 0;
                return;
            case 3:
            case 4:
            case 5:
                if (flagged) {
                    node.counters[0] = 2;
                    return;
                }
                node.counters[0] = 1;
                return;
            case 6:
            case 7:
            case 8:
                if (flagged) {
                    node.counters[0] = 3;
                    return;
                }
                node.counters[0] = 2;
                break;
            default:
                break;
        }
    }

    private static void removeHead(Actor queue) {
        Actor head = (Actor) queue.slots[1];
        if (head != null) {
            // refs[1] is the head and refs[0] the tail. A single-element queue clears both. An
            // empty queue keeps its count.
            if (head == (Actor) queue.slots[0]) {
                queue.slots[1] = null;
                queue.slots[0] = null;
            } else {
                queue.slots[1] = (Actor) head.slots[0];
                head.slots[0] = null;
            }
            queue.counters[0] = queue.counters[0] - 1;
        }
    }

    public static void centerImage(Actor image, Actor holder) {
        resetImage(holder);
        Actor frame = new Actor(true);
        holder.slots[6] = frame;
        Actor original = image.getParent();
        CityLogic.detachChild(image);
        short width = CityLogic.getWidth(image);
        // The width is rounded up to even (7 becomes 8). The tests below use the width before
        // rounding.
        CityLogic.setSize((short) (width + (width & 1)), CityLogic.getHeight(image), image);
        // A narrower image is centred inside the old width: 20 and 7 give x = 6. Otherwise it sits
        // at 0,0 and the frame keeps the old copy.
        if (width <= CityLogic.getWidth(original)) {
            CityLogic.setPosition((short) ((CityLogic.getWidth(original) - width) / 2), (short) 0, image);
            setParentLink(null, (Actor) holder.slots[6]);
            return;
        }
        CityLogic.setPosition((short) 0, (short) 0, image);
        setParentLink(original, (Actor) holder.slots[6]);
    }

    // Sets the square of tiles ending at (right, bottom); rows are 141 tiles apart.
    public static void markArea(int right, int bottom, int size, boolean value, Actor map) {
        // Example: right 10, bottom 5, size 2 covers columns 9-10 and rows 4-5; the first bit is 9
        // + 4 * 141 = 573. A size of 0 or less sets no bits, but the map is still marked.
        int left = right - size + 1;
        for (int row = bottom - size + 1; row <= bottom; row++) {
            for (int column = left; column <= right; column++) {
                CityLogic.setBit(column + row * 141, value, (int[]) map.slots[2]);
            }
        }
        map.state = 1;
    }

    public static void reloadContent(Actor screen) {
        Actor content = CityLogic.findObject(screen.counters[2]);
        screen.slots[3] = content;
        screen.slots[4] = (Actor) ((Actor) screen.slots[3]).slots[0];
        for (int i = 0; i < screen.counters[0]; i++) {
            ((Actor[]) screen.slots[2])[i].refresh();
        }
    }

    public static int getEffectiveValue(Actor node) {
        Slot option = ((Slot[]) ((Actor) getRootNode().slots[10]).slots[10])[17];
        if (option.active) {
            return option.row;
        }
        return node.counters[0];
    }

    public static boolean isReady(Actor node) {
        if (node.type != 52) {
            // Other types read shorts[0] while the lock is held.
            acquireLock();
            short value = node.flags[0];
            CityLogic.decrementCounter();
            return value != 0;
        }
        if (node.flagOne == 0 && node.counters[1] != 0) {
            return false;
        }
        return true;
    }

    public static void writeInt(int value, Actor stream) {
        if (stream.type != 33) {
            byte[] bytes = (byte[]) stream.slots[1];
            // Big-endian: 0x01020304 is written as 01 02 03 04. The reused buffer must hold at
            // least 4 bytes.
            bytes[0] = (byte) (0xff & value >> 24);
            bytes[1] = (byte) (0xff & value >> 16);
            bytes[2] = (byte) (0xff & value >> 8);
            bytes[3] = (byte) (0xff & value);
            CityLogic.writeBytes(bytes, 4, stream);
            return;
        }
        // Type 33 takes the value as two shorts, high half first.
        writeShort((short) (value >> 16), stream);
        writeShort((short) (value & 0xffff), stream);
    }

    public static void disposeAll(Actor screen) {
        disposeScreen(screen);
        if ((Actor) screen.slots[10] != null) {
            // The dependent reference is cleared before its owner is released.
            screen.slots[12] = null;
            release((Actor) screen.slots[10]);
            screen.slots[10] = null;
        }
        if ((Actor) screen.slots[9] != null) {
            screen.slots[11] = null;
            release((Actor) screen.slots[9]);
            screen.slots[9] = null;
        }
    }

    public static void addToStat(byte stat, int amount, Actor node) {
        // Walks up the owners until a type 4 node holds the stats.
        if (node.type != 4) {
            addToStat(stat, amount, CityLogic.getRoot(node));
            return;
        }
        Actor stats = (Actor) node.slots[3];
        setLevel(stat, ((int[][]) stats.slots[3])[stat][0] + amount, stats);
    }

    /** A screen with a list binds the base (resetTimers) and then its list, value 3 (slots[8]). */
    public static void startContent(Actor screen) {
        resetTimers(screen);
        screen.slots[8] = (Actor) getObject(-1, (Actor) screen.slots[4]);
    }

    /**
     * Binds what every screen package starts with: value 0 is the screen's root node (slots[7]),
     * shown under its view (slots[1]); values 1 and 2 are the boxes of the two soft keys, which
     * updateAll2 hands to slots[6] and slots[5]. Sequential reads go on from value 3. The overlays
     * (slots[2]) bind their own parts.
     */
    public static void resetTimers(Actor screen) {
        Actor content = (Actor) screen.slots[4];
        screen.slots[7] = (Actor) getObject(0, content);
        content.counters[1] = 3;
        CityLogic.attachChildTo(screen.getSource(), (Actor) screen.slots[7]);
        for (int i = 0; i < screen.counters[0]; i++) {
            readObjectGraph(((Actor[]) screen.slots[2])[i]);
        }
    }

    public static void addFunds(int amount, Actor node) {
        Actor account = (Actor) node.slots[3];
        int total;
        // The balance is kept within 0..99999. Example: 99990 + 20 stores 99999, and 5 - 10 stores
        // 0.
        if (99999 < (total = ((Actor) node.slots[3]).counters[0] + amount)) {
            total = 99999;
        }
        int clamped = total;
        if (total < 0) {
            clamped = 0;
        }
        account.counters[0] = clamped;
    }

    public static int currentValue(Group quantity) {
        if (quantity.kind != 1) {
            return quantity.count;
        }
        int fixed;
        if (1 == quantity.steps) {
            fixed = 1;
        } else {
            fixed = 0;
        }
        int result;
        // A linked value is used only in mode 1 when source is not 1.
        if (fixed == 0 && CityLogic.canProceed(quantity)) {
            result = quantity.link.counters[0];
        } else {
            result = quantity.count;
        }
        return result;
    }

    public static int titleForSelection(Marker selection) {
        switch (selection.level) {
            case 0:
            case 3:
            case 5:
            case 8:
            case 10:
            case 17:
            case 20:
                return titleFor(getSettingsNode());
            case 4:
                return titleFor((Actor) CityLogic.getCurrentPlayer().slots[0]);
            case 9:
            case 26:
                return titleFor(CityLogic.getCurrentScreen());
            case 15:
            case 29:
                return titleFor(getMenu());
            default:
                return 223;
        }
    }

    public static void readAnimation(Actor stream, Actor sprite) {
        CityLogic.getRequiredType(stream, sprite);
        ImageData animation = (ImageData) readValue((byte) -21, true, false, stream);
        sprite.slots[2] = animation;
        byte flags = readByte(stream);
        int keepWidth;
        // Bit 0 of the flags keeps the width and bit 1 keeps the height; they are stored as 0 or 1
        // in shorts[3] and shorts[4].
        if ((flags & 1) != 0) {
            keepWidth = 1;
        } else {
            keepWidth = 0;
        }
        sprite.flags[3] = (short) keepWidth;
        int keepHeight;
        if ((flags & 2) != 0) {
            keepHeight = 1;
        } else {
            keepHeight = 0;
        }
        sprite.flags[4] = (short) keepHeight;
    }

    public static void applyOption(boolean enabled, Slot option) {
        int index = 7;
        switch (option.id) {
            case 6:
                index = 2;
                break;
            case 7:
                index = 3;
                break;
            case 8:
                index = 4;
                break;
            default:
                break;
        }
        Meter toggle = ((Meter[]) ((Actor) getRootNode().slots[10]).slots[12])[index];
        if (toggle != null) {
            toggle.setEnabled(enabled);
        }
    }

    public static int getRemaining(Actor node) {
        int remaining = 300 - getFlagOne(node);
        CityLogic.attachLayout((Condition) node.slots[4], node, (Actor) node.slots[0]);
        // Each match short of 3 costs one more. Example: 10 used and 1 match give 290 - 2 = 288.
        // More than 3 matches raise the result.
        return remaining - (3 - CityLogic.drainAll((Actor) node.slots[0], node));
    }

    public static void initButton(byte style, boolean toggled, int id, Actor button) {
        CityLogic.setColor(id, button);
        button.flags[8] = style;
        Actor label = new Actor(true, true);
        button.slots[11] = label;
        Actor icon = new Actor(162);
        button.slots[9] = icon;
        button.flags[7] = (short) (toggled ? 1 : 0);
        CityLogic.addChild((Actor) button.slots[11], button);
        CityLogic.addChild((Actor) button.slots[9], button);
    }

    public static void closeDialog(Actor dialog) {
        if (dialog.flagOne != 0) {
            ((Actor) CityLogic.getCurrentPlayer().slots[6]).flagOne = 0;
            if ((Actor) dialog.slots[1] != null) {
                CityLogic.hide((Actor) dialog.slots[1]);
            }
        }
        CityLogic.finish(dialog);
    }

    public static Segment collectTypes(Actor node) {
        Segment types = new Segment(4);
        Actor iterator = getEntries(node);
        while (CityLogic.isBelowLimit(iterator)) {
            Cell2 object = nextEntry(iterator);
            if (!isHidden(object)) {
                byte type = getByteValue(object);
                int index = types.count;
                int newLength = index + 1;
                CityLogic.ensureCapacity(newLength, types);
                types.values[index] = type;
                types.count = newLength;
            }
        }
        return types;
    }

    public static void moveObject(Cell2 object, Actor layer) {
        Actor map = layer.getParent();
        CityLogic.processCell(object, map);
        removeNode(object, (Actor) layer.slots[1]);
        refreshArea((int) object.x, (int) object.y, getKindCode(object), map);
    }

    public static int completionPercent(Actor node) {
        // State 6 counts as fully done.
        if ((byte) node.state == 6) {
            return 100;
        }
        int available = 0;
        int done = 0;
        for (int i = 0; i < 12; i++) {
            if (CityLogic.isAvailable((byte) i, node)) {
                available++;
                if (isComplete((byte) i, node)) {
                    done++;
                }
            }
        }
        if (available > 0) {
            // Integer division rounds down: 2 of 3 gives 66. With nothing available the result is
            // 0, which avoids dividing by zero.
            return 100 * done / available;
        }
        return 0;
    }

    public static void alignScroll(boolean forward, Actor list) {
        short offset = CityLogic.getScrollOffset(list);
        // Java keeps the sign of the offset, so -5 gives -5. Example: forward at 37 moves by 16 +
        // 5 = 21.
        int remainder = offset % 16;
        if (remainder != 0) {
            int extra = 0;
            if (forward && offset > 16) {
                extra = 16;
            }
            CityLogic.moveBy(0, extra + remainder, list);
        }
    }

    public static int lookupCost(Palette table, short key, boolean baseOnly, boolean alternate, boolean reduced, Actor node) {
        short[] values = table.frames;
        int index = CityLogic.lookupGlyph(mapChar(key, alternate, node), node);
        int cost;
        // 65535 means no entry and costs 0. Entries are 8 shorts wide, so index 3 starts at 24.
        if (index == 65535) {
            cost = 0;
        } else {
            int base = index << 3;
            // Slot 2 is used only when both alternate and reduced are set; otherwise slot 6. Slot
            // 4 is added unless baseOnly.
            if (alternate && reduced) {
                cost = values[base + 2];
            } else {
                cost = values[base + 6];
            }
            if (!baseOnly) {
                cost += values[base + 4];
            }
        }
        return cost;
    }

    public static int serializedSize(Actor node) {
        short type = node.type;
        if (type != 33) {
            if (type != 117) {
                return node.counters[1];
            }
            // Type 117 is an 8-byte header plus each child's size, counted recursively. Type 33 is
            // 4 plus its content; other types report ints[1].
            int size = 8;
            for (int i = 0; i < node.counters[0]; i++) {
                size += serializedSize(((Actor[]) node.slots[0])[i]);
            }
            return size;
        }
        return 4 + getLength(node);
    }

    // Removes by swapping in the last element; order is not kept.
    public static int removeAt(int index, Group list) {
        // Needs 0 <= index < count. The vacated last slot is set to -1. Removing the last element
        // copies it onto itself and then clears it.
        int value = list.members[index];
        list.members[index] = list.members[list.count - 1];
        list.members[list.count - 1] = -1;
        list.count--;
        return value;
    }

    public static void showPageTitle(int page, Actor screen) {
        // Page titles start at element 8, so pages 0..3 read 8..11.
        initWithArray((Segment) getObject(8 + page, (Actor) ((Actor) screen.slots[3]).slots[0]), (Actor) screen.slots[11]);
    }

    public static void initScrollPanel(int x, int y, int width, int first, int last, Actor panel) {
        initSubNode(x, y, panel);
        Actor content = new Actor(false, true);
        panel.slots[10] = content;
        panel.counters[9] = x;
        panel.counters[10] = width;
        panel.counters[7] = first;
        panel.counters[8] = last;
        CityLogic.addChild((Actor) panel.slots[10], panel);
    }

    public static boolean containsChar(short ch, Actor node) {
        int i = 0;
        // The scan stops at the 0 terminator, so searching for 0 returns false.
        while (((Segment) node.slots[0]).shorts[i] != 0) {
            Segment text = (Segment) node.slots[0];
            int current = i;
            i++;
            if (text.shorts[current] == ch) {
                return true;
            }
        }
        return false;
    }

    // Picks at random one of the entries with the lowest level below 6.
    public static byte pickNeediest(Actor node) {
        Actor owner = CityLogic.getRoot(CityLogic.getCurrentPlayer());
        int count = 0;
        byte[] candidates = new byte[12];
        byte lowest = 6;
        for (int i = 0; i < 12; i++) {
            byte level = levelOf((byte) i, owner);
            // Entry 11 is considered only while the lowest level found so far is above 2. A
            // strictly lower level discards the earlier candidates.
            if (level < 6 && level <= lowest && (i != 11 || lowest > 2)) {
                if (level < lowest) {
                    for (int j = 0; j < candidates.length; j++) {
                        candidates[j] = -1;
                    }
                    count = 0;
                    lowest = level;
                }
                candidates[count++] = (byte) i;
            }
        }
        byte chosen = -1;
        // The result is -1 when no entry is below 6.
        if (count > 0) {
            chosen = candidates[CityLogic.randomInRange(0, count - 1)];
        }
        return chosen;
    }

    public static void setFrame(int index, Actor sprite) {
        Palette animation = (Palette) sprite.slots[3];
        if (animation != null) {
            // The index wraps by frame count, and a negative index gives a negative frame. Flags
            // read by readAnimation can keep the current width or height.
            int frame = index % animation.frameCount();
            sprite.counters[0] = frame;
            short width = animation.frameWidth(frame);
            short height = animation.frameHeight(frame);
            if (sprite.flags[3] != 0) {
                width = CityLogic.getWidth(sprite);
            }
            if (sprite.flags[4] != 0) {
                height = CityLogic.getHeight(sprite);
            }
            CityLogic.setSize(width, height, sprite);
        }
    }

    public static boolean isItemAvailable(int item, Actor node) {
        Actor catalog = CityLogic.getLinkedC5(CityLogic.getCurrentPlayer());
        int index = CityLogic.indexOfItem(item, catalog);
        if (!isDisabled(catalog) && (!isRestricted(index, catalog) || ((boolean[]) catalog.slots[1])[index])) {
            return true;
        }
        return false;
    }

    public static void unlink(Actor node, Actor list) {
        Actor next = (Actor) node.slots[0];
        Actor previous = findPrevious(node, list);
        // Removing the tail (no next) makes the previous node the new tail in refs[2]. Removing
        // the head updates refs[3]. The node is freed afterwards.
        if (next == null) {
            list.slots[2] = previous;
        }
        if (previous != null) {
            previous.slots[0] = next;
        } else {
            list.slots[3] = next;
        }
        node.slots[0] = null;
        CityLogic.invalidate(node);
    }

    public static void toLowerCase(Segment text) {
        int length = lengthOfString(text.shorts);
        for (int i = 0; i < length; i++) {
            short ch = text.shorts[i];
            // Only ASCII A-Z change, by adding 32; other characters are left alone.
            if (ch >= 65 && ch <= 90) {
                text.shorts[i] = (short) (ch - 65 + 97);
            }
        }
    }

    public static boolean dispatchInput(Actor event, int x, int y, Actor container) {
        boolean handled = false;
        // Every child in refs[6] gets the event. refs[4] is asked only when handled is false.
        for (int i = 0; i < container.counters[0]; i++) {
            handled |= ((Actor[]) container.slots[6])[i].dispatchEvent(event, x, y);
        }
        if (!handled && !((Actor) container.slots[4]).dispatchEvent(event, x, y)) {
            return false;
        }
        return true;
    }

    public static Segment getEntryText(Actor node, byte index, int offset) {
        // Entries come in pairs, and offset picks within the pair: index 3, offset 1 gives element
        // 7.
        return (Segment) getObject(offset + index * 2, (Actor) node.slots[0]);
    }

    public static void stopSound(boolean discard, Actor sound) {
        // The reference and index are cleared before playback stops. refs[2] ends up null either
        // way.
        sound.slots[0] = null;
        sound.counters[0] = -1;
        if ((Actor) sound.slots[2] != null) {
            CityLogic.stopPlayback(sound);
        }
        if (discard) {
            sound.slots[2] = null;
            return;
        }
        sound.slots[2] = null;
    }

    public static int setViewMode(int mode, Actor node) {
        int previous = node.counters[0];
        node.counters[0] = mode;
        Actor hud = getRootNode();
        if (mode == 3) {
            setOverride(24, 0, hud);
            setOverride(25, 0, hud);
        } else {
            setOverride(24, 5, hud);
            setOverride(25, 6, hud);
        }
        // Returns the mode that was replaced, so a caller can restore it.
        return previous;
    }

    public static Actor queryByKey(byte key, Actor node) {
        ((Condition) node.slots[7]).high = key;
        CityLogic.attachLayout((Condition) node.slots[7], node, (Actor) node.slots[0]);
        return (Actor) node.slots[0];
    }

    public static void addController(Controller notice, Actor node) {
        // Nodes other than type 91 pass the notice on through refs[17]. Controllers are appended at
        // the count in ints[0]; a marker kind with no dialog gives none.
        if (notice == null) {
            return;
        }
        if (node.type != 91) {
            addController(notice, (Actor) node.slots[17]);
            return;
        }
        Controller[] notices = (Controller[]) node.slots[0];
        int index = node.counters[0];
        node.counters[0] = index + 1;
        notices[index] = notice;
    }

    /**
     * Actors other than type 4 pass the change on to their owner. The result is clamped to
     * -100..100: 90 plus 20 stores 100.
     */
    final public static void adjustValue(byte slot, int amount, Actor actor) {
        if (actor.type != 4) {
            adjustValue(slot, amount, CityLogic.getRoot(actor));
            return;
        }

        int value = ((int[]) actor.slots[9])[slot] + amount;
        if (value < -100) {
            value = -100;
        } else if (value > 100) {
            value = 100;
        }
        ((int[]) actor.slots[9])[slot] = value;
    }

    /**
     * Two-party lock in the style of Peterson's algorithm, with a hold count per thread. The game
     * thread uses index 1 and every other thread shares index 0. A thread that already holds the
     * lock only raises its count and does not wait.
     */
    public static final void acquireLock() {
        Thread current = Thread.currentThread();
        int other;
        int self = current == CityLogic.mainGame.gameThread ? 1 : 0;
        if (CityLogic.lockDepths[self] <= 0) {
            other = current == CityLogic.mainGame.gameThread ? 0 : 1;
            // The own flag has to be raised before the turn is handed to the other side. With
            // these two steps swapped, both threads could pass the wait loop at once.
            synchronized (GameLogic.class) {
                CityLogic.lockDepths[self] = 1;
                CityLogic.lockTurn = other;
            }
            // Wait until the other thread has released the lock or handed over the turn
            while (isLockHeld(self, other)) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException interruptedexception) {
                }
            }
        } else {
            CityLogic.lockDepths[self]++;
        }
    }

    private static boolean isLockHeld(int self, int other) {
        synchronized (GameLogic.class) {
            return CityLogic.lockDepths[other] > 0 && CityLogic.lockTurn != self;
        }
    }
    
    public static int findSlotIndex(Actor actor, int value) {
		for (int i = 0, count = actor.counters[1]; i < count; i++) {
			Actor slot = CityLogic.getChildAt(i, actor);
			// Only the low byte of flags[10] is compared, as a signed value. A stored 200 compares
			// equal to -56, so value should lie in -128..127.
			if ((byte) slot.flags[10] == value) {
				return i;
			}
		}
		return -1;
	}
    
    final public static void applyChain(byte b, Actor actor) {
        // Types 18 and 111 forward to a linked actor until some other type is reached.
        switch (actor.type) {
            case 18: // '\022'
                applyChain(b, (Actor) actor.slots[6]);
                return;

            case 111: // 'o'
                applyChain(b, (Actor) actor.slots[0]);
                return;
        }
        CityLogic.applyTo(b, actor);
        CityLogic.propagate(b, actor);
    }
    
    final public static boolean allChildrenReady(Actor actor) {
        for (int i = 0; i < actor.counters[0]; i++) {
            if (!CityLogic.isPowered(((Actor[]) actor.slots[6])[i])) {
                return false;
            }
        }
        // With no children, the result depends only on slot 7, which must be present and ready.
        if ((Actor) actor.slots[7] == null) {
            return false;
        } else if (CityLogic.isPowered((Actor) actor.slots[7])) {
            return true;
        } else {
            return false;
        }
    }  

    public final static int sumEntryCost(byte b, Actor actor) {
        int sum = 0;
        Actor rootNode = queryByKey(b, actor);
        // Consumes the root node's cursor. Each entry adds its remaining cost, column 7 of its
        // row in the owner's table minus what was already paid, and the cursor is left at the end.
        while (CityLogic.isBelowLimit(rootNode)) {
            Cell2 cell = nextEntry(rootNode);
            sum += (CityLogic.getStoredValue(cell.type, 7, cell.owner) - cell.paid);
        }
        return sum;
    }   

    final public static int getValueInt(int index, Unit unit) {
        return ((Segment) getObject(0, (Actor) unit.actor.slots[0])).values[index];
    }    

    final public static String charsToString(Segment info) {
        int len = lengthOfString(info.shorts);
        int bindex = 0;
        char[] charr = new char[len];
        for (int cindex = 0; cindex < len; cindex++) {
            charr[cindex] = (char) info.shorts[bindex++];
        }
        return new String(charr);
    }   

    final public static boolean isPlayerStarted(Actor actor) {
        Actor player = (Actor) actor.slots[0];
        // Returns before taking the lock when there is no player actor or no media player in its
        // slot 2.
        if (player == null || ((Player) player.slots[2]) == null) {
            return false;
        }
        acquireLock();
    
        // 400 is Player.STARTED.
        boolean result
                = ((player != null && getPlayerState(player) == 400)) ? true : false;        
        CityLogic.decrementCounter();
        return result;
    }    

    final public static void setCorner(short x, short y, Actor actor) {
        // Invalidated both before and after the change, so invalidate sees the old bounds as well
        // as the new ones.
        CityLogic.invalidate(actor);
        // Width and height are stored as inclusive extents from the top-left corner: left 3 and x
        // 7 give width 5.
        actor.flags[2] = (short) ((x + 1) - actor.flags[0]);
        actor.state = (short) ((y + 1) - actor.flags[1]);
        refreshIfChanged(actor);
        CityLogic.invalidate(actor);
    }

    final public static void resetTimer() {
        ((Actor) ((Actor) getRootNode().slots[10]).slots[2]).flagOne = 10; // 0xa
    }

    /**
     * The first flagOne entries of slots[1] must be sorted ascending by counters[0], compared as
     * signed ints. Returns the index of a match, or -1.
     */
    final public static int binarySearch(short high, short low, Actor actor) {
        // Packs high into bits 16–31 and low into bits 0–15. Low is masked so that a negative low
        // does not spill into the upper half: high 1 and low -1 give 0x0001FFFF, which is 131071.
        int key = ((int) high << 16 & 0xffff0000) | ((int) low & 0xffff);
        int l = 0;
        int h = actor.flagOne - 1;
        while (l <= h) {
            int mid = (l + h) >> 1;
            int midVal = ((Actor[]) actor.slots[1])[mid].counters[0];
            if (key == midVal) {
                return mid;
            }
            if (key < midVal) {
                h = mid - 1;
            } else {
                l = mid + 1;
            }
        }
        return -1;
    }

    final private static void loadPointers(Actor struct,
            Path data) {
        data.actor = (Actor) readValue((byte) -90, true, false, struct);
        data.palette = (Palette) readValue((byte) 5, true, false, struct);
        // instanceof is false for a null source, so the palette colors are replaced only when a
        // source of kind 164 was found.
        if (data.actor instanceof Actor) {
            if (isInChain(data.actor.type, (short) 164)) {
                data.palette.frames = (short[]) (data.actor.slots[2]);
            }
        }
    }    

    final public static boolean isEnabled() {
        Actor state = getRootNode();

        return ((Actor) ((Actor) state.slots[10]).slots[9]).flagOne != 0;
    }

    final public static Actor getCurrentState() {
        Actor state = getRootNode();
 
        return (Actor) ((Actor) ((Actor) state.slots[10]).slots[5]).slots[1];
    }    

    final public static void setParentLink(Actor parent, Actor child) {
        switch (child.type) {
            default:
                child.slots[3] = parent;
                break;

            case 111: // 'o'
                setParentLink(parent, (Actor) child.slots[1]);
                break;

            case 81: // 'Q'
                child.slots[6] = parent;
                break;
        }
    }

    final public static void updateVisibility(boolean flag, Actor actor) {
        // Acts only when flags[7] is set and the shown state actually changes. Event -125 carries
        // the new state as 0 or 1.
        if (actor.flags[7] != 0 && (flag ? 1 : 0) != actor.flags[8]) {
            CityLogic.setFlag(flag, actor);
            dispatchEvent(actor, -125, (flag ? 1 : 0), actor);
        }
    }    

    final public static void attachChild(Actor parent, Actor child, Actor actor) {
        CityLogic.markDirty(getRootNode());
        actor.slots[1] = parent;
        actor.slots[3] = child;
        actor.slots[0] = null;
        CityLogic.registerItem((Actor) actor.slots[4]);
        if (child != null) {
            setEnabledIndex(1, child);
        }
    }

    final public static int mixBits(int a, int b) {
        int scale = (a & 0x80000000) != 0 ? 5 : 1;
        // The masks select bits 15–29 (1073709056) and bits 0–14 (32767). The upper field receives
        // b times scale, which is 5 when bit 31 of a is set and 1 otherwise. The lower field
        // receives b.
        int p1h = CityLogic.extractBits(a, 1073709056, 15);
        int p1l = CityLogic.extractBits(a, 32767, 0);
        int p1 = CityLogic.mergeBits(CityLogic.mergeBits(a, p1h + (b * scale * 1), 1073709056, 15),
                p1l + b, 32767, 0);
        return p1;
    }   

    final public static void refresh(Actor actor) {
        CityLogic.markDirty((Actor) actor.slots[1]);
        if (actor.state != 0) {
            actor.reset();
            if ((Actor) actor.slots[1] != null) {
                CityLogic.registerItem((Actor) actor.slots[1]);
            }
        }
    }

    final public static boolean isBelowLimit(byte b, Actor actor) {
        int[] arr = ((int[][]) ((Actor) actor.slots[3]).slots[3])[b];
        if (arr[0] < arr[1]) {
            return true;
        }
        return false;
    }

    final public static void refreshIfChanged(Actor actor) {
        if (actor.type != 61) {
            return;
        } else {
            // Only type 61 actors with flags[3] set are rewrapped, and only when flags[8] no longer
            // matches their width.
            if (actor.flags[3] == 0 || actor.flags[8] == CityLogic.getWidth(actor)) {
                return;
            } else {
                wrapText(actor);
                return;
            }
        }
    }

    final public static void appendByte(byte value, Actor actor) {
        int count = actor.counters[1];
        // flagOne is raised only when the stored byte actually changes, while the write position
        // advances in every case. slots[0] needs room at index counters[1].
        if (((byte[]) actor.slots[0])[count] != value) {
            ((byte[]) actor.slots[0])[count] = value;
            actor.flagOne = 1;
        }
        actor.counters[1] = count + 1;
    }
    
    final public static byte getHeaderByte(Actor actor) {
        if (actor.type != 164) {
            return getHeaderByte(((Path) actor.slots[3]).actor);
        }
        return ((byte[]) actor.slots[0])[16];
    }
    
    /**
     * Returns the length of the byte array associated with <b>actor</b>.
     * @param actor a "null" <b>Actor</b> is NOT valid.
     * @return counters[0] if actor is of type "33"; otherwise the length of its byte array,
     * or 0 if that array is null.
     */
    final public static int getLength(Actor actor) {
        return actor.type != 33 ? (((byte[]) actor.slots[0]) == null ? 0 : ((byte[]) actor.slots[0]).length) : actor.counters[0];
    }    

    final private static int scaleByMode(int value, int base, Cell cell) {
        // Mode 1 doubles both terms: value 3 and base 2 give 11 in other modes and 22 in mode 1.
        return cell.mode != 1 ? value * 1 + base * 4 : value * 2 + base * 8;
    }

    final public static void setStatus(short value, Actor actor) {
        if (actor.type != 127) {
            actor.state = value;
            return;
        }

        // Type 127 keeps only statuses that indexOfStatus finds. Any other value falls back to 3.
        if (CityLogic.indexOfShort(value, actor) != -1) {            
            actor.flagOne = value;
            return;
        }
        actor.flagOne = 3;
    }

    final private static boolean fitsCapacity(Actor actor) {
        return getLength(CityLogic.getChildAt(0, (Actor) actor.slots[5])) <= CityLogic.getLevel((Actor) actor.slots[5]);
    }

    /**
     * Keeps counters[0] within 0..99999: 99990 plus 20 stores 99999, and 5 minus 10 stores 0.
     */
    final public static void addClamped(int amount, Actor actor) {
        int min;
        int corrected = amount + actor.counters[0];
        min = 99999 < corrected ? 99999 : corrected;
        actor.counters[0] = (0 < min ? min : 0);
    }

    final public static void setRect(short x, short y, short w, short h, Actor actor) {
        CityLogic.invalidate(actor);
        actor.flags[0] = x;
        actor.flags[1] = y;
        actor.flags[2] = w;
        actor.state = h;
        refreshIfChanged(actor);
        CityLogic.invalidate(actor);
    }

    final public static void setActive2(boolean flag, Actor actor) {
        if (actor.type != 82) {
            CityLogic.getCanvas().flagOne = (short) (flag ? 1 : 0);
            if (flag) {
                setRunning(false, CityLogic.getCanvas());
            }
            return;
        }
        setActive2(flag, (Actor) actor.slots[0]);
    }

    final public static int getKindCode(Cell2 cell) {
        // Kind 2 maps to -1. Kind 1 maps codes 8–9, 10–11 and 12–13 to 2, 3 and 4, and any other
        // code to 1. All other kinds take the footprint side from their row in the owner's table.
        switch (cell.kind) {
            case 2: // '\002'
                return -1;

            case 1: // '\001'
                switch (cell.type) {
                    case 8: // '\b'
                    case 9: // '\t'
                        return 2;

                    case 10: // '\n'
                    case 11: // '\013'
                        return 3;

                    case 12: // '\f'
                    case 13: // '\r'
                        return 4;
                }
                return 1;
        }
        return getSize(cell.type, cell.owner);
    }    

    final private static int copyBytes(Actor actor0, int length,
            byte[] buffer, int offset) {
        readFully(buffer, offset, length, (Actor) actor0.slots[1]);
        // Returns the offset just past the copied bytes, so calls can be chained: offset 4 and
        // length 10 return 14.
        return offset + length;
    }   

    final public static boolean isTypeSupported(Actor actor) {
        final byte marker = getMarkerKind((Marker) actor.slots[3]);

        switch (marker) {
            // Accepted kinds are 3, 4, 6, 8 to 17, 19 to 23 and 25 to 27.
            case 3:
            case 4:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 16:
            case 25:
            case 26:
            case 27:
                return true;
        }
        return false;
    }
  

    /**
     * Removes the node holding the specified entry from the linked list stored in slot 0.
     * @param cell
     *  The entry whose node is removed from the linked list.
     * @param item
     *  The holder of the linked list.
     */
    final public static void removeNode(Cell2 cell, Actor item) {

        ListNode previous = null;
        ListNode node = null;

        // Nodes are matched by identity with cell, and only the first match is removed.
        for (node = (ListNode) item.slots[0]; node != null && node.value != cell; node = node.next) {
            previous = node;
        }
        // The entry must be in the list, since node is dereferenced here.
        ListNode nextNode = node.next;
        if (previous == null) {
            item.slots[0] = nextNode;
            return;
        }
        previous.next = nextNode;
    }

    final public static void releaseBuffer(Actor item) {
        CityLogic.flushTarget(((Path) item.slots[0]).actor);
        attachPlayer((Path) null, ((Path) item.slots[0]).actor);
    }

    final public static int getMetric(Unit unit) {
        return unit.mode == 1 ? getValueInt(isPrimary(unit) ? 29 : 30, unit) : getValueInt(16, unit);
    }

    final private static void addToShorts(int offset0, int offset1, short[] array) {
        // Compound assignment narrows to short without a check, so 32767 plus 1 becomes -32768.
        array[0] += offset0;
        array[1] += offset1;
    }

    final public static void shiftRange(Actor start, Actor end, int remaining) {
        Actor current = start;
        int steps = remaining;
        Actor saved = null;

        if (start == end) {
            return;
        }

        // A non-positive remaining deselects current and steps forward. A non-negative one moves
        // end forward and reselects the old end after the recursive call. With 0, both happen. The
        // recursion stops when start and end coincide.
        if (remaining <= 0) {
            setFlagAndDispatch(false, current);
            current = current.getParent();
            if (current == end) {
                setFlagAndDispatch(true, end);
            }
            steps++;
        }

        if (remaining >= 0) {
            saved = end;
            end = end.getParent();
            steps--;
        }

        shiftRange(current, end, steps);

        if (saved != null) {
            setFlagAndDispatch(true, saved);
        }
    }

    final public static Actor findMatching(Actor[] actors, int count, Segment segment, Actor actor) {
        for (int index = 0; index < count; index++) {
            if (actors[index] != null) {
                if (CityLogic.segmentsEqual(segment, (Segment) actors[index].slots[1])) {
                    return actors[index];
                }
            }
        }        
        return null;
    }

    final public static boolean isFlagSet(Actor actor) {
        final byte markerType = getMarkerKind((Marker) actor.slots[3]);
        final byte sub = getMarkerKind((Marker) actor.slots[3]);
        // markerType and sub read the same value. The result is true for kinds 1, 2, 7 and 24.
        boolean flag = (sub == 2 || sub == 7 || sub == 24);

        if (!flag && markerType != 1) {
            return false;
        }
        return true;
    }

    final public static int getRank(Actor actor) {
        return hasUpgrade(actor) ? getStat(27, actor) : getStat(26, actor);
    }

    final public static void initSettings(Actor actor) {
        setOption(11, false, (Actor) ((Actor) getRootNode().slots[10]).slots[9]);
        actor.counters[6] = 44000; // 0xabe0
    }

    final public static boolean canPlayNow(Actor actor) {
        return (Actor) ((Actor) actor.slots[5]).slots[2] != null && CityLogic.canPlay();
    }

    final public static int scaleValue(int value, int base) {
        // Multiplying by 910 and shifting by 16 scales by about 1/72, truncating. For value 10 and
        // base 5: (20 + 80) * 910 = 91000, and 91000 >> 16 is 1. The product stays within int only
        // while base * 4 + value * 8 is below about 2.36 million.
        return (base * 4 + value * 8) * 910 >> 16;
    }

    final public static void offsetBy(short offsetX, short offsetY, Actor actor) {
        actor.flags[5] += offsetX;
        actor.flags[6] += offsetY;
        CityLogic.invalidate(actor);
    }   

    final public static void toggleState(Actor actor) {
        if (CityLogic.isSelected((Actor) actor.slots[19])) {
            // Only switches from slot 19 to slot 20. When slot 19 is already hidden, nothing
            // changes.
            CityLogic.refreshState(false, (Actor) actor.slots[19]);
            CityLogic.refreshState(true, (Actor) actor.slots[20]);
            actor.flags[8] = 1;
        }
    }

    final public static void setTarget(short value, Actor actor) {
        Actor parent = CityLogic.getChildAt(0, (Actor) actor.slots[5]);
        CityLogic.setPosition(value, CityLogic.getPosition(actor), parent);
        onTargetChanged(actor);
    }

    final public static void addAt(byte b, int i, Actor actor) {
        if (actor.type != 4) {
            addAt(b, i, CityLogic.getRoot(actor));
            return;
        } else {
            setLevel(b, i, (Actor) actor.slots[3]);
            return;
        }
    }    

    final public static Cell2 nextEntry(Actor actor) {
        Actor item = (Actor) actor.slots[0];
        Cell2 cell = ((Cell2[]) item.slots[1])[actor.counters[0]];
        advanceRuleCursor(actor);
        return cell;
    }

    final public static int getStat(int offset, Actor actor) {
        return ((Segment) getObject(0, (Actor) actor.slots[1])).values[offset];
    }

    final public static void attachToParent(Controller controller) {
        Actor data = controller.model;
        Actor parent = CityLogic.resolveParent(controller.parent);
        linkModel(parent.type != 18 ? parent.next() : (Actor) parent.slots[12], data);
        controller.phase = 3;
    }

    /** A panel goes under its layer as its kind attaches (visitNode) and takes the key focus. */
    public static void linkModel(Actor layer, Actor panel) {
        visitNode(layer, panel);
        CityLogic.refreshLinks(panel);
    }

    /**
     * A panel that goes gives the key focus back to where it was when the panel took it (slots[5],
     * kept by refreshLinks), if the focus is still in the panel and that place is still shown.
     */
    public static void returnFocus(Actor panel) {
        Actor previous = (Actor) panel.slots[5];
        if (previous != null && containsNode((Actor) getRootNode().slots[4], panel) && isLastInChain(previous)) {
            CityLogic.refreshLinks(previous);
        }
    }

    final public static void releaseCounter(Actor actor) {
        if (actor.type != 172) {
            resetState(false, actor);
        } else {
            actor.slots[0] = null;
            actor.counters[0] = -1;
        }
    }

    final public static void setChildVisible(boolean flag, Actor actor) {
        switch (actor.type) {
            case 21: // '\025'
                CityLogic.refreshState(flag, ((Actor[]) actor.slots[2])[1]);
                return;
        }
        setChildVisible(flag, (Actor) actor.slots[1]);
    }

    final public static boolean isEmptyState(Actor actor) {
        switch (actor.type) {
            case 73: // 'I'
                if (actor.counters[0] < 0) {
                    return true;
                }
                return false;
        }
        if (actor.counters[2] < 0) {
            return true;
        }
        return false;
    }

    final public static byte[] readBytes(int numToRead, Actor actor) {
        // A negative numToRead throws NegativeArraySizeException.
        byte retVal[] = new byte[numToRead];
        readFully(retVal, 0, numToRead, (Actor) actor.slots[1]);
        return retVal;
    }

    final public static void initWithChild(int i, int j, Actor actor) {
        CityLogic.initBuffer(i, j, actor);
        actor.state = 1;
        actor.slots[9] = new Actor(actor, 170);
        CityLogic.addChild((Actor) actor.slots[9], actor);
    }   

    final public static void setFlag(boolean value, Actor actor) {
        // flagOne becomes 1 when value differs from the current state. Once it is 1 it stays 1
        // here whatever value is passed; only other code clears it.
        actor.flagOne = (short) ((actor.state != (short) (value ? 1 : 0) || actor.flagOne != 0) ? 1 : 0);
        actor.state = (short) (value ? 1 : 0);
    }

    final public static boolean hasKnownTier(Controller controller) {
        final boolean check1 = 0 != controller.tier ? ((1 == controller.tier) ? true : false) : false;

        // True exactly for tiers 0, 1 and 2.
        if (0 == controller.tier || check1 || 2 == controller.tier) {
            return true;
        }
        return false;
    }

    final public static void resetIndices(Actor item) {
        if (item.type != 149) {
            item.counters[1] = -1;
            item.counters[2] = -1;
            return;
        } else {
            resetIndices((Actor) item.slots[6]);
        }
    }

    final public static void initList(boolean flag, Actor actor) {
        CityLogic.resetList(actor);
        actor.slots[6] = new Segment(3);
        link(new Actor(158), actor);
        actor.flags[7] = (short) (flag ? 1 : 0);
    }    

    private static void updateChain(Actor source, Actor target) {
        copyState(source, target);
        CityLogic.arrangeChildren((Actor) target.slots[10]);
        final Actor subChild = (Actor) target.slots[11];
        setChildVisible(CityLogic.isOverCapacity((Actor) target.slots[10]), subChild);
    }

    /**
     * With flag set, the store named by segment is deleted and recreated, so it holds only the new
     * record; sz -1 writes the whole buffer. Without flag, the most recently added record is read.
     * Every failure, including a missing store, is swallowed; a failed load returns the given
     * buffer unchanged and a failed save returns null.
     */
    public final static byte[] accessRecord(Segment segment, byte[] buffer, int sz, boolean flag) {
        byte[] retVal = buffer;
        RecordStore rs = null;
        final String key = charsToString(segment);
        if (flag) {
            try {
                RecordStore.deleteRecordStore(key);
            } catch (Throwable t) {
            }
        }
        try {
            // Open record store
            try {
                rs = RecordStore.openRecordStore(key, flag);
                if (flag) {
                    int len = -1 != sz ? sz : buffer.length;
                    rs.addRecord(buffer, 0, len);
                } else {
                    // Record IDs rise by one starting from 1, so the next ID minus one is the ID
                    // of the last added record, as long as that record has not been deleted.
                    retVal = rs.getRecord(rs.getNextRecordID() - 1);
                }

            } catch (Throwable t) {
                if (flag) {
                    retVal = null;
                }
            }

            // Close record store
            try {
                if (null != rs) {
                    rs.closeRecordStore();
                }
            } catch (Throwable t) {
                // Do nothing
            }
        } catch (Throwable t) {
        }
        return retVal;
    }

    final public static void activateIfIdle(Actor actor) {
        if (!CityLogic.isSelected((Actor) actor.slots[0])) {
            CityLogic.refreshState(true, (Actor) actor.slots[0]);
            refresh((Actor) actor.slots[1]);
        }
    }

    final public static void deactivateIfActive(Actor actor) {
        if (CityLogic.isSelected((Actor) actor.slots[0])) {
            CityLogic.refreshState(false, (Actor) actor.slots[0]);
            refresh((Actor) actor.slots[1]);
        }
    }

    final public static boolean isPlaying(int sound) {
        return CityLogic.isSoundPlaying(sound, (Context) ((Actor) getRootNode().slots[10]).slots[11]);
    }

    final public static void resetSlot(Actor actor) {
        // Exactly one of the three models is shown, the one at counters[0]. A value outside 0..2
        // hides all three.
        for (int i = 0; i < 3; i++) {
            final Actor model = ((Actor[]) actor.slots[16])[i];
            final boolean convert = i == actor.counters[0];
            CityLogic.refreshState(convert, model);
        }
    }

    final public static Actor getActiveEntries(Actor actor) {
        CityLogic.attachLayout((Condition) actor.slots[3], actor, (Actor) actor.slots[0]);
        return (Actor) actor.slots[0];
    }

    final public static boolean hasAnyKind(byte b, Actor actor) {
        if (CityLogic.matchesValue(b, (byte) 3, actor)
                || CityLogic.matchesValue(b, (byte) 5, actor)
                || CityLogic.matchesValue(b, (byte) 4, actor)) {
            return true;
        }
        return false;
    }

    final public static void setHead(Actor head, Actor actor) {
        if (actor.type != 3) {
            actor.slots[0] = head;
            return;
        } else {
            setHead(head, (Actor) actor.slots[1]);
            return;
        }
    }

    final public static void setLinkedValue(int i, Actor actor) {
        if (actor.type != 181) {
            setLinkedValue(i, (Actor) actor.slots[3]);
            return;
        } else {
            actor.counters[3] = i;
            return;
        }
    }

    final public static Actor getEntries(Actor actor) {
        CityLogic.attachLayout((Condition) actor.slots[2], actor, (Actor) actor.slots[0]);
        return (Actor) actor.slots[0];
    }

    final public static void finishUpdate(Actor actor) {
        if (CityLogic.hasPending((Actor) actor.slots[9])) {
            processPending((Actor) actor.slots[9]);
        }
        CityLogic.finish(actor);
    }

    final private static Actor advanceStep(Actor actor) {
        CityLogic.attachLayout((Condition) actor.slots[6], actor, (Actor) actor.slots[0]);
        return (Actor) actor.slots[0];
    }

    final public static boolean isReadyKind(Actor actor) {
        return ((byte) actor.flags[0] != 4 || actor.slots[4] == null || !CityLogic.isLoaded((Actor) actor.slots[4])) ? false : true;
    }

    final public static boolean isFlagged(Actor actor) {
        if (actor.type != 67) {
            return isFlagged((Actor) actor.slots[0]);
        } else {
            return actor.flags[7] != 0;
        }
    }

    final public static void setPrimaryCount(int i, Actor actor) {
        if (actor.type != 149) {
            actor.counters[0] = i;
            return;
        } else {
            setPrimaryCount(i, (Actor) actor.slots[6]);
            return;
        }
    }

    final public static Actor getSharedNode() {
        Actor actor = CityLogic.cursor;
        // Created on first use and reused afterwards.
        if ((Actor) actor.slots[1] == null) {
            actor.slots[1] = new Actor(12);
        }
        return (Actor) actor.slots[1];
    }

    final public static short getDisplayValue(Actor actor) {
        return actor.flags[7] != 0 ? CityLogic.getHeight((Actor) actor.slots[7]) : CityLogic.getWidth((Actor) actor.slots[7]);
    }

    final public static int getTotalCost(Actor actor) {
        final int i0 = getStat(7, actor);
        int result = i0;
        // Upgraded actors cost stat 7 plus stat 8.
        if (hasUpgrade(actor)) {
            return i0 + getStat(8, actor);
        }
        return result;
    }

    final public static void applyAt(byte b, int i, int j, Actor actor) {
        CityLogic.placeItem(b, i, j, true, (Actor) actor.slots[1]);
    }    

    final public static void applyUnit(Unit unit) {
        if (isActiveUnit(unit)) {
           CityLogic.updateTile(unit.column, unit.row, getCurrentState());
        }
    }

    final public static int getBonus(Unit unit) {
        if (unit.mode != 1) {
            return 0;
        }
        return 0 + unit.value;
    }

    final public static boolean fitsAt(int i, int j, Cell2 cell) {
        if (isInRange(i, j)) {
            // Checks the anchor and also the cell size - 1 lower on both axes: size 3 at (5, 5)
            // also checks (3, 3).
            if (getKindCode(cell) == 1 || isInRange(i - getKindCode(cell) + 1, j - getKindCode(cell) + 1)) {
                return true;
            }
        }
        return false;
    }

    final public static int getFrameIndex(Controller controller) {
        if (controller.type2 != 3) {
            // type2 3 always gives 59. Otherwise the result is 59 for an advanced faction and 55
            // for any other.
            final boolean check = CityLogic.isAdvanced(CityLogic.getGroupSlot1(CityLogic.getStats(CityLogic.getCurrentPlayer())));
            return (check ? 59 : 55);
        } else {
            return 59;
        }
    }

    final public static Actor getSettingsNode() {
        return (Actor) ((Actor) getRootNode().slots[10]).slots[17];
    }    

    final public static Object getObject(int index, Actor actor) {
        if (index == -1) {
            // -1 takes the next index from counters[1] and advances it, for sequential reads.
            index = actor.counters[1]++;
        }
        Object obj = ((Object[]) actor.slots[3])[index];
        return obj;
    }

    final public static void setOption(int i, boolean flag, Actor actor) {
        setFrame(i, flag, actor);
    }

    final public static void clearCounters(boolean flag, Actor actor) {
        // Indices are reset only when flag is false. The counter array is zeroed either way.
        if (!flag) {
            resetIndices(actor);
        }
        for (int i = 0; i < ((int[]) actor.slots[8]).length; i++) {
            ((int[]) actor.slots[8])[i] = 0;
        }
    }

    final public static boolean canAfford(Actor actor) {
        return CityLogic.getStats(CityLogic.getCurrentPlayer()).counters[2] >= getTotalCost(actor);
    }

    private static void resetCell(Cell cell) {
        if (cell.mode != 1) {
            cell.elapsed = 0;
            return;
        }
        cell.elapsed = 0;
        if (cell.node != null) {
            setLinkedValue((byte) 4, cell.node);
        }
    }

    public final static void refreshContext(Context gcontext) {
        final Actor item = gcontext.primary;
        prepareItem(item);

        final Actor output = findOutput(item);
        if (null != output) {
            copyState(output, gcontext.secondary);
        }
    }   

    final private static boolean isEntryActive(Cell2 cell, Condition condition) {
        return !isSelectable(cell) ? false : true;
    }

    final public static void notifyParent(byte b, Controller controller) {
        CityLogic.setDirection(b, (Actor) CityLogic.getCurrentPlayer().slots[6]);
        CityLogic.handleAction((byte) 2, controller.parent);
    }

    /**
     * Indices outside 0..size-1 are ignored. Later values shift down by one and the former last
     * slot keeps its old value: values [a, b, c] with size 3 become [b, c, c] with size 2 after
     * removing index 0.
     */
    public static void removeAt(int index, Segment data) {
        if (index < 0 || index >= data.count) {
            return;
        }
        if (data.count > 0) {
            data.count--;
        }
        for (; index < data.count; index++) {
            data.values[index] = data.values[index + 1];
        }
    }

    // list[0] holds the size; a non-zero list[5] makes the index wrap around
    public static int wrapIndex(int index, short[] list) {
        // With size 4 and wrapping on, index 4 becomes 0 and index -1 becomes 3; with wrapping off
        // they clamp to 3 and 0.
        short size = list[0];
        if (index < 0) {
            index = list[5] != 0 ? size - 1 : 0;
        } else if (index >= size) {
            index = list[5] != 0 ? 0 : size - 1;
        }
        return index;
    }

    /**
     * An exact match returns at once. Otherwise the last table entry sharing the low 12 bits wins,
     * so 0x1234 matches 0x2234. With no match at all the result is 1.
     */
    private static short findCode(short code) {
        short match = 1;
        for (int i = 0; i < 5; i++) {
            if (code == CityLogic.shortBuffer[i]) {
                return CityLogic.shortBuffer[i];
            }
            // codes sharing the low 12 bits count as a partial match
            if ((code & 0xfff) == (CityLogic.shortBuffer[i] & 0xfff)) {
                match = CityLogic.shortBuffer[i];
            }
        }
        return match;
    }

    public static void deactivateChildren(Actor actor) {
        for (int i = 0; i < actor.counters[0]; i++) {
            setFlagState(false, ((Actor[]) actor.slots[0])[i]);
        }
    }

    public static void markFlag(byte index, Actor actor) {
        // Moves up the owner chain until it reaches an actor of type 4 and marks the flag there.
        if (actor.type != 4) {
            markFlag(index, CityLogic.getRoot(actor));
            return;
        }
        ((boolean[]) actor.slots[0])[index] = true;
    }

    public static void setPowerState(boolean power, Actor animationActor) {
        // isPathActive reads flagOne as the power state. Only switching off updates the state
        // machine.
        animationActor.flagOne = (short) (power ? 1 : 0);
        if (!power) {
            CityLogic.updateStateMachine(((Path) animationActor.slots[0]).actor);
        }
    }

    public static void resetNode(Actor node) {
        // The owner link's target and offset are cleared before updateNode so that the update sees
        // the reset link.
        Node link = CityLogic.getOwnerLink((Actor) node.slots[4]);
        link.cell = null;
        link.offset = 0;
        CityLogic.updateNode(link);
    }

    public static void forwardMove(int dx, int dy, Actor actor) {
        ((Actor) actor.slots[4]).tick(dx, dy);
        ((Actor) actor.slots[5]).tick(dx, dy);
    }

    private static boolean isModeTwoOrThree(Actor actor) {
        return actor.counters[4] == 2 || actor.counters[4] == 3;
    }

    /**
     * counters[5] wraps to 0 at the slot size and changes only when advanceTick accepts the new
     * index.
     */
    public static void nextIndex(Actor actor) {
        int next = actor.counters[5] + 1;
        if (next >= getSlotSize(false, actor)) {
            next = 0;
        }

        if (CityLogic.advanceTick(next, actor)) {
            actor.counters[5] = next;
        }
    }

    public static Segment makeSignedNumber(int value) {
        boolean negative = value < 0;
        if (negative) {
            value = -value;
        }

        Segment digits = CityLogic.formatNumber(value);
        // Zero gets no sign, so 7 gives "+7", -7 gives "-7" and 0 gives "0".
        if (value != 0) {
            // prefix with '-' or '+'
            CityLogic.insertChar(0, (short) (negative ? 45 : 43), digits);
        }

        return digits;
    }

    /**
     * Values are clamped to 0..200, except index 5, which is only kept from going negative.
     */
    private static int clampValue(byte index, Actor actor) {
        int value = ((int[][]) actor.slots[3])[index][0];
        int result = value;
        if (value < 0) {
            result = 0;
        } else if (index != 5 && value > 200) {
            result = 200;
        }

        return result;
    }

    public static short mapChar(short ch, boolean keepHyphen, Actor actor) {
        // Masking reads the short as an unsigned code unit. Line breaks and the other control
        // values become 0, and 30 and the non-breaking space 160 become a plain space 32.
        switch (ch & 0xffff) {
            case 10:
            case 13:
            case 29:
            case 31:
            case 255:
                ch = 0;
                break;
            case 30:
            case 160:
                ch = 32;
                break;
            case 173:
                // soft hyphen
                if (keepHyphen) {
                    ch = 45;
                } else {
                    ch = 0;
                }
                break;
            default:
                break;
        }

        return ch;
    }

    public static boolean checkEntry(Segment entry, Actor actor) {
        boolean available = CityLogic.isNonEmptyNotNull(CityLogic.getAppPropertyValue(findBuyUriEntry(entry)));
        // A count of 2 in counters[0] makes the entry unavailable whatever canOpen reports.
        if (actor.counters[0] == 2) {
            available = false;
        }

        return available;
    }

    /**
     * counters[0] is incremented before the store, so afterwards it is the index of the value just
     * pushed.
     */
    public static void pushInt(int value, Actor stack) {
        ((int[]) stack.slots[0])[++stack.counters[0]] = value;
    }

    public static void releaseController(Actor actor) {
        if (actor.slots[12] != null) {
            ((Controller) actor.slots[12]).destroy();
            // Clearing the slot after destroy makes a second call do nothing.
            actor.slots[12] = null;
        }
    }

    public static void setOverride(int index, int value, Actor actor) {
        // counters[1] is cleared whenever an override is set. A stored 0 means no override in
        // resolveOverride.
        actor.counters[1] = 0;
        ((short[]) actor.slots[7])[index] = (short) value;
    }

    public static void readCell(Actor stream, boolean extended, Cell2 cell) {
        // Fields are read in stream order. variant and extra are present only in the extended
        // layout, so the flag must match the data.
        cell.x = (short) readByte(stream);
        cell.y = (short) readByte(stream);
        cell.type = readByte(stream);
        if (extended) {
            cell.variant = readByte(stream);
            cell.extra = readByte(stream);
        }
    }

    public static void closeNode(Node node) {
        if (node.kind != 1) {
            // Returning here when the node is already in mode 5 keeps previousMode from being
            // overwritten with 5 and keeps the running timer from restarting.
            if (node.mode == 5) {
                return;
            }
            // Only nodes whose kind is not 1 get the 250 timer and have their previous mode saved;
            // kind 1 nodes switch straight to mode 5 below.
            node.timer = 250;
            node.previousMode = node.mode;
            node.mode = 5;
            return;
        }
        node.mode = 5;
    }

    public static int indexOfShort(short value, int start, Segment segment) {
        // The search stops at the zero terminator. A start at or past it returns -1.
        int length = lengthOfString(segment.shorts);
        for (; start < length; start++) {
            if (segment.shorts[start] == value) {
                return start;
            }
        }
        return -1;
    }

    public static Segment copyText(Segment source, Segment template) {
        short[] text = source.shorts;
        Segment copy = new Segment(template.shorts, 3);
        CityLogic.replaceShorts(text, 0, lengthOfString(text), copy);
        return copy;
    }

    public static void exitApp(simcitymetropolis midlet) {
        // Saving comes before the optional URL request, and an exception from platformRequest is
        // swallowed, so the game is saved and notifyDestroyed always runs.
        midlet.quit = true;
        synchronized (CityLogic.lock) {
            // The screen on show goes out with the program, and hands over what it holds as the
            // screen manager has a leaving screen do.
            Actor shown = (Actor) ((Context) ((Actor) getRootNode().slots[10]).slots[11]).primary.slots[0];
            if (shown != null) {
                handleSelect(1, shown);
            }
            CityLogic.openOrSaveStore(1, ((Actor[]) ((Actor) getRootNode().slots[10]).slots[3])[0]);
        }
        CityLogic.releaseCache(CityLogic.getCache());
        System.gc();
        if (midlet.openUrlOnExit) {
            try {
                midlet.platformRequest(midlet.exitUrl);
            } catch (Exception e) {
            }
        }

        midlet.notifyDestroyed();
    }

    // writes the digits right-aligned ending at buffer[15] and returns the start index
    public static int formatInt(short[] buffer, int value) {
        boolean negative = false;
        if (value < 0) {
            negative = true;
            value = -value;
        }

        int pos = 15;
        buffer[15] = 0;

        do {
            --pos;
            buffer[pos] = (short) (48 + value % 10);
            value /= 10;
        } while (value != 0);

        if (negative) {
            --pos;
            buffer[pos] = 45;
        }

        return pos;
    }

    private static void setSecondField(Segment segment, int entry, int value) {
        // Entries are three ints wide, so the second field of entry 2 is values[7].
        segment.values[entry * 3 + 1] = value;
    }

    /**
     * This grows the capacity to at least three ints per entry, so 2 entries need 6. resize is
     * called even when no growth is needed, and count becomes the full capacity.
     */
    private static void ensureCapacity(Segment segment, int entries) {
        int capacity = CityLogic.getCapacity(segment);
        int needed = entries * 3;
        if (capacity <= needed) {
            capacity = needed;
        }
        CityLogic.resize(capacity, segment);
        segment.count = capacity;
    }

    public static int computeOffset(Actor actor) {
        // Integer halving: counters[2] = 100 and counters[0] = 30 give 85, and an odd width of 31
        // also gives 85.
        return actor.counters[2] - actor.counters[0] / 2;
    }

    public static void paintChildren(Sprite sprite, Actor parent) {
        // Children form a linked list: slots[3] holds the first child and each child's slots[0]
        // the next one.
        for (Actor child = (Actor) parent.slots[3]; child != null; child = (Actor) child.slots[0]) {
            if (CityLogic.isDrawable(child)) {
                CityLogic.paintActor(sprite, child);
            }
        }
    }

    public static Actor findPrevSibling(Actor target, Actor parent) {
        // Returns null when target is the first child. If target is not in the list, the last
        // child is returned.
        Actor previous = null;

        for (Actor current = (Actor) parent.slots[3]; current != null && target != current; current = (Actor) current.slots[0]) {
            previous = current;
        }

        return previous;
    }

    public static short getStateValue(Actor actor) {
        // Actors of type 127 report flagOne instead of state.
        return actor.type != 127 ? actor.state : actor.flagOne;
    }

    public static int getCounter(Actor actor) {
        return actor.counters[1] << 0;
    }

    public static byte computeChecksum(Cell2 cell) {
        return (byte) CityLogic.getStat(cell.type, 19, cell.owner);
    }

    public static Unit createUnit(int id, Group group) {
        // Any non-zero group mode creates a unit of kind 1.
        if (group.kind != 0) {
            return new Unit(id, 1);
        }
        return new Unit(id, 0);
    }

    private static int getFirstField(Segment segment, int entry) {
        // Entries are three ints wide, so the first field of entry 2 is values[6].
        return segment.values[entry * 3 + 0];
    }

    public static void setLevel(byte index, int value, Actor actor) {
        // Only index 5 is clamped here, to 0 or more. Other values are stored as given and clamped
        // when read through clampValue.
        if (index == 5 && value < 0) {
            value = 0;
        }

        ((int[][]) actor.slots[3])[index][0] = value;
    }

    public static void refreshMarker(Actor actor) {
        CityLogic.updateMarker((Marker) ((Actor) actor.slots[3]).slots[3]);
    }

    public static void resetPanel(Actor actor) {
        resetPriority(actor);
        actor.flags[4] = -1;
        Actor child = new Actor(46);
        actor.slots[5] = child;
    }

    private static void updateChildSlots(Actor actor) {
        for (int i = 0; i < actor.counters[0]; i++) {
            updateChild(((Actor[]) actor.slots[6])[i]);
        }
    }

    private static int getPlayerState(Actor actor) {
        // The player is read inside the critical section. With no player, state stays 0.
        acquireLock();
        int state = 0;
        if (actor.slots[2] != null) {
            state = ((Player) actor.slots[2]).getState();
        }
        CityLogic.decrementCounter();
        return state;
    }

    public static void readBuffer(int id, int[] source, int length, int type, Slot slot) {
        slot.id = id;
        slot.code = new int[length];
        slot.prefixLength = length;
        slot.argDigits = type;

        // Copies exactly length values, so source must hold at least that many.
        for (int i = 0; i < length; ++i) {
            slot.code[i] = source[i];
        }
    }

    public static boolean isActiveCell(Cell2 cell) {
        if (cell.kind != 0) {
            return false;
        }
        return cell.variant == 1 || cell.variant == 2;
    }

    /**
     * The zero terminator is copied too before the copy stops. At most count entries are written.
     */
    public static void copyStringUntilZero(short[] target, short[] source, int targetStart, int sourceStart, int count) {
        for (int i = 0; i < count; ++i) {
            target[targetStart + i] = source[sourceStart + i];
            if (source[sourceStart + i] == 0) {
                return;
            }
        }
    }

    public static boolean isFlagSet(byte flag, Actor actor) {
        // The flag counts as set if either group 0 or group 3 holds it.
        return CityLogic.matchesValue(flag, (byte) 0, actor) || CityLogic.matchesValue(flag, (byte) 3, actor);
    }

    public static boolean hasActiveChild(Actor actor) {
        return actor.slots[5] != null && CityLogic.isActive((Actor) actor.slots[5]);
    }

    public static void selectIndex(int index, Actor actor) {
        // onSelectionChanged runs only on a real change, but refresh runs every time.
        if (index != actor.counters[0]) {
            actor.counters[0] = index;
            onSelectionChanged(actor);
        }
        refresh(actor);
    }

    public static int getIconValue(Actor actor) {
        if (hasDetail(actor)) {
            return CityLogic.getIconIndex((Actor) actor.slots[5]);
        }
        return 9;
    }

    // a non-zero entry in slots[7] replaces the index
    public static int resolveOverride(int index, Actor actor) {
        if (((short[]) actor.slots[7])[index] != 0) {
            index = ((short[]) actor.slots[7])[index];
        }
        return index;
    }

    public static Actor takeChild(int index, Actor parent) {
        Actor child = ((Actor[]) parent.slots[0])[index];
        seekTo(0, child);
        return child;
    }

    public static boolean checkCell(Cell2 cell) {
        if (cell.kind != 0) {
            return isActiveCell(cell);
        }
        return isActiveCell(cell);
    }

    public static boolean isPathActive(Path path) {
        Actor node = path.actor;
        acquireLock();
        // flagOne is read inside the critical section, and any non-zero value counts as active.
        short state = node.flagOne;
        CityLogic.decrementCounter();
        return state != 0;
    }

    /**
     * This returns the first index whose value is not below value. The scan has no length check,
     * so some entry at or above value must exist.
     */
    public static int lowerBound(Segment segment, int value) {
        int i;
        for (i = 0; segment.values[i] < value; i++) {
        }
        return i;
    }

    public static Actor getCurrentTarget() {
        return (Actor) CityLogic.getLinkedC5(CityLogic.getCurrentPlayer()).slots[2];
    }

    public static Actor getOwnerTarget() {
        return (Actor) CityLogic.getCurrentPlayer().getParent().slots[2];
    }

    public static boolean isTileFlagged(int x, int y, Actor map) {
        return (getTile(x, y, map) & 0x4000) != 0;
    }

    // the map is 141 tiles wide
    public static short getTile(int x, int y, Actor map) {
        // Tiles are stored row by row, so tile (3, 2) is at index 3 + 2 * 141 = 285.
        return ((short[]) map.slots[4])[x + y * 141];
    }

    public static void showItem(int index, boolean first, boolean second, Actor actor) {
        CityLogic.selectIndex(index, first, second, true, actor);
    }

    public static void applySegmentAt(int index, Actor actor) {
        setData(((Segment[]) actor.slots[7])[index], (Actor) actor.slots[10]);
    }

    public static int addIfFlagged(byte entry, int count, Actor actor) {
        if (CityLogic.isSelectable(entry, getCurrentTarget())) {
            // count grows only when an entry was added, so callers can chain calls with the
            // returned count.
            updateStatRow(count, entry, actor);
            count++;
        }
        return count;
    }

    public static boolean isTileMarked(int x, int y, Actor map) {
        // One bit per tile, using the same x + y * 141 index as getTile.
        return isBitInArray(x + y * 141, (int[]) map.slots[2]);
    }

    public static void applyPlacement(Actor actor, Context placement) {
        CityLogic.setParent(actor, placement.primary);
        CityLogic.addChild(placement.secondary, actor);
    }

    public static Unit getCurrentUnit() {
        return CityLogic.getSelectedUnit();
    }

    public static int getUnitCost(Unit unit) {
        if (unit.kind != 1) {
            return mixBits(1900602, unit.id);
        }
        return mixBits(2916441, unit.id);
    }

    public static boolean isNodeInside(Node node) {
        Actor screen = CityLogic.getCurrentPlayer();
        return CityLogic.isInView(node.x, node.y, getSize(node), screen);
    }

    public static int getRegister(Path path) {
        return ((byte[]) path.actor.slots[0])[15];
    }

    public static void setEnabledIndex(int index, Actor actor) {
        // Index 0 disables the actor. The selection is passed on in every case.
        boolean enabled = index != 0;
        actor.setEnabled(enabled);
        CityLogic.setSelection((byte) index, (Actor) actor.slots[0]);
    }

    public static Segment getLabel(Actor actor, byte index) {
        return getEntryText(actor, index, 0);
    }

    public static void setSegment(Segment segment, Actor actor) {
        actor.counters[0] = 1;
        actor.slots[2] = segment;
        rebuild(actor);
    }

    public static void attachPalette(Actor parent, Palette palette, Actor child) {
        resetPriority(child);
        child.slots[3] = palette;
        CityLogic.attach(parent, child);
        CityLogic.invalidate(child);
    }

    public static boolean flushPending(int code, PendingGroup group) {
        boolean flushed = false;
        if (group.pending != 0) {
            CityLogic.applyPending(group.sourceIndex, group.targetIndex, group);
            refreshGroup(group);
            flushed = true;
        }
        return flushed;
    }

    public static void releaseUnit(Group group) {
        if (group.unit != null) {
            Unit unit = group.unit;
            if (unit.data != null) {
                releaseData(unit.data);
                unit.data = null;
            }
            group.unit = null;
        }
    }

    public static void setMarkerFlag(byte flag, Marker marker) {
        marker.owner.flags[0] = flag;
    }

    public static short[] makeQuad(short first, short second, short third, short fourth) {
        short[] values = new short[4];
        values[0] = first;
        values[1] = second;
        values[2] = third;
        values[3] = fourth;
        return values;
    }

    public static Path getLinkedPath(Path path) {
        return (Path) path.actor.slots[1];
    }

    public static Actor getNextChild(Actor actor) {
        return (Actor) actor.slots[1];
    }

    public static short getEndPos(Actor actor) {
        // This is the last position covered, inclusive, so a left of 10 with a size of 5 gives 14.
        return (short) (actor.flags[0] + actor.flags[2] - 1);
    }

    public static void writeShort(short value, Actor stream) {
        // The high byte is written first, so 0x1234 goes out as 0x12 and then 0x34.
        appendByte((byte) (value >> 8), stream);
        appendByte((byte) (value & 0xff), stream);
    }

    public static int getRequiredType(Actor actor) {
        return getStat(isPlayingState(actor) ? 21 : 19, actor);
    }

    public static int mapLevelToCode(byte level) {
        // Levels 0 to 9 map to the consecutive codes 9 to 18, level 10 to 23, and anything else to
        // 0.
        switch (level) {
            case 0:
                return 9;
            case 1:
                return 10;
            case 2:
                return 11;
            case 3:
                return 12;
            case 4:
                return 13;
            case 5:
                return 14;
            case 6:
                return 15;
            case 7:
                return 16;
            case 8:
                return 17;
            case 9:
                return 18;
            case 10:
                return 23;
            default:
                return 0;
        }
    }

    public static boolean isFlagReady(Actor actor) {
        return isPlayingState(actor) && getStat(23, actor) != -127;
    }

    public static byte getByteValue(Cell2 cell) {
        if (cell.kind != 1) {
            return cell.type;
        }
        return cell.type;
    }

    public static int getSlot(byte index, Actor actor) {
        return clampValue(index, (Actor) actor.slots[3]);
    }

    // offers the event to the target and then to each of its parents until one handles it
    public static void dispatchEvent(Actor source, int eventCode, int buttonId, Actor target) {
        do {
            // At each level the fallback is tried before moving on to the parent.
            if (target.dispatchEvent(source, eventCode, buttonId)) {
                return;
            }

            if (handleCommand(source, eventCode, buttonId, target)) {
                return;
            }

            target = target.getParent();
        } while (target != null);
    }

    public static void setArray(Segment segment, Actor actor) {
        CityLogic.fillTextBuffer(segment, actor);
        CityLogic.setCityFlag(true, (Actor) actor.slots[28]);
    }

    private static void setFlagAndDispatch(boolean flag, Actor actor) {
        int code = flag ? 1 : 0;
        // The actor is both source and target, and the flag is sent as button id 1 or 0 with event
        // code -128.
        dispatchEvent(actor, -128, code, actor);
    }

    private static Actor getNodeAt(int index, Actor actor) {
        return ((Actor[]) actor.slots[1])[CityLogic.clampIndex(index, 32767, 0)];
    }

    private static int getValue13(byte index, Actor actor) {
        return CityLogic.getStat(index, 13, actor);
    }

    public static int getFrameType(Actor actor) {
        int type;
        // Counts 3 to 5 give 3, counts 6 to 8 give 6, and anything else gives 0.
        switch (CityLogic.getLevel(actor)) {
            case 3:
            case 4:
            case 5:
                type = 3;
                break;
            case 6:
            case 7:
            case 8:
                type = 6;
                break;
            default:
                type = 0;
                break;
        }

        return type;
    }

    public static short getPathRegister(Actor actor) {
        return (short) getRegister((Path) actor.slots[3]);
    }

    public static int getValue6(byte index, Actor actor) {
        return CityLogic.getStat(index, 6, actor);
    }

    public static boolean tryHandle(Actor source, int eventCode, int buttonId, Actor target) {
        boolean handled = false;
        // Event 2 releases the target and counts as handled without calling handleEvent.
        if (eventCode == 2) {
            target.release();
            handled = true;
        }

        if (!handled && !CityLogic.handleEvent(source, eventCode, buttonId, target)) {
            return false;
        }
        return true;
    }

    public static int getValue1(byte index, Actor actor) {
        return CityLogic.getStat(index, 1, actor);
    }

    public static void updateDirty(Actor actor) {
        CityLogic.setCityFlag(needsRedraw(actor), (Actor) actor.slots[18]);
    }

    public static boolean isNotFlagged(Cell2 cell) {
        return cell.kind == 0;
    }

    public static int indexOf(int value, Segment seg) {
        // Only the first count values are searched.
        for (int i = 0; i < seg.count; ++i) {
            if (seg.values[i] == value) {
                return i;
            }
        }

        return -1;
    }

    public static void skipToNode(int nodeId, Actor actor) {
        // At least one child is always removed, even if the next child already has nodeId. Removal
        // stops when the next child matches or none is left.
        do {
            removeHead(actor);
        } while (getNextChild(actor) != null && CityLogic.getNodeId(getNextChild(actor)) != nodeId);
    }

    public static boolean isTypeFive(Actor actor) {
        byte key = mapEventToKey((Marker) actor.slots[3]);
        return key == 5 || key == 18;
    }

    public static byte mapToByte(int value) {
        int result = 5;
        // Values 1 to 4 map to 0 to 3, and anything else maps to 5.
        switch (value) {
            case 1:
                result = 0;
                break;
            case 2:
                result = 1;
                break;
            case 3:
                result = 2;
                break;
            case 4:
                result = 3;
                break;
            default:
                break;
        }

        return (byte) result;
    }

    public static void setPosition(int x, int y, Node node) {
        node.x = x;
        node.y = y;
        // updateNode runs only for attached nodes. Detached ones just store the position.
        if (CityLogic.isAttached(node)) {
            CityLogic.updateNode(node);
        }
    }

    public static boolean isReadyHandle(Controller controller) {
        return isActiveHandle(controller) && controller.isReady();
    }

    public static Segment createFromShort(short value) {
        short[] text = new short[2];
        text[0] = value;
        text[1] = 0;
        return new Segment(text, 3);
    }

    public static int computeSize(int kind, byte level) {
        // Kinds other than 0 to 2 keep 223. The rank is computed for every kind, even when it is
        // not used.
        int size = 223;
        int rank = CityLogic.getRank(kind, level);
        switch (kind) {
            case 0:
                size = mixBits(786456, rank);
                break;
            case 1:
                size = mixBits(983070, rank);
                break;
            case 2:
                size = mixBits(1179684, rank);
                break;
            default:
                break;
        }

        return size;
    }

    public static boolean isBitInArray(int bit, int[] bits) {
        // bit >> 5 picks the int and bit & 31 the bit inside it, so bit 37 is bit 5 of bits[1].
        return (bits[bit >> 5] & 1 << (bit & 31)) != 0;
    }

    public static Actor takeFirstChild(int index, Actor[] parents) {
        return takeChild(index, parents[0]);
    }

    public static void setPhase(int phase, Actor actor) {
        actor.counters[4] = phase;
    }

    public static void setLink(Actor link, Actor actor) {
        actor.slots[4] = link;
    }

    public static int getValueOffset(byte index, byte offset, Actor actor) {
        return CityLogic.getStat(index, 7 + offset, actor);
    }

    public static void setTarget(Actor target, Actor actor) {
        actor.slots[7] = target;
    }

    public static void negateAndSet(Actor actor) {
        addFunds(-getCost(actor), actor);
    }

    public static int getDefaultCount() {
        return 4;
    }

    public static boolean testFlags(int flags, Actor actor) {
        return (actor.counters[5] & flags) != 0;
    }

    public static Actor getNextSibling(Actor actor) {
        return (Actor) actor.slots[0];
    }

    // cycles through three frames; reset forces frame 0
    public static void incrementFrame(boolean reset, Slot slot) {
        // The frame goes 0, 1, 2, 0. reset forces 0 after the increment.
        slot.row++;
        if (3 <= slot.row || reset) {
            slot.row = 0;
        }
    }

    public static boolean isMatching(Unit unit) {
        // True when a zero quantity and the empty flag agree.
        boolean none = unit.quantity == 0;
        return none == unit.empty;
    }

    // follows the tile table links from start until end or the -1 terminator
    public static boolean isInChain(short start, short end) {
        short[] links = CityLogic.typeMapping;

        // When start equals end this returns true at once. The -1 test comes before links[-1]
        // would be read, and the chain must reach end or -1 or the loop never ends.
        for (short current = start; current != end; current = links[current]) {
            if (current == -1) {
                return false;
            }
        }

        return true;
    }

    public static Actor getRootNode() {
        return (Actor) CityLogic.cursor.slots[0];
    }

    public static boolean isLastInChain(Actor actor) {
        Actor top;
        // Walks to the topmost ancestor. The result is true only if that ancestor is the root
        // node.
        do {
            top = actor;
            actor = actor.getParent();
        } while (actor != null);

        return top == getRootNode();
    }

    public static short getLeft(Actor actor) {
        return actor.flags[0];
    }

    public static short getTop(Actor actor) {
        return actor.flags[1];
    }

    /**
     * This scales the clamped 0..200 value to a percentage, so 50 gives 25 and 200 gives 100.
     */
    public static int getPercent(byte index, Actor actor) {
        return 100 * clampValue(index, actor) / 200;
    }

    public static void initBuffer(Actor actor) {
        actor.slots[1] = new int[12];
    }

    public static boolean isJoinable(Cell2 cell) {
        return CityLogic.canJoin(cell.type, cell.owner);
    }

    public static boolean isMatchingCell(Cell2 cell) {
        return matchesOwner(cell.type, cell.owner);
    }

    public static boolean hasNonZero(Unit unit) {
        return getValueInt(14, unit) != 0;
    }

    public static short[] makePair(short first, short second) {
        short[] values = new short[2];
        values[0] = first;
        values[1] = second;
        return values;
    }

    public static void setChildValue(Actor[] actors, int index, int value) {
        setFrame(value, actors[index]);
    }

    public static short getYValue(Actor actor) {
        return readVarShort(actor);
    }

    public static int getFlagOne(Actor actor) {
        return actor.flagOne;
    }

    public static Segment findBuyUriEntry(Segment segment) {
        return CityLogic.copyChain(segment, CityLogic.toShortString("MG_BUYURI_"));
    }

    public static boolean isThreeState(Actor actor) {
        return actor.counters[0] == 3;
    }

    public static int mapKeyToCode(int keyCode) {
        // Unlisted key codes map to 1.
        switch (keyCode) {
            case -89:
                return 23;
            case -83:
                return 20;
            case -81:
                return 18;
            case -80:
                return 17;
            case -65:
                return 3;
            default:
                return 1;
        }
    }

    public static short getShortField(int index, Palette palette) {
        // Palette entries are 8 shorts wide and this reads field 4, so index 2 reads frames[20].
        return palette.frames[(index << 3) + 4];
    }

    public static int getUnitCode(Unit unit) {
        return isMatching(unit) ? 2 : 5;
    }

    public static boolean isInRange(int x, int y) {
        // Bounds are x 33 to 107 and y 19 to 83, inclusive.
        return 33 <= x && x < 108 && 19 <= y && y < 84;
    }

    public static int mapIndexToCode(int index) {
        // Index 0 maps to 37, 1 to 45 and 2 to 40. Anything else gives 0.
        if (index == 0) {
            return 37;
        }
        if (index == 1) {
            return 45;
        }
        if (index == 2) {
            return 40;
        }
        return 0;
    }

    public static boolean containsNode(Actor start, Actor target) {
        // start itself counts as a match.
        for (Actor current = start; current != null; current = current.getParent()) {
            if (current == target) {
                return true;
            }
        }
        return false;
    }

    public static void resetPriority(Actor actor) {
        actor.flagOne = 1;
    }

    public static boolean isActiveHandle(Controller controller) {
        return controller.dirty && 3 == controller.phase;
    }

    // length of a zero-terminated string
    public static int lengthOfString(short[] value) {
        int length;
        // The array must contain a 0 terminator, because the scan has no length check.
        for (length = 0; value[length] != 0; ++length) {
        }

        return length;
    }

    /**
     * Rebuilds the references an actor holds, choosing by actor.type. Most cases take an asset
     * group from one slot and fill other slots from it by index, so each index must stay tied to
     * the slot that reads it. Casts fail with ClassCastException when a slot holds another type,
     * and with NullPointerException when an asset-group slot is null. Cases 6, 18, 50, 88, 103 and
     * 155 call this method again on child actors, so the slots they follow must not lead back to
     * an ancestor, or the recursion never ends.
     */
    public static void readObjectGraph(Actor actor) {
        switch (actor.type) {
            case 0:
                CityLogic.initMenuItems(actor);
                // The asset group is element 0 of the actor held in slots[7]. Later cases reuse
                // this local, because a variable declared in a switch stays in scope for every
                // case after it.
                Actor pAssetGroup = (Actor) ((Actor) actor.slots[7]).slots[0];
                actor.slots[23] = (Palette) getObject(8, pAssetGroup);
                actor.slots[26] = (Actor) getObject(9, pAssetGroup);
                actor.slots[27] = (Actor) getObject(1, pAssetGroup);
                actor.slots[25] = (Actor) getObject(10, pAssetGroup);
                break;
            case 4:
                CityLogic.loadTiles((Actor) ((Actor) actor.slots[5]).slots[0], (Actor) actor.slots[3]);
                break;
            case 5:
                actor.slots[0] = (Palette) getObject(0, (Actor) ((Actor) actor.slots[5]).slots[0]);
                actor.slots[4] = getObject(11, (Actor) ((Actor) actor.slots[6]).slots[0]);
                break;
            case 6:
                // Timers are reset before the child in slots[10] is rebuilt, and slots[8] reads its
                // data after that.
                resetTimers(actor);
                readObjectGraph((Actor) actor.slots[10]);
                ((Actor) actor.slots[8]).update();
                actor.slots[18] = (Actor) getObject(47, (Actor) actor.slots[4]);
                break;
            case 10:
                CityLogic.refreshView(actor);
                pAssetGroup = (Actor) ((Actor) actor.slots[7]).slots[0];
                actor.slots[25] = (Actor) getObject(2, pAssetGroup);
                actor.slots[30] = (Actor) getObject(3, pAssetGroup);
                actor.slots[29] = (Actor) getObject(4, pAssetGroup);
                actor.slots[21] = (Segment) getObject(5, pAssetGroup);
                actor.slots[20] = (Segment) getObject(6, pAssetGroup);
                actor.slots[15] = (Palette) getObject(94, pAssetGroup);
                // Cases 11, 15, 46 and others use j as well. Moving this declaration into a
                // narrower block would stop them compiling. Every case sets j before reading it.
                int j;
                // The indices run with no gaps: 7..13, then 14, then 15..26 and 27..38, then
                // 39..46, 47..54 and 55..62, then 63..66, then 67..90. Index 94 is read apart from
                // these. Each array must hold at least the count its loop writes.
                for (j = 0; j < 7; j++) ((Segment[]) actor.slots[23])[j] = (Segment) getObject(7 + j, pAssetGroup);
                for (j = 0; j < 12; j++) {
                    ((Actor[]) actor.slots[32])[j] = (Actor) getObject(15 + j, pAssetGroup);
                    ((Actor[]) actor.slots[19])[j] = (Actor) getObject(27 + j, pAssetGroup);
                }
                for (j = 0; j < 8; j++) ((Actor[]) actor.slots[18])[j] = (Actor) getObject(39 + j, pAssetGroup);
                actor.slots[22] = (Segment) getObject(14, pAssetGroup);
                for (j = 0; j < 8; j++) {
                    ((Actor[]) actor.slots[28])[j] = (Actor) getObject(47 + j, pAssetGroup);
                    ((Actor[]) actor.slots[17])[j] = (Actor) getObject(55 + j, pAssetGroup);
                }
                for (j = 0; j < 4; j++) ((Actor[]) actor.slots[27])[j] = (Actor) getObject(63 + j, pAssetGroup);
                // slots[15] must already hold the palette (it is set above), since each of the 24
                // wrapped actors is built with it and started straight away.
                for (j = 0; j < 24; j++) {
                    ((Actor[]) actor.slots[31])[j] = (Actor) getObject(67 + j, pAssetGroup);
                    ((Actor[]) actor.slots[16])[j] = new Actor(((Actor[]) actor.slots[31])[j], (Palette) actor.slots[15], 76);
                    ((Actor[]) actor.slots[16])[j].start();
                }
                break;
            case 11:
                startContent(actor);
                getObject(4, (Actor) actor.slots[4]);
                actor.slots[17] = (Actor) getObject(7, (Actor) actor.slots[4]);
                actor.slots[27] = (Actor) getObject(8, (Actor) actor.slots[4]);
                actor.slots[19] = (Actor) getObject(9, (Actor) actor.slots[4]);
                actor.slots[20] = (Actor) getObject(13, (Actor) actor.slots[4]);

                for (j = 0; j < 4; j++) ((Segment[]) actor.slots[14])[j] = (Segment) getObject(19 + j, (Actor) actor.slots[4]);

                actor.slots[21] = (Actor) getObject(14, (Actor) actor.slots[4]);
                for (j = 0; j < 3; j++) {
                    ((Segment[]) actor.slots[13])[j] = (Segment) getObject(16 + j, (Actor) actor.slots[4]);
                    ((Segment[]) actor.slots[16])[j] = (Segment) getObject(26 + j, (Actor) actor.slots[4]);
                }

                actor.slots[22] = (Actor) getObject(33, (Actor) actor.slots[4]);
                for (j = 0; j < 3; j++) ((Segment[]) actor.slots[15])[j] = (Segment) getObject(29 + j, (Actor) actor.slots[4]);

                actor.slots[26] = (Actor) getObject(11, (Actor) actor.slots[4]);
                actor.slots[11] = (Actor) getObject(12, (Actor) actor.slots[4]);

                actor.slots[30] = ((short[]) getObject(24, (Actor) actor.slots[4]));

                // 500 and 800 are passed as they stand. Only the group index and that number
                // differ between these two wrappers.
                actor.slots[23] = new Actor((Actor) getObject(23, (Actor) actor.slots[4]), 500, 114);
                actor.slots[25] = new Actor((Actor) getObject(25, (Actor) actor.slots[4]), 800, 114);
                actor.slots[12] = (Actor) getObject(10, (Actor) actor.slots[4]);

                // Links the object at index 5 to slots[18]. This runs before fillSegments below,
                // which reads slots[18] too.
                CityLogic.setRef8((Actor) getObject(5, (Actor) actor.slots[4]), (Actor) actor.slots[18]);

                actor.slots[8] = (Actor) getObject(3, (Actor) actor.slots[4]);

                // This must come after the loop that fills slots[16] and after slots[8] is set.
                // The count 3 matches the length of that loop.
                CityLogic.fillSegments((Segment[]) actor.slots[16], 3, (Actor) actor.slots[8], 11, (Actor) actor.slots[18]);
                break;
            case 13:
                startContent(actor);
                CityLogic.setRef8((Actor) getObject(4, (Actor) actor.slots[4]), (Actor) actor.slots[10]);
                initWithArray((Segment) getObject(7, (Actor) actor.slots[4]), (Actor) actor.slots[10]);
                break;
            case 15:
                updateAll(actor);
                pAssetGroup = (Actor) ((Actor) actor.slots[7]).slots[0];
                actor.slots[8] = (Actor) getObject(6, pAssetGroup);
                for (j = 0; j < 8; j++) ((Actor[]) actor.slots[10])[j] = (Actor) getObject(7 + j, pAssetGroup);
                // fp is read from index 15 before slots[9] takes index 16. Only the wrapper built
                // from it is kept.
                Actor fp = (Actor) getObject(15, pAssetGroup);
                actor.slots[9] = (Actor) getObject(16, pAssetGroup);
                actor.slots[11] = new Actor(fp, 300, 114);
                break;
            case 18:
                // Both children are rebuilt before ownership is given to the current player's
                // parent node.
                readObjectGraph((Actor) actor.slots[5]);
                readObjectGraph((Actor) actor.slots[8]);
                Actor entityPtr = (Actor) actor.slots[6];
                Actor playerEntity = getParentNode(CityLogic.getCurrentPlayer());
                CityLogic.loadTiles(playerEntity, entityPtr);

                Actor root = (Actor) ((Actor) actor.slots[10]).slots[0];

                actor.slots[11] = (Actor) getObject(5, root);

                actor.slots[12] = (Actor) getObject(3, root);

                actor.slots[7] = new Actor((Sprite) getObject(4, root),
                        102);
                break;
            case 23:
                CityLogic.refreshView(actor);
                break;
            case 28:
            // Types 28 and 184 are set up in the same way.
            case 184:
                startContent(actor);
                Actor src = (Actor) ((Actor) actor.slots[3]).slots[0];
                Actor srcView = (Actor) getObject(4, src);
                // setRef8 takes the parent of the view at index 4, not the view.
                CityLogic.setRef8(srcView.getParent(), (Actor) actor.slots[10]);
                actor.slots[11] = (Actor) getObject(9, src);
                break;
            case 50:
                readObjectGraph((Actor) actor.slots[5]);
                break;
            // Types 39, 139 and 162 have their own empty cases, so they skip the startContent call
            // in the default branch.
            case 39:
                break;
            case 139:
                break;
            case 162:
                break;
            case 44:
                startContent(actor);
                CityLogic.setRef8((Actor) getObject(4, (Actor) actor.slots[4]), (Actor) actor.slots[10]);
                break;
            case 45:
                // The map's tiles come from its data; with no layout they go into the current scene.
                CityLogic.loadTiles(null, actor);
                break;
            case 46:
                pAssetGroup = (Actor) ((Actor) actor.slots[8]).slots[0];
                actor.slots[10] = (Actor) getObject(2, pAssetGroup);
                actor.slots[5] = (Actor) getObject(3, pAssetGroup);
                actor.slots[6] = (Actor) getObject(5, pAssetGroup);
                for (j = 0; j < 12; j++) ((Segment[]) actor.slots[7])[j] = (Segment) getObject(6 + j, pAssetGroup);
                actor.slots[9] = (Actor) getObject(1, pAssetGroup);
                actor.slots[13] = (Actor) getObject(0, pAssetGroup);
                // slots[13] must be assigned before it is linked as a child of this actor.
                CityLogic.setParent(actor, (Actor) actor.slots[13]);
                actor.slots[12] = (Actor) getObject(4, pAssetGroup);
                Actor c_tx = (Actor) getObject(18, pAssetGroup);
                actor.slots[11] = new Actor(c_tx, 114);
                break;
            case 63:
                CityLogic.relinkNode(actor);
                pAssetGroup = (Actor) ((Actor) actor.slots[3]).slots[0];
                CityLogic.setRef8((Actor) getObject(7, pAssetGroup), (Actor) actor.slots[11]);
                actor.slots[14] = (Actor) getObject(4, pAssetGroup);
                // The selected slot comes from counters[0] of the actor linked to the current
                // player. This runs between the reads of index 4 and index 6.
                selectSlot(CityLogic.getLinkedC5(CityLogic.getCurrentPlayer()).counters[0], actor);
                actor.slots[13] = (Actor) getObject(6, pAssetGroup);
                actor.slots[12] = (Actor) getObject(0, (Actor) ((Actor) actor.slots[10]).slots[0]);
                break;
            case 67:
                pAssetGroup = (Actor) ((Actor) actor.slots[10]).slots[0];
                for (j = 0; j < 3; j++) ((Actor[]) actor.slots[16])[j] = (Actor) getObject(17 + j, pAssetGroup);
                for (j = 0; j < 9; j++) ((Actor[]) actor.slots[8])[j] = (Actor) getObject(20 + j, pAssetGroup);
                actor.slots[11] = (Actor) getObject(32, pAssetGroup);
                actor.slots[12] = (Actor) getObject(29, pAssetGroup);
                actor.slots[9] = (Segment) getObject(30, pAssetGroup);
                for (j = 0; j < 10; j++) ((Actor[]) actor.slots[15])[j] = (Actor) getObject(33 + j, pAssetGroup);
                actor.slots[5] = (Palette) getObject(45, pAssetGroup);
                actor.slots[14] = (Actor) getObject(31, pAssetGroup);
                break;
            case 74:
            case 179:
                CityLogic.initMenuItems(actor);
                break;
            case 77:
                startContent(actor);
                actor.slots[8] = (Actor) getObject(3, (Actor) actor.slots[4]);
                actor.slots[14] = (Actor) getObject(4, (Actor) actor.slots[4]);
                Segment labelTemplate = (Segment) getObject(8, (Actor) actor.slots[4]);
                // Each label is built as: template + " - " + its own text
                for (j = 0; j < 6; j++) {
                    Segment tx = new Segment(labelTemplate, 3);
                    CityLogic.copyChain(CityLogic.toShortString(" - "), tx);
                    CityLogic.copyChain(((Segment) getObject(9 + j, (Actor) actor.slots[4])), tx);
                    CityLogic.copyString(tx, ((Segment[]) actor.slots[13])[j]);
                }
                ((Segment[]) actor.slots[12])[0] = (Segment) getObject(15, (Actor) actor.slots[4]);
                ((Segment[]) actor.slots[12])[1] = (Segment) getObject(16, (Actor) actor.slots[4]);
                ((Segment[]) actor.slots[12])[2] = (Segment) getObject(17, (Actor) actor.slots[4]);
                ((Segment[]) actor.slots[12])[3] = null;
                ((Segment[]) actor.slots[12])[4] = null;
                ((Segment[]) actor.slots[12])[5] = (Segment) getObject(18, (Actor) actor.slots[4]);
                actor.slots[10] = (Palette) getObject(7, (Actor) actor.slots[4]);
                CityLogic.setRef8(((Actor) getObject(6, (Actor) actor.slots[4])), (Actor) actor.slots[15]);
                // This runs after the six labels have been copied into slots[13]. The count 6
                // matches the loop above.
                CityLogic.fillSegments((Segment[]) actor.slots[13], 6, (Actor) actor.slots[8], 0, (Actor) actor.slots[15]);
                break;
            case 81:
                pAssetGroup = (Actor) ((Actor) actor.slots[5]).slots[0];
                actor.slots[3] = (Sprite) getObject(0, pAssetGroup);
                actor.slots[0] = (Sprite) getObject(1, pAssetGroup);
                actor.slots[1] = (Sprite) getObject(2, pAssetGroup);
                actor.slots[2] = (Sprite) getObject(3, pAssetGroup);
                actor.slots[4] = (Sprite) getObject(4, pAssetGroup);
                break;
            case 88:
                readObjectGraph((Actor) actor.slots[5]);
                pAssetGroup = (Actor) ((Actor) actor.slots[13]).slots[0];
                for (j = 0; j < 9; j++) ((Sprite[]) actor.slots[11])[j] = (Sprite) getObject(3 + j, pAssetGroup);
                actor.slots[19] = (Actor) getObject(22, pAssetGroup);
                actor.slots[20] = (Actor) getObject(21, pAssetGroup);
                actor.slots[8] = (Actor) getObject(13, pAssetGroup);
                actor.slots[18] = (Actor) getObject(15, pAssetGroup);
                actor.slots[16] = (Actor) getObject(16, pAssetGroup);
                actor.slots[15] = (Actor) getObject(17, pAssetGroup);
                break;
            case 89:
                CityLogic.relinkNode(actor);
                pAssetGroup = (Actor) ((Actor) actor.slots[3]).slots[0];
                CityLogic.setRef8((Actor) getObject(4, pAssetGroup), (Actor) actor.slots[9]);
                initWithArray((Segment) getObject(13, pAssetGroup), (Actor) actor.slots[9]);
                break;
            case 90:
            case 95:
                updateAll(actor);
                break;
            case 97:
                updateAll(actor);
                pAssetGroup = (Actor) ((Actor) actor.slots[7]).slots[0];
                actor.slots[33] = (Actor) getObject(0, pAssetGroup);
                actor.slots[25] = (Actor) getObject(2, pAssetGroup);
                actor.slots[35] = (Actor) getObject(1, pAssetGroup);
                actor.slots[28] = (Actor) getObject(4, pAssetGroup);
                actor.slots[13] = (Actor) getObject(6, pAssetGroup);
                actor.slots[34] = (Actor) getObject(7, pAssetGroup);
                actor.slots[37] = (Actor) getObject(14, pAssetGroup);
                actor.slots[27] = (Actor) getObject(13, pAssetGroup);
                actor.slots[15] = (Actor) getObject(27, pAssetGroup);
                actor.slots[36] = (Actor) getObject(15, pAssetGroup);

                for (j = 0; j < 5; j++) ((Actor[]) actor.slots[30])[j] = (Actor) getObject(8 + j, pAssetGroup);
                // 4 x 8 grid, read row by row
                for (int r = 0; r < 4; r++) {
                    for (int c = 0; c < 8; c++) {
                        ((Actor[]) actor.slots[18])[CityLogic.linearIndex(r, c, 8)] = (Actor) getObject(28 + r * 8 + c, pAssetGroup);
                    }
                }

                actor.slots[14] = (Actor) getObject(16, pAssetGroup);
                for (j = 0; j < 4; j++) ((Actor[]) actor.slots[38])[j] = (Actor) getObject(17 + j, pAssetGroup);
                for (j = 0; j < 3; j++) {
                    ((Actor[]) actor.slots[17])[j] = (Actor) getObject(21 + j, pAssetGroup);
                    ((Actor[]) actor.slots[16])[j] = (Actor) getObject(24 + j, pAssetGroup);
                }

                actor.slots[8] = (Actor) getObject(60, pAssetGroup);
                actor.slots[32] = (Actor) getObject(5, pAssetGroup);
                actor.slots[39] = ((short[]) getObject(62, pAssetGroup));
                actor.slots[19] = (Segment) getObject(63, pAssetGroup);
                actor.slots[20] = (Segment) getObject(64, pAssetGroup);

                // slots[33] is the object read from index 0 at the top of this case.
                CityLogic.setRef8(((Actor) actor.slots[33]), (Actor) actor.slots[26]);
                actor.slots[9] = (Palette) getObject(65, pAssetGroup);
                break;
            case 101:
                updateAll(actor);
                pAssetGroup = (Actor) ((Actor) actor.slots[7]).slots[0];
                actor.slots[8] = (Actor) getObject(0, pAssetGroup);
                actor.slots[10] = (Actor) getObject(2, pAssetGroup);
                actor.slots[18] = (Actor) getObject(4, pAssetGroup);
                // Variant 7 uses another text and shifts the following indices by 5
                int offset = 0;
                actor.slots[15] = (Actor) getObject(9, pAssetGroup);
                Segment nk;
                // flags[8] is compared as a signed byte.
                if ((byte) actor.flags[8] == 7) {
                    nk = (Segment) getObject(8, pAssetGroup);
                    offset = 5;
                } else {
                    nk = (Segment) getObject(7, pAssetGroup);
                }
                setData(nk, (Actor) actor.slots[15]);

                actor.slots[16] = (Actor) getObject(10, pAssetGroup);

                // The count comes from counters[2], and a value of zero or less loads nothing.
                // With a count of 5, the two arrays take indices 22..26 and 12..16, or 27..31 and
                // 17..21 when offset is 5. Both arrays must hold at least counters[2] entries.
                for (j = 0; j < actor.counters[2]; j++) {
                    ((Actor[]) actor.slots[19])[j] = (Actor) getObject(22 + offset + j, pAssetGroup);
                    ((Actor[]) actor.slots[17])[j] = (Actor) getObject(12 + offset + j, pAssetGroup);
                }

                // slots[11] gets the array at index 6 before it is linked to the object at index
                // 1.
                initWithArray((Segment) getObject(6, pAssetGroup), (Actor) actor.slots[11]);

                Actor rObj = (Actor) getObject(1, pAssetGroup);
                CityLogic.setRef8(rObj, (Actor) actor.slots[11]);
                actor.slots[12] = rObj;
                Palette edifPipe = (Palette) getObject(11, pAssetGroup);
                actor.slots[13] = edifPipe;
                break;
            case 103:
                resetTimers(actor);
                readObjectGraph((Actor) actor.slots[13]);
                for (j = 0; j < 3; j++) ((Segment[]) actor.slots[10])[j] = (Segment) getObject(18 + j, (Actor) actor.slots[4]);
                break;
            case 107:
                startContent(actor);
                CityLogic.setRef8(((Actor) getObject(10, (Actor) actor.slots[4])), (Actor) actor.slots[13]);
                actor.slots[11] = (Actor) getObject(3, (Actor) actor.slots[4]);
                actor.slots[12] = (Actor) getObject(4, (Actor) actor.slots[4]);
                initWithArray((Segment) getObject(11, (Actor) actor.slots[4]), (Actor) actor.slots[13]);
                break;
            case 119:
                startContent(actor);
                CityLogic.setRef8(((Actor) getObject(4, (Actor) actor.slots[4])), (Actor) actor.slots[10]);
                initWithArray((Segment) getObject(5, (Actor) actor.slots[4]), (Actor) actor.slots[10]);
                break;
            case 121:
                updateAll(actor);
                pAssetGroup = (Actor) ((Actor) actor.slots[7]).slots[0];
                actor.slots[8] = (Actor) getObject(48, pAssetGroup);
                actor.slots[9] = (Actor) getObject(49, pAssetGroup);
                actor.slots[10] = (Actor) getObject(50, pAssetGroup);
                CityLogic.setRef8((Actor) actor.slots[8], (Actor) actor.slots[11]);
                break;
            case 124:
                pAssetGroup = (Actor) ((Actor) actor.slots[2]).slots[0];
                for (j = 0; j < 9; j++) ((Sprite[]) actor.slots[1])[j] = (Sprite) getObject(j, pAssetGroup);
                break;
            case 132:
                CityLogic.relinkNode(actor);
                CityLogic.setRef8((Actor) getObject(5, (Actor) actor.slots[4]), (Actor) actor.slots[9]);
                break;
            case 134:
                updateAll(actor);
                pAssetGroup = (Actor) ((Actor) actor.slots[7]).slots[0];
                actor.slots[8] = (Actor) getObject(0, pAssetGroup);
                actor.slots[10] = (Actor) getObject(2, pAssetGroup);
                actor.slots[13] = (Actor) getObject(5, pAssetGroup);

                // Variants 0..8 and 9 take their texts from different indices; others leave both null
                Segment deepSeg = null;
                Segment convSeg = null;
                byte cp = (byte) actor.flags[8];
                // Variants 0..8 map to indices 7..15. For example, variant 3 reads index 10. All
                // of them share the text at index 6.
                if (cp >= 0 && cp <= 8) {
                    deepSeg = (Segment) getObject(7 + (byte) actor.flags[8], pAssetGroup);
                    convSeg = (Segment) getObject(6, pAssetGroup);
                } else if (9 == (byte) actor.flags[8]) {
                    deepSeg = (Segment) getObject(29, pAssetGroup);
                    convSeg = (Segment) getObject(30, pAssetGroup);
                }

                Actor deepTarget = (Actor) actor.slots[13];
                setData(new Segment(deepSeg, 3), deepTarget);
                initWithArray(convSeg, (Actor) actor.slots[11]);

                Actor rObjCP = (Actor) getObject(1, pAssetGroup);
                CityLogic.setRef8(rObjCP, (Actor) actor.slots[11]);
                actor.slots[12] = rObjCP;
                break;
            case 145:
                {
                    startContent(actor);
                    CityLogic.setRef8((Actor) getObject(20, (Actor) actor.slots[4]), (Actor) actor.slots[10]);
                    Actor flagTarget = (Actor) getObject(19, (Actor) actor.slots[4]);
                    // The flag is on only when actor.state is 0.
                    CityLogic.setCityFlag(actor.state == 0, flagTarget);
                }
                break;
            case 150:
                CityLogic.relinkNode(actor);
                CityLogic.setRef8((Actor) getObject(5, (Actor) actor.slots[4]), (Actor) actor.slots[9]);
                initWithArray((Segment) getObject(8, (Actor) actor.slots[4]), (Actor) actor.slots[9]);
                break;
            case 151:
                pAssetGroup = (Actor) ((Actor) actor.slots[2]).slots[0];
                actor.slots[0] = (Segment) getObject(0, pAssetGroup);
                // j is used again here as an exclusive bound. Entries 0..j-2 are filled from
                // indices 1..j-1. For example, a mapped code of 4 gives j = 5, which loads indices
                // 1..4 into entries 0..3. A code of 0 or less loads nothing after index 0.
                j = mapIndexToCode(CityLogic.getLevel(actor)) + 1;
                for (int lv = 1; lv < j; lv++) ((Segment[]) actor.slots[1])[lv - 1] = (Segment) getObject(lv, pAssetGroup);
                break;
            case 155:
                // Only the actor returned for this one is rebuilt, not this actor itself.
                readObjectGraph(CityLogic.getActiveActor(actor));
                break;
            case 157:
                actor.slots[0] = (Palette) getObject(0, (Actor) ((Actor) actor.slots[2]).slots[0]);
                break;
            case 159:
                CityLogic.relinkNode(actor);
                break;
            case 166:
            // Types 161 and 166 only need the base scene setup.
            case 161:
                startContent(actor);
                break;
            case 169:
                CityLogic.refreshView(actor);
                pAssetGroup = (Actor) ((Actor) actor.slots[7]).slots[0];
                actor.slots[19] = (Actor) getObject(2, pAssetGroup);
                actor.slots[21] = (Actor) getObject(5, pAssetGroup);
                actor.slots[23] = (Actor) getObject(4, pAssetGroup);
                actor.slots[18] = (Actor) getObject(6, pAssetGroup);
                actor.slots[22] = (Actor) getObject(7, pAssetGroup);
                actor.slots[24] = (Actor) getObject(8, pAssetGroup);
                actor.slots[20] = (Actor) getObject(9, pAssetGroup);
                Segment tg = (Segment) getObject(0, (Actor) ((Actor) actor.slots[17]).slots[0]);
                Actor dTarg = (Actor) actor.slots[23];
                setData(new Segment(tg, 3), dTarg);
                break;
            case 170:
                pAssetGroup = (Actor) ((Actor) actor.slots[0]).slots[0];
                actor.slots[2] = (Actor) getObject(0, pAssetGroup);
                break;
            case 181:
                // Both image groups are loaded, slots[1] first.
                loadImages((Group) actor.slots[1]);
                loadImages((Group) actor.slots[2]);
                break;
            default:
                // Any type without its own case only binds the base of its content package.
                resetTimers(actor);
                break;
        }
    }


    /**
     * Reads one value from the stream held by the given actor. A leading 0 means an inline value of
     * the given (or streamed) kind follows and is remembered in the actor's value table, 1 means null,
     * and any other number is a back-reference into the value tables, offset by 2.
     */
    public static Object readValue(byte defaultKind, boolean kindStreamed, boolean flag1, Actor actor) {
        // The prefix read here picks the branch: 0 reads an inline value, 1 yields null, and 2 or
        // more is a table index plus 2.
        short prefix = getYValue(actor);
        Object result;
        if (prefix == 0) {
            byte kind = defaultKind;
            if (kindStreamed) {
                kind = readByte(actor);
            }
            // The table slot is reserved before the value is read. Nested reads in cases 5 and 8
            // therefore take later slots, and the outer value keeps the lower index.
            int i = actor.counters[2];
            actor.counters[2] = i + 1;
            Object[] values = (Object[]) actor.slots[4];
            Object value;
            switch (kind) {
            case -4:
                value = new Short(getYValue(actor));
                break;

            case -3:
                value = new Byte(readByte(actor));
                break;

            case -2:
                value = new Boolean(CityLogic.readBoolean(actor));
                break;

            case 1: {
                Actor object = new Actor(86);
                value = object;
                CityLogic.readState(actor, object);
                break;
            }

            case 2: {
                ImageData image = new ImageData(0);
                value = image;
                if (image.format != 0) {
                    loadSprite(actor, image);
                    break;
                }
                writeImageData(actor, image);
                break;
            }

            case 3:
                // The length is the streamed count times 3, plus 4. A count of 10 reads 34 bytes.
                value = readBytes(getYValue(actor) * 3 + 4, actor);
                break;

            case 4: {
                Segment segment = new Segment(3);
                value = segment;
                CityLogic.loadSegment(actor, segment);
                break;
            }

            case 5: {
                Palette palette = new Palette();
                value = palette;
                // Each nested value carries its own prefix, so a colour list or sprite can itself
                // be null or a back-reference.
                palette.frames = (short[]) readValue((byte) 6, false, false, actor);
                // With the flag set, the kind comes from the stream, so the -21 passed here is
                // never used.
                palette.sprite = (Sprite) readValue((byte) -21, true, false, actor);
                break;
            }

            case 6:
                // The streamed count is multiplied by 8. A count of 5 reads 40 shorts.
                value = CityLogic.readShorts(getYValue(actor) << 3, actor);
                break;

            case 7: {
                Path path = new Path(1);
                value = path;
                if (path.kind != 2) {
                    CityLogic.setMimeType(actor, path);
                    break;
                }
                loadPointers(actor, path);
                break;
            }

            case 8: {
                Actor object = new Actor(164);
                value = object;
                short[] shorts = (short[]) readValue((byte) 6, false, false, actor);
                object.slots[2] = shorts;
                // The int is read only to move past it; its value is not kept.
                readInt(actor);
                byte header[] = (byte[]) object.slots[0];
                header[15] = readByte(actor);
                header[16] = readByte(actor);
                header[0] = readByte(actor);
                // The byte read into header[0] controls how many header bytes follow. Above 3 adds
                // entries 1 to 8, above 4 adds 9 to 12, and above 5 adds 13 and 14.
                if (header[0] > 3) {
                    header[1] = readByte(actor);
                    header[2] = readByte(actor);
                    header[3] = readByte(actor);
                    header[4] = readByte(actor);
                    header[5] = readByte(actor);
                    header[6] = readByte(actor);
                    header[7] = readByte(actor);
                    header[8] = readByte(actor);
                }
                if (header[0] > 4) {
                    header[9] = readByte(actor);
                    header[10] = readByte(actor);
                    header[11] = readByte(actor);
                    header[12] = readByte(actor);
                }
                if (header[0] > 5) {
                    header[13] = readByte(actor);
                    header[14] = readByte(actor);
                }
                if (header[0] > 3) {
                    object.flagOne = getYValue(actor);
                    // The array is sized from the streamed count before any element is read. Each
                    // element is read as kind -89.
                    object.slots[1] = new Actor[object.flagOne];
                    for (int j = 0; j < object.flagOne; j++) {
                        ((Actor[]) object.slots[1])[j] = (Actor) readValue((byte) -89, false, false, actor);
                    }
                    break;
                }
                // Older versions carry no extended header; derive the missing entries.
                int l = header[15] >> 2;
                // With header[15] = 20 and header[16] = 3, l is 5, entry 5 becomes -5, entry 6
                // becomes 15 and entry 4 becomes 12. The shift is arithmetic, so a negative byte
                // rounds down.
                header[5] = (byte) -l;
                header[6] = (byte) (header[15] - l);
                header[4] = (byte) (header[6] - header[16]);
                break;
            }

            case 9: {
                Segment segment = new Segment(4);
                value = segment;
                CityLogic.loadSegment(actor, segment);
                break;
            }

            case 10:
                // The byte count comes from a full int rather than a short.
                value = readBytes(readInt(actor), actor);
                break;

            case 11: {
                Actor object = new Actor(37);
                value = object;
                CityLogic.readState(actor, object);
                break;
            }

            case 12: {
                Actor object = new Actor(54);
                value = object;
                CityLogic.readState(actor, object);
                break;
            }

            case 13: {
                Actor object = new Actor(167);
                value = object;
                CityLogic.readState(actor, object);
                break;
            }

            case 14: {
                Actor object = new Actor(61);
                value = object;
                CityLogic.readState(actor, object);
                break;
            }

            case 15: {
                Actor object = new Actor(128);
                value = object;
                CityLogic.readState(actor, object);
                break;
            }

            case 16: {
                Actor object = new Actor(60);
                value = object;
                CityLogic.readState(actor, object);
                break;
            }

            case 17: {
                Actor object = new Actor(71);
                value = object;
                CityLogic.readState(actor, object);
                break;
            }

            case 18: {
                Actor object = new Actor(52);
                value = object;
                CityLogic.readState(actor, object);
                break;
            }

            case 19: {
                Actor object = new Actor(182);
                value = object;
                CityLogic.readState(actor, object);
                break;
            }

            case 20:
                value = CityLogic.readShorts(getYValue(actor), actor);
                break;

            case 21: {
                ImageData image = new ImageData(1);
                value = image;
                if (image.format != 0) {
                    loadSprite(actor, image);
                    break;
                }
                writeImageData(actor, image);
                break;
            }

            case 22:
                value = new Integer(readInt(actor));
                break;

            case 23: {
                Path path = new Path(2);
                value = path;
                if (path.kind != 2) {
                    CityLogic.setMimeType(actor, path);
                    break;
                }
                loadPointers(actor, path);
                break;
            }

            default:
                value = null;
                break;
            }
            // The value is stored only after every nested read has finished. An unknown kind still
            // uses up a slot and stores null, so later indices do not shift.
            values[i] = value;
            result = value;
        } else if (prefix == 1) {
            result = null;
        } else {
            // Indices run through the tables in actor.slots[2] first, then the actor's own table.
            // For example, index 5 becomes 3; if the first table has 2 entries, 1 remains, and a
            // second table with 4 entries returns its entry 1.
            prefix -= 2;
            int count = actor.counters[5];
            for (int i = 0; i < count; i++) {
                Actor table = ((Actor[]) actor.slots[2])[i];
                // A null table is skipped and consumes no indices.
                if (table != null) {
                    if (prefix < table.counters[3]) {
                        return ((Object[]) table.slots[3])[prefix];
                    }
                    prefix -= table.counters[3];
                }
            }
            // An index beyond every table yields null rather than throwing.
            if (prefix < actor.counters[4]) {
                result = ((Object[]) actor.slots[4])[prefix];
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Runs the per-type step for a node, with actor as the source. Most types start with
     * cloneState; type 124 only stores the source in slots[0].
     */
    public static void visitNode(Actor actor, Actor node) {
        switch (node.type) {
        case 0:
        case 74:
            CityLogic.cloneState(actor, node);
            CityLogic.processTurn(node);
            CityLogic.linkNodes((Actor) node.slots[21], (Actor) node.slots[19]);
            return;

        case 10:
        case 23:
            CityLogic.cloneState(actor, node);
            CityLogic.processTurn(node);
            return;

        case 15:
            CityLogic.cloneState(actor, node);
            // The type is tested again after cloneState. Links are reset only if it still reads
            // 15.
            if (node.type != 15) {
                activateIfIdle(node);
                return;
            }
            CityLogic.resetNode(node);
            return;

        case 95:
            updateChain(actor, node);
            return;

        case 97: {
            CityLogic.setRef8((Actor) node.slots[34], (Actor) node.slots[10]);
            CityLogic.setRef8((Actor) node.slots[37], (Actor) node.slots[11]);
            CityLogic.cloneState(actor, node);
            node.slots[31] = new Actor((Actor) getObject(61, (Actor) ((Actor) node.slots[7]).slots[0]), 114);
            CityLogic.refreshBounds(false, (Actor) node.slots[25]);
            Actor holder = (Actor) ((Actor) node.slots[26]).slots[1];
            Actor first = ((Actor[]) holder.slots[2])[0];
            Actor target = (Actor) node.slots[35];
            CityLogic.relinkNode(target, first);
            CityLogic.relinkNode(target, ((Actor[]) holder.slots[2])[1]);
            for (int k = 0; k < 4; k++) {
                ((Actor[]) node.slots[12])[k] = new Actor(((Actor[]) node.slots[38])[k], (Palette) node.slots[9], 76);
                ((Actor[]) node.slots[12])[k].initChild();
            }
            return;
        }

        case 101: {
            ((Actor) node.slots[10]).flags[9] = 16;
            int x = (CityLogic.getWidth((Actor) node.slots[10]) - CityLogic.getWidth(((Actor[]) node.slots[19])[1])) / 2;
            CityLogic.refreshBounds(true, (Actor) node.slots[15]);
            // Rows start 12 units past the right edge of slots[15]; the +1 moves past the last
            // occupied unit.
            int y = CityLogic.getEndY((Actor) node.slots[15]) + 1 + 12;
            for (int k = 0; k < node.counters[2]; k++) {
                ((Actor[]) node.slots[14])[k] = new Actor(((Actor[]) node.slots[19])[k], (Palette) node.slots[13], 76);
                CityLogic.setPosition((short) x, (short) y, ((Actor[]) node.slots[19])[k]);
                CityLogic.refreshBounds(true, ((Actor[]) node.slots[19])[k]);
                ((Actor[]) node.slots[14])[k].initChild();
                // Each label in slots[17] sits 4 units past its row in slots[19].
                CityLogic.setPosition((short) 0, (short) (CityLogic.getEndY(((Actor[]) node.slots[19])[k]) + 1 + 4), ((Actor[]) node.slots[17])[k]);
                CityLogic.refreshBounds(true, ((Actor[]) node.slots[17])[k]);
                // The next row starts 12 units past the previous label. If slots[15] ends at 40,
                // the first row goes at 53; if its label ends at 90, the next row goes at 103.
                y = CityLogic.getEndY(((Actor[]) node.slots[17])[k]) + 1 + 12;
            }

            // This works out to 16 units past the last label's right edge, or 4 more than a row
            // gap. A last label ending at 90 places slots[16] at 107.
            CityLogic.setPosition((short) 0, (short) (y - 12 + (12 + 4)), (Actor) node.slots[16]);
            CityLogic.refreshBounds(true, (Actor) node.slots[16]);
            if (node.type != 101) CityLogic.layoutButtons(node);
            else updateSlot(node);
            CityLogic.connectTriple((Actor) node.slots[18], (Actor) node.slots[10], (Actor) node.slots[9]);
            updateChain(actor, node);
            return;
        }

        case 124:
            node.slots[0] = actor;
            return;

        case 134: {
            if (node.type != 101) CityLogic.layoutButtons(node);
            else updateSlot(node);
            Actor actor3 = (Actor) node.slots[9];
            CityLogic.connectTriple(((Actor) node.slots[13]).getParent(), (Actor) node.slots[10], actor3);
            updateChain(actor, node);
            return;
        }

        case 169: {
            CityLogic.setRef8((Actor) node.slots[24], (Actor) node.slots[15]);
            if ((Segment[]) node.slots[16] != null) {
                for (int i = 0; i < 3; i++) ((Segment[]) node.slots[16])[i] = null;

                node.slots[16] = null;
            }
            // The array always ends with three segments: one per facing 0 and 1, then entry 10 of
            // the slots[7] table.
            node.slots[16] = new Segment[3];
            Actor player = CityLogic.getCurrentPlayer();
            Unit unit = GameLogic.getCurrentUnit();
            // The facing is switched before each lookup, so getObject sees the unit for that
            // facing.
            for (int facing = 0; facing < 2; facing++) {
                CityLogic.setFacing((byte) facing, player);
                Actor assets = (Actor) ((Actor) node.slots[17]).slots[0];
                Segment segment = (Segment) getObject(getUnitCode(unit) + 1, assets);
                ((Segment[]) node.slots[16])[facing] = new Segment(segment, 3);
            }

            Segment segment = (Segment) getObject(10, (Actor) ((Actor) node.slots[7]).slots[0]);
            ((Segment[]) node.slots[16])[2] = new Segment(segment, 3);
            ((Actor) node.slots[13]).initChild();
            Actor list = (Actor) node.slots[19];
            CityLogic.fillSegments((Segment[]) node.slots[16], 3, list, -59, (Actor) node.slots[13]);
            for (int facing = 0; facing < 2; facing++) {
                CityLogic.setFacing((byte) facing, player);
                // A child is flagged only when the budget is positive and the linked counter is
                // still below it.
                boolean underBudget = CityLogic.getLinkedC(CityLogic.getCurrentPlayer()).counters[0] < CityLogic.getUnitBudget(unit) && CityLogic.getUnitBudget(unit) > 0;
                if (underBudget) CityLogic.setFlag10((byte) 0, CityLogic.getChildAt(facing, list));
            }

            CityLogic.setWith(0, false, list);
            // Facing 0 is restored before cloneState and processTurn, so both run with the first
            // facing.
            CityLogic.setFacing((byte) 0, player);
            CityLogic.cloneState(actor, node);
            CityLogic.processTurn(node);
            return;
        }

        case 179:
            CityLogic.cloneState(actor, node);
            CityLogic.processTurn(node);
            CityLogic.linkNodes((Actor) node.slots[21], (Actor) node.slots[19]);
            ((Actor) node.slots[22]).flags[3] = 1;
            ((Actor) node.slots[21]).flags[3] = 1;
            node.counters[11] = 1500;
            CityLogic.registerItem(node);
            return;

        default:
            CityLogic.cloneState(actor, node);
            return;
        }
    }

    /**
     * Writes the node's fields into actor's stream in a fixed order per type. Reordering any call
     * changes the record layout.
     */
    public static void writeNode(Actor actor, Actor node) {
        switch (node.type) {
        case 171:
            appendByte((byte) node.state, actor);
            appendByte((byte) node.flagOne, actor);
            return;

        case 181:
            writeShort((short) node.counters[1], actor);
            appendByte((byte) node.counters[2], actor);
            writeInt(node.counters[0], actor);
            // A missing marker is written as 0, so the byte is always present.
            if ((Marker) node.slots[3] != null) appendByte(mapEventToKey((Marker) node.slots[3]), actor);
            else appendByte((byte) 0, actor);
            appendByte((byte) node.flags[0], actor);
            CityLogic.writeGroup(actor, (Group) node.slots[1]);
            CityLogic.writeGroup(actor, (Group) node.slots[2]);
            // Nested nodes are written recursively, each in its own type's layout.
            writeNode(actor, (Actor) node.slots[0]);
            writeNode(actor, (Actor) node.slots[4]);
            appendByte((byte) node.counters[3], actor);
            return;

        case 73:
            writeShort((short) node.counters[0], actor);
            return;

        case 78:
            // Flags are cleared before any field is written.
            CityLogic.loadCityStats(node);
            for (int j = 0; j < 3; j++) writeInt(((int[]) node.slots[0])[j], actor);

            writeShort((short) node.counters[0], actor);
            writeInt(node.counters[4], actor);
            writeInt(node.counters[3], actor);
            appendByte((byte) node.counters[1], actor);
            writeShort((short) node.counters[2], actor);
            setFlag(true, actor);
            return;

        case 72:
            appendByte((byte) node.counters[0], actor);
            return;

        case 149: {
            // Besides actor, this type writes to the nodes at positions 0, 1 and 2 of the root's
            // slots[10] list. Each of these is finished with setFlag(true).
            Actor section = takeFirstChild(2, (Actor[]) ((Actor) getRootNode().slots[10]).slots[3]);
            writeNode(section, (Actor) node.slots[5]);
            setFlag(true, section);
            if ((Actor) node.slots[1] != null) {
                Actor party = (Actor) node.slots[1];
                if (isThreeState(CityLogic.getLinkedC5(CityLogic.getCurrentPlayer()))) addChild(party);
                else {
                    Actor leaderSection = takeFirstChild(0, (Actor[]) ((Actor) getRootNode().slots[10]).slots[3]);
                    writeEntries(leaderSection, true, (Actor) party.slots[2]);
                    setFlag(true, leaderSection);
                }
                Actor memberSection = takeFirstChild(1, (Actor[]) ((Actor) getRootNode().slots[10]).slots[3]);
                for (int k = 0; k < 3; k++) writeEntries(memberSection, false, ((Actor[]) party.slots[3])[k]);

                setFlag(true, memberSection);
            }
            writeNode(actor, (Actor) node.slots[3]);
            setFlag(true, actor);
            return;
        }

        case 33: {
            // The node is moved to position 0 before its bytes are written.
            seekTo(0, node);
            int flag;
            if (CityLogic.hasData(node)) flag = 1;
            else flag = 0;
            writeInt(flag, actor);
            CityLogic.writeBytes((byte[]) node.slots[0], getLength(node), actor);
            // flagOne is reset only after the bytes are written.
            node.flagOne = 0;
            return;
        }

        case 35:
            for (int i = 0; i < 9; i++) CityLogic.setMode(((boolean[]) node.slots[0])[i], actor);

            appendByte((byte) node.state, actor);
            return;

        case 152:
            // Twelve fixed pairs are written, 24 ints in all.
            for (int i = 0; i < 12; i++) {
                int pair[] = ((int[][]) node.slots[3])[i];
                writeInt(pair[0], actor);
                writeInt(pair[1], actor);
            }
            return;

        case 56: {
            // The leading mode tells which of the two layouts follows. A present child gives two
            // bytes plus its record; an absent one gives the bytes 0, 2, 0, 0.
            boolean present = (Actor) node.slots[2] != null;
            CityLogic.setMode(present, actor);
            if (present) {
                byte columns = (byte) ((Actor) node.slots[2]).flagOne;
                appendByte((byte) ((Actor) node.slots[2]).counters[1], actor);
                appendByte(columns, actor);
                writeNode(actor, (Actor) node.slots[2]);
            } else {
                appendByte((byte) 0, actor);
                appendByte((byte) 2, actor);
                for (int j = 0; j < 2; j++) appendByte((byte) 0, actor);
            }
            // The two flag arrays are interleaved entry by entry, not written one after the other.
            for (int k = 0; k < 9; k++) {
                CityLogic.setMode(((boolean[]) node.slots[0])[k], actor);
                CityLogic.setMode(((boolean[]) node.slots[1])[k], actor);
            }

            CityLogic.setMode(node.flagOne != 0, actor);
            return;
        }

        default: {
            int count = node.counters[0];
            // The count byte is taken from counters[0], not from the number of entries actually
            // written.
            appendByte((byte) count, actor);
            int written = 0;
            // At most 27 slots are scanned, and scanning stops once count entries are written. If
            // more than 24 are written, no padding is added and the record is longer than 24
            // triples.
            for (int k = 0; k < 27 && written < count; k++) {
                int entry = ((int[]) node.slots[0])[k];
                // Only entries with bit 24 set are written.
                if ((entry & 0x1000000) != 0) {
                    // The three bytes are bits 16 to 23, bits 8 to 15 minus 3, and bits 0 to 7
                    // minus 1. Entry 0x01050A04 writes 5, 7, 3.
                    appendByte((byte) CityLogic.extractBits(entry, 0xff0000, 16), actor);
                    appendByte((byte) (-3 + CityLogic.extractBits(entry, 65280, 8)), actor);
                    appendByte((byte) (CityLogic.extractBits(entry, 255, 0) - 1), actor);
                    written++;
                }
            }
            // Pad the remaining entries with zeros up to 24.
            for (int k = written; k < 24; k++) {
                for (int l = 0; l < 3; l++) appendByte((byte) 0, actor);
            }
            return;
        }
        }
    }
// Economy update, text wrapping, panel building, stat panel and tab refresh routines.
    /**
     * Runs one city turn: income, growth, work assignment and happiness. The four one-turn
     * modifiers are zeroed at the end.
     */
    public static void updateEconomy(Actor city) {
        // Step 1: Calculate income from colonists
        Actor entries = (Actor) city.slots[2];
        int totalIncome = 0;
        Actor iterator = CityLogic.advanceAnimation(entries);
        while (CityLogic.isBelowLimit(iterator)) {
            Cell2 entry = nextEntry(iterator);
            Actor entryNode = entry.owner;
            int baseValue = getValue13(getByteValue(entry), entryNode);
            int faction = CityLogic.getIndex(CityLogic.getLayer(CityLogic.getCurrentPlayer()));
            int bonus = getBonus(GameLogic.getCurrentUnit());
            // && binds tighter than ||, so the bonus applies to a first-kind entry under faction 0
            // or a second-kind entry under faction 1.
            if (isNotFlagged(entry) && faction == 0 || isSecondKind(entry) && faction == 1) {
                baseValue += bonus;
            }
            // Weight is per thousand and truncates. For example, base 50 with weight 400 adds 20.
            totalIncome += baseValue * entry.amount / 1000;
        }
        // Example: income 500, rate 80, pop 1000 gives 500 + 100 - 2 = 598. A modifier of 10 then
        // makes 598 * 110 / 100 = 657.
        addAt((byte) 6,
                (totalIncome + 100 + (100 - CityLogic.getRate((byte) 7, city)) * getSlot((byte) 5, city) * -1 / 10000)
                        * (100 + ((int[]) city.slots[9])[0]) / 100, city);

        // City growth
        int currentPop = getSlot((byte) 5, city);
        int newPop = currentPop;
        // Rate 7 is the assigned share that this method stores further down, so at this point it
        // still holds the earlier value.
        int foodRation = (100 - CityLogic.getRate((byte) 7, city)) * currentPop / 100;
        int foodSurplus = 0;
        // The currentPop < 200 test short-circuits first, so the division by currentPop only runs
        // when it is at least 200, never on zero.
        if (currentPop < 200 || 100 * foodRation / currentPop <= 10) {
            int maxPop = 999999 - currentPop;
            int maxByFood;
            if (maxPop < (maxByFood = sumEntryCost((byte) 0, (Actor) city.slots[2]))) {
                maxByFood = maxPop;
            }
            foodSurplus = maxByFood;
        }
        // Shrink by 3% of foodRation, at least 1. For example, pop 1000 with rate 80 gives
        // foodRation 200, which is above 100, so the loss is 6 and the result is 994.
        if (foodRation > currentPop * 10 / 100) {
            int foodDeficit;
            if (1 > (foodDeficit = foodRation * 3 / 100)) {
                foodDeficit = 1;
            }
            newPop = currentPop - foodDeficit;
        }

        int growthChance = 100;
        if (newPop < 200) {
            int room;
            // Below 200, growth rolls are capped at the room left to reach 200.
            if (foodSurplus < (room = 200 - newPop)) {
                room = foodSurplus;
            }
            foodSurplus = room;
        } else {
            // newPop is at least 200 here, so the division is safe.
            int foodRatio = sumEntryCost((byte) 2, (Actor) city.slots[2]) * 100 / newPop;
            int ratioBonus = 10;
            if (foodRatio < 10) {
                ratioBonus = foodRatio;
            }
            int penalty = 100 - CityLogic.getRate((byte) 9, city);
            // The five clamp values average into a small bonus. With all at 150, (50 * 2 * 5) / 5
            // / 100 = 1, so the chance is 20 + 1 + ratioBonus - penalty.
            growthChance = 20 + ((clampValue((byte) 0, (Actor) city.slots[3]) - 100) * 2
                    + (clampValue((byte) 1, (Actor) city.slots[3]) - 100) * 2
                    + (clampValue((byte) 2, (Actor) city.slots[3]) - 100) * 2
                    + (clampValue((byte) 3, (Actor) city.slots[3]) - 100) * 2
                    + (clampValue((byte) 4, (Actor) city.slots[3]) - 100) * 2) / 5 / 100 + ratioBonus - penalty;
        }

        if (growthChance > 0) {
            // Each surplus unit gets one roll. If the first food test failed, foodSurplus stays 0
            // and no growth happens.
            for (int i = 0; i < foodSurplus; i++) {
                if (CityLogic.randomInRange(0, 100) <= growthChance) {
                    ++newPop;
                }
            }
        }

        addAt((byte) 5, newPop, city);

        // Work assignment
        int workforce = getSlot((byte) 5, city);
        // Weights are cleared only after income has been computed from them, so this turn's income
        // uses the previous assignment.
        Actor resetIterator = getEntries((Actor) city.slots[2]);
        while (CityLogic.isBelowLimit(resetIterator)) {
            nextEntry(resetIterator).amount = 0;
        }

        // Example: pop 1000, rate 8 at 50 and modifier 0 gives 700 wanted, capped at the
        // workforce.
        int wanted = workforce * (CityLogic.getRate((byte) 8, city) + (20 + ((int[]) city.slots[9])[1])) / 100;
        int assignable = workforce;
        if (wanted < workforce) {
            assignable = wanted;
        }
        int assigned = CityLogic.allocateAmount((byte) 0, assignable, (Actor) city.slots[2]);
        int assignedPct;
        if (workforce > 0) {
            assignedPct = assigned * 100 / workforce;
        } else {
            assignedPct = 0;
        }
        CityLogic.setRate((byte) 7, assignedPct, city);

        int population = getSlot((byte) 5, city);
        int buildLimit;
        if (getSlot((byte) 6, city) < 150) {
            int limit = assigned * (CityLogic.getRate((byte) 6, city) + 95 + 100 * ((int[]) city.slots[9])[2]) / 100;
            int capped = assigned;
            if (limit < assigned) {
                capped = limit;
            }
            buildLimit = capped;
        } else {
            int limit = assigned * (195 + ((int[]) city.slots[9])[2]) / 100;
            int capped = assigned;
            if (limit < assigned) {
                capped = limit;
            }
            buildLimit = capped;
        }
        int buildRate = CityLogic.allocateAmount((byte) 2, buildLimit, (Actor) city.slots[2]);
        int buildPct;
        if (population > 0) {
            buildPct = buildRate * 100 / population;
        } else {
            buildPct = 0;
        }
        CityLogic.setRate((byte) 8, buildPct, city);
        CityLogic.allocateAmount((byte) 1, buildRate * (CityLogic.getRate((byte) 4, city) + 100) / 100, (Actor) city.slots[2]);

        // Happiness
        int baseHappiness = getSlot((byte) 5, city);
        Actor happinessEntries = (Actor) city.slots[2];
        int avgHappiness = 0;
        Actor dataNode = getParentNode(CityLogic.getCurrentPlayer());
        Actor happinessIterator = CityLogic.advanceAnimation(happinessEntries);
        while (CityLogic.isBelowLimit(happinessIterator)) {
            Cell2 entry = nextEntry(happinessIterator);
            int offset = getValueOffset(getByteValue(entry), (byte) 9, dataNode);
            int divisor = getValue6(getByteValue(entry), dataNode);
            // getValue6 must not return zero, or this integer division throws ArithmeticException.
            avgHappiness += offset * entry.amount / (divisor * 1);
        }

        int content;
        // Content is clamped at zero before it becomes a percentage of the population.
        if ((content = baseHappiness - (baseHappiness - buildRate)
                * (100 - CityLogic.getRate((byte) 6, city) + ((int[]) city.slots[9])[3]) / 100) < 0) {
            content = 0;
        }
        int newHappiness;
        if (baseHappiness > 0) {
            // Happiness is the content share plus half the weighted offsets, capped at 100. It is
            // stored as rate 9 and feeds the next growth penalty.
            if (100 < (newHappiness = content * 100 / baseHappiness + avgHappiness / 2)) {
                newHappiness = 100;
            }
        } else {
            newHappiness = 0;
        }
        CityLogic.setRate((byte) 9, newHappiness, city);

        // The one-turn modifiers are consumed
        for (int i = 0; i < 4; ++i) {
            ((int[]) city.slots[9])[i] = 0;
        }
    }

    /**
     * With shorts[3] at 0 the label is a single line, trimmed and measured once. Otherwise it is
     * wrapped to its width into packed line ranges.
     */
    public static void wrapText(Actor label) {
        if (label.flags[3] == 0) {
            label.flags[7] = 1;
            Segment text = (Segment) label.slots[2];
            int length = label.counters[0];
            if (text != null && (Path) label.slots[3] != null) {
                if (label.flags[4] == 0) {
                    // Trim trailing spaces and separators
                    while (length > 0 && (text.shorts[length - 1] == 32 || text.shorts[length - 1] == 29)) {
                        --length;
                    }

                    label.counters[0] = length;
                }

                label.slots[5] = new short[]{(short) CityLogic.measureSpan(text, 0, length, true, (Path) label.slots[3])};
            } else if (text == null) {
                label.counters[0] = 0;
            }

        } else {
            short maxWidth = CityLogic.getWidth(label);
            Path font = (Path) label.slots[3];
            if (maxWidth != 0 && font != null) {
                // This buffer holds three ints per line: the second is the line's end and the
                // third its width.
                Segment lines = new Segment(192, 192, 4);
                Segment source = (Segment) label.slots[2];
                short lineCount = 1;
                // 4 = no break found yet; lower values are stronger break kinds
                int breakMode = 4;
                short breakPos = -1;
                int lineWidth = 0;
                int breakWidth = 0;
                int afterCr = 0;
                short skipCount = 0;

                ensureCapacity(lines, 2);
                CityLogic.setValueAt(lines, 0, 0);

                short pos = 0;
                // The source must be zero-terminated, because the scan reads chars[pos + 1] one
                // ahead. Empty text still yields one empty line.
                short first = source.shorts[0];
                short current = first;
                int currentClass = charClass(first);
                if (first == 0) {
                    setSecondField(lines, 0, 0);
                    CityLogic.setValueAt(lines, 1, 1);
                    lineCount = 2;
                }

                while (current != 0) {
                    short ch = current;
                    int chClass = currentClass;
                    short next = source.shorts[pos + 1];
                    current = next;
                    currentClass = charClass(next);
                    int fits = 1;
                    // The fit test uses the character's line-end width. An exact fit counts only
                    // when the next character is class 8, so the break can land right after it.
                    int widthWithChar = lineWidth + CityLogic.computeScore(ch, lineWidth == 0, true, font);
                    if (widthWithChar > maxWidth) {
                        fits = 0;
                    } else if (widthWithChar == maxWidth) {
                        fits = (currentClass & 8) != 0 ? 1 : 0;
                    }

                    lineWidth += CityLogic.computeScore(ch, lineWidth == 0, false, font);
                    int breakFound = 0;
                    // The CR only sets a flag. A following class-16 break then skips two
                    // characters, so the CR LF pair ends one line and neither character is shown.
                    if (ch == 13 && next == 10) {
                        afterCr = 1;
                    } else {
                        if ((chClass & 16) != 0) {
                            short skip = (short) (1 + (afterCr != 0 ? 1 : 0));

                            // Consecutive break characters add to skipCount, so a whole run of
                            // them is cut from the line end rather than only the last one.
                            if (breakMode == 1 && breakPos == pos - skip) {
                                skipCount += skip;
                            } else {
                                skipCount = skip;
                            }

                            breakMode = 0;
                            breakFound = 1;
                        } else if (breakMode >= 1 && (chClass & 8) != 0) {
                            // A soft hyphen only breaks when the line is full
                            if (ch != 173 || fits != 0) {
                                int skip = 1;
                                if (ch == 173) {
                                    skip = 0;
                                }

                                if (breakMode == 1 && breakPos == pos - 1) {
                                    skipCount += skip;
                                } else {
                                    skipCount = (short) skip;
                                }

                                breakMode = 1;
                                breakFound = 1;
                            }
                        } else if (breakMode >= 3 && (chClass & 32) != 0) {
                            breakMode = 3;
                            skipCount = 1;
                            breakFound = 1;
                        }

                        if (fits != 0) {
                            if (breakMode >= 2 && (chClass & 4) != 0 && (currentClass & 2) != 0) {
                                breakMode = 2;
                                skipCount = 0;
                                breakFound = 1;
                            }
                            // On the last character, mode 0 forces the final line to be emitted
                            // inside the loop. skipCount is reset unless this character was itself
                            // a break.
                            if (breakMode != 0 && next == 0) {
                                breakMode = 0;
                                if (breakFound == 0) {
                                    skipCount = 0;
                                }
                                breakFound = 1;
                            }
                        } else if (breakMode == 4) {
                            breakPos = (short) (pos - 1);
                            breakWidth = lineWidth - CityLogic.computeScore(ch, lineWidth == 0, false, font);
                        }

                        if (breakFound != 0) {
                            breakPos = pos;
                            breakWidth = lineWidth;
                        }

                        // This emits a line. pos jumps back to breakPos so the scan resumes just
                        // after it. The loop then drops skipCount trailing break characters from
                        // the line end and subtracts their widths.
                        if (breakMode == 0 || fits == 0) {
                            pos = breakPos;
                            short breakChar = source.shorts[breakPos];
                            while (pos - skipCount < breakPos) {
                                breakWidth -= CityLogic.computeScore(breakChar, breakWidth == 0, false, font);
                                breakPos--;
                                if (breakPos >= 0) {
                                    breakChar = source.shorts[breakPos];
                                }
                            }

                            // A non-empty line's last character is re-measured with the line-end
                            // width.
                            if (breakPos > getFirstField(lines, lineCount - 1)) {
                                int reduced = breakWidth - CityLogic.computeScore(breakChar, breakWidth == 0, false, font);
                                breakWidth = reduced + CityLogic.computeScore(breakChar, reduced == 0, true, font);
                            }

                            ensureCapacity(lines, lineCount + 1);
                            lines.values[(lineCount - 1) * 3 + 2] = breakWidth;
                            setSecondField(lines, lineCount - 1, breakPos);
                            CityLogic.setValueAt(lines, (int) lineCount, pos + 1);
                            ++lineCount;
                            // current has to be re-read from the new position, because the ++pos
                            // below moves pos onto it.
                            currentClass = charClass(current = source.shorts[pos + 1]);

                            breakPos = -1;
                            lineWidth = 0;
                            afterCr = 0;
                            breakMode = 4;
                            skipCount = 0;
                        }
                    }

                    ++pos;
                }

                // A sentinel entry starts at the terminator with end -1. count excludes it from
                // widths, but ranges keeps it as entry count.
                ensureCapacity(lines, lineCount + 1);
                CityLogic.setValueAt(lines, (int) lineCount, (int) pos);
                setSecondField(lines, lineCount, -1);

                int count = lineCount - 1;
                // Each line packs its start in the low and its end in the high 16 bits
                int[] ranges = new int[count + 1];
                for (int i = 0; i <= count; ++i) {
                    ranges[i] = ranges[i] & ~0xffff | (short) getFirstField(lines, i);
                    // For example, start 12 and end 30 pack to 30 << 16 | 12 = 1966092.
                    int packed = ranges[i] & 0xffff | lines.values[i * 3 + 1] << 16;
                    ranges[i] = packed;
                    ranges[i] = packed;
                }

                short[] widths = new short[count];
                for (int i = 0; i < count; ++i) {
                    widths[i] = (short) lines.values[i * 3 + 2];
                }

                label.slots[4] = ranges;
                label.slots[5] = widths;
                label.flags[8] = maxWidth;
                label.flags[7] = (short) count;

                int height = count * getLineHeight(label) - getHeaderByte(label);

                Actor actor = ((Path) label.slots[3]).actor;
                int padding;
                if (actor.type != 36) {
                    padding = ((byte[]) actor.slots[0])[13] + ((byte[]) actor.slots[0])[14];
                } else {
                    padding = 0;
                }
                CityLogic.setSize(maxWidth, (short) (height + padding), label);
            }
        }
    }

    public static void buildPanels(Actor request) {
        if ((Actor) request.slots[1] == null || request.counters[0] <= 0) {
            return;
        }
        if ((Segment) request.slots[2] != null) {
            Actor holder = (Actor) request.slots[1];
            Segment text = (Segment) request.slots[2];
            Path font = (Path) request.slots[4];
            Actor panel = ((Actor[]) holder.slots[0])[0];
            if (panel.type != 30) {
                return;
            }
            Actor frame = new Actor(panel.getParent(), 37);
            short x = (short) (CityLogic.getBounds(panel)[0] + 4);
            short y = (short) (CityLogic.getBounds(panel)[1] + 4);
            short width = (short) (CityLogic.getBounds(panel)[2] - 8);
            // Example: a panel top of 0 gives y 4 and height 19, the same height as the list-row
            // frames.
            short height = (short) (23 - y);

            setRect(x, y, width, height, frame);
            frame.flags[3] = 1;

            releaseResources(panel);

            Actor textNode = new Actor(frame, font, text, (short) 0, (short) 0, width, height, (byte) 1);
            panel.slots[5] = textNode;
            CityLogic.updateBounds((Actor) panel.slots[5]);
        } else {
            Actor holder = (Actor) request.slots[1];
            Segment[] items = (Segment[]) request.slots[3];
            int itemCount = request.counters[0];
            Path font = (Path) request.slots[4];
            Actor list = (Actor) request.slots[7];
            int style = request.counters[1];
            Actor panel = ((Actor[]) holder.slots[0])[0];
            if (panel.type != 30) {
                return;
            }
            releaseResources(panel);
            panel.slots[4] = list;

            CityLogic.setItemCount(itemCount, (Actor) panel.slots[4]);
            ((Actor) panel.slots[4]).counters[1] = itemCount;
            for (int i = 0; i < itemCount; ++i) {
                Actor row = new Actor(167);
                setActive(true, row);
                CityLogic.setSize((short) 169, (short) 23, row);
                CityLogic.setFlag10((byte) style, row);
                row.flags[4] = 1;
                Actor frame = new Actor(row, 37);
                setRect((short) 0, (short) 4, (short) 169, (short) 19, frame);
                frame.flags[3] = 1;
                short textWidth = (short) CityLogic.searchText(items[i], font);

                Segment itemText = new Segment(items[i], 3);
                // Short items are widened to the full 169-pixel row; longer ones keep their
                // measured width.
                if (textWidth <= 169) {
                    textWidth = 169;
                }
                new Actor(frame, font, itemText, (short) 0, (short) 0, textWidth, (short) getRegister(font), (byte) 1);
                Actor current = (Actor) panel.slots[4];
                ((Actor[]) current.slots[4])[i] = row;
                // The row at the stored selected index is highlighted as soon as it is created.
                if (current.counters[2] == i) {
                    CityLogic.setFlags(true, false, ((Actor[]) current.slots[4])[current.counters[2]]);
                }
            }
            layoutItems((Actor) panel.slots[4], 0);
        }
    }

    public static void updateStatPanels(byte kind, Actor screen) {
        Actor data = getParentNode(CityLogic.getCurrentPlayer());
        int value = getValue13(kind, data);
        Actor indicator = (Actor) screen.slots[14];
        int frame;
        // Thresholds: 79 and up give 7, 39–78 give 6, 1–38 give 5, -39–0 give 2, -79 to -40 give
        // 3, and anything lower gives 4.
        if (value >= 79) {
            frame = 7;
        } else if (value >= 39) {
            frame = 6;
        } else if (value >= 1) {
            frame = 5;
        } else if (value >= -39) {
            frame = 2;
        } else if (value >= -79) {
            frame = 3;
        } else {
            frame = 4;
        }

        setFrame(frame, indicator);

        Palette graphic;
        if (hasAnyKind(kind, getParentNode(CityLogic.getCurrentPlayer()))) {
            int index = CityLogic.offsetFor(CityLogic.getIndex(CityLogic.getLayer(CityLogic.getCurrentPlayer())), kind);
            graphic = (Palette) getObject(0, (Actor) ((Actor[]) screen.slots[24])[index].slots[0]);
        } else {
            graphic = (Palette) getObject(kind, (Actor) ((Actor) screen.slots[22]).slots[0]);
        }

        CityLogic.setGraphic(graphic, (Actor) screen.slots[13]);

        Actor picture = (Actor) screen.slots[13];
        Palette shown = (Palette) picture.slots[3];

        Actor bar = (Actor) screen.slots[32];
        Actor animation = (Actor) screen.slots[31];
        short[] keyframes = (short[]) screen.slots[39];
        short frameHeight = shown.frameHeight(picture.counters[0]);

        short barHeight = CityLogic.getHeight(bar);
        int overflow = barHeight - frameHeight - 144;

        short left = getLeft(bar);
        short top = (short) (144 - barHeight);
        CityLogic.resetAnimation(animation);
        // Example: overflow 5 gives distance 20, duration 6000 and total 7000.
        if (overflow > -5) {
            CityLogic.setPosition(left, top, bar);
            int distance = overflow + 15;
            int duration = distance * 300;
            int total = duration + 1000;
            int[] origin = new int[]{0, 0};
            int[] raised = new int[]{0, distance};
            int[] rest = new int[]{0, 0};
            int[] dip = new int[]{0, -7};
            // 16.16 fixed-point timing of the rise
            int rise = (int) ((long) (65536 - 458752 / (distance + 7)) * ((duration << 16) / 2) >> 16) >> 16;
            int settle = rise + duration / 2;
            CityLogic.packSamples(0, (short) 0, origin, keyframes);
            CityLogic.packSamples(1, (short) rise, raised, keyframes);
            CityLogic.packSamples(2, (short) (rise + 500), raised, keyframes);
            CityLogic.packSamples(3, (short) (settle + 500), dip, keyframes);
            CityLogic.packSamples(4, (short) (settle + 1000), dip, keyframes);
            CityLogic.packSamples(5, (short) total, rest, keyframes);
            keyframes[5] = (short) total;
            CityLogic.startAnimation(animation);
        } else {
            // With too little overflow there is no animation; the bar is offset by half the
            // overflow.
            CityLogic.setPosition(left, (short) (overflow / 2 + top), bar);
        }

        int level = getValue1(kind, getParentNode(CityLogic.getCurrentPlayer()));
        Actor[] pips = (Actor[]) screen.slots[18];
        int n = 0;
        for (; n < level - 1; ++n) {
            int first = CityLogic.linearIndex(0, n, 8);
            int second = CityLogic.linearIndex(2, n, 8);

            CityLogic.refreshState(true, pips[first]);
            CityLogic.refreshState(true, pips[second]);
        }

        for (; n < 8; ++n) {
            int first = CityLogic.linearIndex(0, n, 8);
            int second = CityLogic.linearIndex(2, n, 8);

            CityLogic.refreshState(false, pips[first]);
            CityLogic.refreshState(false, pips[second]);
        }

        for (int i = 0; i < 8; ++i) {
            int first = CityLogic.linearIndex(1, i, 8);
            int second = CityLogic.linearIndex(3, i, 8);

            CityLogic.refreshState(false, pips[first]);
            CityLogic.refreshState(false, pips[second]);
        }

        // The marker sits at column level - 2, the last column lit in rows 0 and 2.
        int markerFirst = CityLogic.linearIndex(1, level - 2, 8);
        int markerSecond = CityLogic.linearIndex(3, level - 2, 8);

        CityLogic.refreshState(true, pips[markerFirst]);
        CityLogic.refreshState(true, pips[markerSecond]);

        int slot = 0;
        for (int i = 0; i <= 9; ++i) {
            int offset = getValueOffset(kind, (byte) i, data);
            if (i != 6 && offset != 0) {
                applyLevels(slot++, (byte) i, offset, screen);
            }
        }

        // Panels after the filled ones are reset with kind -1, up to three.
        for (; slot < 3; ++slot) {
            applyLevels(slot, (byte) -1, 0, screen);
        }
    }

    public static void refreshTabs(Actor screen) {
        int tab = ((Actor) screen.slots[8]).counters[2];

        // Nothing is rebuilt while the tab is unchanged; the shown tab is stored at the end.
        if (tab == screen.counters[7]) {
            return;
        }

        // shorts[0] marks that the icon layout is showing. It is torn down before any other tab's
        // content is built.
        if (screen.flags[0] != 0) {
            screen.flags[0] = 0;
            for (int i = 0; i < 5; ++i) {
                if (((Actor[]) screen.slots[11])[i] != null) {
                    CityLogic.refreshState(false, ((Actor[]) screen.slots[17])[i]);
                    ((Actor[]) screen.slots[11])[i].release2();
                    ((Actor[]) screen.slots[11])[i] = null;
                    ((Actor[]) screen.slots[17])[i] = null;
                }
            }

            for (int i = 0; i < 7; ++i) {
                if (((Actor[]) screen.slots[16])[i] != null) {
                    CityLogic.refreshState(false, ((Actor[]) screen.slots[16])[i]);
                }
            }
        }

        Actor content = ((Actor[]) ((Actor) screen.slots[14]).slots[4])[0];
        Actor label = CityLogic.getAncestor(0, content);

        if (tab != 3 && tab != 4) {
            setData(((Segment[]) screen.slots[12])[tab], label);
            CityLogic.setSize(CityLogic.getWidth(label), CityLogic.getHeight(label), content);
        } else {
            // Tabs 3 and 4 show icon lists instead of plain text
            screen.flags[0] = 1;
            Actor resources = (Actor) ((Actor) screen.slots[3]).slots[0];
            int iconOffset;
            if (tab == 3) {
                iconOffset = 0;
            } else {
                iconOffset = 5;
            }
            int textOffset;
            if (tab == 3) {
                textOffset = 0;
            } else {
                textOffset = 7;
            }

            for (int i = 0; i < 5; ++i) {
                ((Actor[]) screen.slots[17])[i] = (Actor) getObject(47 + iconOffset + i, resources);
            }

            for (int i = 0; i < 7; ++i) {
                ((Actor[]) screen.slots[16])[i] = (Actor) getObject(33 + textOffset + i, resources);
            }

            int x = (CityLogic.getWidth((Actor) screen.slots[14]) - CityLogic.getWidth(((Actor[]) screen.slots[17])[1])) / 2;

            CityLogic.refreshState(true, ((Actor[]) screen.slots[16])[0]);

            // Label 0 comes first. Each icon sits 12 below the previous label, and each following
            // label sits 4 below its icon.
            int y = CityLogic.getEndY(((Actor[]) screen.slots[16])[0]) + 1 + 12;
            for (int i = 0; i < 5; ++i) {
                ((Actor[]) screen.slots[11])[i] = new Actor(((Actor[]) screen.slots[17])[i], (Palette) screen.slots[10], 76);
                CityLogic.setPosition((short) x, (short) y, ((Actor[]) screen.slots[17])[i]);
                CityLogic.refreshState(true, ((Actor[]) screen.slots[17])[i]);
                ((Actor[]) screen.slots[11])[i].activate();
                CityLogic.setPosition((short) 0, (short) (CityLogic.getEndY(((Actor[]) screen.slots[17])[i]) + 1 + 4),
                        ((Actor[]) screen.slots[16])[i + 1]);
                CityLogic.refreshState(true, ((Actor[]) screen.slots[16])[i + 1]);
                y = CityLogic.getEndY(((Actor[]) screen.slots[16])[i + 1]) + 1 + 12;
            }

            // The closing label sits 16 below the last label, not 12.
            CityLogic.setPosition((short) 0, (short) (y - 12 + 16), ((Actor[]) screen.slots[16])[6]);
            CityLogic.refreshState(true, ((Actor[]) screen.slots[16])[6]);
            int bottom = CityLogic.getEndY(((Actor[]) screen.slots[16])[6]) + 1;

            // The text label is emptied, so the content height comes only from the bottom of the
            // icon layout.
            setData(CityLogic.toShortString(""), label);
            CityLogic.setSize(CityLogic.getWidth(content), (short) bottom, content);
        }

        // Layout has to run before the content size is read for the scroller.
        CityLogic.arrangeChildren((Actor) screen.slots[14]);
        Actor scroller = (Actor) screen.slots[15];
        applyBounds(CityLogic.getContentSize((Actor) screen.slots[14]), scroller);
        CityLogic.refresh((Actor) screen.slots[15]);
        screen.counters[7] = tab;
    }
// Game logic helpers: saved-state restore, list selection, scroll clamping,
// camera focusing, cached node loading and column layout.

    public static void restoreState(Actor state, Actor sourceState) {
        boolean flag;
        switch (sourceState.type) {
            case 56:
                byte count;
                flag = readByte(state) == 1;
                count = readByte(state);
                byte columns = readByte(state);
                if (flag) {
                    CityLogic.configure(count, columns, sourceState);
                    // The nested state is read here, between the header and the nine flag pairs.
                    // The order must match the stream.
                    restoreState(state, (Actor) sourceState.slots[2]);
                } else {
                    // Skips two bytes when the flag is off, so the stream position matches the
                    // flagged layout.
                    for (int i = 0; i < 2; ++i) {
                        readByte(state);
                    }
                }
                for (int i = 0; i < 9; ++i) {
                    ((boolean[]) sourceState.slots[0])[i] = readByte(state) == 1;
                    ((boolean[]) sourceState.slots[1])[i] = readByte(state) == 1;
                }
                sourceState.flagOne = (short) (readByte(state) == 1 ? 1 : 0);
                if (flag) {
                    updateState(sourceState);
                }
                return;
            case 72:
                sourceState.counters[0] = readByte(state);
                return;
            case 73:
                sourceState.counters[0] = CityLogic.readShortBE(state);
                return;
            case 78:
                if (CityLogic.hasData(state)) {
                    for (int i = 0; i < 3; ++i) {
                        ((int[]) sourceState.slots[0])[i] = readInt(state);
                    }
                    sourceState.counters[0] = CityLogic.readShortBE(state);
                    sourceState.counters[4] = readInt(state);
                    sourceState.counters[3] = readInt(state);
                    sourceState.counters[1] = readByte(state);
                    sourceState.counters[2] = CityLogic.readShortBE(state);
                }
                return;
            case 33:
                seekTo(0, sourceState);
                setFlag(readInt(state) == 1, sourceState);
                byte[] resultBuffer = (byte[]) sourceState.slots[0];
                int remainingBytes = getLength(sourceState);
                // This copies straight from the source buffer at its read position ints[1],
                // bypassing the readers. That is why the position is advanced by hand on the next
                // line.
                System.arraycopy(state.slots[0], state.counters[1], resultBuffer, 0, remainingBytes);
                state.counters[1] += remainingBytes;
                sourceState.flagOne = 0;
                return;
            case 35:
                for (int i = 0; i < 9; ++i) {
                    ((boolean[]) sourceState.slots[0])[i] = readByte(state) == 1;
                }
                sourceState.state = readByte(state);
                return;
            case 152:
                for (int i = 0; i < 12; ++i) {
                    int[] vec = ((int[][]) sourceState.slots[3])[i];
                    vec[0] = readInt(state);
                    vec[1] = readInt(state);
                }
                return;
            case 149:
                // The first optional block comes from a separate entry's stream, not from state.
                // Each block is preceded by a boolean saying whether it is present.
                Actor idkState = CityLogic.fetchFirst(2, (Actor[]) ((Actor) getRootNode().slots[10]).slots[3]);
                if (CityLogic.hasData(idkState)) {
                    restoreState(idkState, (Actor) sourceState.slots[5]);
                }
                if (CityLogic.hasData(state)) {
                    restoreState(state, (Actor) sourceState.slots[3]);
                }
                return;
            case 171:
                sourceState.state = readByte(state);
                sourceState.flagOne = readByte(state);
                return;
            case 181:
                // Field order must match the stream exactly. The two nested restores consume their
                // bytes before the final byte.
                sourceState.counters[1] = CityLogic.readShortBE(state);
                sourceState.counters[2] = readByte(state);
                sourceState.counters[0] = readInt(state);
                sourceState.flags[1] = readByte(state);
                sourceState.flags[0] = readByte(state);
                CityLogic.readEntry(state, (Group) sourceState.slots[1]);
                CityLogic.readEntry(state, (Group) sourceState.slots[2]);
                restoreState(state, (Actor) sourceState.slots[0]);
                restoreState(state, (Actor) sourceState.slots[4]);
                sourceState.counters[3] = readByte(state);
                return;
        }

        // Every other type has 24 colour records of three bytes after the count byte, 73 bytes in
        // all. Records past numSelected are still read so the stream stays aligned.
        byte numSelected = readByte(state);
        for (int i = 0; i < 24; ++i) {
            if (i < numSelected) {
                ((int[]) sourceState.slots[0])[i] = CityLogic.packColor(readByte(state), readByte(state), readByte(state), true);
                sourceState.counters[1]++;
            } else {
                for (int j = 0; j < 3; ++j) {
                    readByte(state);
                }
            }
        }
        // This overwrites the count built up in the loop. Both fields end equal to the stored
        // count byte.
        sourceState.counters[1] = sourceState.counters[0] = numSelected;
    }

    public static void setWith(int value, boolean notSelected, Actor comp) {
        comp.counters[8] = value;
        Actor child = ((Actor[]) comp.slots[10])[value];
        Actor container = (Actor) comp.slots[4];
        Actor slot = (Actor) getObject(24, container);
        setData(new Segment((Segment) child.slots[3], 3), slot);
        slot = (Actor) getObject(8, container);
        setData(new Segment((Segment) child.slots[2], 3), slot);

        Actor scrollIcon = (Actor) getObject(5, container);
        Actor previousIcon = (Actor) getObject(6, container);
        Actor byTypeById = (Actor) ((Actor) getRootNode().slots[10]).slots[13];
        // An enabled icon sits at the front of the list, so each one is removed from index 0
        // before the list is rebuilt.
        if (CityLogic.isEnabled(scrollIcon)) {
            removeItem((Actor) comp.slots[11], 0);
        }
        if (CityLogic.isEnabled(previousIcon)) {
            removeItem((Actor) comp.slots[11], 0);
        }

        int scrollStatus = 0;
        if (CityLogic.isActive(byTypeById) && isActiveState(byTypeById) && checkEntry((Segment) child.slots[1], byTypeById)) {
            getSharedNode();
            scrollStatus = -25;
        }
        CityLogic.setStatus((byte) scrollStatus, scrollIcon);
        int previousPosition = 0;
        if (scrollStatus != 0) {
            previousPosition = 1;
            // The scroll icon goes first. The other icon follows it at position 1, or at 0 when
            // the scroll icon is absent.
            CityLogic.insertChild((Actor) comp.slots[11], scrollIcon, 0);
        }

        int previousStatus = 0;
        if (CityLogic.isActive(byTypeById)) {
            if (isActiveState(byTypeById) && CityLogic.checkQuota((Segment) child.slots[1], byTypeById)) {
                getSharedNode();
                previousStatus = -26;
            } else if (byTypeById.counters[4] == 2) {
                previousStatus = 0;
            } else {
                previousStatus = -21;
            }
        }
        CityLogic.setStatus((byte) previousStatus, previousIcon);
        if (previousStatus != 0) {
            CityLogic.insertChild((Actor) comp.slots[11], previousIcon, previousPosition);
        }

        if (((Actor) comp.slots[11]).counters[1] > 0) {
            CityLogic.setWith(0, notSelected, (Actor) comp.slots[11]);
            CityLogic.setFlags(true, false, CityLogic.getChildAt(0, (Actor) comp.slots[11]));
            if (((Actor) comp.slots[11]).counters[1] > 1) {
                CityLogic.setFlags(false, false, CityLogic.getChildAt(1, (Actor) comp.slots[11]));
            }
            if (CityLogic.hasSelection((Actor) comp.slots[11])) {
                CityLogic.showPreview(CityLogic.getChildAt(0, (Actor) comp.slots[11]), (Actor) comp.slots[9]);
            }
            ((Actor) comp.slots[6]).setEnabled(true);
            CityLogic.setActive(CityLogic.isItemEnabled((Actor) comp.slots[11], 0), (Actor) comp.slots[13]);
        } else {
            CityLogic.attach(null, (Actor) ((Actor) comp.slots[9]).slots[2]);
            ((Actor) comp.slots[6]).setEnabled(false);
            CityLogic.setActive(false, (Actor) comp.slots[13]);
        }
    }

    public static void clampScroll(Actor scrollState) {
        Actor scrollPanel = CityLogic.getAncestor(0, (Actor) scrollState.slots[5]);
        short[] bounds = CityLogic.getBounds(scrollPanel);
        // work on a copy of the panel bounds
        short[] scrollRect = new short[4];
        scrollRect[0] = bounds[0];
        scrollRect[1] = bounds[1];
        scrollRect[2] = bounds[2];
        scrollRect[3] = bounds[3];
        int panelWidth = CityLogic.getWidth((Actor) scrollState.slots[5]);
        int panelHeight = CityLogic.getHeight((Actor) scrollState.slots[5]);
        int contentWidth = scrollRect[2];
        // Half the width, rounded up. A width of 7 gives 3 + 1 = 4.
        int centerOffsetX = (scrollRect[2] >> 1) + (scrollRect[2] & 1);
        if (scrollState.flags[7] != 0) {
            // In wrap mode the rectangle is stepped by whole half widths or panel-plus-height
            // jumps until it overlaps the panel again. The short casts keep the edge sums in the
            // same 16-bit range as the stored bounds.
            while ((short) (scrollRect[0] + scrollRect[2] - 1) - centerOffsetX <= 0) {
                addToShorts(centerOffsetX, 0, scrollRect);
            }
            while (scrollRect[0] - centerOffsetX >= panelWidth) {
                addToShorts(-centerOffsetX, 0, scrollRect);
            }
            while ((short) (scrollRect[1] + scrollRect[3] - 1) <= 0) {
                addToShorts(0, panelHeight + scrollRect[3], scrollRect);
            }
            while (scrollRect[1] >= panelHeight) {
                addToShorts(0, -panelHeight - scrollRect[3], scrollRect);
            }
        } else {
            int contentHeight = scrollRect[3];
            boolean xDone = scrollState.counters[0] == 0;
            // Content narrower than the panel hits both checks and ends pinned at 0. Panel 100,
            // content 80, x -10: x becomes 20, then 0.
            if (scrollRect[0] + contentWidth < panelWidth) {
                scrollRect[0] = (short) (panelWidth - contentWidth);
                // An axis counts as finished when its velocity is zero or points into the edge it
                // was clamped against. Scrolling stops only when both axes are finished.
                xDone = xDone || scrollState.counters[0] <= 0;
            }
            if (scrollRect[0] > 0) {
                scrollRect[0] = 0;
                xDone = xDone || scrollState.counters[0] >= 0;
            }
            boolean yDone = scrollState.counters[1] == 0;
            if (scrollRect[1] + contentHeight < panelHeight) {
                scrollRect[1] = (short) (panelHeight - contentHeight);
                yDone = yDone || scrollState.counters[1] <= 0;
            }
            if (scrollRect[1] > 0) {
                scrollRect[1] = 0;
                yDone = yDone || scrollState.counters[1] >= 0;
            }
            if (xDone && yDone) {
                CityLogic.stopScroll(scrollState);
                if (scrollState.type == 141) {
                    scrollPanel = CityLogic.getAncestor(0, (Actor) scrollState.slots[5]);
                    // At the left edge the next scroll is queued leftward. Otherwise it is queued
                    // rightward only while hasMoreContent allows it. Both are scheduled 1000
                    // later.
                    if (getLeft(scrollPanel) >= 0) {
                        scrollState.counters[2] = 25;
                        scrollState.counters[0] = -1;
                        scrollState.counters[1] = 0;
                        scheduleUpdate(1000, scrollState);
                    } else if (hasMoreContent(scrollState)) {
                        scrollState.counters[2] = 25;
                        scrollState.counters[0] = 1;
                        scrollState.counters[1] = 0;
                        scheduleUpdate(1000, scrollState);
                    }
                }
            }
        }
        scrollPanel = CityLogic.getAncestor(0, (Actor) scrollState.slots[5]);
        setRect(scrollRect[0], scrollRect[1], scrollRect[2], scrollRect[3], scrollPanel);
    }

    public static void focusCamera(int x, int y, int mapWidth, boolean savePosition, boolean forceRefresh, boolean hasObject, Cell map) {
        int cursorX = x - (mapWidth - 1);
        int cursorY = y + 1;
        int left = toScreenX(cursorX, cursorY, map);
        int topRow = y - (mapWidth - 1);
        int top = toScreenY(cursorX, topRow, map);
        int nextX = x + 1;
        int right = toScreenX(nextX, topRow, map);
        int bottom = toScreenY(nextX, cursorY, map);
        int mapH = bottom - top;
        int centerX = left + (right - left) / 2;
        // The subtraction happens before the shift, so the whole offset becomes 16.16 fixed point.
        // With centerX 200 in a mode other than 1, (200 - 120) << 16 = 5242880.
        int mapX = centerX - (map.kind != 1 ? 120 : map.posX * 240 >> 16) << 16;
        int mapY = 0;
        if (hasObject) {
            mapY = -68;
        }
        mapY += top + mapH / 2;
        mapY -= map.kind != 1 ? getViewHeight(map) / 2 : map.tag * getViewHeight(map) >> 16;
        mapY = mapY - (map.kind != 0 ? 23 : 64) << 16;
        if (savePosition) {
            map.rank = mapX;
            map.posY = mapY;
        }
        // When savePosition has just placed the camera on the target, this comparison succeeds and
        // the camera is stopped instead of moved.
        if (map.rank == mapX && map.posY == mapY) {
            map.mode = 0;
            return;
        }
        boolean on;
        if (forceRefresh) {
            on = true;
        } else {
            boolean on2;
            if (map.kind != 1) {
                on2 = false;
            } else {
                // In mode 1, the move is skipped when the tile already lies inside the view with a
                // 4 pixel margin on each side (236 = 240 - 4). forceRefresh bypasses this test.
                on2 = right - CityLogic.getHighX(map) < 236 && left - CityLogic.getHighX(map) > 4 && bottom - CityLogic.getHighY(map) < CityLogic.getEndY(map.parent) - 4 && top - CityLogic.getHighY(map) > getTop(map.parent) + 4;
            }
            on = !on2;
        }
        if (!on) {
            return;
        }
        // The camera only heads halfway to the goal per call. The arithmetic shift rounds a
        // negative odd difference down, e.g. -3 >> 1 = -1 less -1, giving -2.
        map.weight = map.rank + (mapX - map.rank >> 1);
        map.span = map.posY + (mapY - map.posY >> 1);
        map.mode = 1;
    }

    public static void moveCursor(int direction, boolean enabled, Actor icon) {
        if (icon.type != 128) {
            int targetIndex = -1;
            short[] margin = new short[2];
            Actor[] children = (Actor[]) icon.slots[4];
            if (direction == 1) {
                for (int i = 0; i < icon.counters[1]; ++i) {
                    CityLogic.computeOffset(margin, children[i], true, (Actor) icon.slots[7]);
                    // The search moves forward for the first enabled child past the visible area
                    // on the scroll axis. shorts[7] selects vertical over horizontal.
                    if (((icon.flags[7] == 0 || margin[1] <= 0) && (icon.flags[7] != 0 || margin[0] <= 0)) || !CityLogic.isEnabled(children[i])) continue;
                    targetIndex = i;
                    break;
                }
            } else {
                for (int i = icon.counters[1] - 1; i >= 0; --i) {
                    CityLogic.computeOffset(margin, children[i], false, (Actor) icon.slots[7]);
                    if (((icon.flags[7] == 0 || margin[1] >= 0) && (icon.flags[7] != 0 || margin[0] >= 0)) || !CityLogic.isEnabled(children[i])) continue;
                    targetIndex = i;
                    break;
                }
            }
            if (targetIndex >= 0) {
                short stepMin = icon.flags[9];
                int areaSize = direction < 0 ? CityLogic.getScrollOffset(icon) : (short) (CityLogic.getContentSize(icon) - (CityLogic.getScrollOffset(icon) + getVisibleSize(icon)));
                // A positive step size scrolls by that step, limited to the space left in that
                // direction.
                if (stepMin > 0) {
                    int distance = stepMin > areaSize ? areaSize : stepMin;
                    int scrollStep = distance * direction;
                    if (icon.flags[7] != 0) {
                        offsetBy((short) 0, (short) scrollStep, (Actor) icon.slots[7]);
                    } else {
                        offsetBy((short) scrollStep, (short) 0, (Actor) icon.slots[7]);
                    }
                } else if (children[targetIndex] instanceof Actor && isInChain(children[targetIndex].type, (short) 61)) {
                    int spanSize = getPathRegister(children[targetIndex]);
                    if (spanSize > areaSize) {
                        spanSize = areaSize;
                    }
                    offsetBy((short) 0, (short) (direction * spanSize), (Actor) icon.slots[7]);
                } else {
                    CityLogic.scrollToChild(children[targetIndex], direction == 1, (Actor) icon.slots[7]);
                }
                CityLogic.markDirty(icon);
                dispatchEvent(icon, -111, 0, icon);
            }
        } else {
            int currentIndex = icon.counters[2];
            int newIndex = currentIndex;
            int childCount = icon.counters[1];
            boolean wraps = icon.flags[10] != 0;
            boolean needsVisible = icon.flags[11] != 0;
            do {
                newIndex += direction;
                int unwrappedIndex = newIndex;
                if (newIndex < 0) {
                    newIndex = childCount - 1;
                }
                if (newIndex >= childCount) {
                    newIndex = 0;
                }
                if (wraps) {
                    // With wrap on, the loop ends after a full circle, so a list with no visible
                    // child cannot loop forever.
                    if (newIndex == currentIndex) {
                        break;
                    }
                } else if (newIndex != unwrappedIndex) {
                    // Without wrap, running off an end steps back to the last index inside the
                    // list. If that child is hidden, the current index is kept.
                    newIndex = unwrappedIndex - direction;
                    if (needsVisible && ((Actor[]) icon.slots[4])[newIndex].flags[7] == 0) {
                        newIndex = icon.counters[2];
                    }
                    break;
                }
            } while (needsVisible && ((Actor[]) icon.slots[4])[newIndex].flags[7] == 0);
            if (enabled) {
                // ints[2] is resynced to ints[3] before selectIndex receives the new index.
                if (icon.counters[3] != icon.counters[2]) {
                    icon.counters[2] = icon.counters[3];
                }
                CityLogic.selectIndex(newIndex, true, true, false, icon);
            } else {
                icon.counters[2] = newIndex;
            }
        }
    }

    public static Actor buildNode(int key, short variant, int depth, Actor registry) {
        // At most nine child keys are collected per node.
        int[] childKeys = new int[9];
        int childCount = CityLogic.getTileVariants(key, childKeys, variant, registry);
        Actor existing = getChildByIndex(key, registry);
        Actor result = existing;
        // A loaded existing node keeps its resource and child links. Only the reference count and
        // the pending flag are updated below.
        boolean reused = existing != null && CityLogic.isLoaded(existing);
        Actor resource;
        if (!reused) {
            Actor owner = (Actor) registry.slots[0];
            // The key is split up: the masked middle bits give the base id, and the low 15 bits
            // give the registry slot. The sign bit adds a variant-dependent offset and marks the
            // entry's state.
            int baseId = CityLogic.extractBits(key, 1073709056, 15);
            int offset = 0;
            if ((key & Integer.MIN_VALUE) != 0) {
                offset = CityLogic.indexOfShort(variant, (Actor) ((Actor) getRootNode().slots[10]).slots[8]);
            }
            Actor created = new Actor(7);
            created.slots[0] = owner;
            created.flagOne = (short) (baseId + offset);
            resource = created;
            created.counters[5] = childCount;
            created.slots[2] = new Actor[created.counters[5]];
        } else {
            resource = (Actor) existing.slots[0];
        }
        int pendingChildren = 0;
        for (int i = 0; i < childCount; i++) {
            Actor childNode = buildNode(childKeys[i], variant, depth, registry);
            if (!reused) {
                ((Actor[]) resource.slots[2])[i] = (Actor) childNode.slots[0];
            }
            if (childNode.state != 0) {
                pendingChildren++;
            }
        }
        if (!CityLogic.isPending(resource) && !CityLogic.isLoaded(resource)) {
            boolean deferred = registry.state == 0;
            if (CityLogic.flagged) {
                Runtime.getRuntime().gc();
            }
            if (deferred) {
                Vector queue = (Vector) CityLogic.cursor.slots[4];
                // The state is set to 1 before the resource is queued or loaded. In deferred mode
                // (registry.state 0) the loader picks it up later.
                resource.state = 1;
                queue.addElement(resource);
            } else {
                resource.state = 1;
                CityLogic.readObjectGraph(resource);
            }
        }
        if (!reused) {
            int slotIndex = CityLogic.extractBits(key, 32767, 0);
            Actor entry = ((Actor[]) registry.slots[1])[slotIndex];
            if (entry == null) {
                entry = new Actor(55);
                ((Actor[]) registry.slots[1])[slotIndex] = entry;
            }
            entry.slots[0] = resource;
            entry.counters[0] = key;
            setStatus(variant, entry);
            if ((key & Integer.MIN_VALUE) != 0) {
                entry.state = 1;
            }
            result = entry;
        }
        // Every call counts as one more reference, whether the node was reused or built.
        result.counters[1] = result.counters[1] + 1;
        // A node is flagged pending while any child is still pending.
        if (pendingChildren > 0) {
            result.state = 1;
        }
        return result;
    }

    public static void layoutColumns(Actor colState, Segment data, boolean drawShadow) {
        Actor cursor = CityLogic.getAncestor(0, colState);
        Actor hairPanel = CityLogic.getAncestor(1, colState);

        Actor headPanel = CityLogic.getAncestor(0, hairPanel);
        Actor entriesList = CityLogic.getAncestor(1, hairPanel);
        short w = CityLogic.getWidth(colState);
        short fullHeight = CityLogic.getHeight(colState);
        // 20 pixels are reserved from the height. Overflowing content gets 14 more, and the result
        // is rounded down to whole rows.
        int h = fullHeight - 20;
        short panelHeight = CityLogic.getHeight(hairPanel);
        colState.slots[5] = entriesList;
        colState.slots[6] = headPanel;
        removeChild(cursor, colState);
        Actor headEntry = ((Actor[]) colState.slots[4])[0];
        if (headEntry instanceof Actor && isInChain(headEntry.type, (short) 61)) {
            headEntry = ((Actor[]) colState.slots[4])[0];
            CityLogic.attach(cursor, headEntry);
            CityLogic.setSize(w, fullHeight, headEntry);
            setData(data, headEntry);
            short entryHeight = getPathRegister(headEntry);
            int biggest = h / entryHeight;
            if (headEntry.flags[7] > biggest) {
                biggest = (h - 14) / entryHeight;
            }
            h = entryHeight * biggest;
        } else if (headEntry instanceof Actor && isInChain(headEntry.type, (short) 37)) {
            Actor container = ((Actor[]) colState.slots[4])[1];
            short entryCount = CityLogic.countChildren(container);
            CityLogic.setItemCount(entryCount, colState);
            colState.counters[1] = entryCount;
            for (int i = 0; i < entryCount; ++i) {
                ((Actor[]) colState.slots[4])[i] = CityLogic.getAncestor(i, container);
            }
            int itemH = CityLogic.getHeight(CityLogic.getAncestor(0, container));
            h = itemH * (h / itemH);
            // Entries are laid out two per row, so the list needs entryCount / 2 rows. With h 100,
            // rows of 18 and 12 entries: h = 90, the list needs 108, so h = 18 * ((90 - 14) / 18)
            // = 72.
            int biggestCursor = entryCount / 2 * itemH;
            if (biggestCursor > h) {
                h = itemH * ((h - 14) / itemH);
            }
            int y = 0;
            for (int i = 0; i < entryCount; i += 2) {
                Actor rowNode1 = ((Actor[]) colState.slots[4])[i];
                Actor rowNode2 = ((Actor[]) colState.slots[4])[i + 1];
                CityLogic.setPosition(getLeft(rowNode1), (short) y, rowNode1);
                CityLogic.setPosition(getLeft(rowNode2), (short) y, rowNode2);
                y += itemH;
            }
            CityLogic.setSize(w, (short) biggestCursor, container);
            CityLogic.setPosition(getLeft(cursor), getTop(cursor), container);
            CityLogic.attach(cursor, container);
        }
        // The panel is anchored to the bottom edge of the column area.
        CityLogic.setPosition(getLeft(hairPanel), (short) (fullHeight - panelHeight), hairPanel);
        if (drawShadow) {
            CityLogic.setSize(w, (short) h, cursor);
        }
        CityLogic.arrangeChildren(colState);
    }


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
                             if ((Actor) r.slots[5] != null) dispatchEvent((Actor) r.slots[5], -116, -1, listener);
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
            Actor mainState = CityLogic.getCanvas();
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
                                            if (channelOf(((Path[]) CityLogic.getCanvas().slots[1])[channel]).actor == victim) {
                                                acquireLock();
                                                try {
                                                    CityLogic.unbindPlayer(victim, (Actor) CityLogic.getCanvas().slots[0]);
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
                     if (!CityLogic.isPowered2(CityLogic.getCanvas())) {
                         try {
                             acquireLock();
                             Player p = (Player) ((Actor) context.slots[0]).slots[2];
                             javax.microedition.media.Control c = p.getControl("VolumeControl");
                             // 65025 is 255 * 255, so two factors of 255 give level 100, and 128
                             // with 255 gives 128 * 100 * 255 / 65025 = 50.
                             if (c != null) {
                                  ((VolumeControl) c).setLevel(context.flags[1] * 100 * CityLogic.getCanvas().flags[0] / 65025);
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
                
                if (hasWord == 0 || idx == maxCount) break;
                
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
                // The array has exactly maxCount entries; the split ends once they are all filled.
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
        Actor root = context.secondary;
        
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

    // Runs the actor's own processing again: a screen or an event state, neither of which has an
    // area of its own to redraw.
    public static void activate(Actor actor) {
        actor.processState();
    }

    // The byte buffer in slots[0] can hold as many entries as the array is long (none before the first).
    public static int capacityOf(Actor list) {
        return getLength(list);
    }

    /**
     * Ends the board's current order: its controllers are closed and the dialog is taken down.
     */
    public static void finishOrder(Actor board) {
        CityLogic.haltActor(board);
        CityLogic.releaseMenuWidget(board);
    }

    // The goal of the district in play (its scenario): the requirements, the site and the kind it asks for.
    public static Actor getSelectedUnit() {
        return getCurrentTarget();
    }

    public static Actor getSelection() {
        return CityLogic.getSelection(CityLogic.getCurrentPlayer());
    }

    /**
     * The entry table (kind 151) of the player, in its slots[0]: the rows of the entry types and
     * the entries offered. Placed cells take it as their owner.
     */
    public static Actor getParentNode(Actor player) {
        return (Actor) player.slots[0];
    }

    // Side of an entry's square footprint, column 2 of its row in the table.
    public static int getSize(byte type, Actor table) {
        return CityLogic.getStoredValue(type, 2, table);
    }

    /**
     * Column 0 of an entry's row is its category 0 to 5. Categories 0 and 3, 1 and 4, and 2 and 5
     * form the three groups, and 3 to 5 are the special ones.
     */
    public static byte groupOf(byte type, Actor table) {
        return (byte) (CityLogic.getStoredValue(type, 0, table) % 3);
    }

    public static boolean isSpecial(byte type, Actor table) {
        return CityLogic.getStoredValue(type, 0, table) >= 3;
    }

    // Places an entry of the given type with its anchor at (x, y) in the owner's city state.
    public static void moveTo(byte type, int x, int y, Actor owner) {
        CityLogic.placeItem(type, x, y, true, (Actor) owner.slots[1]);
    }

    // An order placed while the owner's events wait for it lets them go on to the next event.
    public static void parkActor(Actor owner) {
        if (isBusy(CityLogic.getSelection(owner))) {
            flushItem(owner);
        }
    }

    // The cursor goes back to the mode it had before the last change.
    public static void resumeActor(Actor owner) {
        Node cursor = CityLogic.getOwnerLink((Actor) owner.slots[4]);
        cursor.mode = cursor.previousMode;
        CityLogic.updateNode(cursor);
    }

    // State of the scene list in slot 8 of the root node's slots[10].
    public static short pollState() {
        return getStateValue((Actor) ((Actor) getRootNode().slots[10]).slots[8]);
    }

    public static void refreshView() {
        CityLogic.invalidate(getRootNode());
    }

    /**
     * Closes the screen on top of the context's stack and shows the one under it, if any.
     */
    public static void runContext(Context context) {
        Actor stack = context.secondary;
        removeHead(stack);
        Actor top = getNextChild(stack);
        if (top != null) {
            CityLogic.focusActor(top, context.primary);
        }
    }

    // Puts the screen on top of the context's stack and shows it.
    public static void runHandler(Actor screen, Context context) {
        CityLogic.appendChild(screen, context.secondary);
        CityLogic.focusActor(screen, context.primary);
    }

    /**
     * Takes screens off the stack until depth screens are left. An empty stack ends the loop even
     * when its count says otherwise.
     */
    public static void setCursor(int depth, Actor stack) {
        while (stack.counters[0] > depth && (Actor) stack.slots[1] != null) {
            removeHead(stack);
        }
    }

    /**
     * A cursor over the cells of the given type in the city's list. The cells are copied into a
     * list of their own, so isBelowLimit and nextEntry walk only them.
     */
    public static Actor selectTarget(byte type, Actor city) {
        Actor list = (Actor) city.slots[2];
        Cell2[] cells = (Cell2[]) list.slots[1];
        Actor matches = new Actor(53);
        Cell2[] picked = new Cell2[cells.length];
        int count = 0;
        for (int i = 0; i < list.flagOne; i++) {
            if (cells[i].type == type) {
                picked[count++] = cells[i];
            }
        }
        matches.slots[1] = picked;
        matches.flagOne = (short) count;
        Actor cursor = new Actor(53);
        cursor.slots[0] = matches;
        cursor.counters[0] = 0;
        return cursor;
    }

    /**
     * Column of the tile under a map pixel. The projection is x = col * 8 - row * 4 and y = col *
     * 2 + row * 8, so 2 * x + y = 18 * col. For example, x 16 and y 22 give column 3.
     */
    public static int tileColumnAt(int x, int y) {
        return (2 * x + y) / 18;
    }

    /**
     * Sets the controls mode and returns the one it replaces. Mode 3 clears the root node's shorts
     * 24 and 25; any other mode puts back the 5 and 6 that initialize set.
     */
    public static int getValue(int mode, Actor controls) {
        int previous = controls.counters[0];
        controls.counters[0] = mode;
        Actor root = getRootNode();
        if (mode == 3) {
            setOverride(24, 0, root);
            setOverride(25, 0, root);
        } else {
            setOverride(24, 5, root);
            setOverride(25, 6, root);
        }
        return previous;
    }

    /**
     * The map view takes up the kind placed last: the tile set (slots[0] of its handler) gets the
     * graphics of the kind, as attachSlot gives it those of the entries it starts with.
     */
    public static void assignUnit(byte type, Actor view) {
        Actor tiles = (Actor) ((Actor) view.slots[6]).slots[0];
        CityLogic.addIndexed(type, tiles);
        CityLogic.assignSlot(type, tiles);
        CityLogic.invalidate(view);
    }

    /**
     * The next message waits in flags[1] of the marker's owner until the owner is processed again,
     * which starts it.
     */
    public static void showScreen(byte next, Marker marker) {
        marker.owner.flags[1] = next;
    }

    // Side of the footprint of the entry under the cursor; an empty cursor covers one tile.
    public static int getSize(Node cursor) {
        if (cursor.cell != null) {
            return getKindCode(cursor.cell);
        }
        return 1;
    }

    // What a cell can still take: its limit less the value it holds, never below 0.
    public static int capacityOf(int limit, int value) {
        if (value >= limit) {
            return 0;
        }
        return limit - value;
    }

    /**
     * Width of a character in the palette's frames (8 entries per glyph: the x offset at 4, the
     * frame width at 2 and the advance at 6). The first character drops its x offset, as
     * drawGlyph draws it, and the last one without the flag ends at its frame.
     */
    public static int getCharWidth(Palette palette, short ch, boolean first, boolean last, boolean flag, Actor font) {
        short mapped = mapChar(ch, last, font);
        if (mapped == 0) {
            return 0;
        }
        int glyph = CityLogic.lookupGlyph(mapped, font);
        if (glyph == 65535) {
            return 0;
        }
        short[] frames = palette.frames;
        int base = glyph << 3;
        int width;
        if (last && !flag) {
            width = frames[base + 4] + frames[base + 2];
        } else {
            width = frames[base + 4] + frames[base + 6];
        }
        if (first) {
            width -= frames[base + 4];
        }
        return width;
    }

    // The entry is unlocked in the current city state.
    public static void activateGroup(int entry) {
        markFlag((byte) entry, getCurrentState());
    }

    // Entries the cursor has yet to visit.
    public static int countOf(Actor cursor) {
        return ((Actor) cursor.slots[0]).flagOne - cursor.counters[0];
    }

    /**
     * True when every tile of the footprint at the cursor, anchored at its bottom-right tile, is
     * free in the cursor's map.
     */
    public static boolean isFull(Node cursor) {
        int size = getSize(cursor);
        for (int y = cursor.y - size + 1; y <= cursor.y; y++) {
            for (int x = cursor.x - size + 1; x <= cursor.x; x++) {
                if (!CityLogic.isVisibleTile(x, y, cursor.owner)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The node just before node in the list's chain (slots[3] is the head, slots[0] of each node
     * the next one), or null when node is the head or not in the list.
     */
    public static Actor findPrevious(Actor node, Actor list) {
        Actor previous = null;
        Actor current = (Actor) list.slots[3];
        while (current != null && current != node) {
            previous = current;
            current = (Actor) current.slots[0];
        }
        if (current == null) {
            return null;
        }
        return previous;
    }

    /** The world's menu (slots[9] of the world node). */
    public static Actor getMenu() {
        return (Actor) ((Actor) getRootNode().slots[10]).slots[9];
    }

    /** The size of a list's view (slots[7]) along its scroll axis. */
    public static short getVisibleSize(Actor list) {
        Actor view = (Actor) list.slots[7];
        if (list.flags[7] != 0) {
            return CityLogic.getHeight(view);
        }
        return CityLogic.getWidth(view);
    }

    /** Whether the content of a scroller (first child of slots[5]) still runs past its right edge. */
    public static boolean hasMoreContent(Actor scroller) {
        Actor view = (Actor) scroller.slots[5];
        Actor content = CityLogic.getAncestor(0, view);
        return getLeft(content) + CityLogic.getWidth(content) > CityLogic.getWidth(view);
    }

    /**
     * Starts the next step of a scroller after delay milliseconds (counters[3]); it goes on the
     * tick list until then.
     */
    public static void scheduleUpdate(int delay, Actor scroller) {
        scroller.counters[3] = delay;
        CityLogic.show(scroller);
    }

    /**
     * Whether goal index of the district the actor belongs to is reached: its stat sits at the
     * top rank.
     */
    public static boolean isComplete(byte index, Actor actor) {
        if (actor.type != 4) {
            return isComplete(index, actor.getParent());
        }
        return findRank(index, (Actor) actor.slots[3]) == 0;
    }

    /** A catalogue (kind 56) whose state is set offers nothing. */
    public static boolean isDisabled(Actor catalog) {
        return catalog.state != 0;
    }

    /** Entries marked in the first flag array of a catalogue need to be unlocked first. */
    public static boolean isRestricted(int index, Actor catalog) {
        return ((boolean[]) catalog.slots[0])[index];
    }

    /** Drops the holder's frame (slots[6]), taking it out of the display first. */
    public static void resetImage(Actor holder) {
        if ((Actor) holder.slots[6] != null) {
            CityLogic.detachChild((Actor) holder.slots[6]);
            holder.slots[6] = null;
        }
    }

    /** Selects page page of a paged screen in its list (slots[8]), when the list has that page. */
    public static void showPage(int page, Actor screen) {
        Actor list = (Actor) screen.slots[8];
        if (page < list.counters[1]) {
            CityLogic.setWith(page, false, list);
        }
    }

    /** Entries of kind 2 have no footprint on the map. */
    public static boolean isHidden(Cell2 cell) {
        return cell.kind == 2;
    }

    /** Zones and terrain pieces (kind 1). */
    public static boolean isSecondKind(Cell2 cell) {
        return cell.kind == 1;
    }

    /**
     * Tells a scroller how tall the content it scrolls has become: the scroll offset (flags[6])
     * is kept between 0 and the part of the content that does not fit.
     */
    public static void applyBounds(short contentHeight, Actor scroller) {
        int range = contentHeight - CityLogic.getHeight(scroller);
        if (range < 0) {
            range = 0;
        }
        if (scroller.flags[6] > range) {
            scroller.flags[6] = (short) range;
        }
        if (scroller.flags[6] < 0) {
            scroller.flags[6] = 0;
        }
        CityLogic.invalidate(scroller);
    }

    /** The map x of the tile at (column, row), as the map painter places tiles. */
    public static int toScreenX(int column, int row, Cell camera) {
        return column * 8 - row * 4;
    }

    /** The map y of the tile at (column, row), as the map painter places tiles. */
    public static int toScreenY(int column, int row, Cell camera) {
        return column * 2 + row * 8;
    }

    /** The height of the view a camera looks through (its parent). */
    public static int getViewHeight(Cell camera) {
        return CityLogic.getHeight(camera.parent);
    }

    /**
     * Base setup of a screen that lists entries: the buffer of initBuffer plus the row selected in
     * its list (counters[6]), which starts on the first row.
     */
    public static void initSubNode(int id, int handle, Actor screen) {
        CityLogic.initBuffer(id, handle, screen);
        screen.counters[6] = 0;
    }

    /** Returns a new segment holding head followed by tail; neither argument is changed. */
    public static Segment copyArray(Segment tail, Segment head) {
        Segment result = new Segment(head, 3);
        CityLogic.appendShorts(tail.shorts, result);
        return result;
    }

    /**
     * A button reports its command code through flags[10]; a soft key (kind 123) through the
     * button it holds, whose first child shows its text (setData).
     */
    public static void setToggle(int command, Actor button) {
        if (button.type == 123) {
            setToggle(command, (Actor) button.slots[0]);
            return;
        }
        CityLogic.setFlag10((byte) command, button);
        CityLogic.invalidate(button);
    }

    /** Shows page page of a paged screen, the same steps previousPage takes after moving back. */
    public static void setItemCount(int page, Actor screen) {
        screen.counters[6] = page;
        showPageTitle(screen.counters[6], screen);
        CityLogic.invalidate(getRootNode());
        showPage(screen.counters[6], screen);
        CityLogic.invalidate((Actor) screen.slots[8]);
    }

    /**
     * Type 63 shows the title of the page; the slot menus (type 67) keep the slot in counters[0]
     * and show only the model of that slot.
     */
    public static void selectSlot(int index, Actor actor) {
        if (actor.type == 63) {
            showPageTitle(index, actor);
            return;
        }
        actor.counters[0] = index;
        resetSlot(actor);
    }

    /** Records the slot index as the player's current choice. */
    public static void selectItem(int index, Actor player) {
        player.counters[0] = index;
    }

    /** Rebuilds the entries of a slot menu: the model of the current slot and the frame. */
    public static void buildEntries(Actor menu) {
        resetSlot(menu);
        CityLogic.invalidate(menu);
    }

    /** Puts entry index of the array back to the given frame. */
    public static void clearEntry(Actor[] entries, int index, int frame) {
        setFrame(frame, entries[index]);
    }

    /** Shows the name of the month (0..11) taken from the panel's twelve month texts. */
    public static void applyItem(int month, Actor panel) {
        setData(new Segment(((Segment[]) panel.slots[7])[month], 3), (Actor) panel.slots[5]);
    }

    /** The building kind the player has chosen (counters[0]); 9 means none. */
    public static int getStatusCode(Actor player) {
        return player.counters[0];
    }

    /** A lane is free while the world's lane table (slots[16]) holds no value (-1) for it. */
    public static boolean isSlotFree(int lane, Actor screen) {
        return ((int[]) ((Actor) ((Actor) getRootNode().slots[10]).slots[16]).slots[0])[lane] == -1;
    }

    /** The option switch of the settings node (flagOne, set when the node is built). */
    public static boolean isOptionOn() {
        return getSettingsNode().flagOne != 0;
    }

    /** The soft key in slots[6] of a screen takes the command of the selected list entry. */
    public static void placeSprites(int command, Actor screen) {
        setToggle(command, (Actor) screen.slots[6]);
    }

    public static void refreshLists(Actor screen) {
        CityLogic.refreshLinks((Actor) screen.slots[8]);
        updateBounds((Actor) screen.slots[8]);
    }

    /**
     * The three parts of a window frame (kind 5) are built and linked; the frame starts at
     * position 0 and its parts (slots[2] of the kind-21 holder in slots[1]) are redrawn.
     */
    public static void resetPanels(Actor panel) {
        panel.counters[1] = 0;
        Actor[] parts = (Actor[]) ((Actor) panel.slots[1]).slots[2];
        for (int i = 0; i < parts.length; i++) {
            CityLogic.invalidate(parts[i]);
        }
    }

    /** Ends the setup of a screen: it joins the list of actors that are updated every frame. */
    public static void finishFrame(Actor screen) {
        CityLogic.registerItem(screen);
    }

    /** Selects row index of a list, the links refreshed when refresh is set. */
    public static void setMode(int index, boolean refresh, boolean notify, Actor list) {
        CityLogic.selectIndex(index, refresh, notify, true, list);
    }

    /** Opens or closes a slot menu: the state is kept in state and the slot view follows it. */
    public static void setOpen(boolean open, Actor menu) {
        menu.state = (short) (open ? 1 : 0);
        CityLogic.refreshState(open, (Actor) menu.slots[0]);
    }

    public static boolean isOpen(Actor menu) {
        return menu.state != 0;
    }

    /** An event state is locked while flagOne is set, waiting while an event is pending (flags[1]). */
    public static boolean isLocked(Actor events) {
        return events.flagOne != 0;
    }

    public static boolean isBusy(Actor events) {
        return (byte) events.flags[1] != -1;
    }

    /** An event state has stopped (state 1) on a month's end or on a marker it shows. */
    public static boolean isHalted(Actor events) {
        return events.state != 0;
    }

    /** The cursor stays while the marker of the event state moves the view (isFlagSet). */
    public static boolean isAnimating(Actor events) {
        return isFlagSet(events);
    }

    /** A game screen accepts the selection key only while no controller runs in slots[12]. */
    public static boolean hasSelection(Actor screen) {
        return (Controller) screen.slots[12] == null;
    }

    /** The goal of the district in play, which takes the session mode as its state. */
    public static Actor getCurrent() {
        return getCurrentTarget();
    }

    /** The first flag set of the player's linked slots (kind 56), one flag per building kind. */
    public static boolean isEnemy(byte kind, Actor slots) {
        return ((boolean[]) slots.slots[0])[kind];
    }

    /** The map is redrawn before a building is placed on it. */
    public static void beginMove(Actor player) {
        CityLogic.updateNode(CityLogic.getOwnerLink((Actor) player.slots[4]));
    }

    /** Ends the placement mode of the player's map cursor. */
    public static void clearHighlights(Actor player) {
        CityLogic.setMoving(false, player);
        CityLogic.updateNode(CityLogic.getOwnerLink((Actor) player.slots[4]));
    }

    public static void setMoving(boolean moving, Actor view) {
        view.state = (short) (moving ? 1 : 0);
        CityLogic.invalidate(view);
    }

    /** A game screen keeps the result of the last placement in flags[1]. */
    public static void setResult(byte result, Actor screen) {
        screen.flags[1] = result;
    }

    /**
     * A view of the screen hands its events to the screen. The screen builds, reads, starts and
     * releases the view itself, so the view is none of its overlays.
     */
    public static void bindView(Actor screen, Actor child) {
        link(screen, child);
    }

    /**
     * The sound set of frames 2 to 11 of a sound bank (kind 3: channel path in slots[0], the three
     * sound sets in slots[1]), as setFirstChild and setSecondChild keep those of frames 0 and 1.
     */
    public static void setChildLink(Actor music, Actor bank) {
        ((Actor) bank.slots[1]).slots[0] = music;
    }

    /** Resolves the package a screen reads its assets from (slots[4]) from its handle (counters[2]). */
    public static void initItems(Actor screen) {
        Actor entry = CityLogic.findObject(screen.counters[2]);
        screen.slots[3] = entry;
        screen.slots[4] = (Actor) entry.slots[0];
    }

    /** A screen asks for its package (as initItems does) and for what its overlays (slots[2]) show. */
    public static void updateSelection(Actor screen) {
        initItems(screen);
        for (int i = 0; i < screen.counters[0]; i++) {
            ((Actor[]) screen.slots[2])[i].refresh();
        }
    }

    /** Base setup of the actors read from data as views of a single value. */
    public static void setupOverlay(Actor actor) {
        actor.flags[0] = -1;
        actor.counters[0] = -1;
    }

    public static int getColumn(Node cursor) {
        return cursor.x;
    }

    /** The footprint side of what the cursor places. */
    public static int getLayer(Node cursor) {
        return computeResult(cursor);
    }

    /** Remembers the cursor mode a key press starts from. */
    public static void markState(Node cursor) {
        cursor.previousMode = cursor.mode;
    }

    /** Only buildings (kind 0) can be opened; an empty tile or another entry is blocked. */
    public static boolean isBlocked(Cell2 cell) {
        return cell == null || cell.kind != 0;
    }

    /**
     * Signed money text: the magnitude is formatted as money and the sign put in front, so -1500
     * gives "-$1,500". Zero gets no sign.
     */
    public static Segment formatNumber(int value) {
        boolean negative = value < 0;
        if (negative) {
            value = -value;
        }
        Segment text = CityLogic.formatMoney(value);
        if (value != 0) {
            CityLogic.insertChar(0, (short) (negative ? 45 : 43), text);
        }
        return text;
    }

    /** Spaces, tabs, soft hyphens and line breaks separate words; charClass marks them with 8. */
    public static boolean isBlank(short ch, Actor text) {
        return ch != 0 && (charClass(ch) & 8) != 0;
    }

    /**
     * A stat of one of the three districts of a game. The game's own district in slots[2] stands in
     * for its index unless the progress flags of the player mark that slot; otherwise the district
     * is taken from slots[3].
     */
    public static int statAt(byte stat, int index, Actor game) {
        Actor progress = CityLogic.getLinkedC5(CityLogic.getCurrentPlayer());
        if ((Actor) game.slots[2] != null && index == CityLogic.getIndex((Actor) game.slots[2])
                && !((boolean[]) progress.slots[0])[CityLogic.getSlotIndex(index, progress)]) {
            return getSlot(stat, (Actor) game.slots[2]);
        }
        return getSlot(stat, ((Actor[]) game.slots[3])[index]);
    }


    /** Detaches and drops the holder of the previous text in slots[29]. */
    public static void clearText(Actor view) {
        if ((Actor) view.slots[29] != null) {
            CityLogic.setParent(null, (Actor) view.slots[29]);
            view.slots[29] = null;
        }
    }

    /** Queues a marker code on the marker's owner; the owner handles it on its next update. */
    public static void post(byte code, Marker marker) {
        marker.owner.flags[0] = code;
    }

    /**
     * The common fields of a leaf view: its header, then one byte whose bit 0 keeps the width and
     * bit 1 the height when a frame is applied.
     */
    public static void readSimple(Actor reader, Actor view) {
        CityLogic.getRequiredType(reader, view);
        byte keep = readByte(reader);
        view.flags[3] = (short) ((keep & 1) != 0 ? 1 : 0);
        view.flags[4] = (short) ((keep & 2) != 0 ? 1 : 0);
    }

    /**
     * Drops one reference to a resource entry. The last reference releases the package and clears
     * the entry's place in the registry, so the next lookup builds it again.
     */
    public static void release(Actor entry) {
        entry.counters[1] = entry.counters[1] - 1;
        if (entry.counters[1] > 0) {
            return;
        }
        Actor registry = (Actor) ((Actor) getRootNode().slots[10]).slots[4];
        int slot = CityLogic.extractBits(entry.counters[0], 32767, 0);
        Actor[] entries = (Actor[]) registry.slots[1];
        if (slot < entries.length && entries[slot] == entry) {
            entries[slot] = null;
        }
        Actor resource = (Actor) entry.slots[0];
        entry.slots[0] = null;
        if (resource != null) {
            resource.release();
        }
    }

    /** The balance in counters[0] is kept within 0..99999, as addFunds does for a player. */
    public static void addIncome(int amount, Actor account) {
        int total = account.counters[0] + amount;
        if (total > 99999) {
            total = 99999;
        }
        if (total < 0) {
            total = 0;
        }
        account.counters[0] = total;
    }

    /** A panel is ready once the child that resetPanel put in slots[5] is ready. */
    public static boolean hasPlayer(Actor panel) {
        return (Actor) panel.slots[5] != null && CityLogic.isPowered((Actor) panel.slots[5]);
    }

    /** The rank (0..6) of a city stat; stats without thresholds (5, 10 and 11) count as 6. */
    public static byte levelOf(byte stat, Actor city) {
        if (stat == 5 || stat > 9) {
            return 6;
        }
        return findRank(stat, (Actor) city.slots[3]);
    }

    /** The kind of a marker, the number the other builds share (mapEventToKey). */
    public static byte getMarkerKind(Marker marker) {
        return mapEventToKey(marker);
    }

    public static short getOffsetX(Actor actor) {
        return actor.flags[0];
    }

    public static short getTopMargin(Actor actor) {
        return actor.flags[1];
    }

    /**
     * The container becomes the view's viewport in slot 7.
     */
    public static void attachView(Actor container, Actor view) {
        view.slots[7] = container;
    }

    /**
     * counters[2] of a progress record (type 78) starts at 0 and is raised once it is unlocked.
     */
    public static boolean isUnlocked(Actor progress) {
        return progress.counters[2] != 0;
    }

    public static boolean hasUpgrade(Actor actor) {
        byte phase = (byte) actor.flagOne;
        return phase == 1 || phase == 3 || phase == 4 || phase == 5;
    }

    /**
     * The registry entry for a key: the low 15 bits give its slot, and the entry must still hold
     * that key.
     */
    public static Actor getChildByIndex(int key, Actor registry) {
        Actor entry = ((Actor[]) registry.slots[1])[CityLogic.extractBits(key, 32767, 0)];
        if (entry != null && entry.counters[0] != key) {
            return null;
        }
        return entry;
    }

    /**
     * Moves the camera (16.16 position in rank and posY) towards the footprint of size tiles whose
     * bottom-right tile is (col, row), projected as the map painter does (4x - 2y, x + 4y) on a
     * 240 by 320 view. A raised lid lifts the aim by 34 pixels, and a direction stored by
     * setCellDirection moves it off the map edge. A jump puts the camera there at once. Otherwise
     * it moves halfway per call (into weight and span, with mode 1) when forced or when the
     * footprint comes within 4 pixels of the view's edge.
     */
    public static void positionWindow(int col, int row, int size, boolean jump, boolean force, boolean raised, Cell cam) {
        int leftCol = col - (size - 1);
        int belowRow = row + 1;
        int topRow = row - (size - 1);
        int rightCol = col + 1;
        int leftX = leftCol * 4 - belowRow * 2;
        int topY = leftCol + topRow * 4;
        int rightX = rightCol * 4 - topRow * 2;
        int bottomY = rightCol + belowRow * 4;
        int centerX = leftX + (rightX - leftX) / 2;
        int centerY = (raised ? -34 : 0) + topY + (bottomY - topY) / 2;
        if (cam.posX != 32768) {
            centerX += cam.posX == 0 ? -30 : 30;
        }
        if (cam.tag != 32768) {
            centerY += cam.tag == 1 ? -40 : 40;
        }
        int targetX = centerX - 120 << 16;
        int targetY = centerY - 160 << 16;
        if (jump) {
            cam.rank = targetX;
            cam.posY = targetY;
        }
        if (cam.rank == targetX && cam.posY == targetY) {
            cam.mode = 0;
            return;
        }
        if (force || rightX - (cam.rank >> 16) >= 236 || leftX - (cam.rank >> 16) <= 4
                || bottomY - (cam.posY >> 16) >= 316 || topY - (cam.posY >> 16) <= 4) {
            cam.weight = cam.rank + (targetX - cam.rank >> 1);
            cam.span = cam.posY + (targetY - cam.posY >> 1);
            cam.mode = 1;
        }
    }

    public static void prepareItem(Actor item) {
        CityLogic.flushBuffer(item);
    }

    /**
     * The first selected entry of the item, or null.
     */
    public static Actor findOutput(Actor item) {
        for (int i = 0; i < item.counters[1]; i++) {
            Actor entry = CityLogic.getChildAt(i, item);
            if (CityLogic.isSelected(entry)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Takes the pending job out of the holder before running it, so it runs once.
     */
    public static void processPending(Actor holder) {
        Actor job = (Actor) holder.slots[0];
        holder.slots[0] = null;
        job.processState();
    }

    public static void onTargetChanged(Actor actor) {
        CityLogic.invalidate(actor);
    }

    /**
     * With paused set, every started player of the sound cache and the music are stopped;
     * otherwise the music starts again unless sound is off. Any other actor than the audio
     * holder (type 82) stands for the canvas's.
     */
    public static void setRunning(boolean paused, Actor audio) {
        if (audio.type != 82) {
            setRunning(paused, CityLogic.getCanvas());
            return;
        }
        acquireLock();
        if (paused) {
            Actor[] cached = (Actor[]) ((Actor) audio.slots[0]).slots[0];
            for (int i = 0; i < 4; i++) {
                if (cached[i] != null && (Player) cached[i].slots[2] != null) {
                    try {
                        ((Player) cached[i].slots[2]).stop();
                    } catch (Throwable t) {
                    }
                }
            }
        }
        Actor sound = (Actor) ((Path[]) audio.slots[1])[0].actor.slots[0];
        if (sound != null && (Player) sound.slots[2] != null) {
            try {
                if (paused) {
                    ((Player) sound.slots[2]).stop();
                } else if (!CityLogic.isPowered2(audio)) {
                    ((Player) sound.slots[2]).start();
                }
            } catch (Throwable t) {
            }
        }
        CityLogic.decrementCounter();
    }

    /**
     * State 2 marks an entry that is done.
     */
    public static boolean isSelectable(Cell2 cell) {
        return cell.state == 2;
    }

    /**
     * Kind 0 units act on a map tile.
     */
    public static boolean isActiveUnit(Unit unit) {
        return unit.kind == 0;
    }

    public static boolean isPrimary(Unit unit) {
        return unit.enabled;
    }

    /**
     * The kinds in the node's byte buffer as a Segment of values, so matched kinds can be removed
     * one by one.
     */
    public static Segment collectBytes(Actor node) {
        int count = getLength(node);
        Segment kinds = new Segment(count, 32, 4);
        for (int i = 0; i < count; i++) {
            kinds.values[i] = ((byte[]) node.slots[0])[i];
        }
        kinds.count = count;
        return kinds;
    }

    /** The flag state of an actor is kept in flagOne. */
    public static void setFlagState(boolean on, Actor actor) {
        actor.flagOne = (short) (on ? 1 : 0);
    }

    /** A child of a panel's list resolves its assets again. */
    public static void updateChild(Actor child) {
        child.refresh();
    }

    /** Event -111 tells the actor and its listeners that counters[0] now holds a new selection. */
    public static void onSelectionChanged(Actor actor) {
        dispatchEvent(actor, -111, actor.counters[0], actor);
    }

    /** A detail panel is shown only while the actor in slots[5] is live. */
    public static boolean hasDetail(Actor actor) {
        return hasActiveChild(actor);
    }

    /** The indicator of a job is shown while the job still has an active child. */
    public static boolean needsRedraw(Actor actor) {
        return hasActiveChild(actor);
    }

    /** The chain is rebuilt from the text now held in slots[2] (counters[0] is 1 for a text). */
    public static void rebuild(Actor actor) {
        wrapText(actor);
        CityLogic.updateBounds(actor);
    }




    /** States 1, 3, 4 and 5 count as playing. */
    public static boolean isPlayingState(Actor actor) {
        byte state = (byte) actor.flagOne;
        return state == 3 || state == 1 || state == 4 || state == 5;
    }

    /** Kind 56: the row is the number of complete groups of three marks in slots[1]. */
    public static void updateState(Actor progress) {
        int row = 0;
        while (row < 3 && CityLogic.isGroupReady(row * 3, progress)) {
            row++;
        }
        progress.counters[0] = row;
    }

    /**
     * Binds the assets of every child in the actor's child list: slots[6] for the panel types that
     * addChild fills there, slots[2] for the others, counted by counters[0].
     */
    public static void updateAll(Actor actor) {
        Actor[] children;
        switch (actor.type) {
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
                children = (Actor[]) actor.slots[6];
                break;
            default:
                children = (Actor[]) actor.slots[2];
                break;
        }
        for (int i = 0; i < actor.counters[0]; i++) {
            readObjectGraph(children[i]);
        }
    }

    /**
     * A text panel (kinds 0, 74 and 179) binds its children and takes its content root, value 5 of
     * its package; a window frame (slots[13], on the frame parts the panel's package depends on)
     * is drawn round it and shows its arrow when the list overflows.
     */
    public static void refreshView(Actor panel) {
        updateAll(panel);
        panel.slots[8] = (Actor) getObject(5, (Actor) ((Actor) panel.slots[7]).slots[0]);
        Actor frame = new Actor(true, true);
        panel.slots[13] = frame;
        frame.refresh();
        readObjectGraph(frame);
        CityLogic.setRef8((Actor) panel.slots[8], frame);
        CityLogic.addChild(frame, panel);
    }

    /** The text of a dialog box: its message and the read position used to show it. */
    public static void initWithArray(Segment text, Actor box) {
        if (box.type == 61) {
            setSegment(text, box);
            return;
        }
        box.slots[3] = text;
        box.counters[1] = 0;
        CityLogic.invalidate(box);
    }

    /** The number of cells of the store (slots[1], counted by flagOne) already in state 2. */
    public static int getScrollOffset(Actor store) {
        int busy = 0;
        for (int i = 0; i < store.flagOne; i++) {
            if (((Cell2[]) store.slots[1])[i].state == 2) {
                busy++;
            }
        }
        return busy;
    }

    /** The letters of a word: anything but a space, a line break or the end of the text. */
    public static boolean isSpaceChar(short ch, Actor context) {
        return mapChar(ch, false, context) == 32 || ch == 10 || ch == 13;
    }

    /** The time a kind 73 goal has left (counters[0]). */
    public static int getTimeLeft(Actor goal) {
        return goal.counters[0];
    }

    /** A goal still counts while its time (counters[0] of a kind 73 goal) has not run out. */
    public static boolean hasEnoughSpace(Actor goal) {
        return !isEmptyState(goal);
    }

    /**
     * The number a cell of the stat table can show: the table's template text gives the number of
     * digits, so 1234 against a three-digit template shows 999.
     */
    public static int internNumber(Segment digits, int value) {
        int limit = 1;
        for (int i = lengthOfString(digits.shorts); i > 0; i--) {
            limit *= 10;
        }
        if (value >= limit) {
            return limit - 1;
        }
        return value;
    }

    /** Shows the number in the cell at index of the table. */
    public static void setTextAt(Actor[] cells, int index, int value) {
        setData(new Segment(value, 3), cells[index]);
    }

    /** Horizontal scroll of a ticker (flags[5]); setTickerTarget restores it on detach. */
    public static void setScoreOf(short score, Actor ticker) {
        ticker.flags[5] = score;
        CityLogic.invalidate(ticker);
    }

    /** Natural width of a label: its text measured with its font. */
    public static short getBaseSize(Actor label) {
        return (short) CityLogic.measureSpan((Segment) label.slots[2], 0, -1, false, (Path) label.slots[3]);
    }

    /** Restarts the ticker's timer (counters[3]) with the delay in milliseconds. */
    public static void start(int delay, Actor ticker) {
        ticker.counters[3] = delay;
        CityLogic.registerItem(ticker);
    }

    /** The path now attached to the music channel of path, or an empty holder when none is. */
    public static Path channelOf(Path path) {
        Path attached = (Path) path.actor.slots[1];
        if (attached == null) {
            return new Path(1);
        }
        return attached;
    }


    /** The data a unit holds is dropped with it: its actor leaves the display. */
    public static void releaseData(Actor data) {
        CityLogic.setParent(null, data);
    }

    /** A pending group is taken back to idle once its move has been applied. */
    public static void refreshGroup(PendingGroup group) {
        group.pending = 0;
    }

    /** A cell matches its owner when the owner may take a cell of its type. */
    public static boolean matchesOwner(byte type, Actor owner) {
        return isFlagSet(type, owner);
    }

    /** A rows panel (type 101) keeps the place its rows were given; its area is redrawn. */
    public static void updateSlot(Actor panel) {
        CityLogic.updateBounds(panel);
    }

    /** Hands an event to target, the next handler after the one that passed it on. */
    public static boolean dispatchEvent2(Actor source, int code, int detail, Actor target) {
        if (target == null) {
            return false;
        }
        return target.dispatchEvent(source, code, detail);
    }

    /** Runs a command code of a screen through the world's command context (slots[11]). */
    public static boolean dispatchKey(int command) {
        return CityLogic.runCommand(command, (Context) ((Actor) getRootNode().slots[10]).slots[11]);
    }


    /** The mode state of the current player (kind 14): its item list, selections and cursor cell. */
    public static Actor getHeadNode() {
        return (Actor) CityLogic.getCurrentPlayer().slots[6];
    }

    /** The top of the display tree an actor hangs in (the actor itself when it has no parent). */
    public static Actor lookupActor(Actor actor) {
        Actor top = actor;
        while (top.getParent() != null) {
            top = top.getParent();
        }
        return top;
    }

    /** A screen may be left while the event state of the player has nothing pending or running. */
    public static boolean canLeave() {
        Actor events = CityLogic.getSelection(CityLogic.getCurrentPlayer());
        return !isBusy(events) && !isAnimating(events);
    }

    /** No district of the 3 x 3 grid (kind 56, slots[0]) is developed yet. */
    public static boolean isFree(Actor districts) {
        boolean[] developed = (boolean[]) districts.slots[0];
        for (int i = 0; i < developed.length; i++) {
            if (developed[i]) {
                return false;
            }
        }
        return true;
    }

    /** A district of the 3 x 3 grid is open when it borders a developed one (row or column step). */
    public static boolean canPlace(int tile, Actor districts) {
        boolean[] developed = (boolean[]) districts.slots[0];
        int row = tile / 3;
        int column = tile % 3;
        for (int i = 0; i < developed.length; i++) {
            if (developed[i]) {
                int dr = i / 3 - row;
                int dc = i % 3 - column;
                if ((dr == 0 && (dc == 1 || dc == -1)) || (dc == 0 && (dr == 1 || dr == -1))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The district of the city in play (the districts' record, kind 73, in slots[2]); 9 when none is. */
    public static int getTarget(Actor player) {
        Actor districts = CityLogic.getDistricts(player);
        return (Actor) districts.slots[2] != null ? CityLogic.getPairCount(districts) : 9;
    }

    /**
     * Closes the menu of a screen. A game screen drops its menu controller; a dialog screen built
     * by setState2 is closed and its base released.
     */
    public static void closeMenu(Actor screen) {
        if (screen.type == 6) {
            CityLogic.releaseMenuWidget(screen);
            return;
        }
        screen.state = 0;
        CityLogic.finishActor(screen);
    }

    /**
     * Releases a panel set up by setTheme: its display children (slots[6], counters[0]), the asset
     * group notifyChange resolved into slots[7], and its place in the display tree.
     */
    public static void disposeActor(Actor panel) {
        panel.flags[7] = 0;
        releaseScene(panel);
    }

    /** Releases a panel set up by setColor: its display children, its asset group and its parent. */
    public static void releaseScene(Actor panel) {
        returnFocus(panel);
        Actor[] children = (Actor[]) panel.slots[6];
        for (int i = 0; i < panel.counters[0]; i++) {
            children[i] = null;
        }
        panel.counters[0] = 0;
        if ((Actor) panel.slots[7] != null) {
            updateChildren((Actor) panel.slots[7]);
            panel.slots[7] = null;
        }
        if (panel.getParent() != null) {
            CityLogic.setParent(null, panel);
        }
    }

    /** The number of entries a list of placed entries (kind 168) holds: its leading non-null cells. */
    public static int countEntries(Actor list) {
        Cell2[] cells = (Cell2[]) list.slots[1];
        int count = 0;
        while (count < cells.length && cells[count] != null) {
            count++;
        }
        return count;
    }

    /**
     * The section index of a store that a message for the command goes to, rewound for writing.
     * The store (kind 117) keeps its sections in slots[0].
     */
    public static Actor newMessage(int section, Actor store) {
        Actor message = ((Actor[]) store.slots[0])[section];
        seekTo(0, message);
        return message;
    }

    /** The toggle button of the language screen reports -45 for the first mode and -44 for the other. */
    public static boolean resolveByte(byte command) {
        return command == -45;
    }

    /**
     * Base setup of a widget: it starts shown (flagOne) and laid out again on first paint. Tile
     * layers (kind 81) instead take their images from their asset group once it is loaded.
     */
    public static void prepare(Actor actor) {
        if (actor.type == 81) {
            if (CityLogic.isPowered(actor)) {
                readObjectGraph(actor);
            }
            return;
        }
        resetPriority(actor);
    }

    /** The owner works through the widget: a kind-178 widget ticks the actor in its slots[4]. */
    public static void link(Actor owner, Actor widget) {
        widget.slots[4] = owner;
    }

    /** Plays frame sound of a sound bank (world slot 9), looping or once; see setFrame. */
    public static void setMode(int sound, boolean loop, Actor bank) {
        setFrame(sound, loop, bank);
    }

    /** A game screen that goes gives back the sound set it lent to the sound bank (world slot 9). */
    public static void setOwner(Actor music, Actor bank) {
        setChildLink(music, bank);
    }

    /** The channel of a music holder loops again, as it does when the holder is built. */
    public static void resetState(Actor music) {
        ((Actor) music.slots[1]).flagOne = 1;
    }

    /** Stops a timed player (kind 114); when clear is set it also forgets the actor it drove. */
    public static void resetState(boolean clear, Actor player) {
        player.counters[0] = -1;
        if (clear) {
            player.slots[0] = null;
        }
        // A timed player (kind 114) that is let go leaves the updates it joined (bind).
        if (player.type == 114) {
            CityLogic.unregisterUpdate(player);
        }
    }

    /** The selection a dialog keeps (slots[5]); null drops it. */
    public static void setSelection(Actor selection, Actor dialog) {
        dialog.slots[5] = selection;
    }

    /** The share (0..100) of the player's districts (kind 56) that are developed. */
    public static int getSuccessPercent(Actor player) {
        int total = player.counters[0];
        if (total <= 0) {
            return 0;
        }
        boolean[] developed = (boolean[]) CityLogic.getDistricts(player).slots[0];
        int count = 0;
        for (int i = 0; i < developed.length; i++) {
            if (developed[i]) {
                count++;
            }
        }
        return 100 * count / total;
    }

    /** The row a cursor node takes when it lets go of the cell it holds. */
    public static int computeBase(Node node) {
        return node.cell.y;
    }

    /**
     * A building of the district in play of the entry the scenario asks for (value 4 of the
     * current target): the only one its order offers, and one that is not pulled down. An order
     * (a cell of no district) is none yet.
     */
    public static boolean isOwnTargetKind(Cell2 cell) {
        return cell != null && isOwnEntry(cell) && cell.type == CityLogic.getUnitKind(getCurrentTarget());
    }

    /** A screen drops the controller it keeps for a running action and stops it. */
    public static void releaseHandle(Controller controller, Actor screen) {
        removeItem(controller, screen);
        controller.pause();
    }

    /** Value index of a record (kind 73): its data package's first object holds the values. */
    public static int readValue(int index, Actor player) {
        return getStat(index, player);
    }

    /** The area a building of the type covers: its footprint side squared. */
    public static int measureCell(byte type, Actor table) {
        int side = getSize(type, table);
        return side * side;
    }

    /** The player has answered the event on show: the event state goes on to the one that follows. */
    public static void flushItem(Actor player) {
        CityLogic.getSelection(player).processState();
    }

    /**
     * Enables the scroll arrows of a list (slots[5] and slots[6]). A type 128 list enables an
     * arrow while a marked entry (flags[7]) lies beyond the current index on its side, or both
     * arrows when flags[10] is set. Other lists enable slots[6] when the first shown entry starts
     * above the content and slots[5] when the last one ends below it.
     */
    public static void updateBounds(Actor list) {
        if (list.type == 128) {
            if ((Actor) list.slots[5] == null) {
                return;
            }
            if (list.flags[10] != 0) {
                setActive(true, (Actor) list.slots[5]);
                setActive(true, (Actor) list.slots[6]);
                return;
            }
            Actor[] items = (Actor[]) list.slots[4];
            int current = list.counters[2];
            int last = list.counters[1] - 1;
            int lastMarked = -1;
            int firstMarked = -1;
            for (int i = 0; i < list.counters[1]; ++i) {
                if (firstMarked == -1 && items[i].flags[7] != 0) {
                    firstMarked = i;
                }
                if (lastMarked == -1 && items[last - i].flags[7] != 0) {
                    lastMarked = last - i;
                }
                if (firstMarked != -1 && lastMarked != -1) {
                    break;
                }
            }
            setActive(current < lastMarked, (Actor) list.slots[5]);
            setActive(current > firstMarked, (Actor) list.slots[6]);
            return;
        }
        if ((Actor) list.slots[5] != null && list.counters[1] > 0) {
            short[] out = new short[2];
            CityLogic.computeOffset(out, CityLogic.getSourceSlot(list), false, (Actor) list.slots[7]);
            setActive(out[1] < 0, (Actor) list.slots[6]);
            CityLogic.computeOffset(out, CityLogic.findTrack(list), true, (Actor) list.slots[7]);
            setActive(out[1] > 0, (Actor) list.slots[5]);
        }
    }

    /** Makes content the scrolled content area (slots[7]) of a list. */
    public static void removeChild(Actor content, Actor list) {
        list.slots[7] = content;
    }

    /** Size of the checksum header in front of every saved record. */
    public static int getConstantFour() {
        return 4;
    }

    /**
     * Cuts the text of a kind 125 tokenizer into count tokens, starting at its read position
     * (counters[0]), which is left after the last separator read.
     */
    public static Segment[] splitLines(Actor tokens, int count, Actor owner) {
        Segment text = (Segment) tokens.slots[1];
        int sepLength = lengthOfString(((Segment) tokens.slots[0]).shorts);
        Segment[] parts = new Segment[count];
        for (int i = 0; i < count; i++) {
            int start = tokens.counters[0];
            int end = CityLogic.findTokenEnd(start, tokens);
            parts[i] = CityLogic.substringFrom(start, end - start, text);
            tokens.counters[0] = end + sepLength;
        }
        return parts;
    }

    /**
     * A rectangle with a negative width or height is turned into the same area with a positive
     * size: x 10 with width -4 gives x 6 and width 4.
     */
    public static short[] normalizeRect(short x, short y, short w, short h) {
        if (w < 0) {
            x = (short) (x + w);
            w = (short) -w;
        }
        if (h < 0) {
            y = (short) (y + h);
            h = (short) -h;
        }
        short[] rect = new short[4];
        rect[0] = x;
        rect[1] = y;
        rect[2] = w;
        rect[3] = h;
        return rect;
    }

    /**
     * Binds a key code to a soft key button (flags[10]), through the button a soft key (kind 123)
     * holds; code 0 hides the button.
     */
    public static void setOffset(int code, Actor button) {
        if (button.type == 123) {
            setOffset(code, (Actor) button.slots[0]);
            return;
        }
        CityLogic.setFlag10((byte) code, button);
        CityLogic.refreshState(code != 0, button);
    }

    /** The category chosen in a kind 171 record (its state byte), -1 when none. */
    public static byte getCategory(Actor record) {
        return (byte) record.state;
    }

    /**
     * Puts saved data back to its empty state: a kind 117 store resets each of its sections, and
     * a kind 33 section is zeroed, rewound and marked as holding no data.
     */
    public static void refreshChildren(Actor node) {
        if (node.type == 117) {
            for (int i = 0; i < node.counters[0]; i++) {
                refreshChildren(((Actor[]) node.slots[0])[i]);
            }
            return;
        }
        if (node.type == 33) {
            byte[] data = (byte[]) node.slots[0];
            for (int i = 0; i < data.length; i++) {
                data[i] = 0;
            }
            seekTo(0, node);
            setFlag(false, node);
        }
    }

    /** True while the player of the sound in slots[0] of a kind 96 node is started. */
    public static boolean isPlaying(Actor node) {
        Actor sound = (Actor) node.slots[0];
        return sound != null && (Player) sound.slots[2] != null && ((Player) sound.slots[2]).getState() == Player.STARTED;
    }

    /** Takes node out of the child chain of parent (first child slots[3], last slots[2]). */
    public static void unlinkNode(Actor node, Actor parent) {
        Actor prev = findPrevSibling(node, parent);
        if (prev != null) {
            prev.slots[0] = node.slots[0];
        } else {
            parent.slots[3] = node.slots[0];
        }
        if ((Actor) parent.slots[2] == node) {
            parent.slots[2] = prev;
        }
        node.slots[0] = null;
    }

    /**
     * The visible extent of a list along its scroll axis (flags[7] set: vertical), that is the
     * height or width of its content area in slots[7].
     */
    public static short getSpeed(Actor list) {
        Actor view = (Actor) list.slots[7];
        if (list.flags[7] != 0) {
            return CityLogic.getHeight(view);
        }
        return CityLogic.getWidth(view);
    }

    /** A zoned block (kind 1) whose footprint is wider than one tile. */
    public static boolean isMultiTile(Cell2 cell) {
        return cell.kind == 1 && getKindCode(cell) > 1;
    }

    /** Puts member id back at the end of the group and makes the group's unit for it. */
    public static Unit enqueue(int id, Group group) {
        group.members[group.count] = id;
        group.count++;
        return createUnit(id, group);
    }

    /**
     * The column a cursor stands for: its own x, or for the owner's cursor (kind 1) hovering over
     * an entry that entry's column, unless flagged keeps it free. The row is CityLogic.getLength.
     */
    public static int computeWidth(Node node) {
        if (node.kind != 1) {
            return node.x;
        }
        return (1 == node.flagged || !CityLogic.isHovering(node)) ? node.x : node.cell.x;
    }

    /**
     * Line spacing of a label's font: header byte 15 of the kind 164 font reached through the
     * label's path, as getHeaderByte reads byte 16.
     */
    public static byte getLineHeight(Actor actor) {
        if (actor.type != 164) {
            return getLineHeight(((Path) actor.slots[3]).actor);
        }
        return ((byte[]) actor.slots[0])[15];
    }

    /** Puts node at the head of parent's child chain (slots[3]), the first one drawn on top. */
    public static void linkFirst(Actor node, Actor parent) {
        node.slots[0] = (Actor) parent.slots[3];
        parent.slots[3] = node;
    }

    /** The x of the centre of a display node, summed up through its parents and their scroll offsets. */
    public static int getMidX(Actor node) {
        int x = getLeft(node) + CityLogic.getWidth(node) / 2;
        for (Actor parent = node.getParent(); parent != null; parent = parent.getParent()) {
            x += getLeft(parent) - parent.flags[5];
        }
        return x;
    }

    /** The y of the centre of a display node, summed up through its parents and their scroll offsets. */
    public static int getMidY(Actor node) {
        int y = getTop(node) + CityLogic.getHeight(node) / 2;
        for (Actor parent = node.getParent(); parent != null; parent = parent.getParent()) {
            y += getTop(parent) - parent.flags[6];
        }
        return y;
    }

    /** A point summed up to the top of the display tree, taken relative to the root node's origin. */
    public static short[] toScreenPoint(int x, int y) {
        Actor root = getRootNode();
        return makePair((short) (x - getLeft(root)), (short) (y - getTop(root)));
    }

    /** The hero of a game session (kind 149) is kept in its slot 0. */
    public static Actor getHero(Actor game) {
        return (Actor) game.slots[0];
    }

    /** A party (kind 155) takes its rebuilt leader (slots[2]) as the member of the leader's index. */
    public static void rebuildParty(Actor party) {
        Actor leader = (Actor) party.slots[2];
        ((Actor[]) party.slots[3])[CityLogic.getIndex(leader)] = leader;
    }

    /** Once its members are in place, a party asks for the data of its leader. */
    public static void layoutParty(Actor party) {
        party.refresh();
    }

    /** The entry list of the district the current player is in (slots[2] of the district). */
    public static Actor getMap() {
        return (Actor) CityLogic.getRoot(CityLogic.getCurrentPlayer()).slots[2];
    }

    /** An entry list keeps its entries in slots[1] and their number in flagOne. */
    public static int getEntryCount(Actor map) {
        return map.flagOne;
    }

    /** A timeline (kind 52) stands still while its state is set. */
    public static boolean isStopped(Actor timeline) {
        return timeline.state != 0;
    }

    /**
     * Counts down the step timer of a cursor; a cursor in mode 5 is held. Long frames count as
     * 250 ms, so one stall takes at most one step. True when a step was taken.
     */
    public static boolean tickCursor(int elapsed, Node node) {
        if (node.mode == 5) {
            return false;
        }
        if (elapsed > 250) {
            elapsed = 250;
        }
        node.timer -= elapsed;
        if (node.timer <= 0) {
            CityLogic.runAnimation(node.dir, node);
            node.timer = node.delay;
            return true;
        }
        return false;
    }

    /**
     * Moves a camera that focusCamera set going (mode 1) from its position (rank, posY) to its goal
     * (weight, span) within 250 ms. True while the camera moved in this frame.
     */
    public static boolean tickCamera(int elapsed, Cell camera) {
        if (camera.mode != 1) {
            return false;
        }
        camera.elapsed += elapsed;
        if (camera.elapsed >= 250) {
            camera.rank = camera.weight;
            camera.posY = camera.span;
            camera.elapsed = 0;
            camera.mode = 0;
            return true;
        }
        camera.rank += (int) ((long) (camera.weight - camera.rank) * elapsed / (250 - camera.elapsed + elapsed));
        camera.posY += (int) ((long) (camera.span - camera.posY) * elapsed / (250 - camera.elapsed + elapsed));
        return true;
    }

    /** Frames are 8 shorts long in a frame set: x, y, width and height first. */
    public static short getFrameLeft(int frame, Palette sprite) {
        return sprite.frames[frame << 3];
    }

    public static short getFrameTop(int frame, Palette sprite) {
        return sprite.frames[(frame << 3) + 1];
    }

    /**
     * When the music time of a game screen (counters[6]) runs out, the tune of the sound set the
     * screen lent (frame 11) plays again and the time starts over.
     */
    public static void onTimeout(Actor screen) {
        CityLogic.refreshTimer(11, screen);
    }

    /** The busy panel of the world (slot 6) is shown while a controller of a game screen runs. */
    public static void setWaiting(boolean waiting, Actor screen) {
        CityLogic.refreshState(waiting, (Actor) ((Actor) getRootNode().slots[10]).slots[6]);
    }

    /** A unit has a target while the group has one and both its column and row are set. */
    public static boolean hasTarget(Unit unit) {
        return unit != null && unit.column != -1 && unit.row != -1;
    }

    /**
     * A placement result of 3 or 4 ends the play on the game screen; 5 lets it go on, as 0 does.
     */
    public static boolean hasPendingAction(byte result, Actor screen) {
        return result == 3 || result == 4;
    }

    /** Brings the camera of the game screen's map view (as updateCursor reads it) over the cursor. */
    public static void focusCursor(Node cursor, Actor screen) {
        focusCamera(getColumn(cursor), CityLogic.getRow(cursor), computeResult(cursor), false, false, false, (Cell) ((Actor) screen.slots[10]).slots[9]);
    }

    /** 0 for an entry of the current district, 1 for a zone or terrain piece, 2 otherwise. */
    public static byte getSide(Cell2 cell) {
        if (cell == null) {
            return 2;
        }
        if (isOwnEntry(cell)) {
            return 0;
        }
        if (isSharedEntry(cell)) {
            return 1;
        }
        return 2;
    }

    public static boolean isOwnEntry(Cell2 cell) {
        return cell.kind == 0 && cell.owner == CityLogic.getRoot(CityLogic.getCurrentPlayer());
    }

    public static boolean isSharedEntry(Cell2 cell) {
        return cell.kind == 1;
    }

    /** The name of an entry type, from the texts of a screen's name table. */
    public static Segment getEntryName(Actor names, byte type) {
        return getLabel(names, type);
    }

    /** The strength shown for an entry: its level counts double above the base of its type. */
    public static int getStrength(byte type, byte level) {
        return type + 2 * level;
    }

    /** The name and the info line of the pointer panel (slots[4] and slots[5] of it hold the texts). */
    public static void setTexts(Segment name, Segment info, Actor pointer) {
        if (name != null) {
            setData(name, (Actor) pointer.slots[4]);
        }
        if (info != null) {
            setData(info, (Actor) pointer.slots[5]);
        }
        CityLogic.refreshState(name != null, (Actor) pointer.slots[4]);
        CityLogic.refreshState(info != null, (Actor) pointer.slots[5]);
    }

    /**
     * Reads the values of key frame key of a track into out from offset on. The key is wrapped or
     * clamped as wrapIndex does. Values are one or two bytes wide (track[2]), track[1] of them per
     * key, stored after the track[0] key times that start at index 7; one-byte values are packed
     * two to a short, high byte first.
     */
    public static void readKeyframe(int key, int[] out, int offset, short[] track) {
        short keyCount = track[0];
        short valueSize = track[2];
        short channels = track[1];
        int base = 7 + keyCount;
        int pos = wrapIndex(key, track) * valueSize * channels;
        if (valueSize > 1) {
            pos = (pos >> 1) + base;
        }
        for (int c = 0; c < channels; c++) {
            short value;
            if (valueSize == 2) {
                value = track[pos];
            } else {
                value = (byte) (track[base + (pos >> 1)] >> ((~pos & 1) << 3));
            }
            pos++;
            out[c + offset] = value;
        }
    }

    /** The speed of a timeline (kind 52, 16.16 in counters[1]); a negative speed plays it backwards. */
    public static int getPlaySpeed(Actor timeline) {
        return timeline.counters[1];
    }

    /** A binding (kind 114) that reached its end stops watching its timeline. */
    public static void complete(Actor binding) {
        binding.counters[1] = -1;
    }

    /** The season of an event state: its month (counters[2], 0 to 119) in quarters of a year. */
    public static int getSeason(Actor events) {
        return events.counters[2] % 12 / 3;
    }



    /**
     * The opening (0) of a screen is ready once the screen is loaded; the closing (1) once the
     * fader (world slot 6) that the display laid over it covers the display.
     */
    public static boolean isStageDone(int transition, Actor screen) {
        if (transition == 0) {
            return CityLogic.isPowered(screen);
        }
        return CityLogic.isSelected((Actor) ((Actor) getRootNode().slots[10]).slots[6]);
    }

    /** A closing screen is still opened while its view is shown. */
    public static boolean isOpened(Actor screen) {
        Actor view = screen.getSource();
        return view != null && CityLogic.isSelected(view);
    }

    /** The opening of a screen shows its view. */
    public static void playOpen(Actor screen) {
        CityLogic.refreshState(true, screen.getSource());
    }

    public static boolean isOpenDone(Actor screen) {
        return CityLogic.isSelected(screen.getSource());
    }

    /** The screen manager (kind 120) works while a screen waits to come in (slots[1]). */
    public static boolean canAdvance(Actor manager) {
        return (Actor) manager.slots[1] != null;
    }

    /** The manager stays on the update list while a screen comes in (slots[1]) or leaves (slots[3]). */
    public static boolean isClosing(Actor manager) {
        return (Actor) manager.slots[1] != null || (Actor) manager.slots[3] != null;
    }

    /** A screen that waited while another came in replaces it: the new one leaves at once. */
    public static void transfer(Actor waiting, Actor screen, Actor manager) {
        manager.slots[0] = null;
        manager.slots[3] = screen;
        manager.slots[1] = waiting;
    }

    /**
     * A screen that became current is ticked from the next frame on, and the key focus goes to the
     * current entry of its list (slots[8]).
     */
    public static void resume(Actor screen) {
        CityLogic.registerItem(screen);
        CityLogic.refreshView(screen);
    }

    /** A scrolling screen also starts its scroller (slots[9]). */
    public static void resumeScroll(Actor screen) {
        if ((Actor) screen.slots[9] != null) {
            CityLogic.registerItem((Actor) screen.slots[9]);
        }
    }

    /** A menu screen shows its view again before it is ticked; the caller gives its list the focus. */
    public static void resumeMenu(Actor screen) {
        CityLogic.refreshState(true, screen.getSource());
        CityLogic.registerItem(screen);
    }

    /** Puts the key focus of the root node (slots[4]) on a display node. */
    public static void focus(Actor node) {
        if (node != null) {
            CityLogic.refreshLinks(node);
        }
    }

    /** Pops the next step of a sequence (an int stack, kind 69); the new step starts unstarted. */
    public static int nextStep(Actor sequence) {
        sequence.counters[0]--;
        sequence.flagOne = 0;
        return ((int[]) sequence.slots[0])[sequence.counters[0]];
    }

    /** The sound switch of the world (kind 3 keeps it in flagOne). */
    public static void setChecked(boolean checked, Actor box) {
        box.flagOne = (short) (checked ? 1 : 0);
    }

    /** The language the device asks for, as getLocale works it out with nothing chosen yet. */
    public static short getDefaultMode() {
        short chosen = CityLogic.fallbackId;
        CityLogic.fallbackId = 0;
        short detected = getLocale();
        CityLogic.fallbackId = chosen;
        return detected;
    }

    /** The limit below which the 0x79xx tiles of a layout spawn entries: one kind more for each hero. */
    public static int getTypeLimit(int hero) {
        return 3 + hero;
    }

    /** A spawned entry joins the entries of the map its tiles belong to. */
    public static void addTileEntry(Cell2 entry, Actor tiles) {
        entry.owner = tiles;
    }

    /** The tile value an entry leaves on the map: the plain ground of its type. */
    public static short getTileValue(Cell2 entry) {
        return (short) (0x7500 | (entry.type & 0xff));
    }

    /** Writes a tile value into the tile array (slots[4]) of the owner (slots[4]) of a district. */
    public static void putTile(int x, int y, short value, Actor district) {
        ((short[]) ((Actor) district.slots[4]).slots[4])[x + y * 141] = value;
    }
    /**
     * An entry of a game (kind 155) goes on the map of its leader's district (slots[2]) as placeCell
     * puts a new entry there; the entry is in that district's list already.
     */
    public static void addEntry(Cell2 cell, Actor game) {
        CityLogic.processCell(cell, CityLogic.getRoot(game));
    }

    /**
     * Whether what the cursor places, of the side computeResult gives, fits with its bottom-right
     * tile at the cursor on the current player's map.
     */
    public static boolean canBuild(Node cursor) {
        return CityLogic.tryHit(getColumn(cursor), CityLogic.getRow(cursor), computeResult(cursor), CityLogic.getCurrentPlayer());
    }

    /**
     * The month by which the player's current goal (slots[2] of its kind-56 progress) is due, as
     * the goal's stats give it. Without a goal the months run to the end of the 120-month span.
     */
    public static int getElapsed(Actor player) {
        Actor goal = (Actor) CityLogic.getLinkedC5(player).slots[2];
        if (goal == null) {
            return 120;
        }
        return CityLogic.getUnitCount(goal);
    }

    /**
     * How far the city is towards its current goal, in percent. The city info (kind 181) is that
     * of the current player, whose goal is the current target.
     */
    public static int summaryOf(Actor info) {
        return CityLogic.getPercent(getCurrentTarget());
    }

    /**
     * Moves the district's level (counters[0] of its kind-72 node in slots[6], 0..8 in three tiers
     * of three) within its tier: the middle step, the top one while the goal is being played (or in
     * state 6) and the percent is 50 or more, the bottom one while it is not and the percent is
     * under 50. Levels outside 0..8 stay.
     */
    public static void showStatus(int percent, Actor state) {
        Actor district = CityLogic.getRoot(state);
        Actor goal = getCurrentTarget();
        Actor level = (Actor) district.slots[6];
        boolean active = isPlayingState(goal) || (byte) goal.flagOne == 6;
        int tier;
        switch (level.counters[0]) {
            case 0:
            case 1:
            case 2:
                tier = 0;
                break;
            case 3:
            case 4:
            case 5:
                tier = 3;
                break;
            case 6:
            case 7:
            case 8:
                tier = 6;
                break;
            default:
                return;
        }
        level.counters[0] = tier + 1;
        if (active && percent >= 50) {
            level.counters[0] = tier + 2;
        } else if (!active && percent < 50) {
            level.counters[0] = tier;
        }
    }

    /** The mode of a session (kind 149): its flagOne, 6 while it is held. */
    public static byte getMode(Actor session) {
        return (byte) session.flagOne;
    }

    /** The node takes the session mode as its state (isActiveState reads it). */
    public static void applyState(int mode, Actor node) {
        node.state = (short) mode;
    }

   // Returns the character class flags for a UTF-16 code unit.
   private static int charClass(short ch) {
      // The mask reads the short as unsigned, so (short)-1 becomes 65535 and lands in the final
      // else with 2180.
      int code = ch & '\uffff';
      int flags;
      // NUL, the blank-like units below and CR/LF are matched on exact values before any range is
      // checked.
      if(ch == 0) {
         flags = 14;
      } else if(ch != 32 && ch != 29 && ch != 173 && ch != 9) {
         if(ch != 13 && ch != 10 && ch != 13) {
            if(ch == 31) {
               flags = 32;
            } else if(ch == 13) {
               flags = 30;
            } else if(code <= 47) {
               flags = 2180;
            } else if(code <= 57) {
               flags = 1156;
            } else if(code <= 64) {
               flags = 2180;
            } else if(code <= 90) {
               flags = 644;
            } else if(code <= 96) {
               flags = 2180;
            } else if(code <= 122) {
               flags = 644;
            } else if(code <= 191) {
               flags = 2180;
            } else if(code <= 255) {
               flags = 644;
            } else if(code <= 974) {
               flags = 644;
            } else if(code <= 1273) {
               flags = 644;
            } else if(code <= 3630) {
               flags = 6;
            } else if(code <= 3652) {
               flags = 6;
            } else if(code <= 3632) {
               flags = 6;
            } else if(code <= 3635) {
               flags = 6;
            } else if(code <= 3653) {
               flags = 6;
            } else if(code <= 3641) {
               flags = 4;
            } else if(code <= 3633) {
               flags = 4;
            } else if(code <= 3639) {
               flags = 4;
            } else if(code <= 3659) {
               flags = 4;
            } else if(code <= 3655) {
               flags = 4;
            } else if(code <= 3662) {
               flags = 4;
            } else if(code <= 3642) {
               flags = 4;
            } else if(code <= 3673) {
               flags = 1030;
            } else if(code <= 3631) {
               flags = 6;
            } else if(code <= 3647) {
               flags = 6;
            } else if(code <= 3654) {
               flags = 6;
            } else if(code <= 3663) {
               flags = 6;
            } else if(code <= 3675) {
               flags = 6;
            } else if(code <= 3644) {
               flags = 14;
            } else if(code <= 7923) {
               flags = 644;
            } else if(code <= 8191) {
               flags = 644;
            } else if(code <= 8213) {
               flags = 2180;
            } else if(code <= 10174) {
               flags = 2180;
            } else if(code <= 12288) {
               flags = 260;
            } else if(code <= 12290) {
               flags = 324;
            } else if(code <= 12352) {
               flags = 260;
            } else if(code <= 12436) {
               flags = 326;
            } else if(code <= 12444) {
               flags = 324;
            } else if(code <= 12540) {
               flags = 326;
            } else if(code <= 64045) {
               flags = 326;
            } else if(code <= 65281) {
               flags = 2182;
            } else if(code <= 65282) {
               flags = 2180;
            } else if(code <= 65286) {
               flags = 2182;
            } else if(code <= 65287) {
               flags = 2180;
            } else if(code <= 65288) {
               flags = 2182;
            } else if(code <= 65289) {
               flags = 2180;
            } else if(code <= 65291) {
               flags = 2182;
            } else if(code <= 65292) {
               flags = 2180;
            } else if(code <= 65293) {
               flags = 2182;
            } else if(code <= 65294) {
               flags = 2180;
            } else if(code <= 65295) {
               flags = 2182;
            } else if(code <= 65305) {
               flags = 1158;
            } else if(code <= 65312) {
               flags = 2180;
            } else if(code <= 65338) {
               flags = 646;
            } else if(code <= 65340) {
               flags = 2182;
            } else if(code <= 65341) {
               flags = 2180;
            } else if(code <= 65344) {
               flags = 2182;
            } else if(code <= 65370) {
               flags = 646;
            } else if(code <= 65374) {
               flags = 2182;
            } else if(code <= 65386) {
               flags = 324;
            } else if(code <= 65437) {
               flags = 260;
            } else if(code <= 65439) {
               flags = 324;
            } else if(code <= 65509) {
               flags = 2182;
            } else if(code <= 65518) {
               flags = 2180;
            } else {
               flags = 2180;
            }
         } else {
            flags = 30;
         }
      } else {
         flags = 14;
      }

      return flags;
   }

   public static void execute(int command, Actor[] args) {
      // args[0] is read for every command, so args must be non-empty even when the command is
      // ignored.
      Actor source = args[0];
      Actor root = getRootNode();
      switch(command) {
      case 3: {
         Actor target = (Actor)((Actor)root.slots[10]).slots[2];
         Actor message = newMessage(3, source);
         Actor status = (Actor)((Actor)getRootNode().slots[10]).slots[9];
         short active = status.flagOne;
         short id = CityLogic.idOf((Path)status.slots[0]);
         short locale = getLocale();
         short value = ((Actor)((Actor)getRootNode().slots[10]).slots[8]).flagOne;
         // The write order fixes the message layout. Reordering, adding or removing a write
         // changes what the target receives.
         CityLogic.setMode(active != 0, message);
         writeShort(id, message);
         appendByte((byte)0, message);
         CityLogic.setMode(false, message);
         writeShort((short)0, message);
         writeShort((short)0, message);
         CityLogic.setMode(false, message);
         // locale and value are shorts widened to int here.
         writeInt(locale, message);
         writeInt(value, message);
         writeNode(message, target);
         setFlag(true, message);
         return;
      }
      case 4: {
         Actor target = (Actor)((Actor)root.slots[10]).slots[16];
         writeNode(newMessage(4, source), target);
         return;
      }
      case 5: {
         Actor target = (Actor)((Actor)root.slots[10]).slots[5];
         writeNode(newMessage(5, source), target);
         break;
      }
      // Commands other than 3, 4 and 5 do nothing after reading args[0].
      default:
         break;
      }

   }

   /**
    * Walks up from node until it reaches a type other than 4 or 155. Type 4 follows slots[2] and
    * type 155 follows the parent, so the recursion ends only at such a node.
    */
   private static void resolve(Cell2 item, Actor node) {
      short type = node.type;
      if(type != 4) {
         if(type != 155) {
            // The tile is redrawn in the layer and in the parent with the reset state.
            item.state = 0;
            item.ticks = 1;
            Actor stateRoot = getCurrentState();
            Actor layer = (Actor)stateRoot.slots[1];
            CityLogic.fillRegion(item.x, item.y, getKindCode(item), true, layer);
            Actor parent = CityLogic.getRoot(stateRoot);
            refreshArea((int)item.x, (int)item.y, getKindCode(item), parent);
            Actor panel = (Actor)lookupActor(CityLogic.getCurrent()).slots[3];
            // The panel is refreshed only when its kind is 24 and the cursor sits on this item's
            // cell.
            if(CityLogic.getKind(panel) != 24) {
               return;
            }

            Node cursor = CityLogic.getSelectedNode();
            if(item.x == cursor.x && item.y == cursor.y) {
               CityLogic.refresh(panel);
            }
            return;
         }

         // A 155 node releases its owner's cursor hold only when this exact item is the held
         // cell. Other items pass through unchanged.
         Node group = CityLogic.getOwnerLink((Actor)node.slots[1]);
         if(group.cell != null && item == group.cell) {
            // y and x are recomputed while cell is still set. computeLimit runs after y has been
            // updated.
            group.y = computeBase(group);
            group.x = CityLogic.computeLimit(group);
            group.cell = null;
            group.offset = 0;
         }

         resolve(item, CityLogic.getRoot(node));
         return;
      }

      resolve(item, (Actor)node.slots[2]);
   }

   /**
    * Does nothing when node is inactive.
    */
   public static void setFrame(int frame, boolean visible, Actor node) {
      if(node.flagOne != 0) {
         Path ref = (Path)node.slots[0];
         Actor frames = (Actor)node.slots[1];
         Actor group = null;
         int slot;
         // Map the frame index to the slot index.
         switch(frame) {
         // Frames 0, 1 and 11 all use slot 0. Frame n from 2 to 10 uses slot n-1, so frame 5 uses
         // slot 4.
         case 0:
            slot = 0;
            break;
         case 1:
            slot = 0;
            break;
         case 2:
            slot = 1;
            break;
         case 3:
            slot = 2;
            break;
         case 4:
            slot = 3;
            break;
         case 5:
            slot = 4;
            break;
         case 6:
            slot = 5;
            break;
         case 7:
            slot = 6;
            break;
         case 8:
            slot = 7;
            break;
         case 9:
            slot = 8;
            break;
         case 10:
            slot = 9;
            break;
         case 11:
            slot = 0;
            break;
         default:
            slot = -1;
            break;
         }

         // Frame 1 takes its group from frames.slots[2], frame 0 from frames.slots[1], and frames
         // 2–11 from frames.slots[0]. For other frames group stays null and slot is -1.
         if(frame >= 1 && frame < 2) {
            group = (Actor)((Actor)frames.slots[2]).slots[0];
         } else if(frame >= 0 && frame < 1) {
            group = (Actor)((Actor)frames.slots[1]).slots[0];
         } else if(frame >= 2 && frame < 12) {
            group = (Actor)((Actor)frames.slots[0]).slots[0];
         }

         attachPlayer((Path)getObject(slot, group), ref.actor);
         setLooping(visible, ((Path)node.slots[0]).actor);
         startSound(((Path)node.slots[0]).actor);
      }

   }
}
