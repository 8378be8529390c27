/*
 * Hands videos to the splash screen with VIEW intents, as another app would, and checks that the
 * player starts on that very file. A media store provider registered in setUp answers queries, and
 * each test chooses which roots it indexes, so a file can be known to the store or left outside
 * it. next and assertPlays poll the splash screen for the screen it starts and compare the
 * playback controller's current item with the file. The last test leaves one player stopped behind
 * a second one and switches the equalizer on in the second.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.equalizer.Equalizer2;
import com.prisario.mediaplayer.player.module.AudioController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

import host.media.MediaScannerStandIn;
import host.media.MediaStoreProvider;
import testsupport.FreshProcess;
import testsupport.SampleMedia;
import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Another app (a gallery, a file manager, a browser) hands a video to the app with a VIEW intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerStandIn.class)
public class OpenMediaIntentTest {
    /**
     * The one permission granted and reported in these tests.
     */
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    private Application app;
    private File storage;
    private MediaStoreProvider provider;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationHolder.getInstance().init(app);
        ApplicationHolder.getInstance().setInitialized(false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
        // A new provider instance for each test; each test picks its own indexed roots.
        provider = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
    }

    /** Waits for the splash screen to start the next screen, at most the given time. */
    private static Intent next(WelcomeActivity activity, long millis) throws InterruptedException {
        // Each pass advances the main looper 200 ms of virtual time, then sleeps 50 ms of real
        // time, until the real-time limit runs out; null means nothing was started in time.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents without a component, such as implicit ones, are skipped; only an explicit
            // screen start counts.
            while (next != null && next.getComponent() == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    private void assertPlays(WelcomeActivity activity, File video) throws InterruptedException {
        Intent next = next(activity, 10000);
        assertNotNull(next);
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        // The player screen alone isn't enough: the controller must hold the same file path that
        // was handed over.
        assertEquals(video.getAbsolutePath(), AudioController.getInstance().getCurrentItem().getFilePath());
    }

    @Test
    public void viewOfAMediaStoreItemPlaysThatVideo() throws Exception {
        // Consent is stored and the permission granted beforehand, so no dialog or permission
        // request stands in the way.
        app.getSharedPreferences("privacy_policy", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit();
        shadowOf(app).grantPermissions(STORAGE);
        provider.addRoot(storage);
        File video = SampleMedia.video(new File(storage, "DCIM/Camera"), "VID_20240512_101500.mp4", 12000);
        Uri item;
        // Looks up the row id the provider gave the file, to hand over a content URI rather than a
        // file path.
        try (Cursor row = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data = ?", new String[]{video.getAbsolutePath()}, null)) {
            assertTrue(row.moveToFirst());
            item = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.getString(0));
        }

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(item, "video/mp4");
        assertPlays(Robolectric.buildActivity(WelcomeActivity.class, view).setup().get(), video);
    }

    @Test
    public void fileNewToTheMediaStoreOpenedOnFirstLaunchIsScannedAndPlays() throws Exception {
        // The media store has indexed Movies; the file just downloaded is not in it yet.
        provider.addRoot(new File(storage, "Movies"));
        // A video in the indexed root; it must not be the one that plays.
        SampleMedia.video(new File(storage, "Movies"), "Beach Holiday.mp4", 95000);
        File video = SampleMedia.video(new File(storage, "Download"), "party.mp4", 30000);

        // A file URI for a path outside every indexed root.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/mp4");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, view).setup().get();
        // No consent was stored in this test, so the splash screen shows the dialog, accepted
        // here.
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).grantPermissions(STORAGE);
        // grantPermissions alone doesn't call back the activity, so the result is delivered by
        // hand after the grant.
        activity.onRequestPermissionsResult(12306, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertPlays(activity, video);
    }

    @Test
    public void equalizerSwitchesOnInASecondPlayerWhileTheFirstStaysBehind() throws Exception {
        app.getSharedPreferences("privacy_policy", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit();
        shadowOf(app).grantPermissions(STORAGE);
        provider.addRoot(storage);
        // Resets the equalizer singleton so an enabled state from an earlier test can't make the
        // final check pass.
        FreshProcess.reset(Equalizer2.class);
        File beach = SampleMedia.video(new File(storage, "DCIM/Camera"), "beach.mp4", 12000);
        File party = SampleMedia.video(new File(storage, "Download"), "party.mp4", 30000);

        // The gallery's video plays, and the user leaves its player without closing it.
        WelcomeActivity gallery = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(beach), "video/mp4")).setup().get();
        // Paused and stopped but not destroyed, so the first player stays behind the second.
        Robolectric.buildActivity(VideoPlayActivity.class, next(gallery, 10000)).setup().pause().stop();
        // A file manager opens another video; its player's equalizer is switched on from the more menu.
        WelcomeActivity files = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(party), "video/mp4")).setup().get();
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, next(files, 10000)).setup().get();
        VideoPlayerMenuJobsTest.moreMenuEntry(player, 3);
        View equalizer = player.getOverlayContainer().findViewById(R.id.equalizer_box);
        // Off before the click and on after it, both in the view and in the shared equalizer
        // instance.
        assertFalse(equalizer.isSelected());
        equalizer.performClick();
        assertTrue(equalizer.isSelected());
        assertTrue(Equalizer2.getInstance().isEnabled());
    }
}
