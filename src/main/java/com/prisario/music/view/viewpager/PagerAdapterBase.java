/*
 * Provides a base for pager adapters with the same shape as ViewPager's PagerAdapter. Subclasses
 * supply page creation, removal, counting, view matching and position lookup. notifyDataSetChanged
 * first tells the single observer set through setObserver, then calls notifyChanged on the
 * DataSetObservable. The ViewGroup update callbacks forward to View-based deprecated hooks, which
 * do nothing by default.
 */
package com.prisario.music.view.viewpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapterBase {
	private final DataSetObservable observable = new DataSetObservable();
	private DataSetObserver observer;

	@Deprecated
	public void startUpdateLegacy(View container) {
	}

	public void startUpdate(ViewGroup container) {
		this.startUpdateLegacy(container);
	}

	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract void destroyItem(ViewGroup container, int position, Object object);

	@Deprecated
	public void destroyLegacy(View container, int position, Object object) {
	}

	public void destroyPageCompat(ViewGroup container, int position, Object object) {
		this.destroyLegacy(container, position, object);
	}

	@Deprecated
	public void finishUpdateLegacy(View container) {
	}

	public void finishUpdate(ViewGroup container) {
		this.finishUpdateLegacy(container);
	}

	public abstract int getCount();

	public void notifyDataSetChanged() {
		// The observer is read under the same lock that setObserver holds, so a concurrent
		// setObserver cannot replace it between the null check and the onChanged call.
		synchronized(this) {
			if (this.observer != null) {
				this.observer.onChanged();
			}
		}

		this.observable.notifyChanged();
	}

	void setObserver(DataSetObserver observer) {
		synchronized(this) {
			this.observer = observer;
		}
	}

	public Parcelable saveState() {
		return null;
	}

	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	public abstract boolean isViewFromObject(View view, Object object);

	/**
	 * The default width for every page is the whole pager width.
	 */
	public float getPageWidth(int position) {
		return 1.0F;
	}

	public abstract int getItemPosition(Object object);
}
