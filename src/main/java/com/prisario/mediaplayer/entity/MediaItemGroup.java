/*
 * Keeps a numbered group of media items judged to be copies, with the first item remembered
 * separately as its head.
 */
package com.prisario.mediaplayer.entity;

import java.util.List;

/**
 * Items found to be copies of one another. The head item is the first item as the group was
 * built; it stays the group's key after items are removed from the list.
 */
public class MediaItemGroup {

    private final int groupId;
    private final MediaItem headItem;
    private final List<MediaItem> items;

    public MediaItemGroup(int groupId, List<MediaItem> items) {
        this.groupId = groupId;
        this.items = items;
        // An empty list gives a null head. The list is kept by reference and not copied here, so
        // edits made through getItems change this group.
        this.headItem = items.isEmpty() ? null : items.get(0);
    }

    public int getGroupId() {
        return groupId;
    }

    public MediaItem getHeadItem() {
        return headItem;
    }

    public List<MediaItem> getItems() {
        return items;
    }
}
