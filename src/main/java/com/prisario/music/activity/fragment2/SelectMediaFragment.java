/*
 * Shows the videos of one media set with per-row and select-all check boxes, and records each
 * choice in the shared VideoPlayQueue rather than in the list itself. A background load queries
 * the set's videos and the playlist's current videos. The playlist's videos become fixed rows that
 * cannot be toggled, and all rows pass through a case-insensitive title filter into the adapter.
 * Every toggle re-derives the select-all state from the queue, posts the queue size as an Offset,
 * and posts an IndexHolder with the set id so other listeners refresh. A FilterState event reloads
 * everything from the database.
 */
package com.prisario.music.activity.fragment2;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.RecyclerAdapter;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.holder.EmptyViewController;
import com.prisario.music.activity.video.VideoPlayQueue;
import com.lb.library.SelectorUtils;
import com.lb.library.TimeUtil;

import androidx.appcompat.content.res.AppCompatResources;
import com.squareup.otto.Subscribe;
import app.equalizer.model.IndexHolder;
import app.equalizer.model.Offset;
import app.intent.MediaSetUtil;
import app.intent.UiUtils;
import app.event.EventBus;
import app.media.playlist.MediaDatabase;
import app.cover.glide.ImageLoader;
import app.cover.glide.ImageRequest;
import app.cover.glide.MediaCoverRequest;
import app.wrap.item.FilterState;
import app.overlay.FormatUtils;
import app.overlay.MediaUtils;
import app.theme.Theme;
import app.theme.ThemeManager2;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Listens for clicks on the select-all row only; clicks on single rows are handled by
 * VideoItemHolder.
 */
public class SelectMediaFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private EmptyViewController emptyController;
    /**
     * Source set whose videos are listed; playlistSet is the set being filled, and selection needs
     * both (see initViews).
     */
    private MediaSet set;
    private MediaSet playlistSet;
    private LinearLayout layoutSelect;
    private ImageView selectAllImage;
    /**
     * Videos already in playlistSet at load time; they are left out of getSelectableItems and
     * shown with a disabled check box. Refilled on each load.
     */
    private final ArrayList<MediaItem> selectedItems = new ArrayList<>();
    private VideoAdapter adapter;
    private MusicRecyclerView recyclerView;
    private List<MediaItem> allItems = new ArrayList<>();
    /**
     * Reused across filter calls, so the adapter can hold a reference to this very list.
     */
    private List<MediaItem> filteredItems = new ArrayList<>();
    private String keyword = "";

    /**
     * The argument keys must match those read in initViews; a null keyword is treated by
     * filterByKeyword like an empty one.
     */
    public static SelectMediaFragment newInstance(MediaSet set, MediaSet playlistSet, String keyword) {
        SelectMediaFragment fragment = new SelectMediaFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", set);
        bundle.putParcelable("playlistset", playlistSet);
        bundle.putString("editString", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Intersects a copy of the queue with the selectable rows. With 3 selectable rows and a queue
     * holding 2 of them plus 4 other videos, 2 remain, so the box is cleared; no selectable rows
     * also clears it. The full queue size, 6 in that example, is then broadcast as an Offset
     * event.
     */
    private void updateSelectState() {
        // the select-all box is checked only when every selectable item is queued
        List<MediaItem> tempList = new ArrayList<>(VideoPlayQueue.getInstance().getItems());
        List<MediaItem> listAll = adapter.getSelectableItems();
        tempList.retainAll(listAll);
        if (tempList.size() == listAll.size() && tempList.size() != 0) {
            selectAllImage.setSelected(true);
        } else {
            selectAllImage.setSelected(false);
        }
        EventBus.getInstance().post(new Offset(VideoPlayQueue.getInstance().getItems().size()));
    }

    @Override
    public void onThemeChanged(Theme theme) {
        ThemeManager2.getInstance().applyTheme(rootView, this);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_media;
    }

    /**
     * Result carrier from loadData to onDataLoaded.
     */
    private class SelectData {
        List<MediaItem> items;
        List<MediaItem> selectedItems;
    }

    /**
     * Only a set with id at or below 0 and not -14 is used as the source; any other set, or null,
     * falls back to new MediaSet(-1), so id 5 lists the -1 set. A playlist that is null or has id
     * -14 yields an empty already-added list.
     */
    @Override
    protected Object loadData(Object tag) {
        SelectData data = new SelectData();
        MediaSet mediaSet = set != null && set.getId() <= 0 && set.getId() != -14 ? set : new MediaSet(-1);
        data.items = MediaDatabase.queryItemsInSet(1, mediaSet, true);
        MediaSet playlistSets = playlistSet != null && playlistSet.getId() != -14 ? playlistSet : null;
        data.selectedItems = playlistSets != null ? MediaDatabase.queryItemsInSet(1, playlistSet, false) : new ArrayList<>();
        return data;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        if (getArguments() != null) {
            set = getArguments().getParcelable("set");
            playlistSet = getArguments().getParcelable("playlistset");
            keyword = getArguments().getString("editString");
        }
        VideoPlayQueue.getInstance().getItems();
        this.rootView = rootView;
        layoutSelect = rootView.findViewById(R.id.layout_select);
        // The select-all row is hidden unless both sets exist, so onClick only runs when set is
        // non-null for its IndexHolder post.
        if (set == null || playlistSet == null) {
            layoutSelect.setVisibility(View.GONE);
        } else {
            layoutSelect.setOnClickListener(this);
        }
        selectAllImage = rootView.findViewById(R.id.selected_all_image);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new VideoAdapter(inflater);
        recyclerView.setAdapter(adapter);
        emptyController = new EmptyViewController(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        emptyController.setText2(activity.getString(R.string.no_video_file_tips_main));
        emptyController.setImageRes(R.drawable.vector_list_none);
        reloadData();
    }

    /**
     * Expects the SelectData built by loadData; replaces the already-added list and reapplies the
     * stored keyword so a reload keeps the current filter.
     */
    @Override
    protected void onDataLoaded(Object tag, Object loadData) {
        SelectData data = (SelectData) loadData;
        allItems = data.items;
        selectedItems.clear();
        selectedItems.addAll(data.selectedItems);
        filterByKeyword(keyword);
    }

    /**
     * Case-insensitive substring match on the title, so 'cat' keeps 'My Cat Clip'; untitled items
     * drop out while a keyword is set. A null or empty keyword shows allItems unfiltered and
     * passes an empty keyword so nothing is highlighted.
     */
    public void filterByKeyword(String keyword) {
        this.keyword = keyword;
        // Cleared in place because the adapter may still show this list from the previous call.
        filteredItems.clear();
        List<MediaItem> itemsToShow;
        if (!TextUtils.isEmpty(keyword)) {
            for (MediaItem item : allItems) {
                if (item.getTitle() != null && item.getTitle().toLowerCase().contains(this.keyword.toLowerCase())) {
                    filteredItems.add(item);
                }
            }
            itemsToShow = filteredItems;
            keyword = this.keyword;
        } else {
            itemsToShow = allItems;
            keyword = "";
        }
        showItems(itemsToShow, keyword);
    }

    /**
     * Without an adapter, before initViews, the call does nothing. Otherwise it switches between
     * list and empty view and recomputes the select-all box, since the selectable rows change with
     * the filter.
     */
    public void showItems(List<MediaItem> list, String keyword) {
        if (adapter != null) {
            adapter.setData(list, keyword);
            if (adapter.getItemCount() > 0) {
                emptyController.showList();
            } else {
                emptyController.showEmpty();
            }
            updateSelectState();
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object skin, View view) {
        if ("videoCheckBox".equals(skin)) {
            Drawable checkBox = AppCompatResources.getDrawable(view.getContext(),
                    ThemeManager2.getInstance().getCurrentTheme().isLightTheme() ? R.drawable.vector_checked_none_gray : R.drawable.vector_checked_none);
            Drawable bg = AppCompatResources.getDrawable(view.getContext(), R.drawable.vector_checked_bg);
            if (bg != null) {
                bg = DrawableCompat.wrap(bg);
                DrawableCompat.setTintList(bg, ColorStateList.valueOf(theme.getThemeColor()));
            }
            Drawable checked = AppCompatResources.getDrawable(view.getContext(), R.drawable.vector_checked);
            Drawable drawable = new LayerDrawable(new Drawable[]{bg, checked});
            StateListDrawable stateListDrawable = new StateListDrawable();
            // The selected entry goes first because a StateListDrawable uses the first entry whose
            // states match.
            stateListDrawable.addState(SelectorUtils.STATE_SELECTED, drawable);
            stateListDrawable.addState(SelectorUtils.STATE_DEFAULT, checkBox);
            ((ImageView) view).setImageDrawable(stateListDrawable);
            return true;
        }
        return super.applyTheme(theme, skin, view);
    }

    @Override
    public void onClick(View v) {
        List<MediaItem> items = adapter.getSelectableItems();
        if (items.isEmpty()) {
            return;
        }
        if (v == layoutSelect) {
            if (selectAllImage.isSelected()) {
                selectAllImage.setSelected(false);
                if (adapter != null) {
                    VideoPlayQueue.getInstance().removeAll(items);
                }
            } else {
                selectAllImage.setSelected(true);
                if (adapter != null) {
                    VideoPlayQueue.getInstance().removeAll(items);
                    VideoPlayQueue.getInstance().addAll(items);
                }
            }
            updateSelectState();
            adapter.notifyDataSetChanged();
            // Posting this set's id lets other listeners refresh, while sycSelectChange in this
            // fragment skips its own post.
            EventBus.getInstance().post(new IndexHolder(set.getId()));
        }
    }

    @Subscribe
    public void onMediaQueueChanged(FilterState stateEvent) {
        reloadData();
    }

    @Subscribe
    public void sycSelectChange(IndexHolder event) {
        if (set == null || event.getValue() != set.getId()) {
            updateSelectState();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class VideoAdapter extends RecyclerAdapter {

        private LayoutInflater inflater;
        private List<MediaItem> items;
        private String keyword;
        private String unknownText;

        public VideoAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            unknownText = getString(R.string.text_unknown);
        }

        @Override
        public int getDataCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public RecyclerAdapter.BaseViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            return new VideoItemHolder(inflater.inflate(R.layout.layout_select_media_video_list, parent, false));
        }

        @Override
        public void onBindItemHolder(RecyclerAdapter.BaseViewHolder holder, int position) {
            VideoItemHolder videoHolder = (VideoItemHolder) holder;
            videoHolder.bind(items.get(position), unknownText);
        }

        /**
         * Ids are positions, so they shift whenever the filter changes the list.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Current rows, filtered or not, minus those already in the playlist; removeAll matches
         * items through equals.
         */
        public List<MediaItem> getSelectableItems() {
            List<MediaItem> items = new ArrayList<>();
            items.addAll(this.items);
            items.removeAll(selectedItems);
            return items;
        }

        public String getKeyword() {
            return keyword;
        }

        public void setData(List<MediaItem> items, String keyword) {
            this.items = items;
            this.keyword = keyword;
            notifyDataSetChanged();
        }
    }

    private class VideoItemHolder extends RecyclerAdapter.BaseViewHolder implements View.OnClickListener {
        private MediaItem item;
        TextView nameView, dateView, sizeView, timeView;
        ImageView menuView, frameView;

        public VideoItemHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.video_item_name);
            dateView = itemView.findViewById(R.id.tv_video_date);
            sizeView = itemView.findViewById(R.id.tv_video_size);
            timeView = itemView.findViewById(R.id.tv_video_time);
            menuView = itemView.findViewById(R.id.video_item_menu);
            frameView = itemView.findViewById(R.id.image_video_frame);
            itemView.findViewById(R.id.fl_root).setOnClickListener(this);
        }

        @SuppressLint("CheckResult")
        public void bind(MediaItem mediaItem, String unknownText) {
            this.item = mediaItem;
            nameView.setText(TextUtils.isEmpty(mediaItem.getTitle()) ? unknownText : MediaUtils.getDisplayName(mediaItem));

            if (TextUtils.isEmpty(mediaItem.getTitle())) {
                nameView.setText(unknownText);
            } else {
                nameView.setText(!TextUtils.isEmpty(adapter.getKeyword()) ?
                        UiUtils.highlightMatch(MediaUtils.getDisplayName(mediaItem), adapter.getKeyword(), ThemeManager2.getInstance().getCurrentTheme().getThemeColor())
                        : MediaUtils.getDisplayName(mediaItem));
            }

            // A non-positive duration or date and a size of zero or less show the unknown text;
            // dates use the yyyy-MM-dd pattern.
            timeView.setText(mediaItem.getDuration() <= 0 ? getString(R.string.text_unknown)
                    : FormatUtils.formatDuration(mediaItem.getDuration()));
            sizeView.setText(mediaItem.getSize() > 0 ? FormatUtils.formatSize(mediaItem.getSize())
                    : getString(R.string.text_unknown));
            dateView.setText(mediaItem.getDateModified() <= 0 ? getString(R.string.text_unknown) : TimeUtil.formatDate(mediaItem.getDateModified(), "yyyy-MM-dd"));
            // With no playlist there is nothing to add to, so the check box is hidden.
            if (playlistSet == null) {
                menuView.setVisibility(View.GONE);
            } else {
                menuView.setVisibility(View.VISIBLE);
                // items already in the playlist stay visible but cannot be toggled
                if (selectedItems.contains(mediaItem)) {
                    menuView.setEnabled(false);
                } else {
                    menuView.setEnabled(true);
                    // Selection comes from the shared queue, not from the row, so a recycled view
                    // shows the current choice when it is bound again.
                    boolean select = VideoPlayQueue.getInstance().getItems().contains(mediaItem);
                    menuView.setSelected(select);
                }
            }

            ImageRequest request = new MediaCoverRequest(mediaItem);
            request.setPlaceholder(MediaSetUtil.getDefaultFrameIcon(false, false));
            ImageLoader.loadCoverWithPalette(frameView, request);
            // The theme is applied on every bind so the check box skin follows the current theme
            // color.
            ThemeManager2.getInstance().applyTheme(itemView, SelectMediaFragment.this);
        }

        @Override
        public void onClick(View v) {
            if (set == null || playlistSet == null) {
                return;
            }
            if (!menuView.isEnabled()) {
                return;
            }
            if (menuView.isSelected()) {
                menuView.setSelected(false);
                VideoPlayQueue.getInstance().remove(item);
            } else {
                menuView.setSelected(true);
                VideoPlayQueue.getInstance().add(item);
            }
            updateSelectState();
            EventBus.getInstance().post(new IndexHolder(set.getId()));
        }
    }
}
