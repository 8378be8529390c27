/*
 * Checks that the headset-plug controller pauses playback when the platform's becoming-noisy
 * broadcast arrives. setUp clears three singletons by reflection, starts one song on Robolectric's
 * fake MediaPlayer and idles the main looper, so the player is already playing when the test
 * begins. The test registers the controller, sends the broadcast, checks the pause and unregisters
 * again.
 */
package com.prisario.mediaplayer.player.module;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HeadsetPlugControllerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ApplicationHolder.getInstance().init(app);
        // Singletons hold the application of the test that made them.
        for (Class<?> type : new Class<?>[]{AudioController.class, HeadsetPlugController.class, AudioHelper.class}) {
            // AudioController keeps its instance in a field named instance and the other two in
            // sInstance; because the fields are static, they are set with a null target.
            Field field = type.getDeclaredField(type == AudioController.class ? "instance" : "sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        File file = folder.newFile("song.mp3");
        // Gives the empty temporary file a fake length of 180000, so Robolectric's MediaPlayer
        // accepts it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        MediaItem song = new MediaItem(1);
        song.setTitle("Song");
        song.setFilePath(file.getPath());
        AudioController.getInstance().playItems(Collections.singletonList(song), 0);
        AudioController.getInstance().startPlayback();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpluggingTheHeadsetPausesPlayback() {
        assertTrue(AudioController.getInstance().isPlaying());
        // Registration must come before the broadcast, or nothing receives it; unregistering at
        // the end keeps the receiver from outliving the test.
        HeadsetPlugController.getInstance().register();
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AudioController.getInstance().isPlaying());
        HeadsetPlugController.getInstance().unregister();
    }
}
