/*
 * Turns a held touch into repeated callbacks. A press schedules the first repeat after 800 ms, and
 * run then reposts itself every 500 ms with a count rising from 1 until release or cancel removes
 * it. A quick tap reports once, on release, with count 1.
 */
package com.prisario.music.model.soundclip;

import android.view.MotionEvent;
import android.view.View;

public class RepeatTouchListener implements View.OnTouchListener, Runnable {

    private View pressedView;
    private boolean longPressed;
    private OnRepeatListener listener;
    private int repeatCount = -1;

    public RepeatTouchListener(OnRepeatListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setPressed(true);
            pressedView = v;
            longPressed = false;
            repeatCount = 1;
            v.postDelayed(this, 800);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.setPressed(false);
            v.removeCallbacks(this);
            pressedView = null;
            // A release before the 800 ms delay fired counts as a tap; after a long press the
            // repeats have already reported, so release stays silent.
            if (!longPressed && listener != null) {
                listener.onRepeat(v, repeatCount);
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.setPressed(false);
            v.removeCallbacks(this);
            pressedView = null;
        }
        return true;
    }

    @Override
    public void run() {
        longPressed = true;
        if (pressedView != null) {
            pressedView.postDelayed(this, 500);
            if (listener != null) {
                listener.onRepeat(pressedView, repeatCount);
                repeatCount++;
            }
        }
    }

    public interface OnRepeatListener {
        void onRepeat(View view, int repeatCount);
    }
}
