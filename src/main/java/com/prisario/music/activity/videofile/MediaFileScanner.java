/*
 * Builds the child list of a folder node from the file system, keeping visible subfolders and
 * files whose extension is a known video type. Each video file is matched by absolute path against
 * the media-database rows for the folder, and a placeholder MediaItem is built when no row
 * matches. The folder's subfolder and video counts are set from the scan, and the children are
 * sorted with folders first, then by name ignoring case. The database query runs under a lock on
 * this class, but the directory walk does not.
 */
package com.prisario.music.activity.videofile;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.playlisttree.PlaylistFolder;
import com.prisario.music.activity.playlisttree.PlaylistItemNode;
import com.prisario.music.activity.playlisttree.PlaylistNode;

import app.media.playlist.MediaDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MediaFileScanner {

    /**
     * Maps a lower-case extension, without its dot, to a media type; every entry here maps to 1,
     * which is what getVideoType returns.
     */
    private static HashMap<String, Integer> VIDEO_EXTENSIONS = new HashMap<>();
    // Folders first, then names in case-insensitive order
    private static Comparator<PlaylistNode> ENTRY_ORDER = new Comparator<PlaylistNode>() {
        @Override
        public int compare(PlaylistNode o0, PlaylistNode o1) {
            if (o0.isFolder() && !o1.isFolder()) {
                return -1;
            } else if (!o0.isFolder() && o1.isFolder()) {
                return 1;
            }
            return o0.getName().compareToIgnoreCase(o1.getName());
        }
    };

    /**
     * A linear search for each file, so a folder of n videos checked against m database rows costs
     * about n times m path comparisons.
     */
    private static MediaItem findOrCreateMediaItem(int type, File file, List<MediaItem> mediaItems) {
        String filePath = file.getAbsolutePath();
        MediaItem mediaItem = null;
        for (MediaItem item : mediaItems) {
            if (filePath.equals(item.getFilePath())) {
                mediaItem = item;
                break;
            }
        }

        if (mediaItem == null) {
            mediaItem = new MediaItem();
            mediaItem.setMediaId(-6);
            // Play time carries the file length in bytes here, which FileListAdapter formats as a
            // size.
            mediaItem.setPlayTime(file.length());
            mediaItem.setTitle(file.getName());
            // The album id carries the file's last-modified time in milliseconds.
            mediaItem.setAlbumId(file.lastModified());
            mediaItem.setAlbum("Unknown");
            mediaItem.setArtist("Unknown");
            mediaItem.setGenre("Unknown");
            mediaItem.setDuration(1);
            mediaItem.setCategory(type);
            mediaItem.setFilePath(file.getAbsolutePath());
        }
        return mediaItem;
    }

    static {
        VIDEO_EXTENSIONS.put("3gp", 1);
        VIDEO_EXTENSIONS.put("3gpp", 1);
        VIDEO_EXTENSIONS.put("3g2", 1);
        VIDEO_EXTENSIONS.put("3gpp2", 1);
        VIDEO_EXTENSIONS.put("mp4", 1);
        VIDEO_EXTENSIONS.put("mpg4", 1);
        VIDEO_EXTENSIONS.put("mpe", 1);
        VIDEO_EXTENSIONS.put("mpeg", 1);
        VIDEO_EXTENSIONS.put("mpg", 1);
        VIDEO_EXTENSIONS.put("mov", 1);
        VIDEO_EXTENSIONS.put("m4u", 1);
        VIDEO_EXTENSIONS.put("m4v", 1);
        VIDEO_EXTENSIONS.put("asf", 1);
        VIDEO_EXTENSIONS.put("avi", 1);
        VIDEO_EXTENSIONS.put("mkv", 1);
        VIDEO_EXTENSIONS.put("flv", 1);
        VIDEO_EXTENSIONS.put("swf", 1);
        VIDEO_EXTENSIONS.put("vob", 1);
        VIDEO_EXTENSIONS.put("wmv", 1);
        VIDEO_EXTENSIONS.put("rmvb", 1);
    }

    public static int getVideoType(String path) {
        // Uses the last dot, so "clip.final.MP4" gives "MP4", lowered to "mp4", which maps to 1; a
        // name with no dot, or an unknown extension such as "txt", returns -1.
        int lastDotPos = path.lastIndexOf(".");
        if (lastDotPos >= 0) {
            String lowCaseName = path.substring(lastDotPos + 1).toLowerCase();
            Integer type = VIDEO_EXTENSIONS.get(lowCaseName);
            if (type != null) return type;
        }
        return -1;
    }

    public static void invalidateCache() {
    }

    public static void loadFolderContent(PlaylistFolder entry) {
        List<MediaItem> mediaItem;
        synchronized (MediaFileScanner.class) {
            // Fetches the stored media rows for this folder path while holding the class lock,
            // then scans outside the lock, so a slow directory walk does not keep it held.
            mediaItem = MediaDatabase.queryItemsByName(1, entry.getPath(), false);
        }
        entry.setChildren(scanDirectory(mediaItem, entry));
    }

    private static List<PlaylistNode> scanDirectory(List<MediaItem> mediaItems, PlaylistFolder entry) {
        List<PlaylistNode> scannedEntries = new ArrayList<>();
        File file = new File(entry.getPath());
        // A hidden folder yields an empty list and leaves its subfolder and video counts as they
        // were.
        if (file.isHidden()) return scannedEntries;
        if (file.isDirectory()) {
            String[] names = file.list();
            // list() returns null on an I/O error, and in that case the counts are also left
            // unchanged.
            if (names != null) {
                int foldersCount = 0;
                int mediaCount = 0;
                for (String name : names) {
                    File nameFile = new File(file, name);
                    // Hidden entries are skipped entirely and are not counted.
                    if (nameFile.isHidden()) continue;

                    if (nameFile.isDirectory()) {
                        PlaylistFolder folderEntry = new PlaylistFolder(entry);
                        folderEntry.setPath(nameFile.getAbsolutePath());
                        folderEntry.setName(nameFile.getName());
                        // New subfolders start unexpanded, so their rows in FileListAdapter start
                        // a background scan to fill in their counts.
                        folderEntry.setExpanded(false);
                        scannedEntries.add(folderEntry);
                        foldersCount++;
                    } else {
                        int videoType = getVideoType(nameFile.getName());
                        // Files with any other extension are dropped and not counted, so the video
                        // count covers only names found in VIDEO_EXTENSIONS.
                        if (videoType != -1) {
                            mediaCount++;
                            PlaylistItemNode itemEntry = new PlaylistItemNode(entry);
                            itemEntry.setPath(nameFile.getAbsolutePath());
                            itemEntry.setName(nameFile.getName());
                            itemEntry.setMediaItem(findOrCreateMediaItem(videoType, nameFile, mediaItems));
                            scannedEntries.add(itemEntry);
                        }
                    }
                }
                entry.setFolderCount(foldersCount);
                entry.setVideoCount(mediaCount);
            }
        }
        // Sorting also runs on the empty results from a hidden or unreadable path.
        Collections.sort(scannedEntries, ENTRY_ORDER);
        return scannedEntries;
    }
}
