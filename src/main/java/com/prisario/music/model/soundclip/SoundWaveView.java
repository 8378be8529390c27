/*
 * Renders the waveform lines that SoundWaveData supplies, dims everything outside the chosen clip,
 * and turns touches into marker drags, scrolling or a new play position. Times and content x
 * positions are converted by timeToX and xToTime, which scale by SoundWaveData's line count over
 * getDuration and offset by paddingSide. The scroll field shifts the content left in onDraw and is
 * added back to touch x in onTouchEvent. Until setSoundFile gives a file, both drawing and touch
 * do nothing. Zooming changes the line count, so the time at the view's centre is kept and scroll
 * is recomputed around it.
 */
package com.prisario.music.model.soundclip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lb.library.DensityUtils;

/**
 * Draws the waveform of a SoundFile with a start and an end marker. The markers are dragged to
 * choose the clip, a drag elsewhere scrolls the wave and a tap moves the play position. Times are
 * in milliseconds.
 */
public class SoundWaveView extends View {

    /**
     * onEndDragChanged always receives clipLeft and onSeekPositionChanged always receives
     * clipRight, from setSoundFile, setClipLeft and marker drags.
     */
    public interface SoundWaveListener {
        /**
         * The end marker moved.
         */
        void onSeekPositionChanged(int pos);

        /**
         * The start marker moved.
         */
        void onEndDragChanged(int pos);

        /**
         * The user picked a play position.
         */
        void onProgressDragEnd(int pos);
    }

    /**
     * A press away from both markers starts as DRAG_PENDING; it becomes DRAG_SCROLL once it moves
     * past touchSlop, or counts as a tap if released before that.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_PENDING = 1;
    private static final int DRAG_SCROLL = 2;
    private static final int DRAG_START = 3;
    private static final int DRAG_END = 4;
    /**
     * Smallest clip length in milliseconds kept while a marker is dragged; getMinRangeTime caps it
     * at the file's duration.
     */
    private static final int MIN_RANGE_TIME = 1000;

    private final SoundWaveData waveData = new SoundWaveData(null);
    private SoundFile soundFile;
    private SoundWaveListener listener;
    private final Paint wavePaint = new Paint();
    private final Paint dimPaint = new Paint();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int paddingTop;
    private final int paddingSide;
    private final int handleRadius;
    private final int touchRadius;
    private final int touchSlop;
    /**
     * Clip edges in milliseconds; the setters and drags keep 0 <= clipLeft <= clipRight <=
     * getDuration().
     */
    private int clipLeft;
    private int clipRight;
    private int progress;
    private boolean seek;
    /**
     * Content x shown at the view's left edge; clampScroll keeps it between 0 and the content
     * width minus the view width.
     */
    private float scroll;
    private int dragMode = DRAG_NONE;
    /**
     * downX is the press point for the slop test; lastX is the previous event, used for the scroll
     * delta.
     */
    private float downX;
    private float lastX;

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paddingTop = DensityUtils.dp2px(context, 20);
        paddingSide = DensityUtils.dp2px(context, 16);
        handleRadius = DensityUtils.dp2px(context, 6);
        touchRadius = DensityUtils.dp2px(context, 20);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        wavePaint.setStrokeWidth(1);
        dimPaint.setStrokeWidth(1);
        dimPaint.setColor(0x4DFFFFFF);
        markerPaint.setStrokeWidth(DensityUtils.dp2px(context, 1.5f));
        progressPaint.setStrokeWidth(DensityUtils.dp2px(context, 1));
        progressPaint.setColor(0xFFFFFFFF);
        textPaint.setColor(0x99FFFFFF);
        textPaint.setTextSize(DensityUtils.sp2px(context, 10));
        textPaint.setStrokeWidth(1);
        setWavColor(0xFFFFFFFF);
    }

    public void setOnClipChangedListener(SoundWaveListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the whole file selected and tells the listener both edges.
     */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        waveData.setSoundSource(soundFile);
        // The layout is refreshed here as well as in onSizeChanged, so a file set after layout
        // still gets sized lines.
        waveData.updateLayout(getWidth(), getHeight(), paddingTop, paddingSide, paddingSide);
        clipLeft = 0;
        clipRight = getDuration();
        progress = 0;
        scroll = 0;
        if (listener != null) {
            listener.onEndDragChanged(clipLeft);
            listener.onSeekPositionChanged(clipRight);
        }
        invalidate();
    }

    public SoundFile getSoundFile() {
        return soundFile;
    }

    public int getDuration() {
        // Zero without a file, so every clamp against the duration collapses to 0.
        return soundFile == null ? 0 : (int) waveData.getBasePixelsPerSecond();
    }

    public int getMinRangeTime() {
        // For a file shorter than a second the minimum is the whole file; for a 600 ms file it is
        // 600, so neither marker can move inward.
        return Math.min(MIN_RANGE_TIME, getDuration());
    }

    public int getClipLeftMilliseconds() {
        return clipLeft;
    }

    public int getClipRightMilliseconds() {
        return clipRight;
    }

    public int getClipDuration() {
        return clipRight - clipLeft;
    }

    public int getStartFrame() {
        return timeToFrame(clipLeft);
    }

    public int getEndFrame() {
        return timeToFrame(clipRight);
    }

    private int timeToFrame(int time) {
        if (soundFile == null) {
            return 0;
        }
        // The product is done in long to avoid int overflow; e.g. 2000 ms at 44100 Hz with 1024
        // samples per frame gives 88200000 / 1024000 = 86 after truncation.
        return (int) ((long) time * soundFile.getSampleRate() / (1000L * soundFile.getSamplesPerFrame()));
    }

    public void setClipLeft(int time, boolean notify) {
        // Clamped into [0, clipRight]; unlike a drag, no minimum clip length is enforced here.
        clipLeft = Math.max(0, Math.min(time, clipRight));
        if (notify && listener != null) {
            listener.onEndDragChanged(clipLeft);
        }
        invalidate();
    }

    public void setClipRight(int time) {
        // The listener is not notified here, unlike setClipLeft.
        clipRight = Math.max(clipLeft, Math.min(time, getDuration()));
        invalidate();
    }

    public void setWavColor(int color) {
        wavePaint.setColor(color);
        markerPaint.setColor(color);
        invalidate();
    }

    /**
     * While seeking the play position is drawn and kept in sight.
     */
    public void setSeek(boolean seek) {
        this.seek = seek;
        invalidate();
    }

    public void setProgress(int time) {
        progress = time;
        // Only while seeking and after layout: if the position falls outside [scroll, scroll +
        // width], it is recentred; e.g. width 400 and x 900 give scroll 700, before clamping.
        if (seek && getWidth() > 0) {
            float x = timeToX(time);
            if (x < scroll || x > scroll + getWidth()) {
                scroll = clampScroll(x - getWidth() / 2f);
            }
        }
        invalidate();
    }

    public boolean canZoomIn() {
        return soundFile != null && waveData.canZoomIn();
    }

    public boolean canZoomOut() {
        return soundFile != null && waveData.canZoomOut();
    }

    public void zoomIn() {
        if (canZoomIn()) {
            // The time at the view centre is taken before the zoom and put back at the centre
            // afterwards, so the view zooms about its middle.
            int center = xToTime(scroll + getWidth() / 2f);
            waveData.zoomIn();
            scroll = clampScroll(timeToX(center) - getWidth() / 2f);
            invalidate();
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            int center = xToTime(scroll + getWidth() / 2f);
            waveData.zoomOut();
            scroll = clampScroll(timeToX(center) - getWidth() / 2f);
            invalidate();
        }
    }

    private float timeToX(int time) {
        int duration = getDuration();
        // x = paddingSide + time * lineCount / duration; e.g. duration 10000, 2000 lines and
        // paddingSide 48 put 2500 ms at 548.
        return duration <= 0 ? paddingSide : paddingSide + (float) time * waveData.getLineCount() / duration;
    }

    private int xToTime(float x) {
        int duration = getDuration();
        // This is the inverse of timeToX, clamped to [0, duration], so touches in the side padding
        // map to the file's ends.
        int time = (int) ((x - paddingSide) * duration / waveData.getLineCount());
        return Math.max(0, Math.min(time, duration));
    }

    private float clampScroll(float value) {
        // The content is lineCount wide plus padding on both sides; when it is narrower than the
        // view, max is negative and the result is 0.
        float max = waveData.getLineCount() + 2 * paddingSide - getWidth();
        return Math.max(0, Math.min(value, max));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The height defaults to 160dp unless the measure spec limits or fixes it.
        int height = resolveSize(DensityUtils.dp2px(getContext(), 160), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        waveData.updateLayout(w, h, paddingTop, paddingSide, paddingSide);
        // The largest allowed scroll depends on the width, so the old value is clamped again.
        scroll = clampScroll(scroll);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundFile == null) {
            return;
        }
        int height = getHeight();
        canvas.save();
        canvas.translate(-scroll, 0);
        // Content x scroll corresponds to line index scroll - paddingSide; one extra line covers a
        // partly visible column.
        int first = (int) Math.max(0, scroll - paddingSide);
        int last = Math.min(waveData.getLineCount(), first + getWidth() + 1);
        float[] lines = waveData.getVisibleLines(first, last);
        float left = timeToX(clipLeft);
        float right = timeToX(clipRight);
        // All visible lines are drawn dim first, then redrawn with wavePaint clipped to the clip
        // span, so only the selected part shows in full colour.
        canvas.drawLines(lines, dimPaint);
        canvas.save();
        canvas.clipRect(left, 0, right, height);
        canvas.drawLines(lines, wavePaint);
        canvas.restore();

        // The label baseline sits 4dp above the top of the wave area.
        float textY = paddingTop - textPaint.descent() - DensityUtils.dp2px(getContext(), 4);
        for (SoundWaveData.WaveMark mark : waveData.getMarks()) {
            // Marks up to paddingTop * 2 left of the view are still drawn, so a label that starts
            // off screen stays partly readable.
            if (mark.position >= scroll - paddingTop * 2 && mark.position <= scroll + getWidth()) {
                canvas.drawLine(mark.position, paddingTop - handleRadius, mark.position, paddingTop, textPaint);
                canvas.drawText(mark.label, mark.position + handleRadius / 2f, textY, textPaint);
            }
        }

        // Each marker is a full-height line with a round handle at the bottom.
        canvas.drawLine(left, paddingTop, left, height, markerPaint);
        canvas.drawCircle(left, height - handleRadius, handleRadius, markerPaint);
        canvas.drawLine(right, paddingTop, right, height, markerPaint);
        canvas.drawCircle(right, height - handleRadius, handleRadius, markerPaint);
        if (seek) {
            float x = timeToX(progress);
            canvas.drawLine(x, paddingTop, x, height, progressPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || soundFile == null) {
            return false;
        }
        // This converts the touch into content coordinates, matching timeToX.
        float x = event.getX() + scroll;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toStart = Math.abs(x - timeToX(clipLeft));
                float toEnd = Math.abs(x - timeToX(clipRight));
                // The nearer marker within touchRadius is grabbed; on a tie (overlapping markers)
                // a touch left of them takes the start and otherwise the end, so overlapping
                // markers can be pulled apart either way.
                if (Math.min(toStart, toEnd) <= touchRadius) {
                    dragMode = toStart < toEnd || (toStart == toEnd && x < timeToX(clipLeft)) ? DRAG_START : DRAG_END;
                } else {
                    dragMode = DRAG_PENDING;
                }
                downX = event.getX();
                lastX = event.getX();
                // This keeps scrolling parents from taking over horizontal drags after the press.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_START) {
                    // The start stays within [0, clipRight - min range]; with clipRight 5000 and a
                    // 1000 ms minimum it stops at 4000.
                    clipLeft = Math.max(0, Math.min(xToTime(x), clipRight - getMinRangeTime()));
                    if (listener != null) {
                        listener.onEndDragChanged(clipLeft);
                    }
                } else if (dragMode == DRAG_END) {
                    // The end stays at least the minimum past clipLeft and no further than the
                    // duration.
                    clipRight = Math.min(getDuration(), Math.max(xToTime(x), clipLeft + getMinRangeTime()));
                    if (listener != null) {
                        listener.onSeekPositionChanged(clipRight);
                    }
                } else {
                    // The slop test uses the total distance from the press, while the scroll uses
                    // the step since the last event; moving the finger right lowers scroll.
                    if (dragMode == DRAG_PENDING && Math.abs(event.getX() - downX) > touchSlop) {
                        dragMode = DRAG_SCROLL;
                    }
                    if (dragMode == DRAG_SCROLL) {
                        scroll = clampScroll(scroll - (event.getX() - lastX));
                    }
                }
                lastX = event.getX();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A press that never passed the slop is a tap: the play position jumps there and
                // is reported.
                if (dragMode == DRAG_PENDING) {
                    progress = xToTime(x);
                    if (listener != null) {
                        listener.onProgressDragEnd(progress);
                    }
                    invalidate();
                }
                dragMode = DRAG_NONE;
                return true;
            // A cancelled gesture ends without moving the play position.
            case MotionEvent.ACTION_CANCEL:
                dragMode = DRAG_NONE;
                return true;
            default:
                return true;
        }
    }
}
