/*
 * Each test makes one SampleMedia first. The constructor resets the app's singletons, mounts the
 * emulated external storage and registers MediaStoreProvider over it, so files written afterwards
 * can be found by scan. A sample file is real bytes on disk plus entries, keyed by path, in the
 * ShadowMediaPlayer and ShadowMediaMetadataRetriever tables, which is where those shadows look up
 * what a file holds. The view helpers only walk views that are VISIBLE, and every wait advances
 * the main looper's clock.
 */
package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.fragment2.LocalVideoFragment;
import com.prisario.music.activity.fragment2.VideoListFragment;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoPlayActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.event.EventBus;
import app.intent.ClickThrottle;
import app.media.playlist.DatabaseManager;
import app.media.playlist.MediaDatabase;
import app.media.sync.MediaScanManager;
import app.overlay.MusicPreferences;
import app.overlay.PlayerPrefs;
import app.overlay.VideoPlayOpener;
import host.media.MediaStoreProvider;
import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Media files laid out on the emulated storage, with the media information that Robolectric's
 * player and metadata retriever give for them; a fresh app process with such media, indexed by the
 * MediaStore stand-in; and the small steps a test takes on the app's screens: waiting while the
 * loopers run, reading and clicking texts.
 */
public final class SampleMedia {
    public final File storage;

    public SampleMedia() throws Exception {
        // Points the holder at this test's application; the holder is not among the classes reset
        // below.
        ApplicationHolder.getInstance().init(RuntimeEnvironment.getApplication());
        FreshProcess.reset(DatabaseManager.class, AudioController.class, MusicPreferences.class, PlayerPrefs.class,
                MediaScanManager.class, EventBus.class);
        // The app's tap throttle keeps its last tap process-wide; the taps here come long after it.
        Field tap = ClickThrottle.class.getDeclaredField("lastClickTime");
        tap.setAccessible(true);
        tap.setLong(null, 1);
        // A mounted, legacy external storage lets the app use plain file paths under
        // getExternalStorageDirectory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        storage = Environment.getExternalStorageDirectory();
        // Registers the provider under its authority, with the storage folder added as a root.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY).addRoot(storage);
    }

    /**
     * Paths are relative to the emulated storage, and missing parent folders are created.
     */
    public File video(String path, int durationMs) throws IOException {
        File file = new File(storage, path);
        return video(file.getParentFile(), file.getName(), durationMs);
    }

    public File song(String path, int seconds) throws IOException {
        File file = new File(storage, path);
        return wav(file.getParentFile(), file.getName(), seconds);
    }

    /** An 8 kHz, 8-bit mono PCM WAV file of the given length. */
    public static File wav(File dir, String name, int seconds) throws IOException {
        int rate = 8000;
        int dataSize = rate * seconds;
        // ByteBuffer.allocate fills with zeros, so the samples after the header are all zero
        // bytes.
        ByteBuffer buffer = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        buffer.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        buffer.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        File file = write(dir, name, buffer.array());
        // Registered under the absolute path, so a player given this file reports seconds*1000 ms;
        // the 0 is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return file;
    }

    /** A 640x360 video file of the given length, for the player and the metadata retriever. */
    public static File video(File dir, String name, int durationMs) throws IOException {
        // The bytes are zeros; width, height and duration come from the entries added below, keyed
        // by the absolute path.
        File file = write(dir, name, new byte[200 * 1024]);
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    private static File write(File dir, String name, byte[] data) throws IOException {
        // Throws only when the folder is missing and cannot be made. Files.write creates the file
        // or overwrites an existing one.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        return file;
    }

    /** Scans the storage into the library, as the app does on its first start, and leaves the first start behind. */
    public void scan(int expected) throws Exception {
        // refresh starts the scan. await then runs the main looper until the library holds exactly
        // expected items, so a count that is too low or too high times out after 20 s instead of
        // passing.
        MediaScanManager.getInstance().refresh();
        await(() -> MediaDatabase.queryAllMediaItems(false).size() == expected);
        MusicPreferences.getInstance().setFirstStart(false);
    }

    /** The library's item for a video file of the given length (held in playCount, as the scan stores it). */
    public static MediaItem videoItem(File video, String title, int lengthMs) {
        // Replaces any entry that video() made for the path, so the player reports lengthMs for
        // this item.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(lengthMs, 0));
        MediaItem item = new MediaItem();
        item.setFilePath(video.getAbsolutePath());
        item.setTitle(title);
        item.setCategory(1);
        item.setDuration(lengthMs);
        return item;
    }

    /** Opens the item in the video player as the app's lists do, through VideoPlayOpener. */
    public static ActivityController<VideoPlayActivity> openPlayer(MediaItem item) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not launch the activity that playSingleVideo starts. The test builds it
        // from the intent the shadow recorded, and setup() takes it through create, start and
        // resume.
        VideoPlayOpener.playSingleVideo(app, item);
        return Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /**
     * Searches linearly for the item whose stored path equals file.getPath() as given, which is
     * not made absolute. Returns null when the file was not scanned.
     */
    public static MediaItem item(File file) {
        for (MediaItem item : MediaDatabase.queryAllMediaItems(true)) {
            if (file.getPath().equals(item.getFilePath())) {
                return item;
            }
        }
        return null;
    }

    /** Shows the all-videos tab of the main screen's video page; returns its list. */
    public static View allVideos(MainActivity main) {
        // The content fragment must be a LocalVideoFragment or the cast fails. The 300 ms of
        // looper time after selecting the second tab lets its child fragments attach before they
        // are searched.
        LocalVideoFragment page = (LocalVideoFragment) main.getContentFragment();
        ((TabLayout) page.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle(300);
        for (Fragment fragment : page.getChildFragmentManager().getFragments()) {
            if (fragment instanceof VideoListFragment) {
                return fragment.getView().findViewById(R.id.recyclerview);
            }
        }
        throw new AssertionError("no all-videos page");
    }

    /** Runs the main looper in 100 ms steps until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The 20 s limit is real time and is checked only after the condition fails, so a
        // condition that already holds returns at once. Each round advances the looper clock by
        // 100 ms and then sleeps 20 ms so that worker threads get to run.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(100);
            Thread.sleep(20);
        }
    }

    /**
     * Advances the main looper's clock by millis and runs the tasks that fall due; no real time
     * passes.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /**
     * Depth-first in child order. A view that is not VISIBLE hides its whole subtree, but only the
     * views' own visibility is checked, not whether they lie on screen.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The shown view under the root whose text is the given one, or null. */
    public static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares only the characters, so a styled text with spans still matches
        // the plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the list that shows the given text. */
    public static View row(View list, String text) {
        View view = withText(list, text);
        assertTrue(text + " not shown in " + texts(list), view != null);
        // Climbs from the matching view up to the direct child of list that holds it, which is the
        // row whatever layout the row has.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Clicks the list row that shows the given text. */
    public static void clickRow(View list, String text) {
        View view = row(list, text);
        // An AdapterView takes row clicks through its item-click listener, so the click goes there
        // with the row's position and id. Other lists, such as a RecyclerView, have the row itself
        // clicked, and performClick is true only if the row has a click listener.
        if (list instanceof AdapterView) {
            AdapterView<?> items = (AdapterView<?>) list;
            int position = items.getPositionForView(view);
            assertTrue(items.performItemClick(view, position, items.getItemIdAtPosition(position)));
        } else {
            assertTrue(view.performClick());
        }
        idle(100);
    }

    /** The list of the pop-up menu shown last. */
    public static View popupMenu() {
        // Throws a NullPointerException when no popup has been shown, and gives null when the
        // popup has no R.id.listView.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
    }
}
