/*
 * Base of the notification builders: it holds the context, the system NotificationManager and the
 * theme flag, and offers a factory that picks a concrete builder. Subclasses implement build.
 * getDefaultColor supplies the theme's background color, which ArtworkNotificationBuilder can
 * replace with a palette color.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.prisario.music.model.image.palette.PaletteColors;
import com.prisario.mediaplayer.player.module.AudioController;
import com.lb.library.SdkUtil;

import app.notification.style.MediaStyleNotification;
import app.notification.style.PaletteDarkNotification;
import app.notification.style.RemoteNotification;
import app.overlay.MusicPreferences;

public abstract class NotificationBuilder {
    protected final boolean darkTheme;
    protected Context context;
    protected NotificationManager notificationManager;

    protected NotificationBuilder(Context context, boolean darkTheme) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.darkTheme = darkTheme;
    }

    // CREATE CORRECT PLAYBACK BUILDER
    public static NotificationBuilder create(Context context, PlaybackInfo playbackInfo, boolean darkTheme) {

        // Checked first, so on Oreo and later player type 2 gets the float builder regardless of
        // the media item.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AudioController.getInstance().getPlaybackStatus().getPlayerType() == 2)
            return new FloatNotificationBuilder(context, darkTheme);

        // For music, the media-style class is used when the platform has the old style and
        // "old_notification" is off. Otherwise "color_notification" (default on) picks the
        // palette-dark class, and the remote-view class is the last case. Other items get
        // RemoteViews below Lollipop and the media-style builder from Lollipop on.
        if (playbackInfo.getMediaItem().isMusic())
            if (SdkUtil.hasOldNotificationStyle() && !MusicPreferences.getInstance().getBoolean("old_notification", false))
                return new MediaStyleNotification(context, darkTheme);
            else if (MusicPreferences.getInstance().getBoolean("color_notification", true))
                return new PaletteDarkNotification(context, darkTheme);
            else return new RemoteNotification(context, darkTheme);
        else
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? new RemoteViewNotificationBuilder(context, darkTheme) : new MediaStyleNotificationBuilder(context, darkTheme);
    }

    public abstract Notification build(PlaybackInfo playbackInfo);

    protected int getDefaultColor(PaletteColors paletteColors) {
        if (darkTheme) {
            // Dark theme returns a fixed color only on Android P with a dark notification shade,
            // and transparent otherwise; light theme gets its own fixed color.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && SdkUtil.hasDarkNotificationShade()) {
                return 0xff262626;
            }
            return Color.TRANSPARENT;
        }
        return 0xfff5f5f5;
    }

}
