/*
 * Operations of a playback backend: loading and releasing an item, play, pause and seek, volume,
 * speed and pitch, video output, track selection, and state queries. The implementation shown
 * reports its events through the PlaybackEventListener given to setListener.
 */
package app.player.bass;

import com.prisario.mediaplayer.entity.MediaItem;

public interface PlaybackEngine {

    MediaItem getCurrentItem();

    boolean isPlaying();

    void prepare(MediaItem item, boolean applyOutput, boolean prepareMediaPlayerItem);

    boolean pause();

    void setPlaybackParams2(float pitch, float videoPitch, float audioSpeed, float videoSpeed);

    float getPlaybackRate(int type);

    void setMuted(boolean muted);

    int getDuration();

    int getPosition();

    float getVolume();

    void setListener(PlaybackEventListener listener);

    boolean start();

    float getAudioSpeed();

    void setVideoOutput(MediaPlayerListener output);

    boolean isMuted();

    void seekTo(int pos);

    void setVolume(float left, float right);

    int getState();

    void setVolumeScale(float scale);

    AudioTrackInfo getTrackSelector();

    float getVideoSpeed();

    void release();

    void selectTrack();
}
