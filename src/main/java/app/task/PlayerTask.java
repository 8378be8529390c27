package app.task;

/**
 * One player call queued on a TaskExecutor, tagged with the kind of call it makes.
 */
public class PlayerTask implements Runnable {

    private final int type;
    private final Runnable runnable;

    public PlayerTask(int type, Runnable runnable) {
        this.type = type;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }

    @Override
    public String toString() {
        return "PlayerTask{type=" + type + "}";
    }
}
