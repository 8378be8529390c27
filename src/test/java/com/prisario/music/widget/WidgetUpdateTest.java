/*
 * Robolectric tests that home-screen widgets show the song being played. setUp resets the database
 * and player, writes two placeholder mp3 files, registers each with ShadowMediaPlayer, stores
 * them, and starts playing the queried set from index 0. Tests place a widget through
 * ShadowAppWidgetManager and read its inflated view. awaitText polls because the widget's text can
 * arrive only after work on other threads. tearDown stops playback so the player doesn't carry
 * into the next test.
 */
package com.prisario.music.widget;

import testsupport.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.module.AudioController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.media.playlist.DatabaseManager;
import app.media.playlist.MediaDatabase;
import app.overlay.MusicPreferences;
import app.playmode.PlayMode;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetUpdateTest {
    private Application app;
    private AudioController player;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ApplicationHolder.getInstance().init(app);
        // Both classes are reset so each test gets a new player and a database holding only the
        // two songs added below.
        FreshProcess.reset(DatabaseManager.class, AudioController.class);
        player = AudioController.getInstance();
        player.setPlayMode(PlayMode.create(1, 1));
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        List<MediaItem> items = new ArrayList<>();
        for (String title : new String[]{"First song", "Second song"}) {
            File file = new File(app.getCacheDir(), title + ".mp3");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{1, 2, 3});
            }
            // ShadowMediaPlayer needs media info for each path. This gives every file a 180000 ms
            // duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
            MediaItem item = new MediaItem();
            item.setFilePath(file.getAbsolutePath());
            item.setTitle(title);
            item.setArtist("Artist");
            item.setAlbum("Album");
            item.setDuration(180000);
            items.add(item);
        }
        MediaDatabase.hasItemsDuplicate(items);
        // Index 0 of the queried list starts "First song", which the white-skin test expects to
        // see without any further call.
        player.playItems(MediaDatabase.queryItemsInSet(0, new MediaSet(-1), false), 0);
    }

    @After
    public void tearDown() {
        player.stopPlayback();
    }

    /** Idles the main looper until the view shows the text; the album-art load answers from Glide's threads. */
    private TextView awaitText(View view, int id, String text) throws InterruptedException {
        TextView textView = view.findViewById(id);
        // This polls up to 100 rounds of 100 ms simulated time plus 20 ms real sleep. It returns
        // the view even when the text never matches, so the caller's assertion reports the actual
        // text.
        for (int i = 0; i < 100 && !text.contentEquals(textView.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return textView;
    }

    @Test
    public void audioControllerUpdateFillsPlacedWidgetsWithThePlayingSong() throws Exception {
        // The widget is placed before the track changes. playNext then moves to "Second song", and
        // updateWidget pushes it to every placed widget.
        int widgetId = widgets.createWidget(Widget4x1.class, R.layout.widget_4x1_large);

        player.playNext();
        player.updateWidget();

        View view = widgets.getViewFor(widgetId);
        assertEquals("Second song", awaitText(view, R.id.widget_tv_small_music_title, "Second song").getText().toString());
        // Artist and album are expected to be joined with " • " in the smaller line.
        assertEquals("Artist • Album", ((TextView) view.findViewById(R.id.widget_tv_small_music_artist)).getText().toString());
    }

    @Test
    public void whiteSkinGivesDarkTextAndTitleWithArtist() throws Exception {
        // The background preference is set before the widget is created, so the first render
        // already uses the white skin's dark text.
        MusicPreferences.getInstance().setWidgetBg(1, 1);
        int widgetId = widgets.createWidget(Widget4x1White.class, R.layout.widget_4x1);

        // The white layout puts title and artist together in one field, separated by " - ".
        TextView title = awaitText(widgets.getViewFor(widgetId), R.id.widget_tv_small_music_title, "First song - Artist");
        assertEquals("First song - Artist", title.getText().toString());
        assertEquals(Color.BLACK, title.getCurrentTextColor());
    }
}
