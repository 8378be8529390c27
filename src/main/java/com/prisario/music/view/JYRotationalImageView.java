/*
 * Image view that turns its content around its center at a steady rate while rotation is enabled
 * and the view is attached. An endless linear ObjectAnimator sets the degrees property, whose
 * setter stores the angle and invalidates, and onDraw rotates the canvas by it. Pausing records
 * the play time so a later start continues from the same angle.
 */
package com.prisario.music.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;

public class JYRotationalImageView extends AppCompatImageView {

    private ObjectAnimator animator;
    private long pausedPlayTime;
    private float degrees;
    private boolean rotateEnabled, attached;

    public JYRotationalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The animator finds setDegrees by reflection from this name, which is why the setter is
        // marked @Keep.
        animator = ObjectAnimator.ofFloat(this, "degrees", 0, 359f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // One turn per 30 seconds, about 12 degrees a second.
        animator.setDuration(30 * 1000);
    }

    private void updateAnimation() {
        // Both flags are needed to run; either one false pauses the animation.
        if (rotateEnabled && attached) {
            startAnimation();
        } else {
            pauseAnimation();
        }
    }

    private void pauseAnimation() {
        if (animator != null && animator.isRunning()) {
            // Read before cancel, since cancel ends the run; paused at 15000 ms, the view resumes
            // at about 180 degrees.
            pausedPlayTime = animator.getCurrentPlayTime();
            animator.cancel();
        }
    }

    private void startAnimation() {
        if (animator != null && !animator.isRunning()) {
            animator.start();
            // resume from where the rotation was paused
            animator.setCurrentPlayTime(pausedPlayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared before super so the animator is paused while the view is still attached.
        attached = false;
        updateAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Rotates about the center; save and restore keep the rotation from affecting anything
        // drawn after.
        canvas.rotate(degrees, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Keep
    public void setDegrees(float degrees) {
        if (this.degrees != degrees) {
            this.degrees = degrees;
            invalidate();
        }
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        if (this.rotateEnabled != rotateEnabled) {
            this.rotateEnabled = rotateEnabled;
            updateAnimation();
        }
    }
}
