/*
 * Adapts a LyricFile to the FileOperationData interface used by operation tasks: the path is the
 * file's absolute path and the display name is whatever the caller passes, empty from
 * LyricTasks.loadLyric and the new name from loadNamedLyric.
 */
package app.lyric.browse;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.music.entity.LyricFile;

import app.common.file.operation.FileOperationData;

public class LyricFileSource implements FileOperationData {

    private final LyricFile lyricFile;
    private final String displayName;

    public LyricFileSource(LyricFile lyricFile, String name) {
        this.lyricFile = lyricFile;
        this.displayName = name;
    }

    @Override
    public Uri getUri(int volume) {
        // A getLastModified value of 0 yields no Uri; otherwise that value is appended as the id
        // under the external Files content URI.
        if (lyricFile.getLastModified() != 0L) {
            return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), lyricFile.getLastModified());
        }
        return null;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getPath() {
        return lyricFile.getAbsolutePath();
    }

}
