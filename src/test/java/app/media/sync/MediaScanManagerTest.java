/*
 * Checks the library scan against a Robolectric media store rooted at emulated external storage.
 * Each test writes sample files with SampleMedia, starts a scan through MediaScanManager or
 * MediaScanService, then polls with await until the expected library rows appear or disappear.
 * setUp resets DatabaseManager and turns both exclusion preferences off, so a test that wants
 * filtering switches it on itself. The item helper looks up a library row by absolute path and
 * returns null when there is none, so it serves both presence and absence checks.
 */
package app.media.sync;

import testsupport.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.scan.MediaScanner;
import com.prisario.mediaplayer.scan.ScanFolderManager;
import com.prisario.mediaplayer.service.MediaScanService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.media.playlist.DatabaseManager;
import app.media.playlist.MediaDatabase;
import app.overlay.MusicPreferences;
import host.media.MediaStoreProvider;
import testsupport.SampleMedia;

@RunWith(RobolectricTestRunner.class)
public class MediaScanManagerTest {

    private File storage;

    @Before
    public void setUp() throws Exception {
        // The application must be registered with ApplicationHolder before DatabaseManager is
        // reset and before any preference or database call below.
        ApplicationHolder.getInstance().init(RuntimeEnvironment.getApplication());
        FreshProcess.reset(DatabaseManager.class);
        // Both filters start off, so the 10- and 20-second files in the other tests are kept
        // unless a test enables them.
        MusicPreferences.getInstance().setIgnore60Seconds(false);
        MusicPreferences.getInstance().setIgnoreRingtone(false);
        // Storage is marked mounted before its directory is read and handed to the provider as the
        // root it serves.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        provider.addRoot(storage);
    }

    @Test
    public void scanAddsDeviceMediaToLibraryAndFolderSets() throws Exception {
        // The song and the clip go into separate folders, so each of the two set queries can be
        // checked for its own folder path.
        File music = new File(storage, "Music");
        File movies = new File(storage, "Movies");
        final File song = wav(music, "song.wav", 10);
        final File clip = video(movies, "clip.mp4", 5000);

        MediaScanManager.getInstance().refresh();
        await(() -> item(song) != null && item(clip) != null);

        MediaItem songItem = item(song);
        assertTrue(songItem.isMusic());
        // The stored title drops the .wav extension, and the duration is in milliseconds, so the
        // 10-second file gives 10000.
        assertEquals("song", songItem.getTitle());
        assertEquals(10000, songItem.getDuration());
        assertTrue(item(clip).isVideo());
        // Each folder's absolute path must appear as a set name: Music in the query whose first
        // argument is 0, Movies in the one whose first argument is 1.
        assertTrue(setNames(MediaDatabase.querySets(0, -6, false)).contains(music.getAbsolutePath()));
        assertTrue(setNames(MediaDatabase.querySets(1, -6, false)).contains(movies.getAbsolutePath()));
    }

    @Test
    public void hiddenFoldersAndExcludedMediaStayOut() throws Exception {
        File music = new File(storage, "Music");
        // keep.wav, at 70 seconds in Music, is the one file meant to pass every filter; tiny (1 s)
        // and short (20 s) are under 60 seconds, ring sits in Ringtones, hidden sits in a
        // dot-folder and unindexed shares a folder with a .nomedia file.
        final File keep = wav(music, "keep.wav", 70);
        File tiny = wav(music, "tiny.wav", 1);
        File shortSong = wav(music, "short.wav", 20);
        File ring = wav(new File(storage, "Ringtones"), "ring.wav", 70);
        File dotted = wav(new File(storage, ".secret"), "hidden.wav", 70);
        File noMediaFolder = new File(storage, "NoMedia");
        File unindexed = wav(noMediaFolder, "unindexed.wav", 70);
        // createNewFile returns false if the file already exists, so this also checks that the
        // marker is newly written.
        assertTrue(new File(noMediaFolder, ".nomedia").createNewFile());
        // Both filters are enabled after the files exist and before the scan runs.
        MusicPreferences.getInstance().setIgnore60Seconds(true);
        MusicPreferences.getInstance().setIgnoreRingtone(true);

        MediaScanManager.getInstance().refresh();
        // The wait ends once the kept file is in the library; each left-out file is then checked,
        // and its name is used as the assertion message.
        await(() -> item(keep) != null);

        for (File left : new File[]{tiny, shortSong, ring, dotted, unindexed}) {
            assertEquals(left.getName(), null, item(left));
        }
    }

    @Test
    public void deletedFileIsDroppedOnRescan() throws Exception {
        File music = new File(storage, "Music");
        final File stays = wav(music, "stays.wav", 10);
        final File goes = wav(music, "goes.wav", 10);
        // Both files are scanned in first, so the second scan has an existing row to drop.
        MediaScanManager.getInstance().refresh();
        await(() -> item(stays) != null && item(goes) != null);

        // delete returns false when the file was not removed, and then the rescan would have
        // nothing to notice.
        assertTrue(goes.delete());
        MediaScanManager.getInstance().refresh();
        await(() -> item(goes) == null);

        // The rescan must drop only the missing file.
        assertNotNull(item(stays));
    }

    @Test
    public void deviceSongPlaylistIsImportedWithItsSongs() throws Exception {
        final File song = wav(new File(storage, "Music"), "listed.wav", 10);
        MediaScanManager.getInstance().refresh();
        await(() -> item(song) != null);
        ContentValues playlist = new ContentValues();
        playlist.put(MediaStore.Audio.Playlists.NAME, "Road");
        // DATE_ADDED is in seconds, so the millisecond clock is divided by 1000.
        playlist.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis() / 1000);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri playlistUri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlist);
        ContentValues member = new ContentValues();
        // The member's AUDIO_ID is the scanned item's parent id; the final assertion checks that
        // the import maps it back to the same file.
        member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, item(song).getParentId());
        resolver.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", ContentUris.parseId(playlistUri)), member);

        // No await follows this call, so the assertions depend on scanMedia having finished the
        // playlist import by the time it returns.
        MediaScanManager.getInstance().scanMedia(false, false);

        MediaSet road = MediaDatabase.findSetByName("Road", 0);
        List<MediaItem> songs = MediaDatabase.queryItemsInSet(0, road, false);
        assertEquals(1, songs.size());
        assertEquals(song.getAbsolutePath(), songs.get(0).getFilePath());
    }

    @Test
    public void scanScreenWalksTheChosenFolderThenReportsTheLibrary() throws Exception {
        File music = new File(storage, "Music");
        File song = wav(music, "walked.wav", 10);
        // Only Music is registered as a scan folder; elsewhere.wav is outside it.
        wav(new File(storage, "Other"), "elsewhere.wav", 10);
        ScanFolderManager.getInstance().add(music.getAbsolutePath());
        final List<Integer> states = new ArrayList<>();
        final Object[] done = new Object[1];
        // The listener records every state in order and keeps the extra that arrives with state 4;
        // that extra is later cast to ScanCount, and setting done[0] ends the wait.
        MediaScanService.ScanListener listener = (state, extra) -> {
            states.add(state);
            if (state == 4) {
                done[0] = extra;
            }
        };
        MediaScanService.addListener(listener);

        MediaScanService.startScan(RuntimeEnvironment.getApplication());
        await(() -> done[0] != null);
        MediaScanService.removeListener(listener);

        // The first reported state must be 1, and state 3 must appear somewhere in the sequence.
        assertEquals(1, (int) states.get(0));
        assertTrue(states.contains(3));
        // The media scanner connection must receive exactly one path, the song in the chosen
        // folder, so Other was not walked.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(song.getAbsolutePath()));
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        // The reported music count is at least two, so it covers more than the one walked file.
        assertTrue(((MediaScanner.ScanCount) done[0]).musicCount >= 2);
        assertFalse(MediaScanService.isScanning());
        // Once isScanning is false, clearScanState brings getState back to 0.
        MediaScanService.clearScanState();
        assertEquals(0, MediaScanService.getState());
        ScanFolderManager.getInstance().remove(music.getAbsolutePath());
    }

    private static MediaItem item(File file) {
        // Walks every row returned by queryAllMediaItems(true) and compares absolute paths, so
        // each call costs a full library query; it returns the first match.
        for (MediaItem item : MediaDatabase.queryAllMediaItems(true)) {
            if (file.getAbsolutePath().equals(item.getFilePath())) {
                return item;
            }
        }
        return null;
    }

    private static List<String> setNames(List<MediaSet> sets) {
        List<String> names = new ArrayList<>();
        for (MediaSet set : sets) {
            names.add(set.getName());
        }
        return names;
    }

    /**
     * Polls the condition and fails with "timed out" once 20 seconds of wall time have passed.
     * Between checks it runs pending main-looper work and sleeps 50 ms so the scan can progress
     * off the test thread. A condition that is already true returns without idling.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Takes whole seconds, while video below takes milliseconds.
     */
    private static File wav(File dir, String name, int seconds) throws IOException {
        return SampleMedia.wav(dir, name, seconds);
    }

    private static File video(File dir, String name, int durationMs) throws IOException {
        return SampleMedia.video(dir, name, durationMs);
    }
}
