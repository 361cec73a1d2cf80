import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * An interruption of a running city (the host pauses the MIDlet and resumes it) brings up the
 * in-game menu; with keys through the canvas its entries open the city figures, the overview, the
 * options and help screens and the quit prompt, each goes back, and its first entry goes back to
 * the city.
 */
public class InGameMenuTest {

    /** Down to the entry, fire, the screen it opens, then back with the key given. */
    private static void entry(int downs, int kind, int... back) throws Exception {
        for (int i = 0; i < downs; i++) {
            Host.press(-2);
        }
        Host.press(-5);
        Host.waitScreen(kind);
        for (int key : back) {
            Host.press(key);
        }
        Host.waitScreen(119);
    }

    @Test
    public void anInterruptionBringsUpTheInGameMenuWhoseScreensOpenAndGoBack() throws Exception {
        Host.playToRunningCity();
        CityLogic.mainGame.pauseApp();
        Thread.sleep(300);
        CityLogic.mainGame.startApp();
        Host.waitScreen(119);
        entry(2, 89, -7);
        entry(3, 103, -7);
        entry(1, 13, -7);
        entry(4, 77, -7);
        // The quit prompt: right and fire answer no.
        entry(5, 28, -4, -5);
        // The first entry goes back to the city, which runs on.
        Host.press(-5);
        Host.waitScreen(6);
        synchronized (CityLogic.lock) {
            assertEquals(14, ((Marker) Host.events().slots[3]).level);
        }
        Host.press(-5);
        assertTrue(Host.waitFor(() -> Host.active(9) != null, 5000));
    }
}
