/*
 * Orders media sets by music count, largest first, keeping the id-1 set at the front and breaking
 * count ties by date, then by sort value.
 */
package app.sort.set2;

import com.prisario.mediaplayer.entity.MediaSet;

public class AmountSetComparator extends DateSetComparator {

    @Override
    public String getSortKey() {
        return "amount";
    }

    @Override
    public int compare(MediaSet list1, MediaSet list2) {
        if (list1.getId() == 1 || list2.getId() == 1) {
            return super.compare(list1, list2);
        }
        int result = list2.getMusicCount() - list1.getMusicCount();
        return result == 0 ? super.compare(list1, list2) : result;
    }

}
