/*
 * Orders folder sets newest first by the last-modified time of the path in each set's name, using
 * getDes order on ties.
 */
package app.sort.folder;

import com.prisario.mediaplayer.entity.MediaSet;

import java.io.File;

public class MusicFolderDateSort extends MusicFolderNameSort {

    @Override
    public String getSortKey() {
        return "music_folder_date";
    }

    /**
     * The flag is inverted because compare already yields newest first: a stored descending of
     * true keeps that order, while false makes sort reverse it to oldest first.
     */
    @Override
    public void setDescending(boolean descending) {
        super.setDescending(!descending);
    }

    @Override
    public int compare(MediaSet o1, MediaSet o2) {
        if (o1.getName() == null) {
            return o2.getName() == null ? 0 : 1;
        } else if (o2.getName() == null) {
            return -1;
        }

        File file1 = new File(o1.getName());
        long file1Date = file1.lastModified();

        File file2 = new File(o2.getName());
        long file2Date = file2.lastModified();

        long difftime = (file2Date) - (file1Date);

        if (difftime > 0) {
            return 1;
        } else if (difftime < 0) {
            return -1;
        } else {
            return super.compare(o1, o2);
        }
    }
}
