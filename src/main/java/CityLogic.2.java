import javax.microedition.lcdui.Image;

public final class CityLogic {
   public static boolean enabled = true;
   public static Actor currentCity;
   public static simcitymetropolis game;
   public static Object lock;
   public static int[] tileIds;
   public static short[] shortBuffer;
   public static MainCanvas renderer;
   public static byte[] byteBuffer;
   public static simcitymetropolis mainGame;
   public static Sprite config;
   public static Image backImage;
   public static Actor cursor;
   public static int counter;

   private static void loadList(Actor var0, Actor var1) {
      GameLogic.copyState(var0, var1);
      // Fields are read in stream order; reordering any of these reads shifts every later value.
      var1.slots[5] = (Actor)GameLogic.readValue((byte)13, true, false, var0);
      var1.slots[6] = (Actor)GameLogic.readValue((byte)13, true, false, var0);
      var1.slots[7] = (Actor)GameLogic.readValue((byte)11, true, false, var0);
      var1.flags[7] = (short)(readBoolean(var0)?1:0);
      var1.flags[8] = (short)(readBoolean(var0)?1:0);
      var1.counters[1] = GameLogic.readInt(var0);
      var1.counters[0] = GameLogic.readInt(var0);
      var1.flags[9] = GameLogic.getYValue(var0);
      // Sized by the capacity read just before, but filled with the count read before that, so a
      // stored count above the capacity overflows the array.
      var1.slots[4] = new Actor[var1.counters[0]];

      for(int var3 = 0; var3 < var1.counters[1]; ++var3) {
         Actor var2 = (Actor)GameLogic.readValue((byte)-58, true, false, var0);
         ((Actor[])var1.slots[4])[var3] = var2;
      }

      arrangeChildren(var1);
   }

   public static void arrangeChildren(Actor var0) {
      if(var0.counters[1] > 0) {
         Actor var3 = getSourceSlot(var0);
         Actor var4 = findTrack(var0);
         Actor var2 = (Actor)var0.slots[7];
         boolean var5;
         // A nonzero flags[7] makes the list vertical, so only the y offset is changed; otherwise
         // only x is.
         if(var0.flags[7] != 0) {
            if(getEndY(var4) - GameLogic.getTop(var3) > getHeight(var2)) {
               var5 = true;
            } else {
               var5 = false;
            }
         } else if(GameLogic.getEndPos(var4) - GameLogic.getLeft(var3) > getWidth(var2)) {
            var5 = true;
         } else {
            var5 = false;
         }

         short var1 = var2.flags[5];
         short var6 = var2.flags[6];
         // With flags[8] set and the content fitting, the content is centred. Example: height 100,
         // first child at 0, track ending at 60 gives -(100 + 0 - 60) / 2 = -20.
         if(var0.flags[8] != 0 && !var5) {
            if(var0.flags[7] != 0) {
               var6 = (short)(-(getHeight(var2) + GameLogic.getTop(var3) - getEndY(var4)) / 2);
            } else {
               var1 = (short)(-(getWidth(var2) + GameLogic.getLeft(var3) - GameLogic.getEndPos(var4)) / 2);
            }
         } else if(var0.flags[7] != 0) {
            // Otherwise the content is aligned to the first child's start, and the other axis
            // keeps its previous offset.
            var6 = GameLogic.getTop(var3);
         } else {
            var1 = GameLogic.getLeft(var3);
         }

         var2.flags[5] = var1;
         var2.flags[6] = var6;
         updateBounds(var2);
      }

      // Bounds are refreshed even when the list has no children.
      GameLogic.updateBounds2(var0);
      GameLogic.updateBounds(var0);
   }

   public static void layoutRow(Actor var0, int var1, int var2) {
      Actor var8 = getAncestor(0, var0);
      Actor var6 = getAncestor(1, var0);
      Actor var7 = getAncestor(0, var6);
      Actor var3 = getAncestor(1, var6);
      short var9 = getWidth(var0);
      short var10 = getHeight(var0);
      // Row area height is the actor's height less 20.
      int var4 = var10 - 20;
      short var11 = getHeight(var6);
      var0.slots[5] = var3;
      var0.slots[6] = var7;
      // Children are detached here and relinked to the same parent, one per row, in the loop
      // below.
      GameLogic.removeChild(var8, var0);
      int var5 = var0.counters[1];
      short var12 = getHeight(getChildAt(0, var0));
      // Overflow when rows and gaps exceed the area. Example: 5 rows of 20 with gap 4 need 5*20 +
      // 4*4 = 116, over an area of 100.
      if(var5 * var12 + (var5 - 1) * var1 > var4) {
         int var15 = var1 + var12;
         // Shrinks to whole rows of pitch (gap + row). Example: (100 - 14) / 24 = 3, so 72.
         var4 = (var4 - 14) / var15 * var15;
         setPosition(GameLogic.getLeft(var6), (short)(var10 - var11), var6);
      }

      setSize(var9, (short)var4, var8);
      int var16 = 0;

      for(int var13 = 0; var13 < var5; ++var13) {
         Actor var14 = getChildAt(var13, var0);
         setPosition((short)0, (short)var16, var14);
         setParent(var8, var14);
         var16 += var1 + var12;
      }

      arrangeChildren(var0);
      setWith(var2, false, var0);
   }

   public static Actor createOptionItem(int var0, Context var1) {
      Object var2 = null;
      Actor var3 = (Actor)((Actor)GameLogic.getRootNode().slots[10]).slots[13];
      // Unlisted codes, and -27/-28 when the browser launch succeeds, return null.
      if(var0 == -21) {
         var2 = new Actor(14, 4653198, 20, 21, 0, 9, -45, 14);
      } else if(var0 != -25 && var0 != -26) {
         if(var0 == -22) {
            var2 = new Actor(15, 5341347, 107);
         } else if(var0 == -20) {
            // -20 builds the same item as -22.
            var2 = createOptionItem(-22, var1);
         } else if(var0 == -27) {
            GameLogic.getSharedNode();
            if(!GameLogic.openLink(new Segment(GameLogic.findBuyUriEntry((Segment)var3.slots[0]), 3), true, GameLogic.getSharedNode())) {
               var2 = GameLogic.createEntity(-53, var1);
            }
         } else if(var0 == -28) {
            GameLogic.getSharedNode();
            if(!GameLogic.openLink(new Segment(prefixName((Segment)var3.slots[0]), 3), true, GameLogic.getSharedNode())) {
               var2 = GameLogic.createEntity(-53, var1);
            }
         }
      } else {
         // -25 produces an item whose action is -27, and -26 one whose action is -28.
         int var4 = -27;
         if(var0 == -26) {
            var4 = -28;
         }

         var2 = new Actor(16, 4685967, var4, -45, 18, 28);
      }

      return (Actor)var2;
   }

   public static int resolveKeyCode(Marker var0) {
      int var1;
      switch(var0.level) {
      case 0:
         Actor var2 = GameLogic.getCurrentTarget();
         byte var3 = var0.flag;
         // The node's flag 24 is checked before flag 25, so when both match, 31 wins.
         if(GameLogic.getStat(24, var2) == var3) {
            var1 = 31;
         } else if(GameLogic.getStat(25, var2) == var3) {
            var1 = 32;
         } else {
            var1 = -1;
         }
         break;
      case 1:
      case 2:
      case 7:
      case 11:
      case 12:
      case 13:
      case 14:
      case 16:
      case 18:
      case 19:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 27:
      case 28:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      default:
         // Every level not handled below yields -1.
         var1 = -1;
         break;
      case 3:
         var1 = 3;
         break;
      case 4:
         Actor var4 = getCurrentPlayer();
         // The byte cast makes stored values above 127 come out negative.
         var1 = (byte)((Actor)getLinkedC(var4).slots[0]).flagOne;
         break;
      case 5:
         int var5;
         if(GameLogic.isEmptyState(GameLogic.getCurrentTarget())) {
            var5 = 0;
         } else {
            var5 = 1;
         }

         var1 = var5;
         break;
      case 8:
         var1 = 4;
         break;
      case 9:
         var1 = 1;
         break;
      case 10:
         var1 = 33;
         break;
      case 15:
         var1 = 1;
         break;
      case 17:
         var1 = 2;
         break;
      case 20:
         var1 = 34;
         break;
      case 26:
         var1 = keyIndexOf(getSelectedUnit());
         break;
      case 29:
         var1 = keyIndexOf(GameLogic.getCurrentUnit());
      }

      return var1;
   }

   private static byte toCategoryIndex(int var0) {
      // 40 means no category matched.
      byte var1 = 40;
      // 193..195 and 203..205 both map to categories 0..2.
      if(193 <= var0 && var0 <= 195) {
         var1 = (byte)(0 + (var0 - 193));
      } else if(97 == var0) {
         var1 = 3;
      } else if(95 == var0) {
         var1 = 5;
      } else if(100 == var0) {
         var1 = 6;
      } else if(98 == var0) {
         var1 = 4;
      } else if(196 <= var0 && var0 <= 202) {
         // 196..202 map to 7..13, for example 199 to 10.
         var1 = (byte)(7 + (var0 - 196));
      } else if(var0 == 2 || var0 == 10 || var0 == 30 || var0 == 35) {
         var1 = 17;
      } else if(var0 == 0 || var0 == 4 || var0 == 28 || var0 == 34) {
         var1 = 14;
      } else if(var0 == 3 || var0 == 7 || var0 == 31 || var0 == 33) {
         var1 = 16;
      } else if(var0 == 1 || var0 == 9 || var0 == 29 || var0 == 32) {
         var1 = 15;
      } else if(36 <= var0 && var0 <= 39) {
         var1 = (byte)(20 + (var0 - 36));
      } else if(40 <= var0 && var0 <= 41) {
         var1 = (byte)(18 + (var0 - 40));
      } else if(42 <= var0 && var0 <= 45) {
         var1 = (byte)(24 + (var0 - 42));
      } else if(203 <= var0 && var0 <= 205) {
         var1 = (byte)(0 + (var0 - 203));
      }

      return var1;
   }

   public static void adjustPosition(int var0, int var1, Actor var2) {
      // Actors of any type but 51 scroll by the given deltas directly.
      if(var2.type != 51) {
         GameLogic.setTarget((short)(getFirstS0(var2) + var0), var2);
         scrollBy((short)(getBaseY(var2) + var1), var2);
      } else if(isOverCapacity((Actor)var2.slots[6])) {
         short var3 = GameLogic.getTop((Actor)var2.slots[6]);
         // Scrolling applies only while the top stays above the room left in the parent; past that
         // the state machine takes over.
         if(var3 < getHeight(getAncestor(0, (Actor)var2.slots[5])) - getHeight((Actor)var2.slots[5])) {
            Actor var4 = (Actor)var2.slots[6];
            var1 = var3 - var1;
            short var5 = 0;
            var0 = 0;
            // Only one axis gets the new offset; the other is set to zero.
            if(var4.flags[7] != 0) {
               var0 = var1;
            } else {
               var5 = (short)var1;
            }

            Actor var6 = (Actor)var4.slots[7];
            var6.flags[5] = var5;
            var6.flags[6] = (short)var0;
            updateBounds(var6);
         } else {
            updateStateMachine(var2);
         }
      }

   }

   public static void computeOffset(short[] var0, Actor var1, boolean var2, Actor var3) {
      int var4 = 0;
      int var5 = 0;
      int var6 = 0;
      int var7 = 0;

      Actor var10;
      // Sums each ancestor's position less its scroll offset, stopping at var3.
      for(var10 = var1.getParent(); var10 != null && var10 != var3; var10 = var10.getParent()) {
         var4 += GameLogic.getLeft(var10) - var10.flags[5];
         var5 += GameLogic.getTop(var10) - var10.flags[6];
      }

      // When var3 is not an ancestor of var1, the result is (0, 0).
      if(var10 == null) {
         var0[0] = 0;
         var0[1] = 0;
      } else {
         int var11 = var4 + GameLogic.getLeft(var1) - var3.flags[5];
         int var8 = var5 + GameLogic.getTop(var1) - var3.flags[6];
         int var9 = var11 + getWidth(var1) - var3.flags[2];
         var4 = var8 + getHeight(var1) - var3.state;
         boolean var14;
         // A child larger than the view is aligned to its far edge when var2 is true, otherwise to
         // its near edge.
         if(getWidth(var1) > var3.flags[2]) {
            var14 = true;
         } else {
            var14 = false;
         }

         boolean var12;
         if(getHeight(var1) > var3.state) {
            var12 = true;
         } else {
            var12 = false;
         }

         // var7 is still zero here and is also the vertical default below.
         var5 = var7;
         if(var14) {
            if(var2) {
               var5 = var9;
            } else {
               var5 = var11;
            }
         } else {
            // A child that fits scrolls only as far as needed: negative when it starts before the
            // view, positive when it ends past it, zero when fully inside. Example: view width
            // 100, child at 90 with width 30 gives 90 + 30 - 100 = 20.
            if(var11 < 0) {
               var6 = var11;
            }

            var5 = var6;
            if(var9 > 0) {
               var5 = var9;
            }
         }

         if(var12) {
            if(var2) {
               var6 = var4;
            } else {
               var6 = var8;
            }
         } else {
            if(var8 < 0) {
               var7 = var8;
            }

            var6 = var7;
            if(var4 > 0) {
               var6 = var4;
            }
         }

         // Results are truncated to short.
         var0[0] = (short)var5;
         var0[1] = (short)var6;
      }
   }

   public static void setDirection(byte var0, Actor var1) {
      var1.flags[1] = var0;
      // Directions 3, 4 and 5 reset their own entry in slots[8], so that array needs at least six
      // entries.
      if(var0 == 5 || var0 == 3 || var0 == 4) {
         ((int[])var1.slots[8])[(byte)var1.flags[1]] = 0;
      }

      ((Actor)var1.slots[0]).counters[1] = 0;
      Node var10 = getSelectedNode();
      Cell2 var11 = var10.cell;
      boolean var2;
      if((byte)var1.flags[1] == 3) {
         var2 = true;
      } else {
         var2 = false;
      }

      boolean var3;
      if((byte)var1.flags[1] == 4) {
         var3 = true;
      } else {
         var3 = false;
      }

      boolean var6;
      // Cell data is used only in mode 2; otherwise 46 and coordinates (-1, -1) are passed.
      if(2 == var10.mode) {
         var6 = true;
      } else {
         var6 = false;
      }

      byte var8;
      if(var6) {
         var8 = GameLogic.getByteValue(var11);
      } else {
         var8 = 46;
      }

      short var4;
      if(var6) {
         var4 = var11.x;
      } else {
         var4 = -1;
      }

      short var9;
      if(var6) {
         var9 = var11.y;
      } else {
         var9 = -1;
      }

      placeEntries((Actor)var1.slots[0], (byte)var1.flags[1], var2, var3, var6, var8, var4, var9, var1);
   }

   // Values of 10000 and more are shortened to thousands with a suffix character
   public static Segment formatNumber(int var0) {
      Segment var5 = new Segment(3);
      byte var1;
      byte var2;
      // Picks the suffix character and separator character from the state of this root entry.
      switch(((Actor)((Actor)GameLogic.getRootNode().slots[10]).slots[8]).state) {
      case 5:
         var2 = 44;
         var1 = 84;
         break;
      case 6:
      case 7:
      case 8:
      case 10:
      case 12:
      default:
         var2 = 46;
         var1 = 75;
         break;
      case 9:
      case 11:
         var1 = 75;
         var2 = 44;
      }

      int var4;
      if(var0 < 0) {
         var4 = -var0;
      } else {
         var4 = var0;
      }

      int var3;
      if(var4 < 10000) {
         copyChain(new Segment(var0, 3), var5);
      } else {
         if(var0 < 0) {
            var3 = -var0;
         } else {
            var3 = var0;
         }

         // Below 100000 one more digit is shown after the separator, only when the remainder
         // renders as exactly three characters. Example: 12345 gives 12, separator, 3, suffix;
         // 12045 gives 12 and the suffix.
         if(var3 < 100000) {
            copyChain(new Segment(var0 / 1000, 3), var5);
            Segment var6 = new Segment(var0 % 1000, 3);
            if(GameLogic.lengthOfString(var6.shorts) == 3) {
               copyChain(GameLogic.createFromShort((short)var2), var5);
               copyChain(GameLogic.createFromShort(var6.shorts[0]), var5);
            }

            copyChain(GameLogic.createFromShort((short)var1), var5);
         } else {
            // At 100000 and above only whole thousands are shown.
            copyChain(new Segment(var0 / 1000, 3), var5);
            copyChain(GameLogic.createFromShort((short)var1), var5);
         }
      }

      return var5;
   }

   /**
    * Writes up to six entries into var1 and returns how many; var1 must hold at least six.
    * Unlisted codes return 0.
    */
   public static int getTileVariants(int var0, int[] var1, short var2, Actor var3) {
      byte var4 = 0;
      switch(var0) {
      case 65538:
         var4 = 1;
         var1[0] = 98307;
         break;
      case 196614:
      case 229383:
         var4 = 1;
         var1[0] = 163845;
         break;
      case 262152:
      case 294921:
      case 327690:
         var4 = 1;
         var1[0] = 229383;
         break;
      case 458766:
         var4 = 1;
         var1[0] = 425997;
         break;
      case 589842:
      case 622611:
      case 655380:
         var4 = 1;
         var1[0] = 458766;
         break;
      case 2490444:
      case 2523213:
      case 2555982:
         var1[0] = 2588751;
         var1[1] = 2621520;
         var1[2] = 2654289;
         var4 = 4;
         var1[3] = 2687058;
         break;
      case 2818134:
         var4 = 1;
         // Only this case reads var3.
         var1[0] = var3.counters[0];
         break;
      case 4391046:
      case 4489353:
         var1[0] = 7241949;
         var1[1] = -2139651932;
         var1[2] = -2139324250;
         var4 = 4;
         var1[3] = 65538;
         break;
      case 4423815:
      case 4554891:
      case 4587660:
      case 4620429:
      case 4653198:
      case 4685967:
      case 4817043:
      case 4849812:
      case 5210271:
      case 5341347:
         var1[0] = 7241949;
         var1[1] = -2139651932;
         var1[2] = -2139324250;
         var4 = 4;
         var1[3] = 65538;
         break;
      case 4456584:
         var1[0] = 7241949;
         var4 = 2;
         var1[1] = 65538;
         break;
      case 4522122:
         var1[0] = 7241949;
         var1[1] = -2139651932;
         var1[2] = -2139324250;
         var1[3] = 65538;
         var4 = 5;
         var1[4] = 2162754;
         break;
      case 4718736:
      case 4751505:
      case 5177502:
         var1[0] = 7241949;
         var1[1] = -2139651932;
         var1[2] = -2139488091;
         var1[3] = 5013657;
         var1[4] = 1835064;
         var4 = 6;
         var1[5] = 2162754;
         break;
      case 4882581:
      case 4915350:
      case 4948119:
      case 4980888:
      case 5111964:
      case 5144733:
         var1[0] = 7241949;
         var1[1] = -2139488091;
         var1[2] = 5013657;
         var4 = 4;
         var1[3] = 1835064;
         break;
      case 5013657:
         var1[0] = 98307;
         var4 = 2;
         var1[1] = 2162754;
         break;
      case 5079195:
         var1[0] = 7241949;
         var1[1] = -2139324250;
         var4 = 3;
         var1[2] = 5013657;
         break;
      case 5243040:
      case 5275809:
      case 5308578:
         var4 = 1;
         var1[0] = 7241949;
         break;
      case 7241949:
         int[] var5 = var1;
         var4 = 1;
         int var6 = 360459;
         // var2 of 20 selects the other variant.
         if(var2 == 20) {
            var6 = 393228;
         }

         var5[0] = var6;
         break;
      case -2139488091:
      case -2139324250:
         var4 = 1;
         var1[0] = -2139651932;
      }

      return var4;
   }

   public static void initialize(Actor var0) {
      GameLogic.resetPriority(var0);
      var0.flags[4] = -1;
      var0.slots[7] = new short[26];
      var0.counters[1] = 0;
      var0.flags[9] = 1;
      var0.flags[10] = 0;
      var0.slots[8] = new short[2];
      var0.slots[6] = new Actor(52);
      // The shared cursor points at this actor, and slots[4] refers back to the actor itself.
      cursor.slots[0] = var0;
      var0.slots[4] = var0;
      GameLogic.setRect(config.bounds[0], config.bounds[1], config.bounds[2], config.bounds[3], var0);
      GameLogic.setOverride(22, 6, var0);
      GameLogic.setOverride(23, 6, var0);
      GameLogic.setOverride(20, 5, var0);
      GameLogic.setOverride(24, 5, var0);
      GameLogic.setOverride(25, 6, var0);
   }

   public static void ensureLoaded(Actor var0) {
      // Loads once; later calls do nothing while slots[0] is set.
      if((Actor)var0.slots[0] == null) {
         var0.slots[0] = new Actor((Segment)var0.slots[1], 84);
         Actor var2 = new Actor(7);
         var2.slots[1] = (Actor)var0.slots[0];
         // The first two ints are read and discarded.
         GameLogic.readInt(var2);
         GameLogic.readInt(var2);
         short var4 = GameLogic.getYValue(var2);
         // One entry more than the count, so the last entry stays 0.
         var0.slots[2] = new int[var4 + 1];

         for(int var3 = 0; var3 < var4; ++var3) {
            int var1 = GameLogic.readInt(var2);
            ((int[])var0.slots[2])[var3] = var1;
         }
      }

   }

   public static boolean updateTarget(int var0, Actor var1) {
      // The key is mixed before being compared with level ids.
      var0 = GameLogic.mixBits(1376298, var0);
      // The target is replaced only when missing or for a different level. A registry entry keeps
      // the key it was built for in counters[0].
      if((Actor)var1.slots[15] == null || var0 != ((Actor)var1.slots[15]).counters[0]) {
         if((Actor)var1.slots[15] != null) {
            // The linked child is unlinked before the old target is released.
            if((Actor)var1.slots[19] != null) {
               setParent((Actor)null, (Actor)var1.slots[19]);
               var1.slots[19] = null;
            }

            GameLogic.updateChildren((Actor)var1.slots[15]);
            var1.slots[15] = null;
         }

         Actor var2 = findObject(var0);
         var1.slots[15] = var2;
      }

      // Returns true only when the target is powered, and relinks its first object under slots[21]
      // on each such call.
      if(isPowered((Actor)var1.slots[15])) {
         Actor var2 = (Actor)GameLogic.getObject(0, (Actor)((Actor)var1.slots[15]).slots[0]);
         var1.slots[19] = var2;
         setParent((Actor)var1.slots[21], (Actor)var1.slots[19]);
         return true;
      } else {
         return false;
      }
   }

   public static void insertBytes(Segment var0, short var1, int var2) {
      // var1 must occur in var0; the index is used unchecked.
      int var6 = GameLogic.indexOfShort(var1, 0, var0);
      Segment var4 = new Segment(var2, 3);
      var2 = GameLogic.lengthOfString(var4.shorts);
      if(var2 < 1) {
         for(int var3 = 0; var3 < var2; ++var3) {
            var0.shorts[var6 + var3] = var4.shorts[var3];
         }

         copyCString(var6 + var2, 1 - var2, var0);
      } else {
         int var5;
         for(var5 = 0; var5 < 1; ++var5) {
            var0.shorts[var6 + var5] = var4.shorts[var5];
         }

         for(var5 = 1; var5 < var2; ++var5) {
            insertChar(var6 + var5, var4.shorts[var5], var0);
         }
      }

   }

   public static void insertChild(Actor var0, Actor var1, int var2) {
      refreshState(true, var1);
      // The array in slots[4] must have room for count + 1 entries, and var2 must lie in 0..count.
      int var3 = var0.counters[1];
      var0.counters[1] = var3 + 1;
      short var4 = getHeight(var1);

      // Shifts from the end down so no entry is overwritten before it is moved; every row is
      // placed at var1's height times its index.
      for(; var3 > var2; --var3) {
         ((Actor[])var0.slots[4])[var3] = ((Actor[])var0.slots[4])[var3 - 1];
         setPosition((short)0, (short)(var4 * var3), ((Actor[])var0.slots[4])[var3]);
      }

      ((Actor[])var0.slots[4])[var2] = var1;
      setPosition((short)0, (short)(var2 * var4), var1);
      GameLogic.updateBounds2(var0);
      GameLogic.updateBounds(var0);
   }

   public static void setupLayout(Segment var0, Segment var1, Actor var2) {
      GameLogic.clearPanels(var2);
      // Null texts become empty segments.
      if(var0 != null) {
         var0 = new Segment(var0, 3);
      } else {
         var0 = new Segment(3);
      }

      GameLogic.setData(var0, (Actor)var2.slots[16]);
      updateBounds((Actor)var2.slots[16]);
      Actor var3 = (Actor)var2.slots[16];
      int var4 = searchText(var0, (Path)((Actor)var2.slots[16]).slots[3]);
      short var5 = getHeight((Actor)var2.slots[16]);
      setSize((short)var4, var5, var3);
      var3 = new Actor(true);
      var2.slots[17] = var3;
      var3 = ((Actor)var2.slots[16]).getParent();
      var4 = getWidth((Actor)var2.slots[16]);
      Actor var6 = (Actor)var2.slots[17];
      Actor var7;
      // The new child is attached to the header's parent only when the header is wider than it;
      // otherwise it gets no parent.
      if(var4 > getWidth(var3)) {
         var7 = var3;
      } else {
         var7 = null;
      }

      setParent(var7, var6);
      if(var1 != null) {
         var1 = new Segment(var1, 3);
      } else {
         var1 = new Segment(3);
      }

      GameLogic.setData(var1, (Actor)var2.slots[15]);
   }

   private static void clearChildren(Actor var0) {
      short var1 = var0.type;
      // Type 100 delegates to slots[10]; type 35 ends the recursion through slots[2].
      if(var1 != 100) {
         if(var1 != 35) {
            GameLogic.refreshChildren(((Actor[])var0.slots[3])[0]);
            clearChildren((Actor)var0.slots[2]);
            var0.slots[16] = null;
            var0.slots[16] = new Actor(78);
            GameLogic.clearCounters(false, (Actor)var0.slots[17]);
            var0.slots[5] = null;
            var0.slots[5] = new Actor((Actor)var0.slots[17], 149);
         } else {
            for(int var2 = 0; var2 < ((boolean[])var0.slots[0]).length; ++var2) {
               ((boolean[])var0.slots[0])[var2] = false;
            }

            var0.state = 0;
            // A cleared type 35 actor starts with state 0 and flagOne 10.
            var0.flagOne = 10;
         }
      } else {
         clearChildren((Actor)var0.slots[10]);
      }

   }

   public static boolean handleStateTransition(int var0, int var1, Controller var2) {
      Actor var4 = (Actor)((Actor)GameLogic.getRootNode().slots[10]).slots[6];
      Actor var3 = var2.model;
      int var5;
      if(var2.phase == 0) {
         var2.reset();
         if(!var2.isReady()) {
            refreshState(true, var4);
            var2.release();
         }
      } else if(1 == var2.phase && var2.isReady()) {
         if(1 == var2.phase) {
            var2.update();
            var2.start();
            refreshState(true, var3);
            refreshState(false, var4);
            var2.release();
            var2.phase = 2;
         }

         if(2 == var2.phase) {
            updateWidgetState(true, var2);
            var2.phase = 3;
         }
      } else if(4 == var2.phase) {
         var5 = var2.retries;
         // Only retries of 0 or 1 finish phase 4; the retry count is reset to 3 for the next run.
         if(var5 == 0 || var5 == 1) {
            updateWidgetState(false, var2);
            var2.phase = 5;
            var2.retries = 3;
            if(var5 == 0) {
               // Types 3 and 6 finish without queuing anything.
               switch(var2.type2) {
               case 0:
               case 1:
               case 2:
               case 4:
               case 5:
               case 7:
                  handleAction((byte)6, var2.parent);
               case 3:
               case 6:
               default:
                  break;
               }
            } else if(var5 == 1) {
               switch(var2.type2) {
               case 0:
               case 1:
               case 2:
               case 4:
               case 5:
               case 7:
                  runCommand(-13, (Context)((Actor)GameLogic.getRootNode().slots[10]).slots[11]);
               case 3:
               case 6:
               default:
                  break;
               }
            }
         }
      } else {
         ((Actor)var2).tick(var0, var1);
      }

      // Always returns true.
      return true;
   }

   // Maps a locale string to a language index, 1 when none matches
   public static short detectLanguage(Segment var0) {
      // Strings shorter than two characters return the default 1.
      if(GameLogic.lengthOfString(var0.shorts) < 2) {
         return 1;
      } else {
         GameLogic.toLowerCase(var0);
         byte[] var1 = new byte[]{(byte)32, (byte)95, (byte)45};

         // Processes space, underscore and hyphen, each only at its first occurrence.
         for(int var2 = 0; var2 < 3; ++var2) {
            int var3 = GameLogic.indexOfShort((short)var1[var2], 0, var0);
            if(var3 != -1) {
               copyCString(var3, 1, var0);
            }
         }

         // "menu" is matched against the whole string, before it is trimmed.
         if(segmentsEqual(toShortString("menu"), var0)) {
            return 2;
         } else {
            copyString(substringFrom(0, 2, var0), var0);
            // Codes are checked in this order and the first match wins.
            if(segmentsEqual(toShortString("cs"), var0)) {
               return 3;
            } else if(segmentsEqual(toShortString("en"), var0)) {
               return 6;
            } else if(segmentsEqual(toShortString("pl"), var0)) {
               return 17;
            } else if(segmentsEqual(toShortString("pt"), var0)) {
               return 18;
            } else if(segmentsEqual(toShortString("ru"), var0)) {
               return 20;
            } else {
               return (short)(segmentsEqual(toShortString("tr"), var0)?23:1);
            }
         }
      }
   }

}
