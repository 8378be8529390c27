package app.player.bass;

import android.media.MediaPlayer;

/**
 * Video output that the engine attaches to each player it prepares; the type code tells which
 * screen shows the video (0 none, 1 texture, 2 surface view, 3 audio mirror, 4 blank).
 */
public interface MediaPlayerListener {

    int getPlayerType();

    void onPlayerPrepared(MediaPlayer player);

    void onPlayerCompleted(MediaPlayer player);
}
