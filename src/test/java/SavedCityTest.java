import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A city played with keys through the canvas past a month's end, left through the program's exit
 * (destroyApp, as the host calls it on exit), comes back after a new start on the same record
 * stores: command -62 takes the saved game (-50) and the city has its month and money again.
 */
public class SavedCityTest {

    private static Actor world() {
        return (Actor) GameLogic.getRootNode().slots[10];
    }

    private static Actor display() {
        return ((Context) world().slots[11]).primary;
    }

    private static boolean shows(int kind) {
        Actor shown = (Actor) display().slots[0];
        return shown != null && shown.type == kind && display().slots[1] == null;
    }

    private static Actor events() {
        return CityLogic.getSelection(CityLogic.getCurrentPlayer());
    }

    /** The game screen's active controller of the type, or null. */
    private static Controller active(int type) {
        Actor screen = (Actor) display().slots[0];
        if (screen == null || screen.type != 6) {
            return null;
        }
        Actor controllers = (Actor) screen.slots[17];
        for (int i = 0; i < controllers.counters[0]; i++) {
            Controller c = ((Controller[]) controllers.slots[0])[i];
            if (c.type2 == type && GameLogic.isActiveHandle(c) && c.isReady()) {
                return c;
            }
        }
        return null;
    }

    private static void press(int key) throws Exception {
        CityLogic.renderer.keyPressed(key);
        Thread.sleep(60);
        CityLogic.renderer.keyReleased(key);
        Thread.sleep(200);
    }

    @Test
    public void aCityPlayedPastAMonthsEndComesBackAfterANewStart() throws Exception {
        Host.start();
        assertTrue(Host.waitFor(() -> CityLogic.cursor.slots[0] != null && shows(184), 10000));
        press(-5);
        assertTrue(Host.waitFor(() -> shows(44), 15000));
        press(-2);
        press(-5);
        assertTrue(Host.waitFor(() -> shows(63), 5000));
        press(-5);
        assertTrue(Host.waitFor(() -> shows(11), 5000));
        press(-5);
        assertTrue(Host.waitFor(() -> shows(6), 10000));
        // The opening events (fire, the right soft key, fire), then a building: fire opens the
        // cursor menu, fire its build panel, fire gives the order and fire places it.
        assertTrue(Host.waitFor(() -> active(0) != null, 10000));
        press(-5);
        assertTrue(Host.waitFor(() -> active(1) != null, 10000));
        press(-7);
        assertTrue(Host.waitFor(() -> active(0) != null, 10000));
        press(-5);
        assertTrue(Host.waitFor(() -> ((Marker) events().slots[3]).level == 14 && active(0) == null, 10000));
        press(-5);
        assertTrue(Host.waitFor(() -> active(9) != null, 5000));
        press(-5);
        assertTrue(Host.waitFor(() -> active(10) != null, 5000));
        final Node cursor = CityLogic.getSelectedNode();
        press(-5);
        assertTrue(Host.waitFor(() -> active(10) == null && cursor.mode == 1, 5000));
        press(-5);
        assertTrue(Host.waitFor(() -> cursor.mode == 0, 5000));
        final int month;
        final int money;
        synchronized (CityLogic.lock) {
            int before = events().counters[0];
            // Command 6 of the game screen runs the city on to the month's end.
            ((Actor) display().slots[0]).handleKey(6);
            month = events().counters[2];
            assertEquals("a month has passed", 1, month);
            money = events().counters[0];
            assertTrue("the building has earned", money > before);
        }

        CityLogic.mainGame.destroyApp(true);
        CityLogic.mainGame.gameThread.join(5000);

        // A new start: the root node and its boot sequence, which loads the stores.
        synchronized (CityLogic.lock) {
            CityLogic.cursor = new Actor(174);
            CityLogic.cursor.slots[5] = CityLogic.mainGame;
            CityLogic.config = new Sprite(new int[] {240, 320, 24});
            CityLogic.cursor.slots[0] = new Actor(100);
            DescriptorHost.loadFader();
            for (int frame = 0; frame < 20 && ((Actor[]) world().slots[3])[1] != null; frame++) {
                GameLogic.getRootNode().tick(0, 50);
            }
            assertTrue("the saved game is offered", CityLogic.hasR(CityLogic.fetchFirst(5, (Actor[]) world().slots[3])));
            CityLogic.runCommand(-62, (Context) world().slots[11]);
            assertEquals("-62 takes the saved game", 1, CityLogic.getCurrentPlayer().flagOne);
            for (int frame = 0; frame < 200 && CityLogic.getCurrentPlayer().state != 3; frame++) {
                ((Actor) CityLogic.getCurrentPlayer().slots[2]).tick(0, 50);
                DescriptorHost.load();
            }
            assertEquals("the city is built", 3, CityLogic.getCurrentPlayer().state);
            assertEquals("month", month, events().counters[2]);
            assertEquals("money", money, events().counters[0]);
            assertNotNull("the building stands", CityLogic.findHit(cursor.x, cursor.y, CityLogic.getRoot(CityLogic.getCurrentPlayer())));
        }
    }
}
