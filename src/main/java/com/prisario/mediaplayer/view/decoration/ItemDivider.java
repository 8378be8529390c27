/*
 * A RecyclerView decoration that insets every item by half the divider size on each side and
 * paints a band of that size below each visible item. onDraw walks the children on screen, skips
 * the first adapter position unless drawFirst is set and the last unless drawLast is set, and
 * sizes each band from the child's edges and margins.
 */
package com.prisario.mediaplayer.view.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ItemDivider extends RecyclerView.ItemDecoration {

    private Paint paint;
    private int dividerSize;
    private boolean drawFirst = true;
    private boolean drawLast = true;

    public ItemDivider(int dividerSize, int color) {
        this.dividerSize = dividerSize;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.FILL);
    }

    public ItemDivider(int dividerSize, int color, boolean drawFirst) {
        this(dividerSize, color);
        this.drawFirst = drawFirst;
    }

    // Has no effect.
    public void setDividerVisible(boolean visible) {
    }

    /**
     * width and height receive the child's right and bottom edges. E.g. left 10, right 110, bottom
     * 200, size 8 and no margins give the rectangle 6,200 to 114,208.
     */
    private void drawDivider(Canvas canvas, View view, int left, int top, int width, int height) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        RectF rectF = new RectF();
        rectF.left = left - dividerSize / 2 - layoutParams.leftMargin;
        rectF.top = height + layoutParams.bottomMargin;
        rectF.right = width + dividerSize / 2 + layoutParams.rightMargin;
        rectF.bottom = height + dividerSize + layoutParams.bottomMargin;
        canvas.drawRect(rectF, paint);
    }

    public void setDrawFirst(boolean drawFirst) {
        this.drawFirst = drawFirst;
    }

    public void setDrawLast(boolean drawLast) {
        this.drawLast = drawLast;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Each side gets size/2, so neighbours sit one full divider apart; an odd size loses a
        // pixel, e.g. 5 gives 2.
        outRect.set(dividerSize / 2, dividerSize / 2, dividerSize / 2, dividerSize / 2);
    }

    public void setColor(int color) {
        this.paint.setColor(color);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        int childCount = parent.getChildCount();
        // Expects a GridLayoutManager; the span and item counts are not used.
        ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        parent.getAdapter().getItemCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = parent.getChildAt(i);
            // The adapter position is used, not the child index, because the first visible child
            // need not be item 0.
            int childPosition = parent.getLayoutManager().getPosition(childAt);
            int top = childAt.getTop();
            int bottom = childAt.getBottom();
            int right = childAt.getRight();
            int left = childAt.getLeft();
            boolean drawDivider = drawFirst || childPosition != 0;
            if (!drawLast && childPosition == parent.getAdapter().getItemCount() - 1) {
                drawDivider = false;
            }
            if (drawDivider) {
                drawDivider(canvas, childAt, left, top, right, bottom);
            }
        }
    }

}
