/*
 * Each test begins with one song playing. setUp writes Music/Song.mp3 to mounted storage, reads
 * its media-store row id, stores a matching library item, plays it through AudioController and
 * only then builds MusicPlayActivity. The MediaPlayer that playback creates is captured through
 * ShadowMediaPlayer's create listener, so the equalizer tests can read its left and right volumes
 * directly. Menu actions go through chooseFromMenu, and results that appear later are polled with
 * await, which advances the main looper 300 ms per step. HostVisualizer is installed as the
 * Visualizer shadow for the whole class, so the visualizer test can reach the capturing instance
 * and feed it data.
 */
package com.prisario.music.activity;

import testsupport.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.equalizer.Equalizer2;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.model.visualizer.VisualizerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import app.media.playlist.DatabaseManager;
import app.media.playlist.MediaDatabase;
import app.overlay.MusicPreferences;
import app.popup.PopupItem;
import host.media.MediaStoreProvider;
import video.player.mediaplayer.hdvideoplayer.R;

/**
 * The now-playing screen, opened as the mini player does while a song plays, and what its menu,
 * equalizer button and visualizer page lead to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicPlayActivityTest.HostVisualizer.class)
public class MusicPlayActivityTest {
    private Application app;
    /**
     * Set by the create listener when playback makes its player, and read by the balance tests.
     */
    private MediaPlayer player;
    /**
     * The store row id of Song.mp3; it becomes the item's parent id and the id at the end of the
     * expected ringtone URI.
     */
    private long storeId;
    private ActivityController<MusicPlayActivity> controller;
    private MusicPlayActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ApplicationHolder.getInstance().init(app);
        // The application is registered before these four classes are reset, and the reset happens
        // before any of them is used below.
        FreshProcess.reset(DatabaseManager.class, AudioController.class, Equalizer2.class, MusicPreferences.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        store.addRoot(Environment.getExternalStorageDirectory());
        File song = new File(Environment.getExternalStorageDirectory(), "Music/Song.mp3");
        song.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(song)) {
            // The three bytes are never decoded; the shadow player takes the song's 180000 ms
            // length from the media info registered next.
            out.write(new byte[]{1, 2, 3});
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        // The lambda writes into this test instance's field, so each test gets the player its own
        // playback created.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        try (Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data = ?", new String[]{song.getPath()}, null)) {
            // setUp fails here if the provider has no row for the file.
            assertTrue(row.moveToFirst());
            storeId = row.getLong(0);
        }
        // The song as the library scan stores it, played as a tap in a list does.
        MediaItem item = new MediaItem();
        item.setFilePath(song.getPath());
        item.setTitle("Song");
        // The row id is cast to int to fit the item's parent id.
        item.setParentId((int) storeId);
        item.setDuration(180000);
        MediaDatabase.hasItemsDuplicate(Collections.singletonList(item));
        // The library query on set -1 returns the stored item, and playback starts at index 0; the
        // artwork test later reads the same first row.
        AudioController.getInstance().playItems(MediaDatabase.queryItemsInSet(0, new MediaSet(-1), false), 0);
        controller = Robolectric.buildActivity(MusicPlayActivity.class).setup();
        activity = controller.get();
        // One idle lets the activity finish binding to the song that is already playing.
        idle();
    }

    @After
    public void tearDown() {
        // The create listener is cleared so it does not keep writing into this test's field after
        // the test ends.
        ShadowMediaPlayer.setCreateListener(null);
        AudioController.getInstance().stopPlayback();
    }

    private static void idle() {
        // Runs 300 ms of main-looper time and every task that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 100 checks, each followed by 50 ms of real sleep and 300 ms of looper time, before
        // the final assertTrue.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.call());
    }

    /** Opens the song's menu on the now-playing screen and taps the row with the given title. */
    private void chooseFromMenu(int title) {
        // The menu is opened by clicking the more button, and its list is read from the latest
        // popup window.
        activity.findViewById(R.id.menu_list_more).performClick();
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        // Every row whose PopupItem id matches is clicked, not just the first; if none matches,
        // nothing is clicked and the test's later assertions fail. The looper idles once after the
        // loop.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((PopupItem) list.getAdapter().getItem(i)).getId() == title) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    @Test
    public void ringtoneIsSetOnceTheWriteSettingsPermissionComesBack() throws Exception {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // WRITE_SETTINGS is denied for this process's uid and package, so the ringtone entry must
        // ask for the permission first.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);

        chooseFromMenu(R.string.dlg_ringtone);
        // The menu starts the system write-settings screen for a result instead of writing the
        // ringtone.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        // The ringtone is still unset while the permission is denied.
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));

        // The user grants the permission on the system screen and comes back.
        controller.pause().stop();
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        controller.restart().start().resume();

        // The expected value is the audio content URI with storeId appended, for example
        // …/audio/media/42 for row 42.
        String expected = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(storeId)).toString();
        await(() -> expected.equals(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE)));
    }

    @Test
    public void imagePickedFromTheGalleryBecomesTheSongsArtwork() throws Exception {
        File picked = new File(app.getCacheDir(), "holiday.jpg");
        // The picked file's bytes are compared byte for byte with the saved artwork, so the copy
        // must be exact.
        Files.write(picked.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 7, 7, 7});

        chooseFromMenu(R.string.dlg_manage_artwork);
        DialogFragment dialog = null;
        // If several DialogFragments are present, the last one is the artwork dialog used below.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                dialog = (DialogFragment) fragment;
            }
        }
        dialog.getDialog().findViewById(R.id.album_from_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick result comes back as RESULT_OK, carrying a file URI to the cached image.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The artwork path is set later, so the test waits until the first library row has one
        // before reading it.
        await(() -> MediaDatabase.queryItemsInSet(0, new MediaSet(-1), false).get(0).getAlbumArtPath() != null);
        File artwork = new File(MediaDatabase.queryItemsInSet(0, new MediaSet(-1), false).get(0).getAlbumArtPath());
        assertTrue(Arrays.equals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(artwork.toPath())));
    }

    private ActivityEqualizer openEqualizer() {
        // The equalizer button starts ActivityEqualizer through an intent, and that intent is used
        // to build the activity.
        activity.findViewById(R.id.menu_equalizer).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        ActivityEqualizer equalizer = Robolectric.buildActivity(ActivityEqualizer.class, next).setup().get();
        idle();
        return equalizer;
    }

    /**
     * Turns the left knob a quarter turn back from its centre: the finger goes down at the top,
     * is last seen moving at (moveX, moveY) from the centre and lifts at the left side.
     */
    private void turnLeftKnob(ActivityEqualizer equalizer, float moveX, float moveY) {
        View knob = equalizer.findViewById(R.id.equalizer_left_rotate);
        // The knob's centre comes from its laid-out size. The finger goes down 40 px above the
        // centre, moves to the given offset and lifts 40 px to the left of it, which is a quarter
        // turn from the top to the left side.
        float x = knob.getWidth() / 2f;
        float y = knob.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        knob.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y - 40, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x + moveX, y + moveY, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x - 40, y, 0));
        idle();
    }

    @Test
    public void balanceKnobsMoveTheLeftAndRightVolumeOfThePlayingSong() throws Exception {
        ActivityEqualizer equalizer = openEqualizer();
        // Before balance is touched, the left volume is full.
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0.001f);

        // Clicking the balance box turns balance on, so the knob turn below reaches the player.
        equalizer.findViewById(R.id.equalizer_balance_box).performClick();
        // The last move is already at the left side.
        turnLeftKnob(equalizer, -40, 0);
        // After the turn, the left channel is silent and the right channel is untouched.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0.001f);
        assertEquals(1f, shadowOf(player).getRightVolume(), 0.001f);

        // A second click turns balance off and puts both channels back to full.
        equalizer.findViewById(R.id.equalizer_balance_box).performClick();
        idle();
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0.001f);
        assertEquals(1f, shadowOf(player).getRightVolume(), 0.001f);
    }

    @Test
    public void aKnobTurnThatEndsAsTheFingerLiftsStillReachesThePlayer() throws Exception {
        ActivityEqualizer equalizer = openEqualizer();
        equalizer.findViewById(R.id.equalizer_balance_box).performClick();
        // The finger is last seen half way, so the last step is taken as it lifts.
        turnLeftKnob(equalizer, -28, -28);
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0.001f);
    }

    @Test
    public void pageDotsFollowASwipeAndTurnThePages() {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        ViewGroup dots = activity.findViewById(R.id.play_indicator);
        assertTrue(dots.getChildAt(0).isSelected());

        // Swiping one page on, to the lyrics.
        pager.beginFakeDrag();
        // Dragging left by 80% of the pager width goes past halfway, so the drag settles on the
        // next page.
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());

        // Clicking the third dot jumps straight to page 2, where the visualizer view must be on
        // screen.
        dots.getChildAt(2).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.visualizer_view).isShown());
        assertTrue(dots.getChildAt(2).isSelected());
        assertFalse(dots.getChildAt(1).isSelected());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void visualizerPageDrawsTheCapturedSpectrum() throws Exception {
        // RECORD_AUDIO is granted before the visualizer page opens.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The effect type is set to 0 before the page draws.
        MusicPreferences.getInstance().setEffectType(0);
        // Swiping to the third page.
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        idle();
        VisualizerView view = activity.findViewById(R.id.visualizer_view);
        // The pixel count before any capture is the baseline for the final comparison.
        int silent = paintedPixels(view);

        // capturing holds the Visualizer the page registered a listener on when it opened.
        ShadowVisualizer capture = shadowOf(HostVisualizer.capturing);
        capture.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                // Every FFT byte is 100, giving a strong, flat spectrum to draw.
                Arrays.fill(fft, (byte) 100);
                return Visualizer.SUCCESS;
            }
        });
        capture.triggerDataCapture();
        idle();
        // After one capture and an idle, the view must paint more pixels than it did with no data.
        assertTrue(paintedPixels(view) > silent);
    }

    private static int paintedPixels(View view) {
        // A new ARGB_8888 bitmap starts fully transparent, so every non-zero pixel after draw was
        // painted by the view.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Robolectric's Visualizer shadow, with the capture limits a device reports, remembering the
     * visualizer that captures.
     */
    @Implements(Visualizer.class)
    public static class HostVisualizer extends ShadowVisualizer {
        /**
         * Replaced each time any Visualizer registers a capture listener, so it holds the most
         * recent one.
         */
        static Visualizer capturing;
        @RealObject
        private Visualizer visualizer;

        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Capture sizes from 128 to 1024, as a device reports them.
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            // Visualizer capture rates are in milliHertz, so 20000 is 20 captures per second.
            return 20000;
        }

        @Implementation
        @Override
        protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
            // The instance is recorded before the shadow's own registration runs.
            capturing = visualizer;
            return super.setDataCaptureListener(listener, rate, waveform, fft);
        }
    }

    @Test
    public void effectGroupScrollOffsetCountsEachRowOnce() {
        activity.findViewById(R.id.music_play_effect).performClick();
        // visible() makes the activity's window visible, so the grid gets a size, lays out and can
        // scroll.
        ActivityEffectGroup effects = Robolectric.buildActivity(ActivityEffectGroup.class, shadowOf(activity).getNextStartedActivity()).setup().visible().get();
        RecyclerView grid = effects.findViewById(R.id.effect_group_recycle_view);
        int[] scrolled = new int[1];
        grid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Sums the distance actually scrolled, which can be less than requested near the
                // end.
                scrolled[0] += dy;
            }
        });
        // Thirty steps of 40 px ask for up to 1200 px. requestLayout and 50 ms of looper time
        // after each step let newly shown rows lay out before the next scroll.
        for (int i = 0; i < 30; i++) {
            grid.scrollBy(0, 40);
            grid.requestLayout();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Three effects share a row, so the offset grows by one row height per row; the recorded
        // heights leave out the grid's spacing.
        assertEquals(scrolled[0], grid.getLayoutManager().computeVerticalScrollOffset(null), 20);
    }
}
