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
        // Channel id "video_float_channel" is set explicitly below; the package name passed here
        // is only the initial id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName());
        if (SdkUtil.isAtLeastOreo()) {
            NotificationChannel channel = notificationManager.getNotificationChannel("video_float_channel");
            // Channel settings apply only when the channel is first created; later changes to this
            // block have no effect on installs where it already exists.
            if (channel == null) {
                channel = new NotificationChannel("video_float_channel", "Video float channel", NotificationManager.IMPORTANCE_LOW);

                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.enableLights(false);
                channel.setLightColor(Color.TRANSPARENT);
                channel.setShowBadge(false);

                notificationManager.createNotificationChannel(channel);
            }
        } else {
            // Before Oreo, priority comes from the notification, not a channel.
            builder.s(Notification.PRIORITY_DEFAULT);
        }

        builder.C(playbackInfo.getSmallIcon());
        builder.y(true);
        builder.o(context.getString(R.string.notify_popup_message));
        builder.A(2);
        builder.k("video_float_channel");
        builder.H(System.currentTimeMillis());
        builder.B(true);
        builder.z(false);
        builder.j(NotificationCompat.CATEGORY_SERVICE);
        builder.x(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.G(Notification.VISIBILITY_PUBLIC);
        }
        return builder.b();
    }
}
