package app.media.query;

import android.database.Cursor;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Maps mediatbl rows, and joined rows built on them, to MediaItem objects.
 */
public abstract class MediaItemQuery extends ListQuery<MediaItem> {

    @Override
    public MediaItem readRow(Cursor cursor) {
        MediaItem item = new MediaItem();
        item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        item.setOriginalId(cursor.getInt(cursor.getColumnIndex("o_id")));
        item.setType(cursor.getInt(cursor.getColumnIndex("type")));
        item.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        item.setAlbumId(cursor.getLong(cursor.getColumnIndex("album_id")));
        item.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        item.setPath(cursor.getString(cursor.getColumnIndex("path")));
        item.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
        item.setAlbumPicture(cursor.getString(cursor.getColumnIndex("album_pic")));
        item.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
        item.setPlayTime(cursor.getLong(cursor.getColumnIndex("play_time")));
        item.setDate(cursor.getLong(cursor.getColumnIndex("date")));
        item.setYear(cursor.getInt(cursor.getColumnIndex("year")));
        item.setRingtone(cursor.getInt(cursor.getColumnIndex("ringtone")) != 0);
        item.setGenres(cursor.getString(cursor.getColumnIndex("genres")));
        item.setLrc(cursor.getString(cursor.getColumnIndex("lrc")));
        item.setLrcOffset(cursor.getInt(cursor.getColumnIndex("lrc_offset")));
        item.setLrcPosition(cursor.getInt(cursor.getColumnIndex("lrc_position")));
        item.setTrack(cursor.getInt(cursor.getColumnIndex("track")));
        // A video row stored with show 2 is kept as show 3; other items keep the stored value.
        int show = cursor.getInt(cursor.getColumnIndex("show"));
        // for videos, show state 2 is read as 3
        if (item.isVideo() && show == 2) {
            show = 3;
        }
        item.setShow(show);
        item.setStateTime(cursor.getInt(cursor.getColumnIndex("state_time")));
        item.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
        item.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
        item.setStartTime(cursor.getInt(cursor.getColumnIndex("start_time")));

        // p_id and temp_id are optional: they are read only when the query provides them, so plain
        // selects on mediatbl still map.
        int playlistIdIndex = cursor.getColumnIndex("p_id");
        if (playlistIdIndex != -1) {
            item.setPlaylistId(cursor.getInt(playlistIdIndex));
        }
        int tempIdIndex = cursor.getColumnIndex("temp_id");
        if (tempIdIndex != -1) {
            item.setTempId(cursor.getInt(tempIdIndex));
        }
        return item;
    }
}
