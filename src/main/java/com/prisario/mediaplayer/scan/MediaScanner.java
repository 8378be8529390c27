/*
 * Collects media file paths by a depth-first walk. scanFolder skips a folder that is hidden or
 * holds .nomedia, reports each folder it enters to the callback, recurses into subfolders in
 * sorted order and adds the files that isMediaFile accepts by extension. A false from the callback
 * travels back up through every level and ends the whole walk.
 */
package com.prisario.mediaplayer.scan;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Walks folders for audio and video files, leaving out hidden folders and folders holding a
 * .nomedia file, as the system's media scanner does.
 */
public class MediaScanner {

    private static final Set<String> MEDIA_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp3", "m4a", "aac", "flac", "wav", "ogg", "oga", "opus", "amr", "wma", "mid", "midi", "ape",
            "mp4", "m4v", "3gp", "mkv", "webm", "avi", "mov", "flv", "wmv", "ts", "mpg", "mpeg"));

    /**
     * Counts shown when a scan is done.
     */
    public static class ScanCount {
        public int albumCount;
        public int musicCount;
        public int artistCount;
    }

    public interface ScanCallback {
        /**
         * Called for each folder entered; returning false stops the walk.
         */
        boolean onFolder(String path);
    }

    public static boolean isMediaFile(String name) {
        // Requires a dot after the first character, so "a.mp3" counts but ".mp3" and "mp3" do not;
        // the extension is compared in lower case under Locale.ROOT, so "Song.MP3" matches "mp3".
        int dot = name.lastIndexOf('.');
        return dot > 0 && MEDIA_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /**
     * Adds the media files under folder to paths; returns false when the callback stopped the
     * walk.
     */
    public static boolean scanFolder(File folder, List<String> paths, ScanCallback callback) {
        if (!folder.isDirectory() || folder.getName().startsWith(".") || new File(folder, ".nomedia").exists()) {
            return true;
        }
        if (callback != null && !callback.onFolder(folder.getAbsolutePath())) {
            return false;
        }
        // listFiles gives null when the folder cannot be read; that folder is passed over and the
        // walk goes on.
        File[] files = folder.listFiles();
        if (files == null) {
            return true;
        }
        // Sorting makes the order of found paths the same from one scan to the next.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                if (!scanFolder(file, paths, callback)) {
                    return false;
                }
            } else if (isMediaFile(file.getName())) {
                paths.add(file.getAbsolutePath());
            }
        }
        return true;
    }
}
