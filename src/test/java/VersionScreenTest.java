import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The version screen shows the build's version and marks a descriptor that names another one. */
public class VersionScreenTest {

    /** A frame of the run loop for the actor (the update list, or the display alone), then the loads. */
    private static void runFrame(Actor ticked) {
        ticked.tick(0, 50);
        DescriptorHost.load();
    }

    private static String versionShown(String midletVersion) {
        DescriptorHost.start("MIDlet-Version", midletVersion);
        Actor world = (Actor) GameLogic.getRootNode().slots[10];
        Context context = (Context) world.slots[11];
        DescriptorHost.loadFader();
        // The menu's version item runs command -16; the display then loads, builds and opens it.
        CityLogic.runCommand(-16, context);
        Actor screen = GameLogic.getNextChild(context.secondary);
        for (int frame = 0; frame < 20 && CityLogic.getQ4(screen) < 4; frame++) {
            runFrame(context.primary);
        }
        assertEquals(150, screen.type);
        Actor text = ((Actor[]) ((Actor) screen.slots[8]).slots[4])[0];
        return DescriptorHost.text((Segment) text.slots[2]);
    }

    @Test
    public void versionMatchesTheDescriptorOrIsMarked() {
        assertEquals("1.34.31", versionShown("1.34.31"));
        assertEquals("1.34.31-Error", versionShown("1.34.3"));
    }

    @Test
    public void softKeyGoesBackToTheMenu() {
        versionShown("1.34.31");
        Actor root = GameLogic.getRootNode();
        Context context = (Context) ((Actor) root.slots[10]).slots[11];
        // Shown once the display has brought it in.
        for (int frame = 0; frame < 20 && context.primary.slots[1] != null; frame++) {
            runFrame(context.primary);
        }
        // The left soft key (code 24) pressed and released at the root node, as the run loop hands it on.
        CityLogic.toggleSelection(24, false, root);
        CityLogic.toggleSelection(24, true, root);
        // The screen carries out the command on its next frame.
        runFrame(context.primary);
        assertEquals(44, GameLogic.getNextChild(context.secondary).type);
    }
}
