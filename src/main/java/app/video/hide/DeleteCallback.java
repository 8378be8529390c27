/*
 * Finishing listener for a delete batch: it shows the delete-success toast, hands the stored
 * context and item list to a RefreshRunnable on the task executor, and closes the screen when the
 * context is a VideoPlayActivity.
 */
package app.video.hide;

import android.content.Context;

import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.library.ToastUtil;
import com.lb.library.thread.TaskExecutor;

import app.common.file.operation.OperationData;
import app.common.file.operation.OperationBatch;
import app.common.file.operation.OperationResult;

import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

class DeleteCallback extends OperationBatch.OperationFinishedListener {

    final Context context;
    final List items;

    DeleteCallback(Context context, List list) {
        this.context = context;
        this.items = list;
    }

    public void onFinished(List<OperationResult<? extends OperationData>> results, int pathLen) {
        ToastUtil.show(this.context, R.string.delete_succeed);
        // The refresh runs on the executor; removeAndRefresh posts its own UI work back to the
        // main handler.
        TaskExecutor.getExecutor().execute(new RefreshRunnable(this));

        if (this.context instanceof VideoPlayActivity) {
            ((VideoPlayActivity) this.context).finish();
        }

    }
}
