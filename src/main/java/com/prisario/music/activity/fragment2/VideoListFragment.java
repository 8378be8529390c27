/*
 * Shows the videos of one media set in a RecyclerView as a grid, a list or full-name rows, with a
 * header row and, for set -1 outside selector state, a gift entry spliced into the list. loadData
 * builds a VideoData holding the set's items (or the hidden videos for set -14) and the items of
 * set -2. onDataLoaded then feeds that data through the gift step into VideoAdapter, restores
 * selection from MediaQueue, switches the empty view and scrolls. Selection lives both in
 * adapter.selectedItems and in the MediaQueue singleton, and every toggle updates the two
 * together. Otto @Subscribe handlers and the app wall listener trigger reloads, gift re-insertion
 * or a new layout manager.
 */
package com.prisario.music.activity.fragment2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.data.listener.AppWallDataListener;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.model.video.MediaQueue;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.decoration.ItemDivider;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.holder.EmptyViewController;
import com.prisario.music.activity.video.ActivityAddVideoToPlayList;
import com.prisario.music.activity.video.FolderVideoActivity;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoEditActivity;
import com.prisario.music.activity.video.VideoPlayListSeconderyActivity;
import com.prisario.music.activity.video.VideoPlayListSeconderyEditActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import app.intent.ClickThrottle;
import com.lb.library.DensityUtils;
import com.lb.library.MainHandler;
import com.lb.library.ListUtil;
import com.lb.library.ScreenUtils;
import com.lb.library.TimeUtil;
import com.lb.library.ToastUtil;
import com.lb.library.thread.TaskExecutor;

import app.media.playlist.MediaDatabase;
import app.wrap.item.FilterState;
import app.wrap.item.MediaItemHolder;
import app.cover.glide.ImageLoader;
import app.cover.glide.ImageRequest;
import app.cover.glide.MediaCoverRequest;
import app.wrap.item.MediaItemHolder;
import app.overlay.FormatUtils;
import app.overlay.MediaUtils;
import app.overlay.PlayerPrefs;
import app.overlay.VideoPlayOpener;
import app.theme.ActionHandler;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.equalizer.model.Cursor2;
import app.equalizer.model.LayoutModeEvent;
import app.equalizer.model.Range;
import app.video.hide.MediaHider;
import app.subtitle.dialog.VideoItemMenu;
import app.intent.AdHelper;
import app.intent.MediaSetUtil;
import app.intent.UiUtils;
import com.squareup.otto.Subscribe;
import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AppWallDataListener, View.OnClickListener {
    /**
     * Assigned only when loading the hidden set (-14), so for any other set it keeps its earlier
     * value, which is 0 for a new fragment.
     */
    private int videoCount;

    /**
     * Null until initViews runs, which is why onThemeChanged and onDataLoaded check it before use.
     */
    public VideoAdapter adapter;

    private SwipeRefreshLayout refreshLayout;
    private MusicRecyclerView recyclerView;
    private ItemDivider itemDecoration;
    private GridLayoutManager layoutManager;

    /**
     * Filled in initViews from the arguments. Its id picks the behaviour: -1 gets the gift, header
     * and last-played rows, -14 loads hidden videos, -2 is also queried for recent items, and
     * positive ids get the add-videos button and open the playlist edit screen on long press.
     */
    private MediaSet mediaSet;

    private EmptyViewController emptyView;

    /**
     * Set to true by the delayed runnable in onRefresh and read by onDataLoaded, which stops the
     * spinner and clears the flag.
     */
    private boolean refreshing = false;
    /**
     * The gift last applied to the list; onStart and onDataChanged compare against it to skip
     * re-inserting the same gift, and GiftViewHolder opens it on click.
     */
    private GiftEntity giftEntity;

    private MediaItem clickedItem;

    private MediaItem lastPlayedItem = null;
    /**
     * Index among the visible items of the first queued item, set when an edit screen scrolls to
     * it in onDataLoaded.
     */
    private int lastPlayedPosition = -1;

    /**
     * Both values go into the fragment arguments, so they can be read back after the system
     * recreates the fragment; selector state turns the list into a selection screen.
     */
    public static VideoListFragment newInstance(MediaSet mediaSet, boolean isSelectorState) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putParcelable("set", mediaSet);
        args.putBoolean("selector_state", isSelectorState);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Falls back to the set built by MediaSetUtil.createSongsSet with id -1 when there are no
     * arguments or no "set" entry.
     */
    private MediaSet getMediaSetArgument() {
        MediaSet set = getArguments() != null ? getArguments().getParcelable("set") : null;
        return set == null ? MediaSetUtil.createSongsSet(activity, -1) : set;
    }

    /**
     * Needs the arguments to be present, as newInstance guarantees.
     */
    private boolean isSelectorState() {
        return getArguments().getBoolean("selector_state");
    }

    public int getVideoCount() {
        return videoCount;
    }

    /**
     * Does nothing while selectedItems is null, which holds until edit mode has been switched on.
     * Both selection stores are cleared first, then filled with the visible items (gift excluded)
     * when selecting, so they stay equal.
     */
    public void selectAllItems(boolean selected) {
        if (adapter.selectedItems != null) {
            adapter.selectedItems.clear();
            MediaQueue.getInstance().clearItems();
            if (selected) {
                adapter.selectedItems.addAll(adapter.getVisibleItems());
                MediaQueue.getInstance().addItems(adapter.getVisibleItems());
            }
            adapter.updateEditState();
        }
    }

    /**
     * Rebuilds the layout manager for a display style and keeps the scroll position. Style 0 is a
     * grid whose column count depends on device and orientation; any other style is one column.
     * The divider stays attached only in view mode 2.
     */
    public void updateLayoutManager(int displayStyle, Configuration config) {
        if (recyclerView != null) {
            // The first visible position is read from the old manager before it is replaced; it
            // stays -1 when there is no manager yet or nothing is visible, and then no scroll is
            // restored.
            int p = -1;
            if (layoutManager != null) {
                p = layoutManager.findFirstVisibleItemPosition();
            }
            if (displayStyle == 0) {
                // A phone in portrait gets 2 columns; a tablet, or any device in landscape, gets
                // 3.
                int column = ScreenUtils.isTablet(activity) || config.orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;
                layoutManager = new GridLayoutManager(activity, column);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                    @Override
                    public int getSpanSize(int position) {
                        // the header and the last played entry take the whole row
                        int type = adapter.getItemViewType(position);
                        // With 3 columns, the header and the last-played row return 3 and each
                        // video returns 1.
                        return type == 6 || type == 7 ? layoutManager.getSpanCount() : 1;
                    }
                });
            } else {
                layoutManager = new GridLayoutManager(activity, 1);
            }
            // The view mode is set before the new manager is attached, so the rows bound
            // afterwards use the new mode.
            adapter.setViewMode(displayStyle);
            if (p != -1) {
                layoutManager.scrollToPositionWithOffset(p, 0);
            }
            // The decoration is always removed before being added, so it is never attached twice;
            // it remains only when the view mode is 2.
            if (adapter.getViewMode() != 2) {
                recyclerView.removeItemDecoration(itemDecoration);
            } else {
                recyclerView.removeItemDecoration(itemDecoration);
                recyclerView.addItemDecoration(itemDecoration);
            }
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * Recolours the divider for dark or light themes, then applies the same view-mode 2 rule as
     * updateLayoutManager and rebinds every row so holders pick up the new theme.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (adapter != null) {
            if (theme.isDarkStyle()) {
                // The divider is detached before its colour changes and attached again afterwards,
                // so the list draws it with the new colour.
                recyclerView.removeItemDecoration(itemDecoration);
                itemDecoration.setColor(-723724);
            } else {
                recyclerView.removeItemDecoration(itemDecoration);
                itemDecoration.setColor(0x0DF4F4F4);
            }
            recyclerView.addItemDecoration(itemDecoration);
            if (adapter.getViewMode() != 2) {
                recyclerView.removeItemDecoration(itemDecoration);
            } else {
                recyclerView.removeItemDecoration(itemDecoration);
                recyclerView.addItemDecoration(itemDecoration);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    /**
     * Builds the data that onDataLoaded receives, from either the set's items or the hidden
     * videos, plus the items of set -2.
     */
    @Override
    protected Object loadData(Object o) {
        PlayerPrefs playerPrefs = PlayerPrefs.getInstance();
        playerPrefs.isShowLastPlay();
        VideoData videoData = new VideoData();
        // -14 is the private (hidden) video set
        if (mediaSet.getId() == -14) {
            List<MediaItem> hiddenList = MediaHider.loadHiddenVideos();
            videoCount = hiddenList.size();
            videoData.items = hiddenList;
        } else {
            videoData.items = MediaDatabase.queryItemsInSet(1, mediaSet, true);
        }
        // Used in onDataLoaded to choose the scroll target when no item is playing.
        videoData.recentItems = MediaDatabase.queryItemsInSet(1, new MediaSet(-2), true);
        // The queue survives only when it is flagged, as onLongClick does before opening an edit
        // screen; the edit screen's own load then keeps the long-pressed item and turns it into
        // the initial selection.
        if (!MediaQueue.getInstance().isFlagged()) {
            MediaQueue.getInstance().clearItems();
        }
        return videoData;
    }

    /**
     * Finds the views, sets up the empty view for the current set, builds the adapter and layout
     * manager, starts the first load and registers with the app wall.
     */
    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        // Pull-to-refresh is enabled only inside the folder and secondary playlist screens, and
        // never in selector state.
        if (activity instanceof FolderVideoActivity || activity instanceof VideoPlayListSeconderyActivity) {
            if (!isSelectorState()) {
                refreshLayout.setEnabled(true);
                refreshLayout.setOnRefreshListener(this);
            } else {
                refreshLayout.setEnabled(false);
            }
        } else {
            refreshLayout.setEnabled(false);
        }
        recyclerView = rootView.findViewById(R.id.recyclerview);
        // One dp divider; it is attached or detached later depending on the view mode.
        itemDecoration = new ItemDivider(DensityUtils.dp2px(activity, 1), 0x0DF4F4F4);
        mediaSet = getMediaSetArgument();
        emptyView = new EmptyViewController(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        // Positive set ids get an empty-state button that opens the screen for adding videos to
        // this set.
        if (mediaSet.getId() > 0) {
            emptyView.setText2(activity.getString(R.string.no_video_in_play_list));
            emptyView.setShowButton(true);
            emptyView.setButtonText(activity.getString(R.string.add_videos));
            emptyView.setButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityAddVideoToPlayList.start3(activity, mediaSet);
                }
            });
        }

        // This chain runs after the block above, so for positive ids the text from its last branch
        // is the one that remains.
        if (mediaSet.getId() == -14) {
            emptyView.setText2(((BaseActivity) activity).getString(R.string.no_video_file_tips_private));
        } else if (mediaSet.getId() == -2) {
            emptyView.setText2(((BaseActivity) activity).getString(R.string.no_recent_history_tips));
        } else {
            emptyView.setText2(((BaseActivity) activity).getString(R.string.no_video_file_tips_main));
        }


        // The adapter must exist before updateLayoutManager, because the span lookup and
        // setViewMode both use it.
        adapter = new VideoAdapter(inflater);
        updateLayoutManager(PlayerPrefs.getInstance().getDisplayStyle(), getResources().getConfiguration());
        recyclerView.setAdapter(adapter);
        reloadData();
        // Paired with the removal in onDestroyView, so app wall callbacks stop once the view is
        // gone.
        AppWallManager.getInstance().addDataListener(this);
    }

    /**
     * Receives the VideoData from loadData and rebuilds the list state.
     */
    @Override
    protected void onDataLoaded(Object o, Object data) {
        if (refreshing) {
            refreshLayout.setRefreshing(false);
            refreshing = false;
        }
        if (adapter != null) {
            VideoData videoData = (VideoData) data;
            // First holds the gift index in the list; -1 means no gift.
            Pair<Integer, List<MediaItem>> pair = new Pair<>(-1, videoData.items);
            Pair<Integer, List<MediaItem>> giftPair = null;
            // The gift is applied only to set -1 outside selector state; when applyGiftToList
            // returns null, the plain list is kept.
            if (mediaSet.getId() == -1 && !isSelectorState()) {
                giftPair = MediaSetUtil.applyGiftToList(pair, giftEntity);
            }
            if (giftPair != null) {
                pair = giftPair;
            }
            // setEditMode(true) starts a new, empty selection list, so the earlier selection is
            // rebuilt from MediaQueue just below.
            adapter.setEditMode(isSelectorState());
            adapter.setData(pair.second, (Integer) pair.first);
            if (isSelectorState() && !MediaQueue.getInstance().isItemsEmpty()) {
                adapter.getSelectedItems().addAll(MediaQueue.getInstance().getItems());
            }
            // getItemCount is 0 for an empty list even in modes with a header, so an empty set
            // shows only the empty view.
            if (adapter.getItemCount() > 0) {
                emptyView.showList();
            } else {
                emptyView.showEmpty();
            }

            // The last-played row is switched off on every load, so getItemCount never adds its
            // extra row after this point.
            adapter.setShowLastPlayed(false);
            recyclerView.removeItemDecoration(this.itemDecoration);
            this.itemDecoration.setDrawLast(false);
            // The top divider is drawn only in MainActivity for sets other than -1.
            this.itemDecoration.setDrawFirst(this.activity instanceof MainActivity && this.mediaSet.getId() != -1);
            this.recyclerView.addItemDecoration(this.itemDecoration);

            // An edit screen that has nothing left to show finishes itself; otherwise it scrolls
            // to the first queued item, normally the one long-pressed to open it.
            if (this.activity instanceof VideoEditActivity) {
                adapter.updateEditState();
                if (adapter.getVisibleItems().size() != 0) {
                    if (isSelectorState() && !MediaQueue.getInstance().isItemsEmpty()) {
                        lastPlayedPosition = adapter.getVisibleItems().indexOf(MediaQueue.getInstance().getItems().get(0));
                        layoutManager.scrollToPosition(lastPlayedPosition);
                    }
                } else {
                    ((VideoEditActivity) this.activity).finish();
                }
            } else if (this.activity instanceof VideoPlayListSeconderyEditActivity) {
                adapter.updateEditState();
                if (adapter.getVisibleItems().size() != 0) {
                    if (isSelectorState() && !MediaQueue.getInstance().isItemsEmpty()) {
                        lastPlayedPosition = adapter.getVisibleItems().indexOf(MediaQueue.getInstance().getItems().get(0));
                        layoutManager.scrollToPosition(lastPlayedPosition);
                    }
                } else {
                    ((VideoPlayListSeconderyEditActivity) this.activity).finish();
                }
            } else if (PlayerPrefs.getInstance().isScrollToLastMedia()) {
                MediaItem currentItem = AudioController.getInstance().getCurrentItem();
                // An item missing from the list gives -1, so the scroll below goes to position 0,
                // the header.
                int position = videoData.recentItems.isEmpty() || currentItem.getMediaId() != -1 ? videoData.items.indexOf(AudioController.getInstance().getCurrentItem()) : videoData.items.indexOf(videoData.recentItems.get(0));
                // shifted by one for the header row
                layoutManager.scrollToPosition(position + 1);
            }

            // The same view-mode 2 rule as in updateLayoutManager, applied again after the
            // decoration was re-added above.
            if (adapter.getViewMode() != 2) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
        }
    }

    /**
     * The floating button follows the list's scrolling and sends clicks to onClick here, which
     * opens the add-videos screen.
     */
    @Override
    public void attachFloatingViews(CustomFloatingActionButton button, RecyclerLocationView view) {
        super.attachFloatingViews(button, view);
        if (button != null) {
            button.attachRecyclerView(recyclerView, this);
            button.setImageResource(R.drawable.ic_add);
        }
    }

    /**
     * Shows the spinner at once; the reload itself starts after the 1200 ms delay in onRefresh.
     */
    @Subscribe
    public void clickToRefresh(Cursor2 refreshEvent) {
        refreshLayout.measure(0, 0);
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_float_button) {
            ActivityAddVideoToPlayList.start3(activity, mediaSet);
        }
    }

    /**
     * Orientations other than landscape and portrait leave the layout alone; the others recompute
     * the column count.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateLayoutManager(PlayerPrefs.getInstance().getDisplayStyle(), newConfig);
        }
    }

    /**
     * Called when the app wall data changes. For set -1 outside selector state, a gift equal to
     * the current one is ignored; a new gift is marked shown and spliced into the items already
     * loaded, at the index held by the adapter.
     */
    @Override
    public void onDataChanged() {
        if (mediaSet.getId() == -1 && !isSelectorState()) {
            GiftEntity gift = AppWallManager.getInstance().getGift();
            if (ListUtil.isEqual(gift, giftEntity)) {
                return;
            }
            AppWallManager.getInstance().markGiftShown(gift);
            giftEntity = gift;
            Pair<Integer, List<MediaItem>> pair = MediaSetUtil.applyGiftToList(new Pair<>(adapter.lastPlayedIndex, adapter.items), gift);
            if (pair != null) {
                adapter.setData(pair.second, (Integer) pair.first);
            }
        }
    }

    @Override
    public void onDestroyView() {
        AppWallManager.getInstance().removeDataListener(this);
        super.onDestroyView();
    }

    /**
     * Only events for which isNotModeZero is true reload the list.
     */
    @Subscribe
    public void onMediaQueueChanged(FilterState changeEvent) {
        if (changeEvent.isNotModeZero()) {
            reloadData();
        }
    }

    /**
     * Any Range event reloads the list, so the progress bars are rebuilt.
     */
    @Subscribe
    public void onResumeStatusChange(Range record) {
        reloadData();
    }

    /**
     * Same gift step as onDataChanged, except that the gift is marked shown before the equality
     * check, so it is marked even when unchanged.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mediaSet.getId() == -1 && !isSelectorState()) {
            GiftEntity gift = AppWallManager.getInstance().getGift();
            AppWallManager.getInstance().markGiftShown(gift);
            if (ListUtil.isEqual(gift, giftEntity)) {
                return;
            }
            giftEntity = gift;
            Pair<Integer, List<MediaItem>> pair = MediaSetUtil.applyGiftToList(new Pair<>(adapter.lastPlayedIndex, adapter.items), gift);
            if (pair != null) {
                adapter.setData(pair.second, (Integer) pair.first);
            }
        }
    }

    /**
     * Copies the posted item into every matching entry without notifying the adapter, so rows
     * change on their next bind. onVideoSubtitleChange takes the same event type, so a post
     * reaches both handlers and also schedules a refresh.
     */
    @Subscribe
    public void onSubtitlePositionChanged(MediaItemHolder holder) {
        if (holder.getItem() != null && this.adapter.items != null) {
            MediaItem mediaItem = holder.getItem();
            for (MediaItem item : this.adapter.items) {
                if (mediaItem.equals(item)) {
                    item.copyFrom(mediaItem);
                }
            }
        }
    }

    @Subscribe
    public void onVideoSubtitleChange(MediaItemHolder event) {
        onRefresh();
    }

    /**
     * Only events of type 1 apply; their mode becomes the display style passed to
     * updateLayoutManager.
     */
    @Subscribe
    public void setupLayoutManager(LayoutModeEvent model) {
        if (model.getType() == 1) {
            updateLayoutManager(model.getMode(), activity.getResources().getConfiguration());
        }
    }

    /**
     * Delays the reload by 1200 ms and sets refreshing, so onDataLoaded stops the spinner when the
     * data arrives.
     */
    @Override
    public void onRefresh() {
        refreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshLayout.measure(0, 0);
                refreshing = true;
                reloadData();
            }
        }, 1200);
    }

    /**
     * Maps the loaded items onto rows. In edit or folder mode, row 0 is the header and row n shows
     * item n-1. For set -1, row 0 is the header, row 1 is the last-played row when it is shown,
     * and the items follow. For any other set, rows map straight to items with no header. Types 0,
     * 1 and 2 are the view modes, 3 to 5 are gift rows, 6 is last played and 7 is the header.
     */
    public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<MediaItem> items;
        /**
         * Null until setEditMode(true); kept equal to the MediaQueue contents by every toggle.
         */
        private List<MediaItem> selectedItems;

        // position of the inserted gift entry in items, -1 when there is none
        private int lastPlayedIndex = -1;
        /**
         * True in selector state; the holders show checkboxes instead of the more button.
         */
        public boolean editMode;
        /**
         * Adds the last-played row at position 1 for set -1; onDataLoaded always sets it to false.
         */
        public boolean showLastPlayed;

        /**
         * 0 grid, 1 list, anything else full name, as onCreateViewHolder maps it.
         */
        public int viewMode;

        private LayoutInflater inflater;

        public VideoAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Does nothing outside edit mode. In edit mode it rebinds every row, then shows the
         * selected count in VideoEditActivity or the all-selected state in the playlist edit
         * screen.
         */
        private void updateEditState() {
            if (editMode) {
                notifyDataSetChanged();
                if (activity instanceof VideoEditActivity) {
                    ((VideoEditActivity) activity).updateTitle(selectedItems.size());
                } else if (activity instanceof VideoPlayListSeconderyEditActivity) {
                    ((VideoPlayListSeconderyEditActivity) activity).updateSelectState(selectedItems.size() == adapter.getVisibleItems().size());
                }
            }
        }

        /**
         * Returns a new list, so callers can change it without affecting items. For example, 5
         * items with the gift at index 2 give 4 visible items; this list is what header counts,
         * select-all and playback use.
         */
        private List<MediaItem> getVisibleItems() {
            List<MediaItem> visibleList = new ArrayList<>();
            if (items != null) {
                visibleList.clear();
                visibleList.addAll(items);
            }
            // The gift entry, when present at any index, is removed.
            if (lastPlayedIndex >= 0) {
                visibleList.remove(lastPlayedIndex);
            }
            return visibleList;
        }

        /**
         * With 10 items: edit or folder mode gives 11, set -1 gives 11 (12 with the last-played
         * row), and other sets give 10. An empty or null list gives 0, so the header disappears
         * too.
         */
        @Override
        public int getItemCount() {
            if (items != null && !items.isEmpty()) {
                if (editMode || isFolderMode()) {
                    return items.size() + 1;
                } else {
                    if (mediaSet.getId() == -1) {
                        return showLastPlayed ? items.size() + 2 : items.size() + 1;
                    }
                    return items.size();
                }
            }
            return 0;
        }

        /**
         * The gift row is the row whose position matches lastPlayedIndex shifted past the header
         * (and past the last-played row when shown). With no gift (-1) the shifted value is 0 or
         * 1, and those positions have already returned the header or last-played type, so no gift
         * type is produced.
         */
        @Override
        public int getItemViewType(int position) {
            if (editMode || isFolderMode()) {
                if (position == 0) {
                    return 7;
                } else {
                    return viewMode;
                }
            } else {
                if (mediaSet.getId() == -1) {
                    if (position == 0) {
                        return 7;
                    }
                    if (showLastPlayed && position == 1) {
                        return 6;
                    }
                    if (showLastPlayed ? lastPlayedIndex + 2 == position : lastPlayedIndex + 1 == position) {
                        if (viewMode == 0) {
                            return 4;
                        }
                        if (viewMode == 2) {
                            return 5;
                        }
                        return 3;
                    }
                }
            }
            return viewMode;
        }

        public List<MediaItem> getSelectedItems() {
            return selectedItems;
        }

        public int getViewMode() {
            return viewMode;
        }

        /**
         * True inside the folder and secondary playlist activities; these screens always have a
         * header row, as in edit mode.
         */
        public boolean isFolderMode() {
            return activity instanceof FolderVideoActivity || activity instanceof VideoPlayListSeconderyActivity;
        }

        /**
         * Stores the given list reference and the gift index, then rebinds everything.
         */
        public void setData(List<MediaItem> items, int lastPlayedIndex) {
            this.items = items;
            this.lastPlayedIndex = lastPlayedIndex;
            notifyDataSetChanged();
        }

        /**
         * Turning edit mode off keeps the old selection list; turning it on always starts an empty
         * one.
         */
        public void setEditMode(boolean isEditMode) {
            this.editMode = isEditMode;
            if (editMode) {
                selectedItems = new ArrayList<>();
            }
        }

        public void setShowLastPlayed(boolean showLastPlayed) {
            this.showLastPlayed = showLastPlayed;
        }

        public void setViewMode(int viewMode) {
            this.viewMode = viewMode;
        }

        /**
         * Must use the same position layout as getItemViewType, because each branch casts the
         * holder to the class onCreateViewHolder made for that type. Normal rows pick their holder
         * class from viewMode, gift rows from the holder's own view type.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = holder.getItemViewType();
            if (editMode || isFolderMode()) {
                if (position == 0) {
                    ((HeaderViewHolder) holder).bindHeader(getVisibleItems());
                    return;
                }
                // Shifted by one for the header row, so row 1 shows item 0.
                MediaItem item = items.get(position - 1);
                if (viewMode == 1) {
                    ((ListViewHolder) holder).bindItem(item);
                    return;
                } else if (viewMode == 0) {
                    ((GridViewHolder) holder).bindItem(item);
                    return;
                } else {
                    ((FullNameViewHolder) holder).bindItem(item);
                    return;
                }
            } else {
                if (mediaSet.getId() == -1) {
                    if (position == 0) {
                        ((HeaderViewHolder) holder).bindHeader(getVisibleItems());
                        return;
                    } else {
                        if (showLastPlayed && position == 1) {
                            ((LastPlayedViewHolder) holder).setLargeLayout(viewMode == 2);
                            return;
                        } else {
                            // Skips the header and, when shown, the last-played row; with that
                            // row, position 2 shows item 0.
                            MediaItem item = items.get(showLastPlayed ? position - 2 : position - 1);

                            if (viewType == 3 || viewType == 4 || viewType == 5) {
                                ((GiftViewHolder) holder).bindItem(item);
                            } else if (viewMode == 1) {
                                ((ListViewHolder) holder).bindItem(item);
                            } else if (viewMode == 0) {
                                ((GridViewHolder) holder).bindItem(item);
                            } else {
                                ((FullNameViewHolder) holder).bindItem(item);
                            }
                        }
                    }
                } else {
                    // No header for these sets, so positions match item indexes directly.
                    MediaItem item = items.get(position);
                    if (viewType == 3 || viewType == 4 || viewType == 5) {
                        ((GiftViewHolder) holder).bindItem(item);
                    } else if (viewMode == 1) {
                        ((ListViewHolder) holder).bindItem(item);
                    } else if (viewMode == 0) {
                        ((GridViewHolder) holder).bindItem(item);
                    } else {
                        ((FullNameViewHolder) holder).bindItem(item);
                    }
                }
            }
        }

        /**
         * Gift types 3, 4 and 5 use the list, grid and full-title gift layouts. Any type not named
         * here, including view mode 2, gets the full-name holder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 3) {
                return new GiftViewHolder(inflater.inflate(R.layout.layout_video_list_gift_item, parent, false));
            } else if (viewType == 4) {
                return new GiftViewHolder(inflater.inflate(R.layout.layout_video_grid_gift_item, parent, false));
            } else if (viewType == 5) {
                return new GiftViewHolder(inflater.inflate(R.layout.layout_video_full_title_list_gift_item, parent, false));
            }
            if (viewType == 6) {
                return new LastPlayedViewHolder(inflater.inflate(R.layout.layout_video_list_item_last_played, parent, false));
            } else if (viewType == 7) {
                return new HeaderViewHolder(inflater.inflate(R.layout.layout_video_list_item_top, parent, false));
            } else {
                if (viewType == 0) {
                    return new GridViewHolder(inflater.inflate(R.layout.layout_video_list_item_grid, parent, false));
                } else if (viewType == 1) {
                    return new ListViewHolder(inflater.inflate(R.layout.layout_video_list_item_list, parent, false));
                } else {
                    return new FullNameViewHolder(inflater.inflate(R.layout.layout_video_list_item_full_name, parent, false));
                }
            }
        }
    }

    /**
     * Carries the result of loadData to onDataLoaded.
     */
    private class VideoData {
        List<MediaItem> items;
        List<MediaItem> recentItems;
    }

    /**
     * Top row: video count, total size, an add button and a select-all checkbox.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ActionHandler {
        TextView countText;
        TextView sizeText;
        ImageView selectorImage;
        ImageView addImage;

        HeaderViewHolder(View view) {
            super(view);
            countText = view.findViewById(R.id.tv_video_count);
            sizeText = view.findViewById(R.id.tv_videos_size);
            selectorImage = view.findViewById(R.id.image_video_selector);
            addImage = view.findViewById(R.id.image_video_add);
            addImage.setOnClickListener(this);
            selectorImage.setOnClickListener(this);
        }

        /**
         * Count and size come from the visible items, so the gift is left out.
         */
        void bindHeader(List<MediaItem> items) {
            // Exactly one video uses the singular string; any other count, 0 included, uses the
            // formatted plural.
            if (items.size() == 1) {
                countText.setText(R.string.video_list_video_count);
            } else {
                countText.setText(getString(R.string.video_list_videos_count, "" + items.size()));
            }
            sizeText.setText(FormatUtils.formatSize(MediaUtils.sumSize(items)));
            // The add button is hidden (8 is GONE) for a null set, ids of 0 or below, and edit
            // mode.
            addImage.setVisibility(mediaSet == null || mediaSet.getId() <= 0 || adapter.editMode ? 8 : 0);
            // The select-all checkbox is invisible in the playlist edit screen, in folder mode and
            // for set -1 in MainActivity; otherwise it is updated only in selector state, where it
            // is checked when every visible item is selected.
            if ((activity instanceof VideoPlayListSeconderyEditActivity) || adapter.isFolderMode() || (activity instanceof MainActivity && mediaSet.getId() == -1)) {
                selectorImage.setVisibility(View.INVISIBLE);
            } else {
                if (isSelectorState()) {
                    selectorImage.setVisibility(adapter.editMode ? View.VISIBLE : View.INVISIBLE);
                    selectorImage.setSelected(adapter.selectedItems.size() == adapter.getVisibleItems().size());
                }
            }
            ThemeManager2.getInstance().applyTheme(itemView, this);
        }

        /**
         * Handles only views tagged "videoCheckBox" and returns false for all other tags.
         */
        @Override
        public boolean applyTheme(Theme theme, Object tag, View view) {
            if ("videoCheckBox".equals(tag)) {
                UiUtils.applyVideoCheckBoxDrawable(theme, tag, view);
                return true;
            }
            return false;
        }

        /**
         * The add button opens the add-videos screen; any other click here comes from the
         * select-all checkbox.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.image_video_add) {
                ActivityAddVideoToPlayList.start3(activity, mediaSet);
                return;
            }

            // Both selection stores are cleared before a select-all or clear-all, so they cannot
            // drift apart.
            adapter.selectedItems.clear();
            MediaQueue.getInstance().clearItems();

            if (selectorImage.isSelected()) {
                selectorImage.setSelected(false);
            } else {
                selectorImage.setSelected(true);
                adapter.selectedItems.addAll(adapter.getVisibleItems());
                MediaQueue.getInstance().addItems(adapter.getVisibleItems());
            }
            adapter.updateEditState();
        }
    }

    /**
     * Base of the grid, list and full-name rows: a click selects in edit mode or plays otherwise,
     * the more button opens the item menu, and a long press opens an edit screen.
     */
    private class VideoItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ActionHandler {
        MediaItem item;
        ImageView moreImage;
        ImageView selectorImage;
        TextView newFlagText;

        VideoItemViewHolder(View view) {
            super(view);
            moreImage = view.findViewById(R.id.image_more);
            selectorImage = view.findViewById(R.id.image_video_selector);
            newFlagText = view.findViewById(R.id.tv_recent_add_flag);
            view.setOnClickListener(this);
            moreImage.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        /**
         * In edit mode the checkbox replaces the more button and mirrors whether the item is in
         * selectedItems.
         */
        void bindItem(MediaItem item1) {
            this.item = item1;
            this.moreImage.setVisibility(adapter.editMode ? View.GONE : View.VISIBLE);
            selectorImage.setVisibility(adapter.editMode ? View.VISIBLE : View.GONE);
            if (adapter.editMode) {
                newFlagText.setVisibility(View.GONE);
                selectorImage.setSelected(adapter.selectedItems.contains(item1));
            } else {
                if (mediaSet.getId() != -14) {
                    // The new badge is shown for recent items whose start time is 0, and never in the
                    // hidden set.
                    newFlagText.setVisibility(MediaUtils.isRecentItem(item1) && item1.getStartTime() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    newFlagText.setVisibility(View.GONE);
                }
            }
            ThemeManager2.getInstance().applyTheme(itemView, this);
        }

        /**
         * Sends every tag to the checkbox helper and returns false in all cases.
         */
        @Override
        public boolean applyTheme(Theme theme, Object tag, View view) {
            UiUtils.applyVideoCheckBoxDrawable(theme, tag, view);
            return false;
        }

        /**
         * In edit mode a tap flips the checkbox and updates both selection stores. Otherwise
         * ClickThrottle can drop rapid taps; the more button opens VideoItemMenu and the row
         * itself plays the item within the visible list.
         */
        @Override
        public void onClick(View v) {
            if (adapter.editMode) {
                if (selectorImage.isSelected()) {
                    selectorImage.setSelected(false);
                    adapter.selectedItems.remove(item);
                    MediaQueue.getInstance().removeItem(item);

                } else {
                    selectorImage.setSelected(true);
                    adapter.selectedItems.add(item);
                    MediaQueue.getInstance().addItem(item);
                }
                adapter.updateEditState();
            } else {
                if (ClickThrottle.shouldAcceptClick()) {
                    if (v == moreImage) {
                        clickedItem = item;
                        new VideoItemMenu((BaseActivity) activity, mediaSet, adapter.getVisibleItems(), item, false).show3(v);
                    } else {
                        // The play source is set before playback starts, so the player can show
                        // which set the video came from.
                        AudioController.getInstance().setPlaySource(MediaUtils.getSetTitle(mediaSet, item));
                        VideoPlayOpener.doVideoItemClicked(activity, adapter.getVisibleItems(), item);
                    }
                }
            }
        }

        /**
         * Ignored in edit mode. The pressed item is put in MediaQueue and flagged, so the edit
         * screen's loadData does not clear it and the item starts out selected there.
         */
        @Override
        public boolean onLongClick(View v) {
            if (adapter.editMode) {
                return false;
            }
            MediaQueue.getInstance().addItem(item);
            MediaQueue.getInstance().setFlagged(true);
            // Positive set ids open the playlist edit screen; others open VideoEditActivity.
            if (mediaSet.getId() > 0) {
                VideoPlayListSeconderyEditActivity.start(activity, mediaSet);
            } else {
                VideoEditActivity.start(activity, mediaSet);
            }
            AdHelper.setAdPending(true);
            return true;
        }
    }

    /**
     * Row showing the display name, length or size, and the resume percentage.
     */
    private class FullNameViewHolder extends VideoItemViewHolder {
        TextView nameText;
        TextView timeText;
        ProgressBar progressBar;
        TextView percentText;
        LinearLayout percentLayout;

        public FullNameViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_video_name);
            timeText = view.findViewById(R.id.tv_video_time);
            progressBar = view.findViewById(R.id.progressbar);
            percentText = view.findViewById(R.id.percent);
            percentLayout = view.findViewById(R.id.ll_percent);
        }

        @Override
        void bindItem(MediaItem item) {
            super.bindItem(item);
            nameText.setText(item.getTitle());
            nameText.setText(TextUtils.isEmpty(item.getTitle()) ? getString(R.string.text_unknown) : MediaUtils.getDisplayName(item));

            int progress;
            // Progress is the start time as a percent of the duration, shown only when both are
            // positive and resume status is on. E.g. 30 and 120 give 25%, and values above 100 are
            // capped.
            if (item.getDuration() <= 0 || item.getStartTime() <= 0 || !PlayerPrefs.getInstance().isResumeStatusOpen()) {
                percentLayout.setVisibility(View.GONE);
            } else {
                progress = item.getStartTime();
                percentLayout.setVisibility(View.VISIBLE);
                progress = progress * 100 / item.getDuration();
                progressBar.setProgress(progress > 100 ? 100 : progress);
                percentText.setText((progress < 100 ? progress : 100) + "%");
            }
            // in edit mode the size is shown instead of the length
            if (adapter.editMode) {
                timeText.setText(item.getSize() > 0 ? FormatUtils.formatSize(item.getSize()) : getString(R.string.text_unknown));
            } else {
                timeText.setText(item.getDuration() > 0 ? FormatUtils.formatDuration(item.getDuration()) : getString(R.string.text_unknown));
            }
            // The name takes the theme colour when marking the last media is enabled and this is
            // the current item.
            if (PlayerPrefs.getInstance().isMarkLastMedia() && UiUtils.isCurrentItem(item)) {
                this.nameText.setTextColor(ThemeManager2.getInstance().getCurrentTheme().getThemeColor());
            }
        }
    }

    /**
     * Grid cell showing name, duration, size, resume progress and a cover.
     */
    private class GridViewHolder extends VideoItemViewHolder {
        TextView nameText;
        TextView timeText;
        TextView sizeText;
        ImageView frameImage;
        ProgressBar progressBar;
        TextView percentText;
        LinearLayout percentLayout;

        public GridViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_video_name);
            timeText = view.findViewById(R.id.tv_video_time);
            sizeText = view.findViewById(R.id.tv_video_size);
            frameImage = view.findViewById(R.id.image_video_frame);
            progressBar = view.findViewById(R.id.progressbar);
            percentText = view.findViewById(R.id.percent);
            percentLayout = view.findViewById(R.id.ll_percent);
        }

        @Override
        public void bindItem(MediaItem item) {
            super.bindItem(item);
            nameText.setText(TextUtils.isEmpty(item.getTitle()) ? getString(R.string.text_unknown) : MediaUtils.getDisplayName(item));
            timeText.setText(item.getDuration() <= 0 ? getString(R.string.text_unknown) : FormatUtils.formatDuration(item.getDuration()));
            sizeText.setText(item.getSize() > 0 ? FormatUtils.formatSize(item.getSize()) : getString(R.string.text_unknown));

            int progress;
            // The same progress rule as FullNameViewHolder: hidden unless duration and start time
            // are positive and resume status is on, and capped at 100.
            if (item.getDuration() <= 0 || item.getStartTime() <= 0 || !PlayerPrefs.getInstance().isResumeStatusOpen()) {
                percentLayout.setVisibility(View.GONE);
            } else {
                progress = item.getStartTime();
                percentLayout.setVisibility(View.VISIBLE);
                progress = progress * 100 / item.getDuration();
                progressBar.setProgress(progress > 100 ? 100 : progress);
                percentText.setText((progress < 100 ? progress : 100) + "%");
            }
            // The default frame icon shows until the cover loads.
            ImageRequest request = new MediaCoverRequest(item);
            request.setPlaceholder(MediaSetUtil.getDefaultFrameIcon(false, false));
            ImageLoader.loadCoverWithPalette(this.frameImage, request);
            if (PlayerPrefs.getInstance().isMarkLastMedia() && UiUtils.isCurrentItem(item)) {
                this.nameText.setTextColor(ThemeManager2.getInstance().getCurrentTheme().getThemeColor());
            }
        }
    }

    /**
     * List row that adds the modified date, in yyyy-MM-dd format, to the grid cell's fields.
     */
    private class ListViewHolder extends VideoItemViewHolder {
        TextView nameText;
        TextView dateText;
        TextView timeText;
        TextView sizeText;
        ImageView frameImage;

        ProgressBar progressBar;
        TextView percentText;
        LinearLayout percentLayout;

        public ListViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_video_name);
            dateText = view.findViewById(R.id.tv_video_date);
            timeText = view.findViewById(R.id.tv_video_time);
            sizeText = view.findViewById(R.id.tv_video_size);
            frameImage = view.findViewById(R.id.image_video_frame);
            progressBar = view.findViewById(R.id.progressbar);
            percentText = view.findViewById(R.id.percent);
            percentLayout = view.findViewById(R.id.ll_percent);
        }

        @Override
        public void bindItem(MediaItem item) {
            super.bindItem(item);
            this.nameText.setText(TextUtils.isEmpty(item.getTitle()) ? getString(R.string.text_unknown) : MediaUtils.getDisplayName(item));
            timeText.setText(item.getDuration() <= 0 ? getString(R.string.text_unknown) : FormatUtils.formatDuration(item.getDuration()));
            sizeText.setText(item.getSize() > 0 ? FormatUtils.formatSize(item.getSize()) : getString(R.string.text_unknown));
            dateText.setText(item.getDateModified() <= 0 ? getString(R.string.text_unknown) : TimeUtil.formatDate(item.getDateModified(), "yyyy-MM-dd"));

            int progress;
            // E.g. 45 of 90 gives 50%; non-positive values or resume status off hide the bar.
            if (item.getDuration() <= 0 || item.getStartTime() <= 0 || !PlayerPrefs.getInstance().isResumeStatusOpen()) {
                percentLayout.setVisibility(View.GONE);
            } else {
                progress = item.getStartTime();
                percentLayout.setVisibility(View.VISIBLE);
                progress = progress * 100 / item.getDuration();
                progressBar.setProgress(progress > 100 ? 100 : progress);
                percentText.setText((progress < 100 ? progress : 100) + "%");
            }
            ImageRequest request = new MediaCoverRequest(item);
            request.setPlaceholder(MediaSetUtil.getDefaultFrameIcon(false, false));
            ImageLoader.loadCoverWithPalette(this.frameImage, request);
            if (PlayerPrefs.getInstance().isMarkLastMedia() && UiUtils.isCurrentItem(item)) {
                this.nameText.setTextColor(ThemeManager2.getInstance().getCurrentTheme().getThemeColor());
            }
        }
    }

    /**
     * Card for the last played video; a tap plays the newest recent item.
     */
    private class LastPlayedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FrameLayout container;

        AppCompatImageView thumbnail;

        AppCompatImageView playedIcon;

        ProgressBar progressBar;

        TextView nameText;

        TextView timeText;

        TextView lastPlayText;

        public LastPlayedViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.last_played_item_root);
            thumbnail = view.findViewById(R.id.video_image);
            playedIcon = view.findViewById(R.id.video_played_icon);
            progressBar = view.findViewById(R.id.progressBar);

            nameText = view.findViewById(R.id.video_name);
            timeText = view.findViewById(R.id.video_play_time);
            lastPlayText = view.findViewById(R.id.last_play_text);
            view.setOnClickListener(this);
        }

        /**
         * Large mode takes its width and height from MediaUtils.getThumbnailSize, indexes 0 and 1,
         * and adds 8 px of vertical padding. Otherwise the thumbnail is 134 by 100 dp with no
         * padding. The content is filled only when lastPlayedItem is set.
         */
        public void setLargeLayout(boolean isLarge) {
            ConstraintLayout.LayoutParams thumbnailLayoutParams = (ConstraintLayout.LayoutParams) thumbnail.getLayoutParams();
            if (isLarge) {
                thumbnailLayoutParams.width = MediaUtils.getThumbnailSize((BaseActivity) activity)[0];
                thumbnailLayoutParams.height = MediaUtils.getThumbnailSize((BaseActivity) activity)[1];
                container.setPadding(0, 8, 0, 8);
            } else {
                thumbnailLayoutParams.width = DensityUtils.dp2px(activity, 134);
                thumbnailLayoutParams.height = DensityUtils.dp2px(activity, 100);
                container.setPadding(0, 0, 0, 0);
            }
            thumbnail.setLayoutParams(thumbnailLayoutParams);
            if (lastPlayedItem != null) {
                // Glide is skipped once the activity is destroyed.
                if (!ImageLoader.isActivityDestroyed(itemView.getContext())) {
                    int placeholder = ThemeManager2.getInstance().getCurrentTheme().isDarkStyle() ? R.drawable.video_default_image_black : R.drawable.video_default_image_white;
                    Glide.with(activity).load(lastPlayedItem.getPath()).placeholder(placeholder).into(thumbnail);
                }
                int progress;
                // Unknown duration shows 0. This card does not cap the value: 60 of 240 gives 25.
                if (lastPlayedItem.getDuration() <= 0) {
                    progress = 0;
                } else {
                    progress = lastPlayedItem.getStartTime() * 100 / lastPlayedItem.getDuration();
                }
                progressBar.setProgress(progress);
                nameText.setText(TextUtils.isEmpty(lastPlayedItem.getTitle()) ? ((BaseActivity) activity).getString(R.string.text_unknown) : MediaUtils.getDisplayName(lastPlayedItem));
                String playTime = FormatUtils.formatDuration(lastPlayedItem.getStartTime());
                String totalTime = lastPlayedItem.getDuration() <= 0 ? getString(R.string.text_unknown) : FormatUtils.formatDuration(lastPlayedItem.getDuration());
                timeText.setText(playTime + " / " + totalTime);
                ThemeManager2.getInstance().applyTheme(itemView);
            }
        }

        /**
         * The recent set is queried on the executor. Playback is posted to the main handler, since
         * it starts UI work, and uses the first recent item with the items from its folder.
         */
        @Override
        public void onClick(View v) {
            TaskExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    List<MediaItem> items = MediaDatabase.queryItemsInSet(1, new MediaSet(-2), true);
                    if (items.isEmpty()) {
                        ToastUtil.show(activity, R.string.none_last_play_video);
                    } else {
                        final MediaItem item = items.get(0);
                        final List<MediaItem> playList = MediaUtils.getSameFolderItems(item);

                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                VideoPlayOpener.playVideoAfterAd(activity, playList, item);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Row for the gift entry spliced into the list.
     */
    private class GiftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;
        private TextView nameText;
        private TextView detailsText;

        GiftViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.appwall_item_image);
            nameText = view.findViewById(R.id.appwall_item_name);
            detailsText = view.findViewById(R.id.appwall_item_details);
            view.setOnClickListener(this);
        }

        /**
         * Title and artist fill the name and details. In view mode 2 the image background is
         * transparent; otherwise it is a faint colour chosen by the theme.
         */
        void bindItem(MediaItem item) {
            nameText.setText(item.getTitle());
            detailsText.setText(item.getArtist());
            ImageRequest request = new MediaCoverRequest(item);
            request.setPlaceholder(MediaSetUtil.getGiftDefaultIcon());
            ImageLoader.loadCoverWithPalette(image, request);
            image.setBackgroundColor(adapter.getViewMode() == 2 ? 0 : (ThemeManager2.getInstance().getCurrentTheme().isDarkStyle() ? 0x0d000000 : 0x0dffffff));
            ThemeManager2.getInstance().applyTheme(itemView);
        }

        /**
         * Opens the current gift and then reloads, so onDataLoaded applies the gift step again.
         */
        @Override
        public void onClick(View v) {
            if (giftEntity != null) {
                AppWallManager.getInstance().openGift(giftEntity);
                reloadData();
            }
        }
    }

}
