/*
 * Starts smooth scrolls on a posted Runnable, using a scroller whose behaviour follows the
 * centerScroll flag. When the flag is set, the target's centre is aligned with the list's centre
 * and each scroll step is given 100 ms. Otherwise, LinearSmoothScroller's default alignment is
 * used and each step is given 1000 ms. scrollToTop first jumps to the last item and then
 * smooth-scrolls back to position 0.
 */
package com.prisario.music.view.recycle;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SmoothLinearLayoutManager extends LinearLayoutManager {

    public SmoothLinearLayoutManager(Context context) {
        super(context);
    }

    public SmoothLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Every CenterSmoothScroller reads this flag each time it computes an offset or a duration, so
     * changing it also affects a scroll that is already running.
     */
    private boolean centerScroll = false;

    private class CenterSmoothScroller extends LinearSmoothScroller {
        public CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Moves the view's centre onto the box's centre. Example: a view spanning 100..200 in
            // a box of 0..1000 gives 500 - 150 = 350 px.
            if (centerScroll)
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            else return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            if (centerScroll)
                return 100;
            else return 1000;
        }
    }

    public void setCenterScroll(boolean centerScroll) {
        this.centerScroll = centerScroll;
    }

    public void scrollToTop(RecyclerView recyclerView) {
        // The smooth scroll is posted so that it starts after this jump to the last item has been
        // applied.
        scrollToPositionWithOffset(getItemCount() - 1, 0);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
                smoothScroller.setTargetPosition(0);
                startSmoothScroll(smoothScroller);
            }
        });
    }

    /**
     * This has a different signature from LinearLayoutManager's smoothScrollToPosition, which also
     * takes a State, so it overloads rather than overrides it. The scroll starts on a later pass
     * of recyclerView's message queue.
     */
    public void smoothScrollToPosition(RecyclerView recyclerView, final int position) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        });

    }
}
