/*
 * Rename task with no copy fallback. It fails on a null path, a missing source, an occupied target
 * or a failed renameTo; on success it rewrites the row's path and name.
 */
package app.common.file.operation;

import android.content.Context;

import java.io.File;

/**
 * Renames the item's file to its new path and points its MediaStore row there. An existing file
 * at the new path is never replaced.
 */
public class RenameItemTask<T extends FileOperationData> extends OperationResult<T> {

    public RenameItemTask(T data) {
        super(data);
    }

    @Override
    protected boolean execute(Context context) {
        String oldPath = getData().getPath();
        String newPath = getData().getNewPath();
        if (oldPath == null || newPath == null) {
            return false;
        }
        File source = new File(oldPath);
        File target = new File(newPath);
        // Unlike the move tasks, this accepts any existing source, including a directory.
        if (!source.exists() || target.exists() || !source.renameTo(target)) {
            return false;
        }
        updateMediaRow(context, oldPath, newPath);
        return true;
    }
}
