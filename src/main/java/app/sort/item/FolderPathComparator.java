/*
 * Orders media items by the parent folder of their file path, case-insensitively, and places items
 * with no path last.
 */
package app.sort.item;

import app.sort.ItemSort;
import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.FileUtil;

public class FolderPathComparator extends ItemSort {

    @Override
    public String getSortKey() {
        return "folder_path";
    }

    @Override
    public int compare(MediaItem musicItem1, MediaItem musicItem2) {
        if (musicItem1.getFilePath() == null) {
            return musicItem2.getFilePath() == null ? 0 : 1;
        }
        if (musicItem2.getFilePath() == null) {
            return -1;
        }
        // Only the folder part is compared, so two files in the same folder compare as equal
        // whatever their file names.
        String f1 = FileUtil.getParentPath(musicItem1.getFilePath());
        String f2 = FileUtil.getParentPath(musicItem2.getFilePath());
        return f1.compareToIgnoreCase(f2);
    }
}
