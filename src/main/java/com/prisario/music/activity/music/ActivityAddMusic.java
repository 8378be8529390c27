/*
 * Screen where the user ticks library songs to add to a target MediaSet passed in the launch
 * intent. loadData fetches both the library list for the spinner choice and the songs already in
 * the target. onDataLoaded stores the latter in existingItems and gives the former to
 * MusicAdapter, whose applyFilter narrows it by search text and refreshes the title, empty view
 * and index bar. Ticks live in selectedItems, read by rows, the select-all box and the title.
 * Songs already in the target are listed but cannot be ticked. Saving writes the selection on a
 * worker thread, then leaves the screen.
 */
package com.prisario.music.activity.music;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.MediaPlayerManager;
import com.prisario.music.activity.base.BaseMediaActivity;
import com.prisario.music.view.BaseRecyclerAdapter;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.SharedPrefs;
import com.lb.library.ListUtil;
import com.lb.library.StatusBarUtil;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.progress.ProgressDialogs;

import app.media.player.data.helper.MediaSetHelper;
import app.media.player.event.music.MusicListEvent;
import app.media.music.ui.empty.EmptyViewHelper;
import app.media.music.dialog.popup.MusicPopupMenu;
import app.cover.glide.ImageLoader;
import app.cover.glide.ImageRequest;
import app.cover.glide.MediaCoverRequest;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.media.music.util.LyricColors;
import app.media.music.util.TextFormatter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityAddMusic extends BaseMediaActivity implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Target set read in shouldSkipInit; when the intent lacks it the screen performs no setup.
     */
    private MediaSet mediaSet;
    private Theme theme;
    /**
     * Set chosen by the spinner; used for the popup menu, the index bar and filtering change
     * events.
     */
    private MediaSet displaySet;
    private MusicAdapter musicAdapter;
    private EmptyViewHelper emptyViewHelper;
    private IndexBarController indexBar;
    private Toolbar toolbar;
    private EditText searchEditText;
    private CustomSpinner sortSpinner;
    private ImageView selectAllCheckbox;
    /**
     * Insertion-ordered with no duplicates, so songs are saved in the order they were ticked.
     */
    private final LinkedHashSet<MediaItem> selectedItems = new LinkedHashSet<MediaItem>();
    /**
     * Songs already in the target set, replaced on every load and excluded from selection.
     */
    private final ArrayList<MediaItem> existingItems = new ArrayList<MediaItem>();

    private void hideWaitingDialog() {
        DialogUtils.dismissAll();
    }

    /**
     * True only when every visible song is ticked or already in the target; false when nothing is
     * ticked or nothing is visible. Example: visible A, B, C with B already in the set and A, C
     * ticked gives true; unticking C gives false.
     */
    private boolean isAllSelected() {
        List<MediaItem> visibleList = musicAdapter.visibleItems;
        if (selectedItems.isEmpty() || visibleList.isEmpty()) {
            return false;
        }
        for (MediaItem item : visibleList) {
            if (!selectedItems.contains(item)) {
                if (!existingItems.contains(item)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Also syncs the select-all box; counts 0 and 1 use the singular string, 2 or more the plural
     * one.
     */
    private void updateTitle() {
        selectAllCheckbox.setSelected(isAllSelected());
        int size = selectedItems.size();
        if (size < 2) {
            toolbar.setTitle(getString(R.string.select_music, size));
        } else {
            toolbar.setTitle(getString(R.string.select_musics, size));
        }
    }

    /**
     * The extra key here must match the one read in shouldSkipInit.
     */
    public static void start2(Context context, MediaSet mediaSet) {
        Intent intent = new Intent(context, ActivityAddMusic.class);
        intent.putExtra("KEY_MUSIC_SET", mediaSet);
        context.startActivity(intent);
    }

    private void showWaitingDialog() {
        ProgressDialogs.show(this, getString(R.string.common_waiting));
    }

    /**
     * Runs on a new thread over a list copied from selectedItems there; with nothing ticked
     * nothing is written and the screen just closes. For a target with id 1 each song also gets
     * its kind set to that id and is appended to the player queue; every non-empty save ends with
     * notifyQueueChanged.
     */
    public void saveSelection() {
        showWaitingDialog();
        new Thread() {
            @Override
            public void run() {
                List<MediaItem> items = new ArrayList<>(selectedItems);
                if (!items.isEmpty()) {
                    MediaSetHelper.addItems(mediaSet.getId(), items);
                    if (mediaSet.getId() == 1) {
                        for (MediaItem item : items) {
                            item.setKind(mediaSet.getId());
                        }
                        MediaPlayerManager.getInstance().addToQueue(items);
                    }
                    MediaPlayerManager.getInstance().notifyQueueChanged();
                }
                // Dialog dismissal and navigation are posted to the UI thread because views cannot
                // be touched from the worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideWaitingDialog();
                        onBackPressed();
                    }
                });
            }
        }.start();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Lowercased here because applyFilter matches against lowercased titles; text that
        // ListUtil reports empty becomes "", which matches every song with a title.
        String filter = ListUtil.isEmpty(s) ? "" : s.toString().toLowerCase();
        musicAdapter.applyFilter(filter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        theme = ThemeManager2.getInstance().getCurrentTheme();
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(theme.isLightTheme() ? R.drawable.vector_menu_back_black : R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_songs);
        toolbar.setTitleTextColor(theme.getPrimaryTextColor());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_add_music);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The save item stores the selection; any other item opens a MusicPopupMenu for
                // displaySet anchored on that item's toolbar view, and nothing happens when no
                // such view is found.
                if (item.getItemId() == R.id.menu_save) {
                    saveSelection();
                } else {
                    View v = toolbar.findViewById(item.getItemId());
                    if (v != null) {
                        MusicPopupMenu menu = new MusicPopupMenu(ActivityAddMusic.this, displaySet);
                        menu.show(v);
                    }
                }
                return true;
            }
        });
        Drawable drawable = toolbar.getOverflowIcon();
        if (drawable != null) {
            // LightingColorFilter multiplies the icon by the primary text color and adds 1,
            // tinting it to the theme.
            drawable.setColorFilter(new LightingColorFilter(theme.getPrimaryTextColor(), 1));
            toolbar.setOverflowIcon(drawable);
        }
        searchEditText = (EditText) view.findViewById(R.id.search_edit_text);
        searchEditText.addTextChangedListener(this);
        searchEditText.setTextColor(theme.getPrimaryTextColor());
        searchEditText.setHintTextColor(theme.getItemTextExtraColor());
        sortSpinner = (CustomSpinner) view.findViewById(R.id.main_info_spinner);
        sortSpinner.setEntriesResourceId(R.array.search_set_array);
        sortSpinner.setOnItemClickListener(this);
        selectAllCheckbox = (ImageView) findViewById(R.id.main_info_checkbox);
        selectAllCheckbox.setOnClickListener(this);
        // Restores the selection through SharedPrefs rather than the Bundle, since the set of
        // MediaItems is put there in onSaveInstanceState.
        if (savedInstanceState != null) {
            // Restored before displaySet is chosen below, so the restored spinner index decides
            // which list is loaded.
            selectedItems.clear();
            selectedItems.addAll((Collection<? extends MediaItem>) SharedPrefs.get("KEY_SELECT_MUSIC", true));
            int index = savedInstanceState.getInt("KEY_SPINNER_INDEX", 0);
            sortSpinner.setSelection(index);
        }
        // Spinner position 0 uses getMediaSet, any other position getMediaSetById.
        displaySet = sortSpinner.getSelection() == 0 ? LyricColors.getMediaSet(this, 0) : LyricColors.getMediaSetById(this, 0);
        MusicRecyclerView recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(musicAdapter = new MusicAdapter(getLayoutInflater()));
        emptyViewHelper = new EmptyViewHelper(recyclerView, (LinearLayout) view.findViewById(R.id.layout_list_empty));
        RecyclerIndexBar indexBarView = (RecyclerIndexBar) view.findViewById(R.id.recyclerview_index);
        indexBar = new IndexBarController(recyclerView, indexBarView);
        loadDataAndRefresh();
        // The title is set right away, so a restored selection count shows before the list
        // arrives.
        updateTitle();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_music;
    }

    @Override
    protected boolean shouldSkipInit(Bundle savedInstanceState) {
        if (getIntent() != null) {
            mediaSet = (MediaSet) getIntent().getParcelableExtra("KEY_MUSIC_SET");
        }
        // Missing target returns true so no setup runs; otherwise the base class redirect check
        // decides.
        return mediaSet == null || super.shouldSkipInit(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_info_checkbox) {
            // Ticking adds every visible song and then drops those already in the target;
            // unticking removes only visible songs, so ticks hidden by the current search stay.
            // The adapter refresh redraws each row's box.
            selectAllCheckbox.setSelected(!selectAllCheckbox.isSelected());
            if (v.isSelected()) {
                selectedItems.addAll(musicAdapter.visibleItems);
                selectedItems.removeAll(existingItems);
            } else {
                selectedItems.removeAll(musicAdapter.visibleItems);
            }
            musicAdapter.notifyDataSetChanged();
            updateTitle();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The sort menu item is shown only for spinner position 0; the displayed set and list then
        // follow the choice.
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_sort);
        if (item != null) {
            item.setVisible(position == 0);
        }
        displaySet = position == 0 ? LyricColors.getMediaSet(this, 0) : LyricColors.getMediaSetById(this, 0);
        loadDataAndRefresh();
    }

    @Subscribe
    public void onMusicListChanged(MusicListEvent event) {
        // Reloads only when song contents changed and the event concerns the displayed set.
        if (event.isSongsChanged() && event.isAffected(displaySet.getId())) {
            loadDataAndRefresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selection goes to SharedPrefs under the key initViews reads back; the spinner index
        // goes to the Bundle, guarded in case the spinner was never created.
        SharedPrefs.put("KEY_SELECT_MUSIC", selectedItems);
        if (outState != null && sortSpinner != null) {
            outState.putInt("KEY_SPINNER_INDEX", sortSpinner.getSelection());
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    @Subscribe
    public void onThemeChanged(Theme themeConfig) {
        // Order matters: the base restyles the view tree, then the toolbar theme is applied, and
        // the transparent background is set last so it is not overwritten.
        super.onThemeChanged(themeConfig);
        ThemeManager2.getInstance().applyToolbarTheme(toolbar, themeConfig);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected Object loadData() {
        // Spinner position 0 loads from a MediaSet with id -1, others from id -2; the target's
        // current songs are loaded in the same pass so both lists match.
        int id = sortSpinner.getSelection() == 0 ? -1 : -2;
        LoadResult loadResult = new LoadResult();
        loadResult.shownItems = MediaSetHelper.loadItems(0, new MediaSet(id), id < 0);
        loadResult.existingItems = MediaSetHelper.loadItems(0, mediaSet, false);
        return loadResult;
    }

    @Override
    protected void release() {
        super.release();
        DialogUtils.dismissAll();
        if (indexBar != null) {
            indexBar.release();
        }
    }

    @Override
    protected void onDataLoaded(Object result) {
        // Ignores a result that arrives after the activity is destroyed. existingItems is replaced
        // before setSourceItems because the filter pass it triggers rebinds rows and recomputes
        // select-all from it.
        if (!isDestroyed()) {
            LoadResult loadResult = (LoadResult) result;
            existingItems.clear();
            existingItems.addAll(loadResult.existingItems);
            musicAdapter.setSourceItems(loadResult.shownItems);
        }
    }

    /**
     * Holds the last loaded list in sourceItems and the filtered rows in visibleItems;
     * visibleItems is cleared and refilled in place, so the activity's reads of it always see the
     * current rows.
     */
    private class MusicAdapter extends BaseRecyclerAdapter {
        private LayoutInflater inflater;
        private String filterText = "";
        private final List<MediaItem> visibleItems;
        private List<MediaItem> sourceItems;

        MusicAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
            visibleItems = new ArrayList<MediaItem>();
        }

        @Override
        public int getDataCount() {
            if (visibleItems != null) {
                return visibleItems.size();
            }
            return 0;
        }

        @Override
        public void onBindItemViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
            ((MusicViewHolder) holder).bind(visibleItems.get(position), position);
        }

        public String getFilterText() {
            return filterText;
        }

        @Override
        public MusicViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return new MusicViewHolder(inflater.inflate(R.layout.activity_add_music_item, parent, false));
        }

        /**
         * Reapplies the current filter, so a reload keeps the search in effect.
         */
        public void setSourceItems(List<MediaItem> items) {
            sourceItems = items;
            applyFilter(filterText);
        }

        /**
         * Keeps songs whose lowercased title contains filterText, which is expected to be
         * lowercase already; songs with a null title are never shown, even with an empty filter.
         * Example: filter "lo" keeps "Hello" and "Lonely" and drops "Song".
         */
        public void applyFilter(String filterText) {
            this.filterText = filterText;
            visibleItems.clear();
            if (sourceItems != null) {
                for (final MediaItem item : sourceItems) {
                    if (item.getTitle() != null && item.getTitle().toLowerCase().contains(filterText)) {
                        visibleItems.add(item);
                    }
                }
            }
            notifyDataSetChanged();
            updateTitle();
            if (getItemCount() == 0) {
                emptyViewHelper.showEmpty();
            } else {
                emptyViewHelper.hideEmpty();
            }
            // The index bar is rebuilt from displaySet and the filtered list.
            indexBar.update(displaySet, visibleItems);
        }
    }

    private class MusicViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener {
        TextView extraView;
        MediaItem item;
        View divider;
        ImageView imageView;
        ImageView checkBox;
        TextView titleView;

        MusicViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.music_item_image);
            checkBox = (ImageView) view.findViewById(R.id.music_item_checkbox);
            titleView = (TextView) view.findViewById(R.id.music_item_title);
            extraView = (TextView) view.findViewById(R.id.music_item_extra);
            divider = view.findViewById(R.id.music_item_divider);
            itemView.setOnClickListener(this);
        }

        /**
         * Title and artist are formatted by TextFormatter with the filter text and the secondary
         * text color. Songs already in the target get a disabled box; others show whether they are
         * ticked. The item is kept for onClick.
         */
        public void bind(MediaItem item, int position) {
            ImageRequest request = new MediaCoverRequest(item);
            request.setPlaceholder(LyricColors.getPlaceholder(Color.WHITE));
            ImageLoader.loadCoverWithPalette(imageView, request);
            titleView.setText(TextFormatter.format(item.getTitle(), musicAdapter.getFilterText(), ThemeManager2.getInstance().getCurrentTheme().getSecondaryTextColor()));
            extraView.setText(TextFormatter.format(item.getArtist(), musicAdapter.getFilterText(), ThemeManager2.getInstance().getCurrentTheme().getSecondaryTextColor()));
            this.item = item;
            if (existingItems.contains(this.item)) {
                checkBox.setEnabled(false);
            } else {
                checkBox.setEnabled(true);
                checkBox.setSelected(selectedItems.contains(this.item));
            }
            ThemeManager2.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View view) {
            // Taps on songs already in the target are ignored; otherwise the tap toggles
            // membership in selectedItems and refreshes the title.
            if (!checkBox.isEnabled()) {
                return;
            }
            checkBox.setSelected(!checkBox.isSelected());
            if (checkBox.isSelected()) {
                selectedItems.add(item);
            } else {
                selectedItems.remove(item);
            }
            updateTitle();
        }
    }

    /**
     * Carries both lists from one loadData call to onDataLoaded, which receives it as Object.
     */
    private class LoadResult {
        List<MediaItem> existingItems;
        List<MediaItem> shownItems;
    }
}
