/*
 * An item decoration that gives each RecyclerView item the same spacing on every enabled side. All
 * four sides start enabled; only top and bottom have setters, so left and right always get the
 * spacing.
 */
package com.prisario.mediaplayer.view.viewpager;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private boolean leftEnabled = true;
    private boolean topEnabled = true;
    private boolean rightEnabled = true;
    private boolean bottomEnabled = true;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    public void setBottomEnabled(boolean bottomEnabled) {
        this.bottomEnabled = bottomEnabled;
    }

    public void setTopEnabled(boolean topEnabled) {
        this.topEnabled = topEnabled;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Each enabled side gets the full value, so neighbouring items are separated by twice the
        // spacing: with spacing 8 the gap between two cells is 16. A disabled side keeps the zero
        // that the base class sets.
        if (topEnabled)
            outRect.top = spacing;
        if (leftEnabled)
            outRect.left = spacing;
        if (rightEnabled)
            outRect.right = spacing;
        if (bottomEnabled)
            outRect.bottom = spacing;
    }
}
