/*
 * Implements a pager adapter that reuses page views. destroyItem removes a page's view from the
 * container and moves its PageItem from the active list to the recycled list. instantiateItem
 * takes the first recycled item, calling createItem only when none is left. It then sets the
 * item's position, binds it, tags the view with it and adds the view to the container. Subclasses
 * decide how items are created, bound and judged stale.
 */
package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.util.LinkedList;
import java.util.List;

public abstract class RecyclingPagerAdapter extends PagerAdapterBase {

	private final List<PageItem> recycledItems = new LinkedList();
	private final List<PageItem> activeItems = new LinkedList();

	private void resetLayoutParams(View view) {
		if(view.getLayoutParams() != null) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// Clears the decor and gravity values that a recycled view's layout params may still
			// hold, so the pager lays the view out as an ordinary page.
			if(params instanceof LoopViewPager.LayoutParams) {
				LoopViewPager.LayoutParams layoutParams = (LoopViewPager.LayoutParams)params;
				layoutParams.isDecor = false;
				layoutParams.gravity = 0;
			} else if(params instanceof ViewPager.LayoutParams) {
				ViewPager.LayoutParams layoutParams = (ViewPager.LayoutParams)params;
				layoutParams.isDecor = false;
				layoutParams.gravity = 0;
			}

		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		PageItem item = (PageItem)object;
		container.removeView(item.view);
		this.activeItems.remove(item);
		this.recycledItems.add(item);
	}

	/**
	 * -1 and -2 are the values that ViewPager uses for POSITION_UNCHANGED and POSITION_NONE.
	 */
	@Override
	public int getItemPosition(Object object) {
		// Returns -1 only when the adapter is non-empty, the item's position is below getCount()
		// and isItemStale is false. Otherwise it returns -2.
		return this.getCount() != 0 && ((PageItem)object).getPosition() < this.getCount() && !this.isItemStale((PageItem)object)? -1:-2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PageItem item;
		if(!this.recycledItems.isEmpty()) {
			// A recycled item is reused whatever position is requested, so bindItem must fill
			// every part of the view for the new position.
			item = (PageItem)this.recycledItems.remove(0);
		} else {
			item = this.createItem(position);
		}

		item.position = position;
		this.bindItem(item);
		item.view.setTag(item);
		this.resetLayoutParams(item.view);
		container.addView(item.view);
		this.activeItems.add(item);
		return item;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((PageItem)object).view;
	}

	public abstract PageItem createItem(int position);

	public abstract boolean isItemStale(PageItem item);

	public abstract void bindItem(PageItem item);

	public List<PageItem> getRecycledItems() {
		return this.recycledItems;
	}

	public List<PageItem> getActiveItems() {
		return this.activeItems;
	}

	public static class PageItem {
		public View view;
		private int position;

		public PageItem(View view) {
			this.view = view;
		}

		public int getPosition() {
			return this.position;
		}
	}
}
