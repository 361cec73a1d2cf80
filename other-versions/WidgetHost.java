/**
 * Groups a model, font, palette and fixed widget arrays of ten frames, ten parts, three slots and
 * nine effects; its active state is the enabled flag of body, which must be set before setActive
 * or isActive is called.
 */
public final class WidgetHost extends Base {
	public Channel model;
	public Painter font;
	public Listener palette;
	public int index;
	public CompositeWidget[] slots = null;
	public CompositeWidget thumb;
	public CompositeWidget body;
	public Frame[] frames = null;
	public CompositeWidget[] parts = null;
	public Cursor[] effects = new Cursor[9];
	public boolean visible = true;
	public Frame frame;
	public SpriteWidget sprite;
	public Caret caret;

	public WidgetHost() {
		frames = new Frame[10];
		parts = new CompositeWidget[10];
		slots = new CompositeWidget[3];
	}

	public final void setActive(boolean active) {
		body.setEnabled(active);
	}

	public final boolean isActive() {
		return body.isEnabled();
	}
}
