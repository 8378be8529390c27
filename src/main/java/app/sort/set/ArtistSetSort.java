/*
 * Orders sets by getDes ignoring case, with nulls last, using the parent's title order on equal
 * values.
 */
package app.sort.set;

import com.prisario.mediaplayer.entity.MediaSet;

public class ArtistSetSort extends TitleSetSort {

    @Override
    public String getSortKey() {
        return "artist";
    }

    @Override
    public int compare(MediaSet o1, MediaSet o2) {
        if (o1.getDes() == null) {
            // Two null values are not treated as equal here; the title comparison still decides
            // their order.
            return o2.getDes() == null ? super.compare(o1, o2) : 1;
        } else if (o2.getDes() == null) {
            return -1;
        }

        int res = o1.getDes().compareToIgnoreCase(o2.getDes());
        if (res == 0) {
            return super.compare(o1, o2);
        } else {
            return res;
        }
    }
}
