/*
 * Adds per-item offsets for a grid RecyclerView. The item at adapter position 0 gets no offsets.
 * Every other item gets half of spacing above it and half of bottomSpacing below it. Its left and
 * right insets are split so that every column keeps the same content width, the outer edges get
 * edgePadding, and neighbouring columns are spacing apart.
 */
package com.prisario.music.view.recycle;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private GridLayoutManager layoutManager;
    private int spacing;
    private int bottomSpacing;
    private int edgePadding;

    public GridSpacingItemDecoration(GridLayoutManager layoutManager, int spacing, int bottomSpacing, int edgePadding) {
        this.layoutManager = layoutManager;
        this.spacing = spacing;
        this.bottomSpacing = bottomSpacing;
        this.edgePadding = edgePadding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemPosition = parent.getChildAdapterPosition(view);
        if (itemPosition == 0) {
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = 0;
            return;
        }

        int spanCount = layoutManager.getSpanCount();
        int listWidth = parent.getWidth();
        outRect.top = spacing >> 1;
        outRect.bottom = bottomSpacing >> 1;
        // Positions 1 to spanCount form the first row under position 0, so they get no top offset.
        if (itemPosition >= 1 && itemPosition <= spanCount) {
            outRect.top = 0;
        }
        float originSize = listWidth / (float) spanCount;
        float newSize = (listWidth - edgePadding * 2 - spacing * (spanCount - 1)) / (float) spanCount;
        // The column index is counted from position 1, so position 0 never shifts the columns.
        // Example: width 1000, 3 spans, edgePadding 20 and spacing 10 give left/right insets of
        // 20/0, 10/10 and 0/20 for columns 0, 1 and 2.
        float leftMargin = edgePadding + (newSize + spacing - originSize) * ((itemPosition - 1) % spanCount);
        outRect.left = (int) leftMargin;
        outRect.right = (int) (originSize - newSize - leftMargin);
    }
}
