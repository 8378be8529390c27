/*
 * Stores and reads the playlist limit, which is either a time window in milliseconds or, when the
 * stored window is 0, a track count. setLimit maps a menu index to a window and writes it, plus
 * the count in count mode, in one putAll. It then notifies the audio controller and dispatches a
 * LimitChangeListener event. getLimitIndex and getLimitText map the stored window back to an index
 * and a label, while withLimitSuffix and getTimeCondition build text from the count or from a
 * cutoff time.
 */
package app.media.playlist;

import android.content.Context;

import app.overlay.MusicPreferences;
import com.prisario.mediaplayer.player.module.AudioController;
import com.lb.library.prefs.PreferenceStore;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import video.player.mediaplayer.hdvideoplayer.R;

public class PlaylistLimits {
    /**
     * Appends " limit N" only in count mode with a positive count, e.g. a count of 50 gives base +
     * " limit 50"; otherwise base comes back unchanged.
     */
    public static String withLimitSuffix(String base) {
        int track = getEffectiveTrackLimit();
        if (track > 0) {
            base = base + " limit " + String.valueOf(track);
        }
        return base;
    }

    /**
     * Inverse of setLimit: preset windows give 0 to 5, -1 (no limit) gives 6, and any other value,
     * including count mode's 0, gives 7.
     */
    public static int getLimitIndex() {
        long limit = getLimitDuration();
        if(limit == TimeUnit.DAYS.toMillis(1)) {
            return 0;
        }
        if(limit == TimeUnit.DAYS.toMillis(7)) {
            return 1;
        }
        if(limit == TimeUnit.DAYS.toMillis(30)) {
            return 2;
        }
        if(limit == TimeUnit.DAYS.toMillis(90)) {
            return 3;
        }
        if(limit == TimeUnit.DAYS.toMillis(180)) {
            return 4;
        }
        if(limit == TimeUnit.DAYS.toMillis(360)) {
            return 5;
        }
        if(limit == -1) {
            return 6;
        }
        return 7;
    }

    public static int getTrackLimit() {
        // -1 is returned when no count has been stored.
        return MusicPreferences.getInstance().getInt("preference_playlist_track_limit", -1);
    }

    public static String getLimitText(Context context) {
        int resId;
        long limit = getLimitDuration();
        if(limit == TimeUnit.DAYS.toMillis(1)) {
            resId = R.string.playlist_limit_day;
        }
        else if(limit == TimeUnit.DAYS.toMillis(7)) {
            resId = R.string.playlist_limit_week;
        }
        else if(limit == TimeUnit.DAYS.toMillis(30)) {
            resId = R.string.playlist_limit_month;
        }
        else if(limit == TimeUnit.DAYS.toMillis(90)) {
            resId = R.string.playlist_limit_month_3;
        }
        else if(limit == TimeUnit.DAYS.toMillis(180)) {
            resId = R.string.playlist_limit_month_6;
        }
        else if(limit == TimeUnit.DAYS.toMillis(360)) {
            resId = R.string.playlist_limit_year;
        }
        else if(limit == -1) {
            resId = R.string.playlist_limit_forever;
        }
        else {
            // In count mode the label is the bare number, e.g. "50"; a count of zero or less falls
            // back to the default track-limit string.
            int track = getEffectiveTrackLimit();
            if (track > 0) {
                return String.valueOf(track);
            }
            resId = R.string.playlist_track_limit_default;
        }
        return context.getString(resId);
    }

    public static int getEffectiveTrackLimit() {
        // A count applies only when the window is 0; any time window, or -1, makes this -1.
        if (getLimitDuration() == 0) {
            return getTrackLimit();
        }
        return -1;
    }

    /**
     * Returns the stored window when one exists or when no count exists, defaulting to 180 days; 0
     * comes only from a count stored without a window. Since setLimit always writes the window,
     * after it runs the stored value is returned.
     */
    public static long getLimitDuration() {
        PreferenceStore prefs = MusicPreferences.getInstance();
        // Only a track-count limit stored, no time limit: treat as "limit by count"
        if (prefs.contains("playlist_track_limit_time") || !prefs.contains("preference_playlist_track_limit")) {
            return prefs.getLong("playlist_track_limit_time", TimeUnit.DAYS.toMillis(180));
        }
        return 0;
    }

    /**
     * Indexes 0 to 6 pick the presets in the order getLimitIndex uses; any other index picks count
     * mode, with window 0, and stores track.
     */
    public static void setLimit(int index, int track) {
        long limit;
        switch (index) {
            case 0: {
                limit = TimeUnit.DAYS.toMillis(1);
                break;
            }
            case 1: {
                limit = TimeUnit.DAYS.toMillis(7);
                break;
            }
            case 2: {
                limit = TimeUnit.DAYS.toMillis(30);
                break;
            }
            case 3: {
                limit = TimeUnit.DAYS.toMillis(90);
                break;
            }
            case 4: {
                limit = TimeUnit.DAYS.toMillis(180);
                break;
            }
            case 5: {
                limit = TimeUnit.DAYS.toMillis(360);
                break;
            }
            case 6: {
                limit = -1;
                break;
            }
            default: {
                limit = 0;
                break;
            }
        }
        // Outside count mode an older count stays stored but is ignored, because
        // getEffectiveTrackLimit needs a window of 0.
        Map<String, Object> map = new HashMap<>();
        map.put("playlist_track_limit_time", limit);
        if(limit == 0) {
            map.put("preference_playlist_track_limit", track);
        }
        MusicPreferences.getInstance().putAll(map);
        AudioController.getInstance().notifyListChanged();

        AudioController.getInstance().dispatchEvent( new LimitChangeListener());
    }

    /**
     * For a positive window, appends the cutoff time now minus the window, e.g. a one-day window
     * of 86,400,000 ms at now = 1,000,000,000,000 appends 999,913,600,000; for no limit (-1) or
     * count mode (0) the forever text is returned.
     */
    public static String getTimeCondition(String day, String forever){
        String value = forever;
        long limit = getLimitDuration();
        if(limit > 0) {
            value = day + (System.currentTimeMillis() - limit);
        }
        return value;
    }

    /**
     * Carries no data; setLimit dispatches a new instance to signal that the limit changed.
     */
    public static final class LimitChangeListener {
    }
}
