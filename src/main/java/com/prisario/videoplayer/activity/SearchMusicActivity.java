/*
 * Offers a search over the music of a fixed MusicSet with id -1, loaded once from MusicDBManager
 * into localMusics. musics is the filtered copy that backs the adapter, and each text change
 * rebuilds it by case-insensitive substring match on title or artist. The last keyword is kept, so
 * a database change can reload localMusics and apply the filter again. Tapping a result hides the
 * keyboard and asks MusicPlayService to play that track within the set.
 */
package com.prisario.videoplayer.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prisario.videoplayer.activity.base.BaseActivity;
import com.prisario.videoplayer.adapter.MusicAdapter;
import com.prisario.videoplayer.entity.Music;
import com.prisario.videoplayer.entity.MusicSet;
import com.prisario.videoplayer.mode.music.MusicDBManager;
import com.prisario.videoplayer.service.MusicPlayService;
import com.prisario.videoplayer.view.CustomEditText;

import java.util.ArrayList;
import java.util.Locale;

import video.player.mediaplayer.hdvideoplayer.R;

public class SearchMusicActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CustomEditText.OnCancelClickListener, TextWatcher {
	/**
	 * localMusics holds every track of the set, and musics holds the subset now shown. The adapter
	 * is given musics.
	 */
	private ArrayList<Music> musics = new ArrayList<Music>(), localMusics;
	private MusicAdapter mAdapter;
	private MusicSet set;
	private ListView mListView;
	private CustomEditText mEditText;
	private String keyWord;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_search);
		set = new MusicSet(-1, getString(R.string.music), 0);
		localMusics = MusicDBManager.getInstance().getMusicByPlaylist(set);
		musics.clear();
		musics.addAll(localMusics);
		findViewById(R.id.music_search_back).setOnClickListener(this);
		mEditText = (CustomEditText) findViewById(R.id.music_search_edit);
		mListView = (ListView) findViewById(R.id.music_search_listView);
		mListView.setEmptyView(findViewById(R.id.music_search_empty));
		mEditText.addTextChangedListener(this);
		mEditText.setOnCancelClickListener(this);
		mListView.setOnItemClickListener(this);
		mAdapter = new MusicAdapter(this, musics, mApp);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.music_search_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		// The position indexes the filtered list, because that is the list the adapter shows.
		MusicPlayService.changeMusic(this, set, musics.get(position));
	}

	@Override
	public void onMusicListChanged() {
		ArrayList<Music> list = MusicDBManager.getInstance().getMusicByPlaylist(set);
		if (list != null) {
			localMusics.clear();
			localMusics.addAll(list);
			// With no keyword yet, the full list is shown again. Otherwise the stored keyword is
			// run back through onTextChanged so the filter still holds after the reload.
			if (keyWord == null) {
				musics.clear();
				musics.addAll(localMusics);
				mAdapter.refreshData(musics);
			} else {
				onTextChanged(keyWord, 0, 0, 0);
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s != null) {
			// The input is trimmed and lower-cased: "  Beat " becomes "beat", which matches the
			// title "Beat It" or an artist containing "beat". Text that is empty after trimming
			// shows the full list.
			keyWord = s.toString().trim().toLowerCase(Locale.CHINA);
			if (keyWord == null || "".equals(keyWord)) {
				musics.clear();
				musics.addAll(localMusics);
			} else {
				musics.clear();
				for (Music music : localMusics) {
					if (music.getTitle().toLowerCase(Locale.CHINA).contains(keyWord) || music.getArtist().toLowerCase(Locale.CHINA).contains(keyWord)) {
						musics.add(music);
					}
				}
			}
			mAdapter.refreshData(musics);
		}
	}

	@Override
	public void onCancelClicked(boolean empty) {
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		if (empty) {
			finish();
		} else {
			// Clearing the text fires onTextChanged with "", which restores the full list.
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
