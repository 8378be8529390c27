/*
 * Shows the recently played videos in a grid through VideoAdapter and starts playback of a tapped
 * one. It works like the all-videos screen except for its data source, getRecentPlayVideo, and the
 * mode value 3, which is passed both to the adapter and to startVideo. onVideoListChanged refills
 * the shared mList and refreshes the adapter, and it is first called at the end of onCreateView,
 * after the adapter exists.
 */
package com.prisario.videoplayer.activity.fragment.video;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.prisario.videoplayer.activity.base.BaseVideoFragment;
import com.prisario.videoplayer.adapter.VideoAdapter;
import com.prisario.videoplayer.entity.Video;
import com.prisario.videoplayer.mode.video.VideoDBManager;
import com.prisario.videoplayer.util.Util;
import com.prisario.videoplayer.util.VideoServiceUtil;

import java.util.ArrayList;

import video.player.mediaplayer.hdvideoplayer.R;

public class FragmentRecent extends BaseVideoFragment implements 
		AdapterView.OnItemClickListener {

	private GridView mGridView;
	private VideoAdapter mAdapter;
	private ArrayList<Video> mList = new ArrayList<Video>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_video, container, false);

		view.findViewById(R.id.video_title_view).setVisibility(View.GONE);

		mGridView = (GridView) view.findViewById(R.id.video_gridView);
		mGridView.setEmptyView(view.findViewById(R.id.video_empty));
		mGridView.setOnItemClickListener(this);
        setNumColumns();
		// Mode 3 here matches the value passed to startVideo below.
		mAdapter = new VideoAdapter(mActivity, mList, 3);
		mGridView.setAdapter(mAdapter);
		onVideoListChanged();
		return view;
	}
	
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
        // Dismisses an open adapter popup before the grid changes its column count.
        if(mAdapter.isDisplayPopupWindow()){
        	mAdapter.closePopupWindow();
        }
        setNumColumns();  
    }  

	@Override
	public void onVideoListChanged() {
		ArrayList<Video> list = VideoDBManager.getInstance().getRecentPlayVideo();
		// A null result from the database keeps the previous recent list on screen.
		if (list != null) {
			mList.clear();
			mList.addAll(list);
			mAdapter.refreshData(mList);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The whole recent list goes to playback along with the tapped index.
		VideoServiceUtil.startVideo(mActivity, mList, position,3);
	}

}
