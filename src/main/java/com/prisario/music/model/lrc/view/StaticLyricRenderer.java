/*
 * Draws a fixed, non-scrolling block of at most lineCount rows centred in bounds: the wrapped
 * current line in the highlight paint, then rows from the following lines in the normal paint.
 * When several rows are allowed, the highlight size is stepped down toward minTextSize until the
 * current line fits, and the normal size is scaled by the same ratio. Touch, seek and time-label
 * settings are ignored, and setTime only asks the view to redraw.
 */
package com.prisario.music.model.lrc.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.prisario.music.entity.LyricLine;
import com.prisario.music.entity.LyricText;
import com.lb.library.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class StaticLyricRenderer implements LyricRenderer {
    /**
     * Rows from the following lines, collected by each draw call; cleared and refilled every
     * frame.
     */
    private final List<String> displayLines;
    private final Rect bounds;
    private long currentTime = 25000;
    private LyricText lyric;
    private Paint normalPaint;
    private Paint highlightPaint;
    private LyricView lyricView;
    private float lineSpacing;
    /**
     * Maximum rows shown; setLineCount ignores values below 1.
     */
    private int lineCount = 1;
    /**
     * Requested sizes kept apart from the paints, which draw may set to smaller sizes.
     */
    private float lineTextSize;
    private float highlightTextSize;
    /**
     * Lower end of the shrink range in draw; replaced by 8sp in pixels when a view is attached.
     */
    private float minTextSize = 12.0f;

    public StaticLyricRenderer(LyricText lyric) {
        this.lyric = lyric;
        bounds = new Rect();
        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setTextAlign(Paint.Align.CENTER);
        lineSpacing = normalPaint.getFontSpacing();
        displayLines = new ArrayList<String>();
    }

    private boolean isMultiLine() {
        return lineCount > 1;
    }

    private void invalidateView() {
        if (lyricView != null) {
            lyricView.postInvalidate();
        }
    }

    @Override
    public void setHighlightColor(int color) {
        highlightPaint.setColor(color);
    }

    @Override
    public void setLineCount(int lineCount) {
        if (lineCount > 0) {
            this.lineCount = lineCount;
        }
    }

    @Override
    public void detachView(LyricView lyricView) {
        this.lyricView = null;
    }

    @Override
    public boolean onTouchEvent(LyricView lyricView, MotionEvent event) {
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        int layoutWidth = bounds.width();

        if (this.lyric == null || this.lyric.getLineCount() == 0 || layoutWidth <= 0) {
            return;
        }

        lyric.clearMeasureTag();
        int lineIndex = this.lyric.findLineIndex(currentTime);
        LyricLine lineInfo = lineIndex != -1 ? lyric.getLine(lineIndex) : null;
        int displayLineCount = lineCount;
        float highlightSize = highlightTextSize;
        float f;
        if (lineInfo != null) {
            // Tries five sizes from the requested highlight size down in equal steps toward
            // minTextSize, stopping at the first that fits lineCount rows, or at once in
            // single-row mode. Example: requested 40, minimum 20: step 4, sizes 40, 36, 32, 28,
            // 24; if none fits, 24 stays and surplus rows are cut below.
            f = (this.highlightTextSize - minTextSize) / 5F;
            for (int j = 0; j < 5; j++) {
                highlightSize = this.highlightTextSize - f * j;
                highlightPaint.setTextSize(highlightSize);
                lineInfo.measure(highlightPaint, layoutWidth, false);
                if (!isMultiLine() || lineInfo.getLineCount() <= displayLineCount) {
                    break;
                }
            }
        }

        // Normal rows shrink by the same ratio: highlight 40 shrunk to 32 with normal size 30
        // gives 24.
        float normalSize = highlightSize / highlightTextSize * lineTextSize;
        displayLines.clear();
        normalPaint.setTextSize(normalSize);

        // The current line gets at most lineCount rows; with no current line, every row goes to
        // following lines.
        int highlightLineCount = lineInfo != null ? lineInfo.getLineCount() : 0;
        if (highlightLineCount > lineCount) {
            highlightLineCount = lineCount;
        }
        for (int remainingLines = lineCount - highlightLineCount; remainingLines > 0 && ++lineIndex < this.lyric
                .getLineCount(); ) {
            LyricLine nextLine = this.lyric.getLine(lineIndex);
            nextLine.measure(normalPaint, layoutWidth, false);
            for (String line : nextLine.getWrappedLines()) {
                displayLines.add(line);
                remainingLines--;
                if (remainingLines <= 0) {
                    break;
                }
            }
        }

        int normalLineCount = displayLines.size();
        float contentHeight;
        // Height uses the requested sizes, and with a highlight block each normal row adds one
        // spacing above it. Example: two highlight rows at 40, spacing 10, one normal row at 30:
        // 80 + 10 + 30 + 10 = 130, so the block starts at centerY - 65.
        if (highlightLineCount == 0) {
            contentHeight = lineTextSize * normalLineCount + lineSpacing * (normalLineCount - 1);
        } else {
            contentHeight = highlightTextSize * highlightLineCount + lineSpacing * (highlightLineCount - 1)
                    + lineTextSize * normalLineCount + lineSpacing * normalLineCount;
        }

        float startY = bounds.centerY() - contentHeight / 2;
        float centerX = bounds.centerX();
        if (highlightLineCount > 0) {
            List<String> highlightLinesText = lineInfo.getWrappedLines();
            for (int i = 0; i < highlightLineCount; ++i) {
                // Rows step by size plus spacing and each is centred on its middle.
                float lineY = startY + highlightTextSize / 2 + i * (highlightTextSize + lineSpacing);
                canvas.drawText(highlightLinesText.get(i), centerX, DensityUtils.getTextBaseline(highlightPaint, lineY),
                        highlightPaint);
            }
        }

        // Normal rows start below the highlight rows plus one spacing per highlight row, matching
        // the height formula.
        f = startY + highlightTextSize * highlightLineCount + lineSpacing * highlightLineCount;
        if (normalLineCount > 0) {
            for (int j = 0; j < normalLineCount; ++j) {
                float lineY = f + lineTextSize / 2 + j * (lineTextSize + lineSpacing);
                canvas.drawText(displayLines.get(j), centerX, DensityUtils.getTextBaseline(normalPaint, lineY),
                        normalPaint);
            }
        }
    }

    @Override
    public void setTypeface(int typefaceId) {
        if (typefaceId == 2) {
            highlightPaint.setTypeface(Typeface.DEFAULT_BOLD);
            normalPaint.setTypeface(Typeface.DEFAULT_BOLD);
        } else if (typefaceId == 1) {
            Typeface tf = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            highlightPaint.setTypeface(tf);
            normalPaint.setTypeface(tf);
        }
    }

    @Override
    public void setTime(long milliseconds) {
        if (currentTime != milliseconds) {
            currentTime = milliseconds;
            invalidateView();
        }
    }

    @Override
    public void setTextColor(int color) {
        normalPaint.setColor(color);
    }

    @Override
    public void setTextSize(float size) {
        lineTextSize = size;
        normalPaint.setTextSize(size);
        invalidateView();
    }

    @Override
    public void setLineSpacing(float lineSpacing) {
        // A negative value falls back to the normal paint's font spacing at its current size.
        this.lineSpacing = lineSpacing >= 0 ? lineSpacing : normalPaint.getFontSpacing();
    }

    @Override
    public void computeScroll() {
    }

    @Override
    public void setTimeTextSize(float size) {
    }

    @Override
    public void setTimeColor(int color) {
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    @Override
    public void setSeekEnabled(boolean enabled) {
    }

    @Override
    public void setHighlightTextSize(float size) {
        highlightTextSize = size;
        highlightPaint.setTextSize(size);
        invalidateView();
    }

    @Override
    public void attachView(LyricView lyricView) {
        this.lyricView = lyricView;
        if (lyricView != null) {
            minTextSize = DensityUtils.sp2px(lyricView.getContext(), 8);
        }
    }
}
