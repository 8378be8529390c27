package com.prisario.music.activity;

import testsupport.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.model.lock.LockTimeoutWatcher;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.SearchView;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.fragment.LocalAudioFragment;
import com.prisario.music.activity.video.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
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

/** The music library's list screens, each opened from the screen that opens it in the app. */
@RunWith(RobolectricTestRunner.class)
public class MusicListScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FreshProcess.reset(DatabaseManager.class, AudioController.class, PlayerPrefs.class);
        ApplicationHolder.getInstance().init(app);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        LockTimeoutWatcher.lockExpired = true;
        // The library is laid out below as a finished scan would leave it.
        MusicPreferences.getInstance().setFirstStart(false);
    }

    @After
    public void tearDown() {
        AudioController.getInstance().stopPlayback();
    }

    /** Songs on the storage, in the library as the scan writes them, titles in order. */
    private List<MediaItem> library(String... titles) throws Exception {
        List<MediaItem> items = new ArrayList<>();
        File music = new File(app.getCacheDir(), "Music");
        assertTrue(music.isDirectory() || music.mkdirs());
        for (String title : titles) {
            File file = new File(music, title + ".mp3");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{1, 2, 3});
            }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
            MediaItem item = new MediaItem();
            item.setFilePath(file.getAbsolutePath());
            item.setTitle(title);
            item.setArtist("Artist");
            item.setAlbum("Album");
            item.setPlayCount(180000);
            items.add(item);
        }
        assertTrue(MediaDatabase.hasItemsDuplicate(items));
        return MediaDatabase.queryItemsInSet(0, new MediaSet(-1), false);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The screen the front screen started, as the system would start it. */
    private static <T extends Activity> T next(Activity front, Class<T> type) {
        Intent intent = shadowOf(front).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<String> titles(List<MediaItem> items) {
        List<String> titles = new ArrayList<>();
        for (MediaItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    private static RecyclerView list(View root) {
        return root.findViewById(R.id.recyclerview);
    }

    /** Titles the rows of a list show, in order. */
    private static List<String> rowTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.music_item_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The main screen on its Audio page, as the drawer's Audio row leaves it. */
    private static MainActivity audioPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        main.getMenuFragment().getView().findViewById(R.id.sliding_menu_audio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getContentFragment() instanceof LocalAudioFragment);
        return main;
    }

    @Test
    public void batchEditAddsTheLongPressedSongAndATickedOneToFavourites() throws Exception {
        library("Alpha", "Bravo", "Charlie");
        MainActivity main = audioPage();
        LocalAudioFragment audio = (LocalAudioFragment) main.getContentFragment();
        RecyclerView tracks = list(audio.getCurrentFragment().getView());
        await(() -> rowTitles(tracks).contains("Charlie"));
        tracks.getChildAt(rowTitles(tracks).indexOf("Bravo")).performLongClick();

        ActivityEdit edit = next(main, ActivityEdit.class);
        RecyclerView rows = list(edit.findViewById(android.R.id.content));
        await(() -> rowTitles(rows).size() == 3);
        View bravo = rows.getChildAt(1);
        assertTrue(bravo.findViewById(R.id.music_item_menu).isSelected());
        rows.getChildAt(2).performClick();
        assertTrue(rows.getChildAt(2).findViewById(R.id.music_item_menu).isSelected());

        edit.findViewById(R.id.main_info_favourite).performClick();
        await(() -> MediaDatabase.queryItemsInSet(0, new MediaSet(1), false).size() == 2);
        assertEquals(Arrays.asList("Bravo", "Charlie"), titles(MediaDatabase.queryItemsInSet(0, new MediaSet(1), false)));
    }

    @Test
    public void musicSearchListsAHitAndShowsTheEmptyViewForAMiss() throws Exception {
        library("Morning Walk", "Evening Rain");
        MainActivity main = audioPage();
        CustomToolbarLayout toolbar = main.getContentFragment().getView().findViewById(R.id.custom_toolbar_layout);
        toolbar.getToolbar().getMenu().findItem(R.id.menu_search).getActionView().performClick();

        ActivitySearch search = next(main, ActivitySearch.class);
        View page = search.findViewById(R.id.main_fragment_container);
        RecyclerView results = list(page);
        await(() -> rowTitles(results).contains("Evening Rain"));
        ViewGroup bar = page.findViewById(R.id.toolbar);
        EditText query = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof SearchView) {
                query = ((SearchView) bar.getChildAt(i)).getEditText();
            }
        }

        query.setText("walk");
        await(() -> rowTitles(results).contains("Morning Walk") && !rowTitles(results).contains("Evening Rain"));

        query.setText("zzz");
        await(() -> results.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void queueScreenFromDriveModeReordersTheQueueByDraggingARow() throws Exception {
        AudioController.getInstance().playItems(library("One", "Two", "Three"), 0);
        ActivityDriveMode drive = Robolectric.buildActivity(ActivityDriveMode.class).setup().get();
        drive.findViewById(R.id.drive_mode_queue).performClick();

        ActivityQueue queue = next(drive, ActivityQueue.class);
        RecyclerView rows = list(queue.findViewById(R.id.main_fragment_container));
        await(() -> rowTitles(rows).size() == 3);
        assertEquals(Arrays.asList("One", "Two", "Three"), rowTitles(rows));

        // Drags the first row by its handle down past the second one.
        View first = rows.getChildAt(0);
        View handle = first.findViewById(R.id.music_item_drag);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 16, MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() * 0.15f, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.5f, 0));
        await(() -> rowTitles(rows).get(0).equals("Two"));

        assertEquals(Arrays.asList("Two", "One", "Three"), titles(AudioController.getInstance().getQueueItems(false)));
    }
}
