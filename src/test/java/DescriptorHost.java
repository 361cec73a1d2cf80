import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * A host in place of the emulator for logic tests: it answers getAppProperty from a map (the
 * descriptor), keeps the record stores in memory and records platformRequest and notifyDestroyed.
 * start() builds the MIDlet, the root container and the root node with its world, as launch() does.
 */
public final class DescriptorHost implements MicroEmulator {

    public final Map<String, String> jad = new HashMap<String, String>();
    public final List<String> requests = new ArrayList<String>();
    public boolean destroyed;
    private final RecordStoreManager stores = new MemoryRecordStoreManager();

    public static DescriptorHost start(String... properties) {
        DescriptorHost host = new DescriptorHost();
        for (int i = 0; i < properties.length; i += 2) {
            host.jad.put(properties[i], properties[i + 1]);
        }
        MIDletBridge.setMicroEmulator(host);
        simcitymetropolis midlet = new simcitymetropolis();
        CityLogic.fallbackId = 0;
        CityLogic.cursor = new Actor(174);
        CityLogic.cursor.slots[5] = midlet;
        CityLogic.config = new Sprite(new int[] {240, 320, 24});
        CityLogic.cursor.slots[0] = new Actor(100);
        return host;
    }

    /**
     * Runs the start sequence's frames (the update list, then the loads) until the fader the
     * screens open under is in.
     */
    public static void loadFader() {
        Actor fader = (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[6];
        for (int frame = 0; frame < 10 && !CityLogic.isPowered(fader); frame++) {
            ((Actor) GameLogic.getRootNode().slots[6]).tick(0, 50);
            load();
        }
    }

    /** Loads the queued packages, as the run loop does between frames. */
    public static void load() {
        java.util.Vector queue = (java.util.Vector) CityLogic.cursor.slots[4];
        while (!queue.isEmpty()) {
            Actor next = (Actor) queue.elementAt(0);
            CityLogic.readObjectGraph(next);
            queue.removeElement(next);
        }
    }

    public static String text(Segment s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.shorts.length && s.shorts[i] != 0; i++) {
            b.append((char) s.shorts[i]);
        }
        return b.toString();
    }

    public RecordStoreManager getRecordStoreManager() {
        return stores;
    }

    public Launcher getLauncher() {
        return null;
    }

    public String getAppProperty(String key) {
        return jad.get(key);
    }

    public java.io.InputStream getResourceAsStream(String name) {
        return getClass().getResourceAsStream(name);
    }

    public void notifyDestroyed(MIDletContext context) {
        destroyed = true;
    }

    public void destroyMIDletContext(MIDletContext context) {
    }

    public int checkPermission(String permission) {
        return 1;
    }

    public boolean platformRequest(String url) {
        requests.add(url);
        return false;
    }
}
