package app.sort.item;

import app.sort.ItemSort;
import com.prisario.mediaplayer.entity.MediaItem;

public class ArtistComparator extends ItemSort {

    @Override
    public String getSortKey() {
        return "artist";
    }

    @Override
    public int compare(MediaItem musicItem1, MediaItem musicItem2) {
        // A null artist sorts after any non-null one; two nulls compare as equal, leaving
        // them unordered among themselves.
        if (musicItem1.getArtist() == null) {
            return musicItem2.getArtist() == null ? 0 : 1;
        }
        if (musicItem2.getArtist() == null) {
            return -1;
        }
        return musicItem1.getArtist().compareToIgnoreCase(musicItem2.getArtist());
    }

}
