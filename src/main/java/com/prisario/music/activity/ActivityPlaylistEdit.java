/*
 * Lets the user reorder and delete playlists that are handed in through a shared store. start puts
 * the list under the class key, initView reads it back into playlistItems, and onSaveInstanceState
 * writes the current order there again. Rows are dragged by their handle through an
 * ItemTouchHelper, and each valid swap in playlistItems schedules a delayed renumbering under a
 * fixed key that writes sort values to the database. Tapping a row toggles it in selectedItems,
 * and updateSelectionState mirrors that list in the select-all icon, the toolbar title and the
 * delete button. Deletion runs on a background executor, then prunes both lists on the main thread
 * and posts a change event.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.recycle.ItemMoveListener;
import com.prisario.mediaplayer.view.recycle.ItemStateListener;
import com.prisario.mediaplayer.view.recycle.ItemTouchCallback;
import com.prisario.mediaplayer.view.recycle.WrapContentLinearLayoutManager;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.SelectorUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ListUtil;
import com.lb.library.SharedPrefs;
import com.lb.library.StatusBarUtil;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtil;
import com.lb.library.ViewUtils;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.progress.ProgressDialogs;
import com.lb.library.thread.DelayExecutor;

import app.event.EventBus;
import app.ui.artwork.IconResources;
import app.intent.MediaSetUtil;
import app.media.playlist.BackgroundExecutor;
import app.media.playlist.MediaDatabase;
import app.wrap.item.FilterState;
import app.cover.glide.ImageLoader;
import app.overlay.DialogBuilder;
import app.overlay.ToolbarUtils;
import app.theme.Theme;
import app.theme.ThemeManager2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityPlaylistEdit extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private ItemTouchHelper touchHelper;
    private RecyclerView recyclerView;
    /**
     * Rows in display order. The list object is final and is filled once in initView, reordered in
     * place by drags and pruned after deletion, so the adapter always reads this same list.
     */
    private final ArrayList<MediaSet> playlistItems = new ArrayList<>();
    /**
     * Checked playlists. Lookups use contains and remove, so selection depends on MediaSet
     * equality rather than on row position.
     */
    private final ArrayList<MediaSet> selectedItems = new ArrayList<>();
    private PlaylistAdapter adapter;
    private View deleteButton;
    private ImageView selectAllView;

    /**
     * The list is stored before the activity starts so that initView can read it back under the
     * same key.
     */
    public static void start(Context context, List<MediaSet> list) {
        SharedPrefs.put("ActivityPlaylistEdit", list);
        context.startActivity(new Intent(context, ActivityPlaylistEdit.class));
    }

    private void showLoading() {
        ProgressDialogs.show(this, getString(R.string.common_loading));
    }

    private void hideLoading() {
        DialogUtils.dismissAll();
    }

    /**
     * Derives all selection UI from selectedItems. For example, 3 checked out of 3 rows selects
     * the select-all icon, uses the plural title and selects the delete button, while 0 checked
     * leaves both unselected.
     */
    private void updateSelectionState() {
        int size = selectedItems.size();
        // The isEmpty check keeps select-all unselected on an empty list, where a size of 0 would
        // otherwise equal the item count of 0.
        selectAllView.setSelected(!selectedItems.isEmpty() && size == adapter.getItemCount());
        // Counts of 0 and 1 both use the singular string, and only counts above 1 use the plural
        // one.
        toolbar.setTitle(size > 1 ? getString(R.string.playlists_selected, Integer.valueOf(size)) : getString(R.string.playlist_selected, Integer.valueOf(size)));
        deleteButton.setSelected(size > 0);
    }

    /**
     * Styles the two view tags this screen defines and passes every other tag to the base class.
     */
    @Override
    public boolean applyTheme(Theme theme, Object obj, View view) {
        if ("selectAll".equals(obj)) {
            int normalColor;
            int selectedColor;
            // If the title bar has the theme color, the normal tint is the accent icon color and
            // the selected tint is secondary text. Otherwise secondary text is the normal tint and
            // the theme color marks selection.
            if (theme.getTitleBackgroundColor() == theme.getThemeColor()) {
                normalColor = theme.getAccentIconColor();
                selectedColor = theme.getSecondaryTextColor();
            } else {
                normalColor = theme.getSecondaryTextColor();
                selectedColor = theme.getThemeColor();
            }
            ImageViewCompat.setImageTintList((ImageView) view, SelectorUtils.createColorStateList(normalColor, selectedColor));
            return true;
        } else if ("themeStrokeButton".equals(obj)) {
            int radius = DensityUtils.dp2px(view.getContext(), 4.0f);
            Drawable strokeDrawable = DrawableUtils.createStrokeDrawable(radius, DensityUtils.dp2px(view.getContext(), 1.5f), theme.getThemeColor(), theme.getOverlayColor());
            Drawable fillDrawable = DrawableUtils.createRoundSelector(theme.getThemeColor(), theme.getOverlayColor(), radius);
            StateListDrawable  stateListDrawable = new StateListDrawable ();
            // The selected entry is added first because StateListDrawable uses the first matching
            // entry. A selected view that is also enabled would otherwise match the outline entry
            // and never show the fill.
            stateListDrawable.addState(SelectorUtils.STATE_SELECTED, fillDrawable);
            stateListDrawable.addState(SelectorUtils.STATE_ENABLED, strokeDrawable);
            stateListDrawable.setState(SelectorUtils.STATE_ENABLED);
            ViewUtils.setBackground(view, stateListDrawable);
            ((TextView) view).setTextColor(SelectorUtils.createColorStateList(theme.getThemeColor(), -1));
            return true;
        } else {
            return super.applyTheme(theme, obj, view);
        }
    }

    /**
     * Builds the toolbar, loads the list stored by start or onSaveInstanceState, and wires up the
     * adapter, the drag helper and the delete button. updateSelectionState runs last because it
     * reads selectAllView, adapter and deleteButton, which are assigned only here.
     */
    protected void initView(View view, Bundle bundle) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        this.toolbar = toolbar;
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        this.toolbar.setTitle("");
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ActivityPlaylistEdit.this.onBackPressed();
            }
        });
        ToolbarUtils.autoSizeTitle(this.toolbar);
        List list = (List) SharedPrefs.get("ActivityPlaylistEdit", true);
        // The identity check skips the copy if the store returns this very list; addAll of a list
        // into itself would add every element twice.
        if (!(list == null || this.playlistItems == list)) {
            this.playlistItems.addAll(list);
        }
        View inflate = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT, so the select-all view is as wide as its
        // content and as tall as the toolbar.
        ActionBar.LayoutParams layoutParams = new Toolbar.LayoutParams(-2, -1);
        // Gravity.RIGHT | Gravity.CENTER_VERTICAL
        layoutParams.gravity = 21;
        this.toolbar.addView(inflate, layoutParams);
        this.selectAllView = inflate.findViewById(R.id.main_info_selectall);
        this.selectAllView.setOnClickListener(this);
        this.recyclerView = view.findViewById(R.id.recyclerview);
        // Orientation 1 is vertical, and false keeps the items in non-reversed order.
        this.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, 1, false));
        this.adapter = new PlaylistAdapter(getLayoutInflater());
        this.recyclerView.setAdapter(this.adapter);
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(null);
        // Long-press dragging is off, so a drag starts only from the handle touch in
        // PlaylistItemHolder.onTouch.
        itemTouchCallback.setLongPressDragEnabled(false);
        this.touchHelper = new ItemTouchHelper(itemTouchCallback);
        this.touchHelper.attachToRecyclerView(this.recyclerView);
        this.deleteButton = view.findViewById(R.id.playlist_delete);
        this.deleteButton.setOnClickListener(this);
        updateSelectionState();
    }

    /**
     * One click handler serves both the select-all icon and the delete button, which it tells
     * apart by view id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_info_selectall:
                // The icon's new state decides the result: selecting copies every playlist into
                // selectedItems, and deselecting leaves it empty. notifyDataSetChanged then
                // rebinds each row so its check mark follows.
                view.setSelected(!view.isSelected());
                this.selectedItems.clear();
                if (view.isSelected()) {
                    this.selectedItems.addAll(this.playlistItems);
                }
                this.adapter.notifyDataSetChanged();
                updateSelectionState();
                return;
            case R.id.playlist_delete:
                // With nothing checked, a toast is shown and no confirmation dialog opens.
                if (this.selectedItems.isEmpty()) {
                    ToastUtil.show(this, R.string.playlist_is_empty);
                    return;
                }
                DialogUtils.Params builder = DialogBuilder.create(this);
                builder.title = getString(R.string.delete_playlist);
                builder.message = getString(R.string.delete_playlist_tip);
                builder.positiveText = getString(R.string.ok);
                builder.negativeText = getString(R.string.cancel);
                builder.positiveListener = new DialogInterface.OnClickListener() {

                    // Deletes the snapshot from the database off the main thread, then posts back
                    // to the main thread, which alone may touch the lists and views.
                    class DeleteTask implements Runnable {
                        final List sets;

                        DeleteTask(List list) {
                            this.sets = list;
                        }

                        public void run() {
                            MediaDatabase.deleteMediaSets(this.sets);
                            MainHandler.getInstance().post(new Runnable() {
                                public void run() {
                                    ActivityPlaylistEdit.this.hideLoading();
                                    ActivityPlaylistEdit.this.selectedItems.clear();
                                    // removeAll drops every row equal to a deleted set.
                                    // selectedItems is cleared outright because the deleted
                                    // snapshot was copied from it.
                                    ActivityPlaylistEdit.this.playlistItems.removeAll(DeleteTask.this.sets);
                                    ActivityPlaylistEdit.this.adapter.notifyDataSetChanged();
                                    ActivityPlaylistEdit.this.updateSelectionState();
                                    // Posts the FilterState event type on which
                                    // ActivityPlaylistSelect reloads its sets.
                                    EventBus.getInstance().post(FilterState.of(0, -16));
                                }
                            });
                        }
                    }

                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The loading dialog opens before the background work, and DeleteTask
                        // closes it through hideLoading when the work is done.
                        ActivityPlaylistEdit.this.showLoading();
                        // The copy gives the background task a fixed snapshot while selectedItems
                        // can still change on the main thread.
                        final List arrayList = new ArrayList(ActivityPlaylistEdit.this.selectedItems);
                        BackgroundExecutor.execute(new DeleteTask(arrayList));
                    }
                };
                DialogUtils.show(this, builder);
                return;
            default:
                return;
        }
    }

    protected int getLayoutId() {
        return R.layout.activity_playlist_edit;
    }

    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the current order under the start key so a recreated activity reads it back in
        // initView.
        SharedPrefs.put("ActivityPlaylistEdit", this.playlistItems);
    }


    /**
     * Binds playlistItems to rows and receives drag moves through ItemMoveListener. onItemMove
     * swaps entries in place, so the displayed order is the list order.
     */
    private class PlaylistAdapter extends RecyclerView.Adapter<PlaylistItemHolder> implements ItemMoveListener {

        /** Renumbers the playlists in their current order and stores the new sort values. */
        class SortUpdateTask implements Runnable {
            SortUpdateTask() {
            }

            public void run() {
                // The copy is shallow, so setSort also changes the objects shown in playlistItems.
                // For example, the order [B, A, C] gives B sort 1, A sort 2 and C sort 3.
                List arrayList = new ArrayList(ActivityPlaylistEdit.this.playlistItems);
                for (int i = 0; i < arrayList.size(); i++) {
                    ((MediaSet) arrayList.get(i)).setSort(i + 1);
                }
                // The database write and the change event run on the background executor, not on
                // the thread that runs this task.
                BackgroundExecutor.execute(new Runnable() {
                    public void run() {
                        MediaDatabase.addMediaSets(0, arrayList);
                        EventBus.getInstance().post(FilterState.of(0, -16));
                    }
                });
            }
        }

        private LayoutInflater inflater;

        public PlaylistAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public PlaylistItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new PlaylistItemHolder(this.inflater.inflate(R.layout.activity_playlist_edit_item, viewGroup, false));
        }

        public void onBindViewHolder(PlaylistItemHolder holder, int position) {
            ThemeManager2.getInstance().applyTheme(holder.itemView);
            holder.bind((MediaSet) ActivityPlaylistEdit.this.playlistItems.get(position));
        }

        @Override
        public int getItemCount() {
            return ListUtil.getSize(ActivityPlaylistEdit.this.playlistItems);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void onItemMove(int from, int to) {
            // Both indices are checked first, so an out-of-range move is ignored and schedules no
            // sort update.
            if (!ListUtil.isInvalidIndex(ActivityPlaylistEdit.this.playlistItems, from) && !ListUtil.isInvalidIndex(ActivityPlaylistEdit.this.playlistItems, to)) {
                Collections.swap(ActivityPlaylistEdit.this.playlistItems, from, to);
                // Each valid swap schedules SortUpdateTask under the key "updateListSort" with a
                // delay of 1500.
                DelayExecutor.schedule("updateListSort", new SortUpdateTask(), 1500);
            }
        }
    }

    /**
     * Row holder: clicking the row toggles selection, and touching the handle starts a drag.
     * onItemSelected dims the row to 0.8 alpha, and onItemClear restores it and refreshes the
     * list.
     */
    private class PlaylistItemHolder extends RecyclerView.ViewHolder implements ItemStateListener, View.OnClickListener, View.OnTouchListener {
        private ImageView albumView;
        private ImageView dragHandle;
        private TextView extraView;
        /**
         * Assigned in bind; onClick adds this object to selectedItems or removes it.
         */
        MediaSet mediaSet;
        private ImageView menuView;
        private TextView titleView;

        /** Refreshes the list, retrying later while the RecyclerView is still computing its layout. */
        class RefreshTask implements Runnable {
            RefreshTask() {
            }

            public void run() {
                // RecyclerView rejects notifyDataSetChanged while it is computing layout, so the
                // task reposts itself 100 ms later. Removing callbacks first keeps at most one
                // copy pending.
                if (ActivityPlaylistEdit.this.recyclerView.isComputingLayout()) {
                    ActivityPlaylistEdit.this.recyclerView.removeCallbacks(this);
                    ActivityPlaylistEdit.this.recyclerView.postDelayed(this, 100);
                    return;
                }
                ActivityPlaylistEdit.this.adapter.notifyDataSetChanged();
            }
        }

        /**
         * One instance per holder, so removeCallbacks in RefreshTask finds the copy that was
         * posted earlier.
         */
        private Runnable refreshRunnable = new RefreshTask();

        public PlaylistItemHolder(View view) {
            super(view);
            this.dragHandle = view.findViewById(R.id.music_item_drag);
            this.albumView = view.findViewById(R.id.music_item_album);
            this.menuView = view.findViewById(R.id.music_item_menu);
            this.titleView = view.findViewById(R.id.music_item_title);
            this.extraView = view.findViewById(R.id.music_item_extra);
            view.setOnClickListener(this);
            this.dragHandle.setOnTouchListener(this);
        }

        public void onItemClear() {
            this.itemView.setAlpha(1.0f);
            // After a drag ends, the whole list is rebound so every row shows its entry from the
            // reordered playlistItems.
            this.refreshRunnable.run();
        }

        public void onItemSelected() {
            this.itemView.setAlpha(0.8f);
        }

        public void bind(MediaSet mediaSet) {
            this.mediaSet = mediaSet;
            ImageLoader.loadMediaSetCover(this.albumView, mediaSet, IconResources.getDefaultAlbumIcon());
            this.titleView.setText(mediaSet.getName());
            this.extraView.setText(MediaSetUtil.formatSongCount(mediaSet.getMusicCount()));
            // The check mark is looked up on every bind because a holder is reused for other rows.
            this.menuView.setSelected(ActivityPlaylistEdit.this.selectedItems.contains(mediaSet));
        }

        public void onClick(View view) {
            // After the toggle, the mark's new state decides whether the set is added to
            // selectedItems or removed from it.
            this.menuView.setSelected(!this.menuView.isSelected());
            if (this.menuView.isSelected()) {
                ActivityPlaylistEdit.this.selectedItems.add(this.mediaSet);
            } else {
                ActivityPlaylistEdit.this.selectedItems.remove(this.mediaSet);
            }
            ActivityPlaylistEdit.this.updateSelectionState();
        }

        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only ACTION_DOWN (0) starts a drag; every other action returns false and is not
            // consumed.
            if (motionEvent.getAction() != 0) {
                return false;
            }
            // No drag starts while item animations run, but the down event is still consumed.
            if (!ActivityPlaylistEdit.this.recyclerView.getItemAnimator().isRunning()) {
                ActivityPlaylistEdit.this.touchHelper.startDrag(this);
            }
            return true;
        }
    }
}
