/*
 * Lists every playlist-track pair currently stored, so that restore can skip pairs that already
 * exist.
 */
package app.playlist.backup;

import android.database.Cursor;

import app.media.query.ListQuery;

public class PlaylistMapQuery extends ListQuery<PlaylistMapping> {

    @Override
    protected String getSql() {
        return "select [m_id], [p_id] from playlist_map";
    }

    @Override
    protected String[] getArgs() {
        // There are no bind arguments because the query has no placeholders.
        return null;
    }

    @Override
    protected PlaylistMapping readRow(Cursor cursor) {
        PlaylistMapping mapping = new PlaylistMapping();
        mapping.mediaId = cursor.getInt(0);
        mapping.playlistId = cursor.getInt(1);
        return mapping;
    }
}
