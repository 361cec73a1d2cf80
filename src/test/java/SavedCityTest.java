import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

/**
 * The record store across starts, with keys through the canvas: a difficulty set on the options
 * screen and a city played past a month's end, left through the program's exit (destroyApp, as
 * the host calls it on exit), are there again after a new start on the same record stores; the
 * menu's fifth entry continues the city with its month, money and building.
 */
public class SavedCityTest {

    @Test
    public void aSettingAndACityPlayedPastAMonthsEndComeBackAfterANewStart() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        Host.rms = "file";
        Host.playToRunningCity();
        final Actor settings = (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[2];
        // A building: fire opens the cursor menu, fire its build panel, fire gives the order and
        // fire places it; the city runs to the month's end.
        Host.press(-5);
        assertTrue(Host.waitFor(() -> Host.active(9) != null, 5000));
        Host.press(-5);
        assertTrue(Host.waitFor(() -> Host.active(10) != null, 5000));
        final Node cursor = CityLogic.getSelectedNode();
        Host.press(-5);
        assertTrue(Host.waitFor(() -> Host.active(10) == null && cursor.mode == 1, 5000));
        Host.press(-5);
        assertTrue(Host.waitFor(() -> cursor.mode == 0, 5000));
        final int x = cursor.x;
        final int y = cursor.y;
        assertTrue(Host.waitFor(() -> Host.events().counters[2] == 1, 30000));
        final int money;
        synchronized (CityLogic.lock) {
            money = Host.events().counters[0];
        }
        // The in-game menu of an interruption: its options set the next difficulty.
        CityLogic.mainGame.pauseApp();
        Thread.sleep(300);
        CityLogic.mainGame.startApp();
        Host.waitScreen(119);
        Host.press(-2);
        Host.press(-5);
        Host.waitScreen(13);
        Host.press(-2);
        Host.press(-4);
        assertTrue(Host.waitFor(() -> settings.state == 1, 2000));
        Host.press(-7);
        Host.waitScreen(119);
        Host.press(-5);
        Host.waitScreen(6);

        CityLogic.mainGame.destroyApp(true);
        CityLogic.mainGame.gameThread.join(5000);

        // A new start on the same record stores: the menu's fifth entry continues the city.
        Host.startToMenu();
        assertEquals("the difficulty", 1, ((Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[2]).state);
        for (int i = 0; i < 4; i++) {
            Host.press(-2);
        }
        Host.press(-5);
        Host.waitScreen(6);
        synchronized (CityLogic.lock) {
            assertEquals("month", 1, Host.events().counters[2]);
            assertEquals("money", money, Host.events().counters[0]);
            assertNotNull("the building stands", CityLogic.findHit(x, y, CityLogic.getRoot(CityLogic.getCurrentPlayer())));
        }
    }
}
