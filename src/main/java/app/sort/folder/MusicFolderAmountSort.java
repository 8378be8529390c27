/*
 * Orders folder sets by music count, largest first, and on equal counts falls back to the parent's
 * case-insensitive order of getDes values.
 */
package app.sort.folder;

import com.prisario.mediaplayer.entity.MediaSet;

public class MusicFolderAmountSort extends MusicFolderNameSort {

    @Override
    public String getSortKey() {
        return "music_folder_amount";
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
