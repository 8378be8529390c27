/*
 * Drives the singleton audio controller through real calls, backed by Robolectric's fake
 * MediaPlayer and the app's media database. The helpers write placeholder song files, register
 * fake durations for them, store them in the library and read them back, so each test works on
 * stored rows. idle advances the main looper's clock, which lets song completion, delayed skips
 * and broadcasts actually run. The tests cover moving through the queue, pausing, seeking, song
 * end, missing files, saving the play mode, favourites, removal, and switching to a queue of
 * videos.
 */
package com.prisario.mediaplayer.player.module;

import testsupport.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.event.EventBus;
import app.media.playlist.DatabaseManager;
import app.media.playlist.MediaDatabase;
import app.overlay.MusicPreferences;
import app.playmode.PlayMode;
import app.playmode.PlayModeHelper;

@RunWith(RobolectricTestRunner.class)
public class AudioControllerTest {
    /**
     * Length given to every fake song, both in the media info and in the stored item, so idling
     * DURATION + 1000 always runs past the end of one song.
     */
    private static final int DURATION = 180000;

    private Application app;
    private AudioController player;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ApplicationHolder.getInstance().init(app);
        FreshProcess.reset(DatabaseManager.class, AudioController.class, EventBus.class);
        player = AudioController.getInstance();
        // Sets the play mode each test starts from; under it a finished song moves on to the next
        // one, as songEndMovesToNextAndSingleRepeatReplays expects.
        player.setPlayMode(PlayMode.create(1, 1));
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so no test leaves the shared controller
        // playing.
        player.stopPlayback();
    }


    /** Lays out a file the engine can open and gives Robolectric's MediaPlayer its media information. */
    private String songFile(String title) throws Exception {
        File file = new File(app.getCacheDir(), title + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three arbitrary bytes: the content is never decoded, because the shadow player
            // answers from the media info registered below, but the path names a real file.
            out.write(new byte[]{1, 2, 3});
        }
        // Without this registration Robolectric's MediaPlayer rejects the path; the second
        // argument is a preparation delay of 0, so preparing completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        return file.getAbsolutePath();
    }

    private List<MediaItem> insertSongs(String... paths) {
        List<MediaItem> items = new ArrayList<>();
        for (String path : paths) {
            MediaItem item = new MediaItem();
            item.setFilePath(path);
            item.setTitle(new File(path).getName().replace(".mp3", ""));
            item.setArtist("Artist");
            item.setAlbum("Album");
            item.setDuration(DURATION);
            items.add(item);
        }
        // The insert call is expected to return true; the songs are then read back from the
        // database, so tests act on the stored items in the query's order and not on the objects
        // built above.
        assertTrue(MediaDatabase.hasItemsDuplicate(items));
        return MediaDatabase.queryItemsInSet(0, new MediaSet(-1), false);
    }

    private static void idle(long millis) {
        // Moves the main looper's fake clock forward by millis and runs every task that falls due,
        // which is how delayed player work and song completion happen in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private boolean playStateBroadcast(boolean playing) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Broadcasts pile up over a test, so any earlier match counts; the default for a
            // missing extra is the opposite of the wanted state, so an intent without the playing
            // extra never matches.
            if ("com.android.music.playstatechanged".equals(intent.getAction()) && intent.getBooleanExtra("playing", !playing) == playing) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void playsQueuePausesSkipsAndSeeks() throws Exception {
        List<MediaItem> songs = insertSongs(songFile("a"), songFile("b"), songFile("c"));

        // Index 0 starts at "a"; 100 ms of idling lets prepare and start finish before the checks.
        player.playItems(songs, 0);
        idle(100);
        assertTrue(player.isPlaying());
        assertEquals("a", player.getCurrentItem().getTitle());
        assertEquals(3, player.getQueueCount());
        assertTrue(playStateBroadcast(true));

        player.pausePlayback();
        idle(100);
        assertFalse(player.isPlaying());
        assertTrue(playStateBroadcast(false));

        // Seeks while paused; getPlayerIndex is expected to report the new position, 60000 of
        // 180000.
        player.seekTo(60000, false);
        idle(100);
        assertEquals(60000, player.getPlayerIndex());

        // playNext is expected to move to "b" at position 0 and resume playing, even though the
        // player was paused, with no idling needed.
        player.playNext();
        assertEquals("b", player.getCurrentItem().getTitle());
        assertTrue(player.isPlaying());
        assertEquals(0, player.getPlayerIndex());

        // From "b" at its start, playPrevious returns to "a" at queue position 0.
        player.playPrevious();
        assertEquals("a", player.getCurrentItem().getTitle());
        assertEquals(0, player.getQueuePosition());
    }

    @Test
    public void songEndMovesToNextAndSingleRepeatReplays() throws Exception {
        List<MediaItem> songs = insertSongs(songFile("a"), songFile("b"));
        player.playItems(songs, 0);
        // Idling one second past the song length lets "a" complete, after which the controller is
        // on "b" and still playing.
        idle(DURATION + 1000);
        assertEquals("b", player.getCurrentItem().getTitle());
        assertTrue(player.isPlaying());

        // After the mode change, the end of "b" must start "b" again instead of moving on or
        // stopping; the title and the playing state together show this.
        player.setPlayMode(PlayMode.create(1, 0));
        idle(DURATION + 1000);
        assertEquals("b", player.getCurrentItem().getTitle());
        assertTrue(player.isPlaying());
    }

    @Test
    public void missingFileIsSkippedTwoSecondsLater() throws Exception {
        // gone.mp3 is never written and gets no media info, yet it is stored with the title "gone"
        // and is first in the queue.
        List<MediaItem> songs = insertSongs(new File(app.getCacheDir(), "gone.mp3").getAbsolutePath(), songFile("b"));
        assertEquals("gone", songs.get(0).getTitle());

        player.playItems(songs, 0);
        // Playback of the missing file does not start; 2500 ms of idling goes past the delayed
        // skip, after which "b" plays.
        assertFalse(player.isPlaying());
        idle(2500);
        assertEquals("b", player.getCurrentItem().getTitle());
        assertTrue(player.isPlaying());
    }

    @Test
    public void playModeChangeIsSavedForTheMusicQueue() throws Exception {
        player.playItems(insertSongs(songFile("a"), songFile("b")), 0);
        int before = PlayModeHelper.getModeIndex(player.getPlayMode());

        player.setPlayMode(PlayModeHelper.getNextMode());

        // Modes cycle through four indexes, so index 3 is followed by 0; the new index must show
        // on the player, in the saved preference and in getCurrentMode.
        int after = (before + 1) % 4;
        assertEquals(after, PlayModeHelper.getModeIndex(player.getPlayMode()));
        assertEquals(after, MusicPreferences.getInstance().getPlayMode());
        assertEquals(after, PlayModeHelper.getModeIndex(PlayModeHelper.getCurrentMode()));
    }

    @Test
    public void favouriteTogglesMembershipOfTheFavouriteSet() throws Exception {
        // Starting at index 1 makes "b" the current item.
        player.playItems(insertSongs(songFile("a"), songFile("b")), 1);
        MediaItem current = player.getCurrentItem();

        // toggleFavorite returns true for both the add and the removal; after 100 ms of idling,
        // the current item's flag and the contents of set 1 agree, with "b" as the only member.
        assertTrue(player.toggleFavorite(current));
        idle(100);
        assertTrue(player.getCurrentItem().isFavourite());
        assertEquals(1, MediaDatabase.queryItemsInSet(0, new MediaSet(1), false).size());
        assertEquals("b", MediaDatabase.queryItemsInSet(0, new MediaSet(1), false).get(0).getTitle());

        assertTrue(player.toggleFavorite(current));
        idle(100);
        assertFalse(player.getCurrentItem().isFavourite());
        assertEquals(0, MediaDatabase.queryItemsInSet(0, new MediaSet(1), false).size());
    }

    @Test
    public void removingTwoSongsBeforeThePlayingOneKeepsItPlaying() throws Exception {
        List<MediaItem> songs = insertSongs(songFile("a"), songFile("b"), songFile("c"), songFile("d"));
        player.playItems(songs, 2);
        assertEquals("c", player.getCurrentItem().getTitle());

        // subList returns a view backed by songs, so it is copied into its own list first;
        // removing "a" and "b", both before the playing "c", leaves "c" current and two items
        // queued.
        player.removeItems(new ArrayList<>(songs.subList(0, 2)));
        assertEquals("c", player.getCurrentItem().getTitle());
        assertEquals(2, player.getQueueCount());
    }

    @Test
    public void playingVideosNextWhileMusicPlaysQueuesAndPlaysTheVideos() throws Exception {
        player.playItems(insertSongs(songFile("a"), songFile("b")), 0);
        List<MediaItem> videos = new ArrayList<>();
        for (String name : new String[]{"Beach.mp4", "Party.mp4"}) {
            File video = testsupport.SampleMedia.video(app.getCacheDir(), name, 95000);
            videos.add(testsupport.SampleMedia.videoItem(video, name, 95000));
        }

        // While music plays, inserting videos as next items is expected to switch the queue to
        // type 1, holding only the two videos, with the first one current.
        player.insertNextItems(videos);
        assertEquals(1, player.getQueueType());
        assertEquals(2, player.getQueueCount());
        assertEquals("Beach.mp4", player.getCurrentItem().getTitle());
    }
}
