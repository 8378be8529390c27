/*
 * Shows the current video from AudioController in a floating window, with play, seek, previous and
 * next, mute, close and full-screen buttons, a progress bar and subtitles. The video is drawn on a
 * TextureView whose surface is handed to the controller when it becomes available and cleared when
 * it is destroyed. Between attach and detach the view is registered on the EventBus and on a
 * volume broadcast receiver. On attach it first replays the current item, play state and subtitle
 * settings through its own event handlers, so the window matches the player before any events
 * arrive. Touches on the window restart a timer that hides the controls three seconds after the
 * finger lifts.
 */
package com.prisario.mediaplayer.player.floating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.AudioHelper;
import com.prisario.mediaplayer.player.module.PlayerQueue.ItemPairAction;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ListUtil;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtil;

import app.lyric.LrcSearchRequest;
import app.lyric.LyricCache;
import app.event.EventBus;
import app.media.playlist.MediaDatabase;
import app.player.bass.SurfaceOutput;
import app.wrap.item.MediaItemHolder;
import app.wrap.item.MediaItemWrapper;
import app.wrap.value.BoolStateHolder;
import app.wrap.value.BoolValueHolder;
import app.wrap.value.IndexHolder;
import app.wrap.value.IntHolder;
import app.wrap.value.IntValueHolder;
import app.wrap.value.ItemFlagHolder;
import app.wrap.value.MediaSetHolder;
import app.wrap.value.StateHolder;
import subtitle.load.SubtitleLoader;
import subtitle.model.MediaSubtitle;
import subtitle.model.SubtitleDownloadEvent;
import subtitle.model.SubtitleSearchFactory;
import app.overlay.MediaUtils;
import app.overlay.PlayerPrefs;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoFloatingView extends FrameLayout implements View.OnClickListener, TextureView.SurfaceTextureListener {

    private Context context;
    private AppCompatImageView rewindButton;
    private ImageView playIcon;
    private ProgressBar progressBar;
    private TextView titleText;
    private AppCompatImageView forwardButton;
    private View controllerView;
    private AppCompatImageView audioButton;
    /**
     * When true and nothing is playing at attach time, onAttachedToWindow starts playback.
     */
    private boolean showByUser;
    private FrameLayout coverLayout;
    private LinearLayout centerLayout;
    private ProgressBar loadingBar;
    private AppCompatImageView previousButton;
    private AppCompatImageView playButton;
    private AppCompatImageView nextButton;
    private AppCompatImageView closeButton;
    private AppCompatImageView fullButton;
    private FrameLayout bottomLayout;
    private SubtitleView subtitleView;
    private AppCompatImageView moveButton;
    private FrameLayout playContainer;

    private TextureView textureView;
    private VolumeChangeBroadcast volumeReceiver;
    /**
     * Last volume seen by the receiver; comparing it with the new volume tells whether the volume
     * went up or down.
     */
    private int lastVolume;
    /**
     * Set on every attach and cleared by onMediaPrepared; while set, an item change also calls
     * updateSize.
     */
    private boolean firstPlay = true;
    /**
     * Copy of the player queue, passed to playInListMode when switching to full screen.
     */
    private List<MediaItem> mediaItems = new ArrayList<>();
    /**
     * The item this view shows; onMediaItemChanged compares it with the controller's item to
     * decide whether the video surface must be rebuilt.
     */
    private MediaItem currentItem;

    /**
     * Posted by dispatchTouchEvent three seconds after a touch ends.
     */
    private Runnable hideControllerTask = new Runnable() {
        @Override
        public void run() {
            controllerView.setVisibility(GONE);
        }
    };

    public VideoFloatingView(Context context, boolean showByUser) {
        super(context);
        this.context = context;
        this.showByUser = showByUser;
        inflate(context, R.layout.video_layout_float_window, this);
        playContainer = findViewById(R.id.play_perent);
        findViewById(R.id.float_previous).setOnClickListener(this);
        findViewById(R.id.float_next).setOnClickListener(this);
        findViewById(R.id.float_close).setOnClickListener(this);
        findViewById(R.id.float_full).setOnClickListener(this);
        audioButton = findViewById(R.id.float_audio);
        audioButton.setOnClickListener(this);
        previousButton = findViewById(R.id.float_previous);
        playButton = findViewById(R.id.float_play);
        nextButton = findViewById(R.id.float_next);
        centerLayout = findViewById(R.id.center_layout);
        titleText = findViewById(R.id.float_title_text);
        loadingBar = findViewById(R.id.loading_progress_bar);
        playIcon = findViewById(R.id.float_play);
        playIcon.setOnClickListener(this);
        coverLayout = findViewById(R.id.fl_cover);
        progressBar = findViewById(R.id.float_progressbar);
        // The progress bar max is the item's duration, and progress updates use the same unit.
        // Seek targets in onClick are checked against this value too.
        progressBar.setMax(AudioController.getInstance().getCurrentItem().getDuration());
        progressBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0xFFFFFFFF, 0xFF1FC46F, 0));
        subtitleView = findViewById(R.id.float_subtitle_view);
        controllerView = findViewById(R.id.float_controller);
        bottomLayout = findViewById(R.id.bottom_layout);
        closeButton = findViewById(R.id.float_close);
        fullButton = findViewById(R.id.float_full);
        moveButton = findViewById(R.id.float_move);

        rewindButton = findViewById(R.id.float_10_back);
        forwardButton = findViewById(R.id.float_10_forward);
        rewindButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        // The stored preference is an index into the forward and rewind icon arrays; onClick uses
        // the same index for the seek step.
        updateSeekIcons(PlayerPrefs.getInstance().getFastForwardTime());
        SubtitleLoader.loadIntoView(AudioController.getInstance().getCurrentItem(), subtitleView);
        // Set here, so the first attach with an unchanged item takes the branch of
        // onMediaItemChanged that keeps the texture.
        currentItem = AudioController.getInstance().getCurrentItem();
        // Creates the TextureView; the controller gets its surface only later, in
        // onSurfaceTextureAvailable.
        resetTextureView();
    }

    /**
     * The loading bar is hidden in both cases, whether the cover is shown or hidden.
     */
    private void setCoverVisible(boolean visible) {
        if (coverLayout != null) {
            coverLayout.setVisibility(visible ? VISIBLE : GONE);
        }
        if (loadingBar != null) {
            loadingBar.setVisibility(GONE);
        }
    }

    private void updateSize(int width, int height) {
    }

    /**
     * Replaces the video surface with a fresh TextureView, for example when the item changes.
     */
    private void resetTextureView() {
        if (textureView != null && textureView.getParent() != null) {
            // The listener is cleared before removal, so removing the old view does not reach
            // onSurfaceTextureDestroyed on this object.
            textureView.setSurfaceTextureListener(null);
            ((ViewGroup) textureView.getParent()).removeView(textureView);
        }
        textureView = new TextureView(context);
        FrameLayout.LayoutParams params = new LayoutParams(-1, -1);
        params.gravity = Gravity.CENTER;
        textureView.setLayoutParams(params);
        // Index 0 puts the video below the other children of the container, so the controls stay
        // on top; -1 means match parent for both sides.
        playContainer.addView(textureView, 0);
        textureView.setSurfaceTextureListener(this);
    }

    /**
     * The button must sit in a LinearLayout, or the cast throws. With a base size of 40 px and a
     * scale of 1.5, the button becomes 60 by 60 px.
     */
    private void scaleButton(View button, float scale) {
        float dimension = context.getResources().getDimension(R.dimen.float_manager_window_image_size1);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
        layoutParams.height = layoutParams.width = (int) (dimension * scale);
        button.setLayoutParams(layoutParams);
    }

    private void refreshPlaylist() {
        mediaItems.clear();
        List<MediaItem> playlist = AudioController.getInstance().getQueueItems(false);
        mediaItems.addAll(playlist);
    }

    /**
     * The same index picks an icon from both arrays; each TypedArray is recycled right after its
     * one lookup.
     */
    private void updateSeekIcons(int value) {
        TypedArray array;
        if (forwardButton != null) {
            array = getResources().obtainTypedArray(R.array.forword_id);
            forwardButton.setImageResource(array.getResourceId(value, 0));
            array.recycle();
        }
        if (rewindButton != null) {
            array = getResources().obtainTypedArray(R.array.rewind_id);
            rewindButton.setImageResource(array.getResourceId(value, 0));
            array.recycle();
        }
    }

    /**
     * Unlike scaleButton, this expects FrameLayout parameters. The seek buttons also get a 32 dp
     * side margin scaled with the rest, so a scale of 0.5 gives 16 dp.
     */
    private void scaleControlView(View view, float scale) {
        float dimension = context.getResources().getDimension(R.dimen.float_manager_window_image_size2);
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.height = layoutParams.width = (int) (dimension * scale);
        if (view.getId() == R.id.float_10_back) {
            layoutParams.leftMargin = (int) (DensityUtils.dp2px(context, 32.0f) * scale);
        } else if (view.getId() == R.id.float_10_forward) {
            layoutParams.rightMargin = (int) (DensityUtils.dp2px(context, 32.0f) * scale);
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * A down event cancels a pending hide; an up event reposts it, and removing it first keeps
     * only one pending. The controls therefore hide three seconds after the last finger lift. The
     * event still goes on to the children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            removeCallbacks(hideControllerTask);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(hideControllerTask);
            postDelayed(hideControllerTask, 3000);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Uses the controller's reported video size first and falls back to the item's stored size if
     * either side is zero. For example, a controller size of 0x0 and an item size of 1920x1080
     * give true.
     */
    public boolean hasVideoSize(MediaItem playItem) {
        if (playItem == null) {
            return false;
        }

        int width = AudioController.getInstance().getVideoWidth();
        int height = AudioController.getInstance().getVideoHeight();

        if (playItem != null) {
            if (width == 0 || height == 0) {
                width = playItem.getVideoWidth();
                height = playItem.getVideoHeight();
            }
        }
        return width != 0 && height != 0;
    }

    /**
     * Called from onAttachedToWindow; the receiver only acts on volume changes of stream 3.
     */
    public void registerVolumeReceiver() {
        volumeReceiver = new VolumeChangeBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        intentFilter.addAction("android.media.EXTRA_VOLUME_STREAM_TYPE");
        context.registerReceiver(volumeReceiver, intentFilter);
    }

    /**
     * The first three buttons are resized through LinearLayout parameters, the other six through
     * FrameLayout parameters, matching the casts in the two helpers.
     */
    public void scaleAll(float scale) {
        scaleButton(previousButton, scale);
        scaleButton(playButton, scale);
        scaleButton(nextButton, scale);
        scaleControlView(audioButton, scale);
        scaleControlView(closeButton, scale);
        scaleControlView(fullButton, scale);
        scaleControlView(moveButton, scale);
        scaleControlView(rewindButton, scale);
        scaleControlView(forwardButton, scale);
    }

    public void toggleController() {
        controllerView.setVisibility(controllerView.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    /**
     * The null check and the reset make a second call do nothing.
     */
    public void unregisterVolumeReceiver() {
        if (volumeReceiver != null) {
            context.unregisterReceiver(volumeReceiver);
            volumeReceiver = null;
        }
    }

    /**
     * The volume baseline is taken before any broadcast can be compared with it. The handlers are
     * called directly to sync the display with the player, and the view joins the EventBus last.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerVolumeReceiver();
        lastVolume = AudioHelper.getInstance().getVolume();
        if (showByUser && !AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().startPlayback();
        }
        refreshPlaylist();
        firstPlay = true;
        onMediaItemChanged(MediaItemWrapper.of(AudioController.getInstance().getCurrentItem()));
        onMediaPlayStateChanged(StateHolder.of(AudioController.getInstance().isPlaying()));
        // The argument is only a trigger; the handler reads every setting from PlayerPrefs.
        onSubtitleSettingChanged(new SubtitleSearchFactory());
        EventBus.getInstance().register(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.float_previous) {
            // With one item or an empty queue there is nothing to switch to, so only a toast is
            // shown.
            if (AudioController.getInstance().getQueueCount() > 1) {
                AudioController.getInstance().playPrevious();
            } else {
                ToastUtil.show(getContext(), R.string.player_previous_no_more_tips);
            }
        } else if (id == R.id.float_next) {
            if (AudioController.getInstance().getQueueCount() > 1) {
                AudioController.getInstance().playNext();
            } else {
                ToastUtil.show(getContext(), R.string.player_next_no_more_tips);
            }
        } else if (id == R.id.float_play) {
            AudioController.getInstance().togglePlayback();
        } else if (id == R.id.float_full) {
            // Full screen: the position is saved, the floating output paused, and the queue
            // restarted in list mode at the current item. If playback was paused and the volume is
            // not zero, the restart is muted and paused again, and the mute flag goes to the
            // activity.
            AudioController.getInstance().updatePlayHistory(AudioController.getInstance().getPlayerIndex());
            boolean isPlaying = AudioController.getInstance().isPlaying();
            AudioController.getInstance().pauseFloating();
            boolean mute = false;
            if (!isPlaying && AudioHelper.getInstance().getVolume() != 0) {
                AudioController.getInstance().setMuted(true, false);
                mute = true;
            }
            AudioController.getInstance().playInListMode(this.mediaItems, this.currentItem, 1);
            if (!isPlaying) {
                AudioController.getInstance().pausePlayback();
            }
            VideoPlayActivity.startVideoPlayFromFloat(this.context, true, false, mute);

        } else if (id == R.id.float_close) {
            // The surface is detached from the player before playback stops.
            AudioController.getInstance().applyPlayingState(SurfaceOutput.createNone());
            AudioController.getInstance().stopPlayback();

        } else if (id == R.id.float_10_back) {
            // The fast_time entry picked by the preference is multiplied by 1000, so the entries
            // are in seconds. With an entry of 10 and a position of 4000, the target is -6000, so
            // the toast shows and playback seeks to 1.
            int fastTime = getResources().getIntArray(R.array.fast_time)[PlayerPrefs.getInstance().getFastForwardTime()] * 1000;
            int targetValue = AudioController.getInstance().getPlayerIndex() - fastTime;
            if (targetValue <= 0) {
                ToastUtil.show(this.context, R.string.video_play_rewind_start);
                AudioController.getInstance().seekTo(1, false);
            } else {
                AudioController.getInstance().seekTo(Math.max(0, targetValue), false);
            }
        } else if (id == R.id.float_10_forward) {
            // With a duration of 60000, a position of 55000 and a step of 10000, the sum 65000
            // reaches the end, so the toast shows and playback seeks to 59999.
            int fastTime2 = getResources().getIntArray(R.array.fast_time)[PlayerPrefs.getInstance().getFastForwardTime()] * 1000;
            int currentValue = AudioController.getInstance().getPlayerIndex();
            if (currentValue + fastTime2 >= AudioController.getInstance().getCurrentItem().getDuration()) {
                ToastUtil.show(this.context, R.string.video_play_fast_end);
                AudioController.getInstance().seekTo(AudioController.getInstance().getCurrentItem().getDuration() - 1, true);
            } else {
                AudioController.getInstance().seekTo(Math.min(AudioController.getInstance().getCurrentItem().getDuration(), currentValue + fastTime2), false);
            }
        } else if (id == R.id.float_audio) {
            // The selected state of the button is the mute flag: selected means muted.
            audioButton.setSelected(!audioButton.isSelected());
            AudioController.getInstance().setMuted(audioButton.isSelected(), false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterVolumeReceiver();
        EventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onFastForwordChange(IntValueHolder intHolder) {
        updateSeekIcons(intHolder.getValue());
    }

    /**
     * For any player type other than 2 the floating output is paused; for type 2 the seek icons
     * are refreshed.
     */
    @Subscribe
    public void onMediaDisplayChanged(MediaSetHolder displayChangeHolder) {
        if (displayChangeHolder.getSet().getPlayerType() != 2) {
            AudioController.getInstance().pauseFloating();
        } else {
            updateSeekIcons(PlayerPrefs.getInstance().getFastForwardTime());
        }
    }

    @Subscribe
    public void onMediaItemChanged(MediaItemWrapper mediaItemWrapper) {
        // Compares with the controller's current item, not the item in the event. A different or
        // missing item rebuilds the surface, shows the cover and reloads the queue copy.
        if (currentItem == null || !currentItem.equals(AudioController.getInstance().getCurrentItem())) {
            resetTextureView();
            setCoverVisible(true);

            // A media id of -1 detaches the surface and stops playback, but the display below is
            // still updated.
            if (mediaItemWrapper.getItem().getMediaId() == -1) {
                AudioController.getInstance().applyPlayingState(SurfaceOutput.createNone());
                AudioController.getInstance().stopPlayback();
            }
            if (firstPlay) {
                updateSize(getWidth(), getHeight());
            }
            currentItem = mediaItemWrapper.getItem();
            titleText.setText(MediaUtils.getDisplayName(currentItem));
            progressBar.setMax(currentItem.getDuration());
            SubtitleLoader.loadIntoView(mediaItemWrapper.getItem(), subtitleView);
            refreshPlaylist();
        } else {
            currentItem = mediaItemWrapper.getItem();
            titleText.setText(MediaUtils.getDisplayName(currentItem));
            progressBar.setMax(currentItem.getDuration());
            SubtitleLoader.loadIntoView(mediaItemWrapper.getItem(), subtitleView);
        }
    }

    /**
     * When playback completes, the video surface is detached from the player.
     */
    @Subscribe
    public void onMediaPlayComplete(BoolValueHolder boolValueHolder) {
        AudioController.getInstance().applyPlayingState(SurfaceOutput.createNone());
    }

    @Subscribe
    public void onMediaPlayStateChanged(StateHolder stateHolder) {
        playIcon.setSelected(stateHolder.getFlag());
        subtitleView.setPlaying(stateHolder.getFlag());
    }

    /**
     * Also called directly from onSurfaceTextureAvailable, so it runs whenever a new surface
     * arrives.
     */
    @Subscribe
    public void onMediaPrepared(ItemFlagHolder itemFlagHolder) {
        firstPlay = false;
        // Syncs the mute icon with the current volume before any volume event arrives.
        onVolumeChanged(IntHolder.of(AudioHelper.getInstance().getVolume()));
        updateSize(getWidth(), getHeight());
        // The cover hides 300 ms after the floating output resumes, and only when a video size is
        // known.
        if (hasVideoSize(itemFlagHolder.getItem())) {
            AudioController.getInstance().resumeFloating();
            // Posted on the shared main handler, not on this view, so detaching does not cancel
            // it.
            MainHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCoverVisible(false);
                }
            }, 300);
        }
    }

    @Subscribe
    public void onMusicProgressChanged(IndexHolder indexHolder) {
        // The same index drives the subtitle time and the progress bar, in the unit of the item's
        // duration used as the bar's maximum.
        subtitleView.setCurrentTime(indexHolder.getIndex());
        progressBar.setProgress(indexHolder.getIndex());
    }

    @Subscribe
    public void onPlayStateChange(BoolStateHolder boolStateHolder) {
        // A true state always sets floating playing; a false state uses the follow-sleep
        // preference instead.
        AudioController.getInstance().setFloatingPlaying(boolStateHolder.getState() ? true : PlayerPrefs.getInstance().isFollowSleep());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateSize(w, h);
    }

    /**
     * Stores the downloaded path on the item and in the database, and submits a lyric lookup. Each
     * item pair held by the controller then copies the lyric path.
     */
    @Subscribe
    public void onSubtitleDownloadResult(SubtitleDownloadEvent subtitleDownloadEvent) {
        String path = subtitleDownloadEvent.getPath();
        MediaItem item = subtitleDownloadEvent.getRequest().getMediaItem();
        item.setLyricPath(path);
        // The path is stored under the item's media id.
        MediaDatabase.updateSetName(item.getMediaId(), path);
        LyricCache.submit(new LrcSearchRequest(item));
        AudioController.getInstance().updateItemWith(item, new ItemPairAction<MediaItem>() {
            @Override
            public void accept(MediaItem item1, MediaItem item2) {
                item1.setLyricPath(item2.getLyricPath());
            }
        });
    }

    @Subscribe
    public void onSubtitleLoadResult(MediaSubtitle mediaSubtitle) {
        subtitleView.updateSubtitleTrack(mediaSubtitle.getItem(), mediaSubtitle.getTrack());
    }

    @Subscribe
    public void onSubtitleSelectMediaChanged(MediaItemHolder mediaItemHolder) {
        // Only a selection for the item this window shows triggers a subtitle reload.
        if (ListUtil.isEqual(currentItem, mediaItemHolder.getItem())) {
            SubtitleLoader.load(mediaItemHolder.getItem());
        }
    }

    /**
     * The argument is not read; every style value comes from PlayerPrefs.
     */
    @Subscribe
    public void onSubtitleSettingChanged(SubtitleSearchFactory subtitleSearchFactory) {
        subtitleView.setTextColorWithAlpha(PlayerPrefs.getInstance().getSubtitleColor(), PlayerPrefs.getInstance().getSubtitleAlpha());
        subtitleView.setTextSize(2, 16.0f);
        subtitleView.setAlignment(PlayerPrefs.getInstance().getSubtitleAlignment());
        subtitleView.setVisibility(PlayerPrefs.getInstance().isSubtitleEnable() ? VISIBLE : GONE);
        subtitleView.setShadowStyle(PlayerPrefs.getInstance().getSubtitleBackgroundColor(), PlayerPrefs.getInstance().getSubtitleBackgroundAlpha());
        subtitleView.setOutline(PlayerPrefs.getInstance().getSubtitleBorderColor(), PlayerPrefs.getInstance().getSubtitleBorderSize());
        subtitleView.applyShadow(PlayerPrefs.getInstance().isSubtitleShadowEnable(), PlayerPrefs.getInstance().getSubtitleShadowSize());
        subtitleView.setVisibility(PlayerPrefs.getInstance().isSubtitleEnable() ? VISIBLE : GONE);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Only player type 2 gets the new surface, followed by the prepared logic; any other type
        // pauses the floating output.
        if (AudioController.getInstance().getPlaybackStatus().getPlayerType() == 2) {
            AudioController.getInstance().applyPlayingState(SurfaceOutput.createSurfaceView(new Surface(surfaceTexture)));
            onMediaPrepared(ItemFlagHolder.of(AudioController.getInstance().getCurrentItem(), AudioController.getInstance().isEqualizerActive()));
        } else {
            AudioController.getInstance().pauseFloating();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (AudioController.getInstance().getPlaybackStatus().getPlayerType() == 2) {
            AudioController.getInstance().applyPlayingState(SurfaceOutput.createSurfaceView(null));
        }
        // Returning true tells the TextureView it may release the SurfaceTexture; for player type
        // 2 the controller's surface is cleared just before.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Subscribe
    public void onVolumeChanged(IntHolder intHolder) {
        if (audioButton != null) {
            // Shows muted when the controller is muted or the volume is zero, so turning the
            // volume to 0 also selects the button.
            audioButton.setSelected(AudioController.getInstance().isMuted() || intHolder.getValue() == 0);
        }
    }

    /**
     * Receives volume changes while the view is attached and keeps mute state and the mute icon in
     * step with them.
     */
    public class VolumeChangeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                int volumeType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                if (!TextUtils.equals("android.media.VOLUME_CHANGED_ACTION", action)) {
                    return;
                }
                // 3 is the music stream
                if (volumeType == 3) {
                    // Volume down: mute is lifted only if the volume is still above zero. Volume
                    // up: mute is always lifted. Either way the new volume is posted to
                    // onVolumeChanged. With a last volume of 5 and a new one of 4 while muted,
                    // mute is lifted and 4 is posted.
                    if (lastVolume > AudioHelper.getInstance().getVolume()) {
                        if (AudioController.getInstance().isMuted() && AudioHelper.getInstance().getVolume() != 0) {
                            AudioController.getInstance().setMuted(false, true);
                        }
                        EventBus.getInstance().post(new IntHolder(AudioHelper.getInstance().getVolume()));
                    } else if (lastVolume < AudioHelper.getInstance().getVolume()) {
                        if (AudioController.getInstance().isMuted()) {
                            AudioController.getInstance().setMuted(false, true);
                        }
                        EventBus.getInstance().post(new IntHolder(AudioHelper.getInstance().getVolume()));
                    }
                    // Updated even when the volume did not change, which posts nothing.
                    lastVolume = AudioHelper.getInstance().getVolume();
                }
            }
        }
    }

    /**
     * The same listener is set on the move button and on the whole window, so a drag can start
     * from either; it keeps one gesture's state at a time.
     */
    public void setGestureDetector(FloatingTouchListener floatingTouchListener) {
        findViewById(R.id.float_move).setOnTouchListener(floatingTouchListener);
        setOnTouchListener(floatingTouchListener);
    }

    /**
     * Read only in onAttachedToWindow, so a new value takes effect on the next attach.
     */
    public void setShowByUser(boolean showByUser) {
        this.showByUser = showByUser;
    }
}
