import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The shipped game data read by the program's own loader, driven as the run loop drives it. */
public class GameDataTest {

    private static Actor library;

    @BeforeClass
    public static void buildRootAndWorld() {
        CityLogic.cursor = new Actor(174);
        CityLogic.config = new Sprite(new int[] {240, 320, 24});
        new Actor(100);
        library = (Actor) ((Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[4]).slots[0];
    }

    /** The loader queue is worked off in order, as the run loop does, until its head is not complete. */
    private static void runLoader() {
        Vector queue = (Vector) CityLogic.cursor.slots[4];
        while (!queue.isEmpty()) {
            Actor head = (Actor) queue.elementAt(0);
            CityLogic.readObjectGraph(head);
            if (!CityLogic.isLoaded(head)) {
                break;
            }
            queue.removeElement(head);
        }
    }

    @Test
    public void loadsThePromptPackageWithItsDependencies() {
        Actor entry = CityLogic.findObject(4685967);
        assertTrue(((Vector) CityLogic.cursor.slots[4]).size() > 1);
        runLoader();
        assertTrue(CityLogic.isLoaded(entry));

        // The package table holds one offset for every package, and the header's package count.
        assertTrue(((int[]) library.slots[2]).length > 249);
        Actor prompt = (Actor) entry.slots[0];
        assertEquals(143, prompt.flagOne);
        assertEquals(20, prompt.counters[3]);

        // Back-references inside the package give the same objects as the tree they sit in.
        Actor root = (Actor) GameLogic.getObject(0, prompt);
        Actor message = (Actor) GameLogic.getObject(4, prompt);
        assertEquals(128, message.type);
        assertSame(CityLogic.getAncestor(0, root), message.getParent());
        Actor answers = (Actor) GameLogic.getObject(3, prompt);
        assertSame(GameLogic.getObject(7, prompt), CityLogic.getChildAt(0, answers));
        assertEquals(167, ((Actor) GameLogic.getObject(8, prompt)).type);
        assertTrue(GameLogic.getObject(19, prompt) instanceof Segment);

        // A text takes its font from the first dependency package: a glyph record and its frames.
        Path font = (Path) ((Actor) ((Actor[]) message.slots[4])[0]).slots[3];
        assertEquals(2, font.kind);
        assertEquals(164, font.actor.type);
        assertEquals(16, ((byte[]) font.actor.slots[0])[15]);
        assertSame(font.actor.slots[2], font.palette.frames);
    }

    @Test
    public void aMissingPartLeavesTheStreamNull() {
        CityLogic.ensureLoaded(library);
        Actor reader = (Actor) library.slots[0];
        GameLogic.openResource(1, reader);
        assertNull(reader.slots[2]);
        GameLogic.openResource(0, reader);
        assertNotNull(reader.slots[2]);
    }
}
