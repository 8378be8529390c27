/*
 * Shows a drawable inside a square view and spins the whole view slowly. An ObjectAnimator drives
 * the degrees property from 0 to 359 over 30 seconds and repeats forever. setDegrees turns each
 * value into a view rotation around the centre that onDraw sets. The animation runs only while
 * rotation is enabled and the view is attached: pausing saves the play time and cancels, and
 * resuming seeks back to that time, so the spin continues where it stopped. onDraw insets the
 * drawable by a padding that depends on effect mode or on the optional shadow circle.
 */
package com.prisario.music.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;

import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.DensityUtils;

import app.theme.ThemeManager2;

public class RotationalView extends View {
    /**
     * Fraction of the radius that the image and shadow circle fill in normal mode; with a radius
     * of 100 it leaves a margin of about 18 px.
     */
    private float innerScale = 0.82f;
    /**
     * Fraction used instead while effect mode is on; a radius of 100 gives a margin of about 30
     * px.
     */
    private float effectScale = 0.7f;
    private boolean effectMode = false;
    private boolean attached;
    private Drawable imageDrawable;
    private Paint shadowPaint;
    private ObjectAnimator animator;
    /**
     * Last rotation applied; setDegrees compares against it to skip repeated values.
     */
    private float degrees;
    /**
     * Position inside the 30 s cycle, kept while the animator is cancelled so resumeAnimation can
     * continue from it.
     */
    private long savedPlayTime;
    private float shadowOffset;
    private boolean showShadow = false;
    private MediaItem mediaItem;
    private boolean rotateEnabled;

    public RotationalView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context, attr);
    }

    public RotationalView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        init(context, attr);
    }

    /**
     * The animator runs only when rotation is enabled and the view is attached, so detaching stops
     * the infinite animation even while rotation stays enabled.
     */
    private void updateAnimation() {
        if (rotateEnabled && attached) {
            resumeAnimation();
        } else {
            pauseAnimation();
        }
    }

    private void init(Context context, AttributeSet attr) {
        // Animates the "degrees" property through setDegrees(float)
        animator = ObjectAnimator.ofFloat(this, "degrees", 0, 359);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(30000L);
        shadowOffset = DensityUtils.dp2px(context, 5.0f);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shadow colour is picked once, from the theme active when the view is built.
        shadowPaint.setColor(ThemeManager2.getInstance().getCurrentTheme().isLightTheme() ? 0x262B2B2B : 0x26FFFFFF);
        shadowPaint.setStyle(Paint.Style.FILL);
    }

    private void pauseAnimation() {
        if (animator != null && animator.isRunning()) {
            // cancel() resets the animator, so the current time is saved first for
            // resumeAnimation.
            savedPlayTime = animator.getCurrentPlayTime();
            animator.cancel();
        }
    }

    private void resumeAnimation() {
        if (animator != null && !animator.isRunning()) {
            // Seeking before start keeps the angle continuous across a pause.
            animator.setCurrentPlayTime(savedPlayTime);
            animator.start();
        }
    }

    public void restartAnimation() {
        if (animator != null) {
            // While running, cancel then start begins the cycle again at 0 degrees. While stopped,
            // only the saved time and the angle are reset, so the next resume starts from 0.
            if (animator.isRunning()) {
                animator.cancel();
                animator.start();
            } else {
                savedPlayTime = 0;
                setDegrees(0f);
            }
        }
    }

    public void setMediaItem(MediaItem mediaItem) {
        // The argument must not be null, since equals is called on it. The same item again leaves
        // the rotation untouched, and a different item restarts it from 0.
        if (!mediaItem.equals(this.mediaItem)) {
            this.mediaItem = mediaItem;
            restartAnimation();
        }
    }


    public long getCurrentPlayTime() {
        return animator != null ? animator.getCurrentPlayTime() : 0;
    }

    public Drawable getImageDrawable() {
        return imageDrawable;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        updateAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth();
        final int height = getHeight();
        // Half the shorter side; a view with no size yet draws nothing.
        final int radius = Math.min(width, height) / 2;
        if (radius <= 0) {
            return;
        }
        // Rotation happens around the centre, and the pivot is set on each draw so it follows size
        // changes.
        float pivotX = width / 2;
        setPivotX(pivotX);
        float pivotY = height / 2;
        setPivotY(pivotY);

        float padding;
        // Effect mode takes precedence over the shadow. With radius 100 and a shadowOffset of 10
        // px, effect mode gives about 30, the shadow gives 100 - 82 + 10 = 28 with the circle
        // drawn at radius 82, and plain mode gives about 18.
        if (effectMode) {
            padding = (int) (radius * (1 - effectScale));
        } else if (showShadow) {
            float innerR = radius * innerScale;
            canvas.drawCircle(pivotX, pivotY, innerR, shadowPaint);
            padding = (radius - innerR + shadowOffset);
        } else {
            padding = (int) (radius * (1 - innerScale));
        }
        int padding2 = (int) padding;

        if (imageDrawable != null) {
            boolean draw = true;
            // A recycled or missing bitmap would throw when drawn, so it is skipped.
            if (imageDrawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) imageDrawable).getBitmap();
                if (bitmap == null || bitmap.isRecycled()) {
                    draw = false;
                }
            }

            if (draw) {
                // Bounds come from the padding on every draw, so the drawable's own size is
                // ignored.
                imageDrawable.setBounds(padding2, padding2, width - padding2, height - padding2);
                try {
                    imageDrawable.draw(canvas);
                } catch (Exception ignore) {
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After the normal measure, the smaller side is forced on both axes, which makes the view
        // square; for example, 300x200 becomes 200x200.
        int sharedSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
        int sharedMeasureSpec = MeasureSpec.makeMeasureSpec(sharedSize, MeasureSpec.EXACTLY);
        super.onMeasure(sharedMeasureSpec, sharedMeasureSpec);
    }

    public void setCurrentPlayTime(long playTime) {
        if (animator != null) {
            // The time is also stored, so a paused view resumes from it.
            savedPlayTime = playTime;
            animator.setCurrentPlayTime(playTime);
        }
    }

    @Keep
    public void setDegrees(float degrees) {
        if (this.degrees != degrees) {
            this.degrees = degrees;
            setRotation(degrees);
        }
    }

    public void setEffectMode(boolean effectMode) {
        this.effectMode = effectMode;
        invalidate();
    }

    public void setImageDrawable(int id) {
        setImageDrawable(getResources().getDrawable(id));
    }

    public void setImageDrawable(Drawable imageDrawable) {
        this.imageDrawable = imageDrawable;
        invalidate();
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        // updateAnimation runs only on a change, so repeated calls neither restart nor re-seek the
        // animator.
        if (this.rotateEnabled != rotateEnabled) {
            this.rotateEnabled = rotateEnabled;
            updateAnimation();
        }
    }

    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        invalidate();
    }
}
