package app.player.bass;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * How playback of an item ended: error 0 is a normal completion, 1 to 4 are the engine's failure
 * reasons.
 */
public class CompleteInfo {
    private final MediaItem mediaItem;
    private final int error;
    private final boolean playingWhenComplete;

    public CompleteInfo(MediaItem mediaItem, int error, boolean playingWhenComplete) {
        this.mediaItem = mediaItem;
        this.error = error;
        this.playingWhenComplete = playingWhenComplete;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public int getError() {
        return error;
    }

    public boolean hasError() {
        return error != 0;
    }

    public boolean isPlayingWhenComplete() {
        return playingWhenComplete;
    }

    @Override
    public String toString() {
        return "CompleteInfo{item=" + (mediaItem == null ? null : mediaItem.getTitle()) + ", error=" + error + ", playing=" + playingWhenComplete + "}";
    }
}
