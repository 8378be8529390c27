package com.lb.library.image;

import com.lb.library.image.queue.QueueProcessingType;

/**
 * Settings read by {@link ImageLoader#init}.
 */
public class ImageConfigure {

    private int threadCount = 3;
    private QueueProcessingType queueProcessingType = QueueProcessingType.LIFO;
    private boolean logEnabled;

    public int getThreadCount() {
        return threadCount;
    }

    public QueueProcessingType getQueueProcessingType() {
        return queueProcessingType;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }
}
