/*
 * Copies data from the old music, playlist, video and equalizer tables into the new schema on the
 * given database, creating each target table first. migrateDataFromOldDB runs music before the
 * playlist map, because the map step resolves old music ids through mediatbl.o_id. Every insert
 * ignores conflicts, so rows that collide with existing ones are skipped instead of failing. Only
 * the playlist-map and video steps catch errors; an SQL error in the music or equalizer step goes
 * up to the caller.
 */
package com.prisario.music.reflect;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.Keep;

import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.Logger;

import app.media.database.helper.MediaDatabaseHelper;
import common.media.video.module.database.OldVideoDatabase;

import java.io.File;
import java.util.List;

@Keep
public class OldDatabaseMigration {


    /**
     * This step has no catch, so an error here, such as a missing effect table, reaches the
     * caller.
     */
    private void migrateEqualizerFromOldDB(MediaDatabaseHelper creator, SQLiteDatabase database) {
        creator.createEqualizerTable(database);
        database.execSQL("insert or ignore into equalizer (name, b1, b2, b3, b4, b5) select name, b1, b2, b3, b4, b5 from effect");
    }

    /**
     * o_id keeps each track's old _id, which the playlist-map step later uses to find the track's
     * new row.
     */
    private void migrateMusicFromOldDB(MediaDatabaseHelper creator, SQLiteDatabase database) {
        creator.createMediaTable(database);
        creator.createPlaylistTable(database);
        database.execSQL("insert or ignore into mediatbl (o_id, title, path, size, duration, album, album_id, folder_path, date, artist, play_time, genres) " +
                "select _id, title, path, size, duration, album, album_id, folder_path, date, artist, play_time, genres from musictbl");
    }

    private void migratePlaylistMapFromOldDB(MediaDatabaseHelper creator, SQLiteDatabase database) {
        creator.createPlaylistMapTable(database);
        try {
            // The left join maps each old m_id to the new _id through o_id. An entry with no
            // matching track gets a null m_id, and entries with p_id 0 or below are left out.
            database.execSQL("insert or ignore into playlist_map (m_id, p_id, sort) select m._id, mp.p_id, mp.sort from music_playlist mp left join mediatbl m on mp.m_id = m.o_id where mp.p_id > 0");
        } catch (SQLException e) {
            Logger.error("OldDBMigration", e);
        }
    }


    /**
     * Reads videos from the separate old video store, not from this database, and inserts each one
     * with type 1. One ContentValues object is reused; it works because every row sets the same
     * keys and so overwrites the previous row's values.
     */
    private void migrateVideoFromOldDB(Context context, SQLiteDatabase database) {
        try {
            List<MediaItem> list = new OldVideoDatabase(context).queryVideos();
            if (Logger.DEBUG) {
                // Debug builds log the number of videos found.
                Log.e("OldDBMigration", "迁移视频数量:" + list.size());
            }
            ContentValues contentValues = new ContentValues();
            for (MediaItem item : list) {
                contentValues.put("o_id", item.getMediaId());
                contentValues.put("title", item.getTitle());
                contentValues.put("duration", item.getDuration());
                contentValues.put("size", item.getSize());
                contentValues.put("path", item.getPath());
                contentValues.put("date", item.getDateModified());
                contentValues.put("width", item.getVideoWidth());
                contentValues.put("height", item.getVideoHeight());
                contentValues.put("play_time", item.getPlayTime());
                contentValues.put("start_time", item.getStartTime());
                contentValues.put("folder_path", new File(item.getPath()).getParent());
                contentValues.put("type", 1);
                // An exception inside the loop ends it: videos already inserted stay, and the rest
                // are not migrated.
                database.insertWithOnConflict("mediatbl", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception e) {
            Logger.error("OldDBMigration", e);
        }
    }


    public void migrateDataFromOldDB(Context context, MediaDatabaseHelper creator, SQLiteDatabase database) {
        migrateMusicFromOldDB(creator, database);
        migratePlaylistMapFromOldDB(creator, database);
        migrateVideoFromOldDB(context, database);
        migrateEqualizerFromOldDB(creator, database);

    }
}
