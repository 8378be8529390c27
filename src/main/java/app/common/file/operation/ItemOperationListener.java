/*
 * Shows a toast with the file name of each item that failed; successes and item starts are
 * ignored.
 */
package app.common.file.operation;

import android.content.Context;

import com.lb.library.ToastUtil;

import java.io.File;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Listener of delete batches: tells the user which file could not be deleted.
 */
public class ItemOperationListener implements OperationListener {

    @Override
    public void onStart(Context context, OperationResult<? extends OperationData> result) {
    }

    @Override
    public void onItemDone(Context context, OperationResult<? extends OperationData> result, boolean success) {
        if (!success) {
            String path = result.getData().getPath();
            // A null path still shows the message, with an empty name.
            ToastUtil.show(context, context.getString(R.string.delete_failed, path == null ? "" : new File(path).getName()));
        }
    }
}
