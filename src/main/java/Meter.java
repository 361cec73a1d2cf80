import java.util.Vector;

public final class Meter extends Actor {

	static final byte MODE_NONE   = 3;
	private static final byte MODE_BENCH  = 2;
	static final byte MODE_MEMORY = 1;

	public Actor target;

	public Actor panel;
	// Resource loaded by refresh().
	public int delay;

	public int lastValue;

	public boolean paused;

	public byte mode;

	public int[] samples;
	public int sampleIndex;

	public Meter(int mode) {
		super(158);
		this.mode = (byte)mode;

		switch (mode) {
			case MODE_NONE: {
				this.delay = 223;
				this.panel =  new Actor( 178 );
				GameLogic.link( this, this.panel );
				// The value set at the start of each branch is replaced before refresh() reads it;
				// the default branch keeps 223.
				this.delay = 5243040;
				break;
			}
			case MODE_BENCH: {
				this.delay = 223;
				this.panel =  new Actor( 178 );
				GameLogic.link( this, this.panel );

				this.samples = null;
				// In bench mode, samples must be allocated before tick runs, since tick writes
				// to it with no null check.
				lastValue = -1; // so the next rate is always shown

				this.delay = 5275809;
				this.samples = new int[ 5 ];
				break;
			}
			case MODE_MEMORY: {
				this.delay = 223;
				this.panel =  new Actor( 178 );
				GameLogic.link( this, this.panel );
				lastValue = -2;

				this.delay = 5308578;
				break;
			}
			default: {
				this.delay = 223;
				this.panel =  new Actor( 178 );
				GameLogic.link( this, this.panel );
			}
		}
	}

	public final Actor getParent() {
		Actor child = null;

		// Null is returned until the target has been loaded and is complete.
		if( this.target != null && CityLogic.isPowered( this.target ) )
			child = (Actor)GameLogic.getObject( 0,  (Actor)this.target.slots[ 0 ] );

		return child;
	}

	public final void setEnabled( boolean bool ) {
		this.paused = bool;

		Actor child = getParent();
		if( child == null ) return;

		GameLogic.setActive( bool, child );
		if( bool ) {
			{
				this.updateVolume();

				{
					child = getParent();
					if( child != null ) {
						Actor robotics = GameLogic.getRootNode();

						// Children are aligned and connected only when root slots 2 and 3 hold
						// different actors.
						if( (Actor)robotics.slots[ 2 ] !=
								(Actor)robotics.slots[ 3 ] ) {
							GameLogic.unlinkNode( child, robotics );
							GameLogic.linkFirst( child, robotics );
						}
					}
					CityLogic.registerItem( this.panel );
				}
			}
		} else {
			CityLogic.unregisterUpdate( this.panel );
		}
	}

	public final void updateVolume() {
		switch( this.mode ) {
		case MODE_BENCH:
			lastValue = -1; // so the next rate is always shown
			this.tick( 0, 0 );
			break;
		case MODE_MEMORY:
			System.gc();

			{ // Measure free memory by allocating blocks until none fit.
				int i, step;

				{
					i = 0; step = 1024 * 1024;

					Vector vec = new Vector(1000, 1000);
					boolean release = false;
					while( !release ) {
						try {
							// Blocks are allocated at 1 MB and the size is halved on each failure
							// until 1 KB fails; the total is a lower bound on free heap.
							vec.addElement(new byte[step]);
							i += step;
						} catch( OutOfMemoryError e ) {
							if (step <= 1024) {
								release = true;

								// Just make old references available for gc.
								vec = null;
								System.gc();
							} else
								step /= 2;
						}
					}
				}

				lastValue = i;
				{
					Actor tt2 = (Actor)GameLogic.getObject( 1, (Actor)this.target.slots[ 0 ] );
					GameLogic.setData( new Segment( lastValue, 3 ), tt2 );
				}
			}
			break;
		case MODE_NONE: break;
		}
	}

	public final void refresh() {
		if( this.target == null ) this.target = CityLogic.findObject( this.delay );
	}
	public final void release2() {
		CityLogic.unregisterUpdate( this.panel );

		if( this.target != null ) {
			if( CityLogic.isPowered( this.target ) ) {
				Actor child = getParent();
				CityLogic.setParent( null, child );
			}

			GameLogic.release( this.target );
			this.target = null;
		}
	}

	public final void tick( int time, int timeDiff ) {
		Segment dat = null;

		switch (mode) {
			case MODE_BENCH:
				// Five samples form a ring; sampleIndex wraps from 5 back to 0.
				samples[this.sampleIndex++] = timeDiff;
				if (this.sampleIndex == 5) this.sampleIndex = 0;

				int sums = 0;
				for( int i = 0; i < 5; ++i ) sums += samples[ i ];

				// Average frame rate over the last five frames.
				if( sums > 16 ) {
					// 80000 / sums is the rate scaled by 16 and the shift takes the scale off: five
					// 40 ms frames give 200 ms and 25 frames a second.
					int rate = (int)(((long)80000 << 4) / (sums << 4)) >> 4;

					if( rate != lastValue ) {
						lastValue = rate;

						dat = new Segment( rate, 3 );
					}
				} else if( lastValue != 60 ) {
					lastValue = 60;

					Segment t1 = CityLogic.toShortString( ">" );
					dat = t1;

					CityLogic.copyChain(new Segment( 60, 3 ), t1 );
				}
				break;
			case MODE_MEMORY:
				break;

			default:
				super.tick( time, timeDiff );
		}

		if( dat != null )  {
			Actor tt2 = (Actor)GameLogic.getObject( 1, (Actor)this.target.slots[ 0 ] );
			GameLogic.setData( dat, tt2 );
		}
	}

	public final void processState() {
		Actor child = getParent();
		Actor robotics = GameLogic.getRootNode();

		CityLogic.setParent( robotics, child );
		// Flag handling runs again with the stored state, so a panel that is shown is attached
		// after the init traversal.
		this.setEnabled( this.paused );
	}

}
