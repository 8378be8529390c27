package app.common.file.operation;

import android.net.Uri;

/**
 * A file that file operations work on: its path, display name and content Uri.
 */
public interface FileOperationData {

    Uri getUri(int volume);

    String getDisplayName();

    String getPath();
}
