package com.lb.library.image.queue;

/**
 * Order in which queued load tasks are taken.
 */
public enum QueueProcessingType {
    FIFO, LIFO
}
