/*
 * Gives a LinearLayoutManager a vertical scroll offset measured in pixels. After each layout,
 * onLayoutCompleted stores the height of every attached child by adapter position.
 * computeVerticalScrollOffset then adds the stored heights of all positions before the first
 * visible one and subtracts that item's current top. An IndexOutOfBoundsException thrown during
 * layout is printed and swallowed instead of rethrown.
 */
package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public class OffsetLinearLayoutManager extends LinearLayoutManager {
    private Map<Integer, Integer> childHeights = new HashMap<>();

    public OffsetLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        // If findViewByPosition returns null, for example when no item is visible, the call on it
        // throws inside this try, so the method returns 0.
        try {
            int firstVisibleChildPosition = findFirstVisibleItemPosition();
            View firstVisibleChildView = findViewByPosition(firstVisibleChildPosition);
            int previousItemsHeight = 0;
            // A position that has never been laid out counts as 0 here. Example: heights 100 and
            // 120, with first visible position 2 at top -30, give 220 + 30 = 250.
            for (int i = 0; i < firstVisibleChildPosition; i++) {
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
            // Keys are adapter positions, overwritten on every layout and never removed.
            childHeights.put(getPosition(view), view.getHeight());
        }
    }
}
