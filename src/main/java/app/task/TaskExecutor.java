package app.task;

import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the player tasks of one owner one after another on a background thread, in the order
 * they were queued; the thread ends after a while without tasks.
 */
public class TaskExecutor {

    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> {
        Thread thread = new Thread(r, "PlayerTask");
        thread.setDaemon(true);
        return thread;
    });

    public TaskExecutor() {
        executor.allowCoreThreadTimeOut(true);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void execute(PlayerTask task) {
        executor.execute(task);
    }
}
