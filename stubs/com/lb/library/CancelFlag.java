package com.lb.library;

/**
 * A flag that one thread raises and others poll.
 */
public class CancelFlag {

    private volatile boolean canceled;

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
