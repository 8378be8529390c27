/*
 * Lists the contents of one folder, with subfolders and files in two row layouts chosen by each
 * node's isFolder flag. File rows show the name, a size-formatted value and a cover image with a
 * placeholder; folder rows show counts of videos and subfolders. A folder that has not been
 * scanned yet is scanned on a background executor when its row is bound, and its counts are drawn
 * once the result is posted back to the main thread. Each click on a row, or on a file row's more
 * button, goes to the listener with the clicked view.
 */
package com.prisario.music.activity.videofile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.playlisttree.PlaylistFolder;
import com.prisario.music.activity.playlisttree.PlaylistItemNode;
import com.prisario.music.activity.playlisttree.PlaylistNode;
import com.lb.library.ListUtil;
import com.lb.library.MainHandler;
import com.lb.library.thread.TaskExecutor;

import app.theme.ThemeManager2;
import app.cover.glide.ImageLoader;
import app.cover.glide.ImageRequest;
import app.cover.glide.MediaCoverRequest;
import app.overlay.FormatUtils;
import app.intent.MediaSetUtil;

import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PlaylistNode> items;
    private Context context;
    private LayoutInflater inflater;
    private FileItemListener listener;

    public FileListAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
    }

    public void setItems(List<PlaylistNode> items) {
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
    public int getItemViewType(int position) {
        // View type 0 means folder and 1 means file, and onCreateViewHolder and onBindViewHolder
        // rely on these same two values, so any new type must be added in all three places.
        return items.get(position).isFolder() ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlaylistNode item = items.get(position);
        // The cast follows isFolder, just as getItemViewType does, so a folder position always has
        // a DirectoryViewHolder.
        if (item.isFolder()) {
            ((DirectoryViewHolder) holder).bind((PlaylistFolder) item);
        } else {
            ((FileViewHolder) holder).bind((PlaylistItemNode) item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new DirectoryViewHolder(inflater.inflate(R.layout.layout_video_directory_item, parent, false));
        }
        return new FileViewHolder(inflater.inflate(R.layout.layout_video_file_item, parent, false));
    }

    private class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private PlaylistItemNode entry;

        private ImageView frameView;
        private ImageView moreButton;
        private TextView title;
        private TextView desc;

        public FileViewHolder(View itemView) {
            super(itemView);
            frameView = itemView.findViewById(R.id.file_item_video_frame);
            moreButton = itemView.findViewById(R.id.file_item_more);
            title = itemView.findViewById(R.id.file_item_title);
            desc = itemView.findViewById(R.id.file_item_desc);
            itemView.setOnClickListener(this);

            // Shares this holder's onClick with the row, so the listener tells the two apart by
            // the clicked view's id.
            moreButton.setOnClickListener(this);
        }

        void bind(PlaylistItemNode entry) {
            this.entry = entry;
            title.setText(entry.getName());
            // For items built from the file system, play time holds the file length in bytes,
            // which is why it is formatted as a size.
            desc.setText(FormatUtils.formatSize(entry.getMediaItem().getPlayTime()));

            int defaultImage;
            // The placeholder depends only on the item's category: category 1 uses the default
            // frame icon, and every other value uses the set icon for -1.
            if (entry.getMediaItem().getCategory() == 1) {
                defaultImage = MediaSetUtil.getDefaultFrameIcon(false, false);
            } else {
                defaultImage = MediaSetUtil.getSetIcon(-1);
            }

            ImageRequest request = new MediaCoverRequest(entry.getMediaItem());
            request.setPlaceholder(defaultImage);
            ImageLoader.loadCoverWithPalette(frameView, request);
            ThemeManager2.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onItemClick(entry, v);
        }
    }

    private class DirectoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Runnable {

        private PlaylistFolder directory;

        private ImageView icon;
        private TextView title;
        private TextView desc;

        public DirectoryViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.file_item_icon);
            title = itemView.findViewById(R.id.file_item_title);
            desc = itemView.findViewById(R.id.file_item_desc);
            itemView.setOnClickListener(this);
        }

        void bind(PlaylistFolder entry) {
            this.directory = entry;
            title.setText(entry.getName());
            // An expanded folder already holds its counts, so they are drawn at once; otherwise
            // the line is hidden and a scan is started.
            if (directory.isExpanded()) {
                desc.setVisibility(View.VISIBLE);
                desc.setText(MediaSetUtil.formatCounts(context, directory.getVideoCount(), directory.getFolderCount(), directory.getCount() == 0));
            } else {
                // INVISIBLE rather than GONE keeps the row's height steady while the counts load.
                desc.setVisibility(View.INVISIBLE);
                loadDetailsAsync();
            }

            ThemeManager2.getInstance().applyTheme(itemView);
        }

        protected void loadDetailsAsync() {
            // Runs this holder's run() on the shared executor, so the file-system scan does not
            // block binding.
            TaskExecutor.getExecutor().execute(this);
        }

        protected Object prepareDirectory() {
            if (directory.isFolder()) {
                // Marking the folder expanded before scanning means a later bind of the same
                // folder draws its counts directly instead of scanning again.
                directory.setExpanded(true);
                MediaFileScanner.loadFolderContent(directory);
            }
            return directory;
        }

        /**
         * The argument is unused, and the counts are read back from the directory field.
         */
        protected void showDetails(final Object arg0) {
            if (directory.isExpanded()) {
                desc.setVisibility(View.VISIBLE);
                // The last argument is true when the folder has no children at all; for example, a
                // folder holding only text files and no subfolders scans to zero children.
                desc.setText(MediaSetUtil.formatCounts(context, directory.getVideoCount(), directory.getFolderCount(), directory.getCount() == 0));
            } else {
                desc.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(directory, v);
            }
        }

        // Scans the directory in the background, then shows its counts on the main thread
        @Override
        public void run() {
            final Object result = prepareDirectory();
            // Views may only be changed on the main thread, so the result is handed over through
            // the main handler.
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    showDetails(result);
                }
            });
        }
    }
}
