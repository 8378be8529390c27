/*
 * Builds one SQL statement that counts the tracks or videos in a media set, and reads that count
 * back as an Integer. The constructor picks the music or video builder from the set's type. Each
 * builder then chooses a query by set id and fills the sql and args fields, which getSql, getArgs
 * and readRow hand to the SingleQuery base. If the set is neither normal nor special type, sql and
 * args stay null.
 */
package app.media.query;

import android.database.Cursor;

import app.media.playlist.PlaylistLimits;
import app.overlay.MediaUtils;
import com.prisario.mediaplayer.entity.MediaSet;

/** 获取媒体集合中的歌曲或视频数量。 */
public class MediaCountQuery extends SingleQuery<Integer> {
    private MediaSet mediaSet;
    private String sql;
    /**
     * Values for the ? placeholders in sql, in order; null when the query has none, as for ids -1,
     * -2, -3 and -11.
     */
    private String[] args;

    public MediaCountQuery(MediaSet mediaSet) {
        this.mediaSet = mediaSet;
        if (this.mediaSet.isNormalType()) {
            buildMusicSql();
        } else if (this.mediaSet.isSpecialType()) {
            buildVideoSql();
        }
    }

    private void buildMusicSql() {
        // Each music branch reuses the same visible-track subquery (type 0, show 1, folder not in
        // hide_folder) and puts its own filter into the %s slot; id -1 passes an empty string, so
        // it counts every visible track.
        if (mediaSet.getId() == -1) {
            sql = String.format("select count(music._id) from (select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music ", "");
        } else if (mediaSet.getId() == -18) {
            // Id -18 counts tracks with show = 0 and does not use the shared subquery, so the
            // hidden-folder filter does not apply.
            sql = "select count(_id) from mediatbl where type = 0 and show = 0";
        } else if (mediaSet.getId() == -2) {
            // The time condition and the ordering come from PlaylistLimits, and withLimitSuffix is
            // applied after the ORDER BY has been appended.
            sql = String.format("select count(music._id) from (select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music ",
                    PlaylistLimits.getTimeCondition("and play_time > ", "and play_time > 0")) + "order by play_time desc, title";
            sql = PlaylistLimits.withLimitSuffix(sql);
        } else if (mediaSet.getId() == -3) {
            sql = String.format("select count(music._id) from (select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music ",
                    PlaylistLimits.getTimeCondition("and date > ", ""));
            sql = PlaylistLimits.withLimitSuffix(sql);
        } else if (mediaSet.getId() == -11) {
            sql = String.format("select count(music._id) from (select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music ",
                    PlaylistLimits.getTimeCondition("and count > 0 and play_time > ", "and count > 0")) + "order by count desc, play_time desc";
            sql = PlaylistLimits.withLimitSuffix(sql);
        } else if (mediaSet.getId() == -5) {
            if (this.mediaSet.getDes() == null) {
                // With no des only the album name is matched; with des the artist must match too,
                // and args follow placeholder order: album, then artist.
                sql = String.format("select count(music._id) from (select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music ", "and album = ?");
                args = new String[]{mediaSet.getName()};
            } else {
                sql = String.format("select count(music._id) from (select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music ", "and album = ? and artist = ?");
                args = new String[]{mediaSet.getName(), mediaSet.getDes()};
            }
        } else if (mediaSet.getId() == -4) {
            sql = String.format("select count(music._id) from (select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music ", "and artist = ?");
            args = new String[]{mediaSet.getName()};
        } else if (mediaSet.getId() == -8) {
            sql = String.format("select count(music._id) from (select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music ", "and genres = ?");
            args = new String[]{mediaSet.getName()};
        } else if (mediaSet.getId() == -6) {
            sql = String.format("select count(music._id) from (select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music ", "and folder_path = ?");
            args = new String[]{mediaSet.getName()};
        }

        // Runs after the branches above, so for positive ids and for -9 and -12 it replaces any
        // sql and args set earlier. The left join keeps the playlist row even when it has no
        // mapped tracks, and count(map.[p_id]) counts only matched rows, so an empty playlist
        // yields 0 rather than 1.
        if (mediaSet.getId() > 0 || mediaSet.getId() == -9 || mediaSet.getId() == -12) {
            String mapTable = "(select * from playlist_map where p_id = ? and m_id in (" + "select _id from " + String.format("(select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music ", "") + ")" + ") as map";
            sql = "select count(map.[p_id]) from " + "(select * from playlist where type = 0 and _id = ?) as list left join " + mapTable + " on list.[_id] = map.[p_id]";

            // Both placeholders take the set id: the first is the playlist _id, the second is the
            // playlist_map p_id inside mapTable.
            args = new String[]{String.valueOf(mediaSet.getId()), String.valueOf(mediaSet.getId())};
        }
    }

    private void buildVideoSql() {
        // Videos at or below MediaUtils.getVideoSizeLimit() are left out, using the limit read
        // when the query is built. The %s slot stays in table so the playlist branch can reuse it
        // with an empty filter.
        String table = "(select * from mediatbl where type = 1 and show = 1 and size > " + MediaUtils.getVideoSizeLimit();
        table = table + " %s) as video";
        String format = "select count(_id) from " + table;

        if (mediaSet.getId() == -1) {
            sql = String.format(format, "");
        } else if (mediaSet.getId() == -2) {
            sql = String.format(format, "and play_time > 0");
        } else if (mediaSet.getId() == -3) {
            // The cutoff is 180 days before now in milliseconds: 180 * 24 * 60 * 60 * 1000 =
            // 15,552,000,000, and the 1000L makes the product a long.
            sql = String.format(format, "and date > " + (System.currentTimeMillis() - 180 * 24 * 60 * 60 * 1000L));
        } else if (mediaSet.getId() == -6) {
            sql = String.format(format, "and folder_path = ?");
            args = new String[]{mediaSet.getName()};
        }

        // Counts playlist items as on the music path, but against type 1 playlists and only for
        // positive ids; it overrides the branches above.
        if (mediaSet.getId() > 0) {
            String mapTable = "(select * from playlist_map where p_id = ? and m_id in (" + "select _id from " + String.format(table, "") + ")" + ") as map";
            sql = "select count(map.[p_id]) from " + "(select * from playlist where type = 1 and _id = ?) as list left join " + mapTable + " on list.[_id] = map.[p_id]";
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
    protected Integer readRow(Cursor cursor) {
        // The count is column 0 of the result row.
        return cursor.getInt(0);
    }

}
