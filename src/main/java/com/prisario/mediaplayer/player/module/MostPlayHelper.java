/*
 * Records playback statistics for media items in the media database and in a JSON file of hidden
 * media. recordPlay and recordRecentPlay each queue a database task on the background executor,
 * post a FilterState event, and then store the item in currentItem. onPlayProgress reads that
 * field and adds one to the item's play count once playback passes three quarters of its duration.
 * It clears the field at that point, so each recorded item is counted at most once. Each database
 * write is a small DatabaseTask class run through MediaDatabase.execute. Hidden items also have
 * their start time saved into the JSON file under HIDE_DIR.
 */
package com.prisario.mediaplayer.player.module;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import app.event.EventBus;
import app.media.playlist.DatabaseTask;
import app.media.playlist.MediaDatabase;
import app.wrap.item.FilterState;
import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.IoUtil;
import com.lb.library.FileUtil;
import com.lb.library.Logger;
import com.lb.library.thread.TaskExecutor;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class MostPlayHelper {
    /**
     * Set by recordPlay and recordRecentPlay, then cleared by onPlayProgress when the play is
     * counted; null means nothing is waiting to be counted.
     */
    private MediaItem currentItem;

    public void onPlayProgress(int position) {
        // The multiplication happens before the integer division: a duration of 200000 gives a
        // threshold of 150000, and any later position at or past it counts the play.
        if (this.currentItem != null && this.currentItem.isValid() && position >= (currentItem.getDuration() * 3) / 4) {
            final MediaItem played = currentItem;
            // The field is cleared before the background work is queued, so later progress
            // callbacks for the same item cannot count it twice.
            currentItem = null;
            // Items without a positive media id have no database row, so they are dropped without
            // being counted.
            if (played.getMediaId() > 0) {
                TaskExecutor.getExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        MediaDatabase.execute(new PlayCountTask(played.getMediaId()));
                        EventBus.getInstance().post(FilterState.of(-1, -11));
                    }
                });
            }
        }
    }

    public void recordRecentPlay(final MediaItem item) {
        if (item == null || !item.isValid()) {
            return;
        }
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (Logger.DEBUG) {
                    Log.e("MostPlayHelper", "updateRecentPlay:" + item.getTitle() + " " + item.getPlayTime());
                }
                MediaDatabase.execute(new RecentPlayTask(item));
                EventBus.getInstance().post(FilterState.of(item.getCategory(), -2));
            }
        });
        // The item is remembered only after its task is queued; onPlayProgress will count this
        // item unless another record call replaces it first.
        this.currentItem = item;
    }

    public void recordPlay(final MediaItem item, int startTime) {
        if (item == null || !item.isValid()) {
            return;
        }
        // The start time is set on the shared item before queuing, so both StartTimeTask and
        // saveRememberTime read the new value when the task runs.
        item.setStartTime(startTime);
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MediaDatabase.execute(new StartTimeTask(item));
                if (item.isHidden()) {
                    saveRememberTime(item);
                }
                EventBus.getInstance().post(FilterState.of(item.getCategory(), -2));
            }
        });
        this.currentItem = item;
    }

    private static class PlayCountTask implements DatabaseTask<Boolean> {
        private int playId;

        public PlayCountTask(int playId) {
            this.playId = playId;
        }

        @Override
        public boolean isWritable() {
            return false;
        }

        @Override
        public Boolean execute2(SQLiteDatabase database) {
            // Adds one to the count column of the row whose _id matches; the int id is
            // concatenated straight into the SQL.
            database.execSQL("update " + "mediatbl" + " set " + "count" + " = " + "count" + " + 1 where " + "_id"
                    + " = " + playId);
            return Boolean.TRUE;
        }
    }

    private static class StartTimeTask implements DatabaseTask<Boolean> {
        private MediaItem item;

        private StartTimeTask(MediaItem item) {
            this.item = item;
        }

        @Override
        public boolean isWritable() {
            return false;
        }

        @Override
        public Boolean execute2(SQLiteDatabase database) {
            // Both values are passed as string bind arguments for the two placeholders, in the
            // order start_time and then _id.
            database.execSQL("update " + "mediatbl" + " set " + "start_time" + " = ? where " + "_id" + " = ?",
                    new String[]{String.valueOf(item.getStartTime()), String.valueOf(item.getMediaId())});
            return Boolean.TRUE;
        }
    }

    private static class RecentPlayTask implements DatabaseTask<Boolean> {
        private MediaItem item;

        public RecentPlayTask(MediaItem item) {
            this.item = item;
        }

        @Override
        public boolean isWritable() {
            return false;
        }

        @Override
        public Boolean execute2(SQLiteDatabase database) {
            ContentValues values = new ContentValues();
            values.put("play_time", item.getPlayTime());
            // Values of zero or less are left out of the update, so the existing duration, width
            // and height in the row are kept.
            if (item.getDuration() > 0) {
                values.put("duration", item.getDuration());
            }
            if (item.getVideoWidth() > 0) {
                values.put("width", item.getVideoWidth());
            }
            if (item.getVideoHeight() > 0) {
                values.put("height", item.getVideoHeight());
            }
            // When a video's title differs from its file name, the title column is reset to the
            // file name.
            if (item.isVideo() && !item.getTitle().equals(FileUtil.getFileName(item.getPath()))) { // 默认名称
                values.put("title", FileUtil.getFileName(item.getPath()));
            }

            // This only updates an existing row by media id; if no row matches, nothing is
            // inserted.
            database.update("mediatbl", values, "_id = ?", new String[]{String.valueOf(item.getMediaId())});
            return Boolean.TRUE;
        }
    }

    public static final String HIDE_DIR = Environment.getExternalStorageDirectory() + "/VideoPlayer/VLC_Hide_File/";

    /**
     * Reads the hidden-media JSON array, finds the first entry whose path equals the item's path,
     * sets its rememberTime to the item's start time and rewrites the whole file. If no entry
     * matches, the file is not written. Any exception, including content that does not parse as a
     * JSON array, is logged and nothing is written.
     */
    public static void saveRememberTime(MediaItem play) {
        String content = IoUtil.readString(new File(HIDE_DIR, ".vlc_hide_video")); // 隐藏媒体文件记录
        try {
            JSONArray jsonArray = new JSONArray(content);
            JSONObject jsonObject = null;
            int index = -1;
            for (int i = 0; i < jsonArray.length(); i++) {
                // Entries with no path field compare as the string "unknown", so they never match
                // a real path.
                if (TextUtils.equals(jsonArray.getJSONObject(i).optString("path", "unknown"), play.getPath())) {// 找到当前文件的记录
                    index = i;
                    jsonObject = jsonArray.getJSONObject(i);
                    jsonObject.put("rememberTime", play.getStartTime());// 替换时间点
                    break;
                }
            }
            if (jsonObject != null) { // 存在相应的文件信息
                // The object was already changed in place, so storing it again at the same index
                // keeps the array order the same.
                jsonArray.put(index, jsonObject); // 记录顺序
                File file = new File(HIDE_DIR, ".vlc_hide_video");
                FileUtil.createFile(file.getAbsolutePath(), true);
                IoUtil.writeString(jsonArray.toString(), file, false);
            }
        } catch (Exception e) {
            Logger.error("MediaSafe", e);
        }
    }
}
