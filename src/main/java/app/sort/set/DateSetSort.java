/*
 * Orders sets by getDate, newest first, then by title on equal dates.
 */
package app.sort.set;

import com.prisario.mediaplayer.entity.MediaSet;

public class DateSetSort extends TitleSetSort {

    @Override
    public String getSortKey() {
        return "max(date)";
    }

    /**
     * Inverted because compare is already newest first: a stored descending of true keeps it,
     * while false makes sort reverse it to oldest first.
     */
    @Override
    public void setDescending(boolean descending) {
        super.setDescending(!descending);
    }

    @Override
    public int compare(MediaSet o1, MediaSet o2) {
        long difftime = ((o2.getDate()) - (o1.getDate()));
        if (difftime > 0) {
            return 1;
        } else if (difftime < 0) {
            return -1;
        } else {
            return super.compare(o1, o2);
        }
    }

}
