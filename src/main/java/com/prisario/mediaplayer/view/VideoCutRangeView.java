/*
 * Draws a video cutter's selection strip and turns drags into new bounds or a new playhead,
 * reporting both through OnViewRangeChangedListener. onDraw lays out the track rectangle between
 * two handle-width margins. Every conversion between a fraction and an x coordinate, and the touch
 * hit test, reads that rectangle, so touches are refused until the view has drawn once with a
 * positive width. onTouchEvent picks a drag target once on ACTION_DOWN. Each later move goes
 * through onDrag, which clamps the value and keeps the handles at least minRange apart.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.DensityUtils;

/**
 * Range bar of the video cutter: a strip of video frames with a left and a right handle that
 * bound the kept section, and a progress line inside it. Positions are fractions from 0 to 1 of
 * the video's duration.
 */
public class VideoCutRangeView extends View {

    /**
     * Which part of the bar the current gesture moves; it is chosen on ACTION_DOWN and reset to
     * DRAG_NONE when the finger lifts or the gesture is cancelled.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_LEFT = 1;
    private static final int DRAG_RIGHT = 2;
    private static final int DRAG_PROGRESS = 3;

    /**
     * Shared by every shape in onDraw, which sets the colour right before each group of shapes, so
     * the order of the setColor calls decides each part's colour.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bitmapSrc = new Rect();
    private final RectF track = new RectF();
    private final RectF rect = new RectF();
    /**
     * handleWidth is both the handle size and the margin on each side of the track, so a handle at
     * 0 or at 1 still fits inside the view.
     */
    private final int handleWidth;
    private final int frameStroke;
    private final int progressWidth;

    private Bitmap scrollPaintBitmap;
    private OnViewRangeChangedListener listener;
    /**
     * A handle drag clamps each bound to 0..1 and stops it short of the other bound by minRange.
     */
    private float leftRange = 0f;
    private float rightRange = 1f;
    private float minRange = 0f;
    /**
     * The playhead may lie outside the selection; only drawing and DRAG_PROGRESS clamp it into
     * leftRange..rightRange.
     */
    private float scrollProgress = 0f;
    private int dragTarget = DRAG_NONE;

    public VideoCutRangeView(Context context) {
        this(context, null);
    }

    public VideoCutRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = DensityUtils.dp2px(context, 14);
        frameStroke = DensityUtils.dp2px(context, 2);
        progressWidth = DensityUtils.dp2px(context, 2);
    }

    public void setOnViewRangeChangedListener(OnViewRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setScrollPaintBitmap(Bitmap bitmap) {
        this.scrollPaintBitmap = bitmap;
        invalidate();
    }

    /**
     * The smallest selection the handles may leave, as a fraction of the duration.
     */
    public void setMinRange(float minRange) {
        // Takes effect on the next handle drag; the current bounds are not moved.
        this.minRange = Math.max(0f, Math.min(1f, minRange));
    }

    public float getLeftRange() {
        return leftRange;
    }

    public float getRightRange() {
        return rightRange;
    }

    public void setScrollProgress(float progress, boolean fromUser) {
        // Clamped to 0..1 and reported on every call, even when unchanged. fromUser is true only
        // when the call comes from onDrag.
        scrollProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
        if (listener != null) {
            listener.onRangeScrolled(this, fromUser, scrollProgress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Room left for the track after the padding and one handle width on each side. For
        // example, a 384 px view with no padding and 42 px handles leaves 300 px.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - handleWidth * 2;
        // The track keeps its previous bounds, which stay empty until a draw succeeds, so touches
        // are refused too.
        if (width <= 0) {
            return;
        }
        track.set(getPaddingLeft() + handleWidth, getPaddingTop(), getPaddingLeft() + handleWidth + width,
                getHeight() - getPaddingBottom());
        // The frame strip is stretched over the whole track. A missing or recycled bitmap falls
        // back to a filled rectangle in a fixed colour.
        if (scrollPaintBitmap != null && !scrollPaintBitmap.isRecycled()) {
            bitmapSrc.set(0, 0, scrollPaintBitmap.getWidth(), scrollPaintBitmap.getHeight());
            canvas.drawBitmap(scrollPaintBitmap, bitmapSrc, track, null);
        } else {
            paint.setColor(0xFF303030);
            canvas.drawRect(track, paint);
        }
        float left = toX(leftRange);
        float right = toX(rightRange);
        // the parts that are cut away are dimmed
        paint.setColor(0x99000000);
        canvas.drawRect(track.left, track.top, left, track.bottom, paint);
        canvas.drawRect(right, track.top, track.right, track.bottom, paint);

        paint.setColor(Color.WHITE);
        canvas.drawRect(left, track.top, right, track.top + frameStroke, paint);
        canvas.drawRect(left, track.bottom - frameStroke, right, track.bottom, paint);
        // The handles sit outside the selection: the left one ends at left and the right one
        // starts at right.
        float radius = handleWidth / 3f;
        rect.set(left - handleWidth, track.top, left, track.bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);
        rect.set(right, track.top, right + handleWidth, track.bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // The playhead is held inside the selection, so it sits on a handle when the progress is
        // outside the kept section.
        float progressX = toX(Math.max(leftRange, Math.min(rightRange, scrollProgress)));
        canvas.drawRect(progressX - progressWidth / 2f, track.top, progressX + progressWidth / 2f, track.bottom, paint);
    }

    /**
     * Reads the last drawn track. With a track from 42 to 342, a fraction of 0.25 gives 42 + 0.25
     * * 300 = 117.
     */
    private float toX(float fraction) {
        return track.left + fraction * track.width();
    }

    /**
     * Clamped, so a finger past either end of the track reads as that end. An empty track gives 0.
     */
    private float toFraction(float x) {
        if (track.width() <= 0) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, (x - track.left) / track.width()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || track.width() <= 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragTarget = findTarget(x);
                if (dragTarget == DRAG_NONE) {
                    // Returning false on DOWN means no further events of this gesture reach the
                    // view.
                    return false;
                }
                // Keeps scrolling parents from taking the drag once it has started here.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The DOWN position is applied at once, so a tap inside the selection jumps the
                // playhead there.
                onDrag(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                onDrag(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragTarget = DRAG_NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The left zone runs from two handle widths left of the left bound to one width right of it,
     * and the right zone mirrors it. Where the zones overlap, the nearer bound wins and a tie goes
     * left. For example, with 42 px handles, bounds at 117 and 150 and a touch at 130, the
     * distances are 13 and 20, so the left handle is chosen. Any other touch strictly between the
     * bounds moves the playhead.
     */
    private int findTarget(float x) {
        float left = toX(leftRange);
        float right = toX(rightRange);
        boolean nearLeft = x >= left - handleWidth * 2 && x <= left + handleWidth;
        boolean nearRight = x >= right - handleWidth && x <= right + handleWidth * 2;
        if (nearLeft && nearRight) {
            return Math.abs(x - left) <= Math.abs(x - right) ? DRAG_LEFT : DRAG_RIGHT;
        }
        if (nearLeft) {
            return DRAG_LEFT;
        }
        if (nearRight) {
            return DRAG_RIGHT;
        }
        return x > left && x < right ? DRAG_PROGRESS : DRAG_NONE;
    }

    private void onDrag(float x) {
        float fraction = toFraction(x);
        if (dragTarget == DRAG_LEFT) {
            // For example, with the right bound at 0.8 and minRange 0.1, a finger at 0.75 stops
            // the left bound at 0.7. The listener fires only on a real change.
            float value = Math.max(0f, Math.min(fraction, rightRange - minRange));
            if (value != leftRange) {
                leftRange = value;
                notifyRangeChanged();
            }
        } else if (dragTarget == DRAG_RIGHT) {
            // Mirrors the left case: at least leftRange + minRange, at most 1.
            float value = Math.min(1f, Math.max(fraction, leftRange + minRange));
            if (value != rightRange) {
                rightRange = value;
                notifyRangeChanged();
            }
        } else if (dragTarget == DRAG_PROGRESS) {
            // The playhead can only be dragged within the selection.
            setScrollProgress(Math.max(leftRange, Math.min(rightRange, fraction)), true);
        }
    }

    private void notifyRangeChanged() {
        invalidate();
        if (listener != null) {
            // fromUser is always true here, and startTime and endTime carry the bound fractions.
            listener.onRangeChanged(this, true, leftRange, rightRange);
        }
    }

    /**
     * onRangeChanged comes only from handle drags; onRangeScrolled comes from every
     * setScrollProgress call, by code or by drag.
     */
    public interface OnViewRangeChangedListener {

        void onRangeChanged(VideoCutRangeView rangeView, boolean fromUser, float startTime, float endTime);

        void onRangeScrolled(VideoCutRangeView rangeView, boolean fromUser, float progress);
    }
}
