/*
 * Starts the app with French resources, opens settings from the drawer and taps the language
 * switch. Settings must turn English at once, and the main screen, when brought back, must be a
 * new instance in English. The application configuration and the PlayerPrefs singleton are shared
 * with later tests, so both are restored at the end.
 */
package com.prisario.music.activity.video;

import testsupport.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.prisario.mediaplayer.model.lock.LockTimeoutWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Locale;

import app.overlay.PlayerPrefs;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class LanguageSwitchTest {

    /**
     * Reads the language from the activity's own resources configuration, so it reflects the
     * configuration that screen was built with.
     */
    private static String language(Activity activity) {
        return activity.getResources().getConfiguration().locale.getLanguage();
    }

    @Test
    @Config(qualifiers = "fr")
    public void useEnglishSwitchGivesTheScreensAnEnglishConfiguration() throws Exception {
        FreshProcess.reset(PlayerPrefs.class);
        Application app = RuntimeEnvironment.getApplication();
        // The device is in French; the system tells the running application so.
        app.onConfigurationChanged(app.getResources().getConfiguration());
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        // A static field, so its value stays set for the rest of the tests in this process.
        LockTimeoutWatcher.lockExpired = true;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("fr", language(main.get()));

        // Opened without animation, so no animation has to run before the row is clicked.
        main.get().<DrawerLayout>findViewById(R.id.main_drawer_layout).openDrawer(GravityCompat.START, false);
        main.get().getMenuFragment().getView().findViewById(R.id.sliding_menu_setting).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Main is stopped but not destroyed, as when another screen covers it; it is brought back
        // from that state below.
        main.pause().stop();
        ActivityController<VideoSettingsActivity> settings = Robolectric.buildActivity(VideoSettingsActivity.class, intent).setup();
        settings.get().findViewById(R.id.image_language_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en", language(settings.get()));

        // Back on the main screen, it is built again in English.
        settings.pause();
        MainActivity before = main.get();
        // Restart, start and resume bring main back from stopped; idling lets any recreation
        // posted to the looper run before the checks.
        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        settings.stop().destroy();
        // A different instance shows main was recreated rather than resumed with its old French
        // configuration.
        assertNotSame(before, main.get());
        assertEquals("en", language(main.get()));

        // Back to the default device language for the tests that follow in this process.
        Configuration english = new Configuration(app.getResources().getConfiguration());
        english.setLocale(Locale.US);
        app.onConfigurationChanged(english);
        FreshProcess.reset(PlayerPrefs.class);
    }
}
