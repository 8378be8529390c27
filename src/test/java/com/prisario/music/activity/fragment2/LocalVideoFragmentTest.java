/*
 * Checks the video list page across two launches: the first scans the sample videos, lists them,
 * stops the refresh spinner and clears the first-start flag. A second launch, with the preferences
 * rebuilt as in a new process, must neither spin nor pick up a file added in between. Both
 * launches share the sample files and the stored flag.
 */
package com.prisario.music.activity.fragment2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.SampleMedia.await;
import static testsupport.SampleMedia.idle;
import static testsupport.SampleMedia.withText;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisario.music.activity.video.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import app.overlay.MusicPreferences;
import testsupport.FreshProcess;
import testsupport.SampleMedia;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoFragmentTest {

    @Test
    public void firstLaunchScansAndShowsTheVideosThenStopsTheSpinnerAndTheNextLaunchDoesNotRescan() throws Exception {
        SampleMedia media = new SampleMedia();
        // Two videos in different folders; the first launch must list both.
        media.video("Movies/Beach Holiday.mp4", 95000);
        media.video("DCIM/Camera/VID_20240512_101500.mp4", 12000);

        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        LocalVideoFragment page = (LocalVideoFragment) first.get().getContentFragment();
        SwipeRefreshLayout spinner = page.getView().findViewById(R.id.refresh_layout);
        // The page starts its first-start refresh 1.5 s after it is shown.
        idle(1600);
        View list = SampleMedia.allVideos(first.get());
        // The row and a stopped spinner are required together; checking only the row could pass
        // while the refresh is still running.
        await(() -> withText(list, "Beach Holiday") != null && !spinner.isRefreshing());
        assertTrue(withText(list, "VID_20240512_101500") != null);
        // The second launch depends on this stored flag being false.
        assertFalse(MusicPreferences.getInstance().isFirstStart());
        first.pause().stop();

        // The next launch, in a new process, reads the stored flag.
        FreshProcess.reset(MusicPreferences.class);
        // Added after the first scan, so it can only appear if the second launch scans again.
        File later = media.video("Movies/Later Clip.mp4", 5000);
        page = (LocalVideoFragment) Robolectric.buildActivity(MainActivity.class).setup().get().getContentFragment();
        // 3000 ms is twice the 1.5 s first-start delay, so a refresh that was going to start would
        // have started by now.
        idle(3000);
        assertFalse(((SwipeRefreshLayout) page.getView().findViewById(R.id.refresh_layout)).isRefreshing());
        assertNull(SampleMedia.item(later));
    }
}
