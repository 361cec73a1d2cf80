import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

/** Sounds of the game data on the sound bank (world slot 9), the prefetch pool and the mute switch. */
public class SoundTest {

    /** Runs the loader queue as the MIDlet's run loop does, until it is empty. */
    static void load() {
        Vector queue = (Vector) CityLogic.cursor.slots[4];
        while (!queue.isEmpty()) {
            Actor pkg = (Actor) queue.elementAt(0);
            CityLogic.readObjectGraph(pkg);
            if (CityLogic.isLoaded(pkg)) {
                queue.removeElement(pkg);
            }
        }
    }

    static Actor bank() {
        return (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[9];
    }

    static Actor channel() {
        return ((Path) bank().slots[0]).actor;
    }

    @Test
    public void splashMusicOfTheDataStartsUnlessSoundIsOff() {
        DescriptorHost.start();
        // As the display does when the first screen comes up: the set of frame 0 goes to the bank.
        CityLogic.setFirstChild(CityLogic.findObject(196614), bank());
        load();
        // What the splash screen (kind 108) runs.
        GameLogic.setOption(0, false, bank());
        Actor sound = (Actor) channel().slots[0];
        assertEquals("audio/midi", sound.slots[1]);
        Player player = (Player) sound.slots[2];
        assertEquals(Player.STARTED, player.getState());
        assertSame(sound, ((Actor[]) CityLogic.getCache().slots[0])[0]);

        // The prompt's "no" turns sound off: the music stops, and the next one does not start.
        CityLogic.setOverlay(false);
        assertEquals(Player.REALIZED, ((Player) sound.slots[2]).getState());
        GameLogic.setOption(0, false, bank());
        assertEquals(Player.REALIZED, ((Player) sound.slots[2]).getState());
        // The saved options begin with the switch, which the boot gives back through setChecked.
        Actor[] stores = (Actor[]) ((Actor) GameLogic.getRootNode().slots[10]).slots[3];
        GameLogic.execute(3, stores);
        assertEquals(0, GameLogic.readByte(GameLogic.takeChild(3, stores[0])));
        CityLogic.setOverlay(true);
        GameLogic.execute(3, stores);
        assertEquals(1, GameLogic.readByte(GameLogic.takeChild(3, stores[0])));
    }

    @Test
    public void fifthSoundEvictsTheOldestOfThePool() {
        DescriptorHost.start();
        Actor set = (Actor) CityLogic.findObject(0x40008).slots[0];
        load();
        Actor[] pool = (Actor[]) CityLogic.getCache().slots[0];
        Actor[] sounds = new Actor[6];
        for (int i = 0; i < 6; i++) {
            Actor channel = new Path(0).actor;
            GameLogic.attachPlayer((Path) GameLogic.getObject(i, set), channel);
            sounds[i] = (Actor) channel.slots[0];
            GameLogic.startSound(channel);
            assertEquals(Player.STARTED, ((Player) sounds[i].slots[2]).getState());
        }
        // The fifth took the place of the first, the sixth that of the second, then the oldest.
        assertEquals(Arrays.asList(sounds[4], sounds[5], sounds[2], sounds[3]), Arrays.asList(pool));
        assertEquals(Player.REALIZED, ((Player) sounds[0].slots[2]).getState());
        assertEquals(Player.REALIZED, ((Player) sounds[1].slots[2]).getState());
    }

    /** A host player that keeps the level its volume control is given. */
    static class LevelPlayer implements Player, VolumeControl {
        int state = REALIZED;
        int level = -1;
        public void realize() { }
        public void prefetch() { state = PREFETCHED; }
        public void start() { state = STARTED; }
        public void stop() { state = PREFETCHED; }
        public void deallocate() { state = REALIZED; }
        public void close() { state = CLOSED; }
        public long setMediaTime(long t) { return t; }
        public long getMediaTime() { return 0; }
        public int getState() { return state; }
        public long getDuration() { return TIME_UNKNOWN; }
        public String getContentType() { return "audio/midi"; }
        public void setLoopCount(int count) { }
        public void addPlayerListener(PlayerListener listener) { }
        public void removePlayerListener(PlayerListener listener) { }
        public Control[] getControls() { return new Control[] {this}; }
        public Control getControl(String type) { return "VolumeControl".equals(type) ? this : null; }
        public void setMute(boolean mute) { }
        public boolean isMuted() { return false; }
        public int setLevel(int level) { return this.level = level; }
        public int getLevel() { return level; }
    }

    /** Starts a sound of the given level on a channel of its own, the master level as given. */
    static LevelPlayer play(int level, int master) {
        Path sound = new Path(1);
        sound.actor = new Actor(64);
        LevelPlayer player = new LevelPlayer();
        sound.actor.slots[2] = player;
        Actor channel = new Path(0).actor;
        channel.flags[1] = (short) level;
        CityLogic.getCanvas().flags[0] = (short) master;
        GameLogic.attachPlayer(sound, channel);
        GameLogic.startSound(channel);
        return player;
    }

    @Test
    public void volumeIsTheSoundLevelTimesTheMasterLevel() {
        DescriptorHost.start();
        assertEquals(100, play(255, 255).level);
        assertEquals(50, play(128, 255).level);
        assertEquals(30, play(200, 100).level);
    }

    @Test
    public void mutedSoundIsPrefetchedButNotStarted() {
        DescriptorHost.start();
        GameLogic.setActive2(true, CityLogic.getCanvas());
        LevelPlayer player = play(255, 255);
        assertEquals(Player.PREFETCHED, player.state);
        assertEquals(-1, player.level);
        GameLogic.setActive2(false, CityLogic.getCanvas());
        assertEquals(Player.STARTED, play(255, 255).state);
    }
}
