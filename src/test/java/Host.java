import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet in MicroEmulator inside the test JVM, as the emulator's own start command
 * does, with the MIDlet's classes on the test class path so a test can look at the game's state;
 * keys go in through the canvas.
 */
public final class Host {

    private Host() {
    }

    /** The record stores: "memory", or "file" (kept under user.home between starts). */
    public static String rms = "memory";

    /** The application descriptor the host is started with. */
    public static String jad = "app.jad";

    public static simcitymetropolis start() throws Exception {
        final String[] args = {"--rms", rms, "--appclassloader", "system", "simcitymetropolis",
                "--propertiesjad", jad};
        CityLogic.mainGame = null;
        Thread host = new Thread() {
            public void run() {
                org.microemu.app.Headless.main(args);
            }
        };
        host.setDaemon(true);
        host.start();
        for (int i = 0; i < 500 && (CityLogic.mainGame == null || CityLogic.renderer == null); i++) {
            Thread.sleep(20);
        }
        return CityLogic.mainGame;
    }

    /** Waits until the condition holds, at most the given time; returns whether it held. */
    public static boolean waitFor(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            synchronized (CityLogic.lock) {
                if (condition.holds()) {
                    return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    public interface Condition {
        boolean holds();
    }

    /** A key pressed and released on the canvas. */
    public static void press(int key) throws Exception {
        CityLogic.renderer.keyPressed(key);
        Thread.sleep(60);
        CityLogic.renderer.keyReleased(key);
        Thread.sleep(200);
    }

    public static Actor display() {
        return ((Context) ((Actor) GameLogic.getRootNode().slots[10]).slots[11]).primary;
    }

    /** The display shows a screen of the kind and no other screen comes in. */
    public static boolean shows(int kind) {
        Actor shown = (Actor) display().slots[0];
        return shown != null && shown.type == kind && display().slots[1] == null;
    }

    /** Waits until the display shows a screen of the kind. */
    public static void waitScreen(final int kind) throws Exception {
        assertTrue("screen " + kind, waitFor(() -> shows(kind), 15000));
    }

    /** The game screen's active and ready controller of the type, or null. */
    public static Controller active(int type) {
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

    public static Actor events() {
        return CityLogic.getSelection(CityLogic.getCurrentPlayer());
    }

    /** From the start to the menu: fire answers the first prompt (with the sound on). */
    public static void startToMenu() throws Exception {
        start();
        assertTrue(waitFor(() -> CityLogic.cursor.slots[0] != null && shows(184), 10000));
        press(-5);
        waitScreen(44);
    }

    /**
     * From the start to a running city: the prompt, the menu's play entry, the paged screen, the
     * district chooser, then the opening events (a message answered with fire, the report with
     * the right soft key, a message with fire).
     */
    public static void playToRunningCity() throws Exception {
        startToMenu();
        press(-2);
        press(-5);
        waitScreen(63);
        press(-5);
        waitScreen(11);
        press(-5);
        waitScreen(6);
        assertTrue(waitFor(() -> active(0) != null, 10000));
        press(-5);
        assertTrue(waitFor(() -> active(1) != null, 10000));
        press(-7);
        assertTrue(waitFor(() -> active(0) != null, 10000));
        press(-5);
        assertTrue(waitFor(() -> ((Marker) events().slots[3]).level == 14 && active(0) == null, 10000));
    }
}
