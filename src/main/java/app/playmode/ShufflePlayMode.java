/*
 * Keeps a shuffled permutation of list indices, a cursor position into it, and firstIndex, the
 * index where the current round started. The order is rebuilt whenever the list size changes or a
 * round finishes. Each rebuild keeps the starting index in its own slot, so the current track
 * stays current. current and getOrder read the queue position and count from AudioController
 * themselves, while the navigation methods take them as arguments.
 */
package app.playmode;

import com.prisario.mediaplayer.player.module.AudioController;
import com.lb.library.ListUtil;

import java.util.Random;

public class ShufflePlayMode extends PlayMode {
    private static final int[] emptyOrder = new int[0];
    private final Random random = new Random();
    private int position;
    private int[] order = emptyOrder;
    private int firstIndex;

    public ShufflePlayMode(int repeatMode) {
        super(0, repeatMode);
    }

    // Rebuilds the shuffled order when forced or when the list size has changed
    private void refresh(int index, int size, boolean force) {
        if (!(!force && ListUtil.getSize(this.order) == size)) {
            // An out-of-range start index falls back to 0.
            if (!(index >= 0 && index < size)) {
                index = 0;
            }
            this.position = index;
            this.order = shuffle(index, size);
            this.firstIndex = index;
            return;
        }
        int currentPosition = this.position;
        if (currentPosition >= size) {
            this.position = 0;
        } else {
            this.position = currentPosition;
        }
    }

    // Shuffles the indices while leaving the entry at fixedIndex in place
    private int[] shuffle(int fixedIndex, int size) {
        int[] result = new int[size];
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                result[i] = i;
            }
            // Fisher-Yates from the end that skips the fixed slot. A pick that lands on the fixed
            // slot is redrawn once, and if it lands there again that step does no swap, so
            // result[fixedIndex] stays fixedIndex. Example: size 3 with fixed 1 gives [0,1,2] or
            // [2,1,0].
            for (int remaining = size; remaining > 1; remaining--) {
                int last = remaining - 1;
                if (last != fixedIndex) {
                    int nextInt = this.random.nextInt(remaining);
                    if (nextInt == fixedIndex) {
                        nextInt = this.random.nextInt(remaining);
                    }
                    if (nextInt != fixedIndex) {
                        swap(result, last, nextInt);
                    }
                }
            }
        }
        return result;
    }

    private void swap(int[] array, int first, int second) {
        int temp = array[first];
        array[first] = array[second];
        array[second] = temp;
    }

    /**
     * Ignores its arguments; returns -1 when the order is empty.
     */
    @Override
    public int current(int queueSize, int listSize) {
        refresh(AudioController.getInstance().getQueuePosition(), AudioController.getInstance().getQueueCount(), false);
        if (ListUtil.getSize(this.order) > 0) {
            return this.order[this.position];
        }
        return -1;
    }

    /**
     * An empty list returns the given index. Repeat 0 keeps the same index, and repeat 1 wraps
     * forever via forceNext. Repeat 2 stops: when the next entry is firstIndex the round is
     * complete, so the order is reshuffled from firstIndex and -1 is returned.
     */
    @Override
    public int next(int queueSize, int listSize) {
        int repeatMode;
        if (listSize == 0) {
            return queueSize;
        }
        repeatMode = getRepeatMode();
        if (repeatMode != 0) {
            if (repeatMode != 2) {
                return forceNext(queueSize, listSize);
            }
            refresh(queueSize, listSize, false);
            int nextPosition = this.position + 1;
            if (nextPosition >= listSize) {
                nextPosition = 0;
            }
            if (this.order[nextPosition] != this.firstIndex) {
                this.position = nextPosition;
                return this.order[nextPosition];
            }
            refresh(this.firstIndex, listSize, true);
            return -1;
        }
        refresh(queueSize, listSize, false);
        return queueSize;
    }

    /**
     * When a round completes it reshuffles with firstIndex fixed, leaving position at firstIndex,
     * so it returns firstIndex and starts a new round there.
     */
    @Override
    public int forceNext(int queueSize, int listSize) {
        if (listSize == 0) {
            return queueSize;
        }
        refresh(queueSize, listSize, false);
        int nextPosition = this.position + 1;
        if (nextPosition >= listSize) {
            nextPosition = 0;
        }
        if (this.order[nextPosition] != this.firstIndex) {
            this.position = nextPosition;
        } else {
            refresh(this.firstIndex, listSize, true);
        }
        return this.order[this.position];
    }

    /**
     * Steps back through the order, wrapping from the first slot to the last, without reshuffling.
     */
    @Override
    public int previous(int queueSize, int listSize) {
        if (listSize == 0) {
            return queueSize;
        }
        refresh(queueSize, listSize, false);
        int previousPosition = this.position - 1;
        if (previousPosition < 0) {
            previousPosition = listSize - 1;
        }
        this.position = previousPosition;
        return this.order[this.position];
    }

    @Override
    public int[] getOrder() {
        refresh(AudioController.getInstance().getQueuePosition(), AudioController.getInstance().getQueueCount(), false);
        return this.order;
    }

    /**
     * An empty order makes the next refresh rebuild it for any nonzero size.
     */
    @Override
    public void reset() {
        this.position = 0;
        this.order = emptyOrder;
    }
}
