/*
 * Runs volume fades as ValueAnimator progress between 0 and 1, reported to a FadeCallback.
 * fadeVolume animates upward, accelerating over 3 s for a fade-in and running 1 s otherwise, while
 * fadeOut animates downward linearly over 1 s and ends in onFadeEnd. Every fade, stop and reset
 * works on the main thread, re-posting itself through MainHandler when called elsewhere, and each
 * cancels both animators first so at most one runs. The volatile playing and paused flags,
 * settable from any thread, decide whether a fade runs or the callback jumps straight to its end
 * state.
 */
package com.prisario.mediaplayer.player.module;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.lb.library.MainHandler;
import com.lb.library.thread.TaskExecutor;

public class FadeAnimator implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    private ValueAnimator fadeInAnimator, fadeOutAnimator;
    private FadeCallback callback;
    private float lastFraction;
    private volatile boolean playing, paused;

    public FadeAnimator(FadeCallback callback) {
        this.callback = callback;
    }

    /**
     * Listeners are removed before cancel so a cancelled animator fires no onAnimationEnd here;
     * stop and the else branches report the end state themselves.
     */
    private void cancelAnimators() {
        if (fadeInAnimator != null) {
            fadeInAnimator.removeAllUpdateListeners();
            fadeInAnimator.removeAllListeners();
            fadeInAnimator.cancel();
            fadeInAnimator = null;
        }
        if (fadeOutAnimator != null) {
            fadeOutAnimator.removeAllUpdateListeners();
            fadeOutAnimator.removeAllListeners();
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }
    }

    public void stop() {
        if (TaskExecutor.isMainThread()) {
            cancelAnimators();
            if (callback != null) {
                callback.onFadeEnd();
            }
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            });
        }
    }

    /**
     * Always posts, even on the main thread, so the jump to full progress happens on a later
     * main-loop pass.
     */
    public void reset() {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                cancelAnimators();
                if (callback != null) {
                    callback.onFadeStart();
                    callback.onFadeProgress(1);
                }
            }
        });
    }

    public void fadeOut() {
        if (TaskExecutor.isMainThread()) {
            cancelAnimators();
            if (playing) {
                fadeOutAnimator = ValueAnimator.ofFloat(1, 0);
                fadeOutAnimator.setDuration(1000);
                fadeOutAnimator.setInterpolator(new LinearInterpolator());
                fadeOutAnimator.addUpdateListener(this);
                fadeOutAnimator.addListener(this);
                fadeOutAnimator.start();
            } else {
                if (callback != null) {
                    callback.onFadeEnd();
                }
            }
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    fadeOut();
                }
            });
        }
    }

    public void fadeVolume(boolean fadeIn) {
        if (TaskExecutor.isMainThread()) {
            cancelAnimators();
            // A fade-in runs unless paused, and any other call runs only while playing; otherwise
            // the callback is set straight to full progress.
            if (fadeIn && !paused || !fadeIn && playing) {
                fadeInAnimator = ValueAnimator.ofFloat(0, 1);
                fadeInAnimator.setDuration(fadeIn ? 3000 : 1000);
                fadeInAnimator.setInterpolator(new AccelerateInterpolator());
                fadeInAnimator.addUpdateListener(this);
                fadeInAnimator.addListener(this);
                fadeInAnimator.start();
            } else {
                if (callback != null) {
                    callback.onFadeStart();
                    callback.onFadeProgress(1);
                }
            }
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    fadeVolume(fadeIn);
                }
            });
        }
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }


    @Override
    public void onAnimationStart(Animator animator) {
        // Resetting to -1 makes the first update of each run report, since every animated value
        // differs from it by more than 0.05; only the rising animator reports a start.
        lastFraction = -1;
        if (callback != null && animator == fadeInAnimator) {
            callback.onFadeProgress(0);
            callback.onFadeStart();
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Only the falling animator ends with onFadeEnd, and only when it runs to completion,
        // since cancelAnimators detaches listeners first.
        if (callback != null && animator == fadeOutAnimator) {
            callback.onFadeEnd();
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        // Progress is thinned to steps over 0.05 plus both endpoints: after reporting 0.30, a
        // value of 0.34 is skipped and 0.36 is reported.
        if ((value == 0) || (value == 1) || Math.abs(lastFraction - value) > 0.05f) {
            lastFraction = value;
            if (callback != null) {
                callback.onFadeProgress(value);
            }
        }
    }

    public interface FadeCallback {
        void onFadeStart();

        void onFadeEnd();

        void onFadeProgress(float fraction);
    }
}
