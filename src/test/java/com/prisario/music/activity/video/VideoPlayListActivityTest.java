/*
 * Exercises the video playlist screens through Robolectric: dragging a playlist row to reorder it,
 * recreating the playlist edit screen and confirming its selection, and leaving the add-videos
 * screen. The helper open starts the list screen from its static start method, builds it from the
 * recorded intent and waits for rows to appear. Rows are read only as attached child views, and
 * drag gestures are made from hand-built motion events that share one down time. Playlists are
 * created through MediaDatabase before the screen opens, so they appear after the two built-in
 * rows.
 */
package com.prisario.music.activity.video;

import testsupport.FreshProcess;
import testsupport.SampleMedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.model.video.MediaQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.media.playlist.DatabaseManager;
import app.media.playlist.MediaDatabase;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayListActivityTest {

    private static RecyclerView open(Application app) throws Exception {
        VideoPlayListActivity.start(app);
        // visible() attaches and lays out the window, so the rows get real sizes and positions
        // that touch events can hit.
        VideoPlayListActivity screen = Robolectric.buildActivity(VideoPlayListActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible().get();
        RecyclerView rows = screen.findViewById(R.id.recyclerview);
        // Rows arrive after background loading, so the loop sleeps and drains the looper up to 100
        // times, which gives them about 2 seconds before it returns a list that may still be
        // empty.
        for (int i = 0; i < 100 && rows.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return rows;
    }

    private static List<String> titles(RecyclerView rows) {
        List<String> titles = new ArrayList<>();
        // Only children that are currently attached are read, so the result covers just the rows
        // laid out on screen.
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.music_item_title)).getText().toString());
        }
        return titles;
    }

    private static void touch(RecyclerView rows, long down, int action, float y) {
        // Every event in a gesture carries the same down time and is sent at half the list's
        // width, so the RecyclerView treats the events as one continuous touch.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, rows.getWidth() / 2f, y, 0);
        rows.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void draggedPlaylistOrderSurvivesAReload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationHolder.getInstance().init(app);
        // The database manager is reset before the playlists are created, so only the three
        // playlists below are added to the built-in rows.
        FreshProcess.reset(DatabaseManager.class);
        for (String name : new String[]{"Road trip", "Cooking", "Concerts"}) {
            MediaDatabase.findSetByName(name, 1);
        }
        String favorite = app.getString(R.string.my_favorite);
        RecyclerView rows = open(app);
        // The favorites row and "My playlist" come first, and new playlists follow in the order
        // they were created.
        assertEquals(Arrays.asList(favorite, "My playlist", "Road trip", "Cooking", "Concerts"), titles(rows));

        // Long-press "Concerts" and drag it above "Road trip".
        View dragged = rows.getChildAt(4);
        float y = dragged.getTop() + dragged.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(rows, down, MotionEvent.ACTION_DOWN, y);
        // Holding the finger past the long-press timeout, with a 100 ms margin, starts the drag
        // before any movement.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // One pixel below the top of row 2, which holds "Road trip", so dropping there puts the
        // dragged row at index 2.
        float target = rows.getChildAt(2).getTop() + 1;
        for (int step = 1; step <= 20; step++) {
            // Moves in 20 equal steps, for example step 10 is halfway between the start and the
            // target, so the drag helper sees gradual motion instead of one jump.
            touch(rows, down, MotionEvent.ACTION_MOVE, y + (target - y) * step / 20f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        touch(rows, down, MotionEvent.ACTION_UP, target);
        // Gives the new order time to be saved before the screen is opened again and the order is
        // read back.
        Thread.sleep(200);

        assertEquals(Arrays.asList(favorite, "My playlist", "Concerts", "Road trip", "Cooking"), titles(open(app)));
    }

    @Test
    public void playlistEditScreenRecreatedOnRotationStillSelectsAllItsVideos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SampleMedia media = new SampleMedia();
        File clip = media.video("Movies/trip.mp4", 60000);
        // The clip is scanned before it is added to the "Road trip" set, so the edit screen has
        // one real video to list.
        media.scan(1);
        MediaSet set = MediaDatabase.findSetByName("Road trip", 1);
        MediaDatabase.addItemsToSetObject(Arrays.asList(SampleMedia.item(clip)), set);
        VideoPlayListActivity.start(app);
        VideoPlayListActivity lists = Robolectric.buildActivity(VideoPlayListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        VideoPlayListSeconderyEditActivity.start(lists, set);
        ActivityController<VideoPlayListSeconderyEditActivity> screen = Robolectric.buildActivity(VideoPlayListSeconderyEditActivity.class, shadowOf(lists).getNextStartedActivity()).setup();
        // Lets the edit screen finish loading before it is recreated, so recreation happens on a
        // screen that is already populated.
        SampleMedia.idle(300);

        // recreate() destroys and rebuilds the activity as a configuration change would, which
        // tests that the screen reloads its videos from the saved state.
        screen.recreate();
        SampleMedia.await(() -> ((RecyclerView) screen.get().findViewById(R.id.recyclerview)).getChildCount() > 0);
        screen.get().findViewById(R.id.select_media_done).performClick();
        // Done with every video selected puts the playlist's single clip into the queue.
        assertEquals(1, MediaQueue.getInstance().getItems().size());
    }

    @Test
    public void addVideosScreenClosesOnBackAndCanBeLeftAtOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationHolder.getInstance().init(app);
        FreshProcess.reset(DatabaseManager.class);
        MediaSet set = MediaDatabase.findSetByName("Road trip", 1);
        VideoPlayListActivity.start(app);
        VideoPlayListActivity lists = Robolectric.buildActivity(VideoPlayListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        ActivityAddVideoToPlayList.start3(lists, set);
        // The first instance is created and then destroyed at once, with its loading possibly
        // still in progress, to check that leaving early causes no failure.
        Robolectric.buildActivity(ActivityAddVideoToPlayList.class, shadowOf(lists).getNextStartedActivity()).setup().pause().stop().destroy();
        // Lets any work that is still pending after the destroy run before the second instance
        // opens.
        SampleMedia.idle(600);

        ActivityAddVideoToPlayList.start3(lists, set);
        ActivityAddVideoToPlayList screen = Robolectric.buildActivity(ActivityAddVideoToPlayList.class, shadowOf(lists).getNextStartedActivity()).setup().visible().get();
        SampleMedia.idle(600);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
