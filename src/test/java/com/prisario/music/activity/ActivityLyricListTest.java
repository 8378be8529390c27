/*
 * Tests the lyric picker from end to end under Robolectric. A three-byte song and two lyric files
 * are written to the Music folder on external storage, and the song is stored and played through
 * AudioController. The player's search button and dialog then lead to ActivityLyricList. Each
 * later screen is built from the intent the screen before it recorded. The list is checked for its
 * filter, its empty state and for setting the lyric that sits beside the song; a second list opens
 * ActivityLrcBrowser, whose pick must close both screens and set the other lyric.
 */
package com.prisario.music.activity;

import testsupport.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.play.LyricFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.media.playlist.DatabaseManager;
import app.media.playlist.MediaDatabase;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityLyricListTest {

    /**
     * Stops the song so the AudioController singleton carries no playback into later tests.
     */
    @After
    public void tearDown() {
        AudioController.getInstance().stopPlayback();
    }

    /**
     * Runs every task already queued on the paused main looper, which is how posted UI work gets
     * delivered here.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 100 rounds of 20 ms sleep plus a looper idle (about 2 s) until the adapter holds
     * count rows; a count of 0 skips the wait, and a count never reached just ends the loop so
     * later asserts fail instead.
     */
    private static RecyclerView rowsOf(android.app.Activity screen, int count) throws Exception {
        RecyclerView rows = screen.findViewById(R.id.recyclerview);
        for (int i = 0; i < 100 && count > 0 && rows.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(20);
            idle();
        }
        // Measuring and laying out at 480 by 4000 pixels attaches the rows as children, which
        // findViewHolderForAdapterPosition and getChildAt need.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 4000);
        return rows;
    }

    /**
     * The position must already be laid out by rowsOf; otherwise findViewHolderForAdapterPosition
     * returns null and this throws.
     */
    private static View row(RecyclerView rows, int position, int textId, String text) {
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(text, ((TextView) row.findViewById(textId)).getText().toString());
        return row;
    }

    @Test
    public void lyricMenuOpensTheListThatPicksAFileBesideTheSongAndTheBrowserThatPicksAnyOther() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationHolder.getInstance().init(app);
        // Gives the database and player singletons a fresh state so the library holds only what
        // this test writes.
        FreshProcess.reset(DatabaseManager.class, AudioController.class);
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        File song = new File(music, "Morning Walk.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[]{1, 2, 3});
        }
        File besideLyric = new File(music, "Morning Walk.lrc");
        File otherLyric = new File(music, "Other.lrc");
        for (File lyric : new File[]{besideLyric, otherLyric}) {
            try (FileOutputStream out = new FileOutputStream(lyric)) {
                out.write("[00:01.00]La la\n".getBytes("UTF-8"));
            }
        }
        // The shadow player takes its 180000 ms duration and 0 ms preparation delay from this
        // entry, so only the file's existence matters, not its three bytes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        MediaItem item = new MediaItem();
        item.setFilePath(song.getAbsolutePath());
        item.setTitle("Morning Walk");
        item.setDuration(180000);
        // Stores the item, then reads the library back so the played items come from the database.
        MediaDatabase.hasItemsDuplicate(java.util.Collections.singletonList(item));
        List<MediaItem> songs = MediaDatabase.queryItemsInSet(0, new MediaSet(-1), false);
        AudioController.getInstance().playItems(songs, 0);
        idle();

        // The music player's lyric page: search, then "local lyrics" in the dialog.
        MusicPlayActivity player = Robolectric.buildActivity(MusicPlayActivity.class).setup().visible().get();
        idle();
        player.findViewById(R.id.music_play_search).performClick();
        idle();
        LyricFragment lyricPage = null;
        // Keeps the last LyricFragment among the container fragment's children; if none is found,
        // lyricPage stays null and the next step throws.
        for (Fragment page : player.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments()) {
            if (page instanceof LyricFragment) {
                lyricPage = (LyricFragment) page;
            }
        }
        // The dialog is taken to be the lyric page's first child fragment.
        DialogFragment dialog = (DialogFragment) lyricPage.getChildFragmentManager().getFragments().get(0);
        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        idle();
        Intent listIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityLyricList.class.getName(), listIntent.getComponent().getClassName());

        // The list holds the lyric named after the song; a search that matches nothing shows the
        // empty view, and the clear button brings the list back.
        ActivityLyricList list = Robolectric.buildActivity(ActivityLyricList.class, listIntent).setup().get();
        // Waits until the list holds exactly one row before any query is typed.
        RecyclerView rows = rowsOf(list, 1);
        EditText search = list.findViewById(R.id.search_edit_text);
        search.setText("zzz");
        idle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_text).getVisibility());
        list.findViewById(com.google.android.material.R.id.search_close_btn).performClick();
        idle();
        assertEquals(View.VISIBLE, rows.getVisibility());
        // Lays the rows out again after the filter is cleared, so position 0 has a view holder.
        rows = rowsOf(list, 1);
        // Picking the row must finish the list and store that file's absolute path on the current
        // item.
        row(rows, 0, R.id.music_item_title, besideLyric.getName()).performClick();
        assertTrue(list.isFinishing());
        assertEquals(besideLyric.getAbsolutePath(), AudioController.getInstance().getCurrentItem().getLyricPath());

        // The list's browse action: storage, then the folder, then any lyric file in it.
        list = Robolectric.buildActivity(ActivityLyricList.class, listIntent).setup().get();
        ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_add, 0);
        ActivityLrcBrowser browser = Robolectric.buildActivity(ActivityLrcBrowser.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // rowsOf is given 0 here because the browser's row counts are not fixed, so it only lays
        // the rows out.
        rows = rowsOf(browser, 0);
        row(rows, 0, R.id.lrc_browser_item_title, browser.getString(R.string.internal_storage)).performClick();
        rows = rowsOf(browser, 0);
        // Music's place among the storage entries is not fixed, so the attached children are
        // searched by title.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("Music".equals(((TextView) rows.getChildAt(i).findViewById(R.id.lrc_browser_item_title)).getText().toString())) {
                rows.getChildAt(i).performClick();
            }
        }
        rows = rowsOf(browser, 0);
        // Only rows 0 and 1 are checked, with the lyric beside the song first.
        row(rows, 0, R.id.lrc_browser_item_title, besideLyric.getName());
        row(rows, 1, R.id.lrc_browser_item_title, otherLyric.getName()).performClick();
        assertTrue(browser.isFinishing());
        assertTrue(list.isFinishing());
        assertEquals(otherLyric.getAbsolutePath(), AudioController.getInstance().getCurrentItem().getLyricPath());
    }
}
