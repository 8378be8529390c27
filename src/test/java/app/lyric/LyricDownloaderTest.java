/*
 * Checks lyric download against a local LyricServer that serves the .lrc files written into a
 * temporary folder. A match must come back parsed, be saved where LyricFiles finds it, and be kept
 * in LyricCache. Songs that do not match give a nothing-found status and leave no file behind.
 * load turns the listener callback into a blocking call by polling while it idles the main looper.
 */
package app.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.entity.LyricText;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.lyric.LyricServer;

@RunWith(RobolectricTestRunner.class)
public class LyricDownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LyricServer server;

    @Before
    public void setUp() throws Exception {
        // This is initialised before any lyric code runs.
        ApplicationHolder.getInstance().init(RuntimeEnvironment.getApplication());
        // other.lrc has the same title but a different artist. Its line text differs, so the line
        // checks would catch a lookup that goes by title alone.
        write("other.lrc", "[ti:Yesterday]\n[ar:Someone Else]\n[00:01.00]not this one\n");
        write("yesterday.lrc", "[ti:Yesterday]\n[ar:The Beatles]\n[00:01.00]Yesterday\n[00:05.50]All my troubles\n");
        server = new LyricServer(folder.getRoot());
        // The server address reaches the downloader only through this property. The second test
        // changes it halfway through, which shows it is read on each request.
        System.setProperty("lyric.server.base", server.start(0));
    }

    @After
    public void tearDown() {
        server.stop();
        // The property is cleared so later tests do not point at a stopped server.
        System.clearProperty("lyric.server.base");
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static MediaItem song(int category, String title, String artist) {
        MediaItem item = new MediaItem(7);
        item.setCategory(category);
        item.setTitle(title);
        item.setArtist(artist);
        // The file name puts a track number before the title.
        item.setFilePath("/storage/emulated/0/Music/01 " + title + ".mp3");
        return item;
    }

    private static LyricText load(MediaItem item) throws Exception {
        // A one-element array lets the anonymous listener store the result, since it can only
        // capture effectively final locals.
        final LyricText[] result = new LyricText[1];
        LyricDownloader.load(new LrcSearchRequest(item), new LrcSearchListener() {
            @Override
            public boolean bindLyricTag(LrcSearchRequest request) {
                return true;
            }

            @Override
            public void onLyricPending(LrcSearchRequest request) {
            }

            @Override
            public void onLyricChanged(LrcSearchRequest request, LyricText lyric) {
                result[0] = lyric;
            }
        });
        // Every 10 ms the main looper is idled so posted callbacks run, for up to 20 s. On a
        // timeout this returns null, and the caller's getStatus then throws.
        for (long end = System.currentTimeMillis() + 20000; result[0] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return result[0];
    }

    @Test
    public void playingSongGetsItsLyricFromTheServerSavedWhereLyricFilesLooks() throws Exception {
        MediaItem item = song(0, "Yesterday", "The Beatles");
        LyricText lyric = load(item);

        assertEquals(0, lyric.getStatus());
        // The ti and ar tags are not counted, so the two timed lines give 2.
        assertEquals(2, lyric.getLineCount());
        // "[00:05.50]" is 5.5 seconds, which is 5500 ms.
        assertEquals(5500, lyric.getLine(1).getBeginTime());
        assertEquals("All my troubles", lyric.getLine(1).getText());
        File saved = new File(LyricFiles.getDownloadedLrcPath(item, "Yesterday"));
        assertTrue(saved.isFile());
        assertEquals(saved.getAbsolutePath(), LyricFiles.findLyricFiles(item).get(0).getAbsolutePath());
        // The same lyric object must come back from the cache for a new, equal request.
        assertSame(lyric, LyricCache.get(new LrcSearchRequest(item)));
    }

    @Test
    public void unknownSongsVideosAndNoServerGiveNothingFoundAndNoFile() throws Exception {
        // The first case has an unknown title, and the second a known title with the wrong artist.
        assertEquals(2, load(song(0, "Unknown Song", "The Beatles")).getStatus());
        assertEquals(2, load(song(0, "Yesterday", "Nobody")).getStatus());
        // The title and artist match the found case, but category 1 must still find nothing.
        assertEquals(2, load(song(1, "Yesterday", "The Beatles")).getStatus());
        System.setProperty("lyric.server.base", "");
        // The same request that found a lyric in the first test must find nothing once the base
        // property is emptied.
        assertEquals(2, load(song(0, "Yesterday", "The Beatles")).getStatus());
        // No downloaded file may exist for either title after these misses.
        assertFalse(new File(LyricFiles.getDownloadedLrcPath(null, "Yesterday")).exists());
        assertFalse(new File(LyricFiles.getDownloadedLrcPath(null, "Unknown Song")).exists());
    }
}
