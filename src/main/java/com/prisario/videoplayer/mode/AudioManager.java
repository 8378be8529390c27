/*
 * Reads audio rows from the external media store and turns each file that still exists into a
 * Music object, with the most recently added first. loadMusicList reads the cursor by column
 * position, so the order of KEYS fixes which index holds which value. queryGenres runs one extra
 * query per kept row to fill in the genre. getInstance creates a single instance lazily, with no
 * locking.
 */
package com.prisario.videoplayer.mode;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;

import com.prisario.videoplayer.entity.Music;
import com.lb.library.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class AudioManager {

	private static AudioManager instance;

	/**
	 * loadMusicList reads these by index, from 0 (id) through 8 (artist). Reordering or inserting
	 * a key shifts every read.
	 */
	private static final String[] KEYS = { AudioColumns._ID, AudioColumns.TITLE, AudioColumns.DURATION,
			AudioColumns.SIZE, AudioColumns.DATA, AudioColumns.DATE_ADDED, AudioColumns.ALBUM_ID, 
			AudioColumns.ALBUM, AudioColumns.ARTIST };

	public static AudioManager getInstance() {
		if (instance == null) {
			instance = new AudioManager();
		}
		return instance;
	}

	/**
	 * 加载本地音乐列表
	 */
	public ArrayList<Music> loadMusicList(Context context) {
		ArrayList<Music> musicList = new ArrayList<Music>();
		Uri uri = Media.EXTERNAL_CONTENT_URI;
		ContentResolver cr = context.getContentResolver();
		// Sorted by DATE_ADDED descending; a null cursor gives an empty list.
		Cursor cursor = cr.query(uri, KEYS, null, null, AudioColumns.DATE_ADDED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int duration = cursor.getInt(2);
				String path = cursor.getString(4);// 音乐路径
				// 过滤小于5秒的音乐
				if (duration < 5000) {
					continue;
				}
				// Rows whose path is empty or whose file is no longer on disk are skipped.
				if (path == null || "".equals(path) || !FileUtil.exists(path)) {
					continue;
				}
				Music music = new Music();
				music.setId(cursor.getInt(0));
				music.setTitle(cursor.getString(1));
				music.setDuration(duration);
				music.setSize(cursor.getLong(3));
				music.setPath(path);
				music.setDateAdded(cursor.getLong(5));
				music.setAlbumId(cursor.getInt(6));
				music.setAlbum(cursor.getString(7));
				music.setArtist(cursor.getString(8));
				music.setGenres(queryGenres(cr, music.getId()));
				// The folder is the parent directory of the path; for example, /sdcard/Music/a.mp3
				// gives /sdcard/Music.
				music.setFolderPath(new File(music.getPath()).getParent());
				musicList.add(music);
			}
			cursor.close();
		}
		return musicList;
	}

	/**
	 * 获取音乐分类
	 */
	private String queryGenres(ContentResolver cr, int audioId) {
		String genres = null;
		// Only the first genre row is used. If there is no row or the name is empty, the result
		// falls back to "Unknow".
		Uri uri = MediaStore.Audio.Genres.getContentUriForAudioId("external", audioId);
		Cursor c = cr.query(uri, new String[] { MediaStore.Audio.Genres.NAME }, null, null, null);
		if (c != null) {
			if (c.moveToFirst() && c.getCount() > 0) {
				genres = c.getString(0);
			}
			c.close();
		}
		if (TextUtils.isEmpty(genres)) {
			genres = "Unknow";
		}
		return genres;
	}
}
