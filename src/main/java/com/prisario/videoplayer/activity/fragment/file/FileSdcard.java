/*
 * Shows a browsable file list for the storage root the controller selects with index 1, with a
 * tappable path bar above it. Each time the controller reports a new listing, onFileListChanged
 * rebuilds the path bar from the current directory relative to that root and refills the list. A
 * path segment tap rebuilds a directory path from the shared paths array and asks the controller
 * to open it. A list row tap opens a directory or hands a file to FileUtils. The path listeners
 * depend on paths still holding the segments from the most recent addPathIndexView call.
 */
package com.prisario.videoplayer.activity.fragment.file;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.videoplayer.activity.base.BaseFileFragment;
import com.prisario.videoplayer.adapter.FileAdapter;
import com.prisario.videoplayer.mode.file.FileItem;
import com.prisario.videoplayer.util.FileUtils;
import com.prisario.videoplayer.view.CustomTextView;
import com.lb.library.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class FileSdcard extends BaseFileFragment implements AdapterView.OnItemClickListener {

    private TextView mEmptyText;
    private ListView mListView;
    private FileAdapter mAdapter;
    private LinearLayout mPathView;
    /**
     * Segments of the current directory below the root, written by addPathIndexView and read by
     * every MyPathClickListener; it keeps its last value when the current directory is the root
     * itself.
     */
    private String[] paths;

    /**
     * The adapter was built on this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<FileItem> mList = new ArrayList<FileItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_file_manager, container, false);
        mPathView = (LinearLayout) view.findViewById(R.id.file_path_views);
        mEmptyText = (TextView) view.findViewById(R.id.file_empty);
        mListView = (ListView) view.findViewById(R.id.file_listView);
        mListView.setEmptyView(mEmptyText);
        mListView.setOnItemClickListener(this);
        mAdapter = new FileAdapter(mActivity, mList);
        mListView.setAdapter(mAdapter);

        // Registers this fragment's root as index 1; openDir calls below pass the same index so
        // navigation stays inside this root.
        mController.setCurrentRoot(1);
        return view;
    }

    @Override
    public void onFileListChanged(List<FileItem> allList, List<FileItem> list) {
        Logger.i("FileSdcard", "刷新SD卡列表数据");
        // With no current directory the list and path bar are left untouched and only the
        // empty-view message changes; the adapter is still refreshed below with whatever mList
        // already held.
        if (mController.getCurrentSdcardDir() == null) {
            mEmptyText.setText(mActivity.getString(R.string.not_sdcard));
        } else {
            addPathIndexView();
            mList.clear();
            // Uses the second argument, not allList, as the rows to show.
            mList.addAll(list);

            // mList is never null here, so only the size test matters; the message is what the
            // list's empty view displays.
            if (mList == null || mList.size() == 0) {
                mEmptyText.setText(mActivity.getString(R.string.file_null_message));
            }
        }
        mAdapter.refreshData(mList);
    }

    private void addPathIndexView() {
        mPathView.removeAllViews();
        String path = mController.getCurrentSdcardDir().getPath();
        String rootPath = mController.getCurrentSdcardRoot().getAbsolutePath();
        mPathView.addView(createPathIndexItemView(-1, mController.getCurrentSdcardRootName()));
        // Example: root "/mnt/sd" and dir "/mnt/sd/Movies/New" give "Movies/New" after the
        // substring, so paths is ["Movies","New"] and crumbs get ids 0 and 1 after the root crumb
        // with id -1. When dir is the root, only the root crumb is added.
        if (path.length() > rootPath.length() + 1) {
            path = path.substring(rootPath.length() + 1);
            paths = path.split(File.separator);
            for (int i = 0; i < paths.length; i++) {
                // Empty segments are skipped, but i still counts them, so each crumb id stays
                // equal to its index in paths.
                if (paths[i] != null && !"".equals(paths[i])) {
                    mPathView.addView(createPathIndexItemView(i, paths[i]));
                }
            }
        }
    }

    private TextView createPathIndexItemView(int id, String text) {
        CustomTextView pathView = new CustomTextView(mActivity);
        // The id is the segment's index in paths, or -1 for the root crumb, and the same value
        // goes to the click listener.
        pathView.setId(id);
        pathView.setText(text);
        pathView.setTextColor(mActivity.getResources().getColor(R.color.text_small_color));
        // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        pathView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.font_size_small));
        int ver = (int) mActivity.getResources().getDimension(R.dimen.file_path_index_text_padding_ver);
        int hor = (int) mActivity.getResources().getDimension(R.dimen.file_path_index_text_padding_hor);
        pathView.setPadding(hor, ver, hor, ver);
        pathView.setOnClickListener(new MyPathClickListener(id));

        return pathView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mList directly because the adapter displays that list.
        FileItem fileItem = mList.get(position);
        if (fileItem.file.isDirectory()) {
            mController.openDir(fileItem.file, 1);
        } else {
            FileUtils.openFile(mActivity, fileItem);
        }
    }

    /**
     * Inverts the controller's answer: returns true when backSdcard returns false.
     */
    public boolean back() {
        return !mController.backSdcard();
    }

    // 文件路径点击事件监听
    class MyPathClickListener implements View.OnClickListener {
        private int position;

        public MyPathClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            String path = mController.getCurrentSdcardRoot().getPath();
            // Rebuilds root + separator + paths[0..position]; e.g. position 0 with paths
            // ["Movies","New"] gives "/mnt/sd/Movies", and -1 leaves just the root path.
            if (position != -1) {
                for (int i = 0; i < paths.length; i++) {
                    if (i <= position) {
                        path += File.separator + paths[i];
                    }
                }
            }
            // A tap on the crumb of the directory already shown does nothing.
            if (!mController.getCurrentSdcardDir().getPath().equals(path)) {
                mController.openDir(new File(path), 1);
            }
        }
    }
}
