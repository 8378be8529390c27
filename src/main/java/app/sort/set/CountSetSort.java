/*
 * Orders sets by music count, largest first, with equal counts ordered by the parent's
 * case-insensitive title comparison.
 */
package app.sort.set;

import com.prisario.mediaplayer.entity.MediaSet;

public class CountSetSort extends TitleSetSort {

    @Override
    public String getSortKey() {
        return "count(musictbl._id)";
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
