/*
 * Adapts a MediaItem to the OperationData interface for LyricTasks.loadMediaLyrics, exposing the
 * item's file path and a content Uri.
 */
package app.lyric.browse;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.mediaplayer.entity.MediaItem;

import app.common.file.operation.OperationData;

public class MediaItemSource implements OperationData {

    private final MediaItem mediaItem;

    public MediaItemSource(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    @Override
    public Uri getUri(int volume) {
        // Appends the item's getParentId value as the id under the external audio media URI.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaItem.getParentId());
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    public String getPath() {
        return mediaItem.getFilePath();
    }

}
