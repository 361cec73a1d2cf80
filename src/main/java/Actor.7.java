import javax.microedition.media.PlayerListener;

public class Actor implements PlayerListener
{
  public short type;
  public short state;
  public short[] flags;
  public short flagOne;
  public int[] counters;
  public Object[] slots;

  public Actor(Segment segment, Actor[] actors, int first, int second)
  {
    // Every constructor calls allocateEntity before it touches flags, counters or slots, so this
    // call must stay first.
    CityLogic.allocateEntity((short)117, 2, 0, 2, this);
    slots[0] = null;
    Segment segCopy = new Segment(segment, 3);
    slots[1] = segCopy;
    counters[0] = first;
    slots[0] = actors;
  }

  public Actor getParent()
  {
    return (Actor)slots[1];
  }

  public Actor(Actor target, Palette palette, int kind)
  {
    // Kinds 8, 30, 122 and 183 allocate under their own type. Kind 17 breaks out and is built
    // after the switch. Any other kind builds type 76.
    switch (kind)
    {
      default:
        CityLogic.allocateEntity((short)76, 4, 9, 0, this);
        GameLogic.attachPalette(target, palette, this);
        return;
      case 8:
        CityLogic.allocateEntity((short)8, 4, 5, 0, this);
        GameLogic.attachPalette(target, palette, this);
        return;
      case 183:
        CityLogic.allocateEntity((short)183, 4, 14, 0, this);
        GameLogic.attachPalette(target, palette, this);
        return;
      case 122:
        CityLogic.allocateEntity((short)122, 4, 14, 0, this);
        GameLogic.attachPalette(target, palette, this);
        return;
      case 30:
        CityLogic.allocateEntity((short)30, 7, 7, 0, this);
        GameLogic.attachPalette(target, palette, this);
        return;
      case 17:
        break;
    }
    CityLogic.allocateEntity((short)17, 4, 7, 0, this);
    GameLogic.attachPalette(target, palette, this);
  }

  // Routes an event to the handler that belongs to this actor's type.
  public boolean dispatchEvent(Actor actor, int code, int detail)
  {
    // Types not listed here fall through and return false.
    switch (type)
    {
      case 107:
        boolean result = GameLogic.tryHandle(actor, code, detail, this);

        // Only a -127 event with detail 1 applies the choice. An index of -1 means the child list
        // in slots[12] has no current entry, so nothing is applied.
        if ((code == -127) && (detail == 1))
        {
          int idx = ((Actor)slots[12]).counters[2];

          if ((
            (idx != -1) && 
            (actor == CityLogic.getChildAt(idx, 
            (Actor)slots[12])) && 
            (flags[0] != 0)))
          {
            GameLogic.setWith(idx, flags[0] != 0, this);
          }
        }

        return result;
      case 100:
        boolean flag = false;

        if (code == -109)
        {
          CityLogic.collectValues(this);
          flag = true;
        }

        return flag;
      case 28:
      case 184:
        // The object from slots[4] gets the event first. This actor's own handler runs only if
        // that object declines it.
        boolean handled = GameLogic.dispatchEvent2(actor, code, detail, 
          (Actor)GameLogic.getObject(4, (Actor)slots[4]));

        if (!handled)
        {
          handled = GameLogic.tryHandle(actor, code, detail, this);
        }

        return handled;
      case 13:
        result = GameLogic.tryHandle(actor, code, detail, this);

        // The nested Actor enables slots[6] for detail 1 and disables it for any other detail.
        // Only the low byte of flags[4] is compared. The default branch of the (Actor, int)
        // constructor sets it to -1.
        if ((code == -127) && ((actor instanceof Actor)))
        {
          if ((GameLogic.isInChain(((Actor)actor).type, (short)167)) && (
            (byte)actor.flags[4] == -1))
          {
            ((Actor)slots[6]).setEnabled(detail == 1);
          }
        }
        else if (code == -111)
        {
          if (detail == 1)
          {
            // The result of tryHandle is replaced by handleKey only when the child's flags[4] low
            // byte is not -1.
            Actor child = 
              CityLogic.getChildAt(actor.counters[2], actor);

            if ((byte)child.flags[4] != -1)
            {
              result = handleKey((byte)child.flags[10]);
            }
          }
        }
        return result;
      case 178:
      case 141:
      case 126:
      case 104:
      case 88:
      case 67:
      case 51:
      case 50:
      case 46:
      case 34:
      case 18:
        // These types delegate fully to slots[4], which must be non-null for them.
        return 
          ((Actor)slots[4]).dispatchEvent(actor, code, detail);
      case 179:
        return GameLogic.dispatchInput(actor, code, detail, this);
      case 145:
        result = GameLogic.tryHandle(actor, code, detail, this);

        if (!result)
        {
          if ((code == -128) && ((actor instanceof Actor)))
          {
            if ((GameLogic.isInChain(((Actor)actor).type, (short)167)) && (detail == 1))
            {
              GameLogic.setFlag(GameLogic.resolveByte((byte)actor.flags[10]), this);
              result = true;
            }
          }

        }

        return result;
      case 161:
      case 166:
      case 159:
      case 150:
      case 132:
      case 119:
      case 89:
      case 44:
      case 20:
        return GameLogic.tryHandle(actor, code, detail, this);
      case 103:
      case 108:
      case 137:
      case 27:
      case 6:
        return 
          CityLogic.handleKey(actor, code, detail, this);
      case 75:
      case 133:
      case 143:
        return 
          CityLogic.handleKey(actor, code, detail, this);
      case 134:
      case 101:
      case 97:
      case 95:
      case 90:
      case 23:
      case 15:
      case 74:
      case 10:
      case 0:
        return GameLogic.dispatchInput(actor, code, detail, this);
      case 121:
        // The child in slots[9] is tried first when present. This actor's hit test runs only if
        // the child is absent or declines.
        if ((
          ((Actor)slots[9] != null) && 
          (GameLogic.dispatchEvent2(actor, code, detail, (Actor)slots[9]))) || 
          (GameLogic.dispatchInput(actor, code, detail, this))) {
          return true;
        }
        return false;
      case 169:
        if ((
          ((Actor)slots[14] != null) && 
          (((Actor)slots[14]).dispatchEvent(actor, code, detail))) || 
          (GameLogic.dispatchInput(actor, code, detail, this))) {
          return true;
        }
        return false;
      case 77:
        if ((
          ((Actor)slots[14] != null) && 
          (GameLogic.dispatchEvent2(actor, code, detail, (Actor)slots[14]))) || 
          (GameLogic.tryHandle(actor, code, detail, this))) {
          return true;
        }
        return false;
      case 63:
        if ((
          ((Actor)slots[9] != null) && 
          (((Actor)slots[9]).dispatchEvent(actor, code, detail))) || 
          (GameLogic.tryHandle(actor, code, detail, this))) {
          return true;
        }
        return false;
      case 162:
        boolean accepted;

        // Without slots[1] the event is refused and the dialog in slots[0] is left untouched.
        if ((Actor)slots[1] == null)
        {
          accepted = false;
        }
        else
        {
          Actor dialog = (Actor)slots[0];

          if (((Actor)dialog.slots[5] != null) && ((code == -119) || (code == -125)))
          {
            // Detail 2 hides the dialog and detail 1 shows it. Both also drop its link (slots[5])
            // and slots[6]. The event is still forwarded to slots[1] afterwards.
            if (detail == 2)
            {
              CityLogic.refreshState(false, dialog);
              GameLogic.setSelection(null, dialog);
              dialog.slots[6] = null;
            }
            else if (detail == 1)
            {
              CityLogic.refreshState(true, dialog);
              GameLogic.setSelection(null, dialog);
              dialog.slots[6] = null;
            }
          }

          accepted = GameLogic.dispatchEvent2(actor, code, detail, (Actor)slots[1]);
        }

        return accepted;
      case 11:
        if (code == -128)
        {
          CityLogic.resetNode((Actor)slots[18]);
        }

        if (code == 1)
        {
          // flags[0] and flags[3] mark pending work. Each branch checks the other flag before
          // clearing its own. refreshLinks therefore runs only when this event ends the last
          // pending one.
          switch (detail)
          {
            case 0:
              if (flags[0] == 0) {
                CityLogic.refreshLinks((Actor)slots[8]);
              }

              flags[3] = 0;
              break;
            case 2:
              if (flags[3] == 0) {
                CityLogic.refreshLinks((Actor)slots[8]);
              }

              flags[0] = 0;
              break;
            case 1:
              CityLogic.applyCounter(counters[7], this);
          }

        }

        // A new transition starts only when nothing is pending and the list selection differs from
        // counters[7].
        if ((code == -125) && 
          (flags[0] == 0) && (flags[3] == 0))
        {
          int newIdx = ((Actor)slots[8]).counters[2];

          if (newIdx != counters[7])
          {
            CityLogic.refreshState(false, (Actor)slots[11]);
            int curIdx = counters[7];
            int[] pair = new int[2];
            // slots[28] and slots[29] are parallel int arrays. Both the old index and the new
            // index must be in range for them.
            pair[0] = ((int[])slots[28])[curIdx];
            pair[1] = ((int[])slots[29])[curIdx];
            int[] pair2 = new int[2];
            pair2[0] = ((int[])slots[28])[newIdx];
            pair2[1] = ((int[])slots[29])[newIdx];
            // The first sample holds the old pair at 0 and the second holds the new pair at 500.
            // An old index of 2 and a new index of 5 give samples (x[2], y[2]) at 0 and (x[5],
            // y[5]) at 500.
            CityLogic.packSamples(0, (short)0, pair, (short[])slots[30]);
            CityLogic.packSamples(1, (short)500, pair2, (short[])slots[30]);
            CityLogic.handleState(GameLogic.getRootNode());
            // This flag blocks further transitions until a code 1 event with detail 2 clears it.
            flags[0] = 1;
            ((Actor)slots[23]).counters[1] = 500;
            ((Actor)slots[23]).slots[0] = ((Actor)slots[1]);
            ((Actor)slots[23]).counters[0] = 1;
            // The 500 written above matches the time of the second sample.
            CityLogic.resetRequest((Actor)slots[23]);
            CityLogic.setCurrentIndex(newIdx, this);
            CityLogic.processTurn(this);
          }
        }

        if ((
          ((Actor)slots[10] != null) && 
          (((Actor)slots[10]).dispatchEvent(actor, code, detail))) || 
          (GameLogic.tryHandle(actor, code, detail, this))) {
          return true;
        }
        return false;
    }

    return false;
  }

  public Actor(Actor parent, Path layout, Segment segment, short x, short y, short width, short height, byte mode)
  {
    CityLogic.allocateEntity((short)61, 6, 9, 1, this);
    GameLogic.prepare(this);
    flags[7] = 1;
    CityLogic.setParent(parent, this);
    GameLogic.setRect(x, y, width, height, this);
    CityLogic.applyLayout(layout, this);
    GameLogic.setData(segment, this);

    // The low byte of flags[5] is compared, and refresh runs only when the mode actually changes.
    // It comes after the layout and segment are applied.
    if ((byte)flags[5] != mode)
    {
      flags[5] = mode;
      CityLogic.refresh(this);
    }
  }

  public Actor(int index, Actor source, Actor owner, boolean withList)
  {
    CityLogic.allocateEntity((short)4, 10, 0, 1, this);
    slots[9] = null;
    slots[0] = null;
    counters[0] = index;
    Actor list;

    if (withList)
    {
      list = new Actor(168);
    }
    else
    {
      list = null;
    }

    slots[2] = list;
    slots[4] = owner;
    slots[1] = source;
    slots[8] = new Actor(98);
    slots[7] = new Actor(98);
    slots[6] = new Actor(72);
    // slots[9] holds four ints and slots[0] holds 45 flags. Both start as zeros or false.
    slots[9] = new int[4];
    slots[3] = new Actor(152);
    slots[0] = new boolean[45];

    for (int i = 0; i < ((boolean[])slots[0]).length; i++)
    {
      ((boolean[])slots[0])[i] = false;
    }

    if (withList)
    {
      Actor player = GameLogic.getPlayer();
      Actor child = (Actor)slots[6];
      int value;

      // A player in state 6 always gets 8. Any other state reads value 2 from the player. This is
      // set only when a list was created.
      if ((byte)player.state == 6)
      {
        value = 8;
      }
      else
      {
        value = GameLogic.readValue(2, player);
      }

      child.counters[0] = value;
    }

    for (int i = 0; i < 4; i++)
    {
      ((int[])slots[9])[i] = 0;
    }
  }

  public Actor getSource()
  {
    return (Actor)slots[1];
  }

  public Actor(Actor other, int kind)
  {
    switch (kind)
    {
      case 4:
      {
        CityLogic.allocateEntity((short)4, 10, 0, 1, this);
        slots[9] = null;
        slots[0] = null;
        counters[0] = other.counters[0];
        slots[2] = new Actor((Actor)other.slots[2], 168);
        slots[4] = (Actor)other.slots[4];
        // The source is the current actor, not the source of the copied object. The counters in
        // slots[9] are reset and slots[6] to slots[8] are fresh, while the 45 flags and the list
        // are copied.
        slots[1] = GameLogic.lookupActor(CityLogic.getCurrent());
        slots[8] = new Actor(98);
        slots[7] = new Actor(98);
        slots[6] = new Actor(72);
        slots[9] = new int[4];
        slots[3] = new Actor((Actor)other.slots[3], 152);
        slots[0] = new boolean[45];

        // other.slots[0] must hold at least 45 flags.
        for (int i = 0; i < 45; i++)
        {
          ((boolean[])slots[0])[i] = ((boolean[])other.slots[0])[i];
        }

        Actor player = GameLogic.getPlayer();
        Actor child = (Actor)slots[6];
        int value;

        if ((byte)player.state == 6)
        {
          value = 8;
        }
        else
        {
          value = GameLogic.readValue(2, player);
        }

        child.counters[0] = value;

        for (int i = 0; i < 4; i++)
        {
          ((int[])slots[9])[i] = 0;
        }
        return;
      }
      case 18:
        CityLogic.allocateEntity((short)18, 13, 11, 0, this);
        GameLogic.prepare(this);
        slots[9] = new Cell(other, 1);
        slots[6] = new Actor(111);
        slots[8] = new Actor(124);
        flags[10] = 1;
        flags[9] = 1;
        return;
      case 57:
        CityLogic.allocateEntity((short)57, 1, 0, 3, this);
        counters[2] = -1;
        counters[1] = -1;
        counters[0] = -1;
        slots[0] = other;
        GameLogic.link(this, other);
        return;
      case 87:
        CityLogic.allocateEntity((short)87, 3, 0, 2, this);
        slots[2] = null;
        slots[1] = other;
        slots[0] = new Actor(67);
        slots[2] = new int[10];
        GameLogic.link(this, (Actor)slots[0]);
        CityLogic.initCounters(this);
        return;
      case 114:
        CityLogic.allocateEntity((short)114, 3, 0, 2, this);
        CityLogic.bind(other, -1, this);
        return;
      case 139:
        CityLogic.allocateEntity((short)139, 0, 0, 0, this);
        return;
      case 149:
        CityLogic.allocateEntity((short)149, 7, 0, 1, this);
        flagOne = 3;
        slots[6] = other;
        slots[5] = new Actor(56);
        counters[0] = 9;
        slots[3] = new Actor(181);
        slots[2] = new Actor(178);
        GameLogic.link(this, (Actor)slots[2]);
        return;
      case 152:
        CityLogic.allocateEntity((short)152, 4, 0, 0, this);
        slots[3] = null;
        slots[1] = null;
        slots[2] = null;
        slots[3] = new int[12][];
        slots[1] = new Segment[5];
        slots[2] = new Segment[4];

        // other.slots[3] must have 12 rows. Only the first value of each row is passed on. Each
        // row is allocated before setEntry writes to this actor.
        for (int i = 0; i < 12; i++)
        {
          ((int[][])slots[3])[i] = new int[2];
          GameLogic.setLevel((byte)i, ((int[][])other.slots[3])[(byte)i][0], this);
        }
        return;
      case 155:
        CityLogic.allocateEntity((short)155, 4, 0, 0, this);
        slots[3] = null;
        slots[0] = GameLogic.lookupActor(CityLogic.getCurrent());
        slots[1] = other;
        slots[3] = new Actor[3];
        // slots[2] is built for the player's own index. slots[3] holds three built for indices 0,
        // 1 and 2, all with lists.
        slots[2] = new Actor(CityLogic.getIndex(GameLogic.getPlayer()), (Actor)slots[0], (Actor)slots[1], true);

        for (int i = 0; i < 3; i++)
        {
          ((Actor[])slots[3])[i] = new Actor(i, (Actor)slots[0], (Actor)slots[1], true);
        }
        return;
      case 168:
        CityLogic.allocateEntity((short)168, 8, 0, 0, this);
        slots[1] = null;
        slots[1] = new Cell2[300];
        // state holds the entry count. It must not exceed the 300 slots allocated above.
        state = (short)GameLogic.countEntries(other);
        slots[2] = new Condition(1);
        slots[3] = new Condition(7);
        slots[4] = new Condition(6);
        slots[5] = new Condition(2);
        slots[6] = new Condition(4);
        slots[7] = new Condition(5);
        new Condition(0);
        slots[0] = new Actor(131);

        for (int i = 0; i < state; i++)
        {
          ((Cell2[])slots[1])[i] = new Cell2(((Cell2[])other.slots[1])[i]);
        }
        return;
      case 170:
        CityLogic.allocateEntity((short)170, 3, 0, 0, this);
        return;
      default:
        CityLogic.allocateEntity((short)37, 4, 7, 0, this);
        GameLogic.prepare(this);
        // This -1 is the marker that type 13 checks in dispatchEvent.
        flags[4] = -1;
        CityLogic.setParent(other, this);
        return;
    }
  }

  public Actor(Actor other, int index, int unused)
  {
    // Same as kind 114, except that the caller picks the index. Kind 114 always binds with -1.
    CityLogic.allocateEntity((short)114, 3, 0, 2, this);
    CityLogic.bind(other, index, this);
  }

  public Actor(Actor other, boolean first, boolean second)
  {
    CityLogic.allocateEntity((short)21, 3, 0, 0, this);
    slots[2] = null;
    slots[0] = null;
    slots[1] = other;
    // The booleans are stored as 1 or 0 in flagOne and state.
    flagOne = (short)(first ? 1 : 0);
    state = (short)(second ? 1 : 0);
    slots[2] = new Actor[3];
    slots[0] = new Actor[3];
  }
}
