/*
 * Orders media items by modification date, newest first; equal dates go to DateComparator, whose
 * date check also ties and falls through to title order.
 */
package app.sort.item;

import com.prisario.mediaplayer.entity.MediaItem;

public class VideoDateComparator extends DateComparator {

    @Override
    public String getSortKey() {
        return "video_date";
    }

    @Override
    public void setDescending(boolean descending) {
        // Combined with DateComparator's own inversion, the flag reaches the base class unchanged.
        super.setDescending(!descending);
    }
    
    @Override
    public int compare(MediaItem musicItem1, MediaItem musicItem2) {
        long result = musicItem2.getDateModified() - musicItem1.getDateModified();
        if (result == 0) {
            return super.compare(musicItem1, musicItem2);
        } else if (result > 0) {
            return 1;
        } else {
            return -1;
        }
    }
}
