package app.cover.glide;

import android.text.TextUtils;

import com.prisario.appwall.util.VideoUrlUtils;
import com.prisario.mediaplayer.entity.MediaItem;

public class MediaCoverRequest extends ImageRequest {

    private MediaItem mediaItem;

    public MediaCoverRequest(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    /**
     * Checked in order: media id -5, category 1, a non-empty album art path, then the album-art
     * URI built from the album id. A null item gives null.
     */
    @Override
    public String getUrl() {
        if (mediaItem == null)
            return null;

        if (mediaItem.getMediaId() == -5)
            return VideoUrlUtils.getThumbnailUrl(mediaItem.getFilePath());

        if (mediaItem.getCategory() == 1)
            return mediaItem.getFilePath();

        if (!TextUtils.isEmpty(mediaItem.getAlbumArtPath()))
          return mediaItem.getAlbumArtPath();

        return "content://media/external/audio/albumart/" + mediaItem.getAlbumId();
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }
}
