/*
 * Shows a queue panel over the video that lists the player's queue, plays a tapped item, lets rows
 * be dragged to reorder the queue and cycles the play mode. createView builds the list and loads
 * it from AudioController. addToLayout scrolls to the current item and sizes the panel for the
 * orientation each time the panel is attached. Between onShow and onHide the overlay is registered
 * on the event bus: track changes refresh only the selection highlight, while queue changes reload
 * the whole list. The close button and the area outside the panel both remove it.
 */
package com.prisario.mediaplayer.model.video;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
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
import com.prisario.mediaplayer.view.recycle.ItemTouchCallback;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.library.ListUtil;
import com.lb.library.ScreenUtils;
import com.lb.library.SelectorUtils;
import com.lb.library.ToastUtil;

import com.squareup.otto.Subscribe;
import app.event.EventBus;
import app.wrap.item.FilterState;
import app.wrap.item.MediaItemWrapper;
import app.cover.glide.ImageLoader;
import app.cover.glide.ImageRequest;
import app.cover.glide.MediaCoverRequest;
import app.playmode.PlayMode;
import app.playmode.PlayModeHelper;
import app.overlay.FormatUtils;
import app.overlay.MediaUtils;
import app.theme.ThemeManager2;
import app.intent.MediaSetUtil;

import java.util.Collections;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class QueueOverlay extends BaseOverlay implements View.OnClickListener {

    private LinearLayout rootView;
    private LinearLayout playerQueueParent;
    private View outsideView;

    private QueueAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private TextView styleText;
    private ImageView styleImage;

    private TextView nameText;
    private TextView listSizeText;

    /**
     * Read once in createView before any row holder exists, so every holder built later uses this
     * color; a different theme applies only after createView runs again.
     */
    private int themeColor;

    public QueueOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    protected void addToLayout() {
        super.addToLayout();
        // adapter and layoutManager are both created in createView, so a non-null layoutManager
        // means adapter is set. Scrolling is skipped when the list is empty.
        if (layoutManager != null && adapter.getItemCount() > 0) {
            layoutManager.scrollToPosition(AudioController.getInstance().getQueuePosition());
        }
        if (styleText != null && styleImage != null) {
            // The label and icon are refreshed on each attach, so they match the controller's
            // current mode even if it changed while the panel was detached.
            styleText.setText(PlayModeHelper.getModeTitle(AudioController.getInstance().getPlayMode()));
            styleImage.setImageResource(PlayModeHelper.getModeIcon(AudioController.getInstance().getPlayMode()));
        }
        // Sizes are recomputed from the current configuration on every attach, not only on
        // configuration changes.
        adjustLayoutForConfiguration(activity.getResources().getConfiguration());
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected View createView() {
        themeColor = ThemeManager2.getInstance().getCurrentTheme().getThemeColor();
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_video_overlay_queue, null);
        outsideView = view.findViewById(R.id.queue_overlay_outside);
        outsideView.setOnClickListener(this);
        view.findViewById(R.id.image_close_queue).setOnClickListener(this);
        view.findViewById(R.id.layout_queue_style).setOnClickListener(this);
        styleText = view.findViewById(R.id.tv_queue_style);
        nameText = view.findViewById(R.id.tv_queue_name);
        // The name and count are set only here; the queue-change handler does not touch them, so
        // they reflect the queue at view creation.
        nameText.setText(AudioController.getInstance().getPlaySource());
        listSizeText = view.findViewById(R.id.tv_list_size);
        listSizeText.setText("(" + AudioController.getInstance().getQueueCount() + ")");
        styleImage = view.findViewById(R.id.image_queue_style);
        styleText.setText(PlayModeHelper.getModeTitle(AudioController.getInstance().getPlayMode()));
        styleImage.setImageResource(PlayModeHelper.getModeIcon(AudioController.getInstance().getPlayMode()));

        rootView = view.findViewById(R.id.root_view);
        playerQueueParent = view.findViewById(R.id.layout_player_queue_parent);
        recyclerView = view.findViewById(R.id.queue_overlay_recycler);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new QueueAdapter(inflater);
        recyclerView.setAdapter(adapter);
        // The policy allows dragging at any position.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchCallback(new ItemTouchCallback.DragPolicy() {
            @Override
            public boolean canDrag(int i) {
                return true;
            }
        }));
        touchHelper.attachToRecyclerView(recyclerView);
        // Loads the initial list through the same handler the event bus calls. The adapter must
        // already be assigned, or that handler does nothing.
        onMusicListChanged(FilterState.of(1, -1));
        return view;
    }

    @Override
    protected boolean needsTouchBlock() {
        return true;
    }

    /**
     * Keeps the list given to setItems. A drag swaps two entries in that list and then passes the
     * same swap to AudioController, so the rows and the player's queue move together.
     */
    private class QueueAdapter extends RecyclerView.Adapter<QueueItemHolder> implements ItemMoveListener {

        private LayoutInflater inflater;
        private List<MediaItem> items;

        public QueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Both positions must be inside the current list, or the move is ignored and neither
            // the list nor the controller changes. For example, with 5 items a move from 4 to 5 is
            // dropped.
            if (fromPosition > -1 && fromPosition < getItemCount() && toPosition > -1 && toPosition < getItemCount()) {
                Collections.swap(items, fromPosition, toPosition);
                AudioController.getInstance().updateQueueItem(fromPosition, toPosition);
            }
        }

        @Override
        public void onBindViewHolder(QueueItemHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public void onBindViewHolder(QueueItemHolder holder, int position, List<Object> payloads) {
            // A payload only refreshes the selection state
            if (ListUtil.getSize(payloads) > 0) {
                holder.updateSelection();
            } else {
                // Without a payload this falls through to the full bind, which reloads the cover
                // and all texts.
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public QueueItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueueItemHolder(inflater.inflate(R.layout.layout_video_overlay_queue_item, parent, false));
        }

        public void setItems(List<MediaItem> items) {
            // Replaces the list and redraws every row.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return ListUtil.getSize(items);
        }

    }

    private class QueueItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView image;
        private TextView title;
        private TextView duration;
        private TextView info;

        public QueueItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_queue_image);
            title = itemView.findViewById(R.id.item_queue_title);
            duration = itemView.findViewById(R.id.item_queue_duration);
            info = itemView.findViewById(R.id.item_queue_info);
            itemView.setOnClickListener(this);
            // Each text view gets a color list built from white and the theme color, so the
            // selected flag set in updateSelection can switch its color.
            title.setTextColor(SelectorUtils.createColorStateList(Color.WHITE, themeColor));
            duration.setTextColor(SelectorUtils.createColorStateList(Color.WHITE, themeColor));
            info.setTextColor(SelectorUtils.createColorStateList(Color.WHITE, themeColor));
        }

        public void bind(MediaItem mediaItem) {
            ImageRequest request = new MediaCoverRequest(mediaItem);
            request.setPlaceholder(MediaSetUtil.getDefaultFrameIcon(false, false));
            ImageLoader.loadCoverWithPalette(image, request);
            title.setText(MediaUtils.getDisplayName(mediaItem));
            // The duration field is filled from getDuration, the same value FramePreviewOverlay
            // uses as the progress maximum.
            duration.setText(FormatUtils.formatDuration(mediaItem.getDuration()));
            info.setText(FormatUtils.formatSize(mediaItem.getSize()));
            updateSelection();
        }

        public void updateSelection() {
            // A row is highlighted when its adapter position equals the controller's queue
            // position. This runs from bind and from payload-only rebinds.
            boolean selected = AudioController.getInstance().getQueuePosition() == getAdapterPosition();
            title.setSelected(selected);
            duration.setSelected(selected);
            info.setSelected(selected);
        }

        @Override
        public void onClick(View v) {
            // Passes null in place of a list, together with the tapped position, then closes the
            // panel.
            AudioController.getInstance().playItems(null, getAdapterPosition());
            remove();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.image_close_queue || id == R.id.queue_overlay_outside) {
            remove();
        } else if (id == R.id.layout_queue_style) {
            // Moves to the next mode, then reads the mode back from the controller for the toast,
            // label and icon, so all three show what the controller holds.
            PlayMode playMode = PlayModeHelper.getNextMode();
            AudioController.getInstance().setPlayMode(playMode);
            ToastUtil.show(activity, PlayModeHelper.getModeTitle(AudioController.getInstance().getPlayMode()));
            styleText.setText(PlayModeHelper.getModeTitle(AudioController.getInstance().getPlayMode()));
            styleImage.setImageResource(PlayModeHelper.getModeIcon(AudioController.getInstance().getPlayMode()));
        }
    }


    @Subscribe
    public void onMusicChanged(MediaItemWrapper mediaItemWrapper) {
        if (adapter != null) {
            // Marks every row changed with a payload, so onBindViewHolder takes the payload path
            // and only updates the highlight without reloading covers.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "updateSelect");
        }
    }

    @Subscribe
    public void onMusicListChanged(FilterState filterState) {
        // Events that fail either filter check are ignored; otherwise the whole queue is reloaded
        // from the controller. The initial load in createView goes through this same test.
        if (adapter != null && filterState.isNotModeZero() && filterState.matches(-9)) {
            adapter.setItems(AudioController.getInstance().getQueueItems(false));
        }
    }

    @Override
    public void onShow() {
        // Paired with the unregister in onHide, so the @Subscribe handlers receive events only
        // between these two calls.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onHide() {
        EventBus.getInstance().unregister(this);
    }

    /**
     * Portrait stacks the outside area and the panel vertically: the panel gets the full width and
     * 40% of the screen height, and the outside area gets 60%. On a 1080x2340 screen that is 936
     * and 1404. Landscape places them side by side and gives the panel 30% of the screen width on
     * tablets or 50% on phones, for example 1170 of 2340.
     */
    private void adjustLayoutForConfiguration(Configuration config) {
        // Before createView has run there are no views to size.
        if (recyclerView == null) {
            return;
        }
        int width = ScreenUtils.getScreenWidth(activity);
        int height = ScreenUtils.getScreenHeight(activity);
        int newWidth = width;
        int newHeight = height;
        int oldWidth = width;
        int oldHeight = height;
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rootView.setOrientation(LinearLayout.VERTICAL);
            newHeight = (int) (0.4d * height);
            oldHeight = (int) (0.6d * height);
        } else {
            rootView.setOrientation(LinearLayout.HORIZONTAL);
            if (ScreenUtils.isTablet(activity)) {
                newWidth = (int) (0.3 * height);
                oldWidth = (int) (0.3f * width);
            } else {
                newWidth = (int) (0.5 * height);
                oldWidth = (int) (0.5f * width);
            }
        }

        LinearLayout.LayoutParams newParams = (LinearLayout.LayoutParams) playerQueueParent.getLayoutParams();
        LinearLayout.LayoutParams oldParams = (LinearLayout.LayoutParams) outsideView.getLayoutParams();
        newParams.width = oldWidth;
        newParams.height = newHeight;
        oldParams.weight = newWidth;
        oldParams.height = oldHeight;
        playerQueueParent.setLayoutParams(newParams);
        outsideView.setLayoutParams(oldParams);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A configuration change while the panel is attached resizes the existing views without
        // rebuilding them.
        adjustLayoutForConfiguration(newConfig);
    }

}
