import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Saving and loading through the record store: the settings (world slot 2) are written into
 * section 3 by the program's own writer, saved into the newer of the stores "a1"/"a2", and read
 * back by the boot step that loads the stores (root node, step 4) of a newly built root node.
 */
public class SaveLoadTest {

    @BeforeClass
    public static void boot() throws Exception {
        Host.start();
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                // step 4 keeps the newer store in place 0 and clears place 1
                return GameLogic.getRootNode() != null && world() != null && world().slots[3] != null
                        && ((Actor[]) world().slots[3])[1] == null;
            }
        }, 20000));
    }

    static Actor world() {
        return (Actor) GameLogic.getRootNode().slots[10];
    }

    static Actor settings() {
        return (Actor) world().slots[2];
    }

    /** Changes two settings and writes them into section 3 of the active store. */
    static void changeSettings(int value) {
        settings().state = (short) value;
        ((boolean[]) settings().slots[0])[3] = true;
        GameLogic.execute(3, (Actor[]) world().slots[3]);
    }

    static Actor activeStore() {
        return ((Actor[]) world().slots[3])[0];
    }

    /** Builds a new root node, as the MIDlet does at start, and runs its step 4 (load). */
    static void restart() {
        Actor sequence = (Actor) ((Actor) new Actor(100).slots[10]).slots[0];
        assertEquals(0, settings().state);
        // step 2 (the fader) waits for the loader; the stores are loaded in the next step
        GameLogic.nextStep(sequence);
        GameLogic.getRootNode().tick(0, 0);
    }

    /** Deletes both stores and restarts, so no saved game is left. */
    static void newGame() {
        for (int i = 1; i <= 2; i++) {
            try {
                RecordStore.deleteRecordStore("a" + i);
            } catch (Exception e) {
            }
        }
        restart();
    }

    @Test
    public void settingsSavedOnExitAreLoadedAfterRestart() throws Exception {
        synchronized (CityLogic.lock) {
            newGame();
            changeSettings(7);
            GameLogic.exitApp(CityLogic.mainGame);
            restart();
            assertEquals(7, settings().state);
            assertTrue(((boolean[]) settings().slots[0])[3]);
            assertEquals(1, activeStore().counters[1]);
        }
    }

    @Test
    public void newerOfTheTwoStoresIsLoaded() throws Exception {
        synchronized (CityLogic.lock) {
            newGame();
            changeSettings(3);
            CityLogic.openOrSaveStore(1, activeStore());
            restart();
            changeSettings(5);
            CityLogic.openOrSaveStore(1, activeStore());
            restart();
            assertEquals(5, settings().state);
            assertEquals(2, activeStore().counters[1]);
        }
    }

    @Test
    public void recordWithWrongChecksumOrMagicIsNotApplied() throws Exception {
        synchronized (CityLogic.lock) {
            newGame();
            changeSettings(7);
            String name = GameLogic.charsToString((Segment) activeStore().slots[1]);
            CityLogic.openOrSaveStore(1, activeStore());
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] record = store.getRecord(1);
            // a changed payload byte: the checksum in bytes 0..3 no longer matches
            byte[] data = record.clone();
            data[data.length - 1] ^= 1;
            store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
            restart();
            assertEquals(0, settings().state);

            // a changed magic (bytes 4..7) under a matching checksum
            data = record.clone();
            data[7] ^= 1;
            int crc = (int) CityLogic.readRecordValue(data, 4, data.length - 4);
            data[0] = (byte) (crc >> 24);
            data[1] = (byte) (crc >> 16);
            data[2] = (byte) (crc >> 8);
            data[3] = (byte) crc;
            store = RecordStore.openRecordStore(name, false);
            store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
            restart();
            assertEquals(0, settings().state);
        }
    }
}
