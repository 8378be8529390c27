/*
 * Pairs a media item with an int index, built through the constructor or the of factory and read
 * back through getters.
 */
package app.wrap.item;

import com.prisario.mediaplayer.entity.MediaItem;

public class IndexedItem {
    private MediaItem item;
    private int index;

    public IndexedItem(MediaItem item, int index) {
        this.item = item;
        this.index = index;
    }

    public static IndexedItem of(MediaItem item, int index) {
        return new IndexedItem(item, index);
    }

    public MediaItem getItem() {
        return item;
    }

    public int getIndex() {
        return index;
    }
}
