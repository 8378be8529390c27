/*
 * Checks that a database file in the version 1 schema keeps its songs, playlist membership and
 * user equalizer effects once the database manager opens it. setUp resets the manager, so the
 * first MediaDatabase call in the test opens the file written just before it. Songs, playlists and
 * effects are then read back through MediaDatabase and EqualizerManager rather than through SQL.
 */
package app.media.database.helper;

import testsupport.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.equalizer.Effect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.media.playlist.DatabaseManager;
import app.media.playlist.EqualizerManager;
import app.media.playlist.MediaDatabase;

@RunWith(RobolectricTestRunner.class)
public class MediaDatabaseHelperUpgradeTest {

    @Before
    public void setUp() throws Exception {
        // The application holder gets the app before any database call, and the reset drops an
        // already opened manager.
        ApplicationHolder.getInstance().init(RuntimeEnvironment.getApplication());
        FreshProcess.reset(DatabaseManager.class);
    }

    /** A database as the earlier version (MusicDBOpenHelper, version 1) left it. */
    private void writeVersionOneDatabase(Context context) {
        // The file takes the name and location the current code opens, so the first query starts
        // from these tables instead of an empty database.
        File file = context.getDatabasePath("videoPlayer_music.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("create table if not exists musictbl (_id integer primary key ,title text not null ,duration int not null ,size long ,path text not null ,date long ,album_id integer ,album text ,artist text ,genres text default 'Unknow' ,folder_path text ,play_time integer default 0 )");
        db.execSQL("create table if not exists playlist (_id integer primary key autoincrement ,name text not null ,sort integer default 0 ,setup_time long )");
        db.execSQL("create table if not exists music_playlist (_id integer primary key autoincrement ,m_id integer not null ,p_id integer not null ,sort integer default 0 ,foreign key(m_id) references musictbl(_id) on delete cascade on update cascade ,foreign key(p_id) references playlist(_id) on delete cascade on update cascade)");
        db.execSQL("create table if not exists effect (_id integer primary key autoincrement ,name varchar(10) not null ,b1 integer not null ,b2 integer not null ,b3 integer not null ,b4 integer not null ,b5 integer not null )");
        db.execSQL("insert into musictbl (_id, title, duration, size, path, date, album, artist, folder_path) values (101, 'First', 200000, 4000, '/sdcard/Music/first.mp3', 1000, 'Album', 'Artist', '/sdcard/Music')");
        db.execSQL("insert into musictbl (_id, title, duration, size, path, date, album, artist, folder_path) values (102, 'Second', 210000, 5000, '/sdcard/Music/second.mp3', 2000, 'Album', 'Artist', '/sdcard/Music')");
        // The playlists get ids 1, 2 and 3 in insert order, so the membership rows put First in
        // playlist 1 and Second in Road trip.
        db.execSQL("insert into playlist (name) values ('My favorite'), ('My playlist'), ('Road trip')");
        db.execSQL("insert into music_playlist (m_id, p_id) values (101, 1), (102, 3)");
        // the version's 24 built-in presets come first, the user's own effects after them
        for (int i = 1; i <= 24; i++) {
            db.execSQL("insert into effect (name, b1, b2, b3, b4, b5) values (?, 0, 0, 0, 0, 0)", new Object[]{"Preset " + i});
        }
        db.execSQL("insert into effect (name, b1, b2, b3, b4, b5) values ('Old custom', 100, 200, 300, 400, 500)");
        // Version 1 is recorded so that the next open starts from that version.
        db.setVersion(1);
        db.close();
    }

    private List<String> titles(List<MediaItem> items) {
        List<String> titles = new ArrayList<>();
        for (MediaItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void versionOneDatabaseKeepsSongsPlaylistsAndEffects() {
        writeVersionOneDatabase(RuntimeEnvironment.getApplication());

        List<MediaItem> songs = MediaDatabase.queryAllMediaItems(true);
        assertEquals(2, songs.size());
        assertTrue(titles(songs).contains("First"));

        // Playlist 1 is read through a MediaSet built from its id alone, so the upgrade must keep
        // that id.
        assertEquals(List.of("First"), titles(MediaDatabase.queryItemsInSet(0, new MediaSet(1), false)));
        MediaSet road = null;
        // Road trip is found by name, so this check does not depend on the id it has after the
        // upgrade.
        for (MediaSet set : MediaDatabase.queryPlaylists(0, true, false)) {
            if ("Road trip".equals(set.getName())) {
                road = set;
            }
        }
        assertEquals(List.of("Second"), titles(MediaDatabase.queryItemsInSet(0, road, false)));
        // Category 1 must have playlists too, although the version 1 playlist table has no
        // category column.
        assertTrue(MediaDatabase.queryPlaylists(1, true, false).size() > 0);

        boolean found = false;
        for (Effect effect : EqualizerManager.getEffects(0)) {
            // getBand(4) is the fifth band, stored in the old row as b5 = 500, so band order is
            // kept across the upgrade.
            found |= "Old custom".equals(effect.getName()) && effect.getBand(4) == 500;
        }
        assertTrue(found);
        // Category 1 effects must exist as well, though the old table has no category column.
        assertFalse(EqualizerManager.getEffects(1).isEmpty());
        // Set type -17 must list nothing for this data.
        assertTrue(MediaDatabase.querySets(0, -17, false).isEmpty());
    }
}
