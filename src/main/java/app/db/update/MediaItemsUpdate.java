/*
 * Writes each item's current fields to its mediatbl row, replacing on conflict. putItemColumns is
 * public and static so that an insert task can share the same column mapping. Category 0 items get
 * audio metadata columns, and any other category gets width and height.
 */
package app.db.update;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.media.playlist.DatabaseTask;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

public class MediaItemsUpdate implements DatabaseTask<Boolean> {

    private List<MediaItem> items;

    public MediaItemsUpdate(List<MediaItem> items) {
        this.items = items;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public Boolean execute2(final SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        for (MediaItem item : items) {
            // values is filled and then cleared for each item, so one item's columns never carry
            // over into the next update.
            putItemColumns(values, item);
            // With CONFLICT_REPLACE, an update that would break a uniqueness constraint removes
            // the conflicting rows instead of failing.
            db.updateWithOnConflict("mediatbl", values, "_id = " + item.getMediaId(), null, SQLiteDatabase.CONFLICT_REPLACE);
            values.clear();
        }
        return true;
    }

    /**
     * Puts an item's own columns; the insert task adds the columns only a new row needs.
     */
    public static void putItemColumns(ContentValues values, MediaItem item) {
        values.put("o_id", item.getParentId());
        values.put("title", item.getTitle());
        values.put("size", item.getSize());
        values.put("path", item.getFilePath());
        values.put("duration", item.getDuration());
        values.put("show", item.getSourceType());
        // o_id, title, size, path, duration and show are written for every category. This branch
        // adds only the columns specific to the category.
        if (item.getCategory() == 0) {
            values.put("album_id", item.getAlbumId());
            values.put("album", item.getAlbum());
            values.put("artist", item.getArtist());
            values.put("genres", item.getGenre());
            values.put("year", item.getYear());
            values.put("track", item.getTrackNumber());
            values.put("ringtone", item.isRingtone() ? 1 : 0);
            values.put("state_time", item.getDateTaken());
        } else {
            values.put("width", item.getVideoWidth());
            values.put("height", item.getVideoHeight());
        }
    }
}
