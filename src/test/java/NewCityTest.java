import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A city started as the menu starts it: the paged screen, the district chooser, then the game screen. */
public class NewCityTest {

    private static Actor world() {
        return (Actor) GameLogic.getRootNode().slots[10];
    }

    /** Frames of the display and of the player, and the loads, until the display shows the kind. */
    private static Actor frames(int kind) {
        Context context = (Context) world().slots[11];
        for (int frame = 0; frame < 200; frame++) {
            Actor shown = (Actor) context.primary.slots[0];
            if (shown != null && shown.type == kind && context.primary.slots[1] == null) {
                return shown;
            }
            context.primary.tick(0, 50);
            // The player (kind 149) is ticked by its kind-178 ticker once it has something to do.
            ((Actor) CityLogic.getCurrentPlayer().slots[2]).tick(0, 50);
            DescriptorHost.load();
        }
        throw new AssertionError("screen " + kind);
    }

    /** The menu's play entry, the paged screen and the district chooser's first action. */
    private static Actor startCity() {
        DescriptorHost.start();
        Context context = (Context) world().slots[11];
        DescriptorHost.loadFader();
        // The menu's play entry runs command 14; with no city in play it opens the paged screen.
        CityLogic.runCommand(14, context);
        frames(63);
        CityLogic.runCommand(9, context);
        Actor chooser = frames(11);
        // The chooser's first action (command 11) starts the city of the chosen district.
        chooser.handleKey(11);
        return frames(6);
    }

    @Test
    public void playOpensThePagesThenTheChooserWhoseChoiceBuildsTheCity() {
        Actor screen = startCity();
        // The game screen runs its frames.
        for (int frame = 0; frame < 40; frame++) {
            ((Context) world().slots[11]).primary.tick(0, 50);
        }
        assertEquals(screen, ((Context) world().slots[11]).primary.slots[0]);
        Actor scenario = GameLogic.getCurrentTarget();
        assertEquals("district", 0, scenario.counters[1]);
        assertEquals("the player's city is built", 3, CityLogic.getCurrentPlayer().state);
        assertEquals("the map of the scenario", 160 - 155, GameLogic.getTile(40, 40, (Actor) CityLogic.getCurrentPlayer().slots[4]) & 0xff);
    }

    /** Frames of the game screen, run by the map view (kind 18, on the update list), until a message is on show. */
    private static Controller message(Actor screen) {
        for (int frame = 0; frame < 40; frame++) {
            ((Actor) screen.slots[10]).tick(0, 50);
            DescriptorHost.load();
        }
        Controller message = (Controller) screen.slots[14];
        assertTrue("on show", GameLogic.isActiveHandle(message));
        return message;
    }

    @Test
    public void theCitysOpeningEventsShowTheirMessagesWhichAnsweredGoOnToTheNextEvents() {
        Actor screen = startCity();
        Actor events = CityLogic.getSelection(CityLogic.getCurrentPlayer());
        assertEquals("the opening event's message", 0, message(screen).type2);
        assertEquals(3, ((Marker) events.slots[3]).level);
        // The fire key answers it (on release): the event state goes on to the event the message
        // named (10), whose report comes up next.
        screen.handleKeyRepeat(5);
        assertEquals(28, ((Marker) events.slots[3]).level);
        assertEquals("the report", 1, message(screen).type2);
        // The right soft key (6) answers the report; the next message's answer sets the city
        // running (marker 14, on the 2000 ms timer).
        screen.handleKeyPress(6);
        assertEquals(11, ((Marker) events.slots[3]).level);
        message(screen);
        screen.handleKeyRepeat(5);
        assertEquals(14, ((Marker) events.slots[3]).level);
        // The scenario's goal (stat 0 at 200) is not met, so the city runs on: ten steps of
        // 2000 ms make a month.
        for (int frame = 0; frame < 420; frame++) {
            ((Actor) screen.slots[10]).tick(0, 50);
        }
        assertEquals("a month has passed", 1, events.counters[2]);
        assertEquals(14, ((Marker) events.slots[3]).level);
    }
}
