import java.util.Vector;

public final class Meter extends Sprite {

	static final byte MODE_NONE   = 0;
	private static final byte MODE_BENCH  = 1;
	static final byte MODE_MEMORY = 2;

	public Sprite target;

	public Sprite panel;
	// Resource loaded by prepare().
	public int delay;

	public int lastValue;

	public boolean paused;

	public byte mode;

	public int[] samples;
	public int sampleIndex;

	public Meter(int mode) {
		super(151);
		this.mode = (byte)mode;

		switch (mode) {
			case MODE_NONE: {
				this.delay = 84;
				this.panel =  new Sprite( 69 );
				Engine.attachChild( this, this.panel );
				// The value set at the start of each branch is replaced before prepare() reads it;
				// the default branch keeps 84.
				this.delay = 2228292;
				break;
			}
			case MODE_BENCH: {
				this.delay = 84;
				this.panel =  new Sprite( 69 );
				Engine.attachChild( this, this.panel );

				this.samples = null;
				// In bench mode, samples must be allocated before update runs, since update writes
				// to it with no null check.
				lastValue = -1; // so the next rate is always shown

				this.delay = 2261061;
				this.samples = new int[ 5 ];
				break;
			}
			case MODE_MEMORY: {
				this.delay = 84;
				this.panel =  new Sprite( 69 );
				Engine.attachChild( this, this.panel );
				lastValue = -2;

				this.delay = 2293830;
				break;
			}
			default: {
				this.delay = 84;
				this.panel =  new Sprite( 69 );
				Engine.attachChild( this, this.panel );
			}
		}
	}

	public final Sprite getChild() {
		Sprite child = null;

		// Null is returned until the target has been loaded and is complete.
		if( this.target != null && Engine.isComplete( this.target ) )
			child = (Sprite)Engine.getChildSprite( 0,  (Sprite)this.target.refValues[ 0 ] );

		return child;
	}

	public final void applyFlag( boolean bool ) {
		this.paused = bool;

		Sprite child = getChild();
		if( child == null ) return;

		Engine.applyFlagTo( bool, child );
		if( bool ) {
			{
				this.recalcPosition();

				{
					child = getChild();
					if( child != null ) {
						Sprite robotics = CityLogic.getRootContext2();

						// Children are aligned and connected only when root slots 2 and 3 hold
						// different sprites.
						if( (Sprite)robotics.refValues[ 2 ] !=
								(Sprite)robotics.refValues[ 3 ] ) {
							Engine.alignSprites( child, robotics );
							Engine.connectSprites( child, robotics );
						}
					}
					CityLogic.addUnique( this.panel );
				}
			}
		} else {
			CityLogic.removeEntry( this.panel );
		}
	}

	public final void recalcPosition() {
		switch( this.mode ) {
		case MODE_BENCH:
			lastValue = -1; // so the next rate is always shown
			this.update( 0, 0 );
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
					Sprite tt2 = (Sprite)Engine.getChildSprite( 1, (Sprite)this.target.refValues[ 0 ] );
					CityLogic.applyData( new DataBlock( lastValue, 0 ), tt2 );
				}
			}
			break;
		case MODE_NONE: break;
		}
	}

	public final void prepare() {
		if( this.target == null ) this.target = Engine.loadSprite( this.delay );
	}
	public final void release() {
		CityLogic.removeEntry( this.panel );

		if( this.target != null ) {
			if( Engine.isComplete( this.target ) ) {
				Sprite child = getChild();
				CityLogic.traverseChildren( null, child );
			}

			CityLogic.releaseSprite( this.target );
			this.target = null;
		}
	}

	public final void update( int time, int timeDiff ) {
		DataBlock dat = null;

		switch (mode) {
			case MODE_BENCH:
				// Five samples form a ring; sampleIndex wraps from 5 back to 0.
				samples[this.sampleIndex++] = timeDiff;
				if (this.sampleIndex == 5) this.sampleIndex = 0;

				int sums = 0;
				for( int i = 0; i < 5; ++i ) sums += samples[ i ];

				// Average frame rate over the last five frames.
				if( sums > 16 ) {
					// This is 80000 / sums. With five 40 ms frames, sums is 200 and the rate is
					// 400, so the shown value is the per-frame rate scaled by 16.
					int rate = (int)(((long)80000 << 4) / (sums << 4)) >> 4;

					if( rate != lastValue ) {
						lastValue = rate;

						dat = new DataBlock( rate, 0 );
					}
				} else if( lastValue != 60 ) {
					lastValue = 60;

					DataBlock t1 = CityLogic.toBytes( ">" );
					dat = t1;

					CityLogic.concatBuffers(new DataBlock( 60, 0 ), t1 );
				}
				break;
			case MODE_MEMORY:
				break;

			default:
				super.update( time, timeDiff );
		}

		if( dat != null )  {
			Sprite tt2 = (Sprite)Engine.getChildSprite( 1, (Sprite)this.target.refValues[ 0 ] );
			CityLogic.applyData( dat, tt2 );
		}
	}

	public final void init() {
		Sprite child = getChild();
		Sprite robotics = CityLogic.getRootContext2();

		CityLogic.traverseChildren( robotics, child );
		// Flag handling runs again with the stored state, so a panel that is shown is attached
		// after the init traversal.
		this.applyFlag( this.paused );
	}

}
