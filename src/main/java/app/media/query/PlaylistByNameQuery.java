/*
 * Looks up a playlist by exact name and type, and returns a MediaSet with only its id and name
 * filled in.
 */
package app.media.query;

import android.database.Cursor;

import com.prisario.mediaplayer.entity.MediaSet;

/** 根据播放列表名字和类型查询一个MediaSet */
public class PlaylistByNameQuery extends SingleQuery<MediaSet> {
    private String name;
    private int type;

    public PlaylistByNameQuery(String name, int type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String getSql() {
        return "select * from playlist where name = ? and type = ?";
    }

    @Override
    public String[] getArgs() {
        // The order matches the placeholders: name, then type as text.
        return new String[] {name, String.valueOf(type)};
    }

    @Override
    public MediaSet readRow(Cursor cursor) {
        MediaSet set = new MediaSet();
        // Columns are looked up by name because the query selects *.
        set.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        set.setName(cursor.getString(cursor.getColumnIndex("name")));
        return set;
    }
}
