/*
 * Adapts the AppCompat seek bar so listeners receive this class rather than the platform type. It
 * wraps the API-dependent calls for the minimum and for animated progress behind one method each.
 * It adds thumb tint setters that take a plain colour or a ColorStateList.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Seek bar with a tintable thumb, an optional lower bound and a listener that receives this class.
 */
public class SeekBar extends AppCompatSeekBar {

    public interface SeekBarListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    public SeekBar(Context context) {
        super(context);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSeekBarChangeListener(final SeekBarListener listener) {
        if (listener == null) {
            // The cast selects the platform overload; passing null there removes any wrapper
            // installed earlier.
            super.setOnSeekBarChangeListener((OnSeekBarChangeListener) null);
            return;
        }
        // Each callback drops the platform SeekBar argument and passes SeekBar.this instead, so
        // the listener always gets this subclass and its extra methods.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(SeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                listener.onStartTrackingTouch(SeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                listener.onStopTrackingTouch(SeekBar.this);
            }
        });
    }

    /**
     * The lower bound needs API 26; on older systems the bar starts at 0.
     */
    public void setRange(int min, int max) {
        // setMin exists only from API 26. For example, setRange(10, 100) on API 25 leaves the
        // range at 0..100, so callers must clamp values below min themselves there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setMin(min);
        }
        setMax(max);
    }

    @Override
    public void setProgress(int progress, boolean animate) {
        // The two-argument super.setProgress exists from API 24. Older systems fall back to
        // setProgress(int), which jumps without animating and ignores the animate flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.setProgress(progress, animate);
        } else {
            setProgress(progress);
        }
    }

    public void setProgressAnimated(int progress, boolean animate) {
        setProgress(progress, animate);
    }

    public void setThumbColor(int color) {
        setThumbColor(ColorStateList.valueOf(color));
    }

    public void setThumbColor(ColorStateList color) {
        setThumbTintList(color);
    }

    /**
     * Both overlay setters apply the same thumb tint list as setThumbColor, so whichever of the
     * two is called last decides the thumb colour.
     */
    public void setThumbOverlayColor(int color) {
        setThumbOverlayColor(ColorStateList.valueOf(color));
    }

    public void setThumbOverlayColor(ColorStateList color) {
        setThumbTintList(color);
    }
}
