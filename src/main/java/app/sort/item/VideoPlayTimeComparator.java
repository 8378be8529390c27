/*
 * Orders items by play time, largest first, with ties broken by case-insensitive title;
 * setDescending inverts the flag before passing it up.
 */
package app.sort.item;

import com.prisario.mediaplayer.entity.MediaItem;

public class VideoPlayTimeComparator extends VideoNameComparator {

    @Override
    public String getSortKey() {
        return "video_play_time";
    }


    @Override
    public void setDescending(boolean descending) {
        super.setDescending(!descending);
    }

    @Override
    public int compare(MediaItem musicItem1, MediaItem musicItem2) {
        // Play times 10 and 20 give 10, which returns 1, so the item with 20 sorts first.
        long result = musicItem2.getPlayTime() - musicItem1.getPlayTime();
        if (result > 0) {
            return 1;
        } else if (result < 0) {
            return -1;
        } else {
            return super.compare(musicItem1, musicItem2);
        }
    }
}
