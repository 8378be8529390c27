/*
 * Lists the media items that MediaDatabase returns for one fixed MediaSet and lets the user select
 * some of them, then either restore them or run a confirmed batch operation on them. initData
 * creates the MediaSet, and initView builds the adapter from it and triggers the first load.
 * loadData then runs the query, and onDataLoaded hands the list to the adapter and switches
 * between the empty view and the list. Selection changes come back through onSelectionChanged. Any
 * list-changed event from the bus reloads the whole list.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.holder.EmptyViewController;
import com.lb.library.SelectorUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.Logger;
import com.lb.library.StatusBarUtil;
import com.lb.library.ToastUtil;
import com.lb.library.ViewUtils;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.progress.ProgressDialogs;

import app.media.playlist.BackgroundExecutor;
import app.media.playlist.MediaDatabase;
import app.wrap.item.FilterState;
import app.overlay.DialogBuilder;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.common.file.operation.OperationData;
import app.common.file.operation.OperationBatch;
import app.common.file.operation.OperationResult;
import app.common.file.operation.ItemOperationListener;
import app.ui.adapter.MusicEditAdapter;
import app.ui.adapter.SelectionListener;
import app.lyric.browse.LyricTasks;
import app.lyric.browse.MediaItemSource;
import app.theme.color.ThemeStyler;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * The adapter reports selection counts through SelectionListener, and a single onClick serves the
 * select-all toggle and the two bottom buttons.
 */
public class ActivityDeletedMusic extends BaseActivity implements SelectionListener, View.OnClickListener {
    private MusicRecyclerView recyclerView;
    private MusicEditAdapter adapter;
    private EmptyViewController emptyLayoutHelper;
    private ImageView selectAllView;
    private Toolbar toolbar;

    /**
     * Assigned in initData and shared by the adapter and the query in loadData, so it must be set
     * before initView builds the adapter.
     */
    private MediaSet mediaSet;

    /**
     * Shows the waiting dialog, then hands the items to LyricTasks.loadMediaLyrics with a per-item
     * callback that updates the database and a completion callback that closes the dialog and
     * refreshes the player's list.
     */
    private void deleteSourceFiles(List<MediaItem> items) {
        showWaiting();
        LyricTasks.loadMediaLyrics(items, new ItemOperationListener() {
            @Override
            public void onItemDone(Context context, OperationResult<? extends OperationData> result,
                                       boolean success) {
                // The base listener's handling runs first for every item, whether or not the item
                // succeeded.
                super.onItemDone(context, result, success);
                if (success) {
                    MediaItem mediaItem = ((MediaItemSource) result.getData()).getMediaItem();
                    if (Logger.DEBUG) {
                        Log.e("ActivityDeletedMusic", "doOperationOnEnd:" + mediaItem.getFilePath());
                    }
                    // Only successful items whose source type is 0 are changed; they move to type
                    // 2 with dateTaken set to now, and items of any other type are left as they
                    // are.
                    if (mediaItem.getSourceType() == 0) {
                        mediaItem.setSourceType(2);
                        mediaItem.setDateTaken(System.currentTimeMillis());
                        // Each item is written on its own as a one-element list, as soon as its
                        // own result arrives.
                        MediaDatabase.updateMediaItems(Arrays.asList(new MediaItem[]{mediaItem}));
                    }
                }
            }
        }, new OperationBatch.OperationFinishedListener() {
            @Override
            public void onFinished(List<OperationResult<? extends OperationData>> results, int successCount) {
                hideProgress();
                // The waiting dialog is closed even when nothing succeeded, but listeners are told
                // the list changed only when at least one item succeeded.
                if (successCount > 0) {
                    if (Logger.DEBUG) {
                        Log.e("ActivityDeletedMusic", "onResult:" + successCount);
                    }
                    AudioController.getInstance().notifyListChanged();
                }
            }
        });
    }

    /**
     * Relies on DialogUtils.dismissAll to close the waiting dialog opened by showWaiting.
     */
    private void hideProgress() {
        DialogUtils.dismissAll();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityDeletedMusic.class);
        context.startActivity(intent);
    }

    /**
     * Marks every selected item with source type 1 on the UI thread, then passes the list to
     * MediaDatabase.deleteMediaItems on BackgroundExecutor. The list is the caller's own copy, so
     * later selection changes do not alter it.
     */
    private void restoreMusics(List<MediaItem> rename) {
        showWaiting();
        for (MediaItem mediaItem : rename) {
            mediaItem.setSourceType(1);
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MediaDatabase.deleteMediaItems(rename);
                // The dialog, toast and selection views are touched afterwards, so this work is
                // posted back to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        ToastUtil.show(ActivityDeletedMusic.this, R.string.succeed);
                        AudioController.getInstance().notifyListChanged();
                        // Selection is cleared only after the database call returns, so the
                        // checked rows stay visible while the work runs.
                        resetSelection();
                    }
                });
            }
        });
    }

    /**
     * Deletion starts only from the positive button; cancelling leaves the selection untouched.
     */
    private void showDeleteConfirm(final ArrayList<MediaItem> items) {
        DialogUtils.Params builder = DialogBuilder.create(this);
        builder.title = getString(R.string.video_delete);
        builder.message = getString(R.string.delete_musics);
        builder.positiveText = getString(R.string.video_delete);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener =  (dialog, which) -> {
            // Closing dialogs here, before deleteSourceFiles calls showWaiting, keeps this call
            // from also closing the new waiting dialog.
            DialogUtils.dismissAll();
            deleteSourceFiles(items);
        };
        DialogUtils.show(this, builder);
    }

    private void showWaiting() {
        ProgressDialogs.show(this, getString(R.string.common_waiting));
    }

    /**
     * data is the list returned by loadData. The empty check uses the adapter's count after
     * setItems, so an empty result shows the empty layout.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Object loaderKey, Object data) {
        List<MediaItem> mediaItems = (List<MediaItem>) data;
        adapter.setItems(mediaItems);
        if (adapter.getItemCount() == 0) {
            emptyLayoutHelper.showEmpty();
        } else {
            emptyLayoutHelper.showList();
        }

    }

    /**
     * Clears both the toolbar toggle and the adapter's selection, so the two stay in step.
     */
    public void resetSelection() {
        selectAllView.setSelected(false);
        adapter.clearSelection();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        ThemeManager2.getInstance().applyTheme(recyclerView, ThemeStyler.INSTANCE, "TAG_RECYCLER_DIVIDER");

    }

    @Override
    public void onSelectionChanged(int selectCount) {
        // The toggle is marked only when every row is selected. With 5 of 5 rows it is on; with 0
        // of 0 the count check keeps it off.
        this.selectAllView.setSelected(selectCount > 0 && selectCount == adapter.getItemCount());
        // A count of 1 uses the singular string and every other count, including 0, uses the
        // plural one.
        toolbar.setTitle(selectCount == 1 ? getString(R.string.select_music, selectCount) : getString(R.string.select_musics, selectCount));
    }

    /**
     * Styles the views tagged selectAll and bottomButton, returning true to mark them as handled;
     * all other tags go to the base class.
     */
    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            int unpressed, pressed;
            if (theme.getThemeColor() == theme.getThemeColor()) {
                unpressed = theme.getSecondaryTextColor();
                pressed = theme.getOverlayColor();
            } else {
                unpressed = theme.getOverlayColor();
                pressed = theme.getThemeColor();
            }
            // The two chosen colours become a state list, so the icon's tint follows the toggle's
            // state.
            ColorStateList stateList = SelectorUtils.createColorStateList(unpressed, pressed);
            androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, stateList);
            return true;
        }
        if ("bottomButton".equals(tag)) {
            // A bottomButton that is not a TextView gets no styling, but it is still reported as
            // handled.
            if (view instanceof TextView) {
                ViewUtils.setBackground(view, DrawableUtils.createStrokeSelector(DensityUtils.dp2px(view.getContext(), 4.0f), DensityUtils
                        .dp2px(view.getContext(), 1.5f), theme.getThemeColor(), theme.getImageBackgroundColor()));
                ((TextView) view).setTextColor(theme.getPrimaryTextColor());
            }
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Builds the toolbar with its back button and select-all toggle, the list with its adapter
        // and empty view, and the two action buttons, then starts the first load.
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View selectAllLayout = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT. Gravity 21 is CENTER_VERTICAL (16) plus
        // RIGHT (5), which places the toggle at the right edge of the toolbar.
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(-2, -1);
        layoutParams.gravity = 21;
        toolbar.addView(selectAllLayout, layoutParams);
        selectAllView = selectAllLayout.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new MusicEditAdapter(recyclerView, getLayoutInflater(), mediaSet, false);
        adapter.setSelectionListener(this);
        recyclerView.setAdapter(adapter);

        // Switches between the recycler and the empty layout; onDataLoaded picks which one is
        // shown.
        emptyLayoutHelper = new EmptyViewController(recyclerView, view.findViewById(R.id.layout_list_empty));
        emptyLayoutHelper.setText2(getString(R.string.music_empty));

        findViewById(R.id.restore_deleted_music).setOnClickListener(this);
        findViewById(R.id.delete_source_file).setOnClickListener(this);

        // The event parameter is ignored, so passing null just triggers the first reload.
        onMusicListChanged(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.restore_deleted_music) {
            // Copies the selection so that the list handed on is not affected by later selection
            // changes.
            ArrayList<MediaItem> rename = new ArrayList<>(adapter.getSelectedItems());
            if (rename.isEmpty()) {
                ToastUtil.show(this, R.string.select_musics_empty);
                return;
            }
            restoreMusics(rename);
        } else if (id == R.id.delete_source_file) {
            ArrayList<MediaItem> deletedMusics = new ArrayList<>(adapter.getSelectedItems());
            if (deletedMusics.isEmpty()) {
                ToastUtil.show(this, R.string.select_musics_empty);
                return;
            }
            showDeleteConfirm(deletedMusics);
        } else if (id == R.id.main_info_selectall) {

            // On an empty list the toggle cannot be switched on, so it never shows as selected
            // with nothing to select.
            if (adapter.getItemCount() == 0) {
                return;
            }
            // The view's state is flipped first, and the adapter then selects or clears all rows
            // to match it.
            v.setSelected(!v.isSelected());
            adapter.selectAll(v.isSelected());

        }
    }

    @Override
    protected void onDestroy() {
        // Closes any open waiting dialog before the activity is torn down.
        hideProgress();
        super.onDestroy();
    }

    /**
     * Any FilterState event from the bus reloads the list; the event's contents are not read.
     */
    @Subscribe
    public void onMusicListChanged(FilterState filterState) {
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deleted_music;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // The set is built once here and reused for every reload.
        mediaSet = new MediaSet(-18);
        return super.initData(savedInstanceState);
    }

    @Override
    protected Object loadData(Object loaderKey) {
        // The result of this query is what onDataLoaded receives as data.
        return MediaDatabase.queryItemsInSet(0, mediaSet, true);
    }


}
