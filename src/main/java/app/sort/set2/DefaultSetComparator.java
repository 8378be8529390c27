/*
 * Base set order that the other set comparators fall back on: the id-1 check, then ascending sort
 * value.
 */
package app.sort.set2;

import app.sort.SetSort;
import com.prisario.mediaplayer.entity.MediaSet;

public class DefaultSetComparator extends SetSort {

    @Override
    public String getSortKey() {
        return "default";
    }

    // The set with id 1 always sorts first
    @Override
    public int compare(MediaSet list1, MediaSet list2) {
        if (list1.getId() == 1) {
            return -1;
        }
        if (list2.getId() == 1) {
            return 1;
        }
        // Sort values 2 and 7 give -5, so the set with 2 comes first.
        return list1.getSort() - list2.getSort();
    }

}
