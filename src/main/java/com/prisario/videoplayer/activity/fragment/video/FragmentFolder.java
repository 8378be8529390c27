/*
 * Shows the device's video folders as a grid of cards, each with a thumbnail, the folder name and
 * its video count, and opens VideoActivity for the folder that is tapped. onCreateView hides the
 * shared layout's title, sets the column count, attaches the inner adapter and then loads the data
 * once through onVideoListChanged. mList is the single backing list: onVideoListChanged replaces
 * its contents from the database manager, the adapter reads it directly, and click positions index
 * it too, so grid positions and list indexes always agree.
 */
package com.prisario.videoplayer.activity.fragment.video;

import android.content.Intent;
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

import com.prisario.videoplayer.activity.VideoActivity;
import com.prisario.videoplayer.activity.base.BaseVideoFragment;
import com.prisario.videoplayer.entity.VideoSet;
import com.prisario.videoplayer.mode.video.VideoDBManager;
import com.prisario.videoplayer.util.Util;
import com.lb.library.image.ImageInfo;
import com.lb.library.image.ImageLoader;

import java.util.ArrayList;

import video.player.mediaplayer.hdvideoplayer.R;

public class FragmentFolder extends BaseVideoFragment implements
		AdapterView.OnItemClickListener {

	private GridView mGridView;
	private MyAdapter mAdapter;
	private ArrayList<VideoSet> mList = new ArrayList<VideoSet>();
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for the adapter's getView, which inflates rows later, so rows can only be built
		// after this view has been created.
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.activity_video, container, false);

		view.findViewById(R.id.video_title_view).setVisibility(View.GONE);

		mGridView = (GridView) view.findViewById(R.id.video_gridView);
		mGridView.setEmptyView(view.findViewById(R.id.video_empty));
		mGridView.setOnItemClickListener(this);
        // Runs after mGridView is assigned, because the column rule writes into it.
        setNumColumns();
        mAdapter = new MyAdapter();
		mGridView.setAdapter(mAdapter);
		// The adapter must exist before this call, since onVideoListChanged calls
		// notifyDataSetChanged on it.
		onVideoListChanged();
		return view;
	}
	
	  
    /**
     * Tablets always get 3 columns; phones get 3 when Util.isOrientation returns true and 2
     * otherwise.
     */
    private void setNumColumns() {  
        if (Util.isTablet(mActivity)) {   
            mGridView.setNumColumns(3);  
        } else {  
            if (Util.isOrientation(mActivity)) {   
                mGridView.setNumColumns(3);   
            } else {   
                mGridView.setNumColumns(2);   
            }   
        }  
    }   
      
    @Override  
    public void onConfigurationChanged(Configuration newConfig) {  
        super.onConfigurationChanged(newConfig);  
        // Recomputes the columns on rotation so the existing grid reflows without recreating the
        // view.
        setNumColumns();  
    }  

	@Override
	public void onVideoListChanged() {
		ArrayList<VideoSet> list = VideoDBManager.getInstance()
				.getVideoFolderlist();
		// A null result keeps the old contents on screen; an empty list clears the grid so the
		// empty view appears.
		if (list != null) {
			mList.clear();
			mList.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The adapter is backed by mList, so the clicked position indexes it directly.
		VideoSet set = mList.get(position);
		Intent intent = new Intent(mActivity, VideoActivity.class);
		intent.putExtra("videoSet", (VideoSet) set);
		mActivity.startActivity(intent);
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so it is not stable across refreshes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Standard row recycling: new rows are inflated and their holder is stored as the tag,
			// and recycled rows reuse that holder instead of searching the views again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.activity_video_folder_item, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.video_folder_item_image);
				holder.name = (TextView) convertView
						.findViewById(R.id.video_folder_item_name);
				holder.count = (TextView) convertView
						.findViewById(R.id.video_folder_item_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			VideoSet set = mList.get(position);
			holder.name.setText(set.getName());
			// A folder with 12 videos shows "(12)".
			holder.count.setText("(" + set.getVideoCount() + ")");
			// A new request is built on every bind, including recycled rows, from the folder path
			// at 500 by 500, with video_default_image given as its default image.
			ImageInfo imageInfo = new ImageInfo();
			imageInfo.width = 500;
			imageInfo.height = 500;
			imageInfo.path = set.getPath();
			imageInfo.type = 2;
			imageInfo.isAdjustSource = false;
			imageInfo.defaultImageId = R.drawable.video_default_image;
			ImageLoader.getInstance().loadImage(holder.image, imageInfo);
			return convertView;
		}

		class ViewHolder {
			ImageView image;
			TextView name;
			TextView count;
		}

	}
}
