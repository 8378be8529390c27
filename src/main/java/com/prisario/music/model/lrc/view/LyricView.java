/*
 * The view holds the style values itself, so a renderer swapped in later gets the same look.
 * setLyricDrawer detaches the old renderer and pushes every stored setting, the bounds and the
 * time into the new one. Each setter stores its value, forwards it to the current renderer if
 * there is one, then redraws or relays out. Drawing, scrolling and touch are delegated to the
 * renderer, which works inside the padded content box.
 */
package com.prisario.music.model.lrc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.DensityUtils;

/**
 * Shows timed lyric lines through a LyricRenderer, the line at the current time highlighted. The
 * view keeps the text style and hands it to every renderer it is given. With android:maxLines set
 * it shows that many rows, otherwise the whole lyric scrolls.
 */
public class LyricView extends View {

    /**
     * The current line is the normal size times 1.2; for example, 16 sp at density 2 is 32 px, and
     * the highlight is 38.4 px.
     */
    private static final float HIGHLIGHT_SCALE = 1.2f;

    /**
     * Does all the drawing, scrolling and touch work; while null the view draws nothing and
     * touches go to View.
     */
    private LyricRenderer lyricDrawer;
    /**
     * Stays -1 when android:maxLines is not set, which sends onMeasure to View's default.
     */
    private int maxLines;
    private float textSize;
    private float highlightTextSize;
    private float lineSpacing;
    private float timeTextSize;
    private int normalTextColor = 0x99FFFFFF;
    private int currentTextColor = 0xFFFFFFFF;
    private int timeColor = 0xFFFFFFFF;
    private int typeface;
    private boolean seekEnabled = true;
    /**
     * Kept even without a renderer, so setLyricDrawer can start a new one at the right line.
     */
    private long currentTime;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only android:maxLines is read, from a one-entry attribute array, so index 0 is that
        // attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxLines});
        maxLines = a.getInt(0, -1);
        a.recycle();
        textSize = DensityUtils.sp2px(context, 16);
        highlightTextSize = textSize * HIGHLIGHT_SCALE;
        lineSpacing = DensityUtils.dp2px(context, 12);
        timeTextSize = DensityUtils.sp2px(context, 12);
    }

    public int getMaxLines() {
        return maxLines;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        if (lyricDrawer != null) {
            lyricDrawer.setLineCount(maxLines);
        }
        // The measured height depends on maxLines, so layout is redone.
        requestLayout();
    }

    public LyricRenderer getLyricDrawer() {
        return lyricDrawer;
    }

    public void setLyricDrawer(LyricRenderer drawer) {
        // Setting the same renderer again does nothing, which avoids a detach and re-attach.
        if (lyricDrawer == drawer) {
            return;
        }
        if (lyricDrawer != null) {
            lyricDrawer.detachView(this);
        }
        lyricDrawer = drawer;
        if (drawer != null) {
            drawer.attachView(this);
            drawer.setLineCount(maxLines);
            drawer.setTypeface(typeface);
            drawer.setTextColor(normalTextColor);
            drawer.setHighlightColor(currentTextColor);
            drawer.setTimeColor(timeColor);
            drawer.setTimeTextSize(timeTextSize);
            drawer.setLineSpacing(lineSpacing);
            drawer.setTextSize(textSize);
            drawer.setHighlightTextSize(highlightTextSize);
            drawer.setSeekEnabled(seekEnabled);
            // Before the first layout the width and height are 0, so these bounds only hold until
            // onSizeChanged supplies the real ones.
            drawer.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            drawer.setTime(currentTime);
        }
        invalidate();
    }

    /**
     * Size in sp; the current line is drawn a little larger.
     */
    public void setTextSize(float size) {
        setTextSize(size, true);
    }

    /**
     * Size in sp; with highlightLarger false the current line keeps the same size as the others.
     */
    public void setTextSize(float size, boolean highlightLarger) {
        textSize = DensityUtils.sp2px(getContext(), size);
        // Both sizes are in pixels from here on; with highlightLarger false the current line is
        // not scaled.
        highlightTextSize = highlightLarger ? textSize * HIGHLIGHT_SCALE : textSize;
        if (lyricDrawer != null) {
            lyricDrawer.setTextSize(textSize);
            lyricDrawer.setHighlightTextSize(highlightTextSize);
        }
        // The layout is redone because onMeasure sizes rows by highlightTextSize.
        requestLayout();
        invalidate();
    }

    public void setNormalTextColor(int color) {
        normalTextColor = color;
        if (lyricDrawer != null) {
            lyricDrawer.setTextColor(color);
        }
        invalidate();
    }

    public void setCurrentTextColor(int color) {
        currentTextColor = color;
        if (lyricDrawer != null) {
            lyricDrawer.setHighlightColor(color);
        }
        invalidate();
    }

    public void setTimeColor(int color) {
        timeColor = color;
        if (lyricDrawer != null) {
            lyricDrawer.setTimeColor(color);
        }
        invalidate();
    }

    public void setTypeface(int typeface) {
        this.typeface = typeface;
        if (lyricDrawer != null) {
            lyricDrawer.setTypeface(typeface);
        }
        invalidate();
    }

    public void setSeekEnabled(boolean enabled) {
        seekEnabled = enabled;
        // Seeking only affects touch handling, so no redraw is requested.
        if (lyricDrawer != null) {
            lyricDrawer.setSeekEnabled(enabled);
        }
    }

    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * Moves the highlight to the line playing at this time, in milliseconds.
     */
    public void setCurrentTime(long time) {
        currentTime = time;
        // This setter requests no redraw of its own.
        if (lyricDrawer != null) {
            lyricDrawer.setTime(time);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // The view sets its own height only when the parent leaves the height open and a positive
        // row count is set; EXACTLY specs and a maxLines of -1 or 0 go to View.onMeasure.
        if (heightMode != MeasureSpec.EXACTLY && maxLines > 0) {
            // Every row is counted at the highlighted size: 3 rows of 38.4 px with 24 px spacing
            // give 115.2 + 48 = 163 px, plus padding.
            int height = (int) (highlightTextSize * maxLines + lineSpacing * (maxLines - 1)) + getPaddingTop() + getPaddingBottom();
            height = Math.max(height, getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                // AT_MOST caps the height at the parent's limit; UNSPECIFIED keeps the full
                // computed height.
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (lyricDrawer != null) {
            // The renderer's box is the padded content area, recomputed from the new size.
            lyricDrawer.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lyricDrawer != null) {
            lyricDrawer.draw(canvas);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (lyricDrawer != null) {
            // Forwarded each time the framework calls computeScroll during drawing, so the
            // renderer can update its scroll position.
            lyricDrawer.computeScroll();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The renderer gets each touch first; when it declines, View's default handling runs.
        if (lyricDrawer != null && lyricDrawer.onTouchEvent(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
