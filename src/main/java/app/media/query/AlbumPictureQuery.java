/*
 * Loads the stored picture path for a media set from album_picture, matched on both the set's id
 * and its name, and returns the first matching s_pic, or null when no row matches.
 */
package app.media.query;

import android.database.Cursor;

import com.prisario.mediaplayer.entity.MediaSet;

public class AlbumPictureQuery extends SingleQuery<String> {
    private MediaSet mediaSet;

    public AlbumPictureQuery(MediaSet mediaSet) {
        this.mediaSet = mediaSet;
    }

    @Override
    protected String getSql() {
        return "select s_pic from album_picture where s_id = ? and s_name = ?";
    }

    @Override
    protected String[] getArgs() {
        return new String[]{String.valueOf(mediaSet.getId()), mediaSet.getName()};
    }

    @Override
    protected String readRow(Cursor cursor) {
        return cursor.getString(0);
    }
}
