/*
 * Draws one text block centred in its bounds, ignoring playback time, and optionally acts as a
 * button. draw() wraps the text into lines with LyricFiles.wrapText, shrinking the font in steps
 * to respect the line limit, and records the drawn area in touchArea. onTouchEvent then uses that
 * area to start and finish a press and call the click listener. Most timing, highlight and seek
 * setters from LyricRenderer do nothing here.
 */
package com.prisario.music.model.lrc.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.DensityUtils;

import app.lyric.LyricFiles;

import java.util.ArrayList;
import java.util.List;

public class LyricTextDrawer implements LyricRenderer {

    /**
     * Text to wrap and draw; set to "" by the auto-clear task, which makes onTouchEvent ignore
     * touches.
     */
    private String text;
    private Paint paint;
    private final List<String> lines;
    private float lineSpacing;
    /**
     * Area of the last drawn text in view coordinates; it stays empty until draw() runs, so
     * earlier touches miss.
     */
    private final RectF touchArea;
    private final Rect bounds;
    private View.OnClickListener clickListener;
    /**
     * Upper limit on wrapped lines; zero or negative means no limit.
     */
    private int maxLines = -1;
    private boolean autoClear;
    private float textSize = 32;
    /**
     * Lower end of the shrink range used by drawLines.
     */
    private float minTextSize = 12;
    private boolean pressed;

    public LyricTextDrawer(String text) {
        this(text, null);
    }

    public LyricTextDrawer(String text, View.OnClickListener listener) {
        this.text = text;
        clickListener = listener;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lines = new ArrayList<>();
        lineSpacing = paint.getFontSpacing();
        touchArea = new RectF();
        bounds = new Rect();
    }

    @Override
    public void computeScroll() {

    }

    @Override
    public void detachView(LyricView view) {

    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    @Override
    public void attachView(final LyricView view) {
        // With autoClear set, the text is emptied and the view redrawn 8000 ms after each attach.
        if (autoClear) view.postDelayed(new Runnable() {
            @Override
            public void run() {
                text = "";
                view.invalidate();
            }
        }, 8000);
    }

    @Override
    public boolean onTouchEvent(LyricView view, MotionEvent event) {
        if (TextUtils.isEmpty(text)) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The press is claimed only with a listener and a hit inside the last drawn text
                // area, so the view gets later events only for such presses.
                pressed = clickListener != null && touchArea.contains(event.getX(), event.getY());
                if (pressed) {
                    view.postInvalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                // The click fires only if the same gesture began as a press on the text.
                if (pressed && clickListener != null) {
                    clickListener.onClick(view);
                }
                // falls through: release the pressed state like a cancel
            case MotionEvent.ACTION_CANCEL:
                if (pressed) {
                    pressed = false;
                    view.postInvalidate();
                    return true;
                }
                return false;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bounds != null && bounds.width() > 0) {
            drawLines(canvas);
        }
    }

    @Override
    public void setHighlightColor(int color) {

    }

    @Override
    public void setTypeface(int type) {

    }

    @Override
    public void setTextColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setTime(long time) {

    }

    @Override
    public void setTextSize(float sizeinpx) {
        textSize = sizeinpx;
        paint.setTextSize(sizeinpx);
    }

    @Override
    public void setHighlightTextSize(float sizeinpx) {

    }

    @Override
    public void setLineSpacing(float spacinginpx) {
        // A negative spacing falls back to the paint's current font spacing.
        this.lineSpacing = spacinginpx >= 0 ? spacinginpx : paint.getFontSpacing();
    }

    @Override
    public void setTimeTextSize(float sizeinpx) {

    }

    @Override
    public void setTimeColor(int color) {

    }

    @Override
    public void setSeekEnabled(boolean enabled) {

    }

    @Override
    public void setLineCount(int count) {
        maxLines = count;
    }

    private void drawLines(Canvas canvas) {
        List<String> lines = this.lines;
        int t = 5;
        // With textSize 32 and minTextSize 12, dinc is 4 and the tried sizes are 32, 28, 24, 20
        // and 16.
        float dinc = (textSize - minTextSize) / t;
        // shrink the text step by step until it fits into maxLines
        for (int i = 0; i < t; i++) {
            float tempSize = textSize - dinc * i;
            paint.setTextSize(tempSize);
            lines.clear();
            LyricFiles.wrapText(paint, text, bounds.width(), lines, true);
            // The loop stops at the first size that fits the limit, or after the fifth try,
            // leaving the paint at that size.
            if (!(maxLines > 0 && (lines.size() > maxLines)))
                break;
        }
        int lineCount = lines.size();
        int maxlineCount = (maxLines > 0 && lineCount > maxLines) ? maxLines : lineCount;
        // Height uses the configured textSize, not the shrunk size, with spacing between lines
        // only.
        float contenHeight = textSize * maxlineCount + lineSpacing * (maxlineCount - 1);
        float top = bounds.centerY() - contenHeight / 2;
        float contentWidth = 0.0F;
        for (int index = 0; index < lines.size(); ++index) {
            String text = lines.get(index);
            float textWidth = paint.measureText(text);
            if (contentWidth < textWidth)
                contentWidth = textWidth;
            // Each line's slot starts at top plus index times (textSize + lineSpacing); the half
            // size gives the slot centre that getTextBaseline turns into a baseline.
            float baseline = top + index * (textSize + lineSpacing) + textSize / 2;
            canvas.drawText(text, bounds.centerX() - textWidth / 2, DensityUtils.getTextBaseline(paint, baseline), paint);
        }
        touchArea.set(0, 0, contentWidth, contenHeight);
        if (!touchArea.isEmpty()) {
            // Negative inset grows the area by lineSpacing above and below, so it is easier to
            // tap.
            touchArea.inset(0, -lineSpacing);
            touchArea.offsetTo(bounds.centerX() - touchArea.width() / 2, bounds.centerY() - touchArea.height() / 2);
        }
    }
}
