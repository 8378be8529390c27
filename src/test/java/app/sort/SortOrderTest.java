/*
 * Checks how ItemSort orders items and how SetSort orders sets, driven by the sort style and
 * reverse flag stored in MusicPreferences and PlayerPrefs. In these tests the first argument to
 * create is 0 for songs and 1 for videos, and the second is the list id. Song settings are stored
 * per list id, while video settings are stored once in PlayerPrefs. Each case sorts the same list
 * in place and compares titles or the set objects themselves.
 */
package app.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
import app.overlay.PlayerPrefs;

@RunWith(RobolectricTestRunner.class)
public class SortOrderTest {

    @Before
    public void setUp() {
        ApplicationHolder.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static MediaItem item(String title, String album, long date, long playTime) {
        MediaItem item = new MediaItem();
        item.setTitle(title);
        item.setAlbum(album);
        item.setDateModified(date);
        item.setPlayTime(playTime);
        return item;
    }

    private static List<String> titles(List<MediaItem> items) {
        List<String> titles = new ArrayList<>();
        for (MediaItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void songOrderFollowsTheListsStyleAndReverseFlag() {
        List<MediaItem> items = new ArrayList<>(Arrays.asList(
                item("b", "Zeta", 3, 0), item("a", null, 1, 0), item("c", "alpha", 2, 0)));
        // With nothing stored for list -1, the songs come out by title: a, b, c.
        ItemSort.create(0, -1).sort(items);
        assertEquals(Arrays.asList("a", "b", "c"), titles(items));

        MusicPreferences.getInstance().setSortStyle(-1, "album");
        MusicPreferences.getInstance().setSortReverse(-1, true);
        // Ignoring case, alpha sorts before Zeta and the null album goes last, giving c, b, a. The
        // reverse flag then turns this into a, b, c.
        ItemSort.create(0, -1).sort(items);
        // albums ignore case; a missing album sorts last before the list is reversed
        assertEquals(Arrays.asList("a", "b", "c"), titles(items));

        // the date order is newest first unless reversed, as its flag is inverted
        MusicPreferences.getInstance().setSortStyle(-1, "date");
        MusicPreferences.getInstance().setSortReverse(-1, false);
        ItemSort.create(0, -1).sort(items);
        // Dates 3, 2 and 1 give b, c, a.
        assertEquals(Arrays.asList("b", "c", "a"), titles(items));
    }

    @Test
    public void videoOrderAndTheMostWatchedListWhichIsNeverReversed() {
        // The video style and flag are global, not keyed by a list id.
        PlayerPrefs.getInstance().setSortStyle("video_name");
        PlayerPrefs.getInstance().setSortReverse(true);
        List<MediaItem> items = new ArrayList<>(Arrays.asList(
                item("b", "", 0, 5), item("a", "", 0, 9), item("c", "", 0, 1)));
        ItemSort.create(1, -1).sort(items);
        // Names a, b, c reversed give c, b, a.
        assertEquals(Arrays.asList("c", "b", "a"), titles(items));

        // the latest played first, whatever the reverse flag says
        ItemSort.create(1, -2).sort(items);
        // List -2 orders by play time, highest first: a (9), b (5), c (1).
        assertEquals(Arrays.asList("a", "b", "c"), titles(items));
    }

    @Test
    public void setOrderDependsOnTheKindOfSet() {
        // For list id -7, create returns null, so callers must check before sorting.
        assertNull(SetSort.create(0, -7));

        MediaSet big = new MediaSet(-5, "Big", 9);
        MediaSet small = new MediaSet(-5, "small", 2);
        MediaSet unnamed = new MediaSet(-5, null, 5);
        List<MediaSet> sets = new ArrayList<>(Arrays.asList(unnamed, small, big));
        // By default, sets of kind -5 sort by name ignoring case, with the unnamed set last: Big,
        // small, then null.
        SetSort.create(0, -5).sort(sets);
        assertEquals(Arrays.asList(big, small, unnamed), sets);

        MusicPreferences.getInstance().setAlbumSortStyle("count(musictbl._id)");
        SetSort.create(0, -5).sort(sets);
        // Sorting by song count gives big (9), unnamed (5), small (2), largest first.
        assertEquals(Arrays.asList(big, unnamed, small), sets);

        MusicPreferences.getInstance().setAlbumSortReverse(true);
        SetSort.create(0, -5).sort(sets);
        // The reverse flag flips the count order to 2, 5, 9.
        assertEquals(Arrays.asList(small, unnamed, big), sets);
    }
}
