/*
 * Opens each music list screen the way the app does, from the screen before it, and checks that
 * the screen's action reaches the library or player. library() writes small files under the cache
 * dir's Music folder, registers them with ShadowMediaPlayer and stores them through MediaDatabase.
 * audioPage() and audioTab() reach the main screen's Audio tabs through the drawer. next() builds
 * the activity from the intent the front screen recorded, and await() polls a condition while
 * advancing the main looper so rows loaded on other threads get posted. Rows are read through
 * rowTexts, which sees only attached children.
 */
package com.prisario.music.activity;

import testsupport.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.model.lock.LockTimeoutWatcher;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.scan.ScanFolderManager;
import com.prisario.mediaplayer.service.MediaScanService;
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
import org.robolectric.shadows.ShadowActivity;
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
    /**
     * Set in setUp; library() builds its Music folder under this app's cache dir.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The database, player and preference singletons are reset before ApplicationHolder gets
        // the app, so nothing from an earlier test remains.
        FreshProcess.reset(DatabaseManager.class, AudioController.class, PlayerPrefs.class, MusicPreferences.class);
        ApplicationHolder.getInstance().init(app);
        // Environment.isExternalStorageLegacy() now returns true for the screens under test.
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
            item.setDuration(180000);
            items.add(item);
        }
        // hasItemsDuplicate must return true for the test to go on; callers then get the items as
        // queried from the database, not the ones built here.
        assertTrue(MediaDatabase.hasItemsDuplicate(items));
        return MediaDatabase.queryItemsInSet(0, new MediaSet(-1), false);
    }

    /**
     * Polls done for up to 10 s of wall time, each round advancing the looper 50 ms and sleeping
     * 20 ms so background threads can finish; one more 50 ms idle afterwards runs follow-up posts
     * such as layout, and a condition that throws fails the test at once.
     */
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
        // Fails if the next started intent targets another class; if nothing was started, the
        // intent is null and this throws.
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

    /** The texts the rows of a list show in the given view, in order. */
    private static List<String> rowTexts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static List<String> rowTitles(RecyclerView list) {
        return rowTexts(list, R.id.music_item_title);
    }

    /** The main screen on its Audio page, as the drawer's Audio row leaves it. */
    private static MainActivity audioPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);
        // Opening the drawer without animation makes the menu fragment's rows clickable at once.
        drawer.openDrawer(GravityCompat.START, false);
        main.getMenuFragment().getView().findViewById(R.id.sliding_menu_audio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getContentFragment() instanceof LocalAudioFragment);
        return main;
    }

    /** The list of the Audio page's tab (0 tracks, 4 folders, 5 playlists), as a tap on the tab shows it. */
    private static RecyclerView audioTab(MainActivity main, int tab) {
        LocalAudioFragment audio = (LocalAudioFragment) main.getContentFragment();
        ((ViewPager) audio.getView().findViewById(R.id.pager)).setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        return list(audio.getCurrentFragment().getView());
    }

    @Test
    public void batchEditAddsTheLongPressedSongAndATickedOneToFavourites() throws Exception {
        library("Alpha", "Bravo", "Charlie");
        MainActivity main = audioPage();
        RecyclerView tracks = audioTab(main, 0);
        // Waits for the last title so all three rows are attached before Bravo is found by its
        // position among the children.
        await(() -> rowTitles(tracks).contains("Charlie"));
        tracks.getChildAt(rowTitles(tracks).indexOf("Bravo")).performLongClick();

        ActivityEdit edit = next(main, ActivityEdit.class);
        RecyclerView rows = list(edit.findViewById(android.R.id.content));
        // Rows keep library order, so Bravo is child 1, and a selected menu view is its tick.
        await(() -> rowTitles(rows).size() == 3);
        View bravo = rows.getChildAt(1);
        assertTrue(bravo.findViewById(R.id.music_item_menu).isSelected());
        // A plain click on Charlie ticks it as well.
        rows.getChildAt(2).performClick();
        assertTrue(rows.getChildAt(2).findViewById(R.id.music_item_menu).isSelected());

        edit.findViewById(R.id.main_info_favourite).performClick();
        // Polls the set read as favourites until both songs are there, then checks their order.
        await(() -> MediaDatabase.queryItemsInSet(0, new MediaSet(1), false).size() == 2);
        assertEquals(Arrays.asList("Bravo", "Charlie"), titles(MediaDatabase.queryItemsInSet(0, new MediaSet(1), false)));
    }

    @Test
    public void musicSearchListsAHitAndShowsTheEmptyViewForAMiss() throws Exception {
        library("Morning Walk", "Evening Rain");
        MainActivity main = audioPage();
        CustomToolbarLayout toolbar = main.getContentFragment().getView().findViewById(R.id.custom_toolbar_layout);
        // The search item uses an action view, so the click goes to that view rather than through
        // the menu.
        toolbar.getToolbar().getMenu().findItem(R.id.menu_search).getActionView().performClick();

        ActivitySearch search = next(main, ActivitySearch.class);
        View page = search.findViewById(R.id.main_fragment_container);
        RecyclerView results = list(page);
        // Before any query every song is listed, so Evening Rain showing means the first results
        // are in.
        await(() -> rowTitles(results).contains("Evening Rain"));
        ViewGroup bar = page.findViewById(R.id.toolbar);
        EditText query = null;
        // The query field belongs to the app's SearchView among the toolbar's direct children; if
        // none is found, query stays null and setText throws.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof SearchView) {
                query = ((SearchView) bar.getChildAt(i)).getEditText();
            }
        }

        query.setText("walk");
        // The lowercase "walk" must match "Morning Walk" and drop the other song.
        await(() -> rowTitles(results).contains("Morning Walk") && !rowTitles(results).contains("Evening Rain"));

        query.setText("zzz");
        // A miss hides the list entirely, and only then is the empty text checked.
        await(() -> results.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void queueScreenFromDriveModeReordersTheQueueByDraggingARow() throws Exception {
        // The queue is the three songs in library order, starting at One.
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
        // x is the centre of the handle and y the centre of the first row.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 16 ms apart each add 15% of a row height, ending 1.5 rows down (for a 100 px
        // row, 150 px), past the second row's centre; idling between moves lets the drag handling
        // see each one.
        for (int step = 1; step <= 10; step++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 16, MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() * 0.15f, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // The release lands at the same 1.5-row offset 200 ms after the press.
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.5f, 0));
        await(() -> rowTitles(rows).get(0).equals("Two"));

        // The reorder must reach the AudioController's queue, not only the rows.
        assertEquals(Arrays.asList("Two", "One", "Three"), titles(AudioController.getInstance().getQueueItems(false)));
    }

    @Test
    public void scanFolderSettingsReturnTheTickedFolderToTheScanScreen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        File musicFolder = new File(storage, "Music");
        // mkdirs returns false for a folder that already exists, so both folders must be new on
        // this storage.
        assertTrue(musicFolder.mkdirs() && new File(storage, "Movies").mkdirs());
        ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CustomToolbarLayout toolbar = scan.findViewById(R.id.custom_toolbar_layout);
        toolbar.getToolbar().getMenu().findItem(R.id.menu_setting).getActionView().performClick();

        // The folder screen is started for a result; the request keeps its intent so the result
        // can be routed back below.
        ShadowActivity.IntentForResult request = shadowOf(scan).getNextStartedActivityForResult();
        ScanSettingActivity folders = Robolectric.buildActivity(ScanSettingActivity.class, request.intent).setup().get();
        RecyclerView rows = folders.findViewById(R.id.recyclerview);
        shadowOf(Looper.getMainLooper()).idle();
        // The first level lists only the internal storage root, and a click on it opens that
        // level.
        assertEquals(Arrays.asList(folders.getString(R.string.internal_storage)), rowTexts(rows, R.id.scan_setting_item_title));
        rows.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = rowTexts(rows, R.id.scan_setting_item_title);
        // Inside storage the two folders are listed in name order.
        assertEquals(Arrays.asList("Movies", "Music"), names);
        rows.getChildAt(names.indexOf("Music")).findViewById(R.id.scan_setting_item_checkbox).performClick();
        // The start button must finish the folder screen with its result set.
        folders.findViewById(R.id.scan_setting_path_start).performClick();
        assertTrue(folders.isFinishing());

        // Delivers the folder screen's result code and intent to the scan screen, as the system
        // would.
        shadowOf(scan).receiveResult(request.intent, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
        assertEquals(Arrays.asList(musicFolder.getAbsolutePath()), ScanFolderManager.getInstance().getFolders());
        // The scan that the start button began ends, and the scan service and folders are left as found.
        await(() -> MediaScanService.getState() == 4);
        MediaScanService.clearScanState();
        ScanFolderManager.getInstance().remove(musicFolder.getAbsolutePath());
    }

    @Test
    public void musicSelectFromAnEmptyPlaylistAddsTheTickedSongs() throws Exception {
        library("Alpha", "Bravo", "Charlie");
        // The Road playlist is looked up before the main screen loads, so the playlists tab can
        // list it while it holds no songs.
        MediaSet road = MediaDatabase.findSetByName("Road", 0);
        MainActivity main = audioPage();
        RecyclerView playlists = audioTab(main, 5);
        await(() -> rowTitles(playlists).contains("Road"));
        playlists.getChildAt(rowTitles(playlists).indexOf("Road")).performClick();

        ActivityAlbumMusic playlist = next(main, ActivityAlbumMusic.class);
        // empty_button may not exist yet when the screen is built, so it is awaited before the
        // click.
        await(() -> playlist.findViewById(R.id.empty_button) != null);
        playlist.findViewById(R.id.empty_button).performClick();

        ActivityMusicSelect select = next(playlist, ActivityMusicSelect.class);
        RecyclerView rows = select.findViewById(R.id.recyclerview);
        await(() -> rowTitles(rows).size() == 3);
        // Ticks Alpha and Charlie, the first and third rows.
        rows.getChildAt(0).performClick();
        rows.getChildAt(2).performClick();
        Toolbar toolbar = select.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the save item handled the action.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_save, 0));

        await(select::isFinishing);
        // Only the two ticked songs, in library order, must end up in the playlist.
        assertEquals(Arrays.asList("Alpha", "Charlie"), titles(MediaDatabase.queryItemsInSet(0, road, false)));
    }

    @Test
    public void hiddenFoldersWithNoneHiddenShowTheEmptyViewAndAFolderHiddenFromTheAddScreenIsListed() throws Exception {
        // The folder under test is the song file's parent, the cache dir's Music folder.
        String folder = new File(library("Alpha").get(0).getFilePath()).getParent();
        MainActivity main = audioPage();
        RecyclerView folders = audioTab(main, 4);
        String hiddenFolders = main.getString(R.string.hidden_folders);
        // The hidden-folders entry is a row on the folders tab, found by its title like a song.
        await(() -> rowTitles(folders).contains(hiddenFolders));
        folders.getChildAt(rowTitles(folders).indexOf(hiddenFolders)).performClick();

        ActivityHiddenFolders hidden = next(main, ActivityHiddenFolders.class);
        // The empty text is awaited until it is shown, not just present, because no folder is
        // hidden yet.
        await(() -> hidden.findViewById(R.id.empty_text) != null && hidden.findViewById(R.id.empty_text).isShown());
        assertEquals(main.getString(R.string.no_hidden_folders), ((TextView) hidden.findViewById(R.id.empty_text)).getText().toString());

        Toolbar toolbar = hidden.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_add, 0));
        ActivityHiddenFoldersAdd add = next(hidden, ActivityHiddenFoldersAdd.class);
        RecyclerView candidates = add.findViewById(R.id.recyclerview);
        // Candidate rows show the folder path in their artist view, so the path is looked for
        // there.
        await(() -> rowTexts(candidates, R.id.music_item_artist).contains(folder));
        candidates.getChildAt(0).performClick();
        assertTrue(((Toolbar) add.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0));
        await(add::isFinishing);

        RecyclerView rows = hidden.findViewById(R.id.recyclerview);
        // Once the add screen closes, the hidden-folders screen must show its list with the
        // folder's path.
        await(() -> rows.isShown() && rowTexts(rows, R.id.music_item_artist).contains(folder));
    }

    @Test
    public void deletedMusicScreenListsASongRemovedFromTheLibraryAndRestoresIt() throws Exception {
        List<MediaItem> songs = library("Alpha", "Bravo");
        // Removed from the library as the delete dialog's "remove from list" does.
        MediaItem bravo = songs.get(1);
        bravo.setSourceType(0);
        MediaDatabase.deleteMediaItems(Arrays.asList(bravo));
        // After the delete, only Alpha remains in the queried set.
        assertEquals(Arrays.asList("Alpha"), titles(MediaDatabase.queryItemsInSet(0, new MediaSet(-1), false)));

        // Nothing in the app starts this screen; it is opened as its start() does.
        ActivityDeletedMusic deleted = Robolectric.buildActivity(ActivityDeletedMusic.class).setup().get();
        RecyclerView rows = deleted.findViewById(R.id.recyclerview);
        // The deleted-music screen must list exactly Bravo.
        await(() -> rowTitles(rows).equals(Arrays.asList("Bravo")));
        // The row is ticked before restore, which then acts on it.
        rows.getChildAt(0).performClick();
        deleted.findViewById(R.id.restore_deleted_music).performClick();

        // Both songs must be back in the library, and with nothing left to restore the list is
        // hidden.
        await(() -> MediaDatabase.queryItemsInSet(0, new MediaSet(-1), false).size() == 2);
        await(() -> rows.getVisibility() == View.GONE);
    }
}
