/*
 * Keeps an ordered list of media items for video playback in one lazily created shared instance;
 * getItems returns the live list, so changes made through it alter the queue.
 */
package com.prisario.music.activity.video;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayQueue {
    private static VideoPlayQueue instance;
    private List<MediaItem> items;

    public VideoPlayQueue() {
        items = new ArrayList<>();
    }

    /**
     * The inner check under the class lock stops a thread that waited on the lock from building a
     * second instance.
     */
    public static VideoPlayQueue getInstance() {
        if (instance == null) {
            synchronized (VideoPlayQueue.class) {
                if (instance == null) {
                    instance = new VideoPlayQueue();
                }
            }
        }
        return instance;
    }

    public void add(MediaItem item) {
        items.add(item);
    }

    public void addAll(List<MediaItem> items) {
        this.items.addAll(items);
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public void remove(MediaItem item) {
        items.remove(item);
    }

    public void removeAll(List<MediaItem> items) {
        this.items.removeAll(items);
    }

    public void clear() {
        items.clear();
    }
}
