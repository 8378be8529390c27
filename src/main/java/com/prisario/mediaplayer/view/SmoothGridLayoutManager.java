/*
 * Grid layout manager whose smoothScrollToPosition uses a LinearSmoothScroller at a fixed speed.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SmoothGridLayoutManager extends GridLayoutManager {
	public SmoothGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	public SmoothGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
			int position) {
		LinearSmoothScroller scroller = new LinearSmoothScroller(
				recyclerView.getContext()) {
			@Override
			protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
				// LinearSmoothScroller reads this as milliseconds per pixel, so 0.01 covers 1000
				// px in about 10 ms on any screen density.
				return 0.01f;
			}
		};
		scroller.setTargetPosition(position);
		// A new scroller is built on each call, and startSmoothScroll stops one that is still
		// running.
		startSmoothScroll(scroller);
	}
}
