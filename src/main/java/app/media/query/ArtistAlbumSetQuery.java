/*
 * Builds one media set per album for a given artist, counting the artist's visible music per album
 * outside hidden folders and attaching the album picture stored under set id -5.
 */
package app.media.query;

import android.database.Cursor;

import com.prisario.mediaplayer.entity.MediaSet;

public class ArtistAlbumSetQuery extends MediaSetQuery {
    private String artist;
    private String sql;
    private String[] args;

    public ArtistAlbumSetQuery(int mediaSetType, String artist) {
        super(mediaSetType, -5);
        this.artist = artist;
        setType = mediaSetType;
        // Only type 0 gets SQL; for any other type, sql and args stay null.
        if (mediaSetType == 0) {

            sql = "select album, count(album) music_count, max(album_id), a.s_pic, max(date), max(year) from (select * from mediatbl where artist = ? and type = 0 and show = 1 and folder_path not in (select folder_path from hide_folder)) as music left join album_picture a on music.album = a.s_name and a.s_id = -5 group by album";
            args = new String[]{artist};

        }
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public String[] getArgs() {
        return args;
    }

    @Override
    public MediaSet readRow(Cursor cursor) {
        return readSet(cursor);
    }

    @Override
    public MediaSet readSet(Cursor cursor) {
        // The parent reads columns 0 to 3; here column 4 is the latest date, column 5 the highest
        // year, and des holds the artist, which MediaSetItemQuery uses to narrow an album set to
        // that artist.
        MediaSet mediaSet = super.readSet(cursor);
        mediaSet.setDate(cursor.getLong(4));
        mediaSet.setYear(cursor.getInt(5));
        mediaSet.setDes(artist);
        return mediaSet;
    }
}
