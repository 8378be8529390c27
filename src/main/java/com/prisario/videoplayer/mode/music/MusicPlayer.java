/*
 * Plays tracks from a MusicQueue through one MediaPlayer, with starts and pauses requested through
 * an AudioSlideManager that calls back into onSlideStarted and onSlideCompleted. A track change
 * asks the queue for its current track, and setSource prepares it and sets hasData. start then
 * marks the player as playing and begins a once-a-second progress tick on a Handler. On completion
 * the queue decides, by play mode, whether to go on; on an error the player is reset and start is
 * retried. A single listener receives progress, state changes and track errors.
 */
package com.prisario.videoplayer.mode.music;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prisario.videoplayer.entity.Music;
import com.prisario.videoplayer.mode.equalizer.EQUtils;
import com.prisario.videoplayer.service.VideoPlayService;
import com.prisario.videoplayer.util.VideoServiceUtil;
import com.lb.library.Logger;

public class MusicPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioSlideManager.OnSlideChangedListener {
    /**
     * True only after setSource has prepared a track; while it is false, progress and duration
     * return 0 and seekTo does nothing.
     */
    public boolean hasData = false;

    private AudioSlideManager mAudioSlideManager;

    private MusicQueue mQueue;

    private MediaPlayer mPlayer;

    /**
     * Logical playing state reported to the listener; it changes in start, pause, stop and onError
     * rather than from MediaPlayer events, so it can differ from mPlayer.isPlaying().
     */
    private boolean isPlaying;

    private Handler mHander;

    /**
     * Set by release so callers can tell that the MediaPlayer can no longer be used.
     */
    public boolean hasReleased = false;

    public MusicPlayer(Context context, Looper mainLooper) {
        this.mAudioSlideManager = new AudioSlideManager(context);
        this.mAudioSlideManager.setListener(this);
        this.mQueue = new MusicQueue(context);
        this.mPlayer = new MediaPlayer();
        this.mPlayer.setAudioStreamType(3);
        this.mPlayer.setOnCompletionListener(this);
        this.mPlayer.setOnErrorListener(this);
        // Attaches the equalizer to this player's audio session.
        EQUtils.getInstance().init(context, this.mPlayer.getAudioSessionId());
        this.mHander = new Handler(mainLooper) {
            // Each message 0 reports the position and schedules the next one 1000 ms later, so the
            // loop runs until removeMessages(0) is called in pause, stop or release.
            public void handleMessage(Message msg) {
                if (MusicPlayer.this.listener != null) {
                    MusicPlayer.this.listener.onMusicProgressChanged(MusicPlayer.this.mPlayer.getCurrentPosition());
                }
                MusicPlayer.this.mHander.sendEmptyMessageDelayed(0, 1000L);
            }
        };
    }

    private onMusicProgressChangedListener listener;

    public MusicQueue getMusicQueue() {
        return this.mQueue;
    }

    public int getCurrentProgress() {
        return (this.hasData) ? this.mPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return (this.hasData) ? this.mPlayer.getDuration() : 0;
    }

    public void nextWithRandom() {
        Logger.i("MusicPlayer", "nextWithRandom()");
        // Every track change follows the same path: move the queue, prepare its current track,
        // then start.
        this.mQueue.moveToNextWithRandom();
        setSource(this.mQueue.getCurrentMusic());
        start();
    }

    public void next() {
        Logger.i("MusicPlayer", "next()");
        this.mQueue.moveToNext();
        setSource(this.mQueue.getCurrentMusic());
        start();
    }

    public void onCompletion(MediaPlayer mp) {
        // If the queue moves on, the new track is prepared and resumed while isPlaying is still
        // true; otherwise playback stops.
        if (this.mQueue.moveToNextAtMode()) {
            resetSource();
        } else {
            stop();
        }
    }

    public interface onMusicProgressChangedListener {
        void onMusicError(Music music);

        void onMusicProgressChanged(int progress);

        void onMusicStateChanged(boolean isPlaying);
    }

    private boolean isPlayerPlaying() {
        boolean bool;
        try {
            // MediaPlayer.isPlaying throws IllegalStateException in some states, such as after
            // release; that case counts as not playing here.
            bool = this.mPlayer.isPlaying();
        } catch (Exception exception) {
            exception.printStackTrace();
            bool = false;
        }
        return bool;
    }

    public int getAudioSessionId() {
        int audioSessionId = 0;
        try {
            int sessionId = this.mPlayer.getAudioSessionId();
            audioSessionId = sessionId;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return audioSessionId;
    }

    public boolean isPlaying() {
        return this.isPlaying;
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.i("MusicPlayer", "onError()");
        setPlaying(false);
        // After the reset, hasData is cleared, so start() prepares the queue's current track again
        // from scratch.
        mp.reset();
        this.hasData = false;
        start();
        return false;
    }

    private void setPlaying(boolean isPlaying) {
        Logger.e("onMusicStateChanged", "歌曲播放3333-->isPlaying:" + isPlaying);
        // The listener hears only real changes; repeated calls with the same value do nothing.
        if (this.isPlaying != isPlaying) {
            this.isPlaying = isPlaying;
            if (this.listener != null)
                this.listener.onMusicStateChanged(isPlaying);
        }
    }

    public void onSlideCompleted() {
        // The MediaPlayer is paused only here; pause() and stop() request it through
        // pauseBySliding.
        if (isPlayerPlaying())
            this.mPlayer.pause();
    }

    public void onSlideStarted() {
        // The MediaPlayer is started only here; start() and resetSource() request it through
        // startBySliding.
        this.mPlayer.start();
    }

    public void pause() {
        if (this.isPlaying) {
            setPlaying(false);
            this.mAudioSlideManager.pauseBySliding();
        }
        // The tick is removed even when already paused.
        this.mHander.removeMessages(0);
    }

    public void release() {
        this.isPlaying = false;
        this.hasData = false;
        this.hasReleased = true;
        // Any later call on a released MediaPlayer throws, so hasReleased must be checked before
        // reuse.
        this.mPlayer.release();
        this.mHander.removeMessages(0);
        EQUtils.getInstance().releaseAll();
    }

    public void resetSource() {
        // setSource resets the MediaPlayer, which stops the sound; playback resumes only if the
        // logical state still says playing.
        setSource(this.mQueue.getCurrentMusic());
        if (isPlaying())
            this.mAudioSlideManager.startBySliding();
    }

    public void seekTo(int progress) {
        Logger.i("MusicPlayer", "seekTo:" + progress + "  success:" + this.hasData);
        if (this.hasData)
            this.mPlayer.seekTo(progress);
    }

    public void setOnMusicProgressChangedListener(onMusicProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setSource(Music music) {
        try {
            // An id of 0 or less means there is no track: hasData is cleared and the player keeps
            // its old source.
            if (music.getId() <= 0) {
                this.hasData = false;
                return;
            }
            this.mPlayer.reset();
            this.mPlayer.setDataSource(music.getPath());
            // prepare is synchronous, so getDuration below is valid; a bad path or format ends in
            // the catch.
            this.mPlayer.prepare();
            this.hasData = true;
            // Only a newly measured duration is passed on; otherwise 0
            int duration = 0;
            // Example: a track stored with duration 0 is measured, say at 215000, written into the
            // Music object and passed on; a track stored with 180000 passes 0.
            if (music.getDuration() <= 0) {
                duration = this.mPlayer.getDuration();
                music.setDuration(duration);
            }
            // Each successful prepare records the current time as the track's play time.
            MusicDBManager.getInstance().updatePlayTime(music.getId(), System.currentTimeMillis(), duration);
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            // On any failure, hasData stays false and the failing track is handed to the listener.
            this.hasData = false;
            if (this.listener != null)
                this.listener.onMusicError(music);
            return;
        }
    }

    public void setonTimeLineChangedListener(MusicQueue.onTimeLineChangedListener listener) {
        this.mQueue.setonTimeLineChangedListener(listener);
    }

    public void start() {
        Logger.i("MusicPlayer", "start()");
        // When nothing is prepared, the queue is filled if it is empty, then its current track is
        // prepared; if that fails, nothing starts.
        if (!this.hasData) {
            if (this.mQueue.isEmpty()) {
                this.mQueue.loadMusics();
                this.mQueue.notifyMusicChanged();
            }
            setSource(this.mQueue.getCurrentMusic());
        }
        if (this.hasData) {
            // If the video service is playing, its window is closed before the music starts.
            if (VideoServiceUtil.isPlaying() && VideoPlayService.getInstance() != null)
                VideoPlayService.getInstance().closeWindow();
            setPlaying(true);
            this.mAudioSlideManager.startBySliding();
            this.mHander.sendEmptyMessage(0);
        }
    }

    public void startOrPause() {
        Logger.i("MusicPlayer", "startOrPause()");
        // Toggles on the logical flag, not on the MediaPlayer's state.
        if (this.isPlaying) {
            pause();
        } else {
            start();
        }
    }

    public void stop() {
        if (this.hasData) {
            // Dropping hasData makes the next start() prepare the queue's current track again
            // through setSource.
            this.hasData = false;
            this.mPlayer.seekTo(0);
            if (this.isPlaying)
                this.mAudioSlideManager.pauseBySliding();
        }
        // Runs even without data, so listeners always end in the stopped state.
        setPlaying(false);
        this.mHander.removeMessages(0);
    }

    public void previous() {
        Logger.i("MusicPlayer", "previous()");
        this.mQueue.moveToPrevious();
        setSource(this.mQueue.getCurrentMusic());
        start();
    }

    public void updateMusicQueue() {
        // When loadMusics returns true, the current track is prepared again and resumed if still
        // playing.
        if (this.mQueue.loadMusics())
            resetSource();
    }
}
