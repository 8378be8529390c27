/*
 * Builds the media-style notification for video playback: title, subtext, artwork, five transport
 * actions and a palette-based color, wrapped in a MediaStyle bound to the current media session.
 * Artwork and color come from palette type 1, falling back to the cached default icon and the
 * inherited darkened-color logic. Everything is read from PlaybackInfo at build time, so the
 * notification must be rebuilt to show a new play state.
 */
package app.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;

import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.model.image.palette.PaletteColors;
import com.lb.library.SdkUtil;

import app.mediasession.MediaSessionManager;
import app.playmode.PlayModeHelper;

import video.player.mediaplayer.hdvideoplayer.R;

public class MediaStyleNotificationBuilder extends ArtworkNotificationBuilder {

    public MediaStyleNotificationBuilder(Context context, boolean darkTheme) {
        super(context, darkTheme);
    }

    @SuppressLint("NewApi")
    @Override
    public Notification build(PlaybackInfo playbackInfo) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName());

        boolean minVersionO = SdkUtil.isAtLeastOreo();
        // CREATE NOTIFICATION CHANNEL
        if (minVersionO) {
            // Created once on Oreo and later and reused afterwards; the same id is set on the
            // builder below so the notification posts to it.
            NotificationChannel channel = notificationManager.getNotificationChannel("video_play_channel_1");
            if (channel == null) {
                channel = new NotificationChannel("video_play_channel_1", "Video channel_1", NotificationManager.IMPORTANCE_LOW);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }
        } else {
            builder.setDefaults(Notification.PRIORITY_DEFAULT);
        }

        PaletteColors paletteColors = playbackInfo.getPalette(1);
        builder.setContentTitle(playbackInfo.getTitle());
        builder.setSubText(playbackInfo.getSubText());
        // Uses the palette's bitmap when it has one; otherwise it uses the light-variant default
        // icon for type 1, loaded through the soft cache.
        builder.setLargeIcon(paletteColors.hasBitmap() ? paletteColors.getBitmap() : loadCachedBitmap(playbackInfo.getDefaultIconRes(1, false)));
        // Action order fixes indices 0 to 4 as play mode, previous, play/pause, next and stop; the
        // compact view below refers to these indices.
        builder.addAction(PlayModeHelper.getModeIconWhite(AudioController.getInstance().getPlayMode()), "Random", playbackInfo.getShuffleIntent(context));
        builder.addAction(R.drawable.video_previous_black, "PREVIOUS", playbackInfo.getPreviousIntent(context));
        boolean playing = playbackInfo.isPlaying();
        // Icon and label follow the play state at build time.
        builder.addAction(playing ? R.drawable.video_pause_black : R.drawable.video_play_black, playing ? "PAUSE" : "PLAY", playbackInfo.getPlayPauseIntent(context));
        builder.addAction(R.drawable.video_next_black, "NEXT", playbackInfo.getNextIntent(context));
        builder.addAction(R.drawable.video_close_black, "STOP", playbackInfo.getStopIntent(context));
        builder.setContentIntent(playbackInfo.getContentIntent(context));
        builder.setSmallIcon(playbackInfo.getSmallIcon());
        builder.setOngoing(true);
        builder.setTicker(playbackInfo.getTitle());
        builder.setPriority(2);
        builder.setChannelId("video_play_channel_1");
        builder.setWhen(System.currentTimeMillis());
        builder.setOnlyAlertOnce(false);
        builder.setShowWhen(false);
        builder.setNumber(0);

        boolean needHackForXiaoMi = false;
        // On MIUI running Android P, color and colorizing are left unset; elsewhere the color is
        // the palette's darkened swatch or the theme default.
        if (SdkUtil.isMiui() && Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            needHackForXiaoMi = true;
        }
        if (!needHackForXiaoMi) {
            builder.setColor(getDefaultColor(paletteColors));
            builder.setColorized(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        // MEDIA STYLE NOTIFICATION
        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
        mediaStyle.setShowCancelButton(true);
        mediaStyle.setCancelButtonIntent(playbackInfo.getStopIntent(context));
        // Indices 1, 2 and 3 are previous, play/pause and next in the action order above.
        mediaStyle.setShowActionsInCompactView(1, 2, 3);

        MediaSessionCompat sessionCompat = MediaSessionManager.getInstance().getSession();
        // Without a session the style is built with no token, so the notification is not linked to
        // a media session.
        if (sessionCompat != null) {
            mediaStyle.setMediaSession(sessionCompat.getSessionToken());
        }
        // mediaStyle.build() produces the notification through this attached builder, with the
        // media style applied.
        mediaStyle.setBuilder(builder);

        return mediaStyle.build();
    }

}
