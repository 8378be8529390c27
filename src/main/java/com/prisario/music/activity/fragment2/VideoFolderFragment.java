/*
 * Lists the video folders returned by MediaDatabase.querySets(1, -6, true) with a case-insensitive
 * name filter. A click on a row asks the parent VideoOrFolderFragment to switch to the video
 * selection screen for that folder. The loaded folders are kept whole in folders; each filter
 * builds filteredFolders from them and hands the chosen list and keyword to the adapter, which
 * highlights matches in the theme color. Pull-to-refresh and the floating views are turned off,
 * and a FilterState event reloads the list.
 */
package com.prisario.music.activity.fragment2;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.RecyclerAdapter;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.holder.EmptyViewController;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.lb.library.Logger;
import com.lb.library.TimeUtil;

import com.squareup.otto.Subscribe;
import app.intent.MediaSetUtil;
import app.intent.UiUtils;
import app.media.playlist.MediaDatabase;
import app.cover.glide.ImageLoader;
import app.wrap.item.FilterState;
import app.theme.Theme;
import app.theme.ThemeManager2;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoFolderFragment extends BaseFragment {

    private EmptyViewController emptyController;
    private MusicRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private FolderAdapter adapter;
    private MediaSet set;
    private CustomToolbarLayout toolbarLayout;
    private List<MediaSet> folders = new ArrayList<>();
    private List<MediaSet> filteredFolders = new ArrayList<>();
    private String keyword = "";

    /**
     * The argument keys must match those read in initViews; a null keyword is treated by
     * filterByKeyword like an empty one.
     */
    public static VideoFolderFragment newInstance(MediaSet set, String keyword) {
        VideoFolderFragment fragment = new VideoFolderFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", set);
        bundle.putString("editString", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        activity.updateFloatingView();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        ThemeManager2.getInstance().applyTheme(rootView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_folder;
    }

    @Override
    protected Object loadData(Object item) {
        return MediaDatabase.querySets(1, -6, true);
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        if (getArguments() != null) {
            set = getArguments().getParcelable("set");
            keyword = getArguments().getString("editString");
        }
        Logger.start();
        setHasOptionsMenu(true);
        toolbarLayout = rootView.findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        adapter = new FolderAdapter(inflater);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        // Swipe refresh is off; new data comes only through reloadData, for example on a
        // FilterState event.
        refreshLayout.setEnabled(false);
        emptyController = new EmptyViewController(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        emptyController.setText2(activity.getString(R.string.no_video_file_tips_main));
        emptyController.setImageRes(R.drawable.vector_list_none);
        reloadData();
    }

    @Override
    protected void onDataLoaded(Object tag, Object loadData) {
        folders = (List<MediaSet>) loadData;
        filterByKeyword(keyword);
    }

    @Override
    public void attachFloatingViews(CustomFloatingActionButton floatingButton, RecyclerLocationView recyclerLocationView) {
        super.attachFloatingViews(floatingButton, recyclerLocationView);
        floatingButton.setAllowShown(false);
        recyclerLocationView.setAllowShown(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Keeps folders whose description contains the keyword, ignoring case, so 'dcim' keeps
     * 'DCIM/Camera'; folders without a description drop out. An empty or null keyword shows all
     * folders and passes an empty keyword so nothing is highlighted.
     */
    public void filterByKeyword(String keyword) {
        this.keyword = keyword;
        // Cleared in place because the adapter may still show this list from the previous call.
        filteredFolders.clear();
        List<MediaSet> foldersToShow;
        if (!TextUtils.isEmpty(keyword)) {
            for (MediaSet folder : folders) {
                if (folder.getDes() != null && folder.getDes().toLowerCase().contains(keyword.toLowerCase())) {
                    filteredFolders.add(folder);
                }
            }
            foldersToShow = filteredFolders;
            keyword = this.keyword;
        } else {
            foldersToShow = folders;
            keyword = "";
        }
        showFolders(foldersToShow, keyword);
    }

    /**
     * Does nothing before initViews creates the adapter; otherwise it switches between list and
     * empty view by row count.
     */
    public void showFolders(List<MediaSet> list, String keyword) {
        if (adapter != null) {
            adapter.setData(list, keyword);
            if (adapter.getItemCount() > 0) {
                emptyController.showList();
            } else {
                emptyController.showEmpty();
            }
        }
    }

    @Subscribe
    public void onMediaQueueChanged(FilterState stateEvent) {
        reloadData();
    }

    /**
     * A plain RecyclerView adapter that uses the shared BaseViewHolder type, so FolderHolder can
     * extend it.
     */
    private class FolderAdapter extends RecyclerView.Adapter<RecyclerAdapter.BaseViewHolder> {

        private LayoutInflater inflater;
        private List<MediaSet> folders;
        private String keyword;

        public FolderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public String getKeyword() {
            return keyword;
        }

        @Override
        public int getItemCount() {
            return folders == null ? 0 : folders.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift whenever the filter changes the list.
            return position;
        }

        @Override
        public RecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderHolder(inflater.inflate(R.layout.layout_video_folder_play_list_select, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerAdapter.BaseViewHolder holder, int position) {
            FolderHolder folderHolder = (FolderHolder) holder;
            folderHolder.bind(folders.get(position));
        }

        public void setData(List<MediaSet> folders, String keyword) {
            this.folders = folders;
            this.keyword = keyword;
            notifyDataSetChanged();
        }
    }

    private class FolderHolder extends RecyclerAdapter.BaseViewHolder implements View.OnClickListener {
        private MediaSet folder;
        ImageView iconView;
        TextView nameView, countView;

        public FolderHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_folder_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            countView = itemView.findViewById(R.id.tv_num);
            itemView.setOnClickListener(this);
        }

        /**
         * The keyword is read from the adapter at bind time, so the notifyDataSetChanged in
         * setData is what refreshes the highlighting.
         */
        public void bind(MediaSet set) {
            this.folder = set;
            nameView.setText(!TextUtils.isEmpty(adapter.getKeyword())
                    ? UiUtils.highlightMatch(set.getDes(), adapter.getKeyword(), ThemeManager2.getInstance().getCurrentTheme().getThemeColor())
                    : set.getDes());
            String text1 = set.getMusicCount() + "  " + ((BaseActivity) activity).getResources().getString(R.string.des_video_count);
            String text2 = set.getMusicCount() + "  " + ((BaseActivity) activity).getResources().getString(R.string.des_videos_count);
            // The singular text is used only for exactly one video: 1 gives des_video_count, while
            // 0 or 2 give des_videos_count.
            String text3 = set.getMusicCount() != 1 ? text2 : text1;
            countView.setText(text3);
            // Every folder shows the same placeholder icon; no per-folder cover is loaded.
            ImageLoader.setPlaceholderImage(iconView, MediaSetUtil.getFolderIcon(false));
            ThemeManager2.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            VideoOrFolderFragment fragment = (VideoOrFolderFragment) getParentFragment();
            fragment.showContent(1, folder);
        }
    }
}
