/*
 * Drives the main screen's side drawer. Its rows swap the content page between the video and audio
 * lists. The private row first asks the lock screen for a result and switches to the private page
 * only on RESULT_OK. setUp builds a fresh main screen before each test and keeps it and its drawer
 * in fields that clickMenu uses, so every test starts on the video page.
 */
package com.prisario.music.activity.video;

import testsupport.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.model.lock.LockTimeoutWatcher;
import com.prisario.music.activity.fragment.LocalAudioFragment;
import com.prisario.music.activity.fragment2.LocalVideoFragment;
import com.prisario.music.activity.fragment2.PrivacyFragment;
import com.prisario.music.activity.sidebar.MoreFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;


import app.overlay.AppConstants;
import app.overlay.PlayerPrefs;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Rebuilt in setUp for every test, so no state carries across tests through these fields.
     */
    private MainActivity activity;
    private DrawerLayout drawer;

    @Before
    public void setUp() throws Exception {
        // The preference singletons would keep an earlier test's lock password.
        FreshProcess.reset(PlayerPrefs.class);
        Application app = RuntimeEnvironment.getApplication();
        ApplicationHolder.getInstance().init(app);
        // Storage access held (Robolectric has no volume for isExternalStorageManager to look at).
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        // Static, so it stays set for later tests in this process as well.
        LockTimeoutWatcher.lockExpired = true;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer = activity.findViewById(R.id.main_drawer_layout);
        // Lets work posted during setup run, so each test starts from a settled screen.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickMenu(int rowId) {
        drawer.openDrawer(GravityCompat.START, false);
        // Rows are looked up in the menu fragment's view, so this guards that the drawer holds
        // that fragment.
        assertTrue(activity.getMenuFragment() instanceof MoreFragment);
        activity.getMenuFragment().getView().findViewById(rowId).performClick();
        idle();
    }

    @Test
    public void drawerRowsSwitchBetweenVideoAndAudioPages() {
        assertTrue(activity.getContentFragment() instanceof LocalVideoFragment);

        clickMenu(R.id.sliding_menu_audio);
        assertTrue(activity.getContentFragment() instanceof LocalAudioFragment);
        // The selected index tracks the row: video 0, audio 1, private 2, as this test and the
        // next assert.
        assertEquals(1, ((MoreFragment) activity.getMenuFragment()).getSelectedIndex());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        clickMenu(R.id.sliding_menu_video);
        assertTrue(activity.getContentFragment() instanceof LocalVideoFragment);
        assertEquals(0, ((MoreFragment) activity.getMenuFragment()).getSelectedIndex());
    }

    @Test
    public void privateRowAsksForTheLockFirstAndOpensThePrivatePageOnlyWhenItIsPassed() {
        clickMenu(R.id.sliding_menu_privacy);
        // The click alone doesn't change the page; only a lock result can, as the checks below
        // show.
        ShadowActivity.IntentForResult lock = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(lock);
        assertEquals(LockActivity.class.getName(), lock.intent.getComponent().getClassName());
        assertEquals(AppConstants.requestCodePrivacyMenu, lock.requestCode);
        assertTrue(activity.getContentFragment() instanceof LocalVideoFragment);

        // No lock set yet: the lock screen opens to set one up; backing out leaves the page as it was.
        LockActivity lockScreen = Robolectric.buildActivity(LockActivity.class, lock.intent).setup().get();
        ViewGroup lockView = lockScreen.findViewById(R.id.lock_view);
        // With no password set, the first child of the lock view shows the enter-new prompt.
        assertEquals(lockScreen.getString(R.string.lock_enter_new), ((TextView) lockView.getChildAt(0)).getText().toString());
        // A cancelled result, given first, must leave the video page in place; the same request
        // then succeeds below.
        shadowOf(activity).receiveResult(lock.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(activity.getContentFragment() instanceof LocalVideoFragment);

        // RESULT_OK with an empty intent is enough to open the private page.
        shadowOf(activity).receiveResult(lock.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertTrue(activity.getContentFragment() instanceof PrivacyFragment);
        assertEquals(2, ((MoreFragment) activity.getMenuFragment()).getSelectedIndex());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }
}
