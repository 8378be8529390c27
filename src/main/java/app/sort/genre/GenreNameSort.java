/*
 * Orders genre sets by name ignoring case; null names sort after every other name and compare
 * equal to each other.
 */
package app.sort.genre;

import com.prisario.mediaplayer.entity.MediaSet;

import app.sort.SetSort;

public class GenreNameSort extends SetSort {

    @Override
    public String getSortKey() {
        return "genres";
    }

    @Override
    public int compare(MediaSet o1, MediaSet o2) {
        if (o1.getName() == null) {
            return o2.getName() == null ? 0 : 1;
        } else if (o2.getName() == null) {
            return -1;
        }
        return o1.getName().compareToIgnoreCase(o2.getName());
    }
}
