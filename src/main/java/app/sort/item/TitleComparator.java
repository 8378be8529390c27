package app.sort.item;

import app.sort.ItemSort;
import com.prisario.mediaplayer.entity.MediaItem;

public class TitleComparator extends ItemSort {

    @Override
    public String getSortKey() {
        return "title";
    }

    @Override
    public int compare(MediaItem musicItem1, MediaItem musicItem2) {
        // A null title sorts after any non-null title; two nulls compare as equal. Other titles
        // are compared ignoring case.
        if (musicItem1.getTitle() == null) {
            return musicItem2.getTitle() == null ? 0 : 1;
        }
        if (musicItem2.getTitle() == null) {
            return -1;
        }
        return musicItem1.getTitle().compareToIgnoreCase(musicItem2.getTitle());
    }

}
