public final class Task2 {
    public byte state;
    public int priority;
    public Wave window;
    public Node2 owner;
    public int timer;
    public int delay;
    public DataBlock chain;
    public DataBlock parentTask;
    public int[] slots;
    public Node2 target;

    public Task2(int state) {
        this.state = (byte)state;
        switch (state) {
            default: {
                Actions.initTask(36, this);
                break;
            }
            case 2: {
                Actions.initTask(8, this);
                break;
            }
        }
    }
}
