/**
 * Stores a kind; kind 2 presets level 4, and kinds outside 0 to 6 preset speed and level 3.
 */
public final class Profile {

	public Profile(int realm) {
		kind = (byte)realm;

		switch (realm) {
			case 0:
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
				break;
			case 2:
				level = 4;
				break;
			default:
				speed = 3;
				level = 3;
		}
	}

	public byte kind;

	public byte speed;
	public byte level;
}
