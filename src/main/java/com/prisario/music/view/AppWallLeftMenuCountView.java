/*
 * Draws a short count, white by default, centred in a square badge whose side is the text line
 * height plus vertical padding, both read from XML. Text longer than one character is drawn at 72%
 * size so it fits in the same box.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import video.player.mediaplayer.hdvideoplayer.R;

public class AppWallLeftMenuCountView extends View {

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float textSize = 16;
    private float verticalPadding = 6;
    private String text = "7";

    public AppWallLeftMenuCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AppWallLeftMenuCountView);
        // Index 1 sets the text size and index 0 the padding; the defaults are 16 and 6 pixels.
        textSize = typedArray.getDimension(1, textSize);
        verticalPadding = typedArray.getDimension(0, verticalPadding);
    }

    /**
     * Returns a baseline that centres the font box on center: with top -20, bottom 5, descent 4
     * and center 50 it returns 50 - 4 + 12.5 = 58.5.
     */
    public static float getCenteredBaseline(Paint p, float center) {
        Paint.FontMetrics f = p.getFontMetrics();
        return center - f.descent + (f.bottom - f.top) / 2;
    }

    public static int getTextHeight(Paint p) {
        Paint.FontMetrics f = p.getFontMetrics();
        return (int) Math.ceil(f.descent - f.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Multi-character counts shrink; a single character keeps full size and is nudged 0.5 px
        // left and 2 px up.
        if (text != null && text.length() > 1) {
            textPaint.setTextSize(textSize * 0.72f);
            canvas.drawText(text, getWidth() / 2F, getCenteredBaseline(textPaint, getHeight() / 2F) - 0.5F, textPaint);
        } else {
            textPaint.setTextSize(textSize);
            canvas.drawText(text, getWidth() / 2F - 0.5F, getCenteredBaseline(textPaint, getHeight() / 2F) - 2F, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size is measured at the full text size, so the box does not shrink for multi-character
        // text.
        textPaint.setTextSize(textSize);
        int fixedHeight = (int) (getTextHeight(textPaint) + verticalPadding);
        int heightSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY);
        // The same exact spec on both axes makes the badge square.
        super.onMeasure(heightSpec, heightSpec);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int textColor) {
        textPaint.setColor(textColor);
        invalidate();
    }
}
