import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Keys from the canvas through the MIDlet's queue and run loop to the focus chain of the root node. */
public class KeysTest {

    private static Actor world;
    private static Actor display;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Host.start();
        assertTrue(Host.waitFor(() -> CityLogic.cursor.slots[0] != null, 5000));
        world = (Actor) GameLogic.getRootNode().slots[10];
        display = ((Context) world.slots[11]).primary;
    }

    /** Waits until the prompt or the menu is shown and no other screen comes or goes. */
    private static Actor waitingScreen() throws Exception {
        assertTrue(Host.waitFor(() -> display.slots[0] != null && display.slots[1] == null && display.slots[3] == null
                && (((Actor) display.slots[0]).type == 184 || ((Actor) display.slots[0]).type == 44), 20000));
        return (Actor) display.slots[0];
    }

    private static void press(int key) {
        CityLogic.renderer.keyPressed(key);
        CityLogic.renderer.keyReleased(key);
    }

    @Test
    public void mapsGameActionsDigitsSoftKeysAndNothingElse() {
        MainCanvas canvas = CityLogic.renderer;
        assertEquals(2, GameLogic.mapKeyCode(canvas.getKeyCode(Canvas.DOWN), canvas));
        assertEquals(12, GameLogic.mapKeyCode(Canvas.KEY_NUM5, canvas));
        assertEquals(25, GameLogic.mapKeyCode(-7, canvas));
        assertEquals(0, GameLogic.mapKeyCode(1000, canvas));
    }

    /** Fire is held for a second: press and repeat events at once, a repeat after 500 ms, then one every 150 ms. */
    @Test
    public void heldKeyRepeatsAfter500msThenEvery150ms() throws Exception {
        final List<long[]> events = new ArrayList<long[]>();
        Actor focus = new Actor(53) {
            public boolean dispatchEvent(Actor source, int code, int detail) {
                events.add(new long[] {code, detail, System.currentTimeMillis()});
                return true;
            }
        };
        final Actor root = GameLogic.getRootNode();
        waitingScreen();
        Actor previous;
        synchronized (CityLogic.lock) {
            previous = (Actor) root.slots[4];
            root.slots[4] = focus;
        }
        CityLogic.renderer.keyPressed(-5);
        Thread.sleep(1000);
        CityLogic.renderer.keyReleased(-5);
        assertTrue(Host.waitFor(() -> root.counters[1] == 0, 1000));
        synchronized (CityLogic.lock) {
            root.slots[4] = previous;
        }

        // Fire (20) reaches the screens as 5, the root node's override.
        assertEquals(-120, events.get(0)[0]);
        assertEquals(-121, events.get(events.size() - 1)[0]);
        List<Long> repeats = new ArrayList<Long>();
        for (long[] e : events) {
            assertEquals(5, e[1]);
            if (e[0] == -119) {
                repeats.add(e[2] - events.get(0)[2]);
            }
        }
        assertEquals(events.size() - 2, repeats.size());
        assertTrue(repeats.size() >= 4);
        assertEquals(0, repeats.get(0), 30);
        assertEquals(500, repeats.get(1), 60);
        for (int i = 2; i < repeats.size(); i++) {
            assertEquals(150, repeats.get(i) - repeats.get(i - 1), 40);
        }
    }

    /** Right moves to the prompt's second answer and fire gives it: the sound goes off and the prompt closes. */
    @Test
    public void arrowAndFireAnswerThePromptAndCloseIt() throws Exception {
        final Actor prompt = waitingScreen();
        assertEquals(184, prompt.type);
        final Actor sound = (Actor) world.slots[9];
        synchronized (CityLogic.lock) {
            sound.flagOne = 1;
        }
        press(-4);
        press(-5);
        assertTrue(Host.waitFor(() -> sound.flagOne == 0 && display.slots[0] != prompt, 3000));
        assertEquals(137, GameLogic.getNextChild(((Context) world.slots[11]).secondary).type);
    }
}
