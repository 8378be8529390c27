/*
 * Tests the audio editor end to end. A sample WAV is placed in external storage, indexed through a
 * test MediaStore provider and a library scan, then opened in ActivityAudioEditor from the song's
 * more-menu. The test enters start and end times and saves through the toolbar and the dialog. It
 * then checks the written clip's size, the duration recorded in the MediaStore and that the clip
 * is listed in the library. The helpers collect library paths and find a dialog button by its
 * exact text.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.model.soundclip.TimeEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.media.playlist.MediaDatabase;
import app.media.sync.MediaScanManager;
import app.menu.media.MediaItemMorePopup;
import host.media.MediaStoreProvider;
import testsupport.Popups;
import testsupport.Waits;
import testsupport.SampleMedia;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityAudioEditorTest {

    private static List<String> librarySongs() {
        List<String> paths = new ArrayList<>();
        for (MediaItem item : MediaDatabase.queryItemsInSet(0, new MediaSet(-1), false)) {
            paths.add(item.getFilePath());
        }
        return paths;
    }

    private static void clickText(String text) {
        View button = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        // The assertion message names the text that was looked for; the assertion also fails when
        // the view exists but performClick calls no listener.
        assertTrue(text, button != null && button.performClick());
    }

    private static View findText(View view, String text) {
        // Depth-first search of the view tree; contentEquals compares the text as a CharSequence,
        // so styled text matches as well, and the first equal TextView wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void enterTime(TimeEditText field, String seconds) {
        field.setText(seconds);
        // Sends the keyboard's Done action after setting the text, the way a user would finish the
        // entry.
        field.onEditorAction(field, EditorInfo.IME_ACTION_DONE, null);
    }

    @Test
    public void trimmedClipIsSavedThroughTheMediaStoreAndListedInTheLibrary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationHolder.getInstance().init(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        File storage = Environment.getExternalStorageDirectory();
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        // The test provider is given the external storage root that holds the sample.
        provider.addRoot(storage);
        File original = SampleMedia.wav(new File(storage, "Music"), "Morning Walk.wav", 70);
        MediaScanManager.getInstance().refresh();
        // Polls until the scan has stored the sample's path in the library.
        Waits.until(() -> librarySongs().contains(original.getAbsolutePath()));
        MediaItem song = null;
        for (MediaItem item : MediaDatabase.queryItemsInSet(0, new MediaSet(-1), false)) {
            // Keeps the last item whose path matches the sample; song stays null if none does.
            song = original.getAbsolutePath().equals(item.getFilePath()) ? item : song;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        new MediaItemMorePopup(main, song, new MediaSet(-1), false).show(main.findViewById(android.R.id.content));
        Popups.choose(R.string.audio_editor_title);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityAudioEditor.class.getName(), next.getComponent().getClassName());
        ActivityAudioEditor editor = Robolectric.buildActivity(ActivityAudioEditor.class, next).setup().get();
        // Waits for the play button to become enabled before entering any times.
        Waits.until(() -> editor.findViewById(R.id.audio_editor_play).isEnabled());
        enterTime(editor.findViewById(R.id.audio_editor_start_time), "10");
        enterTime(editor.findViewById(R.id.audio_editor_end_time), "40");
        // End 40 minus start 10 gives the expected length of 30.00.
        assertEquals("30.00", ((TextView) editor.findViewById(R.id.audio_editor_length)).getText().toString());

        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        Waits.idle(200);
        // findText compares exactly, so the save label is looked up in upper case.
        clickText(editor.getString(R.string.save).toUpperCase());
        Waits.until(() -> editor.isFinishing());
        assertTrue(editor.isFinishing());

        File clip = new File(storage, "VideoPlayer/Audio Editor/Morning Walk.wav");
        assertTrue(clip.isFile());
        // The first 44 bytes are the canonical WAV header and the rest is sample data; the bounds,
        // 232000 and 248000 bytes, bracket 30 seconds at 8000 bytes per second with one second of
        // slack either way.
        long dataBytes = clip.length() - 44;
        assertTrue(String.valueOf(dataBytes), dataBytes > 29 * 8000 && dataBytes < 31 * 8000);
        try (Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"duration"}, "_data = ?", new String[]{clip.getAbsolutePath()}, null)) {
            assertTrue(row.moveToFirst());
            // The stored duration is in milliseconds and is rounded to whole seconds, so 29600
            // would count as 30.
            assertEquals(30, Math.round(row.getLong(0) / 1000.0));
        }
        assertTrue(librarySongs().toString(), librarySongs().contains(clip.getAbsolutePath()));
    }
}
