/*
 * Reserves size pixels under every row but the last in getItemOffsets. onDraw then paints a filled
 * rectangle into that gap, across the list's width inside its padding. Both use the same last-row
 * test, so the space and the line stay in step. Instances come only from Builder, which defaults
 * to size 1 and colour 0.
 */
package com.prisario.mediaplayer.view.recycle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Line of the given colour and size in pixels between the rows of a vertical list, with none
 * below the last row.
 */
public class HorizontalDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int size;

    private HorizontalDividerDecoration(int color, int size) {
        this.size = size;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    private boolean isLastRow(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // With no adapter, every row counts as last and nothing is reserved or drawn. NO_POSITION,
        // which is -1, is below the limit and gets a divider.
        return adapter == null || parent.getChildAdapterPosition(view) >= adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // For example, with 5 rows and size 2, rows 0 to 3 get a 2 px bottom offset and row 4 gets
        // none.
        outRect.set(0, 0, 0, isLastRow(view, parent) ? 0 : size);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLastRow(child, parent)) {
                continue;
            }
            // Starts below the child's bottom margin, at the top of the gap getItemOffsets
            // reserved.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            canvas.drawRect(left, top, right, top + size, paint);
        }
    }

    public static class Builder {

        private int color;
        private int size = 1;

        /**
         * The context is not used.
         */
        public Builder(Context context) {
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public HorizontalDividerDecoration build() {
            return new HorizontalDividerDecoration(color, size);
        }
    }
}
