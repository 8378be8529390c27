/*
 * Runs tasks on a single worker thread. Each new submission first discards the queued,
 * not-yet-started tasks, so only the running task and the newest one remain.
 */
package com.prisario.videoplayer.widget;

import com.lb.library.image.queue.LinkedBlockingDeque;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WidgetExecutor {
	private static final int KEEP_ALIVE_TIME = 10;
	private static final BlockingQueue<Runnable> mQueue = new LinkedBlockingDeque<Runnable>();
	private static final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(1, 1, KEEP_ALIVE_TIME, TimeUnit.SECONDS, mQueue);

	public static void execute(Runnable r) {
		// Clearing only empties the queue; a task already running keeps going.
		mQueue.clear();
		mExecutor.execute(r);
	}
}
