/*
 * Runs the game as a MIDlet: the first startApp builds the shared cursor actor and screen Sprite,
 * then starts a thread running run. That thread shows a MainCanvas and loops about every 10 ms. On
 * each pass it drains queued key and pause/resume events, advances game time and ticks the root
 * node's actors, repaints when dirty areas are queued, and passes pending actors to
 * CityLogic.readObjectGraph. Event handling and ticking hold CityLogic.lock, the monitor that
 * MainCanvas.paint also takes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class simcitymetropolis extends MIDlet implements Runnable {

	public int startTime;
	public int pauseTime;

	public volatile boolean quit;
	public Thread gameThread;

	public long[] eventQueue = new long[ 8 ];
	public int queueSize;
	public boolean ready;

	public boolean busy;
	public boolean wasNotified;
	public int lastEventTime;

	public boolean idle;
	public boolean suspended;
	public volatile boolean pausing;

	public String label;
	public boolean dirty;
	public boolean needsRepaint;

	public int lastKey = -1;

	public boolean hasPending;

	public boolean paused;
	public boolean locked;
	public boolean openUrlOnExit;
	public String exitUrl;

	public simcitymetropolis() {
		startTime = (int)System.currentTimeMillis();
		// No resume has come yet, so the refresh that follows one is already over.
		this.lastEventTime = startTime - 2000;
		// -1 means not paused; startApp and the game-time formula in run both test for it.
		this.pauseTime = -1;
		this.ready = true;
		this.busy = false;
		this.wasNotified = false;
		this.label = "";
		this.dirty = false;
		this.needsRepaint = false;

		CityLogic.game = this;
		CityLogic.mainGame = this;
	}

	public final void startApp() {
		if (this.pauseTime != -1) {
			int time0 = (int)System.currentTimeMillis();
			// Moving startTime forward by the paused span stops game time from jumping: paused at
			// 10000 ms and resumed at 13000 ms adds 3000.
			startTime += time0 - this.pauseTime;
			this.pauseTime = -1;
		}

		launch();
	}

	public final void launch() {
		// Only the first call finds gameThread null and builds the shared objects; later calls can
		// only queue a resume.
		if (this.gameThread == null && this.ready) {
			this.gameThread = new Thread(this);

			CityLogic.cursor = new Actor( 174 );
				CityLogic.cursor.slots[ 5 ] = this;
			int[] par = {240, 320, 24};
			{
				Sprite grid = new Sprite(par);

				CityLogic.config = null;
				CityLogic.config = grid;
			}
			// Cursor slot 0 must be set before the thread starts, since run and
			// MainCanvas.showNotify read it.
			CityLogic.cursor.slots[ 0 ] = new Actor( 100 );

			this.gameThread.start();
		} else {
			// Queue a resume event while the game is suspended or pausing.
			if (this.suspended || this.pausing) {
				GameLogic.postEvent( -1, 4, this );
			}
		}
	}

	public final void pauseApp() {
		CityLogic.scheduleFrame( this );
	}

	public final void destroyApp( boolean unconditional ) {
		if( !quit) {
			this.quit = true;
			GameLogic.exitApp( this );
		}
	}

	public void run() {
		CityLogic.renderer = new MainCanvas();
		CityLogic.enabled = false;

		Display.getDisplay( this ).setCurrent( CityLogic.renderer );
		ready = false;

		while( !this.quit ) {
			{
				try { Thread.sleep( 10 ); } catch( Exception e ) {}

				synchronized( CityLogic.lock )
				{ while( this.queueSize > 0 && !this.busy ) {
					int lo, hi;

					// Each event packs its type in the high word and its argument in the low word.
					{
						// Up to eight events can be stacked.
						synchronized( this.eventQueue ) {
							final long[] eventQueue = this.eventQueue;

							{
								long tempQ = eventQueue[ 0 ];
								lo = (int)( tempQ & 0xffffffffL );
								// The arithmetic shift yields the type from the high word, and the
								// int cast keeps the low 32 bits as the argument.
								hi = (int)( tempQ >> 32 );
							}

							// Move queue to position 0.
							if( this.queueSize > 1 ) for( int pos = 0; pos < 7; ++pos )
								eventQueue[ pos ] = eventQueue[ pos + 1 ];

							--this.queueSize;
						}
					}

					switch (hi) {
						case 0:
							lo = GameLogic.mapKeyCode(lo, CityLogic.renderer);
							// A press is skipped when its mapped key already equals root counter
							// 1, which the ticker below also reads.
							if (GameLogic.getRootNode().counters[1] != lo) CityLogic.toggleSelection(lo, false, GameLogic.getRootNode());
							break;
						case 1:
							CityLogic.toggleSelection(GameLogic.mapKeyCode(lo, CityLogic.renderer), true, GameLogic.getRootNode());
							break;
						case 2:
							// From here pausing stays true, and run skips ticking and drawing
							// until a type 4 event clears it.
							this.suspended = false;

							this.pausing = true;

							{
								Actor ctr = (Actor)CityLogic.cursor.slots[ 0 ];
								if( ctr.flags[ 7 ] == 0 ) {
									CityLogic.invalidate( ctr );
									CityLogic.setStateFlag( true, ctr );
								}
							}
							this.hasPending = true;
							break;
						// Resume.
						case 4: {
							this.lastEventTime = (int)System.currentTimeMillis();
							this.idle = false;

							if( this.pausing ) {
								CityLogic.invalidate( (Actor)CityLogic.cursor.slots[ 0 ] );
								{
									Actor ctr = (Actor)CityLogic.cursor.slots[ 0 ];
									if( ctr.flags[ 7 ] != 0 ) {
										CityLogic.invalidate( ctr );
										CityLogic.setStateFlag( false, ctr );
									}
								}

								try { Thread.sleep( 1 ); } catch( InterruptedException e ) {}

								this.pausing = false;
								// dirty makes MainCanvas.paint invalidate the cursor actor once
								// more after its next paint.
								this.dirty = true;
							}
							break;
						}
					}
				} this.busy = false; }
			}

			// needsRepaint, set in MainCanvas.hideNotify, reruns startApp once the canvas is shown
			// again.
			if( this.needsRepaint && CityLogic.renderer.isShown() ) {
				this.needsRepaint = false;
				this.startApp();
			}

			if( this.pausing ) continue;

			{
				int score = (int)System.currentTimeMillis();

				synchronized( CityLogic.lock ) {
					MainCanvas canvas = CityLogic.renderer;

					// Game time counts from startTime and stays fixed at the pause moment while
					// pauseTime is set.
					final int time = ( this.pauseTime == -1 ? (int)System.currentTimeMillis() -
							this.startTime : this.pauseTime - this.startTime );

					Actor graphics = GameLogic.getRootNode();

					int idiff = ( time - canvas.lastTick );

					// First, run ticker, if there is any pending event.
					{
						int time1 = graphics.counters[ 1 ];
						int time0 = graphics.counters[ 0 ];
						if( time1 != 0 ) {
							// Integer.MAX_VALUE resets the accumulator to -350, so the first
							// dispatch needs over 500 ms; later ones fire each time it passes 150
							// and restart from 0.
							if( time0 == Integer.MAX_VALUE ) time0 = -1400 + 1050;
							else {
								time0 += idiff;
								if( time0 > 1800 - 1650 ) {
									{
										Actor ctr = (Actor)graphics.slots[ 4 ];
										GameLogic.dispatchEvent((Actor)graphics.slots[4], -119, GameLogic.resolveOverride(time1, graphics), ctr);
									}
									time0 = 0;
								}
							}
						}

						graphics.counters[ 0 ] = time0;
					}

					// Animated sprites are handled right there.
					{
						Actor window = (Actor)graphics.slots[6];
						window.tick( time, idiff );
					}

					canvas.lastTick = time;
					CityLogic.enabled = true;
				}

				// redraw
				{
					// Quit request should be handled before any relatively slow extra action.
					if( this.quit ) return;

					// Keep refreshing the view for two seconds after resuming.
					if( score - this.lastEventTime < 2000 ) {
						CityLogic.enabled = true;
						CityLogic.invalidate( GameLogic.getRootNode() );
					}
					// Painting happens only when a dirty rectangle is queued; serviceRepaints
					// blocks until that paint has finished.
					if( CityLogic.enabled && CityLogic.config.phase > 0 ) {
						CityLogic.renderer.repaint();
						try { CityLogic.renderer.serviceRepaints(); } catch (Exception e) {}
					}
				}

				// Process pending sprites until one is not complete yet.
				synchronized( CityLogic.lock ) {
					Vector vec = (Vector)CityLogic.cursor.slots[ 4 ];

					while( !vec.isEmpty() ) {
						Actor game = (Actor)vec.elementAt( 0 );
						CityLogic.readObjectGraph( game );

						// An entry still loading stays at the head, so the next pass resumes with
						// it and later entries wait.
						if( !CityLogic.isLoaded( game ) ) break;

						vec.removeElement( game );
					}
				}
			}
		}
	}
}
