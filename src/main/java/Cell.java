/**
 * Holds a cell's kind, parent, node and counters; both constructors store mode as the kind byte
 * and reset counters through CityLogic, and only the parentless constructor with mode 0 also sets
 * maximum bounds.
 */
public final class Cell {
	public byte kind;
	public Actor parent;
	public Actor node;
	public int posX;
	public int posY;
	public int rank;
	public int tag;
	public int span;
	public int weight;
	public int mode;
	public int elapsed;

	public Cell(Actor parent, int mode) {
		this.kind = (byte)mode;

		// Both branches do the same work, so parent is stored for every mode.
		switch (this.kind) {
			case 1:
				CityLogic.resetCounters(this);
				this.parent = parent;
				break;

			default:
				CityLogic.resetCounters(this);
				this.parent = parent;
				break;
		}
	}

	public Cell(int mode) {
		this.kind = (byte)mode;

		switch (mode) {
			case 0:
				CityLogic.resetCounters(this);
				CityLogic.setMaxBounds(this);
				break;

			default:
				CityLogic.resetCounters(this);
				break;
		}
	}
}
