/*
 * Shows the chain of folders from the storage root to the open folder as a row of clickable
 * titles, and tapping a title hands that folder to the listener so the caller can navigate to it.
 * setItems replaces the whole list and redraws every row, and each row reapplies the current theme
 * when it is bound.
 */
package com.prisario.music.activity.videofile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.playlisttree.PlaylistFolder;
import com.lb.library.ListUtil;

import app.theme.ThemeManager2;

import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class DirectoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PlaylistFolder> items;
    private LayoutInflater inflater;
    private FileItemListener listener;

    public DirectoryListAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setItems(List<PlaylistFolder> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(FileItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return ListUtil.getSize(items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only one view type exists, so every holder created below is an IndexViewHolder and the
        // cast holds.
        PlaylistFolder item = items.get(position);
        ((IndexViewHolder) holder).bind(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IndexViewHolder(inflater.inflate(R.layout.layout_video_index_item, parent, false));
    }

    private class IndexViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Set on every bind, so a click reports the folder this recycled row shows now, not the
         * one it first held.
         */
        private PlaylistFolder entry;
        private TextView title;

        public IndexViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.file_item_title);
            itemView.setOnClickListener(this);
        }

        void bind(PlaylistFolder entry) {
            this.entry = entry;
            title.setText(entry.getName());
            // The theme is applied at bind time because rows are recycled, and VideoFileFragment
            // redraws all rows with notifyDataSetChanged when the theme changes.
            ThemeManager2.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(entry, v);
            }
        }
    }
}
