/*
 * Shows a short-lived overlay that adds up repeated fast-forward taps into one jump and reports
 * through its return value whether the caller should seek. Each call to fastForward extends the
 * jump by stepSeconds, shows the total, and restarts a 600 ms idle timer. When the timer fires,
 * resetTask clears the running state, fades the oval and removes the overlay. If the total would
 * reach the end of the current item, the call shows the remaining time instead, shows a toast, and
 * starts counting again from zero.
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

import app.overlay.FormatUtils;
import app.overlay.PlayerPrefs;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.OvalOverlayRightView;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.library.ToastUtil;

import video.player.mediaplayer.hdvideoplayer.R;

public class FastForwardOverlay extends BaseOverlay {
    private View rootView;
    private ImageView fastForwardImage;
    private TextView timeText;
    private OvalOverlayRightView ovalView;
    private AnimationDrawable frameAnimation;
    /**
     * Number of taps in the current burst; each tap adds one stepSeconds to the jump.
     */
    private int seekCount = 0;
    /**
     * The player value recorded on the first tap of a burst, which the jump is added to.
     */
    private long startPosition = 0;
    /**
     * True when the next tap starts a new burst rather than extending the current one.
     */
    private boolean canStart = true;
    /**
     * Seconds per tap. In createView it is replaced by the fast_time array entry chosen in
     * PlayerPrefs.
     */
    private int stepSeconds = 10;
    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            seekCount = 0;
            startPosition = 0;
            canStart = true;
            // The state is cleared before the fade starts, so a tap during the fade begins a new
            // burst.
            ovalView.animate().alpha(0.1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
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

    public FastForwardOverlay(VideoPlayActivity videoPlayActivity) {
        super(videoPlayActivity);
    }

    public boolean fastForward() {
        show2();
        // Undoes any partial fade left from a previous burst.
        ovalView.setAlpha(1);
        boolean seek = false;
        if (canStart) {
            canStart = false;
            startPosition = AudioController.getInstance().getPlayerIndex();
        } else {
            if (resetTask != null) {
                // Cancels the pending idle timer, so the reset is pushed back by another 600 ms
                // from this tap.
                rootView.removeCallbacks(resetTask);
            }
        }
        seekCount++;
        String time;
        // Stop accumulating once the jump would reach the end of the current item.
        if (startPosition + stepSeconds * seekCount * 1000 >= AudioController.getInstance().getCurrentItem().getDuration()) {
            time = "[+" + FormatUtils.formatDuration(AudioController.getInstance().getCurrentItem().getDuration() - startPosition) + "]";
            ToastUtil.show(activity, R.string.video_play_fast_end);
            seekCount = 0;
            canStart = true;
        } else {
            seek = true;
            time = "[+" + FormatUtils.formatDuration(stepSeconds * seekCount * 1000) + "]";
        }

        timeText.setText(time);
        if (frameAnimation != null) {
            frameAnimation.start();
        }
        // Each call schedules the reset again, so the overlay goes away only after 600 ms with no
        // taps.
        rootView.postDelayed(resetTask, 600);
        return seek;
    }

    @Override
    public void show2() {
        super.show2();
    }

    @Override
    protected View createView() {
        rootView = activity.getLayoutInflater().inflate(R.layout.layout_video_overlay_fast_forward, null);
        timeText = (TextView) rootView.findViewById(R.id.fast_forward_time_text);
        fastForwardImage = (ImageView) rootView.findViewById(R.id.fast_forward_image);
        ovalView = (OvalOverlayRightView) rootView.findViewById(R.id.oval_over_view);
        frameAnimation = (AnimationDrawable) fastForwardImage.getBackground();
        // The saved preference is used as an index into the fast_time array, and the value at that
        // index becomes the step.
        stepSeconds = activity.getResources().getIntArray(R.array.fast_time)[PlayerPrefs.getInstance().getFastForwardTime()];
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
        // Returns false so the base overlay does not set up touch blocking for this overlay.
        return false;
    }

}
