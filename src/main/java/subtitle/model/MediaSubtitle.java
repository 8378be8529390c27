/*
 * Pairs a media item with its loaded subtitle track; SubtitleLoadTask posts one of these, with a
 * null track when nothing loaded.
 */
package subtitle.model;

import com.prisario.mediaplayer.entity.MediaItem;

import subtitle.track.SubtitleTrack;

public class MediaSubtitle {
    private MediaItem item;
    private SubtitleTrack track;

    public MediaSubtitle(MediaItem item, SubtitleTrack track) {
        this.item = item;
        this.track = track;
    }

    public MediaItem getItem() {
        return this.item;
    }

    public SubtitleTrack getTrack() {
        return this.track;
    }
}
