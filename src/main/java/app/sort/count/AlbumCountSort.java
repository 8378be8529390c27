/*
 * Orders sets by album count, largest first (counts 5 and 3 give 5 then 3), breaking ties by the
 * parent's case-insensitive name order.
 */
package app.sort.count;

import com.prisario.mediaplayer.entity.MediaSet;

public class AlbumCountSort extends ArtistNameCountSort {

    @Override
    public String getSortKey() {
        return "album_count";
    }

    @Override
    public int compare(MediaSet o1, MediaSet o2) {
        int res = o2.getAlbumCount() - o1.getAlbumCount();
        if (res == 0) {
            return super.compare(o1, o2);
        } else {
            return res;
        }
    }
}
