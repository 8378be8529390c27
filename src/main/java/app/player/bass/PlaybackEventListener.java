/*
 * Events an engine sends about its item: seek finished, playback stopped with a reason code, state
 * updated with its duration, and buffering percentage.
 */
package app.player.bass;

import com.prisario.mediaplayer.entity.MediaItem;

public interface PlaybackEventListener {

    void onSeekCompleted(MediaItem item);

    void onPlaybackStopped(MediaItem item, int reason);

    void onStateUpdated(MediaItem item, int state, int duration);

    void onBuffering(MediaItem item, int percent);
}
