package app.sort.set;

import com.prisario.mediaplayer.entity.MediaSet;

import app.sort.SetSort;

public class TitleSetSort extends SetSort {

    @Override
    public String getSortKey() {
        return "title";
    }

    /**
     * Items with a null name go last, and the rest compare ignoring case. Two null names return 1
     * both ways, which breaks comparator symmetry.
     */
    @Override
    public int compare(MediaSet o1, MediaSet o2) {
        if (o1.getName() == null) {
            return 1;
        } else if (o2.getName() == null) {
            return -1;
        }
        return o1.getName().compareToIgnoreCase(o2.getName());
    }
}
