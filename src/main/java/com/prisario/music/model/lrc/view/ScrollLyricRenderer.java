/*
 * Lays out every lyric line as a vertical list and translates it by scrollOffset so the line at
 * the current time, drawn in the highlight paint, sits at the centre of bounds. updateLayout
 * derives that offset and contentHeight; setTime animates the OverScroller toward it and
 * computeScroll copies the scroller position back each frame. With seeking on, drags and flings
 * move the list through a GestureDetector and enter a seek mode that shows a time label, guide
 * line and play icon at the centre row; tapping the icon seeks the player to the centred line.
 * attachView must run before computeScroll or seek-enabled touches.
 */
package com.prisario.music.model.lrc.view;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.OverScroller;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.math.MathUtils;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.entity.LyricLine;
import com.prisario.music.entity.LyricText;
import com.lb.library.DensityUtils;
import com.lb.library.TimeUtil;

import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ScrollLyricRenderer implements LyricRenderer, GestureDetector.OnGestureListener {
    /**
     * Drawing area set by setBounds; its centre row is where the current line and the seek guide
     * line sit.
     */
    private final Rect bounds;
    private final LyricText lyric;
    /**
     * Vertical translation applied to the whole list when drawing; kept between centerY -
     * contentHeight (list bottom at the centre row) and centerY (list top at the centre row).
     */
    private float scrollOffset;
    /**
     * Total height of all wrapped rows, the current line counted at highlight size; it bounds the
     * scroll range.
     */
    private float contentHeight;
    private Paint normalPaint;
    private Paint highlightPaint;
    private Paint timePaint;
    private Drawable playIcon;
    private GestureDetector gestureDetector;
    private LyricView lyricView;
    private long currentTime = 25000;
    /**
     * Cached horizontal room reserved for the seek overlay; -1 means it must be measured again, as
     * after setTimeTextSize.
     */
    private int timeWidth = -1;
    private float lineSpacing;
    private OverScroller scroller;
    /**
     * Line index stored by the last updateLayout, -1 when there is no text or no width; compared
     * there to detect layout changes.
     */
    private int currentLineIndex = -1;
    /**
     * True while the user drags or has recently dragged; it stops setTime from re-centring and
     * makes draw show the seek overlay.
     */
    private boolean scrolling;
    /**
     * Posted 3000 ms after a touch ends to leave seek mode and let setTime follow the time again.
     */
    private Runnable hideSeekRunnable = new Runnable() {
        @Override
        public void run() {
            scrolling = false;
            invalidateView();
        }
    };
    private boolean seekEnabled;
    /**
     * Set in onDown when a gesture starts on the play icon while the overlay shows; read by
     * onSingleTapUp.
     */
    private boolean iconPressed;

    public ScrollLyricRenderer(LyricText lyric) {
        this.lyric = lyric;
        bounds = new Rect();
        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setTextAlign(Paint.Align.CENTER);
        timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timePaint.setStrokeWidth(1);
        // Default spacing is the font spacing at Paint's initial text size, until setLineSpacing
        // supplies a value.
        lineSpacing = normalPaint.getFontSpacing();
    }


    /**
     * Starts an animation that moves the list by -offsetY from where any running animation would
     * have ended, so quick successive drags add up instead of jumping back. Example: list at 100
     * and a drag distance of 30 (finger moving up) gives a target of 70, then clamped to the valid
     * range.
     */
    private void scrollByOffset(int offsetY) {
        if (scroller == null || offsetY == 0) {
            return;
        }
        int currentY;
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            currentY = scroller.getFinalY();
        } else {
            currentY = (int) scrollOffset;
        }

        int endY = (int) (currentY - offsetY);
        // The clamp stops the list between its top edge at the centre row and its bottom edge at
        // the centre row.
        endY = MathUtils.clamp(endY, (int) (bounds.centerY() - contentHeight), bounds.centerY());
        scroller.startScroll(0, currentY, 0, endY - currentY);
        invalidateView();
    }

    /**
     * Animates from the current or pending end position to an absolute offset; unlike
     * scrollByOffset it neither clamps nor skips a zero distance.
     */
    private void scrollToOffset(int offset) {
        if (scroller == null)
            return;
        int currentY;
        if (!scroller.isFinished()) {
            currentY = scroller.getFinalY();
            scroller.abortAnimation();
        } else {
            currentY = (int) scrollOffset;
        }

        scroller.startScroll(0, currentY, 0, offset - currentY);
        invalidateView();
    }

    private long getCenterLineTime() {
        int currentIndex = lyric.findLineIndex(currentTime);
        float y = bounds.centerY();
        float top = scrollOffset;
        int count = lyric.getLineCount();
        for (int i = 0; i < count; i++) {
            LyricLine line = lyric.getLine(i);
            if (i == count - 1)
                return line.getBeginTime();
            // Row height matches draw: highlight size for the current line, normal size otherwise.
            float height = (currentIndex == i ? highlightPaint.getTextSize() : normalPaint.getTextSize()) + lineSpacing;
            float bottom = top + height * line.getLineCount();
            if (y >= top && y < bottom)
                return line.getBeginTime();
            top = bottom;
        }
        return 0;
    }

    /**
     * Recomputes the offset that centres the current line, plus contentHeight and
     * currentLineIndex, and returns true only when one of them changed. Rows above the current
     * line count at normal size, and the current line's wrapped block is centred on centerY.
     * Example: centerY 400, two earlier one-row lines at size 40 with spacing 10 (100 px), current
     * line one row at size 50: currentY = 400 - 25 = 375, offset 275 before clamping.
     */
    private boolean updateLayout() {
        int maxLineIndex = -1;
        float offset = 0;
        float height = 0;
        // With no lines or no width, index -1 and zero offset and height are stored.
        if (lyric != null && lyric.getLineCount() != 0 && bounds.width() > 0) {
            // Wraps at the width left after the overlay's reserved room; draw wraps with the same
            // width so row counts agree.
            lyric.measure(highlightPaint, bounds.width() - getTimeWidth(), true);
            float highlightTextSize = highlightPaint.getTextSize();
            float normalTextSize = normalPaint.getTextSize();
            maxLineIndex = lyric.findLineIndex(currentTime);
            float lineSpacing = this.lineSpacing;
            float contentHeight = 0;
            for (int i = 0; i < maxLineIndex; i++) {
                contentHeight += lyric.getLine(i).getLineCount() * (normalTextSize + lineSpacing);
            }
            float currentY = bounds.centerY();
            if (maxLineIndex >= 0) {
                LyricLine currentLine = lyric.getLine(maxLineIndex);
                int lineCount = currentLine.getLineCount();
                if (lineCount > 0)
                    currentY -= (highlightTextSize * lineCount + lineSpacing * (lineCount - 1)) / 2;
            }
            int index = maxLineIndex;
            float center = 0;
            for (int i = 0; i < lyric.getLineCount(); i++) {
                center += (index == i ? highlightTextSize + lineSpacing : normalTextSize + lineSpacing) * lyric.getLine(i).getLineCount();
            }
            float maxOffset = currentY - contentHeight;
            // Clamped into the same range drag and fling use, so neither end of the list moves
            // past the centre row.
            offset = MathUtils.clamp(maxOffset, (int) (bounds.centerY() - center), bounds.centerY());
            maxLineIndex = index;
            height = center;
        }

        // Fields are overwritten only on change, letting setTime skip the animation when nothing
        // moved.
        if (!(currentLineIndex == maxLineIndex && scrollOffset == offset && contentHeight == height)) {
            currentLineIndex = maxLineIndex;
            scrollOffset = offset;
            contentHeight = height;
            return true;
        }
        return false;
    }

    /**
     * Leaves seek mode at once and cancels the pending delayed hide so it cannot fire later.
     */
    private void finishScrolling() {
        if (scrolling) {
            lyricView.removeCallbacks(hideSeekRunnable);
            hideSeekRunnable.run();
        }
    }

    /**
     * Room for the time label and play icon: twice the width of a formatted zero duration plus
     * 27dp, measured once and cached. Returns 0 when seeking is off, and 0 without caching while
     * no view is attached, because the dp conversion needs a Context.
     */
    private int getTimeWidth() {
        if (!seekEnabled)
            return 0;
        if (timeWidth == -1) {
            if (lyricView == null)
                return 0;
            String timeString = TimeUtil.formatDuration(0);
            timeWidth = (int) (timePaint.measureText(timeString) * 2 + DensityUtils.dp2px(lyricView.getContext(), 27));
        }
        return timeWidth;
    }

    /**
     * Hit test widened by 32 px on every side of the icon's current bounds, which draw moves to
     * the right end of the centre row.
     */
    private boolean isIconHit(int x, int y) {
        if (playIcon == null)
            return false;
        Rect rect = playIcon.getBounds();
        return x > rect.left - 32 && x < rect.right + 32 && y > rect.top - 32 && y < rect.bottom + 32;
    }

    @Override
    public void setHighlightColor(int color) {
        highlightPaint.setColor(color);
    }

    /**
     * Has no effect here; every line is laid out.
     */
    @Override
    public void setLineCount(int lineCount) {
    }

    @Override
    public void detachView(LyricView lyricView) {
        this.lyricView = null;
    }

    @Override
    public boolean onTouchEvent(LyricView lyricView, MotionEvent event) {
        if (!seekEnabled) {
            finishScrolling();
            return false;
        }
        boolean result = gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.lyricView.postDelayed(hideSeekRunnable, 3000);
        }
        return result;
    }

    @Override
    public void draw(Canvas canvas) {
        if (lyric == null || lyric.getLineCount() == 0 || bounds.width() <= 0) {
            return;
        }
        // The normal paint gets a vertical gradient fixed to bounds on screen (its coordinates
        // subtract scrollOffset to cancel the translate), so rows fade out over the top 20% and
        // bottom 10% of the area; the highlight paint gets no fade.
        int emptyColor = ColorUtils.setAlphaComponent(normalPaint.getColor(), 0);
        normalPaint.setShader(new LinearGradient(bounds.centerX(), bounds.top - scrollOffset, bounds.centerX(), bounds.bottom - scrollOffset, new int[]{emptyColor, normalPaint.getColor(), normalPaint.getColor(), emptyColor},
                new float[]{0, 0.2f, 0.9f, 1}, Shader.TileMode.CLAMP));

        // Re-wraps with the same width as updateLayout so row counts match the computed offset.
        lyric.measure(highlightPaint, bounds.width() - getTimeWidth(), true);
        int currentIndex = lyric.findLineIndex(currentTime);
        float currentY = 0;
        canvas.save();
        canvas.translate(0, scrollOffset);
        float centerX = bounds.centerX();
        for (int i = 0; i < lyric.getLineCount(); i++) {
            Paint paint;
            if (currentIndex == i) {
                paint = highlightPaint;
            } else {
                paint = normalPaint;
            }
            LyricLine line = lyric.getLine(i);
            List<String> writeLines = line.getWrappedLines();
            for (int j = 0; j < line.getLineCount(); j++) {
                // y is the row's top on screen; rows whose top is above bounds or whose full
                // height would pass the bottom are skipped.
                float y = currentY + scrollOffset;
                float textSize = paint.getTextSize();
                if (y >= bounds.top && y <= bounds.bottom - textSize) {
                    // The baseline is placed so the text centres on the middle of the row.
                    canvas.drawText(writeLines.get(j), centerX, DensityUtils.getTextBaseline(paint, currentY + textSize / 2), paint);
                }
                currentY += textSize + lineSpacing;
            }
        }
        canvas.restore();

        // Drawn only in seek mode while lyric.isValid() is false, the same test setTime uses
        // before re-centring.
        if (seekEnabled && scrolling && !lyric.isValid()) {
            float left;
            int right;
            String text = TimeUtil.formatDuration(getCenterLineTime());

            float textWidth = timePaint.measureText(text);
            float startTimeX = bounds.left;
            timePaint.setAlpha(0xFF);
            canvas.drawText(text, startTimeX, DensityUtils.getTextBaseline(timePaint, bounds.centerY()), timePaint);

            // The play icon is pinned to the right edge and the guide line spans between the time
            // label and the icon, 24 px from each.
            int playX = right = bounds.right;

            if (playIcon != null) {
                Rect iconBounds = playIcon.getBounds();
                // 调整播放icon的位置
                iconBounds.offsetTo(playX - iconBounds.width(), bounds.centerY() - iconBounds.height() / 2);
                playIcon.setBounds(iconBounds);
                playIcon.draw(canvas);
                right = iconBounds.left;
            }

            left = startTimeX + textWidth + 24;
            right -= 24;
            canvas.drawLine(left, bounds.centerY(), right, bounds.centerY(), timePaint);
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
        if (this.currentTime != milliseconds) {
            currentTime = milliseconds;
            if (!scrolling && !lyric.isValid() && updateLayout()) {
                scrollToOffset((int) scrollOffset);
            }
        }
    }

    @Override
    public void setTextColor(int color) {
        normalPaint.setColor(color);
    }

    @Override
    public void setTextSize(float size) {
        normalPaint.setTextSize(size);
        updateLayout();
    }

    @Override
    public void setLineSpacing(float lineSpacing) {
        // A negative value falls back to the normal paint's font spacing at its current size; the
        // layout is not recomputed here.
        this.lineSpacing = lineSpacing >= 0 ? lineSpacing : normalPaint.getFontSpacing();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            invalidateView();
        }
    }

    @Override
    public void setTimeTextSize(float size) {
        // Clearing the cache makes getTimeWidth measure again with the new size.
        timeWidth = -1;
        timePaint.setTextSize(size);
    }

    @Override
    public void setTimeColor(int color) {
        timePaint.setColor(color);
        if (playIcon != null) {
            // Keeps the icon tinted like the time label and guide line.
            DrawableCompat.setTint(playIcon, color);
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
        // Both the centre row and the wrap width depend on bounds, so the layout is recomputed.
        updateLayout();
    }

    @Override
    public void setSeekEnabled(boolean enabled) {
        // Changes no layout by itself; getTimeWidth reads the flag the next time lines are
        // measured.
        seekEnabled = enabled;
    }

    @Override
    public void setHighlightTextSize(float size) {
        highlightPaint.setTextSize(size);
        updateLayout();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        scroller.abortAnimation();
        if (scrolling && isIconHit((int) e.getX(), (int) e.getY())) {
            iconPressed = true;
        } else {
            iconPressed = false;
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        startScrolling();
        flingScroll((int) velocityY);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        startScrolling();
        scrollByOffset((int) distanceY);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (iconPressed) {
            int seekTime = (int) getCenterLineTime();
            currentTime = seekTime;
            lyricView.removeCallbacks(hideSeekRunnable);
            scrolling = false;
            invalidateView();
            AudioController.getInstance().seekTo(seekTime, true);
        } else if (lyricView != null) {
            lyricView.performClick();
        }
        return true;
    }

    private void invalidateView() {
        if (lyricView != null) {
            lyricView.postInvalidate();
        }
    }

    /**
     * Enters seek mode and cancels any pending hide so the overlay stays while the finger moves;
     * needs an attached view.
     */
    private void startScrolling() {
        scrolling = true;
        lyricView.removeCallbacks(hideSeekRunnable);
    }

    /**
     * Same start rule as scrollByOffset: continue from where a running animation would have
     * stopped, and stay inside the clamp range.
     */
    private void flingScroll(int velocityY) {
        if (scroller == null || velocityY == 0) {
            return;
        }
        int startY;
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            startY = scroller.getFinalY();
        } else {
            startY = (int) scrollOffset;
        }
        int minY = (int) (bounds.centerY() - contentHeight);
        int maxY = bounds.centerY();
        scroller.fling(0, startY, 0, velocityY, 0, 0, minY, maxY);
        invalidateView();
    }

    @Override
    public void attachView(LyricView lyricView) {
        this.lyricView = lyricView;
        if (scroller == null) {
            scroller = new OverScroller(lyricView.getContext());
        }
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(lyricView.getContext(), this);
        }
        if (playIcon == null) {
            playIcon = AppCompatResources.getDrawable(lyricView.getContext(), R.drawable.vector_lyric_play);
            int size = DensityUtils.dp2px(lyricView.getContext(), 24);
            playIcon.setBounds(0, 0, size, size);
            DrawableCompat.setTint(playIcon, timePaint.getColor());
        }
    }
}
