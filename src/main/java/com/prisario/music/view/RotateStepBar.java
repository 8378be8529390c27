/*
 * Makes the rotary circle report through a listener that receives this subclass, and adds
 * touch-down and touch-up notices. The listener set here is stored in rotateListener for
 * onTouchEvent. Rotation progress still reaches it through the superclass's own listener, by way
 * of a wrapper.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prisario.mediaplayer.view.commen.RotateCircleView;

/**
 * The equalizer's rotary knob: the rotate circle view, with a listener that also hears when a
 * finger lands on the knob and when it leaves.
 */
public class RotateStepBar extends RotateCircleView {

    public interface OnRotateChangedListener {
        void onRotateChanged(RotateStepBar bar, int progress);

        void onRotateTouchChanged(RotateStepBar bar, boolean touch);
    }

    private OnRotateChangedListener rotateListener;

    public RotateStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRotateChangedListener(final OnRotateChangedListener listener) {
        rotateListener = listener;
        if (listener == null) {
            // The cast picks the superclass overload, since a bare null would match both setters.
            // It also clears the old wrapper, so progress stops reaching the listener being
            // removed.
            setOnRotateChangedListener((RotateCircleView.OnRotateChangedListener) null);
            return;
        }
        setOnRotateChangedListener(new RotateCircleView.OnRotateChangedListener() {
            @Override
            public void onRotateChanged(RotateCircleView circle, int progress) {
                listener.onRotateChanged(RotateStepBar.this, progress);
            }
        });
    }

    public void setCircleProgressColor(int color) {
        setProgressColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        // Touch notices are sent only for events the circle handled. A down it rejects sends
        // nothing, and so does a later up. ACTION_DOWN reports true; ACTION_UP and ACTION_CANCEL
        // both report false.
        if (handled && rotateListener != null) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                rotateListener.onRotateTouchChanged(this, true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                rotateListener.onRotateTouchChanged(this, false);
            }
        }
        return handled;
    }
}
