/*
 * Uses TitleComparator's case-insensitive title order under the video_name sort key.
 */
package app.sort.item;

public class VideoNameComparator extends TitleComparator {

    @Override
    public String getSortKey() {
        return "video_name";
    }

}
