/*
 * Robolectric tests that open the video player on a three-byte placeholder file and drive entries
 * of its more menu: A-B repeat, subtitle alignment, and the local subtitle picker. setUp opens the
 * player with a 60000 ms item and advances the clock 200 ms. Each test then calls moreMenuEntry,
 * which opens the menu and taps an entry by its child index. The tests therefore depend on menu
 * order: index 5 opens the A-B bar and index 1 the subtitle panel.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.ActivityLyricList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import testsupport.SampleMedia;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerMenuJobsTest {
    private File video;
    private VideoPlayActivity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationHolder.getInstance().init(app);
        // The file holds only three bytes; the 60000 ms length given to the item below is what the
        // player reports.
        video = new File(app.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{1, 2, 3});
        }
        activity = SampleMedia.openPlayer(SampleMedia.videoItem(video, "clip", 60000)).get();
        play(200);
    }

    /**
     * Playback here moves with the main looper's clock, so advancing it by millis is how the tests
     * let time pass while playing.
     */
    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the player's more menu and taps its entry at the given position. */
    public static void moreMenuEntry(VideoPlayActivity activity, int position) {
        // Idling with zero duration runs the posted work that binds the menu list, so its children
        // exist before they are read.
        activity.findViewById(R.id.video_overlay_setting).performClick();
        play(0);
        RecyclerView entries = activity.findViewById(R.id.recycler_player_more);
        // position is an index among attached children, so it only reaches entries that are laid
        // out.
        entries.getChildAt(position).findViewById(R.id.root).performClick();
        play(0);
    }

    @Test
    public void abRepeatReturnsToAWhenPlaybackPassesB() {
        moreMenuEntry(activity, 5);
        View abBar = activity.findViewById(R.id.video_ab_view);
        assertEquals(View.VISIBLE, abBar.getVisibility());
        // A is set after 2000 ms of play and B after 3000 ms more, so a is at least 2000 and b is
        // at least a + 2500. The margin allows for player tick granularity.
        play(2000);
        abBar.findViewById(R.id.image_repeat_a).performClick();
        play(3000);
        abBar.findViewById(R.id.image_repeat_b).performClick();
        AudioController player = AudioController.getInstance();
        int a = player.getRangeStart();
        int b = player.getRangeEnd();
        assertTrue(a >= 2000 && b >= a + 2500);
        // Twenty half-second steps play 10 s, well past B. Every position must stay within a − 100
        // to b + 600, which only holds if playback jumps back to A instead of running on. The 600
        // ms covers overshoot before the jump.
        for (int i = 0; i < 20; i++) {
            play(500);
            int position = player.getPlayerIndex();
            assertTrue("position " + position, position >= a - 100 && position <= b + 600);
        }
        // The loop back to A must not stop playback.
        assertTrue(player.isPlaying());
    }

    @Test
    public void subtitlePanelAlignsTheSubtitlesRight() {
        moreMenuEntry(activity, 1);
        ViewGroup alignments = activity.getOverlayContainer().findViewById(R.id.alignment_group);
        // The third alignment child is expected to be right alignment. Gravity is masked so only
        // its horizontal part is compared.
        alignments.getChildAt(2).performClick();
        TextView subtitles = activity.findViewById(R.id.player_subtitle_view);
        assertEquals(Gravity.RIGHT, subtitles.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void subtitlePickerOffersEverySubtitleFormatBesideTheVideo() throws Exception {
        // Empty files sit beside the video with the same base name. The .txt one is expected to be
        // left out of the picker.
        for (String name : new String[]{"clip.ass", "clip.srt", "clip.vtt", "clip.txt"}) {
            new FileOutputStream(new File(video.getParentFile(), name)).close();
        }
        moreMenuEntry(activity, 1);
        activity.getOverlayContainer().findViewById(R.id.subtitle_local).performClick();
        // The picker is a separate activity, so it is built from the intent the player started.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        ActivityLyricList list = Robolectric.buildActivity(ActivityLyricList.class, picker).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // The list fills asynchronously, so this polls up to 50 times until the three expected
        // entries are there.
        for (int i = 0; i < 50 && rows.getAdapter().getItemCount() < 3; i++) {
            Thread.sleep(20);
            play(0);
        }
        List<String> names = new ArrayList<>();
        // A fresh holder is created and bound for each adapter position instead of reading
        // attached children, so every entry is counted whether laid out or not. View type 0 is
        // used for every row.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, 0);
            rows.getAdapter().bindViewHolder(row, i);
            names.add(((TextView) row.itemView.findViewById(R.id.music_item_title)).getText().toString());
        }
        // Listing order isn't asserted, so the names are sorted before comparison.
        Collections.sort(names);
        assertEquals(Arrays.asList("clip.ass", "clip.srt", "clip.vtt"), names);
    }
}
