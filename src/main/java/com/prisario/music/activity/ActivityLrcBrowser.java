/*
 * Browses folders through a LyricBrowser built with a LyricFileFilter for the passed MediaItem,
 * showing the current folder's entries in a list. Tapping a folder opens it and records the scroll
 * position; Back climbs to the parent and restores that position, or closes the screen at the top.
 * Tapping a file assigns its path to the MediaItem through LyricLoader and finishes every lyric
 * browser or lyric list page the audio controller lists. A long press on a file opens a dialog for
 * it. onDataChanged is the single point that syncs the toolbar and the adapter with the browser's
 * current folder.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.ActivityPage;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;
import com.lb.library.Logger;
import com.lb.library.StatusBarUtil;

import app.cover.glide.ImageLoader;
import app.dialog.LrcFileDialog;
import app.lyric.browse.IntPair;
import app.lyric.browse.LyricBrowser;
import app.lyric.browse.LyricFileFilter;
import app.lyric.loader.LyricLoader;
import app.theme.color.ThemeStyler;
import app.intent.MediaSetUtil;
import app.theme.Theme;
import app.theme.ThemeManager2;

import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityLrcBrowser extends BaseActivity {
    private Toolbar toolbar;
    private MusicRecyclerView recyclerView;
    private MediaItem mediaItem;
    private LyricBrowser browser;
    private LyricAdapter adapter;
    private LinearLayoutManager layoutManager;
    // scroll position of each folder depth, restored when going back
    private SparseArray<IntPair> scrollPositions = new SparseArray<>();

    /**
     * The MediaItem travels as a parcelable extra under "KEY_MUSIC", the key initData reads back.
     */
    public static void start(Context context, MediaItem mediaItem) {
        Intent intent = new Intent(context, ActivityLrcBrowser.class);
        intent.putExtra("KEY_MUSIC", mediaItem);
        context.startActivity(intent);
    }

    /**
     * Called after every change of folder, so the title and the rows always describe the same
     * folder.
     */
    private void onDataChanged() {
        LyricFile lyricFile = browser.getCurrentFile();
        // Index 0 marks the top level, which shows a generic title and no path; any deeper folder
        // shows its name with its absolute path as the subtitle.
        if (lyricFile.getIndex() == 0) {
            toolbar.setTitle(R.string.file_choose);
            toolbar.setSubtitle(null);
        } else {
            toolbar.setTitle(lyricFile.getName());
            toolbar.setSubtitle(lyricFile.getAbsolutePath());
        }
        adapter.setLyrics(browser.getItems());
    }

    /**
     * Reloads the current folder's listing in place; depth and saved scroll positions are left as
     * they are.
     */
    public void goBack() {
        browser.refresh();
        onDataChanged();
    }

    public static class EmptyHolder {
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        ThemeManager2.getInstance().applyTheme(recyclerView, ThemeStyler.INSTANCE, "TAG_RECYCLER_DIVIDER");
        // The toolbar is assigned only in initView, so a theme change arriving earlier must skip
        // it.
        if (toolbar != null) {
            toolbar.setSubtitleTextColor(theme.getSecondaryTextColor());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_browser;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            mediaItem = (MediaItem) getIntent().getParcelableExtra("KEY_MUSIC");
        }
        // initView builds the browser from mediaItem.getCategory() and the filter from the item,
        // so it needs a non-null item; without one this returns true early instead of calling the
        // base class.
        if (mediaItem == null) {
            return true;
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected void initView(View content, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(content.findViewById(R.id.status_bar_space));
        toolbar = content.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.file_choose);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        browser = new LyricBrowser(getApplicationContext(), new LyricFileFilter(mediaItem), mediaItem.getCategory());
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LyricAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        // Fills the toolbar and the list for the browser's starting folder.
        onDataChanged();
    }

    @Override
    public void onBackPressed() {
        // Back first climbs one folder level; the activity closes only when the browser reports
        // there is no parent.
        if (browser.goToParent(browser.getCurrentFile())) {
            onDataChanged();
            int index = browser.getCurrentFile().getIndex();
            if (Logger.DEBUG) {
                Log.e("ActivityBrowser", "back depth : " + index);
            }
            // Looks up the position saved when this folder was left, under the index of the folder
            // now shown; the saved entry matches when a parent's index is one below its child's.
            IntPair postion = scrollPositions.get(index, null);
            // Removed after reading, so a later visit at the same depth does not reuse an old
            // position.
            scrollPositions.delete(index);
            if (postion != null) {
                layoutManager.scrollToPositionWithOffset(postion.first, postion.second);
            }
        } else {
            super.onBackPressed();
        }
    }

    private class LyricAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<LyricFile> lyrics;
        private LayoutInflater inflater;

        LyricAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public LyricHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LyricHolder(inflater.inflate(R.layout.activity_lrc_browser_list_item, parent, false));
        }

        /**
         * Keeps the given list itself, not a copy, and redraws every row.
         */
        public void setLyrics(List<LyricFile> lyrics) {
            this.lyrics = lyrics;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // lyrics is null until the first setLyrics call, and the list then shows no rows.
            return lyrics != null ? lyrics.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThemeManager2.getInstance().applyTheme(holder.itemView);
            ((LyricHolder) holder).bind(lyrics.get(position));
        }
    }

    private class LyricHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        LyricFile lyricFile;
        ImageView iconView;
        TextView titleView;

        LyricHolder(View v) {
            super(v);
            iconView = v.findViewById(R.id.lrc_browser_item_image);
            titleView = v.findViewById(R.id.lrc_browser_item_title);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(LyricFile lyricFile) {
            this.lyricFile = lyricFile;
            // Index 1 entries get a storage icon, the flagged ones the SD card icon; deeper
            // entries get a folder icon or a lyrics icon chosen by rank.
            if (lyricFile.getIndex() == 1) {
                ImageLoader.setPlaceholderImage(iconView, lyricFile.getFlagged() ? R.drawable.vector_sd_card : R.drawable.vector_internal_storage);
            } else {
                ImageLoader.setPlaceholderImage(iconView, lyricFile.isDirectory() ? MediaSetUtil.getSetIcon(-6)
                      : MediaSetUtil.getLyricsIcon(lyricFile.getRank()));
            }
            titleView.setText(lyricFile.getName());
        }

        @Override
        public void onClick(View v) {
            if (lyricFile.isDirectory()) {
                // The position is saved only when the browser actually opened the folder, so a
                // failed open leaves the bookkeeping unchanged.
                if (browser.openFolder(lyricFile, true)) {
                    if (Logger.DEBUG) {
                        Log.e("ActivityBrowser", "forward depth : " + lyricFile.getIndex());
                    }
                    IntPair pair = new IntPair();
                    // Adapter position of the first visible row, plus the top offset of the first
                    // attached child view (0 when none), lets onBackPressed restore the exact
                    // pixel position.
                    pair.first = layoutManager.findFirstVisibleItemPosition();
                    View firstView = recyclerView.getChildAt(0);
                    pair.second = firstView == null ? 0 : firstView.getTop();
                    // Stored under the tapped folder's index minus one, the key onBackPressed uses
                    // once the browser is back at that folder.
                    scrollPositions.put(lyricFile.getIndex() - 1, pair);
                    onDataChanged();
                }
            } else {
                // Assigns the file's path to the media item, then closes every matching page the
                // audio controller lists, so the whole chain of lyric screens closes in one step.
                LyricLoader.setItemTitle(mediaItem, lyricFile.getAbsolutePath());
                for (ActivityPage page : AudioController.getInstance().getListeners()) {
                    if (page instanceof ActivityLrcBrowser) {
                        ((ActivityLrcBrowser) page).finish();
                    } else if (page instanceof ActivityLyricList) {
                        ((ActivityLyricList) page).finish();
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Only files open the dialog; for a folder it returns false so the long press is not
            // consumed.
            if (!lyricFile.isDirectory()) {
                LrcFileDialog.newInstance(lyricFile).show(getSupportFragmentManager(), null);
                return true;
            }
            return false;
        }
    }
}
