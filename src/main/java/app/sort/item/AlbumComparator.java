package app.sort.item;

import app.sort.ItemSort;
import com.prisario.mediaplayer.entity.MediaItem;

public class AlbumComparator extends ItemSort {

    @Override
    public String getSortKey() {
        return "album";
    }

    @Override
    public int compare(MediaItem musicItem1, MediaItem musicItem2) {
        // A null album sorts after any non-null one; two null albums compare as equal.
        if (musicItem1.getAlbum() == null) {
            return musicItem2.getAlbum() == null ? 0 : 1;
        }
        if (musicItem2.getAlbum() == null) {
            return -1;
        }
        return musicItem1.getAlbum().compareToIgnoreCase(musicItem2.getAlbum());
    }

}
