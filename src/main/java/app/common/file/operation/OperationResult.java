/*
 * Pairs one item with an operation. Subclasses implement execute and use the shared helpers to
 * delete or repoint the item's MediaStore row.
 */
package app.common.file.operation;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.lb.library.Logger;

import java.io.File;

/**
 * One file operation on one item. The batch runs it on the operation thread and hands it, with
 * its item, to the listeners.
 */
public abstract class OperationResult<T extends OperationData> {

    /**
     * Files table of the external volume, used when the item has no Uri, so the row is matched by
     * its DATA column.
     */
    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

    private final T data;

    public OperationResult(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    /**
     * Runs the operation; true when the file is where the operation meant it to be.
     */
    protected abstract boolean execute(Context context);

    /**
     * Removes the item's MediaStore row: by its Uri, or by its old path when it has none.
     */
    protected void deleteMediaRow(Context context, String path) {
        // Failures are only logged, so a file operation that already happened still reports
        // success.
        try {
            ContentResolver resolver = context.getContentResolver();
            // The Uri the item gives for volume 0 is used in place of a path match whenever it is
            // not null.
            Uri uri = data.getUri(0);
            if (uri != null) {
                resolver.delete(uri, null, null);
            } else {
                resolver.delete(FILES_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            }
        } catch (Exception e) {
            Logger.error("OperationResult", e);
        }
    }

    /**
     * Points the item's MediaStore row at the renamed file.
     */
    protected void updateMediaRow(Context context, String oldPath, String newPath) {
        // DATA gets the full new path and DISPLAY_NAME its last segment, so renaming /m/a.mp4 to
        // /m/b.mp4 stores b.mp4.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, newPath);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(newPath).getName());
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = data.getUri(0);
            if (uri != null) {
                resolver.update(uri, values, null, null);
            } else {
                // Without a Uri, the row is found by the old path, which DATA still holds.
                resolver.update(FILES_URI, values, MediaStore.MediaColumns.DATA + "=?", new String[]{oldPath});
            }
        } catch (Exception e) {
            Logger.error("OperationResult", e);
        }
    }
}
