/*
 * Orders media sets by name with case-sensitive compareTo, leaving the id-1 set first and breaking
 * name ties by sort value.
 */
package app.sort.set2;

import com.prisario.mediaplayer.entity.MediaSet;

public class NameSetComparator extends DefaultSetComparator {

    @Override
    public String getSortKey() {
        return "name";
    }

    @Override
    public int compare(MediaSet list1, MediaSet list2) {
        if (list1.getId() == 1 || list2.getId() == 1) {
            return super.compare(list1, list2);
        }
        int result = list1.getName().compareTo(list2.getName());
        return result == 0 ? super.compare(list1, list2) : result;
    }

}
