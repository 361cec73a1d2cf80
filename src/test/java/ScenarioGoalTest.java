import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

/**
 * A city played to its scenario's goal with keys through the canvas: placed buildings raise the
 * stats their kinds name, the goal (stat 0 at 200) brings the later events, the special building
 * is placed at its site from the panel they open, and the district ends developed; a new start on
 * the same record stores shows it so, and the district chooser opens the next district.
 */
public class ScenarioGoalTest {

    private static int stat(int stat) {
        synchronized (CityLogic.lock) {
            return ((int[][]) ((Actor) CityLogic.getRoot(CityLogic.getCurrentPlayer()).slots[3]).slots[3])[stat][0];
        }
    }

    /** Waits for the event of the marker level and its panel, and answers it with the key. */
    private static void answer(final int level, final int type, int key) throws Exception {
        assertTrue("event " + level, Host.waitFor(() -> ((Marker) Host.events().slots[3]).level == level && Host.active(type) != null, 15000));
        Host.press(key);
    }

    @Test
    public void placedBuildingsMeetTheGoalAndTheSpecialBuildingEndsTheDistrictDeveloped() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        Host.rms = "file";
        Host.playToRunningCity();
        final Node cursor = CityLogic.getSelectedNode();
        // Four buildings of the build panel's group: each adds 25 to stat 0 and 10 to stat 2.
        for (int i = 1; i <= 4; i++) {
            Host.press(-5);
            assertTrue(Host.waitFor(() -> Host.active(9) != null, 5000));
            Host.press(-5);
            assertTrue(Host.waitFor(() -> Host.active(10) != null, 5000));
            Host.press(-5);
            assertTrue(Host.waitFor(() -> Host.active(10) == null && cursor.mode == 1, 5000));
            Host.press(-5);
            assertTrue(Host.waitFor(() -> cursor.mode == 0, 5000));
            assertEquals("stat 0", 100 + 25 * i, stat(0));
            assertEquals("stat 2", 100 + 10 * i, stat(2));
        }
        // The goal met: a report, two messages, then the panel of the special building with the
        // cursor on its site; its order places it there.
        answer(25, 1, -7);
        answer(8, 0, -5);
        answer(23, 0, -5);
        assertTrue(Host.waitFor(() -> ((Marker) Host.events().slots[3]).level == 16 && Host.active(10) != null, 15000));
        final int x = cursor.x;
        final int y = cursor.y;
        Host.press(-5);
        assertTrue(Host.waitFor(() -> {
            Cell2 cell = CityLogic.findHit(x, y, CityLogic.getRoot(CityLogic.getCurrentPlayer()));
            return cell != null && cell.type == 31;
        }, 5000));
        // A message and a report, then the report of the second phase; the district is developed.
        answer(0, 0, -5);
        answer(13, 1, -7);
        answer(19, 1, -7);
        Host.waitScreen(63);
        final boolean[] developed = (boolean[]) ((Actor) CityLogic.getCurrentPlayer().slots[5]).slots[0];
        assertTrue("developed", developed[0]);

        CityLogic.mainGame.destroyApp(true);
        CityLogic.mainGame.gameThread.join(5000);

        // A new start on the same stores: the district chooser has district 0 developed, which
        // fire refuses; down moves it to district 1, a neighbour, and fire opens a new city of it
        // (scenario 126, the money of its value 6).
        Host.startToMenu();
        Host.press(-2);
        Host.press(-5);
        Host.waitScreen(63);
        Host.press(-5);
        Host.waitScreen(11);
        final Actor chooser = (Actor) Host.display().slots[0];
        synchronized (CityLogic.lock) {
            Actor districts = (Actor) CityLogic.getCurrentPlayer().slots[5];
            assertTrue("developed after the new start", ((boolean[]) districts.slots[0])[0] && ((boolean[]) districts.slots[1])[0]);
            assertTrue(CityLogic.isGameOver());
        }
        Host.press(-5);
        Thread.sleep(500);
        assertTrue("district 0 refused", Host.shows(11));
        Host.press(-2);
        assertTrue(Host.waitFor(() -> chooser.counters[7] == 1 && chooser.flags[0] == 0, 5000));
        Host.press(-5);
        Host.waitScreen(6);
        assertTrue(Host.waitFor(() -> Host.active(0) != null, 10000));
        synchronized (CityLogic.lock) {
            assertEquals("the district in play", 1, GameLogic.getTarget(CityLogic.getCurrentPlayer()));
            assertEquals("its money", 25000, Host.events().counters[0]);
        }

        CityLogic.mainGame.destroyApp(true);
        CityLogic.mainGame.gameThread.join(5000);

        // The menu's fifth entry (isGameOver's branch) takes district 0 up again.
        Host.startToMenu();
        for (int i = 0; i < 4; i++) {
            Host.press(-2);
        }
        Host.press(-5);
        Host.waitScreen(6);
        assertEquals("the district in play", 0, GameLogic.getStatusCode(CityLogic.getCurrentPlayer()));
    }
}
