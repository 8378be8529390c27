/*
 * Reuses the music folder getDes name order under a video key.
 */
package app.sort.folder;

public class VideoFolderNameSort extends MusicFolderNameSort {

    @Override
    public String getSortKey() {
        return "video_folder_name";
    }
}
