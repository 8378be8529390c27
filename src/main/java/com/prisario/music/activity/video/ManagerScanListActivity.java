/*
 * Lists media folders from MediaDatabase.querySets(1, 4, true), one per row, each with a button
 * that toggles whether the folder is hidden. Data comes through the base activity's loadData and
 * onDataLoaded hooks, started by reloadData in initView and again on every FilterState bus event.
 * A tap writes the change to the database, flips the in-memory flag and notifies AudioController.
 * The row's text only changes when the adapter binds it again.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.decoration.ItemDivider;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.holder.EmptyViewController;
import com.lb.library.DensityUtils;

import com.squareup.otto.Subscribe;
import app.media.playlist.MediaDatabase;
import app.wrap.item.FilterState;
import app.theme.ThemeManager2;

import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ManagerScanListActivity extends BaseActivity {

    private MusicRecyclerView recyclerView;
    private ScanListAdapter adapter;
    private List<MediaSet> mediaSets;
    private CustomToolbarLayout toolbarLayout;
    private EmptyViewController scanListController;
    @Override
    protected int getLayoutId() {
        return R.layout.layout_manager_scanlist_activity;
    }

    @Override
    protected Object loadData(Object savedInstance) {
        // The result is kept in mediaSets, which onDataLoaded hands to the adapter.
        mediaSets = MediaDatabase.querySets(1, 4, true);
        return mediaSets;
    }

    @Override
    protected void onDataLoaded(Object savedInstance, Object previousData) {
        adapter.setData(mediaSets);
        // Switches between the list and the empty placeholder by item count, so a null list counts
        // as empty.
        if (adapter.getItemCount() > 0) {
            scanListController.showList();
        } else {
            scanListController.showEmpty();
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setTitleRes(this, R.string.manager_scan_list);
        recyclerView = findViewById(R.id.recyclerview);
        // A one-column grid, which lays out as a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        // mediaSets may still be null here; getItemCount treats null as zero rows until setData
        // supplies the list.
        adapter = new ScanListAdapter(mediaSets, this);
        recyclerView.addItemDecoration(new ItemDivider(DensityUtils.dp2px(this, 1.0F), ThemeManager2.getInstance().getCurrentTheme().getDividerColor(), true));
        recyclerView.setAdapter(adapter);
        // Toggles between the recycler and the layout_list_empty view.
        scanListController = new EmptyViewController(recyclerView, view.findViewById(R.id.layout_list_empty));
        scanListController.setText2(getString(R.string.no_video_file_tips_main));
        scanListController.setImageRes(R.drawable.vector_list_none);
        // The first load starts only after the adapter and empty controller exist, since
        // onDataLoaded uses both.
        reloadData();
    }

    @Subscribe
    public void onDataChange(FilterState state) {
        reloadData();
    }

    public class ScanListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView hideView;
        private MediaSet mediaSet;

        public ScanListViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            hideView = itemView.findViewById(R.id.hide);
            hideView.setOnClickListener(this);
        }

        public void bind(MediaSet mediaSet) {
            // Keeps the bound set so onClick acts on the row's current item after the holder is
            // recycled.
            this.mediaSet = mediaSet;
            if (mediaSet.isHidden()) {
                // Hidden folders are shown struck through
                SpannableString spannableString = new SpannableString(mediaSet.getName());
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                // The span covers the whole name, from 0 to its length.
                spannableString.setSpan(strikethroughSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameView.setText(spannableString);
            } else {
                nameView.setText(mediaSet.getName());
            }
            // The label names the action: show for hidden sets, in the theme color, and hide
            // otherwise, in the secondary text color.
            hideView.setText(mediaSet.isHidden() ? R.string.list_show : R.string.list_hide);

            ThemeManager2.getInstance().applyTheme(itemView);
            hideView.setTextColor(mediaSet.isHidden() ? ThemeManager2.getInstance().getCurrentTheme().getThemeColor() : ThemeManager2.getInstance().getCurrentTheme().getSecondaryTextColor());
        }

        @Override
        public void onClick(View v) {
            // Sends the current hidden flag and the set name to the database. Only when that
            // reports success is the flag flipped in memory and AudioController notified; the row
            // is not rebound here.
            boolean rest = MediaDatabase.updateSetShow(mediaSet.isHidden(), mediaSet.getName());
            if (rest) {
                mediaSet.setHidden(!mediaSet.isHidden());
                AudioController.getInstance().notifyListChanged();
            }
        }
    }

    public class ScanListAdapter extends RecyclerView.Adapter<ManagerScanListActivity.ScanListViewHolder> {

        private List<MediaSet> mediaSets;
        private Context context;

        public ScanListAdapter(List<MediaSet> mediaSets, Context context) {
            this.mediaSets = mediaSets;
            this.context = context;
        }

        @Override
        public void onBindViewHolder(ManagerScanListActivity.ScanListViewHolder holder, int position) {
            // Binds by position straight from the list given to setData.
            holder.bind(mediaSets.get(position));
        }

        @Override
        public ManagerScanListActivity.ScanListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ManagerScanListActivity.ScanListViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.layout_manager_scan_list_item, parent, false));
        }

        public void setData(List<MediaSet> mediaSets) {
            this.mediaSets = mediaSets;
            // Replaces the list reference and redraws every row; no per-item diff is made.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows, so the adapter can exist before the first load
            // finishes.
            return mediaSets == null ? 0 : mediaSets.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }
    }
}
