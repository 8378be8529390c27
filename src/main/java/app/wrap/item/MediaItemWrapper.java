/*
 * Wraps one media item in a final field; the private constructor means instances come only from
 * of.
 */
package app.wrap.item;

import com.prisario.mediaplayer.entity.MediaItem;

public class MediaItemWrapper {
    private final MediaItem item;

    private MediaItemWrapper(MediaItem item) {
        this.item = item;
    }

    public static MediaItemWrapper of(MediaItem item) {
        return new MediaItemWrapper(item);
    }

    public MediaItem getItem() {
        return item;
    }
}
