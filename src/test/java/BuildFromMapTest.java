import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A city played from the start with keys through the canvas only: the menu's play entry, the
 * opening events, then a building chosen in the build panel and placed on the map.
 */
public class BuildFromMapTest {

    private static Actor display() {
        return ((Context) ((Actor) GameLogic.getRootNode().slots[10]).slots[11]).primary;
    }

    private static boolean shows(int kind) {
        Actor shown = (Actor) display().slots[0];
        return shown != null && shown.type == kind && display().slots[1] == null;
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

    private static Actor events() {
        return CityLogic.getSelection(CityLogic.getCurrentPlayer());
    }

    @Test
    public void theBuildPanelTakesTheKeysItsOrderPlacesTheBuildingWhichEarnsAtTheMonthsEnd() throws Exception {
        Host.start();
        assertTrue(Host.waitFor(() -> CityLogic.cursor.slots[0] != null && shows(184), 10000));
        press(-5);
        assertTrue(Host.waitFor(() -> shows(44), 15000));
        // The menu's second entry plays: the paged screen, the district chooser, the game screen.
        press(-2);
        press(-5);
        assertTrue(Host.waitFor(() -> shows(63), 5000));
        press(-5);
        assertTrue(Host.waitFor(() -> shows(11), 5000));
        press(-5);
        assertTrue(Host.waitFor(() -> shows(6), 10000));
        // The opening message is answered with fire, the report with the right soft key, the
        // next message with fire; then the city runs.
        assertTrue(Host.waitFor(() -> active(0) != null, 10000));
        press(-5);
        assertTrue(Host.waitFor(() -> active(1) != null, 10000));
        press(-7);
        assertTrue(Host.waitFor(() -> active(0) != null, 10000));
        press(-5);
        assertTrue(Host.waitFor(() -> ((Marker) events().slots[3]).level == 14 && active(0) == null, 10000));
        // Fire on the map opens the cursor menu, whose fire entry opens the build panel.
        press(-5);
        assertTrue(Host.waitFor(() -> active(9) != null, 5000));
        press(-5);
        assertTrue(Host.waitFor(() -> active(10) != null, 5000));
        final Actor list = (Actor) active(10).model.slots[25];
        int first;
        synchronized (CityLogic.lock) {
            first = list.counters[2];
            assertTrue("the panel's list has the focus", CityLogic.isFocused(list));
        }
        press(-4);
        synchronized (CityLogic.lock) {
            assertEquals("right moves the selection", first + 1, list.counters[2]);
        }
        press(-3);
        // The right soft key closes the panel, then the cursor menu; the arrows move the cursor.
        press(-7);
        assertTrue(Host.waitFor(() -> active(10) == null && active(9) != null, 5000));
        press(-7);
        assertTrue(Host.waitFor(() -> active(9) == null, 5000));
        final Node cursor = CityLogic.getSelectedNode();
        final int x = cursor.x;
        press(-4);
        assertTrue(Host.waitFor(() -> cursor.x == x + 1, 3000));
        press(-3);
        assertTrue(Host.waitFor(() -> cursor.x == x, 3000));
        // Fire gives the panel's order: the panel closes and the cursor is in placement mode;
        // fire again places the building.
        press(-5);
        assertTrue(Host.waitFor(() -> active(9) != null, 5000));
        press(-5);
        assertTrue(Host.waitFor(() -> active(10) != null, 5000));
        press(-5);
        assertTrue(Host.waitFor(() -> active(10) == null && cursor.mode == 1, 5000));
        final int money;
        final int month;
        synchronized (CityLogic.lock) {
            money = events().counters[0];
            month = events().counters[2];
        }
        press(-5);
        assertTrue(Host.waitFor(() -> cursor.mode == 0, 5000));
        synchronized (CityLogic.lock) {
            assertNotNull("the building stands", CityLogic.findHit(cursor.x, cursor.y, CityLogic.getRoot(CityLogic.getCurrentPlayer())));
        }
        assertTrue(Host.waitFor(() -> events().counters[2] == month + 1, 30000));
        synchronized (CityLogic.lock) {
            assertTrue("the building earns at the month's end", events().counters[0] > money);
        }
    }
}
