/*
 * Draws a row of seven colored circles and lets the user pick one by tapping it. Layout attributes
 * set the circle size and an optional marker drawable. onSizeChanged computes one cell rectangle
 * per color, and onDraw paints a circle in each one plus the marker over the entry equal to
 * selectedColor. onTouchEvent maps a tap back to an index in COLORS. A tap on a different color
 * updates the selection and then notifies the listener, while setColor changes the selection
 * without any callback.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import common.app.res.ResourceIds;

public class ColorSelectView extends View {


    /**
     * Fired from onTouchEvent only when a tap picks a color different from the current selection;
     * setColor never fires it.
     */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Palette in display order: entry i is drawn in itemRects[i] and returned for a tap there, and
     * itemRects is sized from this array's length.
     */
    private static final int[] COLORS = new int[]{-1, -117677, -14684531, -15691019, -9638413, -12982, -103384};

    private Paint paint;
    private final Rect[] itemRects = new Rect[COLORS.length];
    private final RectF arcRect = new RectF();
    private OnColorChangedListener colorChangedListener;
    /**
     * Circle diameter in pixels; the square cell side is the larger of this and drawableSize (see
     * getMinSize).
     */
    private int itemSize;
    private Drawable drawable;
    private int drawableSize;
    /**
     * Starts at 0, which equals no entry in COLORS, so no marker shows until setColor or a tap
     * sets one.
     */
    private int selectedColor;

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.ColorSelectView);
        // Falls back to 48 pixels when the attribute is absent, and the marker size below falls
        // back to the item size.
        itemSize = typedArray.getDimensionPixelOffset(ResourceIds.ColorSelectView_colorItemSize, 48);
        drawableSize = typedArray.getDimensionPixelOffset(ResourceIds.ColorSelectView_colorDrawableSize, itemSize);
        int drawableResId = typedArray.getResourceId(ResourceIds.ColorSelectView_colorDrawable, 0);
        // Without a drawable resource the selected color is never marked.
        if (drawableResId != 0) {
            drawable = AppCompatResources.getDrawable(context, drawableResId);
        }
        typedArray.recycle();
        // Rectangles are created once and only reset in onSizeChanged, so before the first layout
        // they are empty and hitTestItem finds nothing.
        for (int i = 0; i < itemRects.length; i++) {
            itemRects[i] = new Rect();
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Returns the index of the first cell containing the touch point (coordinates truncated to
     * int), or -1 for a null event or a miss.
     */
    private int hitTestItem(MotionEvent event) {
        if (event == null) {
            return -1;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        for (int i = 0; i < itemRects.length; i++) {
            if (itemRects[i].contains(x, y)) {
                return i;
            }
        }
        return -1;
    }


    private float getCenterY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f;
    }

    /**
     * Square cell side, so a marker larger than the circle still fits inside its cell.
     */
    private int getMinSize() {
        return Math.max(itemSize, drawableSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < itemRects.length; i++) {
            Rect rect = itemRects[i];
            int color = COLORS[i];
            arcRect.set(rect);
            paint.setColor(color);
            // With FILL style and a 360-degree sweep this paints a full disc inscribed in the
            // cell.
            canvas.drawArc(arcRect, 0.0f, 360.0f, false, paint);
            if (selectedColor == color) {
                if (drawable != null) {
                    int centerX = rect.centerX();
                    int centerY = rect.centerY();
                    // Centers a drawableSize square on the cell; e.g. center (100,30) with size 24
                    // gives bounds 88,18,112,42.
                    drawable.setBounds(centerX - drawableSize / 2, centerY - drawableSize / 2,
                            centerX + drawableSize / 2, centerY + drawableSize / 2);
                    drawable.draw(canvas);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unless the height is fixed, fit it to one item plus the vertical padding
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Example: itemSize 48, drawableSize 32, padding 8 top and bottom gives an exact
            // height of 48+8+8+2 = 66.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMinSize() + getPaddingTop() + getPaddingBottom() + 2,
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int minSize = getMinSize();
        // Shrinks each cell so the circle is itemSize wide; cell 48 with itemSize 40 gives an
        // inset of 4 per side.
        int insetXy = (getMinSize() - itemSize) / 2;
        // Leftover width is spread over the gaps between cells, so the first cell starts at the
        // left padding and the last ends at the right one. Example: width 600, no padding, cell
        // 48: extra 600-336 = 264, spacing 44, cell i starts at i*92, the last spanning 552..600.
        int extraSpace = w - getPaddingLeft() - getPaddingRight() - minSize * itemRects.length;
        float spacing = extraSpace / (itemRects.length - 1.0f);
        int left = getPaddingLeft();
        // Centers the cell row vertically inside the padded area.
        int top = getPaddingTop() + (h - minSize - getPaddingTop() - getPaddingBottom()) / 2;
        int bottom = top + minSize;
        for (int i = 0; i < itemRects.length; i++) {
            int right = (int) (left + i * (minSize + spacing));
            itemRects[i].set(right, top, minSize + right, bottom);
            itemRects[i].inset(insetXy, insetXy);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming ACTION_DOWN only over a circle is what makes this view receive the matching
        // ACTION_UP; a press elsewhere returns false and the gesture is not delivered here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return hitTestItem(event) != -1;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The choice is taken at the release point, so pressing one circle and releasing on
            // another selects the second.
            int index = hitTestItem(event);
            if (index != -1) {
                int color = COLORS[index];
                if (selectedColor != color) {
                    setColor(color);
                    if (colorChangedListener != null) {
                        colorChangedListener.onColorChanged(color);
                    }
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }


    /**
     * postInvalidate schedules a redraw and may be called off the UI thread; no listener is
     * notified.
     */
    public void setColor(int color) {
        selectedColor = color;
        postInvalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        colorChangedListener = listener;
    }
}
