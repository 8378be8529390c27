/*
 * Renames a set and updates the matching album_picture names. A positive id renames a playlist row
 * of the given type, except ids 1 and 3. For type 0, ids -5, -4 and -8 instead rewrite the album,
 * artist or genres value across mediatbl. Any other combination returns false without changes.
 */
package app.db.update;

import android.database.sqlite.SQLiteDatabase;

import app.media.playlist.DatabaseTask;

import com.prisario.mediaplayer.entity.MediaSet;

public class PlaylistRename implements DatabaseTask<Boolean> {

    private int type;
    private MediaSet set;
    private String newName;

    public PlaylistRename(int type, MediaSet set, String newName) {
        this.type = type;
        this.set = set;
        this.newName = newName;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public Boolean execute2(final SQLiteDatabase db) {

        int id = set.getId();
        if (id > 0) {
            // playlists 1 and 3 cannot be renamed
            if (id == 1 || id == 3) {
                return false;
            }
            db.execSQL("update playlist set name = ? where type = ? and _id = ? ", new String[]{newName, String.valueOf(type), String.valueOf(id)});
            if (type == 0) {
                // This condition has no s_name part, so every album_picture row with this s_id is
                // renamed.
                db.execSQL("update album_picture set s_name = ? where s_id = ?", new String[]{newName, String.valueOf(id)});
            }
            return true;
        }


        if (type == 0) {
            String sql;
            if (id == -5) {
                sql = "update mediatbl set album = ? where album = ?";
            } else if (id == -4) {
                sql = "update mediatbl set artist = ? where artist = ?";
            } else if (id == -8) {
                sql = "update mediatbl set genres = ? where genres = ?";
            } else {
                return false;
            }
            db.execSQL(sql, new String[]{newName, set.getName()});
            // The picture row is matched by both source id and old name, so rows with other names
            // under the same id are left alone.
            db.execSQL("update album_picture set s_name = ? where s_id = ? and s_name = ?", new String[]{newName, String.valueOf(id), set.getName()});
            return true;
        }

        return false;

    }
}
