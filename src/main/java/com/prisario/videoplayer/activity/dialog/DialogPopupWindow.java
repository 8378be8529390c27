/*
 * Shows a drop-down list of string resources next to a menu view, and dims the activity window
 * while the list is open. showPopupWindow sizes the popup from the longest label and places it
 * under the anchor. It keeps isDisplay true until the dismiss listener clears it and restores the
 * window alpha. ListAdapter renders each resource id as a text row, and a tap dismisses the popup
 * before the registered OnPopupItemClickListener receives the row position.
 */
package com.prisario.videoplayer.activity.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;

import video.player.mediaplayer.hdvideoplayer.R;

public class DialogPopupWindow implements AdapterView.OnItemClickListener {

	private Activity mActivity;

	private PopupWindow popupWindow;

	private LayoutInflater inflater;

	private OnPopupItemClickListener listener;

	/**
	 * Set when the popup is shown and cleared only by its dismiss listener, so isDisplay reports
	 * whether a popup is on screen.
	 */
	private boolean isDisplay;

	public DialogPopupWindow(Activity activity) {
		this.mActivity = activity;
		this.inflater = LayoutInflater.from(activity);
	}

	public void showPopupWindow(int[] resIds, View menu, boolean isSpacing) {
		if (resIds == null || resIds.length <= 0)
			return;

		ListView view = (ListView) inflater.inflate(R.layout.popupwindow_list, null);
		view.setAdapter(new ListAdapter(inflater, resIds));
		view.setOnItemClickListener(this);

		// Picks the label with the most characters, with ties keeping the first, so that one
		// measured row gives the popup width.
		String text = "";
		for (int i : resIds) {
			String temp = mActivity.getString(i);
			if (text.length() < temp.length()) {
				text = temp;
			}
		}
		TextView item = (TextView) inflater.inflate(R.layout.popupwindow_list_item, null);
		item.setText(text);
		// measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural size for the
		// longest label.
		item.measure(0, 0);
		int itemWidth = item.getMeasuredWidth();
		int itemHeight = item.getMeasuredHeight();
		int popupwidth = itemWidth + (int) mActivity.getResources().getDimension(R.dimen.popupwindow_item_width_extend);
		// For example, three rows of 48 px with a 1 px divider give 3*48 + 2*1 = 146 px.
		int popupheight = resIds.length * itemHeight + (resIds.length - 1) * view.getDividerHeight();

		popupWindow = new PopupWindow(view, popupwidth, popupheight, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isDisplay = false;
				setBackgroundAlpha(1f);
			}
		});
		int[] location = new int[2];
		menu.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		int menuWidth = menu.getWidth();
		int menuHeight = menu.getHeight();
		// Starts just below the anchor; if the bottom would pass the screen edge, y is pulled up
		// so the popup ends at the screen bottom.
		y += menuHeight;

		int screenHeight = ScreenUtils.getScreenHeight(mActivity);
		if (y > screenHeight - popupheight)
			y = screenHeight - popupheight;
		/**
		 * 设置背景透明度
		 */
		setBackgroundAlpha(0.8f);

		if (isSpacing) {
			int sp = DensityUtils.dp2px(mActivity, 10f);
			// The left edge is x + menuWidth - popupwidth, which lines the popup's right edge up
			// with the anchor's right edge; isSpacing shifts it a further 10 dp left.
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x - (popupwidth - menuWidth + sp), y);
		} else {
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x - (popupwidth - menuWidth), y);
		}
		this.isDisplay = true;
	}

	public boolean isDisplay() {
		return isDisplay;
	}

	public void close() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Dismissing fires the dismiss listener, which clears isDisplay and restores the alpha
		// before the callback sees the position.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (listener != null) {
			listener.onItemClick(position);
		}
	}

	/**
	 * Changes the alpha of the whole activity window with dim-behind set: 0.8 while the popup
	 * shows, 1 after dismissal.
	 */
	private void setBackgroundAlpha(float bgAlpha) {
        Window window = mActivity.getWindow();    //获取当前activity的window
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);      //设置activity的属性为背景昏暗
        WindowManager.LayoutParams lp = window.getAttributes();   //获取该窗口的参数
        lp.alpha = bgAlpha;      //设置背景的透明度
        window.setAttributes(lp);   //设置该window的参数
    }

	public interface OnPopupItemClickListener {
		public void onItemClick(int position);
	}

	public void setOnItemClickListener(OnPopupItemClickListener listener) {
		this.listener = listener;
	}

	class ListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int[] resIds;

		public ListAdapter(LayoutInflater inflater, int[] resIds) {
			super();
			this.inflater = inflater;
			this.resIds = resIds;
		}

		@Override
		public int getCount() {
			return resIds == null ? 0 : resIds.length;
		}

		@Override
		public Integer getItem(int position) {
			return resIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text = (TextView) convertView;
			if (text == null) {
				text = (TextView) inflater.inflate(R.layout.popupwindow_list_item, null);
			}
			text.setText(mActivity.getString(getItem(position)));
			// Row view ids are the string resource ids, so the clicked view identifies its item by
			// resource.
			text.setId(getItem(position));
			return text;
		}
	}

}
