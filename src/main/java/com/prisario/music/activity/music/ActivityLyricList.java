/*
 * Lists lyric or subtitle files for one media item and lets the user pick one to attach to it. The
 * item and a lyric-versus-subtitle flag arrive as intent extras read in shouldSkipInit. initViews
 * builds the toolbar, search box, source spinner and list, then starts loadLyrics. Loading runs on
 * BackgroundExecutor and hands the result to LyricAdapter on the UI thread, where the search text
 * filters it and drives the empty view and index bar. Tapping a row applies the file and closes
 * the screen, while bus events from the file dialog or the file browser reload or close it.
 */
package com.prisario.music.activity.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.lyric.entity.LyricFile;
import com.prisario.music.activity.base.BaseMediaActivity;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.IndexHelper;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.StatusBarUtil;
import com.lb.library.ListUtil;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.progress.ProgressDialogs;

import app.media.core.lyric.LyricSearcher;
import app.media.playlist.BackgroundExecutor;
import app.media.music.dialog.common.LyricFileDialog;
import app.media.music.model.lyric.LyricPlayback;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.media.music.ui.helper.EmptyState;
import app.media.music.util.LyricColors;
import app.media.music.util.UiUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Serves as its own TextWatcher for the search box and as the spinner's item listener, so both
 * callbacks live on the activity.
 */
public class ActivityLyricList extends BaseMediaActivity implements TextWatcher, AdapterView.OnItemClickListener {
    /**
     * The item whose files are listed; read from the intent and updated in place when its current
     * lyric file is renamed.
     */
    private MediaItem mediaItem;
    /**
     * Chooses what a tapped file becomes: true applies it as lyrics, false as subtitles.
     */
    private boolean isMain;

    private LyricAdapter adapter;
    private EmptyState emptyState;
    private IndexHelper indexHelper;
    private Toolbar toolbar;
    private CustomSpinner spinner;

    /**
     * Opens the list for a result with request code 13800; the extra keys must match those read
     * back in shouldSkipInit.
     */
    public static void start(Activity activity, MediaItem mediaItem, boolean isMain) {
        Intent intent = new Intent(activity, ActivityLyricList.class);
        intent.putExtra("KEY_MUSIC", mediaItem);
        intent.putExtra("KEY_IS_MAIN", isMain);
        activity.startActivityForResult(intent, 13800);
    }

    private void hideProgress() {
        DialogUtils.dismissAll();
    }

    private void showProgress() {
        ProgressDialogs.show(this, getString(R.string.common_waiting));
    }

    /**
     * Reads the spinner choice on the UI thread before going to the background, so the search uses
     * the choice at the moment of the call; the progress dialog stays up until the result is
     * delivered.
     */
    public void loadLyrics() {
        final int position = spinner.getSelection();
        showProgress();
        final Context context = getApplicationContext();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Position 0 runs findLyrics on the item alone; any other position runs
                // scanLyrics, which also takes the application context rather than this activity.
                final List<LyricFile> datas = position == 0 ? LyricSearcher.findLyrics(mediaItem) : LyricSearcher.scanLyrics(context, mediaItem);
                //刷新界面
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may be destroyed while the search runs; the check keeps the
                        // result away from a torn-down adapter and leaves dialog dismissal to
                        // release.
                        if (!isDestroyed()) {
                            hideProgress();
                            adapter.setLyrics(datas);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Lowercased here because applyFilter lowercases each name before its contains test, which
        // makes the match case-insensitive: typing "ABC" keeps "my abc.lrc". An empty box gives
        // "", which every non-null name contains.
        String filter = ListUtil.isEmpty(s) ? "" : s.toString().toLowerCase();
        adapter.applyFilter(filter);
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        ThemeManager2.getInstance().getCurrentTheme();
        StatusBarUtil.fitStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(mediaItem.isMusic() ? R.string.lyrics_selection : R.string.subtitles_selection);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_lyric_list);
        // Every menu item opens the file browser for this media item; which item was clicked is
        // not checked.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ActivityLyricBrowser.start(ActivityLyricList.this, mediaItem);
                return true;
            }
        });

        MusicRecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter = new LyricAdapter(getLayoutInflater()));

        emptyState = new EmptyState(recyclerView, (LinearLayout) rootView.findViewById(R.id.layout_list_empty));
        emptyState.setMessage(getString(mediaItem.isMusic() ? R.string.no_lrc_1 : R.string.no_subtitles_found));

        EditText editText = rootView.findViewById(R.id.search_edit_text);
        editText.setHint(mediaItem.isMusic() ? R.string.search_lyric : R.string.search_subtitle);
        editText.addTextChangedListener(this);
        spinner = rootView.findViewById(R.id.main_info_spinner);
        // The entry array differs by media type, but loadLyrics reads only the position, so
        // position 0 has to stay the first search mode in both arrays.
        spinner.setEntriesResourceId(mediaItem.isMusic() ? R.array.search_lyric_array : R.array.search_subtitle_array);
        spinner.setOnItemClickListener(this);


        RecyclerIndexBar indexBar = rootView.findViewById(R.id.recyclerview_index);
        indexHelper = new IndexHelper(recyclerView, indexBar);

        //开启线程加载歌词列表
        loadLyrics();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lyric_list;
    }

    @Override
    protected boolean shouldSkipInit(Bundle savedInstanceState) {
        // Runs before initViews, which reads mediaItem; the extras are copied into fields here,
        // and a null item makes this return true without consulting the base class.
        if (getIntent() != null) {
            mediaItem = getIntent().getParcelableExtra("KEY_MUSIC");
            isMain = getIntent().getBooleanExtra("KEY_IS_MAIN", false);
        }
        if (mediaItem == null) {
            return true;
        }
        return super.shouldSkipInit(savedInstanceState);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        loadLyrics();
    }

    @Subscribe
    public void onLyricFileChanged(LyricFileDialog.LyricFileChangedEvent event) {
        // When the renamed file is the one attached to this item, the item is pointed at the new
        // path before reloading, so later path comparisons still match.
        if (mediaItem.getLyricPath() != null && mediaItem.getLyricPath().equals(event.getOldPath())) {
            mediaItem.setLyricPath(event.getNewPath());
        }
        loadLyrics();
    }

    @Subscribe
    public void onLyricFinished(ActivityLyricBrowser.LyricSelectedEvent event) {
        // A file chosen in the browser ends this list as well; no result code is set here.
        finish();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Subscribe
    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        ThemeManager2.getInstance().applyToolbarTheme(toolbar, theme);
    }

    @Override
    protected void release() {
        super.release();
        // Dismissing all dialogs also closes a progress dialog still open from a search that had
        // not finished.
        indexHelper.release();
        hideProgress();
    }


    /**
     * Keeps the full result list and a filtered copy; the RecyclerView sees only the filtered
     * copy, so positions always refer to it.
     */
    private class LyricAdapter extends RecyclerView.Adapter<LyricViewHolder> {
        private final List<LyricFile> filteredLyrics;
        /**
         * Null until the first search delivers results; applyFilter treats null as an empty list.
         */
        private List<LyricFile> lyrics;
        private String filter = "";
        private LayoutInflater inflater;

        public LyricAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            filteredLyrics = new ArrayList<LyricFile>();
        }

        public String getFilter() {
            return filter;
        }

        @Override
        public void onBindViewHolder(LyricViewHolder holder, int position) {
            LyricFile lyric = filteredLyrics.get(position);
            holder.titleText.setText(lyric.getName());
            // Highlights the current filter inside the name in the theme color, reading the filter
            // back from the adapter.
            holder.titleText.setText(UiUtil.highlight(lyric.getName(), adapter.getFilter(), ThemeManager2.getInstance().getCurrentTheme().getThemeColor()));
            holder.artistText.setText(lyric.getParentPath());
            holder.lyricFile = lyric;
            holder.albumImage.setImageResource(LyricColors.getCoverResource(lyric.getSize()));
        }

        @Override
        public LyricViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.activity_lyric_list_item, parent, false);
            ThemeManager2.getInstance().applyTheme(view);
            return new LyricViewHolder(view);
        }

        /**
         * Reapplies the current filter, so text typed while loading still narrows the new results.
         */
        public void setLyrics(List<LyricFile> lyrics) {
            this.lyrics = lyrics;
            applyFilter(filter);
        }

        @Override
        public int getItemCount() {
            return filteredLyrics != null ? filteredLyrics.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are plain positions, so they change whenever the filter changes.
            return position;
        }

        /**
         * Rebuilds the filtered list from scratch on every call, then refreshes the list, toggles
         * the empty view and feeds the index bar the same list. emptyState and indexHelper must
         * exist before the first call; initViews creates both before it calls loadLyrics.
         */
        public void applyFilter(String filter) {
            this.filter = filter;
            filteredLyrics.clear();
            if (lyrics != null) {
                //筛选包括关键字的结果
                for (LyricFile lyricFile : lyrics) {
                    // Files with a null name are dropped even when the filter is empty.
                    if (lyricFile.getName() != null && lyricFile.getName().toLowerCase().contains(filter)) {
                        filteredLyrics.add(lyricFile);
                    }
                }
            }
            notifyDataSetChanged();
            if (getItemCount() == 0) {
                emptyState.show();
            } else {
                emptyState.hide();
            }
            indexHelper.setItems(filteredLyrics);
        }
    }

    /**
     * One file row; lyricFile is set in onBindViewHolder and used by both click handlers.
     */
    private class LyricViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView albumImage;
        TextView titleText;
        TextView artistText;
        LyricFile lyricFile;

        public LyricViewHolder(View itemView) {
            super(itemView);
            albumImage = (ImageView) itemView.findViewById(R.id.music_item_album);
            titleText = (TextView) itemView.findViewById(R.id.music_item_title);
            artistText = (TextView) itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Result code 1 is returned only from this path. finish only schedules closing, so
            // applying the path afterwards still runs.
            setResult(1);
            finish();
            if (isMain) {
                LyricPlayback.setLyric(mediaItem, lyricFile.getPath());
            } else {
                LyricPlayback.setSubtitle(mediaItem, lyricFile.getPath());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press opens a dialog for the file; events of that dialog's
            // LyricFileChangedEvent type are handled by onLyricFileChanged.
            LyricFileDialog.newInstance(lyricFile).show(getSupportFragmentManager(), null);
            return true;
        }
    }
}
