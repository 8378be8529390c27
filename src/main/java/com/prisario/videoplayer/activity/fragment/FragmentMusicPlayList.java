/*
 * Lists the player's current queue in a DragSortListView. Tapping a row plays that position, a
 * row's remove control removes its track, and dragging swaps entries. Each change goes to
 * MusicPlayService, and the list refreshes when the fragment is called back: onMusicChanged
 * redraws the highlight and onMusicListChanged reloads the list. If the queue empties while a set
 * whose id is not -1 is loaded, it switches to a placeholder set with id -1 and sends the clear
 * action.
 */
package com.prisario.videoplayer.activity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisario.videoplayer.activity.base.BaseFragment;
import com.prisario.videoplayer.entity.Music;
import com.prisario.videoplayer.entity.MusicSet;
import com.prisario.videoplayer.mode.music.MusicQueue;
import com.prisario.videoplayer.service.MusicPlayService;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 播放列表
 * 
 */
public class FragmentMusicPlayList extends BaseFragment implements AdapterView.OnItemClickListener, DragSortListView.DragListener {
	private MusicQueue mQueue;
	private CurrentListAdapter mAdapter;
	/**
	 * Kept so the adapter can inflate rows.
	 */
	private LayoutInflater inflater;
	private DragSortListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		mQueue = mApp.mMusicPlayer.getMusicQueue();
		View view = inflater.inflate(R.layout.music_play_fragment_list, container, false);
		mListView = (DragSortListView) view.findViewById(R.id.play_list_listView);
		mListView.setEmptyView(view.findViewById(R.id.play_list_empty));
		mListView.setOnItemClickListener(this);
		mListView.setDragListener(this);
		mAdapter = new CurrentListAdapter();
		mListView.setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onMusicChanged(Music mCurrMusic) {
		// Only a redraw is needed, since the current position, and so the highlighted row, may
		// have moved.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onMusicListChanged() {
		// The list reference is re-read first; then the check on id -1 stops the clear from
		// repeating, since the placeholder set made here carries id -1.
		mAdapter.updateCurrentList();
		if (mQueue.getCurrentList().size() == 0 && mQueue.getCurrentMusicSet().getId() != -1) {
			MusicPlayService.changeMusic(mActivity, new MusicSet(-1, mActivity.getString(R.string.music), 0), null);
			MusicPlayService.doMusicAction(mActivity, "music_action_clear");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position is sent as is, because the rows are in the same order as the queue's
		// current list.
		MusicPlayService.changeMusic(mActivity, position);
	}

	class CurrentListAdapter extends BaseAdapter {
		private ArrayList<Music> list;
		/**
		 * 0xffe0e0e0 is an opaque light grey that marks the row now playing.
		 */
		private int selectedColor = 0xffe0e0e0;
		private int unSelectedColor = Color.WHITE;
		class ViewHolder {
			TextView title;
			TextView artist;
			View remove;
		}

		public CurrentListAdapter() {
			// The adapter holds the queue's list object, and updateCurrentList re-reads it after
			// the queue changes.
			list = mQueue.getCurrentList();
		}

		public void updateCurrentList() {
			list = mQueue.getCurrentList();
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list shows as empty, which brings up the empty view set in onCreateView.
			return list != null ? list.size() : 0;
		}

		@Override
		public Music getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.music_play_fragment_list_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.playlist_item_title);
				holder.artist = (TextView) convertView.findViewById(R.id.playlist_item_artist);
				holder.remove = convertView.findViewById(R.id.playlist_item_remove);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are recycled, so the background is set on both branches, or a reused row would
			// keep an old highlight.
			if (mQueue.getCurrentPosition() == position) {
				convertView.setBackgroundColor(selectedColor);
			} else {
				convertView.setBackgroundColor(unSelectedColor);
			}
			final Music ent = getItem(position);
			holder.title.setText(ent.getTitle());
			holder.artist.setText(ent.getArtist());
			// A new listener is bound on each call and captures ent, so a recycled row removes the
			// track it now shows.
			holder.remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MusicPlayService.removeMusic(mActivity, ent);
				}
			});
			return convertView;
		}

	}

	@Override
	public void drag(int from, int to) {
		// Each drag step sends a swap to the service, while onTouchFinished sends one list-changed
		// notice after the drop so the rows reload.
		MusicPlayService.swapMusic(mActivity, from, to);
	}

	@Override
	public void onTouchFinished() {
		MusicPlayService.notifyMusicListChanged(mActivity);
	}

}
