/*
 * Flags stored items as invalid when they are music items that hit the same preference rules as
 * ExcludedMediaFilter, or when their file no longer exists on disk. The preferences are read once,
 * in the constructor.
 */
package app.media.sync;

import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.FileUtil;
import com.lb.library.ListUtil;

import app.overlay.MusicPreferences;

public class InvalidMediaFilter implements ListUtil.Filter<MediaItem> {

    private boolean skipShort;
    private int minDuration;
    private boolean skipSmall;
    private int minSize;
    private boolean skipMusic;

    public InvalidMediaFilter() {
        skipShort = MusicPreferences.getInstance().isIgnore60Seconds();
        minDuration = MusicPreferences.getInstance().getExcludeDuration();
        skipSmall = MusicPreferences.getInstance().isIgnore50K();
        minSize = MusicPreferences.getInstance().getExcludeSize();
        skipMusic = MusicPreferences.getInstance().isIgnoreRingtone();
    }

    @Override
    public boolean accept(MediaItem item) {
        if (item.isMusic()) {
            if (skipShort && item.getDuration() < minDuration) {
                return true;
            }
            if (skipSmall && item.getSize() < minSize) {
                return true;
            }
            if (skipMusic && item.isRingtone()) {
                return true;
            }
        }
        // Items with source type 3, and videos with source type 0, skip the file-existence test,
        // so they return false unless a music rule matched above.
        if (item.getSourceType() != 3 && !(item.isVideo() && item.getSourceType() == 0)) {
            return !FileUtil.exists(item.getFilePath());
        }
        return false;
    }
}
