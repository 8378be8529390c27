/*
 * Decides whether a media item falls under an exclusion rule. Music items are tested against the
 * user's settings for minimum duration, minimum size and the ringtone flag, while other items use
 * fixed limits. The settings are read once when the filter is built, so a new instance is needed
 * to see changed preferences.
 */
package app.media.sync;

import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.ListUtil;

import app.overlay.MusicPreferences;

public class ExcludedMediaFilter implements ListUtil.Filter<MediaItem> {

    private boolean skipShort;
    private int minDuration;
    private boolean skipSmall;
    private int minSize;
    private boolean skipMusic;

    public ExcludedMediaFilter() {
        skipShort = MusicPreferences.getInstance().isIgnore60Seconds();
        minDuration = MusicPreferences.getInstance().getExcludeDuration();
        skipSmall = MusicPreferences.getInstance().isIgnore50K();
        minSize = MusicPreferences.getInstance().getExcludeSize();
        skipMusic = MusicPreferences.getInstance().isIgnoreRingtone();
    }

    @Override
    public boolean accept(MediaItem item) {
        // Each music rule applies only when its toggle is on; with skipShort set and minDuration
        // 60000, an item of duration 45000 returns true.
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
        } else {
            // Non-music items with a duration of 1000 ms or less, or a non-positive size, are
            // always excluded.
            if (item.getDuration() <= 1000) {
                return true;
            }
            if (item.getSize() <= 0) {
                return true;
            }
        }
        return false;
    }
}
