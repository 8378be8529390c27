/*
 * Orders video folder sets by getMusicCount, largest first, and on equal counts uses the inherited
 * case-insensitive getDes order.
 */
package app.sort.folder;

import com.prisario.mediaplayer.entity.MediaSet;

public class VideoFolderAmountSort extends VideoFolderNameSort {
    @Override
    public String getSortKey() {
        return "video_folder_amount";
    }

    @Override
    public int compare(MediaSet o1, MediaSet o2) {
        int res = o2.getMusicCount() - o1.getMusicCount();
        if (res == 0) {
            return super.compare(o1, o2);
        } else {
            return res;
        }
    }
}
