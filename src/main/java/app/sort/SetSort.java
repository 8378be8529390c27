/*
 * Builds a comparator for media sets from stored preferences and sorts lists with it. create
 * chooses a preference pair (style string and reverse flag) by media type and folderId, maps the
 * style to a subclass, and passes the flag to setDescending, which the date subclasses invert.
 * sort then applies the comparator and reverses the list when the stored flag is true.
 */
package app.sort;

import com.prisario.mediaplayer.entity.MediaSet;

import app.sort.set.ArtistSetSort;
import app.sort.set.CountSetSort;
import app.sort.set.DateSetSort;
import app.sort.set.TitleSetSort;
import app.sort.set.YearSetSort;
import app.sort.count.AlbumCountSort;
import app.sort.count.ArtistNameCountSort;
import app.sort.count.MusicCountSort;
import app.sort.folder.MusicFolderAmountSort;
import app.sort.folder.MusicFolderDateSort;
import app.sort.folder.MusicFolderNameSort;
import app.sort.folder.VideoFolderAmountSort;
import app.sort.folder.VideoFolderDateSort;
import app.sort.folder.VideoFolderNameSort;
import app.sort.genre.GenreCountSort;
import app.sort.genre.GenreNameSort;
import app.sort.set2.AmountSetComparator;
import app.sort.set2.DateSetComparator;
import app.sort.set2.DefaultSetComparator;
import app.sort.set2.NameSetComparator;
import app.overlay.MusicPreferences;
import app.overlay.PlayerPrefs;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Subclasses provide compare and getSortKey; this base holds only the reverse flag used by sort.
 */
public abstract class SetSort implements Sortable<MediaSet>, Comparator<MediaSet> {
    private boolean descending;

    /**
     * Music picks its preference keys by folderId: -5 albums, -4 artists, -6 folders, -8 genres,
     * -16 playlists. Any other music folderId returns null, so callers must check before sorting.
     * Video playlists (-16) keep their own order; every other video folderId uses folder sorting.
     */
    public static SetSort create(int type, int folderId) {
        SetSort sort;
        boolean descending;
        // Within music, each recognised folderId reads its own preference pair, and any style
        // string not matched below, including null, selects the last default branch of that group.
        if (type == 0) { // 音乐
            if (folderId == -5) { // 专辑
                String value = MusicPreferences.getInstance().getAlbumSortStyle();
                descending = MusicPreferences.getInstance().isAlbumSortReverse();
                // Album styles compare against stored strings like "max(date)" and
                // "count(musictbl._id)", which equal the getSortKey values of the classes they
                // select.
                if ("year".equals(value)) {
                    sort = new YearSetSort();
                } else if ("max(date)".equals(value)) {
                    sort = new DateSetSort();
                } else if ("count(musictbl._id)".equals(value)) {
                    sort = new CountSetSort();
                } else if ("artist".equals(value)) {
                    sort = new ArtistSetSort();
                } else {
                    sort = new TitleSetSort();
                }
            } else if (folderId == -4) {// 艺术家
                String value = MusicPreferences.getInstance().getArtistSortStyle();
                descending = MusicPreferences.getInstance().isArtistSortReverse();
                if ("music_count".equals(value)) {
                    sort = new MusicCountSort();
                } else if ("album_count".equals(value)) {
                    sort = new AlbumCountSort();
                } else { // artist
                    sort = new ArtistNameCountSort();
                }
            } else if (folderId == -6) {// 文件夹
                // Folder styles come from getFolderName and genre styles from getGenres, each
                // paired with its own reverse flag.
                String value = MusicPreferences.getInstance().getFolderName();
                descending = MusicPreferences.getInstance().isFolderSortReverse();
                if ("music_folder_amount".equals(value)) {
                    sort = new MusicFolderAmountSort();
                } else if ("music_folder_date".equals(value)) {
                    sort = new MusicFolderDateSort();
                } else {
                    sort = new MusicFolderNameSort();
                }
            } else if (folderId == -8) {// 流派
                String value = MusicPreferences.getInstance().getGenres();
                descending = MusicPreferences.getInstance().isGenreSortReverse();
                if ("music_count".equals(value)) {
                    sort = new GenreCountSort();
                } else {
                    sort = new GenreNameSort();
                }
            } else if (folderId == -16) {// 播放列表
                String value = MusicPreferences.getInstance().getPlaylistSortStyle();
                descending = MusicPreferences.getInstance().isPlaylistSortReverse();
                if ("name".equals(value)) {
                    sort = new NameSetComparator();
                } else if ("amount".equals(value)) {
                    sort = new AmountSetComparator();
                } else if ("date".equals(value)) {
                    sort = new DateSetComparator();
                } else {
                    sort = new DefaultSetComparator();
                }
            } else {
                return null;
            }
        } else if (folderId == -16) { // 视频播放列表
            sort = new DefaultSetComparator();
            descending = false;
        } else { // 视频
            // All other video folderIds share one folder-style preference; null or unknown values
            // fall to name order.
            String value = PlayerPrefs.getInstance().getFolderSortStyle();
            descending = PlayerPrefs.getInstance().isFolderSortReverse();
            if ("video_folder_amount".equals(value)) {
                sort = new VideoFolderAmountSort();
            } else if ("video_folder_date".equals(value)) {
                sort = new VideoFolderDateSort();
            } else { // 默认
                sort = new VideoFolderNameSort();
            }
        }
        // Dispatches to any subclass override, so for date sorts the stored flag is inverted
        // before it reaches the base field.
        sort.setDescending(descending);
        return sort;
    }

    /**
     * Sorting is stable and the reverse happens afterwards, so descending order also reverses tie
     * order. For comparators that put nulls last it moves them first: names B, null, A sort to A,
     * B, null and reverse to null, B, A.
     */
    public void sort(List<MediaSet> list) {
        Collections.sort(list, this);
        if (this.descending) {
            Collections.reverse(list);
        }
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
    }
}
