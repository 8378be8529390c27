/*
 * Holds a video output, the current item, a position and an item-set flag, each read and written
 * under one lock so that threads see consistent values. A position of -1 means none; setItem
 * resets it and marks the item as set.
 */
package app.player.bass;

import com.prisario.mediaplayer.entity.MediaItem;

public class PlaybackState {

    private MediaPlayerListener output;
    private MediaItem item;
    private int position = -1;
    private boolean itemSet;
    private final byte[] lock = new byte[0];

    public MediaPlayerListener getOutput() {
        synchronized (lock) {
            return output;
        }
    }

    public MediaItem getItem() {
        synchronized (lock) {
            return item;
        }
    }

    public int getPosition() {
        int result;
        synchronized (lock) {
            result = position;
        }
        return result;
    }

    public boolean isItemSet() {
        boolean result;
        synchronized (lock) {
            result = itemSet;
        }
        return result;
    }

    /**
     * Checks the position outside the lock so that nothing is locked when it is already -1.
     */
    public void resetPosition() {
        if (position != -1) {
            synchronized (lock) {
                position = -1;
            }
        }
    }

    public void updateTime(long time) {
        synchronized (lock) {

        }
    }

    public void setOutput(MediaPlayerListener output) {
        synchronized (lock) {
            this.output = output;
        }
    }

    public void setItem(MediaItem item) {
        synchronized (lock) {
            this.item = item;
            position = -1;
            itemSet = true;
            int count = 0;
            if (item != null) {
                count = item.getDuration();
            }
            Math.max(1, count);
        }
    }

    public void setItemSet(boolean val) {
        synchronized (lock) {
            itemSet = val;
        }
    }

    public void setDirty(boolean val) {
        synchronized (lock) {

        }
    }

    /**
     * Ignored when there is no item or its media id is -1; otherwise the value is clamped to the
     * item's duration, so 9000 on a 6000 ms item stores 6000.
     */
    public void setPosition(int position) {
        synchronized (lock) {
            if (item != null && item.getMediaId() != -1) {
                this.position = Math.min(position, item.getDuration());
            }
        }
    }
}
