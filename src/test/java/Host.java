/**
 * Starts the MIDlet in MicroEmulator inside the test JVM, as the emulator's own start command
 * does, with the MIDlet's classes on the test class path so a test can look at the game's state.
 */
public final class Host {

    private Host() {
    }

    public static simcitymetropolis start() throws Exception {
        final String[] args = {"--rms", "memory", "--appclassloader", "system", "simcitymetropolis",
                "--propertiesjad", "app.jad"};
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
}
