public final class TimedTask extends Task {
    public int priority;

    /** Countdown; the task is finished when it reaches 0 while the host is not visible. */
    public int timeRemaining;

    public WidgetHost runner;

    public int[] values = null;

    public TaskOwner owner;

    public TimedTask(TaskOwner owner) {
        this.owner = owner;
        runner = new WidgetHost();
        values = new int[10];
        runner.task = this;
        Engine.registerTask(this);
    }

    public final void update(int _step, int offset) {
        super.update(_step, offset);
        if (!runner.visible) {
            timeRemaining -= offset;
            if (timeRemaining <= 0) Engine.finishTask(true, this);
        }
    }
}
