/*
 * Provides the video search screen: every video is loaded from VideoDBManager into localVideos,
 * and a text box filters them into videos, which backs a grid adapter. Matching is a
 * case-insensitive substring test on the video name, and the last keyword is kept, so a database
 * change can reload the list and apply the filter again. Tapping a result hides the keyboard and
 * starts playback through VideoServiceUtil. The grid's column count is set at creation and again
 * on each configuration change.
 */
package com.prisario.videoplayer.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.prisario.videoplayer.activity.base.BaseVideoActivity;
import com.prisario.videoplayer.adapter.VideoAdapter;
import com.prisario.videoplayer.entity.Video;
import com.prisario.videoplayer.mode.video.VideoDBManager;
import com.prisario.videoplayer.util.Util;
import com.prisario.videoplayer.util.VideoServiceUtil;
import com.prisario.videoplayer.view.CustomEditText;

import java.util.ArrayList;
import java.util.Locale;

import video.player.mediaplayer.hdvideoplayer.R;

public class SearchVideoActivity extends BaseVideoActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CustomEditText.OnCancelClickListener, TextWatcher {
	/**
	 * localVideos holds all videos, and videos holds the filtered subset shown in the grid.
	 */
	private ArrayList<Video> videos = new ArrayList<>(), localVideos;
	private VideoAdapter mAdapter;
	private GridView mGridView;
	private CustomEditText mEditText;
	private String keyWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_search);
		localVideos = VideoDBManager.getInstance().getAllVideolist();
		videos.clear();
		videos.addAll(localVideos);
		findViewById(R.id.video_search_back).setOnClickListener(this);
		mEditText = (CustomEditText) findViewById(R.id.video_search_edit);
		mEditText.addTextChangedListener(this);
		mEditText.setOnCancelClickListener(this);
		mGridView = (GridView) findViewById(R.id.video_search_gridView);
		mGridView.setEmptyView(findViewById(R.id.video_search_empty));
		mGridView.setOnItemClickListener(this);
		setNumColumns();
		mAdapter = new VideoAdapter(this, videos, -1);
		mGridView.setAdapter(mAdapter);
	}

	/**
	 * Tablets always get 3 columns. Other devices get 3 columns when Util.isOrientation returns
	 * true, and 2 columns otherwise.
	 */
	private void setNumColumns() {
		if (Util.isTablet(this)) {
			mGridView.setNumColumns(3);
		} else {
			if (Util.isOrientation(this)) {
				mGridView.setNumColumns(3);
			} else {
				mGridView.setNumColumns(2);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The adapter's popup is closed before the grid is re-laid out for the new configuration.
		if (mAdapter.isDisplayPopupWindow()) {
			mAdapter.closePopupWindow();
		}
		setNumColumns();
	}

	@Override
	public void onVideoListChanged() {
		ArrayList<Video> list = VideoDBManager.getInstance().getAllVideolist();
		if (list != null) {
			localVideos.clear();
			localVideos.addAll(list);
			// With no keyword yet, the full list is restored. Otherwise the stored keyword filters
			// the reloaded list again.
			if (keyWord == null) {
				videos.clear();
				videos.addAll(localVideos);
				mAdapter.refreshData(videos);
			} else {
				onTextChanged(keyWord, 0, 0, 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_search_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		// The filtered list and the position within it are passed on, so playback starts from the
		// tapped item.
		VideoServiceUtil.startVideo(this, videos, position, -1);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s != null) {
			// The keyword is trimmed and lower-cased, so "  Clip " matches the name "MyClip.mp4".
			// A blank keyword restores every video.
			keyWord = s.toString().trim().toLowerCase(Locale.CHINA);
			if (keyWord == null || "".equals(keyWord)) {
				videos.clear();
				videos.addAll(localVideos);
			} else {
				videos.clear();
				for (Video video : localVideos) {
					if (video.getName().toLowerCase(Locale.CHINA).contains(keyWord)) {
						videos.add(video);
					}
				}
			}
			mAdapter.refreshData(videos);
		}
	}

	@Override
	public void onCancelClicked(boolean empty) {
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		// With an empty box, cancel closes the screen. Otherwise it clears the text, and the text
		// watcher then restores the full list.
		if (empty) {
			finish();
		} else {
			mEditText.setText("");
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

}
