/*
 * Backs up and restores the playlist database under Robolectric. Songs are inserted through
 * MediaDatabase, placed in the named playlist "Road" and in set 1, and backed up. Both sets are
 * then emptied, and after a restore the set contents are compared by title. A second test checks
 * that only five of six backup files are kept and that a restore fails when no songs were ever
 * inserted.
 */
package app.playlist.backup;

import testsupport.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.media.playlist.DatabaseManager;
import app.media.playlist.MediaDatabase;

@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ApplicationHolder.getInstance().init(RuntimeEnvironment.getApplication());
        // Resets DatabaseManager through FreshProcess, so state from an earlier test does not
        // carry into this one.
        FreshProcess.reset(DatabaseManager.class);
    }

    private List<MediaItem> insertSongs(String... titles) {
        List<MediaItem> items = new ArrayList<>();
        for (String title : titles) {
            MediaItem item = new MediaItem();
            item.setSourceType(1);
            item.setFilePath("/storage/music/" + title + ".mp3");
            item.setTitle(title);
            items.add(item);
        }
        // The new items go through hasItemsDuplicate, and the helper then reads them back by
        // querying set -1. The tests use the read-back copies because addItemToSet below needs
        // their media ids.
        MediaDatabase.hasItemsDuplicate(items);
        return MediaDatabase.queryItemsInSet(0, new MediaSet(-1), false);
    }

    private HashSet<String> titlesIn(MediaSet set) {
        HashSet<String> titles = new HashSet<>();
        for (MediaItem item : MediaDatabase.queryItemsInSet(0, set, false)) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void backupThenRestoreBringsPlaylistsBack() {
        List<MediaItem> library = insertSongs("a", "b", "c");
        MediaSet road = MediaDatabase.findSetByName("Road", 0);
        // The first two songs go into "Road"; the third goes into set 1 by its id.
        MediaDatabase.addItemsToSets(library.subList(0, 2), Arrays.asList(road));
        MediaDatabase.addItemToSet(library.get(2).getMediaId(), 1);

        assertTrue(BackupManager.backup(context, 0));
        List<File> files = BackupManager.listBackupFiles(context, 0);
        assertEquals(1, files.size());
        // A backup file is named backup_ followed by digits and the .db suffix.
        assertTrue(files.get(0).getName().matches("backup_\\d+\\.db"));

        // Removing Road and calling isSetSelected on set 1 must leave Road gone and set 1 empty,
        // so the checks after restore can only pass if restore brings both back.
        MediaDatabase.deleteMediaSets(Arrays.asList(road));
        MediaDatabase.isSetSelected(new MediaSet(1));
        assertFalse(MediaDatabase.isSetPresent("Road", 0));
        assertTrue(titlesIn(new MediaSet(1)).isEmpty());

        assertTrue(BackupManager.restore(context, files.get(0), 0));
        // Once restore has returned, the manager must no longer report itself as running.
        assertFalse(BackupManager.isRunning());
        MediaSet restored = null;
        // The restored playlist is looked up again by name rather than by the old object.
        for (MediaSet set : MediaDatabase.queryPlaylists(0, true, false)) {
            if ("Road".equals(set.getName())) {
                restored = set;
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), titlesIn(restored));
        assertEquals(new HashSet<>(Arrays.asList("c")), titlesIn(new MediaSet(1)));
    }

    @Test
    public void keepsFiveNewestBackupsAndRestoresNothingIntoAnEmptyLibrary() throws Exception {
        for (int i = 0; i < 6; i++) {
            assertTrue(BackupManager.backup(context, 1));
            // Spaces the six backups apart in time; after the sixth only five files remain, so one
            // of them was dropped.
            Thread.sleep(5);
        }
        List<File> files = BackupManager.listBackupFiles(context, 1);
        assertEquals(5, files.size());
        // No songs were inserted in this test, so restoring the first listed file is expected to
        // return false.
        assertFalse(BackupManager.restore(context, files.get(0), 1));
    }
}
