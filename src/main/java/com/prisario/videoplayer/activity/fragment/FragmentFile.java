/*
 * Shows two pages in a ViewPager, the first a FileStorage and the second a FileSdcard, under two
 * tab labels with an ImageView cursor that slides beneath them. Tab clicks only ask the pager for
 * a page; the pager then calls back into this fragment, which moves the cursor's left margin and
 * turns the selected tab white. The field index holds the selected page and is shared by the
 * cursor math, onConfigurationChanged and back(), which hands the back press to the page being
 * shown. The other callbacks use the views found in onCreateView, so it must run first.
 */
package com.prisario.videoplayer.activity.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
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
import com.prisario.videoplayer.activity.fragment.file.FileSdcard;
import com.prisario.videoplayer.activity.fragment.file.FileStorage;
import com.lb.library.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Fragment 文件
 * 
 */
public class FragmentFile extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * cursorW is one tab's width, so a left margin of index * cursorW puts the cursor under the
	 * selected tab; index is the selected page, 0 or 1.
	 */
	private int cursorW, cursorH, index;
	private ImageView mCursor;
	private ViewPager mViewPager;
	private TextView mTab1, mTab2;
	private FileStorage mStorage; //手机储存卡
	private FileSdcard mSdcard;//  sd卡
	/**
	 * Kept as a field so the two page fragments outlive a recreated view; the pager adapter reads
	 * this same list.
	 */
	private List<Fragment> views = new ArrayList<Fragment>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//设置 光标的宽 和 高度
		cursorW = (int) (ScreenUtils.getScreenWidth(mActivity) - mActivity.getResources().getDimension(R.dimen.table_hor_padding_02) * 2) / 2;
		cursorH = (int) mActivity.getResources().getDimension(R.dimen.table_cursor_height);
		//加载 fragment 文件 布局
		View view = inflater.inflate(R.layout.fragment_file, container, false);
		//查找 标题栏 控件
		mTab1 = (TextView) view.findViewById(R.id.file_tab1);
		mTab2 = (TextView) view.findViewById(R.id.file_tab2);
		mCursor = (ImageView) view.findViewById(R.id.file_cursor);
		mViewPager = (ViewPager) view.findViewById(R.id.file_viewPager);
		mViewPager.setOnPageChangeListener(this);
		mTab1.setOnClickListener(this);
		mTab2.setOnClickListener(this);
		//布局 参数 设置 控件宽度和高度   
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCursor.getLayoutParams();
		params.width = cursorW;
		params.height = cursorH;
		mCursor.setLayoutParams(params);
		// Filling only when empty stops a second onCreateView from adding two more pages; mStorage
		// and mSdcard are assigned only here, and back() depends on them.
		if (views.isEmpty()) {
			//储存storage 初始化
			mStorage = new FileStorage();
			//sd卡初始化
			mSdcard = new FileSdcard();
			//添加 两个 fragment 界面  手机存储卡 + sd卡
			views.add(mStorage);
			views.add(mSdcard);
		}
		//适配器
		mViewPager.setAdapter(new MyAdapter(getChildFragmentManager(), views));
		mViewPager.setCurrentItem(0);
		return view;
	}

	/**
	 * 配置改变 （横向显示 or纵向显示）
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only the width and margin are recomputed, and the margin is restored from index; for
		// example, index 1 with a new cursorW of 900 puts the cursor at 900.
		cursorW = (int) (ScreenUtils.getScreenWidth(mActivity) - mActivity.getResources().getDimension(R.dimen.table_hor_padding_02) * 2) / 2;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCursor.getLayoutParams();
		params.width = cursorW;
		params.leftMargin = index * cursorW;
		mCursor.setLayoutParams(params);
	}

	/**
	 * 按压 响应 点击事件
	 */
	@Override
	public void onClick(View v) {
		// The tab highlight and the cursor are not set here; they follow from the pager's
		// onPageSelected and onPageScrolled callbacks.
		switch (v.getId()) {
		case R.id.file_tab1:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.file_tab2:
			mViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a swipe, position is the left page and positionOffset runs from 0 to 1. Both
		// branches give offset * cursorW; for the second, 516 - (1 - 0.25) * 516 = 129. Any other
		// pair leaves the margin unchanged.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCursor.getLayoutParams();
		if (index == 0 && position == 0) {
			params.leftMargin = (int) (positionOffset * (cursorW * 1.0) + index * cursorW);
		} else if (index == 1 && position == 0) {
			params.leftMargin = (int) (-(1 - positionOffset) * (cursorW * 1.0) + index * cursorW);
		}
		mCursor.setLayoutParams(params);
	}

	/**
	 * 选择的页面
	 */
	@Override
	public void onPageSelected(int position) {
		// Setting index here is what points back() and the cursor math at the new page.
		index = position;
		//重置文字颜色
		int color = mActivity.getResources().getColor(R.color.tab_text_default_color);
		mTab1.setTextColor(color);
		mTab2.setTextColor(color);
		//选择的是第一个页面
		if (position == 0) {
			mTab1.setTextColor(Color.WHITE);
		}else{
			//选择第二个页面
			mTab2.setTextColor(Color.WHITE);
		}
	}

	/**
	 * 返回
	 */
	public boolean back() {
		// The result is whatever the shown page's back() returns; any index other than 0 is
		// treated as the sd card page.
		if (index == 0)
			//手机存储 返回
			return mStorage.back();
		else
			//sd 卡 返回
			return mSdcard.back();
	}

	/*viewpager 适配器*/
	class MyAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;
		/* 设置适配器 */
		public MyAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			// The adapter keeps the fragment's list itself, so getCount follows its size.
			this.fragments = fragments;
		}
		/*返回当前页面 fragment */
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		/*页面的数量*/
		@Override
		public int getCount() {
			return fragments.size();
		}
	}

}
