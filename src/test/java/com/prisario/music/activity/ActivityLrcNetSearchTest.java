/*
 * Tests the lyric web search page. The first test opens the page from the player's lyric search
 * dialog, reacts to lyrics copied to the clipboard, and checks that confirming saves the copied
 * text as the song's lyric file; to get there it stores and plays one song, opens the player
 * activity, finds the dialog among nested fragments and follows the intent the dialog starts. The
 * second test starts the page directly and checks that styled clipboard text is recognised too.
 * idle advances the main looper's clock so that clipboard listeners and posted work run.
 */
package com.prisario.music.activity;

import testsupport.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import app.dialog.LyricSearchDialog;
import app.lyric.LyricFiles;
import app.media.playlist.DatabaseManager;
import app.media.playlist.MediaDatabase;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityLrcNetSearchTest {

    @After
    public void tearDown() {
        // Stops the shared controller after each test so playback does not carry into the next
        // one.
        AudioController.getInstance().stopPlayback();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Depth-first search through each fragment and its child fragments; returns the first
     * LyricSearchDialog found, or null.
     */
    private static Fragment find(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            Fragment found = fragment instanceof LyricSearchDialog ? fragment : find(fragment.getChildFragmentManager().getFragments());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void webSearchFromTheLyricPageSavesTheCopiedLyricsOnYes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationHolder.getInstance().init(app);
        // Resets state before the song is stored and played.
        FreshProcess.reset(DatabaseManager.class, AudioController.class);
        File file = new File(app.getCacheDir(), "Rainy Day.mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        // A fake length of 180000 makes Robolectric's MediaPlayer accept the three-byte file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        MediaItem song = new MediaItem();
        song.setFilePath(file.getAbsolutePath());
        song.setTitle("Rainy Day");
        song.setDuration(180000);
        MediaDatabase.hasItemsDuplicate(Collections.singletonList(song));
        // Plays the stored copy of the song as read back from the library.
        AudioController.getInstance().playItems(MediaDatabase.queryItemsInSet(0, new MediaSet(-1), false), 0);
        idle(100);

        MusicPlayActivity player = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        idle(100);
        player.findViewById(R.id.music_play_search).performClick();
        idle(100);
        // The player page holds the lyric page, which shows the dialog.
        LyricSearchDialog dialog = (LyricSearchDialog) find(player.getSupportFragmentManager().getFragments());
        dialog.getView().findViewById(R.id.dialog_button_search_online).performClick();
        Intent started = shadowOf(player).getNextStartedActivity();
        assertEquals(ActivityLrcNetSearch.class.getName(), started.getComponent().getClassName());

        ActivityLrcNetSearch search = Robolectric.buildActivity(ActivityLrcNetSearch.class, started).setup().get();
        View bottom = search.findViewById(R.id.bottom_layout);
        TextView message = search.findViewById(R.id.dialog_message);
        // Before anything is copied, the bottom bar shows the first tip and the cancel button is
        // hidden.
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(search.getString(R.string.search_lyrics_tips_1), message.getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.dialog_button_cancel).getVisibility());

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("lyrics", "[00:01.00]First line"));
        idle(100);
        // Once lyric-like text is copied, the message switches to the second tip; cancel then
        // hides the bar.
        assertEquals(search.getString(R.string.search_lyrics_tips_2), message.getText().toString());
        search.findViewById(R.id.dialog_button_cancel).performClick();
        assertEquals(View.GONE, bottom.getVisibility());

        // A new clip shows the bar again, and OK then saves this latest text, not the earlier one.
        clipboard.setPrimaryClip(ClipData.newPlainText("lyrics", "[00:02.00]Second line"));
        idle(100);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        search.findViewById(R.id.dialog_button_ok).performClick();
        // Sleeps in real time between short looper idles, for at most 50 rounds or about one
        // second, so the save can finish whether it runs on another thread or on the main looper.
        for (int i = 0; i < 50 && !search.isFinishing(); i++) {
            Thread.sleep(20);
            idle(10);
        }
        assertTrue(search.isFinishing());
        // The lyric file is found at the path LyricFiles gives for the current item and its title;
        // trim drops surrounding whitespace before the comparison.
        String path = LyricFiles.getDownloadedLrcPath(AudioController.getInstance().getCurrentItem(), "Rainy Day");
        assertEquals("[00:02.00]Second line", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).trim());
    }

    @Test
    public void copyingStyledLyricsOffersToSaveThem() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationHolder.getInstance().init(app);
        MediaItem song = new MediaItem();
        song.setTitle("Rainy Day");
        // The page is started from the application context, so its intent is read back from the
        // application rather than from an activity.
        ActivityLrcNetSearch.start(app, song, "Rainy Day");
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityLrcNetSearch search = Robolectric.buildActivity(ActivityLrcNetSearch.class, started).setup().get();

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // A SpannableString clip checks that styled text, not only a plain String, is recognised
        // as lyrics.
        clipboard.setPrimaryClip(new ClipData("lyrics", new String[]{"text/plain"}, new ClipData.Item(new SpannableString("[00:01.00]First line"))));
        idle(100);
        assertEquals(search.getString(R.string.search_lyrics_tips_2), ((TextView) search.findViewById(R.id.dialog_message)).getText().toString());
    }
}
