/*
 * Runs the music service the way the platform would, through Robolectric's service controller. It
 * checks that notification buttons, widget intents, hardware media keys and the sleep-at-track-end
 * timer all reach the shared audio controller. setUp clears the singletons and the service's
 * static running flag, then starts three songs with fake durations. The shadow application
 * collects the intents the code passes to startService, and runStartedServices replays them into
 * one service instance; each test calls it after any action that may start the service. Tests end
 * by checking whether playback stopped and whether the service stopped itself.
 */
package com.prisario.mediaplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.bumptech.glide.Glide;
import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.AudioHelper;
import com.prisario.mediaplayer.player.module.PlayerListenerHub;

import app.mediasession.MediaSessionManager;
import app.overlay.ServiceIntents;
import app.playmode.PlayMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private AudioController player;
    private List<MediaItem> songs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ApplicationHolder.getInstance().init(app);
        // Singletons hold the application of the test that made them.
        clear(AudioController.class, "instance");
        clear(AudioHelper.class, "sInstance");
        clear(MediaSessionManager.class, "instance");
        clear(PlayerListenerHub.class, "instance");
        // The static running flag is reset as well, so isRunning reflects only the service started
        // in this test.
        Field running = MusicPlayService.class.getDeclaredField("running");
        running.setAccessible(true);
        running.set(null, false);
        songs = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            File file = folder.newFile("song" + i + ".mp3");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
            // Each song gets the id i and a fake length of 180000; the list is kept so tests can
            // compare the current item with songs.get(n).
            MediaItem item = new MediaItem(i);
            item.setTitle("Song " + i);
            item.setFilePath(file.getPath());
            songs.add(item);
        }
        player = AudioController.getInstance();
        // Playback is already running before any service exists, so every test starts with a
        // playing player.
        player.playItems(songs, 0);
        player.startPlayback();
        idle();
    }

    /** The notification's artwork load ends on Glide's threads; its answer must not reach the next test. */
    @After
    public void tearDown() {
        Glide.tearDown();
        idle();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        // getDeclaredField also finds private fields; setAccessible allows the write, and the
        // target is null because the field is static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the service the way the system does: every intent it was started with goes to
     * onStartCommand of one instance.
     */
    private ServiceController<MusicPlayService> runStartedServices(ServiceController<MusicPlayService> controller) {
        Intent intent;
        // getNextStartedService removes each intent as it returns it, so the loop drains
        // everything pending and leaves nothing for the next call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (controller == null) {
                // The service is created only for the first intent; later intents and later calls
                // reuse that instance, as the platform does for a running service, and every
                // replay uses startId 1.
                controller = Robolectric.buildService(MusicPlayService.class, intent).create();
            }
            controller.withIntent(intent).startCommand(0, 1);
            // Idling after each command lets work posted to the main looper finish, and handling
            // one intent can queue further starts, which the loop then picks up.
            idle();
        }
        return controller;
    }

    private Intent savedIntent(Notification notification, int action) {
        // Reads the intent stored inside a notification action's PendingIntent, so the test can
        // deliver exactly what tapping that button would send.
        return shadowOf(notification.actions[action].actionIntent).getSavedIntent();
    }

    @Test
    public void notificationButtonsReachThePlayer() {
        ServiceController<MusicPlayService> service = runStartedServices(null);
        assertTrue(MusicPlayService.isRunning());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        // Action 2's PendingIntent must start a foreground service and must carry FLAG_IMMUTABLE.
        assertTrue(shadowOf(notification.actions[2].actionIntent).isForegroundServiceIntent());
        assertTrue((shadowOf(notification.actions[2].actionIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        assertTrue(player.isPlaying());

        // startIds 2 to 5 follow the first command; action 2 pauses, action 3 moves to the second
        // song and action 1 moves back to the first.
        service.withIntent(savedIntent(notification, 2)).startCommand(0, 2);
        idle();
        assertFalse(player.isPlaying());

        service.withIntent(savedIntent(notification, 3)).startCommand(0, 3);
        idle();
        assertEquals(songs.get(1), player.getCurrentItem());

        service.withIntent(savedIntent(notification, 1)).startCommand(0, 4);
        idle();
        assertEquals(songs.get(0), player.getCurrentItem());

        // Action 4 ends playback; the stop path may start the service again, so pending intents
        // are replayed before checking that the service stopped itself.
        service.withIntent(savedIntent(notification, 4)).startCommand(0, 5);
        idle();
        runStartedServices(service);
        assertFalse(player.isPlaying());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void widgetButtonsReachThePlayer() {
        ServiceController<MusicPlayService> service = runStartedServices(null);
        Intent pick = ServiceIntents.createServiceIntent(app, "music_action_change_music").putExtra("music_action_data", 2);
        // The extra 2 selects songs.get(2); sending the intent through a service PendingIntent and
        // taking back its saved copy checks that the action and the extra survive the wrapping.
        service.withIntent(shadowOf(ServiceIntents.getServicePendingIntent(app, 1, pick, PendingIntent.FLAG_UPDATE_CURRENT)).getSavedIntent()).startCommand(0, 2);
        idle();
        assertEquals(songs.get(2), player.getCurrentItem());

        PlayMode mode = player.getPlayMode();
        // The mode action string is used as spelled; the test only expects the mode to be
        // different afterwards.
        service.withIntent(ServiceIntents.createServiceIntent(app, "opraton_action_change_mode")).startCommand(0, 3);
        idle();
        assertNotEquals(mode, player.getPlayMode());
    }

    @Test
    public void mediaButtonsReachThePlayer() {
        ServiceController<MusicPlayService> service = runStartedServices(null);
        // The receiver turns a key press into a service start, which runStartedServices then
        // delivers.
        new MediaButtonReceiver().onReceive(app, mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT));
        runStartedServices(service);
        assertEquals(songs.get(1), player.getCurrentItem());

        new MediaButtonReceiver().onReceive(app, mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        runStartedServices(service);
        assertEquals(songs.get(0), player.getCurrentItem());

        // The headset hook toggles playback, so here it pauses the playing player.
        new MediaButtonReceiver().onReceive(app, mediaButton(KeyEvent.KEYCODE_HEADSETHOOK));
        runStartedServices(service);
        assertFalse(player.isPlaying());

        // A key already in the wanted state does nothing, and the key release is not an action.
        new MediaButtonReceiver().onReceive(app, mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE));
        Intent release = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        new MediaButtonReceiver().onReceive(app, release);
        assertEquals(null, shadowOf(app).getNextStartedService());

        new MediaButtonReceiver().onReceive(app, mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY));
        runStartedServices(service);
        assertTrue(player.isPlaying());

        // Stop pauses playback and makes the service stop itself.
        new MediaButtonReceiver().onReceive(app, mediaButton(KeyEvent.KEYCODE_MEDIA_STOP));
        runStartedServices(service);
        assertFalse(player.isPlaying());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    private static Intent mediaButton(int keyCode) {
        // Always builds a key press (ACTION_DOWN); the test above shows that a release starts
        // nothing.
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void sleepTimerStopsPlaybackAtTrackEnd() {
        ServiceController<MusicPlayService> service = runStartedServices(null);
        // Four minutes of idling passes the 180000 length of the first song; at its end playback
        // stops instead of moving on, so the first song stays current, and the service stops
        // itself once the replayed intents are handled.
        PlayerListenerHub.getInstance().setSleepAtTrackEnd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        runStartedServices(service);
        assertFalse(player.isPlaying());
        assertEquals(songs.get(0), player.getCurrentItem());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
