/*
 * Read-only view of the current playback that the notification builders query at build time:
 * display text, play state, artwork palettes, fallback icon resources, and the PendingIntents
 * wired to actions and taps.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.Context;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.model.image.palette.PaletteColors;

public interface PlaybackInfo {

    int getSmallIcon();

    boolean isPlaying();

    boolean isPlaybackReady();

    boolean isLiked();

    String getTitle();

    String getSubtitle();

    String getSubText();

    /**
     * The builders shown pass type 1 for the large icon and 0 for the RemoteViews image;
     * getDefaultIconRes takes the same types.
     */
    PaletteColors getPalette(int type);

    int getDefaultIconRes(int type, boolean isDarkTheme);

    PendingIntent getContentIntent(Context context);

    PendingIntent getSettingsIntent(Context context);

    PendingIntent getOpenIntent(Context context);

    PendingIntent getPreviousIntent(Context context);

    PendingIntent getNextIntent(Context context);

    PendingIntent getStopIntent(Context context);

    PendingIntent getShuffleIntent(Context context);

    PendingIntent getPlayPauseIntent(Context context);

    PendingIntent getAppIntent(Context context);

    MediaItem getMediaItem();
}
