/*
 * Exercises popup menus on the main screen: the playlist-list menu's backup and recovery entries,
 * a song's audio-editor entry, a video's info dialog and a set's add-to-home-screen entry on a
 * Xiaomi build. setUp resets PlayerPrefs and DatabaseManager, sets LockTimeoutWatcher.lockExpired,
 * builds MainActivity and runs 100 ms of main-looper time. pick opens a menu anchored on the
 * activity's content view, clicks the entry with a given string id and idles again. waitFor polls
 * for results that appear later, such as backup files, restored sets and toasts.
 */
package app.menu.media;

import testsupport.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Binder;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.model.lock.LockTimeoutWatcher;
import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.video.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import app.dialog.RecoveryListDialog;
import app.media.playlist.DatabaseManager;
import app.media.playlist.MediaDatabase;
import app.overlay.PlayerPrefs;
import app.playlist.backup.BackupManager;
import app.popup.ListPopup;
import app.subtitle.dialog.VideoInfoDialog;
import app.subtitle.dialog.VideoItemMenu;
import testsupport.SampleMedia;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class MusicMenusTest {
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FreshProcess.reset(PlayerPrefs.class, DatabaseManager.class);
        ApplicationHolder.getInstance().init(app);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        LockTimeoutWatcher.lockExpired = true;
        // The activity is built after the reset, the application registration, legacy storage and
        // the lock flag are all in place.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs every task that falls due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the menu and picks the entry with the given title. */
    private void pick(ListPopup<?> menu, int titleId) {
        menu.show(main.findViewById(android.R.id.content));
        // The list is taken from the most recent popup window, so it must be read right after
        // show.
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        // The first entry whose PopupItem id equals titleId is clicked, with its index passed as
        // both position and id. If there is no such entry, the test fails with the resolved string
        // in the message.
        for (int i = 0; i < list.getCount(); i++) {
            if (((app.popup.PopupItem) list.getItemAtPosition(i)).getId() == titleId) {
                list.performItemClick(null, i, i);
                idle(100);
                return;
            }
        }
        throw new AssertionError("no entry " + main.getString(titleId));
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Checks up to 100 times, sleeping 20 ms of real time and idling 20 ms of looper time
        // between checks, so about two seconds pass before the final assertTrue fails.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(done.call());
    }

    @Test
    public void playlistMenuRestoresABackupChosenFromTheRecoveryList() throws Exception {
        MediaItem song = new MediaItem();
        song.setFilePath("/storage/music/a.mp3");
        song.setTitle("a");
        // The song is stored through hasItemsDuplicate, read back with the library query on set -1
        // and added to Road, which gives the backup something to save.
        MediaDatabase.hasItemsDuplicate(Collections.singletonList(song));
        List<MediaItem> library = MediaDatabase.queryItemsInSet(0, new MediaSet(-1), false);
        MediaSet road = MediaDatabase.findSetByName("Road", 0);
        MediaDatabase.addItemsToSets(library, Collections.singletonList(road));

        pick(new PlaylistListMenu(main, null), R.string.list_backup);
        // The backup file appears later, so the test waits until exactly one is listed for type 0.
        waitFor(() -> BackupManager.listBackupFiles(app, 0).size() == 1);
        // Road is deleted after the backup, so it can come back only through recovery.
        MediaDatabase.deleteMediaSets(Collections.singletonList(road));

        pick(new PlaylistListMenu(main, null), R.string.list_recovery);
        RecoveryListDialog dialog = null;
        // If several RecoveryListDialog fragments are present, the last one wins.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecoveryListDialog) {
                dialog = (RecoveryListDialog) fragment;
            }
        }
        ListView backups = dialog.getView().findViewById(R.id.music_add_listview);
        assertEquals(1, backups.getCount());
        View row = backups.getAdapter().getView(0, null, backups);
        // The row text must be the backup title, a dash and a timestamp in the form yyyy-MM-dd
        // HH:mm:ss.
        assertTrue(((TextView) row).getText().toString()
                .matches(main.getString(R.string.list_backup) + " - \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Clicking the row starts the restore; the test waits first for Road to reappear and then
        // for the success toast.
        backups.performItemClick(row, 0, 0);
        waitFor(() -> MediaDatabase.isSetPresent("Road", 0));
        // The progress dialog closes before the success toast shows.
        waitFor(() -> main.getString(R.string.list_recovery_succeed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void songMenuOpensTheAudioEditorOnAWaveFile() throws Exception {
        File wav = new File(app.getCacheDir(), "Morning Walk.wav");
        // At 8000 Hz the file holds one second of samples, matching the 1000 ms given to the
        // shadow player and to the item.
        writeSilentWav(wav, 8000);
        // The shadow player needs media info registered for this path to report a 1000 ms duration
        // when the editor loads it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaItem song = new MediaItem();
        song.setFilePath(wav.getAbsolutePath());
        song.setTitle("Morning Walk");
        song.setDuration(1000);

        pick(new MediaItemMorePopup(main, song, new MediaSet(-1), false), R.string.audio_editor_title);
        // The menu entry starts the editor through an intent, and that intent is then used to
        // build the editor activity.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityAudioEditor.class.getName(), started.getComponent().getClassName());
        ActivityAudioEditor editor = Robolectric.buildActivity(ActivityAudioEditor.class, started).setup().get();
        assertEquals("Morning Walk", ((Toolbar) editor.findViewById(R.id.toolbar)).getTitle().toString());
        // The zoom-in button's tint must be a stateful colour list rather than a single colour.
        ColorStateList zoomTint = ImageViewCompat.getImageTintList(editor.findViewById(R.id.audio_editor_zoom_in));
        assertNotNull(zoomTint);
        assertTrue(zoomTint.isStateful());
        // The play button is enabled only after loading finishes, so the test waits for it.
        waitFor(() -> editor.findViewById(R.id.audio_editor_play).isEnabled());
    }

    /** One second of 16-bit mono silence. */
    private static void writeSilentWav(File file, int sampleRate) throws Exception {
        // Writes the standard 44-byte PCM WAV header, then zero samples. DataOutputStream writes
        // big-endian, so each number is byte-reversed into the little-endian order WAV uses. At
        // 8000 Hz, dataSize is 16000, the RIFF size is 36 + 16000 = 16036 and the byte rate is
        // 16000.
        int dataSize = sampleRate * 2;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + dataSize));
            out.writeBytes("WAVEfmt ");
            // The fmt chunk is 16 bytes long.
            out.writeInt(Integer.reverseBytes(16));
            // Audio format 1 is uncompressed PCM; the next field is the channel count, here 1.
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(sampleRate));
            // Byte rate is sampleRate × 2, because each mono sample takes 2 bytes; block align is
            // 2 and bits per sample is 16.
            out.writeInt(Integer.reverseBytes(sampleRate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataSize));
            out.write(new byte[dataSize]);
        }
    }

    @Test
    public void videoMenuInfoShowsTheAudioStreamOfATrackThatGivesNoBitrate() throws Exception {
        File video = new File(app.getCacheDir(), "Beach Holiday.mp4");
        // The file holds 1024 zero bytes; its metadata and tracks come from the shadows registered
        // for its path.
        Files.write(video.toPath(), new byte[1024]);
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        // The container bitrate, 1000000, is known only to the metadata retriever; neither track
        // format below sets a bitrate.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, "1000000");
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360), new byte[16]);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), new byte[16]);
        MediaItem item = SampleMedia.videoItem(video, "Beach Holiday", 95000);

        pick(new VideoItemMenu(main, new MediaSet(-1), Collections.singletonList(item), item, false), R.string.video_info);
        View info = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoInfoDialog) {
                info = fragment.getView();
            }
        }
        // The audio line has no bitrate field because its track gives none.
        assertEquals("AUDIO,aac,44100Hz", ((TextView) info.findViewById(R.id.tv_video_info_audio_stream_2)).getText().toString());
        // The video line names avc as h264 and shows the container's 1000000 b/s as 1000kb/s,
        // followed by the track size.
        assertEquals("VIDEO,h264,1000kb/s,640x360", ((TextView) info.findViewById(R.id.tv_video_info_video_stream_2)).getText().toString());
    }

    @Test
    public void onAXiaomiThatDeniesShortcutsAddToHomeScreenAsksForThePermission() {
        ShadowBuild.setManufacturer("Xiaomi");
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Op 10017 is set to MODE_ERRORED for the calling uid and this package.
        shadowOf(appOps).setMode(10017, Binder.getCallingUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);

        // The dialog count is read first, so the assertion checks that exactly one new dialog
        // opened.
        int shown = ShadowDialog.getShownDialogs().size();
        pick(new MediaSetMenu(main, MediaDatabase.findSetByName("Road", 0)), R.string.add_to_home_screen);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
