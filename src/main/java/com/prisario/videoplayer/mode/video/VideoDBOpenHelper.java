/*
 * Creates and opens the SQLite file videoPlayer_video.db, which holds the single table videotbl
 * that VideoDBManager reads and writes.
 */
package com.prisario.videoplayer.mode.video;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VideoDBOpenHelper extends SQLiteOpenHelper {
	public static final Object LOCK = new Object();
	/**
	 * Stays at 1, and onUpgrade does nothing, so raising it would leave existing tables unchanged.
	 */
	private static final int DATABASE_VERSION = 1;
	
	public VideoDBOpenHelper(Context context) {
		super(context, "videoPlayer_video.db", null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		synchronized (LOCK) {
			createVideoTable(db);
		}
	}
	
	public void createVideoTable(SQLiteDatabase db) {
		// A second call leaves an existing table untouched because of if not exists.
		db.execSQL("create table if not exists videotbl ("
				+ "_id integer primary key ,name text not null ,"
				+ "duration int not null ,size long ,path text not null ,"
				+ "resolution long ,datetaken long ,bucketId integer ,"
				+ "bucketName text ," + "width integer ,height integer ,"
				+ "recentPlayTime long )");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
}
