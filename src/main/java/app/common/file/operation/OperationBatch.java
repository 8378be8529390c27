/*
 * Holds a copy of its tasks plus an optional progress dialog, notifier and listeners, all set
 * before submitting, and runs them from the operation thread through run. onStart is posted to the
 * main thread and waited for. Item results and the final callback are posted without waiting, so
 * they arrive in order but after the worker has moved on. The notifier runs on the operation
 * thread right after each success.
 */
package app.common.file.operation;

import android.app.Activity;
import android.content.Context;

import com.lb.library.Logger;
import com.lb.library.MainHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * A list of file operations run one after another on the operation thread. Listeners, the
 * progress dialog and the finish listener are called on the main thread: each item's onStart
 * before the item runs, its onItemDone after it, and onFinished with every result and the number
 * of items that succeeded.
 */
public class OperationBatch {

    /**
     * Called once on the main thread after every item, with the full task list and the number of
     * successes.
     */
    public abstract static class OperationFinishedListener {

        public abstract void onFinished(List<OperationResult<? extends OperationData>> results, int count);
    }

    private final Context context;
    private final List<OperationResult<? extends OperationData>> tasks;
    private boolean showProgress;
    private OperationNotifier notifier;
    private OperationListener listener;
    private OperationFinishedListener finishedListener;

    public OperationBatch(Context context, List<? extends OperationResult<? extends OperationData>> tasks) {
        this.context = context;
        // Copied, so later changes to the caller's list do not alter the batch.
        this.tasks = new ArrayList<OperationResult<? extends OperationData>>(tasks);
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setNotifier(OperationNotifier notifier) {
        this.notifier = notifier;
    }

    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    public void setFinishedListener(OperationFinishedListener finishedListener) {
        this.finishedListener = finishedListener;
    }

    /**
     * Called on the operation thread by OperationManager. It must not run on the main thread,
     * because onStart waits for the main thread.
     */
    void run(final OperationManager manager) {
        // The one-slot array lets the posted runnables share the dialog that is created later on
        // the main thread; it stays null when no dialog is shown.
        final OperationProgressDialog[] progress = new OperationProgressDialog[1];
        if (showProgress && context instanceof Activity) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = (Activity) context;
                    // A dialog is shown only for an activity that is still alive.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        progress[0] = new OperationProgressDialog(activity, manager, tasks.size());
                        progress[0].show();
                    }
                }
            });
        }
        int successCount = 0;
        for (int i = 0; i < tasks.size(); i++) {
            final OperationResult<? extends OperationData> task = tasks.get(i);
            if (listener != null) {
                runOnMainAndWait(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(context, task);
                    }
                });
            }
            boolean success;
            // An exception thrown by a task counts as a failure, and the loop goes on to the next
            // item.
            try {
                success = task.execute(context.getApplicationContext());
            } catch (RuntimeException e) {
                Logger.error("OperationBatch", e);
                success = false;
            }
            if (success) {
                successCount++;
                // Media scanning is asked for only after a success, and it runs on this thread.
                if (notifier != null) {
                    notifier.onItemChanged(context, task);
                }
            }
            final boolean done = success;
            // Items done so far, counted from one: with three tasks the dialog reads 1/3, 2/3, 3/3
            // whatever each result was.
            final int doneCount = i + 1;
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (progress[0] != null) {
                        progress[0].setProgress(doneCount, task.getData().getPath());
                    }
                    if (listener != null) {
                        listener.onItemDone(context, task, done);
                    }
                }
            });
        }
        // Posted after every item post, so the dialog is dismissed and onFinished is called only
        // after all item callbacks; with results true, false, true the count is 2.
        final int count = successCount;
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (progress[0] != null) {
                    progress[0].dismiss();
                }
                if (finishedListener != null) {
                    finishedListener.onFinished(tasks, count);
                }
            }
        });
    }

    /**
     * Posts the runnable and blocks the calling thread until it has run. The latch is counted down
     * in finally, so an exception in the runnable cannot leave the caller waiting. An interrupt
     * ends the wait early and restores the interrupt flag.
     */
    private static void runOnMainAndWait(final Runnable runnable) {
        final CountDownLatch latch = new CountDownLatch(1);
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    latch.countDown();
                }
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
