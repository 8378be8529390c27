/*
 * Lets the user multi-select tracks from one media set and apply five bottom actions to them: add
 * to playlist, delete or remove, enqueue, favourite and share. The set comes from the "set" intent
 * extra, and a set with id -1 is used when that extra is missing. loadData fetches the list and
 * onDataLoaded installs it. runAsync is called at start and again whenever a valid MusicListEvent
 * names this set. selectedFlags runs parallel to musicList and is rebuilt on every load. Row
 * clicks and the select-all button change it, and getSelectedMusics reads it for every action. Set
 * ids pick the variants: -11, -2 and positive ids remove from the list instead of deleting, id 1
 * disables favouriting, and id -14 uses a different loader and refuses the playlist and favourite
 * actions.
 */
package com.prisario.music.activity.music;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.MediaPlayerManager;
import com.prisario.music.activity.base.BaseMediaActivity;
import com.prisario.music.view.BaseRecyclerAdapter;
import com.prisario.music.view.CustomToolbarLayout;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.progress.ProgressDialogs;

import com.squareup.otto.Subscribe;
import lib.media.music.core.data.MusicListLoader;
import app.cover.glide.ImageLoader;
import app.cover.glide.ImageRequest;
import app.cover.glide.MediaCoverRequest;
import app.theme.ThemeManager2;
import lib.media.music.ui.dialog.DeleteMusicDialog;
import lib.media.music.util.LyricColors;
import lib.media.music.util.ProHelper;
import lib.media.music.util.UiHelper;
import lib.media.player.data.store.MediaSetHelper;
import lib.media.player.event.content.MusicListEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityEdit extends BaseMediaActivity implements View.OnClickListener {
    private CustomToolbarLayout toolbarLayout;
    private ImageView selectAllView;
    private MusicRecyclerView recyclerView;
    private MusicAdapter adapter;

    /**
     * Three parallel arrays: index i gives the view id, label and icon of bottom item i. Indices 1
     * and 3 get extra handling in initViews.
     */
    private final int downItemIds[] = new int[] { R.id.down_item_1, R.id.down_item_2, R.id.down_item_3, R.id.down_item_4, R.id.down_item_5 };
    private final int downItemStrings[] = new int[] { R.string.add_to, R.string.equize_edit_delete, R.string.operation_enqueue, R.string.add_to_favourite_2, R.string.slidingmenu_share };
    private final int downItemIcons[] = new int[] { R.drawable.vector_editor_add, R.drawable.vector_editor_delete, R.drawable.vector_editor_queue, R.drawable.vector_editor_favorite,
            R.drawable.vector_editor_share };

    private MediaSet mediaSet;
    private final List<MediaItem> musicList = new ArrayList<>();
    /**
     * One flag per musicList entry, at the same index. It is empty until the first load, so
     * actions before then find no selection.
     */
    private boolean[] selectedFlags = new boolean[0];
    /**
     * Media id to pre-select after loading, taken from the intent. -1 means none. It is reset to
     * -1 after a match, so later reloads do not select it again.
     */
    private int preSelectId;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        toolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.init(this, getString(R.string.dlg_edit));
        View selectAll = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT: the view is as wide as its content and as
        // tall as the toolbar.
        ActionBar.LayoutParams params = new Toolbar.LayoutParams(-2, -1);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        toolbarLayout.getToolbar().addView(selectAll, params);
        selectAllView = (ImageView) selectAll.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        mediaSet = getIntent().getParcelableExtra("set");
        if (mediaSet == null) {
            mediaSet = new MediaSet(-1);
        }
        preSelectId = getIntent().getIntExtra("preSelectId", -1);
        this.recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        this.recyclerView.setEmptyView(findViewById(R.id.layout_list_empty));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter = new MusicAdapter(getLayoutInflater()));

        for (int i = 0; i < downItemIds.length; i++) {
            View item = findViewById(downItemIds[i]);
            ImageView icon = (ImageView) item.findViewById(R.id.edit_down_item_icon);
            TextView name = (TextView) item.findViewById(R.id.edit_down_item_name);
            icon.setImageResource(downItemIcons[i]);
            name.setText(downItemStrings[i]);
            // The label becomes "remove from list" for exactly the set ids whose delete branch in
            // onClick removes tracks from the set instead of opening the delete dialog.
            if (i == 1) {
                name.setText(mediaSet.getId() == -11
                        || mediaSet.getId() == -2
                        || mediaSet.getId() > 0
                        ? R.string.remove_from_list : downItemStrings[1]);
            }
            // Set 1 is the set addToFavourite writes into, so favouriting is disabled there and
            // the item is dimmed to 0.3 alpha.
            if (i == 3) {
                float alpha;
                if (mediaSet.getId() == 1) {
                    item.setEnabled(false);
                    alpha = 0.3f;
                } else {
                    item.setEnabled(true);
                    alpha = 1.0f;
                }
                icon.setAlpha(alpha);
                name.setAlpha(alpha);
            }

            item.setOnClickListener(this);
        }
        runAsync();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit;
    }

    @Override
    public void onClick(View v) {
        int itemId = v.getId();
        switch (itemId) {
            case R.id.main_info_selectall:
                // Fills every flag with the opposite of the button's current state. updateTitle
                // then derives the button state from the count. Example: with 3 of 5 rows selected
                // the button is unselected, so all 5 become true, the count equals the item count,
                // and the button turns selected.
                Arrays.fill(selectedFlags, !v.isSelected());
                adapter.notifyDataSetChanged();
                updateTitle();
                break;
            case R.id.down_item_1: // 添加到歌单
                if (mediaSet.getId() == -14) {
                    ToastUtil.show(this, R.string.unsupport_media_file);
                } else {
                    ArrayList<MediaItem> selectMusicList = getSelectedMusics();
                    if (selectMusicList.isEmpty()) {
                        ToastUtil.show(this, R.string.select_musics_empty);
                        return;
                    }
                    // Without pro, the click does nothing after the empty check.
                    if (ProHelper.isPro()) {
                        ActivityAddToPlayList.startWithItems(this, selectMusicList);
                    }
                }
                break;
            case R.id.down_item_2: { // 删除
                ArrayList<MediaItem> selectMusicList = getSelectedMusics();
                if (selectMusicList.isEmpty()) {
                    ToastUtil.show(this, R.string.select_musics_empty);
                    return;
                }
                // Ids -11, -2 and positive ids only lose the tracks from this set. Every other set
                // goes through DeleteMusicDialog with a copy of the selection.
                if (mediaSet.getId() == -11
                        || mediaSet.getId() == -2
                        || mediaSet.getId() > 0) {
                    MediaSetHelper.removeMusics(mediaSet.getId(), selectMusicList, true);
                    // Leaving set 1 resets each item's kind to 0, and the player's copies are
                    // updated to match, the reverse of addToFavourite.
                    if (mediaSet.getId() == 1) {
                        for (MediaItem musicItem : selectMusicList) {
                            musicItem.setKind(0);
                        }
                        MediaPlayerManager.getInstance().updateMusics(selectMusicList);
                    }
                    MediaPlayerManager.getInstance().refreshPlaylist();
                } else {
                    DeleteMusicDialog.newInstance(new ArrayList<>(selectMusicList), 0).show(getSupportFragmentManager(), null);
                }
                break;
            }
            case R.id.down_item_3: // 添加到播放队列
                ArrayList<MediaItem> selectMusicList = getSelectedMusics();
                if (selectMusicList.isEmpty()) {
                    ToastUtil.show(this, R.string.select_musics_empty);
                    return;
                }
                MediaPlayerManager.getInstance().addToQueue(selectMusicList);
                break;
            case R.id.down_item_4: { // 添加到收藏
                if (mediaSet.getId() == -14) {
                    ToastUtil.show(this, R.string.add_favourite_error);
                } else {
                    selectMusicList = getSelectedMusics();
                    if (selectMusicList.isEmpty()) {
                        ToastUtil.show(this, R.string.select_musics_empty);
                        return;
                    }
                    addToFavourite(selectMusicList);
                }
                break;
            }
            case R.id.down_item_5: // 分享
                if (ProHelper.isPro()) {
                    ArrayList<MediaItem> shareList = getSelectedMusics();
                    if (shareList.isEmpty()) {
                        ToastUtil.show(this, R.string.select_musics_empty);
                        return;
                    }
                    // Several tracks are shared together; a single track goes through the
                    // single-item share.
                    if (shareList.size() > 1) {
                        UiHelper.shareMusics(this, shareList);
                    } else {
                        UiHelper.shareMusic(this, shareList.get(0));
                    }
                }
                break;
        }
    }

    @Subscribe
    public void onMusicListChanged(MusicListEvent event) {
        // Invalid events are ignored, and a reload happens only when the event names this
        // activity's set.
        if (!event.isValid()) {
            return;
        }
        if (event.containsSet(mediaSet.getId())) {
            runAsync();
        }
    }

    @Override
    protected Object loadData() {
        // Set -14 uses MusicListLoader. Other sets go through MediaSetHelper, whose third argument
        // is true only for negative set ids.
        return mediaSet.getId() == -14 ? MusicListLoader.loadMusicList() : MediaSetHelper.getMusicList(0, mediaSet, mediaSet.getId() < 0);
    }

    @Override
    protected void release() {
        super.release();
        // Closes any dialog still open, such as one opened by an action, when the activity is
        // released.
        DialogUtils.dismissAll();
    }

    @Override
    protected void onDataLoaded(Object data) {
        musicList.clear();
        musicList.addAll((List) data);
        // A fresh array clears every selection on each reload and keeps the flags the same length
        // as the list.
        selectedFlags = new boolean[musicList.size()];
        adapter.setData(musicList);
        updateTitle();
        // Only the first row whose media id matches is selected and scrolled to. If nothing
        // matches, preSelectId stays set and is tried again on the next load.
        if (preSelectId != -1) {
            for (int i = 0; i < musicList.size(); i++) {
                if (musicList.get(i).getMediaId() == preSelectId) {
                    selectedFlags[i] = true;
                    preSelectId = -1;
                    recyclerView.scrollToPosition(i);
                    adapter.notifyDataSetChanged();
                    updateTitle();
                    return;
                }
            }
        }
    }

    /**
     * Counts the true flags. Select-all shows selected only when the count equals the adapter's
     * item count, so an empty list (0 == 0) also shows it selected. Counts 0 and 1 use the
     * singular title string; 2 or more use the plural.
     */
    private void updateTitle() {
        int count = 0;
        if (selectedFlags != null) {
            for (int i = 0; i < selectedFlags.length; i++) {
                if (selectedFlags[i])
                    count++;
            }
        }
        selectAllView.setSelected(count == adapter.getItemCount());
        if (count < 2) {
            toolbarLayout.setTitle(getString(R.string.select_music, count));
        } else {
            toolbarLayout.setTitle(getString(R.string.select_musics, count));
        }
    }

    public ArrayList<MediaItem> getSelectedMusics() {
        ArrayList<MediaItem> selectedMusics = new ArrayList<>();
        // Before the first onDataLoaded selectedFlags is empty, so this returns an empty list.
        for (int i = 0; i < selectedFlags.length; i++) {
            if (selectedFlags[i]) {
                selectedMusics.add(musicList.get(i));
            }
        }
        return selectedMusics;
    }

    /**
     * Until the player reports ready, this reposts itself to the main handler on every pass. Once
     * ready, it clears all selections and redraws.
     */
    public void refreshList() {
        if (MediaPlayerManager.getInstance().isPlayerReady()) {
            Arrays.fill(selectedFlags, false);
            updateTitle();
            adapter.notifyDataSetChanged();
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            });
        }
    }

    /**
     * Shows a progress dialog, then adds the tracks to set 1 on a new thread. It marks each item
     * as kind 1, updates the player's copies and refreshes the playlist. Back on the UI thread it
     * shows a toast (a result of 0 gives the "list contains music" text), dismisses the dialogs
     * and clears the selection through refreshList.
     */
    private void addToFavourite(final ArrayList<MediaItem> selectMusicList) {
        ProgressDialogs.show(this, getString(R.string.waiting));
        new Thread() {
            @Override
            public void run() {
                final int result = MediaSetHelper.addToSet(1, selectMusicList);
                for (MediaItem musicItem : selectMusicList) {
                    musicItem.setKind(1);
                }
                MediaPlayerManager.getInstance().updateMusics(selectMusicList);
                MediaPlayerManager.getInstance().refreshPlaylist();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(ActivityEdit.this, result == 0 ? R.string.list_contains_music : R.string.set_fav_tips);
                        DialogUtils.dismissAll();
                        refreshList();
                    }
                });
            }
        }.start();
    }

    /**
     * Holds the activity's own musicList, set in onDataLoaded, so adapter positions index
     * selectedFlags directly.
     */
    private class MusicAdapter extends BaseRecyclerAdapter {
        private List<MediaItem> items;
        private LayoutInflater inflater;

        MusicAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void setData(List<MediaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
            MusicViewHolder holder = (MusicViewHolder) viewHolder;
            MediaItem music = items.get(position);
            ImageRequest request = new MediaCoverRequest(music);
            // Placeholder colour shown while the cover loads.
            request.setPlaceholder(LyricColors.getColor(-1));
            ImageLoader.loadCoverWithPalette(holder.imageView, request);
            holder.titleView.setText(music.getTitle());
            holder.extraView.setText(music.getArtist());
            holder.item = music;
            // The bound position is saved so a click on this row flips the matching flag.
            holder.position = position;
            holder.checkBox.setSelected(selectedFlags[position]);
        }

        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MusicViewHolder(inflater.inflate(R.layout.activity_edit_item, parent, false));
        }
    }

    private class MusicViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView titleView;
        TextView extraView;
        View dividerView;
        ImageView checkBox;
        int position;
        MediaItem item;

        MusicViewHolder(View rootView) {
            super(rootView);
            imageView = (ImageView) rootView.findViewById(R.id.music_item_image);
            checkBox = (ImageView) rootView.findViewById(R.id.music_item_checkbox);
            titleView = (TextView) rootView.findViewById(R.id.music_item_title);
            extraView = (TextView) rootView.findViewById(R.id.music_item_extra);
            dividerView = rootView.findViewById(R.id.music_item_divider);
            itemView.setOnClickListener(this);
            ThemeManager2.getInstance().applyTheme(rootView);
        }

        @Override
        public void onClick(View v) {
            // Flips the checkbox, copies its new state into the flag at the bound position, and
            // recounts the title.
            checkBox.setSelected(!checkBox.isSelected());
            selectedFlags[position] = checkBox.isSelected();
            updateTitle();
        }
    }
}
