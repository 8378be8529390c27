/*
 * Shows the hidden videos returned by JsonUtil.getVideoHideJson as a grid of thumbnails, each with
 * its name and duration, and a menu on each item to play, unhide, delete or show info. The column
 * count depends on whether the device is a tablet and on orientation, and it is worked out again
 * on every configuration change. Tapping an item, or choosing play, passes the whole list and the
 * position to VideoServiceUtil.startVideo. Menu actions use index, which is stored when an item's
 * menu icon is clicked.
 */
package com.prisario.videoplayer.activity.fragment.safe;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.videoplayer.activity.base.BaseVideoFragment;
import com.prisario.videoplayer.activity.dialog.DialogDeleteVideo;
import com.prisario.videoplayer.activity.dialog.DialogPopupWindow;
import com.prisario.videoplayer.activity.dialog.DialogVideoInfo;
import com.prisario.videoplayer.entity.Video;
import com.prisario.videoplayer.mode.VideoManager;
import com.prisario.videoplayer.mode.video.VideoDBManager;
import com.prisario.videoplayer.service.VideoPlayService;
import com.prisario.videoplayer.util.FileUtils;
import com.prisario.videoplayer.util.JsonUtil;
import com.prisario.videoplayer.util.MyToast;
import com.prisario.videoplayer.util.TextUtil;
import com.prisario.videoplayer.util.Util;
import com.prisario.videoplayer.util.VideoServiceUtil;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;
import com.lb.library.image.ImageInfo;
import com.lb.library.image.ImageLoader;

import java.util.ArrayList;

import video.player.mediaplayer.hdvideoplayer.R;

public class FragmentSafeVideo extends BaseVideoFragment implements AdapterView.OnItemClickListener, DialogPopupWindow.OnPopupItemClickListener
{
	private LayoutInflater inflater;
	private GridView mGridView;
	private MyAdapter mAdapter;
	private ArrayList<Video> mList;
	
	private DialogPopupWindow mPopupWindow;
	/**
	 * Item whose menu was opened last; onItemClick(int) reads it.
	 */
	private int index;
	/**
	 * Menu entries in order (play, unhide, delete, info); positions 0 to 3 match the cases in
	 * onItemClick(int).
	 */
	private final int[] strings = new int[]{R.string.play,R.string.clean_hide,R.string.video_delete,R.string.video_info};
	
	/**图片大小*/
	private int imageSize;
	
	public FragmentSafeVideo()
	{
		super();
		this.mList = new ArrayList<Video>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.inflater = inflater;
		this.mPopupWindow = new DialogPopupWindow(mActivity);
		// Thumbnails are requested at half the screen width, for example 540 px on a 1080 px wide
		// screen.
		this.imageSize = ScreenUtils.getScreenWidth(mActivity)/2;
		View rootView = inflater.inflate(R.layout.activity_video, container, false);
		rootView.findViewById(R.id.video_title_view).setVisibility(View.GONE);
		mGridView = (GridView) rootView.findViewById(R.id.video_gridView);
		mGridView.setEmptyView(rootView.findViewById(R.id.video_empty));
		mGridView.setOnItemClickListener(this);
		// Columns are set before the adapter is attached and the first load is run.
		setNumColumns();
		mAdapter = new MyAdapter();
		mGridView.setAdapter(mAdapter);
		onVideoListChanged();
		return rootView;
	}
	
	/**
	 * 设置显示的列数
	 */
	private void setNumColumns()
	{
		// Tablets always get 3 columns; other devices get 3 when Util.isOrientation is true and 2
		// otherwise.
		if(Util.isTablet(mActivity))
		{
			mGridView.setNumColumns(3);
		}
		else
		{
			boolean isOrientation = Util.isOrientation(mActivity);
			if(isOrientation)
			{
				mGridView.setNumColumns(3);
			}
			else
			{
				mGridView.setNumColumns(2);
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		if (mAdapter.isDisplayPopupWindow())
		{
			mAdapter.closePopupWindow();
		}
		// The column count is worked out again for the new configuration after any open menu is
		// closed.
		setNumColumns();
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_video_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.video_item_image);
				holder.name = (TextView) convertView.findViewById(R.id.video_item_name);
				holder.time = (TextView) convertView.findViewById(R.id.video_item_time);
				holder.menu = (ImageView) convertView.findViewById(R.id.video_item_menu);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			Video ent = mList.get(position);
			holder.name.setText(ent.getName());
			// The duration is formatted as text by TextUtil.timeFormat.
			holder.time.setText(TextUtil.timeFormat(ent.getDuration()));
			//加载图片
			ImageInfo info = new ImageInfo();
			info.width = imageSize;
			info.height = imageSize;
			// The thumbnail is loaded from the video file path with type 2, and
			// video_default_image is the fallback.
			info.path = ent.getPath();
			info.type = 2;
			info.isAdjustSource = false;
			info.defaultImageId = R.drawable.video_default_image;
			ImageLoader.getInstance().loadImage(holder.image, info);
			
			final View menuView = holder.menu;
			holder.menu.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Records the item so that the later menu choice in onItemClick(int) acts on
					// this video.
					index = position;
					mPopupWindow.showPopupWindow(strings, menuView, false);
					mPopupWindow.setOnItemClickListener(FragmentSafeVideo.this);
				}
			});
			return convertView;
		}
		
		class ViewHolder
		{
			ImageView image;
			TextView name;
			TextView time;
			ImageView menu;
		}
		
		/**
		 * 菜单是否显示着
		 * @return
		 */
		public boolean isDisplayPopupWindow()
		{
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
	public void onVideoListChanged()
	{
		Logger.i("FragmentSafeVideo", "--->刷新隐藏视频列表数据");
		// A null result keeps the current grid; otherwise the list contents are replaced in place.
		ArrayList<Video> list = JsonUtil.getVideoHideJson();
		if(list!=null)
		{
			mList.clear();
			mList.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Passes the whole hidden list with the tapped position and the code 2, the same call as
		// menu case 0.
		VideoServiceUtil.startVideo(mActivity, mList, position, 2);
	}

	@Override
	public void onItemClick(int position)
	{
		Video ent = mList.get(index);
		switch (position)
		{
		case 0:
			VideoServiceUtil.startVideo(mActivity, mList, index, 2);
			break;
		case 1:
			// Runs only when the hidden file is moved back; on failure only an error toast is
			// shown.
			if (FileUtils.removeHiddenFile(ent))
			{
				// The player window is closed only if this video is playing and the service
				// instance exists, which avoids a call on a null instance.
				if (VideoServiceUtil.isPlaying(ent.getPath()) && VideoPlayService.getInstance() != null)
					VideoPlayService.getInstance().closeWindow();
				// The video goes back into the video database, and all listeners are told the
				// video list changed.
				VideoDBManager.getInstance().insertVideo(ent);
				VideoManager.getInstance().notifyVideoListChanged();
				MyToast.showToast(mActivity, mActivity.getString(R.string.clear_hide_success));
			}
			else
			{
				MyToast.showToast(mActivity, mActivity.getString(R.string.clear_hide_error));
			}
			break;
		case 2:
			// Opens the delete dialog for this video with mode 1.
			new DialogDeleteVideo(mActivity, ent, 1).showDialog();
			break;
		case 3:
			new DialogVideoInfo(mActivity, ent, 1).showDialog();
			break;
		default:
			break;
		}
	}
}
