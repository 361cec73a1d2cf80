public final class Controller {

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
         short active = status.state;
         short id = CityLogic.idOf((Path)status.slots[0]);
         short time = CityLogic.timestamp();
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
         // time and value are shorts widened to int here.
         writeInt(time, message);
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
            Actor parent = stateRoot.getParent();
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

         resolve(item, node.getParent());
         return;
      }

      resolve(item, (Actor)node.slots[2]);
   }

   /**
    * Does nothing when node is inactive.
    */
   public static void setFrame(int frame, boolean visible, Actor node) {
      if(node.state != 0) {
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
         CityLogic.refreshState(visible, ((Path)node.slots[0]).actor);
         CityLogic.markDirty(((Path)node.slots[0]).actor);
      }

   }
}
