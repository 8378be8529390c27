/*
 * Lists artists as music sets loaded from MusicDBManager with set id -4, shown through
 * MusicSetAdapter in mode 0. A row tap opens MusicActivity with the chosen set as an extra. The
 * list is loaded once on view creation and again whenever onMusicListChanged is called. A
 * configuration change closes the adapter's popup if it is showing.
 */
package com.prisario.videoplayer.activity.fragment.music;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prisario.videoplayer.activity.MusicActivity;
import com.prisario.videoplayer.activity.base.BaseFragment;
import com.prisario.videoplayer.adapter.MusicSetAdapter;
import com.prisario.videoplayer.entity.MusicSet;
import com.prisario.videoplayer.mode.music.MusicDBManager;
import com.lb.library.Logger;

import java.util.ArrayList;

import video.player.mediaplayer.hdvideoplayer.R;

public class FragmentArtist extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private MusicSetAdapter mAdapter;
    /**
     * Shared with the adapter and refilled in place.
     */
    private ArrayList<MusicSet> mList = new ArrayList<MusicSet>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_music, container, false);
        view.findViewById(R.id.music_title_view).setVisibility(View.GONE);
        mListView = (ListView) view.findViewById(R.id.music_listView);
        mListView.setEmptyView(view.findViewById(R.id.music_empty));
        mListView.setOnItemClickListener(this);
        // The third argument 0 is the adapter mode; the genres list uses 1.
        mAdapter = new MusicSetAdapter(mActivity, mList, 0);
        mListView.setAdapter(mAdapter);
        onMusicListChanged();
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only an open popup is closed; nothing else is redrawn.
        if (mAdapter.isDisplayPopupWindow()) {
            mAdapter.closePopupWindow();
        }
    }

    @Override
    public void onMusicListChanged() {
        Logger.i("FragmentArtist", "--->刷新歌手列表数据");
        // Null leaves the existing rows in place.
        ArrayList<MusicSet> list = MusicDBManager.getInstance().queryPlayListInMusicTable(-4);
        if (list != null) {
            mList.clear();
            mList.addAll(list);
            mAdapter.refreshData(mList);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MusicSet item = mList.get(position);
        Intent intent = new Intent(mActivity, MusicActivity.class);
        // Same "musicset" extra key as the album and genre lists.
        intent.putExtra("musicset", item);
        mActivity.startActivity(intent);
    }

}
