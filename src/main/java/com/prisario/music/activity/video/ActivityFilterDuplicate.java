/*
 * Lists duplicate media files from the library as one row per duplicate group, and lets the user
 * delete the extra copies. reloadData shows a loading state and calls the base class. loadData
 * queries the items and groups them with DuplicateGrouper. onDataLoaded then fills two parallel
 * lists: groups, and mediaItems, which holds each group's head item at the same index. The adapter
 * keeps the mediaItems list object itself, so removeItem only changes both lists and notifies. The
 * delete action in the options menu is gated by the loaded flag and hands every item after the
 * first of each group to a delete dialog.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaItemGroup;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.decoration.ItemDivider;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtil;

import app.media.playlist.MediaDatabase;
import app.cover.glide.ImageLoader;
import app.cover.glide.ImageRequest;
import app.cover.glide.MediaCoverRequest;
import app.overlay.DuplicateGrouper;
import app.overlay.FormatUtils;
import app.overlay.MediaUtils;
import app.overlay.VideoPlayOpener;
import app.theme.ThemeManager2;
import app.intent.MediaSetUtil;
import app.subtitle.dialog.MediaDialogs;
import app.subtitle.dialog.VideoItemMenuDialog;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityFilterDuplicate extends BaseActivity {
    private ImageView emptyImage, loadingView;
    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;
    private ItemDivider divider;
    private DuplicateAdapter adapter;
    /**
     * Head item of each group, index-aligned with groups. The adapter holds this same list object,
     * so changes made here appear after a notify call.
     */
    private List<MediaItem> mediaItems = new ArrayList<>();
    private List<MediaItemGroup> groups = new ArrayList<>();
    /**
     * False from the start of a reload until onDataLoaded has filled both lists. The delete action
     * checks it so that it never reads lists that are only half built.
     */
    private boolean loaded = false;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityFilterDuplicate.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter_duplicate;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        CustomToolbarLayout toolbarLayout=(CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setupToolbar(this,getString(R.string.video_settings_filter_duplicate),R.drawable.vector_menu_back,new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty_view);
        emptyImage = (ImageView) findViewById(R.id.image_empty);
        emptyImage.setImageResource(ThemeManager2.getInstance().getCurrentTheme().isLightTheme() ? R.drawable.vector_search_list_none_white : R.drawable.vector_search_list_none_black);
        loadingView = (ImageView) findViewById(R.id.image_loading);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        // The divider is one dp high. It is only attached in onDataLoaded, after data has arrived.
        divider = new ItemDivider(DensityUtils.dp2px(this, 1.0f), 0x0DF4F4F4);
        adapter = new DuplicateAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        // recyclerView is already assigned here, so the null check in updateSpanCount passes and
        // the grid gets its column count before the first load.
        updateSpanCount(getResources().getConfiguration());
        reloadData();
    }


    @Override
    protected void reloadData() {
        // Reset before loading starts, so a delete tap during the reload shows the loading toast
        // instead of acting on the old groups.
        loaded = false;
        loadingView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        super.reloadData();
    }

    @Override
    protected Object loadData(Object obj) {
        FilterResult filterResult = new FilterResult();
        List<MediaItem> mediaItems = MediaDatabase.queryItemsInSet(1, MediaSetUtil.createSongsSet(this, 1), false);
        filterResult.groups = DuplicateGrouper.group(mediaItems);
        return filterResult;
    }

    @Override
    protected void onDataLoaded(Object obj, Object result) {
        loadingView.setVisibility(View.GONE);
        groups = ((FilterResult) result).groups;
        // Cleared and refilled in place, so mediaItems stays the same object the adapter holds.
        // Row i then matches groups.get(i); for example, three groups give three rows.
        mediaItems.clear();
        for (int i = 0, size = groups.size(); i < size; i++) {
            mediaItems.add(groups.get(i).getHeadItem());
        }
        adapter.setItems(mediaItems);
        loaded = true;
        emptyLayout.setVisibility(mediaItems.isEmpty() ? View.VISIBLE : View.GONE);

        // Removing before adding keeps a single copy of the divider. Without it, each reload would
        // stack one more decoration on the list.
        recyclerView.removeItemDecoration(divider);
        divider.setDrawFirst(false);
        divider.setDrawLast(true);
        recyclerView.addItemDecoration(divider);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from doubling if the menu is created again.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_duplicate_file_activity, menu);
        MenuItem deleteMenu = menu.findItem(R.id.menu_delete);
        View deleteView = deleteMenu.getActionView();
        // The action view gets its own tint and click listener. LightingColorFilter multiplies
        // each channel by the first colour and adds 1, which turns the icon dark grey on a light
        // theme and leaves it white otherwise.
        if (deleteView instanceof ImageView) {
            ((ImageView) deleteView).setColorFilter(new LightingColorFilter(ThemeManager2.getInstance().getCurrentTheme().isLightTheme() ? 0xff404040 : 0xffffffff, 1));
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Three outcomes: still loading, nothing found, or open the delete dialog.
                    if (loaded) {
                        if (!mediaItems.isEmpty()) {
                            // keep the first file of each group and offer the rest for deletion
                            List<MediaItem> items = new ArrayList<>();
                            for (MediaItemGroup group : groups) {
                                // Index 0 of each group is the copy that is kept. Only the items
                                // after it are passed to the delete dialog; the group itself is
                                // left whole. Empty groups are skipped so subList cannot throw.
                                if (!group.getItems().isEmpty()) {
                                    items.addAll(group.getItems().subList(1, group.getItems().size()));
                                }
                            }
                            // Example: groups of 3 and 1 items pass 2 + 0 = 2 items to the dialog.
                            MediaDialogs.showDeleteDuplicateDialog(ActivityFilterDuplicate.this, items);
                        } else {
                            ToastUtil.show(ActivityFilterDuplicate.this, R.string.no_video_file_tips_main);
                        }
                    } else {
                        ToastUtil.show(ActivityFilterDuplicate.this, R.string.duplicate_files_loading);
                    }
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Removes the row of item and its group at the same index, so the two lists stay aligned;
     * deleteAll empties both. item is expected to be a head item currently in mediaItems, because
     * its index is what locates the group.
     */
    public void removeItem(MediaItem item, boolean deleteAll) {
        if (deleteAll) {
            mediaItems.clear();
            groups.clear();
        } else {
            int index = mediaItems.indexOf(item);
            mediaItems.remove(index);
            groups.remove(index);
        }
        // The adapter reads the shared list, so a notify is enough and no setItems call is needed.
        adapter.notifyDataSetChanged();
        emptyLayout.setVisibility(mediaItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void updateSpanCount(Configuration newConfig) {
        // The null check lets this run before initView has found the list.
        if (recyclerView != null) {
            // Tablets always get 3 columns; phones get 3 in landscape and 2 otherwise.
            int spanCount = ScreenUtils.isTablet(this) ? 3 : (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2);
            GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the configuration from resources rather than from newConfig.
        updateSpanCount(getResources().getConfiguration());
    }

    /**
     * Carries the grouped result from loadData to onDataLoaded.
     */
    public static class FilterResult {
        List<MediaItemGroup> groups;
    }

    public class DuplicateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        private List<MediaItem> items;

        public DuplicateAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void setItems(List<MediaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Reports zero rows before setItems has first been called.
            return items != null ? items.size() : 0;
        }

        /**
         * onCreateViewHolder makes no other kind of holder, so the cast always holds.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((DuplicateViewHolder) holder).bind(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new DuplicateViewHolder(inflater.inflate(R.layout.layout_filter_duplicate_item, viewGroup, false));
        }

    }

    public class DuplicateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbnail, menuButton;
        TextView nameText, sizeText, numberText, durationText;

        MediaItem mediaItem;
        /**
         * Set in bind and read by onClick to find this row's group.
         */
        int position;

        public DuplicateViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.image_video_frame);
            menuButton = (ImageView) itemView.findViewById(R.id.image_menu);
            numberText = (TextView) itemView.findViewById(R.id.text_file_number);
            nameText = (TextView) itemView.findViewById(R.id.text_file_name);
            sizeText = (TextView) itemView.findViewById(R.id.text_file_size);
            durationText = (TextView) itemView.findViewById(R.id.text_file_duration);
            menuButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        void bind(int position) {
            this.position = position;
            // Reads the activity's list, which is the same object as the adapter's items.
            mediaItem = mediaItems.get(position);
            // The label shows the id of groups.get(position), relying on the two lists being
            // index-aligned.
            numberText.setText(getString(R.string.duplicate_files, String.valueOf(groups.get(position).getGroupId())));
            ImageRequest request = new MediaCoverRequest(mediaItem);
            request.setPlaceholder(MediaSetUtil.getDefaultFrameIcon(false, false));
            ImageLoader.loadCoverWithPalette(thumbnail, request);
            // An empty title shows the unknown text; otherwise the name comes from
            // MediaUtils.getDisplayName.
            nameText.setText(TextUtils.isEmpty(mediaItem.getTitle()) ? getString(R.string.text_unknown) : MediaUtils.getDisplayName(mediaItem));
            long dateAdded = mediaItem.getSize();
            // A size or duration of zero or less shows the unknown string instead of a formatted
            // value.
            sizeText.setText(dateAdded > 0 ? FormatUtils.formatSize(dateAdded) : getString(R.string.text_unknown));
            int playCount = mediaItem.getDuration();
            durationText.setText(playCount > 0 ? FormatUtils.formatDuration(playCount) : getString(R.string.text_unknown));
            ThemeManager2.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                // The menu receives the whole group for this row, not just its head item.
                new VideoItemMenuDialog(ActivityFilterDuplicate.this, groups.get(position)).show(v);
            } else {
                // A tap elsewhere on the row sets the play source, then plays only this row's head
                // item.
                AudioController.getInstance().setPlaySource(getString(R.string.player_playlist));
                VideoPlayOpener.playSingleVideo(ActivityFilterDuplicate.this, mediaItem);
            }
        }
    }
}
