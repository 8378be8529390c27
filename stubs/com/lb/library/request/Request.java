package com.lb.library.request;

/**
 * A network request known to {@link RequestManager} from creation until it is cancelled.
 */
public class Request {

    private volatile boolean canceled;

    public Request() {
        RequestManager.getInstance().add(this);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        canceled = true;
        RequestManager.getInstance().remove(this);
    }
}
