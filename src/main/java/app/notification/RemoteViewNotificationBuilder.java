/*
 * Builds a notification whose content view is a custom RemoteViews layout with previous,
 * play/pause, next and exit buttons, an image and two text lines. The factory picks it for
 * non-music items below Lollipop. Like the other builders, it reads everything from PlaybackInfo
 * once, so a play-state change needs a rebuild.
 */
package app.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import video.player.mediaplayer.hdvideoplayer.R;

public class RemoteViewNotificationBuilder extends NotificationBuilder {

    public RemoteViewNotificationBuilder(Context context, boolean darkTheme) {
        super(context, darkTheme);
    }

    @Override
    public Notification build(PlaybackInfo playbackInfo) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_layout_video);

        // Each button id is bound to its PendingIntent; the play/pause view also gets its icon
        // further down.
        remoteViews.setOnClickPendingIntent(R.id.notify_play_pre, playbackInfo.getPreviousIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.notify_play_pause, playbackInfo.getPlayPauseIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.notify_next, playbackInfo.getNextIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.notify_exit, playbackInfo.getStopIntent(context));

        Bitmap bitmap = playbackInfo.getPalette(0).getBitmap();
        // A recycled bitmap cannot be drawn, so a recycled or missing bitmap falls back to the
        // default icon for type 0 in the theme's variant.
        if (bitmap != null && !bitmap.isRecycled()) {
            remoteViews.setImageViewBitmap(R.id.notify_image, bitmap);
        } else {
            remoteViews.setImageViewResource(R.id.notify_image, playbackInfo.getDefaultIconRes(0, darkTheme));
        }

        remoteViews.setImageViewResource(R.id.notify_play_pause, playbackInfo.isPlaying() ? R.drawable.notify_pause_selector : R.drawable.notify_play_selector);
        remoteViews.setTextViewText(R.id.notify_text, playbackInfo.getTitle());
        remoteViews.setTextViewText(R.id.notify_msg, playbackInfo.getSubtitle());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName());
        builder.setContentTitle(playbackInfo.getTitle());
        builder.setSubText(playbackInfo.getSubText());
        builder.setCustomContentView(remoteViews);
        builder.setContentIntent(playbackInfo.getContentIntent(context));
        builder.setSmallIcon(playbackInfo.getSmallIcon());
        builder.setLargeIcon(playbackInfo.getPalette(1).getBitmap());
        builder.setOngoing(true);
        builder.setTicker(playbackInfo.getTitle());
        builder.setPriority(2);
        // Same channel id as the media-style builder, but this builder creates no channel; below
        // Lollipop, where the factory picks it, channels do not exist.
        builder.setChannelId("video_play_channel_1");
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(false);
        builder.setOnlyAlertOnce(false);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        return builder.build();
    }
}
