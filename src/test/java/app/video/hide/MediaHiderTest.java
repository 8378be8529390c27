/*
 * Checks that MediaHider moves a video into a folder named .privacy and moves it back. setUp saves
 * a password, a security question and an answer in PlayerPrefs, then opens a bare Activity for the
 * hide calls and their toasts. The work finishes asynchronously, so each step waits for its toast
 * before checking files and the hidden list.
 */
package app.video.hide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.lb.library.ApplicationHolder;
import com.lb.library.FileUtil;
import com.prisario.mediaplayer.entity.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.overlay.PlayerPrefs;
import video.player.mediaplayer.hdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class MediaHiderTest {
    private Activity activity;

    @Before
    public void setUp() {
        ApplicationHolder.getInstance().init(RuntimeEnvironment.getApplication());
        // The lock details are saved first; the test then expects hideWithLock to return true
        // without any user input.
        PlayerPrefs.getInstance().setSafePassword("1234");
        PlayerPrefs.getInstance().setSecurityQuestion("q");
        PlayerPrefs.getInstance().setSecurityAnswer("a");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Polls up to 500 times at 10 ms (about 5 s), idling the main looper so posted toasts appear.
     * The final assert fails if the text never shows.
     */
    private void waitForToast(int resId) throws InterruptedException {
        String text = activity.getString(resId);
        for (int i = 0; i < 500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hideMovesVideoIntoPrivateFolderAndUnhideBringsItBack() throws Exception {
        File source = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        // Creates Movies so the three-byte source file can be written.
        source.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(new byte[]{1, 2, 3});
        }
        MediaItem item = new MediaItem(7);
        item.setCategory(1);
        item.setTitle("clip");
        item.setFilePath(source.getAbsolutePath());
        List<MediaItem> items = new ArrayList<>();
        items.add(item);

        // The true result comes back at once; the move itself is only known to be done when the
        // success toast shows.
        assertTrue(MediaHider.hideWithLock(activity, items, 1, false));
        waitForToast(R.string.hide_success);

        assertFalse(source.exists());
        List<MediaItem> hidden = MediaHider.loadHiddenVideos();
        assertEquals(1, hidden.size());
        File hiddenFile = new File(hidden.get(0).getFilePath());
        assertTrue(hiddenFile.exists());
        // The hidden copy sits directly in .privacy and keeps the original path as its extra path.
        assertEquals(".privacy", hiddenFile.getParentFile().getName());
        assertEquals(source.getAbsolutePath(), hidden.get(0).getExtraPath());

        // Calling hideMedia on items that are already hidden brings them back.
        MediaHider.hideMedia(activity, hidden, 1);
        waitForToast(R.string.cancel_hide);

        // Unhiding does not reuse the exact old path: the test expects the name with _1 added by
        // FileUtil.appendToName.
        File restored = new File(FileUtil.appendToName(source.getAbsolutePath(), "_1"));
        assertTrue(restored.exists());
        assertFalse(hiddenFile.exists());
        // The same MediaItem object is updated in place to the restored path.
        assertEquals(restored.getAbsolutePath(), hidden.get(0).getFilePath());
        assertTrue(MediaHider.loadHiddenVideos().isEmpty());
    }
}
