import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The city game: the world's player (kind 149) plays a scenario on its own district (kind 4, in
 * the player's region, kind 155). Each test builds a new city through the program's own
 * constructors and gives it what the game data would: the scenario record's values, the building
 * catalog, and the stat thresholds of the district.
 */
public class CityGameTest {

    /** Catalog type whose attribute 2 (its cost, and its footprint) is 1000. */
    static final byte EXPENSIVE = 9;

    Actor player;
    Actor city;
    Actor district;

    @Before
    public void newCity() {
        CityLogic.cursor = new Actor(174);
        CityLogic.config = new Sprite(new int[] {240, 320, 24});
        new Actor(100);
        // Boot step 2: the world's fader (kind 62) loads the overlay shown while an action waits.
        ((Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[6]).refresh();
        DescriptorHost.load();
        player = CityLogic.getCurrentPlayer();
        city = CityLogic.getLinkedC(player);
        // Scenario 0 in phase 1 (playing), whose only goal is 90000 in money (value 23).
        CityLogic.configure((byte) 0, (byte) 1, (Actor) player.slots[5]);
        Segment goals = new Segment(4);
        goals.values = new int[28];
        for (int i = 0; i < goals.values.length; i++) {
            goals.values[i] = -127;
        }
        goals.values[2] = 4;
        goals.values[23] = 90000;
        // Rank 0 (value 27 in the playing phases): entries of level 2 or less are offered.
        goals.values[27] = 0;
        GameLogic.getCurrentTarget().slots[1] = pack(goals);
        // Building type t is in group t % 6, with a 1-tile footprint, except the expensive one.
        Actor catalog = new Actor(0, 151);
        Segment[] types = (Segment[]) catalog.slots[1];
        for (int t = 0; t < types.length; t++) {
            types[t] = new Segment(4);
            types[t].values = new int[20];
            types[t].values[0] = t % 6;
            types[t].values[2] = t == EXPENSIVE ? 1000 : 1;
        }
        player.slots[0] = catalog;
        player.slots[4] = new Actor(0, 45);
        player.slots[1] = new Actor((Actor) player.slots[4], 155);
        district = CityLogic.getRoot(player);
        // Stat thresholds (layout element 5) and the cost factors per rank of stat 0 (element 0).
        Segment[] layout = new Segment[10];
        for (int i = 0; i < layout.length; i++) {
            layout[i] = new Segment(4);
            layout[i].values = new int[] {100, 80, 60, 40, 20, 10};
        }
        layout[0].values = new int[] {50, 60, 70, 80, 90, 100, 110};
        CityLogic.loadTiles(pack((Object[]) layout), stats());
        // The running city: marker event 0.
        CityLogic.setupMarker((byte) 0, city);
    }

    static Actor pack(Object... objects) {
        Actor pkg = new Actor(7);
        pkg.slots[3] = objects;
        return pkg;
    }

    Actor stats() {
        return (Actor) district.slots[3];
    }

    int stat(int stat) {
        return ((int[][]) stats().slots[3])[stat][0];
    }

    void setStat(int stat, int value) {
        GameLogic.setLevel((byte) stat, value, stats());
    }

    /** Selects a catalog type in the player's build menu. */
    void select(byte type) {
        Actor modes = (Actor) player.slots[6];
        Actor offered = (Actor) modes.slots[0];
        offered.slots[0] = new byte[] {type};
        offered.counters[1] = 1;
        modes.flags[1] = 0;
        ((int[]) modes.slots[8])[0] = 0;
        modes.counters[0] = type;
    }

    void tick(int times) {
        for (int i = 0; i < times; i++) {
            CityLogic.updateCity(2000, city);
        }
    }

    @Test
    public void aMonthOfTaxIncome() {
        setStat(8, 200);
        setStat(5, 30);
        city.counters[0] = 1000;
        // Buildings in groups 0, 1 and 4 weigh 10, 12 and 15 at the month's end.
        CityLogic.createEntry((byte) 0, 40, 40, true, district);
        CityLogic.createEntry((byte) 1, 42, 40, true, district);
        CityLogic.createEntry((byte) 4, 44, 40, true, district);
        CityLogic.updateCity(1999, city);
        assertEquals("no pay before 2000 ms", 1000, city.counters[0]);
        CityLogic.updateCity(1, city);
        // Tax 50 * (100 * 30 / 100) * 100 / 10000 = 15 a step, 60 % of it above 999 in cash.
        assertEquals(1009, city.counters[0]);
        tick(9);
        assertEquals("month", 1, city.counters[2]);
        assertEquals("steps start over", 0, city.counters[1]);
        // Ten steps of 9, then the buildings' 37 at 60 %.
        assertEquals(1000 + 90 + 22, city.counters[0]);
    }

    @Test
    public void theGameScreensCommand6RunsTheCityToTheMonthsEnd() {
        setStat(8, 200);
        setStat(5, 30);
        city.counters[0] = 1000;
        Actor screen = new Actor(24, 4718736, 6);
        screen.handleKey(6);
        assertEquals("month", 1, city.counters[2]);
        assertEquals(1090, city.counters[0]);
        assertTrue("stopped for the game screen", GameLogic.isHalted(city));
    }

    @Test
    public void theMonthCounterWrapsAt120WithAQuarterlyEvent() {
        // Only stat 3 reaches a threshold, so it is the category the event picks.
        for (int stat = 0; stat < 10; stat++) {
            setStat(stat, 5);
        }
        setStat(3, 100);
        city.counters[2] = 119;
        tick(10);
        assertEquals(0, city.counters[2]);
        Actor advice = (Actor) city.slots[0];
        assertEquals(3, advice.state);
        // Level 0 (the top rank) of category 3 gives choice 18 + 3.
        assertEquals(21, advice.flagOne);
        // The event's marker (level 4) holds the city until it is answered.
        assertEquals(4, ((Marker) city.slots[3]).level);
        tick(10);
        assertEquals(0, city.counters[2]);
    }

    @Test
    public void aPlacementIsRefusedForWantOfMoney() {
        select(EXPENSIVE);
        setStat(0, 90);
        Actor screen = new Actor(24, 4718736, 6);
        Controller order = new Controller(screen, (byte) 0, null, 10);
        // Rank 1 of stat 0 makes the cost 1000 * 60 / 100.
        city.counters[0] = 599;
        assertFalse(CityLogic.hasEnoughResources(player));
        assertTrue(order.handleKey(1));
        assertEquals("no action posted", 0, screen.counters[3]);
        assertEquals(599, city.counters[0]);
        city.counters[0] = 600;
        assertTrue("a balance equal to the cost is enough", CityLogic.hasEnoughResources(player));
    }

    @Test
    public void aPlacementIsRefusedForWantOfARoad() {
        select(EXPENSIVE);
        setStat(0, 90);
        city.counters[0] = 500;
        Node cursor = CityLogic.getSelectedNode();
        assertFalse(CityLogic.isRoadConnected(player));
        assertFalse(CityLogic.hasEnoughResources(player));
        // A connected site costs 30 % less: 600 - 180.
        cursor.state = 2;
        assertTrue(CityLogic.isRoadConnected(player));
        assertEquals(420, GameLogic.getCost(player));
        assertTrue(CityLogic.hasEnoughResources(player));
    }

    @Test
    public void theRankThresholdsPickTheCostFactor() {
        select(EXPENSIVE);
        int[][] valueAndCost = {{250, 500}, {100, 500}, {99, 600}, {80, 600}, {79, 700}, {10, 1000}, {9, 1100}};
        for (int[] c : valueAndCost) {
            setStat(0, c[0]);
            assertEquals("stat 0 at " + c[0], c[1], GameLogic.getCost(player));
        }
    }

    /** Opens the ground of the map (bit set in slots[2], nothing on it in slots[3]). */
    void openGround() {
        Actor map = (Actor) district.slots[4];
        java.util.Arrays.fill((int[]) map.slots[2], -1);
        java.util.Arrays.fill((int[]) map.slots[3], -1);
    }

    @Test
    public void aBuildingIsPlacedWhereTheRulesAllowIt() {
        openGround();
        select((byte) 2);
        // The catalog offers types 2 and 8, both of group 2.
        Segment offered = new Segment(4);
        offered.values = new int[] {2, 8};
        ((Actor) player.slots[0]).slots[0] = offered;
        Node cursor = CityLogic.getSelectedNode();
        cursor.x = 50;
        cursor.y = 40;
        cursor.state = 2;
        city.counters[0] = 5000;
        // The city runs: its event state is not held.
        city.state = 0;
        Actor screen = new Actor(24, 4718736, 6);
        CityLogic.createPanel((byte) 0, null, screen);
        Controller order = (Controller) screen.slots[13];
        assertTrue(order.handleKey(1));
        // The accepted order (action 12) puts the map cursor into placement mode, and action 3
        // closes the panel.
        assertEquals(1, cursor.mode);
        assertNull(screen.slots[13]);
        // The fire key then finds the site buildable and places the type there, as
        // GameLogic.applyAt does.
        assertTrue(CityLogic.tryHit(50, 40, 1, player));
        GameLogic.applyAt((byte) 2, 50, 40, player);
        Cell2 placed = CityLogic.findHit(50, 40, district);
        assertNotNull(placed);
        assertEquals(2, placed.type);
        assertFalse("the tile is no longer open ground", GameLogic.isTileMarked(50, 40, (Actor) district.slots[4]));
        assertFalse("nothing more goes on the same tile", CityLogic.tryHit(50, 40, 1, player));
    }

    @Test
    public void playWithNoSavedGameStartsTheChosenDistrictsScenario() {
        // The district chooser leaves the chosen district in the player's counters[0].
        player.counters[0] = 2;
        Context context = (Context) ((Actor) GameLogic.getRootNode().slots[10]).slots[11];
        assertTrue(CityLogic.runCommand(-62, context));
        Actor scenario = GameLogic.getCurrentTarget();
        assertEquals("district", 2, scenario.counters[1]);
        assertEquals("phase of a new city", 2, scenario.flagOne);
        assertEquals("the player loads it from the start", 0, player.state);
    }

    @Test
    public void theGameIsOverOnceItsProgressIsSaved() {
        Actor world = (Actor) GameLogic.getRootNode().slots[10];
        assertFalse(CityLogic.isGameOver());
        GameLogic.execute(5, (Actor[]) world.slots[3]);
        assertTrue(CityLogic.isGameOver());
    }
}
