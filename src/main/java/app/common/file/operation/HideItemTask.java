/*
 * Base of the move tasks. execute reads the old and new path and lets the subclass ready the
 * target folder. It then renames, falling back to copy and delete, and at the end drops the old
 * MediaStore row.
 */
package app.common.file.operation;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Moves the item's file to its new path. The MediaStore row of the old place is removed; the new
 * place is left to the media scanner. Where a rename cannot cross storages, the file is copied
 * and the source deleted.
 */
public abstract class HideItemTask<T extends FileOperationData> extends OperationResult<T> {

    public HideItemTask(T data) {
        super(data);
    }

    /**
     * Makes the target's folder ready; false when the move cannot go there.
     */
    protected abstract boolean prepareTarget(File target);

    @Override
    protected boolean execute(Context context) {
        String oldPath = getData().getPath();
        String newPath = getData().getNewPath();
        if (oldPath == null || newPath == null) {
            return false;
        }
        File source = new File(oldPath);
        File target = new File(newPath);
        // Nothing is overwritten: an existing target, or a source that is not a regular file,
        // fails before anything is touched.
        if (!source.isFile() || target.exists() || !prepareTarget(target)) {
            return false;
        }
        // renameTo fails across storage volumes, so a stream copy followed by deleting the source
        // takes its place; one of the two must succeed for the move to count.
        if (!source.renameTo(target) && !(copy(source, target) && source.delete())) {
            return false;
        }
        deleteMediaRow(context, oldPath);
        return true;
    }

    /**
     * Copies in 64 KiB chunks; on an IOException the partial target is deleted, so a failed copy
     * leaves no file behind.
     */
    private static boolean copy(File source, File target) {
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            target.delete();
            return false;
        }
    }
}
