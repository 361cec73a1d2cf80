import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A city played from the start with keys through the canvas only: the menu's play entry, the
 * opening events, then a building chosen in the build panel and placed on the map.
 */
public class BuildFromMapTest {

    @Test
    public void theBuildPanelTakesTheKeysItsOrderPlacesTheBuildingWhichEarnsAtTheMonthsEnd() throws Exception {
        Host.playToRunningCity();
        // Fire on the map opens the cursor menu, whose fire entry opens the build panel.
        Host.press(-5);
        assertTrue(Host.waitFor(() -> Host.active(9) != null, 5000));
        Host.press(-5);
        assertTrue(Host.waitFor(() -> Host.active(10) != null, 5000));
        final Actor list = (Actor) Host.active(10).model.slots[25];
        int first;
        synchronized (CityLogic.lock) {
            first = list.counters[2];
            assertTrue("the panel's list has the focus", CityLogic.isFocused(list));
        }
        Host.press(-4);
        synchronized (CityLogic.lock) {
            assertEquals("right moves the selection", first + 1, list.counters[2]);
        }
        Host.press(-3);
        // The right soft key closes the panel, then the cursor menu; the arrows move the cursor.
        Host.press(-7);
        assertTrue(Host.waitFor(() -> Host.active(10) == null && Host.active(9) != null, 5000));
        Host.press(-7);
        assertTrue(Host.waitFor(() -> Host.active(9) == null, 5000));
        final Node cursor = CityLogic.getSelectedNode();
        final int x = cursor.x;
        Host.press(-4);
        assertTrue(Host.waitFor(() -> cursor.x == x + 1, 3000));
        Host.press(-3);
        assertTrue(Host.waitFor(() -> cursor.x == x, 3000));
        // The cursor menu's second entry opens the panel on the kinds of group 1, which earn. Fire
        // gives the panel's order: the panel closes and the cursor is in placement mode; fire
        // again places the building.
        Host.press(-5);
        assertTrue(Host.waitFor(() -> Host.active(9) != null, 5000));
        Host.press(-4);
        Host.press(-5);
        assertTrue(Host.waitFor(() -> Host.active(10) != null, 5000));
        Host.press(-5);
        assertTrue(Host.waitFor(() -> Host.active(10) == null && cursor.mode == 1, 5000));
        final int money;
        final int month;
        synchronized (CityLogic.lock) {
            money = Host.events().counters[0];
            month = Host.events().counters[2];
        }
        Host.press(-5);
        assertTrue(Host.waitFor(() -> cursor.mode == 0, 5000));
        synchronized (CityLogic.lock) {
            assertNotNull("the building stands", CityLogic.findHit(cursor.x, cursor.y, CityLogic.getRoot(CityLogic.getCurrentPlayer())));
        }
        assertTrue(Host.waitFor(() -> Host.events().counters[2] == month + 1, 30000));
        synchronized (CityLogic.lock) {
            assertTrue("the building earns at the month's end", Host.events().counters[0] > money);
        }
    }
}
