/*
 * Builds a media-item comparator from stored music or video sort preferences and sorts lists with
 * it. create reads the style string and reverse flag, picks the matching subclass and hands it the
 * flag. sort orders a list ascending, then reverses it when the flag is set. Type 0 means music
 * and any other value means video.
 */
package app.sort;

import com.prisario.mediaplayer.entity.MediaItem;

import app.sort.item.AlbumComparator;
import app.sort.item.ArtistComparator;
import app.sort.item.DateComparator;
import app.sort.item.FolderPathComparator;
import app.sort.item.TitleComparator;
import app.sort.item.TrackComparator;
import app.sort.item.YearComparator;
import app.sort.item.VideoDateComparator;
import app.sort.item.VideoDurationComparator;
import app.sort.item.VideoNameComparator;
import app.sort.item.VideoPlayTimeComparator;
import app.sort.item.VideoSizeComparator;
import app.overlay.MusicPreferences;
import app.overlay.PlayerPrefs;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Subclasses supply compare and getSortKey; this class only holds the reverse flag and applies it
 * after sorting.
 */
public abstract class ItemSort implements Sortable<MediaItem>, Comparator<MediaItem> {
    /**
     * 是否降序
     */
    private boolean descending;

    /**
     * 获取排序器
     */
    public static ItemSort create(int type, int folderId) {
        ItemSort sort;
        boolean descending;
        // Music styles are read per folderId; null or unrecognised style strings fall through to
        // title order.
        if (type == 0) { // 音乐
            String value = MusicPreferences.getInstance().getSortStyle(folderId);
            descending = MusicPreferences.getInstance().isSortReverse(folderId);
            if ("year".equals(value)) {
                sort = new YearComparator();
            } else if ("album".equals(value)) {
                sort = new AlbumComparator();
            } else if ("artist".equals(value)) {
                sort = new ArtistComparator();
            } else if ("date".equals(value)) {
                sort = new DateComparator();
            } else if ("folder_path".equals(value)) {
                sort = new FolderPathComparator();
            } else if ("track".equals(value)) {
                sort = new TrackComparator();
            } else { // title
                sort = new TitleComparator();
            }
        } else { // 视频
            // For folderId -2 the play-time comparator is returned at once, so the video
            // preferences are ignored and its flag stays at the default false.
            if (folderId == -2) { // 最多观看
                return new VideoPlayTimeComparator();
            }
            String value = PlayerPrefs.getInstance().getSortStyle();
            descending = PlayerPrefs.getInstance().isSortReverse();
            if ("video_size".equals(value)) {
                sort = new VideoSizeComparator();
            } else if ("video_duration".equals(value)) {
                sort = new VideoDurationComparator();
            } else if ("video_date".equals(value)) {
                sort = new VideoDateComparator();
            } else { // video_name
                sort = new VideoNameComparator();
            }
        }
        sort.setDescending(descending);
        return sort;
    }

    /**
     * Because reversing follows a stable sort, items the comparator ties on also end up in
     * reversed relative order.
     */
    public void sort(List<MediaItem> list) {
        Collections.sort(list, this);
        if (this.descending) {
            Collections.reverse(list);
        }
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
    }
}
