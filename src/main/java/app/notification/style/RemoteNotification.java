/*
 * Builds the playback notification from custom RemoteViews layouts. build sets up the channel and
 * the shared flags, then attaches a collapsed view from createCollapsedView and an expanded view
 * from createExpandedView. Each view reads its own palette (index 0 for collapsed, 1 for expanded)
 * and takes its background from getDefaultColor. Whether that color is light decides the text,
 * icon and divider colors, and, together with device support, the layout variant. Subclasses such
 * as PaletteDarkNotification change the look only by overriding getDefaultColor. Both views bind
 * the same six buttons to the playback intents.
 */
package app.notification.style;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.prisario.music.model.image.palette.PaletteColors;
import com.lb.library.SdkUtil;

import app.notification.NotificationBuilder;
import app.notification.PlaybackInfo;
import app.intent.ColorUtil;

import video.player.mediaplayer.hdvideoplayer.R;

public class RemoteNotification extends NotificationBuilder {

    public RemoteNotification(Context context, boolean thumb) {
        super(context, thumb);
    }

    /**
     * The channel calls below are guarded by SdkUtil.isAtLeastOreo rather than by a direct SDK_INT
     * comparison.
     */
    @SuppressLint("NewApi")
    @Override
    public Notification build(PlaybackInfo playInfo) {
        // The package name given as the channel id here is replaced on Oreo and above by
        // setChannelId; below Oreo channels are not used.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName());

        String channelId = "music_play_channel_1";
        if (SdkUtil.isAtLeastOreo()) {
            if (notificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel channel = new NotificationChannel(channelId, "Music channel_1",
                        NotificationManager.IMPORTANCE_LOW);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }
            // Unlike the media-style builder, the channel id is set only on the Oreo branch.
            builder.setChannelId(channelId);
        } else {
            builder.setDefaults(0);
        }

        // Both views are rebuilt on every call and may use different palettes and icon sizes.
        builder.setCustomContentView(createCollapsedView(playInfo));
        builder.setCustomBigContentView(createExpandedView(playInfo));
        builder.setContentIntent(playInfo.getSettingsIntent(context));
        builder.setSmallIcon(playInfo.getSmallIcon());
        builder.setOngoing(true);
        builder.setTicker(playInfo.getTitle());
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(false);
        builder.setOnlyAlertOnce(false);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        builder.setNumber(0);
        // The category is set on every API level, while visibility is guarded for Lollipop and
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        return builder.build();
    }

    /**
     * The light layout is used only when the background is light and SdkUtil reports light
     * support. Otherwise the night layout is used, even for a light background, while text and
     * icon colors still follow isLightColor. For example, a light color on an unsupported device
     * gets the night layout with dark text colors.
     */
    protected RemoteViews createExpandedView(PlaybackInfo playInfo) {
        PaletteColors paletteColors = playInfo.getPalette(1);
        int defaultColor = getDefaultColor(paletteColors);
        boolean isLightColor = ColorUtil.isLightColor(defaultColor);
        boolean lightLayoutSupported = SdkUtil.supportsLightNotification();
        RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), isLightColor && lightLayoutSupported ? R.layout.notify_layout_v18_large : R.layout.notify_layout_v18_large_night);

        //上一首下一首按钮
        notificationLayout.setOnClickPendingIntent(R.id.notify_previous, playInfo.getPreviousIntent(context));
        notificationLayout.setOnClickPendingIntent(R.id.notify_play_pause, playInfo.getPlayPauseIntent(context));
        notificationLayout.setOnClickPendingIntent(R.id.notify_next, playInfo.getNextIntent(context));
        notificationLayout.setOnClickPendingIntent(R.id.notify_exit, playInfo.getStopIntent(context));
        // The favorite button fires getAppIntent and the notify_desk_lrc button fires
        // getOpenIntent; the same mapping appears in the collapsed view.
        notificationLayout.setOnClickPendingIntent(R.id.notify_favorite, playInfo.getAppIntent(context));
        notificationLayout.setOnClickPendingIntent(R.id.notify_desk_lrc, playInfo.getOpenIntent(context));

        // playing icon
        if (paletteColors.hasBitmap()) {
            notificationLayout.setImageViewBitmap(R.id.notify_image, paletteColors.getBitmap());
        } else {
            notificationLayout.setImageViewResource(R.id.notify_image, playInfo.getDefaultIconRes(1, false));
        }
        notificationLayout.setImageViewResource(R.id.notify_play_pause, playInfo.isPlaying() ? R.drawable.notify_pause_new : R.drawable.notify_play_new);
        notificationLayout.setImageViewResource(R.id.notify_favorite, playInfo.isPlaybackReady() ? R.drawable.notify_favorite_new : R.drawable.notify_unfavorite_new);
        // The notify_desk_lrc button is shown only when isLiked is true and is removed from the
        // layout otherwise.
        notificationLayout.setViewVisibility(R.id.notify_desk_lrc, playInfo.isLiked() ? View.VISIBLE : View.GONE);

        notificationLayout.setTextViewText(R.id.notify_text, playInfo.getTitle());
        notificationLayout.setTextViewText(R.id.notify_msg, playInfo.getSubtitle());
        notificationLayout.setTextViewText(R.id.notify_extra, playInfo.getSubText());

        // background color
        notificationLayout.setInt(R.id.notify_background, "setBackgroundColor", defaultColor);
        //文字色
        int textColor, iconColor, allColor;
        // A dark background takes the light set of text, secondary and divider colors; a light
        // background takes the dark set.
        if (!isLightColor) {
            textColor = 0xFFFFFFFF;
            iconColor = -1275068417;// secondary text color
            allColor = 0x1affffff;
        } else {
            textColor = 0xDE000000;
            iconColor = 0x8A000000;// secondary text color
            allColor = 0x1a000000;
        }
        notificationLayout.setTextColor(R.id.notify_text, textColor);
        notificationLayout.setTextColor(R.id.notify_msg, iconColor);
        notificationLayout.setTextColor(R.id.notify_extra, iconColor);
        // The four divider lines all use allColor, which exists only in the expanded view.
        notificationLayout.setInt(R.id.notify_line_0, "setBackgroundColor", allColor);
        notificationLayout.setInt(R.id.notify_line_1, "setBackgroundColor", allColor);
        notificationLayout.setInt(R.id.notify_line_2, "setBackgroundColor", allColor);
        notificationLayout.setInt(R.id.notify_line_3, "setBackgroundColor", allColor);
        // The icons are tinted with textColor so that they follow the same light or dark choice as
        // the title.
        notificationLayout.setInt(R.id.notify_previous, "setColorFilter", textColor);
        notificationLayout.setInt(R.id.notify_play_pause, "setColorFilter", textColor);
        notificationLayout.setInt(R.id.notify_desk_lrc, "setColorFilter", textColor);
        notificationLayout.setInt(R.id.notify_next, "setColorFilter", textColor);
        notificationLayout.setInt(R.id.notify_exit, "setColorFilter", textColor);
        // While isPlaybackReady is true, the favorite icon keeps one fixed tint whatever the
        // background; otherwise it matches the other icons.
        if (!playInfo.isPlaybackReady()) {
            notificationLayout.setInt(R.id.notify_favorite, "setColorFilter", textColor);
        } else {
            notificationLayout.setInt(R.id.notify_favorite, "setColorFilter", 0xFFF82709);
        }

        return notificationLayout;
    }

    /**
     * Mirrors createExpandedView but uses palette and icon index 0. It draws no divider lines and
     * sets no text on notify_extra, and it wraps the subtitle in parentheses; for example, a
     * subtitle of Artist shows as (Artist).
     */
    protected RemoteViews createCollapsedView(PlaybackInfo playInfo) {
        PaletteColors paletteColors = playInfo.getPalette(0);
        int defaultColor = getDefaultColor(paletteColors);
        boolean isLightColor = ColorUtil.isLightColor(defaultColor);
        boolean lightLayoutSupported = SdkUtil.supportsLightNotification();
        RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), isLightColor && lightLayoutSupported ? R.layout.notify_layout_v18_samll : R.layout.notify_layout_v18_samll_night);

        //上一首下一首按钮
        notificationLayout.setOnClickPendingIntent(R.id.notify_previous, playInfo.getPreviousIntent(context));
        notificationLayout.setOnClickPendingIntent(R.id.notify_play_pause, playInfo.getPlayPauseIntent(context));
        notificationLayout.setOnClickPendingIntent(R.id.notify_next, playInfo.getNextIntent(context));
        notificationLayout.setOnClickPendingIntent(R.id.notify_exit, playInfo.getStopIntent(context));
        notificationLayout.setOnClickPendingIntent(R.id.notify_favorite, playInfo.getAppIntent(context));
        notificationLayout.setOnClickPendingIntent(R.id.notify_desk_lrc, playInfo.getOpenIntent(context));

        // playing icon
        if (paletteColors.hasBitmap()) {
            notificationLayout.setImageViewBitmap(R.id.notify_image, paletteColors.getBitmap());
        } else {
            notificationLayout.setImageViewResource(R.id.notify_image, playInfo.getDefaultIconRes(0, false));
        }
        notificationLayout.setImageViewResource(R.id.notify_play_pause, playInfo.isPlaying() ? R.drawable.notify_pause_new : R.drawable.notify_play_new);
        notificationLayout.setImageViewResource(R.id.notify_favorite, playInfo.isPlaybackReady() ? R.drawable.notify_favorite_new : R.drawable.notify_unfavorite_new);

        notificationLayout.setViewVisibility(R.id.notify_desk_lrc, playInfo.isLiked() ? View.VISIBLE : View.GONE);

        notificationLayout.setTextViewText(R.id.notify_text, playInfo.getTitle());
        notificationLayout.setTextViewText(R.id.notify_msg, "(" + playInfo.getSubtitle() + ")");

        // background color; on API 21 some devices need it on the content view
        int fixId = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP && SdkUtil.needsContentBackground()
                ? R.id.notify_content : R.id.notify_background;
        notificationLayout.setInt(fixId, "setBackgroundColor", defaultColor);
        //文字色
        int textColor, iconColor;
        if (!isLightColor) {
            textColor = 0xFFFFFFFF;
            iconColor = -1275068417;// secondary text color
        } else {
            textColor = 0xDE000000;
            iconColor = 0x8A000000;// secondary text color
        }
        notificationLayout.setTextColor(R.id.notify_text, textColor);
        notificationLayout.setTextColor(R.id.notify_msg, iconColor);
        // notify_extra is recolored only for a light background; on a dark one it keeps the color
        // set in the layout.
        if (isLightColor) {
            notificationLayout.setTextColor(R.id.notify_extra, iconColor);
        }

        notificationLayout.setInt(R.id.notify_previous, "setColorFilter", textColor);
        notificationLayout.setInt(R.id.notify_play_pause, "setColorFilter", textColor);
        notificationLayout.setInt(R.id.notify_next, "setColorFilter", textColor);
        notificationLayout.setInt(R.id.notify_exit, "setColorFilter", textColor);
        notificationLayout.setInt(R.id.notify_desk_lrc, "setColorFilter", textColor);
        if (!playInfo.isPlaybackReady()) {
            notificationLayout.setInt(R.id.notify_favorite, "setColorFilter", textColor);
        } else {
            notificationLayout.setInt(R.id.notify_favorite, "setColorFilter", 0xFFF82709);
        }
        return notificationLayout;

    }
}
