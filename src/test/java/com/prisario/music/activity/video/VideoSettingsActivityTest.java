/*
 * Robolectric tests of the video settings screen. One test checks that the update check shows a
 * progress dialog, then dismisses it and toasts that no update is available. The other turns on
 * the remaining-time display and checks that an opened player shows the video's time left.
 * showsText searches a dialog's view tree for a given text.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.overlay.FormatUtils;
import app.overlay.PlayerPrefs;
import testsupport.FreshProcess;
import testsupport.SampleMedia;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class VideoSettingsActivityTest {

    /**
     * This is a depth-first search for a TextView whose text equals the given string.
     * contentEquals compares the CharSequence, so styled text still matches. The search returns
     * false only after every descendant is checked.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void checkForUpdateShowsItsProgressThenAnswersThatNoneIsAvailable() {
        ApplicationHolder.getInstance().init(RuntimeEnvironment.getApplication());
        VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class).setup().get();
        settings.findViewById(R.id.layout_settings_update_check).performClick();
        // The latest dialog is the progress dialog opened by the click.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(showsText(progress.getWindow().getDecorView(), settings.getString(R.string.check_for_update)));

        // The Play Store is not on this device, so the check ends without an update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // After six simulated seconds the dialog must be gone and the last toast must say no
        // update is available.
        assertFalse(progress.isShowing());
        assertEquals(settings.getString(R.string.app_update_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remainingTimeTurnedOnForPlaybackCountsDownTheVideosLength() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationHolder.getInstance().init(app);
        // PlayerPrefs is reset so the option starts from its default here, and reset again at the
        // end so later tests don't inherit remaining time.
        FreshProcess.reset(PlayerPrefs.class);
        VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class).setup().get();
        settings.findViewById(R.id.layout_settings_display_in_playback).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Choosing remaining time only takes effect once the dialog's OK is clicked.
        dialog.findViewById(R.id.image_remaining).performClick();
        dialog.findViewById(R.id.text_dialog_ok).performClick();

        // A one-minute video as the library holds it: the length in the duration column, the file date beside it.
        File video = new File(app.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        MediaItem item = SampleMedia.videoItem(video, "clip", 60000);
        item.setDateModified(video.lastModified());
        VideoPlayActivity player = SampleMedia.openPlayer(item).get();
        // Five simulated seconds of playback put the position past 4000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // The text follows the player's half-second progress ticks.
        int position = AudioController.getInstance().getPlayerIndex();
        String shown = ((TextView) player.findViewById(R.id.remaining_text)).getText().toString();
        // Two texts are accepted because the label updates on half-second ticks and can lag the
        // position. For example, at position 5000 the label is either "-" plus
        // formatDuration(55000), or formatDuration(55500) from the tick before.
        assertTrue(position + " " + shown, position > 4000 && (shown.equals("-" + FormatUtils.formatDuration(60000 - position))
                || shown.equals("-" + FormatUtils.formatDuration(60000 - position + 500))));
        FreshProcess.reset(PlayerPrefs.class);
    }
}
