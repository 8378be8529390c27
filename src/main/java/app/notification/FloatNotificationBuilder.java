/*
 * Builds the ongoing notification shown while video plays in a floating window: a small icon and a
 * fixed message, with no actions and no content intent. On Oreo and later it posts to
 * "video_float_channel", which it creates on first use and reuses afterwards.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lb.library.SdkUtil;

import video.player.mediaplayer.hdvideoplayer.R;

public class FloatNotificationBuilder extends NotificationBuilder {

    public FloatNotificationBuilder(Context context, boolean darkTheme) {
        super(context, darkTheme);
    }

    @Override
    public Notification build(PlaybackInfo playbackInfo) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName());
        if (SdkUtil.isAtLeastOreo()) {
            NotificationChannel channel = notificationManager.getNotificationChannel("video_float_channel");
            // The channel settings below apply only when the channel is first created; once it
            // exists, the system keeps its stored settings.
            if (channel == null) {
                channel = new NotificationChannel("video_float_channel", "Video float channel", NotificationManager.IMPORTANCE_LOW);

                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.enableLights(false);
                channel.setLightColor(Color.TRANSPARENT);
                channel.setShowBadge(false);

                notificationManager.createNotificationChannel(channel);
            }
        } else {
            // Below Oreo there are no channels; PRIORITY_DEFAULT is 0, so this asks for no default
            // sound, vibration or lights.
            builder.setDefaults(Notification.PRIORITY_DEFAULT);
        }

        builder.setSmallIcon(playbackInfo.getSmallIcon());
        builder.setOngoing(true);
        builder.setContentText(context.getString(R.string.notify_popup_message));
        // Priority matters only below Oreo; on Oreo and later the channel's low importance
        // governs.
        builder.setPriority(2);
        builder.setChannelId("video_float_channel");
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(true);
        builder.setOnlyAlertOnce(false);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        builder.setNumber(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        return builder.build();
    }
}
