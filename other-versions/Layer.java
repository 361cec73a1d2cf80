/**
 * Records a kind and a source Unit; each constructor branch creates a new type-31 GameObject as
 * the backdrop, and the other fields keep their default zero or null.
 */
public final class Layer {
	public byte kind;
	public int index;
	public int margin;
	public int depth;
	public int width;
	public int height;
	public int left;
	public int top;
	public Unit source;
	public GameObject owner;
	public GameObject backdrop;

	public Layer(Unit unit, int i) {
		kind = (byte) i;
		if (i != 0) {
			source = unit;
			backdrop = new GameObject(31);
			return;
		} else {
			source = unit;
			backdrop = new GameObject(31);
			return;
		}
	}

}
