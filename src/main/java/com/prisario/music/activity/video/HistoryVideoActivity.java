/*
 * Shows the recently played videos as a list that can switch between a grid, a list and a
 * full-name layout, with a toolbar menu for search, folder actions and an app wall. initView
 * builds the views and the adapter, applies the stored display style and calls reloadData. The
 * loadData override queries the set with id -2 into mediaItems, and onDataLoaded hands that list
 * to the adapter and switches between the empty view and the list. Row holders share the
 * activity's mediaSet, adapter and selectedItem to open the player, the item menu or the edit
 * screen. Otto events for layout mode and queue filter changes re-run the layout or the load.
 */
package com.prisario.music.activity.video;

import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.data.listener.AppWallDataListener;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.model.video.MediaQueue;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.decoration.ItemDivider;
import com.prisario.mediaplayer.view.commen.AppWallView;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.holder.EmptyViewController;
import com.lb.library.AndroidUtil;
import com.lb.library.TimeUtil;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;

import app.media.playlist.MediaDatabase;
import app.wrap.item.FilterState;
import app.cover.glide.ImageLoader;
import app.cover.glide.ImageRequest;
import app.cover.glide.MediaCoverRequest;
import app.overlay.FormatUtils;
import app.overlay.MediaUtils;
import app.overlay.PlayerPrefs;
import app.overlay.VideoPlayOpener;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.subtitle.dialog.VideoFolderMenu;
import app.subtitle.dialog.VideoItemMenu;
import app.equalizer.model.LayoutModeEvent;
import app.intent.AdHelper;
import app.intent.MediaSetUtil;
import app.intent.UiUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class HistoryVideoActivity extends BaseActivity implements AppWallDataListener, View.OnClickListener {

    /**
     * Holds the title bar; the string resource for recent play is applied to it in initView.
     */
    private CustomToolbarLayout toolbarLayout;
    /**
     * Swaps between the list and the empty hint; onDataLoaded picks which one is visible from the
     * adapter's item count.
     */
    private EmptyViewController emptyView;
    private MusicRecyclerView recyclerView;
    /**
     * A single divider instance shared by every method here, so each one removes it before adding
     * it, keeping at most one registration on the list.
     */
    private ItemDivider itemDecoration;
    private RelativeLayout titleLayout;
    /**
     * Written by loadData and read by onDataLoaded; it is the same list object the adapter then
     * holds.
     */
    private List<MediaItem> mediaItems;
    /**
     * Set to the row whose more button was tapped, just before the item menu opens.
     */
    private MediaItem selectedItem;
    private HistoryAdapter adapter;
    /**
     * The recent-play set built in initView; holders read its id to decide on long-click support
     * and the recent flag, and the menus and play source use it.
     */
    private MediaSet mediaSet;
    /**
     * Replaced with a new instance each time updateLayoutManager runs, and the span lookup reads
     * this field when it is called.
     */
    private GridLayoutManager layoutManager;
    /**
     * Read only by gift rows; a click does nothing while it is null.
     */
    private GiftEntity giftEntity;
    /**
     * Gates the delayed app wall refresh in onPrepareOptionsMenu and is set back to true on every
     * resume.
     */
    private boolean shouldShowAppWall = true;

    @Override
    protected void onDataLoaded(Object params, Object data) {
        if (adapter != null) {
            adapter.setItems(mediaItems);
            if (adapter.getItemCount() == 0) {
                emptyView.showEmpty();
            } else {
                emptyView.showList();
            }

            // The divider is taken off and added again so the list redraws with the new first and
            // last flags without being registered twice.
            recyclerView.removeItemDecoration(itemDecoration);
            itemDecoration.setDrawFirst(false);
            itemDecoration.setDrawLast(true);
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    /**
     * Style 0 builds a multi-column grid, and any other style builds a single-column grid that
     * acts as a plain list. The adapter must already exist, because the span lookup and
     * setViewType both use it, which is why initView creates the adapter first.
     */
    public void updateLayoutManager(int style, Configuration configuration) {
        if (recyclerView != null) {
            if (style == 0) {
                int spanCount;
                // Tablets and landscape screens get three columns, and phones in portrait get two.
                if (ScreenUtils.isTablet(this) || configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    spanCount = 3;
                } else {
                    spanCount = 2;
                }
                layoutManager = new GridLayoutManager(this, spanCount);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // View types 6 and 7 take the whole row
                        int type = adapter.getItemViewType(position);
                        // For example, with three columns an item of type 6 returns 3 and fills
                        // the row, while any other type returns 1 and takes one cell.
                        return type == 6 || type == 7 ? layoutManager.getSpanCount() : 1;
                    }
                });

            } else {
                layoutManager = new GridLayoutManager(this, 1);
            }

            // setViewType does not notify the adapter itself, so the view type must be set here
            // before the layout manager is swapped in.
            adapter.setViewType(style);
            // Only the full-name style shows dividers
            if (adapter.getViewType() == 2) {
                // Removing before adding keeps only one copy of the divider when this method runs
                // again on a rotation or a style event.
                recyclerView.removeItemDecoration(itemDecoration);
                recyclerView.addItemDecoration(itemDecoration);
            } else {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (adapter != null) {
            recyclerView.removeItemDecoration(itemDecoration);
            // The divider colour depends on whether the new theme is dark; the divider is re-added
            // so the list draws with the new colour.
            itemDecoration.setColor(theme.isDarkStyle() ? -723724 : 234157300);
            recyclerView.addItemDecoration(itemDecoration);
            // After the recolour, the divider is kept only for style 2, matching the rule in
            // updateLayoutManager.
            if (adapter.getViewType() == 2) {
                recyclerView.removeItemDecoration(itemDecoration);
                recyclerView.addItemDecoration(itemDecoration);
            } else {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            // Rebinding every row lets each holder apply the current theme again through
            // applyTheme.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        // Order matters here: the list and divider are set up first, mediaSet must exist before
        // any holder is created because holder constructors read its id, and the adapter must
        // exist before updateLayoutManager.
        toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setTitleRes(this, R.string.recent_play);

        recyclerView = findViewById(R.id.recyclerview);
        itemDecoration = new ItemDivider(DensityUtils.dp2px(this, 1.0F), 234157300);
        mediaSet = MediaSetUtil.createRecentPlaySet(this, -2);

        findViewById(R.id.title_close).setOnClickListener(this);
        titleLayout = findViewById(R.id.ll_title);
        // The tip banner is visible only while the stored flag is on; closing it turns the flag
        // off for later visits.
        titleLayout.setVisibility(PlayerPrefs.getInstance().isHistoryTopTipShow() ? View.VISIBLE : View.GONE);
        // The empty view is built from a ViewStub in the content view and toggled against the
        // list.
        emptyView = new EmptyViewController(recyclerView, (ViewStub) contentView.findViewById(R.id.layout_list_empty));
        emptyView.setText2(getString(R.string.no_recent_history_tips));
        adapter = new HistoryAdapter(getLayoutInflater());
        updateLayoutManager(PlayerPrefs.getInstance().getDisplayStyle(), getResources().getConfiguration());
        recyclerView.setAdapter(adapter);
        // Loads the history once the adapter is attached, so onDataLoaded has an adapter to fill.
        reloadData();
        // Registers for app wall data; onDestroy removes the same listener.
        AppWallManager.getInstance().addDataListener(this);
    }

    @Override
    public void onClick(View v) {
        // Receives clicks from the tip close button and from the toolbar action views that
        // onPrepareOptionsMenu hooks to this listener.
        switch (v.getId()) {
            case R.id.title_close:
                // Saves the closed state first, so the tip stays hidden when the screen is opened
                // again.
                PlayerPrefs.getInstance().setHistoryTopTipShow(false);
                titleLayout.setVisibility(View.GONE);
                break;
            case R.id.menu_search:
                AndroidUtil.start(this, SearchVideoActivity.class);
                break;
            case R.id.menu_more:
                // The folder menu gets the shared recent-play set and is anchored to the tapped
                // view.
                new VideoFolderMenu(this, 1, mediaSet).show3(v);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout manager so the column count follows the new orientation.
        updateLayoutManager(PlayerPrefs.getInstance().getDisplayStyle(), newConfig);
    }

    @Override
    public void onDataChanged() {

    }

    @Override
    protected void onDestroy() {
        // Unregisters from the app wall and empties the media queue that long-clicking a row
        // fills.
        AppWallManager.getInstance().removeDataListener(this);
        MediaQueue.getInstance().clear();
        super.onDestroy();
    }

    @Subscribe
    public void onMediaQueueChanged(FilterState filterState) {
        // Reloads only when the filter state reports a mode other than zero; other changes leave
        // the list as it is.
        if (filterState.isNotModeZero()) {
            reloadData();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The menu is cleared and inflated again on every prepare, so each action view is a fresh
        // one that must be tinted and given a listener again.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_history_play, menu);
        View view = menu.findItem(R.id.menu_more).getActionView();
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(new LightingColorFilter(ThemeManager2.getInstance().getCurrentTheme().getAccentIconColor(), 1));
            view.setOnClickListener(this);
        }
        View view1 = menu.findItem(R.id.menu_search).getActionView();
        if (view1 instanceof ImageView) {
            ((ImageView) view1).setColorFilter(new LightingColorFilter(ThemeManager2.getInstance().getCurrentTheme().getAccentIconColor(), 1));
            view1.setOnClickListener(this);
        }

        View view2 = menu.findItem(R.id.menu_more).getActionView();
        if (view2 instanceof ImageView) {
            ((ImageView) view2).setColorFilter(new LightingColorFilter(ThemeManager2.getInstance().getCurrentTheme().getAccentIconColor(), 1));
            view2.setOnClickListener(this);
        }

        View view3 = menu.findItem(R.id.menu_appwall).getActionView();
        if (view3 instanceof ImageView) {
            ((ImageView) view3).setColorFilter(new LightingColorFilter(ThemeManager2.getInstance().getCurrentTheme().getAccentIconColor(), 1));
            view3.setOnClickListener(this);
        }
        // Assumes the app wall item's action view is an AppWallView; the refresh below runs only
        // if that view exists and the flag allows it.
        final AppWallView appWallView = (AppWallView) menu.findItem(R.id.menu_appwall).getActionView();
        ThemeManager2.getInstance().applyTheme(appWallView);
        if (appWallView != null && shouldShowAppWall) {
            // Runs the refresh 300 ms after the menu is prepared instead of right away.
            appWallView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    appWallView.refresh();
                }
            }, 300L);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Allows the app wall refresh again and rebuilds the menu, so icon tints follow a theme
        // change made on another screen.
        shouldShowAppWall = true;
        invalidateOptionsMenu();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_list_layout;
    }

    @Subscribe
    public void setupLayoutManager(LayoutModeEvent event) {
        if (event.getType() == 1)
            updateLayoutManager(event.getMode(), getResources().getConfiguration());
    }

    @Override
    protected Object loadData(Object params) {
        // Reads the items of set -2 from the media database; the result is stored in the field and
        // also returned.
        mediaItems = MediaDatabase.queryItemsInSet(1, new MediaSet(-2), true);
        return mediaItems;
    }

    /**
     * Uses one view type for every position, taken from the current display style; the layout for
     * each type is chosen in onCreateViewHolder.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Holds the display style: 0 for grid, 1 for list, and any other value for full-name.
         */
        public int viewType;
        private List<MediaItem> items = new ArrayList<>();
        private LayoutInflater inflater;

        public HistoryAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Returns a new list with the current items, so the item menu and the player get their own
         * list rather than the adapter's.
         */
        private List<MediaItem> copyItems() {
            List<MediaItem> mediaItems = new ArrayList<>();
            if (items != null) {
                mediaItems.clear();
                mediaItems.addAll(items);
            }
            return mediaItems;
        }

        public int getViewType() {
            return viewType;
        }

        public void setItems(List<MediaItem> items) {
            // Keeps a reference to the caller's list rather than a copy, then rebinds all rows.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every position returns the same type, so a style change rebuilds all holders with
            // the matching layout.
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Types 3 to 5 are gift rows. For the others, the holder class is chosen from the
            // adapter's viewType field rather than from the holder's type.
            int viewType = holder.getItemViewType();
            MediaItem mediaItem = items.get(position);
            if (viewType == 3 || viewType == 4 || viewType == 5) {
                ((GiftViewHolder) holder).bind(mediaItem);
            } else {
                if (this.viewType == 1) {
                    ((ListViewHolder) holder).bind(mediaItem);
                } else if (this.viewType == 0) {
                    ((GridViewHolder) holder).bind(mediaItem);
                } else {
                    ((FullNameViewHolder) holder).bind(mediaItem);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 3 uses the list gift layout, 4 the grid gift layout and 5 the full-title gift
            // layout; then 0 is grid, 1 is list, and anything else falls back to full-name.
            if (viewType == 3) {
                return new GiftViewHolder(inflater.inflate(R.layout.layout_video_list_gift_item, parent, false));
            } else if (viewType == 4) {
                return new GiftViewHolder(inflater.inflate(R.layout.layout_video_grid_gift_item, parent, false));
            } else if (viewType == 5) {
                return new GiftViewHolder(inflater.inflate(R.layout.layout_video_full_title_list_gift_item, parent, false));
            }
            if (viewType == 0) {
                return new GridViewHolder(inflater.inflate(R.layout.layout_video_list_item_grid, parent, false));
            } else if (viewType == 1) {
                return new ListViewHolder(inflater.inflate(R.layout.layout_video_list_item_list, parent, false));
            }
            return new FullNameViewHolder(inflater.inflate(R.layout.layout_video_list_item_full_name, parent, false));
        }
    }

    /**
     * Base for the three video row holders: it wires clicks, the more button and, for negative-id
     * sets, long clicks, and it resets the views every row shares.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView moreImage;
        ImageView selectorImage;
        MediaItem mediaItem;
        TextView recentAddFlag;

        public VideoViewHolder(View itemView) {
            super(itemView);
            moreImage = itemView.findViewById(R.id.image_more);
            selectorImage = itemView.findViewById(R.id.image_video_selector);
            recentAddFlag = itemView.findViewById(R.id.tv_recent_add_flag);
            itemView.setOnClickListener(this);
            moreImage.setOnClickListener(this);
            // A long click is enabled only when the shared set's id is below zero; for example, an
            // id of -2 enables it.
            if (mediaSet.getId() < 0) {
                itemView.setOnLongClickListener(this);
            }
        }

        void bind(MediaItem item) {
            mediaItem = item;
            // Rows are recycled, so the more button and the selector are reset on every bind.
            moreImage.setVisibility(View.VISIBLE);
            selectorImage.setVisibility(View.GONE);
            // The recent-added flag follows MediaUtils.isRecentItem unless the set's id is -14,
            // where it stays hidden.
            if (mediaSet.getId() != -14) {
                recentAddFlag.setVisibility(MediaUtils.isRecentItem(item) ? View.VISIBLE : View.GONE);
            } else {
                recentAddFlag.setVisibility(View.GONE);
            }
            ThemeManager2.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            if (v == moreImage) {
                // Records the tapped row and opens the item menu with a snapshot of the list and
                // this item.
                selectedItem = mediaItem;
                new VideoItemMenu(HistoryVideoActivity.this, mediaSet, adapter.copyItems(), mediaItem, false).show3(v);
            } else {
                // Sets the play source label from the set and item, then opens the player with a
                // snapshot of the whole list and the tapped item.
                AudioController.getInstance().setPlaySource(MediaUtils.getSetTitle(mediaSet, mediaItem));
                VideoPlayOpener.doVideoItemClicked(HistoryVideoActivity.this, adapter.copyItems(), mediaItem);

            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Puts the item in the shared queue, marks the queue, and opens the edit screen for
            // this set; onDestroy clears the queue.
            MediaQueue.getInstance().addItem(mediaItem);
            MediaQueue.getInstance().setFlagged(true);
            VideoEditActivity.start(HistoryVideoActivity.this, mediaSet);
            AdHelper.setAdPending(true);
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        }
    }

    private class ListViewHolder extends VideoViewHolder {
        TextView nameText;
        TextView dateText;
        TextView timeText;
        TextView sizeText;
        ImageView frameImage;
        ProgressBar progressBar;
        TextView percentText;
        LinearLayout percentLayout;

        public ListViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_video_name);
            dateText = itemView.findViewById(R.id.tv_video_date);
            timeText = itemView.findViewById(R.id.tv_video_time);
            sizeText = itemView.findViewById(R.id.tv_video_size);
            frameImage = itemView.findViewById(R.id.image_video_frame);
            progressBar = itemView.findViewById(R.id.progressbar);
            percentText = itemView.findViewById(R.id.percent);
            percentLayout = itemView.findViewById(R.id.ll_percent);
        }

        public void bind(MediaItem mediaItem) {
            super.bind(mediaItem);
            moreImage.setVisibility(View.VISIBLE);
            // Each text falls back to the unknown string: an empty title, a duration of zero or
            // less, a size of zero or less, or a modified date of zero or less.
            nameText.setText(TextUtils.isEmpty(mediaItem.getTitle()) ? getString(R.string.text_unknown) : MediaUtils.getDisplayName(mediaItem));
            timeText.setText(mediaItem.getDuration() <= 0 ? getString(R.string.text_unknown) : FormatUtils.formatDuration(mediaItem.getDuration()));
            sizeText.setText(mediaItem.getSize() > 0 ? FormatUtils.formatSize(mediaItem.getSize()) : getString(R.string.text_unknown));
            dateText.setText(mediaItem.getDateModified() <= 0 ? getString(R.string.text_unknown) :
                    TimeUtil.formatDate(mediaItem.getDateModified(), "yyyy-MM-dd"));
            // The progress row is shown only when the duration is positive and the resume status
            // setting is on.
            if (mediaItem.getDuration() > 0 && PlayerPrefs.getInstance().isResumeStatusOpen()) {
                int index = mediaItem.getStartTime();
                percentLayout.setVisibility(View.VISIBLE);
                // Integer percentage of getStartTime() over getDuration(). For example, 30 * 100 /
                // 120 gives 25. The outer check on getDuration() > 0 keeps this from dividing by
                // zero. Values above 100 are capped to 100 for both the bar and the label.
                int percent = index * 100 / mediaItem.getDuration();
                progressBar.setProgress(percent > 100 ? 100 : percent);
                percentText.setText(String.valueOf(percent < 100 ? percent : 100) + "%");
            } else {
                percentLayout.setVisibility(View.GONE);
            }
            ImageView imageView = this.frameImage;
            ImageRequest request = new MediaCoverRequest(mediaItem);
            request.setPlaceholder(MediaSetUtil.getDefaultFrameIcon(false, false));
            // Loads the cover with a default frame icon as the placeholder.
            ImageLoader.loadCoverWithPalette(imageView, request);
            // The title takes the theme's title colour only when marking is on and this item is
            // the current one.
            if (PlayerPrefs.getInstance().isMarkLastMedia() && UiUtils.isCurrentItem(mediaItem)) {
                nameText.setTextColor(ThemeManager2.getInstance().getCurrentTheme().getTitleColor());
            }
        }
    }

    /**
     * Same as the list row but without the date field.
     */
    private class GridViewHolder extends VideoViewHolder {

        TextView nameText;
        TextView timeText;
        TextView sizeText;
        ImageView frameImage;
        ProgressBar progressBar;
        TextView percentText;
        LinearLayout percentLayout;

        public GridViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_video_name);
            timeText = itemView.findViewById(R.id.tv_video_time);
            sizeText = itemView.findViewById(R.id.tv_video_size);
            frameImage = itemView.findViewById(R.id.image_video_frame);
            progressBar = itemView.findViewById(R.id.progressbar);
            percentText = itemView.findViewById(R.id.percent);
            percentLayout = itemView.findViewById(R.id.ll_percent);
        }

        @Override
        public void bind(MediaItem mediaItem) {
            super.bind(mediaItem);

            nameText.setText(TextUtils.isEmpty(mediaItem.getTitle()) ? getString(R.string.text_unknown) : MediaUtils.getDisplayName(mediaItem));
            timeText.setText(mediaItem.getDuration() <= 0 ? getString(R.string.text_unknown) : FormatUtils.formatDuration(mediaItem.getDuration()));
            sizeText.setText(mediaItem.getSize() > 0 ? FormatUtils.formatSize(mediaItem.getSize()) : getString(R.string.text_unknown));

            // Shows progress only for a positive duration and with the resume status setting on;
            // otherwise the row is hidden.
            if (mediaItem.getDuration() > 0 && PlayerPrefs.getInstance().isResumeStatusOpen()) {
                int index = mediaItem.getStartTime();
                percentLayout.setVisibility(View.VISIBLE);
                // For example, a start time of 150 with a duration of 100 gives 150, which both
                // the bar and the label cap at 100.
                int percent = index * 100 / mediaItem.getDuration();
                progressBar.setProgress(percent > 100 ? 100 : percent);
                percentText.setText(String.valueOf(percent < 100 ? percent : 100) + "%");
            } else {
                percentLayout.setVisibility(View.GONE);
            }
            // Requests the cover with the default frame icon as the placeholder.
            ImageView imageView = this.frameImage;
            ImageRequest request = new MediaCoverRequest(mediaItem);
            request.setPlaceholder(MediaSetUtil.getDefaultFrameIcon(false, false));
            ImageLoader.loadCoverWithPalette(imageView, request);
            if (PlayerPrefs.getInstance().isMarkLastMedia() && UiUtils.isCurrentItem(mediaItem)) {
                nameText.setTextColor(ThemeManager2.getInstance().getCurrentTheme().getTitleColor());
            }
        }
    }

    /**
     * The full-name row shows only the name, the duration, progress and the current-item marking,
     * with no size, date or cover.
     */
    private class FullNameViewHolder extends VideoViewHolder {
        TextView nameText;
        TextView timeText;
        ProgressBar progressBar;
        TextView percentText;
        LinearLayout percentLayout;

        public FullNameViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_video_name);
            timeText = itemView.findViewById(R.id.tv_video_time);
            progressBar = itemView.findViewById(R.id.progressbar);
            percentText = itemView.findViewById(R.id.percent);
            percentLayout = itemView.findViewById(R.id.ll_percent);
        }

        void bind(MediaItem item) {
            super.bind(item);
            nameText.setText(item.getTitle());
            nameText.setText(TextUtils.isEmpty(item.getTitle()) ? getString(R.string.text_unknown) : MediaUtils.getDisplayName(item));
            // The progress row follows the same rule: a positive duration and the resume status
            // setting on.
            if (item.getDuration() > 0 && PlayerPrefs.getInstance().isResumeStatusOpen()) {
                int played = item.getStartTime();
                percentLayout.setVisibility(View.VISIBLE);
                // Same calculation as the other holders: 30 * 100 / 120 gives 25, capped at 100.
                // It only runs when getDuration() is positive.
                int percent = played * 100 / item.getDuration();
                progressBar.setProgress(percent > 100 ? 100 : percent);
                percentText.setText(String.valueOf(percent < 100 ? percent : 100) + "%");
            } else {
                percentLayout.setVisibility(View.GONE);
            }
            // A duration of zero or less shows the unknown string.
            timeText.setText(item.getDuration() <= 0 ? getString(R.string.text_unknown) : FormatUtils.formatDuration(item.getDuration()));
            if (PlayerPrefs.getInstance().isMarkLastMedia() && UiUtils.isCurrentItem(item)) {
                nameText.setTextColor(ThemeManager2.getInstance().getCurrentTheme().getTitleColor());
            }
        }
    }

    /**
     * Binds a MediaItem into an app wall gift layout; a click on it opens the activity's
     * giftEntity.
     */
    private class GiftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView giftImage, menuImage;
        private TextView nameText, detailsText;

        public GiftViewHolder(View itemView) {
            super(itemView);
            giftImage = itemView.findViewById(R.id.appwall_item_image);
            nameText = itemView.findViewById(R.id.appwall_item_name);
            detailsText = itemView.findViewById(R.id.appwall_item_details);
            menuImage = itemView.findViewById(R.id.video_item_menu);
            itemView.setOnClickListener(this);
        }

        void bind(MediaItem item) {
            // Hides the menu icon, then fills the name and details from the item's title and
            // artist.
            menuImage.setVisibility(View.GONE);
            nameText.setText(item.getTitle());
            detailsText.setText(item.getArtist());
            ImageView imageView = this.giftImage;
            ImageRequest request = new MediaCoverRequest(item);
            // Uses the gift default icon as the placeholder while the cover loads.
            request.setPlaceholder(MediaSetUtil.getGiftDefaultIcon());
            ImageLoader.loadCoverWithPalette(imageView, request);
            // Puts a translucent black background behind the image on dark themes and a
            // translucent white one otherwise.
            giftImage.setBackgroundColor(ThemeManager2.getInstance().getCurrentTheme().isDarkStyle() ? 0x0D000000 : 0x0DFFFFFF);
            ThemeManager2.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            // Opens the gift and reloads the list only when a gift entity is set; otherwise the
            // click is ignored.
            if (giftEntity != null) {
                AppWallManager.getInstance().openGift(giftEntity);
                reloadData();
            }
        }
    }
}
