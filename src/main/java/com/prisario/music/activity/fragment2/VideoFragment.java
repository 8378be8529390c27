/*
 * Shows the video folders as a list or grid that can be refreshed with a swipe, optionally headed
 * by a full-width row for the most recently played video. A reload goes through BaseFragment:
 * reloadData hands off to the base class, loadData builds a LoadedData from MediaDatabase queries,
 * and onDataLoaded gives it to FolderAdapter and picks the empty or list view. Otto @Subscribe
 * handlers react to filter, tag, resume-status, layout-mode and theme events by reloading,
 * swapping the layout manager or rebinding rows. The hasLastPlayed flag is written in loadData and
 * read in onDataLoaded. The adapter shifts folder positions by one while the header row is shown.
 */
package com.prisario.music.activity.fragment2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.model.video.MediaQueue;
import com.prisario.mediaplayer.view.commen.RecyclerAdapter;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.holder.EmptyViewController;
import com.prisario.music.activity.video.FolderVideoActivity;
import com.prisario.music.activity.video.VideoFolderEditActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtil;
import com.lb.library.thread.TaskExecutor;
import com.lb.library.MainHandler;

import app.equalizer.model.Cursor2;
import app.equalizer.model.LayoutModeEvent;
import app.equalizer.model.Range;
import app.equalizer.model.Tag;
import app.intent.AdHelper;
import app.intent.MediaSetUtil;
import app.intent.UiUtils;
import app.media.playlist.MediaDatabase;
import app.overlay.FormatUtils;
import app.overlay.MediaUtils;
import app.overlay.PlayerPrefs;
import app.overlay.VideoPlayOpener;
import app.subtitle.dialog.VideoSetMenu;
import app.theme.color.ColorThemeData;
import app.wrap.item.FilterState;
import app.theme.ThemeManager2;
import app.cover.glide.ImageLoader;
import app.cover.glide.ImageRequest;
import app.cover.glide.MediaCoverRequest;
import app.cover.glide.MediaSetCover;
import com.squareup.otto.Subscribe;

import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private MusicRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private EmptyViewController emptyViewHelper;
    private FolderAdapter adapter;
    /**
     * The first entry of the last-played query, read by LastPlayedHolder.bind; null whenever the
     * header row is hidden.
     */
    private MediaItem lastPlayedItem;
    /**
     * Set true only by the delayed runnable in onRefresh, so that the next reloadData stops the
     * spinner and clears the flag.
     */
    private boolean refreshing = false;
    /**
     * Holds the show-last-played preference as read in loadData, so onDataLoaded follows the same
     * value that decided whether the last-played list was queried.
     */
    private boolean hasLastPlayed = false;

    public static VideoFragment newInstance() {
        VideoFragment fragment = new VideoFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    protected void reloadData() {
        // Ends a swipe refresh started by onRefresh; the spinner stops as the reload begins, not
        // when the data arrives.
        if (refreshing) {
            refreshLayout.setRefreshing(false);
            refreshing = false;
        }

        // Detaches any empty view first; onDataLoaded decides again through emptyViewHelper
        // whether the empty state or the list is shown.
        recyclerView.setEmptyView(null);
        super.reloadData();
    }

    /**
     * Always queries the folder list; the last-played list is queried only when the preference is
     * on and otherwise stays null in LoadedData.
     */
    @Override
    protected Object loadData(Object oldData) {
        LoadedData data = new LoadedData();
        data.folders = MediaDatabase.querySets(1, -6, true);
        MediaDatabase.updateSetFlags(data.folders);
        hasLastPlayed = PlayerPrefs.getInstance().isShowLastPlay();
        if (hasLastPlayed) {
            data.lastPlayedList = MediaDatabase.queryItemsInSet(1, new MediaSet(-2), true);
        }
        return data;
    }

    @Override
    protected void onDataLoaded(Object oldData, Object result) {
        // Nothing is applied until initViews has created the adapter.
        if (adapter != null) {
            LoadedData data = (LoadedData) result;
            // The header is shown only when the preference was on and the query returned at least
            // one item; an empty list hides it just as a disabled preference does.
            if (hasLastPlayed && data.lastPlayedList != null && data.lastPlayedList.size() > 0) {
                lastPlayedItem = data.lastPlayedList.get(0);
                // The header flag is set before setFolders because setFolders calls
                // notifyDataSetChanged, so the redraw already uses the new count and view types.
                adapter.setShowLastPlayed2(true);
            } else {
                lastPlayedItem = null;
                adapter.setShowLastPlayed2(false);
            }
            adapter.setFolders(data.folders);
            if (adapter.getItemCount() == 0) {
                emptyViewHelper.showEmpty();
            } else {
                emptyViewHelper.showList();
            }
        }
    }


    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        recyclerView = (MusicRecyclerView) rootView.findViewById(R.id.recyclerview);
        // Stable ids come from getItemId, which returns the position.
        recyclerView.setHasFixedSize(true);
        adapter = new FolderAdapter(inflater);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        // Disables the swipe gesture; a refresh comes only from a Cursor2 event through
        // clickToRefresh.
        refreshLayout.setEnabled(false);

        // Must run after the adapter exists, since updateLayoutManager calls adapter.setGridMode
        // and its span lookup reads adapter view types.
        updateLayoutManager(PlayerPrefs.getInstance().getDisplayStyle(), activity.getResources().getConfiguration());
        // The first load goes through reLoad, so it happens only if this FilterState passes
        // isNotModeZero.
        reLoad(FilterState.of(1, -1));

        emptyViewHelper = new EmptyViewController(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        emptyViewHelper.setText2(getResources().getString(R.string.no_video_file_tips_main));
        emptyViewHelper.setImageRes(R.drawable.vector_list_none);
    }


    @Subscribe
    public void reLoad(FilterState holder) {
        // Events whose state fails isNotModeZero are ignored.
        if (holder.isNotModeZero()) {
            reloadData();
        }
    }


    /**
     * Any Tag event reloads, so loadData reads the show-last-played preference again.
     */
    @Subscribe
    public void setShowLastPlayed(Tag holder) {
        reloadData();
    }

    @Subscribe
    public void setupLayoutManager(LayoutModeEvent event) {
        // Only layout-mode events of type 1 apply to this screen; their mode is used as the
        // display style.
        if (event.getType() == 1) {
            updateLayoutManager(event.getMode(), activity.getResources().getConfiguration());
        }
    }

    @Subscribe
    public void clickToRefresh(Cursor2 event) {
        // Shows the spinner at once; the reload itself comes from onRefresh after its delay.
        refreshLayout.measure(0, 0);
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    /**
     * Does nothing before initViews has set recyclerView. Style 0 is a grid of 3 columns on
     * tablets or in landscape, otherwise 2; a phone in portrait gets 2 columns. Any other style
     * uses a one-column grid with list rows. A new layout manager is always created.
     */
    public void updateLayoutManager(int displayStyle, Configuration newConfig) {
        if (recyclerView == null) {
            return;
        }
        if (displayStyle == 0) {
            int spanCount = 3;
            if (!ScreenUtils.isTablet(activity) && newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                spanCount = 2;
            }
            final GridLayoutManager gridManager = new GridLayoutManager(activity, spanCount);
            adapter.setGridMode(true);
            // the last-played row spans the full width
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header takes all columns, so in a 3-column grid it fills the row and
                    // every folder card takes 1.
                    return adapter.getItemViewType(position) == FolderAdapter.LAST_PLAYED_VIEW ? gridManager.getSpanCount() : 1;
                }
            });
            recyclerView.setLayoutManager(gridManager);
        } else {
            adapter.setGridMode(false);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the column count for the new orientation with the stored display style.
        updateLayoutManager(PlayerPrefs.getInstance().getDisplayStyle(), newConfig);
    }

    /**
     * Reloads on resume-status events; LastPlayedHolder.bind reads isResumeStatusOpen when it
     * draws the progress.
     */
    @Subscribe
    public void onResumeStatusChange(Range event) {
        reloadData();
    }

    @Subscribe
    public void onThemeChanged(ColorThemeData ev) {
        super.onThemeChanged(ev);
        if (adapter != null) {
            // Rebinds every row, and each bind calls applyTheme on its item view.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Waits 1200 before reloading; setting refreshing inside the runnable makes that
        // reloadData stop the spinner.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.measure(0, 0);
                refreshing = true;
                reloadData();
            }
        }, 1200L);
    }

    /**
     * When showLastPlayed is true, position 0 is the header and folders start at position 1. View
     * types are 3 for the header, 2 for a grid card and 1 for a list row. Ids equal positions, so
     * a folder's id shifts by one when the header appears or disappears.
     */
    private class FolderAdapter extends RecyclerAdapter {
        public static final int LAST_PLAYED_VIEW = 3;
        private List<MediaSet> folders;
        private LayoutInflater inflater;
        private boolean gridMode;
        private boolean showLastPlayed;


        public FolderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Replaces the list and redraws; a null list gives a count of 0.
         */
        public void setFolders(List<MediaSet> folders) {
            this.folders = folders;
            notifyDataSetChanged();
        }

        /**
         * Only stored; getItemViewType and onBindItemHolder read it, so it shows on the next
         * layout or bind.
         */
        public void setGridMode(boolean gridMode) {
            this.gridMode = gridMode;
        }

        public void setShowLastPlayed2(boolean showLastPlayed) {
            this.showLastPlayed = showLastPlayed;
        }
        @Override
        public int getItemViewType(int position) {
            // With the header in grid mode, position 0 gives 3 and position 1 gives 2; without it,
            // position 0 is a folder of type 2 or 1.
            if (showLastPlayed) {
                if (position == 0) {
                    return LAST_PLAYED_VIEW;
                }
                return gridMode ? 2 : 1;
            }
            return gridMode ? 2 : 1;
        }

        @Override
        public int getDataCount() {
            // Four folders with the header give 5; a null folder list gives 0 even when the header
            // flag is set.
            if (showLastPlayed) {
                return folders != null ? folders.size() + 1 : 0;
            } else {
                return folders != null ? folders.size() : 0;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public BaseViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            // Type 2 uses the grid card layout; any other type uses the list row layout.
            if (viewType == LAST_PLAYED_VIEW) {
                return new LastPlayedHolder(inflater.inflate(R.layout.layout_video_last_played_item, parent, false));
            } else if (viewType == 2) {
                return new FolderHolder(inflater.inflate(R.layout.layout_video_folder_item, parent, false));
            } else {
                return new FolderHolder(inflater.inflate(R.layout.layout_video_folder_list_item, parent, false));
            }
        }

        @Override
        public void onBindItemHolder(BaseViewHolder holder, int position) {
            if (position == 0 && showLastPlayed) {
                ((LastPlayedHolder) holder).bind();
            } else {
                // Removes the header offset: with the header shown, position 3 binds
                // folders.get(2).
                MediaSet folder = folders.get(showLastPlayed ? position - 1 : position);
                ((FolderHolder) holder).bind(folder, gridMode);
            }
        }
    }

    /**
     * Binds lastPlayedItem with its name, start time and duration and an optional progress bar; a
     * click queries the database again instead of using lastPlayedItem.
     */
    private class LastPlayedHolder extends RecyclerAdapter.BaseViewHolder implements View.OnClickListener {
        View itemRoot;
        AppCompatImageView thumbnail;
        TextView nameText;
        TextView timeText;
        ProgressBar progressBar;
        TextView percentText;
        TextView lastPlay1Text;
        TextView lastPlay2Text;
        private String unknownText;

        public LastPlayedHolder(View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(R.id.video_last_played_item_root);
            thumbnail = (AppCompatImageView) itemView.findViewById(R.id.video_last_played_item_image);
            nameText = (TextView) itemView.findViewById(R.id.video_last_played_item_name);
            timeText = (TextView) itemView.findViewById(R.id.video_last_played_item_time);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            percentText = (TextView) itemView.findViewById(R.id.txt_video_last_played_percent);
            unknownText = VideoFragment.this.getString(R.string.text_unknown);

            lastPlay1Text = (TextView) itemView.findViewById(R.id.last_play1);
            lastPlay2Text = (TextView) itemView.findViewById(R.id.last_play2);

            itemView.setOnClickListener(this);
        }

        public void bind() {
            // With no item the holder keeps whatever it showed before.
            if (lastPlayedItem == null) {
                return;
            }

            nameText.setText(TextUtils.isEmpty(lastPlayedItem.getTitle()) ? ((BaseActivity) activity).getString(R.string.text_unknown) : MediaUtils.getDisplayName(lastPlayedItem));
            // timeText reads start time then duration. When the duration is 0 or less it shows
            // "00:00 / " followed by the unknown text.
            String totalTime = lastPlayedItem.getDuration() <= 0 ? "00:00" : FormatUtils.formatDuration(lastPlayedItem.getStartTime());
            String progressTime = lastPlayedItem.getDuration() <= 0 ? unknownText : FormatUtils.formatDuration(lastPlayedItem.getDuration());

            // Progress appears only when the duration and start time are positive and the
            // resume-status preference is on.
            if (lastPlayedItem.getDuration() > 0 && lastPlayedItem.getStartTime() > 0 && PlayerPrefs.getInstance().isResumeStatusOpen()) {
                // Integer division: a start time of 30000 over a duration of 120000 gives 25. A
                // start time of 500 over 120000 gives 0, which hides the bar and the percentage
                // and shows lastPlay2Text instead of lastPlay1Text.
                int percentage = lastPlayedItem.getStartTime() * 100 / lastPlayedItem.getDuration();
                progressBar.setProgress(percentage);
                progressBar.setVisibility(percentage == 0 ? View.GONE : View.VISIBLE);
                percentText.setText(percentage + "%");
                percentText.setVisibility(percentage == 0 ? View.GONE : View.VISIBLE);
                // The progress drawable is picked by whether the current theme is white.
                if (ThemeManager2.getInstance().getCurrentTheme().isWhiteTheme()) {
                    progressBar.setProgressDrawable(VideoFragment.this.getResources().getDrawable(R.drawable.main_play_progress_drawable));

                } else {
                    progressBar.setProgressDrawable(VideoFragment.this.getResources().getDrawable(R.drawable.main_play_progress_drawable_white));
                }
                lastPlay1Text.setVisibility(percentage == 0 ? View.GONE : View.VISIBLE);
                lastPlay2Text.setVisibility(percentage == 0 ? View.VISIBLE : View.GONE);
            } else {
                // Without progress, lastPlay2Text is always the visible label.
                lastPlay1Text.setVisibility(View.GONE);
                lastPlay2Text.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                percentText.setVisibility(View.GONE);
            }
            timeText.setText(totalTime + " / " + progressTime);
            ImageRequest request = new MediaCoverRequest(lastPlayedItem);
            request.setPlaceholder(MediaSetUtil.getDefaultFrameIcon(false, false));
            ImageLoader.loadCoverWithPalette(thumbnail, request);
            ThemeManager2.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            // The query runs on TaskExecutor, and the player opens on the main thread through
            // MainHandler. The current last-played item is played together with the other items of
            // its folder, so a stale header still opens the newest entry. An empty result only
            // shows a toast.
            TaskExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final List<MediaItem> clickedList = MediaDatabase.queryItemsInSet(1, new MediaSet(-2), true);
                    if (clickedList.isEmpty()) {
                        ToastUtil.show(activity, R.string.none_last_play_video);
                    } else {
                        final MediaItem item = clickedList.get(0);

                        final List<MediaItem> itemList = MediaUtils.getSameFolderItems(item);

                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {

                                VideoPlayOpener.playVideoAfterAd(activity, itemList, item);

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Binds one folder as a grid card or a list row. A tap opens the folder, the more button opens
     * VideoSetMenu, and a long press opens the folder edit screen.
     */
    private class FolderHolder extends RecyclerAdapter.BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView thumbnail;
        TextView nameText;
        TextView countText;
        TextView pathText;
        TextView recentFlag;
        ImageView moreButton;

        private MediaSet folder;

        public FolderHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.video_folder_item_image);
            nameText = (TextView) itemView.findViewById(R.id.video_folder_item_name);
            countText = (TextView) itemView.findViewById(R.id.video_folder_item_count);
            pathText = (TextView) itemView.findViewById(R.id.video_folder_item_path);
            recentFlag = (TextView) itemView.findViewById(R.id.tv_recent_add_flag);
            moreButton = (ImageView) itemView.findViewById(R.id.video_folder_item_more);
            moreButton.setOnClickListener(this);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(MediaSet folder, final boolean isGrid) {
            this.folder = folder;
            nameText.setText(folder.getDes());

            // Grid cards show the count in parentheses and the name in pathText. List rows hide
            // countText and join them: 1 gives "1 video    " then the name, 3 gives "3 videos
            // ", and 0 takes the singular form.
            if (isGrid) {
                countText.setVisibility(View.VISIBLE);
                countText.setText("(" + folder.getMusicCount() + ")");
                pathText.setText(folder.getName());
            } else {
                countText.setVisibility(View.GONE);

                String folderName = folder.getMusicCount() + (folder.getMusicCount() > 1 ? " videos    " : " video    ") + folder.getName();
                pathText.setText(folderName);
            }

            // The recent-add flag follows the folder's isSelected state.
            recentFlag.setVisibility(folder.isSelected() ? View.VISIBLE : View.GONE);

            ImageRequest request = new MediaSetCover(folder);
            request.setPlaceholder(MediaSetUtil.getDefaultFrameIcon(false, false));
            ImageLoader.loadCoverWithPalette(thumbnail, request);
            ThemeManager2.getInstance().applyTheme(itemView);

            // The folder name gets the theme colour only when the mark-last-media preference is on
            // and UiUtils reports this folder as the current set.
            if (PlayerPrefs.getInstance().isMarkLastMedia()) {
                if (UiUtils.isCurrentSet(folder)) {
                    nameText.setTextColor(ThemeManager2.getInstance().getCurrentTheme().getThemeColor());
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The row and the more button share this listener and are told apart by view identity.
            if (v == moreButton) {
                new VideoSetMenu((BaseActivity) activity, folder).show(v);
            } else {
                FolderVideoActivity.start(activity, folder);
                // Opening a folder also marks an ad as pending.
                AdHelper.setAdPending(true);
            }
        }


        @Override
        public boolean onLongClick(View v) {
            // Flags MediaQueue and adds this folder to it before opening VideoFolderEditActivity.
            // Returning true consumes the long press, so no click follows it.
            MediaQueue.getInstance().setFlagged(true);
            MediaQueue.getInstance().addSet(folder);
            AndroidUtil.start(activity, VideoFolderEditActivity.class);
            return true;
        }
    }

    /**
     * Carries both query results from loadData to onDataLoaded.
     */
    private static class LoadedData {
        List<MediaSet> folders;
        List<MediaItem> lastPlayedList;
    }
}
