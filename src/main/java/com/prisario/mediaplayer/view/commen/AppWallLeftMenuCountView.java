/*
 * Draws a count string centred in a square whose side is the text height plus padding, both read
 * from layout attributes. setText and setTextColor change what is drawn and repaint.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import video.player.mediaplayer.hdvideoplayer.R;

public class AppWallLeftMenuCountView extends View {

    private Paint paint;
    private float textSize = 16;
    private float padding = 6;
    private String text = "7";

    public AppWallLeftMenuCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AppWallLeftMenuCountView);
        textSize = typedArray.getDimension(1, textSize);
        padding = typedArray.getDimension(0, padding);
    }

    /**
     * Returns a baseline that puts the text's vertical middle at centerY, using the font's
     * top-to-bottom extent and its descent.
     */
    public static float centerBaseline(Paint paint, float centerY) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return centerY - fontMetrics.descent + ((fontMetrics.bottom - fontMetrics.top) / 2);
    }

    /**
     * Line height from ascent to descent, rounded up so the square is never cut short by a
     * fraction of a pixel.
     */
    public static int textHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Strings of two or more characters are drawn at 72% of the measured size so they fit the
        // same square; single characters get small fixed nudges left and up.
        if (text != null && text.length() > 1) {
            paint.setTextSize(textSize * 0.72f);
            canvas.drawText(text, getWidth() / 2f, centerBaseline(paint, getHeight() / 2f) - 0.5f, paint);
        } else {
            paint.setTextSize(textSize);
            canvas.drawText(text, getWidth() / 2f - 0.5f, centerBaseline(paint, getHeight() / 2f) - 2f, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is reset here because onDraw may have left the paint at the reduced 72% size.
        paint.setTextSize(textSize);
        // E.g. a text height of 19 plus padding 6 forces a 25x25 view, whatever the parent's specs
        // ask for.
        int size = (int) (textHeight(paint) + padding);
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }
}
