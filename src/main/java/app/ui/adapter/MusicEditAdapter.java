/*
 * Lists the items of one media set for editing. Tapping a row toggles it in a selection, and when
 * the adapter is editable the drag handle reorders rows. A reorder swaps entries in the adapter's
 * list; after a delay, a snapshot of the new order is written to MediaDatabase on a background
 * thread and a FilterState event is posted. The selection is an insertion-ordered set kept beside
 * the item list. Each change to it (a row click, select, clearSelection, setItems or selectAll)
 * reports the new count to the SelectionListener. Call setItems before rows bind, because binding
 * reads the stored list directly.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.event.EventBus;
import app.cover.glide.ImageLoader;
import app.media.playlist.BackgroundExecutor;
import app.media.playlist.MediaDatabase;
import app.wrap.item.FilterState;
import app.theme.ThemeManager2;
import app.ui.artwork.IconResources;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.recycle.ItemMoveListener;
import com.prisario.mediaplayer.view.recycle.ItemStateListener;
import com.prisario.mediaplayer.view.recycle.ItemTouchCallback;
import com.lb.library.ListUtil;
import com.lb.library.thread.DelayExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import video.player.mediaplayer.hdvideoplayer.R;

public class MusicEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {
    private List<MediaItem> items;
    /**
     * Fixed at construction. It decides both whether a drag helper is attached and whether rows
     * show a drag handle.
     */
    private final boolean editable;
    private MediaSet mediaSet;
    /**
     * Null unless editable.
     */
    private ItemTouchHelper itemTouchHelper;
    private LayoutInflater inflater;
    /**
     * Insertion-ordered, so getSelectedItems iterates items in the order they were selected.
     */
    private final Set<MediaItem> selectedItems;
    private SelectionListener selectionListener;
    private final RecyclerView recyclerView;

    public MusicEditAdapter(RecyclerView recyclerView,
                            LayoutInflater layoutInflater,
                            MediaSet mediaSet, boolean editable) {
        this.recyclerView = recyclerView;
        this.inflater = layoutInflater;
        this.mediaSet = mediaSet;
        this.editable = editable;
        selectedItems = new LinkedHashSet<>();
        if (this.editable) {
            ItemTouchCallback itemTouchCallback = new ItemTouchCallback(null);
            // With long-press dragging off, a drag can start only from the handle's touch
            // listener.
            itemTouchCallback.setLongPressDragEnabled(false);
            itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
            itemTouchHelper.attachToRecyclerView(this.recyclerView);
        }

    }

    @Override
    public void onItemMove(final int fromPosition, final int toPosition) {
        // If either position is invalid, the move is dropped without changing the list or
        // scheduling a save.
        boolean isWrongIndex = ListUtil.isInvalidIndex(items, fromPosition) || ListUtil.isInvalidIndex(items, toPosition);
        if (isWrongIndex) {
            return;
        }
        // The list is changed in place; it is the caller's list object from setItems, not a copy.
        Collections.swap(items, fromPosition, toPosition);
        // 延迟1.5秒后在后台保存新的排序
        DelayExecutor.schedule("updateMusicSort" + hashCode(), new Runnable() {
            @Override
            public void run() {
                // The snapshot is taken when the delayed task runs. It holds the order after every
                // swap made up to then, and later swaps cannot change what the background thread
                // writes.
                final List<MediaItem> copy = new ArrayList<>(items);
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The save and the event post run in sequence on the same background task,
                        // so the event follows the write.
                        MediaDatabase.addItemsToSet(mediaSet.getId(), copy);
                        EventBus.getInstance().post(FilterState.of(0, -1));
                    }
                });
            }
        }, 1500L);
    }


    @Override
    public int getItemCount() {
        // Zero until setItems supplies a list.
        return items != null ? items.size() : 0;
    }

    private class MusicEditHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            ItemStateListener, View.OnTouchListener {

        ImageView dragHandle;
        ImageView albumImage;
        ImageView menuButton;
        TextView titleView;
        TextView artistView;
        /**
         * The item last bound to this row; a click adds or removes this exact object from the
         * selection.
         */
        MediaItem item;

        MusicEditHolder(View itemView) {
            super(itemView);
            dragHandle = itemView.findViewById(R.id.music_item_drag);
            albumImage = itemView.findViewById(R.id.music_item_album);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            ThemeManager2.getInstance().applyTheme(itemView);
            // The handle gets the touch listener only when editable, which is also the only case
            // in which itemTouchHelper exists.
            if (editable) {
                dragHandle.setVisibility(View.VISIBLE);
                dragHandle.setOnTouchListener(this);
            } else {
                dragHandle.setVisibility(View.GONE);
            }
        }


        @Override
        public void onItemClear() {
            itemView.setAlpha(1);
        }

        @Override
        public void onItemSelected() {
            // Dims the row to 0.8 opacity when it enters the selected item state; onItemClear
            // restores full opacity.
            itemView.setAlpha(0.8f);
        }


        public void bind(MediaItem item, boolean selected) {
            this.item = item;
            ImageLoader.loadMediaItemCover(albumImage, item, IconResources.getIconResource(-1));
            titleView.setText(item.getTitle());
            artistView.setText(item.getArtist());
            // The menu button doubles as the selection mark, and its selected state mirrors
            // membership in selectedItems.
            menuButton.setSelected(selected);
            // Resets opacity because a recycled view may still be dimmed by onItemSelected.
            itemView.setAlpha(1);
        }

        @Override
        public void onClick(View view) {
            // The button state is flipped first and then copied into the set, so the two stay in
            // step as long as bind set the button from the set.
            menuButton.setSelected(!menuButton.isSelected());
            if (menuButton.isSelected()) {
                selectedItems.add(item);
            } else {
                selectedItems.remove(item);
            }
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(selectedItems.size());
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                final RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
                // While an item animation is running, the touch is consumed without starting a
                // drag.
                if (itemAnimator != null && itemAnimator.isRunning()) {
                    return true;
                }
                itemTouchHelper.startDrag(this);
                return true;
            }
            // Other actions return false, so the view's normal touch handling continues.
            return false;
        }

    }

    public void select(MediaItem item) {
        selectedItems.add(item);
        // A full refresh is used because the item's position is not looked up.
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedItems.size());
        }
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedItems.size());
        }
    }

    public Set<MediaItem> getSelectedItems() {
        // Returns the live set, not a copy. Changes made through it skip both the listener and the
        // row refresh.
        return selectedItems;
    }

    public void setItems(final List<MediaItem> items) {
        // Keeps the caller's list reference, and onItemMove later reorders this same object.
        this.items = items;
        // 移除已不在新列表中的选中项
        ListUtil.removeIf(selectedItems, new ListUtil.Filter<MediaItem>() {
            @Override
            public boolean accept(MediaItem item) {
                // contains is a linear search, so pruning costs the number of selected items times
                // the list size.
                return !items.contains(item);
            }
        });
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedItems.size());
        }
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Selection is checked on every bind, so notifyDataSetChanged after a selection change is
        // enough to repaint every mark.
        MediaItem item = items.get(position);
        ((MusicEditHolder) holder).bind(item, selectedItems.contains(item));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MusicEditHolder(inflater.inflate(R.layout.activity_music_edit_list_item, parent, false));
    }

    public void selectAll(boolean selectAll) {
        // A null or empty list makes this a no-op, even for selectAll(false): any existing
        // selection is not cleared and the listener is not called.
        if (items == null || items.isEmpty()) {
            return;
        }
        if (selectAll) {
            // Items already selected stay as they are, and the set ends up holding every item in
            // the list.
            selectedItems.addAll(items);
        } else {
            selectedItems.clear();
        }
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedItems.size());
        }
    }
}
