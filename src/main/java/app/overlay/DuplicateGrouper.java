package app.overlay;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaItemGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups videos that are copies of one another: the same size in bytes (getSize) and the
 * same duration (getDuration). Items of unknown size are never grouped. Groups keep the order of
 * the list, and each group lists its items in that order, so its first item is the one kept.
 */
public class DuplicateGrouper {

    public static List<MediaItemGroup> group(List<MediaItem> items) {
        Map<String, List<MediaItem>> copies = new LinkedHashMap<>();
        for (MediaItem item : items) {
            if (item.getSize() <= 0) {
                continue;
            }
            String key = item.getSize() + "_" + item.getDuration();
            List<MediaItem> list = copies.get(key);
            if (list == null) {
                list = new ArrayList<>();
                copies.put(key, list);
            }
            list.add(item);
        }
        List<MediaItemGroup> groups = new ArrayList<>();
        for (List<MediaItem> list : copies.values()) {
            if (list.size() > 1) {
                groups.add(new MediaItemGroup(groups.size() + 1, list));
            }
        }
        return groups;
    }
}
