/*
 * Hosts a three-page ViewPager of the main, recent and folder video fragments under three text
 * tabs with a sliding cursor image. Clicking a tab selects its page. Scroll callbacks move the
 * cursor by its left margin, and page selection stores the index and recolours the tabs. The
 * cursor is a third of the screen width minus the horizontal padding. onConfigurationChanged
 * recomputes that width and re-places the cursor from the stored index, so index must track the
 * current page.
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

import com.prisario.videoplayer.activity.base.BaseVideoFragment;
import com.prisario.videoplayer.activity.fragment.video.FragmentFolder;
import com.prisario.videoplayer.activity.fragment.video.FragmentMain;
import com.prisario.videoplayer.activity.fragment.video.FragmentRecent;
import com.lb.library.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class FragmentVideo extends BaseVideoFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private TextView mTab1;
	private TextView mTab2;
	private TextView mTab3;
	private ImageView mCursor;
	private ViewPager mViewPager;

	private int cursorW;
	private int cursorH;

	/**
	 * Selected page, 0 to 2; set only in onPageSelected and read when positioning the cursor.
	 */
	private int index;

	private List<Fragment> views = new ArrayList<Fragment>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Integer division after the cast: a 1080 px screen with 24 px padding gives (1080 - 48) /
		// 3 = 344 px per tab.
		cursorW = (int) (ScreenUtils.getScreenWidth(mActivity) - (mActivity.getResources().getDimension(R.dimen.table_hor_padding_03) * 2)) / 3;
		cursorH = (int) mActivity.getResources().getDimension(R.dimen.table_cursor_height);

		View view = inflater.inflate(R.layout.fragment_video, container, false);
		mTab1 = (TextView) view.findViewById(R.id.video_tab1);
		mTab2 = (TextView) view.findViewById(R.id.video_tab2);
		mTab3 = (TextView) view.findViewById(R.id.video_tab3);
		mCursor = (ImageView) view.findViewById(R.id.video_cursor);
		mViewPager = (ViewPager) view.findViewById(R.id.video_viewPager);

		mViewPager.setOnPageChangeListener(this);
		mTab1.setOnClickListener(this);
		mTab2.setOnClickListener(this);
		mTab3.setOnClickListener(this);

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mCursor.getLayoutParams();
		linearParams.width = cursorW;
		linearParams.height = cursorH;
		mCursor.setLayoutParams(linearParams);
		// Cleared so rebuilding the view keeps exactly three pages; the adapter holds this same
		// list.
		views.clear();
		views.add(new FragmentMain());
		views.add(new FragmentRecent());
		views.add(new FragmentFolder());
		mViewPager.setAdapter(new MyAdapter(getChildFragmentManager(), views));
		mViewPager.setCurrentItem(0);
		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		cursorW = (int) (ScreenUtils.getScreenWidth(mActivity) - (mActivity.getResources().getDimension(R.dimen.table_hor_padding_03) * 2)) / 3;
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mCursor.getLayoutParams();
		linearParams.width = cursorW;
		// Snaps the cursor to the selected tab, e.g. index 2 at width 344 gives 688.
		linearParams.leftMargin = index * cursorW;// 美化移动后的位置
		mCursor.setLayoutParams(linearParams);
	}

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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_tab1:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.video_tab2:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.video_tab3:
			mViewPager.setCurrentItem(2);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mCursor.getLayoutParams();
		// Each branch covers a swipe between two neighbouring pages from either side and evaluates
		// to (position + positionOffset) * cursorW; any other pairing leaves the margin unchanged.
		if (index == 0 && position == 0) {// 当前选中为0
			linearParams.leftMargin = (int) (positionOffset * (cursorW * 1.0) + index * cursorW);
		} else if (index == 1 && position == 0) { // 当前选中为1
			linearParams.leftMargin = (int) (-(1 - positionOffset) * (cursorW * 1.0) + index * cursorW);
		} else if (index == 1 && position == 1) { // 当前选中为1
			linearParams.leftMargin = (int) (positionOffset * (cursorW * 1.0) + index * cursorW);
		} else if (index == 2 && position == 1) { // 当前选中为2
			// E.g. index 2, position 1, offset 0.25, width 344: -(0.75 * 344) + 688 = 430, the
			// same as 344 + 0.25 * 344.
			linearParams.leftMargin = (int) (-(1 - positionOffset) * (cursorW * 1.0) + index * cursorW);
		}
		mCursor.setLayoutParams(linearParams);
	}

	@Override
	public void onPageSelected(int position) {
		index = position;
		// All three tabs return to the default colour, then the selected one is drawn opaque
		// white; positions above 1 fall to the third tab.
		final int colorDark = mActivity.getResources().getColor(R.color.tab_text_default_color);
		mTab1.setTextColor(colorDark);
		mTab2.setTextColor(colorDark);
		mTab3.setTextColor(colorDark);
		if (position == 0) {
			mTab1.setTextColor(0XFFFFFFFF);
		} else if (position == 1) {
			mTab2.setTextColor(0XFFFFFFFF);
		} else {
			mTab3.setTextColor(0XFFFFFFFF);
		}

	}
}
