/*
 * Lists the hidden songs returned by JsonUtil.getMusicHideJson, marks the one now playing, and
 * offers play, unhide, info and delete from a menu on each row. onMusicListChanged refreshes mList
 * and then calls onMusicChanged. onMusicChanged moves the mark from the previous row to the new
 * one on the rows now on screen, and stores the new index in the adapter so rows bound later show
 * the mark too. Tapping a row, or choosing play, starts that song inside a MusicSet built with id
 * -7. The other menu choices act on mList.get(menuIndex), which is set when a row's menu icon is
 * clicked.
 */
package com.prisario.videoplayer.activity.fragment.safe;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.videoplayer.activity.base.BaseFragment;
import com.prisario.videoplayer.activity.dialog.DialogDeleteMusic;
import com.prisario.videoplayer.activity.dialog.DialogMusicInfo;
import com.prisario.videoplayer.activity.dialog.DialogPopupWindow;
import com.prisario.videoplayer.entity.Music;
import com.prisario.videoplayer.entity.MusicSet;
import com.prisario.videoplayer.mode.music.MusicDBManager;
import com.prisario.videoplayer.service.MusicPlayService;
import com.prisario.videoplayer.util.FileUtils;
import com.prisario.videoplayer.util.JsonUtil;
import com.prisario.videoplayer.util.MyToast;
import com.prisario.videoplayer.view.skin.ColorLinearLayout;
import com.lb.library.Logger;
import com.lb.library.image.ImageInfo;
import com.lb.library.image.ImageLoader;

import java.util.ArrayList;

import video.player.mediaplayer.hdvideoplayer.R;

public class FragmentSafeMusic extends BaseFragment implements AdapterView.OnItemClickListener, DialogPopupWindow.OnPopupItemClickListener
{
	private LayoutInflater inflater;
	private ListView mListView;
	private MyAdapter mAdapter;
	private ArrayList<Music> mList;

	private DialogPopupWindow mPopupWindow;
	/**
	 * Row whose menu was opened last; onItemClick(int) reads it.
	 */
	private int menuIndex;
	/**
	 * Menu entries in order; positions 0 to 3 match the cases in onItemClick(int).
	 */
	private final int[] strings = new int[]
	{ R.string.play, R.string.clean_hide, R.string.music_info, R.string.delete };

	/** 图片大小 */
	private int imageSize;

	public FragmentSafeMusic()
	{
		super();
		this.mList = new ArrayList<Music>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.inflater = inflater;
		this.mPopupWindow = new DialogPopupWindow(mActivity);
		// getDimension returns pixels as a float; the cast drops the fraction.
		this.imageSize = (int) mActivity.getResources().getDimension(R.dimen.listView_item_image_size);
		View rootView = inflater.inflate(R.layout.activity_music, container, false);
		// The shared music layout's title bar is hidden on this screen.
		rootView.findViewById(R.id.music_title_view).setVisibility(View.GONE);
		mListView = (ListView) rootView.findViewById(R.id.music_listView);
		mListView.setEmptyView(rootView.findViewById(R.id.music_empty));
		mListView.setOnItemClickListener(this);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		// Runs after mAdapter is set, because the refresh calls notifyDataSetChanged on it.
		onMusicListChanged();
		return rootView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		if (mAdapter.isDisplayPopupWindow())
		{
			mAdapter.closePopupWindow();
		}
	}

	class MyAdapter extends BaseAdapter
	{
		/**
		 * Row of the song now playing, or -1 for none, which is also what indexOf returns when
		 * that song is not in the hidden list.
		 */
		private int selectedIndex = -1;

		public int getSelectionIndex()
		{
			return selectedIndex;
		}

		public void setSelectionIndex(int selectedIndex)
		{
			this.selectedIndex = selectedIndex;
		}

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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_music_listview_item, null);
				holder.mark = (ColorLinearLayout) convertView.findViewById(R.id.music_item_mark);
				holder.image = (ImageView) convertView.findViewById(R.id.music_item_image);
				holder.name = (TextView) convertView.findViewById(R.id.music_item_name);
				holder.desc = (TextView) convertView.findViewById(R.id.music_item_desc);
				holder.menu = convertView.findViewById(R.id.music_item_menu);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Both branches set the mark's visibility, so a recycled row never keeps a mark from
			// its earlier position.
			if (selectedIndex == position)
			{
				holder.mark.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.mark.setVisibility(View.GONE);
			}
			Music music = mList.get(position);
			holder.name.setText(music.getTitle());
			holder.desc.setText(music.getArtist());
			// 加载图片
			ImageInfo info = new ImageInfo();
			info.width = imageSize;
			info.height = imageSize;
			// The album id is passed as a string path with type 1, and music_default_music is the
			// fallback image.
			info.path = music.getAlbumId() + "";
			info.type = 1;
			info.isAdjustSource = false;
			info.defaultImageId = R.drawable.music_default_music;
			ImageLoader.getInstance().loadImage(holder.image, info);
			final View menuView = holder.menu;
			holder.menu.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Records the row so the later menu choice in onItemClick(int) acts on this
					// song.
					menuIndex = position;
					mPopupWindow.showPopupWindow(strings, menuView, true);
					mPopupWindow.setOnItemClickListener(FragmentSafeMusic.this);
				}
			});
			return convertView;
		}

		class ViewHolder
		{
			ColorLinearLayout mark;
			ImageView image;
			TextView name;
			TextView desc;
			View menu;
		}

		public boolean isDisplayPopupWindow()
		{
			return mPopupWindow != null ? mPopupWindow.isDisplay() : false;
		}

		public void closePopupWindow()
		{
			if (mPopupWindow != null)
			{
				mPopupWindow.close();
			}
		}
	}

	@Override
	public void onMusicListChanged()
	{
		Logger.i("FragmentSafeMusic", "--->刷新隐藏歌曲列表数据");
		// A null result keeps the current list; a non-null one replaces its contents in place.
		ArrayList<Music> list = JsonUtil.getMusicHideJson();
		if (list != null)
		{
			mList.clear();
			mList.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
		// Runs after mList is refreshed, so indexOf searches the new list.
		onMusicChanged(getMusicQueue().getCurrentMusic());
	}

	/**
	 * 修改当前播放的音乐提示信息
	 * 
	 * @param music
	 */
	@Override
	public void onMusicChanged(Music music)
	{
		// indexOf compares with equals and gives -1 when the song is not in the list, including
		// when no song is current.
		int selectedIndex = mList.indexOf(music);
		int count = mListView.getChildCount();
		// A ListView holds children only for visible rows, with child 0 at the first visible
		// position. For example, selection 12 with first visible 10 is child 2. Rows outside
		// 0..count-1 are off screen and are skipped here; getView sets their mark when they are
		// bound.
		int lastIndex = mAdapter.getSelectionIndex() - mListView.getFirstVisiblePosition();
		if (lastIndex >= 0 && lastIndex < count)
		{
			View view = mListView.getChildAt(lastIndex);
			view.findViewById(R.id.music_item_mark).setVisibility(View.GONE);
		}
		int currIndex = selectedIndex - mListView.getFirstVisiblePosition();
		if (currIndex >= 0 && currIndex < count)
		{
			View view = mListView.getChildAt(currIndex);
			view.findViewById(R.id.music_item_mark).setVisibility(View.VISIBLE);
		}
		// Stored last, so the next call clears the mark on this row before marking the new one.
		mAdapter.setSelectionIndex(selectedIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The same MusicSet (id -7, the music title, 0) is built for menu case 0.
		MusicSet set = new MusicSet(-7, mActivity.getString(R.string.music), 0);
		MusicPlayService.changeMusic(mActivity, set, mList.get(position));
	}

	@Override
	public void onItemClick(int position)
	{
		Music music = mList.get(menuIndex);
		switch (position)
		{
		case 0:
			MusicSet set = new MusicSet(-7, mActivity.getString(R.string.music), 0);
			MusicPlayService.changeMusic(mActivity, set, music);
			break;
		case 1:
			// Only when the hidden file is moved back does the song leave playback if it is
			// current, go back into the music database and trigger a list refresh; on failure only
			// an error toast is shown.
			if (FileUtils.removeHiddenFile(music))
			{
				if (music.equals(getMusicQueue().getCurrentMusic()))
					MusicPlayService.removeMusic(mActivity, music);
				MusicDBManager.getInstance().insertMusic(music);
				MusicPlayService.notifyMusicListChanged(mActivity);
				MyToast.showToast(mActivity, mActivity.getString(R.string.clear_hide_success));
			}
			else
			{
				MyToast.showToast(mActivity, mActivity.getString(R.string.clear_hide_error));
			}
			break;
		case 2:
			// Shows the info dialog with mode 1.
			new DialogMusicInfo(mActivity, music, 1).showDialog();
			break;
		case 3:
			// Opens the delete dialog with this song, no set and code 5.
			new DialogDeleteMusic(mActivity, music, null, 5).showDialog();
			break;
		default:
			break;
		}
	}

}
