/*
 * Callbacks that OperationBatch makes on the main thread around each item; the batch waits for
 * onStart before the item runs.
 */
package app.common.file.operation;

import android.content.Context;

/**
 * Told on the main thread when an item of a batch starts and when it is done.
 */
public interface OperationListener {

    void onStart(Context context, OperationResult<? extends OperationData> result);

    void onItemDone(Context context, OperationResult<? extends OperationData> result, boolean success);
}
