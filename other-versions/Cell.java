/**
 * A sized box for one cell: holds a source, a type byte, a state byte with score and mark, and
 * measures itself through the engine from its type and source.
 */
public final class Cell extends Box {
	public byte state;
	public short score;
	public byte type;
	public byte mark;
	public Source source;

	public Cell(Source source, byte type, int width, int height) {
		super(width, height);
		this.source = source;
		this.type = type;
		this.state = 0;
	}

	// Clone constructor
	public Cell(Cell el) {
		super(el.width, el.height);
		source = el.source;
		type = el.type;
		score = el.score;
		state = el.state;
		mark = el.mark;
	}

	public final boolean isActiveState() {
        return state == 7 || state == 8 || state == 1;
	}
	
	public final boolean isOpaque() {
		return true;
	}

	public final boolean isVisible() {
		return super.isVisible();
	}

	public final boolean isRanged() {
		// States 2 through 6 inclusive count as ranged, while 1, 7 and 8 count as active, so the
		// two sets never overlap.
		if (state >= 2 && state <= 6)
			return true;
		return false;
	}

	public final int measure() {
		return Engine.measure(type, 1, source);
	}
}
