/*
 * Plays one of two scanned videos from the main list and backs out of the player. It then opens
 * the history screen from the options menu and checks that only the played video is listed, with
 * its length shown as minutes and seconds.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.SampleMedia.await;
import static testsupport.SampleMedia.idle;
import static testsupport.SampleMedia.row;
import static testsupport.SampleMedia.withText;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.SampleMedia;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class HistoryVideoActivityTest {

    @Test
    public void historyShowsThePlayedVideoWithItsRealLength() throws Exception {
        SampleMedia media = new SampleMedia();
        media.video("Movies/Birthday Party.mp4", 243000);
        media.video("Movies/Beach Holiday.mp4", 95000);
        // Scanned before the main screen is built, so the list has both videos when it loads.
        media.scan(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View list = SampleMedia.allVideos(main);
        await(() -> withText(list, "Birthday Party") != null);
        SampleMedia.clickRow(list, "Birthday Party");
        // Tapping the row starts the player by intent; the player is then built from that same
        // intent, so it plays the tapped video.
        Intent play = shadowOf(main).getNextStartedActivity();
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        idle(2000);
        player.onBackPressed();
        idle(300);

        // The history entry is a menu item with an action view, so the click goes to that view
        // rather than through the menu.
        shadowOf(main).getOptionsMenu().findItem(R.id.menu_appwall).getActionView().performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryVideoActivity.class.getName(), open.getComponent().getClassName());
        View history = Robolectric.buildActivity(HistoryVideoActivity.class, open).setup().get().findViewById(R.id.recyclerview);
        await(() -> withText(history, "Birthday Party") != null);
        // The played video alone, with its length.
        assertEquals(null, withText(history, "Beach Holiday"));
        View played = row(history, "Birthday Party");
        // 243000 ms is 243 s, which is 4 min 3 s, shown as 04:03.
        assertEquals("04:03", ((TextView) played.findViewById(R.id.tv_video_time)).getText().toString());
    }
}
