/*
 * Follows the lock-screen player from its setting to its own off switch. A song is written to the
 * cache dir and stored, overlay permission is granted, and the lock-screen preference is enabled
 * through SettingActivity. A screen-on broadcast during playback must then start
 * LockScreenActivity. The built screen is checked for title, artist and today's date; its
 * play/pause button must pause the AudioController, and the menu's turn-off entry, found by text
 * through clickText, must clear the preference and finish the screen.
 */
package com.prisario.music.activity;

import testsupport.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;

import app.media.playlist.DatabaseManager;
import app.media.playlist.MediaDatabase;
import app.overlay.MusicPreferences;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

    @After
    public void tearDown() {
        AudioController.getInstance().stopPlayback();
    }

    /**
     * Advances the paused main looper's clock by millis and runs the tasks that come due, so
     * delayed posts run as well.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Depth-first search for a TextView whose text equals the string; it returns that view's
     * performClick result, so a match without a click listener returns false and the search goes
     * on to the next sibling.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void screenOnWhileASongPlaysOpensTheLockScreenWhichControlsPlaybackAndTurnsItselfOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationHolder.getInstance().init(app);
        // MusicPreferences is reset too, so the lock-screen flag starts unset and only the click
        // below sets it.
        FreshProcess.reset(DatabaseManager.class, AudioController.class, MusicPreferences.class);
        File file = new File(app.getCacheDir(), "Night Drive.mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The shadow player takes the duration from this entry, so the file's contents don't
        // matter.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        MediaItem song = new MediaItem();
        song.setFilePath(file.getAbsolutePath());
        song.setTitle("Night Drive");
        song.setArtist("The Band");
        song.setDuration(180000);
        MediaDatabase.hasItemsDuplicate(Collections.singletonList(song));

        // The user has let the app show over other apps, which the lock screen needs.
        ShadowSettings.setCanDrawOverlays(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.preference_lock_screen).performClick();
        // The click is checked directly against the stored preference.
        assertTrue(MusicPreferences.getInstance().isLockScreen());
        AudioController.getInstance().playItems(MediaDatabase.queryItemsInSet(0, new MediaSet(-1), false), 0);
        // 100 ms of looper time lets the shadow player prepare and start.
        idle(100);
        assertTrue(AudioController.getInstance().isPlaying());

        // Only screen-on is sent; it alone, during playback, must start the lock screen.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(100);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
        assertEquals("Night Drive", ((TextView) lock.findViewById(R.id.lock_play_title)).getText().toString());
        assertEquals("The Band", ((TextView) lock.findViewById(R.id.lock_play_artist)).getText().toString());
        // The expected date is built with the same date_format string and the current time, so the
        // check depends on neither the format nor the locale.
        assertEquals(new SimpleDateFormat(lock.getString(R.string.date_format)).format(new Date()),
                ((TextView) lock.findViewById(R.id.lock_date)).getText().toString());
        // The selected state marks the button as showing playback; one click must clear both it
        // and isPlaying.
        assertTrue(lock.findViewById(R.id.control_play_pause).isSelected());

        lock.findViewById(R.id.control_play_pause).performClick();
        idle(100);
        assertFalse(AudioController.getInstance().isPlaying());
        assertFalse(lock.findViewById(R.id.control_play_pause).isSelected());

        lock.findViewById(R.id.lock_more).performClick();
        // The turn-off entry is found by its text in the decor view of the newest dialog, which
        // lock_more opened.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), lock.getString(R.string.turn_off));
        assertFalse(MusicPreferences.getInstance().isLockScreen());
        assertTrue(lock.isFinishing());
    }
}
