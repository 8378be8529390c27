/*
 * Shows albums as a grid of cover images with track counts, loaded from MusicDBManager with set id
 * -5. A cell tap opens MusicActivity for that album. Each cell's menu button records its position
 * in menuIndex and then shows a popup. onItemClick(int) applies the chosen action (play, queue,
 * add to playlist, delete) to that album. The column count depends on device type and orientation
 * and is reapplied on configuration changes, which also close an open popup.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.videoplayer.activity.MusicActivity;
import com.prisario.videoplayer.activity.base.BaseFragment;
import com.prisario.videoplayer.activity.dialog.DialogAddPlayList;
import com.prisario.videoplayer.activity.dialog.DialogDeleteMusic;
import com.prisario.videoplayer.activity.dialog.DialogPopupWindow;
import com.prisario.videoplayer.entity.MusicSet;
import com.prisario.videoplayer.mode.music.MusicDBManager;
import com.prisario.videoplayer.service.MusicPlayService;
import com.prisario.videoplayer.util.Util;
import com.lb.library.Logger;
import com.lb.library.image.ImageInfo;
import com.lb.library.image.ImageLoader;

import java.util.ArrayList;

import video.player.mediaplayer.hdvideoplayer.R;

public class FragmentAlbum extends BaseFragment implements AdapterView.OnItemClickListener,
        DialogPopupWindow.OnPopupItemClickListener {

    private GridView mGridView;
    private AlbumAdapter mAdapter;
    private ArrayList<MusicSet> mList = new ArrayList<MusicSet>();
    private DialogPopupWindow mPopupWindow;
    /**
     * Kept from onCreateView so the adapter's getView can inflate cells.
     */
    private LayoutInflater inflater;
    /**
     * Order must match the case numbers in onItemClick(int): 0 play, 1 queue, 2 playlist, 3
     * delete.
     */
    private final int strings[] = {R.string.play, R.string.add_queue, R.string.add_playlist, R.string.delete};
    /**
     * Written by a cell's menu button before the popup is shown, and read when a popup item is
     * chosen.
     */
    private int menuIndex; // 打开菜单的专辑位置

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        mPopupWindow = new DialogPopupWindow(mActivity);
        View view = inflater.inflate(R.layout.activity_music_album, container, false);
        mGridView = (GridView) view.findViewById(R.id.album_gridView);
        mGridView.setEmptyView(view.findViewById(R.id.album_empty));
        mGridView.setOnItemClickListener(this);
        // Tablets always get 3 columns; on other devices Util.isOrientation picks 3 when true and
        // 2 otherwise.
        setNumColumns();
        mAdapter = new AlbumAdapter();
        mGridView.setAdapter(mAdapter);
        // Initial load, so the grid is populated without waiting for a change notification.
        onMusicListChanged();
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
        // An open popup is closed before the column count is reapplied.
        if (mAdapter.isDisplayPopupWindow()) {
            mAdapter.closePopupWindow();
        }
        setNumColumns();
    }

    @Override
    public void onMusicListChanged() {
        Logger.i("FragmentAlbum", "--->刷新专辑列表数据");
        // A null result leaves the previous list and grid unchanged.
        ArrayList<MusicSet> list = MusicDBManager.getInstance().queryPlayListInMusicTable(-5);
        if (list != null) {
            mList.clear();
            mList.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mActivity, MusicActivity.class);
        // The MusicSet travels as an intent extra, so it must be Parcelable or Serializable.
        intent.putExtra("musicset", mList.get(position));
        mActivity.startActivity(intent);
    }

    @Override
    public void onItemClick(int position) {
        // Uses the album whose menu was opened, not the popup row; position selects the action.
        MusicSet musicSet = mList.get(menuIndex);
        switch (position) {
            case 0: // 播放
                // Passes null as the track, unlike the all-music list, which passes the tapped
                // track.
                MusicPlayService.changeMusic(mActivity, musicSet, null);
                break;
            case 1: // 加入播放队列
                MusicPlayService.addMusic(mActivity, musicSet);
                break;
            case 2: // 添加到播放列表
                DialogAddPlayList playList = new DialogAddPlayList(mActivity, null, musicSet);
                playList.showDialog();
                break;
            case 3: // 删除
                DialogDeleteMusic dialog = new DialogDeleteMusic(mActivity, null, musicSet, 0);
                dialog.showDialog();
                break;
        }
    }

    class AlbumAdapter extends BaseAdapter {

        public int getCount() {
            // The null check guards count; mList is initialised at declaration.
            return mList != null ? mList.size() : 0;
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                // Inflated with a null parent; the holder cached in the tag lets recycled cells
                // skip the findViewById calls.
                view = inflater.inflate(R.layout.activity_music_album_item, null);
                holder.image = (ImageView) view.findViewById(R.id.album_item_image);
                holder.name = (TextView) view.findViewById(R.id.album_item_name);
                holder.count = (TextView) view.findViewById(R.id.album_item_count);
                holder.menu = (ImageView) view.findViewById(R.id.album_item_menu);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            MusicSet musicSet = mList.get(position);
            holder.name.setText(musicSet.getName());
            holder.count.setText("(" + musicSet.getMusicCount() + ")");

            // A fresh request per bind: the album id as a string is the path, type 1, 500x500,
            // with music_default_album as the default image.
            final ImageInfo info = new ImageInfo();
            info.width = 500;
            info.height = 500;
            info.path = musicSet.getAlbumId() + "";
            info.type = 1;
            info.isAdjustSource = false;
            info.defaultImageId = R.drawable.music_default_album;
            ImageLoader.getInstance().loadImage(holder.image, info);
            final View menuView = holder.menu;
            // Set again on every bind so a recycled cell's menu uses its current position, not the
            // one it was first built for.
            holder.menu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    menuIndex = position;
                    mPopupWindow.showPopupWindow(strings, menuView, false);
                    // Each menu open makes this fragment the popup's listener, so onItemClick(int)
                    // receives the choice.
                    mPopupWindow.setOnItemClickListener(FragmentAlbum.this);
                }
            });
            return view;
        }

        /**
         * Both helpers act on the fragment's single popup, not on anything held by the adapter.
         */
        public boolean isDisplayPopupWindow() {
            return mPopupWindow != null ? mPopupWindow.isDisplay() : false;
        }

        public void closePopupWindow() {
            if (mPopupWindow != null)
                mPopupWindow.close();
        }

        class ViewHolder {
            ImageView image, menu;
            TextView name, count;
        }
    }

}
