/*
 * Runs video cuts on Robolectric against a 20-second sample video whose single AVC track
 * ShadowMediaExtractor serves from SAMPLES. One test goes from the video menu through
 * VideoCutActivity and its name dialog to the written file and its media-store row. The other two
 * cancel a VideoCutter before starting it, then wait for its static running flag to clear; on
 * non-legacy storage they also check that neither a file nor a store row is left. Each test calls
 * sourceVideo first, because it performs all the environment setup.
 */
package app.video.cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaFormat;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;


import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoCutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collections;

import app.subtitle.dialog.CutVideoDialog;
import app.subtitle.dialog.ShareDialog;
import app.subtitle.dialog.VideoItemMenu;
import host.media.MediaStoreProvider;
import testsupport.Popups;
import testsupport.SampleMedia;
import testsupport.Waits;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class VideoCutterTest {
    /**
     * Holds 12000 bytes, each set to the low byte of its index; the cut output must be at least
     * this long.
     */
    private static final byte[] SAMPLES = new byte[12000];

    static {
        for (int i = 0; i < SAMPLES.length; i++) {
            SAMPLES[i] = (byte) i;
        }
    }

    private File storage;

    /**
     * Registers the application, mounts storage, sets the storage field the tests build paths
     * from, sets up the provider rooted there, writes Movies/clip.mp4 and attaches the fake track
     * to that path.
     */
    private MediaItem sourceVideo() throws Exception {
        ApplicationHolder.getInstance().init(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        provider.addRoot(storage);
        File source = SampleMedia.video(new File(storage, "Movies"), "clip.mp4", 20000);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 640, 360);
        // A maximum input size of 16384 is larger than the 12000 sample bytes.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source.getAbsolutePath()), format, SAMPLES);
        // The item repeats the sample's 20000 ms duration and 640×360 size.
        MediaItem video = new MediaItem();
        video.setFilePath(source.getAbsolutePath());
        video.setTitle("clip");
        video.setCategory(1);
        video.setDuration(20000);
        video.setVideoWidth(640);
        video.setVideoHeight(360);
        return video;
    }

    @Test
    public void cutFromTheVideoMenuWritesTheClipThroughTheMediaStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaItem video = sourceVideo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        new VideoItemMenu(main, new MediaSet(-1), Collections.singletonList(video), video, false).show(main.findViewById(android.R.id.content));
        Popups.choose(R.string.cut_video);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoCutActivity.class.getName(), next.getComponent().getClassName());
        VideoCutActivity cutter = Robolectric.buildActivity(VideoCutActivity.class, next).setup().get();
        // Saving is allowed only once the cutter has loaded the source, so the test waits for the
        // save button to enable.
        Waits.until(() -> cutter.findViewById(R.id.title_save).isEnabled());
        cutter.findViewById(R.id.title_save).performClick();
        CutVideoDialog nameDialog = Waits.shown(cutter, CutVideoDialog.class);
        // The proposed name must be Cut_clip_1; confirming through delete_confirm starts the cut.
        assertEquals("Cut_clip_1", ((EditText) nameDialog.getView().findViewById(R.id.edit)).getText().toString());
        nameDialog.getView().findViewById(R.id.delete_confirm).performClick();

        // The share dialog appearing marks the end of the cut.
        assertNotNull(Waits.shown(cutter, ShareDialog.class));
        // The clip must land in DCIM/VideoPlayerCut under external storage, with .mp4 added to the
        // chosen name.
        File clip = new File(storage, "DCIM/VideoPlayerCut/Cut_clip_1.mp4");
        assertTrue(clip.isFile());
        // The assertion message is the actual file length.
        assertTrue(String.valueOf(clip.length()), clip.length() >= SAMPLES.length);
        // The store row is looked up by the clip's absolute path in _data.
        try (Cursor row = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_display_name"}, "_data = ?", new String[]{clip.getAbsolutePath()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Cut_clip_1.mp4", row.getString(0));
        }
    }

    @Test
    public void aCutCancelledOnLegacyStorageNoLongerCountsAsRunning() throws Exception {
        MediaItem video = sourceVideo();
        // Only this test switches to legacy storage, after sourceVideo has run.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        VideoCutter cutter = new VideoCutter();
        // cancel is called before start, so the cut is already cancelled when it begins.
        cutter.cancel();
        cutter.start(RuntimeEnvironment.getApplication(), video, new File(storage, "Movies/cancelled.mp4").getPath(), 0, 5000, null);

        // isRunning is static, so it is read on the class rather than on this cutter.
        Waits.until(() -> !VideoCutter.isRunning());
        assertFalse(VideoCutter.isRunning());
    }

    @Test
    public void aCutCancelledOnMediaStoreStorageLeavesNoEntry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaItem video = sourceVideo();
        VideoCutter cutter = new VideoCutter();
        cutter.cancel();
        // Storage is not legacy here, and the target sits under DCIM/VideoPlayerCut.
        cutter.start(app, video, new File(storage, "DCIM/VideoPlayerCut/cancelled.mp4").getPath(), 0, 5000, null);

        Waits.until(() -> !VideoCutter.isRunning());
        try (Cursor rows = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_display_name = ?", new String[]{"cancelled.mp4"}, null)) {
            // No store row may remain under the cancelled clip's display name.
            assertEquals(0, rows.getCount());
        }
        assertFalse(new File(storage, "DCIM/VideoPlayerCut/cancelled.mp4").exists());
    }
}
