/*
 * Shows a brightness tip with an icon, a label and a thumbless bar, and changes the activity
 * window's screenBrightness. adjustBrightness first shows the overlay through show2. On first
 * attach, show2 builds the view in createView and seeds the bar from getCurrentBrightness.
 * adjustBrightness then moves the bar by a delta, writes the new fraction to the window and
 * PlayerPrefs, and updates the text and icon. Static helpers read or set window brightness for any
 * Activity and fall back to the system setting. The right margin of the seek row follows the
 * screen orientation.
 */
package com.prisario.mediaplayer.model.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.mediaplayer.view.commen.SeekBarNoThumb;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.library.DensityUtils;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;
import app.theme.ThemeManager2;
import app.overlay.PlayerPrefs;
import app.intent.UiUtils;

import video.player.mediaplayer.hdvideoplayer.R;

public class BrightnessOverlay extends BaseOverlay {
    private LinearLayout seekParent;

    public BrightnessOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    /**
     * Returns the window brightness as 0..1. A screenBrightness of -1 means the window follows the
     * system, so the system setting (0..255) is read and divided by 255; 128 gives about 0.502. If
     * that read throws, the result is 0.
     */
    public static float getScreenBrightness(Activity activity) {
        float nowBrightnessValue = -1;
        android.view.Window localWindow = activity.getWindow();
        WindowManager.LayoutParams localLayoutParams;
        if (localWindow != null && (localLayoutParams = localWindow.getAttributes()) != null) {
            nowBrightnessValue = localLayoutParams.screenBrightness;
        }
        if (nowBrightnessValue == -1) {
            try {
                int value = Settings.System.getInt(activity.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, 1);
                nowBrightnessValue = ((float) value) / 255;
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
        if (nowBrightnessValue == -1) {
            nowBrightnessValue = 0;
        }
        return nowBrightnessValue;
    }

    public static void setScreenBrightness(Activity activity, float size) {
        android.view.Window localWindow = activity.getWindow();
        if (localWindow != null) {
            WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
            if (localLayoutParams != null) {
                // The changed attributes take effect only once they are handed back through
                // setAttributes.
                localLayoutParams.screenBrightness = size;
                localWindow.setAttributes(localLayoutParams);
                PlayerPrefs.getInstance().setBrightness(size);
            }
        }
    }

    /**
     * Writes the absolute fraction to the window and to PlayerPrefs; subclasses can override this
     * to apply brightness another way.
     */
    protected void applyBrightness(float delta, float brightness) {
        android.view.Window window = activity.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (layoutParams != null) {
                layoutParams.screenBrightness = brightness;
                window.setAttributes(layoutParams);
                PlayerPrefs.getInstance().setBrightness(brightness);
            }
        }
    }

    public void adjustBrightness(float delta) {
        // show2 must run first, because it creates seekBar, text and icon, which are null before
        // the first createView.
        show2();
        // Turns bar progress into a fraction: 40 of max 100 is 0.4, and a delta of 0.15 gives
        // 0.55, so the bar is set to 55 and the label reads 55%.
        float currentProgress = (float) seekBar.getProgress() / seekBar.getMax();
        // Clamping to 0..1 makes repeated swipes stop at the ends instead of running past them.
        float newProgress = androidx.core.math.MathUtils.clamp(currentProgress + delta, 0.0F, 1.0F);
        seekBar.setProgress((int) (newProgress * seekBar.getMax()));
        int brightnessPercent = (int) (newProgress * 100);
        // A fraction that truncates to 0 percent, that is below 0.01, shows the off string instead
        // of 0%.
        String brightnessText = brightnessPercent == 0
                ? activity.getString(R.string.cl_brightness) + ": " + activity.getString(R.string.off)
                : activity.getString(R.string.cl_brightness) + ": " + brightnessPercent + "%";
        applyBrightness(delta, newProgress);
        text.setText(brightnessText);
        int iconResource = getBrightnessIcon(newProgress);
        // A resource id of 0 means no icon, so the image view is hidden instead of being set.
        if (iconResource != 0) {
            icon.setImageResource(iconResource);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * Passing -1 keeps the current value: it is read through getScreenBrightness and written back,
     * which also stores it in PlayerPrefs.
     */
    public void setBrightness(Activity activity, float brightness) {
        float brightnessValue = brightness;
        if (brightness == -1) {
            brightnessValue = getScreenBrightness(activity);
        }
        setScreenBrightness(activity, brightnessValue);
    }

    @Override
    protected void addToLayout() {
        super.addToLayout();
        // Runs only when the view is being attached, so the bar starts at the live brightness of
        // the screen.
        seekBar.setProgress((int) (getCurrentBrightness() * seekBar.getMax()));
    }

    @Override
    public void show2() {
        super.show2();
    }

    private ImageView icon;
    private TextView text;
    private SeekBarNoThumb seekBar;

    private View view2;

    @Override
    protected View createView() {
        // Inflated without a parent; BaseOverlay supplies the layout params when it adds the view.
        view2 = activity.getLayoutInflater().inflate(R.layout.layout_video_player_brightness_tip, null);

        icon = (ImageView) view2.findViewById(R.id.video_play_tip_image);
        text = (TextView) view2.findViewById(R.id.video_play_tip_text);
        seekBar = (SeekBarNoThumb) view2.findViewById(R.id.video_play_tip_progress);
        seekBar.setProgressDrawable(createProgressDrawable());
        view2.setBackgroundColor(Color.RED);
        seekParent = (LinearLayout) view2.findViewById(R.id.layout_seek_parent);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) seekParent.getLayoutParams();
        // When the screen is wider than tall the right margin is 36dp, otherwise 12dp;
        // onConfigurationChanged repeats this for the new orientation because the view is kept,
        // not rebuilt.
        layoutParams.rightMargin = DensityUtils.dp2px(activity, ScreenUtils.getScreenWidth(activity) > ScreenUtils.getScreenHeight(activity) ? 36 : 12);
        return view2;
    }

    @Override
    public void remove() {
        super.remove();
    }

    @Override
    protected int getViewHeight() {
        return FrameLayout.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getViewWidth() {
        return FrameLayout.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // seekParent stays null until createView has run, so configuration changes before the
        // first show are ignored.
        if (seekParent != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) seekParent.getLayoutParams();
            layoutParams.rightMargin = DensityUtils.dp2px(activity, newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 36 : 12);
        }

    }

    protected int getBrightnessIcon(float progress) {
        // The low icon is used below half brightness: 0.3 gives the low icon and 0.5 the high one.
        return progress < 0.5F ? R.drawable.video_ic_player_brightness_low : R.drawable.video_ic_player_brightness_high;
    }

    /**
     * Returns 0..1 like getScreenBrightness but works in 0..255 units. The window fraction is
     * scaled by 255, so the follow-system value -1 becomes -255, and that value triggers the read
     * of the system setting.
     */
    protected float getCurrentBrightness() {
        float brightnessValue = -1;
        android.view.Window localWindow = activity.getWindow();
        if (localWindow != null) {
            WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
            if (localLayoutParams != null) {
                brightnessValue = localLayoutParams.screenBrightness * 255;
            }
        }
        if (brightnessValue == -255) {
            try {
                int value = Settings.System.getInt(activity.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, 1);
                brightnessValue = value;
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
        // -1 remains only when the window or its attributes are null, and that case is reported as
        // 0.
        if (brightnessValue == -1) {
            brightnessValue = 0;
        }
        // A system value of 204 gives 0.8.
        return brightnessValue / 255;
    }

    protected Drawable createProgressDrawable() {
        final int cornerRadius = DensityUtils.dp2px(activity, 5);
        // The track is white at 0x80 alpha (about half opaque), and the filled part uses the
        // current theme colour, with corners of 5dp converted to pixels.
        return UiUtils.createProgressDrawable(0x80ffffff, ThemeManager2.getInstance().getCurrentTheme().getThemeColor(), cornerRadius);
    }

}
