/*
 * For each item, writes its source type into mediatbl's show column, stamps state_time with the
 * current time, and removes the item from every playlist in playlist_map.
 */
package app.db.update;

import android.database.sqlite.SQLiteDatabase;

import app.media.playlist.DatabaseTask;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

public class MediaItemsHide implements DatabaseTask<Void> {

    private List<MediaItem> items;

    public MediaItemsHide(List<MediaItem> items) {
        this.items = items;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public Void execute2(final SQLiteDatabase db) {
        for (MediaItem item : items) {
            // Each item costs two statements, so an empty list changes nothing.
            db.execSQL("UPDATE mediatbl SET show = " + item.getSourceType() + ", state_time = " + System.currentTimeMillis() + " WHERE _id = " + item.getMediaId());
            db.execSQL("DELETE FROM playlist_map WHERE m_id = " + item.getMediaId());
        }
        return null;
    }
}
