/*
 * Shows the current track's album art, sized when the view is created. In landscape it is half the
 * screen width by the screen height minus 100dp; in portrait it is the full width by the height
 * minus 200dp, for example 1080 x (1920 - 600) = 1320 at a density of 3. onMusicChanged passes
 * those sizes and the album id to ImageLoader.
 */
package com.prisario.videoplayer.activity.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisario.videoplayer.activity.base.BaseFragment;
import com.prisario.videoplayer.entity.Music;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.image.ImageInfo;
import com.lb.library.image.ImageLoader;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 播放界面专辑图片
 * 
 */
public class FragmentMusicPlayAlbum extends BaseFragment {
	private int mImageWidth, mImageHeight;
	private ImageView mAlbum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (ScreenUtils.isLandscape(mActivity)) {
			mImageWidth = ScreenUtils.getScreenWidth(mActivity) / 2;
			mImageHeight = ScreenUtils.getScreenHeight(mActivity) - DensityUtils.dp2px(mActivity, 100);
		} else {
			mImageWidth = ScreenUtils.getScreenWidth(mActivity);
			mImageHeight = ScreenUtils.getScreenHeight(mActivity) - DensityUtils.dp2px(mActivity, 200);
		}
		View view = inflater.inflate(R.layout.music_play_fragment_pager_album, container, false);
		mAlbum = (ImageView) view.findViewById(R.id.play_pager_album_image);
		return view;
	}

	@Override
	public void onMusicChanged(Music music) {
		ImageInfo info = new ImageInfo();
		info.width = mImageWidth;
		info.height = mImageHeight;
		info.path = music.getAlbumId() + "";
		info.type = 1;
		info.isAdjustSource = false;
		info.defaultImageId = R.drawable.musicplay_default_album;
		// RGB_565 stores 2 bytes per pixel and no alpha, half the memory of ARGB_8888.
		info.config = Bitmap.Config.RGB_565;
		ImageLoader.getInstance().loadImage(mAlbum, info);
	}

}
