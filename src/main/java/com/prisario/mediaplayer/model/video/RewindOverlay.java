/*
 * Shows a short-lived rewind indicator that adds up repeated rewind presses. Each stepRewind call
 * shows the overlay, counts one more step of stepSeconds and shows the total in the label. A task
 * posted 500 ms after the latest press fades the overlay, clears the counters and removes it.
 * Presses closer together than that therefore add up into one burst.
 */
package com.prisario.mediaplayer.model.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.OvalOverlayLeftView;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.library.ToastUtil;

import app.overlay.FormatUtils;
import app.overlay.PlayerPrefs;

import video.player.mediaplayer.hdvideoplayer.R;

public class RewindOverlay extends BaseOverlay {

    private TextView timeText;
    private ImageView rewindImage;
    private OvalOverlayLeftView overlayView;
    private View rootView;

    /**
     * pressCount, totalDuration and firstPress are shared by stepRewind and resetTask. pressCount
     * counts the steps in the current burst, and firstPress marks where a burst starts.
     */
    private int pressCount = 0;
    /**
     * Playback position in milliseconds, captured on the first press of a burst.
     */
    private long totalDuration = 0;
    private boolean firstPress = true;
    private AnimationDrawable frameAnimation;
    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            pressCount = 0;
            totalDuration = 0;
            firstPress = true;
            // Fades to 0.1 over 250 ms, then stops the animation and removes the overlay.
            // stepRewind sets alpha back to 1, so the next press restores it.
            overlayView.animate().alpha(0.1f).setDuration(250).setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (frameAnimation != null) {
                        frameAnimation.stop();
                    }
                    remove();
                }
            });

        }
    };
    /**
     * Defaults to 10 seconds; createView replaces it with the fast_time entry chosen in
     * PlayerPrefs.
     */
    private int stepSeconds = 10;

    public RewindOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    /** 向后快进指定时长 */
    public boolean stepRewind() {
        show2();
        overlayView.setAlpha(1f);
        boolean movedForward;
        if (firstPress) {
            firstPress = false;
            totalDuration = AudioController.getInstance().getPlayerIndex();
        } else {
            // Cancels the pending reset so the burst continues. The first press of a burst has no
            // reset pending.
            if (resetTask != null)
                rootView.removeCallbacks(resetTask);
        }
        ++pressCount;
        // With position 25000 and 10-second steps: the first press gives 15000, label
        // [-formatDuration(10000)], and returns true. The second gives 5000 and returns true. The
        // third gives -5000, so the label shows the whole 25000, a toast appears, and false is
        // returned.
        long progress = totalDuration - pressCount * stepSeconds * 1000;
        String text;
        if (progress <= 0) {
            text = "[-" + FormatUtils.formatDuration(totalDuration) + "]";
            movedForward = false;
            ToastUtil.show(activity, R.string.video_play_rewind_start);
        } else {
            text = "[-" + FormatUtils.formatDuration(pressCount * stepSeconds * 1000) + "]";
            movedForward = true;
        }
        timeText.setText(text);
        if (frameAnimation != null)
            frameAnimation.start();
        // Posted again on every press, so the reset runs 500 ms after the last press.
        rootView.postDelayed(resetTask, 500);
        return movedForward;
    }

    @Override
    public void show2() {
        super.show2();
    }

    @Override
    protected View createView() {
        rootView = activity.getLayoutInflater().inflate(R.layout.layout_video_overlay_rewind, null);
        timeText = rootView.findViewById(R.id.rewind_time_text);
        rewindImage = rootView.findViewById(R.id.rewind_image);
        overlayView = rootView.findViewById(R.id.oval_over_view);

        frameAnimation = (AnimationDrawable) rewindImage.getBackground();

        int[] fastForwardTimes = activity.getResources().getIntArray(R.array.fast_time);
        stepSeconds = fastForwardTimes[PlayerPrefs.getInstance().getFastForwardTime()];

        return rootView;
    }

    @Override
    public void remove() {
        super.remove();
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    protected boolean needsTouchBlock() {
        return false;
    }
}
