/*
 * Fills and handles the navigation drawer of ActivityMain. The arrays layouts, images and strings
 * are parallel and indexed by item position: 0 is the app wall, 1-4 are the numbers
 * ActivityMain.startFragment takes, and 5 shares the app. initView binds each item and the skin
 * and exit buttons. An item click closes the drawer and, 400 ms later, asks the host activity to
 * switch sections, while the exit button stops the music and video services and kills the process.
 */
package com.prisario.videoplayer.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Process;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisario.adv.AdvManager;
import com.prisario.appwall.AppWallCountView;
import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.service.MusicPlayService;
import com.prisario.videoplayer.service.VideoPlayService;
import com.prisario.videoplayer.util.Util;
import com.prisario.videoplayer.util.WindowUtil;
import com.lb.library.image.ImageLoader;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityMenuView implements OnClickListener {

	private Activity mActivity;

	private MyApplication mApp;

	private DrawerLayout drawerLayout;

	/**
	 * Parallel to images and strings: all three must keep the same length and order, because
	 * initView loops over layouts.length and initItemView reads each array at the same index.
	 */
	private final int[] layouts = new int[] { R.id.menu_item_appwall,
			R.id.menu_item_0, R.id.menu_item_1, R.id.menu_item_2,
			R.id.menu_item_3, R.id.menu_item_4 };

	private final int[] images = new int[] { R.drawable.video_gift,
			R.drawable.left_video, R.drawable.left_music, R.drawable.left_folder,
			R.drawable.left_safe, R.drawable.left_share };

	private final int[] strings = new int[] { R.string.appwall, R.string.video,
			R.string.audio, R.string.file_manager, R.string.media_safe,
			R.string.share };

	private Animation animation;

	public ActivityMenuView(Activity act, MyApplication app,
			DrawerLayout drawerLayout) {
		mActivity = act;
		mApp = app;
		this.drawerLayout = drawerLayout;
		animation = AnimationUtils.loadAnimation(mActivity,
				R.anim.appwall_ainm_scale);
	}

	/**
	 * Called from ActivityMain.onCreate and again each time the drawer opens, so backgrounds and
	 * counts are reset from current state and the listeners are set again.
	 */
	public void initView(View parent) {
		parent.findViewById(R.id.menu_skin).setOnClickListener(this);
		parent.findViewById(R.id.menu_exit).setOnClickListener(this);
		for (int i = 0; i < layouts.length; i++) {
			if (i == 0) {
				initGiftWallView(parent, i);
			} else {
				initItemView(parent, i);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_skin:
			drawerLayout.closeDrawer(GravityCompat.START);
			// Gives the drawer 400 ms to close before SkinActivity is started.
			drawerLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					mActivity.startActivity(new Intent(mActivity,
							SkinActivity.class));
				}
			}, 400);
			break;
		case R.id.menu_exit:
			AdvManager.getInstance().onExit(mActivity, new Runnable() {

				@Override
				public void run() {

					// Runs after AdvManager's exit handling: players and services are shut down
					// first, and killProcess comes last so every earlier step runs.
					mApp.exit();
					ImageLoader.getInstance().onDestory();
					MusicPlayService.doMusicAction(mActivity,
							"opraton_action_exit");
					mApp.mMusicPlayer.release();
					if (VideoPlayService.getInstance() != null) {
						VideoPlayService.getInstance().closeWindow();
						mActivity.stopService(new Intent(mActivity,
								VideoPlayService.class));
					}

					Process.killProcess(Process.myPid());
				}
			});
			break;
		}
	}

	public void initItemView(View parent, final int index) {
		View item = parent.findViewById(layouts[index]);
		final RelativeLayout itemView = (RelativeLayout) item
				.findViewById(R.id.menu_item_view);
		// The item matching the saved section gets a grey background, and every other item is set
		// to transparent; this matters because the same views are rebound on each initView call.
		if (index == MyApplication.mPreference.getFragmentIDValue()) {
			itemView.setBackgroundColor(Color.parseColor("#e0e0e0"));
		} else {
			itemView.setBackgroundColor(Color.parseColor("#00000000"));
		}
		ImageView imageView = (ImageView) item
				.findViewById(R.id.menu_item_image);
		AppWallCountView appwallCount = (AppWallCountView) item
				.findViewById(R.id.count);
		// Only position 0 shows the app-wall badge, which is refreshed from
		// MyApplication.appWallCount and animated 400 ms later.
		if (index > 0) {
			appwallCount.setVisibility(View.GONE);
		} else {
			String totalNum = MyApplication.appWallCount;
			WindowUtil.setAppWallCount(totalNum, appwallCount);
			itemView.postDelayed(new Runnable() {

				@Override
				public void run() {
					itemView.startAnimation(animation);
				}
			}, 400);
		}

		TextView textView = (TextView) item.findViewById(R.id.menu_item_text);

		imageView.setImageResource(images[index]);
		textView.setText(strings[index]);

		itemView.setOnClickListener(new MyOnClickListener(index));
	}

	public void initGiftWallView(View parent, final int index) {

	}

	class MyOnClickListener implements OnClickListener {

		private int position;

		public MyOnClickListener(int index) {
			position = index;
		}

		@Override
		public void onClick(View v) {

			drawerLayout.closeDrawer(GravityCompat.START);
			// Position 5 is share and has no section, so it never reaches startFragment; mActivity
			// must be an ActivityMain, or the cast throws.
			if (position != 5) {
				drawerLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						((ActivityMain) mActivity).startFragment(position);
					}
				}, 400);
			} else {
				Util.shareApp(mActivity);
			}
		}

	}
}
