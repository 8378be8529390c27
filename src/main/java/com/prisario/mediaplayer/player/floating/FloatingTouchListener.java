/*
 * Turns raw touch events on a floating window into callbacks: touch down, a drag offset for each
 * move event, touch up, and a click when the finger stayed within the touch slop. It reads screen
 * (raw) coordinates, so the offsets stay correct while the window itself moves under the finger.
 * One instance tracks one gesture at a time, and each down event resets that state.
 */
package com.prisario.mediaplayer.player.floating;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lb.library.Logger;

public class FloatingTouchListener implements View.OnTouchListener {

    private GestureCallback callback;
    /**
     * Position of the previous event; each move event reports its offset from here and then
     * overwrites it.
     */
    private float downRawX, downRawY;
    /**
     * Where the gesture began; only the slop and click tests read it.
     */
    private float startRawX, startRawY;
    /**
     * Set once the finger leaves the slop, and stays set until the next down event, so a gesture
     * that drifts out and back is still no click.
     */
    private boolean moved;
    /**
     * Zero means not yet computed; the down branch fills it once.
     */
    private float touchSlop;

    public FloatingTouchListener(GestureCallback callback) {
        this.callback = callback;
    }

    public interface GestureCallback {
        void onClick(View view);

        void onMoveStart();

        void onDrag(View view, int x1, int y1);

		void onTouchDown();

		void onTouchUp();

    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                callback.onTouchDown();
                downRawX = e.getRawX();
                downRawY = e.getRawY();
                startRawX = downRawX;
                startRawY = downRawY;
                // The touch slop is computed once, on the first down event, and is never below 5
                // px. The click test below uses it as well.
                if (this.touchSlop == 0) {
                    ViewConfiguration configuration = ViewConfiguration.get(v.getContext());
                    int mScaledTouchSlop1 = configuration.getScaledTouchSlop();
                    if (Logger.DEBUG) {
                        Log.e("VideoFloatingSize", "touchSlop:" + mScaledTouchSlop1);
                    }
                    this.touchSlop = Math.max(5, mScaledTouchSlop1);
                }
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float currentRawX = e.getRawX();
                float currentRawY = e.getRawY();
                // The offset since the previous event is cast to int, which truncates toward zero:
                // moving from 2.0 to 4.7 gives 2. The 0.7 is dropped for good because downRawX
                // still moves to 4.7.
                int xx1 = (int) (currentRawX - downRawX);
                int yy1 = (int) (currentRawY - downRawY);
                // Called on every move event, not only the first one.
                callback.onMoveStart();
                downRawX = currentRawX;
                downRawY = currentRawY;
                if (!moved && (Math.abs(currentRawX - startRawX) > touchSlop || Math.abs(currentRawY - startRawY) > touchSlop)) {
                    moved = true;
                }
                callback.onDrag(v, xx1, yy1);
                break;
            case MotionEvent.ACTION_UP:
                callback.onTouchUp();
                float currentRawX3 = e.getRawX();
                float currentRawY3 = e.getRawY();
                // Measured from the down point; a click only if the touch never left the slop.
                // Both axes must stay within the touch slop to count as a click.
                if (!moved && Math.abs(currentRawX3 - startRawX) <= touchSlop && Math.abs(currentRawY3 - startRawY) <= touchSlop) {
                    callback.onClick(v);
                }
                break;
        }
        // Consuming every event keeps the move and up events of the same gesture coming to this
        // listener.
        return true;
    }

}
