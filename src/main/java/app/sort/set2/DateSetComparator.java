/*
 * Orders media sets by date, newest first, keeping the id-1 set first and ordering equal dates by
 * the inherited sort value.
 */
package app.sort.set2;

import com.prisario.mediaplayer.entity.MediaSet;

public class DateSetComparator extends DefaultSetComparator {

    @Override
    public String getSortKey() {
        return "default";
    }

    @Override
    public int compare(MediaSet list1, MediaSet list2) {
        if (list1.getId() == 1 || list2.getId() == 1) {
            return super.compare(list1, list2);
        } else {
            // Dates 5 and 9 give 4, which returns 1, so the date-9 set sorts first.
            long result = list2.getDate() - list1.getDate();
            if (result > 0) {
                return 1;
            } else if (result < 0) {
                return -1;
            } else {
                return super.compare(list1, list2);
            }
        }

    }
}
