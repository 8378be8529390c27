/*
 * Shows a success or error toast after every rename, one per item, and does nothing when an item
 * starts.
 */
package app.common.file.operation;

import android.content.Context;

import com.lb.library.ToastUtil;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Listener of rename batches: tells the user whether each rename went through.
 */
public class RenameOperationListener implements OperationListener {

    @Override
    public void onStart(Context context, OperationResult<? extends OperationData> result) {
    }

    @Override
    public void onItemDone(Context context, OperationResult<? extends OperationData> result, boolean success) {
        ToastUtil.show(context, success ? R.string.rename_success : R.string.rename_error);
    }
}
