/*
 * A vertical layout that turns touches into either a tap or a stream of vertical drag deltas, and
 * reports the start and end of every gesture. dispatchTouchEvent tells the action listener about
 * down and up before children see the event. onTouchEvent, used only when a tap/drag listener is
 * set, waits for movement past the touch slop before treating the gesture as a drag.
 */
package com.prisario.music.model.lrc.desk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class DeskLrcLinearLayout extends LinearLayout {
    private boolean dragging;
    /**
     * Screen-space Y at which the last delta was measured; each reported delta runs from here to
     * the current raw Y.
     */
    private float lastRawY;
    private OnActionListener actionListener;
    private OnTouchAndClickListener touchListener;
    private int touchSlop;

    public DeskLrcLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeskLrcLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface OnActionListener {
        void onActionDown(View view);

        void onActionUp(View view);
    }

    public interface OnTouchAndClickListener {
        void onTap(View view);

        void onDrag(View view, float deltaY);
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        actionListener = onActionListener;
    }

    public void setOnTouchAndClickListener(OnTouchAndClickListener onTouchAndClickListener) {
        this.touchListener = onTouchAndClickListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // These calls fire for every gesture that reaches this layout, whether or not a child goes
        // on to consume it.
        if (actionListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    actionListener.onActionDown(this);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    actionListener.onActionUp(this);
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a tap/drag listener the default LinearLayout handling applies.
        if (touchListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float rawY = event.getRawY();
                float deltaY = rawY - lastRawY;

                // The first move past the slop only starts the drag and resets the baseline: with
                // a slop of 16, a move of 10 does nothing and a move of 20 starts dragging without
                // reporting those 20.
                if (!dragging) {
                    if (Math.abs(deltaY) > touchSlop) {
                        dragging = true;
                        lastRawY = rawY;
                    }
                } else {
                    lastRawY = rawY;
                    touchListener.onDrag(this, deltaY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture that never passed the slop is also reported as a tap.
                if (!dragging) {
                    touchListener.onTap(this);
                } else {
                    // A drag ends by reporting whatever movement happened since the last move
                    // event.
                    float currentY = event.getRawY();
                    float finalDelta = currentY - lastRawY;
                    lastRawY = currentY;
                    touchListener.onDrag(this, finalDelta);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
