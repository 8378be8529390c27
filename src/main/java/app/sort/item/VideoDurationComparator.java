package app.sort.item;

import com.prisario.mediaplayer.entity.MediaItem;

public class VideoDurationComparator extends VideoNameComparator {


    @Override
    public String getSortKey() {
        return "video_duration";
    }

    @Override
    public int compare(MediaItem musicItem1, MediaItem musicItem2) {
        // Orders by play count, not duration: the lower count sorts first, with ties falling back
        // to title order.
        long result = musicItem2.getPlayCount() - musicItem1.getPlayCount();
        if (result == 0) {
            return super.compare(musicItem1, musicItem2);
        } else if (result > 0) {
            return 1;
        } else {
            return -1;
        }
    }
}
