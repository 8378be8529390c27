/*
 * Plays the list in order. next returns the same index for repeat mode 0, wraps for 1, and returns
 * -1 past the end otherwise; for example, index 4 of 5 gives 0 or -1.
 */
package app.playmode;

public class OrderPlayMode extends PlayMode {
    public OrderPlayMode(int repeatMode) {
        super(1, repeatMode);
    }

    @Override
    public int current(int queueSize, int listSize) {
        return queueSize;
    }

    @Override
    public int next(int queueSize, int listSize) {
        int repeatMode = getRepeatMode();
        if (repeatMode != 0) {
            int nextIndex = queueSize + 1;
            if (repeatMode != 1) {
                return nextIndex < listSize ? nextIndex : -1;
            }
            return nextIndex % listSize;
        }
        return queueSize;
    }

    /**
     * Always wraps, ignoring the repeat mode.
     */
    @Override
    public int forceNext(int queueSize, int listSize) {
        return (queueSize + 1) % listSize;
    }

    @Override
    public int previous(int queueSize, int listSize) {
        return (queueSize - 1) % listSize;
    }
}
