/*
 * Plays videos through the real player screen. One test opens a single file with a subtitle file
 * beside it and checks playback and the first cue. The other opens the middle of three listed
 * videos and steps next and back through the play queue.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.overlay.VideoPlayOpener;
import testsupport.SampleMedia;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    @Test
    public void openingAVideoStartsThePlayerPlaysItAndShowsItsSubtitle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationHolder.getInstance().init(app);
        // The file holds three bytes; the test checks the controller's path and state, not decoded
        // frames.
        File video = new File(app.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Named after the video in the same folder; cue 1 runs 0–5 s with "Hello there", cue 2
        // runs 6–9 s with "Bye".
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "clip.srt"))) {
            out.write("1\n00:00:00,000 --> 00:00:05,000\nHello there\n\n2\n00:00:06,000 --> 00:00:09,000\nBye\n\n".getBytes("UTF-8"));
        }
        MediaItem item = SampleMedia.videoItem(video, "clip", 60000);

        VideoPlayOpener.playSingleVideo(app, item);
        // playSingleVideo starts the player from the application context, so the intent is read
        // from the application's shadow.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, started).setup().get();
        // The real sleep gives background work time; idling then runs what it posted to the main
        // looper.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(video.getAbsolutePath(), AudioController.getInstance().getCurrentItem().getFilePath());
        assertTrue(AudioController.getInstance().isPlaying());
        SubtitleView subtitleView = activity.findViewById(R.id.player_subtitle_view);
        assertNotNull(subtitleView.getSubtitleTrack());
        // 1000 ms falls inside cue 1 (0 to 5000 ms), so its text is shown.
        subtitleView.setCurrentTime(1000);
        assertEquals("Hello there", subtitleView.getText().toString());
    }

    @Test
    public void nextAndPreviousFromTheSecondVideoOfTheList() throws Exception {
        SampleMedia media = new SampleMedia();
        long now = System.currentTimeMillis();
        // Modified two hours, one hour and zero hours ago; by name and by time alike, Beach
        // Holiday is the middle one of three, the index 1 checked below.
        assertTrue(media.video("Movies/Autumn Walk.mp4", 60000).setLastModified(now - 7200000));
        assertTrue(media.video("Movies/Beach Holiday.mp4", 60000).setLastModified(now - 3600000));
        assertTrue(media.video("Movies/Canyon Trip.mp4", 60000).setLastModified(now));
        media.scan(3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View list = SampleMedia.allVideos(main);
        SampleMedia.await(() -> SampleMedia.withText(list, "Beach Holiday") != null);
        SampleMedia.clickRow(list, "Beach Holiday");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        AudioController player = AudioController.getInstance();
        // The queue is read before the player screen is built; the later checks compare against
        // these same entries.
        List<MediaItem> queue = player.getQueueItems(false);
        assertEquals(1, queue.indexOf(player.getCurrentItem()));

        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, started).setup().get();
        SampleMedia.idle(300);
        // The app takes one tap a second, the tap on the row included.
        Thread.sleep(1000);
        // From index 1, next goes to index 2 and previous back to index 1.
        activity.findViewById(R.id.video_overlay_next).performClick();
        assertEquals(queue.get(2), player.getCurrentItem());
        // The player takes one skip a second.
        Thread.sleep(1000);
        activity.findViewById(R.id.video_overlay_previous).performClick();
        assertEquals(queue.get(1), player.getCurrentItem());
        assertTrue(player.isPlaying());
    }
}
