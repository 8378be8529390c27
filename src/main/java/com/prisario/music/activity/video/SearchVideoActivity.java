/*
 * Searches the loaded video list by title and shows the matches. initData builds the media set and
 * loadData queries it. Each load lands in onDataLoaded, which copies the result into itemLists and
 * reapplies the current keyword, so items holds the filtered rows the adapter shows.
 * onQueryChanged filters case-insensitively on the title, and each row highlights the keyword in
 * its name. Every row uses one of three layouts picked from the saved display style, and the
 * column count and divider follow that style, the theme and the screen.
 */
package com.prisario.music.activity.video;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.SearchView;
import com.prisario.mediaplayer.view.decoration.ItemDivider;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.TimeUtil;
import com.lb.library.DensityUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.ListUtil;
import com.lb.library.ScreenUtils;

import app.theme.ThemeManager2;
import app.theme.Theme;
import app.cover.glide.ImageLoader;
import app.cover.glide.ImageRequest;
import app.cover.glide.MediaCoverRequest;
import app.media.playlist.MediaDatabase;
import app.overlay.FormatUtils;
import app.overlay.MediaUtils;
import app.overlay.PlayerPrefs;
import app.overlay.VideoPlayOpener;
import app.wrap.item.FilterState;
import app.wrap.item.MediaItemHolder;
import app.intent.MediaSetUtil;
import app.intent.UiUtils;
import app.subtitle.dialog.VideoItemMenu;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import video.player.mediaplayer.hdvideoplayer.R;

public class SearchVideoActivity extends BaseActivity implements SearchView.QueryListener {

    /**
     * Built in initData and passed to every database query.
     */
    private MediaSet set;
    private VideoAdapter adapter;
    private MusicRecyclerView recyclerView;
    private SearchView searchView;
    /**
     * Lower-cased current query, or empty; used for filtering and for highlighting in bind.
     */
    private String keyword;
    private View emptyView;
    /**
     * Kept only when the view type is 2. Each add in this class comes after a remove, which keeps
     * at most one copy attached.
     */
    private ItemDivider divider;
    /**
     * Filtered rows handed to the adapter by reference and refilled on each query.
     */
    private final ArrayList<MediaItem> items = new ArrayList<>();
    /**
     * Full result of the last load; every filter pass reads from it.
     */
    private final ArrayList<MediaItem> itemLists = new ArrayList<>();

    @Override
    protected void onDataLoaded(Object previous, Object current) {
        // Ignores results that arrive before initView has created the adapter.
        if (adapter != null) {
            List<MediaItem> list = (List<MediaItem>) current;
            this.itemLists.clear();
            this.itemLists.addAll(list);
            // Reapplies the current keyword to the new data, so a reload keeps the visible filter.
            onQueryChanged(keyword);
            // Attaches the empty view again after reloadData detached it for the load.
            recyclerView.setEmptyView(emptyView);
            // Re-adds the divider with its first line turned off, then drops it again unless the
            // view type is 2.
            recyclerView.removeItemDecoration(divider);
            divider.setDrawFirst(false);
            recyclerView.addItemDecoration(divider);
            if (adapter.getViewType() != 2) {
                recyclerView.removeItemDecoration(divider);
            }
        }
    }

    /**
     * Uses a grid with 3 columns on tablets or in landscape and 2 otherwise when viewType is 0, so
     * a phone in portrait gets 2. Any other type gets a single column. The type is stored on the
     * adapter before the layout manager is set, and the divider stays attached only for type 2.
     */
    public void updateLayoutManager(int viewType, Configuration configuration) {
        if (recyclerView != null) {
            GridLayoutManager gridLayoutManager = null;
            if (viewType == 0) {
                int spanCount = (ScreenUtils.isTablet(this) || configuration
                        .orientation == Configuration.ORIENTATION_LANDSCAPE) ? 3 : 2;
                gridLayoutManager = new GridLayoutManager(this, spanCount);
            } else {
                gridLayoutManager = new GridLayoutManager(this, 1);
            }
            adapter.setViewType(viewType);
            if (adapter.getViewType() != 2) {
                recyclerView.removeItemDecoration(divider);
            } else {
                recyclerView.removeItemDecoration(divider);
                recyclerView.addItemDecoration(divider);
            }
            recyclerView.setLayoutManager(gridLayoutManager);
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (adapter != null) {
            // Opaque divider color on the white theme; otherwise the mostly transparent color used
            // at creation.
            if (theme.isWhiteTheme()) {
                recyclerView.removeItemDecoration(divider);
                divider.setColor(0xFFF4F4F4);
            } else {
                recyclerView.removeItemDecoration(divider);
                divider.setColor(0x0DF4F4F4);
            }
            // After the color change the divider is reattached, then kept only for view type 2.
            // The full rebind reapplies the theme to every visible row.
            recyclerView.addItemDecoration(divider);

            if (adapter.getViewType() != 2) {
                recyclerView.removeItemDecoration(divider);
            } else {
                recyclerView.removeItemDecoration(divider);
                recyclerView.addItemDecoration(divider);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onQueryChanged(String query) {
        // An empty query shows every loaded item and clears the highlight keyword.
        if (ListUtil.isEmpty(query)) {
            keyword = "";
            items.clear();
            items.addAll(itemLists);
        } else {
            // Keeps items whose lower-cased title contains the lower-cased keyword; for example,
            // the query Trip matches the title My trip 2.
            keyword = query.toLowerCase(Locale.ENGLISH);
            items.clear();
            for (MediaItem item : itemLists) {
                // An item with a null title never matches a non-empty keyword.
                if (item.getTitle() != null && item.getTitle().toLowerCase(Locale.CHINA).contains(keyword)) {
                    items.add(item);
                }
            }
        }
        if (adapter != null) {
            // The adapter receives the same items list each time and then refreshes.
            adapter.setItems(items);
        }
        return false;
    }

    @Override
    public boolean onQuerySubmitted(String query) {
        // Submitting only hides the keyboard; the filtering is done in onQueryChanged.
        KeyboardUtils.hideKeyboard(searchView.getEditText(), this);
        return false;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        CustomToolbarLayout toolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setupToolbar(this, null, R.drawable.vector_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The search field is created in code and added to the toolbar at full width.
        searchView = new SearchView(this);
        searchView.setOnQueryTextListener(this);
        searchView.getEditText().setHint(R.string.scan_keyword);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.WRAP_CONTENT);
        toolbarLayout.getToolbar().addView(searchView, layoutParams);

        KeyboardUtils.hideKeyboard(searchView.getEditText(), this);
        recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        // A 1 dp divider in the faint color; onThemeChanged recolors it.
        divider = new ItemDivider(DensityUtils.dp2px(this, 1.0F), 0x0DF4F4F4);
        emptyView = findViewById(R.id.layout_list_empty);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.no_search_result_tips);
        adapter = new VideoAdapter(LayoutInflater.from(this));
        // Starts on the full list, which stays empty until the first load.
        adapter.setItems(itemLists);
        // The layout follows the saved display style and the current orientation.
        updateLayoutManager(PlayerPrefs.getInstance().getDisplayStyle(), getResources().getConfiguration());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(searchView.getEditText(), this);
        // Closes the screen after hiding the keyboard, without calling the superclass back
        // handler.
        AndroidUtil.end(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the column count when the orientation changes while the activity stays alive.
        updateLayoutManager(PlayerPrefs.getInstance().getDisplayStyle(), getResources().getConfiguration());
    }

    @Subscribe
    public void onMediaQueueChanged(FilterState filterState) {
        // Reloads only when the bus event reports a non-zero mode.
        if (filterState.isNotModeZero()) {
            reloadData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen requeries the database.
        reloadData();
    }

    @Subscribe
    public void onVideoSubtitleChange(MediaItemHolder itemHolder) {
        // A subtitle change on any item also triggers a full reload.
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_list_search;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // The set is assigned before delegating to the superclass, because loadData reads it.
        set = MediaSetUtil.createSongsSet(this, 1);
        return super.initData(savedInstanceState);
    }

    @Override
    protected void reloadData() {
        if (recyclerView != null) {
            // Detaches the empty view for the load; onDataLoaded attaches it again.
            recyclerView.setEmptyView(null);
        }
        super.reloadData();
    }

    @Override
    protected Object loadData(Object attachData) {
        // Runs the query against the set built in initData.
        return MediaDatabase.queryItemsInSet(1, set, true);
    }

    /**
     * getItemViewType returns the stored viewType for every row, so all rows share one layout
     * until the type changes.
     */
    private class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        private List<MediaItem> items;
        /**
         * 0 selects the grid layout, 1 the list layout, and any other value the full-name layout
         * with progress. updateLayoutManager sets it.
         */
        private int viewType;

        public int getViewType() {
            return viewType;
        }

        public VideoAdapter(LayoutInflater inflater) {
            super();
            this.inflater = inflater;
        }

        public void setItems(List<MediaItem> items) {
            // Keeps the caller's list itself rather than a copy, so later changes to that list
            // show after the next refresh.
            this.items = items;
            notifyDataSetChanged();
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder created by this adapter extends MediaItemViewHolder, so the cast holds.
            MediaItem item = items.get(position);
            ((MediaItemViewHolder) holder).bind(item);
        }

        @Override
        public int getItemCount() {
            // Zero rows before the first setItems.
            return items == null ? 0 : items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new GridViewHolder(inflater.inflate(R.layout.layout_video_list_item_grid, parent, false));
            } else if (viewType == 1) {
                return new ListViewHolder(inflater.inflate(R.layout.layout_video_list_item_list, parent, false));
            } else {
                return new ProgressViewHolder(inflater.inflate(R.layout.layout_video_list_item_full_name, parent, false));
            }
        }

        @Override
        public long getItemId(int position) {
            return items.size() == 0 ? position : super.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }
    }

    /**
     * Base row with name, duration and recent flag, plus the click handling that all three row
     * types share.
     */
    private class MediaItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameText;
        TextView durationText;
        TextView recentFlag;
        ImageView moreButton;
        /**
         * The item last bound; the click handler acts on it.
         */
        MediaItem item;

        public MediaItemViewHolder(View itemView) {
            super(itemView);
            moreButton = (ImageView) itemView.findViewById(R.id.image_more);
            nameText = (TextView) itemView.findViewById(R.id.tv_video_name);
            durationText = (TextView) itemView.findViewById(R.id.tv_video_time);
            recentFlag = (TextView) itemView.findViewById(R.id.tv_recent_add_flag);
            // A tap on the row plays the video, and a tap on the more button opens the item menu.
            moreButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        void bind(MediaItem item) {
            this.item = item;
            CharSequence title;
            // An empty title shows unknown; otherwise the display name is shown with the current
            // keyword highlighted in the theme color.
            if (TextUtils.isEmpty(item.getTitle())) {
                nameText.setText(getString(R.string.text_unknown));
            } else {
                title = UiUtils.highlightMatch(MediaUtils.getDisplayName(item), keyword,
                        ThemeManager2.getInstance().getCurrentTheme().getThemeColor());
                nameText.setText(title);
            }
            // The duration is shown as the duration text through formatTime; a value of 0 or less
            // shows as unknown.
            if (item.getDuration() <= 0) {
                durationText.setText(getString(R.string.text_unknown));
            } else {
                durationText.setText(FormatUtils.formatDuration(item.getDuration()));
            }
            // Set on every bind because holders are reused across items.
            recentFlag.setVisibility(MediaUtils.isRecentItem(item) ? View.VISIBLE : View.GONE);
            ThemeManager2.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.image_more) {
                // The menu gets a single-item list holding this row's item and a MediaSet built
                // with -15. The keyboard is hidden after the menu opens.
                VideoItemMenu videoItemMenu = new VideoItemMenu(SearchVideoActivity.this, new MediaSet(-15), ListUtil.asList(item), item, false);
                videoItemMenu.show(view);
                if (searchView.getEditText() != null) {
                    KeyboardUtils.hideKeyboard(searchView.getEditText(), SearchVideoActivity.this);
                }
            } else {
                // Records the play source before starting playback of this one video.
                AudioController.getInstance().setPlaySource(MediaUtils.getSetTitle(null, item));
                VideoPlayOpener.playSingleVideo(SearchVideoActivity.this, item);
            }
        }
    }

    private class ListViewHolder extends MediaItemViewHolder {
        TextView dateText;
        TextView sizeText;
        /**
         * Hides the base class's moreButton field. Both look up the same view id, and the base
         * constructor sets the click listener.
         */
        ImageView moreButton;
        ImageView frameImage;
        ProgressBar progressBar;
        TextView percentText;
        LinearLayout percentLayout;

        public ListViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tv_video_date);
            sizeText = (TextView) itemView.findViewById(R.id.tv_video_size);
            moreButton = (ImageView) itemView.findViewById(R.id.image_more);
            frameImage = (ImageView) itemView.findViewById(R.id.image_video_frame);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            percentText = (TextView) itemView.findViewById(R.id.percent);
            percentLayout = (LinearLayout) itemView.findViewById(R.id.ll_percent);
        }

        @Override
        public void bind(MediaItem item) {
            super.bind(item);
            // The size is shown as the size text and the file date as the date text. Each shows
            // unknown when it is 0 or less.
            long size = item.getSize();
            sizeText.setText(size > 0 ? FormatUtils.formatSize(item.getSize()) : getString(R.string.text_unknown));

            long date = item.getDateModified();
            dateText.setText(date <= 0 ? getString(R.string.text_unknown) : TimeUtil.formatDate(item.getDateModified(), "yyyy-MM-dd"));

            // The progress block stays hidden, still taking its space, when the item has no
            // duration or start time or when resume display is off.
            if (item.getDuration() <= 0 || item.getStartTime() <= 0 || !PlayerPrefs.getInstance().isResumeStatusOpen()) {
                percentLayout.setVisibility(View.INVISIBLE);
            } else {
                int currentTime = item.getStartTime();
                percentLayout.setVisibility(View.VISIBLE);
                // The percent is start time * 100 / duration in int arithmetic, truncated. For
                // example 30 and 120 give 25. The guard above rules out division by zero. For very
                // large values the multiply can overflow int.
                int percent = currentTime * 100 / item.getDuration();
                progressBar.setProgress(percent);
                percentText.setText(percent + "%");
            }
            // The cover loads with the default frame icon as placeholder.
            ImageRequest request = new MediaCoverRequest(item);
            request.setPlaceholder(MediaSetUtil.getDefaultFrameIcon(false, false));
            ImageLoader.loadCoverWithPalette(frameImage, request);
            // Applies the theme again, after this row's extra views have been filled.
            ThemeManager2.getInstance().applyTheme(itemView);
        }

    }

    /**
     * Grid row: the same as the list row but without the date.
     */
    private class GridViewHolder extends MediaItemViewHolder {
        TextView sizeText;
        ImageView moreButton;
        ImageView frameImage;
        ProgressBar progressBar;
        TextView percentText;
        LinearLayout percentLayout;

        public GridViewHolder(View itemView) {
            super(itemView);
            sizeText = (TextView) itemView.findViewById(R.id.tv_video_size);
            moreButton = (ImageView) itemView.findViewById(R.id.image_more);
            frameImage = (ImageView) itemView.findViewById(R.id.image_video_frame);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            percentText = (TextView) itemView.findViewById(R.id.percent);
            percentLayout = (LinearLayout) itemView.findViewById(R.id.ll_percent);
        }

        @Override
        public void bind(MediaItem item) {
            super.bind(item);
            this.item = item;
            long size = item.getSize();
            sizeText.setText(size > 0 ? FormatUtils.formatSize(item.getSize()) : getString(R.string.text_unknown));

            if (item.getDuration() <= 0 || item.getStartTime() <= 0 || !PlayerPrefs.getInstance().isResumeStatusOpen()) {
                percentLayout.setVisibility(View.INVISIBLE);
            } else {
                int currentTime = item.getStartTime();
                percentLayout.setVisibility(View.VISIBLE);
                // Truncated int percent: a start time of 45 with a duration of 60 gives 75.
                int percent = currentTime * 100 / item.getDuration();
                progressBar.setProgress(percent);
                percentText.setText(percent + "%");
            }

            ImageRequest request = new MediaCoverRequest(item);
            request.setPlaceholder(MediaSetUtil.getDefaultFrameIcon(false, false));
            ImageLoader.loadCoverWithPalette(frameImage, request);
            ThemeManager2.getInstance().applyTheme(itemView);
        }
    }

    /**
     * Full-name row: only the progress block on top of the base row.
     */
    private class ProgressViewHolder extends MediaItemViewHolder {

        ProgressBar progressBar;
        TextView percentText;
        LinearLayout percentLayout;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            percentText = (TextView) itemView.findViewById(R.id.percent);
            percentLayout = (LinearLayout) itemView.findViewById(R.id.ll_percent);
        }

        @Override
        void bind(MediaItem item) {
            // Same progress rule as the other rows, run before the base bind so that the base
            // bind's theme pass comes last.
            if (item.getDuration() <= 0 || item.getStartTime() <= 0 || !PlayerPrefs.getInstance().isResumeStatusOpen()) {
                percentLayout.setVisibility(View.INVISIBLE);
            } else {
                int currentTime = item.getStartTime();
                percentLayout.setVisibility(View.VISIBLE);
                int percent = currentTime * 100 / item.getDuration();
                progressBar.setProgress(percent);
                percentText.setText(percent + "%");
            }
            super.bind(item);
        }
    }

}
