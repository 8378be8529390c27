/*
 * Draws the video player's on-screen controls (title, seek bar, play, lock, rotate, ratio, speed
 * and skip buttons) and turns their taps and drags into calls on the shared audio controller, the
 * video controller and the hosting activity. Player state comes in through event-bus handlers,
 * which update the bar, times, title and button states; on attach the same handlers are called
 * once by hand before registering. Two flags track what is on screen: overlayShown for the full
 * overlay, controllerHidden for the bottom-only mode used while locked. A delayed runnable hides
 * everything three seconds after the last touch while playback runs, and every touch restarts that
 * wait. The video controller must be set through setController before any callback that uses it
 * runs.
 */
package com.prisario.music.model.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.model.video.OverlayAnimationHelper;
import com.prisario.mediaplayer.model.video.VideoDisplayView;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.AudioHelper;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.music.activity.base.ActivityPage;
import com.prisario.music.activity.play.VideoPlayerMoreMenu;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.model.soundclip.RepeatTouchListener;
import com.lb.library.DensityUtils;
import com.lb.library.SdkUtil;
import com.lb.library.DrawableUtils;
import com.lb.library.ToastUtil;
import com.squareup.otto.Subscribe;

import app.event.EventBus;
import app.intent.ClickThrottle;
import app.wrap.item.MediaItemWrapper;
import app.wrap.value.FloatHolder;
import app.wrap.value.IndexHolder;
import app.wrap.value.IntHolder;
import app.wrap.value.IntValueHolder;
import app.wrap.value.ItemFlagHolder;
import app.wrap.value.StateHolder;
import app.permission.adapter.FloatWindowPermissionHelper;
import app.overlay.FormatUtils;
import app.overlay.MediaUtils;
import app.overlay.PlayerPrefs;
import app.overlay.VideoTransformer;
import app.theme.ActionHandler;
import app.theme.Theme;
import app.theme.ThemeManager2;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * The context passed to the constructor must be a VideoPlayActivity, since it is cast to one and
 * used for orientation, fragments, display modes and finishing.
 */
public class VideoOverlayView extends FrameLayout implements ActivityPage, View.OnClickListener, RepeatTouchListener.OnRepeatListener, SeekBar2.SeekBarChangeListener {

    private VideoPlayActivity activity;
    private OverlayAnimationHelper animator;

    private View topView, leftView, bottomView, rightView, bottomControllerView;
    private TextView titleText, timingText, currentTimeText, maxTimeText, speedText;
    private SeekBar2 seekBar;
    private ImageView playButton, lockButton, volumeButton, timingIcon, rotateButton, scaleButton, rewindButton, fastForwardButton;
    private LinearLayout timingParent;
    private VideoController controller;
    private MediaItem mediaItem;
    /**
     * True while the top, left, right and bottom panels are all shown; togglePanels and
     * showOverlay read it to choose between showing and hiding.
     */
    private boolean overlayShown = false;
    /**
     * True while only the bottom bar is shown (the locked layout), with speed text, bottom
     * controller row and display view hidden; restoreControls and restoreBottomBar clear it.
     */
    private boolean controllerHidden = false;
    private VideoDisplayView displayView;
    /**
     * Parallel to ratioTitles and indexed by the activity's display mode; the scale button cycles
     * through indices 0 to length minus 1, so both arrays must keep the same length and order.
     */
    private int[] ratioIcons = new int[]{
            R.drawable.video_vector_ratio_best, R.drawable.video_vector_ratio_fill,
            R.drawable.video_vector_ratio_original, R.drawable.video_vector_ratio_189,
            R.drawable.video_vector_ratio_169, R.drawable.video_vector_ratio_43,
            R.drawable.video_vector_ratio_fill_h, R.drawable.video_vector_ratio_fill_v};
    private int[] ratioTitles = new int[]{
            R.string.best_fit, R.string.fill, R.string.ratio_original,
            R.string.ratio189, R.string.ratio169,
            R.string.ratio43, R.string.fit_horizontal, R.string.fit_vertical};
    /**
     * Runs three seconds after the last touch or after playback starts; it switches the activity
     * to full screen and hides the overlay with animation.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            VideoTransformer.setFullScreen(activity, true);
            hide(true);
        }
    };

    public VideoOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inflated layout is added straight into this FrameLayout, so every findViewById below
        // searches that layout.
        activity = (VideoPlayActivity) context;
        FrameLayout.inflate(context, R.layout.layout_video_overlay_controller, this);
        animator = new OverlayAnimationHelper(this);
        leftView = findViewById(R.id.video_overlay_Left);
        topView = findViewById(R.id.video_overlay_top);
        rightView = findViewById(R.id.video_overlay_right);
        bottomView = findViewById(R.id.video_overlay_bottom);
        bottomControllerView = findViewById(R.id.video_overlay_bottom_controller);
        titleText = findViewById(R.id.video_overlay_title);
        currentTimeText = findViewById(R.id.video_overlay_current_time);
        maxTimeText = findViewById(R.id.video_overlay_max_time);
        speedText = findViewById(R.id.video_overlay_speed);
        // On platforms without speed support the speed label is removed, so later code that sets
        // it visible again shows a label with no click listener.
        if (SdkUtil.isSpeedSupported()) {
            speedText.setOnClickListener(this);
        } else {
            speedText.setVisibility(GONE);
        }
        seekBar = (SeekBar2) findViewById(R.id.video_overlay_seek);
        seekBar.setOnSeekBarChangeListener(this);
        playButton = (ImageView) findViewById(R.id.video_overlay_play);
        playButton.setOnClickListener(this);
        lockButton = (ImageView) findViewById(R.id.video_overlay_locked);
        lockButton.setOnClickListener(this);
        volumeButton = (ImageView) findViewById(R.id.video_overlay_volume);
        volumeButton.setOnClickListener(this);
        timingParent = (LinearLayout) findViewById(R.id.video_overlay_timing_parent);
        timingIcon = (ImageView) findViewById(R.id.video_overlay_timing);
        timingText = (TextView) findViewById(R.id.tv_timing);
        findViewById(R.id.video_overlay_back).setOnClickListener(this);
        findViewById(R.id.video_overlay_setting).setOnClickListener(this);
        findViewById(R.id.video_overlay_unlocked).setOnClickListener(this);
        rotateButton = (ImageView) findViewById(R.id.video_overlay_rotate);
        rotateButton.setOnClickListener(this);
        VideoTransformer.updateOrientationIcon(rotateButton);
        findViewById(R.id.video_overlay_float).setOnClickListener(this);
        findViewById(R.id.video_overlay_capture).setOnClickListener(this);
        scaleButton = (ImageView) findViewById(R.id.video_overlay_scale);
        scaleButton.setOnClickListener(this);
        findViewById(R.id.video_overlay_previous).setOnClickListener(this);
        findViewById(R.id.video_overlay_next).setOnClickListener(this);
        findViewById(R.id.video_overlay_queue).setOnClickListener(this);
        rewindButton = (ImageView) findViewById(R.id.video_overlay_rewind);
        // Rewind and fast forward use repeat touch listeners instead of click listeners, so
        // holding them calls onRepeat again with a growing repeat count.
        rewindButton.setOnTouchListener(new RepeatTouchListener(this));
        fastForwardButton = (ImageView) findViewById(R.id.video_overlay_fast_forward);
        fastForwardButton.setOnTouchListener(new RepeatTouchListener(this));
        // Icons for the skip buttons follow the stored fast-forward step; onFastTimeChange
        // refreshes them when that setting changes.
        setSpeedIcons(PlayerPrefs.getInstance().getFastForwardTime());
        onThemeChanged(ThemeManager2.getInstance().getCurrentTheme());
    }

    /**
     * Looks up one icon from each of two resource arrays at the same index, so both arrays need an
     * entry at position; a missing entry yields resource id 0. Each TypedArray is recycled right
     * after use.
     */
    private void setSpeedIcons(int position) {
        TypedArray forwordIds = getResources().obtainTypedArray(R.array.forword_id);
        fastForwardButton.setImageResource(forwordIds.getResourceId(position, 0));
        forwordIds.recycle();
        TypedArray rewindIds = getResources().obtainTypedArray(R.array.rewind_id);
        rewindButton.setImageResource(rewindIds.getResourceId(position, 0));
        rewindIds.recycle();
    }

    /**
     * Starting a drag on the seek bar tells the controller playback state is changing and passes
     * it the thumb's center.
     */
    @Override
    public void onStartTrackingTouch(SeekBar2 seekbar) {
        controller.onPlayStateChanged(true);
        controller.setBrightnessOffset(seekbar.getThumbCenter());
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // Walks the view tree and, for the view tagged playSeekBar, rebuilds its 4dp progress
        // drawable and thumb tint from the theme color.
        ThemeManager2.getInstance().applyTheme(this, new ActionHandler() {
            @Override
            public boolean applyTheme(Theme theme, Object tag, View view) {
                if ("playSeekBar".equals(tag)) {
                    int h = theme.getThemeColor();
                    int size = DensityUtils.dp2px(view.getContext(), 4f);
                    SeekBar2 seekBar2 = (SeekBar2) view;
                    seekBar2.setProgressDrawable(DrawableUtils.createProgressDrawable(0x4DFFFFFF, h, size));
                    seekBar2.setThumbOverlayColor(ColorStateList.valueOf(h));
                }
                return false;
            }
        });
    }

    /**
     * Does nothing unless the bottom-only mode is active. Otherwise it brings back the speed text,
     * controller row and time labels, lays the seek bar out for the current lock state, and leaves
     * the display view visible or gone according to visible.
     */
    public void restoreControls(boolean visible) {
        if (controllerHidden) {
            controllerHidden = false;
            speedText.setVisibility(VISIBLE);
            bottomControllerView.setVisibility(VISIBLE);
            currentTimeText.setVisibility(VISIBLE);
            maxTimeText.setVisibility(VISIBLE);
            updateSeekBarLayout();
            if (displayView != null) {
                displayView.setVisibility(VISIBLE);
            }
            seekBar.setEnabled(true);
            if (displayView != null) {
                displayView.setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Without animation every panel is set GONE at once, and the speed text and controller row
     * that showBottomOnly hid are made visible again, so the next showOverlay starts from the full
     * layout.
     */
    public void hide(boolean animation) {
        if (animation) {
            animator.hideAll();
        } else {
            setVisibility(GONE);
            topView.setVisibility(GONE);
            leftView.setVisibility(GONE);
            rightView.setVisibility(GONE);
            bottomView.setVisibility(GONE);
            if (speedText.getVisibility() == GONE) {
                speedText.setVisibility(VISIBLE);
            }
            if (bottomControllerView.getVisibility() == GONE) {
                bottomControllerView.setVisibility(VISIBLE);
            }
        }
        // The pending auto-hide is always dropped and the display view is shown again, whichever
        // path ran.
        overlayShown = false;
        removeCallbacks(hideRunnable);
        if (displayView != null) {
            displayView.setVisibility(VISIBLE);
        }
    }

    /**
     * A finger down stops running panel animations and the pending hide; lifting it restarts the
     * three-second countdown. For example, tapping at 0 s and lifting at 2 s hides the overlay at
     * 5 s.
     */
    protected void resetHideTimer(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            animator.cancelAnimations();
            removeCallbacks(hideRunnable);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, 3000L);
        }
    }

    /**
     * Intercepting at dispatch level means touches on any child button also reset the hide timer
     * before the child handles them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        resetHideTimer(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Ends bottom-only mode: if it was active and animation is asked for, the bottom panel
     * animates out; the seek bar is re-enabled and the activity returns to full screen.
     */
    public void restoreBottomBar(boolean animation) {
        if (controllerHidden && animation) {
            animator.hideBottom();
        }
        seekBar.setEnabled(true);
        controllerHidden = false;
        VideoTransformer.setFullScreen(activity, true);
        if (bottomView.getVisibility() == VISIBLE) {
            bottomView.setVisibility(GONE);
        }
    }

    /**
     * Reads the lock state from the controller, so it fails if setController has not been called.
     */
    public boolean isLocked() {
        return controller.isLocked();
    }

    public boolean isShowing() {
        return overlayShown;
    }

    public View getBottomView() {
        return bottomView;
    }

    public View getLeftView() {
        return leftView;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public View getRightView() {
        return rightView;
    }

    public View getTopView() {
        return topView;
    }

    /**
     * Shows only the bottom bar. The slide-in animation runs only on entering this mode, not when
     * it is already active. While locked the seek bar is disabled and the time labels hidden, and
     * the bar gets the thin locked layout.
     */
    public void showBottomOnly(boolean animation) {
        if (bottomView.getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }
        bottomView.setVisibility(VISIBLE);
        if (!controllerHidden && animation) {
            animator.showBottom();
        }
        seekBar.setEnabled(!isLocked());
        currentTimeText.setVisibility(isLocked() ? GONE : VISIBLE);
        maxTimeText.setVisibility(isLocked() ? GONE : VISIBLE);
        updateSeekBarLayout();
        // Marked before the other controls are hidden, so restoreControls and onStopTrackingTouch
        // know to undo this layout.
        controllerHidden = true;
        speedText.setVisibility(GONE);
        bottomControllerView.setVisibility(GONE);
        if (displayView != null) {
            displayView.setVisibility(GONE);
        }
    }

    public void cancelHideTimer() {
        if (hideRunnable != null) {
            removeCallbacks(hideRunnable);
        }
    }

    /**
     * Each repeat moves further: the step from the fast_time array, chosen by the stored
     * preference index, is multiplied by 1000 and by the repeat count. With a step of 10 and
     * repeat 2 at position 15000, rewind computes 15000 - 20000, clamps to 1 and shows the start
     * toast.
     */
    @Override
    public void onRepeat(View v, int repeat) {
        int fastTime = getResources().getIntArray(R.array.fast_time)[PlayerPrefs.getInstance().getFastForwardTime()];
        int position = 0;
        // Views other than the two skip buttons return without seeking.
        if (v.getId() == R.id.video_overlay_rewind) {
            position = Math.max(1, AudioController.getInstance().getPlayerIndex() - (fastTime * 1000 * repeat));
            if (position == 1) {
                ToastUtil.show(activity, R.string.video_play_rewind_start);
            }
        } else if (v.getId() == R.id.video_overlay_fast_forward) {
            // Clamped to the item length. On reaching the
            // end, it seeks to 1 ms before the end and returns early, so the normal seek below is
            // skipped.
            position = Math.min(mediaItem.getDuration(), AudioController.getInstance().getPlayerIndex() + (fastTime * 1000 * repeat));
            if (position == mediaItem.getDuration()) {
                ToastUtil.show(activity, R.string.video_play_fast_end);
                AudioController.getInstance().seekTo(mediaItem.getDuration() - 1, true);
                return;
            }
        } else {
            return;
        }

        AudioController.getInstance().seekTo(position, false);
    }

    /**
     * ratio must be a valid index into both ratio arrays. When showSpeed is true the ratio's title
     * is also shown through the controller's speed label.
     */
    public void setRatioMode(int ratio, boolean showSpeed) {
        if (scaleButton != null) {
            scaleButton.setImageResource(ratioIcons[ratio]);
            if (showSpeed) {
                controller.setSpeedLabel(activity.getString(ratioTitles[ratio]));
            }
        }
    }

    /**
     * Panels are made visible and animated only when not already shown; the flag, seek bar layout
     * and timer are refreshed on every call.
     */
    public void showOverlay(boolean animation) {
        if (!overlayShown) {
            setVisibility(VISIBLE);
            topView.setVisibility(VISIBLE);
            bottomView.setVisibility(VISIBLE);
            leftView.setVisibility(VISIBLE);
            rightView.setVisibility(VISIBLE);
            if (animation) {
                animator.showAll();
            }
        }
        overlayShown = true;
        updateSeekBarLayout();
        animator.cancelAnimations();
        removeCallbacks(hideRunnable);
        // The auto-hide is scheduled only while playing, so a paused video keeps its controls on
        // screen until the user hides them.
        if (AudioController.getInstance().isPlaying()) {
            postDelayed(hideRunnable, 3000L);
        }
        if (displayView != null) {
            displayView.setVisibility(GONE);
        }
    }

    /**
     * Only user drags seek, through the controller, and report the thumb position; progress set by
     * the player only updates the current time label.
     */
    @Override
    public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            controller.playMediaItem(mediaItem, progress);
            controller.setBrightnessOffset(seekBar.getThumbCenter());
        }
        currentTimeText.setText(FormatUtils.formatDuration(progress));
    }

    /**
     * Shows the time left in the current item, duration minus position; for a 60000 item at 15000
     * it displays the formatted value of 45000.
     */
    public void showTimingRemaining() {
        timingParent.setVisibility(VISIBLE);
        timingText.setText(FormatUtils.formatDuration(AudioController.getInstance().getCurrentItem().getDuration() - AudioController.getInstance().getPlayerIndex()));
    }

    /**
     * The countdown row is visible only when status is 1; the text is updated for any status.
     */
    public void updateTimingCountdown(int status, long leftTime) {
        timingParent.setVisibility(status == 1 ? VISIBLE : GONE);
        timingText.setText(FormatUtils.formatDuration(leftTime));
    }

    /**
     * Before listening to the bus, the view pulls the current item, position, play state,
     * configuration, volume and speed and feeds them to its own handlers, so it shows correct
     * values even though no event arrives yet. It then starts hidden without animation.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onMediaPrepared(ItemFlagHolder.of(AudioController.getInstance().getCurrentItem(), AudioController.getInstance().isPreparing()));
        onMusicProgressChanged(IndexHolder.of(AudioController.getInstance().getPlayerIndex()));
        onMusicStateChanged(StateHolder.of(AudioController.getInstance().isPlaying()));
        onConfigurationChanged(getResources().getConfiguration());
        onVolumeChanged(IntHolder.of(AudioHelper.getInstance().getVolume()));
        onSpeedChanged(FloatHolder.of(PlayerPrefs.getInstance().isPlaySpeedSave() ? PlayerPrefs.getInstance().getPlaySpeed() : AudioController.getInstance().getVolume(1)));
        EventBus.getInstance().register(this);
        hide(false);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_overlay_play:
                // Pausing cancels the auto-hide so the controls stay while paused and asks the
                // activity to show its ad; resuming schedules the auto-hide.
                if (AudioController.getInstance().isPlaying()) {
                    AudioController.getInstance().pausePlayback();
                    removeCallbacks(hideRunnable);
                    activity.showNativeAd();
                } else {
                    AudioController.getInstance().startPlayback();
                    postDelayed(hideRunnable, 3000L);
                }
                break;
            case R.id.video_overlay_back:
                activity.finish();
                break;
            case R.id.video_overlay_previous:
                // Previous and next are throttled; with one or no item in the queue a toast
                // explains there is nothing to switch to and the player is not called.
                if (ClickThrottle.shouldAcceptClick()) {
                    if(AudioController.getInstance().getQueueCount() <= 1){
                        ToastUtil.show(activity, R.string.player_previous_no_more_tips);
                        return;
                    }
                    AudioController.getInstance().playPrevious();
                }
                break;
            case R.id.video_overlay_next:
                if (ClickThrottle.shouldAcceptClick()) {
                    if(AudioController.getInstance().getQueueCount() <= 1){
                        ToastUtil.show(activity, R.string.player_next_no_more_tips);
                        return;
                    }
                    AudioController.getInstance().playNext();
                }
                break;
            case R.id.video_overlay_volume:
                // The button's selected state is the mute state: each tap flips it and passes the
                // new value on.
                v.setSelected(!v.isSelected());
                AudioController.getInstance().setMuted(v.isSelected(), false);
                break;
            case R.id.video_overlay_locked:
                controller.updateLock(false, true);
                break;
            case R.id.video_overlay_unlocked:
                controller.updateLock(true, true);
                VideoTransformer.setFullScreen(activity, true);
                break;
            case R.id.video_overlay_setting:
                hide(true);
                activity.replaceFragment(new VideoPlayerMoreMenu(), true);
                VideoTransformer.setFullScreen(activity, true);
                break;
            case R.id.video_overlay_float:
                // Without floating window permission the permission dialog is shown and no
                // floating player is requested.
                if (!FloatWindowPermissionHelper.hasFloatWindowPermission(activity)) {
                    FloatWindowPermissionHelper.showPermissionDialog(activity, activity.getString(R.string.float_window_permission_message), 10119);
                    return;
                }
                AudioController.getInstance().setFloatingVisible(true);
                break;
            case R.id.video_overlay_speed:
                controller.openVolumePanel();
                break;
            case R.id.video_overlay_queue:
                controller.openTimePanel();
                break;
            // Each tap moves the stored orientation mode one step around a cycle: 0 (full sensor)
            // goes to 2 (landscape), 2 goes to 1 (portrait), 1 goes back to 0. Each step also sets
            // the requested orientation, icon and toast.
            case R.id.video_overlay_rotate:
                int mode = PlayerPrefs.getInstance().getScreenOrientation();
                switch (mode) {
                    case 0:
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        PlayerPrefs.getInstance().setOrientationMode(2);
                        rotateButton.setImageResource(R.drawable.video_ic_player_screen_landscape);
                        ToastUtil.show(activity, R.string.video_settings_screen_orientation_case3);
                        break;
                    case 1:
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                        PlayerPrefs.getInstance().setOrientationMode(0);
                        rotateButton.setImageResource(R.drawable.video_ic_player_screen_rotate);
                        ToastUtil.show(activity, R.string.video_settings_screen_orientation_case1);
                        break;
                    case 2:
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        PlayerPrefs.getInstance().setOrientationMode(1);
                        rotateButton.setImageResource(R.drawable.video_ic_player_screen_portrait);
                        ToastUtil.show(activity, R.string.video_settings_screen_orientation_case2);
                        break;
                }
                break;
            case R.id.video_overlay_capture:
                controller.captureFrame(mediaItem);
                break;
            case R.id.video_overlay_scale:
                // Steps to the next display mode and wraps: with eight ratio icons, mode 7 becomes
                // 8, which is reset to 0.
                int currentVideoRatioMode = activity.getDisplayMode() + 1;
                currentVideoRatioMode = currentVideoRatioMode >= ratioIcons.length ? 0 : currentVideoRatioMode;
                activity.applyDisplayMode(currentVideoRatioMode, true, true, false);
                break;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A null configuration counts as not portrait. The skip buttons are hidden in portrait and
        // shown otherwise.
        boolean portrait = newConfig != null && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        rewindButton.setVisibility(portrait ? GONE : VISIBLE);
        fastForwardButton.setVisibility(portrait ? GONE : VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering here pairs with the registration in onAttachedToWindow, so a detached view
        // receives no more player events.
        super.onDetachedFromWindow();
        EventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onFastTimeChange(IntValueHolder holder) {
        setSpeedIcons(holder.getValue());
    }

    @Subscribe
    public void onMediaItemChange(MediaItemWrapper event) {
        controller.notifyCallback();
        onSpeedChanged(FloatHolder.of(PlayerPrefs.getInstance().isPlaySpeedSave() ? PlayerPrefs.getInstance().getPlaySpeed() : AudioController.getInstance().getVolume(1)));
        if (!PlayerPrefs.getInstance().isPlaySpeedSave()) {
            controller.setVolumeLevel(AudioController.getInstance().getVolume(1));
        }
    }

    /**
     * The flag holds the player's preparing state; while preparing, the seek bar maximum and total
     * time are left unchanged because the duration is not final. The title is updated either way.
     */
    @Subscribe
    public void onMediaPrepared(ItemFlagHolder mediaPreparedEvent) {
        mediaItem = mediaPreparedEvent.getItem();
        if (!mediaPreparedEvent.isFlag()) {
            seekBar.setMax(mediaItem.getDuration());
            maxTimeText.setText(FormatUtils.formatDuration(mediaPreparedEvent.getItem().getDuration()));
        }
        titleText.setText(MediaUtils.getDisplayName(mediaItem));
    }

    /**
     * Player progress is not applied while the user holds the seek bar, so it does not jump under
     * the finger.
     */
    @Subscribe
    public void onMusicProgressChanged(IndexHolder progressChangedEvent) {
        if (!seekBar.isPressed()) {
            seekBar.setProgress(progressChangedEvent.getIndex());
        }
    }

    @Subscribe
    public void onMusicStateChanged(StateHolder playStateChangedEvent) {
        playButton.setSelected(playStateChangedEvent.getFlag());
    }

    @Subscribe
    public void onSpeedChanged(FloatHolder holder) {
        if (speedText != null) {
            speedText.setText(holder.getValue() + "X");
        }
    }

    /**
     * The volume button shows as selected when the player is muted or the volume is zero.
     */
    @Subscribe
    public void onVolumeChanged(IntHolder volumeChangedEvent) {
        volumeButton.setSelected(AudioController.getInstance().isMuted() || volumeChangedEvent.getValue() == 0);
    }

    /**
     * While locked, this only toggles the whole view, showing the bottom-only bar with the
     * auto-hide armed if playing, or hiding it and restoring the controls. The second block acts
     * only when unlocked, leaving full screen to show the overlay or returning to it to hide.
     */
    void togglePanels() {
        if (isLocked()) {
            if (getVisibility() == View.VISIBLE) {
                setVisibility(View.GONE);
                restoreControls(true);
                removeCallbacks(hideRunnable);
            } else {
                setVisibility(View.VISIBLE);
                showBottomOnly(false);
                if (AudioController.getInstance().isPlaying()) {
                    postDelayed(hideRunnable, 3000L);
                }
            }
        }
        if (!overlayShown) {
            if (!isLocked()) {
                VideoTransformer.setFullScreen(activity, false);
                showOverlay(true);
            }
        } else {
            if (!isLocked()) {
                VideoTransformer.setFullScreen(activity, true);
                hide(true);
            }
        }
    }

    @Override
    public void onEvent(Object event) {

    }


    /**
     * In private mode a release outside the allowed range seeks to the range start; otherwise it
     * seeks to the bar's position. In bottom-only mode the release also notifies the controller
     * and ends that mode with animation.
     */
    @Override
    public void onStopTrackingTouch(SeekBar2 seekbar) {
        AudioController.getInstance().seekTo(AudioController.getInstance().isPrivateMode() && !AudioController.getInstance().isInRange(seekbar.getProgress()) ? AudioController.getInstance().getRangeStart() : seekbar.getProgress(), false);
        controller.setBrightnessOffset(seekbar.getThumbCenter());
        controller.onPlayStateChanged(false);
        if (controllerHidden) {
            if (controller != null) {
                controller.onTouchDown();
            }
            restoreBottomBar(true);
        }
    }

    /**
     * A swipe over the video drives the seek bar in gesture mode, using the current item's
     * duration as its range.
     */
    public void onSeekGesture(MotionEvent event, float offset) {
        seekBar.setGestureSeek(true, AudioController.getInstance().getCurrentItem().getDuration());
        seekBar.onGestureSeek(event, offset);
    }

    /**
     * A view that is not on screen never runs its animations, so they are skipped.
     */
    public boolean isAnimationDisabled() {
        return !isShown() || getWidth() == 0;
    }

    /**
     * True while a swipe seek started through onSeekGesture is in progress.
     */
    public boolean isDragging() {
        return seekBar.isGestureSeeking();
    }

    /**
     * Ends a seek by swipe over the video, so the bar follows the player again.
     */
    public void finishDrag(MotionEvent event) {
        seekBar.setGestureSeek(false, seekBar.getMax());
    }

    /**
     * Locked: a 12dp bar with no thumb, margin or padding, and a smaller bottom padding for the
     * panel. Unlocked: a 48dp bar with thumb, 8dp right margin and 10dp padding on each side. The
     * 16dp base gives the panel 16dp sides, 8dp top and either 4dp or 8dp bottom.
     */
    public void updateSeekBarLayout() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) seekBar.getLayoutParams();
        int padding = DensityUtils.dp2px(activity, 16);
        if (isLocked()) {
            params.height = DensityUtils.dp2px(activity, 12);
            params.rightMargin = 0;
            seekBar.setPadding(0, 0, 0, 0);
            seekBar.setDrawThumb(false);
            bottomView.setPadding(padding, padding / 2, padding, padding / 4);
        } else {
            seekBar.setDrawThumb(true);
            params.height = DensityUtils.dp2px(activity, 48);
            params.rightMargin = DensityUtils.dp2px(activity, 8);
            int seekPadding = DensityUtils.dp2px(activity, 10);
            seekBar.setPadding(seekPadding, seekPadding, seekPadding, seekPadding);
            bottomView.setPadding(padding, padding / 2, padding, padding / 2);
        }
        seekBar.setLayoutParams(params);
    }

    public void setController(VideoController controller) {
        this.controller = controller;
    }

    public void setDisplayView(VideoDisplayView displayView) {
        this.displayView = displayView;
    }

    /**
     * Shows the lock icon and hides or restores the side and top panels. The layout branch reads
     * the controller's lock state rather than the argument, so the controller should hold the new
     * state before this is called.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void setLocked(boolean locked) {
        lockButton.setVisibility(locked ? VISIBLE : GONE);
        animator.clearAnimations();
        topView.setVisibility(locked ? GONE : VISIBLE);
        rightView.setVisibility(locked ? GONE : VISIBLE);
        leftView.setVisibility(locked ? GONE : VISIBLE);
        if (isLocked()) {
            showBottomOnly(false);
        } else {
            restoreControls(false);
        }
        // Orientation changes only when the stored mode is 0 (follow the sensor). Locking pins the
        // current orientation, directly on API 18 and above, otherwise by picking portrait or
        // landscape and keeping a reverse request if one is active; unlocking returns to sensor
        // control.
        if (PlayerPrefs.getInstance().getScreenOrientation() == 0) {
            if (locked) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT){
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    }else{
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                } else {
                    if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }else{
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }
}
