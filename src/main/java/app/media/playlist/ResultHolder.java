package app.media.playlist;

/**
 * Carries the result of a DatabaseTask, or any value handed over from another thread.
 */
public class ResultHolder<T> {
    private volatile T result;

    public ResultHolder() {
    }

    public ResultHolder(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
