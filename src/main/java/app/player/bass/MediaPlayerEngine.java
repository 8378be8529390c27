/*
 * Plays one media file at a time through Android's MediaPlayer and reports progress, state changes
 * and stop reasons to a PlaybackEventListener. playMedia or prepare first releases the old player.
 * prepareDataSource then builds a new player with createPlayer, prepares it synchronously and
 * publishes it under the lock together with STATE_PREPARED. start, pause, seekTo and the volume
 * calls act on the player only once that state is reached. setStatusListener wraps the event
 * listener so engine events become PlaybackListener calls, and notifyPlayingChanged keeps a 500 ms
 * progress ticker running while audio plays. Volume, fade, speed, pitch and the video output are
 * kept in fields and applied again to each new player.
 */
package app.player.bass;

import android.annotation.TargetApi;
import android.app.Application;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.equalizer.Equalizer2;
import com.prisario.mediaplayer.player.module.FadeAnimator;
import com.lb.library.ApplicationHolder;
import com.lb.library.FileUtil;
import com.lb.library.Logger;
import com.lb.library.MainHandler;

import app.wrap.value.IndexHolder;
import app.wrap.value.IntFactory;

import java.io.IOException;

public class MediaPlayerEngine implements PlaybackEngine, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener {
    /**
     * Values of state; they are also passed to the listener through onStateUpdated.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;

    private MediaPlayer mediaPlayer;
    private PlaybackEventListener listener;
    private MediaItem mediaItem;
    private boolean muted;
    private boolean prepareDelayed;
    private int duration;
    private int savedPosition;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private float pitch;
    private float audioSpeed;
    private float videoPitch = 1f;
    private float videoSpeed;
    private boolean needsSpeedSync;
    private MediaPlayerListener videoOutput;
    /**
     * Guards the mediaPlayer/state pair where prepareDataSource and release set it, and where
     * isPlaying, getState and setVideoOutput read it.
     */
    private final byte[] lock = new byte[0];
    /**
     * Static, so players created by every instance join one audio session and the equalizer stays
     * attached to it; -1 means no session has been taken yet.
     */
    private static int sharedAudioSessionId = -1;
    private int state = STATE_IDLE;
    /**
     * Refilled after each successful prepare with the player's track list and its selected audio
     * track.
     */
    private final AudioTrackInfo trackSelector = new AudioTrackInfo();
    private PlaybackListener statusListener;
    /**
     * Set by start, playMedia and setAutoPlay, and cleared by pause; it is read when a stop is
     * reported, so the listener learns whether playback was wanted.
     */
    private boolean playWhenReady;
    /**
     * Last playing value sent to statusListener, so onPlayingChanged fires only when the value
     * changes.
     */
    private boolean reportedPlaying;
    private boolean volumeFade;
    /**
     * True while a pause fade-out runs; onFadeEnd then performs the real pause.
     */
    private boolean fadingOut;
    private boolean gapless;
    /**
     * Set by onCompletion when gapless is on; the next start skips its fade-in once and then
     * clears the flag.
     */
    private boolean continuingTrack;
    private final FadeAnimator fadeAnimator = new FadeAnimator(new FadeAnimator.FadeCallback() {
        @Override
        public void onFadeStart() {
        }

        @Override
        public void onFadeEnd() {
            // pause runs while fadingOut is still true, so it takes the immediate-pause branch
            // instead of starting another fade. The scale is then set back to 1, so the next start
            // begins at the stored volume.
            if (fadingOut) {
                pause();
                fadingOut = false;
                setVolumeScale(1f);
            }
        }

        @Override
        public void onFadeProgress(float fraction) {
            setVolumeScale(fraction);
        }
    });
    /**
     * Sends the position every 500 ms and stops rescheduling itself once playback stops;
     * notifyPlayingChanged removes it before posting it again, so repeated starts do not stack
     * copies.
     */
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (statusListener != null && isPlaying()) {
                statusListener.onEqualizerChanged(IndexHolder.of(getPosition()));
                MainHandler.getInstance().postDelayed(this, 500);
            }
        }
    };

    /**
     * Lets start retry after a release or a failed prepare by rebuilding the player from
     * mediaItem, which must be set because prepareDataSource reads its path.
     */
    private void prepareIfNeeded() {
        if (state != STATE_PREPARED) {
            state = STATE_IDLE;
            prepareDataSource();
        }
    }

    /**
     * Builds an unprepared player with a partial wake lock, music audio attributes (legacy stream
     * type below API 21), the shared audio session and any volume other than full. The video
     * output is attached at once unless prepare got the delayed flag, in which case setVideoOutput
     * attaches it later. needsSpeedSync is set because a new player starts with default playback
     * params.
     */
    private MediaPlayer createPlayer() {
        MediaPlayer player = new MediaPlayer();
        Application app = ApplicationHolder.getInstance().getApplication();
        if (app != null) {
            player.setWakeMode(app, PowerManager.PARTIAL_WAKE_LOCK);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            AudioAttributes aa = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
            player.setAudioAttributes(aa);
        } else {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        if (!prepareDelayed && videoOutput != null) {
            videoOutput.onPlayerPrepared(player);
        }
        player.setLooping(false);

        // The first player's session becomes the shared one and is handed to the equalizer, and
        // later players join it. If joining fails, this player's own session replaces the shared
        // one and the equalizer moves to it.
        if (sharedAudioSessionId == -1) {
            sharedAudioSessionId = player.getAudioSessionId();
            Equalizer2.getInstance().setAudioSessionId(sharedAudioSessionId);
        } else {
            try {
                player.setAudioSessionId(sharedAudioSessionId);
            } catch (Exception e) {
                Logger.error("TAG", e);
                sharedAudioSessionId = player.getAudioSessionId();
                Equalizer2.getInstance().setAudioSessionId(sharedAudioSessionId);
            }
            if (Logger.DEBUG) Log.e("MediaPlayerCore", "sAudioSessionId:" + sharedAudioSessionId);
        }
        // Full volume is the player's default, so only a changed volume is pushed; isNear absorbs
        // float error, so for example 0.99995 counts as 1.
        if (!isNear(leftVolume, 1f) || !isNear(rightVolume, 1f)) {
            player.setVolume(leftVolume, rightVolume);
        }
        needsSpeedSync = true;
        return player;
    }

    /**
     * True when the two values differ by less than 0.0001; used for every volume and speed
     * comparison in this class.
     */
    private boolean isNear(float pct1, float pct2) {
        return Math.abs(pct1 - pct2) < 0.0001f;
    }

    private boolean isPrepared() {
        return state == STATE_PREPARED;
    }

    /**
     * Synchronous: setDataSource and prepare block the calling thread. On success the listener
     * sees PREPARING with duration 0, then PREPARED with the real duration. On any failure
     * everything is torn down and onPlaybackStopped carries failReason.
     */
    private void prepareDataSource() {
        final MediaItem item = mediaItem;
        if (Logger.DEBUG)
            Log.e("MediaPlayerCore", "prepareMediaPlayerData" + item.getFilePath());
        // 1: missing file, 2: I/O error, 3: illegal state, 4: other error
        int failReason = 2;
        // Every failure path sets this flag, and the finally block acts on it; an IOException
        // keeps the default reason 2.
        boolean illegal = false;
        MediaPlayer mp = null;
        try {
            if (item.getFilePath() == null || !FileUtil.exists(item.getFilePath())) {
                failReason = 1;
                illegal = true;
            } else {
                state = STATE_PREPARING;
                listener.onStateUpdated(item, state, 0);

                mp = createPlayer();
                mp.setDataSource(item.getFilePath());
                mp.prepare();

                mp.setOnCompletionListener(this);
                mp.setOnErrorListener(this);
                mp.setOnSeekCompleteListener(this);
                mp.setOnBufferingUpdateListener(this);
                duration = mp.getDuration();

                // The player and its state are published together under the lock, so isPlaying
                // never sees PREPARED paired with a null player.
                synchronized (lock) {
                    mediaPlayer = mp;
                    state = STATE_PREPARED;
                }

                // For category 1 items the video size is copied to the item; a size of 0 leaves
                // the stored size unchanged.
                if (item.getCategory() == 1) {
                    int videoWidth = mp.getVideoWidth();
                    if (videoWidth > 0) {
                        item.setVideoWidth(videoWidth);
                    }
                    int videoHeight = mp.getVideoHeight();
                    if (videoHeight > 0) {
                        item.setVideoHeight(videoHeight);
                    }
                }

                // Stays -1 below API 21, where getSelectedTrack is not available.
                int selectIndex = -1;
                if (Build.VERSION.SDK_INT >= 21) {
                    selectIndex = mp.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
                }
                trackSelector.setTrackInfos(mp.getTrackInfo(), selectIndex);
                listener.onStateUpdated(item, state, duration);
            }
        } catch (IllegalStateException e) {
            Logger.error("MediaPlayerCore", e);
            failReason = 3;
            illegal = true;
        } catch (IOException e) {
            Logger.error("MediaPlayerCore", e);
            illegal = true;
        } catch (Exception e) {
            Logger.error("MediaPlayerCore", e);
            failReason = 4;
            illegal = true;
        } finally {
            if (illegal) {
                // mp is released here only if it was never published; a published player is freed
                // by release() through mediaPlayer, so it is not released twice.
                if (mp != null && mp != mediaPlayer) {
                    releasePlayer(mp);
                }
                release();
                listener.onPlaybackStopped(item, failReason);
            }
        }

        // A stored savedPosition is applied once the player exists, and onSeekComplete clears it;
        // after a failure the state is IDLE, so seekTo does nothing.
        if (savedPosition > 0) {
            seekTo(savedPosition);
        }
    }

    /**
     * Detaches the callbacks and the video output first; release sits in finally, so the native
     * player is still freed when detaching throws.
     */
    private void releasePlayer(MediaPlayer player) {
        if (player != null) {
            try {
                player.setOnSeekCompleteListener(null);
                player.setOnCompletionListener(null);
                player.setOnErrorListener(null);
                if (videoOutput != null) {
                    videoOutput.onPlayerCompleted(player);
                }
            } catch (Exception e) {
                Logger.error("TAG", e);
            } finally {
                try {
                    player.release();
                } catch (Exception e) {
                    Logger.error("TAG", e);
                }
            }
        }
    }

    /**
     * Speed and pitch need PlaybackParams, which arrive with API 23; values of 0 or below are
     * skipped. Only values that differ by more than 0.0001 are written, and setPlaybackParams runs
     * only if at least one changed.
     */
    @TargetApi(23)
    private void applyPlaybackParams(float speed, float pitch) {
        if (Build.VERSION.SDK_INT < 23 || pitch <= 0f || speed <= 0f) return;
        try {
            PlaybackParams params = mediaPlayer.getPlaybackParams();
            boolean isSet = false;
            float previous = Math.abs(params.getPitch() - pitch);
            if (previous > 0.0001f) {
                params.setPitch(pitch);
                isSet = true;
            }
            previous = Math.abs(params.getSpeed() - speed);
            if (previous > 0.0001f) {
                params.setSpeed(speed);
                isSet = true;
            }
            if (isSet) {
                mediaPlayer.setPlaybackParams(params);
            }
        } catch (Exception e) {
            Logger.error("MediaPlayerCore", e);
        }
    }

    @Override
    public MediaItem getCurrentItem() {
        return mediaItem;
    }

    /**
     * Exceptions from the native player are logged and read as not playing.
     */
    @Override
    public boolean isPlaying() {
        synchronized (lock) {
            try {
                return isPrepared() && mediaPlayer.isPlaying();
            } catch (Exception e) {
                Logger.error(getClass().getSimpleName(), e);
            }
        }
        return false;
    }

    /**
     * shouldPlay is only logged; autoPrepare becomes prepareDelayed, which stops createPlayer from
     * attaching the video output.
     */
    @Override
    public void prepare(MediaItem item, boolean shouldPlay, boolean autoPrepare) {
        if (Logger.DEBUG)
            Log.e("MediaPlayerCore", "prepareMedia:" + item.getFilePath() + " prepareDelay:" + shouldPlay);
        release();
        prepareDelayed = autoPrepare;
        mediaItem = item;
        prepareDataSource();
    }

    /**
     * With volume fade on and audio playing, this only starts a fade-out and returns true, and
     * onFadeEnd does the real pause. A second pause during the fade falls through to the immediate
     * pause.
     */
    @Override
    public boolean pause() {
        playWhenReady = false;
        if (volumeFade && !fadingOut && isPlaying()) {
            fadingOut = true;
            fadeAnimator.setPlaying(true);
            fadeAnimator.fadeOut();
            return true;
        }
        if (isPrepared() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            notifyPlayingChanged();
            return true;
        }
        return false;
    }

    @Override
    public void setPlaybackParams2(float pitch, float videoPitch, float audioSpeed, float videoSpeed) {
        if (Logger.DEBUG) {
            Log.d("MediaPlayerCore", "setPlaybackParams() called with: pitch = [" + pitch + "], audioSpeed = [" + audioSpeed + "], videoSpeed = [" + videoSpeed + "]");
            Log.d("MediaPlayerCore", "setPlaybackParams: mAudioSpeed =====" + this.audioSpeed + ", mVideoSpeed====" + this.videoSpeed + ", mediaitem====" + mediaItem);
        }
        // A negative argument keeps the current value; for example, (-1, -1, 1.5, -1) changes only
        // the audio speed.
        if (pitch < 0) {
            pitch = this.pitch;
        }
        if (audioSpeed < 0) {
            audioSpeed = this.audioSpeed;
        }
        if (videoPitch < 0) {
            videoPitch = this.videoPitch;
        }
        if (videoSpeed < 0) {
            videoSpeed = this.videoSpeed;
        }
        if (isNear(this.audioSpeed, audioSpeed) && isNear(this.pitch, pitch) && isNear(this.videoPitch, videoPitch) && isNear(this.videoSpeed, videoSpeed)) {
            return;
        }
        this.audioSpeed = audioSpeed;
        this.videoSpeed = videoSpeed;
        this.pitch = pitch;
        this.videoPitch = videoPitch;
        // When not playing, the values are only stored, and start applies them through
        // needsSpeedSync.
        if (!isPrepared() || !isPlaying()) {
            needsSpeedSync = true;
            return;
        }
        // Music uses the audio speed and pitch; other items use the video speed at pitch 1.
        if (mediaItem != null) {
            if (mediaItem.isMusic()) {
                applyPlaybackParams(audioSpeed, pitch);
            } else {
                applyPlaybackParams(videoSpeed, 1f);
            }
        }
    }

    /**
     * 0 returns the audio pitch; any other value returns 1.
     */
    @Override
    public float getPlaybackRate(int which) {
        return which == 0 ? pitch : 1f;
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    /**
     * Before preparation this returns savedPosition, which release resets to 0.
     */
    @Override
    public int getPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : savedPosition;
    }

    /**
     * Reports one volume as the larger channel; for example, (0.3, 0.8) gives 0.8.
     */
    @Override
    public float getVolume() {
        return Math.max(leftVolume, rightVolume);
    }

    @Override
    public void setListener(PlaybackEventListener listener) {
        this.listener = listener;
    }

    /**
     * A failed or released player is rebuilt first, so start retries the current item. The fade-in
     * is skipped for a track that follows a gapless completion, and pending speed or pitch is
     * applied after mediaPlayer.start.
     */
    @Override
    public boolean start() {
        playWhenReady = true;
        prepareIfNeeded();
        if (isPrepared() && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (volumeFade && !continuingTrack) {
                fadingOut = false;
                fadeAnimator.setPaused(false);
                fadeAnimator.fadeVolume(true);
            }
            continuingTrack = false;
            notifyPlayingChanged();
            if (needsSpeedSync) {
                needsSpeedSync = false;
                if (mediaItem != null) {
                    applyPlaybackParams(mediaItem.isMusic() ? audioSpeed : videoSpeed, mediaItem.isMusic() ? pitch : videoPitch);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public float getAudioSpeed() {
        return audioSpeed;
    }

    @Override
    public void setVideoOutput(MediaPlayerListener output) {
        // Swapping outputs under the lock attaches the new one to the live player, or detaches the
        // old one when null is passed. A player prepared with the delayed flag has no surface yet,
        // so the same output is attached to it again.
        if (videoOutput != output || (prepareDelayed && output != null)) {
            synchronized (lock) {
                MediaPlayerListener previous = videoOutput;
                videoOutput = output;
                if (mediaPlayer != null) {
                    if (output != null) {
                        output.onPlayerPrepared(mediaPlayer);
                    } else {
                        // previous cannot be null here: output is null, and the outer check then
                        // requires videoOutput to differ from it.
                        previous.onPlayerCompleted(mediaPlayer);
                    }
                }
            }
        }
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    @Override
    public void seekTo(int progress) {
        if (state == 3) {
            savedPosition = progress;
        } else if (isPrepared()) {
            // SEEK_CLOSEST, from API 26, seeks to the exact time rather than to a nearby sync
            // frame.
            if (Build.VERSION.SDK_INT >= 26) {
                mediaPlayer.seekTo(progress, MediaPlayer.SEEK_CLOSEST);
            } else {
                mediaPlayer.seekTo(progress);
            }
        }
    }

    /**
     * The values are stored even with no prepared player, and createPlayer applies them to the
     * next one.
     */
    @Override
    public void setVolume(float left, float right) {
        if (isNear(leftVolume, left) && isNear(rightVolume, right)) return;
        leftVolume = left;
        rightVolume = right;
        if (isPrepared()) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public int getState() {
        synchronized (lock) {
            return state;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        listener.onBuffering(mediaItem, percent);
    }

    /**
     * Reason 0 marks a normal end; the status listener then clears playWhenReady.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        continuingTrack = gapless;
        notifyPlayingChanged();
        listener.onPlaybackStopped(mediaItem, 0);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (Logger.DEBUG)
            Log.e(MediaPlayerEngine.class.getSimpleName(), "onError what:" + what + " extra:" + extra);
        int result;
        // -38 and 100 map to reason 3, and what 1 with extra -1010 or Integer.MIN_VALUE maps to 2;
        // everything else maps to 4, so (1, -1004) gives 4.
        if (what != -38 && what != 100) {
            if (what == 1 && (extra == -1010 || extra == Integer.MIN_VALUE)) {
                result = 2;
            } else {
                result = 4;
            }
        } else {
            result = 3;
        }
        notifyPlayingChanged();
        listener.onPlaybackStopped(mediaItem, result);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        savedPosition = 0;
        listener.onSeekCompleted(mediaItem);
    }

    /**
     * Scales the stored volumes for fades without changing them; for example, left 0.8 at scale
     * 0.5 plays at 0.4.
     */
    @Override
    public void setVolumeScale(float scale) {
        float left = leftVolume * scale;
        float right = rightVolume * scale;
        if (isPrepared()) {
            mediaPlayer.setVolume(left, right);
        }
    }

    @Override
    public AudioTrackInfo getTrackSelector() {
        return trackSelector;
    }

    @Override
    public float getVideoSpeed() {
        return videoSpeed;
    }

    /**
     * With no player, releasePlayer does nothing, yet the state still returns to IDLE and a change
     * to not playing is still reported.
     */
    @Override
    public void release() {
        duration = 0;
        savedPosition = 0;
        final MediaPlayer player = mediaPlayer;
        synchronized (lock) {
            mediaPlayer = null;
            state = STATE_IDLE;
        }
        releasePlayer(player);
        notifyPlayingChanged();
    }

    /**
     * For video items, switches the player to the stored subtitle track id when it differs from
     * the selected one, then records it as selected; an id of -1 is recorded without calling the
     * player.
     */
    @Override
    public void selectTrack() {
        try {
            if (mediaPlayer != null && mediaItem != null && mediaItem.isVideo()) {
                AudioTrackInfo selector = trackSelector;
                if (selector.getSelectedTrackId() != selector.getSubtitleTrackId()) {
                    if (selector.getSubtitleTrackId() != -1) {
                        mediaPlayer.selectTrack(selector.getSubtitleTrackId());
                    }
                    selector.setSelectedTrackId(selector.getSubtitleTrackId());
                }
            }
        } catch (Exception e) {
            Logger.error("MediaPlayerCore", e);
        }
    }

    /**
     * Reports the engine's events to the player as item, playing, buffering, progress and
     * completion changes.
     */
    public void setStatusListener(PlaybackListener statusListener) {
        this.statusListener = statusListener;
        // Positions go out through onEqualizerChanged, stops through onSettingsChanged with a
        // CompleteInfo, state updates through onItemChanged (true while preparing) and buffering
        // through onEffectChanged.
        setListener(new PlaybackEventListener() {
            @Override
            public void onSeekCompleted(MediaItem item) {
                statusListener.onEqualizerChanged(IndexHolder.of(getPosition()));
            }

            @Override
            public void onPlaybackStopped(MediaItem item, int reason) {
                // playWhenReady is read before reason 0 clears it, so a finished track still
                // reports that it was meant to be playing.
                boolean playing = playWhenReady;
                if (reason == 0) {
                    playWhenReady = false;
                }
                statusListener.onSettingsChanged(new CompleteInfo(item, reason, playing));
            }

            @Override
            public void onStateUpdated(MediaItem item, int state, int duration) {
                statusListener.onItemChanged(item, state == STATE_PREPARING);
            }

            @Override
            public void onBuffering(MediaItem item, int percent) {
                statusListener.onEffectChanged(IntFactory.of(percent));
            }
        });
    }

    /**
     * Loads the item and applies the play flags: 1 or 2 start playback, 8 keeps it paused, 4 starts
     * from the beginning instead of the item's remembered position.
     */
    public void playMedia(MediaItem item, int flags) {
        // For example, flags 1 or 5 play, while 9 does not because bit 8 is set.
        boolean play = (flags & 3) != 0 && (flags & 8) == 0;
        // Without a path the item is still recorded, but no player is created.
        if (item == null || item.getFilePath() == null || item.getFilePath().isEmpty()) {
            release();
            mediaItem = item;
            return;
        }
        playWhenReady = play;
        prepare(item, false, false);
        // The start time is used only inside (0, duration); for example, 5000 in a 3000 ms file is
        // ignored, as is any start time after a failed prepare, where duration is 0.
        if ((flags & 4) == 0 && item.getStartTime() > 0 && item.getStartTime() < duration) {
            seekTo(item.getStartTime());
        }
        if (play) {
            start();
        }
    }

    /**
     * With volume fade on, start fades in over 3 s and pause fades out over 1 s before pausing.
     */
    public void setVolumeFade(boolean volumeFade) {
        this.volumeFade = volumeFade;
        if (!volumeFade) {
            fadeAnimator.reset();
        }
    }

    /**
     * With gapless playback on, a track that follows one that ended starts at full volume, with
     * no fade-in between the two.
     */
    public void setGaplessPlayback(boolean gapless) {
        this.gapless = gapless;
    }

    /**
     * Only sets the flag reported with the next stop; it does not start playback.
     */
    public void setAutoPlay(boolean autoPlay) {
        playWhenReady = autoPlay;
    }

    public MediaPlayerListener getVideoOutput() {
        return videoOutput;
    }

    public int getCurrentBitrate() {
        return readAudioFormat(MediaFormat.KEY_BIT_RATE);
    }

    public int getCurrentChannel() {
        return readAudioFormat(MediaFormat.KEY_CHANNEL_COUNT);
    }

    /**
     * Opens the file with a new MediaExtractor on each call, independent of the player, and
     * returns the first audio track's value; it returns 0 when no audio track has the key or
     * reading fails.
     */
    private int readAudioFormat(String key) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            if (mediaItem != null && mediaItem.getFilePath() != null) {
                extractor.setDataSource(mediaItem.getFilePath());
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime != null && mime.startsWith("audio/") && format.containsKey(key)) {
                        return format.getInteger(key);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("MediaPlayerCore", e);
        } finally {
            extractor.release();
        }
        return 0;
    }

    /**
     * Reports only real changes, and restarts the ticker on a change to playing. Without a
     * statusListener, reportedPlaying is not updated, so the first change after one is set is
     * still reported.
     */
    private void notifyPlayingChanged() {
        boolean playing = isPlaying();
        if (statusListener != null && playing != reportedPlaying) {
            reportedPlaying = playing;
            statusListener.onPlayingChanged(playing);
            MainHandler.getInstance().removeCallbacks(progressTicker);
            if (playing) {
                MainHandler.getInstance().post(progressTicker);
            }
        }
    }
}
