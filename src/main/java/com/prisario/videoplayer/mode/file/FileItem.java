/*
 * Holds one listed file with its media type, size and count, and is identified by its file alone.
 */
package com.prisario.videoplayer.mode.file;

import java.io.File;

public class FileItem{
	public File file;
	public MediaFile.MediaFileType type;
	public long size;
	public int count;
	
	/**
	 * Only file is compared, so two items for the same path are equal whatever their type, size or
	 * count.
	 */
	@Override
	public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FileItem other = (FileItem) obj;
        if (file == null) {
            if (other.file != null)
                return false;
        } else if (!file.equals(other.file))
            return false;
        return true;
}
	
	@Override
	public String toString() {
		// Needs a non-null file, or this throws.
		return "FileItem [file=" + file.getAbsolutePath() + "]";
	}
}
