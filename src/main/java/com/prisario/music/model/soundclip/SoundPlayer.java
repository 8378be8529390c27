/*
 * Plays one audio file through MediaPlayer, limited to the range from startPosition to
 * endPosition. While playing, a main-looper handler polls the position every 100 ms and reports
 * progress; on reaching endPosition it pauses and seeks back to startPosition. The controls that
 * start or move playback first remove any pending poll message and post a fresh one after
 * starting, so only one poll chain is alive. When a wrapped player call throws, releasePlayer
 * drops the player, hasPlayer turns false, later controls do nothing, and the listener hears
 * onPlayingChanged(false).
 */
package com.prisario.music.model.soundclip;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lb.library.Logger;

import java.io.IOException;

public class SoundPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private int startPosition;
    private int endPosition;
    private PlaybackListener listener;
    /**
     * Each message checks isPlaying, so the chain ends by itself once playback stops. At or past
     * endPosition the reported value is clamped (end 5000 polled at 5030 reports 5000), and pause
     * also clears any queued poll.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isPlaying()) {
                int currentPosition = player.getCurrentPosition();
                if (currentPosition >= endPosition) {
                    currentPosition = endPosition;
                    pause();
                    seekTo(startPosition);
                } else {
                    sendEmptyMessageDelayed(0, 100);
                }
                if (listener != null) {
                    listener.onProgress(currentPosition);
                }
            }
        }
    };

    /**
     * The field is nulled even when it was already null, so hasPlayer becomes false and the
     * guarded controls turn into no-ops.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
        }
        player = null;
        if (listener != null) {
            listener.onPlayingChanged(false);
        }
    }

    public interface PlaybackListener {
        void onPlayingChanged(boolean isPlaying);

        void onProgress(int position);
    }

    private MediaPlayer player;

    public void fastForward() {
        try {
            if (hasPlayer()) {
                progressHandler.removeMessages(0);
                player.pause();
                // Skips 2000 ms ahead, capped at endPosition: at 4000 with end 5000 it seeks to
                // 5000, and the immediate poll then pauses and returns to startPosition.
                player.seekTo(Math.min(endPosition, player.getCurrentPosition() + 2000));
                player.start();
                progressHandler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
        }
    }

    public int getPosition() {
        try {
            if (hasPlayer()) {
                return player.getCurrentPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
        }
        // -1 when there is no player, or when the query threw and the player was released.
        return -1;
    }

    public int getDuration() {
        return hasPlayer() ? player.getDuration() : 0;
    }

    public boolean isPlaying() {
        try {
            if (hasPlayer()) {
                return player.isPlaying();
            }
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
        }
        return false;
    }

    public boolean hasPlayer() {
        return player != null;
    }

    public void pause() {
        try {
            progressHandler.removeMessages(0);
            if (isPlaying()) {
                player.pause();
                if (listener != null) {
                    listener.onPlayingChanged(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
        }
    }

    public void release() {
        try {
            // Pausing first cancels the poll chain and notifies the listener before the
            // MediaPlayer itself is released.
            pause();
            if (hasPlayer()) {
                player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void rewind() {
        try {
            if (hasPlayer()) {
                progressHandler.removeMessages(0);
                player.pause();
                // Mirrors fastForward: it goes 2000 ms back, floored at startPosition, so 1500
                // with start 1000 seeks to 1000.
                player.seekTo(Math.max(startPosition, player.getCurrentPosition() - 2000));
                player.start();
                progressHandler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
        }
    }

    public void seekTo(int pos) {
        try {
            if (hasPlayer()) {
                player.seekTo(pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
        }
    }

    /**
     * pos is not clamped to the range; if it lies at or past endPosition, the first poll pauses
     * again and returns to startPosition.
     */
    public void playFrom(int pos) {
        try {
            if (hasPlayer()) {
                progressHandler.removeMessages(0);
                if (isPlaying()) {
                    player.pause();
                }
                player.seekTo(pos);
                player.start();
                progressHandler.sendEmptyMessage(0);
                if (listener != null) {
                    listener.onPlayingChanged(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
        }
    }

    /**
     * prepare runs synchronously, so construction blocks until the source is ready; only
     * IOException is caught here, and it leaves hasPlayer false.
     */
    public SoundPlayer(String path) {
        try {
            player = new MediaPlayer();
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setDataSource(path);
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            releasePlayer();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Playback has already stopped here, so pause only clears the poll chain and this method
        // sends the stop notification.
        pause();
        seekTo(startPosition);
        if (listener != null) {
            listener.onPlayingChanged(false);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (Logger.DEBUG) {
            Log.e("SoundPlayer", "onError what:" + what + " extra:" + extra);
        }
        releasePlayer();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setEnd(int endPosition) {
        this.endPosition = endPosition;
    }

    public void setStart(int startPosition) {
        this.startPosition = startPosition;
        // Moving the playhead and reporting it as progress keeps a position display in step with
        // the new start.
        seekTo(startPosition);
        if (listener != null) {
            listener.onProgress(startPosition);
        }
    }

    public void togglePlay() {
        try {
            progressHandler.removeMessages(0);
            if (hasPlayer()) {
                if (isPlaying()) {
                    player.pause();
                    // Stopping rewinds to startPosition, so the next toggle replays the range from
                    // its start; starting resumes from wherever the playhead is.
                    player.seekTo(startPosition);
                    if (listener != null) {
                        listener.onPlayingChanged(false);
                    }
                } else {
                    player.start();
                    if (listener != null) {
                        listener.onPlayingChanged(true);
                    }
                    progressHandler.sendEmptyMessage(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
        }
    }
}
