package app.media.playlist;

import com.lb.library.thread.TaskExecutor;

/**
 * Runs database and file work off the main thread.
 */
public class BackgroundExecutor {

    private BackgroundExecutor() {
    }

    public static void execute(Runnable runnable) {
        TaskExecutor.getExecutor().execute(runnable);
    }
}
