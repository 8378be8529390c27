/*
 * Orders folder sets by getDes ignoring case, placing null values after all others; the folder
 * amount, date and video sorters build on it.
 */
package app.sort.folder;

import com.prisario.mediaplayer.entity.MediaSet;

import app.sort.SetSort;

public class MusicFolderNameSort extends SetSort {
    @Override
    public String getSortKey() {
        return "music_folder_name";
    }

    @Override
    public int compare(MediaSet o1, MediaSet o2) {
        if (o1.getDes() == null) {
            return o2.getDes() == null ? 0 : 1;
        } else if (o2.getDes() == null) {
            return -1;
        }
        return o1.getDes().compareToIgnoreCase(o2.getDes());
    }
}
