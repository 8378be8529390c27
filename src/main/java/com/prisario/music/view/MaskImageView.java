/*
 * Image view that paints one solid color over its whole area after the image, with the color read
 * from its layout attributes or set later.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import common.app.res.ResourceIds;

public class MaskImageView extends AppCompatImageView {

    private int maskColor;

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.MaskImageView);
        // The default 0 is fully transparent, so no mask shows unless one is given.
        maskColor = ta.getColor(0, 0);
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(maskColor);
    }

    public void setMaskColor(int color) {
        maskColor = color;
        postInvalidate();
    }
}
