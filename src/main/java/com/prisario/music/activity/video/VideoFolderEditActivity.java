/*
 * Lets the user pick video folders (media sets) in a grid or a list and then delete or hide every
 * video in the picked sets. loadData queries the sets, and onDataLoaded takes a list of sets as
 * its data, passes it to the adapter, pre-selects any sets already held by the shared MediaQueue
 * singleton and scrolls to the first of them. The current selection lives in selectedSets, which
 * both the title buttons and the row holders change. After each change, updateSelectState
 * refreshes the select-all icon and the "selected / total" title. Bus events reload the list or
 * switch the controller containers, and onDestroy empties the queue.
 */
package com.prisario.music.activity.video;

import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.model.video.MediaQueue;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.decoration.ItemDivider;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.commen.RecyclerAdapter;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.fragment.MainControlFragment;
import com.prisario.music.activity.fragment2.VideoToAudioControlFragment;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.DensityUtils;
import com.lb.library.ListUtil;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtil;

import com.squareup.otto.Subscribe;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.media.playlist.MediaDatabase;
import app.wrap.value.MediaSetHolder;
import app.wrap.item.FilterState;
import app.cover.glide.ImageLoader;
import app.cover.glide.ImageRequest;
import app.cover.glide.MediaSetCover;
import app.overlay.MediaUtils;
import app.overlay.PlayerPrefs;
import app.dialog.CommonDialog;
import app.media.dialog.action.ActionParams;
import app.subtitle.dialog.MediaDialogs;
import app.intent.MediaSetUtil;
import app.intent.UiUtils;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoFolderEditActivity extends BaseActivity implements View.OnClickListener {

    private CustomToolbarLayout toolbarLayout;
    private MusicRecyclerView recyclerView;
    /**
     * Membership is tested with contains and remove, so it depends on MediaSet equality.
     * onDataLoaded adds only sets not already present, and a row adds its set only when its icon
     * was off, so a set is not listed twice.
     */
    private ArrayList<MediaSet> selectedSets = new ArrayList<>();
    private VideoFolderAdapter adapter;
    private ImageView selectAllView;
    /**
     * Index of the first queued set in the latest loaded list, or -1 when that set is not in it.
     * It is written in onDataLoaded.
     */
    private int lastScrollIndex = -1;
    /**
     * Null until updateLayoutManager runs and replaced on each call. onDataLoaded checks for null
     * before scrolling.
     */
    GridLayoutManager gridLayoutManager;

    /**
     * The select-all icon is on only when the selection count equals the row count. For example, 3
     * of 5 gives the title "3 / 5" with the icon off. With no rows and no selection, 0 equals 0
     * and the icon shows as selected.
     */
    private void updateSelectState() {
        int size = selectedSets.size();
        selectAllView.setSelected(size == adapter.getItemCount());
        toolbarLayout.setTitle(size + " / " + adapter.getItemCount());
    }

    @Override
    protected void onDataLoaded(Object tag, Object data) {
        List<MediaSet> sets = (List<MediaSet>) data;
        // A list with no sets closes the screen through onBackPressed.
        if (ListUtil.getSize(sets) == 0)
            onBackPressed();

        // Pre-selects the sets already held by the queue. Sets that are already selected are
        // skipped, so reloading while the queue is non-empty does not add them again.
        if (!MediaQueue.getInstance().isSetsEmpty()) {
            for (MediaSet set : MediaQueue.getInstance().getSets()) {
                if (!selectedSets.contains(set)) {
                    selectedSets.add(set);
                }
            }
        }
        // The adapter is created in initView, so the rows and title are only updated once it
        // exists.
        if (adapter != null) {
            adapter.setMediaSets(sets);
            updateSelectState();
        }
        // The queue is read again here. When it holds sets, the first one decides the scroll
        // target. For example, if that set sits at index 7, scrollToPositionWithOffset(7, 16) puts
        // it 16 pixels below the top of the list.
        List<MediaSet> selectedSets = MediaQueue.getInstance().getSets();
        if (selectedSets != null && !selectedSets.isEmpty()) {
            int scrollToIndex = sets.indexOf(MediaQueue.getInstance().getSets().get(0));
            lastScrollIndex = scrollToIndex;
            if (scrollToIndex != -1 && gridLayoutManager != null) {
                gridLayoutManager.scrollToPositionWithOffset(scrollToIndex, 16);
            }
        }
    }

    /**
     * Empties both the local selection and the shared queue, then redraws every row so each icon
     * is bound as unselected. Does nothing before the adapter exists.
     */
    public void clearSelection() {
        if (adapter != null) {
            selectedSets.clear();
            MediaQueue.getInstance().clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Mode 0 gives a grid: 2 columns when both the activity and newConfig say portrait, otherwise
     * 3. Any other mode gives a one-column list. The adapter must already exist, because its grid
     * flag is set here too, and that flag picks both the row layout and the view type. Setting a
     * new layout manager makes the RecyclerView lay out its rows again.
     */
    public void updateLayoutManager(int visibilityMode, Configuration newConfig) {
        if (recyclerView != null) {
            if (visibilityMode == 0) {
                int spanCount = 2;
                if (!ScreenUtils.isLandscape(this) && newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE)
                    spanCount = 2;
                else {
                    spanCount = 3;
                }
                gridLayoutManager = new GridLayoutManager(this, spanCount);
                adapter.setGridMode(true);
            } else {
                gridLayoutManager = new GridLayoutManager(this, 1);
                adapter.setGridMode(false);
            }
            recyclerView.setLayoutManager(gridLayoutManager);
        }
    }

    /**
     * Type 4 shows only the play controller container, and type 3 shows only the video controller
     * container. Any other type hides both. The return in case 3 skips the final line, which would
     * otherwise hide the video container again.
     */
    public void updateControllerVisibility(int playbackState) {
        switch (playbackState) {
            case 4:
                findViewById(R.id.play_controller_container).setVisibility(View.VISIBLE);
                break;
            case 3:
                findViewById(R.id.play_controller_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
                return;
            default:
                findViewById(R.id.play_controller_container).setVisibility(View.GONE);
                break;
        }
        findViewById(R.id.video_controller_container).setVisibility(View.GONE);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
    }

    /**
     * Returns true for the three tags it styles itself and false for every other tag. Title icons
     * get a LightingColorFilter whose multiply colour depends on whether the current theme is
     * white, with an add value of 1.
     */
    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("videoCheckBox".equals(tag)) {
            UiUtils.applyVideoCheckBoxDrawable(theme, tag, view);
            return true;
        }
        if ("titlevideoCheckBox".equals(tag)) {
            UiUtils.applyTitleCheckBoxDrawable(theme, tag, view);
            return true;
        }
        if ("titleLayoutChildView".equals(tag)) {
            if (view instanceof ImageView) {
                int base = ThemeManager2.getInstance().getCurrentTheme().isWhiteTheme() ? -12566464 : -1;
                ((ImageView) view).setColorFilter(new LightingColorFilter(base, 1));
            }
            return true;
        }
        return false;
    }


    /**
     * Order matters here. The adapter is built before updateLayoutManager, which sets its grid
     * flag, and it is attached to the list before reloadData fills it.
     */
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setTitleWithBack(this, getString(R.string.dlg_edit));

        // The title bar with the select, hide and delete icons is inflated without a parent. It is
        // themed and then added to the toolbar with END gravity, so it sits at the right edge,
        // vertically centred.
        View titleView = getLayoutInflater().inflate(R.layout.layout_video_folder_edit_title, null);
        ThemeManager2.getInstance().applyTheme(titleView);
        ActionBar.LayoutParams lp = new Toolbar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbarLayout.getToolbar().addView(titleView, lp);


        selectAllView = titleView.findViewById(R.id.iv_title_select);
        // The hide and delete icons are found through the activity because the title view is
        // already attached to the toolbar in the activity's layout.
        findViewById(R.id.iv_title_hide).setOnClickListener(this);
        findViewById(R.id.iv_title_delete).setOnClickListener(this);
        findViewById(R.id.iv_title_select).setOnClickListener(this);
        selectAllView.setOnClickListener(this);

        recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        new ItemDivider(DensityUtils.dp2px(this, 1.0F), 234157300);

        adapter = new VideoFolderAdapter(getLayoutInflater());

        updateLayoutManager(PlayerPrefs.getInstance().getDisplayStyle(), getResources().getConfiguration());

        recyclerView.setAdapter(adapter);
        reloadData();

        // Controller fragments are added only on first creation. On recreation, the fragment
        // manager restores the existing ones.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.play_controller_container, new MainControlFragment(), MainControlFragment.class.getName());
            transaction.commitAllowingStateLoss();

            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.video_controller_container, new VideoToAudioControlFragment(), VideoToAudioControlFragment.class.getName());
            transaction.commitAllowingStateLoss();
        }

        // Sets the starting controller state from the current playback type. Later changes arrive
        // through onMediaDisplayChanged.
        updateControllerVisibility(AudioController.getInstance().getPlaybackStatus().getPlayerType());
    }

    /**
     * Unless the queue is flagged, its sets are cleared before the query. A flagged queue
     * therefore keeps its sets, and onDataLoaded pre-selects them. The queried sets pass through
     * updateSetFlags before they are returned.
     */
    @Override
    protected Object loadData(Object tag) {
        if (!MediaQueue.getInstance().isFlagged()) {
            MediaQueue.getInstance().clearSets();
        }
        List<MediaSet> sets = MediaDatabase.querySets(1, -6, true);
        MediaDatabase.updateSetFlags(sets);
        return sets;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_folder_edit;
    }

    /**
     * Select-all always clears the selection first. If the icon was on, it only turns off.
     * Otherwise, when rows exist, every adapter set is selected: for example, 5 sets give the
     * title "5 / 5". Hide and delete first clear the queue flag, so the next loadData clears the
     * queue's sets, and with nothing selected they only show a toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_select:
                selectedSets.clear();
                if (selectAllView.isSelected()) {
                    selectAllView.setSelected(false);
                } else if (adapter.getItemCount() > 0) {
                    selectAllView.setSelected(true);
                    selectedSets.addAll(adapter.mediaSets);
                }
                updateSelectState();
                adapter.notifyDataSetChanged();
                break;
            case R.id.iv_title_delete:
                MediaQueue.getInstance().setFlagged(false);
                if (selectedSets.size() > 0) {
                    // The videos of all selected sets are gathered into one list for the dialog's
                    // action parameters.
                    List<MediaItem> items = MediaUtils.getItemsOfSets(selectedSets);
                    ActionParams params = new ActionParams();
                    params.setItems(items);
                    CommonDialog.newInstanceWithData(1, params).show(getSupportFragmentManager(), null);
                } else {
                    ToastUtil.show(this, R.string.select_videos_is_blank);
                }
                break;
            case R.id.iv_title_hide:
                MediaQueue.getInstance().setFlagged(false);
                if (selectedSets.size() > 0) {
                    // A copy of the selection is passed, so later changes to selectedSets do not
                    // alter the list the dialog holds.
                    MediaDialogs.showHideMediaDialog(this, new ArrayList<MediaSet>(selectedSets));
                } else {
                    ToastUtil.show(this, R.string.select_videos_is_blank);

                }
                break;
        }
    }

    /**
     * Empties the shared queue when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaQueue.getInstance().clear();
    }

    @Subscribe
    public void onMediaDisplayChanged(final MediaSetHolder holder) {
        updateControllerVisibility(holder.getSet().getPlayerType());
    }

    /**
     * Only filter states for which isNotModeZero is true trigger a reload.
     */
    @Subscribe
    public void onVideoListChanged(FilterState filterState) {
        if (filterState.isNotModeZero())
            reloadData();
    }


    /**
     * mediaSets stays null until setMediaSets. getDataCount reports its size through
     * ListUtil.getSize, and item ids are simply row positions.
     */
    private class VideoFolderAdapter extends RecyclerAdapter {
        private List<MediaSet> mediaSets;
        private LayoutInflater inflater;
        private boolean gridMode;

        public VideoFolderAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
        }

        @Override
        public int getDataCount() {
            return ListUtil.getSize(mediaSets);
        }

        @Override
        public void onBindItemHolder(BaseViewHolder viewHolder, int position) {
            ((VideoFolderEditActivity.VideoFolderViewHolder) viewHolder).bind(mediaSets.get(position), gridMode);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Grid rows report view type 2, so RecyclerView keeps their holders in their own
            // recycled pool by that type.
            return gridMode ? 2 : super.getItemViewType(position);
        }

        @Override
        public VideoFolderViewHolder onCreateItemHolder(final ViewGroup parent, int viewType) {
            int resId = gridMode ? R.layout.layout_video_folder_grid_edit_item : R.layout.layout_video_folder_edit_list_item;
            return new VideoFolderViewHolder(inflater.inflate(resId, parent, false));
        }

        public void setMediaSets(List<MediaSet> mediaSets) {
            this.mediaSets = mediaSets;
            notifyDataSetChanged();
        }

        /**
         * Only stores the flag, without a notify. updateLayoutManager sets a new layout manager
         * right after calling this.
         */
        public void setGridMode(boolean flag) {
            this.gridMode = flag;
        }
    }

    /**
     * Both the whole row and its icon toggle the set's membership in the activity's selection.
     */
    private class VideoFolderViewHolder extends RecyclerAdapter.BaseViewHolder implements View.OnClickListener {
        private MediaSet mediaSet;
        ImageView thumbView;

        TextView nameView, countView, pathView;
        TextView recentFlagView;
        ImageView moreView;


        public VideoFolderViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.video_folder_item_image);
            nameView = itemView.findViewById(R.id.video_folder_item_name);
            countView = itemView.findViewById(R.id.video_folder_item_count);
            pathView = itemView.findViewById(R.id.video_folder_item_path);
            recentFlagView = itemView.findViewById(R.id.tv_recent_add_flag);
            moreView = itemView.findViewById(R.id.video_folder_item_more);
            moreView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * In a grid, the count has its own view, for example "(12)", and the path view shows the
         * name. In a list, the count is merged into the path text. A count of 3 gives "3 videos
         * " before the name, while 1 or 0 gives the singular "video". The icon reflects
         * selectedSets, but the recent-add flag follows the set's own isSelected. The theme is
         * applied before the name colour, so the current-set colour is not overwritten.
         */
        public void bind(MediaSet mediaSet, boolean gridMode) {
            this.mediaSet = mediaSet;
            nameView.setText(mediaSet.getDes());
            if (gridMode) {
                countView.setVisibility(View.VISIBLE);
                countView.setText("(" + mediaSet.getMusicCount() + ")");
                pathView.setText(mediaSet.getName());
            } else {
                countView.setVisibility(View.GONE);
                String str = mediaSet.getMusicCount() > 1 ? " videos    " : " video    ";
                pathView.setText(mediaSet.getMusicCount() + str + mediaSet.getName());
            }

            boolean isSelected = selectedSets.contains(mediaSet);
            moreView.setSelected(isSelected);
            recentFlagView.setVisibility(mediaSet.isSelected() ? View.VISIBLE : View.GONE);
            ImageRequest request = new MediaSetCover(mediaSet);
            request.setPlaceholder(MediaSetUtil.getDefaultFrameIcon(false, false));
            ImageLoader.loadCoverWithPalette(thumbView, request);
            ThemeManager2.getInstance().applyTheme(itemView, VideoFolderEditActivity.this);
            if (PlayerPrefs.getInstance().isMarkLastMedia() && UiUtils.isCurrentSet(mediaSet)) {
                nameView.setTextColor(ThemeManager2.getInstance().getCurrentTheme().getThemeColor());
            }
        }

        /**
         * The toggle reads the icon state, which bind synced with selectedSets. The icon itself is
         * flipped here, so only the title and select-all icon need refreshing.
         */
        @Override
        public void onClick(View v) {
            if (moreView.isSelected()) {
                moreView.setSelected(false);
                selectedSets.remove(mediaSet);
            } else {
                moreView.setSelected(true);
                selectedSets.add(mediaSet);
            }
            updateSelectState();
        }
    }
}
