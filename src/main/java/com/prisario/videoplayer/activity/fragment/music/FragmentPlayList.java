/*
 * Shows the music playlists as a list, each row with its name and song count, and lets the user
 * open, play, queue, clear or delete a playlist. onCreateView builds the list and the shared popup
 * menu, then onMusicListChanged loads the playlists from MusicDBManager into mList, which the
 * adapter reads. Tapping a row opens MusicActivity for that MusicSet. Tapping a row's menu icon
 * stores the row in index and shows the popup, and the chosen entry comes back through
 * onItemClick(int), which acts on mList.get(index). Row 0 is special: it gets the favourite icon
 * and a menu without the delete entry.
 */
package com.prisario.videoplayer.activity.fragment.music;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.videoplayer.activity.MusicActivity;
import com.prisario.videoplayer.activity.base.BaseFragment;
import com.prisario.videoplayer.activity.dialog.DialogClearPlayList;
import com.prisario.videoplayer.activity.dialog.DialogDeleteMusic;
import com.prisario.videoplayer.activity.dialog.DialogNewPlayList;
import com.prisario.videoplayer.activity.dialog.DialogPopupWindow;
import com.prisario.videoplayer.entity.MusicSet;
import com.prisario.videoplayer.mode.music.MusicDBManager;
import com.prisario.videoplayer.service.MusicPlayService;
import com.prisario.videoplayer.view.MyListView;
import com.lb.library.Logger;

import java.util.ArrayList;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 音乐--播放列表界面
 * 
 */
public class FragmentPlayList extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DialogPopupWindow.OnPopupItemClickListener
{
	private MyListView mListView;
	private LayoutInflater inflater;
	/**
	 * Row whose menu popup was opened last; onItemClick(int) reads it to find the playlist the
	 * menu choice applies to.
	 */
	private int index;
	
	/**
	 * Backing list for the adapter; onMusicListChanged refills it in place and never replaces it.
	 */
	private ArrayList<MusicSet> mList;
	private MyAdapter mAdapter;
	private DialogPopupWindow mPopupWindow;
	/**
	 * Menu entries in order; their positions 0 to 3 match the cases in onItemClick(int).
	 */
	private static final int[] strings = {R.string.play,R.string.add_queue,R.string.clear_playlist,R.string.delete};
	/**
	 * Menu for row 0, the same as strings but without delete, so it offers positions 0 to 2 only.
	 */
	private static final int[] strings2 = {R.string.play,R.string.add_queue,R.string.clear_playlist};
	
	public FragmentPlayList()
	{
		super();
		// Created here so the adapter and onMusicListChanged have a list before any view exists.
		this.mList = new ArrayList<MusicSet>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.inflater = inflater;
		// The popup must exist before the adapter binds rows, because each row's menu listener
		// calls showPopupWindow on it.
		this.mPopupWindow = new DialogPopupWindow(mActivity);
		View rootView = inflater.inflate(R.layout.activity_music_playlist, container, false);
		// 新建DialogNewPlayList对话框
		rootView.findViewById(R.id.playlist_new_btn).setOnClickListener(this);
		// 组装listView界面
		mListView = (MyListView) rootView.findViewById(R.id.playlist_listView);
		// The empty view is shown in place of the list while the adapter count is 0.
		mListView.setEmptyView(rootView.findViewById(R.id.playlist_empty));
		mListView.setOnItemClickListener(this);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		// Called only after mAdapter is assigned, because onMusicListChanged calls
		// mAdapter.notifyDataSetChanged.
		onMusicListChanged();
		return rootView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Closes an open row menu when the configuration changes, for example on rotation.
		if (mAdapter.isDisplayPopupWindow())
		{
			mAdapter.closePopupWindow();
		}
	}
	
	class MyAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The id is the position itself, so ids are stable only until the list is refilled.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// A new row is inflated once and its child views are cached in a ViewHolder on the
			// tag; recycled rows reuse that holder.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_music_listview_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.music_item_image);
				holder.name = (TextView) convertView.findViewById(R.id.music_item_name);
				holder.desc = (TextView) convertView.findViewById(R.id.music_item_desc);
				holder.menu = (ImageView) convertView.findViewById(R.id.music_item_menu);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			MusicSet set = mList.get(position);
			holder.name.setText(set.getName());
			// A playlist with 12 songs shows "12 " followed by the des_all_music text.
			holder.desc.setText(set.getMusicCount() + " " + getString(R.string.des_all_music));
			// Both branches set the icon, so a recycled row never keeps the icon from the row it
			// showed before.
			if (position == 0)
			{
				holder.image.setImageResource(R.drawable.music_default_favourite);
			}
			else
			{
				holder.image.setImageResource(R.drawable.music_default_list);
			}
			final View menuView = holder.menu;
			// The listener is set again on every bind so that a recycled row captures its current
			// position, not an old one.
			holder.menu.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					index = position;
					// Row 0 gets strings2, so its menu never leads to case 3 in onItemClick(int).
					int[] as = position == 0? strings2:strings;
					mPopupWindow.showPopupWindow(as, menuView, true);
					mPopupWindow.setOnItemClickListener(FragmentPlayList.this);
				}
			});
			return convertView;
		}
		
		class ViewHolder
		{
			ImageView image;
			TextView name;
			TextView desc;
			ImageView menu;
		}
		
		/**
		 * 菜单是否显示着
		 * @return
		 */
		public boolean isDisplayPopupWindow()
		{
			// Returns false when no popup has been created.
			return mPopupWindow != null ? mPopupWindow.isDisplay() : false;
		}
		
		/**
		 * 关闭菜单显示
		 */
		public void closePopupWindow()
		{
			if(mPopupWindow!=null)mPopupWindow.close();
		}
	}

	@Override
	public void onMusicListChanged()
	{
		Logger.i("FragmentPlayList", "--->刷新播放列表数据");
		// A null result leaves the current list and display unchanged; otherwise the contents are
		// replaced in place so the adapter keeps reading the same list.
		ArrayList<MusicSet> list = MusicDBManager.getInstance().queryPlayListInListTable(true);
		if (list != null)
		{
			mList.clear();
			mList.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.playlist_new_btn:
			// Opens the new-playlist dialog with all three extra arguments null.
			new DialogNewPlayList(mActivity,null,null,null).showDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Opens MusicActivity with the tapped MusicSet passed as the "musicset" extra.
		MusicSet set = mList.get(position);
		Intent intent = new Intent(mActivity, MusicActivity.class);
		intent.putExtra("musicset", set);
		mActivity.startActivity(intent);
	}

	@Override
	public void onItemClick(int position)
	{
		MusicSet set = mList.get(index);
		switch (position)
		{
		case 0:
			// Passes null as the music, so only the playlist is given to the play service.
			MusicPlayService.changeMusic(mActivity, set, null);
			break;
		case 1:
			MusicPlayService.addMusic(mActivity, set);
			break;
		case 2:
			// An empty playlist (0 songs) opens no dialog, so clearing it does nothing.
			if(set.getMusicCount()!=0)new DialogClearPlayList(mActivity,set).showDialog();
			break;
		case 3:
			// Passes no music, the playlist and the code 4 to the delete dialog.
			new DialogDeleteMusic(mActivity,null,set,4).showDialog();
			break;
		default:
			break;
		}
	}
}
