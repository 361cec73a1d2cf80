/**
 * Bundles the game's subsystems with a fixed array of 300 cells, of which the first count are in
 * use. The copy constructor deep-copies only those cells, through Cell's copy constructor. Every
 * other subsystem is created fresh, and turn and tick start at 0.
 */
public final class GameState {
    public Camera camera;
    public Inventory inventory;
    public GameMap map;
    public int turn;
    public short count;
    public Cell[] items;
    public AssetStore assets;
    public EventQueue events;
    public Stats stats;
    public SceneData sceneData;
    public DataRecords dataRecords;
    public int tick;

    public GameState() {
        items = new Cell[300];
        inventory = new Inventory();
        map = new GameMap();
        assets = new AssetStore();
        dataRecords = new DataRecords();
        stats = new Stats();
        sceneData = new SceneData();
        camera = new Camera();
        events = new EventQueue();
    }

    public GameState(GameState other) {
        int i;

        items = new Cell[300];
        count = (short) other.count;

        inventory = new Inventory();
        map = new GameMap();
        assets = new AssetStore();
        dataRecords = new DataRecords();
        stats = new Stats();
        sceneData = new SceneData();
        camera = new Camera();
        events = new EventQueue();

        // A count above 300 overflows items and throws ArrayIndexOutOfBoundsException.
        for (i = 0; i < count; i++) {
            items[i] = new Cell(other.items[i]);
        }
    }
}
