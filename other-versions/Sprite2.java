/**
 * Stores sprites as eight-short records in one flat array and draws a record into a RenderTarget
 * through CityLogic.drawClipped; drawSprite passes no mirroring, so it always takes the shorter
 * call.
 */
public final class Sprite2 extends RenderTarget {

	public Sprite2() {super(1);}

	// Each record holds eight shorts: a source rectangle (0-3), a draw offset (4-5) and a position (6-7).
	public short[] records;
	public RenderTarget target;

	/**
	 * pos2 << 3 equals pos2 * 8, so record 2 starts at index 16 and its X is at index 22.
	 */
	public final short getCoordX( int pos2 ){ return records[ ( pos2 << 3 ) + 6 ]; }
	public final short getCoordY( int pos2 ){ return records[ ( pos2 << 3 ) + 7 ]; }

	public final int getSize(){ return ( records.length >> 3 ); }

	public final void drawSpriteClipped( int pos2, RenderTarget graphics, short px, short py,
					short width, short height, boolean mirrorX, boolean mirrorY ){
		short x = (short)( px + records[ ( pos2 << 3 ) + 4 ] );
		short y = (short)( py + records[ ( pos2 << 3 ) + 5 ] );

		if( mirrorX | mirrorY ){
			// Subtracting px and py back leaves only the record's draw offset; the stored position
			// goes to the longer overload along with px, py, width and height.
			x -= px;
			y -= py;
			CityLogic.drawClipped( target, records[ ( pos2 << 3 ) + 6 ], records[ ( pos2 << 3 ) + 7 ], x, y, records[ ( pos2 << 3 ) + 0 ], records[ ( pos2 << 3 ) + 1 ],
							records[ ( pos2 << 3 ) + 2 ], records[ ( pos2 << 3 ) + 3 ], px, py, width, height, graphics );
		} else {
			CityLogic.drawClipped( target, x, y, records[ ( pos2 << 3 ) + 0 ], records[ ( pos2 << 3 ) + 1 ],
							records[ ( pos2 << 3 ) + 2 ], records[ ( pos2 << 3 ) + 3 ], graphics );
		}
	}

	// Draws the 'pos2'th sprite.
	public final void drawSprite( int pos2, RenderTarget graphics, short px, short py ) {
		drawSpriteClipped(pos2, graphics, px, py, (short)0, (short)0, false, false);
	}

}
