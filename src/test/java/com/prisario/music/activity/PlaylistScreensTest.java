/*
 * Builds a library of two sample songs, opens the main screen, picks the audio entry from the side
 * drawer and keeps the LocalAudioFragment that becomes the content. Each test walks from a menu on
 * that screen to the playlist screen it opens and acts there through views. It then checks the
 * playlists in MediaDatabase, not only what is on screen. startNext picks up the activity the main
 * screen launched and builds it from the same intent.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.SampleMedia.await;
import static testsupport.SampleMedia.clickRow;
import static testsupport.SampleMedia.idle;
import static testsupport.SampleMedia.popupMenu;
import static testsupport.SampleMedia.row;
import static testsupport.SampleMedia.texts;
import static testsupport.SampleMedia.withText;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.fragment.LocalAudioFragment;
import com.prisario.music.activity.video.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.media.playlist.MediaDatabase;
import testsupport.SampleMedia;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class PlaylistScreensTest {
    private MainActivity main;
    private LocalAudioFragment audio;

    @Before
    public void setUp() throws Exception {
        // The sample files and their scan are done before the activity is built, so the lists load
        // them.
        SampleMedia media = new SampleMedia();
        media.song("Music/Evening Rain.wav", 65);
        media.song("Music/Morning Walk.wav", 70);
        media.scan(2);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);
        // The drawer opens without animation, so the menu fragment's audio entry can be clicked
        // straight away.
        drawer.openDrawer(GravityCompat.START, false);
        main.getMenuFragment().getView().findViewById(R.id.sliding_menu_audio).performClick();
        idle(300);
        audio = (LocalAudioFragment) main.getContentFragment();
    }

    private <T extends Activity> T startNext(Class<T> type) {
        Intent next = shadowOf(main).getNextStartedActivity();
        // Checking the target class first makes a wrong launch fail here rather than at a later
        // view lookup.
        assertEquals(type.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, next).setup().get();
        idle(300);
        return screen;
    }

    private static List<String> names(List<MediaSet> sets) {
        List<String> names = new ArrayList<>();
        for (MediaSet set : sets) {
            names.add(set.getName());
        }
        return names;
    }

    @Test
    public void songMenuAddToListAddsTheSongToTheChosenPlaylistAndRefusesNoneChosen() throws Exception {
        View tracks = audio.getCurrentFragment().getView().findViewById(R.id.recyclerview);
        // Rows appear later, so the test waits for Morning Walk before opening its menu.
        await(() -> withText(tracks, "Morning Walk") != null);
        row(tracks, "Morning Walk").findViewById(R.id.music_item_menu).performClick();
        idle(100);
        clickRow(popupMenu(), main.getString(R.string.add_to_list));
        ActivityPlaylistSelect select = startNext(ActivityPlaylistSelect.class);
        View lists = select.findViewById(R.id.recyclerview);
        // The test relies on a playlist named My playlist being offered.
        assertTrue(texts(lists).contains("My playlist"));

        // With no playlist chosen, add shows the empty-selection toast and the screen stays open.
        select.findViewById(R.id.add_to_list).performClick();
        assertEquals(main.getString(R.string.select_playlist_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());

        clickRow(lists, "My playlist");
        select.findViewById(R.id.add_to_list).performClick();
        // Finishing shows the add went through; the database is checked next.
        await(select::isFinishing);
        MediaSet playlist = null;
        // Finds the playlist by name; if several share the name, the last one wins.
        for (MediaSet set : MediaDatabase.querySets(0, -16, true)) {
            if ("My playlist".equals(set.getName())) {
                playlist = set;
            }
        }
        List<MediaItem> songs = MediaDatabase.queryItemsInSet(0, playlist, true);
        // Exactly one song, the one whose menu was used, and not Evening Rain.
        assertEquals(1, songs.size());
        assertEquals("Morning Walk", songs.get(0).getTitle());
    }

    @Test
    public void playlistsMoreMenuSelectListsThePlaylistsAndDeletesTheChosenOne() throws Exception {
        ((ViewPager) audio.getView().findViewById(R.id.pager)).setCurrentItem(5, false);
        idle(300);
        // The more item is an action view, so its view is clicked rather than the menu item.
        shadowOf(main).getOptionsMenu().findItem(R.id.menu_more).getActionView().performClick();
        idle(100);
        clickRow(popupMenu(), main.getString(R.string.select));
        ActivityPlaylistEdit edit = startNext(ActivityPlaylistEdit.class);
        View lists = edit.findViewById(R.id.recyclerview);
        assertTrue(texts(lists).contains("My playlist"));

        clickRow(lists, "My playlist");
        edit.findViewById(R.id.playlist_delete).performClick();
        // Confirms the delete dialog by clicking the view that shows the OK text.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.ok)).performClick();
        // The deletion shows up later, so the test waits for the row to vanish and then checks
        // that the database no longer has the playlist.
        await(() -> withText(lists, "My playlist") == null);
        assertFalse(names(MediaDatabase.querySets(0, -16, true)).contains("My playlist"));
    }
}
