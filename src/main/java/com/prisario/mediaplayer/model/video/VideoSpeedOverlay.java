/*
 * Lets the user set a playback speed between 0.25X and 4X, held as an integer percent (25 to 400),
 * through a seek bar, five preset buttons, plus and minus steps, a reset button and an editable
 * text field. The button, drag and edit-confirm paths write speedPercent, send speedPercent / 100
 * to AudioController.setPitch with the saved-speed preference flag, and then align the seek bar
 * (progress = percent - 25) and the label (percent / 100 followed by "X"). While focused, the text
 * field shows a bare number; otherwise it shows the "X" label. Typed text is read through
 * parseSpeed. createView must run before setSpeedPercent, which uses the views unguarded, while
 * syncSpeed and onConfigurationChanged check for null.
 */
package com.prisario.mediaplayer.model.video;

import android.content.res.Configuration;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.SelectorUtils;

import app.overlay.PlayerPrefs;
import com.lb.library.ScreenUtils;

import app.theme.ActionHandler;
import app.theme.Theme;
import app.theme.ThemeManager2;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 视频的播放速度设置
 */
public class VideoSpeedOverlay extends BaseOverlay implements View.OnClickListener, ActionHandler, SeekBar2.SeekBarChangeListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {


    /**
     * Current speed in percent, where 100 is normal speed; the clamping paths keep it within 25 to
     * 400.
     */
    private int speedPercent = 100;
    private SeekBar2 speedSeekBar;
    private ImageView bar1Image;
    private ImageView bar2Image;
    private ImageView bar3Image;
    private EditText speedEdit;
    private ImageView editImage;
    private LinearLayout speedLayout;
    /**
     * Tracks the edit field's focus so the edit button knows whether to open the editor or confirm
     * the typed value.
     */
    private boolean focused;
    /**
     * Returned by the edit field's touch listener: true consumes touches so the field can't be
     * tapped into, and false lets them through while editing is open.
     */
    private boolean touchEnabled = true;

    public VideoSpeedOverlay(VideoPlayActivity activit) {
        super(activit);
    }

    /**
     * Updates speedPercent from typed text, with or without a trailing X, and returns the label
     * for the resulting speed. Example: "1.5X" gives 1.5, then "1.50", then 150, and returns
     * "1.5X". Text with an X that isn't last, and null or empty text, leave the speed as it was.
     */
    private String parseSpeed(String editSpeed) {
        if (editSpeed != null && !editSpeed.isEmpty()) {
            try {
            if (editSpeed.contains("X")) {
                if (editSpeed.endsWith("X")) {
                    float tmepSpeed = Float.valueOf(editSpeed.substring(0, editSpeed.length() - 1));
                    // Values above 4 leave speedPercent unchanged, so the label falls back to the
                    // current speed; values below 0.25 clamp to 25. A non-numeric string keeps
                    // the current speed.
                    if (tmepSpeed <= 4 && tmepSpeed >= 0.25) {
                        // The float cast before the int cast matters: for 1.15 the double product
                        // is 114.999..., which truncates to 114, while the float rounds to 115.0
                        // and yields 115.
                        speedPercent = (int) (float) (100 * Double.valueOf(formatSpeed(tmepSpeed)));
                    } else if (tmepSpeed < 0.25) {
                        speedPercent = 25;
                    }
                }
            } else {
                float tmepSpeed = Float.valueOf(editSpeed);
                if (tmepSpeed <= 4 && tmepSpeed >= 0.25) {
                    speedPercent = (int) (float) (100 * Double.valueOf(formatSpeed(tmepSpeed)));
                } else if (tmepSpeed < 0.25) {
                    speedPercent = 25;
                }
            }
            } catch (NumberFormatException e) {
                // Unreadable text keeps the current speed.
            }
        }
        return speedToLabel(speedPercent);
    }

    /**
     * The US locale keeps the decimal separator a period so Double.valueOf can read the result.
     * "#.00" gives two decimals, e.g. 0.5 becomes ".50", which Double.valueOf still accepts.
     */
    private String formatSpeed(double tmepSpeed) {
        DecimalFormat grouping = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "US"));
        grouping.applyPattern("#.00");
        return grouping.format(tmepSpeed);
    }

    /**
     * Bare number shown while editing, e.g. 150 becomes "1.5".
     */
    public String speedToText(int speedPercent) {
        return speedPercent / 100f + "";
    }

    /**
     * The seek bar starts at 0 for 25 percent, so 400 percent maps to progress 375.
     */
    public int speedToProgress(int speedPercent) {
        return speedPercent - 25;
    }

    /**
     * Label shown when not editing, e.g. 25 becomes "0.25X".
     */
    public String speedToLabel(int speedPercent) {
        return speedPercent / 100f + "X";
    }

    /**
     * Does no clamping, so callers must pass a value within 25 to 400.
     */
    public void setSpeedPercent(int speedPercent) {
        this.speedPercent = speedPercent;
        AudioController.getInstance().setPitch(1, speedPercent / 100f, PlayerPrefs.getInstance().isPlaySpeedSave());
        speedSeekBar.setProgress(speedToProgress(this.speedPercent));
        speedEdit.setText(speedToLabel(this.speedPercent));
    }


    /**
     * Portrait uses the status bar height below and 10dp on each side; landscape uses 8dp below
     * and a sixth of the screen width on each side. The layout's params must be
     * LinearLayout.LayoutParams or the cast fails.
     */
    public void updateLayoutMargins(LinearLayout speedLayout) {
        boolean isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) speedLayout.getLayoutParams();
        params.bottomMargin = isPortrait ? ScreenUtils.getStatusBarHeight(activity) : DensityUtils.dp2px(activity, 8);
        params.leftMargin = isPortrait ? DensityUtils.dp2px(activity, 10) : ScreenUtils.getScreenWidth(activity) / 6;
        params.rightMargin = isPortrait ? DensityUtils.dp2px(activity, 10) : ScreenUtils.getScreenWidth(activity) / 6;
        speedLayout.setLayoutParams(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // speedLayout stays null until createView has run.
        if (speedLayout != null) {
            updateLayoutMargins(speedLayout);
        }
    }

    /**
     * When speed saving is on, the stored speed replaces the argument, e.g. a stored 1.25 becomes
     * 125. No setPitch call happens here; only the state and any existing views are updated.
     */
    public void syncSpeed(int speedPercent) {
        if (PlayerPrefs.getInstance().isPlaySpeedSave()) {
            speedPercent = (int) (PlayerPrefs.getInstance().getPlaySpeed()*100);
        }
        this.speedPercent = speedPercent;
        if (speedEdit != null) {
            speedEdit.setText(speedToLabel(speedPercent));
        }
        if (speedSeekBar != null) {
            speedSeekBar.setProgress(speedToProgress(this.speedPercent));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar2 seekBar) {

    }

    @Override
    protected View createView() {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_video_overlay_speed, null);
        speedSeekBar = view.findViewById(R.id.speed_seekbar);
        speedSeekBar.setSpeedSeekBar(true);
        bar1Image = view.findViewById(R.id.image_bar1);
        bar2Image = view.findViewById(R.id.image_bar2);
        bar3Image = view.findViewById(R.id.image_bar3);
        editImage = view.findViewById(R.id.image_speed_edit);
        editImage.setOnClickListener(this);
        speedSeekBar.setOnSeekBarChangeListener(this);
        // Starts from the stored speed when saving is on, otherwise from
        // AudioController.getVolume(1) scaled by 100.
        speedPercent = (int) (100 * (PlayerPrefs.getInstance().isPlaySpeedSave() ? PlayerPrefs.getInstance().getPlaySpeed() : AudioController.getInstance().getVolume(1)));
        speedSeekBar.setProgress(speedToProgress(speedPercent));
        speedEdit = view.findViewById(R.id.tv_curr_sp);
        speedEdit.setText(speedToLabel(speedPercent));
        speedEdit.setOnEditorActionListener(this);
        // Blocks direct taps on the field unless the edit button has opened it.
        speedEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return touchEnabled;
            }
        });
        speedEdit.setOnFocusChangeListener(this);
        view.findViewById(R.id.tv_speed1).setOnClickListener(this);
        view.findViewById(R.id.tv_speed2).setOnClickListener(this);
        view.findViewById(R.id.tv_speed3).setOnClickListener(this);
        view.findViewById(R.id.tv_speed4).setOnClickListener(this);
        view.findViewById(R.id.tv_speed5).setOnClickListener(this);
        view.findViewById(R.id.image_speed_add).setOnClickListener(this);
        view.findViewById(R.id.image_speed_sub).setOnClickListener(this);
        view.findViewById(R.id.image_speed_reset).setOnClickListener(this);
        speedLayout = view.findViewById(R.id.layout_speed_overlay);
        view.findViewById(R.id.speed_overlay_outside).setOnClickListener(this);
        updateLayoutMargins(speedLayout);
        // applyTheme below is called back for views marked "speedItem".
        ThemeManager2.getInstance().applyTheme(view, this);
        return view;
    }

    @Override
    protected boolean needsTouchBlock() {
        return true;
    }

    /**
     * Only drags change the speed. Programmatic setProgress calls still reach the marker logic,
     * which hides bar1Image, bar2Image and bar3Image while the speed is strictly between 90 and
     * 115, 190 and 215, and 286 and 310 percent.
     */
    @Override
    public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            speedPercent = progress + 25;
            AudioController.getInstance().setPitch(1, speedPercent / 100f, PlayerPrefs.getInstance().isPlaySpeedSave());
            speedEdit.setText(speedToLabel(speedPercent));
        }
        if (progress + 25 > 190 && progress + 25 < 215) {
            bar2Image.setImageAlpha(0);
        } else {
            bar2Image.setImageAlpha(255);
        }
        if (progress + 25 > 286 && progress + 25 < 310) {
            bar3Image.setImageAlpha(0);
        } else {
            bar3Image.setImageAlpha(255);
        }
        if (progress + 25 > 90 && progress + 25 < 115) {
            bar1Image.setImageAlpha(0);
        } else {
            bar1Image.setImageAlpha(255);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object obj, View symbol) {
        // TextViews marked "speedItem" get a color state list built from white and the theme
        // color. Returning true marks the view as handled; false leaves it to other handling.
        if ("speedItem".equals(obj)) {
            ((TextView) symbol).setTextColor(SelectorUtils.createColorStateList(Color.WHITE, theme.getThemeColor()));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // This local value shadows the field; setSpeedPercent writes the field.
        int speedPercent = 0;
        switch (v.getId()) {
            case R.id.image_speed_add:
                // Steps of 5 percent are clamped at the ends, e.g. 398 plus 5 gives 400, and 27
                // minus 5 gives 25.
                speedPercent = this.speedPercent + 5;
                if (speedPercent > 400) {
                    speedPercent = 400;
                }
                setSpeedPercent(speedPercent);
                break;
            case R.id.image_speed_sub: {
                speedPercent = this.speedPercent - 5;
                if (speedPercent < 25) {
                    speedPercent = 25;
                }
                setSpeedPercent(speedPercent);
                break;
            }
            case R.id.image_speed_reset: {
                speedPercent = 100;
                setSpeedPercent(speedPercent);
                break;
            }
            case R.id.tv_speed1: {
                speedPercent = 25;
                setSpeedPercent(speedPercent);
                break;
            }
            case R.id.tv_speed2: {
                speedPercent = 100;
                setSpeedPercent(speedPercent);
                break;
            }
            case R.id.tv_speed3: {
                speedPercent = 200;
                setSpeedPercent(speedPercent);
                break;
            }
            case R.id.tv_speed4: {
                speedPercent = 300;
                setSpeedPercent(speedPercent);
                break;
            }
            case R.id.tv_speed5: {
                speedPercent = 400;
                setSpeedPercent(speedPercent);
                break;
            }
            case R.id.image_speed_edit:
                // The first tap opens the field with the keyboard, and the next tap confirms the
                // value.
                if (!focused) {
                    touchEnabled = false;
                    speedEdit.requestFocus(speedEdit.getText().length());
                    KeyboardUtils.showKeyboard(speedEdit, activity);
                } else {
                    KeyboardUtils.hideKeyboard(speedEdit, activity);
                    String text = speedEdit.getText().toString();
                    // parseSpeed must set speedPercent before clearFocus, because the focus-loss
                    // handler redraws the label from the field.
                    String parseText = parseSpeed(text);
                    speedEdit.setText(parseText);
                    speedEdit.clearFocus();
                    AudioController.getInstance().setPitch(1, this.speedPercent / 100f, PlayerPrefs.getInstance().isPlaySpeedSave());
                    speedSeekBar.setProgress(speedToProgress(this.speedPercent));
                    touchEnabled = true;
                }
                break;
            case R.id.speed_overlay_outside:
                // A tap outside the panel closes the overlay.
                remove();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done or Enter confirms the same way the edit button's second tap does. Returning false
        // leaves the event to the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            String text = speedEdit.getText().toString();
            String parseText = parseSpeed(text);
            speedEdit.setText(parseText);
            speedEdit.clearFocus();
            AudioController.getInstance().setPitch(1, speedPercent / 100f, PlayerPrefs.getInstance().isPlaySpeedSave());
            speedSeekBar.setProgress(speedToProgress(this.speedPercent));
            touchEnabled = true;
        }
        return false;
    }

    /**
     * Gaining focus switches the icon to the done image, shows the bare number and puts the cursor
     * at the end.
     */
    @Override
    public void onFocusChange(View v, boolean focus) {
        if (editImage != null) {
            editImage.setImageResource(focus ? R.drawable.vector_done : R.drawable.vector_speed_edit);
        }
        if (focus) {
            speedEdit.setText(speedToText(speedPercent));
            speedEdit.setSelection(speedEdit.getText().length());
        }
        focused = focus;
        if (!focus) {
            touchEnabled = true;
            // An out-of-range value keeps the current speed and only restores the label
            String parseText = parseSpeed("1000");
            speedEdit.setText(parseText);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar2 seekBar) {

    }
}
