/*
 * Adapts SpeedStepSeekBar for position seeking. The speed marks are turned off, and a
 * SeekBarChangeListener is wrapped so callbacks name this bar as a SeekBar2. setRange,
 * setProgressAnimated and the gesture-seek methods drive the inherited max and progress. While
 * gestureSeeking is set, the bar reports itself as pressed and onGestureSeek moves it.
 */
package com.prisario.mediaplayer.view.commen;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prisario.mediaplayer.view.SpeedStepSeekBar;

/**
 * The player's seek bar: the speed step bar with its speed marks turned on or off, a listener
 * that reports tracking by touch, a range, animated progress, and a gesture-seek mode in which a
 * swipe over the video moves the bar.
 */
public class SeekBar2 extends SpeedStepSeekBar {

    public interface SeekBarChangeListener {

        void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar2 seekBar);

        void onStopTrackingTouch(SeekBar2 seekBar);
    }

    private boolean gestureSeeking;
    private ObjectAnimator progressAnimator;

    public SeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSpeedSeekBar(false);
    }

    public void setOnSeekBarChangeListener(final SeekBarChangeListener listener) {
        if (listener == null) {
            // Null clears the inherited listener; otherwise each callback is forwarded with this
            // bar in place of the SpeedStepSeekBar argument.
            setOnSeekBarChangeListener((OnSeekChangeListener) null);
            return;
        }
        setOnSeekBarChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTracking(SpeedStepSeekBar seekBar) {
                listener.onStartTrackingTouch(SeekBar2.this);
            }

            @Override
            public void onStopTracking(SpeedStepSeekBar seekBar) {
                listener.onStopTrackingTouch(SeekBar2.this);
            }

            @Override
            public void onProgressChanged(SpeedStepSeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(SeekBar2.this, progress, fromUser);
            }
        });
    }

    /**
     * Progress runs from 0 to max - min.
     */
    public void setRange(int min, int max) {
        // min is not stored, so progress 0 stands for min. For example, setRange(10, 70) gives max
        // 60.
        setMax(max - min);
    }

    public void setProgressAnimated(int progress, boolean animated) {
        if (progressAnimator != null) {
            // Cancelling a running animation first keeps it from overwriting the new value.
            progressAnimator.cancel();
        }
        if (!animated) {
            setProgress(progress);
            return;
        }
        // Animates through the "progress" property setter for 300 ms, starting from the current
        // value.
        progressAnimator = ObjectAnimator.ofInt(this, "progress", getProgress(), progress);
        progressAnimator.setDuration(300);
        progressAnimator.start();
    }

    /**
     * In gesture-seek mode the bar spans max and ignores progress set by the player until the
     * gesture ends.
     */
    public void setGestureSeek(boolean gestureSeek, int max) {
        gestureSeeking = gestureSeek;
        // Leaving the mode does not restore the previous max.
        if (gestureSeek) {
            setMax(max);
        }
        invalidate();
    }

    public boolean isGestureSeeking() {
        return gestureSeeking;
    }

    /**
     * Moves the bar to the position the gesture reached, reported as a change by the user.
     */
    public void onGestureSeek(MotionEvent event, float position) {
        if (gestureSeeking) {
            // position is truncated to an int, and event is not read. Outside the mode the call
            // does nothing.
            setProgressValue((int) position, true);
        }
    }

    @Override
    public boolean isPressed() {
        // Anything that asks isPressed sees a gesture seek as a press, even with no touch on the
        // bar.
        return gestureSeeking || super.isPressed();
    }
}
