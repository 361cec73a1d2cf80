/*
 * Defines one general game object whose data lives in three generic arrays, counters, flags and
 * slots, and whose behaviour is chosen by switches on its type code. Each constructor calls
 * CityLogic.allocateEntity with a code and three counts, and the indices that case then uses fit
 * those counts: type 6 asks for 19, 2 and 11 and writes slots up to 17, flags up to 1 and counters
 * up to 10. The other methods read that same layout. refresh loads shared objects through
 * CityLogic.findObject, processState builds and lays out a screen, tick advances it each frame,
 * the key and event handlers route input, and release2 drops what the others stored, handing the
 * loaded objects to GameLogic.updateChildren. Many cases reach shared objects through
 * GameLogic.getRootNode().slots[10]. As a PlayerListener, an actor also restarts sound channels
 * when a media Player stops.
 */
import javax.microedition.media.PlayerListener;
import java.util.Vector;
import javax.microedition.media.Player;
import java.io.InputStream;

public class Actor implements PlayerListener {

    /**
     * Integer storage for each type, with indices below the last count passed to
     * CityLogic.allocateEntity. For example, type 6 keeps its timeout in counters[6], and types
     * 108, 133 and 137 keep a time limit in counters[6] and elapsed time in counters[7].
     */
    public int[] counters;

    /**
     * Small value whose meaning depends on the type. Most screens use it as a flag, and the
     * default branch of isComplete needs it to be non-zero. Type 149 keeps its loading step, 0 to
     * 3, here. For type 103 a value of 1 asks tick to recompute the object under the pointer.
     */
    public short state;

    /**
     * Short storage for each type, with indices below the third count passed to allocateEntity.
     * Many types put -1 in flags[4] as a marker that dispatchEvent and processState test. The
     * layout kinds 17, 30, 122 and 183 keep the edge values that tick computes here.
     */
    public short[] flags;

    /**
     * Object storage for each type, with indices below the second count passed to allocateEntity.
     * Entries hold child actors, typed arrays, segments or controllers, and each access casts to
     * whatever that type's constructor stored.
     */
    public Object[] slots;

    /**
     * Builds the screen actors. prev and cur are only passed on to CityLogic.initBuffer,
     * GameLogic.initSubNode or CityLogic.setState2, whichever helper the case calls. Kinds 27,
     * 108, 133 and 137 are all allocated as code 27, kinds 132 and 159 as 159, and any kind
     * without a case as 166.
     */
    public Actor(int prev, int cur, int type) {
        switch (type) {
            case 6: {
                CityLogic.allocateEntity((short) 6, 19, 2, 11, this);
                CityLogic.initBuffer(prev, cur, this);
                // slots[9] takes the object already held at root.slots[10].slots[5] rather than a
                // new one, so it is shared with every actor that reads that root slot. Type 103
                // keeps the same object in its slots[8].
                Actor node = (Actor) ((Actor) GameLogic
                        .getRootNode().slots[10]).slots[5];
                slots[9] = node;
                // Actor(Actor, 18) builds a type-18 view whose Cell in slots[9] points back at
                // this screen. processState re-parents the view under slots[1], and release2
                // releases it through slots[10].
                node = new Actor(this,18);
                slots[10] = node;
                // Actor(Actor, 87) keeps this screen in its slots[1] and creates its own type-67
                // child. processState calls start() on it, and start() sets the 3000 countdown
                // that tick's case 87 runs down.
                node = new Actor(this,87);
                slots[8] = node;
                // The type-91 actor holds up to five Controllers. handleKeyPress, handleKeyRepeat,
                // pause and isComplete ask only the first counters[0] of them. Key handling falls
                // back to this list when slots[12] holds no Controller or that Controller declines
                // the key.
                slots[17] = new Actor(91);
                // counters[6] starts at 1. The first tick that runs with flags[0] set and a dt of
                // at least 1 drives it to zero or below and calls GameLogic.onTimeout.
                counters[6] = 1;
                flags[1] = 0;
                // processState gives counters 7 to 10 these same values again (7 and 9 at 0, 8 and
                // 10 at -1), so a rebuilt screen starts from the same state as a new one.
                counters[9] = 0;
                counters[10] = -1;
                counters[7] = 0;
                counters[8] = -1;
                counters[5] = 4;
                break;
            }
            case 13:
                // Type 13 gets a type-5 child with both flags true in slots[10] and adds it as a
                // display child. processState then looks for that child inside the list in
                // slots[8].
                CityLogic.allocateEntity((short) 13, 11, 0, 7, this);
                GameLogic.initSubNode(prev, cur, this);
                slots[10] = new Actor(true,true);
                CityLogic.addChild((Actor) slots[10], this);
                break;
            case 20:
                CityLogic.allocateEntity((short) 20, 8, 0, 6, this);
                // state 1 lets the default branch of isComplete report true once CityLogic.getQ4
                // no longer returns 5.
                CityLogic.setState2(prev, cur, this);
                state=(short)1;
                break;
            case 27:
            case 108:
            case 133:
            case 137:
                // Kinds 108, 133 and 137 reach this branch only through this constructor. The
                // four-int constructor allocates them under their own codes and also sets a time
                // limit.
                CityLogic.allocateEntity((short) 27, 8, 0, 6, this);
                CityLogic.initBuffer(prev, cur, this);
                break;
            case 44:
                CityLogic.allocateEntity((short) 44, 11, 0, 7, this);
                GameLogic.initSubNode(prev, cur, this);
                // Same layout as type 13, except that the type-5 child starts with its first flag
                // false.
                slots[10] = new Actor(false,true);
                CityLogic.addChild((Actor) slots[10], this);
                break;
            case 63:
                // Type 63 keeps two children. slots[9] is a type-162 panel that dispatchEvent
                // offers events to first, and slots[11] is a type-5 child. Both are added under
                // this actor.
                CityLogic.allocateEntity((short) 63, 15, 0, 7, this);
                CityLogic.setState2(prev, cur, this);
                state=(short)1;
                slots[9] = new Actor(162);
                slots[11] = new Actor(true,true);
                CityLogic.addChild((Actor) slots[9], this);
                CityLogic.addChild((Actor) slots[11], this);
                break;
            case 75:
                CityLogic.allocateEntity((short) 75, 8, 0, 6, this);
                CityLogic.setState2(prev, cur, this);
                break;
            case 77: {
                // Type 77 arrays: slots[13] gets six empty three-unit segments, slots[12] has room
                // for six segments, slots[11] and slots[17] hold five actors each and slots[16]
                // seven. release2 walks slots[11] and slots[17] with the same count of 5.
                CityLogic.allocateEntity((short) 77, 18, 1, 8, this);
                GameLogic.initSubNode(prev, cur, this);
                slots[13] = null;
                slots[12] = null;
                slots[11] = null;
                slots[17] = null;
                slots[16] = null;
                slots[13] = new Segment[6];
                slots[12] = new Segment[6];
                counters[7] = -1;
                slots[11] = new Actor[5];
                slots[17] = new Actor[5];
                slots[16] = new Actor[7];
                Actor node = new Actor(true,true);
                slots[15] = node;
                for (int i = 0; i < 6; i++) {
                    ((Segment[]) slots[13])[i] = new Segment(3);
                }
                CityLogic.addChild((Actor) slots[15], this);
                break;
            }
            case 89:
                // Type 89 is set up like type 150: setState2, state 1 and a type-5 child in
                // slots[9] that is added under this actor.
                CityLogic.allocateEntity((short) 89, 10, 0, 6, this);
                CityLogic.setState2(prev, cur, this);
                state=(short)1;
                slots[9] = new Actor(true,true);
                CityLogic.addChild((Actor) slots[9], this);
                break;
            case 103:
                // Type 103 shares root.slots[10].slots[5] in slots[8], keeps a type-88 map view in
                // slots[13] and a type-91 controller list in slots[14]. The key handlers and tick
                // ask slots[14] before they act on slots[13].
                CityLogic.allocateEntity((short) 103, 15, 0, 6, this);
                CityLogic.initBuffer(prev, cur, this);
                slots[10] = null;
                Actor node = (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[5];
                slots[8] = node;
                node = new Actor(88);
                slots[13] = node;
                slots[14] = new Actor(91);
                slots[10] = new Segment[3];
                counters[5] = 4;
                break;
            case 107:
                CityLogic.allocateEntity( (short)107,  14, 1, 9, this);
                // slots[10] stays null until processState fills it with the matching entries and
                // stores their count in counters[7]. release2 clears only that many entries.
                GameLogic.initSubNode(prev, cur, this);
                slots[10] = null;
                // slots[9] is a type-170 actor that Actor(Actor, 170) only allocates. refresh's
                // case 170 later loads its slots[0], and release2's case 170 hands that object
                // back.
                slots[9] = new Actor(this, 170);
                CityLogic.addChild((Actor) slots[9], this);
                slots[13] = new Actor(true,true);
                CityLogic.addChild((Actor) slots[13], this);
                break;
            case 119:
                CityLogic.allocateEntity((short) 119, 11, 0, 7, this);
                GameLogic.initSubNode(prev, cur, this);
                slots[10] = new Actor(true,true);
                CityLogic.addChild((Actor) slots[10], this);
                break;
            case 132:
            case 159:
                CityLogic.allocateEntity((short) 159, 9, 0, 6, this);
                CityLogic.setState2(prev, cur, this);
                state=(short)1;
                break;
            case 143:
                CityLogic.allocateEntity((short) 143, 8, 0, 6, this);
                CityLogic.initBuffer(prev, cur, this);
                break;
            case 145:
                CityLogic.allocateEntity((short) 145, 11, 0, 7, this);
                GameLogic.initSubNode(prev, cur, this);
                slots[10] = new Actor(false,true );
                CityLogic.addChild((Actor) slots[10], this);
                // state records whether CityLogic.getKind reports 12. processState makes the same
                // test to choose toggle -45 over -44.
                state=(short) ((CityLogic.getKind(this) == 12) ? 1 : 0);
                break;
            case 150:
                CityLogic.allocateEntity( (short)150,  10, 0, 6, this);
                CityLogic.setState2(prev, cur, this);
                state=(short)1;
                slots[9] = new Actor(true,true);
                CityLogic.addChild((Actor) slots[9], this);
                break;
            case 161:
                // Types 161 and 166 only set up the sub-node. Their processState cases just
                // refresh the layout or flush the buffer.
                CityLogic.allocateEntity((short) 161, 10, 0, 7, this);
                GameLogic.initSubNode(prev, cur, this);
                break;
            default:
                CityLogic.allocateEntity( (short)166,  10, 0, 7, this);
                GameLogic.initSubNode(prev, cur, this);
                break;
        }
    }

// Actor class; this file holds the constructor that builds an actor from its kind code.
    public short flagOne;
    public short type;

    // Allocates the actor's storage and creates its children according to its kind code.
    public Actor( int kind ) {
        // kind picks a case, and several kinds share a case and one code. For example, kinds 0,
        // 15, 23, 74, 90, 95, 101, 134, 178 and 179 all become code 178. A kind with no case
        // becomes code 158 with no storage.
        switch ( kind ) {
                case 0:
                case 15:
                case 23:
                case 74:
                case 90:
                case 95:
                case 101:
                case 134:
                case 178:
                // Code-178 actors reset their priority and put -1 in flags[4]. Kind 178 is also
                // what initChild stores in slots[1] for the game and timed screens, and what cases
                // 14, 105 and 120 link as a child.
                case 179: CityLogic.allocateEntity( (short) 178, 5, 7, 0, this );
                GameLogic.resetPriority( this );
                this.flags[4] = -1;
                break;

                case 2: CityLogic.allocateEntity( (short) 2, 0, 0, 0, this ); break;

                case 3: {
                // slots[0] takes entry 0 of the Path array at the canvas's slots[1]. playerUpdate
                // reads that same path for its single first-group channel.
                CityLogic.allocateEntity( (short) 3, 2, 0, 0, this );
                Actor child = new Actor( 147 );
                this.slots[1] = child;
                Path path = ( (Path[]) CityLogic.getCanvas().slots[1] )[0];
                this.slots[0] = path;
                this.flagOne = 1;
                break;
                }

                case 5:
                case 39:
                case 139:
                case 170: CityLogic.allocateEntity( (short) 39, 0, 0, 0, this ); break;

                // flagOne records whether this type-7 actor is linked. Both paths of release2's
                // case 7 reset it to 0.
                case 7: CityLogic.allocateEntity( (short) 7, 5, 0, 6, this );
                this.flagOne = 0;
                break;

                case 8:
                case 17:
                case 30:
                case 76:
                case 86:
                case 122:
                case 183: CityLogic.allocateEntity( (short) 86, 3, 5, 0, this );
                GameLogic.resetPriority( this );
                break;

                case 9: CityLogic.allocateEntity( (short) 9, 0, 0, 0, this ); break;

                case 10: {
                // Type 10's arrays are sized for release2's four groups. slots[32] and slots[19]
                // hold 12 entries (4 groups of 3 cells) and slots[31] and slots[16] hold 24 (two
                // per cell). slots[18], slots[28] and slots[17] hold 8 (two per group) and
                // slots[27] holds 4.
                CityLogic.allocateEntity( (short) 10, 33, 8, 8, this );
                CityLogic.setTheme( 5111964, this );
                this.slots[16] = null;
                this.slots[31] = null;
                this.slots[23] = null;
                this.slots[32] = null;
                this.slots[19] = null;
                this.slots[18] = null;
                this.slots[28] = null;
                this.slots[17] = null;
                this.slots[27] = null;
                this.slots[16] = new Actor[24];
                this.slots[31] = new Actor[24];
                this.slots[23] = new Segment[7];
                this.slots[32] = new Actor[12];
                this.slots[19] = new Actor[12];
                this.slots[18] = new Actor[8];
                this.slots[28] = new Actor[8];
                this.slots[17] = new Actor[8];
                this.slots[27] = new Actor[4];
                // Actor(boolean) builds a type-141 list. release2's case 10 detaches slots[26]
                // from its parent before clearing the arrays.
                Actor child = new Actor( true );
                this.slots[26] = child;
                Actor panel = new Actor( 162 );
                this.slots[14] = panel;
                CityLogic.addChild( (Actor) this.slots[14], this );
                break;
                }

                case 12: CityLogic.allocateEntity( (short) 12, 0, 0, 0, this ); break;

                case 14: {
                // tick's case 14 runs its load steps only while flags[0] is 1, 2, 3 or 4. It
                // starts at 0 here, so tick does nothing for this actor until flags[0] is set to
                // 1.
                CityLogic.allocateEntity( (short) 14, 9, 2, 3, this );
                this.slots[8] = null;
                this.flags[0] = 0;
                Actor first = new Actor( 124 );
                this.slots[4] = first;
                Actor second = new Actor( 111 );
                this.slots[2] = second;
                this.flagOne = 1;
                // slots[6] is the Cell that tick's step 3 passes to GameLogic.focusCamera once the
                // hero is placed.
                Cell cell = new Cell( null, 1 );
                this.slots[6] = cell;
                Actor linked = new Actor( 178 );
                this.slots[3] = linked;
                this.counters[1] = -1;
                this.counters[2] = -1;
                this.flags[1] = -1;
                this.slots[8] = new int[6];
                Actor third = new Actor( 58 );
                this.slots[0] = third;
                // Links this actor to the type-178 actor in slots[3]. Kinds 57, 87, 105, 120 and
                // 149 link a child in the same way.
                GameLogic.link( this, (Actor) this.slots[3] );
                break;
                }

                case 18:
                // Kinds 18 and 50 are both allocated as code 50. The type-18 view with its map
                // children is built by Actor(Actor, 18) instead.
                case 50: CityLogic.allocateEntity( (short) 50, 6, 7, 0, this );
                GameLogic.resetPanel( this ); break;

                case 21:
                case 177: CityLogic.allocateEntity( (short) 177, 0, 0, 0, this ); break;

                case 25: CityLogic.allocateEntity( (short) 25, 0, 0, 0, this ); break;

                case 32: {
                // Type 32 keeps an empty three-unit segment in slots[0] and leaves slots[1] and
                // slots[2] null. refresh loads slots[3], and processState chooses a product filter
                // from the implementation name.
                CityLogic.allocateEntity( (short) 32, 4, 0, 6, this );
                this.slots[1] = null;
                this.slots[2] = null;
                this.counters[4] = 0;
                Segment segment = new Segment( 3 );
                this.slots[0] = segment;
                break;
                }

                // flags[8] is set here and cleared again on every tick of type 34. release() sets
                // flags[7] instead.
                case 34: CityLogic.allocateEntity( (short) 34, 5, 9, 0, this );
                GameLogic.resetPriority( this );
                this.flags[4] = -1;
                this.flags[8] = 1;
                break;

                case 35: CityLogic.allocateEntity( (short) 35, 1, 0, 0, this );
                this.slots[0] = null;
                this.slots[0] = new boolean[9];
                this.state = 0;
                this.flagOne = 10;
                break;

                case 36: CityLogic.allocateEntity( (short) 36, 0, 0, 0, this ); break;

                case 37: CityLogic.allocateEntity( (short) 37, 4, 7, 0, this );
                GameLogic.resetPriority( this );
                this.flags[4] = -1; break;

                case 38: {
                // counters[0] holds a fixed value. The type-31 library actor in slots[0] comes
                // from Actor(Segment, 31), which copies the segment built from "gamelib" and calls
                // CityLogic.ensureLoaded.
                CityLogic.allocateEntity( (short) 38, 2, 0, 1, this );
                this.slots[1] = null;
                this.counters[0] = 2752596;
                Segment segment = new Segment( 3 );
                Actor library = new Actor( GameLogic.copyArray( CityLogic.toShortString( "gamelib" ), segment ), 31 );
                this.slots[0] = library;
                this.slots[1] = new Actor[223];
                // The locale code picks the handler placed in root.slots[9]: 3 gives kind 144, 17
                // kind 2, 18 kind 93, 20 kind 66 and 23 kind 94. These are the five codes type 127
                // keeps in its slots[0]. Any other locale leaves the root slot null.
                short sceneId = GameLogic.getLocale();
                Actor root = GameLogic.getRootNode();
                Actor handler;
                if ( 3 == sceneId ) {
                    handler = new Actor( 144 );
                } else if ( 17 == sceneId ) {
                    handler = new Actor( 2 );
                } else if ( 18 == sceneId ) {
                    handler = new Actor( 93 );
                } else if ( 20 == sceneId ) {
                    handler = new Actor( 66 );
                } else if ( 23 == sceneId ) {
                    handler = new Actor( 94 );
                } else {
                    handler = null;
                }
                // Replaces any earlier handler in root.slots[9] without calling release2 on it.
                root.slots[9] = null;
                root.slots[9] = handler;
                break;
                }

                case 41: CityLogic.allocateEntity( (short) 41, 0, 0, 0, this ); break;

                case 42: CityLogic.allocateEntity( (short) 42, 0, 0, 0, this ); break;

                case 46: CityLogic.allocateEntity( (short) 46, 14, 7, 0, this );
                // slots[7] has room for twelve segments, which release2's case 46 clears one by
                // one.
                GameLogic.resetPriority( this );
                this.flags[4] = -1;
                this.slots[7] = null;
                this.slots[7] = new Segment[12]; break;

                case 47: CityLogic.allocateEntity( (short) 47, 6, 0, 0, this );
                // slots[1] has room for 45 palettes and slots[4] for six actors. release2's case
                // 47 clears slots[4] at indices from CityLogic.offsetFor, so those indices must
                // fall between 0 and 5.
                this.slots[1] = null;
                this.slots[4] = null;
                this.slots[1] = new Palette[45];
                this.slots[4] = new Actor[6]; break;

                case 48: CityLogic.allocateEntity( (short) 48, 0, 0, 0, this ); break;

                case 49: CityLogic.allocateEntity( (short) 49, 2, 3, 0, this );
                GameLogic.resetPriority( this ); break;

                case 51: CityLogic.allocateEntity( (short) 51, 7, 10, 4, this );
                // counters[2] = 75 is the period tick adds back after each position step.
                // counters[0] = 0 and counters[1] = -1 are the two offsets tick passes to
                // CityLogic.adjustPosition on every step.
                CityLogic.resetDrag( this );
                // new Actor(158) has no case in Actor(int), so it gets the default code 158 with
                // no storage. It is linked ahead of this actor.
                GameLogic.link( new Actor( 158 ), this );
                this.counters[2] = 75;
                this.counters[0] = 0;
                this.counters[1] = -1;
                this.flags[7] = 0; break;

                case 52: {
                CityLogic.allocateEntity( (short) 52, 1, 0, 3, this );
                // counters[1] = 65536 is a speed of 1.0 in 16.16 fixed point, which tick's case 52
                // treats as passing dt through unchanged. counters[0] holds the fractional carry
                // and starts at 0.
                this.counters[1] = 65536;
                this.counters[0] = 0;
                // The Vector starts empty and grows by 32 elements at a time. tick's case 52 ticks
                // every child in it and fills the gaps when flagOne is set.
                Vector vector = new Vector( 0, 32 );
                this.slots[0] = vector;
                break;
                }

                case 53: CityLogic.allocateEntity( (short) 53, 2, 0, 1, this );
                break;

                case 54: CityLogic.allocateEntity( (short) 54, 3, 3, 0, this );
                GameLogic.resetPriority( this );
                this.slots[2] = new short[3];
                break;

                case 55: CityLogic.allocateEntity( (short) 55, 1, 0, 2, this );
                this.counters[0] = 223;
                this.state = 3;
                break;

                case 56: CityLogic.allocateEntity( (short) 56, 3, 0, 1, this );
                this.slots[0] = null;
                this.slots[1] = null;
                this.slots[0] = new boolean[9];
                this.slots[1] = new boolean[9];
                this.counters[0] = 0;
                break;

                case 58: CityLogic.allocateEntity( (short) 58, 1, 0, 2, this );
                this.slots[0] = null;
                this.counters[0] = 32;
                break;

                case 59: CityLogic.allocateEntity( (short) 59, 0, 0, 0, this ); break;

                case 60: CityLogic.allocateEntity( (short) 60, 5, 5, 1, this );
                GameLogic.resetPriority( this );
                this.slots[4] = new int[1];
                break;

                case 61: {
                CityLogic.allocateEntity( (short) 61, 6, 9, 1, this );
                GameLogic.resetPriority( this );
                this.flags[5] = 0;
                Segment segment = new Segment( 3 );
                this.slots[2] = segment;
                this.flags[7] = 1; break;
                }

                case 62: CityLogic.allocateEntity( (short) 62, 1, 0, 0, this ); break;

                case 64: {
                CityLogic.allocateEntity( (short) 64, 3, 0, 0, this );
                String text = new String();
                this.slots[1] = text;
                this.slots[0] = null;
                break;
                }

                case 65: CityLogic.allocateEntity( (short) 65, 0, 0, 0, this ); break;

                case 66: CityLogic.allocateEntity( (short) 66, 0, 0, 0, this ); break;

                case 67: CityLogic.allocateEntity( (short) 67, 17, 8, 1, this );
                // Type 67 arrays: slots[8] holds nine entries, of which processState clears 0 to
                // 7. slots[7] and slots[15] hold ten each, matching the ten wrappers processState
                // builds and the ten that release2 walks.
                GameLogic.resetPriority( this );
                this.flags[4] = -1;
                this.slots[16] = null;
                this.slots[8] = null;
                this.slots[7] = null;
                this.slots[15] = null;
                this.slots[8] = new Actor[9];
                this.flags[7] = 1;
                this.slots[7] = new Actor[10];
                this.slots[15] = new Actor[10];
                this.slots[16] = new Actor[3];
                break;

                case 68: CityLogic.allocateEntity( (short) 68, 0, 0, 0, this ); break;

                case 69: CityLogic.allocateEntity( (short) 69, 1, 0, 1, this );
                // The six values pushed, 8, 7, 6, 5, 4 and 2, are the step numbers tick's case 100
                // handles for the type-69 sequence it reads from slots[10].slots[0]. counters[0]
                // is -1 before the first push.
                this.slots[0] = null;
                this.counters[0] = -1;
                this.slots[0] = new int[9];
                GameLogic.pushInt( 8, this );
                GameLogic.pushInt( 7, this );
                GameLogic.pushInt( 6, this );
                GameLogic.pushInt( 5, this );
                GameLogic.pushInt( 4, this );
                GameLogic.pushInt( 2, this );
                break;

                case 70: CityLogic.allocateEntity( (short) 70, 0, 0, 0, this ); break;

                case 71: CityLogic.allocateEntity( (short) 71, 8, 10, 2, this );
                GameLogic.resetPriority( this );
                this.flags[4] = -1;
                this.flags[7] = 1; break;

                case 72: CityLogic.allocateEntity( (short) 72, 0, 0, 1, this );
                this.counters[0] = 0; break;

                case 78: CityLogic.allocateEntity( (short) 78, 1, 0, 5, this );
                // Type 78 starts all three entries of its array and counters 0, 1, 3 and 4 at -1.
                this.slots[0] = null;
                this.slots[0] = new int[3];
                this.counters[0] = -1;
                this.counters[4] = -1;
                this.counters[3] = -1;
                this.counters[1] = -1;
                for ( int i = 0; i < 3; i++ ) {
                    ( (int[]) this.slots[0] )[i] = -1;
                } break;

                case 79: CityLogic.allocateEntity( (short) 79, 2, 1, 1, this );
                GameLogic.setupOverlay( this ); break;

                case 81: CityLogic.allocateEntity( (short) 81, 7, 0, 0, this );
                break;

                case 82: {
                // state is set to 255 before flags[0] copies it, so both hold 255. The actor also
                // registers itself in CityLogic.cursor.slots[3].
                CityLogic.allocateEntity( (short) 82, 2, 1, 0, this );
                this.slots[1] = null;
                this.state = 255;
                Actor child = new Actor( 173 );
                this.slots[0] = child;
                this.flags[0] = this.state;
                CityLogic.cursor.slots[3] = this;
                // slots[1] gets a one-element Path array holding a fresh Path(0).
                Path[] paths = new Path[1];
                for ( int i = 0; i < 1; i++ ) {
                    paths[i] = new Path( 0 );
                }
                this.slots[1] = paths;
                break;
                }

                case 84:
                case 106:
                case 163: CityLogic.allocateEntity( (short) 106, 0, 0, 0, this );
                break;

                case 88: {
                // Type 88 is the map view. slots[9] is the current player's slots[4], and
                // slots[14] is the root CityLogic.getRoot returns, which processState uses for hit
                // tests.
                CityLogic.allocateEntity( (short) 88, 21, 9, 1, this );
                GameLogic.resetPanel( this );
                this.slots[11] = null;
                this.slots[6] = null;
                this.slots[7] = null;
                Actor parentPlayer = (Actor) CityLogic.getCurrentPlayer().slots[4];
                this.slots[9] = parentPlayer;
                Actor idlePlayer = CityLogic.getRoot( CityLogic.getCurrentPlayer() );
                this.slots[14] = idlePlayer;
                this.slots[11] = new Sprite[9];
                // Each byte array has 4875 entries, one per tile of the 75-by-65 grid that
                // processState classifies. slots[6] holds each tile's kind and slots[7] its corner
                // position.
                this.slots[6] = new byte[4875];
                this.slots[7] = new byte[4875];
                Cell cell = new Cell( 0 );
                // tick's case 88 advances the Cell in slots[10] with GameLogic.tickCamera and the
                // Node in slots[12] with GameLogic.tickCursor.
                this.slots[10] = cell;
                Node node = new Node( 0 );
                this.slots[12] = node;
                CityLogic.applyEdges(
                        CityLogic.getEdgeArray( GameLogic.getRootNode() ), this ); break;
                }

                case 91: CityLogic.allocateEntity( (short) 91, 1, 0, 1, this );
                // Only the first counters[0] of these five controller entries are used, and
                // counters[0] is not set here.
                this.slots[0] = new Controller[5];
                break;

                case 92: CityLogic.allocateEntity( (short) 92, 2, 0, 1, this );
                this.slots[0] = null;
                this.slots[1] = null;
                this.slots[0] = new Actor[8];
                this.slots[1] = new Actor[4];
                break;

                case 93: CityLogic.allocateEntity( (short) 93, 0, 0, 0, this ); break;

                case 94: CityLogic.allocateEntity( (short) 94, 0, 0, 0, this ); break;

                case 96: CityLogic.allocateEntity( (short) 96, 2, 2, 0, this );
                this.flags[1] = 255; break;

                case 97: {
                // Type 97 is a panel with two type-157 children in slots[10] and slots[11], a
                // type-5 overlay in slots[26] and a type-141 list in slots[29]. The first three
                // are added as display children, and release2's case 97 detaches or unlinks each
                // of them.
                CityLogic.allocateEntity( (short) 97, 40, 7, 3, this );
                CityLogic.setColor( 4948119, this );
                this.slots[18] = null;
                this.slots[38] = null;
                this.slots[12] = null;
                this.slots[17] = null;
                this.slots[16] = null;
                this.slots[30] = null;
                this.slots[24] = null;
                this.slots[21] = null;
                this.slots[18] = new Actor[32];
                Actor left = new Actor( 157 );
                this.slots[10] = left;
                Actor right = new Actor( 157 );
                this.slots[11] = right;
                this.slots[38] = new Actor[4];
                this.slots[12] = new Actor[4];
                this.slots[17] = new Actor[3];
                this.slots[16] = new Actor[3];
                this.slots[30] = new Actor[5];
                this.slots[24] = new Actor[6];
                this.slots[21] = new Segment[45];
                Actor overlay = new Actor( true, false );
                this.slots[26] = overlay;
                CityLogic.addChild( (Actor) this.slots[26], this );
                CityLogic.addChild( (Actor) this.slots[10], this );
                CityLogic.addChild( (Actor) this.slots[11], this );
                Actor list = new Actor( 141 );
                this.slots[29] = list;
                break;
                }

                case 98: CityLogic.allocateEntity( (short) 98, 1, 0, 0, this ); break;

                case 99: CityLogic.allocateEntity( (short) 99, 0, 0, 0, this ); break;

                case 100: CityLogic.allocateEntity( (short) 100, 11, 11, 2, this );
                // CityLogic.initialize runs before the type-115 child is built. processState on
                // that child creates its whole set of shared objects before this actor is
                // registered with CityLogic.registerItem.
                CityLogic.initialize( this );
                this.slots[10] = new Actor( 115 );
                ( (Actor) this.slots[10] ).processState();
                CityLogic.registerItem( this ); break;

                case 104: CityLogic.allocateEntity( (short) 104, 5, 7, 0, this );
                GameLogic.resetPriority( this );
                this.flags[4] = -1; break;

                case 105: {
                // Type 105 links a type-178 actor in slots[0] and keeps a 13-int array in
                // slots[2]. tick's case 105 counts counters[0] up with dt and calls
                // CityLogic.resetCursor once it reaches 3000.
                CityLogic.allocateEntity( (short) 105, 3, 0, 4, this );
                this.slots[1] = null;
                this.slots[2] = null;
                Actor linked = new Actor( 178 );
                this.slots[0] = linked;
                GameLogic.link( this, (Actor) this.slots[0] );
                this.slots[2] = new int[13];
                break;
                }

                case 109: CityLogic.allocateEntity( (short) 109, 0, 0, 0, this ); break;

                case 111: {
                // Type 111 owns a type-47 actor and a type-81 actor, and release2's case 111
                // releases both.
                CityLogic.allocateEntity( (short) 111, 3, 0, 0, this );
                Actor first = new Actor( 47 );
                this.slots[0] = first;
                Actor second = new Actor( 81 );
                this.slots[1] = second; break;
                }

                case 112: CityLogic.allocateEntity( (short) 112, 0, 0, 0, this ); break;

                case 113: CityLogic.allocateEntity( (short) 113, 9, 11, 2, this );
                CityLogic.initialize( this ); break;

                case 114:
                // Kind 114 gets code 172 here, unlike Actor(Actor, 114) and Actor(Actor, int,
                // int), which bind a code-114 timer to another actor.
                case 172: CityLogic.allocateEntity( (short) 172, 1, 0, 1, this );
                this.counters[0] = -1; break;

                case 115: CityLogic.allocateEntity( (short) 115, 18, 0, 0, this ); break;

                case 118: CityLogic.allocateEntity( (short) 118, 0, 0, 0, this ); break;

                case 120: {
                // Type 120 drives screen changes in tick. slots[5] is a type-92 cache whose
                // eight-actor and four-actor arrays tick fills with icons and buttons on first
                // use.
                CityLogic.allocateEntity( (short) 120, 6, 0, 0, this );
                Actor linked = new Actor( 178 );
                this.slots[4] = linked;
                Actor child = new Actor( 92 );
                this.slots[5] = child;
                GameLogic.link( this, (Actor) this.slots[4] );
                break;
                }

                case 121: {
                CityLogic.allocateEntity( (short) 121, 12, 7, 2, this );
                CityLogic.setColor( 4718736, this );
                // slots[11] is a type-5 child with its first flag false, added under this actor.
                Actor overlay = new Actor( false, true );
                this.slots[11] = overlay;
                CityLogic.addChild( (Actor) this.slots[11], this );
                break;
                }

                case 123: CityLogic.allocateEntity( (short) 123, 1, 0, 0, this ); break;

                case 124: CityLogic.allocateEntity( (short) 124, 4, 0, 0, this );
                this.slots[1] = null;
                // Nine sprite entries, cleared by release2's case 124.
                this.slots[1] = new Sprite[9];
                break;

                case 126: CityLogic.allocateEntity( (short) 126, 6, 9, 4, this );
                CityLogic.resetDrag( this ); break;

                case 127: {
                CityLogic.allocateEntity( (short) 127, 1, 0, 0, this );
                // slots[0] gets a copy of the five locale codes 3, 17, 18, 20 and 23, the same
                // codes kind 38 maps to a scene handler. flagOne starts at 3 and state at 2.
                this.slots[0] = null;
                this.flagOne = 3;
                this.state = 2;
                short[] sceneIds = new short[5];
                sceneIds[0] = 3;
                sceneIds[1] = 17;
                sceneIds[2] = 18;
                sceneIds[3] = 20;
                sceneIds[4] = 23;
                this.slots[0] = new short[5];
                for ( int i = 0; i < 5; i++ ) {
                    ( (short[]) this.slots[0] )[i] = sceneIds[i];
                }
                break;
                }

                case 128: CityLogic.allocateEntity( (short) 128, 8, 12, 4, this );
                GameLogic.resetPriority( this );
                this.flags[4] = -1;
                this.flags[7] = 1;
                this.counters[2] = -1;
                this.counters[3] = -1;
                this.flags[11] = 1;
                this.flags[7] = 0; break;

                case 129: CityLogic.allocateEntity( (short) 129, 1, 0, 2, this );
                this.slots[0] = null;
                // Type 129 keeps a 27-int table. Type 181 creates one of these in its slots[4].
                this.slots[0] = new int[27]; break;

                case 131: CityLogic.allocateEntity( (short) 131, 2, 0, 1, this ); break;

                case 135: CityLogic.allocateEntity( (short) 135, 0, 0, 0, this ); break;

                case 136: CityLogic.allocateEntity( (short) 136, 0, 0, 0, this ); break;

                case 138: CityLogic.allocateEntity( (short) 138, 0, 0, 0, this ); break;

                case 140: CityLogic.allocateEntity( (short) 140, 0, 0, 1, this );
                this.counters[0] = 2; break;

                case 141: CityLogic.allocateEntity( (short) 141, 7, 11, 4, this );
                // A code-141 list whose initList flag is true. Actor(boolean) builds the same type
                // with either flag.
                GameLogic.initList( true, this ); break;

                case 142: CityLogic.allocateEntity( (short) 142, 0, 0, 0, this ); break;

                case 144: CityLogic.allocateEntity( (short) 144, 0, 0, 0, this ); break;

                case 146: CityLogic.allocateEntity( (short) 146, 0, 0, 1, this );
                break;

                case 147: CityLogic.allocateEntity( (short) 147, 3, 0, 0, this );
                break;

                case 148: CityLogic.allocateEntity( (short) 148, 0, 0, 0, this ); break;

                case 152: CityLogic.allocateEntity( (short) 152, 4, 0, 0, this );
                // Type 152 holds twelve two-int pairs. The loop sets level 100 for entries 0 to 4
                // and entry 6, and level 0 for entry 5 and entries 7 to 11.
                this.slots[3] = null;
                this.slots[1] = null;
                this.slots[2] = null;
                this.slots[3] = new int[12][];
                this.slots[1] = new Segment[5];
                this.slots[2] = new Segment[4];
                for ( int i = 0; i < 12; i++ ) {
                    ( (int[][]) this.slots[3] )[i] = new int[2];
                }
                for ( int i = 0; i < 12; i++ ) {
                    // The byte cast leaves i unchanged for 0 to 11, so inRange is 1 exactly for
                    // entries 0 to 4.
                    byte index = (byte) i;
                    int inRange;
                    if ( index >= 0 && index <= 4 ) {
                        inRange = 1;
                    } else {
                        inRange = 0;
                    }
                    if ( inRange == 0 && i != 6 ) {
                        GameLogic.setLevel( (byte) i, 0, this );
                    } else {
                        GameLogic.setLevel( (byte) i, 100, this );
                    }
                } break;

                case 154: CityLogic.allocateEntity( (short) 154, 0, 0, 0, this ); break;

                case 156: CityLogic.allocateEntity( (short) 156, 0, 0, 0, this ); break;

                case 157: CityLogic.allocateEntity( (short) 157, 4, 0, 0, this ); break;

                case 162: {
                CityLogic.allocateEntity( (short) 162, 2, 0, 0, this );
                // Type 162 owns a type-51 actor in slots[0]. dispatchEvent treats it as the
                // dialog, and release2 detaches it and clears its slots[6].
                Actor child = new Actor( 51 );
                this.slots[0] = child; break;
                }

                case 164: CityLogic.allocateEntity( (short) 164, 3, 0, 0, this );
                // Seventeen bytes in slots[0], each set to 0.
                this.slots[0] = new byte[17];
                this.slots[1] = null;
                for ( int i = 0; i < 17; i++ ) {
                    ( (byte[]) this.slots[0] )[i] = 0;
                } break;

                case 165: {
                // The four named segments sit at slots[1] (static), slots[3] (wap), slots[2]
                // (wapstatic) and slots[0] (NULL). processState's case 32 compares the trimmed
                // implementation name against slots 0, 1, 3 and 2, in that order, to pick filters
                // 0 to 3.
                CityLogic.allocateEntity( (short) 165, 4, 0, 0, this );
                Segment staticSegment = new Segment( CityLogic.toShortString( "static" ), 3 );
                this.slots[1] = staticSegment;
                Segment wapSegment = new Segment( CityLogic.toShortString( "wap" ), 3 );
                this.slots[3] = wapSegment;
                Segment wapStaticSegment = new Segment( CityLogic.toShortString( "wapstatic" ), 3 );
                this.slots[2] = wapStaticSegment;
                new Segment( CityLogic.toShortString( "" ), 3 );
                Segment nullSegment = new Segment( CityLogic.toShortString( "NULL" ), 3 );
                this.slots[0] = nullSegment; break;
                }

                case 167: CityLogic.allocateEntity( (short) 167, 5, 12, 0, this );
                // Code-167 actors put -1 in flags[4] and flags[11]. dispatchEvent's cases 13 and
                // 145 test whether an actor's type belongs to the 167 chain.
                GameLogic.resetPriority( this );
                this.flags[4] = -1;
                this.flags[11] = -1; break;

                case 168: {
                CityLogic.allocateEntity( (short) 168, 8, 0, 0, this );
                // Room for 300 Cell2 entries. The copy constructor for kind 168 copies as many as
                // GameLogic.countEntries reports, so that count must stay at or below 300. The six
                // Conditions go in slots 2 to 7 with codes 1, 7, 6, 2, 4 and 5.
                this.slots[1] = null;
                this.slots[1] = new Cell2[300];
                Condition first = new Condition( 1 );
                this.slots[2] = first;
                Condition second = new Condition( 7 );
                this.slots[3] = second;
                Condition third = new Condition( 6 );
                this.slots[4] = third;
                Condition fourth = new Condition( 2 );
                this.slots[5] = fourth;
                Condition fifth = new Condition( 4 );
                this.slots[6] = fifth;
                Condition sixth = new Condition( 5 );
                this.slots[7] = sixth;
                new Condition( 0 );
                // slots[0] is a type-131 actor, as in the copy constructor for kind 168.
                Actor child = new Actor( 131 );
                this.slots[0] = child; break;
                }

                case 169: {
                CityLogic.allocateEntity( (short) 169, 25, 8, 8, this );
                // Type 169 keeps a type-162 panel in slots[14], which dispatchEvent offers events
                // to before this actor's own input, and a type-157 child in slots[15]. The child
                // is added under this actor before the panel.
                CityLogic.setTheme( 5144733, this );
                this.slots[16] = null;
                Actor panel = new Actor( 162 );
                this.slots[14] = panel;
                Actor child = new Actor( 157 );
                this.slots[15] = child;
                CityLogic.addChild( (Actor) this.slots[15], this );
                CityLogic.addChild( (Actor) this.slots[14], this ); break;
                }

                case 171: CityLogic.allocateEntity( (short) 171, 0, 0, 0, this );
                // Type 171 starts state and flagOne at -1.
                this.state = -1;
                this.flagOne = -1; break;

                case 173: CityLogic.allocateEntity( (short) 173, 2, 0, 1, this );
                this.slots[0] = new Actor[4];
                this.slots[1] = new int[4];
                break;

                case 174: {
                CityLogic.allocateEntity( (short) 174, 6, 0, 1, this );
                Vector vector = new Vector( 0, 32 );
                this.slots[4] = vector;
                break;
                }

                case 175: CityLogic.allocateEntity( (short) 175, 0, 0, 0, this ); break;

                case 180: CityLogic.allocateEntity( (short) 180, 5, 7, 0, this );
                GameLogic.resetPriority( this );
                this.flags[4] = -1; break;

                case 181: {
                // Type 181 tracks two unit groups in slots[1] and slots[2]. flags[1] = -1 means
                // processState has no marker pending, and counters[0] starts at 25000.
                CityLogic.allocateEntity( (short) 181, 5, 2, 4, this );
                this.flags[1] = -1;
                this.flags[0] = -1;
                Group firstGroup = new Group( 0 );
                this.slots[1] = firstGroup;
                Actor child = new Actor( 171 );
                this.slots[0] = child;
                Group secondGroup = new Group( 1 );
                this.slots[2] = secondGroup;
                Actor table = new Actor( 129 );
                this.slots[4] = table;
                this.counters[0] = 25000;
                this.state = 1;
                break;
                }

                case 182: CityLogic.allocateEntity( (short) 182, 3, 1, 1, this );
                // Type 182 plays keyframes: tick reads its track from slots[2] and writes the
                // channel values into slots[1].
                GameLogic.initBuffer( this );
                GameLogic.setupOverlay( this ); break;

                // Any kind without a case, such as 158, gets code 158 with no storage at all.
                default: CityLogic.allocateEntity( (short) 158, 0, 0, 0, this );
        } }

// Generic game entity: its behaviour depends on its type, and the per-type data lives in slots and counters.

	public Actor(int i, int n) {
		// n selects the kind and i is its argument. i is the theme for code 23, a stored value for
		// 151, a byte count for 33, a key seed for 45 and a colour for the default code 90.
		switch (n) {
		case 0:
		case 23:
		case 74:
		case 179:
		case 169:
		case 10: {
			// Kinds 0, 10, 23, 74, 169 and 179 all become code 23 with theme i. Through Actor(int)
			// the same kinds get other codes.
			CityLogic.allocateEntity((short) 23, 14, 8, 8, this);
			CityLogic.setTheme(i, this);
			break;
		}
		case 151: {
			CityLogic.allocateEntity((short) 151, 3, 0, 1, this);
			slots[1] = null;
			counters[0] = i;
			// The segment array's length comes from GameLogic.mapIndexToCode applied to this
			// actor's level, which is read right after allocation.
			Segment[] segList = new Segment[GameLogic.mapIndexToCode(CityLogic.getLevel(this))];
			slots[1] = segList;
			break;
		}
		case 33: {
			CityLogic.allocateEntity((short) 33, 1, 0, 2, this);
			slots[0] = null;
			counters[0] = i;
			// i sizes the byte array, so it must not be negative. counters[0] records it.
			slots[0] = new byte[i];
			break;
		}
		case 45: {
			CityLogic.allocateEntity((short) 45, 5, 0, 6, this);
			slots[4] = null;
			// Type 45 holds 14523 shorts in slots[4], which release2 zeroes in place, and two
			// 454-int arrays in slots[2] and slots[3].
			slots[4] = new short[14523];
			slots[2] = new int[454];
			slots[3] = new int[454];
			Node pNode = new Node(this, 1);
			slots[0] = pNode;
			counters[1] = -1;
			counters[2] = -1;
			counters[3] = -1;
			counters[4] = -1;
			// counters[5] is the key refresh's case 45 passes to CityLogic.findObject. It is
			// derived by GameLogic.mixBits from a fixed value and i.
			int grandparentCode = GameLogic.mixBits(2195523, i);
			counters[5] = grandparentCode;
			break;
		}
		default: {
			// Every other kind, 90 included, gets code 90 with colour i.
			CityLogic.allocateEntity((short) 90, 9, 7, 2, this);
			CityLogic.setColor(i, this);
		}
		}
	}

	// Drops the references held for this actor's type and hands its resources back.
	public void release2() {
		// Each case undoes what that type's constructor, refresh and processState stored. Child
		// actors get release2, objects that refresh found go to GameLogic.updateChildren, and the
		// remaining slots are set to null. A type with no case is detached from its parent and
		// loses slots[3].
		switch (type) {
		case 0: {
			slots[23] = null;
			// slots[24] is released and dropped before CityLogic.releaseResources runs for this
			// actor.
			if ((Actor) slots[24] != null) {
				((Actor) slots[24]).release2();
				slots[24] = null;
			}
			slots[26] = null;
			slots[27] = null;
			slots[25] = null;
			CityLogic.releaseResources(this);
		}
			break;
		case 4: {
			// slots[3] is the type-152 actor from the type-4 constructor. Its slots[1] and
			// slots[2] hold 5 and 4 segments, the counts these two loops clear.
			Actor actor = (Actor) slots[3];
			for (int i = 0; i < 5; i++) {
				((Segment[]) actor.slots[1])[i] = null;
			}
			actor.slots[0] = null;
			for (int i = 0; i < 4; i++) {
				((Segment[]) actor.slots[2])[i] = null;
			}
			// slots[5] is the object refresh's case 4 found.
			GameLogic.updateChildren((Actor) slots[5]);
			slots[5] = null;
		}
			break;
		case 6: {
			// slots[10] is the type-18 view. When it is last in its chain and the board in
			// slots[9] is active, the screen is disabled before the view is released and detached.
			if ((Actor) slots[10] != null) {
				if (GameLogic.isLastInChain((Actor) slots[10]) && CityLogic.isActive((Actor) slots[9])) {
					CityLogic.setEnabled(false, this);
				}
				CityLogic.clearViewLinks((Actor) slots[10]);
				((Actor) slots[10]).release2();
				CityLogic.setParent(null, (Actor) slots[10]);
			}
			// Removes the screen from the update, render and input lists, then pauses the type-91
			// controller list in slots[17].
			CityLogic.unregisterUpdate(this);
			CityLogic.unregisterRender(this);
			CityLogic.unregisterInput(this);
			((Actor) slots[17]).pause();
			// slots[14] holds the task Controller that tick's case 6 creates for a busy unit. It
			// goes back through GameLogic.releaseHandle.
			if ((Controller) slots[14] != null) {
				GameLogic.releaseHandle((Controller) slots[14], this);
				slots[14] = null;
			}
			CityLogic.clearChild((Actor) slots[1]);
			((Actor) slots[8]).pause();
			slots[18] = null;
			// rootChild is root.slots[10].slots[9], which refresh's case 6 linked to slots[16]. It
			// is reset and loses its owner only when that link exists.
			Actor rootChild = (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[9];
			if ((Actor) slots[16] != null) {
				CityLogic.resetActor(rootChild);
				GameLogic.resetState(rootChild);
				GameLogic.setOwner(null, rootChild);
				GameLogic.updateChildren((Actor) slots[16]);
			}
			CityLogic.finishActor(this);
		}
			break;
		case 10: {
			// Detaches the type-141 list in slots[26], then releases and drops each of the 24
			// entries of slots[16].
			CityLogic.setParent(null, (Actor) slots[26]);
			for (int i = 0; i < 24; i++) {
				if (((Actor[]) slots[16])[i] != null) {
					((Actor[]) slots[16])[i].release2();
					((Actor[]) slots[16])[i] = null;
				}
			}
			for (int i = 0; i < 7; i++) {
				((Segment[]) slots[23])[i] = null;
			}
			// four groups of three cells, each cell owning two sub-slots
			for (int group = 0; group < 4; group++) {
				int groupBase = 3 * group;
				for (int j = 0; j < 3; j++) {
					int cell = groupBase + j;
					((Actor[]) slots[32])[cell] = null;
					((Actor[]) slots[19])[cell] = null;
					int cellBase = 2 * cell;
					for (int k = 0; k < 2; k++) {
						Actor[] subCells = (Actor[]) slots[31];
						int sub = cellBase + k;
						subCells[sub] = null;
						((Actor[]) slots[16])[sub] = null;
					}
				}
				int pairBase = 2 * group;
				for (int j = 0; j < 2; j++) {
					((Actor[]) slots[18])[pairBase + j] = null;
				}
				int sideBase = 2 * group;
				for (int j = 0; j < 2; j++) {
					Actor[] sides = (Actor[]) slots[28];
					int side = sideBase + j;
					sides[side] = null;
					((Actor[]) slots[17])[side] = null;
				}
				((Actor[]) slots[27])[group] = null;
			}
			slots[22] = null;
			slots[25] = null;
			slots[30] = null;
			slots[21] = null;
			slots[20] = null;
			slots[29] = null;
			slots[15] = null;
			// slots[24] is the object refresh's case 10 found.
			GameLogic.updateChildren((Actor) slots[24]);
			slots[24] = null;
			GameLogic.disposeActor(this);
		}
			break;
		case 11: {
			// Type 11 comes from Actor(int, int, boolean). slots 23 to 25 go through
			// GameLogic.resetState(true, ...) before they are dropped, and the segment arrays are
			// cleared by their own lengths, 4 for slots[14] and 3 for slots[13].
			if ((Actor) slots[23] != null) {
				GameLogic.resetState(true, (Actor) slots[23]);
				slots[23] = null;
			}
			if ((Actor) slots[25] != null) {
				GameLogic.resetState(true, (Actor) slots[25]);
				slots[25] = null;
			}
			if ((Actor) slots[24] != null) {
				GameLogic.resetState(true, (Actor) slots[24]);
				slots[24] = null;
			}
			slots[20] = null;
			for (int i = 0; i < ((Segment[]) slots[14]).length; i++) {
				((Segment[]) slots[14])[i] = null;
			}
			for (int i = 0; i < ((Segment[]) slots[13]).length; i++) {
				((Segment[]) slots[13])[i] = null;
			}
			slots[12] = null;
			slots[30] = null;
			slots[26] = null;
			slots[11] = null;
			slots[19] = null;
			slots[21] = null;
			slots[17] = null;
			slots[27] = null;
			CityLogic.recycleActor(this);
		}
			break;
		case 170: {
			// Type 170 detaches slots[2] and hands back slots[0], which refresh's case 170 found.
			if ((Actor) slots[2] != null) {
				CityLogic.setParent(null, (Actor) slots[2]);
			}
			slots[2] = null;
			slots[1] = null;
			if ((Actor) slots[0] != null) {
				GameLogic.updateChildren((Actor) slots[0]);
				slots[0] = null;
			}
		}
			break;
		// Type 50 passes release on to slots[5], the same child processState and refresh pass to.
		case 50: {
			((Actor) slots[5]).release2();
		}
			break;
		case 124: {
			for (int m = 0; m < ((Sprite[]) slots[1]).length; m++) {
				((Sprite[]) slots[1])[m] = null;
			}
			if ((Actor) slots[2] != null) {
				GameLogic.updateChildren((Actor) slots[2]);
			}
			slots[2] = null;
			slots[3] = null;
			slots[0] = null;
		}
			break;
		case 47: {
			slots[2] = null;
			slots[0] = null;
			for (int float_index = 0; float_index < ((Palette[]) slots[1]).length; float_index++)
				((Palette[]) slots[1])[float_index] = null;
			if ((Actor) slots[5] != null) {
				// The resources attachSlot loaded for the entries of the layer (addIndexed) go.
				int kind = CityLogic.getIndex((Actor) slots[5]);
				// Walks the ListNode chain at slots[5].slots[7].slots[0]. Each node's byte value,
				// together with the index of slots[5], selects the entry of slots[4] to drop, and
				// that entry is nulled before its object goes to updateChildren.
				for (ListNode node = (ListNode) ((Actor) ((Actor) slots[5])
						.slots[7]).slots[0]; node != null; node = node.next) {
					int randVal = CityLogic.offsetFor(kind, GameLogic.getByteValue(node.value));
					Actor actor = ((Actor[]) slots[4])[randVal];
					((Actor[]) slots[4])[randVal] = null;
					GameLogic.updateChildren(actor);
				}
			}
			if ((Actor) slots[3] != null) {
				GameLogic.updateChildren((Actor) slots[3]);
				slots[3] = null;
			}
			slots[5] = null;
		}
			break;
		case 151: {
			// Clears the segment array built by the two-int constructor, then hands back slots[2],
			// the link refresh's case 151 stores once.
			for (int m = 0; m < ((Segment[]) slots[1]).length; m++) {
				((Segment[]) slots[1])[m] = null;
			}
			if ((Actor) slots[2] != null) {
				GameLogic.updateChildren((Actor) slots[2]);
				slots[2] = null;
			}
			slots[0] = null;
		}
			break;
		case 88: {
			// Type 88 clears its view links and panels, hands back slots[13] from refresh, and
			// then releases slots[5].
			CityLogic.clearViewLinks(this);
			GameLogic.clearPanels(this);
			slots[8] = null;
			slots[16] = null;
			slots[15] = null;
			GameLogic.updateChildren((Actor) slots[13]);
			slots[13] = null;
			slots[19] = null;
			slots[20] = null;
			((Actor) slots[5]).release2();
		}
			break;
		case 67: {
			// Walks the ten wrappers processState built in slots[7] and clears the matching
			// slots[15] entry for each wrapper present.
			for (int i = 0; i < 10; i++) {
				if (((Actor[]) slots[7])[i] != null) {
					((Actor[]) slots[7])[i].release2();
					((Actor[]) slots[7])[i] = null;
					((Actor[]) slots[15])[i] = null;
				}
			}
			if ((Actor) slots[6] != null) {
				((Actor) slots[6]).release2();
				slots[6] = null;
				slots[6] = null;
			}
			slots[5] = null;
			for (int i = 0; i < ((Actor[]) slots[8]).length; i++)
				((Actor[]) slots[8])[i] = null;
			slots[9] = null;
			slots[11] = null;
			slots[12] = null;
			if ((Actor) slots[10] != null) {
				GameLogic.updateChildren((Actor) slots[10]);
				slots[10] = null;
			}
			slots[14] = null;
		}
			break;
		case 20: {
			GameLogic.closeMenu(this);
		}
			break;
		case 44: {
			CityLogic.recycleActor(this);
		}
			break;
		case 134: {
			slots[13] = null;
			slots[10] = null;
			GameLogic.releaseScene(this);
		}
			break;
		case 63: {
			// Type 63 detaches slots[12], which processState parented under slots[13], and hands
			// back slots[10] from refresh.
			if ((Actor) slots[12] != null) {
				CityLogic.setParent(null, (Actor) slots[12]);
				slots[12] = null;
			}
			slots[13] = null;
			if ((Actor) slots[10] != null) {
				GameLogic.updateChildren((Actor) slots[10]);
				slots[10] = null;
			}
			slots[14] = null;
			slots[8] = null;
			GameLogic.closeMenu(this);
		}
			break;
		case 5: {
			// slots[1] is the type-21 panel processState's case 5 created, and its release2
			// releases the three wrappers. Once slots[1] is null, processState can build a new
			// panel.
			if ((Actor) slots[1] != null) {
				((Actor) slots[1]).release2();
				slots[1] = null;
			}
			slots[0] = null;
			slots[4] = null;
			slots[8] = null;
			slots[7] = null;
			slots[2] = null;
			slots[3] = null;
			// slots[6] and slots[5] are the two objects refresh's case 5 found.
			if ((Actor) slots[6] != null) {
				GameLogic.updateChildren((Actor) slots[6]);
				slots[6] = null;
			}
			if ((Actor) slots[5] != null) {
				GameLogic.updateChildren((Actor) slots[5]);
				slots[5] = null;
			}
		}
			break;
		case 90: {
			GameLogic.releaseScene(this);
			break;
		}
		case 30: {
			GameLogic.releaseResources(this);
			CityLogic.setParent(null, this);
			slots[3] = null;
		}
			break;
		// Types 39 and 139 hold nothing to release.
		case 39:
		case 139:
			break;
		case 95: {
			slots[10] = null;
			GameLogic.releaseScene(this);
		}
			break;
		case 21: {
			// For each of the three positions, the wrapper in slots[0] is released and the child
			// in slots[2] is detached. These are the arrays processState's case 5 filled.
			for (int i = 0; i < 3; i++) {
				Actor actor = ((Actor[]) slots[0])[i];
				if (actor != null) {
					actor.release2();
					((Actor[]) slots[0])[i] = null;
				}
				Actor linked = ((Actor[]) slots[2])[i];
				if (linked != null) {
					CityLogic.setParent(null, linked);
					((Actor[]) slots[2])[i] = null;
				}
			}
		}
			break;
		case 15: {
			// Type 15 comes from the three-flag constructor, which makes slots[10] an eight-actor
			// array.
			for (int i = 0; i < ((Actor[]) slots[10]).length; i++) {
				((Actor[]) slots[10])[i] = null;
			}
			slots[9] = null;
			if ((Actor) slots[11] != null) {
				CityLogic.unregisterUpdate((Actor) slots[11]);
				slots[11] = null;
			}
			GameLogic.releaseScene(this);
		}
			break;
		case 28:
		case 184: {
			slots[11] = null;
			CityLogic.recycleActor(this);
			// The prompt hands back its package, so the next prompt reads its soft keys as the
			// data has them, not as the last bind set them.
			if ((Actor) slots[4] != null) {
				GameLogic.updateChildren((Actor) slots[3]);
				slots[3] = null;
				slots[4] = null;
			}
		}
			break;
		case 107: {
			// Only the first counters[7] entries are cleared, the count processState stored with
			// the kept matches.
			if ((Actor[]) slots[10] != null) {
				for (int i = 0; i < counters[7]; i++) {
					((Actor[]) slots[10])[i] = null;
				}
			}
			slots[10] = null;
			counters[7] = 0;
			CityLogic.recycleActor(this);
		}
			break;
		// Type 18 releases its three children: slots[5], the type-124 actor in slots[8] and the
		// type-111 actor in slots[6]. It also cuts the Cell in slots[9] loose from the parent
		// processState gave it.
		case 18: {
			((Actor) slots[5]).release2();
			CityLogic.clearViewLinks(this);
			((Actor) slots[8]).release2();
			((Actor) slots[6]).release2();
			slots[12] = null;
			slots[11] = null;
			((Cell) slots[9]).parent = null;
			slots[7] = null;
			if ((Actor) slots[10] != null) {
				GameLogic.updateChildren((Actor) slots[10]);
				slots[10] = null;
			}
		}
			break;
		case 155: {
			// The party actor is not released when the head node's slots[7] is the current
			// player's actor.
			Actor headActor = GameLogic.getHeadNode();
			boolean isHead = (headActor.slots[7] != null && (Actor) headActor.slots[7] == CityLogic
					.findPlayerActor(CityLogic.getCurrentPlayer()));
			if (!isHead) {
				CityLogic.findPlayerActor(this).release2();
			}
		}
			break;
		case 162: {
			// slots[0] is the type-51 actor from the constructor.
			Actor actor = (Actor) slots[0];
			CityLogic.setParent(null, actor);
			actor.slots[6] = null;
			slots[1] = null;
		}
			break;
		case 46: {
			slots[10] = null;
			slots[5] = null;
			slots[6] = null;
			slots[12] = null;
			if ((Actor) slots[11] != null) {
				CityLogic.unregisterUpdate((Actor) slots[11]);
				slots[11] = null;
			}
			if ((Actor) slots[13] != null) {
				CityLogic.setParent(null, (Actor) slots[13]);
				slots[13] = null;
			}
			for (int i = 0; i < ((Segment[]) slots[7]).length; i++) {
				((Segment[]) slots[7])[i] = null;
			}
			if ((Actor) slots[8] != null) {
				GameLogic.updateChildren((Actor) slots[8]);
				slots[8] = null;
			}
		}
			break;
		case 13:
		case 119:
		case 161:
		case 166: {
			CityLogic.recycleActor(this);
		}
			break;
		case 157: {
			// Type 157 releases the kind-183 wrapper processState made in slots[1], then hands
			// back slots[2], which refresh's case 157 found.
			if ((Actor) slots[1] != null) {
				((Actor) slots[1]).release2();
				slots[1] = null;
			}
			slots[0] = null;
			GameLogic.updateChildren((Actor) slots[2]);
			slots[2] = null;
		}
			break;
		// Type 103 releases and detaches its map view and pauses the controller list in slots[14].
		// It then clears its three segment entries and hands back slots[12] from refresh.
		case 103: {
			((Actor) slots[13]).release2();
			CityLogic.setParent(null, (Actor) slots[13]);
			((Actor) slots[14]).pause();
			for (int i = 0; i < ((Segment[]) slots[10]).length; i++) {
				((Segment[]) slots[10])[i] = null;
			}
			GameLogic.updateChildren((Actor) slots[12]);
			slots[12] = null;
			slots[9] = null;
			CityLogic.finishActor(this);
		}
			break;
		case 145: {
			CityLogic.recycleActor(this);
		}
			break;
		case 89:
		case 132:
		case 150:
		case 159: {
			slots[8] = null;
			GameLogic.closeMenu(this);
		}
			break;
		case 27:
		case 75:
		case 108:
		case 133:
		case 137:
		case 143: {
			CityLogic.finishActor(this);
		}
			break;
		case 45: {
			// The short array is zeroed in place rather than dropped, and slots[1], found by
			// refresh's case 45, is handed back.
			for (int i = 0; i < ((short[]) slots[4]).length; i++) {
				((short[]) slots[4])[i] = 0;
			}
			if ((Actor) slots[1] != null) {
				GameLogic.updateChildren((Actor) slots[1]);
				slots[1] = null;
			}
		}
			break;
		case 73: {
			// slots[0] is the object refresh's case 73 found, and slots[1] was read out of it.
			if ((Actor) slots[0] != null) {
				GameLogic.updateChildren((Actor) slots[0]);
			}
			slots[1] = null;
			slots[0] = null;
		}
			break;
		case 74: {
			CityLogic.releaseResources(this);
		}
			break;
		case 121: {
			slots[9] = null;
			slots[10] = null;
			GameLogic.releaseScene(this);
		}
			break;
		case 111: {
			((Actor) slots[0]).release2();
			((Actor) slots[1]).release2();
			slots[2] = null;
		}
			break;
		case 77: {
			// counters[7] goes back to -1, the value the constructor gave it.
			slots[8] = null;
			slots[14] = null;
			counters[7] = -1;
			for (int i = 0; i < 5; i++) {
				if (((Actor[]) slots[11])[i] != null) {
					((Actor[]) slots[11])[i].release2();
					((Actor[]) slots[11])[i] = null;
					((Actor[]) slots[17])[i] = null;
				}
			}
			for (int i = 0; i < ((Actor[]) slots[17]).length; i++) {
				((Actor[]) slots[17])[i] = null;
			}
			for (int i = 0; i < ((Actor[]) slots[16]).length; i++) {
				((Actor[]) slots[16])[i] = null;
			}
			CityLogic.recycleActor(this);
		}
			break;
		case 169: {
			CityLogic.setRef8(null, (Actor) slots[15]);
			slots[18] = null;
			slots[21] = null;
			slots[23] = null;
			slots[15] = null;
			slots[14] = null;
			slots[20] = null;
			GameLogic.updateChildren((Actor) slots[17]);
			slots[17] = null;
			GameLogic.disposeActor(this);
		}
			break;
		case 179: {
			CityLogic.unregisterUpdate(this);
			CityLogic.releaseResources(this);
		}
			break;
		case 23: {
			GameLogic.disposeActor(this);
		}
			break;
		case 101: {
			// counters[2] is 5 from the button constructor, so only the first 5 of the 10 entries
			// in slots[14] are released, together with the matching slots[19] entries.
			for (int i = 0; i < counters[2]; i++) {
				if (((Actor[]) slots[14])[i] != null) {
					((Actor[]) slots[14])[i].release2();
					((Actor[]) slots[14])[i] = null;
					((Actor[]) slots[19])[i] = null;
				}
			}
			slots[15] = null;
			slots[16] = null;
			slots[13] = null;
			slots[10] = null;
			GameLogic.releaseScene(this);
		}
			break;
		case 7: {
			// Unlike the other cases, this one returns at once. A linked actor is removed from the
			// Vector at CityLogic.cursor.slots[4], any other actor only drops slots[3], and both
			// paths clear flagOne.
			if (CityLogic.hasActiveLink(this)) {
				((Vector) CityLogic.cursor.slots[4]).removeElement(this);
				flagOne = 0;
			} else {
				slots[3] = null;
				flagOne = 0;
			}
			return;
		}
		case 181: {
			Group group = (Group) slots[1];
			// A group whose count is 1 first drops its pending entry and hands back its actor;
			// every group is then cleared. The second group gets the same treatment.
			if (group.count != 1) {
				CityLogic.clearGroup(group);
			} else {
				group.pending = null;
				if (group.actor != null) {
					GameLogic.updateChildren(group.actor);
					group.actor = null;
				}
				CityLogic.clearGroup(group);
			}
			group = (Group) slots[2];
			if (group.count != 1) {
				CityLogic.clearGroup(group);
			} else {
				group.pending = null;
				if (group.actor != null) {
					GameLogic.updateChildren(group.actor);
					group.actor = null;
				}
				CityLogic.clearGroup(group);
			}
		}
			break;
		case 81: {
			slots[3] = null;
			slots[0] = null;
			slots[1] = null;
			slots[2] = null;
			slots[4] = null;
			if ((Actor) slots[5] != null) {
				GameLogic.updateChildren((Actor) slots[5]);
				slots[5] = null;
			}
		}
			break;
		case 97: {
			// Type 97 undoes its constructor. The list in slots[29] is detached, the two type-157
			// children lose their link through CityLogic.setRef8, the four entries in slots[12]
			// are released, and slots[23] and slots[22] from refresh are handed back.
			CityLogic.setParent(null, (Actor) slots[29]);
			slots[29] = null;
			CityLogic.setRef8(null, (Actor) slots[10]);
			slots[10] = null;
			CityLogic.setRef8(null, (Actor) slots[11]);
			slots[11] = null;
			slots[33] = null;
			slots[35] = null;
			slots[28] = null;
			slots[18] = null;
			slots[34] = null;
			slots[37] = null;
			slots[27] = null;
			slots[14] = null;
			for (int i = 0; i < 4; i++) {
				if (((Actor[]) slots[12])[i] != null) {
					((Actor[]) slots[12])[i].release2();
					((Actor[]) slots[12])[i] = null;
				}
			}
			for (int i = 0; i < ((Actor[]) slots[38]).length; i++) {
				((Actor[]) slots[38])[i] = null;
			}
			for (int i = 0; i < ((Actor[]) slots[17]).length; i++) {
				((Actor[]) slots[17])[i] = null;
			}
			for (int i = 0; i < ((Actor[]) slots[16]).length; i++) {
				((Actor[]) slots[16])[i] = null;
			}
			for (int i = 0; i < ((Actor[]) slots[30]).length; i++) {
				((Actor[]) slots[30])[i] = null;
			}
			slots[19] = null;
			slots[20] = null;
			if ((Actor) slots[31] != null) {
				CityLogic.unregisterUpdate((Actor) slots[31]);
				slots[31] = null;
			}
			slots[39] = null;
			slots[32] = null;
			if ((Actor) slots[13] != null) {
				CityLogic.setPositionRef((Sprite) null, (Actor) slots[13]);
				slots[13] = null;
			}
			slots[15] = null;
			slots[36] = null;
			GameLogic.updateChildren((Actor) slots[23]);
			slots[23] = null;
			GameLogic.updateChildren((Actor) slots[22]);
			slots[22] = null;
			GameLogic.releaseScene(this);
		}
			break;
		default: {
			CityLogic.setParent(null, this);
			slots[3] = null;
		}
		}
	}

	// When a player finishes or stops, finds the actor that owns it and resets its sound state.
	public void playerUpdate(Player player, String event, Object eventData) {
		// slots[0] must hold an Actor array with at least four entries, the second group of sound
		// actors.
		Actor[] musicActors = (Actor[]) slots[0];
		// Any other event, such as a Player starting, is ignored.
		if (event == PlayerListener.END_OF_MEDIA || event == PlayerListener.STOPPED) {
			// Two groups are searched. Group 0 has one actor, found through the channel of canvas
			// path 0; group 1 has the four actors in slots[0].
			int[] groupSizes = new int[] { 1, 4 };
			int groupCount = groupSizes.length;
			// Each GameLogic.acquireLock here is matched by one CityLogic.decrementCounter: one
			// pair when nothing matches, two pairs when an actor is found.
			GameLogic.acquireLock();
			if (player.getState() == Player.PREFETCHED) {
				for (int group = 0; group < groupCount; group++) {
					for (int index = 0; index < groupSizes[group]; index++) {
						Actor actor = group == 0 ? GameLogic
								.channelOf(
										((Path[]) CityLogic.getCanvas().slots[1])[index])
								.actor
								: musicActors[index];
						if (actor != null
								&& (Player) actor.slots[2] == player) {
							GameLogic.acquireLock();
							CityLogic.stopPlayer(actor);
							CityLogic.loadSound(actor);
							CityLogic.decrementCounter();
							if (group == 0) {
								Path path = ((Path[]) CityLogic.getCanvas().slots[1])[index];
								short score = CityLogic
										.readScore(((Path[]) CityLogic.getCanvas().slots[1])[index]);
								path.actor.flags[1] = score;
								Path loopPath = ((Path[]) CityLogic.getCanvas().slots[1])[index];
								GameLogic.setLooping(
										GameLogic.isPathActive(((Path[]) CityLogic
												.getCanvas().slots[1])[index]),
										loopPath.actor);
							}
							if (GameLogic.isPathActive(((Path[]) CityLogic
									.getCanvas().slots[1])[index])) {
								GameLogic.startSound(((Path[]) CityLogic
										.getCanvas().slots[1])[index].actor);
							}
							CityLogic.decrementCounter();
							return;
						}
					}
				}
			}

			CityLogic.decrementCounter();
		}
	}

    public void processState() {
        switch (this.type) {
            case 5: {
                if (this.slots[1] != null) {
                    return;
                }
                this.slots[1] = new Actor((Actor)this.slots[8], this.state != 0, this.flagOne != 0);
                Actor panel = (Actor)this.slots[1];
                Palette palette = (Palette)this.slots[0];
                Actor[] children = (Actor[])panel.slots[2];
                Actor[] wrappers = (Actor[])panel.slots[0];
                Actor display = (Actor)panel.slots[1];
                // Only the first two children take a flag, from panel.state and panel.flagOne. The third
                // is left as constructed.
                Actor first = new Actor(37);
                GameLogic.setFlag(panel.state != 0, first);
                children[0] = first;
                Actor second = new Actor(37);
                GameLogic.setFlag(panel.flagOne != 0, second);
                children[1] = second;
                Actor third = new Actor(37);
                children[2] = third;
                // Runs after all three children are in children and before the wrappers that
                // reference them are created.
                GameLogic.layoutPanel(panel);
                wrappers[0] = new Actor(first, palette, 30);
                wrappers[1] = new Actor(second, palette, 17);
                wrappers[2] = new Actor(third, palette, 122);
                int i = 0;
                // Each wrapper is processed before its child is linked under display and moved to the
                // front, in index order 0, 1, 2.
                while (i < 3) {
                    wrappers[i].processState();
                    Actor child = children[i];
                    CityLogic.setParent(display, child);
                    CityLogic.moveToFront(child);
                    ++i;
                }
                GameLogic.resetPanels(this);
                return;
            }
            case 27: 
            case 75: 
            case 143: {
                GameLogic.updateAll(this);
                return;
            }
            case 6: {
                Actor city = CityLogic.getLinkedC(CityLogic.getCurrentPlayer());
                GameLogic.deactivateIfActive((Actor)this.slots[8]);
                this.flags[0] = 0;
                GameLogic.updateAll2(this);
                Actor child = (Actor)this.slots[10];
                child.processState();
                CityLogic.setParent((Actor)this.slots[1], child);
                CityLogic.moveToFront(child);
                GameLogic.updateCursor(true, true, CityLogic.hasPower(city), this);
                CityLogic.setDirection((byte)5, CityLogic.getOwnerLink((Actor)((Actor)this.slots[9]).slots[4]));
                ((Actor)this.slots[8]).start();
                Actor progress = CityLogic.getLinkedC5(CityLogic.getCurrentPlayer());
                if ((Actor)progress.slots[2] != null) {
                    CityLogic.setChildFlag(true, this);
                } else {
                    Actor lc10 = (Actor)this.slots[8];
                    if (lc10.type != 15) {
                        GameLogic.activateIfIdle(lc10);
                    } else {
                        CityLogic.resetLink(lc10);
                    }
                }
                Actor activeView = CityLogic.getActiveView();
                byte value = CityLogic.isActive(activeView) ? (byte)activeView.flagOne : 10;
                if (value != 10) {
                    this.flags[1] = value;
                }
                CityLogic.registerItem(child);
                if (!GameLogic.isTypeSupported(city)) {
                    GameLogic.initSettings(this);
                }
                if (GameLogic.isFlagSet(city)) {
                    GameLogic.setHighlighted(true, (Actor)this.slots[8]);
                }
                int[] arrn = this.counters;
                this.counters[10] = -1;
                arrn[9] = 0;
                int[] arrn2 = this.counters;
                this.counters[8] = -1;
                arrn2[7] = 0;
                CityLogic.updateIcons(this);
                return;
            }
            case 13: {
                CityLogic.flushBuffer(this);
                Actor lc = (Actor)this.slots[0];
                if (lc != null && CityLogic.getKind(lc) == 13) {
                    int slotIndex = GameLogic.findSlotIndex((Actor)this.slots[8], -30);
                    if (slotIndex >= 0) {
                        GameLogic.removeItem((Actor)this.slots[8], slotIndex);
                    }
                }
                // These three lookups take keys 12+n, 16+n and 20+n, so the key ranges stay apart
                // only while count is at most 4. For example, with count = 4 the first range is 12 to 15
                // and the second starts at 16.
                Actor activeView = (Actor)((Actor)GameLogic.getRootNode().slots[10]).slots[2];
                Actor list = (Actor)GameLogic.getObject(5, (Actor)this.slots[4]);
                int enabled = GameLogic.isEnabled() ? 1 : 0;
                GameLogic.layoutItems(list, enabled);
                GameLogic.layoutItems((Actor)GameLogic.getObject(6, (Actor)this.slots[4]), (int)(byte)activeView.state);
                CityLogic.layoutRow((Actor)this.slots[8], 0, this.counters[6]);
                Actor target = (Actor)this.slots[10];
                GameLogic.containsNode(CityLogic.getAncestor(0, (Actor)this.slots[8]), target);
                Actor current = CityLogic.getChildAt(((Actor)this.slots[8]).counters[2], (Actor)this.slots[8]);
                Actor lc5 = (Actor)this.slots[6];
                lc5.setEnabled((byte)current.flags[4] == -1);
                return;
            }
            case 18: {
                ((Actor)this.slots[5]).processState();
                Actor lc = (Actor)this.slots[8];
                GameLogic.visitNode((Actor)CityLogic.getCurrentPlayer().slots[4], lc);
                GameLogic.setParentLink((Actor)this.slots[12], (Actor)this.slots[8]);
                GameLogic.setParentLink((Actor)this.slots[12], (Actor)this.slots[6]);
                ((Cell)this.slots[9]).parent = (Actor)this.slots[12];
                if (CityLogic.isValid(GameLogic.getHeadNode())) {
                    CityLogic.refreshRecord(CityLogic.getCurrentPlayer());
                }
                CityLogic.registerItem(this);
                return;
            }
            case 20: 
            case 166: {
                CityLogic.flushBuffer(this);
                return;
            }
            case 28: {
                GameLogic.updateSidebar(this);
                return;
            }
            case 63: {
                CityLogic.flushBuffer(this);
                CityLogic.arrangeChildren((Actor)this.slots[8]);
                CityLogic.setParent((Actor)this.slots[13], (Actor)this.slots[12]);
                Actor progress = CityLogic.getLinkedC5(CityLogic.getCurrentPlayer());
                GameLogic.setItemCount(progress.counters[0], this);
                return;
            }
            case 67: {
                GameLogic.selectItem(GameLogic.getHeadNode().counters[0], this);
                GameLogic.setHighlighted(true, this);
                int i = 0;
                while (i < 5) {
                    GameLogic.clearEntry((Actor[])this.slots[8], i, 0);
                    ++i;
                }
                int j = 6;
                // Passes j - 1, so this loop clears entries 5 to 7.
                while (j < 9) {
                    GameLogic.clearEntry((Actor[])this.slots[8], j - 1, 0);
                    ++j;
                }
                CityLogic.setPage(0, this);
                CityLogic.setSelection(0, this);
                GameLogic.buildEntries(this);
                int k = 0;
                while (k < 10) {
                    ((Actor[])this.slots[7])[k] = new Actor(((Actor[])this.slots[15])[k], (Palette)this.slots[5], 76);
                    ((Actor[])this.slots[7])[k].processState();
                    ++k;
                }
                // slots[6] wraps the parent of slots[11], not slots[11] itself.
                Actor container = ((Actor)this.slots[11]).getParent();
                this.slots[13] = container;
                this.slots[6] = new Actor((Actor)this.slots[13], (Palette)this.slots[5], 76);
                ((Actor)this.slots[6]).processState();
                return;
            }
            case 103: {
                GameLogic.updateAll2(this);
                ((Actor)this.slots[13]).processState();
                CityLogic.setParent((Actor)this.slots[7], (Actor)this.slots[13]);
                Actor holder = (Actor)GameLogic.getObject(12, (Actor)this.slots[4]);
                Actor node = (Actor)this.slots[13];
                Actor list = (Actor)node.slots[1];
                // Puts node at the head of holder's chain: its slots[0] takes the old head and
                // holder.slots[0] points to it. When the chain was empty, list.slots[2] also points to
                // node. This is skipped when node is holder itself or when list.slots[2] equals
                // list.slots[3].
                if ((Actor)list.slots[2] != (Actor)list.slots[3] && node != holder) {
                    GameLogic.unlinkNode(node, list);
                    Actor head = (Actor)holder.slots[0];
                    if (head == null) {
                        list.slots[2] = node;
                    }
                    node.slots[0] = head;
                    holder.slots[0] = node;
                }
                CityLogic.invalidate(node);
                this.state = 1;
                GameLogic.setData((Segment)GameLogic.getObject(32, (Actor)this.slots[4]), (Actor)this.slots[6]);
                GameLogic.setToggle(-45, (Actor)this.slots[6]);
                GameLogic.setData((Segment)GameLogic.getObject(29, (Actor)this.slots[4]), (Actor)this.slots[5]);
                GameLogic.setToggle(-45, (Actor)this.slots[5]);
                return;
            }
            case 107: {
                Actor lc = null;
                CityLogic.flushBuffer(this);
                this.flags[0] = 0;
                Actor content = (Actor)this.slots[4];
                int count = (Integer)GameLogic.getObject(9, content);
                this.slots[10] = new Actor[count];
                this.counters[7] = count;
                Segment empty = new Segment(3);
                int i = 0;
                while (i < count) {
                    Segment name = (Segment)GameLogic.getObject(12 + i, content);
                    Segment la3 = (Segment)GameLogic.getObject(16 + i, content);
                    Segment la4 = (Segment)GameLogic.getObject(20 + i, content);
                    Actor lc16 = (Actor)GameLogic.getObject(25 + i, content);
                    Sprite sprite = (Sprite)lc16.slots[2];
                    ((Actor[])this.slots[10])[i] = new Actor(name, empty, la4, empty, la3, sprite, 130);
                    ++i;
                }
                Actor world = (Actor)GameLogic.getRootNode().slots[10];
                Actor products = (Actor)world.slots[13];
                Segment[] names = (Segment[])products.slots[1];
                int nameCount = products.counters[2];
                Actor[] matches = new Actor[this.counters[7]];
                int kept = 0;
                int j = 0;
                // Keeps only the entries that findMatching returns, packed in the order of names.
                // kept ends as the number kept.
                while (j < nameCount) {
                    Actor match = GameLogic.findMatching((Actor[])this.slots[10], this.counters[7], names[j], this);
                    if (match != null) {
                        int position = kept;
                        kept = position + 1;
                        matches[position] = match;
                    }
                    ++j;
                }
                int k = 0;
                while (k < this.counters[7]) {
                    if (GameLogic.findMatching(matches, this.counters[7], (Segment)((Actor[])this.slots[10])[k].slots[1], this) == null) {
                        ((Actor[])this.slots[10])[k] = lc;
                    }
                    ++k;
                }
                this.slots[10] = lc;
                this.slots[10] = matches;
                this.counters[7] = kept;
                Actor list = (Actor)this.slots[12];
                Actor[] entries = (Actor[])this.slots[10];
                int newCount = this.counters[7];
                int oldCount = list.counters[1];
                // Loops over the larger of the new and old row counts. Rows below newCount get a
                // sprite, and the remaining old rows are removed.
                int maxCount = newCount > oldCount ? newCount : oldCount;
                int row = 0;
                int removed = 0;
                // fill the rows that have a match, drop the rows left over
                while (row < maxCount) {
                    if (row < newCount) {
                        Actor item = CityLogic.getChildAt(row, list);
                        Actor icon = CityLogic.getAncestor(0, item);
                        icon.slots[2] = (Sprite)entries[row].slots[0];
                        if ((Sprite)icon.slots[2] != null && icon.flags[3] == 0 && icon.flags[4] == 0) {
                            CityLogic.findHit((int)((Sprite)icon.slots[2]).rotation, (int)((Sprite)icon.slots[2]).frame, icon);
                        }
                    } else {
                        // Extra rows are removed from the end. With oldCount = 5 old rows and newCount = 3
                        // matches, indices 4 and then 3 are removed, so no removal shifts a row
                        // that is still being filled.
                        GameLogic.removeItem(list, oldCount - removed - 1);
                        ++removed;
                    }
                    ++row;
                }
                // Stores the new row count only after the fill and remove loop, because the loop
                // reads the old count oldCount.
                list.counters[1] = newCount;
                CityLogic.layoutRow((Actor)this.slots[11], 0, 0);
                GameLogic.layoutItems(list, this.counters[6]);
                GameLogic.setMode(this.counters[8], true, true, (Actor)this.slots[12]);
                GameLogic.setWith(this.counters[8], this.flags[0] != 0, this);
                GameLogic.setMode(this.counters[8], true, true, (Actor)this.slots[12]);
                return;
            }
            case 108: {
                GameLogic.updateAll(this);
                if (this.counters[6] > 0) {
                    CityLogic.registerItem((Actor)this.slots[1]);
                }
                GameLogic.setOption(0, false, (Actor)((Actor)GameLogic.getRootNode().slots[10]).slots[9]);
                return;
            }
            case 32: {
                Actor cursor = CityLogic.cursor;
                if ((Actor)cursor.slots[2] == null) {
                    Actor newNames = new Actor(165);
                    cursor.slots[2] = newNames;
                }
                Actor names = (Actor)cursor.slots[2];
                Segment impl = new Segment(CityLogic.getAppPropertyValue(CityLogic.toShortString("MG_Impl")), 3);
                new Segment(CityLogic.getAppPropertyValue(CityLogic.toShortString("MG_Impl")), 3);
                int length = GameLogic.lengthOfString(impl.shorts);
                int first = 0;
                // first moves to the first character that is not a space or tab, and last to the last
                // one. With "  ab\t", length = 5 gives first = 2, last = 3 and a length of 2. An empty
                // or all-blank string gives a length of 0.
                int last = length - 1;
                // trim spaces and tabs from both ends
                while (first < length && (impl.shorts[first] == 32 || impl.shorts[first] == 9)) {
                    ++first;
                }
                while (last > first && (impl.shorts[last] == 32 || impl.shorts[last] == 9)) {
                    --last;
                }
                CityLogic.setShorts(CityLogic.substringFrom(first, last - first + 1, impl).shorts, impl);
                GameLogic.toLowerCase(impl);
                int filter = CityLogic.segmentsEqual((Segment)names.slots[0], impl) ? 0 : (CityLogic.segmentsEqual((Segment)names.slots[1], impl) ? 1 : (CityLogic.segmentsEqual((Segment)names.slots[3], impl) ? 2 : (CityLogic.segmentsEqual((Segment)names.slots[2], impl) ? 3 : 0)));
                CityLogic.refreshProducts(filter, this);
                return;
            }
            case 184: {
                GameLogic.updateSidebar(this);
                GameLogic.setData((Segment)GameLogic.getObject(15, (Actor)this.slots[4]), (Actor)this.slots[5]);
                GameLogic.setToggle(-44, (Actor)this.slots[5]);
                return;
            }
            case 145: {
                CityLogic.flushBuffer(this);
                int row = CityLogic.findLanguageRow(CityLogic.getSelectedTileId(), this);
                this.counters[6] = row;
                CityLogic.layoutRow((Actor)this.slots[8], 0, this.counters[6]);
                Actor target = (Actor)this.slots[10];
                GameLogic.containsNode(CityLogic.getAncestor(0, (Actor)this.slots[8]), target);
                if (CityLogic.getKind(this) == 12) {
                    GameLogic.setToggle(-45, (Actor)this.slots[5]);
                } else {
                    GameLogic.setToggle(-44, (Actor)this.slots[5]);
                }
                Actor current = CityLogic.getChildAt(((Actor)this.slots[8]).counters[2], (Actor)this.slots[8]);
                GameLogic.placeSprites(GameLogic.mapKeyToCode((byte)current.flags[10]), this);
                return;
            }
            case 50: {
                ((Actor)this.slots[5]).processState();
                return;
            }
            case 132: {
                CityLogic.flushBuffer(this);
                CityLogic.arrangeChildren((Actor)this.slots[8]);
                Actor content = (Actor)this.slots[4];
                Segment text = (Segment)GameLogic.getObject(this.counters[11], content);
                GameLogic.initWithArray(text, (Actor)this.slots[9]);
                Segment data = (Segment)GameLogic.getObject(this.counters[8], content);
                GameLogic.layoutColumns((Actor)this.slots[8], data, true);
                Actor target = (Actor)this.slots[9];
                GameLogic.containsNode(CityLogic.getAncestor(0, (Actor)this.slots[8]), target);
                GameLogic.setData((Segment)GameLogic.getObject(this.counters[10], content), (Actor)this.slots[6]);
                GameLogic.setToggle(this.counters[9], (Actor)this.slots[6]);
                GameLogic.setData((Segment)GameLogic.getObject(this.counters[7], content), (Actor)this.slots[5]);
                GameLogic.setToggle(this.counters[6], (Actor)this.slots[5]);
                return;
            }
            case 115: {
                this.slots[8] = new Actor(127);
                this.slots[9] = new Actor(3);
                this.slots[2] = new Actor(35);
                this.slots[16] = new Actor(78);
                this.slots[4] = new Actor(38);
                this.slots[6] = new Actor(62);
                Actor[] entries = new Actor[2];
                Segment empty = new Segment(3);
                Segment prefix = new Segment(GameLogic.copyArray(CityLogic.toShortString("a"), empty), 3);
                // Both entries get slots built from entries while entries is still being filled.
                entries[0] = new Actor(GameLogic.copyArray(new Segment(1, 3), prefix), CityLogic.createDefaultSlots(entries), 6, 117);
                entries[1] = new Actor(GameLogic.copyArray(new Segment(2, 3), prefix), CityLogic.createDefaultSlots(entries), 6, 117);
                this.slots[3] = entries;
                this.slots[0] = new Actor(69);
                this.slots[17] = new Actor(14);
                this.slots[5] = new Actor((Actor)this.slots[17], 149);
                this.slots[7] = new Actor(140);
                this.slots[15] = new Actor(120);
                this.slots[14] = new Actor(53);
                this.slots[11] = new Context(1);
                Context context = (Context)this.slots[11];
                context.primary = (Actor)this.slots[15];
                context.secondary = (Actor)this.slots[14];
                this.slots[12] = new Meter[7];
                Meter[] meters = (Meter[])this.slots[12];
                meters[2] = new Meter(3);
                meters[3] = new Meter(2);
                meters[4] = new Meter(1);
                this.slots[10] = new Slot[21];
                this.slots[1] = new Actor(105);
                int[] values = new int[]{7, 8, 9, 10};
                Actor lc3 = (Actor)this.slots[1];
                lc3.slots[1] = null;
                // Holds the four values from values, and counters[2] records that length of 4.
                lc3.slots[1] = new int[4];
                lc3.counters[2] = 4;
                int i = 0;
                while (i < 4) {
                    ((int[])lc3.slots[1])[i] = values[i];
                    ++i;
                }
                Slot lm = new Slot(2);
                GameLogic.readBuffer(0, new int[]{8, 9, 8, 9}, 4, 0, lm);
                ((Slot[])this.slots[10])[lm.id] = lm;
                Slot lm2 = new Slot(7);
                GameLogic.readBuffer(1, new int[]{11, 12, 13, 8}, 4, 0, lm2);
                ((Slot[])this.slots[10])[lm2.id] = lm2;
                Slot lm3 = new Slot(7);
                GameLogic.readBuffer(2, new int[]{10, 11, 10, 11}, 4, 0, lm3);
                ((Slot[])this.slots[10])[lm3.id] = lm3;
                Slot lm4 = new Slot(5);
                GameLogic.readBuffer(3, new int[]{15, 14, 15, 16}, 4, 2, lm4);
                ((Slot[])this.slots[10])[lm4.id] = lm4;
                Slot lm5 = new Slot(2);
                GameLogic.readBuffer(4, new int[]{13, 13, 12, 11}, 4, 3, lm5);
                ((Slot[])this.slots[10])[lm5.id] = lm5;
                Slot lm6 = new Slot(2);
                GameLogic.readBuffer(5, new int[]{11, 11, 12, 13}, 4, 3, lm6);
                ((Slot[])this.slots[10])[lm6.id] = lm6;
                Slot lm7 = new Slot(1);
                GameLogic.readBuffer(6, new int[]{16, 16, 16, 16}, 4, 0, lm7);
                ((Slot[])this.slots[10])[lm7.id] = lm7;
                Slot lm8 = new Slot(1);
                GameLogic.readBuffer(8, new int[]{15, 14, 15, 8}, 4, 0, lm8);
                ((Slot[])this.slots[10])[lm8.id] = lm8;
                Slot lm9 = new Slot(1);
                GameLogic.readBuffer(7, new int[]{15, 14, 15, 9}, 4, 0, lm9);
                ((Slot[])this.slots[10])[lm9.id] = lm9;
                Slot lm10 = new Slot(0);
                GameLogic.readBuffer(9, new int[]{15, 14, 15, 11}, 4, 1, lm10);
                ((Slot[])this.slots[10])[lm10.id] = lm10;
                Slot lm11 = new Slot(0);
                GameLogic.readBuffer(10, new int[]{15, 14, 15, 12}, 4, 1, lm11);
                ((Slot[])this.slots[10])[lm11.id] = lm11;
                Slot lm12 = new Slot(0);
                GameLogic.readBuffer(11, new int[]{15, 14, 15, 13}, 4, 1, lm12);
                ((Slot[])this.slots[10])[lm12.id] = lm12;
                Slot lm13 = new Slot(0);
                GameLogic.readBuffer(12, new int[]{15, 14, 15, 14}, 4, 1, lm13);
                ((Slot[])this.slots[10])[lm13.id] = lm13;
                Slot lm14 = new Slot(0);
                GameLogic.readBuffer(13, new int[]{15, 14, 16, 9}, 4, 0, lm14);
                ((Slot[])this.slots[10])[lm14.id] = lm14;
                Slot lm15 = new Slot(7);
                GameLogic.readBuffer(14, new int[]{14, 14, 14, 14}, 4, 0, lm15);
                ((Slot[])this.slots[10])[lm15.id] = lm15;
                Slot lm16 = new Slot(7);
                GameLogic.readBuffer(15, new int[]{10, 12, 10, 12}, 4, 0, lm16);
                ((Slot[])this.slots[10])[lm16.id] = lm16;
                Slot lm17 = new Slot(6);
                GameLogic.readBuffer(16, new int[]{13, 13, 13, 13}, 4, 1, lm17);
                ((Slot[])this.slots[10])[lm17.id] = lm17;
                Slot lm18 = new Slot(3);
                GameLogic.readBuffer(17, new int[]{14, 15, 16, 13}, 4, 1, lm18);
                ((Slot[])this.slots[10])[lm18.id] = lm18;
                Slot lm19 = new Slot(7);
                GameLogic.readBuffer(18, new int[]{15, 12, 9, 7}, 4, 0, lm19);
                ((Slot[])this.slots[10])[lm19.id] = lm19;
                Slot lm20 = new Slot(4);
                GameLogic.readBuffer(19, new int[]{8, 9, 10, 9}, 4, 1, lm20);
                ((Slot[])this.slots[10])[lm20.id] = lm20;
                Slot lm21 = new Slot(7);
                GameLogic.readBuffer(20, new int[]{12, 12, 12, 12}, 4, 0, lm21);
                ((Slot[])this.slots[10])[lm21.id] = lm21;
                this.slots[13] = new Actor(32);
                return;
            }
            case 150: {
                CityLogic.flushBuffer(this);
                CityLogic.arrangeChildren((Actor)this.slots[8]);
                if (this.type == 150) {
                    GameLogic.writeManifestInfo(this);
                    return;
                }
                CityLogic.buildInfoPanel(this);
                return;
            }
            case 46: {
                GameLogic.setRect((short)0, (short)0, CityLogic.getWidth((Actor)this.slots[13]), CityLogic.getHeight((Actor)this.slots[13]), this);
                Actor city = CityLogic.getLinkedC(CityLogic.getCurrentPlayer());
                GameLogic.applyItem(city.counters[2] % 12, this);
                GameLogic.layoutItem(city.counters[1], this);
                int year = CityLogic.computeIndex(city);
                Actor picture = (Actor)this.slots[9];
                GameLogic.setFrame(CityLogic.lookupItem(year), picture);
                return;
            }
            case 119: {
                CityLogic.flushBuffer(this);
                CityLogic.layoutRow((Actor)this.slots[8], 0, this.counters[6]);
                Actor target = (Actor)this.slots[10];
                GameLogic.containsNode(CityLogic.getAncestor(0, (Actor)this.slots[8]), target);
                return;
            }
            case 39: 
            case 139: 
            case 162: 
            case 170: {
                return;
            }
            case 88: {
                ((Actor)this.slots[5]).processState();
                this.counters[0] = 1500 * 3;
                int row = 0;
                // classify every map tile into a kind and a corner position
                while (row < 65) {
                    int position;
                    int column = 0;
                    while (column < 75) {
                        int tileKind;
                        int x = column + 33;
                        int y = row + 19;
                        Cell2 cell = CityLogic.findHit(x, y, (Actor)this.slots[14]);
                        if (cell != null && GameLogic.isNotFlagged(cell)) {
                            tileKind = GameLogic.isNotFlagged(cell) ? (GameLogic.isJoinable(cell) ? 5 : (GameLogic.isMatchingCell(cell) ? 3 : (CityLogic.checkHit(cell) ? 1 : (CityLogic.checkHitAlt(cell) ? 2 : 0)))) : 5;
                            position = x == cell.x ? (y == cell.y ? 2 : 3) : (y == cell.y ? 1 : 0);
                        } else {
                            short tile = GameLogic.getTile(x, y, (Actor)this.slots[9]);
                            switch (tile & 65280) {
                                case 34304: 
                                case 42496: {
                                    tileKind = 4;
                                    break;
                                }
                                case 8704: 
                                case 9984: 
                                case 26368: {
                                    tileKind = 7;
                                    break;
                                }
                                case 1792: 
                                case 18176: {
                                    tileKind = 7;
                                    break;
                                }
                                case 17408: {
                                    tileKind = 6;
                                    break;
                                }
                                case 8960: 
                                case 10240: {
                                    tileKind = 8;
                                    break;
                                }
                                default: {
                                    tileKind = 5;
                                }
                            }
                            position = 0;
                        }
                        ((byte[])this.slots[6])[column + row * 75] = (byte)tileKind;
                        ((byte[])this.slots[7])[column + row * 75] = (byte)position;
                        ++column;
                    }
                    ++row;
                }
                GameLogic.resetIndices(CityLogic.getCurrentPlayer());
                GameLogic.updatePosition(true, this);
                CityLogic.registerItem(this);
                return;
            }
            case 44: {
                CityLogic.refreshLayout(this);
                Actor target = (Actor)this.slots[10];
                GameLogic.containsNode(CityLogic.getAncestor(0, (Actor)this.slots[8]), target);
                GameLogic.refreshLists(this);
                return;
            }
            case 77: {
                CityLogic.flushBuffer(this);
                CityLogic.setWith(0, false, (Actor)this.slots[8]);
                ((Actor)this.slots[14]).flags[9] = 16;
                ((Actor)this.slots[6]).setEnabled(false);
                GameLogic.finishFrame(this);
                return;
            }
            case 89: {
                CityLogic.flushBuffer(this);
                CityLogic.arrangeChildren((Actor)this.slots[8]);
                if (this.type == 150) {
                    GameLogic.writeManifestInfo(this);
                    return;
                }
                CityLogic.buildInfoPanel(this);
                return;
            }
            case 159: {
                CityLogic.flushBuffer(this);
                CityLogic.arrangeChildren((Actor)this.slots[8]);
                return;
            }
            case 161: {
                CityLogic.refreshLayout(this);
                return;
            }
            case 133: 
            case 137: {
                GameLogic.updateAll(this);
                if (this.counters[6] > 0) {
                    CityLogic.registerItem((Actor)this.slots[1]);
                }
                return;
            }
            case 157: {
                this.slots[1] = new Actor((Actor)this.slots[3], (Palette)this.slots[0], 183);
                ((Actor)this.slots[1]).processState();
                return;
            }
            case 11: {
                CityLogic.flushBuffer(this);
                ((int[])this.slots[28])[0] = -52;
                ((int[])this.slots[29])[0] = -36;
                ((int[])this.slots[28])[1] = 0;
                ((int[])this.slots[29])[1] = -36;
                ((int[])this.slots[28])[2] = -23;
                ((int[])this.slots[29])[2] = 0;
                this.slots[24] = new Actor(new Actor(52), 114);
                GameLogic.setFlag(false, (Actor)this.slots[11]);
                Actor player = CityLogic.getCurrentPlayer();
                if (this.flags[2] != 0 && GameLogic.canPlayNow(player)) {
                    int unlocked;
                    int lane = CityLogic.getLaneOffset(GameLogic.getStatusCode(player), this);
                    int chosen = lane;
                    Actor progress = CityLogic.getLinkedC5(CityLogic.getCurrentPlayer());
                    if (this.flags[1] != 0) {
                        int tileIndex = CityLogic.computeTileIndex(lane, progress);
                        unlocked = ((boolean[])progress.slots[1])[tileIndex] ? 1 : 0;
                    } else {
                        unlocked = 0;
                    }
                    if (unlocked == 0 && GameLogic.isSlotFree(lane, this)) {
                        // look for another lane, falling back to lane 0
                        chosen = 0;
                        while (true) {
                            // chosen ends at the first lane of 0 to 2 for which isSlotFree is false. If
                            // all three report free, it falls back to 0.
                            if (chosen >= 3) {
                                chosen = 0;
                                break;
                            }
                            if (!GameLogic.isSlotFree(chosen, this)) break;
                            ++chosen;
                        }
                    }
                    CityLogic.selectLane(chosen, this);
                    this.counters[6] = this.counters[7];
                }
                ((Actor)this.slots[18]).processState();
                int selected = this.counters[6];
                CityLogic.setWith(selected, false, (Actor)this.slots[8]);
                CityLogic.detachChild((Actor)this.slots[18]);
                this.flags[2] = 0;
                int[] xOffsets = (int[])this.slots[28];
                int currentLane = this.counters[7];
                CityLogic.setPosition((short)xOffsets[currentLane], (short)((int[])this.slots[29])[currentLane], (Actor)this.slots[26]);
                if (CityLogic.isGameOver()) {
                    Actor progress = CityLogic.getLinkedC5(CityLogic.getCurrentPlayer());
                    int statusCode = GameLogic.getStatusCode(CityLogic.getCurrentPlayer());
                    int i = 0;
                    while (i < 3) {
                        int tileIndex = CityLogic.computeTileIndex(i, progress);
                        if (statusCode == tileIndex && !GameLogic.isSlotFree(i, this) && !((boolean[])progress.slots[0])[tileIndex]) {
                            int frame;
                            Actor sprite = (Actor)this.slots[12];
                            if (i == 0) {
                                frame = 1;
                            } else if (i == 1) {
                                frame = 0;
                            } else {
                                frame = 2;
                            }
                            GameLogic.setFrame(frame, sprite);
                            GameLogic.setFlag(true, (Actor)this.slots[12]);
                        }
                        ++i;
                    }
                }
                CityLogic.processTurn(this);
                return;
            }
            case 181: {
                CityLogic.stepUnit((Group)this.slots[1]);
                CityLogic.stepUnit((Group)this.slots[2]);
                Actor target = GameLogic.getCurrentTarget();
                int mode = (byte)target.flagOne;
                boolean dropPending = mode == 6;
                if (dropPending) {
                    this.flags[1] = -1;
                }
                if ((byte)this.flags[1] != -1) {
                    CityLogic.setupMarker((byte)this.flags[1], this);
                    this.flags[1] = -1;
                    return;
                }
                if (!dropPending) {
                    CityLogic.setupMarker((byte)21, this);
                    return;
                }
                CityLogic.setupMarker((byte)0, this);
                return;
            }
        }
        this.tick(0, 0);
    }
// Game entity whose behaviour is selected by its type code.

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
                CityLogic.clearChild((Actor) playerNode.slots[3]);
                playerNode.slots[1] = null;
                playerNode.slots[7] = null;
                playerNode.slots[5] = null;
                playerNode.flags[0] = 0;
                int difficulty = CityLogic.getLevel(GameLogic.getParentNode(CityLogic.getCurrentPlayer()));
                Actor link;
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
                Actor playerRecord = CityLogic.getLayer(CityLogic.getCurrentPlayer());
                CityLogic.attachSlot(playerRecord, handler);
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
		case 133: 
    	case 108: 
    	case 137: {
    		return false;
    	}
    	case 6: {
    		Actor link0 = (Actor) slots[9];
    		Node mapped = CityLogic.getOwnerLink((Actor) link0.slots[4]);
    		GameLogic.markState(mapped);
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
    		Actor targetActor = (Actor) slots[13];
    		Node mappedNode = CityLogic.getOwnerLink(targetActor);
    		GameLogic.markState(mappedNode);
    		return false;
    	}
    	case 63: {
    		Actor rootNode = GameLogic.getRootNode();
    		rootNode = (Actor) rootNode.slots[10];
    		Slot[] slotArray = (Slot[]) rootNode.slots[10];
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
                        if (!GameLogic.isLocked(CityLogic.getSelection(CityLogic.getCurrentPlayer()))) {
                            switch (keyCode) {
                                case 8:
                                case 9:
                                case 10: {
                                    // keys 8..10 pick one of three slots
                                    int slotIndex = keyCode - 8;
                                    if (slotIndex != ((Actor) menu.slots[0]).counters[0]) {
                                        GameLogic.setOpen(false, menu);
                                        GameLogic.selectSlot(slotIndex, (Actor) menu.slots[0]);
                                        GameLogic.selectItem(slotIndex, CityLogic.getCurrentPlayer());
                                    } else {
                                        GameLogic.setOpen(!GameLogic.isOpen(menu), menu);
                                    }
                                    if (!GameLogic.isOpen(menu)) {
                                        CityLogic.handleAction((byte) 8, (Actor) menu.slots[1]);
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
                            if (1 != current.mode && 2 != current.mode) {
                                Actor scene = GameLogic.getCurrent();
                                GameLogic.applyState(GameLogic.getMode(CityLogic.getCurrentPlayer()), scene);
                                CityLogic.handleAction((byte) 0, this);
                            } else {
                                int column = GameLogic.getColumn(current);
                                int row = CityLogic.getRow(current);
                                int layer = GameLogic.getLayer(current);
                                Actor target = (Actor) slots[9];
                                if (CityLogic.tryHit(column, row, layer, target)) {
                                    GameLogic.beginMove(target);
                                    byte unitId = CityLogic.pickUnit(GameLogic.getHeadNode());
                                    GameLogic.applyAt(unitId, column, row, target);
                                    GameLogic.clearHighlights(target);
                                    CityLogic.refreshState(false, (Actor) slots[10]);
                                    GameLogic.closeMenu(this);
                                    Actor team = CityLogic.getLinkedC5(CityLogic.getCurrentPlayer());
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
                            CityLogic.hideMenu((Actor) slots[10]);
                            GameLogic.getRootNode().counters[1] = 0;
                        }
                        break;
                    case 6:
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
                        Actor playerRecord = CityLogic.getLayer(CityLogic.getCurrentPlayer());
                        int column = GameLogic.getColumn(cursor);
                        int row = CityLogic.getRow(cursor);
                        if (CityLogic.isInBounds(column, row, playerRecord)) {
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
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        }
        return false;
    }

	public boolean handleKey(int key) {
		switch (type) {
			case 6: {
				boolean handled = ((Controller) slots[13] != null && ((Controller) slots[13]).handleKey(key))
						|| ((Controller) slots[14] != null && ((Controller) slots[14]).handleKey(key))
						|| ((Controller) slots[15] != null && ((Controller) slots[15]).handleKey(key));
				if (!handled) {
					switch (key) {
						case 2: {
							CityLogic.releaseMenuWidget(this);
							byte outcome = CityLogic.checkOutcome(false, (Actor) slots[9]);
							if (outcome != 2) {
								CityLogic.sendCommand((byte) (outcome == 0 ? 5 : 4), this);
							}
							GameLogic.updateCursor(false, false, false, this);
							break;
						}
						case 4:
							CityLogic.releaseMenuWidget(this);
							CityLogic.openScreen((byte) 0, this);
							break;
						case 5: {
							CityLogic.releaseMenuWidget(this);
							Actor owner = (Actor) slots[9];
							Node node = CityLogic.getOwnerLink((Actor) owner.slots[4]);
							Cell2 template = node.cell;
							node.cell = template;
							node.x = template.x;
							node.y = template.y;
							node.mode = 2;
							CityLogic.setDirection((byte) 5, (Actor) owner.slots[6]);
							CityLogic.createPanel((byte) 0, null, this);
							break;
						}
						case 6: {
							Actor loader = (Actor) ((Actor) slots[9]).slots[3];
							// The loader's state stays 0 while loading and becomes 1 only after
							// isHalted reports true. This case blocks key handling for the whole
							// load and does not close the dialog.
							loader.state = 0;
							CityLogic.setActive(false, loader);
							// keeps stepping until the loader reports completion
							while (!GameLogic.isHalted(loader)) {
								CityLogic.updateCity(2000, loader);
							}
							loader.state = 1;
							break;
						}
						case 7:
							CityLogic.releaseMenuWidget(this);
							if (24 != counters[1]) {
								CityLogic.clearChild((Actor) slots[1]);
							}
							counters[3] = 6;
							CityLogic.refreshState(true, (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[6]);
							flagOne = 1;
							break;
						default:
							handled = !CityLogic.isBusy((Actor) slots[10]);
							break;
					}
				}
				GameLogic.refresh(this);
				return handled || GameLogic.dispatchKey(key);
			}
			case 11: {
				boolean handled = false;
				if (key == 11) {
					Actor player = CityLogic.getCurrentPlayer();
					Actor selection = CityLogic.getDistricts(CityLogic.getCurrentPlayer());
					Context feedback = (Context) ((Actor) GameLogic.getRootNode().slots[10]).slots[11];
					boolean redraw = true;
					handled = true;
					int tile = CityLogic.getSlotIndex(counters[7], selection);
					if (GameLogic.isFree(selection)) {
						player.counters[0] = tile;
						CityLogic.runCommand(-48, feedback);
					} else if (GameLogic.canPlace(tile, selection) && !((boolean[]) selection.slots[1])[tile]) {
						player.counters[0] = tile;
						int target = GameLogic.getTarget(player);
						if (GameLogic.isOptionOn()) {
							if (target == tile && !((boolean[]) selection.slots[0])[target]) {
								CityLogic.runCommand(-50, feedback);
							} else if (target != 9 && !((boolean[]) selection.slots[0])[target]) {
								CityLogic.runCommand(8, feedback);
							} else {
								CityLogic.runCommand(-48, feedback);
							}
						} else {
							CityLogic.runCommand(-48, feedback);
						}
					} else {
						GameLogic.setMode(1, false, (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[9]);
						redraw = false;
					}
					if (redraw) {
						CityLogic.markDirty(GameLogic.getRootNode());
					}
				}
				return handled || GameLogic.dispatchKey(key);
			}
			case 13: {
				boolean leave = false;
				if (key == -35) {
					leave = !GameLogic.canLeave();
				}
				boolean result = GameLogic.dispatchKey(key);
				Actor menu = (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[9];
				if (leave) {
					GameLogic.setMode(1, false, menu);
				}
				return result;
			}
			case 27:
			case 108:
			case 133:
			case 137:
			case 143:
				return GameLogic.dispatchKey(key);
			case 103: {
				boolean handled = (Controller) slots[11] != null && ((Controller) slots[11]).handleKey(key);
				return handled || GameLogic.dispatchKey(key);
			}
			case 107: {
				boolean result = false;
				Actor first = (Actor) GameLogic.getObject(5, (Actor) slots[4]);
				Actor second = (Actor) GameLogic.getObject(6, (Actor) slots[4]);
				if (key != 0 && (key == -32 || key == (byte) first.flags[10] || key == (byte) second.flags[10])) {
					Segment label = (Segment) ((Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[13]).slots[0];
					CityLogic.copyString((Segment) ((Actor[]) slots[10])[((Actor) slots[12]).counters[2]].slots[1], label);
					if (((Actor) slots[11]).counters[1] > 0) {
						result = GameLogic.dispatchKey((int) (byte) CityLogic.getChildAt(((Actor) slots[11]).counters[2], (Actor) slots[11]).flags[10]);
					}
				} else {
					result = GameLogic.dispatchKey(key);
				}
				return result;
			}
			case 145: {
				boolean result = GameLogic.dispatchKey(key);
				if (!result && key <= -64 && key >= -90) {
					Actor root = GameLogic.getRootNode();
					CityLogic.markDirty(root);
					short tool = (short) GameLogic.mapKeyToCode(key);
					CityLogic.prepareTool(tool);
					CityLogic.selectTool(tool);
					result = GameLogic.dispatchKey(-56);
				}
				return result;
			}
			case 184: {
				boolean result = GameLogic.dispatchKey(key);
				if (key == -35 || key == -36) {
					result = GameLogic.dispatchKey(-56);
				}
				return result;
			}
			default:
				return GameLogic.dispatchKey(key);
		}
	}

	public boolean isComplete() {
		switch (type) {
			case 6:
				return (Controller)slots[12] == null && ((Actor)slots[17]).isComplete();
			case 14:
			case 27:
			case 57:
			case 75:
			case 87:
			case 103:
			case 105:
			case 108:
			case 114:
			case 120:
			case 133:
			case 137:
			case 143:
			case 149:
			case 158:
			case 172:
				return true;
			case 18:
				return !(flags[9] == 0 && flags[8] == 0 && !((Actor)slots[4]).isComplete());
			case 91:
				boolean stateVal = counters[0] > 0;
				stateVal = !stateVal;
				for (int i1 = 0; i1 < counters[0]; i1++) {
					stateVal = stateVal | ((Controller[])slots[0])[i1].isComplete();
				}
				return stateVal;
			default:
				return state != 0 && CityLogic.getQ4(this) != 5;
		}
	}

	public Actor (boolean green, boolean red, boolean blue) {
		CityLogic.allocateEntity((short) 15, 12, 10, 2, this);
		{
			CityLogic.setColor(4718736, this);
			slots[10] = null;
			slots[10] = new Actor[8];
			flags[7] = (short)(green ? 1 : 0);
			flags[8] = (short)(red ? 1 : 0);
			flags[9] = (short)(blue ? 1 : 0);
		}
	}

	public Actor (int rightRoadIndex, int leftRoadIndex, int rightRoadCenter, int leftRoadCenter, int centerWidth, int screenHeight) {
		if (screenHeight != 74) {
			if (screenHeight != 0) {
				if (screenHeight != 184) {
					if (screenHeight != 28) {
						CityLogic.allocateEntity((short) 179, 23, 8, 12, this);
						{
							GameLogic.initTextPanel(rightRoadIndex, leftRoadIndex, rightRoadCenter, leftRoadCenter, centerWidth, this);
						}
					} else {
						//type 28
						CityLogic.allocateEntity((short) 28, 12, 0, 11, this);
						{
							GameLogic.initScrollPanel(rightRoadIndex, leftRoadIndex, rightRoadCenter, leftRoadCenter, centerWidth, this);
						}
					}
				} else {
					//type 184
					CityLogic.allocateEntity((short) 184, 12, 0, 11, this);
					{
						GameLogic.initScrollPanel(rightRoadIndex, leftRoadIndex, rightRoadCenter, leftRoadCenter, centerWidth, this);
					}
					state = 0;
				}
			} else {
				//type 0
				CityLogic.allocateEntity((short) 0, 28, 8, 11, this);
				{
					GameLogic.initTextPanel(rightRoadIndex, leftRoadIndex, rightRoadCenter, leftRoadCenter, centerWidth, this);
				}
			}
		} else {
			//type 74
			CityLogic.allocateEntity((short) 74, 23, 8, 11, this);
			{
				GameLogic.initTextPanel(rightRoadIndex, leftRoadIndex, rightRoadCenter, leftRoadCenter, centerWidth, this);
			}
		}
	}

	public void reset() {
		((Actor) slots[0]).refresh();
	}


	public Actor (Segment extPath, int MIDlet) {
		if (MIDlet != 31) {
			CityLogic.allocateEntity((short) 84, 3, 0, 5, this);
			{
				slots[0] = new byte[4];
				Segment seg = new Segment (3);
				slots[1] = seg;
				{
					Segment path = GameLogic.createFromShort((short) 47);
					path = GameLogic.copyArray((extPath), path);
					path = GameLogic.copyArray(GameLogic.createFromShort((short) 46), path);
					CityLogic.copyString(path, (Segment) slots[1]);
				} // source, target
				GameLogic.openResource(0, this);

				if ((InputStream) slots[2] != null) {
					counters[1] = 4096;
					counters[4] = counters[1];
					int numEntries = GameLogic.readInt(this);
					int entrySize = GameLogic.readInt(this);
					counters[2] += 8;
					if (numEntries == 0 || (entrySize < numEntries)) {
						numEntries = entrySize;
					}
				  counters[4] = numEntries;
					counters[1] = entrySize;
					counters[3] = numEntries;
					GameLogic.seekTo(0, this);
				}
			}
		} else {
			CityLogic.allocateEntity((short) 31, 3, 0, 0, this);
			{
				slots[2] = null;
				Segment seg = new Segment(extPath, 3);
				slots[1] = seg;
				CityLogic.ensureLoaded(this);
			}
		}
	}
	public Actor(byte channel, boolean active, int type) {
		if (type != 134){
			CityLogic.allocateEntity((short) 101, 20, 9, 3, this);
			{
				GameLogic.initButton(channel, active, 4915350, this);
				slots[14] = null;
				slots[19] = null;
				slots[17] = null;
				slots[14] = new Actor[10];
				slots[19] = new Actor[10];
				slots[17] = new Actor[10];
				counters[2] = 5;
			}
		} else {
			CityLogic.allocateEntity((short) 134, 14, 9, 2, this);
			{
				GameLogic.initButton(channel, active, 4882581, this);
			}
		}
	}
	public boolean isReady() {
		if (((Actor)slots[0]) == null || !CityLogic.isPowered(((Actor) slots[0]))) return false;
		return true;
	}

	public void update() {
		GameLogic.readObjectGraph((Actor) slots[0]);
	}


	public void pause() {
		if (type == 91) {
			for (int i = 0; i < counters[0]; i++)
			((Controller[]) slots[0])[i].pause();
		} else {
			CityLogic.refreshState(false, (Actor) slots[0]);
		}
	}

	public void updateVolume() {
		for (int i = 0; i <= 4; i++) {
			int slot = GameLogic.getSlot((byte) i, CityLogic.getLayer(CityLogic.getCurrentPlayer()));
			if (slot != ((int[])slots[2])[i]) {
				Actor owner = (Actor)slots[0];
				GameLogic.setChildValue((Actor[]) (owner.slots[8]), (byte) i, GameLogic.lowerBound((Segment) owner.slots[9], slot));
				((int[])slots[2])[i] = slot;
			}
		}
		if (type != 4) {
			GameLogic.refreshSlots(this);
		} else {
			GameLogic.applyPercentStats(this);
		}

		Actor root = GameLogic.getCurrentTarget();
		int y = GameLogic.getFrameType(CityLogic.getSubView());
		int x = GameLogic.getSuccessPercent(root);
		// 16.16 fixed point: 100 * y / 9 + x / 6, rounded to a whole percent
		int val = ((100 * y) << 16) / 9;
		int val2 = (x << 16) / 6;
		if (!GameLogic.isPlayingState(root) && ((byte)root.flagOne) != 6) {
			val2 = val2;
		} else {
			val2 = val2 + 1092266;
		}
		val = val + val2;
		int newPercent = ((val + 32768) >> 16) << 16 >> 16;
		if (newPercent > 100) newPercent = 100;
		if (newPercent != counters[0]) {
			Actor owner2 = (Actor)slots[0];
			int overPercent = 100;
			if (newPercent < 100) overPercent = newPercent;
			CityLogic.applyLevel(overPercent, owner2);
			counters[0] = newPercent;
		}
	}

	public void setEnabled(boolean isEnabled) {
		GameLogic.setActive(isEnabled, (Actor)this.slots[0]);
		CityLogic.refreshState(isEnabled, (Actor)this.slots[0]);
	}

	public Actor(int x, int y, int columns, int rows, int spacing, int offset, int start, int selection) {
		CityLogic.allocateEntity((short) 132, 10, 0, 12, this);
		{
			CityLogic.setState2(x, y, this);
			state = 1;
			counters[11] = columns;
			counters[8] = rows;
			counters[9] = spacing;
			counters[6] = start;
			counters[10] = offset;
			counters[7] = selection;
			Actor child = new Actor(true, true);
			slots[9] = child;
			CityLogic.addChild((Actor) slots[9], this);
		}
	}

	public Actor(int x, int y, boolean flagged) {
		CityLogic.allocateEntity((short) 11, 31, 4, 8, this);
		{
			GameLogic.initSubNode(x, y, this);
			slots[14] = null;
			slots[13] = null;
			slots[15] = null;
			slots[28] = null;
			slots[29] = null;
			slots[16] = null;
			Actor panel = new Actor(162);
			slots[10] = panel;
			Actor child = new Actor(true, true);
			slots[18] = child;
			slots[14] = new Segment[4];
			slots[13] = new Segment[3];
			slots[15] = new Segment[3];
			slots[28] = new int[3];
			slots[29] = new int[3];
			flags[1] = (short)(flagged ? 1 : 0);
			flags[2] = 1;
			counters[7] = 0;
			slots[16] = new Segment[3];
			CityLogic.addChild((Actor) slots[18], this);
			CityLogic.addChild((Actor) slots[10], this);
		}
	}

	public Actor(boolean enabled) {
		CityLogic.allocateEntity((short) 141, 7, 11, 4, this);
		{
			GameLogic.initList(enabled, this);
		}
	}

	public Actor(Sprite surface, int kind) {
		CityLogic.allocateEntity((short) 102, 4, 7, 1, this);
		{
			slots[2] = null;
			slots[3] = null;
			Node node = CityLogic.createNodeState();
			slots[1] = node;
			slots[0] = surface;
			slots[2] = new short[64];
			slots[3] = new short[64];
			// 8x8 offset tables
			for (int row = 0; row < 8; row++) {
				for (int col = 0; col < 8; col++) {
					short[] offsetsX = (short[]) slots[2];
					int index = row * 8 + col;
					offsetsX[index] = (short) (-row * 8 + col * 4);
					((short[]) slots[3])[index] = (short) (-row * 2 - col * 8);
				}
			}
			flags[4] = 0;
			flags[5] = 0;
			flags[6] = 0;
			flags[3] = 0;
			flags[0] = 0;
			flags[1] = 0;
			flags[2] = 0;
			state = 0;
		}
	}

	public Actor (int speed, byte damager) {
		CityLogic.allocateEntity((short) 73, 2, 0, 2, this);
		{
			flagOne = damager;
			counters[1] = speed;
		}
	}
	public Actor(boolean lastMorroResult, boolean lastSprayResult) {
		CityLogic.allocateEntity((short) 5, 9, 0, 2, this);
		{
			slots[3] = null;
			state = (short)(lastMorroResult ? 1 : 0);
			flagOne = (short)(lastSprayResult ? 1 : 0);
			counters[1] = 0;
		}
	}

	public Actor(Segment node, Segment touchX, Segment touchY, Segment touchRegion2, Segment touchRegion, Sprite touchAction, int i) {
		CityLogic.allocateEntity((short) 130, 4, 0, 0, this);
		{
			Segment seg = new Segment (node, 3);
			slots[1] = seg;
			seg = new Segment (touchX, 3);
			seg = new Segment (touchRegion, 3);
			slots[2] = seg;
			seg = new Segment (touchRegion2, 3);
			seg = new Segment (touchY, 3);
			slots[3] = seg;
			slots[0] = touchAction;
		}
	}

	public void release() {
		switch (type) {
			case 34:
				flags[7] = 1;
				break;
			case 6:
				Actor topActor = (Actor)slots[10];
				if (topActor != null) topActor.release();
				break;
			case 14:
			case 27:
			case 57:
			case 75:
			case 87:
			case 103:
			case 105:
			case 108:
			case 114:
			case 120:
			case 133:
			case 137:
			case 143:
			case 149:
			case 158:
			case 172:
				break;
			case 18:
				flags[8] = 1;
				if ((Actor)slots[11] != null) CityLogic.refreshState(flags[7] != 0, (Actor)slots[11]);
				break;
			default:
				if (state != 0 && (Actor)slots[1] != null) ((Actor)slots[1]).release();
				break;
		}
	}



	public Actor (Segment path, Segment path2, int MIDlet) {
		CityLogic.allocateEntity((short) 125, 2, 0, 1, this);
		{
			Segment seg = new Segment(path,3);
			slots[1] = seg;
			seg = new Segment(path2, 3);
			slots[0] = seg;
		}
	}

	public boolean dispatchEvent(int touchX, int touchY) {
		boolean rtn = false;
		for ( int i = 0; i < counters[0]; i++) {
			if (((Controller[])slots[0])[i].dispatchEvent(touchX, touchY)) {
				rtn = true;
				break;
			}
		}
		return rtn;
	}

	public void start() {
		((Actor) slots[0]).processState();
		GameLogic.setHighlighted(false, this);
		this.counters[1] = 3000;
		CityLogic.registerItem(this);
		this.updateVolume();
	}
	public Actor(Segment file, byte startState, int MIDlet) {
		CityLogic.allocateEntity((short) 163, 3, 0, 4, this);
		{
			CityLogic.loadRecord(file, startState, MIDlet, true, this);
		}
	}
	public void initChild() {
		if (this.type != 44) {
			if (this.type == 27 || this.type == 143 || this.type == 75 || this.type == 133 || this.type == 6 || this.type == 103 || this.type == 108 || this.type == 137) {
				Actor dialogue = new Actor(178);
				slots[1] = dialogue;
			} else if (this.type != 184) {
				Actor dialogue = new Actor(34);
				slots[1] = dialogue;
			} else {
				Actor dialogue = new Actor(104);
				slots[1] = dialogue;
			}
		} else {
			Actor dialogue = new Actor(34);
			slots[1] = dialogue;
		}
	}

  public Actor(Segment segment, Actor[] actors, int first, int second)
  {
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
    switch (type)
    {
      case 107:
        boolean result = GameLogic.tryHandle(actor, code, detail, this);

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
        // The chosen product that takes the key focus (-128 with detail 1) after its list moved
        // hands it on to its entries, which hang under the products list: left and right reach
        // the entries, up and down the products.
        if ((code == -128) && (detail == 1) && CityLogic.hasSelection((Actor)slots[12]) && 
          (actor == CityLogic.getChildAt(((Actor)slots[12]).counters[2], (Actor)slots[12])) && 
          (((Actor)slots[11]).counters[1] > 0))
        {
          GameLogic.focus((Actor)slots[11]);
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
        boolean handled = GameLogic.dispatchEvent2(actor, code, detail, 
          (Actor)GameLogic.getObject(4, (Actor)slots[4]));

        if (!handled)
        {
          handled = GameLogic.tryHandle(actor, code, detail, this);
        }

        return handled;
      case 13:
        result = GameLogic.tryHandle(actor, code, detail, this);

        if ((code == -127) && ((actor instanceof Actor)))
        {
          if ((GameLogic.isInChain(actor.type, (short)167)) && (
            (byte)actor.flags[4] == -1))
          {
            ((Actor)slots[6]).setEnabled(detail == 1);
          }
        }
        else if (code == -111)
        {
          if (detail == 1)
          {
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
            if ((GameLogic.isInChain(actor.type, (short)167)) && (detail == 1))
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
              CityLogic.applyDifficulty(counters[7], this);
          }

        }

        if ((code == -125) && 
          (flags[0] == 0) && (flags[3] == 0))
        {
          int newIdx = ((Actor)slots[8]).counters[2];

          if (newIdx != counters[7])
          {
            CityLogic.refreshState(false, (Actor)slots[11]);
            int curIdx = counters[7];
            int[] pair = new int[2];
            pair[0] = ((int[])slots[28])[curIdx];
            pair[1] = ((int[])slots[29])[curIdx];
            int[] pair2 = new int[2];
            pair2[0] = ((int[])slots[28])[newIdx];
            pair2[1] = ((int[])slots[29])[newIdx];
            CityLogic.packSamples(0, (short)0, pair, (short[])slots[30]);
            CityLogic.packSamples(1, (short)500, pair2, (short[])slots[30]);
            CityLogic.handleState(GameLogic.getRootNode());
            flags[0] = 1;
            ((Actor)slots[23]).counters[1] = 500;
            ((Actor)slots[23]).slots[0] = ((Actor)slots[1]);
            ((Actor)slots[23]).counters[0] = 1;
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
    slots[9] = new int[4];
    slots[3] = new Actor(152);
    slots[0] = new boolean[45];

    for (int i = 0; i < ((boolean[])slots[0]).length; i++)
    {
      ((boolean[])slots[0])[i] = false;
    }

    if (withList)
    {
      Actor player = GameLogic.getCurrentTarget();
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
        // The source is the current player's catalog, not the source of the copied object. The counters in
        // slots[9] are reset and slots[6] to slots[8] are fresh, while the 45 flags and the list
        // are copied.
        slots[1] = GameLogic.getHero(CityLogic.getCurrentPlayer());
        slots[8] = new Actor(98);
        slots[7] = new Actor(98);
        slots[6] = new Actor(72);
        slots[9] = new int[4];
        slots[3] = new Actor((Actor)other.slots[3], 152);
        slots[0] = new boolean[45];

        for (int i = 0; i < 45; i++)
        {
          ((boolean[])slots[0])[i] = ((boolean[])other.slots[0])[i];
        }

        Actor player = GameLogic.getCurrentTarget();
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
        GameLogic.resetPanel(this);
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

        for (int i = 0; i < 12; i++)
        {
          ((int[][])slots[3])[i] = new int[2];
          GameLogic.setLevel((byte)i, ((int[][])other.slots[3])[(byte)i][0], this);
        }
        return;
      case 155:
        CityLogic.allocateEntity((short)155, 4, 0, 0, this);
        slots[3] = null;
        slots[0] = GameLogic.getHero(CityLogic.getCurrentPlayer());
        slots[1] = other;
        slots[3] = new Actor[3];
        slots[2] = new Actor(CityLogic.getIndex(GameLogic.getCurrentTarget()), (Actor)slots[0], (Actor)slots[1], true);

        for (int i = 0; i < 3; i++)
        {
          ((Actor[])slots[3])[i] = new Actor(i, (Actor)slots[0], (Actor)slots[1], true);
        }
        return;
      case 168:
        CityLogic.allocateEntity((short)168, 8, 0, 0, this);
        slots[1] = null;
        slots[1] = new Cell2[300];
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
        flags[4] = -1;
        CityLogic.setParent(other, this);
        return;
    }
  }

  public Actor(Actor other, int index, int unused)
  {
    CityLogic.allocateEntity((short)114, 3, 0, 2, this);
    CityLogic.bind(other, index, this);
  }

  public Actor(Actor other, boolean first, boolean second)
  {
    CityLogic.allocateEntity((short)21, 3, 0, 0, this);
    slots[2] = null;
    slots[0] = null;
    slots[1] = other;
    flagOne = (short)(first ? 1 : 0);
    state = (short)(second ? 1 : 0);
    slots[2] = new Actor[3];
    slots[0] = new Actor[3];
  }

    /** Puts this actor on the root node's tick list, so its animation runs from the next frame on. */
    public void activate() {
        CityLogic.show(this);
    }

    /**
     * The next sibling in the chain linked through slot 0.
     */
    public Actor next() {
        return (Actor) slots[0];
    }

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
                        Actor player = GameLogic.getCurrentTarget();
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
                        if (CityLogic.hasData(optionSection) && (flagOne != 0 || GameLogic.isFree((Actor) slots[5]))) {
                            GameLogic.restoreState(optionSection, (Actor) slots[3]);
                        }
                        Actor partyNode = (Actor) slots[1];
                        Actor memberSection = CityLogic.fetchFirst(1, (Actor[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[3]);
                        if (CityLogic.hasData(memberSection)) {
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
                            Actor leader = new Actor(((Actor[]) target.slots[3])[CityLogic.getIndex(GameLogic.getCurrentTarget())], 4);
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
                        if (flagOne == 0 && !GameLogic.isFree((Actor) slots[5])) {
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
                                Actor currentMap = CityLogic.getLayer(CityLogic.getCurrentPlayer());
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
                        Palette sprite = (Palette) marker.slots[0];
                        short[] offsetsX = (short[]) marker.slots[2];
                        short[] offsetsY = (short[]) marker.slots[3];
                        int sizeIndex = GameLogic.getSize(cursor) - 1;
                        short left = (short) (originX + offsetsX[sizeIndex * 8 + 0] + GameLogic.getFrameLeft(2, sprite));
                        short top = (short) (originY + offsetsY[sizeIndex * 8 + sizeIndex] + GameLogic.getFrameTop(1, sprite));
                        short width = (short) (originX + offsetsX[0 + sizeIndex] + GameLogic.getFrameLeft(0, sprite) + sprite.frames[2] - left);
                        short height = (short) (originY + offsetsY[0] + GameLogic.getFrameTop(3, sprite) + sprite.frames[27] - top);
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
                        if (1 == ((Node) marker.slots[1]).mode) {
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
                        // The markers whose texts read a group's unit wait for it: 9 and 26 for the
                        // second group's, 15 and 29 for the first's.
                        if (orderType != 9 && orderType != 26) {
                            if (orderType != 15 && orderType != 29) {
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
                                            task = new Controller(this, 5);
                                            break;
                                        case 4:
                                        case 6:
                                        case 7:
                                        case 18:
                                        case 20:
                                        case 21:
                                        case 22:
                                        case 23:
                                        case 24:
                                        case 27:
                                        case 28:
                                            task = new Controller(this, 0);
                                            break;
                                        case 9:
                                            task = new Controller(this, 7);
                                            break;
                                        case 10:
                                        case 11:
                                        case 12:
                                        case 13:
                                        case 14:
                                        case 15:
                                        case 16:
                                        case 17:
                                            task = new Controller(this, 1);
                                            break;
                                        case 26:
                                            task = new Controller(this, 4);
                                            break;
                                        default:
                                            break;
                                    }
                                    slots[14] = task;
                                    GameLogic.addController((Controller) slots[14], this);
                                } else if (GameLogic.mapEventToKey(order) == 5) {
                                    CityLogic.setDirection((byte) 3, (Actor) ((Actor) slots[9]).slots[6]);
                                    CityLogic.createPanel((byte) 1, null, this);
                                } else if (GameLogic.mapEventToKey(order) == 19) {
                                    CityLogic.setDirection((byte) 4, (Actor) ((Actor) slots[9]).slots[6]);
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
                        GameLogic.focusCursor(CityLogic.getOwnerLink((Actor) hud.slots[4]), this);
                    } else if ((((Actor) slots[17]).counters[0] <= 0 || GameLogic.isHalted(activeUnit)) && !GameLogic.hasPendingAction((byte) flags[1], this)) {
                        if (GameLogic.isHalted(activeUnit)) {
                            ((Actor) slots[8]).pause();
                            CityLogic.resumeEvents((Actor) hud.slots[3]);
                        }
                        GameLogic.setWaiting(false, this);
                        Actor controller = (Actor) slots[8];
                        if (controller.type != 15) {
                            GameLogic.activateIfIdle(controller);
                        } else {
                            CityLogic.resetLink(controller);
                        }
                    }
                    if (CityLogic.updateCity(step, (Actor) hud.slots[3])) {
                        ((Actor) slots[8]).pause();
                    }
                    if (GameLogic.tickCursor(step, CityLogic.getOwnerLink((Actor) hud.slots[4]))) {
                        GameLogic.updateCursor(false, false, false, this);
                    }
                    if (GameLogic.mapEventToKey(CityLogic.getInfoRef(activeUnit)) == 1) {
                        byte side;
                        if (CityLogic.getInfoRef(activeUnit).level != 24) {
                            side = 2;
                        } else {
                            Unit selection = CityLogic.getSelectedUnit();
                            if (selection.column != -1 && selection.row != -1) {
                                Actor tileMap = CityLogic.getLayer(CityLogic.getCurrentPlayer());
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
                        GameLogic.applyItem(hour, (Actor) slots[0]);
                        counters[2] = hour;
                    }
                    if (day != counters[1]) {
                        GameLogic.layoutItem(day, (Actor) slots[0]);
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
                            GameLogic.handleSelect(1, closing);
                            closing.release();
                            // A game screen stops its frames as it goes, as focusing started them.
                            if (closing.type == 6) {
                                closing.flags[0] = 0;
                            }
                            GameLogic.setPhase(6, closing);
                        }
                        if (CityLogic.getQ4(closing) == 6 && GameLogic.isOpened(closing)) {
                            // A game screen may leave the dimmer up (its dialogs show it).
                            if (!CityLogic.isSelected(dimmer)) {
                                CityLogic.setCityFlag(true, dimmer);
                            }
                            GameLogic.setPhase(2, closing);
                        } else if (CityLogic.getQ4(closing) == 2 && GameLogic.isStageDone(1, closing) && CityLogic.canStartAction(1, closing)) {
                            Actor screen = (Actor) slots[3];
                            CityLogic.setParent(null, screen.getSource());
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
                            if (CityLogic.getQ4(screen) == 2 && GameLogic.isStageDone(0, screen) && CityLogic.canStartAction(0, screen)) {
                                GameLogic.setPhase(3, screen);
                            } else if (CityLogic.getQ4(screen) == 3) {
                                if (screen.getSource() == null) {
                                    screen.initChild();
                                    Actor view = screen.getSource();
                                    GameLogic.link(screen, view);
                                    GameLogic.setRect(GameLogic.getLeft(root), GameLogic.getTop(root), CityLogic.getWidth(root), CityLogic.getHeight(root), view);
                                    GameLogic.readObjectGraph(screen);
                                }
                                CityLogic.setParent(GameLogic.getRootNode(), screen.getSource());
                                screen.processState();
                                Meter[] widgets = (Meter[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[12];
                                for (int index = 0; index < 7; index++) {
                                    if (widgets[index] != null) {
                                        widgets[index].processState();
                                    }
                                }
                                CityLogic.setCityFlag(false, dimmer);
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
                        Actor tileMap = CityLogic.getLayer(CityLogic.getCurrentPlayer());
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
                            CityLogic.setCityFlag(true, fader);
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
                                        if (CityLogic.hasData(data)) {
                                            boolean checked;
                                            if (GameLogic.readByte(data) == 1) {
                                                checked = true;
                                            } else {
                                                checked = false;
                                            }
                                            CityLogic.readShortBE(data);
                                            GameLogic.readByte(data);
                                            GameLogic.readByte(data);
                                            CityLogic.readShortBE(data);
                                            CityLogic.readShortBE(data);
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
