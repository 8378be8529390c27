/*
 * Turns RecyclerView vertical scroll deltas into onScrollUp and onScrollDown calls, ignoring small
 * movements.
 */
package com.prisario.libfloatingbutton;

import androidx.recyclerview.widget.RecyclerView;

abstract class ThresholdScrollListener extends RecyclerView.OnScrollListener {
    private int scrollThreshold;

    abstract void onScrollUp();

    abstract void onScrollDown();

    public void setScrollThreshold(int scrollThreshold) {
        this.scrollThreshold = scrollThreshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The threshold is strict and is 0 if never set. With 4, dy 5 calls onScrollDown, dy -4
        // does nothing and dy -6 calls onScrollUp.
        boolean isSignificantDelta = Math.abs(dy) > scrollThreshold;
        if (isSignificantDelta) {
            if (dy > 0) {
                onScrollDown();
            } else {
                onScrollUp();
            }
        }
    }
}
