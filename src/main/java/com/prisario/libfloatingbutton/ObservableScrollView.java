/*
 * A ScrollView that forwards each scroll position change, with new and old offsets, to one
 * optional listener.
 */
package com.prisario.libfloatingbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

	private OnScrollChangedListener onScrollChangedListener;
	
	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Called after super, so the listener sees the view already scrolled; with no listener
		// set, nothing is forwarded.
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged2(this, l, t, oldl, oldt);
		}
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.onScrollChangedListener = listener;
	}

	public interface OnScrollChangedListener {
		void onScrollChanged2(ScrollView scrollView, int l, int t, int oldl, int oldt);
	}
}
