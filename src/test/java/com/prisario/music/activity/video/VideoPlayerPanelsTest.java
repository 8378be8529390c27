/*
 * Opens the video player on a tiny file that has a matching .srt file beside it, then checks the
 * player's panels and gestures: the more-menu sleep and aspect-ratio choices, the subtitle
 * settings panel, swipes that change brightness and volume, long-press double speed, and rejection
 * of a non-numeric speed. Panels and tips are added to the activity's overlay container and
 * removed from it, so tests look them up there and expect null once one has closed. Gestures are
 * built by hand as MotionEvents on the SurfaceOverlayView, and the paused main looper is moved
 * forward to fire long-press timeouts.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.AudioHelper;
import com.prisario.mediaplayer.player.module.PlayerListenerHub;
import com.prisario.mediaplayer.view.SurfaceOverlayView;
import com.prisario.music.activity.play.VideoPlayerMoreMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.overlay.PlayerPrefs;
import testsupport.SampleMedia;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerPanelsTest {
    private VideoPlayActivity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationHolder.getInstance().init(app);
        // The video holds only three bytes, and the player is given its duration of 60000 ms
        // through the media item rather than from the file.
        File video = new File(app.getCacheDir(), "walk.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{1, 2, 3});
        }
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "walk.srt"))) {
            // Two subtitle cues are written with the same base name as the video, which is how the
            // subtitle panel later finds and shows "walk.srt".
            out.write("1\n00:00:00,000 --> 00:00:05,000\nHello there\n\n2\n00:00:06,000 --> 00:00:09,000\nBye\n\n".getBytes("UTF-8"));
        }
        MediaItem item = SampleMedia.videoItem(video, "walk", 60000);
        PlayerListenerHub.getInstance().startTimer(app, 0);

        activity = SampleMedia.openPlayer(item).get();
        // The short sleep and the idle that follows let the player finish starting before any test
        // touches it.
        Thread.sleep(200);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private VideoPlayerMoreMenu openMoreMenu() {
        activity.findViewById(R.id.video_overlay_setting).performClick();
        idle();
        // The more menu is shown as a fragment inside the controller container, not as a dialog.
        return (VideoPlayerMoreMenu) activity.getSupportFragmentManager().findFragmentById(R.id.video_play_controller_container);
    }

    /** The choice at the given position of a group laid out in rows. */
    private View choice(int groupId, int row, int column) {
        ViewGroup group = activity.findViewById(groupId);
        // Groups hold rows that in turn hold the choices, so the row is looked up first and then
        // the column within it.
        return ((ViewGroup) group.getChildAt(row)).getChildAt(column);
    }

    @Test
    public void moreMenuSetsTheSleepTimerAndTheAspectRatio() {
        assertNotNull(openMoreMenu());
        choice(R.id.player_sleep_group, 0, 2).performClick();
        // Column 2 of the first sleep row sets a 30-minute timer and marks that choice as
        // selected.
        assertEquals(30, PlayerListenerHub.getInstance().getTimerMinutes());
        assertTrue(choice(R.id.player_sleep_group, 0, 2).isSelected());

        choice(R.id.player_ratio_group, 0, 2).performClick();
        // Column 2 of the first ratio row switches the display mode to 2.
        assertEquals(2, activity.getDisplayMode());
        assertTrue(choice(R.id.player_ratio_group, 0, 2).isSelected());
    }

    @Test
    public void subtitleEntryOpensThePanelWhereStyleAndOffsetChange() {
        openMoreMenu();
        RecyclerView entries = activity.findViewById(R.id.recycler_player_more);
        assertEquals(activity.getString(R.string.subtitle),
                ((TextView) entries.getChildAt(1).findViewById(R.id.text_player_more_item)).getText().toString());
        entries.getChildAt(1).findViewById(R.id.root).performClick();
        idle();
        // Opening the subtitle entry closes the more menu before the panel appears.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(VideoPlayerMoreMenu.class.getSimpleName()));

        ViewGroup overlays = activity.getOverlayContainer();
        View panel = overlays.findViewById(R.id.subtitle_setting_container);
        assertNotNull(panel);
        assertEquals("walk.srt", ((TextView) overlays.findViewById(R.id.subtitle_title)).getText().toString());
        assertEquals(View.VISIBLE, panel.getVisibility());

        overlays.findViewById(R.id.subtitle_offset_plus).performClick();
        assertEquals("0.1", ((EditText) overlays.findViewById(R.id.subtitle_offset_time)).getText().toString());
        // One press of plus shows 0.1 seconds and stores it on the current item as 100 ms.
        assertEquals(100, AudioController.getInstance().getCurrentItem().getLyricOffset());

        // The colour picker is the first child of its container, and the third swatch is clicked.
        RecyclerView colors = (RecyclerView) ((ViewGroup) overlays.findViewById(R.id.subtitle_color_select)).getChildAt(0);
        colors.getChildAt(2).performClick();
        assertEquals(0xfff82929, PlayerPrefs.getInstance().getSubtitleColor());

        overlays.findViewById(R.id.subtitle_outside_1).performClick();
        // Tapping the area outside the panel removes the panel from the overlay container.
        assertNull(overlays.findViewById(R.id.subtitle_setting_container));
    }

    private void swipeUp(SurfaceOverlayView surface, float x) {
        long down = SystemClock.uptimeMillis();
        int height = surface.getHeight();
        // The finger goes down at 80% of the height, and six moves each rise by 10%, so on a
        // 1000-pixel surface it passes 700, 600 and so on up to 200.
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, height * 0.8f, 0));
        for (int i = 1; i <= 6; i++) {
            // No ACTION_UP is sent, so the gesture stays in progress and its tip stays visible for
            // the caller to check.
            surface.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, height * (0.8f - 0.1f * i), 0));
        }
    }

    @Test
    public void swipesOnTheLeftAndRightHalvesRaiseBrightnessAndVolumeWithTheirTips() {
        SurfaceOverlayView surface = activity.findViewById(R.id.surface_overlay_view);
        assertTrue(surface.getWidth() > 0);
        ViewGroup overlays = activity.getOverlayContainer();

        // A swipe on the left quarter changes the window brightness, not the volume.
        swipeUp(surface, surface.getWidth() * 0.25f);
        assertTrue(activity.getWindow().getAttributes().screenBrightness > 0.5f);
        TextView tip = overlays.findViewById(R.id.video_play_tip_text);
        assertTrue(tip.getText().toString().startsWith(activity.getString(R.string.cl_brightness)));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        // Lifting the finger removes the tip from the overlay container.
        assertNull(overlays.findViewById(R.id.video_play_tip_text));

        int volume = AudioHelper.getInstance().getVolume();
        // The same swipe on the right side raises the volume instead.
        swipeUp(surface, surface.getWidth() * 0.75f);
        assertTrue(AudioHelper.getInstance().getVolume() > volume);
        tip = overlays.findViewById(R.id.video_play_tip_text);
        assertTrue(tip.getText().toString().startsWith(activity.getString(R.string.cl_volume)));
    }

    private static MotionEvent twoFingers(long down, int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second pointer needs its own id, 1, so the two fingers count as separate pointers.
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y;
        coords[1].x = x1;
        coords[1].y = y;
        // The event carries two pointers at the same height, with x and y precision 1 and every
        // other field at 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void longPressPlaysAtDoubleSpeedUntilReleasedButAPinchDoesNot() {
        SurfaceOverlayView surface = activity.findViewById(R.id.surface_overlay_view);
        AudioController.getInstance().startPlayback();
        idle();
        assertTrue(AudioController.getInstance().isPlaying());
        float y = surface.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // While the long press is held, getVolume(1) reads 2.0, and lifting the finger brings it
        // back to 1.0.
        assertEquals(2.0f, AudioController.getInstance().getVolume(1), 0.001f);
        surface.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, y, 0));
        assertEquals(1.0f, AudioController.getInstance().getVolume(1), 0.001f);

        down = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // A second finger goes down 50 ms in, well before the long-press timeout, with pointer
        // index 1 encoded in the action bits.
        surface.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, y));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // Because the touch became a pinch, the long-press timeout passes and the value stays at
        // 1.0.
        assertEquals(1.0f, AudioController.getInstance().getVolume(1), 0.001f);
    }

    @Test
    public void speedTypedAsAWordKeepsTheCurrentSpeed() {
        activity.findViewById(R.id.video_overlay_speed).performClick();
        idle();
        EditText speed = activity.getOverlayContainer().findViewById(R.id.tv_curr_sp);
        speed.setText("fast");
        // Confirming "fast" with Done is not read as a number, and the field goes back to the
        // current speed, shown as "1.0X".
        speed.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("1.0X", speed.getText().toString());
    }
}
