/**
 * A sprite filled with one colour: action 8 of syncState loads the three channels from a filter or
 * writes them back, and paint fills the sprite's rectangle with them.
 */
public final class RgbSprite extends Sprite {
	public short[] rgb = new short[3];

	public final void syncState(int actionId, boolean isLoading, Filter filter) {
		switch (actionId) {
		case 8:
			if (isLoading) {
				int[] values = filter.values;
				short[] tempRgb = new short[3];
				if (filter.relative != 0) {
					// Each channel wraps into 0 to 255 through the byte cast and mask; 200 plus
					// 100 gives 300, stored as 44.
					tempRgb[0] = (short) ((byte) (values[0] + values[4]) & 0xFF);
					tempRgb[1] = (short) ((byte) (values[1] + values[5]) & 0xFF);
					tempRgb[2] = (short) ((byte) (values[2] + values[6]) & 0xFF);
				} else {
					tempRgb[0] = (short) ((byte) values[0] & 0xFF);
					tempRgb[1] = (short) ((byte) values[1] & 0xFF);
					tempRgb[2] = (short) ((byte) values[2] & 0xFF);
				}
				boolean changed = rgb[0] != tempRgb[0]
						|| rgb[1] != tempRgb[1] || rgb[2] != tempRgb[2];
				// The engine refresh runs only when at least one channel differs.
				if (changed) {
					rgb[0] = tempRgb[0];
					rgb[1] = tempRgb[1];
					rgb[2] = tempRgb[2];
					Engine.refresh(this);
				}
			} else {
				int[] values = filter.values;
				// Saving fills slots 4 to 6, the same slots that relative loading adds to slots 0
				// to 2.
				values[4] = rgb[0];
				values[5] = rgb[1];
				values[6] = rgb[2];
			}
			return;
		default:
			super.syncState(actionId, isLoading, filter);
		}
	}

	public final void paint(RenderState ctx) {
		Engine.paintRgb(this.posX, this.posY, this.width, this.height, this.rgb[0],
				this.rgb[1], this.rgb[2], (Canvas) ctx);
	}
}
