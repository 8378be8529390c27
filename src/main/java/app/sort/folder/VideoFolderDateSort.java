/*
 * Reuses the music folder date order and flag inversion under a video key.
 */
package app.sort.folder;

public class VideoFolderDateSort extends MusicFolderDateSort {
    @Override
    public String getSortKey() {
        return "video_folder_date";
    }
}
