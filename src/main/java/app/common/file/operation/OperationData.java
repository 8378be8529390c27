/*
 * An item with a file path and a Uri looked up by volume number.
 */
package app.common.file.operation;

import android.net.Uri;

/**
 * An item that file operations work on: its file path and its content Uri, if it has one.
 */
public interface OperationData {

    Uri getUri(int volume);

    String getPath();
}
