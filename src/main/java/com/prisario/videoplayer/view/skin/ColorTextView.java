/*
 * TextView that recolours itself whenever the shared ColorManager reports a new colour. It
 * registers as a listener on attach and unregisters on detach, so only attached views get
 * onColorChanged. Three flags choose what follows the colour: the text (on by default), the
 * compound drawables, and the background. The two-argument constructor reads the flags from XML,
 * and setColorFilterEnabled can change them later. A flag change shows only at the next colour
 * change, because nothing is reapplied when the flags are set.
 */
package com.prisario.videoplayer.view.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prisario.videoplayer.mode.ColorManager;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 自动换肤TextView
 *
 */
public class ColorTextView extends TextView implements OnColorChangedListener {

    private boolean isTextColorFilterEnabled = true;
    private boolean isDrawableColorFilterEnabled = false;
    private boolean isBackgroundColorFilterEnabled = false;

    public ColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes are read by position 0, 1 and 2, so the styleable's attribute order must
        // stay text, drawable, background. The field values serve as defaults. The other two
        // constructors read no attributes and keep the defaults.
        TypedArray ta = getResources().obtainAttributes(attrs, R.styleable.ColorTextView);
        isTextColorFilterEnabled = ta.getBoolean(0, isTextColorFilterEnabled);
        isDrawableColorFilterEnabled = ta.getBoolean(1, isDrawableColorFilterEnabled);
        isBackgroundColorFilterEnabled = ta.getBoolean(2, isBackgroundColorFilterEnabled);
        ta.recycle();
    }

    public ColorTextView(Context context) {
        super(context);
    }


    @Override
    public void onColorChanged(int color) {
        if (isTextColorFilterEnabled) {
            setTextColor(color);
        }
        if (isDrawableColorFilterEnabled) {
            // getCompoundDrawables has one slot per side and leaves missing sides null, which is
            // why each entry is checked.
            for (Drawable drawable : getCompoundDrawables()) {
                if (drawable != null) {
                    // The lighting filter multiplies each pixel by the colour channel by channel.
                    // White areas take on the colour, and dark areas stay dark.
                    drawable.setColorFilter(new LightingColorFilter(color, 1));
                }
            }
        }
        if (isBackgroundColorFilterEnabled) {
            if (getBackground() != null) {
                getBackground().setColorFilter(new LightingColorFilter(color, 1));
            } else {
                // With no background at all, the colour itself becomes a plain background.
                setBackgroundColor(color);
            }
        }
    }


    /**
     * Only stores the flags. The current look stays as it is until the next onColorChanged call.
     */
    public void setColorFilterEnabled(boolean isTextColorFilterEnabled, boolean isDrawableColorFilterEnabled, boolean isBackgroundColorFilterEnabled) {
        this.isTextColorFilterEnabled = isTextColorFilterEnabled;
        this.isDrawableColorFilterEnabled = isDrawableColorFilterEnabled;
        this.isBackgroundColorFilterEnabled = isBackgroundColorFilterEnabled;
    }

    @Override
    protected void onAttachedToWindow() {
        // Registering here and removing in onDetachedFromWindow keeps the pairing: a view is
        // listed only while it is in a window.
        ColorManager.getInstance().addListener(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        ColorManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }
}
