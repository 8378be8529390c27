/*
 * Holds one media item in a final field, created only through the of factory and returned by
 * getItem.
 */
package app.wrap.item;

import com.prisario.mediaplayer.entity.MediaItem;

public class MediaItemHolder {
    private final MediaItem item;

    private MediaItemHolder(MediaItem item) {
        this.item = item;
    }

    public static MediaItemHolder of(MediaItem item) {
        return new MediaItemHolder(item);
    }

    public MediaItem getItem() {
        return item;
    }
}
