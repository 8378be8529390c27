/*
 * Checks three settings made in SettingActivity against what they lead to later: night mode
 * surviving a theme rebuilt from saved prefs, desktop lyrics appearing in the window manager only
 * while the screen is stopped with a song playing, and the lock-screen player starting when the
 * screen comes on. setUp and tearDown reset the settings singletons through FreshProcess, and the
 * service's static running flag is cleared by reflection, so each test starts cold. songs()
 * registers an empty cache file with ShadowMediaPlayer and stores it, and deskLyrics() finds the
 * lyric window among the views the shadow window manager holds.
 */
package com.prisario.music.activity;

import testsupport.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.ScreenOnManager;
import com.prisario.mediaplayer.service.MusicPlayService;
import com.prisario.music.model.lrc.desk.DeskLrcManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import app.media.playlist.DatabaseManager;
import app.media.playlist.MediaDatabase;
import app.overlay.MusicPreferences;
import app.overlay.PlayerPrefs;
import app.theme.color.ColorThemeFactory;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class DisplayAndLockSettingsTest {
    /**
     * The singletons that hold saved settings or what those settings start; they are reset
     * together in both setUp and tearDown.
     */
    private static final Class<?>[] SETTINGS = {PlayerPrefs.class, MusicPreferences.class, ColorThemeFactory.class,
            ScreenOnManager.class, DeskLrcManager.class};
    /**
     * Read in setUp; songs() uses its cache dir and deskLyrics() its window service.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FreshProcess.reset(DatabaseManager.class, AudioController.class);
        // The settings and what they start are this test's own, as in a new process.
        FreshProcess.reset(SETTINGS);
        // No player service runs yet when the app starts.
        Field running = MusicPlayService.class.getDeclaredField("running");
        // setAccessible lets the test write the field whatever its access, and set(null, …) works
        // because the field is static.
        running.setAccessible(true);
        running.set(null, false);
    }

    @After
    public void tearDown() throws Exception {
        AudioController.getInstance().stopPlayback();
        // The saved settings, the screen receiver and the lyric window belong to this test's
        // application, which the next test no longer has.
        FreshProcess.reset(SETTINGS);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nightModeChosenInTheSettingsIsKeptAfterARestart() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // One click must turn dark mode on and mark the row selected.
        settings.findViewById(R.id.preference_dark_mode).performClick();
        idle();
        assertTrue(settings.findViewById(R.id.preference_dark_mode).isSelected());

        // A new process builds the theme again from what was saved.
        FreshProcess.reset(PlayerPrefs.class, ColorThemeFactory.class);
        // The theme type is read before any activity is built, so it reflects only what
        // PlayerPrefs saved.
        assertEquals(99, ColorThemeFactory.getInstance().getTheme().getType());
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(settings.findViewById(R.id.preference_dark_mode).isSelected());
    }

    /** A song in the library that Robolectric's MediaPlayer can play. */
    private List<MediaItem> songs() throws Exception {
        File file = new File(app.getCacheDir(), "song.mp3");
        // Creating and closing the stream leaves an empty file; its 180000 ms duration comes from
        // the shadow media info.
        new FileOutputStream(file).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        MediaItem song = new MediaItem();
        song.setFilePath(file.getPath());
        song.setTitle("Song");
        MediaDatabase.hasItemsDuplicate(Collections.singletonList(song));
        // Returns the library as queried, not the item built here.
        return MediaDatabase.queryItemsInSet(0, new MediaSet(-1), false);
    }

    private View deskLyrics() {
        // Returns the first added window that contains desk_lrc_view, or null when no lyric window
        // is shown.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.desk_lrc_view) != null) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void desktopLyricsShowWhileASongPlaysInTheBackgroundAndHideInFront() throws Exception {
        // Overlay permission is granted before the desktop-lyrics setting is turned on.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        settings.get().findViewById(R.id.preference_show_desk_lrc).performClick();
        AudioController.getInstance().playItems(songs(), 0);
        idle();
        assertTrue(AudioController.getInstance().isPlaying());
        // While the settings screen is in front, no lyric window exists even though a song plays.
        assertNull(deskLyrics());

        // Pausing and stopping the only screen puts the app in the background, where the window
        // must appear.
        settings.pause().stop();
        idle();
        assertNotNull(deskLyrics());

        // Bringing the screen back to the front must remove the window again.
        settings.restart().start().resume();
        idle();
        assertNull(deskLyrics());
    }

    @Test
    public void screenOnWithMusicPlayingOpensTheLockScreenPlayer() throws Exception {
        // The lock-screen setting was turned on before the app was started again.
        MusicPreferences.getInstance().setLockScreenEnabled(true);
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        AudioController.getInstance().playItems(songs(), 0);
        idle();
        assertTrue(AudioController.getInstance().isPlaying());

        // The screen goes off and the screen is stopped before the screen comes back on, as when
        // the phone locks with the app in the background.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settings.pause().stop();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // getNextStartedActivity returns the oldest unread intent, so the lock screen must be the
        // first activity started.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), next.getComponent().getClassName());
    }
}
