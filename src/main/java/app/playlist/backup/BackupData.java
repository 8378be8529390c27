/*
 * Holds one playlist's backup snapshot: its id, name, album picture and the file paths of its
 * tracks, filled by PlaylistBackupQuery and by the DatabaseBackup read methods.
 */
package app.playlist.backup;

import java.util.ArrayList;
import java.util.List;

public class BackupData {
    public String name;
    public List<String> tracks;
    public int playlistId;
    public String albumPicture;

    public BackupData() {
        // tracks starts empty so that rows can be appended without a null check.
        tracks = new ArrayList<>();
    }

    @Override
    public String toString() {
        return "BackupData{" +
                "id=" + playlistId +
                ", name='" + name + '\'' +
                ", albumPicture='" + albumPicture + '\'' +
                ", list=" + tracks.size() +
                '}';
    }
}
