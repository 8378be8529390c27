/*
 * Process-wide holder for a list of media items, a list of media sets and one boolean flag,
 * reached only through getInstance. Callers add, remove and clear entries directly. The getters
 * hand out the backing lists themselves, so any change made through a returned list shows up in
 * the queue.
 */
package com.prisario.mediaplayer.model.video;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.ArrayList;
import java.util.List;

public class MediaQueue {
	private List<MediaItem> mediaItems = new ArrayList<>();
	private List<MediaSet> mediaSets = new ArrayList<>();
	private boolean flag = false;
	private static MediaQueue instance = null;

	private MediaQueue() {
		super();
	}

	/**
	 * Creates the single instance on the first call. The second null check inside the lock stops
	 * two threads that both saw null from each creating one.
	 */
	public static MediaQueue getInstance() {
		if (instance == null) {
			synchronized (MediaQueue.class) {
				if (instance == null) {
					instance = new MediaQueue();
				}
			}
		}
		return instance;
	}

	public void addItem(MediaItem metadata) {
		this.mediaItems.add(metadata);
	}

	public void addItems(List<MediaItem> metadata) {
		this.mediaItems.addAll(metadata);
	}

	public void addSet(MediaSet media) {
		mediaSets.add(media);
	}

	public void clearSets() {
		this.mediaSets.clear();
	}

	public void clearItems() {
		this.mediaItems.clear();
	}

	/**
	 * Returns the live list rather than a copy.
	 */
	public List<MediaItem> getItems() {
		return mediaItems;
	}

	public List<MediaSet> getSets() {
		return mediaSets;
	}

	public boolean isItemsEmpty() {
		return this.mediaItems.size() == 0;
	}

	public boolean isSetsEmpty() {
		return this.mediaSets.isEmpty();
	}

	public boolean isFlagged() {
		return this.flag;
	}

	public void removeItem(MediaItem metadata) {
		this.mediaItems.remove(metadata);
	}

	/**
	 * Resets the flag as well as both lists, unlike clearItems and clearSets.
	 */
	public void clear() {
		this.flag = false;
		this.mediaItems.clear();
		this.mediaSets.clear();
	}

	public void setFlagged(boolean flagged) {
		this.flag = flagged;
	}

}
