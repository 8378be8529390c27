/*
 * Move task that creates the target folder, with any missing parents, when it does not exist; it
 * fails only when the target has no parent or mkdirs fails.
 */
package app.common.file.operation;

import java.io.File;

/**
 * Moves a hidden file back to its source path, making the source folder again when it is gone.
 */
public class HiddenSourceTask<T extends FileOperationData> extends HideItemTask<T> {

    public HiddenSourceTask(T data) {
        super(data);
    }

    @Override
    protected boolean prepareTarget(File target) {
        File parent = target.getParentFile();
        return parent != null && (parent.isDirectory() || parent.mkdirs());
    }
}
