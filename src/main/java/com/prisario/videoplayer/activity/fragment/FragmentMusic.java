/*
 * Shows the music screen: five pages (album, all music, artist, genres, play list) in a ViewPager
 * under five tabs with a sliding cursor, and a controls bar with the current track, its progress,
 * and play/pause and next buttons. Tab clicks switch pages, and the pager callbacks update index,
 * the tab colours and the cursor margin, here with cursorW a fifth of the screen width. The bar is
 * synced from mApp.mMusicPlayer when the view is created, then kept current through
 * onMusicChanged, onMusicProgressChanged and onMusicStateChanged. Button presses go to
 * MusicPlayService as action strings. onResume picks the progress drawable that matches the
 * current skin colour.
 */
package com.prisario.videoplayer.activity.fragment;

import android.content.Intent;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.videoplayer.activity.MusicPlayActivity;
import com.prisario.videoplayer.activity.base.BaseFragment;
import com.prisario.videoplayer.activity.fragment.music.FragmentAlbum;
import com.prisario.videoplayer.activity.fragment.music.FragmentAllMusic;
import com.prisario.videoplayer.activity.fragment.music.FragmentArtist;
import com.prisario.videoplayer.activity.fragment.music.FragmentGenres;
import com.prisario.videoplayer.activity.fragment.music.FragmentPlayList;
import com.prisario.videoplayer.entity.Music;
import com.prisario.videoplayer.mode.ColorManager;
import com.prisario.videoplayer.service.MusicPlayService;
import com.lb.library.ScreenUtils;
import com.lb.library.SimpleAnimationListener;
import com.lb.library.image.ImageInfo;
import com.lb.library.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 音频Fragment
 * 
 */
public class FragmentMusic extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * index is the selected page, 0 to 4; the cursor margin is index * cursorW.
	 */
	private int cursorW, cursorH, index;
	private ImageView mCursor;
	private ViewPager mViewPager;
	private TextView mTab1, mTab2, mTab3, mTab4, mTab5;
	private LinearLayout mBtnView;
	private ImageView mMusicAlbum;
	private TextView mMusicTitle, mMusicArtist;
	private ProgressBar mMusicProgress;
	private ImageView mPlayPause, mPlayNext;
	/**
	 * Matched by position to the colours from ColorManager.getSkinColor() in onResume; the first
	 * entry is used when no colour matches.
	 */
	private int[] drawables = { R.drawable.default_progress_drawable_01, R.drawable.default_progress_drawable_02, R.drawable.default_progress_drawable_03, R.drawable.default_progress_drawable_04, R.drawable.default_progress_drawable_05, R.drawable.default_progress_drawable_06, };
	/**
	 * Holds the five page fragments in tab order, and is rebuilt on each onCreateView.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();  // 显示列表有五个fragment

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Integer division: a 1080 px wide screen gives 216 per tab, and any remainder is dropped.
		cursorW = ScreenUtils.getScreenWidth(mActivity) / 5;
		cursorH = (int) mActivity.getResources().getDimension(R.dimen.table_cursor_height);
		View view = inflater.inflate(R.layout.fragment_music, container, false);
		mTab1 = (TextView) view.findViewById(R.id.music_tab1);
		mTab2 = (TextView) view.findViewById(R.id.music_tab2);
		mTab3 = (TextView) view.findViewById(R.id.music_tab3);
		mTab4 = (TextView) view.findViewById(R.id.music_tab4);
		mTab5 = (TextView) view.findViewById(R.id.music_tab5);
		mCursor = (ImageView) view.findViewById(R.id.music_cursor);
		mViewPager = (ViewPager) view.findViewById(R.id.music_viewPager);
		mViewPager.setOnPageChangeListener(this);
		mTab1.setOnClickListener(this);
		mTab2.setOnClickListener(this);
		mTab3.setOnClickListener(this);
		mTab4.setOnClickListener(this);
		mTab5.setOnClickListener(this);

		// Width and height are written into the cursor's existing params object, whose parent must
		// be a LinearLayout for the cast to succeed.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCursor.getLayoutParams();
		params.width = cursorW;
		params.height = cursorH;
		
		// Clearing first keeps the list at exactly five pages when the view is created again, with
		// new instances each time.
		fragments.clear();
		fragments.add(new FragmentAlbum());  //专辑
		fragments.add(new FragmentAllMusic()); //全部音乐
		fragments.add(new FragmentArtist()); // 艺术家
		fragments.add(new FragmentGenres());   //流派index==3
		fragments.add(new FragmentPlayList());       // 播放列表index==4
		
		//设置 fragment 显示页面  五个
		mViewPager.setAdapter(new MusicAdapter(getChildFragmentManager(), fragments));
		mViewPager.setCurrentItem(0);  // pageSelect=0   选择第一个

		View v = view.findViewById(R.id.music_controls_view);
		mMusicProgress = (ProgressBar) v.findViewById(R.id.controls_progress);
		mBtnView = (LinearLayout) v.findViewById(R.id.controls_btn_view);
		mMusicAlbum = (ImageView) v.findViewById(R.id.controls_image);
		mMusicTitle = (TextView) v.findViewById(R.id.controls_name);
		mMusicArtist = (TextView) v.findViewById(R.id.controls_desc);
		mPlayPause = (ImageView) v.findViewById(R.id.controls_play);
		mPlayNext = (ImageView) v.findViewById(R.id.controls_next);
		mBtnView.setOnClickListener(this);
		mPlayPause.setOnClickListener(this);
		mPlayNext.setOnClickListener(this);

		// These calls sync the bar with the player's current state, because the change callbacks
		// fire only on later changes.
		onMusicStateChanged(mApp.mMusicPlayer.isPlaying());
		onMusicProgressChanged(mApp.mMusicPlayer.getCurrentProgress());
		Music music = getMusicQueue().getCurrentMusic();
		onMusicChanged(music);
		onSkinChanged(music);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//设置 进度条
		int progressDrawable = drawables[0];
		int[] arrays = ColorManager.getInstance().getSkinColor();
		for (int i = 0; i < arrays.length; i++) {
			if (arrays[i] == ColorManager.getInstance().getCurrentColor()) {
				progressDrawable = drawables[i];
				break;
			}
		}
		mMusicProgress.setProgressDrawable(mActivity.getResources().getDrawable(progressDrawable));
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		//设置 选择 指针 的长度 和距离左边的 长度
		cursorW = ScreenUtils.getScreenWidth(mActivity) / 5;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCursor.getLayoutParams();
		params.width = cursorW;
		params.leftMargin = index * cursorW;
		mCursor.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.music_tab1:
			mViewPager.setCurrentItem(0);//打开专辑
			break;
		case R.id.music_tab2:
			mViewPager.setCurrentItem(1);//打开全部音乐
			break;
		case R.id.music_tab3:
			mViewPager.setCurrentItem(2);//打开艺术家
			break;
		case R.id.music_tab4:
			mViewPager.setCurrentItem(3); // 流派
			break;
		case R.id.music_tab5:
			mViewPager.setCurrentItem(4);  //播放项目列表 
			break;
		case R.id.controls_btn_view:
			// The activity is started from onAnimationEnd, so the vibrate animation on the album
			// image plays out before MusicPlayActivity opens.
			Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.vibrate);
			anim.setAnimationListener(new SimpleAnimationListener() {
				
				@Override
				public void onAnimationEnd(Animation animation) {
					startActivity(new Intent(mActivity, MusicPlayActivity.class));
				}
			});
			mMusicAlbum.startAnimation(anim);
			break;
		case R.id.controls_play:
			// The service receives the action as a string, and the button's state changes only
			// when it reports back through onMusicStateChanged.
			MusicPlayService.doMusicAction(mActivity, "music_action_play_pause");
			break;
		case R.id.controls_next:
			MusicPlayService.doMusicAction(mActivity, "music_action_next");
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
		// Each branch covers one neighbouring pair, and all of them give (position + offset) *
		// cursorW. For example, index 2, position 1, offset 0.5 and cursorW 216 give -(0.5 * 216)
		// + 432 = 324. Pairs further apart, such as a jump from tab 1 to tab 5, match no branch,
		// so the margin keeps its value during those frames.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCursor.getLayoutParams();
		if (index == 0 && position == 0) {
			params.leftMargin = (int) (positionOffset * (cursorW * 1.0) + index * cursorW);
		} else if (index == 1 && position == 0) {
			params.leftMargin = (int) (-(1 - positionOffset) * (cursorW * 1.0) + index * cursorW);
		} else if (index == 1 && position == 1) {
			params.leftMargin = (int) (positionOffset * (cursorW * 1.0) + index * cursorW);
		} else if (index == 2 && position == 1) {
			params.leftMargin = (int) (-(1 - positionOffset) * (cursorW * 1.0) + index * cursorW);
		} else if (index == 2 && position == 2) {
			params.leftMargin = (int) (positionOffset * (cursorW * 1.0) + index * cursorW);
		} else if (index == 3 && position == 2) {
			params.leftMargin = (int) (-(1 - positionOffset) * (cursorW * 1.0) + index * cursorW);
		} else if (index == 3 && position == 3) {
			params.leftMargin = (int) (positionOffset * (cursorW * 1.0) + index * cursorW);
		}else if (index == 4 && position == 3) {
			params.leftMargin = (int) (-(1 - positionOffset) * (cursorW * 1.0) + index * cursorW);
		}
		mCursor.setLayoutParams(params);
	}

	@Override
	public void onPageSelected(int position) {
		// index feeds the cursor math and onConfigurationChanged; the final else branch below
		// covers position 4.
		index = position;
		// 恢复颜色
		int color = mActivity.getResources().getColor(R.color.tab_text_default_color);
		mTab1.setTextColor(color);
		mTab2.setTextColor(color);
		mTab3.setTextColor(color);
		mTab4.setTextColor(color);
		mTab5.setTextColor(color);
		// 当前pageIndex
		if (position == 0) {
			mTab1.setTextColor(Color.WHITE);
		} else if (position == 1) {
			mTab2.setTextColor(Color.WHITE);
		} else if (position == 2) {
			mTab3.setTextColor(Color.WHITE);
		} else if (position == 3) {
			mTab4.setTextColor(Color.WHITE);
		} else {
			mTab5.setTextColor(Color.WHITE);
		}
	}

	@Override
	public void onMusicChanged(Music music) {
		// A null track leaves the bar showing what it showed before.
		if (music != null) {
			mMusicTitle.setText(music.getTitle());
			mMusicArtist.setText(music.getArtist());
			// Progress is reset before the new maximum is set, so the old track's position is
			// never drawn against the new duration.
			mMusicProgress.setProgress(0);
			mMusicProgress.setMax(music.getDuration());
			ImageInfo info = new ImageInfo();
			// The loader is given the album id as text for its path, with type 1, and
			// music_controls_default as the default image.
			info.path = music.getAlbumId() + "";
			info.type = 1;
			info.isAdjustSource = false;
			info.defaultImageId = R.drawable.music_controls_default;
			ImageLoader.getInstance().loadImage(mMusicAlbum, info);
		}
	}

	@Override
	public void onMusicProgressChanged(int currentProgress) {
		// The value is on the same scale as the duration passed to setMax in onMusicChanged.
		mMusicProgress.setProgress(currentProgress);
	}

	@Override
	public void onMusicStateChanged(boolean isPlaying) {
		// The button's selected state mirrors whether the player is playing.
		mPlayPause.setSelected(isPlaying);
	}

	class MusicAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public MusicAdapter(FragmentManager fm, List<Fragment> fragments) {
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

}
