/*
 * Looks up a playlist by exact name and type, and a hit returns its stored id, sort and creation
 * time. On a miss it counts on from the highest sort of the same type and inserts a row stamped
 * with the current time. The new set is returned, or null when the insert fails.
 */
package app.media.player.data.database.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaSet;
import com.lb.library.IoUtil;

import app.media.playlist.DatabaseTask;

/**
 * Returns the playlist of this name and type, creating it at the end of the list when there is
 * none.
 */
public class FindSetByNameTask implements DatabaseTask<MediaSet> {
    private String name;
    private int type;

    public FindSetByNameTask(String name, int type) {
        this.name = name;
        this.type = type;
    }

    @Override // app.media.playlist.DatabaseTask
    public MediaSet execute(SQLiteDatabase database) {
        // Name and type are set before the query, so both paths return them as passed.
        MediaSet mediaSet = new MediaSet();
        mediaSet.setName(this.name);
        mediaSet.setType(this.type);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select _id, sort, setup_time from playlist where name = ? and type = ?", new String[]{this.name, String.valueOf(this.type)});
            if (cursor != null && cursor.moveToFirst()) {
                mediaSet.setId(cursor.getInt(0));
                mediaSet.setSort(cursor.getInt(1));
                mediaSet.setDate(cursor.getLong(2));
                return mediaSet;
            }
            // The first cursor is closed before the variable is reused, leaving only the second
            // one for finally to close.
            IoUtil.close(cursor);
            cursor = database.rawQuery("select max(sort) from playlist where type = ?", new String[]{String.valueOf(this.type)});
            // max over no rows still gives one NULL row, which getInt reads as 0, so the first
            // playlist of a type gets sort 1.
            int sort = cursor != null && cursor.moveToFirst() ? cursor.getInt(0) + 1 : 1;
            long time = System.currentTimeMillis();
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", this.name);
            contentValues.put("type", this.type);
            contentValues.put("sort", sort);
            // Milliseconds since the epoch, the same value given to the set as its date.
            contentValues.put("setup_time", time);
            long id = database.insert("playlist", null, contentValues);
            if (id == -1) {
                return null;
            }
            // The row id is narrowed to int for MediaSet.
            mediaSet.setId((int) id);
            mediaSet.setSort(sort);
            mediaSet.setDate(time);
            return mediaSet;
        } finally {
            IoUtil.close(cursor);
        }
    }

    @Override // app.media.playlist.DatabaseTask
    public boolean isWritable() {
        return true;
    }
}
