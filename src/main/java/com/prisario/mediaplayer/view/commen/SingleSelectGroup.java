/*
 * A LinearLayout that turns every TextView and ImageView inside it, at any depth, into one
 * mutually exclusive selectable set. After inflation, collectItems walks the tree and registers
 * the group as each item's click listener. onClick first lets the listener veto the click, then
 * marks only the clicked item selected and reports it. setSelectIndex changes the selection in
 * code without any callback.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectGroup extends LinearLayout implements View.OnClickListener {

	private final List<View> items = new ArrayList<>();
	/**
	 * -1 means no item is selected.
	 */
	private int selectedIndex = -1;
	private SingleSelectGroup.OnSingleSelectListener listener;

	public interface OnSingleSelectListener {

		/** return true 拦截本次点击，不执行选中变更 */
		boolean onBeforeSelect(ViewGroup group, View child, int index);

		void onItemSelected(ViewGroup group, View child, int index);
	}

	public SingleSelectGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Depth-first walk: nested ViewGroups are searched but are not items themselves, so item
	 * indices follow the order of the layout tree.
	 */
	private void collectItems(ViewGroup viewGroup) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			if (child instanceof ViewGroup) {
				collectItems((ViewGroup) child);
			} else if (child instanceof TextView || child instanceof ImageView) {
				child.setOnClickListener(this);
				items.add(child);
			}
		}
	}

	private int indexOfItem(View child) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) == child) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onClick(View v) {
		int index = indexOfItem(v);
		// A true result from onBeforeSelect cancels the click before any state changes.
		if (this.listener != null && this.listener.onBeforeSelect(this, v, index)) {
			return;
		}
		// Clicking the item that is already selected changes nothing and fires no callback.
		if (!v.isSelected()) {
			for (int i = 0; i < items.size(); i++) {
				items.get(i).setSelected(i == index);
			}
			selectedIndex = index;
			if (this.listener != null) {
				this.listener.onItemSelected(this, v, index);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Clearing first keeps items from being added twice if this runs again.
		items.clear();
		collectItems(this);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setEnabled(enabled);
		}
	}

	public void setOnSingleSelectListener(OnSingleSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Does not notify the listener. An index matching no item, such as -1, deselects every item.
	 */
	public void setSelectIndex(int index) {
		if (selectedIndex != index) {
			selectedIndex = index;
			for (int i = 0; i < items.size(); i++) {
				items.get(i).setSelected(index == i);
			}
		}
	}
}
