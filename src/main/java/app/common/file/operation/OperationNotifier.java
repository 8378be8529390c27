/*
 * Asks MediaScannerConnection to scan the item's path, and for moves and renames the new path too.
 */
package app.common.file.operation;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Has the media scanner look at the places an operation changed, so the system media index
 * follows the files: the old path, and the new one after a move or rename.
 */
public class OperationNotifier {

    void onItemChanged(Context context, OperationResult<? extends OperationData> result) {
        OperationData data = result.getData();
        String[] paths;
        // Delete tasks are scanned by their old path only, even when their item has a display
        // name.
        if (data instanceof FileOperationData && !(result instanceof MediaItemTask)) {
            paths = new String[]{data.getPath(), ((FileOperationData) data).getNewPath()};
        } else {
            paths = new String[]{data.getPath()};
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths, null, null);
    }
}
