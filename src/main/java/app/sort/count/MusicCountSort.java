/*
 * Orders sets by music count, largest first, since o2 minus o1 is positive when o2 has more; equal
 * counts fall back to case-insensitive name order.
 */
package app.sort.count;

import com.prisario.mediaplayer.entity.MediaSet;

public class MusicCountSort extends ArtistNameCountSort {

    @Override
    public String getSortKey() {
        return "music_count";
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
