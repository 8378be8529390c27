package app.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lb.library.TimeUtil;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.model.image.palette.PaletteColors;

import app.notification.PlaybackInfo;
import app.overlay.MusicPreferences;
import app.overlay.ServiceIntents;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * What the play notification shows for one item, and the intents of its buttons.
 */
public class PlayNotificationInfo implements PlaybackInfo {

    private static final String VIDEO_PLAY_ACTIVITY = "com.prisario.music.activity.video.VideoPlayActivity";

    private final MediaItem mediaItem;
    private final boolean playing;
    private final PaletteColors paletteColors;

    public PlayNotificationInfo(MediaItem mediaItem, boolean playing, PaletteColors paletteColors) {
        this.mediaItem = mediaItem;
        this.playing = playing;
        this.paletteColors = paletteColors == null ? PaletteColors.empty() : paletteColors;
    }

    private PendingIntent getServiceIntent(Context context, int requestCode, String action) {
        return ServiceIntents.getServicePendingIntent(context, requestCode,
                ServiceIntents.createServiceIntent(context, action), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getActivityIntent(Context context, int requestCode, Intent intent) {
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private Intent getLaunchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    @Override
    public int getSmallIcon() {
        return R.drawable.ic_notify_small;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean isPlaybackReady() {
        return mediaItem.isFavourite();
    }

    @Override
    public boolean isLiked() {
        return MusicPreferences.getInstance().isShowDesktopLyrics();
    }

    @Override
    public String getTitle() {
        return mediaItem.getTitle();
    }

    @Override
    public String getSubtitle() {
        return mediaItem.isMusic() ? mediaItem.getArtist() : TimeUtil.formatDuration(mediaItem.getDuration());
    }

    @Override
    public String getSubText() {
        return mediaItem.getAlbum();
    }

    @Override
    public PaletteColors getPalette(int type) {
        return paletteColors;
    }

    @Override
    public int getDefaultIconRes(int type, boolean isDarkTheme) {
        return R.drawable.ic_notify_default;
    }

    @Override
    public PendingIntent getContentIntent(Context context) {
        Intent intent = new Intent().setClassName(context, VIDEO_PLAY_ACTIVITY);
        intent.putExtra("KEY_AUTO_PLAY", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return getActivityIntent(context, 1, intent);
    }

    @Override
    public PendingIntent getSettingsIntent(Context context) {
        return getActivityIntent(context, 2, getLaunchIntent(context));
    }

    @Override
    public PendingIntent getOpenIntent(Context context) {
        return getActivityIntent(context, 3, getLaunchIntent(context));
    }

    @Override
    public PendingIntent getPreviousIntent(Context context) {
        return getServiceIntent(context, 11, "music_action_previous");
    }

    @Override
    public PendingIntent getNextIntent(Context context) {
        return getServiceIntent(context, 12, "music_action_next");
    }

    @Override
    public PendingIntent getStopIntent(Context context) {
        return getServiceIntent(context, 13, "music_action_stop");
    }

    @Override
    public PendingIntent getShuffleIntent(Context context) {
        return getServiceIntent(context, 14, "opraton_action_change_mode");
    }

    @Override
    public PendingIntent getPlayPauseIntent(Context context) {
        return getServiceIntent(context, 15, "music_action_play_pause");
    }

    @Override
    public PendingIntent getAppIntent(Context context) {
        return getServiceIntent(context, 16, "opraton_action_change_favourite");
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }
}
