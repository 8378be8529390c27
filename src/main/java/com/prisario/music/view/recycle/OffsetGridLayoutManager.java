package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Layout manager that computes the vertical scroll offset from child heights recorded after each
 * layout, not from the base class estimate.
 */
public class OffsetGridLayoutManager extends GridLayoutManager {
    private Map<Integer, Integer> childHeights = new HashMap<>();

    public OffsetGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public OffsetGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        // With no attached children there is nothing to measure, so the offset is 0.
        if (getChildCount() == 0) {
            return 0;
        }
        // Any exception while computing, such as no view found for the first visible position, is
        // swallowed and the offset falls back to 0.
        try {
            int firstVisibleChildPosition = findFirstVisibleItemPosition();
            View firstVisibleChildView = findViewByPosition(firstVisibleChildPosition);
            int previousItemsHeight = 0;
            for (int i = 0; i < firstVisibleChildPosition; i++) {
                // Items in a row share its height, so only the first item of each row counts. A
                // position with no recorded height counts as 0. Example: one column, heights 100
                // and 100, first visible position 2 at y -30, gives 200 - (-30) = 230.
                if (getSpanSizeLookup().getSpanIndex(i, getSpanCount()) != 0) {
                    continue;
                }
                previousItemsHeight += childHeights.get(i) == null ? 0 : childHeights.get(i);
            }
            int scrollOffset = previousItemsHeight - (int) firstVisibleChildView.getY();
            return scrollOffset;
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An IndexOutOfBoundsException during layout is logged and dropped so layout does not
        // crash. Other exceptions still propagate.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            // Keys are adapter positions. Each layout overwrites them, and entries are never
            // removed.
            childHeights.put(getPosition(view), view.getHeight());
        }
    }
}
