/*
 * A source that gathers media into the library and reports a SyncResult.
 */
package app.media.sync;

import android.content.Context;

public interface MediaSource {
    SyncResult collect(Context context, boolean isFullScan, boolean forceRefresh);
}
