/*
 * Wraps the SQLite table videotbl behind one shared instance, turning rows into Video or VideoSet
 * objects and writing Video fields or single columns back. init must run first, since every method
 * opens the database through the helper it creates. Each method pairs openDatabase with close in a
 * finally block, and a shared counter keeps the connection open while any call still uses it. The
 * self-check combines a path-ordered read with a batch delete.
 */
package com.prisario.videoplayer.mode.video;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.videoplayer.entity.Video;
import com.prisario.videoplayer.entity.VideoSet;
import com.lb.library.IoUtil;
import com.lb.library.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoDBManager {

	/**
	 * Created lazily by getInstance, so every caller shares the helper, database handle and
	 * counter below.
	 */
	private static VideoDBManager instance;
	private VideoDBOpenHelper helper;
	private SQLiteDatabase mDatabase;
	/**
	 * Counts openDatabase calls not yet matched by close. The database is opened when the count
	 * goes from 0 to 1 and closed when it returns to 0.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();

	public static final VideoDBManager getInstance() {
		if (instance == null) {
			instance = new VideoDBManager();
		}
		return instance;
	}

	public void init(Context context) {
		helper = new VideoDBOpenHelper(context);
	}

	// 防止多线程多开 open close
	private synchronized SQLiteDatabase openDatabase() {
		if (mOpenCounter.incrementAndGet() == 1)
		// Opening new database
		mDatabase = helper.getWritableDatabase();
		return mDatabase;
	}

	private synchronized void close(Cursor cursor) {
		// Example: two overlapping calls raise the count to 2. The first close leaves 1 and closes
		// only its cursor; the second reaches 0 and also passes mDatabase to IoUtil.close.
		if (mOpenCounter.decrementAndGet() == 0)
		// Closing database
		{
			IoUtil.close(cursor, mDatabase);
		}
		else
		{
			IoUtil.close(cursor, null);
		}

	}

	/**
	 * 获取所有的视频，按时间降序排列
	 */
	public ArrayList<Video> getAllVideolist() {
		ArrayList<Video> list = new ArrayList<Video>();
		Cursor c = null;
		try
		{
			c = openDatabase()
					.rawQuery("select * from videotbl order by datetaken desc", null);
			// An empty result leaves the list empty, and on an exception the rows read so far are
			// returned.
			if (c != null && c.getCount() > 0)
			{
				while (c.moveToNext())
				{
					list.add(parseCursor(c));
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			// openDatabase increments the counter before getting the database, so closing here
			// keeps the count balanced even when opening throws.
			close(c);
		}
		return list;
	}

	/**
	 * 已经分好的视频列表
	 */
	public ArrayList<VideoSet> getVideoFolderlist() {
		ArrayList<VideoSet> lists = new ArrayList<VideoSet>();
		Cursor c = null;
		try
		{
			// Groups rows per bucketId: count gives the folder's size and min(path) its
			// alphabetically first path. The columns are read by position 0 to 3 below, so the
			// select order must stay in step with them.
			c = openDatabase()
					.rawQuery(
							"select bucketId, bucketName, count(bucketId), min(path) from videotbl group by bucketId order by bucketName asc",
							null);
			if (c != null)
			{
				while (c.moveToNext())
				{
					VideoSet set = new VideoSet();
					set.setId(c.getInt(0));
					set.setName(c.getString(1));
					set.setVideoCount(c.getInt(2));
					set.setPath(c.getString(3));
					lists.add(set);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			close(c);
		}
		return lists;
	}

	public Video getVideoByPath(String path)
	{
		Video video = null;
		// A null path returns null without opening the database.
		if (path != null)
		{
			Cursor c = null;
			try
			{
				final SQLiteDatabase db = openDatabase();
				c = db.rawQuery("select * from videotbl where path = ?",
						new String[]
						{ path });
				// Only the first row whose path is exactly equal is used.
				if (c != null && c.moveToNext())
				{
					video = parseCursor(c);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				close(c);
			}
		}
		return video;
	}

	/**
	 * 根据bucketId获取单个视频列表的列表
	 */
	public ArrayList<Video> getVideoFolderById(int id) {

		ArrayList<Video> list = new ArrayList<Video>();
		Cursor c = null;
		try
		{
			SQLiteDatabase db = openDatabase();
			c = db.rawQuery(
					"select * from videotbl where bucketId = ? order by name asc",
					new String[]
					{ id + "" });
			if (c != null && c.getCount() > 0)
			{
				while (c.moveToNext())
				{
					list.add(parseCursor(c));
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			close(c);
		}
		return list;
	}

	/**
	 * 解析Cursor
	 */
	private Video parseCursor(Cursor c) {
		// Column names must match those created in VideoDBOpenHelper.createVideoTable.
		Video video = new Video();
		video.setId(c.getInt(c.getColumnIndex("_id")));
		video.setName(c.getString(c.getColumnIndex("name")));
		video.setDuration(c.getInt(c.getColumnIndex("duration")));
		video.setSize(c.getLong(c.getColumnIndex("size")));
		video.setPath(c.getString(c.getColumnIndex("path")));
		video.setResolution(c.getLong(c.getColumnIndex("resolution")));
		video.setDatetaken(c.getLong(c.getColumnIndex("datetaken")));
		video.setBucketId(c.getInt(c.getColumnIndex("bucketId")));
		video.setBucketName(c.getString(c.getColumnIndex("bucketName")));
		video.setWidth(c.getInt(c.getColumnIndex("width")));
		video.setHeight(c.getInt(c.getColumnIndex("height")));
		video.setRecentPlayTime(c.getLong(c.getColumnIndex("recentPlayTime")));
		return video;
	}

	private ContentValues getValues(Video ent) {
		ContentValues values = new ContentValues();
		// _id is written explicitly, so the row keeps the Video's own id. Values joined with "" go
		// in as text, so a null name, path or bucket name is stored as the text "null".
		values.put("_id", ent.getId() + "");
		values.put("name", ent.getName() + "");
		values.put("duration", ent.getDuration());
		values.put("size", ent.getSize() + "");
		values.put("path", ent.getPath() + "");
		values.put("resolution", ent.getResolution());
		values.put("datetaken", ent.getDatetaken());
		values.put("bucketId", ent.getBucketId());
		values.put("bucketName", ent.getBucketName() + "");
		values.put("width", ent.getWidth());
		values.put("height", ent.getHeight());
		values.put("recentPlayTime", ent.getRecentPlayTime() + "");
		return values;
	}

	public ArrayList<Video> getRecentPlayVideo() {

		ArrayList<Video> list = new ArrayList<Video>();
		Cursor c = null;
		try
		{
			// Rows whose recentPlayTime is 0 are left out, and the rest come newest first.
			c = openDatabase()
					.rawQuery(
							"select * from videotbl where recentPlayTime != 0 order by recentPlayTime desc",
							null);
			if (c != null && c.getCount() > 0)
			{
				while (c.moveToNext())
				{
					list.add(parseCursor(c));
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			close(c);
		}
		return list;
	}

	public void updateVideo(int id, long recentPlayTime) {
		SQLiteDatabase db = null;
		try
		{
			db = openDatabase();
			// If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls the
			// update back.
			db.beginTransaction();
			String sql = "update videotbl set [recentPlayTime] = ? where [_id] = ?";
			db.execSQL(sql,
					new String[]
					{ String.valueOf(recentPlayTime), String.valueOf(id) });
			db.setTransactionSuccessful();
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{

			if (db != null)
				db.endTransaction();
			// No cursor was opened, so close(null) only releases this call's count.
			close(null);
		}
	}
	
	public void updateVideo(int id, String name, String path)
	{
		SQLiteDatabase db = null;
		try
		{
			db = openDatabase();
			db.beginTransaction();
			String sql = "update videotbl set [name] = ?, [path] = ? where [_id] = ?";
			db.execSQL(sql, new String[]
			{ name, path, String.valueOf(id) });
			db.setTransactionSuccessful();
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{

			if (db != null)
				db.endTransaction();
			close(null);
		}
	}

	public void updateVideo(ArrayList<Video> list) {
		SQLiteDatabase db = null;
		try
		{
			db = openDatabase();
			db.beginTransaction();
			for (Video ent : list)
			{
				// Rows are matched by exact path, and their id, name and bucket are overwritten.
				// All updates share one transaction, so one failure undoes the whole batch.
				String sql = "update videotbl set [_id] = ?, [name] = ?, [bucketId] = ?, [bucketName] = ? where [path] = ?";
				db.execSQL(
						sql,
						new String[]
						{ String.valueOf(ent.getId()),
								String.valueOf(ent.getName()),
								String.valueOf(ent.getBucketId()),
								ent.getBucketName(), ent.getPath() });
			}
			db.setTransactionSuccessful();
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{

			if (db != null)
				db.endTransaction();
			close(null);
		}
	}

	public long insertVideo(Video video) {
		long rowId = -1;
		try
		{
			SQLiteDatabase db = openDatabase();
			ContentValues values = getValues(video);
			// Returns the new row id, or -1 when insert fails or an exception is caught.
			rowId = db.insert("videotbl", null, values);
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			close(null);
		}
		return rowId;
	}
	
	public boolean insertVideo(List<Video> list)
	{
		boolean success = true;
		// A null or empty list returns true without opening the database.
		if(list != null && !list.isEmpty())
		{
			SQLiteDatabase db = openDatabase();
			try
			{
				db.beginTransaction();
				for(Video video : list)
				{
					ContentValues values = getValues(video);
					// The per-row insert result is not checked. success turns false only when an
					// SQLException leaves the loop.
					db.insert("videotbl", null, values);
				}
				db.setTransactionSuccessful();
			}
			catch(SQLException e)
			{
				success = false;
				e.printStackTrace();
			}
			finally
			{
				// inTransaction covers the case where beginTransaction itself threw.
				if (db != null && db.inTransaction())
					db.endTransaction();
				close(null);
			}
		}
		return success;
	}

	public int deleteVideo(int id) {
		int count = -1;
		try
		{
			SQLiteDatabase db = openDatabase();
			// Returns the number of rows deleted, or -1 if an exception was caught.
			count = db.delete("videotbl", "_id=" + id, null);
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			close(null);
		}
		return count;
	}

	public void deleteVideo(ArrayList<Video> list) {
		if (list == null || list.isEmpty())
			return;

		SQLiteDatabase db = null;
		try
		{
			db = openDatabase();
			db.beginTransaction();
			for (Video ent : list)
			{
				// All deletes run in one transaction, so an exception rolls back every one of
				// them.
				String sql = "DELETE FROM videotbl WHERE _id = " + ent.getId();
				db.execSQL(sql);
			}
			db.setTransactionSuccessful();
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{

			if (db != null)
				db.endTransaction();
			close(null);
		}
	}

	/**
	 * 数据库自检操作，存在该数据库中，但从系统中被删除难以保证该视频已被删除， 因此，检查视频是否真的被删除，真的删除后再进行数据库的移除
	 */
	public void doDatabaseSelfCheckOpreation(ArrayList<Video> list) {
		ArrayList<Video> mLocalVideos = getLocalVideoForCheck();
		ArrayList<Video> mDeleteVideos = new ArrayList<>();
		String path = "";
		// Rows come sorted by path, so copies of one path sit next to each other and path holds
		// the last kept one. Example: rows "/a", "/a", "/b", all listed and on disk, keep the
		// first "/a", delete the second, and keep "/b".
		for (Video ent : mLocalVideos)
		{
			// 保留：路径与上一项不重复、仍在系统列表中、文件仍存在；其余删除
			if (!path.equals(ent.getPath()) && list.contains(ent)
				&& FileUtil.exists(ent.getPath()))
			{
				path = ent.getPath();
			} else
			{
				mDeleteVideos.add(ent);
			}
		}
		deleteVideo(mDeleteVideos);
	}

	private ArrayList<Video> getLocalVideoForCheck() {
		ArrayList<Video> list = new ArrayList<Video>();
		Cursor c = null;
		try
		{
			// Path order is what lets the self-check find adjacent duplicates.
			c = openDatabase()
					.rawQuery("select * from videotbl order by path asc", null);
			if (c != null && c.getCount() > 0)
			{
				while (c.moveToNext())
				{
					list.add(parseCursor(c));
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			close(c);
		}
		return list;
	}
}
