/*
 * Syncs the app's video table with the system video list. Stale rows are removed first, then each
 * system video is matched by case-insensitive path and queued for insert, update, or nothing, and
 * both batches are written at the end.
 */
package com.prisario.videoplayer.mode.video;

import android.content.Context;

import com.prisario.videoplayer.entity.Video;
import com.prisario.videoplayer.mode.VideoManager;
import com.lb.library.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class MediaStoreVideoManager  {

	public static void updateVideoDatabase(Context context) {
		Logger.e("MediaStoreVideoManager", "将视频从系统媒体库添加到应用数据库");
		ArrayList<Video> list = VideoManager.getInstance().queryVideoList(context);
		VideoDBManager.getInstance().doDatabaseSelfCheckOpreation(list);
		ArrayList<Video> dblist = VideoDBManager.getInstance().getAllVideolist();
		ArrayList<Video> insertVideos = new ArrayList<Video>();
		ArrayList<Video> updateVideos = new ArrayList<Video>();
		for (Video ent : list) {
			int result = isExist(dblist, ent);
			if (result == 0) {
				insertVideos.add(ent);
				// Adding it to dblist means a later system entry with the same path, ignoring
				// case, updates instead of being inserted twice.
				dblist.add(ent);
			} else if (result == 1)
				updateVideos.add(ent);
		}
		VideoDBManager.getInstance().insertVideo(insertVideos);
		VideoDBManager.getInstance().updateVideo(updateVideos);
	}

	/**
	 * 判断视频是否存在，不存在返回0，存在返回1，完全一样返回2
	 */
	private static int isExist(ArrayList<Video> list, Video video) {
		for (Video ent : list) {
			if (ent.getPath() != null
					&& ent.getPath().toLowerCase(Locale.CHINA)
							.equals(video.getPath().toLowerCase(Locale.CHINA))) {
				// Example: row "/v/A.mp4" id 3 against system "/v/a.mp4" id 3 matches when case is
				// ignored but not exactly, so this returns 1.
				if (ent.getId() == video.getId()
						&& ent.getPath().equals(video.getPath()))
					return 2;
				else
					return 1;
			}
		}
		return 0;
	}

}
