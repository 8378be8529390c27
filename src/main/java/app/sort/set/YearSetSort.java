/*
 * Orders sets by year, latest first (1999 and 2005 give 6, placing 2005 first), then by title on
 * equal years.
 */
package app.sort.set;

import com.prisario.mediaplayer.entity.MediaSet;

public class YearSetSort extends TitleSetSort {

    @Override
    public String getSortKey() {
        return "year";
    }

    @Override
    public int compare(MediaSet o1, MediaSet o2) {
        int res = o2.getYear() - o1.getYear();
        if (res == 0) {
            return super.compare(o1, o2);
        } else {
            return res;
        }
    }
}
