/*
 * Every request arrives as an intent action, through doAction, into onStartCommand. Exit stops the
 * service, and a notification-style change drops and rebuilds the notification with new artwork.
 * Other actions go to handleAction, which calls AudioController. After any action but exit,
 * showNotification rebuilds the notification from the controller's current item and playing state,
 * which keeps the service in the foreground, and updates the media session. Artwork is requested
 * from the TargetLoader, found by class name in onCreate, which is handed the service itself.
 */
package com.prisario.mediaplayer.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;

import com.lb.library.Logger;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.model.image.palette.PaletteColors;

import app.mediasession.MediaSessionManager;
import app.notification.NotificationBuilder;
import app.notification.PlaybackInfo;
import app.notify.PlayNotificationInfo;
import app.overlay.ServiceIntents;
import app.playmode.PlayModeHelper;
import app.widget.binder.WidgetHelper;

/**
 * Foreground service of music and background video playback: it takes the actions of the
 * notification, the widgets and the media buttons, and keeps the notification and the media
 * session in step with the player.
 */
public class MusicPlayService extends Service {

    /**
     * Loads the artwork of the notification and of the media session for the service.
     */
    public interface TargetLoader {

        void loadNotificationImage(MusicPlayService musicPlayService, MediaItem mediaItem);

        void loadRemoteImage(MusicPlayService musicPlayService, MediaItem mediaItem);
    }

    private static final int NOTIFICATION_ID = 1;
    private static final String TARGET_LOADER = "com.prisario.music.reflect.ServiceTargetLoader";

    /**
     * Volatile, so a read from any thread sees the latest value set in onCreate and onDestroy.
     */
    private static volatile boolean running;

    private TargetLoader targetLoader;
    private PlaybackInfo playbackInfo;

    public static boolean isRunning() {
        return running;
    }

    /**
     * A stopped service is started in the foreground, since the caller may be in the background;
     * there is nothing to do for an exit then.
     */
    public static void doAction(Context context, String action) {
        // Starting a stopped service only to exit it would be pointless, so that request is
        // dropped.
        if (!running && "opraton_action_exit".equals(action)) {
            return;
        }
        Intent intent = ServiceIntents.createServiceIntent(context, action);
        try {
            // From Android 8, a service started while the app is in the background must be started
            // as a foreground service; onStartCommand then calls startForeground through
            // showNotification. A running service gets a plain startService.
            if (!running && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            Logger.error("MusicPlayService", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        try {
            // The loader is optional: if the class cannot be created, targetLoader stays null and
            // no artwork load is requested.
            targetLoader = (TargetLoader) Class.forName(TARGET_LOADER).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Logger.error("MusicPlayService", e);
        }
        MediaSessionManager.getInstance().activate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ("opraton_action_exit".equals(action)) {
            exit();
            // Not sticky, so the system does not restart the service after killing it.
            return START_NOT_STICKY;
        }
        boolean reloadImage = false;
        if ("ACTION_NOTIFICATION_STYLE".equals(action)) {
            // Removes the old notification so the new style is built from scratch, and forces the
            // artwork to load again.
            stopForeground(true);
            reloadImage = true;
        } else if (action != null) {
            handleAction(action, intent);
        }
        showNotification(reloadImage);
        return START_NOT_STICKY;
    }

    private void handleAction(String action, Intent intent) {
        AudioController controller = AudioController.getInstance();
        switch (action) {
            case "music_action_play_pause":
                controller.togglePlayback();
                break;
            case "music_action_previous":
                controller.playPrevious();
                break;
            case "music_action_next":
                controller.playNext();
                break;
            case "music_action_stop":
                controller.exitApp();
                break;
            case "opraton_action_change_mode":
                controller.setPlayMode(PlayModeHelper.getNextMode());
                break;
            case "opraton_action_change_favourite":
                controller.toggleFavorite(controller.getCurrentItem());
                break;
            case "music_action_change_music":
                controller.playItems(null, intent.getIntExtra("music_action_data", 0));
                break;
            case "music_seek_to":
                // The position arrives as a long and is cast to int for seekTo.
                controller.seekTo((int) intent.getLongExtra("position", 0), false);
                break;
            case "music_action_change_widget_skin":
                // WidgetHelper.k gets the skin value from the same extra that track changes use,
                // then the widgets are refreshed.
                WidgetHelper.k(intent.getIntExtra("music_action_data", 0));
                controller.updateWidget();
                break;
        }
    }

    /**
     * The artwork is loaded again only for another item, or when asked; until it comes, the
     * notification shows the default icon.
     */
    private void showNotification(boolean reloadImage) {
        AudioController controller = AudioController.getInstance();
        MediaItem item = controller.getCurrentItem();
        // The same item keeps the palette found earlier; a new item, or a forced reload, starts
        // with empty colors and clears the session artwork until the loader is asked again.
        boolean sameItem = !reloadImage && playbackInfo != null && item.equals(playbackInfo.getMediaItem());
        PaletteColors colors = sameItem ? playbackInfo.getPalette(1) : PaletteColors.empty();
        updateNotification(new PlayNotificationInfo(item, controller.isPlaying(), colors));
        MediaSessionManager.getInstance().updatePlayState(controller.isPlaying());
        if (!sameItem) {
            showArtwork(item, null);
            if (targetLoader != null) {
                targetLoader.loadNotificationImage(this, item);
                targetLoader.loadRemoteImage(this, item);
            }
        }
    }

    public void updateNotification(PlaybackInfo info) {
        playbackInfo = info;
        // Night mode of the current configuration picks the dark notification style.
        boolean darkTheme = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        Notification notification = NotificationBuilder.create(this, info, darkTheme).build(info);
        // From Android 10, the media playback service type is passed with startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    public void showArtwork(MediaItem item, Bitmap bitmap) {
        MediaSessionManager.getInstance().updateMetadata(item, bitmap);
    }

    private void exit() {
        stopForeground(true);
        MediaSessionManager.getInstance().deactivate();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Cleared first, so doAction treats the service as stopped from here on.
        running = false;
        playbackInfo = null;
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
