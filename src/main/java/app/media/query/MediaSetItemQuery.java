/*
 * Builds the SQL that lists the items of one media set, choosing music or video and then a filter
 * and an order from the set's id; the constructor fixes sql and args once, and getSql and getArgs
 * only return them.
 */
package app.media.query;

import app.media.playlist.PlaylistLimits;
import app.overlay.MediaUtils;

import com.prisario.mediaplayer.entity.MediaSet;

public class MediaSetItemQuery extends MediaItemQuery {

    private final MediaSet mediaSet;

    private String sql;
    private String[] args;

    public MediaSetItemQuery(MediaSet mediaSet) {
        this.mediaSet = mediaSet;
        // Sets that are neither normal nor special type, and ids that match no branch, leave sql
        // and args null.
        if (this.mediaSet.isNormalType()) {
            buildMediaQuery();
        } else if (this.mediaSet.isSpecialType()) {
            buildVideoQuery();
        }
    }

    /**
     * Each music query selects visible type 0 rows outside folders listed in hide_folder, with a
     * %s slot for an extra filter, then left joins the distinct playlist_map rows of playlist 1,
     * so songs are not duplicated and gain p_id 1 when they are in that playlist.
     */
    private void buildMediaQuery() {
        if (mediaSet.getId() == -1) {
            // Id -1 fills the slot with an empty string, listing all visible music with no extra
            // filter or order.
            sql = String.format("select music.*, list.p_id as p_id from " +
                    "(select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music" +
                    " left join (select DISTINCT([m_id]), [p_id] from playlist_map where playlist_map.p_id = 1) as list " +
                    "on music.[_id] = list.[m_id] ", "");
        } else if (mediaSet.getId() == -18) {
            // -18 reads hidden rows from mediatbl, newest state change first, without the hidden
            // folder filter.
            sql = "select music.*, list.p_id as p_id from (select * from mediatbl where type = 0 and show = 0) as music " +
                    "left join (select DISTINCT([m_id]), [p_id] from playlist_map where playlist_map.p_id = 1) as list " +
                    "on music.[_id] = list.[m_id] order by state_time desc";
        } else if (mediaSet.getId() == -2) {
            // Id -2 filters on play_time through PlaylistLimits.getTimeCondition and wraps the SQL
            // in PlaylistLimits.withLimitSuffix; the order by play_time desc, title clause is
            // appended after whatever withLimitSuffix returns.
            sql = PlaylistLimits.withLimitSuffix(String.format("select music.*, list.p_id as p_id from " +
                    "(select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music" +
                    " left join (select DISTINCT([m_id]), [p_id] from playlist_map where playlist_map.p_id = 1) as list " +
                    "on music.[_id] = list.[m_id] ", PlaylistLimits.getTimeCondition("and play_time > ", "and play_time > 0")) + "order by play_time desc, title");
        } else if (mediaSet.getId() == -3) {
            // Id -3 works the same way on date, newest first; its fallback condition is an empty
            // string.
            sql = PlaylistLimits.withLimitSuffix(String.format("select music.*, list.p_id as p_id from " +
                    "(select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music" +
                    " left join (select DISTINCT([m_id]), [p_id] from playlist_map where playlist_map.p_id = 1) as list " +
                    "on music.[_id] = list.[m_id] ", PlaylistLimits.getTimeCondition("and date > ", "")) + "order by date desc");
        } else if (mediaSet.getId() == -11) {
            // Id -11 keeps only rows with count above zero, plus a play_time condition from
            // PlaylistLimits, and orders by count and then play_time, both descending.
            sql = PlaylistLimits.withLimitSuffix(String.format("select music.*, list.p_id as p_id from " +
                    "(select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music" +
                    " left join (select DISTINCT([m_id]), [p_id] from playlist_map where playlist_map.p_id = 1) as list " +
                    "on music.[_id] = list.[m_id] ", PlaylistLimits.getTimeCondition("and count > 0 and play_time > ", "and count > 0")) + "order by count desc, play_time desc");
        } else if (mediaSet.getId() == -5) {
            // Id -5 is an album set: the set name is bound to album, and when des is set, as
            // ArtistAlbumSetQuery does with the artist, the artist is bound too, so the same album
            // name from another artist is excluded.
            if (mediaSet.getDes() == null) {
                sql = String.format("select music.*, list.p_id as p_id from " +
                        "(select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music" +
                        " left join (select DISTINCT([m_id]), [p_id] from playlist_map where playlist_map.p_id = 1) as list " +
                        "on music.[_id] = list.[m_id] ", "and album = ?");
                args = new String[]{mediaSet.getName()};
            } else {
                sql = String.format("select music.*, list.p_id as p_id from " +
                        "(select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music" +
                        " left join (select DISTINCT([m_id]), [p_id] from playlist_map where playlist_map.p_id = 1) as list " +
                        "on music.[_id] = list.[m_id] ", "and album = ? and artist = ?");
                args = new String[]{mediaSet.getName(), mediaSet.getDes()};
            }
        } else if (mediaSet.getId() == -4) {
            // Ids -4, -8 and -6 bind the set name to artist, genres and folder_path respectively.
            sql = String.format("select music.*, list.p_id as p_id from " +
                    "(select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music" +
                    " left join (select DISTINCT([m_id]), [p_id] from playlist_map where playlist_map.p_id = 1) as list " +
                    "on music.[_id] = list.[m_id] ", "and artist = ?");
            args = new String[]{mediaSet.getName()};
        } else if (mediaSet.getId() == -8) {
            sql = String.format("select music.*, list.p_id as p_id from " +
                    "(select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music" +
                    " left join (select DISTINCT([m_id]), [p_id] from playlist_map where playlist_map.p_id = 1) as list " +
                    "on music.[_id] = list.[m_id] ", "and genres = ?");
            args = new String[]{mediaSet.getName()};
        } else if (mediaSet.getId() == -6) {
            sql = String.format("select music.*, list.p_id as p_id from " +
                    "(select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music" +
                    " left join (select DISTINCT([m_id]), [p_id] from playlist_map where playlist_map.p_id = 1) as list " +
                    "on music.[_id] = list.[m_id] ", "and folder_path = ?");
            args = new String[]{mediaSet.getName()};
        } else if (mediaSet.getId() > 0 || mediaSet.getId() == -9 || mediaSet.getId() == -12) {
            // Playlist ids (positive, -9 or -12) start from that id's playlist_map rows and left
            // join the music subquery; music._id is not null drops entries whose song fails the
            // subquery filter, and map.sort keeps the playlist order.
            sql = "select music.*, list.p_id as p_id from playlist_map map left join " +
                    String.format("(select * from mediatbl where type = 0 and show = 1 %s and folder_path not in (select folder_path from hide_folder)) as music", "") +
                    " on music.[_id] = map.[m_id] left join (select DISTINCT([m_id]), [p_id] from playlist_map where playlist_map.p_id = 1) as list " +
                    " on music.[_id] = list.[m_id] where map.[p_id] = ? and music._id is not null order by map.sort asc";
            args = new String[]{String.valueOf(mediaSet.getId())};
        }
    }

    private void buildVideoQuery() {
        // Video queries have no hide_folder filter and instead keep only files larger than
        // MediaUtils.getVideoSizeLimit(), whose value is concatenated into the SQL; the %s slot
        // survives for the later String.format.
        String videoPart = "(select * from mediatbl where type = 1 and show = 1 " +
                "and size > " + MediaUtils.getVideoSizeLimit() + " %s) as video";
        // The join uses playlist 3 instead of playlist 1, so p_id is 3 for videos in that
        // playlist.
        String prefix = "select video.*, list.p_id as p_id from " + videoPart + " left join (select DISTINCT([m_id]), [p_id] from playlist_map where playlist_map.p_id = 3) as list " + "on video.[_id] = list.[m_id] ";
        if (mediaSet.getId() == -1) {
            sql = String.format(prefix, "");
        } else if (mediaSet.getId() == -2) {
            // Id -2 needs any play_time above zero and gets no limit suffix, unlike the music
            // version.
            sql = String.format(prefix, "and play_time > 0") + "order by play_time desc, title";
        } else if (mediaSet.getId() == -3) {
            // The cutoff is 180 days back: 1000L*60*60*24*180 = 15,552,000,000 ms, beyond int
            // range, so the long literal keeps the product from overflowing.
            long recentTime = System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 180;
            sql = String.format(prefix, "and date > " + recentTime);
        } else if (mediaSet.getId() == -6) {
            sql = String.format(prefix, "and folder_path = ?");
            args = new String[]{mediaSet.getName()};
        } else if (mediaSet.getId() > 0 || mediaSet.getId() == -9 || mediaSet.getId() == -12) {
            // Playlist videos follow the music pattern: rows are ordered by map.sort, and rows
            // whose video fails the subquery filter are dropped.
            sql = "select video.*, list.p_id as p_id from playlist_map map left join " +
                    String.format(videoPart, "") + " on video.[_id] = map.[m_id] left join (select DISTINCT([m_id]), [p_id] from playlist_map where playlist_map.p_id = 3) as list " +
                    " on video.[_id] = list.[m_id] where map.[p_id] = ? and video._id is not null order by map.sort asc";
            args = new String[]{String.valueOf(mediaSet.getId())};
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
}
