/*
 * Shows a header row that opens the new-playlist dialog, followed by one checkable row per media
 * set. Position 0 is always the header, so set rows read sets at position minus one and the item
 * count is one more than the list size. Tapping a set row toggles it in the shared selected set
 * and reports the new count to the CountListener. addSelected does the same for a set chosen from
 * outside and then refreshes every row.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.cover.glide.ImageLoader;
import app.theme.ThemeManager2;
import app.ui.artwork.IconResources;
import app.dialog.NewPlaylistDialog;
import app.intent.MediaSetUtil;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.ListUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import video.player.mediaplayer.hdvideoplayer.R;

public class PlaylistSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private List<MediaSet> sets;
    private CountListener countListener;
    /**
     * Rows read this on bind to draw their check marks, so each change must come with a refresh or
     * a direct checkbox update.
     */
    private final Set<MediaSet> selectedSets;

    public PlaylistSelectAdapter(LayoutInflater layoutInflater) {
        this.inflater = layoutInflater;
        selectedSets = new HashSet<>();
    }

    /**
     * Preselects a set; the full refresh lets its row, wherever it is, show the check.
     */
    public void addSelected(MediaSet mediaSet) {
        selectedSets.add(mediaSet);
        notifyDataSetChanged();
        if (countListener != null)
            countListener.onCountChanged(selectedSets.size());
    }

    public Set<MediaSet> getSelectedSets() {
        // Returns the live set rather than a copy.
        return selectedSets;
    }

    @Override
    public int getItemCount() {
        return ListUtil.getSize(sets) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 is the header at position 0; every other position is type 2.
        return position == 0 ? 1 : 2;
    }

    public void setSets(List<MediaSet> sets) {
        this.sets = sets;
        notifyDataSetChanged();
    }

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header has nothing to bind.
        if (holder.getItemViewType() == 1) return;
        // Subtracting one skips the header row, so set 0 is shown at position 1.
        MediaSet set = sets.get(position - 1);
        ((PlaylistItemHolder) holder).bind(set);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new PlaylistHeaderHolder(inflater.inflate(R.layout.activity_playlist_select_header,
                    parent, false));
        }
        return new PlaylistItemHolder(inflater.inflate(R.layout.activity_playlist_select_item,
                parent, false));
    }

    private class PlaylistHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public PlaylistHeaderHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            ImageView image = itemView.findViewById(R.id.music_item_album);
            image.setBackgroundColor(ThemeManager2.getInstance().getCurrentTheme().getThemeColor());
            ThemeManager2.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View view) {
            // Casts the row's context, so the view's context must be a BaseActivity.
            FragmentActivity baseActivity = (BaseActivity) view.getContext();
            // The dialog is shown without a fragment tag.
            NewPlaylistDialog.newInstance(0, 0).show(baseActivity.getSupportFragmentManager(),null);
        }
    }

    private class PlaylistItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        ImageView checkBox;
        TextView titleView;
        TextView extraView;
        MediaSet set;

        public PlaylistItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.music_item_image);
            checkBox = itemView.findViewById(R.id.music_item_checkbox);
            titleView = itemView.findViewById(R.id.music_item_title);
            extraView = itemView.findViewById(R.id.music_item_extra);
            itemView.setOnClickListener(this);
            ThemeManager2.getInstance().applyTheme(itemView);
        }

        public void bind(MediaSet mediaSet) {
            this.set = mediaSet;
            // The set with id 1 gets a fixed placeholder icon instead of a loaded cover; every
            // other set loads its cover, passing the icon resource for its id.
            if (mediaSet.getId() == 1) {
                ImageLoader.setPlaceholderImage(imageView,  IconResources.getIconResource(1));
            } else {
                ImageLoader.loadMediaSetCover(imageView, mediaSet, IconResources.getIconResource(mediaSet.getId()));
            }
            titleView.setText(mediaSet.getName());
            extraView.setText(MediaSetUtil.songCountLabel(mediaSet.getMusicCount()));
            // The check mark is recomputed on every bind, so a recycled row shows this set's state
            // rather than the previous one's.
            checkBox.setSelected(selectedSets.contains(mediaSet));
        }

        @Override
        public void onClick(View view) {
            // remove returns true only when the set was selected, so one call both tests and
            // deselects; otherwise the set is added.
            if (selectedSets.remove(set)) {
                checkBox.setSelected(false);
            } else {
                selectedSets.add(set);
                checkBox.setSelected(true);
            }
            if (countListener != null)
                countListener.onCountChanged(selectedSets.size());
        }
    }

    public interface CountListener {
        /**
         * Receives the number of selected sets after each change.
         */
        void onCountChanged(int count);
    }
}
