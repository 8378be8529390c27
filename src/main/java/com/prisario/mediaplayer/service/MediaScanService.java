/*
 * Runs one scan at a time on a background executor. startScan moves from idle to walking, and scan
 * walks the chosen folders (or every storage volume when none are chosen) with MediaScanner. It
 * then passes the found files to MediaScannerConnection and waits for its answers, has
 * MediaScanManager rebuild the library, and counts it. Every state change goes through setState,
 * which checks the scan's id against scanId. stopScan bumps scanId, so the running scan's next
 * setState fails and it quits, even mid-walk, since the folder callback returns that result.
 * Listeners always hear about changes on the main thread.
 */
package com.prisario.mediaplayer.service;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.scan.MediaScanner;
import com.prisario.mediaplayer.scan.ScanFolderManager;
import com.lb.library.FileUtil;
import com.lb.library.thread.TaskExecutor;

import app.media.playlist.MediaDatabase;
import app.media.sync.MediaScanManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The scan the scan screen starts and follows: states 0 idle, 1 walking folders (extra: the
 * folder), 3 writing the library (the MediaStore sync of MediaScanManager), 4 done (extra: a
 * MediaScanner.ScanCount). Files found in the walk are handed to the system's media scanner.
 */
public class MediaScanService {

    public interface ScanListener {
        void onScanStateChanged(int state, Object extra);
    }

    /**
     * A copy-on-write list lets listeners be added or removed while a main-thread notification is
     * iterating over it.
     */
    private static final List<ScanListener> listeners = new CopyOnWriteArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static int state;
    /**
     * Generation counter of scans; only the scan holding the current value may change the state.
     */
    private static int scanId;

    public static void addListener(ScanListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ScanListener listener) {
        listeners.remove(listener);
    }

    public static synchronized int getState() {
        return state;
    }

    public static boolean isScanning() {
        int current = getState();
        // States 1 to 3 count as running; 0 and 4 do not.
        return current > 0 && current < 4;
    }

    /**
     * Returns a finished scan to idle; a running scan is left alone.
     */
    public static void clearScanState() {
        synchronized (MediaScanService.class) {
            if (state != 4) {
                return;
            }
        }
        setState(0, null, -1);
    }

    public static void startScan(Context context) {
        final Context appContext = context.getApplicationContext();
        final int id;
        synchronized (MediaScanService.class) {
            // Only an idle scan can start; a finished one stays at 4 until clearScanState returns
            // it to 0.
            if (state != 0) {
                return;
            }
            id = ++scanId;
        }
        setState(1, null, id);
        MediaScanManager.getInstance().setScanning(true);
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    scan(appContext, id);
                } finally {
                    MediaScanManager.getInstance().setScanning(false);
                }
            }
        });
    }

    public static void stopScan(Context context) {
        synchronized (MediaScanService.class) {
            scanId++;
        }
        // Uses -1 so the reset to idle passes the id check no matter which scan is current.
        setState(0, null, -1);
    }

    private static void scan(Context context, final int id) {
        List<String> folders = ScanFolderManager.getInstance().getFolders();
        if (folders.isEmpty()) {
            folders = FileUtil.getStoragePaths(context);
        }
        List<String> paths = new ArrayList<>();
        for (String folder : folders) {
            boolean going = MediaScanner.scanFolder(new File(folder), paths, new MediaScanner.ScanCallback() {
                @Override
                public boolean onFolder(String path) {
                    return setState(1, path, id);
                }
            });
            if (!going) {
                return;
            }
        }
        if (!paths.isEmpty()) {
            final CountDownLatch latch = new CountDownLatch(paths.size());
            MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            latch.countDown();
                        }
                    });
            try {
                // Waits while the scanner keeps answering; 10 s without an answer ends the wait.
                long left = latch.getCount();
                // Each round waits up to 10 s and goes on only if more answers came in meanwhile.
                // For example, with 100 files and 60 still open after one round, it waits again;
                // if 60 are still open after the next round, it stops. A count of zero ends the
                // wait at once.
                while (!latch.await(10, TimeUnit.SECONDS) && latch.getCount() < left) {
                    left = latch.getCount();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A scan stopped during the wait ends here, before touching the library.
        if (!setState(3, null, id)) {
            return;
        }
        MediaScanManager.getInstance().scanMedia(true, true);
        setState(4, countLibrary(), id);
    }

    private static MediaScanner.ScanCount countLibrary() {
        MediaScanner.ScanCount count = new MediaScanner.ScanCount();
        // These sets count distinct albums and artists of music items only; items with the same
        // album value count once.
        Set<String> albums = new HashSet<>();
        Set<String> artists = new HashSet<>();
        List<MediaItem> items = MediaDatabase.queryAllMediaItems(false);
        if (items != null) {
            for (MediaItem item : items) {
                if (item.isMusic()) {
                    count.musicCount++;
                    albums.add(item.getAlbum());
                    artists.add(item.getArtist());
                }
            }
        }
        count.albumCount = albums.size();
        count.artistCount = artists.size();
        return count;
    }

    /**
     * Moves to the new state and tells the listeners on the main thread; a scan whose id is no
     * longer current (stopped, or replaced) changes nothing and gets false.
     */
    private static boolean setState(final int newState, final Object extra, int id) {
        synchronized (MediaScanService.class) {
            if (id != -1 && id != scanId) {
                return false;
            }
            state = newState;
        }
        // Posts to the main looper, so listeners may touch views; the extra is passed along
        // unchanged.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ScanListener listener : listeners) {
                    listener.onScanStateChanged(newState, extra);
                }
            }
        });
        return true;
    }
}
