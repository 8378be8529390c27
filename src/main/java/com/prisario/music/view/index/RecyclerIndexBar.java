/*
 * Draws a vertical column of index strings, highlights the current one and reports selection
 * changes through OnLetterChangedListener. selectLetterAt maps a touch position to a letter. When
 * the letters need more height than the view has, the column is shifted by translateY, and
 * dragging past the top or bottom edge scrolls it one row every 200 ms. recalculateLayout runs on
 * size, data, text size and current-letter changes and sets letterHeight, letterGap and
 * contentHeight, which onDraw, selectLetterAt and the edge-scroll tasks all share. The bar sets
 * itself GONE three seconds after scheduleHide unless a touch is in progress.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.lb.library.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class RecyclerIndexBar extends View {

    private final List<String> indexStrings = new ArrayList<>(27);
    private String currentLetter;
    /**
     * Text size plus 4 dp, the height of one row without its gap.
     */
    private float letterHeight;
    /**
     * Extra space spread between rows when all letters fit; zero when they overflow.
     */
    private float letterGap;
    /**
     * Offset applied both when drawing and when hit-testing; setTranslateY keeps it no lower than
     * getHeight() - contentHeight.
     */
    private float translateY;
    /**
     * Total column height; set to the height inside the padding when the letters fit.
     */
    private float contentHeight;
    private Scroller scroller;
    private Paint paint;
    private int selectedColor;
    private int normalColor;
    private OnLetterChangedListener listener;
    private boolean touching;
    private Drawable selectDrawable;

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(getContext());
        selectedColor = Color.WHITE;
        normalColor = Color.BLACK;
    }

    /**
     * Example: a text size of 30 px plus 4 dp (12 px at density 3) gives letterHeight 42. With 10
     * letters contentHeight is 420. If the height inside the padding is 600, letterGap is 180 / 9
     * = 20. If it is 300, the column overflows. A current letter at index 8 then has its top at
     * 336, and since 336 + 42 > 300 the column scrolls to 300 - 336 - 42 = -78, which brings that
     * row into view.
     */
    private void recalculateLayout(int w, int h) {
        // Before the view is sized, or while it has no letters, the values from the last layout
        // stay in place.
        if (w == 0 || h == 0 || indexStrings.isEmpty()) {
            return;
        }
        int okHeight = h - (getPaddingBottom() + getPaddingTop());
        int letterCount = indexStrings.size();
        letterHeight = paint.getTextSize() + DensityUtils.dp2px(getContext(), 4.0F);
        contentHeight = letterHeight * letterCount;
        if (contentHeight > okHeight) {
            letterGap = 0;
            int index = currentLetter == null ? -1 : indexStrings.indexOf(currentLetter);
            // When there is no current letter, or it is not in the list, the last row is used as
            // the reference.
            float count = index < 0 ? Math.max(0, indexStrings.size() - 1) : index;
            final float currentLetterTop = count * (letterHeight + letterGap) + getPaddingTop();
            if ((currentLetterTop + translateY) < 0) { // move to up
                scrollIndexTo(-currentLetterTop, true);
            } else if (currentLetterTop + translateY + letterHeight > getHeight()) { //move to bottom
                scrollIndexTo(getHeight() - currentLetterTop - letterHeight, true);
            } else {
                setTranslateY(0);//refresh
            }
        } else {
            letterGap = (okHeight - contentHeight) / (letterCount - 1);
            contentHeight = okHeight;
            translateY = 0;
        }

        invalidate();
    }

    /**
     * Undoes translateY, then walks the rows one pitch of letterHeight plus letterGap at a time.
     * Example: with letterHeight 42, gap 20 and no offset, y = 70 falls in row 1 (62 to 104),
     * while y = 50 falls in the gap and selects nothing. The "·" entry is never selectable. A move
     * onto the letter already selected is not reported again, but a press (immediate) always
     * reports it. The listener receives touchChanged true.
     */
    private void selectLetterAt(float y, boolean immediate) {
        y = y - translateY;
        float top = getPaddingTop();
        float bottom = letterHeight;
        int position = indexStrings.size();
        for (int i = 0, size = indexStrings.size(); i < size; i++) {
            if (top <= y && y <= bottom) {
                position = i;
                break;
            }
            top = bottom + letterGap;
            bottom = top + letterHeight;
        }
        if (position >= indexStrings.size()) {
            return;
        }
        String target = indexStrings.get(position);
        if ("·".equals(target)) {
            return;
        }

        if (!immediate && target.equals(currentLetter)) {
            return;
        }
        currentLetter = target;
        invalidate();
        notifyLetterChanged(true);
    }


    private void notifyLetterChanged(boolean touchChanged) {
        if (listener != null) {
            listener.onLetterChanged(currentLetter, touchChanged);
        }
    }


    /**
     * The immediate path applies the offset through the clamp in setTranslateY; the other path
     * hands the scroll to the Scroller, whose progress computeScroll applies on each frame.
     */
    private void scrollIndexTo(float translateY, boolean immediate) {
        if (immediate) {
            setTranslateY(translateY);
        } else {
            scroller.startScroll(0, (int) this.translateY, 0, (int) translateY);
        }
        invalidate();
    }

    /**
     * Keeps the column's bottom from rising above the view's bottom. Example: contentHeight 420 in
     * a 300 px view allows offsets no lower than -120.
     */
    private void setTranslateY(float translateY) {
        this.translateY = Math.max(translateY, getHeight() - contentHeight);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            setTranslateY(scroller.getCurrY());
            invalidate();
        }
    }

    /**
     * Ignored while a finger is down, because ACTION_UP calls it again; a pending hide is
     * replaced, so the three-second countdown restarts.
     */
    public void scheduleHide() {
        if (!touching) {
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, 3000);
        }
    }

    public void show() {
        removeCallbacks(hideRunnable);
        setVisibility(VISIBLE);
    }

    public String getCurrentLetter() {
        return currentLetter;
    }

    public void setColors(int selected, int normal) {
        this.selectedColor = selected;
        this.normalColor = normal;
        invalidate();
    }

    /**
     * Rows are drawn at the same pitch selectLetterAt uses and centred horizontally. The select
     * drawable spans the full width behind the current letter's row.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(0, translateY);
        float centerY = letterHeight / 2f + getPaddingTop();
        float centerX = getWidth() / 2f;
        for (int i = 0, size = indexStrings.size(); i < size; i++) {
            String letter = indexStrings.get(i);
            if (letter.equals(currentLetter)) {
                if (selectDrawable != null) {
                    selectDrawable.setBounds(0, (int) (centerY - letterHeight / 2f), getWidth(), (int) (centerY + letterHeight / 2f));
                    selectDrawable.draw(canvas);
                }
                paint.setColor(selectedColor);
            } else {
                paint.setColor(normalColor);
            }
            canvas.drawText(letter, centerX, DensityUtils.getTextBaseline(paint, centerY), paint);
            centerY += letterGap + letterHeight;
        }

        canvas.restore();
    }

    /**
     * Under AT_MOST the height shrinks to the gapless column height plus padding, capped by the
     * offered size. EXACTLY and UNSPECIFIED specs pass through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode == MeasureSpec.AT_MOST) {
            int desiredHeight = (int) ((paint.getTextSize() + DensityUtils.dp2px(getContext(), 4.0F)) * indexStrings.size()) + getPaddingTop() + getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(heightMeasureSpec), desiredHeight), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        recalculateLayout(w, h);
    }

    /**
     * Each event first cancels pending edge scrolls and hiding. A move outside the bounds posts an
     * edge scroll 200 ms later, and that runnable re-posts itself until the end is reached or the
     * next event cancels it. Returning true keeps the following move and up events coming to this
     * view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        removeCallbacks(scrollDownRunnable);
        removeCallbacks(scrollUpRunnable);
        removeCallbacks(hideRunnable);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
            selectLetterAt(event.getY(), true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (event.getY() > getHeight()) {
                postDelayed(scrollDownRunnable, 200);
            } else if (event.getY() < 0) {
                postDelayed(scrollUpRunnable, 200);
            } else {
                selectLetterAt(event.getY(), false);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
            scheduleHide();
        }
        return true;
    }

    private Runnable scrollUpRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops once everything fits or the top is already showing; otherwise it shifts down
            // by one row, never past offset 0.
            if (contentHeight <= getHeight() || translateY >= 0) {
                return;
            }
            scrollIndexTo(Math.min(translateY + letterHeight, 0), true);
            postDelayed(this, 200);
        }
    };


    private Runnable scrollDownRunnable = new Runnable() {
        @Override
        public void run() {
            // The mirror of scrollUpRunnable: it stops at the lowest offset setTranslateY allows
            // and shifts up one row at a time.
            if (contentHeight <= getHeight() || translateY <= getHeight() - contentHeight) {
                return;
            }
            scrollIndexTo(Math.max(translateY - letterHeight, getHeight() - contentHeight), true);
            postDelayed(this, 200);
        }
    };

    /**
     * Layout is recalculated only for a new letter (or null), so the column can bring that letter
     * into view. The listener is still notified every time, with touchChanged false, which
     * RecyclerIndexController.onLetterChanged ignores.
     */
    public void setCurrentLetter(String current) {
        if (current == null || !current.equals(currentLetter)) {
            this.currentLetter = current;
            recalculateLayout(getWidth(), getHeight());
        }
        notifyLetterChanged(false);
    }

    /**
     * Disabling hides the bar at once; enabling does not show it, which waits for show().
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        removeCallbacks(hideRunnable);
        if (!enabled) {
            setVisibility(GONE);
        }
    }

    /**
     * Selects the first entry, or "#" when the list is empty. requestLayout is needed because the
     * AT_MOST height in onMeasure depends on the number of letters.
     */
    public void setIndexStrings(List<String> data) {
        currentLetter = null;
        indexStrings.clear();
        indexStrings.addAll(data);
        if (currentLetter == null) {
            currentLetter = data.isEmpty() ? "#" : indexStrings.get(0);
        }
        recalculateLayout(getWidth(), getHeight());
        requestLayout();
        invalidate();
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter, boolean touchChanged);
    }


    public void setTextSelectDrawable(int id) {
        setTextSelectDrawable(getResources().getDrawable(id));

    }

    public void setTextSelectDrawable(Drawable drawable) {
        this.selectDrawable = drawable;
        invalidate();
    }

    /**
     * The value is in sp; recalculating keeps letterHeight in step with the new text size.
     */
    public void setTextSize(int textSize) {
        paint.setTextSize(DensityUtils.sp2px(getContext(), textSize));
        recalculateLayout(getWidth(), getHeight());
    }
}
