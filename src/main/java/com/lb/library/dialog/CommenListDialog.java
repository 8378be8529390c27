/*
 * Builds the view of a list dialog: an optional title bar, a list of rows and a bar of up to two
 * buttons, stacked vertically and styled from one CommenListParams object. onCreateView adds each
 * section only when its fields are set, and sizes the list from its first row, capped to a share
 * of the screen height. Rows come from a caller-supplied adapter or from CommenListAdapter over
 * the string list. Button clicks go to the caller's listeners, or dismiss the dialog when none is
 * set. CommenListParams.getDefault supplies the default styling.
 */
package com.lb.library.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lb.library.DrawableUtils;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.SelectorUtils;

import java.util.List;

public class CommenListDialog extends CommenBaseDialog {

	public CommenListDialog(Context context, CommenListParams params) {
		super(context, params);
	}

	@Override
	protected View onCreateView(Context context, CommenBaseParams baseParams) {
		final CommenListParams params = (CommenListParams) baseParams;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundDrawable(params.background);
		layout.setPadding(params.paddingLeft, params.paddingTop,params.paddingRight, params.paddingBottom);

		// Sections are added as title, list, buttons, which is their top-to-bottom order in the
		// vertical layout; a null title or list source leaves that section out.
		if (params.title != null)
			setupTitle(context, params, layout);

		if (params.mData != null || params.adapter != null)
			setupListView(context, params, layout);

		// Either button string alone is enough to build the button bar.
		if (params.positiveButtonString != null|| params.negativeButtonString != null)
			setupButton(context, params, layout);
		return layout;
	}

	private void setupListView(Context context, final CommenListParams params, LinearLayout layout) {
		ListView listview = new ListView(context);
		listview.setDivider(new ColorDrawable(params.listDividerColor));
		listview.setDividerHeight(1);
		// A transparent selector hides the list's own press highlight; default rows draw their
		// pressed state through their background selector instead.
		listview.setSelector(new ColorDrawable(0));
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setOnItemClickListener(params.mOnItemClickListener);
		// A caller-supplied adapter is used as is; otherwise the default adapter is created and
		// stored back into params, so the measuring below uses the same adapter as the list.
		if (params.adapter == null) {
			params.adapter = new CommenListAdapter(params);
		}
		listview.setAdapter(params.adapter);
		listview.setPadding(0, params.contentVerticalPadding,0, params.contentVerticalPadding);

		// Item height is measured from the first row only, so rows of differing height make the
		// estimate inexact. An empty list measures no row and gets a height of zero.
		int height = 0;
		if (params.adapter.getCount() > 0) {
			View item = params.adapter.getView(0, null, null);
			// measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural size; for
			// example, a 144 px row in a 5-row list gives 720 px.
			item.measure(0, 0);
			height = item.getMeasuredHeight() * params.adapter.getCount();
		}
		// The cap starts at two thirds of the screen height and loses the title and button bar
		// space when they are shown: a 1920 px screen starts at 1280 px, minus the pixels for 50
		// dp and 44 dp. A list taller than the cap scrolls inside it.
		int maxHeight = ScreenUtils.getScreenHeight(context) * 2 / 3;
		if (params.title != null)
			maxHeight -= DensityUtils.dp2px(context, 50);
		if (params.positiveButtonString != null || params.negativeButtonString != null) {
			maxHeight -= DensityUtils.dp2px(context, 44);
		}
		height = Math.min(height, maxHeight);
		// -1 is MATCH_PARENT, so the list fills the dialog width at the fixed height worked out
		// above.
		layout.addView(listview, new LinearLayout.LayoutParams(-1, height));
	}

	private void setupButton(Context context, final CommenListParams params, LinearLayout layout) {
		View hDivider = new View(context);
		hDivider.setBackgroundColor(params.buttonDividerColor);
		layout.addView(hDivider, new LinearLayout.LayoutParams(-1, 1));

		LinearLayout buttonParent = new LinearLayout(context);
		buttonParent.setOrientation(LinearLayout.HORIZONTAL);

		// Width 0 with weight 1, shared by both buttons, splits the bar equally between the
		// buttons shown; a single button takes the full width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -1);
		lp.weight = 1;

		// The negative button is added first, so it sits to the left of the positive one.
		if (params.negativeButtonString != null) {
			TextView negativeButton = new TextView(context);
			negativeButton.setTextColor(params.negativeButtonTextColor);
			negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.buttonTextSize);
			negativeButton.setText(params.negativeButtonString);
			negativeButton.setSingleLine();
			negativeButton.setBackgroundDrawable(params.negativeButtonBgDrawable);
			negativeButton.setGravity(Gravity.CENTER);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a listener the button just dismisses. With a listener, dismissing is
					// left to that listener, which receives BUTTON_NEGATIVE here.
					if (params.mNegativeListener != null)
						params.mNegativeListener.onClick(CommenListDialog.this, DialogInterface.BUTTON_NEGATIVE);
					else
						dismiss();
				}
			});
			buttonParent.addView(negativeButton, lp);

			// The vertical divider sits between the two buttons, so it is added only when both
			// exist.
			if (params.positiveButtonString != null) {
				View vDivider = new View(context);
				vDivider.setBackgroundColor(params.buttonDividerColor);
				buttonParent.addView(vDivider, new LinearLayout.LayoutParams(1, -1));
			}
		}

		if (params.positiveButtonString != null) {
			TextView positiveButton = new TextView(context);
			positiveButton.setTextColor(params.positiveButtonTextColor);
			positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.buttonTextSize);
			positiveButton.setText(params.positiveButtonString);
			positiveButton.setSingleLine();
			positiveButton.setBackgroundDrawable(params.positiveButtonBgDrawable);
			positiveButton.setGravity(Gravity.CENTER);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same rule as the negative button: a set listener receives BUTTON_POSITIVE
					// and has to dismiss the dialog itself.
					if (params.mPositiveListener != null)
						params.mPositiveListener.onClick(CommenListDialog.this,
								DialogInterface.BUTTON_POSITIVE);
					else
						dismiss();
				}
			});
			buttonParent.addView(positiveButton, lp);
		}

		layout.addView(buttonParent, new LinearLayout.LayoutParams(-1, DensityUtils.dp2px(context, 46)));
	}

	public void setupTitle(Context context, CommenListParams params, LinearLayout layout) {
		TextView titleText = new TextView(context);
		titleText.setTextColor(params.titleTextColor);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.titleTextSize);
		titleText.setText(params.title);
		titleText.setSingleLine();
		titleText.setBackgroundColor(params.titleBgColor);
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		titleText.setPadding(params.contentHorizontalPadding, 0, params.contentHorizontalPadding, 0);
		// The title row is a fixed 50 dp, the same amount setupListView subtracts from the list
		// cap when a title is set.
		layout.addView(titleText, new LinearLayout.LayoutParams(-1, DensityUtils.dp2px(context, 50)));

		View titleDivider = new View(context);
		titleDivider.setBackgroundColor(params.titleDividerColor);
		layout.addView(titleDivider, new LinearLayout.LayoutParams(-1,DensityUtils.dp2px(context, 1)));
	}

	/**
	 * Default adapter that shows each string of params.mData as one single-line text row.
	 */
	class CommenListAdapter extends BaseAdapter {
		CommenListParams params;

		public CommenListAdapter(CommenListParams params) {
			this.params = params;
		}

		@Override
		public int getCount() {
			// A null data list counts as empty instead of failing.
			return params.mData != null ? params.mData.size() : 0;
		}

		@Override
		public String getItem(int position) {
			return params.mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) convertView;
			// Styling is applied only when a new row is created; a recycled convertView already
			// carries it, so only the text is refreshed below.
			if (view == null) {
				view = new TextView(getContext());
				view.setTextColor(params.itemTextColor);
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.itemTextSize);
				view.setSingleLine();
				view.setBackgroundDrawable(DrawableUtils.createSelector(Color.TRANSPARENT,0x1a000000));
				view.setGravity(Gravity.CENTER_VERTICAL);
				view.setMinHeight(DensityUtils.dp2px(getContext(), 48));
				view.setPadding(params.contentHorizontalPadding, 0,params.contentHorizontalPadding, 0);
			}
			view.setText(getItem(position));
			return view;
		}
	}

	/**
	 * 先从缓存里找，如果没有，再创建，最后显示
	 */
	public static void showCommenListDialog(Activity activity, CommenListParams params) {
		// A finishing activity gets no dialog, so no window is attached to an activity that is
		// going away.
		if (!activity.isFinishing()) {
			// The cache key comes from params.getTag(activity), so params that produce the same
			// tag show the same cached dialog even if their other fields differ.
			CommenBaseDialog dialog = DIALOG_CACHE.get(params.getTag(activity));
			if (dialog == null) {
				dialog = new CommenListDialog(activity, params);
			}
			dialog.show();
		}
	}

	public static class CommenListParams extends CommenBaseParams {

		public String title;
		public String positiveButtonString;
		public String negativeButtonString;
		public DialogInterface.OnClickListener mPositiveListener;
		public DialogInterface.OnClickListener mNegativeListener;
		// title

		public int titleTextColor;
		public int titleTextSize;
		public int titleBgColor;
		public int titleDividerColor;
		// item
		public List<String> mData;
		public BaseAdapter adapter;
		public int listDividerColor;
		public int itemTextColor;
		public int itemTextSize;
		public AdapterView.OnItemClickListener mOnItemClickListener;
		// button
		public float buttonTextSize;
		public int buttonDividerColor;
		public Drawable positiveButtonBgDrawable;
		public int positiveButtonTextColor;
		public Drawable negativeButtonBgDrawable;
		public int negativeButtonTextColor;

		/**
		 * Title, button strings and listeners stay null here, so a dialog built from these
		 * defaults shows only the list until the caller sets them.
		 */
		public static CommenListParams getDefault(Context context, List<String> data) {
			CommenListParams params = new CommenListParams();
			params.width = ScreenUtils.getScaleWidthOfScreen(context, 0.8f);
			params.mData = data;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.titleTextSize = DensityUtils.sp2px(context, 20);
			params.itemTextSize = DensityUtils.sp2px(context, 18);
			params.buttonTextSize = DensityUtils.sp2px(context, 18);
			params.background = new ColorDrawable(Color.WHITE);
			params.buttonDividerColor = 0x60a3a3a3;
			params.listDividerColor = 0x60a3a3a3;
			params.itemTextColor = 0xff3b3b3b;
			params.contentHorizontalPadding = DensityUtils.dp2px(context, 12);
			// 公共设置
			params.cancelable = true;
			params.canceledOnTouchOutside = true;
			params.dimAmount = 0.3f;
			// 按钮的默认背景资源
			params.negativeButtonBgDrawable =DrawableUtils.createSelector(Color.TRANSPARENT,0x1a000000);
			params.negativeButtonTextColor = 0xff4995f3;
			params.positiveButtonBgDrawable =DrawableUtils.createSelector(Color.TRANSPARENT,0x1a000000);
			params.positiveButtonTextColor = 0xff4995f3;
			// 标题
			params.titleBgColor = Color.WHITE;
			params.titleDividerColor = 0xff4995f3;
			params.titleTextColor = 0xff4995f3;
			return params;
		}
	}

}
