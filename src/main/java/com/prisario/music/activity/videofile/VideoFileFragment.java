/*
 * Browses one storage volume folder by folder, with a vertical list of the open folder's contents
 * and a horizontal breadcrumb row of its ancestors. Navigation sets the displayed folder under a
 * lock and calls reloadData; loadData scans that folder with MediaFileScanner, and onDataLoaded
 * shows the result only if that folder is still the displayed one. The rootDirectory field tracks
 * the folder whose contents are on screen, and each folder keeps its own scroll position, so
 * returning to a parent lands where the user left it. Clicking a file plays it from its folder's
 * items or opens its menu, and back moves to the parent until the volume root is reached.
 */
package com.prisario.music.activity.videofile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.holder.EmptyViewController;
import com.prisario.music.activity.playlisttree.PlaylistFolder;
import com.prisario.music.activity.playlisttree.PlaylistItemNode;
import com.prisario.music.activity.playlisttree.PlaylistNode;
import com.lb.library.FileUtil;
import com.lb.library.FileUtil.StorageListener;

import com.squareup.otto.Subscribe;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.wrap.item.FilterState;
import app.wrap.item.MediaItemHolder;
import app.wrap.item.MediaItemHolder;
import app.overlay.MediaUtils;
import app.overlay.VideoPlayOpener;
import app.subtitle.dialog.VideoItemMenu;
import app.menu.media.MediaItemMorePopup;

import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoFileFragment extends BaseFragment implements FileItemListener, SwipeRefreshLayout.OnRefreshListener, StorageListener {

    private FileListAdapter fileAdapter;
    private DirectoryListAdapter directoryAdapter;
    private MusicRecyclerView recyclerView;
    private RecyclerView directoryRecyclerView;
    private EmptyViewController emptyHelper;
    private PlaylistFolder rootDirectory;
    private PlaylistFolder displayDirectory;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Guards displayDirectory, which loadData reads and navigation writes, so both always go
     * through the getter and setter.
     */
    private final Object displayDirectoryLock = new Object();
    /**
     * Set only by a swipe refresh, so onDataLoaded knows to stop the spinner; other reloads leave
     * it false.
     */
    private boolean pendingRefresh = false;

    public static VideoFileFragment newInstance(boolean sdcard) {
        VideoFileFragment fileFragment = new VideoFileFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("sdcard", sdcard);
        fileFragment.setArguments(bundle);
        return fileFragment;
    }

    private PlaylistFolder createRootDirectory() {
        boolean sdcard = false;
        // Missing arguments default to the primary storage.
        if (getArguments() != null) sdcard = getArguments().getBoolean("sdcard");
        PlaylistFolder rootDirectory = new PlaylistFolder(null);
        List<String> roots = FileUtil.getStoragePaths(activity);
        if (sdcard && roots.size() > 1) {
            rootDirectory.setPath(roots.get(1));
        } else if (!sdcard && roots.size() > 0) {
            rootDirectory.setPath(roots.get(0));
        } else {
            rootDirectory.setPath("");
            if (sdcard) {
                // emptyHelper must already exist here, which is why initViews creates it before
                // calling this method.
                emptyHelper.setText2(activity.getString(R.string.not_sdcard));
                emptyHelper.setImageRes(0);
            }
        }
        rootDirectory.setName(sdcard ? ((BaseActivity) activity).getString(R.string.sdcard) : ((BaseActivity) activity).getString(R.string.storage));
        return rootDirectory;
    }

    /**
     * Scrolls to the position and pixel offset saved on the folder now held in rootDirectory.
     */
    private void restoreScrollPosition() {
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(rootDirectory.getPosition(), rootDirectory.getOffset());
    }

    /**
     * Stores the first visible row's adapter position and top edge on the folder currently shown;
     * an empty list saves position 0 and offset 0.
     */
    private void saveScrollPosition() {
        RecyclerView.LayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = 0;
        int offset = 0;
        View firstChild = layoutManager.getChildAt(0);
        if (firstChild != null) {
            position = layoutManager.getPosition(firstChild);
            offset = firstChild.getTop();
        }

        rootDirectory.setPosition(position);
        rootDirectory.setOffset(offset);
    }

    @Override
    public void onItemClick(PlaylistNode node, View view) {
        if (node.isFolder()) {
            // Clicking the breadcrumb of the folder already shown does nothing, which avoids a
            // rescan.
            if (node == rootDirectory || node == getDisplayedDirectory()) return;

            setDisplayedDirectory((PlaylistFolder) node);
            reloadData();
        } else {
            PlaylistItemNode itemNode = (PlaylistItemNode) node;
            MediaItem mixedMedia = itemNode.getMediaItem();
            // The parent folder's media items become the list that playback or the menu works
            // from, so playback can go on through the other files in the same folder.
            List<MediaItem> mediaItems = node.getParent().getMediaItems(mixedMedia);

            // The more button and the row share one listener, so the view id decides between
            // showing the menu and playing.
            if (view.getId() == R.id.file_item_more) {
                MediaSet set = itemNode.toMediaSet();
                (mixedMedia.isVideo()
                        ? new VideoItemMenu(activity, set, mediaItems, mixedMedia, true)
                        : new MediaItemMorePopup(activity, mixedMedia, set, true)).show(view);

            } else if (mixedMedia.isMusic()) {
                // Music plays through AudioController in list mode; anything else is opened as
                // video after the play source title is set.
                AudioController.getInstance().playInListMode(mediaItems, mixedMedia, 1);
            } else {
                AudioController.getInstance().setPlaySource(MediaUtils.getSetTitle(null, mixedMedia));
                VideoPlayOpener.doVideoItemClicked(activity, mediaItems, mixedMedia);
            }
        }
    }

    @Override
    public void onStorageChanged() {
        reloadData();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (directoryAdapter != null) directoryAdapter.notifyDataSetChanged();
        if (fileAdapter != null) fileAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_file;
    }

    @Override
    protected void reloadData() {
        // Detaches the empty view before reloading; onDataLoaded then picks between the list and
        // the empty state once the scan is done.
        recyclerView.setEmptyView(null);
        super.reloadData();
    }

    @Override
    protected Object loadData(Object arg) {
        // Reads the displayed folder once, so the folder scanned and the folder returned are the
        // same object even if navigation changes it in the meantime.
        PlaylistFolder displayDirectory = getDisplayedDirectory();
        MediaFileScanner.loadFolderContent(displayDirectory);
        return displayDirectory;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle inState) {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        fileAdapter = new FileListAdapter(activity, inflater);
        fileAdapter.setListener(this);
        recyclerView.setAdapter(fileAdapter);

        emptyHelper = new EmptyViewController(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        emptyHelper.setText2(activity.getString(R.string.no_media_file_tips));

        directoryRecyclerView = rootView.findViewById(R.id.file_directory_recycler);
        directoryRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        directoryAdapter = new DirectoryListAdapter(inflater);
        directoryAdapter.setListener(this);
        directoryRecyclerView.setAdapter(directoryAdapter);

        // Order matters here: emptyHelper above must exist before createRootDirectory, and the
        // displayed folder must be set before reloadData scans it.
        rootDirectory = createRootDirectory();
        setDisplayedDirectory(rootDirectory);

        onThemeChanged(ThemeManager2.getInstance().getCurrentTheme());
        reloadData();
        FileUtil.addStorageListener(this);
    }

    @Override
    protected void onDataLoaded(Object arg1, Object arg0) {
        if (pendingRefresh) {
            refreshLayout.setRefreshing(false);
            pendingRefresh = false;
        }
        PlaylistFolder directory = (PlaylistFolder) arg0;
        // Results for a directory that is no longer displayed are dropped
        if (getDisplayedDirectory() == directory) {
            // The save must run before rootDirectory is reassigned so the old folder keeps its
            // scroll spot; for example, leaving a parent scrolled to row 12 and coming back later
            // restores row 12.
            saveScrollPosition();
            rootDirectory = directory;
            fileAdapter.setItems(directory.getChildren());
            restoreScrollPosition();
            // The breadcrumb row is rebuilt from the new folder's ancestors.
            directoryAdapter.setItems(rootDirectory.getAncestors());
            if (fileAdapter.getItemCount() > 0) {
                emptyHelper.showList();
            } else {
                emptyHelper.showEmpty();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // With no parent, the volume root is on screen and back is left to the base fragment.
        if (rootDirectory == null || rootDirectory.getParent() == null) return super.onBackPressed();

        // Going up changes only the displayed folder, and the list keeps showing the old folder
        // until the reload finishes.
        setDisplayedDirectory(rootDirectory.getParent());
        reloadData();
        return true;
    }

    public PlaylistFolder getDisplayedDirectory() {
        synchronized (displayDirectoryLock) {
            return displayDirectory;
        }
    }

    public void setDisplayedDirectory(PlaylistFolder displayDirectory) {
        synchronized (displayDirectoryLock) {
            this.displayDirectory = displayDirectory;
        }
    }

    @Override
    public void onDestroyView() {
        FileUtil.removeStorageListener(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onMediaQueueChanged(FilterState event) {
        MediaFileScanner.invalidateCache();
        reloadData();
    }

    @Subscribe
    public void onSubtitlePositionChanged(MediaItemHolder event) {
        MediaItem currentItem = event.getItem();
        // Copies the changed item's fields into each equal item in the shown folder's list, so the
        // list reflects the change without a rescan.
        List<MediaItem> mediaItems = rootDirectory.getMediaItems(currentItem);
        if (currentItem != null && mediaItems != null) {
            for (MediaItem item : mediaItems) {
                if (currentItem.equals(item)) {
                    item.copyFrom(currentItem);
                }
            }
        }
    }

    @Subscribe
    public void onVideoSubtitleChange(MediaItemHolder event) {
        MediaFileScanner.invalidateCache();
        reloadData();
    }

    @Override
    public void onRefresh() {
        // The reload starts 1200 ms after the swipe, and pendingRefresh makes onDataLoaded hide
        // the spinner once the scan finishes.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.measure(0, 0);
                pendingRefresh = true;
                reloadData();
            }
        }, 1200);

    }
}
