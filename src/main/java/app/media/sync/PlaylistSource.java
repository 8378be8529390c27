/*
 * Imports system playlists created after the last recorded date and links their members to stored
 * items. Playlist rows newer than the saved date are read, deduplicated by name against the
 * database and within the batch, and the newest date is saved back. For each kept playlist, the
 * member audio ids are matched against the stored items' parent ids, and the matches are added to
 * the stored set found by name. It always returns null, and errors are printed rather than thrown.
 */
package app.media.sync;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Playlists;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.lb.library.IoUtil;

import app.media.playlist.MediaDatabase;
import app.overlay.MusicPreferences;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSource implements MediaSource {

    @Override
    public SyncResult collect(Context context, boolean isFullScan, boolean forceRefresh) {
        ArrayList<MediaSet> sets = new ArrayList<>();
        // With 1000 saved and playlists dated 900, 1200 and 1500, only the last two are read and
        // 1500 is saved.
        long maxDateAdded = MusicPreferences.getInstance().getMaxPlaylistTime();
        Cursor playListCursor = null;
        Cursor playCursor = null;
        try {
            // Playlists added after the last recorded time.
            final String[] columns = {Playlists._ID, Playlists.NAME, Playlists.DATE_ADDED};
            playListCursor = context.getContentResolver().query(Playlists.EXTERNAL_CONTENT_URI, columns,
                    Playlists.DATE_ADDED + ">" + maxDateAdded, null, null);
            if (playListCursor != null) {
                while (playListCursor.moveToNext()) {
                    MediaSet set = new MediaSet();
                    set.setId(playListCursor.getInt(0));
                    set.setName(playListCursor.getString(1));
                    maxDateAdded = Math.max(playListCursor.getLong(2), maxDateAdded);
                    if (!MediaDatabase.isSetPresent(set.getName(), 0) && !containsSet(sets, set)) {
                        sets.add(set);
                    }
                }
            }
            // The date is saved before any member linking, so the next pass starts after these
            // playlists whatever happens below.
            MusicPreferences.getInstance().setMaxPlaylistTime(maxDateAdded);
            if (!sets.isEmpty()) {
                // For each playlist, link its known members to the stored set of the same name.
                List<MediaItem> linkList = new ArrayList<>();
                // Candidates for membership, matched by their system media id.
                List<MediaItem> list = MediaDatabase.queryItemsInSet(0, new MediaSet(-1), false);
                final String[] idCol = {Playlists.Members.AUDIO_ID};
                for (MediaSet set : sets) {
                    MediaSet playSet = MediaDatabase.findSetByName(set.getName(), 0);
                    int setId = playSet.getId();

                    linkList.clear();
                    // Members are queried by the system playlist id, while items are added under
                    // the id of the stored set.
                    Uri uri = Playlists.Members.getContentUri("external", set.getId());
                    playCursor = context.getContentResolver().query(uri, idCol, null, null, null);
                    if (playCursor != null) {
                        while (playCursor.moveToNext()) {
                            int audioId = playCursor.getInt(0);
                            for (MediaItem item : list) {
                                // parentId holds the media-store row id that LocalMediaSource set,
                                // which matches a member's audio id; an id listed twice appends
                                // its item to linkList twice.
                                if (item.getParentId() == audioId) {
                                    linkList.add(item);
                                }
                            }
                        }
                        MediaDatabase.addItemsToSetId(linkList, setId);
                        // Closed for each playlist because the variable is reused; finally closes
                        // whichever cursor is left.
                        playCursor.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(playListCursor, null);
            IoUtil.close(playCursor, null);
        }
        return null;
    }

    /**
     * Matches by name; a null name never matches.
     */
    private static boolean containsSet(ArrayList<MediaSet> sets, MediaSet set) {
        for (MediaSet elem : sets) {
            if (elem.getName() != null && elem.getName().equals(set.getName())) {
                return true;
            }
        }
        return false;
    }
}
