import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/**
 * The MIDlet started as the host starts it: the first screens come in turn on the display, keys
 * reach the root node, pausing freezes the game clock, and destroyApp ends the game thread.
 */
public class StartTest {

    private static Actor display() {
        return ((Context) ((Actor) GameLogic.getRootNode().slots[10]).slots[11]).primary;
    }

    /** Waits until the display shows a screen of the given kind with no change going on. */
    private static long shows(final int kind, long millis) throws Exception {
        long start = System.currentTimeMillis();
        assertTrue("screen " + kind, Host.waitFor(new Host.Condition() {
            public boolean holds() {
                Actor shown = (Actor) display().slots[0];
                return shown != null && shown.type == kind && display().slots[1] == null;
            }
        }, millis));
        return System.currentTimeMillis() - start;
    }

    @Test
    public void startsShowsTheFirstScreensTakesKeysPausesAndEnds() throws Exception {
        final simcitymetropolis midlet = Host.start();
        final MainCanvas canvas = CityLogic.renderer;

        // The -8 prompt is on top of the stack that the boot built.
        shows(184, 20000);
        assertEquals(4, ((Context) ((Actor) GameLogic.getRootNode().slots[10]).slots[11]).secondary.counters[0]);

        // A key goes through postEvent and the queue to the root node, which holds it until release.
        // (Not a soft key: the prompt's right one pauses the game.)
        final int KEY_5 = 53;
        final Actor root = GameLogic.getRootNode();
        canvas.keyPressed(KEY_5);
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return root.counters[1] == 12;
            }
        }, 2000));
        canvas.keyReleased(KEY_5);
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return root.counters[1] == 0;
            }
        }, 2000));

        // The prompt's answer closes it; the two splash screens follow, each for its 3000 ms, then the menu.
        synchronized (CityLogic.lock) {
            ((Actor) display().slots[0]).handleKey(-35);
        }
        shows(137, 5000);
        long first = shows(108, 6000);
        long second = shows(44, 6000);
        assertTrue(first + " " + second, first > 2000 && second > 2000);

        // Paused by the host, or hidden behind another screen, the loop stops and the clock stands still.
        for (int way = 0; way < 2; way++) {
            if (way == 0) {
                midlet.pauseApp();
            } else {
                Display.getDisplay(midlet).setCurrent(new Form(""));
            }
            assertTrue(Host.waitFor(new Host.Condition() {
                public boolean holds() {
                    return midlet.pausing;
                }
            }, 2000));
            Thread.sleep(100);
            final int stopped = canvas.lastTick;
            Thread.sleep(600);
            assertEquals(stopped, canvas.lastTick);
            if (way == 0) {
                midlet.startApp();
            } else {
                Display.getDisplay(midlet).setCurrent(canvas);
            }
            assertTrue(Host.waitFor(new Host.Condition() {
                public boolean holds() {
                    return !midlet.pausing && canvas.lastTick > stopped;
                }
            }, 2000));
            assertTrue("the paused time is not counted", canvas.lastTick - stopped < 400);
        }

        Thread game = midlet.gameThread;
        midlet.destroyApp(true);
        game.join(3000);
        assertFalse(game.isAlive());
    }
}
