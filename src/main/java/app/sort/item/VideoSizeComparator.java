package app.sort.item;

import com.prisario.mediaplayer.entity.MediaItem;

public class VideoSizeComparator extends VideoNameComparator {


    @Override
    public String getSortKey() {
        return "video_size";
    }

    @Override
    public int compare(MediaItem musicItem1, MediaItem musicItem2) {
        // Orders by size: the smaller item sorts first, with ties falling back to
        // title order.
        long result = musicItem2.getSize() - musicItem1.getSize();
        if (result == 0) {
            return super.compare(musicItem1, musicItem2);
        } else if (result > 0) {
            return 1;
        } else {
            return -1;
        }
    }
}
