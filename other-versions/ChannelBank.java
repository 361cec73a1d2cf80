/**
 * Holds twelve voices plus empty arrays of five channel slots and four secondary channels, and
 * sets each voice's starting level through Engine.setVoiceLevel; primary is left null.
 */
public final class ChannelBank {
    public Channel primary;
    public Channel[] secondaries;
    public Channel[] slots = null;
    public Voice[] voices = null;

    public ChannelBank() {
        slots = null;
        this.secondaries = null;
        voices = new Voice[12];
        slots = new Channel[5];
        this.secondaries = new Channel[4];
        for (int i = 0; i < 12; i++) {
            voices[i] = new Voice();
        }
        // The byte cast keeps the value because i stays below 12, so inRange is 1 exactly for
        // voices 0 to 4.
        for (int i = 0; i < 12; i++) {
            byte id = (byte) i;
            int inRange;
            if (id >= 0 && id <= 4) {
                inRange = 1;
            } else {
                inRange = 0;
            }
            // voices 0-4 and 6 start at full level, the rest silent
            if (inRange == 0 && i != 6) {
                Engine.setVoiceLevel((byte) i, 0, this);
            } else {
                Engine.setVoiceLevel((byte) i, 100, this);
            }
        }
    }

    /**
     * Only the levels are copied: each new voice gets values[0] of other's voice with the same
     * index, so other must hold at least twelve voices, while slots and secondaries start empty.
     */
    public ChannelBank(ChannelBank other) {
        slots = null;
        secondaries = null;
        voices = new Voice[12];
        slots = new Channel[5];
        secondaries = new Channel[4];
        for (int i = 0; i < 12; i++) {
            voices[i] = new Voice();
            Engine.setVoiceLevel((byte) i, other.voices[(byte) i].values[0], this);
        }
    }
}
