import java.util.Vector;
import javax.microedition.media.PlayerListener;

// Actor class; this file holds the constructor that builds an actor from its kind code.
public class Actor implements PlayerListener {
    public int[] counters;
    public short flagOne;
    public Object[] slots;
    /**
     * Flags are short, so the -1 markers and the 255 stored by kinds 82 and 96 fit without
     * wrapping.
     */
    public short[] flags;
    public short state;
    public short type;

    // Allocates the actor's storage and creates its children according to its kind code.
    public Actor( int kind ) {
        // Each case passes allocateEntity an allocation code and then three sizes. In every case,
        // the slot, flag and counter indices written afterwards stay below the second, third and
        // fourth arguments. A case that starts writing a higher index needs the matching argument
        // raised too. Several kind codes share one allocation code and one body. Children are
        // built by recursive calls, so no chain of kinds may lead back to its start. For example,
        // 10 builds 162, 162 builds 51, and 51 builds 158, which ends in the default branch.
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
                // All ten kinds here are set up exactly as kind 178. Cases 14, 105 and 120 also
                // create kind 178 as the actor they link to.
                case 179: CityLogic.allocateEntity( (short) 178, 5, 7, 0, this );
                GameLogic.resetPriority( this );
                this.flags[4] = -1;
                break;

                case 2: CityLogic.allocateEntity( (short) 2, 0, 0, 0, this ); break;

                case 3: {
                CityLogic.allocateEntity( (short) 3, 2, 0, 0, this );
                Actor child = new Actor( 147 );
                this.slots[1] = child;
                // Precondition: the root actor exists and its slot 1 holds a Path array with at
                // least one element. Otherwise this cast or index throws while this actor is only
                // half built.
                Path path = ( (Path[]) CityLogic.getRootActor().slots[1] )[0];
                this.slots[0] = path;
                this.flagOne = 1;
                break;
                }

                case 5:
                case 39:
                case 139:
                // Kinds 5, 139 and 170 are built exactly as kind 39.
                case 170: CityLogic.allocateEntity( (short) 39, 0, 0, 0, this ); break;

                case 7: CityLogic.allocateEntity( (short) 7, 5, 0, 6, this );
                this.flagOne = 0;
                break;

                case 8:
                case 17:
                case 30:
                case 76:
                case 86:
                case 122:
                // Seven kinds share the kind-86 layout.
                case 183: CityLogic.allocateEntity( (short) 86, 3, 5, 0, this );
                GameLogic.resetPriority( this );
                break;

                case 9: CityLogic.allocateEntity( (short) 9, 0, 0, 0, this ); break;

                case 10: {
                // 33 slots cover index 32, the highest one written below.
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
                Actor child = new Actor( true );
                this.slots[26] = child;
                Actor panel = new Actor( 162 );
                this.slots[14] = panel;
                // The panel is stored first and then read back from slot 14 to register it as a
                // child.
                CityLogic.addChild( (Actor) this.slots[14], this );
                break;
                }

                case 12: CityLogic.allocateEntity( (short) 12, 0, 0, 0, this ); break;

                case 14: {
                CityLogic.allocateEntity( (short) 14, 9, 2, 3, this );
                this.slots[8] = null;
                this.flags[0] = 0;
                Actor first = new Actor( 124 );
                this.slots[4] = first;
                Actor second = new Actor( 111 );
                this.slots[2] = second;
                this.flagOne = 1;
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
                // Linking runs last, after all children and the counter and flag defaults are in
                // place. It links this actor to the kind-178 actor in slot 3.
                GameLogic.link( this, (Actor) this.slots[3] );
                break;
                }

                case 18:
                case 50: CityLogic.allocateEntity( (short) 50, 6, 7, 0, this );
                GameLogic.resetPanel( this ); break;

                case 21:
                case 177: CityLogic.allocateEntity( (short) 177, 0, 0, 0, this ); break;

                case 25: CityLogic.allocateEntity( (short) 25, 0, 0, 0, this ); break;

                case 32: {
                CityLogic.allocateEntity( (short) 32, 4, 0, 6, this );
                this.slots[1] = null;
                this.slots[2] = null;
                this.counters[4] = 0;
                Segment segment = new Segment( 3 );
                this.slots[0] = segment;
                break;
                }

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
                CityLogic.allocateEntity( (short) 38, 2, 0, 1, this );
                this.slots[1] = null;
                this.counters[0] = 2752596;
                Segment segment = new Segment( 3 );
                Actor library = new Actor( GameLogic.copyArray( CityLogic.toShortString( "gamelib" ), segment ), 31 );
                this.slots[0] = library;
                this.slots[1] = new Actor[223];
                short sceneId = GameLogic.getLocale();
                Actor root = GameLogic.getRootNode();
                Actor handler;
                // These five scene ids are exactly the ones case 127 stores, in the same order.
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
                // Precondition: getRootNode returns an actor with at least 10 slots.
                root.slots[9] = null;
                root.slots[9] = handler;
                break;
                }

                case 41: CityLogic.allocateEntity( (short) 41, 0, 0, 0, this ); break;

                case 42: CityLogic.allocateEntity( (short) 42, 0, 0, 0, this ); break;

                case 46: CityLogic.allocateEntity( (short) 46, 14, 7, 0, this );
                GameLogic.resetPriority( this );
                this.flags[4] = -1;
                this.slots[7] = null;
                this.slots[7] = new Segment[12]; break;

                case 47: CityLogic.allocateEntity( (short) 47, 6, 0, 0, this );
                this.slots[1] = null;
                this.slots[4] = null;
                this.slots[1] = new Palette[45];
                this.slots[4] = new Actor[6]; break;

                case 48: CityLogic.allocateEntity( (short) 48, 0, 0, 0, this ); break;

                case 49: CityLogic.allocateEntity( (short) 49, 2, 3, 0, this );
                GameLogic.resetPriority( this ); break;

                case 51: CityLogic.allocateEntity( (short) 51, 7, 10, 4, this );
                CityLogic.resetDrag( this );
                // The link here runs the other way round from cases 14, 105 and 120. A new
                // default-kind actor is passed first and this actor second, and no slot of this
                // actor keeps the new one.
                GameLogic.link( new Actor( 158 ), this );
                this.counters[2] = 75;
                this.counters[0] = 0;
                this.counters[1] = -1;
                this.flags[7] = 0; break;

                case 52: {
                CityLogic.allocateEntity( (short) 52, 1, 0, 3, this );
                this.counters[1] = 65536;
                this.counters[0] = 0;
                // The Vector starts with capacity 0 and grows 32 elements at a time, so the first
                // add makes room for 32.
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
                this.slots[0] = null;
                this.counters[0] = -1;
                this.slots[0] = new int[9];
                // Six values are pushed in descending order; 3, 1 and 0 are not pushed.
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
                this.slots[0] = null;
                this.slots[0] = new int[3];
                this.counters[0] = -1;
                this.counters[4] = -1;
                this.counters[3] = -1;
                this.counters[1] = -1;
                // All three entries of slot 0 become -1, matching counters 0, 1, 3 and 4. Counter
                // 2 is not written.
                for ( int i = 0; i < 3; i++ ) {
                    ( (int[]) this.slots[0] )[i] = -1;
                } break;

                case 79: CityLogic.allocateEntity( (short) 79, 2, 1, 1, this );
                GameLogic.setupOverlay( this ); break;

                case 81: CityLogic.allocateEntity( (short) 81, 7, 0, 0, this );
                break;

                case 82: {
                CityLogic.allocateEntity( (short) 82, 2, 1, 0, this );
                this.slots[1] = null;
                // 255 is copied into flags[0] below, so state and flags[0] both hold 255.
                this.state = 255;
                Actor child = new Actor( 173 );
                this.slots[0] = child;
                this.flags[0] = this.state;
                // This actor is published through the cursor's slot 3 before its slot 1 receives
                // the Path array. Anything reaching it through the cursor before the end of this
                // case sees slot 1 as null. Requires CityLogic.cursor to be non-null.
                CityLogic.cursor.slots[3] = this;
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
                CityLogic.allocateEntity( (short) 88, 21, 9, 1, this );
                GameLogic.resetPanel( this );
                this.slots[11] = null;
                this.slots[6] = null;
                this.slots[7] = null;
                // Precondition: a current player exists, and its slot 4 holds an Actor or null.
                // Any other type throws ClassCastException.
                Actor parentPlayer = (Actor) CityLogic.getCurrentPlayer().slots[4];
                this.slots[9] = parentPlayer;
                Actor idlePlayer = CityLogic.getLinkedC( CityLogic.getCurrentPlayer() );
                this.slots[14] = idlePlayer;
                this.slots[11] = new Sprite[9];
                this.slots[6] = new byte[4875];
                this.slots[7] = new byte[4875];
                Cell cell = new Cell( 0 );
                this.slots[10] = cell;
                Node node = new Node( 0 );
                this.slots[12] = node;
                // The edge array is applied last, once every slot of this actor has been filled.
                CityLogic.applyEdges(
                        CityLogic.getEdgeArray( GameLogic.getRootNode() ), this ); break;
                }

                case 91: CityLogic.allocateEntity( (short) 91, 1, 0, 1, this );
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
                // Left and right are two separate kind-157 actors, not one shared instance.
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
                // Children are added in the order overlay, left, right.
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
                // initialize runs before the child is built. The child is processed before
                // registerItem, so registration sees slot 10 already processed.
                CityLogic.initialize( this );
                this.slots[10] = new Actor( 115 );
                ( (Actor) this.slots[10] ).processState();
                CityLogic.registerItem( this ); break;

                case 104: CityLogic.allocateEntity( (short) 104, 5, 7, 0, this );
                GameLogic.resetPriority( this );
                this.flags[4] = -1; break;

                case 105: {
                CityLogic.allocateEntity( (short) 105, 3, 0, 4, this );
                this.slots[1] = null;
                this.slots[2] = null;
                Actor linked = new Actor( 178 );
                this.slots[0] = linked;
                // This follows the same pattern as kind 14: the kind-178 actor is stored first,
                // then linked with this one as the first argument.
                GameLogic.link( this, (Actor) this.slots[0] );
                this.slots[2] = new int[13];
                break;
                }

                case 109: CityLogic.allocateEntity( (short) 109, 0, 0, 0, this ); break;

                case 111: {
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
                case 172: CityLogic.allocateEntity( (short) 172, 1, 0, 1, this );
                this.counters[0] = -1; break;

                case 115: CityLogic.allocateEntity( (short) 115, 18, 0, 0, this ); break;

                case 118: CityLogic.allocateEntity( (short) 118, 0, 0, 0, this ); break;

                case 120: {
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
                Actor overlay = new Actor( false, true );
                this.slots[11] = overlay;
                CityLogic.addChild( (Actor) this.slots[11], this );
                break;
                }

                case 123: CityLogic.allocateEntity( (short) 123, 1, 0, 0, this ); break;

                case 124: CityLogic.allocateEntity( (short) 124, 4, 0, 0, this );
                this.slots[1] = null;
                this.slots[1] = new Sprite[9];
                break;

                case 126: CityLogic.allocateEntity( (short) 126, 6, 9, 4, this );
                CityLogic.resetDrag( this ); break;

                case 127: {
                CityLogic.allocateEntity( (short) 127, 1, 0, 0, this );
                this.slots[0] = null;
                this.flagOne = 3;
                this.state = 2;
                // The local array is not kept. Its five ids are copied one by one into a fresh
                // array stored in slot 0.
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
                this.slots[0] = new int[27]; break;

                case 131: CityLogic.allocateEntity( (short) 131, 2, 0, 1, this ); break;

                case 135: CityLogic.allocateEntity( (short) 135, 0, 0, 0, this ); break;

                case 136: CityLogic.allocateEntity( (short) 136, 0, 0, 0, this ); break;

                case 138: CityLogic.allocateEntity( (short) 138, 0, 0, 0, this ); break;

                case 140: CityLogic.allocateEntity( (short) 140, 0, 0, 1, this );
                this.counters[0] = 2; break;

                case 141: CityLogic.allocateEntity( (short) 141, 7, 11, 4, this );
                GameLogic.initList( true, this ); break;

                case 142: CityLogic.allocateEntity( (short) 142, 0, 0, 0, this ); break;

                case 144: CityLogic.allocateEntity( (short) 144, 0, 0, 0, this ); break;

                case 146: CityLogic.allocateEntity( (short) 146, 0, 0, 1, this );
                break;

                case 147: CityLogic.allocateEntity( (short) 147, 3, 0, 0, this );
                break;

                case 148: CityLogic.allocateEntity( (short) 148, 0, 0, 0, this ); break;

                case 152: CityLogic.allocateEntity( (short) 152, 4, 0, 0, this );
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
                    // i runs from 0 to 11, so the byte cast never changes the value.
                    byte index = (byte) i;
                    int inRange;
                    if ( index >= 0 && index <= 4 ) {
                        inRange = 1;
                    } else {
                        inRange = 0;
                    }
                    // Twelve calls in all: levels 0 to 4 and level 6 get 100, while levels 5 and 7
                    // to 11 get 0.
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
                Actor child = new Actor( 51 );
                this.slots[0] = child; break;
                }

                case 164: CityLogic.allocateEntity( (short) 164, 3, 0, 0, this );
                this.slots[0] = new byte[17];
                this.slots[1] = null;
                for ( int i = 0; i < 17; i++ ) {
                    ( (byte[]) this.slots[0] )[i] = 0;
                } break;

                case 165: {
                CityLogic.allocateEntity( (short) 165, 4, 0, 0, this );
                // Each named segment goes to a fixed slot: static to 1, wap to 3, wapstatic to 2
                // and NULL to 0.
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
                GameLogic.resetPriority( this );
                this.flags[4] = -1;
                this.flags[11] = -1; break;

                case 168: {
                CityLogic.allocateEntity( (short) 168, 8, 0, 0, this );
                this.slots[1] = null;
                this.slots[1] = new Cell2[300];
                // Conditions fill slots 2 to 7 with codes 1, 7, 6, 2, 4 and 5, in that order.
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
                Actor child = new Actor( 131 );
                this.slots[0] = child; break;
                }

                case 169: {
                CityLogic.allocateEntity( (short) 169, 25, 8, 8, this );
                CityLogic.setTheme( 5144733, this );
                this.slots[16] = null;
                Actor panel = new Actor( 162 );
                this.slots[14] = panel;
                Actor child = new Actor( 157 );
                this.slots[15] = child;
                // Slot 15 is added as a child before slot 14, the reverse of the order they were
                // stored in.
                CityLogic.addChild( (Actor) this.slots[15], this );
                CityLogic.addChild( (Actor) this.slots[14], this ); break;
                }

                case 171: CityLogic.allocateEntity( (short) 171, 0, 0, 0, this );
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
                GameLogic.setupOverlay( this ); break;

                // Any kind not listed, including 158 itself, gets allocation code 158 with sizes
                // 0, 0, 0. No case writes into such an actor's slots, flags or counters.
                default: CityLogic.allocateEntity( (short) 158, 0, 0, 0, this );
        } }

}
