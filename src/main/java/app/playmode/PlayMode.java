/*
 * Base for play modes, where type 0 means shuffle and any other type means ordered play, as chosen
 * by create. repeatMode selects how next behaves at the end of the list. Subclasses map a current
 * index and list size to the next, forced next or previous index.
 */
package app.playmode;

public abstract class PlayMode {

    private int type;
    private int repeatMode;

    PlayMode(int type, int repeatMode) {
        this.type = type;
        this.repeatMode = repeatMode;
    }



    public static PlayMode create(int type, int repeatMode) {
        if (type == 0) {
            return new ShufflePlayMode(repeatMode);
        } else {
            return new OrderPlayMode(repeatMode);
        }
    }

    public abstract int current(int queueSize, int listSize);

    public int getRepeatMode() {
        return repeatMode;
    }

    public abstract int next(int queueSize, int listSize);


    public abstract int forceNext(int queueSize, int listSize);

    /**
     * Equal only for the same subclass with matching type and repeat mode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PlayMode playMode = (PlayMode) obj;
        return type == playMode.type && repeatMode == playMode.repeatMode;
    }

    public abstract int previous(int queueSize, int listSize);

    // 获取顺序
    public int[] getOrder() {
        // Only ShufflePlayMode supplies an order; ordered play returns null.
        return null;
    }

    // 是否为随机播放
    public boolean isRandom() {
        return type == 0;
    }

    /**
     * No-op here; ShufflePlayMode clears its order.
     */
    public void reset(){

    }

}
