/*
 * Orders media items by modification date, older first, with ties broken by title; setDescending
 * inverts the flag before passing it up.
 */
package app.sort.item;

import com.prisario.mediaplayer.entity.MediaItem;

public class DateComparator extends TitleComparator {

    @Override
    public String getSortKey() {
        return "date";
    }

    // Reverses the requested direction
    @Override
    public void setDescending(boolean descending) {
        super.setDescending(!descending);
    }

    @Override
    public int compare(MediaItem musicItem1, MediaItem musicItem2) {
        long result = musicItem2.getDateModified() - musicItem1.getDateModified();
        if (result > 0) {
            return -1;
        } else if (result < 0) {
            return 1;
        } else {
            // Equal dates use case-sensitive compareTo here, not the parent's case-insensitive
            // title compare.
            return musicItem1.getTitle().compareTo(musicItem2.getTitle());
        }
    }
}
