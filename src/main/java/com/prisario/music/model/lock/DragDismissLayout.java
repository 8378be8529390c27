/*
 * Lets the user fling away the layout's first child by dragging it left, right or up, using
 * ViewDragHelper to track the gesture. Touch events go to the helper, which asks DragCallback
 * where the child may move; the callback locks one direction once movement passes the touch slop.
 * On release the child either settles back to the layout's origin or slides fully off-screen.
 * computeScroll drives the settle animation frame by frame, and when a dismissing slide ends the
 * listener gets the child on a later message-loop pass.
 */
package com.prisario.music.model.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.lb.library.Logger;

public class DragDismissLayout extends FrameLayout {
    private DragCallback dragCallback;
    private ViewDragHelper dragHelper;
    private OnSlideCompleteListener onSlideCompleteListener;

    public DragDismissLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        dragCallback = new DragCallback(context);
        // The helper and the callback are tied together here: the helper consults dragCallback for
        // every position, and the callback calls dragHelper back on release to start settling.
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    public interface OnSlideCompleteListener {
        void onSlideCompleted(View view);
    }

    /**
     * Holds the state of the current gesture, reset on each capture: the locked direction, the
     * movement summed before the lock, and whether the release started a dismiss.
     */
    private class DragCallback extends ViewDragHelper.Callback {
        /**
         * Set on release when the child is sent off-screen; computeScroll checks it once settling
         * ends and dispatchSlideCompleted clears it.
         */
        private boolean dismissing;
        // 0: not decided yet, 1: left, 2: right, 4: up
        private int dragDirection = 0;
        private int totalDx;
        private int totalDy;
        private int touchSlop;

        public DragCallback(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (dragDirection == 1 || dragDirection == 2) {
                // Keeps the child within one width either side of its start, so a dismissing slide
                // ends exactly off-screen.
                return Math.min(child.getWidth(), Math.max(-child.getWidth(), left));
            } else if (dragDirection == 0) {
                // Until a direction is locked, sideways movement is summed and the child stays at
                // 0; once the sum reaches touchSlop, the sign of the proposed left picks left (1)
                // or right (2).
                totalDx += dx;
                if (Math.abs(totalDx) < touchSlop) return 0;
                dragDirection = left < 0 ? 1 : 2;
                return Math.min(child.getWidth(), Math.max(-child.getWidth(), left));
            }
            // After an upward lock (4) the child cannot move sideways.
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Top is held in [-height, 0], so the child can rise by up to its full height but
            // never drop below its start.
            if (dragDirection == 4) return Math.min(0,
                    Math.max(-child.getHeight(), top));
            else if (dragDirection == 0) {
                totalDy += dy;
                if (Math.abs(totalDy) < touchSlop) return 0;
                // Any vertical movement past the slop locks direction 4, including a downward one,
                // which then stays clamped at 0.
                dragDirection = 4;
                return Math.min(0, Math.max(-child.getHeight(), top));
            }
            return 0;
        }

        public boolean isDismissing() {
            return dismissing;
        }

        public void setDismissing(boolean dismissing) {
            this.dismissing = dismissing;
        }

        @Override
        public void onViewCaptured(View child, int activePointerId) {
            dismissing = false;
            dragDirection = 0;
            totalDx = 0;
            totalDy = 0;
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            // left and top default to 0, which sends the child back to the layout's origin unless
            // one of the three dismiss tests passes.
            int left = 0;
            int top = 0;
            int left2 = child.getLeft();
            int top2 = child.getTop();
            int width = child.getWidth();
            int height = child.getHeight();
            // Upward dismiss needs more than a quarter of the height plus an upward velocity: with
            // height 800, top -250 (250 > 200) and yvel < 0 settle to -800.
            if (dragDirection == 4 && top2 < 0 && ((-top2) > ((float) height) * 0.25f)
                    && yvel < 0.0f) {
                top = -height;
                dismissing = true;
            }
            // Sideways dismiss needs more than 30% of the width and a fling the same way: with
            // width 1000, left -350 and xvel < 0 settle to -1000, while left -250 snaps back.
            if (dragDirection == 1
                    && left2 < 0 && ((-left2) > (((float) width) * 0.3f))
                    && xvel < 0.0f) {
                top = 0;
                left = -width;
                dismissing = true;
            }
            if (dragDirection == 2
                    && left2 > 0 && left2 > (((float) width) * 0.3f)
                    && xvel > 0.0f) {
                left = width;
                dismissing = true;
            }
            // The helper only starts the settle here; computeScroll then advances it on each
            // frame.
            dragHelper.settleCapturedViewAt(left, top);
            postInvalidate();
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the first child can be captured; other children are never dragged.
            return child == getDraggedChild();
        }
    }

    private View getDraggedChild() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void dispatchSlideCompleted() {
        // Clearing the flag first stops later computeScroll passes from reporting the same slide
        // again, and posting runs the listener outside the current draw pass.
        dragCallback.setDismissing(false);
        post(() -> {
            if (onSlideCompleteListener != null)
                onSlideCompleteListener.onSlideCompleted(getDraggedChild());
        });
    }

    @Override
    public void computeScroll() {
        // continueSettling returns true while the child is still moving, so another frame is
        // requested; the first pass after it stops reports a finished dismiss.
        if (dragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this);
        else if (dragCallback.isDismissing()) dispatchSlideCompleted();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Cancelling on ACTION_DOWN drops any helper state left over from an earlier gesture
        // before the new one is judged.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) dragHelper.cancel();
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Exceptions from the helper are logged and swallowed, and returning true keeps the rest
        // of the gesture coming to this layout.
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            Logger.error("DragDismissLayout", e);
        }
        return true;
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener onSlideCompleteListener) {
        this.onSlideCompleteListener = onSlideCompleteListener;
    }

}
