/*
 * Draws a circle split horizontally, its top half in one color and its bottom half in another,
 * centered in the drawable's bounds. Each half is drawn as a whole circle clipped to that half of
 * the bounds.
 */
package com.prisario.music.model.lrc.desk;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TwoColorCircleDrawable extends Drawable {
    private Paint paint ;
    private int topColor ;
    private int bottomColor ;
    public  TwoColorCircleDrawable(int topColor, int bottomColor) {
        this.topColor = topColor ;
        this.bottomColor = bottomColor ;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG) ;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Half the shorter side keeps the circle inside the bounds: 100x60 bounds give a radius of
        // 30 around the center.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;

        // 画上半圆
        canvas.save();
        paint.setColor(topColor);
        // save and restore wrap each clip so the top half's clip does not limit the bottom half.
        canvas.clipRect(bounds.left, bounds.top, bounds.right, bounds.centerY());
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
        canvas.restore();

        // 画下半圆
        canvas.save();
        paint.setColor(bottomColor);
        // The two clips meet at centerY, so the halves share an edge without overlap or gap.
        canvas.clipRect(bounds.left, bounds.centerY(), bounds.right, bounds.bottom);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because the corners outside the circle are left transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
