package app.sort.item;

import com.prisario.mediaplayer.entity.MediaItem;

public class VideoDurationComparator extends VideoNameComparator {


    @Override
    public String getSortKey() {
        return "video_duration";
    }

    @Override
    public int compare(MediaItem musicItem1, MediaItem musicItem2) {
        // Orders by duration: the shorter item sorts first, with ties falling back
        // to title order.
        long result = musicItem2.getDuration() - musicItem1.getDuration();
        if (result == 0) {
            return super.compare(musicItem1, musicItem2);
        } else if (result > 0) {
            return 1;
        } else {
            return -1;
        }
    }
}
