/*
 * Debounces writes of media items to MediaDatabase. Each scheduleUpdate cancels any pending run
 * and posts a new one a second later on the main looper, so only the last items and type given
 * within that second are saved.
 */
package com.prisario.music.activity.playlisttree;

import android.os.Handler;
import android.os.Looper;

import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.thread.TaskExecutor;

import app.media.playlist.MediaDatabase;

import java.util.List;

public class ScheduledMediaUpdater implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<MediaItem> pendingItems;
    private int pendingType;

    /**
     * For example, calls at 0 ms and 600 ms lead to a single save at 1600 ms with the second
     * call's items.
     */
    public void scheduleUpdate(List<MediaItem> items, int type) {
        // 取消之前可能存在的更新
        handler.removeCallbacks(this);
        // 安排新的更新，延迟 1 秒执行
        handler.postDelayed(this, 1000);
        // 保存需要更新的媒体项和类型
        this.pendingItems = items;
        this.pendingType = type;
    }

    @Override
    public void run() {
        // 保存局部变量以供 Runnable 使用
        final List<MediaItem> items = pendingItems;
        final int type = pendingType;

        // 清除状态
        pendingItems = null;
        pendingType = 0;

        // 在后台线程执行数据库操作
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // 将媒体项保存到数据库
                MediaDatabase.addItemsToSet(type, items);
            }
        });
    }
}
