/**
 * Holds timing counters that both constructors clear through CityUtils.resetCounters. Mode 0 of
 * the one-argument form then sets period 0x8000, while the owner form zeroes phase and reserved,
 * sets period 0x4CCD and resets bounds.
 */
public final class Clock {
	public byte mode;
	public GameObject owner;
	public GameObject timerState;

	public int phase;
	public int delay;
	public int period;
	public int baseTime;
	public int deadline;
	public int lastTick;

	public int accumulated;
	public int carry;
	public int mark;
	public int reserved;
	public int interval;
	public int ticks;
	public int ticksLimit;

	public byte running;

	public Clock(int i) {
		mode = (byte) i;
		if (i == 0) {
			CityUtils.resetCounters(this);
			period = 0x8000;
			return;
		} else {
			CityUtils.resetCounters(this);
			return;
		}
	}

	public Clock(GameObject owner, int i) {
		mode = (byte) i;
		CityUtils.resetCounters(this);
		this.owner = owner;
		phase = 0;
		reserved = 0;
		period = 0x4CCD;
		CityUtils.resetBounds(this);
	}
}
