/**
 * Records a level and, for level 0, a flag code derived from the current player's position; other
 * levels leave the remaining fields at their defaults.
 */
public final class Marker
{
	public byte level;
	public int index;
	public byte flag;
	public Actor owner;
	public Group source;
	public Group sink;
	public Marker(int newLevel)
	{
		level = (byte)newLevel;
		switch (newLevel)
		{
		case 21:
			break;
		default:
			switch (newLevel)
			{
			case 24:
			case 14:
				break;
			// Level 0 linearises the player index with counters 1 and 2 of slot 4, then maps it to
			// a code.
			case 0:
				flag = -1;
				Actor lc = (Actor)CityLogic.getCurrentPlayer().slots[4];
				int x = lc.counters[1];
				int num2 = lc.counters[2];
				int playerIndex = CityLogic.getPlayerIndex(CityLogic.getCurrentPlayer());
				playerIndex = CityLogic.linearIndex(x, num2, playerIndex);
				playerIndex = GameLogic.mapIndexToCode(playerIndex);
				flag = (byte)playerIndex;
				break;
			}
			break;
		}
	}
}
