/*
 * Lets the user pick songs from the library and add them to the media set passed in the launch
 * intent. loadData fetches two lists: library songs, taken from a source chosen by the spinner,
 * and the songs already in the set. onDataLoaded keeps the set's songs in existingItems and hands
 * the library list to the adapter, which filters it by the search text and refreshes the empty
 * view, index bar, select-all button and title. Row taps and the select-all button edit the shared
 * selectedItems, which is kept in SharedPrefs across instance-state saves. Save either opens a
 * lock dialog for set id -14 or writes the selection into the set on a worker thread and then
 * closes the screen.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.holder.EmptyViewController;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexController;
import com.lb.library.SelectorUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.EditTextUtil;
import com.lb.library.ListUtil;
import com.lb.library.SharedPrefs;
import com.lb.library.StatusBarUtil;
import com.lb.library.ToastUtil;
import com.lb.library.ViewUtils;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.progress.ProgressDialogs;
import com.lb.library.thread.TaskExecutor;

import app.media.playlist.MediaDatabase;
import app.wrap.item.FilterState;
import app.cover.glide.ImageLoader;
import app.overlay.ToolbarUtils;
import app.menu.media.MediaSetSortMenu;
import app.ui.artwork.IconResources;
import app.theme.color.ThemeStyler;
import app.subtitle.dialog.MediaDialogs;
import app.intent.MediaSetUtil;
import app.intent.UiUtils;
import app.theme.Theme;
import app.theme.ThemeManager2;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityMusicSelect extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {
    private MediaSet mediaSet;
    private EditText searchEdit;
    private Toolbar toolbar;
    private MusicRecyclerView recyclerView;
    private MusicSelectAdapter adapter;
    private EmptyViewController emptyViewHelper;
    private ImageView selectAllButton;
    private ImageView clearButton;
    private CustomSpinner sortSpinner;
    private RecyclerIndexController indexHelper;
    /**
     * Keeps insertion order and rejects duplicates, so the lists built from it for saving or the
     * dialog follow the order of selection.
     */
    private final LinkedHashSet<MediaItem> selectedItems = new LinkedHashSet<>();
    /**
     * Songs already in the target set. Their rows are disabled, checked and dimmed, and select-all
     * strips them back out of the selection.
     */
    private final ArrayList<MediaItem> existingItems = new ArrayList<>();


    /**
     * Carries both query results from the background loadData to onDataLoaded on the UI thread.
     */
    private class MusicSelectData {
        List<MediaItem> setItems;
        List<MediaItem> libraryItems;
    }

    /**
     * Keeps the full source list apart from the filtered visibleItems that the rows show. Holders
     * read filterText from here to highlight matches.
     */
    private class MusicSelectAdapter extends RecyclerView.Adapter<MusicItemHolder> {
        private LayoutInflater inflater;
        private final List<MediaItem> visibleItems;
        private List<MediaItem> sourceItems;
        /**
         * Starts empty, so every song whose title or artist is non-null passes the filter. A song
         * whose title and artist are both null is left out even with no search text.
         */
        private String filterText = "";

        public MusicSelectAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.visibleItems = new ArrayList<>();
        }

        @Override
        public void onBindViewHolder(MusicItemHolder holder, int position) {
            holder.bind(visibleItems.get(position), position);
        }

        @Override
        public MusicItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MusicItemHolder(inflater.inflate(R.layout.activity_music_select_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return ListUtil.getSize(visibleItems);
        }

        public void setSource(List<MediaItem> items) {
            sourceItems = items;
            // Re-runs the current filter, so a reload after a search still shows only the matching
            // songs.
            filter(filterText);
        }

        /**
         * Expects lowercase text, which afterTextChanged supplies. For example, "ab" keeps a song
         * titled "Cab Ride", because its lowercased title "cab ride" contains "ab".
         */
        public void filter(String s) {
            filterText = s;
            visibleItems.clear();
            if (sourceItems != null) {
                for (MediaItem item : sourceItems) {
                    if ((item.getTitle() != null && item.getTitle().toLowerCase().contains(s))
                            || (item.getArtist() != null && item.getArtist().toLowerCase().contains(s))) {
                        visibleItems.add(item);
                    }
                }
            }
            notifyDataSetChanged();
            // The select-all state depends on which songs are visible, so it is recomputed after
            // every filter.
            updateSelectionState();
            if (getItemCount() == 0) {
                emptyViewHelper.showEmpty();
            } else {
                emptyViewHelper.showList();
            }
            // Builds the index set with the same id, -1 or -2, that loadData uses for the library
            // query at that spinner position.
            MediaSet indexSet = sortSpinner.getSelection() == 0 ? new MediaSet(-1)
                    : new MediaSet(-2);
            indexHelper.setMediaItemIndex(indexSet, visibleItems);
        }
    }

    /**
     * Toggles its bound song in and out of the activity's selectedItems when the row is tapped.
     */
    private class MusicItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView, menuView;
        TextView titleView, artistView;
        MediaItem boundItem;

        MusicItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.music_item_image);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
        }

        public void bind(MediaItem item, int position) {
            Theme theme = ThemeManager2.getInstance().getCurrentTheme();
            ImageLoader.loadMediaItemCover(imageView, item, IconResources.getIconResource(-1));
            // Highlights the current search text inside the title and the artist.
            titleView.setText(UiUtils.highlightMatch(item.getTitle(), adapter.filterText, theme.getSecondaryTextColor()));
            artistView.setText(UiUtils.highlightMatch(item.getArtist(), adapter.filterText, theme.getSecondaryTextColor()));
            boundItem = item;
            // items already in the set are shown checked and cannot be toggled
            if (existingItems.contains(item)) {
                itemView.setEnabled(false);
                menuView.setSelected(true);
                menuView.setAlpha(0.2f);
            } else {
                itemView.setEnabled(true);
                // The check comes from selectedItems on every bind, so recycled rows and rows
                // rebound after select-all show the right state.
                menuView.setSelected(selectedItems.contains(item));
                menuView.setAlpha(1.0f);
            }
            ThemeManager2.getInstance().applyTheme(itemView, theme, null);
        }

        @Override
        public void onClick(View v) {
            if (!menuView.isEnabled()) return;
            // Flips the check mark first, then makes selectedItems match the new state.
            menuView.setSelected(!menuView.isSelected());
            if (menuView.isSelected()) {
                selectedItems.add(boundItem);
            } else {
                selectedItems.remove(boundItem);
            }
            updateSelectionState();
        }
    }

    /**
     * Stores the set under "KEY_MUSIC_SET", the key that initData reads back.
     */
    public static void start2(Context context, MediaSet musicSet) {
        Intent intent = new Intent(context, ActivityMusicSelect.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        context.startActivity(intent);
    }

    /**
     * Does anything only when the set id is -14. With an empty selection it shows a toast.
     * Otherwise it posts to the UI thread a lock dialog built from a copy of the selection.
     */
    public void addSelectedToPlaylist() {
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int selectedSize = selectedItems.size();
                if (mediaSet.getId() == -14) {
                    if (selectedSize == 0) {
                        ToastUtil.show(ActivityMusicSelect.this, R.string.select_musics_empty);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MediaDialogs.showLockMediaDialog(ActivityMusicSelect.this,
                                        new ArrayList<>(selectedItems), 0);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closes open dialogs so none outlive the activity. indexHelper is null if initView never
        // ran.
        hideLoading();
        if (indexHelper != null) {
            indexHelper.dismissToast();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_select;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            mediaSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
        }
        // When the intent brings no set, this returns true without calling the base initData.
        return mediaSet == null || super.initData(savedInstanceState);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(contentView.findViewById(R.id.status_bar_space));
        toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_songs);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_music_select);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Save sends set id -14 to addSelectedToPlaylist and any other id to
                // saveSelectionToSet.
                switch (item.getItemId()) {
                    case R.id.menu_save:
                        if (mediaSet.getId() == -14) {
                            addSelectedToPlaylist();
                        } else {
                            saveSelectionToSet();
                        }
                        break;
                    case R.id.menu_sort:
                        // The sort menu is built on the songs set that MediaSetUtil.createSongsSet
                        // returns for 0.
                        new MediaSetSortMenu(ActivityMusicSelect.this, MediaSetUtil.createSongsSet(ActivityMusicSelect.this, 0), false).show3(toolbar);
                        break;
                }
                return true;
            }
        });

        recyclerView = contentView.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, 
                false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MusicSelectAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        emptyViewHelper = new EmptyViewController(recyclerView, (ViewStub) contentView.findViewById(R.id.layout_list_empty));

        selectAllButton = contentView.findViewById(R.id.main_info_selectall);
        selectAllButton.setOnClickListener(this);
        // Restores the selection only when the activity is being recreated, reading what
        // onSaveInstanceState wrote under "KEY_SELECT_MUSIC".
        if (savedInstanceState != null) {
            selectedItems.clear();
            selectedItems.addAll((Collection<MediaItem>) SharedPrefs.get("KEY_SELECT_MUSIC", true));
        }
        clearButton = findViewById(R.id.search_edit_clear);
        clearButton.setOnClickListener(this);
        searchEdit = contentView.findViewById(R.id.search_edit_text);
        // Caps the search text at 120 characters.
        EditTextUtil.setMaxLength(searchEdit, 120);
        searchEdit.addTextChangedListener(this);
        sortSpinner = contentView.findViewById(R.id.main_info_spinner);
        sortSpinner.setEntriesResourceId(R.array.search_set_array);
        sortSpinner.setOnItemClickListener(this);
        RecyclerIndexBar indexBar = contentView.findViewById(R.id.recyclerview_index);
        indexHelper = new RecyclerIndexController(recyclerView, indexBar);
        // Runs last because the load and the adapter's filter read sortSpinner, emptyViewHelper
        // and indexHelper, which must already be set up.
        reloadData();
    }

    private void hideLoading() {
        DialogUtils.dismissAll();
    }

    @Override
    protected Object loadData(Object thread) {
        int libraryId = sortSpinner.getSelection() == 0 ? -1 : -2;
        MusicSelectData data = new MusicSelectData();
        data.libraryItems = MediaDatabase.queryItemsInSet(0, new MediaSet(libraryId), true);
        data.setItems = MediaDatabase.queryItemsInSet(0, mediaSet, false);
        return data;
    }

    @Override
    protected void onDataLoaded(Object thread, Object result) {
        // Skips the update once the activity is destroyed. existingItems is refilled before
        // setSource, so the rebinding that follows sees the current membership.
        if (!isDestroyed()) {
            MusicSelectData data = (MusicSelectData) result;
            existingItems.clear();
            existingItems.addAll(data.setItems);
            adapter.setSource(data.libraryItems);
        }
    }

    private void saveSelectionToSet() {
        // Copies the selection on the UI thread before the worker thread starts, so later changes
        // to selectedItems cannot affect what gets saved.
        List<MediaItem> selectedList = new ArrayList<>(selectedItems);
        showLoading();
        new Thread() {
            @Override
            public void run() {
                // With an empty selection nothing is written, but the loading dialog is still
                // hidden and the screen still closes.
                if (!selectedList.isEmpty()) {
                    MediaDatabase.addItemsToSetObject(selectedList, mediaSet);
                    // For set id 1, each song's kind is set to that id, and the player's copies
                    // are updated before it is told the list changed.
                    if (mediaSet.getId() == 1) {
                        for (MediaItem item : selectedList) {
                            item.setKind(mediaSet.getId());
                        }
                        AudioController.getInstance().updateItems(selectedList);
                    }
                    AudioController.getInstance().notifyListChanged();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        onBackPressed();
                    }
                });
            }
        }.start();
    }

    /**
     * Returns true only when the selection and the visible list are both non-empty and every
     * visible song is either selected or already in the set. Example: visible A, B, C with B
     * already in the set gives true for selection {A, C} and false for {A}. When every visible
     * song is already in the set, the selection is empty, so this returns false.
     */
    private boolean isAllSelected() {
        List<MediaItem> items = adapter.visibleItems;
        if (selectedItems.isEmpty() || items.isEmpty()) {
            return false;
        }
        for (MediaItem item : items) {
            if (!selectedItems.contains(item) && !existingItems.contains(item)) {
                return false;
            }
        }
        return true;
    }

    private void updateSelectionState() {
        selectAllButton.setSelected(isAllSelected());
        int selectedCount = selectedItems.size();
        // Picks the singular string when exactly one song is selected, and the plural string
        // otherwise, including for zero.
        toolbar.setTitle(selectedCount == 1 ? getString(R.string.select_music, Integer.valueOf(selectedCount))
                : getString(R.string.select_musics, Integer.valueOf(selectedCount)));
        ToolbarUtils.autoSizeTitle(toolbar);
    }

    @Subscribe
    public void onMusicListChanged(FilterState state) {
        // Reloads only when isNotModeOne returns true.
        if (state.isNotModeOne()) {
            reloadData();
        }
    }

    private void showLoading() {
        ProgressDialogs.show(this, getString(R.string.common_loading));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_info_selectall:
                // Turning select-all on adds every visible song and then takes the songs already
                // in the set back out. Turning it off removes only the visible songs, so
                // selections hidden by the search stay selected.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    selectedItems.addAll(adapter.visibleItems);
                    selectedItems.removeAll(existingItems);
                } else {
                    selectedItems.removeAll(adapter.visibleItems);
                }
                // Rebinds every row so each check mark matches the updated selection.
                adapter.notifyDataSetChanged();
                updateSelectionState();
                break;
            case R.id.search_edit_clear:
                // Clearing the text fires afterTextChanged, which resets the filter and hides this
                // button.
                searchEdit.setText("");
                break;
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        emptyViewHelper.applyStyle(theme);
        adapter.notifyDataSetChanged();
        // Re-applies the theme to the divider tagged "TAG_RECYCLER_DIVIDER".
        ThemeManager2.getInstance().applyTheme(recyclerView, ThemeStyler.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The sort menu item is shown only for spinner position 0. The reload is needed because
        // loadData picks its library source from the spinner.
        MenuItem sortMenuItem = toolbar.getMenu().findItem(R.id.menu_sort);
        if (sortMenuItem != null) {
            sortMenuItem.setVisible(position == 0);
        }
        reloadData();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Lowercases the text to match the adapter's lowercase comparison. Empty text becomes "",
        // which matches every song with a title or an artist.
        String filter = ListUtil.isEmpty(s) ? "" : s.toString().toLowerCase();
        adapter.filter(filter);
        // Hides the clear button while the search box is empty.
        ViewUtils.setGone(clearButton, TextUtils.isEmpty(s));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the selection in SharedPrefs, not in the bundle. initView reads it back when the
        // activity is recreated.
        SharedPrefs.put("KEY_SELECT_MUSIC", selectedItems);
    }

    @Override
    public boolean applyTheme(Theme theme, Object object, View view) {
        if ("selectAll".equals(object)) {
            ColorStateList tint;
            // When the theme color equals the secondary text color, the selector uses the theme
            // and title colors. Otherwise it uses the extra item text color and the secondary text
            // color.
            if (theme.getThemeColor() == theme.getSecondaryTextColor()) {
                tint = SelectorUtils.createColorStateList(theme.getThemeColor(), theme.getTitleColor());
            } else {
                tint = SelectorUtils.createColorStateList(theme.getItemTextExtraColor(), theme.getSecondaryTextColor());
            }
            ImageViewCompat.setImageTintList((ImageView) view, tint);
            return true;
        }
        if ("editTextBackground".equals(object)) {
            // Draws a background with 8 dp rounded corners, choosing its color by whether the
            // theme is dark.
            ViewUtils.setBackground(view, DrawableUtils.createRoundDrawable(DensityUtils.dp2px(view.getContext(), 8.0f), 
                    theme.isDarkStyle() ? 335544320 : 352321535));
            return true;
        }
        if ("titleColor".equals(object)) {
            // TextViews get the title color for text and the extra item text color for hints.
            // ImageViews are tinted with the title color.
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.getTitleColor());
                textView.setHintTextColor(theme.getItemTextExtraColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, 
                        ColorStateList.valueOf(theme.getTitleColor()));
            }
            return true;
        }
        return super.applyTheme(theme, object, view);
    }
}
