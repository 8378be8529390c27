/*
 * Shows a browsable file list for the storage root the controller selects with index 0, with a
 * tappable path bar above it. onFileListChanged rebuilds the path bar from the current directory
 * relative to the root and refills the list from the full listing it receives. A path segment tap
 * joins the root with the leading entries of the shared paths array and opens that directory. A
 * list row tap opens a directory or hands a file to FileUtils.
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

public class FileStorage extends BaseFileFragment implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private FileAdapter mAdapter;
    private LinearLayout mPathView;
    /**
     * Segments of the current directory below the root, set by addPathIndexView and read by
     * MyPathClickListener; it is not reset when the current directory is the root.
     */
    private String[] paths;

    /**
     * Backing list shared with the adapter, refilled in place on every change.
     */
    private ArrayList<FileItem> mList = new ArrayList<FileItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_file_manager, container, false);
        mPathView = (LinearLayout) view.findViewById(R.id.file_path_views);
        mListView = (ListView) view.findViewById(R.id.file_listView);
        mListView.setEmptyView(view.findViewById(R.id.file_empty));
        mListView.setOnItemClickListener(this);
        mAdapter = new FileAdapter(mActivity, mList);
        mListView.setAdapter(mAdapter);
        // Selects root index 0; openDir calls below pass 0 to stay in this root.
        mController.setCurrentRoot(0);
        return view;
    }

    @Override
    public void onFileListChanged(List<FileItem> allList, List<FileItem> list) {
        Logger.i("FileStorage", "刷新手机存储列表数据");
        // There is no null check on the current directory here; addPathIndexView dereferences it
        // directly.
        addPathIndexView();
        mList.clear();
        // Shows allList, the first argument, unlike the SD fragment, which shows the second.
        mList.addAll(allList);

        mAdapter.refreshData(mList);
    }

    private void addPathIndexView() {
        mPathView.removeAllViews();
        String path = mController.getCurrentStorageDir().getPath();
        String rootPath = mController.getCurrentStorageRoot().getAbsolutePath();
        mPathView.addView(createPathIndexItemView(-1, mController.getCurrentStorageRootName()));
        // Only when the directory is deeper than the root (longer than root plus one separator)
        // are segment crumbs added; e.g. "/storage/x/DCIM/Camera" under "/storage/x" yields
        // ["DCIM","Camera"].
        if (path.length() > rootPath.length() + 1) {
            path = path.substring(rootPath.length() + 1);
            paths = path.split(File.separator);
            for (int i = 0; i < paths.length; i++) {
                // Skipped empty segments still advance i, keeping crumb ids aligned with indices
                // in paths.
                if (paths[i] != null && !"".equals(paths[i])) {
                    mPathView.addView(createPathIndexItemView(i, paths[i]));
                }
            }
        }
    }

    private TextView createPathIndexItemView(int id, String text) {
        CustomTextView pathView = new CustomTextView(mActivity);
        // The id is the index into paths, or -1 for the root crumb; the listener receives the same
        // value.
        pathView.setId(id);
        pathView.setText(text);
        pathView.setTextColor(mActivity.getResources().getColor(R.color.text_small_color));
        pathView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.font_size_small));
        int ver = (int) mActivity.getResources().getDimension(R.dimen.file_path_index_text_padding_ver);
        int hor = (int) mActivity.getResources().getDimension(R.dimen.file_path_index_text_padding_hor);
        pathView.setPadding(hor, ver, hor, ver);
        pathView.setOnClickListener(new MyPathClickListener(id));

        return pathView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileItem fileItem = mList.get(position);
        if (fileItem.file.isDirectory()) {
            // Index 0 keeps the new directory within this root.
            mController.openDir(fileItem.file, 0);
        } else {
            FileUtils.openFile(mActivity, fileItem);
        }
    }

    /**
     * Returns the negation of backStorage's result.
     */
    public boolean back() {
        return !mController.backStorage();
    }

    class MyPathClickListener implements View.OnClickListener {
        private int position;

        public MyPathClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            String path = mController.getCurrentStorageRoot().getPath();
            if (position != -1) {
                // Appends paths[0] through paths[position] after the root path; position -1 skips
                // the loop and targets the root.
                for (int i = 0; i < paths.length; i++) {
                    if (i <= position) {
                        path += File.separator + paths[i];
                    }
                }
            }
            // Opens only when the built path differs from the current directory's path.
            if (!mController.getCurrentStorageDir().getPath().equals(path)) {
                mController.openDir(new File(path), 0);
            }
        }
    }
}
