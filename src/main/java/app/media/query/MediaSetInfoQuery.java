/*
 * Fills a given MediaSet with its track or video count, a cover album id, a picture value and, for
 * some set kinds, extra fields, using one aggregate query. The constructor builds music or video
 * SQL from the set's type and id. readRow then reads a fixed column layout (0 count, 1 album id, 2
 * picture or path, 3 and up per-kind extras). It writes these values into the same MediaSet it was
 * given and returns that object. Sets of neither type leave sql null.
 */
package app.media.query;

import android.database.Cursor;
import android.util.Log;

import app.media.playlist.PlaylistLimits;
import app.overlay.MediaUtils;
import com.prisario.mediaplayer.entity.MediaSet;
import com.lb.library.ApplicationHolder;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 查询到一条MediaSet信息，返回填充了完整信息的MediaSet
 */
public class MediaSetInfoQuery extends SingleQuery<MediaSet> {
    private String sql;
    /**
     * The object that readRow changes and returns, so the caller's instance is filled in place.
     */
    private MediaSet mediaSet;
    private String[] args;

    public MediaSetInfoQuery(MediaSet mediaSet) {
        this.mediaSet = mediaSet;
        if (this.mediaSet.isNormalType()) {
            buildMusicSql();
        } else if (this.mediaSet.isSpecialType()) {
            buildVideoSql();
        }
    }

    /**
     * Music queries left-join album_picture on s_id equal to the set id and s_name equal to the
     * set name, so column 2 is a stored picture when one exists, else null, and the count is not
     * affected.
     */
    private void buildMusicSql() {
        if (mediaSet.getId() == -2) {
            sql = String.format("select count(music._id), max(music.album_id), album.s_pic from (select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music left join album_picture as album on album.s_id = ? and album.s_name = ?",
                    PlaylistLimits.getTimeCondition("and play_time > ", "and play_time > 0")) + "order by play_time desc, title";
            sql = PlaylistLimits.withLimitSuffix(sql);
            // This branch has no placeholder in the subquery, so args are only the join keys: set
            // id, then name.
            args = new String[]{String.valueOf(mediaSet.getId()), mediaSet.getName()};
        } else if (mediaSet.getId() == -3) {
            sql = String.format("select count(music._id), max(music.album_id), album.s_pic from (select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music left join album_picture as album on album.s_id = ? and album.s_name = ?",
                    PlaylistLimits.getTimeCondition("and date > ", ""));
            sql = PlaylistLimits.withLimitSuffix(sql);
            args = new String[]{String.valueOf(mediaSet.getId()), mediaSet.getName()};
        } else if (mediaSet.getId() == -11) {
            sql = String.format("select count(music._id), max(music.album_id), album.s_pic from (select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music left join album_picture as album on album.s_id = ? and album.s_name = ?",
                    PlaylistLimits.getTimeCondition("and count > 0 and play_time > ", "and count > 0")) + "order by count desc, play_time desc";
            sql = PlaylistLimits.withLimitSuffix(sql);
            args = new String[]{String.valueOf(mediaSet.getId()), mediaSet.getName()};
        } else if (mediaSet.getId() == -5) {
            if (this.mediaSet.getDes() == null) {
                // Album sets also select max(date) and max(year) as columns 3 and 4, which readRow
                // reads for id -5.
                sql = String.format("select count(music._id), max(music.album_id), album.s_pic, max(date), max(year) from (select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music left join album_picture as album on album.s_id = ? and album.s_name = ?", "and album = ?");
                // Placeholder order is the album filter inside the subquery first, then the
                // album_picture s_id and s_name.
                args = new String[]{mediaSet.getName(), String.valueOf(mediaSet.getId()), mediaSet.getName()};
            } else {
                sql = String.format("select count(music._id), max(music.album_id), album.s_pic, max(date), max(year) from (select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music left join album_picture as album on album.s_id = ? and album.s_name = ?", "and album = ? and artist = ?");
                args = new String[]{mediaSet.getName(), mediaSet.getDes(), String.valueOf(mediaSet.getId()), mediaSet.getName()};
            }
        } else if (mediaSet.getId() == -4) {
            // Artist info is built in two steps. The inner query groups the artist's tracks per
            // album, and the outer query sums those counts and counts the albums. An artist with
            // 12 tracks across 3 albums gives a sum of 12 and an album_count of 3.
            String table = String.format("select count(music._id) music_count, max(music.album_id) album_id, album from (select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music group by album", "and artist = ?");
            sql = "select sum(m.music_count), max(m.album_id), album.s_pic, count(m.album) album_count from (" + table + ") as m " + "left join album_picture as album on album.s_id = ? and album.s_name = ?";
            // The artist name fills the inner filter; the set id and name then fill the picture
            // join.
            args = new String[]{mediaSet.getName(), String.valueOf(mediaSet.getId()), mediaSet.getName()};
        } else if (mediaSet.getId() == -8) {
            sql = String.format("select count(music._id), max(music.album_id), album.s_pic from (select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music left join album_picture as album on album.s_id = ? and album.s_name = ?", "and genres = ?");
            args = new String[]{mediaSet.getName(), String.valueOf(mediaSet.getId()), mediaSet.getName()};
        } else if (mediaSet.getId() == -6) {
            sql = String.format("select count(music._id), max(music.album_id), album.s_pic from (select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music left join album_picture as album on album.s_id = ? and album.s_name = ?", "and folder_path = ?");
            args = new String[]{mediaSet.getName(), String.valueOf(mediaSet.getId()), mediaSet.getName()};
        }

        // Overrides the branches above for user playlists. Columns 3 to 5 hold the playlist name,
        // sort and setup_time, and the picture join keys on the playlist's own name and _id
        // instead of placeholders.
        if (mediaSet.getId() > 0) {
            String mapTable = "(select * from playlist_map where p_id = ? and m_id in (" + "select _id from " + String.format("(select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music", "") + ")" + ") as map";
            sql = "select count(map.[p_id]), music.[album_id], album.[s_pic], list.[name], list.[sort], list.setup_time from " + "(select * from playlist where type = 0 and _id = ?) as list left join " + mapTable + " on list.[_id] = map.[p_id] " + "left join mediatbl as music on music.[_id] = map.[m_id] "
                    + " left join album_picture album on list.name = album.s_name and list._id  = album.s_id";
            // The first ? is the playlist _id and the second the playlist_map p_id; both are the
            // set id.
            args = new String[]{String.valueOf(mediaSet.getId()), String.valueOf(mediaSet.getId())};
        }
    }

    private void buildVideoSql() {
        String table = "(select * from mediatbl where type = 1 and show = 1 and size > " + MediaUtils.getVideoSizeLimit();
        table = table + " %s) as video";
        // Videos have no album, so column 1 is the constant 0, and column 2 is a path taken from
        // the matched rows where music has the picture.
        String format = "select count(_id), 0 as album_id, path from " + table;

        if (mediaSet.getId() == -2) {
            sql = String.format(format, "and play_time > 0");
        } else if (mediaSet.getId() == -3) {
            // The same 180-day cutoff as MediaCountQuery, fixed when the query is built.
            sql = String.format(format, "and date > " + (System.currentTimeMillis() - 180 * 24 * 60 * 60 * 1000L));
        } else if (mediaSet.getId() == -6) {
            sql = String.format(format, "and folder_path = ?");
            args = new String[]{mediaSet.getName()};
        }

        // For video sets, only positive ids get the playlist query; ids other than -2, -3, -6 and
        // positive ones leave sql null.
        if (mediaSet.getId() > 0) {
            String mapTable = "(select * from playlist_map where p_id = ? and m_id in (" + "select _id from " + String.format(table, "") + ")" + ") as map";
            sql = "select count(map.[p_id]), 0 as album_id, path, list.[name], list.[sort], list.setup_time from " + "(select * from playlist where type = 1 and _id = ?) as list left join " + mapTable + " on list.[_id] = map.[p_id] " + "left join mediatbl as video on video.[_id] = map.[m_id]";

            args = new String[]{String.valueOf(mediaSet.getId()), String.valueOf(mediaSet.getId())};
        }
    }

    @Override
    protected String getSql() {
        return sql;
    }

    @Override
    protected String[] getArgs() {
        return args;
    }

    @Override
    protected MediaSet readRow(Cursor cursor) {
        Log.v("myout", "查询前：mSet = " + mediaSet);
        Log.v("myout", "musicCount = " + cursor.getInt(0));
        Log.v("myout", "albumId = " + cursor.getLong(1));
        Log.v("myout", "albumNetPath = " + cursor.getString(2));
        // The raw count is stored first so the cap below can read it back through getMusicCount.
        mediaSet.setMusicCount(cursor.getInt(0));
        // For ids -2, -3 and -11 the count is capped at the effective track limit when that limit
        // is positive. For example, 250 matches with a limit of 100 gives 100, and a limit of 0
        // leaves 250. The check does not look at the set type, so video sets -2 and -3 are capped
        // too.
        if ((mediaSet.getId() == -2
                || mediaSet.getId() == -3
                || mediaSet.getId() == -11)
                && PlaylistLimits.getEffectiveTrackLimit() > 0) {
            int limit = PlaylistLimits.getEffectiveTrackLimit();
            mediaSet.setMusicCount(Math.min(mediaSet.getMusicCount(), limit));
        }
        mediaSet.setAlbumId(cursor.getLong(1));
        mediaSet.setAlbumNetPath(cursor.getString(2));
        // Only the -5 and -4 music queries select columns 3 and 4 here, so these reads must stay
        // in step with buildMusicSql.
        if (mediaSet.getId() == -5) {
            mediaSet.setDate(cursor.getLong(3));
            mediaSet.setYear(cursor.getInt(4));
            Log.v("myout", "date = " + cursor.getLong(3));
            Log.v("myout", "year = " + cursor.getInt(4));
        } else if (mediaSet.getId() == -4) {
            mediaSet.setAlbumCount(cursor.getInt(3));
            Log.v("myout", "albumCount = " + cursor.getInt(3));
        } else if (mediaSet.getId() > 0) {
            // Ids 1 and 3 keep a name that is already set and fall back to the my_favorite string
            // only when it is null; other playlists take the stored name from column 3.
            if (mediaSet.getId() == 1 || mediaSet.getId() == 3) {
                if (mediaSet.getName() == null) {
                    mediaSet.setName(ApplicationHolder.getInstance().getApplication().getString(R.string.my_favorite));
                }
            } else {
                mediaSet.setName(cursor.getString(3));
            }
            // Columns 4 and 5 are the playlist sort and setup_time, and setup_time is stored as
            // the set's date.
            mediaSet.setSort(cursor.getInt(4));
            mediaSet.setDate(cursor.getLong(5));
            Log.v("myout", "name = " + cursor.getString(3));
            Log.v("myout", "sort = " + cursor.getInt(4));
            Log.v("myout", "date = " + cursor.getLong(5));
        }
        return mediaSet;
    }

}
