/*
 * Builds the playback notification as a standard media-style notification. On API 26 and above it
 * first makes sure a low-importance channel exists. It then fills the title, text and large
 * artwork from the PlaybackInfo and adds five actions in a fixed order. Finally it wraps the
 * builder in MediaStyle, attaching the media session token when a session exists. The compact-view
 * indices given to MediaStyle point into that action order, so adding, removing or reordering
 * actions changes which buttons stay visible when the notification is collapsed.
 */
package app.notification.style;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.prisario.music.model.image.palette.PaletteColors;
import com.lb.library.SdkUtil;

import app.notification.ArtworkNotificationBuilder;
import app.notification.PlaybackInfo;
import app.mediasession.MediaSessionManager;

import video.player.mediaplayer.hdvideoplayer.R;

public class MediaStyleNotification extends ArtworkNotificationBuilder {

    public MediaStyleNotification(Context context, boolean thumb) {
        super(context, thumb);
    }

    @Override
    public Notification build(PlaybackInfo playInfo) {
        // The package name passed here as the channel id is replaced by the setChannelId call
        // further down, so the notification ends up on the channel created below.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName());
        String channelId = "music_play_channel_1";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Checking first lets repeated builds reuse the existing channel; changing channelId
            // would register a second, separate channel.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel channel = new NotificationChannel(channelId, "Music channel_1", NotificationManager.IMPORTANCE_LOW);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }
        } else {
            // Before Oreo there are no channels, and zero defaults means no default sound,
            // vibration or lights are added.
            builder.setDefaults(0);
        }

        PaletteColors paletteColors = playInfo.getPalette(1);
        builder.setContentTitle(playInfo.getTitle());
        builder.setContentText(playInfo.getSubtitle() + "-" + playInfo.getSubText());
        // When the palette carries no bitmap, the large icon falls back to a cached bitmap of the
        // default icon resource for palette index 1.
        Bitmap bitmap = paletteColors.hasBitmap() ? paletteColors.getBitmap() : loadCachedBitmap(playInfo.getDefaultIconRes(1, false));
        builder.setLargeIcon(bitmap);
        // like
        if (playInfo.isPlaybackReady()) {
            // Actions are indexed in the order they are added: 0 favorite, 1 previous, 2
            // play/pause, 3 next, 4 stop. The favorite icon follows isPlaybackReady, while both
            // branches fire the same app intent.
            builder.addAction(R.drawable.notify_favorite_new, "FAVORITE", playInfo.getAppIntent(context));
        } else {
            builder.addAction(R.drawable.notify_unfavorite_new, "UNFAVORITE", playInfo.getAppIntent(context));
        }
        // previous
        builder.addAction(R.drawable.notify_previous_new, "PREVIOUS", playInfo.getPreviousIntent(context));
        // play
        if (playInfo.isPlaying()) {
            // Both branches share the play-pause intent; only the icon and label reflect the
            // current state, so the notification has to be rebuilt whenever playing changes.
            builder.addAction(R.drawable.notify_pause_new, "PAUSE", playInfo.getPlayPauseIntent(context));
        } else {
            builder.addAction(R.drawable.notify_play_new, "PLAY", playInfo.getPlayPauseIntent(context));
        }
        // next
        builder.addAction(R.drawable.notify_next_new, "NEXT", playInfo.getNextIntent(context));
        // stop
        builder.addAction(R.drawable.notify_close_new, "STOP", playInfo.getStopIntent(context));
        builder.setContentIntent(playInfo.getSettingsIntent(context));
        builder.setSmallIcon(playInfo.getSmallIcon());
        builder.setOngoing(true);
        builder.setTicker(playInfo.getTitle());
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setChannelId(channelId);
        builder.setWhen(System.currentTimeMillis());
        // The current time is still stored with setWhen, but it is hidden from the user.
        builder.setShowWhen(false);
        builder.setOnlyAlertOnce(false);
        builder.setNumber(0);

        // Colorizing is skipped only on API 28 devices that SdkUtil flags. Everywhere else the
        // palette default color is applied with colorized set.
        final boolean useQ = SdkUtil.disablesColorizedNotification() && Build.VERSION.SDK_INT == Build.VERSION_CODES.P;
        if (!useQ) {
            // The color comes from getDefaultColor applied to palette index 1, and setColorized
            // tints the whole notification with it.
            builder.setColor(getDefaultColor(paletteColors));
            builder.setColorized(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        MediaStyle mediaStyle = new MediaStyle();
        mediaStyle.setShowCancelButton(true);
        mediaStyle.setCancelButtonIntent(playInfo.getStopIntent(context));
        // Indices 1, 2 and 3 select previous, play/pause and next from the action order above.
        mediaStyle.setShowActionsInCompactView(1, 2, 3);
        MediaSessionCompat mediaSessionCompat = MediaSessionManager.getInstance().getSession();
        // Without a session, the style is still applied but is not linked to any media session.
        if (mediaSessionCompat != null) {
            mediaStyle.setMediaSession(mediaSessionCompat.getSessionToken());
        }
        // MediaStyle builds through the attached builder, so every builder setting above must be
        // made before this call.
        mediaStyle.setBuilder(builder);
        return mediaStyle.build();
    }

}
