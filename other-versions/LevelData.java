/**
 * Holds level state: 12 tiles, 40 node slots and a set of index fields. All of them start at -1
 * except width and columnCount, which start at 0.
 */
public final class LevelData {
    public int[] tiles;

    public int lastIndex;

    public int xIndex;

    public int yIndex;

    public int hoverIndex;

    public LevelNode[] nodes;

    public int selected;

    public int count2;

    public int id;

    public int width;
    public int rowCount;
    public int columnCount;

    public LevelData() {

        tiles = new int[12];
        nodes = new LevelNode[40];
        lastIndex = -1;
        xIndex = -1;
        yIndex = -1;
        hoverIndex = -1;
        selected = -1;
        count2 = -1;
        id = -1;
        rowCount = -1;
    }
}
