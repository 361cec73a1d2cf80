import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Collections;

import org.junit.Test;

/** The buy and catalogue links of the more-games list: opened at exit only where the descriptor allows. */
public class StoreLinksTest {

    private static DescriptorHost host;

    private static void choose(String product, int command, String... jad) {
        host = DescriptorHost.start(jad);
        Actor world = (Actor) GameLogic.getRootNode().slots[10];
        // The product list puts the chosen product's name here before its -25/-26 dialog runs.
        CityLogic.copyString(CityLogic.toShortString(product), (Segment) ((Actor) world.slots[13]).slots[0]);
        CityLogic.runCommand(command, (Context) world.slots[11]);
    }

    private static Actor products(String... jad) {
        host = DescriptorHost.start(jad);
        // Boot step 6: the holder loads the products the list screen knows, then reads the descriptor.
        Actor products = (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[13];
        products.refresh();
        DescriptorHost.load();
        products.processState();
        return products;
    }

    @Test
    public void wapListKeepsTheProductsThatHaveALink() {
        Actor products = products("MG_Impl", " WAP\t", "MG_PRODUCTS", "GAME2,GAME9,GAME3,GAME4", "MG_BUYURI_GAME2",
                "http://buy.example/2", "MG_CATURI_GAME3", "NULL", "MG_CATURI_GAME4", "http://cat.example/4");
        assertEquals(2, products.counters[4]);
        assertEquals(2, products.counters[2]);
        assertEquals("GAME2", DescriptorHost.text(((Segment[]) products.slots[1])[0]));
        assertEquals("GAME4", DescriptorHost.text(((Segment[]) products.slots[1])[1]));
        // None of the listed products has an entry on the list screen: the list is off.
        assertEquals(0, products("MG_Impl", "static", "MG_PRODUCTS", "GAME7").counters[4]);
        assertEquals(1, products("MG_Impl", "static", "MG_PRODUCTS", "GAME7,GAME1").counters[4]);
    }

    @Test
    public void moreGamesItemListsTheKeptProductsAndTakesTheChosenOne() {
        Actor products = products("MG_Impl", "static", "MG_PRODUCTS", "GAME2,GAME7,GAME3");
        Actor world = (Actor) GameLogic.getRootNode().slots[10];
        Context context = (Context) world.slots[11];
        DescriptorHost.loadFader();
        // The menu's more-games item runs -20; the display then loads, builds and opens the list.
        CityLogic.runCommand(-20, context);
        Actor screen = GameLogic.getNextChild(context.secondary);
        for (int frame = 0; frame < 20 && CityLogic.getQ4(screen) < 4; frame++) {
            context.primary.tick(0, 50);
            DescriptorHost.load();
        }
        assertEquals(107, screen.type);
        assertEquals(2, ((Actor) screen.slots[12]).counters[1]);
        // Choosing the second row puts its product where the link commands read it.
        CityLogic.selectIndex(1, true, true, true, (Actor) screen.slots[12]);
        screen.handleKey(-32);
        assertEquals("GAME3", DescriptorHost.text((Segment) products.slots[0]));
    }

    @Test
    public void linkIsRefusedWithANullUri() {
        choose("CITY2", -28, "MG_CATURI_CITY2", "NULL", "Browser-Launch-Enabled", "1");
        assertEquals(Collections.emptyList(), host.requests);
        assertFalse(host.destroyed);
    }
}
