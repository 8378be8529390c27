/*
 * Pairs a media item in a final field with a boolean flag; the private constructor limits creation
 * to of, and no method changes either value afterwards.
 */
package app.wrap.value;

import com.prisario.mediaplayer.entity.MediaItem;

public class ItemFlagHolder {
    private final MediaItem item;
    private boolean flag;
    private ItemFlagHolder(MediaItem item,boolean flag) {
        this.item = item;
        this.flag = flag;
    }

    public static ItemFlagHolder of(MediaItem item,boolean flag) {
        return new ItemFlagHolder(item,flag);
    }

    public MediaItem getItem() {
        return item;
    }

    public boolean isFlag() {
        return flag;
    }
}
