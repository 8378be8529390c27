/*
 * Draws a two-state toggle itself on top of SelectBox. When selected, a tinted overlay is painted
 * first and the on image over it; otherwise only the off image is drawn. Both drawables share one
 * bounds rectangle that follows the view size, and setSelectColor changes the overlay tint and
 * requests a redraw.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.core.graphics.drawable.DrawableCompat;

import com.lb.library.SelectorUtils;

import video.player.mediaplayer.hdvideoplayer.R;

public class EqualizerToggleButton extends SelectBox {

    private Drawable toggleDrawable;
    private Drawable overlayDrawable;
    /**
     * Null until setSelectColor runs, so the overlay keeps its own colors until then.
     */
    private ColorFilter colorFilter;
    /**
     * Reused on every draw so onDraw allocates nothing; set from the view size in onSizeChanged.
     */
    private Rect bounds = new Rect();

    public EqualizerToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        toggleDrawable = SelectorUtils.createSelectedDrawable(getContext(),
                new int[]{R.drawable.equalizer_toggle_off, R.drawable.equalizer_toggle_on});
        overlayDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.equalizer_toggle_on_overlay));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isSelected()) {
            if (overlayDrawable != null) {
                if (colorFilter != null) {
                    overlayDrawable.setColorFilter(colorFilter);
                }
                overlayDrawable.setBounds(bounds);
                overlayDrawable.draw(canvas);
            }
        }
        if (toggleDrawable != null) {
            toggleDrawable.setBounds(bounds);
            // State is reapplied on each draw, so the image follows isSelected without other state
            // handling.
            toggleDrawable.setState(isSelected() ? SelectorUtils.STATE_SELECTED : SelectorUtils.STATE_DEFAULT);
            toggleDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
    }

    public void setSelectColor(int color) {
        Log.e("EqualizerToggleButton", "setSelectColor:" + color);
        // Each overlay pixel's channels are scaled by the given color, then 1 is added to blue: a
        // white pixel becomes the color itself with blue raised by one.
        colorFilter = new LightingColorFilter(color, 1);
        postInvalidate();
    }
}
