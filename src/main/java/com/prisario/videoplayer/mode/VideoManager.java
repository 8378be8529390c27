/*
 * Reads video rows from the external media store into Video objects: either all of them, most
 * recently taken first, or one by exact file path. It also sends list-change notices to registered
 * callbacks. Both queries read columns by their position in KEYS and skip rows whose file is
 * missing. Callbacks are kept in a public linked list without duplicates and are called in the
 * order they were registered. getInstance creates the single instance lazily.
 */
package com.prisario.videoplayer.mode;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;

import com.prisario.videoplayer.activity.base.VideoCallBack;
import com.prisario.videoplayer.entity.Video;
import com.lb.library.FileUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 本地视频管理类
 *
 */
public class VideoManager {

	private static VideoManager instance;
	public final List<VideoCallBack> callBacks = new LinkedList<VideoCallBack>();

	/**
	 * Both query methods rely on this index order: 0 id, 1 display name, 2 duration, 3 size, 4
	 * path, 5 resolution, 6 date taken, 7 bucket id, 8 bucket name, 9 height, 10 width.
	 */
	private final String[] KEYS = { BaseColumns._ID, VideoColumns.DISPLAY_NAME, VideoColumns.DURATION,
			VideoColumns.SIZE, VideoColumns.DATA, "resolution", VideoColumns.DATE_TAKEN, VideoColumns.BUCKET_ID,
			VideoColumns.BUCKET_DISPLAY_NAME, VideoColumns.HEIGHT, VideoColumns.WIDTH };

	public static VideoManager getInstance() {
		if (instance == null) {
			instance = new VideoManager();
		}
		return instance;
	}

	/**
	 * 获取本地视频列表
	 */
	public ArrayList<Video> queryVideoList(Context context) {
		ArrayList<Video> videoList = new ArrayList<Video>();
		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		// Sorted by DATE_TAKEN descending; a null cursor gives an empty list.
		Cursor cursor = context.getContentResolver().query(uri, KEYS, null, null, VideoColumns.DATE_TAKEN + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int duration = cursor.getInt(2);
				String path = cursor.getString(4);
				// 过滤小于5秒的视频
				if (duration < 5000) {
					continue;
				}
				// Entries whose path is empty or whose file no longer exists are skipped, so the
				// list holds only files present now.
				if (path == null || "".equals(path) || !FileUtil.exists(path)) {
					continue;
				}
				Video video = new Video();
				video.setId(cursor.getInt(0));
				video.setName(cursor.getString(1));
				video.setDuration(duration);
				video.setSize(cursor.getLong(3));
				video.setPath(path);
				video.setResolution(cursor.getLong(5));
				video.setDatetaken(cursor.getLong(6));
				video.setBucketId(cursor.getInt(7));
				video.setBucketName(cursor.getString(8));
				video.setHeight(cursor.getInt(9));
				video.setWidth(cursor.getInt(10));
				videoList.add(video);
			}
			cursor.close();
		}
		return videoList;
	}

	/**
	 * 根据视频路径获得Video实体类
	 */
	public Video queryVideoByPath(Context context, String videoPath) {
		// A null path returns null without running a query.
		if (videoPath == null) {
			return null;
		}
		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		StringBuilder where = new StringBuilder();
		where.append("_data = ?");
		Cursor cursor = context.getContentResolver().query(uri, KEYS, where.toString(), new String[] { videoPath },
				null);
		if (cursor == null) {
			return null;
		}
		Video video = null;
		// Only the first matching row is used. No minimum duration applies here, so a two-second
		// clip is still returned.
		if (cursor.moveToNext()) {
			String path = cursor.getString(4);
			// The cursor is closed before this early return.
			if (path == null || "".equals(path) || !FileUtil.exists(path)) {
				cursor.close();
				return null;
			}
			video = new Video();
			video.setId(cursor.getInt(0));
			video.setName(cursor.getString(1));
			video.setDuration(cursor.getInt(2));
			video.setSize(cursor.getLong(3));
			video.setPath(path);
			video.setResolution(cursor.getLong(5));
			video.setDatetaken(cursor.getLong(6));
			video.setBucketId(cursor.getInt(7));
			video.setBucketName(cursor.getString(8));
			video.setHeight(cursor.getInt(9));
			video.setWidth(cursor.getInt(10));
		}
		// Also runs when no row matched, in which case video is still null.
		cursor.close();
		return video;
	}

	/**
	 * 通知本地视频列表有变化
	 */
	public void notifyVideoListChanged() {
		// The loop walks the live list, so a callback must not add or remove callbacks from inside
		// onVideoListChanged.
		for (VideoCallBack callback : callBacks) {
			callback.onVideoListChanged();
		}
	}

	/** 添加本地视频列表变化监听 **/
	public void addVideoCallBack(VideoCallBack callBack) {
		// A repeat registration is ignored, so each callback is notified once per change.
		if (!callBacks.contains(callBack)) {
			callBacks.add(callBack);
		}
	}

	/** 移除本地视频列表变化监听 **/
	public void removeVideoCallBack(VideoCallBack callBack) {
		callBacks.remove(callBack);
	}
}
