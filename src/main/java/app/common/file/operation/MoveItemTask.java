/*
 * Move task that only accepts a target whose parent folder already exists; it never creates
 * folders.
 */
package app.common.file.operation;

import java.io.File;

/**
 * Moves the item's file into a folder that already exists.
 */
public class MoveItemTask<T extends FileOperationData> extends HideItemTask<T> {

    public MoveItemTask(T data) {
        super(data);
    }

    @Override
    protected boolean prepareTarget(File target) {
        File parent = target.getParentFile();
        return parent != null && parent.isDirectory();
    }
}
