/*
 * Player-level notifications that the engine's status listener emits; positions arrive through
 * onEqualizerChanged and buffering percentages through onEffectChanged.
 */
package app.player.bass;

import com.prisario.mediaplayer.entity.MediaItem;

import app.wrap.value.IndexHolder;
import app.wrap.value.IntFactory;

public interface PlaybackListener {

    void onItemChanged(MediaItem item, boolean duringPlayback);

    void onPlayingChanged(boolean playing);

    void onEffectChanged(IntFactory effect);

    void onEqualizerChanged(IndexHolder holder);

    void onSettingsChanged(CompleteInfo info);
}
