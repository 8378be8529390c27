/*
 * Maps one mediatbl row, possibly widened by join columns, to a MediaItem; ListQuery.run calls it
 * once per row for every media-list query.
 */
package app.media.query;

import android.database.Cursor;

import com.prisario.mediaplayer.entity.MediaItem;

public abstract class MediaItemQuery extends ListQuery<MediaItem> {

    @Override
    public MediaItem readRow(Cursor cursor) {
        // Columns are found by name, so SELECT * and joined results work alike, as long as the
        // query returns every mediatbl column read here.
        MediaItem item = new MediaItem();
        item.setMediaId(cursor.getInt(cursor.getColumnIndex("_id")));
        item.setParentId(cursor.getInt(cursor.getColumnIndex("o_id")));
        item.setCategory(cursor.getInt(cursor.getColumnIndex("type")));
        item.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        item.setAlbumId(cursor.getLong(cursor.getColumnIndex("album_id")));
        item.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        item.setFilePath(cursor.getString(cursor.getColumnIndex("path")));
        item.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
        item.setAlbumArtPath(cursor.getString(cursor.getColumnIndex("album_pic")));
        item.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
        item.setPlayTime(cursor.getLong(cursor.getColumnIndex("play_time")));
        item.setDateModified(cursor.getLong(cursor.getColumnIndex("date")));
        item.setYear(cursor.getInt(cursor.getColumnIndex("year")));
        // Any non-zero ringtone value counts as true.
        item.setRingtone(cursor.getInt(cursor.getColumnIndex("ringtone")) != 0);
        item.setGenre(cursor.getString(cursor.getColumnIndex("genres")));
        item.setLyricPath(cursor.getString(cursor.getColumnIndex("lrc")));
        item.setLyricOffset(cursor.getInt(cursor.getColumnIndex("lrc_offset")));
        item.setLyricPosition(cursor.getInt(cursor.getColumnIndex("lrc_position")));
        item.setTrackNumber(cursor.getInt(cursor.getColumnIndex("track")));
        // The show value, after the video adjustment below, becomes the item's source type.
        int show = cursor.getInt(cursor.getColumnIndex("show"));
        // for videos, show state 2 is read as 3
        if (item.isVideo() && show == 2) {
            show = 3;
        }
        item.setSourceType(show);
        item.setDateTaken(cursor.getInt(cursor.getColumnIndex("state_time")));
        item.setVideoWidth(cursor.getInt(cursor.getColumnIndex("width")));
        item.setVideoHeight(cursor.getInt(cursor.getColumnIndex("height")));
        item.setStartTime(cursor.getInt(cursor.getColumnIndex("start_time")));

        // p_id and temp_id appear only in some result sets, such as MediaSetItemQuery's playlist
        // join; getColumnIndex returns -1 for an absent column, so those fields are then left
        // unset instead of being read.
        int playlistIdIndex = cursor.getColumnIndex("p_id");
        if (playlistIdIndex != -1) {
            // In MediaSetItemQuery, p_id comes from a left join on playlist 1 for music or
            // playlist 3 for video, so it carries that playlist id when the item belongs to it.
            item.setKind(cursor.getInt(playlistIdIndex));
        }
        int tempIdIndex = cursor.getColumnIndex("temp_id");
        if (tempIdIndex != -1) {
            item.setFolderId(cursor.getInt(tempIdIndex));
        }
        return item;
    }
}
