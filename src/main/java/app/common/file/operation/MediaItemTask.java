/*
 * Delete task. It fails only on a null path or when an existing file refuses deletion, and then
 * drops the MediaStore row by the item's Uri or path.
 */
package app.common.file.operation;

import android.content.Context;

import java.io.File;

/**
 * Deletes the item's file and its MediaStore row. A file that is already gone counts as deleted.
 */
public class MediaItemTask<T extends OperationData> extends OperationResult<T> {

    public MediaItemTask(T data) {
        super(data);
    }

    @Override
    protected boolean execute(Context context) {
        String path = getData().getPath();
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // A missing file skips deletion but still has its row cleared.
        if (file.exists() && !file.delete()) {
            return false;
        }
        deleteMediaRow(context, path);
        return true;
    }
}
