package com.prisario.mediaplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pale shape over the left part of the video, round on its right edge, shown while rewinding by
 * double tap.
 */
public class OvalOverlayLeftView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF oval = new RectF();

    public OvalOverlayLeftView(Context context) {
        this(context, null);
    }

    public OvalOverlayLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x33FFFFFF);
    }

    protected boolean isLeft() {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        path.reset();
        if (isLeft()) {
            oval.set(-w, -h / 4f, w, h * 5 / 4f);
        } else {
            oval.set(0, -h / 4f, 2 * w, h * 5 / 4f);
        }
        path.addOval(oval, Path.Direction.CW);
        canvas.save();
        canvas.clipRect(0, 0, w, h);
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}
