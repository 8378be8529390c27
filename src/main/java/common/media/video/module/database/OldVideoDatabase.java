/*
 * Opens the old database read-only if its file exists. It maps every row of videotbl onto a new
 * MediaItem and returns them all. A missing file yields an empty list.
 */
package common.media.video.module.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.IoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the videos of the earlier version's database "videoPlayer_video.db" (table videotbl).
 * Values go to the MediaItem fields that MediaItemQuery fills from the matching mediatbl columns.
 */
public class OldVideoDatabase {
    private final Context context;

    public OldVideoDatabase(Context context) {
        this.context = context;
    }

    public List<MediaItem> queryVideos() {
        List<MediaItem> list = new ArrayList<>();
        File file = context.getDatabasePath("videoPlayer_video.db");
        // Checking first avoids opening, and failing on, a database the device never had.
        if (!file.exists()) {
            return list;
        }
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            // The cursor indices 0–8 below follow this column order; reordering the select list
            // breaks the mapping.
            cursor = database.rawQuery("select _id, name, duration, size, path, datetaken, width, height, recentPlayTime from videotbl", null);
            while (cursor.moveToNext()) {
                MediaItem item = new MediaItem();
                // Every row gets category 1.
                item.setCategory(1);
                item.setMediaId(cursor.getInt(0));
                item.setTitle(cursor.getString(1));
                item.setDuration(cursor.getInt(2));
                item.setSize(cursor.getLong(3));
                item.setFilePath(cursor.getString(4));
                // The old datetaken column is stored as the item's modification date.
                item.setDateModified(cursor.getLong(5));
                item.setVideoWidth(cursor.getInt(6));
                item.setVideoHeight(cursor.getInt(7));
                item.setPlayTime(cursor.getLong(8));
                list.add(item);
            }
        } finally {
            // Closes the cursor and database even when opening or querying throws. Exceptions are
            // not caught here, so they reach the caller.
            IoUtil.close(cursor, database);
        }
        return list;
    }
}
