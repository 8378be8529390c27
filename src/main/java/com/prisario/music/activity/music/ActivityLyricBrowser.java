/*
 * Browses folders for lyric files, starting from a location the model derives from the passed
 * media item's path. Tapping a folder enters it and saves the list's scroll position. Back goes up
 * one level and restores that position, or closes the screen at the top. Tapping a file plays that
 * lyric for the item, posts LyricSelectedEvent and finishes, while a long press opens a file
 * dialog whose change event reloads the listing. refreshBrowser copies the model's current
 * directory path and file list into the header and the adapter.
 */
package com.prisario.music.activity.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.lyric.entity.LyricFile;
import com.prisario.music.activity.base.BaseMediaActivity;
import com.prisario.music.view.CustomToolbarLayout;
import com.lb.library.ListUtil;
import com.lb.library.Logger;

import com.squareup.otto.Subscribe;
import app.event.EventBus;
import common.media.music.lyric.browser.LyricBrowserModel;
import app.cover.glide.ImageLoader;
import common.media.music.module.lyric.LyricPlayback;
import app.theme.ThemeManager2;
import common.media.music.popup.dialog.LyricFileDialog;
import common.media.music.util.LyricColors;

import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityLyricBrowser extends BaseMediaActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private MediaItem mediaItem;
    private LyricBrowserModel lyricBrowser;

    private TextView dirText;
    private ListView listView;
    private LyricFileAdapter adapter;

    /**
     * Saved scroll positions keyed by directory depth. An entry is added when a folder is entered
     * and removed when back returns to that depth.
     */
    private SparseArray<ScrollPosition> scrollPositions = new SparseArray<>();

    private static final class ScrollPosition {
        int position;
        int offset;
    }


    public static void start(Context context, MediaItem item) {
        Intent intent = new Intent(context, ActivityLyricBrowser.class);
        intent.putExtra("KEY_MUSIC", item);
        context.startActivity(intent);
    }

    @Override
    protected boolean shouldSkipInit(Bundle savedInstanceState) {
        if (getIntent() != null) {
            mediaItem = getIntent().getParcelableExtra("KEY_MUSIC");
        }
        if (mediaItem == null) {
            return true;
        }
        return super.shouldSkipInit(savedInstanceState);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        ((CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setup(this, getString(R.string.file_choose));
        lyricBrowser = new LyricBrowserModel(getApplicationContext(), mediaItem.getPath());
        dirText = findViewById(R.id.lrc_browser_dir);
        listView = findViewById(R.id.lrc_browser_list);
        adapter = new LyricFileAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        refreshBrowser();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_browser;
    }

    @Override
    public void onBackPressed() {
        // goUp returns false at the top directory, which falls through to the default back
        // behaviour.
        if (lyricBrowser.goUp(lyricBrowser.getCurrentDirectory())) {
            refreshBrowser();
            // Reads the saved position for the directory just returned to and deletes it, so
            // re-entering a folder later does not reuse a stale offset.
            int depth = lyricBrowser.getCurrentDirectory().getPosition();
            if (Logger.DEBUG) Log.e("ActivityBrowser", "back depth : " + depth);
            ScrollPosition scrollPosition = scrollPositions.get(depth, null);
            scrollPositions.delete(depth);
            if (scrollPosition != null) {
                listView.setSelectionFromTop(scrollPosition.position, scrollPosition.offset);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LyricFile lyricFile = adapter.getItem(position);
        if (lyricFile.isDirectory()) {
            if (lyricBrowser.enterDirectory(lyricFile)) {
                if (Logger.DEBUG) Log.e("ActivityBrowser", "forward depth : " + lyricFile.getPosition());
                ScrollPosition scrollPosition = new ScrollPosition();
                // Saves the first visible row and its pixel top offset, using 0 when the list has
                // no children.
                scrollPosition.position = listView.getFirstVisiblePosition();
                View v = listView.getChildAt(0);
                scrollPosition.offset = (v == null) ? 0 : v.getTop();
                // The key is one less than the entered folder's position. onBackPressed looks up
                // by the position of the directory it returns to, so the two must match for the
                // scroll to be restored.
                scrollPositions.put(lyricFile.getPosition() - 1, scrollPosition);
                refreshBrowser();
            }
        } else {
            LyricPlayback.play(mediaItem, lyricFile.getPath());
            EventBus.getInstance().post(new LyricSelectedEvent());
            finish();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        LyricFile lyricFile = adapter.getItem(position);
        // Only files open the dialog. For folders it returns false, leaving the long press
        // unconsumed.
        if (!lyricFile.isDirectory()) {
            LyricFileDialog.newInstance(lyricFile).show(getSupportFragmentManager(), null);
            return true;
        }
        return false;
    }

    @Subscribe
    public void onLyricFileChanged(LyricFileDialog.LyricFileChangedEvent event) {
        // Re-reads the model's listing after the dialog changed a file, then pushes it to the
        // view.
        lyricBrowser.reload();
        refreshBrowser();
    }

    private class LyricFileAdapter extends BaseAdapter {
        private List<LyricFile> lyricFiles;

        @Override
        public int getCount() {
            return ListUtil.getSize(lyricFiles);
        }

        @Override
        public LyricFile getItem(int position) {
            return lyricFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // New rows are themed once when inflated; recycled rows keep that theme and reuse
                // their holder.
                convertView = getLayoutInflater().inflate(R.layout.lrc_browser_list_item, parent, false);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.lrc_browser_item_image);
                holder.title = convertView.findViewById(R.id.lrc_browser_item_title);
                convertView.setTag(holder);
                ThemeManager2.getInstance().applyTheme(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LyricFile lyricFile = getItem(position);
            // Folders get a fixed folder icon, and files get an icon chosen from their size.
            ImageLoader.setPlaceholderImage(holder.icon, lyricFile.isDirectory() ? LyricColors.getFolderIcon(-6) : LyricColors.getLyricIcon(lyricFile.getSize()));
            holder.title.setText(lyricFile.getName());
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView title;
        }

        /**
         * Replaces the list reference and tells the ListView to redraw from it.
         */
        public void setData(List<LyricFile> lyricFiles) {
            this.lyricFiles = lyricFiles;
            notifyDataSetChanged();
        }
    }

    private void refreshBrowser() {
        dirText.setText(lyricBrowser.getCurrentDirectory().getPath());
        adapter.setData(lyricBrowser.getLyricFiles());
    }

    /**
     * Empty marker event posted on the bus after a lyric file is chosen and playback starts.
     */
    public static class LyricSelectedEvent {
    }
}
