/*
 * Shows the tracks of one media set in a vertical RecyclerView, switching behaviour on the set's
 * numeric id. Positive ids get drag reordering and an add-songs button, -1 gets an app-wall gift
 * row merged in, -4 gets a header view at position 0, and -14 lists hidden music. loadData builds
 * a SetLoadResult, which onDataLoaded casts back and pushes into ItemAdapter together with the
 * gift row's position. The adapter's items, playingPosition (the gift row) and currentIndex (the
 * highlighted track) are shared by the holders, the gift callbacks and the player events.
 * initViews must run first, because it sets mediaSet and adapter, which every later method reads.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.data.listener.AppWallDataListener;
import com.prisario.appwall.image.AppWallImageLoader;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.MusicUtil;
import com.prisario.mediaplayer.view.recycle.ItemMoveListener;
import com.prisario.mediaplayer.view.recycle.ItemStateListener;
import com.prisario.mediaplayer.view.recycle.ItemTouchCallback;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.holder.EmptyViewController;
import com.prisario.music.activity.playlisttree.ScheduledMediaUpdater;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.HeaderAdView;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.RecyclerIndexController;
import com.prisario.music.view.index.RecyclerLocationView;
import com.lb.library.AndroidUtil;
import com.lb.library.TimeUtil;
import com.lb.library.ListUtil;
import com.lb.library.ToastUtil;

import app.ui.artwork.IconResources;
import app.video.hide.MediaHider;
import app.menu.media.MediaItemMorePopup;
import app.intent.AdHelper;
import app.intent.MediaSetUtil;
import app.media.playlist.MediaDatabase;
import app.sort.ItemSort;
import app.wrap.item.FilterState;
import app.wrap.item.MediaItemWrapper;
import app.cover.glide.ImageLoader;
import app.overlay.MusicPreferences;
import app.theme.Theme;
import app.theme.ThemeManager2;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaSetListFragment extends BaseFragment implements AppWallDataListener, View.OnClickListener {
    public MediaSet mediaSet;
    private MusicRecyclerView recyclerView;
    private ItemAdapter adapter;
    private RecyclerLocationView locationView;
    private RecyclerIndexController indexController;
    private HeaderAdView headerAdView;
    private GiftEntity giftEntity;
    private EmptyViewController emptyViewController;
    private boolean pendingRefresh;
    private int songCount;

    /**
     * Stores the set under the "set" key, which loadMediaSetArgument reads back.
     */
    public static MediaSetListFragment newInstance(MediaSet mediaSet) {
        MediaSetListFragment fragment = new MediaSetListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", mediaSet);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Uses the set from the arguments, or falls back to MediaSetUtil.createSongsSet(activity, 0)
     * when there are no arguments or no set under the key.
     */
    private MediaSet loadMediaSetArgument() {
        Bundle bundle = getArguments();
        MediaSet mediaSet = bundle != null ? (MediaSet) bundle.getParcelable("set") : null;
        return mediaSet != null ? mediaSet : MediaSetUtil.createSongsSet(activity, 0);
    }

    /**
     * Before initViews runs, adapter is null and only the base theme is applied. Holders read
     * textColor and subTextColor from the adapter when they bind, so notifyDataSetChanged repaints
     * every row.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (adapter != null) {
            adapter.primaryTextColor = theme.getPrimaryTextColor();
            adapter.textColor = theme.getPrimaryTextColor();
            adapter.subTextColor = theme.getSecondaryTextColor();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return video.player.mediaplayer.hdvideoplayer.R.layout.layout_recyclerview;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        mediaSet = loadMediaSetArgument();
        // RecyclerView
        recyclerView = view.findViewById(video.player.mediaplayer.hdvideoplayer.R.id.recyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new ItemAdapter(inflater);
        // Stable ids are turned on only for negative ids, where getItemId returns the position
        // itself.
        adapter.setHasStableIds(mediaSet.getId() < 0);
        recyclerView.setAdapter(adapter);

        // Empty View
        emptyViewController = new EmptyViewController(recyclerView, view.findViewById(video.player.mediaplayer.hdvideoplayer.R.id.layout_list_empty));
        // The empty-view button appears for positive ids and for -1 and -3. For -1 and -3 it reads
        // as rescan and opens ScanMusicActivity. For positive ids it opens ActivityMusicSelect for
        // this set.
        if (mediaSet.getId() > 0 || mediaSet.getId() == -1 || mediaSet.getId() == -3) {
            if (mediaSet.getId() == -1 || mediaSet.getId() == -3) {
                emptyViewController.setShowExtra(true);
                emptyViewController.setButtonText(activity.getString(video.player.mediaplayer.hdvideoplayer.R.string.rescan_library));
            }
            emptyViewController.setShowButton(true);
            emptyViewController.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaSet.getId() == -1 || mediaSet.getId() == -3) AndroidUtil.start(activity, ScanMusicActivity.class);
                    else {
                        ActivityMusicSelect.start2(activity, mediaSet);
                    }
                }
            });
        }

        // RecyclerViewIndex
        indexController = new RecyclerIndexController(recyclerView, view.findViewById(video.player.mediaplayer.hdvideoplayer.R.id.recyclerview_index));

        // RecyclerViewLocation
        locationView = activity.findViewById(video.player.mediaplayer.hdvideoplayer.R.id.recyclerview_location);
        // No data has loaded yet, so this passes the adapter's initial currentIndex of -1.
        updateLocationView();

        // ItemTouchHelper
        if (mediaSet.getId() > 0) {
            // Only positive-id sets can be reordered, and every position is allowed to start a
            // drag.
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(new ItemTouchCallback.DragPolicy() {
                @Override
                public boolean canDrag(int position) {
                    return true;
                }
            }));
            itemTouchHelper.attachToRecyclerView(recyclerView);
        } else if (mediaSet.getId() == -4) {
            // The header takes position 0, so the index controller is offset by one and the
            // adapter reports one extra row.
            headerAdView = new HeaderAdView(activity);
            indexController.setHeaderOffset(1);
        }
        // Data is requested before this fragment registers as an app-wall listener, so
        // onDataChanged may still arrive while the first load is running.
        reloadData();
        AppWallManager.getInstance().addDataListener(this);
    }

    @Override
    protected void onDataLoaded(Object obj, Object result) {
        SetLoadResult loadResult = (SetLoadResult) result;
        // A first value of -1 means there is no gift row. Only set -1 asks mergeGift for one, and
        // when it returns null the plain list is kept.
        Pair<Integer, List<MediaItem>> pair = new Pair<>(-1, loadResult.items);
        Pair<Integer, List<MediaItem>> data = null;
        if (mediaSet.getId() == -1) {
            data = MusicUtil.mergeGift(pair, giftEntity);
        }
        if (data != null) {
            pair = data;
        }
        adapter.setData(pair.second, pair.first);
        // The count comes from loadResult, which is the item count before any gift row is merged
        // in.
        mediaSet.setMusicCount(loadResult.count);
        adapter.updatePlaying(AudioController.getInstance().getCurrentItem());
        indexController.setMediaItemIndex(mediaSet, adapter.items);
        if (headerAdView != null) headerAdView.updateSets(loadResult.sets);
        // getItemCount includes the header, so a -4 set with a header reports at least one row and
        // never shows the empty view.
        if (adapter.getItemCount() == 0) {
            emptyViewController.showEmpty();
        } else {
            emptyViewController.showList();
        }

    }

    @Override
    public void attachFloatingViews(CustomFloatingActionButton button, RecyclerLocationView recyclerLocationView) {
        super.attachFloatingViews(button, recyclerLocationView);
        if (locationView != null) locationView.setAllowShown(true);
        if (button != null) {
            int mode;
            // Maps the set id to a shuffle-button mode. For example, -5 with an empty description
            // gives -5 and with a description gives -4; 7 gives 1; -7 gives -1. For -14 the button
            // shows an add icon and passes this fragment as its click listener.
            if (mediaSet.getId() == -5) {
                if (TextUtils.isEmpty(mediaSet.getDes())) mode = -5;
                else mode = -4;
            } else if (mediaSet.getId() == -4) mode = -4;
            else if (mediaSet.getId() == -8) mode = -8;
            else if (mediaSet.getId() == -6) mode = -6;
            else if (mediaSet.getId() == -3 || mediaSet.getId() == -2 || mediaSet.getId() == -11 || mediaSet.getId() >= 1)
                mode = 1;
            else mode = -1;
            if (mediaSet.getId() == -14) {
                button.attachRecyclerView(recyclerView, this);
                button.setImageResource(video.player.mediaplayer.hdvideoplayer.R.drawable.ic_add);
            } else {
                if (MusicPreferences.getInstance().isShowShuffleButton(mode))
                    button.bindRecyclerView(recyclerView, mediaSet);
                else
                    button.bindRecyclerView(null, null);
            }
        }
    }

    /**
     * Points the shared location view at this list and at the highlighted row.
     */
    public void updateLocationView() {
        if (locationView != null) {
            locationView.setRecyclerView(recyclerView);
            locationView.setPosition(adapter.currentIndex);
        }
    }

    @Override
    public void onClick(View v) {
        // Reached from the -14 add button set up in attachFloatingViews.
        if (v.getId() == video.player.mediaplayer.hdvideoplayer.R.id.main_float_button) {
            ActivityMusicSelect.start2(activity, mediaSet);
        }
    }

    @Override
    public void onDataChanged() {
        // Only set -1 shows a gift. An unchanged gift is ignored; otherwise it is marked shown and
        // merged using the adapter's current gift position, so the earlier row can be taken into
        // account.
        if (mediaSet.getId() != -1) return;
        GiftEntity newData = AppWallManager.getInstance().getGift();
        if (ListUtil.isEqual(newData, giftEntity)) return;
        AppWallManager.getInstance().markGiftShown(newData);
        giftEntity = newData;
        Pair<Integer, List<MediaItem>> pair = new Pair<>(adapter.playingPosition, adapter.items);
        pair = MusicUtil.mergeGift(pair, giftEntity);
        if (pair != null) {
            adapter.setData(pair.second, pair.first);
            adapter.updatePlaying(AudioController.getInstance().getCurrentItem());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppWallManager.getInstance().removeDataListener(this);
        if (locationView != null) {
            locationView.removeRecyclerView(recyclerView);
        }
        // Runs after the listener is removed, so no gift callback arrives on a torn-down view.
        indexController.dismissToast();
        releaseLocationView();
    }

    @Subscribe
    public void onMusicChanged(MediaItemWrapper item) {
        // Sets -2 and -11 reload 500 ms after the track changes. The runnable is posted on the
        // RecyclerView, so it runs on the UI thread.
        if (mediaSet.getId() == -2 || mediaSet.getId() == -11) {
            if (recyclerView != null) recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadData();
                }
            }, 500);
        }
        // While the fragment is not resumed, only a flag is set, and onResume re-applies the
        // controller's current item.
        if (isResumed()) {
            adapter.updatePlaying(item.getItem());
        } else pendingRefresh = true;
    }

    @Subscribe
    public void onMusicListChanged(FilterState filterState) {
        // Reloads only when the filter state passes both checks for this set's id.
        if (filterState.isNotModeOne()) {
            if (filterState.matches(mediaSet.getId())) {
                reloadData();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) adapter.updatePlaying(AudioController.getInstance().getCurrentItem());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Mirrors onDataChanged, but marks the gift shown before the equality check, so it is
        // marked on every start of set -1.
        if (mediaSet.getId() != -1) return;
        GiftEntity newData = AppWallManager.getInstance().getGift();
        AppWallManager.getInstance().markGiftShown(newData);
        if (ListUtil.isEqual(newData, giftEntity)) return;
        giftEntity = newData;
        Pair<Integer, List<MediaItem>> pair = new Pair<>(adapter.playingPosition, adapter.items);
        pair = MusicUtil.mergeGift(pair, giftEntity);
        if (pair != null) {
            adapter.setData(pair.second, pair.first);
            adapter.updatePlaying(AudioController.getInstance().getCurrentItem());
        }
    }

    public void releaseLocationView() {
        if (locationView != null) {
            locationView.removeRecyclerView(recyclerView);
        }
    }

    /**
     * The value is only written when hidden music (-14) is loaded, so it stays 0 for other sets.
     */
    public int getSongCount() {
        return songCount;
    }

    @Override
    protected SetLoadResult loadData(Object params) {
        List<MediaItem> items;
        SetLoadResult loadResult = new SetLoadResult();
        // Hidden music is sorted with ItemSort.create(0, -14) when that returns a sorter. Every
        // other set goes through MediaDatabase.
        if (mediaSet.getId() == -14) {
            items = MediaHider.loadHiddenMusic();
            songCount = items.size();
            ItemSort itemSort = ItemSort.create(0, -14);
            if (itemSort != null) itemSort.sort(items);
        } else {
            // The last flag is true only for negative ids other than -2 and -11.
            items = MediaDatabase.queryItemsInSet(0, mediaSet, mediaSet.getId() != -11 && mediaSet.getId() != -2 && mediaSet.getId() < 0);
        }
        loadResult.count = items.size();
        loadResult.items = items;
        // Set -4 also loads the sets matching its name for the header. Ids above 1 refresh the set
        // record instead.
        if (mediaSet.getId() == -4) {
            loadResult.sets = MediaDatabase.querySetsByName(0, mediaSet.getName(), true);
        } else if (mediaSet.getId() > 1) {
            MediaDatabase.refreshSet(mediaSet);
        }

        return loadResult;
    }


    /**
     * A row for one track. A click plays from this set or opens the item menu, a long click opens
     * the editor, and the drag callbacks dim the row.
     */
    private class MusicItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ItemStateListener {
        ImageView imageView;
        ImageView menuButton;
        TextView titleView;
        TextView artistView;
        MediaItem item;
        PlayStateView stateView;
        TextView durationView;

        MusicItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(video.player.mediaplayer.hdvideoplayer.R.id.music_item_image);
            menuButton = itemView.findViewById(video.player.mediaplayer.hdvideoplayer.R.id.music_item_menu);
            titleView = itemView.findViewById(video.player.mediaplayer.hdvideoplayer.R.id.music_item_title);
            artistView = itemView.findViewById(video.player.mediaplayer.hdvideoplayer.R.id.music_item_artist);
            durationView = itemView.findViewById(video.player.mediaplayer.hdvideoplayer.R.id.music_item_duration);
            stateView = itemView.findViewById(video.player.mediaplayer.hdvideoplayer.R.id.music_item_state);
            itemView.setOnClickListener(this);
            // Long click to edit is only wired for negative ids.
            if (mediaSet.getId() < 0) {
                itemView.setOnLongClickListener(this);
            }
            menuButton.setOnClickListener(this);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1.0f);
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.6f);
        }

        public void bind(MediaItem mediaItem, boolean playing) {
            this.item = mediaItem;
            ImageLoader.loadMediaItemCover(imageView, mediaItem, IconResources.getIconResource(-1));
            titleView.setText(mediaItem.getTitle());
            // Set -4 shows each track's album where the other sets show the artist.
            artistView.setText(mediaSet.getId() == -4 ? mediaItem.getAlbum() : mediaItem.getArtist());
            durationView.setText(TimeUtil.formatDuration(mediaItem.getDuration()));
            updateState(playing);
        }

        /**
         * The playing row shows the state view in place of the duration. Both branches use the
         * same text colours.
         */
        public void updateState(boolean isPlaying) {
            if (isPlaying) {
                titleView.setTextColor(adapter.textColor);
                artistView.setTextColor(adapter.subTextColor);
                stateView.setVisibility(View.VISIBLE);
                durationView.setVisibility(View.GONE);
            } else {
                titleView.setTextColor(adapter.textColor);
                artistView.setTextColor(adapter.subTextColor);
                stateView.setVisibility(View.GONE);
                durationView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                new MediaItemMorePopup((BaseActivity) activity, item, mediaSet, false).show3(v);
            } else {
                // Works on a copy so the adapter's own list keeps the gift row. For example, five
                // rows with the gift at index 2 hand four tracks to the player.
                List<MediaItem> list = new ArrayList<>(adapter.items);
                // the app-wall entry is not a playable track
                if(adapter.playingPosition!=-1){
                    list.remove(adapter.playingPosition);
                }
                // The preference picks start mode 1, followed by a feature ad and then the player
                // screen, or mode 2, which stays on this list.
                if (MusicPreferences.getInstance().isTrackClickOperation()) {
                    AudioController.getInstance().playFrom(mediaSet, list, item, 1);
                    AdHelper.showFeatureAd(activity, true, new Runnable() {
                        @Override
                        public void run() {
                            AndroidUtil.start(activity, MusicPlayActivity.class);
                        }
                    });
                } else {
                    AudioController.getInstance().playFrom(mediaSet, list, item, 2);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Uses the set's music count, which onDataLoaded sets from the loaded items.
            if (mediaSet.getMusicCount() == 0) {
                ToastUtil.show(activity, video.player.mediaplayer.hdvideoplayer.R.string.list_is_empty);
                return false;
            }
            ActivityEdit.start(activity, mediaSet, item);
            return true;
        }
    }

    /**
     * A row for the merged app-wall gift. Its image is loaded from the item's file path, and a
     * click opens the gift.
     */
    private class AdItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView albumView;
        TextView titleView;
        TextView artistView;
        ImageView adView;
        ImageView menuButton;

        AdItemHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(video.player.mediaplayer.hdvideoplayer.R.id.music_item_album);
            titleView = itemView.findViewById(video.player.mediaplayer.hdvideoplayer.R.id.music_item_title);
            artistView = itemView.findViewById(video.player.mediaplayer.hdvideoplayer.R.id.music_item_artist);
            adView = itemView.findViewById(video.player.mediaplayer.hdvideoplayer.R.id.music_item_ad);
            menuButton = itemView.findViewById(video.player.mediaplayer.hdvideoplayer.R.id.music_item_menu);
            itemView.setOnClickListener(this);
        }

        public void bind(MediaItem mediaItem) {
            AppWallImageLoader.load(albumView, mediaItem.getFilePath());
            titleView.setText(mediaItem.getTitle());
            artistView.setText(mediaItem.getArtist());
        }

        @Override
        public void onClick(View v) {
            // Reloads after opening so the list is rebuilt, and with it the gift row.
            if (giftEntity != null) {
                AppWallManager.getInstance().openGift(giftEntity);
            }
            reloadData();
        }
    }

    private class EmptyHolder extends RecyclerView.ViewHolder {

        EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Maps rows to items. When the header exists, it sits at position 0 and every item shifts down
     * by one.
     */
    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {
        private int currentIndex = -1;
        private LayoutInflater inflater;
        private ScheduledMediaUpdater sorter;
        private int playingPosition = -1;
        private List<MediaItem> items;
        public int primaryTextColor;
        public int textColor;
        public int subTextColor;

        ItemAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.sorter = new ScheduledMediaUpdater();
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Both positions are checked against getItemCount, which includes the header. The
            // highlight follows the swap: with currentIndex 3, moving 3→4 gives 4, and moving 4→3
            // also gives 4. A copy of the reordered list is handed to the scheduled updater.
            if (items == null || fromPosition <= -1 || fromPosition >= getItemCount() || toPosition <= -1 || toPosition >= getItemCount())
                return;
            if (currentIndex == fromPosition) {
                currentIndex = toPosition;
            } else if (currentIndex == toPosition) {
                currentIndex = fromPosition;
            }
            Collections.swap(items, fromPosition, toPosition);
            ArrayList<MediaItem> arrayList = new ArrayList<MediaItem>(items);
            sorter.scheduleUpdate(arrayList, mediaSet.getId());
        }

        public int getSetSize() {
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemCount() {
            return headerAdView == null ? getSetSize() : getSetSize() + 1;
        }

        @Override
        public long getItemId(int position) {
            // Negative-id sets use the position as the id.
            return mediaSet.getId() < 0 ? position : super.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            // The gift row is tested first, so it wins even at position 0. The header is type 1,
            // and every other row is type 2.
            return playingPosition == position ? 3 : (position == 0 && headerAdView != null ? 1 : 2);
        }

        /**
         * Clears the highlight, so callers re-apply it with updatePlaying.
         */
        public void setData(List<MediaItem> data, int playingPosition) {
            this.items = data;
            this.playingPosition = playingPosition;
            this.currentIndex = -1;
            notifyDataSetChanged();
        }

        /**
         * Sends a false payload to the old row and a true payload to the new one, skipping any
         * index outside the row count, -1 included.
         */
        void setCurrentIndex(int index) {
            if (currentIndex == index) return;
            int old = currentIndex;
            currentIndex = index;
            if (old >= 0 && old < getItemCount())
                notifyItemChanged(old, false);
            if (index >= 0 && index < getItemCount())
                notifyItemChanged(index, true);
        }

        /**
         * Finds the item with List.indexOf and adds one for the header. For example, list index 2
         * becomes row 3, and a missing item stays -1.
         */
        void updatePlaying(MediaItem item) {
            int index = -1;
            if (items != null && !items.isEmpty()) {
                index = items.indexOf(item);
                if (headerAdView != null && index != -1) index += 1;
            }
            setCurrentIndex(index);
            if (locationView != null && recyclerView.equals(locationView.getRecyclerView())) {
                locationView.setPosition(index);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The theme is applied on every bind. The header row has no item, so it returns before
            // the index lookup.
            ThemeManager2.getInstance().applyTheme(holder.itemView);
            if (holder.getItemViewType() == 1) return;
            int index = headerAdView == null ? position : position - 1;
            MediaItem item = items.get(index);
            if (holder.getItemViewType() == 3) {
                ((AdItemHolder) holder).bind(item);
            } else {
                ((MusicItemHolder) holder).bind(item, position == currentIndex);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 only occurs when headerAdView exists, so the header view is never null here.
            if (viewType == 1) return new EmptyHolder(headerAdView.getView());
            if (viewType == 3) return new AdItemHolder(inflater.inflate(video.player.mediaplayer.hdvideoplayer.R.layout.appwall_anim_item, parent, false));
            return new MusicItemHolder(inflater.inflate(video.player.mediaplayer.hdvideoplayer.R.layout.fragment_music_item, parent, false));
        }
    }

    /**
     * Carries the load into onDataLoaded. count is the size of items, and sets is filled only for
     * set -4.
     */
    private class SetLoadResult {
        int count;
        List<MediaItem> items;
        List<MediaSet> sets;
    }
}
