/*
 * Double speed is a two-call cycle: beginDoubleSpeed saves the value from getVolume(1) once,
 * switches the controller to double speed and shows the label. restoreSpeed hands that saved value
 * back through setPitch and removes the label. savedSpeed is the shared state: -1 means no double
 * speed is in effect, and any value of 0 or more is the one to go back to.
 */
package com.prisario.mediaplayer.model.video;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lb.library.DensityUtils;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.video.VideoPlayActivity;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Plays at double speed while the user holds a finger on the video, with a label at the top;
 * letting go puts the speed back.
 */
public class DoubleSpeedOverlay extends BaseOverlay {

    private float savedSpeed = -1;

    public DoubleSpeedOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    public void beginDoubleSpeed() {
        // Saves only on the first call of a hold; a second call while already sped up keeps the
        // first value instead of saving the doubled one.
        if (savedSpeed < 0) {
            savedSpeed = AudioController.getInstance().getVolume(1);
        }
        AudioController.getInstance().setDoubleSpeed();
        show2();
    }

    public void restoreSpeed() {
        // Nothing was saved, so there is no speed to put back; a release without a hold does
        // nothing.
        if (savedSpeed < 0) {
            return;
        }
        AudioController.getInstance().setPitch(1, savedSpeed, false);
        savedSpeed = -1;
        remove();
    }

    public boolean isDoubleSpeed() {
        return savedSpeed >= 0;
    }

    @Override
    protected View createView() {
        FrameLayout layout = new FrameLayout(activity);
        TextView label = new TextView(activity);
        label.setText(R.string.video_double_speed_tip);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = DensityUtils.dp2px(activity, 8f);
        // With 8 dp as the padding unit, the label gets 16 dp left and right, 8 dp top and bottom,
        // and a 16 dp corner radius.
        label.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x66000000);
        background.setCornerRadius(padding * 2);
        label.setBackground(background);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        params.topMargin = DensityUtils.dp2px(activity, 48f);
        layout.addView(label, params);
        return layout;
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }
}
