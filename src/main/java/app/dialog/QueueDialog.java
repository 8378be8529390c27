/*
 * Shows the player's current queue and keeps it in step with AudioController through EventBus
 * events. onCreateContentView builds the list, calls each subscriber once by hand to fill the
 * title, mode icon, items and highlight, and then registers; onDestroyView unregisters. Rows can
 * be played, removed, favorited or dragged by their handle. A drag swaps items in both the adapter
 * and the controller, posts a delayed list-change event and, once the drag ends, dispatches a
 * CountHolder if anything moved. The header buttons cycle the play mode, save the unflagged items
 * to a playlist, ask to clear the queue, or close.
 */
package app.dialog;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.recycle.ItemMoveListener;
import com.prisario.mediaplayer.view.recycle.ItemStateListener;
import com.prisario.mediaplayer.view.recycle.ItemTouchCallback;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.view.PlayStateView;
import app.equalizer.model.CountHolder;
import app.media.dialog.action.ActionParams;
import app.playmode.PlayMode;
import app.playmode.PlayModeHelper;
import app.player.bass.SurfaceOutput;
import app.wrap.item.FilterState;
import app.wrap.item.MediaItemWrapper;
import app.wrap.value.SourceFactory;
import app.theme.ThemeManager2;
import app.event.EventBus;
import com.lb.library.thread.DelayExecutor;
import com.lb.library.ListUtil;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtil;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class QueueDialog extends BaseDialog implements View.OnClickListener {

    private ImageView modeView;
    private TextView titleView;
    private LinearLayoutManager layoutManager;
    private QueueAdapter adapter;
    private RecyclerView recyclerView;
    // set when a drag moved an item; the change event is posted once the drag ends
    private boolean pendingSave;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Full refresh that must not run while RecyclerView computes a layout. In that case it removes
     * any queued copy of itself and retries 100 ms later, so at most one retry is pending.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (!recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            } else {
                recyclerView.removeCallbacks(this);
                recyclerView.postDelayed(this, 100);
            }
        }
    };

    public static QueueDialog newInstance() {
        QueueDialog dialog = new QueueDialog();
        return dialog;
    }

    /**
     * Shows the mode title plus a 1-based position: queue position 2 in 10 items reads "(3/10)",
     * and an empty list reads "(0/0)".
     */
    private void updateTitleAndCount() {
        PlayMode playMode = AudioController.getInstance().getPlayMode();
        titleView.setText(PlayModeHelper.getModeTitle(playMode));
        int itemCount = adapter.getItemCount();
        int index = itemCount == 0 ? 0 : AudioController.getInstance().getQueuePosition() + 1;
        titleView.append(" (" + index + "/" + itemCount + ")");
    }

    @Override
    protected int getDialogHeight(Configuration newConfig) {
        // The height follows screen width, not screen height: a 1080 px wide screen gives 648 px.
        return (int) (ScreenUtils.getScreenWidth(activity) * 0.6F);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_queue, container, false);
        titleView = (TextView) view.findViewById(R.id.current_list_title);
        modeView = (ImageView) view.findViewById(R.id.current_list_mode);
        modeView.setOnClickListener(this);
        view.findViewById(R.id.current_list_save).setOnClickListener(this);
        view.findViewById(R.id.current_list_delete).setOnClickListener(this);
        view.findViewById(R.id.current_list_close).setOnClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.current_list_listview);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter = new QueueAdapter());
        // Long-press dragging is off, so drags start only from the handle's touch listener.
        ItemTouchCallback callback = new ItemTouchCallback(null);
        callback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The subscribers are called once directly to set the initial state; this list-change call
        // may dismiss the dialog at once when the queue is empty.
        onMusicListChanged(FilterState.of(0, -9));
        onModeChanged(SourceFactory.of(AudioController.getInstance().getPlayMode()));
        onMusicChanged(MediaItemWrapper.of(AudioController.getInstance().getCurrentItem()));
        // Scrolls to the playing item after the items have been set.
        layoutManager.scrollToPosition(AudioController.getInstance().getQueuePosition());
        EventBus.getInstance().register(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.current_list_close:
                dismiss();
                break;
            case R.id.current_list_delete:
                if (adapter.getItemCount() > 0) {
                    ActionParams param = new ActionParams();
                    // Clearing is confirmed through CommonDialog with set id -9, the same id the
                    // list-change handler filters on.
                    param.setSet(new MediaSet(-9));
                    CommonDialog.newInstanceWithData(4, param).show(activity.getSupportFragmentManager(),
                            null);
                } else {
                    ToastUtil.show(activity, R.string.list_is_empty);
                }
                break;
            case R.id.current_list_mode:
                AudioController.getInstance().setPlayMode(PlayModeHelper.getNextMode());
                break;
            case R.id.current_list_save:
                if (adapter.getItemCount() > 0) {
                    List<MediaItem> list = new ArrayList<>();
                    // Flagged items are left out; if every item is flagged, nothing is saved and
                    // an error shows.
                    for (MediaItem item : adapter.items) {
                        if (!item.isFlagged()) list.add(item);
                    }
                    if (!list.isEmpty()) {
                        ActivityPlaylistSelect.startForResult(activity, list, 0);
                    } else {
                        ToastUtil.show(activity, R.string.add_list_error);
                    }
                } else {
                    ToastUtil.show(activity, R.string.list_is_empty);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onModeChanged(SourceFactory factory) {
        // Ignores the event payload and reads the current mode from AudioController.
        PlayMode mode = AudioController.getInstance().getPlayMode();
        modeView.setImageResource(PlayModeHelper.getModeIcon(mode));
        updateTitleAndCount();
    }

    @Subscribe
    public void onMusicChanged(MediaItemWrapper param) {
        // Events without an item are ignored.
        if (adapter != null && param.getItem() != null) {
            adapter.refreshSelection();
            updateTitleAndCount();
        }
    }

    @Subscribe
    public void onMusicListChanged(FilterState filterState) {
        // Reloads only for events that are not mode one and that match -9; the adapter is null
        // until onCreateContentView sets it.
        if (filterState.isNotModeOne() && filterState.matches(-9)) {
            if (adapter != null) {
                adapter.setItems(AudioController.getInstance().getQueueItems(false));
                updateTitleAndCount();
            }
        }
        // Independent of the reload: a queue that has become empty resets the playing state to
        // none and closes the dialog.
        if (AudioController.getInstance().getQueueCount() < 1 && filterState.isNotModeOne()) {
            AudioController.getInstance().applyPlayingState(SurfaceOutput.createNone());
            dismiss();
        }
    }

    /**
     * Holds the list the controller returned and changes it in place on moves; binds that carry a
     * payload refresh only the highlight.
     */
    private class QueueAdapter extends RecyclerView.Adapter<QueueItemHolder> implements ItemMoveListener {

        private LayoutInflater inflater;
        private List<MediaItem> items;

        QueueAdapter() {
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Out-of-range positions from the touch helper are ignored; both positions must lie
            // between 0 and count minus 1.
            if (items != null && fromPosition < getItemCount() && toPosition < getItemCount()
                    && fromPosition > -1 && toPosition > -1) {
                Collections.swap(items, fromPosition, toPosition);
                // The controller gets the same swap, so the playback order follows the displayed
                // order.
                AudioController.getInstance().updateQueueItem(fromPosition, toPosition);
                updateTitleAndCount();
                // The list-change event is posted 500 ms later under the "onMusicListChanged" key,
                // instead of on each step of the drag.
                DelayExecutor.schedule("onMusicListChanged", new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getInstance().post(FilterState.of(0, -9));
                    }
                }, 500);
                // Marks the drag as having changed the order, so onItemClear dispatches once at
                // the end.
                pendingSave = true;
            }
        }

        @Override
        public void onBindViewHolder(QueueItemHolder holder, int position) {
            // Full binds reapply the theme to the recycled view before filling it.
            ThemeManager2.getInstance().applyTheme(holder.itemView, QueueDialog.this);
            holder.bind(items.get(position));
        }

        @Override
        public void onBindViewHolder(QueueItemHolder holder, int position, List<Object> payloads) {
            // A non-empty payload, such as the "updateSelect" tag from refreshSelection, only
            // moves the highlight and skips the full rebind.
            if (ListUtil.getSize(payloads) > 0) {
                holder.updateSelection();
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public QueueItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueueItemHolder(inflater.inflate(R.layout.dialog_queue_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        void setItems(List<MediaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void refreshSelection() {
            // Notifies every row with a payload so that only updateSelection runs.
            notifyItemRangeChanged(0, getItemCount(), "updateSelect");
        }
    }

    private class QueueItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemStateListener,
            View.OnTouchListener {

        ImageView dragHandle;
        ImageView favoriteView;
        ImageView removeView;
        TextView titleView;
        TextView artistView;
        PlayStateView stateView;
        MediaItem mediaItem;

        QueueItemHolder(View itemView) {
            super(itemView);
            dragHandle = (ImageView) itemView.findViewById(R.id.current_list_drag);
            favoriteView = (ImageView) itemView.findViewById(R.id.current_list_favorite);
            removeView = (ImageView) itemView.findViewById(R.id.current_list_remove);
            titleView = (TextView) itemView.findViewById(R.id.current_list_music_title);
            artistView = (TextView) itemView.findViewById(R.id.current_list_item_artist);
            stateView = (PlayStateView) itemView.findViewById(R.id.music_item_state);
            favoriteView.setOnClickListener(this);
            removeView.setOnClickListener(this);
            itemView.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
        }

        @Override
        public void onItemClear() {
            // Restores the dimmed row and refreshes at once through refreshTask. It reports a
            // finished reorder only if a move happened since onItemSelected.
            itemView.setAlpha(1.0f);
            refreshTask.run();
            if (pendingSave) {
                pendingSave = false;
                AudioController.getInstance().dispatchEvent(new CountHolder(0));
            }
        }

        @Override
        public void onItemSelected() {
            // A new drag starts with no pending change, so picking an item up and dropping it in
            // place dispatches nothing.
            pendingSave = false;
            itemView.setAlpha(0.6f);
        }

        public void bind(MediaItem mediaItem) {
            this.mediaItem = mediaItem;
            // The handle background is reset on every bind because holders are recycled.
            dragHandle.setBackgroundColor(Color.TRANSPARENT);
            titleView.setText(mediaItem.getTitle());
            artistView.setText(mediaItem.getArtist());
            favoriteView.setSelected(mediaItem.isFavourite());
            updateSelection();
        }

        public void updateSelection() {
            // Highlights the row whose adapter position equals the controller's queue position.
            // The favorite toggle shows only on that row, and only if its item is not flagged.
            boolean isSelected = getAdapterPosition() == AudioController.getInstance().getQueuePosition();
            if (isSelected) {
                titleView.setSelected(true);
                artistView.setSelected(true);
                stateView.setVisibility(true);
            } else {
                titleView.setSelected(false);
                artistView.setSelected(false);
                stateView.setVisibility(false);
            }
            if (isSelected && !mediaItem.isFlagged()) {
                favoriteView.setVisibility(View.VISIBLE);
            } else {
                favoriteView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == removeView) {
                AudioController.getInstance().removeItem(mediaItem);
            } else if (favoriteView == v) {
                AudioController.getInstance().toggleFavorite(mediaItem);
            } else {
                // Any other click, on the row itself, plays this item.
                AudioController.getInstance().playInList(null, mediaItem);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A drag starts only on ACTION_DOWN, and only while no layout pass or item animation
            // is running; otherwise the touch is not consumed.
            if (!recyclerView.isComputingLayout() && !recyclerView.getItemAnimator().isRunning()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    itemTouchHelper.startDrag(this);
                    return true;
                }
            }
            return false;
        }
    }
}
