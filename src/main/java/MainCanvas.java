import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends FullCanvas {

	public boolean initialized;
	public Sprite grid;
	public int lastTick;

	public short viewX, viewY;
	public short viewWidth, viewHeight;

	public MainCanvas() {
		grid = CityLogic.config;
	}

	public final void hideNotify() {
		CityLogic.scheduleFrame( CityLogic.mainGame );
		CityLogic.mainGame.needsRepaint = true;
		// What the screen shows while hidden is lost, so the next paint redraws all of it.
		grid.visible = false;
	}

	public final void showNotify() {
		CityLogic.mainGame.startApp();
		CityLogic.invalidate( (Actor)CityLogic.cursor.slots[ 0 ] );
	}

	public final void sizeChanged( int w, int h ) {}

	public final void keyPressed( int k ){ GameLogic.postEvent( k, 0, CityLogic.mainGame ); }
	public final void keyReleased( int k ){ GameLogic.postEvent( k, 1, CityLogic.mainGame ); }

	public final void paint( Graphics g ) {
		synchronized( CityLogic.lock ) {
			// The view rectangle is read from the grid once, on the first paint, and held for
			// later frames.
			if( !initialized ) {
				// Cache the view rectangle.
				short[] par = grid.bounds;
				this.viewX = par[ 0 ]; this.viewY = par[ 1 ];
				this.viewWidth = par[ 2 ]; this.viewHeight = par[ 3 ];
				initialized = true;
			}

			CityLogic.setRect( viewX, viewY, viewWidth, viewHeight, grid );

			// The layer draws through this Graphics, so it is set before any rectangle is
			// rendered.
			grid.graphics = g;

			{
				Sprite lay = grid;

				short[] tempX = lay.heights, tempY = lay.widths;
				short[] widthX = lay.colors, widthY = lay.offsets;
				int[] areas;
				{
					// Redraw the whole screen when its content is not valid.
					if( !lay.visible ) {
						// An invalid layer drops its dirty list and is refilled as one full-screen
						// rectangle from positions 0 and 1.
						lay.phase = 0;
						CityLogic.mergeDirtyRect( (short)0, (short)0, lay.positions[ 0 ], lay.positions[ 1 ], lay );
					}
					areas = lay.xs;
				}

				// Merge dirty rectangles whose common bounding box wastes at most 'alpha' pixels.
				for( int i = 0; i < lay.phase - 1; ++i ) {
					short ix = tempX[ i ];
					short iy = tempY[ i ];
					short aw = widthX[ i ];
					short ah = widthY[ i ];

					for( int k = i + 1; k < lay.phase; ++k ) {
						short lx = tempX[ k ];
						short ly = tempY[ k ];
						short iw = widthX[ k ];
						short ih = widthY[ k ];

						short x2 = lx; if( ix < lx ) x2 = ix;
						short y2 = ly; if( iy < ly ) y2 = iy;

						// w2 and h2 hold the right and bottom edges of the bounding box until the
						// origin is subtracted below.
						int w2 = ix + aw; if( w2 <= lx + iw ) w2 = lx + iw;
						int h2 = iy + ah; if( h2 <= ly + ih ) h2 = ly + ih;
						w2 -= x2;
						h2 -= y2;

						int per = w2 * h2;
						// Waste is the box area minus both areas; for 10x10 at (0,0) and 10x10 at
						// (10,0) the box is 20x10, so waste is 200 - 100 - 100 = 0 and they merge.
						int pes = ( per - areas[ i ] ) - areas[ k ];

						if( pes <= lay.anchor ) {
							tempX[ i ] = x2; tempY[ i ] = y2;
							widthX[ i ] = (short)w2; widthY[ i ] = (short)h2;
							areas[ i ] = per;

							// Entries after k shift down one place to close the gap, keeping the
							// first depth entries packed.
							for( int x = k + 1; x < lay.phase; ++x ) {
								tempX[ x - 1 ] = tempX[ x ];
								tempY[ x - 1 ] = tempY[ x ];
								widthX[ x - 1 ] = widthX[ x ];
								widthY[ x - 1 ] = widthY[ x ];

								areas[ x - 1 ] = areas[ x ];
							}
							// The merged box becomes the new base, so later entries are tested
							// against the grown rectangle.
							ix = tempX[ i ]; iy = tempY[ i ];
							aw = widthX[ i ]; ah = widthY[ i ];

							--lay.phase;
							// k is stepped back because the entry that slid into slot k has not
							// been tested yet.
							--k;
						}
					}
				}
			}

			{
				Sprite lay = grid;

				// Draw each dirty rectangle with the clip narrowed to it.
				lay.tag = 0;
				/* Old clipping state, to be restored later. */
				short minx2 = lay.speed, miny2 = lay.rotation,
					maxx2 = lay.frame, maxy2 = lay.scale;
				while( true ) {
					boolean visible = false;

					if( lay.tag < lay.phase ) {
						int ix = lay.tag;

						short cx = lay.heights[ ix ];
						short cy = lay.widths[ ix ];
						int rx = cx + lay.colors[ ix ];
						int ry = cy + lay.offsets[ ix ];

						// Intersect the clip with the rectangle.
						int fx = lay.speed + lay.frame;
						int fy = lay.rotation + lay.scale;
						if( cx > lay.speed ) lay.speed = cx;
						if( cy > lay.rotation ) lay.rotation = cy;
						if( rx < fx ) fx = rx;
						if( ry < fy ) fy = ry;

						lay.frame = (short)( fx - lay.speed );
						lay.scale = (short)( fy - lay.rotation );

						++lay.tag;
						visible = true;
					}
					// Once every rectangle has been drawn, the dirty list is cleared and tag is
					// set to -1 to end the pass; the screen now holds the layer, so later passes
					// redraw only what is marked dirty.
					if( !visible ) {
						lay.tag = -1;
						lay.phase = 0;
						lay.visible = true;
						break;
					}

					// Rendering is skipped when the intersection is empty; either way the saved
					// clip is put back before the next rectangle.
					if( lay.frame > 0 && lay.scale > 0 ) {
						CityLogic.renderState( lay, GameLogic.getRootNode() );
						CityLogic.setRect( minx2, miny2, maxx2, maxy2, lay );
						continue;
					}

					CityLogic.setRect( minx2, miny2, maxx2, maxy2, lay );
				}
			}
		}
		CityLogic.enabled = false;

		// A resume sets dirty, so one more paint follows to refresh the view.
		if( CityLogic.mainGame.dirty ) {
			CityLogic.enabled = true;
			CityLogic.invalidate( (Actor)CityLogic.cursor.slots[ 0 ] );
			CityLogic.mainGame.dirty = false;
		}
	}

}
