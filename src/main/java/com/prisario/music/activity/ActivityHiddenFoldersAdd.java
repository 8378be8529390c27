/*
 * Lists folder media sets from the database in a selectable list and, on save, hands the ticked
 * ones to the database and the audio controller before closing. A load runs off the main thread
 * and is posted back to the main handler, where the folder list, the selection and the adapter are
 * updated together. The adapter and its row holders read the activity's two lists directly, and a
 * tap on a row adds or removes that row's set from the selection. Saving copies the selection,
 * does its work off the main thread, then finishes the activity on the UI thread.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.commen.RecyclerAdapter;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.holder.EmptyViewController;
import com.lb.library.ListUtil;
import com.lb.library.MainHandler;
import com.lb.library.StatusBarUtil;
import com.lb.library.ToastUtil;

import com.squareup.otto.Subscribe;
import app.media.playlist.BackgroundExecutor;
import app.media.playlist.MediaDatabase;
import app.wrap.item.FilterState;
import app.cover.glide.ImageLoader;
import app.ui.artwork.IconResources;
import app.intent.MediaSetUtil;
import app.theme.ThemeManager2;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityHiddenFoldersAdd extends BaseActivity {
    /**
     * Sets the user has ticked, touched only on the main thread; add, remove, contains and
     * retainAll all depend on MediaSet equality.
     */
    private final List<MediaSet> selectedFolders = new ArrayList<>();
    /**
     * Latest query result backing every adapter row; it is cleared and refilled on each reload
     * rather than merged.
     */
    private final List<MediaSet> allFolders = new ArrayList<>();
    private MusicRecyclerView recyclerView;
    private EmptyViewController listHelper;
    private FolderAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityHiddenFoldersAdd.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders_add;
    }

    @Override
    protected void initView(View content, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_hidden_folders_add);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (R.id.menu_save == item.getItemId()) {
                    saveSelection();
                    return true;
                }
                return false;
            }
        });
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new FolderAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        listHelper = new EmptyViewController(recyclerView, (ViewStub) findViewById(R.id.layout_list_empty));
        // The empty state shows only the image and a text line; its button stays hidden.
        listHelper.setShowButton(false);
        listHelper.setImageRes(R.drawable.folder_empty_image);
        listHelper.setText2(getString(R.string.no_hidden_folders));
        // Starts the first load directly instead of waiting for a bus event; the handler never
        // reads the event value, so any argument gives the same full reload.
        onMusicListChanged(FilterState.of(0, -6));
    }

    /**
     * Bus subscriber: every event reruns the whole query, whatever filter it carries.
     */
    @Subscribe
    public void onMusicListChanged(FilterState filterState) {
        if (isDestroyed()) {
            return;
        }
        // The query runs on the background executor so the database read stays off the UI thread.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<MediaSet> sets = MediaDatabase.querySets(0, -6, true);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again after the query, because the activity can be destroyed
                        // while the background read is running.
                        if (isDestroyed()) {
                            return;
                        }
                        allFolders.clear();
                        allFolders.addAll(sets);
                        // Drops selections for sets that vanished from the new result, so a save
                        // never sends a stale set; with {A, B} selected and a new result {A, C},
                        // the selection becomes {A}.
                        selectedFolders.retainAll(sets);
                        adapter.notifyDataSetChanged();
                        // The empty view is chosen after the adapter is refreshed, so it reflects
                        // the new count.
                        if (adapter.getItemCount() == 0) {
                            listHelper.showEmpty();
                        } else {
                            listHelper.showList();
                        }
                    }
                });
            }
        });
    }

    /**
     * With nothing ticked it only shows a toast and stays open; otherwise the activity closes once
     * the background work completes.
     */
    private void saveSelection() {
        if (selectedFolders.isEmpty()) {
            ToastUtil.show(this, R.string.nothing_selected);
            return;
        }
        // Snapshot taken on the main thread, so taps made while the background work runs cannot
        // change what gets saved.
        final List<MediaSet> selected = new ArrayList<>(selectedFolders);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MediaDatabase.updateMediaSets(selected, true);
                // The controller is given each set's name, the same value shown in the row's
                // second text line.
                ArrayList<String> paths = new ArrayList<>(selected.size());
                for (MediaSet set : selected) {
                    paths.add(set.getName());
                }
                AudioController.getInstance().removeInFolders(paths);
                // finish must run on the UI thread, so it is posted back after both calls return.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
    }

    private class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;

        public FolderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            return ListUtil.getSize(allFolders);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The theme is reapplied on every bind, because a recycled row may carry styling from
            // before a theme change.
            ThemeManager2.getInstance().applyTheme(holder.itemView);
            ((FolderHolder) holder).bind(allFolders.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderHolder(inflater.inflate(R.layout.activity_hidden_folders_add_item, parent, false));
        }
    }

    private class FolderHolder extends RecyclerAdapter.BaseViewHolder implements View.OnClickListener {
        ImageView albumView;
        ImageView selectView;
        TextView titleView;
        TextView artistView;
        TextView desView;
        MediaSet mediaSet;

        public FolderHolder(View view) {
            super(view);
            albumView = view.findViewById(R.id.music_item_album);
            selectView = view.findViewById(R.id.music_item_select);
            titleView = view.findViewById(R.id.music_item_title);
            artistView = view.findViewById(R.id.music_item_artist);
            desView = view.findViewById(R.id.music_item_des);
            view.setOnClickListener(this);
        }

        /**
         * Sets the holder's current set first, because onClick toggles whatever set was bound
         * last.
         */
        public void bind(MediaSet set) {
            mediaSet = set;
            ImageLoader.loadMediaSetCover(albumView, set, IconResources.getIconResource(-6));
            titleView.setText(set.getDes());
            artistView.setText(mediaSet.getName());
            desView.setText(MediaSetUtil.songCountLabel(mediaSet.getMusicCount()));
            boolean selected = selectedFolders.contains(set);
            // Restores the tick from the selection list, so a recycled row never keeps the state
            // of the set it showed before.
            selectView.setSelected(selected);
        }

        @Override
        public void onClick(View v) {
            // The view's selected flag is flipped first and then mirrored into the selection list,
            // keeping the two in step for this row.
            selectView.setSelected(!selectView.isSelected());
            if (selectView.isSelected()) {
                selectedFolders.add(mediaSet);
            } else {
                selectedFolders.remove(mediaSet);
            }
        }
    }
}
