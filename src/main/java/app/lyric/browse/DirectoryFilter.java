/*
 * Accepts only existing, readable, non-hidden directories, so any listing using it shows folders
 * alone.
 */
package app.lyric.browse;

import java.io.File;
import java.io.FileFilter;

public class DirectoryFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file.exists() && file.canRead() && !file.isHidden() && file.isDirectory();
    }
}
