/*
 * Searches tracks, albums and artists from the media database in one list of three sections.
 * loadData builds the sections and onDataLoaded hands them to the SearchAdapter, after which
 * typing filters the loaded sections through applyQuery without querying again. Tapping a track
 * plays it within the full track list on a background executor, tapping an album or artist opens
 * it, and menu buttons open popup menus. The empty view is updated after every load and every
 * query change.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.SearchView;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.holder.EmptyViewController;
import com.lb.library.KeyboardUtils;
import com.lb.library.StatusBarUtil;
import com.lb.library.thread.TaskExecutor;
import com.squareup.otto.Subscribe;
import app.media.playlist.MediaDatabase;
import app.popup.BasePopup;
import app.menu.media.MediaItemMorePopup;
import app.menu.media.MediaSetMorePopup;
import app.search.SearchAdapter;
import app.search.SearchSection;
import app.search.MediaItemSearchItem;
import app.search.MediaSetSearchItem;
import app.search.SearchItem;
import app.wrap.item.FilterState;
import app.wrap.item.MediaItemWrapper;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class SearchFragment extends BaseFragment implements SearchView.QueryListener, SearchAdapter.OnItemClickListener {
    private SearchView searchView;
    private SearchAdapter adapter;
    /**
     * The set with id -1 is used both to query tracks and to decide which list-change events
     * trigger a reload.
     */
    private MediaSet mediaSet = new MediaSet(-1);
    private EmptyViewController emptyController;

    private void updateEmptyState() {
        // The adapter is created in initViews, so calls made before that point do nothing.
        if (adapter != null) {
            if (adapter.getItemCount() > 0) {
                emptyController.showList();
            } else {
                emptyController.showEmpty();
            }
        }
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected Object loadData(Object query) {
        // Each section's selected state carries over by index: section i is selected if no old
        // section exists at i or the old one was selected. On the first load all three are
        // selected, and if albums were unselected before, the new albums section stays unselected.
        List<SearchSection> oldSections = new ArrayList<>();
        if (adapter.getSectionCount() > 0) {
            oldSections.addAll(adapter.getSections());
        }
        // The order tracks, albums, artists must match the indexes 0, 1 and 2 used to restore the
        // selection.
        List<SearchSection> sections = new ArrayList<>(3);
        SearchSection allSongs = new SearchSection(R.string.tracks);
        allSongs.setMediaItems(MediaDatabase.queryItemsInSet(0, mediaSet, mediaSet.getId() < 0));
        allSongs.setSelected(oldSections.size() <= 0 || oldSections.get(0).isSelected());
        sections.add(allSongs);

        SearchSection albums = new SearchSection(R.string.albums);
        albums.setMediaSets(MediaDatabase.querySets(0, -5, true));
        albums.setSelected(oldSections.size() <= 1 || oldSections.get(1).isSelected());
        sections.add(albums);

        SearchSection artists = new SearchSection(R.string.artists);
        artists.setMediaSets(MediaDatabase.querySets(0, -4, true));
        artists.setSelected(oldSections.size() <= 2 || oldSections.get(2).isSelected());
        sections.add(artists);
        return sections;
    }

    @Override
    public void goBack() {
        KeyboardUtils.hideKeyboard(searchView.getEditText(), activity);
        super.goBack();
    }

    @Override
    protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(root.findViewById(R.id.status_bar_space));
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        searchView = new SearchView(activity);
        searchView.setOnQueryTextListener(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the search view spans the toolbar's
        // width.
        toolbar.addView(searchView, new Toolbar.LayoutParams(-1, -2));
        MusicRecyclerView recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new SearchAdapter(activity);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        emptyController = new EmptyViewController(recyclerView, root.findViewById(R.id.layout_list_empty));
        reloadData();
    }

    @Override
    protected void onDataLoaded(Object title, Object data) {
        adapter.setSections((List<SearchSection>) data);
        updateEmptyState();
    }

    @Override
    public boolean onQueryChanged(String newText) {
        // The query is trimmed and lower-cased before filtering, so "  Rock " filters as "rock".
        adapter.applyQuery(newText.trim().toLowerCase());
        updateEmptyState();
        return false;
    }

    @Override
    public boolean onQuerySubmitted(String query) {
        KeyboardUtils.hideKeyboard(searchView.getEditText(), activity);
        return false;
    }

    @Subscribe
    public void onMusicChanged(MediaItemWrapper music) {
        // Rebinds every row so the rows can show the new playing item, then clears focus from the
        // content view after 50 ms.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        final ViewGroup content = activity.findViewById(android.R.id.content);
        content.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.clearFocus();
            }
        }, 50);
    }

    @Subscribe
    public void onMusicListChanged(FilterState listName) {
        // Only events that are not mode one and that match this fragment's set id cause a reload.
        if (listName.isNotModeOne() && listName.matches(mediaSet.getId())) {
            reloadData();
        }
    }

    @Override
    public void onItemClick(View view, SearchItem item) {
        KeyboardUtils.hideKeyboard(searchView.getEditText(), activity);
        BasePopup menu;
        if (item.isMediaItem()) {
            final MediaItem music = ((MediaItemSearchItem) item).getMediaItem();
            if (view.getId() != R.id.music_item_menu) {
                // The database query and playFrom run on the TaskExecutor, off the UI thread.
                // Playback starts at the tapped track within every track of the set.
                TaskExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<MediaItem> items = MediaDatabase.queryItemsInSet(0, mediaSet, mediaSet.getId() < 0);
                        AudioController.getInstance().playFrom(mediaSet, items, music, 2);
                    }
                });
            } else {
                menu = new MediaItemMorePopup(activity, music, mediaSet, false);
                menu.show(view);
            }
        } else {
            // This local variable shadows the field, so the album or artist actions below use the
            // tapped set, not the -1 search set.
            MediaSet mediaSet = ((MediaSetSearchItem) item).getMediaSet();
            if (view.getId() != R.id.music_item_menu) {
                ActivityAlbumMusic.start(activity, mediaSet);
            } else {
                menu = new MediaSetMorePopup(activity, mediaSet);
                menu.show(view);
            }
        }
    }
}
