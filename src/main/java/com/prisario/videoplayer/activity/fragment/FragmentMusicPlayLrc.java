/*
 * Shows time-synced lyrics for the current track. Each music change stores the track and loads its
 * lyrics into the LrcView, and playback progress moves the view's current line. A search button
 * opens DialogLrcSearch with this fragment, and a successful result or onLrcChanged reloads the
 * lyrics for the stored track.
 */
package com.prisario.videoplayer.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.videoplayer.activity.base.BaseFragment;
import com.prisario.videoplayer.activity.dialog.DialogLrcSearch;
import com.prisario.videoplayer.entity.Music;
import com.prisario.videoplayer.mode.lrc.LrcLoader;
import com.prisario.videoplayer.mode.lrc.LrcView;

import video.player.mediaplayer.hdvideoplayer.R;

public class FragmentMusicPlayLrc extends BaseFragment {

	private LrcView mLrcView;
	private Music music;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.music_play_fragment_pager_lrc, container, false);
		mLrcView = (LrcView) view.findViewById(R.id.play_pager_lrc_lrcView);
		view.findViewById(R.id.play_pager_lrc_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the track last stored by onMusicChanged.
				new DialogLrcSearch(getActivity(), music, FragmentMusicPlayLrc.this).showDialog();
			}
		});
		return view;
	}

	@Override
	public void onMusicChanged(Music music) {
		// Kept so the search dialog and later reloads work on the same track.
		this.music = music;
		LrcLoader.loadLrc(music, mLrcView);
	}

	@Override
	public void onMusicProgressChanged(int playProgress) {
		mLrcView.changeCurrent(playProgress);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is accepted; only a successful result reloads lyrics for the stored
		// track.
		if (resultCode == Activity.RESULT_OK) {
			LrcLoader.loadLrc(music, mLrcView);
		}
	}

	public void onLrcChanged() {
		LrcLoader.loadLrc(music, mLrcView);
	}
}
