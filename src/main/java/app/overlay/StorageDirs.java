package app.overlay;

import android.os.Environment;

/**
 * Folders the app keeps on shared storage, each ending with a separator.
 */
public class StorageDirs {

    private static String getRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoPlayer/";
    }

    /**
     * Playlist backups: type 0 for music playlists, other types for video playlists.
     */
    public static String getDirectory(int type) {
        return getRoot() + (type == 0 ? "Backup/Music/" : "Backup/Video/");
    }

    public static String getLyricDir() {
        return getRoot() + "Lyrics/";
    }

    public static String getLyricDownloadDir() {
        return getRoot() + "Lyrics/Download/";
    }

    public static String getSubtitleDir() {
        return getRoot() + "Subtitles/";
    }

    public static String getImageCacheDir() {
        return getRoot() + ".cache/images/";
    }

    public static String getOutputDir() {
        return getRoot() + "Audio Editor/";
    }
}
