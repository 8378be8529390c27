/*
 * Maps a path hidden in place back to its visible path by stripping the leading dot from the file
 * name.
 */
package app.common.file.operation;

import java.io.File;

/**
 * Paths of media hidden in place: such a file keeps its folder and has a dot put before its name.
 */
public class MediaPathHelper {

    /**
     * The path a file hidden in place came from, or null when the name is not a hidden one.
     */
    public static String getSourcePath(String hiddenPath) {
        if (hiddenPath == null) {
            return null;
        }
        File file = new File(hiddenPath);
        String name = file.getName();
        // A lone "." or a name without a leading dot is not hidden: /m/.clip.mp4 gives
        // /m/clip.mp4, while /m/clip.mp4 gives null.
        if (name.length() < 2 || name.charAt(0) != '.') {
            return null;
        }
        return new File(file.getParentFile(), name.substring(1)).getAbsolutePath();
    }
}
