/*
 * Tests the online cover search end to end. It serves a temporary folder of images through a local
 * CoverSearchServer, stores one song, opens that song's menu on the main activity, chooses artwork
 * from the net and runs the ActivityAlbumGetter that this starts. The grid must list only the
 * matching images and display the first one, and picking it must save that image's URL as the
 * song's artwork and close the activity. tearDown stops the server and clears the base-address
 * property the test set.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;


import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.video.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;

import app.dialog.AlbumArtworkDialog;
import app.media.playlist.MediaDatabase;
import app.menu.media.MediaItemMenu;
import host.cover.CoverSearchServer;
import testsupport.Popups;
import testsupport.Waits;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityAlbumGetterTest {
    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CoverSearchServer server;

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("cover.search.base");
    }

    private static MediaItem song(File file) {
        // Re-reads the library on every call, so the returned item reflects what is stored now,
        // such as a newly saved artwork path; throws if the file is not in the library.
        for (MediaItem song : MediaDatabase.queryItemsInSet(0, new MediaSet(-1), false)) {
            if (song.getFilePath().equals(file.getAbsolutePath())) {
                return song;
            }
        }
        throw new AssertionError("not in the library: " + file);
    }

    @Test
    public void coverSearchFromTheSongMenuShowsMatchingImagesAndThePickBecomesTheArtwork() throws Exception {
        // Three images and one text file; the results are expected to hold only the two names
        // containing "Morning Walk" and never notes.txt.
        for (String name : new String[]{"Morning Walk.png", "Morning Walk Sunny Band.png", "Evening Rain.png", "notes.txt"}) {
            Files.write(new File(folder.getRoot(), name).toPath(), PNG);
        }
        server = new CoverSearchServer(folder.getRoot());
        // The base address returned by start is published as a system property and is also used
        // below to build the expected image URLs.
        String base = server.start(0);
        System.setProperty("cover.search.base", base);

        Application app = RuntimeEnvironment.getApplication();
        ApplicationHolder.getInstance().init(app);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        MediaItem item = new MediaItem();
        File file = folder.newFile("Morning Walk.mp3");
        item.setFilePath(file.getAbsolutePath());
        item.setTitle("Morning Walk");
        item.setAlbum("Morning Walk");
        item.setArtist("Sunny Band");
        item.setCategory(0);
        item.setDuration(70000);
        // The return value is not checked; the song only has to be in the library before the
        // activity loads.
        MediaDatabase.hasItemsDuplicate(Collections.singletonList(item));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waits.idle(500);

        new MediaItemMenu(main, song(file)).show(main.findViewById(android.R.id.content));
        Popups.choose(R.string.dlg_manage_artwork);
        Waits.shown(main, AlbumArtworkDialog.class).getDialog().findViewById(R.id.album_from_net).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityAlbumGetter.class.getName(), next.getComponent().getClassName());

        ActivityAlbumGetter getter = Robolectric.buildActivity(ActivityAlbumGetter.class, next).setup().get();
        GridView grid = getter.findViewById(R.id.grid);
        Waits.until(() -> grid.getAdapter() != null);
        // Two results, ordered with the name that also contains "Sunny Band" first; spaces appear
        // as %20 in the URLs.
        assertEquals(2, grid.getAdapter().getCount());
        String picked = (String) grid.getAdapter().getItem(0);
        assertEquals(base + "/images/Morning%20Walk%20Sunny%20Band.png", picked);
        assertEquals(base + "/images/Morning%20Walk.png", grid.getAdapter().getItem(1));
        // Laying the grid out at a fixed 1080 by 1920 creates its child views, so getChildAt(0)
        // exists; the idle that follows gives the image load time to finish.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        Waits.idle(1000);
        ImageView first = (ImageView) grid.getChildAt(0);
        // The image itself, not the placeholder that the grid shows while loading or on failure.
        assertNotEquals(R.drawable.vector_icon_music, shadowOf(first.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, getter.findViewById(R.id.empty_text).getVisibility());

        grid.performItemClick(first, 0, 0);
        // Saving finishes after the click, so Waits.until polls until the stored artwork path
        // equals the picked URL.
        Waits.until(() -> picked.equals(song(file).getAlbumArtPath()));
        assertEquals(picked, song(file).getAlbumArtPath());
        assertTrue(getter.isFinishing());
    }
}
