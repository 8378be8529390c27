/*
 * Draws vertical bars that bounce while audio plays and freeze when it pauses. layoutBars stores
 * the bars as line segments in one float array, and a self-reposting runnable moves each bar's top
 * every 30 ms. The play state is read from AudioController on attach and from bus events
 * afterwards; together with barsVisible it decides, through updateAnimation, whether the runnable
 * is scheduled. The bar color follows the theme.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.base.ActivityPage;

import app.event.EventBus;
import app.wrap.value.StateHolder;
import app.theme.Theme;
import app.theme.ThemeManager2;
import com.squareup.otto.Subscribe;

public class PlayStateView extends View implements ActivityPage {

    /**
     * Distance a bar top moves per frame: one twelfth of the padded height, so a full sweep takes
     * about 12 frames, roughly 360 ms.
     */
    private float step;
    private int barCount = 4;
    /**
     * Only compared in setColor to skip repeats; the paint starts from the theme color, not this
     * value.
     */
    private int color = 0x99FFFFFF;
    private float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    /**
     * Four floats per bar as drawLines expects: x and top y, then x and bottom y, so index i*4+1
     * is the moving top.
     */
    private float[] points;
    private Paint paint;
    private boolean paused = true;
    private boolean barsVisible = true;
    private boolean[] barDirections;
    private float barWidth;

    // moves each bar's top point one step per frame, reversing at the top and bottom
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing first keeps at most one pending run; rescheduling comes before the null
            // check, so the loop keeps running even before layout.
            removeCallbacks(animationRunnable);
            postDelayed(animationRunnable, 30);
            if (barDirections != null) {
                for (int i = 0; i < barCount; i++) {
                    if (barDirections[i]) {
                        points[i * 4 + 1] -= step;
                        if (points[i * 4 + 1] <= getPaddingTop()) {
                            points[i * 4 + 1] = getPaddingTop();
                            barDirections[i] = false;
                        }
                    } else {
                        points[i * 4 + 1] += step;
                        // A falling top stops where it meets the bottom, leaving a zero-length
                        // bar, then rises again.
                        if (points[i * 4 + 1] >= points[i * 4 + 3]) {
                            points[i * 4 + 1] = points[i * 4 + 3];
                            barDirections[i] = true;
                        }
                    }
                }
                invalidate();
            }
        }
    };

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ThemeManager2.getInstance().getCurrentTheme().getThemeColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    private void layoutBars(int w, int h) {
        if (w > 0 && h > 0) {
            points = new float[barCount * 4];
            barDirections = new boolean[barCount];
            // Example: width 100, no padding, 4 bars and a 9 px stroke give a bar width of
            // (100-36)/4 = 16, with bar centers at 12.5, 37.5, 62.5 and 87.5.
            barWidth = (w - (strokeWidth * barCount) - getPaddingLeft() - getPaddingRight()) / barCount;
            step = (h - getPaddingTop() - getPaddingBottom()) / 12f;
            float x = getPaddingLeft() + barWidth / 2f + strokeWidth / 2;
            float y = h - getPaddingBottom();
            float heightRatio = 0.8F;
            boolean direction = false;
            for (int i = 0; i < barCount; i++) {
                points[i * 4] = x;
                points[i * 4 + 1] = y - (h - getPaddingTop() - getPaddingBottom()) * heightRatio;
                points[i * 4 + 2] = x;
                points[i * 4 + 3] = y;
                x += barWidth + strokeWidth;
                direction = !direction;
                barDirections[i] = direction;
                // stagger the starting heights of the bars
                heightRatio += 1.0F / barCount;
                // With 4 bars the ratios run 0.8, 0.05, 0.3, 0.55, and the directions alternate
                // up, down, up, down.
                if (heightRatio > 1.0F) {
                    heightRatio -= 1.0F;
                }
            }
        }
    }

    private void updateAnimation() {
        // Cleared first so repeated calls never stack runnables; the animation runs only while
        // visible and playing.
        removeCallbacks(animationRunnable);
        if (barsVisible && !paused) {
            post(animationRunnable);
        }
    }

    @Override
    public void onEvent(Object data) {

    }

    @Override
    public void onThemeChanged(Theme theme) {
        if (paint != null) {
            paint.setColor(theme.getThemeColor());
            postInvalidate();
        }
    }

    public int getColor() {
        return paint.getColor();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped in edit mode; otherwise it registers for play updates and then syncs to the
        // current play state.
        if (!isInEditMode()) {
            AudioController.getInstance().addListener(this);
            EventBus.getInstance().register(this);
            setPaused(!AudioController.getInstance().isPlaying());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()) {
            removeCallbacks(animationRunnable);
            AudioController.getInstance().removeListener(this);
            EventBus.getInstance().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (points != null && points.length != 0) canvas.drawLines(points, paint);
    }

    @Subscribe
    public void onMusicStateChanged(StateHolder s) {
        // A true flag means playing.
        setPaused(!s.getFlag());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Any resize rebuilds the bars from scratch, restarting their heights and directions.
        layoutBars(w, h);
    }

    public void setColor(int color) {
        if (this.color == color) {
            return;
        }
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    /**
     * Rejects counts under 2 unless the count equals the current one, then rebuilds the bars at
     * the current size.
     */
    public void setNum(int num) {
        if (barCount == num) {
            return;
        }
        if (num < 2) {
            throw new IllegalArgumentException("illegal num in PlayStateView!");
        }
        barCount = num;
        layoutBars(getWidth(), getHeight());
        invalidate();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        updateAnimation();
    }

    /**
     * A boolean overload separate from View.setVisibility(int); hidden means GONE and stops the
     * animation.
     */
    public void setVisibility(boolean visible) {
        this.barsVisible = visible;
        setVisibility(visible ? VISIBLE : GONE);
        updateAnimation();
    }

}
