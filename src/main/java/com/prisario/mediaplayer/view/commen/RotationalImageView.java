/*
 * An image view that slowly spins its content around its center while rotation is enabled and the
 * view is attached to a window, with a non-rotating ring drawn over it. An ObjectAnimator drives
 * the degrees property through setDegrees. Pausing stores the play time, so a later start resumes
 * from the same angle.
 */
package com.prisario.mediaplayer.view.commen;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;

public class RotationalImageView extends AppCompatImageView {

    private ObjectAnimator rotateAnimator;
    private float degrees;
    private long pausedPlayTime;
    private Paint ringPaint;

    private boolean rotateEnabled;

    private boolean attached;

    public RotationalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The "degrees" property name makes the animator call setDegrees, which @Keep holds onto;
        // 0 to 359 over 30 s, linear and endlessly repeated, gives one turn every 30 s.
        rotateAnimator = ObjectAnimator.ofFloat(this, "degrees", 0, 359);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setDuration(30 * 1000);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(0x33000000);
        // The stroke width is the left padding at construction, so the ring covers that padding
        // band; later padding changes do not resize it.
        ringPaint.setStrokeWidth(getPaddingLeft());
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    private void updateAnimation() {
        // Runs only when both flags are true; either one turning false pauses.
        boolean toStartAnimation = this.rotateEnabled && attached;
        if (toStartAnimation) {
            startAnimation();
        } else {
            pauseAnimation();
        }
    }

    private void pauseAnimation() {
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            // start begins from the start value, so the play time is saved here and reapplied
            // right after the next start.
            pausedPlayTime = rotateAnimator.getCurrentPlayTime();
            rotateAnimator.cancel();
        }
    }

    private void startAnimation() {
        if (rotateAnimator != null && !rotateAnimator.isRunning()) {
            rotateAnimator.start();
            rotateAnimator.setCurrentPlayTime(pausedPlayTime);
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
        attached = false;
        updateAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.save();
        canvas.rotate(degrees, width / 2.0f, height / 2.0f);
        super.onDraw(canvas);
        canvas.restore();
        // Drawn after restore, so the ring does not rotate; the radius keeps the whole stroke
        // inside the view, e.g. 200x200 with stroke 10 gives radius 95, covering 90 to 100 from
        // the center.
        canvas.drawCircle(width / 2.0f, height / 2.0f, (Math.min(width, height) - ringPaint.getStrokeWidth()) / 2, ringPaint);
    }

    /**
     * Called by rotateAnimator on each frame; the equality check skips a redraw when the value
     * repeats.
     */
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
