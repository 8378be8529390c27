/*
 * Turns touches on the desktop lyric view into a timed edit mode and two callbacks. A touch
 * outside edit mode posts a runnable that turns edit mode on, redraws the view and schedules it
 * off after 2000 ms. Every later event in edit mode pushes that deadline back another 2000 ms. In
 * edit mode, a press inside the cancel rectangle reports a cancel, and a vertical drag reports its
 * offset.
 */
package com.prisario.videoplayer.mode.lrc;

import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;

import com.lb.library.ScreenUtils;

public class DeskLrcEventHandler {
    private DeskLrcView view;
    private Handler handler;
    private int x;
    private int y;
    private Rect mCancelRect;
    public boolean isEditMode = false;
    private HandleEventResult callback;
    private int minY;

    public DeskLrcEventHandler(DeskLrcView view) {
        this.view = view;
        this.handler = new Handler();
        this.mCancelRect = new Rect();
        // The drag threshold is one eightieth of the screen height, for example 24 px on a 1920 px
        // screen.
        minY = ScreenUtils.getScreenHeight(view.getContext()) / 80;
    }

    public void setHandleEventResult(HandleEventResult callback) {
        this.callback = callback;
    }

    public void setCancelRect(Rect rect) {
        mCancelRect.set(rect);
    }

    public boolean handleEvent(MotionEvent event) {
        if (isEditMode) {
            handler.removeCallbacks(mOutEditModeRunnable);
            handler.postDelayed(mOutEditModeRunnable, 2000);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = (int) event.getX();
                y = (int) event.getY();
                lastY = 0;
                if (isEditMode && mCancelRect.contains(x, y) && callback != null)
                    callback.onCancelClicked();
                if (!isEditMode)
                    handler.post(mInEditModeRunnable);
                break;

            case MotionEvent.ACTION_MOVE:
                if (isEditMode) {
                    int moveY = (int) (event.getY() - y);
                    // Reports only when the offset has the same sign as the previous one and
                    // exceeds minY; y is not updated on move, so moveY is the total offset from
                    // the press. E.g. press at 100, then moves to 130 and 135: the first has lastY
                    // 0, so nothing is reported; the second gives 35 × 30 > 0 and 35 > 24, so
                    // onMoveChanded(35) is called.
                    if (callback != null && lastY * moveY > 0&&Math.abs(moveY)>minY)
                        callback.onMoveChanded(moveY);
                    lastY = moveY;
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this handler.
        return true;
    }

    private Runnable mInEditModeRunnable = new Runnable() {
        @Override
        public void run() {
            isEditMode = true;
            view.invalidate();
            handler.postDelayed(mOutEditModeRunnable, 2000);
        }
    };

    private Runnable mOutEditModeRunnable = new Runnable() {
        @Override
        public void run() {
            isEditMode = false;
            view.invalidate();
        }
    };
    private int lastY = 0;

    public interface HandleEventResult {
        public void onCancelClicked();

        public void onMoveChanded(int y);
    }
}
