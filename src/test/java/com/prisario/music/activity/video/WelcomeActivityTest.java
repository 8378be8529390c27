/*
 * Robolectric tests of the splash screen's launch flow. A first launch shows a consent dialog,
 * then requests storage permission, then starts MainActivity and finishes. A launch with consent
 * stored and permission granted skips both. A denial followed by cancelling the settings dialog
 * finishes the splash. A VIEW intent for a video file opens the player on that file. setUp clears
 * the application's initialized flag so each test goes through startup. waitForStart polls for the
 * next started activity that names a component.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import java.time.Duration;
import java.util.Collections;

import app.media.playlist.MediaDatabase;
import testsupport.SampleMedia;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * The same permission array is granted on the shadow and passed to the result callback, so
     * both sides agree.
     */
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationHolder.getInstance().init(app);
        ApplicationHolder.getInstance().setInitialized(false);
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * The loop runs until a wall-clock deadline; each round advances the main looper 200 ms of
     * simulated time. It returns the first started intent that has a component, or null when time
     * runs out. With 10000 that is about ten seconds of real waiting.
     */
    private static Intent waitForStart(ShadowActivity shadow, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The permission request itself is recorded as a started intent without a component.
            Intent next = shadow.getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                next = shadow.getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
            // The real sleep gives background threads time to post work that the next idle can
            // run.
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * This is a depth-first search that clicks the first TextView with exactly this text. If that
     * view's performClick returns false, the search goes on to later siblings instead of stopping.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void firstLaunchAsksConsentThenPermissionThenOpensMain() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup().get();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(consent);
        assertTrue(consent.isShowing());

        // Accepting consent is expected to trigger the permission request with request code 12306.
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(12306, request.requestCode);

        // Robolectric doesn't deliver permission results by itself, so the test grants on the
        // shadow and then calls the callback directly.
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(12306, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = waitForStart(shadowOf(activity), 10000);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondLaunchSkipsConsentAndPermission() throws Exception {
        // Consent is stored under "agreed" in the "privacy_policy" preferences. With that flag and
        // the permission granted, neither dialog nor request should appear.
        app.getSharedPreferences("privacy_policy", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit();
        shadowOf(app).grantPermissions(STORAGE);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        Intent next = waitForStart(shadowOf(activity), 10000);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void decliningPermissionAndSettingsEndsTheSplash() {
        app.getSharedPreferences("privacy_policy", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit();
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup().get();
        // With the permission denied, the splash must stay open and show a settings dialog instead
        // of finishing.
        activity.onRequestPermissionsResult(12306, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        // The cancel button is found by the platform's cancel string. Clicking it is what finishes
        // the activity.
        clickText(settings.getWindow().getDecorView(), app.getString(android.R.string.cancel));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewingAVideoFileOpensThePlayerOnThatFile() throws Exception {
        app.getSharedPreferences("privacy_policy", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit();
        shadowOf(app).grantPermissions(STORAGE);
        File video = new File(app.getCacheDir(), "holiday.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{1, 2, 3});
        }
        MediaItem item = SampleMedia.videoItem(video, "holiday", 60000);
        MediaDatabase.hasItemsDuplicate(Collections.singletonList(item));

        // The intent carries a file URI and a video/mp4 type. The player must start, with the
        // controller's current item pointing at that exact path.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/mp4");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, view).setup().get();
        Intent next = waitForStart(shadowOf(activity), 10000);
        assertNotNull(next);
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), AudioController.getInstance().getCurrentItem().getFilePath());
        assertTrue(activity.isFinishing());
    }
}
