/*
 * Orders media items by ascending track number, falling back to case-insensitive title order when
 * the numbers match.
 */
package app.sort.item;

import com.prisario.mediaplayer.entity.MediaItem;

public class TrackComparator extends TitleComparator {

    @Override
    public String getSortKey() {
        return "track";
    }

    @Override
    public int compare(MediaItem musicItem1, MediaItem musicItem2) {
        // Tracks 3 and 5 give -2, so track 3 sorts first.
        int result = musicItem1.getTrackNumber() - musicItem2.getTrackNumber();
        return result == 0 ? super.compare(musicItem1, musicItem2) : result;

    }
}
