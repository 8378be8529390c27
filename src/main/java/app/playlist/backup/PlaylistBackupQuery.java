/*
 * Reads every playlist of one type with its tracks' file paths and album picture, folding the flat
 * join result into one BackupData per playlist.
 */
package app.playlist.backup;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.media.query.ListQuery;
import com.lb.library.IoUtil;
import com.lb.library.Logger;

import java.util.ArrayList;
import java.util.List;

public class PlaylistBackupQuery extends ListQuery<BackupData> {

    private int playlistType;

    public PlaylistBackupQuery(int playlistType) {
        this.playlistType = playlistType;
    }

    @Override
    public List<BackupData> execute(SQLiteDatabase input) {
        List<BackupData> data = new ArrayList<>();
        Cursor cursor = null;
        BackupData backupData = null;
        try {
            cursor = input.rawQuery(getSql(), getArgs());
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // A new BackupData starts whenever the id differs from the previous row's id,
                    // so the rows of one playlist must arrive together to end up in a single
                    // entry.
                    if (backupData == null || backupData.playlistId != cursor.getInt(0)) {
                        backupData = readRow(cursor);
                        data.add(backupData);
                    }
                    // Because of the left joins, a playlist with no tracks still yields one row,
                    // and its null path is added here.
                    backupData.tracks.add(cursor.getString(2));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any failure is logged, and the entries read so far are returned.
            Logger.error("BaseMultipleDBQuery", e);
        } finally {
            IoUtil.close(cursor);
        }
        return data;
    }

    @Override
    protected String getSql() {
        // Left joins keep playlists that have no tracks or no picture; the columns come back as
        // id, name, path and picture, and are read by index.
        return "select p.[_id], p.[name], m.[path], ap.[s_pic] from playlist p left join playlist_map mp on p.[_id] = mp.[p_id] left join mediatbl m on m.[_id] = mp.[m_id] left join album_picture ap on p.[_id] = ap.[s_id] where p.type = ? order by p.[sort]";
    }

    @Override
    protected String[] getArgs() {
        return new String[]{String.valueOf(playlistType)};
    }

    @Override
    protected BackupData readRow(Cursor cursor) {
        BackupData data = new BackupData();
        int playlistId = cursor.getInt(0);
        // Ids 1 and 3 get a fixed name below so that restore can match favourites whatever name
        // they are stored under.
        data.playlistId = playlistId;
        // 收藏列表统一使用固定名称
        if (playlistId == 1 || playlistId == 3) {
            data.name = "My favorite";
        } else {
            data.name = cursor.getString(1);
        }
        data.albumPicture = cursor.getString(3);
        return data;
    }

}
