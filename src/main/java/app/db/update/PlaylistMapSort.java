package app.db.update;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.media.playlist.DatabaseTask;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

/**
 * Saves a new order for a playlist by writing sort values 1, 2, 3 and so on into playlist_map,
 * following the list order.
 */
public class PlaylistMapSort implements DatabaseTask<Boolean> {

    private List<MediaItem> items;
    private int playlistId;

    public PlaylistMapSort(int playlistId, List<MediaItem> items) {
        this.playlistId = playlistId;
        this.items = items;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public Boolean execute2(final SQLiteDatabase db) {
        int sort = 1;
        ContentValues values = new ContentValues();
        for (MediaItem item : items) {
            // Sort numbers follow list position: the first item gets 1 and the fourth gets 4, even
            // when an earlier update matched nothing.
            values.put("sort", sort++);
            // A non-zero folder id is used as the playlist_map row _id. Otherwise, the row is
            // found by media id together with playlist id.
            if (item.getFolderId() != 0) {
                db.update("playlist_map", values, "_id = ?", new String[]{String.valueOf(item.getFolderId())});
            } else {
                db.update("playlist_map", values, "m_id = ? and p_id = ?", new String[]{String.valueOf(item.getMediaId()), String.valueOf(playlistId)});
            }
            values.clear();
        }
        return true;
    }
}
