/*
 * Hosts a two-page ViewPager of the safe video and safe music fragments under two text tabs with a
 * sliding cursor image. Tab clicks switch pages. Page scroll callbacks slide the cursor by
 * changing its left margin, and page selection records the index and highlights the chosen tab.
 * The cursor width is half the screen width minus the horizontal padding; it is recomputed on
 * configuration changes and combined with the stored index to reposition the cursor.
 */
package com.prisario.videoplayer.activity.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.videoplayer.activity.base.BaseFragment;
import com.prisario.videoplayer.activity.fragment.safe.FragmentSafeMusic;
import com.prisario.videoplayer.activity.fragment.safe.FragmentSafeVideo;
import com.lb.library.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class FragmentSafe extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private TextView mTab1;
	private TextView mTab2;
	private ImageView mCursor;
	private ViewPager mPager;
	private int cursorW;
	private int cursorH;
	/**
	 * Selected page, 0 or 1; drives cursor offsets in onPageScrolled and onConfigurationChanged.
	 */
	private int index;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast happens before the division, so integer division applies: a 1080 px screen with
		// 24 px padding gives (1080 - 48) / 2 = 516.
		cursorW = (int) (ScreenUtils.getScreenWidth(mActivity) - (mActivity.getResources().getDimension(R.dimen.table_hor_padding_02) * 2)) / 2;
		cursorH = (int) mActivity.getResources().getDimension(R.dimen.table_cursor_height);

		View view = inflater.inflate(R.layout.fragment_safe, container, false);
		mTab1 = (TextView) view.findViewById(R.id.safe_tab1);
		mTab2 = (TextView) view.findViewById(R.id.safe_tab2);
		mCursor = (ImageView) view.findViewById(R.id.safe_cursor);
		mPager = (ViewPager) view.findViewById(R.id.safe_viewPager);
		mPager.setOnPageChangeListener(this);
		mTab1.setOnClickListener(this);
		mTab2.setOnClickListener(this);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mCursor.getLayoutParams();
		lp.width = cursorW;
		lp.height = cursorH;
		mCursor.setLayoutParams(lp);
		// Cleared first so a recreated view does not append duplicate pages to the shared list.
		fragments.clear();
		fragments.add(new FragmentSafeVideo());
		fragments.add(new FragmentSafeMusic());

		mPager.setAdapter(new MyAdapter(getChildFragmentManager(), fragments));
		mPager.setCurrentItem(0);
		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		cursorW = (int) (ScreenUtils.getScreenWidth(mActivity) - (mActivity.getResources().getDimension(R.dimen.table_hor_padding_02) * 2)) / 2;

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mCursor.getLayoutParams();
		lp.width = cursorW;
		// Puts the cursor under the selected tab at the new width, e.g. index 1 with width 516
		// gives a 516 px margin.
		lp.leftMargin = index * cursorW;
		mCursor.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.safe_tab1:
			mPager.setCurrentItem(0);
			break;
		case R.id.safe_tab2:
			mPager.setCurrentItem(1);
			break;
		}
	}

	/**
	 * The adapter reads this same list instance, so its size is the page count.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	class MyAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public MyAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mCursor.getLayoutParams();
		// Only a swipe between pages 0 and 1 moves the cursor, and both branches give margin =
		// (position + positionOffset) * cursorW, e.g. offset 0.5 with width 516 yields 258 from
		// either side.
		if (index == 0 && position == 0) {// 当前选中为0
			linearParams.leftMargin = (int) (positionOffset * (cursorW * 1.0) + index * cursorW);
		} else if (index == 1 && position == 0) { // 当前选中为1
			linearParams.leftMargin = (int) (-(1 - positionOffset) * (cursorW * 1.0) + index * cursorW);
		}
		mCursor.setLayoutParams(linearParams);
	}

	@Override
	public void onPageSelected(int position) {
		index = position;
		// Resets both tabs to the default colour before painting the selected one opaque white.
		int textColor = mActivity.getResources().getColor(R.color.tab_text_default_color);
		mTab1.setTextColor(textColor);
		mTab2.setTextColor(textColor);
		if (position == 0) {
			mTab1.setTextColor(0xffffffff);
		} else {
			mTab2.setTextColor(0xffffffff);
		}

	}

}
