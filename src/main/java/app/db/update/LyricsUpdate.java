/*
 * Saves lyrics state for one mediatbl row. The first constructor stores the lyrics text and resets
 * position and offset to zero. The second stores only position and offset and keeps the existing
 * text. The result is true when a row with the id was updated.
 */
package app.db.update;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.media.playlist.DatabaseTask;

public class LyricsUpdate implements DatabaseTask<Boolean> {

    private int mediaId;
    private String lrc;
    private int position;
    private int offset;

    private boolean updateLrc;

    public LyricsUpdate(int mediaId, String lrc) {
        this.mediaId = mediaId;
        this.lrc = lrc;
        position = 0;
        offset = 0;
        updateLrc = true;
    }

    public LyricsUpdate(int mediaId, int offset, int position) {
        this.mediaId = mediaId;
        this.position = position;
        this.offset = offset;
        updateLrc = false;
    }


    @Override
    public boolean isWritable() {
        return false;
    }

    @Override
    public Boolean execute2(final SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        // With the offset constructor, lrc stays null and is left out here, so the stored lyrics
        // are kept.
        if (updateLrc) {
            values.put("lrc", lrc);
        }
        values.put("lrc_position", position);
        values.put("lrc_offset", offset);
        return db.update("mediatbl", values, "_id = ?", new String[]{String.valueOf(mediaId)}) > 0;
    }
}
