/*
 * Lists every track returned by MusicDBManager for set id -1 and marks the one currently playing.
 * onMusicListChanged reloads the list and then re-runs onMusicChanged with the queue's current
 * track. onMusicChanged hides the mark on the previously selected row and shows it on the new one,
 * touching only rows on screen, then stores the new index in the adapter. A row tap starts
 * playback of that track within a set with id -1.
 */
package com.prisario.videoplayer.activity.fragment.music;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prisario.videoplayer.activity.base.BaseFragment;
import com.prisario.videoplayer.adapter.MusicAdapter;
import com.prisario.videoplayer.entity.Music;
import com.prisario.videoplayer.entity.MusicSet;
import com.prisario.videoplayer.mode.music.MusicDBManager;
import com.prisario.videoplayer.service.MusicPlayService;
import com.lb.library.Logger;

import java.util.ArrayList;

import video.player.mediaplayer.hdvideoplayer.R;

public class FragmentAllMusic extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private MusicAdapter mAdapter;
    private ArrayList<Music> mList = new ArrayList<Music>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_music, container, false);
        // The shared layout's title bar is hidden for this tab.
        view.findViewById(R.id.music_title_view).setVisibility(View.GONE);
        mListView = (ListView) view.findViewById(R.id.music_listView);
        mListView.setEmptyView(view.findViewById(R.id.music_empty));
        mListView.setOnItemClickListener(this);
        mAdapter = new MusicAdapter(mActivity, mList, mApp);
        mListView.setAdapter(mAdapter);
        onMusicListChanged();
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mAdapter.isDisplayPopupWindow()) {
            mAdapter.closePopupWindow();
        }
    }

    @Override
    public void onMusicListChanged() {
        Logger.i("FragmentAllMusic", "--->刷新歌曲列表数据");
        // A null result keeps the old list, but the highlight below is still recomputed.
        ArrayList<Music> list = MusicDBManager.getInstance().getMusicByPlaylist(-1);
        if (list != null) {
            mList.clear();
            mList.addAll(list);
            mAdapter.refreshData(mList);
        }
        // Runs after the list reload, so the highlight index is computed against the new list.
        onMusicChanged(getMusicQueue().getCurrentMusic());
    }

    @Override
    public void onMusicChanged(Music music) {
        // equals-based lookup; -1 when the track is absent, which makes currIndex negative and
        // hides nothing new.
        int index = mList.indexOf(music);
        int count = mListView.getChildCount();

        // Converts an adapter position to a child index; e.g. selection 12 with first visible 10
        // gives child 2, used only if fewer than count children precede it.
        int lastPosition = mAdapter.getSelectionIndex() - mListView.getFirstVisiblePosition();

        if (lastPosition >= 0 && lastPosition < count) {
            View view = mListView.getChildAt(lastPosition);
            view.findViewById(R.id.music_item_mark).setVisibility(View.GONE);
        }

        int currIndex = index - mListView.getFirstVisiblePosition();
        if (currIndex >= 0 && currIndex < count) {
            View view = mListView.getChildAt(currIndex);
            view.findViewById(R.id.music_item_mark).setVisibility(View.VISIBLE);
        }

        // Stored even when -1, so no row is marked on later binds.
        mAdapter.setSelectionIndex(index);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A new set each tap, with id -1 as used for loading and the music string as its name,
        // paired with the tapped track.
        MusicSet currentSet = new MusicSet(-1, mActivity.getString(R.string.music), 0);
        MusicPlayService.changeMusic(mActivity, currentSet, mList.get(position));
    }

}
