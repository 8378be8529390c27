/*
 * Lists every video in a grid through the shared VideoAdapter, and starts playback when an item is
 * tapped. The view is built in the same order as the folder screen: hide the title, set the
 * columns, attach the adapter over mList, then load the data. onVideoListChanged refills mList
 * from the database manager and hands it back to the adapter. The tap handler passes mList
 * together with the position to VideoServiceUtil, so playback can move through the same list the
 * grid shows.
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

public class FragmentMain extends BaseVideoFragment implements AdapterView.OnItemClickListener {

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
        // The adapter and startVideo are both given 0, so this screen uses the same mode value for
        // display and for playback.
        mAdapter = new VideoAdapter(mActivity, mList, 0);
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
        // Any popup the adapter has open is dismissed before the columns change.
        if (mAdapter.isDisplayPopupWindow()) {
            mAdapter.closePopupWindow();
        }
        setNumColumns();
    }

    @Override
    public void onVideoListChanged() {
        ArrayList<Video> list = VideoDBManager.getInstance().getAllVideolist();
        // A null result leaves the current grid as it is.
        if (list != null) {
            mList.clear();
            mList.addAll(list);
            mAdapter.refreshData(mList);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Passes the whole list and the tapped index, not only the tapped video.
        VideoServiceUtil.startVideo(mActivity, mList, position, 0);
    }

}
