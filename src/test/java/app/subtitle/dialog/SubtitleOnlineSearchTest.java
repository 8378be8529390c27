/*
 * Runs an end-to-end subtitle search from the video player against a local SubtitleServer that
 * serves .srt files from a temporary folder. The server's base address goes into the
 * subtitle.server.base system property before the player opens, and tearDown stops the server and
 * clears the property. The test opens the subtitle panel and confirms the search dialog, which is
 * prefilled with the video title. It then picks the first result and checks that the downloaded
 * file becomes both the player's subtitle track and the current item's lyric path.
 */
package app.subtitle.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.HeadsetPlugController;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.activity.video.VideoPlayerMenuJobsTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.media.MediaStoreProvider;
import host.subtitle.SubtitleServer;
import testsupport.FreshProcess;
import testsupport.SampleMedia;
import testsupport.Waits;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class SubtitleOnlineSearchTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Created and started inside the test method, and stopped in tearDown.
     */
    private SubtitleServer server;

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("subtitle.server.base");
    }

    private void subtitle(String name, String text) throws Exception {
        // Writes a two-cue SubRip file: the given text shows from 0 to 5 s, and "Bye" from 6 to 9
        // s.
        Files.write(new File(folder.getRoot(), name).toPath(), ("1\n00:00:00,000 --> 00:00:05,000\n" + text + "\n\n2\n00:00:06,000 --> 00:00:09,000\nBye\n\n").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void searchFromTheSubtitleMenuListsMatchesAndTheDownloadPlaysWithTheVideo() throws Exception {
        // There are three Holiday files in two languages plus one for another title. The list
        // below must hold exactly two results, the first named for Holiday.2019 in English.
        subtitle("Holiday.2019.eng.srt", "Hello from the beach");
        subtitle("Holiday.Extended.Cut.eng.srt", "Extended hello");
        subtitle("Holiday.2019.fre.srt", "Bonjour");
        subtitle("Birthday.eng.srt", "Happy birthday");
        server = new SubtitleServer(folder.getRoot());
        // The address returned by start is published through the property before the player is
        // opened, so the search dialog reaches this server.
        System.setProperty("subtitle.server.base", server.start(0));

        Application app = RuntimeEnvironment.getApplication();
        ApplicationHolder.getInstance().init(app);
        // The player's close unregisters the headset receiver, registered on this application.
        FreshProcess.reset(HeadsetPlugController.class);
        // Registers the media store provider, which the player works against in this test.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        File video = folder.newFile("Holiday.mp4");
        // A 60 s video titled Holiday; this title is what the search dialog is expected to
        // prefill.
        ActivityController<VideoPlayActivity> player = SampleMedia.openPlayer(SampleMedia.videoItem(video, "Holiday", 60000));
        VideoPlayActivity activity = player.get();
        // Runs the work the player posted to the main thread while starting.
        shadowOf(Looper.getMainLooper()).idle();

        // "Subtitle" in the player's more menu opens the subtitle panel; its download button the search.
        VideoPlayerMenuJobsTest.moreMenuEntry(activity, 1);
        activity.getOverlayContainer().findViewById(R.id.subtitle_download).performClick();
        SubtitleDownloadDialog searchDialog = Waits.shown(activity, SubtitleDownloadDialog.class);
        assertEquals("Holiday", ((TextView) searchDialog.getView().findViewById(R.id.subtitle_edit)).getText().toString());
        searchDialog.getView().findViewById(R.id.subtitle_confirm).performClick();

        SubtitleSearchDialog results = Waits.shown(activity, SubtitleSearchDialog.class);
        RecyclerView list = results.getView().findViewById(R.id.subtitle_search_recycler);
        // Measures and lays out the RecyclerView by hand so that it creates child views for
        // getChildAt to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView first = list.getChildAt(0).findViewById(R.id.search_result_item_name);
        assertTrue(first.getText().toString(), first.getText().toString().startsWith("Holiday.2019 English,"));
        // Selects the first result and then confirms, which starts the download.
        list.getChildAt(0).performClick();
        results.getView().findViewById(R.id.subtitle_confirm).performClick();

        SubtitleView subtitleView = activity.findViewById(R.id.player_subtitle_view);
        // The track appears only after the download completes, so the test waits for it before
        // asserting.
        Waits.until(() -> subtitleView.getSubtitleTrack() != null);
        assertNotNull(subtitleView.getSubtitleTrack());
        // The file is saved in a Subtitles folder under the name the server listed.
        assertTrue(subtitleView.getSubtitleTrack().getPath(), subtitleView.getSubtitleTrack().getPath().endsWith("Subtitles/Holiday.2019.eng.srt"));
        assertEquals(subtitleView.getSubtitleTrack().getPath(), AudioController.getInstance().getCurrentItem().getLyricPath());
        // At 1000 ms the first cue, which runs from 0 to 5 s, is on screen.
        subtitleView.setCurrentTime(1000);
        assertEquals("Hello from the beach", subtitleView.getText().toString());
        // Closed, so that its overlays leave the event bus before the next test.
        player.pause().stop().destroy();
    }
}
