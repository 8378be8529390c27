/*
 * Wraps a ThreadPoolExecutor whose work queue is a first-in-first-out or last-in-first-out deque,
 * chosen at construction. Worker threads are named with a running counter. Core threads may time
 * out, so an idle pool can shrink to no threads. execute removes an equal task still waiting in
 * the queue before submitting, so a resubmitted task is queued once, at its new position.
 */
package com.lb.library.image;

import com.lb.library.image.queue.LIFOLinkedBlockingDeque;
import com.lb.library.image.queue.LinkedBlockingDeque;
import com.lb.library.image.queue.QueueProcessingType;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 执行者管理类
 */
public class ExecutorManager {
	private static final int KEEP_ALIVE_TIME = 10; // 闲置的线程保持时间10s
	private ThreadPoolExecutor mExecutor;
	private BlockingQueue<Runnable> mQueue;

	private final ThreadFactory mThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "ExecutorManager:" + mCount.getAndIncrement());
		}
	};

	public ExecutorManager(int corePoolSize, int maxPoolSize, long keepAliveTime, QueueProcessingType queuetype) {
		if (QueueProcessingType.FIFO == queuetype) {
			mQueue = new LinkedBlockingDeque<>();
		} else {
			mQueue = new LIFOLinkedBlockingDeque<>();
		}
		// keepAliveTime is counted in seconds.
		mExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, mQueue,
				mThreadFactory);
		mExecutor.allowCoreThreadTimeOut(true);// 允许核心线程超时关闭
	}

	public ExecutorManager(int corePoolSize, QueueProcessingType queuetype) {
		this(corePoolSize, corePoolSize, KEEP_ALIVE_TIME, queuetype);
	}

	public ExecutorManager(int corePoolSize) {
		this(corePoolSize, corePoolSize, KEEP_ALIVE_TIME, QueueProcessingType.FIFO);
	}

	public static final ExecutorManager getDefault() {
		int procesorCount = Runtime.getRuntime().availableProcessors();
		// With 8 processors this gives 9 core threads and up to 17 in total.
		return new ExecutorManager(procesorCount+1, procesorCount*2+1, KEEP_ALIVE_TIME, QueueProcessingType.FIFO);
	}

	public Executor get() {
		return mExecutor;
	}

	public void execute(Runnable command) {
		if (mQueue.contains(command))
			mQueue.remove(command);// 先移除已经有该任务，再将其执行
		mExecutor.execute(command);
	}

}
