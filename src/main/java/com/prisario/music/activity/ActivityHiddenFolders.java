/*
 * Lists the media sets returned by MediaDatabase.querySets(0, -17, true) under the hidden folders
 * title. Each load runs on BackgroundExecutor, then posts its result to the main thread, where it
 * replaces the adapter's list and switches between the list and the empty view. A tap on a row's
 * menu button updates that set through MediaDatabase.updateMediaSet(set, false) in the background
 * and calls AudioController.notifyListChanged. The screen reloads only when onMusicListChanged
 * runs, either directly from initView or as a @Subscribe handler for a FilterState event.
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

import app.media.playlist.BackgroundExecutor;
import app.media.playlist.MediaDatabase;
import app.wrap.item.FilterState;
import app.cover.glide.ImageLoader;
import app.ui.artwork.IconResources;
import app.theme.ThemeManager2;
import com.squareup.otto.Subscribe;

import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityHiddenFolders extends BaseActivity {

    private MusicRecyclerView recyclerView;
    private EmptyViewController emptyView;
    private HiddenFoldersAdapter adapter;

    /**
     * Takes any Context and sends no extras, because this screen reads none.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityHiddenFolders.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_hidden_folders);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only the add item does anything; every menu click still returns true, so the
                // click counts as handled.
                if (menuItem.getItemId() == R.id.menu_add) {
                    ActivityHiddenFoldersAdd.start(ActivityHiddenFolders.this);
                }
                return true;
            }
        });

        recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new HiddenFoldersAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);

        // The empty view uses no button and a fixed image and text; onMusicListChanged chooses
        // which view is shown.
        emptyView = new EmptyViewController(recyclerView, (ViewStub) findViewById(R.id.layout_list_empty));
        emptyView.setShowButton(false);
        emptyView.setImageRes(R.drawable.folder_empty_image);
        emptyView.setText2(getString(R.string.no_hidden_folders));
        // The first load calls the handler directly; the FilterState passed in is never read,
        // since every load runs the same query.
        onMusicListChanged(FilterState.of(0, -17));
    }

    @Subscribe
    public void onMusicListChanged(FilterState filterState) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the background thread; the query arguments are fixed, so every event
                // reloads the same set.
                final List<MediaSet> items = MediaDatabase.querySets(0, -17, true);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The result can arrive after the activity is gone, so it is dropped once
                        // the activity is destroyed.
                        if (!isDestroyed()) {
                            adapter.setItems(items);
                            if (adapter.getItemCount() == 0) {
                                emptyView.showEmpty();
                            } else {
                                emptyView.showList();
                            }
                        }
                    }
                });
            }
        });
    }

    private class HiddenFoldersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        private List<MediaSet> items;

        public HiddenFoldersAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void setItems(List<MediaSet> items) {
            // Replaces the list reference and redraws every row; rows cannot be animated one by
            // one.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return ListUtil.getSize(items);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HiddenFolderHolder(inflater.inflate(R.layout.activity_hidden_folders_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The theme is applied on every bind because recycled rows may have been styled under
            // an earlier theme.
            ThemeManager2.getInstance().applyTheme(holder.itemView);
            ((HiddenFolderHolder) holder).bind(items.get(position));
        }
    }

    private class HiddenFolderHolder extends RecyclerAdapter.BaseViewHolder implements View.OnClickListener {
        ImageView albumImage;
        ImageView menuButton;
        TextView titleText;
        TextView artistText;
        TextView descText;
        MediaSet mediaSet;

        public HiddenFolderHolder(View view) {
            super(view);
            albumImage = (ImageView) view.findViewById(R.id.music_item_album);
            menuButton = (ImageView) view.findViewById(R.id.music_item_menu);
            titleText = (TextView) view.findViewById(R.id.music_item_title);
            artistText = (TextView) view.findViewById(R.id.music_item_artist);
            descText = (TextView) view.findViewById(R.id.music_item_des);
            menuButton.setOnClickListener(this);
        }

        public void bind(MediaSet mediaSet) {
            this.mediaSet = mediaSet;
            // Every row gets the same placeholder icon, from the same -17 value the query uses.
            ImageLoader.setPlaceholderImage(albumImage, IconResources.getIconResource(-17));
            // The title line shows the set's description and the second line shows its name.
            titleText.setText(mediaSet.getDes());
            artistText.setText(this.mediaSet.getName());
        }

        @Override
        public void onClick(View view) {
            if (view == menuButton) {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the main thread; this list is not changed here, so the row
                        // stays until a FilterState event reaches onMusicListChanged.
                        MediaDatabase.updateMediaSet(mediaSet, false);
                        AudioController.getInstance().notifyListChanged();
                    }
                });
            }
        }
    }

}
