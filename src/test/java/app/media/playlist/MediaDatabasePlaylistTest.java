/*
 * Drives playlist operations through the MediaDatabase facade on a fresh database in every test.
 * Songs go in as the scan stores them, are read back with database ids, and are then added to
 * sets, reordered, moved, renamed and deleted while the tests check titles in order. The
 * add-position preference is shared state: openFreshDatabase sets it to 1 before each test, and a
 * test that changes it relies on that to restore it.
 */
package app.media.playlist;

import testsupport.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.overlay.MusicPreferences;

@RunWith(RobolectricTestRunner.class)
public class MediaDatabasePlaylistTest {

    static void openFreshDatabase() throws Exception {
        ApplicationHolder.getInstance().init(RuntimeEnvironment.getApplication());
        FreshProcess.reset(DatabaseManager.class);
        // With position 1, new items go after those already in a set, which is why a, b, c read
        // back in insert order; with position 0 they go on top.
        MusicPreferences.getInstance().setPlaylistAddPosition(1);
    }

    /**
     * Every test song has the same artist, album and a 180000 ms duration, so path and title are
     * what tell them apart.
     */
    static MediaItem song(String path, String title) {
        MediaItem item = new MediaItem();
        item.setCategory(0);
        item.setSourceType(1);
        item.setFilePath(path);
        item.setTitle(title);
        item.setArtist("Artist");
        item.setAlbum("Album");
        item.setDuration(180000);
        return item;
    }

    /** Inserts songs the way the scan does and returns them as the library reads them back. */
    static List<MediaItem> insertSongs(String... titles) {
        List<MediaItem> items = new ArrayList<>();
        for (String title : titles) {
            items.add(song("/storage/music/" + title + ".mp3", title));
        }
        // hasItemsDuplicate returns true once the items are stored. They are then read back from
        // set -1 so the caller gets items that carry media ids from the database.
        assertTrue(MediaDatabase.hasItemsDuplicate(items));
        return MediaDatabase.queryItemsInSet(0, new MediaSet(-1), false);
    }

    static List<String> titles(List<MediaItem> items) {
        List<String> titles = new ArrayList<>();
        for (MediaItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Before
    public void setUp() throws Exception {
        openFreshDatabase();
    }

    @Test
    public void playlistLifecycleThroughFacade() {
        List<MediaItem> library = insertSongs("a", "b", "c");
        assertEquals(3, library.size());

        // findSetByName creates the set when no set has that name, as the isSetPresent check right
        // after shows.
        MediaSet road = MediaDatabase.findSetByName("Road", 0);
        assertTrue(MediaDatabase.isSetPresent("Road", 0));
        assertTrue(MediaDatabase.addItemsToSets(library, Arrays.asList(road)));
        assertEquals(Arrays.asList("a", "b", "c"), titles(MediaDatabase.queryItemsInSet(0, road, false)));

        // reorder as the edit screen does after a drag
        List<MediaItem> reordered = Arrays.asList(library.get(2), library.get(0), library.get(1));
        // Passing the whole list in its new order rewrites the order to c, a, b instead of
        // appending copies.
        assertTrue(MediaDatabase.addItemsToSet(road.getId(), reordered));
        assertEquals(Arrays.asList("c", "a", "b"), titles(MediaDatabase.queryItemsInSet(0, road, false)));

        // moveItemsToSet with only a leaves c and b, so a leaves Road.
        assertTrue(MediaDatabase.moveItemsToSet(road.getId(), Arrays.asList(library.get(0))));
        assertEquals(Arrays.asList("c", "b"), titles(MediaDatabase.queryItemsInSet(0, road, false)));

        assertTrue(MediaDatabase.updateMediaSetName(0, road, "Drive"));
        assertTrue(MediaDatabase.isSetPresent("Drive", 0));
        assertFalse(MediaDatabase.isSetPresent("Road", 0));

        // favourites: set 1, as AudioController toggles them
        assertTrue(MediaDatabase.addItemToSet(library.get(1).getMediaId(), 1));
        assertEquals(Arrays.asList("b"), titles(MediaDatabase.queryItemsInSet(0, new MediaSet(1), false)));

        // Deleting Road leaves favourites alone: set 1 still refreshes and still counts one song.
        MediaDatabase.deleteMediaSets(Arrays.asList(road));
        assertFalse(MediaDatabase.isSetPresent("Drive", 0));
        assertNotNull(MediaDatabase.refreshSet(new MediaSet(1)));
        assertEquals(1, MediaDatabase.countSetItems(new MediaSet(1)));
    }

    @Test
    public void addingSkipsItemsAlreadyInTheSetAndHonoursTopPosition() {
        List<MediaItem> library = insertSongs("a", "b", "c");
        MediaSet set = MediaDatabase.findSetByName("Mix", 0);
        // A second lookup by the same name returns the set made by the first one.
        assertEquals(set.getId(), MediaDatabase.findSetByName("Mix", 0).getId());

        assertEquals(1, MediaDatabase.countItemsInSet(set.getId(), Arrays.asList(library.get(0))));
        assertEquals(1, MediaDatabase.countItemsInSet(set.getId(), library.subList(0, 2)));
        // Adding a and b returns false because both are in Mix by now, which the order c, a, b
        // below also shows.
        assertFalse(MediaDatabase.addItemsToSets(library.subList(0, 2), Arrays.asList(set)));

        MusicPreferences.getInstance().setPlaylistAddPosition(0);
        // Position 0 puts c above a and b.
        assertTrue(MediaDatabase.addItemsToSetObject(Arrays.asList(library.get(2)), set));
        assertEquals(Arrays.asList("c", "a", "b"), titles(MediaDatabase.queryItemsInSet(0, set, false)));
    }

    @Test
    public void hiddenSongsAreListedUntilRestored() {
        List<MediaItem> library = insertSongs("a", "b");
        MediaItem a = library.get(0);
        MediaDatabase.addItemToSet(a.getMediaId(), 1);
        // Deleted with source type 0, a shows in set -18, leaves set -1 and leaves favourites.
        // Deleted again with source type 1, it also leaves set -18.
        a.setSourceType(0);
        MediaDatabase.deleteMediaItems(Arrays.asList(a));
        assertEquals(Arrays.asList("a"), titles(MediaDatabase.queryItemsInSet(0, new MediaSet(-18), false)));
        assertEquals(Arrays.asList("b"), titles(MediaDatabase.queryItemsInSet(0, new MediaSet(-1), false)));
        assertEquals(0, MediaDatabase.countSetItems(new MediaSet(1)));

        a.setSourceType(1);
        MediaDatabase.deleteMediaItems(Arrays.asList(a));
        assertTrue(MediaDatabase.queryItemsInSet(0, new MediaSet(-18), false).isEmpty());
    }

    @Test
    public void builtInFavouritesCannotBeRenamedOrDeleted() {
        MediaSet favourites = new MediaSet(1);
        assertFalse(MediaDatabase.updateMediaSetName(0, favourites, "Other"));
        MediaDatabase.deleteMediaSets(Arrays.asList(favourites));
        // A fresh database has two category 0 playlists with favourites first as id 1. The rename
        // above returned false and the delete removed neither.
        assertEquals(2, MediaDatabase.queryPlaylists(0, true, false).size());
        assertEquals(1, MediaDatabase.queryPlaylists(0, true, false).get(0).getId());
    }

    @Test
    public void recentlyAddedWithATrackLimitKeepsTheNewestSongs() {
        List<MediaItem> songs = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            MediaItem item = song("/storage/music/s" + i + ".mp3", "s" + i);
            // s3 is the newest
            item.setDateModified(System.currentTimeMillis() - (4 - i) * 60000L);
            songs.add(item);
        }
        assertTrue(MediaDatabase.hasItemsDuplicate(songs));
        // setLimit(7, 2) caps set -3 at two songs, newest by date first, so s1 is left out.
        PlaylistLimits.setLimit(7, 2);

        assertEquals(Arrays.asList("s3", "s2"), titles(MediaDatabase.queryItemsInSet(0, new MediaSet(-3), false)));
    }

    @Test
    public void savedManualPlaylistOrderIsShownAsSaved() {
        MediaSet road = MediaDatabase.findSetByName("Road", 0);
        MediaSet city = MediaDatabase.findSetByName("City", 0);
        // Reverse sort is on, but City with sort 1 still comes before Road with sort 2, so the
        // saved sort values set the order.
        MusicPreferences.getInstance().setPlaylistSortReverse(true);
        city.setSort(1);
        road.setSort(2);
        assertTrue(MediaDatabase.addMediaSets(0, Arrays.asList(city, road)));

        List<String> names = new ArrayList<>();
        for (MediaSet set : MediaDatabase.queryPlaylists(0, true, true)) {
            names.add(set.getName());
        }
        assertTrue(names.toString(), names.indexOf("City") < names.indexOf("Road"));
    }

    @Test
    public void renamingAFolderLeavesASiblingThatBeginsAlike() {
        assertTrue(MediaDatabase.hasItemsDuplicate(Arrays.asList(
                song("/storage/a/b/one.mp3", "one"), song("/storage/a/bc/two.mp3", "two"))));

        // Renaming /storage/a/b moves one.mp3 under /storage/a/x, but two.mp3 in /storage/a/bc
        // stays put although its folder path starts with the same characters.
        assertTrue(MediaDatabase.isSetNameUsed("/storage/a/b", "/storage/a/x"));

        List<String> paths = new ArrayList<>();
        for (MediaItem item : MediaDatabase.queryAllMediaItems(true)) {
            paths.add(item.getFilePath());
        }
        assertTrue(paths.toString(), paths.containsAll(Arrays.asList("/storage/a/x/one.mp3", "/storage/a/bc/two.mp3")));
    }
}
