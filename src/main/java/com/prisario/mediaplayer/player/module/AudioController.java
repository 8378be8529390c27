/*
 * Central playback controller that keeps two PlayerQueue instances of MediaItem, one of them
 * current, and drives a single MediaPlayerEngine from them. Queue edits return a QueueResult. The
 * calling method then resets skip-back and the sleep timer, records play history for the outgoing
 * item, hands the new current item to the engine with a mode value, and passes the result to
 * handleResult, which sends out list, item, widget, notification and broadcast updates. Engine
 * callbacks arrive through the PlaybackListener overrides and are forwarded on the EventBus, and
 * the completion callback decides what plays next. Several methods re-post themselves so that
 * queue state is touched on the main thread.
 */
package com.prisario.mediaplayer.player.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.equalizer.Equalizer2;
import com.prisario.mediaplayer.equalizer.VisualizerController;
import com.prisario.mediaplayer.player.floating.VideoFloatingHelper;
import com.prisario.mediaplayer.player.module.PlaybackParamUtil.PlaybackParams2;
import com.prisario.mediaplayer.player.module.PlayerQueue.ItemPairAction;
import com.prisario.mediaplayer.player.module.PlayerQueue.QueueResult;
import com.prisario.mediaplayer.service.MusicPlayService;
import com.prisario.music.activity.base.ActivityPage;
import com.lb.library.ApplicationHolder;
import com.lb.library.FileUtil;
import com.lb.library.ListUtil;
import com.lb.library.Logger;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtil;
import com.lb.library.thread.DelayExecutor;
import com.lb.library.thread.TaskExecutor;

import app.event.EventBus;
import app.media.playlist.MediaDatabase;
import app.wrap.item.FilterState;
import app.wrap.item.MediaItemWrapper;
import app.wrap.value.BoolStateHolder;
import app.wrap.value.BoolValueHolder;
import app.wrap.value.FlagHolder;
import app.wrap.value.FloatHolder;
import app.wrap.value.IndexHolder;
import app.wrap.value.IntFactory;
import app.wrap.value.ItemFlagHolder;
import app.wrap.value.MediaSetHolder;
import app.wrap.value.SourceFactory;
import app.wrap.value.StateHolder;
import app.player.bass.AudioTrackInfo;
import app.player.bass.MediaPlayerEngine;
import app.player.bass.CompleteInfo;
import app.player.bass.MediaPlayerListener;
import app.player.bass.PlaybackListener;
import app.player.bass.SurfaceOutput;
import app.playmode.PlayMode;
import app.playmode.PlayModeHelper;
import app.mediasession.MediaSessionManager;
import app.overlay.MusicPreferences;
import app.overlay.PlayerPrefs;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Lazily created singleton. The engine reports state, progress and completion back through the
 * PlaybackListener overrides below.
 */
public class AudioController implements PlaybackListener {

    /* =========================
     * Static singleton
     * ========================= */
    @SuppressLint("StaticFieldLeak")
    private static AudioController instance;

    /**
     * Double-checked creation under the class lock, so concurrent first calls build one instance.
     */
    public static AudioController getInstance() {
        if (instance == null) {
            synchronized (AudioController.class) {
                if (instance == null) {
                    instance = new AudioController();
                }
            }
        }
        return instance;
    }

    /* =========================
     * Playback core
     * ========================= */

    private final MediaPlayerEngine engine;

    /* =========================
     * Queues (normal / alternate)
     * ========================= */

    private final PlayerQueue<MediaItem> normalQueue =
            new PlayerQueue<>(PlayModeHelper.getCurrentMode());

    /**
     * Each queue keeps its own PlayMode: the normal queue starts from PlayModeHelper's current
     * mode and the alternate queue from its saved mode.
     */
    private final PlayerQueue<MediaItem> alternateQueue =
            new PlayerQueue<>(PlayModeHelper.getSavedMode());

    /**
     * Always one of the two queues above. getQueueType reports 0 for normalQueue and 1 otherwise,
     * and switchQueue is the only place that reassigns it.
     */
    private PlayerQueue<MediaItem> currentQueue = normalQueue;

    private String playSource = "";

    // Starts playback; posted with a delay by scheduleSleepTimer.
    private Runnable playRunnable = () -> startPlayback();

    /* =========================
     * Playback state
     * ========================= */

    private boolean muted;

    /**
     * Set by enableSleepTimer and consumed on the next completion, where it stops auto-advance and
     * fires the sleep notification. cancelSleepTimer clears it on most manual queue changes.
     */
    private boolean sleepTimerOn;
    /**
     * Set only by playPrevious when the cursor moved. The error retry in onSettingsChanged then
     * steps backward instead of forward, and clearSkipBack resets it on other moves.
     */
    private boolean skipBackPending;

    /* =========================
     * Range / privacy
     * ========================= */

    private int rangeStart;
    /**
     * rangeStart and rangeEnd bound an inclusive window that isInRange checks and that progress
     * ticks enforce while privateMode is on.
     */
    private int rangeEnd;
    private boolean privateMode;

    /* =========================
     * Listeners
     * ========================= */

    private final List<ActivityPage> listeners = new LinkedList<>();

    /* =========================
     * Helpers
     * ========================= */

    private VideoFloatingHelper floatingHelper;

    /**
     * Application context from ApplicationHolder, used for broadcasts, toasts, string resources
     * and service actions.
     */
    private Context context;
    /**
     * Receives play positions from updatePlayHistory, progress from onEqualizerChanged, and
     * recent-play records whenever a play time is stamped.
     */
    private MostPlayHelper playHistory;

    /* =========================
     * Playback engine setup
     * ========================= */

    private AudioController() {
        engine = new MediaPlayerEngine();
        // The controller registers itself before any media is loaded, so engine callbacks reach it
        // from the first item on.
        engine.setStatusListener(this);
        engine.setVolumeFade(MusicPreferences.getInstance().isVolumeFade());
        engine.setGaplessPlayback(MusicPreferences.getInstance().getBoolean("preference_gapless_playback", false));
        // Arguments are pitch, a fixed 1f, the audio speed from MusicPreferences, and the video
        // speed. The video speed is restored from PlayerPrefs only when saving it is enabled;
        // otherwise it starts at 1f.
        engine.setPlaybackParams2(MusicPreferences.getInstance().getPlayPitch(), 1f, MusicPreferences.getInstance().getPlaySpeed(), PlayerPrefs.getInstance().isPlaySpeedSave() ? PlayerPrefs.getInstance().getPlaySpeed() : 1f);
        context = ApplicationHolder.getInstance().getContext();
        playHistory = new MostPlayHelper();
        playSource = "";
    }

    /**
     * Switching to a different queue clears the queue being left before reassigning currentQueue.
     * Target 1 returns right after the switch, or at once if the alternate queue is already
     * active. Target 0, whether or not a switch happened, ends in applyPlayingState with a blank
     * SurfaceOutput.
     */
    private void switchQueue(int target) {
        if (target != getQueueType()) {
            if (target != 0) {
                currentQueue.clear();
                currentQueue = alternateQueue;
                return;
            }
            currentQueue.clear();
            currentQueue = normalQueue;
        } else if (target != 0) {
            return;
        }
        applyPlayingState(SurfaceOutput.createBlank());
    }

    private void handleResult(final QueueResult result) {
        if (Logger.DEBUG) {
            Log.v("AudioController", result.toString());
        }
        // Failed results, and results with neither flag set, produce no notifications.
        if (result.isSucceed() && (result.isQueueChanged() || result.isDataChanged())) {
            if (result.isQueueChanged()) {
                notifyListChanged();
                // When the data also changed, notifyMusicChanged below already updates the widget,
                // so the widget is refreshed here only for pure list changes.
                if (!result.isDataChanged()) {
                    updateWidget();
                }
            }
            if (result.isDataChanged()) {
                // Read after the queue edit, so listeners, the notification and the broadcast all
                // see the new current item.
                MediaItem item = getCurrentItem();
                updateNotification(false);
                notifyMusicChanged(item);
                sendMetaChanged(item);
            }
        }
    }

    private void sendMetaChanged(MediaItem mediaItem) {
        // Items whose isMusic is false produce no metachanged broadcast.
        if (mediaItem.isMusic()) {
            Intent intent = new Intent("com.android.music.metachanged");
            intent.putExtra("id", mediaItem.getMediaId());
            intent.putExtra("track", mediaItem.getTitle());
            intent.putExtra("album", mediaItem.getAlbum());
            intent.putExtra("artist", mediaItem.getArtist());
            // The "duration" extra is filled from getDuration().
            intent.putExtra("duration", mediaItem.getDuration());
            intent.putExtra("package", context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    /**
     * Same extras as sendMetaChanged plus the playing flag, again only for music items.
     */
    private void sendPlayStateChanged(MediaItem mediaItem, boolean isPlaying) {
        if (mediaItem.isMusic()) {
            Intent intent = new Intent("com.android.music.playstatechanged");
            intent.putExtra("id", mediaItem.getMediaId());
            intent.putExtra("track", mediaItem.getTitle());
            intent.putExtra("album", mediaItem.getAlbum());
            intent.putExtra("artist", mediaItem.getArtist());
            intent.putExtra("duration", mediaItem.getDuration());
            intent.putExtra("package", context.getPackageName());
            intent.putExtra("playing", isPlaying);
            context.sendBroadcast(intent);
        }
    }

    private void notifyModeChanged() {
        if (Logger.DEBUG) {
            Log.v("AudioController", "notifyModeChanged");
        }
        // Posts the mode of whichever queue is active.
        EventBus.getInstance().post(SourceFactory.of(getPlayMode()));
        updateWidget();
    }

    /**
     * Only the normal queue is filled from MediaDatabase. With the alternate queue active, the
     * result is an empty list.
     */
    private List<MediaItem> resolveQueue(MediaSet config) {
        List<MediaItem> playQueue;
        if (getQueueType() == 0) {
            if (config == null) {
                // A null set becomes MediaSet(-1). The last query argument is true whenever the
                // set id is negative, which includes this fallback set.
                config = new MediaSet(-1);
            }
            playQueue = MediaDatabase.queryItemsInSet(0, config, config.getId() < 0);
        } else {
            playQueue = new ArrayList<>(0);
        }
        return playQueue;
    }

    /**
     * Refills an empty queue through playItems, starting at index 0. With the alternate queue
     * active, resolveQueue supplies nothing, so startPlayback's emptiness check that follows can
     * still fail.
     */
    private void ensureQueue() {
        if (currentQueue.count() == 0) {
            playItems(resolveQueue(null), 0);
        }
    }

    private void clearSkipBack() {
        if (skipBackPending) {
            skipBackPending = false;
        }
    }

    public AudioTrackInfo getPlaybackSettings() {
        return engine.getTrackSelector();
    }

    /**
     * selectTrack runs after the subtitle id is set, so the engine acts on the new value.
     */
    public void setPlayerPosition(int position) {
        engine.getTrackSelector().setSubtitleTrackId(position);
        engine.selectTrack();
    }

    /**
     * Falls back to MediaItem.createCategoryItem for the active queue type when the queue has no
     * current item, and callers dereference the result without null checks.
     */
    public MediaItem getCurrentItem() {
        MediaItem item = currentQueue.current();
        return item == null ? MediaItem.createCategoryItem(getQueueType()) : item;
    }

    public void setPlaybackOption(boolean flag) {
        engine.setMuted(flag);
    }

    /**
     * With direct true the caller gets the queue's own list, so changes made to it bypass
     * QueueResult handling. With false the caller gets a copy.
     */
    public List<MediaItem> getQueueItems(boolean direct) {
        return direct ? currentQueue.getItems() : new ArrayList<>(currentQueue.getItems());
    }

    /**
     * Returns the queue cursor; getQueueCount gives the size.
     */
    public int getQueuePosition() {
        return currentQueue.getCursor();
    }

    /**
     * For an output of player type 0, this first records history, clears the active queue and, for
     * a video whose speed is not saved, resets the video speed slot to 1.0 through setPitch(1,
     * ...). The engine output is then replaced, the notification is refreshed with notify forced,
     * and the listener is posted on the EventBus.
     */
    public void applyPlayingState(MediaPlayerListener listener) {
        if ((listener).getPlayerType() == 0) {
            updatePlayHistory(getPlayerIndex());
            stopAndClear();
            if (getCurrentItem() != null && getCurrentItem().isVideo() && !(PlayerPrefs.getInstance()).isPlaySpeedSave()) {
                setPitch(1, 1.0f, false);
            }
        }

        engine.setVideoOutput(listener);
        updateNotification(true);
        EventBus.getInstance().post(MediaSetHolder.of(listener));
    }

    public int getPlayerIndex() {
        return engine.getPosition();
    }

    public void setAutoPlay(boolean isAutoPlay) {
        engine.setAutoPlay(isAutoPlay);
    }

    /**
     * Returns SurfaceOutput.createNone() when the engine has no output, so updateNotification and
     * onSettingsChanged can call getPlayerType on the result directly.
     */
    public MediaPlayerListener getPlaybackStatus() {
        MediaPlayerListener playList = engine.getVideoOutput();
        return playList == null ? SurfaceOutput.createNone() : playList;
    }

    public void setDoubleSpeed() {
        // Only the fourth slot, the video speed, gets a value; -1 is passed for the other three.
        // Unlike setPitch with saveSetting, nothing is persisted.
        engine.setPlaybackParams2(-1, -1, -1, 2.0f);
        EventBus.getInstance().post(FloatHolder.of(2.0f));
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    public void setRangeEnd(int rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
    }

    /**
     * Without an explicit list, the items come from sourceSet through resolveQueue; the index of
     * selected then chooses where playback starts.
     */
    public void playFrom(MediaSet sourceSet, List<MediaItem> items, MediaItem selected, int mode) {
        playInListMode(items == null ? resolveQueue(sourceSet) : items, selected, mode);
    }

    public List<ActivityPage> getListeners() {
        return listeners;
    }

    /**
     * Reads engine.getPlaybackRate for the given index; setPitch feeds the result to
     * semitoneToProgress.
     */
    public float getBandGain(int bandIndex) {
        return engine.getPlaybackRate(bandIndex);
    }

    public void playItems(List<MediaItem> items, int startIndex) {
        playQueue(items, startIndex, 2);
    }

    public String getPlaySource() {
        return playSource;
    }

    /**
     * Entry point for most queue replacements. Off the main thread it re-posts itself with the
     * same arguments, copying the possibly rewritten mode into a final variable for the lambda.
     */
    public void playQueue(final List<MediaItem> items, final int startIndex, int mode) {
        if (TaskExecutor.isMainThread()) {
            if (items != null && !items.isEmpty()) {
                // The first item's category picks the queue, so a mixed list goes into the queue
                // matching its first item.
                switchQueue(items.get(0).getCategory());
            }

            // With replay enabled on the normal queue, the mode is rewritten through ListUtil.
            // When flag 2 is present it is removed and flags 4 and 1 are added; otherwise flag 4
            // is added.
            if (getQueueType() == 0 && MusicPreferences.getInstance().isReplaySong()) {
                if (ListUtil.hasFlag(mode, 2)) {
                    mode = ListUtil.addFlag(ListUtil.removeFlag(mode, 2), 4, 1);
                } else {
                    mode = ListUtil.addFlag(mode, 4);
                }
            }

            QueueResult result;

            // A null list keeps the queue's contents and only moves the cursor to startIndex. A
            // non-null list replaces the contents, with startIndex as the cursor.
            if (items == null) {
                result = currentQueue.setCursor(startIndex);
            } else {
                result = currentQueue.replaceAllAt(items, startIndex);
            }

            if (result.isDataChanged()) {
                clearSkipBack();
                cancelSleepTimer();
                // History is written before playMedia because updatePlayHistory reads the engine's
                // current item and position, which at this point still belong to the outgoing
                // track.
                updatePlayHistory(getPlayerIndex());
                // The engine is told to play only when the current item changed; otherwise
                // handleResult only notifies.
                engine.playMedia(getCurrentItem(), mode);
            }
            handleResult(result);
        } else {
            final int finalMode = mode;
            MainHandler.getInstance().post(() -> playQueue(items, startIndex, finalMode));
        }
    }

    public int getQueueCount() {
        return currentQueue.size();
    }

    public void playInList(List<MediaItem> items, MediaItem selected) {
        playInListMode(items, selected, 2);
    }

    /**
     * Returns 0 for the normal queue and 1 for the alternate one. These are the values compared
     * against MediaItem.getCategory when choosing a queue.
     */
    public int getQueueType() {
        return currentQueue == normalQueue ? 0 : 1;
    }

    /**
     * Looks up selected in the given list, or in the current queue when the list is null, passing
     * 0 as the fallback index. With a null list, playQueue then only moves the cursor.
     */
    public void playInListMode(List<MediaItem> items, MediaItem selected, int mode) {
        playQueue(items, items == null
                ? MusicUtil.indexOfOr(currentQueue.getItems(), selected, 0)
                : MusicUtil.indexOfOr(items, selected, 0), mode);
    }

    /**
     * Knob 0 reads the engine's audio speed and any other index reads the video speed. A negative
     * reading is reported as 1.0.
     */
    public float getVolume(int knobIndex) {
        float speed;
        if (knobIndex == 0) {
            speed = engine.getAudioSpeed();
        } else {
            speed = engine.getVideoSpeed();
        }
        return speed < 0 ? 1.0f : speed;
    }

    /**
     * Same as playInListMode, except that the index comes from MusicUtil.indexOfAndSync.
     */
    public void playInListSynced(List<MediaItem> items, MediaItem selected, int mode) {
        playQueue(items, items == null
                ? MusicUtil.indexOfAndSync(currentQueue.getItems(), selected, 0)
                : MusicUtil.indexOfAndSync(items, selected, 0), mode);
    }

    public int getBitrate() {
        return engine.getCurrentBitrate();
    }

    public void setMuted(boolean muted, boolean force) {
        // The flag is stored before the volume changes; isEqualizerActive reads it only while the
        // alternate queue is active.
        this.muted = muted;
        if (muted) {
            // Zero on both sides becomes engine volumes 0 and 0 in applyVolume.
            setVolumeBalance(0.0f, 0.0f);
        } else {
            // Unmuting while the system volume is 0 raises it through AudioHelper, unless force is
            // set.
            if (AudioHelper.getInstance().getVolume() == 0 && !force) {
                AudioHelper.getInstance().changeVolume(false);
            }
            // With the equalizer enabled, its balance is reset to 0.5 on each side before being
            // applied. applyVolume scales that to full volume on both channels (0.5 / 0.5 = 1).
            if (Equalizer2.getInstance().isEnabled()) {
                Equalizer2.getInstance().setLeftVolume(0.5f, true);
                Equalizer2.getInstance().setRightVolume(0.5f, true);
            }
            setVolumeBalance(Equalizer2.getInstance().getLeftVolume(), Equalizer2.getInstance().getRightVolume());
        }
    }

    public void setVolumeFade(boolean volumeFade) {
        engine.setVolumeFade(volumeFade);
    }

    public void setGaplessPlayback(boolean gapless) {
        engine.setGaplessPlayback(gapless);
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isPreparing() {
        return engine.getState() == 1;
    }

    public int getVideoWidth() {
        return getCurrentItem().getVideoWidth();
    }

    public int getVideoHeight() {
        return getCurrentItem().getVideoHeight();
    }

    public int getChannel() {
        return engine.getCurrentChannel();
    }

    /**
     * Writes only the first slot of setPlaybackParams2, the one the constructor fills with the
     * saved pitch, and persists it as the play pitch when save is set. Listeners receive a
     * PlaybackParams2 tagged 1, built from the new value and the current speed of knob which.
     */
    public void setSpeed(int which, float value, boolean save) {
        engine.setPlaybackParams2(value, -1, -1, -1);
        if (save) {
            MusicPreferences.getInstance().setPlayPitch(value);
        }
        dispatchEvent(new PlaybackParams2(PlaybackParamUtil.semitoneToProgress(value), PlaybackParamUtil.progressToSpeed(getVolume(which)), 1));
    }

    public void setPlaySource(String source) {
        playSource = source;
    }

    /**
     * Both ends are inclusive: with rangeStart 1000 and rangeEnd 5000, positions 1000 and 5000 are
     * in range and 5001 is not.
     */
    public boolean isInRange(int index) {
        return index >= rangeStart && index <= rangeEnd;
    }

    public void setPrivateMode(boolean enabled) {
        // Disabling resets the range to 0..0 before the flag changes; enabling keeps whatever
        // range was already set.
        if (!enabled) {
            rangeEnd = 0;
            rangeStart = 0;
        }
        privateMode = enabled;
        EventBus.getInstance().post(FlagHolder.of(enabled));
    }

    /**
     * Compares against the main looper's thread directly, unlike TaskExecutor.isMainThread, which
     * the other methods use.
     */
    public boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public void enableSleepTimer() {
        sleepTimerOn = true;
    }

    public boolean isPlaying() {
        return engine.isPlaying();
    }

    /**
     * Knob 0 writes the third slot, the audio speed, and persists it to MusicPreferences; knob 1
     * writes the fourth slot, the video speed, and persists it to PlayerPrefs. These are the slots
     * the constructor fills from those preferences. Any other index writes neither slot but still
     * updates the media session and posts the events. Listeners receive a PlaybackParams2 tagged
     * 2, built from getBandGain(knobIndex) and the new value.
     */
    public void setPitch(int knobIndex, float pitchValue, boolean saveSetting) {
        engine.setPlaybackParams2(-1, -1, knobIndex == 0 ? pitchValue : -1, knobIndex == 1 ? pitchValue : -1);
        MediaSessionManager.getInstance().updateSpeed(pitchValue);
        if (saveSetting && knobIndex == 0) {
            MusicPreferences.getInstance().setPlaySpeed(pitchValue);
        } else if (saveSetting && knobIndex == 1) {
            PlayerPrefs.getInstance().setPlaySpeed(pitchValue);
        }
        EventBus.getInstance().post(FloatHolder.of(pitchValue));
        dispatchEvent(new PlaybackParams2(PlaybackParamUtil.semitoneToProgress(getBandGain(knobIndex)), PlaybackParamUtil.progressToSpeed(pitchValue), 2));
    }

    /**
     * Compares the PlayModeHelper index of the active queue's mode with 0.
     */
    public boolean isLoopingOne() {
        return PlayModeHelper.getModeIndex(getPlayMode()) == 0;
    }

    public void setVolumeBalance(float leftVolume, float rightVolume) {
        applyVolume(leftVolume, rightVolume, true);
    }

    public boolean isPrivateMode() {
        return privateMode;
    }

    /**
     * Balance volumes are centred at 0.5: the louder side plays at full volume, the other in
     * proportion, and 0 on both sides is silence.
     */
    public void applyVolume(float gain, float balance, boolean left) {
        // Example: gain 0.5 and balance 0.25 give louder = 0.5 and engine volumes 1.0 and 0.5.
        // When both are 0, both volumes are 0 and no division happens.
        float louder = Math.max(gain, balance);
        engine.setVolume(louder > 0 ? gain / louder : 0f, louder > 0 ? balance / louder : 0f);
    }

    public boolean isSleepTimerOn() {
        return sleepTimerOn;
    }

    /**
     * The helper is created on first use and then kept; pauseFloating, resumeFloating and
     * setFloatingPlaying do nothing until it exists.
     */
    public void setFloatingVisible(boolean isStart) {
        if (floatingHelper == null) {
            floatingHelper = new VideoFloatingHelper();
        }
        floatingHelper.start(isStart);
    }

    /**
     * True when the system volume is 0, when the equalizer is enabled, or when the alternate queue
     * is active and muted is set. muted is ignored for the normal queue.
     */
    public boolean isEqualizerActive() {
        boolean isActive = Equalizer2.getInstance().isEnabled();

        boolean isMuted = false;
        if (getQueueType() == 1) {
            isMuted = muted;
        }
        return AudioHelper.getInstance().getVolume() == 0 || isActive || isMuted;
    }

    /**
     * Runs on the normal queue, switching to it if needed. The play mode is forced to create(0, 1)
     * unless the current mode is random. The queue is replaced only when the item list differs,
     * then it advances one step, and playback starts whether or not the current item changed.
     */
    public void playSet(MediaSet mediaSet, List<MediaItem> items) {
        if (mediaSet == null) {
            return;
        }
        if (getQueueType() != 0) {
            switchQueue(0);
        }
        if (items == null) {
            items = resolveQueue(mediaSet);
        }
        if (!getPlayMode().isRandom()) {
            setPlayMode(PlayMode.create(0, 1));
        }
        QueueResult result;
        // ListUtil.isSame decides whether the list is new; an unchanged list keeps the queue
        // contents and the cursor.
        boolean isQueueChanged = !ListUtil.isSame(normalQueue.getItems(), items);
        if (isQueueChanged) {
            normalQueue.replaceAllAt(items, 0);
        }
        ensureQueue();
        result = normalQueue.moveToNext(false);
        // When the list was replaced, the result is rebuilt with its second flag set and the data
        // flag kept, so handleResult also refreshes list observers.
        if (isQueueChanged) {
            result = QueueResult.of(result.isDataChanged(), true);
        }
        if (result.isDataChanged()) {
            clearSkipBack();
            cancelSleepTimer();
        }
        // The replay preference chooses engine mode 5 over mode 1.
        if (MusicPreferences.getInstance().isReplaySong()) {
            engine.playMedia(getCurrentItem(), 5);
        } else {
            engine.playMedia(getCurrentItem(), 1);
        }
        if (getQueueType() == 0) {
            applyPlayingState(SurfaceOutput.createBlank());
        }
        handleResult(result);
    }

    /**
     * Advances with moveToNext(false) and hands the current item to the engine with mode 5 even
     * when the cursor did not move; notifications follow only a real change.
     */
    public void playNext() {
        if (Logger.DEBUG) {
            Log.d("AudioController", "next");
        }
        ensureQueue();
        QueueResult result = currentQueue.moveToNext(false);
        if (result.isDataChanged()) {
            clearSkipBack();
            cancelSleepTimer();
            updatePlayHistory(getPlayerIndex());
        }
        engine.playMedia(getCurrentItem(), 5);
        if (result.isDataChanged()) {
            handleResult(result);
        }
    }

    public void exitApp() {
        // History is recorded before engine.release, while the engine still holds the item. Only
        // then is the service sent the exit action.
        updatePlayHistory(getPlayerIndex());
        cancelSleepTimer();
        AudioHelper.getInstance().setAutoPlayIfFocus(false);
        engine.release();
        MusicPlayService.doAction(context, "opraton_action_exit");
    }

    /**
     * Differs from playNext by passing isRepeat to moveToNext and by recording history at position
     * 0 instead of the current position.
     */
    public void playNextWithRepeat(boolean isRepeat) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "next");
        }
        ensureQueue();
        QueueResult result = currentQueue.moveToNext(isRepeat);
        if (result.isDataChanged()) {
            clearSkipBack();
            cancelSleepTimer();
            updatePlayHistory(0);
        }
        engine.playMedia(getCurrentItem(), 5);
        if (result.isDataChanged()) {
            handleResult(result);
        }
    }

    /**
     * Swaps two queue entries. The engine is not restarted; handleResult only notifies.
     */
    public void updateQueueItem(int fromIndex, int toIndex) {
        handleResult(currentQueue.swap(fromIndex, toIndex));
    }

    @Override
    public void onItemChanged(MediaItem mediaItem, boolean isChanged) {
        if (Logger.DEBUG) {
            Log.e("AudioController", "onPrepared:" + mediaItem.getTitle() + " preparing:" + isChanged);
        }
        // Forwarded to the EventBus first. The recent-play record is written only when the change
        // flag is set while the engine is playing.
        EventBus.getInstance().post(ItemFlagHolder.of(mediaItem, isChanged));
        if (isChanged && isPlaying()) {
            mediaItem.setPlayTime(System.currentTimeMillis());
            playHistory.recordRecentPlay(mediaItem);
        }
    }

    public QueueResult updateItem(MediaItem target) {
        // Queue entries matched by forEachEqual receive copyFrom(target). The result is returned
        // so callers can see whether anything changed.
        QueueResult result = currentQueue.forEachEqual(target, MediaItem::copyFrom);
        handleResult(result);
        return result;
    }

    @Override
    public void onPlayingChanged(final boolean playing) {
        // The engine may call back from another thread, so the UI-facing updates are redone on the
        // main thread by re-posting.
        if (TaskExecutor.isMainThread()) {
            VisualizerController.setSound(playing);
            updateNotification(true);
            updateWidget();
            EventBus.getInstance().post(StateHolder.of(playing));
            // sendPlayStateChanged skips items that are not music.
            sendPlayStateChanged(getCurrentItem(), playing);
        } else {
            MainHandler.getInstance().post(() -> onPlayingChanged(playing));
        }
    }

    public void updateItemWith(final MediaItem target, final ItemPairAction<MediaItem> action) {
        if (TaskExecutor.isMainThread()) {
            handleResult(currentQueue.forEachEqual(target, action));
        } else {
            MainHandler.getInstance().post(() -> updateItemWith(target, action));
        }
    }

    @Override
    public void onEffectChanged(IntFactory event) {
        EventBus.getInstance().post(event);
    }

    public void updateItems(final List<MediaItem> targets) {
        updateItemsWith(targets, MediaItem::copyFrom);
    }

    /**
     * Treats the IndexHolder index as the playback position. Example: with privateMode on,
     * rangeStart 10000 and rangeEnd 20000, a tick at 20001 seeks to 10000 before the tick is
     * forwarded to the EventBus, play history and the media session.
     */
    @Override
    public void onEqualizerChanged(IndexHolder event) {
        // With A-B repeat on, playback past B goes back to A.
        if (privateMode && event.getIndex() > rangeEnd) {
            seekTo(rangeStart, true);
        }
        EventBus.getInstance().post(event);
        playHistory.onPlayProgress(event.getIndex());
        MediaSessionManager.getInstance().updatePosition(event.getIndex());

        // On the first tick while playing, an item whose play time is 0 or -1 is stamped and
        // recorded as a recent play.
        if ((getCurrentItem().getPlayTime() == 0 || getCurrentItem().getPlayTime() == -1) && isPlaying()) {
            getCurrentItem().setPlayTime(System.currentTimeMillis());
            playHistory.recordRecentPlay(getCurrentItem());
        }
    }

    public void notifyMusicChanged(MediaItem mediaItem) {
        if (Logger.DEBUG) {
            Log.v("AudioController", "notifyMusicChanged");
        }
        EventBus.getInstance().post(MediaItemWrapper.of(mediaItem));
        updateWidget();
    }

    public void updateItemsWith(final List<MediaItem> targets, final ItemPairAction<MediaItem> action) {
        // Off the main thread the call is re-posted. On it, forEachMatch applies action to the
        // queue entries that match targets.
        if (TaskExecutor.isMainThread()) {
            handleResult(currentQueue.forEachMatch(targets, action));
        } else {
            MainHandler.getInstance().post(() -> updateItemsWith(targets, action));
        }
    }

    /**
     * Completion callback. The branches are tried in order and only the first match runs: a
     * pending sleep timer, a video on a type 0 output, a video that should not auto-advance, and
     * finally normal advance or error handling.
     */
    @Override
    public void onSettingsChanged(CompleteInfo completeInfo) {
        if (Logger.DEBUG) {
            Log.e(AudioController.class.getSimpleName(), "onCompleted:" + completeInfo.toString());
        }
        if (!completeInfo.hasError()) {
            // A clean finish records the item's full duration as its play position.
            updatePlayHistory(getCurrentItem().getDuration());
            clearSkipBack();
        }

        // A pending sleep timer ends playback here: the flag is consumed and no next item is
        // started.
        if (sleepTimerOn) {
            sleepTimerOn = false;
            PlayerListenerHub.getInstance().notifySleepFired();
        } else if (getCurrentItem().isVideo() && getPlaybackStatus().getPlayerType() == 0) {
            // A video on a type 0 output is handed back to the engine with mode 12, and
            // handleResult gets a result built with the data flag set.
            engine.playMedia(getCurrentItem(), 12);
            handleResult(QueueResult.of(true, false));
        } else if (getCurrentItem().isVideo() && PlayModeHelper.getModeIndex(getPlayMode()) == 1 && !PlayerPrefs.getInstance().isAutoPlayNext()) {
            EventBus.getInstance().post(new BoolValueHolder(false));
            updatePlayHistory(getCurrentItem().getDuration());
        } else {
            if (!completeInfo.hasError()) {
                // moveToNext(true) advances. If it fails, the current item is passed again with
                // mode 12 and a result with the data flag set is built instead.
                QueueResult queueResult = currentQueue.moveToNext(true);
                if (queueResult.isSucceed()) {
                    engine.playMedia(getCurrentItem(), 5);
                } else {
                    engine.playMedia(getCurrentItem(), 12);
                    queueResult = QueueResult.of(true, false);
                }
                handleResult(queueResult);
            } else {
                final MediaItem errorItem = completeInfo.getMediaItem();
                // Error codes 2 and 1, and any other code, each select a different message. Items
                // with an empty title get no toast.
                if (!TextUtils.isEmpty(errorItem.getTitle())) {
                    ToastUtil.show(context, completeInfo.getError() == 2 ? context.getString(R.string.invalid_music_format, errorItem.getTitle()) : completeInfo.getError() == 1 ? context.getString(R.string.invalid_music_not_exists, errorItem.getTitle()) : context.getString(R.string.invalid_music, errorItem.getTitle()));
                }
                // The follow-up runs only if the item was playing when it ended, 2000 ms later
                // under the TAG_PLAY_NEXT key.
                if (completeInfo.isPlayingWhenComplete()) {
                    DelayExecutor.schedule("TAG_PLAY_NEXT", () -> {
                        // A failed video records position 0. Outputs of type 1 or 3 move on when
                        // the queue has more than one item or repeat mode is 0; in the other case,
                        // type 1 posts BoolValueHolder(true).
                        if (completeInfo.hasError() && errorItem.isVideo()) {
                            updatePlayHistory(0);
                            if (getPlaybackStatus().getPlayerType() == 1) {
                                if (getQueueCount() > 1 || getPlayMode().getRepeatMode() == 0) {
                                    playNextWithRepeat(true);
                                } else {
                                    EventBus.getInstance().post(new BoolValueHolder(true));
                                }
                            }
                            if (getPlaybackStatus().getPlayerType() == 3 && (getQueueCount() > 1 || getPlayMode().getRepeatMode() == 0)) {
                                playNextWithRepeat(true);
                            }
                        } else if (completeInfo.getError() == 3) {
                            engine.playMedia(getCurrentItem(), 5);
                        } else {
                            QueueResult finalResult;
                            // After playPrevious, the retry keeps stepping backward through
                            // normalQueue; otherwise it steps forward with repeat.
                            if (skipBackPending) {
                                finalResult = normalQueue.moveToPrevious();
                            } else {
                                finalResult = normalQueue.moveToNext(true);
                            }
                            if (Logger.DEBUG) {
                                Log.e("AudioController", "onError:" + finalResult.toString());
                            }
                            MediaItem finallyItem = getCurrentItem();
                            // The next item is started with mode 5 and notified only when the move
                            // succeeded and landed on an item other than the failed one. Otherwise
                            // the current item is passed with mode 12 and no result is handled.
                            if (finalResult.isSucceed() && !ListUtil.isEqual(finallyItem, errorItem)) {
                                engine.playMedia(finallyItem, 5);
                                handleResult(finalResult);
                            } else {
                                engine.playMedia(finallyItem, 12);
                            }
                        }
                    }, 2000);
                }
            }
        }
    }

    /**
     * 通知音乐列表发生了改变
     */
    public void notifyListChanged() {
        if (Logger.DEBUG) {
            Log.v("AudioController", "notifyMusicListChanged");
        }
        // Posts FilterState(-1, -1); handleResult and the removal methods call this to refresh
        // list views.
        EventBus.getInstance().post(FilterState.of(-1, -1));
    }

    /**
     * Builds a probe item that carries only an id, a path and an art path. forEachEqual matches
     * queue entries against it, and the action copies just the album art path onto them.
     */
    public void updateItemAlbum(final AlbumData picData) {
        MediaItem mediaItem = new MediaItem();
        mediaItem.setMediaId(picData.getMediaId());
        mediaItem.setFilePath(picData.getPath());
        mediaItem.setAlbumArtPath(picData.getExtra());
        updateItemWith(mediaItem, (left, right) -> left.setAlbumArtPath(right.getAlbumArtPath()));
    }

    public void updateWidget() {
        if (Logger.DEBUG) {
            Log.v("AudioController", "updateWidget");
        }
        // Rapid calls are collapsed into one widget broadcast 50 ms after the last call, because
        // DelayExecutor is keyed "updateWidget".
        DelayExecutor.schedule("updateWidget", () -> {
            if (Logger.DEBUG) {
                Log.v("AudioController", "updateWidget2");
            }
            // setPackage limits the broadcast to this app's receivers, and
            // FLAG_INCLUDE_STOPPED_PACKAGES lets it reach them even while the package is in the
            // stopped state.
            Intent intent = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
            intent.setPackage(context.getPackageName());
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);
        }, 50L);
    }

    public void updateSetAlbum(List<MediaItem> mediaItems, final AlbumData picData) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "updateMusicSetAlbum");
        }
        // Each matched item gets picData's extra as its art path; the right-hand item is not read.
        updateItemsWith(mediaItems, (left, right) -> left.setAlbumArtPath(picData.getExtra()));
    }

    public void pausePlayback() {
        // Removes any delayed start from scheduleSleepTimer first, so a pending start cannot
        // resume playback after the pause. The sleep timer itself is cancelled only on the normal
        // queue.
        MainHandler.getInstance().removeCallbacks(playRunnable);
        if (getQueueType() == 0) {
            cancelSleepTimer();
        }
        engine.pause();
        EventBus.getInstance().post(new BoolStateHolder(false));
    }

    /**
     * Acts when forced or when the service is already running. On the alternate queue with an
     * output of type 0 or 1, the service is told to exit instead; every other case refreshes the
     * notification. By Java precedence the test reads: queue type != 1, OR (type != 1 AND type !=
     * 0).
     */
    public void updateNotification(boolean notify) {
        if (notify || MusicPlayService.isRunning()) {
            if (getQueueType() != 1 || getPlaybackStatus().getPlayerType() != 1 && getPlaybackStatus().getPlayerType() != 0) {
                MusicPlayService.doAction(context, "ACTION_UPDATE_NOTIFICATION");
            } else if (MusicPlayService.isRunning()) {
                MusicPlayService.doAction(context, "opraton_action_exit");
            }
        }
    }

    /**
     * Unlike exitApp, this records no history and does not tell the service to exit.
     */
    public void stopPlayback() {
        cancelSleepTimer();
        engine.release();
    }

    public void setFloatingPlaying(boolean playing) {
        if (floatingHelper != null) {
            floatingHelper.setFocusable(playing);
        }
    }

    public void startPlayback() {
        if (getQueueType() == 0) {
            cancelSleepTimer();
        }
        // ensureQueue runs first so that an empty normal queue is loaded before the emptiness
        // check; an empty alternate queue stays empty and produces the list_is_empty toast.
        ensureQueue();
        if (currentQueue.count() == 0) {
            ToastUtil.show(context, R.string.list_is_empty);
            return;
        }
        MediaItem mediaItem = getCurrentItem();
        if (TextUtils.isEmpty(mediaItem.getFilePath())) {
            ToastUtil.show(context, R.string.invalid_music);
            return;
        }
        // When the engine already holds this item, playback resumes with start(); otherwise the
        // item is loaded with mode 1.
        if (engine.getCurrentItem() != null && mediaItem.equals(engine.getCurrentItem())) {
            engine.start();
        } else {
            engine.playMedia(mediaItem, 1);
        }
        // The play time and recent-play record are written on a background executor, which reads
        // getCurrentItem again when the task runs.
        TaskExecutor.getExecutor().execute(() -> {
            getCurrentItem().setPlayTime(System.currentTimeMillis());
            playHistory.recordRecentPlay(getCurrentItem());
        });
        EventBus.getInstance().post(new BoolStateHolder(true));
    }

    public void scheduleSleepTimer(long delayMillis) {
        // Replaces any earlier pending start; playRunnable then calls startPlayback after
        // delayMillis on the main handler.
        MainHandler.getInstance().removeCallbacks(playRunnable);
        MainHandler.getInstance().postDelayed(playRunnable, delayMillis);
    }

    public void togglePlayback() {
        if (engine.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    public void addListener(ActivityPage listener) {
        // Duplicate registrations are ignored.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void dispatchEvent(final Object event) {
        // Listeners are called on the main thread in registration order; calls from other threads
        // are re-posted.
        if (TaskExecutor.isMainThread()) {
            for (ActivityPage listener : listeners) {
                listener.onEvent(event);
            }
        } else {
            MainHandler.getInstance().post(() -> dispatchEvent(event));
        }
    }

    /**
     * An item of the other category first switches queues, which clears the queue being left, and
     * is then added with the second argument true. Only in that case does a data change start the
     * engine with mode 12. The queue receives a copy from copyWithNegativeId, not the passed item.
     */
    public void enqueueItem(MediaItem mediaItem) {
        if (mediaItem == null) {
            return;
        }
        boolean typeMatches = mediaItem.getCategory() == getQueueType();
        if (!typeMatches) {
            switchQueue(mediaItem.getCategory());
        }
        ToastUtil.show(context, MusicUtil.getSongCountText(context, R.string.enqueue_msg_count, 1));
        QueueResult result = currentQueue.add(mediaItem.copyWithNegativeId(), !typeMatches);
        if (!typeMatches && result.isDataChanged()) {
            clearSkipBack();
            cancelSleepTimer();
            updatePlayHistory(getPlayerIndex());
            engine.playMedia(getCurrentItem(), 12);
        }
        handleResult(result);
    }

    public void playPrevious() {
        if (Logger.DEBUG) {
            Log.d("AudioController", "previous");
        }
        ensureQueue();
        QueueResult result = currentQueue.moveToPrevious();
        if (result.isDataChanged()) {
            skipBackPending = true;
            cancelSleepTimer();
            updatePlayHistory(getPlayerIndex());
        }
        engine.playMedia(getCurrentItem(), 5);
        if (result.isDataChanged()) {
            handleResult(result);
        }
    }

    public void enqueueItems(List<MediaItem> mediaItems) {
        if (mediaItems.isEmpty()) {
            return;
        }
        // The first item's category alone chooses the target queue, and each item is queued as a
        // copyWithNegativeId copy.
        boolean typeMatches = mediaItems.get(0).getCategory() == getQueueType();
        if (!typeMatches) {
            switchQueue(mediaItems.get(0).getCategory());
        }
        List<MediaItem> lst = new ArrayList<>(mediaItems.size());
        for (MediaItem m : mediaItems) {
            lst.add(m.copyWithNegativeId());
        }
        ToastUtil.show(context, MusicUtil.getSongCountText(context, R.string.enqueue_msg_count, lst.size()));
        QueueResult result = currentQueue.addAll(lst, !typeMatches);
        if (!typeMatches && result.isDataChanged()) {
            clearSkipBack();
            cancelSleepTimer();
            updatePlayHistory(getPlayerIndex());
            engine.playMedia(getCurrentItem(), 12);
        }
        handleResult(result);
    }

    /**
     * Same flow as enqueueItem, but uses copyWithPositiveId and PlayerQueue.insertNext.
     */
    public void insertNextItem(MediaItem mediaItem) {
        if (mediaItem == null) {
            return;
        }
        boolean typeMatches = mediaItem.getCategory() == getQueueType();
        if (!typeMatches) {
            switchQueue(mediaItem.getCategory());
        }
        ToastUtil.show(context, MusicUtil.getSongCountText(context, R.string.enqueue_msg_count, 1));
        QueueResult result = currentQueue.insertNext(mediaItem.copyWithPositiveId(), !typeMatches);
        if (!typeMatches && result.isDataChanged()) {
            clearSkipBack();
            cancelSleepTimer();
            updatePlayHistory(getPlayerIndex());
            engine.playMedia(getCurrentItem(), 12);
        }
        handleResult(result);
    }

    /**
     * On a data change, the current item is passed with mode 1 if the engine is playing and 8 if
     * not. Emptying the queue also calls exitApp, which releases the engine and tells the service
     * to exit.
     */
    public QueueResult removeItemAt(int index) {
        QueueResult result = currentQueue.removeAt(index);
        if (result.isDataChanged()) {
            clearSkipBack();
            cancelSleepTimer();
            updatePlayHistory(getPlayerIndex());
            engine.playMedia(getCurrentItem(), isPlaying() ? 1 : 8);
            if (currentQueue.size() == 0) {
                exitApp();
            }
        }
        handleResult(result);
        return result;
    }

    /**
     * Batch form of insertNextItem: each item is copied with copyWithPositiveId, and the first
     * item's category chooses the queue.
     */
    public void insertNextItems(List<MediaItem> mediaItems) {
        if (mediaItems.isEmpty()) {
            return;
        }
        boolean typeMatches = mediaItems.get(0).getCategory() == getQueueType();
        if (!typeMatches) {
            switchQueue(mediaItems.get(0).getCategory());
        }
        List<MediaItem> lst = new ArrayList<>(mediaItems.size());
        for (MediaItem m : mediaItems) {
            lst.add(m.copyWithPositiveId());
        }
        ToastUtil.show(context, MusicUtil.getSongCountText(context, R.string.enqueue_msg_count, lst.size()));
        // Inserts into the current queue, which matches the items' category after the switch.
        QueueResult result = currentQueue.insertAllNext(lst, !typeMatches);
        if (!typeMatches && result.isDataChanged()) {
            clearSkipBack();
            cancelSleepTimer();
            updatePlayHistory(getPlayerIndex());
            engine.playMedia(getCurrentItem(), 12);
        }
        handleResult(result);
    }

    public QueueResult removeItem(MediaItem target) {
        // The index comes from MusicUtil.indexOf over the current queue.
        return removeItemAt(MusicUtil.indexOf(currentQueue.getItems(), target));
    }

    public void cancelSleepTimer() {
        // Toasts and notifies only when a timer was on, so callers can invoke this on every queue
        // change.
        if (sleepTimerOn) {
            sleepTimerOn = false;
            PlayerListenerHub.getInstance().notifySleepCanceled();
            ToastUtil.show(context, R.string.sleep_close);
        }
    }

    /**
     * Off the main thread the removal is re-posted and null is returned, so a caller on another
     * thread gets no result. A list notification is sent whenever handleResult did not send one
     * for a queue change.
     */
    public QueueResult removeItems(final List<MediaItem> targets) {
        if (TaskExecutor.isMainThread()) {
            QueueResult result = currentQueue.removeAll(targets);
            if (result.isDataChanged()) {
                clearSkipBack();
                cancelSleepTimer();
                updatePlayHistory(getPlayerIndex());
                engine.playMedia(getCurrentItem(), isPlaying() ? 1 : 8);
            }
            handleResult(result);
            if (!result.isQueueChanged()) {
                notifyListChanged();
            }
            return result;
        } else {
            MainHandler.getInstance().post(() -> removeItems(targets));
            return null;
        }
    }

    /**
     * Mutates targets: flagged items from the current queue are appended before filtering, so they
     * survive. The filtering itself applies to normalQueue.
     */
    public void retainItems(final List<MediaItem> targets) {
        if (TaskExecutor.isMainThread()) {
            if (targets != null) {
                for (MediaItem item : currentQueue.getItems()) {
                    if (item.isFlagged()) {
                        targets.add(item);
                    }
                }
            }
            boolean wasPlaying = isPlaying();
            QueueResult result = normalQueue.retainAll(targets);
            if (result.isDataChanged()) {
                ToastUtil.show(context, R.string.filter_playing_song_tips);
                // wasPlaying is captured before the queue changed, so the mode is 1|4 = 5 if the
                // engine was playing and 8|4 = 12 if not.
                engine.playMedia(getCurrentItem(), (wasPlaying ? 1 : 8) | 4);
            }
            handleResult(result);
            if (!result.isQueueChanged()) {
                notifyListChanged();
            }
        } else {
            MainHandler.getInstance().post(() -> retainItems(targets));
        }
    }

    public void removeListener(ActivityPage listener) {
        listeners.remove(listener);
    }

    public void removeFolder(String folder) {
        // Wraps the single folder in a list for removeInFolders.
        removeInFolders(ListUtil.asList(folder));
    }

    public void stopAndClear() {
        clearSkipBack();
        cancelSleepTimer();
        // Always the active queue. On a data change the engine receives whatever getCurrentItem
        // returns after the clear, with mode 8.
        PlayerQueue<MediaItem> queue = getQueueType() == 0 ? normalQueue : alternateQueue;
        QueueResult result = queue.clear();
        if (result.isDataChanged()) {
            engine.playMedia(getCurrentItem(), 8);
        }
        handleResult(result);
    }

    public void removeInFolders(final List<String> folders) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "removeMusicInFolders");
        }
        if (TaskExecutor.isMainThread()) {
            // Each normal-queue item's parent path, from FileUtil.getParentPath, is matched as an
            // exact string against the folder list. Unlike removeItems, no history is recorded
            // before the engine changes item.
            final QueueResult result = normalQueue.removeIf((item, index) -> folders.contains(FileUtil.getParentPath(item.getFilePath())));
            if (result.isDataChanged()) {
                clearSkipBack();
                cancelSleepTimer();
                engine.playMedia(getCurrentItem(), isPlaying() ? 1 : 8);
            }
            handleResult(result);
            if (!result.isQueueChanged()) {
                notifyListChanged();
            }
        } else {
            MainHandler.getInstance().post(() -> removeInFolders(folders));
        }
    }

    public void pauseFloating() {
        if (floatingHelper != null) {
            floatingHelper.release();
        }
    }

    public void resumeFloating() {
        if (floatingHelper != null) {
            floatingHelper.refreshSize();
        }
    }

    /**
     * Consumes the flag the same way the completion path does, without touching playback.
     */
    public void fireSleepTimer() {
        if (sleepTimerOn) {
            sleepTimerOn = false;
            PlayerListenerHub.getInstance().notifySleepFired();
        }
    }

    /**
     * Null items and items with media id -1 are refused with a toast and false. Otherwise the flag
     * is flipped first, and the database call follows the new value: addItemToSet when favourited,
     * moveItemsToSet when not, using set 1 for music and 3 otherwise. Queue entries equal to the
     * item then receive the new flag.
     */
    public boolean toggleFavorite(final MediaItem item) {
        if (item != null && item.getMediaId() != -1) {
            item.setFavourite(!item.isFavourite());
            if (item.isFavourite()) {
                MediaDatabase.addItemToSet(item.getMediaId(), item.isMusic() ? 1 : 3);
            } else {
                MediaDatabase.moveItemsToSet(item.isMusic() ? 1 : 3, MusicUtil.singletonList(item));
            }
            updateItemWith(item, (left, right) -> left.setFavourite(right.isFavourite()));
            notifyListChanged();
            return true;
        }
        ToastUtil.show(context, R.string.list_is_empty);
        return false;
    }

    public void updatePlayHistory(int position) {
        // Records against the engine's current item, not the queue's, which is why callers run
        // this before playMedia swaps the item.
        playHistory.recordPlay(engine.getCurrentItem(), position);
    }

    /**
     * Flags change only in memory; no MediaDatabase call is made. currentChanged is read from the
     * active queue's item before the loop, so the item notification fires only when that item's
     * flag differed from select.
     */
    public void setAllFlagged(boolean select) {
        List<MediaItem> list = normalQueue.getItems();
        boolean currentChanged = getCurrentItem().isFavourite() != select;
        for (MediaItem item : list) {
            if (item.isFavourite() != select) {
                item.setFavourite(select);
            }
        }
        if (currentChanged) {
            notifyMusicChanged(getCurrentItem());
        }
        notifyListChanged();
    }

    public void seekTo(int position, boolean internal) {
        engine.seekTo(position);
    }

    public void seekBy(int delta, boolean internal) {
        // Clamped below at 0: a position of 3000 with delta -5000 seeks to 0.
        int seekTo = engine.getPosition() + delta;
        if (seekTo < 0) {
            seekTo = 0;
        }
        if (Logger.DEBUG) {
            Log.e("devtag", "seekBy :" + seekTo);
        }
        engine.seekTo(seekTo);
    }

    public PlayMode getPlayMode() {
        // Each queue keeps its own mode, so switching queues changes the value this returns.
        return currentQueue.getPlayMode();
    }

    /**
     * Sets the mode on the active queue only, but persists it through PlayModeHelper.saveMode in
     * every case. The notification is then refreshed only if the service is running, and the mode
     * change is announced.
     */
    public void setPlayMode(PlayMode mode) {
        currentQueue.setPlayMode(mode);
        PlayModeHelper.saveMode(mode);
        updateNotification(false);
        notifyModeChanged();
    }
}
