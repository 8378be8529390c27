/*
 * Builds a horizontal RecyclerView in code and fills it from its own copy of a MediaSet list.
 * updateSets replaces that copy, hides the strip when it is empty and rebinds every row. Each
 * holder remembers the MediaSet it last bound, so a click opens ActivityAlbumMusic for that set.
 * getView hands the list to the caller to place.
 */
package com.prisario.music.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityAlbumMusic;

import java.util.ArrayList;
import java.util.List;

import app.cover.glide.ImageLoader;
import app.intent.MediaSetUtil;
import app.theme.ThemeManager2;
import app.ui.artwork.IconResources;
import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Header row of an artist's song list: a horizontal strip of the artist's albums; tapping one
 * opens it.
 */
public class HeaderAdView {

    private final Activity activity;
    private final RecyclerView recyclerView;
    private final SetAdapter adapter;
    /**
     * The adapter reads only this copy, so changes to the caller's list show only after the next
     * updateSets.
     */
    private final List<MediaSet> sets = new ArrayList<>();

    public HeaderAdView(Activity activity) {
        this.activity = activity;
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new SetAdapter(activity.getLayoutInflater());
        recyclerView.setAdapter(adapter);
    }

    public View getView() {
        return recyclerView;
    }

    public void updateSets(List<MediaSet> mediaSets) {
        sets.clear();
        // A null list is treated as empty and hides the strip.
        if (mediaSets != null) {
            sets.addAll(mediaSets);
        }
        recyclerView.setVisibility(sets.isEmpty() ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    private class SetAdapter extends RecyclerView.Adapter<SetHolder> {
        private final LayoutInflater inflater;

        SetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public SetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SetHolder(inflater.inflate(R.layout.layout_header_album_item, parent, false));
        }

        @Override
        public void onBindViewHolder(SetHolder holder, int position) {
            // The theme is applied on every bind, before the row's data is filled in.
            ThemeManager2.getInstance().applyTheme(holder.itemView);
            holder.bind(sets.get(position));
        }

        @Override
        public int getItemCount() {
            return sets.size();
        }
    }

    private class SetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView albumView;
        private final TextView titleView;
        private final TextView countView;
        /**
         * This is set by the last bind and is what a click opens.
         */
        private MediaSet mediaSet;

        SetHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            countView = itemView.findViewById(R.id.music_item_count);
            itemView.setOnClickListener(this);
        }

        void bind(MediaSet mediaSet) {
            this.mediaSet = mediaSet;
            // A fallback icon chosen by the set's id is passed along with the cover request.
            ImageLoader.loadMediaSetCover(albumView, mediaSet, IconResources.getIconResource(mediaSet.getId()));
            titleView.setText(mediaSet.getName());
            countView.setText(MediaSetUtil.describeSet(mediaSet));
        }

        @Override
        public void onClick(View v) {
            ActivityAlbumMusic.start(activity, mediaSet);
        }
    }
}
