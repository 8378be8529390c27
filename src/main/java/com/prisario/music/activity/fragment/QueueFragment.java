/*
 * Shows the player's current queue as a reorderable list under a toolbar whose title gives the
 * playing position and the item count. initViews builds the toolbar, the list, its adapter and an
 * ItemTouchHelper, then loads the queue through the same onMusicListChanged handler that bus
 * events reach, and scrolls to the current row. Drags start only from a row's handle. QueueAdapter
 * swaps both its own list and the controller's queue on each move and sets the shared orderChanged
 * flag, which QueueHolder resets when a drag starts and reads when it ends. The toolbar menu
 * either opens a clear dialog or sends the unflagged items to playlist selection.
 */
package com.prisario.music.activity.fragment;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.recycle.ItemMoveListener;
import com.prisario.mediaplayer.view.recycle.ItemStateListener;
import com.prisario.mediaplayer.view.recycle.ItemTouchCallback;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.mediaplayer.view.recycle.WrapContentLinearLayoutManager;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.holder.EmptyViewController;
import com.prisario.music.view.PlayStateView;
import app.intent.ClickThrottle;
import com.lb.library.SelectorUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.StatusBarUtil;
import com.lb.library.TimeUtil;
import com.lb.library.ToastUtil;
import com.squareup.otto.Subscribe;
import app.event.EventBus;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.wrap.item.FilterState;
import app.wrap.item.MediaItemWrapper;
import app.wrap.value.SourceFactory;
import app.player.bass.SurfaceOutput;
import app.equalizer.model.CountHolder;
import app.menu.media.SingleItemMorePopup;
import app.media.dialog.action.ActionParams;
import app.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class QueueFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {
    private ItemTouchHelper touchHelper;
    private EmptyViewController emptyController;
    private Toolbar toolbar;
    private MusicRecyclerView recyclerView;
    private WrapContentLinearLayoutManager layoutManager;
    private QueueAdapter adapter;
    /**
     * Set by onItemMove, cleared when a drag starts in onItemSelected, and read and cleared in
     * onItemClear, so CountHolder(0) goes out once per drag and only if at least one swap
     * happened.
     */
    private boolean orderChanged;

    public static QueueFragment newInstance() {
        return new QueueFragment();
    }

    private void scrollToCurrent() {
        // getQueuePosition() is used here as the index of the current item, so the list scrolls until
        // the playing row sits at the top.
        layoutManager.scrollToPositionWithOffset(AudioController.getInstance().getQueuePosition(), 0);
        layoutManager.setStackFromEnd(false);
    }

    private void updateTitle() {
        int itemCount = adapter.getItemCount();
        // An empty queue shows "(0/0)" without reading the position; with 10 items and queue
        // position 3 the title ends in "(4/10)", because the position is zero-based.
        int current = itemCount == 0 ? 0 : AudioController.getInstance().getQueuePosition() + 1;
        toolbar.setTitle(activity.getString(R.string.now_playing) + " (" + current + "/" + itemCount + ")");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_queue;
    }

    @Override
    protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.setLightStatusBar(activity, ThemeManager2.getInstance().getCurrentTheme().isWhiteTheme());
        StatusBarUtil.fitStatusBarSpace(root.findViewById(R.id.status_bar_space));
        toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.inflateMenu(R.menu.menu_fragment_queue);
        toolbar.setOnMenuItemClickListener(this);
        recyclerView = root.findViewById(R.id.recyclerview);

        emptyController = new EmptyViewController(recyclerView, root.findViewById(R.id.layout_list_empty));
        layoutManager = new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new QueueAdapter(inflater);
        recyclerView.setAdapter(adapter);
        // With long-press dragging off, a drag can only begin through touchHelper.startDrag, which
        // QueueHolder.onTouch calls from the drag handle.
        ItemTouchCallback touchCallback = new ItemTouchCallback(null);
        touchCallback.setLongPressDragEnabled(false);
        touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        // Builds a FilterState for -9, the same value onMusicListChanged matches, so the first
        // load takes the same path as later bus updates: fill the adapter, toggle the empty view
        // and set the title.
        onMusicListChanged(FilterState.of(AudioController.getInstance().getQueueType(), -9));
        onModeChanged(SourceFactory.of(AudioController.getInstance().getPlayMode()));
        // Runs after the adapter has its items, so the queue position points at a real row.
        scrollToCurrent();
    }


    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Views tagged "queueItemColor" get a text ColorStateList built from the primary text
        // color and the theme color, or, for images, a LightingColorFilter that multiplies by the
        // theme color. Returning true stops the base class from theming the same view again.
        if ("queueItemColor".equals(tag)) {
            if (view instanceof TextView) {
                int p = theme.getThemeColor();
                int s = theme.getPrimaryTextColor();
                ((TextView) view).setTextColor(SelectorUtils.createColorStateList(s, p));
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(theme.getThemeColor(), 1));
            }
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onDestroyView() {
        // Undoes the light status bar set in initViews so the screen underneath starts without it.
        StatusBarUtil.setLightStatusBar(activity, false);
        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_clear:
                // ClickThrottle drops taps that follow too closely, so repeated taps cannot open
                // several dialogs or selection screens.
                if (ClickThrottle.shouldAcceptClick()) {
                    if (adapter.getItemCount() != 0) {
                        // The dialog gets a MediaSet built from -9 and tagged with the current
                        // queue type. When the list is empty, only a toast is shown.
                        MediaSet mediaSet = new MediaSet(-9);
                        mediaSet.setType(AudioController.getInstance().getQueueType());
                        ActionParams param = new ActionParams();
                        param.setSet(mediaSet);
                        CommonDialog.newInstanceWithData(4, param).show(activity.getSupportFragmentManager(), null);
                    } else {
                        ToastUtil.show(activity, R.string.no_music_enqueue);
                    }
                }
                break;
            case R.id.menu_save:
                if (ClickThrottle.shouldAcceptClick()) {
                    if (adapter.getItemCount() > 0) {
                        List<MediaItem> songs = new ArrayList<>();
                        // Flagged items are left out: with 5 queued items and 2 of them flagged, 3
                        // go to playlist selection. If every item is flagged, the add_list_error
                        // toast is shown instead.
                        for (MediaItem item : adapter.items) {
                            if (!item.isFlagged()) {
                                songs.add(item);
                            }
                        }
                        if (!songs.isEmpty()) {
                            ActivityPlaylistSelect.startForResult(activity, songs, 0);
                        } else {
                            ToastUtil.show(activity, R.string.add_list_error);
                        }
                    } else {
                        ToastUtil.show(activity, R.string.list_is_empty);
                    }
                }
                break;
        }
        // Returns true for every id, so every menu click counts as handled, including ids that
        // match no case.
        return true;
    }

    @Subscribe
    public void onModeChanged(SourceFactory play) {
        updateTitle();
    }

    @Subscribe
    public void onMusicChanged(MediaItemWrapper music) {
        // The null check covers events that arrive before initViews has created the adapter.
        // Rebinding every row moves the selected and playing state to the new queue position.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateTitle();
        }
    }

    @Subscribe
    public void onMusicListChanged(FilterState listName) {
        // Only FilterStates that match -9 lead to a reload. The adapter then takes the list
        // returned by getQueueItems(false), and the empty view is toggled from the new count.
        if (listName.matches(-9)) {
            adapter.setItems(AudioController.getInstance().getQueueItems(false));
            if (adapter.getItemCount() == 0) {
                emptyController.showEmpty();
            } else {
                emptyController.showList();
            }
            updateTitle();
        }
    }

    /**
     * Keeps the controller's list itself, not a copy made here, so a swap in onItemMove changes
     * the same list that later reloads replace.
     */
    private class QueueAdapter extends RecyclerView.Adapter<QueueHolder> implements ItemMoveListener {
        private LayoutInflater inflater;
        private int viewType;
        private List<MediaItem> items;

        QueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            // Fixed at construction as 1 in landscape and 2 otherwise, and returned for every row.
            // onCreateViewHolder ignores it and always inflates the same layout.
            this.viewType = ScreenUtils.isLandscape(activity) ? 1 : 2;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Both positions must lie in [0, itemCount). A move from row 2 to row 3 swaps those
            // two entries here and then passes the same pair to the controller, so both orders
            // stay in step.
            if (items != null && fromPosition > -1 && fromPosition < getItemCount() && toPosition > -1 && toPosition < getItemCount()) {
                Collections.swap(items, fromPosition, toPosition);
                AudioController.getInstance().updateQueueItem(fromPosition, toPosition);
                orderChanged = true;
            }
        }

        @Override
        public void onBindViewHolder(QueueHolder holder, int position) {
            MediaItem music = items.get(position);
            holder.mediaItem = music;
            holder.titleView.setText(music.getTitle());
            // Rows are recycled, so each branch sets all four views. The row at the queue position
            // is marked selected, hides its duration and shows the play-state view, and every
            // other row does the reverse.
            if (position == AudioController.getInstance().getQueuePosition()) {
                holder.titleView.setSelected(true);
                holder.extraView.setSelected(true);
                holder.durationView.setVisibility(View.GONE);
                holder.stateView.setVisibility(true);
            } else {
                holder.titleView.setSelected(false);
                holder.extraView.setSelected(false);
                holder.durationView.setVisibility(View.VISIBLE);
                holder.stateView.setVisibility(false);
            }
            // A null or empty artist hides the extra line. The text is still set below, so a
            // recycled row shows no stale artist.
            if (TextUtils.isEmpty(music.getArtist())) {
                holder.extraView.setVisibility(View.GONE);
            } else {
                holder.extraView.setVisibility(View.VISIBLE);
            }
            holder.extraView.setText(music.getArtist());
            // The text comes from getDuration() run through formatDuration.
            holder.durationView.setText(TimeUtil.formatDuration(music.getDuration()));
        }

        @Override
        public QueueHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueueHolder(inflater.inflate(R.layout.fragment_queue_item, parent, false));
        }

        public void setItems(List<MediaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }
    }

    private class QueueHolder extends RecyclerView.ViewHolder implements ItemStateListener, View.OnClickListener, View.OnTouchListener {
        ImageView dragHandle;
        ImageView menuButton;
        TextView titleView;
        TextView extraView;
        TextView durationView;
        PlayStateView stateView;
        View dividerView;
        MediaItem mediaItem;
        // Retries later while the RecyclerView is still computing its layout.
        private Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // RecyclerView does not allow notifyDataSetChanged while it is computing a layout,
                // so the call waits. removeCallbacks before postDelayed keeps only one pending
                // retry, checked every 100 ms.
                if (!recyclerView.isComputingLayout()) {
                    adapter.notifyDataSetChanged();
                } else {
                    recyclerView.removeCallbacks(this);
                    recyclerView.postDelayed(this, 100);
                }
            }
        };

        QueueHolder(View view) {
            super(view);
            dragHandle = view.findViewById(R.id.music_item_drag);
            menuButton = view.findViewById(R.id.music_item_menu);
            titleView = view.findViewById(R.id.music_item_title);
            extraView = view.findViewById(R.id.music_item_extra);
            durationView = view.findViewById(R.id.music_item_duration);
            stateView = view.findViewById(R.id.music_item_state);
            dividerView = view.findViewById(R.id.music_item_divider);
            itemView.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
            // Passing the fragment routes each tagged view in the row through applyTheme above.
            ThemeManager2.getInstance().applyTheme(itemView, QueueFragment.this);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
            updateTitle();
            if (!AudioController.getInstance().getPlayMode().isRandom()) {
                EventBus.getInstance().post(FilterState.of(0, -9));
            }
            AudioController.getInstance().updateWidget();
            refreshRunnable.run();
            if (orderChanged) {
                orderChanged = false;
                AudioController.getInstance().dispatchEvent(new CountHolder(0));
            }
        }

        @Override
        public void onItemSelected() {
            // A new drag clears any leftover flag and dims the dragged row to 60% opacity.
            orderChanged = false;
            itemView.setAlpha(0.6f);
        }

        @Override
        public void onClick(View view) {
            if (view == menuButton) {
                new SingleItemMorePopup((BaseActivity) activity, mediaItem).show(view);
            } else {
                // Video items switch playback to SurfaceOutput.createMirror() before playItems
                // starts the item at this row's adapter position.
                if (mediaItem.isVideo()) {
                    AudioController.getInstance().applyPlayingState(SurfaceOutput.createMirror());
                }
                AudioController.getInstance().playItems(null, getAdapterPosition());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A drag starts only on ACTION_DOWN while no layout pass or item animation is running.
            // Returning true consumes that down event, and every other case returns false so the
            // touch passes on.
            if (!recyclerView.isComputingLayout() && !recyclerView.getItemAnimator().isRunning()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!recyclerView.getItemAnimator().isRunning()) {
                        touchHelper.startDrag(this);
                    }
                    return true;
                }
            }
            return false;
        }
    }
}
