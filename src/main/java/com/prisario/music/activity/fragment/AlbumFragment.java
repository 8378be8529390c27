/*
 * Shows the media sets of one set id as a list or a grid, with an index bar and an empty view that
 * offers a library rescan. reloadData fetches the sets through loadData, and onDataLoaded fills
 * the adapter, picks the empty or list state and feeds the index bar. For id -6 the list is always
 * used, and when the "show_hidden_folders" preference is on, an extra entry with id -17 is
 * appended that opens the hidden folders screen. The scroll position is written to SharedPrefs
 * when an item is opened and read back after each load and on resume. A FilterState event or a
 * ToggleFlag event reloads the data.
 */
package com.prisario.music.activity.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.RecyclerAdapter;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.mediaplayer.view.viewpager.SpacingItemDecoration;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.holder.EmptyViewController;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexController;
import com.prisario.music.view.index.RecyclerLocationView;
import com.lb.library.AndroidUtil;
import com.lb.library.ScreenUtils;
import com.lb.library.SharedPrefs;
import com.lb.library.ViewUtils;

import app.media.playlist.MediaDatabase;
import app.wrap.item.FilterState;
import app.cover.glide.ImageLoader;
import app.overlay.MusicPreferences;
import app.menu.media.MediaSetMorePopup;
import app.equalizer.model.ToggleFlag;
import app.ui.artwork.IconResources;
import app.intent.AdHelper;
import app.intent.MediaSetUtil;
import app.theme.Theme;
import app.theme.ThemeManager2;
import com.squareup.otto.Subscribe;

import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class AlbumFragment extends BaseFragment {
    private EmptyViewController emptyView;
    private RecyclerView.ItemDecoration itemDecoration;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerIndexController indexBar;
    private AlbumAdapter adapter;
    private MusicRecyclerView recyclerView;
    /**
     * Falls back to -5 when the fragment was created without arguments.
     */
    public int setId; // id of the media set

    public static AlbumFragment newInstance(int setId) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("setId", setId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void restoreScrollPosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // These keys are shared by every instance of this fragment, whatever its setId. Restoring
        // applies to list and grid alike, since GridLayoutManager extends LinearLayoutManager.
        Object position = SharedPrefs.get("FragmentAlbum_lastPosition", true);
        Object offset = SharedPrefs.get("FragmentAlbum_lastOffset", true);
        if (position != null && offset != null) {
            int lastPosition = (Integer) position;
            int lastOffset = (Integer) offset;
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager)
                        .scrollToPositionWithOffset(lastPosition, lastOffset);
            }
        }
    }

    private void saveScrollPosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View topView = layoutManager.getChildAt(0);
        if (topView != null) {
            int lastOffset = topView.getTop();
            int lastPosition = layoutManager.getPosition(topView);
            // A list resting at the very top (position 0, offset 0) is not saved, so any position
            // saved earlier stays in place.
            if (lastOffset != 0 || lastPosition != 0) {
                SharedPrefs.put("FragmentAlbum_lastOffset", lastOffset);
                SharedPrefs.put("FragmentAlbum_lastPosition", lastPosition);
            }
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Rebinding is enough here, because onBindItemHolder reapplies the theme to each row.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    protected void initViews(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) setId = bundle.getInt("setId", -5);
        else setId = -5;

        recyclerView = (MusicRecyclerView) contentView.findViewById(R.id.recyclerview);
        adapter = new AlbumAdapter(inflater);
        // The ids come from getItemId, which returns the position, so an item's id changes
        // whenever the list order does.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        // Id -6 always uses layout 0, which is the list; setLayoutType makes a grid only for 1 and
        // a list for anything else.
        int uid = setId == -6 ? 0 : MusicPreferences.getInstance().getViewAs(setId);
        setLayoutType(uid);

        emptyView = new EmptyViewController(recyclerView, (ViewStub) contentView.findViewById(R.id.layout_list_empty));
        emptyView.setShowExtra(true);
        emptyView.setShowButton(true);
        emptyView.setButtonText(activity.getString(R.string.rescan_library));
        emptyView.setButtonClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AndroidUtil.start(activity, ScanMusicActivity.class);
                    }
                });

        indexBar =
                new RecyclerIndexController(recyclerView, (RecyclerIndexBar) contentView.findViewById(R.id.recyclerview_index));
        // Called last because onDataLoaded uses both emptyView and indexBar.
        reloadData();
    }

    @Override
    protected void onDataLoaded(Object bean, Object data) {
        if (adapter != null) {
            List<MediaSet> mediaSetList = (List<MediaSet>) data;
            // The synthetic -17 entry is appended to the loaded list itself, so it counts toward
            // getDataCount and is included in what the index bar receives.
            if (setId == -6 && MusicPreferences.getInstance().getBoolean("show_hidden_folders", true)) {
                MediaSet locateBean = new MediaSet(-17);
                locateBean.setName(activity.getString(R.string.hidden_folders));
                mediaSetList.add(locateBean);
            }
            adapter.setMediaSets(mediaSetList);
            if (adapter.getDataCount() == 0) {
                emptyView.showEmpty();
            } else {
                emptyView.showList();
            }
            indexBar.setMediaSetIndex(setId, mediaSetList);
        }
        // Runs even if the adapter is not ready yet.
        restoreScrollPosition();
    }

    @Override
    public void attachFloatingViews(final CustomFloatingActionButton fab, RecyclerLocationView locationView) {
        super.attachFloatingViews(fab, locationView);
        if (fab != null) {
            boolean shouldShow = MusicPreferences.getInstance().isShowShuffleButton(setId);
            if (shouldShow) {
                // The shuffle button follows this list only when the preference for this setId is
                // on; otherwise it is detached from any list.
                fab.attachRecyclerView(recyclerView, null);
            } else {
                fab.attachRecyclerView(null, null);
            }
        }
    }

    @Override
    protected List<MediaSet> loadData(Object type) {
        // The sets for this fragment's setId, which onDataLoaded later receives as data.
        return MediaDatabase.querySets(0, setId, true);
    }

    public void setLayoutType(int layoutType) {
        if (recyclerView != null) {
            // The previous decoration is removed before the grid adds it back, so repeated calls
            // do not stack the spacing; the single instance is reused.
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            if (layoutType == 1) {
                if (itemDecoration == null) {
                    itemDecoration = new SpacingItemDecoration(4);
                }
                recyclerView.addItemDecoration(itemDecoration);
                // Three columns in landscape and two in portrait.
                int spanCount = ScreenUtils.isLandscape(activity) ? 3 : 2;

                layoutManager = new GridLayoutManager(activity, spanCount);
                // Grid mode switches every row to view type 2, so grid and list holders are never
                // exchanged through recycling.
                adapter.setGridMode(true);
            } else {
                layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                adapter.setGridMode(false);
            }
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Updates the span count for the new orientation; setLayoutType then installs a fresh
        // layout manager, which computes its span count again.
        if (layoutManager instanceof GridLayoutManager) {
            int spanCount = ScreenUtils.isLandscape(activity) ? 3 : 2;
            ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
        }
        int uid = setId == -6 ? 0 : MusicPreferences.getInstance().getViewAs(setId);
        setLayoutType(uid);
    }

    @Override
    public void onDestroyView() {
        // The index bar's toast is dismissed before the view is torn down.
        indexBar.dismissToast();
        super.onDestroyView();
    }

    @Subscribe
    public void onMusicListChanged(FilterState state) {
        reloadData();
    }

    private class AlbumAdapter extends RecyclerAdapter {
        private List<MediaSet> mediaSets;
        private boolean gridMode;
        private LayoutInflater inflater;

        AlbumAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getDataCount() {
            return mediaSets != null ? mediaSets.size() : 0;
        }

        @Override
        public void onBindItemHolder(BaseViewHolder holder, int position) {
            ThemeManager2.getInstance().applyTheme(holder.itemView);
            ((AlbumItemHolder) holder).bind(mediaSets.get(position));
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the stable id.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return gridMode ? 2 : super.getItemViewType(position);
        }

        @Override
        public AlbumItemHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            int layoutId =
                    gridMode ? R.layout.fragment_album_grid_item : R.layout.fragment_album_list_item;
            return new AlbumItemHolder(inflater.inflate(layoutId, null));
        }

        public void setMediaSets(List<MediaSet> mediaSets) {
            this.mediaSets = mediaSets;
            notifyDataSetChanged();
        }

        void setGridMode(boolean gridMode) {
            this.gridMode = gridMode;
        }
    }

    private class AlbumItemHolder extends RecyclerAdapter.BaseViewHolder implements OnClickListener {
        ImageView albumImage;
        ImageView menuButton;
        TextView titleView;
        TextView artistView;
        TextView countView;
        MediaSet mediaSet;

        AlbumItemHolder(View view) {
            super(view);
            albumImage = (ImageView) view.findViewById(R.id.music_item_album);
            menuButton = (ImageView) view.findViewById(R.id.music_item_menu);
            titleView = (TextView) view.findViewById(R.id.music_item_title);
            artistView = (TextView) view.findViewById(R.id.music_item_artist);
            countView = (TextView) view.findViewById(R.id.music_item_count);
            itemView.setOnClickListener(this);
            menuButton.setOnClickListener(this);
        }

        public void bind(MediaSet mediaSet) {
            this.mediaSet = mediaSet;
            ImageLoader.loadMediaSetCover(albumImage, mediaSet, IconResources.getIconResource(mediaSet.getId()));
            // The hidden-folders entry (-17) has neither an artist line nor a menu.
            ViewUtils.setGone(
                    artistView,
                    mediaSet.getId() == -17);
            ViewUtils.setGone(
                    menuButton,
                    mediaSet.getId() == -17);
            // Hidden first because holders are recycled, and shown again only for -6 sets; one of
            // the item layouts may lack this view, hence the null checks.
            if (countView != null) countView.setVisibility(View.GONE);
            if (mediaSet.getId() == -6) {
                // For -6 sets the description is the title and the name moves to the second line.
                titleView.setText(mediaSet.getDes());
                artistView.setText(mediaSet.getName());
                if (countView != null) {
                    countView.setText(MediaSetUtil.describeSet(mediaSet));
                    countView.setVisibility(View.VISIBLE);
                }
            } else {
                titleView.setText(mediaSet.getName());
                artistView.setText(MediaSetUtil.describeSet(mediaSet));
            }
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                MediaSetMorePopup menu =
                        new MediaSetMorePopup(activity, mediaSet);
                menu.show(v);
            } else {
                // Only opening an item saves the position; opening the menu leaves it alone.
                saveScrollPosition();
                if (mediaSet.getId() == -17) {
                    ActivityHiddenFolders.start(activity);
                } else {
                    // The album screen opens from the runnable handed to AdHelper.showFeatureAd
                    // rather than directly.
                    AdHelper.showFeatureAd(
                            activity,
                            true,
                            new Runnable() {
                                @Override
                                public void run() {
                                    ActivityAlbumMusic.start(activity, mediaSet);
                                }
                            });
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the position again on return, such as after coming back from an opened item.
        restoreScrollPosition();
    }

    @Override
    public void onEvent(Object bean) {
        super.onEvent(bean);
        // Only ToggleFlag events reload here; any other event gets just the base handling.
        if (bean instanceof ToggleFlag) reloadData();
    }
}
