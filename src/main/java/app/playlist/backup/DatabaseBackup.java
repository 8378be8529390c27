package app.playlist.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseIntArray;

import com.lb.library.IoUtil;
import com.lb.library.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * One backup file. It holds the playlists in the media database's own tables: playlist,
 * playlist_map and the paths of their media in mediatbl; the main (music) layout also keeps the
 * playlist pictures in album_picture.
 */
public class DatabaseBackup extends SQLiteOpenHelper {

    public DatabaseBackup(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists playlist (_id integer primary key, name text not null, sort integer default 0)");
        db.execSQL("create table if not exists mediatbl (_id integer primary key autoincrement, path text unique not null)");
        db.execSQL("create table if not exists playlist_map (_id integer primary key autoincrement, m_id integer not null, p_id integer not null, sort integer default 0)");
        db.execSQL("create table if not exists album_picture (_id integer primary key autoincrement, s_id integer not null, s_name text not null, s_pic text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean writeMainBackup(List<BackupData> list) {
        return write(list, true);
    }

    public boolean writeOtherBackup(List<BackupData> list) {
        return write(list, false);
    }

    /**
     * Playlists with their pictures, without tracks.
     */
    public List<BackupData> readMapsMain() {
        return readPlaylists("select p._id, p.name, ap.s_pic from playlist p left join album_picture ap on p._id = ap.s_id order by p.sort", false);
    }

    public List<BackupData> readMapsOther() {
        return readPlaylists("select p._id, p.name, null from playlist p order by p.sort", false);
    }

    /**
     * Playlists with the paths of their tracks in stored order.
     */
    public List<BackupData> readPlaylistsMain() {
        return readPlaylists("select p._id, p.name, ap.s_pic, m.path from playlist p left join album_picture ap on p._id = ap.s_id left join playlist_map mp on p._id = mp.p_id left join mediatbl m on m._id = mp.m_id order by p.sort, p._id, mp.sort", true);
    }

    public List<BackupData> readPlaylistsOther() {
        return readPlaylists("select p._id, p.name, null, m.path from playlist p left join playlist_map mp on p._id = mp.p_id left join mediatbl m on m._id = mp.m_id order by p.sort, p._id, mp.sort", true);
    }

    private boolean write(List<BackupData> list, boolean withPictures) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                // Rows of one playlist may come in more than one piece; positions go on across them.
                SparseIntArray positions = new SparseIntArray();
                for (BackupData data : list) {
                    if (positions.indexOfKey(data.playlistId) < 0) {
                        positions.put(data.playlistId, 0);
                        values.clear();
                        values.put("_id", data.playlistId);
                        values.put("name", data.name);
                        values.put("sort", positions.size());
                        db.insertOrThrow("playlist", null, values);
                        if (withPictures && data.albumPicture != null) {
                            values.clear();
                            values.put("s_id", data.playlistId);
                            values.put("s_name", data.name);
                            values.put("s_pic", data.albumPicture);
                            db.insertOrThrow("album_picture", null, values);
                        }
                    }
                    int position = positions.get(data.playlistId);
                    for (String path : data.tracks) {
                        if (path == null) {
                            continue;
                        }
                        values.clear();
                        values.put("m_id", insertPath(db, path));
                        values.put("p_id", data.playlistId);
                        values.put("sort", position++);
                        db.insertOrThrow("playlist_map", null, values);
                    }
                    positions.put(data.playlistId, position);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return true;
        } catch (Exception e) {
            Logger.error("DatabaseBackup", e);
            return false;
        } finally {
            IoUtil.close(db);
        }
    }

    private long insertPath(SQLiteDatabase db, String path) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select _id from mediatbl where path = ?", new String[]{path});
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            IoUtil.close(cursor);
        }
        ContentValues values = new ContentValues();
        values.put("path", path);
        return db.insertOrThrow("mediatbl", null, values);
    }

    private List<BackupData> readPlaylists(String sql, boolean withTracks) {
        List<BackupData> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            BackupData data = null;
            while (cursor.moveToNext()) {
                if (data == null || data.playlistId != cursor.getInt(0)) {
                    data = new BackupData();
                    data.playlistId = cursor.getInt(0);
                    data.name = cursor.getString(1);
                    data.albumPicture = cursor.getString(2);
                    list.add(data);
                }
                if (withTracks && !cursor.isNull(3)) {
                    data.tracks.add(cursor.getString(3));
                }
            }
        } catch (Exception e) {
            Logger.error("DatabaseBackup", e);
        } finally {
            IoUtil.close(cursor, db);
        }
        return list;
    }
}
