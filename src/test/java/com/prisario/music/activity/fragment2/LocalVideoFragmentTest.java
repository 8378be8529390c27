package com.prisario.music.activity.fragment2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.SampleMedia.await;
import static testsupport.SampleMedia.idle;
import static testsupport.SampleMedia.withText;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.video.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import app.overlay.MusicPreferences;
import testsupport.SampleMedia;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoFragmentTest {

    private static View allVideos(LocalVideoFragment page) {
        ((TabLayout) page.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle(300);
        for (Fragment fragment : page.getChildFragmentManager().getFragments()) {
            if (fragment instanceof VideoListFragment) {
                return fragment.getView().findViewById(R.id.recyclerview);
            }
        }
        throw new AssertionError("no all-videos page");
    }

    @Test
    public void firstLaunchScansAndShowsTheVideosThenStopsTheSpinnerAndTheNextLaunchDoesNotRescan() throws Exception {
        SampleMedia media = new SampleMedia();
        media.video("Movies/Beach Holiday.mp4", 95000);
        media.video("DCIM/Camera/VID_20240512_101500.mp4", 12000);

        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        LocalVideoFragment page = (LocalVideoFragment) first.get().getContentFragment();
        SwipeRefreshLayout spinner = page.getView().findViewById(R.id.refresh_layout);
        idle(1600);
        assertTrue(spinner.isRefreshing());
        View list = allVideos(page);
        await(() -> !spinner.isRefreshing());
        assertTrue(withText(list, "Beach Holiday") != null);
        assertTrue(withText(list, "VID_20240512_101500") != null);
        assertFalse(MusicPreferences.getInstance().isFirstStart());
        first.pause().stop().destroy();

        File later = media.video("Movies/Later Clip.mp4", 5000);
        page = (LocalVideoFragment) Robolectric.buildActivity(MainActivity.class).setup().get().getContentFragment();
        idle(3000);
        assertFalse(((SwipeRefreshLayout) page.getView().findViewById(R.id.refresh_layout)).isRefreshing());
        assertNull(SampleMedia.item(later));
    }
}
