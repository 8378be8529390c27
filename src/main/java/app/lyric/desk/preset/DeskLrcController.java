/*
 * Builds and runs a floating overlay window that shows synchronized lyrics with playback buttons
 * and a settings panel for lyric color, transparency and font size. show() inflates the layout
 * once, subscribes to the event bus, pushes the current playback state into the views, restores
 * saved preferences and adds the window. hide() unsubscribes and removes it. While the window is
 * shown, bus events keep the lyrics, play mode, favourite mark, play/pause state and lyric time
 * current. The controller is also its own Runnable, hiding the controls five seconds after showing
 * or after a touch ends, and it writes color, alpha, size and vertical position changes back to
 * MusicPreferences.
 */
package app.lyric.desk.preset;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.model.lrc.desk.DeskLrcLinearLayout;
import com.prisario.music.model.lrc.desk.DeskLrcManager;
import com.prisario.music.model.lrc.desk.DeskLrcToast;
import com.prisario.music.model.lrc.desk.GradientUtil;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;
import com.lb.library.ApplicationHolder;
import com.lb.library.DensityUtils;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;
import com.lb.library.SdkUtil;
import com.lb.library.ToastUtil;

import app.wrap.item.EmptyHolder;
import app.wrap.item.MediaItemWrapper;
import app.wrap.value.IndexHolder;
import app.wrap.value.SourceFactory;
import app.wrap.value.StateHolder;
import app.overlay.MusicPreferences;
import app.lyric.loader.LyricLoader;
import app.intent.PulseAnimator;
import app.intent.UiUtils;
import app.playmode.PlayModeHelper;

import com.squareup.otto.Subscribe;
import app.event.EventBus;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Serves as click listener, seek bar listener, touch and drag listener for the overlay, and as the
 * Runnable posted to auto-hide the controls; initView registers each role on its views.
 */
public class DeskLrcController implements
        View.OnClickListener,
        Runnable,
        SeekBar.SeekBarListener,
        DeskLrcLinearLayout.OnTouchAndClickListener,
        DeskLrcLinearLayout.OnActionListener {
    /**
     * Font size bounds used by changeFontSize, which moves in steps of FONT_SIZE_STEP and clamps
     * to this range; for example 22 grows to 24, and 24 stays 24 so nothing is saved.
     * updateZoomButtons tests the sizes for equality with these bounds.
     */
    private static int MAX_FONT_SIZE = 24;
    private static int MIN_FONT_SIZE = 14;
    private static int FONT_SIZE_STEP = 2;

    private WindowManager windowManager;
    private LayoutParams layoutParams;
    private DeskLrcLinearLayout lrcLayout;
    private DeskLrcToast toast;
    private ImageView playPauseButton;
    private ImageView favoriteButton;
    private ImageView modeButton;
    private LyricView lyricView;
    private View settingLayout;
    private ViewFlipper viewFlipper;
    private TextView customColorText;
    private TextView presetColorText;
    private SeekBar currentColorSeekBar;
    private SeekBar normalColorSeekBar;
    private DeskLyricPresetPanel colorPresets;
    private SeekBar alphaSeekBar;
    private ImageView fontZoomOutButton;
    private ImageView fontZoomInButton;

    /**
     * Largest allowed window y, computed as screen height minus the overlay height; moveByOffset
     * clamps y to 0..maxY, and refreshMaxY recomputes it after the overlay's height changes.
     */
    private int maxY;

    /**
     * Gradient stops for the current-line color bar; this array both paints the bar's progress
     * drawable and is interpolated with progress / 100 to pick the chosen color.
     */
    public static final int[] CURRENT_COLORS = new int[]{
            -11170817,
            -572604,
            -3053,
            -14745794,
            -16193834
    };

    /**
     * Gradient stops for the other lyric lines; it has one extra leading stop ahead of the same
     * five values as CURRENT_COLORS and is used the same way by the normal color bar.
     */
    public static final int[] NORMAL_COLORS = new int[]{
            -1, -11170817, -572604, -3053, -14745794, -16193834
    };

    @SuppressLint("ClickableViewAccessibility")
    private void initView(Context context) {
        if (lrcLayout == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new LayoutParams();
            layoutParams.type = SdkUtil.isAtLeastOreo() ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_SYSTEM_ALERT;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.horizontalMargin = DensityUtils.dp2px(context, 10.0F);
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.x = 0;

            // Inflating through a theme wrapper lets the layout resolve AppTheme attributes
            // whatever context the caller passes in.
            ContextThemeWrapper wrapContext = new ContextThemeWrapper(context, R.style.AppTheme);
            lrcLayout = (DeskLrcLinearLayout) LayoutInflater.from(wrapContext).inflate(R.layout.layout_desk_lrc, null);
            lyricView = lrcLayout.findViewById(R.id.desk_lrc_view);
            modeButton = lrcLayout.findViewById(R.id.desk_lrc_mode);
            favoriteButton = lrcLayout.findViewById(R.id.desk_lrc_favorite);
            playPauseButton = lrcLayout.findViewById(R.id.desk_lrc_play_pause);

            settingLayout = lrcLayout.findViewById(R.id.setting_layout);
            viewFlipper = lrcLayout.findViewById(R.id.viewFlipper);
            customColorText = lrcLayout.findViewById(R.id.desk_lrc_custom_color);
            presetColorText = lrcLayout.findViewById(R.id.desk_lrc_preset_color);
            currentColorSeekBar = lrcLayout.findViewById(R.id.desk_lrc_current_color_seekBar);
            normalColorSeekBar = lrcLayout.findViewById(R.id.desk_lrc_normal_color_seekBar);
            // The preset panel gets the lyric view and both color bars so that picking a preset
            // can recolor the lyrics and move the bars.
            colorPresets = new DeskLyricPresetPanel(wrapContext, (RecyclerView) lrcLayout.findViewById(R.id.recyclerview), lyricView, currentColorSeekBar, normalColorSeekBar);
            alphaSeekBar = lrcLayout.findViewById(R.id.desk_lrc_alpha_seekBar);
            fontZoomOutButton = lrcLayout.findViewById(R.id.desk_lrc_font_zoom_out);
            fontZoomInButton = lrcLayout.findViewById(R.id.desk_lrc_font_zoom_in);

            lrcLayout.findViewById(R.id.desk_lrc_previous).setOnClickListener(this);
            lrcLayout.findViewById(R.id.desk_lrc_next).setOnClickListener(this);
            lrcLayout.findViewById(R.id.desk_lrc_local).setOnClickListener(this);
            lrcLayout.findViewById(R.id.desk_lrc_cancel).setOnClickListener(this);
            lrcLayout.findViewById(R.id.desk_lrc_lock).setOnClickListener(this);
            lrcLayout.findViewById(R.id.desk_lrc_setting).setOnClickListener(this);
            playPauseButton.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
            modeButton.setOnClickListener(this);
            presetColorText.setOnClickListener(this);
            customColorText.setOnClickListener(this);
            fontZoomOutButton.setOnClickListener(this);
            fontZoomInButton.setOnClickListener(this);

            currentColorSeekBar.setOnSeekBarChangeListener(this);
            normalColorSeekBar.setOnSeekBarChangeListener(this);
            alphaSeekBar.setOnSeekBarChangeListener(this);
            // Color bars run 0..100 and map to a gradient fraction of 0..1; the alpha bar runs
            // 0..60 and gets 40 added, giving alpha 0.40..1.00.
            currentColorSeekBar.setMax(100);
            normalColorSeekBar.setMax(100);
            alphaSeekBar.setMax(60);
            currentColorSeekBar.setProgressDrawable(GradientUtil.createGradientDrawable(CURRENT_COLORS));
            normalColorSeekBar.setProgressDrawable(GradientUtil.createGradientDrawable(NORMAL_COLORS));

            // Measures with zero specs, which mean UNSPECIFIED, when the layout has not been
            // measured yet.
            if (lrcLayout.getMeasuredHeight() == 0) {
                lrcLayout.measure(0, 0);
            }
            maxY = ScreenUtils.getScreenHeight(wrapContext) - lrcLayout.getHeight();
            // Starts from the saved vertical position, or half of maxY when none is saved.
            layoutParams.y = MusicPreferences.getInstance().getDeskLrcPosition(maxY / 2);
            moveByOffset(0, false);

            lrcLayout.setOnActionListener(this);
            ((DeskLrcLinearLayout) lrcLayout.findViewById(R.id.desk_lrc_parent_layout)).setOnTouchAndClickListener(this);
        }
    }

    /**
     * Shifts the window vertically and clamps the result; with maxY 1500 and y 1480, an offset of
     * +50 gives 1500 and an offset of -2000 gives 0. Works only while attached, because
     * updateViewLayout needs a view in the window. update is true for drags, which save the
     * position, and false for the initial placement.
     */
    private void moveByOffset(float offset, boolean update) {
        if (isShowing()) {
            layoutParams.y = (int) Math.max(0, Math.min(maxY, layoutParams.y + offset));
            windowManager.updateViewLayout(lrcLayout, layoutParams);
            if (update) {
                MusicPreferences.getInstance().setDeskLrcPosition(layoutParams.y);
            }
        }
    }

    /**
     * Selects the preset or custom tab and flipper page (0 preset, 1 custom). With apply false
     * only the tabs switch, as on tab clicks; with apply true the colors are re-applied too. In
     * custom mode the saved bar positions set the colors; a saved progress of 50 becomes fraction
     * 0.5 of the gradient.
     */
    private void updateColorMode(boolean preset, boolean apply) {
        presetColorText.setSelected(preset);
        customColorText.setSelected(!preset);
        viewFlipper.setDisplayedChild(preset ? 0 : 1);
        if (apply) {
            if (preset) {
                colorPresets.applySelectedPreset();
            } else {
                int progress = MusicPreferences.getInstance().getDeskLrcCustomCurrentColorPosition();
                currentColorSeekBar.setProgress(progress);
                int color = GradientUtil.interpolateColor(CURRENT_COLORS, progress / 100f);
                currentColorSeekBar.setThumbOverlayColor(color);
                lyricView.setCurrentTextColor(color);
                progress = MusicPreferences.getInstance().getDeskLrcCustomNormalColorPosition();
                normalColorSeekBar.setProgress(progress);
                color = GradientUtil.interpolateColor(NORMAL_COLORS, progress / 100f);
                normalColorSeekBar.setThumbOverlayColor(color);
                lyricView.setNormalTextColor(color);
            }
        }
    }

    /**
     * Steps the saved size and applies it only when it changed, so a click at a limit does no
     * work; decreasing from 14 computes 12, clamps back to 14, and stops.
     */
    private void changeFontSize(boolean increase) {
        int oldSize = MusicPreferences.getInstance().getDeskLrcSize();
        int newSize = increase ? (oldSize + FONT_SIZE_STEP > MAX_FONT_SIZE ? MAX_FONT_SIZE : oldSize + FONT_SIZE_STEP)
                : (oldSize - FONT_SIZE_STEP < MIN_FONT_SIZE ? MIN_FONT_SIZE : oldSize - FONT_SIZE_STEP);
        if (newSize != oldSize) {
            MusicPreferences.getInstance().setDeskLrcSize(newSize);
            lyricView.setTextSize(newSize, false);
            updateZoomButtons(newSize);
        }
    }

    /**
     * Applies saved alpha and font size to the bars and lyric view; a saved alpha of 0.7 gives
     * alpha progress 30.
     */
    private void restoreSettings() {
        float alpha = MusicPreferences.getInstance().getDeskLrcAlpha();
        // the alpha seek bar covers 0.4 .. 1.0, so progress is offset by 40
        alphaSeekBar.setProgress((int) (alpha * 100) - 40);
        lyricView.setAlpha(alpha);

        int size = MusicPreferences.getInstance().getDeskLrcSize();
        lyricView.setTextSize(size, false);
        updateZoomButtons(size);
    }

    /**
     * Both zoom buttons are reset to selected first, so moving away from a limit marks its button
     * selected again; only the button pointing past a reached limit is deselected.
     */
    private void updateZoomButtons(int size) {
        fontZoomInButton.setSelected(true);
        fontZoomOutButton.setSelected(true);
        if (size == MAX_FONT_SIZE) {
            fontZoomInButton.setSelected(false);
        } else if (size == MIN_FONT_SIZE) {
            fontZoomOutButton.setSelected(false);
        }
    }

    /**
     * Posted so the height is read after the next layout pass, once shown or hidden panels or a
     * new font size have changed it.
     */
    private void refreshMaxY() {
        lrcLayout.post(new Runnable() {
            @Override
            public void run() {
                maxY = ScreenUtils.getScreenHeight(settingLayout.getContext()) - lrcLayout.getHeight();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Routes clicks by view id. Previous, play/pause, next and favourite are refused while a
        // video is the current item.
        switch (view.getId()) {
            case R.id.desk_lrc_mode:
                AudioController.getInstance().setPlayMode(PlayModeHelper.getNextMode());
                break;
            case R.id.desk_lrc_previous:
                if (!checkUnsupportedMedia())
                    AudioController.getInstance().playPrevious();
                break;
            case R.id.desk_lrc_play_pause:
                if (!checkUnsupportedMedia())
                    AudioController.getInstance().togglePlayback();
                break;
            case R.id.desk_lrc_next:
                if (!checkUnsupportedMedia())
                    AudioController.getInstance().playNext();
                break;
            // Opens the app's welcome screen from the application context and shows a hint toast
            // over the overlay.
            case R.id.desk_lrc_local:
                Context context = ApplicationHolder.getInstance().getApplication();
                context.startActivity(UiUtils.createWelcomeIntent(context));
                new DeskLrcToast(context).show(R.string.start_page_tip);
                break;
            case R.id.desk_lrc_setting:
                // Toggles the settings panel and its background together; when opening, the tab
                // follows whether a preset is saved, with -1 meaning custom colors. The height
                // changes either way, so maxY is refreshed.
                if (settingLayout.getVisibility() == View.VISIBLE) {
                    settingLayout.setVisibility(View.GONE);
                    lrcLayout.findViewById(R.id.desk_lrc_setting_bg).setVisibility(View.GONE);
                } else {
                    settingLayout.setVisibility(View.VISIBLE);
                    lrcLayout.findViewById(R.id.desk_lrc_setting_bg).setVisibility(View.VISIBLE);
                    updateColorMode(MusicPreferences.getInstance().getDeskLrcPresetColorPosition() != -1, false);
                }
                refreshMaxY();
                break;
            case R.id.desk_lrc_cancel:
                DeskLrcManager.getInstance().setEnabled(false);
                break;
            case R.id.desk_lrc_favorite:
                // Pulses the button only when toggleFavorite returns true.
                if (checkUnsupportedMedia())
                    return;
                MediaItem item = AudioController.getInstance().getCurrentItem();
                if (AudioController.getInstance().toggleFavorite(item)) {
                    PulseAnimator.getInstance().startPulse(view);
                }
                break;
            case R.id.desk_lrc_lock:
                // A lock click locks the window through DeskLrcManager.
                DeskLrcManager.getInstance().setLocked(true);
                break;
            case R.id.desk_lrc_preset_color:
                updateColorMode(true, false);
                break;
            case R.id.desk_lrc_custom_color:
                updateColorMode(false, false);
                break;
            case R.id.desk_lrc_font_zoom_out:
                changeFontSize(false);
                refreshMaxY();
                break;
            case R.id.desk_lrc_font_zoom_in:
                changeFontSize(true);
                refreshMaxY();
                break;
        }
    }

    /**
     * Returns true and shows a notice when the current item is a video; a null item returns false
     * and the action goes ahead. One DeskLrcToast is created lazily and reused.
     */
    private boolean checkUnsupportedMedia() {
        MediaItem item = AudioController.getInstance().getCurrentItem();
        if (item != null && item.isVideo()) {
            Application context = ApplicationHolder.getInstance().getApplication();
            if (toast == null) {
                toast = new DeskLrcToast(context);
            }
            toast.show(R.string.unsupport_media_file);
            return true;
        }
        return false;
    }

    @Subscribe
    public void onLrcChanged(EmptyHolder emptyEvent) {
        MediaItem item = AudioController.getInstance().getCurrentItem();
        LyricLoader.loadLyric(lyricView, item);
    }

    @Subscribe
    public void onModeChanged(SourceFactory modeEvent) {
        // Shows the overlay icon for the player's current mode instead of using the event's value.
        modeButton.setImageResource(PlayModeHelper.getDesktopLrcIcon(AudioController.getInstance().getPlayMode()));
    }

    @Subscribe
    public void onMusicChanged(MediaItemWrapper itemChangedEvent) {
        LyricLoader.loadLyric(lyricView, itemChangedEvent.getItem());
        favoriteButton.setSelected(itemChangedEvent.getItem().isFavourite());
    }

    @Subscribe
    public void onMusicStateChanged(StateHolder playStateChangedEvent) {
        // The event flag drives the selected state of the play/pause button.
        playPauseButton.setSelected(playStateChangedEvent.getFlag());
    }

    @Subscribe
    public void onMusicProgressChanged(IndexHolder progressChangedEvent) {
        // The event's index is passed as the lyric view's current time, which drives which line is
        // highlighted.
        lyricView.setCurrentTime(progressChangedEvent.getIndex());
    }

    @Override
    public void run() {
        setControlsVisible(false);
    }

    /**
     * Init errors are logged and leave lrcLayout null, so nothing is shown. The parent check keeps
     * a second call from adding the window or registering on the bus twice. Handlers are called
     * directly after registering because bus events arrive only on later changes; a locked overlay
     * starts with its controls hidden.
     */
    public void show(Context context) {
        try {
            initView(context);
        } catch (Exception e) {
            Logger.error("DeskLurUiController", e);
        }
        if (lrcLayout != null && lrcLayout.getParent() == null) {
            EventBus.getInstance().register(this);
            onModeChanged(SourceFactory.of(AudioController.getInstance().getPlayMode()));
            onMusicChanged(MediaItemWrapper.of(AudioController.getInstance().getCurrentItem()));
            onMusicProgressChanged(IndexHolder.of(AudioController.getInstance().getPlayerIndex()));
            onMusicStateChanged(StateHolder.of(AudioController.getInstance().isPlaying()));
            setLocked(MusicPreferences.getInstance().isDeskLrcLock(), false);
            setControlsVisible(!MusicPreferences.getInstance().isDeskLrcLock());
            updateColorMode(MusicPreferences.getInstance().getDeskLrcPresetColorPosition() != -1, true);
            restoreSettings();
            try {
                windowManager.addView(lrcLayout, layoutParams);
                lrcLayout.postDelayed(this, 5000);
            } catch (Exception e) {
                Logger.error("DeskLurUiController", e);
            }
        }
    }

    public boolean isShowing() {
        // A parent exists only while the layout is attached to the window manager.
        return lrcLayout != null && lrcLayout.getParent() != null;
    }

    /**
     * Unsubscribes, drops a pending auto-hide and removes the window. The finally block detaches
     * the layout from any remaining parent so the next show() passes its getParent() == null
     * check.
     */
    public void hide() {
        if (isShowing()) {
            EventBus.getInstance().unregister(this);
            try {
                lrcLayout.removeCallbacks(this);
                windowManager.removeView(lrcLayout);
            } catch (Exception e) {
                Logger.error("DeskLurUiController", e);
            } finally {
                if (lrcLayout.getParent() != null) {
                    ((ViewGroup) lrcLayout.getParent()).removeView(lrcLayout);
                }
            }
        }
    }

    /**
     * May run before initView, so it returns when there is no layout. Hiding makes the top bar
     * INVISIBLE, which keeps its space, but the bottom bar GONE, which removes it, and also closes
     * the settings panel; the height changes, so maxY is refreshed.
     */
    public void setControlsVisible(boolean visible) {
        if (lrcLayout == null) return;
        if (visible) {
            lrcLayout.findViewById(R.id.desk_lrc_top).setVisibility(View.VISIBLE);
            lrcLayout.findViewById(R.id.desk_lrc_bottom).setVisibility(View.VISIBLE);
            lrcLayout.findViewById(R.id.desk_lrc_content).setBackgroundResource(R.drawable.shape_desk_lrc);
        } else {
            lrcLayout.findViewById(R.id.desk_lrc_top).setVisibility(View.INVISIBLE);
            lrcLayout.findViewById(R.id.desk_lrc_bottom).setVisibility(View.GONE);
            lrcLayout.findViewById(R.id.desk_lrc_content).setBackgroundResource(R.color.transparent);
            settingLayout.setVisibility(View.GONE);
        }
        lrcLayout.findViewById(R.id.desk_lrc_setting_bg).setVisibility(View.GONE);
        refreshMaxY();
    }

    /**
     * Sets the static texts again so strings for a new locale are picked up, and reloads the
     * current item's lyric.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (lrcLayout != null) {
            presetColorText.setText(R.string.preset_color);
            customColorText.setText(R.string.custom_color);
            ((TextView) lrcLayout.findViewById(R.id.title1)).setText(R.string.present);
            ((TextView) lrcLayout.findViewById(R.id.title2)).setText(R.string.next_sentence);
            onMusicChanged(MediaItemWrapper.of(AudioController.getInstance().getCurrentItem()));
        }
    }

    public void setLocked(boolean lock, boolean showTips) {
        // a locked window lets touches pass through to the apps below
        layoutParams.flags = lock ? layoutParams.flags | LayoutParams.FLAG_NOT_TOUCHABLE
                : layoutParams.flags & ~LayoutParams.FLAG_NOT_TOUCHABLE;
        // The flags are stored even when not shown, so the next addView uses them.
        if (isShowing()) {
            windowManager.updateViewLayout(lrcLayout, layoutParams);
        }
        if (showTips) {
            Context context = ApplicationHolder.getInstance().getApplication();
            ToastUtil.show(context, lock ? R.string.desk_lrc_locked_tips : R.string.desk_lrc_unlocked_tips, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (seekBar == currentColorSeekBar) {
                int color = GradientUtil.interpolateColor(CURRENT_COLORS, progress / 100f);
                currentColorSeekBar.setThumbOverlayColor(color);
                lyricView.setCurrentTextColor(color);
            } else if (seekBar == normalColorSeekBar) {
                int color = GradientUtil.interpolateColor(NORMAL_COLORS, progress / 100f);
                normalColorSeekBar.setThumbOverlayColor(color);
                lyricView.setNormalTextColor(color);
            } else if (seekBar == alphaSeekBar) {
                lyricView.setAlpha((40 + progress) / 100f);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == currentColorSeekBar) {
            MusicPreferences.getInstance().setDeskLrcCustomCurrentColorPosition(seekBar.getProgress());
        } else if (seekBar == normalColorSeekBar) {
            MusicPreferences.getInstance().setDeskLrcCustomNormalColorPosition(seekBar.getProgress());
        } else if (seekBar == alphaSeekBar) {
            float alpha = (40 + seekBar.getProgress()) / 100f;
            MusicPreferences.getInstance().setDeskLrcAlpha(alpha);
            return;
        } else {
            return;
        }
        MusicPreferences.getInstance().setDeskLrcPresetColorPosition(-1);
        colorPresets.syncSelectedIndex();
    }

    @Override
    public void onActionDown(View view) {
        lrcLayout.removeCallbacks(this);
    }

    @Override
    public void onActionUp(View view) {
        lrcLayout.postDelayed(this, 5000);
    }

    @Override
    public void onTap(View view) {
        boolean visible = lrcLayout.findViewById(R.id.desk_lrc_top).getVisibility() != View.VISIBLE;
        setControlsVisible(visible);
    }

    @Override
    public void onDrag(View view, float offsetY) {
        moveByOffset((int) offsetY, true);
    }
}
