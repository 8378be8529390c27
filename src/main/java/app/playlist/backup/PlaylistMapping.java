/*
 * One playlist-track pair; equality compares both ids, which restore relies on when it removes
 * pairs that are already stored.
 */
package app.playlist.backup;

public class PlaylistMapping {
    public int mediaId;
    public int playlistId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || PlaylistMapping.class != o.getClass()) return false;
        PlaylistMapping that = (PlaylistMapping) o;
        return mediaId == that.mediaId &&
                playlistId == that.playlistId;
    }

}
