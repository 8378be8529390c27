/*
 * Plays one video file inside a start/end window in milliseconds and reports item, progress and
 * play state to a PlaybackListener on the main thread. Player calls run as PlayerTasks on a
 * TaskExecutor, while listener callbacks and the progress poll run on the main looper. load must
 * succeed first: it sets prepared, which gates the player calls, and resets rangeEnd to the
 * duration. Starting playback starts a 500 ms poll that clamps progress at rangeEnd and returns to
 * rangeStart paused. A player exception is logged and drops the MediaPlayer through resetPlayer.
 */
package app.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.Logger;
import com.lb.library.MainHandler;

import app.task.PlayerTask;
import app.task.TaskExecutor;

import java.io.IOException;

public class VideoRangePlayer implements MediaPlayer.OnCompletionListener {

    private PlaybackListener listener;
    private MediaPlayer mediaPlayer;
    private int rangeStart;
    private int rangeEnd;
    /**
     * Set only when load succeeds and cleared at once by release; while it is false, the getters
     * return 0 or false and the play and seek tasks skip the player.
     */
    private boolean prepared;
    private TaskExecutor executor;
    // Polls the position while playing and jumps back to rangeStart once rangeEnd is reached
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isPlaying()) {
                int progress = getPosition();
                // Example: with a range of 2000 to 5000 and a position of 5120, it reports 5000
                // and seeks to 2000 without playing. That reports not playing, which stops the
                // poll, so the loop ends paused at the start.
                if (progress >= rangeEnd) {
                    progress = rangeEnd;
                    seekAndPlay(rangeStart, false);
                } else {
                    // The next poll is scheduled only while playing, so a pause ends the loop.
                    sendEmptyMessageDelayed(0, 500);
                }
                notifyProgress(progress);
            }
        }
    };

    public VideoRangePlayer() {
        executor = new TaskExecutor();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
    }

    private void resetPlayer() {
        // Drops the player and reports not playing, which also removes any pending poll.
        mediaPlayer = null;
        notifyPlayingChanged(false);
    }

    private void notifyItemChanged(final MediaItem item) {
        // Each notify method runs on the main thread and reposts itself there when called from
        // another thread.
        if (TaskExecutor.isMainThread()) {
            if (listener != null) listener.onItemChanged(item);
            // Every item change resets the end to the full duration, replacing an earlier
            // setRangeEnd.
            rangeEnd = item.getDuration();

        } else {
            MainHandler.getInstance().post(new Runnable() {
                public void run() {
                    notifyItemChanged(item);
                }
            });
        }
    }

    private void notifyProgress(final int progress) {
        if (TaskExecutor.isMainThread()) {
            if (listener != null) listener.onProgress(progress);
        } else {
            MainHandler.getInstance().post(new Runnable() {
                public void run() {
                    notifyProgress(progress);
                }
            });
        }
    }

    private void notifyPlayingChanged(final boolean playing) {
        if (TaskExecutor.isMainThread()) {
            // Removing pending polls first keeps a single loop when playing is reported twice.
            progressHandler.removeMessages(0);
            if (playing) progressHandler.sendEmptyMessage(0);
            if (listener != null) listener.onPlayingChanged(playing);
        } else {
            MainHandler.getInstance().post(new Runnable() {
                public void run() {
                    notifyPlayingChanged(playing);
                }
            });
        }
    }

    public void setRangeEnd(int rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    public void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
        // seekTo queues a pause before the seek, and progress is reported at once without waiting
        // for either task.
        seekTo(rangeStart);
        notifyProgress(rangeStart);
    }

    public int getPosition() {
        try {
            if (isPrepared()) {
                return mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            Logger.error("VideoRangePlayer", e);
            resetPlayer();
        }
        return 0;
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public boolean isPlaying() {
        try {
            if (isPrepared()) {
                return mediaPlayer.isPlaying();
            }
        } catch (Exception e) {
            Logger.error("VideoRangePlayer", e);
            resetPlayer();
        }
        return false;
    }

    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reached at the file's end, for example when rangeEnd equals the duration; playback is
        // left paused at rangeStart.
        pause();
        seekTo(rangeStart);
    }

    public void pause() {
        executor.execute(new PlayerTask(2, new Runnable() {
            @Override
            public void run() {
                try {
                    // Reports a change only when the player was actually playing.
                    if (isPlaying()) {
                        mediaPlayer.pause();
                        notifyPlayingChanged(false);
                    }
                } catch (Exception e) {
                    Logger.error("VideoRangePlayer", e);
                    resetPlayer();
                }
            }
        }));
    }

    public void play() {
        executor.execute(new PlayerTask(2, new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPrepared()) {
                        mediaPlayer.start();
                        notifyPlayingChanged(true);
                    }
                } catch (Exception e) {
                    Logger.error("VideoRangePlayer", e);
                    resetPlayer();
                }
            }
        }));
    }

    public void togglePlayPause() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }


    public void release() {
        // Cleared before the task runs, so the pause queued inside it finds isPlaying false and
        // sends no notification.
        prepared = false;
        executor.execute(new PlayerTask(1, new Runnable() {
            @Override
            public void run() {
                try {
                    pause();
                    mediaPlayer.release();
                } catch (Exception e) {
                    Logger.error("VideoRangePlayer", e);
                }
            }
        }));
    }


    public void seekTo(final int position) {
        // Queues a pause ahead of the seek, so seeking always leaves playback paused.
        pause();
        executor.execute(new PlayerTask(3, new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPrepared()) {
                        mediaPlayer.seekTo(position);
                    }
                } catch (Exception e) {
                    Logger.error("VideoRangePlayer", e);
                    resetPlayer();
                }
            }
        }));
    }

    /**
     * Example: seekAndPlay(2000, true) pauses if needed, seeks to 2000, restarts and reports
     * playing, which restarts the poll.
     */
    public void seekAndPlay(final int position, final boolean play) {
        executor.execute(new PlayerTask(3, new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPrepared()) {
                        if (isPlaying()) {
                            mediaPlayer.pause();
                        }
                        mediaPlayer.seekTo(position);
                        if (play) {
                            mediaPlayer.start();
                        }
                        notifyPlayingChanged(play);
                    }
                } catch (Exception e) {
                    Logger.error("VideoRangePlayer", e);
                    resetPlayer();
                }
            }
        }));
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void load(final MediaItem item) {
        executor.execute(new PlayerTask(1, new Runnable() {
            @Override
            public void run() {
                try {
                    mediaPlayer.setDataSource(item.getFilePath());
                    mediaPlayer.prepare();
                    // prepare is synchronous, so duration and video size are known here and stored
                    // on the item before it is reported.
                    item.setDuration(mediaPlayer.getDuration());
                    item.setVideoWidth(mediaPlayer.getVideoWidth());
                    item.setVideoHeight(mediaPlayer.getVideoHeight());
                    prepared = true;
                    notifyItemChanged(item);
                } catch (Exception e) {
                    Logger.error("VideoRangePlayer", e);
                    resetPlayer();
                }
            }
        }));
    }

    public void setDisplay(final SurfaceHolder holder) {
        executor.execute(new PlayerTask(-1, new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike the play and seek tasks, this runs without checking prepared, and it
                    // resets without logging.
                    mediaPlayer.setDisplay(holder);
                } catch (Exception e) {
                    resetPlayer();
                }
            }
        }));
    }

    public interface PlaybackListener {

        /**
         * Callbacks are delivered on the main thread.
         */
        void onItemChanged(MediaItem item);

        void onProgress(int progress);

        void onPlayingChanged(boolean playing);
    }
}
