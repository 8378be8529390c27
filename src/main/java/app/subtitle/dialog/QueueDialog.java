/*
 * Displays the controller's current play queue as a list whose rows can be dragged, with a header
 * showing the play mode and the queue length. onCreateContentView builds the views, primes them by
 * calling the three event handlers directly, scrolls to the queue position and only then registers
 * on the EventBus; onDestroyView unregisters. After that, mode, current-item and list events
 * refresh the header and rows, and an empty queue makes the list handler clear playback state and
 * close the dialog. A row drag swaps entries in both the adapter's list and the controller, then
 * schedules a list-changed event half a second later.
 */
package app.subtitle.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.recycle.ItemMoveListener;
import com.prisario.mediaplayer.view.recycle.ItemStateListener;
import com.prisario.mediaplayer.view.recycle.ItemTouchCallback;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.view.PlayStateView;
import com.lb.library.ScreenUtils;
import com.lb.library.ListUtil;
import com.lb.library.thread.DelayExecutor;

import java.util.Collections;
import java.util.List;

import app.playmode.PlayMode;
import app.playmode.PlayModeHelper;
import app.wrap.item.FilterState;
import app.wrap.item.MediaItemWrapper;
import app.wrap.value.SourceFactory;
import app.player.bass.SurfaceOutput;
import app.event.EventBus;
import app.theme.Theme;
import app.theme.ThemeManager2;
import com.squareup.otto.Subscribe;

import video.player.mediaplayer.hdvideoplayer.R;

public class QueueDialog extends BaseDialog implements View.OnClickListener {

    private TextView queueNameView;
    private TextView queueStyleView;
    private LinearLayout styleLayout;
    private ImageView styleImageView;
    private TextView listSizeView;
    private QueueAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Rebinds every row, or, while the RecyclerView is in a layout pass, retries 100 ms later,
     * because notifyDataSetChanged must not run during layout computation. removeCallbacks first
     * keeps at most one retry pending, however often it is run. onItemClear runs it when a drag
     * ends.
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
        return new QueueDialog();
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        // Half the screen width whatever the orientation, e.g. 540 px on a 1080 px-wide screen.
        return (int) (ScreenUtils.getScreenWidth(activity) * 0.5f);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_video_queue_list, container, false);
        queueNameView = rootView.findViewById(R.id.tv_queue_name);
        queueStyleView = rootView.findViewById(R.id.tv_queue_style);
        listSizeView = rootView.findViewById(R.id.tv_list_size);
        styleLayout = rootView.findViewById(R.id.layout_queue_style);
        styleImageView = rootView.findViewById(R.id.image_queue_style);
        styleLayout.setOnClickListener(this);
        rootView.findViewById(R.id.image_close_queue).setOnClickListener(this);

        recyclerView = rootView.findViewById(R.id.current_list_listview);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new QueueAdapter();
        recyclerView.setAdapter(adapter);
        // dragging is started from the drag handle's touch listener instead
        ItemTouchCallback callback = new ItemTouchCallback(null);
        callback.setLongPressDragEnabled(false);
        // Kept in a field because each row's onTouch calls startDrag on it.
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // The handlers are called once by hand to fill the list, header and selection before any
        // event arrives. The adapter must already exist, because onMusicListChanged and
        // onMusicChanged skip their work while it is null. The FilterState built here has the same
        // values onItemMove posts later.
        onMusicListChanged(FilterState.of(0, -9));
        onModeChanged(SourceFactory.of(AudioController.getInstance().getPlayMode()));
        onMusicChanged(MediaItemWrapper.of(AudioController.getInstance().getCurrentItem()));

        // Opens scrolled so the controller's current queue position is in view.
        layoutManager.scrollToPosition(AudioController.getInstance().getQueuePosition());
        ThemeManager2.getInstance().applyTheme(rootView, this);
        // Registering last means no bus event can reach a handler before every view it touches is
        // assigned.
        EventBus.getInstance().register(this);
        return rootView;
    }

    /**
     * 更新信息
     */
    private void updateInfo() {
        PlayMode playMode = AudioController.getInstance().getPlayMode();
        queueStyleView.setText(PlayModeHelper.getModeTitle(playMode));
        int count = adapter.getItemCount();
        // count + "" turns the number into text, since TextView.setText(int) would treat the int
        // as a resource id.
        listSizeView.setText(count + "");
    }

    @Override
    public boolean applyTheme(Theme theme, Object deletgate, View view) {
        // Views tagged "dividerLineColor" get the theme's divider color as their background; every
        // other tag falls through to the base class.
        if ("dividerLineColor".equals(deletgate)) {
            view.setBackgroundColor(theme.getDividerColor());
            return true;
        }
        return super.applyTheme(theme, deletgate, view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_close_queue:
                dismiss();
                break;
            case R.id.layout_queue_style:
                // Only the controller is told here. The icon and title change when onModeChanged
                // runs, not in this click.
                AudioController.getInstance().setPlayMode(PlayModeHelper.getNextMode());
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the base teardown stops handlers from touching views that are being
        // destroyed.
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onModeChanged(SourceFactory source) {
        // The event itself is ignored and the mode is read back from the controller, which is why
        // the priming call can pass any SourceFactory.
        PlayMode playMode = AudioController.getInstance().getPlayMode();
        styleImageView.setImageResource(PlayModeHelper.getModeIcon(playMode));
        updateInfo();
    }

    @Subscribe
    public void onMusicChanged(MediaItemWrapper mediaItem) {
        // Events without an item, and events arriving before the adapter exists, are ignored.
        // Otherwise only the selection highlight of each row is refreshed, not its text.
        if (adapter != null && mediaItem.getItem() != null) {
            adapter.refreshSelection();
            updateInfo();
        }
    }

    @Subscribe
    public void onMusicListChanged(FilterState event) {
        // The queue is reloaded only when the event passes both checks. The empty-queue check
        // below runs for every event whatever its filter.
        if (event.isNotModeOne()) {
            if (event.matches(-9)) {
                if (adapter != null) {
                    adapter.setItems(AudioController.getInstance().getQueueItems(false));
                    updateInfo();
                }
            }
        }
        // With an empty queue, and an event that passes isNotModeZero, playback state gets a none
        // surface output and the dialog closes itself.
        if (AudioController.getInstance().getQueueCount() < 1 && event.isNotModeZero()) {
            AudioController.getInstance().applyPlayingState(SurfaceOutput.createNone());
            dismiss();
        }
    }

    private class QueueAdapter extends RecyclerView.Adapter<QueueItemHolder> implements ItemMoveListener {
        /**
         * Holds the list exactly as setItems received it, with no copy made here; onItemMove
         * reorders it in place.
         */
        private List<MediaItem> items;
        private LayoutInflater inflater = LayoutInflater.from(activity);

        QueueAdapter() {
        }

        void setItems(List<MediaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public QueueItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueueItemHolder(inflater.inflate(R.layout.dialog_video_queue_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(QueueItemHolder holder, int position) {
            MediaItem music = items.get(position);
            holder.bind(music);
        }

        @Override
        public void onBindViewHolder(QueueItemHolder holder, int position, List<Object> payloads) {
            // Any payload (refreshSelection sends "updateSelect") triggers only a selection
            // update. With no payloads, the base call leads to the two-argument full bind.
            if (ListUtil.getSize(payloads) > 0) {
                holder.updateSelection();
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // A missing list or a position outside 0 to count-1 is ignored, so no swap can go out
            // of range.
            if (items == null || fromPosition >= getItemCount() || toPosition >= getItemCount() || fromPosition <= -1 || toPosition <= -1)
                return;
            // Exchanges just the two positions; e.g. moving 2 to 3 on [A, B, C, D] gives [A, B, D,
            // C]. The controller gets the same pair so its queue order stays in step with the
            // adapter.
            Collections.swap(items, fromPosition, toPosition);
            AudioController.getInstance().updateQueueItem(fromPosition, toPosition);
            updateInfo();
            // The list-changed event is posted 500 ms later under a fixed key rather than at once,
            // and carries the same values as the priming call in onCreateContentView.
            DelayExecutor.schedule("onMusicListChanged", new Runnable() {
                @Override
                public void run() {
                    EventBus.getInstance().post(FilterState.of(0, -9));
                }
            }, 500);

        }

        public void refreshSelection() {
            // Marks every row changed with a payload, so the three-argument onBindViewHolder only
            // updates the selection rather than rebinding titles and artists.
            notifyItemRangeChanged(0, getItemCount(), "updateSelect");
        }
    }

    private class QueueItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemStateListener, View.OnTouchListener {

        ImageView dragHandle;
        ImageView favoriteView;
        ImageView removeView;
        TextView titleView;
        TextView artistView;
        PlayStateView stateView;
        MediaItem mediaItem;

        QueueItemHolder(View itemView) {
            super(itemView);
            dragHandle = itemView.findViewById(R.id.current_list_drag);
            favoriteView = itemView.findViewById(R.id.current_list_favorite);
            removeView = itemView.findViewById(R.id.current_list_remove);
            titleView = itemView.findViewById(R.id.current_list_music_title);
            artistView = itemView.findViewById(R.id.current_list_item_artist);
            stateView = itemView.findViewById(R.id.music_item_state);

            favoriteView.setOnClickListener(this);
            removeView.setOnClickListener(this);
            itemView.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
            ThemeManager2.getInstance().applyTheme(itemView);
        }

        public void bind(MediaItem item) {
            mediaItem = item;
            titleView.setText(item.getTitle());
            // An empty or missing artist hides the line entirely instead of showing a blank row.
            if (TextUtils.isEmpty(item.getArtist())) {
                artistView.setVisibility(View.GONE);
            } else {
                artistView.setVisibility(View.VISIBLE);
                artistView.setText(item.getArtist());
            }
            favoriteView.setSelected(item.isFavourite());
            updateSelection();
        }

        public void updateSelection() {
            // A row counts as selected when its adapter position equals the controller's
            // getQueuePosition value.
            boolean selected = getAdapterPosition() == AudioController.getInstance().getQueuePosition();
            if (selected) {
                titleView.setSelected(true);
                artistView.setSelected(true);
                stateView.setVisibility(true);
            } else {
                titleView.setSelected(false);
                artistView.setSelected(false);
                stateView.setVisibility(false);
            }
            favoriteView.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Remove is checked first and returns. The row is not updated here, so any change to
            // the list comes through later events.
            if (v == removeView) {
                AudioController.getInstance().removeItem(mediaItem);
                return;
            }

            if (favoriteView == v) {
                AudioController.getInstance().toggleFavorite(mediaItem);
            } else {
                // A click anywhere else on the row plays this item through the controller.
                AudioController.getInstance().playInList(null, mediaItem);
            }
        }

        @Override
        public void onItemClear() {
            // Restores the full opacity set in onItemSelected, then rebinds all rows so the
            // selection highlight, which depends on adapter position, follows the moved entries.
            itemView.setAlpha(1.0f);
            refreshTask.run();
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.6f);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A drag starts only on ACTION_DOWN on the handle, and only while the list is neither
            // laying out nor animating. Otherwise the event is not consumed.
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
