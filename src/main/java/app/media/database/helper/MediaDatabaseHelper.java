/*
 * Creates and upgrades the app's SQLite database at schema version 6. onCreate builds the media,
 * playlist, playlist map, album picture, hidden folder and both equalizer tables, then seeds
 * default and preset playlists and the five- and ten-band equalizer presets. onUpgrade runs blocks
 * keyed on the stored version, so an older database runs each matching block in order. The create
 * methods use "if not exists", which lets onUpgrade call them on databases that already hold some
 * tables. The context supplies the string resources for playlist and preset names.
 */
package app.media.database.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.equalizer.EqualizerPresets;
import com.lb.library.Logger;

import com.prisario.music.reflect.OldDatabaseMigration;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class MediaDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Used for resources during creation and upgrade, and handed to the old database migration.
     */
    private Context context;

    public MediaDatabaseHelper(Context context) {
        // Raising the version number here makes SQLiteOpenHelper call onUpgrade with the stored
        // version on the next open.
        super(context, "videoPlayer_music.db", null, 6);
        this.context = context;
    }

    /**
     * Writes one row per default preset: index 0 holds a string resource id for the name and
     * indexes 1 to 5 hold the band values, each row flagged preset = 1.
     */
    private void insertDefaultEqualizer(SQLiteDatabase database) {
        int[][] presets = EqualizerPresets.getDefaultPresets();
        ContentValues contentValues = new ContentValues();
        Resources resources = this.context.getResources();
        for (int[] preset : presets) {
            // The same ContentValues is reused, so it is cleared before each row to drop the
            // previous preset's values.
            contentValues.clear();
            contentValues.put("name", resources.getString(preset[0]));
            contentValues.put("b1", Integer.valueOf(preset[1]));
            contentValues.put("b2", Integer.valueOf(preset[2]));
            contentValues.put("b3", Integer.valueOf(preset[3]));
            contentValues.put("b4", Integer.valueOf(preset[4]));
            contentValues.put("b5", Integer.valueOf(preset[5]));
            contentValues.put("preset", (Integer) 1);
            // The name column is unique, and SQLiteDatabase.insert returns -1 on a conflict rather
            // than throwing, so a repeated name leaves that preset out.
            database.insert("equalizer", null, contentValues);
        }
    }

    /**
     * Works like the five-band seeding but copies indexes 1 to 10 into b1 to b10 of equalizer_ten.
     */
    private void insertDefaultTenBandEqualizer(SQLiteDatabase database) {
        int[][] tenBandPresets = EqualizerPresets.getTenBandPresets();
        ContentValues contentValues = new ContentValues();
        Resources resources = this.context.getResources();
        for (int[] preset : tenBandPresets) {
            contentValues.clear();
            contentValues.put("name", resources.getString(preset[0]));
            contentValues.put("b1", Integer.valueOf(preset[1]));
            contentValues.put("b2", Integer.valueOf(preset[2]));
            contentValues.put("b3", Integer.valueOf(preset[3]));
            contentValues.put("b4", Integer.valueOf(preset[4]));
            contentValues.put("b5", Integer.valueOf(preset[5]));
            contentValues.put("b6", Integer.valueOf(preset[6]));
            contentValues.put("b7", Integer.valueOf(preset[7]));
            contentValues.put("b8", Integer.valueOf(preset[8]));
            contentValues.put("b9", Integer.valueOf(preset[9]));
            contentValues.put("b10", Integer.valueOf(preset[10]));
            contentValues.put("preset", (Integer) 1);
            database.insert("equalizer_ten", null, contentValues);
        }
    }

    // Moves user playlists (after the first two) up by two ids to make room for the preset playlists
    private void migrateLegacyPlaylists(SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            // Only type 0 rows are read, in ascending id order, which the downward loop below
            // relies on.
            cursor = database.query("playlist", new String[]{"_id"}, "type = ?", new String[]{String.valueOf(0)}, null, null, "_id asc");
            List<MediaSet> sets = new ArrayList<>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MediaSet mediaSet = new MediaSet();
                    mediaSet.setId(cursor.getInt(0));
                    sets.add(mediaSet);
                } while (cursor.moveToNext());
            }
            ContentValues contentValues = new ContentValues();
            // The first two rows keep their ids; with two or fewer rows nothing moves.
            if (sets.size() > 2) {
                // Walking from the highest id down avoids primary key clashes: with ids 1, 2, 3,
                // 5, id 5 becomes 7 before 3 becomes 5, whereas ascending order would move 3 onto
                // the existing 5.
                for (int position = sets.size() - 1; position > 1; position--) {
                    MediaSet mediaSet = sets.get(position);
                    contentValues.put("_id", Integer.valueOf(mediaSet.getId() + 2));
                    database.update("playlist", contentValues, "_id = ?", new String[]{String.valueOf(mediaSet.getId())});
                    contentValues.clear();
                    // playlist_map rows follow their playlist to the new id so that the mappings
                    // stay attached.
                    contentValues.put("p_id", Integer.valueOf(mediaSet.getId() + 2));
                    database.update("playlist_map", contentValues, "p_id = ?", new String[]{String.valueOf(mediaSet.getId())});
                    contentValues.clear();
                }
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            com.lb.library.IoUtil.close(cursor);
        }
    }

    /**
     * Sets the name of playlist _id 3 to a fixed English string; errors are swallowed the same way
     * as in the playlist move.
     */
    private void renameFavoritePlaylist(SQLiteDatabase database) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", "My favorite");
            database.update("playlist", contentValues, "_id = ? ", new String[]{String.valueOf(3)});
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    public void createEqualizerTable(SQLiteDatabase database) {
        database.execSQL("create table if not exists equalizer (_id integer primary key autoincrement ,name text unique not null ,b1 integer not null ,b2 integer not null ,b3 integer not null ,b4 integer not null ,b5 integer not null ,preset integer default 0,sort integer default 0)");
    }

    public void createEqualizerTenTable(SQLiteDatabase database) {
        database.execSQL("create table if not exists equalizer_ten (_id integer primary key autoincrement ,name text unique not null ,b1 integer not null ,b2 integer not null ,b3 integer not null ,b4 integer not null ,b5 integer not null ,b6 integer not null ,b7 integer not null ,b8 integer not null ,b9 integer not null ,b10 integer not null ,preset integer default 0,sort integer default 0)");
    }

    public void createHideFolderTable(SQLiteDatabase database) {
        database.execSQL("create table if not exists hide_folder (_id integer primary key autoincrement,folder_path text unique not null)");
    }

    public void createMediaTable(SQLiteDatabase database) {
        database.execSQL("create table if not exists mediatbl (_id integer primary key autoincrement,o_id integer not null default 0 ,title text not null ,duration int not null ,size long ,path text unique not null ,date long ,album_id integer ,album text ,artist text ,genres text default 'Unknow' ,folder_path text ,play_time integer default 0,album_pic text,year integer,ringtone integer default 0,count integer default 0,type integer default 0,lrc text,lrc_offset integer default 0,lrc_position integer default 0,show integer default 1,state_time integer default 0,track integer default -1,bit_rate integer default -1,sample_rate integer default -1,width integer default 0,height integer default 0,start_time integer default 0 )");
    }

    public void createAlbumPictureTable(SQLiteDatabase database) {
        database.execSQL("create table if not exists album_picture (_id integer primary key autoincrement ,s_id integer not null ,s_name integer not null ,s_pic text)");
    }

    public void createPlaylistMapTable(SQLiteDatabase database) {
        // The unique pair stops one media item from being mapped twice into the same playlist.
        database.execSQL("create table if not exists playlist_map (_id integer primary key autoincrement ,m_id integer not null ,p_id integer not null ,sort integer default 0,unique(m_id, p_id))");
    }

    public void createPlaylistTable(SQLiteDatabase database) {
        database.execSQL("create table if not exists playlist (_id integer primary key autoincrement ,name text not null ,sort integer default 0 ,type integer default 0 ,setup_time long )");
    }

    public void insertDefaultPlaylists(SQLiteDatabase database) {
        // Adds one row per name in array order, with autoincrement ids and the default type 0.
        String[] stringArray = this.context.getResources().getStringArray(R.array.default_playlist);
        if (stringArray != null) {
            ContentValues contentValues = new ContentValues();
            for (String name : stringArray) {
                contentValues.clear();
                contentValues.put("name", name);
                contentValues.put("setup_time", Long.valueOf(System.currentTimeMillis()));
                database.insert("playlist", null, contentValues);
            }
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase database) {
        createMediaTable(database);
        createPlaylistTable(database);
        createPlaylistMapTable(database);
        createAlbumPictureTable(database);
        createHideFolderTable(database);
        createEqualizerTable(database);
        createEqualizerTenTable(database);
        insertDefaultPlaylists(database);
        // Preset playlists come after the defaults and take explicit ids starting at 3, with type
        // 1.
        insertPresetPlaylists(database);
        insertDefaultEqualizer(database);
        insertDefaultTenBandEqualizer(database);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Version 1 data is copied through OldDatabaseMigration, which also receives this helper,
        // before the album picture table is added.
        if (oldVersion == 1) {
            new OldDatabaseMigration().migrateDataFromOldDB(this.context, this, database);
            createAlbumPictureTable(database);
        }
        if (oldVersion == 2) {
            database.execSQL("ALTER TABLE mediatbl ADD lrc_offset integer default 0");
            database.execSQL("ALTER TABLE mediatbl ADD lrc_position integer default 0");
        }
        // Each "at most" block also runs for every lower version, so a version 2 database adds the
        // lyric columns and then runs this block and those for 4 and 5, in that order.
        if (oldVersion <= 3) {
            // The type column has to exist before playlists are moved and the type 1 presets are
            // inserted.
            database.execSQL("ALTER TABLE playlist ADD type integer default 0");
            migrateLegacyPlaylists(database);
            insertPresetPlaylists(database);
        }
        if (oldVersion <= 4) {
            renameFavoritePlaylist(database);
        }
        if (oldVersion <= 5) {
            createHideFolderTable(database);
            // A version 1 database skips these column additions; only versions 2 to 5 get them
            // here.
            if (oldVersion > 1) {
                database.execSQL("ALTER TABLE mediatbl ADD state_time integer default 0");
                database.execSQL("ALTER TABLE mediatbl ADD bit_rate integer default -1");
                database.execSQL("ALTER TABLE mediatbl ADD sample_rate integer default -1");
                database.execSQL("ALTER TABLE equalizer ADD preset integer default 0");
                database.execSQL("ALTER TABLE equalizer ADD sort integer default 0");
            }
            // Rewrites existing equalizer rows 2 to 23 from presets[id - 1], so id 2 takes
            // presets[1] and id 23 takes presets[22]; the preset table needs at least 23 entries.
            int[][] presets = EqualizerPresets.getDefaultPresets();
            String[] bindArgs = new String[6];
            for (int id = 2; id <= 23; id++) {
                int[] preset = presets[id - 1];
                bindArgs[0] = String.valueOf(preset[1]);
                bindArgs[1] = String.valueOf(preset[2]);
                bindArgs[2] = String.valueOf(preset[3]);
                bindArgs[3] = String.valueOf(preset[4]);
                bindArgs[4] = String.valueOf(preset[5]);
                bindArgs[5] = String.valueOf(id);
                database.execSQL("UPDATE equalizer SET preset = 1, b1 = ?, b2 = ?, b3 = ?, b4 = ?, b5= ? WHERE _id = ?", bindArgs);
            }
            // Row 1 is only flagged as a preset, and its band values stay as stored.
            database.execSQL("UPDATE equalizer SET preset = 1 WHERE _id = 1");
            // The ten-band table is new at this step, so it is created and then seeded.
            createEqualizerTenTable(database);
            insertDefaultTenBandEqualizer(database);
        }
    }

    /**
     * Inserts one type 1 playlist per name in the default_playlist array, with explicit ids 3, 4,
     * 5 and so on, each stamped with the current time.
     */
    public void insertPresetPlaylists(SQLiteDatabase database) {
        String[] stringArray = this.context.getResources().getStringArray(R.array.default_playlist);
        if (stringArray != null) {
            ContentValues contentValues = new ContentValues();
            int id = 3;
            for (String name : stringArray) {
                contentValues.clear();
                contentValues.put("_id", Integer.valueOf(id));
                contentValues.put("name", name);
                contentValues.put("setup_time", Long.valueOf(System.currentTimeMillis()));
                contentValues.put("type", (Integer) 1);
                database.insert("playlist", null, contentValues);
                id++;
            }
        }
    }
}
