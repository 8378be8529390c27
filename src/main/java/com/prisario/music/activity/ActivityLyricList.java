/*
 * Shows a searchable list of lyric or subtitle files for one media item taken from the launching
 * intent, and lets the user pick one. reloadData reads the spinner selection, runs one of two
 * LyricFiles lookups on a background executor, and hands the result to the adapter on the UI
 * thread. The adapter keeps the full result plus a filtered copy driven by the search box text,
 * and each filter pass refreshes the empty view and the index bar. Tapping a row closes the screen
 * and passes the file's path to LyricLoader.setItemTitle, while a long press opens LrcFileDialog
 * for that file.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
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
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.adv.loading.AdManager;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.holder.EmptyViewController;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexController;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.ListUtil;
import com.lb.library.StatusBarUtil;
import com.lb.library.ViewUtils;

import app.dialog.LrcFileDialog;
import app.lyric.loader.LyricLoader;
import app.lyric.LyricFiles;
import app.theme.color.ThemeStyler;
import app.intent.MediaSetUtil;
import app.intent.UiUtils;
import app.theme.Theme;
import app.theme.ThemeManager2;
import com.lb.library.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityLyricList extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {
    private MusicRecyclerView recyclerView;
    private LyricAdapter lyricAdapter;
    private CustomSpinner lyricSpinner;
    private RecyclerIndexController indexHelper;
    private EmptyViewController emptyController;
    private ImageView searchClearButton;

    /**
     * The activity is its own TextWatcher for this box, and the box's lowercased text becomes the
     * adapter's filter.
     */
    private EditText searchEdit;
    /**
     * Read from the KEY_MUSIC extra in initData; later methods use it without a null check and
     * rely on it being set there.
     */
    private MediaItem mediaItem;

    /**
     * Stores the item under the same KEY_MUSIC key that initData reads back, so the two keys must
     * stay equal.
     */
    public static void start(Context context, MediaItem mediaItem) {
        Intent intent = new Intent(context, ActivityLyricList.class);
        intent.putExtra("KEY_MUSIC", mediaItem);
        AndroidUtil.start(context, intent);
    }

    /**
     * The indicator shown here is hidden either when the background load finishes or in onDestroy.
     */
    private void showAdLoading() {
        AdManager.showLoading(this);
    }

    private void hideAdLoading() {
        AdManager.dismissLoading();
    }

    // Replaces the item's path when it matches the old one, then reloads the list
    public void updateLyricPath(String from, String o) {
        // When the item has no lyric path, nothing is replaced but the list still reloads; for
        // example, a path of /a.lrc with from /a.lrc and o /b.lrc becomes /b.lrc.
        if (mediaItem.getLyricPath() != null && mediaItem.getLyricPath().equals(from)) {
            mediaItem.setLyricPath(o);
        }
        reloadData();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Re-styles the list dividers tagged TAG_RECYCLER_DIVIDER after a theme switch.
        ThemeManager2.getInstance().applyTheme(recyclerView, ThemeStyler.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Lowercasing here matches the lowercased names compared in the adapter; an empty box
        // yields "", and contains("") keeps every named file.
        String text1 = ListUtil.isEmpty(s) ? "" : s.toString().toLowerCase();
        searchClearButton.setVisibility(TextUtils.isEmpty(text1) ? View.GONE : View.VISIBLE);
        lyricAdapter.filter(text1);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("editTextBackground".equals(tag)) {
            // An 8dp rounded background whose fixed color is picked by whether the theme is light.
            ViewUtils.setBackground(view, DrawableUtils.createRoundDrawable(DensityUtils.dp2px(view.getContext(), 8.0F), theme.isLightTheme() ? 335544320 : 352321535));
            return true;
        } else if ("editText".equals(tag)) {
            int textColor = theme.getPrimaryTextColor();
            int textHighlightColor = theme.getThemeColor();
            EditText editText = (EditText) view;
            editText.setTextColor(textColor);
            // The hint uses the text color at alpha 128 of 255, and the selection highlight uses
            // the theme color at alpha 77, roughly 30 percent.
            editText.setHintTextColor(ColorUtils.setAlphaComponent(textColor, 128));
            editText.setHighlightColor(ColorUtils.setAlphaComponent(textHighlightColor, 77));
            return true;
        }
        // Any other tag falls through to the base class styling.
        return super.applyTheme(theme, tag, view);
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(root.findViewById(R.id.status_bar_space));

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(mediaItem.isMusic() ? R.string.lyrics_selection : R.string.subtitles_selection);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first so it does not stay open after the screen is left.
                if (KeyboardUtils.isShowing(searchEdit, ActivityLyricList.this)) {
                    KeyboardUtils.hideKeyboard(searchEdit, ActivityLyricList.this);
                }
                onBackPressed();
            }
        });
        // The listener below ignores which menu item was tapped, so any item opens
        // ActivityLrcBrowser for the same media item.
        toolbar.inflateMenu(R.menu.menu_activity_lyric_list);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ActivityLrcBrowser.start(ActivityLyricList.this, mediaItem);
                return true;
            }
        });

        recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        lyricAdapter = new LyricAdapter(getLayoutInflater());
        recyclerView.setAdapter(lyricAdapter);

        // Switches between the list and the inflated empty-state stub; the adapter's filter
        // decides which one is shown.
        emptyController = new EmptyViewController(recyclerView, (ViewStub) root.findViewById(R.id.layout_list_empty));
        emptyController.setText2(getString(mediaItem.isMusic() ? R.string.no_lrc_1 : R.string.no_subtitles_found));

        searchEdit = root.findViewById(R.id.search_edit_text);
        searchEdit.setHint(mediaItem.isMusic() ? R.string.search_lyric : R.string.search_subtitle);
        searchEdit.addTextChangedListener(this);
        // The clear button is looked up by the Material search close id, and onClick checks for
        // that same id.
        searchClearButton = root.findViewById(com.google.android.material.R.id.search_close_btn);
        searchClearButton.setOnClickListener(this);

        lyricSpinner = root.findViewById(R.id.main_info_spinner);
        lyricSpinner.setEntriesResourceId(mediaItem.isMusic() ? R.array.search_lyric_array : R.array.search_subtitle_array);
        lyricSpinner.setOnItemClickListener(this);

        RecyclerIndexBar indexView = root.findViewById(R.id.recyclerview_index);
        indexHelper = new RecyclerIndexController(recyclerView, indexView);

        // Must come last, because reloadData reads lyricSpinner and the adapter, which are created
        // above.
        reloadData();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == com.google.android.material.R.id.search_close_btn) {
            // Clearing the text fires afterTextChanged, which hides this button and re-filters to
            // the full list.
            searchEdit.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the index toast, the loading indicator and the keyboard before the base class
        // tears the screen down.
        indexHelper.dismissToast();
        hideAdLoading();
        if (KeyboardUtils.isShowing(searchEdit, this)) {
            KeyboardUtils.hideKeyboard(searchEdit, this);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any spinner choice reloads; reloadData reads the current selection itself, so the
        // position is not needed here.
        reloadData();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lyric_list;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null)
            mediaItem = getIntent().getParcelableExtra("KEY_MUSIC");
        // With no item, true is returned without calling the base initData.
        if (mediaItem == null)
            return true;
        return super.initData(savedInstanceState);
    }

    @Override
    public void reloadData() {
        // The selection is read on the UI thread before the background task starts, and the task
        // uses this copy.
        int selection = lyricSpinner.getSelection();
        showAdLoading();
        // The background query receives the application context, not the activity.
        Context appContext = getApplicationContext();
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The spinner's first entry selects the single-argument search
                List<LyricFile> list = selection == 0 ? LyricFiles.findLyricFiles(mediaItem) : LyricFiles.queryLyricFiles(appContext, mediaItem);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the adapter update once the activity is destroyed; in that case
                        // onDestroy has already hidden the loading indicator.
                        if (!isDestroyed()) {
                            hideAdLoading();
                            lyricAdapter.setLyrics(list);
                        }
                    }
                });
            }
        });
    }

    private class LyricAdapter extends RecyclerView.Adapter<LyricViewHolder> {
        /**
         * Refilled in place on every filter pass, while lyrics stays null until the first load
         * returns.
         */
        private final List<LyricFile> filteredLyrics;
        private LayoutInflater inflater;
        private List<LyricFile> lyrics;
        private String filterText;
        private Theme itemTheme;

        public LyricAdapter(LayoutInflater inflater) {
            // Starts empty so the first setLyrics shows every named file.
            this.filterText = "";
            this.inflater = inflater;
            filteredLyrics = new ArrayList<>();
            // The match highlight color comes from the theme that is current when the adapter is
            // built.
            itemTheme = ThemeManager2.getInstance().getCurrentTheme();
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so an id does not follow its file when the filter changes.
            return position;
        }

        @Override
        public int getItemCount() {
            return filteredLyrics != null ? filteredLyrics.size() : 0;
        }

        public void setLyrics(List<LyricFile> lyrics2) {
            lyrics = lyrics2;
            // Re-applies the current search text, so a reload keeps the user's filter.
            filter(filterText);
        }

        public void filter(String filter) {
            this.filterText = filter;
            filteredLyrics.clear();
            if (lyrics != null) {
                for (LyricFile lyricFile : lyrics) {
                    // Files with a null name are left out even when the filter is empty; for
                    // example, the filter "ab" keeps "Abba.lrc" because its lowercase form
                    // "abba.lrc" contains "ab".
                    if (lyricFile.getName() != null && lyricFile.getName().toLowerCase().contains(filter)) {
                        filteredLyrics.add(lyricFile);
                    }
                }
            }
            // After the list is rebuilt, the empty state and then the index bar are updated from
            // the filtered list, not the full one.
            notifyDataSetChanged();
            if (getItemCount() != 0) {
                emptyController.showList();
            } else {
                emptyController.showEmpty();
            }
            indexHelper.setLyricIndex(filteredLyrics);
        }

        @Override
        public LyricViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.activity_lyric_list_item, parent, false);
            return new LyricViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LyricViewHolder holder, int position) {
            // Theme is applied on every bind because recycled rows may have been styled under an
            // earlier theme.
            ThemeManager2.getInstance().applyTheme(holder.itemView);
            LyricFile lyricFile = filteredLyrics.get(position);
            // The name is shown with the part matching filterText marked in the theme color.
            holder.titleView.setText(UiUtils.highlightMatchRange(lyricFile.getName(), filterText, itemTheme.getThemeColor()));
            holder.artistView.setText(lyricFile.getParentPath());
            holder.lyricFile = lyricFile;
            // The row icon is chosen from the file's rank.
            holder.albumImage.setImageResource(MediaSetUtil.getLyricsIcon(lyricFile.getRank()));
        }
    }

    private class LyricViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView albumImage;
        TextView titleView;
        TextView artistView;
        /**
         * Set on each bind and read by the click handlers, so it always refers to the file
         * currently shown in the row.
         */
        LyricFile lyricFile;

        public LyricViewHolder(View itemView) {
            super(itemView);
            albumImage = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (KeyboardUtils.isShowing(searchEdit, ActivityLyricList.this)) {
                KeyboardUtils.hideKeyboard(searchEdit, ActivityLyricList.this);
            }
            // Ends the activity and then passes the chosen file's absolute path to LyricLoader for
            // the media item.
            AndroidUtil.end(ActivityLyricList.this);
            LyricLoader.setItemTitle(mediaItem, lyricFile.getAbsolutePath());
        }

        @Override
        public boolean onLongClick(View view) {
            LrcFileDialog.newInstance(lyricFile).show(getSupportFragmentManager(), null);
            // Returning true consumes the long press, so the plain click handler does not also
            // run.
            return true;
        }
    }
}
