/*
 * Runs MediaHider.removeAndRefresh with the owning callback's context and items, removing them
 * from the queue.
 */
package app.video.hide;

class RefreshRunnable implements Runnable {

    final DeleteCallback owner;

    RefreshRunnable(DeleteCallback deleteCallback) {
        this.owner = deleteCallback;
    }

    public void run() {
        MediaHider.removeAndRefresh(this.owner.context, this.owner.items, true);
    }
}
