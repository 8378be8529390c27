/*
 * Base for queries that group media into sets: readSet builds a MediaSet from columns 0 to 3 by
 * position (name, item count, album id, picture path), so subclass SQL must select them in that
 * order, and every set gets the type and id given at construction.
 */
package app.media.query;

import android.database.Cursor;

import com.prisario.mediaplayer.entity.MediaSet;

public abstract class MediaSetQuery extends ListQuery<MediaSet> {
    protected int setType;
    protected int setId;

    public MediaSetQuery(int mediaSetType, int mediaSetId) {
        setType = mediaSetType;
        setId = mediaSetId;
    }

    @Override
    protected String[] getArgs() {
        return null;
    }

    public MediaSet readSet(Cursor cursor) {
        MediaSet mediaSet = new MediaSet();
        mediaSet.setType(setType);
        mediaSet.setId(setId);
        mediaSet.setName(cursor.getString(0));
        mediaSet.setMusicCount(cursor.getInt(1));
        mediaSet.setAlbumId(cursor.getLong(2));
        mediaSet.setAlbumNetPath(cursor.getString(3));
        return mediaSet;
    }
}
