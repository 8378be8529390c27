/*
 * Checks the two play-queue dialogs that open from the mini bars. Tapping a row in either one
 * plays that item, and a double tap opens only one queue. Each test starts from a new MainActivity
 * over five scanned files, and tearDown closes any dialog that is still open. The helpers find a
 * dialog among the activity's fragments and open it through a bar's main_list button.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.SampleMedia.await;
import static testsupport.SampleMedia.clickRow;
import static testsupport.SampleMedia.idle;
import static testsupport.SampleMedia.popupMenu;
import static testsupport.SampleMedia.row;
import static testsupport.SampleMedia.texts;
import static testsupport.SampleMedia.withText;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.fragment.LocalAudioFragment;
import com.prisario.music.activity.video.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.media.playlist.MediaDatabase;

import testsupport.SampleMedia;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class QueueDialogTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The files are written and scanned before the activity is built, so its lists already
        // have the library to load.
        SampleMedia media = new SampleMedia();
        media.song("Music/Evening Rain.wav", 65);
        media.song("Music/Morning Walk.wav", 70);
        media.song("Music/Summer Road.wav", 80);
        media.video("Movies/Beach Holiday.mp4", 95000);
        media.video("Movies/Birthday Party.mp4", 243000);
        media.scan(5);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
    }

    /** A queue left open would still take the events that this test's late tasks post. */
    @After
    public void tearDown() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // dismissAllowingStateLoss also works after the activity has saved its state, where
            // dismiss would throw.
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
        idle(100);
    }

    private <T extends DialogFragment> T shownDialog(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The first fragment of the given class is returned. A missing one fails with the
            // class name and not with a null error later on.
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getName() + " not shown");
    }

    /** Opens the queue from the mini bar in the container; returns the dialog's list. */
    private <T extends DialogFragment> View openQueueFromBar(int barContainer, Class<T> dialog) {
        View bar = activity.findViewById(barContainer);
        // The bar is checked first, so a bar that never appeared fails here and not at the click.
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.findViewById(R.id.main_list).performClick();
        idle(300);
        return shownDialog(dialog).getView().findViewById(R.id.current_list_listview);
    }

    @Test
    public void musicBarQueueListsTheSongsAndPlaysTheTappedOne() throws Exception {
        // The drawer opens without animation, so the menu entry can be tapped right away.
        DrawerLayout drawer = activity.findViewById(R.id.main_drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.getMenuFragment().getView().findViewById(R.id.sliding_menu_audio).performClick();
        idle(300);
        // The song list lives in the current page of the audio fragment, which loads its rows
        // later, hence the wait.
        View tracks = ((LocalAudioFragment) activity.getContentFragment()).getCurrentFragment().getView().findViewById(R.id.recyclerview);
        await(() -> withText(tracks, "Morning Walk") != null);
        clickRow(tracks, "Morning Walk");
        // This checks that the tap started the song before the queue is tested.
        assertEquals("Morning Walk", AudioController.getInstance().getCurrentItem().getTitle());

        View rows = openQueueFromBar(R.id.main_control_container, QueueDialog.class);
        // The list opens at the playing song, the second of three.
        assertTrue(texts(shownDialog(QueueDialog.class).getView()).get(0).endsWith("(2/3)"));
        // The check only needs both titles in the list. Their order and the other rows are not
        // checked.
        assertTrue(texts(rows).containsAll(Arrays.asList("Morning Walk", "Summer Road")));
        clickRow(rows, "Summer Road");
        assertEquals("Summer Road", AudioController.getInstance().getCurrentItem().getTitle());
        // isPlaying checks that the song really plays, not just that it became the current item.
        assertTrue(AudioController.getInstance().isPlaying());
    }

    @Test
    public void videoAsAudioBarQueueListsTheVideosAndPlaysTheTappedOne() throws Exception {
        View list = SampleMedia.allVideos(activity);
        await(() -> withText(list, "Beach Holiday") != null);
        row(list, "Beach Holiday").findViewById(R.id.image_more).performClick();
        idle(100);
        // The menu entry is found by its string resource, so the test follows the app's language.
        clickRow(popupMenu(), activity.getString(R.string.play_as_audio));
        // A video played as audio keeps its file extension in the title, unlike the songs in the
        // other test.
        assertEquals("Beach Holiday.mp4", AudioController.getInstance().getCurrentItem().getTitle());

        // The app refuses a tap that comes within a second of the last accepted one (the row's
        // more button here).
        Thread.sleep(1000);
        // The video controller bar opens a QueueDialog class from a different package than the
        // music bar does.
        View rows = openQueueFromBar(R.id.video_controller_container, app.subtitle.dialog.QueueDialog.class);
        assertTrue(texts(rows).containsAll(Arrays.asList("Beach Holiday.mp4", "Birthday Party.mp4")));
        clickRow(rows, "Birthday Party.mp4");
        assertEquals("Birthday Party.mp4", AudioController.getInstance().getCurrentItem().getTitle());
        assertTrue(AudioController.getInstance().isPlaying());
    }

    @Test
    public void aDoubleTapOnTheMusicBarQueueButtonOpensOneQueue() throws Exception {
        // Playback is started straight through the controller so the music bar has a queue,
        // without going through the song list.
        AudioController.getInstance().playItems(MediaDatabase.queryItemsInSet(0, new MediaSet(-1), false), 0);
        idle(300);
        View button = activity.findViewById(R.id.main_control_container).findViewById(R.id.main_list);
        // Two clicks with no idling in between, so the second lands inside the one-second window
        // described in the other test.
        button.performClick();
        button.performClick();
        idle(300);
        int shown = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof QueueDialog) {
                shown++;
            }
        }
        // Only the QueueDialog type is counted, so a second queue would show up as 2.
        assertEquals(1, shown);
    }
}
