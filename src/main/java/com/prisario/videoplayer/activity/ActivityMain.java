/*
 * Hosts the app's main screen: a title bar, a side drawer built by ActivityMenuView, and one
 * content fragment at a time (video, audio, file manager or media safe), chosen through
 * startFragment. The last chosen section is saved in preferences and restored in onCreate, and
 * mMenuIndex tracks the section on screen so that picking it again does nothing. Opening the media
 * safe needs a passed LockActivity: startFragment(4) launches it, then onActivityResult sets
 * MyApplication.isLock and calls startFragment(4) again. A receiver registered in onCreate and
 * unregistered in onDestroy keeps the app-wall badge count current.
 */
package com.prisario.videoplayer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisario.adv.AdvManager;
import com.prisario.appwall.AppWallConfig;
import com.prisario.appwall.AppWallCountView;
import com.prisario.appwall.AppWallReceiver;
import com.prisario.videoplayer.activity.base.BaseActivity;
import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.activity.fragment.FragmentFile;
import com.prisario.videoplayer.activity.fragment.FragmentMusic;
import com.prisario.videoplayer.activity.fragment.FragmentSafe;
import com.prisario.videoplayer.activity.fragment.FragmentVideo;
import com.prisario.videoplayer.mode.equalizer.EQUtils;
import com.prisario.videoplayer.service.VideoPlayService;
import com.prisario.videoplayer.util.VideoServiceUtil;
import com.prisario.videoplayer.util.WindowUtil;
import com.lb.library.DensityUtils;
import com.umeng.analytics.MobclickAgent;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityMain extends BaseActivity implements OnClickListener {

	private FragmentManager fm;

	private ActivityMenuView menuView;

	private TextView mTitle;

	private ImageView mSearch, mEqual, mSetting;

	private RelativeLayout mGiftWall;

	private AppWallCountView mGiftWallCount;

	private FragmentFile fragmentFile;

	private AppWallReceiver receiver;

	private LinearLayout menu;

	private DrawerLayout drawerLayout;

	private final static int REQUESTCODE_LOCK = 1846;

	/**
	 * Section now shown (1 video, 2 audio, 3 files, 4 safe); it is -1 before the first
	 * startFragment, so that first call always replaces the fragment.
	 */
	private int mMenuIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		fm = getSupportFragmentManager();

		drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		// Locked closed so the drawer cannot be swiped open; it opens only from the menu button in
		// onClick, which also rebuilds its items.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		RelativeLayout mLayout = (RelativeLayout) findViewById(R.id.main_layout);

		View mMenu = mLayout.findViewById(R.id.main_menu);
		mMenu.setOnClickListener(this);

		mTitle = (TextView) mLayout.findViewById(R.id.main_title);
		mSearch = (ImageView) mLayout.findViewById(R.id.main_search);
		mEqual = (ImageView) mLayout.findViewById(R.id.main_equal);
		mSetting = (ImageView) mLayout.findViewById(R.id.main_settings);
		mGiftWall = (RelativeLayout) mLayout.findViewById(R.id.main_appwall);
		mGiftWallCount = (AppWallCountView) mLayout.findViewById(R.id.count);

		mGiftWall.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		mEqual.setOnClickListener(this);
		mSetting.setOnClickListener(this);

		menu = (LinearLayout) findViewById(R.id.menu_layout);
		DrawerLayout.LayoutParams parm = (DrawerLayout.LayoutParams) menu.getLayoutParams();
		parm.width = (int) DensityUtils.dp2px(this, 280);
		menu.setLayoutParams(parm);
		menuView = new ActivityMenuView(this, mApp, drawerLayout);
		menuView.initView(menu);

		int id = MyApplication.mPreference.getFragmentIDValue();
		// For a saved safe (4), video is shown first, because startFragment(4) returns early to
		// launch LockActivity when the safe is not unlocked; mMenuIndex then stays 1, leaving
		// video on screen behind the lock.
		if (id == 4) {
			startFragment(1);
		}
		// A stored 0 becomes 1, because startFragment(0) opens the app wall instead of a section.
		if (id == 0) {
			id = 1;
		}
		startFragment(id);

		// Shows the stored count now; the receiver below updates MyApplication.appWallCount and
		// the badge whenever the count changes.
		MyApplication.appWallCount = AppWallConfig.getTitleNum(this);
		WindowUtil.setAppWallCount(MyApplication.appWallCount, mGiftWallCount);
		receiver = new AppWallReceiver(new AppWallReceiver.OnNumChangeListener() {

			@Override
			public void onNumChanged(String total_num) {
				MyApplication.appWallCount = total_num;
				WindowUtil.setAppWallCount(MyApplication.appWallCount,
						mGiftWallCount);
			}
		});
		receiver.register(this);

		AdvManager.getInstance().showBannerAdv(
				(LinearLayout) mLayout.findViewById(R.id.main_adv_layout));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_menu:
			if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
				drawerLayout.closeDrawer(GravityCompat.START);
			} else {
				// Rebuilt on each open, so the highlighted item follows the saved section and the
				// gift-wall count is current.
				menuView.initView(menu);
				drawerLayout.openDrawer(GravityCompat.START);
			}
			break;
		case R.id.main_appwall:
			AppWallConfig.IntentActivity(this);
			break;
		case R.id.main_search:
			// Search is visible only in sections 1 and 2, so any index other than 1 here means
			// audio.
			if (mMenuIndex == 1) {
				startActivity(new Intent(this, SearchVideoActivity.class));
			} else {
				startActivity(new Intent(this, SearchMusicActivity.class));
			}
			break;
		case R.id.main_equal:
			EQUtils.getInstance().startActivity(this);
			break;
		case R.id.main_settings:
			startActivity(new Intent(this, SafeSettingsActivity.class));
			break;
		}
	}

	/**
	 * Switches the content area to section value (1-4) and sets the title and which toolbar icons
	 * show; 0 opens the app wall without changing the section. Picking the section already shown
	 * only re-saves it.
	 */
	public void startFragment(int value) {
		FragmentTransaction ft = fm.beginTransaction();
		switch (value) {
		case 0:
			AppWallConfig.IntentActivity(this);
			break;
		case 1:
			if (value != mMenuIndex) {
				ft.replace(R.id.main_fragment_layout, new FragmentVideo(),
						"FragmentVideo").commit();

				mTitle.setText(R.string.video);

				mSetting.setVisibility(View.GONE);
				mSearch.setVisibility(View.VISIBLE);
				mEqual.setVisibility(View.GONE);
				mGiftWall.setVisibility(View.VISIBLE);

				// Moving to a non-safe section clears the unlock, so the next visit to the safe
				// asks for the lock again.
				MyApplication.isLock = false;
			}
			break;
		case 2:
			if (value != mMenuIndex) {
				ft.replace(R.id.main_fragment_layout, new FragmentMusic(),
						"FragmentMusic").commit();

				mTitle.setText(R.string.audio);

				mSetting.setVisibility(View.GONE);
				mSearch.setVisibility(View.VISIBLE);
				mEqual.setVisibility(View.VISIBLE);
				mGiftWall.setVisibility(View.VISIBLE);

				MyApplication.isLock = false;
			}
			break;
		case 3:
			if (value != mMenuIndex) {
				fragmentFile = new FragmentFile();
				ft.replace(R.id.main_fragment_layout, fragmentFile,
						"FragmentFile").commit();

				mTitle.setText(R.string.file_manager);

				mSetting.setVisibility(View.GONE);
				mSearch.setVisibility(View.GONE);
				mEqual.setVisibility(View.GONE);
				mGiftWall.setVisibility(View.VISIBLE);

				MyApplication.isLock = false;
			}
			break;
		case 4:
			if (value != mMenuIndex) {
				// Not unlocked: this starts LockActivity and returns before the preference and
				// mMenuIndex are updated; onActivityResult calls back here once isLock is true.
				if (!MyApplication.isLock) {
					startLockActivity();
					return;
				}
				ft.replace(R.id.main_fragment_layout, new FragmentSafe(),
						"FragmentMediaSafe").commit();

				mTitle.setText(R.string.media_safe);

				mSetting.setVisibility(View.VISIBLE);
				mSearch.setVisibility(View.GONE);
				mEqual.setVisibility(View.GONE);
				mGiftWall.setVisibility(View.VISIBLE);
			}
			break;
		}

		// Only real sections are saved and tracked; 0 leaves both unchanged, so the app wall is
		// never restored on the next launch.
		if (value > 0) {
			MyApplication.mPreference.setFragmentIDValue(value);
			mMenuIndex = value;
		}
	}

	public void startLockActivity() {
		Intent intent = new Intent(this, LockActivity.class);
		intent.putExtra("from_type", 0);
		startActivityForResult(intent, REQUESTCODE_LOCK);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_OK, such as backing out of the lock, leaves isLock false
		// and the current section in place.
		if (requestCode == REQUESTCODE_LOCK && resultCode == RESULT_OK) {
			MyApplication.isLock = true;
			startFragment(4);
		}
	}

	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else if (mMenuIndex == 3) {
			// In the file manager, back is first handed to the fragment; the app exits only when
			// back() returns true or no FragmentFile was made.
			if (fragmentFile == null || fragmentFile.back()) {
				AdvManager.getInstance().onExit(this, new Runnable() {

					@Override
					public void run() {
						mApp.exit();
					}
				});
			}
		} else {
			AdvManager.getInstance().onExit(this, new Runnable() {

				@Override
				public void run() {
					mApp.exit();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When VideoPlayService.isHomeBack is set, the video service is restarted on return to
		// this screen.
		if (VideoPlayService.isHomeBack) {
			VideoServiceUtil.reStart();
		}

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Matches receiver.register in onCreate, so the receiver does not stay registered after
		// the activity is destroyed.
		receiver.unRegister(this);
	}
}
