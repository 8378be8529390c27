/*
 * Image view that replaces its image with a fallback whenever drawing throws. The fallback is
 * loaded from the resource id given through setErrorResId.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;

public class SkinImageView extends AppCompatImageView {

    private Drawable errorDrawable;
    private int errorResId;

    public SkinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            // The fallback is loaded at most once, and only when an id was set; with no id, null
            // is set and the image is cleared.
            if (errorDrawable == null && errorResId != 0) {
                errorDrawable = AppCompatResources.getDrawable(getContext(), errorResId);
            }
            setImageDrawable(errorDrawable);
        }
    }

    public void setErrorResId(int errorResId) {
        this.errorResId = errorResId;
    }
}
