/*
 * Shows a pick list of the existing playlists plus a final "create playlist" row, and adds either
 * one music track or a whole music set to the chosen playlist. The constructor loads the playlist
 * names from the music database, then builds the list view over them. The caller must call
 * showDialog before any row can be clicked, because the click handler dismisses the dialog that
 * showDialog stores. Choosing the last row hands the same track or set to DialogNewPlayList.
 * Choosing any other row writes to the database, refreshes the music service and shows a toast
 * with the result.
 */
package com.prisario.videoplayer.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prisario.videoplayer.entity.Music;
import com.prisario.videoplayer.entity.MusicSet;
import com.prisario.videoplayer.mode.music.MusicDBManager;
import com.prisario.videoplayer.service.MusicPlayService;
import com.prisario.videoplayer.util.MyToast;

import java.util.ArrayList;

import video.player.mediaplayer.hdvideoplayer.R;

public class DialogAddPlayList extends LinearLayout implements AdapterView.OnItemClickListener {

	private Context mContext;
	private ListView mListView;
	private ArrayAdapter<String> mAdapter;
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<MusicSet> mList = new ArrayList<MusicSet>();
	private AlertDialog dialog;
	private Music music;
	private MusicSet set;

	public DialogAddPlayList(Context context, Music music, MusicSet set) {
		super(context);
		mContext = context;
		this.music = music;
		this.set = set;
		// initData must run before the adapter is built, because the adapter wraps the same names
		// list and shows whatever it holds at that point.
		initData();
		LayoutInflater.from(context).inflate(R.layout.dialog_add_playlist, this);
		mListView = (ListView) findViewById(R.id.add_playlist_listView);
		mListView.setOnItemClickListener(this);
		mAdapter = new ArrayAdapter<String>(context, R.layout.dialog_add_playlist_item, names);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Keeps names and mList index-aligned, so row i maps to playlist i. The one extra name at the
	 * end has no MusicSet behind it.
	 */
	private void initData() {
		names.clear();
		mList.clear();
		mList.addAll(MusicDBManager.getInstance().queryPlayListInListTable(true));
		// The loop variable shadows the set field only inside this loop.
		for (MusicSet set : mList) {
			names.add(set.getName());
		}
		names.add(mContext.getString(R.string.create_playlist));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.dismiss();
		// Example: with 3 playlists there are 4 rows, so positions 0 to 2 index into mList and
		// position 3 opens the create-playlist dialog.
		if (position != mAdapter.getCount() - 1) {
			onPlayListChanged(mList.get(position));
		} else {
			new DialogNewPlayList(mContext, music, set, null).showDialog();
		}
	}

	/**
	 * The parameter is the target playlist, and this.set is the set being added. When music is
	 * non-null it takes priority. When both are null, isSuccess stays false and the "already
	 * contains" toast is shown.
	 */
	private void onPlayListChanged(MusicSet set) {
		boolean isSuccess = false;
		if (music != null) {
			isSuccess = MusicDBManager.getInstance().addMusicToList(this.music.getId(), set.getId());
		} else if (this.set != null) {
			isSuccess = MusicDBManager.getInstance().addMusicSetToList(this.set, set);
		}
		// A target playlist with id 0 also sends the update action to the play service, in
		// addition to the general list-changed notice.
		if (set.getId() == 0)
			MusicPlayService.doMusicAction(mContext, "opraton_action_update_music", null);
		MusicPlayService.notifyMusicListChanged(mContext);
		MyToast.showToast(mContext, mContext.getString(isSuccess ? R.string.set_fav_tips : R.string.list_contains_music));
	}

	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, 2);
		builder.setView(this);
		dialog = builder.create();
		dialog.show();
	}
}
