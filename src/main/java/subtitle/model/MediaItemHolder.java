/*
 * Holds one media item, fixed at construction and exposed only through getItem.
 */
package subtitle.model;

import com.prisario.mediaplayer.entity.MediaItem;

public class MediaItemHolder {
    private MediaItem item;

    public MediaItemHolder(MediaItem item) {
        this.item = item;
    }

    public MediaItem getItem() {
        return this.item;
    }
}
