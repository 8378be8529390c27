/*
 * Cover request for a MediaSet. getUrl returns the set's album net path when it is non-empty,
 * otherwise the MediaStore album-art URI for its album id, and null for a null set.
 */
package app.cover.glide;

import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaSet;

public class MediaSetCover extends ImageRequest {

    private MediaSet mediaSet;

    public MediaSetCover(MediaSet mediaSet) {
        this.mediaSet = mediaSet;
    }

    @Override
    public String getUrl() {
        if (mediaSet == null) {
            return null;
        }
        if (!(TextUtils.isEmpty(mediaSet.getAlbumNetPath()))) {
            return mediaSet.getAlbumNetPath();
        }
        return "content://media/external/audio/albumart/" + mediaSet.getAlbumId();
    }

}
