import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.microemu.app.ui.Message;

/**
 * The more-games list with keys through the canvas: a product shows the buy and catalog entries
 * it has links for; up and down pick the product, left and right its entry (after a move too);
 * fire on one brings up its yes/no prompt, no goes back, and yes asks the host
 * to open the link at exit where the descriptor has Browser-Launch-Enabled: 1, else goes back to
 * the menu (-53).
 */
public class MoreGamesLinksTest {

    /** The menu's fourth entry: the list, on its first product. */
    private static List<Integer> openList() throws Exception {
        Host.startToMenu();
        for (int i = 0; i < 3; i++) {
            Host.press(-2);
        }
        Host.press(-5);
        Host.waitScreen(107);
        return entries();
    }

    /** The entries the list shows for its product. */
    private static List<Integer> entries() {
        List<Integer> entries = new ArrayList<Integer>();
        synchronized (CityLogic.lock) {
            Actor list = (Actor) ((Actor) Host.display().slots[0]).slots[11];
            for (int i = 0; i < list.counters[1]; i++) {
                entries.add((int) CityLogic.getChildAt(i, list).flags[10]);
            }
        }
        return entries;
    }

    private static int promptAnswer() {
        return ((Actor) Host.display().slots[0]).counters[10];
    }

    @Test
    public void productEntriesBringUpTheirPromptsAndYesOpensTheLinkAtExit() throws Exception {
        final List<String> requests = new ArrayList<String>();
        Message.addListener((level, title, text, e) -> requests.add(text));
        // The browser may be launched; down goes to GAME2, which has a catalog link only.
        List<String> jad = new ArrayList<String>(Files.readAllLines(Paths.get("app.jad")));
        jad.add("Browser-Launch-Enabled: 1");
        Files.write(Paths.get("target/links.jad"), jad);
        Host.jad = "target/links.jad";
        assertEquals(Arrays.asList(-25, -26), openList());
        Host.press(-2);
        assertEquals(Arrays.asList(-26), entries());
        Host.press(-5);
        Host.waitScreen(28);
        assertEquals(-28, promptAnswer());
        Host.press(-5);
        assertTrue(Host.waitFor(() -> CityLogic.mainGame.quit && requests.size() == 1, 5000));
        assertTrue(requests.get(0).endsWith(" http://example.com/games"));

        // The shipped descriptor: GAME1 has both links, and no browser launch. Down and up again:
        // right still picks its catalog entry.
        Host.jad = "app.jad";
        assertEquals(Arrays.asList(-25, -26), openList());
        Host.press(-2);
        Host.press(-1);
        assertEquals(Arrays.asList(-25, -26), entries());
        Host.press(-4);
        Host.press(-5);
        Host.waitScreen(28);
        assertEquals(-28, promptAnswer());
        Host.press(-4);
        Host.press(-5);
        Host.waitScreen(107);
        Host.press(-3);
        Host.press(-5);
        Host.waitScreen(28);
        assertEquals(-27, promptAnswer());
        Host.press(-5);
        Host.waitScreen(44);
        assertEquals(1, requests.size());
    }
}
