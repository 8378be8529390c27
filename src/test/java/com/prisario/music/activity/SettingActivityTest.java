/*
 * Drives the settings screen through Robolectric and checks what each row's action leaves behind:
 * the sleep timer set from the separate sleep screen, the shake level and playlist track limit
 * saved by their dialogs, and the rate row's store intent. Before each test, setUp resets the
 * preferences, initialises the application holder and the timer, then builds a fully set-up
 * SettingActivity. Dialogs are shown as fragments, so dialogView runs the main looper before
 * searching the fragment manager. A click that starts an activity only records the intent, so the
 * test must build the next activity itself.
 */
package com.prisario.music.activity;

import testsupport.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.player.module.PlayerListenerHub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.dialog.PlaylistLimitDialog;
import app.dialog.ShakeLevelDialog;
import app.media.playlist.PlaylistLimits;
import app.overlay.MusicPreferences;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        // MusicPreferences is reset before the activity is built, so the screen and the
        // shake-level assertion read values that no earlier test has left behind.
        FreshProcess.reset(MusicPreferences.class);
        ApplicationHolder.getInstance().init(RuntimeEnvironment.getApplication());
        // Starting the timer at 0 minutes gives every test the same timer value before it asserts
        // on getTimerMinutes.
        PlayerListenerHub.getInstance().startTimer(RuntimeEnvironment.getApplication(), 0);
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, including fragment transactions and
        // posted view updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivitySleep openSleepScreen() {
        settings.findViewById(R.id.preference_sleep).performClick();
        // Robolectric does not launch the activity, so the intent from the click is checked for
        // the target class and then used to build the screen by hand.
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivitySleep.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ActivitySleep.class, started).setup().get();
    }

    private <T extends DialogFragment> View dialogView(Class<T> type) {
        // Dialog fragments are added through a transaction that commits later, so the looper must
        // run before the fragment and its view exist.
        idle();
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // Fails the test with the dialog's class name instead of returning null.
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void sleepTimerStartsFromAPresetRowOrACustomValueAndRefusesAnEmptyOne() {
        ActivitySleep sleep = openSleepScreen();
        sleep.findViewById(R.id.sleep_item_30).performClick();
        assertTrue(sleep.findViewById(R.id.sleep_item_30_check).isSelected());
        // Leaving the screen with a preset selected starts the timer and lets the activity finish.
        sleep.onBackPressed();
        assertTrue(sleep.isFinishing());
        assertEquals(30, PlayerListenerHub.getInstance().getTimerMinutes());

        sleep = openSleepScreen();
        // A second visit shows the running 30-minute timer as the selected row.
        assertTrue(sleep.findViewById(R.id.sleep_item_30_check).isSelected());
        sleep.findViewById(R.id.sleep_item_custom).performClick();
        assertFalse(sleep.findViewById(R.id.sleep_item_30_check).isSelected());
        // With the custom row chosen and its field empty, back is refused: the screen stays open,
        // an input-error toast is shown, and the 30-minute timer is kept.
        sleep.onBackPressed();
        assertFalse(sleep.isFinishing());
        assertEquals(sleep.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        assertEquals(30, PlayerListenerHub.getInstance().getTimerMinutes());

        ((EditText) sleep.findViewById(R.id.sleep_item_custom_edit)).setText("45");
        sleep.onBackPressed();
        assertTrue(sleep.isFinishing());
        assertEquals(45, PlayerListenerHub.getInstance().getTimerMinutes());
    }

    @Test
    public void shakeLevelDialogStepsThroughSixteenLevelsAndSavesOnOk() {
        settings.findViewById(R.id.preference_shake_level).performClick();
        View dialog = dialogView(ShakeLevelDialog.class);
        TextView number = dialog.findViewById(R.id.shake_level_number);
        // Reset brings the level to 8, and ten presses would reach 18, but the display stops at
        // 16, so the level is capped at sixteen steps.
        dialog.findViewById(R.id.dialog_button_reset).performClick();
        assertEquals("8", number.getText().toString());
        for (int i = 0; i < 10; i++) {
            dialog.findViewById(R.id.shake_level_plus).performClick();
        }
        assertEquals("16", number.getText().toString());
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        idle();
        // The test expects level 16, the top step, to be saved as 1.
        assertEquals(1f, MusicPreferences.getInstance().getShakeLevel(), 0.001f);
    }

    @Test
    public void playlistLimitDialogSavesTheChosenRowOrATypedTrackCount() {
        settings.findViewById(R.id.preference_playlist_track_limit).performClick();
        View dialog = dialogView(PlaylistLimitDialog.class);
        ViewGroup rows = dialog.findViewById(R.id.playlist_limit_container);
        // The dialog lists eight rows, indexed 0 to 7.
        assertEquals(8, rows.getChildCount());
        rows.getChildAt(1).performClick();
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        idle();
        assertEquals(1, PlaylistLimits.getLimitIndex());

        settings.findViewById(R.id.preference_playlist_track_limit).performClick();
        dialog = dialogView(PlaylistLimitDialog.class);
        rows = dialog.findViewById(R.id.playlist_limit_container);
        // On reopening, the saved index 1 is shown by selecting the first child of that row.
        assertTrue(((ViewGroup) rows.getChildAt(1)).getChildAt(0).isSelected());
        // The last row, index 7, uses the typed count, so the index is saved as 7 and the
        // effective limit becomes 25.
        rows.getChildAt(7).performClick();
        ((EditText) dialog.findViewById(R.id.playlist_limit_edittext)).setText("25");
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        idle();
        assertEquals(7, PlaylistLimits.getLimitIndex());
        assertEquals(25, PlaylistLimits.getEffectiveTrackLimit());
    }

    @Test
    public void rateRowOpensThisAppsStorePage() {
        settings.findViewById(R.id.preference_rate_for_us).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The intent opens the store details page built from this app's package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + settings.getPackageName(), started.getDataString());
    }
}
