/*
 * Orders items by year, latest first, then by case-insensitive title.
 */
package app.sort.item;

import com.prisario.mediaplayer.entity.MediaItem;

public class YearComparator extends TitleComparator {

    @Override
    public String getSortKey() {
        return "year";
    }

    @Override
    public int compare(MediaItem musicItem1, MediaItem musicItem2) {
        // Years 2000 and 2010 give 10, so the 2010 item sorts first.
        int result = musicItem2.getYear() - musicItem1.getYear();
        return result == 0 ? super.compare(musicItem1, musicItem2) : result;
    }
}
