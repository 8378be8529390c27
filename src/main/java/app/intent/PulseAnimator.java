/*
 * Plays one shared pulse animation on views. A lazily created singleton holds a single
 * ScaleAnimation that grows from half size to full size around the view's centre over 1000 ms,
 * eased by the elastic curve below.
 */
package app.intent;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

public class PulseAnimator {
    private static volatile PulseAnimator instance;
    private final ScaleAnimation scaleAnimation;

    private PulseAnimator() {
        scaleAnimation = new ScaleAnimation(
                0.5f, 1, 0.5f, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setInterpolator(new ElasticInterpolator(0.4f));
        scaleAnimation.setRepeatMode(Animation.REVERSE);
    }

    public static PulseAnimator getInstance() {
        if (instance == null) {
            // Double-checked locking; the volatile field makes the finished instance visible to
            // other threads.
            synchronized (PulseAnimator.class) {
                if (instance == null) {
                    instance = new PulseAnimator();
                }
            }
        }
        return instance;
    }

    public void startPulse(View view) {
        view.clearAnimation();
        view.startAnimation(scaleAnimation);
    }

    public static class ElasticInterpolator implements Interpolator {

        private final float period;

        public ElasticInterpolator(float period) {
            this.period = period;
        }

        @Override
        public float getInterpolation(float input) {
            // With period 0.4, input 0 gives 1×sin(−π/2)+1 = 0. Input 1 gives about
            // 0.001×sin(4.5π)+1 ≈ 1.001, so the scale ends just past full size.
            return (float) (Math.pow(2, -10 * input) * Math.sin((input - period / 4) * (2 * Math.PI) / period) + 1);
        }
    }
}
