/*
 * Lists playlists. Four fixed sets come first, made by MediaSetUtil as favorite, recent-add,
 * recent-play and most-play and each refreshed from MediaDatabase, followed by the custom
 * playlists from queryPlaylists. loadData builds that list, and onDataLoaded hands it to the
 * adapter and then restores the saved scroll position. saveScrollPosition stores that position in
 * SharedPrefs just before a row opens ActivityAlbumMusic. Rows after the fixed four can be
 * dragged, and every move renumbers the sort order and writes the whole list on
 * BackgroundExecutor. Song changes refresh the recent-play and most-play rows, and matching list
 * events reload everything.
 */
package com.prisario.music.activity.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.RecyclerAdapter;
import com.prisario.mediaplayer.view.commen.RecyclerAdapter.BaseViewHolder;
import com.prisario.mediaplayer.view.recycle.ItemMoveListener;
import com.prisario.mediaplayer.view.recycle.ItemStateListener;
import com.prisario.mediaplayer.view.recycle.ItemTouchCallback;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.lb.library.MainHandler;
import com.lb.library.SharedPrefs;
import com.squareup.otto.Subscribe;

import app.theme.Theme;
import app.theme.ThemeManager2;
import app.media.playlist.BackgroundExecutor;
import app.media.playlist.MediaDatabase;
import app.wrap.item.FilterState;
import app.wrap.item.MediaItemWrapper;
import app.cover.glide.ImageLoader;
import app.dialog.NewPlaylistDialog;
import app.ui.artwork.IconResources;
import app.menu.media.MediaSetMorePopup;
import app.intent.MediaSetUtil;
import app.overlay.MusicPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class PlaylistFragment extends BaseFragment {

    private MusicRecyclerView recyclerView;
    private PlaylistAdapter adapter;
    private LinearLayoutManager layoutManager;

    public static PlaylistFragment newInstance() {
        PlaylistFragment playlistFragment = new PlaylistFragment();
        return playlistFragment;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // notifyDataSetChanged rebinds every row, and onBindItemHolder re-applies the theme to
        // each one.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        final int itemHeight = (int) getResources().getDimension(R.dimen.music_list_item_height);
        // Adds space one list-item high below the last data row only; every other row gets a
        // bottom offset of zero.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom =
                        parent.getChildAdapterPosition(view) == adapter.getDataCount() - 1 ? itemHeight : 0;
            }
        });
        adapter = new PlaylistAdapter(layoutInflater);
        recyclerView.setAdapter(adapter);

        // Positions 0 to 3 hold the four fixed sets that loadData adds first, so only custom
        // playlists can start a drag.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(new ItemTouchCallback.DragPolicy() {
            @Override
            public boolean canDrag(int position) {
                return position > 3;
            }
        }));
        itemTouchHelper.attachToRecyclerView(recyclerView);
        reloadData();
    }

    @Override
    protected void onDataLoaded(Object lastData, Object currentData) {
        List<MediaSet> sets = (List<MediaSet>) currentData;
        if (adapter != null) {
            adapter.setData(sets);
        }
        // Runs after setData so the layout manager scrolls within the new rows; nothing happens
        // until a position has been saved.
        restoreScrollPosition();
    }

    @Override
    public void attachFloatingViews(CustomFloatingActionButton button, RecyclerLocationView locationView) {
        super.attachFloatingViews(button, locationView);
        if (button != null) {
            // With this preference on, the button is tied to this list and opens the new-playlist
            // dialog with an add icon; otherwise it is detached by passing nulls.
            if (MusicPreferences.getInstance().isShowShuffleButton(1)) {
                button.attachRecyclerView(recyclerView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewPlaylistDialog.newInstance(0, 0).show(activity.getSupportFragmentManager(), null);
                    }
                });
                button.setImageResource(R.drawable.ic_add);
            } else {
                button.attachRecyclerView(null, null);
            }
        }
    }

    /**
     * Returns the list the adapter currently shows, or null before initViews creates the adapter;
     * it is also null before the first load completes.
     */
    public List<MediaSet> getPlaylistSets() {
        return adapter != null ? adapter.mediaSets : null;
    }

    @Override
    protected List<MediaSet> loadData(Object data) {
        // Each fixed set is refreshed from the database right after it is created, before the list
        // is put together.
        MediaSet favoriteSet = MediaSetUtil.createFavoriteSet(activity, 0);
        MediaDatabase.refreshSet(favoriteSet);
        MediaSet recentAddSet = MediaSetUtil.createRecentAddSet(activity, 0);
        MediaDatabase.refreshSet(recentAddSet);
        MediaSet recentPlaySet = MediaSetUtil.createRecentPlaySet(activity, 0);
        MediaDatabase.refreshSet(recentPlaySet);
        MediaSet mostPlaySet = MediaSetUtil.createMostPlaySet(activity);
        MediaDatabase.refreshSet(mostPlaySet);
        List<MediaSet> customPlaylistSets = MediaDatabase.queryPlaylists(0, false, true);
        // Capacity is the custom count plus the four fixed sets, which always come first in this
        // order. onMusicChanged relies on that order when it refreshes indices 2 and 3, and so
        // does the drag policy.
        List<MediaSet> playlistSets = new ArrayList<>(customPlaylistSets.size() + 4);
        playlistSets.add(favoriteSet);
        playlistSets.add(recentAddSet);
        playlistSets.add(recentPlaySet);
        playlistSets.add(mostPlaySet);
        playlistSets.addAll(customPlaylistSets);
        return playlistSets;
    }

    protected void restoreScrollPosition() {
        Object lastVisiblePosition = SharedPrefs.get("FragmentPlaylist_lastPosition", true);// 第一个可见的位置
        Object itemTopDistance = SharedPrefs.get("FragmentPlaylist_lastOffset", true); // 第一个可见位置的顶部到RecyclerView顶部的距离
        // Both keys must have been saved before anything is restored.
        if (lastVisiblePosition != null && itemTopDistance != null) {
            int position = (int) lastVisiblePosition;
            int offset = (int) (itemTopDistance);
            layoutManager.scrollToPositionWithOffset(position, offset);
        }
    }

    private void saveScrollPosition() {
        View topView = layoutManager.getChildAt(0); // 获取可视的第一个view
        if (topView != null) {
            int topOffset = topView.getTop(); // 获取与该view的顶部的偏移量
            int position = layoutManager.getPosition(topView); //得到该View的数组位置
            // The very top (position 0 with offset 0) is not written, so an earlier saved position
            // stays in SharedPrefs.
            if (!(topOffset == 0 && position == 0)) {
                SharedPrefs.put("FragmentPlaylist_lastOffset", topOffset);
                SharedPrefs.put("FragmentPlaylist_lastPosition", position);
            }
        }
    }

    @Subscribe
    public void onMusicChanged(MediaItemWrapper mediaItemWrapper) {
        // Runs 500 ms later on the main handler.
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Requires more than three items so that indices 2 and 3 exist.
                if(adapter.getItemCount() > 3) {
                    MediaDatabase.refreshSet(adapter.mediaSets.get(2));//最近播放
                    MediaDatabase.refreshSet(adapter.mediaSets.get(3));//最多播放
                    adapter.notifyItemChanged(2);
                    adapter.notifyItemChanged(3);
                }
            }
        }, 500);
    }
    @Subscribe
    public void onMusicListChanged(FilterState filterState) {
        // Only list events that pass both FilterState checks reload the whole list.
        if (filterState.isNotModeOne() && filterState.matches(-16)) {
            reloadData();
        }
    }

    private class PlaylistAdapter extends RecyclerAdapter implements ItemMoveListener {

        private List<MediaSet> mediaSets;
        private LayoutInflater inflater;

        PlaylistAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onItemMove(final int fromPosition, final int toPosition) {
            // Ignores moves when there is no list yet or when either position is past the item
            // count.
            if (mediaSets == null || fromPosition >= getItemCount() || toPosition >= getItemCount())
                return;
            Collections.swap(mediaSets, fromPosition, toPosition);
            // The list is copied and then renumbered from 1 in its current order, fixed sets
            // included, and written on a background thread. The copy keeps later swaps from
            // reordering the list being written, but the MediaSet objects themselves are shared.
            // Example: after rows 4 and 5 are swapped, the set now at row 4 gets sort 5.
            final List<MediaSet> snapshot = new ArrayList<>(mediaSets);
            int index = 0;
            for (MediaSet mediaSet : snapshot)
                mediaSet.setSort(++index);
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    MediaDatabase.addMediaSets(0, snapshot);
                }
            });
        }

        @Override
        public int getDataCount() {
            return mediaSets != null ? mediaSets.size() : 0;
        }

        @Override
        public void onBindItemHolder(BaseViewHolder holder, int position) {
            ThemeManager2.getInstance().applyTheme(holder.itemView);
            MediaSet mediaSet = mediaSets.get(position);
            ((PlaylistItemHolder) holder).bind(mediaSet);
        }

        @Override
        public int getItemViewType(int position) {
            // The first four rows, the fixed sets, use their own view type 3; all other rows use
            // the base type.
            return position < 4 ? 3 : super.getItemViewType(position);
        }

        @Override
        public PlaylistItemHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            return new PlaylistItemHolder(inflater.inflate(R.layout.fragment_playlist_item, parent, false));
        }

        public void setData(List<MediaSet> mediaSets) {
            this.mediaSets = mediaSets;
            notifyDataSetChanged();
        }
    }

    /**
     * Row for one MediaSet. Tapping the row opens the set, the menu button opens a popup, and
     * while the row is dragged it is dimmed to 0.6 alpha until it is released.
     */
    private class PlaylistItemHolder extends BaseViewHolder implements ItemStateListener, View.OnClickListener {

        ImageView imageView;
        ImageView menuButton;
        TextView titleView;
        TextView extraView;
        MediaSet mediaSet;

        PlaylistItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.music_item_image);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            extraView = itemView.findViewById(R.id.music_item_extra);
            menuButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.6f);
        }

        public void bind(MediaSet mediaSet) {
            this.mediaSet = mediaSet;
            // Sets with an id above 1 load a cover, with their id's icon passed along; the others
            // show only the icon for their id. The extra line shows the song count label.
            if (mediaSet.getId() > 1) {
                ImageLoader.loadMediaSetCover(imageView, mediaSet, IconResources.getIconResource(mediaSet.getId()));
            } else {
                ImageLoader.setPlaceholderImage(imageView, IconResources.getIconResource(mediaSet.getId()));
            }
            titleView.setText(mediaSet.getName());
            extraView.setText(MediaSetUtil.songCountLabel(mediaSet.getMusicCount()));
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                new MediaSetMorePopup((BaseActivity) activity, mediaSet).show(v);
            } else {
                saveScrollPosition();//保存页面滚动位置
                ActivityAlbumMusic.start(activity, mediaSet);
            }
        }
    }
}
