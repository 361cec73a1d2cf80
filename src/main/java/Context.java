public final class Context {
	public byte kind;
	public Node2 handler;
	public Node2 parent;
	public int cursorX;
	public int state;
	public int limit;
	public int step;
	public int index;
	public int count;
	public int timer;
	public int holdTimer;
	public int delay;
	public int speed;
	public int flags;
	public int score;
	public int mask;
	public byte phase;

	public Context(Node2 parent, int mode) {
		this.kind = (byte)mode;

		switch (this.kind) {
			case 0:
				Engine.initContext(this);
				this.parent = parent;
				this.index = 0;
				this.state = 0;
				this.mask = 19661;
				Actions.registerContext(this);
				break;

			default:
				Engine.initContext(this);
				this.parent = parent;
				this.index = 0;
				this.state = 0;
				this.mask = 19661;
				Actions.registerContext(this);
				break;
		}
	}

	public Context(int mode) {
		this.kind = (byte)mode;

		switch (mode) {
			case 1:
				// Mask-enabled constructor
				Engine.initContext(this);
				this.mask = 32768;
				break;

			default:
				// Default constructor
				Engine.initContext(this);
				break;
		}
	}
}
