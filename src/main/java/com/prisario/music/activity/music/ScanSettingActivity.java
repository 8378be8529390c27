/*
 * Folder browser for picking scan folders. It starts at the storage roots, or at "/" when none are
 * found, lists readable, non-hidden subdirectories sorted by name, and keeps a depth count so back
 * climbs one level at a time. Each row shows how many songs the loaded media sets hold in that
 * folder and below it, and its checkbox adds or removes the folder path in ScanFolderManager
 * straight away. The start button only sets RESULT_OK and finishes, with no data attached.
 */
package com.prisario.music.activity.music;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.scan.ScanFolderManager;
import com.prisario.music.activity.base.BaseMediaActivity;
import com.prisario.music.view.CustomToolbarLayout;
import com.lb.library.FileUtil;

import common.media.core.data.media.MediaSetHelper;
import app.theme.ThemeManager2;
import common.media.music.util.LyricColors;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class ScanSettingActivity extends BaseMediaActivity implements OnClickListener {
    /**
     * Backing list for FileAdapter; each change here is followed by notifyDataSetChanged.
     */
    final private ArrayList<File> currentFiles = new ArrayList<File>();
    private TextView pathTextView;
    private FileAdapter adapter;
    private String currentRoot;//根目录
    private String currentPath;
    /**
     * 0 at the root listing, raised for each folder opened and lowered on back.
     */
    private int depth;//目录层数
    private ArrayList<File> rootFiles = new ArrayList<File>();//根目录下的文件列表
    private String allMusicsDescription;
    private String allMusicDescription;
    /**
     * Loaded once in initViews; countSongsInPath treats each set's name as a folder path.
     */
    private List<MediaSet> mediaSets;
    /**
     * String.compareTo is case-sensitive, so "Zed" sorts before "alpha" because uppercase letters
     * come first.
     */
    private Comparator<File> nameComparator = new Comparator<File>() {
        @Override
        public int compare(File file1, File file2) {
            return file1.getName().compareTo(file2.getName());
        }
    };
    /**
     * Plain files, hidden entries and unreadable folders are left out.
     */
    private FileFilter directoryFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.isDirectory() && !file.isHidden() && file.canRead();
        }
    };

    /**
     * 加载根目录
     */
    private void loadStorageRoots() {
        depth = 0;
        rootFiles.clear(); // 根目录文件
        // 显示存储卡路径
        for (String path : FileUtil.getStoragePaths(getApplicationContext())) {
            rootFiles.add(new File(path));
        }
    }

    /**
     * The path text and currentPath change even when the folder cannot be read; the list is then
     * left as it was.
     */
    private void listDirectory(String path) {
        currentPath = path;
        pathTextView.setText(path);
        File file = new File(path);
        if (file.exists() && file.canRead() && file.isDirectory()) {
            File[] files = file.listFiles(directoryFilter);
            currentFiles.clear();
            // listFiles returns null on an I/O error, which leaves the list empty.
            if (null != files) {
                currentFiles.addAll(Arrays.asList(files));
            }
            Collections.sort(currentFiles, nameComparator);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With no storage paths, "/" is listed like any folder; otherwise the stored roots are shown
     * under the "/storage" label without listing that folder.
     */
    private void showRootDirectory() {
        if (rootFiles.isEmpty()) {
            currentRoot = "/";
            listDirectory(currentRoot);
        } else {
            currentRoot = "/storage";
            currentFiles.clear();
            currentFiles.addAll(rootFiles);
            adapter.notifyDataSetChanged();
            pathTextView.setText(currentRoot);
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        ((CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setup(this,
                getString(R.string.scan_specified_folder));
        // Read once, so the counts stay as loaded for the life of the screen.
        mediaSets = MediaSetHelper.getMediaSets(0, -6, false);

        allMusicsDescription = getString(R.string.des_all_musics);
        allMusicDescription = getString(R.string.des_all_music);
        ListView listView = (ListView) findViewById(R.id.scan_setting_path_list);
        adapter = new FileAdapter();
        listView.setAdapter(adapter);

        TextView startButton = (TextView) findViewById(R.id.scan_setting_path_start);
        startButton
                .setBackgroundResource(ThemeManager2.getInstance().getCurrentTheme().isDarkStyle() ? R.drawable.button_bg_b_selector
                        : R.drawable.button_bg_w_selector);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        pathTextView = (TextView) findViewById(R.id.scan_setting_path_dir);

        // Roots must be loaded before showRootDirectory, which falls back to "/" when the list is
        // empty.
        loadStorageRoots();
        showRootDirectory();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_setting;
    }

    @Override
    public void onBackPressed() {
        // Depth 0 leaves; depth 1 goes back to the root list, which is built from storage paths
        // rather than by listing a folder; deeper levels list the parent of currentPath, e.g.
        // depth 2 at /storage/emulated/0/Music goes to /storage/emulated/0.
        switch (depth) {
        case 0:
            super.onBackPressed();
            break;
        case 1:
            depth--;
            showRootDirectory();
            break;
        default:
            depth--;
            listDirectory(new File(currentPath).getParentFile().getAbsolutePath());
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // The row position comes from the tag getView stores under the title id; only directories
        // are opened, and each one opened raises depth by one.
        int pos = (Integer) v.getTag(R.id.scan_setting_item_title);
        File file = adapter.getItem(pos);
        if (file.isDirectory()) {
            depth++;
            listDirectory(file.getAbsolutePath());
        }
    }

    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return currentFiles.size();
        }

        @Override
        public File getItem(int position) {
            return currentFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Sums getMusicCount over every media set whose name is the path itself or lies below it,
         * skipping sets with no name. Each bound row runs this over all the sets.
         */
        private int countSongsInPath(String path) {
            int count = 0;
            for (MediaSet set : mediaSets) {
                // The folder and its subfolders count, e.g. "/music" counts "/music/a" but not
                // "/music2".
                if (set.getName() != null && (set.getName().equals(path) || set.getName().startsWith(path + File.separator))) {
                    count += set.getMusicCount();
                }
            }
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row caches its views in a ViewHolder; a recycled row reuses the holder kept in
            // its plain tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_scan_setting_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.checkbox = (ImageView) convertView.findViewById(R.id.scan_setting_item_checkbox);
                viewHolder.album = (ImageView) convertView.findViewById(R.id.scan_setting_item_album);
                viewHolder.title = (TextView) convertView.findViewById(R.id.scan_setting_item_title);
                viewHolder.extra = (TextView) convertView.findViewById(R.id.scan_setting_item_extra);
                viewHolder.divider = convertView.findViewById(R.id.music_item_divider);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final File file = getItem(position);
            // The old listener of a recycled row is cleared before setSelected, then a listener
            // for this row's file is attached below.
            viewHolder.checkbox.setOnClickListener(null);
            viewHolder.checkbox.setSelected(ScanFolderManager.getInstance().contains(file.getAbsolutePath()));
            viewHolder.album.setImageResource(R.drawable.vector_icon_folder_day);
            viewHolder.title.setText(file.getName());
            int number = countSongsInPath(file.getAbsolutePath());
            // Below 2 the singular text is used, so 0 and 1 read as des_all_music and 5 as
            // des_all_musics.
            viewHolder.extra.setText(String.valueOf(
                    number < 2 ? number + " " + allMusicDescription : (number + " " + allMusicsDescription)));

            final ViewHolder clickHolder = viewHolder;
            viewHolder.checkbox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box flips first and the folder set follows its new state, so the path is
                    // added when now selected and removed when not.
                    clickHolder.checkbox.setSelected(!clickHolder.checkbox.isSelected());
                    if (clickHolder.checkbox.isSelected()) { // 选择目录
                        ScanFolderManager.getInstance().add(file.getAbsolutePath());
                    } else {
                        ScanFolderManager.getInstance().remove(file.getAbsolutePath());
                    }
                }
            });
            // The position is stored under a separate key so it does not overwrite the ViewHolder
            // kept in the plain tag.
            convertView.setTag(R.id.scan_setting_item_title, position);
            convertView.setOnClickListener(ScanSettingActivity.this);

            viewHolder.album.setImageResource(LyricColors.getColor(-6));

            // The theme is applied on every bind, so recycled rows pick up the current theme.
            ThemeManager2.getInstance().applyTheme(convertView);
            return convertView;
        }
    }

    class ViewHolder {
        ImageView album;
        ImageView checkbox;
        TextView title;
        TextView extra;
        View divider;
    }

}
