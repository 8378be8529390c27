/*
 * Coordinates the video screen's touch gestures, overlay bar and pop-up panels, and turns surface
 * callbacks into seek, scale, brightness and play/pause calls on the shared AudioController and
 * the hosting activity. The constructor registers itself with the overlay view, the surface and a
 * FrameLoader, builds most panels, and starts unlocked. The callback and dialogPanel fields arrive
 * later through their setters, and several methods use callback directly, so setCallback must run
 * before them. Each touch starts with onTouchDown resetting gesture state, scroll callbacks build
 * up a pending seek, and onTouchRelease commits it. The lock flag and whether the lock or fast
 * panel is attached decide which gestures act at all.
 */
package com.prisario.music.model.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.math.MathUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.model.video.BrightnessOverlay;
import com.prisario.mediaplayer.model.video.CaptureOverlay;
import com.prisario.mediaplayer.model.video.ContinuePlayOverlay;
import com.prisario.mediaplayer.model.video.DoubleSpeedOverlay;
import com.prisario.mediaplayer.model.video.EqualizerPanel;
import com.prisario.mediaplayer.model.video.FastForwardOverlay;
import com.prisario.mediaplayer.model.video.FramePreviewOverlay;
import com.prisario.mediaplayer.model.video.QueueOverlay;
import com.prisario.mediaplayer.model.video.RewindOverlay;
import com.prisario.mediaplayer.model.video.SleepOverlay;
import com.prisario.mediaplayer.model.video.SubtitleSettingPanel;
import com.prisario.mediaplayer.model.video.VideoABView;
import com.prisario.mediaplayer.model.video.VideoDisplayView;
import com.prisario.mediaplayer.model.video.VideoSpeedOverlay;
import com.prisario.mediaplayer.model.video.VolumeTipView;
import com.prisario.mediaplayer.model.video.ZoomTipView;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.PlayerListenerHub;
import com.prisario.mediaplayer.view.SurfaceOverlayView;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtil;

import app.media.core.task.FrameLoader;
import app.overlay.PlayerPrefs;
import app.overlay.VideoTransformer;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Acts as both the frame-load listener, through onPlayerEvent, and the surface touch listener,
 * which delivers every gesture callback below.
 */
public class VideoController implements FrameLoader.Listener, SurfaceOverlayView.SurfaceTouchListener {
    private VideoPlayActivity activity;
    private FrameLoader eventBus;
    private VideoOverlayView overlayView;
    private VideoABView abView;
    private SleepOverlay brightnessPanel;
    private FastForwardOverlay coverPanel;
    private EqualizerPanel fastPanel;
    private CaptureOverlay cutPanel;
    private DoubleSpeedOverlay infoPanel;
    private BrightnessOverlay gestureController;
    private ZoomTipView speedController;
    private RewindOverlay progressPanel;
    private VolumeTipView playbackController;
    private FramePreviewOverlay callback;
    /**
     * Set only by a type 2 scroll. onTouchRelease reads it to decide whether to show the overlay
     * again.
     */
    private boolean seeking = false;
    /**
     * A value of -1 means no seek drag has happened in the current touch. Any other value is the
     * pending target that onTouchRelease passes to seekTo.
     */
    private int seekPosition;
    private SubtitleSettingPanel lockPanel;
    private QueueOverlay timePanel;
    private VideoSpeedOverlay volumePanel;
    private ContinuePlayOverlay dialogPanel;
    /**
     * Set only by updateLock, which also pushes the same value to the overlay and the surface.
     */
    private boolean locked;
    /**
     * Running total of type 1 scroll movement. It is cleared when it triggers a step or when a new
     * touch begins.
     */
    private float scrollDistance = 0.0f;
    private SurfaceOverlayView surfaceView;

    public VideoController(VideoPlayActivity activity, VideoOverlayView overlayView, VideoDisplayView videoDisplayView, VideoABView videoABView, SurfaceOverlayView surfaceOverlayView) {
        this.activity = activity;
        this.overlayView = overlayView;
        overlayView.setController(this);
        this.overlayView.setDisplayView(videoDisplayView);
        this.abView = videoABView;
        eventBus = new FrameLoader();
        this.eventBus.setListener(this);
        gestureController = new BrightnessOverlay(this.activity);
        playbackController = new VolumeTipView(this.activity);
        surfaceView = surfaceOverlayView;
        surfaceView.setOnSurfaceTouchListener(this);
        cutPanel = new CaptureOverlay(this.activity);
        volumePanel = new VideoSpeedOverlay(this.activity);
        brightnessPanel = new SleepOverlay(this.activity);
        timePanel = new QueueOverlay(this.activity);
        lockPanel = new SubtitleSettingPanel(this.activity);
        fastPanel = new EqualizerPanel(this.activity);
        speedController = new ZoomTipView(this.activity);
        progressPanel = new RewindOverlay(this.activity);
        coverPanel = new FastForwardOverlay(this.activity);
        infoPanel = new DoubleSpeedOverlay(this.activity);
        // Passing false for animated starts unlocked without showing the lock or unlock toast.
        updateLock(false, false);
    }

    public void setOverlayPosition(int position, boolean updateWidgets) {
        overlayView.setRatioMode(position, updateWidgets);
    }

    /**
     * Toggles the overlay. When it is hidden, it enters full screen unless locked and shows it;
     * otherwise it calls showOverlay(false). For a non-null item it then refreshes the preview and
     * asks the FrameLoader for a frame. Example: position 90000 with a duration of 60000 becomes
     * 60000, and -5 becomes 0.
     */
    public void playMediaItem(MediaItem mediaItem, int position) {
        callback.show2();
        if (!overlayView.isShowing()) {
            if (!isLocked()) {
                VideoTransformer.setFullScreen(this.activity, true);
            }
            overlayView.showOverlay(true);
            if (activity.getThumbOverlay() != null) {
                activity.getThumbOverlay().setOverlayShown(true);
            }
        } else {
            overlayView.showOverlay(false);
        }
        if (mediaItem != null) {
            int newPosition;
            // Clamps the requested position to the range 0 to getDuration(), which is what the
            // preview and the frame load both receive.
            newPosition = MathUtils.clamp(position, 0, mediaItem.getDuration());
            callback.updateProgress(mediaItem, newPosition);
            // Request code 11 is answered in onPlayerEvent with the frame bitmap
            eventBus.load(11, mediaItem, newPosition);
        }
    }

    /**
     * While playing it only shows the preview. Otherwise it removes the volume tip, the preview
     * and the brightness overlay.
     */
    public void onPlayStateChanged(boolean isPlaying) {
        if (isPlaying) {
            callback.show2();
            return;
        }
        playbackController.remove();
        callback.remove();
        gestureController.remove();
    }

    public void setCallback(FramePreviewOverlay deV2Captrue) {
        callback = deV2Captrue;
    }

    /**
     * Hides the overlay first so it does not cover the tip, then passes the direction to
     * playbackController.adjustVolume. Type 1 scroll steps call this method.
     */
    public void applySeekStep(boolean isSeekForward) {
        if (overlayView.isShowing()) {
            overlayView.restoreBottomBar(false);
            overlayView.hide(true);
        }
        playbackController.adjustVolume(isSeekForward);
    }

    public void onPauseVideo() {
        if (overlayView.isShowing()) {
            overlayView.hide(true);
        }
        // Without a dialog panel it returns here, so the fromFloat flag is left unchanged.
        if (this.dialogPanel == null) {
            return;
        }
        // The resume dialog shows only when playback did not come from the floating player and the
        // resume preference equals 2. The flag is cleared afterwards, so the next pause is judged
        // on its own.
        if (activity != null && !activity.isFromFloat() && PlayerPrefs.getInstance().getResumePlayVideo() == 2) {
            dialogPanel.show2();
        }
        activity.setFromFloat(false);
    }

    /**
     * Like the other open methods, it hides the overlay first so only one layer is visible. The
     * brightness variant neither restores the bottom bar nor forces full screen.
     */
    public void openFastPanel() {
        if (overlayView.isShowing()) {
            overlayView.hide(true);
            overlayView.restoreBottomBar(false);
        }
        VideoTransformer.setFullScreen(activity, true);
        fastPanel.show2();
    }

    public void openTimePanel() {
        if (overlayView.isShowing()) {
            overlayView.hide(true);
            overlayView.restoreBottomBar(false);
        }
        VideoTransformer.setFullScreen(activity, true);
        timePanel.show2();
    }

    public void openBrightnessPanel() {
        if (overlayView.isShowing()) {
            overlayView.hide(true);
        }
        this.brightnessPanel.show2();
    }

    public void openVolumePanel() {
        if (overlayView.isShowing()) {
            overlayView.hide(true);
            overlayView.restoreBottomBar(false);
        }
        VideoTransformer.setFullScreen(activity, true);
        this.volumePanel.show2();
    }

    public void openLockPanel() {
        if (overlayView.isShowing()) {
            overlayView.hide(true);
            overlayView.restoreBottomBar(false);
        }
        VideoTransformer.setFullScreen(activity, true);
        this.lockPanel.show2();
    }

    /**
     * Passes the activity's current state and position to the overlay's countdown. hideOverlayInfo
     * clears it by passing STATE_OFF and 0.
     */
    public void showProgress() {
        overlayView.updateTimingCountdown(activity.getPlayState(), activity.getPlaybackPosition());
    }

    public void hideOverlayInfo() {
        overlayView.updateTimingCountdown(PlayerListenerHub.STATE_OFF, 0);
    }

    public void setAbVisible(boolean isVisible) {
        abView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void hideOverlay() {
        overlayView.togglePanels();
    }

    /**
     * Converts the fraction to an integer percent by truncation before calling syncSpeed. For
     * example, 0.755 gives 75. Nothing happens if the panel is null.
     */
    public void setVolumeLevel(float volumeLevel) {
        if (volumePanel != null) {
            volumePanel.syncSpeed((int) (volumeLevel * 100));
        }
    }

    @Override
    public void onScaleFinished(float nowScale) {
        // The combined scale is clamped first. It then snaps only when strictly within 0.1 of a
        // step, and the steps are at least 0.25 apart, so at most one branch can match. Example: a
        // current scale of 1.0 times 1.08 gives 1.08, which snaps to 1.0. A result of 1.2 is 0.2
        // from 1.0 and 0.3 from 1.5, so it stays 1.2.
        float scale = clampSpeed(nowScale);
        // Snap to the nearest common step when close enough
        if (Math.abs(scale - 0.25f) < 0.1f) {
            scale = 0.25f;
        } else if (Math.abs(scale - 0.5f) < 0.1f) {
            scale = 0.5f;
        } else if (Math.abs(scale - 1.0f) < 0.1f) {
            scale = 1.0f;
        } else if (Math.abs(scale - 1.5f) < 0.1f) {
            scale = 1.5f;
        } else if (Math.abs(scale - 2.0f) < 0.1f) {
            scale = 2.0f;
        } else if (Math.abs(scale - 2.5f) < 0.1f) {
            scale = 2.5f;
        }
        speedController.showPercent(scale);
        activity.setVideoScale(scale);
    }

    @Override
    public void onLongPressStart() {
        // Double speed starts only if neither the lock panel nor the fast panel is attached, the
        // screen is unlocked, and the player is playing. onTouchRelease restores the speed.
        if (lockPanel != null && lockPanel.isAttached()) {
            return;
        }
        if (fastPanel != null && fastPanel.isAttached()) {
            return;
        }
        if (isLocked()) {
            return;
        }
        if (infoPanel == null || !AudioController.getInstance().isPlaying()) {
            return;
        }
        if (overlayView.isShowing()) {
            overlayView.hide(true);
        }
        infoPanel.beginDoubleSpeed();
    }

    @Override
    public void onTouchDown() {
        // Clears per-touch state so values from the previous gesture cannot leak into a new seek
        // or step.
        seekPosition = -1;
        seeking = false;
        scrollDistance = 0.0f;
    }

    @Override
    public void onScrollAdjust(MotionEvent e, SurfaceOverlayView view, int type, float horizontalDiff, float verticalDiff) {
        if (lockPanel != null && lockPanel.isAttached()) {
            return;
        }
        if (fastPanel != null && fastPanel.isAttached()) {
            return;
        }
        // A type 2 scroll moves a pending seek target. The real seek happens only on release.
        if (type == 2) {
            MediaItem item = overlayView.getMediaItem();
            if (item == null) {
                return;
            }
            // The first move of a touch seeds the target from getPlayerIndex(). Later moves build
            // on the running value.
            if (seekPosition == -1) {
                seekPosition = AudioController.getInstance().getPlayerIndex();
            }
            // A full-width drag spans 120 seconds in landscape and 60 in portrait. Example: in
            // landscape, horizontalDiff 0.1 adds 0.1 × 120 × 1000 = 12000. The sum is then clamped
            // to 0 to the item's duration.
            int total = ScreenUtils.isLandscape(activity) ? 120 : 60;
            seekPosition = MathUtils.clamp((int) (seekPosition + horizontalDiff * total * 1000), 0, item.getDuration());
            overlayView.onSeekGesture(e, seekPosition);
            seeking = true;
        } else if (type == 0) {
            onVolumeGesture(horizontalDiff);
        } else if (type == 1) {
            // Small moves add up until their total reaches 0.1 either way. Then one step fires in
            // the direction of the sign. Example: three moves of 0.04 total 0.12, which gives one
            // forward step.
            scrollDistance += horizontalDiff;
            if (Math.abs(scrollDistance) >= 0.1f) {
                applySeekStep(scrollDistance > 0);
                scrollDistance = 0.0f;
            }
        }
    }

    @Override
    public void onMultiTouchStart(float endX, float endY) {
        VideoTransformer.setPivotPoint(endX, endY);
    }

    @Override
    public void onSingleTap(SurfaceOverlayView view) {
        if (lockPanel != null && lockPanel.isAttached()) {
            return;
        }
        if (fastPanel != null && fastPanel.isAttached()) {
            return;
        }
        hideOverlay();
    }

    @Override
    public void onDoubleTapZone(SurfaceOverlayView view, int tag) {
        if (lockPanel != null && lockPanel.isAttached()) {
            return;
        }
        if (fastPanel != null && fastPanel.isAttached()) {
            return;
        }
        // The preference selects an entry of fast_time, and that entry times 1000 is the jump.
        // Example: an entry of 10 moves the position by 10000.
        int[] fastTimeList = activity.getResources().getIntArray(R.array.fast_time);
        int fastTimePosition = fastTimeList[PlayerPrefs.getInstance().getFastForwardTime()];
        int position = -1;
        // Tag 5 rewinds, but only while the fast-forward overlay is not attached, and the result
        // is floored at 0. If stepRewind returns false, it seeks to 1 and returns before the
        // common seek below.
        if (PlayerPrefs.getInstance().isDoubleTap() && tag == 5 && !coverPanel.isAttached()) {
            position = Math.max(0, AudioController.getInstance().getPlayerIndex() - fastTimePosition * 1000);
            if (!progressPanel.stepRewind()) {
                AudioController.getInstance().seekTo(1, false);
                return;
            }
        } else if (PlayerPrefs.getInstance().isDoubleTap() && tag == 6 && !progressPanel.isAttached()) {
            position = Math.min(AudioController.getInstance().getCurrentItem().getDuration(), AudioController.getInstance().getPlayerIndex() + fastTimePosition * 1000);
            // When fast-forward reports false, playback seeks to one before the end, so
            // getDuration() - 1.
            if (!coverPanel.fastForward()) {
                AudioController.getInstance().seekTo(AudioController.getInstance().getCurrentItem().getDuration() - 1, true);
                return;
            }
        } else if (!coverPanel.isAttached() && !progressPanel.isAttached()) {
            if (AudioController.getInstance().isPlaying()) {
                AudioController.getInstance().pausePlayback();
                activity.showNativeAd();
            } else {
                AudioController.getInstance().startPlayback();
            }
        }
        // Here -1 means no branch chose a target, as in the play/pause path.
        if (position != -1) {
            AudioController.getInstance().seekTo(position, false);
        }
    }

    @Override
    public void onPan(int endX, int endY) {
        activity.setVideoSize(endX, endY);
    }

    @Override
    public void onTouchRelease(MotionEvent event) {
        // Commits the seek from a type 2 drag and updates the overlay with the final position.
        if (seekPosition != -1) {
            AudioController.getInstance().seekTo(seekPosition, false);
            overlayView.onSeekGesture(event, seekPosition);
        }
        if (callback != null) {
            callback.remove();
        }
        if (gestureController != null) {
            gestureController.remove();
        }
        // The overlay is shown again only after a real seek drag, not after a tap or another
        // gesture.
        if (seeking && overlayView != null && overlayView.isShowing()) {
            overlayView.showOverlay(false);
        }
        if (overlayView != null && overlayView.isDragging()) {
            overlayView.finishDrag(event);
        }
        // Ends any double speed started by onLongPressStart, whether or not one was active.
        if (infoPanel != null) {
            infoPanel.restoreSpeed();
        }
    }

    @Override
    public void onGestureEnd() {
        activity.clearVideoTransform();
    }

    @Override
    public void onScale2(SurfaceOverlayView surfaceOverlayView, float scale) {
        // Applies the clamped scale live during the gesture. onScaleFinished does the snapping.
        activity.setVideoScaleAndApply(clampSpeed(scale));
        speedController.showPercent(clampSpeed(scale));
    }

    public void setBrightnessOffset(int offset) {
        // The indicator sits 16 dp, converted to pixels, below the given offset.
        float y = offset + DensityUtils.dp2px(this.activity, 16.0f);
        callback.moveIndicator(y);
    }

    /**
     * With a null item it does nothing.
     */
    public void captureFrame(MediaItem mediaItem) {
        if (mediaItem != null) {
            VideoTransformer.setFullScreen(this.activity, true);
            this.overlayView.hide(true);
            float[] resizeInfo = VideoTransformer.getVideoSize(activity, activity.getDisplayMode());
            // A zero width or height means the video size is unknown. In that case it shows an
            // error toast and captures nothing.
            if (resizeInfo[0] == 0.0f || resizeInfo[1] == 0.0f) {
                ToastUtil.show(this.activity, R.string.video_cut_error);
                return;
            }
            Bitmap bitmap = activity.getTextureView().getBitmap((int) resizeInfo[0], (int) resizeInfo[1]);
            // While isSubtitleShown is true, the captured bitmap is flipped horizontally before it
            // is shown.
            if (activity.isSubtitleShown()) {
                cutPanel.showBitmap(VideoTransformer.flipBitmapHorizontally(bitmap));
                return;
            } else {
                cutPanel.showBitmap(bitmap);
                return;
            }
        }
    }

    public float clampSpeed(float speed) {
        // Multiplies the activity's current scale by the gesture factor and limits the product to
        // 0.25 to 8. Example: 2.0 × 0.1 gives 0.2, which becomes 0.25, and 3.0 × 4 gives 12, which
        // becomes 8.
        return Math.min(Math.max(activity.getVideoScale() * speed, 0.25f), 8);
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Forwards to eight panels, as does hidePanels. infoPanel, coverPanel, progressPanel,
     * speedController and dialogPanel are not included.
     */
    public void showPanels() {
        timePanel.onShow();
        volumePanel.onShow();
        brightnessPanel.onShow();
        cutPanel.onShow();
        gestureController.onShow();
        playbackController.onShow();
        lockPanel.onShow();
        fastPanel.onShow();
    }

    public void hidePanels() {
        timePanel.onHide();
        volumePanel.onHide();
        brightnessPanel.onHide();
        cutPanel.onHide();
        gestureController.onHide();
        playbackController.onHide();
        lockPanel.onHide();
        fastPanel.onHide();
    }

    /**
     * Removes only the first attached panel in this fixed order and returns true. It returns false
     * when none is attached, so the caller can tell whether anything was closed.
     */
    public boolean dismissPanel() {
        if (timePanel.isAttached()) {
            timePanel.remove();
            return true;
        }
        if (volumePanel.isAttached()) {
            volumePanel.remove();
            return true;
        }
        if (this.brightnessPanel.isAttached()) {
            this.brightnessPanel.remove();
            return true;
        }
        if (this.dialogPanel != null && this.dialogPanel.isAttached()) {
            this.dialogPanel.remove();
            return true;
        }
        if (this.cutPanel.isAttached()) {
            this.cutPanel.remove();
            return true;
        }
        if (this.lockPanel.isAttached()) {
            this.lockPanel.remove();
            return true;
        }
        if (fastPanel != null && fastPanel.isAttached()) {
            this.fastPanel.remove();
            return true;
        }
        return false;
    }

    /**
     * Forwards the new configuration to the overlay, the eight panels handled by showPanels, and
     * infoPanel.
     */
    public void onConfigurationChanged(Configuration configuration) {
        overlayView.onConfigurationChanged(configuration);
        timePanel.onConfigurationChanged(configuration);
        volumePanel.onConfigurationChanged(configuration);
        brightnessPanel.onConfigurationChanged(configuration);
        cutPanel.onConfigurationChanged(configuration);
        gestureController.onConfigurationChanged(configuration);
        playbackController.onConfigurationChanged(configuration);
        lockPanel.onConfigurationChanged(configuration);
        fastPanel.onConfigurationChanged(configuration);
        infoPanel.onConfigurationChanged(configuration);
    }

    public void notifyCallback() {
        if (callback != null) {
            callback.resetIndicator();
        }
    }

    /**
     * Hides the overlay and restores the bottom bar, then passes the offset to
     * gestureController.adjustBrightness. Type 0 scrolls call this method.
     */
    public void onVolumeGesture(float offset) {
        if (overlayView.isShowing()) {
            overlayView.restoreBottomBar(false);
            overlayView.hide(true);
        }
        gestureController.adjustBrightness(offset);
    }

    public void setScreenBrightness(Activity activity, float brightness) {
        gestureController.setBrightness(activity, brightness);
    }

    @Override
    public void onPlayerEvent(int action, MediaItem item, Bitmap bitmap) {
        // Only request code 11, issued by playMediaItem, is handled. Any other code is ignored.
        if (action == 11) {
            callback.setFrameBitmap(bitmap);
        }
    }

    public void setDialogPanel(ContinuePlayOverlay continuePlayOverlay) {
        dialogPanel = continuePlayOverlay;
    }

    /**
     * The animated flag only controls the toast. The lock state is always pushed to the overlay,
     * the surface and the activity.
     */
    public void updateLock(boolean locked, boolean animated) {
        if (animated) {
            ToastUtil.show(activity, locked ? R.string.play_lock : R.string.play_unlock);
        }
        this.locked = locked;
        overlayView.setLocked(locked);
        surfaceView.setLocked(locked);
        // Subtitle dragging is enabled exactly when the screen is locked.
        activity.setSubtitleDragEnabled(locked);
    }

    public void setSpeedLabel(String label) {
        speedController.showText(label);
    }
}
