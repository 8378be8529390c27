/*
 * Creates the music database on first open: tables for tracks, playlists, the track-to-playlist
 * join and equalizer presets, then fills playlists and presets from string-array resources.
 * SQLiteOpenHelper calls onCreate only when the database file does not yet exist. Every table
 * statement uses "if not exists", so running it again leaves existing tables untouched. The
 * Context kept at construction is used only to read the two resource arrays.
 */
package com.prisario.videoplayer.mode.music;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import video.player.mediaplayer.hdvideoplayer.R;

public class MusicDBOpenHelper extends SQLiteOpenHelper {
  /**
   * Shared monitor that onCreate holds while it builds the schema; because it is public static,
   * any code in the process can lock on the same object.
   */
  public static final Object LOCK = new Object();
  
  private Context mContext;
  
  public MusicDBOpenHelper(Context context) {
    // Database file name and schema version 1; a null CursorFactory gives the default cursors.
    super(context, "videoPlayer_music.db", (SQLiteDatabase.CursorFactory)null, 1);
    this.mContext = context;
  }
  
  public void createEffectTable(SQLiteDatabase db) {
    // One row per equalizer preset: a required name and five required band values, b1 to b5.
    db.execSQL("create table if not exists effect (_id integer primary key autoincrement ,name varchar(10) not null ,b1 integer not null ,b2 integer not null ,b3 integer not null ,b4 integer not null ,b5 integer not null )");
  }
  
  public String createMusicAlbumPictureTableCreateSql() {
    // Only builds and returns the statement text; unlike the other create methods, it takes no
    // database and executes nothing.
    return "create table if not exists album_picture (_id integer primary key autoincrement ,s_id integer not null ,s_name integer not null ,s_pic text)";
  }
  
  public void createMusicPlaylistTable(SQLiteDatabase db) {
    // Join table that places a track (m_id) in a playlist (p_id) with its own sort order; the
    // foreign keys declare that deletes and id updates in musictbl and playlist cascade to these
    // rows.
    db.execSQL("create table if not exists music_playlist (_id integer primary key autoincrement ,m_id integer not null ,p_id integer not null ,sort integer default 0 ,foreign key(m_id) references musictbl(_id) on delete cascade on update cascade ,foreign key(p_id) references playlist(_id) on delete cascade on update cascade)");
  }
  
  public void createMusicTable(SQLiteDatabase db) {
    // _id is a plain integer primary key, so an id supplied on insert is kept as given; genres
    // defaults to 'Unknow' and play_time to 0.
    db.execSQL("create table if not exists musictbl (_id integer primary key ,title text not null ,duration int not null ,size long ,path text not null ,date long ,album_id integer ,album text ,artist text ,genres text default 'Unknow' ,folder_path text ,play_time integer default 0 )");
  }
  
  public void createPlaylistTable(SQLiteDatabase db) {
    // setup_time receives System.currentTimeMillis() when insertDefaultPlaylist fills it.
    db.execSQL("create table if not exists playlist (_id integer primary key autoincrement ,name text not null ,sort integer default 0 ,setup_time long )");
  }
  
  public void insertDefaultEffect(SQLiteDatabase db) {
    // The name at index i is stored with band row presetEQ[i].
    String[] effectNames = this.mContext.getResources().getStringArray(R.array.eq_presetName);
    if (effectNames != null) {
      int[][] presetEQ = new int[24][];
      // new int[5] is filled with zeros, so this preset and the one at index 4 have all five bands
      // at 0.
      presetEQ[0] = new int[5];
      presetEQ[1] = new int[] { 300, 0, 0, 0, 300 };
      presetEQ[2] = new int[] { 500, 300, -200, 400, 400 };
      presetEQ[3] = new int[] { 600, 0, 200, 400, 100 };
      presetEQ[4] = new int[5];
      presetEQ[5] = new int[] { 300, 0, 0, 200, -100 };
      presetEQ[6] = new int[] { 400, 100, 900, 300, 0 };
      presetEQ[7] = new int[] { 500, 300, 0, 100, 300 };
      presetEQ[8] = new int[] { 400, 200, -200, 200, 500 };
      presetEQ[9] = new int[] { -100, 200, 500, 100, -200 };
      presetEQ[10] = new int[] { 500, 300, -100, 300, 500 };
      presetEQ[11] = new int[] { 500, 300, 200, 400, 400 };
      presetEQ[12] = new int[] { 600, 400, 100, 0, 0 };
      presetEQ[13] = new int[] { 0, 0, 100, 400, 600 };
      presetEQ[14] = new int[] { 600, 300, 100, 300, 600 };
      presetEQ[15] = new int[] { -300, -200, 300, 280, -100 };
      presetEQ[16] = new int[] { 600, 500, 0, 300, 50 };
      presetEQ[17] = new int[] { 500, 50, 350, 0, -480 };
      presetEQ[18] = new int[] { 500, 30, 0, 30, 500 };
      presetEQ[19] = new int[] { 350, 0, -100, -50, 300 };
      presetEQ[20] = new int[] { 550, 0, -120, -400, 300 };
      presetEQ[21] = new int[] { -300, 0, 300, -100, 100 };
      presetEQ[22] = new int[] { 300, 200, 250, 420, 410 };
      presetEQ[23] = new int[] { 520, 300, -300, 250, 400 };
      // One ContentValues object is reused; clear() drops the previous row's values before each
      // insert.
      ContentValues contentValues = new ContentValues();
      // The loop length comes from the resource array, not presetEQ, so each name needs a matching
      // row among the 24.
      for (int i = 0; i < effectNames.length; i++) {
        contentValues.clear();
        contentValues.put("name", effectNames[i]);
        contentValues.put("b1", Integer.valueOf(presetEQ[i][0]));
        contentValues.put("b2", Integer.valueOf(presetEQ[i][1]));
        contentValues.put("b3", Integer.valueOf(presetEQ[i][2]));
        contentValues.put("b4", Integer.valueOf(presetEQ[i][3]));
        contentValues.put("b5", Integer.valueOf(presetEQ[i][4]));
        db.insert("effect", null, contentValues);
      } 
    } 
  }
  
  public void insertDefaultPlaylist(SQLiteDatabase db) {
    String[] listNames = this.mContext.getResources().getStringArray(R.array.default_playlist);
    if (listNames != null) {
      ContentValues contentValues = new ContentValues();
      int count = listNames.length;
      for (int i = 0; i < count; i++) {
        String name = listNames[i];
        contentValues.clear();
        contentValues.put("name", name);
        // Each default playlist gets the current time in milliseconds.
        contentValues.put("setup_time", Long.valueOf(System.currentTimeMillis()));
        db.insert("playlist", null, contentValues);
      } 
    } 
  }
  
  /**
   * Runs under LOCK: it creates the tracks and playlists tables, then the join table that
   * references them, and inserts the default rows last, once their tables exist.
   */
  public void onCreate(SQLiteDatabase db) {
    synchronized (LOCK) {
      createMusicTable(db);
      createPlaylistTable(db);
      createMusicPlaylistTable(db);
      createMusicAlbumPictureTableCreateSql();
      createEffectTable(db);
      insertDefaultPlaylist(db);
      insertDefaultEffect(db);
      return;
    } 
  }
  
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
