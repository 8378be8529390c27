/*
 * Drives the app in a Robolectric sandbox from its first screen to a target screen, then reports
 * what that screen shows. start lays out media files and a content provider on the emulated
 * storage, then builds the start intent. It loops until the target class is in front or the time
 * limit passes. Each pass accepts the policy dialog and grants the last permission request, each
 * at most once. It then runs the loopers and makes whatever activity the front one started the new
 * front. Afterwards it collects the texts on screen and draws the window into a PNG.
 */
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.video.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import host.media.MediaScannerStandIn;
import host.media.MediaStoreProvider;
import testsupport.SampleMedia;

/**
 * Runs the app from its launcher as a user does: the application class from the manifest, a few
 * videos and songs on the external storage, the launcher intent (or the one given by the system
 * properties start.action, start.data and start.type), consent to the privacy policy, the storage
 * permission, and every screen the app starts in turn until the main screen (or, for a VIEW
 * intent of a video, the video player) is in front. Prints the screen and the titles it lists and
 * saves a screenshot to target/start-screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MediaScannerStandIn.class)
public class StartRunner {
    /**
     * These are full class names, compared as strings with the front activity's class name.
     */
    private static final String MAIN = "com.prisario.music.activity.video.MainActivity";
    private static final String VIDEO_PLAYER = "com.prisario.music.activity.video.VideoPlayActivity";
    /**
     * The limit is checked once per pass, so the run can overrun it by up to one pass.
     */
    private static final long TIMEOUT_MS = 60000;

    /**
     * This is set at the start of the test. grantStorage needs it to grant permissions at the
     * application level.
     */
    private Application application;

    @Test
    public void start() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // This runs first, before any screen can start loading images on a worker thread.
        prepareNativeGraphics();
        System.out.println("start: application " + application.getClass().getName());
        // The storage is marked mounted before its folder is fetched and filled, so code that
        // checks the storage state finds it usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        // The provider is registered under its authority, so queries for that authority reach this
        // instance. It is then given the storage folder.
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        provider.addRoot(storage);
        layOutMedia(storage);

        Intent intent = startIntent(storage);
        // A VIEW intent of a video ends on the player. Any other intent, including a VIEW of a
        // song or a SEND, ends on the main screen. For example, start.action VIEW with start.data
        // "/sdcard/Movies/clip.mp4" passes isVideo by its extension.
        String target = Intent.ACTION_VIEW.equals(intent.getAction()) && isVideo(intent) ? VIDEO_PLAYER : MAIN;
        System.out.println("start: " + intent.getAction() + (intent.getDataString() != null ? " " + intent.getDataString() : "")
                + (intent.getType() != null ? " " + intent.getType() : ""));
        // The run always starts at WelcomeActivity with the chosen intent. setup() takes that
        // screen through create, start and resume.
        Activity front = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // Each flag turns true only once its step has really been done, so a dialog or request
        // that shows up in a later pass is still handled.
        boolean agreed = false;
        boolean granted = false;
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!front.getClass().getName().equals(target)) {
            // The check comes before the work of each pass, so a target that has been reached
            // never fails the test.
            assertTrue("timed out with " + front.getClass().getName() + " in front", System.currentTimeMillis() < end);
            if (!agreed) {
                agreed = agreeToPolicy();
            }
            if (!granted) {
                granted = grantStorage(front);
            }
            // This gives the front screen time to show its dialog, ask for permissions or start
            // the next screen before startNext looks.
            runLoopers(200);
            // The front changes only when an activity was started. Earlier activities are left as
            // they are.
            Activity next = startNext(front);
            if (next != null) {
                front = next;
            }
        }
        // Lets the pages load their lists from the library before they are read.
        runLoopers(3000);

        System.out.println("start: in front: " + front.getClass().getName());
        // The content view holds only the activity's own layout, not the window's decor.
        View content = front.findViewById(android.R.id.content);
        // The set keeps the order in which texts are first seen and drops repeats, so a title
        // shown twice is printed once.
        Set<String> titles = new LinkedHashSet<>();
        collectTitles(content, false, titles);
        if (titles.isEmpty()) {
            // A screen without a list (the video player) shows its texts instead.
            collectTitles(content, true, titles);
        }
        for (String title : titles) {
            System.out.println("start:   " + title);
        }
        File png = screenshot(front);
        System.out.println("start: screenshot " + png.getPath() + " (" + png.length() + " bytes)");
    }

    /**
     * The native graphics runtime looks up its java.nio classes on the first buffer copy and
     * aborts the process when that first copy runs on a worker thread (image loading) and the
     * look-up fails there; one copy on the test thread makes the look-up happen here.
     */
    private static void prepareNativeGraphics() {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // A 1×1 ARGB_8888 bitmap is 4 bytes, so this copy is as small as a copy can be.
        bitmap.copyPixelsToBuffer(ByteBuffer.allocate(bitmap.getByteCount()));
        bitmap.recycle();
    }

    private Intent startIntent(File storage) {
        String action = System.getProperty("start.action", "").trim();
        // An unset or blank start.action gives the plain launcher intent, and start.data and
        // start.type are then ignored.
        if (action.isEmpty()) {
            return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        Intent intent = new Intent(action);
        String data = System.getProperty("start.data", "").trim();
        String type = System.getProperty("start.type", "").trim();
        Uri uri = null;
        if (!data.isEmpty()) {
            // A value with a scheme is parsed as it stands. Anything else is a file path mapped
            // through onStorage. For example, "/sdcard/Music/Evening Rain.wav" becomes a file
            // under the storage folder.
            uri = data.contains("://") || data.startsWith("content:") || data.startsWith("file:")
                    ? Uri.parse(data) : Uri.fromFile(onStorage(storage, data));
        }
        // SEND carries the uri as the EXTRA_STREAM extra and not as data. Its type is left null
        // when start.type is empty.
        if (Intent.ACTION_SEND.equals(action) && uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType(type.isEmpty() ? null : type);
        } else if (uri != null && !type.isEmpty()) {
            intent.setDataAndType(uri, type);
        } else if (uri != null) {
            intent.setData(uri);
        } else if (!type.isEmpty()) {
            intent.setType(type);
        }
        return intent;
    }

    /** Maps /sdcard/... (the path a user sees) onto the emulated external storage. */
    private static File onStorage(File storage, String path) {
        // The first matching prefix is cut off, so "/storage/emulated/0/Movies/a.mp4" becomes the
        // storage folder plus "Movies/a.mp4". Any other path is used as given.
        for (String prefix : new String[]{"/sdcard/", "/storage/emulated/0/"}) {
            if (path.startsWith(prefix)) {
                return new File(storage, path.substring(prefix.length()));
            }
        }
        return new File(path);
    }

    private static boolean isVideo(Intent intent) {
        String type = intent.getType();
        if (type != null) {
            return type.startsWith("video");
        }
        Uri data = intent.getData();
        // The extension check ignores case, so "CLIP.MP4" matches.
        return data != null && data.getPath() != null && data.getPath().matches("(?i).*\\.(mp4|mkv|3gp|webm|avi|mov)$");
    }

    private void layOutMedia(File storage) throws IOException {
        File movies = new File(storage, "Movies");
        File music = new File(storage, "Music");
        // Video lengths are in milliseconds and song lengths in seconds, as the helper parameters
        // show. The files are spread over several folders, so every one of those folders has media
        // in it.
        video(movies, "Beach Holiday.mp4", 95000);
        video(movies, "Birthday Party.mp4", 243000);
        video(new File(storage, "DCIM/Camera"), "VID_20240512_101500.mp4", 12000);
        video(movies, "clip.mp4", 5000);
        song(music, "Morning Walk.wav", 70);
        song(music, "Evening Rain.wav", 65);
        song(new File(storage, "Download"), "Summer Road.wav", 80);
    }

    private static void video(File dir, String name, int durationMs) throws IOException {
        SampleMedia.video(dir, name, durationMs);
    }

    private static void song(File dir, String name, int seconds) throws IOException {
        SampleMedia.wav(dir, name, seconds);
    }

    /** Clicks the agree button of the privacy policy dialog when it is showing. */
    private static boolean agreeToPolicy() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no dialog yet, one already closed, or one without a positive button, this returns
        // false, and the next pass tries again.
        if (dialog == null || !dialog.isShowing() || dialog.getButton(DialogInterface.BUTTON_POSITIVE) == null) {
            return false;
        }
        System.out.println("start: privacy policy: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return true;
    }

    /** Grants the permissions the front screen asked for and hands it the result. */
    private boolean grantStorage(Activity front) {
        // A null request means nothing has been asked for yet, so granting is tried again on the
        // next pass.
        ShadowActivity.PermissionsRequest request = shadowOf(front).getLastRequestedPermission();
        if (request == null) {
            return false;
        }
        System.out.println("start: granting " + String.join(", ", request.requestedPermissions));
        // The permissions are granted on the application before the result is delivered, so a
        // permission check made inside the callback already sees them as granted.
        shadowOf(application).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // The screen gets an all-granted result, as if the user had allowed every permission asked
        // for.
        front.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** Runs the main looper and the background loopers for a while, in short steps. */
    private static void runLoopers(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            // Each step moves the main looper's clock 100 ms and runs what falls due.
            // runLoopers(200) therefore makes about four steps, about 400 ms of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // The main looper was handled just above. Loopers whose thread has ended are
                // skipped.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    try {
                        shadowOf(looper).idle();
                    } catch (IllegalStateException ignored) {
                        // a looper that quit meanwhile
                    }
                }
            }
            // The real sleep gives worker threads time to post their results. The do-while makes
            // at least one step even for a small millis.
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /** Starts the screen the front screen asked for, as the system would. */
    private static Activity startNext(Activity front) throws ClassNotFoundException {
        Intent next = shadowOf(front).getNextStartedActivity();
        // Intents without a component are used up and skipped, since only an explicit activity
        // class can be built here.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(front).getNextStartedActivity();
        }
        if (next == null) {
            // Activities started through the application context are recorded on the application
            // and not on the front activity.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        if (next == null) {
            return null;
        }
        System.out.println("start: " + front.getClass().getSimpleName() + " starts " + next.getComponent().getClassName());
        // A component outside this app's classes fails here with ClassNotFoundException, which
        // ends the test.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // The new activity gets the exact intent the app sent and is taken through create, start
        // and resume.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Collects the texts of the TextViews inside lists that are on the screen. */
    private static void collectTitles(View view, boolean inList, Set<String> titles) {
        // A view that is not visible is skipped together with everything under it.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // inList is passed down, so every TextView anywhere below a RecyclerView or list view
        // counts. In the fallback call it starts true, so every visible TextView counts.
        boolean list = inList || view instanceof RecyclerView || view instanceof AbsListView;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // getGlobalVisibleRect is false for a view that lies fully off screen, so rows
            // scrolled out of view are left out.
            if (list && text != null && text.toString().trim().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
                titles.add(text.toString().trim());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTitles(group.getChildAt(i), list, titles);
            }
        }
    }

    private static File screenshot(Activity front) throws IOException {
        View decor = front.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        // A window that has not been laid out has zero size. It is then measured and laid out at
        // the display size so there is something to draw.
        if (width <= 0 || height <= 0) {
            width = front.getResources().getDisplayMetrics().widthPixels;
            height = front.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("user.dir"), "target");
        // The folder sits under the working directory. A failure to create it fails the test
        // instead of failing later inside the stream.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File png = new File(dir, "start-screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless and ignores the quality value. A false result from compress fails
            // the test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        return png;
    }
}
