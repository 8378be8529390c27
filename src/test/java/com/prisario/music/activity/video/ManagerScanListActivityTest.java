/*
 * Hides a folder through the settings screen and checks the media database's folder query
 * afterwards. Two sample videos in two folders go into the database. The main screen opens
 * settings from its drawer, and settings opens the folder list. Tapping the hide button on one
 * folder's row must flip its label to show and drop that folder from the query result.
 */
package com.prisario.music.activity.video;

import testsupport.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.model.lock.LockTimeoutWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import app.media.playlist.DatabaseManager;
import app.media.playlist.MediaDatabase;
import app.overlay.MusicPreferences;
import app.overlay.PlayerPrefs;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ManagerScanListActivityTest {

    /**
     * Builds a sample video item whose title is the text after the last slash;
     * "/storage/Movies/trip.mp4" gives "trip.mp4". Category, play time and duration are fixed
     * sample values.
     */
    private static MediaItem video(String path) {
        MediaItem item = new MediaItem();
        item.setCategory(1);
        item.setFilePath(path);
        item.setTitle(path.substring(path.lastIndexOf('/') + 1));
        item.setPlayTime(8 * 1024 * 1024);
        item.setDuration(60000);
        return item;
    }

    /**
     * Keeps the query's order, so the list comparison below also checks order.
     */
    private static List<String> folderNames(List<MediaSet> sets) {
        List<String> names = new ArrayList<>();
        for (MediaSet set : sets) {
            names.add(set.getName());
        }
        return names;
    }

    /** The hide/show button of the row that names the folder. */
    private static TextView hideButton(RecyclerView rows, String folder) {
        // Only rows currently laid out as children are searched, which covers the two rows here.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (folder.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                return row.findViewById(R.id.hide);
            }
        }
        throw new AssertionError("no row for " + folder);
    }

    /**
     * Each pass advances the main looper 50 ms of virtual time, then sleeps 20 ms of real time so
     * background threads can progress; fails after 10 s of real time.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void hideFoldersFromListInVideoSettingsHidesAFolderFromTheVideoFolders() throws Exception {
        ApplicationHolder.getInstance().init(RuntimeEnvironment.getApplication());
        // Resets the database and preference singletons so no state from earlier tests in this
        // process is seen.
        FreshProcess.reset(DatabaseManager.class, PlayerPrefs.class, MusicPreferences.class);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        LockTimeoutWatcher.lockExpired = true;
        // Marked as not the first start, so opening main doesn't begin the first-start scan that
        // the video-page test relies on.
        MusicPreferences.getInstance().setFirstStart(false);
        // Puts the two sample items into the database; the call must return true, and the folder
        // rows and query below come from these two paths.
        assertTrue(MediaDatabase.hasItemsDuplicate(Arrays.asList(video("/storage/Movies/trip.mp4"), video("/storage/DCIM/clip.mp4"))));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((DrawerLayout) main.findViewById(R.id.main_drawer_layout)).openDrawer(GravityCompat.START, false);
        main.getMenuFragment().getView().findViewById(R.id.sliding_menu_setting).performClick();
        Intent settingsIntent = shadowOf(main).getNextStartedActivity();
        VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class, settingsIntent).setup().get();
        settings.findViewById(R.id.layout_settings_hide_from_list).performClick();
        ManagerScanListActivity scanList = Robolectric.buildActivity(ManagerScanListActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        RecyclerView rows = scanList.findViewById(R.id.recyclerview);
        // One row per folder: /storage/Movies and /storage/DCIM.
        await(() -> rows.getChildCount() == 2);
        TextView hide = hideButton(rows, "/storage/Movies");
        assertEquals(scanList.getString(R.string.list_hide), hide.getText().toString());
        hide.performClick();

        String show = scanList.getString(R.string.list_show);
        // The label may change only after background work, so it is awaited rather than checked
        // right after the click.
        await(() -> show.equals(hideButton(rows, "/storage/Movies").getText().toString()));
        // Only the folder left visible remains in the query result.
        assertEquals(Arrays.asList("/storage/DCIM"), folderNames(MediaDatabase.querySets(1, -6, false)));
    }
}
