/*
 * Debounces media-store change notifications into calls to MediaScanManager.refresh on the main
 * looper. It waits at least one second, and up to six seconds after the last refresh.
 */
package app.media.sync;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MediaChangeObserver extends ContentObserver {

    private long lastChangeTime;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message parameters) {
            MediaScanManager.getInstance().refresh();
            lastChangeTime = System.currentTimeMillis();
        }
    };

    public MediaChangeObserver() {
        super(null);
    }

    @Override
    public void onChange(boolean selfDelivery) {
        if (!selfDelivery) {
            handler.removeMessages(1);
            if (!MediaScanManager.getInstance().isScanning()) {
                // A change 2000 ms after the last refresh waits 4000 ms, and one 10 s later waits
                // 1000 ms. Pending refreshes are dropped first, and nothing is queued while a scan
                // runs.
                long delay = Math.max(1000, 6000 - (System.currentTimeMillis() - lastChangeTime));
                handler.sendEmptyMessageDelayed(1, delay);
            }
        }
    }
}
