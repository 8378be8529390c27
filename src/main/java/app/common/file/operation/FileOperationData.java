/*
 * Extends OperationData with a display name, from which getNewPath works out the target path of a
 * rename or move.
 */
package app.common.file.operation;

import android.net.Uri;

import java.io.File;

/**
 * A file that file operations work on: its path, display name and content Uri. The display name
 * names the target of a rename or move: a full path is the target itself, a bare name is the new
 * name in the same folder, keeping the file's extension.
 */
public interface FileOperationData extends OperationData {

    Uri getUri(int volume);

    String getDisplayName();

    String getPath();

    /**
     * A null name, a name containing a separator, or a null path makes this return the name
     * unchanged. Otherwise the name goes into the source's folder with the source's extension, so
     * /m/clip.mp4 with the name trip gives /m/trip.mp4.
     */
    default String getNewPath() {
        String name = getDisplayName();
        if (name == null || name.indexOf(File.separatorChar) >= 0 || getPath() == null) {
            return name;
        }
        File source = new File(getPath());
        String sourceName = source.getName();
        int dot = sourceName.lastIndexOf('.');
        // A leading dot is not an extension: for .clip the dot is at index 0, so no extension is
        // added.
        String extension = dot > 0 ? sourceName.substring(dot) : "";
        return new File(source.getParentFile(), name + extension).getAbsolutePath();
    }
}
