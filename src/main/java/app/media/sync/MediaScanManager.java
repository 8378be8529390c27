/*
 * Process-wide entry point for media scans. It listens for storage and media-store changes and
 * runs LocalMediaSource either directly, through scanMedia, or on a background executor, through
 * refresh. register and unregister are guarded by a flag, so repeated calls of either one do
 * nothing.
 */
package app.media.sync;

import android.app.Application;
import android.content.Context;
import android.provider.MediaStore;

import com.lb.library.ApplicationHolder;
import com.lb.library.SdkUtil;
import com.lb.library.FileUtil;
import com.lb.library.FileUtil.StorageListener;
import com.lb.library.thread.TaskExecutor;

public class MediaScanManager implements StorageListener {

    private static MediaScanManager instance;

    /**
     * Read and written only through isScanning and setScanning; MediaChangeObserver schedules
     * nothing while it is true.
     */
    private boolean scanning;

    private boolean register = false;

    private final MediaChangeObserver observer = new MediaChangeObserver();

    private MediaScanManager() {
    }

    public static MediaScanManager getInstance() {
        if (instance == null) {
            synchronized (MediaScanManager.class) {
                if (instance == null) {
                    instance = new MediaScanManager();
                }
            }
        }
        return instance;
    }

    /**
     * needScan is passed as the full-scan flag and fastScan as the force-refresh flag. Without an
     * application, a default result is returned.
     */
    public SyncResult scanMedia(boolean needScan, boolean fastScan) {
        Application application = ApplicationHolder.getInstance().getApplication();
        if (application != null) {
            return new LocalMediaSource().collect(application, needScan, fastScan);
        }
        return new SyncResult();
    }

    @Override
    public void onStorageChanged() {
        refresh();
    }

    public boolean isScanning() {
        return scanning;
    }

    public void register(Context context) {
        if (!register) {
            register = true;
            FileUtil.addStorageListener(this);
            // From API level 29, notifications for descendant URIs are delivered too; both tables
            // share one observer.
            context.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SdkUtil.isAtLeast(29), observer);
            context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, SdkUtil.isAtLeast(29), observer);
        }
    }

    /**
     * Each call queues its own ScanTask on the shared executor.
     */
    public void refresh() {
        synchronized (this) {
            TaskExecutor.getExecutor().execute(new ScanTask());
        }
    }

    public void setScanning(boolean isScanning) {
        scanning = isScanning;
    }

    public void unregister(Context context) {
        if (register) {
            register = false;
            FileUtil.removeStorageListener(this);
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }
}
