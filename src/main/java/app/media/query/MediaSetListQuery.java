/*
 * Lists media sets of one kind and reads each result row into its own MediaSet. The constructor
 * chooses music or video SQL from setType and setId. Each query returns name, count, album id, and
 * picture or path as columns 0 to 3. readSet starts from the base class's readSet, then adds the
 * columns from index 4 on that belong to setId. An unhandled setId leaves sql null.
 */
package app.media.query;

import android.database.Cursor;
import android.os.Environment;

import app.overlay.MediaUtils;
import com.prisario.mediaplayer.entity.MediaSet;
import com.lb.library.ApplicationHolder;
import com.lb.library.FileUtil;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * 获得列表类型的查询，每一行读取为一个MediaSet
 */
public class MediaSetListQuery extends MediaSetQuery {
    private String sql;
    /**
     * When false, built-in playlists are left out of the -16 listing: music keeps only _id > 1,
     * video only _id > 3.
     */
    private final boolean includeSystem;

    public MediaSetListQuery(int type, int setId) {
        this(type, setId, true);
    }

    protected MediaSetListQuery(int type, int setId, boolean includeSystem) {
        super(type, setId);
        this.includeSystem = includeSystem;
        if (setType == 0) {
            buildMusicListSql();
        } else {
            buildVideoListSql();
        }
    }

    /**
     * Lists playlists (-16) of the given type.
     */
    public MediaSetListQuery(int setType, boolean includeSystem) {
        this(setType, -16, includeSystem);
    }

    private void buildMusicListSql() {
        switch (setId) {
            case -16:
                // Grouping by list._id gives one row per playlist. The left join keeps playlists
                // with no visible tracks, whose count(map.[p_id]) is 0.
                sql = "select list.[name], count(map.[p_id]), music.[album_id], album.[s_pic], list.[_id], list.[sort], list.setup_time from "
                        + (includeSystem ? "(select * from playlist where type = 0) as list"
                        : "(select * from playlist where type = 0 and _id > 1) as list")
                        + " left join (select * from playlist_map where m_id in (select _id from (select * from mediatbl where type = 0 and show = 1 and folder_path not in (select folder_path from hide_folder)) as music)) as map on list.[_id] = map.[p_id] left join mediatbl as music on music.[_id] = map.[m_id]  left join album_picture album on list.name = album.s_name and list._id  = album.s_id  group by list.[_id]";
                break;

            case -4:
                // Artists are counted per artist and album first, then summed per artist, so
                // album_count is the number of distinct albums. Pictures are matched by artist
                // name with s_id -4.
                sql = "select artist, sum(c_id), max(a_id), a.s_pic, count(album) album_count from (select artist, album, count(music._id) c_id, max(album_id) a_id from (select * from mediatbl where type = 0 and show = 1 and folder_path not in (select folder_path from hide_folder)) as music group by artist, album) as artisttbl left join album_picture a on artisttbl.artist = a.s_name and a.s_id = -4 group by artist";
                break;

            case -5:
                sql = "select album, count(album), max(album_id), a.s_pic, max(date), max(year) from (select * from mediatbl where type = 0 and show = 1 and folder_path not in (select folder_path from hide_folder)) as music left join album_picture a on music.album = a.s_name and a.s_id = -5 group by album";
                break;

            case -8:
                sql = "select genres, count(genres), max(album_id), a.s_pic from (select * from mediatbl where type = 0 and show = 1 and folder_path not in (select folder_path from hide_folder)) as music left join album_picture a on music.genres = a.s_name and a.s_id = -8 group by genres";
                break;

            case -6:
                sql = "select folder_path, count(folder_path), max(album_id), a.s_pic from (select * from mediatbl where type = 0 and show = 1 and folder_path not in (select folder_path from hide_folder)) as music left join album_picture a on music.folder_path = a.s_name and a.s_id = -6 group by folder_path";
                break;

            case -17:
                // Starts from hide_folder so each hidden folder appears even with no media; such a
                // folder gets a count of 0 from count(m.folder_path). The picture join reuses s_id
                // -6.
                sql = "select h.folder_path, count(m.folder_path), max(m.album_id), a.s_pic from hide_folder h left join mediatbl m on m.folder_path = h.folder_path and m.type = 0 and m.show = 1 left join album_picture a on m.folder_path = a.s_name and a.s_id = -6 group by h.folder_path";
                break;
        }
    }

    private void buildVideoListSql() {
        String table;
        switch (setId) {

            case -16:
                table = includeSystem ? "(select * from playlist where type = 1) as list" : "(select * from playlist where type = 1 and _id > 3) as list";
                String mediaTable = "(select * from mediatbl where type = 1 and show = 1 and size > " + MediaUtils.getVideoSizeLimit() + ") as video";
                String mapTable = "(select * from playlist_map where m_id in (" + "select _id from " + mediaTable + ")" + ") as map";
                sql = "select list.[name], count(map.[p_id]), 0 as album_id, path, list.[_id], list.[sort], list.setup_time from " + table + " left join " + mapTable + " on list.[_id] = map.[p_id] " + "left join mediatbl as video on video.[_id] = map.[m_id] " + " group by list.[_id]";
                break;

            case -6:
                sql = "select folder_path, count(folder_path), 0 as album_id, path from mediatbl " + " where type = 1 and show = 1 and size > " + MediaUtils.getVideoSizeLimit() + " group by folder_path";
                break;

            // Lists folders of videos with show = 0.
            case 5:
                sql = "select folder_path, count(folder_path), 0 as album_id, path from mediatbl " + " where type = 1 and show = 0 and size > " + MediaUtils.getVideoSizeLimit() + " group by folder_path";
                break;

            // sum(show) becomes column 4, which readSet uses to mark a folder hidden.
            case 4:
                sql = "select folder_path, count(folder_path), 0 as album_id, path, sum(show) " + " from mediatbl " + " where type = 1 and size > " + MediaUtils.getVideoSizeLimit() + " group by folder_path";
                break;
        }
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public MediaSet readRow(Cursor cursor) {
        return readSet(cursor);
    }

    @Override
    public MediaSet readSet(Cursor cursor) {
        // The switch adds values from the extra columns that each query selects from index 4 on.
        MediaSet mediaSet = super.readSet(cursor);
        switch (setId) {
            case -5:
                mediaSet.setDate(cursor.getLong(4));
                mediaSet.setYear(cursor.getInt(5));
                break;

            case -4:
                mediaSet.setAlbumCount(cursor.getInt(4));
                break;

            case -6:
            case -17:
                // Folder rows keep the full path as name and get its file name as des.
                mediaSet.setDes(FileUtil.getFileName(mediaSet.getName()));
                break;

            case -16:
                // 播放列表
                mediaSet.setId(cursor.getInt(4));
                mediaSet.setSort(cursor.getInt(5));
                mediaSet.setDate(cursor.getLong(6));
                if (mediaSet.getId() == 1 || mediaSet.getId() == 3) { // 收藏视频歌曲
                    mediaSet.setName(ApplicationHolder.getInstance().getApplication().getString(R.string.my_favorite));
                }
                break;

            case 4:
                // Folder rows from cases 4 and 5 are relabelled with the folder set id -6.
                mediaSet.setId(-6);
                mediaSet.setDes(FileUtil.getFileName(mediaSet.getName()));
                // A folder with 3 videos, all show = 0, has sum(show) 0 and is marked hidden; one
                // shown video makes it visible.
                mediaSet.setHidden(cursor.getInt(4) == 0);
                break;

            case 5:
                mediaSet.setId(-6);
                mediaSet.setDes(FileUtil.getFileName(mediaSet.getName()));
                break;
        }
        // A picture value that does not contain the external storage directory path marks the set
        // as reserved; null leaves the flag unchanged.
        if (mediaSet.getAlbumNetPath() != null && (!mediaSet.getAlbumNetPath().contains(Environment.getExternalStorageDirectory().getAbsolutePath()))) {
            mediaSet.setReserved(true);
        }
        return mediaSet;
    }

}
