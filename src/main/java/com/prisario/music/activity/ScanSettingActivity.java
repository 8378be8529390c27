/*
 * Lets the user browse storage folders and tick the ones to scan, then hands the ticked absolute
 * paths back to the caller as an activity result. The caller's earlier selection arrives in the
 * "selectPaths" extra and is loaded into an insertion-ordered set. The row checkboxes edit that
 * set, and the start button returns it under the same key. A LyricBrowser limited to directories
 * supplies the rows of the current folder. Each row shows a song count summed from media sets
 * loaded on a background thread. Opening a folder saves the list's scroll position by depth so
 * going back can restore it.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.view.SelectBox;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ListUtil;
import com.lb.library.Logger;
import com.lb.library.StatusBarUtil;
import com.lb.library.ViewUtils;
import com.lb.library.FileUtil;
import com.lb.library.FileUtil.StorageListener;

import app.media.playlist.BackgroundExecutor;
import app.media.playlist.MediaDatabase;
import app.wrap.item.FilterState;
import app.cover.glide.ImageLoader;
import app.lyric.browse.DirectoryFilter;
import app.lyric.browse.IntPair;
import app.lyric.browse.LyricBrowser;
import app.ui.artwork.IconResources;
import app.theme.color.ThemeStyler;
import app.intent.MediaSetUtil;
import app.theme.Theme;
import app.theme.ThemeManager2;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import video.player.mediaplayer.hdvideoplayer.R;

public class ScanSettingActivity extends BaseActivity implements StorageListener {
    private final List<MediaSet> mediaSets = new ArrayList<>();
    /**
     * Insertion-ordered, so the returned list keeps the order in which paths were first added, and
     * a path ticked twice is stored once.
     */
    private final Set<String> selectedPaths = new LinkedHashSet<>();
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FileAdapter adapter;
    private LyricBrowser browser;
    /**
     * Keyed by the depth of the folder being left; each pair holds the first visible adapter
     * position and that row's top offset in pixels.
     */
    private SparseArray<IntPair> scrollPositions = new SparseArray<IntPair>();

    /**
     * The given items become the preselected paths; the result comes back under the same
     * "selectPaths" key, so the caller reads and writes one format.
     */
    public static void start(Activity activity, ArrayList<String> items, int requestCode) {
        Intent intent = new Intent(activity, ScanSettingActivity.class);
        intent.putExtra("selectPaths", items);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_setting;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<String> paths = intent.getStringArrayListExtra("selectPaths");
            // A missing extra or list simply leaves the selection empty.
            if (paths != null) {
                selectedPaths.addAll(paths);
            }
        }
        return super.initData(savedInstanceState);
    }

    /**
     * Rebuilds the toolbar and rows from the browser's current folder. Depth 0 is the root
     * listing, which gets the generic title and no subtitle; any deeper folder shows its name with
     * its full path underneath.
     */
    private void onDataChanged() {
        LyricFile file = browser.getCurrentFile();
        if (file.getIndex() == 0) {
            toolbar.setTitle(R.string.scan_specified_folder);
            toolbar.setSubtitle(null);
        } else {
            toolbar.setTitle(file.getName());
            toolbar.setSubtitle(file.getAbsolutePath());
        }
        adapter.setItems(browser.getItems());
    }

    @Override
    public void onStorageChanged() {
        // Reloads the storage roots when volumes change, then redraws the toolbar and rows from
        // the browser's current state.
        browser.loadRoots(this);
        onDataChanged();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);

        // Recolours the divider tagged on the recycler view; the subtitle colour is set
        // separately, and only once the toolbar exists.
        ThemeManager2.getInstance().applyTheme(recyclerView, ThemeStyler.INSTANCE, "TAG_RECYCLER_DIVIDER");
        if (toolbar != null) {
            toolbar.setSubtitleTextColor(theme.getSecondaryTextColor());
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Only the view tagged "scanButton" is styled here: 4dp and 1.5dp, converted to pixels,
        // feed a stroke drawable in the divider and theme colours. Returning true marks the tag as
        // handled, and every other tag falls through to the base class.
        if ("scanButton".equals(tag)) {
            int h = DensityUtils.dp2px(view.getContext(), 4f);
            int v = DensityUtils.dp2px(view.getContext(), 1.5f);
            ViewUtils.setBackground(
                    view,
                    DrawableUtils.createStrokeDrawable(h, v, theme.getDividerColor(), theme.getThemeColor()));
            ((TextView) view).setTextColor(theme.getPrimaryTextColor());
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.scan_specified_folder);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // DirectoryFilter keeps the listing to folders, so each row can be opened or ticked.
        browser = new LyricBrowser(this.getApplicationContext(),
                new DirectoryFilter(), 0);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FileAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);

        findViewById(R.id.scan_setting_path_start).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Copies the set into a new ArrayList because the extra needs a list; the order is
                // the insertion order of the selection.
                intent.putExtra("selectPaths", new ArrayList<>(selectedPaths));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // Must run after the adapter is set, because onDataChanged pushes rows into it. The direct
        // call to onMusicListChanged with null loads the song counts the first time, and the
        // storage listener added last is removed again in onDestroy.
        onDataChanged();
        onMusicListChanged(null);
        FileUtil.addStorageListener(this);
    }

    /**
     * 返回
     */
    @Override
    public void onBackPressed() {
        // Back climbs one folder at a time; only when goToParent returns false does the activity
        // close.
        if (browser.goToParent(browser.getCurrentFile())) {
            onDataChanged();
            // Opening a folder saves its scroll position under the child's depth minus one, which
            // is the depth of the folder that was left. For example, tapping a depth-2 folder
            // while viewing depth 1 stores the entry under key 1, and coming back to depth 1 reads
            // and deletes key 1.
            int savedIdx = browser.getCurrentFile().getIndex();
            if (Logger.DEBUG) Log.i("ActivityBrowser",
                    "back depth : " + savedIdx);
            IntPair lastIndex = scrollPositions.get(savedIdx, null);
            scrollPositions.delete(savedIdx);
            if (lastIndex != null) {
                layoutManager.scrollToPositionWithOffset(lastIndex.first, lastIndex.second);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        FileUtil.removeStorageListener(this);
        super.onDestroy();
    }

    /**
     * Delivered by the otto bus and also called directly with null from initView; the event's
     * contents are not read.
     */
    @Subscribe
    public void onMusicListChanged(FilterState state) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs the database query off the UI thread; the list is swapped on the UI thread,
                // and a null result keeps the previous sets.
                final List<MediaSet> sets = MediaDatabase.querySets(0, -6, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sets != null) {
                            mediaSets.clear();
                            mediaSets.addAll(sets);
                            // Rebinds every row so each one recomputes its song count from the new
                            // sets.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    private class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        private List<LyricFile> items;

        FileAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void setItems(List<LyricFile> items) {
            // items stays null until the first call, so getItemCount has to cope with a null list.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return ListUtil.getSize(items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The theme is applied on every bind because recycled rows may carry an older theme.
            ThemeManager2.getInstance().applyTheme(holder.itemView);
            ((FileHolder) holder).bind(items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FileHolder(inflater.inflate(R.layout.activity_scan_setting_list_item, parent, false));
        }
    }

    private class FileHolder extends RecyclerView.ViewHolder implements OnClickListener, SelectBox.OnSelectChangedListener {
        private ImageView icon;
        private TextView title;
        private TextView extra;
        private SelectBox checkBox;
        private LyricFile currentFile;

        FileHolder(View itemView) {
            super(itemView);
            checkBox = (SelectBox) itemView.findViewById(R.id.scan_setting_item_checkbox);
            icon = (ImageView) itemView.findViewById(R.id.scan_setting_item_image);
            title = (TextView) itemView.findViewById(R.id.scan_setting_item_title);
            extra = (TextView) itemView.findViewById(R.id.scan_setting_item_extra);
            checkBox.setOnSelectChangedListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Sums songs of the media set of the folder path and of its subfolders, but not of sibling
         * folders whose names merely begin alike; a set without a name is skipped.
         */
        private int countSongs(String path) {
            int size = 0;
            for (MediaSet mediaSet : mediaSets) {
                // For the path "/a/b", sets named "/a/b" with 3 songs and "/a/b/c" with 2 songs
                // give 5. A set named "/a/bc" is left out because it lacks the "/" after the
                // prefix. Every media set is scanned once per bind.
                if (mediaSet.getName() != null && (mediaSet.getName().equals(path) || mediaSet.getName().startsWith(path + "/"))) {
                    size += mediaSet.getMusicCount();
                }
            }
            return size;
        }

        public void bind(LyricFile file) {
            currentFile = file;
            if (file.getIndex() == 1) { // storage volumes sit at depth 1
                // On a depth-1 volume, a flagged file gets the SD card icon and an unflagged one
                // gets the internal storage icon.
                if (file.getFlagged()) {
                    ImageLoader.setPlaceholderImage(icon, R.drawable.vector_sd_card);
                } else {
                    ImageLoader.setPlaceholderImage(icon, R.drawable.vector_internal_storage);
                }
            } else {
                ImageLoader.setPlaceholderImage(icon, IconResources.getFolderIcon());
            }

            // The tick comes from the shared set by absolute path, so it stays correct when rows
            // are recycled or folders are revisited.
            checkBox.setSelected(selectedPaths.contains(file.getAbsolutePath()));
            title.setText(file.getName());
            extra.setText(MediaSetUtil.formatSongCount(countSongs(file.getAbsolutePath())));
        }

        @Override
        public void onClick(View v) {
            // Taps on entries that are not directories do nothing; the scroll position is saved
            // only when openFolder succeeds.
            if (currentFile.isDirectory()) {
                if (browser.openFolder(currentFile, false)) {
                    if (Logger.DEBUG)
                        Log.i("ActivityBrowser", "forward depth : "
                                + currentFile.getIndex());
                    IntPair lastIndex = new IntPair();
                    // Captured before onDataChanged swaps in the child's rows, while the old
                    // layout is still attached.
                    lastIndex.first = layoutManager.findFirstVisibleItemPosition();
                    View firstView = layoutManager.getChildAt(0);
                    // When no child view is attached, the offset falls back to 0.
                    lastIndex.second = firstView == null ? 0 : firstView.getTop();
                    scrollPositions.put(currentFile.getIndex() - 1, lastIndex);
                    onDataChanged();
                }
            }
        }

        @Override
        public void onSelectChanged(SelectBox selectBox, boolean byUser, boolean isSelected) {
            // Only changes flagged as made by the user edit the selection; other selection changes
            // leave the set untouched.
            if (byUser) {
                if (isSelected) {
                    selectedPaths.add(currentFile.getAbsolutePath());
                } else {
                    selectedPaths.remove(currentFile.getAbsolutePath());
                }
            }
        }
    }
}
