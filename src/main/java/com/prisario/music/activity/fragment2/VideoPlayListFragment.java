/*
 * Shows the video playlists in a draggable vertical list, with two modes set by whether a video
 * list is stored under "key_video_items" in SharedPrefs. With no stored list, tapping a row opens
 * that playlist and each row shows a menu button. With a stored list, tapping a row adds those
 * videos to the playlist. Data comes through loadData and then onDataLoaded, started by reloadData
 * from initViews, from bus events and from configuration changes, and drag reorders are saved to
 * MediaDatabase on a background executor.
 */
package com.prisario.music.activity.fragment2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.commen.RecyclerAdapter;
import com.prisario.mediaplayer.view.recycle.ItemMoveListener;
import com.prisario.mediaplayer.view.recycle.ItemStateListener;
import com.prisario.mediaplayer.view.recycle.ItemTouchCallback;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.video.VideoPlayListSeconderyActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.ListUtil;
import com.lb.library.SharedPrefs;
import com.lb.library.ToastUtil;
import com.lb.library.thread.TaskExecutor;

import app.wrap.item.FilterState;
import app.media.playlist.MediaDatabase;
import app.cover.glide.ImageLoader;
import app.cover.glide.ImageRequest;
import app.cover.glide.MediaSetCover;
import app.theme.ThemeManager2;
import app.theme.Theme;
import app.dialog.NewPlaylistDialog;
import app.subtitle.dialog.PlaylistMenuDialog;
import app.intent.MediaSetUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

//VideoPlayListFragment 类实现了视频播放列表界面
public class VideoPlayListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private VideoPlayListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private LinearLayout createPlaylistLayout;
    private FrameLayout addPlaylistLayout;
    private TextView tvAddPlaylistEmpty;
    private AppCompatImageView ivAddPlaylist;
    private TextView playlistCountText;
    /**
     * Videos waiting to be added to a playlist. Null selects browse mode and any other value
     * selects add mode, which drives updateViewVisibility, the row menu button and what a row
     * click does.
     */
    private List<MediaItem> videoItems;


    public static VideoPlayListFragment newInstance() {
        return new VideoPlayListFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fragment_video_playlist;
    }

//用于加载视频播放列表，使用了 MediaDatabase 类进行查询操作
    @Override
    protected Object loadData(Object param) {
        List<MediaSet> playlist0 = MediaDatabase.querySets(1, -16, true);
        // For every set after the first, the file path of its first item becomes the album path
        // used for its cover. A set with no items keeps its previous value, and an empty result
        // skips the loop.
        for (int j = 0; j < playlist0.size(); j++) {
            if (j == 0) continue; // 跳过第一项
            MediaSet set = playlist0.get(j);
            List<MediaItem> mediaFileInfoList = MediaDatabase.queryItemsInSet(1, set, true);
            if (!mediaFileInfoList.isEmpty()) {
                set.setAlbumNetPath(mediaFileInfoList.get(0).getFilePath());
            }
        }

        return playlist0;
    }

//初始化各种 UI 元素，设置 RecyclerView 并配置适配器、布局管理器和滑动逻辑，还设置了新增播放列表的按钮点击事件。
    @SuppressWarnings("unchecked")
    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // A null result puts the fragment in browse mode; any other value is used as the list of
        // videos to add.
        videoItems = (List<MediaItem>) SharedPrefs.get("key_video_items", true);

        setHasOptionsMenu(true);

        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setTag(getFragmentManager());
        adapter = new VideoPlayListAdapter(inflater);



        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

// 启用拖拽功能
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                new ItemTouchCallback(new ItemTouchCallback.DragPolicy() {
                    @Override
                    public boolean canDrag(int position) {
                        // Position 0 is the fixed first row, the same one skipped in loadData and
                        // given its own view type, so only later rows can be dragged.
                        return position > 0;
                    }
                }));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        tvAddPlaylistEmpty = (TextView) view.findViewById(R.id.tv_add_playlist);
        ivAddPlaylist = (AppCompatImageView) view.findViewById(R.id.iv_add_playlist);

        addPlaylistLayout = (FrameLayout) view.findViewById(R.id.layout_add_playlist);
        // Looks up the same id as tvAddPlaylistEmpty, so the playlist count set in onDataLoaded
        // appears in that view.
        playlistCountText = (TextView) view.findViewById(R.id.tv_add_playlist);
        addPlaylistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both entry points open NewPlaylistDialog with second argument 1 and differ only
                // in the first argument, 0 here and 3 below.
                NewPlaylistDialog.newInstance(0, 1).show(activity.getSupportFragmentManager(), null);
            }
        });

        createPlaylistLayout = (LinearLayout) view.findViewById(R.id.layout_create_new_playlist);
        createPlaylistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewPlaylistDialog.newInstance(3, 1)
                        .show(activity.getSupportFragmentManager(), null);
            }
        });

        // Must run after both layouts are found, since it dereferences them; in each mode exactly
        // one of the two is visible.
        updateViewVisibility();

        // Calls the bus handler directly, so the first load starts without waiting for an event.
        onMusicListChanged(FilterState.of(1, -1));
    }

//根据 videoItems 的状态更新视图的可见性。
    private void updateViewVisibility() {
        // Add mode shows the create-new-playlist row; browse mode shows the add-playlist row
        // instead.
        createPlaylistLayout.setVisibility(videoItems == null ? View.GONE : View.VISIBLE);
        addPlaylistLayout.setVisibility(videoItems == null ? View.VISIBLE : View.GONE);
    }


//在数据加载完成后，更新适配器中的数据并刷新播放列表数量。
    @Override
    protected void onDataLoaded(Object requestId, Object result) {
        List<MediaSet> mediaSets = (List<MediaSet>) result;
        // The count is written only once the adapter exists. For example, four sets give the
        // playlist label followed by " (4)".
        if (adapter != null) {
            adapter.setData(mediaSets);
            String playlistCount = activity.getString(R.string.slidingmenu_playlist) + " (" + mediaSets.size() + ")";
            playlistCountText.setText(playlistCount);
        }
    }


    @Override
    public void onThemeChanged(Theme theme) {
        ThemeManager2.getInstance().applyTheme(addPlaylistLayout);
        ThemeManager2.getInstance().applyTheme(createPlaylistLayout, this);
        // Rebinding every row makes each one reapply the theme in onBindViewHolder.
        recyclerView.getAdapter().notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }


    public void addVideosToSet(MediaSet set) {
        // origin is the value MediaDatabase returns for the set id and these videos. It selects
        // the toast: 0 gives list_contains_video, 1 the single-video message, and 2 or more the
        // multi-video message with the number filled in.
        int origin = MediaDatabase.countItemsInSet(set.getId(), videoItems);
        // Only for set id 3 is each video's kind changed to that id and the items handed to
        // AudioController.
        if (set.getId() == 3) {
            for (MediaItem media : videoItems) {
                media.setKind(set.getId());
            }
            AudioController.getInstance().updateItems(videoItems);
        }

        // Listeners are notified in both cases, then the toast is shown and AndroidUtil.end is
        // called with the activity.
        AudioController.getInstance().notifyListChanged();
        ToastUtil.show(activity, origin != 0 ? getResources().getString(origin > 1 ? R.string.multy_video_add_to_list : R.string.single_video_add_to_list, origin) : getResources().getString(R.string.list_contains_video));
        AndroidUtil.end(activity);
    }

    @Override
    public boolean applyTheme(Theme theme, Object attr, View view) {
        // Only the "background_border" attribute is handled here, using the light or night border
        // drawable and returning true; every other attribute goes to the base class.
        if ("background_border".equals(attr)) {
            view.setBackgroundResource(theme.isLightTheme() ? R.drawable.create_border_drawable : R.drawable.create_border_drawable_night);
            return true;
        }
        return super.applyTheme(theme, attr, view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads the playlists after a configuration change, through the same path as a bus
        // event.
        reloadData();
    }

    @Subscribe
    public void onMusicListChanged(FilterState state) {
        reloadData();
    }


//用于定义适配器
    private class VideoPlayListAdapter extends RecyclerView.Adapter<VideoPlayListViewHolder> implements
            ItemMoveListener {
        private List<MediaSet> mediaSets;
        private LayoutInflater inflater;

        VideoPlayListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onItemMove(int from, int to) {
            // Both indices must be within the list, and a move is ignored while no data is loaded.
            if (null != mediaSets && from < getItemCount() && to < getItemCount()) {
                Collections.swap(mediaSets, from, to);
                // The copy fixes the new order for the background save, so later swaps on the UI
                // thread do not change the list being written; the MediaSet objects themselves are
                // shared.
                final List<MediaSet> sets = new ArrayList<>(mediaSets);
                for (int j = 0; j < sets.size(); j++) {
                    final MediaSet set = sets.get(j);
                    // Sort values start at 3: index 0 gets 3, index 1 gets 4, and so on. Every set
                    // is rewritten, not only the two swapped.
                    set.setSort(j + 3); // 更新排序
                }
                TaskExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        MediaDatabase.addMediaSets(1, sets); // 保存更新后的播放列表
                    }
                });
            }
        }

        @Override
        public void onBindViewHolder(VideoPlayListViewHolder holder, int position) {
            MediaSet set = mediaSets.get(position);
            // Set id 3 gets only its fixed icon; other sets load a cover through MediaSetCover,
            // with their own icon as placeholder.
            if (set.getId() == 3) {
                ImageLoader.setPlaceholderImage(holder.coverImage,
                        MediaSetUtil.getVideoSetIcon(3));
            } else {
                ImageView coverImage = holder.coverImage;
                ImageRequest request = new MediaSetCover(set);
                request.setPlaceholder(MediaSetUtil.getVideoSetIcon(set.getId()));
                ImageLoader.loadCoverWithPalette(coverImage, request);
            }
            holder.titleText.setText(set.getName());
            int musicCount = set.getMusicCount();
            // Both strings are built and one is chosen: a count of exactly 1 uses des_video_count,
            // and any other count, including 0, uses des_videos_count.
            String one = musicCount + "  " + ((BaseActivity) activity).getResources().getString(R.string.des_video_count);
            String more = musicCount + "  " + ((BaseActivity) activity).getResources().getString(R.string.des_videos_count);
            holder.countText.setText(musicCount == 1 ? one : more);
            // Stored for the click handler, which acts on the set bound to this row.
            holder.mediaSet = set;
            // Resets the alpha a drag may have left at 0.6, so a recycled view never shows the
            // dimmed state.
            holder.itemView.setAlpha(1.0f);
            ThemeManager2.getInstance().applyTheme(holder.itemView);
        }

        @Override
        public VideoPlayListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Both view types, 0 for the first row and 1 for the rest, inflate the same layout;
            // viewType is not read here.
            return new VideoPlayListViewHolder(inflater.inflate(R.layout.main_fragment_video_playlist_drag_item, viewGroup, false));
        }

        public void setData(List<MediaSet> data) {
            this.mediaSets = data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return ListUtil.getSize(mediaSets);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < 1) {
                return 0;
            } else {
                return 1;
            }
        }
    }


//用于定义视图元素
    private class VideoPlayListViewHolder extends RecyclerAdapter.BaseViewHolder implements
            ItemStateListener, View.OnClickListener {
        MediaSet mediaSet;
        ImageView coverImage;
        ImageView menuButton;
        TextView titleText;
        TextView countText;
        View divider;

        VideoPlayListViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.music_item_image);
            menuButton = (ImageView) itemView.findViewById(R.id.music_item_menu);
            titleText = (TextView) itemView.findViewById(R.id.music_item_title);
            countText = (TextView) itemView.findViewById(R.id.music_item_extra);
            divider = itemView.findViewById(R.id.music_item_divider);
            menuButton.setOnClickListener(this);
            // Visibility is fixed when the holder is created: add mode hides the row menu and
            // browse mode shows it.
            menuButton.setVisibility(videoItems != null ? View.GONE : View.VISIBLE);
            this.itemView.setOnClickListener(this);
        }

        @Override
        public void onItemSelected() {
            // Dims the row while it is selected for dragging; onItemClear restores full opacity.
            itemView.setAlpha(0.6f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1.0f);
        }

        @Override
        public void onClick(View v) {
            // The menu button and the row share this listener, so the clicked view decides the
            // action.
            if (v == menuButton) {
                PlaylistMenuDialog dialog = new PlaylistMenuDialog((BaseActivity) activity, mediaSet);
                dialog.show(v);
            } else {
                // In add mode this repeats addVideosToSet for this row's set; in browse mode the
                // row opens the playlist's own screen.
                if (videoItems != null) {
                    MediaSet set = mediaSet;
                    int origin = MediaDatabase.countItemsInSet(set.getId(), videoItems);
                    if (set.getId() == 3) {
                        for (MediaItem media : videoItems) {
                            media.setKind(set.getId());
                        }
                        AudioController.getInstance().updateItems(videoItems);
                    }

                    AudioController.getInstance().notifyListChanged();
                    ToastUtil.show(activity, origin != 0 ? getResources().getString(origin > 1 ? R.string.multy_video_add_to_list : R.string.single_video_add_to_list, origin) : getResources().getString(R.string.list_contains_video));
                    AndroidUtil.end(activity);
                } else {
                    VideoPlayListSeconderyActivity.start(activity, mediaSet);
                }
            }
        }
    }
}
